/*
 * Static holder for the session id (used by NetworkLogger as the base URL), the auth token, and a
 * timeout value that LogBuffer also uses as its capacity. It also provides helpers to build a
 * query string and to recognise the two global parameter type names. All state is static and
 * unsynchronized.
 */
package com.wellato.logger.network;

import com.wellato.logger.Constants.GlobalRequestParamType;
import com.wellato.logger.util.LoggerUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class RequestUtils {
	private static String sessionId;

	private static String authToken;
	/**
	 * Default 110. LogBuffer reads this as its maximum entry count and initial capacity.
	 */
	private static long timeout = 110;

	public static void setSessionId(String sid) {
		sessionId = sid;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setAuthToken(String token) {
		authToken = token;
	}

	public static String getAuthToken() {
		return authToken;
	}
	
	public static void setTimeout(long t) {
		timeout = t;
	}
	
	public static long getTimeout() {
		return timeout;
	}
	
	/**
	 * Joins the entries as key=value pairs separated by '&'. String values are URL-encoded in
	 * UTF-8 and other values go through String.valueOf unencoded. For example, {a: "x y", n: 5}
	 * gives "a=x+y&n=5", in the map's iteration order. An empty map gives "".
	 */
	public static String encodeParams(Map<String, Object> aRequestParams) {
		StringBuilder encodedParams = new StringBuilder("");

		for (Map.Entry<String, Object> param : aRequestParams.entrySet()) {
			try {
				String key = param.getKey();
				Object val = param.getValue();
				if (val instanceof String) {
					encodedParams.append(key).append('=')
							.append(URLEncoder.encode((val.toString()), "UTF-8"));
				} 
				else {
					encodedParams.append(key).append('=').append(String.valueOf(val));
				}
				
			} catch (UnsupportedEncodingException ex) {
				LoggerUtil
						.logInternal("Error while encoding params. So we are ignoring the  params with name: "
								+ param.getKey());
				LoggerUtil.logInternal("value: " + param.getValue());
			}
			// Each pair gets a trailing '&', and the step after the loop removes the final one.
			encodedParams.append('&');
		}
		// Drop the trailing '&'
		int indexTofindLastComma = encodedParams.length();
		if (indexTofindLastComma > 0) {
			encodedParams.delete(indexTofindLastComma - 1,
					indexTofindLastComma);
		}
		return (encodedParams.toString());
	}
	
	/**
	 * True only for an exact, case-sensitive match with the headers or queryparams enum constant
	 * name. A null argument throws NullPointerException.
	 */
	public static boolean isGlobalParamType(String next) {
		if (next.equals(GlobalRequestParamType.headers.name())
				|| next.equals(GlobalRequestParamType.queryparams.name())) {
			return true;
		}
		return false;
	}
}
