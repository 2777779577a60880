/*
 * Implements position lookup, position watching and location-settings checks on top of the fused
 * location provider, reporting results to opaque success and error callback objects through the
 * base manager's execute methods. Each request is a KonyLocationClient: register checks settings,
 * then asks for either one active fix or a stream of updates, and a timer raises a timeout error
 * when no fix arrives. The single current-position client and the map of watch clients are static,
 * so broadcasts received through onHandleWork can be routed back to them by watch id. startUpdates
 * and stopUpdates re-register or unregister every tracked client, sparing background ones unless
 * forced.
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

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Holds at most one current-position client and any number of watch clients at a time; a new
 * getCurrentPosition call stops and replaces the previous current-position client.
 */
public class KonyGooglePlayLocationManager extends KonyLocationManager {

    private static String logTag = "KonyGooglePlayLocationManager";

    // to keep track of currentPosition requests
    static KonyLocationClient currentPositionClient = null;

    // to keep track of watchPosition requests
    static Hashtable<Long, KonyLocationClient> watchClients = null;

    /**
     * Counts settings-resolution dialogs still waiting for a result and is used to give each one a
     * distinct activity request code.
     */
    private static Integer resolutionRequestCount = 0;

    public KonyGooglePlayLocationManager() {
    }

    /**
     * Service class to perform location services.
     */
    public class KonyLocationClient implements Runnable {

        /**
         * Values of the accuracyMode option, mapped to request priorities in getPriority.
         */
        private static final int MODE_BALANCED = 1;
        private static final int MODE_LOW_POWER = 2;
        private static final int MODE_NO_POWER = 3;
        private static final int MODE_HIGH_ACCURACY = 4;

        FusedLocationProviderClient fusedClient;

        Object successCallback = null;
        Object errorCallback = null;
        boolean singleShot = true;
        boolean settingsCheckOnly = false;
        /**
         * Zero for single-shot clients; watch clients get the caller's id through setWatchId, and
         * it is also the routing key carried by the pending intent.
         */
        long watchId = 0;
        /**
         * Timeout and maximumAge are in milliseconds; a timeout of 0 means no timer is ever
         * scheduled, so the request never times out.
         */
        long timeout = 0;
        long maximumAge = 0;
        boolean enableHighAccuracy = false;
        boolean requireBackgroundAccess = false;
        boolean improveBGLocationUpdateFrequency = false;
        boolean requestModifyLocationSettings = false;
        boolean getActiveLocation = false;
        /**
         * Set once a fix has reached the success callback, after which later fixes are not
         * re-delivered and a timeout no longer raises an error.
         */
        boolean locationDelivered = false;
        private PendingIntent pendingIntent = null;
        private int accuracyMode = MODE_BALANCED;

        // For internal use - to hold last values that is being set.
        boolean stopped = false;
        /**
         * A value of -1 means the option was not given, and startLocationUpdates then falls back
         * to the manager-wide defaults.
         */
        long minTime = -1;
        long minDistance = -1;
        long fastestInterval = -1;

        /**
         * Used when updates come back as in-process callbacks rather than through the pending
         * intent; only the newest location of each batch is passed on.
         */
        private LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location mLastLocation = locationResult.getLastLocation();
                raiseSuccessCallback(mLastLocation);
            }
        };

        /**
         * Exists only while an active one-shot lookup is in flight, so unregister can cancel it.
         */
        CancellationTokenSource cancellationSource;

        /**
         * Settings-only constructor used by checkLocationSettings; it creates no fused client, so
         * this client must never be registered. Double.valueOf(4) is passed as the accuracyMode
         * fallback here, while the other constructor passes MODE_BALANCED.
         */
        public KonyLocationClient(Object successCallback, Object errorCallback, LuaTable options) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
            if (options != null) {
                requestModifyLocationSettings = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("requestModifyLocationSettings"), 0, false);
                accuracyMode = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("accuracyMode"), 1, Double.valueOf(4))).intValue();
            }
        }

        /**
         * Reads only options of the expected type: for example, a timeout given as the string
         * "5000" is not a Double and leaves timeout at 0.
         */
        public KonyLocationClient(Object successCallback, Object errorCallback, LuaTable options, boolean isSingleShot) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
            this.singleShot = isSingleShot;
            if (options != null) {
                Object enableHighAccuracy = options.getTable("enableHighAccuracy");
                if (enableHighAccuracy instanceof Boolean) {
                    this.enableHighAccuracy = (Boolean) enableHighAccuracy;
                }
                Object timeout = options.getTable("timeout");
                if (timeout instanceof Double) {
                    this.timeout = ((Double) timeout).longValue();
                }
                Object maximumAge = options.getTable("maximumAge");
                if (maximumAge instanceof Double) {
                    this.maximumAge = ((Double) maximumAge).longValue();
                }
                Object mt = options.getTable("minimumTime");
                if (mt instanceof Double) {
                    this.minTime = ((Double) mt).longValue();
                }
                Object md = options.getTable("minimumDistance");
                if (md instanceof Double) {
                    this.minDistance = ((Double) md).longValue();
                }
                Object fi = options.getTable("fastestInterval");
                if (fi instanceof Double) {
                    this.fastestInterval = ((Double) fi).longValue();
                }
                requireBackgroundAccess = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("requireBackgroundAccess"), 0, false);
                // Broadcast delivery applies only to watch clients, since single-shot clients
                // always keep the callback path.
                if (!this.singleShot) {
                    improveBGLocationUpdateFrequency = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("improveBGLocationUpdateFrequency"), 0, false);
                }
                requestModifyLocationSettings = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("requestModifyLocationSettings"), 0, false);
                accuracyMode = ((Double) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("accuracyMode"), 1, Double.valueOf(MODE_BALANCED))).intValue();
                // Active one-shot lookup is only possible for current-position requests; watch
                // clients always take the update-stream path.
                if (isSingleShot)
                    getActiveLocation = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("getActiveLocation"), 0, false);
            }
            fusedClient = LocationServices.getFusedLocationProviderClient(KonyMain.getAppContext());
        }

        /**
         * Runs two requests in parallel: a cached-location check that may answer at once, and a
         * live update request that answers when the provider produces a fix.
         */
        private void startLocationUpdates() {

            // A client stopped before registration completes must not request updates.
            if (stopped) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): locServClient is null");
                return;
            }

            KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): Checking for last known location...");
            fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): last known location = " + location);

                    // If location is still valid
                    if (location != null && location.getTime() >= (System.currentTimeMillis() - maximumAge)) {
                        KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): last known location found within maximumAge limit. Executing success callback with location=" + location);
                        KonyGooglePlayLocationManager.this.executeSuccessCallback(successCallback, location);
                        // For single-shot requests the live request stays registered for 60 s
                        // more; a fix arriving in that window is not re-delivered, since
                        // locationDelivered is set, but still unregisters the client, and if none
                        // arrives the timeout unregisters quietly without an error.
                        if (singleShot) {
                            locationDelivered = true; // allow a minute for location service to update GPS location.
                            timeout = 60000;
                            restartTimer2();
                        }
                    }
                }
            });

            LocationRequest locationRequest = LocationRequest.create();
            applyPriority(locationRequest);
            // A single-shot request asks for one update, using minTime as the interval only when
            // the caller gave it.
            if (singleShot) {
                locationRequest.setNumUpdates(1); // Get single update and unregister
                if (minTime > -1) {
                    locationRequest.setInterval(minTime);
                }
            } else {
                // Example: minimumTime 10000 with no fastestInterval gives interval 10000 and
                // fastest interval 10000; with neither given, both come from
                // KonyLocationManager.minTime.
                long mt = (minTime > -1) ? minTime : KonyLocationManager.minTime;
                long md = (minDistance > -1) ? minDistance : KonyLocationManager.minDistance;
                long fi = (fastestInterval > -1) ? fastestInterval : mt;
                locationRequest.setInterval(mt);
                locationRequest.setFastestInterval(fi);
                locationRequest.setSmallestDisplacement(md);
            }

            // The pending-intent and callback paths must be mirrored in unregister, which removes
            // updates through the same path.
            if (improveBGLocationUpdateFrequency) {
                fusedClient.requestLocationUpdates(locationRequest, getPendingIntent());
            } else {
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        }

        /**
         * enableHighAccuracy overrides accuracyMode: when it is true the result is always high
         * accuracy. Otherwise, for example, accuracyMode 2 gives PRIORITY_LOW_POWER and an unknown
         * value such as 7 gives balanced power.
         */
        private int getPriority() {
            int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            if (!enableHighAccuracy) {
                switch (accuracyMode) {
                    case MODE_BALANCED:
                        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                        break;
                    case MODE_LOW_POWER:
                        priority = LocationRequest.PRIORITY_LOW_POWER;
                        break;
                    case MODE_NO_POWER:
                        priority = LocationRequest.PRIORITY_NO_POWER;
                        break;
                    case MODE_HIGH_ACCURACY:
                        priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                        break;
                    default:
                        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                        break;
                }
            }
            return priority;
        }

        private void applyPriority(LocationRequest locationRequest) {
            locationRequest.setPriority(getPriority());
        }

        /**
         * Reports a position-unavailable error unless a fix was already delivered, then stops this
         * client and drops it from the static bookkeeping.
         */
        private void onPositionUnavailable() {
            // A stopped single-shot client that has been replaced must not raise an error or clear
            // the newer client held in currentPositionClient.
            if (stopped && singleShot && currentPositionClient != this) {
                return;
            }
            if (!locationDelivered) {
                KonyGooglePlayLocationManager.this.executeErrorCallback(errorCallback,
                        KonyLocationManager.KONYLOC_ECODE_POSITION_UNAVAILABLE,
                        KonyLocationManager.KONYLOC_EMSG_POSITION_UNAVAILABLE);
            }
            unregister();
            if (singleShot) {
                currentPositionClient = null;
            } else {
                // Watch clients are removed from the map, so their watch id is no longer valid
                // afterwards.
                watchClients.remove(watchId);
            }
        }

        /**
         * Starts timer based on timeout set and performs operations on timeout.
         */
        private void startTimer2() {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "startTimer()");
            if (timeout > 0) {
                // The client itself is the Runnable, so when the timer fires, run performs the
                // timeout handling.
                KonyMain.scheduleTimer(this, null, timeout);
            }
        }

        /**
         * Cancels the timer if scheduled already.
         */
        private void cancelTimer2() {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "cancelTimer()");
            if (timeout > 0) {
                KonyMain.removeTimer(this, null);
            }
        }

        /**
         * Built once and cached, so the instance that requested updates is also the one later
         * passed to removeLocationUpdates.
         */
        private PendingIntent getPendingIntent() {
            if (pendingIntent != null) {
                return pendingIntent;
            }
            Intent intent = new Intent(KonyMain.getAppContext(), KonyLocationUpdatesBroadcastReceiver.class);
            // The watch id travels as the intent category so onHandleWork can parse it back and
            // route the delivered locations to the right client.
            intent.addCategory(watchId + "");
            intent.setAction("com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");
            intent.setPackage(KonyMain.getAppContext().getPackageName());
            int flags;
            // The location extras are filled in by the provider, so the intent must be mutable;
            // FLAG_MUTABLE exists from API 31, so older devices get FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Using the watch id as request code keeps one pending intent per watch, and
            // FLAG_UPDATE_CURRENT refreshes an existing one rather than creating a duplicate.
            pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), (int)watchId, intent, flags);
            return pendingIntent;
        }

        /**
         * Restarts the timer if there is scheduled one already available.
         */
        private void restartTimer2() {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "restartTimer()");
            if (timeout > 0) {
                cancelTimer2();
                startTimer2();
            }
        }

        /**
         * Asks the settings client whether the device can satisfy a request with this client's
         * priority; the outcome is reported as callbacks for settings-only clients and otherwise
         * either starts the timeout or ends the request.
         */
        protected void checkLocationSettings() {
            LocationRequest locationRequest = new LocationRequest();
            applyPriority(locationRequest);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true); //this is the key ingredient to show dialog always when GPS is off

            LocationSettingsRequest locationSettingsRequest = builder.build();

            Task<LocationSettingsResponse> task = LocationServices
                    .getSettingsClient(KonyMain.getAppContext())
                    .checkLocationSettings(locationSettingsRequest);

            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        // getResult throws ApiException when the settings are not satisfied, so
                        // the catch block below handles every failing status.
                        LocationSettingsResponse response = task.getResult(ApiException.class);

                        KonyApplication.getKonyLoggerInstance().log(0, logTag, "Status code :0");

                        if (settingsCheckOnly) {
                            KonyGooglePlayLocationManager.this.executeSuccessCallback(successCallback);
                        } else {
                            // For a real location request the timeout starts only once settings
                            // are known to be good; updates were already requested by register.
                            startTimer2();
                        }

                    } catch (ApiException exception) {
                        KonyApplication.getKonyLoggerInstance().log(0, logTag, "Status code :" + exception.getStatusCode());

                        switch (exception.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                // The resolution dialog is shown only when the caller asked for
                                // it; otherwise the failure is reported at once.
                                if (requestModifyLocationSettings) {

                                    ActivityResultListener activityResultListener = new ActivityResultListener() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                            //unregister resultListener of resolution request
                                            if (KonyMain.getActivityContext() != null) {
                                                KonyMain.getActivityContext().registerActivityResultListener(requestCode, null);
                                            }

                                            // decrement resolutionRequestCount
                                            synchronized (resolutionRequestCount) {
                                                resolutionRequestCount--;
                                            }

                                            switch (resultCode) {
                                                case Activity.RESULT_OK:

                                                    KonyApplication.getKonyLoggerInstance().log(0, logTag, "OK is selected by the user");

                                                    // After the user accepts, a settings-only check
                                                    // reports success, while a location request simply
                                                    // continues with the updates register already
                                                    // requested.
                                                    if (settingsCheckOnly) {
                                                        KonyGooglePlayLocationManager.this.executeSuccessCallback(successCallback);
                                                    }
                                                    break;

                                                case Activity.RESULT_CANCELED:

                                                    // With no error callback a refusal is ignored, so a
                                                    // location request is then ended only by its timer
                                                    // or a later fix.
                                                    if (errorCallback != null) {

                                                        KonyApplication.getKonyLoggerInstance().log(0, logTag, "NO THANKS is selected by the user");

                                                        if (settingsCheckOnly) {
                                                            KonyGooglePlayLocationManager.this.executeErrorCallback(errorCallback, 1113);
                                                        } else{
                                                           onPositionUnavailable();
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };

                                    try {
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;

                                        int requestCode = 0;
                                        // Example: with no dialog pending the counter becomes 1
                                        // and the request code is 5112; a second dialog opened
                                        // before the first returns gets 5113.
                                        synchronized (resolutionRequestCount) {
                                            resolutionRequestCount++;
                                            requestCode = 5111 + resolutionRequestCount;
                                        }

                                        // The listener must be registered before the dialog is
                                        // launched so the activity result can find it under this
                                        // request code.
                                        KonyMain.getActContext().registerActivityResultListener(requestCode, activityResultListener);

                                        resolvable.startResolutionForResult(KonyMain.getActivityContext(), requestCode);

                                    } catch (IntentSender.SendIntentException e) {

                                        KonyApplication.getKonyLoggerInstance().log(0, logTag, "Error in creating settings dialog");
                                        onPositionUnavailable();
                                    }
                                } else {
                                    // Settings-only checks get code 1111 when resolution is
                                    // possible but was not requested; location requests end as
                                    // position unavailable.
                                    if (settingsCheckOnly)
                                        KonyGooglePlayLocationManager.this.executeErrorCallback(errorCallback, 1111);
                                    else
                                        onPositionUnavailable();
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                                // Code 1112 means the settings cannot be changed on this device.
                                if (settingsCheckOnly)
                                    KonyGooglePlayLocationManager.this.executeErrorCallback(errorCallback, 1112);
                                else
                                    onPositionUnavailable();
                                break;
                            default:

                                KonyApplication.getKonyLoggerInstance().log(0, logTag, "Usually exception should not come here. This is an exceptional case with status code is " + exception.getStatusCode());
                                // Any other status code is passed through unchanged to a
                                // settings-only caller.
                                if (settingsCheckOnly)
                                    KonyGooglePlayLocationManager.this.executeErrorCallback(errorCallback, exception.getStatusCode());
                                else
                                    onPositionUnavailable();
                                break;
                        }
                    }
                }
            });
        }

        /**
         * Requests one fresh fix with the same priority rule as the update stream and finishes the
         * request in the completion listener.
         */
        public void getCurrentActiveLocation() {

            if (stopped) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): locServClient is null");
                return;
            }

            KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): Checking for getCurrentLocation...");

            cancellationSource = new CancellationTokenSource();

            Task<Location> locationResult = fusedClient.getCurrentLocation(getPriority(), cancellationSource.getToken());

            locationResult.addOnCompleteListener((task) -> {

                // A successful task may still carry a null location, and the success callback is
                // then invoked with null.
                if (task.isSuccessful()){

                    Location mLastLocation = null;

                    if (task.getResult() != null) {
                        mLastLocation = task.getResult();
                        KonyApplication.getKonyLoggerInstance().log(0, logTag, "onConnected(): getCurrentLocation is found. Executing success callback with location=" + mLastLocation);
                    }

                    KonyGooglePlayLocationManager.this.executeSuccessCallback(successCallback, mLastLocation);

                    // Marking delivery before unregister keeps a pending timeout from reporting an
                    // error after this success.
                    locationDelivered = true;

                    // unregister if it is currentLocation.
                    unregister();

                    // release the current position client.
                    currentPositionClient = null;

                }else if (!stopped){

                    onPositionUnavailable();

                }
            });

        }

        /**
         * Entry point for live fixes from both the callback path and deliverLocations; null fixes
         * and stopped clients are ignored.
         */
        public void raiseSuccessCallback(Location location) {

            if (location != null) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "onLocationChanged() location=" + location);
                if (stopped) {
                    return;
                }

                if (successCallback != null) {

                    if (!locationDelivered) {
                        KonyGooglePlayLocationManager.this.executeSuccessCallback(successCallback, location);
                    }

                    // A single-shot client ends after its first fix, while a watch client keeps
                    // running and resets its timeout.
                    if (singleShot) {
                        // Get single location only and unregister

                        unregister();
                        currentPositionClient = null;
                    } else {
                        // For watch location restart timer
                        restartTimer2();
                    }
                }
            }
        }

        /**
         * Clears stopped so a previously unregistered client can be restarted, as startUpdates
         * does. The settings check runs asynchronously, so location requests are issued before its
         * result is known.
         */
        public void register() {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "register()");
            stopped = false;
            try {
                checkLocationSettings();
                // Chooses exactly one of the two ways to get a fix; unregister uses the same flag
                // to undo the right one.
                if (getActiveLocation){
                    getCurrentActiveLocation();
                }else {
                    startLocationUpdates();
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage());
            }
        }

        // This is part of Runnable to be called by timer.
        @Override
        public void run() {
            // A timer that fires after unregister does nothing.
            if (stopped) {
                return;
            }

            // When called on the main thread, hand the work over to the Lua handler.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // Re-posts this Runnable to the Lua handler, so run is entered again from there
                // instead of raising the timeout from the main thread.
                KonyMain.getLuaHandler().post(this);
            } else {
                runInternal();
            }
        }

        /**
         * Handles a timeout: it reports it unless a fix was delivered, then ends a single-shot
         * client or restarts a watch client's timer.
         */
        public void runInternal() {

            KonyApplication.getKonyLoggerInstance().log(0, logTag, "run(TIMEOUT)");
            if (stopped) {
                return;
            }

            // Without an error callback a timeout neither ends a single-shot request nor restarts
            // a watch timer.
            if (errorCallback != null) {
                // Example: a watch with timeout 5000 and no fixes raises a timeout error every 5
                // s, since locationDelivered is never set on the watch path.
                if (!locationDelivered) {
                    KonyGooglePlayLocationManager.this.executeErrorCallback(
                            errorCallback,
                            KonyLocationManager.KONYLOC_ECODE_TIMEOUT,
                            KonyLocationManager.KONYLOC_EMSG_TIMEOUT);
                }
                if (singleShot) {
                    // Get single location only and unregister
                    unregister();
                    currentPositionClient = null;
                } else {
                    // For watch location restart timer
                    restartTimer2();
                }
            }
        }

        public void setWatchId(long watchId) {
            this.watchId = watchId;
        }

        /**
         * Undoes whatever register started, cancels the timer and marks the client stopped so late
         * results are ignored; provider errors are logged and do not prevent the timer from being
         * cancelled.
         */
        public void unregister() {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "unregister()");
            try {
                if (!getActiveLocation){
                    if (improveBGLocationUpdateFrequency) {
                        fusedClient.removeLocationUpdates(getPendingIntent());
                    } else {
                        fusedClient.removeLocationUpdates(locationCallback);
                    }
                }else{
                   if (cancellationSource != null) {
                       cancellationSource.cancel();
                       cancellationSource = null;
                   }
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage());
            }
            cancelTimer2();
            stopped = true;
        }

    }

    /**
     * Implementation of api getCurrentPosition KonyLocationManager using
     * LocationServiceClient
     */
    @Override
    public void getCurrentPosition(Object pSuccessCallback, Object pErrorCallback, LuaTable pOptions) {

        KonyApplication.getKonyLoggerInstance().log(0, logTag, "getCurrentPosition(): options=" + pOptions);
        if (currentPositionClient != null) {
            currentPositionClient.unregister();
        }
        currentPositionClient = new KonyLocationClient(pSuccessCallback, pErrorCallback, pOptions, true);
        currentPositionClient.register();
    }

    /**
     * Creates location service client and watches position and notifies
     * periodic updates base on minimum time and minimum distance. if minimum
     * time is set. Otherwise it listens to position change events. This is
     * implementation of api watchPosition of KonyLocationManager using
     * LocationServiceClient.
     */
    @Override
    public long watchPosition(Object pSuccessCallback, Object pErrorCallback,
                              LuaTable option, long aWatchId) {

        KonyApplication.getKonyLoggerInstance().log(0, logTag, "watchPosition(): options=" + option);

        // The caller chooses the watch id, and that id becomes the key in watchClients, the intent
        // category and the pending-intent request code.
        KonyLocationClient watchClient = new KonyLocationClient(pSuccessCallback, pErrorCallback, option, false);
        if (watchClients == null) {
            watchClients = new Hashtable<Long, KonyLocationClient>();
        }
        watchClients.put(aWatchId, watchClient); // add to watch positions
        watchClient.setWatchId(aWatchId);
        // The client is stored in the map before registering so that broadcast deliveries and
        // onPositionUnavailable can find it by id.
        watchClient.register();
        return aWatchId;
    }

    /**
     * Removes the watch client and unregister that from location service to
     * stop watch position.
     */
    @Override
    public void clearWatch(long aWatchId) {
        if (watchClients == null || watchClients.isEmpty()) {
            return;
        }

        KonyLocationClient client = watchClients.remove(aWatchId);
        if (client != null) {
            client.unregister();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.solvavo.api.location.KonyLocationManager#isWatchIdValid(long)
     */
    @Override
    public boolean isWatchIdValid(long pWatchId) {
        if (watchClients == null) {
            return false;
        }
        return watchClients.containsKey(pWatchId);
    }

    /**
     * Checks through reflection whether Google Play services are available on the
     * device, first with GooglePlayServicesUtil and then with GoogleApiAvailability.
     */
    public static boolean isGooglePlayServicesAvailable() {
        Object status;
        try {
            Class utilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            status = utilClass.getMethod("isGooglePlayServicesAvailable", Context.class).invoke(utilClass, KonyMain.getAppContext());
        } catch (InvocationTargetException e) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "isGooglePlayServicesAvailable(): " + e.getTargetException().getMessage());
            status = null;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "GooglePlayServicesUtil Class Not Available. Checking for GoogleApiAvailability");
            status = null;
        }
        if (status == null) {
            try {
                Class availabilityClass = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                // getInstance is static, so invoke receives the class object and no arguments.
                Object availability = availabilityClass.getMethod("getInstance", null).invoke(availabilityClass, null);
                status = availabilityClass.getMethod("isGooglePlayServicesAvailable", Context.class).invoke(availability, KonyMain.getAppContext());
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "GoogleApiAvailability Class Not Available");
            }
        }
        if (status != null) {
            int statusCode = (Integer) status;
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "isGooglePlayServicesAvailable(): (0 for SUCCESS) status = " + status);
            return statusCode == 0;
        }
        return false;
    }

    /**
     * Determines if there is some issue with location settings of device and correct state of sensors.
     * Google Location Provider provides callback with specific status code, which should be handled
     * according to need and the result of that will be raised with the success callback on achieving
     * correct state of settings, or will be raised with an error callback through this method.
     * <p>This method should only be used in scenarios where you want to track all
     * the cases which can create a problem in fetching the LatLng, to further handle
     * these cases effectively. For other usages, please use the currentPosition or watchPosition
     * method and put location setting check in their options.</p>
     *
     * @param pSuccessCallback Object. A callback function which needs to be triggered on successful
     *                         resolution of the reason for which the device is unable to fetch the
     *                         location for which the available parameters will be correct
     *                         resolution reason.
     * @param pFailureCallback Object. A callback function which will be triggered in case of an
     *                         error occurred or if any of the case from status code is failed to
     *                         resolve. In case of status code based error, following pre-defined
     *                         status codes will also be received in the callback:
     *                         <p>1111: If the setting was not followed to resolve the status code
     *                         provide by location services and status code is handled.</p>
     *                         <p>1112: If the location settings are not in satisfied state to be
     *                         changed after resolution code. Location services does not allow to
     *                         change settings further in this state.</p>
     *                         <p>1113: If user has denied to change settings on dialogue popup.</p>
     * @param pOptions         table fields as specified in KonyLocationManager.
     */
    @Override
    public void checkLocationSettings(Object pSuccessCallback, Object pFailureCallback, LuaTable pOptions) {
        KonyLocationClient client = new KonyLocationClient(pSuccessCallback, pFailureCallback, pOptions);
        // Must be set before the check runs, because the completion listener reads it to choose
        // between callback codes and the location-request handling.
        client.settingsCheckOnly = true;
        client.checkLocationSettings();
    }

    /**
     * Only the first location of a broadcast batch is used. Watch id 0 selects the
     * current-position client, any other id its watch client, and a batch for a client no longer
     * tracked is dropped.
     */
    private static void deliverLocations(List<Location> locs, long watchId) {
        if (locs != null && locs.size() > 0) {
            Location l = locs.get(0);
            KonyLocationClient lc = null;
            if (watchId == 0) {
                lc = currentPositionClient;
                if (lc == null) {
                    return;
                }
            } else {
                if (watchClients == null || watchClients.size() <= 0) {
                    return;
                }
                lc = watchClients.get(watchId);
                if (lc == null) {
                    return;
                }
            }
            lc.raiseSuccessCallback(l);
        }
    }

    @Override
    public void onHandleWork(Intent intent, String action) {
        // Only intents whose action matches the one supplied by the caller are handled.
        if (action.equals(intent.getAction())) {
            LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                List<Location> locations = result.getLocations();
                long watchId = 0;

                Set<String> categories = intent.getCategories();
                // An intent without a category is treated as watch id 0 and therefore goes to the
                // current-position client.
                if (categories != null && categories.size() > 0) {
                    watchId = Long.parseLong(categories.toArray()[0].toString());
                }
                deliverLocations(locations, watchId);
            }

        }
    }

    /**
     * Re-registers every tracked client that does not need background access, which restarts each
     * one's settings check and location requests.
     */
    @Override
    public void startUpdates() {
        if (currentPositionClient != null && !currentPositionClient.requireBackgroundAccess) {
            currentPositionClient.register();
        }
        if (watchClients != null && watchClients.size() > 0) {
            for (KonyLocationClient watchClient : watchClients.values()) {
                if (!watchClient.requireBackgroundAccess){
                    watchClient.register();
                }
            }
        }
    }

    /**
     * Clients that need background access keep running unless forceStop is true, in which case
     * every tracked client is stopped; stopped clients stay in the static bookkeeping, so
     * startUpdates can register them again.
     */
    @Override
    public void stopUpdates(boolean forceStop) {
        if (currentPositionClient != null && (!currentPositionClient.requireBackgroundAccess || forceStop)) {
            currentPositionClient.unregister();
        }
        if (watchClients != null && watchClients.size() > 0) {
            for (KonyLocationClient watchClient : watchClients.values()) {
                if (!watchClient.requireBackgroundAccess || forceStop){
                    watchClient.unregister();
                }
            }
        }
    }
}
