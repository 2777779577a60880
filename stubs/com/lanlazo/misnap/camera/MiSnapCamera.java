package com.lanlazo.misnap.camera;

import com.lanlazo.misnap.ICamera;
import com.lanlazo.misnap.IFrameHandler;

/**
 * Stand-in for the capture SDK's camera (not part of this source; the camera device is not
 * driven here): it delivers no frames to the handlers added to it.
 */
public class MiSnapCamera implements ICamera {
    @Override
    public void addFrameHandler(IFrameHandler frameHandler) {
    }
}
