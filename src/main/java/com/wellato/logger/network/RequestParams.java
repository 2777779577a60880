/*
 * Process-wide store of extra headers and query params that NetworkLogger adds to every request.
 * Both maps are static ConcurrentHashMaps shared through the lazily created holder singleton, and
 * every change is logged internally.
 */
package com.wellato.logger.network;

import com.wellato.logger.util.LoggerUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a singleton class that keeps track of global header params and query
 * params of a session. Every network call will get the query params and header
 * params based on values set in this class.
 * 
 */
public class RequestParams {
    /**
     * ConcurrentHashMap rejects null keys and values, so add, remove or putAll with a null key or
     * value throws NullPointerException.
     */
    private static ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<String, String>();
    private static ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<String, String>();

    private static class InstanceHolder {
        private static final RequestParams instance = new RequestParams();
    }

    public static RequestParams getInstance() {
        return InstanceHolder.instance;
    }

    private RequestParams() {
    }

    /**
     * Returns a copy, so callers can change the result without touching the shared map, and later
     * changes do not show up in the copy.
     */
    public Map<String, String> getHeaders() {
        return new HashMap<String, String>(headers);
    }

    public void removeHeader(String key) {
        LoggerUtil.logInternal("removing header for header key " + key);
        headers.remove(key);
    }
    
    /**
     * Merges the given entries into the shared map, and an existing key takes the new value.
     */
    public void addHeaders(HashMap<String, String> header) {
        LoggerUtil.logInternal("Adding header " + header);
        headers.putAll(header);
    }

    /**
     * Snapshot copy, as with getHeaders. NetworkLogger reads it once per request.
     */
    public Map<String, String> getQueryParams() {
        return new HashMap<String, String>(queryParams);
    }

    public void removeQueryParam(String key) {
        LoggerUtil.logInternal("Removing query param for key " + key);
        queryParams.remove(key);
    }

    public void addQueryParams(HashMap<String, String> queryParam) {
        LoggerUtil.logInternal("Adding query param " + queryParam);
        queryParams.putAll(queryParam);
    }

    /**
     * Clearing affects every later request, since the maps are shared process-wide.
     */
    public void clearHeaders() {
        LoggerUtil.logInternal("Removing all headers");
        headers.clear();
    }

    public void clearQueryParams() {
        LoggerUtil.logInternal("Removing all query params");
        queryParams.clear();
    }
}
