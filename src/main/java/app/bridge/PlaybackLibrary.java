/*
 * Exposes test-automation waits under the kony.automation namespace. execute matches the interned
 * method name, checks the script arguments, converts widget path tables with
 * WidgetPathResolver.toStringArray, and calls AutomationRegistry to sleep or to wait for widgets,
 * alerts, animations or the loading screen. Any result goes in slot 0 of a one-element array that
 * is returned for every name, and slot 0 stays null where nothing is produced. Some methods raise
 * LuaError 202 for bad arguments, while others ignore them.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/*******************************************************************************

 PURPOSE: This class handles exposing native functions to Lua

 *******************************************************************************/

public class PlaybackLibrary extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }


    @Override
    public Object[] execute(String methodName, Object[] arguments) {

        // Interning lets the == comparisons against literals below act as string equality.
        String api_name = methodName.intern();
        Object[] retValue = new Object[1];
        if (api_name == "wait") {
            if (arguments.length > 0 && arguments[0] != LuaNil.nil && arguments[0] instanceof Double) {
                // Script numbers arrive as Double and are truncated, so 1500.9 becomes a sleep
                // value of 1500.
                int sleepTime = ((Double) arguments[0]).intValue();
                AutomationRegistry.sleep(sleepTime);
            }
            else
            {
                throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
            }

        } else if(api_name == "waitFor"){
            // A lone path table waits with timeout 0, and a second Double argument supplies the
            // timeout, truncated by longValue so that 2500.7 becomes 2500; any other argument
            // count raises 202.
            if ( arguments.length==1 && arguments[0] != LuaNil.nil && arguments[0] instanceof LuaTable) {
                String[] arrArgs =  WidgetPathResolver.toStringArray(arguments[0]);
                retValue[0] = AutomationRegistry.waitForWidgetsTimed(arrArgs,0);
            }
            else if(arguments.length==2)
            {
                if( arguments[0]!=LuaNil.nil &&  arguments[0] instanceof  LuaTable && arguments[1]!=LuaNil.nil && arguments[1] instanceof Double) {
                    String[] arrPath = WidgetPathResolver.toStringArray(arguments[0]);
                    retValue[0] = AutomationRegistry.waitForWidgetsTimed(arrPath, ((Double) arguments[1]).longValue());
                }
                else
                {
                    throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
                }
            }
            else
            {
                throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
            }
        } else if(api_name == "waitForAlert"){
            // With null arguments the wait result is discarded and slot 0 stays null; a single
            // Double is passed to waitForWidgetList as a long; any other shape does nothing and
            // raises no error.
            if(arguments==null )
                AutomationRegistry.waitForWidgets();
            else  if(arguments.length==1 && arguments[0]!=LuaNil.nil && arguments[0] instanceof Double )
                retValue[0] = AutomationRegistry.waitForWidgetList(((Double) arguments[0]).longValue());

        } else if(api_name == "waitForAnimationToComplete"){
            // Only the first argument is checked; an empty array raises the LuaError too.
            if (arguments.length > 0 && arguments[0] != LuaNil.nil && arguments[0] instanceof LuaTable) {
                String[] arrArgs =  WidgetPathResolver.toStringArray(arguments[0]);
                AutomationRegistry.waitForAnimation(arrArgs);
            }
            else
            {
                throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
            }
        }
        else if(api_name == "waitForMapToLoad"){
            //No-op
        }
        else if(api_name == "isLoadingScreenVisible"){
           // Reports the current AutomationRegistry.isLoaded value without waiting.
           retValue[0] = AutomationRegistry.isLoaded();
        } else if(api_name == "waitForLoadingScreenToDismiss"){
            // An argument list that is neither empty nor a single Double is ignored, and slot 0 is
            // returned as null.
            if(arguments == null || arguments.length == 0) //default case for manual waitFor loading screen
               retValue[0] = AutomationRegistry.waitUntilLoaded(0);
            else if(arguments.length==1 && arguments[0]!=LuaNil.nil && arguments[0] instanceof Double ) //case for waitFor loading screen with passed timeout
                retValue[0] = AutomationRegistry.waitUntilLoaded(((Double) arguments[0]).longValue());
        }
        return retValue;
    }
}
