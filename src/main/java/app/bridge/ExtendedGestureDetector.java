/*
 * Turns raw touch events into press, tap, double-tap, long-press, scroll and fling callbacks for
 * multi-finger gestures. A gesture starts when a secondary pointer goes down and ends when a
 * pointer goes up, and the tap, double-tap, scroll, fling and long-press callbacks need the
 * pointer count to equal requiredFingerCount (2 unless set). onTouchEvent keeps the gesture state
 * in fields and tracks a focus point averaged over the active pointers. It also posts delayed
 * show-press, long-press and tap-confirmation messages to GestureMessageHandler, which later
 * events withdraw. The down and up events are held as copies that the class recycles itself.
 */
package app.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public class ExtendedGestureDetector extends GestureDetector {

    /**
     * True from a pointer-down until the focus first leaves the touch slop. While it is set,
     * movement is measured from the down focus, and a pointer-up counts as a tap.
     */
    private boolean scrollPending;
    private float downFocusY;
    /**
     * Cleared once movement exceeds the double-tap touch slop, after which the next pointer-down
     * cannot complete a double tap with this gesture.
     */
    private boolean doubleTapCandidate;
    /**
     * Set when a second tap is recognised. Until the next pointer-up, moves go to onDoubleTapEvent
     * instead of scrolling.
     */
    private boolean inDoubleTap;
    private int doubleTapTouchSlopSquare;
    /**
     * True between a pointer-down and the next pointer-up or cancel. A pending single-tap
     * confirmation is dropped if it fires while this is set.
     */
    private boolean isDown;

    private int touchSlopSquare;

    private int doubleTapSlopSquare;

    private int minFlingVelocity;

    private int maxFlingVelocity;
    private float downFocusX;

    private MotionEvent currentDownEvent;

    /**
     * Set when the long-press message fires. Further moves are then ignored, and the next
     * pointer-up only clears it.
     */
    private boolean longPressed;
    private boolean longpressEnabled;
    private VelocityTracker velocityTracker;
    private MotionEvent previousUpEvent;
    private final GestureListener listener;
    /**
     * Focus at the last reported scroll; each onScroll distance is measured from here, whereas
     * downFocusX/Y hold the focus at the last pointer-down for the slop test.
     */
    private float scrollAnchorY;
    private float scrollAnchorX;
    private OnDoubleTapListener doubleTapListener;

    /**
     * Runs the delayed actions posted by onTouchEvent: what 1 shows the press, 2 dispatches the
     * long press and 3 confirms a single tap. The no-argument constructor binds to the calling
     * thread's looper; the other uses the looper of the handler given to the detector.
     */
    private class GestureMessageHandler extends Handler {
        GestureMessageHandler() {
        }

        GestureMessageHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    ExtendedGestureDetector.this.listener.onShowPress(ExtendedGestureDetector.this.currentDownEvent);
                    break;
                case 2:
                    dispatchLongPress();
                    break;
                case 3:
                    // A tap is confirmed only if no finger went down again after it was scheduled.
                    if (doubleTapListener != null && !isDown) {
                        doubleTapListener.onSingleTapConfirmed(currentDownEvent);
                    }

                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }

        }
    }


    /**
     * The base class gets the same arguments, but all timing in this class runs on its own
     * handler. A listener that also implements OnDoubleTapListener gets double-tap callbacks
     * without a separate registration.
     */
    public ExtendedGestureDetector(Context context, GestureListener gestureListener, Handler handler) {
        super(context, gestureListener, handler);
        if(handler != null){
            this.handler = new GestureMessageHandler(handler);
        }else{
            this.handler = new GestureMessageHandler();
        }
        this.listener = gestureListener;
        if(this.listener instanceof OnDoubleTapListener){
            this.setOnDoubleTapListener(gestureListener);
        }
        this.initConfig(context);
    }

    /**
     * initConfig replaces the context with the application context, so passing null does not
     * affect the configuration values.
     */
    public ExtendedGestureDetector(GestureListener gestureListener){
        this((Context)null,gestureListener, null);
    }

    /**
     * The timeouts are read once, when the class loads, and every instance shares them.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private int requiredFingerCount = 2;
    public void setRequiredFingerCount(int requiredFingerCount){
        this.requiredFingerCount = requiredFingerCount;
    }

    private final Handler handler;

    /**
     * Squared slops are stored so distance checks can compare dx²+dy² without a square root. The
     * double-tap touch slop takes the touch slop value, so those two squares are equal.
     */
    private void initConfig(Context context) {
        if (this.listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        } else {
            // The application context is always used, whatever context was passed in
            context = KonyMain.getAppContext();

            longpressEnabled = true;

            ViewConfiguration configuration = ViewConfiguration.get(context);
            int touchSlop = configuration.getScaledTouchSlop();
            int doubleTapTouchSlop = touchSlop;
            int doubleTapSlop = configuration.getScaledDoubleTapSlop();
            this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            this.touchSlopSquare = touchSlop * touchSlop;
            this.doubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
            this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        }
    }

    @Override
    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        doubleTapListener = onDoubleTapListener;
    }

    @Override
    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        longpressEnabled = isLongpressEnabled;
    }

    @Override
    public boolean isLongpressEnabled() {
        return this.longpressEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        int action = ev.getAction();

        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        this.velocityTracker.addMovement(ev);
        boolean pointerUp;
        // Masking with 255 keeps the action code without the pointer index; code 6 is
        // ACTION_POINTER_UP, whose pointer must be left out of the focus.
        if ((action & 255) == 6) {
            pointerUp = true;
        } else {
            pointerUp = false;
        }

        int skipIndex;
        if (pointerUp) {
            skipIndex = ev.getActionIndex();
        } else {
            skipIndex = -1;
        }

        // Focus point is the average of all pointers, excluding the one going up
        float sumX = 0.0F;
        float sumY = 0.0F;
        int count = ev.getPointerCount();

        for(int i = 0; i < count; ++i) {
            if (skipIndex != i) {
                sumX += ev.getX(i);
                sumY += ev.getY(i);
            }
        }

        int div;
        if (pointerUp) {
            div = count - 1;
        } else {
            div = count;
        }

        // On a pointer-up, the count still includes the leaving pointer, so the divisor drops by
        // one. Example: pointers at x=100 and x=300 give a focus of 200 on a move, and 100 when
        // the second one lifts.
        float focusX = sumX / (float)div;
        float focusY = sumY / (float)div;
        switch (action & 255) {
            // ACTION_DOWN only seeds the anchors: no callback fires and no message is posted for
            // the first finger.
            case 0:

                this.scrollAnchorX = focusX;
                this.downFocusX = focusX;
                this.scrollAnchorY = focusY;
                this.downFocusY = focusY;
                break;
            case 2:// ACTION_MOVE
                // After a long press, movement is ignored until the next pointer-up.
                if(longPressed){
                    break;
                }
                // Distances are previous minus current, so moving the focus from x=200 to x=230
                // gives a distanceX of -30.
                float distanceX = this.scrollAnchorX - focusX;
                float distanceY = this.scrollAnchorY - focusY;
                if(inDoubleTap){
                    handled |= this.doubleTapListener.onDoubleTapEvent(ev);
                    return handled;
                }
                // Until the first scroll, movement is measured from the down focus against the
                // touch slop. With a slop of 8 px (square 64), a move of (6,6) gives 72, which
                // starts scrolling and cancels the pending tap, show-press and long-press
                // messages. That first onScroll carries the whole offset from the anchor.
                if(scrollPending){
                    int deltaX = (int)(focusX - this.downFocusX);
                    int deltaY = (int)(focusY - this.downFocusY);
                    int distance = deltaX * deltaX + deltaY * deltaY;
                    if (distance > this.touchSlopSquare && count == requiredFingerCount) {
                        handled = this.listener.onScroll(this.currentDownEvent, ev, distanceX, distanceY);
                        this.scrollAnchorX = focusX;
                        this.scrollAnchorY = focusY;
                        this.scrollPending = false;
                        this.handler.removeMessages(3);
                        this.handler.removeMessages(1);
                        this.handler.removeMessages(2);
                    }

                    // Leaving the double-tap slop, even with the wrong finger count, stops this
                    // gesture from serving as the first tap of a double tap.
                    if (distance > this.doubleTapTouchSlopSquare) {
                        this.doubleTapCandidate = false;
                    }
                }else if ((Math.abs(distanceX) >= 1.0F || Math.abs(distanceY) >= 1.0F) && count == requiredFingerCount) {
                    handled = this.listener.onScroll(this.currentDownEvent, ev, distanceX, distanceY);
                    this.scrollAnchorX = focusX;
                    this.scrollAnchorY = focusY;
                }
                break;
            case 3: //ACTION_CANCEL
                reset();
                break;
            case 4:// ACTION_OUTSIDE
                break;
            case 5:// ACTION_POINTER_DOWN
                // The double-tap test must run before currentDownEvent is replaced, because it
                // compares the earlier down with the new event.
                if (doubleTapListener != null) {
                    // A pending tap message means the previous tap ended within the double-tap
                    // timeout without being confirmed. It is removed in both branches: the new
                    // down either completes a double tap or reschedules the confirmation.
                    boolean hadTapMessage = handler.hasMessages(3);
                    if (hadTapMessage) {
                        this.handler.removeMessages(3);
                    }
                    if (this.currentDownEvent != null
                            && this.previousUpEvent != null
                            && hadTapMessage
                            && this.isConsecutiveTap(this.currentDownEvent,
                            this.previousUpEvent,
                            ev) && count == requiredFingerCount) {
                        this.inDoubleTap = true;

                        handled |= this.doubleTapListener.onDoubleTap(this.currentDownEvent);
                        handled |= this.doubleTapListener.onDoubleTapEvent(ev);
                    } else if(count == requiredFingerCount){
                        // Confirm a single tap only if no second tap follows in time
                        this.handler.sendEmptyMessageDelayed(3, (long) doubleTapTimeout);
                    }
                }

                this.scrollAnchorX = focusX;
                this.downFocusX = focusX;
                this.scrollAnchorY = focusY;
                this.downFocusY = focusY;
                // The earlier copy is recycled before a new one is taken, so only one down event
                // is held at a time.
                if (this.currentDownEvent != null) {
                    this.currentDownEvent.recycle();
                }
                this.currentDownEvent = MotionEvent.obtain(ev);
                this.scrollPending = true;
                this.doubleTapCandidate = true;
                this.isDown = true;
                this.longPressed = false;
                if (this.longpressEnabled && count == requiredFingerCount) {
                    this.handler.removeMessages(2);
                    // The long press is scheduled at the pointer-down event time plus the tap timeout plus the
                    // long-press timeout. Show-press, on the next line, uses only the tap timeout.
                    this.handler.sendEmptyMessageAtTime(2, this.currentDownEvent.getEventTime()+tapTimeout+longPressTimeout);
                }
                handler.sendEmptyMessageAtTime(1, this.currentDownEvent.getEventTime()+tapTimeout);
                // onDown fires on every secondary pointer-down, whatever the finger count, and its
                // result is not returned.
                listener.onDown(ev);
                break;
            case 6:// ACTION_POINTER_UP
                // A pointer-up resolves the gesture in this order of priority: double tap, long
                // press, tap (no scroll yet), then fling.
                this.isDown = false;
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                if (this.inDoubleTap) {
                    if (count == requiredFingerCount) {
                        handled |= this.doubleTapListener.onDoubleTapEvent(ev);
                    }
                } else if (this.longPressed) {
                    // Removes any tap confirmation, as dispatchLongPress also does, so a long
                    // press is not also reported as a tap.
                    this.handler.removeMessages(3);
                    this.longPressed = false;
                } else if (this.scrollPending) {
                    if (count == requiredFingerCount ) {
                        handled = this.listener.onSingleTapUp(ev);
                    }
                } else {
                    VelocityTracker tracker = this.velocityTracker;
                    // Velocity is read for the pointer at index 0. computeCurrentVelocity(1000,
                    // max) gives pixels per second clamped to the maximum fling velocity, and
                    // speed above the minimum on either axis starts a fling.
                    int pointerId = ev.getPointerId(0);
                    tracker.computeCurrentVelocity(1000, (float)this.maxFlingVelocity);
                    float velocityY = tracker.getYVelocity(pointerId);
                    float velocityX = tracker.getXVelocity(pointerId);
                    if ((Math.abs(velocityY) > (float)this.minFlingVelocity
                            || Math.abs(velocityX) > (float)this.minFlingVelocity) && count == requiredFingerCount) {
                        handled = this.listener.onFling(this.currentDownEvent, ev, velocityX, velocityY);
                        KonyApplication.getInstance()
                                .log(0, "KonyGestureDetector", "The number of fingers are " + ev.getPointerCount());
                    }
                }

                // The up event is kept for the next double-tap timing check; the previous copy is
                // recycled first.
                if (this.previousUpEvent != null) {
                    this.previousUpEvent.recycle();
                }

                this.previousUpEvent = currentUpEvent;
                // The tracker is discarded so the next event obtains a fresh one. Velocity
                // therefore covers only movement since the previous pointer-up or cancel.
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }

                // Show-press and long-press are withdrawn, but the tap message is kept, so
                // onSingleTapConfirmed can still fire after the timeout.
                this.inDoubleTap = false;
                this.handler.removeMessages(1);
                this.handler.removeMessages(2);
        }



        return handled;
    }

    /**
     * Handles ACTION_CANCEL by withdrawing all delayed messages and clearing the gesture flags.
     * The kept down and up events are not recycled here.
     */
    private void reset() {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        this.velocityTracker.recycle();
        this.velocityTracker = null;
        this.inDoubleTap = false;
        this.isDown = false;
        this.scrollPending = false;
        this.doubleTapCandidate = false;
        if (this.longPressed) {
            this.longPressed = false;
        }
    }

    /**
     * True only when three conditions hold: the gesture stayed within the double-tap touch slop,
     * the new down came at most doubleTapTimeout after the previous up, and the first pointers of
     * the two downs lie within the double-tap slop. Coordinates are truncated to int first; e.g.
     * downs at (100,100) and (110,105) give 100+25=125, which is compared with the squared slop.
     */
    private boolean isConsecutiveTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!this.doubleTapCandidate) {
            return false;
        } else if (secondDown.getEventTime() - firstUp.getEventTime() > (long)doubleTapTimeout) {
            return false;
        } else {
            int deltaX = (int)firstDown.getX() - (int)secondDown.getX();
            int deltaY = (int)firstDown.getY() - (int)secondDown.getY();
            return deltaX * deltaX + deltaY * deltaY < this.doubleTapSlopSquare;
        }
    }

    /**
     * Cancelling the tap confirmation keeps a long press from also being confirmed as a tap.
     * longPressed then makes moves ignored until the pointer-up.
     */
    private void dispatchLongPress() {
        handler.removeMessages(3);
        longPressed = true;
        listener.onLongPress(this.currentDownEvent);
    }
}
