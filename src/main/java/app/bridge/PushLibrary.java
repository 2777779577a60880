/*
 * Exposes push registration to scripts: execute maps an API name to register, deRegister or
 * PushNotificationManager.setCallbacks, logs entry and exit, and turns the returned integer status
 * into a script error. Status 0 means success, 1400 a wrong argument count and 1401 an argument of
 * the wrong kind. When both the target SDK and the device are at 33 or higher, register and
 * deRegister first request the notification permission and finish their work in its callbacks. In
 * that case they return 0 before the work is done.
 */
package app.bridge;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class PushLibrary extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.push";
    }

    @Override
    public Object[] execute(String apiName, Object[] params) {
    	Object[] retValue = null;
    	apiName = apiName.intern();

    	// Stays 0 for unknown API names, which therefore return null without an error.
    	int code = 0;
    	
    	if(apiName == "register"){
    		 KonyApplication.getLogger().log(1, "JSPushLib", " ENTER kony.push.register");
    		 code = register(params);
    		 KonyApplication.getLogger().log(1, "JSPushLib", " EXIT kony.push.register");
    	}else if(apiName == "deRegister"){
    		 KonyApplication.getLogger().log(1, "JSPushLib", " ENTER kony.push.deRegister");
    		 code = deRegister(params);
    		 KonyApplication.getLogger().log(1, "JSPushLib", " EXIT kony.push.deRegister");
    	}else if(apiName == "setCallbacks"){
    		 KonyApplication.getLogger().log(1, "JSPushLib", " ENTER kony.push.setCallbacks");
    		 code = PushNotificationManager.setCallbacks(params);
    		 KonyApplication.getLogger().log(1, "JSPushLib", " EXIT kony.push.setCallbacks");
    	}
    	
		// Example: register called with no arguments returns 1400, which surfaces as a LuaError
		// with that code; on success execute returns null, because retValue is never assigned.
		if(code == 1400){
			throw new LuaError("Invalid number of arguments for kony.push API's", 1400);
		}
		else if(code == 1401){
			throw new LuaError("Illegal arguments for kony.push API's", 1401);
		}
	
    	return retValue;
    }

    /**
     * Expects exactly one table argument holding a senderid entry. Example: a single table with
     * senderid "abc" on an older device registers "abc" at once and returns 0. A missing or LuaNil
     * senderid, or a non-table argument, returns 1401, and two arguments return 1400.
     */
    public int register(Object[] params) {
    	Object appId = null;
		if (params != null && params.length == 1) {
			if(params[0] != null && params[0] instanceof LuaTable)
				appId = ((LuaTable)params[0]).getTable("senderid");
			if (appId != null && appId != LuaNil.nil) {
                // effectively final copy for use in the callback
                Object senderId = appId;
                if(KonyMain.targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
                    PushNotificationManager.PermissionCallbacks permissionCallbacks = new PushNotificationManager.PermissionCallbacks() {
                        @Override
                        public void onPermissionGranted() {
                            PushNotificationManager.getInstance().register((String)senderId);
                        }
                        @Override
                        public void onPermissionDenied(int errorCode, String errorMessage) {
                            // A denied permission reports a registration failure with the denial
                            // message and does not register.
                            PushNotificationManager.getInstance().notifyRegistrationFailure(errorMessage);
                        }
                    };
                    PushNotificationManager.requestNotificationPermission(permissionCallbacks);
                }
                else {
                    PushNotificationManager.getInstance().register((String)appId);
                }
			}
			else {
				return 1401;
			}
		}
		else{
			return 1400;
		}
        return 0;
    }

    public int deRegister(Object[] params) {
		if (params != null && params.length == 1) {
			// A table argument is required, but its contents are never read.
			if(params[0] != null && params[0] instanceof LuaTable){
                // On API 33 or higher deregistration also waits for the notification permission
                // result, and goes on whether it is granted or denied.
                if(KonyMain.targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
                    PushNotificationManager.PermissionCallbacks permissionCallbacks = new PushNotificationManager.PermissionCallbacks() {
                        @Override
                        public void onPermissionGranted() {
                            PushNotificationManager.getInstance().deRegister();
                        }
                        @Override
                        public void onPermissionDenied(int errorCode, String errorMessage) {
                            PushNotificationManager.getInstance().deRegister();
                        }
                    };
                    PushNotificationManager.requestNotificationPermission(permissionCallbacks);
                }else{
                    PushNotificationManager.getInstance().deRegister();
                }
			}else {
				return 1401;
			}
		}
		else{
			return 1400;
		}
        return 0;
    }

}
