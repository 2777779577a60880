/*
 * Exposes a script-callable library that stores or reads back one script Function, kept by
 * KonyMain as its uncaught-exception handler. The host calls getNameSpace to place the library and
 * execute with a method name and an argument array. execute picks a branch by comparing the
 * interned name by reference with strings returned by StringDecoder. One branch sets or clears the
 * handler from the first argument, the other returns the current handler, and any other name
 * yields null. The handler lives in KonyMain, so both branches share that state across calls.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSLanguageLib extends JSLibrary {

    /**
     * Set once during class initialization, after the class lookup below; each of the three values
     * comes from StringDecoder with characters mixed from two key providers.
     */
    private static final String languageLibKeyOne;

    private static final String languageLibKeyTwo;

    private static final String languageLibKeyThree;

    static {
        try {
            // A failed lookup is caught and ignored, so class initialization still goes on to
            // assign all three fields.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {}
        languageLibKeyOne = StringDecoder.decode("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688e2),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d406),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868838));
        languageLibKeyTwo = StringDecoder.decodePair("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b30),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2));
        languageLibKeyThree = StringDecoder.decodePair("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bfd),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad));
    }

    @Override
    public String getNameSpace() {
        // Built afresh on every call; no field caches the namespace.
        return StringDecoder.decode("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4f9),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b68),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c));
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        // The requested name is logged before dispatch; string concatenation prints "null" for a
        // null name, but intern on the next line then throws NullPointerException.
        KonyApplication.getKonyLoggerInstance()
                .log(1,
                StringDecoder.decode("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688a7),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33bee),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)),
                StringDecoder.decodePair("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2327c),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883e)) + methodName);
        // Interned so that method names can be matched by reference.
        String internedName = methodName.intern();
        // These four locals are filled by whichever branch falls through and are used by the
        // single log call at the end, so each such branch must assign all of them.
        KonyLogger konyLoggerInstance;
        String tag;
        StringBuilder builder;
        String messagePrefix;
        // Setter branch, taken only when the interned name is the very same String object that
        // StringDecoder returns here.
        if (internedName == StringDecoder.decode("",
                (char) (XorKeyProviderB.getKey() ^ 0xa0868877),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868878),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883a))) {
            // An empty or null args array leaves the handler unchanged. A Java null or LuaNil.nil
            // first argument clears it, a Function replaces it, and any other type is ignored. For
            // example, args = {LuaNil.nil} clears the handler, while args = {"x"} changes nothing.
            if (args != null && args.length > 0) {
                if (args[0] != null && args[0] != LuaNil.nil) {
                    if (args[0] instanceof Function) {
                        KonyMain.setUncaughtExceptionHandler((Function) args[0]);
                    }
                } else {
                    KonyMain.setUncaughtExceptionHandler(null);
                }
            }
            konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
            tag = StringDecoder.decode("",
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4e9),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868826),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b));
            builder = new StringBuilder();
            messagePrefix = StringDecoder.decode("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868828),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2323c),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6));
        } else {
            // A name matching neither branch returns null at once, without the final log line.
            if (internedName != StringDecoder.decodePair("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bf8),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b28))) {
                return null;
            }
            // Getter branch: a stored handler is returned wrapped in a one-element array after its
            // own log line, skipping the shared log call below.
            Function uncaughtExceptionHandler = KonyMain.getUncaughtExceptionHandler();
            if (uncaughtExceptionHandler != null) {
                KonyApplication.getKonyLoggerInstance()
                        .log(1,
                        StringDecoder.decodePair("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868833),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)),
                        StringDecoder.decodePair("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b23),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e)) + methodName);
                return new Object[]{uncaughtExceptionHandler};
            }
            // With no handler set, control falls through to the shared log call and the method
            // returns null.
            konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
            tag = StringDecoder.decodePair("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b4d),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab));
            builder = new StringBuilder();
            messagePrefix = StringDecoder.decodePair("",
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33bac),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad));
        }
        // Shared by both branches: the message is the branch's prefix followed by the raw method
        // name.
        konyLoggerInstance.log(1, tag, builder.append(messagePrefix).append(methodName).toString());
        return null;
    }
}
