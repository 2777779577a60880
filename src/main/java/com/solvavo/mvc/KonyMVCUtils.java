package com.solvavo.mvc;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.IKonyVM;

import java.util.Hashtable;

/**
 * The program's side of the app's MVC framework, which lives in the app's scripts: templates and
 * user widget masters made by name, controllers destroyed, forms shown through their controllers
 * and user widgets given their contracts. Each call goes to the framework's function of that name
 * through the script VM; when the scripts hold no such function the call does nothing and a name
 * resolves to no template.
 */
public class KonyMVCUtils {
    private static final String TAG = "KonyMVCUtils";
    private static final String FUNCTION_PREFIX = "mvc.";
    private static final Hashtable<String, Function> functions = new Hashtable<String, Function>();

    private static Object[] call(String name, Object... args) {
        Function function = functions.get(name);
        if (function == null) {
            IKonyVM vm = KonyMain.getVM();
            function = vm != null ? vm.getFunction(FUNCTION_PREFIX + name) : null;
            if (function == null) {
                KonyApplication.getKonyLoggerInstance().log(1, TAG, "no MVC function " + name);
                return null;
            }
            functions.put(name, function);
        }
        try {
            return function.execute(args);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, name + ": " + e);
            return null;
        }
    }

    private static Object firstResult(Object[] results) {
        return results != null && results.length > 0 && results[0] != LuaNil.nil ? results[0] : null;
    }

    /** The template (a container) for a template name; anything else is a template already. */
    public static Object getTemplate(Object template) {
        if (!(template instanceof String)) {
            return template;
        }
        return firstResult(call("getTemplate", template));
    }

    /** The root container of the user widget of that name, made with its config. */
    public static Object getMaster(String widgetName, Object config, Object[] args) {
        return firstResult(call("getMaster", widgetName, config, prepareParams(args)));
    }

    /** Hands a new user widget instance its contract (its properties and events). */
    public static void setMasterContract(Object instance) {
        call("setMasterContract", instance);
    }

    public static void destroyController(Object controllerName) {
        if (controllerName != null && controllerName != LuaNil.nil) {
            call("destroyController", controllerName);
        }
    }

    /** The controller the framework makes for a template clone (its _konyControllerName). */
    public static Object createController(Object widget) {
        return firstResult(call("createController", widget));
    }

    /** The controller the framework makes for a user widget clone. */
    public static Object createUserWidgetController(Object widget) {
        return firstResult(call("createUserWidgetController", widget));
    }

    /** Binds a user widget clone's inner container to its controller of that name. */
    public static void bindController(Object widget, Object container, Object controllerName) {
        call("bindController", widget, container, controllerName);
    }

    /** Hands a template clone's row data to its controller's model. */
    public static void updateModelData(Object widget) {
        call("updateModelData", widget);
    }

    /** Shows a form through its controller. */
    public static void navigateToForm(String formId, String appName) {
        call("navigateToForm", formId, appName);
    }

    /** The arguments as the script array they are handed on in. */
    public static LuaTable prepareParams(Object[] params) {
        LuaTable table = new LuaTable(params != null ? params.length : 0, 0);
        if (params != null) {
            for (Object param : params) {
                table.add(param);
            }
        }
        return table;
    }

    /** Forgets the framework's functions (the app's scripts are loaded anew). */
    public static void reset() {
        functions.clear();
    }
}
