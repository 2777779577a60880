package com.lanlazo.misnap.documents;

/**
 * Stand-in for the capture SDK's one-line MRZ reading (not part of this source).
 */
public class BasicMrz extends BaseDocument {
    private final String rawData;

    public BasicMrz(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }
}
