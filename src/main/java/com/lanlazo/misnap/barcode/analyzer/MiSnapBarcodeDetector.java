/*
 * Gates a native barcode detection engine: init creates the engine once and records whether its
 * native library loaded, and detectBarcode runs only when that succeeded. JPEG input is converted
 * to RGBA first, and the Android image format is mapped to the engine's format codes before the
 * call.
 */
package com.lanlazo.misnap.barcode.analyzer;

import android.graphics.ImageFormat;
import android.util.Log;

import com.lanlazo.imaging.JPEGProcessor;
import com.lanlazo.misnap.natives.MiSnapBarcodeScience;

public class MiSnapBarcodeDetector {

    private static final String logTag = "com.lanlazo.misnap.barcode.analyzer.MiSnapBarcodeDetector";

    private MiSnapBarcodeScience scienceEngine;

    private boolean loaded = false;

    /**
     * NV21 (17) maps to 4 and JPEG (256) maps to 5. Values 0 to 5 pass through unchanged, and
     * anything else, such as 35, becomes -1.
     */
    private int mapFormat(int format) {
        switch (format) {
            case ImageFormat.NV21:
                return 4;
            case ImageFormat.JPEG:
                return 5;
            default:
                if (0 <= format && 5 >= format) {
                    return format;
                } else {
                    return -1;
                }
        }
    }

    public void deinit() {
        Log.d(logTag, "Deinit MiSnapBarcodeDetector");
        loaded = false;
        scienceEngine = null;
    }

    /**
     * Returns false before init, after deinit or after a failed load; otherwise the result is true
     * when the engine returns at least 500, so 499 gives false.
     */
    public boolean detectBarcode(byte[] data, int width, int height, int format) {
        if (!loaded) {
            return false;
        }

        byte[] rgba;
        if (format == ImageFormat.JPEG) {
            // The engine gets decoded RGBA pixels for JPEG input, while the format passed to it
            // still maps to 5.
            rgba = JPEGProcessor.convertJpgToRGBA(data);
        } else {
            rgba = data;
        }
        return (500 <= scienceEngine.DetectBarcode(rgba, width, height, mapFormat(format)));
    }

    public boolean init() {
        Log.d(logTag, "Initializing MiSnapBarcodeDetector");

        if (scienceEngine == null) {
            scienceEngine = new MiSnapBarcodeScience();
        }

        // Taken from the engine class's static load flag, so a failed native load keeps
        // detectBarcode returning false; deinit drops the engine, so the next init creates a new
        // one.
        loaded = (MiSnapBarcodeScience.didLoad);
        return loaded;
    }
}
