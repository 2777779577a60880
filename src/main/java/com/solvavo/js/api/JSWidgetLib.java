/*
 * Exposes widget functions to scripts by name: execute handles a few names itself and forwards all
 * others to one widget library shared by every instance. That library is created by WindowsLib in
 * the first constructor call and kept in a static field, so an instance must be constructed before
 * execute can forward anything. Of the names handled locally, two return null and one returns the
 * property info of a LuaWidget passed as the first argument.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSWidgetLib extends JSLibrary {

    /**
     * Shared by all instances; only the first constructor assigns it, and execute forwards to it.
     */
    private static Library widgetLib = null;

    // Class probe; a missing class is ignored.
    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    public final static String TAG = StringDecoder.decode("", (char) (0xaad33ba0 ^ XorKeyProviderA.key()), (char) (0xaad33b2f ^ XorKeyProviderA.key()));

    private final static String nameSpaceTag = StringDecoder.decode("", (char) (0xaad33b5c ^ XorKeyProviderA.key()), (char) (0xaad33b2d ^ XorKeyProviderA.key()));
    private final static String aliasKey = StringDecoder.decodeTriple("", (char) (0xb718d444 ^ XorKeyProviderD.key()), (char) (0x3fb23286 ^ XorKeyProviderC.key()), (char) (0xaad33b29 ^ XorKeyProviderA.key()));

    private final static String methodKey = StringDecoder.decode("", (char) (0xa0868848 ^ XorKeyProviderB.key()), (char) (0xb718d4ac ^ XorKeyProviderD.key()));

    public JSWidgetLib () {
        super ();

        // Later instances reuse the library that the first instance created.
        if (widgetLib != null) {
            return;
        }

        widgetLib = WindowsLib.createWidgetLibInstance ();

    }

    @Override
    public final Object[] execute(String functionName , Object[] args)
        throws ClassNotFoundException, IllegalAccessException,
        NoSuchMethodException {
        // Interning is needed because the branches below compare names with == rather than equals.
        functionName = functionName.intern ();
        // These two names do no work and fall through to return null.
        if (functionName == StringDecoder.decode("", (char) (0x3fb23289 ^ XorKeyProviderC.key()), (char) (0xaad33b2a ^ XorKeyProviderA.key())) || functionName == StringDecoder.decode("", (char) (0xaad33b81 ^ XorKeyProviderA.key()), (char) (0xa086883e ^ XorKeyProviderB.key()))) {
        } else if (functionName == StringDecoder.decode("", (char) (0xaad33b02 ^ XorKeyProviderA.key()), (char) (0x3fb232b2 ^ XorKeyProviderC.key()))) {
            // A null or empty argument array, or a first argument that is not a LuaWidget, falls
            // through to return null.
            if (args != null && args.length > 0 && args[0] instanceof LuaWidget) {
                return new Object[] {
                    ((LuaWidget) args[0]).getPropertiesInfo ()
                };
            }

        } else {
            // Any other name, with its arguments unchanged, goes to the shared library, and its
            // result is returned as is.
            return widgetLib.execute (functionName, args);
        }
        return null;
    }

    @Override
    public String getNameSpace () {
        return StringDecoder.decodeTriple("", (char) (0xaad33be8 ^ XorKeyProviderA.key()), (char) (0xb718d4b1 ^ XorKeyProviderD.key()), (char) (0xaad33b29 ^ XorKeyProviderA.key()));
    }

}
