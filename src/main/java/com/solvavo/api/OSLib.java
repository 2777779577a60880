package com.solvavo.api;

import android.os.Build;

import com.solvavo.libintf.Library;

/**
 * The scripts' os library: the platform's version and the HTTP user agent that the network
 * clients (ServiceInvoker, HttpServiceConnection) send.
 */
public class OSLib implements Library {

	private static final String[] methods = { "getVersionInfo", "useragent" };

	/** The Android release this runs on, in slot 0. */
	public Object[] getVersionInfo() {
		return new Object[] { Build.VERSION.RELEASE };
	}

	/** The platform's default HTTP user agent (http.agent), in slot 0. */
	public Object[] useragent() {
		String agent = System.getProperty("http.agent");
		return new Object[] { agent != null ? agent : "Android " + Build.VERSION.RELEASE };
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "os";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		switch (methodIndex) {
		case 0:
			return getVersionInfo();
		case 1:
			return useragent();
		default:
			return null;
		}
	}
}
