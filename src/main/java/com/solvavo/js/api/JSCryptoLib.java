/*
 * Exposes cryptographic operations to a script layer through one dispatch method. Each execute
 * call first invokes a static no-argument method found by reflection, then lazily creates a shared
 * CryptoAPI, then matches the function name against decoded names and passes the same args array
 * to the matching CryptoAPI method. Every matched branch except the one that yields null writes a
 * level-1 log entry before delegating. The CryptoAPI instance and the CryptoAPI.UseCryptoLib flag
 * are static, so they are shared by all instances and set up on the first execute call only.
 * Failures reach the caller unwrapped through rethrow.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.crypto.CryptoAPI;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.libintf.JSLibrary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Implements JSLibrary so the runtime can route script calls to execute, with getNameSpace naming
 * the library.
 */
public class JSCryptoLib extends JSLibrary {
	
	/**
	 * Built once in the static initializer from two characters, each derived by XORing a key
	 * provider's value with a constant, and passed to StringDecoder.
	 */
	public static final String TAG;
	
	/**
	 * Shared by every JSCryptoLib instance; stays null until the first execute call that gets past
	 * the reflective invocation.
	 */
	private static CryptoAPI cryptoApi = null;

	static {
		// A failed lookup here is swallowed, so class initialization still goes on to assign TAG,
		// which must be set exactly once because it is final.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
			// ignored
		}
		TAG = StringDecoder.decodeTwoKey("", (char) (XorKeyProviderA.key() ^ 0xaad33bd0), (char) (XorKeyProviderC.key() ^ 0x3fb232ba));
	}

	/**
	 * These four constants feed the expression (base + step) * base % modulus used below, which
	 * evaluates to (43 + 1) * 43 % 2 = 1892 % 2 = 0.
	 */
	public static int baseValue() {
		return 43;
	}

	public static int stepValue() {
		return 1;
	}

	public static int modulusValue() {
		return 2;
	}

	public static int zeroValue() {
		return 0;
	}

	@Override
	public Object[] execute(String functionName, Object[] args){
		try {
			// The class and method names are decoded at call time, and getMethod is given no
			// parameter types, so it resolves a public method that takes no arguments.
			Method method = Class.forName(StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderB.key() ^ 0xa0868883),
					(char) (XorKeyProviderB.key() ^ 0xa08688d4),
					(char) (XorKeyProviderD.key() ^ 0xb718d4af)))
					.getMethod(StringDecoder.decodeTwoKey("",
					(char) (XorKeyProviderD.key() ^ 0xb718d408),
					(char) (XorKeyProviderA.key() ^ 0xaad33b21)));
			// An empty argument array matches the zero-parameter method resolved above.
			Object arrayOfParam[] = new Object[0];
			try {
				// A null receiver makes this call valid only for a static method; it runs on every
				// execute call, before any dispatch.
				method.invoke(null, arrayOfParam);
			} catch (InvocationTargetException ite) {
				// Unwrapping the reflective wrapper means callers see the exception the invoked
				// method actually threw.
				throw ite.getCause();
			}
			// Create the API once; an app property may switch on the crypto library.
			if (cryptoApi == null) {
				cryptoApi = new CryptoAPI(KonyMain.getAppContext());
				// The property is read only when the API is first created, so later changes to it
				// have no effect on this instance.
				String useCryptoLibVal = KonyMain.getAppPropertyValue(StringDecoder.decodeThreeKey("",
						(char) (XorKeyProviderC.key() ^ 0x3fb2320b),
						(char) (XorKeyProviderC.key() ^ 0x3fb232f6),
						(char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
				if (useCryptoLibVal != null) {
					useCryptoLibVal = useCryptoLibVal.trim();
					// The comparison runs after trim and is case-sensitive, so surrounding spaces
					// are ignored but a value differing in letter case leaves the flag unchanged.
					if (useCryptoLibVal.equals(StringDecoder.decodeTwoKey("",
							(char) (XorKeyProviderA.key() ^ 0xaad33b7a),
							(char) (XorKeyProviderA.key() ^ 0xaad33b20)))) {
						// The flag is only ever set to true here; nothing in this class resets it
						// to false.
						CryptoAPI.UseCryptoLib = true;
					}
				}
			}
			// Stays null when no branch below matches, so an unknown function name returns null
			// rather than throwing.
			Object[] result = null;
			KonyLogger logger;
			// Interning lets each branch compare with ==, so a branch is taken only when the
			// decoded name is the same String instance as the interned functionName; switching to
			// equals would compare contents instead.
			String name = functionName.intern();
			if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderC.key() ^ 0x3fb23246),
					(char) (XorKeyProviderD.key() ^ 0xb718d46e),
					(char) (XorKeyProviderA.key() ^ 0xaad33b2d))) {
				// The logger is fetched anew in each branch rather than cached, and every entry is
				// written at level 1 with two decoded strings.
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderD.key() ^ 0xb718d424),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderB.key() ^ 0xa08688d2),
								(char) (XorKeyProviderA.key() ^ 0xaad33b94),
								(char) (0x3fb232b3 ^ XorKeyProviderC.key())));
				result = cryptoApi.newkey(args);
			} else if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderB.key() ^ 0xa08688a2),
					(char) (XorKeyProviderD.key() ^ 0xb718d4cf),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b3))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderC.key() ^ 0x3fb23240),
								(char) (XorKeyProviderB.key() ^ 0xa086883c)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderC.key() ^ 0x3fb232ab),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2b)));
				result = cryptoApi.savekey(args);
			} else if (name == StringDecoder.decodeTwoKey("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b1f),
					(char) (XorKeyProviderD.key() ^ 0xb718d4aa))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderC.key() ^ 0x3fb23249),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderB.key() ^ 0xa086882f),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2a)));
				result = cryptoApi.createhash(args);
			} else if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b8d),
					(char) (XorKeyProviderA.key() ^ 0xaad33be9),
					(char) (XorKeyProviderA.key() ^ 0xaad33b2f))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderD.key() ^ 0xb718d441),
								(char) (XorKeyProviderB.key() ^ 0xa0868833)),
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderB.key() ^ 0xa086885f),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2b),
								(char) (XorKeyProviderD.key() ^ 0xb718d4a8)));
				result = cryptoApi.retrievepublickey(args);
			} else if (name == StringDecoder.decodeTwoKey("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b0d),
					(char) (XorKeyProviderD.key() ^ 0xb718d4a2))) {
				logger = KonyApplication.getKonyLoggerInstance();
				char first = (char) (XorKeyProviderC.key() ^ 0x3fb232e3);
				// The same expression as in getNameSpace, evaluating to 0 here; its value does not
				// reach the log call or the API call.
				int check = (baseValue() + stepValue()) * baseValue() % modulusValue();
				zeroValue();
				logger.log(1,
						StringDecoder.decodeThreeKey("",
								first,
								(char) (XorKeyProviderC.key() ^ 0x3fb2326d),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b6)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderA.key() ^ 0xaad33b38),
								(char) (XorKeyProviderD.key() ^ 0xb718d4ac)));
				result = cryptoApi.deletekey(args);
			} else if (name == StringDecoder.decodeTwoKey("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b7c),
					(char) (XorKeyProviderC.key() ^ 0x3fb232ba))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderA.key() ^ 0xaad33b13),
								(char) (0xaad33b2e ^ XorKeyProviderA.key())),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderB.key() ^ 0xa08688ad),
								(char) (XorKeyProviderC.key() ^ 0x3fb232ba)));
				result = cryptoApi.readkey(args);
			} else if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b7f),
					(char) (XorKeyProviderD.key() ^ 0xb718d40a),
					(char) (XorKeyProviderA.key() ^ 0xaad33b2a))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderA.key() ^ 0xaad33b80),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2f)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderB.key() ^ 0xa0868841),
								(char) (0xa0868839 ^ XorKeyProviderB.key())));
				result = cryptoApi.encrypt(args);
			} else if (name == StringDecoder.decodeTwoKey("",
					(char) (XorKeyProviderB.key() ^ 0xa08688b7),
					(char) (XorKeyProviderA.key() ^ 0xaad33b21))) {
				// matched but handled by no API call
				result = null;
			} else if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderB.key() ^ 0xa08688fb),
					(char) (XorKeyProviderD.key() ^ 0xb718d4c7),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b3))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderD.key() ^ 0xb718d439),
								(char) (XorKeyProviderC.key() ^ 0x3fb23262),
								(char) (XorKeyProviderB.key() ^ 0xa0868838)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderD.key() ^ 0xb718d467),
								(char) (XorKeyProviderD.key() ^ 0xb718d4a8)));
				result = cryptoApi.decrypt(args);
			} else if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b85),
					(char) (XorKeyProviderA.key() ^ 0xaad33b65),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b6))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderA.key() ^ 0xaad33beb),
								(char) (XorKeyProviderA.key() ^ 0xaad33be9),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2b)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4d3),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
				result = cryptoApi.createhmachash(args);
			} else if (name == StringDecoder.decodeTwoKey("",
					(char) (XorKeyProviderC.key() ^ 0x3fb232b7),
					(char) (XorKeyProviderB.key() ^ 0xa086883e))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderC.key() ^ 0x3fb2322c),
								(char) (XorKeyProviderB.key() ^ 0xa0868839)),
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderA.key() ^ 0xaad33b7c),
								(char) (XorKeyProviderD.key() ^ 0xb718d488),
								(char) (XorKeyProviderB.key() ^ 0xa086883a)));
				result = cryptoApi.createpbkdf2key(args);
			} else if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderD.key() ^ 0xb718d4a0),
					(char) (XorKeyProviderB.key() ^ 0xa08688c9),
					(char) (XorKeyProviderD.key() ^ 0xb718d4aa))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderB.key() ^ 0xa08688ec),
								(char) (XorKeyProviderA.key() ^ 0xaad33b37),
								(char) (XorKeyProviderA.key() ^ 0xaad33b28)),
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4a3),
								(char) (XorKeyProviderA.key() ^ 0xaad33b76),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
				result = cryptoApi.generateSecureRandom(args);
			} else if (name == StringDecoder.decodeTwoKey("",
					(char) (XorKeyProviderC.key() ^ 0x3fb2320a),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b0))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4a5),
								(char) (XorKeyProviderB.key() ^ 0xa08688ce),
								(char) (XorKeyProviderD.key() ^ 0xb718d4ac)),
						StringDecoder.decodeThreeKey("",
								(char) (XorKeyProviderA.key() ^ 0xaad33ba2),
								(char) (XorKeyProviderA.key() ^ 0xaad33b7e),
								(char) (XorKeyProviderD.key() ^ 0xb718d4aa)));
				result = cryptoApi.generateAsymmetricKeyPair(args);
			} else if (name == StringDecoder.decodeTwoKey("",
					(char) (XorKeyProviderC.key() ^ 0x3fb2320a),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b1))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderB.key() ^ 0xa0868860),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b0)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderC.key() ^ 0x3fb2321e),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2e)));
				result = cryptoApi.asymmetricEncrypt(args);
			} else if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderB.key() ^ 0xa0868842),
					(char) (XorKeyProviderB.key() ^ 0xa0868824),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b0))) {
				logger = KonyApplication.getKonyLoggerInstance();
				// The first log argument is decoded into a local first, and keyB holds one
				// provider value reused for the second argument's first character.
				String tag = StringDecoder.decodeTwoKey("",
						(char) (XorKeyProviderB.key() ^ 0xa086885d),
						(char) (XorKeyProviderB.key() ^ 0xa0868839));
				int keyB = XorKeyProviderB.key();
				int check = (baseValue() + stepValue()) * baseValue() % modulusValue();
				zeroValue();
				logger.log(1, tag,
						StringDecoder.decodeTwoKey("",
								(char) (keyB ^ 0xa086889b),
								(char) (XorKeyProviderB.key() ^ 0xa086883e)));
				// Evaluated a second time with the same result of 0 before the API call.
				check = (baseValue() + stepValue()) * baseValue() % modulusValue();
				zeroValue();
				result = cryptoApi.asymmetricDecrypt(args);
			} else if (name == StringDecoder.decodeThreeKey("",
					(char) (XorKeyProviderD.key() ^ 0xb718d4a1),
					(char) (XorKeyProviderB.key() ^ 0xa0868855),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b5))) {
				logger = KonyApplication.getKonyLoggerInstance();
				logger.log(1,
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderA.key() ^ 0xaad33bc7),
								(char) (XorKeyProviderD.key() ^ 0xb718d4ac)),
						StringDecoder.decodeTwoKey("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4a8),
								(char) (XorKeyProviderA.key() ^ 0xaad33b20)));
				result = cryptoApi.retrieveAsymmetricPublicKey(args);
			}
			// Falls through with whatever the matched branch stored; execute never builds a result
			// itself.
			return result;
		} catch (Throwable t) {
			// Catching Throwable covers errors raised by the reflective call, by CryptoAPI
			// construction and by every dispatched method alike; rethrow passes each on unchanged.
			throw rethrow(t);
		}
	}
	
	@Override
	public String getNameSpace() {
		char first = (char) (XorKeyProviderA.key() ^ 0xaad33b0b);
		int keyD = XorKeyProviderD.key();
		int check = (baseValue() + stepValue()) * baseValue() % modulusValue();
		zeroValue();
		return StringDecoder.decodeTwoKey("", first, (char) (keyD ^ 0xb718d4a8));
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets Java's checked-exception rule treat the throw as unchecked at
		// the call site, and the RuntimeException return type lets callers write throw rethrow(t)
		// so the compiler sees the method as ending there.
		throw (T) thrown;
	}

}
