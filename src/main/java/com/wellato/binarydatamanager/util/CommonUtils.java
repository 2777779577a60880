package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Turns each map entry into its own two-key map: the column name with its value first, then
	 * "dataType" set to TEXT, so every value is bound as text. Null input returns null, and the
	 * list order follows HashMap iteration.
	 */
	public static List<LinkedHashMap<String, Object>> convertToOrderedKeyValuePair(
			HashMap<String, String> map) {
		if (map != null) {
			List<LinkedHashMap<String, Object>> orderKeyValue = new ArrayList<LinkedHashMap<String, Object>>(8);
			for (String key : map.keySet()) {
				LinkedHashMap<String, Object> element = new LinkedHashMap<String, Object>(2);
				element.put(key, map.get(key));
				element.put("dataType", ObjectAttributeDataType.TEXT);
				orderKeyValue.add(element);
			}
			return orderKeyValue;
		}
		return null;
	}

	/**
	 * Returns "" when either argument is null, when the endpoint is neither a Map nor a
	 * JSONObject, or when it has no "domain" key.
	 */
	public static String getEndPointURL(Object endpoint, HashMap<String, Object> configEndPointValues)
			throws BinaryDataException {
		String domainURL = null;
		String endPointRelativePath = null;
		if (endpoint == null || configEndPointValues == null)
			return "";
		if (endpoint instanceof Map) {
			Map<String, String> endpointMap = (Map<String, String>) endpoint;
			if (endpointMap.containsKey("domain")) {
				domainURL = endpointMap.get("domain").toString();
				endPointRelativePath = endpointMap.get("relativepath").toString();
			}
		} else if (endpoint instanceof JSONObject) {
			JSONObject endpointObject = (JSONObject) endpoint;
			if (endpointObject.has("domain")) {
				try {
					domainURL = endpointObject.getString("domain");
					endPointRelativePath = endpointObject.getString("relativepath");
				} catch (JSONException e) {
					throw new BinaryDataException(10003, "Template Parsing error", e, "-1");
				}
			}
		}

		if (domainURL == null)
			return "";

		// The placeholder domain, matched case-insensitively, is replaced by the configured
		// "domain" value.
		if ("#middlewaredomain".equalsIgnoreCase(domainURL)) {
			domainURL = configEndPointValues.get("domain").toString();
		}

		// No separator is added, so domain "h" and path "/f" give "h/f".
		String endpointURL = domainURL + endPointRelativePath;
		return endpointURL;
	}

	/**
	 * Never returns null: null or empty input yields an empty map. Values are kept as the JSON
	 * library holds them, so nested objects stay JSONObject.
	 */
	public static HashMap<String, Object> getHashMapFromJSONObject(JSONObject jsonObject) throws BinaryDataException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (jsonObject == null || jsonObject.length() == 0)
			return map;
		try {
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = jsonObject.get(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			BinaryLogger.logError("[CommonUtils getHashMapFromJSONObject] caught exception while parsing the template to JSONObject" + e.getMessage());
			throw new BinaryDataException(5009,
					"Unable to covert to JSON Object", e, null);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getNetworkOptions(Map<String, Object> inputMap){
		HashMap<String, Object> networkOptions = new HashMap<String, Object> (2);
		networkOptions.put("context", inputMap.get("applicationContext"));
		return networkOptions;
	}
	
	/**
	 * The token is added only when options holds a valid string under the header's own name. A
	 * non-null inputHeaders is modified in place and returned.
	 */
	public static HashMap<String, String> injectKonyAuthorization(HashMap<String, String> inputHeaders,
			HashMap<String, Object> options) {
		String headerKey = "X-Kony-Authorization";
		HashMap<String, String> headers = inputHeaders;
		if (inputHeaders == null) {
			headers = new HashMap<String, String>();
		}
		if (options == null)
			return headers;
		String token = (String) options.get(headerKey);
		if (KNYCommonUtility.isValidString(token)) {
			headers.put(headerKey, token);
		}
		return headers;
	}

}
