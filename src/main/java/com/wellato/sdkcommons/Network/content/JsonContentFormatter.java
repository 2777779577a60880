/*
 * Formats a JSON body: byte arrays pass through unchanged and a Map is serialized with Gson. A
 * String or JSONObject is converted with String.valueOf, so a JSONObject contributes its own JSON
 * text. Any other input, including null, fails with error 2041.
 */
package com.wellato.sdkcommons.Network.content;

import com.google.gson.Gson;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

import org.json.JSONObject;

public class JsonContentFormatter extends ContentFormatter {

	private static class SingletonHolder {
		static final JsonContentFormatter instance = new JsonContentFormatter();
	}

	private JsonContentFormatter() {

	}

	public static JsonContentFormatter getInstance() {
		return SingletonHolder.instance;
	}

	@Override
	public byte[] format(Object content) throws NetworkException {
		byte[] ouputContent = null;
		if (content instanceof byte[]) {
			ouputContent = (byte[]) content;
		} else if (content instanceof Map) {
			// A new Gson is built on each call; for example, a map from name to "a" becomes
			// {"name":"a"}.
			String jsonString = new Gson().toJson(content);
			ouputContent = jsonString.getBytes();
		} else if ((content instanceof String)
				|| (content instanceof JSONObject)) {
			// A String is sent as it is, without checking that it holds JSON.
			String stringRepresentation = String.valueOf(content);
			ouputContent = stringRepresentation.getBytes();
		} else {
			String lErrorMessage = "Error in formatting the content. : Content type should be either array of bytes, map, JSONObject or string.";
			KNYLoggerUtility.getSharedInstance().logError(lErrorMessage);
			throw new NetworkException(2041,
					"SDKCommonsDomain", lErrorMessage, null);
		}
		return ouputContent;
	}
}
