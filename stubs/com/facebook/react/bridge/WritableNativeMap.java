package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served here, and its
 * native maps and arrays need the JNI library): only the members the project calls (LuaTableConverter,
 * KonyReactNativeModule, KonyReactNativeDataConversionUtil, the React Native container). React Native itself is
 * not rebuilt.
 */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void putNull(String key) {
        values.put(key, null);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }

    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            map.put(e.getKey(), WritableNativeArray.plain(e.getValue()));
        }
        return map;
    }
}
