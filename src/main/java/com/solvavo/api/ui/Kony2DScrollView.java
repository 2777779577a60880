package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A scroll view whose single child scrolls horizontally, vertically or both ways. Scroll direction
 * values: 1 horizontal, 2 vertical, 3 both, 4 none. Over-scroll modes per axis: 1 default (follows
 * the bounce settings), 2 enabled, 3 disabled. With paging, a released drag settles on a whole
 * page of the view's size.
 */
public class Kony2DScrollView extends FrameLayout {
    public static final int SCROLL_DIRECTION_HORIZONTAL = 1;
    public static final int SCROLL_DIRECTION_VERTICAL = 2;
    public static final int SCROLL_DIRECTION_BOTH = 3;
    public static final int SCROLL_DIRECTION_NONE = 4;
    public static final int OVER_SCROLL_DEFAULT = 1;
    public static final int OVER_SCROLL_ENABLE = 2;
    public static final int OVER_SCROLL_DISABLE = 3;
    private static final int ANIMATED_SCROLL_DURATION = 250;

    /**
     * Set by callers before a smooth scroll, so scroll listeners can tell a scroll without a finger
     * from a drag.
     */
    public boolean isSmoothScroll = false;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private int scrollDirection = SCROLL_DIRECTION_BOTH;
    private boolean scrollingEnabled = true;
    private boolean bouncesEnabled = true;
    private boolean horizontalBounceEnabled = true;
    private boolean verticalBounceEnabled = true;
    private int overScrollX = OVER_SCROLL_DEFAULT;
    private int overScrollY = OVER_SCROLL_DEFAULT;
    private boolean pagingEnabled = false;
    private boolean sendEventsToParent = true;
    private boolean fillViewport = false;
    private boolean dragging = false;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;

    public Kony2DScrollView(Context context) {
        super(context);
        this.scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    public void setScrollDirection(int direction) {
        this.scrollDirection = direction;
        requestLayout();
    }

    public int getScrollDirection() {
        return this.scrollingEnabled ? this.scrollDirection : SCROLL_DIRECTION_NONE;
    }

    public void setEnableScrolling(boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    public void setEnableBounces(boolean enabled) {
        this.bouncesEnabled = enabled;
    }

    public void setEnableHorizontalBounce(boolean enabled) {
        this.horizontalBounceEnabled = enabled;
    }

    public void setEnableVerticalBounce(boolean enabled) {
        this.verticalBounceEnabled = enabled;
    }

    public void setOverScrollX(int mode) {
        this.overScrollX = mode;
    }

    public void setOverScrollY(int mode) {
        this.overScrollY = mode;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    /**
     * While false, a drag is not claimed from the parent, so a wrapping view (a pull/push view or
     * an outer scroll view) keeps seeing the touch events and may take them over.
     */
    public void sendEventsToParent2D(boolean send) {
        this.sendEventsToParent = send;
    }

    /**
     * A box with a header and footer stretches its content to at least the visible size.
     */
    public void hasHeaderFooter(boolean present) {
        this.fillViewport = present;
        requestLayout();
    }

    private boolean scrollsHorizontally() {
        int direction = getScrollDirection();
        return direction == SCROLL_DIRECTION_HORIZONTAL || direction == SCROLL_DIRECTION_BOTH;
    }

    private boolean scrollsVertically() {
        int direction = getScrollDirection();
        return direction == SCROLL_DIRECTION_VERTICAL || direction == SCROLL_DIRECTION_BOTH;
    }

    private boolean overScrollsX() {
        return this.overScrollX == OVER_SCROLL_ENABLE
                || (this.overScrollX == OVER_SCROLL_DEFAULT && this.bouncesEnabled && this.horizontalBounceEnabled);
    }

    private boolean overScrollsY() {
        return this.overScrollY == OVER_SCROLL_ENABLE
                || (this.overScrollY == OVER_SCROLL_DEFAULT && this.bouncesEnabled && this.verticalBounceEnabled);
    }

    public int getMaxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        return Math.max(0, child.getMeasuredWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    public int getMaxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        return Math.max(0, child.getMeasuredHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec;
        int heightSpec;
        // A scrolling axis leaves the child free to be as large as it wants.
        if (scrollsHorizontally() && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            widthSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + widthUsed, lp.width);
        }
        if (scrollsVertically() && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom() + heightUsed, lp.height);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.fillViewport && getChildCount() > 0) {
            View child = getChildAt(0);
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            if (child.getMeasuredHeight() < height) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The content may have shrunk; keep the offset inside the new range.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = scrollsHorizontally() ? getMaxScrollX() : 0;
        int maxY = scrollsVertically() ? getMaxScrollY() : 0;
        if (!this.dragging && this.scroller.isFinished()) {
            x = clamp(x, 0, maxX);
            y = clamp(y, 0, maxY);
        }
        if (x != getScrollX() || y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    public void scrollToXY(int x, int y) {
        this.scroller.forceFinished(true);
        scrollTo(x, y);
    }

    public void smoothScrollTo(int x, int y) {
        smoothScrollBy(x - getScrollX(), y - getScrollY());
    }

    public void smoothScrollBy(int dx, int dy) {
        if (getChildCount() == 0) {
            return;
        }
        int startX = getScrollX();
        int startY = getScrollY();
        int targetX = scrollsHorizontally() ? clamp(startX + dx, 0, getMaxScrollX()) : startX;
        int targetY = scrollsVertically() ? clamp(startY + dy, 0, getMaxScrollY()) : startY;
        this.scroller.forceFinished(true);
        this.scroller.startScroll(startX, startY, targetX - startX, targetY - startY, ANIMATED_SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    /**
     * A smooth scroll run on the UI thread, so it may be asked for from any thread.
     */
    public void smoothScrollByInUI(final int dx, final int dy) {
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollBy(dx, dy);
            }
        });
    }

    public void fling(int velocityX, int velocityY) {
        if (getChildCount() == 0) {
            return;
        }
        int maxX = scrollsHorizontally() ? getMaxScrollX() : 0;
        int maxY = scrollsVertically() ? getMaxScrollY() : 0;
        int overX = overScrollsX() ? getWidth() / 4 : 0;
        int overY = overScrollsY() ? getHeight() / 4 : 0;
        this.scroller.fling(getScrollX(), getScrollY(), scrollsHorizontally() ? velocityX : 0,
                scrollsVertically() ? velocityY : 0, 0, maxX, 0, maxY, overX, overY);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            if (x != getScrollX() || y != getScrollY()) {
                super.scrollTo(x, y);
            }
            postInvalidateOnAnimation();
        } else if (this.isSmoothScroll && !this.dragging) {
            this.isSmoothScroll = false;
        }
    }

    /**
     * With bounce false (a drag taken from the children), a view that can only bounce does not
     * count: the drag goes to the child under the finger.
     */
    private boolean canScroll(boolean bounce) {
        if (getChildCount() == 0 || !this.scrollingEnabled) {
            return false;
        }
        return (scrollsHorizontally() && (getMaxScrollX() > 0 || bounce && overScrollsX()))
                || (scrollsVertically() && (getMaxScrollY() > 0 || bounce && overScrollsY()));
    }

    private void claimTouches() {
        ViewParent parent = getParent();
        if (parent != null && this.sendEventsToParent) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void releaseCrossTouches(float x, float y) {
        ViewParent parent = getParent();
        if (parent != null && this.sendEventsToParent && !this.dragging
                && (!scrollsHorizontally() && Math.abs(x - this.downX) > this.touchSlop
                || !scrollsVertically() && Math.abs(y - this.downY) > this.touchSlop)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll(false)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = this.lastX = ev.getX();
                this.downY = this.lastY = ev.getY();
                // A touch during a fling stops it and takes over as a drag.
                this.dragging = !this.scroller.isFinished();
                if (this.dragging) {
                    this.scroller.forceFinished(true);
                }
                // The parent is asked not to intercept once this view, which can scroll, sees the
                // gesture; a move across the axes this view scrolls gives the gesture back.
                claimTouches();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.dragging && isDragStart(ev.getX(), ev.getY())) {
                    this.dragging = true;
                    this.lastX = ev.getX();
                    this.lastY = ev.getY();
                    claimTouches();
                }
                releaseCrossTouches(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragging = false;
                break;
            default:
                break;
        }
        return this.dragging;
    }

    private boolean isDragStart(float x, float y) {
        float dx = Math.abs(x - this.downX);
        float dy = Math.abs(y - this.downY);
        if (scrollsHorizontally() && dx > this.touchSlop && (dx > dy || scrollsVertically())) {
            return true;
        }
        return scrollsVertically() && dy > this.touchSlop && (dy > dx || scrollsHorizontally());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll(true)) {
            return super.onTouchEvent(ev);
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = this.lastX = ev.getX();
                this.downY = this.lastY = ev.getY();
                if (!this.scroller.isFinished()) {
                    this.scroller.forceFinished(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                if (!this.dragging && isDragStart(x, y)) {
                    this.dragging = true;
                    this.lastX = x;
                    this.lastY = y;
                    claimTouches();
                }
                releaseCrossTouches(x, y);
                if (this.dragging) {
                    int dx = scrollsHorizontally() ? (int) (this.lastX - x) : 0;
                    int dy = scrollsVertically() ? (int) (this.lastY - y) : 0;
                    this.lastX = x;
                    this.lastY = y;
                    dragBy(dx, dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (this.dragging) {
                    this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    int vx = (int) this.velocityTracker.getXVelocity();
                    int vy = (int) this.velocityTracker.getYVelocity();
                    this.dragging = false;
                    release(-vx, -vy);
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging) {
                    this.dragging = false;
                    release(0, 0);
                }
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Moves by a finger's travel. Past an edge the content follows at half speed when the axis may
     * over-scroll, and stops at the edge otherwise.
     */
    private void dragBy(int dx, int dy) {
        int x = getScrollX() + dx;
        int y = getScrollY() + dy;
        x = limit(x, dx, getMaxScrollX(), overScrollsX(), getScrollX());
        y = limit(y, dy, getMaxScrollY(), overScrollsY(), getScrollY());
        super.scrollTo(x, y);
    }

    private static int limit(int target, int delta, int max, boolean overScroll, int current) {
        if (target >= 0 && target <= max) {
            return target;
        }
        if (!overScroll) {
            return clamp(target, 0, max);
        }
        return current + delta / 2;
    }

    private void release(int velocityX, int velocityY) {
        int maxX = scrollsHorizontally() ? getMaxScrollX() : 0;
        int maxY = scrollsVertically() ? getMaxScrollY() : 0;
        if (this.pagingEnabled) {
            int pageX = getWidth() > 0 ? Math.round((float) getScrollX() / getWidth()) * getWidth() : 0;
            int pageY = getHeight() > 0 ? Math.round((float) getScrollY() / getHeight()) * getHeight() : 0;
            if (Math.abs(velocityX) > this.minFlingVelocity && getWidth() > 0) {
                pageX = (getScrollX() / getWidth() + (velocityX > 0 ? 1 : 0)) * getWidth();
            }
            if (Math.abs(velocityY) > this.minFlingVelocity && getHeight() > 0) {
                pageY = (getScrollY() / getHeight() + (velocityY > 0 ? 1 : 0)) * getHeight();
            }
            pageX = clamp(pageX, 0, maxX);
            pageY = clamp(pageY, 0, maxY);
            this.scroller.startScroll(getScrollX(), getScrollY(), pageX - getScrollX(), pageY - getScrollY(), ANIMATED_SCROLL_DURATION);
            postInvalidateOnAnimation();
        } else if (this.scroller.springBack(getScrollX(), getScrollY(), 0, maxX, 0, maxY)) {
            postInvalidateOnAnimation();
        } else if (Math.abs(velocityX) > this.minFlingVelocity || Math.abs(velocityY) > this.minFlingVelocity) {
            fling(velocityX, velocityY);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return getChildCount() == 0 ? getWidth() : getChildAt(0).getMeasuredWidth();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return getChildCount() == 0 ? getHeight() : getChildAt(0).getMeasuredHeight();
    }
}
