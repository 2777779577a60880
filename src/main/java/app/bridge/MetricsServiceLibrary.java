/*
 * Exposes an APM metrics API to the JavaScript layer. getMethods publishes fourteen method names,
 * createInstance builds the native bridge object bound to a JS object id, and execute checks each
 * call's arguments before handing them to ApmDispatchThread.dispatchApi with a per-method integer
 * code. Argument checks start at index 1, and in sendEvent index 0 is cast to the bridge type that
 * createInstance creates. Bad argument counts raise LuaError code 100, bad types or values code
 * 101, and creation failures code 103.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class MetricsServiceLibrary extends JSLibrary {

    /**
     * Each name here has a branch in execute with the same string literal, so adding a method
     * needs an entry in both places.
     */
    public static final String[] methodNames = {"setSessionId", "setUserId", "setEventConfig", "sendEvent", "setFlowTag",
            "clearFlowTag", "getFlowTag", "reportError", "reportHandledException", "setEventTracking",
            "getEventTracking", "flushEvents", "sendCustomMetrics", "setBatchSize"};

    /**
     * This function returns an array of strings which contains the list of public methods of the library.
     *
     * @return String Array of the method names
     */
    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object createInstance(Object[] params, long jsObjectId) {
        try {
            // The bridge receives the raw constructor params and is bound to jsObjectId through
            // setJSObject before it is returned, so the caller gets an already linked object.
            KonyJSObject jsObject = new com.solvavo.apm.KonyAPMMetricsBridge(params);
            ((com.solvavo.apm.KonyAPMMetricsBridge) jsObject).setJSObject(jsObjectId);
            return jsObject;
        } catch (Exception e) {
            // A failure is logged at level 0 under the JSAPMMetricsLib tag and then raised to
            // script as LuaError 103, which carries the original exception message.
            KonyApplication.getInstance().log(
                    0,
                    "JSAPMMetricsLib",
                    "Exception while creating KonyAPMMetricsService object : "
                            + e.getMessage());
            throw new LuaError(103, "Error", e.getMessage());
        }
    }

    /**
     * @param methodName : The method name as a string
     * @param args       : an array of objects which is passed to the method as parameters
     * @return Array of Objects which is the return values of the method
     */
    @Override
    public Object[] execute(String methodName, Object[] args) {
        // String literals are interned and intern() returns the canonical instance, so the ==
        // comparisons below act as equality checks; without it, a name built at runtime would
        // match no branch.
        String api_name = methodName.intern();
        // This stays null for every branch except getFlowTag and getEventTracking, which return
        // early; an unrecognised method name also ends with null and raises no error.
        Object[] ret = null;
        // setSessionId, clearFlowTag, getEventTracking and flushEvents are forwarded with no
        // argument checks at all.
        if (api_name == "setSessionId") {
            ApmDispatchThread.dispatchApi(0, args);
        } else if (api_name == "setUserId") {
            if (args.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");
            } else if (!(args[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
            }
            ApmDispatchThread.dispatchApi(1, args);
        } else if (api_name == "setEventConfig") {
            if (args.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");
            } else if (!(args[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }
            // The reporting mode matches without regard to case, so "buffer" and "INSTANT" both
            // pass; the optional third and fourth arguments must be Double when present, so a call
            // whose args[2] is 10.0 passes while the string "10" raises 101.
            if (!((String) args[1]).equalsIgnoreCase("Buffer") && !((String) args[1]).equalsIgnoreCase("Instant")) {
                throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
            }
            if (args.length > 2 && !(args[2] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }
            if (args.length > 3 && !(args[3] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
            }
            ApmDispatchThread.dispatchApi(2, args);
        } else if (api_name == "sendEvent") {
            if (args.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");
            } else if (args[1] == LuaNil.nil || !((com.solvavo.apm.KonyAPMMetricsBridge) args[0]).isKnownEventType(args[1].toString())) {
                throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
            }
            ApmDispatchThread.dispatchApi(3, args);
        } else if (api_name == "setFlowTag") {
            if (args.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");
            } else if (!(args[1] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
            }
            ApmDispatchThread.dispatchApi(4, args);
        } else if (api_name == "clearFlowTag") {
            ApmDispatchThread.dispatchApi(6, args);
        } else if (api_name == "getFlowTag") {
            // Only getFlowTag and getEventTracking use the result of dispatchApi, and each wraps
            // it as the single return value.
            Object flowTag = ApmDispatchThread.dispatchApi(5, args);
            return new Object[]{flowTag};
        } else if (api_name == "reportError") {
            // Only the count is checked: at least five entries, with no type checks on any of
            // them.
            if (args.length < 5) {
                throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");
            }
            ApmDispatchThread.dispatchApi(7, args);
        } else if (api_name == "reportHandledException") {
            if (args.length < 5) {
                throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");
            }
            ApmDispatchThread.dispatchApi(8, args);
        } else if (api_name == "setEventTracking") {
            if (args.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");
            } else if (!(args[1] == LuaNil.nil || args[1] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
            }
            ApmDispatchThread.dispatchApi(9, args);
        } else if (api_name == "getEventTracking") {
            Object events = ApmDispatchThread.dispatchApi(10, args);
            return new Object[]{events};
        } else if (api_name == "flushEvents") {
            ApmDispatchThread.dispatchApi(11, args);
        } else if (api_name == "sendCustomMetrics") {
            if (args.length < 3) {
                throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");
            } else if (!(args[1] instanceof String && args[2] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");
            }
            ApmDispatchThread.dispatchApi(12, args);
        } else if (api_name == "setBatchSize") {
            if (args.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to setBatchSize()");
            } else if (!(args[1] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of parameters to setBatchSize()");
            }
            ApmDispatchThread.dispatchApi(16, args);
        }
        return ret;
    }
}
