/*
 * Builds streamers by type and ties them to the current activity's connection events. getInstance
 * registers each new HttpStreamer as a DataConnectionListener, and stopDataStream unregisters it
 * before stopping.
 */
package com.solvavo.api.stream;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public class DataStreamingFactory {

	public final static int HTTP_STREAMER = 0;

	private DataStreamingFactory() {

	}

	static {
		// Loads a class by name once; exceptions are swallowed.
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
			
		} catch (Exception e) {
		}
	}
	
	private static final String LOG_TAG = "DataStreamEngineFactory";
	
	public static DataStreamer getInstance(int streamType) {
		DataStreamer dbEngine = null;
		switch (streamType) {
		case HTTP_STREAMER:
			dbEngine = new HttpStreamer();
			KonyMain actvContext = KonyMain.getActContext();
			if(actvContext != null){
				actvContext.addDataConnectionListener((DataConnectionListener)dbEngine);
			}
			break;
		default:
			// Unknown types are only logged, and null is returned.
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Unknown Engine type requested");
		}
		
		return dbEngine;
	}
	
	public static void startDataStream(DataStreamer dstreamer){
		// Null streamers, such as one from an unknown type, are ignored.
		if(dstreamer == null){
			return;
		}
		dstreamer.start();
	}
	
	public static void stopDataStream(DataStreamer dstreamer){
		if(dstreamer == null){
			return;
		}
		// The activity context is fetched afresh here, so it may differ from the one used at
		// registration.
		if(KonyMain.getActContext()!= null){
			KonyMain.getActContext().removeDataConnectionListener((DataConnectionListener)dstreamer);
		}
		dstreamer.stop();
	}
}
