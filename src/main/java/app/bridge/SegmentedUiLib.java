/*
 * Forwards each segmented-UI call to one shared Library made by LibraryFactory; the first
 * constructor call creates it in a static field, and later instances reuse it.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class SegmentedUiLib extends JSLibrary {
    private static Library library;

    public SegmentedUiLib() {
        if (library != null) {
            return;
        }
        library = LibraryFactory.createSegmentedUiLibrary();
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.SegmentedUI2";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        String api_name = api.intern();
        return library.execute(api_name, params);
    }
}
