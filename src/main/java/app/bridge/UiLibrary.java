/*
 * Serves UI calls in the root (empty) namespace. Alert and dismissAlert forward by name to a
 * shared WindowsLib, createAnimation turns a table into an animation property map, and
 * makeAffineTransform returns a new kony.ui.AnimationTransform script object. Unrecognized names
 * return null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public class UiLibrary extends JSLibrary {
    
    private static Library library = null;

    
    /**
     * Only the first constructor call creates the WindowsLib; later instances reuse it through the
     * static field.
     */
    public UiLibrary() {
       if(library != null){ 
    	   return;
       }
       library = new WindowsLib();
    }
    
    @Override
    public String getNameSpace() {
        return "";
    }
    
    private Object[] createAnimationObject(Object[] args) {
        KonyApplication.getLogger().log(1, "JSUILib",
                "ENTER kony.ui.createAnimation");
        Object[] retValues = null;
        // Exactly one non-null argument is required; it is then cast to LuaTable, so an argument
        // of another type throws ClassCastException instead of this LuaError.
        if (args.length != 1 || args[0] == null) {
            throw new LuaError(
                    "Invalid parameters specified for widget createAnimation()",
                    900);
        }
        Object anim = AnimationHelper
                .toPropertyMap(((LuaTable) args[0]));
        retValues = new Object[] { anim };
        KonyApplication.getLogger().log(1, "JSUILib",
                "EXIT kony.ui.createAnimation");
        return retValues;
    }
    
    @Override public final Object[] execute(String api_name, Object[] args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        Object[] retValues = null;
        String api = api_name.intern();
        if (api == "Alert") {
            retValues = library.execute("Alert", args);
        }else if (api == "createAnimation") {
            retValues = createAnimationObject(args);
        }else if (api == "makeAffineTransform") {
            retValues = new Object[1];
            KonyApplication.getLogger().log(1, "JSUILib",
                    "ENTER kony.ui.makeAffineTransform");
            // The transform object is built with an empty constructor argument array.
            retValues[0] = KonyJSVM.createJSObject("kony.ui.AnimationTransform", new Object[0]);
            KonyApplication.getLogger().log(1, "JSUILib",
                    "EXIT kony.ui.makeAffineTransform");
        } else if (api == "dismissAlert") {
            retValues = library.execute("dismissAlert", args);
        }
        
     
        return retValues;
    }
    
}
