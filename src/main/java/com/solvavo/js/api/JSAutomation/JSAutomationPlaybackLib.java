/*
 * Exposes automation wait operations to a script runtime under the namespace that getNameSpace
 * returns. The execute method picks a branch by function name, checks the shape and type of the
 * script arguments, turns widget tables into string arrays through KonyAutomationUtil, and calls
 * the matching WaitHandler method. Every call returns a one-element array holding the handler's
 * result, or null when the branch stores none. Bad arguments raise LuaError code 202 in some
 * branches, while others silently do nothing.
 */
package com.solvavo.js.api.JSAutomation;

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

public class JSAutomationPlaybackLib extends JSLibrary {
    static {
        // Runs once, when the class loads. Both lookup failures are caught and ignored, so the
        // lookup can never stop the class from loading, and the decoded values are not kept.
        try {
            Class.forName("");
        } catch (ClassNotFoundException e) {
        } catch (NoClassDefFoundError e2) {
        }
        StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2322b), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0));
        StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb9), (char) (XorKeyProviderB.getKey() ^ 0xa0868865), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac));
        StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4b0), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad));
        StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d445), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21));
        StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b20), (char) (XorKeyProviderA.getKey() ^ 0xaad33b09), (char) (XorKeyProviderB.getKey() ^ 0xa086883c));
        StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e8), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
        StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d48c), (char) (XorKeyProviderA.getKey() ^ 0xaad33b17), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac));
    }

    @Override // com.solvavo.libintf.JSLibrary
    public String getNameSpace() {
        return StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bbc), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
    }

    @Override // com.solvavo.libintf.JSLibrary
    public Object[] execute(String functionName, Object[] args) {
        // The single slot stays null for branches that store nothing, so the script receives a nil
        // result from them.
        Object[] results = new Object[1];
        String internedName = functionName.intern();
        // Names are compared by reference after interning, so a branch matches only when the
        // decoded name is that same interned instance.
        if (internedName == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b25), (char) (XorKeyProviderA.getKey() ^ 0xaad33b87), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f))) {
            // Script numbers arrive as Double, so any other first argument, or none, raises error
            // 202.
            if (args.length == 0 || args[0] == LuaNil.nil || !(args[0] instanceof Double)) {
                throw new LuaError(202, StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d5), (char) (XorKeyProviderA.getKey() ^ 0xaad33b60), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b4d), (char) (XorKeyProviderD.getKey() ^ 0xb718d443), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)));
            }
            // intValue truncates toward zero, so 2.9 becomes a 2 wait.
            WaitHandler.waitForTime(((Double) args[0]).intValue());
        } else if (internedName == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa08688c8), (char) (XorKeyProviderB.getKey() ^ 0xa08688ed), (char) (XorKeyProviderB.getKey() ^ 0xa0868838))) {
            // Accepts exactly one table, which waits with timeout 0, or a table followed by a
            // number, which is used as the timeout. Every other shape raises 202.
            if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                if (args.length == 2 && args[0] != LuaNil.nil && (args[0] instanceof LuaTable) && args[1] != LuaNil.nil && (args[1] instanceof Double)) {
                    // For example, a widget table with 1500.0 waits with a timeout of 1500L.
                    results[0] = WaitHandler.waitForEachViewToLoad(KonyAutomationUtil.convertWidgetListToStringArray(args[0]), ((Double) args[1]).longValue());
                } else {
                    throw new LuaError(202, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bf5), (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)), StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d46b), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)));
                }
            } else {
                results[0] = WaitHandler.waitForEachViewToLoad(KonyAutomationUtil.convertWidgetListToStringArray(args[0]), 0L);
            }
        } else if (internedName == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b68), (char) (XorKeyProviderB.getKey() ^ 0xa0868805), (char) (XorKeyProviderB.getKey() ^ 0xa086883a))) {
            // With null arguments the wait runs without a timeout and its result is not stored. A
            // single number is passed as the timeout and its result is returned. Any other shape
            // does nothing and raises no error.
            if (args == null) {
                WaitHandler.waitForAlertToPopUp();
            } else if (args.length == 1 && args[0] != LuaNil.nil && (args[0] instanceof Double)) {
                results[0] = WaitHandler.waitForAlertToPopUp(((Double) args[0]).longValue());
            }
        } else if (internedName == StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderB.getKey() ^ 0xa0868840), (char) (XorKeyProviderC.getKey() ^ 0x3fb232d8), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5))) {
            // A widget table is required as the first argument. Any extra arguments are ignored.
            if (args.length == 0 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                throw new LuaError(202, StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bf0), (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)), StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4ef), (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)));
            }
            WaitHandler.waitForAnimationToComplete(KonyAutomationUtil.convertWidgetListToStringArray(args[0]));
        } else if (internedName != StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b63), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29))) {
            // Takes no arguments and ignores any that are given.
            if (internedName == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2327f), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29))) {
                results[0] = WaitHandler.isLoadingScreenVisible();
            } else if (internedName == StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232eb), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29))) {
                // No arguments, or an empty array, means timeout 0. A single number sets the
                // timeout, and any other shape returns null without waiting.
                if (args != null && args.length != 0) {
                    if (args.length == 1 && args[0] != LuaNil.nil && (args[0] instanceof Double)) {
                        results[0] = WaitHandler.waitForLoadingScreenToDismiss(((Double) args[0]).longValue());
                    }
                } else {
                    results[0] = WaitHandler.waitForLoadingScreenToDismiss(0L);
                }
            }
        }
        // The array is always one element long, whichever branch ran.
        return results;
    }
}
