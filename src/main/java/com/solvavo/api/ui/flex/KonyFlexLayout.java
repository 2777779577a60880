/*
 * Lays out a flex container's children at absolute pixel frames that a layout engine, picked by
 * the layout type, computes from unit-encoded sizes. When used as a scroll container, the view
 * also wraps itself in a two-dimensional scroll view, and in a pull-to-refresh view when scroll
 * events are on. onMeasure sizes the container through measureSelf, refreshes the zIndex drawing
 * order and lets the engine fill each child's frame; in scroll mode it then sizes itself to the
 * content extent, and onLayout places children at their frames. UnitSize packs a number and its
 * unit into one long. Scroll requests are recorded in scrollMode so a pre-draw listener can replay
 * them once sizes exist.
 */
package com.solvavo.api.ui.flex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.pulltorefresh.KonyPullPushView;
import com.solvavo.api.ui.IFormLayout;
import com.solvavo.api.ui.IKonyFlexWidget;
import com.solvavo.api.ui.IKonyWidget;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonyAccesibilityUtil;
import com.solvavo.api.ui.KonyBlur;
import com.solvavo.api.ui.KonyBoxLayout;
import com.solvavo.api.ui.KonyForm;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.KonyWidgetStateChangeListener;
import com.solvavo.api.ui.KonyWidgetUtils;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.WidgetModalCallbacks;
import com.solvavo.api.ui.lollipop.RippleBackground;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Acts either as its own content view or, once createAsScrollContainer(true) is called, as the
 * only child of the Flex2DScrollView returned by getScrollView; layoutApplied tells which, and
 * several setters send backgrounds, margins and accessibility state to whichever view is
 * outermost. mFlexParams must be set through setFlexLayoutParams before the first measure, because
 * measureSelf reads its flex sizes and writes its frame.
 */
public class KonyFlexLayout extends ViewGroup implements FlexLayoutParamsInterface, IFormLayout, WidgetModalCallbacks, FlexGreedyInterface, AutoGrowInterface, IKonyFlexWidget {
    public static final String TAG = "KonyFlexLayout";
    /**
     * Passed to setFlexLayerType. The values 1 and 2 are handed straight to setLayerType, where
     * they equal View.LAYER_TYPE_SOFTWARE and View.LAYER_TYPE_HARDWARE.
     */
    public static final int FLEX_LAYER_TYPE_SOFTWARE = 1;
    public static final int FLEX_LAYER_TYPE_HARDWARE = 2;
    /**
     * Values stored in childAlign. The two reversed ones, 1 and 3, make onLayout and the scroll
     * view run a far-edge alignment pass, and they stop measureSelf and the scroll view's
     * onMeasure from calling doLayout early.
     */
    public static final int FLEX_ALIGN_CHILD_TOP_TO_BOTTOM = 0;
    public static final int FLEX_ALIGN_CHILD_BOTTOM_TO_TOP = 1;
    public static final int FLEX_ALIGN_CHILD_LEFT_TO_RIGHT = 2;
    public static final int FLEX_ALIGN_CHILD_RIGHT_TO_LEFT = 3;
    /**
     * Scroll directions. The rest of the class compares scrollDirection against the raw numbers 1
     * to 4, so these values must not change. setEnableScrolling switches to 4 when scrolling is
     * turned off.
     */
    public static final int FLEX_SCROLL_DIRECTION_HORIZONTAL = 1;
    public static final int FLEX_SCROLL_DIRECTION_VERTICAL = 2;
    public static final int FLEX_SCROLL_DIRECTION_BOTH = 3;
    public static final int FLEX_SCROLL_DIRECTION_NONE = 4;
    /**
     * Values of scrollMode, recorded by scrollToBeginning, scrollToEnd, scrollToWidget and
     * scrollToXY so the pre-draw listener can replay the last request; 0 means nothing is pending.
     */
    public static final int FLEX_SCROLL_TO_BEGINNING = 1;
    public static final int FLEX_SCROLL_TO_END = 2;
    public static final int FLEX_SCROLL_TO_WIDGET = 3;
    public static final int FLEX_SCROLL_TO_XY = 4;
    /**
     * Over-scroll modes, handed unchanged through setOverScrollX and setOverScrollY to the scroll
     * view; both axes start at 1.
     */
    public static final int OVER_SCROLL_DEFAULT = 1;
    public static final int OVER_SCROLL_ENABLE = 2;
    public static final int OVER_SCROLL_DISABLE = 3;
    /**
     * Values of viewState. When dispatchDraw sees 1 with a blur attached, it marks the blur view
     * as not drawn and sets viewState back to 0.
     */
    public static final int FOREGROUND_STATE = 0;
    public static final int BACKGROUND_STATE = 1;
    /**
     * Id given to the Flex2DScrollView that getScrollView creates on first use.
     */
    private static final int SCROLL_VIEW_ID = 333;
    /**
     * One-entry state set. applySkin uses it for the last StateListDrawable entry, which maps it
     * to the off-focus background.
     */
    private static final int[] DISABLED_STATE_SET;
    public static final int RESET_SCROLL_TO_METHOD = 0;
    /**
     * Unit-encoded sizes and the resolved pixel frame of this container. setFlexLayoutParams
     * always gives it a fresh Frame, which measureSelf and the scroll view's onMeasure write into.
     */
    protected KonyFlexLayout.LayoutParams mFlexParams;
    protected KonySkin skin = null;
    public int viewState;
    protected KonySkin focusskin = null;
    /**
     * Drawing-order cache built by determineZOrder. Keys are zIndex values, with anything at or
     * below 1 filed under 1, and each value maps insertion order to child index. SparseArray keeps
     * its keys sorted, which is what gives drawing in ascending zIndex.
     */
    public SparseArray<SparseIntArray> childOrder = new SparseArray();
    /**
     * Gesture detectors grouped by pointer count, then by a sequence key within each group (see
     * setKonyGestureDetector). Touch handlers here and in the scroll view feed every registered
     * detector; scaleGestureDetectors below follows the same layout.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray();
    private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray();
    /**
     * Padding as given to setPadding, in left, top, right, bottom order. getComputedPaddings
     * treats it as pixels when paddingInPixels is set and as percentages of the parent width
     * otherwise.
     */
    protected Rect padding = null;
    /**
     * Selects the FlexLayoutEngineImpl instance used for measuring and alignment.
     * measureContentDimensions and setFlex_ReverseLayout_Direction also branch on it, with 4
     * taking the row-based path through measureRowsExtent.
     */
    protected int mLayoutType;
    protected Drawable offfocusBkgrnd;
    protected Drawable onfocusBkgrnd;
    protected boolean hExpand;
    protected boolean vExpand;
    /**
     * Set by applyLayout after the first applySkin so later calls skip it; refreshLayout clears it
     * to force the skin to be applied again.
     */
    boolean skinApplied;
    /**
     * True when this container lives inside its Flex2DScrollView. Then measureSelf is skipped,
     * onMeasure sizes the container to its content, and backgrounds, tints and accessibility
     * settings go to the scroll view.
     */
    private boolean layoutApplied;
    /**
     * Created on first use by getScrollView and cleared by cleanup. Setters that change scroll
     * behaviour also store their value in a field, so a scroll view built later picks the value
     * up.
     */
    private Flex2DScrollView scrollView;
    private boolean scrollingEnabled;
    private boolean bouncesEnabled;
    private boolean horizontalBounceEnabled;
    private boolean verticalBounceEnabled;
    private int overScrollX;
    private int overScrollY;
    private long defaultUnit;
    private boolean flexClipChildren;
    private boolean accessibilityHintIsGroup;
    /**
     * Measure handshake with the scroll view. forceLayout, here outside scroll mode and in the
     * scroll view, sets it, and the scroll view's onMeasure clears it at the end. While it is
     * false under a flex parent, measureSelf reuses the stored width and height, and onMeasure
     * outside scroll mode skips the engine.
     */
    private boolean parentMeasuresChild;
    /**
     * Together with widgetPositionListener, turns on the position callbacks raised on scroll
     * changes, on focus-driven scrolls and when the keyboard changes the layout.
     */
    private boolean widgetPositionEnabled;
    private IOnScrollWidgetPosition widgetPositionListener;
    public KonyBlur konyBlur;
    public boolean mFlexModelState;
    public boolean hasScrollEvents;
    public boolean zIndexDirty;
    public boolean isAccessibilityGroup;
    /**
     * One of the FLEX_ALIGN_CHILD values; only setFlex_ReverseLayout_Direction changes it after
     * construction.
     */
    private int childAlign;
    private int scrollDirection;
    /**
     * Direction to restore when setEnableScrolling(true) follows a disable.
     */
    private int savedScrollDirection;
    private boolean pagingEnabled;
    private LinearLayout.LayoutParams scrollLayoutParams;
    /**
     * True from the first onScrollChanged of a scroll until ScrollEndHandler runs, so the
     * scroll-start event fires once per scroll.
     */
    private boolean isHeaderPending;
    /**
     * Starts false, so scroll requests made before the first pre-draw apply at once. The pre-draw
     * listener sets it to true afterwards; from then on requests are posted to the scroll view and
     * may animate.
     */
    private boolean smoothScroll;
    /**
     * Layer type at construction; setFlexLayerType falls back to it for any request other than 1
     * or 2.
     */
    private int initialLayerType;
    private IOnKonyPullPushEventsListener customScrollEventListener;
    private RaiseMotionEvent raiseMotionEventListener;
    private Handler postHandler;
    private String pullToRefreshText;
    private String releaseToPullRefreshText;
    private String pushToRefreshText;
    private String releaseToPushRefreshText;
    private KonySkin pullToRefreshSkin;
    private KonySkin pushToRefreshSkin;
    private String accessibilityHint;
    /**
     * Unit-encoded target of the last scrollToXY, kept so the pre-draw listener can replay it once
     * the scroll view has its size.
     */
    private long scrollTargetX;
    private long scrollTargetY;
    private ColorStateList tintColors;
    private boolean paddingInPixels;
    /**
     * Last padding resolved from percentages by getComputedPaddings; it is returned unchanged when
     * padding is null.
     */
    private Rect computedPadding;
    boolean isFromAppLevelWidget;
    private boolean scrollAnimated;
    private int scrollMode;
    /**
     * Direction argument of the last scrollToBeginning or scrollToEnd, passed again when the
     * pre-draw listener replays it.
     */
    private int scrollPosition;
    private View scrollWidget;
    private KonyFlexLayout.DoLayoutEndListener doLayoutEndListener;
    private KonyPullPushView pullPushView;
    /**
     * Set while a keyboard-triggered global layout listener is registered. It stops the scroll
     * view's scrollTo from registering the listener again until a delayed runnable clears it.
     */
    boolean globalLayoutPending;
    /**
     * Keyboard heights in pixels from currentKeyboardHeight(); the scroll view reacts only when
     * the current value differs from lastKeyboardHeight.
     */
    int currentKeyboardHeight;
    int lastKeyboardHeight;
    private ScrollEvents scrollEvents;
    private KonyWidgetStateChangeListener stateListener;
    private boolean touchTracking;
    private boolean touchDragging;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private float pivotXValue;
    private float pivotYValue;
    private StateListDrawable stateBackground;
    int pendingScrollCount;
    /**
     * Listeners added by addSegmentChildRaiseMotionEventListener. When any are present outside
     * scroll mode, onTouchEvent hands each event to all of them and consumes it.
     */
    Vector<RaiseMotionEvent> motionEventListeners;
    private boolean isHeader;
    private boolean isFooter;
    private boolean isTemplate;
    private boolean isFromBottomSheet;
    private boolean isTabContent;
    /**
     * Lets measureSelf ask the engine for the height of a container whose flexHeight is unset, in
     * the roles listed there.
     */
    private boolean autoGrowHeight;
    /**
     * True until the first onLayout. While it stays true and KonyMain.onStopTriggered is set, the
     * pre-draw listener remains registered instead of removing itself.
     */
    private boolean drawPending;
    public boolean isChildOfModelContainer;
    /**
     * -1 means unset. Otherwise measureSelf and the scroll view resolve flexHeight against this
     * height instead of the offered width.
     */
    private int parentHeight;
    /**
     * Reference view for keyboard height and owner of the global layout listener; cleanup detaches
     * the listener and drops the reference.
     */
    ViewGroup rootContentView;
    InputMethodManager inputMethodManager;
    /**
     * Last visibility passed to setWidgetVisibility, where 0 is View.VISIBLE. getScrollView
     * applies it to a newly built scroll view, and getChildDrawingOrder publishes a modal hit rect
     * only while it is 0.
     */
    private int pendingSize;
    private boolean fadingEdgesEnabled;
    private int fadingEdgeLength;
    private boolean fadingEdgeSet;
    private boolean verticalScrollBarVisible;
    private boolean horizontalScrollBarVisible;
    private int gutterPX;
    /**
     * Last margins from setMargins; adjustHeight lets KonyWidgetUtils.calculateMinHeight adjust
     * the target height by them.
     */
    private int[] margins;
    /**
     * When it supplies a drawable, applySkin uses that drawable instead of the skin backgrounds
     * and makes the view clickable.
     */
    private RippleBackground rippleBackground;

    static {
        // Initializes the bundled runtime support class when it is present.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
        DISABLED_STATE_SET = new int[]{-16842910};
    }

    /**
     * Sets defaults, registers the pre-draw listener that replays scroll requests, and caches the
     * activity's content view and input method manager. KonyMain.getActContext() must therefore
     * return a live activity whenever this view is created.
     */
    public KonyFlexLayout(Context context) {
        super(context);
        this.skinApplied = false;
        this.layoutApplied = false;
        this.scrollingEnabled = true;
        this.bouncesEnabled = true;
        this.horizontalBounceEnabled = true;
        this.verticalBounceEnabled = true;
        this.overScrollX = 1;
        this.overScrollY = 1;
        this.defaultUnit = UnitSize.DEFAULT;
        this.flexClipChildren = true;
        this.accessibilityHintIsGroup = false;
        this.parentMeasuresChild = true;
        this.widgetPositionEnabled = false;
        this.konyBlur = null;
        this.mFlexModelState = false;
        this.pullPushView = null;
        this.hasScrollEvents = false;
        this.pullToRefreshText = null;
        this.releaseToPullRefreshText = null;
        this.pushToRefreshText = null;
        this.releaseToPushRefreshText = null;
        this.pullToRefreshSkin = null;
        this.pushToRefreshSkin = null;
        this.paddingInPixels = false;
        this.computedPadding = null;
        this.isAccessibilityGroup = false;
        this.isFromAppLevelWidget = false;
        this.childAlign = FLEX_ALIGN_CHILD_TOP_TO_BOTTOM;
        this.scrollView = null;
        // Default scroll direction is 1, horizontal; savedScrollDirection starts the same.
        this.scrollDirection = 1;
        this.savedScrollDirection = 1;
        this.horizontalScrollBarVisible = true;
        this.verticalScrollBarVisible = true;
        this.pagingEnabled = false;
        this.fadingEdgesEnabled = true;
        // Default fade length of 12, converted through KonySkin.getScreenPixels in the same way as
        // lengths passed to setFadingEdgelength.
        this.fadingEdgeLength = KonySkin.getScreenPixels(12);
        this.fadingEdgeSet = false;
        this.smoothScroll = false;
        this.pendingSize = 0;
        this.drawPending = true;
        this.inputMethodManager = null;
        this.parentHeight = -1;
        this.touchDragging = false;
        this.isTemplate = false;
        this.isFromBottomSheet = false;
        this.isTabContent = false;
        this.autoGrowHeight = false;
        this.isHeader = false;
        this.isFooter = false;
        this.rootContentView = null;
        this.globalLayoutPending = false;
        this.currentKeyboardHeight = 0;
        this.lastKeyboardHeight = 0;
        // Runs after the keyboard changes the root layout. It reports widget positions at once and
        // again 100 ms later, then unregisters itself and clears globalLayoutPending. If the
        // keyboard is already gone, an extra post also resets currentKeyboardHeight.
        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (KonyFlexLayout.this.widgetPositionEnabled && KonyFlexLayout.this.widgetPositionListener != null) {
                    // Without a scroll view there is nothing to post to, so the listener only
                    // detaches.
                    if (scrollView == null) {
                        if (KonyFlexLayout.this.rootContentView != null && KonyFlexLayout.this.rootContentView.getViewTreeObserver().isAlive()) {
                            KonyFlexLayout.this.rootContentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                        }
                        return;
                    }

                    KonyFlexLayout.this.widgetPositionListener.raiseOnScrollWidgetPositionCallback();
                    KonyFlexLayout.this.currentKeyboardHeight = KonyFlexLayout.this.currentKeyboardHeight();
                    // A height of zero or less means no keyboard covers the content; the extra
                    // post reports positions once more and resets the stored height.
                    if (KonyFlexLayout.this.currentKeyboardHeight <= 0) {
                        KonyFlexLayout.this.scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KonyFlexLayout.this.widgetPositionListener.raiseOnScrollWidgetPositionCallback();
                                KonyFlexLayout.this.globalLayoutPending = false;
                                KonyFlexLayout.this.currentKeyboardHeight = 0;
                            }
                        }, 100L);
                    }

                    // Posted instead of run at once so the callback sees positions after the
                    // layout settles. Unregistering here lets the next keyboard change register
                    // the listener again.
                    KonyFlexLayout.this.scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KonyFlexLayout.this.widgetPositionListener.raiseOnScrollWidgetPositionCallback();
                            if (KonyFlexLayout.this.rootContentView != null && KonyFlexLayout.this.rootContentView.getViewTreeObserver().isAlive()) {
                                KonyFlexLayout.this.rootContentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                            }

                            KonyFlexLayout.this.globalLayoutPending = false;
                        }
                    }, 100L);
                }
            }
        };
        this.pendingScrollCount = 0;
        this.motionEventListeners = null;
        this.isChildOfModelContainer = false;
        // Layout type 1 until setLayoutType chooses another engine.
        this.mLayoutType = 1;
        // Registered here so the first pre-draw applies the clip state and replays any scroll
        // request made before the view had a size.
        this.registerPreDrawListener();
        // Without this, getChildDrawingOrder is never consulted and zIndex would not affect
        // drawing order.
        this.setChildrenDrawingOrderEnabled(true);
        // Shared with the pull-push view and updated by setMargins and setWeight; getScrollView
        // installs it on the scroll view.
        this.scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.initialLayerType = this.getLayerType();
        // The view found by this id in the window's decor view serves as the height reference for
        // keyboard checks and as the owner of the global layout listener.
        this.rootContentView = (ViewGroup)KonyMain.getActContext().getWindow().getDecorView().findViewById(16908290);
        this.inputMethodManager = (InputMethodManager)KonyMain.getActContext().getSystemService("input_method");
        this.viewState = 0;
        // Forces layout direction 0, left to right, so the view's resolved direction does not
        // follow a right-to-left locale while the engine places children at absolute frames.
        if (KonyMain.mSDKVersion >= 17 && KonyMain.targetSDKVersion >= 17) {
            this.setLayoutDirection(0);
        }

    }

    /**
     * In scroll mode, sizes this container to its content, never smaller than its parent view, and
     * reports the size through the state listener. Explicit contentWidth and contentHeight win
     * when both are set. Otherwise the extent comes from child frames: with vertical scrolling and
     * layout type 3, children 100 and 150 high with top and bottom margins of 10 give 120 + 170 =
     * 290, raised to the parent's height if that is larger.
     */
    private void measureContentDimensions() {
        int w;
        int h;
        // Both content sizes must be set, and they are resolved against the parent's measured
        // width and height respectively. This branch skips the minimum-size clamp below.
        if (mFlexParams.contentWidth != 9221120237041090560L && mFlexParams.contentHeight != 9221120237041090560L) {
            ViewGroup viewGroup = (ViewGroup)this.getParent();
            w = (int)UnitSize.getSizeInScreenPixels(mFlexParams.contentWidth, this.defaultUnit, viewGroup.getMeasuredWidth());
            h = (int)UnitSize.getSizeInScreenPixels(mFlexParams.contentHeight, this.defaultUnit, viewGroup.getMeasuredHeight());
            this.setMeasuredDimension(w, h);
            if (this.stateListener != null) {
                this.stateListener.updateState(LuaFlexLayout.ATTR_FLEX_CONTENT_MEASURED_WIDTH, w);
                this.stateListener.updateState(LuaFlexLayout.ATTR_FLEX_CONTENT_MEASURED_HEIGHT, h);
            }
        } else {
            // Layout type 4 measures whole rows, because its children flow into lines.
            if (this.mLayoutType == 4) {
                int[] arr = this.measureRowsExtent(0, 0);
                w = arr[0];
                h = arr[1];
            } else {
                w = 0;
                h = 0;

                for(int i = 0; i < this.getChildCount(); ++i) {
                    View childWidget = this.getChildAt(i);
                    KonyFlexLayout.LayoutParams layoutParams = (KonyFlexLayout.LayoutParams)childWidget.getLayoutParams();
                    // Children without a frame, and children that are GONE, add nothing to the
                    // extent.
                    if (layoutParams != null && layoutParams.frame != null && childWidget.getVisibility() != View.GONE) {
                        int max_x = layoutParams.frame.x + layoutParams.frame.width;
                        int max_y = layoutParams.frame.y + layoutParams.frame.height;
                        // Along the scroll axis, layout types 2 and 3 add each child's margin box,
                        // while type 1 and the cross axis take the largest right or bottom edge. A
                        // margin box of zero or less adds nothing.
                        switch(this.scrollDirection) {
                            case 1:
                                switch(this.mLayoutType) {
                                    case 1:
                                    case 3:
                                        if (max_x > w) {
                                            w = max_x;
                                        }
                                        break;
                                    case 2:
                                        int pixel_X = layoutParams.frame.leftMargin + layoutParams.frame.width + layoutParams.frame.rightMargin;
                                        if (pixel_X > 0) {
                                            w += pixel_X;
                                        }
                                    default:
                                        break;
                                }

                                if (max_y > h) {
                                    h = max_y;
                                }
                                break;
                            case 2:
                                switch(this.mLayoutType) {
                                    case 1:
                                    case 2:
                                        if (max_y > h) {
                                            h = max_y;
                                        }
                                        break;
                                    case 3:
                                        int pixel_Y = layoutParams.frame.topMargin + layoutParams.frame.height + layoutParams.frame.bottomMargin;
                                        if (pixel_Y > 0) {
                                            h += pixel_Y;
                                        }
                                }

                                if (max_x > w) {
                                    w = max_x;
                                }
                                break;
                            // Both-direction and no-scroll share one rule: type 1 takes the
                            // largest edges, type 2 adds margin boxes to the width, and type 3
                            // adds them to the height.
                            case 3:
                            case 4:
                                switch(this.mLayoutType) {
                                    case 1:
                                        if (max_x > w) {
                                            w = max_x;
                                        }

                                        if (max_y > h) {
                                            h = max_y;
                                        }
                                        break;
                                    case 2:
                                        int pixel_X = layoutParams.frame.leftMargin + layoutParams.frame.width + layoutParams.frame.rightMargin;
                                        if (pixel_X > 0) {
                                            w += pixel_X;
                                        }

                                        if (max_y > h) {
                                            h = max_y;
                                        }
                                        break;
                                    case 3:
                                        if (max_x > w) {
                                            w = max_x;
                                        }

                                        int pixels_Y = layoutParams.frame.topMargin + layoutParams.frame.height + layoutParams.frame.bottomMargin;
                                        if (pixels_Y > 0) {
                                            h += pixels_Y;
                                        }
                                }
                        }
                    }
                }
            }

            // The content is never smaller than the viewport, so short content still fills the
            // scroll view.
            View child = (View)this.getParent();
            if (w < child.getMeasuredWidth()) {
                w = child.getMeasuredWidth();
            }

            if (h < child.getMeasuredHeight()) {
                h = child.getMeasuredHeight();
            }

            this.setMeasuredDimension(w, h);
            if (this.stateListener != null) {
                this.stateListener.updateState(LuaFlexLayout.ATTR_FLEX_CONTENT_MEASURED_WIDTH, w);
                this.stateListener.updateState(LuaFlexLayout.ATTR_FLEX_CONTENT_MEASURED_HEIGHT, h);
            }
        }

    }

    /**
     * Estimates the keyboard height as the content view's height minus the bottom of the window's
     * visible frame: 1800 minus 1100 gives 700. A result of zero or less means no keyboard covers
     * the content.
     */
    private int currentKeyboardHeight() {
        int screenHeight = this.rootContentView.getHeight();
        Rect rect = new Rect();
        KonyMain.getActContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int currentKeyboardHeight = screenHeight - rect.bottom;
        return currentKeyboardHeight;
    }

    /**
     * Scrolls so the child's left and top edges reach the viewport origin, animated when
     * scrollAnimated is set, then clears scrollMode. Under automation only the axes of the current
     * scroll direction move, the others keep their present offset, and direction 4 keeps both.
     */
    private void applyScrollToWidget(Kony2DScrollView scrollView, View childWidget) {
        if (childWidget == null) {
            return;
        }
        int left = childWidget.getLeft();
        int top = childWidget.getTop();
        if (KonyApplication.automationEnabled) {
            left = scrollView.getScrollX();
            top = scrollView.getScrollY();
            if (this.scrollDirection == 2) {
                top = childWidget.getTop();
            } else if (this.scrollDirection == 1) {
                left = childWidget.getLeft();
            } else if (this.scrollDirection == 3) {
                left = childWidget.getLeft();
                top = childWidget.getTop();
            }
        }
        if (scrollView != null && this.scrollView != null) {
            if (this.smoothScroll && this.scrollAnimated || this.scrollAnimated) {
                scrollView.smoothScrollTo(left, top);
            } else {
                scrollView.scrollTo(left, top);
            }
            this.scrollMode = 0;
        }
    }

    // Sums the grid rows into the content extent; returns {width, height} including paddings.
    private int[] measureRowsExtent(int height, int width) {
        ArrayList<FlexLayoutEngineResponsiveGridFlowImpl.HorizontalLine> lines = new FlexLayoutEngineResponsiveGridFlowImpl().parseIntoRows(this);
        int gutterY = this.getGutterY();
        for (FlexLayoutEngineResponsiveGridFlowImpl.HorizontalLine line : lines) {
            int lineWidth = 0;
            for (View view : line.views) {
                KonyFlexLayout.LayoutParams layoutParams = (KonyFlexLayout.LayoutParams)view.getLayoutParams();
                lineWidth += layoutParams.frame.leftMargin + layoutParams.frame.width + layoutParams.frame.rightMargin;
                int lineHeight = layoutParams.frame.height;
                if (line.maxHeightOfTheLine < lineHeight) {
                    line.maxHeightOfTheLine = lineHeight;
                }
            }
            line.maxHeightOfTheLine += gutterY;
            switch(this.scrollDirection) {
                case 1:
                    if (width < lineWidth) {
                        width = lineWidth;
                    }
                    break;
                case 2:
                    if (line.maxHeightOfTheLine > 0) {
                        height += line.maxHeightOfTheLine;
                    }
                    break;
                case 3:
                case 4:
                    if (line.maxHeightOfTheLine > 0) {
                        height += line.maxHeightOfTheLine;
                    }
                    if (width < lineWidth) {
                        width = lineWidth;
                    }
                    break;
            }
        }
        // Paddings are added last, so the extent covers the whole padded content.
        Rect computedPaddings = this.getComputedPaddings();
        if (computedPaddings != null) {
            height += computedPaddings.top + computedPaddings.bottom;
            width += computedPaddings.left + computedPaddings.right;
        }
        return new int[]{width, height};
    }

    /**
     * Reports whether any direct child has opted out of clipping: a flex child with
     * flexClipChildren false, or a scroll view child whose clipping is off on API levels above 17.
     * setParentClipChildren uses it so clipping is not turned back on for a parent such a child
     * depends on.
     */
    private boolean hasUnclippedChild(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View childWidget = group.getChildAt(i);
            if (childWidget instanceof KonyFlexLayout) {
                if (!((KonyFlexLayout)childWidget).getFlexClipChildren()) {
                    return true;
                }
            } else if (childWidget instanceof Flex2DScrollView && KonyMain.mSDKVersion > 17 && !((Flex2DScrollView)childWidget).getClipChildren()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves to offset 0 on the requested axes. Only both-direction scrolling looks at direction: 1
     * resets x and keeps the current y, 2 resets y and keeps x, and any other value resets both.
     * Every other scroll direction resets both offsets. scrollMode is cleared only on the animated
     * path.
     */
    private void applyScrollToBeginning(Kony2DScrollView scrollView, int direction) {
        if (scrollView != null && this.scrollView != null) {
            int x = 0;
            int y = 0;
            if (this.scrollDirection == 3) {
                if (direction == 1) {
                    y = scrollView.getScrollY();
                } else if (direction == 2) {
                    x = scrollView.getScrollX();
                }
            }
            if (this.smoothScroll) {
                scrollView.smoothScrollTo(x, y);
                this.scrollMode = 0;
            } else {
                scrollView.scrollTo(x, y);
            }
        }
    }

    /**
     * Sizes this container outside scroll mode. Under a flex parent it keeps EXACTLY specs and
     * resolves flexWidth and flexHeight against the offered sizes otherwise. Under any other
     * parent it resolves the flex sizes itself, adjusts for box-layout parents, records the frame,
     * and calls doLayout unless children align from the far edge. With parentMeasuresChild false
     * under a flex parent, it reuses the stored width and height.
     */
    private void measureSelf(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup flexlayoutParent = (ViewGroup)this.getParent();
        if (this.parentMeasuresChild || !(flexlayoutParent instanceof KonyFlexLayout)) {
            int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
            int heightMeasure = MeasureSpec.getSize(heightMeasureSpec);
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
            if (flexlayoutParent instanceof KonyFlexLayout) {
                // An exact spec from a flex parent is kept. Any other spec is resolved from
                // flexWidth against the offered size.
                if (modeWidth != MeasureSpec.EXACTLY) {
                    long flexWidth = this.mFlexParams.flexWidth;
                    widthMeasure = (int)UnitSize.getSizeInScreenPixels(flexWidth, this.defaultUnit, widthMeasure);
                }

                if (modeHeight != MeasureSpec.EXACTLY) {
                    long flexHeight = this.mFlexParams.flexHeight;
                    heightMeasure = (int)UnitSize.getSizeInScreenPixels(flexHeight, this.defaultUnit, heightMeasure);
                }
            } else {
                // An unset width falls back to the app-level preferred width, and percentages are
                // taken of the offered width.
                int width = (int)UnitSize.getSizeInScreenPixels(this.mFlexParams.flexWidth == 9221120237041090560L ? this.getPreferredWidth() : this.mFlexParams.flexWidth, this.defaultUnit, widthMeasure);
                int height = 0;
                long sizeInScreenPixels32;
                if (this.mFlexParams.flexHeight == 9221120237041090560L) {
                    long preferredHeight = this.getPreferredHeight();
                    // The preferred height is also resolved against the width spec, so a
                    // percentage height is a share of the width. For an auto-grow container in one
                    // of the listed roles, a provisional measured size is set first and the engine
                    // then supplies the height.
                    height = (int)UnitSize.getSizeInScreenPixels(preferredHeight, this.defaultUnit, widthMeasure);
                    if (this.autoGrowHeight && (this.isFromAppLevelWidget || this.isTemplate || this.isHeader || this.isFooter || this.isTabContent)) {
                        this.setMeasuredDimension(width, height);
                        height = FlexLayoutEngineImpl.getInstance(this.mLayoutType).determineHeightForAutogrowWidget(this, height);
                    }
                } else if (this.parentHeight != -1) {
                    height = (int)UnitSize.getSizeInScreenPixels(this.mFlexParams.flexHeight, this.defaultUnit, this.parentHeight);
                } else if (this.isTemplate) {
                    if (this.mFlexParams.flexHeight != 9221120237041090560L) {
                        long mode = UnitSize.getMode(this.mFlexParams.flexHeight);
                        int reference = 0;
                        if (mode != UnitSize.PERCENT && (mode != UnitSize.UNDEFINED || this.defaultUnit != UnitSize.PERCENT)) {
                            sizeInScreenPixels32 = this.mFlexParams.flexHeight;
                            mode = this.defaultUnit;
                            reference = this.parentHeight;
                        } else if (this.isFromBottomSheet) {
                            sizeInScreenPixels32 = this.mFlexParams.flexHeight;
                            mode = this.defaultUnit;
                            reference = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
                        } else {
                            sizeInScreenPixels32 = KonyAppConfig.getFlexConfig("SegUITemplateHeight");
                            mode = this.defaultUnit;
                        }
                        height = (int)UnitSize.getSizeInScreenPixels(sizeInScreenPixels32, mode, reference);
                    }
                } else {
                    // Headers and footers take a percentage of the offered height; other
                    // containers take it of the offered width.
                    long heightToBeSet = this.mFlexParams.flexHeight;
                    height = (int)(!this.isHeader && !this.isFooter ? UnitSize.getSizeInScreenPixels(heightToBeSet, this.defaultUnit, widthMeasure) : UnitSize.getSizeInScreenPixels(heightToBeSet, this.defaultUnit, heightMeasure));
                }

                // Inside a percent box, the reference is the offered width divided by this view's
                // weight: 300 at weight 0.5 gives 600. Other boxes use the box's measured width.
                if (flexlayoutParent instanceof KonyBoxLayout) {
                    KonyBoxLayout boxlayout = (KonyBoxLayout)flexlayoutParent;
                    if (boxlayout.isPercentBox()) {
                        int reference = (int)((float)widthMeasure / ((LinearLayout.LayoutParams)this.getLayoutParams()).weight);
                        if (this.mFlexParams.flexWidth != 9221120237041090560L) {
                            width = (int)UnitSize.getSizeInScreenPixels(this.mFlexParams.flexWidth, this.defaultUnit, reference);
                        }

                        if (this.mFlexParams.flexHeight != 9221120237041090560L) {
                            long heightToBeSet1 = this.mFlexParams.flexHeight;
                            height = (int)UnitSize.getSizeInScreenPixels(heightToBeSet1, this.defaultUnit, reference);
                        }
                    } else {
                        int reference = flexlayoutParent.getMeasuredWidth();
                        long flexWidthToBeSet = this.mFlexParams.flexWidth == 9221120237041090560L ? this.getPreferredWidth() : this.mFlexParams.flexWidth;
                        width = (int)UnitSize.getSizeInScreenPixels(flexWidthToBeSet, this.defaultUnit, reference);
                        sizeInScreenPixels32 = this.mFlexParams.flexHeight == 9221120237041090560L ? this.getPreferredHeight() : this.mFlexParams.flexHeight;
                        height = (int)UnitSize.getSizeInScreenPixels(sizeInScreenPixels32, this.defaultUnit, reference);
                    }

                    // The computed width replaces the spec unless the view expands horizontally or
                    // the box has orientation 1. The height replaces it unless the view expands
                    // vertically under an EXACTLY height spec.
                    if (!this.hExpand && boxlayout.getOrientation() != 1) {
                        widthMeasure = width;
                    }

                    if (!this.vExpand || modeHeight != MeasureSpec.EXACTLY) {
                        heightMeasure = height;
                    }
                } else if (this.parentHeight == -1 && !this.isTemplate && modeHeight == MeasureSpec.EXACTLY) {
                    widthMeasure = width;
                } else {
                    widthMeasure = width;
                    heightMeasure = height;
                }

                // The frame mirrors the final size so the engine and doLayout see it. doLayout
                // runs here only for top-to-bottom or left-to-right alignment.
                this.mFlexParams.frame.x = this.getLeft();
                this.mFlexParams.frame.y = this.getTop();
                this.mFlexParams.frame.height = heightMeasure;
                this.mFlexParams.frame.width = widthMeasure;

                if (!this.isChildAlign_RighttoLeft_OR_BottomtoTop()) {
                    this.doLayout((View)null);
                }
            }

            this.setMeasuredDimension(widthMeasure, heightMeasure);
            // Pivots are set on API 11 and later from the fractions in mFlexParams, which default
            // to 0.5.
            if (KonyMain.mSDKVersion >= 11) {
                FlexUtil.setPivotXY(this, this.mFlexParams.pivotX, this.mFlexParams.pivotY);
            }

        } else {
            // Reuses the pixel width and height already stored in mFlexParams instead of
            // recomputing them.
            this.setMeasuredDimension(this.mFlexParams.width, this.mFlexParams.height);
            if (KonyMain.mSDKVersion >= 11) {
                FlexUtil.setPivotXY(this, this.mFlexParams.pivotX, this.mFlexParams.pivotY);
            }

        }
    }

    /**
     * Turning clipping off always reaches the parent. Turning it on is skipped when the parent is
     * a flex container with clipping off, is another group that already clips on API levels above
     * 17, or has a child that does not clip.
     */
    private void setParentClipChildren(ViewParent parent, boolean clipChildren) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)parent;
            if (!clipChildren || !this.isParentClipFixed(group) && !this.hasUnclippedChild(group)) {
                group.setClipChildren(clipChildren);
            }
        }
    }

    /**
     * Adds a listener that, on each pre-draw, applies the clip state and replays the last recorded
     * scroll request with smoothScroll off so it lands at once. With nothing recorded, containers
     * aligned from the start scroll to the beginning. After its first run it removes itself and
     * clears scrollMode, unless the activity has stopped before any layout.
     */
    private void registerPreDrawListener() {
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean clipChildren = KonyFlexLayout.this.getFlexClipChildren();
                KonyFlexLayout.this.applyClipState(clipChildren);
                KonyFlexLayout.this.smoothScroll = false;
                if (KonyFlexLayout.this.scrollMode == 1) {
                    KonyFlexLayout.this.scrollToBeginning(KonyFlexLayout.this.scrollPosition);
                } else if (KonyFlexLayout.this.scrollMode == 2) {
                    KonyFlexLayout.this.scrollToEnd(KonyFlexLayout.this.scrollPosition);
                } else if (KonyFlexLayout.this.scrollMode == 3) {
                    KonyFlexLayout.this.scrollToWidget(KonyFlexLayout.this.scrollWidget, KonyFlexLayout.this.scrollAnimated);
                } else if (KonyFlexLayout.this.scrollMode == 4) {
                    KonyFlexLayout.this.scrollToXY(KonyFlexLayout.this.scrollTargetX, KonyFlexLayout.this.scrollTargetY, KonyFlexLayout.this.scrollAnimated);
                } else if (KonyFlexLayout.this.childAlign != FLEX_ALIGN_CHILD_BOTTOM_TO_TOP && KonyFlexLayout.this.childAlign != FLEX_ALIGN_CHILD_RIGHT_TO_LEFT) {
                    KonyFlexLayout.this.scrollToBeginning(KonyFlexLayout.this.scrollPosition);
                }
                KonyFlexLayout.this.smoothScroll = true;
                ViewTreeObserver viewTreeObserver = KonyFlexLayout.this.getViewTreeObserver();
                if (!KonyMain.onStopTriggered || !KonyFlexLayout.this.drawPending) {
                    viewTreeObserver.removeOnPreDrawListener(this);
                    KonyFlexLayout.this.scrollMode = 0;
                }
                return true;
            }
        });
    }

    /**
     * Asks the scroll view to scroll to the content's measured width or height. Horizontal and
     * no-scroll directions move only x and vertical moves only y. Both-direction uses direction 1
     * for x, 2 for y, 3 for both, and goes to the origin for any other value. It returns early
     * when already at the end: content 2000 wide in a 720 viewport scrolled to 1280 gives a
     * visible right edge of 2000.
     */
    private void applyScrollToEnd(Kony2DScrollView scrollView, int direction) {
        if (scrollView != null && scrollView.getChildCount() != 0 && this.scrollView != null) {
            int x = scrollView.getChildAt(0).getMeasuredWidth();
            int y = scrollView.getChildAt(0).getMeasuredHeight();
            int visibleRight = scrollView.getScrollX() + scrollView.getMeasuredWidth();
            int visibleBottom = scrollView.getScrollY() + scrollView.getMeasuredHeight();
            if (this.scrollDirection == 1 || this.scrollDirection == 4) {
                if (visibleRight == x) {
                    return;
                }
                y = 0;
            } else if (this.scrollDirection == 2) {
                if (visibleBottom == y) {
                    return;
                }
                x = 0;
            } else if (this.scrollDirection == 3) {
                if (direction == 1) {
                    if (visibleRight == x) {
                        return;
                    }
                    y = scrollView.getScrollY();
                } else if (direction == 2) {
                    if (visibleBottom == y) {
                        return;
                    }
                    x = scrollView.getScrollX();
                } else if (direction == 3) {
                    if (visibleRight == x && visibleBottom == y) {
                        return;
                    }
                } else {
                    x = 0;
                    y = 0;
                }
            } else {
                x = 0;
                y = 0;
            }
            if (this.smoothScroll) {
                scrollView.smoothScrollTo(x, y);
                this.scrollMode = 0;
            } else {
                scrollView.scrollTo(x, y);
            }
        }
    }

    /**
     * True when the group is a flex container with clipping off, or another group that clips on
     * API levels above 17; such a parent's clipping is left alone when enabling.
     */
    private boolean isParentClipFixed(ViewGroup group) {
        if (group instanceof KonyFlexLayout) {
            if (!((KonyFlexLayout)group).getFlexClipChildren()) {
                return true;
            }
        } else if (KonyMain.mSDKVersion > 17 && group.getClipChildren()) {
            return true;
        }
        return false;
    }

    /**
     * Before scroll mode, the setting applies to this view and, through setParentClipChildren, to
     * its parent. In scroll mode this view's own clipping is only ever turned off here, and the
     * value goes to the scroll view, which forwards it to its own parent.
     */
    private void applyClipState(boolean clipChildren) {
        if (this.layoutApplied) {
            if (!clipChildren) {
                this.setClipChildren(clipChildren);
                this.setClipToPadding(clipChildren);
            }
            ViewParent parent = this.getParent();
            if (parent instanceof Flex2DScrollView) {
                ((Flex2DScrollView)parent).applyClipChildren(clipChildren);
            }
        } else {
            this.setParentClipChildren(this.getParent(), clipChildren);
            this.setClipChildren(clipChildren);
            this.setClipToPadding(clipChildren);
        }
    }

    public void addSegmentChildRaiseMotionEventListener(RaiseMotionEvent listener) {
        if (this.motionEventListeners == null) {
            this.motionEventListeners = new Vector<>();
        }
        this.motionEventListeners.add(listener);
    }

    /**
     * Marks the z-order cache stale so the next draw regroups children by zIndex. In an
     * accessibility group, new children are hidden from accessibility services.
     */
    @Override
    public void addWidget(View childWidget) {
        super.addView(childWidget);
        this.zIndexDirty = true;
        if (this.isAccessibilityGroup) {
            this.setFlexChildImportantForAccessibility(childWidget);
        }
    }

    @Override
    public void addWidget(View childWidget, int index) {
        // An index past the end is clamped to the child count: 10 with three children appends at
        // position 3.
        super.addView(childWidget, index > this.getChildCount() ? this.getChildCount() : index);
        this.zIndexDirty = true;
        if (this.isAccessibilityGroup) {
            this.setFlexChildImportantForAccessibility(childWidget);
        }
    }

    @Override
    public void addWidget(View childWidget, int index, ViewGroup.LayoutParams params) {
        super.addView(childWidget, index > this.getChildCount() ? this.getChildCount() : index, params);
        this.zIndexDirty = true;
        if (this.isAccessibilityGroup) {
            this.setFlexChildImportantForAccessibility(childWidget);
        }
    }

    @Override
    public void addWidget(View childWidget, ViewGroup.LayoutParams params) {
        super.addView(childWidget, params);
        this.zIndexDirty = true;
        this.getChildCount();
        if (this.isAccessibilityGroup) {
            this.setFlexChildImportantForAccessibility(childWidget);
        }
    }

    public void applyLayout() {
        if (!this.skinApplied) {
            this.applySkin();
            this.skinApplied = true;
        }
    }

    /**
     * Returns the view to add to a parent: the scroll view, or its pull-push wrapper, in scroll
     * mode, and this container otherwise. In scroll mode the first call builds the scroll view.
     */
    public View getViewObject() {
        return this.layoutApplied ? this.getScrollView() : this;
    }

    /**
     * Installs the background: a ripple drawable when one exists, else a StateListDrawable when a
     * focus skin exists, else the off-focus drawable. In scroll mode the background goes to the
     * scroll view and this view's own is cleared; resetting backgroundBlurred makes the scroll
     * view reconsider blur on its next draw. Tints apply only when either skin enables tint
     * config.
     */
    @Override
    public void applySkin() {
        Drawable rippleDrawable = null;
        if (this.rippleBackground != null) {
            rippleDrawable = this.rippleBackground.getRippleDrawable();
        }

        if (rippleDrawable != null) {
            this.setBackgroundDrawable(rippleDrawable);
            this.setClickable(true);
        } else {
            if (this.onfocusBkgrnd != null) {
                // StateListDrawable picks the first entry that matches, so focused and pressed
                // entries must come before the plain enabled one or the focus drawable would never
                // show.
                this.stateBackground = new StateListDrawable();
                this.stateBackground.addState(FOCUSED_STATE_SET, this.onfocusBkgrnd);
                this.stateBackground.addState(PRESSED_ENABLED_STATE_SET, this.onfocusBkgrnd);
                this.stateBackground.addState(ENABLED_STATE_SET, this.offfocusBkgrnd);
                this.stateBackground.addState(DISABLED_STATE_SET, this.offfocusBkgrnd);
                if (this.layoutApplied && this.scrollView != null) {
                    this.scrollView.backgroundBlurred = false;
                    this.scrollView.setBackgroundDrawable(this.stateBackground);
                    this.setBackgroundDrawable(null);
                } else {
                    this.setBackgroundDrawable(this.stateBackground);
                }
            } else if (this.layoutApplied && this.scrollView != null) {
                this.scrollView.backgroundBlurred = false;
                this.scrollView.setBackgroundDrawable(this.offfocusBkgrnd);
                this.setBackgroundDrawable(null);
            } else {
                this.setBackgroundDrawable(this.offfocusBkgrnd);
            }

            if ((this.skin == null || !this.skin.isTintConfigEnabled()) && (this.focusskin == null || !this.focusskin.isTintConfigEnabled())) {
                return;
            }

            // The list maps the enabled state set to the normal skin's tint and the focused set to
            // the focus skin's tint, which falls back to the normal one. Without a normal skin the
            // default color is 0 and the tint mode stays SRC_OVER.
            int[][] states = new int[][]{ENABLED_STATE_SET, FOCUSED_STATE_SET};
            int defaultColor = 0;
            if (this.skin != null) {
                defaultColor = this.skin.getTintColor();
            }

            int focusColor = defaultColor;
            if (this.focusskin != null) {
                focusColor = this.focusskin.getTintColor();
            }

            int[] colors = new int[]{defaultColor, focusColor};
            this.tintColors = new ColorStateList(states, colors);
            PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_OVER;
            if (this.skin != null) {
                tintMode = this.skin.getBackgroundTintMode();
            }

            if (this.layoutApplied) {
                if (this.scrollView != null) {
                    ViewCompat.setBackgroundTintList(this.scrollView, this.tintColors);
                    ViewCompat.setBackgroundTintMode(this.scrollView, tintMode);
                }
            } else {
                ViewCompat.setBackgroundTintList(this, this.tintColors);
                ViewCompat.setBackgroundTintMode(this, tintMode);
            }
        }

    }

    /**
     * Releases the drawables, the blur, the scroll view's children and the global layout listener,
     * then removes all children. Since scrollView is left null, a later getScrollView builds a new
     * wrapper.
     */
    public void cleanup() {
        if (this.offfocusBkgrnd != null) {
            this.offfocusBkgrnd.setCallback(null);
            KonySkin.cleanDrawable(this.offfocusBkgrnd);
        }

        if (this.onfocusBkgrnd != null) {
            this.onfocusBkgrnd.setCallback(null);
        }

        this.removeBlurOnWidget();
        this.setBackgroundDrawable((Drawable)null);
        this.offfocusBkgrnd = null;
        this.onfocusBkgrnd = null;
        this.konyBlur = null;
        if(this.scrollView!=null) {
            this.scrollView.removeAllViews();
        }
        if (rootContentView != null && rootContentView.getViewTreeObserver().isAlive()) {
            rootContentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            rootContentView = null;
        }
        if(inputMethodManager!=null)
            inputMethodManager = null;
        scrollWidget = null;
        this.scrollView = null;
        this.removeAllViews();
    }

    /**
     * Must be set before getScrollView and the first measure, since both branch on layoutApplied.
     */
    @Override
    public void createAsScrollContainer(boolean layoutApplied) {
        this.layoutApplied = layoutApplied;
    }

    /**
     * Rebuilds childOrder when zIndexDirty is set or the cache is empty. Each child index is
     * appended under its zIndex, with values of 1 or less pooled under 1, so children A (zIndex
     * -1), B (5) and C (1) give {1: [0, 2], 5: [1]}. Within one zIndex, child index order is kept.
     */
    protected void determineZOrder() {
        if (this.childOrder != null && this.zIndexDirty) {
            this.childOrder.clear();
            this.zIndexDirty = false;
        }

        if (this.childOrder != null && this.childOrder.size() == 0) {
            for(int i = 0; i < this.getChildCount(); ++i) {
                KonyFlexLayout.LayoutParams layoutParams = (KonyFlexLayout.LayoutParams)this.getChildAt(i).getLayoutParams();
                if (layoutParams.zIndex > 1) {
                    SparseIntArray positions = this.childOrder.get(layoutParams.zIndex);
                    if (positions == null) {
                        positions = new SparseIntArray();
                    }

                    positions.append(positions.size(), i);
                    this.childOrder.put(layoutParams.zIndex, positions);
                } else {
                    SparseIntArray initPositions = this.childOrder.get(1);
                    if (initPositions == null) {
                        initPositions = new SparseIntArray();
                    }

                    initPositions.append(initPositions.size(), i);
                    this.childOrder.put(1, initPositions);
                }
            }
        }

    }

    /**
     * When clipping is on outside scroll mode, clips to the custom border path of the current
     * background. It falls back to the frame rectangle when clipPath throws or the background is
     * no custom border. With a blur attached, drawing caches are turned off below this view while
     * children draw and turned back on afterwards.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.getFlexClipChildren() && !this.layoutApplied) {
            Drawable cbDraw = this.getBackground();
            if (cbDraw != null && cbDraw instanceof StateListDrawable) {
                cbDraw = cbDraw.getCurrent();
            }

            Rect cRectangle;
            if (cbDraw != null && cbDraw instanceof CustomBorderDrawable) {
                Path cPath = ((CustomBorderDrawable)cbDraw).getPath();

                try {
                    canvas.clipPath(cPath);
                } catch (Exception e) {
                    KonyFlexLayout.Frame backgroundFrame = this.getFlexLayoutParams().frame;
                    cRectangle = new Rect(0, 0, backgroundFrame.width, backgroundFrame.height);
                    canvas.clipRect(cRectangle);
                }
            } else {
                KonyFlexLayout.Frame backgroundFrame1 = this.getFlexLayoutParams().frame;
                cRectangle = new Rect(0, 0, backgroundFrame1.width, backgroundFrame1.height);
                canvas.clipRect(cRectangle);
            }
        }

        if (this.konyBlur != null) {
            this.disableDrawingCacheRecursive(this);
            // After a return to the foreground, the blur view is marked not drawn so it renders
            // again.
            if (this.viewState == 1) {
                this.konyBlur.getKonyBlurView().isDrawn = false;
                this.viewState = 0;
            }
        }

        super.dispatchDraw(canvas);
        if (this.konyBlur != null) {
            this.enableDrawingCacheRecursive(this);
        }

    }

    /**
     * A disabled container consumes key and touch events so none reach its children.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.isEnabled() ? super.dispatchKeyEvent(event) : true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return this.isEnabled() ? super.dispatchTouchEvent(ev) : true;
    }

    /**
     * Grows the view to at least the given height when it expands vertically, adjusting the target
     * by the stored margins first. It never shrinks: a measured height already at or above the
     * target changes nothing. A LinearLayout parent also gets the new height in the layout params.
     */
    public void adjustHeight(int height) {
        if (!this.vExpand) {
            return;
        }
        if (this.margins != null) {
            height = KonyWidgetUtils.calculateMinHeight(height, this.margins);
        }

        if (this.getMeasuredHeight() >= height) {
            return;
        }
        this.setMinimumHeight(height);
        if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.getLayoutParams();
            lp.height = height;
            this.setLayoutParams(lp);
        }
    }

    /**
     * Runs the layout-change callback of the given child, or of this container when view is null;
     * nothing happens without a callback. measureSelf and the scroll view call it with null after
     * writing the frame.
     */
    @Override
    public void doLayout(final View view) {
        KonyFlexLayout.LayoutParams flexLayout = null;
        if (view != null) {
            KonyFlexLayout.LayoutParams lp = (KonyFlexLayout.LayoutParams)view.getLayoutParams();
            if (lp.layoutChangeListener == null) {
                return;
            }

            flexLayout = lp;
        } else {
            if (this.mFlexParams.layoutChangeListener == null) {
                return;
            }

            flexLayout = this.mFlexParams;
        }
        flexLayout.layoutChangeListener.doLayout();
    }

    public void enableGroupLevelAccessibility(boolean accessibilityGroup) {
        this.isAccessibilityGroup = accessibilityGroup;
    }

    /**
     * Outside scroll mode, a forced layout also restores full measurement, so the next measureSelf
     * recomputes sizes instead of reusing the stored ones.
     */
    @Override
    public void forceLayout() {
        if (!this.layoutApplied) {
            this.parentMeasuresChild = true;
        }

        super.forceLayout();
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    /**
     * Maps drawing slot i to a child index by walking childOrder in ascending zIndex: with {1: [0,
     * 2], 5: [1]}, slots 0, 1 and 2 draw children 0, 2 and 1. A slot past the end clears the
     * form's modal hit rect and returns 0.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (this.zIndexDirty) {
            this.determineZOrder();
        }

        if (this.childOrder != null && this.childOrder.size() > 0) {
            KonyForm konyform = null;
            if (LuaForm.getCurrentForm() != null) {
                konyform = LuaForm.getCurrentForm().getKonyForm();
            }

            int counter = 0;

            for(int i_ = 0; i_ < this.childOrder.size(); ++i_) {
                int i_z = this.childOrder.keyAt(i_);
                SparseIntArray positions = this.childOrder.get(i_z);
                if (positions != null) {
                    for(int i_x = 0; i_x < positions.size(); ++i_x) {
                        if (i == counter) {
                            // This reads the child chosen for drawing in this slot. The hit rect of
                            // a modal container is published as a side effect of drawing.
                            View childView = this.getChildAt(positions.get(i_x));
                            if (konyform != null && childView instanceof KonyFlexLayout) {
                                KonyFlexLayout flexForm = (KonyFlexLayout)childView;
                                // Only a modal, visible, non-template container publishes its
                                // rectangle, taken relative to the current form's position in the
                                // window.
                                if (flexForm.mFlexModelState && flexForm.pendingSize == 0 && !flexForm.isTemplate) {
                                    Rect frame = new Rect();
                                    int[] childLocation = new int[2];
                                    int[] formLocationOnScreen = new int[2];
                                    childView.getLocationInWindow(childLocation);
                                    konyform.getLocationInWindow(formLocationOnScreen);
                                    int newX = childLocation[0] - formLocationOnScreen[0];
                                    int newY = childLocation[1] - formLocationOnScreen[1];
                                    // A container with no size publishes no rectangle.
                                    if (childView.getWidth() > 0 || childView.getHeight() > 0) {
                                        frame.set(newX, newY, newX + childView.getWidth(), newY + childView.getHeight());
                                        konyform.setModalFlexContainerHitRect(frame, childView);
                                    }
                                }
                            }

                            return positions.get(i_x);
                        }

                        ++counter;
                    }
                }
            }

            if (konyform != null) {
                konyform.setModalFlexContainerHitRect((Rect)null, (View)null);
            }

            return 0;
        } else {
            return super.getChildDrawingOrder(childCount, i);
        }
    }

    public boolean getChildOfModelContainer() {
        return this.isChildOfModelContainer;
    }

    /**
     * A container whose scroll view sits directly under a form uses the form's padding, and pixel
     * padding is returned as given. Percentage padding scales all four sides by the parent width
     * with integer division: 5% of a 720-pixel parent is 36 for left and also for top. Outside
     * scroll mode, a parent that is not a flex container gives null.
     */
    public Rect getComputedPaddings() {
        if (this.scrollView != null && this.scrollView.getParent() instanceof KonyForm) {
            return ((KonyForm)this.scrollView.getParent()).getPadding();
        } else if (this.paddingInPixels) {
            return this.padding;
        } else {
            if (this.padding != null) {
                int parentWidth = 0;
                View flexList;
                if (this.scrollView != null) {
                    flexList = (View)this.getScrollView().getParent();
                } else {
                    if (!(this.getParent() instanceof KonyFlexLayout)) {
                        return null;
                    }

                    flexList = (View)this.getParent();
                }

                // A flex parent reports its flex width, which in scroll mode is the viewport
                // width; other parents report their measured width.
                parentWidth = flexList instanceof KonyFlexLayout ? ((KonyFlexLayout)flexList).getFlexWidth() : flexList.getMeasuredWidth();
                this.computedPadding = new Rect();
                int left = this.padding.left;
                int top = this.padding.top;
                int right = this.padding.right;
                int bottom = this.padding.bottom;
                this.computedPadding.left = left * parentWidth / 100;
                this.computedPadding.top = top * parentWidth / 100;
                this.computedPadding.right = right * parentWidth / 100;
                this.computedPadding.bottom = bottom * parentWidth / 100;
            }
            return this.computedPadding;
        }
    }

    @Override
    public long getDefaultUnit() {
        return this.defaultUnit;
    }

    public boolean getFlexClipChildren() {
        return this.flexClipChildren;
    }

    /**
     * In scroll mode this is the viewport height, so gutters resolve against the visible area and
     * not the content.
     */
    @Override
    public int getFlexHeight() {
        if (this.layoutApplied && this.scrollView != null) {
            return this.scrollView.getMeasuredHeight();
        } else {
            return this.getMeasuredHeight();
        }
    }

    public KonyFlexLayout.LayoutParams getFlexLayoutParams() {
        return this.mFlexParams;
    }

    @Override
    public int getFlexMeasuredHeight() {
        return this.getMeasuredHeight();
    }

    /**
     * In scroll mode, while the measured width is still 0, the frame width stands in for it.
     */
    @Override
    public int getFlexMeasuredWidth() {
        return this.layoutApplied && this.scrollView != null && this.getLayoutParams() instanceof KonyFlexLayout.LayoutParams && this.getMeasuredWidth() == 0 ? ((KonyFlexLayout.LayoutParams)this.getLayoutParams()).frame.width : this.getMeasuredWidth();
    }

    /**
     * In scroll mode this is the viewport width. Otherwise it is the measured width, or the frame
     * width while the measured width is still 0.
     */
    @Override
    public int getFlexWidth() {
        if (this.layoutApplied && this.scrollView != null) {
            return this.scrollView.getMeasuredWidth();
        } else {
            return this.getLayoutParams() instanceof KonyFlexLayout.LayoutParams && this.getMeasuredWidth() == 0 ? ((KonyFlexLayout.LayoutParams)this.getLayoutParams()).frame.width : this.getMeasuredWidth();
        }
    }

    public KonySkin getFocusSkin() {
        return this.focusskin;
    }

    /**
     * An unset gutter is 0. A percentage gutter is a share of this container's flex width, so 2%
     * of 1000 gives 20; getGutterY uses the flex height the same way.
     */
    public int getGutterX() {
        int gutter = 0;
        if (this.mFlexParams.gutterX != 9221120237041090560L) {
            gutter = (int)UnitSize.getSizeInScreenPixels(this.mFlexParams.gutterX, this.defaultUnit, this.getFlexWidth());
        }

        return gutter;
    }

    public int getGutterY() {
        int gutter = 0;
        if (this.mFlexParams.gutterY != 9221120237041090560L) {
            gutter = (int)UnitSize.getSizeInScreenPixels(this.mFlexParams.gutterY, this.defaultUnit, this.getFlexHeight());
        }

        return gutter;
    }

    @Override
    public String getKonyWidgetType() {
        return TAG;
    }

    public int getLayoutType() {
        return this.mLayoutType;
    }

    @Override
    public long getPreferredHeight() {
        return KonyAppConfig.getFlexConfig("FlexContainerHeight");
    }

    /**
     * Measures a visible child with its frame size as the specs and stores the result in the
     * child's LayoutParams width and height. A plain pixel count carries no mode bits, so the
     * child sees an UNSPECIFIED spec of that size. A GONE child is not measured and reports its
     * previous measured size.
     */
    @Override
    public int[] getPreferredSize(View childWidget, KonyFlexLayout.LayoutParams lpInsideFlexContainer) {
        if (childWidget.getVisibility() != View.GONE) {
            childWidget.measure(lpInsideFlexContainer.frame.width, lpInsideFlexContainer.frame.height);
        }

        lpInsideFlexContainer.width = childWidget.getMeasuredWidth();
        lpInsideFlexContainer.height = childWidget.getMeasuredHeight();
        return new int[]{lpInsideFlexContainer.width, lpInsideFlexContainer.height};
    }

    @Override
    public long getPreferredWidth() {
        return KonyAppConfig.getFlexConfig("FlexContainerWidth");
    }

    /**
     * Looks the key up through KonyI18n and returns the localized text, or null when there is
     * none.
     */
    public String getPullPushTextFromi18Key(String i18nkey) {
        KonyI18n i18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
        String rString = (String)i18n.getLocalizedString(new Object[]{i18nkey});
        return rString == null || rString.length() < 0 ? null : rString;
    }

    /**
     * Builds the scroll view once, then returns it, or the pull-push wrapper when scroll events
     * are on. On creation it copies the stored scroll bar, fading edge, bounce, over-scroll,
     * paging, direction and accessibility settings, moves the background with applySkin, and adds
     * this container as its only child.
     */
    @Override
    public ViewGroup getScrollView() {
        if (this.scrollView != null) {
            return this.hasScrollEvents ? this.pullPushView : this.scrollView;
        } else {
            this.scrollView = new Flex2DScrollView(KonyMain.getActivityContext());
            this.scrollView.setId(SCROLL_VIEW_ID);
            this.scrollView.setScrollContainer(true);
            this.scrollView.setVisibility(this.pendingSize);
            // Reapplied now because in scroll mode the hint belongs on the scroll view, which did
            // not exist when the hint was set.
            if (this.accessibilityHint != null) {
                this.setAccessibilityHint(this.accessibilityHint, this.accessibilityHintIsGroup);
            }

            if (KonyMain.mSDKVersion >= 16 && this.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                this.scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (this.accessibilityHintIsGroup) {
                    this.scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }

            if (this.horizontalScrollBarVisible) {
                this.scrollView.setHorizontalScrollBarEnabled(true);
            }

            // Hiding the vertical bar also turns off the horizontal one; only with both flags true
            // are both bars on.
            if (this.verticalScrollBarVisible) {
                this.scrollView.setVerticalScrollBarEnabled(true);
            } else {
                this.scrollView.setHorizontalScrollBarEnabled(false);
                this.scrollView.setVerticalScrollBarEnabled(false);
            }

            if (this.fadingEdgesEnabled) {
                this.scrollView.setVerticalFadingEdgeEnabled(true);
                this.scrollView.setHorizontalFadingEdgeEnabled(true);
            } else {
                this.scrollView.setVerticalFadingEdgeEnabled(false);
                this.scrollView.setHorizontalFadingEdgeEnabled(false);
            }

            if (this.fadingEdgeSet) {
                this.scrollView.setFadingEdgeLength(this.fadingEdgeLength);
            }

            if (!this.bouncesEnabled) {
                this.scrollView.setEnableBounces(false);
            }

            if (!this.horizontalBounceEnabled) {
                this.scrollView.setEnableHorizontalBounce(false);
            }

            if (!this.verticalBounceEnabled) {
                this.scrollView.setEnableVerticalBounce(false);
            }

            this.scrollView.setOverScrollX(this.overScrollX);
            this.scrollView.setOverScrollY(this.overScrollY);
            this.applySkin();
            this.scrollView.setPagingEnabled(this.pagingEnabled);
            this.scrollView.setScrollDirection(this.scrollDirection);
            this.scrollView.setLayoutParams(this.scrollLayoutParams);
            this.scrollView.addView(this);
            // A pull-push wrapper is made only for horizontal or vertical scrolling, and only when
            // setCustomScrollEventListener ran before this point.
            if (this.hasScrollEvents && (this.scrollDirection == 1 || this.scrollDirection == 2)) {
                KonyPullPushView konyFlexPullPushView = new KonyPullPushView(KonyMain.getActivityContext(), true, true, this.scrollLayoutParams);
                this.pullPushView = konyFlexPullPushView;
                this.scrollView.sendEventsToParent2D(false);
                // Horizontal scrolling turns the pull-push view sideways.
                if (this.scrollDirection == 1) {
                    this.pullPushView.setPullPushOrientation(1);
                }

                this.pullPushView.setRefreshView(this.scrollView);
                this.pullPushView.setListener(this.customScrollEventListener);
                return konyFlexPullPushView;
            } else {
                return this.scrollView;
            }
        }
    }

    /**
     * Offset of the viewport, or 0 when no scroll view exists; getScrollYPosition does the same
     * vertically.
     */
    public int getScrollXPosition() {
        return this.scrollView == null ? 0 : this.scrollView.getScrollX();
    }

    public int getScrollYPosition() {
        return this.scrollView == null ? 0 : this.scrollView.getScrollY();
    }

    public KonySkin getSkin() {
        return this.skin;
    }

    @Override
    public ViewGroup getView() {
        return this;
    }

    /**
     * Regenerates both skin drawables and reapplies them, so the backgrounds are rebuilt for the
     * new configuration.
     */
    public void handleOrientationChange() {
        this.setOffFocusSkin(this.skin);
        this.setOnFocusSkin(this.focusskin);
        this.applySkin();
    }

    /**
     * When the group flag changes, sets every child's importance. In a group, view groups get 4
     * (no, hiding descendants) and other views get 2 (no); outside a group all children get 1
     * (yes). The container itself is always made important.
     */
    public void disableChildsAccesibilityGroup(boolean isaccessgrop) {
        if (this.isAccessibilityGroup != isaccessgrop) {
            this.isAccessibilityGroup = isaccessgrop;
            int childcount = this.getChildCount();
            int importantaccess = 1;

            for(int i = 0; i < childcount; ++i) {
                View childWidget = this.getChildAt(i);
                if (this.isAccessibilityGroup) {
                    importantaccess = childWidget instanceof ViewGroup ? 4 : 2;
                }

                childWidget.setImportantForAccessibility(importantaccess);
            }

            this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

    }

    @Override
    public boolean isAutoGrowHeightEnabled() {
        return this.autoGrowHeight;
    }

    public boolean isChildAlign_RighttoLeft() {
        return this.childAlign == FLEX_ALIGN_CHILD_RIGHT_TO_LEFT;
    }

    @Override
    public boolean isChildAlign_RighttoLeft_OR_BottomtoTop() {
        return this.childAlign == FLEX_ALIGN_CHILD_BOTTOM_TO_TOP || this.childAlign == FLEX_ALIGN_CHILD_RIGHT_TO_LEFT;
    }

    /**
     * Outside scroll mode, far-edge alignment runs first so frames are final. Each visible child
     * with a frame is then placed at it, except the blur view, which is stretched over the whole
     * container at the end and marked for redraw. Clearing drawPending lets the pre-draw listener
     * unregister.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!this.layoutApplied) {
            if (this.childAlign == FLEX_ALIGN_CHILD_BOTTOM_TO_TOP) {
                FlexLayoutEngineImpl.getInstance(this.mLayoutType).determineY_To_Align_Bottom_Top(this);
            } else if (this.childAlign == FLEX_ALIGN_CHILD_RIGHT_TO_LEFT) {
                FlexLayoutEngineImpl.getInstance(this.mLayoutType).determineX_To_Align_Right_Left(this);
            }
        }

        int childLayCount = this.getChildCount();

        for(int i = 0; i < childLayCount; ++i) {
            View childWidget = this.getChildAt(i);
            if (childWidget.getVisibility() != View.GONE) {
                KonyFlexLayout.LayoutParams childlp = (KonyFlexLayout.LayoutParams)childWidget.getLayoutParams();
                if (childlp.frame != null) {
                    if (!(childWidget instanceof KonyBlur.KonyBlurView)) {
                        childWidget.layout(childlp.frame.x, childlp.frame.y, childlp.frame.x + childlp.frame.width, childlp.frame.y + childlp.frame.height);
                    }

                    if (KonyMain.mSDKVersion >= 11) {
                        FlexUtil.setPivotXY(childWidget, childlp.pivotX, childlp.pivotY);
                    }
                }
            }
        }

        if (this.doLayoutEndListener != null) {
            this.doLayoutEndListener.raiseOnDoLayoutEnd();
        }

        this.drawPending = false;
        if (this.konyBlur != null) {
            this.konyBlur.getKonyBlurView().isDrawn = false;
            this.konyBlur.getKonyBlurView().layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }

    }

    /**
     * Order matters: the container's own size comes first, then the z-order cache is refreshed and
     * the form's modal hit rect is cleared for getChildDrawingOrder to publish again. The engine
     * then fills child frames, and in scroll mode the size is finally set to the content extent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!this.layoutApplied) {
            this.measureSelf(widthMeasureSpec, heightMeasureSpec);
        }

        this.determineZOrder();
        if (LuaForm.getCurrentForm() != null && !this.isTemplate) {
            LuaForm.getCurrentForm().getKonyForm().setModalFlexContainerHitRect(null, null);
        }

        // The engine runs in scroll mode, or outside it only while parentMeasuresChild is set.
        if (!this.layoutApplied && this.parentMeasuresChild || this.layoutApplied) {
            FlexLayoutEngineImpl instance = FlexLayoutEngineImpl.getInstance(this.mLayoutType);
            if (instance != null) {
                instance.performLayout(this);
            }
        }

        if (this.layoutApplied) {
            this.measureContentDimensions();
        }

    }

    /**
     * Outside scroll mode, feeds each event to the motion listener and to every gesture detector,
     * but returns the default result, so detectors only observe and never take events from
     * children. In scroll mode the scroll view does this instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnInterceptFlag = super.onInterceptTouchEvent(ev);
        int size_1st = this.gestureDetectors.size();
        int size_scaleGesture = this.scaleGestureDetectors.size();
        if (!this.layoutApplied && this.raiseMotionEventListener != null) {
            this.raiseMotionEventListener.raiseEvent(ev);
        }

        if (!this.layoutApplied && (size_1st > 0 || size_scaleGesture > 0)) {
            int i;
            int SIZE;
            for(i = 0; i < size_1st; ++i) {
                SparseArray<GestureDetector> arr = (SparseArray)this.gestureDetectors.valueAt(i);

                for(SIZE = 0; SIZE < arr.size(); ++SIZE) {
                    arr.valueAt(SIZE).onTouchEvent(ev);
                }
            }

            for(i = 0; i < size_scaleGesture; ++i) {
                SparseArray<ScaleGestureDetector> scaleGDarr = (SparseArray)this.scaleGestureDetectors.valueAt(i);

                for(SIZE = 0; SIZE < scaleGDarr.size(); ++SIZE) {
                    scaleGDarr.valueAt(SIZE).onTouchEvent(ev);
                }
            }
        }

        return returnInterceptFlag;
    }

    /**
     * Returns false under automation path modes. A non-clickable modal container of the current
     * form consumes touches so nothing behind it reacts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean forAutomation = KonyAutomationUtil.checkAutomationWidgetPathModes();
        if (forAutomation) {
            return false;
        } else {
            KonyForm form = null;
            View flexModalContainer = null;
            if (LuaForm.getCurrentForm() != null) {
                form = LuaForm.getCurrentForm().getKonyForm();
            }

            if (form != null && form.isModalFlexContainerEnable() && (flexModalContainer = form.getModalFlexContainer()) == this && !this.isClickable()) {
                return true;
            } else {
                // Registered segment listeners receive every event outside scroll mode, and the
                // event is then consumed.
                if (!this.layoutApplied && this.motionEventListeners != null) {
                    int arraySize = this.motionEventListeners.size();
                    if (arraySize > 0) {
                        for(int i = 0; i < arraySize; ++i) {
                            RaiseMotionEvent motionListener = this.motionEventListeners.elementAt(i);
                            motionListener.raiseEvent(event);
                        }

                        return true;
                    }
                }

                return super.onTouchEvent(event);
            }
        }
    }

    /**
     * Records this view as the last focused one unless a modal container is showing, so
     * setWidgetVisibility can return focus to it when the modal hides.
     */
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        if (!KonyAccesibilityUtil.isModelContainerVisibile) {
            KonyAccesibilityUtil.currentFoucesdView = this;
        }

    }

    /**
     * While a modal container is visible, only the modal container and views marked as its
     * children accept accessibility actions.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (!KonyAccesibilityUtil.isModelContainerVisibile) {
            return super.performAccessibilityAction(action, arguments);
        } else {
            if (!this.mFlexModelState && !this.isChildOfModelContainer) {
                return false;
            } else {
                return super.performAccessibilityAction(action, arguments);
            }
        }
    }

    @Override
    public boolean post(Runnable action) {
        // On API 24 and later, a view that is not attached queues posts until it is attached.
        // Running them on the main looper makes them run anyway.
        if (Build.VERSION.SDK_INT >= 24 && action != null && !this.isAttachedToWindow()) {
            this.postHandler = new Handler(Looper.getMainLooper());
            return this.postHandler.post(action);
        } else {
            return super.post(action);
        }
    }

    public void refreshLayout() {
        this.skinApplied = false;
        this.applyLayout();
    }

    public void removeBlurOnWidget() {
        if(this.konyBlur!= null) {
            this.konyBlur.removeBlur(this);
            this.konyBlur = null;
            ViewGroup scrollParent = (ViewGroup)this.getParent();
            if (scrollParent instanceof Flex2DScrollView) {
                ((Flex2DScrollView)scrollParent).backgroundBlurred = false;
            }
        }
    }

    /**
     * Removes the detector from its pointer-count group and drops the group once it is empty; an
     * unknown pointer count is ignored.
     */
    public void removeKonyGestureDetector(GestureDetector gesture, int pointerCount) {
        SparseArray<GestureDetector> pointersgesture = (SparseArray)this.gestureDetectors.get(pointerCount);
        if (pointersgesture != null) {
            // indexOfValue compares by identity. A detector that was never registered gives -1,
            // and then nothing is removed.
            int index = pointersgesture.indexOfValue(gesture);
            if (index >= 0) {
                pointersgesture.removeAt(index);
            }
            if (pointersgesture.size() == 0) {
                this.gestureDetectors.remove(pointerCount);
            }
        }

    }

    /**
     * Same rules as removeKonyGestureDetector for scale detectors.
     */
    public void removeKonyGestureDetector(ScaleGestureDetector gesture, int pointerCount) {
        SparseArray<ScaleGestureDetector> pointersScalegesture = (SparseArray)this.scaleGestureDetectors.get(pointerCount);
        if (pointersScalegesture != null) {
            int index = pointersScalegesture.indexOfValue(gesture);
            if (index >= 0) {
                pointersScalegesture.removeAt(index);
            }
            if (pointersScalegesture.size() == 0) {
                this.scaleGestureDetectors.remove(pointerCount);
            }
        }

    }

    public void removeSegmentChildRaiseMotionEventListener(RaiseMotionEvent listener) {
        if (this.motionEventListeners != null) {
            this.motionEventListeners.remove(listener);
        }
    }

    /**
     * Marks the z-order cache stale so the removed child's slot is dropped on the next draw.
     */
    @Override
    public void removeWidget(View childWidget) {
        super.removeView(childWidget);
        this.zIndexDirty = true;
    }

    /**
     * Direction 2 resets the vertical offset under both-direction scrolling; see
     * applyScrollToBeginning.
     */
    @Override
    public void scrollToBeginning() {
        this.scrollToBeginning(2);
    }

    /**
     * Records the request first so the pre-draw listener can replay it. Before the first pre-draw
     * the scroll applies at once; after it, the scroll is posted to run after pending layout.
     */
    public void scrollToBeginning(final int direction) {
        this.scrollMode = 1;
        this.scrollPosition = direction;
        final Kony2DScrollView scrollView = this.scrollView;
        // Without a scroll view only the record remains, for a later pre-draw to replay.
        if (scrollView == null) {
        } else {
            if (!this.smoothScroll) {
                this.applyScrollToBeginning(scrollView, direction);
            } else {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null) {
                            KonyFlexLayout.this.invalidate();
                            KonyFlexLayout.this.applyScrollToBeginning(scrollView, direction);
                        }

                    }
                });
            }

        }
    }

    @Override
    public void scrollToEnd() {
        this.scrollToEnd(2);
    }

    /**
     * Same flow as scrollToBeginning, recording scrollMode 2 and using applyScrollToEnd.
     */
    public void scrollToEnd(final int direction) {
        this.scrollMode = 2;
        this.scrollPosition = direction;
        final Kony2DScrollView scrollView = this.scrollView;
        if (scrollView == null) {
        } else {
            if (!this.smoothScroll) {
                this.applyScrollToEnd(scrollView, direction);
            } else {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        KonyFlexLayout.this.invalidate();
                        KonyFlexLayout.this.applyScrollToEnd(scrollView, direction);
                    }
                });
            }

        }
    }

    /**
     * Same flow as scrollToBeginning, recording the widget and the animate flag under scrollMode
     * 3.
     */
    public void scrollToWidget(final View childWidget, final boolean animate) {
        this.scrollMode = 3;
        this.scrollWidget = childWidget;
        this.scrollAnimated = animate;
        final Kony2DScrollView scrollView = this.scrollView;
        if (scrollView == null) {
        } else {
            if (!this.smoothScroll) {
                this.applyScrollToWidget(scrollView, childWidget);
            } else {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null) {
                            KonyFlexLayout.this.invalidate();
                            KonyFlexLayout.this.applyScrollToWidget(scrollView, childWidget);
                        }

                    }
                });
            }

        }
    }

    /**
     * Scrolls to pixel offsets at once, without recording a request for replay.
     */
    @Override
    public void scrollToXY(int x, int y) {
        if (this.scrollView != null) {
            this.scrollView.scrollTo(x, y);
        }

    }

    /**
     * Records the unit-encoded target, then resolves it against the viewport size: 50% in x of a
     * 720-wide viewport gives 360. Without a scroll view only the record is kept, for the pre-draw
     * listener to replay.
     */
    @Override
    public void scrollToXY(long x, long y, boolean animated) {
        this.scrollMode = 4;
        this.scrollTargetX = x;
        this.scrollTargetY = y;
        if (this.scrollView != null) {
            int xInPixels = (int)UnitSize.getSizeInScreenPixels(x, this.defaultUnit, this.scrollView.getMeasuredWidth());
            int yInPixels = (int)UnitSize.getSizeInScreenPixels(y, this.defaultUnit, this.scrollView.getMeasuredHeight());
            if (animated) {
                this.scrollView.smoothScrollTo(xInPixels, yInPixels);
            } else {
                this.scrollView.scrollTo(xInPixels, yInPixels);
            }

        }
    }

    /**
     * Stores the hint so getScrollView can apply it again, then sets it on the outermost view. A
     * hint makes that view important for accessibility on API 16 and later, or focusable before. A
     * null hint marks it unimportant, hiding descendants when isAccessibilityGroup is set; before
     * API 16 it clears the description and focusability instead.
     */
    public void setAccessibilityHint(String hint, boolean isAccessibilityGroup) {
        this.accessibilityHint = hint;
        this.accessibilityHintIsGroup = isAccessibilityGroup;
        if (KonyMain.mSDKVersion > 3) {
            if (hint != null) {
                if (this.layoutApplied) {
                    if (this.scrollView != null) {
                        this.scrollView.setContentDescription(hint);
                    }
                } else {
                    this.setContentDescription(hint);
                }

                if (KonyMain.mSDKVersion >= 16) {
                    if (this.layoutApplied) {
                        if (this.scrollView != null) {
                            this.scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                    } else {
                        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }

                if (KonyMain.mSDKVersion >= 16) {
                    return;
                }

                if (!this.layoutApplied) {
                    this.setFocusable(true);
                } else if (this.scrollView != null) {
                    this.scrollView.setFocusable(true);
                }
            } else {
                if (KonyMain.mSDKVersion >= 16) {
                    if (this.layoutApplied) {
                        if (this.scrollView != null) {
                            this.scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            if (this.accessibilityHintIsGroup) {
                                this.scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            }
                        }
                    } else {
                        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        if (this.accessibilityHintIsGroup) {
                            this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    }

                    if (KonyMain.mSDKVersion >= 16) {
                        return;
                    }

                    if (!this.layoutApplied) {
                        this.setFocusable(false);
                    } else if (this.scrollView != null) {
                        this.scrollView.setFocusable(false);
                    }
                } else {
                    if (this.layoutApplied) {
                        if (this.scrollView != null) {
                            this.scrollView.setContentDescription("");
                        }
                    } else {
                        this.setContentDescription("");
                    }

                    if (KonyMain.mSDKVersion >= 16) {
                        return;
                    }

                    if (!this.layoutApplied) {
                        this.setFocusable(false);
                    } else if (this.scrollView != null) {
                        this.scrollView.setFocusable(false);
                    }
                }
            }
        }

    }

    /**
     * Only a LinearLayout parent honours gravity; other parents leave the call without effect.
     */
    public void setAlign(int gravity) {
        ViewGroup.LayoutParams generalLP = this.getLayoutParams();
        if (generalLP instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)generalLP;
            lp.gravity = gravity;
            this.setLayoutParams(lp);
        }

    }

    public void setAnimateIcons(boolean value) {
        if (this.pullPushView != null) {
            this.pullPushView.setAnimateIcons(value);
        }

    }

    public void setAsFooter(boolean value) {
        this.isFooter = value;
    }

    public void setAsHeader(boolean value) {
        this.isHeader = value;
    }

    public void setAsTabContentFlexContainer(boolean isFromTab) {
        this.isTabContent = isFromTab;
    }

    public void setAsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    /**
     * Creates the blur on first use and reuses it afterwards. Resetting backgroundBlurred makes a
     * surrounding scroll view redo its background on the next draw.
     */
    public void setBlurOnWidget(float radius) {
        if (this.konyBlur == null) {
            this.konyBlur = new KonyBlur();
        }

        this.konyBlur.addBlurAsChild(this, radius);
        ViewGroup scrollParent = (ViewGroup)this.getParent();
        if (scrollParent instanceof Flex2DScrollView) {
            ((Flex2DScrollView)scrollParent).backgroundBlurred = false;
        }

    }

    public void setChildOfModelContainer(boolean value) {
        this.isChildOfModelContainer = value;
    }

    /**
     * Ignored unless scrolling is horizontal or vertical, and it only takes effect when called
     * before getScrollView builds the scroll view.
     */
    public void setCustomScrollEventListener(IOnKonyPullPushEventsListener listener) {
        if (this.scrollDirection == 1 || this.scrollDirection == 2) {
            this.customScrollEventListener = listener;
            this.hasScrollEvents = true;
        }

    }

    @Override
    public void setDefaultUnit(long defaultUnit) {
        this.defaultUnit = defaultUnit;
    }

    public void setDoLayoutEndListener(KonyFlexLayout.DoLayoutEndListener listener) {
        this.doLayoutEndListener = listener;
    }

    public void setEnableAutogrowHeight(boolean autogrowHeight) {
        this.autoGrowHeight = autogrowHeight;
    }

    public void setEnableBounces(boolean enableBounces) {
        if (this.bouncesEnabled != enableBounces) {
            this.bouncesEnabled = enableBounces;
            if (this.scrollView != null) {
                this.scrollView.setEnableBounces(enableBounces);
            }

        }
    }

    public void setEnableHorizontalBounce(boolean enableBounces) {
        if (this.horizontalBounceEnabled != enableBounces) {
            this.horizontalBounceEnabled = enableBounces;
            if (this.scrollView != null) {
                this.scrollView.setEnableHorizontalBounce(enableBounces);
            }

        }
    }

    /**
     * Disabling saves the direction and switches to 4; enabling restores it, so vertical 2 becomes
     * 4 and then 2 again. Repeating the current value does nothing, so the saved direction is
     * never overwritten with 4.
     */
    @Override
    public void setEnableScrolling(boolean enableScrolling) {
        if (this.scrollingEnabled != enableScrolling) {
            this.scrollingEnabled = enableScrolling;
            if (!this.scrollingEnabled) {
                this.savedScrollDirection = this.scrollDirection;
                this.scrollDirection = 4;
                if (this.scrollView == null) {
                    return;
                }

                this.scrollView.setScrollDirection(4);
            } else {
                this.scrollDirection = this.savedScrollDirection;
                if (this.scrollView == null) {
                    return;
                }

                this.scrollView.setScrollDirection(this.savedScrollDirection);
            }

        }
    }

    public void setEnableVerticalBounce(boolean enableBounces) {
        if (this.verticalBounceEnabled != enableBounces) {
            this.verticalBounceEnabled = enableBounces;
            if (this.scrollView != null) {
                this.scrollView.setEnableVerticalBounce(enableBounces);
            }

        }
    }

    /**
     * Marks the length as set so getScrollView applies it to a scroll view built later.
     */
    public void setFadingEdgelength(int length) {
        this.fadingEdgeSet = true;
        this.fadingEdgeLength = KonySkin.getScreenPixels(length);
        if (this.scrollView != null) {
            this.scrollView.setFadingEdgeLength(this.fadingEdgeLength);
        }

    }

    public void setFlexChildImportantForAccessibility(View childWidget) {
        if (childWidget instanceof ViewGroup) {
            childWidget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            childWidget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

    }

    /**
     * Stores the flag that the pre-draw listener and dispatchDraw read, then applies it to this
     * view and its parents at once.
     */
    public void setFlexClipChildren(boolean clipChildren) {
        this.flexClipChildren = clipChildren;
        this.applyClipState(clipChildren);
    }

    public void setFlexContainerIsModal(boolean value) {
        this.mFlexModelState = value;
    }

    /**
     * Values 1 and 2 pick software and hardware layers; anything else returns to the layer type
     * recorded at construction. setLayerType is skipped when the type already matches.
     */
    public void setFlexLayerType(int reqType) {
        int flexReqType = this.initialLayerType;
        if (reqType == 1) {
            flexReqType = 1;
        } else if (reqType == 2) {
            flexReqType = 2;
        }

        if (flexReqType != this.getLayerType()) {
            this.setLayerType(flexReqType, null);
        }

    }

    /**
     * Any frame on the passed params is replaced, so mFlexParams.frame is never null after this
     * call.
     */
    @Override
    public void setFlexLayoutParams(KonyFlexLayout.LayoutParams layoutParams) {
        this.mFlexParams = layoutParams;
        this.mFlexParams.frame = new KonyFlexLayout.Frame();
    }

    /**
     * Layout type 3 switches between top-to-bottom and bottom-to-top, types 2 and 4 between
     * left-to-right and right-to-left; type 1 keeps its alignment.
     */
    public void setFlex_ReverseLayout_Direction(boolean reverseDirection) {
        if (this.mLayoutType == 3) {
            this.childAlign = FLEX_ALIGN_CHILD_TOP_TO_BOTTOM;
            if (reverseDirection) {
                this.childAlign = FLEX_ALIGN_CHILD_BOTTOM_TO_TOP;
            }
        } else if (this.mLayoutType == 2 || this.mLayoutType == 4) {
            this.childAlign = FLEX_ALIGN_CHILD_LEFT_TO_RIGHT;
            if (reverseDirection) {
                this.childAlign = FLEX_ALIGN_CHILD_RIGHT_TO_LEFT;
            }
        }

    }

    public void setHExpand(boolean value) {
        this.hExpand = value;
    }

    @Override
    public void setHorizontalScrollBarVisibility(boolean visible) {
        this.horizontalScrollBarVisible = visible;
        if (this.scrollView != null) {
            this.scrollView.setHorizontalScrollBarEnabled(visible);
        }

    }

    public void setIsFromAppLevelWidget(boolean value) {
        this.isFromAppLevelWidget = value;
    }

    public void setIsFromBottomSheet(boolean value) {
        this.isFromBottomSheet = value;
    }

    public void setIsPaddingInPixels(boolean paddingInPixels) {
        this.paddingInPixels = paddingInPixels;
    }

    public void setKonyGestureDetector(GestureDetector gesture, int pointerCount) {
        SparseArray pointersgesture;
        // Detectors are grouped by pointer count. Within a group, the key is one past the group's
        // highest key, so a new detector never replaces one still registered.
        if (this.gestureDetectors.indexOfKey(pointerCount) < 0) {
            pointersgesture = new SparseArray();
        } else {
            pointersgesture = (SparseArray)this.gestureDetectors.get(pointerCount);
        }

        // A group with keys 0, 1 and 3 gets key 4, and an empty group starts at 0.
        pointersgesture.put(pointersgesture.size() == 0 ? 0 : pointersgesture.keyAt(pointersgesture.size() - 1) + 1, gesture);
        this.gestureDetectors.put(pointerCount, pointersgesture);
    }

    /**
     * Same keying as setKonyGestureDetector for scale detectors.
     */
    public void setKonyScaleGestureDetector(ScaleGestureDetector gesture, int pointerCount) {
        SparseArray pointersScaleGesture;
        if (this.scaleGestureDetectors.indexOfKey(pointerCount) < 0) {
            pointersScaleGesture = new SparseArray();
        } else {
            pointersScaleGesture = (SparseArray)this.scaleGestureDetectors.get(pointerCount);
        }

        pointersScaleGesture.put(pointersScaleGesture.size() == 0 ? 0 : pointersScaleGesture.keyAt(pointersScaleGesture.size() - 1) + 1, gesture);
        this.scaleGestureDetectors.put(pointerCount, pointersScaleGesture);
    }

    @Override
    public void setLayoutType(int layoutType) {
        this.mLayoutType = layoutType;
    }

    /**
     * Expects at least four values in left, top, right, bottom order. In scroll mode they go on
     * the scroll view's LinearLayout params; otherwise only a margin-aware parent's params take
     * them.
     */
    public void setMargins(int[] margins) {
        this.margins = margins;
        int left = margins[0];
        int top = margins[1];
        int right = margins[2];
        int bottom = margins[3];
        if (this.layoutApplied) {
            this.scrollLayoutParams.setMargins(left, top, right, bottom);
            if (this.scrollView != null) {
                this.scrollView.setLayoutParams(this.scrollLayoutParams);
            }
        } else {
            ViewGroup.LayoutParams generalLP = this.getLayoutParams();
            if (generalLP instanceof MarginLayoutParams) {
                MarginLayoutParams lp = (MarginLayoutParams)generalLP;
                lp.setMargins(left, top, right, bottom);
                this.setLayoutParams(lp);
            }
        }

    }

    /**
     * Builds the off-focus drawable from the skin, with padding enabled for custom borders; it
     * shows after the next applySkin.
     */
    @Override
    public void setOffFocusSkin(KonySkin skin) {
        this.skin = skin;
        if (skin != null) {
            this.offfocusBkgrnd = skin.generateCustomDrawable();
            if (this.offfocusBkgrnd instanceof CustomBorderDrawable) {
                ((CustomBorderDrawable)this.offfocusBkgrnd).enablePadding(true);
            }
        } else {
            this.offfocusBkgrnd = null;
        }

    }

    /**
     * Also makes the view focusable so the focused entry of the state list background can apply;
     * the drawable shows after the next applySkin.
     */
    @Override
    public void setOnFocusSkin(KonySkin focusskin) {
        this.focusskin = focusskin;
        if (focusskin != null) {
            this.onfocusBkgrnd = focusskin.generateCustomDrawable();
            if (this.onfocusBkgrnd instanceof CustomBorderDrawable) {
                ((CustomBorderDrawable)this.onfocusBkgrnd).enablePadding(true);
            }

            this.setFocusable(true);
        } else {
            this.onfocusBkgrnd = null;
        }

    }

    public void setOnScrollWidgetPositionEnable(boolean enabled, IOnScrollWidgetPosition listener) {
        this.widgetPositionEnabled = enabled;
        this.widgetPositionListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
    }

    public void setOverScrollX(int overScrollMode) {
        if (this.overScrollX != overScrollMode) {
            this.overScrollX = overScrollMode;
            if (this.scrollView != null) {
                this.scrollView.setOverScrollX(overScrollMode);
            }

        }
    }

    public void setOverScrollY(int overScrollMode) {
        if (this.overScrollY != overScrollMode) {
            this.overScrollY = overScrollMode;
            if (this.scrollView != null) {
                this.scrollView.setOverScrollY(overScrollMode);
            }

        }
    }

    /**
     * Expects four values in left, top, right, bottom order; setIsPaddingInPixels decides their
     * unit.
     */
    public void setPadding(int[] padding) {
        this.padding = new Rect();
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];
    }

    @Override
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
        if (this.scrollView != null) {
            this.scrollView.setPagingEnabled(pagingEnabled);
        }

    }

    public void setParentHeight(int height) {
        this.parentHeight = height;
    }

    /**
     * With vertical scrolling the icon is passed on only while no pull or release text is
     * configured; with horizontal scrolling it always is. Only an existing pull-push view receives
     * it.
     */
    public void setPullToRefreshIcon(String iconSrc) {
        if (this.scrollDirection == 2 && this.hasScrollEvents && this.pullToRefreshText == null && this.releaseToPullRefreshText == null || this.scrollDirection == 1 && this.hasScrollEvents) {
            if (this.pullPushView != null) {
                this.pullPushView.setPullToRefreshIcon(iconSrc);
            }

        }
    }

    /**
     * Applies only to vertical scrolling with scroll events. The skin is stored and also handed to
     * an existing pull-push view.
     */
    public void setPullToRefreshSkin(KonySkin skin) {
        if (this.scrollDirection == 2 && this.hasScrollEvents) {
            this.pullToRefreshSkin = skin;
            if (this.hasScrollEvents && this.pullPushView != null) {
                this.pullPushView.setPullToRefreshSkin(skin);
            }
        }

    }

    /**
     * Vertical scrolling with scroll events only; the key is localized before it is stored and
     * forwarded, and a null key clears the text.
     */
    public void setPullToRefreshText(String pullText) {
        if (this.scrollDirection == 2 && this.hasScrollEvents) {
            this.pullToRefreshText = pullText != null ? this.getPullPushTextFromi18Key(pullText) : null;
            if (this.pullPushView != null) {
                this.pullPushView.setPullToRefreshText(this.pullToRefreshText);
            }
        }

    }

    /**
     * Same rule as setPullToRefreshIcon, checked against the push and release-to-push texts.
     */
    public void setPushToRefreshIcon(String iconSrc) {
        if (this.scrollDirection == 2 && this.hasScrollEvents && this.pushToRefreshText == null && this.releaseToPushRefreshText == null || this.scrollDirection == 1 && this.hasScrollEvents) {
            if (this.pullPushView != null) {
                this.pullPushView.setPushToRefreshIcon(iconSrc);
            }

        }
    }

    public void setPushToRefreshSkin(KonySkin skin) {
        if (this.scrollDirection == 2 & this.hasScrollEvents) {
            this.pushToRefreshSkin = skin;
            if (this.hasScrollEvents && this.pullPushView != null) {
                this.pullPushView.setPushToRefreshSkin(skin);
            }
        }

    }

    public void setPushToRefreshText(String pushText) {
        if (this.scrollDirection == 2 && this.hasScrollEvents) {
            this.pushToRefreshText = pushText != null ? this.getPullPushTextFromi18Key(pushText) : null;
            if (this.pullPushView != null) {
                this.pullPushView.setPushToRefreshText(this.pushToRefreshText);
            }
        }

    }

    public void setRaiseMotionEventListener(RaiseMotionEvent listener) {
        this.raiseMotionEventListener = listener;
    }

    public void setReleaseToPullRefreshText(String pullText) {
        if (this.scrollDirection == 2 && this.hasScrollEvents) {
            this.releaseToPullRefreshText = pullText != null ? this.getPullPushTextFromi18Key(pullText) : null;
            if (this.pullPushView != null) {
                this.pullPushView.setReleaseToPullRefreshText(this.releaseToPullRefreshText);
            }
        }

    }

    public void setReleaseToPushRefreshText(String pushText) {
        if (this.scrollDirection == 2 && this.hasScrollEvents) {
            this.releaseToPushRefreshText = pushText != null ? this.getPullPushTextFromi18Key(pushText) : null;
            if (this.hasScrollEvents && this.pullPushView != null) {
                this.pullPushView.setReleaseToPushRefreshText(this.releaseToPushRefreshText);
            }
        }

    }

    public void setRippleBackground(RippleBackground background) {
        this.rippleBackground = background;
    }

    @Override
    public void setScrollDirection(int direction) {
        this.scrollDirection = direction;
        if (this.scrollView != null) {
            this.scrollView.setScrollDirection(direction);
        }

    }

    @Override
    public void setScrollEventsListener(ScrollEvents listener) {
        this.scrollEvents = listener;
    }

    @Override
    public void setStateChangeListener(KonyWidgetStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setVExpand(boolean value) {
        this.vExpand = value;
    }

    @Override
    public void setVerticalScrollBarVisibility(boolean visible) {
        this.verticalScrollBarVisible = visible;
        if (this.scrollView != null) {
            this.scrollView.setVerticalScrollBarEnabled(visible);
        }

    }

    public void setVisibility(boolean value) {
        // false means GONE, not INVISIBLE.
        super.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Only in a LinearLayout parent. Width 0 lets the weight decide the width; in scroll mode the
     * weight goes on the scroll view's params, which the percent-box branch of its onMeasure
     * divides by.
     */
    public void setWeight(float weight) {
        ViewGroup.LayoutParams generalLP = this.getLayoutParams();
        if (generalLP instanceof LinearLayout.LayoutParams) {
            if (this.layoutApplied) {
                this.scrollLayoutParams.width = 0;
                this.scrollLayoutParams.weight = weight;
            } else {
                generalLP.width = 0;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)generalLP;
                lp.weight = weight;
                this.setLayoutParams(lp);
            }
        }

    }

    /**
     * Stores the visibility in pendingSize and applies it to the outermost view. In scroll mode a
     * new pre-draw listener is registered so scroll requests replay once the view shows. For a
     * modal container, showing sets the global modal flag and moves accessibility focus to it;
     * hiding clears the flag and returns focus to the last recorded view.
     */
    public void setWidgetVisibility(int visibility) {
        this.pendingSize = visibility;
        if (this.layoutApplied) {
            if (this.scrollView != null) {
                this.scrollView.setVisibility(visibility);
                this.registerPreDrawListener();
            }
        } else {
            super.setVisibility(visibility);
            if (this.mFlexModelState && visibility == View.VISIBLE) {
                KonyAccesibilityUtil.isModelContainerVisibile = true;
                this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } else if (this.mFlexModelState) {
                KonyAccesibilityUtil.isModelContainerVisibile = false;
                if (KonyAccesibilityUtil.currentFoucesdView != null) {
                    KonyAccesibilityUtil.currentFoucesdView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    KonyAccesibilityUtil.currentFoucesdView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }

    }

    public void setWidth(float width) {
    }

    @Override
    public void showFadingEdges(boolean show) {
        this.fadingEdgesEnabled = show;
        if (this.scrollView != null) {
            this.scrollView.setHorizontalFadingEdgeEnabled(show);
            this.scrollView.setVerticalFadingEdgeEnabled(show);
        }

    }

    /**
     * In scroll mode, moves the viewport to the aligned end. Vertical scrolling with bottom-to-top
     * alignment goes to y equal to the content height, horizontal right-to-left to x equal to the
     * content width, and other alignments return to 0 on the scroll axis. The offsets that are
     * kept come from this container's own scroll values.
     */
    public void updateScrollPositionWithChildAlign() {
        if (this.layoutApplied) {
            int x = this.getScrollX();
            int y = this.getScrollY();
            if (this.scrollDirection == 2) {
                if (this.childAlign == FLEX_ALIGN_CHILD_BOTTOM_TO_TOP) {
                    y = this.getMeasuredHeight();
                    this.scrollView.scrollToXY(0, y);
                } else {
                    this.scrollView.scrollToXY(x, 0);
                }
            } else if (this.scrollDirection == 1) {
                if (this.childAlign == FLEX_ALIGN_CHILD_RIGHT_TO_LEFT) {
                    x = this.getMeasuredWidth();
                    this.scrollView.scrollToXY(x, 0);
                } else {
                    this.scrollView.scrollToXY(0, y);
                }
            }

        }
    }

    /**
     * intern() makes the == checks against the literals, which the language interns, behave as
     * string equality.
     */
    boolean isDrawingCacheWidget(View view) {
        boolean cacheable = false;
        if (view instanceof IKonyWidget) {
            String type = ((IKonyWidget)view).getKonyWidgetType().intern();
            if (type == "KonyButton" || type == "KonyLabel" || type == "KonyRichText" || type == "KonyCollapsibleWidget"
                    || type == "KonyBoxLayout" || type == "KonyGridCalendar") {
                cacheable = true;
            }
        }
        return cacheable;
    }

    /**
     * Turns caching off on the group and on every descendant except blur views.
     */
    void disableDrawingCacheRecursive(ViewGroup group) {
        group.setDrawingCacheEnabled(false);
        for (int i = 0; i < group.getChildCount(); i++) {
            View childWidget = group.getChildAt(i);
            if (childWidget instanceof ViewGroup) {
                this.disableDrawingCacheRecursive((ViewGroup)childWidget);
            } else if (!(childWidget instanceof KonyBlur.KonyBlurView)) {
                childWidget.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * Turns caching on for the group and for direct non-group children of the cacheable widget
     * types; nested groups go through disableDrawingCacheRecursive.
     */
    void enableDrawingCacheRecursive(ViewGroup group) {
        if (this.isDrawingCacheWidget(group)) {
            group.setDrawingCacheEnabled(true);
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View childWidget = group.getChildAt(i);
            if (childWidget instanceof ViewGroup) {
                this.disableDrawingCacheRecursive((ViewGroup)childWidget);
            } else if (this.isDrawingCacheWidget(childWidget)) {
                childWidget.setDrawingCacheEnabled(true);
            }
        }
    }

    /**
     * Resolved pixel geometry of a child: position, size and margins, read by onLayout and the
     * extent methods. The copy constructor copies every field.
     */
    public static class Frame {
        public int x;
        public int y;
        public int width;
        public int height;
        public int leftMargin;
        public int rightMargin;
        public int topMargin;
        public int bottomMargin;

        static {
            // Initializes the bundled runtime support class when it is present.
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
            }
        }

        public Frame() {
        }

        public Frame(KonyFlexLayout.Frame frame) {
            this.x = frame.x;
            this.y = frame.y;
            this.leftMargin = frame.leftMargin;
            this.topMargin = frame.topMargin;
            this.rightMargin = frame.rightMargin;
            this.bottomMargin = frame.bottomMargin;
            this.width = frame.width;
            this.height = frame.height;
        }
    }

    /**
     * Unit-encoded flex sizes and edges; LayoutParams' copy constructor duplicates it field by
     * field.
     */
    public static class FlexParamsFrame {
        public long flexWidth;
        public long flexHeight;
        public long left;
        public long right;
        public long top;
        public long bottom;
        public long minWidth;
        public long maxWidth;
        public long minHeight;
        public long maxHeight;
        public long centerX;
        public long centerY;

        static {
            // Initializes the bundled runtime support class when it is present.
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
            }
        }

        public FlexParamsFrame() {
        }

        public FlexParamsFrame(KonyFlexLayout.FlexParamsFrame flexParamsFrame) {
            this.flexWidth = flexParamsFrame.flexWidth;
            this.flexHeight = flexParamsFrame.flexHeight;
            this.left = flexParamsFrame.left;
            this.right = flexParamsFrame.right;
            this.top = flexParamsFrame.top;
            this.bottom = flexParamsFrame.bottom;
            this.minWidth = flexParamsFrame.minWidth;
            this.maxWidth = flexParamsFrame.maxWidth;
            this.minHeight = flexParamsFrame.minHeight;
            this.maxHeight = flexParamsFrame.maxHeight;
            this.centerX = flexParamsFrame.centerX;
            this.centerY = flexParamsFrame.centerY;
        }
    }

    /**
     * Receiver of the position callbacks raised on scrolling, focus scrolls and keyboard layout
     * changes.
     */
    public interface IOnScrollWidgetPosition {
        void raiseOnScrollWidgetPositionCallback();
    }

    /**
     * Every unit-encoded field starts as the unset marker that UnitSize returns for missing input.
     * zIndex starts at -1, which determineZOrder files under 1, and both pivots start at the
     * centre.
     */
    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public long flexWidth;
        public long flexHeight;
        public long left;
        public long right;
        public long top;
        public long bottom;
        public long minWidth;
        public long maxWidth;
        public long minHeight;
        public long maxHeight;
        public long centerX;
        public long centerY;
        public long contentWidth;
        public long contentHeight;
        public KonyFlexLayout.Frame frame;
        public KonyFlexLayout.FlexParamsFrame flexFrame;
        public int zIndex;
        public DoLayoutChangeListener layoutChangeListener;
        public short spanPortrait;
        public short spanLandscape;
        public long gutterX;
        public long gutterY;
        public short offsetPortrait;
        public short offsetLandscape;
        public float pivotX;
        public float pivotY;

        static {
            // Initializes the bundled runtime support class when it is present.
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            this.flexWidth = 9221120237041090560L;
            this.flexHeight = 9221120237041090560L;
            this.left = 9221120237041090560L;
            this.right = 9221120237041090560L;
            this.top = 9221120237041090560L;
            this.bottom = 9221120237041090560L;
            this.minWidth = 9221120237041090560L;
            this.maxWidth = 9221120237041090560L;
            this.minHeight = 9221120237041090560L;
            this.maxHeight = 9221120237041090560L;
            this.zIndex = -1;
            this.centerX = 9221120237041090560L;
            this.centerY = 9221120237041090560L;
            this.contentWidth = 9221120237041090560L;
            this.contentHeight = 9221120237041090560L;
            this.spanPortrait = 0;
            this.spanLandscape = 0;
            this.offsetPortrait = 0;
            this.offsetLandscape = 0;
            this.gutterX = 9221120237041090560L;
            this.gutterY = 9221120237041090560L;
            this.pivotX = 0.5F;
            this.pivotY = 0.5F;
        }

        /**
         * Copies the unit sizes, zIndex, content sizes, pivots and callback, and makes new frame
         * and flexFrame objects so the copy's frame can change independently. Span, offset and
         * gutter fields keep their defaults.
         */
        public LayoutParams(KonyFlexLayout.LayoutParams source) {
            super(source);
            this.flexWidth = 9221120237041090560L;
            this.flexHeight = 9221120237041090560L;
            this.left = 9221120237041090560L;
            this.right = 9221120237041090560L;
            this.top = 9221120237041090560L;
            this.bottom = 9221120237041090560L;
            this.minWidth = 9221120237041090560L;
            this.maxWidth = 9221120237041090560L;
            this.minHeight = 9221120237041090560L;
            this.maxHeight = 9221120237041090560L;
            this.zIndex = -1;
            this.centerX = 9221120237041090560L;
            this.centerY = 9221120237041090560L;
            this.contentWidth = 9221120237041090560L;
            this.contentHeight = 9221120237041090560L;
            this.spanPortrait = 0;
            this.spanLandscape = 0;
            this.offsetPortrait = 0;
            this.offsetLandscape = 0;
            this.gutterX = 9221120237041090560L;
            this.gutterY = 9221120237041090560L;
            this.pivotX = 0.5F;
            this.pivotY = 0.5F;
            this.flexWidth = source.flexWidth;
            this.flexHeight = source.flexHeight;
            this.left = source.left;
            this.right = source.right;
            this.top = source.top;
            this.bottom = source.bottom;
            this.minWidth = source.minWidth;
            this.maxWidth = source.maxWidth;
            this.minHeight = source.minHeight;
            this.maxHeight = source.maxHeight;
            this.centerX = source.centerX;
            this.centerY = source.centerY;
            this.zIndex = source.zIndex;
            this.centerX = source.centerX;
            this.centerY = source.centerY;
            this.contentWidth = source.contentWidth;
            this.contentHeight = source.contentHeight;
            this.pivotX = source.pivotX;
            this.pivotY = source.pivotY;
            if (source.frame != null) {
                this.frame = new KonyFlexLayout.Frame(source.frame);
            }

            if (source.flexFrame != null) {
                this.flexFrame = new KonyFlexLayout.FlexParamsFrame(source.flexFrame);
            }

            this.layoutChangeListener = source.layoutChangeListener;
        }

        public void setDoLayoutCallback(DoLayoutChangeListener layoutChangeListener) {
            this.layoutChangeListener = layoutChangeListener;
        }
    }

    /**
     * Viewport created by getScrollView around the container. It sizes itself from the container's
     * flex sizes, runs far-edge alignment before laying out, clips to the container's border,
     * blurs its bitmap background while the content has a blur, and turns scroll changes into
     * start, scrolling and end events with offsets in dp.
     */
    public class Flex2DScrollView extends Kony2DScrollView implements FlexGreedyInterface {
        private static final int SCROLL_END_MSG = 1;
        private boolean scrolling;
        private boolean flinging;
        private Handler scrollEndHandler;
        private boolean backgroundBlurred;
        /**
         * Reused for every offset report so each scroll change does not need a new table.
         */
        private LuaTable scrollOffsetTable;
        /**
         * Background held while a blurred copy is shown, put back once the content's blur is
         * removed.
         */
        Drawable savedBackground;

        /**
         * Publishes an initial offset of 0, 0 when a state listener is already set.
         */
        public Flex2DScrollView(Context context) {
            super(context);
            this.scrolling = false;
            this.flinging = false;
            this.backgroundBlurred = false;
            this.scrollOffsetTable = null;
            if (KonyFlexLayout.this.stateListener != null) {
                if (this.scrollOffsetTable == null) {
                    this.scrollOffsetTable = new LuaTable();
                }

                this.scrollOffsetTable.setTable("x", 0);
                this.scrollOffsetTable.setTable("y", 0);
                KonyFlexLayout.this.stateListener.updateState(LuaFlexLayout.ATTR_FLEX_CONTENT_OFFSET_MEASURED, this.scrollOffsetTable);
            }

        }

        /**
         * A focus move that scrolls a child into view also reports widget positions and arms the
         * global layout listener for a keyboard layout that may follow.
         */
        @Override
        public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
            boolean returnFlag = super.requestChildRectangleOnScreen(child, rectangle, immediate);
            if (KonyFlexLayout.this.widgetPositionEnabled && KonyFlexLayout.this.widgetPositionListener != null && !KonyFlexLayout.this.globalLayoutPending) {
                KonyFlexLayout.this.widgetPositionListener.raiseOnScrollWidgetPositionCallback();
                KonyFlexLayout.this.rootContentView.getViewTreeObserver().addOnGlobalLayoutListener(KonyFlexLayout.this.globalLayoutListener);
            }

            return returnFlag;
        }

        /**
         * Before scrolling, checks for a keyboard taller than a third of the content view whose
         * height differs from the last one seen; with a content height of 1800 it must exceed 600.
         * It then reports positions, registers the global layout listener and marks it pending.
         */
        @Override
        public void scrollTo(int x, int y) {
            if (KonyFlexLayout.this.widgetPositionEnabled && KonyFlexLayout.this.widgetPositionListener != null && !KonyFlexLayout.this.globalLayoutPending) {
                KonyFlexLayout.this.currentKeyboardHeight = KonyFlexLayout.this.currentKeyboardHeight();
                // React only when the keyboard covers more than a third of the content and its height changed.
                if (KonyFlexLayout.this.currentKeyboardHeight > KonyFlexLayout.this.rootContentView.getHeight() / 3
                        && KonyFlexLayout.this.lastKeyboardHeight != KonyFlexLayout.this.currentKeyboardHeight) {
                    KonyFlexLayout.this.widgetPositionListener.raiseOnScrollWidgetPositionCallback();
                    KonyFlexLayout.this.rootContentView.getViewTreeObserver().addOnGlobalLayoutListener(KonyFlexLayout.this.globalLayoutListener);
                    KonyFlexLayout.this.lastKeyboardHeight = KonyFlexLayout.this.currentKeyboardHeight;
                    KonyFlexLayout.this.globalLayoutPending = true;
                }
            }
            super.scrollTo(x, y);
        }

        /**
         * Down (action 0) starts touch tracking and clears the fling and drag flags. Up (1) and
         * cancel (3) end a drag with a touch-released event and stop tracking. Other actions pass
         * through unchanged.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch(action) {
                case 0:
                    KonyFlexLayout.this.touchTracking = true;
                    this.flinging = false;
                    KonyFlexLayout.this.touchDragging = false;
                    if (KonyFlexLayout.this.scrollEvents != null) {
                        KonyFlexLayout.this.scrollEvents.updateTouchTracking(KonyFlexLayout.this.touchTracking);
                    }
                    break;
                case 1:
                case 3:
                    if (KonyFlexLayout.this.touchDragging) {
                        KonyFlexLayout.this.touchDragging = false;
                        if (KonyFlexLayout.this.scrollEvents != null) {
                            KonyFlexLayout.this.scrollEvents.updateTouchDragging(KonyFlexLayout.this.touchDragging);
                            KonyFlexLayout.this.scrollEvents.raiseOnScrollEvent(LuaFlexLayout.ATTR_FLEX_ON_SCROLL_TOUCH_RELEASED);
                        }
                    }

                    KonyFlexLayout.this.touchTracking = false;
                    if (KonyFlexLayout.this.scrollEvents != null) {
                        KonyFlexLayout.this.scrollEvents.updateTouchTracking(KonyFlexLayout.this.touchTracking);
                    }

                    // During a scroll, the end message is scheduled after the tap timeout; any
                    // further scroll change cancels it.
                    if (this.scrollEndHandler != null && this.scrolling) {
                        this.scrollEndHandler.sendEmptyMessageDelayed(1, (long)ViewConfiguration.getTapTimeout());
                    }
            }

            return super.dispatchTouchEvent(event);
        }

        /**
         * In scroll mode, feeds each event to the motion listener and every gesture detector, then
         * returns the default result so detectors only observe.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            boolean returnInterceptFlag = super.onInterceptTouchEvent(event);
            int size_gd = KonyFlexLayout.this.gestureDetectors.size();
            int size_scalegd = KonyFlexLayout.this.scaleGestureDetectors.size();
            if (KonyFlexLayout.this.layoutApplied && KonyFlexLayout.this.raiseMotionEventListener != null) {
                KonyFlexLayout.this.raiseMotionEventListener.raiseEvent(event);
            }

            if (KonyFlexLayout.this.layoutApplied && (size_gd > 0 || size_scalegd > 0)) {
                int i;
                int SIZE;
                for(i = 0; i < size_gd; ++i) {
                    SparseArray<GestureDetector> arr = (SparseArray)KonyFlexLayout.this.gestureDetectors.valueAt(i);

                    for(SIZE = 0; SIZE < arr.size(); ++SIZE) {
                        arr.valueAt(SIZE).onTouchEvent(event);
                    }
                }

                for(i = 0; i < size_scalegd; ++i) {
                    SparseArray<ScaleGestureDetector> scaleArr = (SparseArray)KonyFlexLayout.this.scaleGestureDetectors.valueAt(i);

                    for(SIZE = 0; SIZE < scaleArr.size(); ++SIZE) {
                        scaleArr.valueAt(SIZE).onTouchEvent(event);
                    }
                }
            }

            return returnInterceptFlag;
        }

        /**
         * Each change cancels a pending scroll-end message, so the end event fires only once the
         * tap timeout passes without movement. The first change of a scroll raises the start
         * event, and every change publishes the offset and raises the scrolling event. Flings and
         * smooth scrolls schedule the end here; drags schedule it when the finger lifts.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (KonyFlexLayout.this.stateListener != null) {
                if (this.scrollEndHandler != null && this.scrollEndHandler.hasMessages(1)) {
                    this.scrollEndHandler.removeMessages(1);
                }

                if (this.scrollOffsetTable == null) {
                    this.scrollOffsetTable = new LuaTable();
                }

                // Without scroll events this returns early, which also skips the position callback
                // and blur invalidation below.
                if (KonyFlexLayout.this.scrollEvents == null) {
                    return;
                }

                if (!KonyFlexLayout.this.isHeaderPending && !this.scrolling) {
                    KonyFlexLayout.this.isHeaderPending = true;
                    KonyFlexLayout.this.scrollEvents.raiseOnScrollEvent(LuaFlexLayout.ATTR_FLEX_ON_SCROLL_START);
                    KonyFlexLayout.this.scrollEvents.updateTouchDragging(KonyFlexLayout.this.isHeaderPending);
                }

                // Offsets are reported in dp, not pixels.
                this.scrollOffsetTable.setTable("x", CommonUtil.pxToDp(KonyFlexLayout.this.scrollView.getScrollX()));
                this.scrollOffsetTable.setTable("y", CommonUtil.pxToDp(KonyFlexLayout.this.scrollView.getScrollY()));

                KonyFlexLayout.this.stateListener.updateState(LuaFlexLayout.ATTR_FLEX_CONTENT_OFFSET_MEASURED, this.scrollOffsetTable);
                this.scrolling = true;
                KonyFlexLayout.this.touchDragging = true;
                KonyFlexLayout.this.scrollEvents.raiseOnScrollEvent(LuaFlexLayout.ATTR_FLEX_ON_SCROLLING);
                if (this.scrollEndHandler == null) {
                    this.scrollEndHandler = new ScrollEndHandler();
                }

                if (this.flinging || this.isSmoothScroll) {
                    this.scrollEndHandler.sendEmptyMessageDelayed(1, (long)ViewConfiguration.getTapTimeout());
                }

            }

            if (KonyFlexLayout.this.widgetPositionEnabled && KonyFlexLayout.this.widgetPositionListener != null) {
                KonyFlexLayout.this.widgetPositionListener.raiseOnScrollWidgetPositionCallback();
            }

            if (LuaForm.blurredViewsCountInCurrentForm > 0) {
                this.invalidateBlurParent();
            }

        }

        /**
         * Walks up from the viewport's parent to the nearest flex container with a blur and
         * redraws its blur view, stopping at a form or at a parent that is not a view.
         */
        private void invalidateBlurParent() {
            ViewParent parent = KonyFlexLayout.this.getScrollView().getParent();
            while (true) {
                View view = (View)parent;
                if (view == null) {
                    return;
                }
                if (view instanceof KonyFlexLayout) {
                    KonyFlexLayout flex = (KonyFlexLayout)view;
                    if (flex.konyBlur != null) {
                        flex.konyBlur.getKonyBlurView().isDrawn = false;
                        flex.konyBlur.getKonyBlurView().invalidate();
                        return;
                    }
                }
                if (!(view.getParent() instanceof View) || view instanceof KonyForm) {
                    break;
                }
                parent = view.getParent();
            }

        }

        /**
         * Unlike the interception path, this feeds the gesture detectors in every mode, after the
         * scroll view has handled the event.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean forAutomation = KonyAutomationUtil.checkAutomationWidgetPathModes();
            if (forAutomation) {
                return false;
            } else {
                boolean value = super.onTouchEvent(event);
                int size_gd = KonyFlexLayout.this.gestureDetectors.size();
                int size_scalegd = KonyFlexLayout.this.scaleGestureDetectors.size();

                int i;
                int SIZE;
                for(i = 0; i < size_gd; ++i) {
                    SparseArray<GestureDetector> arr = (SparseArray)KonyFlexLayout.this.gestureDetectors.valueAt(i);

                    for(SIZE = 0; SIZE < arr.size(); ++SIZE) {
                        arr.valueAt(SIZE).onTouchEvent(event);
                    }
                }

                for(i = 0; i < size_scalegd; ++i) {
                    SparseArray<ScaleGestureDetector> scaleArr = (SparseArray)KonyFlexLayout.this.scaleGestureDetectors.valueAt(i);

                    for(SIZE = 0; SIZE < scaleArr.size(); ++SIZE) {
                        scaleArr.valueAt(SIZE).onTouchEvent(event);
                    }
                }

                return value;
            }
        }

        /**
         * Marks the scroll as a fling so onScrollChanged schedules the end event without waiting
         * for a finger lift.
         */
        @Override
        public void fling(int velocityX, int velocityY) {
            super.fling(velocityX, velocityY);
            this.flinging = true;
        }

        /**
         * Mirrors measureSelf for the wrapper: the scroll view takes the container's flex size and
         * writes the container's frame. While parentMeasuresChild is set the base class measures
         * the child; otherwise the child is measured directly with the incoming specs. The flag is
         * always cleared at the end, until forceLayout sets it again.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (KonyFlexLayout.this.parentMeasuresChild) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            ViewGroup scrollParent = (ViewGroup)this.getParent();
            int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
            int heightMeasure = MeasureSpec.getSize(heightMeasureSpec);
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
            if (scrollParent instanceof KonyFlexLayout) {
                if (modeWidth != MeasureSpec.EXACTLY) {
                    widthMeasure = (int)UnitSize.getSizeInScreenPixels(KonyFlexLayout.this.mFlexParams.flexWidth, KonyFlexLayout.this.defaultUnit, widthMeasure);
                }

                if (modeHeight != MeasureSpec.EXACTLY) {
                    heightMeasure = (int)UnitSize.getSizeInScreenPixels(KonyFlexLayout.this.mFlexParams.flexHeight, KonyFlexLayout.this.defaultUnit, heightMeasure);
                }
            } else if (!(scrollParent instanceof KonyPullPushView)) {
                int width = (int)UnitSize.getSizeInScreenPixels(KonyFlexLayout.this.mFlexParams.flexWidth == 9221120237041090560L ? this.getPreferredWidth() : KonyFlexLayout.this.mFlexParams.flexWidth, KonyFlexLayout.this.defaultUnit, widthMeasure);
                long sizeInPixels;
                if (KonyFlexLayout.this.mFlexParams.flexHeight == 9221120237041090560L) {
                    sizeInPixels = UnitSize.getSizeInScreenPixels(this.getPreferredHeight(), KonyFlexLayout.this.defaultUnit, widthMeasure);
                } else if (KonyFlexLayout.this.parentHeight != -1) {
                    sizeInPixels = UnitSize.getSizeInScreenPixels(KonyFlexLayout.this.mFlexParams.flexHeight, KonyFlexLayout.this.defaultUnit, KonyFlexLayout.this.parentHeight);
                } else {
                    sizeInPixels = UnitSize.getSizeInScreenPixels(KonyFlexLayout.this.mFlexParams.flexHeight, KonyFlexLayout.this.defaultUnit, widthMeasure);
                }
                int height = (int)sizeInPixels;

                if (scrollParent instanceof KonyBoxLayout) {
                    KonyBoxLayout boxlayout = (KonyBoxLayout)scrollParent;
                    if (boxlayout.isPercentBox()) {
                        // The reference is the offered width divided by the weight stored through
                        // setWeight, as in measureSelf's percent-box branch.
                        int reference = (int)((float)widthMeasure / KonyFlexLayout.this.scrollLayoutParams.weight);
                        if (KonyFlexLayout.this.mFlexParams.flexWidth != 9221120237041090560L) {
                            width = (int)UnitSize.getSizeInScreenPixels(KonyFlexLayout.this.mFlexParams.flexWidth, KonyFlexLayout.this.defaultUnit, reference);
                        }

                        if (KonyFlexLayout.this.mFlexParams.flexHeight != 9221120237041090560L) {
                            height = (int)UnitSize.getSizeInScreenPixels(KonyFlexLayout.this.mFlexParams.flexHeight, KonyFlexLayout.this.defaultUnit, reference);
                        }
                    } else {
                        int parent = scrollParent.getMeasuredWidth();
                        long flexWidthToBeSet = KonyFlexLayout.this.mFlexParams.flexWidth == 9221120237041090560L ? this.getPreferredWidth() : KonyFlexLayout.this.mFlexParams.flexWidth;
                        width = (int)UnitSize.getSizeInScreenPixels(flexWidthToBeSet, KonyFlexLayout.this.defaultUnit, parent);
                        long sizeInScreenPixels = KonyFlexLayout.this.mFlexParams.flexHeight == 9221120237041090560L ? this.getPreferredHeight() : KonyFlexLayout.this.mFlexParams.flexHeight;
                        height = (int)UnitSize.getSizeInScreenPixels(sizeInScreenPixels, KonyFlexLayout.this.defaultUnit, parent);
                    }

                    if (!KonyFlexLayout.this.hExpand && boxlayout.getOrientation() != 1) {
                        widthMeasure = width;
                    }

                    if (!KonyFlexLayout.this.vExpand || modeHeight != MeasureSpec.EXACTLY) {
                        heightMeasure = height;
                    }
                } else if (KonyFlexLayout.this.parentHeight == -1 && modeHeight == MeasureSpec.EXACTLY) {
                    widthMeasure = width;
                } else {
                    widthMeasure = width;
                    heightMeasure = height;
                }

                if (KonyMain.mSDKVersion >= 11) {
                    FlexUtil.setPivotXY(this, KonyFlexLayout.this.mFlexParams.pivotX, KonyFlexLayout.this.mFlexParams.pivotY);
                }

                KonyFlexLayout.this.mFlexParams.frame.x = this.getLeft();
                KonyFlexLayout.this.mFlexParams.frame.y = this.getTop();
                KonyFlexLayout.this.mFlexParams.frame.height = heightMeasure;
                KonyFlexLayout.this.mFlexParams.frame.width = widthMeasure;
                if (!KonyFlexLayout.this.isChildAlign_RighttoLeft_OR_BottomtoTop()) {
                    KonyFlexLayout.this.doLayout((View)null);
                }
            }

            this.setMeasuredDimension(widthMeasure, heightMeasure);
            // Inside a pull-push view the child is also asked to lay out again before it is
            // measured.
            if (!KonyFlexLayout.this.parentMeasuresChild && this.getChildCount() > 0) {
                View childWidget = this.getChildAt(0);
                if (scrollParent instanceof KonyPullPushView) {
                    childWidget.requestLayout();
                }

                childWidget.measure(widthMeasureSpec, heightMeasureSpec);
            }

            KonyFlexLayout.this.parentMeasuresChild = false;
        }

        /**
         * Runs the far-edge alignment pass on the container before the base layout places it.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            KonyFlexLayout scrollview_layout = (KonyFlexLayout)this.getChildAt(0);
            if (KonyFlexLayout.this.childAlign == FLEX_ALIGN_CHILD_BOTTOM_TO_TOP) {
                FlexLayoutEngineImpl.getInstance(KonyFlexLayout.this.mLayoutType).determineY_To_Align_Bottom_Top(scrollview_layout);
            } else if (KonyFlexLayout.this.childAlign == FLEX_ALIGN_CHILD_RIGHT_TO_LEFT) {
                FlexLayoutEngineImpl.getInstance(KonyFlexLayout.this.mLayoutType).determineX_To_Align_Right_Left(scrollview_layout);
            }

            super.onLayout(changed, l, t, r, b);
        }

        /**
         * The clip rectangle grows by the scroll offsets, and the border path is built at them,
         * because while scrolled the visible area starts at the scroll offset: a frame 720 wide
         * scrolled by 300 clips at 1020.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (KonyFlexLayout.this.getFlexClipChildren() && !(this.getParent() instanceof KonyForm)) {
                Drawable cbDraw = this.getBackground();
                if (cbDraw != null && cbDraw instanceof StateListDrawable) {
                    cbDraw = cbDraw.getCurrent();
                }

                Rect cRectangle;
                if (cbDraw != null && cbDraw instanceof CustomBorderDrawable) {
                    Path cPath = ((CustomBorderDrawable)cbDraw).getPath(this.getScrollX(), this.getScrollY());

                    try {
                        canvas.clipPath(cPath);
                    } catch (Exception e) {
                        KonyFlexLayout.Frame backgroundFrame = KonyFlexLayout.this.getFlexLayoutParams().frame;
                        cRectangle = new Rect(0, 0, backgroundFrame.width + this.getScrollX(), backgroundFrame.height + this.getScrollY());
                        canvas.clipRect(cRectangle);
                    }
                } else {
                    KonyFlexLayout.Frame backgroundFrame1 = KonyFlexLayout.this.getFlexLayoutParams().frame;
                    cRectangle = new Rect(0, 0, backgroundFrame1.width + this.getScrollX(), backgroundFrame1.height + this.getScrollY());
                    canvas.clipRect(cRectangle);
                }
            }

            // Blur is applied once per reset. The first draw with a blurred child swaps a bitmap
            // background for its blurred copy, and once the blur is gone the saved background is
            // put back. applySkin, setBlurOnWidget and removeBlurOnWidget reset backgroundBlurred
            // to trigger this again.
            if (!this.backgroundBlurred) {
                if (((KonyFlexLayout) getChildAt(0)).konyBlur != null) {
                    this.savedBackground = this.getBackground();
                    if (this.savedBackground instanceof BitmapDrawable) {
                        Bitmap blurredbg = ((KonyFlexLayout) this.getChildAt(0)).konyBlur.getKonyBlurView().blur(((BitmapDrawable) this.getBackground()).getBitmap());
                        this.setBackgroundDrawable(new BitmapDrawable(blurredbg));
                        this.backgroundBlurred = true;
                    }
                } else if (this.savedBackground != null) {
                    this.setBackgroundDrawable(this.savedBackground);
                    this.savedBackground = null;
                    this.backgroundBlurred = true;
                }
            }


            super.dispatchDraw(canvas);
        }

        /**
         * A forced layout restores full measurement of the container on the next pass.
         */
        @Override
        public void forceLayout() {
            KonyFlexLayout.this.parentMeasuresChild = true;
            super.forceLayout();
        }

        /**
         * Applies the clip setting to this scroll view and, through setParentClipChildren, to its
         * parent.
         */
        private void applyClipChildren(boolean clipChildren) {
            KonyFlexLayout.this.setParentClipChildren(this.getParent(), clipChildren);
            this.setClipChildren(clipChildren);
            this.setClipToPadding(clipChildren);
        }

        @Override
        public long getPreferredHeight() {
            return KonyAppConfig.getFlexConfig("FlexContainerHeight");
        }

        @Override
        public long getPreferredWidth() {
            return KonyAppConfig.getFlexConfig("FlexContainerWidth");
        }

        /**
         * Bound to the looper of the thread on which the first scroll change happens. Message 1
         * ends the scroll, clears the start-event guard and raises the end event.
         */
        private class ScrollEndHandler extends Handler {
            ScrollEndHandler() {
                super(Looper.myLooper());
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Flex2DScrollView.this.scrolling = false;
                    KonyFlexLayout.this.isHeaderPending = false;
                    if (KonyFlexLayout.this.scrollEvents != null) {
                        KonyFlexLayout.this.scrollEvents.raiseOnScrollEvent(LuaFlexLayout.ATTR_FLEX_ON_SCROLL_END);
                    }
                }

            }
        }
    }

    /**
     * Packs a size into one long: the bits of a double value, with the bits covered by the PIXEL
     * mask replaced by the unit. PIXEL is PERCENT plus DIP (536870912 + 268435456 = 805306368), so
     * the two unit bits give three units, and 0 means no unit. These bits sit low in the double's
     * mantissa, where whole numbers such as 200.0 have zeros, so rounded values survive unchanged.
     */
    public static class UnitSize {
        public static final long PIXEL = 805306368L;
        public static final long PERCENT = 536870912L;
        public static final long DIP = 268435456L;
        public static final long UNDEFINED = 0L;
        /**
         * Unit applied to sizes that carry none; the static block sets it to PERCENT.
         */
        public static long DEFAULT;
        public static long DEFAULT_SIZE;
        private static final long DEFAULT_PIXEL_MODE = 805306368L;
        private static final long SETTLE_DELAY_MS = 60L;

        static {
            // Initializes the bundled runtime support class when it is present.
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
            }
            DEFAULT = PERCENT;
            // 200 in dp.
            DEFAULT_SIZE = withUnitMode(Double.doubleToLongBits(200.0D), DIP);
        }

        /**
         * Encodes a Double, rounded to a whole number, or an Integer with the given unit; NaN and
         * any other type give the unset marker. 12.6 with DIP is stored as 13 dp.
         */
        public static long makeUnitSize(Object value, long mode) {
            if (value instanceof Double) {
                if (Double.isNaN((Double)value)) {
                    return 9221120237041090560L;
                }

                Double roundedDouble = (double) Math.round(((Double)value).doubleValue());
                return withUnitMode(Double.doubleToLongBits(roundedDouble), mode);
            } else {
                if (value instanceof Integer) {
                    Double intValue = ((Integer)value).doubleValue();
                    return withUnitMode(Double.doubleToLongBits(intValue), mode);
                }

                return 9221120237041090560L;
            }
        }

        /**
         * Parses script values. Numbers are rounded and carry no unit, so the default unit applies
         * later. Text is lowercased and its dp, % or px suffix becomes the unit, so "12.4DP"
         * becomes 12 dp. Percentages are not rounded. Undefined, null, nil and text that does not
         * convert give the unset marker.
         */
        public static long makeUnitSize(Object value) {
            if (value != JSUndefined.jsUndefined && value != JSNull.jsNull) {
                if (value instanceof Double) {
                    Double roundedDouble = (double)Math.round((Double)value);
                    return withUnitMode(Double.doubleToLongBits(roundedDouble), 0L);
                } else if (value instanceof Integer) {
                    Double intValue = ((Integer)value).doubleValue();
                    return withUnitMode(Double.doubleToLongBits(intValue), 0L);
                } else if (value == LuaNil.nil) {
                    return 9221120237041090560L;
                } else {
                    String flValue = ((String)value).toLowerCase();
                    Object convertedVal;
                    if (flValue.endsWith("dp")) {
                        value = flValue.substring(0, flValue.length() - 2);
                        convertedVal = CommonUtil.getConvertedParamValue(value, 1);
                        if (convertedVal == null) {
                            return 9221120237041090560L;
                        } else {
                            Double dpValue = (double) Math.round(((Double)convertedVal).doubleValue());
                            return withUnitMode(Double.doubleToLongBits(dpValue), DIP);
                        }
                    } else if (flValue.endsWith("%")) {
                        value = flValue.substring(0, flValue.length() - 1);
                        convertedVal = CommonUtil.getConvertedParamValue(value, 1);
                        if (convertedVal == null) {
                            return 9221120237041090560L;
                        } else {
                            Double percentValue = (Double)convertedVal;
                            return withUnitMode(Double.doubleToLongBits(percentValue), PERCENT);
                        }
                    } else if (!flValue.endsWith("px")) {
                        convertedVal = CommonUtil.getConvertedParamValue(value, 1);
                        if (convertedVal != null) {
                            Double numValue = (double)Math.round(((Double)convertedVal).doubleValue());
                            return withUnitMode(Double.doubleToLongBits(numValue), 0L);
                        } else {
                            return 9221120237041090560L;
                        }
                    } else {
                        value = flValue.substring(0, flValue.length() - 2);
                        convertedVal = CommonUtil.getConvertedParamValue(value, 1);
                        if (convertedVal == null) {
                            return 9221120237041090560L;
                        } else {
                            Double pxValue = (double)Math.round(((Double)convertedVal).doubleValue());
                            return withUnitMode(Double.doubleToLongBits(pxValue), PIXEL);
                        }
                    }
                }
            } else {
                return 9221120237041090560L;
            }
        }

        /**
         * Returns -1 for Integer.MAX_VALUE and -2 for Integer.MIN_VALUE, which are the values of
         * ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, and the unset marker for an unset
         * size. Otherwise the size's own unit wins over mode: pixels pass through, dp go through
         * KonySkin.getScreenPixels after truncation to int, and percent is taken of
         * MeasureSpec.getSize(reference), so 50% of 1080 is 540. The result is rounded to a whole
         * pixel.
         */
        public static long getSizeInScreenPixels(long size, long mode, int reference) {
            if (size == 2147483647L) {
                return -1L;
            } else if (size == -2147483648L) {
                return -2L;
            } else {
                double result = Double.longBitsToDouble(clearUnitMode(size));
                if (Double.isNaN(result)) {
                    return 9221120237041090560L;
                } else {
                    long unitMode = getMode(size);
                    if (unitMode == 0L) {
                        unitMode = mode;
                    }

                    if (unitMode == DIP) {
                        result = KonySkin.getScreenPixels((int)result);
                    } else if (unitMode == PERCENT) {
                        result = result * View.MeasureSpec.getSize(reference) / 100.0D;
                    }

                    return Math.round(result);
                }
            }
        }

        /**
         * Keeps only the two unit bits; 0 means the size has no unit.
         */
        public static long getMode(long size) {
            return size & 805306368L;
        }

        /**
         * -805306369 is the complement of the mask, so only the unit bits are zeroed.
         */
        private static long clearUnitMode(long size) {
            return size & -805306369L;
        }

        /**
         * Clearing first means a value never carries two units when encoded again; the new mode is
         * masked to the unit bits.
         */
        private static long withUnitMode(long size, long mode) {
            size = clearUnitMode(size);
            mode &= 805306368L;
            return size | mode;
        }
    }

    /**
     * Raised at the end of every onLayout of the container.
     */
    public interface DoLayoutEndListener {
        void raiseOnDoLayoutEnd();
    }

    /**
     * Callback that receives a new form height.
     */
    public interface OnFormHeightChangedListener {
        void onFormHeightChanged(int height);
    }

    /**
     * Per-view callback that doLayout invokes; it is set through LayoutParams.setDoLayoutCallback.
     */
    public interface DoLayoutChangeListener {
        void doLayout();
    }

    /**
     * Receives the scroll start, scrolling, end and touch-released events from Flex2DScrollView,
     * along with touch tracking and dragging state.
     */
    public interface ScrollEvents {
        void raiseOnScrollEvent(String event);

        void updateTouchTracking(boolean tracking);

        void updateTouchDragging(boolean dragging);
    }
}
