package com.solvavo.api.ui;
import android.os.MessageQueue;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A form container that also receives scroll events from KonyFlexLayout through ScrollEvents.
 */
public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents{

	
	public static final String TAG = "LuaForm";
	
	/**
	 * Static, so one callback serves all forms, and a new assignment replaces the previous one. It
	 * is null until set.
	 */
	public static onBox2FlexFormPostShowCallback box2FlexFormPostShowCallback;
	public interface onBox2FlexFormPostShowCallback {
	    
	    public void box2FlexfrmPostShowCallback();

	    public int getDataRecordingMode(); 
	}	

	
	/**
	 * Form type codes: native is 0, static is 1, dynamic is 2. Each value must stay distinct.
	 */
	public static final byte FORM_TYPE_STATIC	= 1;
	
	public static final byte FORM_TYPE_DYNAMIC	= 2;
	
	
	/**
	 * A single set shared by every form. Unlike formsByUniqueId, a HashSet is not synchronized, so
	 * it must be touched from one thread or guarded by the caller.
	 */
	public static HashSet<LuaWidget> updatedWidgetList;

	private LuaMap luaMap;
	private int dataWidgetCount = 0;
	private boolean hasDataWidgets = false;

	public static final int FORM_FORWARD_NAVIGATION = 2;

    private boolean showInProgress;

    public KonyForm konyForm;
    /**
     * An int defaults to 0, which equals FORM_VERSION_FORM1, so a form counts as version 1 until
     * this is assigned.
     */
    public int formVersion;
    private boolean hasTemplates;

	/**
	 * Attribute keys are public, static and non-final. They are null until assigned, and a
	 * reassignment affects every form.
	 */
	public static String ATTR_FORM_TITLE;
	public static String ATTR_FORM_NEEDAPPMENU;
	public static String ATTR_FORM_NEEDAPPLEVELMENU;
	public static String ATTR_FORM_IDLETIMEOUT;
	public static String ATTR_FORM_HEADERS;
	public static String ATTR_FORM_FOOTERS;
	public static String ATTR_FORM_ADDWIDGETS;
	public static String ATTR_FORM_TYPE;
	
	public static String ATTR_FORM_INIT;
	public static String ATTR_FORM_PRESHOW_CALL_BACK;
	public static String ATTR_FORM_POSTSHOW_CALL_BACK;
	public static String ATTR_FORM_ON_HIDE_CALL_BACK;
	public static String ATTR_FORM_ON_DESTROY_CALL_BACK;
	public static String ATTR_FORM_ORIENTATION_CB;
	public static String ATTR_FORM_PRE_ORIENTATION_CB;
	public static String ATTR_FORM_LAYOUT_TYPE;
    private static String ATTR_FORM_DRAWER_LAYOUT;
    /**
     * Unlike the ATTR_FORM_* keys above, these drawer keys are fixed literals that nothing outside
     * this class can change.
     */
    private static final String ATTR_NAVIGATION_DRAWER = "navigationDrawer";
    private static final String ATTR_ON_DRAWER_SLIDE = "onDrawerSlide";
    private static final String ATTR_OVERLAP_ACTION_BAR = "overlapActionBar";
    private static final String ATTR_DRAWER_WIDTH = "drawerWidth";
    private static final String ATTR_DRAWER_OPEN_ICON = "drawerOpenIcon";
    private static final String ATTR_ON_DRAWER_CLOSED = "onDrawerClosed";
    private static final String ATTR_DRAWER_ALIGN = "drawerAlign";
    private static final String ATTR_MVC_INITIALIZE_VIEW = "mvcInitializeView";
    private static final String ATTR_DRAWER_LAYOUT = "drawerLayout";
    private static final String ATTR_DRAWER_CLOSED_ICON = "drawerClosedIcon";
    private static final String ATTR_ON_DRAWER_STATE_CHANGED = "onDrawerStateChanged";
    private static final String ATTR_DRAWER_TYPE = "drawerType";
    private static final String ATTR_SWIPE_FROM_LEFT_EDGE_FOR_WATCH_FORM_DISMISS = "swipeFromLeftEdgeForWatchFormDismiss";
    private static final String ATTR_DRAWER_SHADOW_COLOR = "drawerShadowColor";
    private static final String ATTR_ON_DRAWER_OPENED = "onDrawerOpened";
	private static final String ATTR_NAVIGATION_DRAWER_LISTENERS = "navigationDrawerListeners";
	/**
	 * Drawer alignment codes are 0 for left and 1 for right. Drawer type codes run 0 to 2, from
	 * temporary to permanent.
	 */
	public static final byte DRAWER_ALIGN_LEFT = 0;
	public static final byte DRAWER_ALIGN_RIGHT = 1;
	public static final byte TEMPORARY_NAVIGATION_DRAWER = 0;
	public static final byte PERSISTENT_NAVIGATION_DRAWER = 1;
	public static final byte PERMANENT_NAVIGATION_DRAWER = 2;
	public static final int FORM_VERSION_FORM1 = 0;
	public static final int FORM_VERSION_FORM2 = 1;
	public static final int FORM_DISPLAY_ORIENTATION_PORTRAIT = 0;
	public static final int FORM_DISPLAY_ORIENTATION_LANDSCAPE = 1;
	public static final int FORM_DISPLAY_ORIENTATION_BOTH = 2;
	public static final int FORM_ADJUST_RESIZE = 0;
	public static final int FORM_ADJUST_PAN = 1;
	public static String ATTR_FORM_MENU_NORMAL_SKIN;
	public static String ATTR_FORM_MENU_FOCUS_SKIN;
	public static String ATTR_FORM_MENU_ITEMS;
	public static String ATTR_FORM_MENU_ICON;
	public static String ATTR_FORM_INFO;
	public static String ATTR_FORM_DISPLAY_ORIENTATION;
	public static String ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER;
	public static String ATTR_FORM_TITLEBAR;
	public static String ATTR_FORM_TITLEBAR_SKIN;
	public static String ATTR_FORM_MENUPOSITION;
	public static String ATTR_WINDOW_SOFTINPUT_MODE;
	public static String ATTR_FORM_ON_DEVICE_BACK;
	
	public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;
	public static String ATTR_FORM_RETAIN_SCROLLPOSITION;
	public static String ATTR_FORM_IN_TRANSITION_CONFIG;
	public static String ATTR_FORM_OUT_TRANSITION_CONFIG;
	public static String ATTR_APPLEVEL_WIDGET_CONFIG;
	public static String ATTR_FORM_SCROLL_EVENTS;
	public static String ATTR_FORM_SCROLL_ON_REACH_BEGIN;
	public static String ATTR_FORM_SCROLL_ON_REACH_END;
	public static String ATTR_FORM_SCROLL_ON_PULL;
	public static String ATTR_FORM_SCROLL_ON_PUSH;
	public static String ATTR_FORM_SHOW_ACTIONBAR;
	public static String ATTR_FORM_ON_ACTIONBAR_BACK;
	public static String ATTR_FORM_SHOW_ACTIONBAR_ICON;
	public static String ATTR_FORM_ACTIONBAR_ICON;
	public static String ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON;
	public static String ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG;
	public static String ATTR_FORM_MASTERDATALOAD;
	public static String ATTR_FORM_TRANSACTIONALDATALOAD;
	public static String ATTR_FORM_FORMTYPE;
	public static String ATTR_FORM_ANIMATION;
	
	public static String ATTR_FORM_ORIENTATION_MODE;
	public static String ATTR_FORM_PRE_ORIENTATION_MODE;
	
	public static final byte FORM_TYPE_NATIVE = 0;
	/* Form lifecycle states */
	public static int FORM_STATE_CREATED;
	public static int FORM_STATE_DATA_LOAD_PENDING;
	public static int FORM_STATE_INITIALIZATION_IN_PROGRESS;
	public static int FORM_READY_STATE;
	public static int FORM_STATE_SHOWN;
	public static int FORM_STATE_HIDDEN;
	public static int FORM_STATE_PAUSED;
	public static int FORM_STATE_DESTROYED;
	private static LuaTable gestureQueue;
	
	public static String ATTR_WIDGET_GLOBAL_HEADERS;
	public static String ATTR_WIDGET_GLOBAL_FOOTERS;
	
	public static String ATTR_FORM_TITLEBAR_BG_IMAGE;

    public static String ATTR_FORM_HEADER_OVERLAP;
    public static String ATTR_FORM_FOOTER_OVERLAP;
    public static String ATTR_FORM_STATIC_HEADER_FOOTER;

	private int layoutPasses;

	/*Form Indicator*/
	public static String ATTR_FORM_DEFAULT_INDICATOR_COLOR;
	/**
	 * The flag, not the int's value, tells whether an app-level color was set. The int is 0 both
	 * before and after a color of 0 is assigned.
	 */
	public static int appLevelIndicatorColor;
	public static boolean bAppLevelIndicatorColorSet;

	/**
	 * One map shared by all forms. ConcurrentHashMap throws NullPointerException on a null key or
	 * value, so a form needs a non-null unique id before it is stored here.
	 */
	private static ConcurrentHashMap<String,LuaForm> formsByUniqueId;
	private boolean cameraActive;
    
    private boolean animationEnabled = true;
    private boolean retainScrollPosition = false;
    private int focusIndex = 0;
    private int focusOffset = 0;
    private LuaWidget focusedWidget2;
    private int formMode;
    private Object[] formArgs;
    private LuaSegUI2 segUi2;
    private LuaRecyclerSegUI recyclerSegUI;
    
    private boolean dirtyFlag;
    private HashMap<Object, Object> pendingProperties;
    private Vector<LuaContainer> segmentHeaders;
    private Vector<LuaContainer> segmentFooters;
    /**
     * This is a separate field from hasFocusChange below. Both start false, and setting one does
     * not touch the other.
     */
    private boolean hasFocusChanged;
    private LuaWidget focusedWidget;

    private LuaWidget drawerLayoutWidget;
    private String formId, titleText;
    private String drawerAlign, drawerType, drawerWidth,drawerShadowColor;
    private boolean overlapActionBar;
    private KonyForm.preOrientationChangeListener preOrientationListener;
    private KonyForm.onOrientationChangeListener orientationListener;
    private KonyForm.OnActionBarBackListener actionBarBackListener;
    private KonyForm.onDeviceBackListener deviceBackListener;
    private KonyForm.onHideListener hideListener;
    private KonyForm.onDeviceMenuClickListener deviceMenuClickListener;
    public MessageQueue.IdleHandler idleHandler;
    private KonyMenuItemListener menuItemListener;
    public IOnKonyPullPushEventsListener pullPushListener;
    /**
     * Listeners may add or remove themselves while being notified. Iteration runs over a snapshot,
     * so this never throws ConcurrentModificationException, but every add or remove copies the
     * array.
     */
    private CopyOnWriteArrayList<IFormHeightChangedListener> formHeightListeners;
    private float formHeight;

    /**
     * Vectors synchronize each call but not a sequence of calls, so iterate under the vector's
     * lock if others may modify it. Capacity starts at 10 and doubles when exceeded, so the 11th
     * element grows it to 20.
     */
    public Vector<LuaWidget> childWidgets = new Vector<LuaWidget>(10);
    public Vector<LuaWidget> detachableWidgets = new Vector<LuaWidget>(10);
    public Vector<LuaWidget> bottomLevelWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaWidget> formHeaderWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaWidget> footerWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaFlexLayout> flexLayouts = new Vector<LuaFlexLayout>(10);
    public RaiseMotionEvent dragMotionEvent;

    private KonyForm.DrawerToggleListener drawerToggleListener;
	private KonyFlexLayout.IOnScrollWidgetPosition scrollPositionListener;
	private KonyFlexLayout.OnFormHeightChangedListener formHeightChangedListener;
	private boolean scrollingEnabled;
	private Function deviceBackCallback;
    /**
     * Copies whatever value FORM_STATE_CREATED holds when this form is constructed. That static is
     * not final, so reassigning it later leaves forms already created unchanged.
     */
    public int formState=LuaForm.FORM_STATE_CREATED;
    public long entryTime = -1L;
    private Object onDeviceMenuClickCallback;
    private Function drawerSlideCallback;
    private Function orientationCallback;
    private Function preOrientationCallback;
    private Object gestureData;
	public static String ATTR_FORM_CONTENT_OFFSET;

	public static String ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR;

	public static String ATTR_FORM_VERTICAL_SCROLL_INDICATOR;

	public static String ATTR_FORM_PAGING_ENABLED;

	public static String ATTR_FORM_DRAGGING;

	public static String ATTR_FORM_TRACKING;

	public static String ATTR_FORM_DECELERATING;

	public static String ATTR_FORM_CONTENT_SIZE;

	public static String ATTR_FORM_ON_SCROLL_START;

	public static String ATTR_FORM_ON_SCROLL_TOUCH_RELEASED;

	public static String ATTR_FORM_ON_SCROLLING;

	public static String ATTR_FORM_ON_SCROLL_END;

	public static String ATTR_FORM_ON_DECELERATION_STARTED;

	public static String ATTR_FORM_CONTENT_SIZE_MEASURED;

	public static String ATTR_FORM_CONTENT_MEASURED_WIDTH;

	public static String ATTR_FORM_CONTENT_MEASURED_HEIGHT;

	public static String ATTR_FORM_CONTENT_OFFSET_MEASURED;

	public static String ATTR_FORM_CONTENT_OFFSET_MEASURED_X;

	public static String ATTR_FORM_CONTENT_OFFSET_MEASURED_Y;

	public static String ATTR_FORM_SCROLL_DIRECTION;

	public static String ATTR_FORM_ENABLE_SCROLLING;

    public static String ATTR_FORM_STATUS_BAR_COLOR;
    public static String ATTR_FORM_STATUS_BAR_HIDDEN;
    public static String ATTR_FORM_NAVIGATION_BAR_COLOR;
    public static String ATTR_FORM_SYSTEM_UI_CONFIG;
	public static String ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS;
	public static String ATTR_FORM_CLIP_BOUNDS;

	public static String ATTR_FORM_ENABLE_SYSTEM_GESTURE;
	
	public static String ATTR_FORM_AUTO_REVERSE_ANIMATION;
	public static String ATTR_FORM_MENU_CLICK_ASYNC;
	private boolean hasFocusChange;
	private static Object defaultNilValue;
	
	private LuaWeb webWidget;
	private LuaTabWidget tabWidget;

	private Function postShowCallback;
	private Function preShowCallback;
	
	/**
	 * Static, so this is one count shared across all LuaForm instances, not one per form.
	 */
	public static int blurredViewsCountInCurrentForm;

	private int softInputMode;

	private LuaTable formTable;
	private LuaTable headerTable;
	private LuaTable templateTable;
	private Function onHideFunction;
	private Object hideCallback;
	private Function initCallback;
	private Object destroyCallback;
	private String formUniqueId;

}
