package com.lanlazo.misnap.detector;

import com.lanlazo.misnap.natives.Cascades;
import com.lanlazo.misnap.natives.HaarCascade;

import java.util.ArrayList;

/**
 * The document detector factory will give users instantiated MiSnapDocumentDetectors that contain
 * document detectors. The supported document types for detections is listed in the public static
 * final constants defined at the top of the file.
 */
public class MiSnapDocumentDetectorFactory {
    public static final String MRZ_DETECTOR = "MRZ_DETECTOR";

    public static final String DETECTED_1LINE_MRZ = "DETECTED_1LINE_MRZ";
    public static final String DETECTED_3LINE_MRZ = "DETECTED_3LINE_MRZ";

    private static FeatureDetector createMrz1LineDetector() {
        float[] scaleFactorVals = {0.9f, 0.9f};


        HaarCascade cascade = new HaarCascade(
                Cascades.loadCascade(Cascades.Cascade.MRZ_1LINE.ordinal()),
                1.05, 3, scaleFactorVals, null);

        // Any found rectangle counts as a detection; an empty array means no match.
        CascadeClassifier classifier = faceData -> faceData.length > 0;

        return new FeatureDetector(new CascadeWrapper(cascade, classifier, DETECTED_1LINE_MRZ));
    }

    private static FeatureDetector createMrz3LineDetector() {
        float[] scaleFactorVals = {0.9f, 0.9f};


        HaarCascade top = new HaarCascade(
                Cascades.loadCascade(Cascades.Cascade.MRZ_3LINE_TOP.ordinal()),
                1.05, 3, scaleFactorVals, null);

        HaarCascade bottom = new HaarCascade(
                Cascades.loadCascade(Cascades.Cascade.MRZ_3LINE_BOTTOM.ordinal()),
                1.05, 3, scaleFactorVals, null);

        CascadeClassifier classifier = faceData -> faceData.length > 0;

        // Both halves carry the same label, so either half alone reports a 3-line MRZ.
        CascadeWrapper top3Line = new CascadeWrapper(top, classifier, DETECTED_3LINE_MRZ);
        CascadeWrapper bottom3Line = new CascadeWrapper(bottom, classifier, DETECTED_3LINE_MRZ);
        // Depth is 2 here: the top cascade's entry comes before the bottom's.
        return new FeatureDetector(top3Line, bottom3Line);
    }

    private static FeatureDetector createMrzDetector() {
        FeatureDetector one = createMrz1LineDetector();
        FeatureDetector three = createMrz3LineDetector();
        // The 1-line detector is listed first, so if both match the 1-line label is returned.
        return new FeatureDetector(one, three);
    }

    /**
     * Get a document detector for the specified document types.
     *
     * @param documentTypes the detector types to include, e.g. {@link #MRZ_DETECTOR}
     * @return a document detector for the recognized types
     */
    public static MiSnapDocumentDetector getDetector(String... documentTypes) {
        ArrayList<DetectionNode> nodes = new ArrayList<>();
        for (String documentType : documentTypes) {
            // Unknown document types are skipped silently, and an empty list yields a detector
            // that never reports anything.
            switch (documentType) {
                case MRZ_DETECTOR:
                    nodes.add(createMrzDetector());
                    break;
            }
        }
        return new MiSnapDocumentDetector(nodes);
    }
}
