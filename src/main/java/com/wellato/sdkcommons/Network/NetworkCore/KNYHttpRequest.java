package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a standard HTTP request with url, http method, request headers etc
 */
public class KNYHttpRequest {
    private URL url;
    private KNYHttpMethod method;
    private Map<String, String> headers;
    private byte[] body;

    /**
     * Constructs a HTTP GET request
     *
     * @param url URLString
     * @throws NetworkException
     */
    public KNYHttpRequest(String url) throws NetworkException {
        this(url, KNYHttpMethod.GET);
    }

    /**
     * Constructs a HTTP request with URL string and a HTTP Method
     * @throws NetworkException
     */
    public KNYHttpRequest(String url, KNYHttpMethod method) throws NetworkException {
        setUrl(url);
        this.method = method;

        KNYLoggerUtility.getSharedInstance().logDebug("HTTPRequest intialised with url: " + url + " and http method: " + method.toString());
    }

    private void setUrl(String url)  throws NetworkException{
        try {
            // The URL is only parsed here; no connection is opened.
            this.url = new URL(url);
        } catch (MalformedURLException exception) {
            throw new NetworkException(KNYNetworkErrorCodes.EC_NW_INVALID_URL,"SDKCommonsDomain","The url used is invalid",exception);
        }
    }

    /**
     * Returns the http body
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * Returns the headers of request
     */
    public Map<String, String> getHeaders() {
        if (headers != null) {
            // Callers get a read-only view. Use setHeaders to modify headers.
            return Collections.unmodifiableMap(headers);
        }
        // When no header has been set, a fresh empty map is returned, so changes to it are lost.
        return new HashMap<>(32);
    }

    /**
     * Method to return the http method
     */
    public KNYHttpMethod getMethod() {
        return method;
    }

    /**
     * Method to get the request url
     */
    public URL getUrl() {
        return url;
    }

    /**
     * Method to set the body to a request
     */
    public void setBody(byte... body) {
        // The array is stored as given, so later changes by the caller show up in the request.
        this.body = body;
    }

    /**
     * This function used to set request headers
     */
    public void setHeaders(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>(32);
        }
        // A header key that already exists keeps only the latest value.
        headers.put(key, value);
    }

    /**
     * Method to set the http method
     */
    public void setMethod(KNYHttpMethod method) {
        this.method = method;
    }
}
