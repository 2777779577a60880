/*
 * Describes a streamer that is given a parameter table, an output format and error and update
 * callbacks, then started and stopped, while also hearing data-connection changes through the
 * inherited listener methods.
 */
package com.solvavo.api.stream;

import java.util.Hashtable;

public interface DataStreamer extends DataConnectionListener{
	static final String OUTPUT_FORMAT_JSON = "json";

	/*default*/ static final int JSON_FORMAT = 1;
	/*default*/ static final int STRING_FORMAT = 2;
	
	/**
	 * Sets only the two callbacks, without parameters or format.
	 */
	public void setcallback(ErrorListener errorListener, UpdateListener updateListener);
	public void setConfigurationParams(Hashtable configParams, int format, ErrorListener errCb, UpdateListener respCb);
	public boolean start();
	public boolean stop();	
	
	/*default*/ interface ErrorListener{
		/*default*/ void onError(int errType, String cmd, int errCode);
	}
	
	/*default*/ interface UpdateListener{
		public void onUpdate(int errCode, Object data);
	}
}
