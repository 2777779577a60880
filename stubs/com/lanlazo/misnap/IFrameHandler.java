package com.lanlazo.misnap;

/**
 * Stand-in for the capture SDK's frame handler contract (not part of this source): what a
 * camera calls with each preview frame and with a picture taken by hand.
 */
public interface IFrameHandler {
    void handlePreviewFrame(byte[] data, int width, int height, int imageFormat, int deviceOrientation,
                            int cameraRotationDegrees);

    void handleManuallyCapturedFrame(byte[] jpegImage, int width, int height, int deviceOrientation,
                                     int cameraRotationDegrees);
}
