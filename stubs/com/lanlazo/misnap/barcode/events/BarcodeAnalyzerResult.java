package com.lanlazo.misnap.barcode.events;

/**
 * Stand-in for the barcode capture's analysis result (not part of this source): a status code
 * (1 nothing decoded, 2 not initialized, 3 busy), or the decoded text with its raw bytes and
 * result code.
 */
public class BarcodeAnalyzerResult {
    public final int status;
    public final String text;
    public final byte[] rawData;
    public final String resultCode;

    public BarcodeAnalyzerResult(int status) {
        this(status, null, null, null);
    }

    public BarcodeAnalyzerResult(String text, byte[] rawData, String resultCode) {
        this(0, text, rawData, resultCode);
    }

    private BarcodeAnalyzerResult(int status, String text, byte[] rawData, String resultCode) {
        this.status = status;
        this.text = text;
        this.rawData = rawData;
        this.resultCode = resultCode;
    }
}
