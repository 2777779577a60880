/*
 * Checks and requests runtime location permissions in two stages through PermissionChecker, and
 * separately checks the notification permission. requestForegroundService first makes sure
 * foreground location is granted. It uses the fine permission when the manifest declares it and
 * otherwise the coarse one. Only after that grant does it move on to background location. The
 * result reaches the caller through PermissionCallbacks: onPermissionGranted after the background
 * grant, or onPermissionDenied with one of the byte codes below and a message.
 */
package com.solvavo.api.service;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import app.bridge.PermissionChecker;
import app.bridge.PermissionRequester;

public class ForegroundServicePermissions {
    /**
     * Used as the message of a plain background-location denial. This lets a caller tell it apart
     * from a plain foreground denial, which reports the same code 5 with readable text.
     */
    public static String backgroundDeniedKey = "BACKGROUND_PERMISSION_DENIED";

    /**
     * Receives the outcome of requestForegroundService. When the manifest lacks a needed
     * permission, onPermissionDenied is called directly, before any prompt is shown.
     */
    public interface PermissionCallbacks {
        void onPermissionGranted();

        void onPermissionDenied(int errorType, String message);
    }

    /**
     * Codes passed to onPermissionDenied: 4 when the manifest lacks the background permission, 5
     * for an ordinary denial, 6 for a denial with Don't Ask Again.
     */
    public static byte missingBackgroundPermissionCode = 4;
    public static byte deniedPermissionCode = 5;
    public static byte deniedForeverPermissionCode = 6;

    /**
     * @return whether notification permission is granted
     */
    public static Boolean hasNotificationPermission() {
        try {
            int notificationPermissionFlag = 8192;
            String errorMessage = "Permission Denied for notifications";
            int permissionStatus = PermissionChecker.checkPermissionOrThrow(notificationPermissionFlag, errorMessage);
            // 50002: permission granted
            return permissionStatus == 50002;
        } catch (LuaError e) {
            // A LuaError from the check is logged and reported as not granted, so callers get
            // false instead of an exception.
            KonyApplication.getLogger().log(0, "KonyForegroundServicePermissions", e.getMessage());
        }
        return false;
    }

    /***
     * To process foreground service related request
     * Request foreground permission first if not granted, then take care of background.
     * @param permissionCallbacks callback for result
     */
    public static void requestForegroundService(final PermissionCallbacks permissionCallbacks) {
        boolean hasForegroundPermissions = hasForegroundLocationPermission();
        // When foreground location is not granted, it is requested first and background location
        // follows once it is granted.
        if (hasForegroundPermissions) {
            requestBackgroundLocation(permissionCallbacks);
            return;
        }
        // This repeats the manifest lookup of hasForegroundLocationPermission to pick the flag: 64
        // when fine location is declared, 128 when only coarse is. With neither declared, the
        // caller is denied with code 5 and no prompt is shown.
        int foreGroundPermissionFlag;
        if (PermissionChecker.loadManifestPermissions().contains("android.permission.ACCESS_FINE_LOCATION")) {
            foreGroundPermissionFlag = 64;
        } else if (PermissionChecker.loadManifestPermissions().contains("android.permission.ACCESS_COARSE_LOCATION")) {
            foreGroundPermissionFlag = 128;
        } else {
            permissionCallbacks.onPermissionDenied(deniedPermissionCode, "Permission Denied for foreground service");
            return;
        }
        // The background stage is reached only from a grant inside this callback, so a denied
        // foreground request never goes on to prompt for background location.
        PermissionChecker.requestPermission(foreGroundPermissionFlag, new PermissionRequester.PermissionResultCallback() {
            @Override
            public void onPermissionResult(int status) {
                // 50002: granted, 50004: denied with "Don't Ask Again"
                if (status == 50002) {
                    requestBackgroundLocation(permissionCallbacks);
                } else if (status == 50004) {
                    permissionCallbacks.onPermissionDenied(deniedForeverPermissionCode, "Permission Denied for foreground service with Don't Ask Again");
                } else {
                    permissionCallbacks.onPermissionDenied(deniedPermissionCode, "Permission Denied for foreground service");
                }
            }
        });
    }

    /**
     * Checks the fine location permission, or the coarse one if only that is declared in the manifest
     *
     * @return whether the app currently has the foreground location permission
     */
    private static boolean hasForegroundLocationPermission() {
        try {
            int foreGroundPermissionFlag;
            if (PermissionChecker.loadManifestPermissions().contains("android.permission.ACCESS_FINE_LOCATION")) {
                foreGroundPermissionFlag = 64;
            } else if (PermissionChecker.loadManifestPermissions().contains("android.permission.ACCESS_COARSE_LOCATION")) {
                foreGroundPermissionFlag = 128;
            } else{
                // With no location permission declared there is nothing to check. False is
                // returned, and requestForegroundService then reaches its own no-permission
                // branch.
                return false;
            }
            String errorMessage = "Permission Denied for foreground service";
            int permissionStat = PermissionChecker.checkPermissionOrThrow(foreGroundPermissionFlag, errorMessage);
            // Any status other than 50002, including a Don't Ask Again denial, counts as not
            // granted.
            return permissionStat ==
                    50002;
        } catch (LuaError e) {
            KonyApplication.getLogger().log(0, "KonyForegroundServicePermissions", e.getMessage());
        }
        return false;
    }

    /**
     * This checks and request for background location permission if the app currently doesnt have
     *
     * @param permissionCallbacks callback for result
     */
    private static void requestBackgroundLocation(final PermissionCallbacks permissionCallbacks) {
        int backgroundPermissionFlag = 4096;
        // On targets from Android Q on, a manifest without the background permission is reported
        // as code 4 without prompting. Lower targets skip this check and request directly.
        if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.Q && !PermissionChecker.loadManifestPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            permissionCallbacks.onPermissionDenied(missingBackgroundPermissionCode, "Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
            return;
        }
        PermissionRequester.PermissionResultCallback resultCallback =
                new PermissionRequester.PermissionResultCallback() {
                    @Override
                    public void onPermissionResult(int status) {
                        // 50002: granted, 50004: denied with "Don't Ask Again"
                        if (status == 50002) {
                            permissionCallbacks.onPermissionGranted();
                        }
                        else if (status == 50004) {
                            permissionCallbacks.onPermissionDenied(deniedForeverPermissionCode, "Permission Denied for ACCESS_BACKGROUND_LOCATION with Don't Ask Again");
                        }
                        else {
                            // A plain denial carries backgroundDeniedKey as its message, not
                            // readable text.
                            permissionCallbacks.onPermissionDenied(deniedPermissionCode, backgroundDeniedKey);
                        }
                    }

                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        super.onRequestPermissionsResult(permissions, grantResults);
                    }
                };
        PermissionChecker.requestPermission(backgroundPermissionFlag, resultCallback);
    }
}
