/*
 * Camera constraints for one facing direction; FrameLoader picks the back- or front-camera
 * implementation from its isBackCamera flag.
 */
package com.lanlazo.misnap.camera;

public interface ICameraRequirements {

    boolean areAspectRatiosDifferent();

    int getFacingDirection();

    float getMaxAspectRatioDifference();

    boolean isAutoFocusRequired();

    int minSdkForAutoCapture();

    CameraSize getHighResDimensions();

    CameraSize getLowResDimensions();
}
