package com.lanlazo.misnap.natives;

/**
 * Native loader for the Haar cascades used with {@link HaarCascade}.
 */
public class Cascades {
    /**
     * Set by the static initializer; false when the native library could not be linked, in which
     * case calling loadCascade would fail.
     */
    public static boolean didLoad;

    static {
        try {
            System.loadLibrary("cascadesJni");
            didLoad = true;
        } catch (UnsatisfiedLinkError e) {
            didLoad = false;
        }
    }

    /**
     * Loads the cascade of the given type.
     */
    public static native String loadCascade(int cascadeType);

    /**
     * Not referenced by the code here; loadCascade takes a plain int.
     */
    public enum Cascade {
        MRZ_3LINE_TOP, MRZ_3LINE_BOTTOM, MRZ_1LINE
    }
}
