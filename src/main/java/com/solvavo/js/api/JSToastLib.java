/*
 * Shows a toast when a script calls its single listed method, passing the toast model as the first
 * parameter. getMethods advertises the method-name array, and getNameSpace gives the decoded
 * namespace.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.ToastWidgetModel;
import com.solvavo.libintf.JSLibrary;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSToastLib extends JSLibrary {

    static {
        // Lookup of an empty class name; the failure is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    private static final String toastLookupKey = StringDecoder.decodeWith3Keys("",
            (char) (XorKeyProviderA.getKey() ^ 0xaad33bbe),
            (char) (XorKeyProviderB.getKey() ^ 0xa08688de),
            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2));

    /**
     * getMethods returns this same array directly rather than a copy.
     */
    public static final String methods[] = new String[] {
            StringDecoder.decodeWith2Keys("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868859),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b21))
    };

    @Override
    public Object[] execute(String method, Object[] parameters) {
        // The interned name is compared by reference, and any other name does nothing. On a match,
        // parameters must hold a ToastWidgetModel at index 0, or the index access or the cast
        // fails.
        if (method.intern() == StringDecoder.decodeWith3Keys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b3b),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4fe),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883a))) {
			((ToastWidgetModel) parameters[0]).show();
        }
        // Returns null in every case, so showing a toast passes no result back to the script.
        return null;
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeWith2Keys("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688ce),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883e));
    }
}
