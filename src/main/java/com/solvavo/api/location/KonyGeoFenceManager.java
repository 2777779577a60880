package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ds.KonyDataSource;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import app.bridge.LocationRequest;

/**
 * The geofences of the scripts on Google Play services (KonyHuaweiGeoFenceManager serves them
 * with Huawei Mobile Services). The fences are kept under "geoFenceRequestIds" in the data store
 * so that they can be registered again; entries, exits and errors go to the script callback.
 */
public class KonyGeoFenceManager {

	protected static final String TAG = "KonyGeoFenceManager";
	private static final String FENCES_KEY = "geoFenceRequestIds";

	/** Set when the fences could not be registered again yet (no handler): retried at start. */
	public static boolean isRecreateGeofencesPending = false;

	private static KonyGeoFenceManager instance;

	public Function entryExitCallback;
	public boolean dispatchPendingGeoFenceEvent = false;
	private final ArrayList<GeofencingEvent> pendingEvents = new ArrayList<GeofencingEvent>();
	private PendingIntent geofencePendingIntent;
	private GeofencingClient geofencingClient;

	protected KonyGeoFenceManager() {
	}

	public static synchronized KonyGeoFenceManager getInstance() {
		if (instance == null) {
			if (!KonyGooglePlayLocationManager.isGooglePlayServicesAvailable()
					&& KonyHuaweiLocationManager.isHuaweiMobileServicesAvailable()) {
				instance = KonyHuaweiGeoFenceManager.getInstance();
			} else {
				instance = new KonyGeoFenceManager();
			}
		}
		return instance;
	}

	private GeofencingClient getClient() {
		if (geofencingClient == null) {
			geofencingClient = LocationServices.getGeofencingClient(KonyMain.getAppContext());
		}
		return geofencingClient;
	}

	/** Transitions of the fences are broadcast to KonyGeofenceBroadcastReceiver. */
	protected PendingIntent getGeofencePendingIntent() {
		if (geofencePendingIntent == null) {
			Context context = KonyMain.getAppContext();
			Intent intent = new Intent(context, KonyGeofenceBroadcastReceiver.class);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				flags |= PendingIntent.FLAG_MUTABLE;
			}
			geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
		}
		return geofencePendingIntent;
	}

	/**
	 * Calls the script callback with {geofenceID, lat, lon, event, errorCode, errorMessage}: event
	 * is ENTER, EXIT, SUCCESS or ERROR; null values are left out.
	 */
	public void raiseCallback(String geofenceID, double latitude, double longitude, String event, String errorCode,
			String errorMessage) {
		Function callback = entryExitCallback;
		if (callback == null) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "no geofence callback for " + event + " " + errorMessage);
			return;
		}
		LuaTable result = new LuaTable();
		if (geofenceID != null) {
			result.setTable("geofenceID", geofenceID);
		}
		result.setTable("lat", latitude);
		result.setTable("lon", longitude);
		if (event != null) {
			result.setTable("event", event);
		}
		if (errorCode != null) {
			result.setTable("errorCode", errorCode);
		}
		if (errorMessage != null) {
			result.setTable("errorMessage", errorMessage);
		}
		CommonUtil.raiseCallback(result, callback);
	}

	/** Replaces the stored fences by the given ones (args[0]: a table of fence tables). */
	public void clearAndCreateGeofences(Object[] args) {
		Object stored = new KonyDataSource(KonyMain.getAppContext()).read(FENCES_KEY);
		if (stored instanceof Hashtable && ((Hashtable<?, ?>) stored).size() > 0) {
			clearAllGeofences(args);
		} else {
			createGeofences(args);
		}
	}

	/**
	 * Registers the fences of args[0], each {geofenceID, lat, lon, radius}: a bad field is reported
	 * with code 101, a known id with 100; the valid ones are stored and registered together.
	 */
	public void createGeofences(Object[] args) {
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "createGeofences");
		KonyDataSource dataSource = new KonyDataSource(KonyMain.getAppContext());
		Object stored = dataSource.read(FENCES_KEY);
		Hashtable<String, LocationRequest> fences = stored instanceof Hashtable
				? (Hashtable<String, LocationRequest>) stored : new Hashtable<String, LocationRequest>();
		ArrayList<Geofence> geofenceList = new ArrayList<Geofence>();
		for (Object entry : ((LuaTable) args[0]).list) {
			if (!(entry instanceof LuaTable)) {
				continue;
			}
			LuaTable table = (LuaTable) entry;
			String id = (String) CommonUtil.getConvertedParamValue(table.getTable("geofenceID"), 2);
			if (id == null) {
				raiseCallback(null, 0.0, 0.0, "ERROR", "101", "Invalid Parameter geofenceID");
				continue;
			}
			Double latitude = (Double) CommonUtil.getConvertedParamValue(table.getTable("lat"), 1);
			if (latitude == null) {
				raiseCallback(id, 0.0, 0.0, "ERROR", "101", "Invalid Parameter latitude");
				continue;
			}
			Double longitude = (Double) CommonUtil.getConvertedParamValue(table.getTable("lon"), 1);
			if (longitude == null) {
				raiseCallback(id, 0.0, 0.0, "ERROR", "101", "Invalid Parameter longitude");
				continue;
			}
			Float radius;
			try {
				radius = Float.parseFloat((String) CommonUtil.getConvertedParamValue(table.getTable("radius"), 2));
			} catch (Exception e) {
				raiseCallback(id, latitude, longitude, "ERROR", "101", "Invalid Parameter radius");
				continue;
			}
			if (fences.containsKey(id)) {
				raiseCallback(id, latitude, longitude, "ERROR", "100", "Duplicate Geofence");
				continue;
			}
			try {
				geofenceList.add(createGeofence(id, latitude, longitude, radius));
				fences.put(id, new LocationRequest(id, latitude, longitude, radius));
			} catch (Exception e) {
				raiseCallback(id, latitude, longitude, "ERROR", "101", "Invalid Parameter " + e.getMessage());
			}
		}
		dataSource.save(FENCES_KEY, fences);
		if (geofenceList.size() > 0) {
			addGeofences(geofenceList, true);
		}
	}

	/** A circular fence that never expires and reports entry and exit. */
	private Geofence createGeofence(String id, Double latitude, Double longitude, Float radius) {
		return new Geofence.Builder().setRequestId(id).setCircularRegion(latitude, longitude, radius)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
	}

	private void addGeofences(ArrayList<Geofence> geofenceList) {
		addGeofences(geofenceList, false);
	}

	/** Drops the given fences from the store. */
	private void forgetGeofences(List<Geofence> geofenceList) {
		KonyDataSource dataSource = new KonyDataSource(KonyMain.getAppContext());
		Object stored = dataSource.read(FENCES_KEY);
		if (stored instanceof Hashtable) {
			Hashtable<String, LocationRequest> fences = (Hashtable<String, LocationRequest>) stored;
			for (Geofence fence : geofenceList) {
				fences.remove(fence.getRequestId());
			}
			dataSource.save(FENCES_KEY, fences);
		}
	}

	private void addGeofences(final ArrayList<Geofence> geofenceList, final boolean forgetOnFailure) {
		GeofencingRequest request = new GeofencingRequest.Builder()
				.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(geofenceList).build();
		try {
			getClient().addGeofences(request, getGeofencePendingIntent()).addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					raiseCallback(null, 0.0, 0.0, "SUCCESS", "103", "createGeofences() is successful");
				} else {
					if (forgetOnFailure) {
						forgetGeofences(geofenceList);
					}
					raiseCallback("", 0.0, 0.0, "ERROR", "102", errorMessage(task.getException()));
				}
			});
		} catch (Exception e) {
			if (forgetOnFailure) {
				forgetGeofences(geofenceList);
			}
			KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
		}
	}

	private static String errorMessage(Exception e) {
		if (e instanceof ApiException) {
			return GeofenceStatusCodes.getStatusCodeString(((ApiException) e).getStatusCode());
		}
		return "unknown_geofence_error";
	}

	/**
	 * Removes the stored fences; once they are gone, the fences of args (when given) are created.
	 * Nothing is stored: nothing happens.
	 */
	public void clearAllGeofences(final Object[] args) {
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "clearAllGeofences");
		final KonyDataSource dataSource = new KonyDataSource(KonyMain.getAppContext());
		Object stored = dataSource.read(FENCES_KEY);
		if (!(stored instanceof Hashtable) || ((Hashtable<?, ?>) stored).isEmpty()) {
			return;
		}
		final Hashtable<String, LocationRequest> fences = (Hashtable<String, LocationRequest>) stored;
		try {
			getClient().removeGeofences(Collections.list(fences.keys())).addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					fences.clear();
					dataSource.save(FENCES_KEY, fences);
					if (args != null) {
						createGeofences(args);
					}
				} else {
					raiseCallback("", 0.0, 0.0, "ERROR", "102", "Error while removing geofence " + errorMessage(task.getException()));
				}
			});
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
		}
	}

	/** Sets the script callback (args[0]) and hands it the transitions that came before it. */
	public void setGeoFenceCallbacks(Object[] args) {
		if (args == null || args.length == 0) {
			return;
		}
		if (args[0] instanceof Function) {
			entryExitCallback = (Function) args[0];
		}
		if (dispatchPendingGeoFenceEvent) {
			synchronized (pendingEvents) {
				for (GeofencingEvent event : pendingEvents) {
					raiseTransitions(event);
				}
				pendingEvents.clear();
			}
			dispatchPendingGeoFenceEvent = false;
		}
	}

	private void raiseTransitions(GeofencingEvent event) {
		String name = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? "ENTER"
				: event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT ? "EXIT" : null;
		List<Geofence> fences = event.getTriggeringGeofences();
		if (fences == null) {
			return;
		}
		for (Geofence fence : fences) {
			raiseCallback(fence.getRequestId(), event.getTriggeringLocation().getLatitude(),
					event.getTriggeringLocation().getLongitude(), name, null, null);
		}
	}

	/**
	 * A transition broadcast: to the callback, or kept until one is set (not when the app is
	 * being closed).
	 */
	public void onHandleWork(Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (event == null || event.hasError()) {
			Log.e(TAG, "geofencingEvent_Error");
			return;
		}
		if (entryExitCallback != null) {
			raiseTransitions(event);
		} else if (KonyMain.app_state != 1) {
			dispatchPendingGeoFenceEvent = true;
			synchronized (pendingEvents) {
				pendingEvents.add(event);
			}
		}
	}

	/** Registers the stored fences again (after a restart or reboot) while GPS is on. */
	public void recreateFences() {
		LocationManager lm = (LocationManager) KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		if (KonyMain.getLuaHandler() == null) {
			isRecreateGeofencesPending = true;
			return;
		}
		KonyMain.getLuaHandler().post(new Runnable() {
			@Override
			public void run() {
				Object stored = new KonyDataSource(KonyMain.getAppContext()).read(FENCES_KEY);
				if (!(stored instanceof Hashtable)) {
					return;
				}
				ArrayList<Geofence> geofenceList = new ArrayList<Geofence>();
				Enumeration<LocationRequest> fences = ((Hashtable<String, LocationRequest>) stored).elements();
				while (fences.hasMoreElements()) {
					LocationRequest fence = fences.nextElement();
					geofenceList.add(createGeofence(fence.getRequestId(), fence.getLatitude(), fence.getLongitude(),
							fence.getRadius()));
				}
				if (geofenceList.size() > 0) {
					addGeofences(geofenceList);
				}
			}
		});
		isRecreateGeofencesPending = false;
	}
}
