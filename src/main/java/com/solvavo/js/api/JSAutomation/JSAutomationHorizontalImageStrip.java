/*
 * Provides one scripted action, click, that selects an entry in a horizontal image strip by
 * numeric position. It logs on entry and exit, then waits for the default automation timeout
 * before returning null.
 */
package com.solvavo.js.api.JSAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.automation.actions.WidgetActions;
import com.solvavo.automation.handler.WaitHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class JSAutomationHorizontalImageStrip implements Library {
	static {
		// Looking up an empty class name always fails; the exception is ignored.
		try {
			Class.forName("");
		} catch (Exception e) {}
	}

	public static final String[] methods = { "click" };

	private static final String logTag = "JSAutomationHorizontalImageStrip";
	private static final String clickName = "click";

	@Override
	public Object[] execute(int index, Object[] params) {

		// Any other index does nothing but the wait.
		if (index == 0) {
			KonyApplication.getKonyLoggerInstance().log(1, logTag,
					"ENTER " + "horizontalimagestrip." + clickName + " ");

			// Requires exactly two arguments: a non-nil table for the widget path and a Double for
			// the position. Any other shape raises error 202 before the widget is touched.
			if (params.length != 2 || params[0] == LuaNil.nil
					|| !(params[0] instanceof LuaTable)
					|| params[1] == LuaNil.nil || !(params[1] instanceof Double)) {
				KonyApplication.getKonyLoggerInstance().log(
						1,
						"AutomationThread",
						" EXIT " + "horizontalimagestrip." + clickName
								+ " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}

			// intValue truncates toward zero, so a position of 2.9 becomes 2 and -0.5 becomes 0.
			WidgetActions.selectHorizontalImageStrip(
					KonyAutomationUtil.convertWidgetListToStringArray(params[0]),
					((Double) params[1]).intValue());

			KonyApplication.getKonyLoggerInstance().log(1, logTag,
					"EXIT " + "horizontalimagestrip." + clickName + " ");

		}

		// Add delay
		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());

		// Returning null means the script receives no results.
		return null;
	}

	@Override
	public String[] getMethods() {
		return JSAutomationHorizontalImageStrip.methods;
	}

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}
}
