/*
 * Hosts a React Native app inside a ReactRootView, loading the JS bundle from an asset folder
 * named by the app id. setReactNativeAppId, and optionally setNativeModulePackages, must be called
 * before startReactApp. startReactApp builds a ReactInstanceManager, registers a listener that
 * forwards activity resume, pause and results to it, shows a loading screen, and starts the app;
 * onAttachedToReactInstance dismisses that loader. destroyReactApp reverses the setup in order.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.bridge.BrowserProperties;
import app.bridge.FlexWidgetSkinDefaults;
import app.bridge.LifecycleRegistry;
import app.bridge.LoadingScreen;

public class ReactNativeContainer extends ReactRootView implements app.bridge.BrowserHost, FlexWidgetSkinDefaults {

    private static String logTag = "KonyReactNativeContainer";
    private static String bundleFileName = "index.android.bundle";
    private String reactNativeAppId;
    private Vector<String> nativeModulePackageNames;
    ReactInstanceManager reactInstanceManager;
    LoadingScreen reactLoader;

    private ReactLifecycleListener lifecycleListener = new ReactLifecycleListener();

    /**
     * Each callback checks for a manager, so events that arrive before start or after destroy do
     * nothing.
     */
    public class ReactLifecycleListener extends KonyActivityLifeCycleListener {
        @Override
        public void onResume() {
            if (reactInstanceManager != null) {
                reactInstanceManager.onHostResume(KonyMain.getActivityContext());
            }
        }

        @Override
        public void onPause() {
            if (reactInstanceManager != null) {
                reactInstanceManager.onHostPause(KonyMain.getActivityContext());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (reactInstanceManager != null) {
                reactInstanceManager.onActivityResult(KonyMain.getActivityContext(), requestCode, resultCode, data);
            }
        }
    }

    public ReactNativeContainer(Context context) {
        super(context);
    }

    public void setReactNativeAppId(String appId) {
        reactNativeAppId = appId;
    }
    
    public void setNativeModulePackages(LuaTable luaTables) {
    	// Keeps the table's list directly; a null table leaves any earlier names in place.
    	if (luaTables != null) nativeModulePackageNames = luaTables.list;
    }

    void applyVisibility(int flag) {
        this.setVisibility(flag);
    }

    public void startReactApp() {
        // Without an app id there is no bundle path, so nothing is built.
        if (reactNativeAppId == null) {
            KonyApplication.getLogger().log(2, logTag, "reactNativeAppID is null");
            return;
        }
        ReactInstanceManagerBuilder builder;
        // Without an activity context nothing is built and nothing is logged.
        if(KonyMain.getActivityContext() != null){
            // An app id such as sample gives the asset path sample/index.android.bundle.
            String jsBundlePath = reactNativeAppId + "/" + bundleFileName;
            // Starts in RESUMED state because the host activity is already running; the main and
            // bridge packages are always included.
            builder = ReactInstanceManager.builder().setApplication(KonyMain.getActContext().getApplication()).setCurrentActivity(KonyMain.getActivityContext()).setBundleAssetName(jsBundlePath).setJSMainModulePath("index").addPackage(new MainReactPackage()).addPackage(new KonyReactNativePackage()).setInitialLifecycleState(LifecycleState.RESUMED);
            if (KonyMain.debugMode) {
                builder.setUseDeveloperSupport(true);
            }
            // Extra packages must be added before build, since the manager is created from the
            // builder's state.
            if (nativeModulePackageNames != null) {
                addNativeModulePackages(builder);
            }
            reactInstanceManager = builder.build();
            // Registered after build so forwarded events reach the new manager.
            LifecycleRegistry.register(lifecycleListener);
            reactLoader = LoadingScreen.getInstance();
            reactLoader.setText("");
            // Show the loader right away when the activity already has its layout, otherwise once the view is posted
            if(KonyMain.getActivityContext().getRootLayout() != null) {
                reactLoader.show();
            } else {
                // If the loader has already been dismissed and cleared, or replaced, when the
                // posted task runs, it is not shown.
                final LoadingScreen pendingLoader = reactLoader;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (reactLoader == pendingLoader) {
                            pendingLoader.show();
                        }
                    }
                });
            }

            startReactApplication(reactInstanceManager, reactNativeAppId, null);
        }
    }

    @Override
    public void onAttachedToReactInstance() {
        super.onAttachedToReactInstance();
        KonyApplication.getLogger().log(0, logTag, "onAttachedToReactInstance is called");
        // Clearing the field stops a pending posted show from reopening the loader.
        if(reactLoader != null) {
            reactLoader.dismiss();
            reactLoader = null;
        }
    }

    /**
     * Each name must be a fully qualified class with a public no-argument constructor; the three
     * checked reflection errors are logged and that package is skipped.
     */
    public void addNativeModulePackages(ReactInstanceManagerBuilder builder) {
    	if(nativeModulePackageNames != null) {
    		for (String nativeModulePackageName : nativeModulePackageNames) {
    			try {
    				KonyApplication.getLogger().log(0, logTag, "nativeModulePackage class name = "  + nativeModulePackageName);
    				Class<?> nativePackageClass = Class.forName(nativeModulePackageName);
    				ReactPackage nativeReactPackage = (ReactPackage)nativePackageClass.newInstance(); 
    				builder.addPackage(nativeReactPackage);
    			} catch(ClassNotFoundException ex) {
    				KonyApplication.getLogger().log(2, logTag, "ClassNotFoundException for " + ex.getMessage() + " ,check are you passing fully qualified class name ? ");
    			} catch (InstantiationException e) {
    				KonyApplication.getLogger().log(2, logTag, e.getMessage());
    			} catch (IllegalAccessException e) {
    				KonyApplication.getLogger().log(2, logTag, e.getMessage());
				}
			}
    	}
    }

    @Override
    public long getBrowserWidth() {
        return BrowserProperties.getLongProperty("BrowserWidth");
    }

    @Override
    public long getBrowserHeight() {
        return BrowserProperties.getLongProperty("BrowserHeight");
    }

    /**
     * Destroys the host, unmounts the app and destroys the instance manager, then unregisters the
     * lifecycle listener so later activity events stop reaching React.
     */
    public void destroyReactApp() {
        // The host is destroyed before unmounting, and the manager is destroyed last.
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(KonyMain.getActivityContext());
        }
        unmountReactApplication();
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
        LifecycleRegistry.unregister(lifecycleListener);
    }

    @Override
    public String getWidgetName() {
        return "KonyReactNativeContainer";
    }
}
