/*
 * Turns a touch stream into pull-to-refresh at the leading edge and push-to-refresh at the
 * trailing edge of a scrolling collection, on the one axis chosen at construction.
 * onInterceptTouchEvent takes ACTION_DOWN to record the start point and clear both states.
 * onTouchEvent sends each ACTION_MOVE to handleMove, which asks the callback whether the list sits
 * at an edge, grows the header or footer by the finger delta and steps its state. Each ACTION_UP
 * goes to handleRelease, which commits or cancels. The measured sizes set from outside are the
 * thresholds between the pull and release states.
 */
package com.solvavo.api.ui.collectionview;

import android.view.MotionEvent;

public class CollectionViewPullPushEventHandler {
    private ICollectionVIewPullPushEventCallback callback;
    private float currentX;
    private int deltaX;
    private int deltaY;
    private float currentY;
    private int scrollAxis;
    /**
     * Thresholds: once the header or footer grows past its measured height (vertical) or width
     * (horizontal), its state moves to the release stage, and it drops back when the view shrinks
     * below.
     */
    public int mPullHeaderView_measuredHeight = 0;
    public int mPullHeaderView_measuredWidth = 0;
    public int mPushFooterView_measuredHeight = 0;
    public int mPushFooterView_measuredWidth = 0;
    private int pullState = ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE;
    private int pushState = ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE;
    private int action = ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE;
    /**
     * Set when a gesture starts a pull or push, and cleared on UP or when the list leaves that
     * edge; read through isPushPullInProgress.
     */
    private Boolean pullInProgress = false;
    private Boolean pushInProgress = false;
    /**
     * Position of the previous event, used as the base for the next delta; UP puts both back to 0.
     */
    private float lastX = 0;
    private float lastY = 0;

    public CollectionViewPullPushEventHandler(ICollectionVIewPullPushEventCallback callback,
            int scrollAxis) {
        super();
        this.callback = callback;
        this.scrollAxis = scrollAxis;
    }

    private void handleMove(MotionEvent event) {
        currentX = event.getX();
        currentY = event.getY();
        // Signed whole-pixel change since the previous event, truncated toward zero: lastX 10.7
        // and currentX 13.2 give 2, while currentX 8.4 gives -2.
        deltaX =
                (currentX > lastX) ? (int) (currentX - lastX) : (-(int) (lastX - currentX));
        deltaY =
                (currentY > lastY) ? (int) (currentY - lastY) : (-(int) (lastY - currentY));
        // Stored so the next MOVE measures only its own step.
        lastX = currentX;
        lastY = currentY;
        // scroll axis: 2 = vertical, 1 = horizontal
        if(scrollAxis == 2) {
            // Pull wins over push when the callback reports both edges.
            if(callback.isAtPullablePositionInYAxis()) {
                handleVerticalPull();
            }
            else {
                // Leaving the pull edge clears the field directly, so the header view is not reset
                // here.
                pullState = ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE;
                pullInProgress = false;
                if(callback.isAtPushablePositionInYAxis())
                    handleVerticalPush();
                else {
                    pushState = ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE;
                    pushInProgress = false;
                }
            }
        }
        else if(scrollAxis == 1) {
            if(callback.isAtPullablePositionInXAxis()) {
                checkHorizontalPull();
            }
            else {
                pullState = ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE;
                pullInProgress = false;
                if(callback.isAtPushablePositionInXAxis())
                    handleHorizontalPush();
                else {
                    pushState = ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE;
                    pushInProgress = false;
                }
            }
        }
    }

    /**
     * Grows the header by deltaY, so a downward step of 12 adds 12 and an upward one shrinks it.
     * From NONE only a downward step starts a pull. In PULL_TO_REFRESH the state flips to RELEASE
     * once the height exceeds the measured height, and in RELEASE it drops back when the height
     * falls below it. REFRESHING ignores moves. The shared call at the end reports PULL_TO_REFRESH
     * both for the start and for the fall-back.
     */
    private void handleVerticalPull() {
        callback.increasePullViewHeight(deltaY);
        int pullViewHeight = callback.getPullToRefreshViewHeight();
        if(pullState == ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE && deltaY > 0) {
            setPullState(ICollectionVIewPullPushEventCallback.HEADER_PULL_TO_REFRESH);
            pullInProgress = true;
        }
        else if(pullState == ICollectionVIewPullPushEventCallback.HEADER_PULL_TO_REFRESH) {
            if(pullViewHeight > mPullHeaderView_measuredHeight) {
                setPullState(ICollectionVIewPullPushEventCallback.HEADER_RELEASE_TO_REFRESH);
                callback.onPullToRefresh(ICollectionVIewPullPushEventCallback.HEADER_RELEASE_TO_REFRESH);
            }
            return;
        }
        else if(pullState == ICollectionVIewPullPushEventCallback.HEADER_RELEASE_TO_REFRESH) {
            if(pullViewHeight < mPullHeaderView_measuredHeight) {
                setPullState(ICollectionVIewPullPushEventCallback.HEADER_PULL_TO_REFRESH);
            }
            else {
                return;
            }
        }
        else {
            return;
        }
        callback.onPullToRefresh(ICollectionVIewPullPushEventCallback.HEADER_PULL_TO_REFRESH);
    }

    /**
     * Runs on UP, and pull states are checked before push ones. RELEASE commits: the state becomes
     * REFRESHING, the callback is told, the refresh event is raised and the header is reset.
     * PULL_TO_REFRESH only resets the header and keeps its state until the next DOWN. The last
     * branch clears leftover states such as REFRESHING, resetting only the views whose state was
     * not NONE.
     */
    private void handleRelease() {
        if(pullState == ICollectionVIewPullPushEventCallback.HEADER_RELEASE_TO_REFRESH) {
            setPullState(ICollectionVIewPullPushEventCallback.HEADER_REFRESHING);
            callback.onPullToRefresh(ICollectionVIewPullPushEventCallback.HEADER_REFRESHING);
            callback.raiseOnPullToRefresh();
            callback.resetPullHeaderView();
        }
        else if(pullState == ICollectionVIewPullPushEventCallback.HEADER_PULL_TO_REFRESH) {
            callback.resetPullHeaderView();
        }
        else if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_RELEASE_TO_REFRESH) {
            setPushState(ICollectionVIewPullPushEventCallback.FOOTER_REFRESHING);
            callback.onPushToRefresh(ICollectionVIewPullPushEventCallback.FOOTER_REFRESHING);
            callback.raiseOnPushToRefresh();
            callback.resetPushFooterView();
        }
        else if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_PUSH_TO_REFRESH) {
            callback.resetPushFooterView();
        }
        else {
            if(pullState != ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE) {
                pullState = ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE;
                callback.resetPullHeaderView();
            }
            if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE)
                return;
            else {
                pushState = ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE;
                callback.resetPushFooterView();
            }
        }
    }

    /**
     * Footer version of the vertical pull with the delta negated, so an upward step (deltaY -6)
     * grows the footer by 6. Unlike the pull, NONE enters PUSH_TO_REFRESH on any move, even one
     * that shrinks the footer.
     */
    private void handleVerticalPush() {
        callback.increasePushViewHeight(-deltaY);
        int pushViewHeight = callback.getPushToRefreshViewHeight();
        if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE) {
            setPushState(ICollectionVIewPullPushEventCallback.FOOTER_PUSH_TO_REFRESH);
            pushInProgress = true;
        }
        else if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_PUSH_TO_REFRESH) {
            if(pushViewHeight > mPushFooterView_measuredHeight) {
                setPushState(ICollectionVIewPullPushEventCallback.FOOTER_RELEASE_TO_REFRESH);
                callback.onPushToRefresh(ICollectionVIewPullPushEventCallback.FOOTER_RELEASE_TO_REFRESH);
            }
            return;
        }
        else if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_RELEASE_TO_REFRESH) {
            if(pushViewHeight < mPushFooterView_measuredHeight) {
                setPushState(ICollectionVIewPullPushEventCallback.FOOTER_PUSH_TO_REFRESH);
            }
            else {
                return;
            }
        }
        else {
            return;
        }
        callback.onPushToRefresh(ICollectionVIewPullPushEventCallback.FOOTER_PUSH_TO_REFRESH);
    }

    /**
     * From NONE, and from RELEASE once the width is below the measured width, control falls
     * through to the shared tail, which sets PUSH_TO_REFRESH and notifies.
     */
    private void handleHorizontalPush() {
        callback.increasePushViewWidth(-deltaX);
        int pushViewWidth = callback.getPushToRefreshViewWidth();
        if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE) {
            pushInProgress = true;
        }
        else if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_PUSH_TO_REFRESH) {
            if(pushViewWidth > mPushFooterView_measuredWidth) {
                setPushState(ICollectionVIewPullPushEventCallback.FOOTER_RELEASE_TO_REFRESH);
                callback.onPushToRefresh(ICollectionVIewPullPushEventCallback.FOOTER_RELEASE_TO_REFRESH);
            }
            return;
        }
        else if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_RELEASE_TO_REFRESH) {
            if(pushViewWidth >= mPushFooterView_measuredWidth) {
                return;
            }
        }
        else {
            return;
        }
        setPushState(ICollectionVIewPullPushEventCallback.FOOTER_PUSH_TO_REFRESH);
        callback.onPushToRefresh(ICollectionVIewPullPushEventCallback.FOOTER_PUSH_TO_REFRESH);
    }

    /**
     * A rightward step (deltaX > 0) from NONE, or a RELEASE whose width drops below the measured
     * width, falls through to set PULL_TO_REFRESH and notify.
     */
    public void checkHorizontalPull() {
        callback.increasePullViewWidth(deltaX);
        int pullViewWidth = callback.getPullToRefreshViewWidth();
        if(pullState == ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE && deltaX > 0) {
            pullInProgress = true;
        }
        else if(pullState == ICollectionVIewPullPushEventCallback.HEADER_PULL_TO_REFRESH) {
            if(pullViewWidth > mPullHeaderView_measuredWidth) {
                setPullState(ICollectionVIewPullPushEventCallback.HEADER_RELEASE_TO_REFRESH);
                callback.onPullToRefresh(ICollectionVIewPullPushEventCallback.HEADER_RELEASE_TO_REFRESH);
            }
            return;
        }
        else if(pullState == ICollectionVIewPullPushEventCallback.HEADER_RELEASE_TO_REFRESH) {
            if(pullViewWidth >= mPullHeaderView_measuredWidth) {
                return;
            }
        }
        else {
            return;
        }
        setPullState(ICollectionVIewPullPushEventCallback.HEADER_PULL_TO_REFRESH);
        callback.onPullToRefresh(ICollectionVIewPullPushEventCallback.HEADER_PULL_TO_REFRESH);
    }

    public int getPullState() {
        return pullState;
    }

    public int getPushState() {
        return pushState;
    }

    /**
     * True from the step that starts a pull or push until UP, or until the list leaves that edge.
     */
    public boolean isPushPullInProgress() {
        return (pushInProgress || pullInProgress);
    }

    /**
     * Must see ACTION_DOWN before onTouchEvent gets moves, because it sets the base for the first
     * delta. UP leaves lastX and lastY at 0, so without this the first move would count the whole
     * coordinate. Both states and both views are reset here, which also ends a REFRESHING state.
     */
    public void onInterceptTouchEvent(MotionEvent event) {
        action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            lastX = event.getX();
            pullState = ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE;
            pushState = ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE;
            callback.resetPullHeaderView();
            callback.resetPushFooterView();

        }
    }

    /**
     * Only UP and MOVE are handled; DOWN is expected through onInterceptTouchEvent, and other
     * actions are ignored.
     */
    public void onTouchEvent(MotionEvent event) {
        action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_UP:
                handleRelease();
                // Cleared after handleRelease so that both flags are false once the gesture ends,
                // whichever branch ran.
                pullInProgress = false;
                pushInProgress = false;
                lastY = 0;
                lastX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
        }

    }

    public void setPullHeaderViewHeight(int height) {
        mPullHeaderView_measuredHeight = height;
    }

    public void setPullHeaderViewWidth(int width) {
        mPullHeaderView_measuredWidth = width;
    }

    /**
     * Setting NONE also resets the header view; handleMove writes the field directly, which skips
     * that reset.
     */
    public void setPullState(int state) {
        this.pullState = state;
        if(pullState == ICollectionVIewPullPushEventCallback.HEADER_STATE_NONE) {
            callback.resetPullHeaderView();
        }
    }

    public void setPushFooterViewHeight(int height) {
        mPushFooterView_measuredHeight = height;
    }

    public void setPushFooterViewWidth(int width) {
        mPushFooterView_measuredWidth = width;

    }

    public void setPushState(int state) {
        this.pushState = state;
        if(pushState == ICollectionVIewPullPushEventCallback.FOOTER_STATE_NONE) {
            callback.resetPushFooterView();
        }
    }

}
