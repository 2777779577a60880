package com.lanlazo.misnap.camera;

/**
 * Stand-in for the capture SDK's camera size (not part of this source).
 */
public class CameraSize {
    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
