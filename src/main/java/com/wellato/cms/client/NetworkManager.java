/*
 * Sends form-encoded POST requests to reporting services and turns the raw network result into a
 * success or failure on a ResponseCallback. send builds headers for the request type, copies the
 * caller's request scope with the client context added, and hands both to the shared network
 * utility along with a callback adapter. The adapter treats status 200 or 504 as an answer. It
 * then rejects a body that is not JSON, or one whose opstatus is non-zero. Other outcomes become
 * onFailure with a message.
 */
package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkManager {

    private static INetworkCallback createNetworkCallback(final ResponseCallback callback) {
        return new INetworkCallback() {
            @Override
            public void onNetworkResponseReceived(HashMap responseHashMap, NetworkException networkException) {
                String responseData = null;
                String errorString = null;
                // Starts as an error; only the path where the status is accepted and the body
                // passes checkResponse clears it.
                boolean hasError = true;
                if (responseHashMap != null) {
                    KNYHttpResponse httpResponse = (KNYHttpResponse) responseHashMap.get("httpResponse");
                    // 504 is accepted alongside 200, so a gateway timeout still goes on to body
                    // checking rather than failing outright.
                    if (httpResponse != null && (httpResponse.getStatusCode() == 200 || httpResponse.getStatusCode() == 504)) {
                        byte[] responseBytes = httpResponse.getBody();
                        if (responseBytes != null) {
                            // Decoded with the platform default charset.
                            responseData = new String(responseBytes);
                        }
                        try {
                            if (responseData != null) {
                                // An absent body skips the check and is reported as success with
                                // null data.
                                checkResponse(responseData);
                            }

                            hasError = false;

                        } catch (KonyCMSException kcex) {
                            errorString = kcex.toString();
                            KonyLogger.getSharedInstance().logError(kcex.toString());
                        }

                    } else {
                        if (networkException != null) {
                            errorString = networkException.toString();
                        } else {
                            errorString = "Invalid StatusCode " + httpResponse.getStatusCode();
                        }
                    }
                } else {
                    errorString = networkException.toString();
                }
                if (hasError) {
                    callback.onFailure(errorString);
                } else {
                    callback.onSuccess(responseData);
                }
            }

        };
    }

    public static HashMap<String, String> buildHeaders(RequestType requestType) {
        HashMap<String, String> customHeaders = new HashMap<>();
        // The app key and secret come from appInfo, so ReportConfiguration must be filled before
        // any send.
        customHeaders.put("X-Kony-App-Key", ReportConfiguration.appInfo.get("appkey"));
        customHeaders.put("X-Kony-App-Secret", ReportConfiguration.appInfo.get("appsecret"));
        customHeaders.put("X-Kony-SDK-Type", SdkInfo.getSdkType());
        customHeaders.put("X-Kony-SDK-Version", SdkInfo.getSdkVersion());
        customHeaders.put("X-Kony-Platform-Type", SdkInfo.getPlatform());
        customHeaders.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        // Batched metrics reuse the request id cached in BatchStore; custom metrics and session
        // requests get a fresh id on each call.
        switch (requestType) {
            case TYPE_METRICS:
                customHeaders.put("X-Kony-RequestId", BatchStore.getRequestId());
                break;
            case TYPE_CUSTOM_METRICS:
            case TYPE_SESSION:
                customHeaders.put("X-Kony-RequestId", MetricsParams.generateRequestId());
                break;
        }
        return customHeaders;
    }

    /**
     * Copies into a new map so the caller's map is not modified. Example: null yields a map
     * holding only the context entry, and an existing entry named context is overwritten.
     */
    private static Map<String, Object> withContext(Map<String, Object> constraints) {
        Map<String, Object> requestScope;
        if (constraints == null) {
            requestScope = new HashMap<>(8);
        } else {
            requestScope = new HashMap<>(8);
            requestScope.putAll(constraints);
        }
        requestScope.put("context", KonyCMSClient.getContext());
        return requestScope;
    }

    public static void send(String serviceURL, HashMap<String, String> inputParams, RequestType requestType, Object requestBody, ResponseCallback callback, Map<String, Object> requestScope) {
        HashMap<String, String> headers = buildHeaders(requestType);
        KNYNetworkUtility.POST(serviceURL, inputParams, headers, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, requestBody, createNetworkCallback(callback), withContext(requestScope));
    }

    private static void checkResponse(String responseString) throws KonyCMSException {
        try {
            JSONObject responseJson;
            responseJson = new JSONObject(responseString);

            // A body without opstatus passes. Example: {"opstatus":0} passes, {"opstatus":8}
            // throws, and text that is not a JSON object throws a wrapped JSONException.
            if (responseJson.has("opstatus")) {
                int opStatus = responseJson.getInt("opstatus");
                KonyLogger.getSharedInstance().logInfo("Server responded with opstatus:  " + opStatus);
                if (opStatus != 0) {
                    throw new KonyCMSException("Server responded with invalid opstatus", "-1");
                }
            }
        } catch (NullPointerException | JSONException exp) {
            KonyLogger.getSharedInstance().logError("Error in converting response to JSON object.");
            throw new KonyCMSException("Error in converting response to JSON object." + exp.toString(), exp);
        }
    }
}
