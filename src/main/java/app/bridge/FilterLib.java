/*
 * Exposes an image filter to the script runtime. Each call names an operation and carries the
 * filter instance as its first argument, and the call is forwarded to that ImageFilter to apply a
 * parameter table, read the resulting image or clear its data. createInstance builds the filter
 * from the key the runtime supplies.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public class FilterLib extends JSLibrary {

	private static final String[] methodNames = new String[]{"applyFilter", "getOutputImage", "clearFilterData"};

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.filter.Filter";
	}

	@Override
	public Object[] execute(String api, Object[] args) {
		KonyApplication.getInstance().log(1, "JSFilterLib", " ENTRY  <filter object>." + api);
		// Stays null, so operations with no image to hand back return null rather than an empty
		// array.
		Object[] os = null;
		ImageFilter imageFilter;
		// With no arguments there is no filter to act on, so the call ends below with a null
		// result and only a log line.
		if (args == null || args.length == 0) {
			imageFilter = null;
		} else {
			imageFilter = (ImageFilter)args[0];
		}

		if(imageFilter == null) {
			KonyApplication.getInstance().log(1, "JSFilterLib", " EXIT  kony.filter." + api + "via invalid args where image filter is null");
			return null;
		} else {
			Object ret = null;
			switch (api.intern()) {
				case "applyFilter":
					imageFilter.applyFilter(((LuaTable)args[1]).map);
					KonyApplication.getInstance().log(1, "JSFilterLib", " EXIT  kony.filter." + api);
					break;
				case "getOutputImage":
					ret = imageFilter.getImage();
					KonyApplication.getInstance().log(1, "JSFilterLib", " EXIT  kony.filter." + api);
					break;
				case "clearFilterData":
					imageFilter.clear();
					KonyApplication.getInstance().log(1, "JSFilterLib", " EXIT  kony.filter." + api);
					break;
			}

			// Only getOutputImage can set ret. A non-null image comes back as a one-element array,
			// and every other case returns null.
			return ret != null ? new Object[]{ret} : os;
		}
	}

	@Override
	public Object createInstance(Object[] args, long key) {
		return new ImageFilter(key);
	}

}
