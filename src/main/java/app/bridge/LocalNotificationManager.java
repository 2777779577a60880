/*
 * Backs the local-notification script calls with static methods that take Lua values. Creating
 * validates the argument table, stores a record in LocalNotificationStore with a cycling alarm id,
 * and sets an AlarmManager broadcast to the notification receiver. Cancelling reads the record,
 * deletes it, and rebuilds the same PendingIntent from the stored alarm id to cancel the alarm.
 * notifyOnline and dispatchOffline delete the delivered record and post the table to the
 * registered Lua callback on the Lua handler. The callbacks, the id counter and one buffered
 * offline message are static state shared by all callers.
 */
package app.bridge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.notification.KonyLocalNotificationBroadcastReceiver;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class LocalNotificationManager {

    /**
     * Last alarm id handed out. It starts at 0 in each process, so ids begin again at 1 after a
     * restart.
     */
    private static int notificationCounter = 0;
    private static Object onlineCallback;
    private static Object offlineCallback;
    /**
     * Set when an offline notification arrives before callbacks are registered; only the latest
     * such message is kept, in pendingOfflineData.
     */
    private static boolean offlinePending = false;
    private static LuaTable pendingOfflineData = null;

    /**
     * Throws LuaError with code 101 for missing arguments or a duplicate id, 100 for wrong types,
     * and 102 for bad date or backgroundColor input.
     */
    public static void createNotification (Object[] args) {
        if (args == null || args.length < 1) {
            KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid no args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.create()");
        }

        if(!(args[0] instanceof LuaTable)){
            KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid args");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
        }
        // On API 33 and above, for both the target and the device, a missing notification
        // permission makes the call return without error and without scheduling anything.
        if (KonyMain.targetApiLevel >= 33 && Build.VERSION.SDK_INT >= 33) {
            if (!checkNotificationPermission()) return;
        }

        LuaTable inputTable =  (LuaTable)args[0];
        Object notificationId  = inputTable.getTable("id");
        Object dateTimeTable =  inputTable.getTable("dateTime");
        Object message =  inputTable.getTable("message");
        Object title =  inputTable.getTable("title");
        Object categoryId = inputTable.getTable("categoryId");
        Object pspConfig = inputTable.getTable("pspConfig");

        if(!(notificationId instanceof String)||!(message instanceof String)|| !(title instanceof String)){
            KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid  type of notificationid arg");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
        }

        Calendar cal = Calendar.getInstance();
        long millis =0;
        Object format=null;
        // dateTime may be a table of date and format strings, parsed by SimpleDateFormat in the
        // default locale and time zone. It may also be nil, meaning the current time, so the alarm
        // fires at once. Any other value is rejected.
        if(dateTimeTable instanceof LuaTable){
            LuaTable dateTimeI = (LuaTable)dateTimeTable;
            Object date = dateTimeI.getTable("date");
            format = dateTimeI.getTable("format");
            if(!(date instanceof String) || !(format instanceof String)){
                KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid date  args");
                throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");

            }
            SimpleDateFormat sdf = null;
            sdf = new SimpleDateFormat((String)format);
            try {
                Date dObj = sdf.parse((String)date);
                millis  = dObj.getTime();
            } catch (ParseException e) {
                KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via date input parse exception");
                throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");

            }


        } else if(dateTimeTable == LuaNil.nil) {
            millis = cal.getTimeInMillis();
        } else {
            KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via invalid date input");
            throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
        }


        // Any non-string categoryId, nil included, becomes null, so no category extra is sent.
        if((categoryId != LuaNil.nil) && categoryId instanceof String)  {
            //do nothing
        } else {
            categoryId = null;
        }

        // An id already in the store is rejected, so ids must stay unique until the notification
        // is delivered or cancelled.
        LocalNotificationStore  ns = new LocalNotificationStore();
        String result[] = ns.getNotification((String)notificationId);
        if(result!= null) {
            KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via exception notification id already exist");
            throw new LuaError(101, "Error", "notification id already exist");
        }
        Object priority = null, visibility = null, vibrate = null, backgroundColour = null;
        // Only non-nil pspConfig entries are kept. Priority, visibility and vibrate are not
        // type-checked here but converted in scheduleAlarm, while backgroundColor must already be
        // a string.
        if(pspConfig instanceof LuaTable){
            LuaTable buildNotificationInfo = (LuaTable) pspConfig;
            Object value;
            if((value = buildNotificationInfo.getTable("priority")) != LuaNil.nil) {
                priority = value;
            }
            if((value = buildNotificationInfo.getTable("visibility")) != LuaNil.nil) {
                visibility = value;
            }
            if((value = buildNotificationInfo.getTable("vibrate")) != LuaNil.nil) {
                vibrate = value;
            }
            if ((value = buildNotificationInfo.getTable("backgroundColor")) != LuaNil.nil) {
                backgroundColour = value;
            }
            if ((backgroundColour != null) && !(backgroundColour instanceof String)) {
                KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via invalid args fro background colour");
                throw new LuaError(102, "Error", "Invalid backgroundColor input for kony.localnotifications.create()");
            }

        }
        // The alarm id is saved with the record because cancelNotifications needs it to rebuild
        // the matching PendingIntent. The record is written before the alarm is set.
        int alarmId = nextAlarmId(KonyMain.getAppContext());
        ns.saveNotification(notificationId, message, title, categoryId, millis, format, alarmId, priority, visibility, backgroundColour, vibrate);
        ns.close();
        scheduleAlarm((String)notificationId, (String)message, (String)title, categoryId, millis, alarmId, priority, visibility, backgroundColour, vibrate);
        KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create ");
    }

    /**
     * Builds an explicit broadcast to the notification receiver, limited to this package, with a
     * package-specific action and the notification fields as extras. It then sets an RTC_WAKEUP
     * wall-clock alarm at millis. The alarm id is the PendingIntent request code, and an equal
     * intent with the same code yields the same PendingIntent. FLAG_UPDATE_CURRENT therefore swaps
     * in the new extras, and set() replaces any alarm already using it. Since ids cycle through at
     * most 50 values (1 by default), reusing an id replaces the earlier alarm.
     */
    public static void scheduleAlarm(String notificationId, String message, String title, Object categoryId, long millis, int alarmId, Object priority, Object visibility, Object backgroundColour, Object vibrate) {
        Intent registrationIntent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
        registrationIntent.setAction(KonyMain.getAppContext().getPackageName()+".localnotifications");

        Bundle extra = new Bundle();
        extra.putString("notificationId", notificationId);
        extra.putString("message", message);
        extra.putString("title", title);
        if(categoryId != null) {
            extra.putString("categoryId", (String)categoryId);
        }
        Object ret = null;
        // A non-null converted value is treated as a Double and truncated to int, so a converted
        // 2.7 is stored as 2.
        if((ret = CommonUtil.getConvertedParamValue(priority,1))!= null) {
            extra.putInt("priority", ((Double)ret).intValue());
        }

        if((ret= CommonUtil.getConvertedParamValue(visibility,1)) != null) {
            extra.putInt("visibility", ((Double)ret).intValue());
        }


        if((ret= CommonUtil.getConvertedParamValue(backgroundColour,2)) != null) {
            extra.putString("backgroundColor", (String)ret);
        }
        // vibrate is stored only when given, as the strict boolean taken from the script value.
        if(vibrate != null && vibrate != LuaNil.nil) {
            extra.putBoolean("vibrate", (Boolean) CommonUtil.getStrictBooleanValue(vibrate));
        }
        registrationIntent.putExtras(extra);
        registrationIntent.setPackage(KonyMain.getAppContext().getPackageName());
        PendingIntent pintent = null;
        int mutabilityFlag;
        // FLAG_IMMUTABLE exists from API 23 (M) on; older devices get no mutability flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            mutabilityFlag = PendingIntent.FLAG_IMMUTABLE;
        else
            mutabilityFlag = 0;
        pintent = PendingIntent.getBroadcast(KonyMain.getAppContext(), alarmId, registrationIntent, PendingIntent.FLAG_UPDATE_CURRENT | mutabilityFlag);
        AlarmManager alarmManager = (AlarmManager)KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pintent);
    }

    /**
     * Returns null, not an array, when the permission check fails. Otherwise it returns a
     * one-element array holding the stored table, or an empty Vector when nothing is stored.
     */
    public static Object[] getNotifications() {
        if (KonyMain.targetApiLevel >= 33 && Build.VERSION.SDK_INT >= 33) {
            if (!checkNotificationPermission()) return null;
        }
        LocalNotificationStore ns = new LocalNotificationStore();
        LuaTable result = ns.getNotifications();
        ns.close();
        if(result != null && result.size()>0) {
            return new Object[]{result};
        }
        return new Object[]{new Vector()};
    }

    /**
     * Cancels each id in the table's list part. Ids with no stored record are skipped silently,
     * and a non-string entry throws 102 after the earlier entries have already been cancelled.
     */
    public static void cancelNotifications(Object[] args) {
        if(args == null || args.length < 1) {
            KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid no of args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");

        }
        if(!(args[0] instanceof LuaTable)) {
            KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid args");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.cancel()");

        }


        if (KonyMain.targetApiLevel >= 33 && Build.VERSION.SDK_INT >= 33){
            if(!checkNotificationPermission()) return;
        }

        LuaTable inputTable =  (LuaTable)args[0];
        if(inputTable.list.size()==0) {
            KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid luatable length");
            throw new LuaError(100, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
        }
        for(int i=0 ;i < inputTable.list.size(); i++ ) {
            String notificationid = "";
            if(inputTable.list.get(i) == null || !(inputTable.list.get(i) instanceof String)) {
                KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid args");
                throw new LuaError(102, "Error", "Invalid notificationids input for kony.localnotifications.cancel()");

            }
            notificationid = (String)inputTable.list.get(i);
            LocalNotificationStore  ns = new LocalNotificationStore();
            String result[] = ns.getNotification(notificationid);
            if(result != null) {
                ns.removeNotification(notificationid);
                ns.close();
                // The intent is rebuilt with the same receiver, action and package, and the stored
                // alarm id as request code, so it matches the one scheduled. PendingIntent
                // matching ignores extras, so the extras read from record slots 0 to 2 do not
                // affect the lookup.
                Intent registrationIntent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
                registrationIntent.setAction(KonyMain.getAppContext().getPackageName()+".localnotifications");
                Bundle extra = new Bundle();
                extra.putString("notificationId", notificationid);
                extra.putString("message", result[0]);
                extra.putString("title", result[1]);
                extra.putString("categoryId", result[2]);

                registrationIntent.putExtras(extra);
                int alarmId = Integer.parseInt(result[5]);
                registrationIntent.setPackage(KonyMain.getAppContext().getPackageName());
                PendingIntent pintent = null;
                int mutabilityFlag;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                    mutabilityFlag = PendingIntent.FLAG_IMMUTABLE;
                else
                    mutabilityFlag = 0;
                // FLAG_NO_CREATE returns the existing PendingIntent or null and never creates one;
                // with null there is no alarm to cancel.
                pintent = PendingIntent.getBroadcast(KonyMain.getAppContext(), alarmId, registrationIntent, mutabilityFlag | PendingIntent.FLAG_NO_CREATE);
                if(pintent != null) {
                    AlarmManager alarmManager = (AlarmManager)KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pintent);
                }
                KonyApplication.getInstance().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel");
            }
        }


    }

    // Alarm ids cycle from 1 up to the configured maximum
    private static final int nextAlarmId(Context context) {
        // With a maximum of 3, the ids run 1, 2, 3, 1 and onward. The maximum is read on every
        // call, so lowering it resets the counter at the next call.
        ++notificationCounter;
        if (notificationCounter > maxNotifications(context)) {
            notificationCounter = 1;
        }

        return notificationCounter;
    }

    /**
     * Reads the notify_local_msg_notifications_count string resource, capped at 50; a missing or
     * non-numeric value gives 1. A value of 0 or less also yields only id 1, because nextAlarmId
     * resets whenever the counter exceeds the maximum.
     */
    private static final int maxNotifications(Context context) {
        byte defaultCount = 1;
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier("notify_local_msg_notifications_count", "string", packageName);
        int maxCount;
        if (resId != 0) {
            String maxCountString = context.getString(resId);

            try {
                maxCount = Integer.parseInt(maxCountString);
                if (maxCount > 50) {
                    maxCount = 50;
                }
            } catch (Exception e) {
                maxCount = defaultCount;
            }
        } else {
            maxCount = defaultCount;
        }

        return maxCount;
    }

    /**
     * Returns 0 on success, 1400 when there is not exactly one argument, and 1401 when it is not a
     * table or either callback is not a Function. It also returns 0 without touching the callbacks
     * when the notification permission is missing.
     */
    public static int registerCallbacks(Object[] args) {
        if (args == null || args.length != 1) {
            return 1400;
        } else if (args[0] == null || !(args[0] instanceof LuaTable)) {
            return 1401;
        } else {

            if (KonyMain.targetApiLevel >= 33 && Build.VERSION.SDK_INT >= 33) {
                if (!checkNotificationPermission()) return 0;
            }

            LuaTable callbackTable = (LuaTable)args[0];
            LocalNotificationManager.onlineCallback = callbackTable.getTable("onlinenotification");
            offlineCallback = callbackTable.getTable("offlinenotification");
            boolean check = LocalNotificationManager.onlineCallback != null
                    && LocalNotificationManager.onlineCallback instanceof Function
                    && offlineCallback != null
                    && offlineCallback instanceof Function;
            if (!check) {
                return 1401;
            }

            // An offline notification that arrived before registration is delivered now, once.
            if (offlinePending && offlineCallback != null) {
                sendNotificationMessage(pendingOfflineData, offlineCallback);
                offlinePending = false;
            }

            return 0;
        }
    }

    /**
     * With no online callback registered, the message is logged and dropped, though its stored
     * record is still removed.
     */
    public static void notifyOnline(LuaTable message) {
        sendNotificationMessage(message, onlineCallback);
    }

    /**
     * Without an offline callback, only the latest message is buffered, replacing any earlier one,
     * until registerCallbacks delivers it.
     */
    public static void dispatchOffline(LuaTable message) {
        if (offlineCallback != null) {
            sendNotificationMessage(message, offlineCallback);
            offlinePending = false;
        } else {
            pendingOfflineData = message;
            offlinePending = true;
        }
    }

    /**
     * The parameter is the message being delivered, not the static field of the same name. Its
     * stored record is removed before the callback check, so a delivered notification no longer
     * appears in getNotifications. The posted message carries the callback as obj, the table under
     * key0, and actionId under key1 when present.
     */
    public static void sendNotificationMessage(LuaTable pendingOfflineData, Object callback) {
        if (pendingOfflineData.getTable("notificationId") != LuaNil.nil) {
            String notificationId = (String)pendingOfflineData.getTable("notificationId");
            LocalNotificationStore ns = new LocalNotificationStore();
            ns.removeNotification(notificationId);
            ns.close();
        }
        if (callback != null) {
            Message hMsg = Message.obtain();
            hMsg.what = 7;
            hMsg.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key" + 0, pendingOfflineData);
            if (pendingOfflineData.getTable("actionId") != LuaNil.nil) {
                String actionID = (String) pendingOfflineData.getTable("actionId");
                bundle.putSerializable("key" + 1, actionID);
            }
            hMsg.setData(bundle);
            KonyMain.getLuaHandler().sendMessage(hMsg);
        } else {
            KonyApplication.getInstance().log(0, "KonyLocalNotificationManager", "LocalNotification callback not set");
            return;
        }
    }

    /**
     * A LuaError from the checker is logged and treated as a denial, so callers return quietly
     * instead of raising it.
     */
    private static Boolean checkNotificationPermission() {
        int permissionId = 8192;
        try {
            return PermissionChecker.checkPermissionOrThrow(permissionId, "Permission Denied for notifications") == 50002;
        } catch (LuaError e) {
            KonyApplication.getInstance().log(0, "KonyLocalNotificationManager", e.getMessage());
            return false;
        }
    }

}
