/*
 * Pairs a finger count with a PinchGestureListener and a ScaleGestureDetector, built on the app
 * context, that sends scale events to that listener. cloneForContainer makes a copy of the
 * listener bound to another container, and a new handler with the same count and a fresh detector.
 */
package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;

import app.bridge.PinchGestureListener;

public class PinchGestureHandler {
    public int fingerCount;
    public PinchGestureListener listener;
    public ScaleGestureDetector detector;
    PinchGestureHandler(int count, PinchGestureListener listener)  {
        this.fingerCount = count;
        this.listener = listener;
        createDetector(listener);

    }

    private void createDetector(PinchGestureListener listener) {
        this.detector = new ScaleGestureDetector(KonyMain.getAppContext(), listener);
    }

    public PinchGestureHandler cloneForContainer(ContainerWidget container) {
        PinchGestureListener clonedGestureListener = this.listener.copyWithContainer(container);
        return new PinchGestureHandler(this.fingerCount,clonedGestureListener);
    }

    public void addListener(PinchGestureListener.ScaleListener contextListener) {
        this.listener.setListener(contextListener);
    }
}
