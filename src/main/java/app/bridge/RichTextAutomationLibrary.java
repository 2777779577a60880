/*
 * Serves the automation click call for rich text widgets. It requires exactly one table argument,
 * resolves that table to a widget path and simulates a touch on the widget. It then refreshes the
 * automation registry from the current context and updates the last interaction time. It returns
 * null in every case.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class RichTextAutomationLibrary extends JSLibrary
{
	@Override
	public String getNameSpace()
	{
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] param)
	{
		Object[] retValue = null;

		switch (api.intern()) {

			case "click":
				KonyApplication.getInstance().log(1, "JSAutomationRichTextLib", "ENTER richtext.click ");
				// Precondition: param is non-null. Anything other than exactly one table argument,
				// including the nil value, raises the error before any widget is touched.
				if (param.length != 1 || param[0] == LuaNil.nil || !(param[0] instanceof LuaTable)) {
					KonyApplication.getInstance().log(1,
							"AutomationThread", " EXIT richtext.click Invalid number of arguments passed");
					throw (new LuaError(202,
							"Jasmine Exception", "Invalid number of arguments passed"));
				}

				// The resolved path, not the table itself, is what touchWidget uses to find the
				// widget.
				String widgetPath[] = WidgetPathResolver.getWidgetPath(param[0]);
				WidgetAutomation.touchWidget(widgetPath);
				KonyApplication.getInstance().log(1, "JSAutomationRichTextLib", " EXIT richtext.click");
				break;
		}

		// runs after every call, whatever the api
		AutomationRegistry.refresh(WidgetPathResolver.getCurrentContext());
		KonyMain.updateLastInteractionTime();
		return retValue;
	}

}
