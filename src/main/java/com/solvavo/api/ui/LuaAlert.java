package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * An alert of the scripts (kony.ui.Alert): a message dialog of an info, error or confirmation type
 * whose handler hears the user's answer. The alerts that are showing are kept in alertsList.
 */
public class LuaAlert extends LuaWidget {
    public static String ATTR_ALERT_MESSAGE = "message";
    public static String ATTR_ALERT_TYPE = "alertType";
    public static String ATTR_ALERT_TITLE = "alertTitle";
    public static String ATTR_ALERT_YES_LABEL = "yesLabel";
    public static String ATTR_ALERT_NO_LABEL = "noLabel";
    public static String ATTR_ALERT_ICON = "alertIcon";
    public static String ATTR_ALERT_HANDLER = "alertHandler";
    public static String ATTR_ALERT_ICON_POSITION = "iconPosition";

    /** The KonyAlert views of the alerts that are showing, oldest first. */
    public static final ArrayList<KonyAlert> alertsList = new ArrayList<KonyAlert>();

    private KonyAlert alert;

    public LuaAlert(LuaTable config) {
        super(config, null);
    }

    public static ArrayList<KonyAlert> getAlertsList() {
        return alertsList;
    }

    /** Shows an alert from its config table (args[0]); returns the alert. */
    public static Object createAlert(Object[] args) {
        if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
            return null;
        }
        final LuaAlert luaAlert = new LuaAlert((LuaTable) args[0]);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                luaAlert.show();
            }
        });
        return luaAlert;
    }

    /** Dismisses the alert given as args[0]. */
    public static void dismissAlert(Object[] args) {
        if (args != null && args.length > 0 && args[0] instanceof LuaAlert) {
            final LuaAlert luaAlert = (LuaAlert) args[0];
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    luaAlert.dismiss();
                }
            });
        }
    }

    /** Dismisses every alert that is showing. */
    public static void dismissAlerts() {
        for (KonyAlert shown : new ArrayList<KonyAlert>(alertsList)) {
            shown.dismissAlertDialog(false);
        }
        alertsList.clear();
    }

    @Override
    public String getType() {
        return "Alert";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return ATTR_ALERT_MESSAGE;
    }

    private void show() {
        alert = new KonyAlert(KonyMain.getActContext());
        Object value = getTable(ATTR_ALERT_TYPE);
        if (value instanceof Number) {
            alert.setAlertType(((Number) value).intValue());
        }
        value = getTable(ATTR_ALERT_TITLE);
        if (value != LuaNil.nil) {
            alert.setTitle(value.toString());
        }
        value = getTable(ATTR_ALERT_YES_LABEL);
        if (value != LuaNil.nil) {
            alert.setYesLabel(value.toString());
        }
        value = getTable(ATTR_ALERT_NO_LABEL);
        if (value != LuaNil.nil) {
            alert.setNoLabel(value.toString());
        }
        value = getTable(ATTR_ALERT_ICON);
        if (value != LuaNil.nil) {
            alert.setAlertIconImg(value);
        }
        value = getTable(ATTR_ALERT_ICON_POSITION);
        if (value instanceof Number) {
            alert.setIconPosition(((Number) value).intValue());
        }
        value = getTable(ATTR_ALERT_MESSAGE);
        alert.setMessage(value != LuaNil.nil ? value.toString() : "");
        final Object handler = getTable(ATTR_ALERT_HANDLER);
        alert.setAlertHandler(new KonyAlert.AlertHandler() {
            @Override
            public void alerthandler(boolean response) {
                alertsList.remove(alert);
                if (handler instanceof Function) {
                    postCallback((Function) handler, Boolean.valueOf(response));
                }
            }
        });
        alertsList.add(alert);
        alert.show();
    }

    private void dismiss() {
        if (alert != null && alertsList.contains(alert)) {
            alert.dismissAlertDialog(false);
            alertsList.remove(alert);
        }
    }
}
