/*
 * Base request body formatter that turns a byte array or a String into the bytes sent on the wire,
 * and rejects any other input, including null, with error 2041.
 */
package com.wellato.sdkcommons.Network.content;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

public class ContentFormatter {

	/**
	 * The holder class defers creating the shared instance until getInstance is first called.
	 */
	private static class SingletonHolder {
		static final ContentFormatter instance = new ContentFormatter();
	}

	public static ContentFormatter getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Package-private so the subclass formatters in this package can extend it.
	 */
	ContentFormatter() {

	}

	public byte[] format(Object content) throws NetworkException {
		byte[] ouputContent = null;
		if (content instanceof byte[]) {
			ouputContent = (byte[])content;
		} else if(content instanceof String){
			String stringRepresentation =String.valueOf(content);
			// Encoded with the platform default charset.
			ouputContent = stringRepresentation.getBytes();
		} else {
			String lErrorMessage = "Error in formatting the content. : Content should be either array of bytes or a string.";
			KNYLoggerUtility.getSharedInstance().logError(lErrorMessage);
			throw new NetworkException(2041,"SDKCommonsDomain", lErrorMessage,null);
		}
		return ouputContent;
	}
}
