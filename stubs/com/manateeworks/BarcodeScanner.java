package com.manateeworks;

import android.content.Context;

/**
 * Stand-in for the barcode scanner library (not served by any registry, not part of this
 * source; its native decoder is not rebuilt). It takes the settings it is given and decodes
 * nothing: a scan finds no barcode.
 */
public class BarcodeScanner {
    /** One decoded barcode: its text, raw bytes and code type. */
    public static class b {
        public String a;
        public byte[] b;
        public int c;
    }

    /** The results packed in a scan's output. */
    public static class c {
        public int b;

        public c(byte[] packed) {
        }

        public BarcodeScanner.b a(int index) {
            return null;
        }
    }

    private static int resultType = 1;

    public static byte[] MWBscanGrayscaleImage(byte[] gray, int width, int height) {
        return null;
    }

    public static int MWBgetResultType() {
        return resultType;
    }

    public static void MWBsetResultType(int type) {
        resultType = type;
    }

    public static int MWBgetLastType() {
        return -1;
    }

    public static void MWBregisterSDK(String key, Context context) {
    }

    public static void MWBsetActiveCodes(int codeMask) {
    }

    public static void MWBsetDirection(int direction) {
    }

    public static void MWBsetLevel(int level) {
    }

    public static void MWBsetMinLength(int codeMask, int minLength) {
    }

    public static void MWBcleanupLib() {
    }
}
