/*
 * Exposes one method, show, under kony.ui.Toast; execute casts the first parameter to
 * ToastMessage, shows it and returns null for every name.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;

public class ToastLibrary extends JSLibrary {
	public static final String[] methodNames = { "show" };

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.ui.Toast";
	}

	@Override
	public Object[] execute(String api, Object[] parameters) {
		Object[] retValue = null;
		String intern_api = api.intern();
		if (intern_api == "show") {

			((ToastMessage) parameters[0]).show();

		}
		return retValue;
	}
}
