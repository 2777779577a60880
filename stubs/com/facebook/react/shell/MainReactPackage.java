package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/*
 * Stand-in for React Native's host (com.facebook.react:react-android is not served here, and its engine
 * needs the JNI library): only the members KonyReactNativeContainer and KonyReactNativePackage call.
 * React Native itself is not rebuilt: no JavaScript bundle is loaded or run.
 */
/** React Native's own core modules and views are not rebuilt: this package adds none. */
public class MainReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
