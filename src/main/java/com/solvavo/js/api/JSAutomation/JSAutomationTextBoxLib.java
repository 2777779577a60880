/*
 * Exposes text-box automation actions to the script runtime: execute picks one of three
 * WidgetActions calls by method name, to type text, press next on the keypad, or clear text. The
 * first argument, a table of widgets, is turned into an array of ids once, and each branch then
 * checks the argument count and types, throwing a LuaError with code 202 on a mismatch. After
 * whichever branch runs, or none, execute waits for the default automation timeout and records a
 * fresh interaction time. getNameSpace supplies the library's namespace string.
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
 * Keeps no instance state, so the same instance can serve repeated execute calls; every method
 * name, log text and error text is built by StringDecoder where it is used.
 */
public class JSAutomationTextBoxLib extends JSLibrary {
    // Decoded when the class loads; not read anywhere else in this class.
    private static final String FIRST_PRELOADED;
    private static final String SECOND_PRELOADED;
    private static final String THIRD_PRELOADED;
    private static final String FOURTH_PRELOADED;

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        // Each argument XORs a provider key with a fixed mask and casts it to char, so only the
        // low 16 bits of the result reach the decoder.
        FIRST_PRELOADED = StringDecoder.decode("",
                (char) (XorKeyProviderD.key() ^ 0xb718d4b8),
                (char) (XorKeyProviderA.key() ^ 0xaad33bc1),
                (char) (XorKeyProviderB.key() ^ 0xa086883d));
        SECOND_PRELOADED = StringDecoder.decode("",
                (char) (XorKeyProviderC.key() ^ 0x3fb2320b),
                (char) (XorKeyProviderC.key() ^ 0x3fb23297),
                (char) (XorKeyProviderA.key() ^ 0xaad33b2b));
        THIRD_PRELOADED = StringDecoder.decode("",
                (char) (XorKeyProviderD.key() ^ 0xb718d413),
                (char) (XorKeyProviderA.key() ^ 0xaad33bfa),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b2));
        FOURTH_PRELOADED = StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderB.key() ^ 0xa0868806),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b6));
    }

    @Override
    public Object[] execute(String methodName, Object[] params) {
        // Converted once for all branches, before any check; it is null when no arguments are
        // passed, and every branch then rejects the call because each requires one or two
        // arguments.
        String[] arrOfUniqueId = params.length > 0 ? KonyAutomationUtil.convertWidgetListToStringArray(params[0]) : null;
        // The name is interned, so it is compared by reference.
        String internedName = methodName.intern();
        // This branch types text and is the only one that logs, once on entry and once after the
        // action.
        if (internedName == StringDecoder.decodeTwoKeys("",
                (char) (XorKeyProviderA.key() ^ 0xaad33bc4),
                (char) (XorKeyProviderB.key() ^ 0xa086883d))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeTwoKeys("",
                            (char) (XorKeyProviderB.key() ^ 0xa08688e5),
                            (char) (0xb718d4a3 ^ XorKeyProviderD.key())),
                    StringDecoder.decode("",
                            (char) (XorKeyProviderA.key() ^ 0xaad33bcb),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b5f),
                            (char) (XorKeyProviderD.key() ^ 0xb718d4ad)));

            // Requires exactly two arguments, a non-nil LuaTable of widgets followed by a non-nil
            // String; a call with three arguments or a number as text fails here.
            if (params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)
                    || params[1] == LuaNil.nil || !(params[1] instanceof String)) {

                KonyApplication.getKonyLoggerInstance().log(1,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderC.key() ^ 0x3fb232b6),
                                (char) (XorKeyProviderD.key() ^ 0xb718d4ed),
                                (char) (XorKeyProviderB.key() ^ 0xa086883e)),
                        StringDecoder.decode("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33b91),
                                (char) (XorKeyProviderD.key() ^ 0xb718d402),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b2e)));
                // Code 202 is the same error code used by all three branches for bad arguments, so
                // callers cannot tell which action rejected the call from the code alone.
                throw new LuaError(202,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderC.key() ^ 0x3fb232fd),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b37),
                                (char) (XorKeyProviderD.key() ^ 0xb718d4af)),
                        StringDecoder.decodeTwoKeys("",
                                (char) (XorKeyProviderB.key() ^ 0xa0868846),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b29)));
            }
            // The cast holds because the check above required params[1] to be a String.
            WidgetActions.typeText(arrOfUniqueId, (String) params[1]);
            // Written only after typeText returns, so this entry is missing whenever the action
            // throws.
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decode("",
                            (char) (XorKeyProviderD.key() ^ 0xb718d485),
                            (char) (XorKeyProviderA.key() ^ 0xaad33ba9),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b2)),
                    StringDecoder.decode("",
                            (char) (XorKeyProviderB.key() ^ 0xa086885d),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b8a),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
        } else if (internedName == StringDecoder.decode("",
                (char) (XorKeyProviderB.key() ^ 0xa08688a8),
                (char) (XorKeyProviderD.key() ^ 0xb718d42c),
                (char) (0xa086883e ^ XorKeyProviderB.key()))) {
            // Pressing next takes the widget table as its sole argument; any extra argument, even
            // a nil one, makes the length check fail.
            if (params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
                throw new LuaError(202,
                        StringDecoder.decode("",
                                (char) (XorKeyProviderD.key() ^ 0xb718d4ae),
                                (char) (XorKeyProviderD.key() ^ 0xb718d444),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
                        StringDecoder.decode("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33bfd),
                                (char) (XorKeyProviderA.key() ^ 0xaad33bfc),
                                (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
            }
            // Receives the id array converted before dispatch, not the raw table.
            WidgetActions.pressNextOnKeypad(arrOfUniqueId);
        } else if (internedName == StringDecoder.decode("",
                (char) (XorKeyProviderB.key() ^ 0xa0868859),
                (char) (XorKeyProviderB.key() ^ 0xa086885f),
                (char) (XorKeyProviderB.key() ^ 0xa086883b))) {
            // Same one-argument rule as the keypad branch: a single non-nil LuaTable.
            if (params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
                throw new LuaError(202,
                        StringDecoder.decodeTwoKeys("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33b50),
                                (char) (XorKeyProviderD.key() ^ 0xb718d4a3)),
                        StringDecoder.decode("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33b09),
                                (char) (XorKeyProviderC.key() ^ 0x3fb232af),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b2e)));
            }
            // Clearing takes no text, so only the widget ids are passed.
            WidgetActions.clearText(arrOfUniqueId);
        }
        // Runs after every call, including a method name that matches no branch, which then does
        // nothing but wait for the default timeout.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        // Updated only after the wait, so the recorded time marks the end of the action rather
        // than its start.
        KonyMain.updateLastInteractionTime();
        // No action returns a value to the script, so the result is always null.
        return null;
    }


    @Override
    public String getNameSpace() {
        // The namespace string is decoded again on every call rather than cached.
        return StringDecoder.decode("",
                (char) (XorKeyProviderD.key() ^ 0xb718d4d2),
                (char) (XorKeyProviderB.key() ^ 0xa08688e7),
                (char) (XorKeyProviderA.key() ^ 0xaad33b2f));
    }
}
