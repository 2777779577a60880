/*
 * Bridges script calls and React Native through two method names on one shared static callback.
 * One method stores a script Function as the callback. The other checks an event type and a result
 * table and passes them to KonyReactNativeModule.sendResultToReactNative. execute picks between
 * the two by name and logs any other name.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSReactNativeLib extends JSLibrary {
    private static final String lookupKeys;
    private static final String reactTagName;
    /**
     * Static, so every instance sees the callback stored last. It stays null until setCallback
     * stores one.
     */
    public static Function konyJSCallback_ForReactNative;
    private String logTag = StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d429), (char) (XorKeyProviderB.getKey() ^ 0xa086883d));
    private String[] eventName = {StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4b7), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)),
            StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b3c), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba))};

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        lookupKeys = StringDecoder.decodeTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa0868868), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ec), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab));
        reactTagName = StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d488), (char) (XorKeyProviderA.getKey() ^ 0xaad33b20));
        konyJSCallback_ForReactNative = null;
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        // Compares the interned method name by reference with two strings built by StringDecoder.
        // The first match gives 0, which stores a callback. The second gives 1, which sends a
        // result. A name matching neither gives -1.
        int action = methodName.intern() == StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d457), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)) ? 0
                : (methodName.intern() == StringDecoder.decodeTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa0868823), (char) (XorKeyProviderC.getKey() ^ 0x3fb2326d), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)) ? 1 : -1);

        switch (action) {
            case 0: {
                //Setting Callback function from RN to KonyJS
                setCallback(args);
                break;
            }
            case 1: {
                //KonyJS sending Event results to RN
                sendResult(args);
                break;
            }

            // An unknown method name is only logged at level 0 under logTag. No error is raised,
            // so the caller still gets null.
            default: {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeTriple("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232c1), (char) (XorKeyProviderA.getKey() ^ 0xaad33bfc), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
                break;
            }
        }
        // Every branch returns null. The only way a failure reaches the caller is a LuaError
        // thrown by sendResult or setCallback.
        return null;
    }

    public void sendResult( Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b79), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)));
        // Needs at least two arguments, and the first must be neither Java null nor LuaNil.nil.
        // Otherwise it throws LuaError code 101 before anything is sent. The second argument is
        // checked separately below.
        if (args == null || args.length < 2 || args[0] == LuaNil.nil || args[0] == null) {
            throw new LuaError(101, StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa0868837), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)),
                    StringDecoder.decodeTriple("", (char) (XorKeyProviderB.getKey() ^ 0xa0868879), (char) (XorKeyProviderA.getKey() ^ 0xaad33bf1), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)));
        }
        // The event type is converted with type code 2 before the table is checked. So a bad table
        // argument fails only after this conversion has run.
        String eventType = (String) CommonUtil.getConvertedParamValue(args[0], 2);
        LuaTable resultTable = null;
        // The second argument must be a LuaTable, which also excludes null. LuaNil.nil or any
        // other type throws LuaError code 101.
        if (args[1] != LuaNil.nil && args[1] != null && args[1] instanceof LuaTable) {
            resultTable = (LuaTable) args[1];
        } else {
            throw new LuaError(101, StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d485), (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)),
                    StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d6), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
        }
        // Both values have passed validation here. The event type and table go to the React Native
        // module unchanged.
        KonyReactNativeModule.sendResultToReactNative(eventType,resultTable);
    }


    public void setCallback( Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(0, logTag, StringDecoder.decodeTriple("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b27), (char) (XorKeyProviderC.getKey() ^ 0x3fb23234), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
        Function callback = null;
        // The first argument must be a Function. A missing or nil argument, or one of any other
        // type, throws LuaError code 101 and leaves the stored callback as it was.
        if (args == null || args.length < 1 || args[0] == LuaNil.nil || args[0] == null || !(args[0] instanceof Function)) {
            throw new LuaError(101, StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xb718d43e), (char) (XorKeyProviderD.getKey() ^ 0xb718d411), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)),
                    StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b8c), (char) (XorKeyProviderB.getKey() ^ 0xa086883b)));
        }
        callback = (Function) args[0];
        // Overwrites any callback stored earlier, so only the latest one is kept.
        konyJSCallback_ForReactNative = callback;
    }
}
