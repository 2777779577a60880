/*
 * Maps camera rotation degrees and activity screen orientations to a 0-3 native orientation index,
 * and derives document and device orientation values for the Dl and barcode cases.
 * getDlDocumentOrientation maps the camera rotation, then adds one quarter turn, wrapping modulo
 * 4, when shouldRotateOrientation90 holds. The barcode methods use only the device's basic
 * orientation and the display orientation. All methods are static and share no state beyond the
 * orientation count constant.
 */
package com.lanlazo.misnaphybridcontroller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.lanlazo.misnap.utils.Utils;

public class OrientationUtils {
    /**
     * Used as the modulus that keeps an index rotated by one quarter turn inside 0-3.
     */
    private static final int MISNAP_ORIENTATION_COUNT = 4;

    /**
     *
     * @param cameraRotationDegrees get from {@link com.lanlazo.misnap.utils.Utils#getCameraRotationDegrees(android.content.Context)}
     * @return The native MiSnap orientation (0-3); 0 for unknown rotations.
     */
    public static int cameraRotationToNativeOrientation(final int cameraRotationDegrees) {
        int result = 0;
        // Only exact values match, so equivalent angles such as -90 or 450 are not normalized and
        // fall through to 0.
        switch (cameraRotationDegrees) {
            case 0:
                result = 0;
                break;
            case 90:
                result = 1;
                break;
            case 180:
                result = 2;
                break;
            case 270:
                result = 3;
                break;
        }

        return result;
    }

    /**
     * Utility function to convert a screen orientation into the native MiSnap orientation.
     * @param orientation The orientation to convert. Use a value from {@link android.content.pm.ActivityInfo}, such as {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE}
     * @return The native MiSnap orientation (0-3); 0 for any other value.
     */
    public static int deviceOrientationToNativeOrientation(final int orientation) {
        int result = 0;
        // Indices follow the same quarter-turn order as the camera mapping: landscape 0, portrait
        // 1, reverse landscape 2, reverse portrait 3.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                result = 0;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                result = 1;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                result = 2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                result = 3;
                break;
        }

        return result;
    }


    public static int getDlDocumentOrientation(final Context activityContext, final int displayOrientation) {
        final int cameraRotationDegrees = Utils.getCameraRotationDegrees(activityContext);

        int result = cameraRotationToNativeOrientation(cameraRotationDegrees);

        if (shouldRotateOrientation90(activityContext, displayOrientation)) {
            // Example: a camera rotation of 270 maps to 3, and (3 + 1) % 4 wraps it to 0.
            result = (result + 1) % MISNAP_ORIENTATION_COUNT;
        }

        return result;
    }

    public static int getDlDeviceOrientation(final Context activityContext) {
        final int cameraRotationDegrees = Utils.getCameraRotationDegrees(activityContext);

        return cameraRotationToNativeOrientation(cameraRotationDegrees);
    }

    public static boolean shouldRotateOrientation90(final Context activityContext, final int displayOrientation) {
        // Both conditions must hold: display orientation 2 or 3 alone does not trigger the
        // rotation in a non-portrait basic orientation.
        return (displayOrientation == 2 || displayOrientation == 3)
                && Utils.getDeviceBasicOrientation(activityContext) == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getBarcodeDocumentOrientation(final Context activityContext, final int displayOrientation) {
        // Non-portrait basic orientations keep 2 whatever the display orientation is.
        int result = 2;
        if (Utils.getDeviceBasicOrientation(activityContext) == Configuration.ORIENTATION_PORTRAIT) {
            switch (displayOrientation) {
                // Display orientations 3 and 2 both give 1; any other value gives 2.
                case 3:
                    result = 1;
                    break;
                case 2:
                    result = 1;
                    break;
                default:
                    result = 2;
                    break;
            }
        }

        return result;
    }

    public static int getBarcodeDeviceOrientation(final Context activityContext) {
        // Returns the basic orientation value unchanged, the same value compared against
        // Configuration.ORIENTATION_PORTRAIT above, rather than a 0-3 index.
        return Utils.getDeviceBasicOrientation(activityContext);
    }
}
