package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class CalendarLibrary  extends JSLibrary {
    private final static String nameSpace = "kony.ui.Calendar";

    /**
     * Shared by all instances; only the first constructor call builds it, and later instances
     * reuse it.
     */
    private static Library library ;
    /**
	 * Create the calendar library object if not already created
	 */
    public CalendarLibrary(){
    	if (library != null) {
            return;
        }
        library = LibraryFactory.createCalendarLibrary();

    }
    /**
	 * Get the namespace of the library.
	 */
    public String getNameSpace() {
        return nameSpace;
    }
    /**
	 * @see com.solvavo.libintf.Library#execute(java.lang.String,
	 *      java.lang.Object[])
	 * Execute the native function for the given api
	 */
    public final Object[] execute(String api_name, Object[] params) {
    	// Interned so the delegate can compare api names by reference.
    	String api = api_name.intern();
    	return library.execute(api, params);

    }
}
