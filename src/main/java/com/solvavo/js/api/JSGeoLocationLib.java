/*
 * Exposes location and geofence calls to the script runtime: execute matches the incoming method
 * name against decoded names and routes each call to a handler that works with KonyLocationManager
 * or KonyGeoFenceManager. Most handlers first run checkLocationPermission, which may answer at
 * once or start an asynchronous request through requestLocationPermissions and, on newer SDKs, a
 * second request in requestBackgroundPermission. Each step reports through a PermissionCallback,
 * so the real location work happens inside permissionGranted, possibly after the handler has
 * returned. Script arguments arrive as Object arrays in which LuaNil.nil and null both mean an
 * argument is absent.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyGeoFenceManager;
import com.solvavo.api.location.KonyLocationManager;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.api.permissions.RuntimePermissionsLib;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSGeoLocationLib extends JSLibrary {

    /**
     * Built once at class initialisation from two characters, each the XOR of a provider key and a
     * constant.
     */
    private static final String helperTag = StringDecoder.decodeTwo("",
            (char) (XorKeyProviderB.getKey() ^ 0xa086887e),
            (char) (XorKeyProviderB.getKey() ^ 0xa0868832));

    public JSGeoLocationLib() {
    }

    /**
     * Interface that to be used for async permission request callbacks
     *
     */
    public interface PermissionCallback{
        /**
         * Called when every requested permission came back with result code 50002.
         */
        public void permissionGranted();
        /**
         * Receives one of the KonyLocationManager error codes, plus a message that the caller
         * passes on to script error callbacks.
         */
        public void permissionDenied(int kOnyErrorCode, String kMsg);
    }

    /**
     * Makes a separate asynchronous request with code 4096, used only after the foreground
     * location permissions have been granted.
     */
    private void requestBackgroundPermission(PermissionCallback callback) {
        RuntimePermissions.requestPermissionsAsync(4096, new RuntimePermissionsLib.AsyncPermissionResultHandler() {
            @Override
            public void onPermissionSetResult(String[] permissionSet, int[] permissionGranted) {
                // Defers to the base handler; the outcome is delivered through onPermissionsResult
                // below.
                super.onPermissionSetResult(permissionSet,permissionGranted);
            }

            @Override
            public void onPermissionsResult(int result) {
                // Maps the aggregate result to exactly one callback: 50002 grants, 50004 reports
                // the do-not-ask-again code, and anything else reports the background-denied code
                // and message.
                if(result == 50002){
                    callback.permissionGranted();
                }
                else if(result == 50004){
                    callback.permissionDenied(KonyLocationManager.KONYLOC_ECODE_PERMISSION_DONT_ASK_AGAIN,"");
                }
                else {
                    callback.permissionDenied(KonyLocationManager.KONYLOC_ECODE_BACKGROUND_PERMISSION_DENIED, KonyLocationManager.KONYLOC_EMSG_BACKGROUND_PERMISSION_DENIED);
                }

            }
        });
    }

    /**
     * Reports through callback at once when the permission is already held or the background
     * permission is undeclared; otherwise it hands off to an asynchronous request.
     */
    private void checkLocationPermission(boolean isBackgroundCheckNeeded,PermissionCallback callback)
    {

        // Set only when the device or target SDK is exactly 29, so that the combined code 4160 is
        // requested in one step; on 30 and above the background part is requested later and
        // separately.
        boolean checkBackgroundPermission = false;
        int REQUEST_CODE = 64;

        // Below SDK 29, or when background access is not asked for, the check uses code 64 alone.
        if(KonyMain.mSDKVersion >= 29 && isBackgroundCheckNeeded) {

            // If the app targets SDK 29 or later, the required permission must be declared in the manifest,
            // else the callback is denied with the permission unavailable error.
            if(KonyMain.targetSDKVersion >= 29) {
                // Compares the manifest's declared dangerous permissions with a decoded permission
                // name.
                boolean isBackgroundPermissionAdded = RuntimePermissions.getDeclaredDangerousPermissionsList().contains(StringDecoder.decodeTwo("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
                if (!isBackgroundPermissionAdded) {
                    callback.permissionDenied(KonyLocationManager.KONYLOC_ECODE_BACKGROUND_PERMISSION_UNAVAILABLE, KonyLocationManager.KONYLOC_EMSG_BACKGROUND_PERMISSION_UNAVAILABLE);
                    // Returning here skips both the check and the request, so the caller sees only
                    // this denial.
                    return;
                }
            }

            // Checking with 4160 means an already granted foreground permission is not enough when
            // background access is needed.
            REQUEST_CODE = 4160;

            if(KonyMain.targetSDKVersion == 29 || KonyMain.mSDKVersion == 29 )
                checkBackgroundPermission = true;

        }

        // Example: device and target on SDK 31, background needed and not yet granted, so the
        // check with 4160 fails; the request goes out with 64, and after it succeeds
        // requestLocationPermissions asks for background access through
        // requestBackgroundPermission.
        int checkPermissionResult = RuntimePermissions.checkPermissions(REQUEST_CODE);

        if (checkPermissionResult == 50002){
            callback.permissionGranted();
        } else {
            // Permission not granted yet, request it
            requestLocationPermissions(isBackgroundCheckNeeded,callback, checkBackgroundPermission ? 4160 : 64);
        }
    }

    /**
     * Walks the per-permission results and turns them into a single callback.
     */
    private void requestLocationPermissions(Boolean isBackgroundCheckNeeded, PermissionCallback callback, int REQUEST_CODE)
    {
        RuntimePermissions.requestPermissionsAsync(REQUEST_CODE, new RuntimePermissionsLib.InternalAsyncPermissionResultHandler() {

            @Override
            public void onPermissionSetResult(String[] permissionSet, int[] permissionsGranted) {
                // Defaults used when a denial does not match one of the more specific cases below.
                String errorMsg = KonyLocationManager.KONYLOC_EMSG_PERMISSION_DENIED;
                int errorCode = KonyLocationManager.KONYLOC_ECODE_PERMISSION_DENIED;
                // With an empty result array neither callback is invoked.
                if(permissionsGranted.length > 0) {
                    int result = 50002;
                    // Only the first entry that is not 50002 decides the error; the break stops
                    // the scan. Example: results {50002, 50004} stop at index 1 and give the
                    // do-not-ask-again code, with a message built around that permission's name.
                    for (int i = 0, length = permissionsGranted.length; i < length; i++) {
                        if (permissionsGranted[i] != 50002) {
                            result = 50001;
                            errorCode = KonyLocationManager.KONYLOC_ECODE_PERMISSION_DENIED;
                            if (permissionSet[i].equals(""))
                                errorCode = KonyLocationManager.KONYLOC_ECODE_BACKGROUND_PERMISSION_DENIED;
                            if(permissionsGranted[i] == 50004){
                                errorCode = KonyLocationManager.KONYLOC_ECODE_PERMISSION_DONT_ASK_AGAIN;
                                errorMsg = "" + permissionSet[i] + "";
                            }
                            break;
                        }
                    }

                    if (result == 50002) {
                        // Background permission is requested as a separate request
                        if(isBackgroundCheckNeeded && KonyMain.mSDKVersion>=30 && KonyMain.targetSDKVersion>=30) {
                            requestBackgroundPermission(callback);
                        }else {
                            callback.permissionGranted();
                        }
                    }else{
                        callback.permissionDenied(errorCode,errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Passes null where the manager takes its argument.
     */
    public void clearAllGeofences() {
        KonyGeoFenceManager.getInstance().clearAllGeofences(null);
    }

    /**
     * Requests background access because the geofence work depends on it.
     */
    public void createGeofences(final Object[] args) {

        checkLocationPermission( true, new PermissionCallback() {

            @Override
            public void permissionDenied (int kOnyErrorCode, String kMsg){
                if(kOnyErrorCode == KonyLocationManager.KONYLOC_ECODE_BACKGROUND_PERMISSION_UNAVAILABLE)
                {
                    // The undeclared-permission denial comes synchronously from
                    // checkLocationPermission, so this error propagates out of createGeofences and
                    // execute to the script caller; the other denials can arrive later and go to
                    // the geofence callback instead.
                    throw new LuaError(2300, "", "");
                }
                else
                KonyGeoFenceManager.getInstance().raiseCallback(null,0.0,0.0,"", "" + kOnyErrorCode, "" + kMsg);

            }

            @Override
            public void permissionGranted() {
                // The existing geofences are replaced on the thread behind KonyMain's Lua handler
                // rather than on the permission-result thread.
                KonyMain.getLuaHandler().post(() -> KonyGeoFenceManager.getInstance().clearAndCreateGeofences(args));
            }
        });
    }

	@Override
	public Object[] execute(String methodName, Object[] args) {
		// The branches compare with == rather than equals, so a match needs the decoded name to be
		// the same String instance as this interned value.
		methodName = methodName.intern();
		// Only addWatch puts a value here; every other branch, and a name that matches no branch,
		// returns null.
		Object[] response = null;

        // Logs the method name at level 1 on entry, and again after dispatch below.
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232e6),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bf0),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868838)),
                StringDecoder.decodeTwo("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d433),
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868832)) + methodName);

        if (methodName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4d8), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))) {
			requestCurrentPosition(args);
        } else if (methodName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23267), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3))) {
			response = addWatch(args);
		}else if(methodName == StringDecoder.decodeThree("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4cb), (char) (XorKeyProviderB.getKey() ^ 0xa08688f0), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e))) {
			removeWatch(args);
		}else if(methodName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b99), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2))) {
			createGeofences(args);
		}else if(methodName == StringDecoder.decodeThree("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23210), (char) (XorKeyProviderB.getKey() ^ 0xa0868812), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2))) {
			clearAllGeofences();
		}else if(methodName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderB.getKey() ^ 0xa086889f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0))) {
			setGeofencesCallback(args);
		}else if(methodName == StringDecoder.decodeTwo("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bb3), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4))) {
			checkLocationSettings2(args);
		}

        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2322d),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d432),
                (char) (0x3fb232b2 ^ XorKeyProviderC.getKey())),
                StringDecoder.decodeTwo("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688e2),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)) + methodName);
        return response;
	}

	@Override
	public String getNameSpace() {
		// Built from three key-derived characters on each call.
		return StringDecoder.decodeThree("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232e0), (char) (XorKeyProviderC.getKey() ^ 0x3fb232d2),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab));
	}
	
	public void setGeofencesCallback(Object[] args) {

		// Hands the script arguments to the geofence manager unchanged.
		KonyGeoFenceManager.getInstance().setGeoFenceCallbacks(args);
	}
	
	public void removeWatch(Object[] commandParams) {

		// A missing, null or nil watch id is ignored without error.
		if( commandParams != null && commandParams.length > 0 && commandParams[0] != null && commandParams[0] != LuaNil.nil){
			
			// Script numbers arrive as Double, and any other type fails this cast with
			// ClassCastException; longValue truncates, so 3.7 becomes watch 3.
			Double watchId = (Double)commandParams[0];
			long watchIdValue = watchId.longValue();
			// An id that the manager does not recognise is ignored silently.
			if(KonyLocationManager.getInstance().isWatchIdValid(watchIdValue)) {
                // Permissions are handled synchronously with code 192 before the watch is cleared.
                RuntimePermissions.handlePermissionsSync(192, StringDecoder.decodeThree("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e), (char) (XorKeyProviderC.getKey() ^ 0x3fb23247), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
                KonyLocationManager.getInstance().clearWatch(watchIdValue);
            }
		}
	}
	
	public void requestCurrentPosition(Object[] commandParams) {
		// Returns quietly without arguments or without a success callback, so the script gets no
		// error in those cases.
		if( commandParams == null || commandParams.length == 0 ){
			return;
		}
		
		final Object successCallback;
		final Object errorCallback;
		final LuaTable geoOptions;
		boolean isBackgroundCheckNeeded = false;
		
		if( commandParams[0] == null || commandParams[0] == LuaNil.nil){
			return;
		}else{
			successCallback = commandParams[0];
		}
		
		// The error callback and the options table are both optional; when absent they stay null
		// and are passed on as null.
		if( commandParams.length > 1 && commandParams[1] != null && commandParams[1] != LuaNil.nil ){
			errorCallback = commandParams[1];
		}else{
			errorCallback = null;
		}
		
		if( commandParams.length > 2 && commandParams[2] != null && commandParams[2] != LuaNil.nil ){
			// A non-nil third argument that is not a LuaTable throws ClassCastException here.
			geoOptions = (LuaTable)commandParams[2];
		}else{
			geoOptions = null;
		}

        if(geoOptions != null) {
            // Reads one flag from the options table, with false passed as the default, to decide
            // whether background access is needed.
            Boolean useCurrentLocationBackground = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(geoOptions.getTable(StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bdd), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29))),0,false);
            isBackgroundCheckNeeded = useCurrentLocationBackground;
        }

        // The position request runs only inside permissionGranted, which may come after this
        // method has returned.
        checkLocationPermission(isBackgroundCheckNeeded,new PermissionCallback() {
            @Override
            public void permissionGranted() {
                KonyLocationManager.getInstance().getCurrentPosition(successCallback, errorCallback,geoOptions);
            }

            @Override
            public void permissionDenied(int kOnyErrorCode, String kMsg) {
                KonyLocationManager.getInstance().executeErrorCallback(errorCallback,kOnyErrorCode,kMsg);
            }
        });
	}
	
	public Object[] addWatch(Object[] commandParams) {

		// Returns null, so the script receives no watch id, when the success callback is missing.
		if( commandParams == null || commandParams.length == 0 || commandParams[0] == null || commandParams[0] == LuaNil.nil){
			return null;
		}
		final Object successCallback;
		final Object errorCallback;
		final LuaTable geoOptions;
		final long watchId;
		boolean isBackgroundCheckNeeded = false;

		successCallback=commandParams[0];

		if (commandParams.length > 1 && commandParams[1] != null && commandParams[1] != LuaNil.nil) {
			errorCallback = commandParams[1];
		} else{
			errorCallback = null;
		}

		if( commandParams.length > 2 && commandParams[2] != null && commandParams[2] != LuaNil.nil ){
			geoOptions = (LuaTable)commandParams[2];
		}else{
			geoOptions = null;
		}

        if(geoOptions != null) {
            Boolean useCurrentLocationBackground = (Boolean) CommonUtil.getConvertedParamValueOrDefaultValue(geoOptions.getTable(StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bee), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2))),0,false);
            isBackgroundCheckNeeded = useCurrentLocationBackground;
        }

		// The id is generated before the permission check so it can be returned at once, even
		// while an asynchronous request is pending; if permission is later denied, the id has no
		// watch behind it and only the error callback runs.
		watchId = KonyLocationManager.generateWatchClientId();

        checkLocationPermission(isBackgroundCheckNeeded,new PermissionCallback() {
            @Override
            public void permissionGranted() {
                KonyLocationManager.getInstance().watchPosition(successCallback,errorCallback,geoOptions,watchId);
            }

            @Override
            public void permissionDenied(int kOnyErrorCode, String kMsg) {
                KonyLocationManager.getInstance().executeErrorCallback(errorCallback,kOnyErrorCode,kMsg);
            }
        });


       // Ids of zero or below are not returned; a positive id is widened to double to match how
       // removeWatch reads it back.
       if(watchId > 0){
	    	return new Object[]{(double)watchId};
	    	}

		return null;
	}
	
	/**
	 * Takes one settings table that must carry both a success and an error callback.
	 */
	public void checkLocationSettings2(Object[] commandParams){
		
		if(commandParams == null || commandParams.length == 0 ||commandParams[0] == null|| commandParams[0] == LuaNil.nil){
			return ;
		}
		LuaTable settingsTable = (LuaTable)commandParams[0];
		Object successCallback = settingsTable.getTable(StringDecoder.decodeTwo("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23240), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
		// A missing, nil or non-Function success callback throws LuaError 101 before any settings
		// check is made.
		if(successCallback == null || successCallback == LuaNil.nil ||(!(successCallback instanceof Function))){
			throw new LuaError(101, StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2324c), (char) (XorKeyProviderB.getKey() ^ 0xa0868839)), StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b07), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
		}
		Object errorCallback = settingsTable.getTable(StringDecoder.decodeThree("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b5e), (char) (XorKeyProviderB.getKey() ^ 0xa086881a), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)));
		// The error callback is checked the same way, also with code 101.
		if(errorCallback == null || errorCallback == LuaNil.nil ||(!(errorCallback instanceof Function))){
			throw new LuaError(101, StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)), StringDecoder.decodeTwo("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4ed), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)));
		}
		// The whole table is forwarded, so any other keys in it reach the manager as well.
		KonyLocationManager.getInstance().checkLocationSettings(successCallback,errorCallback,settingsTable);

	}
}
