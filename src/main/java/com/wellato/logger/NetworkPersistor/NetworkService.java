package com.wellato.logger.NetworkPersistor;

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
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends log payloads to the configured URL through a Volley request queue.
 */
public class NetworkService implements iNetworkService{
	/**
	 * instance for this class
	 */
	private static NetworkService instance;
	/**
	 * requestQueue for network calls
	 */
	public static RequestQueue requestQueue ;
	
	/**
	 * instantiated as private to prevent creating objects from other classes.
	 */
	private NetworkService()
	{
	}
	
	/**
	 * used for getting instance from other class
	 * @return instance of this class
	 */
	public static synchronized NetworkService getInstance()
	{
		// No instance is created while the app context is null, so callers can get null back and
		// must check for it.
		if(instance == null && LoggerGlobals.getAppContext() != null)
		{
			// The request queue is built once from the app context and shared by all requests.
			requestQueue = Volley.newRequestQueue(LoggerGlobals.getAppContext());
			instance = new NetworkService();	
		}		
		return instance;
	}
	
	/**
	 * Callback interface for returning the result of the network call
	 * The networkCallback function will be called based on the status of the network call.

	 * @returns results of the network call.
	 *      status,true/false
	 *      (reason, payload) : when false
	 */
	public interface CallBack {

		/**
		 * Interface method implemented in client with results of the network call
		 *
		 * @param payload The request payload that was attempted
		 * @param status true if the request was successfully sent
		 */
		public void networkCallback(Boolean status, String payload);
	}

	/**
	 * Prepare a logRequest object for the given payload and callback
	 * @param payload post data for LogRequest
	 * @param callBack callback notified with the result of the request
	 * @returns LogRequest object
	 */
	private LogNetworkRequest prepareRequestObject(final String payload, final CallBack callBack)
	{	
		// The URL and its query params are read when the request is built, so changes made
		// afterwards do not affect a request already queued.
		LogNetworkRequest request = new LogNetworkRequest(Request.Method.POST, urlEncodeQueryParamsAndAddToUrl(NetworkPersistorUtil.getURL()), new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response) {
				LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.INFO, "Network Logger: Request sent Successfully");
				
				//Returning the status true and no response to the user
				//The argument is null as there will be no request left to log
				callBack.networkCallback(true,null);
			}
		}, new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError error) {
			
				//Where the server did not send an OK response we will log the error
				LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.ERROR, "Network Logger: Response failure : " + error);
				NetworkResponse response = error.networkResponse;
				
				String jsonError = null;
				// The error body is only decoded for server errors that carry a response; the
				// decoded text is not used afterwards.
				if( (error instanceof ServerError) && (response != null) )
				{
					try 
					{
						jsonError = new String(response.data,HttpHeaderParser.parseCharset(response.headers, "utf-8"));
					} catch (UnsupportedEncodingException e1) 
					{
						//Server sent unsupported encoding 
						e1.printStackTrace();
					}
				}
				
				// The original payload is handed back on failure so the caller can buffer it
				// again.
				callBack.networkCallback(false, payload);
			}	
		})
       { 
	       
			// Headers are built again each time Volley asks for them, starting with the claims
			// token; a global header with the same name replaces the token.
			@Override 
           public Map<String, String> getHeaders() throws AuthFailureError {
               
        	   HashMap<String, String> finalHeaders =  new HashMap<String, String>();
        	   finalHeaders.put("X-Kony-Authorization", NetworkPersistorUtil.getClaimsToken());
        	   finalHeaders.putAll(NetworkGlobalParams.getInstance().getHeaders());  
               return finalHeaders;
           }
			
			/**
			 * Gets the body for a request
			 * 
			 * @return bytes for the body of the request
			 */
			@Override
			public byte[] getBody() throws AuthFailureError {
				try 
				{
					// A null payload sends a request with no body instead of throwing.
					return payload == null ? null : payload.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee)
				{
					//Encoding not supported
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", payload, "utf-8");
					return null;
				}
			}
			
			@Override
			public String getBodyContentType() {
				// The body is raw UTF-8 text, not form-encoded or JSON.
				return "text/plain";
			}
				
      };
	  
		return request;
	}
	
	/**
	 * Throws a NullPointerException if getInstance never created the queue because there was no
	 * app context.
	 */
	@Override
	public void send(final String payload, final CallBack callBack) {
		
		LogNetworkRequest request = prepareRequestObject(payload, callBack);
		
		//add request to the request queue 
		requestQueue.add(request);
	}
	
	/**
	 * urlEncodeQueryParamsAndAddToUrl method,used to encode Query Params from the Global list
	 * and adds the encoded value at end of URL
	 * 
	 * @param url Service url to which the above encoded params has to be added 
	 * @return String, returns string of Encoded Query Params added to the Service URL
	 */
	private static String urlEncodeQueryParamsAndAddToUrl(String url){
		// Appends the global query params, if any, to the service URL using '?' or '&'.
		StringBuilder finalqueryString = new StringBuilder("");
		StringBuilder queryString = new StringBuilder("");
		Map <String , Object> queryParamsToBeSent = new HashMap<>();
		
		Map <String , String > globalQueryParams  = new HashMap<String, String>();
		
		finalqueryString.append(url);//storing url 
		
		globalQueryParams.putAll(NetworkGlobalParams.getInstance().getQueryParams());
		
		//Adding to queryParamsToBeSent
		if(!globalQueryParams.isEmpty()){
			queryParamsToBeSent.putAll(globalQueryParams);//adding query params form query params API to queryParamsToBeSent
		}
		
		// encoding of query params takes place in getEncodedStringFromDictionary where all values are converted to string  
		if(!queryParamsToBeSent.isEmpty()){
			queryString.append(NetworkPersistorUtil.getEncodedStringFromDictionary(queryParamsToBeSent));	// converted map to url encoded string		
			/**
			 * checking the '?' in url
			 * if already '?' in url then & is used else ? is used.
			 */
			if (url.contains("?")) {	//if Service url has '?' then add '&'  with query params else add '?'.
				finalqueryString.append('&');
			} else {
				finalqueryString.append('?');
			}
			finalqueryString.append(queryString); //add query parms to final string
			
		}
		return finalqueryString.toString(); // return final string
	}
	
}
