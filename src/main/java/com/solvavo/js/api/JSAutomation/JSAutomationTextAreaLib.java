/*
 * Exposes text-area typing and clearing actions to scripts through the JSLibrary
 * execute/getNameSpace contract. Whenever at least one argument is given, execute first converts
 * that argument into a widget path. It then picks an action by comparing the interned method name
 * with decoded constants. One branch checks for a widget table plus a string and calls
 * WidgetActions.typeText, with log entries around it; the other checks for a lone widget table and
 * calls WidgetActions.clearText. Any call that does not throw then waits the default timeout and
 * updates the last-interaction time.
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

public class JSAutomationTextAreaLib extends JSLibrary {

	static {
		// A ClassNotFoundException or NoClassDefFoundError from this lookup is swallowed, so a
		// missing class does not stop this class from initializing.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	private static final String typeTextKey = StringDecoder.decodeString("",
			(char) (XorKeyProviderC.key() ^ 0x3fb232ca),
			(char) (XorKeyProviderD.key() ^ 0xb718d4ab));

	private static final String clearTextKey = StringDecoder.decodeString("",
			(char) (XorKeyProviderD.key() ^ 0xb718d418),
			(char) (XorKeyProviderA.key() ^ 0xaad33b20));

	private static final String textAreaLookupKey = StringDecoder.decodeChars("",
			(char) (XorKeyProviderB.key() ^ 0xa0868874),
			(char) (XorKeyProviderB.key() ^ 0xa08688b7),
			(char) (XorKeyProviderD.key() ^ 0xb718d4aa));

	@Override
	public Object[] execute(String methodName, Object[] params) {
		// The path is built before the action is known or the arguments are validated, so
		// conversion runs for any non-empty call, even one rejected later. With no arguments the
		// path stays null, and a matched action then throws because both branches require at least
		// one parameter.
		String[] widgetPath = params.length > 0 ? KonyAutomationUtil.convertWidgetListToStringArray(params[0]) : null;
		// Matching below uses ==, which compares references, so a branch is taken only when the
		// decoded constant is the same String instance as this interned name.
		String action = methodName.intern();
		if (action == StringDecoder.decodeString("",
				(char) (XorKeyProviderA.key() ^ 0xaad33b87),
				(char) (XorKeyProviderC.key() ^ 0x3fb232b6))) {
			KonyApplication.getKonyLoggerInstance().log(1, 
					StringDecoder.decodeString("",
							(char) (XorKeyProviderB.key() ^ 0xa08688f4),
							(char) (0x3fb232b6 ^ XorKeyProviderC.key())),
							StringDecoder.decodeChars("",
									(char) (XorKeyProviderA.key() ^ 0xaad33bb1),
									(char) (XorKeyProviderD.key() ^ 0xb718d4f9),
									(char) (XorKeyProviderD.key() ^ 0xb718d4ae)));
			// Typing needs exactly two arguments, the widget table and a String. For example,
			// params {table, 5} fails the last test and raises LuaError 202 after an error log
			// entry.
			if ((params.length != 2) || (params[0] == LuaNil.nil)
					|| (!(params[0] instanceof LuaTable))
					|| (params[1] == LuaNil.nil)
					|| (!(params[1] instanceof String))) {
				KonyApplication.getKonyLoggerInstance().log(1, 
						StringDecoder.decodeChars("",
								(char) (XorKeyProviderD.key() ^ 0xb718d402),
								(char) (XorKeyProviderD.key() ^ 0xb718d4a4),
								(char) (XorKeyProviderA.key() ^ 0xaad33b29)),
								StringDecoder.decodeChars("",
										(char) (XorKeyProviderC.key() ^ 0x3fb232ed),
										(char) (XorKeyProviderC.key() ^ 0x3fb232f7),
										(char) (XorKeyProviderD.key() ^ 0xb718d4ae)));
				throw new LuaError(202, 
						StringDecoder.decodeString("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4b2),
								(char) (XorKeyProviderB.key() ^ 0xa086883d)),
								StringDecoder.decodeChars("",
										(char) (XorKeyProviderB.key() ^ 0xa0868849),
										(char) (XorKeyProviderD.key() ^ 0xb718d451),
										(char) (XorKeyProviderA.key() ^ 0xaad33b2d)));
			}
			// widgetPath was derived from params[0] before validation, so it comes from the same
			// table that was just checked.
			WidgetActions.typeText(widgetPath, (String)params[1]);
			KonyApplication.getKonyLoggerInstance().log(1, 
							StringDecoder.decodeChars("",
									(char) (XorKeyProviderA.key() ^ 0xaad33b1f),
									(char) (XorKeyProviderD.key() ^ 0xb718d40e),
									(char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
					StringDecoder.decodeString("",
							(char) (XorKeyProviderC.key() ^ 0x3fb2327c),
							(char) (XorKeyProviderC.key() ^ 0x3fb232ba)));
		} else if (action == StringDecoder.decodeString("",
				(char) (XorKeyProviderB.key() ^ 0xa08688b3),
				(char) (XorKeyProviderC.key() ^ 0x3fb232ba))) {
			// Clearing takes only the widget table. A call with a table and a string (length 2) is
			// rejected with LuaError 202, and unlike the typing branch nothing is logged first.
			if ((params.length != 1) || (params[0] == LuaNil.nil)
					|| (!(params[0] instanceof LuaTable))) {
				throw new LuaError(202, 
						StringDecoder.decodeString("",
								(char) (XorKeyProviderD.key() ^ 0xb718d48b),
								(char) (XorKeyProviderD.key() ^ 0xb718d4ab)),
								StringDecoder.decodeChars("",
										(char) (XorKeyProviderC.key() ^ 0x3fb23267),
										(char) (XorKeyProviderC.key() ^ 0x3fb232ef),
										(char) (XorKeyProviderB.key() ^ 0xa0868838)));
			}
			// Unlike typing, clearing writes no log entry on success.
			WidgetActions.clearText(widgetPath);
		}
		// Also reached for unmatched method names, so those still wait the default timeout and
		// refresh the interaction time before returning.
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		KonyMain.updateLastInteractionTime();
		// Both actions return null to the script.
		return null;
	}

	@Override
	public String getNameSpace() {
		// The namespace string is decoded anew on each call rather than kept in a field.
		return StringDecoder.decodeChars("",
				(char) (XorKeyProviderC.key() ^ 0x3fb23228),
				(char) (XorKeyProviderA.key() ^ 0xaad33b51),
				(char) (XorKeyProviderB.key() ^ 0xa0868839));
	}
}
