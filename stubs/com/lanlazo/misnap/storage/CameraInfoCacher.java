package com.lanlazo.misnap.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the capture SDK's camera info cache (not part of this source): per camera facing,
 * whether the preview size, picture size and resolution have been worked out, kept in the app's
 * preferences.
 */
public class CameraInfoCacher {
    private final SharedPreferences preferences;
    private final String prefix;

    public CameraInfoCacher(Context context, int cameraFacing) {
        preferences = context.getSharedPreferences("MiSnapCameraInfo", Context.MODE_PRIVATE);
        prefix = cameraFacing + ".";
    }

    public void setPreviewSizeCalculated(boolean calculated) {
        preferences.edit().putBoolean(prefix + "previewSize", calculated).apply();
    }

    public void setPictureSizeCalculated(boolean calculated) {
        preferences.edit().putBoolean(prefix + "pictureSize", calculated).apply();
    }

    public void setResolutionCalculated(boolean calculated) {
        preferences.edit().putBoolean(prefix + "resolution", calculated).apply();
    }
}
