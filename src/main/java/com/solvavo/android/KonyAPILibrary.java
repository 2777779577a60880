package com.solvavo.android;

import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJSVM;

/**
 * The API libraries registered with the script engine.
 */
public class KonyAPILibrary {

	public static Library[] getAPILibs() {
		return KonyJSVM.getLibraries();
	}
}
