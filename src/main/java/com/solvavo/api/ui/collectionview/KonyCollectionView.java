/*
 * Extends RecyclerView into a collection widget for KonyFlexLayout containers, adding docked
 * section headers, pull and push to refresh, scroll events and touch sharing with scrolling
 * parents. Touches pass through dispatchTouchEvent, which gives a shown docked header the first
 * claim. They then reach onInterceptTouchEvent and onTouchEvent, which compare drag distances with
 * a density-scaled slop to decide whether the parent may take the gesture. Scroll listeners move
 * the docked header through configureHeaderView and report start, scrolling, touch-release and end
 * events to a SegmentScrollEvents callback. The pull/push handler grows offsets through the
 * increase methods, and onDraw paints their bitmap snapshots over the rows; pullPushInit needs
 * measured sizes, so it waits for the first pre-draw.
 */
package com.solvavo.api.ui.collectionview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.IKonyFlexWidget;
import com.solvavo.api.ui.KonyBlur;
import com.solvavo.api.ui.KonyForm;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.flex.AutoGrowInterface;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.vm.LuaTable;

/**
 * The handler built in pullPushInit is given this view, which implements
 * ICollectionVIewPullPushEventCallback through the increase, reset, isAt and raise methods below.
 * Many paths cast getLayoutManager() to IKonyLayoutManager, KonyFlexLayoutManager,
 * KonyGridLayoutManager or LinearLayoutManager, so the installed layout manager must be the type
 * each path expects.
 */
public class KonyCollectionView extends RecyclerView implements ICollectionVIewPullPushEventCallback, FlexGreedyInterface, AutoGrowInterface, IKonyFlexWidget {

    public static final String TAG = "KonyCollectionView";

    /**
     * Single-attribute state sets matching the framework's selected, enabled, pressed and focused
     * states.
     */
    public static final int[] SELECTED_STATE = new int[]{android.R.attr.state_selected};
    public static final int[] ENABLED_STATE = new int[]{android.R.attr.state_enabled};
    public static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE = new int[]{android.R.attr.state_focused};

    /**
     * downTouch fields hold where the current gesture began and lastTouch fields the last move
     * this view kept; the gap from the down point is the total drag and the gap from the last
     * point is the step.
     */
    private float lastTouchY;
    private float downTouchY;
    // X counterparts of the touch positions above
    private float lastTouchX;
    private float downTouchX;
    /**
     * The one params object this class builds and edits; setMargins, setHeight and
     * setEnableAutogrowHeight change it, and applyLayout or setHeight installs it on the view.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Density-scaled slop set in the constructor; a drag must go farther than this before the
     * direction checks hand it to the parent.
     */
    private int touchSlop;
    /**
     * The adapter also passed to super.setAdapter in setSegUIAdapter; setSelForFocusedIndex reads
     * its item count.
     */
    public KonyCollectionViewBaseAdapter segmentAdapter;
    /**
     * Created by pullPushInit; while it is non-null it sees every intercepted and touch event, and
     * onTouchEvent then skips its own slop logic.
     */
    public CollectionViewPullPushEventHandler mPushPullEventHandler;
    private IOnKonyPullPushEventsListener pullPushListener;


    /**
     * Views supplied by setPullViews and setPushViews; pullPushInit measures them and
     * onPullToRefresh or onPushToRefresh picks which one is revealed.
     */
    private KonyFlexLayout pullHeaderLayout;
    private KonyFlexLayout pullFooterLayout;

    private KonyFlexLayout pushHeaderLayout;
    private KonyFlexLayout pushFooterLayout;


    /**
     * Its drag state decides whether onTouchEvent skips the slop checks, and state 1 with a finger
     * lift raises drag event 2.
     */
    public IKonyDragDrop mDragDropListener;
    private OnSegUIRowClicked rowClickHandler;
    /**
     * The header pinned at the top while docking; attachDockHeaderView and configureHeaderView lay
     * it out, dispatchDraw paints it and dispatchTouchEvent offers it touches first.
     */
    private View dockHeaderView;

    /**
     * Content size from setContentSize: the unit values parsed from the table and their pixel
     * results. applyContentSize fills them and dispatchDraw clips to the pixel pair.
     */
    private long contentWidthUnit;
    private long contentHeightUnit;
    private int contentWidthPx;
    private int contentHeightPx;

    /**
     * Table with width and height entries; while it is non-null each onMeasure runs
     * applyContentSize.
     */
    private LuaTable contentTable;

    private SegmentScrollEvents segmentScrollEvents;

    /**
     * Receives event names from LuaRecyclerSegUI constants: scroll start, scrolling, scroll end
     * and touch released.
     */
    public interface SegmentScrollEvents {
        void raiseOnScrollEvent(String eventName);
    }


    /**
     * Set when a movement callback raises the scrolling event and cleared when scrolling goes
     * idle. It keeps the start event to one per scroll and lets the end event fire only after
     * movement.
     */
    private boolean scrollInProgress;

    /**
     * These are the possible customized paddings for cell data. {@link #setPadding(int[])}
     * also see {@link KonyCollectionViewItemDecoration}
     */
    private int[] paddings = new int[4];

    /**
     * When set, sees every intercepted event before any other handling.
     */
    public RaiseMotionEvent raiseMotionEvent;
    /**
     * Makes applyLayout a one-time call.
     */
    private boolean layoutApplied = false;

    /* check for enable autogrow event */
    private boolean autoGrowHeightEnabled = false;

    /**
     * True while a docked header should be drawn and hit-tested; configureHeaderView sets and
     * clears it.
     */
    private boolean dockHeaderAttached;

    private int dockedHeaderIndex;

    public void setRaiseMotionEventListener(RaiseMotionEvent motionEventListener) {
        raiseMotionEvent = motionEventListener;
    }

    /**
     * Turns off fading edges and the overscroll glow, then scales the system touch slop down by
     * screen density. Example: a scaled slop of 24 px becomes 12 above DENSITY_XHIGH (320 dpi), 9
     * above DENSITY_HIGH (240 dpi) and 7 at or below it, after truncation to int. The blur scroll
     * listener is added here, so it stays in place for the view's whole life.
     */
    @SuppressLint("ClickableViewAccessibility")
    public KonyCollectionView(Context context) {
        super(context);

        // Disable Fading edges
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipChildren(true);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // Fills the parent in both axes with 2 px margins until setMargins, setHeight or
        // setEnableAutogrowHeight change the fields.
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.bottomMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.topMargin = 2;
        layoutParams.leftMargin = 2;
        Context context1 = getContext();
        ViewConfiguration configuration = ViewConfiguration.get(context1);
        int displayDensity = context1.getResources().getDisplayMetrics().densityDpi;
        touchSlop = configuration.getScaledTouchSlop();
        context1.getResources().getDisplayMetrics();

        if (displayDensity > DisplayMetrics.DENSITY_XHIGH) {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.5);
        } else if (displayDensity > DisplayMetrics.DENSITY_HIGH) {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.4);
        } else {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.3);
        }

        installBlurScrollListener();
    }

    /**
     * Replaces the size that super.onMeasure set when the parent is not a KonyFlexLayout. For an
     * UNSPECIFIED axis it takes the first child's measured size, or 0 when there are no children;
     * for EXACTLY and AT_MOST it takes the spec size as it is. Example: width EXACTLY 720 and
     * height UNSPECIFIED with a first child of 720x150 gives 720x150. Without a layout manager it
     * returns and keeps the super result.
     */
    private void applyFallbackMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.getLayoutManager() == null) return;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int neededWidth = 0;
        int neededHeight = 0;

        final int childCount = this.getChildCount();
        if (childCount > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)) {
            View child = this.getChildAt(0);
            neededWidth = child.getMeasuredWidth();
            neededHeight = child.getMeasuredHeight();
        }

        setMeasuredDimension(
                widthMode == MeasureSpec.UNSPECIFIED ? neededWidth : widthSize,
                heightMode == MeasureSpec.UNSPECIFIED ? neededHeight : heightSize
        );
    }

    /**
     * Makes v the docked header. A KonyFlexLayout is marked as a template and given this view's
     * height as its parent height. The header is then measured to this view's exact width with
     * free height and laid out at the top-left corner. A null view keeps the current header, and
     * dockHeaderAttached is left to the caller.
     */
    private void attachDockHeaderView(View v) {
        if (v == null) {
            return;
        }
        dockHeaderView = v;
        if (dockHeaderView instanceof KonyFlexLayout) {
            ((KonyFlexLayout) dockHeaderView).setAsTemplate(true);
            ((KonyFlexLayout) dockHeaderView).setParentHeight(getMeasuredHeight());
        }
        measureChild(dockHeaderView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        dockHeaderView.layout(0, 0, dockHeaderView.getMeasuredWidth(), dockHeaderView.getMeasuredHeight());
    }

    /**
     * Keeps a blurred ancestor in step with scrolling. When a drag starts and the current form has
     * blurred views, the listener walks up the parents to the first KonyFlexLayout with a blur and
     * caches its blur view. The walk stops without a match at a KonyForm or at a parent that is
     * not a View. Every later scroll step marks the blur as not drawn and invalidates it, so it is
     * redrawn over the moved content; a cached blur view stays set across later drags.
     */
    private void installBlurScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            public View parentView;
            public KonyBlur.KonyBlurView blurView = null;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != SCROLL_STATE_DRAGGING || LuaForm.blurredViewsCountInCurrentForm <= 0) {
                    return;
                }
                ViewParent temp = recyclerView.getParent();
                while (true) {
                    parentView = (View) temp;
                    if (parentView == null) {
                        return;
                    }
                    if (parentView instanceof KonyFlexLayout && ((KonyFlexLayout) parentView).konyBlur != null) {
                        blurView = ((KonyFlexLayout) parentView).konyBlur.getKonyBlurView();
                        return;
                    } else if (parentView.getParent() instanceof View) {
                        if (parentView instanceof KonyForm) {
                            return;
                        }
                        temp = parentView.getParent();
                    } else {
                        return;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (blurView != null) {
                    blurView.isDrawn = false;
                    blurView.invalidate();
                }
            }
        });
    }

    /**
     * pullPushInit needs this view's measured size, so it runs on the first pre-draw after
     * setPullPushEventListener, when measuring is done. The listener removes itself so it runs
     * once per install, and returning true lets the frame draw.
     */
    private void installPreDrawListener() {
        // Initialise the pull/push views once the view is about to be drawn
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                pullPushInit();
                // Un-Installing the listner for further call
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Parses the width and height entries of contentTable into unit sizes. Unless either equals
     * the constant 9221120237041090560L, it converts them to pixels against the parent's measured
     * width and height and hands them to the layout manager. The parent must be a View and the
     * layout manager a KonyFlexLayoutManager, since both are cast. When the check fails, the pixel
     * fields keep their earlier values.
     */
    private void applyContentSize() {
        if (contentTable != null) {
            contentWidthUnit = KonyFlexLayout.UnitSize.makeUnitSize(contentTable.getTable("width"));
            contentHeightUnit = KonyFlexLayout.UnitSize.makeUnitSize(contentTable.getTable("height"));
            if (contentWidthUnit != 9221120237041090560L && contentHeightUnit != 9221120237041090560L) {
                contentWidthPx = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(contentWidthUnit, KonyFlexLayout.UnitSize.DEFAULT, ((View) getParent()).getMeasuredWidth());
                contentHeightPx = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(contentHeightUnit, KonyFlexLayout.UnitSize.DEFAULT, ((View) getParent()).getMeasuredHeight());
                KonyFlexLayoutManager layoutManager = ((KonyFlexLayoutManager) getLayoutManager());
                layoutManager.setContentSize(contentWidthPx, contentHeightPx);
            }
        }
    }

    /**
     * Only stores the table; the sizes are worked out in the next onMeasure.
     */
    public void setContentSize(LuaTable table) {
        contentTable = table;
    }

    /**
     * Sets the clips, draws the rows, then draws the docked header last so it sits above them.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // apply scroll size.
        if (contentTable != null && contentWidthUnit != 9221120237041090560L && contentHeightUnit != 9221120237041090560L) {
            // The clip starts at the view origin, so nothing past contentWidthPx by
            // contentHeightPx is drawn.
            Rect r = new Rect(0, 0, contentWidthPx, contentHeightPx);
            canvas.clipRect(r);
        }
        // apply background
        Drawable background = getBackground();
        // For a state-list background the drawable for the current state is used, so a
        // CustomBorderDrawable inside it still sets the clip.
        if (background != null && background instanceof StateListDrawable) {
            background = background.getCurrent();
        }

        if (background != null && background instanceof com.solvavo.api.util.CustomBorderDrawable) {
            // clip to the border path of this Drawable object
            Path path = ((com.solvavo.api.util.CustomBorderDrawable) background).getPath();
            // Any exception from clipPath is swallowed, and drawing carries on without the border
            // clip.
            try {
                canvas.clipPath(path);
            } catch (Exception e) {
            }
        }
        super.dispatchDraw(canvas);
        if (dockHeaderAttached && dockHeaderView != null) {
            drawChild(canvas, dockHeaderView, getDrawingTime());
        }
    }

    /**
     * The docked header is hit-tested in content coordinates, so the touch is shifted by the
     * scroll offsets first. If the header consumes the event it stops there and never reaches the
     * rows, and a lift invalidates so the header's new state is drawn. Otherwise the event goes to
     * super, and the touch-release scroll event is handled afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Touches on the shown docked header go to the header first
        if (dockHeaderView != null && dockHeaderAttached) {
            int touchX = (int) e.getX() + getScrollX();
            int touchY = (int) e.getY() + getScrollY();
            Rect hitRect = new Rect();
            dockHeaderView.getHitRect(hitRect);
            if (hitRect.contains(touchX, touchY)) {
                boolean headerHandled = dockHeaderView.dispatchTouchEvent(e);
                if (headerHandled) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        invalidate();
                    }
                    return headerHandled;
                }
            }
        }
        boolean handled = super.dispatchTouchEvent(e);
        if (segmentScrollEvents == null) {
            return handled;
        }
        // ACTION_DOWN sets userScrolling, and the scroll listener clears it when it raises the
        // start event, so at lift or cancel the release event fires only for gestures that raised
        // a start. Example: a tap without movement keeps userScrolling true and raises nothing; a
        // drag that scrolled raises start, then release at lift.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                userScrolling = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (segmentScrollEvents != null && !userScrolling) {
                    segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED);
                }
                break;
        }
        return handled;
    }

    /**
     * Paints the pull and push bitmap snapshots over the rows at the bounds the increase methods
     * set; each is null while nothing is being pulled or pushed.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPullDrawable != null) {
            mPullDrawable.draw(canvas);
        }
        if (mPushDrawable != null) {
            mPushDrawable.draw(canvas);
        }
    }

    public int getMode() {
        return 0;
    }

    /**
     * Decides on each move whether the parent may take the gesture. The motion listener and the
     * pull/push handler see the event first, and a down also resets the pull/push listener. On
     * down the start point is stored and the parent is asked not to intercept, so later moves
     * reach this method. On move, a drag is given to the parent when it runs mostly across the
     * list's axis, both in total and in the last step, and is past touchSlop.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (raiseMotionEvent != null) {
            raiseMotionEvent.raiseEvent(e);
        }
        float y = e.getY();
        float x = e.getX();
        if (mPushPullEventHandler != null) {
            mPushPullEventHandler.onInterceptTouchEvent(e);
        }
        if (pullPushListener != null && e.getAction() == MotionEvent.ACTION_DOWN) {
            pullPushListener.resetPushPullState();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example with touchSlop 9: down at (100,100), last at (110,102) and now (130,104)
                // give deltaX 30, deltaY 4, dX 20 and dY 2. In mode 2 that is a horizontal drag
                // past the slop, so the parent may intercept and false is returned.
                int deltaY = (int) Math.abs(y - downTouchY);
                int deltaX = (int) Math.abs(x - downTouchX);
                int dY = (int) Math.abs(y - lastTouchY);
                int dX = (int) Math.abs(x - lastTouchX);
                int mode = ((IKonyLayoutManager) getLayoutManager()).getLayoutManagerOrientation();
                boolean canScrollX = ((IKonyLayoutManager) getLayoutManager()).canCollectionScrollHorizontally();
                boolean canScrollY = ((IKonyLayoutManager) getLayoutManager()).canCollectionScrollVertically();
                // Returning true takes the gesture away from the rows for the rest of the drag.
                // Mode 1 mirrors mode 2 with the axes swapped.
                if (mode == 2) {
                    if (deltaX > deltaY && dX > dY && deltaX > touchSlop) {
                        // Horizontal drag: let the parent intercept.
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else if ((deltaY > touchSlop) && canScrollY) {
                        // Vertical drag and the list can scroll vertically: take the touch.
                        return true;
                    }
                } else if (mode == 1) {
                    if (deltaY > deltaX && dY > dX && deltaY > touchSlop) {
                        // Vertical drag: let the parent intercept.
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else if ((deltaX > touchSlop) && canScrollX) {
                        // Horizontal drag and the list can scroll horizontally: take the touch.
                        return true;
                    }
                } else if (mode == 3) {
                    // In mode 3 the flex manager's scroll direction picks the axis to give up:
                    // direction 2 lets horizontal drags go and direction 3 vertical ones. This
                    // mode never takes the gesture early.
                    int direction = ((KonyFlexLayoutManager) getLayoutManager()).getScrollDirection();
                    if ((deltaX > deltaY && dX > dY && deltaX > touchSlop && direction == 2) || (deltaY > deltaX && dY > dX && deltaY > touchSlop && direction == 3)) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                // Only moves that are not given up update the last point, so the next step is
                // measured from the last move this view kept.
                lastTouchY = y;
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                downTouchY = y;
                lastTouchX = x;
                downTouchX = x;

                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
        }
        // Anything not decided above falls through to RecyclerView's own intercept logic.
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Measures the view at this view's exact width with unlimited height and returns its natural
     * height, or 0 for null. This view must be measured first, or the width is 0.
     */
    public int getAutoGrowTemplateHeight(View view) {
        if (view == null) return 0;
        measureChild(view, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }


    /**
     * Static access to the protected measureChild, used by the delayed task in
     * setSelForFocusedIndex.
     */
    public static void measureDockHeader(KonyCollectionView parent, View headerView, int widthMeasureSpec, int heightMeasureSpec) {
        parent.measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Filled by addItemDecoration; lineSpace stays 0 until a KonyCollectionViewItemDecoration is
     * added.
     */
    public KonyCollectionViewItemDecoration itemDecoration = null;
    public int lineSpace = 0;

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // Only a KonyCollectionViewItemDecoration is kept and its line space cached for layout use;
        // other decorations (such as the reordering ItemTouchHelper) are added as they are.
        if (decor instanceof KonyCollectionViewItemDecoration) {
            itemDecoration = (KonyCollectionViewItemDecoration) decor;
            lineSpace = itemDecoration.getLineSpace();
        }
        super.addItemDecoration(decor);
    }

    /**
     * Installs layoutParams the first time only; later calls do nothing, though setHeight installs
     * the same object again.
     */
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }
        this.setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    /**
     * Sums the heights of the rows now attached, not of every adapter item, and makes that the
     * layout height. Example: three attached rows of 100, 120 and 80 px give 300. The relayout is
     * posted so it runs after the current pass.
     */
    public void calculeRecyclerViewFullHeight() {
        int listWholeHeight = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            listWholeHeight += this.getChildAt(i).getHeight();
        }

        ViewGroup.LayoutParams klm = this.getLayoutParams();
        klm.height = listWholeHeight;
        this.setLayoutParams(klm);
        this.post(new Runnable() {

            @Override
            public void run() {
                KonyCollectionView.this.requestLayout();
            }
        });
    }

    /**
     * Count of leading adapter items placed before the sectioned rows; it is subtracted from
     * adapter positions before the docking checks.
     */
    private int numberOfSegmentHeaders = 0;

    /**
     * Drops the docked header and its scroll listener, the scroll-event listener, the focus
     * listener, disappearing children, the pull/push views and snapshots and the motion listener.
     * The pull/push handler and the listeners from the other setters stay.
     */
    public void cleanup() {
        numberOfSegmentHeaders = 0;
        removeDockHeaderView();

        if (segmentScrollListener != null) {
            removeOnScrollListener(segmentScrollListener);
        }

        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        mPullView = null;
        mPushView = null;
        mPullDrawable = null;
        mPushDrawable = null;
        pullHeaderLayout = null;
        pullFooterLayout = null;
        pushHeaderLayout = null;
        pushFooterLayout = null;
        raiseMotionEvent = null;
    }

    /**
     * Header position of the header now docked, or -1 for none; a change makes configureHeaderView
     * fetch and attach a new header.
     */
    private int dockedHeaderPosition = -1;
    private OnDockingListener dockingListener;

    /**
     * Positions the docked header for itemPosition, the first visible item less the segment
     * headers. The state is checked for the next item: if that item is itself a header, the
     * current header is pushed up by it. Example: a header 60 px high and a first row whose bottom
     * is at 40 give y = 40 - 60 = -20, so the header is drawn 20 px above the top; with the bottom
     * at 80 it stays at 0. For a plain row the header is attached again only when the header
     * position changed, otherwise it is snapped back to the top.
     */
    public void configureHeaderView(int itemPosition) {
        if (itemPosition < 0 || dockingListener == null) {
            dockHeaderAttached = false;
            return;
        }
        switch (getDockHeaderState(itemPosition + 1)) {
            case DOCK_HEADER_GONE:
                dockHeaderAttached = false;
                return;
            case DOCK_HEADER_PUSHED_UP:
                if (dockingListener == null) return;
                // The first docked header is fetched and attached here, even before the position
                // check below.
                if (dockHeaderView == null) {
                    View header = dockingListener.getDockHeaderView(itemPosition);
                    if (header != null) {
                        attachDockHeaderView(header);
                        dockHeaderAttached = true;
                    }
                }
                View firstBottomView = getChildAt(0);
                // With no rows there is nothing to push against, so it returns and leaves
                // dockHeaderAttached as it was.
                if (firstBottomView == null) return;

                int dockHeaderHeight = dockHeaderView != null ? dockHeaderView.getHeight() : 0;
                int dockHeaderViewY = (firstBottomView.getBottom() < dockHeaderHeight) ? firstBottomView.getBottom() - dockHeaderHeight : 0;

                // A change of section swaps in that section's header, which attachDockHeaderView
                // lays out at 0; the layout call below then moves it to the pushed offset.
                int newDockedHeaderPosition = dockingListener.getHeaderPositionForPosition(itemPosition);
                if (dockedHeaderPosition != newDockedHeaderPosition) {
                    View header = dockingListener.getDockHeaderView(itemPosition);
                    if (header != null) {
                        attachDockHeaderView(header);
                    }
                }
                if (dockHeaderView != null && dockHeaderView.getTop() != dockHeaderViewY) {
                    dockHeaderView.layout(0, dockHeaderViewY, dockHeaderView.getMeasuredWidth(), dockHeaderViewY + dockHeaderView.getMeasuredHeight());
                }
                dockedHeaderPosition = newDockedHeaderPosition;
                break;
            case DOCK_HEADER_VISIBLE:
                if (dockingListener == null) return;
                int headerPosition = dockingListener.getHeaderPositionForPosition(itemPosition);
                if (dockedHeaderPosition != headerPosition) {
                    View headerView = dockingListener.getDockHeaderView(itemPosition);
                    if (headerView != null) {
                        attachDockHeaderView(headerView);
                    }
                } else if (dockHeaderView != null && dockHeaderView.getTop() != 0) {
                    dockHeaderView.layout(0, 0, dockHeaderView.getMeasuredWidth(), dockHeaderView.getMeasuredHeight());
                }
                dockedHeaderPosition = headerPosition;
                break;
        }
        // Both shown states end here; the gone state and the early returns skip this line.
        dockHeaderAttached = true;
    }

    /**
     * State values returned by getDockHeaderState and switched on in configureHeaderView.
     */
    public static final int DOCK_HEADER_VISIBLE = 1;
    public static final int DOCK_HEADER_PUSHED_UP = 2;
    public static final int DOCK_HEADER_GONE = 0;
    /**
     * Added by enableHeadersDocking and removed by removeDockHeaderView; after each scroll step it
     * repositions the docked header from the first visible item. The cast needs a
     * LinearLayoutManager or a subclass.
     */
    public RecyclerView.OnScrollListener dockHeaderScrollListener = new RecyclerView.OnScrollListener() {
        public int scrollState = SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            configureHeaderView(firstVisibleItemPosition - numberOfSegmentHeaders);
        }

    };

    /**
     * Returns gone when the position is negative, no rows are attached or the listener reports no
     * header. It returns pushed-up when the item is its own section's header, and visible
     * otherwise. The listener is queried with the segment headers added back. dockingListener must
     * be set; configureHeaderView checks that before calling.
     */
    public int getDockHeaderState(int itemPosition) {
        int count = getChildCount();
        if (itemPosition < 0 || count == 0) {
            return DOCK_HEADER_GONE;
        }
        int headerPositionForPosition = dockingListener.getHeaderPositionForPosition(itemPosition + numberOfSegmentHeaders);
        if (headerPositionForPosition == RecyclerView.NO_POSITION) {
            return DOCK_HEADER_GONE;
        } else if (headerPositionForPosition != RecyclerView.NO_POSITION && itemPosition == headerPositionForPosition) {
            return DOCK_HEADER_PUSHED_UP;
        } else {
            return DOCK_HEADER_VISIBLE;
        }
    }

    private RecyclerView.OnScrollListener segmentScrollListener;

    /**
     * set scroll events listener
     *
     * @param segmentScrollEvents object of segment scroll event interface
     */
    public void setScrollEventsListener(final SegmentScrollEvents segmentScrollEvents) {
        // Each call builds and adds a new listener and keeps it in segmentScrollListener so
        // cleanup can remove it.
        this.segmentScrollEvents = segmentScrollEvents;
        segmentScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                if (KonyCollectionView.this.segmentScrollEvents == null) {
                    return;
                }

                // End fires once per scroll and only after scrolling events were raised, since
                // scrollInProgress is set only after movement.
                if (newState == SCROLL_STATE_IDLE && KonyCollectionView.this.scrollInProgress) {
                    KonyCollectionView.this.scrollInProgress = false;
                    KonyCollectionView.this.segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLL_END);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                // For a KonyGridLayoutManager only one axis counts: dx when getOrientation()
                // returns 1 and dy otherwise. Other managers count movement on either axis.
                if (KonyCollectionView.this.getLayoutManager() instanceof KonyGridLayoutManager) {
                    if (((KonyGridLayoutManager) KonyCollectionView.this.getLayoutManager()).getOrientation() == 1) {
                        // Start fires on the first counted movement of a touch gesture. It needs
                        // userScrolling from ACTION_DOWN and no scroll already running; clearing
                        // userScrolling keeps it to one per gesture and arms the release event in
                        // dispatchTouchEvent.
                        if (dx != 0 && KonyCollectionView.this.userScrolling && !KonyCollectionView.this.scrollInProgress) {
                            KonyCollectionView.this.userScrolling = false;
                            KonyCollectionView.this.segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLL_START);
                        }

                        if (dx == 0) {
                            return;
                        }

                    } else {

                        if (dy != 0 && KonyCollectionView.this.userScrolling && !KonyCollectionView.this.scrollInProgress) {
                            KonyCollectionView.this.userScrolling = false;
                            KonyCollectionView.this.segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLL_START);
                        }

                        if (dy == 0) {
                            return;
                        }
                    }

                } else {
                    if ((dy != 0 || dx != 0) && KonyCollectionView.this.userScrolling && !KonyCollectionView.this.scrollInProgress) {
                        KonyCollectionView.this.userScrolling = false;
                        KonyCollectionView.this.segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLL_START);
                    }

                    if (dy == 0 && dx == 0) {
                        return;
                    }
                }
                // Every counted step marks the scroll as running and raises the scrolling event,
                // so a fling after a drag keeps raising it until the list goes idle.
                KonyCollectionView.this.scrollInProgress = true;
                KonyCollectionView.this.segmentScrollEvents.raiseOnScrollEvent(LuaRecyclerSegUI.ATTR_SEGUI2_ON_SCROLLING);
            }
        };
        addOnScrollListener(segmentScrollListener);
    }

    /**
     * When a dynamic image has loaded, posts a relayout; the next onMeasure resets the docked
     * position and sets up the header again at its new size.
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
     * Clears the header and detaches the docking scroll listener; enableHeadersDocking adds the
     * listener back, and a new header is fetched on the next configure.
     */
    public void removeDockHeaderView() {
        this.dockHeaderView = null;
        dockedHeaderPosition = -1;
        removeOnScrollListener(dockHeaderScrollListener);
    }

    /**
     * Passes section, row and selection to the row click handler when one is set.
     */
    public void onAdapterItemClicked(int section, int row, int data, boolean isSelected) {
        if (rowClickHandler != null) {
            rowClickHandler.onRowClicked(section, row, isSelected);
        }
    }

    /**
     * From here header positioning runs after each scroll step, and also after each onMeasure once
     * a docking listener is set.
     */
    public void enableHeadersDocking() {
        addOnScrollListener(dockHeaderScrollListener);
    }

    public interface OnDockingListener {
        /**
         * Get the dock header view for the given position.
         *
         * @param itemPosition The item whose header view needs to be returned.
         * @return The view to use as a dock header.
         */
        View getDockHeaderView(int itemPosition);

        /**
         * Get the header item position for the given item position.
         *
         * @param itemPosition The item whose header item position is returned.
         * @return The header item position.
         */
        int getHeaderPositionForPosition(int itemPosition);
    }

    public void setDockingListener(OnDockingListener dockListener) {
        dockingListener = dockListener;
    }

    public void setNumberOfSegmentHeaders(int numberOfHeaders) {
        numberOfSegmentHeaders = numberOfHeaders;
    }

    private boolean groupCells;
    /**
     * Hides any docked header when segment headers exist and lets rows take focus before the list
     * itself. It keeps the adapter for setSelForFocusedIndex, then installs it.
     */
    public void setSegUIAdapter(KonyCollectionViewBaseAdapter adapter) {
        if (numberOfSegmentHeaders > 0) {
            setDockHeaderViewVisiablity(false);
        }
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        segmentAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setGroupCells(boolean enableGroupCells) {
        groupCells = enableGroupCells;
    }

    /**
     * Controls whether refreshDockHeader posts a relayout.
     */
    public void setDynamicImageLoaded(boolean status) {
        dynamicImageLoaded = status;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Sets the height of this view's LayoutParams and requests a new layout.
     *
     * @param rawHeight the height in px.
     */
    public void setHeight(int rawHeight) {
        layoutParams.height = rawHeight;
        this.setLayoutParams(layoutParams);
        // The relayout is posted so it runs after the layout pass in progress.
        this.post(new Runnable() {
            @Override
            public void run() {
                KonyCollectionView.this.requestLayout();
            }
        });
    }


    public int getSegmentHeight() {
        return getHeight();
    }

    /**
     * Copies the values one by one into the four-slot array; a shorter array leaves the other
     * slots as they were, and more than four values do not fit.
     */
    public void setPadding(int[] cellPadding) {
        for (int i = 0; i < cellPadding.length; i++) {
            paddings[i] = cellPadding[i];
        }
    }

    /**
     * Takes left, top, right and bottom in that order. It edits the shared layoutParams without
     * requesting a layout, so the change shows on the next layout pass or once applyLayout or
     * setHeight installs the object.
     */
    public void setMargins(int[] margin) {
        layoutParams.leftMargin = margin[0];
        layoutParams.topMargin = margin[1];
        layoutParams.rightMargin = margin[2];
        layoutParams.bottomMargin = margin[3];
    }


    /**
     * Distances by which the pull and push views have been revealed; the getters below report them
     * and the reset methods set them back to zero.
     */
    public int pullHeightOffset = 0;
    public int pushHeightOffset = 0;

    public int pullWidthOffset = 0;
    public int pushPaddingWidth = 0;

    @Override
    public int getPullToRefreshViewHeight() {
        return pullHeightOffset;
    }

    @Override
    public int getPullToRefreshViewWidth() {
        return pullWidthOffset;
    }

    @Override
    public int getPushToRefreshViewWidth() {
        return pushPaddingWidth;
    }

    @Override
    public int getPushToRefreshViewHeight() {
        return pushHeightOffset;
    }


    /**
     * Bitmap snapshots drawn in onDraw and the views they were taken from; onPullToRefresh and
     * onPushToRefresh pick the views, otherwise the header layouts are used.
     */
    public Drawable mPullDrawable;
    public Drawable mPushDrawable;
    public View mPullView;
    public View mPushView;

    /**
     * Grows the revealed pull height by height and repaints a snapshot of the pull view sliding in
     * from the top. pullPushListener must be set, since it is read without a check, and a zero
     * step does nothing. Example: a view 150 px high with offset 60 gets bounds top -90 and bottom
     * 60, so its lower 60 px show; past 150 it stays at 0 to 150.
     */
    @Override
    public void increasePullViewHeight(int height) {
        if (!pullPushListener.isPullToRefreshEnable()) {
            return;
        }
        if (height == 0) {
            return;
        }
        if (mPullView == null) {
            mPullView = pullHeaderLayout;
        }
        pullHeightOffset += height;
        mPullView.layout(0, 0, mPullView.getMeasuredWidth(), mPullView.getMeasuredHeight());
        // The view is laid out at its measured size first so the drawing cache captures it, and
        // each step wraps the cache bitmap in a new drawable.
        mPullView.setDrawingCacheEnabled(true);
        Bitmap bPullView = mPullView.getDrawingCache(true);
        mPullDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bPullView);
        int h = mPullView.getMeasuredHeight();
        int w = mPullView.getMeasuredWidth();
        if (pullHeightOffset <= h) {
            mPullDrawable.setBounds(0, (pullHeightOffset - h), w, pullHeightOffset);
        } else {
            mPullDrawable.setBounds(0, 0, w, h);
        }
        requestLayout();
    }

    /**
     * Same as the height case on the x axis: the snapshot slides in from the left, so width 200
     * and offset 50 give left -150 and right 50.
     */
    @Override
    public void increasePullViewWidth(int width) {
        if (!pullPushListener.isPullToRefreshEnable()) {
            return;
        }
        if (width == 0) {
            return;
        }
        if (mPullView == null) {
            mPullView = pullHeaderLayout;
        }
        pullWidthOffset += width;
        mPullView.layout(0, 0, mPullView.getMeasuredWidth(), mPullView.getMeasuredHeight());
        mPullView.setDrawingCacheEnabled(true);
        Bitmap bPullView = mPullView.getDrawingCache(true);
        mPullDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bPullView);
        int h = mPullView.getMeasuredHeight();
        int w = mPullView.getMeasuredWidth();
        if (pullWidthOffset <= w) {
            mPullDrawable.setBounds((pullWidthOffset - w), 0, pullWidthOffset, h);
        } else {
            mPullDrawable.setBounds(0, 0, w, h);
        }
        requestLayout();
    }

    /**
     * Collapses the pull view and drops its snapshot; when no pull view is set it does nothing, so
     * the offsets are reset only together with the view.
     */
    @Override
    public void resetPullHeaderView() {
        if (mPullView != null) {
            mPullView.layout(0, 0, 0, 0);
            pullWidthOffset = 0;
            pullHeightOffset = 0;
            mPullView = null;
            mPullDrawable = null;
            requestLayout();
        }
    }
    /**
     * Reveals the push view from the bottom edge. Example: this view 1000 px high, a push view of
     * 150 px and offset 60 give bounds top 940 and bottom 1090, so the top 60 px show above the
     * edge; past 150 it sits at 850 to 1000. Non-flex layout managers shift the rows up by the
     * step to make room, while KonyFlexLayoutManager lays them out again instead.
     */
    @Override
    public void increasePushViewHeight(int height) {
        if (!pullPushListener.isPushToRefreshEnable()) {
            return;
        }
        if (height == 0) {
            return;
        }
        if (mPushView == null) {
            mPushView = pushHeaderLayout;
        }
        pushHeightOffset += height;
        mPushView.layout(0, 0, mPushView.getMeasuredWidth(), mPushView.getMeasuredHeight());
        mPushView.setDrawingCacheEnabled(true);
        Bitmap bPushView = mPushView.getDrawingCache(true);
        mPushDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bPushView);
        int h = mPushView.getMeasuredHeight();
        int w = mPushView.getMeasuredWidth();
        if (pushHeightOffset <= h) {
            mPushDrawable.setBounds(0, (getMeasuredHeight() - pushHeightOffset), w, (getMeasuredHeight() - pushHeightOffset + h));
        } else {
            mPushDrawable.setBounds(0, (getMeasuredHeight() - h), w, getMeasuredHeight());
        }

        if (getLayoutManager() instanceof KonyFlexLayoutManager) {
            requestLayout();
        } else {
            offsetChildrenVertical(-height);
        }
    }

    /**
     * X-axis counterpart: the snapshot enters from the right edge, and non-flex managers shift the
     * rows left by the step.
     */
    @Override
    public void increasePushViewWidth(int width) {
        if (!pullPushListener.isPushToRefreshEnable()) {
            return;
        }
        if (width == 0) {
            return;
        }
        if (mPushView == null) {
            mPushView = pushHeaderLayout;
        }
        pushPaddingWidth += width;
        mPushView.layout(0, 0, mPushView.getMeasuredWidth(), mPushView.getMeasuredHeight());
        mPushView.setDrawingCacheEnabled(true);
        Bitmap bPushView = mPushView.getDrawingCache(true);
        mPushDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bPushView);
        int h = mPushView.getMeasuredHeight();
        int w = mPushView.getMeasuredWidth();
        if (pushPaddingWidth <= w) {
            mPushDrawable.setBounds((getMeasuredWidth() - pushPaddingWidth), 0, (getMeasuredWidth() - pushPaddingWidth + w), h);
        } else {
            mPushDrawable.setBounds((getMeasuredWidth() - w), 0, (getMeasuredWidth()), h);
        }
        if (getLayoutManager() instanceof KonyFlexLayoutManager) {
            requestLayout();
        } else {
            offsetChildrenHorizontal(-width);
        }
    }

    /**
     * For a KonyGridLayoutManager the rows are first shifted back by the stored push offsets,
     * which has to happen before those offsets are reset below. The view and snapshot are cleared
     * only when a push view is set.
     */
    @Override
    public void resetPushFooterView() {
        if (getLayoutManager() instanceof KonyGridLayoutManager) {
            offsetChildrenVertical(pushHeightOffset);
            offsetChildrenHorizontal(pushPaddingWidth);
        }
        if (mPushView != null) {
            mPushView.layout(0, 0, 0, 0);
            pushPaddingWidth = 0;
            pushHeightOffset = 0;
            mPushView = null;
            mPushDrawable = null;
            requestLayout();
        }
    }

    /**
     * The pull and push position checks are passed to the layout manager, which must implement
     * IKonyLayoutManager.
     */
    @Override
    public boolean isAtPullablePositionInYAxis() {
        return ((IKonyLayoutManager) this.getLayoutManager()).isAtPullablePositionInYAxis();
    }

    @Override
    public boolean isAtPullablePositionInXAxis() {
        return ((IKonyLayoutManager) this.getLayoutManager()).isAtPullablePositionInXAxis();
    }

    @Override
    public boolean isAtPushablePositionInYAxis() {
        return ((IKonyLayoutManager) this.getLayoutManager()).isAtPushablePositionInYAxis();
    }

    @Override
    public boolean isAtPushablePositionInXAxis() {
        return ((IKonyLayoutManager) this.getLayoutManager()).isAtPushablePositionInXAxis();
    }

    /**
     * Passed on to the listener when one is set.
     */
    @Override
    public void raiseOnPullToRefresh() {
        if (pullPushListener != null)
            pullPushListener.onPullToRefresh();
    }

    @Override
    public void raiseOnPushToRefresh() {
        if (pullPushListener != null)
            pullPushListener.onPushToRefresh();
    }

    /**
     * Direction 1 makes the pull header the view to reveal and 2 the pull footer. Direction 3 logs
     * and sets the handler's pull state to 0, which needs pullPushInit to have run. Other values
     * change nothing.
     */
    @Override
    public void onPullToRefresh(int direction) {

        switch (direction) {
            case 1:
                mPullView = pullHeaderLayout;
                break;
            case 2:
                mPullView = pullFooterLayout;

                break;
            case 3:
                KonyApplication.getKonyLoggerInstance().log(0, TAG, " Pull to Refresh callback");
                mPushPullEventHandler.setPullState(0);
                return;
        }
    }

    /**
     * Directions 5 and 6 pick the push header or footer; 7 logs and sets the handler's push state
     * to 4.
     */
    @Override
    public void onPushToRefresh(int direction) {

        switch (direction) {
            case 5:
                mPushView = pushHeaderLayout;
                break;
            case 6:
                mPushView = pushFooterLayout;
                break;
            case 7:
                KonyApplication.getKonyLoggerInstance().log(0, TAG, " Push to Refresh callback");
                mPushPullEventHandler.setPushState(4);
                return;
        }
    }

    /**
     * Builds the pull/push handler for the layout manager's orientation and measures the four
     * views. In mode 2 the views take this view's full width and a height that defaults to 50dp
     * when it equals the constant 9221120237041090560L; mode 1 swaps the axes. Each footer is
     * measured with its header's pixel size. Pull sizes and state 0 go to the handler when both
     * pull views exist. Push sizes and state 4 are set only when both push views exist; otherwise
     * it returns. Other modes create the handler and stop.
     */
    public void pullPushInit() {
        int mode = ((IKonyLayoutManager) this.getLayoutManager()).getLayoutManagerOrientation();

        mPushPullEventHandler = new com.solvavo.api.ui.collectionview.CollectionViewPullPushEventHandler(this, mode);
        switch (mode) {
            case 2: {
                //Force the width and height if Push to refresh enable

                if ((pullHeaderLayout != null & pullFooterLayout != null)) {
                    KonyFlexLayout.LayoutParams lp = pullHeaderLayout.getFlexLayoutParams();
                    if (lp.flexHeight == 9221120237041090560L) {
                        lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize("50dp");
                    }
                    lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize("100%");

                    // Turns the unit size into pixels, with this view's measured height as the
                    // base for relative units.
                    int headerFixedHeight = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.flexHeight,
                            KonyFlexLayout.UnitSize.PIXEL, this.getMeasuredHeight());
                    pullHeaderLayout.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(headerFixedHeight, MeasureSpec.EXACTLY));
                    lp = this.pullFooterLayout.getFlexLayoutParams();
                    if (lp.flexHeight == 9221120237041090560L) {
                        lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize("50dp");
                    }
                    lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize("100%");

                    pullFooterLayout.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(headerFixedHeight, MeasureSpec.EXACTLY));

                    mPushPullEventHandler.setPullHeaderViewWidth(pullHeaderLayout.getMeasuredWidth());
                    mPushPullEventHandler.setPullHeaderViewHeight(pullHeaderLayout.getMeasuredHeight());
                    mPushPullEventHandler.setPullState(0);

                }
                if ((pushHeaderLayout != null) & (pushFooterLayout != null)) {
                    KonyFlexLayout.LayoutParams lp = pushHeaderLayout.getFlexLayoutParams();
                    if (lp.flexHeight == 9221120237041090560L) {
                        lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize("50dp");
                    }
                    lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize("100%");

                    int headerFixedHeight = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.flexHeight,
                            KonyFlexLayout.UnitSize.PIXEL, this.getMeasuredHeight());
                    this.pushHeaderLayout.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(headerFixedHeight, MeasureSpec.EXACTLY));
                    lp = this.pushFooterLayout.getFlexLayoutParams();
                    if (lp.flexHeight == 9221120237041090560L) {
                        lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize("50dp");
                    }
                    lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize("100%");

                    pushFooterLayout.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(headerFixedHeight, MeasureSpec.EXACTLY));

                } else {
                    return;
                }
            }
            break;
            case 1: {
                //Force the width and Header if Push to refresh enable
                if ((pullHeaderLayout != null & pullFooterLayout != null)) {
                    KonyFlexLayout.LayoutParams lp = pullHeaderLayout.getFlexLayoutParams();
                    if (lp.flexWidth == 9221120237041090560L) {
                        lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize("50dp");
                    }
                    lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize("100%");

                    int headerFixedWidth = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.flexWidth,
                            KonyFlexLayout.UnitSize.PIXEL, this.getMeasuredWidth());
                    pullHeaderLayout.measure(MeasureSpec.makeMeasureSpec(headerFixedWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    lp = pullFooterLayout.getFlexLayoutParams();
                    if (lp.flexWidth == 9221120237041090560L) {
                        lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize("50dp");
                    }
                    lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize("100%");

                    pullFooterLayout.measure(MeasureSpec.makeMeasureSpec(headerFixedWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));

                    mPushPullEventHandler.setPullHeaderViewWidth(pullHeaderLayout.getMeasuredWidth());
                    mPushPullEventHandler.setPullHeaderViewHeight(pullHeaderLayout.getMeasuredHeight());
                    mPushPullEventHandler.setPullState(0);

                }
                if ((pushHeaderLayout != null) && (pushFooterLayout != null)) {
                    KonyFlexLayout.LayoutParams lp = pushHeaderLayout.getFlexLayoutParams();
                    if (lp.flexWidth == 9221120237041090560L) {
                        lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize("50dp");
                    }
                    lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize("100%");

                    int headerFixedWidth = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.flexWidth,
                            KonyFlexLayout.UnitSize.PIXEL, this.getMeasuredWidth());
                    this.pushHeaderLayout.measure(MeasureSpec.makeMeasureSpec(headerFixedWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    lp = this.pushFooterLayout.getFlexLayoutParams();
                    if (lp.flexWidth == 9221120237041090560L) {
                        lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize("50dp");
                    }
                    lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize("100%");

                    pushFooterLayout.measure(MeasureSpec.makeMeasureSpec(headerFixedWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
                } else {
                    return;
                }
            }
            break;
            default:
                return;
        }

        // The push sizes come from the push header's measurement; the switch reaches this point
        // only when both push views exist.
        mPushPullEventHandler.setPushFooterViewWidth(pushHeaderLayout.getMeasuredWidth());
        mPushPullEventHandler.setPushFooterViewHeight(pushHeaderLayout.getMeasuredHeight());
        mPushPullEventHandler.setPushState(4);

    }

    public boolean dynamicImageLoaded = false;

    /**
     * A down resets the listener's pull/push state, and a lift during drag state 1 raises drag
     * event 2 with positions -1. While the pull/push handler exists it gets the event and the slop
     * checks are skipped. Otherwise, with rows present, drag states 0 and 1 go straight to
     * RecyclerView, and a move decides whether to hand the gesture to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pullPushListener != null && e.getAction() == MotionEvent.ACTION_DOWN) { // for better handling TouchDown
            pullPushListener.resetPushPullState();
        }
        if (mDragDropListener != null && mDragDropListener.getDragState() == 1 && e.getAction() == MotionEvent.ACTION_UP) {
            mDragDropListener.raiseDragEvent(2, -1, -1);
        }
        if (mPushPullEventHandler != null) {
            mPushPullEventHandler.onTouchEvent(e);
        } else if (getAdapter() != null && getChildCount() > 0) {
            if (mDragDropListener != null && (mDragDropListener.getDragState() == 0 || mDragDropListener.getDragState() == 1)) {
                return super.onTouchEvent(e);
            }
            if (e.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
                float y = e.getY();
                float x = e.getX();
                int deltaY = (int) Math.abs(y - downTouchY);
                int deltaX = (int) Math.abs(x - downTouchX);
                int dY = (int) Math.abs(e.getY() - lastTouchY);
                int dX = (int) Math.abs(e.getX() - lastTouchX);
                // An empty list cannot scroll, so the parent gets the gesture.
                if (getChildCount() == 0 || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                int mode = ((IKonyLayoutManager) getLayoutManager()).getLayoutManagerOrientation();

                // Unlike onInterceptTouchEvent, mode 2 also gives up every move when the list
                // cannot scroll vertically, and mode 1 when it cannot scroll horizontally.
                if (mode == 2) {
                    boolean canScrollY = ((IKonyLayoutManager) getLayoutManager()).canCollectionScrollVertically();
                    if (((deltaX > deltaY) && (dX > dY) && (deltaX > touchSlop)) || canScrollY == false) {
                        // Horizontal drag or no vertical scrolling: let the parent intercept.
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (mode == 1) {
                    boolean canScrollX = ((IKonyLayoutManager) getLayoutManager()).canCollectionScrollHorizontally();
                    if (((deltaY > deltaX) && (dY > dX) && (deltaY > touchSlop)) || canScrollX == false) {
                        // Vertical drag or no horizontal scrolling: let the parent intercept.
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (mode == 3) {
                    // In mode 3 the signed step dd gives the drag direction, and a drag toward an
                    // edge already reached goes to the parent. Example: with direction 2, a finger
                    // moving down (dd 12) while isReachBeginVertically is true is given up, so an
                    // outer list can scroll.
                    int direction = ((KonyFlexLayoutManager) this.getLayoutManager()).getScrollDirection();
                    if (direction == 2) {
                        int dd = (int) (y - lastTouchY);
                        if ((deltaX > deltaY && dX > dY && deltaX > touchSlop) || (dd > 0
                                && ((KonyFlexLayoutManager) this.getLayoutManager()).isReachBeginVertically()) || (dd < 0 && ((KonyFlexLayoutManager) this.getLayoutManager()).isReachEndVertically())) {
                            // Horizontal drag or vertical edge reached: let the parent intercept.
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if (direction == 3) {
                        int dd = (int) (x - lastTouchX);
                        if ((deltaY > deltaX && dY > dX && deltaY > touchSlop) || (dd > 0
                                && ((KonyFlexLayoutManager) this.getLayoutManager()).isReachBeginHorizontally()) || (dd < 0 && ((KonyFlexLayoutManager) this.getLayoutManager()).isReachEndHorizontally())) {
                            // Vertical drag or horizontal edge reached: let the parent intercept.
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else {
                        // For other directions the parent gets a drag only when it runs mostly
                        // along one axis past the slop and pushes against an edge already reached
                        // on that axis.
                        int ddX = (int) (x - lastTouchX);
                        int ddY = (int) (y - lastTouchY);
                        // Let parent scroll for horizontal
                        if (deltaX > deltaY && dX > dY && deltaX > touchSlop && ((ddX > 0
                                && ((KonyFlexLayoutManager) this.getLayoutManager()).isReachBeginHorizontally()) || (ddX < 0
                                && ((
                                KonyFlexLayoutManager) this.getLayoutManager()).isReachEndHorizontally()))) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        // Let parent scroll for vertical
                        if (deltaY > deltaX && dY > dX && deltaY > touchSlop && ((ddY > 0
                                && ((KonyFlexLayoutManager) this.getLayoutManager()).isReachBeginVertically()) || (ddY < 0
                                && ((
                                KonyFlexLayoutManager) this.getLayoutManager()).isReachEndVertically()))) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                }
                // Stored only for moves this view keeps.
                lastTouchX = e.getX();
                lastTouchY = e.getY();

            }
        }
        return super.onTouchEvent(e);
    }

    /**
     * The adapter must be a KonyCollectionViewBaseAdapter, since it is cast. Animations on cloned
     * views are cleared and the recycled pool emptied so views built for the old configuration are
     * not reused; then the layout manager handles the orientation change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getAdapter() != null) {
            KonyCollectionViewBaseAdapter adapter = (KonyCollectionViewBaseAdapter) this.getAdapter();
            if (adapter != null) {
                adapter.clearAnimationsOnClonedViews();
                this.getRecycledViewPool().clear();
                ((IKonyLayoutManager) this.getLayoutManager()).handleOrientationChange();
            }
        }
    }

    public void setDragDropEventListner(IKonyDragDrop listner) {
        this.mDragDropListener = listner;

    }

    @Override
    public String getKonyWidgetType() {
        return TAG;
    }

    /**
     * Default flex sizes read from the app config keys SegUIWidth and SegUIHeight.
     */
    @Override
    public long getPreferredWidth() {
        return KonyAppConfig.getFlexConfig("SegUIWidth");
    }

    @Override
    public long getPreferredHeight() {
        return KonyAppConfig.getFlexConfig("SegUIHeight");
    }

    public View getViewObject() {
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Content size is applied before super.onMeasure so the flex layout manager has it during this
     * pass. Resetting dockedHeaderPosition to -1 makes configureHeaderView treat the header as
     * changed and measure it again at the new width.
     */
    @SuppressLint("WrongCall")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (contentTable != null) {
            applyContentSize();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fallback measurement when the parent is not a KonyFlexLayout
        ViewParent parent = this.getParent();
        if (!(parent instanceof KonyFlexLayout)) {
            applyFallbackMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        dockedHeaderPosition = -1;
        if (dockingListener != null) {
            int firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            configureHeaderView(firstVisibleItemPosition - numberOfSegmentHeaders);
        }
    }

    public float getWidgetTopY() {
        return getTop();
    }

    public int getCurrentScrollTopPosition() {
        return 0;
    }

    /**
     * After 200 ms, when a docking listener is set, measures the header for the focused index so
     * it has a size before docking. The index is clamped to at most the item count less the
     * attached rows: 50 items, 8 rows and index 47 give 42. segmentAdapter must be set by then.
     */
    public void setSelForFocusedIndex(final int focusedIndex) {
        if (dockingListener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    int childPos = focusedIndex;
                    int adapterCount = segmentAdapter.getItemCount();
                    if (childPos > (adapterCount - getChildCount())) {
                        childPos = (adapterCount - getChildCount());
                    }
                    View headerView = dockingListener != null ? dockingListener.getDockHeaderView(childPos) : null;

                    if (headerView != null && getMeasuredWidth() > 0) {
                        measureDockHeader(KonyCollectionView.this, headerView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    }
                }
            }, 200);

        }

    }

    /**
     * method to setup on row click handler for segment ui
     *
     * @param rowOnClickHandler object that implements the onRowClicked interface
     */
    public void setRowOnClickHandler(OnSegUIRowClicked rowOnClickHandler) {
        this.rowClickHandler = rowOnClickHandler;
    }

    /**
     * Segment ui row on click handler
     */
    public interface OnSegUIRowClicked {
        void onRowClicked(int sectionNumber, int rowNumber, boolean isSelected);
    }


    /**
     * false hides with GONE, so the view takes no space.
     */
    public void setVisibility(boolean val) {
        super.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    public void setWidgetVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    /**
     * Focusable in touch mode is turned on only for the request, since in touch mode requestFocus
     * fails on a view that is not focusable in touch mode, and it is turned off again afterwards.
     */
    public void setFocus() {
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    /**
     * Does nothing when no header is docked.
     */
    public void setDockHeaderViewVisiablity(boolean visiable) {
        View dockHeader = dockHeaderView;
        if (dockHeader == null) {
            return;
        }
        dockHeader.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * Enabling sets the shared params to WRAP_CONTENT; disabling only clears the flag and keeps
     * the height.
     */
    public void setEnableAutogrowHeight(boolean enable) {
        autoGrowHeightEnabled = enable;
        if (enable) {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public boolean isAutoGrowHeightEnabled() {
        return autoGrowHeightEnabled;
    }

    /**
     * Each call installs another one-time pre-draw listener, so pullPushInit runs again on the
     * next frame with whatever pull and push views are set by then.
     */
    public void setPullPushEventListener(IOnKonyPullPushEventsListener listener) {
        pullPushListener = listener;
        installPreDrawListener();
    }

    public void setPullViews(KonyFlexLayout header, KonyFlexLayout footer) {
        pullHeaderLayout = header;
        pullFooterLayout = footer;
    }

    public void setPushViews(KonyFlexLayout header, KonyFlexLayout footer) {
        pushHeaderLayout = header;
        pushFooterLayout = footer;
    }

    /**
     * A null skin clears the background; otherwise the skin's generated drawable is used, and a
     * CustomBorderDrawable result also sets the clip in dispatchDraw.
     */
    @Override
    public void setOffFocusSkin(KonySkin skin) {
        Drawable drawable = skin != null ? skin.generateCustomDrawable(true) : null;
        setBackgroundDrawable(drawable);
    }

    // True from touch down until the scroll start event has been raised
    private boolean userScrolling = false;

}
