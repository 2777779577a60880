/*
 * Sends metrics data as form-encoded POSTs through KNYNetworkUtility and translates each raw
 * response into a call on the caller's INetworkMetricsCallback. Headers combine the app key and
 * secret from KonyCMSSettings.appConfiguration, the SDK identity from KonyCMSVersion, and a
 * request ID chosen by metrics type. The caller's extra options are merged with the client
 * context. The wrapping callback checks the body of a 200 or 504 response for a zero opstatus and
 * reports other statuses or transport errors through onError.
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

/**
 * <p>
 * MetricsNetworkUtility class handles all network calls for sending Metrics / Custom Metrics.
 * It converts getHeaders based on metric type.
 * Returns network callback to be called appropriately.
 * </p>
 */
class MetricsNetworkUtility {

    /**
     * Nothing is returned; the outcome arrives only through networkCallback, called from the
     * handler built by getNetworkCallbackHandler.
     */
    public static void POST(String url, HashMap<String, String> urlParamsMap, MetricsRequestType metricsType, Object args, final INetworkMetricsCallback networkCallback, Map<String, Object> extraOptions) {

        HashMap<String, String> headers = getHeaders(metricsType);

        KNYNetworkUtility.POST(url, urlParamsMap, headers, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, args, getNetworkCallbackHandler(networkCallback), getConsolidatedOptions(extraOptions));
    }

    private static Map<String, Object> getConsolidatedOptions(Map<String, Object> extraOptions) {
        Map<String, Object> options = new HashMap<String, Object>(8);
        if (extraOptions != null)
            options.putAll(extraOptions);
        options.put("context", KonyCMSClient.getContext());
        // The fixed context and skipMessageIntegrity entries are put after the caller's options,
        // so they override same-named keys passed in extraOptions.
        options.put("skipMessageIntegrity", true);
        return options;
    }

    /**
     * KonyCMSSettings.appConfiguration must be set before this is called, because a null map
     * throws NullPointerException on the first header; a null optionID also throws at the switch.
     */
    public static HashMap<String, String> getHeaders(MetricsRequestType optionID) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Kony-App-Key", KonyCMSSettings.appConfiguration.get("appkey"));
        headers.put("X-Kony-App-Secret", KonyCMSSettings.appConfiguration.get("appsecret"));
        headers.put("X-Kony-SDK-Type", KonyCMSVersion.getSdkType());
        headers.put("X-Kony-SDK-Version", KonyCMSVersion.getSdkVersion());
        headers.put("X-Kony-Platform-Type", KonyCMSVersion.getPlatformType());
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        switch (optionID) {
            case TYPE_METRICS:
                // Metrics batches reuse the shared batch ID, the value updateBatchWithRequestID
                // writes into the stored rows, while custom metrics and session posts each get a
                // fresh UUID.
                headers.put("X-Kony-RequestId", BatchEventManager.getRequestID());
                break;

            case TYPE_CUSTOM_METRICS:
                headers.put("X-Kony-RequestId", MetricsUtility.generateUUID());
                break;

            case TYPE_SESSION:
                headers.put("X-Kony-RequestId", MetricsUtility.generateUUID());
                break;

            default:
                break;
        }
        return headers;
    }

    private static INetworkCallback getNetworkCallbackHandler(final INetworkMetricsCallback networkCallback) {
        INetworkCallback networkCb = new INetworkCallback() {
            @Override
            public void onNetworkResponseReceived(HashMap responseMap, NetworkException error) {

                String res = null;
                boolean isError = false;


                if (responseMap != null) {
                    // check for response code
                    KNYHttpResponse response = (KNYHttpResponse) responseMap.get("httpResponse");
                    // A 504 is handled like a 200: a body, if present, goes through the opstatus
                    // check, and a 504 with no body calls onSuccess with null.
                    if (response != null && (response.getStatusCode() == 200 || (response.getStatusCode() == 504))) {
                        byte[] body = response.getBody();
                        // The bytes are decoded with the platform default charset.
                        if (body != null)
                            res = new String(body);
                        if (res != null) {

                            try {
                                validateOpStatus(res);
                            } catch (KonyCMSException exc) {
                                res = exc.toString();
                                KonyLogger.getSharedInstance().logError(res);
                                isError = true;
                            }
                        }
                    } else {
                        isError = true;
                        // A non-null transport error takes precedence over the status code for the
                        // error text.
                        if (error != null) {
                            res = error.toString();
                        } else {
                            res = "Invalid StatusCode " + response.getStatusCode();
                        }

                    }
                } else {
                    res = error.toString();
                    isError = true;
                }

                if (isError) {
                    networkCallback.onError(res);
                } else {
                    // onSuccess receives the raw body text unchanged, or null when the body was
                    // empty.
                    networkCallback.onSuccess(res);
                }
            }
        };

        return networkCb;
    }

    private static void validateOpStatus(String response) throws KonyCMSException {
        try {
            JSONObject jsonBody = new JSONObject(response);
            // A body without opstatus passes; only a present value other than 0 fails, so
            // {"opstatus":0} succeeds and {"opstatus":1} leads to onError.
            if (jsonBody.has("opstatus")) {
                int optStatus = jsonBody.getInt("opstatus");
                KonyLogger.getSharedInstance().logInfo("Server responded with opstatus:  " + optStatus);
                if (optStatus != 0) {
                    throw (new KonyCMSException("Server responded with invalid opstatus", "-1"));
                }
            }
        } catch (NullPointerException | JSONException e) {
            KonyLogger.getSharedInstance().logError("Error in converting response to JSON object.");
            throw (new KonyCMSException("Error in converting response to JSON object." + e.toString(), e));
        }
    }

}
