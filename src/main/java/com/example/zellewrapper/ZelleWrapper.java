/*
 * Connects a script-side callback function to the payment SDK. The static entry point creates a
 * fresh instance. That instance stores the function and registers itself as the SDK's listener
 * while starting the SDK screen. Each SDK event is turned into a one-entry map whose "status" key
 * names the event, and the map is passed to the stored function. If starting throws, the function
 * gets the exception message string instead of a map. Errors raised by the function itself are
 * only logged.
 */
package com.example.zellewrapper;

import android.util.Log;

import com.zalmelin.library.zelle.mobile.sdk.ZellePaymentLauncher;
import com.zalmelin.library.zelle.mobile.sdk.callback.CallBackInterface;
import com.solvavo.android.KonyMain;

import java.util.HashMap;

/**
 * Acts as its own SDK listener, so every event arrives on the instance that holds the matching
 * callback function.
 */
public class ZelleWrapper implements CallBackInterface {
    /**
     * Holds this same object once launchZelle has run; it is read back through
     * getCallBackInterface when the SDK is started.
     */
    private CallBackInterface callBackInterface;
    private com.solvavo.vm.Function callback;
    private static final String TAG = "ZelleWrapper";

    public static void launchZelleWithToken(final String token, final String eligId, String appId, String env,
                                            com.solvavo.vm.Function callback) {

        // A new wrapper per launch means each launch keeps its own callback function, while the
        // SDK holds only the latest listener.
        ZelleWrapper zelleWrapper = new ZelleWrapper();
        zelleWrapper.launchZelle(token, eligId, appId, env, callback);
    }

    public void launchZelle(final String token, final String eligId, String appId, String env, com.solvavo.vm.Function callback) {
        // Both fields must be set before the SDK call below, because that call reads the listener
        // through getCallBackInterface and later events use callback.
        callBackInterface = this;
        this.callback = callback;
        try {
          // The launcher catches its own exceptions, so this catch only sees failures raised while
          // building the arguments, such as getting the activity context.
          ZellePaymentLauncher.initZelleSDK(KonyMain.getActivityContext(),
              eligId, token, 0, this.getCallBackInterface(), appId, "", env);

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred.", e);
            try {
                // The function receives a plain message string here, unlike the status map that
                // every listener event sends.
                callback.execute(new Object[]{e.getMessage()});
            } catch (Exception exception) {
                Log.e(TAG, "Exception occurred.", exception);

            }
        }
    }

    public CallBackInterface getCallBackInterface() {
        return callBackInterface;
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "onSuccess() Callback");
        try {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("status", "Success");
            callback.execute(new Object[]{hm});
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred.", e);
        }
    }

    @Override
    public void onFailure(int i) {
        Log.d(TAG, "onFailure() Callback");
        try {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("status", "Error");
            callback.execute(new Object[]{hm});
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred.", e);
        }
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel() Callback");
        try {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("status", "Cancel");
            callback.execute(new Object[]{hm});
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred.", e);
        }
    }

    @Override
    public void onSDKVisible() {
        Log.d(TAG, "onSDKVisible() Callback");
        try {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("status", "SDKVisible");
            callback.execute(new Object[]{hm});
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred.", e);
        }
    }

    @Override
    public void onSDKLostFocus() {
        Log.d(TAG, "onSDKLostFocus() Callback");
        try {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("status", "SDKLostFocus");
            callback.execute(new Object[]{hm});
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred.", e);
        }
    }

    @Override
    public void onSDKInvisible() {
        Log.d(TAG, "onSDKInvisible() Callback");
        try {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("status", "SDKInvisible");
            callback.execute(new Object[]{hm});
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred.", e);
        }
    }
}
