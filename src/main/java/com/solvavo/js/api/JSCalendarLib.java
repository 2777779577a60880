/*
 * Forwards every script call in its namespace to a calendar-widget Library from WindowsLib. The
 * delegate is held statically, so all instances share the one created by the first successful
 * construction.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSCalendarLib extends JSLibrary {

	/**
	 * Set by the constructor and read by `execute`, and shared by every instance.
	 */
	private static Library calendarWidgetLib;

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	public static final String TAG = StringDecoder.decodeWithTwoKeys("", (char)(0xb718d4db ^ XorKeyProviderD.xorKey()), (char)(0xa0868833 ^ XorKeyProviderB.xorKey()));

	public JSCalendarLib() {
		// Later constructions reuse the delegate that exists. If the factory returned null, the
		// next construction tries again.
		if (calendarWidgetLib != null) {
            return;
        }
        calendarWidgetLib = WindowsLib.createCalendarWidgetLibInstance();
		
    }

	@Override
	public final Object[] execute(String method, Object[] params)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException {
		// Parameters pass through unchanged, and the delegate's result and exceptions reach the
		// caller as they are.
		method = method.intern();
		
		return calendarWidgetLib.execute(method, params);
	}

	@Override
	public String getNameSpace() {
		return StringDecoder.decodeWithTwoKeys("", (char)(0x3fb23238 ^ XorKeyProviderC.xorKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.xorKey()));
	}

}
