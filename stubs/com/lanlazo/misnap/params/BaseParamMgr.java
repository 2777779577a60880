package com.lanlazo.misnap.params;

import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's parameter base (not part of this source): the settings a
 * parameter manager reads, with the document type they name.
 */
public class BaseParamMgr {
    protected JSONObject params;
    protected DocType docType;

    public BaseParamMgr(JSONObject params) {
        this.params = params;
        docType = new DocType(params.optString("MiSnapDocumentType"));
    }

    protected boolean wasParameterPassedIn(String key) {
        return params.has(key);
    }

    /** The integer under key when it was passed in and lies in min..max, else the default. */
    protected int getIntParameterValueInRange(String key, int min, int max, int defaultValue) {
        if (wasParameterPassedIn(key)) {
            int value = params.optInt(key, min - 1);
            if (value >= min && value <= max) {
                return value;
            }
        }
        return defaultValue;
    }
}
