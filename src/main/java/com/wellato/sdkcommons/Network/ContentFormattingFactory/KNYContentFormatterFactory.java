/*
 * Maps a request content type to the singleton formatter that turns that kind of body into bytes.
 * JSON, plain, multipart and form-URL-encoded each get their own formatter, and the plain case
 * uses the base class itself. Callers, including the multipart formatter for single parts, then
 * call formatContent on the result.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

public class KNYContentFormatterFactory {
	
	public static KNYBaseContentFormatter getContentFormatter(KNYRequestContentType requestContentType) throws NetworkException
	{
		
		KNYBaseContentFormatter contentFormatter;
		
		switch(requestContentType)
		{
			case KNYRequestContentTypeJSON:
				contentFormatter = KNYJSONContentFormatter.getInstance();
				break;
				
			case KNYRequestContentTypePlain:
				contentFormatter = KNYBaseContentFormatter.getInstance();
				break;
				
			case KNYRequestContentTypeMultipart:
				contentFormatter = KNYMultipartContentFormatter.getInstance();
				break;
				
			case KNYRequestContentTypeFormURLEncoded:
				contentFormatter = KNYURLFormEncodeContentFormatter.getInstance();
				break;
				
			// Any constant not handled above is logged and rejected with code 2040, so a caller
			// never receives a null formatter.
			default :
				KNYLoggerUtility.getSharedInstance().logError("Invalid request content type sent.");
				throw new NetworkException(2040,"SDKCommonsDomain","Invalid request content type sent.",null);			
		
		}
		
		return contentFormatter;
	}
}
