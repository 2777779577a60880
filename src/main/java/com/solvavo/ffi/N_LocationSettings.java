/*
 * Exposes one script-callable method, open, under the LocationSettings namespace. execute maps
 * index 0 to it, and it calls StartLocationSettings.startLocationActivity.
 */
package com.solvavo.ffi;

import com.wellato.location.StartLocationSettings;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

public class N_LocationSettings extends JSLibrary {
	public static final String open = "open";

	String methods[] = {
		"open"
	};

	Library libs[] = null;

	public N_LocationSettings() {
	}

	public Library[] getClasses() {
		libs = new Library[0];

		return libs;
	}

	public Object[] execute(int index, Object[] params) {
		int paramLen = params.length;
		Object[] ret = null;
		switch (index) {
		case 0:
			 // Index 0 takes no arguments. Any argument returns error code 100 with a message,
			 // without calling open.
			 if (paramLen != 0) {
				return new Object[] { new Double(100), "Invalid Params" };
			} else {
				ret = open();
			}
		}
		// Any index other than 0 skips the switch and returns null.
		return ret;
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "LocationSettings";
	}

	public final Object[] open() {
		StartLocationSettings.startLocationActivity();

		// Returns nil and 0 as soon as the call returns.
		Object[] ret = new Object[] {
			LuaNil.nil,
			new Double(0)
		};
		return ret;
	}

}
