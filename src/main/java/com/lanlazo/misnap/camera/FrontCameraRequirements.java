/*
 * Fixed requirements for the front camera, which FrameLoader.getCameraRequirements returns when it
 * was built with isBackCamera false; every method returns a constant, and none reads any state.
 */
package com.lanlazo.misnap.camera;

import android.hardware.Camera;

public class FrontCameraRequirements implements ICameraRequirements {

    @Override
    public boolean areAspectRatiosDifferent() {
        return true;
    }

    @Override
    public int getFacingDirection() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public float getMaxAspectRatioDifference() {
        return 0f;
    }

    @Override
    public boolean isAutoFocusRequired() {
        return false;
    }

    @Override
    public int minSdkForAutoCapture() {
        return 10;
    }

    @Override
    public CameraSize getHighResDimensions() {
        // Each call builds a new CameraSize, so callers get a fresh object rather than a shared
        // one.
        return new CameraSize(1280,720);
    }

    @Override
    public CameraSize getLowResDimensions() {
        return new CameraSize(640,480);
    }
}
