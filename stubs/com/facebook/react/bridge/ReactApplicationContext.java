package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served here, and its
 * native maps and arrays need the JNI library): only the members LuaTableConverter and
 * KonyReactNativeModule call. React Native itself is not rebuilt.
 */
public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}
