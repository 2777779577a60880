/*
 * Dispatches two script-callable operations on functional modules by key: one loads a module
 * synchronously through KonyFunctionalModules.loadModule and returns its result, and the other
 * starts loadModuleAsync with optional success and failure callbacks and returns null. Both
 * require a first argument that is a String, logging and throwing LuaError with code 11001
 * otherwise, and both log the key once the call is made. Any other key returns null, with only the
 * entry log written.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.funcmodules.KonyFunctionalModules;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSFunctionalModuleLib extends JSLibrary {
    static {
        try {
            // Any failure of this class lookup is caught and ignored, so class initialization
            // carries on.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {

        }
    }

    /**
     * Set during class initialization, and the two tags below are built the same way with three
     * key characters.
     */
    public final static String TAG = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33ba8), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad));

    private static final String moduleLoadTag =  StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868817), (char) (XorKeyProviderB.getKey() ^ 0xa08688a2), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac));

    private final static String moduleAsyncTag =  StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b19), (char) (XorKeyProviderA.getKey() ^ 0xaad33bc7), (char) (XorKeyProviderB.getKey() ^ 0xa086883a));

    @Override
    public Object[] execute(String key, Object[] param) {
        // Every call is logged at level 1 before any dispatch, whatever the key.
        KonyApplication.getKonyLoggerInstance().log(1,
                StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4e1), (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)),
        StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2320c), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)) + key
                );
        // These stay null until a branch matches, and the shared logging step at the end reads
        // konyLogger, logTitle, builder and msg, so each matching branch must set all four.
        Object[] retObj = null;
        KonyLogger konyLogger = null;
        String logTitle = null;
        StringBuilder builder = null;
        String msg = null;
        // Keys are compared with == below, so interning is needed: a branch is taken only when the
        // decoded string it is compared with is the same interned instance as key.
        key = key.intern();
        if (key == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23201), (char) (XorKeyProviderB.getKey() ^ 0xa0868833))) {
            // param must be non-null, and an empty array is rejected here before param[0] is read.
            if(param.length == 0){
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868876), (char) (XorKeyProviderB.getKey() ^ 0xa08688f6), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23239), (char) (0xb718d4af ^ XorKeyProviderD.getKey())) + key + StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb3), (char) (XorKeyProviderB.getKey() ^ 0xa08688db), (char) (0xa0868838 ^ XorKeyProviderB.getKey())) );
                // 11001 is the error code used by every argument check in this method.
                throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e0), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)), 11001);
            }
            else if(!(param[0] instanceof String)){
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2323d), (char) (XorKeyProviderB.getKey() ^ 0xa086883c)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bc0), (char) (XorKeyProviderC.getKey() ^ 0x3fb23277), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)) + key + StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688bc), (char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
                throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa086888a), (char) (XorKeyProviderB.getKey() ^ 0xa086883c)), 11001);
            }
            // The synchronous result is wrapped as the single return value for the script.
            retObj = new Object[]{KonyFunctionalModules.loadModule((String)param[0])};
            konyLogger = KonyApplication.getKonyLoggerInstance();
            logTitle = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b54), (char) (XorKeyProviderB.getKey() ^ 0xa086883b));
            builder = new StringBuilder();
            msg = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23276), (char) (XorKeyProviderB.getKey() ^ 0xa0868814), (char) (0xa0868838 ^ XorKeyProviderB.getKey()));
        }
        else if (key ==  StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b96), (char) (XorKeyProviderA.getKey() ^ 0xaad33b40), (char) (XorKeyProviderA.getKey() ^ 0xaad33b28))) {
            // Same argument checks as the synchronous branch, with their own log and error texts.
            if(param.length == 0){
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688e3), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ca), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232ed), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)) + key + StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688e3), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)) );
                throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ad), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)), 11001);
            }
            else if(!(param[0] instanceof String)){
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa086885d), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d44c), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)) + key + StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b9e), (char) (0xb718d4af ^ XorKeyProviderD.getKey())));
                throw new LuaError(StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868899), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)), 11001);
            }
            // Callbacks are optional: a missing slot or LuaNil.nil becomes null, and any other
            // value is cast to Function. For example, {"m", f} gives onSuccess f and onFailure
            // null, while {"m", LuaNil.nil, g} gives null and g.
            Function onSuccess = (param.length > 1 && (param[1] != LuaNil.nil)) ?  (Function) param[1] : null;
            Function onFailure = (param.length > 2 && (param[2] != LuaNil.nil)) ?  (Function) param[2] : null;
            // retObj is left null on this path, so nothing is returned to the script directly.
            KonyFunctionalModules.loadModuleAsync((String) param[0], onSuccess, onFailure );
            konyLogger = KonyApplication.getKonyLoggerInstance();
            logTitle = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa086883a), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21));
            builder = new StringBuilder();
            msg = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4c4), (char) (0xb718d4ab ^ XorKeyProviderD.getKey()));
        }
        else {
            // Unknown keys return null without the completion log.
            return retObj;
        }
        // Reached only after a branch has run, appending that branch's message and then the key.
        konyLogger.log(1, logTitle, builder.append(msg).append(key).toString());
        return retObj;

    }

    @Override
    public String getNameSpace() {
        // Decoded afresh on each call rather than cached.
        return  StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b18), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21));
    }
}
