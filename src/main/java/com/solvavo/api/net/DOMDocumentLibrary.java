/*
 * Connects a script runtime to DOMDocument objects. createInstance wraps the first parameter as a
 * document id, together with the caller's eid. execute takes the document from the first parameter
 * and handles one method name, an element lookup by tag name. The method list and the namespace
 * are built at run time from key-provider characters; the method list is built once, when the
 * class loads.
 */
package com.solvavo.api.net;

import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class DOMDocumentLibrary extends JSLibrary {
	
	private static final String DECODED_FIELD_A;
	private static final String DECODED_FIELD_B;
	/**
	 * Holds the single method name that getMethods reports; every call returns this same array
	 * instance.
	 */
	private static final String[] DECODED_ARRAY;
	
	// Decodes the obfuscated strings once when the class is loaded
	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException nclfe){};
		
		// Each string is produced by StringDecoder from characters made by XORing a provider key
		// with a constant, so the values depend on the providers' keys.
		DECODED_FIELD_A = StringDecoder.decodePair("", (char)(XorKeyProviderB.getKey() ^ 0xa086888e), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b7));
		char firstKey = (char)(XorKeyProviderC.getKey() ^ 0x3fb2329b);
		int xorizerChecks = ((returnFortySix() + returnOne())*returnFortySix()% returnTwo()) + returnZero();
		DECODED_FIELD_B = StringDecoder.decodePair("", firstKey, (char)(XorKeyProviderD.getKey() ^ 0xb718d4a2));
		DECODED_ARRAY = new String[] {
				StringDecoder.decodeTriple("", (char)(XorKeyProviderD.getKey() ^ 0xb718d46c), (char)(XorKeyProviderC.getKey() ^ 0x3fb23228), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b3))};
	}

	public static int returnFortySix() {
		return 46;
	}

	public static int returnOne() {
		return 1;
	}


	public static int returnTwo() {
		return 2;
	}

	public static int returnZero() {
		return 0;
	}


	
	@Override
	public Object createInstance(Object[] params, long eid) {
		// params must hold at least one element, or this throws ArrayIndexOutOfBoundsException.
		Object docId = params[0];
		int xorizerChecks = ((returnFortySix() + returnOne())*returnFortySix()% returnTwo()) + returnZero();
		return new DOMDocument(docId,eid);
	}

	@Override
	public Object[] execute(String methodName, Object[] params) {
		Object[] retVal = null;
		// A first parameter that is not a DOMDocument throws ClassCastException before the method
		// name is checked.
		DOMDocument doc = (DOMDocument)params[0];
		// Any other method name leaves retVal null.
		if (methodName.intern() == StringDecoder.decodeTriple("", (char)(XorKeyProviderB.getKey() ^ 0xa08688e8), (char)(XorKeyProviderC.getKey() ^ 0x3fb2328d), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2b))) {
			String tagName = (String)params[1];
			// Null and empty tag names both skip the lookup: a message is logged and null is
			// returned.
			if (TextUtils.isEmpty(tagName)) {
				KonyLogger konyLogger =  KonyApplication.getKonyLoggerInstance();
				String errorName = StringDecoder.decodePair("", (char)(XorKeyProviderD.getKey() ^ 0xb718d464), (char)(XorKeyProviderB.getKey() ^ 0xa0868839));
				int keyD = XorKeyProviderD.getKey();
				int xorizerChecks = ((returnFortySix() + returnOne())*returnFortySix()% returnTwo()) + returnZero();
				konyLogger.log(0,
				errorName, 
				StringDecoder.decodePair("", (char)(keyD ^ 0xb718d425), (char)(XorKeyProviderB.getKey() ^ 0xa0868838)));
			} else {
				// The lookup result is returned as the only element of a new array.
				retVal = new Object[] { doc.getElementsByTagName2(tagName) };
			}
		}
		return retVal ;
	}

	@Override
	public String[] getMethods() {
		int xorizerChecks = ((returnFortySix() + returnOne())*returnFortySix()% returnTwo()) + returnZero();
		return DECODED_ARRAY;
	}

	@Override
	public String getNameSpace() {
		int xorizerChecks = ((returnFortySix() + returnOne())*returnFortySix()% returnTwo()) + returnZero();
		// The namespace string is rebuilt on every call rather than cached.
		return StringDecoder.decodeTriple("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4fb), (char)(XorKeyProviderA.getKey() ^ 0xaad33bfd), (char)(XorKeyProviderA.getKey() ^ 0xaad33b29));
	}
}
