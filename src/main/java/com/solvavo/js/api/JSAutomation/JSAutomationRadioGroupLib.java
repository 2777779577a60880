/*
 * Exposes one scripted action that selects an item in a radio group widget. execute validates the
 * Lua arguments and passes the widget path and item to WidgetActions. After every call that is not
 * rejected, it waits the default automation timeout and refreshes the last interaction time,
 * whether or not the method name matched.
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

public class JSAutomationRadioGroupLib extends JSLibrary {
	private static final String radioGroupTagOne;
	private static final String radioGroupTagTwo;
	
	static {
		// A failed class lookup is swallowed, so class initialisation always goes on to the field
		// assignments.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException ex) {
			// ignore
		}
		// Each char argument is a constant XORed with a key provider's value, and the result is
		// computed once at class load.
		radioGroupTagOne = StringDecoder.decodeString("", (char)(0x3fb2325e ^ XorKeyProviderC.getKey()), (char)(0xaad33b69 ^ XorKeyProviderA.getKey()), (char)(0xb718d4ad ^ XorKeyProviderD.getKey()));
		radioGroupTagTwo = StringDecoder.decodeStringAlt("", (char)(0xa086882e ^ XorKeyProviderB.getKey()), (char)(0x3fb232b1 ^ XorKeyProviderC.getKey()));
	}
	
	@Override
	public Object[] execute(String methodName, Object[] params) {
		// The name is interned and compared by reference with the decoded method name. Any other
		// name skips the action but still reaches the wait below.
		if(methodName.intern() == StringDecoder.decodeString("", (char)(0xb718d462 ^ XorKeyProviderD.getKey()), (char)(0x3fb23288 ^ XorKeyProviderC.getKey()), (char)(0xaad33b2d ^ XorKeyProviderA.getKey()))) {
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeStringAlt("", (char)(0xa0868800 ^ XorKeyProviderB.getKey()), (char)(0xa0868839 ^ XorKeyProviderB.getKey())), StringDecoder.decodeStringAlt("", (char)(0xa086887d ^ XorKeyProviderB.getKey()), (char)(0x3fb232b7 ^ XorKeyProviderC.getKey())));
			
			// Exactly two arguments are required: a non-nil LuaTable naming the widget, and a
			// non-nil item. For example, a call with one argument fails here.
			if((params.length != 2) || (params[0] == LuaNil.nil) || (params[0] instanceof LuaTable == false) || (params[1] == LuaNil.nil)) {
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char)(0xaad33baf ^ XorKeyProviderA.getKey()), (char)(0xaad33bf2 ^ XorKeyProviderA.getKey()), (char)(0xaad33b29 ^ XorKeyProviderA.getKey())), StringDecoder.decodeString("", (char)(0xb718d4eb ^ XorKeyProviderD.getKey()), (char)(0xa08688bf ^ XorKeyProviderB.getKey()), (char)(0xaad33b29 ^ XorKeyProviderA.getKey())));
				// The call is logged and then rejected as LuaError 202, so nothing is selected and
				// the wait is skipped.
				throw new LuaError(202, StringDecoder.decodeStringAlt("", (char)(0x3fb23292 ^ XorKeyProviderC.getKey()), (char)(0x3fb232b4 ^ XorKeyProviderC.getKey())), StringDecoder.decodeStringAlt("", (char)(0xaad33bcf ^ XorKeyProviderA.getKey()), (char)(0x3fb232b7 ^ XorKeyProviderC.getKey())));
			}
			
			// The widget table is flattened to a string array, and params[1] is passed through
			// unconverted.
			WidgetActions.selectRadioGroupItem(KonyAutomationUtil.convertWidgetListToStringArray(params[0]), params[1]);
			
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeStringAlt("", (char)(0xa08688d4 ^ XorKeyProviderB.getKey()), (char)(0xa0868838 ^ XorKeyProviderB.getKey())), StringDecoder.decodeString("", (char)(0xaad33bab ^ XorKeyProviderA.getKey()), (char)(0xaad33bb9 ^ XorKeyProviderA.getKey()), (char)(0x3fb232b5 ^ XorKeyProviderC.getKey())));
		}
		
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		KonyMain.updateLastInteractionTime();
		
		return null;
	}
	
	@Override
	public String getNameSpace() {
		return StringDecoder.decodeString("", (char)(0x3fb232de ^ XorKeyProviderC.getKey()), (char)(0x3fb232f9 ^ XorKeyProviderC.getKey()), (char)(0xa086883c ^ XorKeyProviderB.getKey()));
	}
}
