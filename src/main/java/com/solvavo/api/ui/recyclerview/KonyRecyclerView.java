/*
 * Extends RecyclerView with a docked section header, pull-to-refresh and push-to-refresh rows,
 * scroll lifecycle events and auto-grow sizing. Each scroll and each measure pass calls
 * configureHeaderView with the first visible adapter position minus numberOfSegmentHeaders2. That
 * method asks OnDockingListener for the header view and lays it out manually. dispatchDraw then
 * paints it over the rows, and dispatchTouchEvent sends touches inside it to it first. The refresh
 * rows and their KonyPullPushEventHandler are created by setCustomScrollEventListener, which must
 * run before the add, reset and reach methods that read pullPushListener or the refresh views. The
 * handler reports state codes back through onPullToRefresh and onPushToRefresh, which change the
 * row labels.
 */
package com.solvavo.api.ui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.pulltorefresh.IKonyPullPushEventCallback;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.pulltorefresh.KonyPullPushEventHandler;
import com.solvavo.api.ui.IKonyFlexWidget;
import com.solvavo.api.ui.KonyBlur;
import com.solvavo.api.ui.KonyForm;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.flex.AutoGrowInterface;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.collectionview.IKonyDragDrop;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.automation.util.KonyAutomationUtil;

public class KonyRecyclerView extends RecyclerView
        implements IKonyPullPushEventCallback, FlexGreedyInterface, AutoGrowInterface, IKonyFlexWidget {

    public static final String TAG = "KonyRecyclerSegUI";

    /**
     * Results of getDockHeaderState: GONE hides the docked header, VISIBLE pins it at top offset
     * 0, and PUSHED_UP slides it up by the amount the top row overlaps it.
     */
    public static final int DOCK_HEADER_GONE = 0;
    public static final int DOCK_HEADER_VISIBLE = 1;
    public static final int DOCK_HEADER_PUSHED_UP = 2;

    /**
     * Kept next to super.setAdapter so setSelForFocusedIndex can read the item count without a
     * cast.
     */
    public KonyRecyclerBaseAdapter segUIAdapter;

    private OnDockingListener dockingListener;

    private OnSegUIRowClicked rowClickedListener;

    private SegmentScrollEvents segmentScrollEvents;

    public IKonyDragDrop mDragDropListener;

    /**
     * Never added as a child; layoutDockHeaderView measures and lays it out, dispatchDraw paints
     * it and dispatchTouchEvent routes touches to it.
     */
    private View dockHeaderView;

    /**
     * Header position last passed to layoutDockHeaderView, or -1 when none; onMeasure resets it so
     * the next configureHeaderView fetches and lays out the header again.
     */
    private int currentDockHeaderPosition;

    /**
     * Gates both drawing and touch routing of dockHeaderView; configureHeaderView sets it on every
     * call.
     */
    private boolean dockHeaderShown;

    private boolean groupCells;

    /**
     * Set on ACTION_DOWN and cleared when onScrolled raises the scroll-start event, so the
     * touch-released event at ACTION_UP or ACTION_CANCEL fires only after a touch that started a
     * scroll.
     */
    private boolean isTouchDragging;

    /**
     * True from the first non-zero vertical scroll until the list goes idle, where the scroll-end
     * event is raised once and the flag cleared.
     */
    private boolean isScrolling;

    /**
     * Applied only by applyLayout or setHeight; setMargins and setEnableAutogrowHeight change it
     * without applying it.
     */
    private LinearLayout.LayoutParams containerLayoutParams;

    private int[] paddings = new int[4];

    /**
     * Makes applyLayout a one-shot call for the life of the view.
     */
    private boolean layoutApplied = false;

    private boolean autoGrowEnabled = false;
    /**
     * Held so cleanup can remove the listener that setScrollEventsListener added.
     */
    private RecyclerView.OnScrollListener scrollEventsListener;

    /**
     * Single-entry Android drawable state arrays for the selected, enabled, pressed and focused
     * states.
     */
    public static final int[] SELECTED_STATE = {android.R.attr.state_selected};
    public static final int[] ENABLED_STATE = {android.R.attr.state_enabled};
    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};

    /**
     * Added by enableHeadersDocking and removed by removeDockHeaderView. Example: with one pull
     * header row counted (numberOfSegmentHeaders2 = 1) and first visible adapter position 3,
     * configureHeaderView receives 2.
     */
    public RecyclerView.OnScrollListener dockHeaderScrollListener = new RecyclerView.OnScrollListener() {
        public int scrollState = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast needs a LinearLayoutManager or subclass; any other layout manager throws
            // ClassCastException here.
            configureHeaderView(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition()
                    - numberOfSegmentHeaders2);
        }
    };

    /**
     * Last decoration passed to addItemDecoration; divider heights are read from it only when it
     * is a KonyItemDecoration.
     */
    public RecyclerView.ItemDecoration itemDecoration;
    public int dividerHeight;

    /**
     * Count of leading adapter rows outside the section data, raised by addPulltoRefreshHeader. It
     * is subtracted from adapter positions before docking and added back in getDockHeaderState.
     * cleanup resets it to 0.
     */
    private int numberOfSegmentHeaders2;

    private IOnKonyPullPushEventsListener pullPushListener;
    private KonyPullPushEventHandler pullPushHandler;

    /**
     * Coordinates from ACTION_DOWN, used for the total drag distance compared with touchSlop in
     * onInterceptTouchEvent.
     */
    private float downX;
    private float downY;

    /**
     * Minimum drag in pixels, scaled for the display, before onInterceptTouchEvent claims a
     * vertical drag or hands a horizontal one to the parent.
     */
    private int touchSlop;
    /**
     * Receives every event seen by onInterceptTouchEvent before the list processes it.
     */
    public RaiseMotionEvent raiseMotionEvent;

    /**
     * Coordinates of the previous event, shared by onInterceptTouchEvent and onTouchEvent to get
     * the per-move delta passed to canSegmentListScroll.
     */
    private float lastY;
    private float lastX;

    private final String pullLabelDefault = "Pull to refresh";
    private final String pushLabelDefault = "Push to refresh";
    private final String releaseLabelDefault = "Release to refresh";

    /**
     * Labels shown by onPullToRefresh and onPushToRefresh; the text setters replace them with
     * localized strings or restore these defaults.
     */
    private String pullLabel = pullLabelDefault;
    private String releasePullLabel = releaseLabelDefault;
    private String pushLabel = pushLabelDefault;
    private String releasePushLabel = releaseLabelDefault;

    private int pendingHeaderIndex;

    private LinearLayout pullHeaderLayout;
    private LinearLayout pushFooterLayout;
    private LinearLayout pullTextContainer;
    private LinearLayout pushFooterContent;
    private TextView pullTextView;
    private TextView pushFooterText;
    private KonySkin pullHeaderSkin;
    private KonySkin pushHeaderSkin;
    private Drawable pullHeaderBackground;
    private Drawable pushHeaderBackground;
    /**
     * Measured heights of pullTextContainer and pushFooterContent, passed to the handler and used
     * as negative margins that hide the refresh rows.
     */
    public int pullHeaderHeight = 0;
    public int pushFooterHeight = 0;
    /**
     * When true, refreshDockHeader posts a relayout, and that relayout reconfigures the docked
     * header through onMeasure.
     */
    public boolean dynamicImageLoaded = false;

    public KonyRecyclerView(Context context) {
        super(context);

        // -1 means no header is docked yet, so the first configureHeaderView always fetches one.
        this.currentDockHeaderPosition = -1;

        this.itemDecoration = null;
        this.dividerHeight = 0;

        this.numberOfSegmentHeaders2 = 0;

        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        // Taps do not take focus; setFocus switches this on only around its own requestFocus.
        setFocusableInTouchMode(false);

        // Defaults to fill the parent with a 2px margin on each side until setMargins or setHeight
        // change it.
        containerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerLayoutParams.bottomMargin = 2;
        containerLayoutParams.rightMargin = 2;
        containerLayoutParams.topMargin = 2;
        containerLayoutParams.leftMargin = 2;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The blur listener is added once per instance and cleanup does not remove it.
        addDefaultScrollListerner();

    }

    /**
     * onTouchEvent reads the drag state from this listener to defer to normal scrolling and to
     * raise the drop event on ACTION_UP.
     */
    public void setDragDropEventListner(IKonyDragDrop mDragDropListener) {
        this.mDragDropListener = mDragDropListener;
    }

    /**
     * This class treats -1 from getHeaderPositionForPosition as no header for that position.
     * getDockHeaderView supplies the view to dock for a row and may return null.
     */
    public interface OnDockingListener {
        public int getHeaderPositionForPosition(int position);

        public View getDockHeaderView(int position);
    }

    /**
     * Called through onAdapterItemClicked; the item view type is not passed on.
     */
    public interface OnSegUIRowClicked {

        public void onRowClicked(int sectionNumber, int rowNumber, boolean isHeader);

    }

    /**
     * Receives the LuaRecyclerSegUI scroll constants: start, scrolling, end and touch released.
     */
    public interface SegmentScrollEvents {
        public void raiseOnScrollEvent(String scroll_state);
    }

    /**
     * A null view leaves the current header in place. Flex layouts are marked as templates and
     * given the list's measured height as parent height. The header is measured at the exact list
     * width with unbounded height and laid out at the top-left.
     */
    private void layoutDockHeaderView(View view) {
        if (view == null) {
            return;
        }
        dockHeaderView = view;
        if (dockHeaderView instanceof KonyFlexLayout) {
            ((KonyFlexLayout) dockHeaderView).setAsTemplate(true);
            ((KonyFlexLayout) dockHeaderView).setParentHeight(this.getMeasuredHeight());
        }
        measureChild(dockHeaderView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        dockHeaderView.layout(0, 0, dockHeaderView.getMeasuredWidth(), dockHeaderView.getMeasuredHeight());
    }

    /**
     * The push footer is shown only when the last laid-out child, plus the divider height, ends
     * exactly at the list height. Without a KonyItemDecoration the divider counts as 0.
     */
    private boolean showPushFooterIfAtEnd() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // Index of the last attached child; with no children it is -1, getChildAt returns null and
        // the method returns false.
        int totalItemCount = layoutManager.getChildCount() - 1;

        View lastVisibleView = layoutManager.getChildAt(totalItemCount);

        if (null == lastVisibleView) {
            return false;
        }

        int dividerHeight = 0;
        if (itemDecoration instanceof KonyItemDecoration) {
            dividerHeight = ((KonyItemDecoration) itemDecoration).getDividerHeight();
        }

        // Example: list height 800, last child bottom 790 and divider 10 give 800, so the list is
        // at its end.
        if (lastVisibleView.getBottom() + dividerHeight == layoutManager.getHeight()) {
            // Footer visibility changes only when push-to-refresh is enabled, but the at-end
            // result is returned either way.
            if (pushPullHandlerEnabled()) {
                pushFooterLayout.setVisibility(View.VISIBLE);
            }

            return true;
        }

        return false;
    }

    private boolean pushPullHandlerEnabled() {
        // Requires setCustomScrollEventListener to have run first; otherwise pullPushListener is
        // null and this throws.
        return pullPushListener.isPushToRefreshEnable();
    }

    /**
     * Builds each refresh row as an outer LinearLayout holding an inner container holding a
     * TextView, with fixed view ids. Offsets are set as margins on the inner container so the
     * outer row can hide it. A skin set before this call is applied here from its cached
     * background.
     */
    private void createRefreshViews() {
        Context context = KonyMain.getAppContext();

        pullHeaderLayout = new LinearLayout(context);
        pullHeaderLayout.setId(549);
        pullHeaderLayout
                .setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pullTextContainer = new LinearLayout(context);
        pullTextContainer.setId(550);
        pullTextContainer
                .setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pullTextView = new TextView(context);
        pullTextView.setId(551);
        // This one LayoutParams object is given to both pullTextView and pushFooterText.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        pullTextView.setLayoutParams(textLayoutParams);
        pullTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        pullTextView.setPadding(25, 3, 0, 3);

        // A skin set earlier has its drawable cached in pullHeaderBackground; without one the
        // default text style is used.
        if (null != pullHeaderBackground) {
            applyPullHeaderStyle();
        } else {
            styleRefreshText(pullTextView);
        }

        pullTextContainer.addView(pullTextView);
        pullHeaderLayout.addView(pullTextContainer);

        pushFooterLayout = new LinearLayout(context);
        pushFooterLayout.setId(552);
        pushFooterLayout
                .setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pushFooterContent = new LinearLayout(context);
        pushFooterContent.setId(553);
        // Same opaque color styleRefreshText uses for text backgrounds.
        pushFooterContent
                .setBackgroundColor(Color.argb(
                        255, 234, 243, 248));
        pushFooterContent
                .setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pushFooterText = new TextView(context);
        pushFooterText.setId(554);
        pushFooterText.setLayoutParams(textLayoutParams);
        pushFooterText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        pushFooterText.setPadding(25, 3, 0, 3);

        if (null != pushHeaderBackground) {
            applyPushHeaderStyle();
        } else {
            styleRefreshText(pushFooterText);
        }

        pushFooterContent.addView(pushFooterText);
        pushFooterLayout.addView(pushFooterContent);
    }

    /**
     * Width spec comes from an unspecified zero-size parent spec, so the list width does not limit
     * it. A positive fixed height is measured exactly, for example 60 gives 60. WRAP_CONTENT or
     * MATCH_PARENT is measured unbounded so the content decides. Callers read getMeasuredHeight
     * afterward.
     */
    private void measureRefreshView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int childHeightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * A negative top margin moves the inner container up out of its row; a header 60 tall is fully
     * hidden at -60. requestLayout on the list makes the new margin take effect.
     */
    private void setPullHeaderOffset(int offset) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pullTextContainer.getLayoutParams();
        params.setMargins(0, offset, 0, 0);
        pullTextContainer.setLayoutParams(params);
        requestLayout();
    }

    /**
     * One-shot: the listener removes itself on the first pre-draw. With auto-grow and an adapter
     * it sums the measured heights of attached children; getChildAt is null past the child count,
     * so those indexes add nothing. It returns false to cancel this draw, and the posted
     * requestLayout lays out again at the new height.
     */
    private void addPreDrawHeightListener() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getAdapter() != null && autoGrowEnabled) {
                    int itemCount = getAdapter().getItemCount();
                    int totalHeight = 0;

                    for (int i = 0; i < itemCount; i++) {
                        View itemView = getChildAt(i);
                        if (itemView != null) {
                            totalHeight += itemView.getMeasuredHeight();
                        }
                    }

                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = totalHeight;
                    setLayoutParams(params);

                    post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
                }

                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Default refresh-row look: black 14sp normal text on a fixed background. A null view is
     * ignored because the skin setters can call this before createRefreshViews.
     */
    private void styleRefreshText(TextView textView) {
        if (textView == null) {
            return;
        }

        textView.setTextColor(getResources().getColor(android.R.color.black));
        textView.setTextSize(14f);
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        textView.setBackgroundColor(Color.argb(255, 234, 243, 248));
    }

    /**
     * Bottom-margin counterpart of setPullHeaderOffset, applied to pushFooterContent.
     */
    private void setPushFooterOffset(int offset) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pushFooterContent.getLayoutParams();
        params.setMargins(0, 0, 0, offset);
        pushFooterContent.setLayoutParams(params);
        requestLayout();
    }

    /**
     * Null before customScrollEventsInit creates the views and after cleanup clears them.
     */
    public View getPullToRefreshHeader() {
        if (pullHeaderLayout != null) {
            return pullHeaderLayout;
        }

        return null;
    }

    public View getPushToRefreshFooter() {
        if (pushFooterLayout != null) {
            return pushFooterLayout;
        }

        return null;
    }

    @Override
    public void resetPullHeaderView() {
        // Offset is minus the laid-out height plus the measured height, for example 60 and 60 give
        // -120.
        int offset = -(pullTextContainer.getHeight() + pullHeaderHeight);
        setPullHeaderOffset(offset);

        // If the first child, the header row when at the top, is still taller than the measured
        // header, scrolling to position 0 re-anchors the list at the top.
        if (pullPushListener.isPullToRefreshEnable() && getPullToRefreshViewHeight() > pullHeaderHeight) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisiblePosition == 0) {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * Height of the first attached child, or -1 when the list has no children.
     */
    @Override
    public int getPullToRefreshViewHeight() {
        View headerView = getChildAt(0);
        return headerView != null ? headerView.getHeight() : -1;
    }

    @Override
    public void resetPushFooterView() {
        // Same hiding offset as resetPullHeaderView, applied as a bottom margin. INVISIBLE keeps
        // the row's space in layout.
        int offset = -(pushFooterContent.getHeight() + pushFooterHeight);
        setPushFooterOffset(offset);
        pushFooterLayout.setVisibility(INVISIBLE);
    }

    @Override
    public int getPushToRefreshViewHeight() {
        // Laid-out height, so 0 before the footer has been laid out.
        return pushFooterContent.getHeight();
    }

    @Override
    public void addPadding_for_PullView(int topPaddingDifference) {

        if (!pullPushListener.isPullToRefreshEnable() || topPaddingDifference == 0) {

            return;
        }

        KonyApplication.getKonyLoggerInstance().log(0, TAG, " -------- diff value --- " + topPaddingDifference);

        // Example: difference -40 with pullHeaderHeight 60 gives a margin of -20.
        int newMargin = -topPaddingDifference - pullHeaderHeight;

        KonyApplication.getKonyLoggerInstance().log(0, TAG, " -------- new margin value --- " + newMargin);

        setPullHeaderOffset(newMargin);
    }

    @Override
    public void addPadding_for_PushView(int topPaddingDifference) {
        // Unlike the pull variant, a zero difference is still applied.
        if (!pullPushListener.isPushToRefreshEnable()) {
            return;
        }
        setPushFooterOffset(topPaddingDifference);

    }

    @Override
    public int getWidgetPadding() {
        return 0;
    }

    /**
     * Also caches the divider height. A decoration that is not a KonyItemDecoration leaves
     * dividerHeight at its previous value.
     */
    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        itemDecoration = decoration;
        if (decoration instanceof KonyItemDecoration) {
            dividerHeight = ((KonyItemDecoration) decoration).getDividerHeight();
        }
        super.addItemDecoration(decoration);
    }

    /**
     * Later calls are ignored, so margins changed afterward through setMargins take effect only
     * through setHeight.
     */
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }

        setLayoutParams(containerLayoutParams);

        layoutApplied = true;
    }

    /**
     * Sums the heights of attached children only, for example 100, 120 and 80 give 300. The posted
     * requestLayout runs after the current pass has finished.
     */
    public void calculeRecyclerViewFullHeight() {
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalHeight += getChildAt(i).getHeight();
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = totalHeight;
        setLayoutParams(params);

        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public int getSegmentHeight() {
        return getHeight();
    }

    /**
     * Views are created before the handler so the handler starts with the current heights. These
     * stay 0 unless addPulltoRefreshHeader, addPushtoRefreshFooter or a skin setter re-measures
     * after this call.
     */
    public void customScrollEventsInit() {

        createRefreshViews();
        pullPushHandler = new KonyPullPushEventHandler(this);
        // Begin-reach position starts at 1; setBeginReachPostition can replace it later.
        pullPushHandler.setScrollTopPostition(0 + 1);
        pullPushHandler.setPullHeaderViewHeight(pullHeaderHeight);
        pullPushHandler.setPushFooterViewHeight(pushFooterHeight);
        // Same values that onPullToRefresh and onPushToRefresh restore in cases 3 and 7.
        pullPushHandler.setPullState(0);
        pullPushHandler.setPushState(4);

    }

    public void enableHeadersDocking() {
        addOnScrollListener(dockHeaderScrollListener);
    }

    public void setDynamicImageLoaded(boolean isLoaded) {
        dynamicImageLoaded = isLoaded;
    }

    /**
     * Does nothing unless setDynamicImageLoaded(true) was called.
     */
    public void refreshDockHeader() {
        if (dynamicImageLoaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Resets header counting, drops the docked header and its scroll listener, and removes the
     * scroll-event listener and focus listener. Background drawables are detached from their
     * callbacks. The refresh rows and motion callback are cleared, so the refresh getters return
     * null afterward.
     */
    public void cleanup() {

        numberOfSegmentHeaders2 = 0;

        removeDockHeaderView();

        if (scrollEventsListener != null) {
            this.removeOnScrollListener(scrollEventsListener);
        }
        this.setOnFocusChangeListener(null);

        clearDisappearingChildren();

        if(pullHeaderBackground != null)
            pullHeaderBackground.setCallback(null);
        if(pushHeaderBackground != null)
            pushHeaderBackground.setCallback(null);

        pullHeaderLayout = null;
        pushFooterLayout = null;
        raiseMotionEvent = null;
    }

    public void setRowOnClickHandler(OnSegUIRowClicked listener) {
        rowClickedListener = listener;
    }

    public void setNumberOfSegmentHeaders(int headers) {
        this.numberOfSegmentHeaders2 = headers;
    }

    /**
     * Position is relative to section data; numberOfSegmentHeaders2 is added back before asking
     * the listener. Negative positions, an empty list or a -1 header give GONE. Example: count 1
     * and position 5 query adapter position 6; a returned 5 equals the position, giving PUSHED_UP,
     * and any other non-negative value gives VISIBLE.
     */
    public int getDockHeaderState(int position) {
        int totalCount = getChildCount();
        if (position >= 0 && totalCount != 0) {
            int headerPosition = dockingListener.getHeaderPositionForPosition(numberOfSegmentHeaders2 + position);

            if (headerPosition == -1) {
                return DOCK_HEADER_GONE;
            } else {
                if (headerPosition != -1 && position == headerPosition) {
                    return DOCK_HEADER_PUSHED_UP;
                } else {
                    return DOCK_HEADER_VISIBLE;
                }
            }
        }

        return DOCK_HEADER_GONE;
    }

    /**
     * The state is checked for the row after the top one, so the header starts sliding as soon as
     * the next header reaches that row.
     */
    public void configureHeaderView(int position) {

        if (position < 0 || dockingListener == null) {
            dockHeaderShown = false;
            return;
        }
        int state = getDockHeaderState(position + 1);
        switch (state) {
            case DOCK_HEADER_GONE: {
                dockHeaderShown = false;
                return;
            }
            case DOCK_HEADER_PUSHED_UP: {
                if (dockingListener == null) {
                    return;
                }
                // First entry into the pushed-up state with no header yet fetches one before the
                // overlap is measured.
                if (dockHeaderView == null) {
                    View elementHeader = dockingListener.getDockHeaderView(position);

                    if (elementHeader != null) {
                        layoutDockHeaderView(elementHeader);
                        dockHeaderShown = true;
                    }
                }
                View topView = getChildAt(0);
                if (topView == null) {

                    return;
                }

                // Example: top row bottom 30 and header height 50 give a shift of -20, so the
                // header is drawn from -20 to 30.
                int endOfView = topView.getBottom();
                int height = 0;
                if (dockHeaderView != null) {
                    height = dockHeaderView.getHeight();
                }
                int dockHeaderYPosTranslate = 0;
                if (endOfView < height) {
                    dockHeaderYPosTranslate = endOfView - height;
                }

                int nextHeaderPosition = dockingListener.getHeaderPositionForPosition(position);

                // handle the case if the "top element" is already the header then there is no need to assign a new view
                if(currentDockHeaderPosition != nextHeaderPosition) {
                    View elementHeader = dockingListener.getDockHeaderView(position);
                    if(elementHeader != null) {
                        layoutDockHeaderView(elementHeader);
                    }
                }

                // Lays out again only when the offset changed, avoiding a relayout on every scroll
                // frame.
                if (dockHeaderView != null && dockHeaderView.getTop() != dockHeaderYPosTranslate) {
                    dockHeaderView.layout(0, dockHeaderYPosTranslate, dockHeaderView.getMeasuredWidth(),
                            dockHeaderView.getMeasuredHeight() + dockHeaderYPosTranslate);
                }

                currentDockHeaderPosition = nextHeaderPosition;
                dockHeaderShown = true;
                return;
            }
            // A new header is fetched when the section changes; otherwise a header left pushed up
            // is moved back to offset 0.
            case DOCK_HEADER_VISIBLE: {
                if (dockingListener == null) {
                    return;
                }

                int nextHeaderPosition = dockingListener.getHeaderPositionForPosition(position);

                // handle the case if the "top element" is already the header then there is no need to assign a new view
                if (currentDockHeaderPosition != nextHeaderPosition) {
                    View elementHeader = dockingListener.getDockHeaderView(position);
                    if (elementHeader != null) {
                        layoutDockHeaderView(elementHeader);
                    }
                } else {
                    if (dockHeaderView != null && dockHeaderView.getTop() != 0) {
                        dockHeaderView.layout(0, 0, dockHeaderView.getMeasuredWidth(), dockHeaderView.getMeasuredHeight());
                    }
                }

                currentDockHeaderPosition = nextHeaderPosition;
                dockHeaderShown = true;
                return;
            }
        }
    }

    /**
     * Also removes the docking scroll listener, so enableHeadersDocking must be called again to
     * resume docking on scroll.
     */
    public void removeDockHeaderView() {
        dockHeaderView = null;
        currentDockHeaderPosition = -1;
        this.removeOnScrollListener(dockHeaderScrollListener);
    }

    /**
     * When header rows exist, the current docked header is hidden before the new data is shown.
     * The adapter is stored for setSelForFocusedIndex and set through super.
     */
    public void setSegUIAdapter(KonyRecyclerBaseAdapter adapter) {

        if (this.numberOfSegmentHeaders2 > 0) {
            setDockHeaderViewVisiablity(false);
        }
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        segUIAdapter = adapter;
        super.setAdapter(adapter);

    }

    public Object[] getSections() {
        return null;
    }

    public int getMode() {
        return 0;
    }

    /**
     * Enabling sets WRAP_CONTENT on containerLayoutParams; disabling leaves that height unchanged.
     */
    public void setEnableAutogrowHeight(boolean enable) {

        autoGrowEnabled = enable;

        if (autoGrowEnabled) {
            containerLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

    }

    @Override
    public boolean isAutoGrowHeightEnabled() {
        return autoGrowEnabled;
    }

    /**
     * Measured at the list's current measured width with unbounded height, so before the first
     * measure the width is 0.
     */
    public int getAutoGrowTemplateHeight(View template) {
        if (template == null) {
            return 0;
        }

        measureChild(template, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        return template.getMeasuredHeight();
    }


    /**
     * The docked header is not a child, so touches on it must be routed here by hand.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dockHeaderShown && dockHeaderView != null) {
            int translatedX = (int) ev.getX() + getScrollX();
            int translatedY = (int) ev.getY() + getScrollY();
            Rect rect = new Rect();
            dockHeaderView.getHitRect(rect);

            // The event coordinates are shifted by this view's scroll offset to match the hit
            // rectangle. This hit test applies only while the header is currently drawn.
            if (rect.contains(translatedX, translatedY)) {
                // Once the header consumes the event the list never sees it; on ACTION_UP the list
                // is invalidated to repaint the header.
                boolean handled = dockHeaderView.dispatchTouchEvent(ev);
                if (handled) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        invalidate();
                    }
                    return handled;
                }
            }
        }
        // Scroll-event tracking below runs only when setScrollEventsListener was called.
        boolean handleTouchEvent = super.dispatchTouchEvent(ev);

        if (segmentScrollEvents == null) {
            return handleTouchEvent;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isTouchDragging = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (null != segmentScrollEvents && !isTouchDragging) {
                    segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED);
                }
                break;
            }
        }

        return handleTouchEvent;
    }

    /**
     * Order of events: scroll start on the first non-zero dy of a touch, scrolling on every
     * non-zero dy, and scroll end when the state returns to idle after scrolling.
     */
    public void setScrollEventsListener(SegmentScrollEvents listener) {
        segmentScrollEvents = listener;
        scrollEventsListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Not raised while a previous scroll is still running, so a touch during a fling
                // keeps isTouchDragging set.
                if ((dy != 0) && isTouchDragging && !isScrolling) {
                    isTouchDragging = false;
                    segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLL_START);
                }

                if (dy != 0) {
                    isScrolling = true;
                    segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLLING);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (null == segmentScrollEvents) {
                    return;
                }

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        if (isScrolling) {
                            isScrolling = false;
                            segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLL_END);
                        }
                        break;
                    }

                }
            }
        };
        addOnScrollListener(scrollEventsListener);
    }

    public void setRaiseMotionEventListener(RaiseMotionEvent event) {
        raiseMotionEvent = event;
    }

    /**
     * requestFocus fails in touch mode unless the view is focusable in touch mode, so the flag is
     * switched on only for the call.
     */
    public void setFocus() {
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setFocusableInTouchMode(false);
    }

    /**
     * false maps to GONE, which also frees the list's layout space.
     */
    public void setVisibility(boolean isVisible) {
        super.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setWidgetVisibility(int inVisibility) {
        super.setVisibility(inVisibility);
    }

    /**
     * Preferred sizes come from app flex configuration keys rather than the view's measurements.
     */
    public long getPreferredHeight() {
        return KonyAppConfig.getFlexConfig("SegUIHeight");
    }

    public long getPreferredWidth() {
        return KonyAppConfig.getFlexConfig("SegUIWidth");
    }

    public View getViewObject() {
        return this;
    }

    @Override
    public String getKonyWidgetType() {
        return "KonyRecyclerView";
    }

    public float getWidgetTopY() {
        return getTop();
    }

    /**
     * A null skin clears the background.
     */
    public void setWidgetSkin(KonySkin skin) {
        setBackgroundDrawable(skin != null ? skin.generateCustomDrawable(true) : null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public int getCurrentScrollTopPosition() {
        return 0;
    }

    /**
     * First visible 0 returns computeTopOffset. First visible 1 returns it too when a
     * KonyItemDecoration with a 0 divider is set and child index 1 sits at the top padding. Other
     * cases at 1 hide the pull header and return 1, and any other position returns -1.
     */
    public int getVisibleTopPositionY() {

        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();

        if (firstVisible == 0) {
            return computeTopOffset();
        } else if (firstVisible == 1) {

            // Starts at -1 so that without a KonyItemDecoration the alignment check below is
            // skipped.
            int dividerHeight = -1;

            if (itemDecoration instanceof KonyItemDecoration) {
                dividerHeight = ((KonyItemDecoration) itemDecoration).getDividerHeight();
            }

            View childAt = getChildAt(firstVisible);

            if ((dividerHeight == 0) && (null != childAt)) {
                if (childAt.getTop() - getPaddingTop() == 0) {
                    return computeTopOffset();
                }
            }

            resetPullHeaderView();

            return 1;
        }

        return -1;
    }

    /**
     * With pull-to-refresh on it returns 0 if a second child exists, else -1. Otherwise it returns
     * the first child's top minus top padding, 0 when aligned and negative when partly scrolled
     * off, or 0 for an empty list.
     */
    private int computeTopOffset() {
        if (pullPushListener.isPullToRefreshEnable()) {
            View secondView = getChildAt(1);
            return secondView == null ? -1 : 0;
        }

        View firstView = getChildAt(0);
        return firstView != null ? firstView.getTop() - getPaddingTop() : 0;
    }

    /**
     * Calling this again replaces the refresh rows and the handler with new instances.
     */
    public void setCustomScrollEventListener(IOnKonyPullPushEventsListener pullPushListener) {
        this.pullPushListener = pullPushListener;
        customScrollEventsInit();
    }

    /**
     * The argument is passed to the i18n lookup; a null argument or null result restores the
     * default label.
     */
    public void setPullToRefreshText(String pullHeaderText) {

        if (null != pullHeaderText) {
            String localizedText = (String) KonyI18n.createKonyI18n(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{pullHeaderText});
            if (null != localizedText && localizedText.length() >= 0) {
                pullLabel = localizedText;
                return;
            }
        }
        pullLabel = pullLabelDefault;

    }

    /**
     * Caches the skin and its drawable, styling the text view now if it exists or later in
     * createRefreshViews. The container is re-measured and its height passed to the handler only
     * after the refresh rows exist.
     */
    public void setPullToRefreshSkin(KonySkin pullHeaderSkin) {

        this.pullHeaderSkin = pullHeaderSkin;

        if (null != pullHeaderSkin) {
            pullHeaderBackground = pullHeaderSkin.generateCustomDrawable();
            applyPullHeaderStyle();
        } else {
            pullHeaderBackground = null;
            styleRefreshText(pullTextView);
        }

        if (null == pullTextContainer) {
            return;
        }

        measureRefreshView(pullTextContainer);
        pullHeaderHeight = pullTextContainer.getMeasuredHeight();

        if (pullPushHandler != null) {
            pullPushHandler.setPullHeaderViewHeight(pullHeaderHeight);
        }
    }

    /**
     * Same lookup and fallback as setPullToRefreshText, for the release-to-refresh pull label.
     */
    public void setReleaseToPullRefreshText(String releaseToPullHeaderText) {
        if (null != releaseToPullHeaderText) {
            String localizedText = (String) KonyI18n.createKonyI18n(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{releaseToPullHeaderText});
            if (null != localizedText && localizedText.length() >= 0) {
                releasePullLabel = localizedText;
                return;
            }
        }
        releasePullLabel = releaseLabelDefault;
    }

    /**
     * Skin drawable as background plus the skin's font color and attributes; without a drawable
     * only the default background is set.
     */
    private void applyPullHeaderStyle() {
        if (null != pullTextView) {
            if (null != pullHeaderBackground) {
                pullTextView.setBackgroundDrawable(pullHeaderBackground);

                if (pullHeaderSkin != null) {
                    pullTextView.setTextColor(pullHeaderSkin.getFontColor());
                    pullHeaderSkin.applyFontAttributes(pullTextView);
                }

            } else {
                pullTextView.setBackgroundColor(Color.argb(
                        255, 234, 243, 248));
            }
        }
    }

    /**
     * Push-row counterpart of applyPullHeaderStyle.
     */
    private void applyPushHeaderStyle() {
        if (null != pushFooterText) {
            if (null != pushHeaderBackground) {
                pushFooterText.setBackgroundDrawable(pushHeaderBackground);

                if (pushHeaderSkin != null) {
                    pushFooterText.setTextColor(pushHeaderSkin.getFontColor());
                    pushHeaderSkin.applyFontAttributes(pushFooterText);
                }
            } else {
                pushFooterText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    /**
     * Same lookup and fallback as setPullToRefreshText, for the push label.
     */
    public void setPushToRefreshText(String pushToRefreshHeaderText) {

        if (null != pushToRefreshHeaderText) {
            String localizedText = (String) KonyI18n.createKonyI18n(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{pushToRefreshHeaderText});
            if (null != localizedText && localizedText.length() >= 0) {
                pushLabel = localizedText;
                return;
            }
        }
        pushLabel = pushLabelDefault;
    }

    /**
     * Push-row counterpart of setPullToRefreshSkin, updating pushFooterHeight and the handler.
     */
    public void setPushToRefreshSkin(KonySkin pushToRefreshHeaderSkin) {

        this.pushHeaderSkin = pushToRefreshHeaderSkin;
        if (null != pushHeaderSkin) {
            this.pushHeaderBackground = pushHeaderSkin.generateCustomDrawable();
            applyPushHeaderStyle();
        } else {
            this.pushHeaderBackground = null;
            styleRefreshText(pushFooterText);
        }

        if (null == pushFooterContent) {
            return;
        }

        measureRefreshView(pushFooterContent);
        pushFooterHeight = pushFooterContent.getMeasuredHeight();

        if (pullPushHandler != null) {
            pullPushHandler.setPushFooterViewHeight(pushFooterHeight);
        }
    }

    /**
     * Same lookup and fallback as setPullToRefreshText, for the release-to-refresh push label.
     */
    public void setReleaseToPushRefreshText(String releaseToPushHeaderText) {
        if (null != releaseToPushHeaderText) {
            String localizedText = (String) KonyI18n.createKonyI18n(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{releaseToPushHeaderText});
            if (null != localizedText && localizedText.length() >= 0) {
                releasePushLabel = localizedText;
                return;
            }
        }
        releasePushLabel = releaseLabelDefault;
    }

    /**
     * Expects at least four values in left, top, right, bottom order. They are stored only;
     * applyLayout or setHeight applies them.
     */
    public void setMargins(int[] margins) {
        containerLayoutParams.leftMargin = margins[0];
        containerLayoutParams.topMargin = margins[1];
        containerLayoutParams.rightMargin = margins[2];
        containerLayoutParams.bottomMargin = margins[3];
    }

    /**
     * Applies the whole containerLayoutParams, margins included, and posts a relayout that runs
     * after the current pass.
     */
    public void setHeight(int height) {
        containerLayoutParams.height = height;
        setLayoutParams(containerLayoutParams);
        post(new Runnable() {
            public void run() {
                requestLayout();

            }
        });
    }

    public void setPadding(int[] padding) {
        for (int i = 0; i < padding.length; i++) {
            paddings[i] = padding[i];
        }
    }

    /**
     * Needs the rows from customScrollEventsInit. The header is hidden by a negative margin equal
     * to its height and counted as a leading row, so docking positions shift by one. Each call
     * counts it again.
     */
    public void addPulltoRefreshHeader() {
        measureRefreshView(pullTextContainer);

        pullHeaderHeight = pullTextContainer.getMeasuredHeight();

        if (pullPushHandler != null) {
            pullPushHandler.setPullHeaderViewHeight(pullHeaderHeight);
        }

        setPullHeaderOffset(-pullHeaderHeight);

        numberOfSegmentHeaders2++;

    }

    /**
     * Hidden and INVISIBLE until isReachedBottom or showPushFooterIfAtEnd shows it. It sits at the
     * end, so it is not counted in numberOfSegmentHeaders2.
     */
    public void addPushtoRefreshFooter() {

        measureRefreshView(pushFooterContent);

        pushFooterHeight = pushFooterContent.getMeasuredHeight();

        if (pullPushHandler != null) {
            pullPushHandler.setPushFooterViewHeight(pushFooterHeight);
        }

        setPushFooterOffset(-pushFooterHeight);
        pushFooterLayout.setVisibility(INVISIBLE);

    }

    /**
     * Ignored before customScrollEventsInit has created the handler.
     */
    public void setBeginReachPostition(int configBeginCount) {

        if (pullPushHandler != null) {
            pullPushHandler.setScrollTopPostition(configBeginCount);
        }

    }

    public void setDockHeaderViewVisiablity(boolean isVisible) {

        if (dockHeaderView == null) {
            return;
        }

        if (isVisible) {
            dockHeaderView.setVisibility(View.VISIBLE);
        } else {
            dockHeaderView.setVisibility(View.GONE);
        }

    }

    public void setDockingListener(OnDockingListener listener) {
        dockingListener = listener;
    }

    /**
     * When a drag starts and the current form has blurred views, the listener walks up the
     * ancestors and caches the blur view of the first KonyFlexLayout that has one. Each scroll
     * then marks that view undrawn and invalidates it. The cached view is kept until another drag
     * finds a different one.
     */
    public void addDefaultScrollListerner() {

        this.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public View parentView;
            public KonyBlur.KonyBlurView blurView = null;

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (blurView != null) {
                    blurView.isDrawn = false;
                    blurView.invalidate();
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {

                super.onScrollStateChanged(view, newState);

                if ((RecyclerView.SCROLL_STATE_DRAGGING == newState) && (LuaForm.blurredViewsCountInCurrentForm > 0)) {

                    parentView = (View) view.getParent();

                    // walk up the parents until a blurred flex container, the form or the root is found
                    while (parentView != null) {

                        if (parentView instanceof KonyFlexLayout) {
                            if (((KonyFlexLayout) parentView).konyBlur != null) {
                                blurView = ((KonyFlexLayout) parentView).konyBlur.getKonyBlurView();
                                break;
                            }
                        }

                        // Stops at a form or when the next parent is not a View, such as the view
                        // root.
                        if (!(parentView.getParent() instanceof View) || parentView instanceof KonyForm) {
                            break;
                        }

                        parentView = (View) parentView.getParent();
                    }
                }
            }

        });

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A zero height spec, unspecified mode with size 0, asks the layout manager to measure by
        // hand. This needs the layout manager to be a KonyAutoGrowManager.
        if(autoGrowEnabled && widthMeasureSpec != 0 && heightMeasureSpec == 0) {
            KonyAutoGrowManager autoGrowManager = (KonyAutoGrowManager) getLayoutManager();
            autoGrowManager.shouldManuallyMeasure();
        }

        // Outside a flex parent, the measured size is replaced by one based on the first child.
        if (!(getParent() instanceof KonyFlexLayout)) {
            measureByFirstChild(widthMeasureSpec, heightMeasureSpec);
        }

        // Forces configureHeaderView to fetch and lay out the header again against the new
        // measurement.
        currentDockHeaderPosition = -1;

        if (dockingListener != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
            configureHeaderView(firstVisibleIndex - this.numberOfSegmentHeaders2);
        }
    }

    /**
     * Each axis uses the spec size unless its mode is UNSPECIFIED; then it uses the first child's
     * measured size, or 0 with no children. Example: width EXACTLY 1080 and height UNSPECIFIED
     * with a 1080x150 first child give 1080x150.
     */
    private void measureByFirstChild(int widthMeasureSpec, int heightMeasureSpec) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthPadding = MeasureSpec.getSize(widthMeasureSpec);
        int heightPadding = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();
        int width = 0, height = 0;

        if (childCount > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)) {
            View child = this.getChildAt(0);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }

        width = widthMode == MeasureSpec.UNSPECIFIED ? width : widthPadding;
        height = heightMode == MeasureSpec.UNSPECIFIED ? height : heightPadding;
        setMeasuredDimension(width, height);
    }

    /**
     * Static entry point that measures a view as a child of the given list.
     */
    public static void measureChildStatic(KonyRecyclerView konyRecyclerView, View ele, int widthMeasureSpec, int heightMeasureSpec) {
        konyRecyclerView.measureChild(ele, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs on the UI thread after 200 ms and does nothing without a docking listener. It clamps
     * the index to item count minus child count, for example 50 items, 10 children and index 45
     * give 40. That index's header is measured at the list width, skipped if the list is
     * unmeasured or there is no header.
     */
    public void setSelForFocusedIndex(final int selectedIndex) {
        if (dockingListener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    View elementHeader = null;
                    int lastValidIndex = segUIAdapter.getItemCount() - getChildCount();
                    int focusId = selectedIndex;

                    if (focusId > lastValidIndex) {
                        focusId = lastValidIndex;
                    }

                    if (dockingListener != null) {
                        elementHeader = dockingListener.getDockHeaderView(focusId);
                    }

                    if (null == elementHeader || getMeasuredWidth() <= 0) {
                        return;
                    }

                    measureChildStatic(KonyRecyclerView.this, elementHeader, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
            }, 200);

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (this.raiseMotionEvent != null) {
            this.raiseMotionEvent.raiseEvent(event);
        }

        float y = event.getY();
        float x = event.getX();

        if (null != pullPushHandler) {
            // The handler sees every event before interception is decided, and ACTION_DOWN resets
            // the listener's pull/push state.
            pullPushHandler.pullPush_onInterceptTouchEvent(event);
        }

        if (null != pullPushListener && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullPushListener.resetPushPullState();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {

                // Total drag since ACTION_DOWN sets direction and slop; the per-move change feeds
                // canSegmentListScroll, negative when the finger moves up.
                int absDiffY = (int) Math.abs(y - downY);
                int absDiffX = (int) Math.abs(x - downX);

                boolean canScroll = canSegmentListScroll((int) (y - lastY));

                int absMoveY = (int) Math.abs(y - lastY);
                int absMoveX = (int) Math.abs(x - lastX);

                lastY = y;
                lastX = x;

                // A mostly horizontal drag past the slop lets the parent intercept again. A
                // vertical drag past the slop is claimed only if the list can scroll that way.
                if (absDiffX > absDiffY && absMoveX > absMoveY && absDiffX > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if (absDiffY > touchSlop && canScroll) {
                    return true;
                }
            }

            break;
            case MotionEvent.ACTION_DOWN: {

                // The parent is barred from intercepting until the drag direction is known. The
                // cast requires the parent to be a ViewGroup.
                lastY = y;
                downY = y;
                lastX = x;
                downX = x;

                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);

                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // In automation path modes the list consumes every touch and does not scroll.
        if (KonyAutomationUtil.checkAutomationWidgetPathModes()) {
            return true;
        }

        if (null != pullPushListener && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullPushListener.resetPushPullState();
        }
        // A drop event is raised on ACTION_UP when a drag is in state 1.
        if (this.mDragDropListener != null && this.mDragDropListener.getDragState() == 1) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.mDragDropListener.raiseDragEvent(2, -1, -1);
            }
        }

        // With a handler, it processes the event and normal scrolling follows; the checks in the
        // else branch apply only without one.
        if (this.pullPushHandler != null) {
            this.pullPushHandler.pullPush_onTouchEvent(event);

        } else {

            if (this.getAdapter() == null || this.getChildCount() <= 0) {
                return super.onTouchEvent(event);
            }

            if ((this.mDragDropListener != null) && ((this.mDragDropListener.getDragState() == 0)
                    || (this.mDragDropListener.getDragState() == 1))) {
                return super.onTouchEvent(event);
            }

            switch (event.getAction()) {
                // If the list cannot move in the finger's direction, the parent may intercept
                // again and this event is declined.
                case MotionEvent.ACTION_MOVE: {
                    if (getParent() != null) {
                        int diffY = (int) (event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();

                        if (!canSegmentListScroll(diffY)) {

                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }

                            return false;
                        }
                    }
                }

            }

        }
        return super.onTouchEvent(event);
    }


    /**
     * Last position plus one is first visible plus child count; for example 40 + 10 = 50 with 50
     * items is the end. At the end, push enabled shows the footer and returns true; otherwise the
     * exact-bottom check decides. One item short counts only with push enabled and an exact
     * bottom.
     */
    public boolean isReachedBottom(int bottom) {

        LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
        int totalItemCount = layoutManager.getChildCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = firstVisibleItemPosition + totalItemCount;
        int totalItems = layoutManager.getItemCount();

        if (visibleItemCount == totalItems) {
            if (pushPullHandlerEnabled()) {
                pushFooterLayout.setVisibility(VISIBLE);
                return true;
            }

            return showPushFooterIfAtEnd();
        } else if (pushPullHandlerEnabled() && (visibleItemCount == totalItems - 1)) {
            return showPushFooterIfAtEnd();
        }

        return false;
    }

    /**
     * Requires pullPushListener. With pull enabled the fully visible header row, or child index 1
     * aligned to the top padding, counts as top. Otherwise the first child must be aligned.
     */
    public boolean isReachedTop() {

        View view = null;

        if (pullPushListener.isPullToRefreshEnable()) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                return true;
            }

            view = getChildAt(1);
        } else {
            view = getChildAt(0);
        }

        if ((null != view) && ((view.getTop() - getPaddingTop()) == 0)) {

            return true;
        }

        return false;
    }


    /**
     * Forwards to the listener when one is set; the handler calls these when a refresh is
     * triggered.
     */
    @Override
    public void raiseOnPullToRefresh() {
        if (pullPushListener != null) {
            pullPushListener.onPullToRefresh();
        }
    }

    @Override
    public void raiseOnPushToRefresh() {

        if (pullPushListener != null) {
            pullPushListener.onPushToRefresh();
        }
    }

    /**
     * Handler state codes pick the label: 1 the pull label, 2 the release label, and 3 resets the
     * handler pull state to 0 and shows the refreshing text. Any other code clears the label.
     */
    @Override
    public void onPullToRefresh(int pull_scroll_state) {

        switch (pull_scroll_state) {

            case 1: {
                pullTextView.setText(pullLabel);
                break;
            }
            case 2: {
                pullTextView.setText(releasePullLabel);
                break;
            }
            case 3: {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, " Pull to Refresh callback");
                pullPushHandler.setPullState(0);
                pullTextView.setText("Refresh .. ");
                break;
            }
            default: {
                pullTextView.setText("");
                break;
            }
        }
    }

    @Override
    public void onPushToRefresh(int push_scroll_state) {

        // Push codes 5 and 6 pick the labels; 7 resets the push state to 4 and shows the
        // refreshing text. Any other code clears the label.
        switch (push_scroll_state) {

            case 5: {
                pushFooterText.setText(pushLabel);
                break;
            }
            case 6: {
                pushFooterText.setText(releasePushLabel);
                break;
            }
            case 7: {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, " Push to Refresh callback");
                pullPushHandler.setPushState(4);
                pushFooterText.setText("Refresh .. ");
                break;
            }
            default: {
                pushFooterText.setText("");
                break;
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * delta is the finger's vertical movement. Negative checks for content below: positions past
     * the last attached row, or a last child extending past the bottom padding edge. Positive
     * checks for content above, and zero accepts either. Example: height 800, no padding, last
     * child bottom 820 allows delta -5.
     */
    public boolean canSegmentListScroll(int delta) {

        int totalItemCount = this.getChildCount();
        if (totalItemCount == 0 || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return false;
        }

        int firstVisibleIndex = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int closeToBottomValue = getChildAt(totalItemCount - 1).getBottom();
        int lastVisibleIndex = firstVisibleIndex + totalItemCount;
        int closeToTopValue = getChildAt(0).getTop();

        if (delta < 0) {
            if (lastVisibleIndex < getAdapter().getItemCount() || closeToBottomValue > getHeight() - getPaddingBottom()) {

                return true;
            }
        } else if (delta > 0) {
            if (firstVisibleIndex > 0 || closeToTopValue < getPaddingTop()) {

                return true;
            }
        }

        else {
            if (lastVisibleIndex < getAdapter().getItemCount() || closeToBottomValue > getHeight() - getPaddingBottom()
                    || firstVisibleIndex > 0 || closeToTopValue < getPaddingTop()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Forwards to the listener when set and always logs.
     */
    public void onReachingBegining() {
        if (pullPushListener != null) {
            pullPushListener.onReachingBegining();
        }

        KonyApplication.getKonyLoggerInstance().log(0, TAG, " Reaching Begining callback");
    }

    public void onReachingEnd() {
        if (pullPushListener != null) {
            pullPushListener.onReachingEnd();
        }

        KonyApplication.getKonyLoggerInstance().log(0, TAG, " Reaching End callback");
    }

    private int unusedHeaderState;

    /**
     * Drawn after the children so the docked header sits on top, at its own laid-out top, which is
     * negative while pushed up.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (dockHeaderShown && dockHeaderView != null) {
            drawChild(canvas, dockHeaderView, getDrawingTime());
        }
    }

    public void setGroupCells(boolean enable) {
        this.groupCells = enable;
    }

    public void onAdapterItemClicked(int sectionNumber, int rowNumber, int itemViewType,
                                     boolean isHeader) {
        if (rowClickedListener != null) {
            rowClickedListener.onRowClicked(sectionNumber, rowNumber, isHeader);
        }
    }

    @Override
    public int getFirstVisibleViewHeight() {
        return firstVisibleViewHeight;
    }

    private int firstVisibleViewHeight = 0;
}
