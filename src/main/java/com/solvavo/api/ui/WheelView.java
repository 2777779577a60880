/*
 * A vertical picker that shows five rows from a WheelAdapter and treats the middle child (index 2)
 * as the selection. It scrolls by shifting child views and by adding and recycling them as the
 * finger or a fling moves. Touches pass through onTouchEvent and a GestureDetector into
 * onScrollDelta and shiftItems. These track the pixel travel within one row in mDisplacement, and
 * the adapter positions of the top and bottom children in mFirstIndex and mCurrentIndex. Flings,
 * settling onto a row and the bounce at list ends are animated by a Scroller that chained Handler
 * messages drive, and each finished move ends in updateSelectionIndex and the selection listener.
 * In list mode the adapter pads the data with two blank rows at each end, while in wheel mode
 * positions wrap modulo the item count.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;

import java.util.ArrayList;

/**
 * Extends ViewGroup directly, so children are placed by layoutItems, stacked from the current
 * displacement, rather than by a stock layout.
 */
public class WheelView extends ViewGroup {
    /**
     * View types passed to setViewType; they choose the background drawable and whether divider
     * lines are drawn.
     */
    public static final int VIEW_TYPE_FLAT = 2000;
    public static final int VIEW_TYPE_WHEEL = 2001;
    private static final int VIEW_STYLE_FACTOR = 2;
    /**
     * Used as the fling bounds so the Scroller never clamps a fling; list ends are detected in
     * shiftItems instead.
     */
    private static final int MIN_SENTINEL = Integer.MIN_VALUE;
    private static final int MAX_SENTINEL = Integer.MAX_VALUE;
    private static final String TAG = "WheelView";
    private static final int INITIAL_OFFSET = 0;
    private static final int VISIBLE_ITEMS = 5; // must be odd
    private static final int DIRECTION_UP = 1;  // must be 1
    /**
     * Settle directions set by settleScroll; FORWARD makes the scroll-step handler negate its
     * offset so the rows move up instead of down.
     */
    private static final int DIRECTION_FORWARD = 1037;
    private static final int DIRECTION_BACKWARD = 1038;
    /**
     * Handler message codes for the fling chain and the settle-onto-a-row chain.
     */
    private static final int MSG_FLING_SETTLE = 1729;
    private static final int MSG_SCROLL_STEP = 1730;
    /**
     * Also handler message codes: the push past a list end and the return from it.
     */
    public static final int OVER_SCROLL = 1731;
    public static final int BOUNCE_BACK = 1732;
    /**
     * Scroll modes: wheel mode wraps positions around, list mode stops at the padded ends.
     */
    public static final int MODE_WHEEL_SCROLL = 1984;
    public static final int MODE_LIST_SCROLL = 1985;

    // Initializes a helper class when it is present; its absence is ignored.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Layer ids are resolved by name when the class loads, so the application context must already
     * exist; getIdentifier yields 0 when no such id is defined.
     */
    private static final int WHEEL_BKGND_ID = KonyMain.getAppContext().getResources().getIdentifier("wheelBkgnd", "id", KonyMain.getAppContext().getPackageName());
    private static final int WHEEL_FOCUS_ID = KonyMain.getAppContext().getResources().getIdentifier("wheelFocusDrawable", "id", KonyMain.getAppContext().getPackageName());
    private WheelAdapter mAdapter;

    /**
     * Data index of the middle row; only updateSelectionIndex writes it, so it lags while a scroll
     * is in progress.
     */
    private int mSelectedIndex;
    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    /**
     * Adapter position of the bottom child, the most recently attached one at the end of the row
     * list.
     */
    private int mCurrentIndex;
    /**
     * Adapter position of the top child; in list mode it equals the data index of the middle row
     * because of the two padding rows.
     */
    private int mFirstIndex;
    /**
     * DIRECTION_FORWARD or DIRECTION_BACKWARD, chosen in settleScroll; -1 before any settle.
     */
    private int mSettleDirection = -1;
    /**
     * Pixels travelled within the current one-row step; while at a list end it instead holds the
     * overscroll distance, capped at mScrollUnit.
     */
    public int mDisplacement;
    /**
     * Direction of the current drag: -1 idle, 0 rows moving up, DIRECTION_UP (1) rows moving down.
     */
    private int mOffsetDirection = -1;
    /**
     * Adapter count, which in list mode includes the four padding positions.
     */
    private int mItemCount;
    private int mItemHeight;
    /**
     * Two row heights; the furthest the rows may be pulled past a list end, and the distance of
     * the automatic overscroll animation.
     */
    private int mScrollUnit;
    private boolean mFlinging;
    /**
     * mSnapping marks a pull past the top of the list, mScrollingUp a pull past the bottom; both
     * are set by shiftItems and cleared when the bounce ends.
     */
    private boolean mSnapping;
    private boolean mScrollingUp;
    /**
     * Lets shiftItems attach only one extra child per row step; it is set again once a child has
     * been detached.
     */
    private boolean mAttachNextChild = true;
    /**
     * Set by a touch-down during a fling; the fling message chain sees it and stops.
     */
    private boolean mReload;
    /**
     * Measure specs cached from onMeasure so layoutItems can re-measure children outside a measure
     * pass.
     */
    private int mWidthSpec;
    private int mHeightSpec;
    /**
     * Latched true once a drag is judged vertical, and cleared on ACTION_UP.
     */
    private boolean mVerticalScroll;
    private int mTouchSlop;
    /**
     * Y of the previous move event; 0 means there was none yet, so the next move only records its
     * position.
     */
    private float mLastTouchY;
    private int mTouchDownY;
    private int mTouchDownX;
    private int mScrollMode = MODE_LIST_SCROLL;
    /**
     * -1 means no highlight color; otherwise the middle child is painted with it after each
     * selection update.
     */
    private int mSelectedTextColor = -1;
    private boolean mClickEnabled = true;
    private Paint mDividerPaint;
    private int mViewType = VIEW_TYPE_FLAT;
    /**
     * Used as the layer index whose insets applyLayerInsets sets: 1 for the flat type, 2 for the
     * wheel type.
     */
    private int mScrollDirection;
    private int mBackgroundResId;
    private FontProperties mFontProperties;
    /**
     * Child most recently detached in shiftItems; it is rebound by the adapter and attached again
     * at the other end instead of inflating a new view.
     */
    private View mRecycledView;
    /**
     * Last event type a child asked to send; the accessibility scroll actions are offered and
     * honoured only when it is an accessibility-focus event.
     */
    private int mLastAccessibilityEventType = -1;
    private onWheelItemSelectedListener mItemSelectedListener;
    /**
     * Turns taps into selections and fast swipes into flings; scrolling during a drag is handled
     * in onTouchEvent instead.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        
        public static final int INVALID_POSITION = -1;
        // Position under the finger at touch-down, read later when the tap is confirmed.
        private int mTouchedPosition;
        private View mTouchedView;
        // Created on first use and reused for every hit test.
        private Rect mHitRect;

        @Override
        public boolean onDown(MotionEvent event) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            mTouchedPosition = pointToPosition(x, y);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            // Flings start only after a vertical drag has been detected and when the rows are not
            // already past a list end.
            if(mVerticalScroll && !mSnapping && !mScrollingUp) {
                mFlinging = true;
                mScroller.fling(0, 0, 0, (int) (velocityY * 0.75), 0, 0, MIN_SENTINEL, MAX_SENTINEL); // allow unlimited overscroll
                // The first message carries arg1 0, matching the fling's start Y of 0, so the
                // first delta is the Scroller's whole travel so far.
                mHandler.sendEmptyMessage(MSG_FLING_SETTLE);
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A tap on a data row selects it; otherwise the middle row just gets its highlight
            // color back, which touch-down removed.
            if(mTouchedPosition >= 0)
                setSelectedItemIndex(mTouchedPosition);
            else if(mSelectedTextColor != -1)
                ((TextView) getChildAt(2)).setTextColor(mSelectedTextColor);

            // In list mode the listener is skipped when the selection lies beyond the last data
            // index, and for taps outside every child.
            if(mItemSelectedListener != null && (mScrollMode != MODE_LIST_SCROLL || mSelectedIndex <= mItemCount - 1 - 4) && mTouchedPosition != -1) {
                mItemSelectedListener.onWheelItemSelected(WheelView.this, mAdapter.getItem(mSelectedIndex));
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap clears mClickEnabled, so the ACTION_UP path does not report a selection that
            // onSingleTapConfirmed reports.
            mClickEnabled = false;
            return true;
        }

		// Hit-tests visible children from last to first and converts the child index to a data
		// index; for example in list mode with mFirstIndex 3, a tap on child 2 yields 3 + 2 - 2 =
		// 3.
		public int pointToPosition(int x, int y) {

            final Rect frame = mHitRect != null ? mHitRect : (mHitRect = new Rect());
            final int count = getChildCount();

            for (int i = count - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    child.getHitRect(frame);
                    if (frame.contains(x, y)) {
                        if(mScrollMode == MODE_LIST_SCROLL)
                            return mFirstIndex + i - 2;
                        else
                            return (mFirstIndex + i) % mItemCount;
                    }
                }
            }
            return INVALID_POSITION;
        }
    };

    /**
     * Animation loop bound to the looper of the constructing thread; each message handles one
     * Scroller step and reposts itself with the current Y in arg1 until that phase ends.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage (Message msg) {
            int offset;
            int currY;

            // Advances the Scroller to the present time so getCurrY reflects this frame.
            mScroller.computeScrollOffset();

            if(msg.what == MSG_FLING_SETTLE) {
                offset = msg.arg1;
                currY = mScroller.getCurrY();
                // Pixels moved since the previous message, whose Y was sent in arg1.
                offset = currY - offset;

                // Displacement is increased before shifting because shiftItems uses it to decide
                // when a row has fully left and can be recycled.
                mDisplacement += Math.abs(offset);
                shiftItems(offset);

                int finalY = mScroller.getFinalY();

                // A touch-down during the fling stops the chain here without settling.
                if(mReload) {
                    mReload = false;
                    mFlinging = false;
                    return;
                }
                // The fling has run out, so the rows are snapped onto the nearest row boundary.
                if(finalY == currY) {
                    settleScroll();
                } else if(!(mSnapping || mScrollingUp)) {
                    Message msgFling = Message.obtain();
                    msgFling.what = MSG_FLING_SETTLE;
                    msgFling.arg1 = currY;
                    mHandler.sendMessage(msgFling);
                }
                else if(mSnapping || mScrollingUp) {
                    mScroller.startScroll(0, 0, 0, mScrollUnit);
                    mHandler.sendEmptyMessage(OVER_SCROLL);
                }

            } else if(msg.what == MSG_SCROLL_STEP) {
                offset = msg.arg1;
                int bound = msg.arg2;
                // Settle step: the Scroller runs from the current displacement up to one row
                // height, and arg2 holds that bound.
                currY = mScroller.getCurrY();
                offset = currY - offset;

                mDisplacement += Math.abs(offset);
                if(mSettleDirection == DIRECTION_FORWARD)
                    offset= -offset;

                shiftItems(offset);
                if(currY < bound) {
                    Message msgFling = Message.obtain();
                    msgFling.what = MSG_SCROLL_STEP;
                    msgFling.arg1 = currY;
                    msgFling.arg2 = bound;
                    mHandler.sendMessage(msgFling);
                } else {
                    // The rows now sit on a boundary, so the direction is reset and the new middle
                    // row is reported.
                    mOffsetDirection = -1;
                    mFlinging = false;
                    updateSelectionIndex();

                    if(mItemSelectedListener != null)
                        mItemSelectedListener.onWheelItemSelected(WheelView.this, mAdapter.getItem(mSelectedIndex));
                }
            } else if(msg.what == OVER_SCROLL) {
                // Moves the rows further past the end, downward at the top and upward at the
                // bottom, without recycling.
                offset = msg.arg1;
                currY = mScroller.getCurrY();
                offset = currY - offset;

                if(mSnapping)
                    offsetChildren(offset);
                else
                if(mScrollingUp)
                    offsetChildren(-offset);

                int finalY = mScroller.getFinalY();

                // Once the push is complete, a second scroll of the same length runs in
                // BOUNCE_BACK.
                if(currY >= finalY) {
                    mScroller.startScroll(0, 0, 0, mScrollUnit);
                    mHandler.sendEmptyMessage(BOUNCE_BACK);
                    return;
                }
                Message msgOver = Message.obtain();
                msgOver.what = OVER_SCROLL;
                msgOver.arg1 = currY;
                mHandler.sendMessage(msgOver);
            } else if(msg.what == BOUNCE_BACK) {
                // Reverses the OVER_SCROLL movement so the rows return to where they were.
                offset = msg.arg1;
                currY = mScroller.getCurrY();
                offset = currY - offset;

                if(mSnapping)
                    offsetChildren(-offset);
                else
                if(mScrollingUp)
                    offsetChildren(offset);

                int finalY = mScroller.getFinalY();

                // Bounce finished: all end-of-list and fling flags are cleared before the
                // selection is recomputed and reported.
                if(currY >= finalY) {
                    mSnapping = false;
                    mScrollingUp = false;
                    mFlinging = false;
                    mReload = false;

                    updateSelectionIndex();
                    if (mItemSelectedListener != null) {
                        mItemSelectedListener.onWheelItemSelected(WheelView.this, mAdapter.getItem(mSelectedIndex));
                    }
                } else {
                    Message msgOver = Message.obtain();
                    msgOver.what = BOUNCE_BACK;
                    msgOver.arg1 = currY;
                    mHandler.sendMessage(msgOver);
                }
            }
        }
    };

    /**
     * scrollMode is MODE_WHEEL_SCROLL or MODE_LIST_SCROLL and type is VIEW_TYPE_FLAT or
     * VIEW_TYPE_WHEEL; setAdapter must follow before the view shows rows.
     */
    public WheelView(Context context, int scrollMode, int type) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mGestureDetector = new GestureDetector(context, mGestureListener);
        // With long press off, a finger held still still ends up as a tap or a drag.
        mGestureDetector.setIsLongpressEnabled(false);
        mScroller = new Scroller(context);
        mScrollMode = scrollMode;
        if(KonyMain.mSDKVersion>=Build.VERSION_CODES.JELLY_BEAN)
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setViewType(type);
        // Minimum movement, in pixels, before isVerticallyScrolling treats a drag as a scroll.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Apply the given insets to the layer details.
     */
    private void applyLayerInsets(LayerDrawable ld) {
        if (mItemHeight <= 0) return;
        // For example, with a 40 px row the wheel is 200 px tall, mid is 100, and the insets are
        // 80 top and 80 bottom, so the layer covers only the middle row.
        final int height = mItemHeight * 5;
        final int mid = height / 2;
        final int elementHeight = mItemHeight / 2;
        final int midTop = mid - elementHeight;
        final int midBottom = height - (mid + elementHeight);
        ld.setLayerInset(mScrollDirection, 0, midTop, 0, midBottom);
    }

    private void fillViews() {
        // Adds one child for each position from mFirstIndex to mCurrentIndex, which is 0 to 4
        // right after setAdapter.
        for(int i = mFirstIndex;i <= mCurrentIndex;i++)
            addView(mAdapter.getView(i, null, this));
        // The selection is updated only after the children exist, because it paints child 2.
        updateSelectionIndex();
        measureDefaultItemHeight();
    }

    private void settleScroll() {
        // Picks the nearer boundary: with a 40 px row moving down by 10 px, 10 ≤ 20, so the rows
        // go FORWARD and the displacement is restated as 30, measured from the other row edge.
        if(mOffsetDirection == DIRECTION_UP) {
            if(mDisplacement <= mItemHeight / 2.0) {
                mSettleDirection = DIRECTION_FORWARD;
                mDisplacement = mItemHeight - mDisplacement;
            } else {
                mSettleDirection = DIRECTION_BACKWARD;
            }
        } else if(mOffsetDirection == 0) {
            if(mDisplacement <= mItemHeight / 2.0) {
                mSettleDirection = DIRECTION_BACKWARD;
                mDisplacement = mItemHeight - mDisplacement;
            } else {
                mSettleDirection = DIRECTION_FORWARD;
            }
        }
        // When no drag direction is set (-1), nothing is animated.
        if(mOffsetDirection == DIRECTION_UP || mOffsetDirection == 0) {
            // The Scroller runs from mDisplacement to mDisplacement plus a row, but the step chain
            // stops at one row height; from 30 px that is 10 px of travel.
            mScroller.startScroll(0, mDisplacement, 0, mItemHeight);
            Message msg = Message.obtain();
            msg.what = MSG_SCROLL_STEP;
            msg.arg1 = mDisplacement;
            msg.arg2 = mItemHeight;
            mFlinging = true;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Moves every child by the same amount without attaching, detaching or laying out; used only
     * for overscroll at the list ends.
     */
    private void offsetChildren(int offset) {
        int count = getChildCount();
        for(int i = 0;i < count;i++) {
            getChildAt(i).offsetTopAndBottom(offset);
        }
        invalidate();
    }

    /**
     * Finds the item with the longest text by character count, not by pixel width; a later item
     * wins only when strictly longer, so ties keep the earliest.
     */
    private View findWidestItemView() {
        int itemCount = mItemCount;
        Adapter adapter = mAdapter;
        TextView view = null;
        int maxIndex = 0;
        int maxCount = 0;
        for(int i = 0;i < itemCount;i++) {
            // One TextView is rebound for every position so that only one view is inflated.
            view = (TextView) adapter.getView(i, view, null);
            int length = view.getText().length();
            if(maxCount < length) {
                maxIndex = i;
                maxCount = length;
            }
        }
        return adapter.getView(maxIndex, view, null);
    }

    /*
     *	The TextView of the selected index is set to mSelectedTextColor.
     *  The method should be called when the selected index is discovered,
     *  to avoid inconsistency in TextView appearances.
     */
    private void updateSelectionIndex() {
        // Child 2 is the middle row, so its position is mFirstIndex + 2.
        mSelectedIndex = mFirstIndex + 2;
        if(mScrollMode == MODE_LIST_SCROLL) {
            // The two padding rows shift data indices down by two; for example with 10 items
            // mItemCount is 14 and the clamp limit is 9.
            mSelectedIndex -= 2;
            // When scrolling till the end, the -last- item is out of view,
            // so deduct it from total entries to avoid miscalculating index.
            if(mSelectedIndex > mItemCount - 1 - 4)
                mSelectedIndex = mItemCount - 1 - 4;
        } else {
            // Wheel positions wrap: with 10 items and mFirstIndex 9, the middle is 11 % 10 = 1.
            if(mSelectedIndex >= mItemCount)
                mSelectedIndex = mSelectedIndex % mItemCount;
        }
        if(mSelectedTextColor != -1)
            ((TextView)getChildAt(2)).setTextColor(mSelectedTextColor);
    }

    /*
     *	A positive offset moves the items down, a negative one moves them up.
     */
    private void shiftItems(int offset) {
        // Zero offset must return early, because it would fall into the downward branch and change
        // the state.
        if(offset == 0)
            return;
        if(offset < 0) {
            // In list mode, when the last padding row is already the bottom child and no extra
            // child is attached, the rows switch to overscroll instead of moving.
            if(mScrollMode == MODE_LIST_SCROLL && mCurrentIndex == mItemCount - 1 && getChildCount() == 5) {
                mDisplacement = 0;
                mScrollingUp = true;
                return;
            }
            mScrollingUp = false;
            mOffsetDirection = 0;
            // A new bottom child is attached only at the start of a row step, so at most six
            // children exist while scrolling.
            if(mAttachNextChild) {
                mAttachNextChild = false;
                // Wraps so wheel mode continues from position 0 after the last position.
                int newIndex = (mCurrentIndex + 1) % mItemCount;
                mCurrentIndex = newIndex;
                if(mRecycledView == null)
                    addView(mAdapter.getView(newIndex, null, this));
                else {
                    View view = mAdapter.getView(newIndex, mRecycledView, this);
                    attachViewToParent(view, getChildCount(), view.getLayoutParams());
                }
            }
            // Once a full row has scrolled out, the top child is detached, kept for reuse and the
            // first position advances; a remainder smaller than a row is dropped to 0.
            if(mDisplacement >= mItemHeight) {
                mAttachNextChild = true;
                mDisplacement -= mItemHeight;
                if(mDisplacement < mItemHeight)
                    mDisplacement = 0;
                mFirstIndex = (mFirstIndex + 1) % mItemCount;
                mRecycledView = getChildAt(0);
                detachViewFromParent(0);
            }
        } else {
            // In list mode, when the first padding row is already on top and no extra child is
            // attached, the rows switch to overscroll at the top.
            if(mScrollMode == MODE_LIST_SCROLL && mFirstIndex == 0 && getChildCount() == 5) {
                mDisplacement = 0;
                mSnapping = true;
                return;
            }
            mSnapping = false;
            mOffsetDirection = DIRECTION_UP;
            if(mAttachNextChild) {
                mAttachNextChild = false;
                int firstIndex = mFirstIndex;
                // Stepping back from position 0 wraps to the last position.
                if(firstIndex <= 0)
                    firstIndex = mItemCount;
                firstIndex--;
                mFirstIndex = firstIndex;
                if(mRecycledView == null)
                    addView(mAdapter.getView(firstIndex, null, this), 0);
                else {
                    View view = mAdapter.getView(firstIndex, mRecycledView, this);
                    attachViewToParent(view, 0, view.getLayoutParams());
                }
            }
            // Once a full row has scrolled in from above, the bottom child is detached and kept
            // for reuse.
            if(mDisplacement >= mItemHeight) {
                mAttachNextChild = true;
                mDisplacement -= mItemHeight;
                if(mDisplacement < mItemHeight)
                    mDisplacement = 0;
                int currIndex = mCurrentIndex;
                if(currIndex <= 0)
                    currIndex = mItemCount;
                currIndex--;
                mCurrentIndex = currIndex;
                int lastIndex = getChildCount() - 1;
                mRecycledView = getChildAt(lastIndex);
                detachViewFromParent(lastIndex);
            }
        }
        int count = getChildCount();
        for(int i = 0;i < count;i++) {
            getChildAt(i).offsetTopAndBottom(offset);
        }
        // A shift larger than a row leaves displacement of at least one row, so shiftItems calls
        // itself for the rest in the same direction.
        if(mDisplacement >= mItemHeight) {
            mDisplacement -= mItemHeight;
            if(mOffsetDirection == 0)
                shiftItems(-mDisplacement);
            else if(mOffsetDirection == DIRECTION_UP)
                shiftItems(mDisplacement);
        }
        // Children are laid out again from mDisplacement, so their final positions depend on the
        // displacement bookkeeping, not only on the offsets above.
        layoutItems();
        invalidate();
    }

    /**
     * deltaY is previous Y minus current Y, so positive values mean the finger moved up; the rows
     * move the opposite way, by -deltaY.
     */
    private boolean onScrollDelta(float deltaY) {
        // Drag input is ignored while an animation chain owns the rows.
        if(mFlinging)
            return true;
        if(mSnapping || mScrollingUp) {
            // Overscroll at either end of the list: move the children without recycling.
            if(mSnapping && deltaY >= 0) {
                // Moving back toward the rest position shrinks the overscroll; for example 30 px
                // of overscroll and a 50 px move give a 30 px move and displacement 0.
                int remaining = mDisplacement - (int) deltaY;
                if(remaining < 0) {
                    deltaY = mDisplacement;
                    remaining = 0;
                }
                mDisplacement = remaining;
                deltaY = -deltaY;
            } else if(mScrollingUp && deltaY <= 0) {
                deltaY = Math.abs(deltaY);
                int remaining = mDisplacement - (int) deltaY;
                if(remaining < 0) {
                    deltaY = mDisplacement;
                    remaining = 0;
                }
                mDisplacement = remaining;
            } else {
                // Pulling further is capped at mScrollUnit: with a 40 px row the cap is 80, so 70
                // px plus a 20 px pull moves only 10 px.
                deltaY = Math.abs(deltaY);
                int displacement = (int) deltaY + mDisplacement;
                if(displacement > mScrollUnit) {
                    deltaY = mScrollUnit - mDisplacement;
                    displacement = mScrollUnit;
                }
                mDisplacement = displacement;
                if(deltaY == 0)
                    return true;
                if(!mSnapping)
                    deltaY = -deltaY;
            }
            offsetChildren((int) deltaY);
        } else {
            int shift;
            // Reversing a drag restates the displacement from the other row edge: a 40 px row, 10
            // px up, then 5 px down gives 40 - 10 + 5 = 35.
            if(mOffsetDirection == 0 && deltaY < 0) {
                shift = (int) Math.abs(deltaY);
                mDisplacement = mItemHeight - mDisplacement + shift;
            } else {
                if(mOffsetDirection == DIRECTION_UP && deltaY > 0) {
                    deltaY = Math.abs(deltaY);
                    mDisplacement = mItemHeight - mDisplacement + (int) deltaY;
                } else
                    mDisplacement = (int) (mDisplacement + Math.abs(deltaY));
                shift = (int) -deltaY;
            }
            shiftItems(shift);
        }
        return true;
    }

    /*
     * this method layouts/places the currently active elements on the screen,
     * one below the other, starting at the current displacement.
     */
    private void layoutItems() {

        // For example, with the rows moving up by 15 px, the first child is placed at y -15 and
        // each next one directly below it.
        int childCount = getChildCount();
        int top = mDisplacement;
        int offset = 0;
        // When moving down with a partial step, the new top child is placed one row height above
        // the displacement so that it slides in from above.
        if(mOffsetDirection == DIRECTION_UP) {
            if(top != 0) {
                offset = -getChildAt(0).getMeasuredHeight();
            }
        } else if(mOffsetDirection == 0)
            top = -mDisplacement;
        top += offset;
        for(int i=0;i < childCount;i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Re-measured with the specs cached in onMeasure, so this needs a prior measure pass.
            child.measure(getChildMeasureSpec(mWidthSpec, 0, params.width), getChildMeasureSpec(mHeightSpec, 0, params.height));
            int bottom = top + child.getMeasuredHeight();
            child.layout(0, top, child.getMeasuredWidth(), bottom);
            top = bottom;
        }
    }

    // This method is used only for API levels between HONEYCOMB and HONEYCOMB_MR2, where
    // getMeasuredHeight on child views may return 0.
    private void measureDefaultItemHeight() {
        // On other versions mItemHeight comes from the first child's measured height in onMeasure.
        if(KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB || KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB_MR2)
            return;
        TextView child = new TextView(KonyMain.getActContext());
        // Requires at least one child, so it must run after children are added.
        child.setLayoutParams(getChildAt(0).getLayoutParams());
        child.setText("Default");
        applyFontProperties(child, mFontProperties);
        LayoutParams params = child.getLayoutParams();
        child.measure(getChildMeasureSpec(mWidthSpec, 0, params.width), getChildMeasureSpec(mHeightSpec, 0, params.height));
        mItemHeight = child.getMeasuredHeight();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(mAdapter == null)
            return;

        // Cached before any child work so that layoutItems, called from shiftItems, uses the
        // latest specs.
        mWidthSpec = widthMeasureSpec;
        mHeightSpec = heightMeasureSpec;

        int childWidth = 0;
        LayoutParams params;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, params.width), getChildMeasureSpec(heightMeasureSpec, 0, params.height));
            // On these versions a child measured at 0 height gets the precomputed row height as
            // its minimum.
            if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && KonyMain.mSDKVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                if(child.getMeasuredHeight() == 0)
                    child.setMinimumHeight(mItemHeight);
            }
        }
        if(KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB || KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB_MR2)
            mItemHeight = getChildAt(0).getMeasuredHeight();

        Drawable d = getBackground();
        // The background set by setViewType must be a LayerDrawable, or this cast throws.
        applyLayerInsets((LayerDrawable) d);

        // Overscroll is limited to two rows.
        mScrollUnit = mItemHeight  * VIEW_STYLE_FACTOR;

        // Inside a flex container with a wrap-content width, size to the longest item.
        if(this.getParent().getParent() instanceof KonyFlexLayout && ((KonyFlexLayout.LayoutParams) ((View) this.getParent()).getLayoutParams()).flexWidth == 9221120237041090560L) {
            // The widest item is kept in mMeasureView and measured to decide the width.
            mMeasureView = findWidestItemView();
            mMeasureView.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT), getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
            childWidth = mMeasureView.getMeasuredWidth();
        } else
            childWidth = getMeasuredWidth();

        // Height is always five rows, whatever height spec was passed.
        setMeasuredDimension(childWidth, mItemHeight * 5);
    }

    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b) {
        if(mAdapter == null)
            return;

        layoutItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mAdapter == null)
            return super.onTouchEvent(event);
        int action = event.getAction();
        // Each touch starts with clicks allowed and records the down point for the vertical-drag
        // test.
        if(action == MotionEvent.ACTION_DOWN) {
            mClickEnabled = true;
            mTouchDownY = (int) event.getY();
            mTouchDownX = (int) event.getX();
            ViewParent parent = getParent();
            if(parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
            if(getChildCount() > 0) {
                // Removes the highlight from the middle row while the finger is down; it returns
                // with the next selection update.
                int color = mFontProperties != null ? mFontProperties.textColor : Color.BLACK;
                ((TextView) getChildAt(2)).setTextColor(color);
            }
        }
        // A touch while the wheel is moving stops a running fling.
        if(mFlinging && action == MotionEvent.ACTION_DOWN) {
            // Signals the running fling chain to stop and consumes the touch.
            mReload = true;
            return true;
        }
        // Once a drag is judged vertical it stays so until ACTION_UP, without re-checking the
        // direction.
        boolean vertical = mVerticalScroll ? true : isVerticallyScrolling(event);
        boolean handled = mGestureDetector.onTouchEvent(event);
        // Drag moves not taken by the detector scroll the rows by the rounded Y change.
        if(!handled && vertical && action == MotionEvent.ACTION_MOVE) {
            float y = event.getY();
            float lastY = mLastTouchY;
            if(lastY != 0.0F)
                onScrollDelta(Math.round(lastY - y));
            mLastTouchY = y;
            return true;
        }
        // On release without a fling, a partial row settles onto a boundary; an aligned wheel
        // reports its selection, if a click is allowed.
        if(action == MotionEvent.ACTION_UP) {
            mVerticalScroll = false;
            if(!handled) {
                if(!mSnapping && !mScrollingUp) {
                    if(mDisplacement != 0) {
                        settleScroll();
                        mOffsetDirection = -1;
                    } else {
                        updateSelectionIndex();
                        if(mItemSelectedListener != null && mClickEnabled)
                            mItemSelectedListener.onWheelItemSelected(this, mAdapter.getItem(mSelectedIndex));
                    }
                } else {
                    // Release while past a list end starts the return animation over the current
                    // overscroll distance, unless one is already running.
                    if(mFlinging)
                        return true;
                    // Spring back from the overscroll at an end of the list.
                    mFlinging = true;
                    mScroller.startScroll(0, 0, 0, mDisplacement);
                    mHandler.sendEmptyMessage(BOUNCE_BACK);
                    mDisplacement = 0;
                }
            }
            // Clears the move sentinel so the next drag does not use a stale Y.
            mLastTouchY = 0.0F;
        }
        return true;
    }

    /**
     * Sets the data behind this WheelView.
     *
     * @param adapter
     *            The Adapter which is responsible for maintaining the data
     *            backing this WheelView and for producing a view to represent an
     *            item in that data set.
     */
    public void setAdapter(WheelAdapter adapter) {
        // Resets scrolling to the top with positions 0 to 4 and rebuilds the children; the
        // adapter's count may switch the view to list mode.
        mAdapter = adapter;

        mItemCount = adapter.getCount();
        mFirstIndex = 0;
        mCurrentIndex = VISIBLE_ITEMS - 1;

        removeAllViews();
        fillViews();
    }

    /**
     * Sets the height of the WheelView based on height provided.
     * The height is divided equally among the visible items.
     *
     * @param height
     *            Height of the wheel.
     */
    public void setHeight(int height) {
        // Each child gets an equal integer share, for example 200 / 5 = 40; with no children
        // nothing changes.
        int childCount = getChildCount();
        for(int i = 0;i < childCount;i++)
            ((TextView)getChildAt(i)).setHeight(height/childCount);
    }

    /**
     *  Sets the width of the wheel to the given pixel value.
     */
    public void setWidth(int width) {
        int childCount = getChildCount();
        for(int i = 0;i < childCount;i++)
            ((TextView)getChildAt(i)).setWidth(width);
    }

    /**
     *  Sets the origin mode of the wheel to LIST or WHEEL style.
     */
    public void setScrollMode(int mode) {
        // Only stores the mode; the existing children are not rebuilt.
        mScrollMode = mode;
    }

    /**
     *  Set the index of the selected item in the wheel.
     */
    public void setSelectedItemIndex(int index) {
        // The index is checked against the data size, not the padded count.
        if(mAdapter == null || index < 0 || index >= mAdapter.mItems.size())
            return;
        // In list mode the top child position equals the data index; in wheel mode the top child
        // is two before it, wrapping below 0.
        if(mScrollMode == MODE_LIST_SCROLL)
            mFirstIndex = index + 2 - 2;
        else
            mFirstIndex = index - 2;

        if(mFirstIndex < 0)
            mFirstIndex = mItemCount + mFirstIndex;

        // For example with 10 wheel items and index 0, mFirstIndex is 8 and mCurrentIndex 12 - 10
        // = 2, giving rows 8, 9, 0, 1, 2.
        mCurrentIndex = mFirstIndex + VISIBLE_ITEMS-1;
        if(mCurrentIndex >= mItemCount)
            mCurrentIndex -= mItemCount;

        // All five children are rebuilt without recycling and without any animation.
        removeAllViews();
        for(int i = 0; i < VISIBLE_ITEMS; i++) {
            addView(mAdapter.getView((mFirstIndex + i) % mItemCount, null, null));
        }
        updateSelectionIndex();
    }

    public void setSelectedItemIndexOnly(int index) {
    	
    	// Moves the position fields to the target, then scrolls by one row height per index of
    	// difference through onScrollDelta.
    	if(mScrollMode == MODE_LIST_SCROLL)
    		index += 2;
    	
    	mFirstIndex = index - 2;
    	if(mFirstIndex < 0)
    		mFirstIndex = mItemCount + mFirstIndex;

        mCurrentIndex = mFirstIndex + VISIBLE_ITEMS-1;
        if(mCurrentIndex >= mItemCount)
            mCurrentIndex -= mItemCount;

    	View item = getChildAt(index);
    	updateSelectionIndex();
        if(mSelectedIndex > index)
            onScrollDelta(-mItemHeight*(mSelectedIndex-index));
        else if(mSelectedIndex < index)
            onScrollDelta(mItemHeight*(index-mSelectedIndex));
    }

    public void setSelectedItemTextColor(int color) {
        // Child 2 is the middle row; it is missing before setAdapter, hence the null check.
        mSelectedTextColor = color;
        TextView selectedItem = (TextView) getChildAt(2);
        if(selectedItem != null)
            selectedItem.setTextColor(mSelectedTextColor);
    }

    /**
     * The WheelView can be created using one of the styles provided - FLAT/WHEEL
     */
    public void setViewType(int type) {
        // Chooses the background drawable by resource name; the flat type also gets a 1 px black
        // divider paint.
        mViewType = type;
        Resources res = KonyMain.getAppContext().getResources();
        String pkg = KonyMain.getAppContext().getPackageName();

        if (mViewType == VIEW_TYPE_FLAT) {
            mDividerPaint = new Paint();
            mDividerPaint.setStrokeWidth(1);
            mDividerPaint.setColor(Color.BLACK);
            mScrollDirection = DIRECTION_UP;
            mBackgroundResId = res.getIdentifier("wheel_bg_2d", "drawable", pkg);
        } else if (mViewType == VIEW_TYPE_WHEEL) {
            mScrollDirection = 2;
            mDividerPaint = null;
            mBackgroundResId = res.getIdentifier("wheel_bg_3d", "drawable", pkg);
        }
        // The drawable is mutated so later inset and layer changes affect only this view's copy.
        Drawable bgDrawable = ContextCompat.getDrawable(KonyMain.getAppContext(),mBackgroundResId);
        setBackground(bgDrawable.mutate());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDividerPaint != null) {
            // The two divider lines bracket the middle row at two and three row heights.
            canvas.drawLine(0, mItemHeight * 2, getWidth(), mItemHeight * 2, mDividerPaint);
            canvas.drawLine(0, mItemHeight * 3, getWidth(), mItemHeight * 3, mDividerPaint);
        }
    }

    private void applyFontProperties(TextView item, FontProperties properties) {
        if (item != null) {
            if (properties != null) {
                // Properties are applied only when both the view and the properties are non-null.
                if (properties != null) {
                    item.setTextSize(properties.textSize);
                    item.setTextColor(properties.textColor);
                    item.setTypeface(properties.typeface, properties.textStyle);
                }
            }
        }
    }

    /**
     * Apply the font properties to all the items and the layout metrics
     */
    public void setFontProperties(FontProperties properties) {
        // Children are restyled only when a different instance is given; the same object passed
        // again is ignored even if its fields changed.
        if (properties != null) {
            if (null == mFontProperties) {
                mFontProperties = properties;
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    applyFontProperties((TextView) getChildAt(i), properties);
                }
                if (mSelectedTextColor != -1)
                    ((TextView) getChildAt(2)).setTextColor(mSelectedTextColor);
                // The default row height is measured again, since text size changes row height on
                // some platform versions.
                measureDefaultItemHeight();
            } else {
                if (mFontProperties != properties) {
                    mFontProperties = properties;
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        applyFontProperties((TextView) getChildAt(i), properties);
                    }
                    if (mSelectedTextColor != -1)
                        ((TextView) getChildAt(2)).setTextColor(mSelectedTextColor);
                    measureDefaultItemHeight();
                }
            }
        }
    }

    public void setWheelItemSelectedListener(onWheelItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    /**
     * Called with the selected WheelItemInfo after each settle, bounce, tap or release that ends
     * on a row.
     */
    public interface onWheelItemSelectedListener {
        public void onWheelItemSelected(WheelView parent, WheelItemInfo selectedItem);
    }


    /**
     * Used to set background passed from the application.
     * It should contain 2 images 1) background and 2) focus
     */
    public void setBackgroundDrawables(Drawable bkgndDrawable, Drawable focusDrawable) {
        // Replaces layers by their resource ids, copying the bounds of the current layer so the
        // new image appears in the same place.
        LayerDrawable layerDrawable = (LayerDrawable) getBackground();
        Resources res = getContext().getResources();
        Drawable nw = null;
        if (bkgndDrawable != null) {
            nw = layerDrawable.findDrawableByLayerId(WHEEL_BKGND_ID);
            bkgndDrawable.setBounds(nw.getBounds());
            layerDrawable.setDrawableByLayerId(WHEEL_BKGND_ID, bkgndDrawable);
        }
        if (focusDrawable != null) {
            nw = layerDrawable.findDrawableByLayerId(WHEEL_FOCUS_ID);
            focusDrawable.setBounds(nw.getBounds());
            layerDrawable.setDrawableByLayerId(WHEEL_FOCUS_ID, focusDrawable);
        }
        // Insets are applied again so the highlight layer still covers only the middle row.
        applyLayerInsets(layerDrawable);
    }

    /**
     * Returns the data index of the middle row as of the last selection update.
     */
    public int getSelectedItemIndex() {
        return mSelectedIndex;
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * A drag is vertical when the Y travel exceeds both the X travel and the touch slop: for
     * example dx 3 and dy 12 with slop 8 is vertical.
     */
    public boolean isVerticallyScrolling(MotionEvent ev) {
        final int y = (int) ev.getY();
        final int x = (int) ev.getX();
        int xDiff = Math.abs(x - mTouchDownX);
        int yDiff = Math.abs(y - mTouchDownY);

        if ((yDiff > xDiff) && (yDiff > mTouchSlop)) {
            mVerticalScroll = true;
            return true;
        } else {
            mVerticalScroll = false;
            return false;
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reported as a ScrollView so accessibility services treat the wheel as scrollable.
        event.setClassName(ScrollView.class.getName());
        event.setScrollable(true);
    }

    /**
     * Used to add accessibility action for ScrollForward and ScrollBackward
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ScrollView.class.getName());
        info.setScrollable(true);
        if (!isEnabled())
            return;
        // Scroll actions are offered only after a child has had accessibility focus; backward
        // needs mFirstIndex > 0 and forward needs the last position not yet attached.
        if (mLastAccessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            if (mFirstIndex > 0)
                info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
            if (mCurrentIndex < mAdapter.getCount() - 1)
                info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        } else if (mCurrentIndex == mAdapter.getCount() - 1) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // Remembers the last child event type, which gates the scroll actions above and below.
        mLastAccessibilityEventType = event.getEventType();
        return super.onRequestSendAccessibilityEvent(child, event);
    }

    /**
     * Scrolls the wheel forward or backward by the visible items
     * when the wheel has accessibility focus.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments){
        // Standard actions handled by the superclass take priority.
        if(super.performAccessibilityAction(action, arguments)) return true;
        if(!isEnabled())
            return false;
        mScrollingUp = false;
        mSnapping = false;
        int delta;
        switch (action){
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                if(mLastAccessibilityEventType != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    return false;
                // A positive delta moves the rows up, toward later items.
                delta = mItemHeight;
                break;
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                if(mLastAccessibilityEventType != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    return false;
                delta = -mItemHeight;
                break;
            default:
                return false;
        }
        // Scrolls five rows at once; onScrollDelta ignores it while an animation runs.
        onScrollDelta(delta*VISIBLE_ITEMS);
        return true;
    }

    /**
     * Widest item view, kept after measuring inside a flex parent.
     */
    private View mMeasureView;

    /**
     * A class that encapsulates the font properties of Wheel
     */
    public static class FontProperties {
        public int textColor;
        public float textSize;
        public int textStyle;
        public Typeface typeface;
        /**
         * Created on the first getDefaultFontProperties call; later calls return that same
         * instance.
         */
        private static FontProperties DEFAULT_PROPERTIES = null;

        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        public FontProperties(int color, float size, int style, Typeface font) {
            this.textColor = color;
            this.textSize = size;
            this.textStyle = style;
            this.typeface = font;
        }

        public static FontProperties getDefaultFontProperties() {
            if (null == DEFAULT_PROPERTIES) {
                DEFAULT_PROPERTIES = new FontProperties(Color.BLACK, 24, Typeface.BOLD, Typeface.DEFAULT);
            }
            return DEFAULT_PROPERTIES;
        }
    }

    /**
     * Text shown for one row and the string used as its content description.
     */
    public static class WheelItemInfo {
        public String text;
        public String accConfigStr;

        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }
    }

    /**
     * An inner class, so it reads the view's scroll mode and may switch it to list mode.
     */
    public class WheelAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private int mLayoutResId;
        private ArrayList<WheelItemInfo> mItems;

        public WheelAdapter(Context context, int flatResId, ArrayList<WheelItemInfo> texts) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            mLayoutResId = flatResId;
            mItems = texts;
        }

        /**
         * In list mode four blank padding positions are added, so 3 items give a count of 7.
         */
        public int getCount() {
            if(mItems == null)
                return 0;
            int count = mItems.size();
            // Wheel mode needs at least five items to fill the rows; with fewer, the view falls
            // back to list mode.
            if(mScrollMode == MODE_WHEEL_SCROLL && count < VISIBLE_ITEMS)
                mScrollMode = MODE_LIST_SCROLL;
            if(mScrollMode == MODE_WHEEL_SCROLL)
                return count;
            return count+4;
        }

        public WheelItemInfo getItem(int position) {
            return mItems.get(position);
        }

        public int getNumberOfItems() {
            return mItems.size();
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Positions map straight to data in wheel mode; in list mode data starts at position 2 and
         * the first two and last two positions are blank.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            boolean applyFontProperties = false;
            if (convertView == null) {
                // Inflated with the parent only for layout params, not attached; the params are
                // then replaced with full width and wrapped height.
                view = (TextView) mInflater.inflate(mLayoutResId, parent, false);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                applyFontProperties = true;
            } else {
                view = (TextView) convertView;
            }
            if(mScrollMode == MODE_WHEEL_SCROLL) {
                WheelItemInfo info = mItems.get(position);
                view.setText(info.text);
                view.setFocusable(true);
                view.setContentDescription(info.accConfigStr);
            } else if(position >= 2 && position < mItems.size()+2) {
                WheelItemInfo info = mItems.get(position-2);
                view.setText(info.text);
                view.setFocusable(true);
                view.setContentDescription(info.accConfigStr);
                if(KonyMain.mSDKVersion>=Build.VERSION_CODES.JELLY_BEAN) {
                    view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                // Padding rows are blank, not focusable and hidden from accessibility.
                if(KonyMain.mSDKVersion>=Build.VERSION_CODES.JELLY_BEAN) {
                    view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                view.setText("");
                view.setFocusable(false);
            }
            // Fonts are applied only to newly inflated views; recycled views keep the style they
            // already had.
            if (applyFontProperties) {
                applyFontProperties(view, mFontProperties);
            }
            return view;
        }
    }
}
