package com.google.ar.sceneform.math;

/*
 * Stand-in for Sceneform's vector (com.google.ar.sceneform.math, not served): three floats.
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
