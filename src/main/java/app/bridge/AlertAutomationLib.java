package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 
 The <code>alert</code> library (<code>kony.automation.alert.\*</code>) provides APIs to automate a native alert screen. The APIs enable you to simulate an action that no longer requires user inputs. 
 
 Here are some sample codes for <code>kony.automation.alert.\*</code>.
 
 ```
 kony.automation.alert.click(0); //0 represents the index of the button clicked
 ```
 
 */
 
public class AlertAutomationLib extends JSLibrary {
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
		// Interning makes the identity check against the literal valid. Any other method name
		// skips to the state update below.
		if (methodName.intern() == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "ENTER alert.click");
			// Script numbers arrive as Double. The value is truncated to an int button index, so
			// 1.9 presses button 1.
			if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof Double) {
				WidgetAutomation.pressAlertButton(((Double)params[0]).intValue());
				KonyApplication.getLogger().log(1, "JSAutomationAlertLib", " EXIT alert.click via input value");
			} else if (params.length == 0) {
				WidgetAutomation.pressAlertButton(0);
				KonyApplication.getLogger().log(1, "JSAutomationAlertLib", " EXIT alert.click via zero params");
			} else {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT alert.click Invalid number of arguments passed");
				// Any other argument shape is reported to script code as a LuaError with code 202.
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
		}
		// Runs after every call, including names that are not recognised, so the registry reflects
		// the screen after the step.
		AutomationRegistry
				.update(WidgetPathResolver.getCurrentState());
		KonyMain.afterAutomationStep();
		return retValue;
	}
}
