package com.wellato.logger.NetworkPersistor;

import com.wellato.logger.Constants.GlobalRequestParamType;
import com.wellato.logger.LogUtils.LoggerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * aim of this class is to provide some job related so separating them from main classes
 */
public final class NetworkPersistorUtil {
	/**
	 * made private to prevent creating objects from other class.
	 */
	private NetworkPersistorUtil(){}
	
	/**
	 * url to which the logs have to be sent
	 */
	private static String url;
	
	/**
	 * Maximum number of lines to be buffered, after that oldest one will be dequeued
	 */
	private static long maxBufferSize = 110;
	
	/**
	 * KNYClaims token to be sent for the request
	 */
	private static String claimsToken;
	
	/**
	 * initializes the url to be sent to server to specified url.
	 * @param urlRecieved is the url to which this class should send logs recieved.
	 */
	public static void setURL(String urlRecieved)
	{
		url = urlRecieved;
	}
	
	/**
	 * initializes the maximum buffer size to number specified.
	 * @param size defines the maximum number of log records to be buffered.
	 * after this max limit, oldest ones will be removed.
	 */
	public static void setMaxBufferSize(long size)
	{
		maxBufferSize = size;
	}
	
	/**
	 * initializes KNYClaims token
	 * @param _cliamsToken
	 */
	public static void setClaimsToken(String _cliamsToken) {
		claimsToken = _cliamsToken;
	}
	
	/**
	 * url getter
	 * @return url to which log needs to be sent to.
	 */
	public static String getURL()
	{
		return url;
	}
	
	/**
	 * max buffer size getter
	 * @return number of logs that can be buffered locally before dequeue operation.
	 */
	public static long getMaxBufferSize()
	{
		return maxBufferSize;
	}
	
	/**
	 * KNYClaim token Getter
	 * @return the claims token that client will send.
	 */
	public static String getClaimsToken() {
		return claimsToken;
	}
	
	/**
	 * Returns true only for the exact names of the two GlobalRequestParamType constants; the match
	 * is case-sensitive and throws on a null paramType.
	 */
	public static boolean isValidGlobalRequestParamType(String paramType)
	{ 
		// Compares against the enum names rather than parsing with valueOf, so an unknown value
		// gives false instead of an exception.
		return paramType.equals(GlobalRequestParamType.headers.name()) || paramType.equals (GlobalRequestParamType.queryparams.name());	
	}
	
	
	/**
	 * This method is used to encode dictionary to String
	 *
	 * @param parameters dictionary of url parameters
	 * @return url encoded String
	 */
	public static String getEncodedStringFromDictionary(Map<String, Object> parameters) {

		StringBuilder queryString = new StringBuilder("");
		String mapKey;
		Object mapValue;
		// Builds "k1=v1&k2=v2" with one '&' after every entry; the last '&' is cut off afterwards.
		for (Map.Entry<String, Object> mapEntry : parameters.entrySet()) {
			try {
				mapKey = mapEntry.getKey();
				mapValue = mapEntry.getValue();

				// Only String values are URL-encoded; other values, including null which becomes
				// "null", are appended with String.valueOf as they are.
				if(!(mapValue instanceof String)) {
					queryString.append(mapKey).append('=').append(String.valueOf(mapValue));
				} else {
					queryString.append(mapKey).append('=')
							.append(URLEncoder.encode(mapValue.toString(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				LoggerUtils.log("Error while encoding params. So we are ignoring the  params with name: "
						+ mapEntry.getKey());
				LoggerUtils.log("value: " + mapEntry.getValue());
			}
			queryString.append('&');
		}

		// For an empty map the builder stays empty, so nothing is deleted and "" is returned.
		int length = queryString.length();

		if (length > 0) {
			queryString.delete(length - 1, length);
		}

		return queryString.toString();
	}
}
