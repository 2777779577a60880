/*
 * Implements the "kony.automation" calls touch, scroll, canScroll, getProperty and
 * getWidgetProperty, which drive and inspect widgets by path. execute turns the first argument
 * into a widget path, checks each api's argument count and types, converts point tables into float
 * pairs, and delegates to ViewTouchDispatcher, ScrollHelper or AutomationBridge. After each
 * dispatch it sleeps for the resolver's timeout, and calls that act on widgets also update the
 * last interaction time. Arguments that don't match throw LuaError 202.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * This class implements "kony.automation" namespace. This namespace is used for interacting with
 * the widgets automatically.
 */
public class WidgetAutomationLibrary extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        Object[] retValue = null;
        Vector vec = null;
        // Runs before any arity check; an empty params array leaves the path null, so the checks
        // below raise their LuaError.
        String[] widgetPath = (params.length > 0) ? WidgetPathResolver.toStringArray(params[0]) : null;

        // Each point is read from the first two entries of its table, so {10, 20} gives {10f,
        // 20f}; such a table needs at least two numeric entries, or the get or the Double cast
        // throws.
        float[] startPoint = null,endPoint = null;
        String api_name = api.intern();

        // Starts true, and the read-only branches clear it so that querying a widget is not
        // recorded as user interaction.
        boolean isUpdateLastInteractionTimeRequired = true;
        if (api_name == "touch") {
            // touch requires exactly four arguments with a table path, and any other shape reaches
            // the log and the LuaError below.
            if (params.length == 4) {
                if(params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
                    Vector vec1;
                    // The start point is optional: a non-table value here leaves startPoint null,
                    // and the same goes for endPoint below.
                    if (params[1] != null && params[1] instanceof LuaTable) {
                        vec1 = ((LuaTable) params[1]).list;
                        startPoint = new float[2];
                        for (int j = 0; j < 2; j++)
                            startPoint[j] = ((Double) (vec1.get(j))).floatValue();
                    }

                    if (params[2] != null && params[2] instanceof LuaTable) {
                        // The middle table is passed on as its raw list, not converted to floats.
                        vec = ((LuaTable) params[2]).list;
                    }

                    if(params[3] != null && params[3] instanceof LuaTable) {
                        vec1 = ((LuaTable) params[3]).list;
                        endPoint = new float[2];
                        for (int j = 0; j < 2; j++)
                            endPoint[j] = ((Double) (vec1.get(j))).floatValue();
                    }
                    ViewTouchDispatcher.touch(widgetPath, startPoint, vec, endPoint);
                    AutomationRegistry.sleep(WidgetPathResolver.getTimeout());
                    if(isUpdateLastInteractionTimeRequired)
                        KonyMain.updateLastInteractionTime();
                    return null;
                }
            }

            KonyApplication.getInstance().log(1, "AutomationThread", " EXIT widget.touch Invalid number of arguments passed " );
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");

        } else if(api_name == "scroll") {
            // In the four-argument scroll form, all of start point, middle list and end point must
            // be tables, unlike touch, where they are optional.
            if (params.length == 4 && (params[0] != LuaNil.nil && params[0] instanceof LuaTable)
                    && params[1] instanceof LuaTable && params[2] instanceof LuaTable
                    && params[3] instanceof LuaTable) {
                Vector vec2, vec3, vec4;
                vec2 = ((LuaTable) params[1]).list;
                vec3 = ((LuaTable) params[2]).list;
                vec4 = ((LuaTable) params[3]).list;
                startPoint = new float[2];
                endPoint = new float[2];
                for (int j = 0; j < 2; j++) {
                    startPoint[j] = ((Double) (vec2.get(j))).floatValue();
                    endPoint[j] = ((Double) (vec4.get(j))).floatValue();
                }
                ScrollHelper.scroll(widgetPath, startPoint, vec3, endPoint);
                AutomationRegistry.sleep(WidgetPathResolver.getTimeout());
                if(isUpdateLastInteractionTimeRequired)
                    KonyMain.updateLastInteractionTime();
                return null;
            }else if (params.length == 2 && (params[0] != LuaNil.nil && params[0] instanceof LuaTable) && (params[1] != null) &&
                    (params[1] instanceof Double)) {
                // intValue truncates, so 2.9 steps becomes 2.
                int steps = ((Double)params[1]).intValue();
                ScrollHelper.scrollSteps(widgetPath, steps);
                AutomationRegistry.sleep(WidgetPathResolver.getTimeout());
                if(isUpdateLastInteractionTimeRequired)
                    KonyMain.updateLastInteractionTime();
                return null;
            }
            // Unlike the other branches, this one throws without logging first.
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");

        } else if (api_name == "canScroll") {
            // canScroll only queries, so it skips the interaction-time update and returns the
            // helper's result.
            isUpdateLastInteractionTimeRequired = false;
            if (params.length == 2) {
                if(params[0] != LuaNil.nil && params[0] instanceof LuaTable && (params[1] != null)
                        && (params[1] instanceof Double)) {
                    // The direction number is truncated to an int before it is passed on.
                    int direction = ((Double)params[1]).intValue();
                    retValue = ScrollHelper.canScroll(widgetPath, direction);
                    AutomationRegistry.sleep(WidgetPathResolver.getTimeout());
                    return retValue;
                }
            }

            KonyApplication.getInstance().log(1, "AutomationThread", "EXIT widget.canScroll Invalid number of arguments passed" );
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
        } else if (api_name == "getProperty") {
            isUpdateLastInteractionTimeRequired = false;
            if (params.length == 2 && (params[0] != LuaNil.nil && params[0] instanceof LuaTable)
                    && (params[1] != null && (params[1] instanceof String))) {
                widgetPath = WidgetPathResolver.toStringArray(params[0]);
                // Reads through getViewProperty, while getWidgetProperty below makes the same
                // checks but calls getJsProperty.
                retValue = AutomationBridge.getViewProperty(widgetPath, (String) params[1]);
                AutomationRegistry.sleep(WidgetPathResolver.getTimeout());
                return retValue;
            }

            KonyApplication.getInstance().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed" );
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");

        } else if(api_name == "getWidgetProperty"){
            isUpdateLastInteractionTimeRequired = false;
            if (params.length == 2 && (params[0] != LuaNil.nil && params[0] instanceof LuaTable)
                    && (params[1] != null && (params[1] instanceof String))) {
                widgetPath = WidgetPathResolver.toStringArray(params[0]);
                retValue = AutomationBridge.getJsProperty(widgetPath, (String)params[1]);
                AutomationRegistry.sleep(WidgetPathResolver.getTimeout());
                return retValue;
            }
            KonyApplication.getInstance().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed" );
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
        }
        // Reached only by api names other than the five above, since each of those returns or
        // throws, and such calls still sleep, update the interaction time and return null.
        AutomationRegistry.sleep(WidgetPathResolver.getTimeout());
        if(isUpdateLastInteractionTimeRequired)
            KonyMain.updateLastInteractionTime();
        return retValue;
    }
}
