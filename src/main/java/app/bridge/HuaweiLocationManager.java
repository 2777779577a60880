/*
 * Bridges geolocation requests to the HMS fused location provider. One-shot requests live in the
 * static oneShotClient, and watches live in the static watchClients table keyed by watch id. Each
 * HuaweiLocationClient parses its options and checks location settings. It serves a recent enough
 * last known location, then requests updates through either a LocationCallback or a broadcast
 * PendingIntent. Broadcast updates come back through handleLocationIntent, which routes them by
 * the intent's category to the matching client. A client ends on its first fix (one-shot), a
 * timeout, a settings failure or clearWatch, and the manager-wide stop and re-register calls
 * affect all of them.
 */
package app.bridge;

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
import com.solvavo.api.location.KonyLocationUpdatesBroadcastReceiver;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class HuaweiLocationManager extends LocationManagerBase {
    private static String TAG = "KonyHuaweiLocationManager";
    /**
     * At most one one-shot request is held: getCurrentPosition2 unregisters the previous one, and
     * the client clears this field itself after its fix, its timeout or a settings failure.
     */
    static HuaweiLocationClient oneShotClient = null;
    /**
     * Created lazily on the first watch and null until then, which every reader here checks first;
     * keys are the caller-supplied watch ids, so reusing an id replaces the map entry.
     */
    static Hashtable<Long, HuaweiLocationClient> watchClients = null;

    /**
     * Calls register2 again on the one-shot client and on every watch without
     * requireBackgroundAccess; background clients are skipped because stopUpdates(false) never
     * stopped them.
     */
    @Override
    public void stopAllUpdates() {
        if (oneShotClient != null && !oneShotClient.requireBackgroundAccess)
            oneShotClient.register2();
        if (watchClients!=null && watchClients.size()>0) {
            Collection<HuaweiLocationClient> values = watchClients.values();
            for (HuaweiLocationClient client : values) {
                if (!client.requireBackgroundAccess)
                    client.register2();
            }
        }
    }

    /**
     * With applyGlobal false only clients without requireBackgroundAccess are unregistered, so
     * background watches keep running; with true every client is unregistered. Clients stay in
     * oneShotClient and watchClients, which lets stopAllUpdates register them again.
     */
    @Override
    public void stopUpdates(boolean applyGlobal) {
        if (oneShotClient != null && (!oneShotClient.requireBackgroundAccess || applyGlobal))
            oneShotClient.unregister2();
        if (watchClients!=null && watchClients.size()>0) {
            Collection<HuaweiLocationClient> values = watchClients.values();
            for (HuaweiLocationClient client : values) {
                if (!client.requireBackgroundAccess || applyGlobal)
                    client.unregister2();
            }
        }
    }

    /**
     * Routes a broadcast batch to one client: watch id 0 means the one-shot client, and any other
     * id is looked up in watchClients. Only the first location of the list is delivered; a null or
     * empty list, or an id without a client, is dropped silently.
     */
    private static void dispatchLocations(List<Location> locations, long watchID) {
        if (locations != null && locations.size() > 0) {
            Location loc = locations.get(0);
            if (watchID == 0) {
                if (oneShotClient != null) {
                    oneShotClient.onLocationChanged2(loc);
                }
            } else {
                if (watchClients != null && watchClients.size() > 0) {
                    HuaweiLocationClient locationClient = watchClients.get(watchID);
                    if (locationClient != null) {
                        locationClient.onLocationChanged2(loc);
                    }
                }
            }
        }
    }

    /**
     * Only watches still in the table count: clearWatch and notifyUnavailable remove them, while
     * stopUpdates leaves them in place.
     */
    @Override
    public boolean isWatching(long watchID) {
        if (watchClients == null) return false;
        return watchClients.containsKey(watchID);
    }

    /**
     * Looks up HuaweiApiAvailability by reflection, so this also works when that class is absent
     * at runtime. Any lookup or invocation failure leaves status null and the result false. A
     * returned status of 0 means available; for example a status of 1 yields false.
     */
    public static boolean isHuaweiServicesAvailable() {
        Object status = null;
        boolean isAvailable = true;
        try {
            Class<?> c = Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
            Method method_getInstance = c.getMethod("getInstance", new Class[]{});
            Object obj = method_getInstance.invoke(c, null);
            Method method_getServicesAvailable = c.getMethod("isHuaweiMobileServicesAvailable", new Class[]{Context.class});
            status = method_getServicesAvailable.invoke(obj, KonyMain.getAppContext());
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, TAG, "HuaweiApiAvailability Class Not Available");
        }

        if (status != null) {
            int isAvail = (int) status;
            KonyApplication.getLogger().log(0, TAG, "isHuaweiMobileServicesAvailable(): (0 for SUCCESS) status = " + status);
            isAvailable = isAvail == 0 ? true : false;
        } else {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Replaces any pending one-shot request: the old client is unregistered first, so its updates
     * and timer stop before the new client takes the shared field.
     */
    @Override
    public void getCurrentPosition2(Object successCallback, Object errorCallback, LuaTable options) {
        KonyApplication.getLogger().log(0, TAG, "getCurrentPosition(): options=" + options);
        if (oneShotClient != null)
            oneShotClient.unregister2();
        oneShotClient = new HuaweiLocationClient(successCallback, errorCallback, options, true);
        oneShotClient.register2();
    }

    /**
     * The watch id comes from the caller and is returned unchanged. It must be set before
     * register2, because getPendingIntent bakes it into the broadcast category and request code on
     * first use.
     */
    @Override
    public long watchPosition2(Object successCallback, Object errorCallback, LuaTable options, long watchId) {
        KonyApplication.getLogger().log(0, TAG, "watchPosition(): options=" + options);
        HuaweiLocationClient client = new HuaweiLocationClient(successCallback, errorCallback, options, false);
        if (watchClients == null)
            watchClients = new Hashtable<Long, HuaweiLocationClient>();
        watchClients.put(watchId, client);
        client.setWatchId(watchId);
        client.register2();
        return watchId;
    }

    /**
     * Removes the client before unregistering it, so later broadcasts for this id find nothing in
     * dispatchLocations; an unknown id is ignored.
     */
    @Override
    public void clearWatch(long watchId) {
        if (watchClients == null || watchClients.isEmpty()) {
            return;
        } else {
            HuaweiLocationClient client = watchClients.remove(watchId);
            if (client != null) {
                client.unregister2();
            }
        }
    }

    /**
     * Only checks location settings, and optionally asks the user to change them. This client is
     * never registered and never stored in oneShotClient or watchClients. isActiveLocation sends
     * the settings outcome to the settings success and error callbacks instead of starting a
     * timer. The three-argument constructor leaves locationClient null, so this client must not
     * request updates.
     */
    @Override
    public void requestActiveLocation(Object successCallback, Object errorCallback, LuaTable options) {
        HuaweiLocationClient client = new HuaweiLocationClient(successCallback, errorCallback, options);
        client.isActiveLocation = true;
        client.checkLocationSettings2();
    }

    /**
     * Handles broadcasts from the PendingIntents built in getPendingIntent. The first category is
     * parsed as the watch id, so category "7" routes to watch 7, and an intent without categories
     * falls back to 0, the one-shot client. A non-numeric category makes Long.parseLong throw
     * NumberFormatException.
     */
    @Override
    public void handleLocationIntent(Intent intent, String ACTION_PROCESS_UPDATES) {
        final String action = intent.getAction();
        if (ACTION_PROCESS_UPDATES.equals(action)) {
            final LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                final List<Location> locations = result.getLocations();
                long hWatchId = 0l;
                Set<String> categories = intent.getCategories();
                if (categories != null && categories.size() > 0) {
                    hWatchId = Long.parseLong(categories.toArray()[0].toString());
                }
                dispatchLocations(locations, hWatchId);
            }
        }
    }

    /**
     * Counts settings dialogs in flight. Request codes are 5111 plus the incremented counter, so
     * the first dialog uses 5112, and each dialog result decrements the counter again.
     */
    private static Integer requestCodeCounter = 0;

    /**
     * One location request with its parsed options, timer state and provider client. It is also
     * the Runnable handed to the timer, and its stopped flag makes late callbacks after
     * unregister2 do nothing.
     */
    public class HuaweiLocationClient implements Runnable {
        CancellationTokenSource cancellationSource;
        Object successCallback = null;
        Object errorCallback = null;
        boolean isOneShot = true;
        boolean isActiveLocation = false;
        long watchId = 0L;
        long timeoutMillis = 0L;
        long maximumAgeMillis = 0L;
        boolean highAccuracy = false;
        boolean requireBackgroundAccess = false;
        boolean improveBGLocationUpdateFrequency = false;
        boolean requestModifyLocationSettings = false;
        boolean getActiveLocation = false;
        /**
         * Set once a cached last location has been delivered to a one-shot request; afterwards
         * fixes and timeouts only end the request without calling the script back again.
         */
        boolean successDelivered = false;
        private int accuracyMode = 1;
        boolean stopped = false;
        /**
         * The three fields below hold -1 when the option is absent; startLocationRequests then
         * falls back to minimumTime or to the base-class defaults.
         */
        long minimumTime = -1L;
        long minimumDistance = -1L;
        long fastestInterval = -1L;
        FusedLocationProviderClient locationClient;

        /**
         * Used by requestActiveLocation and reads only requestModifyLocationSettings and
         * accuracyMode. Here accuracyMode defaults to 4, which getPriorityMode maps to high
         * accuracy.
         */
        public HuaweiLocationClient(final Object success, final Object error, final LuaTable options) {
            successCallback = success;
            errorCallback = error;
            if (options != null) {
                requestModifyLocationSettings = (Boolean) CommonUtil.getTypedValue(options.getTable("requestModifyLocationSettings"), 0, Boolean.valueOf(false));
                Object value = CommonUtil.getTypedValue(options.getTable("accuracyMode"), 1, Double.valueOf(4.0));
                accuracyMode = ((Double) value).intValue();
            }
        }

        /**
         * Options are read only when present with the expected type; numbers arrive as Double and
         * are truncated to long, so a timeout of 2500.9 becomes 2500 ms.
         * improveBGLocationUpdateFrequency is read only for watches and getActiveLocation only for
         * one-shot requests. accuracyMode defaults to 1, which maps to balanced power.
         */
        public HuaweiLocationClient(final Object success, final Object error, final LuaTable options, boolean singleShot) {
            Boolean defaultValue = false;
            successCallback = success;
            errorCallback = error;
            isOneShot = singleShot;
            if (options != null) {
                Object value = options.getTable("enableHighAccuracy");
                if (value instanceof Boolean) {
                    highAccuracy = (Boolean) value;
                }
                value = options.getTable("timeout");
                if (value instanceof Double) {
                    timeoutMillis = ((Double) value).longValue();
                }
                value = options.getTable("maximumAge");
                if (value instanceof Double) {
                    maximumAgeMillis = ((Double) value).longValue();
                }
                value = options.getTable("minimumTime");
                if (value instanceof Double) {
                    minimumTime = ((Double) value).longValue();
                }
                value = options.getTable("minimumDistance");
                if (value instanceof Double) {
                    minimumDistance = ((Double) value).longValue();
                }
                value = options.getTable("fastestInterval");
                if (value instanceof Double) {
                    fastestInterval = ((Double) value).longValue();
                }
                requireBackgroundAccess = (Boolean) CommonUtil.getTypedValue(options.getTable("requireBackgroundAccess"), 0, defaultValue);
                if (!singleShot) {
                    improveBGLocationUpdateFrequency = (Boolean) CommonUtil.getTypedValue(options.getTable("improveBGLocationUpdateFrequency"), 0, defaultValue);
                }
                requestModifyLocationSettings = (Boolean) CommonUtil.getTypedValue(options.getTable("requestModifyLocationSettings"), 0, defaultValue);
                value = CommonUtil.getTypedValue(options.getTable("accuracyMode"), 1, Double.valueOf(1.0));
                accuracyMode = ((Double) value).intValue();
                if (singleShot) {
                    getActiveLocation = (Boolean) CommonUtil.getTypedValue(options.getTable("getActiveLocation"), 0, defaultValue);
                }
            }
            // Created with the activity context; every update request and removal of this client
            // goes through it.
            locationClient = LocationServices.getFusedLocationProviderClient(KonyMain.getActContext());
        }

        public void setWatchId(long wid) {
            watchId = wid;
        }

        /**
         * Starts the settings check and the location requests back to back. The settings result
         * arrives later and only then starts the timeout timer; startLocationRequests does not
         * wait for it. Clearing stopped first re-enables a client that unregister2 had stopped.
         */
        public void register2() {
            KonyApplication.getLogger().log(0, TAG, "register()");
            stopped = false;
            try {
                checkLocationSettings2();
                startLocationRequests();
            } catch (Exception e) {
                KonyApplication.getLogger().log(0, TAG, e.getMessage());
            }
        }

        /**
         * Removes updates through the same route they were requested by: the cached PendingIntent
         * when improveBGLocationUpdateFrequency is set, otherwise locationCallback. Setting
         * stopped at the end makes run, handleTimeout, onLocationChanged2 and
         * startLocationRequests ignore anything that arrives afterwards.
         */
        public void unregister2() {
            KonyApplication.getLogger().log(0, TAG, "unregister()");
            try {
                if (!getActiveLocation) {
                    if (improveBGLocationUpdateFrequency)
                        locationClient.removeLocationUpdates(getPendingIntent());
                    else
                        locationClient.removeLocationUpdates(locationCallback);
                } else {
                    locationClient.removeLocationUpdates(locationCallback);
                    if (cancellationSource != null) {
                        cancellationSource.cancel();
                        cancellationSource = null;
                    }
                }
            } catch (Exception e) {
                KonyApplication.getLogger().log(0, TAG, e.getMessage());
            }
            cancelTimer2();
            stopped = true;
        }

        private void startTimer2() {
            KonyApplication.getLogger().log(0, TAG, "startTimer()");
            // A timeout of 0 or less means no timer is ever scheduled, and restartTimer2 and
            // cancelTimer2 then do nothing.
            if (timeoutMillis > 0)
                KonyMain.setTimer(this, timeoutMillis);
        }

        private void restartTimer2() {
            KonyApplication.getLogger().log(0, TAG, "restartTimer()");
            if (timeoutMillis > 0) {
                // Cancelling before starting again keeps one pending timeout per client; with a
                // timeout of 10000, each fix on a watch moves the deadline to 10 s after that fix.
                cancelTimer2();
                startTimer2();
            }
        }

        private void cancelTimer2() {
            KonyApplication.getLogger().log(0, TAG, "cancelTimer()");
            if (timeoutMillis > 0) KonyMain.setTimer(this, null);
        }

        private void startLocationRequests() {
            // A client unregistered before this point requests nothing.
            if (stopped) {
                KonyApplication.getLogger().log(0, TAG, "onConnected(): locServClient is null");
                return;
            }
            //Check for last known location
            KonyApplication.getLogger().log(0, TAG, "onConnected(): Checking for last known location...");
            Task<Location> task = locationClient.getLastLocation();
            task.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    KonyApplication.getLogger().log(0, TAG, "onConnected(): last known location = " + location);
                    // The cached fix is accepted when its time is within maximumAge of now. With
                    // maximumAge 5000, a fix taken 3 s ago is delivered and one taken 8 s ago is
                    // not. With the default of 0, only a fix stamped at or after the current time
                    // passes.
                    if (location != null && (location.getTime() >= (System.currentTimeMillis() - maximumAgeMillis))) {
                        KonyApplication.getLogger().log(0, TAG, "onConnected(): last known location found within maximumAge limit. Executing success callback with location=" + location);
                        outerManager().invokeLocationCallback(successCallback, location);
                        // For a one-shot request the cached fix counts as the answer:
                        // successDelivered suppresses later callbacks, and the timer is reset to
                        // 60 s so the request is still wound up if no live fix comes.
                        if (isOneShot) {
                            successDelivered = true;
                            timeoutMillis = 60000L;
                            restartTimer2();
                        }
                    }
                }
            });
            //Start location requests
            LocationRequest locReq = LocationRequest.create();
            applyPriority(locReq);

            // One-shot requests ask for a single update and set an interval only when minimumTime
            // was given.
            if (isOneShot) {
                locReq.setNumUpdates(1);
                if (minimumTime > -1l)
                    locReq.setInterval(minimumTime);
            } else {
                // Watches fall back to the base-class defaults, and the fastest interval falls
                // back to minimumTime first; for example, minimumTime 5000 with no fastestInterval
                // gives both intervals 5000 ms.
                if (minimumTime > -1l)
                    locReq.setInterval(minimumTime);
                else
                    locReq.setInterval(defaultMinimumTime);
                if (fastestInterval > -1l)
                    locReq.setFastestInterval(fastestInterval);
                else if (minimumTime > -1l)
                    locReq.setFastestInterval(minimumTime);
                else
                    locReq.setFastestInterval(defaultMinimumTime);
                if (minimumDistance > -1l)
                    locReq.setSmallestDisplacement(minimumDistance);
                else
                    locReq.setSmallestDisplacement(defaultMinimumDistance);
            }
            
            // Watches with improveBGLocationUpdateFrequency deliver through the broadcast
            // PendingIntent, which reaches handleLocationIntent; all others use locationCallback
            // with a null looper argument. Request failures are only logged, so the script gets no
            // error callback for them.
            if (improveBGLocationUpdateFrequency) {
            	locationClient.requestLocationUpdates(locReq, getPendingIntent()).addOnFailureListener(new OnFailureListener() {
					
					@Override
					public void onFailure(Exception e) {
						KonyApplication.getLogger().log(0, TAG, "requestLocationUpdates ->  onFailure"+e.getMessage());
					}
				});
            }
            else {
            	locationClient.requestLocationUpdates(locReq, locationCallback, null).addOnFailureListener(new OnFailureListener() {
					
					@Override
					public void onFailure(Exception e) {
						KonyApplication.getLogger().log(0, TAG, "requestLocationUpdates ->  onFailure"+e.getMessage());
					}
				});
            }
        }

        /**
         * Delivers only the newest location of each batch to onLocationChanged2.
         */
        private LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location loc = locationResult.getLastLocation();
                onLocationChanged2(loc);
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                if (locationAvailability != null)
                    locationAvailability.isLocationAvailable();
            }};

        private PendingIntent pendingIntent = null;
        /**
         * Cached per client, so unregister2 removes updates with the same PendingIntent that
         * requested them. The watch id serves both as the category read back in
         * handleLocationIntent and as the request code, which gives each watch its own
         * PendingIntent. FLAG_IMMUTABLE is added from API 23 on.
         */
        private PendingIntent getPendingIntent() {
            if(pendingIntent != null) {
                return pendingIntent;
            }
            Intent intent = new Intent(KonyMain.getAppContext(), KonyLocationUpdatesBroadcastReceiver.class);
            // The category carries the watch id back to handleLocationIntent
            intent.addCategory(watchId+"");
            intent.setAction("com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");
            intent.setPackage(KonyMain.getAppContext().getPackageName());
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            else
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
             pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(),(int)watchId,intent,flags);
            return pendingIntent;
        }

        /**
         * Timer callbacks that land on the main thread are reposted to the worker handler, so
         * handleTimeout and the script callbacks it invokes run off the main thread.
         */
        @Override
        public void run() {
            if (stopped) return;
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                KonyMain.getWorkerHandler().post(this);
            } else {
                handleTimeout();
            }
        }

        /**
         * Reports TIMEOUT with code 3 unless a cached fix was already delivered. A one-shot
         * request then ends, while a watch keeps running and re-arms its timer to report again
         * after another quiet period. Without an error callback nothing happens, and a one-shot
         * request is not ended here.
         */
        public void handleTimeout() {
            KonyApplication.getLogger().log(0, TAG, "run(TIMEOUT)");
            if (stopped) return;
            if (errorCallback != null) {
                if (!successDelivered)
                    outerManager().invokeErrorCallback(errorCallback, 3, "TIMEOUT");
                if (isOneShot) {
                    unregister2();
                    oneShotClient = null;
                } else {
                    restartTimer2();
                }
            }
        }

        /**
         * Asks the settings client whether the current settings satisfy a request at this client's
         * priority. On success, an active-location request reports success and a normal request
         * starts its timeout timer. Failures are resolved by a dialog, reported through the
         * settings error callback, or turned into POSITION_UNAVAILABLE, depending on the status
         * and flags below.
         */
        protected void checkLocationSettings2() {
            LocationRequest mLocationRequest = new LocationRequest();
            applyPriority(mLocationRequest);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            LocationSettingsRequest mLocationSettingsRequest = builder.build();
            builder.setAlwaysShow(true);
            SettingsClient settingsClient = LocationServices.getSettingsClient(KonyMain.getAppContext());
            Task<LocationSettingsResponse> result = settingsClient.checkLocationSettings(mLocationSettingsRequest);
            result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task)
                {
                    try {
                        // getResultThrowException turns a failed check into ApiException, whose
                        // status code picks the branch below.
                        LocationSettingsResponse response = task.getResultThrowException(ApiException.class);
                        KonyApplication.getLogger().log(0, TAG,"Status code :0");
                        if (isActiveLocation) {
                            outerManager().invokeSettingsSuccessCallback(successCallback);
                        }
                        else
                            startTimer2();
                    }
                    catch (ApiException mCom) {
                        KonyApplication.getLogger().log(0, TAG,"Status code :"+mCom.getStatusCode());
                        int statusCode = mCom.getStatusCode();
                        // Status 6 shows the resolution dialog only when
                        // requestModifyLocationSettings is set; otherwise it reports 1111 for
                        // active-location requests, or POSITION_UNAVAILABLE.
                        if (statusCode == 6) {
                            if (requestModifyLocationSettings) {
                                // Unregisters itself for its request code and releases the counter
                                // slot before acting on the user's choice. RESULT_OK calls back
                                // only for active-location requests, because a normal request
                                // already has its updates running. A cancel reports 1113 or
                                // POSITION_UNAVAILABLE, and only when an error callback exists.
                                ActivityResultListener listener = new ActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data)
                                    {
                                        if(KonyMain.getActivityContext() != null){
                                            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null);
                                        }
                                        synchronized(requestCodeCounter){
                                            requestCodeCounter--;
                                        }

                                        if (resultCode == Activity.RESULT_OK) {
                                            KonyApplication.getLogger().log(0, TAG, "OK is selected by the user");
                                            if (isActiveLocation) {
                                                outerManager().invokeSettingsSuccessCallback(successCallback);
                                            }
                                        } else if (resultCode == Activity.RESULT_CANCELED){
                                            if(errorCallback != null){
                                                KonyApplication.getLogger().log(0, TAG, "NO THANKS is selected by the user");
                                                if (isActiveLocation) {
                                                    outerManager().invokeSettingsErrorCallback(errorCallback, 1113);
                                                }else{
                                                    notifyUnavailable();
                                                }
                                            }
                                        }
                                    }
                                };

                                try {
                                    int reqcode;
                                    synchronized(requestCodeCounter){
                                        reqcode = ++requestCodeCounter + 5111;
                                    }
                                    // The listener is registered before the dialog starts, so its
                                    // result has a handler waiting for that request code.
                                    KonyMain kmain = KonyMain.getActContext();
                                    kmain.registerActivityResultListener(reqcode, listener);
                                    ResolvableApiException rae = (ResolvableApiException) mCom;
                                    rae.startResolutionForResult(KonyMain.getActivityContext(), reqcode);
                                } catch (IntentSender.SendIntentException e) {
                                    KonyApplication.getLogger().log(0, TAG, "Error in creating settings dialog");
                                    notifyUnavailable();
                                }
                            } else {
                                if(isActiveLocation){
                                    outerManager().invokeSettingsErrorCallback(errorCallback, 1111);
                                }else{
                                    notifyUnavailable();
                                }
                            }
                        }
                        else  {
                            // Status 8502 maps to 1112, and any other status is passed through
                            // unchanged; for example, status 16 becomes error code 16.
                            int errorCode = 1112;
                            if(statusCode == 8502){
                                errorCode = 1112;
                            }else{
                                errorCode = statusCode;
                                KonyApplication.getLogger().log(0, TAG,"Usually exception should not come here. This is an exceptional case with status code is "+errorCode);
                            }
                            if(isActiveLocation){
                                outerManager().invokeSettingsErrorCallback(errorCallback, errorCode);
                            }else{
                                notifyUnavailable();
                            }

                        }
                    }
                }});
        }

        /**
         * Shared by the callback and broadcast paths. A null location or a stopped client is
         * ignored. A one-shot request ends after its first fix, and a watch re-arms its timer. A
         * one-shot that already served a cached fix ends here without calling back a second time.
         */
        public void onLocationChanged2(Location location) {
            if (location != null) {
                KonyApplication.getLogger().log(0, TAG, "onLocationChanged() location=" + location);
                if (stopped) return;
                if (successCallback != null) {
                    if (!successDelivered)
                        outerManager().invokeLocationCallback(successCallback, location);
                    if (isOneShot) {
                        unregister2();
                        oneShotClient = null;
                    } else {
                        restartTimer2();
                    }

                }
            }
        }

        /**
         * Reports POSITION_UNAVAILABLE with code 2 and detaches the client from the shared state,
         * so no later update reaches it. A watch is removed from watchClients, which exists for
         * every watch created by watchPosition2.
         */
        private void notifyUnavailable() {
            if (!successDelivered)
                outerManager().invokeErrorCallback(errorCallback, 2, "POSITION_UNAVAILABLE");
            this.unregister2();
            if (isOneShot)
                oneShotClient = null;
            else
                watchClients.remove(watchId);
        }

        private void applyPriority(LocationRequest mRequest) {
            int priority = getPriorityMode();
            mRequest.setPriority(priority);
        }

        /**
         * enableHighAccuracy overrides accuracyMode; otherwise mode 4 gives high accuracy, 2 low
         * power, 3 no power, and 1 or any other value balanced power. For example, highAccuracy
         * false with accuracyMode 3 gives PRIORITY_NO_POWER.
         */
        private int getPriorityMode() {
            int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            //Start applying priority order from the highest
            if (highAccuracy) {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            } else if (accuracyMode == 4) {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            } else if (accuracyMode == 2) {
                priority = LocationRequest.PRIORITY_LOW_POWER;
            } else if (accuracyMode == 3) {
                priority = LocationRequest.PRIORITY_NO_POWER;
            }
            return priority;
        }

        /**
         * Reaches the enclosing manager, whose invoke methods carry fixes, errors and settings
         * outcomes back to the callbacks.
         */
        final HuaweiLocationManager outerManager() {
            return HuaweiLocationManager.this;
        }
    }

}
