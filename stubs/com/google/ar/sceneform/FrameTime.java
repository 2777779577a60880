package com.google.ar.sceneform;

/*
 * Stand-in for Sceneform's frame time (com.google.ar.sceneform, not served): the time of a frame
 * and the time since the one before, in seconds.
 */
public class FrameTime {
    private final float startSeconds;
    private final float deltaSeconds;

    FrameTime(float startSeconds, float deltaSeconds) {
        this.startSeconds = startSeconds;
        this.deltaSeconds = deltaSeconds;
    }

    public float getStartSeconds() {
        return startSeconds;
    }

    public float getDeltaSeconds() {
        return deltaSeconds;
    }
}
