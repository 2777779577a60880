/*
 * Serves "kony.automation" script calls; click resolves a widget path table to strings and selects
 * the given radio button item. Any call that does not throw, whatever its name, then waits for the
 * widget list using the resolver's timeout and records an interaction, returning null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class RadioButtonGroupLibrary extends JSLibrary {
	
    public RadioButtonGroupLibrary() {
       
    }

    public String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
 	public Object[] execute(String api, Object[] params) {

 		Object[] retValue = null;
 		if (api.intern() == "click") {
 			KonyApplication.getInstance().log(1, "JSAutomationRadioGroupLib", "ENTER radiobuttongroup.click ");
 			// Exactly two arguments are needed, a non-nil table path and a non-nil value;
 			// otherwise error 202 is raised.
 			if ( params.length != 2 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable) || params[1] == LuaNil.nil) {
 				KonyApplication.getInstance().log(1, "AutomationThread", " EXIT radiobuttongroup.click Invalid number of arguments passed");
 				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
 			} else {
 				String[] widgetPath = WidgetPathResolver.toStringArray(params[0]);
 				WidgetAutomation.selectRadioButtonItem(widgetPath, params[1]);
 				KonyApplication.getInstance().log(1, "JSAutomationRadioGroupLib", " EXIT radiobuttongroup.click");
 			}
 		}
 		AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
 		KonyMain.updateLastInteractionTime();
 		return retValue;
 	}

}
