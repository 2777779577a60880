/*
 * Handles the scroll calls of the kony.automation namespace for flex scroll containers by checking
 * the argument tables and passing the first one, a widget path, to
 * WidgetPathResolver.resolveWidget. Whatever the api name, even one matching no branch, the
 * resolver's result then goes to AutomationRegistry.report and the last interaction time is
 * refreshed before execute returns.
 */
package app.bridge;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class FlexScrollContainerAutomationLibrary extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] params) {

        Object[] retValue = null;

        // Interning lets the branches below compare with == against string literals, which the JVM
        // interns, so a name equal in content but held in a separate String object still matches
        // its branch.
        String api_name = api.intern();

        if (api_name == "scroll") {
            // Exactly four arguments, each a LuaTable, are required; any other count or type skips
            // this branch but still reaches the report below.
            if (params.length == 4 && params[0] != LuaNil.nil && params[0] instanceof LuaTable && params[1] != LuaNil.nil
                    && params[1] instanceof LuaTable && params[2] != LuaNil.nil && params[2] instanceof LuaTable && params[3] != LuaNil.nil
                    && params[3] instanceof LuaTable) {

                WidgetPathResolver.resolveWidget(params[0]);
                float mStartPoint[];
                float mEndPoint[];
                Vector lphPath = ((LuaTable) params[1]).list;
                Vector rphPath = ((LuaTable) params[2]).list;
                Vector endMotion = ((LuaTable) params[3]).list;
                mStartPoint = new float[2];
                mEndPoint = new float[2];
                // The first two list entries of the second and fourth tables are read as x and y;
                // each entry must be a Double, and a list shorter than two makes Vector.get throw.
                for (int i = 0; i < 2; ++i) {
                    mStartPoint[i] = ((Double) lphPath.get(i)).floatValue();
                    mEndPoint[i] = ((Double) endMotion.get(i)).floatValue();
                }

            }
        } else if (api_name == "scrollToWidget") {
            // Only params[0] is checked; calling with no arguments does nothing.
            if (params.length > 0 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {

                WidgetPathResolver.resolveWidget(params[0]);

            }
        } else if (api_name == "scrollToTop") {
            if (params.length > 0 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {

                WidgetPathResolver.resolveWidget(params[0]);

            }
        } else if (api_name == "scrollToEnd") {
            if (params.length > 0 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {

                WidgetPathResolver.resolveWidget(params[0]);

            }
        }

        // Runs after every branch, including unknown api names and failed argument checks, so a
        // result is reported even when resolveWidget was not called during this call.
        AutomationRegistry.report(WidgetPathResolver.getResult());

        KonyMain.updateLastInteractionTime();
        // retValue is not assigned on any path, so the caller always receives null.
        return retValue;
    }

}
