package com.solvavo.api.stream;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.JSONUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * A data stream over HTTP: reads the response of the configured url line by line as the server
 * sends it and hands each line (as text, or parsed from JSON) to the update listener; the end of
 * the stream and failures go to the error listener with the StreamingLib status codes.
 * Configuration: "url" (required), "method" (GET by default), "headers" (a table) and "body".
 */
public class HttpStreamer implements DataStreamer {

	private static final String TAG = "HttpStreamer";
	private Hashtable config;
	private int format = STRING_FORMAT;
	private ErrorListener errorListener;
	private UpdateListener updateListener;
	private volatile HttpURLConnection connection;
	private volatile boolean running = false;
	private volatile boolean disconnected = false;

	@Override
	public void setcallback(ErrorListener errorListener, UpdateListener updateListener) {
		this.errorListener = errorListener;
		this.updateListener = updateListener;
	}

	@Override
	public void setConfigurationParams(Hashtable configParams, int format, ErrorListener errCb, UpdateListener respCb) {
		this.config = configParams;
		this.format = format;
		setcallback(errCb, respCb);
	}

	@Override
	public synchronized boolean start() {
		if (running || config == null || !(config.get("url") instanceof String)) {
			return false;
		}
		running = true;
		disconnected = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				stream();
			}
		}, TAG).start();
		return true;
	}

	@Override
	public synchronized boolean stop() {
		if (!running) {
			return false;
		}
		running = false;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
		return true;
	}

	private void stream() {
		int status = 1021;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL((String) config.get("url")).openConnection();
			connection = c;
			c.setRequestMethod(config.get("method") instanceof String ? (String) config.get("method") : "GET");
			Object headers = config.get("headers");
			if (headers instanceof com.solvavo.vm.LuaTable) {
				for (Object e : ((com.solvavo.vm.LuaTable) headers).map.entrySet()) {
					Map.Entry entry = (Map.Entry) e;
					c.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
			if (config.get("body") instanceof String) {
				c.setDoOutput(true);
				c.getOutputStream().write(((String) config.get("body")).getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() / 100 != 2) {
				status = 1012;
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while (running && (line = reader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				Object data = line;
				if (format == JSON_FORMAT) {
					try {
						data = JSONUtil.getLuaHash(new JSONObject(line));
					} catch (Exception e) {
						status = 1020;
						return;
					}
				}
				if (updateListener != null) {
					updateListener.onUpdate(0, data);
				}
			}
		} catch (UnknownHostException e) {
			status = 1015;
		} catch (ConnectException e) {
			status = 1016;
		} catch (SocketTimeoutException e) {
			status = 1014;
		} catch (IOException e) {
			status = running ? 1002 : 1021;
		} finally {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "stream ended with " + status);
			boolean wasRunning = running;
			running = false;
			connection = null;
			if (errorListener != null && (wasRunning || (status == 1021 && !disconnected))) {
				errorListener.onError(status, (String) config.get("url"), status);
			}
		}
	}

	@Override
	public void onConnected(int connectionState) {
	}

	/** The stream fails when the data connection goes. */
	@Override
	public void onDisconnected() {
		if (running) {
			disconnected = true;
			running = false;
			if (errorListener != null) {
				errorListener.onError(1011, (String) config.get("url"), 1011);
			}
			HttpURLConnection c = connection;
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
