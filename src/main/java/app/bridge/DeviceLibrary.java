/*
 * Handles device automation calls in the kony.automation namespace. A back press or an orientation
 * change is passed to ScreenshotAutomation, and then the call blocks until the widget list is
 * ready.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

/**
 * Automation library for device actions such as back and rotate.
 */
public class DeviceLibrary extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] params) {

        Object[] retValue = null;
        KonyApplication.getInstance().log(1, "JSAutomationDeviceLib", " ENTER device." + api);
        // Interning lets the == checks below match the string literals; without it, an equal but
        // distinct string would skip every branch.
        api = api.intern();
        boolean isUpdateLastInteractionTimeRequired = true;
        if (api == "deviceBack") {
            ScreenshotAutomation.goBack();
            KonyApplication.getInstance().log(1, "JSAutomationDeviceLib", " EXIT device." + api);
        } else if (api == "rotate") {
            // A rotation does not count as user interaction, so the last-interaction time is left
            // unchanged.
            isUpdateLastInteractionTimeRequired = false;
            // params[0] must be a Double, for example 2.0 becomes 2; any other type throws
            // ClassCastException.
            ScreenshotAutomation.setOrientation(((Double) params[0]).intValue());
            KonyApplication.getInstance().log(1, "JSAutomationDeviceLib", " EXIT device." + api);
        }
        // Runs for every api, including unknown ones, so those also wait and refresh the
        // interaction time.
        AutomationRegistry.waitForWidgetList(WidgetPathResolver.getTimeout());
        if (isUpdateLastInteractionTimeRequired) {
            KonyMain.updateLastInteractionTime();
        }
        return retValue;
    }
}
