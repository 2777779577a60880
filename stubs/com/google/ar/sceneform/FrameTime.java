package com.google.ar.sceneform;

/*
 * Stand-in for Sceneform's frame time (com.google.ar.sceneform, not served): what a frame update
 * is given. No frame update comes on this device (no ARCore session), so none is made.
 */
public class FrameTime {
}
