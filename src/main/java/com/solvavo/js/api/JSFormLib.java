/*
 * Exposes a shared form library to the script engine: the first constructor call builds one
 * Library through WindowsLib and keeps it in a static field, and every instance's execute hands
 * its key and arguments straight to that object.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSFormLib extends JSLibrary {
	private static Library formLibInstance;
	public final static String TAG;
	static {
        try {
            // Any failure of this class lookup is caught and ignored, so TAG below is still
            // assigned.
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {

        }

        TAG = StringDecoder.decodeWithThreeKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23281), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a2), (char) (XorKeyProviderB.getKey() ^ 0xa086883b));
	}

	public JSFormLib() {
		// Later instances reuse the Library made by the first one instead of creating another.
		if (formLibInstance != null) {
			return;
		}
		formLibInstance = WindowsLib.createFormLibInstance();
	}
	
	@Override
	public final Object[] execute(String key, Object[] param) throws
    ClassNotFoundException, IllegalAccessException,
    NoSuchMethodException
    {
		// The key is interned so the delegate receives the canonical instance of that string.
		key = key.intern();
        return formLibInstance.execute(key, param);
    }

    @Override
    public String getNameSpace() 
    {
        return  StringDecoder.decodeWithTwoKeys("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23257), (char) (XorKeyProviderB.getKey() ^ 0xa086883a));
    }
}
