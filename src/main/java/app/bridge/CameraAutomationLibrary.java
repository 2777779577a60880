/*
 * Handles the automation calls launch, capture and retake for a camera widget located by the path
 * in the first argument. Each call drives the widget through WidgetAutomation and then waits for
 * the widget list before returning.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class CameraAutomationLibrary extends com.solvavo.libintf.JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String method, Object[] args) {
        Object[] retValue = null;
        String[] widgetPath;
        // The widget path is read from args[0], when present, for every method before the
        // arguments are validated.
        widgetPath = (args.length > 0) ? WidgetPathResolver.toStringArray(args[0]) : null;
        String api_name = method.intern();
        // Each known method demands exactly one argument that is a non-nil LuaTable; otherwise it
        // raises LuaError code 202 and skips the trailing wait.
        if (api_name == "launch") {
            if ((args.length != 1) || (args[0] == LuaNil.nil) || !(args[0] instanceof LuaTable)) {
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            } else {
                WidgetAutomation.startCamera(widgetPath);
            }
        }
        else if (api_name == "capture") {
            // Only capture logs its entry and its argument-failure exit through KonyApplication.
            KonyApplication.getInstance().log(1,"JSAutomationCameraLib","ENTER camera.capture");

            if ((args.length != 1) || (args[0] == LuaNil.nil) || !(args[0] instanceof LuaTable)) {
                KonyApplication.getInstance().log(1,"AutomationThread","EXIT camera.capture Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            } else {
                // capture calls startCamera itself before captureCameraImage, so it does the same
                // work as launch and then takes the image.
                WidgetAutomation.startCamera(widgetPath);
                WidgetAutomation.captureCameraImage(widgetPath);
            }
        }
        else if (api_name == "retake") {
            if ((args.length != 1) || (args[0] == LuaNil.nil) || !(args[0] instanceof LuaTable)) {
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            } else {
                // retake does not start or capture; it only calls waitForIdle for the resolved
                // path.
                WidgetAutomation.waitForIdle(widgetPath);
            }
        }
        // Every call, including unknown method names, waits for the widget list with the
        // configured timeout and then calls KonyMain.updateLastInteractionTime(). The result is always null.
        AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
        KonyMain.updateLastInteractionTime();
        return retValue;
    }
}
