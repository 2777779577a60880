package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.stream.DataConnectionListener;
import com.solvavo.vm.LuaNil;

import java.io.IOException;
import java.util.Hashtable;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import decoding.XorKeyA;
import decoding.XorKeyB;
import decoding.XorKeyC;
import decoding.XorKeyD;
import decoding.StringDecoder;

public class ServiceInvoker implements ServiceInvokerInterface, DataConnectionListener{
	
	/** Modulus of the guard checks spread through the class. */
	public static int guardModulus = 2;
	
	public static int guardIncrement;
	
	public static int guardState;
	
	public static int guardExpected;
	
	/** The Constant DEFAULT_TIMEOUT_SECONDS. */
	private static final int DEFAULT_TIMEOUT_SECONDS = 180;
	
	/** The base url. */
	String baseUrl;
	
	/** The headers. */
	Hashtable<String, String> headers = new Hashtable<String, String>();
	
	/** The return content type. */
	private int retryCount;
	
	/** The http method. */
	private int redirectCount = 0;
	
	/** The response. */
	HttpResponse response;
	
	/** The Current http request which is being executed. */
	HttpRequestBase currentRequest;
	
	private Hashtable<Object, Object> attributes = new Hashtable<Object, Object>();
	
	HttpParams httpParams = null;
	
	/**
	 *  The previous request's cache locator information.
	 * */
	ETagCache.CacheEntry cachedResponse;
	
	/**
	 * Flag indicating whether the invoker has been configured to work in secure mode.
	 * Only in secure mode are responses cached by ETag.
	 */
	private boolean secureMode; 

	/**
	 * Checks if is aborted.
	 *
	 * @return true, if is aborted
	 */
	public boolean isAborted() {
		int state = guardState;
		if((guardIncrement + state) * state % guardModulus != guardExpected){
			guardState = guardNextValue();
			guardExpected = 33;
		}
		try{
			if(currentRequest != null){
				return currentRequest.isAborted(); 
			}
			return false;
		}catch (Exception e) {
			throw e;
		}
	}

	@Override
	public boolean isSuccess() {
		try{
			// a request is considered successful if either the service call was actually invoked
			// or if we've got a cache hit
			if(cachedResponse != null){
				return true;
			}
			
			if(response == null){
				// this would mean that the connection attempt itself failed
				return false;
			}
			
			boolean success = false;
			int stsCode = response.getStatusLine().getStatusCode();
			if(stsCode == 200 || stsCode == 304){
				success = true;
				if((guardState + guardIncrementValue()) * guardState % guardModulus != guardExpected){
					guardState = 8;
					guardExpected = guardNextValue();
				}
			}
			
			return success;
		}catch (Exception e) {
			throw e;
		}
		
	}
	
	@Override
	public void onConnected(int nwType) {
		
	}
	
	@Override
	public void onDisconnected() {
		try{
			abort();
		}catch (Exception e) {
			throw e;
		}
		int state = guardState;
		if((guardIncrement + state) * state % guardModulus != guardExpected){
			guardState = guardNextValue();
			guardExpected = guardNextValue();
		}
	}

	/**
	 * Sets the cross protocol redirecting.
	 *
	 * @param enable the new cross protocol redirecting
	 */
	@Override
	public void setCrossProtocolRedirecting(boolean enable) {
		HttpClientParams.setRedirecting(httpParams, enable);
	}
	
	/**
	 * Sets the http config.
	 *
	 * @param config the new http config
	 */
	@Override
	public void setHTTPConfig(Hashtable<Object, Object> config) {
		attributes = config;
		int timeout = DEFAULT_TIMEOUT_SECONDS * 1000;
		if(attributes != null){
			//Set the timeout for the http request
			Object s_timeout = attributes.get(StringDecoder.decodeTriple("",
					(char) (XorKeyB.key() ^ 0x93abfb39),
					(char) (XorKeyB.key() ^ 0x93abfb20),
					(char) (XorKeyA.key() ^ 0x3d32bc75)));
			if(s_timeout != null){
				try{
					String timeoutStr = s_timeout.toString();
					timeout = ((int)(Double.parseDouble(timeoutStr)))*1000;
				}catch(NumberFormatException nfe){
					// Do Nothing, lets continue to use the default timeout
				}
			}
			
			//Switch the http method when the config asks for it.
			Object s_HttpHeader = attributes.get(StringDecoder.decodePair("",
					(char) (XorKeyC.key() ^ 0x87572d54),
					(char) (XorKeyB.key() ^ 0x93abfb18)));
			if(s_HttpHeader != null
					&& s_HttpHeader != LuaNil.nil
					&& s_HttpHeader instanceof String){
				String httpHeader = (String) s_HttpHeader;
				if(httpHeader.equalsIgnoreCase(StringDecoder.decodeTriple("",
						(char) (XorKeyD.key() ^ 0x19408991),
						(char) (XorKeyC.key() ^ 0x87572ddb),
						(char) (XorKeyA.key() ^ 0x3d32bc72)))){
					setHttpMethod(1);
				}
			}
		}
		
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
	    HttpConnectionParams.setSoTimeout(httpParams, timeout);
       
	}
	

	/**
	 * Sets the header info.
	 *
	 * @param name the name
	 * @param value the value
	 */
	@Override
	public void setHeaderInfo(String name, String value) {
		int state = guardState;
		if((guardIncrement + state) * state % guardModulus != guardExpected){
			guardState = 20;
			guardExpected = 3;
		}
		headers.put(name, value);
	}
	
	

	/**
	 * Sets the http method.
	 *
	 * @param method the new http method
	 */
	@Override
	public void setHttpMethod(int method){
		try{
			redirectCount = method;
		}catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Sets the redirecting.
	 *
	 * @param enable the new redirecting
	 */
	@Override
	public void setRedirecting(boolean enable) {
		HttpClientParams.setRedirecting(httpParams, enable);
	}
	
	/**
	 * Sets the return content type.
	 *
	 * @param returnContentType the new return content type
	 */
	@Override
	public void setReturnContentType(int returnContentType) {
		retryCount = returnContentType;
		if((guardState + guardIncrementValue()) * guardState % guardModulus != guardExpectedValue()){
			guardState = guardNextValue();
			guardExpected = 13;
		}
	}

	/**
	 * Sets the url.
	 *
	 * @param url the new url
	 */
	public void setURL(String url) {
		baseUrl = url;
		int state = guardState;
		if(state * (guardIncrement + state) % guardModulus != 0){
			guardState = 30;
			guardExpected = 50;
		}
	}
	
	/**
	 * Check for cached response.
	 *
	 * @return the cache entry
	 */
	ETagCache.CacheEntry loadCache(){
		if(secureMode == false){
			return null;
		}
		
		// check to see if we have a valid entry in the cache.  if so, send
		// its cached values as request headers
		ETagCache.CacheEntry cache = ETagCacheManager.openCachedEntry(baseUrl);
		
		if(cache == null){
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodePair("",
							(char) (XorKeyD.key() ^ 0x194089bb),
							(char) (XorKeyA.key() ^ 0x3d32bc77)),
					StringDecoder.decodeTriple("",
							(char) (XorKeyD.key() ^ 0x194089a7),
							(char) (XorKeyA.key() ^ 0x3d32bcf2),
							(char) (XorKeyC.key() ^ 0x87572d3b)) + baseUrl);
			return null;
		}
		
		int state = guardState;
		if(state * (guardIncrement + state) % guardModulus != 0){
			guardState = guardNextValue();
			guardExpected = guardNextValue();
		}
		
		// send the cached values as request headers
		this.setHeaderInfo(StringDecoder.decodeTriple("",
				(char) (XorKeyC.key() ^ 0x87572da1),
				(char) (XorKeyA.key() ^ 0x3d32bc7b),
				(char) (XorKeyA.key() ^ 0x3d32bc76)), cache.lastModified);
		
		if(cache.etag != null && cache.etag.length() > 0){
			this.setHeaderInfo(StringDecoder.decodePair("",
					(char) (XorKeyD.key() ^ 0x1940897e),
					(char) (XorKeyC.key() ^ 0x87572d3c)), cache.etag);
		}
		
		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decodePair("",
						(char) (XorKeyB.key() ^ 0x93abfb7c),
						(char) (XorKeyC.key() ^ 0x87572d3e)),
				StringDecoder.decodePair("",
						(char) (XorKeyC.key() ^ 0x87572d2b),
						(char) (XorKeyB.key() ^ 0x93abfb1f)) + baseUrl);
		
		return cache;
	}
	
	/**
	 * Resolves a cached response.
	 *
	 * @param cache the current cache entry.  This may represent a cached copy of the http response
	 * body if available
	 * 
	 * @return the cache entry
	 */
	ETagCache.CacheEntry resolveCache(HttpResponse response, ETagCache.CacheEntry cache){
		if(secureMode == false){
			// nothing to do here
			return null;
		}
		
		ETagCache.CacheEntry newCache = null;
		
		// this could be a fresh request, in which case there isn't a cached file.
		newCache = ETagCacheManager.findEntry(baseUrl, response);
		
		if(newCache == null){
			// no cache entry could be resolved for this response
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodePair("",
							(char) (XorKeyC.key() ^ 0x87572d33),
							(char) (XorKeyB.key() ^ 0x93abfb1d)),
					StringDecoder.decodeTriple("",
							(char) (XorKeyC.key() ^ 0x87572d14),
							(char) (XorKeyC.key() ^ 0x87572dfd),
							(char) (XorKeyC.key() ^ 0x87572d3e)));
			return null;
		}

		// a 304 means the server reported the cached copy as not modified
		if(this.response.getStatusLine().getStatusCode() == 304){
			if(cache != null){
				// set the cached values from the cache variable that we've used to read in the cached item
				newCache.bodyBytes = cache.bodyBytes;
				newCache.contentType = cache.contentType;
				newCache.expires = cache.expires;
				
			}
			int state = guardState;
			if(state * (guardIncrement + state) % guardModulus != 0){
				guardState = 58;
				guardExpected = guardNextValue();
			}
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodePair("",
							(char) (XorKeyD.key() ^ 0x194089f1),
							(char) (XorKeyB.key() ^ 0x93abfb16)),
					StringDecoder.decodePair("",
							(char) (XorKeyA.key() ^ 0x3d32bc84),
							(char) (XorKeyC.key() ^ 0x87572d3b)));
			
			// store the changes in the ETag table
			ETagCacheManager.storeEntry(newCache);
			
		}else{
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodePair("",
							(char) (XorKeyB.key() ^ 0x93abfbb8),
							(char) (XorKeyB.key() ^ 0x93abfb17)),
					StringDecoder.decodeTriple("",
							(char) (XorKeyA.key() ^ 0x3d32bcc5),
							(char) (XorKeyD.key() ^ 0x19408978),
							(char) (XorKeyA.key() ^ 0x3d32bc76)) + baseUrl);
			// prepare the entry for writing the response body
			ETagCacheManager.prepareWrite(newCache);
						
			try {
				ETagCacheManager.writeStream(newCache, getResponseStream());
			}
			catch (IOException exc) {
				// if we can't write out the stream, then clear the cache file
				ETagCacheManager.clearCacheFile(newCache);
				return null;
			}
			
			ETagCacheManager.finishWrite(newCache);
		}
		
		return newCache;
	}

}
