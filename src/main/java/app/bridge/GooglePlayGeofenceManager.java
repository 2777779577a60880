/*
 * Registers circular geofences with the Play services geofencing client and keeps a persisted
 * table of their records under the key "geoFenceRequestIds" in a KeyValueStore. Results and
 * transitions are reported through the inherited reportGeofenceEvent. createGeofences3 checks
 * script-supplied tables, stores each accepted record and submits all accepted fences in one
 * request through addGeofences. recreateFences rebuilds fences from the stored table, and
 * clearAllGeofences removes every stored id from the client before it optionally creates a new
 * set. Transitions arrive through onGeofenceIntent and are reported at once when a callback is
 * set, or queued in pendingEvents until setGeoFenceCallbacks installs one and replays them.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

public class GooglePlayGeofenceManager extends GeofenceManager {

    /**
     * Created lazily by getSharedInstance. onGeofenceIntent queues into this instance's
     * pendingEvents, so setGeoFenceCallbacks must run on the same instance to replay them.
     */
    private static GooglePlayGeofenceManager instance = null;
    /**
     * Created from the application context when the instance is constructed, and shared by the add
     * and remove paths.
     */
    private GeofencingClient geofencingClient = LocationServices.getGeofencingClient(KonyMain.getAppContext());
    /**
     * Holds events received while no callback is set. Both onGeofenceIntent and
     * setGeoFenceCallbacks synchronize on the list itself, and it is emptied after replay.
     */
    protected ArrayList <GeofencingEvent> pendingEvents = new ArrayList<GeofencingEvent>();



    private GooglePlayGeofenceManager(){

    }

    /**
     * Lazy creation without locking; once the instance exists, every caller gets the same one.
     */
    public static GooglePlayGeofenceManager getSharedInstance() {

        if (instance == null) {
            instance = new GooglePlayGeofenceManager();
        }
        return instance;
    }

    @Override
    public void recreateFences() {
        KonyApplication.getInstance().log(0, "KonyGeoFenceManager", "recreateFences");

        LocationManager locationManager = (LocationManager) KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        // Fences are rebuilt only when the GPS provider is enabled. With it off the method does
        // nothing and leaves handlerNotInitialized unchanged.
        boolean gpsStatus    = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(gpsStatus) {
            // The stored-record read and the registration run on the handler returned by
            // KonyMain.getLuaHandler(). When it is null, the flag is set so the caller knows the rebuild did
            // not run.
            if(KonyMain.getLuaHandler()!= null) {
                KonyMain.getLuaHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        KeyValueStore kds = new KeyValueStore(KonyMain.getAppContext());
                        String s = "geoFenceRequestIds";

                        Object geoFenceRequestIdsObject = kds.get(s);

                        // A missing value, or one that is not a Hashtable, means no fences were
                        // stored, so nothing is registered.
                        if (geoFenceRequestIdsObject instanceof Hashtable) {

                            Hashtable geoFenceRequestIds = (Hashtable) geoFenceRequestIdsObject;
                            if (geoFenceRequestIds.size() > 0) {
                                Enumeration keys = geoFenceRequestIds.keys();
                                String requestId;
                                GeofenceRecord geoFence;
                                ArrayList <Geofence> geofenceList = new ArrayList<Geofence>();
                                while (keys.hasMoreElements()) {

                                    requestId = (String) keys.nextElement();
                                    // Each stored GeofenceRecord becomes a fence again with its
                                    // original id, centre and radius. The table is not written
                                    // back because its content is unchanged.
                                    geoFence = (GeofenceRecord) geoFenceRequestIds.get(requestId);
                                    Geofence fence = buildGeofence(geoFence.getRequestId(), geoFence.getLatitude(), geoFence.getLongitude(), geoFence.getRadius());
                                    geofenceList.add(fence);
                                }

                                if (geofenceList.size() > 0) {
                                	// All fences go in one request, so success or failure is
                                	// reported once for the whole set.
                                	addGeofences(geofenceList);
                                }
                            }
                        }
                    }
                });
                // Set as soon as the task is posted, before it has run on the handler.
                GeofenceManager.handlerNotInitialized = false;
            } else {
                KonyApplication.getInstance().log(0, "KonyGeoFenceManager", "handler is not initialized");
                GeofenceManager.handlerNotInitialized = true;
            }
        }
    }

    @Override
    public void createGeofences3(Object[] params) {
        KonyApplication.getInstance().log(0, "KonyGeoFenceManager", "createGeofences");
        KeyValueStore kds = new KeyValueStore(KonyMain.getAppContext());
        String s = "geoFenceRequestIds";

        // Loads the stored table so new ids can be checked against fences that already exist. An
        // absent value, or one that is not a table, starts an empty table.
        Object geoFenceRequestIdsObject = kds.get(s);

        Hashtable geoFenceRequestIds;

        if (geoFenceRequestIdsObject instanceof Hashtable) {
            geoFenceRequestIds = (Hashtable) geoFenceRequestIdsObject;
        } else {
            geoFenceRequestIds = new Hashtable();
        }

        // params[0] must be a LuaTable whose list holds one table per fence. Entries that are not
        // tables are skipped without a report.
        LuaTable inLuaTable = (LuaTable) params[0];

        ArrayList <Geofence> geofenceList = new ArrayList<Geofence>();
        for (Object o: inLuaTable.list) {

            if (o instanceof LuaTable) {
                Object geofenceIDObj, latitudeObj, longitudeObj, radiusObj;
                LuaTable table = (LuaTable)o;
                // 2 requests a string value, 1 a number value
                geofenceIDObj = CommonUtil.getConvertedParamValue(table.getTable("geofenceID"), 2);
                String geofenceID = null;

                // Each failed check reports an ERROR with code 101 and moves to the next entry
                // without storing a record. The id is still null in this branch, so that report
                // carries a null id.
                if (geofenceIDObj != null ) {
                    geofenceID = (String) geofenceIDObj;
                } else {
                    reportGeofenceEvent(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter geofenceID");
                    continue;
                }

                latitudeObj = CommonUtil.getConvertedParamValue(table.getTable("lat"), 1);
                Double latitude;
                if (latitudeObj != null ) {
                    latitude = (Double) latitudeObj;
                } else {
                    reportGeofenceEvent(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter latitude");
                    continue;
                }


                longitudeObj = CommonUtil.getConvertedParamValue(table.getTable("lon"), 1);
                Double longitude;
                if (longitudeObj != null ) {
                    longitude = (Double) longitudeObj;
                } else {
                    reportGeofenceEvent(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter longitude");
                    continue;
                }

                radiusObj = CommonUtil.getConvertedParamValue(table.getTable("radius"), 2);
                Float radius;
                if (radiusObj != null ) {

                    try{
                        // The radius arrives as a string and is parsed, so "150" gives 150.0f. A
                        // value such as "abc" fails parsing and is reported with the latitude and
                        // longitude already read.
                        radius = Float.parseFloat((String)radiusObj);
                    } catch (Exception e) {
                        reportGeofenceEvent(geofenceID, latitude, longitude, "ERROR", "101", "Invalid Parameter radius");
                        continue;
                    }
                } else {
                    reportGeofenceEvent(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter radius");
                    continue;
                }

                // Checked against stored fences and also against ids accepted earlier in this same
                // call, because each accepted record is put into the table inside the loop. A
                // repeated id is reported with code 100.
                if (geoFenceRequestIds.containsKey(geofenceID)) {
                    reportGeofenceEvent(geofenceID, latitude, longitude, "ERROR", "100", "Duplicate Geofence");
                    continue;
                }

                try {

                    // The fence is built before the record is stored. An exception from the
                    // builder therefore leaves the entry out of both the list and the table, and
                    // is reported as code 101 with the exception message.
                    Geofence fence = buildGeofence(geofenceID, latitude, longitude, radius);
                    geofenceList.add(fence);

                    GeofenceRecord geoFence = new GeofenceRecord(geofenceID, latitude, longitude, radius);
                    geoFenceRequestIds.put(geofenceID, geoFence);

                } catch (Exception e) {
                    reportGeofenceEvent(geofenceID, latitude, longitude, "ERROR", "101", "Invalid Parameter " + e.getMessage());
                }
            }
        }

        // The table is written back even when no entry was accepted. Records are saved before the
        // client confirms the add, so they stay stored if the request later fails.
        kds.put(s, geoFenceRequestIds);

        if (geofenceList.size() > 0) {
            addGeofences(geofenceList);
        }
    }

    /**
     * Builds a circular fence that never expires and fires on both entering and leaving, the two
     * transition flags combined with OR. Dwell transitions are not requested.
     */
    public Geofence buildGeofence(String geofenceId, Double latitude, Double longitude, Float radius) {
        Geofence geofence = new Geofence.Builder()
                .setRequestId(geofenceId)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        return geofence;
    }

    public void addGeofences(ArrayList <Geofence> geofenceList) {

       try {
           // The request and the pending intent are passed together. The result arrives later on
           // the completion listener, so this method returns before the fences are registered.
           geofencingClient.addGeofences(buildGeofencingRequest(geofenceList), getPendingIntentForGeofences())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Success is reported once per request with code 103 and a null
                                // id, not once per fence.
                                reportGeofenceEvent(null, 0, 0, "SUCCESS", "103", "createGeofences() is successful" );
                                 } else {
                                // Translate the status code of the error into a readable message.
                                String errorMessage = "unknown_geofence_error";
                                if (task.getException() instanceof ApiException) {
                                    ApiException apiException = (ApiException) task.getException();
                                    errorMessage = GeofenceStatusCodes
                                            .getStatusCodeString(apiException.getStatusCode());
                                }
                                // A failure that is not an ApiException keeps the generic message.
                                // The error is reported with code 102 and an empty id.
                                reportGeofenceEvent("", 0, 0, "ERROR", "102", errorMessage );
                            }
                        }
                    });
        } catch (SecurityException securityException) {
            // An exception thrown by the call itself is only logged at level 2, so no event
            // reaches the script callback in that case.
            KonyApplication.getInstance().log(2, "KonyGeoFenceManager", Log.getStackTraceString(securityException));
        }

        catch (Exception e) {
             KonyApplication.getInstance().log(2, "KonyGeoFenceManager", Log.getStackTraceString(e));
        }
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest buildGeofencingRequest(ArrayList <Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With the enter initial trigger, a fence that already contains the device fires an ENTER
        // transition as soon as it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    @Override
    public void clearAllGeofences(Object[] params) {
        KonyApplication.getInstance().log(0, "KonyGeoFenceManager", "clearAllGeofences");

        KeyValueStore kds = new KeyValueStore(KonyMain.getAppContext());
        Object geoFenceRequestIdsObject = kds.get("geoFenceRequestIds");

        if (geoFenceRequestIdsObject instanceof Hashtable ) {
            Hashtable geoFenceRequestIds = (Hashtable)geoFenceRequestIdsObject;

            if (geoFenceRequestIds.size() > 0) {
                Enumeration keys = geoFenceRequestIds.keys();
                // Every stored id is collected so the client is asked to remove exactly the fences
                // this table records.
                ArrayList allKeys = Collections.list(keys);
                try {
                    geofencingClient.removeGeofences(allKeys).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {

                            // The stored table is emptied and saved only after a successful
                            // removal, and only then are the new fences from params created, so
                            // creation never overlaps the removal. On failure the table is kept
                            // and code 102 is reported with the translated status.
                            if (task.isSuccessful()) {

                                // Successfully removed geofences
                                geoFenceRequestIds.clear();
                                kds.put("geoFenceRequestIds", geoFenceRequestIds);

                                if (params != null) {
                                    createGeofences3(params);
                                }
                            } else {
                                KonyApplication.getInstance().log(0, "KonyGeoFenceManager", "Error while removing geofence");
                                String errorMessage = "unknown_geofence_error";
                                if (task.getException() instanceof ApiException) {
                                    ApiException apiException = (ApiException) task.getException();
                                    errorMessage = GeofenceStatusCodes
                                            .getStatusCodeString(apiException.getStatusCode());
                                }
                                reportGeofenceEvent("", 0, 0, "ERROR", "102", "Error while removing geofence " + errorMessage );

                            }
                        }
                    });
                } catch (Exception e) {

                    // When the remove call throws, the table and params are left as they are. The
                    // check below then skips creation because the stored table is non-empty.
                    KonyApplication.getInstance().log(2, "KonyGeoFenceManager", Log.getStackTraceString(e));
                }
            }
        }
        // With nothing stored there is nothing to remove, so non-null params are created at once.
        if (params != null && !(geoFenceRequestIdsObject instanceof Hashtable && ((Hashtable) geoFenceRequestIdsObject).size() > 0)) {
            // Here creation runs synchronously, whereas after a removal it runs inside the
            // completion listener.
            createGeofences3(params);
        }
    }

    @Override
    public void setGeoFenceCallbacks(Object[] params){
        KonyApplication.getInstance().log(0, "KonyGeoFenceManager", "setGeoFenceCallbacks");

        if (params != null && params.length > 0) {

            // A first element that is not a Function leaves the existing callback unchanged, yet
            // the queued events below are still replayed.
            if (params[0] != null &&  params[0] instanceof Function) {
                this.callback = (Function) params[0];
            }
            if (hasPendingEvents) {
                synchronized (pendingEvents) {
                    // Each queued event reports every fence it triggered, with the event's
                    // triggering location and transition name. The queue is then cleared under the
                    // same lock, so no event is replayed twice.
                    for(GeofencingEvent geofencingEvent: pendingEvents) {
                        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                        for(Geofence geofence : triggeringGeofences) {

                            reportGeofenceEvent(geofence.getRequestId(), geofencingEvent.getTriggeringLocation().getLatitude(), geofencingEvent.getTriggeringLocation().getLongitude(), transitionName(geofencingEvent.getGeofenceTransition()), null, null);
                        }
                    }
                    pendingEvents.clear();
                }

               // Reset once the queue is emptied, so a later intent with no callback starts a new
               // queue.
               hasPendingEvents = false;
            }
        }
    }

    /**
     * Events that arrive while no callback is set are queued, unless KonyMain.geofenceAppState is 1, in which
     * case they are dropped.
     */
    @Override
    public void onGeofenceIntent(Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Events whose hasError is true are logged and dropped without a report.
        if (geofencingEvent.hasError()) {
            Log.e("KonyGeoFenceManager", "geofencingEvent_Error");
           return;
        }

        // The callback and the flag are read through GeofenceManager.getInstance(), while the
        // queue belongs to getSharedInstance().
        if (GeofenceManager.getInstance().callback != null) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            for(Geofence geofence : triggeringGeofences) {

                GeofenceManager.getInstance().reportGeofenceEvent(geofence.getRequestId(), geofencingEvent.getTriggeringLocation().getLatitude(), geofencingEvent.getTriggeringLocation().getLongitude(), transitionName(geofencingEvent.getGeofenceTransition()), null, null);
            }
        } else if (KonyMain.geofenceAppState != 1 ) {
            // No callback registered yet: keep the event until one is set
            GeofenceManager.getInstance().hasPendingEvents = true;
            synchronized (getSharedInstance().pendingEvents) {
                getSharedInstance().pendingEvents.add(geofencingEvent);
            }
        }
    }

    /**
     * Maps the transition constant to "ENTER" or "EXIT". Any other value yields null, and that
     * null is passed on as the transition name.
     */
    private String transitionName (int transitionType) {
        String transitionName = null;
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                transitionName = "ENTER";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                transitionName = "EXIT";
                break;
        }
        return transitionName;
    }
}
