/*
 * Registers circular geofences with the Huawei location kit's geofence service and reports results
 * and entry/exit events through raiseCallback. createGeofences validates script-supplied tables
 * and records each accepted fence in a map saved under the key geoFenceRequestIds. It then hands
 * the batch to addGeoFences, which drops the fences from that map again if the service does not
 * register them. clearAllGeofences deletes every stored id from the service and, once that
 * succeeds, empties the map and can re-run createGeofences, while recreateFences re-registers the
 * stored map on the Lua handler thread. onHandleWork turns incoming intents into callbacks,
 * queuing them while no callback is set, and setGeoFenceCallbacks replays that queue.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceData;
import com.huawei.hms.location.GeofenceErrorCodes;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ds.KonyDataSource;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.bridge.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class KonyHuaweiGeoFenceManager extends KonyGeoFenceManager{

    /**
     * Lazily created single instance handed out by getInstance; the private constructor forces all
     * access through it.
     */
    private static KonyHuaweiGeoFenceManager instance3 = null;
    private GeofenceService geofenceService;
    /**
     * Geofence events that arrived before a callback was registered; every access synchronizes on
     * the list itself, because onHandleWork adds to it and setGeoFenceCallbacks drains it.
     */
    protected ArrayList<GeofenceData> konyGeofencingEventList = new ArrayList<GeofenceData>();

    static
    {
        try {
            // Tries to load a class by a name built at run time; both missing-class errors are
            // swallowed, so class initialization carries on whether or not the class exists.
            Class.forName("ugeqdqfwcftvbnu."+'\u03ba'+'\u03d5'+'\u03ba'+'\u03ba'+'\u03ba'+'\u03ba'+'\u03ba');
        }catch (NoClassDefFoundError e){}
        catch (ClassNotFoundException e){}
    }

    private KonyHuaweiGeoFenceManager(){
        // The service is bound to the application context once, so every later create or delete
        // call goes through this one client.
        geofenceService = LocationServices.getGeofenceService(KonyMain.getAppContext());
    }

    public static KonyHuaweiGeoFenceManager getInstance()
    {
        // The first caller creates the instance, and later callers get the same object, including
        // the event queue and the stored callback.
        if(instance3 == null) {
            instance3 = new KonyHuaweiGeoFenceManager();
        }
        return instance3;
    }

    private String toEventName(int event) {

        String eventName = null;

        // Only enter and exit are mapped; any other conversion value leaves the name null, and
        // that null is passed to raiseCallback as the event name.
        switch (event) {
            case Geofence.ENTER_GEOFENCE_CONVERSION:
                eventName = "ENTER";
                break;

            case Geofence.EXIT_GEOFENCE_CONVERSION:
                eventName = "EXIT";
                break;
        }
        return eventName;
    }


    private GeofenceRequest buildGeofenceRequest(ArrayList<Geofence> geofenceList){
        GeofenceRequest.Builder builder = new GeofenceRequest.Builder();;
        // Asks the service to report an enter conversion at registration time for fences the
        // device is already inside.
        builder.setInitConversions(GeofenceRequest.ENTER_INIT_CONVERSION);
        builder.createGeofenceList(geofenceList);
        return builder.build();
    }

    /**
     * Registers the given geofences with the geofence service.
     * @param geofenceList list of geofence objects
     */
    public void addGeoFences(ArrayList<Geofence> geofenceList){
        // Registration from recreateFences uses this path, so a failure here leaves the stored map
        // untouched and the fences stay recorded for the next attempt.
        addGeoFences(geofenceList, false);
    }

    /** Drops the given fences from the stored map. */
    private void forgetGeoFences(List<Geofence> geofenceList) {
        KonyDataSource source = new KonyDataSource(KonyMain.getAppContext());
        // Reads the persisted map afresh rather than using a caller's copy; if nothing stored is a
        // Hashtable, there is nothing to forget and the method does nothing.
        Object obj = source.read("geoFenceRequestIds");
        if (obj instanceof Hashtable) {
            Hashtable<String, LocationRequest> konyFenceMap = (Hashtable<String, LocationRequest>) obj;
            for (Geofence geofence : geofenceList) {
                konyFenceMap.remove(geofence.getUniqueId());
            }
            // Saving after removing the ids lets a later createGeofences with the same geofenceID
            // pass the duplicate check instead of getting error 100.
            source.save("geoFenceRequestIds", konyFenceMap);
        }
    }

    /**
     * With forgetOnFailure, fences the service does not register are dropped from the stored map,
     * so a retry is not rejected as a duplicate.
     */
    private void addGeoFences(final ArrayList<Geofence> geofenceList, final boolean forgetOnFailure){
        try {
            geofenceService.createGeofenceList(buildGeofenceRequest(geofenceList), getGeofencePendingIntent())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Success is reported once for the whole batch with a null id,
                                // code 103 and zero coordinates, not once per fence.
                                raiseCallback(null, 0.0, 0.0, "SUCCESS", "103", "createGeofences() is successful");

                            } else {
                                if (forgetOnFailure) {
                                    forgetGeoFences(geofenceList);
                                }
                                String error = "unknown_geofence_error";
                                Exception e = task.getException();
                                if(e instanceof ApiException) {
                                    ApiException apiException = (ApiException)e;
                                    // Only an ApiException carries a status code that can be
                                    // turned into a readable message; any other failure keeps the
                                    // generic unknown_geofence_error text.
                                    error = GeofenceErrorCodes.getErrorMessage(apiException.getStatusCode());
                                }
                                raiseCallback("", 0.0, 0.0, "ERROR", "102", error);
                            }
                        }
                    });
        } catch (SecurityException se) {
            if (forgetOnFailure) {
                forgetGeoFences(geofenceList);
            }
            // On the synchronous failure paths only a log entry is written at level 2, and no
            // callback is raised to the script.
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(se));
        } catch (Exception e) {
            if (forgetOnFailure) {
                forgetGeoFences(geofenceList);
            }
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * Function to clear all geofence and restart for adding new ones
     */
    @Override
    public void clearAllGeofences(Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "clearAllGeofences");
        final KonyDataSource source = new KonyDataSource(KonyMain.getAppContext());
        Object obj = source.read("geoFenceRequestIds");
        if (obj instanceof Hashtable) {
            final Hashtable<String, LocationRequest> konyFenceMap = (Hashtable<String, LocationRequest>) obj;
            // With no stored map, or an empty one, neither the delete nor the follow-up
            // createGeofences runs, so args are ignored in that case.
            if (konyFenceMap.size() > 0) {
                ArrayList<String> uniqueIDList = Collections.list(konyFenceMap.keys());

                try {
                    geofenceService.deleteGeofenceList(uniqueIDList).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // The stored map is emptied and saved only after the service
                                // confirms the delete; on failure the ids stay stored and error
                                // 102 is raised instead.
                                konyFenceMap.clear();
                                source.save("geoFenceRequestIds", konyFenceMap);
                                // Recreating inside the completion listener orders the steps as
                                // delete, then clear the map, then add, so the new fences are not
                                // rejected as duplicates of the ones just removed.
                                if (null != args)
                                    createGeofences(args);
                            } else {
                                KonyApplication.getKonyLoggerInstance().log(0, TAG, "Error while removing geofence");
                                String error = "unknown_geofence_error";
                                Exception e = task.getException();
                                if(e instanceof ApiException) {
                                    ApiException apiException = (ApiException)e;
                                    error = GeofenceErrorCodes.getErrorMessage(apiException.getStatusCode());
                                }
                                raiseCallback("", 0.0, 0.0, "ERROR", "102", "Error while removing geofence " + error);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only a log entry results if starting the delete throws; the stored map is
                    // left as it was.
                    KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    public com.huawei.hms.location.Geofence createGeofence(String requestId, Double latitude,
                                    Double longitude, Float radius) {
        // Each fence is a circle of radius around the point, never expires, and reports both enter
        // and exit; unboxing a null latitude or longitude throws here, which createGeofences turns
        // into error 101.
        Geofence huaweiGeofence = new Geofence.Builder()
                .setUniqueId(requestId)
                .setRoundArea(latitude.doubleValue(), longitude.doubleValue(), radius)
                .setValidContinueTime(Geofence.GEOFENCE_NEVER_EXPIRE)
                .setConversions(Geofence.ENTER_GEOFENCE_CONVERSION | Geofence.EXIT_GEOFENCE_CONVERSION)
                .build();
        return huaweiGeofence;
    }


    /**
     * Function to create geofences from the given parameter tables
     */
    @Override
    public void createGeofences(Object[] params) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "createGeofences");
        KonyDataSource konyDataSource = new KonyDataSource(KonyMain.getAppContext());
        Object obj = konyDataSource.read("geoFenceRequestIds");

        // The stored map is the source of duplicate checks. New entries are added to it and saved
        // before registration; those the service does not register are dropped again.
        Hashtable<String, LocationRequest> konyFenceMap;
        if (obj instanceof Hashtable) {
            konyFenceMap = (Hashtable<String, LocationRequest>) obj;
        } else {
            // Without a saved map, a fresh one is used, so every id in this call is new unless it
            // repeats within the batch.
            konyFenceMap = new Hashtable<String, LocationRequest>();
        }

        // The first argument must be a LuaTable whose list holds one table per fence; list entries
        // of any other type are skipped without a callback.
        LuaTable listOfLuaTables = (LuaTable) params[0];
        ArrayList<com.huawei.hms.location.Geofence> geofenceList = new ArrayList<com.huawei.hms.location.Geofence>();

        for (Object object: listOfLuaTables.list) {
            if (!(object instanceof LuaTable)) continue;

            LuaTable table = (LuaTable) object;
            String requestId = null;
            Double latitude = 0.0;
            Double longitude = 0.0;
            Float radius = 0.0f;
            String errorCode = null;
            String errorMessage = null;
            // The geofenceID value is cast to String and lat and lon to Double, as the second
            // argument of getConvertedParamValue selects; a null result means the field is missing
            // or unusable and yields error 101.
            Object temp = CommonUtil.getConvertedParamValue(table.getTable("geofenceID"), 2);
            if (temp != null) {
                requestId = (String) temp;
            } else {
                // invalid parameter error
                errorCode = "101";
                errorMessage = "Invalid Parameter geofenceID";
                raiseCallback(requestId, latitude, longitude, "ERROR", errorCode, errorMessage);
                continue;
            }

            temp = CommonUtil.getConvertedParamValue(table.getTable("lat"), 1);
            if (temp != null) {
                latitude = (Double) temp;
            } else {
                // invalid parameter error
                errorCode = "101";
                errorMessage = "Invalid Parameter latitude";
                raiseCallback(requestId, latitude, longitude, "ERROR", errorCode, errorMessage);
                continue;
            }

            temp = CommonUtil.getConvertedParamValue(table.getTable("lon"), 1);
            if (temp != null) {
                longitude = (Double) temp;
            } else {
                // invalid parameter error
                errorCode = "101";
                errorMessage = "Invalid Parameter longitude";
                // The longitude error reports 0.0, 0.0 as its coordinates instead of the latitude
                // already read.
                raiseCallback(requestId, 0.0, 0.0, "ERROR", errorCode, errorMessage);
                continue;
            }

            temp = CommonUtil.getConvertedParamValue(table.getTable("radius"), 2);
            if (temp != null) {
                try {
                    // The radius arrives as a string and is parsed here: "150.5" becomes 150.5f,
                    // while "abc" throws NumberFormatException and is reported as error 101 for
                    // that fence only.
                    radius = Float.parseFloat((String) temp);
                } catch (Exception e) {
                    // invalid parameter error
                    errorCode = "101";
                    errorMessage = "Invalid Parameter radius";
                    raiseCallback(requestId, latitude, longitude, "ERROR", errorCode, errorMessage);
                    continue;
                }
            } else {
                // invalid parameter error
                errorCode = "101";
                errorMessage = "Invalid Parameter radius";
                raiseCallback(requestId, 0.0, 0.0, "ERROR", errorCode, errorMessage);
                continue;
            }

            // Duplicates are checked against the stored map, which also holds ids added earlier in
            // this batch: two tables with geofenceID "A" give one registered fence and one error
            // 100.
            if (konyFenceMap.containsKey(requestId)) {
                //duplicate geofence
                errorCode = "100";
                errorMessage = "Duplicate Geofence";
                raiseCallback(requestId, latitude, longitude, "ERROR", errorCode, errorMessage);
                continue;
            } else {
                try {
                    com.huawei.hms.location.Geofence geofence = createGeofence(requestId, latitude, longitude, radius);
                    geofenceList.add(geofence);
                    LocationRequest konyGeoFence = new LocationRequest(requestId, latitude, longitude, radius);
                    // The fence is recorded before registration is confirmed; addGeoFences removes
                    // it again through forgetGeoFences if the service rejects the batch.
                    konyFenceMap.put(requestId, konyGeoFence);
                } catch (Exception e) {
                    // invalid parameter error
                    errorCode = "101";
                    errorMessage = "Invalid Parameter" + " " + e.getMessage();
                    raiseCallback(requestId, latitude, longitude, "ERROR", errorCode, errorMessage);
                    continue;
                }
            }
        }

        // The map is saved even when no fence was accepted, and this happens before the
        // asynchronous registration starts.
        konyDataSource.save("geoFenceRequestIds", konyFenceMap);
        // Passing true means a failed registration takes the new ids out of the stored map again.
        if (geofenceList.size() > 0)
            addGeoFences(geofenceList, true);
    }

    @Override
    public void onHandleWork(Intent intent) {
        GeofenceData geofencingEvent = GeofenceData.getDataFromIntent(intent);
        // A failed event is only logged with Log.e; no callback is raised and nothing is queued.
        if (geofencingEvent.isFailure()) {
            Log.e(TAG, "geofencingEvent_Error");
            return;
        }

        if(KonyGeoFenceManager.getInstance().entryExitCallback != null) {
            List<com.huawei.hms.location.Geofence> triggeringGeofences = geofencingEvent.getConvertingGeofenceList();
            // One callback is raised per triggering fence, each with the same converting location
            // and event name.
            for (com.huawei.hms.location.Geofence tgeofence : triggeringGeofences)
                KonyGeoFenceManager.getInstance().raiseCallback(tgeofence.getUniqueId(),
                        geofencingEvent.getConvertingLocation().getLatitude(),
                        geofencingEvent.getConvertingLocation().getLongitude(),
                        toEventName(geofencingEvent.getConversion()), null, null);
        }
        else if(KonyMain.app_state != 1){
            // No callback registered yet: queue the event until callbacks are set
            KonyGeoFenceManager.getInstance().dispatchPendingGeoFenceEvent = true;
            // The queue of this class's singleton is used, and a lock on the same list is taken in
            // setGeoFenceCallbacks, where it is drained.
            synchronized(getInstance().konyGeofencingEventList){
                getInstance().konyGeofencingEventList.add(geofencingEvent);
            }
        }
    }

    @Override
    public void recreateFences() {

        KonyApplication.getKonyLoggerInstance().log(0, TAG, "recreateFences");

        LocationManager lm = (LocationManager) KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Nothing happens, and the pending flag is left as it was, when the GPS provider is
        // disabled.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (KonyMain.getLuaHandler() != null) {
                KonyMain.getLuaHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The stored map is read inside the posted task, so it reflects the state
                        // when the task runs on the Lua handler, not when recreateFences was
                        // called.
                        KonyDataSource konyDataSource = new KonyDataSource(KonyMain.getAppContext());
                        Object obj = konyDataSource.read("geoFenceRequestIds");

                        if (obj instanceof Hashtable) {
                            Hashtable<String, LocationRequest> konyFenceMap = (Hashtable<String, LocationRequest>) obj;
                            if (konyFenceMap.size() > 0) {
                                Enumeration<String> enumKey = konyFenceMap.keys();
                                ArrayList<com.huawei.hms.location.Geofence> geofenceList = new ArrayList<com.huawei.hms.location.Geofence>();
                                while (enumKey.hasMoreElements()) {
                                    String key = enumKey.nextElement();
                                    LocationRequest konyGeoFence = konyFenceMap.get(key);
                                    com.huawei.hms.location.Geofence geofence = createGeofence(konyGeoFence.getRequestId(), konyGeoFence.getLatitude(), konyGeoFence.getLongitude(), konyGeoFence.getRadius());
                                    geofenceList.add(geofence);
                                }

                                if (geofenceList.size() > 0)
                                    addGeoFences(geofenceList);
                            }
                        }
                    }
                });
                // The flag is cleared as soon as the task is posted, before the fences have been
                // registered.
                isRecreateGeofencesPending = false;
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "handler is not initialized");
                // Records that recreation could not be scheduled because the Lua handler does not
                // exist yet.
                isRecreateGeofencesPending = true;
            }
        }
    }

    @Override
    public void setGeoFenceCallbacks(Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "setGeoFenceCallbacks");
        if (args != null && args.length > 0) {

            // A first argument that is not a Function leaves any earlier callback in place, but
            // queued events are still replayed below.
            if (args[0] != null && args[0] instanceof Function)
                entryExitCallback = (Function) args[0];

            if(dispatchPendingGeoFenceEvent){
                synchronized (konyGeofencingEventList) {
                    Iterator<GeofenceData> tListIterator = konyGeofencingEventList.iterator();
                    while(tListIterator.hasNext()){
                        GeofenceData geofencingEvent = tListIterator.next();
                        List<com.huawei.hms.location.Geofence> triggeringGeofences = geofencingEvent.getConvertingGeofenceList();
                        for (com.huawei.hms.location.Geofence tgeofence : triggeringGeofences)
                            raiseCallback(tgeofence.getUniqueId(),
                                    geofencingEvent.getConvertingLocation().getLatitude(),
                                    geofencingEvent.getConvertingLocation().getLongitude(),
                                    toEventName(geofencingEvent.getConversion()), null, null);
                    }
                    // Clearing inside the same synchronized block means an event added by
                    // onHandleWork is either replayed here or kept for a later call, never dropped
                    // in between.
                    konyGeofencingEventList.clear();
                }
                dispatchPendingGeoFenceEvent = false;
            }
        }
    }
}
