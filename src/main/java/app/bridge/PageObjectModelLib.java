/*
 * Serves one script call, getPageObjects, by forwarding a single table argument to the static
 * PageObjectModel lookup and returning its result. Any other name returns null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class PageObjectModelLib extends JSLibrary {

	@Override
	public Object[] execute(String api, Object[] params) {

		Object[] retValue = null;
		if (api.intern() == "getPageObjects") {

			KonyApplication.getInstance().log(0, "JSAutomationPageObjectModelLib", "Entry of JSAutomationPageObjectModelLib execute API");

			// The call needs exactly one argument, and it must be a table. Anything else raises
			// error 203.
			if (params == null || params.length != 1 || !(params[0] instanceof LuaTable)) {

				throw new LuaError(203, "Jasmine Exception", "Invalid params are passed for getPageObjects API");

			}
			// The model is held in a static field and must be generated beforehand. Until it is,
			// every call fails with error 203.
			if (PageObjectModel.model == null) {
				KonyApplication.getInstance().log(2, "JSAutomationPageObjectModelLib", "POM is null");
				throw new LuaError(203, "Jasmine Exception", "PageObjectModel is null or empty. Generate POM");
			}

			retValue = PageObjectModel.getPageObjects((LuaTable) params[0]);

			KonyApplication.getInstance().log(0, "JSAutomationPageObjectModelLib", "Exit of JSAutomationPageObjectModelLib execute API");
		}
		return retValue;
	}

}
