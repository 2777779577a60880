/*
 * Keeps process-wide headers and query parameters in two static ConcurrentHashMaps, reached
 * through a lazily created singleton. Adds merge entries in, with a repeated key overwriting the
 * old value. Getters return HashMap copies, so changes to a returned map never reach the store.
 * ConcurrentHashMap rejects null keys and values, so adding a null entry or removing a null key
 * throws NullPointerException.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestParamStore {


    private static ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<>();

    private RequestParamStore() {
    }

    private static class SharedInstanceHolder {
        private static final RequestParamStore instance = new RequestParamStore();

        private SharedInstanceHolder() {
        }
    }

    public static RequestParamStore getInstance() {
        return SharedInstanceHolder.instance;
    }

    public Map<String, String> getHeaders() {
        // Snapshot taken at call time; headers added later do not appear in it.
        return new HashMap<>(headers);
    }

    public void removeHeader(String key) {
        KNYLoggerUtility.getSharedInstance().logDebug("removing header for header key " + key);
        headers.remove(key);
    }

    /**
     * Each header map's entries go into the store one by one; a concurrent reader may see only
     * some of them.
     */
    public void addHeaders(HashMap<String, String> header) {
        KNYLoggerUtility.getSharedInstance().logDebug("Adding header " + header);
        headers.putAll(header);
    }

    public Map<String, String> getQueryParams() {
        return new HashMap<>(queryParams);
    }

    public void removeQueryParam(String key) {
        KNYLoggerUtility.getSharedInstance().logDebug("Removing query param for key " + key);
        queryParams.remove(key);
    }

    /**
     * Despite the parameter name, the entries go into the query-parameter map.
     */
    public void addQueryParams(HashMap<String, String> header) {
        KNYLoggerUtility.getSharedInstance().logDebug("Adding query param " + header);
        queryParams.putAll(header);
    }

    public void removeAllHeaders() {
        KNYLoggerUtility.getSharedInstance().logDebug("Removing all headers");
        headers.clear();
    }

    public void removeAllQueryParams() {
        KNYLoggerUtility.getSharedInstance().logDebug("Removing all query params");
        queryParams.clear();
    }
}
