package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Sceneform's scene (com.google.ar.sceneform, not served): the root of the scene graph,
 * which hands the touches of its view to its peek listeners with the node they hit. Nothing is
 * drawn, so a touch hits no node.
 */
public class Scene extends NodeParent {

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<OnPeekTouchListener>();

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        if (!peekTouchListeners.contains(listener)) {
            peekTouchListeners.add(listener);
        }
    }

    /** A touch on the scene's view: each peek listener hears it with its hit test result. */
    boolean onTouchEvent(MotionEvent motionEvent) {
        HitTestResult result = new HitTestResult(null);
        for (OnPeekTouchListener listener : new ArrayList<OnPeekTouchListener>(peekTouchListeners)) {
            listener.onPeekTouch(result, motionEvent);
        }
        return true;
    }
}
