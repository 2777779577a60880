/*
 * Automation handler for tab pane widgets: click takes a widget path table and a tab string,
 * resolves the path, selects that tab, then records the new screen state and signals the end of
 * the automation step. Wrong arguments raise a LuaError with code 202.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * This class is the library to automate TabPane widgets
 * The methods that can be called are {click}
 */
public class TabPaneAutomationLib extends JSLibrary{

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	/* 
	 (non-Javadoc)
	 * @see com.solvavo.libintf.JSLibrary#execute(java.lang.String, java.lang.Object[])
	 */
	@Override
	public Object[] execute(String methodName, Object[] params) {
		Object[] retValue = null;
		if (methodName.intern() == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationTabPaneLib", "ENTER tabpane.click ");
			// Requires exactly two arguments, a LuaTable describing the widget path and a String
			// for the tab; any other count or type goes to the error branch.
			if(params.length == 2 && params[0] != LuaNil.nil && params[0] instanceof LuaTable && params[1] != LuaNil.nil && params[1] instanceof String ) {
				String[] wdPath = WidgetPathResolver.toWidgetPath(params[0]);
				WidgetAutomation.selectTab(wdPath, (String)params[1]);
				KonyApplication.getLogger()
						.log(1, "JSAutomationTabPaneLib", " EXIT tabpane.click ");
				// State is refreshed only after the tab selection has run, so the recorded state
				// reflects the chosen tab.
				AutomationRegistry
						.update(WidgetPathResolver.getCurrentState());
				KonyMain.afterAutomationStep();
				return retValue;
			} else {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT tabpane.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
		}
		// A method name other than click does no widget work but still refreshes the recorded
		// state and ends the step.
		AutomationRegistry
				.update(WidgetPathResolver.getCurrentState());
		KonyMain.afterAutomationStep();
		return retValue;
	}
}
