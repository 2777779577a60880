package com.solvavo.api.util;

import java.io.IOException;

/**
 * Base64 text of binary data, as the API libraries and the network code exchange it: encoded
 * without line breaks, decoded leniently (line breaks in the text are skipped).
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Text that is not Base64 throws an IOException.
	 */
	public static byte[] decode(String text) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
