/*
 * Connects script calls to an APM native-services object. createInstance builds that object from
 * the script's constructor arguments and binds it to the script-side object ID. Later calls to
 * execute get the same object back as args[0] and are routed by method name to initialisation,
 * metrics lookup or client parameters. The method names come from StringDecoder.decode when the
 * class loads, and getMethods publishes them in the methods array.
 */
package com.solvavo.js.api;

import com.solvavo.apm.KonyAPMNativeServices;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAPMNativeServicesLib extends JSLibrary {

    static {
        // A class that cannot be loaded is ignored
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    private static final String apmStringFirst = StringDecoder.decode("",
            (char) (0xa0868893 ^ XorKeyProviderB.key()), (char) (0xb718d4a2 ^ XorKeyProviderD.key()));
    private static final String apmStringSecond = StringDecoder.decode("",
            (char) (0x3fb232b5 ^ XorKeyProviderC.key()), (char) (0xaad33b61 ^ XorKeyProviderA.key()),
            (char) (0xb718d4a8 ^ XorKeyProviderD.key()));
    private static final String apmStringThird = StringDecoder.decode("",
            (char) (0x3fb232ee ^ XorKeyProviderC.key()), (char) (0xaad33b29 ^ XorKeyProviderA.key()),
            (char) (0xaad33b2f ^ XorKeyProviderA.key()));

    @Override
    public Object createInstance(Object[] args, long JSObjectID) {
        // The whole constructor argument array goes to the services object unchanged, and no count
        // or type checks happen here.
        KonyAPMNativeServices apmObj = new KonyAPMNativeServices(args);
        // Binding the JS object ID here makes the returned object the one that later comes back to
        // execute as args[0].
        apmObj.setJSObject(JSObjectID);
        return apmObj;
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        // Interning is needed because every branch below compares names with ==. A branch matches
        // only if the decoded string is the same instance as the interned name.
        methodName = methodName.intern();

        if (methodName == StringDecoder.decode("", (char) (0xb718d49f ^ XorKeyProviderD.key()),
                (char) (0xa086883d ^ XorKeyProviderB.key()))) {

            KonyAPMNativeServices apmObj;
            // This branch needs at least four arguments with a LuaTable fourth. Three arguments
            // give LuaError 100. Four arguments with a non-table fourth give LuaError 101.
            // Otherwise the whole args array, services object included, goes to
            // initWithServiceDoc.
            if (args.length > 3) {
                if (args[3] instanceof LuaTable) {
                    apmObj = (KonyAPMNativeServices) args[0];
                    apmObj.initWithServiceDoc(args);
                } else {
                    throw new LuaError(101,
                            StringDecoder.decode("", (char) (0x3fb232ac ^ XorKeyProviderC.key()),
                                    (char) (0xa086883d ^ XorKeyProviderB.key())),
                            StringDecoder.decode("", (char) (0xaad33b71 ^ XorKeyProviderA.key()),
                                    (char) (0xb718d448 ^ XorKeyProviderD.key()),
                                    (char) (0xa086883c ^ XorKeyProviderB.key())));
                }
            } else {
                throw new LuaError(100,
                        StringDecoder.decode("", (char) (0xa086888a ^ XorKeyProviderB.key()),
                                (char) (0xb718d453 ^ XorKeyProviderD.key()),
                                (char) (0xb718d4aa ^ XorKeyProviderD.key())),
                        StringDecoder.decode("", (char) (0xa086886d ^ XorKeyProviderB.key()),
                                (char) (0x3fb232b2 ^ XorKeyProviderC.key())));
            }
        } else if (methodName == StringDecoder.decode("", (char) (0xaad33bda ^ XorKeyProviderA.key()),
                (char) (0xb718d444 ^ XorKeyProviderD.key()), (char) (0xa0868838 ^ XorKeyProviderB.key()))) {
            KonyAPMNativeServices apmObj;
            // This branch returns the metrics service wrapped in a one-element array. With no
            // arguments it falls through and returns null.
            if (args.length > 0) {
                apmObj = (KonyAPMNativeServices) args[0];
                Object metricsObj = apmObj.getMetricsService(args);
                Object[] returnValue = new Object[1];
                returnValue[0] = metricsObj;
                return returnValue;
            }
        } else if (methodName == StringDecoder.decode("", (char) (0xb718d43f ^ XorKeyProviderD.key()),
                (char) (0xb718d4bd ^ XorKeyProviderD.key()), (char) (0xaad33b2c ^ XorKeyProviderA.key()))) {
            // Client parameters are taken only from a LuaTable second argument, and its backing
            // map is passed. Any other shape is skipped without an error.
            if (args.length > 1 && args[1] instanceof LuaTable) {
                KonyAPMNativeServices apmObj = (KonyAPMNativeServices) args[0];
                apmObj.setClientParams(((LuaTable) args[1]).map);
            }
        }

        // Only the metrics branch returns a value, so every other call, including an unknown
        // method name, ends here with null.
        return null;
    }

    @Override
    public String[] getMethods() {
        // Returns the static methods array itself rather than a copy.
        return methods;
    }

    @Override
    public String getNameSpace() {
        // A null namespace is returned here, while the automation library returns a decoded one.
        return null;
    }

    /**
     * The three exposed method names are decoded once, when the class loads.
     */
    public static final String[] methods = { StringDecoder.decode("", (char) (0xa08688a0 ^ XorKeyProviderB.key()),
            (char) (0xb718d4ce ^ XorKeyProviderD.key()), (char) (0xaad33b2d ^ XorKeyProviderA.key())),
            StringDecoder.decode("", (char) (0xa086883c ^ XorKeyProviderB.key()),
                    (char) (0x3fb232b3 ^ XorKeyProviderC.key())),
                StringDecoder.decode("", (char) (0xaad33ba7 ^ XorKeyProviderA.key()), (char) (0x3fb23267 ^ XorKeyProviderC.key()),
                (char) (0x3fb232b7 ^ XorKeyProviderC.key())) };
}
