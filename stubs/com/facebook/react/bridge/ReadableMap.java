package com.facebook.react.bridge;

import java.util.HashMap;

/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served here, and its
 * native maps and arrays need the JNI library): only the members LuaTableConverter and
 * KonyReactNativeModule call. React Native itself is not rebuilt.
 */
public interface ReadableMap {
    /** The map's entries; nested maps and arrays come as HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
