/*
 * Exposes location and geofence operations to a Lua runtime through the Library interface. execute
 * maps an integer index to one of six handlers, and these handlers treat both Java null and
 * LuaNil.nil as an absent argument. The current-position, watch and geofence-creation handlers
 * first pick a permission mask and fail early if a required declared permission is missing. If
 * checkPermissions then reports 50002, they call KonyLocationManager or KonyGeoFenceManager at
 * once; otherwise they request permissions asynchronously and make that call, or report an error,
 * from the result handler. watchPosition2 is the only handler whose result reaches the caller of
 * execute.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyGeoFenceManager;
import com.solvavo.api.location.KonyGooglePlayLocationManager;
import com.solvavo.api.location.KonyLocationManager;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.api.permissions.RuntimePermissionsLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import decoder.ConstantTableA;
import decoder.ConstantTableB;
import decoder.ConstantTableC;
import decoder.ConstantTableD;
import decoder.CharStringBuilder;

public class GeoLocationLib implements Library {
    /**
     * Built once in the static block below by decoding character keys. getMethods hands out this
     * same array instance, so a caller that writes into it changes it for every later caller.
     */
    public static final String[] methods;

    static {
        // The six entries match, in count, the six cases execute handles (0 to 5).
        methods = new String[]{CharStringBuilder.decodeWithTwoKeys("",
                (char) (ConstantTableA.key() ^ 0x3d32bca4),
                (char) (ConstantTableA.key() ^ 0x3d32bc70)),
                CharStringBuilder.decodeWithThreeKeys("",
                (char) (ConstantTableA.key() ^ 0x3d32bcf1),
                (char) (ConstantTableD.key() ^ 0x194089e4),
                (char) (ConstantTableD.key() ^ 0x194089b6)),
                CharStringBuilder.decodeWithTwoKeys("",
                (char) (ConstantTableB.key() ^ 0x93abfbee),
                (char) (ConstantTableB.key() ^ 0x93abfb16)),
                CharStringBuilder.decodeWithTwoKeys("",
                (char) (ConstantTableC.key() ^ 0x87572d5e),
                (char) (ConstantTableA.key() ^ 0x3d32bc75)),
                CharStringBuilder.decodeWithTwoKeys("",
                (char) (ConstantTableA.key() ^ 0x3d32bcf8),
                (char) (ConstantTableA.key() ^ 0x3d32bc7c)),
                CharStringBuilder.decodeWithTwoKeys("",
                (char) (ConstantTableC.key() ^ 0x87572dc6),
                (char) (ConstantTableC.key() ^ 0x87572d3f))};
    }

    public GeoLocationLib() {
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public String getNameSpace() {
        // Decoded again on every call rather than cached.
        return CharStringBuilder.decodeWithThreeKeys("",
                (char) (ConstantTableB.key() ^ 0x93abfbc9),
                (char) (ConstantTableD.key() ^ 0x19408928),
                (char) (ConstantTableD.key() ^ 0x194089b4));
    }

    @Override
    public Object[] execute(int index, Object[] args) {
        // Only case 1 returns a value. Every other case, and any index outside 0 to 5, reaches the
        // final return null. Case 5 is last, so its missing break has no effect.
        switch(index) {
            case 0:
                this.getCurrentPosition2(args);
                break;
            case 1:
                return this.watchPosition2(args);
            case 2:
                this.clearWatch2(args);
                break;
            case 3:
                this.createGeofences(args);
                break;
            case 4:
                this.clearAllGeofences();
                break;
            case 5:
                this.setGeofencesCallback(args);
        }

        return null;
    }

    /**
     * Requests one position fix. args[0] is the success callback and must be present or nothing
     * happens; args[1] is an optional error callback and args[2] an optional options table.
     * Results reach Lua only through the callbacks, either directly or later from the permission
     * result handler.
     */
    public void getCurrentPosition2(Object[] args) {
        if (args != null && args.length > 0) {
            boolean requireBackground = false;
            if (args[0] != null && args[0] != LuaNil.nil) {
                Object successCallback = args[0];
                LuaTable options = null;
                Object errorCallback = null;
                if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
                    errorCallback = args[1];
                }

                if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil) {
                    options = (LuaTable) args[2];
                }

                if (options != null) {
                    Object value = options.getTable(CharStringBuilder.decodeWithTwoKeys("",
                            (char) (ConstantTableB.key() ^ 0x93abfbca),
                            (char) (ConstantTableA.key() ^ 0x3d32bc70)));
                    // A key missing from the table reads as LuaNil.nil and leaves background off.
                    // Any value that is present must be a Boolean for the cast to succeed.
                    if (value != LuaNil.nil) {
                        requireBackground = (Boolean) value;
                    }
                }

                // 192 is the mask when background is not asked for. 4288 (192 plus 4096) is used
                // only when the running SDK version is 29 or higher and the option is true, so on
                // older versions the option has no effect.
                int permissionFlags = 192;
                if (KonyMain.mSDKVersion >= 29 && requireBackground) {
                    permissionFlags = 4288;
                    // When the target SDK version is 29 or higher and the declared dangerous
                    // permissions lack the looked-up entry, the error callback gets the
                    // background-unavailable code and no permission request is made.
                    if (KonyMain.targetSDKVersion >= 29 && !RuntimePermissions.getDeclaredDangerousPermissionsList()
                            .contains(CharStringBuilder.decodeWithTwoKeys("",
                            (char) (ConstantTableC.key() ^ 0x87572d27),
                            (char) (ConstantTableA.key() ^ 0x3d32bc73)))) {
                        KonyLocationManager.getInstance().executeErrorCallback(errorCallback,
                                KonyLocationManager.KONYLOC_ECODE_BACKGROUND_PERMISSION_UNAVAILABLE,
                                KonyLocationManager.KONYLOC_EMSG_BACKGROUND_PERMISSION_UNAVAILABLE);
                        return;
                    }
                }

                // 50002 means every requested permission is granted
                if (RuntimePermissions.checkPermissions(permissionFlags) == 50002) {
                    KonyLocationManager.getInstance().getCurrentPosition(successCallback, errorCallback, options);
                } else {
                    // Copied into final locals so the anonymous handler can capture them;
                    // successCallback is already effectively final.
                    final Object pendingErrorCallback = errorCallback;
                    final LuaTable pendingOptions = options;
                    RuntimePermissions.requestPermissionsAsync(permissionFlags,
                            new RuntimePermissionsLib.InternalAsyncPermissionResultHandler() {
                        @Override
                        public void onPermissionSetResult(String[] permissions, int[] results) {
                            // An empty results array skips this whole block, so neither callback
                            // runs.
                            int count = results.length;
                            byte errorCode = KonyLocationManager.KONYLOC_ECODE_PERMISSION_DENIED;
                            String errorMessage = KonyLocationManager.KONYLOC_EMSG_PERMISSION_DENIED;
                            if (count > 0) {
                                int status = 50002;

                                // Scans in order and stops at the first result that is not 50002.
                                // For example, results {50002, 50004} set status to 50001 with the
                                // don't-ask-again code, while {50002, 50002} leave status at 50002
                                // and the position is fetched.
                                for(int i = 0; i < count; ++i) {
                                    if (results[i] != 50002) {
                                        status = 50001;
                                        String permission = permissions[i];
                                        if (permission.equals("")) {
                                            errorCode = KonyLocationManager.KONYLOC_ECODE_BACKGROUND_PERMISSION_DENIED;
                                        }

                                        // Checked after the comparison above, so a 50004 result
                                        // overrides any code set there and also rebuilds the
                                        // message around the permission name.
                                        if (results[i] == 50004) {
                                            errorCode = KonyLocationManager.KONYLOC_ECODE_PERMISSION_DONT_ASK_AGAIN;
                                            errorMessage = "" + permission + "";
                                        }
                                        break;
                                    }
                                }

                                KonyLocationManager manager = KonyLocationManager.getInstance();
                                if (status == 50002) {
                                    manager.getCurrentPosition(successCallback, pendingErrorCallback, pendingOptions);
                                } else {
                                    manager.executeErrorCallback(pendingErrorCallback, errorCode, errorMessage);
                                }

                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Uses the same argument layout and permission flow as getCurrentPosition2, but registers a
     * repeating watch and returns its id to Lua.
     */
    public Object[] watchPosition2(Object[] args) {
        if (args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil) {
            Object successCallback = args[0];
            Object errorCallback = null;
            LuaTable options = null;
            boolean requireBackground = false;
            if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
                errorCallback = args[1];
            }

            if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil) {
                options = (LuaTable) args[2];
            }

            if (options != null) {
                Object value = options.getTable(CharStringBuilder.decodeWithTwoKeys("",
                        (char) (ConstantTableC.key() ^ 0x87572d2d),
                        (char) (ConstantTableB.key() ^ 0x93abfb1a)));
                if (value != LuaNil.nil) {
                    requireBackground = (Boolean) value;
                }
            }

            // Generated before any permission check so the id can be returned at once, even while
            // registration waits on the asynchronous request. If that request is refused, the id
            // is still returned but watchPosition is never called with it.
            long watchId = KonyLocationManager.generateWatchClientId();
            int permissionFlags = 192;
            if (KonyMain.mSDKVersion >= 29 && requireBackground) {
                permissionFlags = 4288;
                if (KonyMain.targetSDKVersion >= 29 && !RuntimePermissions.getDeclaredDangerousPermissionsList()
                        .contains(CharStringBuilder.decodeWithThreeKeys("",
                        (char) (ConstantTableB.key() ^ 0x93abfba2),
                        (char) (ConstantTableA.key() ^ 0x3d32bccc),
                        (char) (ConstantTableB.key() ^ 0x93abfb1e)))) {
                    KonyLocationManager.getInstance().executeErrorCallback(errorCallback,
                            KonyLocationManager.KONYLOC_ECODE_BACKGROUND_PERMISSION_UNAVAILABLE,
                            KonyLocationManager.KONYLOC_EMSG_BACKGROUND_PERMISSION_UNAVAILABLE);
                    // Returns before generating an id or registering a watch, so the caller gets
                    // null.
                    return null;
                }
            }

            if (RuntimePermissions.checkPermissions(permissionFlags) == 50002) {
                KonyLocationManager.getInstance().watchPosition(successCallback, errorCallback, options, watchId);
            } else {
                final Object pendingErrorCallback = errorCallback;
                final LuaTable pendingOptions = options;
                // Captured so the later watchPosition call uses the same id already returned to
                // the caller.
                final long pendingWatchId = watchId;
                RuntimePermissions.requestPermissionsAsync(permissionFlags,
                        new RuntimePermissionsLib.InternalAsyncPermissionResultHandler() {
                    @Override
                    public void onPermissionSetResult(String[] permissions, int[] results) {
                        // The same first-failure scan as in getCurrentPosition2; an empty results
                        // array again runs neither callback.
                        int count = results.length;
                        String errorMessage = KonyLocationManager.KONYLOC_EMSG_PERMISSION_DENIED;
                        byte errorCode = KonyLocationManager.KONYLOC_ECODE_PERMISSION_DENIED;
                        if (count > 0) {
                            int status = 50002;

                            for(int i = 0; i < count; ++i) {
                                if (results[i] != 50002) {
                                    status = 50001;
                                    String permission = permissions[i];
                                    if (permission.equals("")) {
                                        errorCode = KonyLocationManager.KONYLOC_ECODE_BACKGROUND_PERMISSION_DENIED;
                                    }

                                    if (results[i] == 50004) {
                                        errorCode = KonyLocationManager.KONYLOC_ECODE_PERMISSION_DONT_ASK_AGAIN;
                                        errorMessage = "" + permission + "";
                                    }
                                    break;
                                }
                            }

                            if (status == 50002) {
                                KonyLocationManager.getInstance().watchPosition(successCallback, pendingErrorCallback,
                                        pendingOptions, pendingWatchId);
                            } else {
                                KonyLocationManager.getInstance().executeErrorCallback(pendingErrorCallback, errorCode,
                                        errorMessage);
                            }
                        }

                    }
                });
            }

            // An id of zero or below yields null instead of a number. The id crosses to Lua as a
            // Double, which clearWatch2 turns back into a long with longValue.
            return watchId > 0L ? new Object[]{new Double((double) watchId)} : null;
        } else {
            return null;
        }
    }

    /**
     * Expects args[0] to be a Double watch id as returned by watchPosition2. A fractional value is
     * truncated, so 7.9 becomes 7, and ids the manager does not report as valid are ignored.
     */
    public void clearWatch2(Object[] args) {
        if (args != null && args.length > 0 && args[0] != null && args[0] != LuaNil.nil) {
            long watchId = ((Double) args[0]).longValue();
            if (KonyLocationManager.getInstance().isWatchIdValid(watchId)) {
                // Called with the foreground mask 192 and a decoded string, before the watch is
                // cleared and only for a valid id.
                RuntimePermissions.handlePermissionsSync(192, CharStringBuilder.decodeWithThreeKeys("",
                        (char) (ConstantTableD.key() ^ 0x1940891e),
                        (char) (ConstantTableA.key() ^ 0x3d32bc16),
                        (char) (ConstantTableB.key() ^ 0x93abfb18)));
                KonyLocationManager.getInstance().clearWatch(watchId);
            }

        }
    }

    /**
     * Unlike the position methods, failures before the permission request are raised as LuaError
     * instead of going to an error callback. The whole argument array is passed to the geofence
     * manager unchanged.
     */
    public void createGeofences(Object[] geofences) {
        // Raises error code 101 when the Google Play services check fails.
        if (!KonyGooglePlayLocationManager.isGooglePlayServicesAvailable()) {
            throw new LuaError(
                    101,
                    CharStringBuilder.decodeWithThreeKeys("",
                    (char) (ConstantTableC.key() ^ 0x87572db5),
                    (char) (ConstantTableC.key() ^ 0x87572d84),
                    (char) (ConstantTableC.key() ^ 0x87572d3c)),
                    CharStringBuilder.decodeWithThreeKeys("",
                    (char) (ConstantTableA.key() ^ 0x3d32bcf2),
                    (char) (ConstantTableD.key() ^ 0x19408949),
                    (char) (ConstantTableD.key() ^ 0x194089b5))
            );
        } else {
            // 64 is the base mask. From SDK version 29 it becomes 4160 (64 plus 4096) with no
            // option involved, unlike the position methods, where the wider mask depends on a
            // background flag.
            int permissionFlags = 64;
            if (KonyMain.mSDKVersion >= 29) {
                permissionFlags = 4160;
                if (KonyMain.targetSDKVersion >= 29 && !RuntimePermissions.getDeclaredDangerousPermissionsList()
                        .contains(CharStringBuilder.decodeWithThreeKeys("",
                        (char) (ConstantTableA.key() ^ 0x3d32bce5),
                        (char) (ConstantTableC.key() ^ 0x87572d62),
                        (char) (ConstantTableC.key() ^ 0x87572d38)))) {
                    // The same condition as the background-unavailable path of the position
                    // methods, reported here as LuaError 2300.
                    throw new LuaError(2300,
                            CharStringBuilder.decodeWithThreeKeys("",
                            (char) (ConstantTableA.key() ^ 0x3d32bc71),
                            (char) (ConstantTableA.key() ^ 0x3d32bc82),
                            (char) (ConstantTableB.key() ^ 0x93abfb1a)),
                            CharStringBuilder.decodeWithThreeKeys("",
                            (char) (ConstantTableA.key() ^ 0x3d32bc48),
                            (char) (ConstantTableA.key() ^ 0x3d32bc87),
                            (char) (ConstantTableA.key() ^ 0x3d32bc70)));
                }
            }

            if (RuntimePermissions.checkPermissions(permissionFlags) == 50002) {
                KonyGeoFenceManager.getInstance().clearAndCreateGeofences(geofences);
            } else {
                final Object[] pendingGeofences = geofences;
                RuntimePermissions.requestPermissionsAsync(permissionFlags,
                        new RuntimePermissionsLib.InternalAsyncPermissionResultHandler() {
                    @Override
                    public void onPermissionSetResult(String[] permissions, int[] results) {
                        // Unlike the position handlers, an empty results array leaves status at
                        // 50002, so the geofences are created.
                        int count = results.length;
                        int status = 50002;
                        String deniedPermission = "";

                        for(int i = 0; i < count; ++i) {
                            if (results[i] != 50002) {
                                // Keeps the actual failing result code rather than a fixed value,
                                // so the 50004 case can be told apart below.
                                status = results[i];
                                deniedPermission = permissions[i];
                                break;
                            }
                        }

                        if (status == 50002) {
                            // After an asynchronous grant, creation is posted to the Lua handler
                            // instead of running inside this callback.
                            KonyMain.getLuaHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    KonyGeoFenceManager.getInstance().clearAndCreateGeofences(pendingGeofences);
                                }
                            });
                        } else {
                            // 2300 is reported for any refusal except 50004, which is passed
                            // through as the code itself. For example, results {50002, 50004} give
                            // code 50004, while {50001} gives 2300.
                            int errorCode = 2300;
                            if (status == 50004) {
                                deniedPermission = deniedPermission + "";
                                errorCode = 50004;
                            }

                            // Failure goes through the geofence callback with null and zero
                            // coordinates, with the code and the permission turned into strings.
                            KonyGeoFenceManager.getInstance().raiseCallback(null, 0.0D, 0.0D, "", "" + errorCode, "" + deniedPermission);
                        }

                    }
                });
            }

        }
    }

    /**
     * Guarded by the same Google Play services check with LuaError 101, but needs no permission
     * step; null is passed to the manager's clear call.
     */
    public void clearAllGeofences() {
        if (!KonyGooglePlayLocationManager.isGooglePlayServicesAvailable()) {
            throw new LuaError(
                    101,
                    CharStringBuilder.decodeWithTwoKeys("",
                    (char) (ConstantTableA.key() ^ 0x3d32bca3),
                    (char) (ConstantTableC.key() ^ 0x87572d33)),
                    CharStringBuilder.decodeWithTwoKeys("",
                    (char) (ConstantTableA.key() ^ 0x3d32bcac),
                    (char) (ConstantTableB.key() ^ 0x93abfb17))
            );
        } else {
            KonyGeoFenceManager.getInstance().clearAllGeofences(null);
        }
    }

    /**
     * Forwards the full argument array without checks; setGeoFenceCallbacks decides what each
     * entry means.
     */
    public void setGeofencesCallback(Object[] callbacks) {
        KonyGeoFenceManager.getInstance().setGeoFenceCallbacks(callbacks);
    }
}
