/*
 * Exposes three operations to a script runtime through execute: each takes a LuaTable as its first
 * argument, reads String fields from it, and hands them to KonyKeyChainManager to save, fetch or
 * remove an entry. execute logs the call, rejects devices below API level 18 with -4 and calls
 * with no arguments with -50, then picks a helper by method name. The helpers share one
 * convention: an argument that is not a LuaTable, or a field that is not a String, yields -50 and
 * never reaches the manager. Each result is wrapped in a one-element array for the caller.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSKeyChainLib extends JSLibrary {
	
	/**
	 * Returns -50, boxed as an Integer, for bad input; otherwise the result of getSecureDataTable
	 * is passed back unchanged, so callers receive either that number or whatever the manager
	 * returns.
	 */
	private Object fetchKeyChainValue(Object param){
		if(!(param instanceof LuaTable)){
			return -50;
		}
		LuaTable paramTable = (LuaTable) param;
		Object key = paramTable.getTable(StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d431), (char)(XorKeyProviderC.getKey()^0x3fb232b3)));
		if(!(key instanceof String)){
			return -50;
		}
		return KonyKeyChainManager.getSecureDataTable((String)key);
	}
	
	/**
	 * Delegates to removeSecureString and returns its int result; the input checks are the same as
	 * in fetchKeyChainValue, so a missing or non-String field gives -50 without touching the
	 * manager.
	 */
	private int checkKeyChainEntry(Object arg){
		if(!(arg instanceof LuaTable)){
			return -50;
		}
		LuaTable paramTable = (LuaTable) arg;
		Object key = paramTable.getTable(StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa0868877), (char)(XorKeyProviderA.getKey()^0xaad33b2d)));
		if(!(key instanceof String)){
			return -50;
		}
		return KonyKeyChainManager.removeSecureString((String)key);
	}

	/**
	 * Reads two String fields from the table, checking the one passed as the value first, so a
	 * table missing both fields returns -50 before the second lookup runs; saveSecureString is
	 * called only when both are Strings.
	 */
	private int saveKeyChainEntry(Object param) {
		if(!(param instanceof LuaTable)){
			return -50;
		}
		LuaTable paramTable = (LuaTable) param;
		Object value = paramTable.getTable(StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderA.getKey()^0xaad33bff), (char)(XorKeyProviderA.getKey()^0xaad33b2b)));
		if(!(value instanceof String)){
			return -50;
		}
		Object key = paramTable.getTable(StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderA.getKey()^0xaad33b51), (char)(XorKeyProviderC.getKey()^0x3fb232ed), (char)(XorKeyProviderA.getKey()^0xaad33b2c)));
		if(!(key instanceof String)){
			return -50;
		}
		return KonyKeyChainManager.saveSecureString((String)key,(String) value);
	}
	@Override
	public Object[] execute(String methodName, Object[] params) {
	    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa08688f5), (char)(XorKeyProviderA.getKey()^0xaad33b2a)), StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderA.getKey()^0xaad33b68), (char)(XorKeyProviderB.getKey()^0xa08688b5), (char)(XorKeyProviderB.getKey()^0xa086883f)) + methodName);
		// Below API level 18 no helper runs and the caller gets {-4}, after the method name has
		// been logged twice.
		if(Build.VERSION.SDK_INT < 18){
		    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d4fd), (char)(XorKeyProviderA.getKey()^0xaad33b69), (char)(XorKeyProviderB.getKey()^0xa086883b)), StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d4c4), (char)(XorKeyProviderC.getKey()^0x3fb232b1)) + methodName + StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d43e), (char)(XorKeyProviderB.getKey()^0xa086883d)));
			return new Object[]{-4};
		}
		// An empty argument array returns {-50}, the same code the helpers use for malformed
		// input, so a caller cannot tell the two cases apart by the returned value.
		if(params.length<1){
		    KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d468), (char)(XorKeyProviderA.getKey()^0xaad33ba4), (char)(XorKeyProviderD.getKey()^0xb718d4a9)), StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderC.getKey()^0x3fb23289), (char)(XorKeyProviderD.getKey()^0xb718d42c), (char)(XorKeyProviderB.getKey()^0xa0868839)) + methodName + StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d46d), (char)(XorKeyProviderA.getKey()^0xaad33b04), (char)(XorKeyProviderA.getKey()^0xaad33b2e)));
			return  new Object[]{-50};
		}
		// Stays null when methodName matches none of the three names, so an unknown method returns
		// null rather than an error code.
		Object[] retval = null;
		// method names are matched by identity after interning
		if(methodName.intern() == (StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderB.getKey()^0xa08688d6), (char)(XorKeyProviderA.getKey()^0xaad33b82), (char)(XorKeyProviderC.getKey()^0x3fb232b1)))){
			// The log call that follows runs whatever the helper returned; for example, a
			// non-table argument still produces this log line and a result of {-50}.
			retval = new Object[]{saveKeyChainEntry(params[0])};
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderC.getKey()^0x3fb23283), (char)(XorKeyProviderD.getKey()^0xb718d4b4), (char)(XorKeyProviderC.getKey()^0x3fb232b3)), StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa0868854), (char)(XorKeyProviderA.getKey()^0xaad33b2b)) + methodName);
		}else if(methodName.intern() == (StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderB.getKey()^0xa08688d0), (char)(XorKeyProviderA.getKey()^0xaad33b2b)))){
			retval = new Object[]{fetchKeyChainValue(params[0])};
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderC.getKey()^0x3fb2321a), (char)(XorKeyProviderB.getKey()^0xa08688b6), (char)(XorKeyProviderB.getKey()^0xa086883c)), StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d46e), (char)(XorKeyProviderB.getKey()^0xa086883c)) + methodName);
		}else if(methodName.intern() == (StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d440), (char)(XorKeyProviderC.getKey()^0x3fb232b0)))){
			retval = new Object[]{checkKeyChainEntry(params[0])};
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d4d9), (char)(XorKeyProviderD.getKey()^0xb718d4af)), StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderD.getKey()^0xb718d4f5), (char)(XorKeyProviderB.getKey()^0xa0868833)) + methodName);

		}
	
		return retval;
	}

	@Override
	public String getNameSpace() {
		return StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderB.getKey()^0xa08688b5), (char)(XorKeyProviderC.getKey()^0x3fb232d6), (char)(XorKeyProviderA.getKey()^0xaad33b2f));
	}
	private static final String firstStringConstant;
	private static final String secondStringConstant;
	private static final String thirdStringConstant;
	private static final String fourthStringConstant;
	static { 
	 try{Class.forName("");}catch(NoClassDefFoundError|ClassNotFoundException e){}
	 firstStringConstant = StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderA.getKey()^0xaad33bff), (char)(XorKeyProviderB.getKey()^0xa086883c));
	 secondStringConstant = StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderA.getKey()^0xaad33bfd), (char)(XorKeyProviderD.getKey()^0xb718d4af), (char)(XorKeyProviderA.getKey()^0xaad33b2b));
	 thirdStringConstant = StringDecoder.decodeThreeKeys("", (char)(XorKeyProviderD.getKey()^0xb718d479), (char)(XorKeyProviderB.getKey()^0xa0868856), (char)(XorKeyProviderB.getKey()^0xa086883d));
	 fourthStringConstant = StringDecoder.decodeTwoKeys("", (char)(XorKeyProviderA.getKey()^0xaad33b5f), (char)(XorKeyProviderA.getKey()^0xaad33b2c));
	}}
