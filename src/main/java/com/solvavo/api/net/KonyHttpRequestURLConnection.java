package com.solvavo.api.net;

import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;

/**
 * A script HTTP request (XMLHttpRequest) over HttpURLConnection, as JSHttpRequestLib drives it:
 * open, request headers, send (text, form data, raw bytes), abort, the response headers, and the
 * event listeners (readystatechange, load, error, abort, timeout, loadend). The request's state is
 * kept in this object's table, where the script reads it: readyState (0 unsent, 1 opened,
 * 2 headers received, 3 loading, 4 done), status, statusText, responseText, response (text, or
 * RawBytes for a body that is not text) and responseURL; "timeout" (ms) and "onreadystatechange"
 * set there by the script are read when the request runs. An asynchronous request runs on its own
 * thread and calls its listeners on the script thread. A body it sends raises the events of its
 * upload object (loadstart, progress, load, loadend) to that object's listeners.
 */
public class KonyHttpRequestURLConnection extends KonyJSObject {

	private static final String TAG = "KonyHttpRequest";

	public static final int UNSENT = 0;
	public static final int OPENED = 1;
	public static final int HEADERS_RECEIVED = 2;
	public static final int LOADING = 3;
	public static final int DONE = 4;

	private String method;
	private String url;
	private boolean async = true;
	private final LinkedHashMap<String, String> requestHeaders = new LinkedHashMap<String, String>();
	private Map<String, List<String>> responseHeaders = null;
	private final Hashtable<String, Vector<Function>> listeners = new Hashtable<String, Vector<Function>>();
	private volatile HttpURLConnection connection;
	private volatile boolean aborted = false;
	private volatile boolean sent = false;

	public KonyHttpRequestURLConnection(Object[] args, long jsObject) {
		setJSObject(jsObject);
		setReadyState(UNSENT);
	}

	public void open(String method, String url, boolean async, String user, String password) {
		this.method = method != null ? method.toUpperCase() : "GET";
		this.url = url;
		this.async = async;
		requestHeaders.clear();
		responseHeaders = null;
		aborted = false;
		sent = false;
		super.setTable("status", Double.valueOf(0));
		super.setTable("statusText", "");
		super.setTable("responseText", "");
		super.setTable("response", LuaNil.nil);
		if (user != null) {
			String credentials = user + ":" + (password != null ? password : "");
			requestHeaders.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
		}
		changeState(OPENED);
	}

	public void setHeaderInfo(String name, String value) {
		requestHeaders.put(name, value);
	}

	public void send(final Object body) {
		if (url == null || sent) {
			return;
		}
		sent = true;
		if (!async) {
			run(body);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				KonyHttpRequestURLConnection.this.run(body);
			}
		}, TAG).start();
	}

	/** Ends the request: the connection is closed and the abort listeners run. */
	public void abortAsynchronously() {
		aborted = true;
		final HttpURLConnection conn = connection;
		if (conn != null) {
			new Thread(new Runnable() {
				public void run() {
					conn.disconnect();
				}
			}, TAG).start();
		}
	}

	public String getResponseHeader(String name) {
		Map<String, List<String>> headers = responseHeaders;
		if (headers == null || name == null) {
			return null;
		}
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (header.getKey() != null && header.getKey().equalsIgnoreCase(name)) {
				return join(header.getValue());
			}
		}
		return null;
	}

	public LuaTable getAllResponseHeaders() {
		LuaTable table = new LuaTable();
		Map<String, List<String>> headers = responseHeaders;
		if (headers != null) {
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (header.getKey() != null) {
					table.setTable(header.getKey(), join(header.getValue()));
				}
			}
		}
		return table;
	}

	public void addEventListener(String event, Object listener) {
		if (!(listener instanceof Function)) {
			return;
		}
		Vector<Function> eventListeners = listeners.get(event);
		if (eventListeners == null) {
			eventListeners = new Vector<Function>();
			listeners.put(event, eventListeners);
		}
		if (!eventListeners.contains(listener)) {
			eventListeners.add((Function) listener);
		}
	}

	/** Removes the event's listener of that script callback name. */
	public void removeEventListener(String event, String callbackName) {
		Vector<Function> eventListeners = listeners.get(event);
		if (eventListeners == null) {
			return;
		}
		for (Function listener : new ArrayList<Function>(eventListeners)) {
			if (callbackName.equals(listener.jscallbackName)) {
				eventListeners.remove(listener);
			}
		}
	}

	private void run(Object body) {
		HttpURLConnection conn = null;
		KonyMultiPartHttpPost multipart = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			if (aborted) {
				throw new java.io.IOException("aborted");
			}
			if (conn instanceof HttpsURLConnection) {
				KonySSLSocketFactoryURLConnection.setHostNameVerifier((HttpsURLConnection) conn);
				((HttpsURLConnection) conn).setSSLSocketFactory(KonySSLSocketFactoryURLConnection.getSocketFactory());
			}
			conn.setRequestMethod(method);
			Object timeout = super.getTable("timeout");
			if (timeout instanceof Number && ((Number) timeout).intValue() > 0) {
				conn.setConnectTimeout(((Number) timeout).intValue());
				conn.setReadTimeout(((Number) timeout).intValue());
			}
			for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] payload = null;
			if (body instanceof String) {
				payload = ((String) body).getBytes("UTF-8");
			} else if (body instanceof KonyFormData && ((KonyFormData) body).getFormFilesData().isEmpty()) {
				payload = urlEncode((KonyFormData) body).getBytes("UTF-8");
				if (!requestHeaders.containsKey("Content-Type")) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
			} else if (body instanceof KonyFormData || body instanceof RawBytes) {
				multipart = new KonyMultiPartHttpPost();
				if (body instanceof KonyFormData) {
					multipart.loadFormFiles((KonyFormData) body);
				} else {
					multipart.setBody((RawBytes) body);
				}
				HttpEntity entity = multipart.buildEntity();
				ByteArrayOutputStream entityBytes = new ByteArrayOutputStream();
				entity.writeTo(entityBytes);
				payload = entityBytes.toByteArray();
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
			if (payload != null && !"GET".equals(method) && !"HEAD".equals(method)) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(payload.length);
				Object upload = super.getTable("upload");
				raiseUpload(upload, "loadstart", 0, payload.length);
				OutputStream out = conn.getOutputStream();
				for (int sent = 0; sent < payload.length;) {
					int n = Math.min(8192, payload.length - sent);
					out.write(payload, sent, n);
					raiseUpload(upload, "progress", sent += n, payload.length);
				}
				out.close();
				raiseUpload(upload, "load", payload.length, payload.length);
				raiseUpload(upload, "loadend", payload.length, payload.length);
			}
			int status = conn.getResponseCode();
			responseHeaders = conn.getHeaderFields();
			super.setTable("status", Double.valueOf(status));
			super.setTable("statusText", conn.getResponseMessage() != null ? conn.getResponseMessage() : "");
			super.setTable("responseURL", conn.getURL().toString());
			changeState(HEADERS_RECEIVED);
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			changeState(LOADING);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					content.write(buffer, 0, n);
				}
				in.close();
			}
			byte[] bytes = content.toByteArray();
			if (KonyHttpRequest.RESPONSE_TYPE_TEXT.equals(KonyHttpRequest.getResponseContentType(conn)) || bytes.length == 0) {
				String text = new String(bytes, "UTF-8");
				super.setTable("responseText", text);
				super.setTable("response", text);
			} else {
				super.setTable("response", new RawBytes(bytes));
			}
			changeState(DONE);
			dispatch("load");
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, TAG, "request to " + url + " failed: " + e);
			super.setTable("status", Double.valueOf(0));
			changeState(DONE);
			dispatch(aborted ? "abort" : e instanceof SocketTimeoutException ? "timeout" : "error");
		} finally {
			if (multipart != null) {
				multipart.closeOpenStreams();
			}
			if (conn != null) {
				conn.disconnect();
			}
			connection = null;
			dispatch("loadend");
		}
	}

	private static String urlEncode(KonyFormData form) throws Exception {
		StringBuilder encoded = new StringBuilder();
		LuaTable entries = form.entries();
		for (Object entry : entries.list) {
			LuaTable pair = (LuaTable) entry;
			if (encoded.length() > 0) {
				encoded.append('&');
			}
			encoded.append(URLEncoder.encode(String.valueOf(pair.list.get(0)), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(pair.list.get(1)), "UTF-8"));
		}
		return encoded.toString();
	}

	private static String join(List<String> values) {
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			if (joined.length() > 0) {
				joined.append(", ");
			}
			joined.append(value);
		}
		return joined.toString();
	}

	private void setReadyState(int state) {
		super.setTable("readyState", Double.valueOf(state));
	}

	/** The script's upload object (xhr.upload), made when the script first reads it. */
	@Override
	public Object getTable(Object key) {
		if ("upload".equals(key) && !(super.getTable(key) instanceof Upload)) {
			super.setTable(key, Upload.getInstanceObject());
		}
		return super.getTable(key);
	}

	/** The state is set on the script thread as its listeners run, so each one reads the state it was raised for. */
	private void changeState(final int state) {
		onScriptThread(new Runnable() {
			public void run() {
				setReadyState(state);
				Object handler = KonyHttpRequestURLConnection.super.getTable("onreadystatechange");
				if (handler instanceof Function) {
					invoke((Function) handler, KonyHttpRequestURLConnection.this);
				}
				dispatch("readystatechange");
			}
		});
	}

	private void dispatch(String event) {
		Vector<Function> eventListeners = listeners.get(event);
		if (eventListeners != null) {
			for (Function listener : new ArrayList<Function>(eventListeners)) {
				call(listener);
			}
		}
	}

	/** Raises an upload event with its progress (loaded and total bytes) to the upload's listeners. */
	private void raiseUpload(Object upload, String event, long loaded, long total) {
		final ArrayList<Function> uploadListeners = upload instanceof Upload ? ((Upload) upload).getUploadListner(event) : null;
		if (uploadListeners == null) {
			return;
		}
		final LuaTable progress = new LuaTable();
		progress.setTable("loaded", Double.valueOf(loaded));
		progress.setTable("total", Double.valueOf(total));
		for (final Function listener : new ArrayList<Function>(uploadListeners)) {
			onScriptThread(new Runnable() {
				public void run() {
					invoke(listener, progress);
				}
			});
		}
	}

	/** Calls a listener with this request, on the script thread when the request is asynchronous. */
	private void call(final Function listener) {
		onScriptThread(new Runnable() {
			public void run() {
				invoke(listener, KonyHttpRequestURLConnection.this);
			}
		});
	}

	private void invoke(Function listener, Object argument) {
		try {
			listener.execute(new Object[] { argument });
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, TAG, "listener failed: " + e);
		}
	}

	private void onScriptThread(Runnable callback) {
		if (!async || Thread.currentThread() == KonyMain.getVMThreadHandler().getThread()
				|| !KonyMain.getVMThreadHandler().post(callback)) {
			callback.run();
		}
	}
}
