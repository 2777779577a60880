package app.bridge;

import android.view.MotionEvent;

/**
 * Receives motion events.
 */
public interface EventListener {

    /**
     * When a motion event is received.
     *
     * @param motionEvent the motion event.
     */
    void onMotionEvent(MotionEvent motionEvent);
}
