package com.lanlazo.misnap.camera;

/**
 * Stand-in for the capture SDK's focus callback (not part of this source).
 */
public interface AutoFocusCallback {
    void onAutoFocus(boolean success);
}
