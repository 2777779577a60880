/*
 * Routes script calls into SafetyNet operations. The runtime calls execute with a method name and
 * an argument array. execute interns the name and picks a branch by comparing it by reference
 * against decoded string constants. Each branch checks the argument count and the runtime type of
 * each argument, and on the first mismatch it logs and throws a numbered LuaError. Otherwise it
 * builds a fresh KonySafetyNetApiManager and passes it the arguments, with script Function objects
 * as the callbacks. No state is shared between calls except the static strings decoded once when
 * the class loads.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.gms.safetynet.KonySafetyNetApiManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderA;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Library object whose namespace and method dispatch come from decoded constants. A call that
 * passes validation is handed straight to a KonySafetyNetApiManager, and execute itself gives back
 * only null.
 */
public class JSSafetyNetLib extends JSLibrary {
	private static final String scratchTextA;
	private static final String scratchTextB;
    /**
     * The public constants below are decoded once, in the static initializer, when the class first
     * loads. Every later reader sees the same String instances.
     */
    public static final String TAG;
    public static final String API_ATTEST;
    public static final String API_IS_VERIFYAPPS_ENABLED;
    
	static{
		// Any NoClassDefFoundError or ClassNotFoundException from this lookup is caught and
		// ignored, so it never stops the constants below from being assigned.
		try {
		Class.forName("");
		}
		catch(NoClassDefFoundError | ClassNotFoundException ex) {}
        // Each character passed to StringDecoder.decode is a literal XORed with the value of one
        // of the key provider classes. The decoded text therefore depends on those providers
        // returning their expected keys at class-load time.
        TAG = StringDecoder.decode("", (char)(0xb718d421^XorKeyProviderB.key()),(char)(0xa0868839^XorKeyProviderD.key()));
        API_ATTEST = StringDecoder.decode("", (char)(0x3fb232ae^XorKeyProviderC.key()),(char)(0x3fb232b4^XorKeyProviderC.key()));
        API_IS_VERIFYAPPS_ENABLED = StringDecoder.decode("", (char)(0xb718d497^XorKeyProviderB.key()),(char)(0xb718d4a3^XorKeyProviderB.key()));
		scratchTextA = StringDecoder.decode("", (char)(0xaad33b66^XorKeyProviderA.key()),(char)(0xa0868838^XorKeyProviderD.key()));
		scratchTextB = StringDecoder.decode("", (char)(0xaad33bbe^XorKeyProviderA.key()),(char)(0x3fb232d0^XorKeyProviderC.key()),(char)(0x3fb232b5^XorKeyProviderC.key()));
	}
	
    /**
     * Returns a newly decoded string on each call rather than a cached field.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decode("", (char)(0xa0868842^XorKeyProviderD.key()),(char)(0xb718d408^XorKeyProviderB.key()),(char)(0x3fb232b3^XorKeyProviderC.key()));
    }
    
    /**
     * Returns null whether or not the name matches a branch. A name that matches none of the four
     * comparisons falls through without logging or throwing.
     */
    @Override
    public Object[] execute(String methodName,Object[] params){
    	// interned so the method name can be matched by reference
    	methodName = methodName.intern();

    	// This branch requires at least four arguments: two Strings followed by two Functions. The
    	// checks run in order and stop at the first failure. For example, with three arguments the
    	// call fails with code 100, and with a String in slot 2 it fails with code 103.
    	if(methodName == StringDecoder.decode("", (char)(0xaad33be3^XorKeyProviderA.key()),(char)(0x3fb232b7^XorKeyProviderC.key()))) {
			// The count check comes before any indexing, so a short array reports a LuaError
			// rather than an index-out-of-range exception. Any arguments beyond the fourth are
			// ignored.
			if(params.length < 4)  {
	            // Each failed check logs at level 1 through the application logger before
	            // throwing, so the log entry is written before control leaves execute.
	            KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xb718d474^XorKeyProviderB.key()),(char)(0xa086883e^XorKeyProviderD.key())),
	            		StringDecoder.decode("", (char)(0xb718d464^XorKeyProviderB.key()),(char)(0xaad33b28^XorKeyProviderA.key())));
	            // The numeric codes run from 100 to 111 across the branches and identify which
	            // check failed.
	            throw new LuaError(100, StringDecoder.decode("", (char)(0xaad33b89^XorKeyProviderA.key()),(char)(0x3fb232b4^XorKeyProviderC.key())), StringDecoder.decode("", (char)(0xb718d4a5^XorKeyProviderB.key()),(char)(0xa0868832^XorKeyProviderD.key())));
			}
			// instanceof is false for null, so a null first argument fails here with code 101.
			if(!(params[0] instanceof String))  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xaad33b3f^XorKeyProviderA.key()),(char)(0xa0868838^XorKeyProviderD.key())),
						StringDecoder.decode("", (char)(0x3fb232df^XorKeyProviderC.key()),(char)(0xaad33b2c^XorKeyProviderA.key())));
	            throw new LuaError(101, StringDecoder.decode("", (char)(0xb718d4b5^XorKeyProviderB.key()),(char)(0xaad33b2e^XorKeyProviderA.key()),(char)(0xa086883c^XorKeyProviderD.key())), StringDecoder.decode("", (char)(0xa08688da^XorKeyProviderD.key()),(char)(0xaad33b20^XorKeyProviderA.key()),(char)(0xb718d4aa^XorKeyProviderB.key())));
	        }
			if(!(params[1] instanceof String))  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xaad33b99^XorKeyProviderA.key()),(char)(0xa0868862^XorKeyProviderD.key()),(char)(0xb718d4aa^XorKeyProviderB.key())),
						StringDecoder.decode("", (char)(0xb718d4c5^XorKeyProviderB.key()),(char)(0xaad33b3a^XorKeyProviderA.key()),(char)(0xaad33b2b^XorKeyProviderA.key())));
	            throw new LuaError(102, StringDecoder.decode("", (char)(0x3fb23271^XorKeyProviderC.key()),(char)(0xa0868886^XorKeyProviderD.key()),(char)(0xa086883a^XorKeyProviderD.key())), StringDecoder.decode("", (char)(0xaad33b38^XorKeyProviderA.key()),(char)(0xa08688a3^XorKeyProviderD.key()),(char)(0xaad33b2c^XorKeyProviderA.key())));
	        }
			// The third and fourth arguments must be script Function objects; the manager receives
			// them as its callback arguments.
			if(!(params[2] instanceof Function))  {
	        	KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xaad33bf4^XorKeyProviderA.key()),(char)(0xaad33bd4^XorKeyProviderA.key()),(char)(0x3fb232b6^XorKeyProviderC.key())),
	        			StringDecoder.decode("", (char)(0xaad33b8b^XorKeyProviderA.key()),(char)(0x3fb232f4^XorKeyProviderC.key()),(char)(0xa086883e^XorKeyProviderD.key())));
	            throw new LuaError(103, StringDecoder.decode("", (char)(0x3fb2323d^XorKeyProviderC.key()),(char)(0x3fb232b1^XorKeyProviderC.key())), StringDecoder.decode("", (char)(0x3fb2320c^XorKeyProviderC.key()),(char)(0xb718d44c^XorKeyProviderB.key()),(char)(0xb718d4af^XorKeyProviderB.key())));
	        }
			if(!(params[3] instanceof Function))  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xb718d426^XorKeyProviderB.key()),(char)(0x3fb232b0^XorKeyProviderC.key())),
						StringDecoder.decode("", (char)(0xaad33bd5^XorKeyProviderA.key()),(char)(0x3fb232bb^XorKeyProviderC.key())));
	            throw new LuaError(104, StringDecoder.decode("", (char)(0x3fb23208^XorKeyProviderC.key()),(char)(0xaad33b28^XorKeyProviderA.key())), StringDecoder.decode("", (char)(0xb718d48a^XorKeyProviderB.key()),(char)(0x3fb232ba^XorKeyProviderC.key())));
	        }
    		// A new manager is created on every call, so nothing carries over between attest
    		// requests made through this library.
    		KonySafetyNetApiManager manager = new KonySafetyNetApiManager();
    		// The casts cannot fail here because each slot was type-checked just above.
    		manager.attest((String)params[0], (String)params[1], (Function)params[2], (Function)params[3]);
    	}
    	else if(methodName == StringDecoder.decode("", (char)(0xaad33b2a^XorKeyProviderA.key()),(char)(0xaad33b20^XorKeyProviderA.key()))) {
    		// This branch needs at least two arguments, and both must be Functions. A short array
    		// fails with code 105.
    		if(params.length < 2)  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xaad33b88^XorKeyProviderA.key()),(char)(0xaad33b21^XorKeyProviderA.key())),
						StringDecoder.decode("", (char)(0xb718d49a^XorKeyProviderB.key()),(char)(0x3fb232b0^XorKeyProviderC.key())));
	            throw new LuaError(105, StringDecoder.decode("", (char)(0x3fb2326a^XorKeyProviderC.key()),(char)(0xaad33b2e^XorKeyProviderA.key())), StringDecoder.decode("", (char)(0x3fb23205^XorKeyProviderC.key()),(char)(0x3fb232b3^XorKeyProviderC.key())));
	        }
			// A non-Function in either slot fails with code 106.
			if(!(params[0] instanceof Function))  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0x3fb23239^XorKeyProviderC.key()),(char)(0x3fb232b4^XorKeyProviderC.key())),
						StringDecoder.decode("", (char)(0xa08688f9^XorKeyProviderD.key()),(char)(0xb718d4a3^XorKeyProviderB.key())));
	            throw new LuaError(106, StringDecoder.decode("", (char)(0xaad33bff^XorKeyProviderA.key()),(char)(0x3fb232cf^XorKeyProviderC.key()),(char)(0xa086883d^XorKeyProviderD.key())), StringDecoder.decode("", (char)(0xb718d433^XorKeyProviderB.key()),(char)(0xaad33b36^XorKeyProviderA.key()),(char)(0xaad33b2f^XorKeyProviderA.key())));
	        }
			if(!(params[1] instanceof Function))  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0x3fb23239^XorKeyProviderC.key()),(char)(0x3fb232b4^XorKeyProviderC.key())),
						StringDecoder.decode("", (char)(0xa08688f9^XorKeyProviderD.key()),(char)(0xb718d4a3^XorKeyProviderB.key())));
	            throw new LuaError(106, StringDecoder.decode("", (char)(0xaad33bff^XorKeyProviderA.key()),(char)(0x3fb232cf^XorKeyProviderC.key()),(char)(0xa086883d^XorKeyProviderD.key())), StringDecoder.decode("", (char)(0xb718d433^XorKeyProviderB.key()),(char)(0xaad33b36^XorKeyProviderA.key()),(char)(0xaad33b2f^XorKeyProviderA.key())));
	        }
    		// A fresh manager is created for this call too. The two Function arguments are passed
    		// in their original order.
    		KonySafetyNetApiManager manager = new KonySafetyNetApiManager();
    		manager.isVerifyAppsEnabled((Function)params[0], (Function)params[1]);
    	}
    	else if(methodName == StringDecoder.decode("", (char)(0xa08688ee^XorKeyProviderD.key()),(char)(0xb718d4ad^XorKeyProviderB.key()))) {
    		// Too few arguments fail with code 107, and a non-Function first argument fails with
    		// code 108.
    		if(params.length < 2)  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0x3fb232a8^XorKeyProviderC.key()),(char)(0xb718d4ab^XorKeyProviderB.key())),
						StringDecoder.decode("", (char)(0xa0868835^XorKeyProviderD.key()),(char)(0xa08688e4^XorKeyProviderD.key()),(char)(0xb718d4a9^XorKeyProviderB.key())));
	            throw new LuaError(107, StringDecoder.decode("", (char)(0xb718d424^XorKeyProviderB.key()),(char)(0x3fb23255^XorKeyProviderC.key()),(char)(0xb718d4af^XorKeyProviderB.key())), StringDecoder.decode("", (char)(0x3fb232cb^XorKeyProviderC.key()),(char)(0x3fb232ce^XorKeyProviderC.key()),(char)(0xb718d4ad^XorKeyProviderB.key())));
	        }
			if(!(params[0] instanceof Function))  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xaad33be8^XorKeyProviderA.key()),(char)(0xaad33ba0^XorKeyProviderA.key()),(char)(0x3fb232b5^XorKeyProviderC.key())),
						StringDecoder.decode("", (char)(0x3fb232e2^XorKeyProviderC.key()),(char)(0x3fb232b5^XorKeyProviderC.key())));
	            throw new LuaError(108, StringDecoder.decode("", (char)(0xb718d426^XorKeyProviderB.key()),(char)(0xaad33b4e^XorKeyProviderA.key()),(char)(0xb718d4ab^XorKeyProviderB.key())), StringDecoder.decode("", (char)(0xa08688ad^XorKeyProviderD.key()),(char)(0xa086883c^XorKeyProviderD.key())));
	        }
    		// The two Function arguments are passed to enableVerifyApps on a newly created
    		// manager.
    		KonySafetyNetApiManager manager = new KonySafetyNetApiManager();
    		manager.enableVerifyApps((Function)params[0], (Function)params[1]);
    	}
    	else if(methodName == StringDecoder.decode("", (char)(0xb718d49a^XorKeyProviderB.key()),(char)(0x3fb232f1^XorKeyProviderC.key()),(char)(0xb718d4ac^XorKeyProviderB.key()))) {
    		// Same validation pattern as the other branches: a count below two gives code 109, a
    		// non-Function in slot 0 gives code 110, and a non-Function in slot 1 gives code 111.
    		if(params.length < 2)  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xb718d46c^XorKeyProviderB.key()),(char)(0xa0868866^XorKeyProviderD.key()),(char)(0xb718d4ad^XorKeyProviderB.key())),
						StringDecoder.decode("", (char)(0xb718d4d5^XorKeyProviderB.key()),(char)(0xa08688e2^XorKeyProviderD.key()),(char)(0xa0868838^XorKeyProviderD.key())));
	            throw new LuaError(109, StringDecoder.decode("", (char)(0x3fb23229^XorKeyProviderC.key()),(char)(0xb718d4ba^XorKeyProviderB.key()),(char)(0x3fb232b0^XorKeyProviderC.key())), StringDecoder.decode("", (char)(0x3fb23238^XorKeyProviderC.key()),(char)(0xaad33bc1^XorKeyProviderA.key()),(char)(0x3fb232b2^XorKeyProviderC.key())));
	        }
			if(!(params[0] instanceof Function))  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0x3fb232eb^XorKeyProviderC.key()),(char)(0xaad33b2a^XorKeyProviderA.key()),(char)(0xa086883d^XorKeyProviderD.key())),
						StringDecoder.decode("", (char)(0x3fb232b7^XorKeyProviderC.key()),(char)(0x3fb23251^XorKeyProviderC.key()),(char)(0xa0868839^XorKeyProviderD.key())));
	            throw new LuaError(110, StringDecoder.decode("", (char)(0xa08688de^XorKeyProviderD.key()),(char)(0x3fb232b5^XorKeyProviderC.key())), StringDecoder.decode("", (char)(0xb718d46a^XorKeyProviderB.key()),(char)(0xb718d4a0^XorKeyProviderB.key()),(char)(0xaad33b2e^XorKeyProviderA.key())));
	        }
			if(!(params[1] instanceof Function))  {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decode("", (char)(0xb718d44e^XorKeyProviderB.key()),(char)(0xa0868839^XorKeyProviderD.key())),
						StringDecoder.decode("", (char)(0xa08688ae^XorKeyProviderD.key()),(char)(0xaad33b2b^XorKeyProviderA.key())));
	            throw new LuaError(111, StringDecoder.decode("", (char)(0xb718d4b6^XorKeyProviderB.key()),(char)(0xaad33b0d^XorKeyProviderA.key()),(char)(0x3fb232b7^XorKeyProviderC.key())), StringDecoder.decode("", (char)(0xaad33b63^XorKeyProviderA.key()),(char)(0x3fb232b5^XorKeyProviderC.key())));
	        }
    		// Both slots were checked as Function above, so the casts here match the validated
    		// types.
    		KonySafetyNetApiManager manager = new KonySafetyNetApiManager();
    		manager.listHarmfulApps((Function)params[0], (Function)params[1]);
    	}
    	
        // Reached after any matched branch completes, and also when no branch matched. In both
        // cases the script gets null back directly from execute.
        return null;
    }
}
