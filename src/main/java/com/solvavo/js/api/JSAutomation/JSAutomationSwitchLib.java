/*
 * Exposes a switch-toggling action to the script runtime. execute matches the requested method
 * name, checks that the single argument is a widget path table, and then has WidgetActions toggle
 * that switch. After the action, and also when the name does not match, it waits the default
 * automation timeout, updates the last-interaction time and returns null. The namespace and the
 * method name are decoded from key providers at run time.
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

public class JSAutomationSwitchLib extends JSLibrary{

    private final static String switchFieldA;
    private final static String switchFieldB;

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f4), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21));
    }

    @Override
    public Object[] execute(String methodName, Object[] parameters) {
        // Only this one method name triggers the toggle; any other name falls through to the wait
        // and returns null without an error.
        if (methodName.intern() == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232f9), (char) (XorKeyProviderB.getKey() ^ 0xa08688c6), (char) (XorKeyProviderB.getKey() ^ 0xa0868838))) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d422), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d8), (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)));
            // Exactly one argument is accepted, and it must be a Lua table identifying the widget.
            // Zero or two arguments, a null entry or a non-table value all fail here, and a null
            // parameters array would throw NullPointerException on length.
            if (parameters.length != 1 || parameters[0]==LuaNil.nil || !(parameters[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b48), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ac), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b75), (char) (XorKeyProviderC.getKey() ^ 0x3fb232c6), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));
                // Error code 202 aborts the call before any widget is touched, so the shared wait
                // below is also skipped.
                throw new LuaError(202, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d42a), (char) (XorKeyProviderD.getKey() ^ 0xb718d41c), (char) (XorKeyProviderB.getKey() ^ 0xa086883b)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb5), (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)));
            }
            // The table is turned into a string array that names the target widget, and the toggle
            // flips the switch's current state rather than setting a given value.
            WidgetActions.toggleSwitch(KonyAutomationUtil.convertWidgetListToStringArray(parameters[0]));
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2328f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b10), (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)));
        }
        // Every call that gets past validation blocks here for the default automation timeout,
        // then marks the app as just interacted with.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        // Null means the script receives no return values.
        return null;
    }

    public JSAutomationSwitchLib() {
    }

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError e) {

        } catch (ClassNotFoundException e1) {
        }

        // Both constants are decoded once, during class initialisation, after the lookup above has
        // been attempted and any class-loading failure ignored.
        switchFieldA = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33be1), (char) (XorKeyProviderB.getKey() ^ 0xa086883d));
        switchFieldB = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232cb), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b));
    }
}
