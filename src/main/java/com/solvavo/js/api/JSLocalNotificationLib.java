/*
 * Routes script calls for local notifications to static methods of KonyLocalNotificationManager.
 * execute logs the interned method name, then compares it by reference with StringDecoder strings
 * to pick one of four calls: create, cancel, setCallbacks or getNotifications. Only the
 * getNotifications branch sets a return value, and only setCallbacks yields a status that can end
 * in a thrown LuaError. An unrecognized name calls nothing and returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.KonyLocalNotificationManager;
import com.solvavo.vm.LuaError;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSLocalNotificationLib extends JSLibrary {

    /**
     * Filled during class initialization from characters mixed with three different key providers.
     */
    private static final String localNotificationLibKey;

    static {
        try {
            // Lookup failures are swallowed, so the field below is still assigned.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {}
        localNotificationLibKey = StringDecoder.decode("",
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b26),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23245),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad));
    }

    @Override
    public String getNameSpace() {
        // Rebuilt on each call; no field caches the namespace.
        return StringDecoder.decode("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23220),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b91),
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1));
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        // Interned so that method names can be matched by reference.
        String internedName = methodName.intern();
        // Logging happens before any dispatch, so even unrecognized names leave a log entry; a
        // null methodName has already failed at intern above.
        KonyApplication.getKonyLoggerInstance()
                .log(1,
                StringDecoder.decodePair("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4c8),
                (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)),
                StringDecoder.decodePair("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb23267),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)) + internedName);
        // Computed before the first comparison, while the other candidate names are built inline
        // only when the earlier comparisons fail.
        String createName = StringDecoder.decode("",
                (char) (XorKeyProviderC.getKey() ^ 0x3fb232f8),
                (char) (XorKeyProviderB.getKey() ^ 0xa0868807),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9));
        // Stays null except in the getNotifications branch, so every other outcome returns null to
        // the script.
        Object[] result = null;
        // Status code reported by setCallbacks; 1400 and 1401 are turned into Lua errors below.
        int status = 0;
        if (internedName == createName) {
            // create and cancel report no status, so status stays 0 and neither can trigger the
            // errors below.
            KonyLocalNotificationManager.create(args);
        } else if (internedName == StringDecoder.decode("",
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a5),
                (char) (XorKeyProviderD.getKey() ^ 0xb718d4e4),
                (char) (XorKeyProviderB.getKey() ^ 0xa086883c))) {
            KonyLocalNotificationManager.cancel(args);
        } else {
            KonyLogger konyLoggerInstance;
            String tag;
            String message;
            if (internedName == StringDecoder.decodePair("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa086889f),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2))) {
                // The returned status is checked only after this branch's log call, so a call that
                // returns 1400 or 1401 still writes its log line before the LuaError is thrown.
                status = KonyLocalNotificationManager.setCallbacks(args);
                konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
                tag = StringDecoder.decode("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d41c),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33bbc),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2e));
                message = StringDecoder.decode("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b77),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b7a),
                        (char) (XorKeyProviderB.getKey() ^ 0xa086883f));
                konyLoggerInstance.log(1, tag, message);
            } else if (internedName == StringDecoder.decode("",
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868847),
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2327c),
                    (char) (XorKeyProviderB.getKey() ^ 0xa086883e))) {
                // The array from the manager is passed back to the script as the result of
                // execute.
                result = KonyLocalNotificationManager.getNotifications();
                konyLoggerInstance = KonyApplication.getKonyLoggerInstance();
                tag = StringDecoder.decode("",
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b19),
                        (char) (XorKeyProviderB.getKey() ^ 0xa08688f4),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b));
                message = StringDecoder.decodePair("",
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d486),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa));
                konyLoggerInstance.log(1, tag, message);
            }
        }
        // Maps the manager status to script error codes: 1400 gives code 101 and 1401 gives code
        // 102. Any other status, such as 0 from the other branches, returns normally.
        if (status == 1400) {
            throw new LuaError(StringDecoder.decodePair("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb23222),
                    (char) (XorKeyProviderB.getKey() ^ 0xa0868838)), 101);
        }
        if (status == 1401) {
            throw new LuaError(StringDecoder.decode("",
                    (char) (XorKeyProviderC.getKey() ^ 0x3fb2328d),
                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b4e),
                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)), 102);
        }
        return result;
    }

}
