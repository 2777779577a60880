package com.google.ar.sceneform.math;

/*
 * Stand-in for Sceneform's quaternion (com.google.ar.sceneform.math, not served): a rotation.
 */
public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1f;

    /** The rotation of the given degrees about the axis. */
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        float length = (float) Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        double half = Math.toRadians(degrees) / 2;
        float sin = length == 0f ? 0f : (float) Math.sin(half) / length;
        Quaternion q = new Quaternion();
        q.x = axis.x * sin;
        q.y = axis.y * sin;
        q.z = axis.z * sin;
        q.w = (float) Math.cos(half);
        return q;
    }
}
