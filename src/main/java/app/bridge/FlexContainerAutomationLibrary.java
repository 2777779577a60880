/*
 * Implements the kony.automation click call for flex containers: it checks for one table argument,
 * turns it into a widget path and touches that widget. After every call, recognized or not, it
 * waits for the widget list using the resolver's timeout, records the interaction time and returns
 * null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class FlexContainerAutomationLibrary extends JSLibrary{
	
	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String strApiName, Object[] params) {
		Object[] retValue = null;
		if (strApiName.intern() == "click") {
			KonyApplication.getInstance().log(1, "JSAutomationFlexContainerLib", "ENTER flexContainer.click ");
			
			// Anything but a single non-nil LuaTable is rejected, and all of these cases report
			// the same argument-count message.
			if (params.length!=1 || params[0]==LuaNil.nil || params[0] instanceof LuaTable==false) {
				KonyApplication.getInstance().log(1, "AutomationThread", " EXIT flexContainer.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			
			String[] widgetPath = WidgetPathResolver.toStringArray(params[0]);
			WidgetAutomation.touchWidget(widgetPath);

			KonyApplication.getInstance().log(1, "JSAutomationFlexContainerLib", " EXIT flexContainer.click");
		}

		AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());

		KonyMain.updateLastInteractionTime();

		return retValue;
	}

}
