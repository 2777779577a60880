package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.wellato.Sign;

/**
 * Exposes the signature capture under the "Sign" namespace: getSign(callback) starts the capture
 * screen, and the callback gets the captured signature.
 */
public class N_Sign extends JSLibrary {
	public static final String getSign = "getSign";

	String methods[] = {
		getSign
	};

	Library libs[] = null;

	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}

	public Object[] execute(int index, Object[] params) {
		Object[] ret = null;
		switch (index) {
		case 0:
			// Exactly one argument, the callback function.
			if (params.length != 1) {
				return new Object[] { new Double(100), "Invalid Params" };
			}
			ret = getSign(params[0] != LuaNil.nil ? params[0] : null);
			break;
		}
		return ret;
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "Sign";
	}

	public final Object[] getSign(Object callback) {
		Sign.getSign(callback);
		return new Object[] { LuaNil.nil, new Double(0) };
	}
}
