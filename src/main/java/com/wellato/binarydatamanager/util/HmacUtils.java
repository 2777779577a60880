package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
	
	/**
	 * hmacSha256 uses hmacMethod as both the Mac and the key algorithm, and encodes data as UTF-8.
	 * Any failure, including a null key, becomes BinaryDataException 5010.
	 */
	public static byte[] hmacSha256(String data, byte[] key, String hmacMethod) throws BinaryDataException {
		Object keySpec;

		try {
			Mac sha256_HMAC = Mac.getInstance(hmacMethod);
			keySpec = new SecretKeySpec(key, hmacMethod);
			sha256_HMAC.init((SecretKeySpec) keySpec);
			return sha256_HMAC.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
			BinaryLogger.logError("[BaseHMACGenerator HmacSHA256] caught exception applying Hmac to data" + e.getMessage());
			throw new BinaryDataException(5010,
					"Error in Applying HmacSHA-256 Algorithm on data", e,
					"S3HMACGenerator");
		}
	}

}
