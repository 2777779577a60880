package com.facebook.react.bridge;

import java.util.ArrayList;

/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served here, and its
 * native maps and arrays need the JNI library): only the members the project calls (LuaTableConverter,
 * KonyReactNativeModule, KonyReactNativeDataConversionUtil, the React Native container). React Native itself is
 * not rebuilt.
 */
public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> values = new ArrayList<Object>();

    public void pushNull() {
        values.add(null);
    }

    public void pushBoolean(boolean value) {
        values.add(value);
    }

    public void pushDouble(double value) {
        values.add(value);
    }

    public void pushString(String value) {
        values.add(value);
    }

    public void pushMap(WritableMap value) {
        values.add(value);
    }

    public void pushArray(WritableArray value) {
        values.add(value);
    }

    /** The array's values; nested maps and arrays come as HashMap and ArrayList. */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<Object>();
        for (Object v : values) {
            list.add(plain(v));
        }
        return list;
    }

    static Object plain(Object v) {
        if (v instanceof WritableNativeMap) {
            return ((WritableNativeMap) v).toHashMap();
        }
        if (v instanceof WritableNativeArray) {
            return ((WritableNativeArray) v).toArrayList();
        }
        return v;
    }
}
