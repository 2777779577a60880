/*
 * Routes two script-visible text-box methods to one shared native text-box library, renaming each
 * before delegating. The library is created by the first constructor and held statically. execute
 * returns null for any name it does not recognise.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSTextBox2Lib extends JSLibrary {
    static {
        // Lookup of an empty class name; the failure is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public static final String TAG = StringDecoder.decodeWith3Keys("",
            (char) (XorKeyProviderA.getKey() ^ 0xaad33b4d),
            (char) (XorKeyProviderB.getKey() ^ 0xa0868878),
            (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c));
    /**
     * Static and set lazily, so execute depends on at least one instance having been constructed.
     */
    private static Library textBox2Lib;

    public JSTextBox2Lib() {
        if (textBox2Lib == null) {
            textBox2Lib = WindowsLib.createTextBox2LibInstance();
        }
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decodeWith3Keys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23234),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b97),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae));
    }

    @Override
    public final Object[] execute(String method, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        // Interned so that each comparison below can use reference equality with the decoded
        // names.
        String method_intern = method.intern();
        // First accepted name. A non-matching name moves on to the second check, and a name
        // matching neither returns null.
        if (method_intern == StringDecoder.decodeWith2Keys("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23221),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b5))) {
            method = StringDecoder.decodeWith3Keys("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b68),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bb6),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac));
            // Delegates with the renamed method and the caller's parameters untouched.
            return textBox2Lib.execute(method, parameters);
        } else if (method_intern == StringDecoder.decodeWith2Keys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b7b),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883b))) {
            method = StringDecoder.decodeWith2Keys("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d45e),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868838));
            return textBox2Lib.execute(method, parameters);
        } else return null;
    }
}
