/*
 * Keeps process-wide request headers and query parameters in two static concurrent maps behind one
 * singleton, so every caller adds to, removes from and reads the same sets. Adds merge into the
 * existing entries and overwrite values for keys already present. Reads return a HashMap snapshot,
 * so later changes to the store do not show in a map already returned, and edits to that map do
 * not reach the store.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KNYGlobalNetworkParams {

	/**
	 * ConcurrentHashMap rejects null keys and values, so passing a map that holds one makes the
	 * add methods throw NullPointerException.
	 */
	private static ConcurrentHashMap<String, String> globalHeaders = new ConcurrentHashMap<String, String>();
	private static ConcurrentHashMap<String, String> globalQueryParams = new ConcurrentHashMap<String, String>();
	
	private KNYGlobalNetworkParams() {
	}

	public static KNYGlobalNetworkParams getInstance() {
		return KNYGlobalNetworkParamsSingleton.INSTANCE;
	}

	public void addHeaders(HashMap<String, String> headers) {
		KNYLoggerUtility.getSharedInstance().logDebug("Adding header " + headers);
		globalHeaders.putAll(headers);
	}

	public void removeHeader(String headerKey) {
		KNYLoggerUtility.getSharedInstance().logDebug("removing header for header key " + headerKey);
		// Removing a key that is not present leaves the map unchanged.
		globalHeaders.remove(headerKey);
	}

	public void addQueryParams(HashMap<String, String> queryParameter) {
		KNYLoggerUtility.getSharedInstance().logDebug("Adding query param " + queryParameter);
		globalQueryParams.putAll(queryParameter);
	}

	public void removeQueryParam(String paramKey) {
		KNYLoggerUtility.getSharedInstance().logDebug("Removing query param for key " + paramKey);
		globalQueryParams.remove(paramKey);
	}

	public Map<String, String> getHeaders() {
		return new HashMap<String, String>(globalHeaders);
	}

	public Map<String, String> getQueryParams() {
		return new HashMap<String, String>(globalQueryParams);
	}

	public void removeHeaders() {
		KNYLoggerUtility.getSharedInstance().logDebug("Removing all headers");
		globalHeaders.clear();
	}

	public void removeQueryParams() {
		KNYLoggerUtility.getSharedInstance().logDebug("Removing all query params");
		globalQueryParams.clear();
	}

	// Lazy-loaded singleton class
	private static class KNYGlobalNetworkParamsSingleton {

		private final static KNYGlobalNetworkParams INSTANCE = new KNYGlobalNetworkParams();
	}
}
