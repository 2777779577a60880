package com.solvavo.api.net;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

import app.bridge.HttpServiceConnection;
import app.bridge.ServiceException;

/**
 * A service call over HttpURLConnection (with public-key pinning), under the service invoker's
 * interface: app.bridge.HttpServiceConnection does the work under its own member names.
 */
public class ServiceInvokerURLConnection extends HttpServiceConnection implements ServiceInvokerInterface {

	public ServiceInvokerURLConnection(String url) {
		super(url);
	}

	public ServiceInvokerURLConnection(String url, boolean forceCache) {
		super(url, forceCache);
	}

	/** The response as ServiceInvoker.processServiceInvoker gives it: {body, response info}. */
	public static Object[] processServiceInvoker(ServiceInvokerURLConnection connection) throws ServiceInvokerException {
		try {
			return processResponse(connection);
		} catch (ServiceException e) {
			ServiceInvokerException failure = new ServiceInvokerException(e.getErrorCode(), e.getErrorMessage());
			failure.setHttpResponseInfo(e.getResponseInfo());
			throw failure;
		}
	}

	@Override
	public void setHTTPConfig(Hashtable<Object, Object> httpSetting) {
		setConfig(httpSetting);
	}

	@Override
	public void setHttpMethod(int httpMethod) {
		setMethod(httpMethod);
	}

	@Override
	public void setRedirecting(boolean value) {
		setFollowRedirects(value);
	}

	@Override
	public void setCrossProtocolRedirecting(boolean value) {
		setRedirectOnMoved(value);
	}

	@Override
	public void addNameValuePair(Object key, Object value) {
		addParam(key, value);
	}

	@Override
	public void setHeaderInfo(String key, String value) {
		addHeader(key, value);
	}

	@Override
	public void setReturnContentType(int contentType) {
		setContentType(contentType);
	}

	@Override
	public void invoke() {
		connect();
	}

	@Override
	public int getStatusCode() {
		return getErrorCode();
	}

	@Override
	public HashMap<String, Object> getHttpResponseInfo() {
		return getResponseInfo();
	}

	@Override
	public void close() {
		execute();
	}

	@Override
	public String getResponseHeader(String name) {
		return getHeader(name);
	}

	@Override
	public InputStream getDataStream() {
		return getInputStream();
	}

	@Override
	public InputStream getBufferedDataStream() {
		return getResponseStream();
	}

	public void abort() {
		disconnect();
	}

	public boolean isAborted() {
		return isDisconnected();
	}

	/** Checks the server's public key against the pins (when pinning is on). */
	public void validatePublicKey() throws Exception {
		applyCertPinning();
	}
}
