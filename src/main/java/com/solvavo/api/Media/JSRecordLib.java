/*
 * Exposes a Recorder to a script layer as a library. createInstance builds a Recorder from the
 * script's constructor arguments, and execute expects that Recorder as its first argument and
 * calls start, stop or release on it according to the method name. The constants, the method list
 * and the namespace are all computed by StringDecoder from key-provider values when the class
 * loads or when called. execute logs each call and returns null on every path.
 */
package com.solvavo.api.Media;

import app.bridge.Recorder;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class JSRecordLib extends JSLibrary {
	public final static String START_RECORDING;
	public final static String STOP_RECORDING;
	public final static String RELEASE_RECORDER;

	private static final String RECORDER_KEY;

	/**
	 * Runs once at class load; any ClassNotFoundException or NoClassDefFoundError from the
	 * Class.forName call is swallowed, so initialisation always continues to the assignments
	 * below.
	 */
	static
	{
		try
		{
			Class.forName("");
		}
		catch(ClassNotFoundException e)
		{

		}
		catch(NoClassDefFoundError e)
		{

		}
		// Each constant is the result of a StringDecoder call whose char arguments are
		// key-provider values XORed with fixed masks; these blank final fields have no
		// initialiser, so they must all be assigned in this block.
		START_RECORDING = xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb232d8), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4a3));
		STOP_RECORDING = xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d48e), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d43a), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4af));
		RELEASE_RECORDER = xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b5c), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2e), (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa0868838));
		RECORDER_KEY = xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d48c), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2d));

		// Three decoded entries form the list returned by getMethods; the final field declared
		// further down may be assigned here because static initialisation covers the whole class.
		methods = new String[] {
			xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4e2), (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb232b6)),
			xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa086885b), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b7b), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2f)),
			xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4c0), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b29))
		};
	}

	/**
	 * Builds a new Recorder from the script arguments and the dataBase handle on every call;
	 * nothing is cached here.
	 */
	@Override
	public Object createInstance(Object[] args, long dataBase) {
		return new Recorder(args, dataBase);
	}

	/**
	 * Execute.
	 * 
	 * @param methodName
	 *            - methodName
	 * @param args
	 *            - args
	 * @return the object[]
	 */
	@Override
	public Object[] execute(final String methodName, final Object[] args) {
		// Every incoming call is logged with the method name appended, before any argument check.
		KonyApplication.getKonyLoggerInstance().log(1, xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b32), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4ac)), xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb2322a), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d466), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2a)) + methodName);
		// The target comes from args[0]; a null or empty args array leaves it null, and a first
		// element that is not a Recorder fails the cast with ClassCastException.
		Recorder recorder = null;
		if (args != null && args.length != 0)
			recorder = (Recorder) args[0];
		// Without a Recorder nothing is dispatched: the method name is logged between two fixed
		// strings and null is returned.
		if (recorder == null) {
			KonyApplication.getKonyLoggerInstance().log(1, xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb2328a), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4a2)), xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33baa), (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa086889f), (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa0868839)) + methodName + xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb2326b), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4e0), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2c)));
			return null;
		}
		// method names are compared by identity against interned decoded names
		if (methodName.intern() == xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b3a), (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa0868839))) {
			// The action runs before its log line; a name that matches no branch falls through
			// with no call and no log.
			recorder.start();
			KonyApplication.getKonyLoggerInstance().log(1, xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa08688c6), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4a9)), xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb2328b), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b4d), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4a9)) + methodName);
		} else if (methodName.intern() == xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa08688b1), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b92), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2d))) {
			recorder.stop();
			KonyApplication.getKonyLoggerInstance().log(1, xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d443), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d49d), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4a9)), xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa08688c6), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2f)) + methodName);
		} else if (methodName.intern() == xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb23207), (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb23261), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4ac))) {
			recorder.release();
			KonyApplication.getKonyLoggerInstance().log(1, xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderC.keyC() ^ 0x3fb2323b), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2d)), xorkeys.StringDecoder.decodeB("", (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b90), (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa086881a), (char)(xorkeys.XorKeyProviderA.keyA() ^ 0xaad33b2d)) + methodName);
		}
		// All paths end here or at the early return, so callers never get result values from
		// execute.
		return null;
	}

	/**
	 * The methods.
	 */
	public final static String[] methods; 

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes the list for
	 * every later caller.
	 */
	@Override
	public String[] getMethods() {
		return methods;
	}


	/**
	 * The namespace is decoded again on each call rather than held in a field.
	 */
	@Override
	public String getNameSpace() {
		return xorkeys.StringDecoder.decodeA("", (char)(xorkeys.XorKeyProviderB.keyB() ^ 0xa0868884), (char)(xorkeys.XorKeyProviderD.keyD() ^ 0xb718d4ab));
	}
}
