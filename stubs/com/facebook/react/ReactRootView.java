package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/*
 * Stand-in for React Native's host (com.facebook.react:react-android is not served here, and its engine
 * needs the JNI library): only the members KonyReactNativeContainer and KonyReactNativePackage call.
 * React Native itself is not rebuilt: no JavaScript bundle is loaded or run.
 */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Starts the instance (its context and native modules); as in React Native, the view is attached to it on a
     * later pass of the main thread.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        reactInstanceManager.createReactContextInBackground();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onAttachedToReactInstance();
            }
        });
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public void onAttachedToReactInstance() {
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
