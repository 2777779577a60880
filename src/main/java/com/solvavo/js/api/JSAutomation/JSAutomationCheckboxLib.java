/*
 * Exposes one checkbox selection step to the script layer. execute matches the called function
 * name against a decoded constant, checks the script arguments, turns the widget path table into a
 * string array and hands it with the value to WidgetActions. Every call that gets past the checks,
 * whether or not the name matched, then waits for the default timeout and refreshes the last
 * interaction time before returning null.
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

public class JSAutomationCheckboxLib extends JSLibrary {
	private static final String checkboxLibTag;
	private static final String checkboxLibKey;
	static {
	        // A ClassNotFoundException or NoClassDefFoundError from this lookup is caught and
	        // ignored, so static initialization goes on to the decoding below.
	        try {
	            Class.forName("");
	        } catch (NoClassDefFoundError | ClassNotFoundException ee) {
	        }
	        
		// Both constants are decoded once, at class load. Each char is built by XORing a provider
		// key with a fixed mask.
		checkboxLibKey = StringDecoder.decodeBuff("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2328b),
	        		(char) (XorKeyProviderC.getKey() ^ 0x3fb23257),
	        		(char) (XorKeyProviderB.getKey() ^ 0xa086883d));
		checkboxLibTag = StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23233),
	            (char) (XorKeyProviderB.getKey() ^ 0xa0868839));
	}

	@Override
	public Object[] execute(String paramString, Object[] paramArrayOfObject) {
		// The name is interned and compared by identity with the decoded function name. Any other
		// name does nothing here and goes straight to the wait below.
		if (paramString.intern() == StringDecoder.decodeBuff("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b00),
				(char) (XorKeyProviderC.getKey() ^ 0x3fb23220), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0))) {
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4f1),
					(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)),
					StringDecoder.decodeBuff("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23283),
							(char) (XorKeyProviderC.getKey() ^ 0x3fb23263), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
			// Needs exactly two arguments: a non-nil LuaTable with the widget path, then any
			// non-nil value. For example, a call with one argument, or with a string first, is
			// logged and throws LuaError 202, so the wait and the interaction update are skipped.
			if (((paramArrayOfObject.length != 2) || (paramArrayOfObject[0] == LuaNil.nil)
					|| (!(paramArrayOfObject[0] instanceof LuaTable)) || (paramArrayOfObject[1] == LuaNil.nil))) {
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa0868889),
						(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)),
						StringDecoder.decodeBuff("", (char) (XorKeyProviderD.getKey() ^ 0xb718d438),
								(char) (XorKeyProviderD.getKey() ^ 0xb718d4ff), (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)));
				throw new LuaError(202, StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4d4),
						(char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)),  StringDecoder.decodeBuff("", 
								(char)(XorKeyProviderD.getKey()^0xb718d428),(char)(XorKeyProviderA.getKey()^0xaad33b76),(char)(0xaad33b2a^XorKeyProviderA.getKey())));
			}
			// The path table becomes a string array, and the second argument is passed through
			// unconverted.
			WidgetActions.selectCheckBoxItem(
					KonyAutomationUtil.convertWidgetListToStringArray(paramArrayOfObject[0]), paramArrayOfObject[1]);
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeBuff("", (char) (XorKeyProviderB.getKey() ^ 0xa08688c6), (char) (XorKeyProviderC.getKey() ^ 0x3fb23225),(char)(XorKeyProviderC.getKey()^0x3fb232b2)),
					StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d444), (char) (XorKeyProviderB.getKey() ^ 0xa086883e)));
		}
		// Runs for matched and unmatched names alike. It paces the script by the default timeout
		// before the interaction time is refreshed.
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		KonyMain.updateLastInteractionTime();
		return null;

	}
	
	@Override
	public String getNameSpace() {
		// The name is decoded again on each call rather than read from a field.
		return StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d4fe),  (char) (XorKeyProviderA.getKey() ^ 0xaad33b2c));
	}
	
}
