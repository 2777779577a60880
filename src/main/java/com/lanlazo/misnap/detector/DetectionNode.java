package com.lanlazo.misnap.detector;

import java.util.List;

/**
 * Represents a detection for one or more cascade wrappers. Will
 * always report cascade wrappers in depth first ordering.
 */
public interface DetectionNode {
    /**
     * String to return when no match is found.
     */
    String NO_MATCH = "NO_MATCH";

    /**
     * Get all nested cascade wrappers. If this is a CascadeWrapper
     * then the list will contain one cascade wrapper. If it is a FeatureDetector,
     * then it'll have all nested cascades.
     *
     * @return a list of nested cascades in depth first order.
     */
    List<CascadeWrapper> getCascades();

    /**
     * Get the depth of the nested cascades. This corresponds to the number of
     * entries of the face data this node reads in the
     * {@link DetectionNode#getDetectedLabel(int[][][], int)} method.
     *
     * @return the depth of the nesting
     */
    int getDepth();

    /**
     * Get the detected label for the node and all of its nested cascades. This will
     * return {@link #NO_MATCH} if no label was detected.
     *
     * @param allFaceData data in the format in of [cascades][foundFaces][foundWeight, scale]
     * @param index       the index to start reading data from
     * @return the label detected or {@link #NO_MATCH}.
     */
    String getDetectedLabel(int[][][] allFaceData, int index);
}
