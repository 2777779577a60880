/*
 * Exposes three safe-browsing calls to scripts under the kony.ui.BrowserSettings namespace and
 * forwards each one to a static LuaWeb method after checking the argument count and types.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class BrowserSettingsLibrary extends com.solvavo.libintf.JSLibrary {
    @Override
    public String getNameSpace() {
        return "kony.ui.BrowserSettings";
    }

    @Override
    public final Object[] execute(String methodName, Object[] arguments) {
        Object[] retVal = null;
        // Interning lets the branches compare with == against string literals, which are interned
        // too; a name that matches no branch returns null.
        String apiName = methodName.intern();
        if (apiName == "setSafeBrowsingWhitelist") {
            if (arguments != null && arguments.length == 2 && arguments[0] instanceof LuaTable && arguments[1] instanceof Function) {
                LuaTable luaUrlList = (LuaTable) arguments[0];
                // An empty URL table is ignored with no error and no callback call, and the result
                // stays null.
                if(luaUrlList.list.size() > 0){
                    Function successCallbackFunc = (Function) arguments[1];
                    com.solvavo.api.ui.LuaWeb.setSafeBrowsingWhitelist(luaUrlList.list,successCallbackFunc);
                }
            } else {
                // Both setter branches report bad arguments with error code 11001.
                throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setSafeBrowsingWhitelist() method", 11001);
            }
        } else if (apiName == "getSafeBrowsingPrivacyPolicyUrl") {
            String privacyPolicyUrl= com.solvavo.api.ui.LuaWeb.getSafeBrowsingPrivacyPolicyUrlFromWebView();
            // The URL comes back as a one-element array, the only branch with a non-null result.
            retVal = new Object[]{privacyPolicyUrl};
        }  else if (apiName == "setOnSafeBrowsingInitializedCallback") {
            if (arguments != null && (arguments.length > 0) && arguments[0] instanceof Function) {
                Function successCallbackFunc = (Function) arguments[0];
                com.solvavo.api.ui.LuaWeb.setOnSafeBrowsingInitializedCallback(successCallbackFunc);
            } else{
                throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setOnSafeBrowsingInitializedCallback() method", 11001);
            }
        }

        return retVal;
    }

}
