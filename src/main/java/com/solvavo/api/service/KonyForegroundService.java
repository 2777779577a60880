/*
 * A started, unbound service that shows the foreground notification and acts on commands encoded
 * in the ForegroundServiceActionType extra. Action 1 starts or refreshes the foreground
 * notification, 2 leaves foreground, and 3 refreshes the notification only if the service is
 * already in foreground. The config arrives as a serialized LuaTable in the intent.
 * buildNotification turns it into a notification whose tap and buttons either launch the app or
 * broadcast to KonyForegroundServiceBroadcastReceiver. autoHideNotification carries over between
 * commands, so the last start or update decides whether a later stop removes the notification.
 */
package com.solvavo.api.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class KonyForegroundService extends Service {
    /**
     * Set in onCreate, which runs before onStartCommand, so the command handlers use it without a
     * null check.
     */
    private NotificationManager notificationManager;

    // Extra identifier for foreground service
    public static String foregroundServiceExtraKey = "foregroundService";
    /**
     * These labels are keys into the connection manager's callback map. A content tap resolves to
     * notificationClickActionLabel, and the launch-activity button resolves to
     * launchActivityActionLabel.
     */
    public static String notificationClickActionLabel = "Notification OnClick";
    public static String launchActivityActionLabel = "Launch Activity";

    /**
     * Stays true until a start or update config supplies a value. The stop command reads it to
     * decide whether to leave foreground.
     */
    private boolean autoHideNotification = true;

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // create a channel to show notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(android.R.string.unknownName);
            // Must equal the channel id used in buildNotification, because on Android O and later
            // a notification posted to an unknown channel is not shown.
            String channelId = "channel_01";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public KonyForegroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    /**
     * Build a notification using given config
     *
     * @param notificationConfig notification config
     * @return Notification
     */
    private Notification buildNotification(LuaTable notificationConfig) {
        Context context = KonyMain.getAppContext();
        String pkgName = context.getPackageName();
        // Finds the small icon by drawable name in the app package; getIdentifier yields 0 when
        // the name is not found.
        int icon = context.getResources().getIdentifier(KonyMain.getNotificationIconName(), "drawable", pkgName);
        String channelId = "channel_01";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(icon)
                .setContentTitle(notificationConfig.getTable("title").toString())
                .setContentText(notificationConfig.getTable("body").toString());
        Intent resultIntent = new Intent();
        resultIntent.setClassName(pkgName, KonyMain.getLauncherActivityClassName());
        // Extra 6 marks a tap on the notification body. dispatchActionType sends any value other
        // than 5 to the click callback.
        resultIntent.putExtra(foregroundServiceExtraKey, 6);
        // Compatibility as per OS
        resultIntent.setPackage(pkgName);
        int pendingIntentFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        }
        // Uses request code 0, while the launch action below uses 1. PendingIntent matching
        // ignores extras, so the distinct codes keep the two activity intents from being merged.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, pendingIntentFlag);
        builder.setContentIntent(resultPendingIntent);

        // Process actions
        Object param;
        // The actions entry is a list of label strings prepared by storeNotificationConfig. A
        // missing or non-table value adds no buttons.
        if ((param = notificationConfig.getTable("actions")) != LuaNil.nil && param instanceof LuaTable) {
            LuaTable luaActions = (LuaTable) param;
            int requestCode = 0;
            for (Object objAction: luaActions.list){
                String notificationActionLabel = objAction.toString();
                // The click label is skipped because taps are already delivered through the
                // content intent.
                if (notificationActionLabel.equals(notificationClickActionLabel))
                    continue;
                // Handling launch activity action type
                if (launchActivityActionLabel.equals(notificationActionLabel)) {
                    // Click action to launch activity
                    Intent intent = new Intent();
                    intent.setClassName(pkgName, KonyMain.getLauncherActivityClassName());
                    // Extra 5 is mapped by dispatchActionType to the launch-activity callback.
                    intent.putExtra(foregroundServiceExtraKey, 5);
                    // Compatibility as per OS
                    intent.setPackage(pkgName);
                    pendingIntentFlag = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent, pendingIntentFlag);
                    builder.addAction(0, notificationActionLabel, pIntent);
                    continue;
                }
                // Handling other action types
                Intent actionIntent = new Intent(this, KonyForegroundServiceConnectionManager.KonyForegroundServiceBroadcastReceiver.class);
                actionIntent.putExtra("ForegroundServiceNotificationActionTitle", notificationActionLabel);
                actionIntent.putExtra("ForegroundServiceActionType", 4);
                // Compatibility as per OS
                actionIntent.setPackage(pkgName);
                pendingIntentFlag = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same request code, so a rebuilt notification carries its current labels.
                    pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                } else {
                    pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                }
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(this, requestCode, actionIntent, pendingIntentFlag);
                builder.addAction(0, notificationActionLabel, actionPendingIntent);
                // Only broadcast actions advance the counter. For example, labels [A, Launch
                // Activity, B] get broadcast request codes 0 and 1, separate from the activity
                // codes because getBroadcast and getActivity create different kinds of
                // PendingIntent.
                requestCode++;
            }
        }
        return builder.build();
    }

    private boolean isServiceInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service :
                am.getRunningServices(Integer.MAX_VALUE)) {
            // Matches this class among running services and requires its foreground flag, so a
            // started but non-foreground service counts as false.
            if (getClass().getName().equals(service.service.getClassName()) && service.foreground) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LuaTable notificationConfig;
            switch (intent.getIntExtra("ForegroundServiceActionType", 0)) {
                // Start service
                case 1:
                    // Get notification passed in intent
                    notificationConfig = (LuaTable) intent.getSerializableExtra("fgNotificationObject");
                    // Get auto hide notification
                    Object autoHideObj = CommonUtil.convertToType(notificationConfig.getTable("autoHideNotificationInForeground"), 0);
                    if (autoHideObj != null) {
                        // A value given in the config overrides the field; when it is absent, the
                        // previous value stays.
                        autoHideNotification = (boolean) autoHideObj;
                    }
                    boolean isActivityInForeground = intent.getBooleanExtra("isActivityInForeground", false);
                    // With the activity visible and auto-hide on, nothing is shown. The manager's
                    // onStop later sends action 1 again, which re-evaluates this.
                    if (isActivityInForeground && autoHideNotification) {
                        // Don't need to start service if the activity is in foreground
                    } else {
                        // Start in foreground
                        if (!isServiceInForeground(this)) {
                            // Both branches use id 12345678, so notify replaces the notification
                            // shown by startForeground instead of adding a second one.
                            startForeground(12345678, buildNotification(notificationConfig));
                        } else {
                            notificationManager.notify(12345678, buildNotification(notificationConfig));
                        }
                    }
                    break;

                // Stop service
                case 2:
                    if (autoHideNotification) {
                        // stopForeground(true) also removes the notification, but the service
                        // keeps running. With auto-hide off, the notification stays while the
                        // activity is visible.
                        stopForeground(true);
                    }
                    break;

                // Update notification config
                case 3:
                    // Get notification passed in intent
                    notificationConfig = (LuaTable) intent.getSerializableExtra("fgNotificationObject");
                    // Get auto hide notification
                    autoHideObj = CommonUtil.convertToType(notificationConfig.getTable("autoHideNotificationInForeground"), 0);
                    if (autoHideObj != null) {
                        autoHideNotification = (boolean) autoHideObj;
                    }
                    isActivityInForeground = intent.getBooleanExtra("isActivityInForeground", false);
                    // Unlike action 1, an update never enters foreground. When the service is not
                    // in foreground, the new config only shows at the next action 1, which the
                    // manager sends from its stored config.
                    if (isActivityInForeground && autoHideNotification) {
                        // Don't need to start if activity is in foreground
                    } else if (isServiceInForeground(this)) {
                        notificationManager.notify(12345678, buildNotification(notificationConfig));
                    }
                    break;
            }
        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // command arrives.
        return Service.START_NOT_STICKY;
    }
}
