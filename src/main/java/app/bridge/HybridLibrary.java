/*
 * Exposes three script APIs that run a named function in the SPA, TC or native context, with
 * execute choosing a private helper for each by API name. Every helper checks its arguments the
 * same way. It then passes the function name and an optional table to HybridContextExecutor or
 * HybridJsBridge and returns their result unchanged.
 */
package app.bridge;

import com.solvavo.api.ui.HybridContextExecutor;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class HybridLibrary extends JSLibrary {
    @Override
    public Object[] execute(String apiName, Object[] params) {
        Object[] returnArray = null;
        // Interning lets the == comparisons below match the string literals; an unrecognised name
        // leaves the result null.
        apiName = apiName.intern();
        if (apiName == "executeFunctionInSPAContext") {
            returnArray = executeInSpaContext(params);
        } else if (apiName == "executeFunctionInTCContext") {
            returnArray = executeInTcContext(params);
        } else if (apiName == "executeFunctionInNativeContext") {
            returnArray = executeInNativeContext(params);
        }
        return returnArray;
    }

    @Override
    public String getNameSpace() {
        return "kony.hybrid";
    }

    private Object[] executeInSpaContext(Object[] params) {
        // Returns null when no function name is given. A second argument that is absent, null or
        // LuaNil becomes a null table, so a call with only a name still runs. A non-string name or
        // a non-table second argument would fail the casts.
        if (params == null || params.length == 0 || params[0] == null || params[0] == LuaNil.nil) {
            return null;
        }
        if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil){
            return HybridContextExecutor.executeFunctionInSpaContext((String) params[0], (LuaTable) params[1]);
        }
        return HybridContextExecutor.executeFunctionInSpaContext((String) params[0], null);
    }

    private Object[] executeInTcContext(Object[] params) {
        if (params == null || params.length == 0 || params[0] == null || params[0] == LuaNil.nil) {
            return null;
        }
        if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil){
            return HybridContextExecutor.executeFunctionInTcContext((String) params[0], (LuaTable) params[1]);
        }
        return HybridContextExecutor.executeFunctionInTcContext((String) params[0], null);
    }

    private Object[] executeInNativeContext(Object[] params) {
        if (params == null || params.length == 0 || params[0] == null || params[0] == LuaNil.nil) {
            return null;
        }
        if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil){
            // Native-context calls go to HybridJsBridge, while the other two contexts go to
            // HybridContextExecutor.
            return HybridJsBridge.callLuaFunction((String)params[0], (LuaTable)params[1]);
        }
        return HybridJsBridge.callLuaFunction((String)params[0], null);
    }
}
