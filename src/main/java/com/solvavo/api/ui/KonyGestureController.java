package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.GestureListenerUtil;

/**
 * A gesture detector for one finger count and the listener that reports its gestures. One finger
 * uses the platform detector; more fingers use KonyGestureDetector set to that count. Both also
 * hand every event to the listener, which ends pans on the fingers' lift.
 */
public class KonyGestureController {
    public GestureDetector gestureDetector;
    public int noOfFingers;
    public GestureListenerUtil mGestureListener;

    public KonyGestureController(int fingers, GestureListenerUtil gestureListener) {
        this.noOfFingers = fingers;
        this.mGestureListener = gestureListener;
        this.initDetector(gestureListener);
    }

    private void initDetector(final GestureListenerUtil listener) {
        if (this.noOfFingers == 1) {
            this.gestureDetector = new GestureDetector(KonyMain.getAppContext(), listener) {
                @Override
                public boolean onTouchEvent(MotionEvent ev) {
                    boolean handled = super.onTouchEvent(ev);
                    listener.onTouchEvent(ev);
                    return handled;
                }
            };
        } else {
            KonyGestureDetector detector = new KonyGestureDetector(KonyMain.getAppContext(), listener) {
                @Override
                public boolean onTouchEvent(MotionEvent ev) {
                    boolean handled = super.onTouchEvent(ev);
                    listener.onTouchEvent(ev);
                    return handled;
                }
            };
            detector.setNoOfFingersToHandle(this.noOfFingers);
            this.gestureDetector = detector;
        }
    }

    /**
     * Clones get a fresh detector and a listener cloned for the given container.
     */
    public KonyGestureController createClone(LuaContainer containerDelegate) {
        return new KonyGestureController(this.noOfFingers, this.mGestureListener.createClone(containerDelegate));
    }

    public void setGestureContextListener(GestureListenerUtil.GestureContextListener gestureContextListener) {
        this.mGestureListener.setGestureContextListener(gestureContextListener);
    }
}
