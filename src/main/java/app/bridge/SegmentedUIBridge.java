/*
 * Forwards every call in its namespace to one Library held in a static field. The first
 * constructor call creates that Library, and all later instances share it.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class SegmentedUIBridge extends JSLibrary
{

    public SegmentedUIBridge()
    {
        // The static field is filled only once; later instances reuse it.
        if(library != null)
            return;
        else
        {
            library = LibraryFactory.createLibraryI();
            return;
        }
    }

    public String getNameSpace()
    {
        return "kony.ui.SegmentedUI";
    }

    public Object[] execute(String methodName, Object params[])
    {
        // The name is interned before it is forwarded, so the delegate receives the canonical
        // string instance.
        methodName = methodName.intern();
        Object result[] = library.execute(methodName, params);
        return result;
    }

    private static Library library;
}
