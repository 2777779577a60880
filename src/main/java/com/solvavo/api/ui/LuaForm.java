/*
 * Wraps a script-defined form: its properties live in a Lua table, the native KonyForm view is
 * built from them on demand, and native events are sent back to Lua callbacks. Each instance
 * registers in the static formsByUniqueId map under its app-qualified id, which the static helpers
 * use to find, show, free or destroy forms. A form goes from FORM_STATE_CREATED through
 * initializeForm to FORM_READY_STATE, usually on the first getTable or showLuaForm. Its view
 * alternates between KONY_WIDGET_BACKUP, where setTable only records values, and
 * KONY_WIDGET_RESTORE after createKonyForm, where changes also reach the view. Most events are
 * posted as Messages to KonyMain's Lua handler, with the form under "key0".
 */
package com.solvavo.api.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import com.solvavo.android.KonyActionBar;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.android.SystemBarConfiguration;
import com.solvavo.animation.IAnimationCallbacks;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.events.KonyPlatformEventListener;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.wellato.library.KonyLibrary;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements KonyFlexLayout.ScrollEvents: createKonyForm passes this form to
 * setScrollEventsListener, and raiseOnScrollEvent answers those events by looking up the named
 * callback in the form's own table.
 */
public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents{

	
	public static final String TAG = "LuaForm";
	
	/**
	 * Set together with the private postShowCallbackListener by
	 * setBox2FlexFormPostShowCallbackListner; both are static, so one registration applies to
	 * every form.
	 */
	public static onBox2FlexFormPostShowCallback box2FlexFormPostShowCallback;
	public interface onBox2FlexFormPostShowCallback {
	    
	    public void box2FlexfrmPostShowCallback();

	    public int getDataRecordingMode(); 
	}	

	
	public static final byte FORM_TYPE_STATIC	= 1;
	
	public static final byte FORM_TYPE_DYNAMIC	= 2;
	
	
	/**
	 * Static and shared by every form: widgets queued here are relaid out by
	 * autoRefreshUpdatedFlex against whichever form is current. Each constructor assigns a fresh
	 * HashSet, so building a form drops anything still queued.
	 */
	public static HashSet<LuaWidget> updatedWidgetList;

	private LuaMap luaMap;
	private int dataWidgetCount = 0;
	private boolean hasDataWidgets = false;

	public static final int FORM_FORWARD_NAVIGATION = 2;

    /**
     * Guard used by show to ignore a nested show of this form while one is running; the finally
     * block in show clears it again.
     */
    private boolean showInProgress;

    /**
     * The native view. It is null before createKonyForm and after cleanup, so most UI paths check
     * widgetState for KONY_WIDGET_RESTORE before touching it.
     */
    public KonyForm konyForm;
    /**
     * Holds FORM_VERSION_FORM1 (0) or FORM_VERSION_FORM2 (1); initLuaForm, getFormInAnimation,
     * getFormOutAnimation and show all branch on it.
     */
    public int formVersion;
    /**
     * Set when the form has a skin; show accepts a form with no widgets at all as long as this
     * flag or hasDataWidgets is set.
     */
    private boolean hasTemplates;
    /**
     * Property names used as keys in the form's Lua table. getTable, setTable and
     * setTable_internal intern the incoming key and compare it with these by reference, which
     * works because every value assigned to them is a string literal.
     */
    public static String                          ATTR_FORM_TITLE                               = "title";
    public static String                          ATTR_FORM_NEEDAPPMENU                         = "needAppMenu";
    public static String                          ATTR_FORM_NEEDAPPLEVELMENU		   			= "needAppLevelMenu";
    public static String                          ATTR_FORM_IDLETIMEOUT                         = "enabledForIdleTimeout";
    public static String                          ATTR_FORM_HEADERS                             = "headers";
    public static String                          ATTR_FORM_FOOTERS                             = "footers";
    public static String                          ATTR_FORM_ADDWIDGETS                          = "addWidgets";

    public static String                          ATTR_FORM_TYPE                                = "type";
    public static String                          ATTR_FORM_INIT                                = "init";
    public static String                          ATTR_FORM_PRESHOW_CALL_BACK                   = "preShow";
    public static String                          ATTR_FORM_POSTSHOW_CALL_BACK                  = "postShow";
    public static String                          ATTR_FORM_ON_HIDE_CALL_BACK                   = "onHide";
    public static String                          ATTR_FORM_ON_DESTROY_CALL_BACK                = "onDestroy";
    public static String                          ATTR_FORM_ORIENTATION_CB                      = "onOrientationChange";
    public static String                          ATTR_FORM_PRE_ORIENTATION_CB                  = "preOrientationChange";
    public static String                          ATTR_FORM_LAYOUT_TYPE			   				= "layoutType";
    /**
     * Holds the key "splitView"; createKonyForm and setTable_internal use it to choose the widget
     * that getViewForSplitAnimation returns.
     */
    private static String                         ATTR_FORM_DRAWER_LAYOUT						= "splitView";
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
	public static final byte DRAWER_ALIGN_LEFT = 0;
	public static final byte DRAWER_ALIGN_RIGHT = 1;
	public static final byte TEMPORARY_NAVIGATION_DRAWER = 0;
	public static final byte PERSISTENT_NAVIGATION_DRAWER = 1;
	public static final byte PERMANENT_NAVIGATION_DRAWER = 2;
	/**
	 * The formVersion values. Version 0 forms use the older names read in the version 0 branch of
	 * initLuaForm, such as orientationMode and masterDataLoad; version 1 forms read transitions
	 * from inTransitionConfig and outTransitionConfig.
	 */
	public static final int FORM_VERSION_FORM1 = 0;
	public static final int FORM_VERSION_FORM2 = 1;
	public static final int FORM_DISPLAY_ORIENTATION_PORTRAIT = 0;
	public static final int FORM_DISPLAY_ORIENTATION_LANDSCAPE = 1;
	/**
	 * createKonyForm falls back to 2 for displayOrientation, the same value as
	 * FORM_DISPLAY_ORIENTATION_BOTH.
	 */
	public static final int FORM_DISPLAY_ORIENTATION_BOTH = 2;
	/**
	 * createKonyForm maps windowSoftInputMode 0 and 1 to KonyForm's resize and pan modes; it also
	 * accepts a third value, 2.
	 */
	public static final int FORM_ADJUST_RESIZE = 0;
	public static final int FORM_ADJUST_PAN = 1;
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
    public static String                          ATTR_FORM_FORMTYPE                            = "formType";
    public static String                          ATTR_FORM_ANIMATION                           = "formAnimation";
    public static String                          ATTR_FORM_ORIENTATION_MODE                    = "orientationMode";
    public static String                          ATTR_FORM_PRE_ORIENTATION_MODE                = "preorientationmode";
	
	public static final byte FORM_TYPE_NATIVE = 0;

    /**
     * Lifecycle values, completed in the static block: CREATED 0, INITIALIZATION_IN_PROGRESS 1,
     * READY 2, DATA_LOAD_PENDING 3 and SHOWN 3. HIDDEN, PAUSED and DESTROYED are not assigned in
     * this class and stay 0, so a comparison with any of them also matches CREATED.
     */
    public static int                             FORM_STATE_CREATED                            = 0;
	public static int FORM_STATE_DATA_LOAD_PENDING;
	public static int FORM_STATE_INITIALIZATION_IN_PROGRESS;
	public static int FORM_READY_STATE;
	public static int FORM_STATE_SHOWN;
	public static int FORM_STATE_HIDDEN;
	public static int FORM_STATE_PAUSED;
	public static int FORM_STATE_DESTROYED;
	/**
	 * Static list of requests made through setGestureRecognizerForAllForms, each a table with
	 * gestureType, gestureParams and gestureClosure; registerGestures replays it into every form
	 * built later.
	 */
	private static LuaTable gestureQueue;
    public static String                          ATTR_WIDGET_GLOBAL_HEADERS		            = "globalHeaders";
    public static String                          ATTR_WIDGET_GLOBAL_FOOTERS		            = "globalFooters";
    public static String                          ATTR_FORM_TITLEBAR_BG_IMAGE		   			= "titleBarBackgroundImage";
    public static String                          ATTR_FORM_HEADER_OVERLAP		   				= "headerOverlap";
    public static String                          ATTR_FORM_FOOTER_OVERLAP		   				= "footerOverlap";
    public static String                          ATTR_FORM_STATIC_HEADER_FOOTER				= "staticHeaderFooter";

	private int layoutPasses;
    public static String                          ATTR_FORM_DEFAULT_INDICATOR_COLOR				= "defaultIndicatorColor";
	/**
	 * App-wide progress indicator color; createKonyForm and setTable_internal use it only when
	 * bAppLevelIndicatorColorSet is true and the form has no defaultIndicatorColor of its own.
	 */
	public static int appLevelIndicatorColor;
	
	public static boolean bAppLevelIndicatorColorSet = false;
    
    /**
     * Registry of live forms keyed by getFormUniqueID. Constructors add to it and only
     * destroyAllForms2 removes entries, so free and cleanup leave a form findable. A
     * ConcurrentHashMap never throws ConcurrentModificationException when one thread iterates
     * while another registers a form.
     */
    private static ConcurrentHashMap<String, LuaForm> formsByUniqueId;
	/**
	 * Set by setFormOverlay; createKonyForm then forces form type 4 and handleOrientationChange
	 * forwards rotations to the active camera widget.
	 */
	private boolean cameraActive = false;
    
    private boolean animationEnabled = true;
    /**
     * When true, cleanup records scroll state through saveScrollPosition and show or refresh
     * reapply it through restoreScrollPos.
     */
    private boolean retainScrollPosition = false;
	/**
	 * Arguments for scrollToPos when formMode is SCROLL_MODE_POSITION; updateFocusState sets both
	 * to 0 for widget, beginning and end modes.
	 */
	private int focusIndex = 0 ;
    private int focusOffset = 0;
	/**
	 * Widget to scroll to on the next show in SCROLL_MODE_WIDGET; removeFromLua clears it when
	 * that widget leaves the form.
	 */
	private LuaWidget focusedWidget2 = null;
	/**
	 * Scroll intent recorded while there is no view. It starts at FORM_STATE_SHOWN (3), which
	 * equals no SCROLL_MODE value, so restoreScrollPos does nothing until a scroll method records
	 * a mode.
	 */
	private int formMode = FORM_STATE_SHOWN;
	private Object[] formArgs = null;
    /**
     * Screen-level segment widgets, recorded by add and addWidgetAt. When recyclerSegUI is set,
     * segment headers and footers are handed to it instead of being appended to childWidgets.
     */
    private LuaSegUI2 segUi2;
    private LuaRecyclerSegUI recyclerSegUI;
    
    private boolean dirtyFlag;
    /**
     * Values written through setTable before initialization. loadFormConfig writes them back after
     * initLuaForm, so a value set from script beats the configuration tables, and then drops the
     * map.
     */
    private HashMap<Object, Object> pendingProperties;
    private Vector<LuaContainer> segmentHeaders;
    private Vector<LuaContainer> segmentFooters;
    private boolean hasFocusChanged;
	private LuaWidget focusedWidget = null; 
	
	
	/**
	 * Drawer settings held in fields instead of the table: setTable writes them, getTable returns
	 * them, applyNavigationDrawer fills those still null from the navigationDrawer table, and
	 * clearTransientState resets them in destroy.
	 */
	private LuaWidget drawerLayoutWidget = null;
    private String formId, titleText;
    private String drawerAlign, drawerType, drawerWidth,drawerShadowColor;
	private boolean overlapActionBar = true;

	/**
	 * Looks up preOrientationChange in the raw table on every event, so a callback changed after
	 * createKonyForm still takes effect. The message, type 7, carries the form as key0, 2 for
	 * landscape or 1 for portrait as key1, and hideProgress false.
	 */
	private KonyForm.preOrientationChangeListener preOrientationListener = new KonyForm.preOrientationChangeListener() {
		public void preOrientationChange(boolean isLandscape) {
			Object entryObj = LuaForm.getSuperTable(LuaForm.this, ATTR_FORM_PRE_ORIENTATION_CB);
			preOrientationCallback = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (preOrientationCallback != null) {
				Message m = Message.obtain();
				m.what = 7;
				m.obj = preOrientationCallback;
				Bundle b = new Bundle(2);
				b.putSerializable("key0", LuaForm.this);
				// e.g. turning to landscape sends key1 = 2.0 and turning to portrait sends 1.0,
				// both as doubles.
				b.putDouble("key1", isLandscape ? 2 : 1);
				b.putSerializable("hideProgress", false);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}
	};

	/**
	 * Same dispatch as preOrientationListener for onOrientationChange; e.g. a rotation to
	 * landscape queues the callback with this form and 2.0.
	 */
	private KonyForm.onOrientationChangeListener orientationListener = new KonyForm.onOrientationChangeListener() {
		public void onOrientationChanged(boolean isLandscape) {
			Object entryObj = LuaForm.getSuperTable(LuaForm.this, ATTR_FORM_ORIENTATION_CB);
			orientationCallback = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (orientationCallback != null) {
				Message m = Message.obtain();
				m.what = 7;
				m.obj = orientationCallback;
				Bundle b = new Bundle(3);
				b.putSerializable("key0", LuaForm.this);
				b.putDouble("key1", isLandscape ? 2 : 1);
				b.putSerializable("hideProgress", false);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}
	};
	
	/**
	 * Queues onActionBarBack on the Lua handler and returns false straight away, so the result
	 * never depends on what the callback does.
	 */
	private KonyForm.OnActionBarBackListener actionBarBackListener = new KonyForm.OnActionBarBackListener(){
		@Override
		public boolean onActionBarBack() {
			Object entryObj = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_ACTIONBAR_BACK);
			actionBarBackValue = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (actionBarBackValue != null) {
				Message m = Message.obtain();
				m.what = 1;
				m.obj = actionBarBackValue;
				Bundle b = new Bundle(1);
				b.putSerializable("key0", LuaForm.this);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
			// The callback has not run yet at this point, so there is nothing else to return.
			return false;
		}
	};
	/**
	 * Serves onDeviceBack in two ways: onDeviceBackClick queues it on the Lua handler, and
	 * onDeviceBackClickSync runs it on the caller's thread and returns its answer.
	 */
	private KonyForm.onDeviceBackListener deviceBackListener = new KonyForm.onDeviceBackListener() {
		@Override
		public void onDeviceBackClick() {
			Object entryObj = LuaForm.getSuperTable(LuaForm.this, ATTR_FORM_ON_DEVICE_BACK);
			deviceBackCallback2 = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (deviceBackCallback2 != null) {
				Message m = Message.obtain();
				m.what = 1;
				m.obj = deviceBackCallback2;
				Bundle b = new Bundle(1);
				b.putSerializable("key0", LuaForm.this);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}

		// Returns the callback's first result. No callback, no results, a null or non-Boolean
		// first result, or an exception all give false; failures are logged at level 2 instead of
		// being rethrown.
		@Override
		public boolean onDeviceBackClickSync() {
			Object entryObj = LuaForm.getSuperTable(LuaForm.this, ATTR_FORM_ON_DEVICE_BACK);
			deviceBackCallback2 = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (deviceBackCallback2 != null) {
				try {
					Object objarray[] = ((Function) deviceBackCallback2).execute(new Object[] {LuaForm.this});
					if (objarray != null && objarray.length > 0) {
						return (Boolean) objarray[0];
					}
				} catch (Exception e) {
					KonyApplication.getKonyLoggerInstance().log(2,
					                                            "LuaForm", Log.getStackTraceString(e));
				}
			}
			return false;
		}
	};

	/**
	 * createKonyForm attaches this whether or not onHide is defined, because it also raises the
	 * onHide callbacks of flex and user widgets and reports the FormOnHide event with the time
	 * spent.
	 */
	private KonyForm.onHideListener hideListener = new KonyForm.onHideListener() {
		@Override
		public void onHideCallback() {
			// Locks the form, like the synchronized add and remove methods, so childWidgets cannot
			// change during the loop.
			synchronized (LuaForm.this) {
				if (childWidgets != null) {
					for (int i = 0; i < childWidgets.size(); ++i) {
						LuaWidget w = childWidgets.get(i);
						if(w instanceof LuaFlexLayout) {
							((LuaFlexLayout) w).raiseFlexOnHideCallback();
						}
						if (w instanceof KonyUserWidget) {
							((KonyUserWidget) w).raiseFlexOnHideCallback();
						}
					}
				}
			}
			
				// formdur is the time in milliseconds since entryTime, which raisePreShowCallback
				// sets; e.g. a form shown for 4.2 seconds reports 4200.
				JSONObject formattr = new JSONObject();
				try {
					formattr.put("formdur", getTimeSpentInThisForm().intValue());
				}
				catch (JSONException e) {
					KonyApplication.getKonyLoggerInstance().log(0,
                            "LuaForm", " formtime json Exception ::" + e.toString());
				}
				reportUIEvent("FormOnHide",(String)getTable(LuaWidget.ATTR_WIDGET_ID), formattr);
			
			Object entryObj = LuaForm.getSuperTable(LuaForm.this, ATTR_FORM_ON_HIDE_CALL_BACK);
			hideCallback = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (hideCallback != null) {
				Message m = Message.obtain();
				m.what = 7;
				m.obj = hideCallback;
				Bundle b = new Bundle(1);
				b.putSerializable("key0", LuaForm.this);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}
	};
	/**
	 * With deviceMenuAsync false the callback runs on the caller's thread and a failure is
	 * rethrown, wrapped as LuaError 605 unless it already is a LuaError. With deviceMenuAsync true
	 * it is posted to the Lua handler and the error is thrown from that runnable instead.
	 */
	private KonyForm.onDeviceMenuClickListener deviceMenuClickListener = new KonyForm.onDeviceMenuClickListener() {
		public void onDeviceMenuClick() {
			Object entryObj = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
			onDeviceMenuClickCallback = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (onDeviceMenuClickCallback != null) {
				// deviceMenuAsync comes from menuClickAsync, read in createKonyForm and updated by
				// setTable_internal.
				if(!deviceMenuAsync){
					try{
						((Function) onDeviceMenuClickCallback).execute(new Object[] {LuaForm.this});
					}catch(Exception e){
						KonyApplication.getKonyLoggerInstance().log(0,
						                                            "LuaForm", ""+e.getMessage());
				        if (e instanceof LuaError)
				        	throw (LuaError) e;
				        throw new LuaError("Error in form OnDeviceMenuClick callback. "+e.getMessage(), 605);
					}
				} else {
					KonyMain.getLuaHandler().post(new Runnable() {
						@Override
						public void run() {
							try{
								((Function) onDeviceMenuClickCallback).execute(new Object[] {LuaForm.this});
							}catch(Exception e){
								KonyApplication.getKonyLoggerInstance().log(0,
								                                            "LuaForm", ""+e.getMessage());
						        if (e instanceof LuaError)
						        	throw (LuaError) e;
						        throw new LuaError("Error in form OnDeviceMenuClick. "+e.getMessage(), 605);
							}							
						}
					});
				}
			}
		}
	};

    // Runs a Lua VM garbage collection once the message queue is idle
    public MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
		@Override
		public boolean queueIdle() {
			KonyMain.getVM().gc(null);
			return false;
		}
	};

	/**
	 * Every menu item carries its own callback; an item whose callback is nil is ignored, and any
	 * other is queued with the form as key0.
	 */
	private KonyMenuItemListener menuItemListener = new KonyMenuItemListener() {
		public void onClickKonyMenuItem(KonyMenuItem item) {
			if (item.callback==LuaNil.nil){
				return;
			}
			Message m = Message.obtain();
			m.what = 1;
			m.obj = (Function) item.callback;
			Bundle b = new Bundle(1);
			b.putSerializable("key0", LuaForm.this);
			m.setData(b);
			KonyMain.getActContext();
			KonyMain.getLuaHandler().sendMessage(m);
		}
	};

	/**
	 * Installed by createKonyForm only when scrollingEvents has at least one of the four
	 * callbacks. The enable checks read scrollingEvents again each time, so callbacks added later
	 * through setTable are seen.
	 */
	public IOnKonyPullPushEventsListener pullPushListener = new IOnKonyPullPushEventsListener() {
		
		@Override
		public boolean isPushToRefreshEnable() {
			// Goes through the overridden getTable; a set scrollingEvents must be a LuaTable
			// because it is cast without a check.
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			
			if (entryObj != LuaNil.nil &&
				((LuaTable)entryObj).getTable(ATTR_FORM_SCROLL_ON_PUSH)!=LuaNil.nil) {
				return true;
			}
			return false;
		}
		
		@Override
		public boolean isPullToRefreshEnable() {
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			
			if (entryObj != LuaNil.nil &&
				((LuaTable)entryObj).getTable(ATTR_FORM_SCROLL_ON_PULL)!=LuaNil.nil) {
				return true;
			}
			return false;
		}
		
		@Override
		public boolean isOnReachingEndEnable() {
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			
			if (entryObj != LuaNil.nil &&
				((LuaTable)entryObj).getTable(ATTR_FORM_SCROLL_ON_REACH_END)!=LuaNil.nil) {
				return true;
			}
			return false;
		}
		
		@Override
		public boolean isOnReachingBeginingEnable() {
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			
			if (entryObj != LuaNil.nil &&
				((LuaTable)entryObj).getTable(ATTR_FORM_SCROLL_ON_REACH_BEGIN)!=LuaNil.nil) {
				return true;
			}
			return false;
		}
		
		@Override
		public void resetPushPullState() {
		}

		@Override
		public void onReachingEnd() {
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			if (entryObj != LuaNil.nil) {
				entryObj = ((LuaTable)entryObj).getTable(ATTR_FORM_SCROLL_ON_REACH_END);
				if (entryObj != LuaNil.nil) {
					Message m = Message.obtain();
					m.what = 1;
					m.obj = entryObj;
					Bundle b = new Bundle(1);
					b.putSerializable("key0", LuaForm.this);
					m.setData(b);
					KonyMain.getActContext();
					KonyMain.getLuaHandler().sendMessage(m);
				}
			}
		}

		@Override
		public void onReachingBegining() {			
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			if (entryObj != LuaNil.nil) {
				entryObj = ((LuaTable)entryObj).getTable(ATTR_FORM_SCROLL_ON_REACH_BEGIN);
				if (entryObj != LuaNil.nil) {
					Message m = Message.obtain();
					m.what = 1;
					m.obj = entryObj;
					Bundle b = new Bundle(1);
					b.putSerializable("key0", LuaForm.this);
					m.setData(b);
					KonyMain.getActContext();
					KonyMain.getLuaHandler().sendMessage(m);
				}
			}
		}
		
		@Override
		public void onPushToRefresh() {
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			if (entryObj != LuaNil.nil) {				
				entryObj = ((LuaTable)entryObj).getTable(ATTR_FORM_SCROLL_ON_PUSH);
				if (entryObj != LuaNil.nil) {  
					Message m = Message.obtain();
					m.what = 1;
					m.obj = entryObj;
					Bundle b = new Bundle(1);
					b.putSerializable("key0", LuaForm.this);
					m.setData(b);
					KonyMain.getActContext();
					KonyMain.getLuaHandler().sendMessage(m);
				}
			}
		}
		
		@Override
		public void onPullToRefresh() {
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			if (entryObj != LuaNil.nil) {
				entryObj = ((LuaTable)entryObj).getTable(ATTR_FORM_SCROLL_ON_PULL);
				if (entryObj != LuaNil.nil) {
					Message m = Message.obtain();
					m.what = 1;
					m.obj = entryObj;
					Bundle b = new Bundle(1);
					b.putSerializable("key0", LuaForm.this);
					m.setData(b);
					KonyMain.getActContext();
					KonyMain.getLuaHandler().sendMessage(m);
				}
			}
		}
	};
	

	/**
	 * A CopyOnWriteArrayList lets listeners register or unregister while onFormHeightChanged is
	 * still iterating, without an exception and without affecting that pass.
	 */
	private CopyOnWriteArrayList<IFormHeightChangedListener> formHeightListeners = new CopyOnWriteArrayList<IFormHeightChangedListener>();
	/**
	 * Value stored by setSplitY and returned by getSplitY; the height listener writes the static
	 * LuaWidget.formHeight instead.
	 */
	private float formHeight = 0.0f;

    /**
     * Direct children in display order. add and addWidgetAt keep it in step with the Lua side, and
     * createKonyForm builds the view body from it.
     */
    public Vector<LuaWidget> childWidgets = new Vector<LuaWidget>(10);
    /**
     * Headers taken from the headers property by createKonyForm and added with addHeader; cleanup
     * clears this and bottomLevelWidgets, so rebuilding the view does not add them twice.
     */
    public Vector<LuaWidget> detachableWidgets = new Vector<LuaWidget>(10);
    /**
     * Footers taken from the footers property by createKonyForm and added with addFooter.
     */
    public Vector<LuaWidget> bottomLevelWidgets = new Vector<LuaWidget>(10);
	/**
	 * Containers flagged isHeader, collected by add; createKonyForm adds them to the body before
	 * the children.
	 */
	public Vector<LuaWidget> formHeaderWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaWidget> footerWidgets = new Vector<LuaWidget>(10);
	/**
	 * Master flex containers; initializeForm passes them to CommonUtil.masterAddWidgets and
	 * masterInit, and destroy clears the list.
	 */
	public Vector<LuaFlexLayout> flexLayouts = new Vector<LuaFlexLayout>(10);
	
	public RaiseMotionEvent dragMotionEvent=null;

	/**
	 * Installed only when navigationDrawerListeners is set. Each event looks that table up again
	 * through getTable and queues the matching callback with hideProgress true; onDrawerSlide adds
	 * the offset and onDrawerStateChanged the new state as key1.
	 */
	private KonyForm.DrawerToggleListener drawerToggleListener = new KonyForm.DrawerToggleListener() {
		@Override
		public void onDrawerOpened() {
			// Both null and nil count as no listeners, since initLuaForm can store null under this
			// key.
			Object entryObj = getTable("navigationDrawerListeners");
			if (entryObj == null || entryObj == LuaNil.nil) {
				return;
			}
			entryObj = ((LuaTable)entryObj).getTable("onDrawerOpened");
			if (entryObj == LuaNil.nil) {
				return;
			}
			drawerOpenedCallback = (Function) entryObj;
			if (drawerOpenedCallback != null) {
				Message m = Message.obtain();
				m.what = 1;
				m.obj = drawerOpenedCallback;
				Bundle b = new Bundle(1);
				b.putSerializable("key0", LuaForm.this);
				b.putSerializable("hideProgress", true);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}

		@Override
		public void onDrawerClosed() {
			Object entryObj = getTable("navigationDrawerListeners");
			if (entryObj == null || entryObj == LuaNil.nil) {
				return;
			}
			entryObj = ((LuaTable)entryObj).getTable("onDrawerClosed");
			if (entryObj == LuaNil.nil) {
				return;
			}
			drawerClosedCallback = (Function) entryObj;
			if (drawerClosedCallback != null) {
				Message m = Message.obtain();
				m.what = 1;
				m.obj = drawerClosedCallback;
				Bundle b = new Bundle(1);
				b.putSerializable("key0", LuaForm.this);
				b.putSerializable("hideProgress", true);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}

		@Override
		public void onDrawerSlide(float slideOffset) {
			Object entryObj = getTable("navigationDrawerListeners");
			if (entryObj == null || entryObj == LuaNil.nil) {
				return;
			}
			entryObj = ((LuaTable)entryObj).getTable("onDrawerSlide");
			if (entryObj == LuaNil.nil) {
				return;
			}
			drawerSlideCallback = (Function) entryObj;
			if (drawerSlideCallback != null) {
				Message m = Message.obtain();
				m.what = 1;
				m.obj = drawerSlideCallback;
				Bundle b = new Bundle(2);
				b.putSerializable("key0", LuaForm.this);
				// The float offset is boxed to a Float for the Bundle.
				b.putSerializable("key1", slideOffset);
				b.putSerializable("hideProgress", true);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			Object entryObj = getTable("navigationDrawerListeners");
			if (entryObj == null || entryObj == LuaNil.nil) {
				return;
			}
			entryObj = ((LuaTable)entryObj).getTable("onDrawerStateChanged");
			if (entryObj == LuaNil.nil) {
				return;
			}
			deviceBackCallback = (Function) entryObj;
			if (deviceBackCallback != null) {
				Message m = Message.obtain();
				m.what = 1;
				m.obj = deviceBackCallback;
				Bundle b = new Bundle(2);
				b.putSerializable("key0", LuaForm.this);
				// The state arrives as an int and is boxed to an Integer for the Bundle.
				b.putSerializable("key1", newState);
				b.putSerializable("hideProgress", true);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}
	};
	
	/**
	 * Reports each direct child's position on screen through raiseWidgetScrollLocationOnScreen;
	 * createKonyForm and setTable_internal attach it when
	 * enableOnScrollWidgetPositionForSubwidgets is true.
	 */
	private KonyFlexLayout.IOnScrollWidgetPosition scrollPositionListener = new KonyFlexLayout.IOnScrollWidgetPosition() {
		@Override
		public void raiseOnScrollWidgetPositionCallback() {
			final int size = childWidgets.size();
			for (int i = 0; i < size; i++) {
				LuaWidget w = childWidgets.get(i);
				raiseWidgetScrollLocationOnScreen(w);
			}                        
		}
	};
	
	/**
	 * Writes the new height to the static LuaWidget.formHeight, which every widget shares, and
	 * then passes that stored value to each registered listener.
	 */
	private KonyFlexLayout.OnFormHeightChangedListener formHeightChangedListener = new KonyFlexLayout.OnFormHeightChangedListener() {
		public void onFormHeightChanged(int newHeight) {
			LuaWidget.formHeight = newHeight;
			for (IFormHeightChangedListener listener : formHeightListeners) {
				listener.onFormHeightChanged(LuaWidget.formHeight);
			}
		}
	};
	/**
	 * getTable answers enableScrolling from this field, so the constructors, initLuaForm,
	 * createKonyForm and setTable_internal all keep it current.
	 */
	private boolean scrollingEnabled = true;
	private Function deviceBackCallback;

    public int formState = LuaForm.FORM_STATE_CREATED;
    /**
     * Stays -1 until the first preShow; before that getTimeSpentInThisForm returns the current
     * time plus one millisecond.
     */
    public long entryTime = -1L;
    private Object onDeviceMenuClickCallback;
    private Function drawerSlideCallback;
    private Function orientationCallback;
    private Function preOrientationCallback;
    private Object gestureData;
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

	public static String ATTR_FORM_ON_SCROLLING;

	public static String ATTR_FORM_ON_SCROLL_END;

	public static String ATTR_FORM_ON_DECELERATION_STARTED;

	public static String ATTR_FORM_CONTENT_SIZE_MEASURED;

	public static String ATTR_FORM_CONTENT_MEASURED_WIDTH;

	public static String ATTR_FORM_CONTENT_MEASURED_HEIGHT;

	public static String ATTR_FORM_CONTENT_OFFSET_MEASURED;

	public static String ATTR_FORM_CONTENT_OFFSET_MEASURED_X;

	public static String ATTR_FORM_CONTENT_OFFSET_MEASURED_Y;
    public static String                          ATTR_FORM_SCROLL_DIRECTION			        = "scrollDirection";
    public static String                          ATTR_FORM_ENABLE_SCROLLING			        = "enableScrolling";

    public static String ATTR_FORM_STATUS_BAR_COLOR;
    public static String ATTR_FORM_STATUS_BAR_HIDDEN;
    public static String ATTR_FORM_NAVIGATION_BAR_COLOR;
    public static String ATTR_FORM_SYSTEM_UI_CONFIG;
	public static String ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS;
	public static String ATTR_FORM_CLIP_BOUNDS;

	public static String ATTR_FORM_ENABLE_SYSTEM_GESTURE;
    public static String                          ATTR_FORM_AUTO_REVERSE_ANIMATION              = "autoReverseAnimation";
    public static String                          ATTR_FORM_MENU_CLICK_ASYNC                    = "menuClickAsync";
	private boolean hasFocusChange;
	private static Object defaultNilValue;
	
	private LuaWeb webWidget;
	private LuaTabWidget tabWidget;

	private Function postShowCallback;
	private Function preShowCallback;
	
	public static int blurredViewsCountInCurrentForm;

	private int softInputMode;

	private LuaTable formTable;
	private LuaTable headerTable;
	private LuaTable templateTable;
	private Function onHideFunction;
	private Object hideCallback;
	private Function initCallback;
	private Object destroyCallback;
	/**
	 * Cached unique id; the main-thread part of showLuaForm stores it in KonyMain.currentformID
	 * when no activity is available.
	 */
	private String formUniqueId ;
    static {
        // Loads a helper class before the constants are set; a missing class is ignored.
        try{
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        }catch (NoClassDefFoundError NF){	    }catch (ClassNotFoundException NF){		}
    }

    static {
        // Gives values to the non-final constants declared above. Class initialization runs in
        // source order, so these names are still null for code that runs before this block;
        // instance fields such as formMode are only evaluated at construction and see the final
        // values.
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
        SCROLL_MODE_BEGINNING = 0;
        SCROLL_MODE_END = 1;
        SCROLL_MODE_WIDGET = 2;
        // The same number as FORM_STATE_DATA_LOAD_PENDING, so formState == FORM_STATE_SHOWN is
        // also true for a form waiting for its data load.
        FORM_STATE_SHOWN = 3;
        blurredViewsCountInCurrentForm = 0;
        // Initial capacity 2, load factor 1.0 and concurrency level 2; the map grows as more forms
        // register.
        formsByUniqueId = new ConcurrentHashMap<>(2, 1.0F, 2);
        appLevelIndicatorColor = 0;
        bAppLevelIndicatorColorSet = false;
        defaultNilValue = LuaNil.nil;
        gestureQueue = new LuaTable();
    }
	private Object deviceBackCallback2;
	private Object actionBarBackValue;
	private boolean deviceMenuAsync = false;
	private String drawerOpenIcon = null;
	private String drawerClosedIcon = null;
	private Function drawerOpenedCallback;
	private Function drawerClosedCallback;

	/**
	 * Builds a form from a single Lua table, the route createLuaForm takes. Only preShow,
	 * postShow, retainScrollPosition and enableScrolling are read here; the rest of the table is
	 * read lazily. The int argument is stored as formVersion.
	 */
	public LuaForm(LuaTable form, int fV) {
		super(form, WidgetPropertyDefaults.getFormDefaults());
		formVersion = fV;
		formUniqueId = getFormUniqueID();
		
		Object entryObj = super.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
		if (entryObj != LuaNil.nil) {
			preShowCallback = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
		}
		entryObj = super.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
		if (entryObj != LuaNil.nil) {
			postShowCallback = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
		}

		entryObj = super.getTable(ATTR_FORM_RETAIN_SCROLLPOSITION);
		if (entryObj != LuaNil.nil) {
			// retainScrollPosition is cast without conversion, so a value that is not a Boolean
			// throws ClassCastException here.
			retainScrollPosition = (Boolean) entryObj;
		}
		
		entryObj = super.getTable(ATTR_FORM_ENABLE_SCROLLING);
        if (entryObj != LuaNil.nil) {
            // Type 0 conversion; a value that does not convert gives null and leaves
            // scrollingEnabled at true.
            entryObj = CommonUtil.getConvertedParamValue(entryObj, 0);
            if(entryObj != null) {
                scrollingEnabled = (Boolean)entryObj;
            }            
        }
		
		// A second form with the same unique id replaces the first in the registry.
		formsByUniqueId.put(getFormUniqueID(), this);
		
		// Replays gestures requested for all forms before this one existed.
		registerGestures();
		formState = FORM_STATE_CREATED;
		// Every constructor resets the shared set, dropping widgets queued for any form.
		updatedWidgetList = new HashSet<LuaWidget>();
    }
    private Function drawerStateCallback;
    private LuaWidget currentWidget;
    private int lastFormState;
    private boolean deviceMenuAsync2;
    private boolean appMenuVisible;

    /**
     * Builds a form from the general, layout and platform tables. Every listener field is replaced
     * with a new instance before initLuaForm copies the tables, and the form is registered only
     * afterwards.
     */
    public LuaForm(LuaTable baseTable, LuaTable widgetsTable, LuaTable metaTable, int formVersion) {
        // The superclass is sized by the total entries of the three tables, e.g. 6 + 2 + 4 = 12; a
        // null table counts as 0.
        super(0, (baseTable != null ? baseTable.map.size() : 0) + (widgetsTable != null ? widgetsTable.map.size() : 0) + (metaTable != null ? metaTable.map.size() : 0), 1f, true);
        this.currentWidget = null;
        this.lastFormState = FORM_STATE_SHOWN;
        this.formArgs = null;
        this.deviceMenuAsync2 = false;
        this.focusedWidget = null;
        this.scrollingEnabled = true;
        this.drawerLayoutWidget = null;
        this.drawerAlign = null;
        this.drawerType = null;
        this.drawerWidth = null;
        this.drawerShadowColor = null;
        this.drawerOpenIcon = null;
        this.drawerClosedIcon = null;
        this.overlapActionBar = true;
        // Same dispatch as the field initializer: the callback is read from the raw table at event
        // time and key1 is 2.0 for landscape and 1.0 for portrait.
        this.preOrientationListener = new KonyForm.preOrientationChangeListener() {
            @Override
            public void preOrientationChange(boolean landscape) {
                Object cb = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_PRE_ORIENTATION_CB);
                LuaForm.this.preOrientationCallback = (Function)(cb != LuaNil.nil ? cb : null);
                if (LuaForm.this.preOrientationCallback != null) {
                    Message callBack = Message.obtain();
                    callBack.what = 7;
                    callBack.obj = LuaForm.this.preOrientationCallback;
                    Bundle data = new Bundle(2);
                    data.putSerializable("key0", LuaForm.this);
                    data.putDouble("key1", (double)(landscape ? 2 : 1));
                    data.putSerializable("hideProgress", Boolean.valueOf(false));
                    callBack.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(callBack);
                }
            }
        };
        this.orientationListener = new KonyForm.onOrientationChangeListener() {
            @Override
            public void onOrientationChanged(boolean landscape) {
                Object cb = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ORIENTATION_CB);
                LuaForm.this.orientationCallback = (Function)(cb != LuaNil.nil ? cb : null);
                if (LuaForm.this.orientationCallback != null) {
                    Message callBack = Message.obtain();
                    callBack.what = 7;
                    callBack.obj = LuaForm.this.orientationCallback;
                    Bundle data = new Bundle(3);
                    data.putSerializable("key0", LuaForm.this);
                    data.putDouble("key1", (double)(landscape ? 2 : 1));
                    data.putSerializable("hideProgress", Boolean.valueOf(false));
                    callBack.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(callBack);
                }
            }
        };
        this.actionBarBackListener = new KonyForm.OnActionBarBackListener() {
            @Override
            public boolean onActionBarBack() {
                Object cb = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_ACTIONBAR_BACK);
                LuaForm.this.actionBarBackValue = (Function)(cb != LuaNil.nil ? cb : null);
                if (LuaForm.this.actionBarBackValue != null) {
                    Message callBack = Message.obtain();
                    callBack.what = 1;
                    callBack.obj = LuaForm.this.actionBarBackValue;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaForm.this);
                    callBack.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(callBack);
                }

                return false;
            }
        };
        this.deviceBackListener = new KonyForm.onDeviceBackListener() {
            @Override
            public void onDeviceBackClick() {
                Object cb = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICE_BACK);
                LuaForm.this.deviceBackCallback2 = cb != LuaNil.nil ? (Function)cb : null;
                if (LuaForm.this.deviceBackCallback2 != null) {
                    Message callBack = Message.obtain();
                    callBack.what = 1;
                    callBack.obj = LuaForm.this.deviceBackCallback2;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaForm.this);
                    callBack.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(callBack);
                }

            }

            // Returns false when the callback returns nothing; an exception or a non-Boolean first
            // value is logged and also gives false.
            public boolean onDeviceBackClickSync() {
                Object cb = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICE_BACK);
                LuaForm.this.deviceBackCallback2 = cb != LuaNil.nil ? (Function)cb : null;
                if (LuaForm.this.deviceBackCallback2 != null) {
                    try {
                        Object[] results = ((Function)LuaForm.this.deviceBackCallback2).execute(new Object[]{LuaForm.this});
                        if(results == null || results.length <= 0) {
                            return false;
                        }

                        return ((Boolean)results[0]).booleanValue();
                    } catch (Exception e) {
                        KonyApplication.getKonyLoggerInstance().log(2, "LuaForm", Log.getStackTraceString(e));
                    }
                }

                return false;
            }
        };
        this.hideListener = new KonyForm.onHideListener() {
            @Override
            public void onHideCallback() {
                synchronized(LuaForm.this) {
                    if(LuaForm.this.childWidgets != null) {
                        for(int i = 0; i < LuaForm.this.childWidgets.size(); ++i) {
                            LuaWidget widget = LuaForm.this.childWidgets.get(i);
                            if(widget instanceof LuaFlexLayout) {
                                ((LuaFlexLayout)widget).raiseFlexOnHideCallback();
                            }

                            if(widget instanceof KonyUserWidget) {
                                ((KonyUserWidget)widget).raiseFlexOnHideCallback();
                            }
                        }
                    }
                }

                JSONObject eventData = new JSONObject();

                try {
                    eventData.put("formdur", LuaForm.this.getTimeSpentInThisForm().intValue());
                } catch (JSONException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " formtime json Exception ::" + e.toString());
                }

                LuaForm.this.reportUIEvent("FormOnHide", (String)LuaForm.this.getTable(LuaWidget.ATTR_WIDGET_ID), eventData);
                Object cb = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_HIDE_CALL_BACK);
                LuaForm.this.hideCallback = cb != LuaNil.nil ? (Function)cb : null;
                if(LuaForm.this.hideCallback != null) {
                    Message callBack = Message.obtain();
                    callBack.what = 7;
                    callBack.obj = LuaForm.this.hideCallback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaForm.this);
                    callBack.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(callBack);
                }

            }
        };
        // This version checks deviceMenuAsync2 to choose between running the callback at once and
        // posting it; the constructor sets deviceMenuAsync2 to false.
        this.deviceMenuClickListener = new KonyForm.onDeviceMenuClickListener() {
            public void onDeviceMenuClick() {
                Object cb = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
                LuaForm.this.onDeviceMenuClickCallback = cb != LuaNil.nil ? (Function)cb : null;
                if(LuaForm.this.onDeviceMenuClickCallback != null) {
                    if(!LuaForm.this.deviceMenuAsync2) {
                        try {
                            ((Function)LuaForm.this.onDeviceMenuClickCallback).execute(new Object[]{LuaForm.this});
                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
                            if(e instanceof LuaError) {
                                throw (LuaError)e;
                            } else {
                                throw new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(), 605);
                            }
                        }
                    } else {
                        KonyMain.getLuaHandler().post(new Runnable() {
                            public void run() {
                                try {
                                    ((Function)LuaForm.this.onDeviceMenuClickCallback).execute(new Object[]{LuaForm.this});
                                } catch (Exception e) {
                                    KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
                                    if(e instanceof LuaError) {
                                        throw (LuaError)e;
                                    }

                                    throw new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(), 605);
                                }
                            }
                        });
                    }
                }
            }
        };
        // Returning false makes the MessageQueue drop the handler after one run; cleanup adds it
        // again each time it runs.
        this.idleHandler = new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                KonyMain.getVM().gc(null);
                return false;
            }
        };
        this.menuItemListener = new KonyMenuItemListener() {
            public void onClickKonyMenuItem(KonyMenuItem item) {
                if(item.callback == LuaNil.nil) {
                    return;
                }
                Message callBack = Message.obtain();
                callBack.what = 1;
                callBack.obj = (Function)item.callback;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", LuaForm.this);
                callBack.setData(data);
                KonyMain.getActContext();
                KonyMain.getLuaHandler().sendMessage(callBack);
            }
        };
        this.pullPushListener = new IOnKonyPullPushEventsListener() {
            public boolean isOnReachingBeginingEnable() {
                Object obj = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                return obj != LuaNil.nil && ((LuaTable)obj).getTable(LuaForm.ATTR_FORM_SCROLL_ON_REACH_BEGIN) != LuaNil.nil;
            }

            public void resetPushPullState() {
            }

            public boolean isOnReachingEndEnable() {
                Object obj = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                return obj != LuaNil.nil && ((LuaTable)obj).getTable(LuaForm.ATTR_FORM_SCROLL_ON_REACH_END) != LuaNil.nil;
            }

            public boolean isPullToRefreshEnable() {
                Object obj = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                return obj != LuaNil.nil && ((LuaTable)obj).getTable(LuaForm.ATTR_FORM_SCROLL_ON_PULL) != LuaNil.nil;
            }

            public boolean isPushToRefreshEnable() {
                Object obj = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                return obj != LuaNil.nil && ((LuaTable)obj).getTable(LuaForm.ATTR_FORM_SCROLL_ON_PUSH) != LuaNil.nil;
            }

            public void onPullToRefresh() {
                LuaTable scrollObj = null;
                Object scrollTable = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollTable != LuaNil.nil) {
                    scrollObj = (LuaTable)scrollTable;
                    Object cb = scrollObj.getTable(LuaForm.ATTR_FORM_SCROLL_ON_PULL);
                    if (cb != LuaNil.nil) {
                        Message callBack = Message.obtain();
                        callBack.what = 1;
                        callBack.obj = cb;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaForm.this);
                        callBack.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(callBack);
                    }
                }
            }

            public void onPushToRefresh() {
                LuaTable scrollObj = null;
                Object scrollTable = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollTable != LuaNil.nil) {
                    scrollObj = (LuaTable)scrollTable;
                    Object cb = scrollObj.getTable(LuaForm.ATTR_FORM_SCROLL_ON_PUSH);
                    if (cb != LuaNil.nil) {
                        Message callBack = Message.obtain();
                        callBack.what = 1;
                        callBack.obj = cb;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaForm.this);
                        callBack.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(callBack);
                    }
                }
            }

            public void onReachingBegining() {
                LuaTable scrollObj = null;
                Object scrollTable = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollTable != LuaNil.nil) {
                    scrollObj = (LuaTable)scrollTable;
                    Object cb = scrollObj.getTable(LuaForm.ATTR_FORM_SCROLL_ON_REACH_BEGIN);
                    if (cb != LuaNil.nil) {
                        Message callBack = Message.obtain();
                        callBack.what = 1;
                        callBack.obj = cb;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaForm.this);
                        callBack.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(callBack);
                    }
                }
            }

            public void onReachingEnd() {
                LuaTable scrollObj = null;
                Object scrollTable = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollTable != LuaNil.nil) {
                    scrollObj = (LuaTable)scrollTable;
                    Object cb = scrollObj.getTable(LuaForm.ATTR_FORM_SCROLL_ON_REACH_END);
                    if (cb != LuaNil.nil) {
                        Message callBack = Message.obtain();
                        callBack.what = 1;
                        callBack.obj = cb;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaForm.this);
                        callBack.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(callBack);
                    }
                }
            }
        };
        this.formHeightListeners = new CopyOnWriteArrayList();
        this.formHeight = 0.0F;
        this.dragMotionEvent = null;
        this.drawerToggleListener = new KonyForm.DrawerToggleListener() {
            @Override
            public void onDrawerOpened() {
                LuaTable drawerListeners = null;
                Object obj = LuaForm.this.getTable("navigationDrawerListeners");
                if (obj != null && obj != LuaNil.nil) {
                    drawerListeners = (LuaTable)obj;
                    Object cb = drawerListeners.getTable("onDrawerOpened");
                    if (cb != LuaNil.nil) {
                        LuaForm.this.drawerOpenedCallback = (Function)cb;
                        if(LuaForm.this.drawerOpenedCallback != null) {
                            Message callBack = Message.obtain();
                            callBack.what = 1;
                            callBack.obj = LuaForm.this.drawerOpenedCallback;
                            Bundle data = new Bundle(1);
                            data.putSerializable("key0", LuaForm.this);
                            data.putSerializable("hideProgress", Boolean.valueOf(true));
                            callBack.setData(data);
                            KonyMain.getActContext();
                            KonyMain.getLuaHandler().sendMessage(callBack);
                        }
                    }
                }

            }

            public void onDrawerClosed() {
                LuaTable drawerListeners = null;
                Object obj = LuaForm.this.getTable("navigationDrawerListeners");
                if (obj != null && obj != LuaNil.nil) {
                    drawerListeners = (LuaTable)obj;
                    Object cb = drawerListeners.getTable("onDrawerClosed");
                    if (cb != LuaNil.nil) {
                        LuaForm.this.drawerClosedCallback = (Function)cb;
                        if(LuaForm.this.drawerClosedCallback != null) {
                            Message callBack = Message.obtain();
                            callBack.what = 1;
                            callBack.obj = LuaForm.this.drawerClosedCallback;
                            Bundle data = new Bundle(1);
                            data.putSerializable("key0", LuaForm.this);
                            data.putSerializable("hideProgress", Boolean.valueOf(true));
                            callBack.setData(data);
                            KonyMain.getActContext();
                            KonyMain.getLuaHandler().sendMessage(callBack);
                        }
                    }
                }
            }

            public void onDrawerSlide(float slideOffset) {
                LuaTable drawerListeners = null;
                Object obj = LuaForm.this.getTable("navigationDrawerListeners");
                if (obj != null && obj != LuaNil.nil) {
                    drawerListeners = (LuaTable)obj;
                    Object cb = drawerListeners.getTable("onDrawerSlide");
                    if (cb != LuaNil.nil) {
                        LuaForm.this.drawerSlideCallback = (Function)cb;
                        if(LuaForm.this.drawerSlideCallback != null) {
                            Message callBack = Message.obtain();
                            callBack.what = 1;
                            callBack.obj = LuaForm.this.drawerSlideCallback;
                            Bundle data = new Bundle(2);
                            data.putSerializable("key0", LuaForm.this);
                            data.putSerializable("key1", Float.valueOf(slideOffset));
                            data.putSerializable("hideProgress", Boolean.valueOf(true));
                            callBack.setData(data);
                            KonyMain.getActContext();
                            KonyMain.getLuaHandler().sendMessage(callBack);
                        }
                    }
                }

            }

            public void onDrawerStateChanged(int newState) {
                LuaTable drawerListeners = null;
                Object obj = LuaForm.this.getTable("navigationDrawerListeners");
                if (obj != null && obj != LuaNil.nil) {
                    drawerListeners = (LuaTable)obj;
                    Object cb = drawerListeners.getTable("onDrawerStateChanged");
                    if (cb != LuaNil.nil) {
                        LuaForm.this.drawerStateCallback = (Function)cb;
                        if(LuaForm.this.drawerStateCallback != null) {
                            Message callBack = Message.obtain();
                            callBack.what = 1;
                            callBack.obj = LuaForm.this.drawerStateCallback;
                            Bundle data = new Bundle(2);
                            data.putSerializable("key0", LuaForm.this);
                            data.putSerializable("key1", Integer.valueOf(newState));
                            data.putSerializable("hideProgress", Boolean.valueOf(true));
                            callBack.setData(data);
                            KonyMain.getActContext();
                            KonyMain.getLuaHandler().sendMessage(callBack);
                        }
                    }
                }

            }
        };
        this.scrollPositionListener = new KonyFlexLayout.IOnScrollWidgetPosition() {
            public void raiseOnScrollWidgetPositionCallback() {
                int size = LuaForm.this.childWidgets.size();

                for(int x = 0; x < size; ++x) {
                    LuaWidget obj = LuaForm.this.childWidgets.get(x);
                    LuaForm.this.raiseWidgetScrollLocationOnScreen(obj);
                }
            }
        };
        this.formHeightChangedListener = new KonyFlexLayout.OnFormHeightChangedListener() {
            public void onFormHeightChanged(int newFormHeight) {
                LuaWidget.formHeight = newFormHeight;
                Iterator iterator = LuaForm.this.formHeightListeners.iterator();

                while(iterator.hasNext()) {
                    IFormHeightChangedListener listener = (IFormHeightChangedListener)iterator.next();
                    listener.onFormHeightChanged(LuaWidget.formHeight);
                }

            }
        };
        // formVersion must be set before initLuaForm, which branches on it.
        this.formVersion = formVersion;
        this.initLuaForm(baseTable, widgetsTable, metaTable, formVersion);
        // Registered after initLuaForm because the unique id is built from the id and app name
        // that initLuaForm copies into the table.
        formsByUniqueId.put(this.getFormUniqueID(), this);
        this.registerGestures();
        this.formState = LuaForm.FORM_STATE_CREATED;
        updatedWidgetList = new HashSet();
    }
    private Object deviceMenuValue;
    private boolean drawerEnabled;

    /**
     * Builds a form from positional arguments, mapped by applyFormAttributes. The array is kept in
     * formArgs so destroy can reapply it after clearing the table.
     */
    public LuaForm(Object[] args) {
        super(11, 11, false);
        this.formState = FORM_STATE_CREATED;
        this.childWidgets = new Vector(10);
        this.focusedWidget2 = null;
        this.formMode = FORM_STATE_SHOWN;
        this.formArgs = null;
        this.deviceMenuAsync = false;
        this.focusedWidget = null;
        this.scrollingEnabled = true;
        this.drawerLayoutWidget = null;
        this.drawerAlign = null;
        this.drawerType = null;
        this.drawerWidth = null;
        this.drawerShadowColor = null;
        this.drawerOpenIcon = null;
        this.drawerClosedIcon = null;
        this.drawerEnabled = true;
        this.preOrientationListener = new KonyForm.preOrientationChangeListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void preOrientationChange(boolean isLandscape) {
                Object callback = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_PRE_ORIENTATION_CB);
                LuaForm.this.preOrientationCallback = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.preOrientationCallback != null) {
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = LuaForm.this.preOrientationCallback;
                    Bundle data = new Bundle(2);
                    data.putSerializable("key0", LuaForm.this);
                    data.putDouble("key1", isLandscape ? 2.0D : 1.0D);
                    data.putSerializable("hideProgress", Boolean.valueOf(false));
                    message.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(message);
                }

            }
        };
        this.orientationListener = new KonyForm.onOrientationChangeListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void onOrientationChanged(boolean isLandscape) {
                Object callback = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ORIENTATION_CB);
                LuaForm.this.orientationCallback = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.orientationCallback != null) {
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = LuaForm.this.orientationCallback;
                    Bundle data = new Bundle(3);
                    data.putSerializable("key0", LuaForm.this);
                    data.putDouble("key1", isLandscape ? 2.0D : 1.0D);
                    data.putSerializable("hideProgress", Boolean.valueOf(false));
                    message.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(message);
                }

            }
        };
        this.actionBarBackListener = new KonyForm.OnActionBarBackListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public boolean onActionBarBack() {
                Object callback = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_ACTIONBAR_BACK);
                LuaForm.this.actionBarBackValue = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.actionBarBackValue != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = LuaForm.this.actionBarBackValue;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaForm.this);
                    message.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(message);
                }

                return false;
            }
        };
        this.deviceBackListener = new KonyForm.onDeviceBackListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void onDeviceBackClick() {
                Object callback = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICE_BACK);
                LuaForm.this.deviceBackCallback2 = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.deviceBackCallback2 != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = LuaForm.this.deviceBackCallback2;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaForm.this);
                    message.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(message);
                }

            }

            @Override
            public boolean onDeviceBackClickSync() {
                Object callback = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICE_BACK);
                LuaForm.this.deviceBackCallback2 = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.deviceBackCallback2 != null) {
                    try {
                        Object[] results = ((Function) LuaForm.this.deviceBackCallback2).execute(new Object[]{LuaForm.this});
                        if (results != null && results.length > 0) {
                            return (Boolean) results[0];
                        }
                    } catch (Exception e) {
                        KonyApplication.getKonyLoggerInstance().log(2, "LuaForm", Log.getStackTraceString(e));
                    }
                }

                return false;
            }
        };
        this.hideListener = new KonyForm.onHideListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void onHideCallback() {
                synchronized (LuaForm.this) {
                    if (LuaForm.this.childWidgets != null) {
                        for (int i = 0; i < LuaForm.this.childWidgets.size(); ++i) {
                            LuaWidget widget = LuaForm.this.childWidgets.get(i);
                            if (widget instanceof LuaFlexLayout) {
                                ((LuaFlexLayout) widget).raiseFlexOnHideCallback();
                            }
                            if (widget instanceof KonyUserWidget) {
                                ((KonyUserWidget) widget).raiseFlexOnHideCallback();
                            }
                        }
                    }
                }

                JSONObject eventData = new JSONObject();
                try {
                    eventData.put("formdur", LuaForm.this.getTimeSpentInThisForm().intValue());
                } catch (JSONException e) {
                    KonyApplication.getKonyLoggerInstance()
                            .log(0, "LuaForm", " formtime json Exception ::" + e.toString());
                }
                LuaForm form = LuaForm.this;
                form.reportUIEvent("FormOnHide", (String) form.getTable(LuaWidget.ATTR_WIDGET_ID), eventData);

                Object callback = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_HIDE_CALL_BACK);
                LuaForm.this.hideCallback = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.hideCallback != null) {
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = LuaForm.this.hideCallback;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", LuaForm.this);
                    message.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(message);
                }

            }
        };
        this.deviceMenuClickListener = new KonyForm.onDeviceMenuClickListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void onDeviceMenuClick() {
                Object callback = LuaForm.getSuperTable(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
                LuaForm.this.deviceMenuValue = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.deviceMenuValue != null) {
                    if (!LuaForm.this.deviceMenuAsync) {
                        try {
                            ((Function) LuaForm.this.deviceMenuValue).execute(new Object[]{LuaForm.this});
                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
                            if (e instanceof LuaError) {
                                throw (LuaError) e;
                            }

                            throw new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(), 605);
                        }
                    } else {
                        KonyMain.getLuaHandler().post(new Runnable() {
                            static {
                                try {
                                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                                } catch (NoClassDefFoundError e) {
                                } catch (ClassNotFoundException e) {
                                }

                            }

                            @Override
                            public void run() {
                                try {
                                    ((Function) LuaForm.this.deviceMenuValue).execute(new Object[]{LuaForm.this});
                                } catch (Exception e) {
                                    KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
                                    if (e instanceof LuaError) {
                                        throw (LuaError) e;
                                    }

                                    throw new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(), 605);
                                }
                            }
                        });
                    }
                }

            }
        };
        this.idleHandler = new MessageQueue.IdleHandler() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public boolean queueIdle() {
                KonyMain.getVM().gc(null);
                return false;
            }
        };
        this.menuItemListener = new KonyMenuItemListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void onClickKonyMenuItem(KonyMenuItem menuItem) {
                if (menuItem.callback == LuaNil.nil) {
                    return;
                }

                Message message = Message.obtain();
                message.what = 1;
                message.obj = (Function) menuItem.callback;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", LuaForm.this);
                message.setData(data);
                KonyMain.getActContext();
                KonyMain.getLuaHandler().sendMessage(message);
            }
        };
        this.pullPushListener = new IOnKonyPullPushEventsListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public boolean isOnReachingBeginingEnable() {
                boolean enabled = false;
                Object scrollEvents = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollEvents != LuaNil.nil) {
                    enabled = ((LuaTable) scrollEvents).getTable(LuaForm.ATTR_FORM_SCROLL_ON_REACH_BEGIN) != LuaNil.nil;
                }

                return enabled;
            }

            @Override
            public boolean isOnReachingEndEnable() {
                boolean enabled = false;
                Object scrollEvents = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollEvents != LuaNil.nil) {
                    enabled = ((LuaTable) scrollEvents).getTable(LuaForm.ATTR_FORM_SCROLL_ON_REACH_END) != LuaNil.nil;
                }

                return enabled;
            }

            @Override
            public boolean isPullToRefreshEnable() {
                boolean enabled = false;
                Object scrollEvents = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollEvents != LuaNil.nil) {
                    enabled = ((LuaTable) scrollEvents).getTable(LuaForm.ATTR_FORM_SCROLL_ON_PULL) != LuaNil.nil;
                }

                return enabled;
            }

            @Override
            public boolean isPushToRefreshEnable() {
                boolean enabled = false;
                Object scrollEvents = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollEvents != LuaNil.nil) {
                    enabled = ((LuaTable) scrollEvents).getTable(LuaForm.ATTR_FORM_SCROLL_ON_PUSH) != LuaNil.nil;
                }

                return enabled;
            }

            @Override
            public void onReachingBegining() {
                Object scrollEvents = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollEvents != LuaNil.nil) {
                    Object callback = ((LuaTable) scrollEvents).getTable(LuaForm.ATTR_FORM_SCROLL_ON_REACH_BEGIN);
                    if (callback != LuaNil.nil) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = callback;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaForm.this);
                        message.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(message);
                    }
                }

            }

            @Override
            public void onReachingEnd() {
                Object scrollEvents = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollEvents != LuaNil.nil) {
                    Object callback = ((LuaTable) scrollEvents).getTable(LuaForm.ATTR_FORM_SCROLL_ON_REACH_END);
                    if (callback != LuaNil.nil) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = callback;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaForm.this);
                        message.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(message);
                    }
                }

            }

            @Override
            public void onPullToRefresh() {
                Object scrollEvents = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollEvents != LuaNil.nil) {
                    Object callback = ((LuaTable) scrollEvents).getTable(LuaForm.ATTR_FORM_SCROLL_ON_PULL);
                    if (callback != LuaNil.nil) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = callback;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaForm.this);
                        message.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(message);
                    }
                }

            }

            @Override
            public void onPushToRefresh() {
                Object scrollEvents = LuaForm.this.getTable(LuaForm.ATTR_FORM_SCROLL_EVENTS);
                if (scrollEvents != LuaNil.nil) {
                    Object callback = ((LuaTable) scrollEvents).getTable(LuaForm.ATTR_FORM_SCROLL_ON_PUSH);
                    if (callback != LuaNil.nil) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = callback;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaForm.this);
                        message.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(message);
                    }
                }

            }

            @Override
            public void resetPushPullState() {
            }
        };
        this.formHeightListeners = new CopyOnWriteArrayList();
        this.formHeight = 0.0F;
        this.dragMotionEvent = null;
        this.drawerToggleListener = new KonyForm.DrawerToggleListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void onDrawerSlide(float slideOffset) {
                Object listeners = LuaForm.this.getTable("navigationDrawerListeners");
                if (listeners != null && listeners != LuaNil.nil) {
                    Object callback = ((LuaTable) listeners).getTable("onDrawerSlide");
                    if (callback != LuaNil.nil) {
                        LuaForm.this.drawerSlideCallback = (Function) callback;
                        if (LuaForm.this.drawerSlideCallback != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = LuaForm.this.drawerSlideCallback;
                            Bundle nbl = new Bundle(2);
                            nbl.putSerializable("key0", LuaForm.this);
                            nbl.putSerializable("key1", Float.valueOf(slideOffset));
                            nbl.putSerializable("hideProgress", Boolean.valueOf(true));
                            msg.setData(nbl);
                            KonyMain.getActContext();
                            KonyMain.getLuaHandler().sendMessage(msg);
                        }
                    }
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Object listeners = LuaForm.this.getTable("navigationDrawerListeners");
                if (listeners != null && listeners != LuaNil.nil) {
                    Object callback = ((LuaTable) listeners).getTable("onDrawerStateChanged");
                    if (callback != LuaNil.nil) {
                        LuaForm.this.drawerStateCallback = (Function) callback;
                        if (LuaForm.this.drawerStateCallback != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = LuaForm.this.drawerStateCallback;
                            Bundle nbl = new Bundle(2);
                            nbl.putSerializable("key0", LuaForm.this);
                            nbl.putSerializable("key1", Integer.valueOf(newState));
                            nbl.putSerializable("hideProgress", Boolean.valueOf(true));
                            msg.setData(nbl);
                            KonyMain.getActContext();
                            KonyMain.getLuaHandler().sendMessage(msg);
                        }
                    }
                }

            }

            @Override
            public void onDrawerClosed() {
                Object listeners = LuaForm.this.getTable("navigationDrawerListeners");
                if (listeners != null && listeners != LuaNil.nil) {
                    Object callback = ((LuaTable) listeners).getTable("onDrawerClosed");
                    if (callback != LuaNil.nil) {
                        LuaForm.this.drawerClosedCallback = (Function) callback;
                        if (LuaForm.this.drawerClosedCallback != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = LuaForm.this.drawerClosedCallback;
                            Bundle nbl = new Bundle(1);
                            nbl.putSerializable("key0", LuaForm.this);
                            nbl.putSerializable("hideProgress", Boolean.valueOf(true));
                            msg.setData(nbl);
                            KonyMain.getActContext();
                            KonyMain.getLuaHandler().sendMessage(msg);
                        }
                    }
                }

            }

            @Override
            public void onDrawerOpened() {
                Object listeners = LuaForm.this.getTable("navigationDrawerListeners");
                if (listeners != null && listeners != LuaNil.nil) {
                    Object callback = ((LuaTable) listeners).getTable("onDrawerOpened");
                    if (callback != LuaNil.nil) {
                        LuaForm.this.drawerOpenedCallback = (Function) callback;
                        if (LuaForm.this.drawerOpenedCallback != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = LuaForm.this.drawerOpenedCallback;
                            Bundle nbl = new Bundle(1);
                            nbl.putSerializable("key0", LuaForm.this);
                            nbl.putSerializable("hideProgress", Boolean.valueOf(true));
                            msg.setData(nbl);
                            KonyMain.getActContext();
                            KonyMain.getLuaHandler().sendMessage(msg);
                        }
                    }
                }

            }
        };
        this.scrollPositionListener = new KonyFlexLayout.IOnScrollWidgetPosition() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void raiseOnScrollWidgetPositionCallback() {
                int size = LuaForm.this.childWidgets.size();

                for (int i = 0; i < size; ++i) {
                    LuaWidget widget = LuaForm.this.childWidgets.get(i);
                    LuaForm.this.raiseWidgetScrollLocationOnScreen(widget);
                }

            }
        };
        this.formHeightChangedListener = new KonyFlexLayout.OnFormHeightChangedListener() {
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError e) {
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void onFormHeightChanged(int formHeight) {
                LuaWidget.formHeight = formHeight;
                Iterator iterator = LuaForm.this.formHeightListeners.iterator();

                while (iterator.hasNext()) {
                    IFormHeightChangedListener listener = (IFormHeightChangedListener) iterator.next();
                    listener.onFormHeightChanged(LuaWidget.formHeight);
                }

            }
        };
        // Kept for destroy, which calls applyFormAttributes with it again.
        this.formArgs = args;
        // Must run before registration, because the unique id comes from args[0], the id.
        this.applyFormAttributes(args);
        formsByUniqueId.put(this.getFormUniqueID(), this);
        this.formState = FORM_STATE_CREATED;
        this.registerGestures();
        updatedWidgetList = new HashSet();
    }
	private int focusState;
	public static int SCROLL_MODE_WIDGET;
	public static int SCROLL_MODE_END;
	public static int SCROLL_MODE_BEGINNING;
	
	/**
	 * Relays out the widgets queued in updatedWidgetList on the current form. The set is copied
	 * and cleared before the loop, so widgets marked while layouts are being forced go into the
	 * next batch.
	 */
	public static void autoRefreshUpdatedFlex() {
		LuaForm form=getCurrentForm();
		if(form!=null&&form.getKonyForm()!=null){
			// Copy of the static set, so forceLayoutUpward can run while new widgets are added to
			// the original.
			ArrayList<LuaWidget> temp =new ArrayList<LuaWidget>(updatedWidgetList);
			updatedWidgetList.clear();
			for(int i=0; i<temp.size();i++) {
				forceLayoutUpward(temp.get(i));
			}
			// One refreshLayout for the whole batch after the per-widget forceLayout calls.
			form.getKonyForm().refreshLayout();
		}else{
			// Without a current form or its view the queue is discarded, not kept for later.
			updatedWidgetList.clear();
		}
	}
	
	// Forces layout on the widget and its restored ancestors until one already has a layout pending
	private static void forceLayoutUpward(LuaWidget lw) {
		// LuaForm.getParent returns null, so for a direct child of the form the walk forces the
		// child and stops at the form; the caller's refreshLayout covers the form itself. A widget
		// that is not restored stops the walk at once.
		while (lw.widgetState == LuaWidget.KONY_WIDGET_RESTORE
				&& lw.getParent() != null) {
			if (lw.getWidget().isLayoutRequested()) {
				break;
			}
			lw.getWidget().forceLayout();
			lw = lw.getParent();
		}
	}

	/**
	 * Only LuaHybridForm entries get forceCleanup; plain forms in the registry are not touched.
	 */
	public static void cleanHybridForms() {
		for (LuaForm form : formsByUniqueId.values()) {
			if(form instanceof LuaHybridForm){
				((LuaHybridForm)form).forceCleanup();
			}
		}		
	}

	/**
	 * Chooses the form class from the table's type. Outside application mode 1, type 1 or 2 gives
	 * LuaHybridForm.createInstance; anything else, or a null from createInstance, gives a plain
	 * LuaForm. type must be a Lua number (Double) or the cast fails; e.g. 2.0 gives a hybrid form.
	 * state is passed on as the form version.
	 */
	public static LuaForm createLuaForm(LuaTable formTable, int state) {
 		LuaForm rv = null;
		if (KonyMain.getApplicationMode() != 1) {
			if (formTable.getTable(ATTR_FORM_TYPE) != LuaNil.nil) {
				int mode = ((Double) formTable.getTable(ATTR_FORM_TYPE))
						.intValue();
				if (mode == 1) {
					rv = LuaHybridForm
							.createInstance(formTable, state);
				} else if (mode == 2) {
					rv = LuaHybridForm.createInstance(formTable, state);
				}
			}
		}
		if (rv == null) {
			rv = new LuaForm(formTable,  state);
		}
		return rv;
	}

	public static LuaForm createLuaForm(LuaTable formTable,
			LuaTable basePropertties, LuaTable appTemplate, int state) {
		// For form version 0 with a template, the template's formType is copied into type first,
		// so the template decides between a hybrid and a plain form.
		if ((state == 0) && (appTemplate != null)) {
			formTable.setTable(ATTR_FORM_TYPE,
					appTemplate.getTable(ATTR_FORM_FORMTYPE));
		}
		LuaForm rv = null;
		if (KonyMain.getApplicationMode() != 1) {
			if (formTable.getTable(ATTR_FORM_TYPE) != LuaNil.nil) {
				int mode = ((Double) formTable.getTable(ATTR_FORM_TYPE)).intValue();
				if (mode == 1) {
					rv = LuaHybridForm.createInstance(formTable,
							basePropertties, appTemplate, state);
				} else if (mode == 2) {
					rv = LuaHybridForm.createInstance(formTable,
							basePropertties, appTemplate, state);
				}
			}
		}
		if (rv == null) {
			rv = new LuaForm(formTable, basePropertties, appTemplate, state);
		}
		return rv;
	}
		
	/**
	 * Forms are destroyed on the main thread in both cases: directly when already there, otherwise
	 * posted, in which case this method returns before any form is destroyed.
	 */
	public static void destroyAllForms() {
		if(Thread.currentThread() == Looper.getMainLooper().getThread()) {			
			destroyAllForms2();
		} else {
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					LuaForm.destroyAllForms2();
				}
			});
		}
	}

	/**
	 * Releases the form's view with cleanup but keeps both the registry entry and the Lua table,
	 * so showForm can bring it back. A null or unknown id does nothing.
	 */
	public static void free(String id) {
		if(id == null) {
			return;
		}
		LuaForm form = formsByUniqueId.get(id);
		if(form!=null){
			KonyApplication.getKonyLoggerInstance().log(
					0, "LuaForm", "\nFreeing the form !!!! - " + id);
			form.cleanup();
		}
	}

	/**
	 * Guard before autoRefreshUpdatedFlex: does nothing without a current form or with an empty
	 * queue.
	 */
	public static void flexAutoRefresh() {
		if(getCurrentForm() !=null){
			if (!updatedWidgetList.isEmpty() && updatedWidgetList.size() > 0) {
				autoRefreshUpdatedFlex();
			}
		}
	}

	/** Lays the form's view out again; forced, it also drops the measurements kept. */
	public void layout(boolean force) {
		// While backed up konyForm is null and there is no view to lay out.
		if (konyForm != null) {
			if (force) {
				konyForm.forceLayout();
			}
			konyForm.requestLayout();
		}
	}

	/**
	 * Reads KonyMain.currentAppformID, which showLuaForm sets before the main thread switches the
	 * activity's form; getCurrentForm asks the activity instead and can lag behind during a
	 * navigation.
	 */
	public static LuaForm getAppCurrentForm() {
		if (KonyMain.currentAppformID != null) {
			return getLuaForm(KonyMain.currentAppformID);
		}
		return null;
	}

	/**
	 * Returns null when there is no activity or the activity has no current form id; otherwise
	 * looks that id up in the registry.
	 */
	public static LuaForm getCurrentForm() {
		if (KonyMain.getActContext() == null) {
			return null;
		}
		String cid = KonyMain.getActContext().getCurrentFormId();
		if (cid != null) {
			return getLuaForm(cid);
		}
		return null;
	}

	/**
	 * Linear search by view identity. It returns the plain id from the table, not the unique id,
	 * or null when no registered form owns that view; backed-up forms never match because their
	 * konyForm is null.
	 */
	public static String getID(KonyForm konyForm2) {
		for(LuaForm f : formsByUniqueId.values()){
			if(f.konyForm==konyForm2)
				return f.getFormId();
		}
		return null;
	}

	/**
	 * A null id gives null instead of the exception ConcurrentHashMap.get would throw.
	 */
	public static LuaForm getLuaForm(String uniqueId){
		if(uniqueId == null)
			return null;
		return formsByUniqueId.get(uniqueId);
	}

	/**
	 * Needs an activity context even though the id is static; showLuaForm sets previousAppFormID
	 * when the shown form differs from the activity's current one.
	 */
	public static LuaForm getPreviousForm() {
		if (KonyMain.getActContext() == null) {
			return null;
		}
		String cid = KonyMain.previousAppFormID;
		if (cid != null) {
			return getLuaForm(cid);
		}
		return null;
	}

	/**
	 * Empties the whole gesture queue, whatever widget is passed, so forms built afterwards
	 * receive none of the queued gestures; existing forms drop only the given widget's recognizer.
	 */
	public static void removeGestureRecognizerForAllForms(Object widget) {
		if (gestureQueue.list.size() > 0) {
			gestureQueue.list.clear();
		}
		for(LuaForm f : formsByUniqueId.values()){
			f.removeGestureRecognizer(widget);
		}
	}

	public static void resetForms() {
		for (LuaForm aForm:formsByUniqueId.values()) {
			aForm.reset();
		}
	}

	public static void setBox2FlexFormPostShowCallbackListner(
			onBox2FlexFormPostShowCallback box2FlexFormPostShowCallback) {
		postShowCallbackListener = box2FlexFormPostShowCallback;
		LuaForm.box2FlexFormPostShowCallback = box2FlexFormPostShowCallback;
	}

	/**
	 * Queues the request for forms built later, then adds it to every registered form. The
	 * returned id is the one from the last form visited; the map's iteration order is unspecified,
	 * and with no forms the result is null.
	 */
	public static String setGestureRecognizerForAllForms(int gestureType,
			Object gestureParameters, Object LuaFunction) {
		LuaTable temp = new LuaTable();
 		temp.setTable("gestureType", gestureType);		
 		temp.setTable("gestureParams", gestureParameters);		
 		temp.setTable("gestureClosure", LuaFunction);		
 		gestureQueue.add(temp);
		String id = null;
		for(LuaForm f : formsByUniqueId.values()){
			id = f.addGestureRecognizer(gestureType, gestureParameters, LuaFunction);
		}
		return id;
	}

	/**
	 * Forms with a _konyControllerName are shown through KonyMVCUtils.navigateToForm with their
	 * plain id and app name; the others go through restore, which shows them with navigation
	 * animation. A null or unknown id does nothing.
	 */
	public static void showForm(String id) {
		LuaForm form = null;
		if(id != null)
			form = formsByUniqueId.get(id);

		if (form != null) {
			KonyApplication.getKonyLoggerInstance().log(
					0, "LuaForm", "\nRestoring form !!!! - " + id);
			if(form.getTable("_konyControllerName")!=LuaNil.nil){
				KonyMVCUtils.navigateToForm(form.getID(),
						form.getAppName());
			}else{
				form.restore();				
			}
		}
	}

	// Resets the focus position only for a widget or begin/end scroll mode
	private void updateFocusState(int mode, LuaWidget w) {
		this.formMode = mode;
		if (this.formMode == SCROLL_MODE_WIDGET) {
			focusedWidget2 = w;
		} else if ((this.formMode == SCROLL_MODE_BEGINNING)
				|| (this.formMode == SCROLL_MODE_END)) {
			focusedWidget2 = null;
		} else {
			// Any other mode is stored without touching focusIndex and focusOffset;
			// FORM_STATE_SHOWN (3) also drops the widget, which saveScrollPosition relies on. e.g.
			// updateFocusState(SCROLL_MODE_END, w) stores mode 1, ignores w and sets both offsets
			// to 0.
			if (this.formMode == FORM_STATE_SHOWN) {
				focusedWidget2 = null;
			}
			return;
		}
		focusIndex = 0;
		focusOffset = 0;
	}

	/**
	 * Runs transactionalDataLoad synchronously with the form as argument. If the callback is
	 * missing the cast fails and surfaces as LuaError 605, so callers check for nil first; a
	 * LuaError raised by the script passes through unchanged.
	 */
	private void raiseTransactionalDataLoad() {
		try {
			Function transactionalDataLoadFunction = (Function) super
					.getTable(ATTR_FORM_TRANSACTIONALDATALOAD);
			transactionalDataLoadFunction.execute(new Object[] { LuaForm.this });
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(
					0, "LuaForm", "" + e.getMessage());
			if(e instanceof LuaError){
				throw (LuaError)e;
			}else{
				throw new LuaError("Error in form transactionaldataload. " + e.getMessage(),
						605);
			}
		}
	}

	/**
	 * Works only from API level 29; below that nothing changes. A strict Boolean sets the flag,
	 * anything else including nil falls back to KonyMain.enableSystemGesture, and a relayout is
	 * requested only when the view is live.
	 */
	private void applySystemGesture(Object systemGesture) {

		if (KonyMain.mSDKVersion < 29) return;
		Boolean b = (Boolean) CommonUtil.getStrictBooleanValue(systemGesture);
		if (b != null) {
			konyForm.setEnableSystemGesture(b);
		} else {
			konyForm.setEnableSystemGesture(KonyMain.enableSystemGesture);
		}
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			konyForm.requestLayout();
		}
	}

	/**
	 * Swaps the drawer layout widget in both the field and the VM's parent scope. On a live form
	 * the old widget's cleanup is posted to the main thread, while its removal from the scope
	 * happens at once on the calling thread.
	 */
	private void replaceParentWidget(final LuaWidget o, LuaWidget n) {
		if (o != null) {
			//remove the old widget from the Lua scope
			if (widgetState == KONY_WIDGET_RESTORE) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						o.cleanup();
					}
				});

			}
			KonyMain.getVM().removeFromParentScope(this, o);

		}
		drawerLayoutWidget = n;
		//map child and parent
		KonyMain.getVM().addToParentScope(this, n);
	}
	/**
	 * Runs the init callback (masterDataLoad for version 0 forms) synchronously with the form. A
	 * missing callback fails the cast and becomes LuaError 605; initializeForm only calls this
	 * after checking for one.
	 */
	private void raiseInitCallback() {
		KonyApplication.getKonyLoggerInstance().log(
				0, "LuaForm", "Firing the init/master fuction just before displaying the the form");
		try {
			Function initFunction = (Function) super.getTable(ATTR_FORM_INIT);
			initFunction.execute(new Object[] { LuaForm.this });		
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(
					3, "LuaForm", "raiseMDLCallback" + e);
			if(e instanceof LuaError){
				throw (LuaError)e;
			}else{
				throw new LuaError("Error in form init/masterdataload. " + e.getMessage(),
						605);
			}
		}

	}
	/**
	 * nil or null restores the default navigation bar color; anything else is converted from RGBA
	 * to ARGB. setTable has already replaced values that are not eight hex digits with null.
	 */
	private void applyNavigationBarColor2(Object value) {
		if(value == null || value==LuaNil.nil ) {
			SystemBarConfiguration.setDefaultNavigaitonBarColor();
		}else {			
			SystemBarConfiguration.setNavigationBarColor(LuaSkin.convertRGBAtoARGB(value));
		}
	}
	/**
	 * Flex and user widget postShow callbacks run first and synchronously; the form's own postShow
	 * is then queued (type 7, keepVKBOpen true), so it runs after the children. Synchronized on
	 * the form, like add, so childWidgets stays fixed during the loop.
	 */
	private synchronized void raisePostShowCallbacks() {
		for (LuaWidget t : childWidgets) {
			if (t instanceof LuaFlexLayout) {
				((LuaFlexLayout) t).raiseFlexPostShowCallback();
			}
			if (t instanceof KonyUserWidget) {
				((KonyUserWidget) t).raiseFlexPostShowCallback();
			}
		}
		// Read again from the table on each show, so a postShow set after construction is used.
		Object tempPostShowFn = super
				.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
		postShowCallback = (tempPostShowFn == LuaNil.nil) ? null
				: (Function) tempPostShowFn;
		if (postShowCallback == null) {
			return;
		}

		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = postShowCallback;
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("key0", LuaForm.this);
		bundle.putSerializable("keepVKBOpen", true);
		msg.setData(bundle);
		KonyMain.getActContext();
		KonyMain.getLuaHandler().sendMessage(msg);

	}
	/**
	 * Swaps on the Lua side first: the old widget leaves childWidgets and the new one goes in at
	 * the clamped index addWidgetAt returns. Only a live view gets the UI removal and the
	 * unanimated add through animateWidget.
	 */
	private void replaceWidgetInLua(LuaWidget o, Object newVal, int newIndex){
		removeFromLua(o);
		int index=addWidgetAt(newVal, newIndex);
		if (widgetState == KONY_WIDGET_RESTORE) {
			removeInUIThread(o, null);
			animateWidget(newVal, index,null);
		}
	}
	/**
	 * nil or null restores the default status bar visibility; otherwise the value is converted as
	 * a Boolean and applied.
	 */
	private void applyStatusBarHidden2(Object value) {
		if(value == null || value==LuaNil.nil ) {
			SystemBarConfiguration.setDefaultStatusBarHidden();
		}else {
			Boolean statusBarHidden = (Boolean) CommonUtil.getConvertedParamValue(value, 0);
			SystemBarConfiguration.setStatusBarHidden(statusBarHidden);
		}
	}

	// Applies the navigationDrawer settings, filling unset values with their defaults
	private void applyNavigationDrawer() {
		Object drawer = super.getTable("navigationDrawer");
		if (drawer != LuaNil.nil && drawer != null) {
			LuaTable drawerTable = (LuaTable) drawer;
			// A value set through setTable wins; the table value only fills a field that is still
			// null. A drawerType that is present but empty or does not convert becomes
			// "temporary"; a missing one leaves the field null and nothing is applied.
			if (drawerType == null) {
				Object value = drawerTable.getTable("drawerType");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					if (converted == null || converted == LuaNil.nil
							|| (drawerType = converted.toString()).length() == 0) {
						drawerType = "temporary";
					}
				}
			}
			if (drawerType != null) {
				konyForm.setDrawerType(drawerType);
			}
			// Called whenever navigationDrawer is present, after the drawer type and before align,
			// width, icons and shadow.
			konyForm.setDrawerLayout();
			if (drawerAlign == null) {
				Object value = drawerTable.getTable("drawerAlign");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					if (converted == null || converted == LuaNil.nil
							|| (drawerAlign = converted.toString()).length() == 0) {
						drawerAlign = "left";
					}
				}
			}
			if (drawerAlign != null) {
				konyForm.setDrawerAlign(drawerAlign);
			}
			// Same rule as drawerType, with "50%" as the value for an empty or unconvertible
			// width.
			if (drawerWidth == null) {
				Object value = drawerTable.getTable("drawerWidth");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					if (converted == null || converted == LuaNil.nil
							|| (drawerWidth = converted.toString()).length() == 0) {
						drawerWidth = "50%";
					}
				}
			}
			if (drawerWidth != null) {
				konyForm.setDrawerWidth(drawerWidth);
			}
			if (drawerOpenIcon == null) {
				Object value = drawerTable.getTable("drawerOpenIcon");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					// An open icon that does not convert becomes the empty string, while an empty
					// closed icon becomes "ic_drawer.png".
					drawerOpenIcon = converted != null && converted != LuaNil.nil
							? converted.toString() : "";
				}
			}
			if (drawerOpenIcon != null) {
				konyForm.setDrawerOpenIcon(drawerOpenIcon);
			}
			if (drawerClosedIcon == null) {
				Object value = drawerTable.getTable("drawerClosedIcon");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					if (converted == null || converted == LuaNil.nil
							|| (drawerClosedIcon = converted.toString()).length() == 0) {
						drawerClosedIcon = "ic_drawer.png";
					}
				}
			}
			if (drawerClosedIcon != null) {
				konyForm.setDrawerCloseIcon(drawerClosedIcon);
			}
			if (drawerShadowColor == null) {
				Object value = drawerTable.getTable("drawerShadowColor");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					// The shadow color is set only from a non-empty converted value; otherwise the
					// field stays null and the view keeps its own.
					if (converted != null && converted.toString().length() > 0) {
						drawerShadowColor = converted.toString();
					}
				}
			}
			if (drawerShadowColor != null) {
				konyForm.setDrawerShadowColor(drawerShadowColor);
			}
			// A string names an MVC template and is resolved with KonyMVCUtils.getTemplate; only a
			// LuaWidget result is kept. A null entry turns the navigation drawer off.
			if (drawerLayoutWidget == null) {
				Object value = drawerTable.getTable("drawerLayout");
				if (value != LuaNil.nil) {
					if (value != null && value != LuaNil.nil) {
						if (value instanceof String) {
							value = KonyMVCUtils.getTemplate(value);
						}
						if (value != null && value instanceof LuaWidget) {
							drawerLayoutWidget = (LuaWidget) value;
							konyForm.setDrawerLayoutWidget(drawerLayoutWidget);
						}
					} else {
						konyForm.setEnableNavigationDrawer(false);
					}
				}
			}
			if (drawerLayoutWidget != null) {
				konyForm.setDrawerLayoutWidget(drawerLayoutWidget);
			}
			// Read on every call; a value that is not strictly Boolean keeps the previous setting,
			// which starts as true.
			Object overlap = drawerTable.getTable("overlapActionBar");
			if (overlap != LuaNil.nil) {
				Object b = CommonUtil.getStrictBooleanValue(overlap);
				if (b != null) {
					overlapActionBar = (Boolean) b;
				}
			}
			konyForm.setOverlapActionBar(overlapActionBar);
		}
	}

	/**
	 * Set by setBox2FlexFormPostShowCallbackListner together with the public
	 * box2FlexFormPostShowCallback.
	 */
	private static onBox2FlexFormPostShowCallback postShowCallbackListener;
    private int scrollPosX = 0;
    private int scrollPosY = 0;
    /**
     * Records entryTime for the onHide duration, reports FormPreShow, runs the form's preShow
     * synchronously, then the preShow callbacks of child flex and user widgets, the reverse of the
     * postShow order. A failure is rethrown as LuaError 605 and the child callbacks then do not
     * run.
     */
    synchronized void raisePreShowCallback() { 
    	entryTime=System.currentTimeMillis();
    	reportUIEvent("FormPreShow", (String)this.getTable(ATTR_WIDGET_ID));
    	Object value = super.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
    	preShowCallback = (value != LuaNil.nil) ?(Function)value:null;
    	if(preShowCallback != null) {
    		try {
    			// Without an activity the form's preShow is skipped, but the child callbacks still
    			// run.
    			if(KonyMain.getActContext() != null) {
    				preShowCallback.execute(new Object[] { this });
    			}
    		}catch(Exception e) {
    			KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
    			if(e instanceof LuaError) {
    				throw (LuaError)e;
    			}
    			throw new LuaError("Error in form preshow callback. " + e.getMessage(), 605);
    		}
    	}
    	// Only direct children are visited; nested containers are left to the flex and user widget
    	// callbacks.
    	for(LuaWidget widget: childWidgets) {
    		if (widget instanceof LuaFlexLayout) {
    			((LuaFlexLayout) widget).raiseFlexPreShowCallback();
    		}
    		if(widget instanceof KonyUserWidget){
    			((KonyUserWidget)widget).raiseFlexPreShowCallback();
    		}
    	}
    }
    
    /**
     * Runs from cleanup while konyForm still exists. Only the focused widget is dropped by
     * updateFocusState(FORM_STATE_SHOWN), so a recorded scroll mode survives.
     */
    private void saveScrollPosition() {
        if(this.retainScrollPosition) {
            this.scrollPosX = konyForm.getScrollPosX();
            this.scrollPosY = konyForm.getScrollPosY();
            updateFocusState(FORM_STATE_SHOWN, null);
        }
    }

    /**
     * setTable stores null for systemUiConfig values outside 0 to 19, and null resets the flags to
     * their defaults; a valid number is truncated, e.g. 3.0 gives flag 3.
     */
    private void applySystemUiFlags(Object value) {
        if (value == null || value == LuaNil.nil) {
            SystemBarConfiguration.setDefaultSystemUiFlags();
        } else {
            int flag = ((Double) value).intValue();
            SystemBarConfiguration.setSystemUiFlags(flag);
        }
    }

    /**
     * Marks the function with setSkipMVCFlow(true) and runs it with the form while formState is
     * INITIALIZATION_IN_PROGRESS. Widgets it adds go through add, which only records them unless
     * the view is already live.
     */
    private void raiseAddWidgetsCallback() {
    	try {
    		Function value = (Function)super.getTable(ATTR_FORM_ADDWIDGETS);
	    	// Set on the Function object itself, so it persists for later calls of the same
	    	// function.
	    	value.setSkipMVCFlow(true);
	    	value.execute(new Object[] { this });
    	} catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(3, "LuaForm","raiseAdWidgetsCallback" + e);
        	if (e instanceof LuaError) {
        		throw (LuaError) e;
        	}
        	throw new LuaError("Error in Form add widgets callback." + e.getMessage(), 605);
    	}
    }

    private void onWidgetAdded(LuaWidget widget){
    }

    /**
     * Flex and user widget onDestroy callbacks run synchronously first; the form's onDestroy is
     * then queued with hideProgress and keepVKBOpen set.
     */
    private synchronized void raiseOnDestroyCallback() {
    	for(LuaWidget widget: childWidgets) {
    		if (widget instanceof LuaFlexLayout) {
    			((LuaFlexLayout) widget).raiseFlexOnDestroyCallback();
    		}
    		if(widget instanceof KonyUserWidget) {
    			((KonyUserWidget)widget).raiseFlexOnDestroyCallback();
    		}
    	}
    	Function callBack = null;
    	Object value = super.getTable(ATTR_FORM_ON_DESTROY_CALL_BACK);
    	if(value != LuaNil.nil) {
    		callBack = (Function)value;
    	}
    	if(callBack != null) {
    		Message msg = Message.obtain();
    		msg.what = 7;
    		msg.obj = callBack;
    		Bundle data = new Bundle(1);
    		data.putSerializable("key0", this);
    		data.putSerializable("hideProgress", true);
    		data.putSerializable("keepVKBOpen", true);
    		msg.setData(data);
    		KonyMain.getActContext();
    		KonyMain.getLuaHandler().sendMessage(msg);
    	}
    }

    /**
     * Removes a child from the view; callers are main-thread runnables and animation callbacks.
     * The form type is recalculated from the remaining screen-level widgets with 0 as fallback.
     * The widget loses its parent only if this form is still its parent and it has left
     * childWidgets; it is then cleaned up.
     */
    private synchronized void removeChildWidget(LuaWidget wid){
        // rmIndex is boxed, so the index value itself is removed from disappearingChildIndecies.
        Integer rmIndex = indexOfChild(wid);
        disappearingChildIndecies.remove(rmIndex);
        removeFromArray(rmIndex);
        konyForm.removeWidget(wid.getWidget());
        if (webWidget != null){
            konyForm.setFormType(6);
        }else if(luaMap != null){
            konyForm.setFormType(7);
        }else if(tabWidget != null){
            konyForm.setFormType(8);
        }else{
            konyForm.setFormType(0);
        }
        // A recycler segment gets the segment headers and footers again after the removal.
        if(widgetState == LuaWidget.KONY_WIDGET_RESTORE && recyclerSegUI != null){
            recyclerSegUI.addSegmentHeaders(segmentHeaders);
            recyclerSegUI.addSegmentFooters(segmentFooters);
        }
        if(wid.getParent() == this && !childWidgets.contains(wid)){
            wid.setParent(null);
        }
        wid.updateHeightChangeListener(null);
        wid.cleanup();
        flexLayouts.remove(wid);
    }

    private void applyStatusBarColor(Object value) {
        if(value == null || value == LuaNil.nil) {
            SystemBarConfiguration.setDefaultStatusBarColor();
        } else {
            SystemBarConfiguration.setStatusBarColor(LuaSkin.convertRGBAtoARGB(value));
        }
    }

    // Static accessors to the superclass table lookup.
    public static Object readSuperTable(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }

    public static Object fetchSuperTable(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }

    public static Object lookupSuperTable(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }

    public static Object querySuperTable(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }

    public static Object resolveSuperTable(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }

    /**
     * Clears the drawer fields so that after destroy the next applyNavigationDrawer reads them
     * again from the table.
     */
    private void clearTransientState() {
        drawerLayoutWidget = null;
        drawerAlign = null;
        drawerType = null;
        drawerWidth = null;
        drawerShadowColor = null;
        drawerOpenIcon = null;
        drawerClosedIcon = null;
    }

    /**
     * Replays the static gesture queue into this form. gestureType is stored as an int, which
     * setTable boxes, and read back as Integer.
     */
    private void registerGestures() {
        final int len = gestureQueue.list.size();
        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                LuaTable gestureLuaTable = (LuaTable) gestureQueue.list.get(i);
                final int gestureType = ((Integer) gestureLuaTable.getTable("gestureType")).intValue();
                final Object gestureParams = gestureLuaTable.getTable("gestureParams");
                final Object gestureClosure = gestureLuaTable.getTable("gestureClosure");
                // With a Looper on the current thread the recognizer is added at once; otherwise
                // each request is posted to the Lua handler.
                if (Looper.myLooper() != null) {
                    addGestureRecognizer(gestureType, gestureParams, gestureClosure);
                }
                else {
                    KonyMain.getLuaHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            addGestureRecognizer(gestureType, gestureParams, gestureClosure);
                        }
                    });
                }
            }
        }
    }

    /**
     * UI part of add, run on the main thread with the same array; entry 0 is skipped as in add.
     * With a non-zero layoutType each widget gets flex params first, user widgets supplying their
     * own, and every widget is appended at mChildrenCount.
     */
    private void addWidgetsToForm(Object[] arguments){
        for(int i = 1; i < arguments.length; i++){
            LuaWidget widget = (LuaWidget) arguments[i];
            if(layoutType != 0){
                widget.setFlexLayoutParams();
                if(widget instanceof KonyUserWidget){
                    this.konyForm.addWidget(widget.getWidget(), ((KonyUserWidget) widget).getFlexParams());
                }else{
                    this.konyForm.addWidget(widget.getWidget(), widget.flexParams);
                }
            }
            else{
                this.konyForm.addWidget(widget.getWidget());
            }
            addInArray(widget,mChildrenCount);
        }
        // Unlike removeChildWidget, this only sets the type for a screen-level browser, map or tab
        // pane and never resets it to 0.
        if (webWidget != null) {
            konyForm.setFormType(6);
        } else if (luaMap != null) {
            konyForm.setFormType(7);
        } else if (tabWidget != null) {
            konyForm.setFormType(8);
        }

        if(widgetState == LuaWidget.KONY_WIDGET_RESTORE){
            if(recyclerSegUI != null){
                recyclerSegUI.addSegmentHeaders(segmentHeaders);
                recyclerSegUI.addSegmentFooters(segmentFooters);
            }
        }
    }

    /**
     * Reads basicConfig, layoutConfig and pspConfig from the form's JS model and passes them to
     * initLuaForm; a missing layout or platform config becomes null, while basicConfig is cast
     * directly.
     */
    private void loadFormConfig(){
        Object basicConfig = KonyJSVM.getModelProperty(getJSObject(), "basicConfig");
        Object layoutConfig = KonyJSVM.getModelProperty(getJSObject(), "layoutConfig");
        Object platformSpecificConfig = KonyJSVM.getModelProperty(getJSObject(), "pspConfig");
        LuaTable layoutTable = null, pspTable = null;
        if(layoutConfig != null && layoutConfig != LuaNil.nil){
            layoutTable = (LuaTable) layoutConfig;
        }
        if(platformSpecificConfig != null && platformSpecificConfig != LuaNil.nil){
            pspTable = (LuaTable) platformSpecificConfig;
        }
        // Runs while formState is INITIALIZATION_IN_PROGRESS, so reads from here do not start
        // initialization again.
        initLuaForm((LuaTable) basicConfig, layoutTable, pspTable, formVersion);
        // Apply the pending properties to the form and clear them.
        if(pendingProperties != null){
            // super.setTable writes only the table, without the key aliases, validation or UI
            // updates of this class's setTable.
            Iterator<Object> iter = pendingProperties.keySet().iterator();
            while(iter.hasNext()){
                Object key = iter.next();
                super.setTable(key,pendingProperties.get(key));
            }
            pendingProperties = null;
        }
    }

    private void onViewUpdated(View view){
    }

    /**
     * navigated becomes the animate flag of showLuaForm: restore passes true and displayForm
     * false.
     */
    private void postShowLuaForm(final boolean navigated) {
        // On the UI thread the show is deferred to the Lua handler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            KonyMain.getLuaHandler().post(new Runnable() {
                @Override
                public void run() {
                    showLuaForm(navigated);
                }
            });
        } else {
            // Off the main thread the show runs here and blocks until the main-thread part has
            // finished.
            showLuaForm(navigated);
        }
    }

    /**
     * UI part of an insert: the Lua index is converted with getChildConvertedIndex, the view gets
     * flex params when layoutType is non-zero, and the position is recorded with addInArray.
     */
    private void addWidgetAt(LuaWidget wid, int position){
        position = getChildConvertedIndex(position);
        if(layoutType != 0){
            wid.setFlexLayoutParams();
            if(wid instanceof KonyUserWidget){
                this.konyForm.addWidgetAt(wid.getWidget(), position, ((KonyUserWidget) wid).getFlexParams());
            }else{
                this.konyForm.addWidgetAt(wid.getWidget(), position, wid.flexParams);
            }
        }
        else{
            this.konyForm.addWidgetAt(wid.getWidget(),position);
        }
        addInArray(wid, position);

        if(widgetState == LuaWidget.KONY_WIDGET_RESTORE){
            if(recyclerSegUI != null){
                recyclerSegUI.addSegmentHeaders(segmentHeaders);
                recyclerSegUI.addSegmentFooters(segmentFooters);
            }
        }
        // The form type is only set for a screen-level browser, map or tab pane; otherwise the
        // method returns and the current type stays.
        if(konyForm != null){
            int formType;
            if (webWidget != null){
                formType = 6;
            }else if(luaMap != null){
                formType = 7;
            }else if(tabWidget != null){
                formType = 8;
            }else{
                return;
            }
            konyForm.setFormType(formType);
        }

    }

    /**
     * True when the raw table has a non-nil navigationDrawer; setTable_internal requires this
     * before applying any drawer key.
     */
    private boolean hasNavigationDrawer() {
        Object drawer = super.getTable("navigationDrawer");
        return ((drawer != null) && (drawer != LuaNil.nil));
    }

    /**
     * Brings a form to a usable state: the view is built if backed up, the form is initialized if
     * new, and the transactional data load runs again when reset has marked it pending.
     */
    private void restoreFormState() {
        if(widgetState == LuaWidget.KONY_WIDGET_BACKUP){
            createKonyForm();
        }
        if(formState == FORM_STATE_CREATED){
            initializeForm();
        }
        // formState becomes READY before the callback runs, so code reached from the callback sees
        // a ready form and does not start the load a second time.
        if(formState == FORM_STATE_DATA_LOAD_PENDING && (super.getTable(ATTR_FORM_TRANSACTIONALDATALOAD) != LuaNil.nil)) {
            formState = FORM_READY_STATE;
            raiseTransactionalDataLoad();
        }
    }

    /**
     * The in-progress state is set first so that getTable, which calls initializeForm for a
     * CREATED form, does not recurse while the config and callbacks read properties. A LuaError
     * from any callback leaves formState at INITIALIZATION_IN_PROGRESS.
     */
    void initializeForm(){
        formState = FORM_STATE_INITIALIZATION_IN_PROGRESS;
        loadFormConfig();

        // addWidgets runs before masterAddWidgets because the master flex containers it adds
        // through add are what masterAddWidgets fills.
        Object addwidgets = super.getTable(ATTR_FORM_ADDWIDGETS);
        if(addwidgets != LuaNil.nil) {
            raiseAddWidgetsCallback();
        }

        //add all the widgets in the flex containers
        CommonUtil.masterAddWidgets(flexLayouts);

        Object init = super.getTable(ATTR_FORM_INIT);
        if(init != LuaNil.nil) {
            raiseInitCallback();
        }

        //initialize the flex containers
        CommonUtil.masterInit(flexLayouts);
        // The transactional data load runs last, after init and the flex containers' init.
        Object dataLoad = super.getTable(ATTR_FORM_TRANSACTIONALDATALOAD);
        if(dataLoad != LuaNil.nil) {
            raiseTransactionalDataLoad();
        }
        // Only reached when every callback succeeded; reset can later move the state back to
        // DATA_LOAD_PENDING.
        formState = FORM_READY_STATE;
    }

    /**
     * Adds a widget to the live view, animated when the table passes isValidAnimation. Both the
     * delayed add and the animation start check for a backed-up form, since cleanup may run before
     * either fires.
     */
    private void animateWidget(Object widgetParam, final int position, final Object animation){
        if(widgetParam != null){
            final LuaWidget widgetToAnimate = (LuaWidget) widgetParam;
            if (isValidAnimation(animation)) {
                final LuaTable animLuaTab = (LuaTable)animation;
                long delay = 0l;
                final Object delayParam = CommonUtil.getConvertedParamValue(animLuaTab.getTable(ATTR_WIDGET_ANIM_DELAY), 1);

                if (null != delayParam) {
                    // The delay is given in seconds and scheduled in milliseconds, e.g. 0.25
                    // becomes 250.
                    delay = (long) ((Double) delayParam * 1000);
                    //the delay is applied here, so clear it from the animation
                    animLuaTab.setTable(ATTR_WIDGET_ANIM_DELAY, Double.valueOf(0));
                }

                setLayoutAnimator(widgetToAnimate);
                konyForm.postDelayed(new Runnable() {
                    public void run() {
                        // skip if the form has been backed up
                        if (LuaWidget.KONY_WIDGET_BACKUP == widgetState) {
                            return;
                        }
                        addWidgetAt(widgetToAnimate, position);
                        if(KonyMain.mSDKVersion < 11) {
                            widgetToAnimate.setAnimationNow(animLuaTab,null);
                        }
                        else{
                            // From API 11 the animation starts on the next pre-draw, after the
                            // widget has been laid out; the listener removes itself so it runs
                            // once, and returning false cancels that drawing pass.
                            konyForm.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // skip if the form has been backed up
                                    if (LuaWidget.KONY_WIDGET_BACKUP == widgetState) {
                                        return false;
                                    }
                                    widgetToAnimate.setAnimationNow(animLuaTab, null);
                                    konyForm.getViewTreeObserver().removeOnPreDrawListener(this);
                                    return false;
                                }
                            });
                        }
                    }
                }, delay);
            }else{
                addWidgetAt(widgetToAnimate,position);
            }
        }
    }
    private int searchBoxCount = 0;
    private boolean hasWebWidget;
	public Vector<LuaWidget> bottomWidgets = new Vector<LuaWidget>(10);
    
    /**
     * Maps positional arguments: 0 id, 1 skin, 2 title, 4 menu items, 5 init, 6
     * transactionalDataLoad, 7 addWidgets, 8 and 9 the menu normal and focus skins, 10 an optional
     * platform table. Entries 0 to 9 are read without a length check, so fewer than ten throw; nil
     * or null entries leave the key unset.
     */
    private void applyFormAttributes(Object[] data) {
        super.setTable(ATTR_WIDGET_ID, data[0]);
        if ((data[1] != null) && (data[1] != LuaNil.nil)) {
            super.setTable(ATTR_WIDGET_SKIN, data[1]);
        }
        if ((data[2] != null) && (data[2] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_TITLE, data[2]);
        }
        if ((data[4] != null) && (data[4] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_MENU_ITEMS, data[4]);
        }
        if ((data[5] != null) && (data[5] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_INIT, data[5]);
        }
        if ((data[6] != null) && (data[6] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_TRANSACTIONALDATALOAD, data[6]);
        }
        if ((data[7] != null) && (data[7] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_ADDWIDGETS, data[7]);
        }
        if ((data[8] != null) && (data[8] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_MENU_NORMAL_SKIN, data[8]);
        }
        if ((data[9] != null) && (data[9] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_MENU_FOCUS_SKIN, data[9]);
        }
        // Platform keys are copied even when nil, overwriting earlier values, and several are
        // renamed: needAppLevelMenu to needAppMenu, orientationMode to displayOrientation,
        // globalHeaders and globalFooters to headers and footers.
        if ((data.length > 10) && (data[10] != null) && (data[10] != LuaNil.nil)) {
            LuaTable platformTable = (LuaTable) data[10];
            super.setTable(ATTR_FORM_TITLEBAR, platformTable.getTable(ATTR_FORM_TITLEBAR));
            super.setTable(ATTR_FORM_TITLEBAR_SKIN, platformTable.getTable(ATTR_FORM_TITLEBAR_SKIN));
            super.setTable(ATTR_FORM_TITLEBAR_BG_IMAGE, platformTable.getTable(ATTR_FORM_TITLEBAR_BG_IMAGE));
            super.setTable(ATTR_FORM_NEEDAPPMENU, platformTable.getTable(ATTR_FORM_NEEDAPPLEVELMENU));
            super.setTable(ATTR_FORM_DISPLAY_ORIENTATION, platformTable.getTable(ATTR_FORM_ORIENTATION_MODE));
            super.setTable(ATTR_FORM_PRE_ORIENTATION_CB, platformTable.getTable(ATTR_FORM_PRE_ORIENTATION_CB));
            super.setTable(ATTR_FORM_ORIENTATION_CB, platformTable.getTable(ATTR_FORM_ORIENTATION_CB));
            super.setTable(ATTR_FORM_IDLETIMEOUT, platformTable.getTable(ATTR_FORM_IDLETIMEOUT));
            super.setTable(ATTR_FORM_ON_DEVICE_BACK, platformTable.getTable(ATTR_FORM_ON_DEVICE_BACK));
            super.setTable(ATTR_FORM_ON_HIDE_CALL_BACK, platformTable.getTable(ATTR_FORM_ON_HIDE_CALL_BACK));
            super.setTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK, platformTable.getTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK));
            super.setTable(ATTR_FORM_MENUPOSITION, platformTable.getTable(ATTR_FORM_MENUPOSITION));
            super.setTable(ATTR_FORM_ANIMATION, platformTable.getTable(ATTR_FORM_ANIMATION));
            super.setTable(ATTR_WIDGET_PADDING, platformTable.getTable(ATTR_WIDGET_PADDING));
            super.setTable(ATTR_WINDOW_SOFTINPUT_MODE, platformTable.getTable(ATTR_WINDOW_SOFTINPUT_MODE));
            super.setTable(ATTR_FORM_HEADERS, platformTable.getTable(ATTR_WIDGET_GLOBAL_HEADERS));
            super.setTable(ATTR_FORM_FOOTERS, platformTable.getTable(ATTR_WIDGET_GLOBAL_FOOTERS));
            Object preShow = platformTable.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
            super.setTable(ATTR_FORM_PRESHOW_CALL_BACK, preShow);
            // A non-nil preShow that is not a Function throws ClassCastException here.
            preShowCallback = preShow != LuaNil.nil ? (Function) preShow : null;
            Object postShow = platformTable.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
            super.setTable(ATTR_FORM_POSTSHOW_CALL_BACK, postShow);
            postShowCallback = postShow != LuaNil.nil ? (Function) postShow : null;

            super.setTable("navigationDrawer", platformTable.getTable("navigationDrawer"));
            super.setTable("navigationDrawerListeners", platformTable.getTable("navigationDrawerListeners"));
            super.setTable(LuaWidget.ATTR_WIDGET_PLATFORMSPECIFIC, platformTable);
        }
    }

    /**
     * Static entry for the listeners, which need the stored value without the lazy initialization
     * and alias mapping of getTable.
     */
    public static Object getSuperTable(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }

    // The stored value, without the lookups that getTable adds for a form.
    private Object getTableFromSuper(Object key) {
        return super.getTable(key);
    }
    
    /**
     * Lua part of an insert. A responsive form (layoutType 4) accepts only LuaFlexLayout children.
     * The index is clamped to 0..size, e.g. 9 with four children becomes 4 and -2 becomes 0, and
     * the clamped index is returned for the UI insert.
     */
    private synchronized int addWidgetAt(Object o, int index) {
        LuaWidget widget = (LuaWidget) o;
        if (layoutType == 4 && !(widget instanceof LuaFlexLayout)) {
            throw new LuaError(100, "Error", "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
        }
        String widgetType = null;
        if (widget != null) {
            // Interned so the type name can be compared by reference with the string literals
            // below.
            widgetType = widget.getType().intern();
        }
        if (widgetType == "SegmentUI2") {
            if (widget instanceof LuaSegUI2) {
                if (((LuaSegUI2) widget).isScreenLevel()) {
                    segUi2 = (LuaSegUI2) widget;
                }
            } else if (widget instanceof LuaRecyclerSegUI) {
                recyclerSegUI = (LuaRecyclerSegUI) widget;
            }
        } else if (widgetType == "Browser") {
            if (((LuaWeb) widget).isScreenLevel()) {
                webWidget = (LuaWeb)widget;
            }
        } else if (widgetType == "Map") {
            if (((LuaMap) widget).isScreenLevel()) {
                luaMap = (LuaMap)widget;
            }
        } else if (widgetType == "TabPane") {
            if (((LuaTabWidget) widget).isScreenLevel()) {
                tabWidget = (LuaTabWidget)widget;   
            }
        } else if (widgetType == "TextBox2") {
            if (((LuaTextField2) widget).isSearchBox()) {
                searchBoxCount++;
            }
        }
        // The size is read before the insert, so an index equal to it appends.
        int tempChildWidgetsSize = childWidgets.size();
        if (index < 0) {
            index = 0;
        } else if (index > tempChildWidgetsSize) {
            index = tempChildWidgetsSize;
        }
        // The widget reports height changes to this form; removeChildWidget and cleanup set it
        // back to null.
        widget.updateHeightChangeListener(this);
        childWidgets.add(index, widget);

        widget.setParent(this);

        if (widget instanceof LuaFlexLayout) {
            LuaFlexLayout flexWidget = ((LuaFlexLayout) widget);
            if (flexWidget.isMaster()) {
                flexLayouts.add(flexWidget);
                // A master flex added to a live form gets its addWidgets and init run at once,
                // because initializeForm's calls to masterAddWidgets and masterInit have already
                // passed.
                if ( widgetState == KONY_WIDGET_RESTORE) {
                    CommonUtil.invokeAddWidgetsInit(flexWidget);
                }
            }
        }
        return index;
    }

    /**
     * Destroys every form and then clears the registry; this is the only place entries leave
     * formsByUniqueId.
     */
    private static void destroyAllForms2() {
        if (formsByUniqueId != null) {
            Enumeration<LuaForm> luaForms = formsByUniqueId.elements();
            while (luaForms.hasMoreElements()) {
                LuaForm form = luaForms.nextElement();
                form.destroy();
            }
            formsByUniqueId.clear();
        }
    }

    public static Object getSuperTableValue(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }
    
    /**
     * Lua part of adding widgets; entry 0 of the array is skipped. Containers marked as segment
     * header, segment footer, header or footer go to their own lists instead of childWidgets. On a
     * live form the view update is posted to the main thread with the same array.
     */
    public synchronized void add(Object[] widgets) {
        if (widgets == null || widgets.length == 0) {
            return;
        }
        LuaWidget widget = null;
        for (int i = 1; i < widgets.length; i++) {
            widget = (LuaWidget) widgets[i];
            if (layoutType == 4 && !(widget instanceof LuaFlexLayout)) {
                throw new LuaError(100, "Error", "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
            }
            widget.setParent(this);
            String widgetType = widget.getType().intern();
            if (widgetType == "SegmentUI2") {
                if (widget instanceof LuaSegUI2) {
                    if (((LuaSegUI2) widget).isScreenLevel()) {
                        segUi2 = (LuaSegUI2) widget;
                    }
                } else if (widget instanceof LuaRecyclerSegUI) {
                    recyclerSegUI = (LuaRecyclerSegUI) widget;
                }
            } else if (widgetType == "Browser") {
                if (((LuaWeb)widget).isScreenLevel()) {
                    webWidget = (LuaWeb)widget;
                }
            } else if (widgetType == "Map") {
                if (((LuaMap)widget).isScreenLevel()) {
                    luaMap = (LuaMap)widget;
                }
            } else if (widgetType == "TabPane") {
                if (((LuaTabWidget)widget).isScreenLevel()) {
                    tabWidget = (LuaTabWidget)widget;   
                }
            } else if (widget instanceof LuaContainer) {
                LuaContainer containerWidget = (LuaContainer) widget;
                int noOfSearchframes = containerWidget.hasSearchBox();
                if (noOfSearchframes > 0) {
                    searchBoxCount += noOfSearchframes;
                }
                // Segment headers and footers are held aside; createKonyForm gives them to a
                // recycler segment or appends them to childWidgets.
                if (containerWidget.isSegHeader()) {
                    if (segmentHeaders == null) {
                        segmentHeaders = new Vector<LuaContainer>();
                    }
                    segmentHeaders.add(containerWidget);
                    widget.updateHeightChangeListener(this);
                    continue;
                } else if (containerWidget.isSegFooter()) {
                    if (segmentFooters == null) {
                        segmentFooters = new Vector<LuaContainer>();
                    }
                    segmentFooters.add(containerWidget);
                    widget.updateHeightChangeListener(this);
                    continue;
                } else if (containerWidget.isHeader()) {
                    // Containers marked isHeader go to formHeaderWidgets and those marked isFooter
                    // to bottomWidgets; neither is added to childWidgets.
                    formHeaderWidgets.add(containerWidget);
                    widget.updateHeightChangeListener(this);
                    continue;
                } else if (containerWidget.isFooter()) {
                    bottomWidgets.add(containerWidget);
                    widget.updateHeightChangeListener(this);
                    continue;
                }
            } else if (widgetType == "TextBox2") {
                if (((LuaTextField2)widget).isSearchBox()) {
                    searchBoxCount++;
                }
            }
            widget.updateHeightChangeListener(this);
            childWidgets.add(widget);
            if (widget instanceof LuaFlexLayout) {
                LuaFlexLayout flexWidget = ((LuaFlexLayout) widget);
                if (flexWidget.isMaster()) {
                    flexLayouts.add(flexWidget);
                }
            }

        }
        // This check only looks at the widget from the loop's last pass.
        if ( widgetState == KONY_WIDGET_RESTORE) {
            if (widget instanceof LuaFlexLayout) {
                LuaFlexLayout flexWidget = ((LuaFlexLayout) widget);
                if (flexWidget.isMaster()) {
                    CommonUtil.invokeAddWidgetsInit(flexWidget);
                }
            }
            final Object[] widgetArray = widgets;
            KonyMain.runOnMainThread(new Runnable() {
                // Loads a helper class up front; a missing class is ignored.
                static {
                    try {
                        Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                    } catch (NoClassDefFoundError | ClassNotFoundException e) {}
                }

                @Override
                public void run() {
                    addWidgetsToForm(widgetArray);
                }
            });
        }
    }
    
    /**
     * Inserts on the Lua side at once; on a live form the view insert is posted to the main thread
     * at the clamped position, with the optional animation. A nil or null widget is ignored.
     */
    public synchronized void addAt(Object widget, int index, Object anim) {
        if (widget == null || widget == LuaNil.nil) {
            return;
        }
        // The clamped index, not the requested one, is what the UI insert uses.
        int insertedIndex = addWidgetAt(widget, index);
        if ( widgetState == KONY_WIDGET_RESTORE) {
            final Object animation = anim;
            final Object claxWidget = widget;
            final int position = insertedIndex;
            KonyMain.runOnMainThread(new Runnable() {
                // Loads a helper class up front; a missing class is ignored.
                static {
                    try {
                        Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                    } catch (NoClassDefFoundError | ClassNotFoundException e) {}
                }

                @Override
                public void run() {
                    animateWidget(claxWidget, position, animation);
                }
            });
            
        }
    }   

    @Override
    public void addChildWidgetsToParentScope(Object[] widgets, boolean needOldWidgets) {
        //do not need to implement any thing
    }
    
    /**
     * Containers report the search boxes they hold through this, so hasSearchBoxWidget sees nested
     * ones.
     */
    public void addSearchBoxWidgetCount(int searchBoxCount) {
        this.searchBoxCount += searchBoxCount;
    }
    
    /**
     * The four public apply methods read through the overridden getTable, so calling one on a new
     * form can run its initialization.
     */
    public void applyNavigationBarColor() {
        applyNavigationBarColor2(getTable(ATTR_FORM_NAVIGATION_BAR_COLOR));
    }
    
    public void applyStatusBarColor() {
        applyStatusBarColor(getTable(ATTR_FORM_STATUS_BAR_COLOR));
    }
    
    public void applyStatusBarHidden() {
        applyStatusBarHidden2(getTable(ATTR_FORM_STATUS_BAR_HIDDEN));
    }
    
    public void applySystemUiConfig() {
        applySystemUiFlags(getTable(ATTR_FORM_SYSTEM_UI_CONFIG));
    }

    /**
     * Tears down the view and returns the form to KONY_WIDGET_BACKUP while keeping its Lua table
     * and child lists, so createKonyForm can rebuild it. Does nothing when already backed up.
     */
    @Override
    public synchronized void cleanup() {
        if(widgetState == KONY_WIDGET_BACKUP){
            return;
        }
        // Must run first, while konyForm is still there to report the scroll position.
        saveScrollPosition();
        if(konyForm != null) {
            for (LuaWidget widget: detachableWidgets) {
                ((LuaContainer)widget).unParentFrom(konyForm.footerLayout);
            }
            for (LuaWidget widget: bottomLevelWidgets) {
                ((LuaContainer)widget).unParentFrom(konyForm.headerLayout);
            }
            konyForm.cleanup();
        }
        for (LuaWidget widget: detachableWidgets) {
            ((LuaContainer)widget).unParentFrom(konyForm.footerLayout);
        }
        for (LuaWidget widget: bottomLevelWidgets) {
            ((LuaContainer)widget).unParentFrom(konyForm.headerLayout);
        }
        detachableWidgets.clear();
        bottomLevelWidgets.clear();

        // The superclass's view index bookkeeping is reset; createKonyForm rebuilds it with
        // addInArray.
        mChildren = null;
        mChildrenCount = 0;
        disappearingChildIndecies.clear();

        for (LuaWidget widget: formHeaderWidgets) {
            widget.cleanup();
        }
        for (LuaWidget widget: bottomWidgets) {
            widget.cleanup();
        }
        // Only children owned by this form are cleaned; a widget whose parent is elsewhere is
        // skipped unless it is a user widget.
        for (LuaWidget widget: childWidgets) {
            if (widget.getParent() != this && !(widget instanceof KonyUserWidget)) {
                continue;
            }
            widget.updateHeightChangeListener(null);
            widget.cleanup();
        }
        
        if (focusedWidget != null) {
            focusedWidget = null;
        }
        // From here getWidget, show and refresh rebuild the view before using it.
        konyForm = null;
        
        hasDataWidgets = false;
        hasTemplates = false;
        dragMotionEvent = null;
        
        // Schedules one VM garbage collection for when the calling thread's message queue next
        // goes idle.
        MessageQueue messageQueue = Looper.myQueue();
        if(messageQueue != null){
            messageQueue.addIdleHandler(idleHandler);
        }
        widgetState = KONY_WIDGET_BACKUP;
    }
    /**
     * Posted to the main thread; konyForm is read when the runnable runs, not when this method is
     * called.
     */
    public void closeNavigationDrawer(){
        KonyMain.runOnMainThread(new Runnable() {
            // Loads a helper class up front; a missing class is ignored.
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError | ClassNotFoundException e) {}
            }

            @Override
            public void run() {
                konyForm.closeNavigationDrawer();
            }
        });
    }
    
    public void containsWebWidget() {
        hasWebWidget = true;
    }

    /**
     * Forms are not cloned; both overloads return null.
     */
    @Override
    public LuaWidget createClone(LuaWidget clonedParent) {
        return null;
    }

    @Override
    public LuaWidget createClone(LuaWidget clonedParent, boolean asOldInstance) {
        return null;
    }
	
    private boolean hasTitle;
	private int scrollDirection;
	
	/**
	 * Builds the native view from the table: creates the KonyForm, applies scrolling, skins, title
	 * bar, orientation, callbacks, action bar, drawer and accessibility settings, then adds the
	 * header, child and footer views and reattaches gesture detectors. widgetState becomes
	 * KONY_WIDGET_RESTORE inside the synchronized block, before the children are added.
	 */
	public void createKonyForm() {
		konyForm = new KonyForm(KonyMain.getActContext());
		//set a unique id.
        konyForm.setFormId(this.getFormUniqueID());
	    // clipBounds is converted as a Boolean; a value that does not convert is ignored.
	    Object clipChild = super.getTable(ATTR_FORM_CLIP_BOUNDS);
	    if (clipChild != LuaNil.nil){
	    	Object clipChildObj = CommonUtil.getConvertedParamValue(clipChild,0);
	    	if(clipChildObj!=null){
	    		boolean bClipChild = (Boolean)clipChildObj;
	    		konyForm.setFormClipChildren(bClipChild);
	    	}
	    }
	    // layoutType starts at 1 and is replaced by a numeric layoutType from the table.
	    layoutType = 1;
	    Object layType = super.getTable(ATTR_FORM_LAYOUT_TYPE);
	    if(layType != LuaNil.nil){
	    	 layoutType = ((Double)layType).intValue();	
	    }
	    // The form receives both scroll events and state changes from its view.
	    konyForm.setScrollEventsListener(this);
	    konyForm.setStateChangeListener(this);
	    konyForm.setLayoutType(layoutType);
	    setFlexLayoutParams();
	    konyForm.setFlexLayoutParams(this.flexParams);
	    Object enableScrolling = super.getTable(ATTR_FORM_ENABLE_SCROLLING);
	    if(enableScrolling != LuaNil.nil){
	    	Object scrollObj = CommonUtil.getConvertedParamValue(enableScrolling,0);
	    	if(scrollObj!=null){
	    	    this.scrollingEnabled = (Boolean) scrollObj;
	    		konyForm.setEnableScrolling(this.scrollingEnabled);
	    	}
	    }
	    // Converted as a number and truncated, e.g. 1.0 gives scroll direction 1.
	    Object scrollDirectionVal = super.getTable(ATTR_FORM_SCROLL_DIRECTION);
	    if(scrollDirectionVal != LuaNil.nil){
	    	Object scrollDirsnObj = CommonUtil.getConvertedParamValue(scrollDirectionVal,1);
	    	if(scrollDirsnObj!=null){
			    this.scrollDirection = ((Double)scrollDirsnObj).intValue();
			    konyForm.setScrollDirection(scrollDirection);	    		
	    	}
	    }
	    Object horizontalScrollBarVisibility = super.getTable(ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR);
	    if(horizontalScrollBarVisibility != LuaNil.nil){
	    	Object showHorizontalScrollingObj = CommonUtil.getConvertedParamValue(horizontalScrollBarVisibility,0);
	    	if(showHorizontalScrollingObj!=null){
	    		boolean showHorizontalScrollingBar = (Boolean)showHorizontalScrollingObj;
	    		konyForm.setHorizontalScrollBarVisibility(showHorizontalScrollingBar);		
	    	}
	    }
	    Object verticalScrollBarVisibility = super.getTable(ATTR_FORM_VERTICAL_SCROLL_INDICATOR);
	    if(verticalScrollBarVisibility != LuaNil.nil){
	    	Object showVerticalScrollingObj = CommonUtil.getConvertedParamValue(verticalScrollBarVisibility,0);
	    	if(showVerticalScrollingObj!=null){
	    		boolean showVerticalScrollingBar = (Boolean)showVerticalScrollingObj;
	    		konyForm.setVerticalScrollBarVisibility(showVerticalScrollingBar);		
	    	}
	    }
	    
	    Object pagingEnabled = super.getTable(ATTR_FORM_PAGING_ENABLED);
	    if(pagingEnabled != LuaNil.nil){
	    	Object showPagingEnabledObj = CommonUtil.getConvertedParamValue(pagingEnabled,0);
	    	if(showPagingEnabledObj!=null){
	    		boolean showPagingEnabled = (Boolean)showPagingEnabledObj;
	    		konyForm.setPagingEnabled(showPagingEnabled);		
	    	}
	    }
	    
	    // x and y are converted with UnitSize.makeUnitSize; this initial scroll is not animated.
	    Object contentOffset = super.getTable(ATTR_FORM_CONTENT_OFFSET);
	    if(contentOffset != LuaNil.nil && contentOffset instanceof LuaTable){
	    	LuaTable offsetArr = (LuaTable) contentOffset;
	    	long x = KonyFlexLayout.UnitSize.makeUnitSize(offsetArr.getTable("x"));
	    	long y = KonyFlexLayout.UnitSize.makeUnitSize(offsetArr.getTable("y"));
	    	if(konyForm != null){
	    		konyForm.scrollToXY(x, y, false);
	    	}
	    }
	    
	    // contentSize only goes into flexParams; the view reads it from there.
	    Object contentSize = super.getTable(ATTR_FORM_CONTENT_SIZE);
	    if(contentSize!=LuaNil.nil && contentSize instanceof LuaTable){
	    	LuaTable sizeArr = (LuaTable)contentSize;
			this.flexParams.contentWidth = KonyFlexLayout.UnitSize.makeUnitSize(sizeArr.getTable("width"));
			this.flexParams.contentHeight = KonyFlexLayout.UnitSize.makeUnitSize(sizeArr.getTable("height"));
	    }
	    
		// A skin that Themes cannot resolve leaves the view without one but still sets
		// hasTemplates; with no skin at all a white background skin is applied.
		Object skin = super.getTable(ATTR_WIDGET_SKIN);

		if (skin != LuaNil.nil) {

			KonySkin konyskin = Themes.getKonySkin(skin);

			if (konyskin != null) {
			    konyForm.setOffFocusSkin(konyskin);
			}

			hasTemplates = true;

		}else{
			LuaSkin defaultSkin = new LuaSkin();
			defaultSkin.getKonySkin().setBackgroundColor(Color.WHITE);
			konyForm.setOffFocusSkin(defaultSkin.getKonySkin());
		}

		// Without a menu normal skin a default LuaSkin is applied; without a focus skin nothing is
		// set.
		Object menuNormal = super.getTable(ATTR_FORM_MENU_NORMAL_SKIN);
		if (menuNormal != LuaNil.nil) {
			KonySkin menuNormalSkin = Themes.getKonySkin(menuNormal);
			if (menuNormalSkin != null) {
				konyForm.setNormalMenuSkin(menuNormalSkin);
			
			}
		}else{
			LuaSkin defaultSkin = new LuaSkin();
			konyForm.setNormalMenuSkin(defaultSkin.getKonySkin());
		}

		Object menuFocus = super.getTable(ATTR_FORM_MENU_FOCUS_SKIN);

		if (menuFocus != LuaNil.nil) {
			KonySkin menuFocusSkin = Themes.getKonySkin(menuFocus);
			if (menuFocusSkin != null) {
				konyForm.setFocusMenuSkin(menuFocusSkin);
			}
		}
		
		if (super.getTable(ATTR_FORM_TITLEBAR) != LuaNil.nil) {

			// Read from map and parsed from text, so both true and the string "true" show the bar
			// and any other value hides it.
			konyForm.showTitleBar(Boolean.parseBoolean(map.get(ATTR_FORM_TITLEBAR).toString()));

			if (super.getTable(ATTR_FORM_TITLEBAR_SKIN) != LuaNil.nil) {
				KonySkin titleBarSkin = Themes.getKonySkin(super.getTable(ATTR_FORM_TITLEBAR_SKIN));
				if (titleBarSkin != null) {
					konyForm.setTitleSkin(titleBarSkin);
				}
			}
			if (super.getTable(ATTR_FORM_TITLEBAR_BG_IMAGE) != LuaNil.nil){
				Drawable drawable = KonySkin.getImageDrawable(super.getTable(ATTR_FORM_TITLEBAR_BG_IMAGE).toString());
				if (drawable != null ){
					konyForm.setTitleBGImage(drawable);
				}
			}

		}
		// The app menu is visible unless needAppMenu is false; a value that is not a Boolean
		// throws.
		Object visibility = super.getTable(ATTR_FORM_NEEDAPPMENU);
		appMenuVisible = true;
		if (visibility != LuaNil.nil) {
		    appMenuVisible = ((Boolean) visibility).booleanValue();
		}
		
		konyForm.setAppMenuVisibile(appMenuVisible);

		// A missing displayOrientation gives 2, the same as FORM_DISPLAY_ORIENTATION_BOTH.
		Object dispOrient = super.getTable(ATTR_FORM_DISPLAY_ORIENTATION);
		if(dispOrient != LuaNil.nil){
			int orient = ((Double)dispOrient).intValue();
			konyForm.setDisplayOrientation(orient);
		}else{
			konyForm.setDisplayOrientation(2);
		}
		
		Object dispOrientClassifier = super.getTable(ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER);
		if(dispOrientClassifier != LuaNil.nil){
			Object dispOrientClassifierObj = CommonUtil.getConvertedParamValue(dispOrientClassifier,2);
			if(dispOrientClassifierObj instanceof String){
				konyForm.setDisplayOrientationClassifier((String)dispOrientClassifierObj);
			}
		}
		// Each callback field is cleared and read again, and its listener is attached only when
		// the callback exists; the listeners themselves look the callback up again when an event
		// fires.
		preOrientationCallback = null;
		Object preOrientCB = super.getTable(ATTR_FORM_PRE_ORIENTATION_CB);
		if(preOrientCB != LuaNil.nil){
			preOrientationCallback = (Function)preOrientCB;
			konyForm.setPreOrientationChangeListener(preOrientationListener);			
		}
		// Attaches scrollPositionListener when the converted value is true and detaches nothing
		// when it is false.
		Object enableOnScrollPositions = super.getTable(ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS);
		if (enableOnScrollPositions != LuaNil.nil) {
			Object valObj = CommonUtil.getConvertedParamValue(enableOnScrollPositions,0);
            if(valObj!= null){
			    konyForm.setOnScrollWidgetPositionEnable((Boolean)valObj, this.scrollPositionListener);
            }
		}
		orientationCallback = null;
		Object orentCB = super.getTable(ATTR_FORM_ORIENTATION_CB);
		if(orentCB != LuaNil.nil){
			orientationCallback = (Function)orentCB;
			konyForm.setOnOrientationListener(orientationListener);			
		}
		// Idle timeouts stay enabled unless enabledForIdleTimeout is false.
		boolean idleTimeouts = true;
	    visibility = super.getTable(ATTR_FORM_IDLETIMEOUT);
	    if (visibility != LuaNil.nil) {
	    	idleTimeouts = ((Boolean) visibility).booleanValue();
	    }
	    // Cleared before reading, so a callback removed while backed up does not come back from an
	    // earlier build.
	    deviceBackCallback2 = null;
	    hideCallback = null;
	    onDeviceMenuClickCallback = null;
		Object dcb = super.getTable(ATTR_FORM_ON_DEVICE_BACK);
		if(dcb != LuaNil.nil){
			deviceBackCallback2 = (Function)dcb;
			konyForm.setOnDeviceBackListener(deviceBackListener);			
		}
		Object oh = super.getTable(ATTR_FORM_ON_HIDE_CALL_BACK);
		if(oh != LuaNil.nil){
			hideCallback = (Function)oh;
			KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "OnHide is set as "+hideCallback);
		}
		// Attached unconditionally; see hideListener.
		konyForm.setOnHideListener(hideListener);
		Object ocb = super.getTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
		if(ocb != LuaNil.nil){
			onDeviceMenuClickCallback = (Function)ocb;
			KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "OnDeviceMenuClick is set as "+onDeviceMenuClickCallback);
			konyForm.setOnDeviceMenuClickListener(deviceMenuClickListener);			
		}
		
		// Only positions 0 and 1 are applied; any other number is ignored.
		Object position = super.getTable(ATTR_FORM_MENUPOSITION);
		if(position != LuaNil.nil){
			int formMenuPosition = ((Double)position).intValue();
			if((formMenuPosition == 0) || (formMenuPosition == 1)){
				konyForm.setFormMenuPosition(formMenuPosition);
			}
		}
		Object anim = super.getTable(ATTR_FORM_ANIMATION);
		if(anim != LuaNil.nil){
			int FormAnimation = ((Double)anim).intValue();
			konyForm.setFormAnimation(FormAnimation);
		}

		Object padding = super.getTable(ATTR_WIDGET_PADDING);
		// Padding only applies to responsive forms (layoutType 4).
		if(padding != LuaNil.nil && layoutType == 4){
			konyForm.setPadding(convertPaddingToPixels(padding, null));
		}
		
		// staticHeaderFooter defaults to false; a non-Boolean value throws.
		Object staticHeaderFooter = super.getTable(ATTR_FORM_STATIC_HEADER_FOOTER);
		if (staticHeaderFooter != LuaNil.nil){
			konyForm.setStaticHeaderFooter(((Boolean)(staticHeaderFooter)).booleanValue());	
		}
		else
			konyForm.setStaticHeaderFooter(false);
		
		
		// headers and footers are LuaTables whose list part holds the widgets, appended to
		// detachableWidgets and bottomLevelWidgets.
		Object headers = super.getTable(ATTR_FORM_HEADERS);
		if(headers != LuaNil.nil){
			LuaTable headerTable = (LuaTable)headers;
			detachableWidgets.addAll(headerTable.list);
		}
		
		Object footers = super.getTable(ATTR_FORM_FOOTERS);
		if(footers != LuaNil.nil){
			LuaTable footerTable = (LuaTable)footers;
			bottomLevelWidgets.addAll(footerTable.list);
		}
		
		// menuClickAsync decides whether deviceMenuClickListener runs the callback directly or
		// posts it.
		Object menuAsync = super.getTable(ATTR_FORM_MENU_CLICK_ASYNC);
		if (menuAsync != LuaNil.nil)
			deviceMenuAsync = ((Boolean)(menuAsync)).booleanValue();
		
		// 0 maps to resize, 1 to pan and 2 is passed as a raw mode; other numbers leave the soft
		// input mode unchanged.
		Object softInput = super.getTable(ATTR_WINDOW_SOFTINPUT_MODE);
		if(softInput != LuaNil.nil){
			int setSoftInput = ((Double)softInput).intValue();
			if(setSoftInput == 0){
				konyForm.setSoftInputMode(KonyForm.WINDOW_SOFTINPUT_MODE_RESIZE);			
			}else if(setSoftInput == 1){
				konyForm.setSoftInputMode(KonyForm.WINDOW_SOFTINPUT_MODE_PAN);			
			}else if (setSoftInput == 2) {
				konyForm.setSoftInputMode(256);			
		     }
		}
		// The pull and push listener is attached only if at least one of the four scroll callbacks
		// is present.
		Object scrollEvents = super.getTable(ATTR_FORM_SCROLL_EVENTS);
		if (scrollEvents != LuaNil.nil) {
			LuaTable scrollTable = (LuaTable)scrollEvents;
			boolean enableScrollEvents = false;
			Object scrollEvent = scrollTable.getTable(ATTR_FORM_SCROLL_ON_REACH_BEGIN);
			if(scrollEvent != LuaNil.nil){
				enableScrollEvents =  true;
			}
			scrollEvent = scrollTable.getTable(ATTR_FORM_SCROLL_ON_REACH_END);
			if(scrollEvent != LuaNil.nil){
				enableScrollEvents =  true;
			}
			scrollEvent = scrollTable.getTable(ATTR_FORM_SCROLL_ON_PULL);
			if(scrollEvent != LuaNil.nil){
				enableScrollEvents =  true;
			}
			scrollEvent = scrollTable.getTable(ATTR_FORM_SCROLL_ON_PUSH);
			if(scrollEvent != LuaNil.nil){
				enableScrollEvents =  true;
			}
			if(enableScrollEvents){
				konyForm.setCustomScrollEventListener(pullPushListener);
			}
		}
		
		// The action bar is hidden unless showActionBar is true.
		Object actionBarValue = super.getTable(ATTR_FORM_SHOW_ACTIONBAR);
		if (actionBarValue != LuaNil.nil) {
			konyForm.setShowActionBar(((Boolean)actionBarValue).booleanValue());
		} else {
			konyForm.setShowActionBar(false);
		}
		// The action bar back callback is kept in deviceBackCallback2, the same field the device
		// back listener uses.
		Object backCallbackOnActionBarBackClick = super.getTable(ATTR_FORM_ON_ACTIONBAR_BACK);
		if(backCallbackOnActionBarBackClick != LuaNil.nil){
			deviceBackCallback2 = (Function)backCallbackOnActionBarBackClick;
			konyForm.setActionBarBackListener(actionBarBackListener);
		}
		
		Object iconValue = super.getTable(ATTR_FORM_SHOW_ACTIONBAR_ICON);
		if(iconValue != LuaNil.nil) {
			konyForm.setShowActionBarIcon(((Boolean)iconValue).booleanValue());
		}
		// Without actionBarIcon the app's own icon name is used.
		Object iconName = super.getTable(ATTR_FORM_ACTIONBAR_ICON);
		if (iconName != LuaNil.nil) {
			konyForm.setActionBarIcon(iconName.toString());
		} else {
			konyForm.setActionBarIcon(KonyMain.getAppIconName());
		}
		// KonyActionBar settings are static, so each build sets the back-button and menu icons to
		// this form's values or resets them to the defaults.
		Object backButtonIcon = super.getTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON);
		if(backButtonIcon != LuaNil.nil) {
			KonyActionBar.setHomeAsUpIndicator(backButtonIcon.toString());
		} else {
			KonyActionBar.setHomeAsUpIndicator(null);
		}
		Object menuIcon = super.getTable(ATTR_FORM_MENU_ICON);
		if(menuIcon != LuaNil.nil) {
			KonyActionBar.setAppMenuIcon(true, menuIcon.toString());
		} else {
			KonyActionBar.setAppMenuIcon(false, null);
		}
		// The drawer is configured before the toggle listener is attached.
		applyNavigationDrawer();
		Object navDrawerListeners = super.getTable("navigationDrawerListeners");
		if (navDrawerListeners != null && navDrawerListeners != LuaNil.nil) {
			konyForm.setDrawerToggleListener(drawerToggleListener);
		}
		// splitView must hold a LuaWidget; it is cast without a check.
		Object drawerLayout = super.getTable(ATTR_FORM_DRAWER_LAYOUT);
		if (drawerLayout != LuaNil.nil) {
			focusedWidget = (LuaWidget)drawerLayout;
		} else {
			focusedWidget = null;
		}
		Object accessibilityConfigObj = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		if(accessibilityConfigObj!=LuaNil.nil &&accessibilityConfigObj instanceof LuaTable ) {
			Object a11yHint = ((LuaTable)accessibilityConfigObj).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_HINT);
			if(a11yHint != LuaNil.nil){
				konyForm.setAccessibilityHint(a11yHint.toString());
			}
		}
			
		// Converted as a Boolean; a value that does not convert is ignored.
		Object swipeVal = super.getTable("swipeFromLeftEdgeForWatchFormDismiss");
		if (swipeVal != LuaNil.nil){ 
			Object swipeObj = CommonUtil.getConvertedParamValue(swipeVal,0);
			if(swipeObj!=null){
				boolean swipeFlag = (Boolean)swipeObj;
				konyForm.setSwipeFromLeftEdgeForFormDismiss(swipeFlag);		
			}
		}
		konyForm.setIdleTimeout(idleTimeouts);
		
        // applySystemGesture relays out only when widgetState is RESTORE, which is set further
        // down, so no relayout happens from here.
        Object enableSysGesture = super.getTable(ATTR_FORM_ENABLE_SYSTEM_GESTURE);
        applySystemGesture(enableSysGesture);
		// Holding the form's lock while setting KONY_WIDGET_RESTORE and adding the views means add
		// and addAt, which lock the same object, either finish before childWidgets is read here or
		// run afterwards, see the live state and post their own view updates.
		synchronized (this) {

			widgetState = KONY_WIDGET_RESTORE;
			if(webWidget != null){
				konyForm.setFormType(6);
			}else if(luaMap != null){
				konyForm.setFormType(7);		
			}else if(tabWidget != null){
			    konyForm.setFormType(8);		
			}
			Object scroll = super.getTable(ATTR_FORM_ENABLE_SCROLLING);
			if (scroll != LuaNil.nil){ 
				Object scrollObj = CommonUtil.getConvertedParamValue(scroll,0);
				if(scrollObj!=null){
					this.scrollingEnabled = (Boolean)scrollObj;
					konyForm.setEnableScrolling(this.scrollingEnabled);		
			    }
			}
			// The form's own defaultIndicatorColor wins over the app-level color.
			Object defaultIndicatorColor = super.getTable(ATTR_FORM_DEFAULT_INDICATOR_COLOR);
			if(defaultIndicatorColor != LuaNil.nil) {
			    setColorToFormProgressBar(defaultIndicatorColor);
			} else if (LuaForm.bAppLevelIndicatorColorSet){
				konyForm.setDefaultIndicatorColor(LuaForm.appLevelIndicatorColor);
			}
			
			// Without a recycler segment, the segment headers and footers join childWidgets so the
			// loops below add them to the view.
			if (recyclerSegUI != null) {
				recyclerSegUI.addSegmentHeaders(segmentHeaders);
				recyclerSegUI.addSegmentFooters(segmentFooters);
			} else {
				if (segmentHeaders != null) {
					for (LuaContainer headerWidget : segmentHeaders) {
						childWidgets.add(headerWidget);
					}
				}
				if (segmentFooters != null) {
					for (LuaContainer footerWidget : segmentFooters) {
						childWidgets.add(footerWidget);
					}
				}	
			}
			
			Object headerOverlap = super.getTable(ATTR_FORM_HEADER_OVERLAP);
			if (headerOverlap != LuaNil.nil){
				konyForm.setHeaderOverlap(((Boolean)(headerOverlap)).booleanValue());
			}
			else
				konyForm.setHeaderOverlap(false);
			Object footerOverlap = super.getTable(ATTR_FORM_FOOTER_OVERLAP);
			if (footerOverlap != LuaNil.nil){
				konyForm.setFooterOverlap(((Boolean)(footerOverlap)).booleanValue());
			}
			else
				konyForm.setFooterOverlap(false);
				

			
		
			// Views are added in this order: form headers, the app-level header, isHeader
			// containers, children, footerWidgets, form footers, the app-level footer. Header and
			// footer flex containers with no parent get this form as template parent.
			for (LuaWidget header : detachableWidgets){ 
				konyForm.addHeader(header.getWidget());
				if(header instanceof LuaFlexLayout){
                	if(header.getParent() == null){
                		((LuaContainer)header).setTemplateParent(LuaForm.this);
                	}
                }
			}
			// The app-level header (_kony.mvc.setAppLevelWidget) goes on a form whose
			// appLevelWidgetConfig enables it.
			if (KonyMain.headerContainer != null && isHeaderEnabled()) {
				konyForm.addHeader(KonyMain.headerContainer.getWidget());
			}
			// isHeader containers go into the body ahead of the children, not into the header
			// area.
			for (LuaWidget header : formHeaderWidgets){ 
				konyForm.addWidget(header.getWidget());
			}
              int index = 0;
			// With a non-zero layoutType the children get flex params, user widgets supplying
			// their own. Blur is applied to non-flex children with a blur property, and addInArray
			// records each child at its position counting from 0.
			if (layoutType != 0){ 
				for (LuaWidget widget : childWidgets) {
					widget.updateHeightChangeListener(LuaForm.this);
					widget.setFlexLayoutParams();
					if (widget instanceof KonyUserWidget){
						konyForm.addWidget(widget.getWidget(), ((KonyUserWidget)widget).getFlexParams());

					}else
						konyForm.addWidget(widget.getWidget(), widget.flexParams);
					Object blur = widget.getTable("blur");
					if(blur != LuaNil.nil && !(widget instanceof LuaFlexLayout)){
						widget.applyBlurOnView(blur);
					}
					addInArray(widget, index);
					index++;
				}
			}
			else{ 
				for (LuaWidget widget : childWidgets){ 
					widget.updateHeightChangeListener(LuaForm.this);
					konyForm.addWidget(widget.getWidget());
					Object blur = widget.getTable("blur");
					if(blur != LuaNil.nil && !(widget instanceof LuaFlexLayout)){
						widget.applyBlurOnView(blur);
					}
					addInArray(widget, index);
					index++;
				}
			}
				
			// footerWidgets go into the body after the children.
			for (LuaWidget widget : footerWidgets){ 
				konyForm.addWidget(widget.getWidget());
			}
			for (LuaWidget footer : bottomLevelWidgets){ 
				konyForm.addFooter(footer.getWidget());
				if(footer instanceof LuaFlexLayout){
                	if(footer.getParent() == null){
                		((LuaContainer)footer).setTemplateParent(LuaForm.this);
                	}
                }
			}
			if (KonyMain.footerContainer != null && isFooterEnabled()) {
				konyForm.addFooter(KonyMain.footerContainer.getWidget());
			}
		}
		
		// setEnabled is overridden in this class.
		Object isEnabled = super.getTable(ATTR_WIDGET_ENABLE);
		if (isEnabled != LuaNil.nil){ 
		    setEnabled((Boolean) isEnabled);
		}
		
		
		// An overlay form uses form type 4 whatever type was set above.
		if(cameraActive)
			konyForm.setFormType(4);
		
		// Each menu item is a positional list: entries 0 and 1 are strings, entry 2 an optional
		// icon, entry 3 the fourth argument of KonyMenuItem, entry 4 an optional table with the
		// show-as flag. A failure is logged and stops the remaining items, but the rest of the
		// view is still built.
		try{
			Object menuItems = super.getTable(ATTR_FORM_MENU_ITEMS);
			konyForm.setOnClickMenuItemListener(menuItemListener);
			if(menuItems != LuaNil.nil){
				LuaTable luaTable = (LuaTable)menuItems;
				
				Vector<Object>itemsList1 = luaTable.list;
				for(int j = 0; j < itemsList1.size() ; j ++){

					LuaTable  temp = (LuaTable)itemsList1.elementAt(j);
					
					int ti = 0;
					int tiLen = temp.size();
					Object[] stack = new Object[tiLen];
					temp.list.copyInto(stack);
					
					KonyMenuItem product = new KonyMenuItem((String)stack[0], (String)stack[1], ti , stack[3]);
					konyForm.addMenuItem(product);
					if(stack[2] != null && stack[2] != LuaNil.nil){
						product.setIcon(stack[2].toString());
					}
					
					// The flag is applied only when it is a number; e.g. 2.0 gives show-as flag 2.
					if (tiLen > 4 && stack[4] instanceof LuaTable) {
					    LuaTable flagTable = (LuaTable)stack[4];
					    Object flagObject = flagTable.getTable(KonyMenuItem.MENUITEM_SHOW_AS_FLAG);
					    if (flagObject instanceof Double) {
					        product.setShowAsFlag(((Double)flagObject).intValue());
					    }
					}
				}
				
			}
		}
		catch (Exception e){
			KonyApplication.getKonyLoggerInstance().log(3, "LuaForm", "MenuItems Add failed "+ e);
		}
		// The hint comes from getAccessibilityText, hint before label; a non-empty label also
		// becomes the accessibility title.
		Object a11yConfigObj = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		if(a11yConfigObj!=LuaNil.nil &&a11yConfigObj instanceof LuaTable) {
		    LuaTable a11yConfig = (LuaTable)a11yConfigObj;
		    String a11yHint = getAccessibilityText(a11yConfig);
			konyForm.setAccessibilityHint(a11yHint);
			Object a11yLabel = a11yConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL);
			if(a11yLabel != LuaNil.nil && ((String)a11yLabel).length() >0){
				konyForm.setAccessibilityTitle(a11yLabel.toString());
			}
			
		}
		// Only the accessibility text of the back button is taken; it is set on the static
		// KonyActionBar.
		Object accessibilityActionBarBackButtonObj = super.getTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG);
		if (accessibilityActionBarBackButtonObj != LuaNil.nil && accessibilityActionBarBackButtonObj instanceof LuaTable) {
			KonyActionBar.setActionBarBackButtonAccessibilityHint(getAccessibilityText((LuaTable) accessibilityActionBarBackButtonObj, null));
		}
		// setDefaultUnit needs the view, so the stored unit is applied again on every build of a
		// non-zero layout.
		if (layoutType != 0)
		{
			Object defaultUnit = super.getTable("defaultUnitSize");
			if(defaultUnit != LuaNil.nil){
				setDefaultUnit(defaultUnit);
			}
		}
	
		// setWidgetEvents is called before the title is set.
		setWidgetEvents();
		Object title = super.getTable(ATTR_FORM_TITLE);
		if (title!=LuaNil.nil){
			konyForm.setTitle((String)title);
			hasTitle = true;
		}
		
		// Gesture detectors kept in mGestureControllerList and mScaleGestureControllerList are
		// attached to the new view, so gestures registered on the form survive a rebuild.
		int gestureGroupCount = mGestureControllerList.size();
		for (int i = 0; i < gestureGroupCount; i++) {
			SparseArray<KonyGestureController> controllerList = mGestureControllerList.valueAt(i);
			for (int j = 0; j < controllerList.size(); j++) {
				KonyGestureController controller = controllerList.valueAt(j);
				konyForm.setKonyGestureDetector(controller.gestureDetector, controller.noOfFingers);
			}
		}
		int scaleGestureGroupCount = mScaleGestureControllerList.size();
		for (int i = 0; i < scaleGestureGroupCount; i++) {
			SparseArray<KonyScaleGestureController> scaleControllerList = mScaleGestureControllerList.valueAt(i);
			for (int j = 0; j < scaleControllerList.size(); j++) {
				KonyScaleGestureController scaleController = scaleControllerList.valueAt(j);
				konyForm.setKonyScaleGestureDetector(scaleController.scaleGestureDetector, scaleController.noOfFingers);
			}
		}


		// The height listener is attached on every build, because cleanup discards the previous
		// view.
		konyForm.setFormHeightChangedListener(formHeightChangedListener);
		//  Apply  status bar color
        Object statusBarColor = super.getTable(ATTR_FORM_STATUS_BAR_COLOR);
        applyStatusBarColor(statusBarColor);

        //  Apply  on/off status bar
        Object osb = super.getTable(ATTR_FORM_STATUS_BAR_HIDDEN);
        applyStatusBarHidden2(osb);

        //  Apply  navigation bar color
        Object navigationBarColor = super.getTable(ATTR_FORM_NAVIGATION_BAR_COLOR);
        applyNavigationBarColor2(navigationBarColor);
		
		// Assign view ids when enabled.
		if (KonyMain.enableViewID) {
			setWidgetID(konyForm);
		}
	}

	private boolean layoutDone;
	public Vector<LuaWidget> headerWidgets = new Vector<>(10);
    
    /**
     * Returns the form to a fresh CREATED state while keeping it in the registry. The onDestroy
     * callback is queued first; the table is then cleared and refilled, children are cleaned and
     * destroyed by type, and all child lists are emptied, so the next getTable or show runs
     * initializeForm again.
     */
    public synchronized void destroy(){
        raiseOnDestroyCallback();
    	// id and app name are saved before the clear because getFormUniqueID needs them
    	// afterwards.
    	Object id = super.getTable(ATTR_WIDGET_ID);
    	Object appName = super.getTable(ATTR_APP_NAME);
    	//Clear the table so that the references are released. The id and app name are restored afterwards.
    	if(map != null){
    		map.clear();
    	}

    	// A form built from positional arguments gets them all back, callbacks included; any other
    	// form keeps only its id and app name.
    	if(formArgs != null) {
			applyFormAttributes(formArgs);
		} else {
			super.setTable(ATTR_WIDGET_ID, id);
			super.setTable(ATTR_APP_NAME, appName);
		}
    	// The search box count starts again from zero, since the children holding search boxes are
    	// removed below.
    	searchBoxCount = 0;
    	cleanup();
    	// Flex, user, calendar, map and segment widgets get destroy in addition to the cleanup run
    	// from cleanup.
    	for(LuaWidget widget : childWidgets){
    		if(widget instanceof LuaFlexLayout){
    			((LuaFlexLayout)widget).destroy();
    		} else if(widget instanceof KonyUserWidget){
    			((KonyUserWidget)widget).destroy();
    		} else if(widget instanceof LuaCalendar){
    			((LuaCalendar)widget).destroy();
    		} else if(widget instanceof LuaMap){
    			((LuaMap)widget).destroy();
    		} else if(widget instanceof LuaRecyclerSegUI){
    			((LuaRecyclerSegUI)widget).destroy();
    		} else if(widget instanceof LuaSegUI2){
    			((LuaSegUI2)widget).destroy();
    		}
    	}
        
        flexLayouts.clear();
        childWidgets.clear();
        formHeaderWidgets.clear();
        bottomWidgets.clear();
        if(segmentHeaders != null){
        	segmentHeaders.clear();
        }
        if(segmentFooters != null){
        	segmentFooters.clear();
        }
        // With layoutDone false the next show installs the postShow layout listener again and
        // showLuaForm runs preShow even for an animated navigation.
        formState = FORM_STATE_CREATED;
        layoutDone = false;
        removeAllFormHeightChangedListeners();
        clearTransientState();
    }
    
    /**
     * Shows without navigation animation; restore passes true.
     */
    public void displayForm(){
    	postShowLuaForm(false);
    }
    
    /**
     * Posted so the refresh runs after pending view work; the state is checked again inside
     * because cleanup may have nulled konyForm meanwhile.
     */
    public void forceLayout(){
    	if(widgetState == KONY_WIDGET_RESTORE){
    		konyForm.post(new Runnable() {
    				@Override
    				public void run(){
    					if(widgetState == KONY_WIDGET_RESTORE){
    						konyForm.refreshLayout();
    					}
    				}
    			});
    	}
    }

	/**
	 * The hint wins over the label: {hint "Opens menu", label "Menu"} gives "Opens menu", a label
	 * alone gives "Menu", and neither gives the empty string. A non-string value throws
	 * ClassCastException.
	 */
	@Override
	public String getAccessibilityText(LuaTable guiObject){
		String hintOrLabel = "";
		if(guiObject == null){
			return hintOrLabel;
		}
		Object val =guiObject.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_HINT);
		if((val != LuaNil.nil)){
			hintOrLabel += (String) val;
		}
		else {
			val = guiObject.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL);
			if((val != LuaNil.nil)){
				hintOrLabel += (String) val;
			}
		}
		return hintOrLabel;
	}
    
    /**
     * Returns the empty string when appName is missing or not a String.
     */
    public String getAppName(){
        return super.getTable(ATTR_APP_NAME) instanceof String ? (String) super.getTable(ATTR_APP_NAME) : "";
    }

    /**
     * Children are stored in the raw table under their ids. Before initialization this returns
     * null instead of starting it.
     */
    @Override
    public LuaWidget getChildWidget(String id) {
        if (formState == FORM_STATE_CREATED) {
            return null;
        }
        Object child = super.getTable(id);
        return (child instanceof LuaWidget) ? (LuaWidget) child : null;
    }
    
    /**
     * Returns a copy, so callers may iterate while the form changes; null means not initialized
     * yet, not empty.
     */
    @Override
    public synchronized ArrayList<LuaWidget> getChildWidgets() {
    	if(formState == FORM_STATE_CREATED){
    		return null;
    	}
        ArrayList<LuaWidget> dup = new ArrayList<LuaWidget>(childWidgets);
        Collections.copy(dup, childWidgets);
        
        return dup;
    }

    public int getCurrentState(){
        return formState;
    }
    
    /**
     * These four accessors return the live vectors, not copies: bottomLevelWidgets holds footers
     * from the footers property, bottomWidgets the isFooter containers.
     */
    public Vector<LuaWidget> getFootersForBoxToFlexConvertion() {
        return bottomLevelWidgets;
    }
    
    /**
     * Defaults to true; a set value that is not a Boolean throws.
     */
    public boolean getFormAutoReverseAnimation() {
        Object table = super.getTable(ATTR_FORM_AUTO_REVERSE_ANIMATION);
        if(table !=LuaNil.nil) {
        	return (Boolean)table;
        } else {
        	return true;	
        }
    }
    
    public Vector<LuaWidget> getFormChildrenForBoxToFlexConvertion() {
        return childWidgets;
    }
    
    public Vector<LuaWidget> getFormFootersForBoxToFlexConvertion() {
        return bottomWidgets;
    }
    
    public Vector<LuaWidget> getFormHeadersForBoxToFlexConvertion() {
        return formHeaderWidgets;
    }
    
    public String getFormId(){
        return (String) super.getTable(ATTR_WIDGET_ID);
    }

	/**
	 * Version 1 forms read formAnimation inside inTransitionConfig, version 0 forms the top-level
	 * formAnimation; e.g. inTransitionConfig {formAnimation 3} gives 3, and -1 means no animation.
	 */
	public int getFormInAnimation() {
		Object animationObj = null;
		if (formVersion == 1) {
			Object inTransitionConfig = super.getTable(ATTR_FORM_IN_TRANSITION_CONFIG);
			if(inTransitionConfig !=LuaNil.nil) {
				animationObj = ((LuaTable)inTransitionConfig).getTable(ATTR_FORM_ANIMATION);
			}
		} else if(formVersion == 0) {
			animationObj = super.getTable(ATTR_FORM_ANIMATION);
		}

		return (animationObj != null && animationObj != LuaNil.nil) ? ((Double)animationObj).intValue() : -1;
	}

    /**
     * Version 0 forms have no out animation and always get -1.
     */
    public int getFormOutAnimation() {
		if (formVersion == 0) return -1;

		Object table1 =super.getTable(ATTR_FORM_OUT_TRANSITION_CONFIG);
		if(table1 !=LuaNil.nil) {
			Object animationObj = ((LuaTable)table1).getTable(ATTR_FORM_ANIMATION);
			if(animationObj !=LuaNil.nil){
				return ((Double)animationObj).intValue();
			}
		}
		return -1;
	}
    
    /**
     * Prefixes the id with the app name when that is a String: app "bank" and id "frmLogin" give
     * "bank-frmLogin"; without an app name it is "frmLogin". This string is the registry key.
     */
    public String getFormUniqueID(){
        return (super.getTable(ATTR_APP_NAME) instanceof String ? super.getTable(ATTR_APP_NAME)+"-"+super.getTable(ATTR_WIDGET_ID) :
            (String) super.getTable(ATTR_WIDGET_ID));
    }
    
    /**
     * Same rule applied to a configuration table before its values are copied into the form.
     */
    public String getFormUniqueID(LuaTable table){
        return (table.getTable(ATTR_APP_NAME) instanceof String ? table.getTable(ATTR_APP_NAME)+"-"+table.getTable(ATTR_WIDGET_ID) :
            (String) table.getTable(ATTR_WIDGET_ID));
    }
    
    public Vector<LuaWidget> getHeadersForBoxToFlexConvertion() {
        return headerWidgets;
    }
    
    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    public KonyForm getKonyForm(){
        return konyForm;
    }
    
    /**
     * A form has no parent; forceLayoutUpward stops there.
     */
    @Override
    public LuaWidget getParent() {
        return null;
    }
    
    /**
     * A fixed map of property names to type names, or null before initialization.
     */
    @Override
    public Hashtable getProperties() {
        if(formState == FORM_STATE_CREATED){
            return null;
        }
        Hashtable fProperties = new Hashtable();
        fProperties.put(ATTR_FORM_TITLE, "string");
        fProperties.put(ATTR_WIDGET_SKIN, "table");
        fProperties.put(ATTR_FORM_MENUPOSITION, "number");
        fProperties.put(ATTR_FORM_ON_DEVICEMENU_CALL_BACK, "function");
        fProperties.put(ATTR_WIDGET_PLATFORMSPECIFIC, "table");
        return fProperties;
    }

    /**
     * Reads the raw table, so the key aliases of getTable do not apply here.
     */
    @Override
    public Object getProperty(String property) {
        if(formState == FORM_STATE_CREATED){
            return null;
        }
        return super.getTable(property);
    }
    
    /**
     * Returns the value stored by setSplitY, not the height reported by the view.
     */
    public float getSplitY(){
        return formHeight;
    }
    
    /**
     * The main property read. A CREATED form is initialized on its first read unless
     * mvcInitializeView is false, so any read can run the init callbacks. Keys must be Strings;
     * the legacy names needAppLevelMenu, orientationMode, globalHeaders, globalFooters and
     * masterDataLoad read needAppMenu, displayOrientation, headers, footers and init.
     */
    @Override
    public Object getTable(Object key) {
        if(formState == FORM_STATE_CREATED) {
        	Object loadedOnDemand = super.getTable("mvcInitializeView");
			if(loadedOnDemand instanceof LuaNil || (loadedOnDemand instanceof Boolean && ((Boolean)loadedOnDemand).booleanValue() == true)) {
				initializeForm();
			}
        }
        
        // Interning lets the key be compared by reference with the constants; a key that is not a
        // String throws ClassCastException.
        String stringKey = ((String) key).intern();
        if(stringKey == ATTR_FORM_NEEDAPPLEVELMENU){
            key = ATTR_FORM_NEEDAPPMENU;
        }
        if(stringKey == ATTR_FORM_ORIENTATION_MODE){
            key = ATTR_FORM_DISPLAY_ORIENTATION;
        }
        if(stringKey == ATTR_WIDGET_GLOBAL_HEADERS){
            key = ATTR_FORM_HEADERS;
        }
        if(stringKey == ATTR_WIDGET_GLOBAL_FOOTERS){
            key = ATTR_FORM_FOOTERS;
        }
        if(stringKey == ATTR_FORM_MASTERDATALOAD){
            key = ATTR_FORM_INIT;
        }
        // Answered from the field, which also reflects changes made through setTable_internal.
        if(stringKey == ATTR_FORM_ENABLE_SCROLLING){
            return scrollingEnabled;
        }
        
        // Drawer keys are answered from the fields that setTable fills.
        if (stringKey == "drawerLayout") {
			return drawerLayoutWidget;
        }

        if(stringKey == "drawerLayout") {
        	return drawerLayoutWidget;
		} else if(stringKey == "drawerWidth") {
			return drawerWidth;
		} else if(stringKey == "drawerShadowColor") {
			return drawerShadowColor;
		} else if(stringKey == "drawerOpenIcon") {
			return drawerOpenIcon;
		} else if(stringKey == "drawerClosedIcon") {
			return drawerClosedIcon;
		} else if (stringKey == ATTR_FORM_CONTENT_SIZE_MEASURED) {
        	LuaTable returnValue = new LuaTable();
			Object measuredWidth = super.getTable(ATTR_FORM_CONTENT_MEASURED_WIDTH);
			if (measuredWidth != LuaNil.nil) {
				returnValue.setTable("width", CommonUtil.pxToDp((Integer)measuredWidth));
			}
			Object measuredHeight = super.getTable(ATTR_FORM_CONTENT_MEASURED_HEIGHT);
			if (measuredHeight != LuaNil.nil) {
				returnValue.setTable("height", CommonUtil.pxToDp((Integer)measuredHeight));
			}
        	return returnValue;
		}
        return super.getTable(key);
    }
    
    /**
     * Milliseconds since the last preShow, as used for formdur in the onHide report.
     */
    public Long getTimeSpentInThisForm()
    {
    	return System.currentTimeMillis()-entryTime;
    }

    @Override
    public String getType() {
        return "Form";
    }
    
    @Override
    public View getViewForAutomation(){
        return getKonyForm();
    }
    
    public LuaWidget getViewForSplitAnimation(){
        return focusedWidget;
    }
    
    /**
     * Creates the view on demand, so asking a backed-up form for its widget rebuilds it.
     */
    @Override
    public View getWidget() {
    	if(widgetState == KONY_WIDGET_BACKUP){
    		/* If the view is not created yet, create it. */
    		createKonyForm();
    	}
        return konyForm.getViewObject();
    }
    
    @Override
    public int getWidgetState(){
		return widgetState;
	}
    
    /**
     * Needs an activity; the form always reports the display width.
     */
    @Override
    public int getWidth() {
        return KonyMain.getActContext().getDisplayWidth();
    }
    
    public boolean hasSearchBoxWidget(){
        return searchBoxCount>0;
    }

	public boolean hasWebWidget(){
		return hasWebWidget;
	}
    
    /**
     * Skipped while backed up. A responsive form applies its padding again and asks for a layout,
     * then the view and every child, header and footer list handle the rotation.
     */
    @Override
    public synchronized void handleOrientationChange(int orientation) {
    	if(widgetState == KONY_WIDGET_BACKUP) return; // No need to proceed as we dont have the objects.
    	// Only responsive forms (layoutType 4) have their padding applied again.
    	if (layoutType == 4) {
			Object padding = super.getTable(ATTR_WIDGET_PADDING);
			if (padding != null && padding != LuaNil.nil) {
				konyForm.setPadding(convertPaddingToPixels(padding, null));
			}
			konyForm.getFormLayout().requestLayout();
		}
        konyForm.handleOrientationChange();
        
		// Each of the five lists is visited separately, since header and footer widgets are not in
		// childWidgets.
		for (LuaWidget child : childWidgets) {
			child.handleOrientationChange(orientation);
		}
		for (LuaWidget element : headerWidgets) {
			element.handleOrientationChange(orientation);
		}
		for (LuaWidget element : formHeaderWidgets) {
			element.handleOrientationChange(orientation);
		}
		for (LuaWidget element : bottomWidgets) {
			element.handleOrientationChange(orientation);
		}
		for (LuaWidget element : bottomLevelWidgets) {
			element.handleOrientationChange(orientation);
		}

		/** Ask the active camera widget if any to handle orientation changes **/
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && cameraActive
				&& LuaCamera.getCameraWidget() != null) {
			// Only from Honeycomb and only when this form has been flagged as an overlay with
			// setFormOverlay.
			LuaCamera.getCameraWidget().handleOrientationChange();
		}
    }

	/*
	 * Copies the attributes of the general, layout and platform tables into this form.
	 */
	public void initLuaForm(LuaTable generalTbl,LuaTable layoutTbl,LuaTable platformTbl,int index) {
		// callFunction is never assigned; it serves as the null fallback for postShowCallback in
		// the version 0 branch.
		Function callFunction = null;
		// Each general-table key is copied only when it is not nil, so absent keys keep earlier
		// values. formUniqueId is taken from the general table itself because the id has not been
		// copied in yet.
		if (generalTbl != null) {
			formUniqueId = getFormUniqueID(generalTbl);
			
			Object value = null;
						
			//General Table Attributes
			
			//(ATTR_FORM_ID)
			super.setTable(LuaWidget.ATTR_WIDGET_ID, generalTbl.getTable(ATTR_WIDGET_ID));
			
			//(ATTR_APP_NAME)
			value = generalTbl.getTable(ATTR_APP_NAME);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_APP_NAME, value);
			}
			
			//(ATTR_FORM_INFO)
			value = generalTbl.getTable(ATTR_FORM_INFO);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_INFO, value);
			}
			
			//(FORM TYPE)
			value = generalTbl.getTable(ATTR_FORM_TYPE);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_TYPE, value);
			}
			
			// FORM TITLE
			value = generalTbl.getTable(ATTR_FORM_TITLE);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_TITLE, value);
			}
			
			// SKIN
			value = generalTbl.getTable(ATTR_WIDGET_SKIN);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_SKIN, value);
			}

			//addWidgets
			value = generalTbl.getTable(ATTR_FORM_ADDWIDGETS);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ADDWIDGETS, value);
			}

			//Menu items
			value = generalTbl.getTable(ATTR_FORM_MENU_NORMAL_SKIN);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENU_NORMAL_SKIN, value);
			}
			value = generalTbl.getTable(ATTR_FORM_MENU_FOCUS_SKIN);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENU_FOCUS_SKIN, value);
			}
			value = generalTbl.getTable(ATTR_FORM_MENU_ITEMS);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENU_ITEMS, value);
			}
			value = generalTbl.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
			}
			
			// enable
			value = generalTbl.getTable(ATTR_WIDGET_ENABLE);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ENABLE, value);
			}
			
			// Lifecycle callbacks, scroll and touch keys are copied from the general table only
			// for version 1 forms; version 0 forms take init and orientation under their old names
			// further down.
			if(formVersion == 1){
				value = generalTbl.getTable(ATTR_FORM_IDLETIMEOUT);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_IDLETIMEOUT, value);
				}			
				value = generalTbl.getTable(ATTR_FORM_NEEDAPPMENU);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_NEEDAPPMENU, value);
				}			
				value = generalTbl.getTable(ATTR_FORM_HEADERS);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_HEADERS, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_FOOTERS);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_FOOTERS, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_INIT);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_INIT, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_PRE_ORIENTATION_CB);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_PRE_ORIENTATION_CB, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_ORIENTATION_CB);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_ORIENTATION_CB, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_ON_HIDE_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_ON_HIDE_CALL_BACK, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_ON_DESTROY_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_ON_DESTROY_CALL_BACK, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_PRESHOW_CALL_BACK, value);
					preShowCallback = (value != LuaNil.nil)?(Function)value:null;
				}				
				value = generalTbl.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_POSTSHOW_CALL_BACK, value);
					postShowCallback = (value != LuaNil.nil)?(Function)value:null;
				}	
				
				value = generalTbl.getTable(ATTR_FORM_LAYOUT_TYPE);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_LAYOUT_TYPE, value);
				}
				
				//ENABLE SCROLLING
				
				value = generalTbl.getTable(ATTR_FORM_ENABLE_SCROLLING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ENABLE_SCROLLING, value);
					// scrollingEnabled is updated here too, so getTable, which answers from the
					// field, agrees with the table.
					Boolean boolVal = (Boolean)CommonUtil.getConvertedParamValue(value, 0);
					if(boolVal != null){
						scrollingEnabled = boolVal;
					}
				}
				
				//SCROLLDIRECTION
				value = generalTbl.getTable(ATTR_FORM_SCROLL_DIRECTION);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_SCROLL_DIRECTION, value);
				}
				//Content offset
				value = generalTbl.getTable(ATTR_FORM_CONTENT_OFFSET);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_CONTENT_OFFSET, value);
				}
				//Horizontal scroll indiactor
				value = generalTbl.getTable(ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR, value);
				}
				//Vertical scroll indicator
				value = generalTbl.getTable(ATTR_FORM_VERTICAL_SCROLL_INDICATOR);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_VERTICAL_SCROLL_INDICATOR, value);
				}
				//Paging enabled
				value = generalTbl.getTable(ATTR_FORM_PAGING_ENABLED);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_PAGING_ENABLED, value);
				}
				//dragging
				value = generalTbl.getTable(ATTR_FORM_DRAGGING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_DRAGGING, value);
				}
				//tracking
				value = generalTbl.getTable(ATTR_FORM_TRACKING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_TRACKING, value);
				}			
				//decelerating			
				value = generalTbl.getTable(ATTR_FORM_DECELERATING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_DECELERATING, value);
				}			
				//content size
				value = generalTbl.getTable(ATTR_FORM_CONTENT_SIZE);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_CONTENT_SIZE, value);
				}			
				//onScrollStart			
				value = generalTbl.getTable(ATTR_FORM_ON_SCROLL_START);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_SCROLL_START, value);
				}
				//onScrollTouchReleased
				value = generalTbl.getTable(ATTR_FORM_ON_SCROLL_TOUCH_RELEASED);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_SCROLL_TOUCH_RELEASED, value);
				}
				//onScrolling
				value = generalTbl.getTable(ATTR_FORM_ON_SCROLLING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_SCROLLING, value);
				}
				//onScrollEnd
				value = generalTbl.getTable(ATTR_FORM_ON_SCROLL_END);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_SCROLL_END, value);
				}
				//onDecelerationStarted
				value = generalTbl.getTable(ATTR_FORM_ON_DECELERATION_STARTED);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_DECELERATION_STARTED, value);
				}
				value = generalTbl.getTable("onTouchStart");
				if (value != LuaNil.nil) {
					super.setTable("onTouchStart", value);
				}
				value = generalTbl.getTable("onTouchMove");
				if (value != LuaNil.nil) {
					super.setTable("onTouchMove", value);
				}
				value = generalTbl
						.getTable("onTouchEnd");
				if (value != LuaNil.nil) {
					super.setTable("onTouchEnd", value);
				}
			}
								
        //scroll touch effect for sub widgets
        value = generalTbl.getTable(ATTR_FORM_SCROLL_EVENTS);
        // scrollingEvents, the sub-widget scroll position flag, system gesture, gutters and
        // layoutType are copied for both versions.
        if (value != LuaNil.nil) {
            super.setTable(ATTR_FORM_SCROLL_EVENTS, value);
        }
        
        //on scroll widget position for sub widgets
		value = generalTbl.getTable(ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS);
		if (value != LuaNil.nil) {
			super.setTable(
					ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS,
					value);
		}

        // system gestures
        
        value = generalTbl.getTable(ATTR_FORM_ENABLE_SYSTEM_GESTURE);
        
        if (value != LuaNil.nil) {
            super.setTable(ATTR_FORM_ENABLE_SYSTEM_GESTURE, value);
        }
        
        //RESPONSIVE LAYOUT GUTTER 
        
		value = generalTbl.getTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX);
		if (value != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX, value);
		}

		value = generalTbl.getTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY);
		if (value != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY, value);
		}
		
		// The field is updated as well as the table; the number is truncated, e.g. 4.0 gives
		// layout type 4.
		value = generalTbl.getTable(ATTR_FORM_LAYOUT_TYPE);
		if(value != LuaNil.nil){
			super.setTable(ATTR_FORM_LAYOUT_TYPE, value);
			Double doubleValue = (Double)CommonUtil.getConvertedParamValue(value, 1);
			if(doubleValue != null){
				this.layoutType = doubleValue.intValue(); 
			}
		}

		// clip bounds are read back from this form's own table
		Object clipBounds;
	    // clipBounds is read from this form's own table, not from the general table.
	    if((clipBounds = super.getTable(ATTR_FORM_CLIP_BOUNDS)) != LuaNil.nil){
	        super.setTable(ATTR_FORM_CLIP_BOUNDS, clipBounds);
	    }
		}	
		
	/*
	 * Layout Table Attributes
	 */
		if (layoutTbl != null) {
			Object value = null;
			// Version 1 forms also take displayOrientation and pixel padding from the layout
			// table; padding is copied for every version.
			if(formVersion == 1){
				value = layoutTbl.getTable(ATTR_FORM_DISPLAY_ORIENTATION);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_DISPLAY_ORIENTATION, value);
				}
				value = layoutTbl.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
				}
			}
			value = layoutTbl.getTable(ATTR_WIDGET_PADDING);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING, value);
			}
		}
		
	/**
	 * PLATFORM Table Attributes
	 */
		if (platformTbl != null) {
			// Platform keys shared by both versions, each copied only when present.
			Object value = null;
			// Title Bar
			value = platformTbl.getTable(ATTR_FORM_TITLEBAR);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_TITLEBAR, value);
			}

			// Title Bar skin
			value = platformTbl.getTable(ATTR_FORM_TITLEBAR_SKIN);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_TITLEBAR_SKIN, value);
			}

			// menu position
			value = platformTbl.getTable(ATTR_FORM_MENUPOSITION);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENUPOSITION, value);
			}

			// windowSoftInputMode
			value = platformTbl.getTable(ATTR_WINDOW_SOFTINPUT_MODE);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WINDOW_SOFTINPUT_MODE, value);
			}

			// onDeviceBack
			value = platformTbl.getTable(ATTR_FORM_ON_DEVICE_BACK);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ON_DEVICE_BACK, value);
			}

			// onDeviceMenu
			value = platformTbl.getTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK, value);
			}
			
			// actionbar show
			value = platformTbl.getTable(ATTR_FORM_SHOW_ACTIONBAR);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_SHOW_ACTIONBAR, value);
			}
			
			// onBack action bar callback
						value = platformTbl.getTable(ATTR_FORM_ON_ACTIONBAR_BACK);
						if (value != LuaNil.nil) {
							super.setTable(ATTR_FORM_ON_ACTIONBAR_BACK, value);
						}
			//show action bar icon
			value = platformTbl.getTable(ATTR_FORM_SHOW_ACTIONBAR_ICON);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_SHOW_ACTIONBAR_ICON, value);
			}
			
			//menu icon
			value = platformTbl.getTable(ATTR_FORM_MENU_ICON);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENU_ICON, value);
			}
			
			//action bar icon
			value = platformTbl.getTable(ATTR_FORM_ACTIONBAR_ICON);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ACTIONBAR_ICON, value);
			}
			
//			action bar back button icon
			value = platformTbl.getTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON, value);
			}
//			action bar back button icon config
			value = platformTbl.getTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG, value);
			}
			value = platformTbl.getTable(ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER, value);
			}

		}

		// Version 1 platform extras, each copied only when present, apart from
		// navigationDrawerListeners.
		if (formVersion == 1) {
			/*
			 * PLATFORM Table Attributes
			 */
			if (platformTbl != null) {
				Object value = null;

				// retain scroll position
				value = platformTbl.getTable(ATTR_FORM_RETAIN_SCROLLPOSITION);
				if (value != LuaNil.nil) {
					// Also stored in the field that cleanup and show consult; a non-Boolean value
					// throws.
					retainScrollPosition = (Boolean) value;
					super.setTable(ATTR_FORM_RETAIN_SCROLLPOSITION, value);
				}

				// in transition config
				value = platformTbl.getTable(ATTR_FORM_IN_TRANSITION_CONFIG);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_IN_TRANSITION_CONFIG, value);
				}
				
				//app level widget config
				value = platformTbl.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_APPLEVEL_WIDGET_CONFIG, value);
				}

				// out transition config
				value = platformTbl.getTable(ATTR_FORM_OUT_TRANSITION_CONFIG);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_OUT_TRANSITION_CONFIG, value);
				}
				
				//header overlap
					value = platformTbl.getTable(ATTR_FORM_HEADER_OVERLAP);
					if (value != LuaNil.nil) {
						super.setTable(ATTR_FORM_HEADER_OVERLAP, value);
					}
					
					//footer overlap
					value = platformTbl.getTable(ATTR_FORM_FOOTER_OVERLAP);
					if (value != LuaNil.nil) {
						super.setTable(ATTR_FORM_FOOTER_OVERLAP, value);
					}
					
					//static header footer flag
					value = platformTbl.getTable(ATTR_FORM_STATIC_HEADER_FOOTER);
					if (value != LuaNil.nil) {
						super.setTable(ATTR_FORM_STATIC_HEADER_FOOTER, value);
					}
					
				value = platformTbl.getTable("navigationDrawer");
				if (value != LuaNil.nil) {
					super.setTable("navigationDrawer",value);
				}

				value = platformTbl.getTable("navigationDrawerListeners");
				if (value != LuaNil.nil) {
					super.setTable("navigationDrawerListeners",value);
				}
				else{
					// A missing navigationDrawerListeners is written as null, clearing listeners
					// from an earlier configuration.
					super.setTable("navigationDrawerListeners",null);
				}

				// swipeFromLeftEdgeForWatchFormDismiss
				value = platformTbl.getTable("swipeFromLeftEdgeForWatchFormDismiss");
				if (value != LuaNil.nil) {
					super.setTable("swipeFromLeftEdgeForWatchFormDismiss", value);
				}

			}

		} else if (formVersion == 0) {
			/**
			 * cfg (General Table Attributes + layout (Layout Table Attributes)
			 */
			if (generalTbl != null) {
				// Version 0 copies are unconditional, so nil overwrites. displayOrientation is
				// taken from orientationMode first and from the layout table when one is given, so
				// the layout value wins; masterDataLoad becomes init.
				super.setTable(ATTR_FORM_DISPLAY_ORIENTATION, generalTbl.getTable(ATTR_FORM_ORIENTATION_MODE));
				super.setTable(ATTR_FORM_INIT, generalTbl.getTable(ATTR_FORM_MASTERDATALOAD));
				super.setTable(ATTR_FORM_TRANSACTIONALDATALOAD, generalTbl.getTable(ATTR_FORM_TRANSACTIONALDATALOAD));
			}
			if (layoutTbl != null) {
				super.setTable(ATTR_WIDGET_MARGIN, layoutTbl.getTable(ATTR_WIDGET_MARGIN));
				super.setTable(ATTR_FORM_DISPLAY_ORIENTATION, layoutTbl.getTable(ATTR_FORM_DISPLAY_ORIENTATION));
			}

			// PLATFORM Table Attributes
			if (platformTbl != null) {
				// Version 0 platform keys are renamed the same way as in applyFormAttributes:
				// needAppLevelMenu to needAppMenu and globalHeaders and globalFooters to headers
				// and footers.
				super.setTable(ATTR_FORM_TITLEBAR_BG_IMAGE, platformTbl.getTable(ATTR_FORM_TITLEBAR_BG_IMAGE));
				super.setTable(ATTR_FORM_NEEDAPPMENU, platformTbl.getTable(ATTR_FORM_NEEDAPPLEVELMENU));
				super.setTable(ATTR_FORM_PRE_ORIENTATION_CB, platformTbl.getTable(ATTR_FORM_PRE_ORIENTATION_CB));
				super.setTable(ATTR_FORM_ORIENTATION_CB, platformTbl.getTable(ATTR_FORM_ORIENTATION_CB));

				// timout
				super.setTable(ATTR_FORM_IDLETIMEOUT, platformTbl.getTable(ATTR_FORM_IDLETIMEOUT));
				super.setTable(ATTR_FORM_ON_HIDE_CALL_BACK, platformTbl.getTable(ATTR_FORM_ON_HIDE_CALL_BACK));

				// animation
				super.setTable(ATTR_FORM_ANIMATION, platformTbl.getTable(ATTR_FORM_ANIMATION));

				// header
				super.setTable(ATTR_FORM_HEADERS, platformTbl.getTable(ATTR_WIDGET_GLOBAL_HEADERS));
				// footer
				super.setTable(ATTR_FORM_FOOTERS, platformTbl.getTable(ATTR_WIDGET_GLOBAL_FOOTERS));

				// preshowCallback
				Object value = platformTbl.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_PRESHOW_CALL_BACK, value);
					preShowCallback = (value != LuaNil.nil)?(Function)value:null;
				}

				// postshowCallback
				value = platformTbl.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_POSTSHOW_CALL_BACK, value);
					// With a non-nil value the Function cast applies; callFunction is only reached
					// for a nil value, which this branch excludes.
					postShowCallback = (value != LuaNil.nil)?(Function)value:callFunction;
				}

			}

		}

		/*
		 * Platform Table Attribtues
		 */
		if (platformTbl != null) {
			Object value = platformTbl.getTable(ATTR_FORM_AUTO_REVERSE_ANIMATION);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_AUTO_REVERSE_ANIMATION, value);
			}		
			if (platformTbl != null) {
				// The whole platform table is kept under platformSpecific; setTable_internal
				// writes menu position and device menu changes into it.
				super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, platformTbl);
			}
		}
		
		
		
	}

    /**
     * Resolves header and footer templates before each show: container entries are initialized,
     * and string entries are looked up as MVC templates and replaced in the list, so later shows
     * find containers. Names that do not resolve stay strings.
     */
    @SuppressWarnings("unchecked")
    public void initializeTemplates() {
        LuaNil headers = LuaNil.nil;
        //Form can have footer or header or both or none.
        //Check whether the header has been set
        Object formHeaders = super.getTable(ATTR_FORM_HEADERS);
        Vector<Object> headerList;
        if (formHeaders != headers) {
            headerList = ((LuaTable)formHeaders).list;
            for (int i = 0; i < headerList.size(); ++i) {
                Object headerTemplate = headerList.get(i);
                if (headerTemplate instanceof LuaContainer) {
                    ((LuaContainer) headerTemplate).initialize();
                } else if (headerTemplate instanceof String) {
                    Object template = KonyMVCUtils.getTemplate(headerTemplate);// Continue only in case of String Template.
                    if (template != null) {
                        headerList.set(i, template);
                    }
                }
            }
        }

        //Check whether the footer has been set
        Object formFooters = super.getTable(ATTR_FORM_FOOTERS);
        Vector<Object> footerList;
        if (formFooters != headers) {
            footerList = ((LuaTable)formFooters).list;
            for (int i = 0; i < footerList.size(); ++i) {
                Object footerTemplate = footerList.get(i);
                if (footerTemplate instanceof LuaContainer) {
                    ((LuaContainer) footerTemplate).initialize();
                } else if (footerTemplate instanceof String) {
                    Object template = KonyMVCUtils.getTemplate(footerTemplate); // Continue only in case of String Template.
                    if (template != null) {
                        footerList.set(i, template);
                    }
                }
            }
        }
    }

    /**
     * Defaults to true; only a strictly Boolean appLevelWidgetConfig.footer.adjustFormHeight
     * changes it.
     */
    public boolean isFooterAdjustFormHeighEnabled() {
        boolean isHeightAdjustEnabled = true;
        Object attrVal = super.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
        if (attrVal instanceof LuaTable) {
            LuaTable tableAttr = (LuaTable) attrVal;
            attrVal = tableAttr.getTable("footer");
            if (attrVal instanceof LuaTable) {
                tableAttr = (LuaTable) attrVal;
                attrVal = tableAttr.getTable("adjustFormHeight");
                attrVal = CommonUtil.getStrictBooleanValue(attrVal);
                if (attrVal != null) {
                    isHeightAdjustEnabled = (Boolean)attrVal;
                }
            }
        }
        return isHeightAdjustEnabled;
    }

    /**
     * Defaults to false; e.g. appLevelWidgetConfig {footer {enabled true}} makes createKonyForm
     * add the app-level footer.
     */
    public boolean isFooterEnabled() {
        Object attrVal = super.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
        Object result = null;
        if (attrVal instanceof LuaTable) {
            attrVal = ((LuaTable) attrVal).getTable("footer");
            if (attrVal instanceof LuaTable) {
                result = ((LuaTable) attrVal).getTable("enabled");
                result = CommonUtil.getStrictBooleanValue(result);
                if (result != null) {
                    return (Boolean) result;
                }
            }
        }
        return false;
    }

    public boolean isFormOverlay() {
        return this.cameraActive;
    }

    /**
     * Defaults to true; only a strictly Boolean appLevelWidgetConfig.header.adjustFormHeight
     * changes it.
     */
    public boolean isHeaderAdjustFormHeighEnabled() {
        boolean isHeightAdjustEnabled = true;
        Object attrVal = super.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
        if (attrVal instanceof LuaTable) {
            LuaTable tableAttr = (LuaTable) attrVal;
            attrVal = tableAttr.getTable("header");
            if (attrVal instanceof LuaTable) {
                tableAttr = (LuaTable) attrVal;
                attrVal = tableAttr.getTable("adjustFormHeight");
                attrVal = CommonUtil.getStrictBooleanValue(attrVal);
                if (attrVal != null) {
                    isHeightAdjustEnabled = (Boolean)attrVal;
                }
            }
        }
        return isHeightAdjustEnabled;
    }

    /**
     * Defaults to false; e.g. appLevelWidgetConfig {header {enabled true}} makes createKonyForm
     * add the app-level header.
     */
    public boolean isHeaderEnabled() {
        boolean isTempleteEnabled = false;
        Object attrVal = super.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
        if (attrVal instanceof LuaTable) {
            LuaTable tableAttr = (LuaTable) attrVal;
            attrVal = tableAttr.getTable("header");
            if (attrVal instanceof LuaTable) {
                tableAttr = (LuaTable) attrVal;
                attrVal = tableAttr.getTable("enabled");
                attrVal = CommonUtil.getStrictBooleanValue(attrVal);
                if (attrVal != null) {
                    isTempleteEnabled = (Boolean)attrVal;
                }
            }
        }
        return isTempleteEnabled;
    }

    /**
     * True only between a completed initializeForm and the next reset, destroy or failed data
     * load.
     */
    public boolean isReady() {
        return formState == FORM_READY_STATE;
    }

    /**
     * Posted to the main thread; konyForm is read when the runnable runs.
     */
    public void openNavigationDrawer() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                konyForm.openNavigationDrawer();
            }
        });
    }

    /**
     * event is the property name of the callback; an unset one is ignored, a set one is queued
     * with the form and hideProgress true.
     */
    @Override
    public void raiseOnScrollEvent(String event) {
        Object ob= super.getTable(event);
        if (ob != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = ob;
            Bundle data = new Bundle(2);
            data.putSerializable("key0",this);
            data.putSerializable("hideProgress", true);
            msg.setData(data);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * Rebuilds the view from scratch: cleanup records scroll state and backs the form up, then,
     * with an activity, a new view is built, shown and scrolled back. Without an activity the form
     * stays backed up.
     */
    public void refresh() {
        cleanup();
        if (KonyMain.getActivityContext() != null) {
            createKonyForm();
            konyForm.show();
            restoreScrollPos();
        }
    }

    /**
     * Used by developer to register a listener to get call back when the height is changed.
     *
     * @param Iformheightchangelistener
     */
    public void registerFormHeightChangedListener(IFormHeightChangedListener Iformheightchangelistener) {
        // Registered listeners stay until unregistered or until destroy removes them all.
        formHeightListeners.add(Iformheightchangelistener);
    }

    /**
     * Removes every child on the Lua side at once and clears childWidgets; on a live form the same
     * snapshot is removed from the view later on the main thread. Header, footer and segment lists
     * are left alone, and a form not yet initialized is left as it is.
     */
    @SuppressWarnings("unchecked")
    public synchronized void removeAll() {
        ArrayList<LuaWidget> childList = getChildWidgets();
        if(childList == null) return;

        for (int i = 0; i < childList.size(); ++i) {
            LuaWidget child = childList.get(i);
            removeFromLua(child);
        }
        childWidgets.clear();

        if (widgetState == KONY_WIDGET_RESTORE) {

            KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    if (widgetState != KONY_WIDGET_RESTORE) {
                        return;
                    }

                    // The snapshot is never null here, since the method returned earlier in that
                    // case.
                    if(childList == null) return;

                    for (int i = 0; i < childList.size(); ++i) {
                        LuaWidget child = childList.get(i);
                        removeChildWidget(child);
                    }

                    childList.clear();
                }
            });
        }


    }

    /**
     * Used by developer to remove all listeners that are already registered.
     */
    public void removeAllFormHeightChangedListeners() {
        // removeAll with the list itself empties it.
        if(formHeightListeners != null) {
            formHeightListeners.removeAll(formHeightListeners);
        }
    }

    /**
     * pos is checked against childWidgets: out of range gives null, otherwise a one-element array
     * with the widget after remove has handled it.
     */
    public synchronized Object[] removeAt(int pos,Object layoutConf) {

        Object result[] = null;
        int nWidgets = childWidgets.size();
        if (pos >= 0 && pos < nWidgets) {
            LuaWidget luaWidget = childWidgets.elementAt(pos);
            if (luaWidget != null) {
                result = new Object[1];
                result[0] = luaWidget;
                remove(luaWidget,layoutConf);
            }

        }
        return result;
    }

    /**
     * Detaches a child on the Lua side. For a direct child it clears focus, screen-level
     * references and one search box count, never going below zero, and sets the child's id key in
     * the table to null.
     */
    @Override
    public synchronized boolean removeFromLua(Object obj) {
        LuaWidget widget = (LuaWidget)obj;
        boolean retValue = childWidgets.removeElement(widget);
        // A widget that is not a direct child is passed to its parent container for removal, and
        // false is returned either way.
        if (!retValue) {
            LuaWidget parent = widget.getParent();
            if ((parent != null) & (parent instanceof LuaContainer)) {

                ((LuaContainer)parent).remove(widget,null);
            }
            return false;
        }

        LuaWidget focusedWidget = this.focusedWidget2;
        if(widget == focusedWidget){
            this.focusedWidget2 = null;
        }

        String wtype = null;
        if (widget != null) {

            wtype = widget.getType().intern();
        }


        // A container takes this branch and has its children unparented from this form, even if
        // its type name matches a later case.
        if (widget instanceof LuaContainer) {
            ((LuaContainer)widget).unparentAllChildren(this);
        } else if (wtype == "SegmentUI2" ) {
            if (widget instanceof LuaSegUI2) {
                LuaSegUI2 lsegUI = (LuaSegUI2)widget;
                if (lsegUI.isScreenLevel()) {
                    this.segUi2 = null;
                }
            }else if(widget instanceof LuaRecyclerSegUI){
                recyclerSegUI = null;
            }
        } else if (wtype == "Browser") {
            LuaWeb luaWeb = (LuaWeb)widget;
            if (luaWeb.isScreenLevelBrowser()) {
                this.webWidget = null;
            }
        } else if (wtype == "Map") {
            LuaMap map = (LuaMap)widget;
            if (map.isScreenLevel()) {
                this.luaMap = null;
            }

        } else if (wtype == "TabPane") {

            LuaTabWidget tabs = (LuaTabWidget)widget;
            if (tabs.isScreenLevel()) {
                this.tabWidget = null;
            }

        }else if (wtype == "TextBox2") {
            LuaTextField2 textBox2 = (LuaTextField2) widget;
            if(textBox2.isSearchBox()){
                if(this.searchBoxCount > 0)
                    this.searchBoxCount--;
            }
        }
        // Children are stored in the table under their ids, so this drops the form's reference to
        // the widget.
        super.setTable(widget.getID(), null);
        return true;

    }

    /**
     * Removes a child from the live view, optionally after an animation. A null, nil or non-widget
     * argument is ignored.
     */
    @Override
    public void removeInUIThread(Object childToRemove, Object animProps) {

        if (childToRemove == null || childToRemove == LuaNil.nil || !(childToRemove instanceof LuaWidget)) {
            return;
        }

        final LuaWidget widget = (LuaWidget)childToRemove;

        final LuaTable anim = !isValidAnimation(animProps) ? null : (LuaTable)animProps;
        long delay = 0;

        // The delay is given in seconds and scheduled in milliseconds, e.g. 1.5 becomes 1500, and
        // is then set to 0 in the table.
        if (anim != null) {
            Object params = anim.getTable(ATTR_WIDGET_ANIM_DELAY);
            params = CommonUtil.getConvertedParamValue(params, 1);
            if(params != null) {
                delay = (long) (((double) ((Double) params)) * 1000);
                anim.setTable(ATTR_WIDGET_ANIM_DELAY, 0.0D);
            }
            setLayoutAnimator(widget);
        }

        if (anim == null) {
            removeChildWidget(widget);
        } else {
            //If there is a dealy for the animation. Animate the widget and this widget should be removed fromthe UI in the end callback:
            konyForm.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // While the animation runs the child's index is listed in
                    // disappearingChildIndecies; removeChildWidget takes it out again at the end.
                    int index = indexOfChild(widget);
                    if (index != -1) {
                        disappearingChildIndecies.add(index);
                    }

                    widget.setAnimationNow(anim, new IAnimationCallbacks() {
                        @Override
                        public void onAnimationEnd() {
                            // A form backed up before the animation ends skips the removal.
                            if (widgetState == KONY_WIDGET_BACKUP) {
                                return;
                            }
                            // Above API 11 the removal runs straight from the callback; otherwise
                            // it is posted to the view.
                            if (KonyMain.mSDKVersion > 11) {
                                removeChildWidget(widget);
                            } else {
                                konyForm.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeChildWidget(widget);
                                    }
                                });
                            }
                        }
                        @Override
                        public void onAnimationStart() {
                        }
                    });

                }
            }, delay);
        }
    }

    @Override
    public void removeKonyGestureDetector(GestureDetector gestureDetector, int formId) {
        konyForm.removeKonyGestureDetector(gestureDetector,formId);
    }

    @Override
    public void removeKonyScaleGestureDetector(ScaleGestureDetector gestureDetector, int formId) {
        konyForm.removeKonyScaleGestureDetector(gestureDetector, formId);
    }

    public void removedSearchBoxWidgetCount(int noOfSearchTextBox){
        this.searchBoxCount = this.searchBoxCount - noOfSearchTextBox;
    }

    /**
     * Replaces the child at index, which must be within childWidgets, and returns a one-element
     * array with the old widget, or null if nothing was replaced. A live form swaps on the main
     * thread through replaceAtInUI; otherwise the swap happens on the Lua side at once.
     */
    public synchronized Object[] replaceAt(final Object obj, final int index,  final Object layoutConfig) {
        Object result[] = null;
        if (obj != null && obj != LuaNil.nil) {
            int nWidget = childWidgets.size();
            if (index >= 0 && index < nWidget) {
                LuaWidget luaWidget = childWidgets.elementAt(index);
                if (luaWidget != null) {
                    result = new Object[1];
                    result[0] = luaWidget;
                    final LuaWidget widget = luaWidget;
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        KonyMain.runOnMainThread(new Runnable() {
                            public void run() {
                                replaceAtInUI(widget, obj, index, layoutConfig);
                            }
                        });
                    } else {

                        removeFromLua(widget);
                        addWidgetAt(obj, index);
                    }
                }
            }
        }
        return result;
    }
    /**
     * Not assigned in this class, so it holds 0, the same value as SCROLL_MODE_BEGINNING;
     * restoreScrollPos tests it first.
     */
    public static int SCROLL_MODE_POSITION;

    /**
     * Animated replace: the old widget plays the animation at half its duration, the swap happens
     * when it ends, and the new widget plays the same table on the next pre-draw, so the whole
     * replace takes the original duration. Without a valid animation the swap happens at once.
     */
    public void replaceAtInUI(final LuaWidget target, final Object replacement, final int index, final Object animTable) {
        if (target != null) {
            if (isValidAnimation(animTable)) {
                LuaTable animationTable = (LuaTable)animTable;
                Object objValue = CommonUtil.getConvertedParamValue(animationTable.getTable(ATTR_WIDGET_ANIM_DELAY), 1);
                long delay = 0L;
                if (objValue != null) {
                    delay = (long)((Double) objValue * 1000.0D);
                    animationTable.setTable(ATTR_WIDGET_ANIM_DELAY, 0.0D);
                }

                this.setLayoutAnimator(target);
                this.konyForm.postDelayed(new Runnable() {
                    public void run() {
                        Object durationObj = CommonUtil.getConvertedParamValue(((LuaTable)animTable).getTable(ATTR_WIDGET_ANIM_DURATION), 1);
                        double duration;
                        if (durationObj != null && durationObj != LuaNil.nil) {
                            duration = (Double) durationObj;
                            // e.g. a duration of 1.0 becomes 0.5 for each of the two halves.
                            duration /= 2.0D;
                            ((LuaTable)animTable).setTable(ATTR_WIDGET_ANIM_DURATION, duration);
                        }

                        // The end callback is held back until the replacement is done.
                        final LuaTable callbacks = new LuaTable();
                        // The user's animationEnded callback is moved aside so the first half does
                        // not fire it; it is put back before the new widget's animation.
                        Object oldCallback = ((LuaTable)animTable).getTable(ATTR_WIDGET_ANIM_CALLBACKS);
                        if (oldCallback != null && oldCallback != LuaNil.nil) {
                            callbacks.setTable(ATTR_WIDGET_ANIM_ENDED, ((LuaTable) oldCallback).getTable(ATTR_WIDGET_ANIM_ENDED));
                            ((LuaTable) oldCallback).setTable(ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
                        }

                        target.setAnimationNow((LuaTable) animTable, new IAnimationCallbacks() {
                            public void onAnimationStart() {
                            }

                            public void onAnimationEnd() {
                                // The Lua and view swap happens only after the old widget's
                                // animation has finished.
                                LuaForm.this.replaceWidgetInLua(target, replacement, index);
                                if (callbacks != null) {
                                    ((LuaTable) animTable).setTable(ATTR_WIDGET_ANIM_CALLBACKS, callbacks);
                                    ((LuaTable) animTable).setTable(ATTR_WIDGET_ANIM_DELAY, 0.0D);
                                }

                                if (LuaForm.this.widgetState == KONY_WIDGET_RESTORE) {
                                    LuaForm.this.konyForm.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        public boolean onPreDraw() {
                                            if (LuaForm.this.widgetState == KONY_WIDGET_BACKUP) {
                                                return false;
                                            } else {
                                                ((LuaWidget) replacement).setAnimationNow((LuaTable) animTable, null, true);
                                                LuaForm.this.konyForm.getViewTreeObserver().removeOnPreDrawListener(this);
                                                return false;
                                            }
                                        }
                                    });
                                }

                            }
                        });
                    }
                }, delay);
            } else {
                this.replaceWidgetInLua(target, replacement, index);
            }
        }
    }

    /**
     * Marks a ready form for a new transactional data load on its next show; forms in any other
     * state stay as they are.
     */
    public void reset() {
        if (this.formState == FORM_READY_STATE) {
            this.formState = FORM_STATE_DATA_LOAD_PENDING;
        }

    }

    /**
     * Shows with navigation animation, posted to the Lua handler when called on the main thread.
     */
    public void restore() {
        this.postShowLuaForm(true);
    }

    /**
     * Applies the mode recorded by updateFocusState. SCROLL_MODE_POSITION and
     * SCROLL_MODE_BEGINNING are both 0, so beginning mode takes the first branch and scrolls to
     * focusIndex and focusOffset, which updateFocusState has set to 0.
     */
    public void restoreScrollPos() {
        if (this.retainScrollPosition) {
            if (this.formMode == SCROLL_MODE_POSITION) {
                this.scrollToPos(this.focusIndex, this.focusOffset);
            } else if (this.formMode == SCROLL_MODE_BEGINNING) {
                this.scrollToBeginning();
            } else if (this.formMode == SCROLL_MODE_END) {
                this.scrollToEnd();
            } else if (this.formMode == SCROLL_MODE_WIDGET) {
                this.scrollToWidget(this.focusedWidget2);
            }
        }

    }

    /**
     * Without a live view only the intent is recorded, for restoreScrollPos to carry out on the
     * next show.
     */
    public void scrollToBeginning() {
        if (this.widgetState != KONY_WIDGET_RESTORE) {
            this.updateFocusState(SCROLL_MODE_BEGINNING, (LuaWidget)null);
        } else if (this.konyForm != null) {
            this.scrollToPos(0, 0);
        }

    }

    /**
     * Same rule as scrollToBeginning, except that on a live view konyForm is used without a null
     * check.
     */
    public void scrollToEnd() {
        if (this.widgetState != KONY_WIDGET_RESTORE) {
            this.updateFocusState(SCROLL_MODE_END, (LuaWidget)null);
        } else {
            this.konyForm.scrollToEnd();
        }

    }

    public void scrollToPos(int x, int y) {
        if (this.konyForm != null && this.widgetState == KONY_WIDGET_RESTORE) {
            this.konyForm.scrollToXY(x, y);
        }

    }

    /**
     * On a live form the widget's setFocus is posted to the view, and skipped if the activity is
     * gone by then; otherwise the widget is recorded for the next show. null is ignored.
     */
    public void scrollToWidget(final Object arg) {
        if (arg != null) {
            final LuaWidget argAsWidget = (LuaWidget)arg;
            if (this.widgetState == KONY_WIDGET_RESTORE) {
                this.konyForm.post(new Runnable() {
                    public void run() {
                        if (KonyMain.getActContext() != null) {
                            argAsWidget.setFocus();
                        }

                    }
                });
            } else if (this.widgetState != KONY_WIDGET_RESTORE) {
                this.updateFocusState(SCROLL_MODE_WIDGET, argAsWidget);
            }
        }

    }

    @Override
    public synchronized void setAnimation() {
        for (LuaWidget child : this.childWidgets) {
        }
    }

    public void setBackgroundStateForAllContainers() {
        KonyForm form = this.konyForm;
        if (form != null) {
            form.setBackgroundStateForAllViewGroups(form);
        }
    }

    public void setSkin(KonySkin skin) {
        this.konyForm.applySkin(skin);
    }

    /**
     * The flag takes effect at the next createKonyForm, where it forces form type 4.
     */
    public void setFormOverlay(boolean isOverlay) {
        this.cameraActive = isOverlay;
    }

    public void setFocusSkin(LuaSkin skin) {
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void setEnabled(boolean flag) {
    }

    public synchronized void setHeightAndWidthForChilds() {
        for (LuaWidget child : this.childWidgets) {
            child.setWidth();
            child.setHeight();
        }

    }

    @Override
    public void setFontColor(Object[] props) {
    }

    /**
     * Passes child to setLayoutAnimator on every other child; the array is a snapshot of
     * childWidgets.
     */
    @Override
    public synchronized void setLayoutAnimator(LuaWidget child) {
        this.setLayoutAnimator(this.childWidgets.toArray(), child);
    }

    /**
     * The child itself is skipped, so only its siblings are given the animator.
     */
    public void setLayoutAnimator(Object[] views, LuaWidget child) {
        for (Object obj : views) {
            if (obj != child) {
                ((LuaWidget)obj).setLayoutAnimator(child);
            }
        }

    }

    @Override
    public void setKonyGestureDetector(GestureDetector gestureDetector, int numFlicks) {
        this.konyForm.setKonyGestureDetector(gestureDetector, numFlicks);
    }

    @Override
    public void setKonyScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int numFlicks) {
        this.konyForm.setKonyScaleGestureDetector(scaleGestureDetector, numFlicks);
    }

    public void setSplitY(float height) {
        this.formHeight = height;
    }

    /**
     * Accepts "Gray" or "White" in any case, or eight hex digits in RGBA order converted to ARGB,
     * e.g. "FF0000FF". Anything else, such as "#FF0000" or "red", is ignored and the current color
     * stays.
     */
    public void setColorToFormProgressBar(Object color) {
        boolean isValid = false;
        int value = 0;

        if (color.toString().equalsIgnoreCase("Gray")) {
            value = -7829368;
            isValid = true;
        } else if (color.toString().equalsIgnoreCase("White")) {
            value = -1;
            isValid = true;
        } else {
            try {
                String matchRGBA = "^([A-Fa-f0-9]{8})$";
                isValid = Pattern.compile(matchRGBA).matcher(color.toString()).matches();
                if (isValid) {
                    value = LuaSkin.convertRGBAtoARGB(color);
                }
            } catch (PatternSyntaxException e) {
                KonyApplication.getKonyLoggerInstance().log(2, LuaForm.class.getSimpleName(), Log.getStackTraceString(e));
            }
        }

        if (isValid) {
            this.konyForm.setDefaultIndicatorColor(value);
        }

    }

    /**
     * Stores the offset, then scrolls a live view to it; animated is converted as a Boolean and
     * defaults to false.
     */
    public void setContentOffset(Object value, Object animated) {
        super.setTable(ATTR_FORM_CONTENT_OFFSET, value);
        if (value instanceof LuaTable) {
            LuaTable offsetTable = (LuaTable)value;
            long xSize = KonyFlexLayout.UnitSize.makeUnitSize(offsetTable.getTable("x"));
            long ySize = KonyFlexLayout.UnitSize.makeUnitSize(offsetTable.getTable("y"));
            Object animatedObj = CommonUtil.getConvertedParamValue(animated, 0);
            boolean isAnimated = animatedObj == null ? false : ((Boolean) animatedObj).booleanValue();
            if (this.konyForm != null) {
                CommonUtil.getConvertedParamValue(animatedObj, 0);
                this.konyForm.scrollToXY(xSize, ySize, isAnimated);
            }
        }

    }

    /**
     * Stores the unit name; when the view exists, "%", "dp" and "px" (any case) are mapped to
     * their UnitSize constant, applied to the view and passed to the superclass setTable_internal.
     * Other names are stored without any effect.
     */
    public void setDefaultUnit(Object unit) {
        super.setTable("defaultUnitSize", unit);
        if (this.widgetState != KONY_WIDGET_BACKUP) {
            Object objUnit = CommonUtil.getConvertedParamValue(unit, 2);
            if (objUnit != null) {
                String value = (String)objUnit;
                long actualUnit;
                if (value.equalsIgnoreCase("%")) {
                    actualUnit = KonyFlexLayout.UnitSize.PERCENT;
                    this.konyForm.setDefaultUnit(actualUnit);
                    super.setTable_internal("defaultUnitSize", actualUnit);
                } else if (value.equalsIgnoreCase("dp")) {
                    actualUnit = KonyFlexLayout.UnitSize.DIP;
                    this.konyForm.setDefaultUnit(actualUnit);
                    super.setTable_internal("defaultUnitSize", actualUnit);
                } else if (value.equalsIgnoreCase("px")) {
                    actualUnit = KonyFlexLayout.UnitSize.PIXEL;
                    this.konyForm.setDefaultUnit(actualUnit);
                    super.setTable_internal("defaultUnitSize", actualUnit);
                }

            }
        }
    }

    /**
     * The main property write. Most keys are stored as given; the legacy alias only changes the
     * key sent to the view. navigationBarColor and systemUiConfig are checked and stored as null
     * when invalid, and drawer keys go to fields instead of the table. On a live form the key and
     * value then go to setPropertyOnMainThread.
     */
    @Override
    public void setTable(Object key, Object value) {
        // Keys are interned, so they are compared by identity below.
        String propName = ((String) key).intern();
        // Before initialization the value is also kept in pendingProperties, so loadFormConfig can
        // write it back over the configuration tables.
        if (this.formState == FORM_STATE_CREATED) {
            if (this.pendingProperties == null) {
                this.pendingProperties = new HashMap<>();
            }

            this.pendingProperties.put(propName, value);
        }

        // The aliased name is only used for the view update below; the table keeps the name as
        // given.
        String actualProperty = propName;
        if (propName == ATTR_FORM_NEEDAPPLEVELMENU) {
            actualProperty = ATTR_FORM_NEEDAPPMENU;
        }

        if (propName == ATTR_FORM_ORIENTATION_MODE) {
            actualProperty = ATTR_FORM_DISPLAY_ORIENTATION;
        }

        if (propName == ATTR_WIDGET_GLOBAL_HEADERS) {
            actualProperty = ATTR_FORM_HEADERS;
        }

        if (propName == ATTR_WIDGET_GLOBAL_FOOTERS) {
            actualProperty = ATTR_FORM_FOOTERS;
        }

        if (propName == ATTR_FORM_MASTERDATALOAD) {
            actualProperty = ATTR_FORM_INIT;
        }

        boolean isValid;
        // Taken for every key except a non-nil navigationBarColor, which the else branch
        // validates.
        if (propName != ATTR_FORM_NAVIGATION_BAR_COLOR || value == null || value == LuaNil.nil) {
            if (propName == ATTR_FORM_SYSTEM_UI_CONFIG) {
                Object configValue = CommonUtil.getConvertedParamValue(value, 1);
                // e.g. 4 is kept, while 25 or -1 become null, which applySystemUiFlags turns into
                // the default flags.
                if (configValue != null && ((Double)configValue).doubleValue() >= 0.0D && ((Double)configValue).doubleValue() <= 19.0D) {
                    ;
                } else {
                    value = null;
                }

                propName = ATTR_FORM_SYSTEM_UI_CONFIG;
                super.setTable(propName, value);
            } else if (propName == "drawerLayout") {
                // A template name or widget replaces the previous drawer widget in the VM scope;
                // nil leaves the current one in place.
                if (value != null && value != LuaNil.nil) {
                    if (value instanceof String) {
                        value = KonyMVCUtils.getTemplate(value);
                    }

                    if (value != null && value instanceof LuaWidget) {
                        this.replaceParentWidget(this.drawerLayoutWidget, (LuaWidget)value);
                    }
                }
            } else if (propName == "overlapActionBar") {
                // Only a strict Boolean changes overlapActionBar; other values are ignored.
                Object objValue = CommonUtil.getStrictBooleanValue(value);
                if (objValue != null) {
                    this.overlapActionBar = ((Boolean)objValue).booleanValue();
                }
            } else if (propName == "drawerType") {
                if (value != null && value != LuaNil.nil) {
                    ;
                } else {
                    this.drawerType = "temporary";
                }
            } else if (propName == "drawerAlign") {
                if (value != null && value != LuaNil.nil) {
                    ;
                } else {
                    this.drawerType = "left";
                }
            } else if (propName == "drawerWidth") {
                // An empty or nil width gives "50%"; e.g. "70%" is kept as it is.
                if (value != null && value != LuaNil.nil) {
                    value = CommonUtil.getConvertedParamValue(value, 2);
                    String valueAsString = value.toString();
                    if (valueAsString.length() != 0) {
                        this.drawerWidth = valueAsString;
                    } else {
                        this.drawerWidth = "50%";
                    }
                } else {
                    this.drawerWidth = "50%";
                }
            } else if (propName == "drawerOpenIcon") {
                if (value != null && value != LuaNil.nil) {
                    value = CommonUtil.getConvertedParamValue(value, 2);
                    this.drawerOpenIcon = value.toString();
                }
            } else if (propName == "drawerClosedIcon") {
                // An empty or nil closed icon gives "ic_drawer.png".
                if (value != null && value != LuaNil.nil) {
                    value = CommonUtil.getConvertedParamValue(value, 2);
                    String valueAsString = value.toString();
                    if (valueAsString.length() != 0) {
                        this.drawerClosedIcon = valueAsString;
                    } else {
                        this.drawerClosedIcon = "ic_drawer.png";
                    }
                } else {
                    this.drawerClosedIcon = "ic_drawer.png";
                }
            } else if (propName == "drawerShadowColor") {
                if (value != null && value != LuaNil.nil) {
                    value = CommonUtil.getConvertedParamValue(value, 2);
                    this.drawerShadowColor = value.toString();
                }
            } else {
                super.setTable(propName, value);
            }
        } else {

            // e.g. "FF000080" is stored, while "FF0000" fails the eight-digit pattern and null is
            // stored, which applyNavigationBarColor2 treats as the default.
            try {
                isValid = Pattern.compile("^([A-Fa-f0-9]{8})$").matcher(value.toString()).matches();
                if (!isValid) {
                    value = null;
                }

                propName = ATTR_FORM_NAVIGATION_BAR_COLOR;
                super.setTable(propName, value);
            } catch (PatternSyntaxException e) {
                KonyApplication.getKonyLoggerInstance().log(2, LuaForm.class.getSimpleName(), Log.getStackTraceString(e));
            }
        }

        // Only a live form pushes the change to the view; a backed-up form applies the table when
        // createKonyForm runs.
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.setPropertyOnMainThread(actualProperty, value);
        }

    }

    @Override
    public void setFocus() {
    }

	/**
	 * Applies one property to the live view; ignored while backed up, because createKonyForm
	 * applies the whole table later. Keys not handled here do not reach the view.
	 */
	@Override
	public void setTable_internal(Object key, Object value) {

		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}

		// Interned so most keys can be compared by reference with the constants; the later drawer
		// keys use equals.
		String skey = ((String) key).intern();

		if (skey == ATTR_FORM_TITLE)
		{
			konyForm.setTitle((String) value);
		} else if (skey == ATTR_WIDGET_SKIN) {
			if (value != null && value != LuaNil.nil) {

				KonySkin skinObj = Themes.getKonySkin(value);
				if (skinObj != null) {
					((LuaWidget) this).setSkin(skinObj);
				}
				hasTemplates = true;
			}
		} else if (layoutType == 4 && skey == ATTR_WIDGET_PADDING) {
			if (value != LuaNil.nil) {
				konyForm.setPadding(convertPaddingToPixels(value, null));
				konyForm.applyScrollPadding();
				konyForm.getFormLayout().requestLayout();
			}
		} else if (skey == ATTR_FORM_TITLEBAR_SKIN) {
			// The skin is read back from the table instead of value and a copy is applied; version
			// 0 forms drop its background image.
			KonySkin skinObj = Themes.getKonySkin(super.getTable(ATTR_FORM_TITLEBAR_SKIN));
			if (skinObj != null) {
				KonySkin tempSkinObj = new KonySkin(skinObj);
				if (formVersion == 0) {
					tempSkinObj.setBackgroundImageFileName(null);
				}
				konyForm.setTitleSkin(tempSkinObj);
				return;
			}
			return;
		} else if (skey == ATTR_FORM_ON_DEVICEMENU_CALL_BACK) {
			// Also updates platformSpecific and attaches the listener; a nil value keeps whatever
			// listener was attached before.
			if (value != null && value != LuaNil.nil) {
				onDeviceMenuClickCallback = (Function) value;
				LuaTable platformParams = (LuaTable) super.getTable(ATTR_WIDGET_PLATFORMSPECIFIC);
				if (platformParams != null) {
					platformParams.map.put(ATTR_FORM_ON_DEVICEMENU_CALL_BACK, value);
				}
				KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "OnDeviceMenuClick is set as " + onDeviceMenuClickCallback);
				konyForm.setOnDeviceMenuClickListener(this.deviceMenuClickListener);
			}
			return;
		} else if (skey == ATTR_FORM_LAYOUT_TYPE && value != LuaNil.nil) {
			Object obj = CommonUtil.getConvertedParamValue(value, 1);
			if (obj == null) {
				return;
			}
			int type = ((Double) obj).intValue();
			if (type == layoutType) {
				return;
			} else if (type == 2) {
				KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "can't apply Flow Horizontal layout type to Form");
				return;
			}

			if (layoutType == 4) {
				for (LuaWidget child : childWidgets) {
					child.setFlexLayoutParams();
				}
			}
			if (type == 4) {
				for (LuaWidget child : childWidgets) {
					if (!(child instanceof LuaFlexLayout)) {
						throw new LuaError(100, "Error", "can't convert to ResponsiveLayout "
								+ "due to invalid type of child widget:" + child.getTable(ATTR_WIDGET_ID));
					}
					child.setResponsiveFlexLayoutParams();
				}
			}

			layoutType = type;
			konyForm.setLayoutType(type);
			konyForm.getFormLayout().requestLayout();
		} else if (layoutType == 4
				&& (skey == ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX || skey == ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY)) {
			// Gutter changes only matter on responsive forms.
			setFlexLayoutParams(skey, value);
		} else if (skey == ATTR_FORM_MENUPOSITION) {
			// Any number is written to platformSpecific, but only 0 and 1 reach the view.
			if (value != null && value != LuaNil.nil) {
				int i = ((Double) value).intValue();
				LuaTable platformParams = (LuaTable) super.getTable(ATTR_WIDGET_PLATFORMSPECIFIC);
				if (platformParams != null) {
					platformParams.map.put(ATTR_FORM_MENUPOSITION, value);
				}
				if (i == 0 || i == 1) {
					konyForm.setFormMenuPosition(i);
				}
			}
			return;
		} else if (skey == ATTR_FORM_ON_ACTIONBAR_BACK) {
			if (value != null && (value instanceof Function)) {
				konyForm.setActionBarBackListener(this.actionBarBackListener);
			}
			return;
		} else if (skey == ATTR_FORM_SHOW_ACTIONBAR) {
			if (value != null && (value instanceof Boolean)) {
				konyForm.setShowActionBar((Boolean) value);
			}
			return;
		} else if (skey == ATTR_FORM_SHOW_ACTIONBAR_ICON) {
			if (value != null && (value instanceof Boolean)) {
				konyForm.setShowActionBarIcon((Boolean) value);
			}
			return;
		} else if (skey == ATTR_FORM_ACTIONBAR_ICON) {
			if (value != null && (value instanceof String)) {
				konyForm.setActionBarIcon((String) value);
			}
			return;
		} else if (skey == ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON) {
			if (value != null && (value instanceof String)) {
				KonyActionBar.setHomeAsUpIndicator((String) value);
			} else {
				KonyActionBar.setHomeAsUpIndicator(null);
			}
			return;
		} else if (skey == ATTR_FORM_MENU_ICON) {
			if (value != null && (value instanceof String)) {
				KonyActionBar.setAppMenuIcon(true, ((String) value).toString());
			} else {
				// Allow the appMenuIcon to be reset
				KonyActionBar.setAppMenuIcon(false, null);
			}
			return;
		} else if (skey == ATTR_FORM_AUTO_REVERSE_ANIMATION
				|| skey == ATTR_FORM_IN_TRANSITION_CONFIG
				|| skey == ATTR_FORM_OUT_TRANSITION_CONFIG 
				|| skey == ATTR_APPLEVEL_WIDGET_CONFIG) {
			// These are only stored; getFormInAnimation, getFormOutAnimation and the app-level
			// header and footer checks read them.
			super.setTable(skey, value);
			return;
		} else if (skey == ATTR_FORM_MENU_CLICK_ASYNC) {
			// A value that is not a Boolean throws here.
			deviceMenuAsync = ((Boolean) value).booleanValue();
		} else if (skey == ATTR_FORM_DRAWER_LAYOUT) {
			// nil clears the split view widget; any other value must be a LuaWidget.
			if (value == LuaNil.nil) {
				focusedWidget = null;
			} else {
				focusedWidget = (LuaWidget) value;
			}
		} else if (skey == LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
			// A table sets the hint and, from a non-empty label, the accessibility title; nil or
			// null resets the hint.
			if (value != null && value instanceof LuaTable) {
				LuaTable dict = (LuaTable) value;
				String accessibilityText = null;
				Object obj;
				accessibilityText = getAccessibilityText(dict);
				konyForm.setAccessibilityHint(accessibilityText);
				obj = dict.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL);
				if (obj != LuaNil.nil && ((String) obj).length() > 0) {
					konyForm.setAccessibilityTitle(obj.toString());
				} else {
					// Without a label the form title is announced
					accessibilityText = konyForm.getTitle();
					// With no label the current title is announced, or the empty string when there
					// is none.
					konyForm.setAccessibilityTitle(accessibilityText != null ? accessibilityText : "");
				}
			} else if (value == null || value == LuaNil.nil) {
				konyForm.resetAccessibilityHint();
			}
		} else if (skey == ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG) {
			if (value != null && value instanceof LuaTable) {
				LuaTable dict = (LuaTable) value;
				String accessibilityText = null;
				accessibilityText = getAccessibilityText(dict, null);
				KonyActionBar.setActionBarBackButtonAccessibilityHint(accessibilityText);
			} else if (value == null || value == LuaNil.nil) {
				KonyActionBar.setActionBarBackButtonAccessibilityHint("");
			}
			
		} else if (skey == ATTR_FORM_ENABLE_SCROLLING){
			// Converted as a Boolean; the field is kept in step with the view.
			Object obj = CommonUtil.getConvertedParamValue(value, 0);
			if (obj != null && obj != LuaNil.nil) {
				scrollingEnabled = ((Boolean) obj).booleanValue();
				konyForm.setEnableScrolling(scrollingEnabled);
			}
		} else if (skey == ATTR_FORM_SCROLL_DIRECTION) {
			Object obj = CommonUtil.getConvertedParamValue(value, 1);
			if (obj != null && obj != LuaNil.nil) { 
				scrollDirection = ((Double)obj).intValue();
				konyForm.setScrollDirection(scrollDirection);
			}
		} else if (skey == ATTR_FORM_DEFAULT_INDICATOR_COLOR) {
			// nil falls back to the app-level color when one is set, otherwise the view keeps its
			// color.
			if (value!=null && value != LuaNil.nil) {
				setColorToFormProgressBar(value);
			} else if(bAppLevelIndicatorColorSet){
				konyForm.setDefaultIndicatorColor(appLevelIndicatorColor);	
			}
			return;
		} else if (skey == ATTR_FORM_CONTENT_OFFSET ) {
			// Unlike setContentOffset, a change through this path is never animated.
			if (value instanceof LuaTable) {
				LuaTable map = (LuaTable) value;
				long x = KonyFlexLayout.UnitSize.makeUnitSize(map.getTable("x"));
				long y = KonyFlexLayout.UnitSize.makeUnitSize(map.getTable("y"));
				if (konyForm != null) {
					KonyForm form = konyForm;
					form.scrollToXY(x, y, false);
				}
			}
			return;
		} else if (skey == ATTR_FORM_CONTENT_SIZE) {
			if (value instanceof LuaTable) {
				LuaTable map = (LuaTable) value;
				flexParams.contentWidth = KonyFlexLayout.UnitSize.makeUnitSize(map.getTable("width"));
				flexParams.contentHeight = KonyFlexLayout.UnitSize.makeUnitSize(map.getTable("height"));
			}
			return;
		} else if (skey == ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR) {
			Object convertedParamValue = CommonUtil.getConvertedParamValue(value, 0);
			if (convertedParamValue != null && convertedParamValue != LuaNil.nil) {
				konyForm.setHorizontalScrollBarVisibility( (Boolean) convertedParamValue);
			}
			return;
		} else if (skey == ATTR_FORM_VERTICAL_SCROLL_INDICATOR) {
			Object convertedParamValue = CommonUtil.getConvertedParamValue(value, 0);
			if (convertedParamValue != null && convertedParamValue != LuaNil.nil) {
				konyForm.setVerticalScrollBarVisibility((Boolean) convertedParamValue);
			}
			return;
		} else if (skey == ATTR_FORM_PAGING_ENABLED) {
			Object convertedParamValue = CommonUtil.getConvertedParamValue(value, 0);
			if (convertedParamValue != null && convertedParamValue != LuaNil.nil) {
				konyForm.setPagingEnabled((Boolean)convertedParamValue);
			}
			return;
		} else if (skey == "onTouchStart") {
			if (value == null || value == LuaNil.nil) {
				onTouchStartCallback = null;
			} else {
				onTouchStartCallback = (Function) value;
				setTouchListener();
			}
			return;
		} else if (skey == "onTouchMove") {
			if (value == null || value == LuaNil.nil) {
				onTouchMoveCallback = null;
			} else {
				onTouchMoveCallback = (Function) value;
				setTouchListener();
			}
			return;
		} else if (skey == "onTouchEnd") {
			if (value == null || value == LuaNil.nil) {
				onTouchEndCallback = null;
			} else {
				onTouchEndCallback = (Function) value;
				setTouchListener();
			}
			return;
		} else if (skey == "onTouchCancel") {
			if (value == null || value == LuaNil.nil) {
				onTouchCancelCallback = null;
			} else {
				onTouchCancelCallback = (Function) value;
				setTouchListener();
			}
			
			return;
		}else if (skey == ATTR_FORM_STATUS_BAR_COLOR){
		    applyStatusBarColor(value);
			return;
		}else if (skey == ATTR_FORM_STATUS_BAR_HIDDEN){
		    applyStatusBarHidden2(value);
			return;
		}else if (skey == ATTR_FORM_NAVIGATION_BAR_COLOR){
		    applyNavigationBarColor2(value);
			return;
		} else if (skey == ATTR_FORM_SYSTEM_UI_CONFIG){
		    applySystemUiFlags(value);
		    return;
		} else if(skey.equals("drawerLayout")) {
			if(hasNavigationDrawer()) {
				konyForm.setDrawerLayoutWidget(drawerLayoutWidget);
			} else {
				throw new LuaError("Error: Can't set drawerLayout without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("drawerWidth")) {
			if(hasNavigationDrawer()) {
				if(drawerWidth != null)
					konyForm.setDrawerWidth(drawerWidth);
			} else {
				throw new LuaError("Error: Can't set drawerWidth without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("drawerShadowColor")) {

			if(hasNavigationDrawer()) {
				if(drawerShadowColor != null) {
					konyForm.setDrawerShadowColor(drawerShadowColor);
				}
			} else {
				throw new LuaError("Error: Can't set drawerShadowColor without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("drawerOpenIcon")) {
			if(hasNavigationDrawer()) {
				if(drawerOpenIcon != null) {
					konyForm.setDrawerOpenIcon(drawerOpenIcon);
				}
			} else {
				throw new LuaError("Error: Can't set drawerOpenIcon without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("drawerClosedIcon")) {
			if(hasNavigationDrawer()) {
				if(drawerClosedIcon != null) {
					konyForm.setDrawerCloseIcon(drawerClosedIcon);
				}
			} else {
				throw new LuaError("Error: Can't set drawerClosedIcon without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("navigationDrawerListeners")) {
			// The toggle listener is attached once a listeners table exists; clearing it later
			// leaves the listener attached, and its events then return without a callback.
			if(value != null && value != LuaNil.nil) {
				konyForm.setDrawerToggleListener(this.drawerToggleListener);
			}
			return;
		} else if(skey.equals("swipeFromLeftEdgeForWatchFormDismiss")) {
			// Converted as a Boolean; a value that does not convert is ignored.
			if(value != null && value != LuaNil.nil) {
				Object obj = CommonUtil.getConvertedParamValue(value, 0);
				if(obj != null) {
					konyForm.setSwipeFromLeftEdgeForFormDismiss((boolean) obj);
				}
			}
			return;
		}  else if(skey.equals(ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS)) {
			// A value that does not convert detaches the scroll position listener.
			Object obj = CommonUtil.getConvertedParamValue(value, 0);
			if(obj != null && obj != LuaNil.nil) {
				konyForm.setOnScrollWidgetPositionEnable((boolean)obj, this.scrollPositionListener);
			} else {
				konyForm.setOnScrollWidgetPositionEnable(false, null);
			}
			return;
		} else if(skey.equals(ATTR_FORM_ENABLE_SYSTEM_GESTURE)){
			// See applySystemGesture; it requests a relayout because this path only runs on a live
			// form.
			applySystemGesture(value);
			return;
		}
	}
	
	/**
	 * Creates the drag relay only once per view; cleanup nulls dragMotionEvent, so the next view
	 * gets a new one. Motion events are passed to handleDragEvent.
	 */
	@Override
	public void setTouchListener(){
		if(KonyAutomationUtil.checkAutomationMode()){
			super.setAutomationTouchListener();
		}
		// Creating it once keeps several touch callbacks from installing separate listeners.
		if(dragMotionEvent == null){
			dragMotionEvent = new RaiseMotionEvent() {
				@Override
				public void raiseEvent(MotionEvent event) {
					handleDragEvent(event);
				}
			};
			konyForm.setRaiseMotionEventListener(dragMotionEvent);
		}
	}

	@Override
	public void setWidth(int v) {
		// No Implementation
	}

	@Override
	public void setWeight() {
		// No Implementation
	}

	@Override
	public void setVisibility(boolean isVisible) {
		// No Implementation
	}

	@Override
	public void updateTouchDragging(boolean shouldTouch) {
		// No Implementation
	}

	@Override
	public void updateTouchTracking(boolean shouldTrack) {
		// No Implementation
	}

	/**
	 * Shows the view. A nested call during a show is logged and ignored. A backed-up form is
	 * rebuilt first or, without an activity, only remembered as KonyMain.currentformID. A pending
	 * transactional data load runs before konyForm.show.
	 */
	public void show(boolean animation) {
		KonyMain.isPendingCallingOnForeGroundCallback = false;
		KonyMain.isPendingCallingOnBackGroundCallback = false;
		// Catches a show started from inside one already running, such as from a callback it
		// triggers.
		if(showInProgress){
			KonyApplication.getKonyLoggerInstance().log(2, "LuaForm", "Form Show called from PreShow Callback");
			return;
		}
		showInProgress = true;
		try {
			// The early return below still runs the finally block, but skips the postShow setup.
			if(widgetState == KONY_WIDGET_BACKUP) {
				if(KonyMain.getActContext() == null)
				{
					KonyMain.currentformID = this.getFormUniqueID();
					return;
				}
				else{
					createKonyForm();
				}
			}
			// A form with no widgets in any list, no data widgets and no templates throws LuaError
			// 603.
			if(	childWidgets.size() == 0 && detachableWidgets.size() == 0 &&
					bottomLevelWidgets.size() == 0 && bottomWidgets.size() == 0 &&
					formHeaderWidgets.size() == 0 && !hasDataWidgets  && !hasTemplates)
				throw new LuaError("Form not initialized properly.", 603);

			// A form that reset has marked pending reloads its data here, going to READY before
			// the callback.
			if(formState == FORM_STATE_DATA_LOAD_PENDING && super.getTable(ATTR_FORM_TRANSACTIONALDATALOAD) != LuaNil.nil){
				formState = FORM_READY_STATE;
				raiseTransactionalDataLoad();
			}
			konyForm.show();
			applySystemUiFlags(super.getTable(ATTR_FORM_SYSTEM_UI_CONFIG));
			// Scroll restoration is posted so it runs after the view has been shown.
			konyForm.post(new Runnable(){
				@Override
				public void run() {
					restoreScrollPos();
				}});
		} finally {
			// Cleared even on the early return and on errors, so one failed show does not block
			// later ones.
			showInProgress = false;
		}
		// postShow is read again from the table so a callback set since construction is used.
		Object obj = super.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
		postShowCallback =  (obj != LuaNil.nil) ? (Function)obj : null;
		// The postShow hook is installed for version 1 forms, the first layout after creation or
		// destroy, and shows without animation; it is a layout listener that removes itself.
		if(formVersion == 1 || !layoutDone || !animation){
			konyForm.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					// The first layout after app start reports AppLoad with the milliseconds since
					// appinitTime, then clears the flag so it is only reported once.
					if(KonyStartupInitializer.appOnCreateTriggered){						
						JSONObject loadDurObj = new JSONObject();					
						Long l = System.currentTimeMillis() - KonyStartupInitializer.appinitTime;
						try {
							loadDurObj.put("loaddur", l.intValue());
						} catch (JSONException e) {
							KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
						}	
						if(KonyPlatformEventListener.isActive()){
							KonyPlatformEventListener.reportUIEvent(LuaForm.this, "AppLoad",KonyMain.getAppName(), loadDurObj);
						}
						KonyStartupInitializer.appOnCreateTriggered = false;                    			
					}
					// postShow is posted to the Lua handler, and dropped if the form was backed up
					// before this layout.
					if(LuaForm.this.widgetState != LuaWidget.KONY_WIDGET_BACKUP)
						KonyMain.getLuaHandler().post(new Runnable() {
							@Override
							public void run() {
								LuaForm.this.raisePostShowCallbacks();
							}
						});
					// Set after the first layout, so later animated shows of a version 0 form skip
					// both preShow and this hook.
					layoutDone = true;
				}
			});
		}


	}

	/**
	 * Navigation entry point, run off the main thread by postShowLuaForm. Without an activity it
	 * records the form as KonyMain.currentformID, reports library init success if that is in
	 * progress, and stops. Otherwise it initializes the form and its templates on this thread and
	 * blocks until the main thread has made it current.
	 */
	public void showLuaForm(boolean animate){
		KonyMain.isPendingCallingOnForeGroundCallback = false;
		KonyMain.isPendingCallingOnBackGroundCallback = false;
		final boolean animation = animate;
		if(KonyMain.getActContext() == null)
		{
			KonyMain.currentformID = this.getFormUniqueID();
			if (KonyStartupInitializer.isLibrary && KonyLibrary.initState == KonyStartupInitializer.LIBRARY_INIT_INPROGRESS) {
				// no activity context
				KonyLibrary.libraryInitializationStatus(KonyStartupInitializer.LIBRARY_INIT_SUCCESS, null);	
			}
			return;
		}
		else{
			KonyMain.currentAppformID = this.getFormUniqueID();
			// Showing the form that is already current keeps previousAppFormID unchanged.
			if (!KonyMain.currentAppformID.equals(KonyMain.getActContext().getCurrentFormId())) {
				KonyMain.previousAppFormID = KonyMain.getActContext().getCurrentFormId();
			}
		}

		// Initialization happens here, before the main thread is involved, so the init callbacks
		// run on this thread.
		if(formState == FORM_STATE_CREATED){
			initializeForm();
		}
		initializeTemplates();

		// preShow runs for version 1 forms, for shows without animation and before the first
		// layout; an animated show of an already laid-out version 0 form skips it.
		if(formVersion == 1 || !animation || !layoutDone){
			raisePreShowCallback();
		}
		// The activity is read again on the main thread because it may be gone by then; in that
		// case only the id is remembered.
		SyncRunnable showForm = new SyncRunnable(new Runnable() {
			@Override
			public void run() {
				KonyMain actContext = KonyMain.getActContext();
				if(actContext != null)
					actContext.setCurrentLuaForm(LuaForm.this, animation);
				else
					KonyMain.currentformID = LuaForm.this.formUniqueId;

			}
		}, false);
		KonyMain.showFormOnMainThread(showForm);
		// Blocks this thread until the main-thread runnable has finished.
		showForm.waitForComplete();
	}

	/**
	 * Goes through getTable, so printing a new form can run its initialization.
	 */
	@Override
	public String toString() {
		return "Form: " + getTable(ATTR_WIDGET_ID);
	}

	/**
	 * Removing a listener that was never registered does nothing.
	 */
	public void unregisterFormHeightChangedListener(IFormHeightChangedListener listener){
		formHeightListeners.remove(listener);		
	}

	/**
	 * Returns the child widgets wrapped in a LuaTable, or an empty Vector when there are none.
	 */
	public synchronized  Object[] widgets() {
		ArrayList<LuaWidget> widgets = getChildWidgets();
		// A form not yet initialized gives the empty Vector, as does a form with no children.
		if(widgets != null && widgets.size() >0 ){
			Vector<LuaWidget> v = new Vector<LuaWidget>(widgets);
			LuaTable widgetTable = new LuaTable();
			widgetTable.addAll(v);
			return new Object[]{widgetTable};
		}
		return new Object[]{new Vector<LuaWidget>()};
	}}
