/*
 * Bridges the script runtime's local-notification calls to Android alarms. create validates a Lua
 * table, stores the notification in KonyLocalNotificationDB, then arms an RTC_WAKEUP alarm whose
 * broadcast PendingIntent targets KonyLocalNotificationBroadcastReceiver with a rotating request
 * code. cancel looks each id up in that database, deletes the row, and rebuilds a matching
 * PendingIntent with FLAG_NO_CREATE to cancel the alarm. Delivered notifications go through
 * onOnline/onOfflineLocalNotification to the callbacks stored by setCallbacks, and an offline
 * delivery that arrives before setCallbacks is held in static state until callbacks exist. On API
 * 33+ targets, setCallbacks, create, cancel and getNotifications first check the notification
 * permission.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class KonyLocalNotificationManager {
	private static final String logTag = "KonyLocalNotificationManager";
	private static final String titleKey = "title";
	private static final String messageKey = "message";
	private static final String categoryIdKey = "categoryId";
	private static final String notificationIdKey = "notificationId";
	private static final String priorityKey = "priority";
    private static final String onlineNotificationKey = "onlinenotification";
    private static final String offlineNotificationKey = "offlinenotification";
	private static final String dateTimeKey = "dateTime";
	/**
	 * Shared by every create call. nextRequestCode cycles it through 1..max, so once more
	 * notifications exist than the configured maximum, a code is handed out again. Because
	 * PendingIntent matching ignores extras, the newer alarm then replaces the one already holding
	 * that code.
	 */
	private static int requestCounter = 0;
	private static final String alarmIdKey = "alarmid";
    private static final String idKey = "id";
    private static final String pspConfigKey = "pspConfig";
    private static final String visibilityKey = "visibility";
    private static final String vibrateKey = "vibrate";
    private static final String backgroundColorKey = "backgroundColor";

	/**
	 * Both callbacks stay null until setCallbacks runs, and dispatchLocalNotification only logs
	 * when given a null callback.
	 */
	private static Object onlineCallback;
	private static Object offlineCallback;
    /**
     * Holds one offline delivery that arrived before any offline callback existed. A later arrival
     * overwrites the table, so only the most recent one is replayed.
     */
    private static boolean hasPendingOfflineDispatch = false;
    private static LuaTable pendingOfflineTable = null;

	/**
	 * Returns 1400 for a wrong argument count and 1401 for a non-table argument or a callback that
	 * is not a Function. It returns 0 on success, and also when the permission check fails without
	 * storing anything.
	 */
	public static int setCallbacks(Object[] params) {
		if (params == null || params.length != 1) {
			return 1400;
		}
		if (params[0] == null || !(params[0] instanceof LuaTable)) {
			return 1401;
		}

		if (KonyMain.targetSDKVersion >= 33 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && !checkNotificationPermission()) {
			return 0;
		}

		LuaTable callbackTable = (LuaTable) params[0];

		// Both fields are assigned before validation, so a rejected table still replaces any
		// previously stored callbacks.
		onlineCallback = callbackTable.getTable(onlineNotificationKey);
		offlineCallback = callbackTable.getTable(offlineNotificationKey);

		boolean isValid = (onlineCallback != null && onlineCallback instanceof Function) &&
                (offlineCallback != null && offlineCallback instanceof Function);

		if (!isValid) {
			return 1401;
		}

        // Replays an offline notification that arrived before the callbacks were set, then clears
        // the flag so it is delivered only once.
        if (hasPendingOfflineDispatch && offlineCallback != null) {
            dispatchLocalNotification(pendingOfflineTable, offlineCallback);
            hasPendingOfflineDispatch = false;
        }

		return 0;
	}

	public static void create(Object[] params) {
		if (params == null || params.length < 1) {
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create invalid no args");
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.create()");
		}
		if (!(params[0] instanceof LuaTable)) {
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create invalid args");
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
		}

		// Without permission the call returns silently: nothing is stored and no alarm is set.
		if (KonyMain.targetSDKVersion >= 33 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && !checkNotificationPermission()) {
			return;
		}

		LuaTable notificationDetailsTable = (LuaTable) params[0];
		Object notificationId = notificationDetailsTable.getTable(idKey);
		Object dateTime = notificationDetailsTable.getTable(dateTimeKey);
		Object message = notificationDetailsTable.getTable(messageKey);
		Object title = notificationDetailsTable.getTable(titleKey);
		Object categoryId = notificationDetailsTable.getTable(categoryIdKey);
		Object pspConfigTable = notificationDetailsTable.getTable(pspConfigKey);
		long localNotificationDateTimeInMilliSeconds;
		Object priority = null;
		Object visibility = null;
		Object vibrate = null;
		Object backgroundColor = null;
		Object dateAndTimeFormat = null;

		//validate notification id, message and title
		if (notificationId instanceof String && message instanceof String && title instanceof String) {
			//do nothing
		} else {
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create invalid  type of notificationid arg");
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
		}

		String notificationIdString = (String) notificationId;

		// A date table needs both "date" and "format" strings. The date is parsed with
		// SimpleDateFormat in the device's default locale and time zone, and parse throws rather
		// than returning null, so parsedDate is set when execution continues.
		if (dateTime instanceof LuaTable) {//then its date table
			LuaTable date = (LuaTable) dateTime;
			Object dateString = date.getTable("date");
			dateAndTimeFormat = date.getTable("format");
			if (dateString instanceof String && dateAndTimeFormat instanceof String) {
				//do nothing
			} else {
				KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create invalid date  args");
				throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
			}
			SimpleDateFormat sdf = new SimpleDateFormat((String) dateAndTimeFormat);
			Date parsedDate = null;
			try {
				parsedDate = sdf.parse((String) dateString);
			} catch (ParseException e) {
				KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create via date input parse exception");
				throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
			}
			localNotificationDateTimeInMilliSeconds = parsedDate.getTime();

		} else if (dateTime == LuaNil.nil) { //schedule it for now
			// A nil dateTime means "now", so the alarm's time is already reached when it is set.
			localNotificationDateTimeInMilliSeconds = Calendar.getInstance().getTimeInMillis();
			// The stored time is read back (listed, re-armed after a restart) with a pattern.
			dateAndTimeFormat = "yyyy-MM-dd HH:mm:ss Z";
		} else {
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create via invalid date input");
			throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
		}

		// A missing or non-string category becomes null, and registerLocalNotification then leaves
		// the category key out of the broadcast extras.
		if (categoryId == LuaNil.nil || !(categoryId instanceof String)) {
			categoryId = null;
		}

		//Now register the notification and save notification id, message, category id in the sqlite db
		KonyLocalNotificationDB localNotificaionDB = new KonyLocalNotificationDB();
		// Duplicate ids are rejected before a request code is drawn, so a failed create does not
		// advance the counter.
		if (localNotificaionDB.getNotificationDetails(notificationIdString) != null) {//throw exception saying notificationid already exists
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create via exception notification id already exist");
			throw new LuaError(101, "Error", "notification id already exist");
		}
		// pspConfig is optional. Nil entries become null so they are skipped later, and only
		// backgroundColor is type-checked here; priority and visibility are converted in
		// registerLocalNotification.
		if (pspConfigTable instanceof LuaTable) {
			LuaTable pspConfigLuaTable = (LuaTable) pspConfigTable;
			priority = pspConfigLuaTable.getTable(priorityKey);

			if (priority == LuaNil.nil) priority = null;

			visibility = pspConfigLuaTable.getTable(visibilityKey);

			if (visibility == LuaNil.nil) visibility = null;

			vibrate = pspConfigLuaTable.getTable(vibrateKey);

			if (vibrate == LuaNil.nil) vibrate = null;

			backgroundColor = pspConfigLuaTable.getTable(backgroundColorKey);

			if (backgroundColor == LuaNil.nil) backgroundColor = null;

			if (backgroundColor != null && !(backgroundColor instanceof String)) {
				KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create via invalid args fro background colour");
				throw new LuaError(102, "Error", "Invalid backgroundColor input for kony.localnotifications.create()");
			}
		}

		// Drawn only after all validation has passed.
		int requestCode = nextRequestCode(KonyMain.getAppContext());

		// The request code is stored with the row because cancel reads it back
		// (notificationDetails[5]) to rebuild the same PendingIntent. Saving before arming the
		// alarm means the entry is already listed when the alarm is set.
		localNotificaionDB.saveNotification(notificationId, message, title, categoryId, localNotificationDateTimeInMilliSeconds, dateAndTimeFormat, requestCode, priority, visibility, backgroundColor, vibrate);
		localNotificaionDB.close();
		registerLocalNotification(notificationIdString,
				(String) message,
				(String) title,
				categoryId,
				localNotificationDateTimeInMilliSeconds,
				requestCode,
				priority,
				visibility,
				backgroundColor,
				vibrate);
		KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.create ");

	}

	/**
	 * Every list element must be a string, or LuaError 102 is thrown. Ids with no stored row are
	 * skipped silently, and ids before a bad element have already been cancelled when the error is
	 * thrown.
	 */
	public static void cancel(Object[] params) {
		if (params == null) {
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.cancel via invalid no of args");
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
		} else if (params.length < 1) {
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.cancel via invalid no of args");
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
		}
		if (!(params[0] instanceof LuaTable)) {
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.cancel via invalid args");
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.cancel()");
		}

		if (KonyMain.targetSDKVersion >= 33 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && !checkNotificationPermission()) {
			return;
		}

		LuaTable notificationIdTable = (LuaTable) params[0];
		//check if the table is empty
		if (notificationIdTable.list.size() == 0) {
			KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.cancel via invalid luatable length");
			throw new LuaError(100, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
		}

		for (int i = 0; i < notificationIdTable.list.size(); i++) {
			if (notificationIdTable.list.get(i) != null && notificationIdTable.list.get(i) instanceof String) {
				String notificationId = (String) notificationIdTable.list.get(i);
				KonyLocalNotificationDB localNotificaionDB = new KonyLocalNotificationDB();
				//get notification details from sqlite and delete the notification from pending Intents and the sqlite db
				String[] notificationDetails = localNotificaionDB.getNotificationDetails(notificationId);

				if (notificationDetails != null) { //if notification id exist
					localNotificaionDB.deleteLocalNotificationDetails(notificationId);
					localNotificaionDB.close();
					// Component, action and package match registerLocalNotification so that
					// PendingIntent lookup finds the armed alarm. The extras do not take part in
					// that match.
					Intent intent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
					intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");
					Bundle bundle = new Bundle();
					bundle.putString(notificationIdKey, notificationId);
					bundle.putString(messageKey, notificationDetails[0]);
					bundle.putString(titleKey, notificationDetails[1]);
					bundle.putString(categoryIdKey, notificationDetails[2]);
					intent.putExtras(bundle);
					int requestCode = Integer.parseInt(notificationDetails[5]);
					intent.setPackage(KonyMain.getAppContext().getPackageName());
					// FLAG_NO_CREATE returns null instead of creating a PendingIntent when none
					// matches, so the cancel step is skipped.
					int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE;
					PendingIntent pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, intent, flag);
					if (pendingIntent != null) {
						AlarmManager alarmManager = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
						alarmManager.cancel(pendingIntent);
					}
					KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.cancel");
				}

			} else {
				KonyApplication.getKonyLoggerInstance().log(1, logTag, " EXIT kony.localnotifications.cancel via invalid args");
				throw new LuaError(102, "Error", "Invalid notificationids input for kony.localnotifications.cancel()");
			}
		}

	}

	/**
	 * Returns null when permission is missing. Otherwise it returns a one-element array holding
	 * either the stored table or an empty Vector when nothing is stored.
	 */
	public static Object[] getNotifications() {
		if (KonyMain.targetSDKVersion >= 33 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && !checkNotificationPermission()) {
			return null;
		}

		KonyLocalNotificationDB localNotificationDB = new KonyLocalNotificationDB();
		LuaTable notificationDetailsTableArray = localNotificationDB.getAllNotificationsDetails();
		localNotificationDB.close();
		if (notificationDetailsTableArray != null && notificationDetailsTableArray.size() > 0) {
			return new Object[]{notificationDetailsTableArray};
		} else {
			return new Object[]{new Vector<>()};
		}
	}

	/**
	 * Builds the broadcast the receiver will get, with id, message, title and the optional styling
	 * extras. It is called by create after the row is saved.
	 */
	public static void registerLocalNotification(String notificationId, String message, String title, Object categoryId, long localNotificationDateTimeInMilliSeconds, int requestCode, Object priority, Object visibility, Object backgroundColor, Object vibrate) {
		Intent intent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
		intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");
		Bundle bundle = new Bundle();
		bundle.putString(notificationIdKey, notificationId);
		bundle.putString(messageKey, message);
		bundle.putString(titleKey, title);
		if (categoryId != null) {
			bundle.putString(categoryIdKey, (String) categoryId);
		}

		// Priority and visibility results are cast to Double and truncated to int, and
		// backgroundColor is cast to String. A null result leaves that extra out.
		priority = CommonUtil.getConvertedParamValue(priority, 1);
		if (priority != null) {
			bundle.putInt(priorityKey, ((Double) priority).intValue());
		}

		visibility = CommonUtil.getConvertedParamValue(visibility, 1);
		if (visibility != null) {
			bundle.putInt(visibilityKey, ((Double) visibility).intValue());
		}

		backgroundColor = CommonUtil.getConvertedParamValue(backgroundColor, 2);
		if (backgroundColor != null) {
			bundle.putString(backgroundColorKey, (String) backgroundColor);
		}

		// Vibrate is added only when given, passed through CommonUtil.getStrictBooleanValue.
		if (vibrate != null && vibrate != LuaNil.nil) {
			bundle.putBoolean(vibrateKey, (Boolean) CommonUtil.getStrictBooleanValue(vibrate));
		}

		intent.putExtras(bundle);
		intent.setPackage(KonyMain.getAppContext().getPackageName());
		// FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
		// request code. FLAG_IMMUTABLE is added from API 23 (M) on.
		int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, intent, flag);
		AlarmManager alarmManager = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device. AlarmManager.set is inexact from
		// API 19 on, so delivery may come later than the given time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, localNotificationDateTimeInMilliSeconds, pendingIntent);
	}

	/**
	 * Without an offline callback, the table is parked and replayed by setCallbacks.
	 */
	public static void onOfflineLocalNotification(LuaTable dataTable) {
		if (offlineCallback != null) {
			dispatchLocalNotification(dataTable, offlineCallback);
			hasPendingOfflineDispatch = false;
		} else {
			pendingOfflineTable = dataTable;
			hasPendingOfflineDispatch = true;
		}
	}

	public static void onOnlineLocalNotification(LuaTable dataTable) {
		dispatchLocalNotification(dataTable, onlineCallback);
	}

	/**
	 * Deletes the stored row for the delivered id first, so a fired notification no longer appears
	 * in getNotifications even when no callback is set. The table, plus any actionId, is then
	 * posted to the Lua handler with what = 7.
	 */
	public static void dispatchLocalNotification(LuaTable dataTable, Object callback) {

		Object notificationIdTable = dataTable.getTable(notificationIdKey);
		if (notificationIdTable != LuaNil.nil) {
			String notificationId = (String) notificationIdTable;
			KonyLocalNotificationDB localNotificaionDB = new KonyLocalNotificationDB();
			localNotificaionDB.deleteLocalNotificationDetails(notificationId);
			localNotificaionDB.close();
		}

		if (callback != null) {
			Message msg = Message.obtain();
			msg.what = 7;
			msg.obj = callback;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", dataTable);

			Object actionId = dataTable.getTable("actionId");
			if (actionId != LuaNil.nil) {
				String action = (String) actionId;
				data.putSerializable("key1", action);
			}

			msg.setData(data);
			KonyMain.getLuaHandler().sendMessage(msg);
		} else {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "LocalNotification callback not set");
		}
	}

	/**
	 * Reads the string resource notify_local_msg_notifications_count by name. For example, "20"
	 * gives 20, "80" is capped to 50, a non-integer gives 1, and a missing resource also gives 1.
	 */
	private static final int getMaxNotificationCount(Context ctx) {
		int maxCount = 1;
		String double1 = null;
		String pkgname = ctx.getPackageName();
		Resources resources = ctx.getResources();
		int id = resources.getIdentifier("notify_local_msg_notifications_count",
				"string", pkgname);
		if (id != 0) {
			double1 = ctx.getString(id);
			try {
				maxCount = Integer.parseInt(double1);
				if (maxCount > 50)
					maxCount = 50;
			} catch (Exception ex) {
				maxCount = 1;
			}
		}
		return maxCount;
	}

	/**
	 * With a maximum of 3, successive calls return 1, 2, 3, 1. With the default of 1, every call
	 * returns 1. The counter is static and not persisted, so it restarts at 0 with the process.
	 */
	private static final int nextRequestCode(Context ctx) {
		requestCounter++;
		int maxCount = getMaxNotificationCount(ctx);
		if (requestCounter > maxCount)
			requestCounter = 1;
		return requestCounter;
	}

	/**
	 * Grants only when handlePermissionsSync returns 50002. A LuaError from the request is logged
	 * and treated as denied.
	 */
	private static Boolean checkNotificationPermission() {
		try {
			int result = RuntimePermissions.handlePermissionsSync(8192, "Permission Denied for notifications");
			return (result == 50002);
		} catch (LuaError e) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage());
			return false;
		}
	}

}
