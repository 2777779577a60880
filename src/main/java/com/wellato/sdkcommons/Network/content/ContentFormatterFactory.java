/*
 * Picks the shared formatter singleton for a request content type. Plain and none share the base
 * formatter, while JSON, multipart and form-urlencoded each get their own subclass.
 */
package com.wellato.sdkcommons.Network.content;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

public class ContentFormatterFactory {

	public static ContentFormatter getFormatter(KNYRequestContentType contentType)
			throws NetworkException {
		ContentFormatter formatter = null;
		switch (contentType) {
		case KNYRequestContentTypePlain:
		case KNYRequestContentTypeNone:
			formatter = ContentFormatter.getInstance();
			break;
		case KNYRequestContentTypeJSON:
			formatter = JsonContentFormatter.getInstance();
			break;
		case KNYRequestContentTypeMultipart:
			formatter = MultipartContentFormatter.getInstance();
			break;
		case KNYRequestContentTypeFormURLEncoded:
			formatter = FormUrlEncodedContentFormatter.getInstance();
			break;
		// Any other enum constant is rejected with error 2040, which is distinct from the 2041
		// used for bad content. A null type fails before this point, since switching on a null
		// enum throws NullPointerException.
		default:
			String errorMessage = "Invalid request content type sent.";
			KNYLoggerUtility.getSharedInstance().logError(errorMessage);
			throw new NetworkException(
					2040, "SDKCommonsDomain", errorMessage, null);

		}
		return formatter;
	}
}
