package com.lanlazo.misnap.params;

import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's camera settings (not part of this source). Capture mode 1 is
 * manual, 2 video (automatic capture).
 */
public class CameraParamMgr extends BaseParamMgr {
    private int captureMode;

    public CameraParamMgr(JSONObject params) {
        super(params);
        captureMode = getIntParameterValueInRange("MiSnapCaptureMode", 1, 2, 2);
    }

    public int getRequestedOrientation() {
        return getIntParameterValueInRange("MiSnapOrientation", 0, 3, 0);
    }

    public boolean isPassport() {
        return "PASSPORT".equals(docType.toString());
    }

    public int getUseFrontCamera() {
        return getIntParameterValueInRange("MiSnapUseFrontCamera", 0, 1, 0);
    }

    public int getImageQuality() {
        return getIntParameterValueInRange("MiSnapImageQuality", 0, 100, 95);
    }

    public int getImageDimensionMax() {
        return getIntParameterValueInRange("MiSnapImageDimensionMax", 550, 4000, 1600);
    }

    public boolean isCurrentModeVideo() {
        return captureMode == 2;
    }

    public void setCurrentMode(int mode) {
        captureMode = mode;
    }
}
