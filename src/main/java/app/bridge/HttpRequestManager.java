/*
 * Builds an HTTP service connection from parameters, headers and a config table, then either runs
 * it on the calling thread or hands it to a ServiceInvokerThread. One lazily created instance is
 * shared. The synchronous path raises a busy flag, readable through isBusy, and its finally block
 * calls execute, clears the flag and messages the main handler holder.
 */
package app.bridge;

import android.os.Message;

import com.solvavo.android.KonyMain;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends HTTP service requests either on the calling thread or on a background thread.
 */
public class HttpRequestManager {
	private static HttpRequestManager instance;
	private Boolean busy = false;
	
	private HttpRequestManager() {
	}

	public static HttpRequestManager getInstance() {
		if (instance == null) {
            instance = new HttpRequestManager();
        }
		return instance;
	}

	public Object[] sendRequest(String url, Iterator<Map.Entry<Object, Object>> keyvaliter, Iterator<Map.Entry<Object, Object>> httpheaderiter, Hashtable<Object, Object> httpconfig) throws ServiceException{
		HttpServiceConnection connection = new HttpServiceConnection(url);
		connection.setConfig(httpconfig);
		try {
			while (keyvaliter.hasNext()) {
				Map.Entry<Object, Object> pair = keyvaliter.next();
				// Entries keyed httpheaders or httpconfig are skipped because headers and config
				// arrive through their own arguments. Keys must be non-null, since equals is
				// called on them.
				if (!pair.getKey().equals("httpheaders") && !pair.getKey().equals("httpconfig")) {
					connection.addParam(pair.getKey(), pair.getValue());
				}
			}
			// Unlike the parameter iterator, the header iterator may be null. Header keys and
			// values are sent in their toString forms.
			if (httpheaderiter != null) {
				while (httpheaderiter.hasNext()) {
					Map.Entry<Object, Object> hinfo = httpheaderiter.next();
					connection.addHeader(hinfo.getKey().toString(), hinfo.getValue().toString());

				}
			}
			/*
			 * Mark a request as in progress.
			 */
			synchronized (busy) {
				busy = true;
			}
			connection.connect();
			return HttpServiceConnection.processResponse(connection);
		} finally {
			connection.execute();
			synchronized (busy) {
				busy = false;
			}
			/*
			 * Signal the main handler that the request has finished.
			 */
			Message msg = Message.obtain();
			msg.what = 6;
			KonyMain.getHandlerHolder().b(msg);
		}
	}
	
	public AsyncHttpTask sendRequestAsync(String url, Iterator<Map.Entry<Object, Object>> keyvaliter, Iterator<Map.Entry<Object, Object>> httpheaderiter, Hashtable<Object, Object> httpconfig, HandlerHolder handler, HttpTask callback) {
		HttpServiceConnection connection = new HttpServiceConnection(url);
		connection.setConfig(httpconfig);
		while (keyvaliter.hasNext()) {
			Map.Entry<Object, Object> pair = keyvaliter.next();
			if (!pair.getKey().equals("httpheaders") && !pair.getKey().equals("httpconfig")) {
				connection.addParam(pair.getKey(), pair.getValue());
			}
		}
		if (httpheaderiter != null) {
			while (httpheaderiter.hasNext()) {
				Map.Entry<Object, Object> hinfo = httpheaderiter.next();
				connection.addHeader(hinfo.getKey().toString(), hinfo.getValue().toString());
			}
		}
		
		// The thread gets the connection, handler and callback, and it is returned to the caller
		// as an AsyncHttpTask.
		ServiceInvokerThread asyncnw = new ServiceInvokerThread(connection, handler, callback);
		asyncnw.onSim(this);
		asyncnw.start();
		return asyncnw;
	}
	
	public boolean isBusy() {
		synchronized (busy) {
			return busy;
		}
	} 
}
