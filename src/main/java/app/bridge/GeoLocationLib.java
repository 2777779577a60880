/*
 * Exposes location functions to scripts under the kony.location namespace. execute routes each API
 * name to a handler that checks its arguments and then forwards to LocationManagerBase or
 * GeoTransitionDispatcher. The position and geofence calls first go through
 * requestLocationPermission, which answers through a PermissionCallbacks pair: onGranted starts
 * the real work, and onDenied reports a code and a message. The outcome is delivered through that
 * callback rather than returned from execute. Background access is asked for in one combined
 * request on API 29, and in a second, separate request from API 30 when both the SDK and the
 * target allow it.
 */
package app.bridge;

import android.Manifest;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class GeoLocationLib extends JSLibrary {

    @Override
    public Object[] execute(String aAPIName, java.lang.Object[] params) {
        Object[] retValue = null;
        // Interning lets the chain below compare against string literals with ==, since literals
        // are interned too. Names that match no branch fall through and return null without an
        // error.
        String api = aAPIName.intern();
        KonyApplication.getInstance().log(1, "JSGeoLocationLib", " ENTRY kony.location."+api);

        if (api == "getCurrentPosition") {
            getCurrentPosition(params);
        } else if (api == "watchPosition") {
            // watchPosition is the only API here that hands a value back to the script.
            retValue = watchPosition(params);
        } else if (api == "clearWatch") {
            clearWatch(params);
        } else if (api == "createGeofences") {
            createGeofences(params);
        } else if (api == "clearAllGeofences") {
            clearAllGeofences();
        } else if (api == "setGeofencesCallback") {
            setGeofencesCallback(params);
        } else if (api == "checkLocationSettings") {
            checkLocationSettings(params);
        }
        KonyApplication.getInstance().log(1, "JSGeoLocationLib", " EXIT kony.location."+api);
        return retValue;
    }

    @Override
    public String getNameSpace() {
        return "kony.location";
    }

    void getCurrentPosition(Object[] params){
        // A missing or nil success callback makes the call a silent no-op, and no error is raised.
        if(params == null || params.length <= 0 || params[0]==null || params[0]==LuaNil.nil
        ) return;

        Object successCallback = params[0];
        Object errorCallback = null;
        LuaTable options = null;
        boolean requireBackgroundAccess = false;
        if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil) {
            errorCallback = params[1];
        }
        if (params.length > 2 && params[2] != null && params[2] != LuaNil.nil) {
            // A third argument that is not a table fails this cast with a ClassCastException.
            options = (LuaTable) params[2];
        }
        if (options != null) {
            // requireBackgroundAccess defaults to false when the options key is absent. It decides
            // whether background location joins the permission check and request.
            requireBackgroundAccess = (Boolean) CommonUtil
                    .getConvertedParamValueOrDefaultValue(options.getTable("requireBackgroundAccess"), 0, false);
        }
        // The error callback and options are copied into variables that are never reassigned, so
        // the anonymous callbacks below can capture them. errorCallback itself is reassigned above
        // and could not be captured.
        Object finalErrorCallback = errorCallback;
        LuaTable finalOptions = options;
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {
            @Override
            public void onGranted() {
                LocationManagerBase.getInstance()
                        .getCurrentPosition(successCallback, finalErrorCallback, finalOptions);
            }
            @Override
            public void onDenied(int error, String message) {
                LocationManagerBase.getInstance().notifyError(finalErrorCallback, error, message);
            }
        };
        // Only the granted path reaches the manager. A denial goes to notifyError with the error
        // callback, which may be null.
        requestLocationPermission(requireBackgroundAccess, permissionCallbacks);
    }

    Object[] watchPosition(Object[] params){
        if(params == null || params.length <= 0 || params[0]==null || params[0]==LuaNil.nil
        ) return null;

        Object successCallback = params[0];
        Object errorCallback = null;
        LuaTable options = null;
        boolean requireBackgroundAccess = false;
        if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil) {
            errorCallback = params[1];
        }
        if (params.length > 2 && params[2] != null && params[2] != LuaNil.nil) {
            options = (LuaTable) params[2];
        }
        if (options != null) {
            requireBackgroundAccess = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(options.getTable("requireBackgroundAccess"), 0, false);
        }
        // The watch id is generated before permission is known. The script therefore gets it at
        // once, even if permission is later denied and the manager's watchPosition is never
        // called.
        long watchId = LocationManagerBase.generateWatchId();
        Object finalErrorCallback = errorCallback;
        LuaTable finalOptions = options;
        long finalWatchId = watchId;
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {
            @Override
            public void onGranted() {
                LocationManagerBase.getInstance().watchPosition(successCallback, finalErrorCallback, finalOptions, finalWatchId);
            }

            @Override
            public void onDenied(int error, String message) {
                LocationManagerBase.getInstance().notifyError(finalErrorCallback, error, message);
            }
        };
        requestLocationPermission(requireBackgroundAccess, permissionCallbacks);
        // Ids that are not positive yield a null result, though the permission request above has
        // already been made.
        if(watchId>0){
            Object[] returnObj = new Object[1];
            // The id is returned as a double because clearWatch reads it back as a Double and
            // converts it with longValue.
            returnObj[0] = (double) watchId;
            return returnObj;
        }
        return null;
    }

    void clearWatch(Object[] params){
        if(params == null || params.length <= 0 || params[0]==null || params[0]==LuaNil.nil
        ) return;
        // This expects the numeric id returned by watchPosition; any other type fails this cast.
        long watchId = ((Double) params[0]).longValue();
        // Ids the manager does not know are skipped, so a second clear or a stale id has no effect
        // here.
        if (LocationManagerBase.getInstance().hasWatch(watchId)) {
            int ids = 192;
            String message="Permission Denied for GeoLocation";
           PermissionHelper.checkPermission(ids,message);
            LocationManagerBase.getInstance().clearWatch(watchId);
        }
    }

    void checkLocationSettings(Object[] params){

        if(params == null || params.length <= 0 || params[0]==null || params[0]==LuaNil.nil
        )
            return;
        LuaTable locationSettings = (LuaTable) params[0];

        // The settings table must carry onSuccess and onFailure functions. If either is missing,
        // nil or of another type, LuaError 101 is raised before anything is forwarded. Otherwise
        // the whole table is passed on as the settings request.
        Object successCallback = locationSettings.getTable("onSuccess");
        if (successCallback == null || successCallback == LuaNil.nil || !(successCallback instanceof Function)) {
            throw new LuaError(101,"Error","onSuccess callback is null or invalid callback object passed," + "Expected:Type Function");
        }
        Object errorCallback = locationSettings.getTable("onFailure");
        if (errorCallback == null || errorCallback == LuaNil.nil || !(errorCallback instanceof Function)) {
            throw new LuaError(101,"Error","onFailure callback is null or invalid callback object passed," + "Expected:Type Function");
        }

        LocationManagerBase.getInstance().checkLocationSettings(successCallback,errorCallback,locationSettings);

    }

    public void createGeofences(final Object[] params) {
        // Geofencing always asks for background access, so on API 29 and up it depends on the
        // manifest declaring background location.
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {
            @Override
            public void onGranted() {
                // Geofence creation is posted to the script handler's thread instead of running
                // inside the permission callback.
                KonyMain.getLuaHandler().post(() -> GeoTransitionDispatcher.getInstance().createGeofences(params));
            }
            @Override
            public void onDenied(int error, String message) {
                // Code 4 comes from requestLocationPermission when the manifest lacks the
                // background permission. Only that case becomes a thrown script error; every other
                // code is reported as an ERROR geofence event, with the code as text.
                if (error == 4) {
                    throw new LuaError(2300, "PermissionError",
                            "GeoLocation : Permission Denied : Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
                }
                GeoTransitionDispatcher.getInstance().raiseGeofenceEvent(null,0.0,0.0,"ERROR", ""+error,"GeoLocation : Permission Denied for "+ message);
            }
        };
        requestLocationPermission(true, permissionCallbacks);
    }

    public void clearAllGeofences() {
        GeoTransitionDispatcher.getInstance().clearAllGeofences((Object[]) null);}

    public void setGeofencesCallback(Object[] params){
        GeoTransitionDispatcher.getInstance().setGeofencesCallback(params);
    }

    /**
     * This is the result sink for the permission flow. The code below calls at most one of these
     * methods per request, and onDenied receives code 1, 4, 5 or 6.
     */
    interface PermissionCallbacks {
        void onGranted();
        void onDenied(int error, String message);
    }

    private void requestLocationPermission(boolean requireBackgroundAccess, PermissionCallbacks permissionCallbacks) {
        // ids is the permission set to request, and checkPermissionId is the set whose status is
        // checked. They differ when background access is wanted on API 30 and up: the check then
        // includes the 0x1000 bit, but the first request does not.
        int ids = 64;
        // the status check always covers background location, the request only on API 29
        int checkPermissionId = ids;
        // Background access is considered only when both sdkVersion and targetApiLevel are at least Q.
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.Q && requireBackgroundAccess) {
            // From target 29 on, a background request without the manifest entry is refused up
            // front with code 4 instead of prompting the user.
            if (KonyMain.targetApiLevel >= Build.VERSION_CODES.Q
                    && !PermissionHelper.getRequestedPermissions().contains(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                permissionCallbacks.onDenied(4,
                        "Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
                return;
            }
            // Worked cases: SDK 29 with target 30 adds 0x1000 to ids, so background is requested
            // together with foreground. SDK 30 with target 30 leaves ids at 64, and background is
            // requested afterwards by requestBackgroundPermission.
            if (KonyMain.targetApiLevel == Build.VERSION_CODES.Q || KonyMain.sdkVersion == Build.VERSION_CODES.Q) {
                ids |= 0x1000;
            }
            checkPermissionId |= 0x1000;
        }
        int status = PermissionHelper.getPermissionStatus(checkPermissionId);
        // 50002 is the granted value used throughout this class. Any other status starts a
        // request.
        if  (status == 50002) {
            permissionCallbacks.onGranted();
        } else {
            requestPermissionResult(requireBackgroundAccess, permissionCallbacks, ids);
        }
    }

    private void requestPermissionResult(Boolean requiredBackgroundAccess, PermissionCallbacks permissionCallbacks, int ids) {
        PermissionRequester.PermissionResultCallback permissionResultCallbacks = new PermissionRequester.ArrayResultCallback() {
            @Override
            public void onPermissionsResult(String[] permissions, int[] grantResults) {
                // An empty result array calls neither callback, so the script gets no answer.
                final int grantResultLen = grantResults.length;
                String error="PERMISSION_DENIED";
                int permissionStatus = 50002;
                int errorCode = 1;
                if (grantResultLen > 0) {
                    for (int i = 0; i < grantResultLen; ++i) {
                        // Only the first entry that is not granted is reported, because the loop
                        // stops there.
                        if (grantResults[i] != 50002) {
                            permissionStatus = 50001;
                            String denied = permissions[i];
                            if (denied.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                errorCode = 5;
                            }
                            // 50004 takes precedence over the background code 5, so a
                            // don't-ask-again denial of background location still reports 6.
                            if (grantResults[i] == 50004)
                            {
                                errorCode=6;
                                error = "Permission Denied for " + denied + " with Don't Ask Again";
                            }
                            break;
                        }
                    }
                    if (permissionStatus == 50002) {
                        // With foreground granted, API 30 and up on both SDK and target needs
                        // background asked for in its own request.
                        if (requiredBackgroundAccess && (KonyMain.sdkVersion >= Build.VERSION_CODES.R)
                                && (KonyMain.targetApiLevel >= Build.VERSION_CODES.R)) {
                            requestBackgroundPermission(permissionCallbacks);
                        } else {
                            permissionCallbacks.onGranted();
                        }
                    } else {
                        permissionCallbacks.onDenied(errorCode, error);
                    }
                }
            }
        };
        PermissionHelper.requestPermission(ids, permissionResultCallbacks);
    }

    private void requestBackgroundPermission(PermissionCallbacks permissionCallbacks) {
        // 4096 equals the 0x1000 bit added in requestLocationPermission.
        final int ids = 4096;
        PermissionRequester.PermissionResultCallback permissionResultCallbacks = new PermissionRequester.PermissionResultCallback() {
            @Override
            public void onPermissionResult(int grantResult) {
                // A single result maps to the callbacks as follows: 50002 means granted, 50004
                // gives code 6, and any other value gives code 5.
                if (grantResult == 50002) {
                    permissionCallbacks.onGranted();
                } else if (grantResult == 50004) {
                    permissionCallbacks.onDenied(6,
                            "Permission Denied for ACCESS_BACKGROUND_LOCATION with Don't Ask Again");
                } else {
                    permissionCallbacks.onDenied(5, "BACKGROUND_PERMISSION_DENIED");
                }
            }
            @Override
            public void onPermissionsResult(String[] permissions, int[] grantResult) {
                super.onPermissionsResult(permissions, grantResult);
            }
        };
        PermissionHelper.requestPermission(ids, permissionResultCallbacks);
    }
}
