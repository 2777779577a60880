/*
 * Volley request that decodes the response body as a string and hands it to the listener. While
 * parsing, it reads the log-level response header and, if present, passes its value to the facade,
 * which switches the device log level and turns on network persisting.
 */
package com.wellato.logger.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.wellato.logger.Core.KonyNativeFacade;

import java.io.UnsupportedEncodingException;

public class LogRequest extends Request<String> {

	private final Response.Listener<String> listener;

	public LogRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);


		this.listener = listener;
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// This check sits inside the try, so when the charset is unsupported the body falls
			// back to the platform default and the header is not read.
			Object ll = response.headers.get("X-KONY-DEVICE-LOG-LEVEL");
			if (ll != null) {
				KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(ll
						.toString());
			}
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

}
