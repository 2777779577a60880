package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for React Native's host (com.facebook.react:react-android is not served here, and its engine
 * needs the JNI library): only the members KonyReactNativeContainer and KonyReactNativePackage call.
 * React Native itself is not rebuilt: no JavaScript bundle is loaded or run.
 */
public class ReactInstanceManager {
    private final ReactInstanceManagerBuilder settings;
    private final List<ReactPackage> packages;
    private LifecycleState lifecycleState;
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        settings = builder;
        packages = new ArrayList<ReactPackage>(builder.packages);
        lifecycleState = builder.initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public String getJSBundleAssetName() {
        return settings.bundleAssetName;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /** The context made when a root view started this instance: its native modules are the packages'. */
    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** Makes the context once, with each package's native modules in package order. */
    void createReactContextInBackground() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(settings.application);
        for (ReactPackage reactPackage : packages) {
            context.addNativeModules(reactPackage.createNativeModules(context));
        }
        currentReactContext = context;
    }

    public void onHostResume(Activity activity) {
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    public void destroy() {
        lifecycleState = LifecycleState.BEFORE_CREATE;
        currentReactContext = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
