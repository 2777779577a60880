/*
 * Handles two menu commands from the automation scripting runtime. open shows the application
 * menu, and click selects a menu item named by a string argument, both through WidgetActions. Both
 * paths, and any unrecognised action, end with the default automation wait and an interaction-time
 * update before returning null.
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

public class JSAutomationAppMenu extends JSLibrary {

	private static final String CLICK_ACTION = "click";
	private static final String LOG_TAG = "JSAutomationAlertLib";
	private static final String OPEN_ACTION = "open";
	@Override
	public Object[] execute(String action, Object[] params) {
		String convertedAction = action.intern();
		
		// Comparing with == works because action was interned and the constants are compile-time
		// literals, which Java interns; an unknown action falls through to the wait without doing
		// anything.
		if(convertedAction==OPEN_ACTION){

			KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, "ENTER menu.open");
			WidgetActions.openAppMenu();
		} else if (convertedAction==CLICK_ACTION){

			KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, "ENTER menu.click");
			// A missing, nil or non-string first argument is rejected with LuaError 202 and skips
			// the wait; extra arguments after a valid string are ignored.
			if (params.length == 0 || params[0] == LuaNil.nil || !(params[0] instanceof String)) {

				KonyApplication.getKonyLoggerInstance().log(1,
						"AutomationThread", "EXIT menu.click via syntaxError");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			} else {

				String arg = (String) params[0];
				WidgetActions.clickAppMenuItem(arg);
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, "EXIT menu.click via String param");
			}
		}

		WaitHandler.waitForTime(KonyAutomationUtil.getDefaultTimeout());
		KonyMain.updateLastInteractionTime();
		return null;
	}

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}
}
