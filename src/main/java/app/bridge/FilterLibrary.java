/*
 * Exposes a "kony.filter" script namespace whose one recognised call, createFilter, builds a
 * script Filter object from the arguments and returns it in a one-element array.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

public class FilterLibrary extends JSLibrary{

	public String getNameSpace() {
		return "kony.filter";
	}
	
	
	public Object[] execute(String api, Object[] params) {
		// unknown methods return null
		Object ret = null;
		String api_name = api.intern();
		KonyApplication.getInstance().log(1, "JSFilterFactoryLib"," ENTRY  kony.filter."+api);
				
		// Interning makes the == match against the literal valid; any other name leaves ret null.
		if (api_name == "createFilter") {
			ret = KonyJSVM.createJSObject("kony.filter.Filter", params);
			KonyApplication.getInstance().log(1, "JSFilterFactoryLib"," EXIT  kony.filter."+api);
		}

				
		return ret != null ? new Object[] { ret } : null;
	}

	
}
