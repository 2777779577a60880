/*
 * Gives script code a key-value store through the Library interface, with save, read and delete
 * operations. execute first makes a reflective static call, then dispatches on the function number
 * 0, 1 or 2 to saveData, readData or deleteData. Each of these checks its arguments and throws a
 * LuaError with a numeric code on bad input. Otherwise it builds a new data source from the stored
 * context for that one call and returns its result in a one-element Object array. getMethods and
 * getNameSpace return names built at run time by StringDecoder.
 */
package com.solvavo.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ds.KonyDataSource;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import decoder.XorKeyA;
import decoder.XorKeyB;
import decoder.XorKeyC;
import decoder.XorKeyD;
import decoder.StringDecoder;

public class DataStoreLib implements Library {
    /**
     * The Android context handed to every data source the three operations create. The constructor
     * sets it, but the field is public and not final, so code elsewhere can replace it between
     * calls.
     */
    public Context context;
    /**
     * The public names are built once, by the static block below, when the class is first
     * initialised.
     */
    public static final String save;
    public static final String read;
    public static final String delete;
    private static final String hiddenKey;
    
    static {
    	try {
    		Class.forName("");
    	} catch(Exception ce) {}
    	
    	hiddenKey = StringDecoder.decodeTwo("", (char)(0x1940893d ^ XorKeyD.key1()),
    			(char)(0x194089b5 ^ XorKeyD.key1()));
    	
        save = StringDecoder.decodeThree("", (char)(0x87572d65 ^ XorKeyC.key2()),
        		(char)(0x87572d40 ^ XorKeyC.key2()), (char)(XorKeyD
				.key1() ^ 0x194089b3));
        
        read = StringDecoder.decodeTwo("", (char)(0x93abfb64 ^ XorKeyB.key3()),
        		(char)(0x194089be ^ XorKeyD.key1()));
        
        delete = StringDecoder.decodeTwo("", (char)(0x194089de ^ XorKeyD.key1()),
        		(char)(0x93abfb19 ^ XorKeyB.key3()));
    }
    
    public DataStoreLib(Context context) {
    	this.context = context;
    }

    /**
     * Stores a LuaTable under a string key. It logs at level 0 on entry and then validates before
     * touching storage, so bad input never reaches the data source.
     */
    private Object[] saveData(Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(0,
        		StringDecoder.decodeThree("", (char)(0x194089d1 ^ XorKeyD.key1()),
        				(char)(0x93abfbf6 ^ XorKeyB.key3()), (char)(0x87572d3a ^ XorKeyC.key2())), 
				StringDecoder.decodeTwo("", (char)(0x3d32bcdc ^ XorKeyA.key4()),
						(char)(XorKeyD.key1() ^ 0x194089b2)));

        // Fewer than two arguments fails with code 701 before any type is checked. Arguments
        // beyond the second are ignored.
        if (args.length < 2) {
        	KonyApplication.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodeThree("",
									(char) (XorKeyD.key1() ^ 0x1940892f),
									(char) (XorKeyC.key2() ^ 0x87572d82),
									(char) (XorKeyD.key1() ^ 0x194089b4)),
							StringDecoder.decodeThree("",
									(char) (XorKeyC.key2() ^ 0x87572d84),
									(char) (XorKeyD.key1() ^ 0x194089d9),
									(char) (XorKeyB.key3() ^ 0x93abfb1b)));
        	
			throw new LuaError(StringDecoder.decodeTwo("",
					(char) (XorKeyA.key4() ^ 0x3d32bc25),
					(char) (XorKeyD.key1() ^ 0x194089bf)), 701);
        } else {
            // args[0] is the value and must be a LuaTable (code 702 otherwise). args[1] is the key
            // and must be a String (code 703 otherwise). The value is checked first, so args {"k",
            // "v"} fails with 702, not 703.
            if (args[0] instanceof LuaTable) {
				if (!(args[1] instanceof String)) {
					KonyApplication.getKonyLoggerInstance().log(
									1,
									StringDecoder.decodeThree("",
											(char) (XorKeyB.key3() ^ 0x93abfba3),
											(char) (XorKeyC.key2() ^ 0x87572d15),
											(char) (XorKeyD.key1() ^ 0x194089b5)),
									StringDecoder.decodeTwo("",
											(char) (XorKeyA.key4() ^ 0x3d32bc94),
											(char) (XorKeyC.key2() ^ 0x87572d3e)));
					throw new LuaError(StringDecoder.decodeThree("",
							(char) (XorKeyA.key4() ^ 0x3d32bcf2),
							(char) (XorKeyD.key1() ^ 0x1940896a),
							(char) (XorKeyD.key1() ^ 0x194089b7)),703);
                }
            } else {
				KonyApplication.getKonyLoggerInstance().log(
						1,
						StringDecoder.decodeTwo("",
								(char) (XorKeyA.key4() ^ 0x3d32bc35),
								(char) (XorKeyD.key1() ^ 0x194089b3)),
						StringDecoder.decodeTwo("",
								(char) (XorKeyD.key1() ^ 0x19408988),
								(char) (XorKeyD.key1() ^ 0x194089b4)));
				throw new LuaError(StringDecoder.decodeTwo("",
						(char) (XorKeyC.key2() ^ 0x87572d3c),
						(char) (XorKeyA.key4() ^ 0x3d32bc71)), 702);
            }

			// A new data source is created for every save and nothing is cached. For args {table,
			// "k"} the call is ds.save("k", table): the key comes second in args but first in the
			// call.
			KonyDataSource ds = new KonyDataSource(context);
			if (ds.save(args[1].toString(), args[0])) {
				Object[] res2 = { new Boolean(true) };
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeThree("",
										(char) (XorKeyC.key2() ^ 0x87572dc9),
										(char) (XorKeyA.key4() ^ 0x3d32bcfe),
										(char) (XorKeyA.key4() ^ 0x3d32bc76)),
								StringDecoder.decodeTwo("",
										(char) (XorKeyD.key1() ^ 0x19408957),
										(char) (XorKeyA.key4() ^ 0x3d32bc77)));
				return res2;
			} else {
				// On failure the data source's errormsg is appended to a level-3 message. The same
				// level-1 closing log as the success path then runs before false is returned, so a
				// failed save shows both log lines.
				KonyApplication.getKonyLoggerInstance().log(3,
						StringDecoder.decodeTwo("",
								(char) (XorKeyA.key4() ^ 0x3d32bc45),
								(char) (XorKeyB.key3() ^ 0x93abfb16)),
						StringDecoder.decodeTwo("",
								(char) (XorKeyA.key4() ^ 0x3d32bc89),
								(char) (XorKeyA.key4() ^ 0x3d32bc76))
								+ ds.errormsg);

				Object[] res2 = { new Boolean(false) };
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeThree("",
										(char) (XorKeyC.key2() ^ 0x87572dc9),
										(char) (XorKeyA.key4() ^ 0x3d32bcfe),
										(char) (XorKeyA.key4() ^ 0x3d32bc76)),
								StringDecoder.decodeTwo("",
										(char) (XorKeyD.key1() ^ 0x19408957),
										(char) (XorKeyA.key4() ^ 0x3d32bc77)));
				return res2;
			}
		}
    }

    /**
     * Reads the value stored under a string key. It is the one operation that can return null
     * instead of an array.
     */
    private Object[] readData(Object[] args) {

        // An empty argument array fails with code 705, and a non-String first argument with code
        // 706. Deletion uses the same pair of codes for the same two cases.
        if (args.length < 1) {
			KonyApplication.getKonyLoggerInstance().log(
					1,
					StringDecoder.decodeThree("",
							(char) (XorKeyD.key1() ^ 0x194089f2),
							(char) (XorKeyA.key4() ^ 0x3d32bcdd),
							(char) (XorKeyD.key1() ^ 0x194089b1)),
					StringDecoder.decodeTwo("",
							(char) (XorKeyA.key4() ^ 0x3d32bc26),
							(char) (XorKeyB.key3() ^ 0x93abfb1b)));
			throw new LuaError(StringDecoder.decodeTwo("",
					(char) (XorKeyC.key2() ^ 0x87572d43),
					(char) (XorKeyD.key1() ^ 0x194089b5)), 705);
        } else {
            if (!(args[0] instanceof String)) {
                KonyApplication.getKonyLoggerInstance().log(1,
                		StringDecoder.decodeThree("", 
                		(char)(0x87572d44 ^ XorKeyC.key2()), (char)(0x19408923 ^ XorKeyD.key1()),
                		(char)(0x87572d3d ^ XorKeyC.key2())), 
                		StringDecoder.decodeTwo("", (char)(0x93abfbf9 ^ XorKeyB.key3()), 
                				(char)(0x93abfb16 ^ XorKeyB.key3())));
                
				throw new LuaError(StringDecoder.decodeTwo("",
						(char) (XorKeyB.key3() ^ 0x93abfb2f),
						(char) (XorKeyB.key3() ^ 0x93abfb18)), 706);
            }
        }

        KonyDataSource ds = new KonyDataSource(context);

		// The key is args[0].toString(), which for a String is the same text.
		Object val = ds.read(args[0].toString());
		// A null value with errormsg set is taken as a failed read, and the method returns null
		// itself rather than an array. A null value with no errormsg is taken as a missing key and
		// falls through.
		if(val == null && ds.errormsg != null) {
			return null;
		}
		
		KonyApplication.getKonyLoggerInstance().log(
				1,
				StringDecoder.decodeTwo("",
						(char) (XorKeyB.key3() ^ 0x93abfbc3),
						(char) (XorKeyB.key3() ^ 0x93abfb1f)),
				StringDecoder.decodeThree("",
						(char) (XorKeyC.key2() ^ 0x87572d7c),
						(char) (XorKeyA.key4() ^ 0x3d32bcbf),
						(char) (XorKeyD.key1() ^ 0x194089b0)));

		// A missing key becomes LuaNil.nil, so the caller gets the array {LuaNil.nil} rather than
		// {null}.
		if (val == null)
			val = LuaNil.nil;
		Object[] res2 = { val };
		return res2;
    }

    /**
     * Removes the entry for a string key. It applies the same argument checks and error codes as
     * readData.
     */
    private Object[] deleteData(Object[] args) {
        if (args.length < 1) {
			KonyApplication.getKonyLoggerInstance().log(
					1,
					StringDecoder.decodeTwo("",
							(char) (XorKeyB.key3() ^ 0x93abfb99),
							(char) (XorKeyC.key2() ^ 0x87572d33)),
					StringDecoder.decodeThree("",
							(char) (XorKeyB.key3() ^ 0x93abfbee),
							(char) (XorKeyA.key4() ^ 0x3d32bc9d),
							(char) (XorKeyB.key3() ^ 0x93abfb1e)));
			throw new LuaError(StringDecoder.decodeThree("",
					(char) (XorKeyB.key3() ^ 0x93abfbb0),
					(char) (XorKeyD.key1() ^ 0x19408979),
					(char) (XorKeyC.key2() ^ 0x87572d39)), 705);
        } else {
            if (!(args[0] instanceof String)) {
				KonyApplication.getKonyLoggerInstance().log(
						1,
						StringDecoder.decodeTwo("",
								(char) (XorKeyD.key1() ^ 0x194089af),
								(char) (XorKeyA.key4() ^ 0x3d32bc76)),
						StringDecoder.decodeTwo("",
								(char) (XorKeyD.key1() ^ 0x194089b2),
								(char) (XorKeyB.key3() ^ 0x93abfb1f)));
				throw new LuaError(StringDecoder.decodeThree("",
						(char) (XorKeyB.key3() ^ 0x93abfbf9),
						(char) (XorKeyB.key3() ^ 0x93abfbc3),
						(char) (XorKeyD.key1() ^ 0x194089b2)), 706);
            }
        }

        // As with save and read, each delete builds its own data source from the current context
        // field.
        KonyDataSource ds = new KonyDataSource(context);

		KonyApplication.getKonyLoggerInstance().log(
				1,
				StringDecoder.decodeThree("",
						(char) (XorKeyD.key1() ^ 0x194089a0),
						(char) (XorKeyB.key3() ^ 0x93abfb8c),
						(char) (XorKeyA.key4() ^ 0x3d32bc71)),
				StringDecoder.decodeTwo("",
						(char) (XorKeyB.key3() ^ 0x93abfb7d),
						(char) (XorKeyA.key4() ^ 0x3d32bc7d)));
		// ds.delete's result is wrapped in a Boolean in a one-element array. Unlike save, no
		// failure message or errormsg is logged on this path.
		Object[] res2 = { new Boolean(ds.delete(args[0].toString())) };
		return res2;
    }

    // Constant-returning helpers kept as part of the public surface.
    public static int constantOne() {
        return 1;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantEleven() {
        return 11;
    }

    public static int constantTwo() {
        return 2;
    }

    @Override
    public Object[] execute(int function, Object[] args) {
        // Every case either assigns res or throws, but res can still end up null when readData
        // returns null for a failed read.
        Object[] res = null;

		// Reflective no-argument static call; its result is ignored and any failure is rethrown as is.
		try {
			// The class and method names are built at run time. The lookup and the call run on
			// every execute, before the function number is examined, so a failure here stops even
			// an unknown function number from reaching the default case.
			Class cls = Class.forName(StringDecoder.decodeTwo("",
					(char) (XorKeyC.key2() ^ 0x87572d9c),
					(char) (XorKeyC.key2() ^ 0x87572d33))); 
			Method dsInit = cls.getMethod(StringDecoder.decodeTwo("",
					(char) (XorKeyB.key3() ^ 0x93abfb8d),
					(char) (XorKeyA.key4() ^ 0x3d32bc76))); 
			try {
				dsInit.invoke(null);
			} catch (InvocationTargetException ite) {
				// Unwraps the exception thrown inside the invoked method, so the outer catch
				// rethrows that cause and not the InvocationTargetException wrapper.
				throw ite.getCause();
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

        // Case 0 saves, 1 reads and 2 deletes. Each case logs at level 1 before delegating, and
        // any other number, such as 3 or -1, throws code 708.
        switch (function) {
            case 0:
				KonyApplication.getKonyLoggerInstance().log(
						1,
						StringDecoder.decodeTwo("",
								(char) (XorKeyB.key3() ^ 0x93abfb5e),
								(char) (XorKeyC.key2() ^ 0x87572d32)),
						StringDecoder.decodeThree("",
								(char) (XorKeyD.key1() ^ 0x194089db),
								(char) (XorKeyC.key2() ^ 0x87572d55),
								(char) (XorKeyB.key3() ^ 0x93abfb1f)));
				res = saveData(args);
                break;
            case 1:
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeTwo("",
										(char) (XorKeyD.key1() ^ 0x19408908),
										(char) (XorKeyA.key4() ^ 0x3d32bc76)),
								StringDecoder.decodeThree("",
										(char) (XorKeyD.key1() ^ 0x19408958),
										(char) (XorKeyD.key1() ^ 0x19408942),
										(char) (XorKeyB.key3() ^ 0x93abfb1f)));
				res = readData(args);
                break;
            case 2:
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeTwo("",
										(char) (XorKeyD.key1() ^ 0x19408991),
										(char) (XorKeyD.key1() ^ 0x194089b2)),
								StringDecoder.decodeTwo("",
										(char) (XorKeyB.key3() ^ 0x93abfbc5),
										(char) (XorKeyB.key3() ^ 0x93abfb1f)));
				res = deleteData(args);
                break;
            default:
				throw new LuaError(StringDecoder.decodeThree("",
						(char) (XorKeyA.key4() ^ 0x3d32bcd8),
						(char) (XorKeyB.key3() ^ 0x93abfbcd),
						(char) (XorKeyA.key4() ^ 0x3d32bc75)), 708);
        }
        // The result is the chosen operation's array, or null from a failed read.
        return res;
    }

    @Override
    public String[] getMethods() {
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls.
        String[] methodlist = new String[3];
        methodlist[0] = StringDecoder.decodeTwo("",
        		(char)(XorKeyB.key3() ^ 0x93abfbaa), (char)(XorKeyD.key1() ^ 0x194089b5));
        methodlist[1] = StringDecoder.decodeTwo("",
        		(char)(XorKeyB.key3() ^ 0x93abfbfb), (char)(XorKeyD.key1() ^ 0x194089b6));
        methodlist[2] = StringDecoder.decodeThree("",
        		(char)(XorKeyD.key1() ^ 0x1940896d), (char)(XorKeyD.key1() ^ 0x19408905),
        		(char)(XorKeyD.key1() ^ 0x194089b0));
        return methodlist;
    }

    @Override
    public String getNameSpace() {
    	// KonyMain.isLua() is checked on every call, so the namespace returned follows that flag
    	// at the moment of the call and is never cached.
    	if(KonyMain.isLua()) {
		    return StringDecoder.decodeThree("",
				(char) (XorKeyC.key2() ^ 0x87572dc3),
				(char) (XorKeyD.key1() ^ 0x1940898b),
				(char) (XorKeyB.key3() ^ 0x93abfb1e));
    	} else {
		    return StringDecoder.decodeTwo("",
				(char) (XorKeyD.key1() ^ 0x194089b6),
				(char) (XorKeyA.key4() ^ 0x3d32bc72));
    	}
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // unchanged and checked exceptions pass without being declared. The RuntimeException
        // return type only lets callers write "throw sneakyThrow(e)", which tells the compiler
        // that branch ends there.
        throw (T) thrown;
    }
}
