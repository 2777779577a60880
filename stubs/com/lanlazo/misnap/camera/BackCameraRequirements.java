package com.lanlazo.misnap.camera;

import android.hardware.Camera;

/**
 * Stand-in for the capture SDK's back camera requirements (not part of this source), the
 * counterpart of FrontCameraRequirements.
 */
public class BackCameraRequirements implements ICameraRequirements {
    @Override
    public boolean areAspectRatiosDifferent() {
        return false;
    }

    @Override
    public int getFacingDirection() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public float getMaxAspectRatioDifference() {
        return 0f;
    }

    @Override
    public boolean isAutoFocusRequired() {
        return true;
    }

    @Override
    public int minSdkForAutoCapture() {
        return 10;
    }

    @Override
    public CameraSize getHighResDimensions() {
        return new CameraSize(1920, 1080);
    }

    @Override
    public CameraSize getLowResDimensions() {
        return new CameraSize(640, 480);
    }
}
