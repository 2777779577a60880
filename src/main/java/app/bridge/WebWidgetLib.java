/*
 * Routes web widget script calls to a backing library shared by every instance. Most operations
 * pass the api name and parameters through and return that library's result.
 * setSafeBrowsingResponse is handled here instead: it validates four arguments, calls the widget
 * directly and returns null. Unknown api names also return null.
 */
package app.bridge;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

public class WebWidgetLib extends JSLibrary {
	/**
	 * Static, so the first constructed instance creates the backing library and every later
	 * instance reuses it.
	 */
	private static Library library;

	public WebWidgetLib() {
		if (library != null)
			return;
		library = LibraryFactory.createWebWidgetLibrary();
	}

	@Override
	public String getNameSpace() {
		return "kony.ui.WebWidget";
	}

	@Override
	public final Object[] execute(String api_name, Object[] params) {
		Object[] retValue = null;
		String api = api_name.intern();

		// Comparing with == works only because api was interned and string literals are interned
		// constants.
		if (api == "reload") {
			retValue = library.execute("reload", params);
		} else if (api == "goBack") {
			retValue = library.execute("goBack", params);
		} else if (api == "goForward") {
			retValue = library.execute("goForward", params);
		} else if (api == "canGoBack") {
			retValue = library.execute("canGoBack", params);
		} else if (api == "canGoForward") {
			retValue = library.execute("canGoForward", params);
		} else if (api == "clearHistory") {
			retValue = library.execute("clearHistory", params);
		} else if (api == "loadData") {
			retValue = library.execute("loadData", params);
		} else if (api == "evaluateJavaScript") {
			retValue = library.execute("evaluateJavaScript", params);
		} else if (api == "evaluateJavaScriptAsync") {
			retValue = library.execute("evaluateJavaScriptAsync", params);
		} else if (api == "setResponse") {
			retValue = library.execute("setResponse", params);
		} else if (api == "setSafeBrowsingResponse") {
			// The fourth argument goes through CommonUtil.getStrictBooleanValue before the length check is complete;
			// null from it is treated as a type error.
			Object booleanObj = params.length > 3 ? CommonUtil.getStrictBooleanValue(params[3]) : null;
			// Expected arguments are the widget, a response id string, a numeric action and a
			// boolean report flag. For example, a Double 1.0 becomes action 1.
			if (params.length != 4 || !(params[1] instanceof String) || !(params[2] instanceof Double) || booleanObj == null) {
				throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method",
						11001);
			}
			// The first argument must be a LuaWeb, or this cast fails.
			com.solvavo.api.ui.LuaWeb widget = (com.solvavo.api.ui.LuaWeb) params[0];
			String rid = (String) params[1];
			int action = ((Double) params[2]).intValue();
			boolean reportOnly = ((Boolean) booleanObj).booleanValue();
			widget.setSafeBrowsingResponse(rid, action, reportOnly);
		}
		return retValue;
	}
}
