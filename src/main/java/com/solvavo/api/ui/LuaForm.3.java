package com.solvavo.api.ui;
import android.os.Bundle;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of Lua form object
 */
public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
	
	public int formVersion;
	
    public static int FORM_STATE_CREATED;
    public static int FORM_STATE_SHOWN;
    public int formState = FORM_STATE_CREATED;

    // Runs a Lua VM garbage collection once the message queue is idle
    public MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
		@Override
		public boolean queueIdle() {
			KonyMain.getVM().gc(null);
			// Returning false removes this handler from the queue after it runs, so each
			// registration yields exactly one VM collection.
			return false;
		}
	};
    
    /**
     * Shared by every form and keyed by the form's unique id; a later form with the same id
     * replaces the earlier entry.
     */
    private static ConcurrentHashMap<String, LuaForm> formsByUniqueId;
    
	private String formUniqueId;
	
	public static String ATTR_FORM_ENABLE_SCROLLING;
	public static String ATTR_FORM_RETAIN_SCROLLPOSITION;

	public Vector<LuaWidget> childWidgets = new Vector<LuaWidget>(10);

	private Function preShowCallback;
	private Function postShowCallback;
	public static String ATTR_FORM_PRESHOW_CALL_BACK;
	public static String ATTR_FORM_POSTSHOW_CALL_BACK;
	public static String ATTR_FORM_ON_HIDE_CALL_BACK;
	public static String ATTR_FORM_ORIENTATION_CB;
	public static String ATTR_FORM_PRE_ORIENTATION_CB;
	public static String ATTR_FORM_ON_DEVICE_BACK;
	public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;
	private Function orientationCallback;
	private Function preOrientationCallback;
	private Function deviceBackCallback;
	private Object deviceBackCallback2;
	private Object hideCallback;
	private boolean retainScrollPosition = false;
    public static String ATTR_FORM_SCROLL_EVENTS;
    public static String ATTR_FORM_SCROLL_ON_REACH_BEGIN;
    public static String ATTR_FORM_SCROLL_ON_REACH_END;
    public static String ATTR_FORM_SCROLL_ON_PULL;
    public static String ATTR_FORM_SCROLL_ON_PUSH;
    public static String ATTR_FORM_ON_ACTIONBAR_BACK;
	public static HashSet<LuaWidget> updatedWidgetList;
	private LuaWidget focusedWidget2 = null;
	private Object onDeviceMenuClickCallback;
	private Object actionBarBackValue;
	private int formMode = FORM_STATE_SHOWN;
	private Object[] formArgs = null;
	private boolean deviceMenuAsync = false;
	private LuaWidget focusedWidget = null;
	private boolean scrollingEnabled = true; 
	
	
	private LuaWidget drawerLayoutWidget = null;
	private String drawerAlign = null;
	private String drawerType = null;
	private String drawerWidth = null;
	private String drawerShadowColor = null;
	private String drawerOpenIcon = null;
	private String drawerClosedIcon = null;
	private boolean overlapActionBar = true;
	private Function drawerOpenedCallback;
	private Function drawerClosedCallback;
	private Function drawerSlideCallback;
	
	/**
	 * Looks up the action bar back callback each time it fires, so changes made from Lua after
	 * creation take effect.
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
			// Always reports the event as not consumed; the callback is only queued and never
			// affects the return value.
			return false;
		}
	};
	/**
	 * The asynchronous back variant queues the callback, while the synchronous variant below runs
	 * it and returns its answer.
	 */
	private KonyForm.onDeviceBackListener deviceBackListener = new KonyForm.onDeviceBackListener() {
		@Override
		public void onDeviceBackClick() {
			Object entryObj = LuaForm.invokeSuperGetTable5(LuaForm.this, ATTR_FORM_ON_DEVICE_BACK);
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

		@Override
		public boolean onDeviceBackClickSync() {
			Object entryObj = LuaForm.invokeSuperGetTable3(LuaForm.this, ATTR_FORM_ON_DEVICE_BACK);
			deviceBackCallback2 = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (deviceBackCallback2 != null) {
				try {
					// Runs the Lua callback inline on the calling thread with the form as its only
					// argument, unlike the other listeners, which post to the Lua handler.
					Object objarray[] = ((Function) deviceBackCallback2).execute(new Object[] {LuaForm.this});
					if (objarray != null && objarray.length > 0) {
						// The first return value decides the result. A non-Boolean value throws
						// inside the try, so it is logged and the method returns false.
						return (Boolean) objarray[0];
					}
				} catch (Exception e) {
					KonyApplication.getKonyLoggerInstance().log(2,
					                                            "LuaForm", Log.getStackTraceString(e));
				}
			}
			// False is the result when no callback is set, when it returns nothing, or when it
			// fails.
			return false;
		}
	};

	private KonyForm.onHideListener hideListener = new KonyForm.onHideListener() {
		@Override
		public void onHideCallback() {
			// Holds the form's lock while walking the children so the child list is read under the
			// same monitor as other synchronized form code.
			synchronized (LuaForm.this) {
				if (childWidgets != null) {
					for (int i = 0; i < childWidgets.size(); ++i) {
						LuaWidget w = childWidgets.get(i);
						// Flex layouts and user widgets get their own hide callbacks before the
						// form's hide callback is dispatched.
						if(w instanceof LuaFlexLayout) {
							((LuaFlexLayout) w).raiseFlexOnHideCallback();
						}
						if (w instanceof KonyUserWidget) {
							((KonyUserWidget) w).raiseFlexOnHideCallback();
						}
					}
				}
			}
			
				JSONObject formattr = new JSONObject();
				try {
					// Time spent in the form is truncated to an int before it is reported; a JSON
					// failure is only logged, and the event is still reported with the object as
					// built so far.
					formattr.put("formdur", getTimeSpentInThisForm().intValue());
				}
				catch (JSONException e) {
					KonyApplication.getKonyLoggerInstance().log(0,
                            "LuaForm", " formtime json Exception ::" + e.toString());
				}
				reportUIEvent("FormOnHide",(String)getTable(LuaWidget.ATTR_WIDGET_ID), formattr);
			
			Object entryObj = LuaForm.invokeSuperGetTable1(LuaForm.this, ATTR_FORM_ON_HIDE_CALL_BACK);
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
	private KonyForm.onDeviceMenuClickListener deviceMenuClickListener = new KonyForm.onDeviceMenuClickListener() {
		public void onDeviceMenuClick() {
			Object entryObj = LuaForm.getSuperTableEntry(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
			onDeviceMenuClickCallback = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (onDeviceMenuClickCallback != null) {
				// With deviceMenuAsync false, the callback runs on the current thread and any
				// failure propagates to the caller as a LuaError.
				if(!deviceMenuAsync){
					try{
						((Function) onDeviceMenuClickCallback).execute(new Object[] {LuaForm.this});
					}catch(Exception e){
						KonyApplication.getKonyLoggerInstance().log(0,
						                                            "LuaForm", ""+e.getMessage());
				        if (e instanceof LuaError)
				        	throw (LuaError) e;
				        // Non-Lua exceptions are wrapped with error code 605, and LuaErrors are
				        // rethrown unchanged.
				        throw new LuaError("Error in form OnDeviceMenuClick callback. "+e.getMessage(), 605);
					}
				} else {
					// In async mode the callback runs later on the Lua handler's thread, so its
					// errors surface there and not to the menu click caller.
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

	private KonyMenuItemListener menuItemListener = new KonyMenuItemListener() {
		public void onClickKonyMenuItem(KonyMenuItem item) {
			// Menu items whose callback is nil are ignored; any other value is cast to Function
			// when the message is built.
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

	private KonyForm.preOrientationChangeListener preOrientationListener = new KonyForm.preOrientationChangeListener() {
		public void preOrientationChange(boolean isLandscape) {
			Object entryObj = LuaForm.invokeSuperGetTable4(LuaForm.this, ATTR_FORM_PRE_ORIENTATION_CB);
			preOrientationCallback = (entryObj == LuaNil.nil) ? null : (Function) entryObj;
			if (preOrientationCallback != null) {
				Message m = Message.obtain();
				m.what = 7;
				m.obj = preOrientationCallback;
				Bundle b = new Bundle(2);
				b.putSerializable("key0", LuaForm.this);
				// The orientation goes to Lua as a number: 2 for landscape, 1 otherwise.
				b.putDouble("key1", isLandscape ? 2 : 1);
				b.putSerializable("hideProgress", false);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}
	};

	private KonyForm.onOrientationChangeListener orientationListener = new KonyForm.onOrientationChangeListener() {
		public void onOrientationChanged(boolean isLandscape) {
			Object entryObj = LuaForm.invokeSuperGetTable2(LuaForm.this, ATTR_FORM_ORIENTATION_CB);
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
	 * Reads show, scroll and scrolling settings from the form table once; later table changes to
	 * these keys do not update the fields.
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
			// The entry must already be a Boolean; it is cast without conversion.
			retainScrollPosition = (Boolean) entryObj;
		}
		
		entryObj = super.getTable(ATTR_FORM_ENABLE_SCROLLING);
        if (entryObj != LuaNil.nil) {
            // Scrolling is enabled unless the converted value is non-null; a null conversion keeps
            // the default of true.
            entryObj = CommonUtil.getConvertedParamValue(entryObj, 0);
            if(entryObj != null) {
                scrollingEnabled = (Boolean)entryObj;
            }            
        }
		
		// Registers this form in the shared id map during construction, before gestures are
		// registered.
		formsByUniqueId.put(getFormUniqueID(), this);
		
		registerGestures();
		// Every new form starts in the created state regardless of earlier forms.
		formState = FORM_STATE_CREATED;
		updatedWidgetList = new HashSet<LuaWidget>();
    }

	/**
	 * Each check reads the scroll events table on every call, so it reflects the table's current
	 * contents.
	 */
	public IOnKonyPullPushEventsListener pullPushListener = new IOnKonyPullPushEventsListener() {
		
		@Override
		public boolean isPushToRefreshEnable() {
			Object entryObj = getTable(ATTR_FORM_SCROLL_EVENTS);
			
			// The scroll events entry, when present, is cast to LuaTable, and an event counts as
			// enabled only when its own entry is non-nil.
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
			// Each scroll event queues its Lua callback with the form as the single argument; a
			// missing table or entry sends nothing.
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
	 * A copy-on-write list lets listeners be added or removed while height notifications iterate
	 * over it.
	 */
	private CopyOnWriteArrayList<IFormHeightChangedListener> formHeightListeners = new CopyOnWriteArrayList<IFormHeightChangedListener>();
	private float formHeight = 0.0f;
	
	public RaiseMotionEvent dragMotionEvent=null;

	private KonyForm.DrawerToggleListener drawerToggleListener = new KonyForm.DrawerToggleListener() {
		@Override
		public void onDrawerOpened() {
			// Drawer callbacks come from the navigationDrawerListeners table; a null or nil table
			// and a nil entry both skip dispatch.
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
				// hideProgress is true for drawer events, while orientation events send false.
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
				// The slide offset is passed to Lua as the second argument, after the form.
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
				b.putSerializable("key1", newState);
				b.putSerializable("hideProgress", true);
				m.setData(b);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(m);
			}
		}
	};
	
	/**
	 * Only direct children of the form are visited; each child raises its own scroll position
	 * callback.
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
	
	private KonyFlexLayout.OnFormHeightChangedListener formHeightChangedListener = new KonyFlexLayout.OnFormHeightChangedListener() {
		public void onFormHeightChanged(int newHeight) {
			// The new height is stored in a static field shared by all widgets before the form's
			// listeners are told about it.
			LuaWidget.formHeight = newHeight;
			for (IFormHeightChangedListener listener : formHeightListeners) {
				listener.onFormHeightChanged(LuaWidget.formHeight);
			}
		}
	};
}
