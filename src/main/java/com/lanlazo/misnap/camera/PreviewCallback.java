package com.lanlazo.misnap.camera;

/**
 * Receives one NV21 frame for each simulated preview tick.
 */
public interface PreviewCallback {
    /**
     * Function which will be called to inject an image's NV21 data as a frame.
     */
    void onPreviewFrame(byte[] nv21data);
}
