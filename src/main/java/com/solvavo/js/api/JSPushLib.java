/*
 * Exposes push-notification registration, deregistration and callback setup to the scripting layer
 * through a single execute entry point that picks a handler by function name. execute forwards the
 * caller's params to one of the two local handlers or to
 * KonyPushManager.setPushNotificationCallbacks, logs before and after each call, and turns the
 * returned status code into a LuaError. Status 0 means the request was handed to KonyPushManager,
 * 1400 means the argument array itself was wrong, and 1401 means the single argument was unusable.
 * On Android 13 and later, both handlers first go through KonyPushManager's notification
 * permission request and do their work inside its callbacks.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.pushNotification.KonyPushManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSPushLib extends JSLibrary {

    static {
        // A lookup failure of either caught kind is swallowed, so it does not stop this class from
        // initialising.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    private static final String decodedStringOne = StringDecoder.decodeThree("",
            (char) (0xb718d48f ^ XorKeyProviderD.getKey()),
            (char) (0x3fb232c5 ^ XorKeyProviderC.getKey()),
            (char) (0xaad33b29 ^ XorKeyProviderA.getKey()));
    private static final String decodedStringTwo = StringDecoder.decodeTwo("",
            (char) (0xaad33b81 ^ XorKeyProviderA.getKey()),
            (char) (0xa0868832 ^ XorKeyProviderB.getKey()));
    private static final String decodedStringThree = StringDecoder.decodeThree("",
            (char) (0x3fb232ce ^ XorKeyProviderC.getKey()),
            (char) (0xaad33b53 ^ XorKeyProviderA.getKey()),
            (char) (0xb718d4a9 ^ XorKeyProviderD.getKey()));
    private static final String decodedStringFour = StringDecoder.decodeThree("",
            (char) (0xb718d4f1 ^ XorKeyProviderD.getKey()),
            (char) (0xaad33ba0 ^ XorKeyProviderA.getKey()),
            (char) (0xaad33b29 ^ XorKeyProviderA.getKey()));
    private static final String decodedStringFive = StringDecoder.decodeThree("",
            (char) (0x3fb2326b ^ XorKeyProviderC.getKey()),
            (char) (0xa0868824 ^ XorKeyProviderB.getKey()),
            (char) (0xb718d4ac ^ XorKeyProviderD.getKey()));

    /**
     * The returned name is rebuilt on every call by StringDecoder from characters derived with the
     * key providers.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decodeThree("",
                (char) (0xaad33b2d ^ XorKeyProviderA.getKey()),
                (char) (0xa08688e7 ^ XorKeyProviderB.getKey()),
                (char) (0x3fb232b2 ^ XorKeyProviderC.getKey()));
    }

    /**
     * Registers the application for push notifications.
     * Returns 0 on success, 1401 if the value read from the table is missing, 1400 on bad arguments.
     */
    public int registerForRemoteNotifications(Object[] params) {
        // Exactly one argument is accepted; null params or any other count, for example two
        // arguments, falls through to 1400 without touching KonyPushManager.
        if ((params != null) && (params.length == 1)) {
            Object senderId = null;
            // The sender id is read from the table under a decoded key; if the argument isn't a
            // LuaTable, senderId stays null and the call ends with 1401.
            if (params[0] != null && (params[0] instanceof LuaTable)) {
                LuaTable sidtable = (LuaTable) params[0];
                senderId = sidtable.getTable(StringDecoder.decodeTwo("",
                        (char) (0x3fb2328a ^ XorKeyProviderC.getKey()),
                        (char) (0xb718d4aa ^ XorKeyProviderD.getKey())));
            }
            // A missing key can come back as LuaNil.nil rather than Java null, so both are treated
            // as absent and give 1401.
            if (senderId != null && senderId != LuaNil.nil) {
                // The permission prompt is used only when both the app's target SDK and the
                // running device are at API 33 or above, the level at which Android requires the
                // runtime notification permission; otherwise registration starts at once.
                if (KonyMain.targetSDKVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
                    // The anonymous callback can only capture an effectively final variable, which
                    // senderId is not because it is assigned after declaration.
                    Object finalSenderId = senderId;
                    KonyPushManager.requestNotificationPermission(new KonyPushManager.PermissionCallbacks() {
                        @Override
                        public void permissionGranted() {
                            // Registration runs only once permission is granted; the cast assumes
                            // the table held a String, and any other type fails with
                            // ClassCastException at this point.
                            KonyPushManager.getInstance().registerForRemoteNotifications((String) finalSenderId);
                        }

                        @Override
                        public void permissionDenied(int permissionCode, String status) {
                            KonyPushManager.getInstance();
                            KonyPushManager.onRegistrationFailure(status);
                        }
                    });
                } else {
                    KonyPushManager.getInstance().registerForRemoteNotifications((String) senderId);
                }
            } else {
                return 1401;
            }
        } else {
            return 1400;
        }
        // Success here means the request was dispatched; on API 33+ the actual registration
        // happens later, inside the permission callback.
        return 0;
    }

    /**
     * Deregisters the application from push notifications.
     * Returns 0 on success, 1401 if the argument is not a table, 1400 on bad arguments.
     */
    public int deregisterRemoteNotifications(Object[] params) {
        // The same argument rules as registration apply: one argument, and it must be a LuaTable,
        // although its contents are never read.
        if ((params != null) && (params.length == 1)) {
            if (params[0] != null && (params[0] instanceof LuaTable)) {
            } else {
                return 1401;
            }
        } else {
            return 1400;
        }
        // Both callbacks deregister, so on API 33+ the permission prompt only delays
        // deregistration and its result does not change what happens.
        if (KonyMain.targetSDKVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
            KonyPushManager.requestNotificationPermission(new KonyPushManager.PermissionCallbacks() {
                @Override
                public void permissionGranted() {
                    KonyPushManager.getInstance().deregisterRemoteNotifications();
                }

                @Override
                public void permissionDenied(int permissionCode, String status) {
                    KonyPushManager.getInstance().deregisterRemoteNotifications();
                }
            });
        } else {
            KonyPushManager.getInstance().deregisterRemoteNotifications();
        }
        return 0;
    }

    @Override
    public Object[] execute(String funcName, Object[] params) {
        // error stays 0 when funcName matches none of the three names, so an unknown name returns
        // null without throwing.
        int error = 0;
        // funcName is compared by identity after intern(), against a name built by StringDecoder
        // for each branch.
        if (funcName.intern() == StringDecoder.decodeTwo("",
                (char) (0x3fb2329e ^ XorKeyProviderC.getKey()),
                (char) (0x3fb232b2 ^ XorKeyProviderC.getKey()))) {
            // Each handler is bracketed by a level-1 log entry before and after, so the logs show
            // both the entry to and the exit from the handler.
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeThree("",
                        (char) (0xaad33b10 ^ XorKeyProviderA.getKey()),
                        (char) (0xa08688ec ^ XorKeyProviderB.getKey()),
                        (char) (0xb718d4ae ^ XorKeyProviderD.getKey())),
                    StringDecoder.decodeThree("",
                        (char) (0xaad33b2e ^ XorKeyProviderA.getKey()),
                        (char) (0xb718d43c ^ XorKeyProviderD.getKey()),
                        (char) (0xaad33b2a ^ XorKeyProviderA.getKey())));
            error = registerForRemoteNotifications(params);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeThree("",
                        (char) (0x3fb23230 ^ XorKeyProviderC.getKey()),
                        (char) (0xa0868818 ^ XorKeyProviderB.getKey()),
                        (char) (0x3fb232b1 ^ XorKeyProviderC.getKey())),
                    StringDecoder.decodeTwo("",
                        (char) (0xb718d485 ^ XorKeyProviderD.getKey()),
                        (char) (0xb718d4ab ^ XorKeyProviderD.getKey())));
        } else if (funcName.intern() == StringDecoder.decodeTwo("",
                (char) (0xaad33b80 ^ XorKeyProviderA.getKey()),
                (char) (0xaad33b28 ^ XorKeyProviderA.getKey()))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeTwo("",
                        (char) (0xaad33bca ^ XorKeyProviderA.getKey()),
                        (char) (0xb718d4a3 ^ XorKeyProviderD.getKey())),
                    StringDecoder.decodeTwo("",
                        (char) (0xa08688a8 ^ XorKeyProviderB.getKey()),
                        (char) (0x3fb232b0 ^ XorKeyProviderC.getKey())));
            error = deregisterRemoteNotifications(params);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeTwo("",
                        (char) (0xa08688eb ^ XorKeyProviderB.getKey()),
                        (char) (0xb718d4ad ^ XorKeyProviderD.getKey())),
                    StringDecoder.decodeTwo("",
                        (char) (0xb718d490 ^ XorKeyProviderD.getKey()),
                        (char) (0xb718d4ab ^ XorKeyProviderD.getKey())));
        } else if (funcName.intern() == StringDecoder.decodeTwo("",
                (char) (0x3fb23211 ^ XorKeyProviderC.getKey()),
                (char) (0xa0868832 ^ XorKeyProviderB.getKey()))) {
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeThree("",
                        (char) (0xb718d4c2 ^ XorKeyProviderD.getKey()),
                        (char) (0xaad33b82 ^ XorKeyProviderA.getKey()),
                        (char) (0x3fb232b5 ^ XorKeyProviderC.getKey())),
                    StringDecoder.decodeTwo("",
                        (char) (0x3fb23282 ^ XorKeyProviderC.getKey()),
                        (char) (0xa086883a ^ XorKeyProviderB.getKey())));
            // The callback setup is delegated entirely to KonyPushManager, whose returned code
            // goes through the same 1400/1401 mapping below.
            error = KonyPushManager.setPushNotificationCallbacks(params);
            KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeTwo("",
                        (char) (0xa08688c0 ^ XorKeyProviderB.getKey()),
                        (char) (0xaad33b28 ^ XorKeyProviderA.getKey())),
                    StringDecoder.decodeTwo("",
                        (char) (0x3fb2323c ^ XorKeyProviderC.getKey()),
                        (char) (0xb718d4ad ^ XorKeyProviderD.getKey())));
        }

        // Status codes become script-visible errors carrying the same numeric code; for example,
        // calling the register name with null params gives 1400 and throws LuaError(…, 1400),
        // while a table lacking the sender key gives 1401.
        if (error == 1400) {
            throw new LuaError(
                    StringDecoder.decodeTwo("",
                        (char) (0xaad33bd0 ^ XorKeyProviderA.getKey()),
                        (char) (0xb718d4a2 ^ XorKeyProviderD.getKey())),
                    1400);
        } else if (error == 1401) {
            throw new LuaError(
                    StringDecoder.decodeThree("",
                        (char) (0xb718d4ad ^ XorKeyProviderD.getKey()),
                        (char) (0xa08688e2 ^ XorKeyProviderB.getKey()),
                        (char) (0xa086883a ^ XorKeyProviderB.getKey())),
                    1401);
        }
        // No value is returned to the script on success; any nonzero code other than 1400 or 1401
        // also ends here silently.
        return null;
    }
}
