/*
 * Gives scripts a calendar-date command: when the method name matches, execute logs, requires two
 * table arguments, converts the first into a widget String array and sets that calendar to the
 * date parts read from the second. As in the button library, every call then waits for the default
 * timeout, refreshes the last-interaction time and returns null. The date values move from the
 * script's month-day-year order into a call that takes day, month, year.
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

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAutomationCalendarLib extends JSLibrary {
    private static final String decodedStringC;
    private static final String decodedStringD;

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ex) {
        }
        // Each char key keeps only the low 16 bits of the XOR of a provider key with a constant.
        decodedStringC = StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xB718D495), (char) (XorKeyProviderD.getKey() ^ 0xB718D4A3));
        decodedStringD = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3FB232F1), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B23), (char) (XorKeyProviderD.getKey() ^ 0xB718D4AC));
    }

    @Override
    public Object[] execute(String methodName, Object[] params) {
        // Matching is by reference between the interned method name and the decoder's result.
        if (methodName.intern() == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xB718D43E), (char) (XorKeyProviderD.getKey() ^ 0xB718D4AD))) {
            // This log entry is written before validation, so it also appears for calls that are
            // then rejected.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xB718D46F), (char) (XorKeyProviderB.getKey() ^ 0xA0868833)),
                    StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33B6E), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B1A), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B29)));
            // Both arguments must be non-nil tables and there must be exactly two of them;
            // otherwise the problem is logged and LuaError code 202 is thrown.
            if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !(params[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xB718D4C8), (char) (XorKeyProviderB.getKey() ^ 0xA086883A)),
						StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3FB23241), (char) (XorKeyProviderC.getKey() ^ 0x3FB232B3)));
                throw new LuaError(202, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xB718D47E), (char) (XorKeyProviderD.getKey() ^ 0xB718D49A), (char) (XorKeyProviderB.getKey() ^ 0xA086883F)),
                        StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3FB232E9), (char) (0xA086883C ^ XorKeyProviderB.getKey())));
            }
            String[] widgets = KonyAutomationUtil.convertWidgetListToStringArray(params[0]);
            // The index this lookup returns is not kept; only the call is made.
            KonyAutomationUtil.getSegmentWidgetIndexFromList(widgets);
            // The list Vector of the second table supplies the date parts by position.
            Vector vec = ((LuaTable) params[1]).list;
            // Date parts are read only from a three-element table; otherwise -1 is passed for each
            int m = -1;
            int d = -1;
            int y = -1;
            // Each element is cast to Double, so a non-numeric entry throws ClassCastException,
            // and intValue truncates, so 9.8 becomes 9.
            if (vec.size() == 3) {
                // Position 0 is the month, 1 the day and 2 the year, so a table {4, 9, 7} gives
                // m=4, d=9, y=7.
                m = ((Double) vec.get(0)).intValue();
                d = ((Double) vec.get(1)).intValue();
                y = ((Double) vec.get(2)).intValue();
            }
            // The arguments go in as day, month, year, which reorders the table's month-first
            // layout.
            WidgetActions.setCalendarDate(widgets, d, m, y);

            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3FB232D6), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B03), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B2E)),
					StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33B85), (char) (XorKeyProviderD.getKey() ^ 0xB718D49D), (char) (0xA086883C ^ XorKeyProviderB.getKey())));
        }

        // Reached on every call, matching or not, before the interaction time is updated.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());

        KonyMain.updateLastInteractionTime();
        return null;
    }


	@Override
    public String getNameSpace() {
        // The namespace string comes from StringDecoder, like the method name it is matched
        // against.
        return StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33B66), (char) (XorKeyProviderB.getKey() ^ 0xA086883C));
    }

}
