package com.facebook.react.bridge;

/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served here, and its
 * native maps and arrays need the JNI library): only the members the project calls (LuaTableConverter,
 * KonyReactNativeModule, KonyReactNativeDataConversionUtil, the React Native container). React Native itself is
 * not rebuilt.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    /** The name the module is known by on the JavaScript side. */
    public abstract String getName();
}
