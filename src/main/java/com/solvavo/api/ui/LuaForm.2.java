package com.solvavo.api.ui;

import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A form is a container that also receives the scroll callbacks that KonyFlexLayout.ScrollEvents
 * defines.
 */
public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
    static {
        // Loads a helper class before the constants are set; a missing class is ignored.
        try{
            // Class.forName initializes the named class, so its static initializer runs before any
            // field below is assigned. Only a missing class is tolerated; any other failure in
            // that initializer propagates and leaves LuaForm itself uninitialized.
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        }catch (NoClassDefFoundError NF){	    }catch (ClassNotFoundException NF){		}
    }

    /**
     * These are the keys looked up in a form's Lua table. They are static but not final, so they
     * are not compile-time constants, and a reassignment is seen by every later reader.
     */
    public static String                          ATTR_FORM_TYPE                                = "type";
    public static String                          ATTR_FORM_TITLE                               = "title";
    public static String                          ATTR_FORM_NEEDAPPMENU                         = "needAppMenu";
    public static String                          ATTR_FORM_IDLETIMEOUT                         = "enabledForIdleTimeout";
    public static String                          ATTR_FORM_HEADERS                             = "headers";
    public static String                          ATTR_FORM_FOOTERS                             = "footers";
    public static String                          ATTR_FORM_ADDWIDGETS                          = "addWidgets";
    public static String                          ATTR_FORM_INIT                                = "init";
    public static String                          ATTR_FORM_PRESHOW_CALL_BACK                   = "preShow";
    public static String                          ATTR_FORM_POSTSHOW_CALL_BACK                  = "postShow";
    public static String                          ATTR_FORM_ON_HIDE_CALL_BACK                   = "onHide";
    public static String                          ATTR_FORM_ON_DESTROY_CALL_BACK                = "onDestroy";
    public static String                          ATTR_FORM_ORIENTATION_CB                      = "onOrientationChange";
    public static String                          ATTR_FORM_PRE_ORIENTATION_CB                  = "preOrientationChange ";
    public static String                          ATTR_FORM_MENU_NORMAL_SKIN                    = "menuNormalSkin";
    public static String                          ATTR_FORM_MENU_FOCUS_SKIN                     = "menuFocusSkin";
    public static String                          ATTR_FORM_MENU_ITEMS                          = "menuItems";
    public static String                          ATTR_FORM_MENU_ICON                           = "appMenuIcon";
    public static String                          ATTR_FORM_INFO                                = "info";
    public static String                          ATTR_FORM_DISPLAY_ORIENTATION                 = "displayOrientation";
    public static String                          ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER      = "displayOrientationClassifier";
    public static String                          ATTR_FORM_TITLEBAR                            = "titleBar";
    public static String                          ATTR_FORM_TITLEBAR_SKIN                       = "titleBarSkin";
    public static String                          ATTR_FORM_MENUPOSITION                        = "menuPosition";
    public static String                          ATTR_WINDOW_SOFTINPUT_MODE                    = "windowSoftInputMode";
    public static String                          ATTR_FORM_ON_DEVICE_BACK                      = "onDeviceBack";
    public static String                          ATTR_FORM_ON_DEVICEMENU_CALL_BACK             = "onDeviceMenu";
    public static String                          ATTR_FORM_RETAIN_SCROLLPOSITION               = "retainScrollPosition";
    public static String                          ATTR_FORM_IN_TRANSITION_CONFIG                = "inTransitionConfig";
    public static String                          ATTR_FORM_OUT_TRANSITION_CONFIG               = "outTransitionConfig";
    public static String                          ATTR_APPLEVEL_WIDGET_CONFIG                   = "appLevelWidgetConfig";
    public static String                          ATTR_FORM_SCROLL_EVENTS                       = "scrollingEvents";
    public static String                          ATTR_FORM_SCROLL_ON_REACH_BEGIN               = "onReachingBegining";
    public static String                          ATTR_FORM_SCROLL_ON_REACH_END                 = "onReachingEnd";
    public static String                          ATTR_FORM_SCROLL_ON_PULL                      = "onPull";
    public static String                          ATTR_FORM_SCROLL_ON_PUSH                      = "onPush";
    public static String                          ATTR_FORM_SHOW_ACTIONBAR                      = "showActionBar";
    public static String                          ATTR_FORM_ON_ACTIONBAR_BACK                   = "onActionBarBack";
    public static String                          ATTR_FORM_SHOW_ACTIONBAR_ICON                 = "showActionBarIcon";
    public static String                          ATTR_FORM_ACTIONBAR_ICON                      = "actionBarIcon";
    public static String                          ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON          = "actionBarBackButtonIcon";
    public static String                          ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG   = "actionBarBackButtonAccessibilityConfig";
    public static String                          ATTR_FORM_MASTERDATALOAD                      = "masterDataLoad";
    public static String                          ATTR_FORM_TRANSACTIONALDATALOAD               = "transactionalDataLoad";
    public static String                          ATTR_FORM_AUTO_REVERSE_ANIMATION              = "autoReverseAnimation";
    public static String                          ATTR_FORM_MENU_CLICK_ASYNC                    = "menuClickAsync";
    public static String                          ATTR_FORM_FORMTYPE                            = "formType";
    public static String                          ATTR_FORM_ANIMATION                           = "formAnimation";
    public static String                          ATTR_FORM_ORIENTATION_MODE                    = "orientationMode";
    public static String                          ATTR_FORM_PRE_ORIENTATION_MODE                = "preorientationmode";
    public static String                          ATTR_WIDGET_GLOBAL_HEADERS		            = "globalHeaders";
    public static String                          ATTR_WIDGET_GLOBAL_FOOTERS		            = "globalFooters";
    public static String                          ATTR_FORM_TITLEBAR_BG_IMAGE		   			= "titleBarBackgroundImage";
    public static String                          ATTR_FORM_NEEDAPPLEVELMENU		   			= "needAppLevelMenu";
    public static String                          ATTR_FORM_HEADER_OVERLAP		   				= "headerOverlap";
    public static String                          ATTR_FORM_FOOTER_OVERLAP		   				= "footerOverlap";
    public static String                          ATTR_FORM_STATIC_HEADER_FOOTER				= "staticHeaderFooter";
    public static String                          ATTR_FORM_DEFAULT_INDICATOR_COLOR				= "defaultIndicatorColor";
    public static String                          ATTR_FORM_LAYOUT_TYPE			   				= "layoutType";
    /**
     * This key is private, unlike its neighbours, so only code in this class can read it.
     */
    private static String                         ATTR_FORM_DRAWER_LAYOUT						= "splitView";
    public static String                          ATTR_FORM_SCROLL_DIRECTION			        = "scrollDirection";
    public static String                          ATTR_FORM_ENABLE_SCROLLING			        = "enableScrolling";
    public static String                          ATTR_FORM_CONTENT_OFFSET			   			= "contentOffset";
    public static String                          ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR			= "horizontalScrollIndicator";
    public static String                          ATTR_FORM_VERTICAL_SCROLL_INDICATOR			= "verticalScrollIndicator";
    public static String                          ATTR_FORM_PAGING_ENABLED			            = "pagingEnabled";
    public static String                          ATTR_FORM_DRAGGING			                = "dragging";
    public static String                          ATTR_FORM_TRACKING			                = "tracking";
    public static String                          ATTR_FORM_DECELERATING			            = "decelerating";
    public static String                          ATTR_FORM_CONTENT_SIZE			            = "contentSize";
    public static String                          ATTR_FORM_ON_SCROLL_START			            = "onScrollStart";
    public static String							ATTR_FORM_ON_SCROLL_TOUCH_RELEASED		    = "onScrollTouchReleased";

    /**
     * Form state values go 0 for created, 1 for initialization in progress and 2 for ready. The
     * later states are assigned in the static block below.
     */
    public static int                             FORM_STATE_CREATED                            = 0;

    static {
        // Static initializers run in textual order, so these keys and counters are assigned only
        // after the field initializers above. Reading them from code triggered by the first block
        // would see null or zero.
        ATTR_FORM_ON_SCROLLING = "onScrolling";
        ATTR_FORM_ON_SCROLL_END = "onScrollEnd";
        ATTR_FORM_ON_DECELERATION_STARTED = "onDecelerationStarted";
        ATTR_FORM_CONTENT_SIZE_MEASURED = "contentSizeMeasured";
        ATTR_FORM_CONTENT_MEASURED_WIDTH = "contentMeasuredWidth";
        ATTR_FORM_CONTENT_MEASURED_HEIGHT = "contentMeasuredHeight";
        ATTR_FORM_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
        ATTR_FORM_CONTENT_OFFSET_MEASURED_X = "contentOffsetMeasuredX";
        ATTR_FORM_CONTENT_OFFSET_MEASURED_Y = "contentOffsetMeasuredY";
        ATTR_FORM_STATUS_BAR_COLOR = "statusBarColor";
        ATTR_FORM_STATUS_BAR_HIDDEN = "statusBarHidden";
        ATTR_FORM_NAVIGATION_BAR_COLOR = "navigationBarColor";
        ATTR_FORM_SYSTEM_UI_CONFIG = "systemUiConfig";
        ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS = "enableOnScrollWidgetPositionForSubwidgets";
        ATTR_FORM_CLIP_BOUNDS = "clipBounds";
        ATTR_FORM_ENABLE_SYSTEM_GESTURE = "enableSystemGesture";
        FORM_STATE_INITIALIZATION_IN_PROGRESS = 1;
        FORM_READY_STATE = 2;
        FORM_STATE_DATA_LOAD_PENDING = 3;
        // The scroll modes 0, 1 and 2 are distinct, so a mode identifies the beginning, the end or
        // a widget target without ambiguity.
        SCROLL_MODE_BEGINNING = 0;
        SCROLL_MODE_END = 1;
        SCROLL_MODE_WIDGET = 2;
        FORM_STATE_SHOWN = 3;
        // This count of blurred views is shared by the whole class and starts at zero when the
        // class loads.
        blurredViewsCountInCurrentForm = 0;
        // The capacity is 2, the load factor is 1.0 and the concurrency level is 2, so the map is
        // sized for a small number of forms. It can be read and updated from several threads
        // without external locking.
        formsByUniqueId = new ConcurrentHashMap<>(2, 1.0F, 2);
        appLevelIndicatorColor = 0;
        // This flag tells an unset colour apart from a colour explicitly set to 0, since 0 is also
        // a valid int value for appLevelIndicatorColor.
        bAppLevelIndicatorColorSet = false;
        // The default value is the shared LuaNil.nil instance rather than Java null, so Lua-side
        // checks for nil match it.
        defaultNilValue = LuaNil.nil;
        // One gesture table is created per class load and is shared by all forms.
        gestureQueue = new LuaTable();
    }

}
