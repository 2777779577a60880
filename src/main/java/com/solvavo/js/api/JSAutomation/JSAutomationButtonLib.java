/*
 * Gives scripts a button-click command: when the method name matches the name StringDecoder
 * produces, execute checks for exactly one table argument, logs, clicks the widget that table
 * names and logs again. Whatever the method name, every call then waits for the default automation
 * timeout and records an interaction time before returning null. getNameSpace supplies the name
 * the library is registered under, which is also built by StringDecoder.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.automation.actions.WidgetActions;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAutomationButtonLib extends JSLibrary {
    private static final String decodedStringA;
    private static final String decodedStringB;

    static {
        try {
            // Class-loading errors are caught and ignored here, so the field assignments below run
            // whether or not the lookup succeeds.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ex) {
        }
        // Each key is a provider's int XORed with a constant and then cast to char, so only the
        // low 16 bits of the result reach the decoder.
        decodedStringA = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xA0868805), (char) (XorKeyProviderD.getKey() ^ 0xB718D443), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B29));
        decodedStringB = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xA086881D), (char) (XorKeyProviderA.getKey() ^ 0xAAD33BF5), (char) (XorKeyProviderC.getKey() ^ 0x3FB232B1));
    }

    @Override
    public Object[] execute(String methodName, Object[] params) {
        // The test compares references, so it matches only when the decoder returns the same
        // interned String instance as the interned method name.
        if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xB718D448), (char) (XorKeyProviderD.getKey() ^ 0xB718D4AB))) {
            // A wrong argument count, or a first argument that is nil or not a table, is logged
            // and reported to the script as LuaError code 202 before any widget is touched.
            if (params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3FB232B6), (char) (XorKeyProviderB.getKey() ^ 0xA086883B)),
                        StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3FB2328E), (char) (XorKeyProviderC.getKey() ^ 0x3FB2324B), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B28)));
                throw new LuaError(202, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33BA4), (char) (XorKeyProviderD.getKey() ^ 0xB718D4A3)),
                        StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33B1C), (char) (XorKeyProviderB.getKey() ^ 0xA0868832), (char) (XorKeyProviderB.getKey() ^ 0xA086883C)));

            }
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xB718D4DD), (char) (XorKeyProviderB.getKey() ^ 0xA086883A)),
                    StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xA0868822), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B2F), (char) (XorKeyProviderD.getKey() ^ 0xB718D4AD)));
            // KonyAutomationUtil converts the table into a String array, and that array is what
            // WidgetActions clicks.
            WidgetActions.performClick(KonyAutomationUtil.convertWidgetListToStringArray(params[0]));
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xA08688CF), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B2F)),
                    StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3FB232A9), (char) (XorKeyProviderC.getKey() ^ 0x3FB2326F), (char) (XorKeyProviderD.getKey() ^ 0xB718D4AF)));
        }
        // This runs for matching and non-matching names alike, so an unrecognised call still
        // pauses and refreshes the last-interaction time.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        return null;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3FB232FD), (char) (XorKeyProviderB.getKey() ^ 0xA0868839));
    }

}
