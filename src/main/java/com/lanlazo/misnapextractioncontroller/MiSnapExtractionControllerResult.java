package com.lanlazo.misnapextractioncontroller;

import com.lanlazo.misnap.documents.BaseDocument;

/**
 * Result sent after the data was extracted through a MiSnapExtractionController instance.
 * It is mostly used as a wrapper to allow libraries to send multiple pieces of data
 * through LiveData.
 */
public class MiSnapExtractionControllerResult {
    /**
     * Arrays are stored by reference, not copied.
     */
    private final byte[] finalFrame;
    private final int[][] fourCorners;
    private final BaseDocument extractedData;

    public MiSnapExtractionControllerResult(byte[] frame, int[][] fourCorner, BaseDocument data) {
        finalFrame = frame;
        fourCorners = fourCorner;
        extractedData = data;
    }

    /**
     * The final frame that the analyzer accepted.
     * @return byte[]
     */
    public byte[] getFinalFrame() {
        return finalFrame;
    }

    /**
     * The four corner coordinates that were found for the document.
     * @return int[][]
     */
    public int[][]getFourCorners() {
        return fourCorners;
    }

    /**
     * The data that was extracted from the MRZ reading process.
     * @return BaseDocument
     */
    public BaseDocument getExtractedData() {
        return extractedData;
    }
}
