/*
 * Exposes a native image library to the script layer by forwarding calls to it. The constructor
 * creates one shared library instance the first time any instance is built, and every later
 * instance reuses it. execute interns the incoming name and compares it by reference against two
 * decoded names, each mapped to a decoded call on the shared library. Any other name returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSImage2Lib extends JSLibrary {
	public static final String TAG = StringDecoder.decodeString("",
			(char) (XorKeyProviderA.key() ^ 0xaad33b68), (char) (XorKeyProviderA.key() ^ 0xaad33b9e), (char) (XorKeyProviderA.key() ^ 0xaad33b2e));


	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException errError) {

		}
	}

	/**
	 * Static, so every instance shares the one library; it is set only while still null.
	 */
	private static Library imageLibrary;

	public JSImage2Lib() {
		// Only the first construction creates the library; without this check each new instance
		// would replace the shared one.
		if (imageLibrary != null) {
			return;
		}
		imageLibrary = WindowsLib.createImage2LibInstance();
	}

	@Override
	public final Object[] execute(String name, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
		Object result = null;
		// Interning lets the branches below compare names by reference with ==.
		name = name.intern();
		if (name == StringDecoder.decodeString("", (char) (XorKeyProviderD.key() ^ 0xb718d46f), (char) (XorKeyProviderA.key() ^ 0xaad33bcb), (char) (XorKeyProviderB.key() ^ 0xa0868839))) {
			return imageLibrary.execute(StringDecoder.decodeString("", (char) (XorKeyProviderA.key() ^ 0xaad33bf4), (char) (XorKeyProviderD.key() ^ 0xb718d480), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)), args);
		} else if (name == StringDecoder.decodeString("", (char) (XorKeyProviderC.key() ^ 0x3fb23265), (char) (XorKeyProviderD.key() ^ 0xb718d4e6), (char) (XorKeyProviderA.key() ^ 0xaad33b2e))) {
			return imageLibrary.execute(StringDecoder.decodeString("", (char) (XorKeyProviderA.key() ^ 0xaad33b88), (char) (XorKeyProviderB.key() ^ 0xa086881d), (char) (XorKeyProviderC.key() ^ 0x3fb232b3)), args);
		}
		// Unmatched names reach here; result is never assigned, so this returns null.
		return (Object[]) result;
	}

	@Override
	public String getNameSpace() {
		return StringDecoder.decodeText("", (char) (XorKeyProviderA.key() ^ 0xaad33b09), (char) (XorKeyProviderB.key() ^ 0xa086883d));
	}
}
