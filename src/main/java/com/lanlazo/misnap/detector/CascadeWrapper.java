package com.lanlazo.misnap.detector;

import com.lanlazo.misnap.natives.HaarCascade;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper around {@link HaarCascade} that allows the passing of custom logic to define if
 * the {@link HaarCascade#multiDetect(List, byte[], int, int, int, int[], int)} found the
 * corresponding {@link HaarCascade} in the image.
 */
public class CascadeWrapper implements DetectionNode {
    private HaarCascade cascade;
    private CascadeClassifier classifier;
    private String label;
    private List<CascadeWrapper> cascades;

    /**
     * Create a CascadeWrapper with the specified {@code HaarCascade} and
     * {@code CascadeClassifier}. The wrapper will return the passed {@code label} when the
     * {@code CascadeClassifier} returns true for the image.
     */
    public CascadeWrapper(HaarCascade cascade, CascadeClassifier classifier, String label) {
        // The classifier is called with this cascade's slice of face data and decides whether the
        // label is reported.
        this.cascade = cascade;
        this.classifier = classifier;
        this.label = label;

        // A single wrapper is its own one-element cascade list, which keeps the depth-first order
        // uniform when wrappers are nested inside a FeatureDetector.
        this.cascades = new ArrayList<>();
        cascades.add(this);
    }

    /**
     * Get this cascade wrapper's cascade.
     *
     * @return This cascade wrapper's cascade.
     */
    public HaarCascade getCascade() {
        return cascade;
    }

    @Override
    public List<CascadeWrapper> getCascades() {
        return cascades;
    }

    /**
     * Get this cascade wrapper's classifier. The classifier
     * defines if this cascade is detected, returning true if it was
     * and false otherwise. The classifier lambda is passed the
     * data in the format as follows<br/>
     * <code>
     * array {
     *     rectangle { // one for potential face
     *          int // result
     *          int // scale
     *     }
     * }
     * </code>
     * In which, {@code result} is the corresponding result of the haar cascade
     * and {@code scale} is the scale at which the haar cascade found the result.
     *
     * @return This cascade wrapper's classifier.
     */
    public CascadeClassifier getClassifier() {
        return classifier;
    }

    @Override
    public int getDepth() {
        // A wrapper always consumes exactly one entry of the face data, matching the one cascade
        // it contributes.
        return 1;
    }

    @Override
    public String getDetectedLabel(int[][][] faceData, int index) {
        // Reads only the entry at index; the caller must have advanced index past every earlier
        // node's depth.
        if (classifier.detected((faceData[index]))) {
            return label;
        }
        return NO_MATCH;
    }
}
