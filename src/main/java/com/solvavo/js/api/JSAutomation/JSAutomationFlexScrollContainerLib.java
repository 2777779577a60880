/*
 * Routes script calls by function name to one of four branches, each matched by reference against
 * a decoded name. Every branch first checks that its arguments are non-nil LuaTables and converts
 * the first table into a widget string array. The first branch also reads two-number pairs from
 * the second and fourth tables. After the branch, matched or not, the call waits for the default
 * automation timeout, records the latest interaction time and returns null. getNameSpace supplies
 * the decoded namespace string that this library reports.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyMain;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAutomationFlexScrollContainerLib extends JSLibrary {
    static {
        // Lookup of an empty class name always fails and is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Decoded once during class initialization, in declaration order. Each is built from
     * characters formed by XORing a provider key with a constant and keeping the low 16 bits as a
     * char.
     */
    private static final String decodedNameA =
            StringDecoder.decode(
                    "",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d465),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba));
    private static final String decodedNameB =
            StringDecoder.decode(
                    "",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b77),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2));
    private static final String decodedNameC =
            StringDecoder.decode(
                    "",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d492),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac));
    private static final String decodedNameD =
            StringDecoder.decodeAlt(
                    "",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23283),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b08),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));

    @Override
    public Object[]
    execute(
            String functionName,
            Object[] args) {
        // intern() with == compares references, so a branch is taken only when the decoder returns
        // the very same String instance as the interned name; an unmatched name skips every branch
        // but still waits below.
        if ((functionName.intern()
                == StringDecoder.decode(
                "",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d46a),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)))) {
            // The first function needs exactly four arguments, each a non-nil LuaTable; any other
            // shape skips the body silently, without raising an error.
            if (args.length == 4
                    && args[0] != LuaNil.nil
                    && args[0] instanceof LuaTable
                    && args[1] != LuaNil.nil
                    && args[1] instanceof LuaTable
                    && args[2] != LuaNil.nil
                    && args[2] instanceof LuaTable
                    && args[3] != LuaNil.nil
                    && args[3] instanceof LuaTable) {

                KonyAutomationUtil.convertWidgetListToStringArray(args[0]);
                Vector secondArgList = ((LuaTable) args[1]).list;
                Vector thirdArgList = ((LuaTable) args[2]).list;
                Vector fourthArgList = ((LuaTable) args[3]).list;

                float[] secondArgValues = new float[2];
                float[] fourthArgValues = new float[2];

                // Reads indices 0 and 1 of the second and fourth lists; each element must be a
                // Double or a ClassCastException is thrown, and a list with fewer than two entries
                // makes Vector.get throw. For example, {3.0, 4.5} becomes {3.0f, 4.5f}.
                for (int index = 0; index < 2; ++index) {
                    secondArgValues[index] = ((Double) secondArgList.get(index)).floatValue();
                    fourthArgValues[index] = ((Double) fourthArgList.get(index)).floatValue();
                }
            }
        } else if ((functionName.intern()
                == StringDecoder.decodeAlt(
                "",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23249),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d415),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)))) {
            // The remaining three functions each need at least one argument whose first entry is a
            // non-nil LuaTable; further arguments are ignored.
            if (args.length > 0 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {

                KonyAutomationUtil.convertWidgetListToStringArray(args[0]);
            }
        } else if (functionName.intern() == StringDecoder.decode(
                "",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d437),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8))) {
            if (args.length > 0 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {

                KonyAutomationUtil.convertWidgetListToStringArray(args[0]);
            }
        } else if (functionName.intern() == StringDecoder.decodeAlt(
                "",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d410),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868873),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae))) {
            if (args.length > 0 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {

                KonyAutomationUtil.convertWidgetListToStringArray(args[0]);
            }
        }

        // Reached by every call that does not throw, including unknown function names, so each
        // such call blocks for the default timeout before returning.
        WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
        KonyMain.updateLastInteractionTime();
        return null;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decode(
                "",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a));
    }
}
