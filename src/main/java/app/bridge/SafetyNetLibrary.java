/*
 * Dispatches kony.safetynet script calls to a new SafetyNetApi after checking the argument count
 * and types. Each invalid input is logged and raises a LuaError with its own code. attest takes an
 * API key string, a nonce string and success and failure callbacks. isVerifyAppsEnabled,
 * enableVerifyApps and listHarmfulApps each pass two callbacks on. Every path returns null, so
 * results reach scripts only through those callbacks, and an unknown name does nothing.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

public class SafetyNetLibrary extends JSLibrary {

    @Override
    public Object[] execute(String funcName, Object[] params) {
        // Interned so that the == checks below compare against the literals by identity.
        String api_name = funcName.intern();

        if (api_name == "attest") {
            // params is read without a null check, so callers must always pass an array; arguments
            // past the fourth are ignored.
            if (params.length < 4) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid number of params");
                throw new LuaError(100,"Error","Invalid number of parameters for kony.safetynet.attest()");
            }
            // Each argument check below has its own code, 101 to 104, so the error code alone
            // tells which argument was wrong.
            if (!(params[0] instanceof String)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid api key param");
                throw new LuaError(101,"Error","Invalid API KEY parameter for kony.safetynet.attest()");
            }

            if (!(params[1] instanceof String)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid nonce param");
                throw new LuaError(102,"Error","Invalid nonce parameter for kony.safetynet.attest()");
            }

            if (!(params[2] instanceof Function)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid success callback param");
                throw new LuaError(103,"Error","Invalid success callback parameter for kony.safetynet.attest()");
            }

            if (!(params[3] instanceof Function)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid failure callback param");
                throw new LuaError(104,"Error","Invalid failure callback parameter for kony.safetynet.attest()");
            }

            // A new client is built for every call, so this library keeps no SafetyNet state from
            // one call to the next.
            SafetyNetApi safetynetApiClientObj = new SafetyNetApi();
            safetynetApiClientObj.attest((String) params[0], (String) params[1], (Function) params[2], (Function) params[3]);
        }
        else if (api_name == "isVerifyAppsEnabled") {
            // Two parameters are required, since params[1] is read below as the failure callback.
            if (params.length < 2) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.isVerifyAppsEnabled via invalid number of params");
                throw new LuaError(105,"Error","Invalid number of parameters for kony.safetynet.isVerifyAppsEnabled()");
            }

            // The two callback checks below share code 106, so for this call the code alone does
            // not tell which callback was rejected.
            if (!(params[0] instanceof Function)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.isVerifyAppsEnabled via invalid param type");
                throw new LuaError(106,"Error","Invalid callback parameter for kony.safetynet.isVerifyAppsEnabled()");
            }

            if (!(params[1] instanceof Function)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.isVerifyAppsEnabled via invalid param type");
                throw new LuaError(106,"Error","Invalid callback parameter for kony.safetynet.isVerifyAppsEnabled()");
            }

            SafetyNetApi safetynetApiClientObj = new SafetyNetApi();
            // params[1] has been checked above to be a Function before it is cast.
            safetynetApiClientObj.isVerifyAppsEnabled((Function) params[0], (Function) params[1]);
        }
        else if (api_name == "enableVerifyApps") {
            // As with isVerifyAppsEnabled, params[1] is passed on, so two parameters are
            // required.
            if (params.length < 2) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.enableVerifyApps via invalid number of params");
                throw new LuaError(107,"Error","Invalid number of parameters for kony.safetynet.enableVerifyApps()");
            }
            if (!(params[0] instanceof Function)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.enableVerifyApps via invalid param type");
                throw new LuaError(108,"Error","Invalid callback parameter for kony.safetynet.enableVerifyApps()");
            }
            SafetyNetApi safetynetApiClientObj = new SafetyNetApi();
            safetynetApiClientObj.enableVerifyApps((Function) params[0], (Function) params[1]);
        }
        else if (api_name == "listHarmfulApps") {
            // Same two-callback shape as isVerifyAppsEnabled, but here the callbacks get separate
            // codes, 110 for success and 111 for failure, after count error 109.
            if (params.length < 2) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.listHarmfulApps via invalid number of params");
                throw new LuaError(109,"Error","Invalid number of parameters for kony.safetynet.listHarmfulApps()");
            }
            if (!(params[0] instanceof Function)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.listHarmfulApps via invalid param type");
                throw new LuaError(110,"Error","Invalid success callback parameter for kony.safetynet.listHarmfulApps()");
            }
            if (!(params[1] instanceof Function)) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT kony.safetynet.listHarmfulApps via invalid param type");
                throw new LuaError(111,"Error","Invalid failure callback parameter for kony.safetynet.listHarmfulApps()");
            }
            SafetyNetApi safetynetApiClientObj = new SafetyNetApi();
            safetynetApiClientObj.listHarmfulApps((Function) params[0], (Function) params[1]);
        }
        return null;
    }


    @Override
    public String getNameSpace() { return "kony.safetynet";  }
}
