/*
 * Turns a stream of touch events into two state machines, one for a pull at the start edge and one
 * for a push at the end edge, and drives the host's offsets and callbacks from them. onTouchDown
 * must see ACTION_DOWN first, to record the start point and reset both states. onTouchEvent then
 * handles moves and the lift. Each move computes a whole-pixel delta, asks the host which edge can
 * scroll, and steps NORMAL to PULLED to READY or back to PULLED. On lift, a READY state becomes
 * RELEASE, fires its release and resets.
 */
package app.bridge;

import android.view.MotionEvent;

/**
 *  PullStateController controls the state of the pull view and the push view
 *  based on the touch events.
 *
 */

public class PullStateController {

    /**
     * Pull State parameter.
     */
    public final static int PULL_STATE_NORMAL = 0;

    /**
     * Pull states run NORMAL, PULLED, READY, RELEASE. Push states follow the same sequence with
     * the values 4 to 7.
     */
    public final static int PULL_STATE_PULLED = 1;

    public final static int PULL_STATE_READY = 2;

    public final static int PULL_STATE_RELEASE = 3;

    /**
     * Push State parameter.
     */
    public final static int PUSH_STATE_NORMAL = 4;

    public final static int PUSH_STATE_PULLED = 5;

    public final static int PUSH_STATE_READY = 6;

    public final static int PUSH_STATE_RELEASE = 7;

    /**
     * Orientation Information.
     */

    public final static int ORIENTATION_VERTICAL = 2;
    /**
     * With any other orientation value, a move only updates the deltas and the last point.
     */
    public final static int ORIENTATION_HORIZONTAL = 1;

    /**
     * These are the offsets past which PULLED becomes READY. They start at 0, so until they are
     * set, a PULLED state turns READY on the next move with a positive offset.
     */
    public int pullViewHeight = 0;
    public int pullViewWidth = 0;
    public int pushViewHeight = 0;
    public int pushViewWidth = 0;


    /**
     * setPullState and setPushState also reset the host view when given NORMAL. Direct assignments
     * to these fields do not.
     */
    private int pullState = PULL_STATE_NORMAL;
    private int pushState = PUSH_STATE_NORMAL;

    //Touch event
    private int touchAction = 4;
    private float touchX;
    private float touchY;
    private float lastX;
    private float lastY;
    /**
     * Change since the previous event in whole pixels, truncated toward zero.
     */
    private int deltaX;
    private int deltaY;

    /**
     * Set on the move that enters PULLED. Cleared on lift, or on a move where that edge can no
     * longer scroll. Read by isDragging.
     */
    private Boolean pulling = false;
    private Boolean pushing = false;

    /**
     * Stored as PullPushHost but cast to PullPushContainer at every use, so the host must be a
     * PullPushContainer.
     */
    private PullPushHost handler;
    private int orientation;

    /**
     * lastX and lastY start at 0, so a move that comes before any down is measured from the
     * origin.
     */
    public PullStateController(PullPushHost aPullPushEventHandler, int aOrientation){
        lastX = 0;
        lastY = 0;
        this.handler = aPullPushEventHandler;
        orientation = aOrientation;
    }


    public void setPullViewHeight(int height){
        this.pullViewHeight = height;
    }
    public void setPushViewHeight(int height){
        this.pushViewHeight = height;
    }

    public void setPullViewWidth(int width){
        this.pullViewWidth = width;
    }

    public void setPushViewWidth(int width){
        this.pushViewWidth = width;
    }

    /**
     * Only NORMAL triggers resetPull. Every other state is just stored, and no state-changed
     * callback is sent from here.
     */
    public void setPullState(int state){
        this.pullState = state;
        if (state == PULL_STATE_NORMAL){
            ((PullPushContainer) this.handler).resetPull();
        }
    }

    public int getPullState(){
        return this.pullState;
    }

    public void setPushState(int state){
        this.pushState = state;
        if (state == PUSH_STATE_NORMAL){
            ((PullPushContainer) this.handler).resetPush();
        }
    }

    /**
     * Acts only on ACTION_DOWN, and every other action only updates touchAction. Resetting both
     * states and both host views makes each new gesture start from NORMAL.
     */
    public void onTouchDown (MotionEvent event){
        touchAction = event.getAction();
        if (touchAction == MotionEvent.ACTION_DOWN){

            this.lastY = event.getY();
            this.lastX = event.getX();

            pullState = PULL_STATE_NORMAL;
            pushState = PUSH_STATE_NORMAL;
            ((PullPushContainer) this.handler).resetPull();
            ((PullPushContainer) this.handler).resetPush();
        }
    }

    /**
     * ACTION_DOWN is not handled here and must go through onTouchDown. On ACTION_UP the release
     * logic runs before the flags and the last point are cleared.
     */
    public void onTouchEvent (MotionEvent event){
        touchAction = event.getAction();
        switch (touchAction) {
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchRelease();
                pulling = false;
                pushing = false;
                this.lastX = 0;
                this.lastY = 0;
                break;
        }
    }


    private void onTouchMove(MotionEvent event) {
        this.touchX = event.getX();
        this.touchY = event.getY();

        /* Find the X change between the two motion events */
        if (touchX > this.lastX){
            // Both branches truncate toward zero: 10.7 after 5.2 gives 5, and 5.2 after 10.7 gives
            // -5.
            deltaX = (int)(touchX - this.lastX);
        }else{
            deltaX = - (int)(this.lastX - touchX);
        }

        /* Find the Y change between the two motion events */
        if (touchY > this.lastY){
            deltaY = (int)(touchY - this.lastY);
        }else{
            deltaY = - (int)(this.lastY - touchY);
        }

        // The raw position is stored, so truncated remainders are dropped rather than carried: a
        // series of 0.6 px moves gives a delta of 0 each time.
        this.lastX = touchX;
        this.lastY = touchY;

        // Pull takes precedence. The push edge is checked only when the pull edge cannot scroll,
        // and that case sets the pull state to NORMAL without resetting the host view.
        if (this.orientation == ORIENTATION_VERTICAL) {
            /* Vertical Scrolling*/
            if (((PullPushContainer) this.handler).canScrollRight()) {
                updatePullVertical();
            } else {
                pullState = PULL_STATE_NORMAL;
                pulling = false;
                if (((PullPushContainer) this.handler).canScrollDown()) {
                    updatePushVertical();
                } else {
                    pushState = PUSH_STATE_NORMAL;
                    pushing = false;
                }

            }
    }else if (this.orientation == ORIENTATION_HORIZONTAL) {
            /* Horizontal scrolling*/
            if (((PullPushContainer) this.handler).canScrollLeft()){
                updatePullHorizontal();
            } else {
                pullState = PULL_STATE_NORMAL;
                pulling = false;
                if (((PullPushContainer) this.handler).canScrollUp()){
                    updatePushHorizontal();
                } else {
                    pushState = PUSH_STATE_NORMAL;
                    pushing = false;
                }
            }
        }
    }

    /**
     * The delta is applied first and the resulting offset read back, so the threshold tests see
     * the updated offset. At most one transition happens per move. With a threshold of 100,
     * offsets 60, 110 and 90 give PULLED, READY and PULLED again. Entering PULLED needs deltaY >
     * 0, and an offset exactly at the threshold changes nothing.
     */
    private void updatePullVertical(){
        ((PullPushContainer) this.handler).applyPullY(deltaY);

        int viewHeight = ((PullPushContainer) this.handler).getPullOffsetY();

        if (pullState == PULL_STATE_NORMAL && deltaY > 0) {
            setPullState(PULL_STATE_PULLED);
            pulling = true;
            ((PullPushContainer) this.handler).onPullStateChanged(PULL_STATE_PULLED);
        }else if (pullState == PULL_STATE_PULLED && viewHeight > pullViewHeight) {
            setPullState(PULL_STATE_READY);
            ((PullPushContainer) this.handler).onPullStateChanged(PULL_STATE_READY);
        }else if (pullState == PULL_STATE_READY && viewHeight < pullViewHeight) {
            /* We have reached the ready position and user is trying to scroll
             * back.*/
            setPullState(PULL_STATE_PULLED);
            ((PullPushContainer) this.handler).onPullStateChanged(PULL_STATE_PULLED);
        }

    }

    /**
     * Applies the negated delta, so an upward move grows the push offset. Unlike the pull side,
     * NORMAL enters PULLED on any move, whatever its direction.
     */
    private void updatePushVertical(){
        ((PullPushContainer) this.handler).applyPushY(-deltaY);

        int viewHeight = ((PullPushContainer) this.handler).getPushOffsetY();

        if (pushState == PUSH_STATE_NORMAL) {
            setPushState(PUSH_STATE_PULLED);
            pushing = true;
            ((PullPushContainer) this.handler).onPushStateChanged(PUSH_STATE_PULLED);
        } // if normal
        else if (pushState == PUSH_STATE_PULLED && viewHeight > pushViewHeight) {
            setPushState(PUSH_STATE_READY);
            ((PullPushContainer) this.handler).onPushStateChanged(PUSH_STATE_READY);

        } // if pulled
        else if (pushState == PUSH_STATE_READY && viewHeight < pushViewHeight) {
            /* We have reached the ready position and user is trying to scroll
             * back.*/
            setPushState(PUSH_STATE_PULLED);
            ((PullPushContainer) this.handler).onPushStateChanged(PUSH_STATE_PULLED);
        }
    }

    /**
     * Mirrors updatePullVertical on the x axis. Entering PULLED needs a rightward move.
     */
    public void updatePullHorizontal() {
        ((PullPushContainer) this.handler).applyPullX(deltaX);

        int viewWidth = ((PullPushContainer) this.handler).getPullOffsetX();

        if (pullState == PULL_STATE_NORMAL && deltaX > 0) {
            pulling = true;
            setPullState(PULL_STATE_PULLED);
            ((PullPushContainer) this.handler).onPullStateChanged(PULL_STATE_PULLED);
        }else if (pullState == PULL_STATE_PULLED && viewWidth > pullViewWidth) {
            setPullState(PULL_STATE_READY);
            ((PullPushContainer) this.handler).onPullStateChanged(PULL_STATE_READY);
        }else if (pullState == PULL_STATE_READY && viewWidth < pullViewWidth) {
            setPullState(PULL_STATE_PULLED);
           ((PullPushContainer) this.handler).onPullStateChanged(PULL_STATE_PULLED);
        }
    }

    /**
     * Mirrors updatePushVertical on the x axis, with the negated deltaX.
     */
    private void updatePushHorizontal() {
        ((PullPushContainer) this.handler).applyPushX(-deltaX);

        int viewWidth = ((PullPushContainer) this.handler).getPushOffsetX();

        if (pushState == PUSH_STATE_NORMAL) {
            pushing = true;
            setPushState(PUSH_STATE_PULLED);
            ((PullPushContainer) this.handler).onPushStateChanged(PUSH_STATE_PULLED);
        } // if normal
        else if (pushState == PUSH_STATE_PULLED && viewWidth > pushViewWidth) {
            setPushState(PUSH_STATE_READY);
            ((PullPushContainer) this.handler).onPushStateChanged(PUSH_STATE_READY);
        } // if pulled
        else if (pushState == PUSH_STATE_READY && viewWidth < pushViewWidth) {
            setPushState(PUSH_STATE_PULLED);
            ((PullPushContainer) this.handler).onPushStateChanged(PUSH_STATE_PULLED);
        }
    }


    /**
     * Pull is checked before push, so at most one release fires per lift. A PULLED state only
     * resets the host view and stays PULLED until the next down. The final branch handles states
     * such as RELEASE left from an earlier lift, setting them to NORMAL with a reset.
     */
    private void onTouchRelease(){

        if (pullState == PULL_STATE_READY) {
            // The order is: store and report RELEASE, fire the release, then reset the view.
            setPullState(PULL_STATE_RELEASE);
            ((PullPushContainer) this.handler).onPullStateChanged(PULL_STATE_RELEASE);
            ((PullPushContainer) this.handler).firePullRelease();
            ((PullPushContainer) this.handler).resetPull();
        }
        else if (pullState == PULL_STATE_PULLED)
        {
            ((PullPushContainer) this.handler).resetPull();
        }
        else if (pushState == PUSH_STATE_READY) {
            setPushState(PUSH_STATE_RELEASE);
            ((PullPushContainer) this.handler).onPushStateChanged(PUSH_STATE_RELEASE);
            ((PullPushContainer) this.handler).firePushRelease();
            ((PullPushContainer) this.handler).resetPush();
        }
        else if (pushState == PUSH_STATE_PULLED){
            ((PullPushContainer) this.handler).resetPush();
        }
        else{
            
            if(pullState != PULL_STATE_NORMAL){
                pullState = PULL_STATE_NORMAL;
                ((PullPushContainer) this.handler).resetPull();
            }
            if (pushState != PUSH_STATE_NORMAL){
                pushState = PUSH_STATE_NORMAL;
                ((PullPushContainer) this.handler).resetPush();
            }

        }
    }

    /**
     * True while a pull or push that started in this gesture is still active.
     */
    public boolean isDragging(){
        return  (pushing || pulling);
    }


}
