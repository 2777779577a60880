/*
 * Dispatches two script calls by name. setCallback keeps a script Function in the static
 * callbackFunction, and sendResult converts an id to a string and forwards it with a result table
 * to KonyReactNativeModule.sendResultToReactNative. Because the callback field is static, each
 * setCallback replaces the previous function for every instance. execute returns null in all
 * cases, and an unknown API name is only logged, never raised as an error.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class ReactNativeBridge extends JSLibrary
{
    /**
     * Holds the most recent function passed to setCallback and stays null until the first valid
     * call.
     */
    public static Function callbackFunction = null;
    
    private String libName = "JSReactNativeLib";
    
    public ReactNativeBridge()
    {
        String[] methodMap =
        {
            "setCallback",
            "sendResult",
        };
    }

    @Override
    public Object[] execute(String api, Object[] params)
    {
        // Interning makes the == comparisons below valid, since string literals are interned as
        // well; an uninterned equal string would fail them.
        String api_name = api.intern();
        if( api_name == "setCallback")
        {
            setCallback(params);
        }
        else if(api_name == "sendResult")
        {
            sendResult(params);
        }
        else
        {
            KonyApplication.getInstance().log(0, libName , 
                    "no method index matching");
        }
            
        return null;
    }
    
    public void setCallback(Object[] params)
    {
        KonyApplication.getInstance().log(0,libName,
                "setCallback API is called ");
        // The instanceof test alone already rejects null and LuaNil. Any non-Function argument
        // raises 101, the same code as a missing one.
        if(params == null || params.length < 1 || params[0] == LuaNil.nil || params[0] == null || !(params[0] instanceof Function))
        {
            throw new LuaError(101, "Error", "kony.reactNative.setCallback: invalid no. of arguments passed or \"callback\" argument is null or argument is not a Function type ");
        }
        
        // storing reference to a variable to reference.
        callbackFunction = (Function) params[0];
    }
    
    public void sendResult(Object[] params)
    {
        KonyApplication.getInstance().log(0, libName,  
                "sendResult API is called ");
        // At least two arguments are required. A nil or null id raises 101 before the result
        // argument is examined.
        if(params == null || params.length < 2 || params[0] == LuaNil.nil || params[0] == null)
        {
            throw new LuaError(101, "Error", "kony.reactNative.sendResult :invalid no. of arguments passed or \"id\" argument is null ");
        }
        
        // Converting the retrieved parameter from object to string type.
        String id = (String) CommonUtil.getConvertedParamValue(params[0], 2);
        // The result must be a LuaTable. Nil or any other type raises 101, the same code used for
        // a bad id.
        if(params[1] == LuaNil.nil || params[1] == null || !(params[1] instanceof LuaTable))
        {
            throw new LuaError(101, "Error", "resultData argument is null or invalid argument is passed to kony.reactNative.sendResult()");
        }
        
        KonyReactNativeModule.sendResultToReactNative(id, (LuaTable) params[1]);
    }
}
