/*
 * Exposes a script-facing library whose execute method maps an incoming API name to an action and
 * returns the action's result array. Most names are forwarded, under a second name, to one
 * StandardLib delegate that every instance shares and that the first constructor call creates,
 * with a logger call before and after. Two names instead hand a Function argument to
 * KonyVMFunctionExecutor to run on the main or a worker thread, and one dismisses the native
 * splash screen through the activity context. Every name compared or forwarded, every log text,
 * the TAG and the namespace are built at run time by StringDecoder from key-provider values XORed
 * with constants.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.StandardLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyVMFunctionExecutor;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSKonyLib extends JSLibrary {

	/**
	 * Static, so all JSKonyLib instances route through the same StandardLib; it is built with the
	 * application context from KonyMain, and execute dereferences it without a null check, relying
	 * on the constructor having run first.
	 */
	private static Library delegate;
	
	static{
		// class loading probe; a missing class is ignored
		try {
			Class.forName("");
		} catch(NoClassDefFoundError ex){
		} catch (ClassNotFoundException e) {
		}
	}
	  
	/**
	 * Computed once when the class initialises, by XORing each key provider's value with a
	 * constant and passing the resulting chars to StringDecoder.decode.
	 */
	public static final String TAG = StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d43f), (char) (XorKeyProviderB.getKey() ^ 0xa0868865), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae));

	/**
	 * Only the first construction creates the delegate; later instances reuse it, so a context
	 * captured at that moment stays in use for the life of the class.
	 */
	public JSKonyLib() {
		if (delegate == null) {
			// create a StdLib Library
			delegate = new StandardLib(KonyMain.getAppContext());
		}
	}

	/**
	 * Dispatches the given API name to its handler, mostly the delegate library.
	 */
	@Override
	public Object[] execute(String apiName, Object[] args) throws ClassNotFoundException, IllegalAccessException,
	NoSuchMethodException {
		// API names are compared by reference against interned strings
		String name = apiName.intern();
		// Stays null for branches that do not call the delegate and for a name matching no branch,
		// so those callers receive null rather than an empty array.
		Object[] rv = null;
		// Each branch compares the interned name by reference with the string the decoder returns,
		// so a branch is taken only when both are the same object, not merely equal text.
		if (name == StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33ba3), (char) (XorKeyProviderC.getKey() ^ 0x3fb23252), (char) (XorKeyProviderB.getKey() ^ 0xa086883a))) { 
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa0868849), (char) (XorKeyProviderD.getKey() ^ 0xb718d42e), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey())),
					StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d465), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a3))); 
			// The delegate is called with a separately decoded API name rather than the caller's
			// name, and its result becomes this method's result after the closing log call.
			rv = delegate.execute(StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b06), (char) (XorKeyProviderB.getKey() ^ 0xa0868838)), args);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa0868851), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)), StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d440), (char) (XorKeyProviderB.getKey() ^ 0xa086883c))); 
		} else if (name == StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4db), (char) (XorKeyProviderB.getKey() ^ 0xa086883d))) {
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b05), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)),
					StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b33), (char) (XorKeyProviderC.getKey() ^ 0x3fb232d0), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)));
			rv = delegate.execute(StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bcf), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a5), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), args);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb0), (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8), (char) (XorKeyProviderB.getKey() ^ 0xa086883d)), StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4dc), (char) (XorKeyProviderA.getKey() ^ 0xaad33b13), (char) (XorKeyProviderB.getKey() ^ 0xa086883d))); 
		} else if (name == StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac))) {
			// Unlike the neighbouring branches, this one returns the delegate's result
			// immediately, with no log call before or after.
			return delegate.execute(StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086885f), (char) (XorKeyProviderA.getKey() ^ 0xaad33b3a), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)), args);
		} else if (name == StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d46f), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))) { 
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23211), (char) (XorKeyProviderD.getKey() ^ 0xb718d4c6), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)),
					StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b5f), (char) (XorKeyProviderA.getKey() ^ 0xaad33b20)));
			// Same log, forward, log sequence as the first branch, with its own decoded strings
			// for the messages and the forwarded name.
			rv = delegate.execute(StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b21), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)), args);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d458), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)), StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232cd), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b2))); 
		} else if (name == StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b76), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ac))) {
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4fa), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey())),
					StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa08688c1), (char) (XorKeyProviderB.getKey() ^ 0xa086888b), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)));
			// The result is kept in rv, so a failure thrown by the delegate skips the closing log
			// call and propagates to the caller.
			rv = delegate.execute(StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d0), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)), args);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b33), (char) (XorKeyProviderD.getKey() ^ 0xb718d4f2), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)), StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232ec), (char) (XorKeyProviderC.getKey() ^ 0x3fb23270), (char) (XorKeyProviderB.getKey() ^ 0xa0868839)));
		} else if (name == StringDecoder.decode("", (char) (XorKeyProviderD.getKey() ^ 0xb718d48a), (char) (XorKeyProviderB.getKey() ^ 0xa08688b6), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2f))) {
			// Requires a non-null args array; if it is empty or its first element is not a
			// Function, the branch does nothing and null is returned.
			if(args.length > 0 && args[0] instanceof Function){
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa08688c2), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d)), StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f9), (char) (XorKeyProviderA.getKey() ^ 0xaad33b2d))); 
				// The optional second element becomes the function's argument; for example, args
				// {fn} passes null, while args {fn, x} passes x.
				KonyVMFunctionExecutor.runOnMainThread((Function)args[0], (args.length > 1) ? args[1] : null);
			}
		} else if (name == StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b89), (char) (XorKeyProviderB.getKey() ^ 0xa086883a))) {
			if(args.length > 0 && args[0] instanceof Function){
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa086882c), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa0868847), (char) (XorKeyProviderA.getKey() ^ 0xaad33b23), (char) (XorKeyProviderA.getKey() ^ 0xaad33b28)));
				// Same argument rules as the main-thread branch, but the Function is handed to
				// runOnWorkerThread instead.
				KonyVMFunctionExecutor.runOnWorkerThread((Function)args[0], (args.length > 1) ? args[1] : null);
			}
		} else if (name == StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33ba1), (char) (XorKeyProviderB.getKey() ^ 0xa0868832))) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d430), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa08688bc), (char) (XorKeyProviderA.getKey() ^ 0xaad33bd8), (char) (0xa086883a ^ XorKeyProviderB.getKey())));
			// The only branch that acts on the activity context instead of the delegate; it logs
			// first and then returns null.
			KonyMain.getActContext().exitNativeSplashScreen();
		}
		return rv;
	}

	@Override
	public String getNameSpace() {
		// Rebuilt on every call by decodePair from two key-provider values, each XORed with a
		// constant.
		return StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb6), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)); 
	}
}
