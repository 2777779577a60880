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
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a Lua-backed form. It turns native events such as orientation, back, hide, menu, scroll,
 * pull and push, drawer and height changes into Lua callback invocations. Most of them are queued
 * as messages to the Lua handler with the form under key0.
 */
public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
    public static HashSet<LuaWidget> updatedWidgetList;
    public static String ATTR_FORM_ON_HIDE_CALL_BACK;
    public static String ATTR_FORM_ORIENTATION_CB;
    public static String ATTR_FORM_PRE_ORIENTATION_CB;
    public static String ATTR_FORM_ON_DEVICE_BACK;
    public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;
    public static String ATTR_FORM_SCROLL_EVENTS;
    public static String ATTR_FORM_SCROLL_ON_REACH_BEGIN;
    public static String ATTR_FORM_SCROLL_ON_REACH_END;
    public static String ATTR_FORM_SCROLL_ON_PULL;
    public static String ATTR_FORM_SCROLL_ON_PUSH;
    public static String ATTR_FORM_ON_ACTIONBAR_BACK;
    public static int FORM_STATE_CREATED;

    public static int FORM_STATE_SHOWN;
    /**
     * This is a registry of live forms keyed by their unique id. Entries are added at the end of
     * construction.
     */
    private static ConcurrentHashMap<String, LuaForm> formsByUniqueId;
    private Function drawerOpenedCallback;
    private Function preOrientationCallback;
    private Object actionBarBackValue;
    private Function drawerSlideCallback;
    private Object hideCallback;
    private Function orientationCallback;
    private Function drawerStateCallback;
    private Object onDeviceMenuClickCallback;
    private Function drawerClosedCallback;
    private Object deviceBackCallback2;

    /**
     * A new form starts in the CREATED state.
     */
    public int formState = LuaForm.FORM_STATE_CREATED;
    /**
     * Child widgets are held in a synchronized Vector with an initial capacity of 10.
     */
    public Vector<LuaWidget> childWidgets = new Vector(10);
    private LuaWidget currentWidget;
    private int lastFormState;
    private Object[] formArgs;
    private boolean deviceMenuAsync2;
    private LuaWidget focusedWidget;
    private boolean scrollingEnabled;
    private LuaWidget drawerLayoutWidget;
    private String drawerAlign;
    private String drawerType;
    private String drawerWidth;
    private String drawerShadowColor;
    private String drawerOpenIcon;
    private String drawerClosedIcon;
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
     * A copy-on-write list is used here so that iterating it never needs a lock.
     */
    private CopyOnWriteArrayList<IFormHeightChangedListener> formHeightListeners;
    private float formHeight;
    public RaiseMotionEvent dragMotionEvent;
    private KonyForm.DrawerToggleListener drawerToggleListener;
    private KonyFlexLayout.IOnScrollWidgetPosition scrollPositionListener;
    private KonyFlexLayout.OnFormHeightChangedListener formHeightChangedListener;
    public int formVersion;

    /**
     * All listeners are built before initLuaForm runs, so they already exist when initialisation
     * and registration take place.
     */
    public LuaForm(LuaTable baseTable, LuaTable widgetsTable, LuaTable metaTable, int formVersion) {
        // The initial capacity passed to the container is the combined entry count of the three
        // tables, and a null table counts as zero. For example, tables with 4, 10 and 3 entries
        // give a capacity of 17.
        super(0, (baseTable != null ? baseTable.map.size() : 0) + (widgetsTable != null ? widgetsTable.map.size() : 0) + (metaTable != null ? metaTable.map.size() : 0), 1f, true);
        this.currentWidget = null;
        // The previous state starts as SHOWN, which differs from formState, which starts as
        // CREATED.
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
        this.preOrientationListener = new KonyForm.preOrientationChangeListener() {
            @Override
            public void preOrientationChange(boolean landscape) {
                // The callback is looked up again on every orientation change, so a reassignment
                // from Lua takes effect on the next event. A nil attribute becomes null, and then
                // nothing is posted.
                Object cb = LuaForm.getFormPreOrientationCallback(LuaForm.this, LuaForm.ATTR_FORM_PRE_ORIENTATION_CB);
                LuaForm.this.preOrientationCallback = (Function)(cb != LuaNil.nil ? cb : null);
                if (LuaForm.this.preOrientationCallback != null) {
                    Message callBack = Message.obtain();
                    callBack.what = 7;
                    callBack.obj = LuaForm.this.preOrientationCallback;
                    Bundle data = new Bundle(2);
                    data.putSerializable("key0", LuaForm.this);
                    // Orientation is passed as a double, 2 for landscape and 1 otherwise.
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
                Object cb = LuaForm.getFormOrientationCallback(LuaForm.this, LuaForm.ATTR_FORM_ORIENTATION_CB);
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
                // A non-nil attribute must be a Function, otherwise the cast throws here.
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

                // This always returns false, even when a callback was queued. The callback runs
                // later on the Lua handler, so its result cannot be returned.
                return false;
            }
        };
        this.deviceBackListener = new KonyForm.onDeviceBackListener() {
            @Override
            public void onDeviceBackClick() {
                Object cb = LuaForm.getFormDeviceBackCallback(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICE_BACK);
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

            // This is the synchronous variant. It runs the callback on the calling thread and
            // returns its first result. A null or empty result gives false, and so does a nil
            // callback. Any exception is logged and also gives false, including the
            // ClassCastException from a non-Boolean first result.
            public boolean onDeviceBackClickSync() {
                Object cb = LuaForm.invokeSuperGetTable3(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICE_BACK);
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
                // The lock on the form is held while child widgets are walked, and it is released
                // before the analytics report and the callback post. The order is fixed: flex
                // layouts and user widgets get their own hide callbacks first, then the FormOnHide
                // event is reported, and only then is the form's hide callback queued.
                synchronized(LuaForm.this) {
                    if(LuaForm.this.childWidgets != null) {
                        for(int i = 0; i < LuaForm.this.childWidgets.size(); ++i) {
                            LuaWidget widget = (LuaWidget)LuaForm.this.childWidgets.get(i);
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
                    // The time spent is truncated to an int. If the put fails, the error is only
                    // logged and the event is still reported, without a formdur entry.
                    eventData.put("formdur", LuaForm.this.getTimeSpentInThisForm().intValue());
                } catch (JSONException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " formtime json Exception ::" + e.toString());
                }

                LuaForm.this.reportUIEvent("FormOnHide", (String)LuaForm.this.getTable(LuaWidget.ATTR_WIDGET_ID), eventData);
                Object cb = LuaForm.getFormOnHideCallback(LuaForm.this, LuaForm.ATTR_FORM_ON_HIDE_CALL_BACK);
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
        this.deviceMenuClickListener = new KonyForm.onDeviceMenuClickListener() {
            public void onDeviceMenuClick() {
                Object cb = LuaForm.getSuperTableEntry(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
                LuaForm.this.onDeviceMenuClickCallback = cb != LuaNil.nil ? (Function)cb : null;
                if(LuaForm.this.onDeviceMenuClickCallback != null) {
                    // When the async flag is false, the callback runs on the calling thread and
                    // the caller sees its failure. Any non-LuaError is wrapped in a LuaError with
                    // code 605. When the flag is true, the callback is posted to the Lua handler
                    // and any error is thrown on that handler's thread instead.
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
        this.idleHandler = new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                KonyMain.getVM().gc((LuaTable)null);
                // Returning false removes this handler after its first run, so each registration
                // triggers exactly one VM gc when the queue goes idle.
                return false;
            }
        };
        this.menuItemListener = new KonyMenuItemListener() {
            public void onClickKonyMenuItem(KonyMenuItem item) {
                // A menu item whose callback is nil is ignored. Any other value is cast to
                // Function and posted.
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
                // These checks report a scroll event as enabled only when the scrollEvents table
                // exists and has a non-nil entry for that event. A non-table scrollEvents value
                // fails the cast.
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

            // Each scroll handler reads the callback again at event time and posts it with the
            // form as its only argument. When either the table or the entry is nil, nothing is
            // sent.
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
                // The drawer listeners table is checked against both Java null and LuaNil before
                // it is cast.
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
                            // Drawer events set hideProgress to true, while the orientation posts
                            // set it to false.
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
                            // The slide offset is boxed as a Float. The state change below is
                            // boxed as an Integer.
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
                // The child count is read once before the loop starts.
                int size = LuaForm.this.childWidgets.size();

                for(int x = 0; x < size; ++x) {
                    LuaWidget obj = (LuaWidget)LuaForm.this.childWidgets.get(x);
                    LuaForm.this.raiseWidgetScrollLocationOnScreen(obj);
                }
            }
        };
        this.formHeightChangedListener = new KonyFlexLayout.OnFormHeightChangedListener() {
            public void onFormHeightChanged(int newFormHeight) {
                // The new height is written to the static LuaWidget field, which every widget
                // shares, before listeners are notified. Each listener then receives that shared
                // value.
                LuaWidget.formHeight = newFormHeight;
                // The copy-on-write list lets listeners add or remove themselves during this loop
                // without a ConcurrentModificationException. Such changes only take effect on the
                // next notification.
                Iterator iterator = LuaForm.this.formHeightListeners.iterator();

                while(iterator.hasNext()) {
                    IFormHeightChangedListener listener = (IFormHeightChangedListener)iterator.next();
                    listener.onFormHeightChanged(LuaWidget.formHeight);
                }

            }
        };
        this.formVersion = formVersion;
        this.initLuaForm(baseTable, widgetsTable, metaTable, formVersion);
        // Registration happens only after initLuaForm, so the unique id is read from a fully
        // initialised form. ConcurrentHashMap rejects null keys, so a null id makes this put throw
        // and the constructor fail. A second form with the same id replaces the earlier entry.
        formsByUniqueId.put(this.getFormUniqueID(), this);
        this.registerGestures();
        // formState is reset to CREATED after initialisation and gesture registration, so anything
        // either step wrote to it is overwritten.
        this.formState = LuaForm.FORM_STATE_CREATED;
        // The static set is replaced every time any form is constructed, so every new form starts
        // with an empty shared set and entries collected before this point are dropped.
        updatedWidgetList = new HashSet();
    }

}
