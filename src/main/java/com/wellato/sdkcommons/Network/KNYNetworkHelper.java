/*
 * Static helpers shared by the networking code. They build form-URL-encoded strings from maps and
 * produce the boundary lines used by the multipart formatter. They also validate option maps,
 * query parameters, host names and global parameter type names, wrap exceptions as
 * NetworkException with code 2030, and invoke network callbacks. The class holds the application
 * Context set through setApplicationContext, which isTablet reads, so that setter must run first.
 */
package com.wellato.sdkcommons.Network;

import android.content.Context;
import android.content.res.Configuration;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KNYNetworkHelper {

	private static Context context = null;
	
	/**
	 * Matches one host label made only of ASCII letters, digits and hyphens, with at least one
	 * character.
	 */
	private static Pattern domainNamePattern = Pattern.compile("[a-zA-Z0-9\\-]+");
	
	/**
	 * Builds key=value pairs joined by &. Only String values are URL-encoded as UTF-8; other
	 * values go through String.valueOf unencoded. For a map holding a = "x y" and n = 5, the
	 * result is a=x+y&n=5, in the map's iteration order.
	 */
	public static String getEncodedStringFromDictionary(Map<String, Object> paramaters) throws NetworkException {
		StringBuilder queryString = new StringBuilder("");

		String mapKey;
		Object mapValue;
		for (Map.Entry<String, Object> mapEntry : paramaters.entrySet()) {
			try {
				mapKey = mapEntry.getKey();
				mapValue = mapEntry.getValue();
				if (!(mapValue instanceof String)) {
					queryString.append(mapKey).append('=').append(String.valueOf(mapValue));
				} else {
					queryString.append(mapKey).append('=').append(URLEncoder.encode(mapValue.toString(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				KNYLoggerUtility.getSharedInstance()
						.logWarning("Error while encoding params. So we are ignoring the  params with name: "
								+ mapEntry.getKey());
				KNYLoggerUtility.getSharedInstance().logDebug("value: " + mapEntry.getValue());
				throw new NetworkException(2030,
						"SDKCommonsDomain",
						"Error while encoding string from dictionary.", null);
			}
			queryString.append('&');
		}
		// Each pair is followed by &, so the final character is removed here; an empty map yields
		// an empty string.
		int length = queryString.length();
		if (length > 0) {
			queryString.delete(length - 1, length);
		}
		return queryString.toString();

	}

	public static synchronized String generateRandomUUID() {
		UUID randomUUID = UUID.randomUUID();
		return randomUUID.toString();
	}

	public static void validateOptions(Map options) throws NetworkException {
		// Only the skipMessageIntegrity key is checked. When present, its value must be a Boolean,
		// else code 2030; other keys pass unchecked.
		if (options.containsKey("skipMessageIntegrity")) {
			if (!(options.get("skipMessageIntegrity") instanceof Boolean)) {
				String errorMessage = "Integrity flag 'enableIntegrity' should be a valid Boolean data type.";
				KNYLoggerUtility.getSharedInstance().logError(errorMessage);
				throw new NetworkException(2030,
						"SDKCommonsDomain", errorMessage, null);
			}
		}
	}

	public static void checkAndInvokeNetworkCallback(INetworkCallback networkCallback, HashMap responseDictionary,
			NetworkException networkException) {
		// With a null callback the response and error are only logged as missing, not delivered.
		if (networkCallback != null) {
			networkCallback.onNetworkResponseReceived(responseDictionary, networkException);
		} else {
			KNYLoggerUtility.getSharedInstance().logWarning("Callback not provided.");
		}
	}

	public static NetworkException convertToNetworkException(Exception exception) {

		NetworkException networkException = new NetworkException(2030,
				"SDKCommonsDomain", exception.getMessage(),exception);
		return networkException;
	}

	public static boolean validateQueryParams(Map<String, String> queryParams) {

		// Returns false at the first value that KNYCommonUtility.isValidString rejects; an empty
		// map returns true.
		for (String key : queryParams.keySet()) {
			if (!KNYCommonUtility.isValidString(queryParams.get(key))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * For boundary B this gives \r\n--B\r\n, which is written before each part.
	 */
	public static byte[] getFormattedDataForBoundaryCondition(String boundaryCondition) {
		return String.format("\r\n--%s\r\n", boundaryCondition).getBytes();
	}

	/**
	 * For boundary B this gives \r\n--B--, the closing delimiter written after the last part.
	 */
	public static byte[] getFormattedDataForBoundaryConditionForBodyEnding(String boundaryCondition) {
		return String.format("\r\n--%s--", boundaryCondition).getBytes();
	}
	
	public static void setApplicationContext(Context applicationContext){
		context = applicationContext;
	}
	
	public static Context getApplicationContext(){
		return context;
	}
	
	/**
	 * A leading "*." is stripped, then the rest needs at least two dot-separated labels, each
	 * matching domainNamePattern. So *.a-b.c passes and a single label fails. a..b also fails,
	 * because its empty middle label does not match.
	 */
	public static boolean isHostNameValidWithRegexPrefix(String host){
		String domain = host;
		if(!host.startsWith("*.")){
			domain = host;
		}else{
			domain = host.substring("*.".length());
		}
		String[] parts = domain.split("\\.");
		if (parts.length <= 1){
			// not a valid domain:
			return false;
		}
		for (String portion : parts) {
			Matcher matcher = domainNamePattern.matcher(portion);
			if(!matcher.matches()){
				return false;
			}
		}
		
		return true;
		
	}
	
	public static boolean isTablet(){
	    Context context = getApplicationContext();
	    // Masks out the screen-size bits and compares them against the large size class; the
	    // Android size constants increase with size, so extra-large screens also count as tablets.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static boolean isValidGlobalRequestParamType(String paramType) {
		// Compares against the enum constant names exactly and with matching case, so only
		// "headers" and "queryparams" pass.
		if(paramType.equals(KNYGlobalRequestParamType.headers.name()) || paramType.equals(KNYGlobalRequestParamType.queryparams.name())){
			return true;
		}else{
			return false;
		}
	}
}
