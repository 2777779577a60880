/*
 * Bridges script calls to KonyAPMNativeServices instances: createInstance builds one and binds it
 * to the script object handle, and execute dispatches the names in methodNames with that instance
 * as the first argument. initWithServiceDoc throws LuaError on bad input, while the other two do
 * nothing when arguments don't fit; only getMetricsService returns a value.
 */
package app.bridge;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class ServicesLibrary extends JSLibrary {

	public static final String[] methodNames = new String[] { "initWithServiceDoc", "getMetricsService",
			"setClientParams" };

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	@Override
	public Object createInstance(Object[] params, long jsObject) {
		KonyJSObject instance = new com.solvavo.apm.KonyAPMNativeServices();
		((com.solvavo.apm.KonyAPMNativeServices) instance).setJSObject(jsObject);

		return instance;
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		/*
		 * Default return
		 */
		Object[] ret = null;
		String api_name = api.intern();

		if (api_name == "initWithServiceDoc") {

			// Fewer than four arguments raise error 100; a fourth argument that isn't a LuaTable
			// raises error 101.
			if (!(params.length > 3)) {
				// at least four parameters are required
				throw new LuaError(100, "Error", "Invalid number of arguments to initWithServiceDoc()");
			}

			if (!(params[3] instanceof com.solvavo.vm.LuaTable)) {
				throw new LuaError(101, "Error", "Invalid type of parameters to initWithServiceDoc()");
			}

			// The whole argument array, instance included, is passed on to the instance.
			com.solvavo.apm.KonyAPMNativeServices inst = (com.solvavo.apm.KonyAPMNativeServices) params[0];
			inst.initWithServiceDoc(params);

		} else if (api_name == "getMetricsService") {

			if (params.length > 0) {
				com.solvavo.apm.KonyAPMNativeServices nativeServices = (com.solvavo.apm.KonyAPMNativeServices) params[0];
				Object reportingService = nativeServices.getMetricsService();
				ret = new Object[] { reportingService };
			}

		} else if (api_name == "setClientParams") {

			if (params.length > 1 && params[1] instanceof com.solvavo.vm.LuaTable) {
				com.solvavo.apm.KonyAPMNativeServices nativeServices = (com.solvavo.apm.KonyAPMNativeServices) params[0];
				// Only the table's backing map is handed over, not the LuaTable itself.
				nativeServices.setClientParams(((LuaTable) params[1]).map);

			}

		}

		return ret;
	}
}
