/*
 * Forwards the two overlay calls of the kony.ui.Image2 namespace to one Library made by
 * LibraryFactory, and returns null for any other api name.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class Image2Library extends JSLibrary {

	/**
	 * Shared by all instances; only the first constructor call that finds it null creates it.
	 */
	private static Library library;

	public Image2Library() {
		super();
		if(library != null) {
			return;
		}
		library = LibraryFactory.createLibraryG();

	}

	@Override
	public String getNameSpace() {
		return "kony.ui.Image2";
	}

	@Override
	public final Object[]  execute(String api_name, Object[] params) {
		Object retValue[] = null;
		String api = api_name.intern();
		if (api == "addOverlayWidgets") {
			retValue = library.execute("addOverlayWidgets", params);
		} else if (api == "removeOverlayWidgets") {
			retValue = library.execute("removeOverlayWidgets", params);
		}
		return retValue;
	}
}
