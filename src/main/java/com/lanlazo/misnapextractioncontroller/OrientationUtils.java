/*
 * Converts camera rotation degrees and device orientation codes into native orientation indices 0
 * to 3. getDocumentOrientation starts from the camera index and adds a quarter turn when the
 * requested orientation is 2 or 3 and the device's basic orientation is 1. getDeviceOrientation
 * returns the camera-rotation index unchanged.
 */
package com.lanlazo.misnapextractioncontroller;

import android.content.Context;

import com.lanlazo.misnap.utils.Utils;

public class OrientationUtils {
    private static final int MISNAP_ORIENTATION_COUNT = 4;

    /**
     * Only exact quarter turns map; any other angle falls back to 0.
     */
    public static int cameraRotationToNativeOrientation(int deg) {
        switch (deg) {
            case 90:
                return 1;

            case 180:
                return 2;

            case 270:
                return 3;

            case 0:
            default:
                return 0;
        }
    }

    public static int deviceOrientationToNativeOrientation(int orientation) {
        switch (orientation) {
            case 1:
                return 1;

            case 9:
                return 3;

            case 8:
                return 2;

            case 0:
            default:
                return 0;

        }
    }

    public static int getDocumentOrientation(Context appContext, int orientation) {
        int cameraOrientation = cameraRotationToNativeOrientation(Utils.getCameraRotationDegrees(appContext));
        if (shouldRotateOrientation90(appContext, orientation)) {
            // Adds a quarter turn and wraps it, e.g. camera 270 degrees gives 3, and (3 + 1) % 4
            // gives 0.
            cameraOrientation = (cameraOrientation + 1) % MISNAP_ORIENTATION_COUNT;
        }
        return cameraOrientation;
    }

    public static int getDeviceOrientation(Context appContext) {
        return cameraRotationToNativeOrientation(Utils.getCameraRotationDegrees(appContext));
    }

    private static boolean shouldRotateOrientation90(Context context, int orientation) {
        return (orientation == 2 || orientation == 3) &&
                Utils.getDeviceBasicOrientation(context) == 1;
    }
}
