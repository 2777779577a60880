package com.solvavo.api.net;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

public interface ServiceInvokerInterface {

	public static final int HTTP_POST = 0;

	public static final int HTTP_GET = 1;

	public static final int CONTENT_TYPE_STRING = 0;

	public static final int CONTENT_TYPE_BYTES = 1;

	public void setHTTPConfig(Hashtable<Object, Object> httpSetting);

	public void setHttpMethod(int httpMethod);
	
	/**
	 * Sets whether the request must be redirected to the new destination 
	 * specified in the response headers of the current request
	 *
	 * @param value The value of the redirecting
	 */
	public void setRedirecting(boolean value);

	/**
	 * Sets whether the request must be redirected to the new destination(if 
	 * there is any redirecting) specified in the response headers of the current 
	 * request
	 *
	 * @param value The value of the cross protocol redirecting
	 */
	public void setCrossProtocolRedirecting(boolean value);

	public void addNameValuePair(Object key, Object value);

	public void setHeaderInfo(String key, String value);

	public void setReturnContentType(int contentType);

	public void invoke();

	public String getErrorMessage();

	public int getStatusCode();

	public HashMap<String, Object> getHttpResponseInfo();

	public void close();

	public int getResponseCode();

	public String getResponseHeader(String name);

	public InputStream getDataStream();

	public InputStream getBufferedDataStream();

	public boolean isSuccess();

}
