/*
 * Exposes a single tab-pane click action to scripts through the JSLibrary execute/getNameSpace
 * contract. execute compares the requested method name with a decoded constant. It then checks
 * that the arguments are a widget table and a string, converts the table into a widget path, and
 * hands both to WidgetActions.clickTabPane, with a log entry before and after. Every call that
 * does not throw then waits the default timeout and records a fresh interaction time.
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

public class JSAutomationTabPaneLib extends JSLibrary {

	static {
		// A ClassNotFoundException or NoClassDefFoundError from this lookup is swallowed, so a
		// missing class does not stop this class from initializing.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	private static final String clickTabPaneKey = StringDecoder.decodeString("",
			(char) (XorKeyProviderD.key() ^ 0xb718d48a),
			(char) (XorKeyProviderC.key() ^ 0x3fb232b6));

	private static final String tabPaneLookupKey = StringDecoder.decodeString("",
			(char) (XorKeyProviderC.key() ^ 0x3fb232c8),
			(char) (XorKeyProviderA.key() ^ 0xaad33b2b));

	@Override
	public Object[] execute(String methodName, Object[] params) {
		// Interning lets the name be compared with == below; because == compares references, the
		// branch is taken only when the decoded constant is the very same String instance.
		String action = methodName.intern();
		if (action == StringDecoder.decodeChars("",
				(char) (XorKeyProviderD.key() ^ 0xb718d422),
				(char) (XorKeyProviderC.key() ^ 0x3fb232e4),
				(char) (XorKeyProviderB.key() ^ 0xa086883b))) {
			KonyApplication.getKonyLoggerInstance().log(1, 
					StringDecoder.decodeString("",
							(char) (XorKeyProviderA.key() ^ 0xaad33bb9),
							(char) (XorKeyProviderB.key() ^ 0xa086883f)),
							StringDecoder.decodeChars("",
									(char) (XorKeyProviderC.key() ^ 0x3fb232bc),
									(char) (XorKeyProviderC.key() ^ 0x3fb232dd),
									(char) (XorKeyProviderA.key() ^ 0xaad33b29)));
			// Requires exactly two arguments: a LuaTable of widgets first and a String second. For
			// example, a call with only the table (length 1), or with a number as the second
			// argument, is logged and rejected with LuaError code 202 before any widget is
			// touched.
			if ((params.length != 2) || (params[0] == LuaNil.nil)
					|| (!(params[0] instanceof LuaTable))
					|| (params[1] == LuaNil.nil)
					|| (!(params[1] instanceof String))) {
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodeString("",
								(char) (XorKeyProviderB.key() ^ 0xa0868897),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
								StringDecoder.decodeString("",
										(char) (XorKeyProviderC.key() ^ 0x3fb232c9),
										(char) (XorKeyProviderB.key() ^ 0xa086883f)));
				throw new LuaError(202, 
						StringDecoder.decodeChars("",
								(char) (XorKeyProviderA.key() ^ 0xaad33bbf),
								(char) (XorKeyProviderC.key() ^ 0x3fb23209),
								(char) (XorKeyProviderB.key() ^ 0xa086883c)),
								StringDecoder.decodeString("",
										(char) (XorKeyProviderB.key() ^ 0xa0868862),
										(char) (XorKeyProviderB.key() ^ 0xa0868839)));
			}
			// The widget table is turned into a String array path before clickTabPane receives it
			// together with the string argument.
			WidgetActions.clickTabPane(KonyAutomationUtil.convertWidgetListToStringArray(params[0]),
					(String)params[1]);
			KonyApplication.getKonyLoggerInstance().log(1, 
							StringDecoder.decodeString("",
									(char) (XorKeyProviderA.key() ^ 0xaad33bb5),
									(char) (XorKeyProviderD.key() ^ 0xb718d4ac)),
					StringDecoder.decodeChars("",
							(char) (XorKeyProviderA.key() ^ 0xaad33b7e),
							(char) (XorKeyProviderD.key() ^ 0xb718d42b),
							(char) (XorKeyProviderD.key() ^ 0xb718d4a9)));
		}
		// Runs for every call that did not throw, including names that match no action, so even an
		// unknown method waits the default timeout and updates the last-interaction time.
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		KonyMain.updateLastInteractionTime();
		// No result values are handed back to the script.
		return null;
	}

	@Override
	public String getNameSpace() {
		// The namespace string is decoded anew on each call rather than kept in a field.
		return StringDecoder.decodeString("",
				(char) (XorKeyProviderA.key() ^ 0xaad33bea),
				(char) (XorKeyProviderB.key() ^ 0xa086883f));
	}
}
