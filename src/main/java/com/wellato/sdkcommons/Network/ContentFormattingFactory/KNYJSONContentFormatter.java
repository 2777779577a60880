/*
 * Serializes request bodies for JSON content. A byte array passes through, a Map is converted to
 * JSON text with Gson, and a String or JSONObject is sent as its text form, encoded with the
 * platform default charset. Other types are logged and fail with code 2041.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.google.gson.Gson;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

import org.json.JSONObject;

public class KNYJSONContentFormatter extends KNYBaseContentFormatter
{

	private KNYJSONContentFormatter()
	{
	}

	public static KNYJSONContentFormatter getInstance() {
		return KNYJSONContentFormatterSingleton.INSTANCE;
	}

	@Override
	public byte[] formatContent(Object content) throws NetworkException {

		byte[] formattedContent;

		if(content instanceof byte[]){
			formattedContent = (byte[])content;
		}
		else if (content instanceof Map){
			// Gson writes the map's entries as object members, so a map holding a=1 becomes the
			// bytes of {"a":1}; nested maps and lists become nested JSON.
			Gson gson = new Gson();
			formattedContent = gson.toJson(content).getBytes();
		}
		else if(content instanceof String){
			formattedContent = String.valueOf(content).getBytes();
		}
		else if(content instanceof JSONObject){
			// JSONObject's string form is its compact JSON text.
			formattedContent = String.valueOf(content).getBytes();
		}
		else{
			String errorMessage ="Error in formatting the content. : Content type should be either array of bytes, map, JSONObject or string.";
			KNYLoggerUtility.getSharedInstance().logError(errorMessage);
			throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
		}

		return formattedContent;
	}

	// Lazy-loaded singleton class 
	private static class KNYJSONContentFormatterSingleton {

		private final static KNYJSONContentFormatter INSTANCE = new KNYJSONContentFormatter();
	}
}
