/*
 * Routes the global script functions alert and importScripts to native handling. alert turns its
 * first argument into a message table and forwards it to the shared library's "Alert" call, and
 * importScripts compiles a named script file through the running JavaScript VM. At least one
 * instance must be constructed before execute runs so that the shared library field is set. Any
 * other api name returns null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * This class would implement all global functions
 * like alert etc.
 */
public class GlobalLibrary extends JSLibrary {

    /**
     * Static and shared by every instance, and null until the first constructor call, so later
     * instances reuse the WindowLibrary built first.
     */
    private static Library  library                 = null;

    public GlobalLibrary() {
        if (library != null) {
            return;
        } else {
            library = new WindowLibrary();
        }
    }

    @Override
    public String getNameSpace() {
        return "";
    }

    @Override
    public final Object[] execute(String api, Object[] params) {
        // Interning lets the == checks below match the string literals, which are interned, by
        // identity.
        String api_name = api.intern();
        Object[] retValue = null;

        if (api_name == "alert") {
            String msg = "";
            // A missing or null first argument leaves the message empty, and a widget argument is
            // described by its properties info rather than by toString.
            if (params.length > 0 && params[0] != null) {
                if (params[0] instanceof com.solvavo.api.ui.LuaWidget) {
                    msg = ((com.solvavo.api.ui.LuaWidget) params[0]).getPropertiesInfo();
                } else {
                    msg = params[0].toString();
                }
            }

            LuaTable basicConfig = new LuaTable();
            basicConfig.setTable("message", msg);
            String alertTypeName = com.solvavo.api.ui.LuaAlert.ATTR_ALERT_TYPE;
            // Alert type 0 is stored as a Double, like the other numbers these tables hold.
            Object alertType = new Double(0);
            basicConfig.setTable("alertType", alertType);
            Object[] newParams = {basicConfig, LuaNil.nil};
            // The result of the Alert call becomes alert's return value.
            retValue = library.execute("Alert", newParams);
        } else if(api_name == "importScripts") {
            // Always returns null here, because compile results arrive only through the callback.
            importScript(params);
        }
        return retValue;
    }

    private void importScript(Object[] params) {
        // A missing or non-string argument does nothing.
        if(params.length > 0 && params[0] instanceof String){
            String fileName = (String)params[0];
            // Splitting on "./" turns "./lib/a.js" into ["", "lib/a.js"], so fileName becomes
            // "lib/a.js"; a name without "./" is kept whole.
            String file[] = fileName.split("\\./");
            if(file.length > 1){
                fileName = file[1];
            }
            KonyApplication.getInstance().log(0, "JSGlobalLib", "Script File = "+ fileName);
            KonyJavaScriptVM javaScriptVM = (KonyJavaScriptVM)KonyMain.getVM();
            javaScriptVM.compileIndividualFile("require",fileName, new KonyJavaScriptVM.FileCompilationCallback() {

                @Override
                public void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
                    KonyApplication
                            .getInstance()
                            .log(0, "JSGlobalLib", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg
                                    + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
                    // Only compilations that report an exception object reach the error display,
                    // and other outcomes are just logged.
                    if (expObj != null) {
                        com.solvavo.android.KonyStartupInitializer.getInstance().displayError(statusCode, statusMsg,
                                expObj);
                    }
                }
            });
        }
    }

}
