package com.solvavo.api.util;

import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Reports the tap, double tap, swipe, long press and pan gestures of one widget to the script
 * callbacks registered for them. The callbacks and their setup tables are kept per gesture key:
 * single tap 0, double tap 1, swipe 2, long press 3, pan 4. Each event is posted to the script
 * handler as ScaleGestureListenerUtil posts a pinch: what=1, the callback as obj, and the widget,
 * the event table and the gesture context under key0, key1 and key2.
 */
public class GestureListenerUtil extends GestureDetector.SimpleOnGestureListener {

    public interface GestureContextListener {
        public Serializable getSerializableGestureContext();
    }

    public static final String TAG = "GestureListenerUtil";
    public static final Integer KONY_GESTURE_TYPE_SINGLE_TAP = 0;
    public static final Integer KONY_GESTURE_TYPE_DOUBLE_TAP = 1;
    public static final Integer KONY_GESTURE_TYPE_SWIPE = 2;
    public static final Integer KONY_GESTURE_TYPE_LONG_PRESS = 3;
    public static final Integer KONY_GESTURE_TYPE_PAN = 4;
    /**
     * The type scripts see for both taps.
     */
    private static final double SCRIPT_GESTURE_TYPE_TAP = 1;
    private static final int SWIPE_LEFT = 1;
    private static final int SWIPE_RIGHT = 2;
    private static final int SWIPE_TOP = 3;
    private static final int SWIPE_BOTTOM = 4;
    private static final int PAN_BEGIN = 1;
    private static final int PAN_CHANGE = 2;
    private static final int PAN_END = 3;

    public HashMap<Integer, Object> gestureMap = new HashMap<Integer, Object>();
    public HashMap<Integer, Object> gestureSetupParams = new HashMap<Integer, Object>();
    public VelocityTracker mVelocityTracker;
    public int gestureId = 0;
    private LuaWidget widget = null;
    /**
     * Minimum travel in pixels and minimum speed in pixels per second of a swipe.
     */
    private int swipeDistance = 50;
    private int swipeVelocity = 75;
    private boolean panning = false;
    private float panStartX;
    private float panStartY;
    private GestureContextListener contextListener;

    public GestureListenerUtil(int aId) {
        gestureId = aId;
    }

    /**
     * Creates a clone of this listener, bound to the given widget. The maps are copied, their
     * values shared.
     */
    public GestureListenerUtil createClone(LuaContainer widget) {
        GestureListenerUtil clone = new GestureListenerUtil(gestureId);
        clone.gestureMap = new HashMap<Integer, Object>(this.gestureMap);
        clone.gestureSetupParams = new HashMap<Integer, Object>(this.gestureSetupParams);
        clone.swipeDistance = this.swipeDistance;
        clone.swipeVelocity = this.swipeVelocity;
        clone.widget = widget;
        return clone;
    }

    public void setInstanceForCB(LuaWidget inst) {
        widget = inst;
    }

    public void setSwipeDistance(int distance) {
        this.swipeDistance = distance;
    }

    public void setSwipeVelocity(int velocity) {
        this.swipeVelocity = velocity;
    }

    public void setGestureContextListener(GestureContextListener contextListener) {
        this.contextListener = contextListener;
    }

    public GestureContextListener getGestureContextListener() {
        return this.contextListener;
    }

    private LuaTable eventTable(double gestureType, Integer key, MotionEvent e) {
        LuaTable table = new LuaTable();
        table.setTable("gestureType", gestureType);
        Object setupParams = gestureSetupParams.get(key);
        if (setupParams != null) {
            table.setTable("gesturesetUpParams", setupParams);
        }
        if (e != null) {
            table.setTable("gestureX", Double.valueOf(e.getX()));
            table.setTable("gestureY", Double.valueOf(e.getY()));
        }
        View view = widget.getWidget();
        if (view != null) {
            table.setTable("widgetWidth", Double.valueOf(view.getWidth()));
            table.setTable("widgetHeight", Double.valueOf(view.getHeight()));
        }
        return table;
    }

    private void post(Integer key, LuaTable table) {
        Serializable gestureContext = null;
        if (contextListener != null) {
            gestureContext = contextListener.getSerializableGestureContext();
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = gestureMap.get(key);
        Bundle bundle = new Bundle(3);
        bundle.putSerializable("key0", widget);
        bundle.putSerializable("key1", table);
        bundle.putSerializable("key2", gestureContext);
        message.setData(bundle);
        KonyMain.getLuaHandler().sendMessage(message);
    }

    /**
     * A single tap is reported at once when no double tap is registered; otherwise only once it is
     * confirmed not to be the first tap of a double tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (gestureMap.get(KONY_GESTURE_TYPE_SINGLE_TAP) != null && gestureMap.get(KONY_GESTURE_TYPE_DOUBLE_TAP) == null) {
            reportTap(KONY_GESTURE_TYPE_SINGLE_TAP, e, "TAP_");
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (gestureMap.get(KONY_GESTURE_TYPE_SINGLE_TAP) != null && gestureMap.get(KONY_GESTURE_TYPE_DOUBLE_TAP) != null) {
            reportTap(KONY_GESTURE_TYPE_SINGLE_TAP, e, "TAP_");
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (gestureMap.get(KONY_GESTURE_TYPE_DOUBLE_TAP) != null) {
            reportTap(KONY_GESTURE_TYPE_DOUBLE_TAP, e, "DOUBLETAP_");
            return true;
        }
        return false;
    }

    private void reportTap(Integer key, MotionEvent e, String eventName) {
        post(key, eventTable(SCRIPT_GESTURE_TYPE_TAP, key, e));
        widget.reportUIEvent("Gesture", eventName + gestureId);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (gestureMap.get(KONY_GESTURE_TYPE_LONG_PRESS) != null) {
            post(KONY_GESTURE_TYPE_LONG_PRESS, eventTable(KONY_GESTURE_TYPE_LONG_PRESS, KONY_GESTURE_TYPE_LONG_PRESS, e));
            widget.reportUIEvent("Gesture", "LONGPRESS_" + gestureId);
        }
    }

    /**
     * A fling is a swipe when it travels the swipe distance and moves at the swipe velocity along
     * its main axis.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (gestureMap.get(KONY_GESTURE_TYPE_SWIPE) == null || e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        int direction;
        boolean horizontal = Math.abs(dx) >= Math.abs(dy);
        if (horizontal) {
            if (Math.abs(dx) < swipeDistance || Math.abs(velocityX) < swipeVelocity) {
                return false;
            }
            direction = dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
        } else {
            if (Math.abs(dy) < swipeDistance || Math.abs(velocityY) < swipeVelocity) {
                return false;
            }
            direction = dy < 0 ? SWIPE_TOP : SWIPE_BOTTOM;
        }
        LuaTable table = eventTable(KONY_GESTURE_TYPE_SWIPE, KONY_GESTURE_TYPE_SWIPE, e1);
        table.setTable("swipeDirection", Double.valueOf(direction));
        post(KONY_GESTURE_TYPE_SWIPE, table);
        String[] names = {"", "LEFT", "RIGHT", "TOP", "BOTTOM"};
        widget.reportUIEvent("Gesture", "SWIPE_" + gestureId + "_" + names[direction]);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (gestureMap.get(KONY_GESTURE_TYPE_PAN) == null || e2 == null) {
            return false;
        }
        if (!panning) {
            panning = true;
            panStartX = e1 != null ? e1.getX() : e2.getX();
            panStartY = e1 != null ? e1.getY() : e2.getY();
            reportPan(e2, PAN_BEGIN);
        } else {
            reportPan(e2, PAN_CHANGE);
        }
        return true;
    }

    /**
     * Sees every event the gesture detector gets: it tracks the pan velocity and ends a pan when
     * the fingers lift.
     */
    public void onTouchEvent(MotionEvent ev) {
        if (gestureMap.get(KONY_GESTURE_TYPE_PAN) == null) {
            return;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            } else {
                mVelocityTracker.clear();
            }
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && panning) {
            reportPan(ev, PAN_END);
            panning = false;
        }
    }

    private void reportPan(MotionEvent e, int state) {
        LuaTable table = eventTable(KONY_GESTURE_TYPE_PAN, KONY_GESTURE_TYPE_PAN, e);
        table.setTable("gestureState", Double.valueOf(state));
        table.setTable("translationX", (double) (e.getX() - panStartX));
        table.setTable("translationY", (double) (e.getY() - panStartY));
        double velocityX = 0;
        double velocityY = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            velocityX = mVelocityTracker.getXVelocity();
            velocityY = mVelocityTracker.getYVelocity();
        }
        table.setTable("velocityX", velocityX);
        table.setTable("velocityY", velocityY);
        post(KONY_GESTURE_TYPE_PAN, table);
        widget.reportUIEvent("Gesture", "SCROLL_" + gestureId);
    }
}
