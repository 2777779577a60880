/*
 * Holds the UXP event code reported when a barcode is detected.
 */
package com.lanlazo.misnap.params;

/**
 * Barcode UXP constants.
 */

public class BarcodeUxpConstants {
    public static final String MISNAP_UXP_BARCODE_DETECTED = "DB";
}
