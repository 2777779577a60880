/*
 * Routes script calls to static KonyNotificationSettingsManager methods. execute interns the
 * incoming method name, logs it, and compares it against names that StringDecoder builds at
 * runtime from XOR-derived key characters. On a match it forwards the raw inputs array to the
 * chosen manager method. getNameSpace returns a string built the same way.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.KonyNotificationSettingsManager;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSNotificationSettingsLib extends JSLibrary {
    private static final String settingsKey;

    static {
        try {
            // Either lookup failure is caught and ignored, so the initializer still goes on to
            // assign settingsKey.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        settingsKey = StringDecoder.decodeThreeKey("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d492),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b1d),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8));
    }

    @Override
    public Object[] execute(String methodName, Object[] inputs) {
        // A null methodName throws a NullPointerException here. Interning yields the canonical
        // instance, so the reference tests below match only when StringDecoder also returns that
        // same interned instance.
        methodName = methodName.intern();
        // Logs at level 1 on every call, with the method name appended to a decoded prefix, before
        // any dispatch happens.
        KonyApplication.getKonyLoggerInstance()
                .log(1,
                        StringDecoder.decodeThreeKey("",
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4bd),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33bc5),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)),
                        StringDecoder.decodeTwoKey("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa08688ef),
                                (char) (XorKeyProviderB.getKey() ^ 0xa086883d)) + methodName);
        // Stays null for the registerCategory, setProperties, setShowBadge and
        // pickTitleAndDescriptionFromPushPayload branches and for any unmatched name. Only
        // createAction and createCategory return a result array.
        Object[] actual = null;
        // Method names are compared by reference against the decoded names
        if (methodName == StringDecoder.decodeThreeKey("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232df),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ee),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0))) {
            // The caller receives the manager's array as is, with no checks on inputs made here.
            actual = KonyNotificationSettingsManager.createAction(inputs);
        } else if (methodName == StringDecoder.decodeThreeKey("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b46),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb2321e),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b))) {
            actual = KonyNotificationSettingsManager.createCategory(inputs);
        } else if (methodName == StringDecoder.decodeTwoKey("",
                (char) (XorKeyProviderB.getKey() ^ 0xa0868803),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d))) {
            KonyNotificationSettingsManager.registerCategory(inputs);
        } else if (methodName == StringDecoder.decodeTwoKey("",
                (char) (XorKeyProviderB.getKey() ^ 0xa0868879),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868832))) {
            KonyNotificationSettingsManager.setProperties(inputs);
        } else if (methodName == StringDecoder.decodeThreeKey("",
                (char) (XorKeyProviderB.getKey() ^ 0xa08688e3),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b7),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8))) {
            KonyNotificationSettingsManager.setShowBadge(inputs);
        } else if (methodName == StringDecoder.decodeTwoKey("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23249),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b21))) {
           KonyNotificationSettingsManager.pickTitleAndDescriptionFromPushPayload(inputs);
        }
        return actual;
    }


    @Override
    public String getNameSpace() {
        // Built again on each call rather than cached in a field like settingsKey.
        return StringDecoder.decodeTwoKey("",
                (char) (XorKeyProviderB.getKey() ^ 0xa086883f),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0));
    }
}
