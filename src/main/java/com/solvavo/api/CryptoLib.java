package com.solvavo.api;

import android.content.Context;

import com.solvavo.api.crypto.CryptoAPI;
import com.solvavo.libintf.Library;

/**
 * The scripts' crypto library (the Lua VM registers it): keys, encryption, hashes and random
 * bytes, each done by CryptoAPI (as JSCryptoLib does for the JavaScript apps).
 */
public class CryptoLib implements Library {

	private static final String[] methods = { "newkey", "savekey", "readkey", "deletekey", "encrypt",
			"decrypt", "createhash", "createhmachash", "createpbkdf2key", "retrievepublickey",
			"generateSecureRandom" };

	private final CryptoAPI crypto;

	public CryptoLib(Context context) {
		crypto = new CryptoAPI(context);
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "crypto";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		switch (methodIndex) {
		case 0: return crypto.newkey(args);
		case 1: return crypto.savekey(args);
		case 2: return crypto.readkey(args);
		case 3: return crypto.deletekey(args);
		case 4: return crypto.encrypt(args);
		case 5: return crypto.decrypt(args);
		case 6: return crypto.createhash(args);
		case 7: return crypto.createhmachash(args);
		case 8: return crypto.createpbkdf2key(args);
		case 9: return crypto.retrievepublickey(args);
		case 10: return crypto.generateSecureRandom(args);
		default: return null;
		}
	}
}
