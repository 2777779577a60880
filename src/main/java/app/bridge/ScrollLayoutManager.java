package app.bridge;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

public class ScrollLayoutManager extends BaseScrollManager{

    /**
     * Fill cursor and line-building state shared by the layout, scroll and edge methods; created
     * on first use by ensureHelpers.
     */
    public LayoutState layoutState;
    /**
     * Axis helper created by ensureHelpers from the internal orientation; its main methods measure
     * along the scroll axis and its cross methods measure across lines.
     */
    private LayoutAxisHelper orientationHelper;
    boolean dirty = false;
    /**
     * Recycler and state from the latest onLayoutChildren call; scrollBy, scrollToPosition and the
     * edge queries read these fields instead of parameters, so they stay null until the first
     * layout pass.
     */
    RecyclerView.Recycler recycler;
    RecyclerView.State state;

    /**
     * Set when assignSpanOffsets finalizes a line going forward; fillLayout's pending blocks read
     * and clear it so they check page progress only at line boundaries, and layoutChunk uses it to
     * stop right after a finished line while a pending fill runs.
     */
    boolean recycleScheduled = false;
    /**
     * While set, fillLayout keeps laying out past the viewport, dropping finished pages, until the
     * content reaches the current scroll offset plus one viewport.
     */
    boolean fillPending = false;
    /**
     * While set, fillLayout keeps laying out until layoutState.currentPosition passes
     * pendingPosition, then derives the scroll offset from that item's cached geometry.
     */
    boolean anchorPending = false;
    /**
     * Adapter position that anchorPending scrolls to; setScrollOffset and setSize also set it, to
     * the first attached position shifted by the change count.
     */
    int pendingPosition = -1;
    /**
     * Set by resetLayout so that the next setScrollOffset or setSize call returns at once,
     * clearing the flag.
     */
    boolean suppressNotifications = false;

    private boolean suppressed = false;
    /**
     * Reused for every layout pass; reset before anchor resolution and again in onLayoutCompleted.
     */
    final AnchorInfo anchorInfo = new AnchorInfo();

    // 1 = horizontal, 2 = vertical
    private int orientation;
    /**
     * May be null; when present it applies item and line spacing at the start of each layout pass.
     */
    private SpacingDecoration itemDecoration;
    private KonyCollectionView recyclerView;
    private ViewportState viewport;
    private ViewportEvent itemDisplayListener;
    /**
     * Position that resolveAnchor honours on the next real layout pass; -1
     * (RecyclerView.NO_POSITION) means none, and onLayoutCompleted clears it after each pass.
     */
    int pendingScrollPosition = -1;
    /**
     * Set by setScrollOffsetFixed before the first completed layout, so onLayoutChildren converts
     * pendingOffsetX and pendingOffsetY to pixels once.
     */
    boolean restoreOffsets = false;
    /**
     * Carries a pull offset into one more anchor computation after the pull state returns to 0;
     * see AnchorInfo.assignFromChild.
     */
    private boolean restoreScrollPending;

    // 0 = horizontal, 1 = vertical
    int scrollDirection = 1;
    /**
     * Updated by the canScroll* overrides and by scrollBy, which clears the scroll axis flag when
     * a scroll consumes nothing; edge callbacks only fire while the flag is set.
     */
    boolean horizontalScrollable = true;
    boolean verticalScrollable = true;
    /**
     * Offsets after the previous reported scroll, so an edge callback fires on the scroll that
     * crosses a threshold rather than on every scroll beyond it.
     */
    int lastScrollX = 0;
    int lastScrollY = 0;
    /**
     * Edge thresholds in pixels, recomputed from the fixed-unit begin/end offsets on each layout
     * pass; an end value of -1 means no end threshold was set.
     */
    int beginPxX = 0;
    int beginPxY = 0;
    int endPxX = -1;
    int endPxY = -1;
    /**
     * Thresholds as passed to setSizeFixed and setSpanFixed, before conversion against the
     * measured width or height.
     */
    long beginOffsetX = 0;
    long beginOffsetY = 0;
    long endOffsetX = -1;
    long endOffsetY = -1;
    /**
     * Current scroll position as a pixel distance from the start of the content; getCurrentOffset
     * picks the scroll axis value, and fillLayout shifts children by its negative to turn content
     * coordinates into viewport coordinates.
     */
    public int scrollOffsetX;
    public int scrollOffsetY;
    /**
     * Requested offsets in the same fixed units as the thresholds, waiting for conversion once the
     * view is measured.
     */
    public long pendingOffsetX;
    public long pendingOffsetY;

    /**
     * Maps the external orientation 1 to internal 2 (vertical) and any other value to internal 1
     * (horizontal), the codes used by the rest of this class; the helpers are created later by
     * ensureHelpers.
     */
    public ScrollLayoutManager(int aOrientation, SpacingDecoration aItemDecoration, KonyCollectionView recyclerView) {
        if (aOrientation == 1) {
            orientation = 2;
        }else{
            orientation = 1;
        }
        itemDecoration = aItemDecoration;
        this.recyclerView = recyclerView;
    }

    /**
     * Returns the internal code, 1 horizontal or 2 vertical, not the value given to the
     * constructor.
     */
    public int getLayoutOrientation() {
        return orientation;
    }


    /**
     * Reacts to a change of count items at index: when it lies at or before the first attached
     * child, cached geometry no longer matches, so the cache is cleared and the next pass relays
     * from item 0, filling forward until the old scroll offset is reached again. Changes after the
     * first attached item leave the layout alone. Example: first child at position 10, 3 items
     * changed at 4, gives pendingPosition 13 and currentPosition 4.
     */
    @Override
    public void setScrollOffset(int index, int count){
        if(getChildCount() == 0) return;
        if(suppressNotifications){
            suppressNotifications = false;
            return;
        }

        int currentStartPostion = 0;
        View view = getChildAt(0);
        if (view != null) {
            currentStartPostion = getPosition(view);
        }

        if(index <= currentStartPostion){
            if (layoutState != null) {
                layoutState.cachedItemResults.clear();
            }
            // Makes the next resolveAnchor start at item 0, because positions before the viewport
            // have moved.
            pendingScrollPosition = 0;
            currentStartPostion += count;
            pendingPosition = currentStartPostion;
            // Drives fillLayout to relay pages from the top until scrollOffsetX/Y is reached,
            // rebuilding the cache on the way.
            fillPending = true;
            layoutState.currentPosition = index;
        }

    }

    /**
     * Same handling as setScrollOffset: a change at or before the first attached child clears the
     * cache and schedules a refill from item 0 up to the stored scroll offset.
     */
    @Override
    public void setSize(int index, int count){
        if(getChildCount() == 0) return;
        if(suppressNotifications){
            suppressNotifications = false;
            return;
        }

        int currentStartPostion = 0;
        View view = getChildAt(0);
        if (view != null) {
            currentStartPostion = getPosition(view);
        }

        if(index <= currentStartPostion){
            if (layoutState != null) {
                layoutState.cachedItemResults.clear();
            }
            pendingScrollPosition = 0;
            currentStartPostion += count;
            pendingPosition = currentStartPostion;
            fillPending = true;
            layoutState.currentPosition = index;
        }

    }

    /**
     * Drops every child and all cached geometry and returns to offset 0, so the next layout pass
     * starts from item 0; does nothing when no child is attached. The suppress flag turns the next
     * setScrollOffset or setSize call into a no-op, since the layout is already discarded.
     */
    @Override
    public void resetLayout(){
        if(getChildCount() == 0) return;
        suppressNotifications = true;
        pendingScrollPosition = 0;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        pendingScrollPosition = -1;
        if (layoutState != null) {
            layoutState.currentPosition = 0;
            layoutState.cachedItemResults.clear();
        }
        removeAllViews();
    }

    /**
     * A data change discards the layout instead of keeping positions.
     */
    @Override
    public void onDataChanged() {
        resetLayout();
    }


    /**
     * Both dimensions wrap content; layoutChunk replaces a WRAP_CONTENT width with the manager's
     * width before measuring.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Anchors on the first attached child (the last when layoutFromEnd) that overlaps the visible
     * area, with the fallbacks of findReferenceView; returns false when no child is attached or
     * none qualifies.
     */
    private boolean updateAnchorFromExisting(
            RecyclerView.Recycler recycler, RecyclerView.State state,
            AnchorInfo anchorInfo) {
        if (getChildCount() == 0) {
            return false;
        }
        final View referenceChild = anchorInfo.layoutFromEnd ? findReferenceChildFromEnd(recycler, state) :
                findReferenceChildFromStart(recycler, state);
        if (referenceChild != null) {
            anchorInfo.assignFromChild(referenceChild);
            if (!state.isPreLayout() && supportsPredictiveItemAnimations()) {
                // validate this child is at least partially visible. if not, anchor at the
                // padding edge instead
                boolean notVisible = orientationHelper.getStartWithMargin(referenceChild)
                        >= orientationHelper.getEndAfterPadding()
                        || orientationHelper.getEndWithMargin(referenceChild)
                        < orientationHelper.getStartAfterPadding();
                if (notVisible) {
                    anchorInfo.coordinate = anchorInfo.layoutFromEnd
                            ? orientationHelper.getEndAfterPadding()
                            : orientationHelper.getStartAfterPadding();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Chooses the anchor in priority order: a valid pending scroll position, then an existing
     * child, then item 0 at the start padding edge.
     */
    private void resolveAnchor(
            RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo) {
        if (updateAnchorFromPending(state, anchorInfo)) {
            KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "updated anchor info from pending information");
            return;
        }

        if (updateAnchorFromExisting(recycler, state, anchorInfo)) {
            KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "updated anchor info from existing children");
            return;
        }
        KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "deciding anchor info for fresh state");
        anchorInfo.assignDefaultCoordinate();
        anchorInfo.position = 0;
    }

    /**
     * Applies only outside pre-layout; an out-of-range pendingScrollPosition is discarded and
     * reported as unused, while a valid one anchors that item at the start padding and fills
     * toward the end.
     */
    private boolean updateAnchorFromPending(
            RecyclerView.State state, AnchorInfo anchorInfo) {
        if (!state.isPreLayout()) {
            if (pendingScrollPosition != RecyclerView.NO_POSITION) {
                // validate scroll position
                if (pendingScrollPosition < 0 || pendingScrollPosition
                        >= state.getItemCount()) {
                    pendingScrollPosition = RecyclerView.NO_POSITION;
                    KonyApplication.getInstance().log(2, "KonyGridLayoutManager", "ignoring invalid scroll position "
                            + pendingScrollPosition);
                    return false;
                } else {
                    anchorInfo.position = pendingScrollPosition;
                    anchorInfo.layoutFromEnd = false;
                    anchorInfo.coordinate = orientationHelper.getStartAfterPadding();
                }
                return true;
            }
        }
        return false;
    }

    private View findReferenceChildFromEnd(
            RecyclerView.Recycler recycler, RecyclerView.State state) {
        return findLastVisibleChild(recycler, state);
    }

    private View findReferenceChildFromStart(
            RecyclerView.Recycler recycler, RecyclerView.State state) {
        return findFirstVisibleChild(recycler, state);
    }

    /**
     * Scans children from index 0 upward.
     */
    private View findFirstVisibleChild(
            RecyclerView.Recycler recycler, RecyclerView.State state) {
        return findReferenceView(0, getChildCount(), state.getItemCount());
    }

    /**
     * Scans from the last index down to 0, since end -1 is exclusive.
     */
    private View findLastVisibleChild(
            RecyclerView.Recycler recycler, RecyclerView.State state) {
        return findReferenceView(getChildCount() - 1, -1, state.getItemCount());
    }

    /**
     * Walks children from start toward end (exclusive) and returns the first in-range, non-removed
     * child whose line overlaps the area between the padding edges; bounds are widened by the
     * cached px so the whole line is tested, not only the centred item. Otherwise it returns the
     * first in-range child outside that area, else the first removed one, else null. Each child's
     * position needs an entry in cachedItemResults.
     */
    View findReferenceView(int start, int end, int itemCount) {
        ensureHelpers();
        View invalidMatch = null;
        View outOfBoundsMatch = null;
        int boundsStart = orientationHelper.getStartAfterPadding();
        int boundsEnd = orientationHelper.getEndAfterPadding();
        final int diff = end > start ? 1 : -1;
        for (int i = start; i != end; i += diff) {
            final View view = getChildAt(i);
            int position = getPosition(view);
            int spaceOffset = layoutState.cachedItemResults.get(position).px;
            if (position >= 0 && position < itemCount) {
                // Removed items are kept only as a last resort; for the rest, visible means line
                // start before the end edge and line end at or after the start edge, e.g. with
                // edges 0..1000 a line spanning 990..1040 counts.
                if (((RecyclerView.LayoutParams) view.getLayoutParams()).isItemRemoved()) {
                    if (invalidMatch == null) {
                        invalidMatch = view; // removed item, least preferred
                    }
                } else if (orientationHelper.getStartWithMargin(view) - spaceOffset < boundsEnd &&
                        orientationHelper.getEndWithMargin(view) + spaceOffset >= boundsStart) {
                    return view;
                } else if (outOfBoundsMatch == null) {
                    outOfBoundsMatch = view; // assume invisible, acceptable.
                }
            }
        }
        return outOfBoundsMatch != null ? outOfBoundsMatch : invalidMatch;
    }

    /**
     * Rebuilds the children from an anchor: converts stored fixed offsets and thresholds to
     * pixels, resolves the anchor, scraps all children and fills forward, starting a fresh line at
     * the cross-axis start.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "onLayoutChildren");
        // fillEnabled is raised by scrollToPosition and setScrollOffsetFixed right before they lay
        // out directly; the next layout pass consumes it and returns without touching the children
        // they placed.
        if(fillEnabled) {
            fillEnabled = false;
            return;
        }
        // Kept for scrollBy and the other methods that run outside this callback.
        this.recycler = recycler;
        this.state = state;
        ensureHelpers();
        if (itemDecoration != null) {
            itemDecoration.applyItemSpacing(this);
            itemDecoration.applyLineSpacing(this);
        }

        // Deferred offsets from setScrollOffsetFixed are converted now that the measured size is
        // known; negative results clamp to 0.
        if(restoreOffsets){
            scrollOffsetX =  (int) MeasureUtil.FlexMath.toPixels(pendingOffsetX, 268435456L, recyclerView.getMeasuredWidth());
            scrollOffsetY = (int) MeasureUtil.FlexMath.toPixels(pendingOffsetY, 268435456L, recyclerView.getMeasuredHeight());
            if(scrollOffsetX < 0){
                scrollOffsetX = 0;
            }
            if(scrollOffsetY < 0){
                scrollOffsetY =0;
            }
            // At offset 0 nothing has to be skipped, so the page-dropping fill is turned off.
            if(scrollOffsetX == 0 && scrollOffsetY==0){
                fillPending = false;
            }
            restoreOffsets = false;
        }

        // Recomputed each pass because they depend on the measured width and height; end
        // thresholds left at -1 stay unset.
        beginPxX = (int) MeasureUtil.FlexMath.toPixels(beginOffsetX, 268435456L, recyclerView.getMeasuredWidth());
        beginPxY = (int) MeasureUtil.FlexMath.toPixels(beginOffsetY, 268435456L, recyclerView.getMeasuredHeight());
        if(endOffsetX != -1){
           endPxX = (int) MeasureUtil.FlexMath.toPixels(endOffsetX, 268435456L, recyclerView.getMeasuredWidth());
        }
        if(endOffsetY != -1){
            endPxY = (int) MeasureUtil.FlexMath.toPixels(endOffsetY, 268435456L, recyclerView.getMeasuredHeight());
        }

        // With no items, every child is recycled and nothing else is laid out.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        anchorInfo.reset();
        anchorInfo.layoutFromEnd = false;
        resolveAnchor(recycler, state, anchorInfo);

        KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "Anchor info:" + anchorInfo);
        // Children are scrapped so fillLayout can get them back from the recycler as it fetches
        // positions.
        detachAndScrapAttachedViews( recycler);
        applyAnchor(anchorInfo);

        // Each pass starts a new line: the whole cross space is free, items start at the cross
        // padding, line size is 0 and no items are pending.
        layoutState.remainingSpace = orientationHelper.getCrossSpaceWithoutPadding();
        layoutState.anchorOffset = orientationHelper.getCrossStartPadding();

        layoutState.itemSize = 0;
        layoutState.itemResults.clear();
        // Cleared so fillLayout's pending blocks wait for the first finished line of this pass.
        recycleScheduled = false;
        fillLayout(recycler, layoutState, state);

    }


    /**
     * Lays out items with layoutChunk from layoutState.currentPosition while space remains or a
     * pending flag is set, and returns the main-axis pixels consumed, the starting availableSpace
     * minus what is left. When called for a scroll (scrollAmount valid) it first recycles children
     * the scroll moves out of view. The pending blocks act only right after a line has been
     * finished, which recycleScheduled marks.
     */
    int fillLayout(RecyclerView.Recycler recycler, LayoutState layoutState,
                   RecyclerView.State state) {

        int start = layoutState.availableSpace;
        if (layoutState.scrollAmount != LayoutState.INVALID_LAYOUT) {
            // A negative budget means existing children already cover more than was requested;
            // adding it caps recycling at the requested distance, e.g. 100 requested with 250
            // existing gives -150 and a scrollAmount of 100.
            if (layoutState.availableSpace < 0) {
                layoutState.scrollAmount += layoutState.availableSpace;
            }
            recycleByLayoutDirection(recycler, layoutState);
        }

        // hasValidPosition ends the loop once currentPosition leaves 0..itemCount-1, whatever the
        // flags say.
        while ((layoutState.availableSpace > 0 || fillPending || anchorPending) && layoutState.hasValidPosition(state)) {
            if(fillPending) {
                int size = this.layoutState.cachedItemResults.size();
                if (size > 0 && recycleScheduled) {
                    recycleScheduled = false;

                    // layoutState.offset is the main-axis content coordinate where the next line
                    // would start, so it marks the end of everything laid out so far.
                    int lastItemBoundary = this.layoutState.offset;
                    boolean bPageComplete = false;
                    // A page is one viewport of main-axis space; once used up, the budget is
                    // refilled with another page so the loop can go on.
                    if (this.layoutState.availableSpace <= 0) {
                        bPageComplete = true;
                        this.layoutState.availableSpace = orientationHelper.getEndAfterPadding();
                    }
                    // If the laid out items end before the current offset and more items remain, clear all the current views
                    if (lastItemBoundary < getCurrentOffset() && bPageComplete
                            && layoutState.hasValidPosition(state)) {
                        // Children hold content coordinates, so a finished page ending before the
                        // scroll offset is never shown; it is dropped while its geometry stays
                        // cached. Example: offset 2500 with a 1000 viewport drops the pages ending
                        // at 1000 and 2000.
                        removeAndRecycleAllViews(recycler);
                    } else if (lastItemBoundary >= getCurrentOffset() + orientationHelper.getEndAfterPadding()) {
                        fillPending = false;
                        orientationHelper.offsetChildren(-1 * getCurrentOffset());
                        break;
                    }
                }
            }

            if(anchorPending) {
                int size = this.layoutState.cachedItemResults.size();
                if (size > 0 && recycleScheduled) {
                    recycleScheduled = false;

                    boolean bPageComplete = false;
                    if (this.layoutState.availableSpace <= 0) {
                        bPageComplete = true;
                        this.layoutState.availableSpace = orientationHelper.getEndAfterPadding();
                    }

                    // Until the pending position has been laid out, clear the completed pages
                    if (this.layoutState.currentPosition <= pendingPosition
                            && bPageComplete) {
                        removeAndRecycleAllViews(recycler);
                    } else if (this.layoutState.currentPosition > pendingPosition) {
                        anchorPending = false;
                        ItemResult itemResult = this.layoutState.cachedItemResults.get(pendingPosition);
                        if(orientation == 1){
                            if(this.layoutState.currentPosition == state.getItemCount()){
                                scrollOffsetX = itemResult.right + itemResult.px - orientationHelper.getMainSpaceWithoutPadding();
                            }else{
                                scrollOffsetX = itemResult.left;
                            }
                        }else{
                            if(this.layoutState.currentPosition == state.getItemCount()){
                                scrollOffsetY = itemResult.bottom + itemResult.px - orientationHelper.getMainSpaceWithoutPadding();
                            }else{
                                scrollOffsetY = itemResult.top;
                            }
                        }

                        // Hands over to the fillPending logic, which keeps filling until content
                        // covers the new offset plus one viewport.
                        fillPending = true;
                    }
                }
            }

            // Places one item, or returns it to the recycler and steps currentPosition back when
            // it would open a line beyond the budget.
            layoutChunk(recycler, state, layoutState);
        }

        // Reached when items ran out before content covered the offset plus a viewport: the offset
        // is clamped to pageStartPoint, the last offset at which a full page of content still
        // fills the viewport. Example: content ending at 3200 with a 1000 viewport gives 2200, so
        // a requested 2500 becomes 2200.
        if(fillPending) {
            fillPending = false;
            int lastItemBoundary = this.layoutState.offset;
            int pageStartPoint = lastItemBoundary - orientationHelper.getEndAfterPadding();
            // With no items left and the first child's line starting after pageStartPoint, a
            // backward scroll by the gap lays out the lines before it; false keeps the whole gap
            // as fill budget instead of subtracting space already covered.
            if (!layoutState.hasValidPosition(state) && pageStartPoint > 0) {
                int position = getPosition(getChildAt(0));
                ItemResult itemResult = this.layoutState.cachedItemResults.get(position);
                if (orientation == 2) {
                    int top = itemResult.top  - itemResult.px;
                    if (top > pageStartPoint) {
                        // Bring the scroll edge back to where it should be
                        int dY = top - pageStartPoint;
                        scrollBy(-dY, false);

                    }
                } else {
                    int left = itemResult.left  - itemResult.px;
                    if (left > pageStartPoint) {
                        // Bring the scroll edge back to where it should be
                        int dX = left - pageStartPoint;
                        scrollBy(-dX, false);
                    }

                }
            }

            // Both branches shift children by the offset, clamped or not, moving content
            // coordinates into viewport coordinates.
            if (pageStartPoint > 0 && getCurrentOffset() > pageStartPoint) {
                if(orientation == 2){
                    scrollOffsetY = pageStartPoint;
                }else{
                    scrollOffsetX = pageStartPoint;
                }
                orientationHelper.offsetChildren(-getCurrentOffset());
            } else {
                orientationHelper.offsetChildren(-getCurrentOffset());
            }
        }
        // When anchorPending is still set after the loop, the same offset derivation as inside the
        // loop is applied and children are shifted into place.
        if(anchorPending) {
            anchorPending = false;
            ItemResult itemResult = this.layoutState.cachedItemResults.get(pendingPosition);
            if(orientation == 1){
                if(this.layoutState.currentPosition == state.getItemCount()){
                    scrollOffsetX = itemResult.right + itemResult.px - orientationHelper.getMainSpaceWithoutPadding();
                }else{
                    scrollOffsetX = itemResult.left;
                }
            }else{
                if(this.layoutState.currentPosition == state.getItemCount()){
                    scrollOffsetY = itemResult.bottom + itemResult.px - orientationHelper.getMainSpaceWithoutPadding();
                }else{
                    scrollOffsetY = itemResult.top;
                }
            }
            orientationHelper.offsetChildren(-getCurrentOffset());

        }
        // Example: start 1000 with 200 left gives 800 consumed.
        int diff = start - layoutState.availableSpace;
        return diff;
    }

    /**
     * Offset along the scroll axis: Y for internal orientation 2, otherwise X.
     */
    public int getCurrentOffset(){
        return orientation == 2 ? scrollOffsetY : scrollOffsetX;
    }


    /**
     * The pending scroll position applies to a single pass, so it is cleared here.
     */
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        pendingScrollPosition = RecyclerView.NO_POSITION;

        anchorInfo.reset();
    }

    /**
     * Records the target and sets anchorPending. If the target is at or past the last attached
     * child and items remain, it fills forward from the last child at once, letting fillLayout
     * drop pages until the target is passed and then restore the derived offset; fillEnabled makes
     * the following layout pass leave that result alone. Otherwise, or before the first completed
     * layout, the layout is reset so the next pass fills from item 0 toward the target.
     */
    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        anchorPending = true;
        if(layoutCompleted && getChildCount() > 0) {
            View child = getLastChild();
            int tempPosition = getPosition(child);
            if(pendingPosition >= tempPosition
                    && layoutState.hasValidPosition(state)){
                fillEnabled = true;
                layoutState.layoutDirection = 1;

                // false: the fill budget is one full page, not reduced by the part of the last
                // line already past the edge.
                updateLayoutStateForScroll(1, orientationHelper.getEndAfterPadding(), false);
                fillLayout(recycler,layoutState , state);
            }else{
                resetLayout();
            }
        }else{
            resetLayout();
        }
    }

    /**
     * Fetches, measures and places the item at currentPosition. Forward, the item's cross size is
     * taken from the line's free space; if that goes negative the item opens a new line, so the
     * pending line is first finalized by assignSpanOffsets and its size charged to availableSpace.
     * Backward, geometry comes from the cache and lines are rebuilt from their cross end toward
     * the start. An item that would open a line beyond the budget is recycled and currentPosition
     * moved back, so the next fill fetches it again.
     */
    void layoutChunk(RecyclerView.Recycler recycler, RecyclerView.State state,
                     LayoutState layoutState) {
        ItemResult result = new ItemResult();
        View view = layoutState.getNextView(recycler);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // WRAP_CONTENT widths become the manager's width before measuring.
        if ( lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ) {
            lp.width = getWidth();
        }
        measureChildWithMargins(view,  0, 0);
        if (layoutState.layoutDirection == LayoutState.LAYOUT_END) {
            // sizeWithMargin is the extent across lines and size the extent along the scroll axis;
            // in vertical layout, width and height.
            result.sizeWithMargin = orientationHelper.getCrossSizeWithMargin(view);
            result.size = orientationHelper.getMainSizeWithMargin(view);
            layoutState.remainingSpace -= result.sizeWithMargin;
            if(layoutState.remainingSpace < 0) {
                if(layoutState.itemResults.size() > 0) {
                    assignSpanOffsets(1);
                    layoutState.availableSpace -= layoutState.itemSize;

                }
                // While a pending fill or anchor runs, stopping after a finished line lets
                // fillLayout's loop check page progress before this item is placed.
                if(layoutState.availableSpace <= 0 || (fillPending && recycleScheduled) || (anchorPending && recycleScheduled)){

                    recycler.recycleView(view);
                    layoutState.currentPosition--;
                    return;
                }else{
                    addView(view);
                }
            }else{
                addView(view);
            }
            assignItemBoundsWithState(state, layoutState, result, view);
        } else {
           // Going backward the item was laid out before, so its cached result supplies the line
           // size (consumedSize) and the cross coordinate where its line ended (anchorCoordinate);
           // that cached object is updated in place.
           result = layoutState.cachedItemResults.get(getPosition(view));


            layoutState.itemSize = result.consumedSize;

            // spanOffsetStart 0 marks a new line in this direction; the line's cross end, relative
            // to the padding, seeds both the free space and the cursor.
            if(layoutState.spanOffsetStart == 0){
                layoutState.spanOffsetStart = result.anchorCoordinate - orientationHelper.getCrossStartPadding();
                layoutState.remainingSpace = layoutState.spanOffsetStart;
                layoutState.anchorOffset = layoutState.spanOffsetStart;

            }

            // Backward, remainingSpace counts cross space still before the cursor; e.g. an end of
            // 240 and items 120 wide leave 120, then 0.
            layoutState.remainingSpace -= result.sizeWithMargin;

            if(layoutState.remainingSpace < 0){
                assignSpanOffsets(-1);

                layoutState.availableSpace -= layoutState.itemSize;
                if(layoutState.availableSpace <= 0){
                    recycler.recycleView(view);
                    layoutState.currentPosition++;
                    return;
                }else{
                    // Inserting at index 0 keeps child order equal to adapter order while
                    // prepending.
                    addView(view, 0);
                }
            }else{
                addView(view, 0);
            }
            assignItemBounds(layoutState, result, view);


        }
    }

    /**
     * Places an item during backward fill, from the line's cross end toward its start. A negative
     * remainingSpace means the item belongs to the previous line: offset steps back one line size
     * and the item goes at that line's cached cross end. Otherwise it sits just before the cursor,
     * which moves to its cross start. When the cursor reaches the start exactly, the line is
     * finalized and spanOffsetStart reset so the next item opens a new line. Example: end 240,
     * items 120: the first spans 120..240, the second 0..120 and closes the line.
     */
    private void assignItemBounds(LayoutState layoutState, ItemResult result, View view) {
        if(layoutState.remainingSpace < 0){
            layoutState.offset -= layoutState.itemSize;
            layoutState.spanOffsetStart = result.anchorCoordinate;
            layoutState.remainingSpace = layoutState.spanOffsetStart;
            layoutState.anchorOffset = layoutState.spanOffsetStart;
            layoutState.remainingSpace =  layoutState.remainingSpace - result.sizeWithMargin;
            if (orientation == 2) {
                result.right = layoutState.spanOffsetStart;
                result.left = layoutState.remainingSpace;

                layoutState.anchorOffset = result.left;

                // The line's main-axis start is offset minus the line size, because offset marks
                // the end of the line being rebuilt.
                result.top = layoutState.offset - layoutState.itemSize;
                result.bottom = result.top + result.size;
            } else {
                result.bottom = layoutState.spanOffsetStart;
                result.top = layoutState.remainingSpace;
                layoutState.anchorOffset = result.top;

                result.left = layoutState.offset - layoutState.itemSize;
                result.right = result.left + result.size;
            }
            layoutState.itemResults.put(getPosition(view), result);
        }else{
            if (orientation == 2) {
                result.right = layoutState.anchorOffset;
                result.left = result.right - result.sizeWithMargin;
                layoutState.anchorOffset = result.left;

                result.top = layoutState.offset - layoutState.itemSize;
                result.bottom = result.top + result.size;
            } else {
                result.bottom = layoutState.anchorOffset;
                result.top = result.bottom - result.sizeWithMargin;
                layoutState.anchorOffset = result.top;

                result.left = layoutState.offset - layoutState.itemSize;
                result.right = result.left + result.size;
            }
            layoutState.itemResults.put(getPosition(view), result);

            if (layoutState.remainingSpace == 0) {
                assignSpanOffsets(-1);
                layoutState.availableSpace -= layoutState.itemSize;
                layoutState.offset -= layoutState.itemSize;
                layoutState.itemSize = 0;
                layoutState.spanOffsetStart = 0;
            }
        }

    }

    /**
     * Places an item during forward fill. A negative remainingSpace means this item opens a new
     * line: offset moves past the previous line, free space restarts from the full cross space
     * minus this item, and an item wider than the cross space is clamped to it. Otherwise the item
     * goes at the cursor and the line size grows to the largest item. When the line is exactly
     * full or no items remain, it is finalized, its size charged to availableSpace and offset
     * advanced. Example: cross space 300 and items 100 wide close the line after the third; items
     * 120 wide put the third on the next line.
     */
    private void assignItemBoundsWithState(RecyclerView.State state, LayoutState layoutState, ItemResult result, View view) {
        if(layoutState.remainingSpace < 0){
            layoutState.remainingSpace = orientationHelper.getCrossSpaceWithoutPadding() - result.sizeWithMargin;
            if(layoutState.remainingSpace < 0 ){
                layoutState.remainingSpace = 0;
                result.sizeWithMargin = orientationHelper.getCrossSpaceWithoutPadding();
            }
            layoutState.offset += layoutState.itemSize;
            layoutState.itemSize = result.size;
            layoutState.itemResults.put(getPosition(view), result);

            if (orientation == 2) {
                result.left = orientationHelper.getCrossStartPadding();
                result.right = result.left + result.sizeWithMargin;

                result.top = layoutState.offset;
                result.bottom = result.top + result.size;
            } else {
                result.top = orientationHelper.getCrossStartPadding();
                result.bottom = result.top + result.sizeWithMargin;

                result.left = layoutState.offset;
                result.right = result.left + result.size;
            }
            layoutState.anchorOffset = orientationHelper.getCrossStartPadding() + result.sizeWithMargin;

        }else{
            if(result.size > layoutState.itemSize){
                layoutState.itemSize = result.size;
            }
            if (orientation == 2) {

                result.left = layoutState.anchorOffset;
                result.right = result.left + result.sizeWithMargin;

                result.top = layoutState.offset;
                result.bottom = result.top + result.size;
            } else {

                result.top = layoutState.anchorOffset;
                result.bottom = result.top + result.sizeWithMargin;

                result.left = layoutState.offset;
                result.right = result.left + result.size;
            }
            layoutState.anchorOffset += result.sizeWithMargin;
            layoutState.itemResults.put(getPosition(view), result);
        }

        if(layoutState.remainingSpace == 0 || !layoutState.hasValidPosition(state)){
            assignSpanOffsets(1);
            layoutState.remainingSpace = orientationHelper.getCrossSpaceWithoutPadding();
            layoutState.availableSpace -= layoutState.itemSize;
            layoutState.offset += layoutState.itemSize;
            layoutState.anchorOffset = orientationHelper.getCrossStartPadding();
            layoutState.itemSize = 0;
        }
    }

    /**
     * Finalizes the line held in itemResults: each item shifts along the scroll axis by px, half
     * the gap between line size and its own size, and across lines by spanOffset, then is laid out
     * and reported as displayed; itemResults is emptied at the end. A single item is centred in
     * the cross space and several items share the unused space as equal gaps, e.g. cross space 300
     * with two 120-wide items gives a 60 gap and the second ends at 300. Direction 1 also caches
     * the geometry and sets recycleScheduled.
     */
    private void assignSpanOffsets( int direction) {
        LayoutState layoutState = this.layoutState;

        if(direction == 1) {
            int crossSpace = orientationHelper.getCrossSpaceWithoutPadding();
            int excessSpan = crossSpace - (layoutState.anchorOffset - orientationHelper.getCrossStartPadding());
            recycleScheduled = true;
            int count = layoutState.itemResults.size() - 1;
            int spanOffset = 0;


            // Unless the last item has been added, spread the remaining space across the line
            int lastAddedPosition = getPosition(getChildAt(getChildCount() - 1));
            // The line holding the adapter's last item keeps spanOffset 0, so its items stay
            // packed at the cross start.
            if (lastAddedPosition != state.getItemCount() - 1) {
                if (count == 0) {

                    ItemResult itemResult = layoutState.itemResults.valueAt(0);
                    spanOffset = (orientationHelper.getCrossSpaceWithoutPadding() - itemResult.sizeWithMargin) / 2;
                } else if (count > 0 && excessSpan > 0) {
                    spanOffset = excessSpan / count;
                }
            }

            int size = layoutState.itemResults.size();
            for (int i = 0; i < size; i++) {
                int position = layoutState.itemResults.keyAt(i);
                View child = findViewByPosition(position);
                ItemResult itemResult = layoutState.itemResults.get(position);

                // consumedSize and anchorCoordinate let a later backward fill rebuild this line:
                // its size and the cross coordinate where its items ended. Example: line size 80
                // and item size 60 give px 10.
                itemResult.consumedSize = layoutState.itemSize;
                itemResult.anchorCoordinate = layoutState.anchorOffset;
                int diffSpace = itemResult.consumedSize - itemResult.size;
                itemResult.px = diffSpace / 2;

                if(size == 1) {
                    itemResult.spanOffset = spanOffset * 1;
                }else{
                    itemResult.spanOffset = i * spanOffset;
                }
                if (orientation == 1) {
                    itemResult.left = itemResult.left + itemResult.px;
                    itemResult.right = itemResult.right + itemResult.px;
                    itemResult.top = itemResult.top + itemResult.spanOffset;
                    itemResult.bottom = itemResult.bottom + itemResult.spanOffset;
                } else {

                    itemResult.left = itemResult.left + itemResult.spanOffset;
                    itemResult.right = itemResult.right + itemResult.spanOffset;
                    itemResult.top = itemResult.top + itemResult.px;
                    itemResult.bottom = itemResult.bottom + itemResult.px;
                }

                layoutDecorated(child, itemResult.left, itemResult.top, itemResult.right, itemResult.bottom);
                notifyItemDisplayed(position, child);

                layoutState.cachedItemResults.put(position,itemResult);
            }
        }else{


            // Backward, the unused space is cross space minus spanOffsetStart, and centring or
            // spreading also applies to the line with the last item; the results are the cached
            // objects, updated in place.
            int crossSpace = orientationHelper.getCrossSpaceWithoutPadding();
            int excessSpan = crossSpace - layoutState.spanOffsetStart;
            int count = layoutState.itemResults.size() -1;
            int spanOffset = 0;
            if (count == 0) {

                ItemResult itemResult = layoutState.itemResults.valueAt(0);
                spanOffset = (orientationHelper.getCrossSpaceWithoutPadding() - itemResult.sizeWithMargin) / 2;
            } else if (count > 0 && excessSpan > 0) {
                spanOffset = excessSpan / count;
            }

            int size = layoutState.itemResults.size();
            for (int i = 0; i < size; i++) {
                int position = layoutState.itemResults.keyAt(i);
                View child = findViewByPosition(position);
                ItemResult itemResult = layoutState.itemResults.get(position);

                int diffSpace = layoutState.itemSize - itemResult.size;
                itemResult.px = diffSpace / 2;

                if(size == 1) {
                    itemResult.spanOffset = spanOffset * 1;
                }else{
                    itemResult.spanOffset = i * spanOffset;
                }
                
                if (orientation == 1) {
                    itemResult.left = itemResult.left + itemResult.px;
                    itemResult.right = itemResult.right + itemResult.px;
                    itemResult.top = itemResult.top + itemResult.spanOffset;
                    itemResult.bottom = itemResult.bottom + itemResult.spanOffset;
                } else {
                    itemResult.left = itemResult.left + itemResult.spanOffset;
                    itemResult.right = itemResult.right + itemResult.spanOffset;
                    itemResult.top = itemResult.top + itemResult.px;
                    itemResult.bottom = itemResult.bottom + itemResult.px;

                }

                layoutDecorated(child, itemResult.left, itemResult.top, itemResult.right, itemResult.bottom);

                notifyItemDisplayed(position, child);
            }
        }
        layoutState.itemResults.clear();
    }

    /**
     * Removes children from the higher index downward so lower indices stay valid: with startIndex
     * < endIndex it removes endIndex-1 down to startIndex, otherwise startIndex down to
     * endIndex+1; equal indices remove nothing.
     */
    private void recycleRange(
            RecyclerView.Recycler recycler, int startIndex, int endIndex) {
        if (startIndex == endIndex) {
            return;
        }
        KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "Recycling " + Math.abs(startIndex - endIndex) + " items");
        if (endIndex > startIndex) {
            for (int i = endIndex - 1; i >= startIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        } else {
            for (int i = startIndex; i > endIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }


    /**
     * Recycles leading children whose line, extended by its cached px, ends at or before dt: it
     * stops at the first child whose line end passes dt and removes those before it. A negative dt
     * is logged and ignored.
     */
    private void recycleFromStart(RecyclerView.Recycler recycler, int dt) {
        if (dt < 0) {

            KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "Called recycle from start with a negative value. " +
                    "This might happen during layout changes but may be sign of a bug");
            return;
        }

        int limit = dt;
        final int childCount = getChildCount();


        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            int position = getPosition(child);
            int spaceOffset = layoutState.cachedItemResults.get(position).px;
            int boundary = orientationHelper.getEndWithMargin(child) + spaceOffset;
            if (boundary > limit) {
                recycleRange(recycler, 0, i);
                return;
            }
        }
    }

    /**
     * Mirror of recycleFromStart: scanning from the last child, it finds the first child whose
     * line start (start minus px) lies before containerSize minus dt and recycles every child
     * after it.
     */
    private void recycleFromEnd(RecyclerView.Recycler recycler, int dt) {
        final int childCount = getChildCount();

        if (dt < 0) {
            KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "Called recycle from end with a negative value. " +
                    "This might happen during layout changes but may be sign of a bug");
            return;
        }


        int limit = orientationHelper.getContainerSize() - dt;
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            int spaceOffset = layoutState.cachedItemResults.get(position).px;


            if (orientationHelper.getStartWithMargin(child) - spaceOffset < limit) {
                recycleRange(recycler, childCount - 1, i );
                return;
            }
        }
    }

    /**
     * Backward fill frees space at the end, forward fill at the start.
     */
    private void recycleByLayoutDirection(RecyclerView.Recycler recycler, LayoutState
            layoutState) {
        if (layoutState.layoutDirection == LayoutState.LAYOUT_START) {
            recycleFromEnd(recycler, layoutState.scrollAmount);
        } else {
            recycleFromStart(recycler, layoutState.scrollAmount);
        }
    }


    /**
     * Creates the state and axis helper on first use; the helper depends on the internal
     * orientation fixed in the constructor.
     */
    void ensureHelpers() {
        if (layoutState == null) {
            layoutState = createLayoutState();
        }
        if (orientationHelper == null) {
            orientationHelper = LayoutAxisHelper.forOrientation(this, orientation);
        }

    }

    LayoutState createLayoutState() {
        return new LayoutState();
    }


    private void applyAnchor( AnchorInfo anchorInfo) {
        updateLayoutStateForAnchor( anchorInfo.position,anchorInfo.coordinate);
    }

    /**
     * Sets up a forward fill from the anchor: the budget is the distance from the anchor
     * coordinate to the end padding edge, and INVALID_LAYOUT in scrollAmount makes fillLayout skip
     * recycling.
     */
    private void updateLayoutStateForAnchor(int itemPosition, int offset) {
        layoutState.availableSpace = orientationHelper.getEndAfterPadding() - offset;
        layoutState.itemDirection = LayoutState.ITEM_DIRECTION_TAIL;
        layoutState.currentPosition = itemPosition;
        layoutState.layoutDirection = LayoutState.LAYOUT_END;

        layoutState.offset = offset;
        layoutState.scrollAmount = LayoutState.INVALID_LAYOUT;
    }

    /**
     * Besides answering, it sets verticalScrollable and clears horizontalScrollable when the
     * layout is vertical; canScrollHorizontally does the reverse.
     */
    @Override
    public boolean canScrollVertically() {
        if ( orientation == 2 ) {
            verticalScrollable = true;
            horizontalScrollable = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        if ( orientation == 1 ) {
            horizontalScrollable = true;
            verticalScrollable = false;
            return true;
        }
        return false;
    }

    /**
     * Returns the horizontal scroll offset in pixels.
     */
    @Override
    public int getLaidOutCount() {
        return scrollOffsetX;
    }

    /**
     * Returns the vertical scroll offset in pixels.
     */
    @Override
    public int getSpanCount() {
        return scrollOffsetY;
    }

    /**
     * Stores the requested offset for the scroll axis only. After a completed layout it converts
     * both stored offsets to pixels, clamps at 0 and scrolls by the difference from the current
     * offset, adding what scrollBy actually moved; e.g. target 500 from 200 scrolls by 300, and
     * from 700 by -200. Before that, onLayoutChildren applies the request through a page-dropping
     * fill.
     */
    @Override
    public void setScrollOffsetFixed(final long longX, final long longY) {
        if(orientation == 1) {
            pendingOffsetX = longX;
        }else{
            pendingOffsetY = longY;
        }
        if (layoutCompleted) {
            int xOffset = (int) MeasureUtil.FlexMath.toPixels(pendingOffsetX, 268435456L, recyclerView.getMeasuredWidth());
            int yOffset = (int) MeasureUtil.FlexMath.toPixels(pendingOffsetY, 268435456L, recyclerView.getMeasuredHeight());

            if (xOffset < 0) {
                xOffset = 0;
            }
            if (yOffset < 0) {
                yOffset = 0;
            }

            // Scroll by the difference to the current offset
            if (orientation == 1) {
                if (xOffset > scrollOffsetX) {
                    xOffset -= scrollOffsetX;
                } else {
                    xOffset = -(scrollOffsetX - xOffset);
                }

                // Makes the next layout pass return at once so it does not rebuild the scrolled
                // children.
                fillEnabled = true;
                int xoffset = scrollBy(xOffset, true);
                scrollOffsetX += xoffset;

            } else if (orientation == 2) {
                if (yOffset > scrollOffsetY) {
                    yOffset -= scrollOffsetY;
                } else {
                    yOffset = -(scrollOffsetY - yOffset);
                }
                fillEnabled = true;
                int yoffset = scrollBy(yOffset, true);
                scrollOffsetY += yoffset;
            }
        } else {
            fillPending = true;
            restoreOffsets = true;
        }
    }

    /**
     * Ignores the scroll while the pull controller reports dragging. Otherwise it scrolls, adds
     * the moved distance to scrollOffsetY and, with a viewport listener, reports crossing the
     * begin threshold going back and the end threshold going forward. Without an end threshold,
     * the end is reported when every item is laid out and the last child's bottom sits exactly at
     * the end padding edge.
     */
    @Override
    public int scrollVerticallyBy(
            int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        PullStateController pullController = recyclerView.pullController;
        if(pullController != null) {
            if (pullController.isDragging()) {
                return 0;
            }
        }
        scrollDirection = 1;
        int yOffset =  scrollBy(dy, true);

        scrollOffsetY += yOffset;

        if(viewport != null && verticalScrollable) {
            if (dy < 0) {
                // Fires only on the scroll that crosses: the previous offset was past the
                // threshold and the new one is at or before it.
                if (lastScrollY > beginPxY && beginPxY >= scrollOffsetY) {
                    ((ScrollEventHandler) viewport).onReachingBeginning(scrollDirection);
                }
            }

            if (dy > 0) {
                if (lastScrollY < endPxY && scrollOffsetY >= endPxY) {
                    ((ScrollEventHandler) viewport).onReachingEnd(scrollDirection);
                }
            }

            if(endPxY == -1 && layoutState.currentPosition == state.getItemCount()){
                if(getDecoratedBottom(getChildAt(getChildCount() - 1)) == orientationHelper.getEndAfterPadding()){
                    ((ScrollEventHandler) viewport).onReachingEnd(scrollDirection);
                }
            }

            // Updated only while a listener is set and the axis is scrollable.
            lastScrollY = scrollOffsetY;
        }
        return yOffset;
    }



    /**
     * Horizontal counterpart of scrollVerticallyBy, using X offsets, right edges and
     * scrollDirection 0.
     */
    @Override
    public int scrollHorizontallyBy(
            int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        PullStateController pullController = recyclerView.pullController;
        if(pullController != null) {
            if (pullController.isDragging()) {
                return 0;
            }
        }


        scrollDirection = 0;
        int xOffset =  scrollBy(dx, true);

        scrollOffsetX += xOffset;

        if(viewport != null && horizontalScrollable) {
            if (dx < 0) {
                if (lastScrollX > beginPxX && beginPxX >= scrollOffsetX) {
                    ((ScrollEventHandler) viewport).onReachingBeginning(scrollDirection);
                }
            }

            if (dx > 0) {
                if (endPxX != -1 && lastScrollX < endPxX && scrollOffsetX >= endPxX) {
                    ((ScrollEventHandler) viewport).onReachingEnd(scrollDirection);
                }
            }

            if(endPxX == -1 && layoutState.currentPosition == state.getItemCount()){
                if(getDecoratedRight(getChildAt(getChildCount() - 1)) == orientationHelper.getEndAfterPadding()){
                    ((ScrollEventHandler) viewport).onReachingEnd(scrollDirection);
                }
            }

            lastScrollX = scrollOffsetX;
        }


        return xOffset;
    }

    /**
     * Scrolls children by up to d pixels along the scroll axis, filling lines on the side being
     * revealed, and returns the signed distance moved; callers add it to their offset. If less
     * than |d| is available the scroll stops at the content edge. Example: d=100, 30 px already
     * past the end, 40 px filled: 70 is returned. changeOffset decides whether existing space is
     * subtracted from the fill budget. Returns 0 with no children or d 0.
     */
    int scrollBy(int d, boolean changeOffset) {

        if (getChildCount() == 0 || d == 0) {
            return 0;
        }
        ensureHelpers();

        final int layoutDirection = d > 0 ? LayoutState.LAYOUT_END : LayoutState.LAYOUT_START;
        int absDy = Math.abs(d);
        updateLayoutStateForScroll(layoutDirection, absDy, changeOffset);


        int freeScroll = layoutState.scrollAmount;
        // consumed is space already past the edge plus newly filled space; 0 or less means nothing
        // more can be revealed this way, which clears the axis flag read by edge callbacks and by
        // isReady and canScroll.
        int consumed = freeScroll + fillLayout(recycler, layoutState,state);

        // Track whether anything more can be scrolled in this direction.
        if (consumed <= 0) {
            if(orientation == 2) {
                verticalScrollable = false;
            }else{
                horizontalScrollable = false;
            }
        }else{
            if(orientation == 2) {
                verticalScrollable = true;
            }else{
                horizontalScrollable = true;
            }
        }


        if (consumed < 0) {
            KonyApplication.getInstance().log(0, "KonyGridLayoutManager", "Don't have any more elements to scroll");
            return 0;
        }

        // LAYOUT_END is 1 and LAYOUT_START -1, so the product restores the sign of the clamped
        // distance.
        final int scrolled = absDy > consumed ? layoutDirection * consumed : d;
        orientationHelper.offsetChildren(-scrolled);
        return scrolled;
    }


    /**
     * Reports the horizontal scrollable flag.
     */
    @Override
    public boolean isReady() {
        return horizontalScrollable;
    }

    /**
     * Reports the vertical scrollable flag.
     */
    @Override
    public boolean canScroll() {
        return verticalScrollable;
    }

    /**
     * Stores begin thresholds in fixed units; onLayoutChildren converts them to pixels.
     */
    @Override
    public void setSizeFixed(long xBeginOffset, long yBeginOffset){
        beginOffsetX = xBeginOffset;
        beginOffsetY = yBeginOffset;

    }

    /**
     * Stores end thresholds; -1 leaves a threshold unset.
     */
    @Override
    public void setSpanFixed(long xEndOffset, long yEndOffset){
        endOffsetX = xEndOffset;
        endOffsetY = yEndOffset;
    }

    @Override
    public void setViewport(ViewportState aScrollEventListener) {
        viewport = aScrollEventListener;
    }

    @Override
    public void attachChild(View widget) {

    }

    /**
     * Prepares layoutState to continue from the current edge: forward from the line after the last
     * child, backward from the line before the first child. fastScrollSpace is how far the
     * existing line already reaches past the visible edge, measured at the line edge (child edge
     * plus or minus its cached px). Forward starts an empty line at the cross start; backward
     * seeds spanOffsetStart from the cached cross end of the item before the first child, or 0
     * when none is cached.
     */
    private void updateLayoutStateForScroll(int layoutDirection, int requiredSpace, boolean canUseExistingSpace) {
        int fastScrollSpace;
        layoutState.layoutDirection = layoutDirection;
        if (layoutDirection == LayoutState.LAYOUT_END) {
            // fill towards end
            View child = getLastChild();
            int position = getPosition(child);

            layoutState.itemDirection = LayoutState.ITEM_DIRECTION_TAIL;

            int spaceOffset = layoutState.cachedItemResults.get(position).px;
            // Example: last line ends at 1030 (child end 1020 plus px 10) with the end edge at
            // 1000, giving 30 px already available.
            fastScrollSpace = orientationHelper.getEndWithMargin(child) + spaceOffset - orientationHelper.getEndAfterPadding();
            layoutState.remainingSpace = orientationHelper.getCrossSpaceWithoutPadding();
            layoutState.anchorOffset = orientationHelper.getCrossStartPadding();
            layoutState.offset = orientationHelper.getEndWithMargin(child) + spaceOffset;
            layoutState.currentPosition = position + layoutState.itemDirection;
            layoutState.itemSize = 0;
            layoutState.spanOffsetStart = 0;
        } else {
            // fill towards start
            View child = getFirstChild();
            int position = getPosition(child);

            layoutState.itemDirection = LayoutState.ITEM_DIRECTION_HEAD;
            layoutState.currentPosition = position - 1;

            int spaceOffset = layoutState.cachedItemResults.get(position).px;
            fastScrollSpace = -orientationHelper.getStartWithMargin(child) + spaceOffset +
                    orientationHelper.getStartAfterPadding();

            int tempSpan = 0;
            ItemResult itemResult = layoutState.cachedItemResults.get(layoutState.currentPosition);
            if(itemResult != null) {
                tempSpan = itemResult.anchorCoordinate - orientationHelper.getCrossStartPadding();
            }
            layoutState.spanOffsetStart = tempSpan;
            layoutState.remainingSpace = tempSpan;

            layoutState.anchorOffset = tempSpan;

            layoutState.offset = orientationHelper.getStartWithMargin(child) - spaceOffset;
        }

        // With canUseExistingSpace the budget excludes what is already laid out; e.g. 100
        // requested minus 30 existing leaves 70 to fill.
        layoutState.availableSpace = requiredSpace;
        if (canUseExistingSpace) {
            layoutState.availableSpace -= fastScrollSpace;
        }
        layoutState.scrollAmount = fastScrollSpace;


    }

    public View getFirstChild() {
        return getChildAt(0);
    }

    public View getLastChild() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public void setLayoutState(ViewportEvent onItemDisplayListener) {
        itemDisplayListener = onItemDisplayListener;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * Expects each child's tag to be an ItemListAdapter.RowHolder and passes its cloneBox to the
     * display listener; assignSpanOffsets calls it as each line is finalized.
     */
    public void notifyItemDisplayed(int position, View child) {
        ItemListAdapter.RowHolder vh = (ItemListAdapter.RowHolder) child.getTag();
        if(itemDisplayListener != null) {
            com.solvavo.api.ui.LuaContainer widget = vh.cloneBox;
            ((ItemDisplayHandler) itemDisplayListener).onItemDisplayed(position, widget);
        }
    }

    /**
     * Cross-axis space inside the padding.
     */
    public int getEndBound(){
        return orientationHelper.getCrossSpaceWithoutPadding();
    }

    /**
     * Main-axis space inside the padding.
     */
    public int getStartBound(){
        return orientationHelper.getMainSpaceWithoutPadding();
    }

    /**
     * True only when the first attached child is item 0 and its line's left edge (left minus px)
     * is at or right of 0, so the content start is shown horizontally.
     */
    @Override
    public boolean hasMore() {
        View child = getFirstChild();
        int position = getPosition(child);
        boolean b = false;
        if (position == 0) {
            int spaceOffset = layoutState.cachedItemResults.get(position).px;
            int childStartPoint = child.getLeft() - spaceOffset;
            b =  childStartPoint >= 0;
        }

        return b;
    }

    /**
     * Vertical counterpart of hasMore: item 0 attached with its line top at or below 0.
     */
    @Override
    public boolean isReversed() {
        View child = getFirstChild();
        int position = getPosition(child);
        boolean b = false;
        if (position == 0) {
            int spaceOffset = layoutState.cachedItemResults.get(position).px;
            int childStartPoint = child.getTop() - spaceOffset;
            b = childStartPoint >= 0;
        }

        return b;
    }

    /**
     * True when the adapter's last item is attached and its line's right edge (decorated right
     * plus px) is within the end padding edge.
     */
    @Override
    public boolean canFlex() {
        View child = getLastChild();
        int position = getPosition(child);
        boolean b = false;
        if (position == state.getItemCount() - 1) {
            int spaceOffset = layoutState.cachedItemResults.get(position).px;
            int childEndPoint = getDecoratedRight(child) + spaceOffset;
            b =  childEndPoint <= orientationHelper.getEndAfterPadding();
        }

        return b;
    }

    /**
     * Vertical counterpart of canFlex, using the decorated bottom.
     */
    @Override
    public boolean isEmpty() {
        View child = getLastChild();
        int position = getPosition(child);
        boolean b = false;
        if (position == state.getItemCount() - 1) {
            int spaceOffset = layoutState.cachedItemResults.get(position).px;
            int childEndPoint = getDecoratedBottom(child) + spaceOffset;
            b =  childEndPoint <= orientationHelper.getEndAfterPadding();
        }

        return b;
    }

    /**
     * Cursor for a fill: where the next line goes along the scroll axis, where the next item goes
     * across the current line, and which adapter position comes next.
     */
    static class LayoutState {

        static final int LAYOUT_START = -1;

        static final int LAYOUT_END = 1;

        static final int INVALID_LAYOUT = Integer.MIN_VALUE;

        static final int ITEM_DIRECTION_HEAD = -1;

        static final int ITEM_DIRECTION_TAIL = 1;

        /**
         * Number of pixels that we should fill, in the layout direction.
         */
        int availableSpace;

        /**
         * Current position on the adapter to get the next item.
         */
        int currentPosition;

        /**
         * Defines the direction in which the layout should fill.
         * Should be one of {@link #LAYOUT_START} and {@link #LAYOUT_END}
         */
        int layoutDirection;

        /**
         * Pixel offset where this tile's content should be laid out.
         */
        int offset;

        /**
         * Used when LayoutState is constructed in a scrolling state.
         * It should be set the amount of scrolling we can make without creating a new view.
         * Settings this is required for efficient view recycling.
         */
        int scrollAmount;


        /**
         * Items of the line being built, keyed by adapter position; emptied whenever
         * assignSpanOffsets finalizes a line.
         */
        protected SparseArray<ItemResult>  itemResults = new SparseArray<>();
        /**
         * Final geometry of every item laid out so far, keyed by adapter position; kept across
         * pages and scrolls and read for px, line size and cross end by recycling, anchoring and
         * backward fill. Cleared by resetLayout, setScrollOffset and setSize.
         */
        protected SparseArray<ItemResult>  cachedItemResults = new SparseArray<>();


        /**
         * Cross-axis cursor: forward, where the next item starts; backward, where the next item
         * ends.
         */
        int anchorOffset;
        /**
         * Backward only: cross end of the line being rebuilt, relative to the padding; 0 means the
         * next item opens a new line.
         */
        int spanOffsetStart = 0;

        /**
         * Cross space still free on the current line; negative after subtracting an item means
         * that item does not fit.
         */
        int remainingSpace;
        /**
         * Main-axis size of the current line, the largest item size seen in it.
         */
        int itemSize = 0;
        int itemDirection;

        boolean hasValidPosition(RecyclerView.State state) {
            return currentPosition >= 0 && currentPosition < state.getItemCount();
        }

        /**
         * Returns the view for currentPosition and advances currentPosition by itemDirection, +1
         * forward or -1 backward.
         */
        View getNextView(RecyclerView.Recycler recycler) {
            final View view = recycler.getViewForPosition(currentPosition);
            currentPosition += itemDirection;
            return view;
        }
    }

    /**
     * Geometry of one item: its bounds, cross size (sizeWithMargin) and main size (size), the
     * shifts applied when its line was finalized (px along the scroll axis, spanOffset across),
     * and its line's main size and cross end.
     */
    protected static class ItemResult {
        //vertical
        public int top;
        public int bottom;
        //Horizontal
        public int left;
        public int right;
        public int sizeWithMargin;
        public int spanOffset;
        public int anchorCoordinate;
        public int consumedSize;
        public int size;
        public int px;
    }
    /**
     * Where the next layout pass starts: an adapter position, the main-axis coordinate of its
     * line, and whether filling runs from the end.
     */
    class AnchorInfo {
        int position;

        int coordinate;

        boolean layoutFromEnd;

        void reset() {
            position = RecyclerView.NO_POSITION;
            // Integer.MIN_VALUE marks the coordinate as unset.
            coordinate = Integer.MIN_VALUE;
            layoutFromEnd = false;
        }

        void assignDefaultCoordinate( ) {
            coordinate = layoutFromEnd ? orientationHelper.getEndAfterPadding()
                    : orientationHelper.getStartAfterPadding();
        }

        @Override
        public String toString() {
            return "AnchorInfo{" +
                    "mPosition=" + position +
                    ", mCoordinate=" + coordinate +
                    ", mLayoutFromEnd=" + layoutFromEnd +

                    '}';
        }

        /**
         * Takes the child's position and its line edge as coordinate: start minus px, or end plus
         * px plus the helper offset when laying out from the end. While the pull controller
         * reports a nonzero pull state, the coordinate is replaced by the view's pull offset for
         * the axis, and that replacement is applied once more after the state returns to 0.
         */
        public void assignFromChild( View referenceChild ) {
            this.position = getPosition(referenceChild);

            int spaceOffset = layoutState.cachedItemResults.get(this.position).px;
            if ( this.layoutFromEnd ) {
                this.coordinate = orientationHelper.getEndWithMargin(referenceChild) + spaceOffset
                        + orientationHelper.getOffset();
            } else {
                this.coordinate = orientationHelper.getStartWithMargin(referenceChild) - spaceOffset;
            }
            PullStateController pullStateController = recyclerView.pullController;
            if(pullStateController != null){
                if(pullStateController.getPullState() != 0){
                    if(orientation == 2){
                        coordinate = recyclerView.pullOffsetY;
                    }else{
                        coordinate = recyclerView.pullOffsetX;
                    }
                    restoreScrollPending = true;
                }else{
                    if(restoreScrollPending){
                        if(orientation == 2){
                            coordinate = recyclerView.pullOffsetY;
                        }else{
                            coordinate = recyclerView.pullOffsetX;
                        }
                        restoreScrollPending = false;
                    }
                }
            }
        }
    }
}
