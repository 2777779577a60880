package com.lanlazo.misnap;

/**
 * Stand-in for the capture SDK's camera contract (not part of this source): the camera hands
 * its frames to the frame handlers added to it.
 */
public interface ICamera {
    void addFrameHandler(IFrameHandler frameHandler);
}
