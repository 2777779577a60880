/*
 * Routes calls in the kony.store namespace to one LocalStorage held in a static field and created
 * on the first execute call. Each recognised API name logs an entry message and forwards the same
 * name and parameters. key, getItem and length pass the storage result back, while setItem,
 * removeItem and clear return null, as does any unrecognised name.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class StoreLibrary extends JSLibrary {
	public static LocalStorage storage;

	@Override
	public String getNameSpace() {
		return "kony.store";
	}

	@Override
	public Object[] execute(String api_name, Object[] parameters) {
		Object[] retValue = null;
		String api_full_name = "";
		if (storage == null)
			storage = new LocalStorage();

		// Interning lets the == comparisons below match the interned string literals; a name that
		// matches none of them falls through and returns null.
		String api = api_name.intern();
		if (api == "key") {
			KonyApplication.getLogger().log(1, "LocalStorageNative",
					" ENTRY kony.store." + api_full_name);
			retValue = storage.execute("key", parameters);
		} else if (api == "getItem") {
			KonyApplication.getLogger().log(1, "LocalStorageNative",
					" ENTRY kony.store." + api_full_name);
			retValue = storage.execute("getItem", parameters);
		} else if (api == "setItem") {
			KonyApplication.getLogger().log(1, "LocalStorageNative",
					" ENTRY kony.store." + api_full_name);
			storage.execute("setItem", parameters);
		} else if (api == "removeItem") {
			KonyApplication.getLogger().log(1, "LocalStorageNative",
					" ENTRY kony.store." + api_full_name);
			storage.execute("removeItem", parameters);
		} else if (api == "clear") {
			KonyApplication.getLogger().log(1, "LocalStorageNative",
					" ENTRY kony.store." + api_full_name);
			storage.execute("clear", parameters);
		} else if (api == "length") {
			KonyApplication.getLogger().log(1, "LocalStorageNative",
					" ENTRY kony.store." + api_full_name);
			retValue = storage.execute("length", parameters);
		}
		return retValue;
	}

}
