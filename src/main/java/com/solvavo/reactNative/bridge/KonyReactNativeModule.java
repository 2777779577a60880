/*
 * Connects React Native JavaScript to Kony VM code in both directions through a module exposed
 * under the name "reactNative". From JS, invokeKonyCallback converts a map to a LuaTable and posts
 * it, with an id, to the single function held in ReactNativeBridge.callbackFunction on the main UI
 * thread. In the other direction, JS first registers a Callback under an id with setCallback. Kony
 * code later passes that id to sendResultToReactNative, which takes the callback out of the shared
 * static table and invokes it with the converted result on a new thread.
 */
package com.solvavo.reactNative.bridge;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import app.bridge.LuaTableConverter;
import app.bridge.ReactNativeBridge;

/*
 *
 *       KonyReactNativeModule acts as a Module for reactNative and its functionality can be accessible from reactNative side
 *
 * */

public class KonyReactNativeModule extends ReactContextBaseJavaModule {
    public static String TAG = "KonyReactNativeModule";

    // Hashtable used to maintain the callbacks of all the react method invocations from kony
    private static Hashtable<String, Callback> callbacks = new Hashtable<String, Callback>();

    public KonyReactNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.reactNative, so renaming this string
        // breaks every JS caller.
        return "reactNative";
    }

    @ReactMethod
    public void invokeKonyCallback(final String id,final ReadableMap map) {
        KonyApplication.getLogger().log(0, TAG, "invokeKonyCallback() is called");

        if (id == null) {
            KonyApplication.getLogger().log(2, TAG, "id parameter is null");
            return;
        }

        // Without a registered function the call is dropped, and nothing is reported back to JS.
        if (ReactNativeBridge.callbackFunction == null) {
            KonyApplication.getLogger().log(2, TAG, "Kony callback is not registered");
            return;
        }

        // The conversion runs on the calling bridge thread, before the work is posted, so the
        // posted task only receives the finished table.
        LuaTable argsLuaTable = LuaTableConverter.toLuaTable(map);

        // Copying the static field into a local means the posted task runs the function that was
        // registered at call time, even if the field changes before the task runs.
        final Function callback = ReactNativeBridge.callbackFunction;

        //Post the message to main UI thread and all kony methods should execute on main UI thread

        KonyMain.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    KonyApplication.getLogger().log(0, TAG, "Calling registered kony callback from reactnative ");

                    // The Kony function receives the id and the table as its two arguments.
                    // Exceptions are logged here and never reach JS.
                    callback.execute(new Object[]{id, argsLuaTable});
                }catch(Exception e){
                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    @ReactMethod
    public void setCallback(final String id, final Callback callback) {
        KonyApplication.getLogger().log(0, TAG, "setCallback() is called");

        if (id == null) {
            KonyApplication.getLogger().log(2, TAG, "id parameter is null");
            return;
        }

        if (callback == null) {
            KonyApplication.getLogger().log(2, TAG, "callback parameter is null");
            return;
        }

        synchronized (callbacks) {
            callbacks.put(id, callback);
        }
    }

    /**
     * A null id is ignored without logging. An unknown id, or one whose callback has already
     * fired, is only logged.
     */
    public static void sendResultToReactNative(final String id, final LuaTable resultData) {
        if (id != null) {
          
          final Callback callback;
            synchronized (callbacks) {
                // Removing the entry, rather than reading it, keeps each callback to one call, as
                // React Native Callbacks may be invoked only once.
                callback = callbacks.remove(id);
            }

            if (callback != null) {

                Runnable runnable = new Runnable() {
                    public void run() {
                        Object resultData_ReactNative = LuaTableConverter.toNative(resultData);
                        callback.invoke(resultData_ReactNative);
                    }
                };

                // The conversion and the JS invoke run on a fresh thread, so the Kony caller is
                // never blocked by them.
                Thread thread = new Thread(runnable);
                thread.start();
            } else {
                KonyApplication.getLogger().log(2, TAG, "no callback set for the id = " + id);
            }
        }
    }
}
