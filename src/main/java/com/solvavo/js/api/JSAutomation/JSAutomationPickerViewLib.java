/*
 * Exposes a picker-view selection operation to JS. execute checks the method name against a
 * decoded constant and validates that it received two LuaTables. It converts the first table into
 * a widget name array with KonyAutomationUtil and passes the second table's list to
 * WidgetActions.selectPickerViewValue. Whatever the outcome of the name check, execute then waits
 * for the default automation timeout, records an interaction on KonyMain and returns null.
 * getNameSpace supplies the decoded namespace string for the library.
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

/**
 * This class implements the lib interface to expose WidgetActions library to JS.
 */
public class JSAutomationPickerViewLib extends JSLibrary {
    /**
     * Computed once, in the static initializer below, from a decoded string.
     */
    private static final String lookupKeyThree;
    private static final String lookupKeyFour;

    static {
        // A failed class lookup is swallowed, so class initialisation still goes on to the
        // decoding steps.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        lookupKeyThree = StringDecoder.decode("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2327f),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f));
        lookupKeyFour = StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4e7),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2324e),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3));
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        // The interned method name is compared by reference with the decoded constant; any other
        // name skips straight to the wait below.
        if (methodName.intern() == StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232d7),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d46e),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883e))) {

            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decode("",
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868867),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)),
                    StringDecoder.decode("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b3c),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)));

            // Requires exactly two arguments, each a non-nil LuaTable; for example, a string as
            // the second argument fails the instanceof test, so the failure is logged and LuaError
            // 202 is raised before any widget is touched.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868898),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883f)),
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b43),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232cc),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883d)));
                throw new LuaError(202,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868813),
                                (char) (XorKeyProviderB.getKey() ^ 0xa0868824),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)),
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33ba3),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d438),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)));
            }

            // Converts the first table into the String[] of widget names that
            // selectPickerViewValue takes.
            String[] widgetName = KonyAutomationUtil.convertWidgetListToStringArray(args[0]);

            // Only the second table's list field is passed, not the table itself.
            WidgetActions.selectPickerViewValue(widgetName, ((LuaTable) args[1]).list);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decode("",
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4b1),
                            (char) (XorKeyProviderB.getKey() ^ 0xa086883c)),
                    StringDecoder.decode("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bf8),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
        }
        // This sits outside the if block, so even an unrecognised method name causes the wait and
        // the interaction-time update.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        // Always returns null, so the selection gives JS no result value.
        return null;
    }

    /**
     * Returns the decoded namespace string for this library.
     */
    @Override
    public String getNameSpace() {

        return StringDecoder.decode("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b4c),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868832));
    }

}
