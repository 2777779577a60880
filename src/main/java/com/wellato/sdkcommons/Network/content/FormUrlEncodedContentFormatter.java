/*
 * Formats a form-urlencoded body: NetworkUtils turns a Map into a query string, which is then
 * encoded to bytes, and a byte array passes through unchanged. Any other input, including a plain
 * String, fails with error 2041.
 */
package com.wellato.sdkcommons.Network.content;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkUtils;

import java.util.Map;

public class FormUrlEncodedContentFormatter extends ContentFormatter {

	public static class SingletonHolder {
		static final FormUrlEncodedContentFormatter instance = new FormUrlEncodedContentFormatter();
	}

	private FormUrlEncodedContentFormatter() {

	}

	public static FormUrlEncodedContentFormatter getInstance() {
		return SingletonHolder.instance;
	}

	private byte[] formatMap(Map<String, Object> content)
			throws NetworkException {
		String formattedContent = NetworkUtils.buildQueryString(content);
		// Encoded with the platform default charset, as in the base formatter.
		return formattedContent.getBytes();
	}

	@Override
	public byte[] format(Object content) throws NetworkException {
		// Map is checked before byte[]. A String is not accepted here, even though the base
		// formatter accepts one.
		if (content instanceof Map) {
			return formatMap((Map<String, Object>) content);
		} else if (content instanceof byte[]) {
			return (byte[]) content;
		} else {
			String lErrorMessage = "Error in formatting the content. : Content type should be an instance of Map or array of bytes .";
			KNYLoggerUtility.getSharedInstance().logError(lErrorMessage);
			throw new NetworkException(2041,
					"SDKCommonsDomain",
					lErrorMessage, null);
		}
	}
}
