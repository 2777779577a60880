package com.solvavo.api.net;

import com.solvavo.vm.KonyThreadHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Starts service calls on a background thread: the request parameters, headers and HTTP settings
 * go to a URL connection service invoker (which applies public-key pinning), and the callback's
 * progress and result are posted to the given handler.
 */
public class ServiceInvokeManager {

	private static ServiceInvokeManager instance;

	private ServiceInvokeManager() {
	}

	public static synchronized ServiceInvokeManager getInstance() {
		if (instance == null) {
			instance = new ServiceInvokeManager();
		}
		return instance;
	}

	/**
	 * Entries keyed "httpheaders" or "httpconfig" are not sent as parameters; a null header
	 * iterator adds no header.
	 */
	public ServiceInvokerAsyncInterface invokeServiceAsync(String url, Iterator<Map.Entry<Object, Object>> params,
			Iterator<Map.Entry<Object, Object>> headers, Hashtable<Object, Object> httpConfig,
			KonyThreadHandler threadHandler, ServiceInvokerCallback callback) {
		ServiceInvokerURLConnection serviceInvoker = new ServiceInvokerURLConnection(url);
		serviceInvoker.setHTTPConfig(httpConfig);
		while (params.hasNext()) {
			Map.Entry<Object, Object> param = params.next();
			if (!param.getKey().equals("httpheaders") && !param.getKey().equals("httpconfig")) {
				serviceInvoker.addNameValuePair(param.getKey(), param.getValue());
			}
		}
		if (headers != null) {
			while (headers.hasNext()) {
				Map.Entry<Object, Object> header = headers.next();
				serviceInvoker.setHeaderInfo(header.getKey().toString(), header.getValue().toString());
			}
		}
		ServiceInvokerAsyncURLConnection invocation = new ServiceInvokerAsyncURLConnection(serviceInvoker, threadHandler, callback);
		invocation.setServiceInvokeManager(this);
		invocation.start();
		return invocation;
	}
}
