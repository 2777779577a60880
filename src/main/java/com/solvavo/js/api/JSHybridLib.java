/*
 * Routes three hybrid calls by name: execute interns the method name, compares it with decoded
 * constants and forwards the arguments to one of three helpers, returning null for any other name.
 * Each helper reads a function name from the first argument and an optional context table from the
 * second. It then runs the function through LuaHybridForm in an SPA or TC context, or through
 * KonyHybridLuaInterface as a Lua function. The helpers share no state and return the callee's
 * result array as they get it.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.LuaHybridForm;
import com.solvavo.hybrid.KonyHybridLuaInterface;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSHybridLib extends JSLibrary {
    // class lookup probe; a failure is ignored
    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public static final String TAG = StringDecoder.decodeWide("", (char)(XorKeyProviderA.key() ^ 0xaad33b64), (char)(XorKeyProviderB.key() ^ 0xa086889c), (char)(XorKeyProviderC.key() ^ 0x3fb232b0));

    private static final String spaFunctionName = StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4db), (char)(XorKeyProviderB.key() ^ 0xa086883a));
    private static final String tcFunctionName = StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23262), (char)(XorKeyProviderD.key() ^ 0xb718d4a2));
    private static final String luaFunctionName = StringDecoder.decodeWide("", (char)(XorKeyProviderB.key() ^ 0xa08688df), (char)(XorKeyProviderA.key() ^ 0xaad33bff), (char)(XorKeyProviderB.key() ^ 0xa086883b));

    /**
     * Returns null without calling anything when the arguments are null or empty, or when the
     * first is null or LuaNil.nil. Otherwise the first argument must be a String, or the cast
     * throws ClassCastException.
     */
    private Object[] executeInSpaContext(Object[] args) {
        if (args == null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil) {
            return null;
        }


        // A missing, null or nil second argument becomes a null context. Any other value is cast
        // to LuaTable and throws ClassCastException if it is not one.
        LuaTable context = (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) ? (LuaTable)args[1] : null;
        return LuaHybridForm.executeFunctionInSPAContext((String)args[0], context);
    }

    /**
     * Same argument rules as executeInSpaContext, but the function runs in the TC context.
     */
    private Object[] executeInTcContext(Object[] args) {
        if (args == null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil) {
            return null;
        }

        LuaTable context = (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) ? (LuaTable)args[1] : null;
        return LuaHybridForm.executeFunctionInTCContext((String)args[0], context);
    }

    /**
     * Same checks again; the call goes to KonyHybridLuaInterface instead of LuaHybridForm.
     */
    private Object[] executeLuaFunction(Object[] args) {
        if (args == null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil) {
            return null;
        }
        LuaTable context = (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) ? (LuaTable)args[1] : null;
        return KonyHybridLuaInterface.executeLuaFunction((String)args[0], context);
    }

    @Override
    public Object[] execute(String nativeMethodName, Object[] args) {
        // Interned so that the == checks below match the decoded name constants.
        String methodname = nativeMethodName.intern();
        if (methodname == StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868827), (char)(XorKeyProviderA.key() ^ 0xaad33b28))) {
            return executeInSpaContext(args);
        }
        else if (methodname == StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b95), (char)(XorKeyProviderC.key() ^ 0x3fb232b3))) {
            return executeInTcContext(args);
        }
        else if (methodname == StringDecoder.decodeWide("", (char)(XorKeyProviderD.key() ^ 0xb718d418), (char)(XorKeyProviderD.key() ^ 0xb718d424), (char)(XorKeyProviderB.key() ^ 0xa0868839))) {
            return executeLuaFunction(args);
        }
        else {
            // Unknown method names yield null instead of an error.
            return null;
        }
    }

    /**
     * The namespace comes from a decoded constant, unlike JSGlobalLib, which returns an empty
     * string.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bd3), (char)(XorKeyProviderB.key() ^ 0xa0868833));
    }
}
