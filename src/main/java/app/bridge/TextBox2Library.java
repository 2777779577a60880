/*
 * Exposes text selection calls to scripts by forwarding setSelection and getSelection to a
 * delegate library taken from LibraryFactory. The delegate is static: the first instance fetches
 * it and later instances reuse it. Other call names return null.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class TextBox2Library  extends JSLibrary
{
	private static Library delegate;
    public TextBox2Library() 
    {
        // Later constructions keep the delegate that was fetched first.
        if (delegate != null)
        {
            return;
        }
        delegate = LibraryFactory.getTextBox2Library();
    }

    @Override
    public String getNameSpace() 
    {
        return "kony.ui.textbox2";
    }

    @Override
    public final Object[] execute(String api_name, Object[] params) 
    {
    	Object[] retValue = null;
        
    	// Interning makes the == checks below compare by content against the literals.
    	api_name = api_name.intern();
    	
        if (api_name == "setSelection") 
        {
        	retValue = delegate.execute("setSelection", params);
        }
        else if (api_name == "getSelection") 
        {
        	retValue = delegate.execute("getSelection", params);
        }
        return retValue;
    }
}
