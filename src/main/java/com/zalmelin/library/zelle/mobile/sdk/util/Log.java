/*
 * Static logging helpers; e writes to the Android error log under a fixed tag.
 */
package com.zalmelin.library.zelle.mobile.sdk.util;

public class Log {
    private Log() {

    }

    public static void d(String debug) {
    }

    public static void e(String error) {
        android.util.Log.e("PaymentToolKitLog", error);
    }
}
