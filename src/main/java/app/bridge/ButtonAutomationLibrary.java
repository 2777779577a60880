/*
 * Exposes a "click" call in the kony.automation namespace. It resolves a widget path from a single
 * Lua table argument, touches that widget, and logs on entry and exit. After any call, the
 * resolver's current paths are registered and the last interaction time is refreshed.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class ButtonAutomationLibrary extends JSLibrary {

    @Override
    public String getNameSpace() {
        // namespace of this library
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        Object[] retValue = null;
        // intern() lets == compare the text of api. Any name other than "click" skips the touch
        // and returns null.
        if (api.intern() == "click") {
            // Exactly one LuaTable argument is required. Otherwise the call is logged and LuaError
            // 202 is thrown before any registration.
            if (params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)){
                KonyApplication.getInstance().log(1,"AutomationThread", "EXIT button.click" + " Invalid number of arguments passed");
                LuaError exception = new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
                throw exception;
            }

            KonyApplication.getInstance().log(1,"JSAutomationButtonLib", "ENTER button.click via widget path");
            String[] paths = WidgetPathResolver.resolvePath(params[0]);
            WidgetAutomation.touchWidget(paths);
            KonyApplication.getInstance().log(1,"JSAutomationButtonLib", "EXIT button.click");
        }
        // Runs for every api name, including unrecognised ones, after any click has completed.
        AutomationRegistry.register(WidgetPathResolver.getPaths());
        KonyMain.updateLastInteractionTime();
        return retValue;
    }

}
