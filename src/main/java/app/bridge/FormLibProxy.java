package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

/**
 * Proxy library on kony.ui.form which delegates all calls to the form library created once and shared by all instances.
 */
public class FormLibProxy extends JSLibrary{
	/**
	 * Static, so every proxy instance delegates to the same form library.
	 */
	private static Library formLibrary;
	
	public FormLibProxy() {
		// The first constructed proxy creates the shared library; later ones reuse it.
		if (formLibrary != null) return;
		formLibrary = LibraryFactory.createFormLibrary();
	}

	@Override
	public String getNameSpace() {
		return "kony.ui.form";
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		// Names are interned before delegation so the delegate can compare them by identity.
		methodName = methodName.intern();
		return formLibrary.execute(methodName, args);
	}
}
