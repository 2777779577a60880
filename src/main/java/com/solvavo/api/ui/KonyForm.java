/*
 * Builds and runs one app screen as a RelativeLayout that stacks a background view, a title bar or
 * re-parented toolbar, vertical header and footer strips, a flex scroll container for the content
 * and a centered progress spinner, with an optional navigation drawer beside it. The constructor
 * creates the fixed chrome, setLayoutType later creates the content container, and show applies
 * padding, background, title, menu and drawer settings before registering the form as the
 * activity's current view. Touches pass through a modal hit-rect filter, then reach the children
 * and every gesture detector registered per widget id. Script callbacks for orientation, back,
 * menu, hide, drawer and scroll events are kept in listener fields and raised by outside callers.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solvavo.android.KonyActionBar;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.pulltorefresh.KonyPullPushView;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Field initializers run before the constructor body whatever their position in the class, so
 * every default below is already in place when initLayout runs from the constructor.
 */
public class KonyForm extends RelativeLayout implements
        View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, IKonyFlexWidget {
    private static final String TAG = "KonyForm";

    /**
     * Counts views added through addHeader and addFooter; addWidgetAt uses them to offset or cap
     * its insertion index within the header and footer strips.
     */
    private int headerCount = 0;
    private int footerCount = 0;
    /**
     * initLayout needs the context, so the field is assigned first. The swipe detector exists only
     * on wear devices; elsewhere gestureDetector stays null and both touch paths that use it skip
     * it.
     */
    public KonyForm(Context context) {
        super(context);
        this.context = context;
        initLayout();
        if(KonyApplication.isWearDevice) {
            gestureDetector = new GestureDetector(new SwipeGestureListener());
        }
    }

    /**
     * When true, a rightward fling dismisses the form only if it starts in the leftmost tenth of
     * the screen, and dispatchTouchEvent feeds the swipe detector as well. When false, any
     * rightward fling dismisses, but the detector is then fed only from onInterceptTouchEvent.
     */
    public void setSwipeFromLeftEdgeForFormDismiss(boolean dismiss) {
        this.swipeFromLeftEdgeForDismiss = dismiss;
    }


    /**
     * Turns a rightward horizontal fling into a device back press on the activity.
     */
    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Always returns true, whether or not a back press is posted.
            boolean result = true;
            // The start event can be null, in which case nothing is checked and no back press is
            // posted.
            if (e1 != null && e2 != null) {
                KonyApplication.getKonyLoggerInstance().log(0,
                        TAG,
                        "SwipeGestureListner:OnFling is called");
                float swipeStartX = e1.getX();
                float swipeNowX = e2.getX();
                float swipeStartY = e1.getY();
                float swipeNowY = e2.getY();
                // The fling must be more horizontal than vertical and move right. For example, a
                // fling from (20, 100) to (300, 140) has dx 280 > dy 40 and ends to the right, so
                // it qualifies; one from (300, 100) to (20, 140) does not.
                if ((Math.abs(swipeStartX - swipeNowX) > Math.abs(swipeStartY
                        - swipeNowY)) && (swipeNowX > swipeStartX)) {
                    KonyApplication
                            .getKonyLoggerInstance()
                            .log(0,
                                    TAG,
                                    "KonyForm onFling left to right swipe gesture is called ");

                    if (swipeFromLeftEdgeForDismiss) {
                        // Edge test: on a screen 1080 pixels wide, the fling must start at x ≤
                        // 108, so a start at x = 20 dismisses and a start at x = 400 is ignored.
                        if (swipeStartX <= (KonyMain.getAppContext()
                                .getResources().getDisplayMetrics().widthPixels * 0.1f)) {
                            class BackPressRunnable implements Runnable {
                                @Override
                                public void run() {
                                    KonyMain.getActContext().onBackPressed();
                                }
                            };
                            // Posting defers onBackPressed until the current touch dispatch has
                            // returned, so the form is not torn down while it is still handling
                            // the event.
                            KonyForm.this.post(new BackPressRunnable());
                        }
                    } else {
                        class BackPressRunnable implements Runnable {
                            @Override
                            public void run() {
                                KonyMain.getActContext().onBackPressed();
                            }
                        };
                        // Same deferred back press as the edge case, without the position check.
                        KonyForm.this.post(new BackPressRunnable());
                    }

                }
            }
            return result;
        }
    }

    /**
     * Non-null only on wear devices, where the constructor creates it.
     */
    public GestureDetector gestureDetector = null;
    private boolean swipeFromLeftEdgeForDismiss = false;

    /**
     * Holds left, top, right and bottom from setPadding in that array order; getPadding returns
     * this same Rect object, so callers see later updates.
     */
    private Rect padding = new Rect(0, 0, 0, 0);
    /**
     * Captured once from the scroll view's own padding; applyScrollPadding always adds the border
     * width to these saved values, so repeated calls do not accumulate.
     */
    private Rect scrollPadding = new Rect(0, 0, 0, 0);
    private View backgroundView;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public ProgressBar progressview;
    private LinearLayout titleLayout;
    private KonySkin titleSkin;
    private boolean staticHeaderFooter;
    private String title;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Raw Vector of KonyMenuItem objects; onMenuItemClick casts each element, so anything else
     * added here would fail there.
     */
    private Vector menuItems = new Vector();
    private TextView titleView;
    private Context context = null;
    private KonyMenuItemListener menuItemClickListener = null;
    private Drawable titleDrawable;
    /**
     * Once setTitleBGImage sets this, it stays true, and the skin-generated title drawable is
     * never again applied over the image.
     */
    private boolean titleBgImageSet;
    private preOrientationChangeListener preOrientationListener;
    private onOrientationChangeListener orientationListener;
    private onDeviceBackListener deviceBackListener;
    private OnActionBarBackListener actionBarBackListener;
    private onDeviceMenuClickListener deviceMenuClickListener;
    private PaintDrawable progressBackground = null;

    private onHideListener hideListener;
    private RaiseMotionEvent raiseMotionListener;
    private KonyFlexLayout.OnFormHeightChangedListener formHeightListener;
    private Toolbar actionBar;
    /**
     * Compared and updated by setFormType; enableScrolling only switches between FORM_TYPE_PLAIN
     * and FORM_TYPE_DISABLE_SCROLLING.
     */
    public int mFormType = FORM_TYPE_PLAIN; 
    public static final int FORM_TYPE_PLAIN = 0;
    public static final int FORM_TYPE_MAP = 1;
    public static final int FORM_TYPE_TAB = 2;
    public static final int FORM_TYPE_TAB_N_MAP = 3;
    private int displayOrientation;

    /**
     * Integer.MIN_VALUE marks that no classifier was set, and getDisplayOrientationClassifier then
     * falls back to displayOrientation.
     */
    private int displayOrientationClassifier = Integer.MIN_VALUE;
    private String orientationName;
    public static final int FORM_TYPE_CAMERA_OVERLAY = 4;
    public static final int FORM_TYPE_SCREEN_LEVEL_SEGUI = 5;
    /**
     * The chained constants give WEB = 6, MAP = 7, TAB = 8, HYBRID = 9 and DISABLE_SCROLLING = 10;
     * setFormType treats 5 through 10 alike, unwrapping the content from its scroll view.
     */
    public static final int FORM_TYPE_SCREEN_LEVEL_WEB = FORM_TYPE_SCREEN_LEVEL_SEGUI+1;
    public static final int FORM_TYPE_SCREEN_LEVEL_MAP = FORM_TYPE_SCREEN_LEVEL_WEB + 1;
    public static final int FORM_TYPE_SCREEN_LEVEL_TAB = FORM_TYPE_SCREEN_LEVEL_MAP + 1;
    public static final int FORM_TYPE_SCREEN_LEVEL_HYBRID = FORM_TYPE_SCREEN_LEVEL_TAB + 1;
    public static final int FORM_TYPE_DISABLE_SCROLLING = FORM_TYPE_SCREEN_LEVEL_HYBRID + 1;

    public static final int FORM_LAYOUT_TYPE_VBOX_LAYOUT = 0;
    public static final int FORM_LAYOUT_TYPE_FREE_FORM = 1;
    public static final int FORM_LAYOUT_TYPE_FLOW_HORIZONTAL = 2;
    public static final int FORM_LAYOUT_TYPE_FLOW_VERTICAL = 3;
    public static final int FORM_LAYOUT_TYPE_RESPONSIVE_GRID = 4;

    private int drawerWidth;
    private String drawerCloseIcon;
    private String drawerOpenIcon;

    private String drawerAlign;
    // 0 = temporary, 1 = persistent, 2 = permanent
    private byte drawerType = -1;
    /**
     * Created lazily by setDrawerAlign or setDrawerLayout; setDrawerWidth writes its width and
     * setDrawerLayoutWidget uses it when inserting the drawer view.
     */
    private DrawerLayout.LayoutParams drawerLayoutParams;
    private LuaWidget drawerLayoutWidget;
    private DrawerToggleListener drawerToggleListener;
    public static final int KONY_FORM_MEDIUM_ANIMATION = 400;
    public static final int KONY_FORM_LONG_ANIMATION = 800;
    public static final int KONY_FORM_ANIM_BOTTOM_UP = 1;
    public static final int KONY_FORM_ANIM_FROM_LEFT = 2;
    public static final int KONY_FORM_ANIM_FROM_RIGHT = 3;
    public static final int KONY_FORM_ANIM_TO_RIGHT = 4;
    public static final int KONY_FORM_ANIM_TO_LEFT = 5;
    public static final int KONY_FORM_ANIM_CENTER = 6;
    public static final int KONY_FORM_ANIM_TOPRIGHT_DOWN = 7;
    public static final int KONY_FORM_ANIM_BOTTOMLEFT_UP = 8;
    public static final int KONY_FORM_KONY_ANIM = 9;
    public static final int KONY_FORM_ANIM_TOP_DOWN = 10;

    /**
     * Looks the animation up by resource name in the app package; getIdentifier returns 0 for an
     * unknown name, so a missing resource yields null instead of throwing.
     */
    private Animation loadNamedAnimation(String id) {
        Context context = this.context;
        Animation anim = null;

        Resources r = context.getResources();
        int resID = r.getIdentifier(id, "anim", context.getPackageName());

        if (resID > 0) {

            anim = AnimationUtils.loadAnimation(context, resID);

        }
        return anim;
    }

    /**
     * Built-in slide animations run for KONY_FORM_LONG_ANIMATION (800 ms), named resource
     * animations for KONY_FORM_MEDIUM_ANIMATION (400 ms). An unknown type, or a named animation
     * whose resource is absent, leaves animation null, and the form's current animation stays as
     * it was.
     */
    public void setFormAnimation(int animType) {
        Animation animation = null;
        int interval = KONY_FORM_LONG_ANIMATION;
        switch (animType) {
        case KONY_FORM_ANIM_BOTTOM_UP:
            animation = AnimationUtils.makeInChildBottomAnimation(this.context);
            break;
        case KONY_FORM_KONY_ANIM:
            animation = loadNamedAnimation("fancy_anim");
            interval = KONY_FORM_MEDIUM_ANIMATION;
            break;
        case KONY_FORM_ANIM_FROM_LEFT:
            animation = AnimationUtils.makeInAnimation(this.context, true);
            break;
        case KONY_FORM_ANIM_FROM_RIGHT:
            animation = AnimationUtils.makeInAnimation(this.context, false);
            break;
        case KONY_FORM_ANIM_TO_RIGHT:
            animation = AnimationUtils.makeOutAnimation(this.context, true);

            break;
        case KONY_FORM_ANIM_TO_LEFT:
            animation = AnimationUtils.makeOutAnimation(this.context, false);
            break;
        case KONY_FORM_ANIM_CENTER:
            animation = loadNamedAnimation("grow_fade_from_center");
            interval = KONY_FORM_MEDIUM_ANIMATION;
            break;
        case KONY_FORM_ANIM_TOPRIGHT_DOWN:
            animation = loadNamedAnimation("grow_fade_from_topright");
            interval = KONY_FORM_MEDIUM_ANIMATION;
            break;
        case KONY_FORM_ANIM_BOTTOMLEFT_UP:
            animation = loadNamedAnimation("grow_fade_from_bottomleft");
            interval = KONY_FORM_MEDIUM_ANIMATION;
            break;
        case KONY_FORM_ANIM_TOP_DOWN:
            animation = loadNamedAnimation("slide_in_down");
            interval = KONY_FORM_MEDIUM_ANIMATION;
            break;
        default:
            break;
        }
        if (animation != null) {
            animation.setDuration(interval);
            setAnimation(animation);
        }
    }

    /**
     * Used by the drawer listener to choose the home indicator for the closed and open states;
     * both may be null if never set.
     */
    private String getDrawerCloseIcon() {
        return this.drawerCloseIcon;
    }
    private String getDrawerOpenIcon() {
        return this.drawerOpenIcon;
    }
    public boolean isNavigationDrawerEnabled() {
        return navigationDrawerEnabled;
    }

    public void setDrawerCloseIcon(String icon) {
        this.drawerCloseIcon = icon;
    }

    public void setDrawerOpenIcon(String icon) {
        this.drawerOpenIcon = icon;
    }

    /**
     * When the hit rect is non-null, dispatchTouchEvent drops every touch outside it before
     * children or detectors see it.
     */
    private View modalFlexContainer = null;
    private Rect modalFlexContainerHitRect = null;

    /**
     * Walks the tree depth-first and flags every KonyEditText found at any depth; a null group
     * returns without work.
     */
    private void updateEditTextsInGroup(ViewGroup group, boolean isChildOfModelFlexContainer) {
        if (group == null) {
            return;
        }
        int childCount = group.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if(child instanceof ViewGroup) {
                updateEditTextsInGroup((ViewGroup) child, isChildOfModelFlexContainer);

            }
            else if (child instanceof KonyTextView2.KonyEditText) {
                ((KonyTextView2.KonyEditText)child).updateIsChildOfModelFlexContainer(isChildOfModelFlexContainer);
            }
        }
    }
    /**
     * Depends only on the container reference, not on whether a hit rect is set.
     */
    public boolean isModalFlexContainerEnable() {
        if (modalFlexContainer != null) {
            return true;
        }
        return false;
    }

    public View getModalFlexContainer() {
        return modalFlexContainer;
    }
    /**
     * set bounds(hit rect) for modal flex container
     * @param hitRect
     */
    public void setModalFlexContainerHitRect(Rect hitRect, View modalFlexContainer) {
        // The old container is unflagged before the new one is flagged, so an edit text inside
        // both ends up flagged true. Passing a null view only unflags the old container, and a
        // non-null hit rect still filters touches. Both containers are cast to ViewGroup.
        modalFlexContainerHitRect = hitRect;
        if(this.modalFlexContainer != null) {
            updateEditTextsInGroup((ViewGroup)this.modalFlexContainer, false);
        }
        if(modalFlexContainer != null) {
            updateEditTextsInGroup((ViewGroup)modalFlexContainer, true);
        }
        this.modalFlexContainer = modalFlexContainer;
    }

    /**
     * Drawer class used for every drawerType other than 2 (permanent), including the unset value
     * -1.
     */
    protected class KonyDrawerLayout extends DrawerLayout {

        public View interceptedView = null;
        public boolean touchInterceptEnabled = false;

        public KonyDrawerLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }

    }

    /**
     * Lets callers pass a draw callback typed to this form; it adds nothing beyond
     * ViewTreeObserver.OnDrawListener.
     */
    public interface KonyFormViewTreeObserver extends
            ViewTreeObserver.OnDrawListener {
        @Override
        void onDraw();
    }

    /**
     * Returns the focus menu skin
     *
     * @return
     */
    public KonySkin getFocusMenuSkin() {
        return FocusMenuSkin;
    }

    /**
     * Fixed type name that identifies this widget to code comparing getKonyWidgetType strings.
     */
    @Override
    public String getKonyWidgetType() {
        return "KonyForm";
    }

    /**
     * Writes a static field, so setting the skin on one form changes it for every form.
     */
    public void setFocusMenuSkin(final KonySkin aFocusSkin) {
        FocusMenuSkin = aFocusSkin;
    }

    public KonySkin getNormalMenuSkin() {
        return NormalMenuSkin;
    }

    public void setNormalMenuSkin(final KonySkin aNormalSkin) {
        NormalMenuSkin = aNormalSkin;
    }

    /**
     * Static and shared across all forms, although it is set and read through instance methods.
     */
    public static KonySkin FocusMenuSkin;
    public static KonySkin NormalMenuSkin;

    /**
     * Until setDefaultIndicatorColor sets the flag, setProgress clears any color filter on the
     * spinner instead of tinting it.
     */
    private int defaultIndicatorColor = Color.TRANSPARENT;
    private boolean indicatorColorSet = false;

    @SuppressWarnings("deprecation")   
    private void initLayout() {
        this.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        titleLayout = new LinearLayout(this.context);

        // Gray until setTitleSkin or setTitleBGImage replaces the background.
        titleLayout.setBackgroundColor(Color.GRAY);
        titleLayout.setGravity(Gravity.CENTER);

        /*
         * Set the properties
         */
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        titleLayout
                .setLayoutParams(titleLayoutParams);
        // The header and the re-parented toolbar position themselves below this id.
        titleLayout.setId(TITLE_LAYOUT_ID);

        /*
         * Set the properties
         */
        titleView = new TextView(this.context);
        // Hidden until a title is set.
        titleView.setVisibility(View.GONE);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleViewParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Five screen-scaled pixels above and below; weight 1 lets the text fill the title row.
        titleViewParam.topMargin = KonySkin.getScreenPixels(5);
        titleViewParam.bottomMargin = KonySkin.getScreenPixels(5);
        titleViewParam.weight = 1;

        titleView.setLayoutParams(titleViewParam);
        titleView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        18.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleLayout.addView(titleView);

        /*
         * Create the progress indicator
         */
        progressview = new ProgressBar(this.context);

        RelativeLayout.LayoutParams progressviewParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Centers the spinner in the form; it is only added to the form by setLayoutType.
        progressviewParam.addRule(RelativeLayout.CENTER_IN_PARENT,
                SCROLL_LAYOUT_ID);

        // Translucent light-gray rounded backing behind the indeterminate spinner, built from
        // alpha 128 over gray 192.
        progressBackground = new PaintDrawable(Color.argb(128, 192, 192, 192));
        progressBackground.setCornerRadius(6);
        progressview.setBackgroundDrawable(progressBackground);
        progressview.setIndeterminate(true);
        progressview.setMinimumWidth(KonySkin.getScreenPixels(8));
        progressview.setMinimumHeight(KonySkin.getScreenPixels(8));
        // Hidden until setProgress(true).
        progressview.setVisibility(View.GONE);
        progressview.setLayoutParams(progressviewParam);

        footerLayout = new LinearLayout(this.context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setId(FOOTER_LAYOUT_ID);
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom and hidden until the first footer view is added; the footer is
        // added to the form by setStaticHeaderFooter.
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerLayout.setLayoutParams(footerLayoutParams);
        footerLayout.setVisibility(View.GONE);

        backgroundView = new View(this.context);
        LayoutParams bgparam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bgparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Holds the skin drawable set by show and applySkin, so the skin paints beneath the title
        // and content instead of as the form's own background.
        this.addView(backgroundView);
        this.addView(titleLayout);

        /*
         * Set the Header properties
         */
        headerLayout = new LinearLayout(this.context);
        headerLayout.setId(HEADER_LAYOUT_ID);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Without the action bar, or when it should not overlap, the header sits directly below
        // the title. Otherwise the shared toolbar is moved into this form and the header sits
        // below it. During construction overlapActionBar is still its default true, so only the
        // action bar setting decides.
        if(!KonyActionBar.isActionBarEnabled() || !isOverlapActionBar()){
            headerLayoutParams.addRule(RelativeLayout.BELOW, TITLE_LAYOUT_ID);

        }else {
            actionBar = KonyMain.getActContext().getKonyActionBar();
            if(actionBar!=null){
                actionBar.setId(ACTIONBAR_LAYOUT_ID);
                // A view can have only one parent, so the toolbar is detached first; the most
                // recently constructed form therefore holds it.
                if(actionBar.getParent()!=null){
                    ((ViewGroup)actionBar.getParent()).removeView(actionBar);
                }

                LayoutParams actionBarlayoutParam = new LayoutParams(
                        LayoutParams.MATCH_PARENT, KonyActionBar.getActionBarHeight());
                actionBarlayoutParam.addRule(RelativeLayout.BELOW, TITLE_LAYOUT_ID);
                actionBar.setLayoutParams(actionBarlayoutParam);
                this.addView(actionBar);
            }
            headerLayoutParams.addRule(RelativeLayout.BELOW,ACTIONBAR_LAYOUT_ID);
        }
        headerLayout.setLayoutParams(headerLayoutParams);

        // With the action bar enabled the title layout is hidden and the action bar's up icon and
        // skin are reset when each form is built; later setters on this form can set them again.
        if(KonyActionBar.isActionBarEnabled()) {
        	showTitleBar(false);
        	KonyActionBar.setActionBarUpIcon(false);
        	KonyActionBar.setActionBarSkin(null);
        }
    }

    /**
     * Defaults to true; only stored and reported here through setIdleTimeout and
     * isEnabledForIdleTime.
     */
    private boolean idleTimeoutEnabled = true;

    /**
     * Null until setLayoutType runs. cleanup, applyScrollPadding, scrollToTop, addWidget,
     * setFormType and setCustomScrollEventListener use it without a null check, so setLayoutType
     * must be called first.
     */
    private IFormLayout formLayout;
    private FrameLayout.LayoutParams formViewLayoutParams;
    /**
     * Shared by the scroll view, the unwrapped flex view and the pull-push wrapper, so the overlap
     * rules from setHeaderOverlap and setFooterOverlap follow the content into whichever container
     * holds it.
     */
    private RelativeLayout.LayoutParams formLayoutParams = null;

    public int formMenuPosition = 0;

    private String formId = null;
    public static final int TITLE_LAYOUT_ID = KonyMain.getKonyResourceID("TITLE_LAYOUT");
    public static final int SCROLL_LAYOUT_ID = KonyMain.getKonyResourceID("SCROLL_LAYOUT");
    public static final int ACTIONBAR_LAYOUT_ID = KonyMain.getKonyResourceID("ACTIONBAR_LAYOUT");
    /**
     * Fixed ids used as anchors in the BELOW and ABOVE rules of setHeaderOverlap and
     * setFooterOverlap.
     */
    public static final int HEADER_LAYOUT_ID = 3;
    public static final int FOOTER_LAYOUT_ID = 4;

    public static final int WINDOW_SOFTINPUT_MODE_RESIZE = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    public static final int WINDOW_SOFTINPUT_MODE_PAN = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    public static final int WINDOW_SOFTINPUT_FORWARD_NAVIGATION = 256;

    /**
     * Only stored and returned here; defaults to the resize mode.
     */
    private int softInputMode = WINDOW_SOFTINPUT_MODE_RESIZE;

    private String accessibilityTitle = null;

    private boolean navigationDrawerEnabled = false;
    private DrawerLayout drawerLayout = null;

    private int layoutType = FORM_LAYOUT_TYPE_VBOX_LAYOUT;

    // Defines the type of layout used for evaluating the overlap of header and
    // footer.
    public boolean headerOverlap = false;

    public boolean footerOverlap = false;

    public boolean bAppMenuVisibility;

    //custom scroll widget details.
    private KonyFlexLayout.IOnScrollWidgetPosition scrollWidgetPositionListener;

    /**
     * Stored by setOnScrollWidgetPositionEnable; it is not read anywhere else in this class.
     */
    private boolean scrollWidgetPositionEnabled = false;

    /**
     * onLayout rebuilds systemGestureRect whenever the layout changes or systemGestureEnabled
     * differs from lastSystemGestureEnabled, so a toggle takes effect at the next layout pass.
     */
    private Rect systemGestureRect;
    private boolean systemGestureEnabled = true;
    private boolean lastSystemGestureEnabled = true;
    private List<Rect> systemGestureExclusionRects = new ArrayList<>();

    public static final int FORM_MENUPOSITION_AFTER_APPMENU = 0;
    public static final int FORM_MENUPOSITION_BEFORE_APPMENU = 1;
    private GestureDetector touchGestureDetector = null;

    /**
     * Outer key is the widget id, inner key a per-widget slot, so one widget can register several
     * detectors; dispatchTouchEvent feeds every inner value.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<>();
    private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray<>();

    /**
     * Null means not configured, in which case setLayoutType leaves the flex container's clipping
     * at its own default.
     */
    private Boolean formClipChildren = null;

    private KonyFlexLayout.ScrollEvents scrollEventsListener;
    private KonyWidgetStateChangeListener stateChangeListener;

    private boolean overlapActionBar = true;
    /**
     * True from the start of onMeasure or refreshLayout until onLayout ends, so other code can
     * tell a measure and layout pass is pending.
     */
    public boolean bMeasureLayoutPassInProgress = false;

    /**
     * The detector is looked up by value. indexOfValue compares by identity and returns -1 when
     * the detector is absent, and then nothing is removed. When a widget's last
     * detector is removed, the widget's inner map is removed too, so the dispatch loop never sees
     * empty inner maps.
     */
    public void removeKonyGestureDetector(GestureDetector gestureDetector ,int widgetId) {
        SparseArray<GestureDetector> formGestureDetectors = gestureDetectors.get(widgetId);
        if (formGestureDetectors != null) {
            int detectorIndex = formGestureDetectors.indexOfValue(gestureDetector);
            if (detectorIndex >= 0) {
                formGestureDetectors.removeAt(detectorIndex);
            }
            if (formGestureDetectors.size() == 0) {
                gestureDetectors.remove(widgetId);
            }
        }
    }

    /**
     * Same lookup and cleanup rules as removeKonyGestureDetector, applied to the separate
     * scale-detector map.
     */
    public void removeKonyScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int widgetId) {
        SparseArray<ScaleGestureDetector> formGestureDetectors = scaleGestureDetectors.get(widgetId);
        if (formGestureDetectors != null) {
            int detectorIndex = formGestureDetectors.indexOfValue(scaleGestureDetector);
            if (detectorIndex >= 0) {
                formGestureDetectors.removeAt(detectorIndex);
            }
            if (formGestureDetectors.size() == 0) {
                scaleGestureDetectors.remove(widgetId);
            }
        }
    }

    /**
     * The inner key is one more than the largest key in use, so detectors are appended as 0, 1, 2
     * and so on. After a removal from the middle, the next put still uses a free key. For example,
     * after adding keys 0, 1, 2 and removing 1, the next put uses key 3.
     */
    public void setKonyGestureDetector(GestureDetector gestureDetector, int widgetId) {
        SparseArray<GestureDetector> formGestureDetectors;
        if (gestureDetectors.indexOfKey(widgetId) < 0) {
            formGestureDetectors = new SparseArray<>();
        } else {
            formGestureDetectors = gestureDetectors.get(widgetId);
        }
        int size = formGestureDetectors.size();
        formGestureDetectors.put(size == 0 ? 0 : formGestureDetectors.keyAt(size - 1) + 1, gestureDetector);
        // Re-storing is needed for a newly created inner map; for an existing one it just replaces
        // the entry with the same object.
        gestureDetectors.put(widgetId, formGestureDetectors);
    }

    /**
     * Scale detectors live in their own map, so the same widget id can hold plain and scale
     * detectors at once, each with its own slot numbering.
     */
    public void setKonyScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int widgetId) {
        SparseArray<ScaleGestureDetector> formGestureDetectors;
        if (scaleGestureDetectors.indexOfKey(widgetId) < 0) {
            formGestureDetectors = new SparseArray<>();
        } else {
            formGestureDetectors = scaleGestureDetectors.get(widgetId);
        }
        int size = formGestureDetectors.size();
        formGestureDetectors.put(size == 0 ? 0 : formGestureDetectors.keyAt(size - 1) + 1, scaleGestureDetector);
        scaleGestureDetectors.put(widgetId, formGestureDetectors);
    }

    /**
     * Single detector that replaces any earlier one; dispatchTouchEvent feeds it after the
     * children and ignores its return value.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        touchGestureDetector = gestureDetector;
    }

    public void setSoftInputMode(int softInputMode) {
        this.softInputMode = softInputMode;
    }

    public int getSoftInputMode() {
        return softInputMode;
    }

    public void setAccessibilityTitle(String title) {
        // A non-null title is announced at once, and while it stays set, setTitle skips its own
        // announcement.
        accessibilityTitle = title;
        if(title != null) {
            LuaWidget.announceAccessibilityHint(title, null);
        }
    }

    public void setAccessibilityHint(String hint) {
        // Only runs above SDK version 3. A hint becomes the content description and, from SDK 16,
        // marks the form important for accessibility; a null hint clears the description below SDK
        // 16 and marks the form not important from SDK 16, leaving the old description in place
        // there.
        if (KonyMain.mSDKVersion > 3) {
            if (hint != null) {
                setContentDescription(hint);
                if (KonyMain.mSDKVersion >= 16) {
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion < 16) {
                    setContentDescription("");
                    return;
                }
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    public void setAppMenuVisibile(boolean visibile) {
        this.bAppMenuVisibility = visibile;
    }

    public void resetAccessibilityHint() {
        // Clearing accessibilityTitle lets setTitle announce titles again.
        accessibilityTitle = null;
        setContentDescription(null);
    }

    public String getFormId() {
        return this.formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public int getDisplayOrientation() {
        return this.displayOrientation;
    }
    /**
     * Returns the current orientation class
     */
    public int getDisplayOrientationClassifier() {
        if(this.displayOrientationClassifier == Integer.MIN_VALUE) {
            // only displayOrientation is defined (either landscape or portrait) so returning that value.
            return this.displayOrientation;
        }
        // With a classifier set, CommonUtil combines it with the orientation and its name.
        return CommonUtil.getDisplayOrientationClassifier(this.displayOrientation, this.displayOrientationClassifier, this.orientationName);
    }

    public void setDisplayOrientation(int value) {
        // 1 selects sensor landscape, 0 sensor portrait and 2 the user's setting; any other value
        // leaves both orientation and name unchanged, and the name starts out null.
        switch (value) {
            case 1:
                this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                this.orientationName = "landscape";
                break;
            case 0:
                this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                this.orientationName = "portrait";
                break;
            case 2:
                this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                this.orientationName = "both";
                break;
            default :
                break;
        }
    }

    /**
     * Set orientation class using the name of an ActivityInfo field.
     * @param value
     */
    public void setDisplayOrientationClassifier(String value) {
        // Reads the ActivityInfo static field with that name through CommonUtil; a name that does
        // not yield an Integer leaves the classifier unchanged.
        Object orientationClassifier = CommonUtil.getFieldValueFromName("android.content.pm.ActivityInfo", value);
        if(orientationClassifier instanceof Integer) {
            this.displayOrientationClassifier = (int) orientationClassifier;
        }
    }

    public int getScrollPosX() {
        // Reports 0 until setLayoutType has created the content container.
        if (formLayout != null) {
            ViewGroup scrollView = formLayout.getScrollView();
            return scrollView.getScrollX();
        }
        return 0;
    }

    public int getScrollPosY() {
        if (formLayout != null) {
            ViewGroup scrollView = formLayout.getScrollView();
            return scrollView.getScrollY();
        }
        return 0;
    }

    /*
     * adding the menu items to the formItem on this form
     */
    public void addMenuItem(KonyMenuItem item) {
        /*
         * adding it to the Flexible array
         */
        menuItems.add(item);
    }

    /**
     * Null until setLayoutType runs; afterwards it is the flex container's scroll view, even while
     * setFormType has unwrapped the content from it.
     */
    public View getScrollView() {
        if (formLayout != null) {
            return formLayout.getScrollView();
        } else {
            return null;
        }
    }

    /**
     * Only read when setLayoutType first builds the container, so it must be called before that to
     * take effect.
     */
    public void setFormClipChildren(boolean clipChildren) {
        formClipChildren = clipChildren;
    }

    /**
     * The first call builds the content container and adds it and the spinner to the form; later
     * calls only change the container's layout type and leave container, ids and saved padding as
     * they were.
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;

        if (formLayout == null) {

            formLayout = new KonyFlexLayout(this.context);
            KonyFlexLayout flexForm = (KonyFlexLayout)formLayout;
            flexForm.createAsScrollContainer(true);
            flexForm.setEnableScrolling(true);
            flexForm.setScrollDirection(2);
            flexForm.setLayoutType(layoutType);
            flexForm.showFadingEdges(false);
            if(null != formClipChildren && formLayout instanceof KonyFlexLayout) {
                flexForm.setFlexClipChildren(formClipChildren);
            }
            // Listeners set before the container existed are handed over here; setters called
            // later forward theirs directly.
            flexForm.setScrollEventsListener(this.scrollEventsListener);
            flexForm.setStateChangeListener(this.stateChangeListener);
            flexForm.setOrientation(1);
            formViewLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            formLayout.getView().setLayoutParams(formViewLayoutParams);

            // The spinner's centering rule names this id.
            this.formLayout.getScrollView().setId(SCROLL_LAYOUT_ID);

            RelativeLayout.LayoutParams formLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            this.formLayoutParams = formLayoutParams;
            formLayout.getScrollView().setLayoutParams(formLayoutParams);
            // The scroll view is added before the spinner so the spinner draws above the content.
            this.addView(formLayout.getScrollView());
            this.addView(progressview);

            // Store the scroll view's own padding so that the skin's border
            // width can be added on top of it later.
            scrollPadding.left = formLayout.getScrollView().getPaddingLeft();
            scrollPadding.right = formLayout.getScrollView().getPaddingRight();
            scrollPadding.top = formLayout.getScrollView().getPaddingTop();
            scrollPadding.bottom = formLayout.getScrollView().getPaddingBottom();
        } else {
            formLayout.setLayoutType(layoutType);
        }
    }

	/*
	 * adding the menu items to the formItem on this form
	 */

    public void setMenuItems(final Vector inMenuItems) {
        // A null or empty vector clears the menu. Any other vector replaces the existing
        // items.
        if (inMenuItems == null || inMenuItems.size() == 0) {
            // Both branches clear the vector first because it is the same object KonyMain receives
            // in show, so it is changed in place rather than replaced.
            menuItems.removeAllElements();
        } else {
            menuItems.removeAllElements();
            menuItems.addAll(inMenuItems);
        }
    }

    /**
     * To get the menu items of the formItem on this form
     */
    public Vector getMenuItems() {
        // Returns the live vector; changes made by callers show up in this form's menu.
        return menuItems;
    }

    /*
     * Show the form on the screen
     */
    public void show() {

        // Steps run in order: padding from the skin, the options menu, the background drawable,
        // the title, drawer wiring, and last the registration as the activity's current view, so
        // the activity sees a fully configured form.
        applyScrollPadding();

        KonyMain.setOptionsMenuItems(menuItems);
        if (customDrawable != null) {
            if (titleLayout.getVisibility() == View.VISIBLE) {
                // Measuring with 0 (UNSPECIFIED) gives the title's natural height even before
                // layout. For example, a 120-pixel title insets the background 120 pixels from the
                // top, so the skin starts below the title instead of behind it.
                titleLayout.measure(0, 0);
                int height = titleLayout.getMeasuredHeight();
                InsetDrawable id = new InsetDrawable(customDrawable, 0, height,
                        0, 0);
                backgroundView.setBackgroundDrawable(id);
            }
            else {
                backgroundView.setBackgroundDrawable(customDrawable);
            }
        }

        // A null title is passed to the action bar as an empty string.
        String title = (this.title == null) ? "" : this.title;

        KonyActionBar.setActionBarTitle(title,titleSkin);

        if(isNavigationDrawerEnabled()){

            String package_name = context.getPackageName();
            Resources resources = context.getResources();

            KonyMain actmain = KonyMain.getActContext();
            // Any toggle left from an earlier show is removed from the drawer first, so only one
            // toggle receives drawer callbacks.
            ActionBarDrawerToggle drawerListener = actmain.getDrawerToggle();

            //Removing the already preset drawer listener
            if(drawerListener != null){
                drawerLayout.removeDrawerListener(drawerListener);
            }

            // The toggle's icon resource is looked up by the app icon's drawable name, and its
            // open and close accessibility hints by string resource name.
            actmain.setDrawerToggle(new KonyDrawerListener(KonyMain.getActContext(), drawerLayout, actionBar, KonyMain.getAppContext().getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", KonyMain.getAppContext().getPackageName()),
                    resources.getIdentifier("open_drawer_hint", "string", package_name),
                    resources.getIdentifier("close_drawer_hint", "string", package_name)));

            drawerListener = actmain.getDrawerToggle();

            drawerLayout.addDrawerListener(drawerListener);

            // An unset drawerType (-1) matches no case and leaves the drawer as created.
            switch (this.drawerType) {
                case 2: // permanent
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    drawerLayout.setScrimColor(Color.TRANSPARENT);
                    // For a permanent drawer, drawerAlign must be set. For example, with a
                    // 1080-pixel screen and a 300-pixel drawer, a left drawer shifts the content
                    // 300 pixels right and narrows it to 780 pixels; a right drawer only narrows
                    // it.
                    if(drawerAlign.equalsIgnoreCase("left"))
                        this.getScrollView().setTranslationX(drawerWidth);

                    this.getScrollView().getLayoutParams().width = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels - drawerWidth;
                    this.getScrollView().requestLayout();

                    break;

                case 0: // temporary
                case 1: // persistent
                    // Temporary and persistent drawers show the drawer indicator in the toolbar.
                    drawerListener.setDrawerIndicatorEnabled(true);
                    break;
            }
        }

        KonyMain.getActContext().setCurrentView(this);
    }

    /*
     * Get all the views associated with this form
     */
    public View getViewObject() {
        return this;
    }

    /**
     * Requires setLayoutType to have run, since the content container is emptied without a null
     * check.
     */
    public void cleanup() {
        modalFlexContainer = null;
        modalFlexContainerHitRect = null;

        formLayout.getView().removeAllViews();
        // Drawable callbacks are cleared before KonySkin.cleanDrawable so a released drawable no
        // longer calls back into a view.
        if (customDrawable != null) {
            customDrawable.setCallback(null);
        }
        KonySkin.cleanDrawable(customDrawable);

        if(titleDrawable != null)
            titleDrawable.setCallback(null);
        KonySkin.cleanDrawable(titleDrawable);

        /*
         * Any images that are set as programatic should be removed
         */
        backgroundView.setBackgroundDrawable(null);
        customDrawable = null;
        titleLayout.setBackgroundDrawable(null);
        // Removes every child, including the title, background and scroll view, so the form cannot
        // be shown again without being rebuilt.
        this.removeAllViews();

        headerLayout.removeAllViews();
        footerLayout.removeAllViews();

        accessibilityTitle = null;

    }

    /*
     * Apply the skin
     */
    private KonySkin offFocusSkin;
    private Drawable customDrawable;

    /**
     * setOffFocusSkin regenerates customDrawable from the skin, and applySkin then paints it.
     */
    public void applySkin(KonySkin fskin) {

        setOffFocusSkin(fskin);
        // call applyskin to do the rest of the operation
        applySkin();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void applySkin() {
        // A null drawable, from a null skin, leaves the previous background in place.
        if (customDrawable != null) {
            backgroundView.setBackgroundDrawable(customDrawable);
        }
    }

    public void setOnOrientationListener(final onOrientationChangeListener inListener) {
        orientationListener = inListener;
    }

    /**
     * True exactly when an orientation listener is set.
     */
    public boolean isOriChangeReq() {
        if (orientationListener != null)
            return true;
        return false;
    }

    public void raiseOrientationEvent(final int KonyOrientation) {
        if (orientationListener != null) {
            // The listener receives true only when the value equals
            // Configuration.ORIENTATION_LANDSCAPE; every other value is reported as portrait.
            orientationListener.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE == KonyOrientation);
        }
    }

    public void handleOrientationChange() {
        // Regenerates the background drawable from the stored skin; with no skin, nothing changes.
        applySkin(offFocusSkin);
    }

    public void setPreOrientationChangeListener(
            final preOrientationChangeListener inListener) {
        preOrientationListener = inListener;

    }

    /**
     * True exactly when a pre-orientation listener is set.
     */
    public boolean isPreOriChangeReq() {
        if (preOrientationListener != null)
            return true;
        return false;
    }

    public void raisePreOrientationChangeEvent(final int KonyOrientation) {
        if (preOrientationListener != null) {
            // Same landscape test as raiseOrientationEvent.
            preOrientationListener
                    .preOrientationChange(Configuration.ORIENTATION_LANDSCAPE == KonyOrientation);
        }
    }

    public void refreshLayout() {
        // Request a fresh layout pass of the form content
        if (formLayout != null) {
            // The flag is set before the request and cleared by onLayout when the pass completes.
            bMeasureLayoutPassInProgress = true;
            formLayout.getView().requestLayout();
        }
    }

    public void registerOnPreDrawListener(final KonyFormPreDrawListener preDrawListener) {
        if (preDrawListener != null) {
            // The observer is captured so the same instance that registered the listener also
            // removes it.
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The caller's return value is ignored; the wrapper always returns true, so
                    // drawing proceeds.
                    preDrawListener.onPreDraw();
                    // one-shot listener
                    if (observer.isAlive()) {
                        observer.removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        // Every context menu gets the same single fixed item; onMenuItemClick matches by title, so
        // it only fires if a menu item has the same title.
        menu.add("Context Menu");
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bMeasureLayoutPassInProgress = false;
        LuaForm.flexAutoRefresh();
        // Exclusion rects exist from SDK 29, and they are rebuilt only when the layout changed or
        // the system-gesture setting was toggled since the last rebuild.
        if (KonyMain.mSDKVersion >= 29 && (changed || lastSystemGestureEnabled != systemGestureEnabled)) {
            lastSystemGestureEnabled = systemGestureEnabled;
            if (!lastSystemGestureEnabled) {
                // With system gestures disabled, the whole width from 0 to right is excluded, so
                // edge swipes reach the form.
                systemGestureRect = new Rect(0, top, right, bottom);
            } else {
                Insets gestureInsets = new WindowInsets(getRootWindowInsets()).getSystemGestureInsets();
                // With system gestures enabled, the edge gesture strips stay with the system. For
                // example, right = 1080 with 30-pixel insets on each side excludes only x 30 to
                // 1050.
                systemGestureRect = new Rect(gestureInsets.left, top, right - gestureInsets.right, bottom);
            }
            systemGestureExclusionRects.clear();
            systemGestureExclusionRects.add(systemGestureRect);
            setSystemGestureExclusionRects(systemGestureExclusionRects);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        bMeasureLayoutPassInProgress = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(final int i, final int j, final int k, final int l) {
        super.onSizeChanged(i, j, k, l);
        // The parent's height is compared with the root view's height to detect a large loss of
        // space.
        final View doesnotseem = (View) getParent();
        if (doesnotseem != null && doesnotseem.getRootView() != null) {
            final int heightDiff = doesnotseem.getRootView().getHeight()
                    - doesnotseem.getHeight();
            int contentHeight;
            // The content height is reported only when the parent has lost at most a quarter of
            // the root's height. For example, with a 2000-pixel root, a 1800-pixel parent (200
            // lost, at most 500) is reported, while a 1100-pixel parent (900 lost) is not.
            // formHeightListener must be set before the size changes.
            if (heightDiff <= doesnotseem.getRootView().getHeight() / 4) {
                // Below API level 7000 the title, header and footer are always subtracted. From
                // 7000, overlapping strips are not subtracted: with height 1800, title 0, header
                // 150, footer 100 and only headerOverlap true, the report is 1800 − 100 = 1700.
                if (KonyMain.konyAPILevel < 7000) {
                    contentHeight = getMeasuredHeight()
                            - titleLayout.getMeasuredHeight()
                            - headerLayout.getMeasuredHeight()
                            - footerLayout.getMeasuredHeight();
                    formHeightListener.onFormHeightChanged(contentHeight);
                } else {
                    contentHeight = getMeasuredHeight()
                            - titleLayout.getMeasuredHeight();
                    if (!headerOverlap) {
                        contentHeight = contentHeight
                                - headerLayout.getMeasuredHeight();
                    }
                    if (!footerOverlap) {
                        contentHeight = contentHeight
                                - footerLayout.getMeasuredHeight();
                    }
                    formHeightListener.onFormHeightChanged(contentHeight);
                }
            }

        }
    }

    public void setFormHeightChangedListener(KonyFlexLayout.OnFormHeightChangedListener listener) {
        this.formHeightListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Items are matched by exact title text, and the first match wins, so with duplicate
        // titles only the earliest item receives clicks. Returns false when no listener is set or
        // nothing matches.
        if (menuItemClickListener != null) {
            for (int index = 0; index < menuItems.size(); index++) {
                KonyMenuItem menuItem = (KonyMenuItem) menuItems.elementAt(index);
                if (item.getTitle().toString().compareTo(menuItem.title) == 0) {
                    menuItemClickListener.onClickKonyMenuItem(menuItem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Raise the device back event
     */
    public boolean raiseOnDeviceBackEvent(boolean isSync) {
        // The synchronous path returns the listener's own answer; the asynchronous path always
        // reports the back press as consumed; with no listener, false lets the caller handle it.
        if (deviceBackListener != null) {
            if(isSync){
                return deviceBackListener.onDeviceBackClickSync();
            }
            else{
                deviceBackListener.onDeviceBackClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Raise the OnActionBarBack event
     */
    public void raiseActionBarBackEvent() {
        // Does nothing when no listener is set.
        if (actionBarBackListener != null) {
            actionBarBackListener.onActionBarBack();
        }
    }

    /**
     * Raise the DeviceMenu Callback
     */
    public void raiseOnDeviceMenuCallback() {
        if (deviceMenuClickListener != null) {
            deviceMenuClickListener.onDeviceMenuClick();
        }
    }

    public void raiseOnHideCallBackEvent() {
        if (hideListener != null) {
            hideListener.onHideCallback();
        }
    }

    /*
     * Sets the onMenuItemClickListener.
	 */
    public void setOnClickMenuItemListener(
            final KonyMenuItemListener MenuItemsListener) {
        menuItemClickListener = MenuItemsListener;
    }

    public KonyMenuItemListener getOnClickMenuItemListener() {
        return menuItemClickListener;
    }

    /**
     * Set the Skin id to this form
     */
    @Override
    public void setOffFocusSkin(final KonySkin fSkin) {
        // Only regenerates the drawable; it reaches the screen through applySkin or show.
        offFocusSkin = fSkin;
        if(fSkin != null) {
            customDrawable = (offFocusSkin).generateCustomDrawable();
        } else {
            customDrawable = null;
        }
    }

    /**
     * Set title to the form's Title
     */
    public void setTitle(final String aTitle) {
        // Without the action bar, a non-null title shows the text view and, if a title skin exists
        // and no background image was set, paints the skin drawable. A null title hides the view.
        // It is announced only when no accessibility title is set.
        title = aTitle;
        if(!KonyActionBar.isActionBarEnabled()){
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                if (titleSkin != null) {
                    if (!titleBgImageSet && titleDrawable != null) {
                        titleLayout.setBackgroundDrawable(titleDrawable);
                    }
                }
                if(accessibilityTitle == null) {
                    LuaWidget.announceAccessibilityHint(title,null);
                }

            } else {
                titleView.setVisibility(View.GONE);
            }
        }else{
            // With the action bar, a null title leaves the bar's current title until show sets an
            // empty one.
            if (this.title != null) {
                KonyActionBar.setActionBarTitle(title, titleSkin);
            }
        }
    }

    /**
     * Set the Skin for titleLayout
     *
     * @param titleskin
     */
    public void setTitleSkin(KonySkin titleskin) {
        // The drawable is generated before the gradient defaults below are applied. Without the
        // action bar, font and background go to the title view; with it, only the drawable goes to
        // the action bar.
        titleSkin = titleskin;

        if (titleSkin != null) {
            titleDrawable = titleSkin.generateBackgroundDrawable();
            if (!KonyActionBar.isActionBarEnabled()) {
                titleView.setTextColor(titleSkin.getFontColor());
                titleView.setTextSize(titleSkin.getFontSize());
                titleView.setBackgroundColor(Color.TRANSPARENT);
                titleView.setTypeface(titleSkin.getFontWeight(), titleSkin.getFontStyle());
                // A transparent top gradient color is replaced by the background color, and the
                // bottom color is derived from that same background color.
                if (titleSkin.getBackgroundGradientTopColor() == Color.TRANSPARENT) {
                    titleSkin.setBackgroundGradientTopColor(titleSkin.getBackgroundColor());   //blend from opaque version to transparent from top to bottom
                    titleSkin.setBackgroundGradientBottomColor(titleSkin.getBackgroundColor() + 0x00FFFFFF);
                }

                if (!titleBgImageSet && titleDrawable != null) {
                    titleLayout.setBackgroundDrawable(titleDrawable);
                }

            }else {
                if (titleDrawable != null) {
                    KonyActionBar.setActionBarSkin(titleDrawable);
                }
            }
        }
    }

    /**
     * To get the added headerBoxlayout
     */
    public View getHeaderView() {
        return headerLayout;
    }

    /**
     * To get the added footerBoxlayout
     */
    public View getFooterView() {
        return footerLayout;
    }

    public String getTitle() {
        return title;
    }

    /**
     * set the title is shown on the form or not
     *
     * @param showTitleBar
     */
    public void showTitleBar(final boolean showTitleBar) {
        // Only hides; passing true leaves the current visibility unchanged, so a hidden title
        // cannot be shown again through this method.
        if(!showTitleBar){
            // Default is VISIBLE.
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * to enable and disable the Idle Timeout
     */
    public void setIdleTimeout(final boolean idleTimeoutEnabled) {
        this.idleTimeoutEnabled = idleTimeoutEnabled;
    }

    /**
     * check for the IdleTimeOut is enabled or not
     */
    public boolean isEnabledForIdleTime() {
        return idleTimeoutEnabled;
    }

    /**
     * Read only by initLayout during construction, where it still holds its default true, so
     * setOverlapActionBar does not move an already-built toolbar.
     */
    public boolean isOverlapActionBar(){
        return overlapActionBar;
    }

    public void setOverlapActionBar(boolean overlapActionBar){
        this.overlapActionBar = overlapActionBar;
    }

    public void setActionBarBackListener(OnActionBarBackListener actionBarBackListener){
        // A non-null listener turns on the action bar's up icon; a null one leaves it as it was.
        this.actionBarBackListener = actionBarBackListener;
        if(actionBarBackListener!=null){
            KonyActionBar.setActionBarUpIcon(true);
        }
    }

    /**
     * The listener is invoked whenever the device back key or the back button in the tool bar is clicked
     */
    public void setOnDeviceBackListener(final onDeviceBackListener backListener) {
        this.deviceBackListener = backListener;
    }

    public onDeviceBackListener getOnDeviceBackListener() {
        return deviceBackListener;
    }

    /**
     * The listener is invoked whenever the device Menu key is clicked
     */
    public void setOnDeviceMenuClickListener(final onDeviceMenuClickListener deviceMenuClickListener) {
        this.deviceMenuClickListener = deviceMenuClickListener;
    }

    /**
     * set the OnHideListener
     */
    public void setOnHideListener(final onHideListener aListener) {
        hideListener = aListener;
    }

    public void setStaticHeaderFooter(boolean staticHeaderFooter) {
        // Only false adds the footer and header to the form, footer first, and they are added
        // after whatever is already present so they draw above earlier children; because a view
        // can have only one parent, false must be passed at most once.
        this.staticHeaderFooter = staticHeaderFooter;
        if (!staticHeaderFooter) {
            this.addView(footerLayout);
            this.addView(headerLayout);
        }
    }

    public boolean hasStaticHeaderFooter() {
        return staticHeaderFooter;
    }

    public void addFooter(View widgetView) {
        // The view is detached from any current parent first, since Android allows only one. The
        // footer becomes visible and the view is marked as a footer if it is a box or flex layout.
        ViewGroup parent = (ViewGroup) widgetView.getParent();
        if (parent != null) {
            parent.removeView(widgetView);
        }
        footerLayout.addView(widgetView);
        footerLayout.setVisibility(View.VISIBLE);
        footerCount += 1;
        if (widgetView instanceof KonyBoxLayout) {
            KonyBoxLayout boxLayout = (KonyBoxLayout) widgetView;
            boxLayout.setAsFooter(true);
        }
        else if (widgetView instanceof KonyFlexLayout) {
            KonyFlexLayout boxLayout = (KonyFlexLayout) widgetView;
            boxLayout.setAsFooter(true);
        }
    }
    public void setFlexLayoutParams(final KonyFlexLayout.LayoutParams layoutParams) {
        // Does nothing until setLayoutType has created the container.
        if(formLayout != null) {
            formLayout.setFlexLayoutParams(layoutParams);
        }
    }

    public void setHeaderOverlap(final boolean enabled) {
        // Requires setLayoutType to have run, since the rule is added to formLayoutParams. Without
        // overlap the content starts below the header; with overlap no rule is added and the
        // content starts from the top, under the header.
        headerOverlap = enabled;
        if (!headerOverlap)
            formLayoutParams.addRule(RelativeLayout.BELOW, HEADER_LAYOUT_ID);
    }

    public void setFooterOverlap(final boolean enabled) {
        // Same as setHeaderOverlap for the footer: without overlap, the content ends above the
        // footer.
        footerOverlap = enabled;
        if (!footerOverlap)
            formLayoutParams.addRule(RelativeLayout.ABOVE, FOOTER_LAYOUT_ID);
    }

    /**
     * Returns the form's content layout
     *
     * @return ViewGroup
     */
    public ViewGroup getFormLayout() {

        return (ViewGroup) formLayout;
    }

    /*
     * returns the default padding settings for a form
     */
    public Rect getPadding() {
        return padding;
    }

    // update the padding value with the specified value
    public void setPadding(int[] array) {

        // The array must hold at least four values, in left, top, right, bottom order.
        padding.left = array[0];
        padding.top = array[1];
        padding.right = array[2];
        padding.bottom = array[3];
    }

    /**
     * Adds the view to form's header Box layout
     *
     * @param widgetView
     */
    public void addHeader(View widgetView) {
        // Mirrors addFooter: the view is detached first, the header becomes visible and
        // headerCount grows by one.
        ViewGroup parent = (ViewGroup) widgetView.getParent();
        if (parent != null) {
            parent.removeView(widgetView);
        }
        headerLayout.addView(widgetView);
        headerLayout.setVisibility(View.VISIBLE);
        headerCount += 1;
        if(widgetView instanceof KonyBoxLayout){
            KonyBoxLayout boxLayout = (KonyBoxLayout) widgetView;
            boxLayout.setAsHeader(true);
        }
        else if (widgetView instanceof KonyFlexLayout) {
            KonyFlexLayout boxLayout = (KonyFlexLayout) widgetView;
            boxLayout.setAsHeader(true);
        }

    }

    /**
     * Removes the view from form's header Box layout
     *
     * @param widgetView
     */
    public void removeFormHeader(View widgetView) {
        // Removing a view does not change headerCount, and the header stays visible even when it
        // becomes empty.
        if (headerLayout != null) {
            headerLayout.removeView(widgetView);
        }

    }

    /**
     * Removes views from footer layout
     * @param widgetView
     */
    public void removeFormFooter(View widgetView) {
        if (footerLayout != null) {
            footerLayout.removeView(widgetView);
        }

    }

    public static int SLOT_INDEX_0 = 0;
    public static int SLOT_INDEX_1 = 1;
    public static int SLOT_INDEX_2 = 2;
    public static int SLOT_INDEX_3 = 3;

    /**
     * Set the show progress on the form
     */
    public void setProgress(boolean showProgress) {
        // The screen is kept on while the spinner is visible. If setDefaultIndicatorColor was
        // called, the spinner is tinted by multiplying with that color; otherwise any tint is
        // cleared.
        progressview.setKeepScreenOn(showProgress);
        progressview.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if(showProgress){
            if (indicatorColorSet) {
                progressview.getIndeterminateDrawable().setColorFilter(
                        defaultIndicatorColor, PorterDuff.Mode.MULTIPLY);
            } else {
                progressview.getIndeterminateDrawable().clearColorFilter();
            }
        }

    }

    public void setDefaultIndicatorColor(int color) {
        // Once set, the flag stays on, so every later setProgress(true) applies this color.
        this.defaultIndicatorColor = color;
        indicatorColorSet = true;
    }

    /**
     * Drawer toggle that keeps the home indicator, a persistent drawer's push of the form and a
     * permanent drawer's lock in step with drawer events, and relays each event to
     * drawerToggleListener. Its overridden callbacks call KonyForm's own methods, such as
     * getDrawerCloseIcon, isDrawerOpen and setTranslationX, since the toggle itself is not a view.
     */
    public class KonyDrawerListener extends ActionBarDrawerToggle {

        public KonyMain actContext;


        public int openHintRes;

        public int closeHintRes;

        public int iconRes;

        public DrawerLayout drawerLayoutRef;

        public KonyDrawerListener(KonyMain activityContext, DrawerLayout drawerLayout, Toolbar actionBar, int aIconRes, int aOpenHintResourceId, int aCloseHintResourceId) {
            super(
                    activityContext,
                    drawerLayout,
                    null,
                    aOpenHintResourceId,
                    aCloseHintResourceId
            );
            actContext = activityContext;
            drawerLayoutRef = drawerLayout;
            openHintRes = aOpenHintResourceId;
            closeHintRes = aCloseHintResourceId;
            iconRes = aIconRes;
            // Starts with the closed-state indicator.
            KonyActionBar.setHomeAsUpIndicator(getDrawerCloseIcon());
        }

        /** Called when a drawer has settled in a completely closed state. */
        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            raiseDrawerClosedEvent();
            KonyActionBar.setHomeAsUpIndicator(getDrawerCloseIcon());
        }

        /** Called when a drawer has settled in a completely open state. */
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Bringing the drawer to the front keeps it drawn above the form content once open.
            drawerView.bringToFront();
            raiseDrawerOpenedEvent();
            KonyActionBar.setHomeAsUpIndicator(getDrawerOpenIcon());
        }

        @Override
        public void onDrawerSlide (View drawerView, float slideOffset){
            super.onDrawerSlide(drawerView, slideOffset);
            // persistent drawer pushes the form aside
            if(drawerType  == 1) {
                if ((drawerAlign.equalsIgnoreCase("left"))) {
                    // setTranslationX moves the whole form. For example, with a 300-pixel drawer
                    // at slide offset 0.5, a left drawer shifts the form 150 pixels right and a
                    // right drawer 150 pixels left.
                    setTranslationX (drawerView.getWidth() * slideOffset);
                }

                if ((drawerAlign.equalsIgnoreCase("right"))) {
                    setTranslationX (-(drawerView.getWidth() * slideOffset));
                }
                drawerLayoutRef.requestLayout ();
            }
            raiseDrawerSlideEvent(slideOffset);
        }

        @Override
        public void onDrawerStateChanged (int newState){
            super.onDrawerStateChanged(newState);
            // permanent drawer stays open
            if (drawerType == 2) {
                // On every state change the permanent drawer is locked open again, its indicator
                // hidden and the toggle resynced, so any attempt to close it is undone.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                setDrawerIndicatorEnabled(false);
                KonyActionBar.setHomeAsUpIndicator(getDrawerCloseIcon());
                syncState();
            }

            // While a drawer is settling, the indicator already shows the state the drawer is in
            // at that moment.
            if(newState == DrawerLayout.STATE_SETTLING && drawerType != 2) {
                KonyActionBar.setHomeAsUpIndicator(isDrawerOpen() ? getDrawerOpenIcon(): getDrawerCloseIcon());
            }

            raiseDrawerStateChangeEvent(newState);
        }
    }
    /**
     * Each raise method below does nothing when no drawerToggleListener is set.
     */
    public void raiseDrawerStateChangeEvent (int newState){
        if (drawerToggleListener != null) {
            drawerToggleListener.onDrawerStateChanged(newState);
        }

    }

    public void raiseDrawerSlideEvent(float slideOffset){
        if (drawerToggleListener != null) {
            drawerToggleListener.onDrawerSlide(slideOffset);
        }
    }

    public void raiseDrawerOpenedEvent(){
        if (drawerToggleListener != null) {
            drawerToggleListener.onDrawerOpened();
        }
    }

    public void raiseDrawerClosedEvent(){
        if (drawerToggleListener != null) {
            drawerToggleListener.onDrawerClosed();
        }
    }
    /**
     * A value ending in "%" takes that share of the display width, so 30% of 1080 pixels gives
     * 324. Otherwise the last two characters are dropped as the unit, the number is rounded and
     * scaled by density: 280 at density 2.0 gives 280 × 2 + 0.5 = 560.5, truncated to 560. This
     * assumes CommonUtil.getConvertedParamValue returns the plain number.
     */
    public void setDrawerWidth(String width) {
        if (width.endsWith("%")) {
            double drawerWidth = (double) CommonUtil.getConvertedParamValue(width.substring(0, width.length() - 1), 1);
            drawerWidth = KonyMain.getActContext().getDisplayWidth() * drawerWidth / 100;
            this.drawerWidth = (int) drawerWidth;
        } else {
            double dp = (double) CommonUtil.getConvertedParamValue(width.substring(0, width.length() - 2), 1);
            double pixel = Math.round(dp);
            float scale = getContext().getResources().getDisplayMetrics().density;
            drawerWidth = (int) (pixel * scale + 0.5);
        }
        // drawerLayoutParams must already exist, created by setDrawerAlign or setDrawerLayout.
        drawerLayoutParams.width = drawerWidth;
    }

    private String getDrawerAlign() {
        return this.drawerAlign;
    }

    /**
     * Navigation drawer's align can be either Left or Right of the form
     * @param align precondition: "left" or "right"
     */
    public void setDrawerAlign(String align) {
        // The value is stored before it is checked, so after the LuaError an invalid value
        // remains, and open, close and isDrawerOpen then do nothing.
        this.drawerAlign = align;
        if(this.drawerLayoutParams == null) {
            createDrawerLayoutParams();
        }

        if(align.equalsIgnoreCase("left")){
            this.drawerLayoutParams.gravity = Gravity.START;
        }else if (align.equalsIgnoreCase("right")){
            this.drawerLayoutParams.gravity = Gravity.END;
        }else{
            throw new LuaError(101, "Error" ,"Invalid \'drawerAlign\' value passed: \'" + align + "\'. Valid values are \'left\' or \'right\'");
        }
    }

    /**
     * Create the DrawerLayout.Layoutparams for this form
     */
    private void createDrawerLayoutParams() {
        this.drawerLayoutParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private byte getDrawerType(){
        return drawerType;
    }
    public void setDrawerType(String drawerType) {
        // Matching ignores case; any other name throws LuaError 101 and leaves the stored type
        // unchanged.
        byte type = 0;
        if (drawerType.equalsIgnoreCase("temporary")){
            type = 0;
        }
        else if  (drawerType.equalsIgnoreCase("persistent"))
        {
            type = 1;
        }
        else if  (drawerType.equalsIgnoreCase("permanent"))
        {
            type = 2;
        }
        else
        {
            throw new LuaError(101, "Error", "Invalid \'drawerType\' value passed: \'" + drawerType
                    + "\'. Valid types are \'Temporary\', \'Persistent\' or \'Permanent\'");
        }
        this.drawerType = type;
    }

    public void setDrawerShadowColor(String color){
        // The drawer layout must already exist; Color.parseColor throws IllegalArgumentException
        // for text it cannot parse.
        drawerLayout.setScrimColor(Color.parseColor(color));
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public DrawerLayout.LayoutParams getDrawerLayoutParams() {
        return drawerLayoutParams;
    }

    public LuaWidget getDrawerLayoutView() {
        return drawerLayoutWidget;
    }

    /**
     * Sets/Modify the drawerLayout with the contents of drawerLayoutWidget
     * @param drawerLayoutWidget
     */
    public void setDrawerLayoutWidget(LuaWidget drawerLayoutWidget){
        // Enables the drawer and shows the closed indicator before any view work, so show later
        // wires the toggle.
        setEnableNavigationDrawer(true);
        KonyActionBar.setHomeAsUpIndicator(getDrawerCloseIcon());
        // Ensure the widget's layout params are set correctly.
        drawerLayoutWidget.setFlexLayoutParams();

        View newDrawerLayoutView = drawerLayoutWidget.getWidget();
        // The drawer view is detached from any previous parent before it is inserted.
        ViewGroup oldDrawerLayoutView = (ViewGroup) newDrawerLayoutView.getParent();
        if(oldDrawerLayoutView != null) {
            oldDrawerLayoutView.removeView(newDrawerLayoutView);
        }
        int index = 0;
        // When the drawer layout already has two or more children, the child at position 1 is
        // replaced by the new drawer view; otherwise the view goes in at position 0.
        if(this.drawerLayout != null && this.drawerLayout.getChildCount() > 1) {
            index = 1;
            this.drawerLayout.removeViewAt(index);
        }
        this.drawerLayoutWidget = drawerLayoutWidget;
        // The drawer layout is created on first use, and its class depends on drawerType, so
        // setDrawerType must come first for a permanent drawer.
        if(this.drawerLayout == null) {
            setDrawerLayout();
        }

        //Consume touch events on drawer so that it won't effect touch on viewGroup kept under drawer
        newDrawerLayoutView.setOnTouchListener(new OnTouchListener() {
            // Consuming every touch keeps taps on the drawer from reaching the content underneath.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        this.drawerLayout.addView(newDrawerLayoutView, index, drawerLayoutParams);
    }

    /**
     * Create the DrawerLayout for this form
     */
    public void setDrawerLayout() {
        // Each call builds a new drawer layout and drops the old one: a KonyPermanentDrawerLayout
        // for type 2, a KonyDrawerLayout otherwise.
        KonyActionBar.setActionBarUpIcon(true);
        drawerLayout = (drawerType != 2) ? new KonyDrawerLayout(KonyMain.getActContext()) : new KonyPermanentDrawerLayout(KonyMain.getActContext()) ;
        if (drawerLayoutParams == null) {
            createDrawerLayoutParams();
        }
    }

    public void closeNavigationDrawer(){
        // With a null or unrecognized alignment, nothing happens; otherwise the drawer layout must
        // exist.
        if(drawerAlign != null) {
            if ((drawerAlign.equalsIgnoreCase("left"))) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if ((drawerAlign.equalsIgnoreCase("right"))) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                return;
            }
        }else{
            return;
        }
    }
    public void openNavigationDrawer(){
        // Same alignment rules as closeNavigationDrawer.
        if(drawerAlign != null) {
            if ((drawerAlign.equalsIgnoreCase("left"))) {
                drawerLayout.openDrawer(Gravity.START);
            } else if ((drawerAlign.equalsIgnoreCase("right"))) {
                drawerLayout.openDrawer(Gravity.END);
            } else {
                return;
            }
        }else{
            return;
        }
    }

    public boolean isDrawerOpen(){
        // Reports false for a null or unrecognized alignment instead of querying the drawer
        // layout.
        boolean retVal = false;
        if(drawerAlign != null) {
            if ((drawerAlign.equalsIgnoreCase("left"))) {
                retVal = drawerLayout.isDrawerOpen(Gravity.START);
            } else if ((drawerAlign.equalsIgnoreCase("right"))) {
                retVal = drawerLayout.isDrawerOpen(Gravity.END);
            } else {
                retVal = false;
            }
        }else{
            retVal = false;
        }
        return retVal;
    }

    /**
     * Enable/disable Navigation drawers
     */
    public void setEnableNavigationDrawer(boolean enableNavigationDrawer) {
        this.navigationDrawerEnabled = enableNavigationDrawer;
    }

    public void setDrawerToggleListener(DrawerToggleListener aListener){
        this.drawerToggleListener = aListener;
    }


    /**
     * Set actionbar icon
     */
     public void setActionBarIcon(String icon) {
         KonyActionBar.setActionBarIcon(icon);
    }
     /**
      *  Set Show / Hide actionbar icon
      */
     public void setShowActionBarIcon(boolean visible) {
        KonyActionBar.showActionBarIcon(visible);
    }

    public void setShowActionBar(boolean visible) {
        KonyActionBar.showActionBar(visible);
    }

    private void removeFromParent(View widgetView) {
        // Detaches the view so it can be added again here; a view with no parent is left alone.
        ViewGroup parent = (ViewGroup) widgetView.getParent();
        if (parent != null) {
            KonyApplication.getKonyLoggerInstance()
                    .log(0, TAG, "The child being added already has a parent so removing it");
            parent.removeView(widgetView);
        }
    }

    /**
     * Add widgets on the formLayout screen
     *
     * @param widgetView
     */
    public void addWidget(View widgetView) {
        removeFromParent(widgetView);
        // Box layouts, or 2D scroll views whose first child is a box layout, marked as header or
        // footer go to those strips, with the header taking priority; every other view goes into
        // the content container. These routed views do not change headerCount or footerCount.
        boolean isBoxLayout = widgetView instanceof KonyBoxLayout;
        if (isBoxLayout || widgetView instanceof Kony2DScrollView) {
            KonyBoxLayout boxLayout = null;
            if (isBoxLayout) {
                boxLayout = (KonyBoxLayout) widgetView;
            } else {
                View child = ((Kony2DScrollView) widgetView).getChildAt(0);
                if (child instanceof KonyBoxLayout) {
                    boxLayout = (KonyBoxLayout) child;
                }
            }
            if (boxLayout != null) {
                if (boxLayout.isHeader()) {
                    headerLayout.addView(widgetView);
                    headerLayout.setVisibility(View.VISIBLE);
                    return;
                }
                if (boxLayout.isFooter()) {
                    footerLayout.addView(widgetView);
                    footerLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        formLayout.addWidget(widgetView);
    }

    /**
     * Unlike addWidget, this neither detaches the view from its parent nor routes headers and
     * footers.
     */
    public void addWidget(View widgetView, int index) {
        formLayout.addWidget(widgetView, index);
    }

    /**
     * Same as the index overload: no detaching and no routing.
     */
    public void addWidget(View widgetView, ViewGroup.LayoutParams unlrLayoutParams) {
        formLayout.addWidget(widgetView, unlrLayoutParams);
    }

    /**
     * Add widgets on the formLayout screen at the given index
     *
     * @param widgetView
     * @param index
     */
    public void addWidgetAt(View widgetView, int index) {
        removeFromParent(widgetView);
        boolean isBoxLayout = widgetView instanceof KonyBoxLayout;
        if (isBoxLayout || widgetView instanceof Kony2DScrollView) {
            KonyBoxLayout boxLayout = null;
            if (isBoxLayout) {
                boxLayout = (KonyBoxLayout) widgetView;
            } else {
                // As in addWidget, only a KonyBoxLayout first child is treated as a header or
                // footer.
                View child = ((Kony2DScrollView) widgetView).getChildAt(0);
                if (child instanceof KonyBoxLayout) {
                    boxLayout = (KonyBoxLayout) child;
                }
            }
            if (boxLayout != null && boxLayout.isHeader()) {
                // Header inserts are shifted past the views added by addHeader, and capped at the
                // child count. For example, with headerCount 2, index 1 becomes 3; with only 3
                // children, 3 is kept and the view is appended.
                int headerIndex = index + headerCount;
                int headerChildCount = headerLayout.getChildCount();
                if (headerIndex > headerChildCount) {
                    headerIndex = headerChildCount;
                }
                headerLayout.addView(widgetView, headerIndex);
                headerLayout.setVisibility(View.VISIBLE);
                return;
            }
            if (boxLayout != null && boxLayout.isFooter()) {
                // Footer inserts are capped so they land before the views added by addFooter. For
                // example, with 4 children and footerCount 2, index 5 is capped to 2, placing the
                // view ahead of the last two.
                int maxFooterIndex = footerLayout.getChildCount() - footerCount;
                int footerIndex = index > maxFooterIndex ? maxFooterIndex : index;
                footerLayout.addView(widgetView, footerIndex);
                footerLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        int childCount = formLayout.getView().getChildCount();
        // An index past the end is clamped to the end, so the container's insert never throws for
        // a too-large index.
        if (index > childCount) {
            index = childCount;
        }
        formLayout.addWidget(widgetView, index);
    }

    /**
     * Passes the index straight to the container without clamping.
     */
    public void addWidgetAt(View widgetView, int index, ViewGroup.LayoutParams layoutParams) {
        formLayout.addWidget(widgetView, index, layoutParams);
    }

    /**
     * Remove widgets from the formLayout screen
     *
     * @param widgetView
     */
    public void removeWidget(final View widgetView) {
        // Only removes from the content container; views in the header or footer strips stay.
        formLayout.removeWidget(widgetView);
    }

    public void setBackgroundStateForAllViewGroups(ViewGroup group) {
        // Recursion descends into flex layouts (setting viewState to 1), 2D scroll views, box
        // layouts, and widgets whose type is KonyRecyclerView or KonyCollectionView; every other
        // child is skipped. Each visited child is cast to ViewGroup.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof KonyFlexLayout) {
                ((KonyFlexLayout) child).viewState = 1;
            } else if (!(child instanceof Kony2DScrollView) && !(child instanceof KonyBoxLayout)) {
                if (!(child instanceof IKonyWidget)) {
                    continue;
                }
                IKonyWidget widget = (IKonyWidget) child;
                // Both sides are interned strings, so comparing references behaves like comparing
                // text.
                if (widget.getKonyWidgetType().intern() != "KonyRecyclerView"
                        && widget.getKonyWidgetType().intern() != "KonyCollectionView") {
                    continue;
                }
            }
            setBackgroundStateForAllViewGroups((ViewGroup) child);
        }
    }

    public void setCustomScrollEventListener(IOnKonyPullPushEventsListener listener) {
        // The pull-push wrapper takes the scroll view's old position and shares formLayoutParams,
        // so overlap rules carry over, and the scroll view is then handed to it as the refresh
        // target.
        int index = indexOfChild(formLayout.getScrollView());
        removeView(formLayout.getScrollView());
        KonyPullPushView pullPushView = new KonyPullPushView(context, listener.isPullToRefreshEnable(),
                listener.isPushToRefreshEnable(), null);
        addView(pullPushView, index, formLayoutParams);
        pullPushView.setRefreshView(formLayout.getScrollView());
        pullPushView.setListener(listener);
    }

    @SuppressWarnings("deprecation")
    public void setTitleBGImage(Drawable drawable) {
        titleBgImageSet = true;
        if(!KonyActionBar.isActionBarEnabled()) {
            titleLayout.setBackgroundDrawable(drawable);
        }
        else {
            KonyActionBar.setActionBarSkin(drawable);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // back and menu keys are handled by the activity
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    /*
     * Override the touch event
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // On wear devices the swipe detector decides interception; elsewhere the normal
        // RelativeLayout rule applies.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        try {
            if(modalFlexContainerHitRect != null) {
                // The touch point is shifted by the form's scroll offset before the hit test. For
                // example, a touch at (50, 40) with scrollY 100 is tested at (50, 140); a point
                // outside the rect is consumed at once and reaches no child, listener or detector.
                int x = (int) event.getX() + getScrollX();
                int y = (int) event.getY() + getScrollY();
                if (!(modalFlexContainerHitRect.contains(x, y))) {
                    return true;
                }
            }
            result = super.dispatchTouchEvent(event);
            if (null != touchGestureDetector) {
                touchGestureDetector.onTouchEvent(event);
                // Below SDK version 8 the event is reported as consumed whenever a touch detector
                // is set.
                if (KonyMain.mSDKVersion < 8)
                    result = true;
            }
        } catch (Exception e) {
            // Log and swallow touch exceptions; script errors are rethrown
            KonyApplication.getKonyLoggerInstance().log(0, TAG
                    , " onTouchEvent Exception -- " + e);
            // Script errors propagate; any other exception is logged, and since result keeps its
            // initial true, the event counts as consumed and still reaches the detectors below.
            if (e instanceof LuaError) {
            	throw ((LuaError)e);
            }

        }
        if (raiseMotionListener != null) {
            raiseMotionListener.raiseEvent(event);
        }

        // Every registered detector of every widget sees each event, whether or not a child
        // consumed it.
        int cnt = gestureDetectors.size();
        for (int pos  = 0; pos < cnt; pos++){
            SparseArray<GestureDetector> detectors = gestureDetectors.valueAt(pos);
            for (int i = 0; i < detectors.size(); i++) {
                detectors.valueAt(i).onTouchEvent(event);
            }
        }

        cnt = scaleGestureDetectors.size();
        for (int pos = 0; pos < cnt; pos++){
            SparseArray<ScaleGestureDetector> detectors = scaleGestureDetectors.valueAt(pos);
            for (int i = 0; i < detectors.size(); i++) {
                detectors.valueAt(i).onTouchEvent(event);
            }
        }
        // The swipe detector gets events here only with edge dismissal on, in addition to the feed
        // from onInterceptTouchEvent.
        if (swipeFromLeftEdgeForDismiss) {
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
        }

        return result;
    }

    public void enableScrolling(final boolean val) {

        // Enabling from any non-plain type switches to plain; disabling works only from plain, so
        // a screen-level type such as MAP (7) is left as it is.
        if (val == true) {
            if (FORM_TYPE_PLAIN == mFormType) {
                return;
            }
            setFormType(FORM_TYPE_PLAIN);
        } else {
            if (FORM_TYPE_PLAIN != mFormType) {
                return;
            }
            setFormType(FORM_TYPE_DISABLE_SCROLLING);
        }
    }

    /**
     * Enables or disables scrolling on the layout
     */
    public void setEnableScrolling (boolean enableScrolling){
         // Vbox forms switch form types; other layout types toggle scrolling inside the flex
         // container.
         if(layoutType == FORM_LAYOUT_TYPE_VBOX_LAYOUT){
        	 enableScrolling(enableScrolling);
         } else if (formLayout != null) {
             formLayout.setEnableScrolling(enableScrolling);
         }
    }

    public void setEnableSystemGesture(boolean enableSystemGesture) {
        // Only stored; onLayout picks up the change at the next layout pass.
        this.systemGestureEnabled = enableSystemGesture;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        if (formLayout != null) {
            formLayout.setPagingEnabled(pagingEnabled);
        }
    }

    public void setScrollDirection(int direction) {
        if (formLayout != null) {
            formLayout.setScrollDirection(direction);
        }
    }

    public void setScrollEventsListener(KonyFlexLayout.ScrollEvents listener) {
        // Stored for a container created later by setLayoutType and forwarded to one that already
        // exists.
        this.scrollEventsListener = listener;
        if (formLayout != null) {
            formLayout.setScrollEventsListener(listener);
        }
    }

    public void setStateChangeListener(KonyWidgetStateChangeListener listener) {
        // Same storing and forwarding as setScrollEventsListener.
        this.stateChangeListener = listener;
        if (formLayout != null) {
            formLayout.setStateChangeListener(listener);
        }
    }

    public void setRaiseMotionEventListener(RaiseMotionEvent listener) {
        this.raiseMotionListener = listener;
    }

    public void setOnScrollWidgetPositionEnable(boolean enabled,
            KonyFlexLayout.IOnScrollWidgetPosition listener) {
        this.scrollWidgetPositionEnabled = enabled;
        // The listener is stored only for free-form and vertical-flow layouts; other types pass
        // the previously stored listener, initially null. formLayout must already exist for the
        // cast and call.
        if (layoutType == FORM_LAYOUT_TYPE_FREE_FORM || layoutType == FORM_LAYOUT_TYPE_FLOW_VERTICAL) {
            this.scrollWidgetPositionListener = listener;
        }
        ((KonyFlexLayout) formLayout)
                .setOnScrollWidgetPositionEnable(enabled, this.scrollWidgetPositionListener);
    }

    /**
     * Sets the HorizontalScrollBar Visibility
     */
    public void setHorizontalScrollBarVisibility (boolean isVisible){
        if (formLayout != null) {
            formLayout.setHorizontalScrollBarVisibility(isVisible);
        }
    }

    /**
     * Sets the VerticalScrollBar Visibility
     */
    public void setVerticalScrollBarVisibility (boolean isVisible){
        if (formLayout != null) {
            formLayout.setVerticalScrollBarVisibility(isVisible);
        }
    }

    /**
     * scrolling from current position to the corresponding x and y position.
     *
     * @param x
     * @param y
     * @param animated
     */
    public void scrollToXY(long x, long y, boolean animated) {
        if (formLayout != null) {
            formLayout.scrollToXY(x, y, animated);
        }
    }

    /**
     * Setter for default units of measurement in containers.
     *
     * @param defaultUnit
     **/
    public void setDefaultUnit(long defaultUnit) {
        if (formLayout != null) {
            formLayout.setDefaultUnit(defaultUnit);
        }
    }

    public void scrollToTop() {
        formLayout.scrollToBeginning();
    }

    public void scrollToEnd() {
        if (formLayout != null) {
            formLayout.scrollToEnd();
        }
    }

    public void scrollToXY(int xValue, int yValue) {
        if (formLayout != null) {
            formLayout.scrollToXY(xValue, yValue);
        }
    }

    /**
     * Applies the stored scroll padding plus the skin's border width to the scroll view.
     */
    public void applyScrollPadding() {
        // Each side is the saved scroll padding plus the skin's border width. For example, saved
        // padding 0 and a border of 2 give 2 on every side, and a second call still gives 2.
        // formLayout must exist.
        int bgborderwidth = (offFocusSkin != null) ? offFocusSkin
                .getBorderWidth() : 0;

        int paddingBottom = scrollPadding.bottom + bgborderwidth;
        int paddingleft = scrollPadding.left + bgborderwidth;
        int paddingRight = scrollPadding.right + bgborderwidth;
        int paddingtop = scrollPadding.top + bgborderwidth;

        ViewGroup scrollView = formLayout.getScrollView();
        scrollView.setPadding(paddingleft, paddingtop, paddingRight,
                paddingBottom);
    }

    public void setFormMenuPosition(int iPosition) {
        this.formMenuPosition = iPosition;
    }

    public void setFormType(int value) {
         // The form type is stored even for non-vbox layouts, but only vbox forms move views
         // around.
         if (mFormType == value) {
            return;
        }
        mFormType = value;

        if (layoutType != FORM_LAYOUT_TYPE_VBOX_LAYOUT) {
            return;
        }

        switch (value) {
        case FORM_TYPE_SCREEN_LEVEL_SEGUI:
        case FORM_TYPE_SCREEN_LEVEL_WEB:
        case FORM_TYPE_SCREEN_LEVEL_MAP:
        case FORM_TYPE_SCREEN_LEVEL_TAB:
        case FORM_TYPE_SCREEN_LEVEL_HYBRID:
        case FORM_TYPE_DISABLE_SCROLLING:
            // The content leaves its scroll view and takes the scroll view's position in the form,
            // with the shared formLayoutParams, so it no longer scrolls.
            ViewGroup frame = formLayout.getScrollView();
            int index = this.indexOfChild(frame);
            // first remove the scrollView
            this.removeView(frame);
            formLayout.getView().setLayoutParams(formLayoutParams);

            // then remove the flexLayout from scrollView
            frame.removeView(formLayout.getView());

            // and add the flexLayout
            this.addView(formLayout.getView(), index, formLayoutParams);
            break;
        case FORM_TYPE_PLAIN:
            // The content goes back into its scroll view, and the scroll view is reinserted where
            // the content was.
            int index1 = this.indexOfChild(formLayout.getView());
            this.removeView(formLayout.getView());
            formLayout.getScrollView().addView(formLayout.getView());
            this.addView(formLayout.getScrollView(), index1);
            break;
        }
    }

    /**
     * Permanent-drawer layout that never intercepts touches, so dragging cannot steal gestures and
     * children receive them.
     */
    protected class KonyPermanentDrawerLayout extends DrawerLayout {
        public KonyPermanentDrawerLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent (MotionEvent ev){
            return false;
        }

    }

    /**
     * Script-side receiver for the drawer events relayed by KonyDrawerListener through the raise
     * methods.
     */
    protected interface DrawerToggleListener {
        public void onDrawerStateChanged(int newState);
        public void onDrawerSlide(float slideOffset);
        public void onDrawerOpened();
        public void onDrawerClosed();
    }

	/**
	 * Raised with true for landscape after an orientation change.
	 */
	public interface onOrientationChangeListener {
		void onOrientationChanged(boolean isLandscape);
	}

	/**
	 * Raised before an orientation change, with the same landscape flag.
	 */
	public interface preOrientationChangeListener {
		void preOrientationChange(boolean isLandscape);
	}

	/**
	 * Raised by raiseOnHideCallBackEvent.
	 */
	public interface onHideListener {
		void onHideCallback();
	}

	/**
	 * onDeviceBackClickSync returns whether the back press was consumed; raiseOnDeviceBackEvent
	 * treats onDeviceBackClick as consumed.
	 */
	public interface onDeviceBackListener {
		void onDeviceBackClick();
		boolean onDeviceBackClickSync();
	}
	/**
	 * raiseActionBarBackEvent ignores the returned value.
	 */
	public interface OnActionBarBackListener {
		boolean onActionBarBack();
	}

	/**
	 * Raised by raiseOnDeviceMenuCallback.
	 */
	public interface onDeviceMenuClickListener {
        void onDeviceMenuClick();
    }

    /**
     * When registered through registerOnPreDrawListener, the returned value is ignored and drawing
     * always proceeds.
     */
    public interface KonyFormPreDrawListener extends ViewTreeObserver.OnPreDrawListener {
        // onPreDraw must return true if you want the drawing to commence
        @Override
        boolean onPreDraw();
    }
}
