/*
 * Sends log payloads as plain-text POST requests through a single Volley queue. The URL is the
 * session id from RequestUtils with the RequestParams query params appended. The headers combine
 * the auth token, a fresh request id and the RequestParams headers. Results come back through
 * LogCallback: true with null on success, false with the original body on any error.
 */
package com.wellato.logger.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.util.LoggerGlobals;
import com.wellato.logger.util.LoggerUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NetworkLogger implements LogSender {
	
	private static NetworkLogger instance;
	/**
	 * Created together with the instance in getInstance, so send relies on a prior successful
	 * getInstance.
	 */
	public static RequestQueue requestQueue;

	public interface LogCallback {
		public void onResult(Boolean result, String message);
	}
	
	private NetworkLogger() {}

	private static String buildUrl(String sessionId) {
    	StringBuilder buf = new StringBuilder("");
        StringBuilder url = new StringBuilder("");
        Map<String, Object> requestParams = new HashMap<String, Object>();
        
        
    	
        Map<String, String> l_map = new HashMap<String, String>();

		// Adds queryparams from RequestParams
		url.append(sessionId);
		l_map.putAll(RequestParams.getInstance().getQueryParams());
		if (!l_map.isEmpty()) {
			requestParams.putAll(l_map);
		}
        
		if (!requestParams.isEmpty()) {
			buf.append(RequestUtils.encodeParams(requestParams));
			
			url.append(sessionId.contains("?") ? '&' : '?');
			url.append(buf);
		}
        
		return url.toString();
	}
	
	private static String generateRequestId() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * The URL and the RequestParams snapshot are taken when the request is built. Headers are
	 * computed when Volley asks for them.
	 */
	private LogRequest createRequest(final String body, final LogCallback callback) {
		String url = buildUrl(RequestUtils.getSessionId());

		LogRequest request = new LogRequest(Request.Method.POST, url,

		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				LoggerUtil.logAtLevel(LoggerGlobals.getTag(),LogLevel.INFO,"Network Logger: Request sent Successfully");
				
				
				// Success is reported with a null message. Only failures return the body.
				callback.onResult(true,null);
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoggerUtil.logAtLevel(LoggerGlobals.getTag(),LogLevel.ERROR,"Network Logger: Response failure : "+error);
				

				NetworkResponse response = error.networkResponse;
				String json = null;
				if (error instanceof ServerError && response != null) {
					try {
						json = new String(
								response.data,
								HttpHeaderParser.parseCharset(response.headers,
										"utf-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

				}
				// Hand the unsent body back so the caller can retry it
				callback.onResult(false, body);
			}
		}) {
			
			@Override
		    public byte[] getBody() throws AuthFailureError {
		        try {
		            // A null body sends no bytes. Otherwise the text is sent as UTF-8.
		            return body == null ? null : body.getBytes("utf-8");
		        } catch (UnsupportedEncodingException uee) {
		            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
		            return null;
		        }
		    }
			
			@Override
		    public String getBodyContentType() {
		        return "text/plain";
		    }
			
			@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            HashMap<String, String> headers = new HashMap<String, String>();
	            
	            headers.put("X-Kony-Authorization", RequestUtils.getAuthToken());
				// getHeaders builds a new map on each call, so each call yields a fresh random
				// UUID.
				headers.put("X-Kony-RequestId", generateRequestId());

				// Added last, so a RequestParams header with the same name replaces the
				// authorization or request-id value.
				headers.putAll(RequestParams.getInstance().getHeaders());
	            return headers;
	        }
		};
		return request;
	}
	

	/**
	 * Returns null while LoggerGlobals has no application context. After the first success, the
	 * same instance and queue are reused.
	 */
	public synchronized static NetworkLogger getInstance() {
		if (instance == null && LoggerGlobals.getAppContext() != null) {
			requestQueue = Volley.newRequestQueue(LoggerGlobals.getAppContext());
			instance = new NetworkLogger();
		}
		
		return instance;
	}

	/**
	 * Only enqueues the request. The callback fires later from Volley.
	 */
	@Override
	public void send(String message, final LogCallback callback) {
		LogRequest request = createRequest(message, callback);
				requestQueue.add(request);
	}

}
