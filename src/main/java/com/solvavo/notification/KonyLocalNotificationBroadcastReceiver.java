/*
 * Handles three broadcasts: the package's localnotifications alarm action, the
 * localnotificationclear delete action, and boot completion. An alarm either passes its id and
 * category to KonyLocalNotificationManager when the push notification mode is 1, or builds and
 * posts a system notification from intent extras, string resources and stored category settings.
 * Each posted notification carries a delete intent that returns here as the clear action and
 * removes the stored record from KonyLocalNotificationDB. After a reboot, every stored record is
 * parsed and registered again. Request codes for notifications and action buttons come from two
 * static counters that wrap within ranges derived from a string resource.
 */
package com.solvavo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import com.solvavo.api.ui.LuaSkin;
import com.solvavo.pushNotification.KonyPushManager;
import app.bridge.TransformUtil;

/**
 * This Class will be invoked by android whenever the alarm that is set for a
 * local notification is triggered
 *
 */
public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Compared by reference in the action loop; Integer.valueOf returns the cached instance for
     * small values, so a parsed "0" yields this same object.
     */
    public final static Integer ZERO_INTEGER = Integer.valueOf(0);
    /**
     * Static, so it is shared by every receiver instance in the process and starts again from 0
     * when the process restarts; it holds the last notification request code, from 1 to the
     * configured maximum.
     */
    private static int notificationCounter = 0;
    /**
     * Last action request code handed out; its range is worked out in nextActionId.
     */
    private static int actionIdCounter = 0;

    static {
        Integer.valueOf(1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an action; it is matched against the two package-scoped actions
        // and the boot action, and any other action is ignored.
        if (intent.getAction().equals(context.getPackageName() + ".localnotifications")) {
            // Copies appStatus == 1 into isAppStatusActive before either delivery path runs.
            if (KonyMain.appStatus == 1) {
                KonyMain.isAppStatusActive = true;
            } else {
                KonyMain.isAppStatusActive = false;
            }
            // Mode 1 skips the notification bar and forwards only notificationId and categoryId in
            // a LuaTable; the message and title extras are not passed on.
            if (KonyPushManager.getNotificationMode() == 1) {
                Bundle pushBundle = intent.getExtras();
                String notificationId = pushBundle.getString("notificationId");
                String categoryId = pushBundle.getString("categoryId");

                LuaTable notificationTable = new LuaTable();
                notificationTable.setTable("notificationId", notificationId);
                notificationTable.setTable("categoryId", categoryId);


                KonyLocalNotificationManager.onOnlineLocalNotification(notificationTable);
            } else {
                showLocalNotification(context, intent);
            }
        } else if (intent.getAction().equals(context.getPackageName() + ".localnotificationclear")) {
            /**
             *  To remove local notification from db once notification removed from notification bar
             */

            Bundle deleteNotificationBundle = intent.getExtras();
            // Sent by the delete PendingIntent built in showLocalNotification, which reuses the
            // alarm intent's extras, so this is the id the alarm carried.
            String notificationId = deleteNotificationBundle.getString("notificationId");
            KonyLocalNotificationDB notificationStore2 = new KonyLocalNotificationDB();
            notificationStore2.deleteLocalNotificationDetails(notificationId);
            notificationStore2.close();

        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            /**
             *  After a reboot, re-schedule all local notifications which are saved locally
             */

            KonyLocalNotificationDB notificationStore2 = new KonyLocalNotificationDB();
            // A null list means nothing to reschedule; the store is still closed after the loop.
            String[] localNotificationIds = notificationStore2.getAllNotificationsIds();
            if (localNotificationIds != null) {
                for (String id : localNotificationIds) {
                    String[] notificationContent = notificationStore2.getNotificationDetails(id);
                    if (notificationContent == null)
                        continue;

                    // Record layout: 0 message, 1 title, 2 categoryId, 3 time text, 4 the
                    // SimpleDateFormat pattern for that text, 5 alarm id, and, in longer records,
                    // 6 to 9 priority, visibility, background color and vibrate.
                    String message = notificationContent[0];
                    String title = notificationContent[1];
                    String categoryId = notificationContent[2];
                    String time = notificationContent[3];
                    String format = notificationContent[4];
                    long timeInMilli;
                    // The stored pattern is applied in the default locale and time zone; a time
                    // that fails to parse skips only that record.
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    Date parsedDate;
                    try {
                        parsedDate = sdf.parse(time);
                        timeInMilli = parsedDate.getTime();
                    } catch (ParseException pe) {
                        continue;
                    }

                    // Unlike the date, the alarm id is parsed outside any try, so a non-numeric
                    // value propagates out of onReceive.
                    int alarmId = Integer.parseInt(notificationContent[5]);
                    int countLength = notificationContent.length;

                    // A record longer than 6 fields is read as holding all four extras at 6 to 9;
                    // a shorter one registers with null for all four.
                    if (countLength > 6) {
                        String priority = notificationContent[6];
                        String visibility = notificationContent[7];
                        String backgroundColor = notificationContent[8];
                        String vibrate = notificationContent[9];

                        KonyLocalNotificationManager.registerLocalNotification(id, message, title, categoryId,
                                timeInMilli, alarmId, priority, visibility, backgroundColor, vibrate);
                    } else {

                        KonyLocalNotificationManager.registerLocalNotification(id, message, title, categoryId,
                                timeInMilli, alarmId, null, null, null, null);
                    }
                }
            }
            notificationStore2.close();
        }
    }

    /**
     * Settings are layered: string resources first, then the category's stored settings, then
     * intent extras. Later sources override priority, vibrate and visibility. For background color
     * the order is reversed, and the intent extra wins over the resource.
     */
    public void showLocalNotification(Context context, Intent intent) {
        final String packageName = context.getPackageName();

        Bundle b = intent.getExtras();
        String message;
        String title;
        String backgroundColor  = b.getString("backgroundColor");
        String categoryId;
        int priority = 0;
        boolean vibrate = false;
        int m;

        message = b.getString("message");
        title = b.getString("title");

        categoryId = b.getString("categoryId");

        String notifyLocalMsgString = "notify_local_msg";

        // getIdentifier returns 0 for a missing resource; this lookup and the sound, vibrate,
        // lights and clear lookups pass m to getString unchecked, so those resources must exist or
        // Resources.NotFoundException is thrown.
        m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

        String enable = context.getString(m);

        // Everything below, including posting, runs only when notify_local_msg is "true" in any
        // letter case.
        if (enable != null && enable.equalsIgnoreCase("true")) {
            notifyLocalMsgString = "notify_local_msg_icon";
            String iconString = null;

            m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

            if (m != 0) iconString = context.getString(m);

            // The icon name falls back in order: notify_local_msg_icon when present and not the
            // literal "icon", then app_notify_local_msg_icon, and, if neither names a drawable,
            // the app icon name from KonyMain.
            if (iconString == null || iconString.equals("icon")) {
                notifyLocalMsgString = "app_notify_local_msg_icon";

                int mt = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

                iconString = context.getString(mt);
            }

            int icon = context.getResources().getIdentifier(iconString, "drawable", packageName);

            if (icon == 0) {
                icon = context.getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", packageName);
            }

            notifyLocalMsgString = "notify_local_msg_sound";

            m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

            String sound = context.getString(m);

            notifyLocalMsgString = "notify_local_msg_vibrate";

            m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

            String vibString = context.getString(m);

            notifyLocalMsgString = "notify_local_msg_priority";

            m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

            // An empty string marks an absent optional resource; priority, visibility and
            // background color are optional and are read only when m != 0.
            String priorityString = "";

            if (m != 0) priorityString = context.getString(m);

            notifyLocalMsgString = "notify_local_msg_visibility";

            m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

            String visibilityString = "";

            if (m != 0) visibilityString = context.getString(m);

            notifyLocalMsgString = "notify_local_msg_background_color";

            m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

            String bgColor = "";

            if (m != 0) bgColor = context.getString(m);

            notifyLocalMsgString = "notify_local_msg_lights";
            m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);
            String lights = context.getString(m);


            notifyLocalMsgString = "notify_local_msg_clear";
            m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);
            String clear = context.getString(m);


            // This one value serves as the notification id, the request code of the content and
            // delete PendingIntents, and the requestCode extra. When nextNotificationId wraps, a
            // new notification replaces the older one posted under the same id.
            int requestCode = nextNotificationId(context);

            // The content intent copies every received extra and adds requestCode, the id this
            // notification is posted under.
            Intent localIntent = new Intent();
            localIntent.putExtras(intent.getExtras());
            localIntent.putExtra("requestCode", requestCode);
            localIntent.setAction(packageName + ".LOCAL_MSG_VIEW");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Make the PendingIntent explicit
            localIntent.setPackage(packageName);

            // API 23 and above add FLAG_IMMUTABLE; FLAG_UPDATE_CURRENT makes a reused request code
            // replace the extras of an existing matching PendingIntent.
            int flags = (Build.VERSION.SDK_INT >= 23) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pi = PendingIntent.getActivity(context, requestCode, localIntent,
                    flags);

            // Reuses the received intent object and overwrites its action in place, so later reads
            // of intent see the clear action. Its extras, including notificationId, are unchanged
            // and reach the clear branch of onReceive.
            Intent deleteIntent = intent;
            deleteIntent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotificationclear");
            deleteIntent.setPackage(packageName);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, deleteIntent, flags);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(icon).setContentTitle(title)
                    .setAutoCancel(true).setContentText(message)
                    .setWhen(System.currentTimeMillis()).setContentIntent(pi)
                    .setDeleteIntent(deletePendingIntent);

            ArrayList<NotificationCompat.Action> wearbleActions = new ArrayList<NotificationCompat.Action>();
            ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();

            KonyNotificationSettingsDB db = new KonyNotificationSettingsDB();

            // A non-numeric priority is logged and ignored; priority stays 0 unless a later source
            // sets it, and the channel importance is derived from it.
            if (priorityString != null && !priorityString.equalsIgnoreCase("")) {
                try {
                    priority = Integer.parseInt(priorityString);
                    notificationBuilder.setPriority(priority);
                } catch (NumberFormatException e) {
                    KonyApplication.getLogger().log(0, "KonyLocalNotificationBroadcastReceiver",
                            "NumberFormatException in priority");
                }
            }

            if (visibilityString != null && !visibilityString.equalsIgnoreCase("")) {
                try {
                    int visibilityInt = Integer.parseInt(visibilityString);
                    notificationBuilder.setVisibility(visibilityInt);
                } catch (NumberFormatException e) {
                    KonyApplication.getLogger().log(0, "KonyLocalNotificationBroadcastReceiver",
                            "NumberFormatException in visibility");
                }

            }

            // An empty background color extra counts as missing, and the configured resource color
            // is used.
            if(backgroundColor == null || backgroundColor.equalsIgnoreCase("")) {
                backgroundColor = bgColor; //If background color not found in the intent extras then use the configured one
            }

            if (categoryId != null && categoryId.length() > 0) {
                String[] actionIds = db.getRegisteredActionsByCategory(categoryId);

                if (actionIds != null) {
                    // Each action record holds 0 the button title, 1 an icon file name, 2 a flag.
                    // A flag of 0 puts the action on the wearable extender only; any other value
                    // also adds it as a phone button.
                    for (String actionId : actionIds) {
                        if (actionId.length() > 0) {

                            String[] actionData = db.getActionsInfoById(actionId);

                            if (actionData != null) {

                                Integer wearbleActionInt = Integer.valueOf(actionData[2]);

                                // Each action gets its own request code from nextActionId, which
                                // lies above the notification range, so its PendingIntent does not
                                // replace the content intent's.
                                PendingIntent individualActionPI = createActionIntent(context,
                                        intent, actionId, requestCode);

                                // The icon is the file name up to its first dot, e.g. "reply.png"
                                // gives drawable "reply"; a name with no dot makes substring
                                // throw, and the icon stays 0.
                                int actionIcon = 0;
                                try {
                                    actionIcon = context.getResources().getIdentifier(
                                            actionData[1].substring(0, actionData[1].indexOf(".")), "drawable",
                                            context.getPackageName());
                                } catch (Exception x) { }

                                NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(
                                        actionIcon, actionData[0], individualActionPI);

                                NotificationCompat.Action action = actionBuilder.build();

                                if (wearbleActionInt == ZERO_INTEGER) {
                                    wearbleActions.add(action);
                                } else {
                                    wearbleActions.add(action);
                                    actions.add(action);
                                }
                            }

                        }
                    }

                    // Every built action goes to the wearable extender; only those with a non-zero
                    // flag are added below as phone buttons.
                    notificationBuilder.extend(new NotificationCompat.WearableExtender()
                            .addActions(wearbleActions));

                    for (NotificationCompat.Action action : actions) {
                        notificationBuilder.addAction(action);
                    }
                }

                // A stored priority for the category overrides the resource value; it is kept as
                // numeric text such as "2.0", which is truncated to 2, and the key is matched
                // ignoring case.
                HashMap<String, Object> pushConfigData = db.getPropertyInfo(categoryId);
                db.close();
                if (pushConfigData != null && pushConfigData.size() > 0) {
                    Set<String> keyset = pushConfigData.keySet();

                    for (String k : keyset) {
                        Object v = pushConfigData.get(k);
                        if (k.equalsIgnoreCase("priority")) {
                            priority = (int) Double.parseDouble((String) v);
                            notificationBuilder.setPriority(priority);
                        }
                    }
                }

            }

            // An int priority extra overrides both earlier sources, and the final value also sets
            // the channel importance below.
            if (intent.hasExtra("priority")) {
                priority = b.getInt("priority");
                notificationBuilder.setPriority(priority);
            }

            // Collects Notification.DEFAULT_* bits from the sound, vibrate and lights resources;
            // e.g. sound and lights both "true" give DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5.
            int defVal = 0;

            if (sound != null && sound.equalsIgnoreCase("true")) {
                defVal |= Notification.DEFAULT_SOUND;
            }

            if (vibString != null && vibString.equalsIgnoreCase("true")) {
                defVal |= Notification.DEFAULT_VIBRATE;
                vibrate = true;
            }

            if (lights != null && lights.equalsIgnoreCase("true")) {
                defVal |= Notification.DEFAULT_LIGHTS;
            }

            // A vibrate extra overrides the resource either way and clears the bit when false;
            // when no bit remains, setDefaults is skipped.
            if (intent.hasExtra("vibrate")) {
                vibrate = b.getBoolean("vibrate");
                if (vibrate) {
                    defVal |= Notification.DEFAULT_VIBRATE;
                } else {
                    defVal &= ~Notification.DEFAULT_VIBRATE;
                }
            }
            if (defVal > 0) {
                notificationBuilder.setDefaults(defVal);
            }

            Notification notification;

            // On API 26 and above the notification must name a channel. One is created or
            // registered again on every call, with id local_ or push_ followed by the package
            // name.
            if (KonyMain.sdkVersion >= 26) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String localNotificationsIdentifier = "use_same_channel_details_for_local_notifications";
                int notifications = context.getResources().getIdentifier(localNotificationsIdentifier, "string", packageName);
                String combinedPush = "false";

                if (notifications != 0) combinedPush = context.getString(notifications);

                String identifier = "local_";
                Boolean showBadge = KonyNotificationSettingsManager.showBadgeDefaultValue;

                // When use_same_channel_details_for_local_notifications is "true", local
                // notifications share the push channel id, the push title and description
                // resources, and the push badge preference; otherwise the local_ ones are used.
                if (combinedPush != null && combinedPush.equalsIgnoreCase("true")) {
                    identifier = "push_";
                    showBadge = StartupInitializer.appState.getBoolean("key_push_notification_show_badge", KonyNotificationSettingsManager.showBadgeDefaultValue.booleanValue());
                } else {
                    showBadge = StartupInitializer.appState.getBoolean("key_local_notification_show_badge", KonyNotificationSettingsManager.showBadgeDefaultValue.booleanValue());
                }

                String channelId = identifier + context.getPackageName();

                notifyLocalMsgString = "notify_" + identifier + "msg_channel_title";

                m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

                // The literal name and description apply only when the matching resource is
                // missing.
                String channelName = "Local Notifications"; //Default channel name

                if (m != 0) channelName = context.getString(m);

                notifyLocalMsgString = "notify_" + identifier + "msg_channel_desc";

                m = context.getResources().getIdentifier(notifyLocalMsgString, "string", packageName);

                String channelDesc = "All local notifications will be displayed under this category"; //Default channel description

                if (m != 0) channelDesc = context.getString(m);

                // Importance comes from the final priority after all overrides above.
                NotificationChannel localPushNotificationChannel = new NotificationChannel(channelId, channelName, KonyPushManager.getChannelImportance(priority));

                localPushNotificationChannel.setDescription(channelDesc);
                localPushNotificationChannel.enableLights(true);

                localPushNotificationChannel.enableVibration(vibrate); //true or false from above if else code

                localPushNotificationChannel.setShowBadge(showBadge);

                mNotificationManager.createNotificationChannel(localPushNotificationChannel);
                notificationBuilder.setChannelId(channelId);
            }

            // Lock-screen visibility from the intent extras
            if (intent.hasExtra("visibility")) {
                // A visibility extra overrides the visibility read from the resource.
                int visibility = b.getInt("visibility");
                notificationBuilder.setVisibility(visibility);
            }

            // Only colors that TransformUtil accepts are applied; the RGBA text is converted to an
            // ARGB int, and any conversion error keeps the builder's default color.
            if(backgroundColor != null && TransformUtil.isValidColor(backgroundColor)) {
                try
                {
                    int intBgColor = LuaSkin.convertRGBAtoARGB(backgroundColor);
                    notificationBuilder.setColor(intBgColor);
                } catch (Exception e) { }
            }

            notification = notificationBuilder.build();
            // FLAG_NO_CLEAR is added after build(), on the Notification itself, so clear-all does
            // not remove it.
            if (clear != null && clear.equalsIgnoreCase("true")) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(requestCode, notification);
        }
    }

    /**
     * Builds the PendingIntent for one action button: the same LOCAL_MSG_VIEW activity intent as
     * the content intent, plus actionId. The requestCode extra carries the notification id, while
     * the PendingIntent uses a separate request code from nextActionId.
     */
    protected final PendingIntent createActionIntent(Context context, Intent intent,
            String actionId, int notificationId) {
        Intent actionIntent = new Intent();
        actionIntent.putExtras(intent.getExtras());
        final String packageName = context.getPackageName();
        actionIntent.setAction(packageName + ".LOCAL_MSG_VIEW");
        actionIntent.putExtra("actionId", actionId);
        actionIntent.addCategory(Intent.CATEGORY_DEFAULT);

        int requestCode = nextActionId(context);
        actionIntent.putExtra("requestCode", notificationId);
        // Make the PendingIntent explicit
        actionIntent.setPackage(packageName);

        int flags = (Build.VERSION.SDK_INT >= 23) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
                actionIntent, flags);
        return pendingIntent;
    }

    /**
     * Reads notify_local_msg_notifications_count and caps it at 50, with 1 as the default when the
     * resource is missing or unparsable; e.g. "10" gives 10 and "80" gives 50.
     */
    private final int getMaxNotifications(Context context) {
        int maxNotification = 1;
        final String packageName = context.getPackageName();
        String notifyLocalMsgCount = "notify_local_msg_notifications_count";
        int m = context.getResources().getIdentifier(notifyLocalMsgCount, "string", packageName);
        if (m != 0) {
            String maxVal = context.getString(m);
            try {
                maxNotification = Integer.parseInt(maxVal);
                maxNotification = maxNotification > 50 ? 50 : maxNotification;
            } catch (Exception e) {
                // ignore
            }
        }
        return maxNotification;
    }

    /**
     * Cycles the shared counter through 1 up to the maximum: with a maximum of 3 the ids run 1, 2,
     * 3, 1, and the maximum is read again on each call.
     */
    private final int nextNotificationId(Context context) {
        notificationCounter++;
        if (notificationCounter > getMaxNotifications(context)) {
            notificationCounter = 1;
        }
        return notificationCounter;
    }

    private final int nextActionId(Context context) {
        // Actions have id's from max notification + 1 to max
        // notification*3 + 1; if max notification count is 10
        // then actions will have id's from 11 to 31
        final int startIdx = getMaxNotifications(context) + 1;
        final int endIdx = getMaxNotifications(context) * 3 + 1;
        // A counter at or below the maximum, including the initial 0, jumps to startIdx; otherwise
        // it increments and wraps once it passes endIdx. With a maximum of 10 the sequence is 0 →
        // 11, 12, …, 31, then 32 wraps to 11.
        if (actionIdCounter > getMaxNotifications(context)) {
            actionIdCounter++;
        } else {
            actionIdCounter = startIdx;
        }
        if (actionIdCounter > endIdx) {
            actionIdCounter = startIdx;
        }
        return actionIdCounter;
    }
}
