/*
 * Hosts a React Native app inside a flex widget view. The caller sets the app ID and, optionally,
 * ReactPackage class names; then loadReactNativeApp builds a ReactInstanceManager that reads the
 * bundle from assets under the app ID folder. It registers a lifecycle listener that forwards
 * activity resume, pause and result events, and it shows a blocking UI that
 * onAttachedToReactInstance dismisses. cleanup reverses this: host destroy, unmount, destroy the
 * manager, then unregister the listener. Both setters must run before loadReactNativeApp, because
 * packages are added only while the manager is built.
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
import com.solvavo.android.KonyActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.Vector;

public class KonyReactNativeContainer extends ReactRootView implements FlexGreedyInterface, IKonyFlexWidget {
    private static String logTag = KonyReactNativeContainer.class.getSimpleName();
    /**
     * Appended to the app ID as a folder path, so app ID "myApp" loads asset
     * "myApp/index.android.bundle".
     */
    private static String defaultBundleName = "index.android.bundle";
    private String reactNativeAppID;
    /**
     * One listener per container, so the instance registered in loadReactNativeApp is the same one
     * removed in cleanup.
     */
    private ReactNativeKonyActivityLifeCycleListenerEvents lifeCycleListener = new ReactNativeKonyActivityLifeCycleListenerEvents();;
    /**
     * Fully qualified class names of ReactPackage implementations; null until
     * setNativeModulePackages receives a non-null table.
     */
    private Vector<String> nativeModulePackages;
    /**
     * Null before loading and after cleanup; every lifecycle callback checks for null before
     * forwarding.
     */
    public ReactInstanceManager reactInstanceManager;
    /**
     * Set during loading and cleared once the React instance attaches.
     */
    public LuaBlockUI blockUI;

    public KonyReactNativeContainer(Context context) {
        super(context);
    }
    
    /**
     * Each name is instantiated by reflection through its no-argument constructor and added as a
     * ReactPackage. A lookup, instantiation or access failure for one name is logged and the loop
     * moves on to the next name.
     */
    public void addNativeModulePacakgesToBuilder(ReactInstanceManagerBuilder builder){
        
        if (this.nativeModulePackages == null) {
            return;
        }
        Iterator<String> itr = this.nativeModulePackages.iterator();
        while (itr.hasNext()) {
            try{
                String nativeModulePackage = itr.next();
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "nativeModulePackage class name = " + nativeModulePackage);
                builder.addPackage((ReactPackage)Class.forName(nativeModulePackage).newInstance());
            }
            catch(ClassNotFoundException e){
                KonyApplication.getKonyLoggerInstance().log(2, logTag, "ClassNotFoundException for " + e.getMessage() + " ,check are you passing fully qualified class name ? " );
            }
            catch(InstantiationException e){
                KonyApplication.getKonyLoggerInstance().log(2, logTag, e.getMessage() );
            }
            catch(IllegalAccessException e){
                KonyApplication.getKonyLoggerInstance().log(2, logTag, e.getMessage());
            }
        }
        
    }

    /**
     * Host destroy runs before the view is unmounted, and the manager is destroyed last; nulling
     * it makes a second call only unmount and unregister, and it turns later lifecycle callbacks
     * into no-ops.
     */
    public void cleanup() {

        if(reactInstanceManager != null){
            reactInstanceManager.onHostDestroy(KonyMain.getActivityContext());
        }
        unmountReactApplication();
        if(reactInstanceManager != null){
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
        KonyActivityLifeCycleDispatcher.removeActivityLifeCycleListener(lifeCycleListener);
    }

    @Override
    public String getKonyWidgetType() {
        return "KonyReactNativeContainer";
    }

    @Override
    public long getPreferredHeight() {
        // Size comes from the app's flex config values, not from the React content.
        return KonyAppConfig.getFlexConfig("BrowserHeight");
    }
    
    @Override
    public long getPreferredWidth() {
        return KonyAppConfig.getFlexConfig("BrowserWidth");
    }
    
    /**
     * As an inner class it reads the outer reactInstanceManager on each call, so events go to
     * whichever manager currently exists.
     */
    public class ReactNativeKonyActivityLifeCycleListenerEvents extends KonyActivityLifeCycleListener {
        
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (reactInstanceManager != null) {
                reactInstanceManager.onActivityResult(KonyMain.getActivityContext(), requestCode, resultCode, data);
             }
        }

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
        
    }

    public void loadReactNativeApp() {

        // Without an ID there is no bundle path, so the method logs and builds nothing.
        if(reactNativeAppID == null){
            KonyApplication.getKonyLoggerInstance().log(2, logTag, "reactNativeAppID is null");
            return;
        }
        
        // With no activity context the method returns silently, and reactInstanceManager stays as
        // it was.
        if(KonyMain.getActivityContext() != null){
            String bundleName = reactNativeAppID + "/" + defaultBundleName;
    
            // The two built-in packages are always added, with JS main module "index" and an
            // initial lifecycle state of RESUMED.
            ReactInstanceManagerBuilder reactInstanceManagerBuilder = ReactInstanceManager.builder().setApplication(KonyMain.getActContext().getApplication())
                    .setCurrentActivity(KonyMain.getActivityContext()).setBundleAssetName(bundleName).setJSMainModulePath("index")
                    .addPackage(new MainReactPackage()).addPackage(new KonyReactNativePackage()).setInitialLifecycleState(LifecycleState.RESUMED);
    
            if(nativeModulePackages != null){
                addNativeModulePacakgesToBuilder(reactInstanceManagerBuilder);
            }
            reactInstanceManager = reactInstanceManagerBuilder.build();
            
            // Registered only after build, so forwarded events find a manager.
            KonyActivityLifeCycleDispatcher.addActivityLifeCycleListener(lifeCycleListener);
            
            blockUI = LuaBlockUI.getInstance();
            blockUI.setStatusText("");
            // With a current form the blocking UI shows at once. Otherwise it is posted to this
            // view's queue and shown only if blockUI is still the same object, which fails when
            // onAttachedToReactInstance has already cleared it.
            if (KonyMain.getActivityContext().getCurrentForm() != null) {
                blockUI.show();
            } else {
                final LuaBlockUI pendingBlockUI = blockUI;
                this.post(new Runnable() {
                    public void run() {
                        if (blockUI == pendingBlockUI) {
                            pendingBlockUI.show();
                        }
                    }
                });
            }
    
            // No initial props are passed to the JS app.
            startReactApplication(reactInstanceManager, reactNativeAppID, null);
       }
    }
    
    @Override
    public void onAttachedToReactInstance() {
        super.onAttachedToReactInstance();
        KonyApplication.getKonyLoggerInstance().log(0, logTag, "onAttachedToReactInstance is called");
        // Nulling blockUI prevents a second dismiss and cancels any show still pending from
        // loadReactNativeApp.
        if(blockUI != null){
            blockUI.dismiss();
            blockUI = null;
        }
    }

    /**
     * Only the table's list part is kept; a null argument leaves any earlier names in place.
     */
    public void setNativeModulePackages(LuaTable nativeModulePackages) {
            if(nativeModulePackages != null)
                this.nativeModulePackages = nativeModulePackages.list;
    }

    public void setReactNativeAppID(String reactNativeAppID) {
        this.reactNativeAppID = reactNativeAppID;
    }

    /**
     * Passes the int straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setVisible(int visibility) {
        setVisibility(visibility);
    }

}
