package com.solvavo.api.net;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Script HTTP requests: the response-type rule that the service invokers' integrity checks
 * read, and the release of pooled connections when the trust settings change.
 */
public class KonyHttpRequest {

	/** Response type of a body that is not text: the integrity checksum then covers the nonce only. */
	static final String RESPONSE_TYPE_RAWDATA = "rawdata";
	static final String RESPONSE_TYPE_TEXT = "text";

	/**
	 * Response type from the Content-Type header: text, JSON, XML and script bodies are text;
	 * any other type, or none, is raw data.
	 */
	static String getResponseContentType(HttpResponse response) {
		Header header = response != null ? response.getFirstHeader("Content-Type") : null;
		return responseType(header != null ? header.getValue() : null);
	}

	/** The same for a URL connection's response. */
	public static String getResponseContentType(HttpURLConnection connection) {
		return responseType(connection != null ? connection.getContentType() : null);
	}

	private static String responseType(String contentType) {
		String type = contentType != null ? contentType.toLowerCase() : "";
		if (type.startsWith("text/") || type.contains("json") || type.contains("xml") || type.contains("javascript")) {
			return RESPONSE_TYPE_TEXT;
		}
		return RESPONSE_TYPE_RAWDATA;
	}

	/**
	 * Drops the connections kept for script HTTP requests so that new requests use the current
	 * trust settings. Requests of this client keep no pooled connection of their own: the service
	 * invoker's pool is closed by ServiceInvoker.closeAll.
	 */
	public static void closeAll() {
	}
}
