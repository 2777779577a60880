package com.solvavo.api.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.GestureListenerUtil;

import java.util.Objects;

/**
 * Detects various gestures and events using the supplied {@link MotionEvent}s.
 * The {@link KonyGestureDetector.OnGestureListener} callback will notify users
 * when a particular motion event has occurred. This class should only be used
 * with {@link MotionEvent}s reported via touch (don't use for trackball events).
 * 
 * To use this class: - Create an instance of the {@code KonyGestureDetector}
 * for your {@link android.view.View} - In the {@link android.view.View#onTouchEvent(MotionEvent)} method
 * ensure you call {@link #onTouchEvent(MotionEvent)}. The methods defined in
 * your callback will be executed when the events occur.
 */
public class KonyGestureDetector extends GestureDetector {

    /**
     * Tag for every log line in this file, including those of the nested listener.
     */
    private static final String KLOG_TAG = "KonyGestureDetector";

    private static final int LONG_PRESS_TIMEOUT;
    private static final int TAP_TIMEOUT;
    private static final int DOUBLE_TAP_TIMEOUT;

    // Message Ids
    private static final int SHOW_PRESS_MESSAGE = 1;
    private static final int LONG_PRESS_MESSAGE = 2;
    private static final int TAP_CONFIRM_MESSAGE = 3;

    /**
     * Most callbacks fire only when the pointer count equals this value. The default of 2 means
     * one-finger taps, scrolls and flings are ignored.
     */
    private int mFingersToHandle = 2;
    // Listeners
    private final GestureListenerUtil mGestureListener;

    private GestureDetector.OnDoubleTapListener mDoubleTapListener;

    private final Handler mHandler;

    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;
    private boolean mIsLongpressEnabled;

    private float mLastFocusX;
    private float mLastFocusY;
    private float mDownFocusX;
    private float mDownFocusY;
    private int mTouchSlopSquare;
    private int mDoubleTapTouchSlopSquare;
    private int mDoubleTapSlopSquare;

    // Modes used to define the state of the detector
    private boolean mIsDoubleTapping;
    private boolean mAlwaysInTapRegion;
    private boolean mAlwaysInBiggerTapRegion;
    private boolean mInLongPress;
    private boolean mStillDown;

    // System provided services
    private VelocityTracker mVelocityTracker;

    // Events used for tracking
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        // Read once per process from the platform defaults, in milliseconds. Per-device scaling
        // applies only to the distances read in initialize.
        LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
        TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
        DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    }

    /**
     * A convenience class to extend when you only want to be notified of a subset of the events
     * that are handled by {@link android.view.GestureDetector.OnGestureListener}.
     */
    public static class SimpleOnGestureListener
            implements
            GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener {

        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onDoubleTap--------" + e.getPointerCount());
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onDoubleTapEvent--------" + e.getPointerCount());
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onDown--------" + e.getPointerCount());
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onFling--------" + e1.getPointerCount());
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onLongPress--------" + e.getPointerCount());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onScroll--------" + e1.getPointerCount());
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onShowPress--------" + e.getPointerCount());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onSingleTapConfirmed--------" + e.getPointerCount());
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "onSingleTapUp--------" + e.getPointerCount());
            return false;
        }
    }

    /**
     * Runs the deferred callbacks on the detector's looper. Every message it handles reads
     * detector state at delivery time, not at posting time.
     */
    private class MessageHandler extends Handler {

        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
            }
        }

        /**
         * Binds to the current thread's looper, so a detector built without a handler must be
         * created on a thread that has one.
         */
        public MessageHandler() {
            super();
        }

        public MessageHandler(Handler targetHandler) {
            super(targetHandler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PRESS_MESSAGE:
                    mGestureListener.onShowPress(mCurrentDownEvent);
                    break;

                case LONG_PRESS_MESSAGE:
                    dispatchLongPress();
                    break;

                case TAP_CONFIRM_MESSAGE:
                    // A confirmed single tap is reported only if no finger has lifted and gone
                    // down again since the timer was posted, and only if a double-tap listener is
                    // set.
                    if ((mDoubleTapListener != null) && ((!mStillDown))) {
                        mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent);
                    }
                    break;

                default:
                    // Only the three message ids above are ever posted.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * Creates a KonyGestureDetector with the supplied listener.
     * This class notifies its listener of all events
     * that have occurred that the GestureDetector is interested in.
     * 
     * @param gestureListener The listener which will be notified of various gesture events.
     */
    public KonyGestureDetector(GestureListenerUtil gestureListener) {
        this(null, gestureListener, null);
    }

    /**
     * Creates a KonyGestureDetector with the supplied listener.
     * This class notifies its listener of all events
     * that have occurred that the GestureDetector is interested in.
     * 
     * @param gestureListener The listener which will be notified of various gesture events.
     * @param handler The handler to use for running deferred listener events.
     */
    public KonyGestureDetector(GestureListenerUtil gestureListener, Handler handler) {
        this(null, gestureListener, handler);
    }

    /**
     * Creates a KonyGestureDetector with the supplied listener.
     * 
     * @param context Passed on to the base detector; the application context is used for the configuration.
     * @param listener The listener which will be notified of various gesture events.
     */
    public KonyGestureDetector(Context context, GestureListenerUtil listener) {
        this(context, listener, null);
    }

    /**
     * Creates a KonyGestureDetector with the supplied listener.
     * Deferred events are posted to a handler on the looper of the given handler,
     * or of the current thread if none is given.
     * 
     * @param context Passed on to the base detector; the application context is used for the configuration.
     * @param gestureListener The listener which will be notified of various gesture events.
     * @param handler The handler to use for running deferred listener events.
     */
    public KonyGestureDetector(Context context, GestureListenerUtil gestureListener, Handler handler) {
        // This class overrides onTouchEvent without calling super, so the base detector built here
        // never receives events from it.
        super(context, gestureListener, handler);
        if (handler != null) {
            mHandler = new MessageHandler(handler);
        } else {
            mHandler = new MessageHandler();
        }
        mGestureListener = gestureListener;
        // A listener that also handles double taps is wired up automatically. Otherwise double-tap
        // and confirmed-tap callbacks stay off until setOnDoubleTapListener is called.
        if (gestureListener instanceof GestureDetector.OnDoubleTapListener) {
            setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) gestureListener);
        }
        initialize(context);
    }

    /**
     * Creates a KonyGestureDetector with the supplied listener.
     * 
     * @param context Passed on to the base detector; the application context is used for the configuration.
     * @param listener The listener which will be notified of various gesture events.
     * @param handler The handler to use for running deferred listener events.
     * @param infiniteMod Ignored.
     */
    public KonyGestureDetector(Context context, GestureListenerUtil listener, Handler handler, boolean infiniteMod) {
        this(context, listener, handler);
    }

    /**
     * Full reset for ACTION_CANCEL. It clears pending messages, all tap state and the velocity
     * tracker.
     */
    private void cancel() {
        mHandler.removeMessages(SHOW_PRESS_MESSAGE);
        mHandler.removeMessages(LONG_PRESS_MESSAGE);
        mHandler.removeMessages(TAP_CONFIRM_MESSAGE);
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mIsDoubleTapping = false;
        mStillDown = false;
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        if (mInLongPress) {
            mInLongPress = false;
        }
    }

    /**
     * Like cancel, but keeps the velocity tracker and the still-down flag.
     */
    private void cancelTaps() {
        mHandler.removeMessages(SHOW_PRESS_MESSAGE);
        mHandler.removeMessages(LONG_PRESS_MESSAGE);
        mHandler.removeMessages(TAP_CONFIRM_MESSAGE);
        mIsDoubleTapping = false;
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        if (mInLongPress) {
            mInLongPress = false;
        }
    }

    private void dispatchLongPress() {
        // A long press rules out a confirmed single tap for the same down.
        mHandler.removeMessages(TAP_CONFIRM_MESSAGE);
        mInLongPress = true;
        mGestureListener.onLongPress(mCurrentDownEvent);
    }

    /**
     * The context argument is not used. Configuration always comes from the application context.
     */
    private void initialize(Context context) {
        Objects.requireNonNull(this.mGestureListener, "OnGestureListener must not be null");
        Context context2 = KonyMain.getAppContext();
        mIsLongpressEnabled = true;
        ViewConfiguration configuration = ViewConfiguration.get(context2);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Distances are compared squared to avoid a square root. A slop of 8 px gives 64, so a 6
        // px by 6 px move (36 + 36 = 72) leaves the tap region.
        mTouchSlopSquare = touchSlop * touchSlop;
        // Equal to the touch slop here, so on a move the bigger tap region is cleared at the same
        // distance as the tap region.
        mDoubleTapTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * A double tap needs three things: the first tap never left the bigger tap region, the second
     * down came within DOUBLE_TAP_TIMEOUT of the first up, and the downs are closer than the
     * double-tap slop. Coordinates are truncated to int before subtracting.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!mAlwaysInBiggerTapRegion) {
            return false;
        }
        if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }
        int deltaX = ((int) firstDown.getX()) - ((int) secondDown.getX());
        int deltaY = ((int) firstDown.getY()) - ((int) secondDown.getY());
        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }

    @Override
    public boolean isLongpressEnabled() {
        return mIsLongpressEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event feeds the tracker, which is created lazily after each up or cancel clears
        // it.
        mVelocityTracker.addMovement(ev);
        final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        // On a pointer-up, the lifting pointer is left out of the focus point. Two fingers at
        // x=100 and x=300 give a focus of 200, and when the second one lifts the focus becomes
        // 100.
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;
        
        float sumX = 0, sumY = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
            if (skipIndex == i)
                continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        // ACTION_POINTER_UP always has at least two pointers, so div is never zero.
        final int div = pointerUp ? count - 1 : count;
        float nextFocusX = sumX / div;
        float nextFocusY = sumY / div;

        boolean handled = false;
		switch (action & MotionEvent.ACTION_MASK) {
            // A single-finger down only records the focus. Gesture tracking starts on
            // ACTION_POINTER_DOWN, so mCurrentDownEvent stays unset until a second finger touches.
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                mLastFocusX = nextFocusX;
                mDownFocusX = mLastFocusX;
                mLastFocusY = nextFocusY;
                mDownFocusY = mLastFocusY;
                break;

            // Here count includes the finger that just went down. With mFingersToHandle of 2, the
            // second finger's down starts the gesture.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (mDoubleTapListener != null) {
                    boolean hadTapMessage = mHandler.hasMessages(TAP_CONFIRM_MESSAGE);
                    if (hadTapMessage)
                        mHandler.removeMessages(TAP_CONFIRM_MESSAGE);
                    // A second tap counts only while the first tap's confirm timer is still
                    // pending, which is why hadTapMessage is checked before it is removed.
                    if ((mCurrentDownEvent != null) && (mPreviousUpEvent != null) && hadTapMessage
                            && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, ev) && (count == mFingersToHandle)) {
                        mIsDoubleTapping = true;

                        // This is a second tap
                        handled |= mDoubleTapListener.onDoubleTap(mCurrentDownEvent);
                        // Give a callback with the first tap of the
                        // double-tap
                        handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                    } else if (count == mFingersToHandle) {
                        // This is a first tap
                        mHandler.sendEmptyMessageDelayed(TAP_CONFIRM_MESSAGE, DOUBLE_TAP_TIMEOUT);
                    }
                }

                // Remember where the motion event started
                mDownFocusX = mLastFocusX = nextFocusX;
                mDownFocusY = mLastFocusY = nextFocusY;

                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                // A copy is kept because the event passed in is reused by the caller after this
                // method returns.
                mCurrentDownEvent = MotionEvent.obtain(ev);
                mAlwaysInTapRegion = true;
                mAlwaysInBiggerTapRegion = true;
                mStillDown = true;
                mInLongPress = false;

                if (mIsLongpressEnabled && (count == mFingersToHandle)) {
                    mHandler.removeMessages(LONG_PRESS_MESSAGE);
                    // The long press fires TAP_TIMEOUT + LONG_PRESS_TIMEOUT after the pointer down. For
                    // example, 100 + 500 gives 600 ms.
                    mHandler.sendEmptyMessageAtTime(LONG_PRESS_MESSAGE,
                            mCurrentDownEvent.getEventTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                }
                mHandler.sendEmptyMessageAtTime(SHOW_PRESS_MESSAGE, mCurrentDownEvent.getEventTime() + TAP_TIMEOUT);
                handled |= mGestureListener.onDown(ev);
            }
                break;

            case MotionEvent.ACTION_MOVE:
                // Once a long press has fired, moves produce no scroll until the fingers lift.
                if (mInLongPress) {
                    break;
                }

                // Positive when the focus moves left or up, measured from the last reported scroll
                // position.
                final float scrollX = mLastFocusX - nextFocusX;
                final float scrollY = mLastFocusY - nextFocusY;
                if (mIsDoubleTapping) {
                    // Give the move events of the double-tap
                    handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                } else if (mAlwaysInTapRegion) {
                    final int deltaX = (int) (nextFocusX - mDownFocusX);
                    final int deltaY = (int) (nextFocusY - mDownFocusY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    // The first scroll waits until the focus has moved past the touch slop. It
                    // then cancels every pending tap, show-press and long-press message.
                    if (distance > mTouchSlopSquare && (count == mFingersToHandle)) {
                        handled = mGestureListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
                        mLastFocusX = nextFocusX;
                        mLastFocusY = nextFocusY;
                        mAlwaysInTapRegion = false;
                        mHandler.removeMessages(TAP_CONFIRM_MESSAGE);
                        mHandler.removeMessages(SHOW_PRESS_MESSAGE);
                        mHandler.removeMessages(LONG_PRESS_MESSAGE);
                    }
                    if (distance > mDoubleTapTouchSlopSquare) {
                        mAlwaysInBiggerTapRegion = false;
                    }
                } else if (((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) && (count == mFingersToHandle)) {
                    handled = mGestureListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
                    mLastFocusX = nextFocusX;
                    mLastFocusY = nextFocusY;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Here count still includes the lifting finger, so with two fingers the first lift
                // has count 2.
                mStillDown = false;
                // Copied before any callback, because listeners may change the original event.
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                if (mIsDoubleTapping) {
                    // Finally, give the up event of the double-tap
                    if (count == mFingersToHandle) {
                        handled |= mDoubleTapListener.onDoubleTapEvent(ev);
                    }
                } else if (mInLongPress) {
                    mHandler.removeMessages(TAP_CONFIRM_MESSAGE);
                    mInLongPress = false;
                } else if (mAlwaysInTapRegion) {
                    if (count == mFingersToHandle) {
                        handled = mGestureListener.onSingleTapUp(ev);
                    }
                } else {
                    // A fling must travel the minimum tap distance
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is read for the pointer at index 0, which is not necessarily the
                    // one lifting.
                    final int pointerId = ev.getPointerId(0);
                    // Units of 1000 give pixels per second, capped at the maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);
                    if (((Math.abs(velocityY) > mMinimumFlingVelocity) || (Math.abs(velocityX) > mMinimumFlingVelocity))
                            && (count == mFingersToHandle)) {
                        handled = mGestureListener.onFling(mCurrentDownEvent, ev, velocityX, velocityY);
                        KonyApplication.getKonyLoggerInstance().log(0, KLOG_TAG, "The number of fingers are " + ev.getPointerCount());
                    }
                }
                if (mPreviousUpEvent != null) {
                    mPreviousUpEvent.recycle();
                }
                // Hold the event we obtained above - listeners may have changed the original.
                mPreviousUpEvent = currentUpEvent;
                final VelocityTracker tracker = mVelocityTracker;
                if (tracker != null) {
                    // This may have been cleared when we called out to the
                    // application above.
                    tracker.recycle();
                    mVelocityTracker = null;
                }
                mIsDoubleTapping = false;
                // The confirm timer is left running so a following down can still become a double
                // tap.
                mHandler.removeMessages(SHOW_PRESS_MESSAGE);
                mHandler.removeMessages(LONG_PRESS_MESSAGE);
                break;

            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
        return handled;
    }

    @Override
    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        mIsLongpressEnabled = isLongpressEnabled;
    }

    @Override
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        mDoubleTapListener = onDoubleTapListener;
    }

	/**
	 * Sets the pointer count that must be present for callbacks to fire. It takes effect on the
	 * next event.
	 */
	public void setNoOfFingersToHandle(int noFingers) {
		this.mFingersToHandle = noFingers;
    }
}
