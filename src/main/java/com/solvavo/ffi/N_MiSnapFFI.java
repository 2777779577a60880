/*
 * Exposes one script-callable method, callMiSnap, under the MiSnapFFI namespace. execute maps
 * index 0 to it after checking for exactly three arguments. It turns script nil into Java null,
 * then passes the side string, capture flag and callback to InvokeMiSnap.onJSClickActivity. It
 * returns nil and 0 right after that call.
 */
package com.solvavo.ffi;

import com.HNB.misnap.InvokeMiSnap;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class N_MiSnapFFI extends JSLibrary {

	public static final String callMiSnap = "callMiSnap";

	String methods[] = {
		"callMiSnap"
	};

	Library libs[] = null;

	public N_MiSnapFFI() {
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
			if (paramLen != 3) {
				return new Object[] { new Double(100), "Invalid Params" };
			} else {
				String chqSide = null;
				// A Java null or LuaNil.nil leaves the value null. Any other value is cast, so a
				// wrong type throws ClassCastException.
				if (params[0] != null && params[0] != LuaNil.nil) {
					chqSide = (String) params[0];
				}
				Boolean captureMode = null;
				if (params[1] != null && params[1] != LuaNil.nil) {
					captureMode = (Boolean) params[1];
				}
				Function callBack = null;
				if (params[2] != null && params[2] != LuaNil.nil) {
					callBack = (Function) params[2];
				}
				ret = callMiSnap(chqSide, captureMode, callBack);
			}
			break;
		}
		// Indexes other than 0 return null.
		return ret;
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "MiSnapFFI";
	}

	public final Object[] callMiSnap(String chqSide, Boolean captureMode, Function callBack) {
		InvokeMiSnap.onJSClickActivity(chqSide, captureMode, callBack);

		Object[] ret = new Object[] {
			LuaNil.nil,
			new Double(0)
		};
		return ret;
	}

}
