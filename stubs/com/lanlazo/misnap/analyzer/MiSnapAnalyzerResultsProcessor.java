package com.lanlazo.misnap.analyzer;

/**
 * Stand-in for the capture SDK's result processor (not part of this source): turns a result's
 * corners from frame coordinates into those of the frame turned by angle (mirrored for the
 * front camera).
 */
public class MiSnapAnalyzerResultsProcessor {

    public static void updateCorners(MiSnapAnalyzerResult result, int angle, int width, int height, boolean frontCamera) {
        for (int[] corner : result.getFourCorners()) {
            int x = corner[0], y = corner[1];
            switch (angle) {
                case 90:
                    corner[0] = height - y;
                    corner[1] = x;
                    break;
                case 180:
                    corner[0] = width - x;
                    corner[1] = height - y;
                    break;
                case 270:
                    corner[0] = y;
                    corner[1] = width - x;
                    break;
                default:
                    break;
            }
            if (frontCamera) {
                corner[0] = (angle == 90 || angle == 270 ? height : width) - corner[0];
            }
        }
    }
}
