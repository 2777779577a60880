/*
 * Exposes one data grid click step to the script layer. execute matches the called function name
 * against a decoded constant, checks that both script arguments are tables, reads two numeric
 * entries from the second table as ints, and passes them with the widget path to
 * WidgetActions.clickOnDataGrid. Every call that gets past the checks, whether or not the name
 * matched, then waits for the default timeout, refreshes the last interaction time and returns
 * null. Bad arguments throw instead, so that tail is skipped.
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

public class JSAutomationDataGridLib extends JSLibrary {
	private static final String dataGridLibTag;
	private static final String dataGridLibKey;
	static {
	        try {
	            // A ClassNotFoundException or NoClassDefFoundError from this lookup is caught and
	            // ignored, so the constants below are still decoded.
	            Class.forName("");
	        } catch (NoClassDefFoundError | ClassNotFoundException ee) {
	        }
		// Decoded once, at class load. Each char is a provider key XORed with a fixed mask.
		dataGridLibKey = StringDecoder.decodeBuff("", (char) (XorKeyProviderD.getKey() ^ 0xb718d434),
				 (char) (XorKeyProviderD.getKey() ^ 0xb718d477),  (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae));
		
		dataGridLibTag = StringDecoder.decodeBuff("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23254),
				(char) (XorKeyProviderA.getKey() ^ 0xaad33bca), (char) (XorKeyProviderB.getKey() ^ 0xa086883c));
	}

	@Override
	public Object[] execute(String paramString, Object[] paramArrayOfObject) {
		// The function name is matched by identity after interning. A name that does not match
		// skips the click but still reaches the wait below.
		if (paramString.intern() == StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa0868854), 
				(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7))) {
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeBuff("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23246),
					(char) (XorKeyProviderA.getKey() ^ 0xaad33bf5), (char) (XorKeyProviderB.getKey() ^ 0xa086883f)),
					StringDecoder.decodeBuff("", (char) (XorKeyProviderD.getKey() ^ 0xb718d467),
							(char) (XorKeyProviderB.getKey() ^ 0xa0868864), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
			// Unlike the checkbox step, both arguments must be non-nil LuaTables, and there must
			// be exactly two. For example, passing a plain number as the second argument is logged
			// and throws LuaError 202 before any click or wait.
			if (((paramArrayOfObject.length != 2) || (paramArrayOfObject[0] == LuaNil.nil)
					|| (!(paramArrayOfObject[0] instanceof LuaTable)) || (paramArrayOfObject[1] == LuaNil.nil)
					|| (!(paramArrayOfObject[1] instanceof LuaTable)))) {
				
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeBuff("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b3c),
						(char) (XorKeyProviderB.getKey() ^ 0xa0868801), (char) (XorKeyProviderB.getKey() ^ 0xa0868838)),
						StringDecoder.decodeBuff("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23203),
								(char) (XorKeyProviderD.getKey() ^ 0xb718d438),(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5)));
				throw new LuaError(202, StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xb718d491),
						(char) (XorKeyProviderB.getKey() ^ 0xa086883a)), StringDecoder.decodeBuff("", 
								(char)(XorKeyProviderA.getKey()^0xaad33b8e),(char)(XorKeyProviderD.getKey()^0xb718d473),
								(char)(0xa0868838^XorKeyProviderB.getKey())));
			}
			// Both entries are read by decoded keys and cast to Double, so the script must store
			// them as numbers. intValue truncates toward zero, so 2.9 becomes 2 and -1.5 becomes
			// -1. The first key's value goes in the first int position and the second key's value
			// in the second.
			WidgetActions.clickOnDataGrid(KonyAutomationUtil.convertWidgetListToStringArray(paramArrayOfObject[0]),
					((Double) ((LuaTable) paramArrayOfObject[1]).getTable(StringDecoder.decodePair("", 
							(char) (XorKeyProviderA.getKey() ^ 0xaad33b01), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)))).intValue(),
					((Double) ((LuaTable) paramArrayOfObject[1]).getTable(StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33b88), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)))).intValue());
			// Logged only after clickOnDataGrid returns. An exception from the click or from the
			// casts above leaves this line unlogged.
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xaad33ba6), 
					(char) (XorKeyProviderA.getKey() ^ 0xaad33b28)),
					StringDecoder.decodeBuff("", (char) (XorKeyProviderD.getKey() ^ 0xb718d421), 
							(char) (XorKeyProviderD.getKey() ^ 0xb718d497),(char)(0x3fb232b7^XorKeyProviderC.getKey())));
		}
		// Runs after both the matched and the unmatched branch. It pauses for the default timeout
		// before marking the app as interacted with.
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		KonyMain.updateLastInteractionTime();
		return null;
	}

	@Override
	public String getNameSpace() {
		// Decoded on every call; nothing is cached in a field.
		return StringDecoder.decodePair("", (char) (XorKeyProviderB.getKey() ^ 0xa08688ff), (char) (XorKeyProviderA.getKey() ^ 0xaad33b21));
	}
}
