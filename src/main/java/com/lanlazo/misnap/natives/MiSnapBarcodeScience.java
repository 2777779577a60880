package com.lanlazo.misnap.natives;

public class MiSnapBarcodeScience {
    /**
     * False when the native library could not be linked; DetectBarcode is unusable in that case.
     */
    public static boolean didLoad;
    static{
        try {
            System.loadLibrary("WrapperBarcodeDetectorJni");
            didLoad = true;
        }
        catch (java.lang.UnsatisfiedLinkError e) {
            didLoad = false;
        }
    }

    /**
     * Detects barcodes.
     *
     * @param imgBytes The image data.
     * @param width    Image width.
     * @param height   Image height.
     * @param cspace   The image color space.
     * @return a result code from the native detector
     */
    public native int DetectBarcode(byte[] imgBytes, int width, int height, int cspace);

    /**
     * The same numbering as HaarCascade.ColorSpace; keep both in step if a value changes.
     */
    public class ColorSpace {
        /**
         * An undefined color space.
         */
        public static final int UNDEFINED = -1;

        /**
         * An RGB color space.
         */
        public static final int RGB = 0;

        /**
         * An ARGB color space.
         */
        public static final int ARGB = 1;

        /**
         * A GRAY scale  color space.
         */
        public static final int GRAY = 2;

        /**
         * A BGRA color space.
         */
        public static final int BGRA = 3;

        /**
         * An NV21 color space.
         */
        public static final int NV21 = 4;

        /**
         * An RGBA color space.
         */
        public static final int RGBA = 5;

        /**
         * START and END bracket the defined values 0 to 5; UNDEFINED (-1) lies outside them.
         */
        public static final int START = 0;
        public static final int END = 5;
    }
}
