package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served here, and its
 * native maps and arrays need the JNI library): only the members the project calls (LuaTableConverter,
 * KonyReactNativeModule, KonyReactNativeDataConversionUtil, the React Native container). React Native itself is
 * not rebuilt.
 */
public class ReactApplicationContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<NativeModule>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** Registers the modules a package created (the instance manager's stand-in calls it). */
    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    /** The first registered module of the given class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }
}
