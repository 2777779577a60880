/*
 * A vertical LinearLayout that shows segment rows as pages of a ViewPager, with an optional strip
 * of tappable page-indicator images below the pager. Section and row positions are turned into
 * absolute page indexes through a RowIndexMapper. A programmaticScroll flag keeps page moves made
 * from code from reaching the PageChangeObserver, which is called only when a user-driven scroll
 * settles to idle. The outer view and its inner PageViewAdapter share the selection state: the
 * selected page view and the adapter's currentPage. Margins, height and padding are collected
 * first and applied by show(), which adds the pager and the indicator strip to the layout once.
 */
package app.bridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Represents a PagerView component in segment.
 */
public class SegmentPagerView extends LinearLayout implements
        ViewController, BrowserHost, FlexWidgetSkinDefaults {
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};

    /**
     * Holds the pages; the constructor builds it with custom touch and measure handling, and
     * show() adds it to this layout.
     */
    public ViewPager viewPager;
    /**
     * Supplies the pages; it is null until setPageAdapter is called, so setters that forward to it
     * check for null first.
     */
    private PageViewAdapter pageAdapter;
    private PageChangeObserver pageListener;
    /**
     * Margins and height of this view itself. Height starts as MATCH_PARENT for a screen-level
     * view and WRAP_CONTENT otherwise; setSelection and setHeight change these params, and show()
     * or setHeight applies them.
     */
    private LinearLayout.LayoutParams containerParams;
    /**
     * Zero height with weight 1, so the pager takes all the vertical space the indicator strip
     * leaves.
     */
    private LinearLayout.LayoutParams pagerParams;
    private RowIndexMapper segUtil;
    private boolean screenLevel;
    private Context context;
    /**
     * Total number of pages, set by setPageCount; it caps the number of indicators.
     */
    private int pageCount;
    /**
     * Set just before a scroll started from code. The next idle state clears it instead of
     * notifying pageListener. A move event the pager handles during a user drag also clears it.
     */
    private boolean programmaticScroll;
    private boolean selectionEnabled;
    /**
     * Page view currently marked selected; handlePageSelection swaps it, and page changes or
     * disabling selection drop it.
     */
    private View selectedView;
    /**
     * Set by setVisibility3; setItems treats the value 1 as single selection.
     */
    private int selectionMode;
    private SegRowHandler clickHandler;
    private String selectedImagePath;
    private String unselectedImagePath;
    private KonySkin rowSkin;

    private KonySkin rowFocusSkin;

    private KonySkin altRowSkin;

    private KonySkin rowPressedSkin;

    /**
     * Uses the skin's getDrawable(true) as this view's background, or clears the background when
     * the skin is null.
     */
    @Override
    public void removeChild(KonySkin widgetSkin) {
        setBackgroundDrawable(widgetSkin != null ? widgetSkin.getDrawable(true) : null);
    }

    @Override
    public void setOwner(KonySkin rowSkin) {
        this.rowSkin = rowSkin;
    }

    public KonySkin getRowSkin() {
        return rowSkin;
    }

    @Override
    public void addChild(KonySkin rowFocusSkin) {
        this.rowFocusSkin = rowFocusSkin;
    }

    public KonySkin getRowFocusSkin() {
        return rowFocusSkin;
    }

    @Override
    public void detach(KonySkin altRowSkin) {
        this.altRowSkin = altRowSkin;
    }

    public KonySkin getAltRowSkin() {
        return  altRowSkin;
    }

    @Override
    public void attachTo(KonySkin rowPressedSkin) {
        this.rowPressedSkin = rowPressedSkin;
    }

    public KonySkin getRowPressedSkin(){
        return rowPressedSkin;
    }

    /**
     * Base for the pager's adapter. It keeps its own copies of the selection flag and the image
     * paths, which the outer view's setters keep in sync.
     */
    abstract class PageViewAdapter extends PagerAdapter {

        protected boolean selectionEnabled;
        /**
         * Absolute index of the page marked current for selection; it stays -1 until setRange,
         * showPage or setItems sets it.
         */
        protected int currentPage = -1;
        protected String unselectedImagePath;
        protected String selectedImagePath;

        /**
         * Called with a tapped page. When selection is on, it deselects the previous page view,
         * selects this one and records it as the outer view's selectedView. It then passes
         * section, row and state to clickHandler, which must be a SegmentWidget.RowClickHandler
         * for the cast to succeed.
         */
        public void handlePageSelection(View pageView, int sectionIndex, int rowIndex, boolean selectionState) {
            IntTriple indexInfo = (IntTriple) pageView.getTag();
            View prevView = SegmentPagerView.this.selectedView;
            if (selectionEnabled) {
                if (prevView != null) {
                    prevView.setSelected(false);
                }
                pageView.setSelected(true);
                SegmentPagerView.this.selectedView = pageView;
            }
            if (clickHandler != null)
                ((SegmentWidget.RowClickHandler) clickHandler).onRowClicked(sectionIndex, rowIndex, selectionState);
        }
        
        protected void setSelectedView(View selectedView){
        	SegmentPagerView.this.selectedView = selectedView;
        }

        /**
         * Copies the outer view's image paths when the adapter is built; later changes reach it
         * through setTitle and setText.
         */
        public PageViewAdapter() {
            unselectedImagePath = SegmentPagerView.this.unselectedImagePath;
            selectedImagePath = SegmentPagerView.this.selectedImagePath;
        }

        public void setSelectedImagePath(String aImagePath){
            selectedImagePath = aImagePath;
        }
        public void setUnselectedImagePath(String aImagePath) {
            unselectedImagePath = aImagePath;
        }
    }

    /**
     * Keeps the indicator images in step with the current page and reports settled user scrolls to
     * pageListener.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            //nothing
        }

        @Override
        public void onPageSelected(int position) {
            // Sets the old page's indicator to inactive and the new page's to active. A page at or
            // past indicatorCount has no indicator, so it is skipped.
            if (indicatorContainer != null) {
                if (currentPageIndex < indicatorCount) {
                    ((ImageView) indicatorContainer.getChildAt(currentPageIndex)).setImageDrawable(inactiveIndicator);
                }
                if (position < indicatorCount) {
                    ((ImageView) indicatorContainer.getChildAt(position)).setImageDrawable(activeIndicator);
                }
            }

            // Forgets the selected view when the new page is more than half the pager's child
            // count away from the adapter's currentPage. For example, with 3 children, currentPage
            // 0 and a move to page 2, diff 2 is greater than 1, so selectedView becomes null.
            if (selectionEnabled) {
                int childPerPage = viewPager.getChildCount();
                int diff = Math.abs(pageAdapter.currentPage - position);
                if (diff > (childPerPage / 2))
                    SegmentPagerView.this.selectedView =null;
            }
            // Updated last, because the indicator swap above still needs the old index.
            currentPageIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the idle state acts. If the scroll was started from code, the flag is cleared
            // and nothing is reported; otherwise currentPageIndex goes to the page listener, which
            // must be a PageViewWidget.PageCallback.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (programmaticScroll) {
                        programmaticScroll = false;
                    }
                    else {
                        if (pageListener != null) {
                            ((PageViewWidget.PageCallback) pageListener).onPageChanged(currentPageIndex);
                        }
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // do nothing
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    // do nothing
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }


    /**
     * Space on each side of an indicator image: 5, converted to screen pixels.
     */
    private static final int INDICATOR_PADDING = KonySkin.getScreenPixels(5);

    private LinearLayout indicatorContainer;
    private int indicatorCount;
    private int currentPageIndex;
    /**
     * Padding from setIndices as left, top, right, bottom; show() applies it, and
     * computeIndicatorCount subtracts its left and right from the usable width.
     */
    private Rect padding;

    private Drawable activeIndicator;
    private Drawable inactiveIndicator;

    /**
     * Moves the pager to the page of the clicked indicator, unless automation is active.
     */
    class IndicatorClickListener implements OnClickListener {

        /**
         * Gets called when an indicator is clicked and sets that as the current page
         */
        @Override
        public void onClick(View v) {

            // While automation is active, tapping an indicator does not change the page.
            if (WidgetPathResolver.isAutomationActive()){
                return;
            }
            // The tag is the indicator's position in the strip, set in addIndicators, so it equals
            // the target page index.
            int indiId = (Integer) v.getTag();
            viewPager.setCurrentItem(indiId, true);
        }

    }


    private PageChangeListener internalPageListener;
    /**
     * Set by show() so the views are added only once; setShowIndicators checks it to add a strip
     * created after show().
     */
    private boolean attached;

    private IndicatorClickListener indicatorClickListener;

    /**
     * Sees every touch event dispatched to this view before normal handling; reset() clears it.
     */
    EventListener eventListener;

    /**
     * Builds the pager subclass, registers the internal page listener, sets the default container
     * and pager params, and loads the default indicator images. Nothing is added to the layout
     * until show() runs.
     */
    public SegmentPagerView(Context aContext, boolean screenLevel) {
        super(aContext);
        context = aContext;
        setOrientation(LinearLayout.VERTICAL);
        viewPager = new ViewPager(aContext) {

            // Gesture state for the current touch: the start point, and whether the move has been
            // judged horizontal.
            private boolean horizontalDragging = false;
            private int touchStartX;
            private int touchStartY;

            // Minimum distance in pixels before a move counts as a drag, taken from the system's
            // scaled touch slop.
            private int touchSlop;
            // Height taken from the first page's content on the first wrap-content measure; once
            // it is non-zero, every later measure uses exactly this height.
            private int fixedHeight;

            {
                ViewConfiguration vc = ViewConfiguration.get(aContext);
                touchSlop = vc.getScaledTouchSlop();
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // During automation every move event is claimed here, so neither the pager nor its
                // pages react to drags.
                if (ev.getAction() == MotionEvent.ACTION_MOVE && WidgetPathResolver.isAutomationActive()) {
                    return true;
                }

                boolean bResult = true;
                try {
                    int actionType = ev.getAction();
                    // Keep the parent from intercepting the gesture
                    if (actionType == MotionEvent.ACTION_DOWN || actionType == MotionEvent.ACTION_MOVE) {
                        // Requested on down and on every move, so enclosing scrollable parents
                        // cannot take over the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The pager's own decision is returned unless a horizontal drag is detected
                    // below. If an exception is thrown before this returns, it is logged and the
                    // event is claimed with true.
                    bResult = super.onInterceptTouchEvent(ev);
                    if (actionType == MotionEvent.ACTION_DOWN) {
                        horizontalDragging = false;
                        touchStartX = (int) ev.getX();
                        touchStartY = (int) ev.getY();
                    } else if (actionType == MotionEvent.ACTION_MOVE) {
                        int curX = (int) ev.getX();
                        int curY = (int) ev.getY();
                        if (!horizontalDragging) {
                            int ydiff = Math.abs(curY - touchStartY);
                            int xdiff = Math.abs(curX - touchStartX);
                            // A move that is wider than it is tall and past the slop claims the
                            // gesture. For example, with slop 16, dx 20 and dy 5, dragging starts.
                            // Later moves in the same gesture return the pager's own result.
                            if ((xdiff > ydiff) && (xdiff > touchSlop)) {
                                horizontalDragging = true;
                                return true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    KonyApplication.getLogger().log(0,
                            SegmentPagerView.TAG, " Exception -- " + ex);
                }
                return bResult;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_MOVE && WidgetPathResolver.isAutomationActive()) {
                    return true;
                }

                boolean bResult = true;
                try {
                    bResult = super.onTouchEvent(ev);
                    // A move the pager handles means the user is dragging, so the flag is cleared
                    // and the coming idle state reports the page change.
                    if (bResult && ev.getAction() == MotionEvent.ACTION_MOVE) {
                        if (programmaticScroll)
                        {
                            programmaticScroll = false;
                        }
                    }
                } catch (Exception ex) {
                    KonyApplication.getLogger().log(0,
                            SegmentPagerView.TAG, " Exception -- " + ex);
                }
                return bResult;
            }



            /*
             * When wrapping content, the pager height is taken from the
             * content of the first page.
             */
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Once a height has been fixed, it is forced as an EXACTLY spec.
                if (fixedHeight != 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight,
                            MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Only a wrap-content, non-screen-level pager outside a FlexLayout takes its
                // height from content, and only while fixedHeight is still 0.
                if (!screenLevel && (containerParams.height == LayoutParams.WRAP_CONTENT)) {
                    if (fixedHeight == 0 && !(SegmentPagerView.this.getParent() instanceof FlexLayout)) {

                        // The first child is cast to a ViewGroup, and its own first child is
                        // measured with unbounded height to find the content height.
                        View v = getChildAt(0);
                        if (v != null) {
                            ViewGroup lay = (ViewGroup) v;
                            v = lay.getChildAt(0);

                        }
                        if (v != null) {
                            v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                                    MeasureSpec.UNSPECIFIED));
                            fixedHeight = v.getMeasuredHeight();
                        }
                        // If no page content exists yet, fixedHeight stays 0 and the pager
                        // measures to height 0, so the next pass tries again.
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.UNSPECIFIED);
                        int width = getMeasuredWidth();
                        setMeasuredDimension(width, ViewPager.getDefaultSize(fixedHeight, heightMeasureSpec));
                    }
                }

                // Inside a FlexLayout, each page's flex content gets the pager's measured
                // height and is measured again so the pages fill the pager.
                if (SegmentPagerView.this.getParent() instanceof FlexLayout) {
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        // Only pages that are a CollapsibleScrollView whose first child is a
                        // FlexLayout are fixed to the pager's height and measured again.
                        if (child instanceof CollapsibleScrollView) {
                            child = ((CollapsibleScrollView) child).getChildAt(0);
                            if (child instanceof FlexLayout) {
                                ((FlexLayout) child).setFixedHeight(getMeasuredHeight());
                                child.measure(widthMeasureSpec, heightMeasureSpec);
                            }
                        }
                    }
                }
            }

        };
        internalPageListener = new PageChangeListener();
        // Registered before any adapter is set, so every page selection is tracked.
        viewPager.setOnPageChangeListener(internalPageListener);
        containerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                screenLevel ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
        this.screenLevel = screenLevel;
        pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        // Default indicator images; setActiveIndicatorImage and setInactiveIndicatorImage replace
        // them.
        activeIndicator = KonyMain.getActContext().loadDrawable("page_indicator_active.png");
        inactiveIndicator = KonyMain.getActContext().loadDrawable("page_indicator_inactive.png");
    }
    /**
     * Maps a section and row to an absolute page index. Without a mapper, setRange does nothing
     * and getAbsPageIndex returns -1.
     */
    public void setSegUtil(RowIndexMapper aSegUtil) {
        segUtil = aSegUtil;
    }

    private static String TAG = "KonySegUIPageView";

    @Override
    public void setData(SegRowHandler aClickHandler) {
        clickHandler = aClickHandler;
    }

    @Override
    public void setPosition(int aVisible) {
        setVisibility(aVisible);
    }


    @Override
    public void setRange(int aSection, int aRow) {
        if (segUtil != null) {
            int absPageIndex = segUtil.sectionRowToNodeIndex(aSection, aRow);
            if (absPageIndex != -1) {
                if (selectionEnabled)
                    pageAdapter.currentPage = absPageIndex;
                if ((absPageIndex != viewPager.getCurrentItem())) {
                    // Skip the page listener for scrolls started in code
                    programmaticScroll = true;
                    viewPager.setCurrentItem(absPageIndex, true);
                }
            }
        }
    }


    public int getAbsPageIndex(int aSection, int aRow) {

        // Returns -1 when no mapper is set, or when the mapper finds no page.
        return (segUtil == null ? -1 : segUtil.sectionRowToNodeIndex(aSection, aRow));
    }

    /*
     * Margins as left, top, right, bottom.
     */
    @Override
    public void setSelection(int[] bounds) {
        // Needs at least four entries. The margins are only stored; they take effect when
        // setLayoutParams next runs, in show() or setHeight.
        containerParams.leftMargin = bounds[0];
        containerParams.topMargin = bounds[1];
        containerParams.rightMargin = bounds[2];
        containerParams.bottomMargin = bounds[3];
    }

    @Override
    public void setIndices(int[] padding) {
        // Needs at least four entries; the Rect is built in left, top, right, bottom order.
        this.padding = new Rect(padding[0], padding[1], padding[2], padding[3]);
    }

    @Override
    public void setHeight(int intValue) {
        // Applied immediately, unlike the margins and padding, which wait for show().
        containerParams.height = intValue;
        setLayoutParams(containerParams);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void show() {
        // Later calls return at once, so padding changed after the first show() is not applied
        // here.
        if (attached)
            return;
        setLayoutParams(containerParams);
        if (padding != null)
            setPadding(padding.left, padding.top, padding.right, padding.bottom);
        // The pager is added first, so the indicator strip sits below it in this vertical layout.
        addView(viewPager, pagerParams);
        if (indicatorContainer != null) {
            addView(indicatorContainer);
        }
        attached = true;
    }

    @Override
    public void reset() {
        eventListener = null;
    }

    @Override
    public void applySkin2() {
    }



    @Override
    public void clear() {
    }

    /**
     * Empties the strip and resets the count and current page to 0; the strip itself stays in
     * place.
     */
    public void clearIndicators() {
        if (indicatorContainer != null) {
            indicatorContainer.removeAllViews();
        }
        indicatorCount = 0;
        currentPageIndex = 0;
    }

    @Override
    public void setVisibility3(int aSelectionMode) {
        selectionMode = aSelectionMode;
    }

    @Override
    public void setTitle(String aImagePath) {
        // The selected-page image path is kept here and forwarded to the adapter when one exists.
        selectedImagePath = aImagePath;
        if(pageAdapter != null)
            pageAdapter.setSelectedImagePath(aImagePath);
    }

    @Override
    public void setText(String aImagePath) {
        // The unselected-page image path is kept here and forwarded to the adapter when one
        // exists.
        unselectedImagePath = aImagePath;
        if(pageAdapter != null)
            pageAdapter.setUnselectedImagePath(aImagePath);
    }

    @Override
    public int getCurrentIndex() {
        return getCurrentPageIndex();
    }

    @Override
    public void refresh() {
    }
    @Override
    public void layout() {
    }

    @Override
    public void removeView2(View view) {
    }


    @Override
    public void setItems(LinkedHashMap<Integer, Object> selectedIndices) {
        // In single-selection mode, the value under the first key in insertion order becomes the
        // adapter's currentPage. That value must be an Integer, or the cast fails.
        if(pageAdapter != null && selectedIndices != null && !selectedIndices.isEmpty()){
            // single selection mode
            if(selectionMode == 1){
                Iterator<Integer> iterateKey = selectedIndices.keySet().iterator();
                if(iterateKey.hasNext()){
                    Integer section = iterateKey.next();
                    pageAdapter.currentPage = (Integer) selectedIndices.get(section);
                }
            }
        }
    }
    @Override
    public void setSelectionEnabled(boolean enabled) {
        // Disabling selection also deselects and forgets the selected view.
        selectionEnabled = enabled;
        if(pageAdapter != null)
            pageAdapter.selectionEnabled = enabled;
        if (!enabled && (selectedView != null)) {
            selectedView.setSelected(false);
            selectedView = null;
        }
    }

    public void setPageAdapter(PageViewAdapter aPageViewAdapter) {
        // A new adapter starts with no selected view and takes the current selectionEnabled flag.
        selectedView = null;
        if (aPageViewAdapter != null)
            aPageViewAdapter.selectionEnabled = selectionEnabled;
        this.pageAdapter = aPageViewAdapter;
        viewPager.setAdapter(aPageViewAdapter);
    }

    public void setShowIndicators(boolean showIndicator) {
        // Builds the strip only the first time. Its size comes from the images, margins, padding
        // and pageCount at that moment; later image or page-count changes recompute it. Hiding
        // removes and discards the strip, so showing it again rebuilds it.
        if (showIndicator) {
            if (indicatorContainer == null) {
                indicatorClickListener = new IndicatorClickListener();
                indicatorContainer = new LinearLayout(context);
                indicatorContainer.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                indicatorContainer.setLayoutParams(params);
                int scaledHeightPadding = KonySkin.getScreenPixels(2);
                indicatorContainer.setPadding(0, scaledHeightPadding, 0, scaledHeightPadding);
                indicatorCount = computeIndicatorCount();
                addIndicators(indicatorCount);
                // Marks the current page's indicator active, if that page has one.
                if (currentPageIndex < indicatorCount) {
                    ((ImageView) indicatorContainer.getChildAt(currentPageIndex)).setImageDrawable(activeIndicator);
                }
                // If show() has already run, the strip is added here; otherwise show() adds it.
                if (attached && indicatorContainer != null) {
                    addView(indicatorContainer);
                }
            }
        } else {
            if (indicatorContainer != null) {
                removeView(indicatorContainer);
            }
            indicatorContainer = null;
            indicatorClickListener = null;
        }
    }

    /**
     * Brings the strip to computeIndicatorCount() by adding or removing indicators at the end. For
     * example, with 4 shown and a new count of 6, two indicators tagged 4 and 5 are added.
     */
    private void updateIndicatorCount() {
        int currentNoOfIndicators = indicatorCount;
        int noOfIndicatorsToShow = computeIndicatorCount();
        if (noOfIndicatorsToShow != currentNoOfIndicators) {
            if (noOfIndicatorsToShow > currentNoOfIndicators) {
                addIndicators(noOfIndicatorsToShow - currentNoOfIndicators);
            } else {
                if (noOfIndicatorsToShow < currentNoOfIndicators) {
                    removeIndicators(currentNoOfIndicators - noOfIndicatorsToShow);
                }
            }
            indicatorCount = noOfIndicatorsToShow;
        }
    }

    /**
     * New indicators start inactive and are tagged with their positions, continuing from the
     * current child count.
     */
    private void addIndicators(int noOfIndicatorsToAdd) {
        int pageIndicatorIndex = indicatorContainer.getChildCount();
        for (int i = 0; i < noOfIndicatorsToAdd; i++) {
            ImageView v = new ImageView(context);
            v.setImageDrawable(inactiveIndicator);
            v.setPadding(INDICATOR_PADDING, 0, INDICATOR_PADDING, 0);
            v.setTag(pageIndicatorIndex++);
            v.setOnClickListener(indicatorClickListener);
            // The indicator should have content description
            v.setContentDescription((i + 1) + " slash " + noOfIndicatorsToAdd);
            indicatorContainer.addView(v, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Removes from the end; asking to remove more than exist removes them all.
     */
    private void removeIndicators(int noOfIndicatorsToRemove) {
        int noOfPageIndicators = indicatorContainer.getChildCount();
        if (noOfIndicatorsToRemove <= noOfPageIndicators) {
            indicatorContainer.removeViews(noOfPageIndicators
                            - noOfIndicatorsToRemove,
                    noOfIndicatorsToRemove);
        } else {
            indicatorContainer.removeViews(0, noOfPageIndicators);
        }
    }

    public void setActiveIndicatorImage(Object activeIndicatorImage) {
        // A null value loads the default image, a String loads that image by name, and any other
        // object goes through KonySkin.getImageDrawable. The count is recomputed because the width
        // ratio may change, and the current page's indicator is redrawn active.
        if (activeIndicatorImage == null || activeIndicatorImage instanceof String) {
            this.activeIndicator = KonyMain.getActContext()
                    .loadDrawable((activeIndicatorImage == null ?
                            "page_indicator_active.png" : (String) activeIndicatorImage));
        } else {
            this.activeIndicator = KonySkin.getImageDrawable(activeIndicatorImage);
        }
        if (indicatorContainer != null) {
            updateIndicatorCount();
            if (currentPageIndex < indicatorContainer.getChildCount()) {
                ((ImageView) indicatorContainer.getChildAt(currentPageIndex))
                        .setImageDrawable(activeIndicator);
            }
        }
    }

    public void setInactiveIndicatorImage(Object inactiveIndicatorImage) {
        // Takes the same argument forms as setActiveIndicatorImage. After recomputing the count,
        // every indicator except the current page's gets the new image.
        if (inactiveIndicatorImage == null || inactiveIndicatorImage instanceof String) {
            this.inactiveIndicator = KonyMain.getActContext()
                    .loadDrawable((inactiveIndicatorImage == null ?
                            "page_indicator_inactive.png" : (String) inactiveIndicatorImage));
        } else {
            this.inactiveIndicator = KonySkin.getImageDrawable(inactiveIndicatorImage);
        }
        if (indicatorContainer != null) {
            updateIndicatorCount();
            for (int i = 0; i < indicatorCount; i++) {
                if (i != currentPageIndex) {
                    ((ImageView) indicatorContainer.getChildAt(i))
                            .setImageDrawable(inactiveIndicator);
                }
            }
        }
    }

    /**
     * Fits as many indicators as the screen width allows. The usable width is the screen width
     * minus the left and right margins and padding. Each slot takes the inactive image width plus
     * twice INDICATOR_PADDING. The floor of the active-to-inactive width ratio is subtracted when
     * that ratio is above 1. The result is capped at pageCount.
     */
    private int computeIndicatorCount() {
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        float onPageIndicatorWidth = activeIndicator.getIntrinsicWidth();
        float offPageIndicatorWidth = inactiveIndicator.getIntrinsicWidth();

        int displayWidth = metrics.widthPixels - (containerParams.leftMargin + containerParams.rightMargin);
        int maxIndicators = padding != null ? (padding.left + padding.right) : 0;
        int availableWidth = 0;
        int noOfIndicators = 0;
        availableWidth = displayWidth - maxIndicators;
        // Example: width 1080, no margins or padding, INDICATOR_PADDING 10 and inactive width 20
        // give 1080 / 40 = 27. An active width of 40 gives ratio 2, leaving 25, and a pageCount of
        // 5 returns 5.
        noOfIndicators = (int) (availableWidth / ((INDICATOR_PADDING * 2) + offPageIndicatorWidth));
        int indicatorRatio = (int) Math.floor(onPageIndicatorWidth / offPageIndicatorWidth);
        if (indicatorRatio > 1) {
            noOfIndicators -= indicatorRatio;
        }
        return (noOfIndicators > pageCount ? pageCount : noOfIndicators);
    }

    public void setPageCount(int pageCount) {
        // Recomputes the indicators for the new page count and marks the current page's indicator
        // active.
        this.pageCount = pageCount;
        if (indicatorContainer != null) {
            updateIndicatorCount();
            if (currentPageIndex < indicatorCount) {
                ((ImageView) indicatorContainer.getChildAt(currentPageIndex))
                        .setImageDrawable(activeIndicator);
            }
        }
    }

    @Override
    public void setSize(int sepThickness, int sepColor) {

    }

    @Override
    public void addView2(View view) {

    }

    /**
     * Told only of page changes that end a user scroll, as the settled page index.
     */
    public void setPageListener(PageChangeObserver pageListenerObject) {
        this.pageListener = pageListenerObject;
    }

    @Override

    public int getSelectionMode() {
        return selectionMode;
    }

    /**
     * Not used by the pager view.
     * @param secHdrSkin
     */
    @Override
    public void bindTo(KonySkin secHdrSkin) {
    }

    /**
     *  @APIDescription Retrieves the index of the currently selected page of the PagerView widget
     * @return Returns the index of the currently selected page.
     */
    public int getCurrentPageIndex() {
        // Tracks the page last reported by the pager's page-selected callback; clearIndicators
        // resets it to 0.
        return currentPageIndex;
    }

    /**
     * @APIDescription Method to set content current page of PagerView
     * @param currentPageIndex page index to be selected
     */
    public void setCurrentPage(int currentPageIndex) {
        // A negative index shows the first page; for example, -3 becomes 0.
        if (currentPageIndex < 0) {
            currentPageIndex = 0;
        }
        if (viewPager.getCurrentItem() != currentPageIndex) {
            // Marks the jump as programmatic so the page listener is not called for it; an instant
            // jump reaches no idle callback, so the flag is cleared afterwards.
            programmaticScroll = true;
            viewPager.setCurrentItem(currentPageIndex, false);
            programmaticScroll = false;
        }
    }

    @Override
    public void setPadding3(int section, int row) {
        // Delegates to setRange.
        setRange(section, row);
    }

    @Override
    public long getDefaultWidth() {
        // Default width, read from browser properties.
        return BrowserProperties.getLong("SegUIWidth");
    }
    @Override
    public long getDefaultHeight() {
        // Default height, read from browser properties.
        return BrowserProperties.getLong("SegUIHeight");
    }

    @Override
    public void setListener(EventListener listener){
        this.eventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener sees each event before normal dispatch, including events that pages
        // consume, and cannot stop them.
        if(eventListener != null){
            eventListener.onMotionEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void showPage(int index) {
        // The index is already absolute, so no mapper is used, and -1 is ignored. Otherwise this
        // follows setRange: it may set currentPage, animates only on a change, and marks the
        // scroll as programmatic.
        if(index != -1){
            if (selectionEnabled)
                pageAdapter.currentPage = index;

            if ((index != viewPager.getCurrentItem())) {
                // Skip the page listener for scrolls started in code
                programmaticScroll = true;
                viewPager.setCurrentItem(index, true);
            }
        }
    }

    @Override
    public String getTypeName() {
        return "KonySegUIPageView";
    }

}
