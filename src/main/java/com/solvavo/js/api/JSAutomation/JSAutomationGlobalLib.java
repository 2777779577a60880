/*
 * Forwards the full argument array of one script function to the application's automation VM for
 * script import, and does nothing for any other function name or when no VM is available; every
 * call returns null.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.automation.vm.KonyAutomationVM;
import com.solvavo.libintf.JSLibrary;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;

public class JSAutomationGlobalLib extends JSLibrary {
    static {
        // Lookup of an empty class name always fails and is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    @Override
    public Object[]
    execute(
            String functionName,
            Object[] args) {
        // Matched by reference against the decoded name, as in the other automation libraries
        // here.
        if (functionName.intern() == StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086880c), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1))) {
            KonyAutomationVM automationVM = KonyApplication.getKonyAutomationVM();
            // The automation VM may be null, in which case the import is skipped without an error.
            if (automationVM != null) {
                automationVM.importScripts(args);
            }
        }

        return null;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeAlt("", (char) (XorKeyProviderA.getKey() ^ 0xaad33be7), (char) (XorKeyProviderA.getKey() ^ 0xaad33b3c), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d));
    }
}
