package com.lanlazo.misnap.analyzer;

import android.content.Context;

import com.lanlazo.misnap.documents.BaseDocument;

import org.json.JSONObject;

import java.util.EnumSet;

/**
 * Stand-in for the capture SDK's document analyzer (not part of this source; its native
 * analysis is not rebuilt): every frame comes back not analyzed (error code 2), with no corners
 * found.
 */
public class MiSnapAnalyzer {
    /** The document read from a frame, as a result's extra data. */
    public static class MiSnapAnalyzerOCRExtraInfo {
        public BaseDocument documentOcr;
    }

    public MiSnapAnalyzer(Context context, JSONObject params, int documentOrientation, int deviceOrientation,
                          boolean debug) {
    }

    public boolean init() {
        return false;
    }

    public void deinit() {
    }

    public void setOrientation(int documentOrientation, int deviceOrientation) {
    }

    public MiSnapAnalyzerResult analyze(byte[] frame, int width, int height, int format) {
        return notAnalyzed();
    }

    public MiSnapAnalyzerResult onManualPictureTaken(byte[] jpeg) {
        return notAnalyzed();
    }

    private static MiSnapAnalyzerResult notAnalyzed() {
        return new MiSnapAnalyzerResult(2, new int[4][2], EnumSet.noneOf(MiSnapAnalyzerResult.FrameChecks.class), null);
    }
}
