package com.solvavo.android;

import com.solvavo.api.util.Preferences;

/**
 * The app's shared preferences, as one instance for the whole program.
 */
public class KonySharedPrefs extends Preferences {

	private static KonySharedPrefs instance;

	private KonySharedPrefs() {
		super(KonyMain.getAppContext());
	}

	public static synchronized KonySharedPrefs getInstance() {
		if (instance == null) {
			instance = new KonySharedPrefs();
		}
		return instance;
	}

	/**
	 * True while a functional-preview (demo) app runs in this shell.
	 */
	public boolean isDemoApp() {
		return isChildAppRunning();
	}
}
