/*
 * Exposes one widget-click action to the script runtime as a JSLibrary. execute checks the
 * requested method name against a decoded string. On a match it requires a Lua table as the first
 * argument, turns it into an array of automation ids and hands them to WidgetActions.performClick,
 * logging before and after. Every call that does not throw, matched or not, then waits for the
 * default automation timeout, records the interaction time and returns null.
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

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Holds no per-instance state; everything execute needs comes from its arguments and static
 * helpers.
 */
public class JSAutomationBoxLib extends JSLibrary {

    static {
        // Looking up an empty class name always fails; the failure is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Decoded once at class initialization, after the static block above has run, since static
     * initializers run in textual order.
     */
    private static final String boxStringPrimary = StringDecoder.decryptText(
            "", (char) ((XorKeyProviderC
                    .key() ^ 0x3fb232a5)),
            (char) ((XorKeyProviderD
                    .key() ^ 0xb718d469)),
            (char) ((XorKeyProviderB
                    .key() ^ 0xa086883c)));
    private static final String boxStringSecondary = StringDecoder.decryptChars(
            "", (char) ((XorKeyProviderD
                    .key() ^ 0xb718d4e2)),
            (char) ((XorKeyProviderB
                    .key() ^ 0xa0868833)));

    /**
     * Returns null on every path that completes. Bad input leaves by throwing a LuaError, which
     * skips the wait and the interaction-time update at the end.
     */
    @Override
    public Object[] execute(String methodName, Object[] params) {
        // The name is interned and compared to the decoded string with ==, so the click path runs
        // only when both are the same String object. Any other name falls straight through to the
        // wait below.
        if (methodName.intern() == StringDecoder.decryptChars(
                "", (char) ((XorKeyProviderC
                        .key() ^ 0x3fb232b7)),
                (char) ((XorKeyProviderB
                        .key() ^ 0xa086883f)))) {

            // The length check comes first so params[0] is never read from an empty array. The nil
            // and instanceof tests reject anything but a Lua table, and arguments after the first
            // are not examined.
            if ((params.length == 0) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(
                        1,
                        StringDecoder.decryptChars(
                                "",
                                (char) ((XorKeyProviderD
                                        .key() ^ 0xb718d40e)),
                                (char) ((XorKeyProviderD
                                        .key() ^ 0xb718d4ac))),
                        StringDecoder.decryptText(
                                "", (char) ((XorKeyProviderC
                                        .key() ^ 0x3fb23251)),
                                (char) ((XorKeyProviderB
                                        .key() ^ 0xa086884e)),
                                (char) ((XorKeyProviderD
                                        .key() ^ 0xb718d4ac))));
                // Raised with error code 202 and two decoded message parts after the log line,
                // ending the call before any click or wait.
                throw new LuaError(
                        202,
                        StringDecoder.decryptText(
                                "",
                                (char) ((XorKeyProviderC
                                        .key() ^ 0x3fb232fb)),
                                (char) ((XorKeyProviderA
                                        .key() ^ 0xaad33b95)),
                                (char) ((XorKeyProviderA
                                        .key() ^ 0xaad33b2c))),
                        StringDecoder.decryptChars(
                                "", (char) ((XorKeyProviderD
                                        .key() ^ 0xb718d4be)),
                                (char) ((XorKeyProviderB
                                        .key() ^ 0xa0868838))));

            } else {
                // Logged before the conversion and the click, and logged again after performClick
                // returns, so a missing second entry shows the click did not complete.
                KonyApplication.getKonyLoggerInstance().log(
                        1,
                        StringDecoder.decryptText(
                                "", (char) ((XorKeyProviderC
                                        .key() ^ 0x3fb2325e)),
                                (char) ((XorKeyProviderC
                                        .key() ^ 0x3fb232c0)),
                                (char) ((XorKeyProviderD
                                        .key() ^ 0xb718d4ab))),
                        StringDecoder.decryptChars(
                                "", (char) ((XorKeyProviderD
                                        .key() ^ 0xb718d46f)),
                                (char) ((XorKeyProviderA
                                        .key() ^ 0xaad33b2e))));
                // The first argument's table becomes a String array of automation ids, which is
                // the form performClick takes to find the widget.
                String[] automationIdList = KonyAutomationUtil
                        .convertWidgetListToStringArray(params[0]);
                WidgetActions.performClick(automationIdList);
                KonyApplication.getKonyLoggerInstance().log(
                        1,
                        StringDecoder.decryptText(
                                "", (char) ((XorKeyProviderB
                                        .key() ^ 0xa0868889)),
                                (char) ((XorKeyProviderA
                                        .key() ^ 0xaad33b6b)),
                                (char) ((XorKeyProviderB
                                        .key() ^ 0xa086883f))),
                        StringDecoder.decryptChars(
                                "", (char) ((XorKeyProviderA
                                        .key() ^ 0xaad33bc2)),
                                (char) ((XorKeyProviderC
                                        .key() ^ 0x3fb232b5))));
            }
        }
        // Runs after both the matched and the unmatched paths, so even an unknown method name
        // costs one default timeout. The interaction time is refreshed only once the wait has
        // returned.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        return null;
    }

    @Override
    public String getNameSpace() {
        // The namespace is decoded again on every call rather than read from a cached field.
        return StringDecoder.decryptChars(
                "", (char) ((XorKeyProviderD
                        .key() ^ 0xb718d4c4)),
                (char) ((XorKeyProviderB
                        .key() ^ 0xa0868839)));
    }

}
