package com.lanlazo.misnap.params;

/**
 * UXP constants for Document Detectors
 */

public class DetectorUxpConstants {
    /**
     * Short code sent as a UXP event by document detectors.
     */
    public static final String MISNAP_UXP_DOCUMENT_DETECTOR = "DD";
    /**
     * Short code sent as a UXP event when a three-line MRZ is detected.
     */
    public static final String MISNAP_UXP_DETECTED_3LINE_MRZ = "3MRZ";
}
