/*
 * Bridges three script calls, enterText, pressNext and cancelText, to text-widget actions. Each
 * checks its arguments and throws LuaError 202 when they are wrong. It then types text, presses
 * the enter key or clears the text on the widget at the resolved path. Every call, whatever the
 * api name, ends by waiting for the widget list and updating the last interaction time.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class TextBoxLibrary extends JSLibrary {
	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;

		// The widget path is resolved before any argument check. An empty params array leaves it
		// null, but a bad first argument reaches toStringArray before the LuaError check runs.
		String[] widgetPath = (params.length > 0) ? WidgetPathResolver.toStringArray(params[0]) : null;
		// Interned so that == against the literals below compares content.
		String api_name = api.intern();
		if (api_name == "enterText") {
			KonyApplication.getInstance().log(1, "JSAutomationTextBoxLib", "ENTER textbox.enterText ");
			if ((params.length != 2) || (params[0] == LuaNil.nil) || (!(params[0] instanceof LuaTable))
					|| (params[1] == LuaNil.nil) || (!(params[1] instanceof String))) {
				KonyApplication.getInstance().log(1, "AutomationThread", " EXIT textbox.enterText Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}

			// The cast is safe here: the check above guarantees exactly two params and a String
			// second argument.
			WidgetAutomation.typeText(widgetPath, (String) params[1]);
			KonyApplication.getInstance().log(1, "JSAutomationTextBoxLib", "EXIT textbox.enterText ");
		} else if (api_name == "pressNext") {
			// PressNext and cancelText take exactly one table argument, so an extra argument fails
			// even when the first is valid.
			if ((params.length != 1) || (params[0] == LuaNil.nil) || (!(params[0] instanceof LuaTable))) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}

			WidgetAutomation.pressEnterKey(widgetPath);
		}
		else if (api_name == "cancelText") {
			if ((params.length != 1) || (params[0] == LuaNil.nil) || (!(params[0] instanceof LuaTable))) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}

			WidgetAutomation.clearText(widgetPath);
		}

		// Unknown api names also reach this wait. retValue is never set, so null is returned.
		AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;
	}
}
