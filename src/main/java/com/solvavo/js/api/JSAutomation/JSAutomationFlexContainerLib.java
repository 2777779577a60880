/*
 * Handles one automation call from scripts, a click on a widget named by a widget list. The call
 * checks that exactly one table argument was passed, converts that table into the string array
 * WidgetActions expects, performs the click and logs before and after. After any call, matched or
 * not, it waits for the default automation timeout, refreshes the last-interaction time and
 * returns null.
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

public class JSAutomationFlexContainerLib extends JSLibrary {
    
    private static final String flexContainerLibTagA;
    private static final String flexContainerLibTagB;

    static {
        try {
            Class.forName("");
        }
        catch (NoClassDefFoundError | ClassNotFoundException e) {}
        flexContainerLibTagA = StringDecoder.decodeTwo("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232fd), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6));
        flexContainerLibTagB = StringDecoder.decodeTwo("", (char) (XorKeyProviderB.getKey() ^ 0xa0868847), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5));
    }

    @Override
    public Object[] execute(String method, Object[] ppm) {
        // method name is compared by identity against the interned name
        if (method.intern() == StringDecoder.decodeThree("", (char) (XorKeyProviderB.getKey() ^ 0xa0868827), (char) (XorKeyProviderB.getKey() ^ 0xa0868893), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad))) {
        	// This entry is logged before the arguments are checked, so a rejected call still
        	// shows that it was attempted.
        	KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwo("", (char) (XorKeyProviderB.getKey() ^ 0xa0868852), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af)), StringDecoder.decodeThree("", (char) (XorKeyProviderB.getKey() ^ 0xa086883f), (char) (XorKeyProviderB.getKey() ^ 0xa0868837), (char) (0xa086883f ^ XorKeyProviderB.getKey())));
            // Rejects zero or several arguments, a nil argument, or a non-table argument such as a
            // string. For example, two tables give a length of 2 and fail even if both are valid.
            if (ppm.length != 1 || ppm[0] == LuaNil.nil || !(ppm[0] instanceof LuaTable))
            {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2320c), (char) (XorKeyProviderD.getKey() ^ 0xb718d499), (char) (0xb718d4a8 ^ XorKeyProviderD.getKey())), StringDecoder.decodeThree("", (char) (XorKeyProviderB.getKey() ^ 0xa086880b), (char) (XorKeyProviderB.getKey() ^ 0xa08688b5), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)));
                // Error 202 is thrown after the log entry, so nothing is clicked and the wait and
                // interaction-time update below are skipped.
                throw new LuaError(202, StringDecoder.decodeTwo("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b6f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)), StringDecoder.decodeTwo("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23222), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)));
            }
            Object widgetObject = ppm[0];
            // The click works on this converted array, not on the script table itself.
            String widgetString[] = KonyAutomationUtil.convertWidgetListToStringArray(widgetObject);
            WidgetActions.performClick(widgetString);
            // Logged only after performClick returns normally.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThree("", (char) (XorKeyProviderB.getKey() ^ 0xa08688dc), (char) (XorKeyProviderC.getKey() ^ 0x3fb2323b), (char) (0xb718d4a8 ^ XorKeyProviderD.getKey())), StringDecoder.decodeThree("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2326d), (char) (XorKeyProviderD.getKey() ^ 0xb718d4b9), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));
        }

        // Reached for any method name, including names with no branch above, so unknown calls
        // still wait and count as interaction.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        return null;
    }

    @Override
    public String getNameSpace() {
        // This is the namespace scripts use to reach this library, rebuilt on each call.
        return StringDecoder.decodeTwo("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232d5), (char) (XorKeyProviderD.getKey() ^ 0xb718d4af));
    }
}
