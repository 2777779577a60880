/*
 * Implements one script function that selects a list box item. It logs on entry and checks that
 * exactly two arguments were given, the first a non-nil LuaTable and the second non-nil. It then
 * converts the first into a widget string array, passes it with the second to selectListBoxItem,
 * and logs again. A wrong argument shape is logged and raised as a LuaError with code 202. Any
 * call that does not throw, including one with an unmatched name, then waits for the default
 * timeout, records the interaction time and returns null.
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

public class JSAutomationListBoxLib extends JSLibrary {
    static {
        // Lookup of an empty class name always fails and is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Built once at class initialization from characters derived from XOR keys, the same way as
     * the decoded names in the other automation libraries.
     */
    private static final String decodedNameE =
            StringDecoder.decode(
                    "",
                    (char) (XorKeyProviderB.getKey() ^ 0xa086886f),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2));
    private static final String decodedNameF =
            StringDecoder.decode(
                    "",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d47b),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));

    @Override
    public Object[]
    execute(
            String functionName,
            Object[] args){
        if (functionName.intern() == StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2325d), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a))) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b5c), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3)), StringDecoder.decodeAlt("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23258), (char) (XorKeyProviderD.getKey() ^ 0xb718d4f6), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)));
            // The second argument may be of any type except nil; it is handed to selectListBoxItem
            // unchanged.
            if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil) {
                WidgetActions.selectListBoxItem(KonyAutomationUtil.convertWidgetListToStringArray(args[0]), args[1]);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086880a), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)), StringDecoder.decodeAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d41e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232c4), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)));
            } else {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char) (XorKeyProviderB.getKey() ^ 0xa0868839), (char) (XorKeyProviderB.getKey() ^ 0xa0868893), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)), StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b14), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)));
                // Thrown after the failure log, so the wait and interaction-time update below are
                // skipped when the arguments are bad.
                throw new LuaError(202, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23253), (char) (XorKeyProviderB.getKey() ^ 0xa086883a)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa08688e0), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
            }
        }

        // Runs after a successful selection and for unmatched names alike.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        return null;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeAlt("", (char) (XorKeyProviderD.getKey() ^ 0xb718d477), (char) (XorKeyProviderB.getKey() ^ 0xa086886f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab));
    }
}
