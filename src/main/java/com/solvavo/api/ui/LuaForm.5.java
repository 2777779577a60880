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
 * Form widget that turns native UI events into Lua callbacks. Most callbacks are looked up from
 * the form's attribute table on each event and queued on the Lua handler as a Message, with the
 * form under key0. The device-menu callback can instead run inline, and the sync device-back check
 * always runs inline.
 */
public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
    public static int FORM_STATE_CREATED;
    public static int FORM_STATE_SHOWN;
    public static HashSet<LuaWidget> updatedWidgetList;
    /**
     * Static registry of every constructed form, keyed by getFormUniqueID and filled in the
     * constructor.
     */
    private static ConcurrentHashMap<String, LuaForm> formsByUniqueId;
    public static String ATTR_FORM_ORIENTATION_CB;
    public static String ATTR_FORM_PRE_ORIENTATION_CB;
    public static String ATTR_FORM_ON_HIDE_CALL_BACK;
    public static String ATTR_FORM_ON_DEVICE_BACK;
    public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;
    public static String ATTR_FORM_SCROLL_EVENTS;
    public static String ATTR_FORM_SCROLL_ON_REACH_BEGIN;
    public static String ATTR_FORM_SCROLL_ON_REACH_END;
    public static String ATTR_FORM_SCROLL_ON_PULL;
    public static String ATTR_FORM_SCROLL_ON_PUSH;
    public static String ATTR_FORM_ON_ACTIONBAR_BACK;
    public int formState;
    public Vector<LuaWidget> childWidgets;
    private Object actionBarBackValue;
    private Object deviceMenuValue;
    private Object hideCallback;
    private Object deviceBackCallback2;
    private Function orientationCallback;
    private Function preOrientationCallback;
    private Function drawerOpenedCallback;
    private Function drawerClosedCallback;
    private Function drawerSlideCallback;
    private Function drawerStateCallback;
    private KonyMenuItemListener menuItemListener;
    private KonyForm.DrawerToggleListener drawerToggleListener;
    private LuaWidget drawerLayoutWidget;
    private String drawerAlign;
    private String drawerType;
    private String drawerWidth;
    private String drawerShadowColor;
    private String drawerOpenIcon;
    private String drawerClosedIcon;
    private boolean drawerEnabled;
    private KonyForm.preOrientationChangeListener preOrientationListener;
    private KonyForm.onOrientationChangeListener orientationListener;
    private KonyForm.OnActionBarBackListener actionBarBackListener;
    private KonyForm.onDeviceBackListener deviceBackListener;
    private KonyForm.onHideListener hideListener;
    private KonyForm.onDeviceMenuClickListener deviceMenuClickListener;
    public MessageQueue.IdleHandler idleHandler;
    public IOnKonyPullPushEventsListener pullPushListener;
    private int formMode;
    private Object[] formArgs;
    /**
     * Chooses between running the device-menu callback inline, which lets its errors propagate,
     * and posting it to the Lua handler.
     */
    private boolean deviceMenuAsync;
    private boolean scrollingEnabled;
    /**
     * Copy-on-write, so notification can iterate safely while listeners are added or removed.
     */
    private CopyOnWriteArrayList<IFormHeightChangedListener> formHeightListeners;
    private float formHeight;
    private LuaWidget focusedWidget;
    private LuaWidget focusedWidget2;
    public RaiseMotionEvent dragMotionEvent;
    private KonyFlexLayout.IOnScrollWidgetPosition scrollPositionListener;
    private KonyFlexLayout.OnFormHeightChangedListener formHeightChangedListener;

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
                // The callback is looked up again on every event, so reassigning the attribute in
                // Lua takes effect on the next rotation. Nil clears the cached field and nothing
                // is queued, while a non-nil value that is not a Function fails the cast.
                Object callback = LuaForm.invokeSuperGetTable4(LuaForm.this, LuaForm.ATTR_FORM_PRE_ORIENTATION_CB);
                LuaForm.this.preOrientationCallback = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.preOrientationCallback != null) {
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = LuaForm.this.preOrientationCallback;
                    // The Bundle size is only an initial capacity, so all three entries still fit.
                    Bundle data = new Bundle(2);
                    data.putSerializable("key0", LuaForm.this);
                    // Orientation travels as a number: 2.0 for landscape, 1.0 for portrait.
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
                // Same per-event lookup as the pre-orientation listener: nil clears the field and
                // skips the message.
                Object callback = LuaForm.invokeSuperGetTable2(LuaForm.this, LuaForm.ATTR_FORM_ORIENTATION_CB);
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
                // The callback only runs later on the Lua handler, so its result cannot affect the
                // return value.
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

                // Always false, whether or not a callback was found and queued.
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
                // Asynchronous variant: the callback is queued with the form under key0, and no
                // result comes back to the caller.
                Object callback = LuaForm.invokeSuperGetTable5(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICE_BACK);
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
                Object callback = LuaForm.invokeSuperGetTable3(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICE_BACK);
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
                // Locks the form while walking childWidgets, so other code synchronized on the
                // form cannot change the list mid-loop. Only direct children get the flex hide
                // callback, and those calls finish before the form's own onHide callback is even
                // queued.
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
                // A JSON failure is only logged. The UI event is still reported, just without the
                // duration.
                try {
                    eventData.put("formdur", LuaForm.this.getTimeSpentInThisForm().intValue());
                } catch (JSONException e) {
                    KonyApplication.getKonyLoggerInstance()
                            .log(0, "LuaForm", " formtime json Exception ::" + e.toString());
                }
                LuaForm form = LuaForm.this;
                form.reportUIEvent("FormOnHide", (String) form.getTable(LuaWidget.ATTR_WIDGET_ID), eventData);

                // The user callback is queued last, after the child hide callbacks and the UI
                // event report.
                Object callback = LuaForm.invokeSuperGetTable1(LuaForm.this, LuaForm.ATTR_FORM_ON_HIDE_CALL_BACK);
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
                Object callback = LuaForm.getSuperTableEntry(LuaForm.this, LuaForm.ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
                LuaForm.this.deviceMenuValue = callback != LuaNil.nil ? (Function) callback : null;
                if (LuaForm.this.deviceMenuValue != null) {
                    // deviceMenuAsync is false from the constructor, so by default the callback
                    // runs inline and its errors reach the caller. A LuaError is rethrown as is,
                    // and anything else is wrapped in a LuaError with code 605.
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
                        // Posted to the Lua handler. The runnable reads deviceMenuValue when it
                        // runs, not when it is posted, so a later lookup that reassigns the field
                        // changes what gets executed.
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
                // Returning false removes this handler after one run, so each registration
                // triggers a single VM gc at the next idle point.
                KonyMain.getVM().gc((Object[]) null);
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
                // Menu items without a callback are ignored. Any other value must be a Function,
                // or the cast throws here before anything is queued.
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
                // Each check only tests whether the scrollEvents table holds the key; the callback
                // itself is fetched again when the event fires. A non-nil scrollEvents that is not
                // a LuaTable fails the cast.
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
                    // Looked up at event time, so a callback removed from scrollEvents after the
                    // enable check is silently skipped.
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

            // Intentionally empty, since this listener keeps no pull or push state of its own.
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
                // Both Java null and Lua nil mean there is no drawer listeners table, and a
                // missing entry inside it skips the event.
                if (listeners != null && listeners != LuaNil.nil) {
                    Object callback = ((LuaTable) listeners).getTable("onDrawerSlide");
                    if (callback != LuaNil.nil) {
                        LuaForm.this.drawerSlideCallback = (Function) callback;
                        // The assignment above can still leave this null if the table returned a
                        // Java null rather than nil.
                        if (LuaForm.this.drawerSlideCallback != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = LuaForm.this.drawerSlideCallback;
                            Bundle nbl = new Bundle(2);
                            nbl.putSerializable("key0", LuaForm.this);
                            // The offset travels as a Float under key1, next to the form under
                            // key0.
                            nbl.putSerializable("key1", Float.valueOf(slideOffset));
                            // Drawer events pass hideProgress true, while orientation events pass
                            // false and hide and menu events omit it.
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
                            // The drawer state is forwarded unchanged as an Integer under key1.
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
                // The size is read once, so the list must not shrink while this runs, or get(i)
                // goes past the end.
                int size = LuaForm.this.childWidgets.size();

                for (int i = 0; i < size; ++i) {
                    LuaWidget widget = (LuaWidget) LuaForm.this.childWidgets.get(i);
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
                // The height is stored in a static on LuaWidget, shared by every form, and
                // listeners receive that shared value. The copy-on-write list is iterated over a
                // snapshot, so a listener may add or remove listeners during the loop without
                // breaking it.
                LuaWidget.formHeight = formHeight;
                Iterator iterator = LuaForm.this.formHeightListeners.iterator();

                while (iterator.hasNext()) {
                    IFormHeightChangedListener listener = (IFormHeightChangedListener) iterator.next();
                    listener.onFormHeightChanged(LuaWidget.formHeight);
                }

            }
        };
        // formArgs is stored before applyFormAttributes runs. Every listener field above is
        // already assigned by then, and before registerGestures.
        this.formArgs = args;
        this.applyFormAttributes(args);
        // Every form is registered in the static map under its unique ID. ConcurrentHashMap
        // rejects a null key, and a second form with the same ID replaces the earlier entry.
        formsByUniqueId.put(this.getFormUniqueID(), this);
        this.formState = FORM_STATE_CREATED;
        this.registerGestures();
        // The static set is replaced each time any form is constructed, which drops entries
        // gathered before.
        updatedWidgetList = new HashSet();
    }

}
