/*
 * Provides location fixes through the HMS fused location provider behind the KonyLocationManager
 * API. The manager keeps one static single-fix client in currentClient and a table of watch
 * clients keyed by watch id. Each request creates a HuaweiLocationClient, whose register() starts
 * a location-settings check and then asks for both the last known location and live updates. Fixes
 * reach raiseSuccessCallback either through the client's LocationCallback or, when background
 * frequency is improved, through a broadcast PendingIntent that onHandleWork routes back by the
 * watch id stored as the intent category. unregister() removes updates, cancels the client's
 * timeout and marks it released, so callbacks that arrive later are ignored.
 */
package com.solvavo.api.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.huawei.hmf.tasks.CancellationTokenSource;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.location.SettingsClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class KonyHuaweiLocationManager extends KonyLocationManager {

	private static String logTag = KonyHuaweiLocationManager.class.getSimpleName();

	/**
	 * The pending single-fix request. getCurrentPosition replaces it, and it is set back to null
	 * once its fix is delivered, fails or times out.
	 */
	static HuaweiLocationClient currentClient = null;
	/**
	 * Created lazily by the first watchPosition call and keyed by the caller's watch id.
	 * notifyLocations uses it to route broadcast fixes, and startUpdates/stopUpdates use it to
	 * reach every watch.
	 */
	static Hashtable<Long, HuaweiLocationClient> watchClients = null;
	/**
	 * Counts settings-resolution dialogs that are still open. A new dialog's request code is the
	 * counter after increment plus 5111, so the first open dialog gets 5112 and a second
	 * concurrent one gets 5113.
	 */
	private static Integer requestCounter = 0;

	public KonyHuaweiLocationManager() {
	}

	/**
	 * Looks up HuaweiApiAvailability by reflection, so this compiles and runs without a direct
	 * dependency on that class. Any failure to load or invoke it is logged and yields false.
	 */
	public static boolean isHuaweiMobileServicesAvailable() {
		boolean isHMSAvail = false;
		Object status = null;
		try {
			Class<?> huaweiApiAvailabilityClass = Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
			Method getInstance = huaweiApiAvailabilityClass.getMethod("getInstance");
			Object huaweiApiAvailabilityInstance = getInstance.invoke(huaweiApiAvailabilityClass);

			Method isHuaweiMobileServicesAvailableMethod = huaweiApiAvailabilityClass.getMethod("isHuaweiMobileServicesAvailable", new Class<?>[] { Context.class });
			status = isHuaweiMobileServicesAvailableMethod.invoke(huaweiApiAvailabilityInstance, new Object[] { KonyMain.getAppContext() });

		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "HuaweiApiAvailability Class Not Available");
		}
		if (status != null) {
			// Only a returned Integer equal to 0 counts as available. Any other status leaves the
			// result false.
			isHMSAvail = ((Integer) status).intValue() == 0 ? true : false;
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "isHuaweiMobileServicesAvailable(): (0 for SUCCESS) status = " + status);
		}
		return isHMSAvail;
	}

	/**
	 * Only the first location of the batch is delivered. Watch id 0 means a single-fix request and
	 * goes to currentClient. Any other id is looked up in watchClients, and an id with no
	 * registered client is dropped silently.
	 */
	private static void notifyLocations(List<Location> locations, long watchId) {
		if (locations != null && locations.size() > 0) {
			Location location = locations.get(0);
			HuaweiLocationClient client = null;
			if (watchId == 0) {
				if ((client = currentClient) == null) return;

			} else {
				if (watchClients == null || watchClients.size() <= 0) return;
				client = watchClients.get(watchId);
				if (client == null) return;
			}
			client.raiseSuccessCallback(location);
		}
	}

	@Override
	public void checkLocationSettings(Object successCallback, Object errorCallback, LuaTable options) {
		HuaweiLocationClient client = new HuaweiLocationClient(successCallback, errorCallback, options);
		client.settingsCheckOnly = true;
		client.checkLocationSettings();
	}

	@Override
	public void clearWatch(long watchId) {
		if (watchClients != null && !watchClients.isEmpty()) {
			HuaweiLocationClient client = watchClients.remove(watchId);
			if (client != null) client.unregister();
		}
	}

	@Override
	public void getCurrentPosition(Object successCallback, Object errorCallback, LuaTable options) {
		KonyApplication.getKonyLoggerInstance().log(0, logTag, "getCurrentPosition(): options=" + options);
		if (currentClient != null) currentClient.unregister();
		currentClient = new HuaweiLocationClient(successCallback, errorCallback, options, true);
		currentClient.register();
	}

	@Override
	public boolean isWatchIdValid(long watchId) {
		return watchClients == null ? false : watchClients.containsKey(watchId);
	}

	@Override
	public void onHandleWork(Intent intent, String action) {
		if (action.equals(intent.getAction())) {
			LocationResult locationResult = LocationResult.extractResult(intent);
			if (locationResult != null) {
				List<Location> locations = locationResult.getLocations();
				long watchId;
				Set<String> category = intent.getCategories();
				watchId = (category != null && category.size() > 0) ? Long.parseLong(category.toArray()[0].toString()) : 0;
				notifyLocations(locations, watchId);
			}
		}
	}

	@Override
	public void startUpdates() {

		if (currentClient != null && !currentClient.requireBackgroundAccess) currentClient.register();
		if (watchClients != null && watchClients.size() > 0) {
			for (HuaweiLocationClient client : watchClients.values()) {
				if (!client.requireBackgroundAccess) client.register();
			}
		}
	}

	@Override
	public void stopUpdates(boolean updateAll) {
		if (currentClient != null) if (!currentClient.requireBackgroundAccess || updateAll) currentClient.unregister();
		if (watchClients != null && watchClients.size() > 0) {
			for (HuaweiLocationClient client : watchClients.values()) {
				if (!client.requireBackgroundAccess || updateAll) client.unregister();
			}
		}
	}

	@Override
	public long watchPosition(Object successCallback, Object errorCallback, LuaTable options, long watchId) {
		KonyApplication.getKonyLoggerInstance().log(0, logTag, "watchPosition(): options=" + options);
		HuaweiLocationClient client = new HuaweiLocationClient(successCallback, errorCallback, options, false);
		if (watchClients == null) watchClients = new Hashtable<Long, HuaweiLocationClient>();
		watchClients.put(watchId, client);
		client.setWatchId(watchId);
		client.register();
		return watchId;
	}

	/**
	 * Holds the options and lifecycle state of one location request. It implements Runnable so the
	 * client itself can be scheduled as its own timeout.
	 */
	public class HuaweiLocationClient implements Runnable {
		FusedLocationProviderClient fusedClient;
		/**
		 * Values a caller may pass as accuracyMode. resolvePriority maps them to LocationRequest
		 * priorities, and any other value falls back to balanced power.
		 */
		private static final int MODE_LOW_POWER = 2;
		private static final int MODE_NO_POWER = 3;
		private static final int MODE_BALANCED_POWER = 1;
		private static final int MODE_HIGH_ACCURACY = 4;
		Object successCallback = null;
		Object errorCallback = null;
		boolean singleUpdate = true;
		boolean settingsCheckOnly = false;
		/**
		 * Stays 0 for single fixes. notifyLocations and buildPendingIntent rely on 0 meaning "not
		 * a watch".
		 */
		long watchId = 0;
		/**
		 * Zero or negative disables the timeout timer entirely. The value is passed straight to
		 * KonyMain.scheduleTimer.
		 */
		long timeout = 0;
		/**
		 * Compared in milliseconds against System.currentTimeMillis() when deciding whether the
		 * last known location is fresh enough.
		 */
		long maximumAge = 0;
		boolean enableHighAccuracy = false;
		boolean requireBackgroundAccess = false;
		boolean improveBackgroundFrequency = false;
		boolean modifySettingsRequest = false;
		boolean activeLocationRequested = false;
		/**
		 * Once set, later success callbacks and timeout or failure error callbacks are suppressed.
		 */
		boolean locationDelivered = false;
		CancellationTokenSource cancellationSource;
		private PendingIntent pendingIntent = null;
		private int accuracyMode = 1;
		private LocationCallback locationCallback;

		/**
		 * Set by unregister and cleared by register. Callbacks that arrive while it is set are
		 * ignored.
		 */
		boolean released = false;
		/**
		 * -1 means the option was not given. requestUpdates then keeps the provider default or
		 * falls back to KonyLocationManager's values.
		 */
		long minimumTime = -1;
		long minimumDistance = -1;
		long fastestInterval = -1;

		/**
		 * Lua numbers arrive as Double and are truncated by longValue, so a timeout of 1500.9
		 * becomes 1500. Values of any other type are ignored and the field defaults stay.
		 */
		public HuaweiLocationClient(Object successCallback, Object errorCallback, LuaTable options, boolean singleUpdate) {
			this.locationCallback = new LocationCallback() {

				@Override
				public void onLocationAvailability(LocationAvailability locationAvailability) {
					if (locationAvailability != null) {
						locationAvailability.isLocationAvailable();
					}
				}

				@Override
				public void onLocationResult(LocationResult locationResult) {
					Location location = locationResult.getLastLocation();
					raiseSuccessCallback(location);
				}
			};

			this.successCallback = successCallback;
			this.errorCallback = errorCallback;
			this.singleUpdate = singleUpdate;

			if (options != null) {

				Object param = options.getTable("enableHighAccuracy");
				if (param instanceof Boolean) {
					enableHighAccuracy = (Boolean) param;
				}

				param = options.getTable("timeout");
				if (param instanceof Double) {
					timeout = ((Double) param).longValue();
				}

				param = options.getTable("maximumAge");
				if (param instanceof Double) {
					maximumAge = ((Double) param).longValue();
				}

				param = options.getTable("minimumTime");
				if (param instanceof Double) {
					minimumTime = ((Double) param).longValue();
				}

				param = options.getTable("minimumDistance");
				if (param instanceof Double) {
					minimumDistance = ((Double) param).longValue();
				}
				param = options.getTable("fastestInterval");
				if (param instanceof Double) {
					fastestInterval = ((Double) param).longValue();
				}
				// A missing or unconvertible option falls back to false. Stopping updates with
				// updateAll false spares clients that set this flag.
				requireBackgroundAccess = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("requireBackgroundAccess"), 0, false);
				if (!singleUpdate) {
					// Read only for watches, so single fixes always receive results through
					// locationCallback rather than the broadcast path.
					improveBackgroundFrequency = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("improveBGLocationUpdateFrequency"), 0, false);
				}
				modifySettingsRequest = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("requestModifyLocationSettings"), 0, false);
				// When absent, the default of 1 selects balanced-power accuracy in
				// resolvePriority.
				accuracyMode = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("accuracyMode"), 1, 1d)).intValue();
				// for the get current location for getCurrnetPosition
				if (singleUpdate) {
					activeLocationRequested = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("getActiveLocation"), 0, false);
				}

			}
			// Uses the activity context, so KonyMain must already hold an activity when a request
			// is made.
			fusedClient = LocationServices.getFusedLocationProviderClient(KonyMain.getActContext());
		}

		/**
		 * Used only for checkLocationSettings, which goes through the SettingsClient, so no fused
		 * client is obtained here. The accuracy mode defaults to 4, which means high accuracy.
		 */
		public HuaweiLocationClient(Object successCallback, Object errorCallback, LuaTable options) {
			this.locationCallback = new LocationCallback() {

				@Override
				public void onLocationAvailability(LocationAvailability locationAvailability) {
					if (locationAvailability != null) {
						locationAvailability.isLocationAvailable();
					}
				}

				@Override
				public void onLocationResult(LocationResult locationResult) {
					Location location = locationResult.getLastLocation();
					raiseSuccessCallback(location);
				}
			};

			this.successCallback = successCallback;
			this.errorCallback = errorCallback;

			if (options != null) {
				modifySettingsRequest = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("requestModifyLocationSettings"), 0, false);
				accuracyMode = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("accuracyMode"), 1, 4d)).intValue();
			}
		}

		/**
		 * enableHighAccuracy overrides accuracyMode. For example, mode 2 without high accuracy
		 * gives PRIORITY_LOW_POWER, while mode 7 falls to the default and gives balanced power.
		 */
		private int resolvePriority() {
			if (!enableHighAccuracy) {
				switch (accuracyMode) {
					case MODE_LOW_POWER:
						return LocationRequest.PRIORITY_LOW_POWER;
					case MODE_NO_POWER:
						return LocationRequest.PRIORITY_NO_POWER;
					case MODE_HIGH_ACCURACY:
						return LocationRequest.PRIORITY_HIGH_ACCURACY;
					case MODE_BALANCED_POWER:
					default:
						return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
				}
			} else {
				return LocationRequest.PRIORITY_HIGH_ACCURACY;
			}
		}

		/**
		 * Cancels before scheduling, so each client has at most one pending timeout. A watch uses
		 * this to measure the timeout from its latest fix.
		 */
		private void restartTimer3() {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "restartTimer()");
			if (timeout > 0) {
				cancelTimer3();
				startTimer3();
			}
		}

		private void startTimer3() {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "startTimer()");
			if (timeout > 0) {
				KonyMain.scheduleTimer(this, null, timeout);
			}
		}

		/**
		 * Sends the position-unavailable error only if nothing was delivered. It then releases the
		 * client and clears its slot in the shared state, so later results are ignored.
		 */
		private void handleFailure() {
			// A released single update that a newer request replaced stays silent and leaves
			// currentClient to the newer one.
			if (released && singleUpdate && currentClient != this) return;
			if (!locationDelivered) {
				executeErrorCallback(errorCallback, KONYLOC_ECODE_POSITION_UNAVAILABLE, KONYLOC_EMSG_POSITION_UNAVAILABLE);
			}
			unregister();
			if (singleUpdate) currentClient = null;
			else watchClients.remove(watchId);
		}

		private void cancelTimer3() {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "cancelTimer()");
			if (timeout > 0) KonyMain.removeTimer(this, null);
		}

		/**
		 * Runs two independent lookups: a one-off last-known-location query and a live update
		 * request. Either may be the first to deliver.
		 */
		private void requestUpdates() {

			if (released) {
				KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): locServClient is null");
				return;
			}
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): Checking for last known location...");
			// Requesting the lastLocation
			fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location location) {

					KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): last known location = " + location);
					if (location != null) {
						long locationTime = location.getTime();
						// A cached fix is accepted when its age is at most maximumAge. For
						// example, with maximumAge 5000 and a current time of 100000, a fix
						// stamped 95000 or later is delivered.
						long maxAge = System.currentTimeMillis() - maximumAge;
						if (locationTime >= maxAge) {
							KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): last known location found within maximumAge limit. Executing success callback with location=" + location);
							executeSuccessCallback(successCallback, location);

							// After a cached fix, the live request for a single fix stays open.
							// locationDelivered then blocks a second success callback and the
							// timeout error, and the next fix or timer releases the client.
							if (singleUpdate) {
								locationDelivered = true;
								timeout = 60000; // Temporary timer of 1 minute. This locationClient will be released immediately when the location comes.
								restartTimer3();
							}
						}
					}
				}
			});

			LocationRequest locationRequest = LocationRequest.create();
			applyPriority(locationRequest);

			// A single fix asks the provider for exactly one update. The interval is set only if
			// the caller supplied minimumTime.
			if (singleUpdate) {
				locationRequest.setNumUpdates(1);
				if (minimumTime > -1) {
					locationRequest.setInterval(minimumTime);
				}
			} else {
				// A watch falls back to the manager-wide defaults, and the fastest interval
				// defaults to the chosen interval. For example, minimumTime 10000 with no
				// fastestInterval sets both intervals to 10000.
				long interval = minimumTime > -1 ? minimumTime : KonyLocationManager.minTime;
				long minDist = minimumDistance > -1 ? minimumDistance : KonyLocationManager.minDistance;
				long fastInterval = fastestInterval > -1 ? fastestInterval : interval;

				locationRequest.setInterval(interval);
				locationRequest.setFastestInterval(fastInterval);
				locationRequest.setSmallestDisplacement(minDist);
			}

			Task<Void> task;
			// The broadcast path delivers through KonyLocationUpdatesBroadcastReceiver and
			// onHandleWork instead of locationCallback. On either path a request failure is only
			// logged, and no error callback is raised.
			if (improveBackgroundFrequency) {
				task = fusedClient.requestLocationUpdates(locationRequest, buildPendingIntent());
				task.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						String errorMessage = e.getMessage();
						KonyApplication.getKonyLoggerInstance().log(0, logTag, "requestLocationUpdates ->  onFailure" + errorMessage);
					}
				});
			} else {
				task = fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
				task.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						String errorMessage = e.getMessage();
						KonyApplication.getKonyLoggerInstance().log(0, logTag, "requestLocationUpdates ->  onFailure" + errorMessage);
					}
				});
			}

		}

		private void applyPriority(LocationRequest locationRequest) {
			int priority = resolvePriority();
			locationRequest.setPriority(priority);
		}

		/**
		 * Cached so that unregister passes the same PendingIntent that was registered. The watch
		 * id serves as both the category and the request code, so different watches keep separate
		 * intents under FLAG_UPDATE_CURRENT.
		 */
		private PendingIntent buildPendingIntent() {
			if (pendingIntent != null) return pendingIntent;

			Intent intent = new Intent(KonyMain.getAppContext(), KonyLocationUpdatesBroadcastReceiver.class);
			intent.addCategory(watchId + "");
			intent.setAction("com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");
			intent.setPackage(KonyMain.getAppContext().getPackageName());

			// The location extras are filled in by the provider, so the intent must be mutable;
			// FLAG_MUTABLE exists from API 31, so older devices get FLAG_UPDATE_CURRENT alone.
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
			pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), (int) watchId, intent, flags);
			return pendingIntent;
		}

		/**
		 * Runs both for settings-only checks and as the first step of register(). On success, a
		 * settings-only check reports success, while a real request starts its timeout. The timer
		 * therefore starts only after the settings are confirmed.
		 */
		protected void checkLocationSettings() {

			LocationRequest locationRequest = new LocationRequest();
			applyPriority(locationRequest);

			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
			builder.addLocationRequest(locationRequest);
			LocationSettingsRequest locationSettingsRequest = builder.build();
			builder.setAlwaysShow(true);

			SettingsClient settingsClient = LocationServices.getSettingsClient(KonyMain.getAppContext());
			Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

			task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
				@Override
				public void onComplete(Task<LocationSettingsResponse> task) {
					try {
						LocationSettingsResponse response = task.getResultThrowException(ApiException.class);
						KonyApplication.getKonyLoggerInstance().log(0, logTag, "Status code :0");
						if (settingsCheckOnly) {
							executeSuccessCallback(successCallback);
						} else {
							startTimer3();
						}
					} catch (ApiException e) {
						KonyApplication.getKonyLoggerInstance().log(0, logTag, "Status code :" + e.getStatusCode());
						switch (e.getStatusCode()) {
							// When a resolution dialog is allowed, a one-shot result listener is
							// registered under a fresh request code. It unregisters itself and
							// decrements requestCounter when the result arrives.
							case 6: // resolution required
								if (modifySettingsRequest) {
									ActivityResultListener resultListener = new ActivityResultListener() {
										@Override
										public void onActivityResult(int requestCode, int resultCode, Intent data) {
											if (KonyMain.getActivityContext() != null) {
												KonyMain.getActivityContext().registerActivityResultListener(requestCode, null);
											}
											synchronized (requestCounter) {
												requestCounter--;
											}
											switch (resultCode) {
												case Activity.RESULT_OK:
													KonyApplication.getKonyLoggerInstance().log(0, logTag, "OK is selected by the user");
													// For a real request, updates were already requested
													// in register(), so accepting the dialog needs no
													// further action here.
													if (settingsCheckOnly) {
														executeSuccessCallback(successCallback);
													}
													break;
												case Activity.RESULT_CANCELED:
													if (null != errorCallback) {
														KonyApplication.getKonyLoggerInstance().log(0, logTag, "NO THANKS is selected by the user");
														if (settingsCheckOnly) {
															executeErrorCallback(errorCallback, 1113);
														} else {
															handleFailure();
														}
													}
													break;
												default:
													break;
											}
										}
									};
									try {
										int requestCode;
										synchronized (requestCounter) {
											requestCounter++;
											requestCode = requestCounter + 5111;
										}
										KonyMain.getActContext().registerActivityResultListener(requestCode, resultListener);
										ResolvableApiException rae = (ResolvableApiException) e;
										rae.startResolutionForResult(KonyMain.getActivityContext(), requestCode);
										return;
									} catch (IntentSender.SendIntentException e1) {
										KonyApplication.getKonyLoggerInstance().log(0, logTag, "Error in creating settings dialog");
									}
								} else if (settingsCheckOnly) {
									executeErrorCallback(errorCallback, 1111);
									return;
								}
								break;
							default:
								// Status 8502 is reported as 1112, and any other status is
								// reported as its own code. Settings-only checks stop here, while
								// real requests go on to handleFailure.
								int errorCode = 1112;
								if (e.getStatusCode() != 8502) { // anything other than settings change unavailable
									errorCode = e.getStatusCode();
									KonyApplication.getKonyLoggerInstance().log(0, logTag, "Usually exception should not come here. This is an exceptional case with status code is " + errorCode);
								}
								if (settingsCheckOnly) {
									executeErrorCallback(errorCallback, errorCode);
									return;
								}
								break;
						}
						handleFailure();
					}
				}
			});
		}

		/**
		 * Queries the last known location and delivers whatever comes back, even null. On success
		 * it then releases the client and clears currentClient. The cancellation source created
		 * here is what unregister cancels when activeLocationRequested is set.
		 */
		public void getCurrentActiveLocation() {
			if (released) {
				KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): locServClient is null");
				return;
			}
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): Checking for getCurrentLocation...");

			cancellationSource = new CancellationTokenSource();
			Task<Location> lastLocation = fusedClient.getLastLocation();

			lastLocation.addOnCompleteListener(new OnCompleteListener<Location>() {
				@Override
				public void onComplete(Task<Location> task) {
					if (task.isSuccessful()) {
						Location location = null;
						if (task.getResult() != null) {
							location = task.getResult();
							KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): getCurrentLocation is found. Executing success callback with location=" + location);
						}
						executeSuccessCallback(successCallback, location);
						locationDelivered = true;
						unregister();
						currentClient = null;
					} else {
						handleFailure();
					}
				}
			});
		}

		/**
		 * Shared by the callback path and the broadcast path. Null locations and released clients
		 * are ignored. A single fix releases itself, while a watch re-arms its timeout so it
		 * measures the gap between fixes.
		 */
		public void raiseSuccessCallback(Location location) {

			if (location != null) {
				KonyApplication.getKonyLoggerInstance().log(0, logTag, "onLocationChanged() location=" + location);
				if (released) return;
				if (successCallback != null) {
					// For watches locationDelivered is never set, so every fix is delivered.
					if (!locationDelivered) {
						executeSuccessCallback(successCallback, location);
					}
					if (singleUpdate) {
						unregister();
						currentClient = null;
					} else {
						restartTimer3();
					}
				}
			}
		}

		/**
		 * Clears released first, so results from this registration are not treated as stale. The
		 * settings check is asynchronous, so updates are requested immediately without waiting for
		 * it. Exceptions are only logged.
		 */
		public void register() {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "register()");
			released = false;
			try {
				checkLocationSettings();
				requestUpdates();
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage());
			}
		}

		/**
		 * The timer may fire on the main thread, and in that case the timeout is reposted to the
		 * Lua handler. The released check is repeated in runInternal because unregister may run
		 * between the post and its execution.
		 */
		@Override
		public void run()// OnTimeout
		{
			if (released) return;
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				KonyMain.getLuaHandler().post(this);
			} else {
				runInternal();
			}
		}

		/**
		 * Raises the timeout error unless a fix was delivered. A single fix then ends, while a
		 * watch re-arms its timer, so each silent period produces another timeout error.
		 */
		public void runInternal() {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "run(TIMEOUT)");
			if (released) return;
			if (errorCallback != null) {
				if (!locationDelivered) {
					executeErrorCallback(errorCallback, KONYLOC_ECODE_TIMEOUT, KONYLOC_EMSG_TIMEOUT);
				}
				if (singleUpdate) {
					unregister();
					currentClient = null;
				} else {
					restartTimer3();
				}
			}

		}

		public void setWatchId(long watchId) {
			this.watchId = watchId;
		}

		/**
		 * Removes updates the same way they were added, using the cached PendingIntent or
		 * locationCallback, or cancels the token for an active-location request. Removal errors
		 * are only logged, and the timer is still cancelled and released is still set.
		 */
		public void unregister() {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "unregister()");
			try {
				if (!activeLocationRequested) {
					if (improveBackgroundFrequency) {
						fusedClient.removeLocationUpdates(buildPendingIntent());
					} else {
						fusedClient.removeLocationUpdates(locationCallback);
					}
				} else {
					// Below when getCurrentLocation canceled
					if (cancellationSource != null) {
						cancellationSource.cancel();
						cancellationSource = null;
					}
				}
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage());
			}
			cancelTimer3();
			released = true;
		}
	}
}
