/*
 * Pairs an Android ScaleGestureDetector with a ScaleGestureListenerUtil, keeping the finger count
 * and the listener so that the controller can be recreated for another container. The detector is
 * built in the constructor with the application context.
 */
package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ScaleGestureListenerUtil;

public class KonyScaleGestureController {
    public ScaleGestureDetector scaleGestureDetector;
    public int noOfFingers;
    public ScaleGestureListenerUtil mScaleGestureListener;

    public KonyScaleGestureController(int fingers, ScaleGestureListenerUtil scaleGestureListener) {
        this.noOfFingers = fingers;
        this.mScaleGestureListener = scaleGestureListener;
        // The detector is built eagerly, so each controller owns its own detector.
        this.initDetector(scaleGestureListener);
    }

    private void initDetector(ScaleGestureListenerUtil scaleListener) {
        this.scaleGestureDetector = new ScaleGestureDetector(KonyMain.getAppContext(), scaleListener);
    }

    /**
     * The clone keeps the finger count but gets a listener cloned for the given container and a
     * new detector, so no gesture state is shared.
     */
    public KonyScaleGestureController createClone(LuaContainer containerDelegate) {
        return new KonyScaleGestureController(this.noOfFingers, this.mScaleGestureListener.createClone(containerDelegate));
    }

    /**
     * The detector keeps the same listener object, so the new context listener applies to later
     * scale events.
     */
    public void setScaleGestureContextListener(ScaleGestureListenerUtil.ScaleGestureContextListener scaleGestureContextListener) {
        this.mScaleGestureListener.setScaleGestureContextListener(scaleGestureContextListener);
    }
}
