package com.solvavo.api;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

/**
 * The scripts' network library (the Lua VM registers it): whether the device is online, on any
 * network or on one ConnectivityManager type (0 mobile, 1 wifi).
 */
public class NetworkLib implements Library {

	private static final String[] methods = { "isNetworkAvailable" };

	public NetworkLib(Context context) {
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "net";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		if (methodIndex != 0) {
			return null;
		}
		if (args != null && args.length > 0 && args[0] instanceof Number) {
			return new Object[] { KonyMain.isNetworkActive(((Number) args[0]).intValue()) };
		}
		return new Object[] { KonyMain.isNetworkActive() };
	}
}
