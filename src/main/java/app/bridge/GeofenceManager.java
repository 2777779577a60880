/*
 * Keeps a single shared manager that registers circular geofences with the Huawei location
 * geofence service and records every requested fence in a key-value store under
 * "geoFenceRequestIds", so the set can be rebuilt later or deleted as a whole. createGeofences
 * checks script-side boundary tables, stores the valid ones and hands them to addGeofences, which
 * reports the result asynchronously through the inherited notifyGeofenceEvent. clearAllGeofences
 * deletes the stored IDs and can chain into createGeofences to replace the whole set. Transition
 * intents arrive through handleGeofenceIntent and are either forwarded at once or queued in
 * pendingEvents until setGeoFenceCallbacks supplies a callback and replays them.
 */
package app.bridge;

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
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GeofenceManager extends GeoTransitionDispatcher{


    private static GeofenceManager instance = null;
    /**
     * Queued transition events received while no callback was set; guarded by synchronizing on the
     * list itself, because it is filled from intent handling and drained in setGeoFenceCallbacks.
     */
    protected ArrayList<GeofenceData> pendingEvents = new ArrayList();
    private GeofenceService geofenceService = LocationServices.getGeofenceService(KonyMain.getAppContext());

    private GeofenceManager() {}

    /**
     * Creates the instance lazily on the first call and returns the same object afterwards; the
     * check has no locking.
     */
    public static GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();

        }
        return instance;
    }


    @Override
    public void recreateFences() {

        KonyApplication.getInstance().log(0,"KonyGeoFenceManager", "recreateFences");
        LocationManager locationManager = (LocationManager)KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(isGpsEnabled) {
            // The work is posted to the Lua handler thread, so without a handler nothing runs and
            // recreatePending records that the rebuild did not happen.
            if(KonyMain.getLuaHandler() != null) {
                KonyMain.getLuaHandler().post(new Runnable() {
                    public void run() {
                        KeyValueStore kds = new KeyValueStore(KonyMain.getAppContext());
                        Object obj = kds.read("geoFenceRequestIds");
                        if (obj instanceof Hashtable) {
                            Hashtable geofences = (Hashtable)obj;
                            if (geofences.size() > 0) {
                                Enumeration enumeration = geofences.keys();
                                ArrayList<Geofence> geofenceList = new ArrayList<>();
                                while (enumeration.hasMoreElements()) {
                                    String requestId = (String) enumeration.nextElement();
                                    StoredGeofence konyGeoFence = (StoredGeofence) geofences.get(requestId);
                                    // Each stored entry is turned back into a live fence with its
                                    // saved ID, centre and radius.
                                    Geofence geofence = createGeofence(konyGeoFence.getRequestId(),konyGeoFence.getLatitude(),konyGeoFence.getLongitude(),konyGeoFence.getRadius());
                                    geofenceList.add(geofence);
                                }

                                if (geofenceList.size() > 0) {
                                    addGeofences(geofenceList);
                                }
                            }
                        }
                    }
                });
                // Cleared as soon as the task is posted, before the store is actually read.
                recreatePending = false;
            } else {
                KonyApplication.getInstance().log(0,"KonyGeoFenceManager", "handler is not initialized");
                recreatePending = true;
            }
        }
    }

    @Override
    public void createGeofences(Object[] parameters) {
        KonyApplication.getInstance().log(0,"KonyGeoFenceManager", "createGeofences");
        KeyValueStore kds = new KeyValueStore(KonyMain.getAppContext());
        Object obj = kds.read("geoFenceRequestIds");
        Hashtable geofences;
        if (obj instanceof Hashtable) {
            geofences = (Hashtable) obj;
        } else {
            geofences = new Hashtable<>();
        }
        // Each boundary needs geofenceID and radius (converted with type 2 and cast to String) and
        // lat and lon (type 1, cast to Double); the first missing one is reported as error "101"
        // naming that field.
        LuaTable boundaryList = (LuaTable) parameters[0];
        ArrayList<Geofence> geofenceList = new ArrayList();
        for (Object boundaryObject : boundaryList.list) {
            if (boundaryObject instanceof LuaTable) {
                LuaTable boundaryTable = ((LuaTable) boundaryObject);
                Object boundaryIdObject = CommonUtil.getConvertedParamValue(boundaryTable.getTable("geofenceID"), 2);
                if (boundaryIdObject != null) {
                    String id = (String) boundaryIdObject;
                    Object latitudeObject = CommonUtil.getConvertedParamValue(boundaryTable.getTable("lat"), 1);
                    if (latitudeObject != null) {
                        Double latitude = (Double) latitudeObject;
                        Object longitudeObject = CommonUtil.getConvertedParamValue(boundaryTable.getTable("lon"), 1);
                        if (longitudeObject != null) {
                            Double longitude = (Double) longitudeObject;
                            Object radiusObject = CommonUtil.getConvertedParamValue(boundaryTable.getTable("radius"), 2);
                            if (radiusObject != null) {
                                String s = (String) radiusObject;
                                Float radiusFloat;
                                try {
                                    // The radius arrives as text, so "abc" throws here, is
                                    // reported as "101" with the boundary's coordinates, and the
                                    // loop moves on to the next boundary.
                                    radiusFloat= Float.parseFloat(s);
                                } catch(Exception e) {
                                    notifyGeofenceEvent(id, latitude,longitude, "ERROR","101","Invalid Parameter radius");
                                    continue;
                                }
                                // The stored table already holds IDs accepted earlier in this same
                                // call, so a list containing "a" twice registers the first and
                                // reports the second as "100".
                                if (geofences.containsKey(id)) {
                                    notifyGeofenceEvent(id, latitude, longitude,"ERROR", "100", "Duplicate Geofence");
                                } else {
                                    try{
                                        Geofence geofence = createGeofence(id, latitude, longitude, radiusFloat);
                                        geofenceList.add(geofence);
                                        StoredGeofence konyGeoFence = new StoredGeofence(id, latitude, longitude, radiusFloat);
                                        // The entry is stored as soon as the builder accepts it,
                                        // before the service has confirmed registration.
                                        geofences.put(id, konyGeoFence);
                                    }
                                    catch (Exception e) {
                                        notifyGeofenceEvent(id, latitude, longitude,"ERROR", "101", "Invalid Parameter "+ e.getMessage());
                                    }
                                }
                            } else {
                                notifyGeofenceEvent(id, 0.0, 0.0,"ERROR","101", "Invalid Parameter radius");
                            }
                        } else {
                            notifyGeofenceEvent(id, 0.0, 0.0,"ERROR", "101", "Invalid Parameter longitude");
                        }
                    } else {
                        notifyGeofenceEvent(id, 0.0, 0.0,"ERROR", "101", "Invalid Parameter latitude");
                    }
                } else {
                    // boundaryIdObject is null on this branch, so the event carries a null ID.
                    notifyGeofenceEvent((String) boundaryIdObject, 0.0, 0.0,"ERROR", "101", "Invalid Parameter geofenceID");
                }
            }
        }
        // The store is saved before the asynchronous registration, so entries remain stored even
        // if the service later rejects them.
        kds.write("geoFenceRequestIds", geofences);
        if (geofenceList.size() > 0) {
            addGeofences(geofenceList);
        }
    }

    /**
     * Builds a fence that never expires and fires on both entering and exiting the circle.
     */
    public Geofence createGeofence(String requestId, Double latitude,Double longitude, Float radiusFloat ) {
        Geofence geofence = new Geofence.Builder()
                .setUniqueId(requestId)
                .setRoundArea(latitude,longitude,radiusFloat)
                .setValidContinueTime(Geofence.GEOFENCE_NEVER_EXPIRE)
                .setConversions(Geofence.ENTER_GEOFENCE_CONVERSION | Geofence.EXIT_GEOFENCE_CONVERSION)
                .build();
        return geofence;
    }

    /**
     * Registration is asynchronous: success emits code "103" with a null ID, and failure emits
     * "102" with an empty ID and the service's message for the status code.
     */
    public void addGeofences(ArrayList<Geofence> geofenceList) {
        try {
            geofenceService.createGeofenceList(buildRequest(geofenceList), getGeofencePendingIntent())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // The geofences were successfully added.
                                notifyGeofenceEvent(null, 0.0, 0.0,"SUCCESS", "103", "createGeofences() is successful");
                            } else {
                                String errMsg = "unknown_geofence_error";
                                if (task.getException() instanceof ApiException) {
                                    int errCode = ((ApiException) task.getException()).getStatusCode();
                                    errMsg = GeofenceErrorCodes.getErrorMessage(errCode);
                                }
                                // The geofences fail to be added.
                                notifyGeofenceEvent("", 0.0, 0.0,"ERROR", "102", errMsg);
                            }
                        }
                    });
        } catch (SecurityException se) {
            KonyApplication.getInstance().log(2,"KonyGeoFenceManager", Log.getStackTraceString(se));
        } catch (Exception e) {
            KonyApplication.getInstance().log(2,"KonyGeoFenceManager", Log.getStackTraceString(e));
        }
    }
    private GeofenceRequest buildRequest(ArrayList<Geofence>  geofenceList) {
        GeofenceRequest.Builder builder = new GeofenceRequest.Builder();
        // Trigger the enter conversion at once for fences the device is already inside.
        builder.setInitConversions(GeofenceRequest.ENTER_INIT_CONVERSION);
        // Add the geofences to be requested.
        builder.createGeofenceList(geofenceList);
        return builder.build();
    }

    @Override
    public void clearAllGeofences(Object[] parameters) {
        KonyApplication.getInstance().log(0,"KonyGeoFenceManager", "clearAllGeofences");
        KeyValueStore kds = new KeyValueStore(KonyMain.getAppContext());
        Object obj = kds.read("geoFenceRequestIds");
        if (obj instanceof Hashtable) {
            Hashtable geofences = (Hashtable) obj;
            if (geofences.size() > 0) {
                Enumeration enumeration = geofences.keys();
                ArrayList<String> geofenceIdList = Collections.list(enumeration);
                try {
                    geofenceService.deleteGeofenceList(geofenceIdList)
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    if (task.isSuccessful()) {
                                        // The stored table is emptied and saved only after the
                                        // service confirms deletion; on failure the stored IDs
                                        // stay and no new fences are created.
                                        geofences.clear();
                                        kds.write("geoFenceRequestIds", geofences);
                                        if (parameters != null) {
                                            createGeofences(parameters);
                                        }
                                    } else {
                                        KonyApplication.getInstance().log(0,"KonyGeoFenceManager", "Error while removing geofence");
                                        String errMsg = "unknown_geofence_error";
                                        if (task.getException() instanceof ApiException) {
                                            int errCode = ((ApiException) task.getException()).getStatusCode();
                                            errMsg = GeofenceErrorCodes.getErrorMessage(errCode);
                                        }
                                        notifyGeofenceEvent("",0.0,0.0,"ERROR", "102", "Error while removing geofence " + errMsg);
                                    }
                                }
                            });
                } catch (Exception e) {
                    KonyApplication.getInstance().log(2,"KonyGeoFenceManager", Log.getStackTraceString(e));
                }
            }
        }
        // With nothing stored there is nothing to delete, so a replace-all creates the new fences
        // at once.
        if (parameters != null && !(obj instanceof Hashtable && ((Hashtable) obj).size() > 0)) {
            createGeofences(parameters);
        }
    }

    @Override
    public void setGeoFenceCallbacks(Object[] parameters) {
        KonyApplication.getInstance().log(0,"KonyGeoFenceManager", "setGeoFenceCallbacks");

        if (null != parameters && parameters.length > 0) {
            if (parameters[0] != null && parameters[0] instanceof Function) {
                callback = (Function) parameters[0];
            }

            if (hasPendingEvents) {
                synchronized (pendingEvents) {
                    // One event is emitted for each triggering fence of each queued event, with
                    // null code and message, and the queue is then emptied.
                    for(GeofenceData geofencingEvent : pendingEvents) {
                        List<Geofence> triggeringGeofences = geofencingEvent.getConvertingGeofenceList();
                        for(Geofence geofence : triggeringGeofences) {
                            notifyGeofenceEvent(geofence.getUniqueId(), geofencingEvent.getConvertingLocation().getLatitude(),
                                    geofencingEvent.getConvertingLocation().getLongitude(), transitionName(geofencingEvent.getConversion()),null,null);
                        }

                    }
                    pendingEvents.clear();
                }
                hasPendingEvents = false;
            }
        }
    }

    @Override
    public void handleGeofenceIntent(Intent intent) {
        GeofenceData geofencingEvent = GeofenceData.getDataFromIntent(intent);
        if (geofencingEvent.isFailure()) {
            Log.e("KonyGeoFenceManager", "geofencingEvent_Error");
            return;
        }

        // Delivery goes through the dispatcher's active manager, while queued events are kept in
        // this singleton's list.
        if (GeoTransitionDispatcher.getActiveManager().callback != null) {
            List<Geofence> triggeringGeofences = geofencingEvent.getConvertingGeofenceList();
            for(Geofence geofence : triggeringGeofences) {
                GeoTransitionDispatcher.getActiveManager().notifyGeofenceEvent(geofence.getUniqueId(), geofencingEvent.getConvertingLocation().getLatitude(),
                        geofencingEvent.getConvertingLocation().getLongitude(),
                        transitionName(geofencingEvent.getConversion()),null,null);
            }
        } else if (KonyMain.geofenceAppState != 1) {
            // No callback registered yet: keep the event until one is set.
            GeoTransitionDispatcher.getActiveManager().hasPendingEvents = true;
            synchronized (getInstance().pendingEvents) {
                getInstance().pendingEvents.add(geofencingEvent);
            }
        }
    }

    /**
     * Maps the service's enter and exit conversion values to names; any other value yields null.
     */
    private String transitionName(int transitionType) {
        switch (transitionType) {
            case Geofence.ENTER_GEOFENCE_CONVERSION:
                return "ENTER";
            case Geofence.EXIT_GEOFENCE_CONVERSION:
                return "EXIT";

        }
        return null;
    }


}
