package com.lanlazo.misnap.natives;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Haar cascade used for object detection.
 */
public class HaarCascade {
    /**
     * False when the native library could not be linked; the native methods below are unusable in
     * that case.
     */
    public static boolean didLoad;
    static{
        try {
            System.loadLibrary("haarCascade");
            didLoad = true;
        }
        catch (java.lang.UnsatisfiedLinkError e) {
            didLoad = false;
        }
    }

    /**
     * Zero means no native object: either construction never happened or release has already run.
     */
    private transient long nativeHandle;
    /**
     * Guards delete_HaarCascade so the native object is freed at most once, even if release is
     * called again.
     */
    private transient boolean ready;

    /**
     * Create a HaarCascade with the given cascade XML data.
     *
     * @param cascade  The XML data of the cascade.
     * @param scale    The multiplication factor when resizing.
     * @param neighbors The neighbors setting passed to the native detector.
     * @param min      The minimum size.
     * @param max      The maximum size.
     */
    public HaarCascade(String cascade, double scale, int neighbors, float[] min, float[] max) {
        // Rejects null and "" before any native call, so the native constructor never sees an
        // empty cascade.
        if(cascade == null || cascade.isEmpty()) {
            throw new IllegalArgumentException("Cascade cannot be empty / null");
        }
        nativeHandle = new_HaarCascade(cascade, scale, neighbors, min, max);
        ready = true;
    }

    /**
     * Eagerly releases this class's internal dependency, the pointer to the native handle.
     */
    private synchronized void release(){
        // Synchronized so a second caller cannot free the same handle twice; after this runs,
        // detect returns an empty result.
        if(nativeHandle != 0){
            if(ready){
                ready = false;
                delete_HaarCascade(nativeHandle);
            }
            nativeHandle = 0L;
        }
    }

    private native long new_HaarCascade(String cascade, double scale, int neighbors, float[] min, float[] max);

    /**
     * Detects multiple classes of objects.
     *
     * @param  cascades The list of cascades to search for objects with.
     * @param imgBytes The image data.
     * @param width    Image width.
     * @param height   Image height.
     * @param strideBytes Image row stride in bytes.
     * @param maxWinSize  The maximum window size for the object to be detected (or 0,0)
     * @param cspace   The image color space.
     * @return Each cascade, and the bounding boxes found.
     */
    public static int[][][] multiDetect(List<HaarCascade> cascades, byte[] imgBytes, int width, int height, int strideBytes, int[] maxWinSize, int cspace){
        // Every cascade's handle is passed as is, including a released one (0), because no ready
        // check happens here.
        int handlesCount = cascades.size();
        Long[] handles = new Long[handlesCount];
        for (int i = 0; i < cascades.size(); i++) {
            handles[i] = cascades.get(i).nativeHandle;
        }
        return detect_HaarCascade(handles, handlesCount, imgBytes, width, height, strideBytes, maxWinSize, cspace);
    }

    /**
     * Detects a single class of object. Returns an empty array if the handle is 0 or has been released.
     *
     * @param imgBytes The image data.
     * @param width    Image width.
     * @param height   Image height.
     * @param strideBytes Image row stride in bytes.
     * @param maxWinSize  The maximum window size for the object to be detected.
     * @param cspace   The image color space.
     * @return the rectangles of the objects found
     */
    public int[][] detect(byte[] imgBytes, int width, int height, int strideBytes, int[] maxWinSize, int cspace) {
        int[][] result;
        if(nativeHandle != 0 && ready) {
            Long[] nativeHandle = {this.nativeHandle};
            // The native call returns one result per handle; with a single handle only index 0
            // matters.
            result = detect_HaarCascade(nativeHandle, 1, imgBytes, width, height, strideBytes, maxWinSize, cspace)[0];
        } else {
            // Makes a zero-length int[][] so callers get an empty array rather than null.
            result = (int[][]) Array.newInstance(int.class, 0, 0);
        }

        return result;
    }

    /**
     * Backstop for native memory when release is never called; finalization timing is not
     * guaranteed.
     */
    @Override
    protected void finalize() {
        // Releases the native handle in case it was not released explicitly.
        release();
    }

    private native void delete_HaarCascade(long nativeHandle);

    private static native int[][][] detect_HaarCascade(Long[] nativeHandle, int handlesCount, byte[] imgBytes, int width, int height, int strideBytes, int[] maxWinSize, int cspace);

    /**
     * Inner class that is not static, so these are plain int constants; START and END bracket the
     * values 0 to 5 and exclude UNDEFINED.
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

        public static final int START = 0;
        public static final int END = 5;
    }
}
