package com.facebook.react.bridge;

/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served here, and its
 * native maps and arrays need the JNI library): only the members the project calls. React Native
 * itself is not rebuilt.
 */
public interface WritableArray {
}
