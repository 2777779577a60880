/*
 * Loads the app's generated AppJavaScriptSource reflectively and hands it out under this base
 * type. If lookup or construction fails, the stack trace is logged at level 2 and a plain instance
 * of this class is returned, which reports no sources.
 */
package com.solvavo.js.appsrc;

import android.util.Log;

import com.solvavo.android.KonyApplication;

public class KonyJavaScriptSource {


	// Uses the app's generated AppJavaScriptSource when it is present, otherwise an empty default source.
	public static KonyJavaScriptSource getInstance() {
		try {
			Class<?> clz = Class.forName("com.solvavo.js.appsrc.AppJavaScriptSource");
			// The loaded class needs an accessible no-argument constructor, or the exceptions
			// below are raised.
			return (KonyJavaScriptSource) clz.newInstance();
			
		} catch (ClassNotFoundException e) {			
			KonyApplication.getKonyLoggerInstance().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
		} catch (InstantiationException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
		}
		
		return new KonyJavaScriptSource();
	}

	public int getSourceCount() {
		// The fallback reports zero sources and null for every lookup.
		return 0;
	}

	public String getSourceName() {
		return null;
	}

	public String[] getSource() {
		return null;
	}

	public KonyJavaScriptSource getSource(int i) {
		return null;
	}
}
