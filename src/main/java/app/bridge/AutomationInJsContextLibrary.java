/*
 * Maps script calls by name onto the automation VM held by the application. Starting a session or
 * client runs only when both automation flags are set and the VM exists. The address setter,
 * address getter and debugging switch call the VM directly. Unknown names and calls whose
 * arguments fail the checks return null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class AutomationInJsContextLibrary extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] params) {

        Object[] retValue = null;
        // Interning lets the == tests below compare content, because string literals are interned
        // too; a name built at runtime as "st" + "art" still matches "start".
        String api_name = api.intern();


        // Automation calls run only when KonyMain.automationEnabled and KonyApplication.automationEnabled are set and
        // KonyApplication.getKonyAutomationVM() exists; otherwise they do nothing.
        if (api_name == "start") {
            if (KonyMain.automationEnabled && KonyApplication.automationEnabled) {
                if (KonyApplication.getKonyAutomationVM() != null) {
                    KonyApplication.getKonyAutomationVM().startSession((String) params[0], (LuaTable) params[1]);
                }
            }
        } else if (api_name == "startAutomationClient") {
            // params[2] is optional; when it is absent, null is passed in its place.
            if (params.length >= 2 && params[0] != LuaNil.nil && params[0] instanceof String && params[1] != LuaNil.nil && params[1] instanceof Double) {
                if (KonyMain.automationEnabled && KonyApplication.automationEnabled) {
                    if (KonyApplication.getKonyAutomationVM() != null) {
                        KonyApplication.getKonyAutomationVM().a((String) params[0], ((Double) params[1]).intValue(), params.length > 2 ? (LuaTable) params[2] : null);
                    }
                }
            }
        } else if (api_name == "setIPAddress") {
            if (params.length == 1 && params[0] instanceof String) {
                // Unlike the other branches, this and getIPAddress do not check that
                // KonyApplication.getKonyAutomationVM() is non-null.
                KonyApplication.getKonyAutomationVM().IPAddress = (String) params[0];
            }
            // Returns null at once, the same result as reaching the end.
            return retValue;
        } else if (api_name == "getIPAddress") {

            // Returns a one-element array holding the current address, which may be null.
            retValue = new Object[]{KonyApplication.getKonyAutomationVM().IPAddress};
        } else if (api_name == "enableJSDebuggingInAutomationContext") {
            if (params.length == 1 && params[0] instanceof Boolean) {
                // The Boolean parameter is unboxed by the cast; any other parameter shape is
                // ignored.
                KonyApplication.getKonyAutomationVM().setEnableJSDebugging((boolean) params[0]);
            }
        }
        return retValue;
    }

}
