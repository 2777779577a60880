/*
 * Lets script code run SafetyNet attestation, Verify Apps and harmful-app queries and get the
 * results back through script callbacks. Each public request first stores its success and failure
 * callbacks in shared fields. It then checks Play services availability and stops early if that
 * check fails. Otherwise it starts an asynchronous task whose listener passes the outcome to
 * raiseSuccessCallback or to processException. Both raise methods post a Message to the handler
 * from KonyMain.getLuaHandler(), carrying the stored callback and a Bundle of arguments. Because
 * the callbacks live in fields, a request started before an earlier task completes replaces the
 * callbacks that the earlier task will use.
 */
package com.solvavo.api.gms.safetynet;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.safetynet.SafetyNetStatusCodes;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.List;

public class KonySafetyNetApiManager {

    /**
     * Created once per instance from the application context and shared by every request.
     */
    private SafetyNetClient client;
    /**
     * These two fields are overwritten at the start of each public request and read only when its
     * task completes, so they always belong to the most recent request.
     */
    private Function successCallback;
    private Function failureCallback;
    private static final String TAG = "KonySafetyNetApiManager";

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    public KonySafetyNetApiManager() {
        client = SafetyNet.getClient(KonyMain.getAppContext());
    }

    /**
     * Returns a (status code, message) pair. Normally this is the availability result and its
     * error string. If the GMS base classes are absent at run time, it is 1007 with the fixed
     * message above. If any other exception is thrown, the message is that exception's text.
     */
    private AbstractMap.SimpleEntry checkPlayServices() {
        int resultCode = -1;
        String resultString = "GMS base client library is not linked with application";
        try {
            resultCode =
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyMain.getAppContext());
            resultString = GoogleApiAvailability.getInstance().getErrorString(resultCode);
        } catch (NoClassDefFoundError e) {
            // GMS base library missing at runtime
            resultCode = 1007;
            KonyApplication.getKonyLoggerInstance().log(0, TAG, resultString);
        } catch (Exception e) {
            resultString = e.getMessage();
            KonyApplication.getKonyLoggerInstance().log(0, TAG, resultString);
        }
        return new AbstractMap.SimpleEntry<>(Integer.valueOf(resultCode), resultString);
    }

    private boolean isPlayServicesReady() {
        AbstractMap.SimpleEntry result = checkPlayServices();
        // Any code other than 0 means not ready, and that covers 1007 and -1. For example, a
        // thrown exception arrives here as -1 with its message, and the failure callback receives
        // both.
        if (((Integer) result.getKey()).intValue() == 1007 || ((Integer) result.getKey()).intValue() != 0) {
            raiseFailureCallback((Integer) result.getKey(), (String) result.getValue());
            return false;
        }
        return true;
    }

    /**
     * The nonce bytes come from the platform default charset. On success the JWS result string
     * goes to the success callback, and on failure the exception is routed through
     * processException.
     */
    public void attest(String apiKey, String nonce, Function successCallback, Function failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        if (!isPlayServicesReady())
            return;
        Task<SafetyNetApi.AttestationResponse> task =
                client.attest(nonce.getBytes(), apiKey);
        task.addOnSuccessListener((SafetyNetApi.AttestationResponse response) -> {
            raiseSuccessCallback(response.getJwsResult());
        });
        task.addOnFailureListener((Exception e) -> {
            processException(e);
        });
    }

    /**
     * Asks the user to turn on Verify Apps and passes the resulting enabled flag, boxed as a
     * Boolean, to the success callback.
     */
    public void enableVerifyApps(Function successCallback, Function failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        if (!isPlayServicesReady())
            return;
        Task<SafetyNetApi.VerifyAppsUserResponse> task = client.enableVerifyApps();
        task.addOnCompleteListener((Task<SafetyNetApi.VerifyAppsUserResponse> task2) -> {
            if (task2.isSuccessful()) {
                SafetyNetApi.VerifyAppsUserResponse result = task2.getResult();
                raiseSuccessCallback(result.isVerifyAppsEnabled());
            } else {
                processException(task.getException());
            }
        });
    }

    /**
     * Same flow as enableVerifyApps, but it only queries the current Verify Apps state.
     */
    public void isVerifyAppsEnabled(Function successCallback, Function failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        if (!isPlayServicesReady())
            return;
        Task<SafetyNetApi.VerifyAppsUserResponse> task = client.isVerifyAppsEnabled();
        task.addOnCompleteListener((Task<SafetyNetApi.VerifyAppsUserResponse> task2) -> {
            if (task2.isSuccessful()) {
                SafetyNetApi.VerifyAppsUserResponse result = task2.getResult();
                raiseSuccessCallback(result.isVerifyAppsEnabled());
            } else {
                processException(task.getException());
            }
        });
    }

    public void listHarmfulApps(Function successCallback, Function failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        if (!isPlayServicesReady())
            return;
        // Created before the task starts and filled in the listener. If the response is null or
        // its list is null or empty, the success callback still receives this table, empty.
        LuaTable results = new LuaTable();
        Task<SafetyNetApi.HarmfulAppsResponse> task = client.listHarmfulApps();
        task.addOnCompleteListener((Task<SafetyNetApi.HarmfulAppsResponse> task2) -> {
            if (task2.isSuccessful()) {
                SafetyNetApi.HarmfulAppsResponse result = task2.getResult();
                List<HarmfulAppsData> harmfulApps = null;
                if (result != null) {
                    harmfulApps = result.getHarmfulAppsList();
                }
                if (harmfulApps != null && !harmfulApps.isEmpty()) {
                    for (HarmfulAppsData harmfulAppsData : harmfulApps) {
                        LuaTable harmfulAppInfo = new LuaTable();
                        // Maps the numeric category to a constant name looked up in
                        // VerifyAppsConstants. A null lookup is replaced just below with a fixed
                        // text.
                        String apkCategory = CommonUtil.getFieldNameFromValue(
                                "com.google.android.gms.safetynet.VerifyAppsConstants", harmfulAppsData.apkCategory,
                                false);
                        String apkPackageName = harmfulAppsData.apkPackageName;
                        // Encodes the raw hash as a single-line Base64 string, since NO_WRAP adds
                        // no line breaks.
                        String apkSha256 = Base64.encodeToString(harmfulAppsData.apkSha256, Base64.NO_WRAP);
                        if (apkCategory == null) {
                            apkCategory = "Unknown APK Category";
                        }
                        harmfulAppInfo.setTable("apkCategory", apkCategory);
                        harmfulAppInfo.setTable("apkPackageName", apkPackageName);
                        harmfulAppInfo.setTable("apkSha256", apkSha256);
                        results.add(harmfulAppInfo);
                    }
                }
                raiseSuccessCallback(results);
            } else {
                processException(task.getException());
            }
        });
    }

    /**
     * Takes the status code from an ApiException and uses SafetyNetStatusCodes.ERROR for any other
     * exception type. The message is the constant name matching that code in SafetyNetStatusCodes.
     * If no name matches, it falls back to the exception message, and then to "Unknown Error".
     */
    public void processException(Exception e) {
        int code;
        if (e instanceof ApiException)
            code = ((ApiException) e).getStatusCode();
        else
            code = SafetyNetStatusCodes.ERROR;
        String errorMsg = CommonUtil.getFieldNameFromValue("com.google.android.gms.safetynet.SafetyNetStatusCodes",
                code, true);
        if (errorMsg == null) {
            errorMsg = (e.getMessage() != null) ? e.getMessage() : "Unknown Error";
        }
        raiseFailureCallback(code, errorMsg);
    }

    /**
     * Does nothing when no failure callback was supplied. Otherwise it posts what=1 with the
     * callback in obj, the code under key0 and the message under key1.
     */
    public void raiseFailureCallback(int code, String message) {
        if (KonySafetyNetApiManager.this.failureCallback != null) {
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", code);
            bundle.putSerializable("key1", message);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = KonySafetyNetApiManager.this.failureCallback;
            msg.setData(bundle);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * Posts the single result under key0 with what=1. The cast requires obj to be Serializable, or
     * it throws ClassCastException.
     */
    public void raiseSuccessCallback(Object obj) {
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("key0", (Serializable) obj);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = KonySafetyNetApiManager.this.successCallback;
        msg.setData(bundle);
        KonyMain.getLuaHandler().sendMessage(msg);
    }

}
