/*
 * Exposes a click at a given point inside a browser widget to the script runtime. execute logs
 * entry, then demands exactly two Lua tables: the first names the browser widget through
 * automation ids, and the second holds the x and y coordinates. The ids and the first two list
 * entries, narrowed from Double to float, go to WidgetActions.clickOnBrowser, followed by a log
 * line. Every call that does not throw waits for the default timeout, refreshes the last
 * interaction time and returns null.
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

import java.util.Vector;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAutomationBrowserLib extends JSLibrary {

    static {
        // Looking up an empty class name always fails; the failure is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    private static final String browserStringPrimary = StringDecoder.decryptChars(
            "", (char) ((XorKeyProviderC
                    .key() ^ 0x3fb2325c)),
            (char) ((XorKeyProviderD
                    .key() ^ 0xb718d4ad)));
    private static final String browserStringSecondary = StringDecoder.decryptChars(
            "", (char) ((XorKeyProviderD
                    .key() ^ 0xb718d4f7)),
            (char) ((XorKeyProviderC
                    .key() ^ 0x3fb232b4)));

    /**
     * Invalid arguments end the call with a LuaError before the wait and the interaction-time
     * update run.
     */
    @Override
    public Object[] execute(String methodName, Object[] params) {
        // The interned name is compared by reference with a decoded string. A mismatch skips the
        // log, validation and click and goes straight to the wait.
        if (methodName.intern() == StringDecoder.decryptChars(
                "", (char) ((XorKeyProviderD
                        .key() ^ 0xb718d469)),
                (char) ((XorKeyProviderC
                        .key() ^ 0x3fb232bb)))) {
            // This entry log is written before the arguments are checked, so it also appears for
            // calls that are then rejected.
            KonyApplication.getKonyLoggerInstance().log(
                    1,
                    StringDecoder.decryptChars(
                            "",
                            (char) ((XorKeyProviderC
                                    .key() ^ 0x3fb232a1)),
                            (char) ((XorKeyProviderC
                                    .key() ^ 0x3fb232b5))),
                    StringDecoder.decryptText(
                            "", (char) ((XorKeyProviderA
                                    .key() ^ 0xaad33b2f)),
                            (char) ((XorKeyProviderC
                                    .key() ^ 0x3fb232ba)),
                            (char) ((XorKeyProviderB
                                    .key() ^ 0xa0868838))));

            // Exactly two arguments are accepted; a third, even a valid one, causes the same
            // rejection as a missing one. Both must be Lua tables, because params[1] is cast to
            // LuaTable below without another check.
            if ((params.length != 2) || (params[0] == LuaNil.nil)
                    || !(params[0] instanceof LuaTable)
                    || (params[1] == LuaNil.nil)
                    || !(params[1] instanceof LuaTable)) {

                KonyApplication
                        .getKonyLoggerInstance()
                        .log(1,
                                StringDecoder.decryptText(
                                        "",
                                        (char) ((XorKeyProviderD
                                                .key() ^ 0xb718d43a)),
                                        (char) ((XorKeyProviderC
                                                .key() ^ 0x3fb23240)),
                                        (char) ((XorKeyProviderD
                                                .key() ^ 0xb718d4a8))),
                                StringDecoder.decryptText(
                                        "",
                                        (char) ((XorKeyProviderD
                                                .key() ^ 0xb718d422)),
                                        (char) ((XorKeyProviderD
                                                .key() ^ 0xb718d418)),
                                        (char) ((XorKeyProviderC
                                                .key() ^ 0x3fb232b7))));
                // Raised with code 202, so the conversion, the click and the closing log are never
                // reached.
                throw new LuaError(
                        202,
                        StringDecoder.decryptText(
                                "",
                                (char) ((XorKeyProviderA
                                        .key() ^ 0xaad33b32)),
                                (char) ((XorKeyProviderC
                                        .key() ^ 0x3fb2328d)),
                                (char) ((XorKeyProviderC
                                        .key() ^ 0x3fb232b5))),
                        StringDecoder.decryptText(
                                "", (char) ((XorKeyProviderA
                                        .key() ^ 0xaad33b6d)),
                                (char) ((XorKeyProviderA
                                        .key() ^ 0xaad33b26)),
                                (char) ((XorKeyProviderB
                                        .key() ^ 0xa086883e))));

            }
            // The first table is converted into the String array of automation ids that
            // clickOnBrowser uses to find the browser widget.
            String browserId[] = KonyAutomationUtil
                    .convertWidgetListToStringArray(params[0]);
            // The raw list of the second table is read directly; its first entry is taken as x and
            // its second as y.
            final Vector points = ((LuaTable) params[1]).list;

            // Each entry is cast to Double and narrowed to float; for example, a list {120.0,
            // 45.5} yields {120.0f, 45.5f}. A list shorter than two makes get throw, and a
            // non-Double entry makes the cast throw, both escaping as runtime exceptions rather
            // than LuaError. Entries past the second are ignored.
            float[] x_y_coords = new float[] {((Double) points.get(0)).floatValue(),
                    ((Double) points.get(1)).floatValue() };

            // The coordinates are passed on as given; no conversion to screen or widget space
            // happens here.
            WidgetActions.clickOnBrowser(browserId, x_y_coords);
            // Written only after clickOnBrowser has returned, so its absence in the log marks a
            // click that threw.
            KonyApplication.getKonyLoggerInstance().log(
                    1,
                    StringDecoder.decryptText(
                            "", (char) ((XorKeyProviderD
                                    .key() ^ 0xb718d44a)),
                            (char) ((XorKeyProviderD
                                    .key() ^ 0xb718d4a6)),
                            (char) ((XorKeyProviderA
                                    .key() ^ 0xaad33b2c))),
                    StringDecoder.decryptChars(
                            "", (char) ((XorKeyProviderC
                                    .key() ^ 0x3fb232f9)),
                            (char) ((XorKeyProviderA
                                    .key() ^ 0xaad33b2b))));
        }
        // Reached for matched and unmatched names alike, so every non-throwing call pauses for the
        // default timeout before the interaction time is refreshed.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        return null;
    }

    @Override
    public String getNameSpace() {
        // The namespace is built from a decoded string on each call, not cached.
        return StringDecoder.decryptChars(
                "", (char) ((XorKeyProviderA
                        .key() ^ 0xaad33be4)),
                (char) ((XorKeyProviderB
                        .key() ^ 0xa086883e)));
    }
}
