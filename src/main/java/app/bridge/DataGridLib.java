/*
 * Exposes the DataGrid namespace by forwarding each call to one static library, which only the
 * first constructor call creates.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class DataGridLib extends JSLibrary {
	private static Library library;
	
	public DataGridLib() {
		if (library != null) 
			return;
		library = LibraryFactory.createDataGridLibrary();
	}
	
	@Override
	public String getNameSpace() {
		return "kony.ui.DataGrid";
	}
	
	final public Object[] execute(String api_name, Object[] parameters)
	{
		String api = api_name.intern();
		return library.execute(api, parameters);
	}

}
