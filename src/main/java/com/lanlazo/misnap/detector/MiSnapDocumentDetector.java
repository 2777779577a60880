package com.lanlazo.misnap.detector;

import com.lanlazo.misnap.mibidata.MibiData;
import com.lanlazo.misnap.natives.HaarCascade;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi document detector is a lightweight class that will detect all of the document types
 * it is provided.
 */
public class MiSnapDocumentDetector {
    private List<DetectionNode> detectionNodes;
    private ArrayList<HaarCascade> haarCascades;

    /**
     * Constructor for the MiSnapDocumentDetector.
     *
     * @param detectionNodes the passed to document detector to detect, should only be produced from
     *                       {@link MiSnapDocumentDetectorFactory}
     */
    public MiSnapDocumentDetector(List<DetectionNode> detectionNodes) {
        // Cascades are gathered in node order, so the face data returned below lines up with each
        // node's starting index.
        this.detectionNodes = detectionNodes;
        this.haarCascades = new ArrayList<>();
        for (DetectionNode node : detectionNodes) {
            for (CascadeWrapper cascade : node.getCascades()) {
                haarCascades.add(cascade.getCascade());
            }
        }
    }

    /**
     * Report to UXP the detected features.
     *
     * @param detections list to report
     */
    private void reportDetections(List<String> detections) {
        // Need to do string manipulation
        StringBuilder eventText = new StringBuilder();

        for (String detection : detections) {
            switch (detection) {
                case MiSnapDocumentDetectorFactory.DETECTED_3LINE_MRZ:
                    // The 3-line label is shortened before reporting; every other label is sent
                    // unchanged.
                    detection = "3MRZ";
                    break;
                default:
                    // Do nothing, already sensible
                    break;
            }
            // Each label is followed by a comma; for two detections this gives
            // "DETECTED_1LINE_MRZ,3MRZ," before the trailing comma is removed.
            eventText.append(detection).append(",");
        }
        // Remove last comma
        eventText.deleteCharAt(eventText.length() - 1);
        MibiData.getInstance().addUXPEvent("DD", eventText.toString());
    }

    /**
     * Detect the features that this document detector is instantiated for.
     *
     * @param frameBytes raw frame bytes
     * @param src_width  the width of the frame
     * @param src_height the height of the frame
     * @param scale      pixel scale of the image
     * @return all of the detected feature labels.
     */
    public List<String> detections(byte[] frameBytes,
                                   int src_width,
                                   int src_height,
                                   int scale,
                                   int[] cascadesToSwitch,
                                   int factor) {
        // Multi-detect all face objects at top level and pass through those as face data
        List<String> detections = new ArrayList<>();
        int[][][] allFaceData = HaarCascade.multiDetect(haarCascades, frameBytes, src_width,
                src_height, scale, cascadesToSwitch, factor);
        int index = 0;
        for (DetectionNode node : detectionNodes) {
            String detectionName = node.getDetectedLabel(allFaceData, index);
            // Each node's depth is added whether or not it matched, so the next node reads from
            // its own slice of the face data.
            index += node.getDepth();
            if (!detectionName.equals(DetectionNode.NO_MATCH)) {
                detections.add(detectionName);
            }
        }
        // Nothing is reported for a frame with no detections.
        if (!detections.isEmpty()) {
            reportDetections(detections);
        }
        return detections;
    }
}
