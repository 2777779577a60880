/*
 * Encodes a request body as form-URL-encoded data. A Map becomes key=value pairs joined by &
 * through KNYNetworkHelper.getEncodedStringFromDictionary, a byte array passes through unchanged,
 * and other types are logged and fail with code 2041. The multipart formatter also calls it for
 * parts declared as form-urlencoded.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.Map;

public class KNYURLFormEncodeContentFormatter extends KNYBaseContentFormatter
{
	private KNYURLFormEncodeContentFormatter()
	{
	}

	public static KNYURLFormEncodeContentFormatter getInstance()
	{
		return KNYURLFormEncodeContentFormatterSingleton.INSTANCE;
	}

	@Override
	public byte[] formatContent(Object content) throws NetworkException
	{			
		if(content instanceof Map)
			return getEncodedBodyData((Map<String,Object>)content);			
		else if (content instanceof byte[])
			return (byte[])content;
		else
		{
			String errorMessage ="Error in formatting the content. : Content type should be an instance of Map or array of bytes .";
            KNYLoggerUtility.getSharedInstance().logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
		}			
	}
	
	private byte[] getEncodedBodyData(Map<String,Object> content) throws NetworkException
	{
		// For a map holding q = "a b" this gives q=a+b, which is then encoded with the platform
		// default charset.
		String formattedString = KNYNetworkHelper.getEncodedStringFromDictionary(content);
		return formattedString.getBytes();
	}
	
	// Lazy-loaded singleton class 
	public static class KNYURLFormEncodeContentFormatterSingleton {

		private final static KNYURLFormEncodeContentFormatter INSTANCE = new KNYURLFormEncodeContentFormatter();
	}

}
