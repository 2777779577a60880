/*
 * Exposes one scripted action that clicks a rich text widget, following the same pattern as the
 * radio group library. It takes a single widget path table, passes it to
 * WidgetActions.performClick, and then waits the default timeout and refreshes the interaction
 * time.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.automation.actions.WidgetActions;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAutomationRichTextLib extends JSLibrary {
	private static final String richTextTagOne;
	private static final String richTextTagTwo;
	
	static {
		// The lookup error is ignored, so the two tag fields below are still assigned.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException ex) {
			// ignore
		}
		richTextTagOne = StringDecoder.decodeStringAlt("", (char)(0xa08688e7 ^ XorKeyProviderB.getKey()), (char)(0xb718d4a8 ^ XorKeyProviderD.getKey()));
		richTextTagTwo = StringDecoder.decodeStringAlt("", (char)(0xa0868828 ^ XorKeyProviderB.getKey()), (char)(0xaad33b2a ^ XorKeyProviderA.getKey()));
	}
	
	@Override
	public Object[] execute(String methodName, Object[] params) {
		// Only an exact match with the decoded name triggers the click. Other names fall straight
		// through to the wait.
		if(methodName.intern() == StringDecoder.decodeStringAlt("", (char)(0xb718d4df ^ XorKeyProviderD.getKey()), (char)(0xaad33b20 ^ XorKeyProviderA.getKey()))) {
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char)(0x3fb232d6 ^ XorKeyProviderC.getKey()), (char)(0xb718d432 ^ XorKeyProviderD.getKey()), (char)(0x3fb232b1 ^ XorKeyProviderC.getKey())), StringDecoder.decodeString("", (char)(0x3fb23257 ^ XorKeyProviderC.getKey()), (char)(0xaad33bdf ^ XorKeyProviderA.getKey()), (char)(0x3fb232b6 ^ XorKeyProviderC.getKey())));
			
			// Exactly one argument is accepted, and it must be a non-nil LuaTable. A call with two
			// arguments or with nil is rejected here.
			if((params.length != 1) || (params[0] == LuaNil.nil) || (params[0] instanceof LuaTable == false)) {
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeStringAlt("", (char)(0xaad33b8f ^ XorKeyProviderA.getKey()), (char)(0x3fb232b2 ^ XorKeyProviderC.getKey())), StringDecoder.decodeStringAlt("", (char)(0xa0868849 ^ XorKeyProviderB.getKey()), (char)(0xaad33b20 ^ XorKeyProviderA.getKey())));
				// Invalid input ends the call with LuaError 202 before any click or wait happens.
				throw new LuaError(202, StringDecoder.decodeStringAlt("", (char)(0xa08688b8 ^ XorKeyProviderB.getKey()), (char)(0x3fb232b2 ^ XorKeyProviderC.getKey())), StringDecoder.decodeStringAlt("", (char)(0xb718d484 ^ XorKeyProviderD.getKey()), (char)(0xa086883b ^ XorKeyProviderB.getKey())));
			}
			
			// The click uses only the flattened widget path, with no extra value.
			WidgetActions.performClick(KonyAutomationUtil.convertWidgetListToStringArray(params[0]));
			
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeStringAlt("", (char)(0xa0868805 ^ XorKeyProviderB.getKey()), (char)(0x3fb232b4 ^ XorKeyProviderC.getKey())), StringDecoder.decodeStringAlt("", (char)(0xaad33bd0 ^ XorKeyProviderA.getKey()), (char)(0xa086883e ^ XorKeyProviderB.getKey())));
		}
		
		// Every call that is not rejected pauses for the default timeout and then returns null, so
		// the script receives no values.
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		KonyMain.updateLastInteractionTime();
		
		return null;
	}
	
	@Override
	public String getNameSpace() {
		return StringDecoder.decodeStringAlt("", (char)(0xb718d4d2 ^ XorKeyProviderD.getKey()), (char)(0x3fb232b3 ^ XorKeyProviderC.getKey()));
	}
}
