/*
 * Turns request content into bytes for the plain content type: a byte array passes through
 * unchanged and a String is encoded with the platform default charset. Anything else is logged and
 * rejected with error code 2041. The other formatters in this package subclass it through the
 * package-private constructor and override formatContent.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

public class KNYBaseContentFormatter {

	KNYBaseContentFormatter() {}

	/**
	 * The holder class is initialized by the JVM on the first call, so the single instance is
	 * created lazily and only once.
	 */
	public static KNYBaseContentFormatter getInstance() {
		return KNYBaseContentFormatterSingleton.INSTANCE;
	}

	public byte[] formatContent(Object content) throws NetworkException {

		// based on content type format the requestContent
		if (content instanceof byte[]) {
			return (byte[]) content;
		} else if (content instanceof String) {
			return String.valueOf(content).getBytes();
		} else {

			String errorMessage ="Error in formatting the content. : Content should be either array of bytes or a string.";
			KNYLoggerUtility.getSharedInstance().logError(errorMessage);
			throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,null);
		}
	}

	// Lazy-loaded singleton class 
	private static class KNYBaseContentFormatterSingleton {

		private final static KNYBaseContentFormatter INSTANCE = new KNYBaseContentFormatter();
	}
}
