/*
 * Exposes one JS-callable operation that returns page objects for a LuaTable query. execute
 * matches the requested method name against a decoded constant, logs before and after the call,
 * and delegates to getPageObjects. getPageObjects validates the argument, makes sure the shared
 * static AutomationPageObjectModel.POMData is filled, and then hands the table to
 * AutomationPageObjectModel.getPageObjects. Because POMData is static, a model loaded on one call
 * is reused by later calls, and this class reloads it only while it is null.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.automation.handler.AutomationPageObjectModel;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * This class implements the lib interface to expose Automation Page Object Model library to JS
 */

public class JSAutomationPageObjectModelLib extends JSLibrary {
    /**
     * Computed once, in the static initializer below, from a decoded string.
     */
    private static final String lookupKeyOne;
    private static final String lookupKeyTwo;

    static {
        // A failed class lookup is swallowed, so class initialisation still goes on to the
        // decoding steps.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        lookupKeyOne = StringDecoder.decode("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));
        lookupKeyTwo = StringDecoder.decode("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23227),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7));
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        Object[] returnValue = null;
        // intern() yields the canonical instance of the name, which == then compares by reference
        // with the decoded constant; for any other name nothing runs and null is returned.
        if (methodName.intern() == StringDecoder.decode("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4c8),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5))) {
            KonyApplication.getKonyLoggerInstance().log(0,
                    StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d47f),
                            (char) (XorKeyProviderB.getKey() ^ 0xa08688d0),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)),
                    StringDecoder.decode("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868855),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
            // Exceptions from getPageObjects propagate, so the second log call is skipped whenever
            // validation or loading fails.
            returnValue = getPageObjects(args);
            KonyApplication.getKonyLoggerInstance().log(0,
                    StringDecoder.decode("",
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232d4),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868833)),
                    StringDecoder.decode("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa086888f),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
        }
        return returnValue;
    }

    /**
     * Returns the page-object result for a single LuaTable argument; a null args array, a count
     * other than one or a non-table argument raises LuaError 203 before any loading is attempted.
     */
    private Object[] getPageObjects(Object[] args) {
        if (args == null || args.length != 1 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(203,
                    StringDecoder.decode("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d42d),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)),
                    StringDecoder.decode("",
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b9),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)));
        }
        // The model is loaded when there is none: from the app's file, else from the automation host.
        if (AutomationPageObjectModel.POMData == null) {
            AutomationPageObjectModel.POMData = AutomationPageObjectModel.getPOMFromFile();
        }
        // Checked again because the file lookup can itself return null; only then is the
        // automation VM's IPAddress used.
        if (AutomationPageObjectModel.POMData == null) {
            AutomationPageObjectModel.POMData = AutomationPageObjectModel.getPOMFromHttp(KonyApplication.getKonyAutomationVM().IPAddress);
        }
        // Both sources failed, so the failure is logged and error code 203 is raised, leaving
        // POMData null so the next call tries both loads again.
        if (AutomationPageObjectModel.POMData == null) {
            KonyApplication.getKonyLoggerInstance().log(2,
                    StringDecoder.decode("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa086881e),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)),
                    StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bdf),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4c5),
                            (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
            throw new LuaError(203,
                    StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa08688fa),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bc5),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)),
                    StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bd7),
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb2328d),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)));
        }
        // The cast cannot fail because the argument was checked to be a LuaTable on entry.
        return AutomationPageObjectModel.getPageObjects((LuaTable) args[0]);
    }
}
