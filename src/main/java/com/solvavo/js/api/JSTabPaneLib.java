/*
 * Exposes tab-widget operations to script callers by translating a small set of incoming method
 * names into the names understood by one shared native tab library. The constructor creates that
 * library once and keeps it in a static field, so every instance forwards to the same object.
 * execute interns the caller's name and compares it against each decoded name in turn. On the
 * first match it swaps in the mapped name and delegates, and any other name yields null.
 * getNameSpace supplies the decoded namespace this library answers to.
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

public class JSTabPaneLib extends JSLibrary {
    /**
     * Shared by all instances and null until the first constructor call creates it, so execute
     * relies on at least one instance having been built.
     */
    private static Library tabWidgetLib;

    static {
        // Lookup of an empty class name; the failure is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Public tag built from three key-derived characters; nothing in this class reads it.
     */
    public static final String TAG = StringDecoder.decodeWith3Keys("",
            (char) (XorKeyProviderD.getKey() ^ 0xb718d42a),
            (char) (XorKeyProviderC.getKey() ^ 0x3fb23252),
            (char) (XorKeyProviderB.getKey() ^ 0xa086883c));

    public JSTabPaneLib() {
        // Only the first construction creates the library; later instances reuse the existing one.
        if (tabWidgetLib == null) {
            tabWidgetLib = WindowsLib.createTabWidgetLibInstance();
        }
    }

    @Override
    public Object[] execute(String method, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException{
        // Interning lets the branches below test with ==, but since == compares references, a
        // match also requires the decoded name to be that same interned instance.
        String method_intern = method.intern();
        // Each branch pairs one accepted script name with the name sent to the native library, so
        // the caller's name is replaced rather than passed through.
        if (method_intern == StringDecoder.decodeWith3Keys("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a0),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b32),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b))){
            method = StringDecoder.decodeWith3Keys("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23284),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bbd),
                    (char) (0xb718d4ab ^ XorKeyProviderD.getKey()));
            // The parameters array is forwarded unchanged, and the delegate's result is returned
            // as is.
            return tabWidgetLib.execute(method, parameters);
        }
        else{
            if (method_intern == StringDecoder.decodeWith2Keys("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d424),
                    (char) (0xb718d4ab ^ XorKeyProviderD.getKey()))){
                method = StringDecoder.decodeWith2Keys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa086886b),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4));
                return tabWidgetLib.execute(method, parameters);
            }
            else{
                if (method_intern == StringDecoder.decodeWith3Keys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688c2),
                        (char) (XorKeyProviderC.getKey() ^ 0x3fb232e2),
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868838))){
                    method = StringDecoder.decodeWith2Keys("",
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb2327f),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac));
                    return tabWidgetLib.execute(method, parameters);
                }
                else{
                    if (method_intern == StringDecoder.decodeWith2Keys("",
                            (char) (XorKeyProviderC.getKey() ^ 0x3fb2325d),
                            (char) (XorKeyProviderB.getKey() ^ 0xa0868832))){
                        method = StringDecoder.decodeWith2Keys("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33bf3),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
                        return tabWidgetLib.execute(method, parameters);
                    }
                    else{
                        if (method_intern == StringDecoder.decodeWith2Keys("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d423),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2))){
                            method = StringDecoder.decodeWith2Keys("",
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232f6),
                                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232bb));
                            return tabWidgetLib.execute(method, parameters);
                        }
                    }
                }
            }
        }
        // Reached for any name not matched above, so an unknown method gives callers null rather
        // than an exception.
        return null;
    }

    @Override
    public String getNameSpace() {
        // The namespace is rebuilt on each call rather than cached.
        return StringDecoder.decodeWith3Keys("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b02),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868867),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7));
    }
}
