/*
 * Entry point for app HTTP calls. getResponse checks query values and connectivity, then builds a
 * KNYHttpRequest whose URL, headers and body merge stored RequestParamStore values with the
 * caller's. It adds the integrity header when that is enabled for the host and hands the request
 * to KNYHttpServiceInvoker. The listener acts only at EndRequest: it updates the log level from
 * the response, optionally verifies response integrity, turns non-2xx statuses into errors and
 * passes the response and integrity status to the callback. SSL helpers expose the configured
 * socket factory and run public key pin checks.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.NetworkUtils;
import com.wellato.sdkcommons.Network.RequestParamStore;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The API interface between Application and Network Layer.<br>
 * <p>
 * This class has static methods to process HTTP Requests and configure the network library with various parameters
 */

public final class KNYNetworkCore {
    private static final KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    /**
     * The stored and the given query parameters are added to the url
     *
     * @param urlString   urlString
     * @param queryParams queryParams
     * @return String
     * @throws NetworkException
     */
    private static String buildUrlWithParams(String urlString, Map<String, String> queryParams) throws NetworkException {
        StringBuilder finalParams = new StringBuilder("");
        StringBuilder buildQueryParams = new StringBuilder("");
        Map<String, Object> localListOfQueryParams = new HashMap<>();
        Map<String, Object> listOfQueryParams = new HashMap<>();

        // finalUrl and finalParams are the same builder, so appending to finalUrl grows the string
        // that is returned.
        StringBuilder finalUrl = finalParams.append(urlString);

        // Stored query parameters go in first, so a caller parameter with the same name replaces
        // the stored one in the merged map.
        listOfQueryParams.putAll(RequestParamStore.getInstance().getQueryParams());

        if (!listOfQueryParams.isEmpty()) {
            localListOfQueryParams.putAll(listOfQueryParams);
        }
        if (queryParams != null && !queryParams.isEmpty()) {
            localListOfQueryParams.putAll(queryParams);
        }
        // With no parameters from either source the URL comes back unchanged, with no trailing
        // '?'.
        if (!localListOfQueryParams.isEmpty()) {
            StringBuilder queryString = buildQueryParams.append(NetworkUtils.buildQueryString(localListOfQueryParams));
            // Any '?' already present switches the separator: "/p?a=1" becomes "/p?a=1&" plus the
            // built query string, while "/p" becomes "/p?" plus it.
            char startCharacter = (urlString.contains("?") ? '&' : '?');
            finalUrl = finalUrl.append(startCharacter);
            finalUrl.append(queryString);
        }
        return finalUrl.toString();
    }

    /**
     * The stored and the given headers are added to the request
     */
    private static void applyHeaders(HashMap<String, String> headers, KNYHttpRequest request) {
        Map<String, String> requestHeaders = new HashMap<>();
        // Stored headers first, then caller headers, so the caller's value wins on a shared name;
        // the log level header stored by updateLogLevel reaches later requests through this merge.
        requestHeaders.putAll(RequestParamStore.getInstance().getHeaders());
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        // Retrieve a collection view of the mappings contained in this map.
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            request.setHeaders(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The request body is set to the request
     */
    private static void applyBody(byte[] body, KNYHttpRequest request) {
        // A null or zero-length array leaves the request body unset, so getBody returns null for
        // it.
        if (body != null && body.length > 0) {
            request.setBody(body);
        }
    }

    /**
     * This function uses Connectivity Manager to understand if the network call can be made or not.
     *
     * @return boolean
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available; with no active network the
        // result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Updates the Logger's log level depending on the headers
     * If the header X-KONY-DEVICE-LOG-LEVEL is present in the response headers, the function will update the Log Level accordingly
     */
    private static void updateLogLevel(Map<String, List<String>> headers) {
        if (headers == null) return;
        if (headers.containsKey("X-KONY-DEVICE-LOG-LEVEL") && headers.get("X-KONY-DEVICE-LOG-LEVEL") != null) {
            // Only the first value of the header is used.
            final String logLevel = headers.get("X-KONY-DEVICE-LOG-LEVEL").get(0);
            KNYLoggerUtility.setLogLevel(logLevel);

            // OFF removes the stored header so later requests stop sending it; any other level is
            // stored and sent with each later request.
            if (logLevel.equalsIgnoreCase("OFF")) {
                RequestParamStore.getInstance().removeHeader("X-KONY-DEVICE-LOG-LEVEL");
            } else {
                RequestParamStore.getInstance().addHeaders(new HashMap<String, String>() {{
                    put("X-KONY-DEVICE-LOG-LEVEL", logLevel);
                }});
            }
        }
    }

    /**
     * Provides the mechanism to sets up an SSL configuration
     */
    public static void configureSSLApplicationProperties(Properties properties) {
        // Both managers get the same Properties object, the socket factory first and then the
        // pinning manager.
        KNYSSLSocketFactory.configure(properties);
        KNYPublicKeyPinningManager.configure(properties);
    }

    /**
     * Network call for HttpRequest with query and headers.<br>
     *
     * @param networkCallback Calls {@link INetworkCallback#onNetworkResponseReceived(Map, NetworkException)}
     *                        with the data received and the corresponding errors encountered
     * @throws NetworkException
     */
    public static void getResponse(@NonNull final String urlString, @NonNull final KNYHttpMethod httpMethod,
                                   final HashMap<String, String> headers, final Map<String, String> query,
                                   final byte[] body, final INetworkCallback networkCallback,
                                   @NonNull final Map<String, Object> additionalParams) throws NetworkException {
        // Query values are checked before anything else; a failure is reported through the
        // callback on the calling thread, with no connectivity test and no request.
        if (query != null && !NetworkUtils.areValidStringValues(query)) {
            NetworkException networkException = new NetworkException(KNYNetworkErrorCodes.EC_NW_GENERIC_NETWORK_ERROR,
                    "SDKCommonsDomain", "Query params values sent are either null/empty string.", null);
            if (networkCallback != null) {
                networkCallback.onNetworkResponseReceived(null, networkException);
            } else {
                loggerUtility.logWarning("Callback not provided.");
            }
            return;
        }
        // The merged URL goes to the overload without query parameters, which performs the
        // connectivity check and the call.
        final String urlWithParams = buildUrlWithParams(urlString, query);
        getResponse(urlWithParams, httpMethod, headers, body, networkCallback, additionalParams);
    }

    /**
     * Network call for HttpRequest.<br>
     *
     * @param networkCallback Calls {@link INetworkCallback#onNetworkResponseReceived(Map, NetworkException)}
     *                        with the data received and the corresponding errors encountered
     * @throws NetworkException
     */

    public static void getResponse(@NonNull final String urlString, @NonNull final KNYHttpMethod httpMethod, final HashMap<String,
            String> headers, final byte[] body, final INetworkCallback networkCallback, @NonNull final Map<String, Object> additionalParams) throws NetworkException {
        // The same "context" entry is read again by KNYHttpServiceInvoker to start the service.
        Context context = (Context) additionalParams.get("context");
        boolean isNetworkAvailable = isNetworkAvailable(context);
        if (isNetworkAvailable) {
            // Start time for the elapsed-time performance log written when EndRequest arrives.
            final long t1 = System.currentTimeMillis();
            KNYHttpRequest request = new KNYHttpRequest(urlString, httpMethod);
            KNYLoggerUtility.getSharedInstance().logPerformance("Initialize");

            applyBody(body, request);
            applyHeaders(headers, request);
            // Runs after the body and headers are applied, so buildRequestSignature receives the
            // request with its final body and headers.
            KNYHTTPMessageIntegrityManager.applyIntegrityCheck(request, additionalParams);
            KNYLoggerUtility.getSharedInstance().logDebug("Request body of network call : " + body);

            //Passed request and additionalParams called KNYHttpServiceInvoker constructor
            KNYHttpServiceInvoker httpServiceInvoker = new KNYHttpServiceInvoker(request, additionalParams);
            // invoke returns after starting a background thread, so getResponse returns before
            // this listener receives any phase.
            httpServiceInvoker.invoke(new KNYHttpServiceInvokerCompletionListener() {
                @Override
                public void knyHTTPServiceCompletionHandler(KNYHttpResponse httpResponse, KNYHttpRequest httpRequest, KNYHttpServicePhase servicePhase, NetworkException networkException) {
                    // Only EndRequest leads to a callback; every other phase reported to this
                    // listener is ignored.
                    if (servicePhase == KNYHttpServicePhase.EndRequest) {
                        // Stays notDone unless integrity is enabled, the host is allowed and
                        // "validateResp" is true in the integrity properties.
                        KNYIntegrityCheckStatus integrityCheckStatus = KNYIntegrityCheckStatus.notDone;
                        if (networkException == null) {
                            if (httpResponse != null) {
                                updateLogLevel(httpResponse.getHeaders());
                                // Integrity is checked before the status code, so a non-2xx
                                // response still receives an integrity status.
                                if (KNYHTTPMessageIntegrityManager.shouldValidateResponse(httpRequest, additionalParams)) {
                                    integrityCheckStatus = KNYHTTPMessageIntegrityManager.checkResponseIntegrity(httpResponse, httpResponse.getBody(), httpRequest);
                                }
                                // Statuses 200 through 299 pass; for example 204 passes, while 304
                                // or 500 produces EC_NW_GENERIC_NETWORK_ERROR and the response is
                                // still put into the result map.
                                if (httpResponse.getStatusCode() < 200 || httpResponse.getStatusCode() > 299) {
                                    networkException = new NetworkException(KNYNetworkErrorCodes.EC_NW_GENERIC_NETWORK_ERROR, "SDKCommonsDomain",
                                            "Network call to server failed with Http Status Code : " + httpResponse.getStatusCode(), null);
                                }
                            } else {
                                loggerUtility.logError("Network layer threw neither error or populated response.");
                                networkException = new NetworkException(KNYNetworkErrorCodes.EC_NW_GENERIC_NETWORK_ERROR, "SDKCommonsDomain",
                                        "Network layer threw neither error or populated response.", null);
                            }
                        } else {
                            // An exception from the lower layer is passed on unchanged and the
                            // response is not examined.
                            loggerUtility.logError("Error occurred in network call. " + networkException.toString());
                        }
                        KNYLoggerUtility.getSharedInstance().logPerformance(KNYPerformanceUtils.getElapsedTimeSince(t1));
                        if (networkCallback != null) {
                            // The map is sent even when networkException is set, holding whatever
                            // response the phase delivered under "httpResponse" and the status
                            // under "IntegrityStatus".
                            HashMap<String, Object> responseMap = new HashMap<>();
                            responseMap.put("httpResponse", httpResponse);
                            responseMap.put("IntegrityStatus", integrityCheckStatus);
                            networkCallback.onNetworkResponseReceived(responseMap, networkException);
                        } else {
                            loggerUtility.logWarning("Callback not provided.");
                        }
                    }
                }
            });
        } else {
            loggerUtility.logError("Network not reachable.");
            // Reported on the calling thread before any request object is built.
            NetworkException networkException = new NetworkException(KNYNetworkErrorCodes.EC_NW_CANNOT_CONNECT_TO_HOST,
                    "SDKCommonsDomain", "Unable to connect to host", null);
            if (networkCallback != null) {
                networkCallback.onNetworkResponseReceived(null, networkException);
            } else {
                loggerUtility.logWarning("Callback not provided.");
            }
        }
    }
    /**
     * Returns the SSL Socket factory which is built using the properties provided via configuration
     *
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        return KNYSSLSocketFactory.getSocketFactory();
    }

    /**
     * Validates public pinning key for the given SSLSocket
     *
     * @throws NetworkException
     */
    public static void verifySSLPublicKeyPins(SSLSocket sslSocket, String host) throws NetworkException {
        // With pinning disabled the method returns without checking anything.
        if (KNYPublicKeyPinningManager.isPinningEnabled()) {
            KNYPublicKeyPinningManager publicKeyPinningManager = new KNYPublicKeyPinningManager();
            try {
                // Validates public pinning key for the sslSocket
                publicKeyPinningManager.handlePinning(host, sslSocket.getSession());
            } catch (GeneralSecurityException | SSLException e) {
                String errorMessage = String.format("Network call to '%s' failed due to security related issues : %s"
                        , host, e.getMessage());
                KNYLoggerUtility.getSharedInstance().logError(errorMessage);
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                // Only GeneralSecurityException and SSLException are wrapped, as
                // EC_NW_SECURITY_ERROR with the original as cause; other runtime exceptions pass
                // through as they are.
                throw new NetworkException(KNYNetworkErrorCodes.EC_NW_SECURITY_ERROR, "SDKCommonsDomain", errorMessage, e);
            }
        }
    }
}
