/*
 * Starts the SDK screen by packing the caller's credentials and settings into intent extras and
 * launching the activity as a new task. The caller's listener cannot travel inside the Intent, so
 * it is kept in a static field that the activity reads back with getCallBackInterface. The
 * listener is stored before the activity starts, so it is already in place when the activity's
 * onCreate runs. A static field holds only one listener, so a later launch replaces an earlier
 * one. Exceptions are printed and logged but not rethrown, and no listener event reports a start
 * that failed.
 */
package com.zalmelin.library.zelle.mobile.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalmelin.library.zelle.mobile.sdk.activity.ZelleMobileLiteSDKActivity;
import com.zalmelin.library.zelle.mobile.sdk.callback.CallBackInterface;
import com.zalmelin.library.zelle.mobile.sdk.util.Log;

public class ZellePaymentLauncher {
    private static CallBackInterface callBackInterface;

    public static CallBackInterface getCallBackInterface() {
        return callBackInterface;
    }

    /**
     * This older overload always targets the "PROD" environment and sets no orientation extra, so
     * the activity keeps its default orientation.
     */
    @Deprecated
    public static void initZelleSDK(Context parent, String eligId, String accessToken, int activityType, CallBackInterface callBackInterface, String appID) {
        try {
            ZellePaymentLauncher.setCallBackInterface(callBackInterface);
            Intent zelleMobileLiteSDKActivity = new Intent(parent, ZelleMobileLiteSDKActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("APP_ENVIRONMENT_TYPE", "PROD");
            bundle.putString("APP_TYPE", "SSO_FLOW");
            // The keys include the trailing "=" and must match exactly what the activity reads
            // from its extras and saved state.
            bundle.putString("token=", accessToken);
            bundle.putString("fiId=", eligId);
            bundle.putString("pid=", appID);
            bundle.putInt("SCREEN_TYPE_VALUE", activityType);
            zelleMobileLiteSDKActivity.putExtras(bundle);
            // NEW_TASK is needed so the activity can be started from a non-activity context.
            zelleMobileLiteSDKActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            parent.startActivity(zelleMobileLiteSDKActivity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(e.getMessage());
        }
    }

    /**
     * env must be "DEV", "QA", "PI" or "PROD", otherwise the activity shows an error dialog and
     * reports a failure. activityOrientation is honored only when it is "PORTRAIT" or "LANDSCAPE".
     */
    public static void initZelleSDK(Context parent, String eligId, String accessToken, int activityType, CallBackInterface callBackInterface, String appID, String activityOrientation, String env) {
        try {
            ZellePaymentLauncher.setCallBackInterface(callBackInterface);
            Intent zelleMobileLiteSDKActivity = new Intent(parent, ZelleMobileLiteSDKActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("APP_ENVIRONMENT_TYPE", env);
            bundle.putString("APP_TYPE", "SSO_FLOW");
            bundle.putString("token=", accessToken);
            bundle.putString("fiId=", eligId);
            bundle.putString("pid=", appID);
            bundle.putInt("SCREEN_TYPE_VALUE", activityType);
            bundle.putString("SCREEN_ORIENTATION", activityOrientation);
            zelleMobileLiteSDKActivity.putExtras(bundle);
            zelleMobileLiteSDKActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            parent.startActivity(zelleMobileLiteSDKActivity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(e.getMessage());
        }
    }

    public static void setCallBackInterface(CallBackInterface callBackInterface) {
        ZellePaymentLauncher.callBackInterface = callBackInterface;

    }

}
