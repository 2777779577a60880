package com.lanlazo.misnap.analyzer;

import java.util.EnumSet;

/**
 * Stand-in for the capture SDK's frame analysis result (not part of this source): an error code
 * (0 success), the document's four corners, the checks the frame passed and any extra data.
 */
public class MiSnapAnalyzerResult {
    public enum FrameChecks {
        EXTRACTION_CONFIDENCE
    }

    private int errorCode;
    private final int[][] fourCorners;
    private final EnumSet<FrameChecks> passedChecks;
    private final Object extraInfo;

    public MiSnapAnalyzerResult(int errorCode, int[][] fourCorners, EnumSet<FrameChecks> passedChecks, Object extraInfo) {
        this.errorCode = errorCode;
        this.fourCorners = fourCorners;
        this.passedChecks = passedChecks;
        this.extraInfo = extraInfo;
    }

    public boolean analyzeSucceeded() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int[][] getFourCorners() {
        return fourCorners;
    }

    public boolean getCheckPassed(FrameChecks check) {
        return passedChecks.contains(check);
    }

    public Object getExtraInfo() {
        return extraInfo;
    }
}
