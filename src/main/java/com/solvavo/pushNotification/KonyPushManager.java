package com.solvavo.pushNotification;

import android.app.NotificationManager;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Push notification registration (kony.push): gets or drops the app's Firebase token and tells
 * the app through the callbacks it set.
 */
public class KonyPushManager {

	private static final String logTag = "KonyPushManager";
	private static final String NOTIFICATION_PERMISSION = "android.permission.POST_NOTIFICATIONS";
	private static KonyPushManager instance;
	private static LuaTable callbacks;
	private static LuaTable pendingPush;

	/** The answer to the notification permission request. */
	public interface PermissionCallbacks {
		void permissionGranted();

		void permissionDenied(int permissionCode, String status);
	}

	public static synchronized KonyPushManager getInstance() {
		if (instance == null) {
			instance = new KonyPushManager();
		}
		return instance;
	}

	/**
	 * The app's callbacks: a table of onsuccessfulregistration, onfailureregistration,
	 * onsuccessfulderegistration and onfailurederegistration functions. 0 when set, 1400 for a
	 * missing argument, 1401 when it is no table.
	 */
	public static int setPushNotificationCallbacks(Object[] params) {
		if (params == null || params.length < 1) {
			return 1400;
		}
		if (!(params[0] instanceof LuaTable)) {
			return 1401;
		}
		callbacks = (LuaTable) params[0];
		if (pendingPush != null) {
			LuaTable payload = pendingPush;
			pendingPush = null;
			raisePush(payload);
		}
		return 0;
	}

	private static void raise(String name, Object value) {
		Object callback = callbacks != null ? callbacks.getTable(name) : null;
		if (callback instanceof Function) {
			LuaTable result = new LuaTable();
			result.setTable("result", value);
			CommonUtil.raiseCallback(result, (Function) callback);
		} else {
			KonyApplication.getKonyLoggerInstance().log(2, logTag, name + " is not set: " + value);
		}
	}

	/**
	 * Asks for the notification permission when it is not granted yet.
	 */
	public static void requestNotificationPermission(final PermissionCallbacks permissionCallbacks) {
		if (ContextCompat.checkSelfPermission(KonyMain.getAppContext(), NOTIFICATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
			permissionCallbacks.permissionGranted();
			return;
		}
		RuntimePermissions.requestPermissionsAsync(NOTIFICATION_PERMISSION, new RuntimePermissions.PermissionsResultHandler() {
			@Override
			public void onPermissionsResult(int status) {
				if (status == RuntimePermissions.PERMISSION_GRANTED) {
					permissionCallbacks.permissionGranted();
				} else {
					permissionCallbacks.permissionDenied(status, "notification permission denied");
				}
			}
		});
	}

	public void registerForRemoteNotifications(String senderId) {
		try {
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
				if (task.isSuccessful() && task.getResult() != null) {
					raise("onsuccessfulregistration", task.getResult());
				} else {
					onRegistrationFailure("" + task.getException());
				}
			});
		} catch (Exception e) {
			onRegistrationFailure(e.getMessage());
		}
	}

	public void deregisterRemoteNotifications() {
		try {
			FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					raise("onsuccessfulderegistration", null);
				} else {
					onUnregistrationFailure("" + task.getException());
				}
			});
		} catch (Exception e) {
			onUnregistrationFailure(e.getMessage());
		}
	}

	public static void onRegistrationFailure(String status) {
		raise("onfailureregistration", status);
	}

	public static void onUnregistrationFailure(String status) {
		raise("onfailurederegistration", status);
	}

	/**
	 * How notifications reach the app, from the app properties' PushNotificationType: 1 hands them
	 * to the running app's callbacks instead of showing them.
	 */
	public static int getNotificationMode() {
		return KonyApplication.pushNotificationType;
	}

	/**
	 * The notification channel importance for a notification priority (NotificationCompat
	 * PRIORITY_MIN..PRIORITY_MAX).
	 */
	public static int getChannelImportance(int priority) {
		if (priority >= NotificationCompat.PRIORITY_HIGH) {
			return NotificationManager.IMPORTANCE_HIGH;
		} else if (priority == NotificationCompat.PRIORITY_LOW) {
			return NotificationManager.IMPORTANCE_LOW;
		} else if (priority <= NotificationCompat.PRIORITY_MIN) {
			return NotificationManager.IMPORTANCE_MIN;
		}
		return NotificationManager.IMPORTANCE_DEFAULT;
	}

	/**
	 * A push message for the app: its keys and values (and the action the user chose, or null) go
	 * to the app's onlinenotification callback as one table.
	 */
	public static void invokePushCallback(String[] keys, String[] values, String actionId) {
		raisePush(toPayload(keys, values, actionId));
	}

	/**
	 * A silent push: handed to the app's callback, or kept until the app sets its callbacks.
	 */
	public static void processSilentPush(String[] keys, String[] values, String actionId) {
		if (callbacks == null) {
			pendingPush = toPayload(keys, values, actionId);
		} else {
			invokePushCallback(keys, values, actionId);
		}
	}

	private static LuaTable toPayload(String[] keys, String[] values, String actionId) {
		LuaTable payload = new LuaTable();
		for (int i = 0; keys != null && i < keys.length; i++) {
			if (keys[i] != null) {
				payload.setTable(keys[i], values[i]);
			}
		}
		if (actionId != null) {
			payload.setTable("actionId", actionId);
		}
		return payload;
	}

	private static void raisePush(LuaTable payload) {
		Object callback = callbacks != null ? callbacks.getTable("onlinenotification") : null;
		if (callback instanceof Function) {
			CommonUtil.raiseCallback(payload, (Function) callback);
		} else {
			KonyApplication.getKonyLoggerInstance().log(2, logTag, "onlinenotification is not set");
		}
	}

	/**
	 * Forgets the app's callbacks (another app is loaded).
	 */
	public static void reset() {
		callbacks = null;
		pendingPush = null;
	}
}
