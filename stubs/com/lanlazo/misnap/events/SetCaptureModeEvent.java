package com.lanlazo.misnap.events;

/**
 * Stand-in for the capture SDK's capture mode event (not part of this source): 1 manual,
 * 2 video.
 */
public class SetCaptureModeEvent {
    public int mode;
}
