/*
 * Lays out and scrolls the items of a RecyclerView by keeping its own pixel scroll offsets rather
 * than moving a layout anchor. A layout engine computes a boundary rectangle for each adapter
 * position into itemRects during onLayoutChildren; items outside the visible rectangle are kept
 * only as positions in pendingPositions, not as attached views. The scroll paths (drag deltas,
 * setScrollFraction, scrollToPosition) clamp the offsets, shift the attached children, then call
 * updateVisibleItems to attach pending items that came into view and recycle children that left
 * it. Insert and remove callbacks re-key itemRects and pendingPositions so both stay indexed by
 * adapter position, and scroll listeners are told when begin or end thresholds are crossed.
 */
package app.bridge;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FlexLayoutManager extends BaseScrollManager implements FlexContainer {

    /** Used to access the RecyclerView widget. */
    private KonyCollectionView recyclerView;

    /**
     * Set by reset so that the next onItemsInserted call is ignored once; that call clears it
     * again.
     */
    boolean suppressItemChange;

    /**
     * Scroll position in the units that FlexLayout.Units.toPixels converts against the measured
     * width or height; kept so it can be applied later if layout is not ready yet.
     */
    public long scrollFractionX;
    public long scrollFractionY;
    /**
     * True when setScrollFraction ran before layoutReady; the next full onLayoutChildren converts
     * the stored values to pixels and clears it.
     */
    boolean pendingScrollRestore;

    /** Position of the items that need to be laid out. */
    ArrayList<Integer> pendingPositions = new ArrayList<>();

    /** Boundaries of the items. */
    SparseArray itemRects = new SparseArray<>();

    /** Set when items were inserted, together with the inserted range. */
    boolean needsRelayout;
    /**
     * First adapter position and count of the last insertion or removal; passed to
     * computeBoundariesRange when needsRelayout is set.
     */
    int changeStart;
    int changeCount;

    /** Boundaries of the RecyclerView. */
    private Rect visibleRect = new Rect();

    /** Stores the width and height of the contents in the RecyclerView. */
    int[] contentSize;

    /** Width of the RecyclerView. */
    int viewportWidth;

    /** Height of the RecyclerView. */
    int viewportHeight;

    /**
     * Current horizontal offset in pixels; a positive value means the children are shifted left by
     * that much.
     */
    int scrollX;

    int scrollY;

    /**
     * Returned unchanged by getMaxCoordinate.
     */
    private long maxCoordinate = 0x20000000;

    /**
     * Cast to ItemDisplayCallback when notifyItemDisplayed reports an item.
     */
    private CollectionView.ItemDisplayListener itemDisplayListener;

    /**
     * Cast to ScrollCallback to receive onReachedBegin and onReachedEnd; while null no
     * notifications are sent.
     */
    private CollectionView.ScrollListener scrollListener;

    /** Specifies the mode in which the RecyclerView is scrolled. */
    int scrollMode = 1;

    /**
     * scrollDirection gets NONE_DIRECTION for negative deltas and forwardDirection for positive
     * ones.
     */
    private static final int NONE_DIRECTION = 0;

    private static final int END_DIRECTION = 1;

    int backwardDirection = NONE_DIRECTION;

    int forwardDirection = END_DIRECTION;

    /** Maximum scroll offsets. */
    int maxScrollX;
    int maxScrollY;

    /**
     * Set by each scroll offset method from the sign of its delta and compared only within that
     * same call.
     */
    int scrollDirection;

    /**
     * Recycler and state saved by the last full onLayoutChildren, so setScrollFraction,
     * scrollToPosition and relayoutItem, which are not handed one, can still attach and recycle
     * views; both are null until that layout has run.
     */
    RecyclerView.Recycler recycler;

    RecyclerView.State layoutState = null;

    /**
     * Engine for layout type 1, chosen once in the constructor; it computes boundaries and places
     * and sizes children.
     */
    private FlexLayoutEngine layoutEngine;

    /**
     * Axis tag passed to the scroll callbacks: 0 after a horizontal step, 1 after a vertical one.
     */
    int scrollEventType = 1;
    /**
     * Offsets after the previous drag step, compared with the new offset so a threshold fires only
     * on the step that crosses it.
     */
    int lastScrollX = 0, lastScrollY = 0;
    /**
     * Pixel thresholds resolved from beginOffsetX and beginOffsetY in onLayoutChildren.
     */
    int beginScrollX = 0, beginScrollY = 0;
    /**
     * -1 means no end threshold is set; onReachedEnd then fires when the offset lands on the
     * maximum itself.
     */
    int endScrollX = -1, endScrollY = -1;
    /**
     * Threshold values set through setBeginOffset and setEndOffset, in toPixels units; an end
     * value of -1 is left unconverted.
     */
    long beginOffsetX = 0, beginOffsetY = 0;
    long endOffsetX = -1, endOffsetY = -1;

    /**
     * Content size set through setContentSize; while either is -1 the size computed by the engine
     * is used instead.
     */
    private int contentWidth = -1;
    private int contentHeight = -1;

    /**
     * Children passed to markDirty; the next onLayoutChildren re-lays out only these and returns
     * early.
     */
    HashSet dirtyViews = new HashSet();

    public FlexLayoutManager(KonyCollectionView recycler) {
        this.recyclerView = recycler;
        layoutEngine = FlexLayoutEngine.forLayoutType(1);
    }

    /**
     * Converts the stored values to pixels and scrolls by the difference from the current offsets.
     * Example: width 1000 converting to 300 with scrollX 100 gives diffX 200, so children move 200
     * pixels left.
     */
    @Override
    public void setScrollFraction(long fx, long fy) {
        this.scrollFractionX = fx;
        this.scrollFractionY = fy;

        // Without a finished layout, maxScrollX, maxScrollY and the saved recycler are not yet
        // valid, so the pixel conversion is deferred.
        if (!layoutReady) {
            // Restore scroll offset from next onLayoutChildren.
            pendingScrollRestore = true;
            return;
        }

        int parentWidth = recyclerView.getMeasuredWidth();
        int parentHeight = recyclerView.getMeasuredHeight();

        int newX = (int) FlexLayout.Units.toPixels(fx, 268435456L, parentWidth);
        int newY = (int) FlexLayout.Units.toPixels(scrollFractionY, 268435456L,
                                                   parentHeight);

        // Both branches of each test below give newX - scrollX and newY - scrollY.
        int diffX, diffY;

        if (newX > scrollX) {
            diffX = newX - scrollX;
        } else {
            diffX = -(scrollX - newX);
        }
        if (newY > scrollY) {
            diffY = newY - scrollY;
        } else {
            diffY = -(scrollY - newY);
        }

        if (diffX == 0 && diffY == 0) {
            return;
        }

        // After clamping, diffX is the distance actually moved: scrollX 900, diffX 200 and
        // maxScrollX 1000 give 1100, so diffX becomes 1000 - 900 = 100.
        if (diffX > 0) {
            scrollX += diffX;

            if (scrollX > maxScrollX) {
                diffX = maxScrollX - Math.abs(scrollX - diffX);
                scrollX = maxScrollX;
            }
        } else {
            scrollX += diffX;

            // Example below zero: scrollX 50 and diffX -80 give -30, so diffX becomes -(-30 + 80)
            // = -50 and scrollX 0.
            if (scrollX < 0) {
                diffX = -(scrollX - diffX);
                scrollX = 0;
            }
        }

        // Children move opposite to the offset change.
        recyclerView.offsetChildrenHorizontal(-diffX);


        if (diffY > 0) {
            scrollY += diffY;

            if (scrollY > maxScrollY) {
                diffY = maxScrollY - Math.abs(scrollY - diffY);
                scrollY = maxScrollY;
            }
        } else {
            scrollY += diffY;

            if (scrollY < 0) {
                diffY = -(scrollY - diffY);
                scrollY = 0;
            }
        }

        recyclerView.offsetChildrenVertical(-diffY);

        // Pending rectangles get the same shift as the attached children, keeping all rectangles
        // in view coordinates.
        updateVisibleItems(-diffX, -diffY, recycler, layoutState);
    }

    @Override
    public int getScrollX() {
        return this.scrollX;
    }

    @Override
    public int getScrollY() {
        return this.scrollY;
    }

    /**
     * Scrolls so that the item at the given position is placed at the
     * top-left of the visible area, within the scroll limits.
     */
    @Override
    public void scrollToPosition(int position) {
        if (!layoutReady) {
            return;
        }
        // Makes the next onLayoutChildren return at once, so a layout pass after this jump does
        // not rebuild the children it has shifted.
        skipLayout = true;
        Rect childBoundary =
            ((Rect) itemRects.get(position));

        int left = childBoundary.left;
        int top = childBoundary.top;

        // Stored rectangles are in view coordinates, so adding the current offset gives the item's
        // content coordinate; diffX then equals -left, the shift that brings the item's left edge
        // to 0.
        int newX = left + scrollX;
        int newY = top + scrollY;

        int diffX, diffY;

        if (scrollX > newX) {
            diffX = scrollX - newX;
        } else {
            diffX = -(newX - scrollX);
        }
        if (scrollX > newY) {
            diffY = scrollY - newY;
        } else {
            diffY = -(newY - scrollY);
        }

        scrollX = newX;
        scrollY = newY;

        // Already at the top of the child.
        if (diffX == 0 && diffY == 0) {
            return;
        }

        // Clamp example: left 300, scrollX 100, maxScrollX 250 give newX 400 and diffX -300; diff
        // is 150, so diffX becomes -150 and scrollX 250, moving children by exactly the 150 pixels
        // still available.
        if (newX > maxScrollX) {
            int diff = newX - maxScrollX;

            if (diffX > 0) {
                diffX -= diff;
            } else {
                diffX += diff;
            }

            scrollX = maxScrollX;
        }

        recyclerView.offsetChildrenHorizontal(diffX);

        if (scrollY > maxScrollY) {
            int diff = scrollY - maxScrollY;

            if (diffY > 0) {
                diffY -= diff;
            } else {
                diffY += diff;
            }

            scrollY = maxScrollY;
        }

        recyclerView.offsetChildrenVertical(diffY);

        updateVisibleItems(diffX, diffY, recycler, layoutState);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                                             RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns early when a skip is pending, when dirty children only need re-layout, or when the
     * adapter is empty; otherwise recomputes boundaries and then derives the viewport, the maximum
     * offsets and the clamped scroll position.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Writes a level-0 log line on every layout pass.
        KonyApplication.getInstance().log(0, "KonyFlexLayoutManager", "onLayoutChildren");

        if (skipLayout) {
            skipLayout = false;
            return;
        }

        if (pendingScrollRestore) {
            // Restore the scroll offset that was set before the layout was ready.
            scrollX = (int) FlexLayout.Units.toPixels(scrollFractionX, 268435456L, recyclerView.getMeasuredWidth());
            scrollY = (int) FlexLayout.Units.toPixels(scrollFractionY, 268435456L, recyclerView.getMeasuredHeight());
            pendingScrollRestore = false;
        }

        // Resolve the begin and end scroll boundaries in pixels.
        beginScrollX = (int) FlexLayout.Units.toPixels(beginOffsetX, 268435456L,
                                                       recyclerView.getMeasuredWidth());
        beginScrollY = (int) FlexLayout.Units.toPixels(beginOffsetY, 268435456L,
                                                       recyclerView.getMeasuredHeight());

        // Converted only when set; otherwise the end threshold keeps its previous pixel value,
        // initially -1.
        if (endOffsetX != -1) {
            endScrollX = (int) FlexLayout.Units.toPixels(endOffsetX, 268435456L,
                                                         recyclerView.getMeasuredWidth());
        }

        if (endOffsetY != -1) {
            endScrollY = (int) FlexLayout.Units.toPixels(endOffsetY, 268435456L,
                                                         recyclerView.getMeasuredHeight());
        }

        int chdCt = getChildCount();
        int dirtyCount = dirtyViews.size();
        // Taken only when children are attached; with none, the set is kept and a full layout runs
        // instead.
        if (dirtyCount > 0 && chdCt > 0) {

            Iterator iter = dirtyViews.iterator();

            // Marked dirty to force a layout.
            while (iter.hasNext()) {
                View chd = (View)iter.next();
                int pos = getPosition(chd);

                // Negative positions are children no longer bound to an adapter item, so they are
                // skipped.
                if (pos < 0) {
                    continue;
                }

                layoutEngine.layoutChild(this, chd, scrollX, scrollY);

                // Copying the new bounds keeps itemRects in step with the child so later scroll
                // shifts start from its real position.
                Rect childRect = (Rect) itemRects.get(pos);
                childRect.left = chd.getLeft();
                childRect.right = chd.getRight();
                childRect.top = chd.getTop();
                childRect.bottom = chd.getBottom();
            }
            dirtyViews.clear();
            return;
        }

        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }

        // Saved for the scroll and relayout methods that are not handed a recycler.
        this.recycler = recycler;
        layoutState = state;

        // After an insertion, only the changed range is recomputed, reusing existing rectangles
        // and content size instead of scrapping every view.
        if (needsRelayout) {
            contentSize = layoutEngine.computeBoundariesRange(this,
                                                              recycler, visibleRect, pendingPositions, itemRects,
                                                              changeStart, changeCount, contentSize);
            needsRelayout = false;
        } else {
            detachAndScrapAttachedViews(recycler);
            pendingPositions.clear();
            itemRects.clear();

            // The hit rect is in parent coordinates, so only its width and height are kept below.
            recyclerView.getHitRect(visibleRect);

            // visibleRect is in the RecyclerView's own coordinates, so its origin is moved to 0,0
            // while the hit rect's width and height are kept.
            visibleRect.offsetTo(0, 0);

            // When a set content size is smaller than the viewport on an axis, the visible
            // rectangle shrinks to it on that axis, so items past the content are never attached.
            if (contentWidth != -1 && contentHeight != -1) {
                if (contentWidth < viewportWidth
                        || contentHeight < viewportHeight) {

                    if (contentWidth < viewportWidth) {
                        visibleRect.right = contentWidth;
                    }
                    if (contentHeight < viewportHeight) {
                        visibleRect.bottom = contentHeight;
                    }
                } else {
                    visibleRect = new Rect(0, 0,
                                           visibleRect.right - visibleRect.left,
                                           visibleRect.bottom - visibleRect.top);
                }
            } else {
                visibleRect.right -= 0;
                visibleRect.bottom -= 0;
            }
            contentSize = layoutEngine.computeBoundaries(this, recycler, state,
                                                         visibleRect, pendingPositions, itemRects);
        }

        viewportWidth = visibleRect.right - visibleRect.left;
        viewportHeight = visibleRect.bottom - visibleRect.top;

        // Content is at least as large as the viewport, so the maximum offsets are never negative.
        // Example: content 2400x800 in a 1080x1920 viewport becomes 2400x1920, giving maxScrollX
        // 1320 and maxScrollY 0.
        if (contentSize[0] < viewportWidth) {
            contentSize[0] = viewportWidth;
        }
        if (contentSize[1] < viewportHeight) {
            contentSize[1] = viewportHeight;
        }

        // Use the specified content size, but never smaller than the viewport.
        if (contentWidth != -1 && contentHeight != -1) {
            contentSize[0] = contentWidth;
            contentSize[1] = contentHeight;

            if (contentWidth < viewportWidth) {
                contentSize[0] = viewportWidth;
            }

            if (contentHeight < viewportHeight) {
                contentSize[1] = viewportHeight;
            }
        }

        maxScrollX = Math.abs(contentSize[0] - viewportWidth);

        maxScrollY = Math.abs(contentSize[1] - viewportHeight);

        boolean itemChange = false;
        int diffX = 0, diffY = 0;

        // If content shrank below the current offset, the offset is pulled back and the pending
        // rectangles are moved by the overshoot. Example: scrollY 500 and maxScrollY 300 give
        // diffY 200 and scrollY 300.
        if (scrollX > maxScrollX) {
            diffX = scrollX - maxScrollX;
            scrollX = maxScrollX;
            itemChange = true;
        }

        if (scrollY > maxScrollY) {
            diffY = scrollY - maxScrollY;
            scrollY = maxScrollY;
            itemChange = true;
        }

        if (itemChange) {
            updateVisibleItems(diffX, diffY, recycler, state);
        }

        return;
    }

    /**
     * Resets any pending skip so the following layout pass runs the range recompute.
     */
    @Override
    public void onItemsInserted(int positionStart, int itemCount) {
        skipLayout = false;

        // With no children attached there is nothing to re-key, and needsRelayout stays unset.
        if (getChildCount() == 0) {
            // No view to change is visible.
            return;
        }

        // The first change after a reset is skipped.
        if (suppressItemChange) {
            suppressItemChange = false;
            return;
        }

        needsRelayout = true;
        changeStart = positionStart;
        changeCount = itemCount;

        // Treats itemRects.size() as the highest key plus one, so keys are expected to run
        // contiguously from 0.
        int count = itemRects.size();

        // Walking from the top down moves each key before its target slot could be overwritten.
        // Example: size 5 and 2 items inserted at 1 move keys 4, 3, 2, 1 to 6, 5, 4, 3, leaving
        // keys 1 and 2 free.
        for (int i = count - 1; i > positionStart - 1; i--) {
            Object rectObj = itemRects.get(i);

            if (rectObj != null) {
                itemRects.remove(i);
            }

            itemRects.put(i + itemCount, rectObj);

            int temp = pendingPositions.indexOf(i);

            // Descending order also means a moved pending position is never visited and moved a
            // second time.
            if (temp != -1) {
                pendingPositions.remove(temp);
                pendingPositions.add(i + itemCount);
            }
        }
    }

    /**
     * Drops the rectangles and pending entries of the removed range, recycles their attached
     * views, then shifts every later key down by itemCount.
     */
    @Override
    public void onItemsRemoved(int positionStart, int itemCount) {
        if (getChildCount() == 0) {
            return;
        }
        // Makes the next onLayoutChildren return early, so the remaining children keep their
        // positions; needsRelayout is not set here.
        skipLayout = true;
        changeStart = positionStart;
        changeCount = itemCount;

        for (int i = positionStart; i < positionStart + itemCount; i++) {
            Object rectObj = itemRects.get(i);

            if (rectObj != null) {
                itemRects.remove(i);
            }

            int temp = pendingPositions.indexOf(i);
            if (temp != -1) {
                pendingPositions.remove(temp);
            }
            View v = findViewByPosition(i);

            if (v != null) {
                removeAndRecycleView(v, recycler);
            }
        }

        int count = itemRects.size();

        if (count > 0) {
            int key = itemRects.keyAt(count - 1);

            // Ascending order keeps each key from being moved twice. Example: removing 2 at 3 with
            // last key 9 moves keys 5 to 9 down to 3 to 7.
            for (int i = positionStart + itemCount; i <= key; i++) {
                Object rectObj = itemRects.get(i);

                if (rectObj != null) {
                    itemRects.remove(i);
                }

                itemRects.put(i - itemCount, rectObj);

                int temp = pendingPositions.indexOf(i);
                if (temp != -1) {
                    pendingPositions.remove(temp);
                    pendingPositions.add(i - itemCount);
                }
            }
        }
    }

    @Override
    public void reset() {
        // The next insertion notification is then ignored once by onItemsInserted.
        suppressItemChange = true;

        scrollX = 0;
        scrollY = 0;
        removeAllViews();

        pendingPositions.clear();
    }

    @Override
    public void onItemsReset() {
        reset();
    }

    @Override
    public int getViewportWidth() {
        return getWidth();
    }

    @Override
    public int getViewportHeight() {
        return getHeight();
    }

    @Override
    public int[] measureChild(View child, FlexLayout.FlexLayoutParams params) {
        if (child.getVisibility() != View.GONE) {
            int width = getWidth();
            int height = getHeight();
            child.measure(width, height);
        }

        params.width = child.getMeasuredWidth();
        params.height = child.getMeasuredHeight();

        return new int[] {
                   child.getMeasuredWidth(), child.getMeasuredHeight()
               };
    }

    @Override
    public void onViewDetached(View childView) {
    }

    @Override
    public long getMaxCoordinate() {
        return maxCoordinate;
    }

    @Override
    public int getMinScrollX() {
        return 0;
    }

    @Override
    public int getMinScrollY() {
        return 0;
    }

    @Override
    public boolean canScrollHorizontally() {
        // scrollMode 1 scrolls both axes, 2 only vertically and 3 only horizontally.
        return (scrollMode == 1 || scrollMode == 3);
    }

    @Override
    public boolean canScrollVertically() {
        return (scrollMode == 1 || scrollMode == 2);
    }

    @Override
    public int scrollHorizontallyBy(int dx,
                                    RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolledBy = scrollHorizontalOffset(dx, recycler, state);
        return scrolledBy;
    }

    @Override
    public int scrollVerticallyBy(int dy,
                                  RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolledBy = scrollVerticalOffset(dy, recycler, state);
        return scrolledBy;
    }

    /**
     * Applies a drag step, clamps the offset to 0..maxScrollX, fires threshold callbacks and
     * returns the distance actually consumed, which RecyclerView treats as the amount scrolled.
     */
    int scrollHorizontalOffset(int dx,
                               RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0) {
            return 0;
        }

        if (dx > 0) {
            scrollDirection = forwardDirection;
        } else {
            scrollDirection = NONE_DIRECTION;
        }

        scrollEventType = 0;

        if (scrollDirection == forwardDirection) {
            scrollX += dx;

            // Fires when this step moves from below endScrollX to at or past it, and only while
            // the unclamped offset lies strictly between 0 and maxScrollX. Example: endScrollX
            // 800, lastScrollX 750, dx 100 give 850 and fire.
            if (scrollListener != null && isScrollingHorizontally() &&
                    lastScrollX < endScrollX && scrollX >= endScrollX) {
                ((CollectionView.ScrollCallback) scrollListener).onReachedEnd(scrollEventType);
            }

            if (scrollX > maxScrollX) {
                dx = maxScrollX - Math.abs(scrollX - dx);
                scrollX = maxScrollX;
            }

            // The end is reached?
            if (scrollListener != null && endScrollX == -1 && lastScrollX != maxScrollX
                    && scrollX == maxScrollX) {
                ((CollectionView.ScrollCallback) scrollListener).onReachedEnd(scrollEventType);
            }
        } else {
            scrollX += dx;

            if (scrollListener != null && isScrollingHorizontally()) {
                // Fires when this step moves from above beginScrollX to at or below it.
                if (lastScrollX > beginScrollX && beginScrollX >= scrollX)   {
                    ((CollectionView.ScrollCallback) scrollListener).onReachedBegin(scrollEventType);
                }
            }

            if (scrollX < 0) {
                dx = -(scrollX - dx);
                scrollX = 0;
            }
            // The start is reached?
            if (scrollListener != null && beginScrollX == -1 && lastScrollX != 0
                    && scrollX == 0) {
                ((CollectionView.ScrollCallback) scrollListener).onReachedBegin(scrollEventType);
            }
        }

        // Recorded after clamping so the next step compares against the offset actually reached.
        lastScrollX = scrollX;
        recyclerView.offsetChildrenHorizontal(-dx);
        updateVisibleItems(-dx, 0, recycler, state);
        return dx;
    }

    /**
     * Vertical counterpart of scrollHorizontalOffset, with the same clamping, threshold rules and
     * returned distance, using scrollY, maxScrollY and event type 1.
     */
    int scrollVerticalOffset(int dy,
                             RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0) {
            return 0;
        }

        if (dy > 0) {
            scrollDirection = forwardDirection;
        } else {
            scrollDirection = NONE_DIRECTION;
        }

        scrollEventType = 1;

        if (scrollDirection == forwardDirection) {
            scrollY += dy;

            if (scrollListener != null && isScrollingVertically() && lastScrollY
                    < endScrollY && scrollY >= endScrollY) {
                ((CollectionView.ScrollCallback) scrollListener).onReachedEnd(scrollEventType);
            }

            if (scrollY > maxScrollY) {
                dy = maxScrollY - Math.abs(scrollY - dy);
                scrollY = maxScrollY;
            }

            // The end is reached?
            if (scrollListener != null && endScrollY == -1 && lastScrollY != maxScrollY
                    && scrollY == maxScrollY) {
                ((CollectionView.ScrollCallback) scrollListener).onReachedEnd(scrollEventType);
            }
        } else {
            scrollY += dy;

            if (scrollListener != null && isScrollingVertically()) {
                if (lastScrollY > beginScrollY && beginScrollY >= scrollY)   {
                    ((CollectionView.ScrollCallback) scrollListener).onReachedBegin(scrollEventType);
                }
            }

            if (scrollY < 0) {
                dy = -(scrollY - dy);
                scrollY = 0;
            }
            // The start is reached?
            if (scrollListener != null && beginScrollY == -1 && lastScrollY != 0
                    && scrollY == 0) {
                ((CollectionView.ScrollCallback) scrollListener).onReachedBegin(scrollEventType);
            }
        }

        // Recorded after clamping so the next step compares against the offset actually reached.
        lastScrollY = scrollY;
        recyclerView.offsetChildrenVertical(-dy);
        updateVisibleItems(0, -dy, recycler, state);
        return dy;
    }

    /**
     * Called when the viewport of the RecyclerView has been
     * re-positioned, to correctly position the views.
     */
    public void updateVisibleItems(int offsetX, int offsetY,
                                   RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Attaching first means the recycle pass then refreshes the rectangles of every attached
        // child, including new ones, before moving those that left the view back to
        // pendingPositions.
        attachPendingItems(offsetX, offsetY, recycler);

        recycleHiddenViews(recycler);
    }

    /**
     * Copies every attached child's bounds into itemRects so stored rectangles follow the
     * offsetChildren shifts; children outside visibleRect are recycled and their positions return
     * to pendingPositions. Each attached child needs a rectangle at its adapter position.
     */
    private void recycleHiddenViews(RecyclerView.Recycler recycler) {
        ArrayList<View> removableChildren = new ArrayList();
        int chdCount = getChildCount();
        for (int m = 0; m < chdCount; m++) {
            View child = getChildAt(m);
            int pos = recyclerView.getChildAdapterPosition(child);

            Rect rect = (Rect)itemRects.get(pos);

            // Update the boundary of already attached views.
            rect.left = child.getLeft();
            rect.right = child.getRight();
            rect.top = child.getTop();
            rect.bottom = child.getBottom();

            if (!rect.intersects(visibleRect.left, visibleRect.top,
                                 visibleRect.right, visibleRect.bottom)) {
                // The view is not visible, should be removed and added to the
                // pendingPositions.
                removableChildren.add(child);
                pendingPositions.add(pos);
            }
        }

        // Removal happens after the scan because removing during it would shift the indices
        // getChildAt uses.
        chdCount = removableChildren.size();
        for (int m = 0; m < chdCount; m++) {
            removeAndRecycleView(removableChildren.get(m), recycler);
        }
    }

    /**
     * Pending items have no view for offsetChildren to move, so each rectangle is shifted by the
     * offset here; those now intersecting visibleRect are fetched from the recycler, sized from
     * the item unit and the flex params in the RowHolder tag, and placed at that rectangle.
     */
    private void attachPendingItems(int offsetX, int offsetY,
                                    RecyclerView.Recycler recycler) {
        ArrayList<Integer> removablePositions = new ArrayList<Integer>();

        int count = pendingPositions.size();
        for (int i = 0; i < count; i++) {
            int position = pendingPositions.get(i);

            long unit = getItemUnit(position);

            Rect rect = ((Rect)itemRects.get(position));

            // Update with offset.
            rect.left += offsetX;
            rect.right += offsetX;
            rect.top += offsetY;
            rect.bottom += offsetY;

            if (rect.intersects(visibleRect.left, visibleRect.top,
                                visibleRect.right, visibleRect.bottom)) {
                // update the boundaries.
                itemRects.put(position, rect);

                View chd = recycler.getViewForPosition(position);
                ItemListAdapter.RowHolder holder = (ItemListAdapter.RowHolder) chd.getTag();

                layoutEngine.adjustChildSize(this, chd,
                                             holder.cloneBox.flexParams, unit);

                layoutEngine.applyLayout(this, chd, holder.cloneBox.flexParams,
                                         rect);

                removablePositions.add(position);
            }

        }
        // Removed after the loop so the indices read by pendingPositions.get stay valid; passing
        // the Integer object selects remove(Object), deleting the value rather than the element at
        // that index.
        count = removablePositions.size();
        for (int m = 0; m < count; m++) {
            pendingPositions.remove(removablePositions.get(m));
        }
    }

    /**
     * Delegates to the adapter, which must be an ItemListAdapter.
     */
    public FlexLayout.FlexLayoutParams getFlexParams(int position) {
        return ((ItemListAdapter) recyclerView.getAdapter()).getFlexParams(position);
    }

    public long getItemUnit(int position) {
        return ((ItemListAdapter) recyclerView.getAdapter()).getItemUnit(position);
    }

    public boolean isItemVisible(int position) {
        return ((ItemListAdapter) recyclerView.getAdapter()).isItemVisible(position);
    }

    @Override
    public void setOnItemDisplayListener (CollectionView.ItemDisplayListener listener) {
        this.itemDisplayListener = listener;
    }

    /**
     * Reports the holder's adapter position and cloneBox; nothing happens while no display
     * listener is set.
     */
    public void notifyItemDisplayed(View chd) {
        ItemListAdapter.RowHolder vh = (ItemListAdapter.RowHolder) chd.getTag();

        if (itemDisplayListener != null) {
            ((CollectionView.ItemDisplayCallback) itemDisplayListener).onItemDisplayed(vh.getAdapterPosition(),
                                     vh.cloneBox);
        }
    }

    /**
     * Takes effect on the next full onLayoutChildren; -1 for either value returns to the computed
     * size.
     */
    public void setContentSize(int width, int height) {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    @Override
    public int getLayoutMode() {
        return 3;
    }

    /**
     * Checks the horizontal offset for modes 1 and 3 and the vertical offset for mode 2; any other
     * mode gives false.
     */
    public boolean isAtStart() {
        if ((scrollMode == 3) || (scrollMode == 1)) {
            return scrollX == 0;
        }
        if (scrollMode == 2) {
            return scrollY == 0;
        }

        return false;
    }

    public boolean isAtEnd() {
        if ((scrollMode == 3) || (scrollMode == 1)) {
            return scrollX >= maxScrollX;
        }
        if (scrollMode == 2) {
            return scrollY >= maxScrollY;
        }

        return false;
    }

    /**
     * Unlike isAtStart, mode 1 checks the vertical offset here.
     */
    public boolean isAtStartOfContent() {
        if (scrollMode == 3) {
            return scrollX == 0;
        }
        if ((scrollMode == 2) || (scrollMode == 1)) {
            return scrollY == 0;
        }

        return false;
    }

    public boolean isAtEndOfContent() {
        if (scrollMode == 3) {
            return scrollX >= maxScrollX;
        }
        if ((scrollMode == 2) || (scrollMode == 1)) {
            return scrollY >= maxScrollY;
        }

        return false;
    }

    @Override
    public boolean isScrollingHorizontally() {
        if ((scrollMode != 3) && (scrollMode != 1)) {
            return false;
        }

        // Not using the start and end boundary here.
        return scrollX == 0 || scrollX >= maxScrollX ? false : true;
    }

    @Override
    public boolean isScrollingVertically() {
        if ((scrollMode != 2) && (scrollMode != 1)) {
            return false;
        }

        // Not using the start and end boundary here.
        return scrollY == 0 || scrollY >= maxScrollY ? false : true;
    }

    /**
     * Stored in toPixels units and converted only on the next onLayoutChildren.
     */
    @Override
    public void setBeginOffset(long x, long y) {
        beginOffsetX = x;
        beginOffsetY = y;
    }

    @Override
    public void setEndOffset(long x, long y) {
        endOffsetX = x;
        endOffsetY = y;
    }

    @Override
    public void setOnScrollListener(CollectionView.ScrollListener scrollEventListener) {
        this.scrollListener = scrollEventListener;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public int getScrollMode() {
        return scrollMode;
    }

    /**
     * Held in a set, so marking the same child twice lays it out once.
     */
    @Override
    public void markDirty(View widget) {
        dirtyViews.add(widget);
    }

    @Override
    public boolean isAtStartOfScroll() {
        return isAtStart();
    }

    /**
     * The boundary methods map crosswise: the leading boundary uses isAtStartOfContent, the
     * trailing boundary uses isAtEnd.
     */
    @Override
    public boolean isAtLeadingBoundary() {
        return isAtStartOfContent();
    }
    
    @Override
    public boolean isAtTrailingBoundary() {
        return isAtEnd();
    }

    @Override
    public boolean isAtEndOfScroll() {
        return isAtEndOfContent();
    }

    // Lays out the item at the given adapter position.
    public void relayoutItem(int position) {
        // Uses the recycler and visible rectangle saved by the last full onLayoutChildren.
        layoutEngine.layoutPosition(this, recycler, visibleRect,
                                    itemRects, position, pendingPositions);
    }

}
