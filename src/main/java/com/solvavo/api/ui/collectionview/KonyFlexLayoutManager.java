/*
 * Positions collection items inside a RecyclerView through a flex layout engine, and scrolls them
 * by keeping its own content offset rather than relying on RecyclerView's. onLayoutChildren works
 * out the viewport rectangle, has the engine lay out either every item or only a changed range,
 * and derives maxOffsetX/Y from the content size the engine returns. The scroll methods,
 * scrollToPosition and setContentOffset clamp the offset to the range 0..max, shift the attached
 * children, then call layChildren: cached frames that move back into view are laid out again, and
 * children that leave the viewport are recycled. Insert and remove notifications shift the cached
 * frames and positions so that the next pass can lay out only the changed range. Reach-begin and
 * reach-end offsets are given in dip, converted to pixels on each layout pass, and compared during
 * scrolling to fire the listener callbacks.
 */
package com.solvavo.api.ui.collectionview;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.flex.FlexLayoutEngineImpl;
import com.solvavo.api.ui.flex.FlexLayoutParamsInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class KonyFlexLayoutManager extends IKonyLayoutManager implements FlexLayoutParamsInterface {
    public static final String TAG = "KonyFlexLayoutManager";
    /**
     * Returned by the no-argument getDefaultUnit; the per-position overload asks the adapter
     * instead.
     */
    private long defaultUnit = KonyFlexLayout.UnitSize.DEFAULT;
    /**
     * Viewport in layout coordinates with its origin at 0,0, rebuilt on each full layout from the
     * view's hit rect and possibly clipped by the content size limits. Every cached frame is
     * intersection-tested against it to decide whether it is on screen.
     */
    private Rect visibleRect = new Rect();
    // scroll direction: 1 = both axes, 2 = vertical only, 3 = horizontal only
    public int scrollDirection = 1;
    /**
     * Used as the edge value for backward scrolls; scroll direction is told apart only because
     * this differs from forwardEdge (0 against 1). If the two were equal, negative deltas would
     * take the forward branch.
     */
    public int pendingOffsetX = 0;
    public int forwardEdge = 1;
    public int scrollEdge;
    /**
     * Positions that have a cached frame but no attached view; recycleOffscreenChildren adds to it
     * and relayoutCachedItems takes positions back out when they reappear.
     */
    public ArrayList<Integer> visiblePositions = new ArrayList<Integer>();
    /**
     * Frames keyed by adapter position, kept in viewport coordinates, so every scroll shifts them
     * by the same delta as the children.
     */
    public SparseArray itemRects = new SparseArray();
    /**
     * Saved from onLayoutChildren so that notifications, scrollToPosition, setContentOffset and
     * refreshPosition can work outside a layout pass.
     */
    public RecyclerView.Recycler recycler;
    public RecyclerView.State recyclerState = null;
    private LuaCollectionView.IScrollEventsListener scrollListener;
    private LuaCollectionView.OnItemDisplayListener itemDisplayListener;
    /**
     * Set together with changeStart/changeCount by notifyDataInserted and consumed by the next
     * onLayoutChildren, which then lays out only that range.
     */
    public boolean needsRangeLayout;
    public int changeStart;
    public int changeCount;
    private KonyCollectionView collectionView;
    private FlexLayoutEngineImpl layoutEngine;
    /**
     * Set when setContentOffset is called before layout has completed; the stored dip offsets are
     * then applied on the next layout pass.
     */
    public boolean contentOffsetDirty = false;
    /**
     * Set by clearLayoutInfo so that the next insert notification skips range bookkeeping and the
     * following layout runs in full.
     */
    public boolean layoutInvalidated = false;
    /**
     * Requested content offset in dip, converted to pixels against the view's measured size.
     */
    public long longScrollX;
    public long longScrollY;
    /**
     * Content width and height in pixels as returned by the engine, then raised to at least the
     * viewport size.
     */
    public int[] contentSize;
    /**
     * Passed to the scroll listener: 0 for horizontal scrolls, 1 for vertical ones.
     */
    public int scrollEventFlag = 1;
    public int contentHeight;
    public int contentWidth;
    /**
     * Fixed content size from setContentSize; -1 means unset, and only a pair with both values set
     * takes effect.
     */
    private int contentWidthLimit = -1;
    private int contentHeightLimit = -1;
    public int contentOffsetX;
    public int contentOffsetY;
    public int previousOffsetX = 0;
    public int previousOffsetY = 0;
    /**
     * Largest allowed content offset, equal to content size minus viewport size, never negative
     * after layout.
     */
    public int maxOffsetX;
    public int maxOffsetY;
    /**
     * Reach-begin thresholds in pixels, recomputed from the dip offsets on every layout pass.
     */
    public int reachBeginThresholdX = 0;
    public int reachBeginThresholdY = 0;
    /**
     * -1 means no reach-end threshold, so the threshold test can never pass and reach-end fires
     * only when the offset lands exactly on the maximum.
     */
    public int reachEndThresholdX = -1;
    public int reachEndThresholdY = -1;
    /**
     * Thresholds in dip as supplied by the setters; conversion to pixels happens in
     * onLayoutChildren.
     */
    public long reachBeginOffsetX = 0;
    public long reachBeginOffsetY = 0;
    public long reachEndOffsetX = -1;
    public long reachEndOffsetY = -1;
    /**
     * Children queued by addDirtyChild; the set drops duplicates so each child is relaid at most
     * once per pass.
     */
    public HashSet dirtyChildren = new HashSet();

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
        }
    }

    public KonyFlexLayoutManager(KonyCollectionView collectionView) {
        super();
        this.collectionView = collectionView;
        layoutEngine = FlexLayoutEngineImpl.getInstance(1);
    }

    /**
     * The order matters: the recycle step reloads frames from the bounds of children already moved
     * by offsetChildren. If recycling ran first, the frames of just-recycled children would go
     * into the cache and then be shifted again by the same delta.
     */
    public void layChildren(int convertedDX, int convertedDY, RecyclerView.Recycler recycler, RecyclerView.State state) {
        relayoutCachedItems(convertedDX, convertedDY, recycler, state);
        recycleOffscreenChildren(convertedDX, convertedDY, recycler, state);
    }

    /**
     * Shifts every cached frame by the scroll delta, then binds and lays out each one that now
     * intersects the viewport. Example: a frame with top 900 moved by dy -300 lands at 600; with a
     * viewport bottom of 800 it intersects and gets a view. Each cached position must have a
     * frame, because the Rect is dereferenced without a null check.
     */
    private void relayoutCachedItems(int convertedDX, int convertedDY, RecyclerView.Recycler recycler, RecyclerView.State state) {
        ArrayList<Integer> removeids = new ArrayList<Integer>();
        for (int i=0, size = visiblePositions.size(); i < size; i++) {
            int pos = visiblePositions.get(i);
            long childDefault = getDefaultUnit(pos);
            Rect frame = (Rect) this.itemRects.get(pos);
            frame.left += convertedDX;
            frame.right += convertedDX;
            frame.top += convertedDY;
            frame.bottom += convertedDY;

            //intersection check
            if (frame.intersects(visibleRect.left, visibleRect.top, visibleRect.right,
                    visibleRect.bottom)) {
                itemRects.put(pos, frame);
                // The recycler supplies a bound view for the position; the engine measures it
                // against the item's default unit and places it at the shifted frame.
                View child = recycler.getViewForPosition(pos);
                KonyCollectionViewBaseAdapter.ViewHolder holder = (KonyCollectionViewBaseAdapter.ViewHolder) child.getTag();
                layoutEngine.measureChild(this, child, holder.cloneBox.flexParams, childDefault);
                layoutEngine.layoutChild(this, child, holder.cloneBox.flexParams, frame);
                // Removal is deferred to the second loop so that the list being iterated does not
                // shrink under the index.
                removeids.add(pos);
            }
        }

        //Remove the ones that were reused from visible positions cache
        for (int i = 0, size = removeids.size(); i < size; i++) {
            int val = removeids.get(i);
            // The cast selects remove(Object), so the position value is removed rather than the
            // element at that index.
            visiblePositions.remove((Object) val);
        }
    }

    /**
     * Syncs each attached child's cached frame with its real bounds, then recycles the children
     * outside the viewport and keeps their positions so they can come back when scrolled into
     * view.
     */
    private void recycleOffscreenChildren(int convertedDX, int convertedDY, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //Recycle views not fitting into cached visible rect
        ArrayList<View> offscreenChildren = new ArrayList<View>();
        for (int i = 0, size = getChildCount(); i < size; i++) {
            View child = this.getChildAt(i);
            int position = this.collectionView.getChildAdapterPosition(child);
            // The child's adapter position must have a cached frame; the Rect is updated in place.
            Rect frame = (Rect) this.itemRects.get(position);
            frame.left = child.getLeft();
            frame.right = child.getRight();
            frame.top = child.getTop();
            frame.bottom = child.getBottom();
            if (!frame.intersects(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom)) {
                offscreenChildren.add(child);
                this.visiblePositions.add(new Integer(position));
            }
        }
        // Recycling happens after the scan because removing views while walking getChildAt indices
        // would skip children.
        for (int i = 0, size = offscreenChildren.size(); i < size; i++) {
            this.removeAndRecycleView(offscreenChildren.get(i), recycler);
        }
    }

    /**
     * Resets offsets and detaches every view; itemRects is left for the next full layout to clear.
     */
    @Override
    public void clearLayoutInfo() {
        layoutInvalidated = true;
        //Clean up/reset the state
        this.contentOffsetX = 0;
        this.contentOffsetY = 0;
        removeAllViews();
        visiblePositions.clear();
    }

    @Override
    public void notifyDataInserted(int changeStart, int changeCount) {
        // Clears any pending skip so that the layout pass following the insert actually runs.
        bSkipLayout = false;
        // With no children there is nothing cached to shift; the next layout will be a full one.
        if (getChildCount() == 0) return;
        if (layoutInvalidated) {
            layoutInvalidated = false;
            return;
        }

        //mark the range positions to be layed out.
        needsRangeLayout = true;
        this.changeStart = changeStart;
        this.changeCount = changeCount;

        // Walks positions from high to low so that moving i to i + changeCount never overwrites an
        // entry not yet moved. Example: inserting 2 at position 3 over positions 0..5 moves 5→7,
        // 4→6, 3→5. Using size - 1 as the top position assumes keys run contiguously from 0.
        int size = itemRects.size() - 1;
        for (int i = size; i > changeStart - 1 ; i--) {
            Object rect = itemRects.get(i);
            if (rect != null) {
                itemRects.remove(i);
            }
            itemRects.put(i + changeCount, rect);
            int index = visiblePositions.indexOf(i);
            // Only a position that was in the cache is moved; an attached one stays out of it.
            if (index != -1) {
                visiblePositions.remove(index);
                visiblePositions.add(i+changeCount);
            }
        }
    }

    @Override
    public void notifyDataRemoved(int changeStart, int changeCount) {

        if (getChildCount() == 0) return;
        // Makes the next onLayoutChildren return early, since the removed views and frames are
        // dealt with here directly.
        bSkipLayout = true;
        this.changeStart = changeStart;
        this.changeCount = changeCount;
        int end = changeStart + changeCount;
        // Drops the frame, the cache entry and any attached view of each removed position.
        for (int i = changeStart; i < end; i++) {
            if (itemRects.get(i) != null) {
                itemRects.remove(i);
            }
            int index = visiblePositions.indexOf(i);
            if (index != -1) {
                visiblePositions.remove(index);
            }
            View child = this.findViewByPosition(i);
            if (child != null) {
                this.removeAndRecycleView(child, recycler);
            }
        }
        int size = itemRects.size();
        if (size > 0) {
            int lastChildIndex = itemRects.keyAt(size-1);
            //shift the cached positions based on the change count.
            for (int i = end; i <= lastChildIndex; i++) {
                Object rect = itemRects.get(i);
                if (rect != null) {
                    itemRects.remove(i);
                }
                itemRects.put(i - changeCount, rect);
                int index = visiblePositions.indexOf(i);
                if (index != -1) {
                    visiblePositions.remove(index);
                    visiblePositions.add(i - changeCount);
                }
            }
        }
    }

    @Override
    public int getLayoutManagerOrientation() {
        return 3;
    }

    @Override
    public void handleOrientationChange() {
        // Layout is thrown away and rebuilt on the next pass, because frames depend on the view's
        // size.
        clearLayoutInfo();
    }

    @Override
    public void doLayout(View child) {}

    public KonyFlexLayout.LayoutParams getFlexLayoutParams(int fromPosition) {
        return ((KonyCollectionViewBaseAdapter)collectionView.getAdapter()).getFlexLayoutParams(fromPosition);
    }

    @Override
    public int getFlexWidth() {
        return getWidth();
    }

    @Override
    public int getFlexHeight() {
        return getHeight();
    }

    @Override
    public int getFlexMeasuredWidth() {
        return 0;
    }

    @Override
    public int getFlexMeasuredHeight() {
        return 0;
    }

    public long getDefaultUnit(int position) {
        return ((KonyCollectionViewBaseAdapter)collectionView.getAdapter()).getDefaultUnit(position);
    }

    @Override
    public long getDefaultUnit() {
        return defaultUnit;
    }

    public boolean hasAutoGrowHeight(int position) {
        return ((KonyCollectionViewBaseAdapter)collectionView.getAdapter()).hasAutoGrowHeight(position);
    }

    /**
     * Measures with AT_MOST specs bounded by this manager's size and writes the result into lp. A
     * GONE view is not re-measured, so its last measured size is reported.
     */
    @Override
    public int[] getPreferredSize(View view, KonyFlexLayout.LayoutParams lp) {
        if (view.getVisibility() != View.GONE) {
            view.measure(View.MeasureSpec.makeMeasureSpec(this.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(this.getHeight(), View.MeasureSpec.AT_MOST));
        }
        lp.width = view.getMeasuredWidth();
        lp.height = view.getMeasuredHeight();

        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public int getScrollDirection() {
        return this.scrollDirection;
    }

    @Override
    public int getContentOffsetXMeasured() {
        return this.contentOffsetX;
    }


    @Override
    public int getContentOffsetYMeasured() {
        return this.contentOffsetY;
    }

    @Override
    public boolean isAtPullablePositionInXAxis() {
        return isReachBeginHorizontally();
    }

    @Override
    public boolean isAtPullablePositionInYAxis() {
        return isReachBeginVertically();
    }

    @Override
    public boolean isAtPushablePositionInXAxis() {
        return isReachEndHorizontally();
    }

    @Override
    public boolean isAtPushablePositionInYAxis() {
        return isReachEndVertically();
    }

    @Override
    public boolean isChildAlign_RighttoLeft_OR_BottomtoTop() {
        return false;
    }

    /**
     * In vertical-only mode the X-axis query is answered from the Y offset, so pull detection
     * follows the one scrollable axis; with both axes each query checks its own axis.
     */
    public boolean isReachBeginHorizontally() {
        if (this.scrollDirection == 3 ||
                this.scrollDirection == 1) {
            return this.contentOffsetX == 0;
        } else if (this.scrollDirection == 2) {
            return this.contentOffsetY == 0;
        }
        return false;
    }

    /**
     * Mirrors isReachBeginHorizontally: horizontal-only mode answers the vertical query from the X
     * offset.
     */
    public boolean isReachBeginVertically() {
        if (this.scrollDirection == 3) {
            return this.contentOffsetX == 0;
        } else if (this.scrollDirection == 2 ||
                this.scrollDirection == 1) {
            return this.contentOffsetY == 0;
        } else {
            return false;
        }
    }

    /**
     * Compares against maxOffsetX/Y, so it is meaningful only after a layout pass has set them.
     */
    public boolean isReachEndHorizontally() {

        if (this.scrollDirection == 3 ||
                this.scrollDirection == 1) {
            return this.contentOffsetX >= this.maxOffsetX;
        } else if (this.scrollDirection == 2) {
            return this.contentOffsetY >= this.maxOffsetY;
        }
        return false;
    }

    public boolean isReachEndVertically() {
        if (this.scrollDirection == 3) {
            return this.contentOffsetX >= this.maxOffsetX;
        } else if (this.scrollDirection == 2 ||
                this.scrollDirection == 1) {
            return this.contentOffsetY >= this.maxOffsetY;
        } else {
            return false;
        }
    }

    /**
     * True only strictly between 0 and the maximum, checked after the delta is added but before
     * clamping. Threshold-based events therefore do not fire from a scroll that starts at 0 with
     * the offset still 0, and they do not fire once the offset passes the end.
     */
    @Override
    public boolean canCollectionScrollHorizontally() {
        if (scrollDirection != 3 && scrollDirection != 1) {
            return false;
        }
        return contentOffsetX != 0 && contentOffsetX < maxOffsetX;
    }

    @Override
    public boolean canCollectionScrollVertically() {
        if (scrollDirection != 2 && scrollDirection != 1) {
            return false;
        }
        return contentOffsetY != 0 && contentOffsetY < maxOffsetY;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollContentHorizontally(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollContentVertically(dy, recycler, state);
    }

    @Override
    public boolean canScrollHorizontally() {
        return (scrollDirection == 1 ||
                scrollDirection == 3);
    }

    @Override
    public boolean canScrollVertically() {
        return (scrollDirection == 1 ||
                scrollDirection == 2);
    }

    /**
     * Does nothing until the first layout has completed, and the position must have a cached
     * frame. The frame's left/top plus the current offset gives the item's content coordinate,
     * which becomes the new offset. The layout pass this triggers is skipped.
     */
    @Override
    public void scrollToPosition(int position) {
        if (!layoutCompleted) {
            return;
        }
        bSkipLayout = true;
        Rect r = (Rect) itemRects.get(position);
        int x = r.left + this.contentOffsetX;
        int y = r.top + this.contentOffsetY;
        int dx = 0;
        int dy = 0;
        if (this.contentOffsetX > x) {
            // dx is the negated movement, i.e. how far children shift. Example: offset 100 and
            // frame left 250 give x 350 and dx -250, so children move 250 px left and the item
            // lands at the left edge.
            dx = this.contentOffsetX - x;
        } else {
            dx = x - this.contentOffsetX;
            dx = -dx;
        }
        if (this.contentOffsetX > y) {
            dy = this.contentOffsetY - y;
        } else {
            dy = y - this.contentOffsetY;
            dy = -dy;
        }

        this.contentOffsetX = x;
        this.contentOffsetY = y;

        if (dx == 0 && dy == 0) {
            return;
        }

        // Clamps at the end. Example: max 300 and target 350 give an overscroll of 50, so dx -250
        // becomes -200 and the offset becomes 300.
        if (this.contentOffsetX > this.maxOffsetX) {
            int overScrollX = this.contentOffsetX - this.maxOffsetX;
            if (dx > 0) {
                dx -= overScrollX;
            } else {
                dx += overScrollX;
            }

            this.contentOffsetX = this.maxOffsetX;
        }

        collectionView.offsetChildrenHorizontal(dx);
        if (this.contentOffsetY > this.maxOffsetY) {
            int overScrollY = this.contentOffsetY - this.maxOffsetY;
            if (dy > 0) {
                dy -= overScrollY;
            } else {
                dy += overScrollY;
            }
            this.contentOffsetY = this.maxOffsetY;
        }
        collectionView.offsetChildrenVertical(dy);

        // dx/dy already describe child movement, so they are passed to layChildren unnegated.
        layChildren(dx, dy, recycler, recyclerState);
    }

    @Override
    public void setContentOffset(long x, long y) {
        this.longScrollX = x;
        this.longScrollY = y;
        if (layoutCompleted) {
            //get the actual pixels corresponding to these offsets.
            int actualX = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(this.longScrollX, KonyFlexLayout.UnitSize.DIP,
                    collectionView.getMeasuredWidth());
            int actualY = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(this.longScrollY, KonyFlexLayout.UnitSize.DIP,
                    collectionView.getMeasuredHeight());

            int dx = 0;
            int dy = 0;
            // dx is the signed pixel difference between target and current offset.
            if (actualX > this.contentOffsetX) {
                dx = actualX - this.contentOffsetX;
            } else {
                dx = this.contentOffsetX - actualX;
                dx = -dx;
            }
            if (actualY > this.contentOffsetY) {
                dy = actualY - this.contentOffsetY;
            } else {
                dy = this.contentOffsetY - actualY;
                dy = -dy;
            }

            if (dx == 0 && dy == 0) {
                return;
            }

            //Adjust the dx for end bound case
            this.contentOffsetX += dx;
            // Clamps the target to 0..max and reduces dx to the distance actually moved. Example:
            // current 100, max 300, target 500 gives dx 400; 500 overshoots, so the offset is
            // restored to 100, dx becomes 200 and the offset ends at 300.
            if (dx > 0) {
                if (this.contentOffsetX > this.maxOffsetX) {
                    this.contentOffsetX -= dx;
                    dx = this.maxOffsetX - Math.abs(this.contentOffsetX);
                    this.contentOffsetX = this.maxOffsetX;
                }
            } else if (this.contentOffsetX < 0) {
                this.contentOffsetX -= dx;
                dx = -this.contentOffsetX;
                this.contentOffsetX = 0;
            }

            // Children move opposite to the offset change.
            collectionView.offsetChildrenHorizontal(-dx);
            //Check if bound is crossed and layout widget cannot be scrolled further
            this.contentOffsetY += dy;
            if (dy > 0) {
                if (this.contentOffsetY > this.maxOffsetY) {
                    this.contentOffsetY -= dy;
                    dy = this.maxOffsetY - Math.abs(this.contentOffsetY);
                    this.contentOffsetY = this.maxOffsetY;
                }
            } else if (this.contentOffsetY < 0) {
                this.contentOffsetY -= dy;
                dy = -this.contentOffsetY;
                this.contentOffsetY = 0;
            }

            collectionView.offsetChildrenVertical(-dy);

            // Cached frames get the same negative shift the children received.
            layChildren(-dx, -dy, recycler, recyclerState);
        } else {
            contentOffsetDirty = true;
        }
    }

    /**
     * Set the contentWidth and contentHeight to define the size of the children scrollview
     */
    public void setContentSize(int width, int height) {
        contentWidthLimit = width;
        contentHeightLimit = height;
    }

    @Override
    public void setOnItemDisplayListener(LuaCollectionView.OnItemDisplayListener listener) {
        itemDisplayListener = listener;
    }

    /**
     * Reports the holder's adapter position and its clone box; without a listener nothing happens.
     */
    public void onItemDisplay(View view) {
        KonyCollectionViewBaseAdapter.ViewHolder holder = (KonyCollectionViewBaseAdapter.ViewHolder) view.getTag();
        if (itemDisplayListener != null) {
            itemDisplayListener.onItemDisplay(holder.getAdapterPosition(), holder.cloneBox);
        }
    }

    public void setScrollDirection(int direction) {
        this.scrollDirection = direction;
    }

    @Override
    public void setReachBeginOffset(long x, long y) {
        this.reachBeginOffsetX = x;
        this.reachBeginOffsetY = y;
    }

    @Override
    public void setReachEndOffset(long x, long y) {
        // Passing -1 for an axis disables its threshold, leaving only the exact end-of-content
        // event.
        this.reachEndOffsetX = x;
        this.reachEndOffsetY = y;
    }

    @Override
    public void setScrollEventsListener(LuaCollectionView.IScrollEventsListener listener) {
        scrollListener = listener;
    }

    /**
     * Returns the distance actually scrolled, as RecyclerView requires, after clamping to
     * 0..maxOffsetX. Example: offset 280, max 300, dx 50 overshoots to 330, so the offset is
     * restored to 280, dx becomes 20 and 20 is returned, which tells RecyclerView that scrolling
     * stopped at the edge.
     */
    public int scrollContentHorizontally(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0) return 0;

        scrollEdge = dx > 0 ? forwardEdge : pendingOffsetX;
        scrollEventFlag = 0;

        if (scrollEdge == forwardEdge) {
            this.contentOffsetX += dx;
            if (scrollListener != null && canCollectionScrollHorizontally()) {
                //reaching end
                if (previousOffsetX < reachEndThresholdX && this.contentOffsetX >= reachEndThresholdX) {
                    scrollListener.onReachingEnd(scrollEventFlag);
                }
            }
            if (this.contentOffsetX > this.maxOffsetX) {
                this.contentOffsetX -= dx; // restore the content offset
                dx = this.maxOffsetX - Math.abs(this.contentOffsetX);
                this.contentOffsetX = this.maxOffsetX;
            }

            // Checking whether contentOffsetX is equal to maxOffsetX and previousOffsetX is not maxOffsetX
            if (scrollListener != null && reachEndThresholdX == -1) {
                if ((previousOffsetX != maxOffsetX) &&  (contentOffsetX == maxOffsetX)) {
                    scrollListener.onReachingEnd(scrollEventFlag);
                }
            }
        } else {
            this.contentOffsetX += dx;
            if (scrollListener != null && canCollectionScrollHorizontally()) {
                //reaching begin
                if (previousOffsetX > reachBeginThresholdX && reachBeginThresholdX >= this.contentOffsetX) {
                    scrollListener.onReachingBegining(scrollEventFlag);
                }
            }

            if (this.contentOffsetX < 0) {
                this.contentOffsetX -= dx; // restore the content offset
                dx = -this.contentOffsetX;
                this.contentOffsetX = 0;
            }
            if (scrollListener != null && reachBeginThresholdX == -1) {
                if (previousOffsetX != 0 && this.contentOffsetX == 0) {
                    scrollListener.onReachingBegining(scrollEventFlag);
                }
            }
        }
        // Stored after clamping and event checks, so the next call compares against the settled
        // offset.
        previousOffsetX = this.contentOffsetX;
        collectionView.offsetChildrenHorizontal(-dx);

        // Cached frames shift by the same amount as the children, opposite to the scroll.
        layChildren(-dx, 0, recycler, state);

        return dx;
    }

    /**
     * Vertical twin of scrollContentHorizontally, working on Y offsets and using event flag 1; it
     * returns the clamped distance.
     */
    public int scrollContentVertically(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0) return 0;

        scrollEdge = dy > 0 ? forwardEdge : pendingOffsetX;
        scrollEventFlag = 1;

        if (scrollEdge == forwardEdge) {
            this.contentOffsetY += dy;
            if (scrollListener != null && canCollectionScrollVertically()) {
                //reaching end
                if (previousOffsetY < reachEndThresholdY && this.contentOffsetY >= reachEndThresholdY) {
                    scrollListener.onReachingEnd(scrollEventFlag);
                }
            }
            if (this.contentOffsetY > this.maxOffsetY) {
                this.contentOffsetY -= dy; // restore the content offset
                dy = this.maxOffsetY - Math.abs(this.contentOffsetY);
                this.contentOffsetY = this.maxOffsetY;
            }

            if (scrollListener != null && reachEndThresholdY == -1) {
                if (previousOffsetY != maxOffsetY && this.contentOffsetY == this.maxOffsetY) {
                    scrollListener.onReachingEnd(scrollEventFlag);
                }
            }
        } else {
            this.contentOffsetY += dy;
            if (scrollListener != null && canCollectionScrollVertically()) {
                //reaching begin
                if (previousOffsetY > reachBeginThresholdY && reachBeginThresholdY >= this.contentOffsetY) {
                    scrollListener.onReachingBegining(scrollEventFlag);
                }
            }

            if (this.contentOffsetY < 0) {
                this.contentOffsetY -= dy; // restore the content offset
                dy = -this.contentOffsetY;
                this.contentOffsetY = 0;
            }

            if (scrollListener != null && reachBeginThresholdY == -1 && previousOffsetY != 0 && this.contentOffsetY == 0) {
                scrollListener.onReachingBegining(scrollEventFlag);
            }
        }
        previousOffsetY = this.contentOffsetY;
        collectionView.offsetChildrenVertical(-dy);

        layChildren(0, -dy, recycler, state);

        return dy;
    }


    /**
     * Delegates to the engine with the shared viewport and caches; it relies on the recycler saved
     * by an earlier layout pass.
     */
    public void refreshPosition(int position) {
        this.layoutEngine.refreshPosition(this,recycler,visibleRect,itemRects,position,this.visiblePositions);
    }

    @Override
    public void addDirtyChild(View child) {
        dirtyChildren.add(child);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        KonyApplication.getKonyLoggerInstance().log(0,TAG,"onLayoutChildren");
        // A skip set by a removal or by scrollToPosition is consumed by exactly one pass.
        if (bSkipLayout) {
            bSkipLayout = false;
            return;
        }
        if (contentOffsetDirty) {
            //get the actual pixels corresponding to these offsets.
            this.contentOffsetX = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(this.longScrollX, KonyFlexLayout.UnitSize.DIP,
                    collectionView.getMeasuredWidth());
            this.contentOffsetY = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(this.longScrollY, KonyFlexLayout.UnitSize.DIP,
                    collectionView.getMeasuredHeight());
            contentOffsetDirty = false;
        }

        //Calculate thresholds for reachBegin
        reachBeginThresholdX = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(reachBeginOffsetX, KonyFlexLayout.UnitSize.DIP,
                collectionView.getMeasuredWidth());
        reachBeginThresholdY = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(reachBeginOffsetY, KonyFlexLayout.UnitSize.DIP,
                collectionView.getMeasuredHeight());

        //Calculate thresholds for reachEnd
        if (reachEndOffsetX != -1) {
            reachEndThresholdX = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(reachEndOffsetX, KonyFlexLayout.UnitSize.DIP,
                    collectionView.getMeasuredWidth());
        }

        if (reachEndOffsetY != -1) {
            reachEndThresholdY = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(reachEndOffsetY, KonyFlexLayout.UnitSize.DIP,
                    collectionView.getMeasuredHeight());
        }

        int count = getChildCount();
        //Relayout only the dirty children when views are already attached
        if (dirtyChildren.size() > 0 && count > 0) {
            Iterator it = dirtyChildren.iterator();
            while (it.hasNext()) {
                View child = (View) it.next();
                int position = getPosition(child);
                if (position >= 0) {
                    this.layoutEngine.measureAndLayout(this, child, this.contentOffsetX, this.contentOffsetY);
                    Rect newFrame = (Rect) itemRects.get(position);
                    newFrame.left = child.getLeft();
                    newFrame.right = child.getRight();
                    newFrame.top = child.getTop();
                    newFrame.bottom = child.getBottom();
                }
            }
            dirtyChildren.clear();
            return;
        }

        // An empty adapter leaves no views attached and skips all size bookkeeping.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }

        // Kept for calls made outside the layout pass.
        this.recycler = recycler;
        this.recyclerState = state;
        //we need to layout only the items corresponding to the modified range.
        //The rest can be left untouched.
        if (needsRangeLayout) {
            //reset the flag here... will be set if there is any dataset change going forward.
            this.contentSize = this.layoutEngine.performLayoutForRange(this, recycler, state, visibleRect, visiblePositions, itemRects,
                    changeStart, changeCount, contentSize);
            needsRangeLayout = false;
        } else {
            //resetLayout state and all children as data is not stable
            this.detachAndScrapAttachedViews(recycler);
            visiblePositions.clear();
            itemRects.clear();
            //get the visible rect corresponding to our parent hit rect.
            collectionView.getHitRect(visibleRect);
            // Moves the hit rect to the origin while keeping its size, so frames are in
            // viewport-relative coordinates.
            visibleRect.offsetTo(0, 0);
            if (contentWidthLimit != -1 && contentHeightLimit != -1) {

                // contentWidth/Height still hold the previous pass's viewport size here. Example:
                // previous width 1080 and limit 800 clip visibleRect.right to 800.
                if (contentWidthLimit < contentWidth || contentHeightLimit < contentHeight) {
                    if (contentWidthLimit < contentWidth) {
                        visibleRect.right = contentWidthLimit;
                    }

                    if (contentHeightLimit < contentHeight) {
                        visibleRect.bottom = contentHeightLimit;
                    }
                } else {
                    visibleRect = new Rect(0, 0, visibleRect.right - visibleRect.left, visibleRect.bottom - visibleRect.top);
                }
            } else {
                //make the visible rect relative to its origin
                visibleRect.right = visibleRect.right - visibleRect.left;
                visibleRect.bottom = visibleRect.bottom - visibleRect.top;
            }
            this.contentSize = this.layoutEngine.performLayout(this, recycler, state, visibleRect, visiblePositions, itemRects);
        }

        // Content is never smaller than the viewport. Fixed limits replace the engine's size, and
        // the floor is applied again afterwards, so max offsets stay non-negative.
        contentWidth = visibleRect.right - visibleRect.left;
        contentHeight = visibleRect.bottom - visibleRect.top;
        if (contentSize[0] < contentWidth) {
            contentSize[0] = contentWidth;
        }

        if (contentSize[1] < contentHeight) {
            contentSize[1] = contentHeight;
        }

        if (contentWidthLimit != -1 && contentHeightLimit != -1) {
            contentSize[0] = contentWidthLimit;
            contentSize[1] = contentHeightLimit;
        }

        if (contentSize[0] < contentWidth) {
            contentSize[0] = contentWidth;
        }

        if (contentSize[1] < contentHeight) {
            contentSize[1] = contentHeight;
        }


        //set the scrollable width and height
        maxOffsetX = Math.abs(contentSize[0] - contentWidth);
        maxOffsetY = Math.abs(contentSize[1] - contentHeight);

        //if any offset goes beyond the sizes, crop them.
        int dx = 0;
        int dy = 0;
        boolean reLayoutRequired = false;
        // If the content has shrunk below the current offset, the offset is pulled back. Example:
        // offsetY 3500 against max 3080 gives dy 420 and offset 3080, and cached frames are
        // shifted by +420.
        if (contentOffsetX > maxOffsetX) {
            dx = contentOffsetX - maxOffsetX;
            contentOffsetX = maxOffsetX;
            reLayoutRequired = true;
        }
        if (contentOffsetY > maxOffsetY) {
            dy = contentOffsetY - maxOffsetY;
            contentOffsetY = maxOffsetY;
            reLayoutRequired = true;
        }
        if (reLayoutRequired) {
            layChildren(dx, dy, recycler, state);
        }
    }
}
