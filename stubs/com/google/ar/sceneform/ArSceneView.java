package com.google.ar.sceneform;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;

/*
 * Stand-in for Sceneform's AR view (com.google.ar.sceneform, not served): a plain view that holds
 * the scene and passes its touches to it. It draws nothing and has no ARCore session (this device
 * runs no ARCore), so it gives no session and no camera frame.
 */
public class ArSceneView extends FrameLayout {
    private final Scene scene = new Scene();

    public ArSceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    /** The ARCore session; none on this device. */
    public Session getSession() {
        return null;
    }

    /** The camera frame of the last update; none without a session. */
    public Frame getArFrame() {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scene.onTouchEvent(event);
    }
}
