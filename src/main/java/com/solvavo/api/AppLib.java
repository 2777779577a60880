package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

/**
 * The scripts' application library (the Lua VM registers it): the application mode and the app's
 * exit.
 */
public class AppLib implements Library {

	private static final String[] methods = { "getApplicationMode", "setApplicationMode", "exit" };

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "application";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		switch (methodIndex) {
		case 0:
			return new Object[] { (double) KonyMain.getApplicationMode() };
		case 1:
			KonyMain.setApplicationMode(((Number) args[0]).intValue());
			return null;
		case 2:
			KonyMain.exit();
			return null;
		default:
			return null;
		}
	}
}
