/*
 * Lets scripts create image classifiers and call them by name. createInstance needs at least one
 * argument and passes the first one, with the global reference, to a factory. execute expects the
 * classifier as its first parameter; a missing one is logged and answered with null instead of
 * throwing. One name runs recognition on RawBytes given as the second parameter, and the other
 * releases the classifier's resources. Every path through execute that does not throw returns
 * null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import app.bridge.ImageClassifier;
import app.bridge.ImageClassifierFactory;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSImageClassifierLib extends JSLibrary
{

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException errError) {

		}
	}

		private static final String imageClassifierName =
			StringDecoder.decodeText("", (char) (XorKeyProviderD.key() ^ 0xb718d456), (char) (XorKeyProviderA.key() ^ 0xaad33b2e)), recognizeMethodName =
				StringDecoder.decodeString("", (char) (XorKeyProviderA.key() ^ 0xaad33b77), (char) (XorKeyProviderC.key() ^ 0x3fb232fa), (char) (XorKeyProviderC.key() ^ 0x3fb232b4)),
		releaseMethodName = StringDecoder.decodeText("", (char) (XorKeyProviderD.key() ^ 0xb718d4bd), (char) (XorKeyProviderC.key() ^ 0x3fb232bb));
	
	/**
	 * getMethods returns this array itself, not a copy, so changes to it are seen by callers.
	 */
	private String[] methodNames = {StringDecoder.decodeString("", (char) (XorKeyProviderD.key() ^ 0xb718d4e8), (char) (XorKeyProviderC.key() ^ 0x3fb232d2), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
			StringDecoder.decodeString("", (char) (XorKeyProviderB.key() ^ 0xa086884c), (char) (XorKeyProviderB.key() ^ 0xa0868823), (char) (XorKeyProviderB.key() ^ 0xa0868838))};

	@Override
	public Object createInstance(Object[] args, long globalRef) {
		// Null or empty args raise LuaError 100 before the factory runs, because args[0] is
		// required.
		if(args == null || args.length == 0){
			throw new LuaError(100, StringDecoder.decodeText("", (char) (XorKeyProviderC.key() ^ 0x3fb23260), (char) (XorKeyProviderC.key() ^ 0x3fb232bb)),StringDecoder.decodeText("",(char) (XorKeyProviderD.key() ^  0xb718d443), (char) (XorKeyProviderD.key() ^  0xb718d4a9)));
		}
		// Only args[0] is passed on; any further arguments are ignored.
		return ImageClassifierFactory.create(args[0], globalRef);
	}

	@Override
	public Object[] execute(final String name, final Object[] params) {

		ImageClassifier imageClassifier = null;
		// With no parameters the classifier stays null, so the next check logs at level 1 and
		// returns null.
		if (params != null && params.length != 0) {
			imageClassifier = (ImageClassifier) params[0];
		}
		if (imageClassifier == null) {
			KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.decodeString("", (char) (XorKeyProviderD.key() ^ 0xb718d491), (char) (XorKeyProviderD.key() ^ 0xb718d414), (char) (XorKeyProviderC.key() ^ 0x3fb232b1)),StringDecoder.decodeText("", (char) (XorKeyProviderA.key() ^ 0xaad33b3a), (char) (XorKeyProviderB.key() ^ 0xa0868839)));
			return null;
		}

		// Interned so the branches can compare with == against the decoded names.
		final String functionName = name.intern();
		if(functionName ==  StringDecoder.decodeString("", (char) (XorKeyProviderC.key() ^ 0x3fb2325a), (char) (XorKeyProviderD.key() ^ 0xb718d4c8), (char) (XorKeyProviderB.key() ^ 0xa086883d)) ){
			// The length test comes first so params[1] is never read past the end; a missing, null
			// or non-RawBytes second parameter raises LuaError 100.
			if(params.length <= 1 || params[1] == null || !(params[1] instanceof RawBytes)){
				throw new LuaError(100, StringDecoder.decodeText("",(char) (XorKeyProviderC.key() ^ 0x3fb2329c), (char) (XorKeyProviderB.key() ^ 0xa086883d)), StringDecoder.decodeString("", (char) (XorKeyProviderA.key() ^  0xaad33bba), (char) (XorKeyProviderD.key() ^  0xb718d443), (char) (XorKeyProviderA.key() ^  0xaad33b2d)));
			}
			// Nothing from recognition is returned; execute still ends with null.
			imageClassifier.recognizeImage2((RawBytes) params[1]);
		} else if(functionName ==  StringDecoder.decodeString("", (char) (XorKeyProviderA.key() ^ 0xaad33b41), (char) (XorKeyProviderD.key() ^ 0xb718d44c), (char) (XorKeyProviderD.key() ^ 0xb718d4ab)) ){
			// Only the classifier from params[0] is released.
			imageClassifier.releaseResource();
			return null;
		}

		// Unknown names and the recognition branch both end here with null.
		return null;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		// No namespace is reported for this library.
		return null;
	}
}
