/*
 * Routes "kony.map" script calls to MapLibrary: searchRoutes runs only for its effect, while
 * containsLocation, decode and distanceBetween each return the MapLibrary result in a one-element
 * array. Unrecognised names return null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class MapServiceLib extends JSLibrary {

	public static boolean loaded = false;

	public String getNameSpace() {
		return "kony.map";
	}

	public final Object[] execute(String api, Object[] args) {

		KonyApplication.getInstance().log(1, "JSMapServiceLib"," ENTER kony.map."+api);
		Object[] ret = null;
		// Interning lets each branch compare against a string literal with ==.
		String api_name = api.intern();

		// No result is built here, so the caller gets null just as for an unknown name.
		if (api_name == "searchRoutes" ) {
			MapLibrary.searchRoutes2(args);
			KonyApplication.getInstance().log(1, "JSMapServiceLib"," EXIT kony.map."+api);
		} else if(api_name == "containsLocation") {
			ret = new Object[]{MapLibrary.getInstance().canHandle(args)};
			KonyApplication.getInstance().log(1, "JSMapServiceLib"," EXIT kony.map."+api);
		} else if(api_name == "decode") {
			ret = new Object[]{MapLibrary.decode2(args)};
			KonyApplication.getInstance().log(1, "JSMapServiceLib"," EXIT kony.map."+api);
		} else if(api_name == "distanceBetween") {
			ret = new Object[]{MapLibrary.getInstance().invoke(args)};
			KonyApplication.getInstance().log(1, "JSMapServiceLib"," EXIT kony.map."+api);
		}

		return ret;
	}

}
