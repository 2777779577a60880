/*
 * Sets and reads the uncaught-exception handler function that scripts register through this
 * namespace; every other API name is ignored and returns null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class LanguageLib extends JSLibrary{

	@Override
	public String getNameSpace() 
	{
	    return "kony.lang";
	}

	@Override
	public Object[] execute(String api, Object[] parameters)
	{
		
	    KonyApplication.getInstance().log(1, "JSLanguageLib", " ENTER kony.lang." + api);
	    
	    api = api.intern();
	    if (api == "setUncaughtExceptionHandler")	
	    {
	    	// null or empty parameters leave the handler unchanged.
	    	if (parameters != null && parameters.length > 0)
	    	{
	    		// null or nil clears the handler; a non-Function value is ignored and the current
	    		// handler is kept.
	    		if(parameters[0] ==null || parameters[0] == LuaNil.nil)
	    			KonyMain.setUncaughtExceptionHandler(null);
	    		else if (parameters[0] instanceof Function)
	    			KonyMain.setUncaughtExceptionHandler((Function)parameters[0]);
	    	}
	    	KonyApplication.getInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + api);
	    }
	    else if (api == "getUncaughtExceptionHandler")	
	    {
	    	Function callback = null;
	    	callback = KonyMain.getUncaughtExceptionHandler();
	    	// With no handler set, this falls through to return null rather than an empty array.
	    	if (callback != null)
	    	{
	    		KonyApplication.getInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + api);
	    		return new Object[]{callback};
	    	}
	    	KonyApplication.getInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + api);
	    }
	   
	    return null;
	}
}
