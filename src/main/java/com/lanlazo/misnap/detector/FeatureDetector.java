package com.lanlazo.misnap.detector;

import com.lanlazo.misnap.natives.HaarCascade;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code FeatureDetector} allows users to specify detections for multiple images, and report
 * back with an ID. This is useful when you have similar alternative images, but only need a
 * specific reference to that alternative to take action.
 * <p>
 * This means that if any child DetectionNode reports a detection, then the detector
 * will report back that child's label.
 */
public class FeatureDetector implements DetectionNode {
    /* Sum of the depths of all child nodes */
    private int depth = 0;

    private ArrayList<CascadeWrapper> wrapperCascades;
    private ArrayList<HaarCascade> haarCascades;
    private ArrayList<DetectionNode> nodes;

    /**
     * Create a FeatureDetector with the specified children detection nodes. Null nodes are skipped.
     *
     * @param nodes Variable number of children nodes for the FeatureDetector. Only the first child to
     *              report a detection will get a return value.
     */
    public FeatureDetector(DetectionNode... nodes) {
        // Nodes, wrapper list and Haar cascade list are built in the same order, so entry i of the
        // multiDetect output belongs to the i-th cascade here.
        this.nodes = new ArrayList<>();
        wrapperCascades = new ArrayList<>();
        haarCascades = new ArrayList<>();
        for (DetectionNode node : nodes) {
            if (node != null) {
                this.nodes.add(node);
                wrapperCascades.addAll(node.getCascades());
                for (CascadeWrapper cascade : node.getCascades()) {
                    haarCascades.add(cascade.getCascade());
                }
                // The depth is the total number of cascades contributed, so a parent can skip past
                // this whole subtree.
                depth += node.getDepth();
            }
        }
    }

    /**
     * Detect a feature that is described by any of the wrapper cascades.
     *
     * @return the label of the first child reporting a match, or {@link DetectionNode#NO_MATCH}
     * if no match was found.
     */
    public String detect(byte[] imageBytes, int width, int height, int scale,
                         int[] cascadesToSwitch, int factor) {
        // The output has one entry per Haar cascade in haarCascades order, so reading starts at
        // index 0.
        int[][][] allFaceData = HaarCascade.multiDetect(haarCascades, imageBytes, width, height,
                scale, cascadesToSwitch, factor);
        return getDetectedLabel(allFaceData, 0);
    }

    @Override
    public List<CascadeWrapper> getCascades() {
        return wrapperCascades;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public String getDetectedLabel(int[][][] allFaceData, int index) {
        for (DetectionNode node : nodes) {
            String matchLabel = node.getDetectedLabel(allFaceData, index);
            // The index advances by the child's depth even on a match, so every child's first
            // entry lines up with its own cascades; for children of depth 1 and 2 they start at
            // index and index+1.
            index += node.getDepth();
            // The first matching child wins; later children are not evaluated.
            if (!matchLabel.equals(DetectionNode.NO_MATCH)) {
                return matchLabel;
            }
        }
        return DetectionNode.NO_MATCH;
    }
}
