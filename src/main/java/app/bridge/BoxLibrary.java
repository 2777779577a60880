/*
 * Bridges the script-side "click" call of the kony.automation namespace to a widget touch. It
 * checks that the first argument is a table, turns it into a widget path and touches that widget.
 * Every call, whatever the api name, then waits for the widget list and updates the last
 * interaction time.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class BoxLibrary extends JSLibrary {
	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object[] retValue = null;
		// Interning makes == compare by content, since string literals are interned. Names other
		// than "click" skip straight to the shared wait below.
		if (api.intern() == "click") {
			// An empty params array raises LuaError 202 like a bad first argument.
			if ((params.length == 0) || (params[0] == LuaNil.nil) || (!(params[0] instanceof LuaTable))) {
				KonyApplication.getInstance().log(1, "AutomationThread", "EXIT box.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			KonyApplication.getInstance().log(1, "JSAutomationBoxLib", "ENTER box.click via widget path");
			String[] widgetPath = WidgetPathResolver.toStringArray(params[0]);
			WidgetAutomation.touchWidget(widgetPath);
			KonyApplication.getInstance().log(1, "JSAutomationBoxLib", "EXIT box.click ");
		}
		// Runs for every api name, recognised or not; retValue is never assigned, so execute
		// always returns null.
		AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;
	}
}
