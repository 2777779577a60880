/*
 * Exposes a slider action to the script runtime. execute matches the requested method name, checks
 * that the arguments are a widget path table and a number, and then has WidgetActions slide the
 * named slider to that number cut to an int. After the action, and also when the name does not
 * match, it waits the default automation timeout, updates the last-interaction time and returns
 * null. The namespace and the method name are decoded from key providers at run time.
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

public class JSAutomationSliderLib extends JSLibrary{

    private final static String sliderFieldA;
    private final static String sliderFieldB;

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b5f), (char) (XorKeyProviderB.getKey() ^ 0xa086883d));
    }

    @Override
    public Object[] execute(String methodName, Object[] parameters) {
        // Only this one method name triggers the slide; any other name skips straight to the
        // shared wait below without raising an error.
        if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23235), (char) (XorKeyProviderB.getKey() ^ 0xa0868833))) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232f7), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d42e), (char) (XorKeyProviderC.getKey() ^ 0x3fb2320e), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)));
            // Exactly two arguments are accepted: a Lua table that identifies the widget and a
            // Double. A null or any other type in either slot fails the instanceof checks, and a
            // null parameters array would throw NullPointerException on length.
            if (parameters.length != 2 || parameters[0]==LuaNil.nil || !(parameters[0] instanceof LuaTable) || parameters[1]==LuaNil.nil || !((parameters[1]) instanceof Double)) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b41), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232bd), (char) (XorKeyProviderA.getKey() ^ 0xaad33ba6), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
                // Code 202 reports the argument error to the script after the log line, so no
                // slide is attempted.
                throw new LuaError(202, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232c5), (char) (XorKeyProviderC.getKey() ^ 0x3fb232c3), (char) (0xa086883f ^ XorKeyProviderB.getKey())), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868899), (char) (0xb718d4ab ^ XorKeyProviderD.getKey())));
            }
            // intValue truncates toward zero, so 42.9 becomes 42 and -3.7 becomes -3. NaN becomes
            // 0, and values outside the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
            WidgetActions.slideSliderView(KonyAutomationUtil.convertWidgetListToStringArray(parameters[0]), ((Double) parameters[1]).intValue());
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4e9), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2323f), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)));
        }
        // This point is reached only when no LuaError was thrown; it blocks for the default
        // automation timeout, then records an interaction.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        // A null result gives the calling script no return values.
        return null;
    }

    public JSAutomationSliderLib() {
    }

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError e) {

        } catch (ClassNotFoundException e1) {
        }
        // Both constants are decoded once, during class initialisation, after the lookup above has
        // been attempted and any class-loading failure ignored.
        sliderFieldA = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b8b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f));
        sliderFieldB = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f0), (char) (XorKeyProviderD.getKey() ^ 0xb718d499), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c));
    }
}
