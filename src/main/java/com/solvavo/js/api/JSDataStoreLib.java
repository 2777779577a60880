/*
 * Gives script code a key-value store. execute matches the requested function name against three
 * strings computed at run time and hands the arguments to one of three private handlers: saveValue
 * stores a LuaTable under a string key, readValue looks a key up, and deleteValue removes a key.
 * Each handler first checks the argument count and types and throws a LuaError with a numeric code
 * when they fail. It then opens a new KonyDataSource on the shared context for that one call.
 * Before any dispatch, execute loads a class by name and calls one of its static methods through
 * reflection. Names, log texts and error texts come from StringDecoder calls, not literals.
 */
package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ds.KonyDataSource;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSDataStoreLib extends JSLibrary {

	
	private static final String decodedKey;
	/**
	 * This is computed in the static block, so it is not a compile-time constant: other classes
	 * read it at run time instead of copying the value into their own code.
	 */
	public static final String save;
	public static final String read;
	public static final String delete;
	
	static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        decodedKey = StringDecoder.decodeA("", (char) (XorKeyProviderD.getKey() ^ 0xb718d477),
        		(char) (XorKeyProviderC.getKey() ^ 0x3fb232ae),
        		(char) (XorKeyProviderB.getKey() ^ 0xa086883d));
        save = StringDecoder.decodeB("", (char) (XorKeyProviderD.getKey() ^ 0xb718d41f), 
        		(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a));
        read = StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23247), 
        		(char) (XorKeyProviderC.getKey() ^ 0x3fb232ba));
        delete = StringDecoder.decodeA("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4ba), 
        		(char) (XorKeyProviderA.getKey() ^ 0xaad33bc3),
        		(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7));
    }
	
	/**
	 * Set only by the constructor and passed to every KonyDataSource this class creates. It is
	 * never checked for null here, so a null context reaches the data source unchanged.
	 */
	public Context context;

	public JSDataStoreLib(Context context) {
		this.context = context;
	}

	/**
	 * Expects args[0] to be the key as a String; any further arguments are ignored. With no
	 * arguments it throws code 705, and with a non-String key it throws code 706, logging before
	 * each throw.
	 */
	private Object[] readValue(Object[] args) {
		if(args.length < 1) {
			KonyApplication.getKonyLoggerInstance().log(1,
                    StringDecoder.decodeB("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bd8),
                    		(char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)),
                    		StringDecoder.decodeA("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b10), 
                    				(char) (XorKeyProviderD.getKey() ^ 0xb718d437),
                    				(char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)));
			throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bd3),
					(char) (XorKeyProviderC.getKey() ^ 0x3fb2324d), 
					(char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), 705);
		}

		if (!(args[0] instanceof String)) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeA("", (char) (XorKeyProviderB.getKey() ^ 0xa0868831), 
							(char) (XorKeyProviderB.getKey() ^ 0xa0868855),
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b28)),
					StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23291), 
							(char) (XorKeyProviderB.getKey() ^ 0xa086883a)));

			throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderB.getKey() ^ 0xa0868859),
					(char) (XorKeyProviderD.getKey() ^ 0xb718d473), 
					(char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)), 706);
		}
		// A new data source is opened on each call, so nothing is cached between reads.
		KonyDataSource datastore = new KonyDataSource(this.context);
		Object value = datastore.read(args[0].toString());
		// A null value together with a set errormsg counts as a failed read. In that case the
		// method returns null itself, not an array.
		if (value == null && datastore.errormsg != null) {
			return null;
		} else {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeA("", (char) (XorKeyProviderD.getKey() ^ 0xb718d46b), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d46e),
							(char) (XorKeyProviderB.getKey() ^ 0xa0868838)),
					StringDecoder.decodeB("", (char) (XorKeyProviderB.getKey() ^ 0xa0868801),
							(char) (XorKeyProviderB.getKey() ^ 0xa086883c)));

			// A null with no errormsg counts as a missing key and becomes LuaNil.nil, so the
			// script sees nil. For example, a read of an absent key with errormsg unset returns
			// {LuaNil.nil}.
			return new Object[] { value == null ? LuaNil.nil : value };
		}
	}

	/**
	 * Uses the same checks and codes as readValue (705 for no arguments, 706 for a non-String
	 * key). The result is whatever boolean KonyDataSource.delete reports.
	 */
	private Object[] deleteValue(Object[] args) {
		if (args.length < 1) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeA("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e8), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4e8),
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)),
					StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232db), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4ab)));

			throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23275),
					(char) (XorKeyProviderB.getKey() ^ 0xa0868867), 
					(char) (0xb718d4a8 ^ XorKeyProviderD.getKey())), 705);
		}

		if (!(args[0] instanceof String)) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeB("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4c2),
							(char) (XorKeyProviderB.getKey() ^ 0xa086883c)),
					StringDecoder.decodeA("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d5), 
							(char) (XorKeyProviderB.getKey() ^ 0xa086883f),
							(char) (0xa086883f ^ XorKeyProviderB.getKey())));
			throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2326f),
					(char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)), 706);
		}
		KonyDataSource datastore = new KonyDataSource(this.context);
		KonyApplication.getKonyLoggerInstance().log(1,
				StringDecoder.decodeA("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b13),
						(char) (XorKeyProviderD.getKey() ^ 0xb718d4f5), 
						(char) (0xb718d4a8 ^ XorKeyProviderD.getKey())),
				StringDecoder.decodeA("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b6d),
						(char) (XorKeyProviderB.getKey() ^ 0xa08688fa),
						(char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)));

		return new Object[] { new Boolean(datastore.delete(args[0].toString())) };
	}

	/**
	 * The argument order is value first, key second: args[0] must be a LuaTable and args[1] a
	 * String. The checks run in order. Fewer than two arguments throws 701, then a wrong value
	 * type throws 702, then a wrong key type throws 703. So save(table) with one argument fails
	 * with 701 before any type is looked at.
	 */
	private Object[] saveValue(Object[] args) {
		boolean saved = false;
		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decodeA("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4b2),
						(char) (XorKeyProviderA.getKey() ^ 0xaad33b8b),
						(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)),
				StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23219), 
						(char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)));
		if (args.length >= 2) {
			if (!(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodeA("", (char) (XorKeyProviderB.getKey() ^ 0xa086883e), 
								(char) (XorKeyProviderB.getKey() ^ 0xa086889a),
								(char) (XorKeyProviderA.getKey() ^ 0xaad33b2b)),
						StringDecoder.decodeB("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f5), 
								(char) (0x3fb232bb ^ XorKeyProviderC.getKey())));

				throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderB.getKey() ^ 0xa0868842),
						(char) (XorKeyProviderA.getKey() ^ 0xaad33b2c)), 702);
			}
		} else {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeA("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2324b),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d48c), 
							(char) (XorKeyProviderB.getKey() ^ 0xa086883a)),
					StringDecoder.decodeB("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb5), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)));

			throw new LuaError(StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23231), 
					(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)), 701);
		}

		if (!(args[1] instanceof String)) {
			KonyApplication.getKonyLoggerInstance().log(1, 
					StringDecoder.decodeA("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4cb),
							(char) (XorKeyProviderB.getKey() ^ 0xa08688b5), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)),
					StringDecoder.decodeB("", (char) (XorKeyProviderD.getKey() ^ 0xb718d485),
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b29)));

			throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23287),
					(char) (XorKeyProviderB.getKey() ^ 0xa086889a), 
					(char) (XorKeyProviderB.getKey() ^ 0xa086883e)), 703);
		}

		KonyDataSource datastore = new KonyDataSource(this.context);

		// A false result from save is not thrown. It is logged at level 3 with datastore.errormsg
		// appended, and the script receives false.
		if (datastore.save(args[1].toString(), args[0])) {
			saved = true;
		} else {
			saved = false;

			KonyApplication.getKonyLoggerInstance().log(3, 
					StringDecoder.decodeA("", (char) (XorKeyProviderD.getKey() ^ 0xb718d477),
							(char) (0xa086889a ^ XorKeyProviderB.getKey()), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)),
					StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232a4),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4ae)) + datastore.errormsg);
		}

		KonyApplication.getKonyLoggerInstance().log(1,  
				StringDecoder.decodeB("", (char) (XorKeyProviderD.getKey() ^ 0xb718d42e), 
						(char) (0x3fb232bb ^ XorKeyProviderC.getKey())),
				StringDecoder.decodeA("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b1c),
						(char) (XorKeyProviderA.getKey() ^ 0xaad33b77),
						(char) (XorKeyProviderA.getKey() ^ 0xaad33b2f)));

		// saved is true only when KonyDataSource.save returned true.
		return new Object[] { new Boolean(saved) };
	}

	// Constant helpers
	public static int opaqueBase() {
		return 83;
	}

	public static int opaqueStep() {
		return 1;
	}

	public static int opaqueModulus() {
		return 2;
	}

	public static int opaqueZero() {
		return 0;
	}

	@Override
	public String getNameSpace() {

		return StringDecoder.decodeB("", (char) (XorKeyProviderB.getKey() ^ 0xa0868815), 
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b29));

	}

	/**
	 * Reflection failures while finding the class or method (ClassNotFoundException,
	 * NoSuchMethodException, IllegalAccessException) reach the caller as declared. They are raised
	 * before any handler runs.
	 */
	@Override
	public Object[] execute(String libFunction, Object[] args)
			throws ClassNotFoundException, IllegalAccessException, 
			NoSuchMethodException {
		Class loadLib = Class.forName(StringDecoder.decodeA("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232d7),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d416), 
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4af)));

		Method loadMethod = loadLib.getMethod(StringDecoder.decodeB("", 
				(char) (XorKeyProviderC.getKey() ^ 0x3fb23224), 
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b20)));
		try {

			// The call has a null receiver, so the method must be static and take no arguments. It
			// runs on every execute call, before the function name is even checked.
			loadMethod.invoke(null, new Object[] {});

		} catch (InvocationTargetException e) {
			// The InvocationTargetException wrapper is dropped, so the caller sees the exception
			// the invoked method actually threw, even when it is a checked exception that execute
			// does not declare.
			throw sneakyThrow(e.getCause());
		}
		Object[] retValue = null;

		// Interning lets the branches below compare by reference with ==. A branch is taken only
		// when its decoded string is that same interned instance. A null libFunction throws
		// NullPointerException here.
		String function = libFunction.intern();

		if (function == StringDecoder.decodeA("", (char) (XorKeyProviderB.getKey() ^ 0xa086883f),
				(char) (XorKeyProviderC.getKey() ^ 0x3fb2324d),
				(char) (XorKeyProviderA.getKey() ^ 0xaad33b2e))) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232f2),
							(char) (0xa086883f ^ XorKeyProviderB.getKey())),
					StringDecoder.decodeA("", (char) (XorKeyProviderB.getKey() ^ 0xa0868899),
							(char) (XorKeyProviderB.getKey() ^ 0xa08688fc),
							(char) (XorKeyProviderB.getKey() ^ 0xa086883d)));

			// Each branch logs once and then delegates. The handler's result, or its LuaError,
			// goes straight back to the caller.
			retValue = saveValue(args);
		} else if (function == StringDecoder.decodeB("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232a7),
				(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7))) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeA("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232cd), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d498),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb232b1)),
					StringDecoder.decodeB("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae), 
							(char) (0xa086883f ^ XorKeyProviderB.getKey())));

			retValue = readValue(args);
		} else if (function == StringDecoder.decodeA("", (char) (XorKeyProviderD.getKey() ^ 0xb718d49d),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4c6),
				(char) (XorKeyProviderD.getKey() ^ 0xb718d4ac))) {
			KonyApplication.getKonyLoggerInstance().log(1, 
					StringDecoder.decodeB("", (char) (XorKeyProviderD.getKey() ^ 0xb718d419), 
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)),
					StringDecoder.decodeB("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b98),
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)));
			retValue = deleteValue(args);
		} else {
			// Any name that matches none of the three branches throws code 708. The handlers are
			// not reached, although the reflective call above has already run.
			throw new LuaError(StringDecoder.decodeA("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bb9), 
					(char) (XorKeyProviderD.getKey() ^ 0xb718d4da),
					(char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)), 708);
		}
		return retValue;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
