/*
 * Handles the selectItem automation call under kony.automation. It resolves a widget path from the
 * first table argument and selects the values listed in the second, then waits for the widget list
 * and resumes automation. Other API names skip selection but still wait and resume; every path
 * returns null or throws.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class PickerViewAutomationLibrary  extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api_name, Object[] args) {
		Object retValues[] = null;
		String api = api_name.intern();
		if (api == "selectItem") {
			KonyApplication.getLogger().log(1, "JSAutomationPickerViewLib",
					"ENTER pickerview.selectItem ");
			// Exactly two arguments are required, and both must be non-nil LuaTables; anything
			// else falls through to the LuaError below.
			if (args.length == 2 && args[0] != LuaNil.nil) {
				if(args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable){
					String[] widgetPath = WidgetPathResolver.toStringArray(args[0]);
					WidgetAutomation.selectPickerValues(widgetPath, ((LuaTable) args[1]).list);
					KonyApplication.getLogger().log(1, "JSAutomationPickerViewLib",
							" EXIT pickerview.selectItem ");
					AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
					KonyMain.resumeAutomation();
					return retValues;
				}
			}
			KonyApplication.getLogger().log(1, "AutomationThread",
					" EXIT pickerview.selectItem Invalid number of arguments passed");
			throw new LuaError(202,
					"Jasmine Exception", "Invalid number of arguments passed");
		}
		AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
		KonyMain.resumeAutomation();
		return retValues;
	}
}
