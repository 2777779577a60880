package com.lanlazo.misnap.detector;

/**
 * Allows users to pass custom logic into a {@link CascadeWrapper}
 */
public interface CascadeClassifier {
    /**
     * Given haar face data (Which is in the following format) <br/>
     * <code>
     * array {
     *     rectangle { // one for potential face
     *         int // result
     *         int // scale
     *     }
     * }
     * </code>
     * Return true if the data in faceData
     * constitutes a detected feature.
     */
    boolean detected(int[][] faceData);
}
