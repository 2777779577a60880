package com.solvavo.api.service;

import android.Manifest;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyLocationManager;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.api.permissions.RuntimePermissionsLib;
import com.solvavo.vm.LuaError;

import java.util.List;

/**
 * This is an helper class for requesting various permissions required for the Foreground Service
 */
public class KonyForegroundServicePermissions {

    private static final String logTag = "KonyForegroundServicePermissions";

    /**
     * Location Error codes
     */
    public static byte KONYLOC_ECODE_BACKGROUND_PERMISSION_UNAVAILABLE = 4;
    public static byte KONYLOC_ECODE_BACKGROUND_PERMISSION_DENIED = 5;
    public static String KONYLOC_EMSG_BACKGROUND_PERMISSION_DENIED = "BACKGROUND_PERMISSION_DENIED";

    /**
     * DONT ASK AGAIN constant to track the Don't ask again check box selection on Permission dialog.
     */
    public static byte KONYLOC_ECODE_PERMISSION_DONT_ASK_AGAIN = 6;

    /**
     * PermissionCallbacks is the interface for handling the permission result.
     */
    public interface PermissionCallbacks {

        void permissionGranted();

        void permissionDenied(int rsm, String msg);
    }

    /**
     * This method requests the notification permission and returns whether it is granted.
     *
     * @return Boolean
     */
    public static Boolean isNotificationPermissionGranted(){
        try{
            // 8192: notification permission request, 50002: permission granted
            int code = RuntimePermissions.handlePermissionsSync(8192, "Permission Denied for notifications");
            return (code == 50002);
        }catch (LuaError e) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage());
        }
        return false;
    }
    /**
     * This method checks for foreground permission and, if it is granted, requests the Background location permission;
     * otherwise it reports the permission denied.
     *
     * @param listener <code>PermissionCallbacks</code> object receiving the result
     */
    public static void requestLocationPermission(final PermissionCallbacks listener) {
        if (hasForegroundServicePermission()) {
            requestBackgroundLocationPermission(listener);
        } else {
            listener.permissionDenied(KONYLOC_ECODE_BACKGROUND_PERMISSION_DENIED, "Permission Denied for foreground service");
        }
    }


    /**
     * This method checks if foreground service location permission is available or not
     */
    private static boolean hasForegroundServicePermission() {

        try{
            /*
             * Either ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission will be requested based on manifest declaration
             * These permissions will also be treated as Foreground service permission
             */
            int requestCode;
            List<String> permissionList = RuntimePermissions.getDeclaredDangerousPermissionsList();
            if (permissionList.contains(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestCode = 64;
            } else if (permissionList.contains(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestCode = 128;
            } else {  //Foreground service permission not found in manifest
                return false;
            }
            int code = RuntimePermissions.handlePermissionsSync(requestCode, "Permission Denied for foreground service");
            return (code == 50002);
        }catch (LuaError e) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage());

        }
        return false;
    }

    /**
     * Checks for location background permission and based on the result, passes the status back through {@link PermissionCallbacks}
     *
     * @param listener <code>PermissionCallbacks</code> object
     */
    private static void requestBackgroundLocationPermission(final PermissionCallbacks listener) {
        if (KonyMain.targetSDKVersion >= Build.VERSION_CODES.Q && (!RuntimePermissions.getDeclaredDangerousPermissionsList().contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            listener.permissionDenied(KONYLOC_ECODE_BACKGROUND_PERMISSION_UNAVAILABLE, KonyLocationManager.KONYLOC_EMSG_BACKGROUND_PERMISSION_UNAVAILABLE);
        } else {
            // 4096: background location permission request
            RuntimePermissions.requestPermissionsAsync(4096, new RuntimePermissionsLib.AsyncPermissionResultHandler() {
                @Override
                public void onPermissionSetResult(String[] permissions, int[] grantResults) {
                    super.onPermissionSetResult(permissions, grantResults);
                }

                @Override
                public void onPermissionsResult(int code) {
                    // 50002: granted, 50004: denied with Don't Ask Again
                    if (code == 50002) {
                        listener.permissionGranted();
                    } else {
                        if (code == 50004) {
                            listener.permissionDenied(KONYLOC_ECODE_PERMISSION_DONT_ASK_AGAIN, "Permission Denied for ACCESS_BACKGROUND_LOCATION with Don't Ask Again");
                        } else
                            listener.permissionDenied(KONYLOC_ECODE_BACKGROUND_PERMISSION_DENIED, KONYLOC_EMSG_BACKGROUND_PERMISSION_DENIED);
                    }
                }
            });
        }
    }
}
