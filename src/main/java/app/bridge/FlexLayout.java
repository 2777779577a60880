/*
 * Implements a view group that places each child at a pixel frame stored in its FlexLayoutParams,
 * and sizes itself from packed dimension specs that Measure encodes and resolves. On measure it
 * resolves its own size, then hands the children to the FlexLayoutEngine chosen by flexType;
 * onLayout places them at their frames, and zIndex buckets set the drawing order. A scroll
 * container wraps itself in a lazily built ScrollContainer, possibly inside a pull-to-refresh
 * wrapper, and that inner view shares the outer fields for specs, scroll settings, listeners and
 * the needsMeasure flag. Scroll requests record a pending type that a pre-draw listener replays,
 * and skins, clipping, blur, gestures, keyboard tracking and modal accessibility all work on this
 * same shared state.
 */
package app.bridge;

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
import com.solvavo.api.ui.flex.FlexLayoutEngineResponsiveGridFlowImpl;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public class FlexLayout extends ViewGroup implements FlexContainer, ScrollableWidget, StateChangeNotifier, FlexSizeProvider, AutoGrowSupport, FlexWidgetSkinDefaults {
    /**
     * Matches any state set that lacks the enabled state, so when applySkin2 maps it to the normal
     * drawable, a disabled container shows its unfocused skin.
     */
    private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    /**
     * Built from the skins by setOffFocusSkin2 and setOnFocusSkin2. They reach the view only when
     * applySkin2 runs, either directly or through a state list.
     */
    protected Drawable normalDrawable;
    protected Drawable focusedDrawable;
    /**
     * The skins are kept alongside their drawables so refreshSkins can regenerate the drawables
     * and applySkin2 can read their tint settings.
     */
    protected com.solvavo.api.ui.KonySkin normalSkin = null;
    protected com.solvavo.api.ui.KonySkin focusSkin = null;
    /**
     * Rebuilt on every applySkin2 call that finds a focused drawable. The same list is also what
     * dispatchDraw inspects for a clip path.
     */
    private StateListDrawable stateBackground;
    private ColorStateList backgroundTint;
    /**
     * Selects the FlexLayoutEngine used for measuring and arranging children and the branch taken
     * in computeContentSize. setReverseDirection reacts only to 2, 3 and 4, and type 4 sends
     * content sizing through computeFlexLines.
     */
    protected int flexType = 1;
    protected FlexLayoutParams flexParams;
    /**
     * Read by the pre-draw listener, which reapplies it before each draw while registered, and by
     * both dispatchDraw methods.
     */
    private boolean clipEnabled = true;
    /**
     * Receives contentMeasuredWidth and contentMeasuredHeight from computeContentSize and
     * contentOffsetMeasured from the ScrollContainer.
     */
    private NavigationStateListener stateUpdater;
    private ScrollEventListener scrollEventListener;
    /**
     * Whether the pending child or offset scroll should animate; scrollToWidget reads it to choose
     * between smoothScrollToPosition and scrollTo.
     */
    private boolean smoothScroll;
    private View pendingScrollWidget;
    /**
     * Kind of the last scroll request: 1 edge, 2 page, 3 child, 4 offset, 0 none. The pre-draw
     * listener replays it using the saved widget, value or offsets.
     */
    private int pendingScrollType;
    private int pendingScrollValue;
    private long pendingScrollX;
    private long pendingScrollY;
    public com.solvavo.api.ui.BlurEffect blurOverlay = null;
    /**
     * When dispatchDraw sees 1, it marks the blur view as not drawn once and then resets this to
     * 0.
     */
    public int blurState;
    /**
     * A modal container switches ModalAccessibility on and off in setVisibilityFlag.
     * getChildDrawingOrder reports it to the form when it is visible.
     */
    public boolean modal = false;
    /**
     * Created in getOrCreateScrollView only when pull to refresh is enabled and the scroll
     * direction is 1 or 2. The texts and icon skins below are stored only for direction 2.
     */
    private CommonPullRefresh pullToRefreshContainer = null;
    /**
     * Set by setCustomScrollListener. It decides whether getOrCreateScrollView returns the wrapper
     * or the bare ScrollContainer.
     */
    public boolean pullToRefreshEnabled = false;
    private String pullText = null;
    private String releaseText = null;
    private String pushText = null;
    private String releaseAltText = null;
    private com.solvavo.api.ui.KonySkin pullIconSkin = null;
    private com.solvavo.api.ui.KonySkin pushIconSkin = null;
    /**
     * When true, children added through the addChild methods are hidden from accessibility, so the
     * container is announced as a single unit.
     */
    public boolean accessibilityGrouping = false;
    /**
     * Chooses between a plain container and the content view of scrollContainer. Background,
     * clipping, visibility, margins and accessibility are routed to scrollContainer when this is
     * set and the container exists.
     */
    private boolean isScrollContainer = false;
    /**
     * Lets this container keep accepting accessibility actions while a modal container is active.
     */
    public boolean accessibilityAllowed = false;
    boolean fromAppLevelWidget = false;
    /**
     * Created lazily by getOrCreateScrollView and cleared by release; it holds this layout as its
     * single child.
     */
    private ScrollContainer scrollContainer = null;
    /**
     * Layer type captured in the constructor. setLayerTypeMode restores it for any mode other than
     * 1 or 2.
     */
    private int originalLayerType;
    /**
     * Layout params for the ScrollContainer. Margins and weight are written here for scroll
     * containers, so a container created later picks them up.
     */
    private LinearLayout.LayoutParams scrollLayoutParams;
    protected boolean fillParentWidth;
    protected boolean fillParentHeight;
    /**
     * Raised in onScrollChanged and cleared on touch down or release. A release after movement
     * reports onScrollTouchReleased.
     */
    private boolean scrolling = false;
    /**
     * Marks that onScrollStart has fired for the current scroll; ScrollEndHandler clears it once
     * the scroll ends.
     */
    private boolean scrollStarted;
    /**
     * Flags set by the owning widget that change how measureSelf chooses the height when this
     * layout is not inside another FlexLayout.
     */
    private boolean template = false;
    private boolean fromBottomSheet = false;
    private boolean tabContent = false;
    private boolean autogrow = false;
    /**
     * Scroll settings are kept here so getOrCreateScrollView can copy them into a container built
     * later; each setter also forwards its value to an existing container.
     */
    private boolean scrollingEnabled = true;
    private boolean bouncesEnabled = true;
    private boolean horizontalBounces = true;
    private boolean verticalBounces = true;
    private int overScrollX = 1;
    private int overScrollY = 1;
    /**
     * Direction restored by setScrollingEnabled(true); disabling scrolling saves the current
     * direction here and swaps in 4.
     */
    private int scrollDirectionSaved = 1;
    private boolean sizedToContent = false;
    private boolean sizedToContentHeight = false;
    /**
     * Keyboard tracking for ScrollContainer.scrollTo and the global layout listener.
     * keyboardAdjusting blocks new triggers while an adjustment is running, and lastKeyboardHeight
     * suppresses repeats for the same height.
     */
    boolean keyboardAdjusting = false;
    int keyboardHeight = 0;
    int lastKeyboardHeight = 0;
    private PositionListener positionListener;
    /**
     * Content view of the activity window. Its height feeds getKeyboardHeight, and its tree
     * observer hosts the global layout listener.
     */
    ViewGroup rootView = null;
    /**
     * Lowered while the pre-draw listener replays a scroll and raised after it. The scroll methods
     * act immediately while it is false and post to the ScrollContainer while it is true.
     */
    private boolean preDrawDone = false;
    /**
     * Holds the handler of the latest post made while detached; each such post creates a new
     * handler.
     */
    private Handler pendingHandler;
    /**
     * Sees every event intercepted by this container or by its ScrollContainer, depending on
     * isScrollContainer.
     */
    private EventListener segEventListener;

    /**
     * Padding as given to setFlexPadding. It is read as pixels when dimensionsInPixels is true and
     * as percentages of the parent's content width otherwise.
     */
    protected Rect padding = null;
    /**
     * Last percentage conversion made by getComputedPadding. It keeps its previous value, possibly
     * null, when padding is null.
     */
    private Rect computedPadding = null;

    /**
     * Registered on rootView by ScrollContainer.scrollTo and requestChildRectangleOnScreen. After
     * a layout pass it notifies the position listener at once and again 100 ms later, then
     * unregisters itself and ends the keyboard adjustment.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
           if(scrollPositionEnabled && positionListener !=null){
               // Once the ScrollContainer has been released there is nothing to track, so the
               // listener only unregisters itself.
               if(scrollContainer==null) {
                   if(rootView != null && rootView.getViewTreeObserver().isAlive()) {
                       rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                   }
                   return;
               }
               positionListener.onPositionChanged();
               // A height of zero or less is treated as a closed keyboard, so an extra delayed
               // callback also resets keyboardHeight to 0.
               keyboardHeight = getKeyboardHeight();
               if(keyboardHeight <= 0){
                   scrollContainer.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           positionListener.onPositionChanged();
                           keyboardAdjusting = false;
                           keyboardHeight = 0;
                       }
                   },100);
               }
               // This delayed callback ends the adjustment: it reports the settled position,
               // unregisters the listener and clears keyboardAdjusting so the next scrollTo can
               // start a new one.
               scrollContainer.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       positionListener.onPositionChanged();
                       if(rootView != null && rootView.getViewTreeObserver().isAlive()) {
                           rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                       }
                       keyboardAdjusting = false;
                   }
               },100);
           }
        }
    };
    /**
     * Pushed to the ScrollContainer when it is built. Until setScrollEnabled is called it is
     * false.
     */
    private boolean scrollEnabled = false;
    private boolean fadingEdgeEnabled = true;
    /**
     * Default fade length of 12 converted by getScreenPixels. It is applied to a new container
     * only after setScrollFadingEdgeLength has marked it as set.
     */
    private int fadingEdgeLength = com.solvavo.api.ui.KonySkin.getScreenPixels(12);
    private boolean fadingEdgeLengthSet = false;

    /**
     * Registers the pre-draw listener first, so a scroll requested before the first draw is
     * replayed. Custom drawing order is enabled so getChildDrawingOrder can apply zIndex, and
     * rootView and the input method manager are looked up from the current activity, which must
     * exist at construction.
     */
    public FlexLayout(Context context) {
        super(context);
        registerPreDrawListener();
        setChildrenDrawingOrderEnabled(true);
        scrollLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Captured before any setLayerTypeMode call so that modes other than 1 and 2 can restore
        // it.
        originalLayerType = getLayerType();
        rootView = (ViewGroup) KonyMain.getActContext().getWindow().getDecorView().findViewById(android.R.id.content);
        this.inputMethodManager = (InputMethodManager) KonyMain.getActContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.blurState = 0;
        // Currently we only support LTR
        if((KonyMain.sdkVersion >= 17) && KonyMain.targetApiLevel >= 17) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Stores the flag for the pre-draw listener and dispatchDraw and applies it right away, to
     * this view and to its parent.
     */
    public void setClipChildrenEnabled(boolean aClipChildren){
        this.clipEnabled = aClipChildren;
        updateClipping(aClipChildren);
    }

    public boolean isClipEnabled() {
        return this.clipEnabled;
    }

    private LayoutListener layoutListener;

    public void setLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    /**
     * Mode 1 selects software, mode 2 hardware, and any other value restores the type captured at
     * construction. setLayerType is skipped when the type would not change, which avoids a
     * needless layer rebuild.
     */
    public void setLayerTypeMode(int layerType){
        int setlayertype = originalLayerType;
        if(layerType == 1){
            setlayertype = View.LAYER_TYPE_SOFTWARE;
        }
        else if(layerType == 2){
            setlayertype = View.LAYER_TYPE_HARDWARE;
        }
        if(setlayertype != getLayerType()){
           setLayerType(setlayertype, null);
        }
    }

    // Odd values mean the layout direction is reversed.
    private int layoutDirectionMode = 0;
    /**
     * Maps flexType and the reverse flag to layoutDirectionMode: type 3 gives 0 or 1, types 2 and
     * 4 give 2 or 3, and other types leave the mode unchanged. Example: type 2 reversed gives 3,
     * so isReverseFlow and isReverseBoth both return true.
     */
    public void setReverseDirection(boolean flexReverseLayoutDirection) {
        if (flexType == 3) {
            if(flexReverseLayoutDirection == false)
                layoutDirectionMode = 0;
            else
                layoutDirectionMode = 1;
        }else if (flexType == 2 || flexType == 4){
            if(flexReverseLayoutDirection == false)
                layoutDirectionMode = 2;
            else
                layoutDirectionMode = 3;
        }
    }

    // Moves a scroll container back to the edge its layout starts from.
    public void resetScrollPosition() {
        // Plain containers are left alone. scrollContainer is used without a null check, so
        // getOrCreateScrollView must already have built it.
        if (isScrollContainer) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            // Vertical scrolling: mode 1 starts from the bottom, using this layout's measured
            // height as Y and resetting X to 0. Other modes keep X and move Y to 0.
            if (scrollDirection == 2) {
                if (layoutDirectionMode == 1) {
                    scrollX = 0;
                    scrollY = getMeasuredHeight();
                } else {
                    scrollY = 0;
                }
                scrollContainer.setScrollPosition(scrollX, scrollY);
            } else if (scrollDirection == 1) {
                if (layoutDirectionMode == 3) {
                    scrollX = getMeasuredWidth();
                    scrollY = 0;
                } else {
                    scrollX = 0;
                }
                scrollContainer.setScrollPosition(scrollX, scrollY);
            }
        }
    }

    public FlexLayoutParams getFlexParams() {
        return flexParams;
    }

    /**
     * Keeps the skin for refreshSkins and builds its drawable now. A clip-path drawable is
     * switched into clip mode so dispatchDraw can clip children to its shape. A null skin clears
     * the drawable, and nothing is shown until applySkin2 runs.
     */
    @Override
    public void setOffFocusSkin2(com.solvavo.api.ui.KonySkin ks) {
        normalSkin = ks;
        if (ks != null) {
            normalDrawable = ks.generateCustomDrawable();
            if(normalDrawable instanceof ClipPathDrawable){
                ((ClipPathDrawable)normalDrawable).setClipPathEnabled(true);
            }
        } else {
            normalDrawable = null;
        }
    }

    @Override
    public void setOnFocusSkin2(com.solvavo.api.ui.KonySkin ks) {
        focusSkin = ks;

        if (ks != null) {
            focusedDrawable = ks.generateCustomDrawable();
            if(focusedDrawable instanceof ClipPathDrawable){
                ((ClipPathDrawable)focusedDrawable).setClipPathEnabled(true);
            }
            setFocusable(true);
        } else {
            focusedDrawable = null;
        }
    }

    @Override
    public void applySkin2(){
        Drawable rippleDrawable = null;
        SkinDrawable sd = rippleBackground;
        if(sd != null){
            rippleDrawable = sd.toDrawable();
        }


        if(rippleDrawable != null){
            setBackgroundDrawable(rippleDrawable);
            // Clickable lets touches drive the pressed state that the ripple drawable reacts to.
            setClickable(true);
            return;
        }else if(focusedDrawable != null){
            // A StateListDrawable uses the first entry that matches, so focused and
            // pressed-enabled must come before the plain enabled entry or the focus drawable would
            // never show.
            stateBackground = new StateListDrawable();
            stateBackground.addState(FOCUSED_STATE_SET, focusedDrawable);
            stateBackground.addState(PRESSED_ENABLED_STATE_SET, focusedDrawable);
            stateBackground.addState(ENABLED_STATE_SET, normalDrawable);
            stateBackground.addState(DISABLED_STATE_SET, normalDrawable);
            if(isScrollContainer) {
                if(scrollContainer != null) {
                    scrollContainer.backgroundApplied = false;
                    scrollContainer.setBackgroundDrawable(stateBackground);
                    setBackgroundDrawable(null);
                } else {
                    setBackgroundDrawable(stateBackground);
                }
            }else{
               setBackgroundDrawable(stateBackground);
            }
        }else{
            if(isScrollContainer) {
                if(scrollContainer != null) {
                    scrollContainer.backgroundApplied = false;
                    scrollContainer.setBackgroundDrawable(normalDrawable);
                    setBackgroundDrawable(null);
                } else {
                    setBackgroundDrawable(normalDrawable);
                }
            }else{
                setBackgroundDrawable(normalDrawable);
            }
        }
        // Tinting applies when either skin enables it. The normal colour defaults to 0 without a
        // normal skin, the focus colour falls back to the normal colour, and the mode stays
        // SRC_OVER unless a normal skin supplies one.
        if ((normalSkin != null && normalSkin.isTintConfigEnabled()) ||
                (focusSkin != null && focusSkin.isTintConfigEnabled())) {
            int[][] states = {
                    ENABLED_STATE_SET,
                    FOCUSED_STATE_SET,
            };
            int normalTintColor = 0;
            if (normalSkin != null) {
                normalTintColor = normalSkin.getTintColor();
            }

            int focusTintColor = normalTintColor;
            if (focusSkin != null) {
                focusTintColor = focusSkin.getTintColor();
            }
            int[] colors = {
                    normalTintColor,
                    focusTintColor,
            };
            backgroundTint = new ColorStateList(states, colors);
            PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_OVER;
            if (normalSkin != null) {
                tintMode = normalSkin.getBackgroundTintMode();
            }

            // A scroll container without a ScrollContainer gets no tint here. It receives the tint
            // from the applySkin2 call that getOrCreateScrollView makes after building the
            // container.
            if(isScrollContainer && scrollContainer!= null) {
                ViewCompat.setBackgroundTintList(scrollContainer, backgroundTint);
                ViewCompat.setBackgroundTintMode(scrollContainer, tintMode);
            } else if (!isScrollContainer) {
                ViewCompat.setBackgroundTintList(this, backgroundTint);
                ViewCompat.setBackgroundTintMode(this, tintMode);
            }
        }

    }

    private boolean dimensionsInPixels = false;

    /**
     * Cleared by requestFlexLayout so that ensureBackground applies the skin once more.
     */
    boolean layoutApplied = false;
    /**
     * Last value given to setVisibilityFlag. It is copied to a newly built ScrollContainer and
     * compared with 0 (VISIBLE) when getChildDrawingOrder looks for a visible modal child.
     */
    private int visibility = 0;
    /**
     * Enables the position callbacks made from scrolling, child-rectangle requests and the global
     * layout listener.
     */
    private boolean scrollPositionEnabled = false;

    /**
     * Showing a modal container turns on modal accessibility and takes focus. Any other visibility
     * change of a modal container turns it off and moves focus back to the last view that was
     * announced.
     */
    public void setModal(boolean aIsModal) {
        modal = aIsModal;
    }

    /**
     * For a scroll container the flag goes to the ScrollContainer, and the pre-draw listener is
     * registered again so a pending scroll replays on the next draw; without a container only the
     * stored flag changes. Plain containers set their own visibility and then handle modal
     * accessibility.
     */
    public void setVisibilityFlag(int flag){
            visibility = flag;
        if(isScrollContainer){
            if (scrollContainer != null) {
                scrollContainer.setVisibility(flag);
                registerPreDrawListener();
            }
        } else {
            super.setVisibility(flag);
            if (modal && flag == View.VISIBLE) {
                ModalAccessibility.active = true;
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } else if (modal) {
                ModalAccessibility.active = false;
                if (ModalAccessibility.lastView != null) {
                    ModalAccessibility.lastView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    ModalAccessibility.lastView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }
    }

    /**
     * Takes effect only when this view sits in a LinearLayout. Setting the params again triggers a
     * new layout with the updated gravity.
     */
    public void setGravity(int align){
        ViewGroup.LayoutParams layoutparam = this.getLayoutParams();
        if(layoutparam instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams) layoutparam).gravity = align;
            setLayoutParams(layoutparam);
        }
    }

    /**
     * Child indexes grouped by the zIndex of their layout params; drawing follows this order.
     */
    public SparseArray<SparseIntArray> childDrawingIndexes = new SparseArray<SparseIntArray>();

    /**
     * Maps draw position i to a child index by walking the zIndex buckets in ascending key order
     * and counting their entries. Example: children 0 (zIndex 5), 1 (zIndex -1) and 2 (zIndex 2)
     * give buckets {1:[1], 2:[2], 5:[0]}, so positions 0, 1 and 2 draw children 1, 2 and 0. With
     * no buckets the default order is used.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The buckets hold child indexes, so they are rebuilt whenever children were added or
        // removed since the last build.
        if (childrenChanged)
            syncChildIndexes();
        if (childDrawingIndexes == null || childDrawingIndexes.size() <= 0) {
            return super.getChildDrawingOrder(childCount, i);
        } else {
            int counter = 0;
            // The current form's widget receives the hit rect of a visible modal child, so touches
            // can be limited to that container.
            com.solvavo.api.ui.KonyForm formWidget = null;
            if (com.solvavo.api.ui.LuaForm.getCurrentForm() != null)
                formWidget = com.solvavo.api.ui.LuaForm.getCurrentForm().getKonyForm();
            boolean isModalChildAvailable = false;
            for (int j = 0; j < childDrawingIndexes.size(); j++) {
                int key = childDrawingIndexes.keyAt(j);
                SparseIntArray array = childDrawingIndexes.get(key);
                if (array != null) {
                    for (int k = 0; k < array.size(); k++) {
                        if (i == counter) {
                            // The modal check reads the child that is returned for this draw
                            // position. The visible, non-template modal
                            // child's rect relative to the form is reported to the form widget.
                            View child = getChildAt(array.get(k));
                            if (formWidget != null && (child instanceof FlexLayout) && ((FlexLayout) child).modal && ((FlexLayout) child).visibility == 0 && !((FlexLayout) child).template) {
                                Rect modalFlexRect = new Rect();
                                int[] viewLocation = new int[2];
                                int[] rootLocation = new int[2];
                                child.getLocationInWindow(viewLocation);
                                formWidget.getLocationInWindow(rootLocation);
                                // Example: a child at window position (100, 300) inside a form at
                                // (0, 80) gives a rect starting at (100, 220).
                                int relativeLeft = viewLocation[0] - rootLocation[0], relativeTop = viewLocation[1] - rootLocation[1];
                                // A child whose width and height are both zero is skipped, so no
                                // empty hit rect is reported.
                                if (child.getWidth() > 0 || child.getHeight() > 0) {
                                    modalFlexRect.set(relativeLeft, relativeTop,
                                            relativeLeft + child.getWidth(), relativeTop + child.getHeight());
                                    formWidget.setModalFlexContainerHitRect(modalFlexRect, child);
                                }
                            }
                            return array.get(k);
                        }
                        counter++;
                    }
                }
            }
            // Reached only when i is beyond the counted entries; the form's modal hit rect is then
            // cleared and child 0 is returned.
            if (formWidget != null && !isModalChildAvailable)
                formWidget.setModalFlexContainerHitRect((Rect) null, (View) null);
            return 0;
        }
    }

    /**
     * Adds a listener that, just before drawing, reapplies the clip flag and replays the last
     * scroll request. Without a pending request, a non-reversed container is sent to the edge held
     * in pendingScrollValue.
     */
    private void registerPreDrawListener(){
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean clip = isClipEnabled();
                updateClipping(clip);
                // Lowering the flag during the replay makes the scroll methods act immediately
                // instead of posting the work for later.
                preDrawDone = false;
                if(pendingScrollType == 1)
                    scrollToEdge(pendingScrollValue);
                else if(pendingScrollType == 2)
                    scrollToPage(pendingScrollValue);
                else if(pendingScrollType == 3)
                    scrollToChild(pendingScrollWidget, smoothScroll);
                else if(pendingScrollType == 4)
                    scrollToOffset(pendingScrollX, pendingScrollY, smoothScroll);
                else if (!isReverseFlow()) {
                    scrollToEdge(pendingScrollValue);
                }
                preDrawDone = true;
                ViewTreeObserver obs = getViewTreeObserver();
                // While the KonyMain.replayScrollUntilFirstLayout flag is set, the listener stays registered until the first
                // layout has finished, so the replay runs again on later frames.
                if(!KonyMain.replayScrollUntilFirstLayout || !firstLayout) {
                    obs.removeOnPreDrawListener(this);
                    // Resetting the type after removal stops a later registration, such as one
                    // from setVisibilityFlag, from replaying a request that has already run.
                    pendingScrollType = 0;
                }
                return true;
            }
        });
    }

    /**
     * A scroll container only ever turns clipping off on itself, never back on, and lets its
     * ScrollContainer apply the flag to itself and its parent. A plain container updates its
     * parent first and then itself.
     */
    private void updateClipping(boolean clip){
        if(isScrollContainer){
            if(!clip){
                setClipChildren(false);
                setClipToPadding(false);
            }
            final ViewParent flexParent = this.getParent();
            if(flexParent instanceof ScrollContainer){
                ((ScrollContainer)flexParent).updateClipChildren(clip);
            }
        }else{
            updateParentClipping(getParent(),clip);
            setClipChildren(clip);
            setClipToPadding(clip);
        }
    }

    /**
     * Turning clipping off disables it on the parent so children can draw past its bounds. Turning
     * it on re-enables parent clipping only when the parent is not a FlexLayout with clipping off,
     * is not another group that already clips (above SDK 17), and has no child that
     * hasUnclippedChild reports.
     */
    private void updateParentClipping(ViewParent viewParent, boolean clip) {
        if (viewParent instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) viewParent;
            if (!clip) {
                parent.setClipChildren(false);
            } else if (!hasClippingAncestor(parent) && !hasUnclippedChild(parent)) {
                parent.setClipChildren(true);
            }
        }
    }

    /**
     * Checks only the given parent, not any further ancestors. It returns true for a FlexLayout
     * with clipping disabled, or, above SDK 17 where getClipChildren exists, for any other group
     * that already clips.
     */
    private boolean hasClippingAncestor(ViewGroup parent) {
        if (parent instanceof FlexLayout) {
            if (!((FlexLayout) parent).isClipEnabled()) {
                return true;
            }
        } else if (KonyMain.sdkVersion > 17 && parent.getClipChildren()) {
            return true;
        }
        return false;
    }

    /**
     * True when any direct child is a FlexLayout with clipping disabled, or, above SDK 17, a
     * ScrollContainer whose children are unclipped. One such sibling is enough to keep the shared
     * parent unclipped.
     */
    private boolean hasUnclippedChild(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View view = parent.getChildAt(i);
            if (view instanceof FlexLayout) {
                if (!((FlexLayout) view).isClipEnabled()) {
                    return true;
                }
            } else if (view instanceof ScrollContainer && KonyMain.sdkVersion > 17 && !((ScrollContainer) view).getClipChildren()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds edges, centre, size and min/max bounds as longs; the copy constructor copies all
     * twelve fields.
     */
    public static class FlexFrame {
        public long left, top, right, bottom, centerX, centerY, width, height, minWidth, maxWidth, minHeight, maxHeight;

        public FlexFrame(FlexFrame flexFrame) {
            left = flexFrame.left;
            top = flexFrame.top;
            right = flexFrame.right;
            bottom = flexFrame.bottom;
            centerX = flexFrame.centerX;
            centerY = flexFrame.centerY;
            width = flexFrame.width;
            height = flexFrame.height;
            minWidth = flexFrame.minWidth;
            maxWidth = flexFrame.maxWidth;
            minHeight = flexFrame.minHeight;
            maxHeight = flexFrame.maxHeight;
        }

        public FlexFrame() {
        }
    }

    /**
     * Resolved pixel frame: onLayout places the child at (x, y) with this width and height, and
     * computeContentSize adds the margins for stacking layouts.
     */
    public static class Frame {
        /**
         * Position of the widget in x direction
         */
        public int x;
        /**
         * Position of the widget in y direction
         */
        public int y;
        /**
         * Size of margin in left
         */
        public int marginLeft;
        /**
         * Size of margin in top
         */
        public int marginTop;
        /**
         * Size of margin in right
         */
        public int marginRight;
        /**
         * Size of margin in bottom
         */
        public int marginBottom;

        /**
         * Width of the widget
         */
        public int width;
        /**
         * Height of the widget
         */
        public int height;

        /**
         * A field-by-field copy, so the copy can change without affecting the source frame.
         */
        public Frame(Frame frame) {
            x = frame.x;
            y = frame.y;
            marginLeft = frame.marginLeft;
            marginTop = frame.marginTop;
            marginRight = frame.marginRight;
            marginBottom = frame.marginBottom;
            width = frame.width;
            height = frame.height;
        }

        public Frame() {
        }
    }

    /**
     * Carries the unresolved packed specs for a child's size, edges, centre, bounds, content size
     * and gutters, plus the resolved Frame that onLayout reads. A spec left at
     * 9221120237041090560L counts as unset, and the code falls back to a default for it.
     */
    public static class FlexLayoutParams extends ViewGroup.LayoutParams {


        /**
         * Packed by Measure: a number's bits with a unit tag, resolved to pixels by
         * Measure.resolveSpec.
         */
        public long widthSpec, heightSpec, leftSpec, topSpec, rightSpec, bottomSpec, centerXSpec, centerYSpec,
                minWidthSpec, maxWidthSpec, minHeightSpec, maxHeightSpec, contentWidthSpec, contentHeightSpec;
        /**
         * -1 by default. Values of 1 or less all share bucket key 1 in syncChildIndexes, and only
         * higher values get a bucket of their own.
         */
        public int zIndex;
        public LayoutChangeListener layoutChangeListener;


        public short minWidthMode;
        public short maxWidthMode;
        public short minHeightMode;
        public short maxHeightMode;
        public long gutterXSpec, gutterYSpec;

        /**
         * Written during measurement and read by onLayout. A child whose params have no frame is
         * not repositioned.
         */
        public Frame frame;
        public FlexFrame flexFrame;
        /**
         * Defaults to the centre. Both onLayout and measureSelf apply it through
         * TransformUtil.applyAnchorPoint.
         */
        public float anchorX = 0.5f;
        public float anchorY = 0.5f;


        public void setLayoutChangeListener(LayoutChangeListener layoutChangeListener) {
            this.layoutChangeListener = layoutChangeListener;
        }

        /**
         * Starts every spec at the unset sentinel, so the resolution code can tell which were
         * never given. A zIndex of -1 puts the child in the default drawing bucket.
         */
        public FlexLayoutParams(int width, int height) {
            super(width, height);
            minWidthMode = 0;
            maxWidthMode = 0;
            minHeightMode = 0;
            maxHeightMode = 0;

            widthSpec = heightSpec = leftSpec = topSpec = rightSpec = bottomSpec = centerXSpec = centerYSpec
                    = minWidthSpec = maxWidthSpec = minHeightSpec = maxHeightSpec = 9221120237041090560L;
            contentHeightSpec = contentWidthSpec = 9221120237041090560L;
            zIndex = -1;
            gutterXSpec = gutterYSpec = 9221120237041090560L;
        }

        /**
         * Copies the specs, zIndex, anchors and listener, and deep-copies frame and flexFrame. The
         * min/max modes are set to 0 and the gutters to unset instead of being taken from the
         * source.
         */
        public FlexLayoutParams(FlexLayoutParams source) {
            super(source);
            this.minWidthMode = 0;
            this.maxWidthMode = 0;
            this.minHeightMode = 0;
            this.maxHeightMode = 0;
            this.gutterXSpec = this.gutterYSpec = 9221120237041090560L;

            widthSpec = source.widthSpec;
            heightSpec = source.heightSpec;
            leftSpec = source.leftSpec;
            topSpec = source.topSpec;
            rightSpec = source.rightSpec;
            bottomSpec = source.bottomSpec;
            centerXSpec = source.centerXSpec;
            centerYSpec = source.centerYSpec;
            minWidthSpec = source.minWidthSpec;
            maxWidthSpec = source.maxWidthSpec;
            minHeightSpec = source.minHeightSpec;
            maxHeightSpec = source.maxHeightSpec;
            zIndex = source.zIndex;

            minHeightSpec = source.minHeightSpec;
            maxHeightSpec = source.maxHeightSpec;
            contentWidthSpec = source.contentWidthSpec;
            contentHeightSpec = source.contentHeightSpec;
            anchorX = source.anchorX;
            anchorY = source.anchorY;

            // Separate frames keep later writes to one params object from moving the other child.
            if(source.frame!=null)
                this.frame = new Frame(source.frame);
            if(source.flexFrame != null)
                this.flexFrame = new FlexFrame(source.flexFrame);

            this.layoutChangeListener = source.layoutChangeListener;
        }
    }

    /**
     * Gives the params a fresh Frame and drops any earlier one. measureSelf and getContentWidth
     * read this frame, so it must be called before the first measure.
     */
    public void setFlexParams(FlexLayoutParams params) {
        this.flexParams = params;
        params.frame = new Frame();
    }

    public ViewGroup getRootContainer() {
        return this;
    }

    @Override
    public long getFlexContainerWidth() {
        // Used as the width spec whenever flexParams.widthSpec is unset.
        return BrowserProperties.getDefaultSpec("FlexContainerWidth");
    }

    @Override
    public long getFlexContainerHeight() {
        return BrowserProperties.getDefaultSpec("FlexContainerHeight");
    }

    /**
     * Remove the child view from the container
     *
     * @param child view object to be removed.
     */
    public void removeChildView(View child) {
        // Marking the children as changed makes the next measure or draw rebuild the zIndex
        // buckets, whose stored indexes would otherwise point past or at the wrong children.
        super.removeView(child);
        childrenChanged = true;
    }

    /**
     * Add the child to the container
     *
     * @param child view object to be added
     */
    public void addChildView(View child) {
        super.addView(child);
        childrenChanged = true;
        if (accessibilityGrouping) {
            setChildAccessibility(child);
        }
    }

    /**
     * Add the child at the specified index
     *
     * @param child view object to be added
     * @param index index at which view object should be added.
     */
    public void addChildAt(View child, int index) {
        // An index beyond the child count is clamped to the end: index 9 with 3 children inserts
        // at 3.
        super.addView(child, index>getChildCount()?getChildCount():index);
        childrenChanged = true;
        if (accessibilityGrouping) {
            setChildAccessibility(child);
        }
    }

    /**
     * Add the child at the specified index
     *
     * @param child view object to be added
     * @param index index at which view object should be added.
     */
    public void addChildAtWithParams(View child, int index, ViewGroup.LayoutParams params) {
        // Same clamping as addChildAt, with the given params attached to the child.
        super.addView(child, index>getChildCount()?getChildCount():index, params);
        childrenChanged = true;
        if (accessibilityGrouping) {
            setChildAccessibility(child);
        }
    }

    /**
     * Add the child to the container
     *
     * @param child view object to be added
     */
    public void addChildWithParams(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        childrenChanged = true;
        int childCount = getChildCount() - 1;
        if (accessibilityGrouping) {
            setChildAccessibility(child);
        }
    }

    public interface FlexTag{

    }

    private int[] margins;

    /**
     * Expects at least four values in left, top, right, bottom order. A scroll container stores
     * them in scrollLayoutParams for the ScrollContainer, while a plain one updates its own params
     * only if they support margins. The array is also kept for setMinBoxHeight.
     */
    public void setFlexMargins(int[] margins) {
        this.margins = margins;

        int left = margins[0];
        int top = margins[1];
        int right = margins[2];
        int bottom = margins[3];

        if(isScrollContainer){
            scrollLayoutParams.setMargins(left, top, right, bottom);
            if (scrollContainer != null) {
                scrollContainer.setLayoutParams(scrollLayoutParams);
            }
        }else {
            ViewGroup.LayoutParams layoutparam = this.getLayoutParams();
            if (layoutparam instanceof ViewGroup.MarginLayoutParams) {
                ((MarginLayoutParams) layoutparam).setMargins(left, top, right, bottom);
                setLayoutParams(layoutparam);
            }
        }
    }

    /**
     * Copies the four values without applying them to the view; getComputedPadding converts them
     * when asked.
     */
    public void setFlexPadding(int[] padding) {
        this.padding = new Rect();
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];
    }

    public void setDimensionsInPixels(boolean dimensionsInPixels) {
        this.dimensionsInPixels = dimensionsInPixels;
    }

    /**
     * Returns the form's padding when the ScrollContainer sits directly in a form, and the raw
     * values when they are pixels. Otherwise each side, top and bottom included, is a percentage
     * of the parent's content width: 5 with a width of 400 gives 5 * 400 / 100 = 20, and integer
     * division makes 3% of 250 give 7.
     */
    public Rect getComputedPadding() {
        if (scrollContainer != null && scrollContainer.getParent() instanceof com.solvavo.api.ui.KonyForm) {
            return ((com.solvavo.api.ui.KonyForm)scrollContainer.getParent()).getPadding();
        }

        if (dimensionsInPixels) {
            return padding;
        }

        if (padding != null) {
            final int parentWidth;
            if (scrollContainer != null) {
                // The view returned here must sit inside a FlexLayout, because its parent is cast
                // without a check.
                final View parentView = getOrCreateScrollView();
                final FlexLayout pv = (FlexLayout) parentView.getParent();
                parentWidth = pv.getContentWidth();
            } else {
                // A plain container outside a FlexLayout has no width to scale against, so it
                // returns null.
                if (!(getParent() instanceof FlexLayout)) return null;
                final ViewParent parent = getParent();
                parentWidth = ((FlexLayout) parent).getContentWidth();
            }
            computedPadding = new Rect();

            int left = padding.left;
            int top = padding.top;
            int right = padding.right;
            int bottom = padding.bottom;

            computedPadding.left = left * parentWidth / 100;
            computedPadding.top = top * parentWidth / 100;
            computedPadding.right = right * parentWidth / 100;
            computedPadding.bottom = bottom * parentWidth / 100;
        }
        return computedPadding;
    }

    /**
     * This method returns the gutter row(Margin Y) in pixels.
     */
    public int getGutterY() {
        // Resolves against the content height, so with the default percent unit a gutter of 5 on a
        // 600 px container gives 30. An unset gutter gives 0.
        int gutterY = 0;
        if (flexParams.gutterYSpec != 9221120237041090560L) {
            gutterY = (int) Measure.resolveSpec(flexParams.gutterYSpec, dimensionUnit, getContentHeight());
        }
        return gutterY;
    }

    /**
     * This method returns the gutter column(Margin X) in pixels.
     */
    public int getGutterX() {
        // Same as getGutterY but resolved against the content width.
        int gutterX = 0;
        if (flexParams.gutterXSpec != 9221120237041090560L) {
            gutterX = (int) Measure.resolveSpec(flexParams.gutterXSpec, dimensionUnit, getContentWidth());
        }
        return gutterX;

    }

    /**
     * Clears the flag so ensureBackground applies the skin again.
     */
    public void requestFlexLayout() {
        layoutApplied = false;
        ensureBackground();
    }

    /**
     * Detaches the drawables' callbacks, drops blur and background, and empties both the
     * ScrollContainer and this layout. The global layout listener is removed, and rootView
     * cleared, only while rootView's observer is still alive.
     */
    public void release() {
        if(normalDrawable != null){
            normalDrawable.setCallback(null);
            com.solvavo.api.ui.KonySkin.cleanDrawable(normalDrawable);
        }
        if(focusedDrawable != null){
            focusedDrawable.setCallback(null);
        }
        removeBlur();
        setBackgroundDrawable(null);
        normalDrawable = null;
        focusedDrawable = null;
        blurOverlay = null;
        if(scrollContainer!=null){
            scrollContainer.removeAllViews();
        }
        if (rootView != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            rootView = null;
        }
        if (inputMethodManager != null) {
            inputMethodManager = null;
        }
        pendingScrollWidget = null;
        scrollContainer = null;
        removeAllViews();
    }

    /**
     * Regenerates both drawables from the stored skins and applies them. A non-null focus skin
     * also makes the view focusable again.
     */
    public void refreshSkins() {
        setOffFocusSkin2(normalSkin);
        setOnFocusSkin2(focusSkin);
        applySkin2();
    }

    /**
     * Applies the skin once and then does nothing until requestFlexLayout clears the flag.
     */
    public void ensureBackground() {
        if (layoutApplied)
            return;
        applySkin2();
        layoutApplied = true;
    }

    /**
     * Clears the buckets only when children changed, and rebuilds them only when empty, so an
     * unchanged child list keeps its buckets. Every child must carry FlexLayoutParams, because
     * they are cast without a check.
     */
    protected void syncChildIndexes() {
        if (childDrawingIndexes != null && childrenChanged) {
            childDrawingIndexes.clear();
            childrenChanged = false;
        }

        if (childDrawingIndexes != null && childDrawingIndexes.size() == 0) {
            for (int i = 0; i < getChildCount(); i++) {
                SparseIntArray array = null;
                FlexLayoutParams flexParams = (FlexLayoutParams) getChildAt(i).getLayoutParams();
                if (flexParams.zIndex > 1) {
                    array = childDrawingIndexes.get(flexParams.zIndex);
                    if (array == null)
                        array = new SparseIntArray();
                    // Keys within a bucket run 0, 1, 2, and so on, so append keeps them sorted and
                    // getChildDrawingOrder reads them back in insertion order.
                    array.append(array.size(), i);
                    childDrawingIndexes.put(flexParams.zIndex, array);
                } else {
                    array = childDrawingIndexes.get(1);
                    if (array == null)
                        array = new SparseIntArray();
                    array.append(array.size(), i);
                    childDrawingIndexes.put(1, array);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled container reports the touch as handled without passing it on, so its children
        // receive no touches.
        if (isEnabled()) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are swallowed the same way while disabled.
        if (isEnabled()) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

    private boolean horizontalScrollBarVisible = true;
    private boolean verticalScrollBarVisible = true;

    /**
     * The scroll direction is not meaningful for regular container.
     * However, when it transforms to a scroll view,
     * the scroll direction must be specified.
     */
    private int scrollDirection = 1;

    /**
     * Handed to the pull-to-refresh wrapper when getOrCreateScrollView builds it.
     */
    private ScrollEventsListener customScrollListener;

    /**
     * Values used here: 1 scrolls along X, 2 along Y, 3 along both, and 4 is swapped in while
     * setScrollingEnabled(false) is in effect. The value is stored for a container built later and
     * forwarded to an existing one.
     */
    public void setScrollDirection(int direction) {
        scrollDirection = direction;
        if(scrollContainer != null) {
            scrollContainer.setScrollDirection(direction);
        }
    }

    /**
     * A container built later enables its horizontal bar only when this is true; a hidden vertical
     * bar there turns both bars off.
     */
    public void setHorizontalScrollBarVisible(boolean visible) {
        horizontalScrollBarVisible = visible;
        if(scrollContainer != null) {
            scrollContainer.setHorizontalScrollBarEnabled(visible);
        }
    }

    public void setVerticalScrollBarVisible(boolean visible) {
        verticalScrollBarVisible = visible;
        if(scrollContainer != null) {
            scrollContainer.setVerticalScrollBarEnabled(visible);
        }
    }

    public void setScrollEnabled(boolean pEnabled) {
        scrollEnabled = pEnabled;

        if(scrollContainer != null) {
            scrollContainer.setScrollEnabled(pEnabled);
        }
    }

    /**
     * Targets the widget's left and top within the content. With automation enabled it starts from
     * the current offset and replaces only the axis the direction uses (both for 3). Example:
     * direction 2, current X 30, widget top 480 gives (30, 480). smoothScroll alone chooses
     * between an animated scroll and a jump.
     */
    private void scrollToWidget(final CollapsibleScrollView view2d, View widget) {
        if(widget == null) {
            return;
        }
        int scrollX;
        int scrollY;
        scrollX = widget.getLeft();
        scrollY = widget.getTop();
        if (KonyApplication.automationEnabled) {
            scrollX = view2d.getScrollX();
            scrollY = view2d.getScrollY();
            if (scrollDirection == 2) {
                scrollY = widget.getTop();
            } else if (scrollDirection == 1) {
                scrollX = widget.getLeft();
            } else if (scrollDirection == 3) {
                scrollX = widget.getLeft();
                scrollY = widget.getTop();
            }
        }

        if(view2d != null && scrollContainer != null) {
            if (preDrawDone && smoothScroll) {
                view2d.smoothScrollToPosition(scrollX, scrollY);
            } else if(smoothScroll) {
                view2d.smoothScrollToPosition(scrollX, scrollY);
            } else {
                view2d.scrollTo(scrollX, scrollY);
            }
            // The pending request is cleared only when a scroll actually ran, so a call made
            // without a container stays pending for the replay.
            pendingScrollType=0;
        }
    }

    /**
     * Records the request first, so the pre-draw listener can replay it when there is no container
     * yet or no draw has happened. Before the first pre-draw it scrolls at once; afterwards it
     * posts to the ScrollContainer, invalidating before it scrolls.
     */
    public void scrollToChild(final View widget, boolean bSmoothScrollTo) {
        pendingScrollType = 3;
        pendingScrollWidget = widget;
        smoothScroll = bSmoothScrollTo;
        if(scrollContainer == null) {
            return;
        }
        final CollapsibleScrollView view2d = scrollContainer;
        if(!preDrawDone) {
            scrollToWidget(view2d, widget);
        } else {
            view2d.post(new Runnable() {
                public void run() {
                    if(view2d!=null) {
                        invalidate();
                        scrollToWidget(view2d, widget);
                    }
                }
            });
        }
    }

    /**
     * Scrolls to the start edge, which is (0, 0), except in two-way mode 3: there direction 1
     * resets only X and keeps Y, and direction 2 resets only Y and keeps X. After a pre-draw it
     * animates and clears the pending type; before one it jumps and leaves the type for the
     * replay.
     */
    private void scrollEdgeOf(CollapsibleScrollView view2d, int direction) {
        int scrollX = 0;
        int scrollY = 0;
        if(view2d != null && scrollContainer != null) {
            if(scrollDirection == 3) {
                if(direction == 1) {
                    scrollY = view2d.getScrollY();
                } else if(direction == 2) {
                    scrollX = view2d.getScrollX();
                }
            }
            if (preDrawDone) {
                view2d.smoothScrollToPosition(scrollX, scrollY);
                pendingScrollType=0;
            } else {
                view2d.scrollTo(scrollX, scrollY);
            }
        }
    }

    /**
     * Same record-then-act pattern as scrollToChild, using scrollEdgeOf.
     */
    public void scrollToEdge(final int direction) {
        pendingScrollType=1;
        pendingScrollValue = direction;

        if(scrollContainer == null) {
            return;
        }
        final CollapsibleScrollView view2d = scrollContainer;
        if(!preDrawDone) {
            scrollEdgeOf(view2d, direction);
        } else {
            view2d.post(new Runnable() {
                public void run() {
                    if(view2d!=null) {
                        invalidate();
                        scrollEdgeOf(view2d, direction);
                    }
                }
            });
        }
    }

    /**
     * Direction 2 resets only Y in two-way mode; every other mode goes to (0, 0).
     */
    public void scrollToStart() {
       scrollToEdge(2);
    }

    /**
     * Delegates to scrollToPage with direction 2.
     */
    public void scrollToEnd() {
        scrollToPage(2);
    }

    /**
     * Targets the content child's full measured width or height. Directions 1 and 4 move X,
     * direction 2 moves Y, and direction 3 chooses by the argument: 1 X, 2 Y, 3 both. Example:
     * content 2000 px high with an 800 px viewport at scrollY 1200 gives 1200 + 800 = 2000, so it
     * returns early.
     */
    private void scrollPageOf(CollapsibleScrollView view2d, int direction) {
        if(view2d == null || view2d.getChildCount()==0 || scrollContainer == null)
            return;
        int childWidth = view2d.getChildAt(0).getMeasuredWidth();
        int childHeight =  view2d.getChildAt(0).getMeasuredHeight();
        // The right and bottom edges of the visible area in content coordinates, compared with the
        // content size to see if the end is already shown.
        int currScrolledXPos = view2d.getScrollX()+view2d.getMeasuredWidth();
        int currScrolledYPos = view2d.getScrollY()+view2d.getMeasuredHeight();

        int scrollX = 0;
        int scrollY = 0;

        if (scrollDirection == 1 || scrollDirection == 4) {
            if(currScrolledXPos == childWidth) {
                return;
            }
            scrollX = childWidth;
        } else if(scrollDirection == 2) {
            if(currScrolledYPos == childHeight) {
                return;
            }
            scrollY = childHeight;
        } else if(scrollDirection == 3) {
            if(direction == 1) {
                if(currScrolledXPos == childWidth) {
                    return;
                }
                scrollX = childWidth;
                scrollY = view2d.getScrollY();
            } else if(direction == 2) {
                if(currScrolledYPos == childHeight) {
                    return;
                }
                scrollX = view2d.getScrollX();
                scrollY = childHeight;
            } else if(direction == 3) {
                if(currScrolledXPos == childWidth && currScrolledYPos == childHeight ) {
                    return;
                }
                scrollX = childWidth;
                scrollY = childHeight;

            }
        }
        if (preDrawDone) {
            view2d.smoothScrollToPosition(scrollX, scrollY);
            pendingScrollType = 0;
        } else {
            view2d.scrollTo(scrollX, scrollY);
        }
    }

    /**
     * Same record-then-act pattern as scrollToEdge, using scrollPageOf.
     */
    public void scrollToPage(final int direction) {
        pendingScrollType=2;
        pendingScrollValue = direction;

        if(scrollContainer == null) {
            return;
        }
        final CollapsibleScrollView view2d = scrollContainer;

        if(!preDrawDone) {
            scrollPageOf(view2d, direction);
        } else {
            view2d.post(new Runnable() {
                public void run() {
                    invalidate();
                    scrollPageOf(view2d, direction);
                }
            });
        }
    }

    public void setFadingEdgeEnabled(boolean isEnable) {
        fadingEdgeEnabled = isEnable;
        if(scrollContainer != null) {
            scrollContainer.setHorizontalFadingEdgeEnabled(isEnable);
            scrollContainer.setVerticalFadingEdgeEnabled(isEnable);
        }
    }

    /**
     * The length is converted by getScreenPixels and marked as set, so a container built later
     * also receives it.
     */
    public void setScrollFadingEdgeLength(int length) {
        fadingEdgeLength = com.solvavo.api.ui.KonySkin.getScreenPixels(length);
        fadingEdgeLengthSet = true;
        if(scrollContainer != null) {
            scrollContainer.setFadingEdgeLength(fadingEdgeLength);
        }
    }

    /**
     * Takes packed specs and resolves them against the ScrollContainer's measured size: 50% on an
     * 800 px wide container gives X 400. It never posts, and without a container it only records
     * the request for the replay.
     */
    public void scrollToOffset(long x, long y, boolean animate) {
        pendingScrollType=4;
        pendingScrollX=x;
        pendingScrollY=y;
        if (scrollContainer != null) {
            int scrollx = (int) Measure.resolveSpec(x, dimensionUnit, scrollContainer.getMeasuredWidth());
            int scrolly = (int) Measure.resolveSpec(y, dimensionUnit, scrollContainer.getMeasuredHeight());
            if (animate) {
                scrollContainer.smoothScrollToPosition(scrollx, scrolly);
            } else {
                scrollContainer.scrollTo(scrollx, scrolly);
            }
        }
    }

    /**
     * Disabling saves the current direction and switches to 4, and enabling restores the saved
     * one. Repeated calls with the same value return early, so the saved direction is never
     * overwritten by 4.
     */
    public void setScrollingEnabled(boolean bEnableScrolling) {
        if(scrollingEnabled == bEnableScrolling) {
            return;
        }
        scrollingEnabled = bEnableScrolling;
        if(!bEnableScrolling) {
            scrollDirectionSaved = scrollDirection;
            scrollDirection = 4;
            if(scrollContainer != null) {
                scrollContainer.setScrollDirection(4);
            }
        } else {
            scrollDirection = scrollDirectionSaved;
            if(scrollContainer != null) {
                scrollContainer.setScrollDirection(scrollDirection);
            }
        }
    }

    /**
     * Like the other bounce and over-scroll setters, it returns early when the value is unchanged,
     * and otherwise stores it for getOrCreateScrollView and forwards it to an existing container.
     */
    public void setBounces(boolean bEnableBounces) {
        if(bouncesEnabled == bEnableBounces) {
            return;
        }
        bouncesEnabled = bEnableBounces;
        if(scrollContainer != null) {
            scrollContainer.setBouncesEnabled(bEnableBounces);
        }
    }

    public void setHorizontalBounces(boolean bEnableHorizontalBounces) {
        if(horizontalBounces == bEnableHorizontalBounces) {
            return;
        }
        horizontalBounces = bEnableHorizontalBounces;
        if(scrollContainer != null) {
            scrollContainer.setHorizontalBouncesEnabled(bEnableHorizontalBounces);
        }
    }

    public void setVerticalBounces(boolean bEnableVerticalBounces) {
        if(verticalBounces == bEnableVerticalBounces) {
            return;
        }
        verticalBounces = bEnableVerticalBounces;
        if(scrollContainer != null) {
            scrollContainer.setVerticalBouncesEnabled(bEnableVerticalBounces);
        }
    }

    public void setOverScrollX(int bOverScrollX) {
        if(overScrollX == bOverScrollX) {
            return;
        }
        overScrollX = bOverScrollX;
        if(scrollContainer != null) {
            scrollContainer.setOverScrollModeX(bOverScrollX);
        }
    }

    public void setOverScrollY(int bOverScrollY) {
        if(overScrollY == bOverScrollY) {
            return;
        }
        overScrollY = bOverScrollY;
        if(scrollContainer != null) {
            scrollContainer.setOverScrollModeY(bOverScrollY);
        }
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    @Override
    public int getContentHeight() {
        // For a scroll container this is the ScrollContainer's viewport height, not the content
        // height.
        if (isScrollContainer && scrollContainer != null)
            return scrollContainer.getMeasuredHeight();
        return getMeasuredHeight();
    }

    @Override
    public int getContentWidth() {
        // A scroll container reports its viewport width. An unmeasured plain container falls back
        // to the frame width written by measureSelf, which gives percentage padding and gutters a
        // value before measurement.
        if (isScrollContainer && scrollContainer != null) {
            return scrollContainer.getMeasuredWidth();
        }

        if (getLayoutParams() instanceof FlexLayoutParams && getMeasuredWidth() == 0)
            return ((FlexLayoutParams) getLayoutParams()).frame.width;
        return getMeasuredWidth();
    }

    @Override
    public int getInnerWidth() {
        // Only a scroll container that has not been measured yet falls back to the frame width;
        // all other cases use the measured width.
        if (isScrollContainer && scrollContainer != null && getLayoutParams() instanceof FlexLayoutParams && getMeasuredWidth() == 0)
            return ((FlexLayoutParams) getLayoutParams()).frame.width;
        return getMeasuredWidth();
    }

    @Override
    public int getInnerHeight() {
        return getMeasuredHeight();
    }

    /**
     * Used to skip the layoutChild call in measureSelf and the default edge scroll in the pre-draw
     * listener.
     */
    public boolean isReverseFlow() {
        if(layoutDirectionMode == 1 || layoutDirectionMode==3)
            return true;
        return false;
    }

    /**
     * True only for mode 3, which setReverseDirection sets for a reversed flexType 2 or 4.
     */
    public boolean isReverseBoth() {
        if(layoutDirectionMode==3)
            return true;
        return false;
    }

    /**
     * Applies only to fill-parent-height containers. The box height is first adjusted for any
     * stored margins; if the measured height already reaches the result nothing changes, otherwise
     * it becomes the minimum height and, inside a LinearLayout, the fixed height param.
     */
    public void setMinBoxHeight(int boxHeight) {
        if (!fillParentHeight) return;
        int minHeight = boxHeight;
        if (margins != null) {
            minHeight = LayoutUtil.adjustForMargins(boxHeight, margins);
        }
        if (getMeasuredHeight() >= minHeight) return;
        setMinimumHeight(minHeight);
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
            params.height = minHeight;
            setLayoutParams(params);
        }
    }

    public void setScrollEventListener(ScrollEventListener listener) {
        scrollEventListener = listener;
    }

    public void setVerticalIndex(int vertical) {

    }

    /**
     * Builds the ScrollContainer on the first call and copies every stored visibility,
     * accessibility, bar, fade, bounce and scroll setting into it. It then applies the skin and
     * adds this layout as its child, so this view must not already have a parent. Later calls
     * return the existing view, and the wrapper takes its place when pull to refresh is enabled.
     */
    public ViewGroup getOrCreateScrollView() {
        if (scrollContainer != null) {
            if (pullToRefreshEnabled) {
                return pullToRefreshContainer;
            } else {
                return scrollContainer;
            }
        }
        scrollContainer = new ScrollContainer(KonyMain.getActivityContext());
        scrollContainer.setId(333);
        scrollContainer.setScrollContainer(true);
        scrollContainer.setVisibility(visibility);
        // Running this again now routes the stored description to the new container, since
        // setAccessibilityText only reaches scrollContainer once it exists.
        if(accessibilityText!=null){
            setAccessibilityText(accessibilityText, accessibilityHide);
        }
        // A container marked not important for accessibility passes that to the scroll view,
        // hiding descendants too when requested.
        if (KonyMain.sdkVersion >= 16 && getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO) {
            scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (accessibilityHide) {
                scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
        // The horizontal bar is enabled when requested, but a hidden vertical bar turns both bars
        // off.
        if (horizontalScrollBarVisible)
            scrollContainer.setHorizontalScrollBarEnabled(true);
        if (verticalScrollBarVisible)
            scrollContainer.setVerticalScrollBarEnabled(true);
        else {
            scrollContainer.setHorizontalScrollBarEnabled(false);
            scrollContainer.setVerticalScrollBarEnabled(false);
        }
        if (fadingEdgeEnabled) {
            scrollContainer.setVerticalFadingEdgeEnabled(true);
            scrollContainer.setHorizontalFadingEdgeEnabled(true);
        } else {
            scrollContainer.setVerticalFadingEdgeEnabled(false);
            scrollContainer.setHorizontalFadingEdgeEnabled(false);
        }
        if(fadingEdgeLengthSet) {
            scrollContainer.setFadingEdgeLength(fadingEdgeLength);
        }
        if(!bouncesEnabled) {
            scrollContainer.setBouncesEnabled(false);
        }
        if(!horizontalBounces) {
            scrollContainer.setHorizontalBouncesEnabled(false);
        }
        if(!verticalBounces) {
            scrollContainer.setVerticalBouncesEnabled(false);
        }
        scrollContainer.setOverScrollModeX(overScrollX);
        scrollContainer.setOverScrollModeY(overScrollY);
        // Runs after scrollContainer is assigned, so a scroll container's background and tint move
        // onto the new view and this view's own background is cleared.
        applySkin2();
        scrollContainer.setScrollEnabled(scrollEnabled);
        scrollContainer.setScrollDirection(scrollDirection);
        scrollContainer.setLayoutParams(scrollLayoutParams);
        scrollContainer.addView(this);
        ViewGroup returnView = scrollContainer;
        if (pullToRefreshEnabled) {
            // Only directions 1 and 2 are wrapped. The wrapper gets the scroll view and listener,
            // and the scroll view's own over-scroll is turned off.
            if (scrollDirection == 1
                    || scrollDirection == 2) {
                pullToRefreshContainer = new CommonPullRefresh(KonyMain.getActivityContext(), true, true, this.scrollLayoutParams);
                returnView = pullToRefreshContainer;
                scrollContainer.setOverScrollEnabled(false);
                if(this.scrollDirection == 1) {
                    pullToRefreshContainer.setContainerType(1);
                }
                pullToRefreshContainer.setScrollView(scrollContainer);
                pullToRefreshContainer.setScrollEventsListener(customScrollListener);
            }
        }
        return returnView;

    }

    /**
     * Must be set before getOrCreateScrollView and the first measure, since background, clipping
     * and measuring all branch on it.
     */
    public void setScrollContainerMode(boolean isScrollContainer) {
        this.isScrollContainer = isScrollContainer;
    }

    public void setFillParentWidth(boolean flag) {
        fillParentWidth = flag;
    }

    public void setFillParentHeight(boolean flag) {
        fillParentHeight = flag;
    }

    /**
     * Dimension specs pack a double's bits with a unit; bits 0x30000000 hold the unit.
     */
    public static class Measure {

        /**
         * Doubles are rounded to whole numbers before packing, and NaN stays unset; Integers are
         * packed as they are; any other type returns the unset sentinel. Example: 12.6 with the dp
         * unit packs 13.0 tagged 268435456L.
         */
        public static long toUnitSpec(Object value, long unit) {
            long result = 9221120237041090560L;
            if (value instanceof Double) {
                if (!(((Double) value).isNaN())) {
                    long doubleValue = Double.doubleToLongBits(Double.valueOf(Math.round((Double) value)));
                    result = combineSpec(doubleValue, unit);
                }
            } else if (value instanceof Integer) {
                double doubleValue = ((Integer) value).doubleValue();
                long converted = Double.doubleToLongBits(doubleValue);
                result = combineSpec(converted, unit);
            }

            return result;
        }

        /**
         * Numbers get unit 0, so the caller's default unit applies when they are resolved. Strings
         * are lower-cased and matched by suffix: dp gives 268435456L, % gives 536870912L, px gives
         * 805306368L, and no suffix gives unit 0. Undefined, null and nil return the unset
         * sentinel.
         */
        public static long parseUnitSpec(Object value) {
            long result = 9221120237041090560L;
            long doubleValue;

            if (value == JSUndefined.jsUndefined || value == JSNull.jsNull) {
                return result;
            } else if (value instanceof Double) {
                doubleValue = Double.doubleToLongBits(Double.valueOf(Math.round((Double) value)));
                result = combineSpec(doubleValue, 0L);
            } else if (value instanceof Integer) {
                doubleValue = Double.doubleToLongBits(((Integer) value).doubleValue());
                result = combineSpec(doubleValue, 0L);
            } else if (value == LuaNil.nil) {
                return result;
            } else {
                // Any other object is cast to String, so a value of another type throws
                // ClassCastException here.
                String v = ((String) value).toLowerCase();
                Object val = null;
                if (v.endsWith("dp")) {
                    val = CommonUtil.getConvertedParamValue(v.substring(0, v.length() - 2), 1);
                    if (val != null) {
                        doubleValue = Double.doubleToLongBits(Double.valueOf(Math.round((Double) val)));
                        result = combineSpec(doubleValue, 268435456L);
                    }
                } else if (v.endsWith("%")) {
                    val = CommonUtil.getConvertedParamValue(v.substring(0, v.length() - 1), 1);
                    if (val != null) {
                        // Percentages are not rounded, so 33.3% keeps 33.3, while dp, px and bare
                        // values are rounded.
                        doubleValue = Double.doubleToLongBits(Double.valueOf((Double)val));
                        result = combineSpec(doubleValue, 536870912L);
                    }
                } else if (v.endsWith("px")) {
                    val = CommonUtil.getConvertedParamValue(v.substring(0, v.length() - 2), 1);
                    if (val != null) {
                        doubleValue = Double.doubleToLongBits(Double.valueOf(Math.round((Double) val)));
                        result = combineSpec(doubleValue, 805306368L);
                    }
                } else {
                    // The original object is converted rather than the lower-cased string, which
                    // matters only for its letter case.
                    val = CommonUtil.getConvertedParamValue(value, 1);
                    if (val != null) {
                        doubleValue = Double.doubleToLongBits(Double.valueOf(Math.round((Double) val)));
                        result = combineSpec(doubleValue, 0L);
                    }
                }
            }
            return result;
        }


        /**
         * Clears the unit bits in the value's bit pattern and ORs in the unit's bits; with unit 0
         * it simply clears them. Any bits of unitId outside 0x30000000L are dropped.
         */
        private static long combineSpec(long unitValue, long unitId) {
            final long unitMask = 0x30000000L;
            final long result = ~unitMask & unitValue | unitMask & unitId;
            return result;
        }

        /**
         * Gets the unit involved in the resolution of the value.
         *
         * @param unitSpec
         * @return
         */
        public static long getUnitType(long unitSpec) {
            // A result of 0 means no unit was given, and resolveSpec then uses the caller's
            // default unit.
            final long unitMask = 0x30000000L;
            return unitSpec & unitMask;
        }

        /**
         * Strips the unit bits so the rest can be read back with longBitsToDouble.
         */
        private static long getUnitValue(long unitSpec) {
            final long unitMask = 0x30000000L;
            final long result = ~unitMask & unitSpec;
            return result;
        }

        /**
         * Turns a packed spec into pixels. Integer.MAX_VALUE maps to MATCH_PARENT and
         * Integer.MIN_VALUE to WRAP_CONTENT, and an unset value comes back as the unset sentinel.
         * dp goes through getScreenPixels after truncation to int, a percentage takes that share
         * of remainingSpace, and px or any other unit is used as it is; the result is rounded.
         */
        public static long resolveSpec(long unitSpec, long defaultUnit, int remainingSpace) {
            if (unitSpec == 2147483647L)
                return ViewGroup.LayoutParams.MATCH_PARENT;
            if (unitSpec == -2147483648L)
                return ViewGroup.LayoutParams.WRAP_CONTENT;

            double rawUnitValue = Double.longBitsToDouble(getUnitValue(unitSpec));
            if (Double.isNaN(rawUnitValue)) {
                return 9221120237041090560L;
            }
            long unit = getUnitType(unitSpec);
            if (unit == 0L) {
                unit = defaultUnit;
            }
            if (unit == 268435456L) {
                rawUnitValue = com.solvavo.api.ui.KonySkin.getScreenPixels((int) rawUnitValue);
            } else if (unit == 536870912L) {
                // MeasureSpec.getSize strips the mode bits, so callers may pass a plain size or a
                // measure spec. Example: 25% with 1080 gives round(270.0) = 270.
                rawUnitValue = View.MeasureSpec.getSize(remainingSpace) * rawUnitValue / 100.0;
            }

            return Math.round(rawUnitValue);
        }
        public static final int NO_UNIT;
        public static long defaultUnit;
        public static long defaultSize;

        static {
            NO_UNIT = 0;
            // Percent is the default unit, and defaultSize packs 200 tagged with the dp unit.
            defaultUnit = 536870912L;
            defaultSize = combineSpec(Double.doubleToLongBits(200.0), 268435456L);
        }
    }

    /**
     * Unit applied to specs packed with unit 0. It defaults to percent, so a bare 50 resolves to
     * half of the available space.
     */
    private long dimensionUnit = 536870912L;


    public void setFlexType(int type) {
        flexType = type;
    }

    public int getFlexType() {
        return flexType;
    }

    /**
     * The ScrollContainer reports onScrollStart, onScrolling, onScrollTouchReleased and
     * onScrollEnd by name, along with changes in scrolling and touch state.
     */
    public interface ScrollEventListener {
        void onScrollEvent(String scrollEvent);
        void onScrollStateChanged(boolean isScrolling);
        void onTouchStateChanged(boolean isTouch);
    }

    @Override
    public void onResult(NavigationStateListener listener) {
        // Must be registered before getOrCreateScrollView for the ScrollContainer to publish its
        // initial zero offset.
        stateUpdater = listener;
    }

    public void setDimensionUnit(long unit) {
        dimensionUnit = unit;
    }

    @Override
    public long getDimensionUnit() {
        return dimensionUnit;
    }
    /**
     * Detectors are grouped by finger count and stored under keys that run in order. The key is
     * one past the bucket's highest key, so a new detector never overwrites an existing one.
     */
    public void addGestureDetector(GestureDetector konyGestureDetector, int finger) {
        SparseArray<GestureDetector> array =  null;
        if(gestureDetectors.indexOfKey(finger) < 0 ){
           array  = new SparseArray<GestureDetector>();
        }else{
           array =  gestureDetectors.get(finger);
        }
        // Example: a bucket with keys 0, 1 and 4 stores the new detector under 5.
        array.put(array.size() == 0 ? 0 : array.keyAt(array.size() - 1) + 1, konyGestureDetector);
        gestureDetectors.put(finger, array);
    }

    public void removeGestureDetector(GestureDetector konyGestureDetector, int finger) {
        SparseArray<GestureDetector> array =  null;
        array =  gestureDetectors.get(finger);
        if(array!=null) {
            // If the detector is not registered, indexOfValue gives -1 and nothing is removed.
            int index = array.indexOfValue(konyGestureDetector);
            if (index >= 0) {
                array.removeAt(index);
            }
            // An emptied bucket is dropped, so that finger count no longer appears among the keys.
            if(array.size() == 0){
                gestureDetectors.remove(finger);
            }
        }
    }
    /**
     * Keyed by finger count, but every registered detector receives every intercepted event
     * whatever its key.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();

    private SparseArray<SparseArray<ScaleGestureDetector>> scaleDetectors = new SparseArray<SparseArray<ScaleGestureDetector>>();

    /**
     * Same bucketing and key rule as addGestureDetector, applied to scale detectors.
     */
    public void addScaleDetector(ScaleGestureDetector scaleGestureDetector, int noOfFingers) {
        SparseArray<ScaleGestureDetector> array =  null;
        if(scaleDetectors.indexOfKey(noOfFingers) < 0 ){
            array  = new SparseArray<ScaleGestureDetector>();
        }else{
            array =  scaleDetectors.get(noOfFingers);
        }
        array.put(array.size() == 0 ? 0 : array.keyAt(array.size() - 1) + 1, scaleGestureDetector);
        scaleDetectors.put(noOfFingers, array);
    }

    /**
     * Same removal rules as removeGestureDetector: an unknown detector is ignored and an emptied
     * bucket is dropped.
     */
    public void removeScaleDetector(ScaleGestureDetector scaleGestureDetector, int noOfFingers) {
        SparseArray<ScaleGestureDetector> array =  null;
        array =  scaleDetectors.get(noOfFingers);
        if(array!=null) {
            int index = array.indexOfValue(scaleGestureDetector);
            if (index >= 0) {
                array.removeAt(index);
            }
            if(array.size() == 0){
                scaleDetectors.remove(noOfFingers);
            }
        }
    }

    /**
     * Resolves this container's own size. Under a FlexLayout it reuses the size the parent stored,
     * unless a remeasure is pending. Elsewhere it resolves the width and height specs or the
     * container defaults, adjusts for BoxContainer parents, records the frame and runs this
     * container's layout change listener.
     */
    private void measureSelf(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup parent = (ViewGroup) getParent();
        // needsMeasure is raised by forceLayout. While it is false, a FlexLayout child keeps the
        // width and height that its parent's measureChild stored in flexParams.
        if (!needsMeasure && parent instanceof FlexLayout) {
            setMeasuredDimension(flexParams.width, flexParams.height);
            // The anchor point is applied again after the size is set, and only on SDK 11 or
            // later.
            if (KonyMain.sdkVersion >= 11) {
                TransformUtil.applyAnchorPoint(this, flexParams.anchorX, flexParams.anchorY);
            }
            return;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sHeight = 0;
        int sWidth;
        if (parent instanceof FlexLayout) {
            // An exact size from the parent wins; otherwise the spec is resolved against the
            // offered size.
            if (widthMode != MeasureSpec.EXACTLY) {
                sWidth = (int) Measure.resolveSpec(flexParams.widthSpec, dimensionUnit, widthSize);
            } else {
                sWidth = widthSize;
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                sHeight = (int) Measure.resolveSpec(flexParams.heightSpec, dimensionUnit, heightSize);
            } else {
                sHeight = heightSize;
            }
        } else {
            if (flexParams.widthSpec == 9221120237041090560L) {
                sWidth = (int) Measure.resolveSpec(getFlexContainerWidth(), dimensionUnit, widthSize);
            } else {
                sWidth = (int) Measure.resolveSpec(flexParams.widthSpec, dimensionUnit, widthSize);
            }
            if (flexParams.heightSpec == 9221120237041090560L) {
                sHeight = (int) Measure.resolveSpec(getFlexContainerHeight(), dimensionUnit, widthSize);
                // An autogrowing container of one of these kinds first publishes a provisional
                // size, then lets the engine for flexType compute the grown height from it.
                if (autogrow && (fromAppLevelWidget || template || sizedToContent || sizedToContentHeight || tabContent)) {
                    setMeasuredDimension(sWidth, sHeight);
                    FlexLayoutEngine layoutEngine = FlexLayoutEngine.forLayoutType(flexType);
                    sHeight = layoutEngine.computeAutogrowHeight(this, sHeight);
                }
            } else if (fixedHeight != -1) {
                sHeight = (int) Measure.resolveSpec(flexParams.heightSpec, dimensionUnit, fixedHeight);
            } else if (template) {
                if (flexParams.heightSpec != 9221120237041090560L) {
                    long mode = Measure.getUnitType(flexParams.heightSpec);
                    // Example: unit 0 with the default percent unit fails this test and is treated
                    // as a percentage.
                    if (mode != 536870912L && (mode != 0L || dimensionUnit != 536870912L)) {
                        sHeight = (int) Measure.resolveSpec(flexParams.heightSpec, dimensionUnit, fixedHeight);
                    } else if (fromBottomSheet) {
                        sHeight = (int) Measure.resolveSpec(flexParams.heightSpec, dimensionUnit,
                                KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels);
                    } else {
                        sHeight = (int) Measure.resolveSpec(BrowserProperties.getDefaultSpec("SegUITemplateHeight"), dimensionUnit, 0);
                    }
                }
            } else if (!sizedToContent && !sizedToContentHeight) {
                sHeight = (int) Measure.resolveSpec(flexParams.heightSpec, dimensionUnit, widthSize);
            } else {
                sHeight = (int) Measure.resolveSpec(flexParams.heightSpec, dimensionUnit, heightSize);
            }
            // A BoxContainer parent is measured first so its width is the space both specs resolve
            // against. A vertical box or a fill-parent width takes the full offered width, and a
            // fill-parent height takes the offered height only when that height is exact.
            if (parent instanceof BoxContainer) {
                ((BoxContainer) parent).measureIfNeeded();
                int widthView = parent.getMeasuredWidth();
                if (flexParams.widthSpec == 9221120237041090560L) {
                    sWidth = (int) Measure.resolveSpec(getFlexContainerWidth(), dimensionUnit, widthView);
                } else {
                    sWidth = (int) Measure.resolveSpec(flexParams.widthSpec, dimensionUnit, widthView);
                }
                if (flexParams.heightSpec == 9221120237041090560L) {
                    sHeight = (int) Measure.resolveSpec(getFlexContainerHeight(), dimensionUnit, widthView);
                } else {
                    sHeight = (int) Measure.resolveSpec(flexParams.heightSpec, dimensionUnit, widthView);
                }
                if (fillParentWidth || ((BoxContainer) parent).getOrientation() == LinearLayout.VERTICAL) {
                    sWidth = widthSize;
                }
                if (fillParentHeight && heightMode == MeasureSpec.EXACTLY) {
                    sHeight = heightSize;
                }
            } else if (fixedHeight == -1 && !template && heightMode == MeasureSpec.EXACTLY) {
                sHeight = heightSize;
            }
            // The frame is recorded here, so getContentWidth and the engine can read it before
            // this view is laid out.
            flexParams.frame.x = getLeft();
            flexParams.frame.y = getTop();
            flexParams.frame.height = sHeight;
            flexParams.frame.width = sWidth;
            // A reversed flow does not call layoutChild from here.
            if (!isReverseFlow()) {
                layoutChild(null);
            }
        }
        setMeasuredDimension(sWidth, sHeight);
        if (KonyMain.sdkVersion >= 11) {
            TransformUtil.applyAnchorPoint(this, flexParams.anchorX, flexParams.anchorY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A scroll container skips measureSelf because its ScrollContainer has already done the
        // outer sizing.
        if (!isScrollContainer) {
            measureSelf(widthMeasureSpec, heightMeasureSpec);
        }
        syncChildIndexes();
        // The modal hit rect is cleared on every measure of a non-template container, so
        // getChildDrawingOrder can report it fresh during the next draw.
        if (com.solvavo.api.ui.LuaForm.getCurrentForm() != null && !template){
            com.solvavo.api.ui.LuaForm.getCurrentForm().getKonyForm().setModalFlexContainerHitRect((Rect) null, (View) null); // reset modal flag
        }
        // The engine runs for a plain container only when a remeasure is pending, but for a scroll
        // container on every measure; the scroll container then sizes itself to its content.
        if ((!isScrollContainer && needsMeasure) || isScrollContainer) {
            FlexLayoutEngine flexLayoutEngine = FlexLayoutEngine.forLayoutType(flexType);
            if (flexLayoutEngine != null) {
                flexLayoutEngine.processChildren(this);
            }
        }
        if (isScrollContainer) {
            computeContentSize();
        }
    }


    /**
     * When both content specs are set, they are resolved against the parent and published
     * directly. Otherwise the size comes from the children's frames: type 2 sums margin boxes
     * along X, type 3 along Y, and other axes take the farthest edge. Type 4 uses
     * computeFlexLines. Example: direction 2, type 3, three children each 10 + 100 + 10 high gives
     * 360, raised to an 800 px viewport.
     */
    private void computeContentSize() {
        int sWidth = 0, sHeight = 0;
        if (flexParams.contentWidthSpec != 9221120237041090560L &&
                flexParams.contentHeightSpec != 9221120237041090560L) {
            ViewGroup parent = (ViewGroup) getParent();
            sWidth = (int) Measure.resolveSpec(flexParams.contentWidthSpec, dimensionUnit, parent.getMeasuredWidth());
            sHeight = (int) Measure.resolveSpec(flexParams.contentHeightSpec, dimensionUnit, parent.getMeasuredHeight());
            setMeasuredDimension(sWidth, sHeight);
            if (stateUpdater != null) {
                stateUpdater.updateState("contentMeasuredWidth", sWidth);
                stateUpdater.updateState("contentMeasuredHeight", sHeight);
            }
            return;
        }

        if (flexType == 4) {
            int[] widthAndHeight = computeFlexLines(sHeight,sWidth);
            sWidth = widthAndHeight[0];
            sHeight = widthAndHeight[1];

        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                FlexLayoutParams params = (FlexLayoutParams) v.getLayoutParams();
                // GONE children and children without a frame do not count.
                if (params != null && params.frame != null && v.getVisibility() != View.GONE) {
                    int right = params.frame.x + params.frame.width;
                    int bottom = params.frame.y + params.frame.height;
                    switch (scrollDirection) {
                        case 1:
                            switch(flexType){
                                case 1:
                                case 3:
                                    if (right > sWidth)
                                        sWidth = right;
                                    break;
                                case 2: {
                                    int wdt = (params.frame.marginLeft + params.frame.width + params.frame.marginRight);
                                    // Only positive margin boxes are added, so a negative margin
                                    // larger than the width adds nothing instead of shrinking the
                                    // total.
                                    if (wdt > 0)
                                        sWidth += wdt;
                                    break;
                                }
                                default:
                                    break;
                            }
                            if (bottom > sHeight)
                                sHeight = bottom;
                            break;
                        case 2:
                            switch(flexType){
                                case 1:
                                case 2:
                                    if (bottom > sHeight)
                                        sHeight = bottom;
                                    break;
                                case 3: {
                                    int hgt = (params.frame.marginTop + params.frame.height + params.frame.marginBottom);
                                    if (hgt > 0)
                                        sHeight += hgt;
                                    break;
                                }
                                default:
                                    break;
                            }
                            if (right > sWidth)
                                sWidth = right;
                            break;
                        case 3:
                        case 4:
                            switch(flexType){
                                case 1:
                                    if (right > sWidth)
                                        sWidth = right;
                                    if (bottom > sHeight)
                                        sHeight = bottom;
                                    break;
                                case 2: {
                                    int wdt = (params.frame.marginLeft + params.frame.width + params.frame.marginRight);
                                    if (wdt > 0)
                                        sWidth += wdt;
                                    if (bottom > sHeight)
                                        sHeight = bottom;
                                    break;
                                }
                                case 3: {
                                    if (right > sWidth)
                                        sWidth = right;
                                    int hgt = (params.frame.marginTop + params.frame.height + params.frame.marginBottom);
                                    if (hgt > 0)
                                        sHeight += hgt;
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // The size is raised to the parent's size so the content at least fills the viewport. The
        // parent is cast without a check, so this assumes an attached ScrollContainer.
        View parent = (View) getParent();
        if(sWidth < parent.getMeasuredWidth()){
            sWidth = parent.getMeasuredWidth();
        }
        if(sHeight < parent.getMeasuredHeight()){
            sHeight = parent.getMeasuredHeight();
        }
        setMeasuredDimension(sWidth, sHeight);
        if (stateUpdater != null) {
            stateUpdater.updateState("contentMeasuredWidth", sWidth);
            stateUpdater.updateState("contentMeasuredHeight", sHeight);
        }
    }

    /**
     * Estimates the keyboard height as the content root's height minus the bottom of the window's
     * visible frame: a 2000 px root with the visible frame ending at 1200 gives 800. The global
     * layout listener treats 0 or less as a closed keyboard.
     */
    private int getKeyboardHeight() {
        int screenHeight = rootView.getHeight();

        Rect r = new Rect();

        View view = KonyMain.getActContext().getWindow().getDecorView();

        view.getWindowVisibleDisplayFrame(r);

        return (screenHeight - r.bottom);
    }

    /**
     * Raised by the add and remove methods and cleared when syncChildIndexes rebuilds the buckets.
     */
    public boolean childrenChanged;

    private int[] computeFlexLines(int sHeight, int sWidth) {
        ResponsiveGridFlowEngine flexLayoutEngineResponsiveFlow= new ResponsiveGridFlowEngine();

        final ArrayList<FlexLayoutEngineResponsiveGridFlowImpl.HorizontalLine> horizontalLineslist=
                (ArrayList<FlexLayoutEngineResponsiveGridFlowImpl.HorizontalLine>) (ArrayList) flexLayoutEngineResponsiveFlow.buildHorizontalLines(this);

        int gap = getGutterY();
        for (final ResponsiveGridFlowEngine.HorizontalLine hLine : (ArrayList<ResponsiveGridFlowEngine.HorizontalLine>) (ArrayList) horizontalLineslist) {
            int hLineWidth = 0;
            for (final View child : hLine.children) {
                final FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();
                hLineWidth += (flexParams.frame.marginLeft + flexParams.frame.width + flexParams.frame.marginRight);
                if (hLine.height < flexParams.frame.height) hLine.height = flexParams.frame.height;
            }

            // The gutter is added to the height stored on the line object itself, so the lines
            // returned by buildHorizontalLines are changed.
            hLine.height += gap;
            switch (scrollDirection) {
                case 1:
                    if (sWidth < hLineWidth) {
                        sWidth = hLineWidth;
                    }
                    break;
                case 2:
                    if (hLine.height > 0)
                        sHeight += hLine.height;
                    break;
                case 3:
                case 4:
                    if (hLine.height > 0)
                        sHeight += hLine.height;
                    if (sWidth < hLineWidth) {
                        sWidth = hLineWidth;
                    }
                    break;
                default:
                    break;
            }
        }
        Rect contentPadding = getComputedPadding();
        if (contentPadding != null) {
            sHeight = sHeight + contentPadding.top + contentPadding.bottom;
            sWidth = sWidth + contentPadding.left + contentPadding.right;
        }
        int[] retVal= new int[2];
        retVal[0]=sWidth;
        retVal[1]=sHeight;
        return retVal;
    }

    /**
     * Marks a plain container for remeasure, so measureSelf resolves its size again and onMeasure
     * reruns the engine. A scroll container's flag is raised by ScrollContainer.forceLayout
     * instead.
     */
    @Override
    public void forceLayout() {
        if (!isScrollContainer) {
            needsMeasure = true;
        }
        super.forceLayout();
    }

    /**
     * Reversed plain containers first let the engine rearrange their children, using
     * prepareChildren for mode 1 and finalizeChildren for mode 3. Every visible child with a frame
     * is then placed, except the blur view, which is stretched over the whole container
     * afterwards.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(!isScrollContainer) {
            if (layoutDirectionMode == 1) {
                FlexLayoutEngine flexLayoutEngine = FlexLayoutEngine.forLayoutType(flexType);
                flexLayoutEngine.prepareChildren(this);
            } else if (layoutDirectionMode == 3) {
                FlexLayoutEngine flexLayoutEngine = FlexLayoutEngine.forLayoutType(flexType);
                flexLayoutEngine.finalizeChildren(this);
            }
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if ((child.getVisibility() != View.GONE)) {
                final FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
                // Children without a frame keep their previous position.
                if (params.frame != null) {
                    if(!(child instanceof com.solvavo.api.ui.BlurEffect.BlurView)){
                        int childLeft = params.frame.x;
                        int childTop = params.frame.y;
                        child.layout(childLeft,
                                childTop,
                                childLeft + params.frame.width,
                                childTop + params.frame.height);
                    }
                    if (KonyMain.sdkVersion >= 11) {
                        TransformUtil.applyAnchorPoint(child, params.anchorX, params.anchorY);
                    }
                }
            }
        }
        // The listener must also be a FlexContainer2, because it is cast without a check.
        if (layoutListener != null) {
            ((FlexContainer2) layoutListener).fireDoLayoutEnd();
        }
        // Clearing this lets the pre-draw listener remove itself when replay-until-first-layout is
        // enabled.
        firstLayout = false;

        // Lay the blur overlay over the whole container.
        if(blurOverlay != null){
            // Marking the blur view as not drawn forces it to recapture the content after the new
            // layout.
            blurOverlay.getBlurView().drawn = false;
            blurOverlay.getBlurView().layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    //clear the cached image before drawing blur.
    void disableCacheFor(ViewGroup viewGroup) {
        viewGroup.setDrawingCacheEnabled(false);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableCacheFor((ViewGroup) child);
            }
            else{
                // Nested groups are handled by recursion, while a blur view that is a leaf keeps
                // its cache setting.
                if (!(child instanceof com.solvavo.api.ui.BlurEffect.BlurView)) {
                    child.setDrawingCacheEnabled(false);
                }
            }
        }
    }
    //identify the cacheable widget types.
    boolean isCacheableWidget(View child){
        // Interned strings can be compared by reference, because intern returns the same instance
        // that the string literals use.
        if(child instanceof FlexWidget){
            final String type = ((FlexWidget)child).getWidgetType().intern();
            if(type=="KonyButton" ||
                    type=="KonyLabel" ||
                    type=="KonyRichText" ||
                    type=="KonyCollapsibleWidget" ||
                    type=="KonyBoxLayout" ||
                    type=="KonyGridCalendar"){
                return true;
            }
        }
        return false;
    }
    //re-enable the drawing cache for cacheable widgets after drawing.
    void enableCacheFor(ViewGroup viewGroup) {
        // The group itself is checked too, not only its direct children.
        if(isCacheableWidget(viewGroup)) {
            viewGroup.setDrawingCacheEnabled(true);
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableCacheFor((ViewGroup) child);
            }else {
                if (isCacheableWidget(child)) {
                    child.setDrawingCacheEnabled(true);
                }
            }
        }
    }
    /**
     * A clipped plain container clips the canvas to its background's clip path before drawing
     * children, using the current state's drawable for a state list. It falls back to its frame
     * rectangle when there is no such path or clipPath throws. With a blur overlay it disables
     * drawing caches around the draw and marks the blur view stale once when blurState is 1.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        //for clip enabled true, then need to clip the canvas
        if (isClipEnabled() && !isScrollContainer) {
            final Drawable drawable = getBackground();
            if(drawable != null){
                if (drawable instanceof StateListDrawable) {
                    Drawable currentDrawable = drawable.getCurrent();
                    if (currentDrawable != null && currentDrawable instanceof ClipPathDrawable ) {
                        Path path = ((ClipPathDrawable) currentDrawable).getClipPath();
                        try
                        {
                            canvas.clipPath(path);
                        }
                        catch (Exception e)
                        {
                            FlexLayoutParams thisParams = getFlexParams();
                            Rect rect = new Rect(0, 0, thisParams.frame.width, thisParams.frame.height);
                            canvas.clipRect(rect);
                        }
                    }else{
                        FlexLayoutParams thisParams = getFlexParams();
                        Rect rect = new Rect(0, 0, thisParams.frame.width, thisParams.frame.height);
                        canvas.clipRect(rect);
                    }
                }else {
                    if (drawable instanceof ClipPathDrawable){
                        final Path path = ((ClipPathDrawable) drawable).getClipPath();
                        try
                        {
                            canvas.clipPath(path);
                        }
                        catch (Exception e)
                        {
                            FlexLayoutParams thisParams = getFlexParams();
                            Rect rect = new Rect(0, 0, thisParams.frame.width, thisParams.frame.height);
                            canvas.clipRect(rect);
                        }
                    }else {
                        final FlexLayoutParams thisParams = getFlexParams();
                        final Rect rect = new Rect(0, 0, thisParams.frame.width, thisParams.frame.height);
                        canvas.clipRect(rect);
                    }
                }
            }else{
                final FlexLayoutParams thisParams = getFlexParams();
                final Rect rect = new Rect(0, 0, thisParams.frame.width, thisParams.frame.height);
                canvas.clipRect(rect);
            }
        }
        if(blurOverlay != null){
            disableCacheFor(this);
            if(blurState == 1){
                blurOverlay.getBlurView().drawn = false;
                blurState = 0;
            }
        }
        super.dispatchDraw(canvas);
        if(blurOverlay != null)
            enableCacheFor(this);
    }

    public void scrollContentTo(int x, int y) {
        if (scrollContainer != null) {
            scrollContainer.scrollTo(x, y);
        }
    }

    /**
     * Segment listeners registered on a non-scrolling container consume its touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are left unhandled while TouchLock is locked. The form's active modal container
        // consumes them when it is not clickable, so they are not passed back up to its parents.
        if(TouchLock.isLocked()) return false;
        com.solvavo.api.ui.KonyForm formWidget = null;
        if (com.solvavo.api.ui.LuaForm.getCurrentForm() != null)
            formWidget = com.solvavo.api.ui.LuaForm.getCurrentForm().getKonyForm();
        if (formWidget != null && formWidget.isModalFlexContainerEnable() && formWidget.getModalFlexContainer() == this) {
            if (!isClickable()) {
                return true;
            }
        }
        if(!isScrollContainer && segListeners!=null) {
            int nCnt = segListeners.size();
            if(nCnt > 0) {
                for(int j = 0; j < nCnt; j++) {
                    EventListener segWidget = segListeners.elementAt(j);
                    segWidget.onMotionEvent(event);
                }
                return true;

            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * In a plain container the segment listener and every gesture and scale detector see each
     * event passing down, while the default interception result is returned so children still
     * receive it. Scroll containers do this in ScrollContainer instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        final int nsize = gestureDetectors.size();
        final int ssize = scaleDetectors.size();
        if(!isScrollContainer && segEventListener != null) {
            segEventListener.onMotionEvent(ev);
        }

        if(!isScrollContainer && (nsize>0 || ssize>0)) {
            for (int i = 0; i < nsize; i++) {
                SparseArray<GestureDetector> array =  gestureDetectors.valueAt(i);
                for(int j=0;j<array.size();j++) {
                    GestureDetector detector = array.valueAt(j);
                    detector.onTouchEvent(ev);
                }
            }
            for (int i = 0; i < ssize; i++) {
                SparseArray<ScaleGestureDetector> array =  scaleDetectors.valueAt(i);
                for(int j=0;j<array.size();j++) {
                    ScaleGestureDetector detector = array.valueAt(j);
                    detector.onTouchEvent(ev);
                }
            }
        }

        return result;
    }

    /**
     * From API 24, a post made while the view is detached goes to a handler on the main thread,
     * so it still runs before the view is attached.
     */
    @Override
    public boolean post(Runnable action) {
        // Each post made while detached gets a new main-looper handler, so the work is not held
        // until the view attaches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (action != null && !isAttachedToWindow()) {
                pendingHandler = new Handler(Looper.getMainLooper());
                return pendingHandler.post(action);
            }
        }
        return super.post(action);
    }

    /**
     * Only under a LinearLayout parent. A width of 0 with a weight lets the LinearLayout share out
     * the remaining space, and a scroll container writes the values into the ScrollContainer's
     * params instead of its own.
     */
    public void setFlexWeight(float weight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            if (isScrollContainer) {
                scrollLayoutParams.width = 0;
                scrollLayoutParams.weight = weight;
            } else {
                layoutParams.width = 0;
                ((LinearLayout.LayoutParams) layoutParams).weight = weight;
                setLayoutParams(layoutParams);
            }
        }
    }

    public void setFromAppLevelWidget(boolean fromAppLevelWidget) {
        this.fromAppLevelWidget = fromAppLevelWidget;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public void setFromBottomSheet(boolean fromBottomSheet) {this.fromBottomSheet = fromBottomSheet;}

    public void setTabContent(boolean tabContent) {
        this.tabContent = tabContent;
    }

    /**
     * -1 means no fixed height; measureSelf and ScrollContainer.onMeasure then take other
     * branches.
     */
    private int fixedHeight = -1;

    public void setFixedHeight(int height){
        fixedHeight = height;
    }

    @Override
    public boolean isReady() {
        // Readiness is reported as the autogrow flag.
        return autogrow;
    }

    public void setAutogrow(boolean autogrow) {
        this.autogrow = autogrow;
    }

    public void setSizedToContent(boolean flag) {
        sizedToContent = flag;
    }

    /**
     * Raised by forceLayout on either view and cleared only at the end of
     * ScrollContainer.onMeasure.
     */
    private boolean needsMeasure = true;

    /**
     * Cleared at the end of the first onLayout; until then the pre-draw listener may stay
     * registered.
     */
    private boolean firstLayout =true;

    public void setSizedToContentHeight(boolean flag) {
        sizedToContentHeight = flag;
    }

    private String accessibilityText;
    private boolean accessibilityHide =  false;

    /**
     * Routes description and importance to the ScrollContainer for scroll containers and to this
     * view otherwise; a scroll container without its container gets nothing until
     * getOrCreateScrollView reapplies it. A non-null text makes the target important, or focusable
     * below SDK 16. A null text marks it unimportant on SDK 16 or later, or clears description and
     * focus below that.
     */
    public void setAccessibilityText(String accessibilityText, boolean a11yHide) {
        this.accessibilityText = accessibilityText;
        accessibilityHide = a11yHide;
        if(KonyMain.sdkVersion > 3) {
            if (accessibilityText != null) {
                if (isScrollContainer) {
                    if (scrollContainer != null) {
                        scrollContainer.setContentDescription(accessibilityText);
                    }
                } else {
                    this.setContentDescription(accessibilityText);
                }

                if (KonyMain.sdkVersion >= 16) {
                    if (isScrollContainer) {
                        if (scrollContainer != null) {
                            scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                    } else {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
                if (KonyMain.sdkVersion < 16) {
                    if (isScrollContainer) {
                        if (scrollContainer != null) {
                            scrollContainer.setFocusable(true);
                        }
                    } else {
                        this.setFocusable(true);
                    }
                }
            } else {
                if (KonyMain.sdkVersion >= 16) {
                    if (isScrollContainer) {
                        if (scrollContainer != null) {
                            scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                            if (accessibilityHide) {
                                scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            }
                        }
                    } else {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                        if (accessibilityHide) {
                            this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    }
                    if (KonyMain.sdkVersion < 16) {
                        if (isScrollContainer) {
                            if (scrollContainer != null) {
                                scrollContainer.setFocusable(false);
                            }
                        } else {
                            this.setFocusable(false);
                        }
                    }
                } else {
                    if (isScrollContainer) {
                        if (scrollContainer != null) {
                            scrollContainer.setContentDescription("");
                        }
                    } else {
                        this.setContentDescription("");
                    }
                    if (KonyMain.sdkVersion < 16) {
                        if (isScrollContainer) {
                            if (scrollContainer != null) {
                                scrollContainer.setFocusable(false);
                            }
                        } else {
                            this.setFocusable(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes precedence over both skins in applySkin2 when it yields a drawable.
     */
    private SkinDrawable rippleBackground;

    public void setRippleBackground(SkinDrawable rippleBkgnd){
        this.rippleBackground = rippleBkgnd;
    }

    /**
     * Inner scroll view that hosts this FlexLayout as its only child. It sizes itself from the
     * outer flexParams and clears needsMeasure. It also reports the content offset and scroll
     * start, scrolling and end events, and drives keyboard-aware position callbacks.
     */
    public class ScrollContainer extends CollapsibleScrollView implements FlexSizeProvider {
        /**
         * Delivers message 1 to end a scroll. Each scroll change removes any queued message, so
         * the end fires only once movement has stopped for a tap timeout.
         */
        private Handler scrollEndHandler;
        Drawable originalBackground;
        private boolean scrollInProgress = false;
        private boolean flung = false;
        /**
         * False tells dispatchDraw to check the blur background swap again; applySkin2, applyBlur
         * and removeBlur reset it.
         */
        private boolean backgroundApplied = false;
        private LuaTable contentOffset = null;

        public ScrollContainer(Context context) {
            super(context);
            // With a state updater already registered, an initial zero offset is published at
            // once.
            if(stateUpdater != null) {
                contentOffset = new LuaTable();
                contentOffset.setTable("x", 0);
                contentOffset.setTable("y", 0);
                stateUpdater.updateState("contentOffsetMeasured", contentOffset);
            }
        }

        @Override
        public void onFling(int velocityX, int velocityY) {
            super.onFling(velocityX, velocityY);
            // Lets onScrollChanged queue the end message for fling movement even after the finger
            // has lifted.
            flung = true;
        }

        /**
         * Runs the scroll view's own measure only when a remeasure is pending, then sizes itself
         * the way measureSelf sizes a plain container; a pull-to-refresh parent passes its size
         * through unchanged. Without a pending remeasure the child is measured with the incoming
         * specs, after a requestLayout under pull to refresh.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (FlexLayout.this.needsMeasure) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup parent = (ViewGroup) getParent();
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int sWidth = 0, sHeight = 0;
            if (parent instanceof FlexLayout){
                if(widthMode != MeasureSpec.EXACTLY){
                    sWidth = (int) Measure.resolveSpec(FlexLayout.this.flexParams.widthSpec, FlexLayout.this.dimensionUnit, widthSize);
                }else{
                    sWidth = widthSize;
                }

                if(heightMode != MeasureSpec.EXACTLY){
                    sHeight = (int) Measure.resolveSpec(FlexLayout.this.flexParams.heightSpec, FlexLayout.this.dimensionUnit, heightSize);
                }else{
                    sHeight = heightSize;
                }
            }else {
                if(parent instanceof CommonPullRefresh) {
                    sWidth = widthSize;
                    sHeight = heightSize;
                } else {
                    if (FlexLayout.this.flexParams.widthSpec == 9221120237041090560L) {
                        sWidth = (int) Measure.resolveSpec(getFlexContainerWidth(), FlexLayout.this.dimensionUnit, widthSize);
                    } else {
                        sWidth = (int) Measure.resolveSpec(FlexLayout.this.flexParams.widthSpec, FlexLayout.this.dimensionUnit, widthSize);
                    }
                    if (FlexLayout.this.flexParams.heightSpec == 9221120237041090560L) {
                        sHeight = (int) Measure.resolveSpec(getFlexContainerHeight(), FlexLayout.this.dimensionUnit, widthSize);
                    } else if (FlexLayout.this.fixedHeight != -1) {
                        sHeight = (int) Measure.resolveSpec(FlexLayout.this.flexParams.heightSpec, FlexLayout.this.dimensionUnit, FlexLayout.this.fixedHeight);
                    } else {
                        sHeight = (int) Measure.resolveSpec(FlexLayout.this.flexParams.heightSpec, FlexLayout.this.dimensionUnit, widthSize);
                    }
                    if (parent instanceof BoxContainer) {
                        ((BoxContainer) parent).measureIfNeeded();
                        int widthView = parent.getMeasuredWidth();
                        if (FlexLayout.this.flexParams.widthSpec == 9221120237041090560L) {
                            sWidth = (int) Measure.resolveSpec(getFlexContainerWidth(), FlexLayout.this.dimensionUnit, widthView);
                        } else {
                            sWidth = (int) Measure.resolveSpec(FlexLayout.this.flexParams.widthSpec, FlexLayout.this.dimensionUnit, widthView);
                        }
                        if (FlexLayout.this.flexParams.heightSpec == 9221120237041090560L) {
                            sHeight = (int) Measure.resolveSpec(getFlexContainerHeight(), FlexLayout.this.dimensionUnit, widthView);
                        } else {
                            sHeight = (int) Measure.resolveSpec(FlexLayout.this.flexParams.heightSpec, FlexLayout.this.dimensionUnit, widthView);
                        }
                        if (FlexLayout.this.fillParentWidth || ((BoxContainer) parent).getOrientation() == LinearLayout.VERTICAL) {
                            sWidth = widthSize;
                        }

                        if (FlexLayout.this.fillParentHeight && heightMode == MeasureSpec.EXACTLY) {

                            sHeight = heightSize;
                        }
                    }else if(FlexLayout.this.fixedHeight == -1){
                        if(heightMode == MeasureSpec.EXACTLY){
                            sHeight = heightSize;
                        }
                    }
                    if (KonyMain.sdkVersion >= 11) {
                        TransformUtil.applyAnchorPoint(this, FlexLayout.this.flexParams.anchorX, FlexLayout.this.flexParams.anchorY);
                    }
                    FlexLayout.this.flexParams.frame.x = getLeft();
                    FlexLayout.this.flexParams.frame.y = getTop();
                    FlexLayout.this.flexParams.frame.height = sHeight;
                    FlexLayout.this.flexParams.frame.width = sWidth;
                    // Records the outer frame and runs the outer layout change listener, unless
                    // the flow is reversed.
                    if (!FlexLayout.this.isReverseFlow()) FlexLayout.this.layoutChild(null);
                }
            }
            setMeasuredDimension(sWidth, sHeight);
            if (!FlexLayout.this.needsMeasure && getChildCount() > 0) {
                View child = getChildAt(0);
                if (parent instanceof CommonPullRefresh) {
                    child.requestLayout();
                }
                child.measure(widthMeasureSpec, heightMeasureSpec);

            }
            FlexLayout.this.needsMeasure = false;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Reversed layouts let the engine rearrange the inner FlexLayout's children before the
            // scroll view lays out its child; child 0 is assumed to be that FlexLayout.
            FlexLayout container = (FlexLayout) getChildAt(0);
            if (FlexLayout.this.layoutDirectionMode == 1) {
                FlexLayoutEngine flexLayoutEngine = FlexLayoutEngine.forLayoutType(FlexLayout.this.flexType);
                flexLayoutEngine.prepareChildren(container);
            } else if (FlexLayout.this.layoutDirectionMode == 3) {
                FlexLayoutEngine flexLayoutEngine = FlexLayoutEngine.forLayoutType(FlexLayout.this.flexType);
                flexLayoutEngine.finalizeChildren(container);
            }
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        public void forceLayout() {
            // Raising the shared flag makes the next measure of both this view and the inner
            // FlexLayout run the full path.
            FlexLayout.this.needsMeasure = true;
            super.forceLayout();
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // With a state updater it cancels any queued end, fires onScrollStart on the first
            // change of a scroll, and publishes the offset converted by CommonUtil.pxToDp. It then
            // fires onScrolling and, for a fling or drag, queues the end after the tap timeout.
            // Position and blur updates run even without an updater.
            super.onScrollChanged(l, t, oldl, oldt);
            if(stateUpdater != null) {
                if(scrollEndHandler != null && scrollEndHandler.hasMessages(1)){
                    scrollEndHandler.removeMessages(1);
                }

                if(contentOffset == null) {
                    contentOffset = new LuaTable();
                }

                if(!scrollStarted && !scrollInProgress) {
                    scrollStarted = true;
                    if(scrollEventListener != null) {
                        scrollEventListener.onScrollEvent("onScrollStart");
                        scrollEventListener.onScrollStateChanged(scrollStarted);
                    }
                }

                contentOffset.setTable("x", CommonUtil.pxToDp(FlexLayout.this.scrollContainer.getScrollX()));
                contentOffset.setTable("y", CommonUtil.pxToDp(FlexLayout.this.scrollContainer.getScrollY()));
                stateUpdater.updateState("contentOffsetMeasured", contentOffset);
                scrollInProgress = true;
                scrolling = true;

                if(scrollEventListener != null) {
                    scrollEventListener.onScrollEvent("onScrolling");
                }
                if(scrollEndHandler == null) {
                    scrollEndHandler = new ScrollEndHandler();
                }
                if(flung || dragging) {
                    scrollEndHandler.sendEmptyMessageDelayed(1, ViewConfiguration.getTapTimeout());
                }

            }
            if(scrollPositionEnabled && positionListener!=null){
                positionListener.onPositionChanged();
            }

            // Only forms that contain blurred views pay for the upward search in invalidateBlur.
            if(com.solvavo.api.ui.LuaForm.blurredViewsCountInCurrentForm>0){
                invalidateBlur();
            }
        }

        /**
         * Walks up from the scroll view's parent to the first FlexLayout with a blur overlay and
         * marks it stale. It stops at a form or at the top of the view tree.
         */
        private void invalidateBlur() {
            final ViewGroup scrollView = FlexLayout.this.getOrCreateScrollView();
            View parentView = (View) scrollView.getParent();
            while (parentView != null) {
                if ((parentView instanceof FlexLayout) && ((FlexLayout)parentView).blurOverlay != null) {
                    ((FlexLayout)parentView).blurOverlay.getBlurView().drawn = false;
                    ((FlexLayout)parentView).blurOverlay.getBlurView().invalidate();
                    break;
                }
                if (parentView.getParent() instanceof View) {
                    if (parentView instanceof com.solvavo.api.ui.KonyForm) {
                        break;
                    }
                } else
                    break;
                parentView = (View) parentView.getParent();
            }

        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Touch down resets the fling and scrolling flags and reports that a touch started. Up
            // or cancel reports a release if the content moved, reports that the touch ended, and
            // queues the end message if a scroll is still running. The event is always passed on.
            int action = ev.getAction();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                  touchActive = true;
                  flung = false;
                  scrolling = false;
                  if(scrollEventListener != null) {
                      scrollEventListener.onTouchStateChanged(true);
                  }
                  break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                   if(scrolling) {
                       scrolling = false;
                       if(scrollEventListener != null) {
                           scrollEventListener.onScrollStateChanged(false);
                           scrollEventListener.onScrollEvent("onScrollTouchReleased");
                       }
                   }
                  touchActive = false;


                   if(scrollEventListener != null) {
                       scrollEventListener.onTouchStateChanged(false);
                   }
                   if(scrollEndHandler != null && scrollInProgress) {
                       scrollEndHandler.sendEmptyMessageDelayed(1, ViewConfiguration.getTapTimeout());
                   }

                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Mirrors the outer onInterceptTouchEvent for scroll containers, so detectors see
            // events on their way to the content.
            boolean result = super.onInterceptTouchEvent(ev);
            final int nsize = gestureDetectors.size();
            final int ssize = scaleDetectors.size();

            if(isScrollContainer && segEventListener != null) {
                segEventListener.onMotionEvent(ev);
            }

            if(isScrollContainer && (nsize>0 || ssize>0)) {
                for (int i = 0; i < nsize; i++) {
                    SparseArray<GestureDetector> array =  gestureDetectors.valueAt(i);
                    for(int j=0;j<array.size();j++) {
                        GestureDetector detector = array.valueAt(j);
                        detector.onTouchEvent(ev);
                    }
                }
                for (int i = 0; i < ssize; i++) {
                    SparseArray<ScaleGestureDetector> array =  scaleDetectors.valueAt(i);
                    for(int j=0;j<array.size();j++) {
                        ScaleGestureDetector detector = array.valueAt(j);
                        detector.onTouchEvent(ev);
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (TouchLock.isLocked()) {
                return false;
            }
            // Every detector is fed after the scroll view has handled the event itself.
            boolean result = super.onTouchEvent(ev);

            final int nsize = gestureDetectors.size();
            final int ssize = scaleDetectors.size();

            for (int i = 0; i < nsize; i++) {
                SparseArray<GestureDetector> array =  gestureDetectors.valueAt(i);
                for(int j=0;j<array.size();j++) {
                    GestureDetector detector = array.valueAt(j);
                    detector.onTouchEvent(ev);
                }
            }
            for (int i = 0; i < ssize; i++) {
                SparseArray<ScaleGestureDetector> array =  scaleDetectors.valueAt(i);
                for(int j=0;j<array.size();j++) {
                    ScaleGestureDetector detector = array.valueAt(j);
                    detector.onTouchEvent(ev);
                }
            }

            return result;
        }

        @Override
        public long getFlexContainerWidth() {
            return BrowserProperties.getDefaultSpec("FlexContainerWidth");
        }

        @Override
        public long getFlexContainerHeight() {
            return BrowserProperties.getDefaultSpec("FlexContainerHeight");
        }

        /**
         * Applies the outer container's clip flag to this view's parent and to itself.
         */
        private void updateClipChildren(boolean clip){
            FlexLayout.this.updateParentClipping(getParent(),clip);
            setClipChildren(clip);
            setClipToPadding(clip);
        }
        @Override
        protected void dispatchDraw(Canvas canvas) {
            //for clip enabled true, then need to clip the canvas
            if (FlexLayout.this.isClipEnabled() && !(getParent() instanceof com.solvavo.api.ui.KonyForm)) {

                final Drawable drawable = getBackground();
                if(drawable != null){
                    if (drawable instanceof StateListDrawable) {
                        Drawable currentDrawable = drawable.getCurrent();
                        if (currentDrawable != null && currentDrawable instanceof ClipPathDrawable ) {
                            Path path = ((ClipPathDrawable) currentDrawable).getClipPath(getScrollX(), getScrollY());
                            try
                            {
                                canvas.clipPath(path);
                            }
                            catch (Exception e)
                            {
                                FlexLayoutParams thisParams = FlexLayout.this.getFlexParams();
                                Rect rect = new Rect(0, 0, thisParams.frame.width + getScrollX(), thisParams.frame.height + getScrollY());
                                canvas.clipRect(rect);
                            }
                        }else{
                            FlexLayoutParams thisParams = FlexLayout.this.getFlexParams();
                            Rect rect = new Rect(0, 0, thisParams.frame.width + getScrollX(), thisParams.frame.height + getScrollY());
                            canvas.clipRect(rect);
                        }
                    }else {
                        if (drawable instanceof ClipPathDrawable){
                            final Path path = ((ClipPathDrawable) drawable).getClipPath(getScrollX(), getScrollY());
                            try
                            {
                                canvas.clipPath(path);
                            }
                            catch (Exception e)
                            {
                                FlexLayoutParams thisParams = FlexLayout.this.getFlexParams();
                                Rect rect = new Rect(0, 0, thisParams.frame.width + getScrollX(), thisParams.frame.height + getScrollY());
                                canvas.clipRect(rect);
                            }
                        }else {
                            final FlexLayoutParams thisParams = FlexLayout.this.getFlexParams();
                            final Rect rect = new Rect(0, 0, thisParams.frame.width + getScrollX(), thisParams.frame.height + getScrollY());
                            canvas.clipRect(rect);
                        }
                    }
                }else{
                    final FlexLayoutParams thisParams = FlexLayout.this.getFlexParams();
                    final Rect rect = new Rect(0, 0, thisParams.frame.width + getScrollX(), thisParams.frame.height + getScrollY());
                    canvas.clipRect(rect);
                }
            }
            // Swap the background for its blurred copy while the child container carries a blur overlay.
            if(!backgroundApplied){
                // With an overlay and a bitmap background, a blurred copy replaces the background
                // once and the original is kept. A non-bitmap background is left as it is and
                // checked again on each draw. When the overlay is gone the original returns.
                FlexLayout singeChild = (FlexLayout)getChildAt(0);
                if(singeChild.blurOverlay != null){
                    originalBackground = getBackground();
                    if(originalBackground instanceof BitmapDrawable){
                        com.solvavo.api.ui.BlurEffect.BlurView blurView = singeChild.blurOverlay.getBlurView();
                        Bitmap bitmap = ((BitmapDrawable) getBackground()).getBitmap();
                        bitmap = blurView.blurBitmap(bitmap);
                        setBackgroundDrawable(new BitmapDrawable(bitmap));
                        backgroundApplied = true;

                    }
                }else{
                    if(originalBackground != null){
                        setBackgroundDrawable(originalBackground);
                        originalBackground = null;
                        backgroundApplied = true;
                    }
                }

            }

            super.dispatchDraw(canvas);
        }

        @Override
        public void scrollTo(int x, int y) {
            // With tracking on and no adjustment running, a keyboard taller than a third of the
            // root at a height not seen before triggers a callback and registers the listener.
            // Example: a 1800 px root with a 700 px keyboard passes 600, once per height.
            if(scrollPositionEnabled && positionListener!=null && !keyboardAdjusting){
                keyboardHeight = FlexLayout.this.getKeyboardHeight();
                if (keyboardHeight > rootView.getHeight() / 3 && lastKeyboardHeight != keyboardHeight) {
                    positionListener.onPositionChanged();
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                    lastKeyboardHeight = keyboardHeight;
                    keyboardAdjusting = true;
                }
            }
            super.scrollTo(x, y);
        }
        @Override
        public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
            // After the scroll view handles the request, tracking reports the position and
            // registers the global layout listener for follow-up callbacks, unless an adjustment
            // is already running.
            boolean iReturnVal = super.requestChildRectangleOnScreen(child, rectangle, immediate);

            if(scrollPositionEnabled && positionListener!=null && !keyboardAdjusting){
                positionListener.onPositionChanged();
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }

            return iReturnVal;
        }

        /**
         * Bound to the looper of the thread that creates it. Message 1 clears the in-progress and
         * started flags and fires onScrollEnd.
         */
        private class ScrollEndHandler extends Handler {
            ScrollEndHandler() {
                super(Looper.myLooper());
            }

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        ScrollContainer.this.scrollInProgress = false;

                        FlexLayout container = FlexLayout.this;
                        container.scrollStarted = false;

                        if(container.scrollEventListener !=null) {

                            container.scrollEventListener.onScrollEvent("onScrollEnd");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Raised on touch down and cleared on up or cancel by ScrollContainer.dispatchTouchEvent.
     */
    private boolean touchActive;

    /**
     * For a scroll container this builds the ScrollContainer if needed and returns it, or the
     * pull-to-refresh wrapper when that is enabled.
     */
    public View getInteractiveView() {
        View interactiveView = this;
        if (isScrollContainer) {
            interactiveView = getOrCreateScrollView();
        }
        return interactiveView;
    }

    @Override
    public int[] measureChild(View child, FlexLayoutParams childParams) {
        if (child.getVisibility() != View.GONE) {
            child.measure(childParams.frame.width,
                    childParams.frame.height);
        }
        childParams.width = child.getMeasuredWidth();
        childParams.height = child.getMeasuredHeight();
        return new int[]{childParams.width, childParams.height};
    }

    /**
     * With a child, runs that child's layout change listener; with null, runs this container's
     * own, as measureSelf does after recording its frame.
     */
    @Override
    public void layoutChild(final View child) {
        if (child != null) {
            final FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            if (params.layoutChangeListener != null) {
                params.layoutChangeListener.doLayout();
            }
        } else {
            if (flexParams.layoutChangeListener != null) {
                flexParams.layoutChangeListener.doLayout();
            }
        }
    }

    public interface PositionListener {
        void onPositionChanged();
    }

    InputMethodManager inputMethodManager;

    public interface LayoutChangeListener{
        public void doLayout();
    }

    public interface LayoutListener{
    }

    /**
     * Created on the first addSegListener. When non-empty, a plain container's onTouchEvent hands
     * each event to every listener and consumes it.
     */
    Vector<EventListener> segListeners = null;
    public void setSegEventListener(EventListener eventlistener) {
        segEventListener = eventlistener;
    }

    /**
     * Both values are needed: callbacks fire only when the flag is true and a listener is set.
     */
    public void setScrollPositionListener(boolean aOnScrollWidgetPositionEnable, PositionListener listener) {
        scrollPositionEnabled = aOnScrollWidgetPositionEnable;
        this.positionListener = listener;
    }

    /**
     * API for applying blur effect on parent container.
     *
     * @param blurRadius
     */
    public void applyBlur(float blurRadius) {
        if (blurOverlay == null) {
            blurOverlay = new com.solvavo.api.ui.BlurEffect();
        }
        blurOverlay.showOnLayout(this, blurRadius);
        ViewGroup scroll = (ViewGroup) getParent();
        if (scroll instanceof ScrollContainer) {
            ((ScrollContainer) scroll).backgroundApplied = false;
        }
    }

    /** Removes the blur effect by releasing the overlay. */
    public void removeBlur() {
        // Resets the ScrollContainer's flag so its next draw restores the original background.
        if(blurOverlay != null){
            blurOverlay.hideFromLayout(this);
            blurOverlay = null;
            ViewGroup scroll = (ViewGroup) getParent();
            if(scroll instanceof  ScrollContainer){
                ((ScrollContainer)scroll).backgroundApplied = false;
            }
        }
    }

    /**
     * Sets the custom scroll listener for Scroll Containers.
     */
    public void setCustomScrollListener(ScrollEventsListener aCustomScrollEventsListener) {
        // Only directions 1 and 2 enable pull to refresh. It must be called before
        // getOrCreateScrollView builds the container, or no wrapper is created.
        if(scrollDirection == 1 || scrollDirection == 2) {
            customScrollListener = aCustomScrollEventsListener;
            pullToRefreshEnabled = true;
        }
    }

    /**
     * Looks the key up through I18nManager and returns the localized text, or null when there is
     * none.
     */
    public String resolveText(String i18NKey) {
        String text = null;
        String i18String = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedText(new Object[]{i18NKey});
        if (i18String == null || i18String.length() < 0)
            text = null;
        else
            text = i18String;
        return text;
    }
    /**
     * Sets the pull text from an i18n key.
     */
    public void setPullText(String pullToRefreshI18NKey) {
        // Like the other text and icon-skin setters, it is ignored unless vertical pull to refresh
        // is on; the value is stored and forwarded to the wrapper if it exists, and a null key
        // clears the text.
        if (!(scrollDirection == 2 && pullToRefreshEnabled)) {
            return;
        }
        if(pullToRefreshI18NKey != null) {
            pullText =  resolveText(pullToRefreshI18NKey);
        } else {
            pullText = null;
        }
        if(pullToRefreshContainer != null) {
            pullToRefreshContainer.setPullText(pullText);
        }
    }

    /**
     * Sets the push text from an i18n key.
     */
    public void setPushText(String pushToRefreshI18NKey) {
        if (!(scrollDirection == 2 && pullToRefreshEnabled)) {
            return;
        }
        if(pushToRefreshI18NKey != null) {
            pushText = resolveText(pushToRefreshI18NKey);
        } else {
            pushText = null;
        }
        if(pullToRefreshContainer != null) {
            pullToRefreshContainer.setPushText(pushText);
        }
    }

    /**
     * Sets the release text from an i18n key.
     */
    public void setReleaseText(String releaseToRefreshI18NKey) {
        if (!(scrollDirection == 2 && pullToRefreshEnabled)) {
            return;
        }
        if(releaseToRefreshI18NKey != null) {
            releaseText = resolveText(releaseToRefreshI18NKey);
        } else {
            releaseText = null;
        }
        if(pullToRefreshContainer != null) {
            pullToRefreshContainer.setReleaseText(releaseText);
        }
    }

    /**
     * Sets the release text for the push event from an i18n key.
     */
    public void setReleaseAltText(String releaseToRefreshI18NKey) {
        if (!(scrollDirection == 2 && pullToRefreshEnabled)) {
            return;
        }
        if(releaseToRefreshI18NKey != null) {
            releaseAltText = resolveText(releaseToRefreshI18NKey);
        } else {
            releaseAltText = null;
        }
        // This second check is already met here, since the guard above returned otherwise.
        if(pullToRefreshEnabled) {
            if(pullToRefreshContainer != null) {
                pullToRefreshContainer.setReleaseAltText(releaseAltText);
            }
        }
    }

    /**
     * Sets the skin of the pull indicator.
     */
    public void setPullIconSkin(com.solvavo.api.ui.KonySkin pulltorefresh_skin) {
        if (!(scrollDirection == 2 && pullToRefreshEnabled)) {
            return;
        }
        pullIconSkin = pulltorefresh_skin;
        if(pullToRefreshEnabled) {
            if(pullToRefreshContainer != null) {
                pullToRefreshContainer.setPullIconSkin(pulltorefresh_skin);
            }
        }
    }
    /**
     * Sets the skin of the push indicator.
     */
    public void setPushIconSkin(com.solvavo.api.ui.KonySkin pushtorefresh_skin) {
        if (!(scrollDirection == 2 && pullToRefreshEnabled)) {
            return;
        }
        pushIconSkin = pushtorefresh_skin;
        if(pullToRefreshEnabled) {
            if(pullToRefreshContainer != null) {
                pullToRefreshContainer.setPushIconSkin(pushtorefresh_skin);
            }
        }
    }
    /**
     * Sets the icon shown for the pull event.
     */
    public void setPullEventIcon(String pullEventIcon) {
        // A vertical container uses the icon only while neither the pull nor the release text is
        // set; a horizontal one always uses it.
        if(scrollDirection == 2 && pullToRefreshEnabled && pullText==null && releaseText==null ||
                scrollDirection == 1 && pullToRefreshEnabled) {
            if(pullToRefreshContainer != null) {
                pullToRefreshContainer.setPullEventIcon(pullEventIcon);
            }
        }
    }
    /**
     * Sets the icon shown for the push event.
     */
    public void setPushEventIcon(String pushEventIcon) {
        // Same rule for the push side, checked against the push and alternate release texts.
        if(scrollDirection == 2 && pullToRefreshEnabled && pushText==null && releaseAltText==null ||
                scrollDirection == 1 && pullToRefreshEnabled) {
            if(pullToRefreshContainer != null) {
                pullToRefreshContainer.setPushEventIcon(pushEventIcon);
            }
        }
    }
    /**
     * Enables or disables the animation of the custom pull to refresh icons.
     */
    public void setAnimateIcons(boolean animateIcons) {
        // Forwarded only when the wrapper already exists; nothing is stored for a later one.
        if(pullToRefreshContainer != null) {
            pullToRefreshContainer.setAnimateIcons(animateIcons);
        }
    }

    @Override
    public String getLabel() {
        return  "KonyFlexLayout";

    }

    /**
     * The listener list is created on first use, and duplicates are kept.
     */
    public void addSegListener(EventListener aSegChildRaiseMotionEvent) {
        if(segListeners == null) {
            segListeners = new Vector<EventListener>();
        }
        segListeners.add(aSegChildRaiseMotionEvent);
    }

    /**
     * Removes only the first matching entry.
     */
    public void removeSegListener(EventListener aSegChildRaiseMotionEvent) {
        if(segListeners == null) {
            return;
        }
        segListeners.remove(aSegChildRaiseMotionEvent);
    }

    /**
     * Only sets the flag for children added later; existing children keep their settings, unlike
     * with setAccessibilityGroupEnabled.
     */
    public void setAccessibilityGrouping(boolean flag) {
        this.accessibilityGrouping = flag;
    }

    /**
     * A group child hides its descendants as well, while a leaf is only marked not important.
     */
    public void setChildAccessibility(View child) {
        if (child instanceof ViewGroup) {
            child.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            child.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Applies to existing children: grouping hides each child and ungrouping makes each one
     * important. In both cases the container itself is marked important so it can be announced.
     */
    public void setAccessibilityGroupEnabled(boolean flag) {
        if (this.accessibilityGrouping == flag) {
            return;
        }
        this.accessibilityGrouping = flag;
        int childCnt = getChildCount();
        for (int i = 0; i < childCnt; i++) {
            View child = getChildAt(i);
            child.setImportantForAccessibility(accessibilityGrouping ? child instanceof ViewGroup ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    : IMPORTANT_FOR_ACCESSIBILITY_NO : IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // While a modal container is active, only a modal container or one allowed by
        // setAccessibilityAllowed accepts actions; the rest return false.
        if(!ModalAccessibility.active) {
            return super.performAccessibilityAction(action, arguments);
        }else{
            if(modal || accessibilityAllowed){
                return super.performAccessibilityAction(action, arguments);
            }
            return false;
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // Remembers the last view announced outside modal mode; setVisibilityFlag moves focus back
        // to it when a modal container is hidden.
        if(!ModalAccessibility.active) {
            ModalAccessibility.lastView = this;
        }
    }

    public void setAccessibilityAllowed(boolean flag){
        this.accessibilityAllowed = flag;
    }
}
