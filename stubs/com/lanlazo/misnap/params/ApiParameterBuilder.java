package com.lanlazo.misnap.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's settings builder (not part of this source): collects named
 * values into the settings object.
 */
public class ApiParameterBuilder {
    private final JSONObject params = new JSONObject();

    public void addParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public JSONObject build() {
        return params;
    }
}
