package com.wellato.logger.NetworkPersistor;

import com.wellato.logger.LogUtils.LoggerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides the Api's for Adding/Removing and Querying 
 * the Global Query Params/Headers List.
 */
public class NetworkGlobalParams {
	/**
	 * Both maps are static, so every caller shares one set of headers and query params whatever
	 * instance it holds.
	 */
	private static ConcurrentHashMap <String,String> globalHeaders = new ConcurrentHashMap <>();
	private static ConcurrentHashMap <String,String> globalQueryParams = new ConcurrentHashMap <>();
	
	/**
	 * singleton creation
	 */
	private static class GlobalNetworkParamsSingleton {
		/**
		 * The holder class is loaded only when getInstance first runs, and class loading makes the
		 * creation happen once across threads.
		 */
		private static final NetworkGlobalParams INSTANCE = new NetworkGlobalParams();

	}
	
	/**
	 *  Private constructor to prevent creating objects from other classes
	 */
	private NetworkGlobalParams(){
	}
	
	/**
	 * @return Singleton instance of this class
	 */
	public static NetworkGlobalParams getInstance() {
		return GlobalNetworkParamsSingleton.INSTANCE;
	}
	
	/**
	 * Adds a HashMap of headers to the Network Logger header list
	 * 
	 * @param headers The headers that needs to be added to logger header list
	 */	
	public void addHeaders(HashMap<String, String> headers) {
		LoggerUtils.log("Adding header "+headers);
		// ConcurrentHashMap rejects null keys and values, so a null entry in headers makes putAll
		// throw; a null map also throws.
		globalHeaders.putAll(headers);
	}
	
	/**
	 * Removes a header from the Network Logger header list  
	 * 
	 * @param headerKey Header key that has to be removed from the logger header list
	 */
	public void removeHeader(String headerKey) {
		LoggerUtils.log("removing header for header key "+headerKey);
		// A null key throws, because ConcurrentHashMap does not accept null keys.
		globalHeaders.remove(headerKey);
	}
	
	/**
	 * Adds a HashMap of query params to the Network Logger query param list
	 * 
	 * @param queryParameter The query params that needs to be added to logger query param list
	 */
	public void addQueryParams(HashMap<String, String> queryParameter) {
		LoggerUtils.log("Adding query param "+queryParameter);
		// The same null rules as addHeaders apply here.
		globalQueryParams.putAll(queryParameter);
	}
	
	/**
	 * Removes a query param from the Network Logger query param list  
	 * 
	 * @param paramKey query param key that has to be removed from the logger query param list
	 */
	public void removeQueryParam(String paramKey) {
		LoggerUtils.log("Removing query param for key "+paramKey);
		globalQueryParams.remove(paramKey);
	}
	
	/**
	 * Returns the headers list from the Network Logger header list
	 * 
	 * @return (Map<String, String>) The headers from the logger header list
	 */
		
	public Map<String, String> getHeaders() {
		// Returns a copy, so later changes by the caller do not reach the shared map, and changes
		// made elsewhere after this call do not show in the copy.
		return new HashMap<String, String>(globalHeaders);
	}
	
	/**
	 * Returns the query param list from the Network Logger query param list
	 * 
	 * @return (Map<String, String>) The query params from the logger query param list
	 */
	public Map<String, String> getQueryParams() {
		// Returns a copy for the same reason as getHeaders.
		return new HashMap<String, String>(globalQueryParams);
	}
	
	/**
	 * Removes all headers from the Network Logger header list 
	 */
	public void removeHeaders() {
		LoggerUtils.log("Removing all headers");
		globalHeaders.clear();
	}
	
	/**
	 * clear all global query params from the Network Logger query param list
	 */
	public void removeQueryParams() {
		LoggerUtils.log("Removing all query params");
		globalQueryParams.clear();
	}
	
	
}
