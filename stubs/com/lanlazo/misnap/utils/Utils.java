package com.lanlazo.misnap.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Stand-in for the capture SDK's device helpers (not part of this source): the back camera's
 * sensor rotation and the device's natural orientation.
 */
public class Utils {

    public static int getCameraRotationDegrees(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return info.orientation;
            }
        }
        return 90;
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE: how the device stands unturned. */
    public static int getDeviceBasicOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return turned != landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /** A sensor mounted at 270 degrees gives frames upside down against the usual 90. */
    public static boolean needToRotateFrameBy180Degrees(int cameraRotationDegrees) {
        return cameraRotationDegrees == 270;
    }
}
