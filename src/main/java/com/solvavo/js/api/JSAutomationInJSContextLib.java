/*
 * Routes script calls to the application-wide automation VM returned by
 * KonyApplication.getKonyAutomationVM(). Each branch checks the argument count and types and does
 * nothing when they do not match. Only the host-address query returns a value. All others return
 * null. The connect branch stores the address in the VM's IPAddress field, which the query branch
 * later reads.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * 
 * Exposes automation VM settings to scripts.
 * 
 **/
public class JSAutomationInJSContextLib extends JSLibrary {

	static {
		// A class that cannot be loaded is ignored
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}

	private static final String automationStringFirst = StringDecoder.decode("",(char)(0xb718d4e4^XorKeyProviderD.key()),(char)(0xa086883d^XorKeyProviderB.key()));
	private static final String automationStringSecond = StringDecoder.decode("",(char)(0xb718d469^XorKeyProviderD.key()),(char)(0xa0868832^XorKeyProviderB.key()));
	private static final String automationStringThird = StringDecoder.decode("",(char)(0xb718d4a9^XorKeyProviderD.key()),(char)(0xb718d4ab^XorKeyProviderD.key()));
	private static final String automationStringFourth = StringDecoder.decode("",(char)(0x3fb232c3^XorKeyProviderC.key()),(char)(0x3fb232b3^XorKeyProviderC.key()));
	private static final String automationStringFifth = StringDecoder.decode("",(char)(0xb718d435^XorKeyProviderD.key()),(char)(0xaad33bf8^XorKeyProviderA.key()),(char)(0xaad33b2f^XorKeyProviderA.key()));
	public JSAutomationInJSContextLib() {
		super();
	}

	@Override
	public Object[] execute(String methodName, Object[] args) {

		methodName=methodName.intern();
		if ( methodName==StringDecoder.decode("",(char)(0xaad33b75^XorKeyProviderA.key()),(char)(0xb718d409^XorKeyProviderD.key()),(char)(0xa0868838^XorKeyProviderB.key()))) {
			// Starts the automation session in the mode named (record, playback, ...) with its configuration
			if(args.length>=1&&args[0] instanceof String){
				// The configuration table is optional. When the second argument is missing or is
				// not a LuaTable, null is passed instead.
				KonyApplication.getKonyAutomationVM().startSession((String) args[0], args.length>1&&args[1] instanceof LuaTable?(LuaTable) args[1]:null);
			}
		}
		else if(methodName==StringDecoder.decode("",(char)(0x3fb232a2^XorKeyProviderC.key()),(char)(0x3fb232ba^XorKeyProviderC.key()))){
			// Arguments are only checked; nothing is invoked
			if(args.length>=2&&args[0]!=LuaNil.nil && args[0] instanceof String && args[1]!=LuaNil.nil){
				boolean isNumber = args[1] instanceof Double;
			}
		}
		else if(methodName==StringDecoder.decode("",(char)(0xb718d43b^XorKeyProviderD.key()),(char)(0xaad33bc3^XorKeyProviderA.key()),(char)(0xb718d4ae^XorKeyProviderD.key()))){
			// Exactly one String argument is needed, so a call with extra arguments is ignored
			// completely.
			if(args.length==1&&args[0] instanceof String){
				// The address is stored before connectToHost runs, so it stays recorded even if
				// the connection attempt throws.
				KonyApplication.getKonyAutomationVM().IPAddress=(String) args[0];
				KonyApplication.getKonyAutomationVM().connectToHost((String) args[0]);
			}
		}

		else if(methodName==StringDecoder.decode("",(char)(0xb718d4d8^XorKeyProviderD.key()),(char)(0xb718d4af^XorKeyProviderD.key()))){
			// Always returns a one-element array, which holds null if no address has been stored.
			return new Object[]{KonyApplication.getKonyAutomationVM().IPAddress};
		}
		else if(methodName==StringDecoder.decode("",(char)(0xaad33bf4^XorKeyProviderA.key()),(char)(0xaad33b2f^XorKeyProviderA.key()))){
			// Exactly one Boolean argument is needed, and any other argument shape leaves
			// debugging unchanged.
			if(args.length==1&&args[0] instanceof Boolean){
				KonyApplication.getKonyAutomationVM().setEnableJSDebugging((Boolean)args[0]);
			}
		}
		return null;
	}

	@Override
	public String getNameSpace() {	
		// The namespace string is decoded again on every call rather than cached.
		return StringDecoder.decode("",(char)(0xb718d4a4^XorKeyProviderD.key()),(char)(0x3fb232b0^XorKeyProviderC.key()));
	}
}
