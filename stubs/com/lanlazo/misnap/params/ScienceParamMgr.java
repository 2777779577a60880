package com.lanlazo.misnap.params;

import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's analysis settings (not part of this source): OCR mode 0 is off,
 * 1 on, 2 on and required for a capture.
 */
public class ScienceParamMgr extends BaseParamMgr {
    public ScienceParamMgr(JSONObject params) {
        super(params);
    }

    public int getOCRMode() {
        return getIntParameterValueInRange("MiSnapOCRMode", 0, 2, 0);
    }

    public boolean requestOCR() {
        return getOCRMode() != 0;
    }
}
