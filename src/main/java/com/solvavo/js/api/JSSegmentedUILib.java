/*
 * Passes every opcode and its parameters to a Library from WindowsLib.createSegUILibInstance. The
 * Library is created on first construction and shared by all instances of this class. This class's
 * own static field calls the factory separately from JSSegmentedUI2Lib.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderC;

public class JSSegmentedUILib extends JSLibrary {

	/**
	 * Static, so one delegate serves all instances. It is filled by the first constructor call.
	 */
	private static Library delegate;
	public static final String TAG;

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
		TAG = StringDecoder.decode("",(char)(XorKeyProviderC.getKey()^0x3fb232c9),(char)(XorKeyProviderA.getKey()^0xaad33b2e));
	}
	
	public JSSegmentedUILib(){
		if(delegate != null)
			return;

		delegate = WindowsLib.createSegUILibInstance();

	}
	
	@Override
	public Object[] execute(String opcode, Object[] params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
		// There is only a default case, so every interned opcode and its params go straight to the
		// delegate.
		switch(opcode.intern()) {
			default:
				return delegate.execute(opcode.intern(), params);
		}
	}

	@Override
	public String getNameSpace() {
		return StringDecoder.decode("",(char)(XorKeyProviderA.getKey()^0xaad33ba6),(char)(XorKeyProviderA.getKey()^0xaad33b2f));
	}
}
