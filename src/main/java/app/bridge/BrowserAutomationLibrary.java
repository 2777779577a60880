/*
 * Exposes a script-callable library whose execute method acts only on the "click" id, turning a
 * widget-path table and an x/y point table into a tap on a browser widget. Every call, whatever
 * its id, then waits for the widget list with the resolver's timeout, records a user interaction
 * and returns null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class BrowserAutomationLibrary extends JSLibrary {
	

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String methodId, Object[] params) {

		Object[] retValue = null;
		// intern() makes this reference comparison with the interned literal behave like equals.
		if (methodId.intern() == "click") {
			KonyApplication.getInstance().log(1,
					"JSAutomationBrowserLib", "ENTER browser.click via widget path");
			// Exactly two non-nil tables are required; any other count or type throws LuaError 202
			// before any tap happens.
			if (params.length == 2 && params[0] != LuaNil.nil && params[0] instanceof LuaTable && params[1] != LuaNil.nil && params[1] instanceof LuaTable) {
				String[] widgetPath =WidgetPathResolver.toStringArray(params[0]);
				Vector pointList = ((LuaTable) params[1]).list;
				float[] point = new float[2];
				// Only the first two list entries are read, each cast to Double, so {120.0, 45.5}
				// becomes the point (120.0f, 45.5f).
				point[0] = ((Double) pointList.get(0)).floatValue();
				point[1] = ((Double) pointList.get(1)).floatValue();
				WidgetAutomation.tapBrowserPoint(widgetPath, point);
				KonyApplication.getInstance().log(1,
						"JSAutomationBrowserLib", "EXIT browser.click via widgetpath and point");
			} else {
				KonyApplication.getInstance().log(1,
						"AutomationThread", "EXIT browser.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
		}
        AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;
	}
}
