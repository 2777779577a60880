package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/*
 * Stand-in for React Native's host (com.facebook.react:react-android is not served here, and its engine
 * needs the JNI library): only the members KonyReactNativeContainer and KonyReactNativePackage call.
 * React Native itself is not rebuilt: no JavaScript bundle is loaded or run.
 */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
