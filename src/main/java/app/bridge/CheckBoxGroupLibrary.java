/*
 * Exposes a click call under the kony.automation namespace that selects an item of a checkbox
 * group widget from automation scripts. execute checks the arguments, resolves the widget path and
 * hands the selection to WidgetAutomation. Then, for any api name, it waits for the widget list
 * and updates the last-interaction time.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class CheckBoxGroupLibrary extends JSLibrary{

    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api_name, Object[] params) {
        Object[] retValue = null;
        // Only "click" does any work; any other name goes straight to the wait below. The method
        // always returns null, since retValue is never set.
        if (api_name.intern() == "click") {
            KonyApplication.getInstance().log(1, "JSAutomationCheckboxLib",
                    "ENTER checkboxgroup.click ");

            // Exactly two arguments are required: a LuaTable widget path and a non-nil item.
            // Anything else is logged and raised as LuaError 202.
            if (params.length != 2 || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)
                    || params[1] == LuaNil.nil) {
                KonyApplication.getInstance().log(1, "AutomationThread",
                        " EXIT checkboxgroup.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            String[] widgetPath = WidgetPathResolver.toStringArray(params[0]);
            WidgetAutomation.selectCheckBoxItem(widgetPath, params[1]);

            KonyApplication.getInstance().log(1, "JSAutomationCheckboxLib",
                    " EXIT checkboxgroup.click");
        }
        /**
         * Wait till widget list is created
         */
        AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
        KonyMain.updateLastInteractionTime();
        return retValue;
    }

}
