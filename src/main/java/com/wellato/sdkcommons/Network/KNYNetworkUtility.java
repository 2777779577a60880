/*
 * Static entry point for HTTP calls that hands each request to KNYNetworkCore.getResponse together
 * with the caller's callback. POST and PUT first check the integrity option, add a multipart
 * boundary when needed and serialize the body to bytes with a formatter chosen by content type.
 * Every exception raised while preparing or sending is logged and delivered to the callback with a
 * null response instead of being thrown, so callers learn of failures only through the callback.
 * The remaining methods pass SSL configuration and the Android context through to the core and
 * NetworkUtils.
 */
package com.wellato.sdkcommons.Network;

import android.content.Context;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;
import com.wellato.sdkcommons.Network.content.ContentFormatterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class KNYNetworkUtility {

    private static KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();

    /**
     * DELETE and GET send no body and skip the integrity-flag check that POST and PUT run.
     */
    public static void DELETE(String host, Map<String, String> urlParams, HashMap<String, String> headers, INetworkCallback callback, Map<String, Object> options) {
        NetworkException e = null;
        try {
            KNYNetworkCore.getResponse(host, KNYHttpMethod.DELETE, headers, urlParams, null, callback, options);
        } catch (NetworkException e2) {
            e = e2;
            logger.logError(e.getMessage());
            NetworkUtils.notifyCallback(callback, null, e);
        } catch (Exception exception) {
            logger.logError(exception.getMessage());
            NetworkException e3 = NetworkUtils.toNetworkException(exception);
            NetworkUtils.notifyCallback(callback, null, e3);
        }
    }

    public static void GET(String host, Map<String, String> urlParams, HashMap<String, String> headers, INetworkCallback callback, Map<String, Object> options) {
        NetworkException e = null;
        try {
            KNYNetworkCore.getResponse(host, KNYHttpMethod.GET, headers, urlParams, null, callback, options);
        } catch (NetworkException e2) {
            e = e2;
            logger.logError(e.getMessage());
            NetworkUtils.notifyCallback(callback, null, e);
        } catch (Exception exception) {
            logger.logError(exception.getMessage());
            NetworkException e3 = NetworkUtils.toNetworkException(exception);
            NetworkUtils.notifyCallback(callback, null, e3);
        }
    }

    public static void POST(String host, Map<String, String> urlParams, HashMap<String, String> headers, KNYRequestContentType type, Object body, INetworkCallback callback, Map<String, Object> options) {
        NetworkException e = null;
        try {
            // Runs before any work on the body. Because it calls options.containsKey, a null
            // options map throws NullPointerException here, which the generic catch turns into a
            // code-2030 callback error.
            NetworkUtils.validateIntegrityFlag(options);
            // Must run before serialization, so the boundary value is already in the body map and
            // the Content-Type header when the formatter and the core read them.
            Object body2 = applyMultipartBoundary(headers, type, body);
            byte[] rawbody = null;
            // With a null body, rawbody stays null and the request is sent without content.
            if (body2 != null) {
                rawbody = serializeBody(body2, type);
            }
            KNYNetworkCore.getResponse(host, KNYHttpMethod.POST, headers, urlParams, rawbody, callback, options);
        } catch (NetworkException e2) {
            e = e2;
            logger.logError(e.getMessage());
            NetworkUtils.notifyCallback(callback, null, e);
        } catch (Exception exception) {
            logger.logError(exception.getMessage());
            NetworkException e3 = NetworkUtils.toNetworkException(exception);
            NetworkUtils.notifyCallback(callback, null, e3);
        }
    }

    public static void PUT(String host, Map<String, String> urlParams, HashMap<String, String> headers, KNYRequestContentType type, Object body, INetworkCallback callback, Map<String, Object> options) {
        NetworkException e = null;
        try {
            NetworkUtils.validateIntegrityFlag(options);
            Object body2 = applyMultipartBoundary(headers, type, body);
            byte[] rawbody = null;
            if (body2 != null) {
                rawbody = serializeBody(body2, type);
            }
            KNYNetworkCore.getResponse(host, KNYHttpMethod.PUT, headers, urlParams, rawbody, callback, options);
        } catch (NetworkException e2) {
            e = e2;
            logger.logError(e.getMessage());
            NetworkUtils.notifyCallback(callback, null, e);
        } catch (Exception exception) {
            logger.logError(exception.getMessage());
            NetworkException e3 = NetworkUtils.toNetworkException(exception);
            NetworkUtils.notifyCallback(callback, null, e3);
        }
    }

    /**
     * For multipart requests, this changes the caller's own body map and headers map in place. A
     * body that is not a Map throws ClassCastException, which the callers report through the
     * callback. For example, a fresh UUID u puts boundaryCondition=u into the body and sets
     * Content-Type to "multipart/form-data; boundary=u".
     */
    private static Object applyMultipartBoundary(HashMap<String, String> headers, KNYRequestContentType type, Object body) {
        if (type == KNYRequestContentType.KNYRequestContentTypeMultipart) {
            Map<String, Object> multipartParam = (Map) body;
            String boundaryValue = NetworkUtils.generateRequestId();
            multipartParam.put("boundaryCondition", boundaryValue);
            headers.put("Content-Type", "multipart/form-data; boundary=" + boundaryValue);
            body = multipartParam;
        }
        return body;
    }

    /**
     * The formatter is picked by content type. Its NetworkException reaches the callback unchanged
     * through the first catch.
     */
    private static byte[] serializeBody(Object body, KNYRequestContentType type) throws NetworkException {
        return ContentFormatterFactory.getFormatter(type).format(body);
    }

    public static void configureSSLApplicationProperties(Properties applicationProperties) {
        KNYNetworkCore.configureSSLApplicationProperties(applicationProperties);
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        return KNYNetworkCore.getSSLSocketFactory();
    }

    /**
     * The stored context is what NetworkUtils.getContext returns, and isLargeScreen dereferences
     * it, so it must be set before that is used.
     */
    public static void setApplicationContext(Context context) {
        NetworkUtils.setContext(context);
    }

    public static void verifySSLPublicKeyPins(SSLSocket socket, String serverHost) throws NetworkException {
        KNYNetworkCore.verifySSLPublicKeyPins(socket, serverHost);
    }
}
