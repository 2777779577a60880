/*
 * Forwards every opcode and its parameters to one Library object obtained from
 * WindowsLib.createSegUILibInstance. The object is created by the first constructor call and
 * shared by all later instances. Only the namespace string is handled locally.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderD;

public class JSSegmentedUI2Lib extends JSLibrary {

	/**
	 * Static, so it is filled once by the first instance and reused by every later one.
	 */
	private static Library delegate;
	public static final String TAG;

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
		TAG = StringDecoder.decode("",(char)(XorKeyProviderB.getKey()^0xa086881b),(char)(XorKeyProviderA.getKey()^0xaad33b21));
	}
	
	public JSSegmentedUI2Lib(){
		if(delegate != null)
			return;

		delegate = WindowsLib.createSegUILibInstance();

	}
	
	@Override
	public Object[] execute(String opcode, Object[] params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
		// The switch has only a default case. Every interned opcode therefore goes to the
		// delegate, and the delegate's result is returned as is.
		switch(opcode.intern()) {
			default:
				return delegate.execute(opcode.intern(), params);
		}
	}

	@Override
	public String getNameSpace() {
		return StringDecoder.decode("",(char)(XorKeyProviderA.getKey()^0xaad33b05),(char)(XorKeyProviderD.getKey()^0xb718d4a9));
	}
}
