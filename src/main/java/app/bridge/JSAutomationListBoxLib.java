/*
 * Script library under the "kony.automation" namespace. For "selectItem" it turns the widget-path
 * table into strings and asks WidgetAutomation to select the given item. Every call, whatever the
 * function name, then stores the resolver's result in AutomationRegistry, signals that the
 * automation step is done and returns null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class JSAutomationListBoxLib extends JSLibrary {
    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String function, Object[] param) {
        Object[] retValue = null;
        if (function.intern() == "selectItem") {
            KonyApplication.getLogger().log(1, "JSAutomationListBoxLib", "ENTER listbox.selectItem ");
            // Exactly two arguments are needed: a non-nil table, then any non-nil value. Otherwise
            // error 202 is thrown, before the result is stored or the step is signalled done.
            if (param.length != 2 || param[0] == LuaNil.nil || !(param[0] instanceof LuaTable) || param[1] == LuaNil.nil) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT listbox.selectItem Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }

            String[] widgetPath = WidgetPathResolver.toWidgetPath(param[0]);
            WidgetAutomation.selectListBoxItem(widgetPath, param[1]);
            KonyApplication.getLogger().log(1, "JSAutomationListBoxLib", " EXIT listbox.selectItem");
        }

        AutomationRegistry.setResult(WidgetPathResolver.getResult());
        KonyMain.onAutomationStepDone();
        return retValue;
    }
}
