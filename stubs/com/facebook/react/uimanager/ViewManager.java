package com.facebook.react.uimanager;

/*
 * Stand-in for React Native's host (com.facebook.react:react-android is not served here, and its engine
 * needs the JNI library): only the members KonyReactNativeContainer and KonyReactNativePackage call.
 * React Native itself is not rebuilt: no JavaScript bundle is loaded or run.
 */
public abstract class ViewManager {
}
