/*
 * Backs the script-facing start, stop and update foreground-service calls, and relays notification
 * actions back to script callbacks. Each call validates its arguments and normalizes the script
 * config into notificationConfig and actionCallbacks via storeNotificationConfig. It then sends a
 * command intent to KonyForegroundService through controlForegroundService. While started, the
 * singleton is registered as an activity lifecycle listener, so onStart and onStop toggle the
 * notification. Taps and buttons come back as extras or broadcasts; dispatchActionType and
 * invokeActionCallback look up the stored callback by label and post it to the main handler.
 */
package com.solvavo.api.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

import com.solvavo.api.i18n.KonyI18n;

public class KonyForegroundServiceConnectionManager extends KonyActivityLifeCycleListener {
    /**
     * Maps an action label to its script callback. Every storeNotificationConfig rebuilds it, and
     * the static invoke methods read it through the singleton.
     */
    LinkedHashMap<String, Object> actionCallbacks;
    /**
     * Normalized config sent with action 1 and 3 intents. It holds the localized title, the body
     * (empty by default), auto-hide (true by default) and the list of action labels.
     */
    LuaTable notificationConfig;

    // NotificationConfig keys
    static String titleKey = "title";
    static String bodyKey = "body";
    static String autoHideKey = "autoHideNotificationInForeground";
    static String actionsKey = "actions";
    private String actionTypeKey = "actionType";
    private String actionTextKey = "actionText";
    private String actionCallbackKey = "actionCallback";
    /**
     * Keys read from each action table and from the top-level script config.
     */
    private String clickCallbackKey = "onNotificationClick";

    private KonyForegroundServiceConnectionManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance, and class initialization
     * guarantees there is only one.
     */
    private static class InstanceHolder {
        private final static KonyForegroundServiceConnectionManager instance = new KonyForegroundServiceConnectionManager();
    }

    public static KonyForegroundServiceConnectionManager getInstance() {
        return KonyForegroundServiceConnectionManager.InstanceHolder.instance;
    }

    @Override
    public void onStart() {
        // Action 2 asks the service to leave foreground, which removes the notification only when
        // auto-hide is on.
        controlForegroundService(true, 2);
    }

    @Override
    public void onStop() {
        // Action 1 resends the stored config with the current KonyMain.isActivityInForeground
        // value, so the service decides again whether to show the notification.
        controlForegroundService(true, 1);
    }

    /**
     * JS API to start foreground service
     *
     * @param params args passed to startForegroundService JS API
     */
    public synchronized void startForegroundService(final Object[] params) {
        // Validate params
        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.startForegroundService()");
        }
        Object fgServiceTypeObj = CommonUtil.convertToType(params[0], 1);
        // params[0] must convert to 1001; the result is cast to Double. Because intValue
        // truncates, 1001.7 also passes.
        if (fgServiceTypeObj == null || ((Double) fgServiceTypeObj).intValue() != 1001) {
            throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to kony.application.startForegroundService()");
        }
        if (!(params[1] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid type of notification config passed to kony.application.startForegroundService()");
        }
        // Check for notification permission
        if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !KonyForegroundServicePermissions.isNotificationPermissionGranted()) {
            // Without notification permission, on TIRAMISU targets and devices, the call returns
            // silently and nothing is stored or started.
            return;
        }
        if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On UPSIDE_DOWN_CAKE and later, storing the config, starting the service and
            // registering the listener wait for the location permission result, and happen only on
            // a grant.
            KonyForegroundServicePermissions.PermissionCallbacks callbacks = new KonyForegroundServicePermissions.PermissionCallbacks() {
                @Override
                public void permissionGranted() {
                    LuaTable notificationConfig = (LuaTable) params[1];
                    storeNotificationConfig(notificationConfig);
                    controlForegroundService(true, 1);
                    KonyMain.addActivityLifeCycleListener(KonyForegroundServiceConnectionManager.this);
                }

                @Override
                public void permissionDenied(int errorType, String message) {
                    // A missing manifest background permission is raised as a LuaError from inside
                    // the callback; other denials are only logged.
                    if (errorType == KonyForegroundServicePermissions.KONYLOC_ECODE_BACKGROUND_PERMISSION_UNAVAILABLE) {
                        // Throw error
                        throw new LuaError(
                            2300,
                            "PermissionError",
                            "GeoLocation : Permission Denied : Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml"
                        );
                    }
                    KonyApplication.getLogger().log(0, "KonyForegroundService", message);
                }
            };
            KonyForegroundServicePermissions.requestLocationPermission(callbacks);
            return;
        }
        // Store notification params
        LuaTable notificationConfig = (LuaTable) params[1];
        // The config must be stored before controlForegroundService, because the start intent
        // copies the notificationConfig field.
        storeNotificationConfig(notificationConfig);
        // Start service foreground
        controlForegroundService(true, 1);
        // Add lifecycle listener
        KonyMain.addActivityLifeCycleListener(this);
    }

    /**
     * JS API to stop foreground services
     *
     * @param params arguments from JS API
     */
    public synchronized void stopForegroundService(final Object[] params) {
        // Validate params
        if (params == null || params.length < 1) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.stopForegroundService()");
        }
        // Check for notification permission
        if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !KonyForegroundServicePermissions.isNotificationPermissionGranted()) {
            // Here the permission check comes before the type check. Without permission, an
            // invalid type therefore returns silently instead of throwing.
            return;
        }
        Object fgServiceTypeObj = CommonUtil.convertToType(params[0], 1);
        if (fgServiceTypeObj == null || ((Double) fgServiceTypeObj).intValue() != 1001) {
            throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to kony.application.stopForegroundService()");
        }
        // Stop service
        controlForegroundService(false, null);
        // Remove lifecycle listener
        KonyMain.removeActivityLifeCycleListener(this);
    }

    /**
     * JS API call to update the currently running Foreground Service notification
     * @param params Notification config parameters
     */
    public synchronized void updateForegroundNotification(Object[] params) {
        // Validate params
        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.updateForegroundNotification()");
        }
        Object fgServiceTypeObj = CommonUtil.convertToType(params[0], 1);
        if (fgServiceTypeObj == null || ((Double) fgServiceTypeObj).intValue() != 1001) {
            throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to kony.application.updateForegroundNotification()");
        }
        if (!(params[1] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid type of foregroundService notificationCofig passed to kony.application.updateForegroundNotification()");
        }
        // Check for notification permission
        if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !KonyForegroundServicePermissions.isNotificationPermissionGranted()) {
            return;
        }
        // Store notification params
        LuaTable notificationConfig = (LuaTable) params[1];
        // Replaces the stored callbacks as well, so actions removed from the config no longer
        // fire.
        storeNotificationConfig(notificationConfig);
        // Update notification config
        controlForegroundService(true, 3);
    }

    /**
     * A function to separately handle controlling of Foreground Service
     *
     * @param startOperation start / stop operation
     * @param action      extra operation params
     */
    private void controlForegroundService(boolean startOperation, Integer action) {
        Intent serviceIntent = new Intent(KonyMain.getAppContext(), KonyForegroundService.class);
        if (action != null) {
            serviceIntent.putExtra("ForegroundServiceActionType", action.intValue());
            // Only start and update carry the config and the visibility flag; action 2 sends just
            // its type.
            if (action.intValue() == 1
                    || action.intValue() == 3) {
                serviceIntent.putExtra("fgNotificationObject", notificationConfig);
                serviceIntent.putExtra("isActivityInForeground", KonyMain.isActivityInForeground);
            }
        }
        // Every command except stop goes through startService, so each one reaches onStartCommand.
        if (startOperation) {
            // Notify the service (for any update)
            KonyMain.getAppContext().startService(serviceIntent);
        } else {
            // Stop service
            KonyMain.getAppContext().stopService(serviceIntent);
        }
    }

    /**
     * Invokes the callback registered for the given foreground service action type
     *
     * @param fgServiceActionType foreground service action type
     */
    public static void dispatchActionType(int fgServiceActionType) {
        // 5 comes from the launch-activity button's extra. Every other value, including the
        // content tap's 6, selects the click callback.
        if (fgServiceActionType == 5) {
            invokeActionCallback(KonyForegroundService.launchActivityActionLabel);
        }

        else {
            invokeActionCallback(KonyForegroundService.notificationClickActionLabel);
        }
    }

    /**
     * This invokes the action callbackId specified at JS side
     *
     * @param callbackActionTitle title of the action whose callback is invoked
     */
    public static void invokeActionCallback(String callbackActionTitle) {
        // Nothing happens when no config was stored, when the label has no callback, or when there
        // is no main handler.
        if (getInstance().actionCallbacks != null) {
            Object actionCallback = getInstance().actionCallbacks.get(callbackActionTitle);
            if (actionCallback != null) {
                Message actionCallbackMsg = Message.obtain();
                actionCallbackMsg.what = 1;
                actionCallbackMsg.obj = actionCallback;
                KonyMain.getActContext();
                Handler handler = KonyMain.getMainHandler();
                if (handler != null) {
                    handler.sendMessage(actionCallbackMsg);
                }
            }
        }
    }

    /**
     * The receiver to handle notification actions
     */
    public static class KonyForegroundServiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Check if action type is notification
            if (intent.getIntExtra("ForegroundServiceActionType", 0) == 4) {
                String actionTitle = intent.getStringExtra("ForegroundServiceNotificationActionTitle");
                invokeActionCallback(actionTitle);
            }
        }
    }

    /**
     * Stores the notification and related config in memory to be used by foreground service
     *
     * @param luaNotificationConfig notification config from JS
     */
    private void storeNotificationConfig(LuaTable luaNotificationConfig) {
        if (luaNotificationConfig != null) {
            // Title (Mandatory)
            Object title = CommonUtil.convertToType(luaNotificationConfig.getTable(titleKey), 2);
            // When the title converts to null, this throws before notificationConfig is replaced,
            // so the previous config and callbacks stay in effect.
            if (title == null) {
                // Throw error
                throw new LuaError(100, "Error", "Mandatory property notification title is missing or Invalid for to start Foreground Service");
            }
            this.notificationConfig = new LuaTable();
            // Each text goes through an i18n lookup and falls back to the raw text when the lookup
            // returns null.
            String localizedTitle = (String) KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[]{title});
            notificationConfig.setTable(titleKey, localizedTitle != null ? localizedTitle : (String) title);

            // Body (Optional)
            Object body = CommonUtil.convertToType(luaNotificationConfig.getTable(bodyKey), 2);
            if (body != null) {
                String localizedBody = (String) KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[]{body});
                notificationConfig.setTable(bodyKey, localizedBody != null ? localizedBody : (String) body);
            } else {
                notificationConfig.setTable(bodyKey, "");
            }
            // Auto hide (Optional)
            Object autoHide = CommonUtil.convertToType(luaNotificationConfig.getTable(autoHideKey), 0);
            notificationConfig.setTable(autoHideKey, autoHide != null ? (boolean) autoHide : true);
            // actionCallbacks
            actionCallbacks = new LinkedHashMap<>();
            // Check for onclick callback
            Object onNotificationClick = luaNotificationConfig.getTable(clickCallbackKey);
            // The click callback is stored under the click label, the same key dispatchActionType
            // uses for content taps.
            if (onNotificationClick != null && onNotificationClick != LuaNil.nil) {
                actionCallbacks.put(KonyForegroundService.notificationClickActionLabel, onNotificationClick);
                // Hard-code because in next layers we don't have actionText & actionType
                notificationConfig.setTable(clickCallbackKey, KonyForegroundService.notificationClickActionLabel);
            }
            // Actions (Optional)
            Object param;
            if ((param = luaNotificationConfig.getTable(actionsKey))!=LuaNil.nil) {
                if (!(param instanceof LuaTable)) {
                    KonyApplication.getLogger().log(1, "KonyForegroundService", "Invalid notification actions provided for Foreground Service");
                    // Returning here keeps the title, body, auto-hide and click callback but
                    // leaves no actions entry, so the notification shows no buttons.
                    return;
                }
                LuaTable luaActions = (LuaTable) param;
                if (luaActions != null) {
                    // Get action names
                    Vector<LuaTable> actions = luaActions.list;
                    LuaTable actionsLuaConfig = new LuaTable();
                    notificationConfig.setTable(actionsKey, actionsLuaConfig);
                    for (LuaTable actionConfig : actions) {
                        // Validate action text
                        Object actionText = CommonUtil.convertToType(actionConfig.getTable(actionTextKey), 2);
                        // An action without usable text is logged and skipped; the remaining
                        // actions are still processed.
                        if (actionText == null) {
                            KonyApplication.getLogger().log(1, "KonyForegroundService", "Mandatory property notification action text is missing or Invalid for to start Foreground Service");
                            continue;
                        }
                        String localizedActionText = (String) KonyI18n.createKonyI18n(KonyMain.getAppContext()).getLocalizedString(new Object[]{actionText});
                        actionText = localizedActionText != null ? localizedActionText : (String) actionText;
                        Object actionType = CommonUtil.convertToType(actionConfig.getTable(actionTypeKey), 1);
                        // The type defaults to 11002 when absent. Any value other than 11001
                        // yields a broadcast button.
                        int action_type = 11002;
                        if (actionType != null) {
                            action_type = ((Double) actionType).intValue();
                        }
                        Object actionCallback = actionConfig.getTable(actionCallbackKey);
                        // Hard-code because of Launch activity in next layers
                        if (action_type == 11001) {
                            // Type 11001 replaces the label with launchActivityActionLabel, so
                            // buildNotification makes it a launch-activity button. For example,
                            // text Open with type 11001 is shown as Launch Activity.
                            actionText = KonyForegroundService.launchActivityActionLabel;
                        }
                        actionsLuaConfig.add(actionText);
                        // Labels keep list order, but a repeated label overwrites the earlier
                        // callback. Two buttons both named Stop therefore both invoke the last
                        // Stop callback.
                        actionCallbacks.put((String) actionText, actionCallback);
                    }
                }
            }
        }
    }

}
