/*
 * Extends RecyclerView with sticky section headers, pull and push refresh visuals, touch hand-off
 * to parent views, scroll lifecycle events, content-size clipping and blur refresh while
 * scrolling. onMeasure resolves the content size, then picks the sticky header from the first
 * visible item. dispatchDraw paints that header over the rows, and dispatchTouchEvent offers
 * touches to it first. onInterceptTouchEvent and onTouchEvent share the down and previous
 * coordinates, comparing movement with touchSlop to decide when the parent takes the gesture. A
 * PullStateController built by layoutPullViews (run once before the next draw after
 * setScrollEventsListener) drives the applyPull and applyPush methods, whose bitmap drawables
 * onDraw paints.
 */
package app.bridge;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.api.ui.BlurEffect;
import com.solvavo.api.ui.Clippable;
import com.solvavo.api.ui.LayoutContainer;
import com.solvavo.api.ui.KonySkin;

/**
 * Several collaborators are reached by casting: the layout manager to LinearLayoutManager,
 * BaseScrollManager, FlexLayoutManager or ScrollableLayoutManager, and the listeners to
 * CollectionView types. The installed objects must support those casts wherever the matching path
 * runs.
 */
public class KonyCollectionView extends RecyclerView implements ViewProvider, UiSizeProvider, AutoGrowSupport,
                                                                   FlexWidgetSkinDefaults {

    /**
     * Drawable state sets, one state attribute each, exposed for code that queries state-based
     * drawables.
     */
    public static final int[] stateSelected = new int[] { android.R.attr.state_selected };
    public static final int[] stateEnabled = new int[] { android.R.attr.state_enabled };
    public static final int[] statePressed = new int[] { android.R.attr.state_pressed };

    static {
        int[] stateFocused = new int[] { android.R.attr.state_focused };
    }

    /**
     * Bitmap snapshot of the push footer, painted in onDraw at bounds set by applyPushY or
     * applyPushX. It is cleared by resetPush and release.
     */
    public Drawable pushDrawable;
    /**
     * previousX and previousY hold the last processed touch point, and downX and downY hold the
     * ACTION_DOWN point. Both the intercept and touch handlers read them, and only
     * onInterceptTouchEvent sets the down point.
     */
    private float previousY;
    private float previousX;
    private float downX;
    private float downY;
    /**
     * Receives every event that reaches onInterceptTouchEvent, before any interception decision.
     */
    EventListener touchListener;
    /**
     * True once a scroll callback reports movement, and cleared when the scroll goes idle, which
     * is also when onScrollEnd fires.
     */
    private boolean scrolling;
    private ScrollEventListener scrollEventListener;
    /**
     * The listener currently registered by setScrollEventListener, kept so it can be removed
     * before a replacement is added, or on release.
     */
    private RecyclerView.OnScrollListener scrollEventListenerField;

    private FlexLayout pullNormalView, pullReleaseView;
    private FlexLayout pushNormalView, pushReleaseView;
    protected CollectionViewDragDropListener dragDropListener;
    /**
     * Lua table expected to hold "width" and "height" sub-tables. It is read during each measure
     * pass.
     */
    private LuaTable contentSize;
    /**
     * Header view that is measured and laid out by attachHeader but drawn through drawChild in
     * dispatchDraw rather than by normal child drawing.
     */
    private View stickyHeader;
    private boolean headerVisible;
    private DockingListener dockingListener;
    /**
     * Pixel size resolved from contentSize. dispatchDraw clips to it, and the FlexLayoutManager
     * receives it.
     */
    private int contentWidth, contentHeight;
    /**
     * Parsed unit specs for contentSize width and height, compared against the unset sentinel
     * before the content size is used.
     */
    private long widthSpec, heightSpec;
    private ScrollEventsListener scrollEventsListener;
    /**
     * Created anew by each layoutPullViews call. While it is non-null, onTouchEvent forwards every
     * event to it instead of running the gesture hand-off logic.
     */
    public PullStateController pullController;
    public View pullHeaderView;
    public View pushFooterView;
    public Drawable pullDrawable;

    /**
     * Four padding values as set by setPadding.
     */
    private int[] padding = new int[4];
    private boolean attached = false;
    private boolean autogrow = false;
    /**
     * Section id of the attached sticky header, with -1 meaning none. Reset in onMeasure so the
     * next updateHeader fetches a fresh header view.
     */
    private int headerSection = -1;
    /**
     * Subtracted from adapter positions before updateHeader and added back in getSectionItemType.
     * release sets it to 0.
     */
    private int sectionOffset = 0;

    /**
     * Registered by attachScrollListener and removed by resetHeader. After every scroll step it
     * recomputes the sticky header from the first visible position.
     */
    RecyclerView.OnScrollListener pullScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Requires a LinearLayoutManager, otherwise the cast throws.
            int firstVisible = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            updateHeader(firstVisible - sectionOffset);
        }
    };

    /**
     * Accumulated pull and push distances in pixels, grown by the applyPull and applyPush methods
     * and zeroed by resetPull and resetPush.
     */
    int pullOffsetY = 0, pushOffsetY = 0;
    int pullOffsetX = 0, pushOffsetX = 0;
    boolean dragEnabled = false;
    /**
     * Set on each ACTION_DOWN, and cleared when onScrollStart fires, so that event fires at most
     * once per touch. It also gates onScrollTouchReleased.
     */
    private boolean scrollStartPending = false;
    /**
     * A single params object shared by attach, setMargins, setHeight and setAutogrow. Its
     * MATCH_PARENT size and 2 px margins are the defaults.
     */
    private LinearLayout.LayoutParams contentLayoutParams;
    /**
     * Movement threshold in pixels for both touch handlers, scaled down from the system value by
     * screen density.
     */
    private int touchSlop;

    public KonyCollectionView(Context pContext) {
        super(pContext);
        this.setVerticalFadingEdgeEnabled(false);
        this.setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipChildren(true);
        setDrawingCacheBackgroundColor(0);
        contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.bottomMargin = 2;
        contentLayoutParams.rightMargin = 2;
        contentLayoutParams.topMargin = 2;
        contentLayoutParams.leftMargin = 2;
        // Reduce the touch slop so smaller finger movement counts as a drag. For example, a system
        // slop of 24 becomes 12 above xhdpi, 9 (24 * 0.4 truncated) at xhdpi, and 7 at hdpi or
        // below.
        final Context context = getContext();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        touchSlop = configuration.getScaledTouchSlop();
        if (density > DisplayMetrics.DENSITY_XHIGH) {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.5);
        } else if (density <= DisplayMetrics.DENSITY_XHIGH && density > DisplayMetrics.DENSITY_HIGH) {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.4);
        } else {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.3);
        }
        // Installed once here, so blur tracking is active for the whole life of the view.
        installScrollTracker();
    }

    /**
     * Stored only. It takes effect at the next onMeasure through updateContentSize.
     */
    public void setContentSize(LuaTable pValue) {
        this.contentSize = pValue;
    }

    public View asView() {
        return this;
    }

    /**
     * Applies contentLayoutParams only on the first call. Later calls return at once, so margin
     * changes made after that are not pushed by attach.
     */
    public void attach() {
        if (attached) {
            return;
        }
        setLayoutParams(contentLayoutParams);
        attached = true;
    }

    /**
     * Clears the sticky header, the scroll-event listener, pull and push views and drawables, and
     * the touch listener. Listeners set through setScrollEventsListener and setDragDropListener,
     * and the pullController, are left as they are.
     */
    public void release() {
        sectionOffset = 0;
        resetHeader();
        if (scrollEventListenerField != null) {
            removeOnScrollListener(scrollEventListenerField);
        }
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        pullHeaderView = null;
        pushFooterView = null;
        pullDrawable = null;
        pushDrawable = null;
        pullNormalView = null;
        pullReleaseView = null;
        pushNormalView = null;
        pushReleaseView = null;
        touchListener = null;
    }

    public void applyVisibility(int pValue) {
        this.setVisibility(pValue);
    }

    /**
     * Order is left, top, right, bottom, and the array needs at least four entries. The shared
     * params object is changed without requesting a layout.
     */
    public void setMargins(int[] pValues) {
        contentLayoutParams.leftMargin = pValues[0];
        contentLayoutParams.topMargin = pValues[1];
        contentLayoutParams.rightMargin = pValues[2];
        contentLayoutParams.bottomMargin = pValues[3];
    }

    /**
     * Copies entry by entry into the four-slot padding array, so at most four values fit.
     */
    public void setPadding(int[] pValues) {
        for (int index = 0; index < pValues.length; index++) {
            padding[index] = pValues[index];
        }
    }

    /**
     * The value becomes the layout height as it is, so pixels or a LayoutParams constant.
     * requestLayout is posted so it runs after the current pass finishes.
     */
    public void setHeight(int pMeasureSpec) {
        contentLayoutParams.height = pMeasureSpec;
        setLayoutParams(contentLayoutParams);
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see androidx.recyclerview.widget.RecyclerView#addItemDecoration(androidx.recyclerview.widget.RecyclerView.ItemDecoration)
     * This is added to refresh the padding and margin if any
     */
    @Override
    public void addItemDecoration(ItemDecoration pDecorator) {
        if (pDecorator instanceof SpacingDecoration) {
            ((SpacingDecoration) pDecorator).refresh();
        }
        super.addItemDecoration(pDecorator);
    }

    /**
     * Both views must be set before layoutPullViews runs, because it measures the pair only when
     * both are non-null. The push pair works the same way.
     */
    public void setPullViews(FlexLayout pNormal, FlexLayout pRelease) {
        pullNormalView = pNormal;
        pullReleaseView = pRelease;
    }

    public void setPushViews(FlexLayout pNormal, FlexLayout pRelease) {
        pushNormalView = pNormal;
        pushReleaseView = pRelease;
    }

    public int getPullOffsetX() {
        return pullOffsetX;
    }

    public int getPullOffsetY() {
        return pullOffsetY;
    }

    public int getPushOffsetX() {
        return pushOffsetX;
    }

    public int getPushOffsetY() {
        return pushOffsetY;
    }

    /**
     * Only enabling changes the height, to WRAP_CONTENT. Disabling leaves the height as it was,
     * and the change reaches the view only when the params are applied again.
     */
    public void setAutogrow(boolean pFlag) {
        autogrow = pFlag;
        if (autogrow) {
            contentLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean isReady() {
        // isReady reports the autogrow flag alone.
        return this.autogrow;
    }

    @Override
    public long getUiWidth() {
        return Util.getActualDimension("SegUIWidth");
    }

    @Override
    public long getUiHeight() {
        return Util.getActualDimension("SegUIHeight");
    }

    /**
     * Drawing order is: clip to the resolved content size, clip to the background's path, draw the
     * rows, then draw the sticky header last so it covers the rows beneath it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 9221120237041090560L marks an unset dimension spec
        if (contentSize != null && widthSpec != 9221120237041090560L && heightSpec != 9221120237041090560L) {
            canvas.clipRect(new Rect(0, 0, contentWidth, contentHeight));
        }
        Drawable bg = getBackground();
        if (bg != null && bg instanceof StateListDrawable) {
            // A StateListDrawable is resolved to its current state drawable, so a ClipPathDrawable
            // inside it is still found.
            bg = bg.getCurrent();
        }
        if (bg != null && bg instanceof ClipPathDrawable) {
            Path path = ((ClipPathDrawable) (bg)).getClipPath();
            // If clipPath throws, the exception is swallowed and drawing continues without the
            // path clip.
            try {
                canvas.clipPath(path);
            } catch (Exception e) {
                // Do Nothing
            }
        }
        super.dispatchDraw(canvas);
        if (headerVisible && stickyHeader != null) {
            drawChild(canvas, stickyHeader, getDrawingTime());
        }
    }

    public void setDockingListener(DockingListener dockingListener) {
        this.dockingListener = dockingListener;
    }

    /**
     * Returns 0 when pPos is negative, there are no children, or the section lookup gives -1. It
     * returns 2 when the looked-up id equals pPos, and 1 otherwise. The lookup adds sectionOffset,
     * but the comparison uses the unshifted pPos. For example, with offset 0, a lookup of 7 for
     * position 7 returns 2, and a lookup of 3 returns 1.
     */
    public int getSectionItemType(int pPos) {
        int count = getChildCount();
        if (pPos < 0 || count == 0) {
            return 0;
        }
        int id = ((CollectionView.SectionSource) dockingListener).getSectionForPosition(pPos + sectionOffset);
        if (id == -1) {
            return 0;
        }
        if (id != -1) {
            if (pPos == id) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Paired with resetHeader, which removes the same listener instance, so repeated attach and
     * reset cycles don't stack listeners.
     */
    public void attachScrollListener() {
        addOnScrollListener(pullScrollListener);
    }

    public void resetHeader() {
        stickyHeader = null;
        headerSection = -1;
        removeOnScrollListener(pullScrollListener);
    }

    /**
     * Measures the header at this view's exact width with unspecified height and lays it out at
     * the top. A FlexLayout header is first marked as a template and given this view's measured
     * height as its fixed height.
     */
    private void attachHeader(View headerview) {
        if (headerview == null) {
            return;
        }
        stickyHeader = headerview;
        if (stickyHeader instanceof FlexLayout) {
            ((FlexLayout) stickyHeader).setTemplate(true);
            ((FlexLayout) stickyHeader).setFixedHeight(getMeasuredHeight());
        }
        measureChild(stickyHeader, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                     MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
    }

    /**
     * The content size is resolved before super.onMeasure so the layout manager has it during this
     * pass. Resetting headerSection makes updateHeader re-attach and re-measure the header for the
     * new size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentSize != null) {
            updateContentSize();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Inside a FlexLayout the parent controls sizing, so RecyclerView's measurement is
        // kept as it is.
        if (!(getParent() instanceof FlexLayout)) {
            measureDefault(widthMeasureSpec, heightMeasureSpec);
        }
        headerSection = -1;
        if (dockingListener != null) {
            updateHeader(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() - sectionOffset);
        }
    }

    /**
     * Reads the parent's measured size, so the parent must be a View that has already been
     * measured. Also requires a FlexLayoutManager whenever both specs are set.
     */
    private void updateContentSize() {
        if (contentSize != null) {
            widthSpec = FlexLayout.Measure.parseUnitSpec(contentSize.getTable("width"));
            heightSpec = FlexLayout.Measure.parseUnitSpec(contentSize.getTable("height"));
            if (widthSpec != 9221120237041090560L && heightSpec != 9221120237041090560L) {
                int unit = FlexLayout.Measure.pixelMode;
                contentWidth = (int) FlexLayout.Measure.resolveSpec(widthSpec, 536870912L, ((View) getParent()).getMeasuredWidth());
                contentHeight = (int) FlexLayout.Measure.resolveSpec(heightSpec, 536870912L, ((View) getParent()).getMeasuredHeight());
                ((FlexLayoutManager) getLayoutManager()).setContentSize(contentWidth, contentHeight);
            }
        }
    }

    /**
     * Overrides the size RecyclerView just measured. Each non-UNSPECIFIED dimension takes its spec
     * size, even under AT_MOST, so AT_MOST 1920 yields 1920. Each UNSPECIFIED dimension takes the
     * first child's size. For example, width EXACTLY 1080 with height UNSPECIFIED and a first
     * child of 1080x200 gives 1080x200, and with no children the height is 0.
     */
    private void measureDefault(int widthMeasureSpec, int heightMeasureSpec) {
        final RecyclerView.LayoutManager lmanager = getLayoutManager();
        if (lmanager != null) {
            /*
             * For an unspecified dimension, the size of the first child is used instead of the parent's size.
             */
            final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = 0;
            int height = 0;
            int mItemCount = getChildCount();
            if (mItemCount > 0 && (widthMode == View.MeasureSpec.UNSPECIFIED || (heightMode == View.MeasureSpec.UNSPECIFIED))) {
                View child = getChildAt(0);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            }
            if (widthMode == View.MeasureSpec.UNSPECIFIED) {
                widthSize = width;
            }
            if (heightMode == View.MeasureSpec.UNSPECIFIED) {
                heightSize = height;
            }
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * The incremented position examines the item after the first visible one, while section
     * lookups use firstVisibleItem - 1, which is the first visible item itself. State 1 pins the
     * header at the top. State 2 slides it up as the first row leaves. A new header view is
     * fetched only when the section differs from headerSection.
     */
    public void updateHeader(int firstVisibleItem) {
        if (firstVisibleItem < 0 || dockingListener == null) {
            headerVisible = false;
            return;
        }
        firstVisibleItem++;
        View firstView;
        int state = getSectionItemType(firstVisibleItem);
        switch (state) {
        case 0:
            headerVisible = false;
            break;
        case 1:
            if (dockingListener == null) {
                return;
            }
            final int sec = ((CollectionView.SectionSource) dockingListener).getSectionForPosition(firstVisibleItem - 1);
            if (headerSection != sec) {
                View newview = ((CollectionView.SectionSource) dockingListener).getSectionView(firstVisibleItem - 1);
                if (newview != null) {
                    attachHeader(newview);
                }
            } else if (stickyHeader != null && stickyHeader.getTop() != 0) {
                stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
            }
            headerSection = sec;
            headerVisible = true;
            break;
        case 2:
            if (dockingListener == null) {
                return;
            }
            if (stickyHeader == null) {

                View newview = ((CollectionView.SectionSource) dockingListener).getSectionView(firstVisibleItem - 1);
                if (newview != null) {
                    attachHeader(newview);
                    headerVisible = true;
                }
            }
            // The first child stands in for the first visible row. Its bottom edge decides how far
            // the header is pushed up.
            firstView = getChildAt(0);
            if (firstView == null) {
                return;
            }

            int bottom = firstView.getBottom();
            int headerHeight = stickyHeader != null ? stickyHeader.getHeight() : 0;
            int y = 0;

            // Example: if the first row's bottom is at 30 and the header is 50 tall, y is -20. The
            // header is laid out from -20 to 30, so it appears pushed out by the next section.
            if (bottom < headerHeight) {
                y = (bottom - headerHeight);
            }
            final int sec2 = ((CollectionView.SectionSource) dockingListener).getSectionForPosition(firstVisibleItem - 1);
            if (headerSection != sec2) {
                View newview = ((CollectionView.SectionSource) dockingListener).getSectionView(firstVisibleItem - 1);
                if (newview != null) {
                    attachHeader(newview);
                }
            }
            if (stickyHeader != null && stickyHeader.getTop() != y) {
                stickyHeader.layout(0, y, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight() + y);
            }
            headerSection = sec2;
            headerVisible = true;
            break;
        default:
            break;
        }
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    /**
     * A null skin removes the background. Otherwise the skin's drawable for the true variant is
     * used, which dispatchDraw may then use for clipping.
     */
    @Override
    public void setOffFocusSkin2(KonySkin pSkin) {
        if (pSkin != null) {
            setBackgroundDrawable(pSkin.getBackgroundDrawable(true));
        } else {
            setBackgroundDrawable(null);
        }

    }

    /**
     * Each call adds another one-shot pre-draw listener, so layoutPullViews runs again and
     * replaces pullController before the next frame.
     */
    public void setScrollEventsListener(ScrollEventsListener aCustomScrollEventsListener) {

        this.scrollEventsListener = aCustomScrollEventsListener;
        this.installPreDrawListener();
    }

    /**
     * Runs after measurement because sizes resolve against this view's measured size. The
     * controller receives the normal view's measured size and starts with pull state 0 and push
     * state 4. For any orientation other than 1 or 2, the controller is created but nothing is
     * measured.
     */
    public void layoutPullViews() {

        int scrollOrientation = ((BaseScrollManager) this.getLayoutManager()).getLayoutOrientation();
        this.pullController = new PullStateController(this, scrollOrientation);
        FlexLayout.FlexLayoutParams flexParams;
        int height, width;

        // 2: vertical scrolling
        if (scrollOrientation == 2) {
            if (pullNormalView != null & pullReleaseView != null) {

                // A missing height defaults to 50dp, and the width is forced to fill the list. The
                // release view below is measured with the height resolved from the normal view's
                // spec, so its own heightSpec does not change its measured height.
                flexParams = pullNormalView.getFlexParams();
                if (flexParams.heightSpec == 9221120237041090560L) {
                    flexParams.heightSpec = FlexLayout.Measure.parseUnitString("50dp");
                }
                flexParams.widthSpec = FlexLayout.Measure.parseUnitString("100%");
                height = (int) FlexLayout.Measure.resolveSpec(flexParams.heightSpec, 805306368L, this.getMeasuredHeight());
                this.pullNormalView
                        .measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                flexParams = pullReleaseView.getFlexParams();
                if (flexParams.heightSpec == 9221120237041090560L) {
                    flexParams.heightSpec = FlexLayout.Measure.parseUnitString("50dp");
                }
                flexParams.widthSpec = FlexLayout.Measure.parseUnitString("100%");
                this.pullReleaseView
                        .measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                this.pullController.setPullWidth(this.pullNormalView.getMeasuredWidth());
                this.pullController.setPullHeight(this.pullNormalView.getMeasuredHeight());
                this.pullController.setPullState(0);

            }
            if (pushNormalView != null & pushReleaseView != null) {
                flexParams = pushNormalView.getFlexParams();
                if (flexParams.heightSpec == 9221120237041090560L) {
                    flexParams.heightSpec = FlexLayout.Measure.parseUnitString("50dp");
                }
                flexParams.widthSpec = FlexLayout.Measure.parseUnitString("100%");
                height = (int) FlexLayout.Measure.resolveSpec(flexParams.heightSpec, 805306368L, this.getMeasuredHeight());
                this.pushNormalView
                        .measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                flexParams = pushReleaseView.getFlexParams();
                if (flexParams.heightSpec == 9221120237041090560L) {
                    flexParams.heightSpec = FlexLayout.Measure.parseUnitString("50dp");
                }
                flexParams.widthSpec = FlexLayout.Measure.parseUnitString("100%");
                this.pushReleaseView
                        .measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

                this.pullController.setPushWidth(this.pushNormalView.getMeasuredWidth());
                this.pullController.setPushHeight(this.pushNormalView.getMeasuredHeight());
                this.pullController.setPushState(4);

            }
        } else if (scrollOrientation == 1) {
            // 1: horizontal scrolling
            if (pullNormalView != null & pullReleaseView != null) {

                // Horizontal mirror of the vertical case: a missing width defaults to 50dp, the
                // height fills the list, and the release view reuses the normal view's resolved
                // width.
                flexParams = pullNormalView.getFlexParams();
                if (flexParams.widthSpec == 9221120237041090560L) {
                    flexParams.widthSpec = FlexLayout.Measure.parseUnitString("50dp");
                }
                flexParams.heightSpec = FlexLayout.Measure.parseUnitString("100%");
                width = (int) FlexLayout.Measure.resolveSpec(flexParams.widthSpec, 805306368L, this.getMeasuredWidth());
                this.pullNormalView
                        .measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));

                flexParams = pullReleaseView.getFlexParams();
                if (flexParams.widthSpec == 9221120237041090560L) {
                    flexParams.widthSpec = FlexLayout.Measure.parseUnitString("50dp");
                }
                flexParams.heightSpec = FlexLayout.Measure.parseUnitString("100%");
                this.pullReleaseView
                        .measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));

                this.pullController.setPullWidth(this.pullNormalView.getMeasuredWidth());
                this.pullController.setPullHeight(this.pullNormalView.getMeasuredHeight());
                this.pullController.setPullState(0);
            }
            if (pushNormalView != null && pushReleaseView != null) {

                flexParams = pushNormalView.getFlexParams();
                if (flexParams.widthSpec == 9221120237041090560L) {
                    flexParams.widthSpec = FlexLayout.Measure.parseUnitString("50dp");
                }
                flexParams.heightSpec = FlexLayout.Measure.parseUnitString("100%");
                width = (int) FlexLayout.Measure.resolveSpec(flexParams.widthSpec, 805306368L, this.getMeasuredWidth());
                this.pushNormalView
                        .measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));

                flexParams = pushReleaseView.getFlexParams();
                if (flexParams.widthSpec == 9221120237041090560L) {
                    flexParams.widthSpec = FlexLayout.Measure.parseUnitString("50dp");
                }
                flexParams.heightSpec = FlexLayout.Measure.parseUnitString("100%");
                this.pushReleaseView
                        .measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));

                this.pullController.setPushWidth(this.pushNormalView.getMeasuredWidth());
                this.pullController.setPushHeight(this.pushNormalView.getMeasuredHeight());
                this.pullController.setPushState(4);

            }
        }
    }

    /**
     * The touch listener and the pull controller see the event before any decision. ACTION_DOWN
     * records the start point and stops ancestors intercepting. ACTION_MOVE either releases the
     * gesture to the parent (returns false) or claims it (returns true) once movement passes
     * touchSlop.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (touchListener != null) {

            touchListener.onTouch(ev);
        }
        // Initializations
        final float curY = ev.getY();
        final float curX = ev.getX();

        if (pullController != null) {
            this.pullController.onInterceptEvent(ev);
        }
        if (scrollEventsListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrollEventsListener.onTouchDown();
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            previousY = curY;
            downY = curY;
            previousX = curX;
            downX = curX;
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:

            // Total movement since DOWN is compared together with movement since the last event,
            // so a gesture must be both mostly and currently along the other axis before it is
            // handed off.
            final int movedY = (int) Math.abs(curY - downY);
            final int movedX = (int) Math.abs(curX - downX);
            final int movedCurY = (int) Math.abs(curY - previousY);
            final int movedCurX = (int) Math.abs(curX - previousX);

            final int orientation = ((BaseScrollManager) this.getLayoutManager()).getLayoutOrientation();

            final boolean horizontalScroll = ((BaseScrollManager) this.getLayoutManager()).isHorizontallyScrollable();
            final boolean verticalScroll = ((BaseScrollManager) this.getLayoutManager()).isVerticallyScrollable();

            // Example with touchSlop 8, down at (100,100), previous at (120,104), current at
            // (130,105): movedX 30 beats movedY 5, movedCurX 10 beats movedCurY 1, and 30 exceeds
            // 8, so the parent gets the gesture. A move to (102,120) instead gives movedY 20,
            // which is claimed if the list can scroll vertically.
            if (orientation == 2) { // If orientation is Vertical.
                if (movedX > movedY && movedCurX > movedCurY && movedX > touchSlop) {
                    ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                if (movedY > touchSlop && verticalScroll) {
                    return true;
                }
            } else if (orientation == 1) { // If orientation is Horizontal.
                if (movedY > movedX && movedCurY > movedCurX && movedY > touchSlop) {
                    ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                if (movedX > touchSlop && horizontalScroll) {
                    return true;
                }
            } else if (orientation == 3) {
                final int scrollMode = ((FlexLayoutManager) getLayoutManager()).getScrollMode();
                if (movedX > movedY && movedCurX > movedCurY && movedX > touchSlop && scrollMode == 2) {
                    ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                if (movedY > movedX && movedCurY > movedCurX && movedY > touchSlop && scrollMode == 3) {
                    ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
            // Only reached when no early return happened, so the previous point tracks just the
            // events this method fully processed.
            previousY = curY;
            previousX = curX;
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void reset() {
    }

    /**
     * With a pullController present, all events go to it and then to RecyclerView, skipping the
     * hand-off checks below. While the drag handler reports state 0 or 1, events also go straight
     * to RecyclerView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent p_evt) {
        if (scrollEventsListener != null && p_evt.getAction() == MotionEvent.ACTION_DOWN) {
            scrollEventsListener.onTouchDown();
        }
        // Lifting the finger while the drag handler is in state 1 dispatches action 2 with no
        // source or target position.
        if (dragDropListener != null &&
                ((CollectionView.ActionHandler) dragDropListener).getState() == 1 && p_evt.getAction() == MotionEvent.ACTION_UP) {
            ((CollectionView.ActionHandler) dragDropListener).dispatch(2, RecyclerView.NO_POSITION, RecyclerView.NO_POSITION);
        }
        if (pullController != null) {
            this.pullController.onTouchEvent(p_evt);
        } else {
            if (getAdapter() == null || getChildCount() <= 0) {
                return super.onTouchEvent(p_evt);
            }

            if (dragDropListener != null && (((CollectionView.ActionHandler) dragDropListener).getState() == 0 ||
                    ((CollectionView.ActionHandler) dragDropListener).getState() == 1)) {

                return super.onTouchEvent(p_evt);
            }

            if (p_evt.getAction() == MotionEvent.ACTION_MOVE && (getParent() != null)) {

                final float curY = p_evt.getY();
                final float curX = p_evt.getX();
                final int movedY = (int) Math.abs(curY - downY);
                final int movedX = (int) Math.abs(curX - downX);
                final int movedCurY = (int) Math.abs(p_evt.getY() - previousY);
                final int movedCurX = (int) Math.abs(p_evt.getX() - previousX);

                // With nothing to scroll, the parent is allowed to take the gesture at once.
                if (getChildCount() == 0 || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0) {

                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
                final int orientation = ((BaseScrollManager) this.getLayoutManager()).getLayoutOrientation();

                if (orientation == 2) {
                    final boolean verticalScroll = ((BaseScrollManager) this.getLayoutManager()).isVerticallyScrollable();

                    // If finger moves more horizontally, hand the gesture to the parent
                    if (movedX > movedY && movedCurX > movedCurY && movedX > touchSlop || !verticalScroll) {
                        ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (orientation == 1) {
                    final boolean horizontalScroll = ((BaseScrollManager) this.getLayoutManager()).isHorizontallyScrollable();
                    // If finger moves more vertically, hand the gesture to the parent
                    if (movedY > movedX && movedCurY > movedCurX && movedY > touchSlop || !horizontalScroll) {
                        ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (orientation == 3) {
                    final int scrollMode = ((FlexLayoutManager) getLayoutManager()).getScrollMode();
                    // Scroll mode 2 also yields at the vertical content edges. A positive
                    // direction means the finger moves down, so at the start of the content the
                    // parent takes over. For example, previous y 300 and current y 310 gives
                    // direction 10.
                    if (scrollMode == 2) {
                        int direction = (int) (curY - previousY);
                        if (movedX > movedY && movedCurX > movedCurY && movedX > touchSlop
                                || direction > 0 && ((FlexLayoutManager) getLayoutManager()).isAtStartOfContent()
                                || direction < 0 && ((FlexLayoutManager) getLayoutManager()).isAtEndOfContent()) {
                            ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if (scrollMode == 3) {
                        int direction = (int) (curX - previousX);
                        if (movedY > movedX && movedCurY > movedCurX && movedY > touchSlop
                                || direction > 0 && ((FlexLayoutManager) getLayoutManager()).isAtStart()
                                || direction < 0 && ((FlexLayoutManager) getLayoutManager()).isAtEnd()) {
                            ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else {
                        int direction = (int) (curX - previousX);
                        if (movedX > movedY && movedCurX > movedCurY && movedX > touchSlop
                                && (direction > 0 && ((FlexLayoutManager) getLayoutManager()).isAtStart()
                                || direction < 0 && ((FlexLayoutManager) getLayoutManager()).isAtEnd())) {
                            ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        direction = (int) (curY - previousY);
                        if (movedY > movedX && movedCurY > movedCurX && movedY > touchSlop
                                && (direction > 0 && ((FlexLayoutManager) getLayoutManager()).isAtStartOfContent()
                                || direction < 0 && ((FlexLayoutManager) getLayoutManager()).isAtEndOfContent())) {
                            ((ViewGroup) (getParent())).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }

                }
                // The previous point advances only after the event was kept by this view.
                previousX = p_evt.getX();
                previousY = p_evt.getY();
            }
        }
        return super.onTouchEvent(p_evt);
    }

    public void firePullRelease() {

        if (scrollEventsListener != null) {
            scrollEventsListener.onPullRelease();
        }
    }

    public void firePushRelease() {

        if (scrollEventsListener != null) {
            scrollEventsListener.onPushRelease();
        }
    }

    /**
     * States 1 and 2 pick which pull view applyPullY renders next. State 3 logs and returns the
     * controller to state 0.
     */
    public void onPullStateChanged(final int aRefreshState) {
        switch (aRefreshState) {
        case 1:
            pullHeaderView = pullNormalView;
            break;
        case 2:
            pullHeaderView = pullReleaseView;
            break;
        case 3:
            KonyApplication.getLogger().log(0, "KonyCollectionView", " Pull to Refresh callback");
            this.pullController.setPullState(0);
            break;
        default:
            break;
        }
    }

    /**
     * Mirrors onPullStateChanged for the footer: 5 picks the normal view, 6 picks the release
     * view, and 7 logs and resets the controller to state 4.
     */
    public void onPushStateChanged(final int aRefreshState) {
        switch (aRefreshState) {
        case 5:
            pushFooterView = pushNormalView;
            break;
        case 6:
            pushFooterView = pushReleaseView;
            break;
        case 7:
            KonyApplication.getLogger().log(0, "KonyCollectionView", " Push to Refresh callback");
            this.pullController.setPushState(4);
            break;
        default:
            break;
        }
    }

    /**
     * Needs a non-null scrollEventsListener, and ignores a zero diff. The diff may be negative and
     * is added to the running offset. Each call re-renders the header into a new bitmap drawable.
     */
    public void applyPullY(int pullDiff) {
        if (this.scrollEventsListener.canPull() && pullDiff != 0) {
            if (this.pullHeaderView == null) {
                this.pullHeaderView = this.pullNormalView;
            }

            this.pullOffsetY += pullDiff;
            /* Layout the pullheaderview */
            this.pullHeaderView.layout(0, 0, this.pullHeaderView.getMeasuredWidth(), this.pullHeaderView.getMeasuredHeight());
            /* Render the pull header into a bitmap and use it as a drawable. */
            this.pullHeaderView.setDrawingCacheEnabled(true);
            Bitmap pDrawingCache_ = this.pullHeaderView.getDrawingCache(true);
            this.pullDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), pDrawingCache_);
            final int height = this.pullHeaderView.getMeasuredHeight();
            final int width = this.pullHeaderView.getMeasuredWidth();

            // Keep the drawable within the height of the pull header view.
            if (this.pullOffsetY <= height) {
                this.pullDrawable.setBounds(0, this.pullOffsetY - height, width, this.pullOffsetY);

            } else {
                this.pullDrawable.setBounds(0, 0, width, height);
            }
            this.requestLayout();
        }
    }

    /**
     * Horizontal version of applyPullY. For example, a 200 px wide header at offset 50 gets bounds
     * from -150 to 50, and past 200 it stays at 0 to 200.
     */
    public void applyPullX(int pullDiff) {
        if (this.scrollEventsListener.canPull() && pullDiff != 0) {
            if (this.pullHeaderView == null) {
                this.pullHeaderView = this.pullNormalView;
            }
            this.pullOffsetX += pullDiff;
            /* Layout the pullheaderview */
            this.pullHeaderView.layout(0, 0, this.pullHeaderView.getMeasuredWidth(), this.pullHeaderView.getMeasuredHeight());
            /* Render the pull header into a bitmap and use it as a drawable. */
            this.pullHeaderView.setDrawingCacheEnabled(true);
            Bitmap pDrawingCache_ = this.pullHeaderView.getDrawingCache(true);
            this.pullDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), pDrawingCache_);
            final int height = this.pullHeaderView.getMeasuredHeight();
            final int width = this.pullHeaderView.getMeasuredWidth();

            // Keep the drawable within the width of the pull header view.
            if (this.pullOffsetX <= width) {
                this.pullDrawable.setBounds(this.pullOffsetX - width, 0, this.pullOffsetX, height);
            } else {
                this.pullDrawable.setBounds(0, 0, width, height);
            }

            this.requestLayout();
        }
    }

    /**
     * Bounds are measured up from this view's bottom edge. For example, with a view 1000 tall, a
     * 150 px footer and offset 60, the bounds run from 940 to 1090, showing the footer's top 60
     * px. Past 150 it sits at 850 to 1000.
     */
    public void applyPushY(int pushDiff) {
        if (this.scrollEventsListener.canPush() && pushDiff != 0) {
            if (this.pushFooterView == null) {
                this.pushFooterView = this.pushNormalView;
            }

            this.pushOffsetY += pushDiff;
            /* Layout the pushFooterView */
            this.pushFooterView.layout(0, 0, this.pushFooterView.getMeasuredWidth(), this.pushFooterView.getMeasuredHeight());
            /* Render the push footer into a bitmap and use it as a drawable. */
            this.pushFooterView.setDrawingCacheEnabled(true);
            Bitmap pDrawingCache_ = this.pushFooterView.getDrawingCache(true);
            this.pushDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), pDrawingCache_);
            final int height = this.pushFooterView.getMeasuredHeight();
            final int width = this.pushFooterView.getMeasuredWidth();

            // Keep the drawable within the height of the push footer view.
            if (this.pushOffsetY <= height) {
                this.pushDrawable.setBounds(0, this.getMeasuredHeight() - this.pushOffsetY, width,
                                            this.getMeasuredHeight() - this.pushOffsetY + height);
            } else {
                this.pushDrawable.setBounds(0, this.getMeasuredHeight() - height, width, this.getMeasuredHeight());
            }

            // Without a FlexLayoutManager, the rows are shifted up by the diff directly. resetPush
            // later undoes that shift using the accumulated offset.
            if (getLayoutManager() instanceof FlexLayoutManager) {
                this.requestLayout();
            } else {
                this.offsetChildrenVertical(-pushDiff);
            }
        }
    }

    /**
     * Horizontal version of applyPushY, anchored at the right edge. For example, width 1000,
     * footer 200 and offset 50 give bounds from 950 to 1150.
     */
    public void applyPushX(int pushDiff) {
        if (this.scrollEventsListener.canPush() && pushDiff != 0) {
            if (this.pushFooterView == null) {
                this.pushFooterView = this.pushNormalView;
            }
            this.pushOffsetX += pushDiff;
            /* Layout the pushFooterView */
            this.pushFooterView.layout(0, 0, this.pushFooterView.getMeasuredWidth(), this.pushFooterView.getMeasuredHeight());
            /* Render the push footer into a bitmap and use it as a drawable. */
            this.pushFooterView.setDrawingCacheEnabled(true);
            Bitmap pDrawingCache_ = this.pushFooterView.getDrawingCache(true);
            this.pushDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), pDrawingCache_);
            final int height = this.pushFooterView.getMeasuredHeight();
            final int width = this.pushFooterView.getMeasuredWidth();

            // Keep the drawable within the width of the push footer view.
            if (this.pushOffsetX <= width) {
                this.pushDrawable.setBounds(getMeasuredWidth() - this.pushOffsetX, 0,
                                            getMeasuredWidth() - this.pushOffsetX + width, height);
            } else {
                this.pushDrawable.setBounds(getMeasuredWidth() - width, 0, getMeasuredWidth(), height);
            }

            if (getLayoutManager() instanceof FlexLayoutManager) {
                this.requestLayout();
            } else {
                this.offsetChildrenHorizontal(-pushDiff);
            }
        }
    }

    /**
     * Expects a SegmentRowAdapter and a BaseScrollManager. Animations stop and the recycled views
     * are dropped so rows are rebuilt for the new configuration before the layout refreshes.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getAdapter() != null) {
            SegmentRowAdapter mRecyclerAdapter = (SegmentRowAdapter) getAdapter();
            if (mRecyclerAdapter != null) {
                /** Stop running animations */
                mRecyclerAdapter.stopAnimations();
                /** Clear the recycled views */
                this.getRecycledViewPool().clear();
                ((BaseScrollManager) this.getLayoutManager()).refreshLayout();
            }
        }
    }

    /**
     * The four scroll checks delegate to the layout manager, which must be a BaseScrollManager.
     */
    public boolean canScrollLeft() {
        return ((BaseScrollManager) this.getLayoutManager()).canScrollLeft();
    }

    public boolean canScrollRight() {
        return ((BaseScrollManager) this.getLayoutManager()).canScrollRight();
    }

    public boolean canScrollUp() {
        return ((BaseScrollManager) this.getLayoutManager()).canScrollUp();
    }

    public boolean canScrollDown() {
        return ((BaseScrollManager) this.getLayoutManager()).canScrollDown();
    }

    /**
     * Only acts when a header view is in use. Laying it out at zero size and dropping the drawable
     * removes the pull visual.
     */
    public void resetPull() {
        if (this.pullHeaderView != null) {
            this.pullHeaderView.layout(0, 0, 0, 0);
            this.pullOffsetX = 0;
            this.pullOffsetY = 0;
            this.pullHeaderView = null;
            this.pullDrawable = null;
            this.requestLayout();
        }
    }

    /**
     * The row shift is undone before the offsets are zeroed, because it reads them. This shift
     * happens even when no footer view is set.
     */
    public void resetPush() {
        if (getLayoutManager() instanceof ScrollableLayoutManager) {
            this.offsetChildrenVertical(this.pushOffsetY);
            this.offsetChildrenHorizontal(this.pushOffsetX);
        }
        if (this.pushFooterView != null) {
            this.pushFooterView.layout(0, 0, 0, 0);
            this.pushOffsetX = 0;
            this.pushOffsetY = 0;
            this.pushFooterView = null;
            this.pushDrawable = null;
            this.requestLayout();
        }
    }

    /** Lays out the pull and push views once, right before the next drawing pass. */
    private void installPreDrawListener() {
        // Returning true lets the current frame draw. The observer is fetched again because the
        // one captured at registration may no longer be alive.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                layoutPullViews();
                ViewTreeObserver obs = getViewTreeObserver();
                obs.removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * View.draw calls onDraw before drawing the children, so these drawables are painted before
     * the rows and the sticky header.
     */
    @Override
    public void onDraw(Canvas pC) {
        super.onDraw(pC);
        if (this.pullDrawable != null) {
            // Draw the Pull Drawable to it's place.
            this.pullDrawable.draw(pC);
        }
        if (this.pushDrawable != null) {
            // Draw the Push Drawable to it's place.
            this.pushDrawable.draw(pC);
        }
    }

    public void setTouchListener(EventListener pEvtListner) {
        touchListener = pEvtListner;
    }

    /**
     * Replaces any earlier listener so only one is registered. onScrollStart fires at the first
     * movement after a touch-down, onScrolling fires on each moving step, and onScrollEnd fires
     * when the scroll goes idle after movement. The listener must be a CollectionView.
     */
    public void setScrollEventListener(ScrollEventListener listener) {
        scrollEventListener = listener;
        if (scrollEventListenerField != null) {
            removeOnScrollListener(scrollEventListenerField);
        }
        addOnScrollListener(scrollEventListenerField = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollEventListener == null) {
                    return;
                }
                switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    /** fire scroll end */
                    if (scrolling) {
                        scrolling = false;
                        ((CollectionView) scrollEventListener).fireEvent("onScrollEnd");
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getLayoutManager() instanceof ScrollableLayoutManager) {
                    ScrollableLayoutManager manager =
                            ((ScrollableLayoutManager) getLayoutManager());
                    // Axis 1 counts only horizontal movement (dx). Any other axis counts only dy.
                    // For example, dx 12 with scrollStartPending true and scrolling false fires
                    // onScrollStart and then onScrolling.
                    if (manager.getScrollAxis() == 1) {
                        if (dx != 0 && scrollStartPending && !scrolling) {
                            scrollStartPending = false;
                            ((CollectionView) scrollEventListener).fireEvent("onScrollStart");
                        }
                        if (dx != 0) {
                            scrolling = true;
                            ((CollectionView) scrollEventListener).fireEvent("onScrolling");
                        }
                    } else {
                        if (dy != 0 && scrollStartPending && !scrolling) {
                            scrollStartPending = false;
                            ((CollectionView) scrollEventListener).fireEvent("onScrollStart");
                        }
                        if (dy != 0) {
                            scrolling = true;
                            ((CollectionView) scrollEventListener).fireEvent("onScrolling");
                        }
                    }
                } else {
                    if ((dy != 0 || (dx != 0)) && scrollStartPending && !scrolling) {
                        scrollStartPending = false;
                        ((CollectionView) scrollEventListener).fireEvent("onScrollStart");
                    }
                    if (dy != 0 || dx != 0) {
                        scrolling = true;
                        ((CollectionView) scrollEventListener).fireEvent("onScrolling");
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A touch inside the visible sticky header's hit rectangle goes to the header first. If the
        // header does not consume it, the event falls through to normal dispatch.
        if (stickyHeader != null && headerVisible) {
            // Touch coordinates are converted into content coordinates before testing against the
            // header's hit rectangle.
            int x = (int) ev.getX() + getScrollX();
            int y = (int) ev.getY() + getScrollY();
            Rect rect = new Rect();
            stickyHeader.getHitRect(rect);
            if (rect.contains(x, y)) {
                boolean returnFlag = stickyHeader.dispatchTouchEvent(ev);

                if (returnFlag) {
                    // The header is drawn by dispatchDraw rather than as a normal child, so this
                    // view is invalidated on UP to repaint it.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        invalidate();
                    }
                    return returnFlag;
                }
            }
        }
        // Events consumed by the header return above and skip the scroll-event bookkeeping below.
        boolean iReturn = super.dispatchTouchEvent(ev);
        if (scrollEventListener == null) {
            return iReturn;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollStartPending = true;
                break;
            // onScrollTouchReleased fires only when onScrollStart already fired during this touch,
            // which cleared scrollStartPending. A tap with no scrolling reports nothing.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollEventListener != null && !scrollStartPending) {
                    ((CollectionView) scrollEventListener).fireEvent("onScrollTouchReleased");
                }
                break;
            default:
                break;
        }
        return iReturn;
    }

    public void setDragDropListener(CollectionViewDragDropListener konyDragDropListener) {
        this.dragDropListener = konyDragDropListener;
    }

    /**
     * Tracks drags so an enclosing blur overlay is refreshed on every scroll step. The found
     * effect is kept in the listener across scrolls.
     */
    private void installScrollTracker() {
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {

            View scrollParent;
            BlurEffect.Effect blurEffect = null;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. While any blur is active, the
                    // parent chain is searched for the nearest FlexLayout with a blur overlay.
                    case 1:
                        if (LayoutContainer.activeBlurCount > 0) {
                            scrollParent = (View) (recyclerView.getParent());
                            while (scrollParent != null) {

                                if (scrollParent instanceof FlexLayout
                                        && ((FlexLayout) (scrollParent)).blurOverlay != null) {
                                    blurEffect = ((FlexLayout) (scrollParent)).blurOverlay.createEffect();
                                    break;
                                }
                                // The search stops without an effect at the root of the hierarchy
                                // or at the first Clippable ancestor that has no blur overlay.
                                if (!(scrollParent.getParent() instanceof View)) {
                                    return;
                                }
                                if (scrollParent instanceof Clippable) {
                                    break;
                                }
                                scrollParent = (View) scrollParent.getParent();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Marks the blur as stale and invalidates it so it is recomputed from the moved
                // content.
                if (blurEffect != null) {
                    blurEffect.upToDate = false;
                    blurEffect.invalidate();
                }
            }
        });
    }

    @Override
    public String getLabel() {
        return "KonyCollectionView";
    }

    /**
     * Empty marker types. The code casts the installed objects to CollectionView for scroll events
     * and to CollectionView.SectionSource for docking.
     */
    public interface ScrollEventListener {

    }

    public interface DockingListener {

    }

}
