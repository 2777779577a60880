package com.solvavo.api.location;

import android.content.Intent;
import android.location.Location;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The location API of the scripts (current position, watches, location settings), served by the
 * location provider of the device: Google Play services, else Huawei Mobile Services. Results go
 * to the script callbacks as position tables, failures as error code and message.
 */
public abstract class KonyLocationManager {

	public static final byte KONYLOC_ECODE_PERMISSION_DENIED = 1;
	public static final byte KONYLOC_ECODE_POSITION_UNAVAILABLE = 2;
	public static final byte KONYLOC_ECODE_TIMEOUT = 3;
	public static final byte KONYLOC_ECODE_BACKGROUND_PERMISSION_UNAVAILABLE = 4;
	public static final byte KONYLOC_ECODE_BACKGROUND_PERMISSION_DENIED = 5;
	public static final byte KONYLOC_ECODE_PERMISSION_DONT_ASK_AGAIN = 6;

	public static final String KONYLOC_EMSG_PERMISSION_DENIED = "PERMISSION_DENIED";
	public static final String KONYLOC_EMSG_POSITION_UNAVAILABLE = "POSITION_UNAVAILABLE";
	public static final String KONYLOC_EMSG_TIMEOUT = "TIMEOUT";
	public static final String KONYLOC_EMSG_BACKGROUND_PERMISSION_UNAVAILABLE = "BACKGROUND_PERMISSION_UNAVAILABLE";
	public static final String KONYLOC_EMSG_BACKGROUND_PERMISSION_DENIED = "BACKGROUND_PERMISSION_DENIED";

	/** Interval (ms) and displacement (m) of watch updates whose options give none. */
	public static long minTime = 10000;
	public static long minDistance = 0;

	private static KonyLocationManager instance;
	private static long lastWatchId = 0;

	public static synchronized KonyLocationManager getInstance() {
		if (instance == null) {
			if (!KonyGooglePlayLocationManager.isGooglePlayServicesAvailable()
					&& KonyHuaweiLocationManager.isHuaweiMobileServicesAvailable()) {
				instance = new KonyHuaweiLocationManager();
			} else {
				instance = new KonyGooglePlayLocationManager();
			}
		}
		return instance;
	}

	/** A new watch id, above 0 (0 stands for the current-position request). */
	public static synchronized long generateWatchClientId() {
		return ++lastWatchId;
	}

	public abstract void getCurrentPosition(Object successCallback, Object errorCallback, LuaTable options);

	public abstract long watchPosition(Object successCallback, Object errorCallback, LuaTable options, long watchId);

	public abstract void clearWatch(long watchId);

	public abstract boolean isWatchIdValid(long watchId);

	public abstract void checkLocationSettings(Object successCallback, Object errorCallback, LuaTable options);

	/** Handles a location update delivered by broadcast for the given action. */
	public abstract void onHandleWork(Intent intent, String action);

	/** Restarts the updates that stopUpdates(false) stopped. */
	public abstract void startUpdates();

	/** Stops the updates of requests without background access, or of all with forceStop. */
	public abstract void stopUpdates(boolean forceStop);

	/**
	 * Calls the success callback with the position: {coords = {latitude, longitude, altitude,
	 * accuracy, heading, speed}, timestamp}; a null location gives an empty position.
	 */
	public void executeSuccessCallback(Object successCallback, Location location) {
		if (!(successCallback instanceof Function)) {
			return;
		}
		LuaTable position = new LuaTable();
		if (location != null) {
			LuaTable coords = new LuaTable();
			coords.setTable("latitude", location.getLatitude());
			coords.setTable("longitude", location.getLongitude());
			coords.setTable("altitude", location.getAltitude());
			coords.setTable("accuracy", (double) location.getAccuracy());
			coords.setTable("heading", (double) location.getBearing());
			coords.setTable("speed", (double) location.getSpeed());
			position.setTable("coords", coords);
			position.setTable("timestamp", (double) location.getTime());
		}
		CommonUtil.raiseCallback(position, (Function) successCallback);
	}

	/** Calls the success callback of a location settings check. */
	public void executeSuccessCallback(Object successCallback) {
		if (successCallback instanceof Function) {
			CommonUtil.raiseCallback(new LuaTable(), (Function) successCallback);
		}
	}

	/** Calls the error callback with {code, message}. */
	public void executeErrorCallback(Object errorCallback, int errorCode, String errorMessage) {
		if (errorCallback instanceof Function) {
			LuaTable error = new LuaTable();
			error.setTable("code", (double) errorCode);
			error.setTable("message", errorMessage);
			CommonUtil.raiseCallback(error, (Function) errorCallback);
		}
	}

	/** Calls the error callback of a location settings check with its status code. */
	public void executeErrorCallback(Object errorCallback, int errorCode) {
		executeErrorCallback(errorCallback, errorCode, null);
	}
}
