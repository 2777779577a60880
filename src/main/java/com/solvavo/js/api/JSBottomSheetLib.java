/*
 * Exposes bottom-sheet operations to script code. `execute` takes a method name and a parameter
 * array, compares the interned name with strings built by StringDecoder, and forwards the call to
 * the BottomSheetModel passed as the first parameter. `getMethods` publishes a fixed name list
 * built once when the class initialises. `getNameSpace` builds its name the same way on each call.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BottomSheetModel;
import com.solvavo.libintf.JSLibrary;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSBottomSheetLib  extends JSLibrary {
	static {
		// A failed lookup of either kind is swallowed, so class initialisation goes on to the
		// field initialisers below.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	/**
	 * Each char argument is an integer constant XORed with a key provider's value and narrowed to
	 * char, so the text depends on what the providers return when the class loads.
	 */
	public static final String TAG = StringDecoder.decodeWithTwoKeys("", (char)(0xa0868869 ^ XorKeyProviderB.xorKey()), (char)(0xa086883b ^ XorKeyProviderB.xorKey()));
	private static final String sheetNameKeyOne = StringDecoder.decodeWithThreeKeys("", (char)(0xb718d429 ^ XorKeyProviderD.xorKey()), (char)(0xb718d44c ^ XorKeyProviderD.xorKey()),(char)(0xa086883f ^ XorKeyProviderB.xorKey()));
	private static final String sheetNameKeyTwo = StringDecoder.decodeWithThreeKeys("", (char)(0xb718d439 ^ XorKeyProviderD.xorKey()), (char)(0xa08688c5 ^ XorKeyProviderB.xorKey()),(char)(0x3fb232b2 ^ XorKeyProviderC.xorKey()));
	private static final String sheetNameKeyThree = StringDecoder.decodeWithThreeKeys("", (char)(0x3fb232ed ^ XorKeyProviderC.xorKey()), (char)(0x3fb23228 ^ XorKeyProviderC.xorKey()),(char)(0xb718d4a9 ^ XorKeyProviderD.xorKey()));
	private static final String sheetNameKeyFour = StringDecoder.decodeWithTwoKeys("", (char)(0x3fb23203 ^ XorKeyProviderC.xorKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.xorKey()));
	private static final String sheetNameKeyFive = StringDecoder.decodeWithThreeKeys("", (char)(0xa08688ae ^ XorKeyProviderB.xorKey()), (char)(0x3fb23236 ^ XorKeyProviderC.xorKey()),(char)(0x3fb232b7 ^ XorKeyProviderC.xorKey()));

    /**
     * `getMethods` returns this same array instance, so every caller shares it and can change its
     * elements.
     */
    public static final String[] methods = {
            StringDecoder.decodeWithThreeKeys("", (char)(0x3fb2329b ^ XorKeyProviderC.xorKey()), (char)(0xa0868862 ^ XorKeyProviderB.xorKey()),(char)(0x3fb232b4 ^ XorKeyProviderC.xorKey())),
			StringDecoder.decodeWithThreeKeys("", (char)(0xaad33b41 ^ XorKeyProviderA.xorKey()), (char)(0xb718d4b1 ^ XorKeyProviderD.xorKey()),(char)(0xaad33b2f ^ XorKeyProviderA.xorKey())),
			StringDecoder.decodeWithThreeKeys("", (char)(0x3fb23291 ^ XorKeyProviderC.xorKey()), (char)(0xaad33bd1 ^ XorKeyProviderA.xorKey()),(char)(0xb718d4ac ^ XorKeyProviderD.xorKey())),
			StringDecoder.decodeWithThreeKeys("", (char)(0xaad33b50 ^ XorKeyProviderA.xorKey()), (char)(0xb718d4fa ^ XorKeyProviderD.xorKey()),(char)(0xb718d4ac ^ XorKeyProviderD.xorKey())),
			StringDecoder.decodeWithThreeKeys("", (char)(0xaad33baf ^ XorKeyProviderA.xorKey()), (char)(0xa086880a ^ XorKeyProviderB.xorKey()),(char)(0xa086883c ^ XorKeyProviderB.xorKey())),
	};

    @Override
    public Object[] execute(String method, Object[] params) {
    	// Interning lets the branches compare by reference, so a branch matches only when
    	// StringDecoder returns the same interned instance. A null method throws
    	// NullPointerException here.
    	String m = method.intern();
		// Every branch casts `params[0]` to BottomSheetModel, so an empty array or an argument of
		// another type throws rather than being skipped.
		if (m ==  StringDecoder.decodeWithThreeKeys("", (char)(0xb718d4fd ^ XorKeyProviderD.xorKey()), (char)(0x3fb2325d ^ XorKeyProviderC.xorKey()),(char)(0xb718d4ac ^ XorKeyProviderD.xorKey()))) {
			((BottomSheetModel) params[0]).displayBottomSheet();
		} else if (m ==  StringDecoder.decodeWithTwoKeys("", (char)(0xb718d4e2 ^ XorKeyProviderD.xorKey()), (char)(0xa086883c ^ XorKeyProviderB.xorKey()))) {
			((BottomSheetModel) params[0]).setState(params[1]);
		} else if (m ==  StringDecoder.decodeWithThreeKeys("", (char)(0xb718d4f7 ^ XorKeyProviderD.xorKey()), (char)(0xa086881f ^ XorKeyProviderB.xorKey()), (char)(0xaad33b28 ^ XorKeyProviderA.xorKey()))) {
			((BottomSheetModel) params[0]).dismiss();
		} else if (m ==  StringDecoder.decodeWithTwoKeys("", (char)(0xa0868816 ^ XorKeyProviderB.xorKey()), (char)(0xa086883d ^ XorKeyProviderB.xorKey()))) {
			((BottomSheetModel) params[0]).destroy();
		}
		// No branch returns a value, and a name that matches no branch does nothing.
		return null;
    }

	@Override
	public String[] getMethods() {
	    return methods;
	}

	@Override
	public String getNameSpace() {
	    // The string is rebuilt on every call rather than cached.
	    return StringDecoder.decodeWithTwoKeys("", (char)(0xb718d4d8 ^ XorKeyProviderD.xorKey()), (char)(0xa0868839 ^ XorKeyProviderB.xorKey()));
	}

}
