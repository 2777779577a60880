/*
 * Routes script calls in the "kony.ui.CordovaWebWidget" namespace to the CordovaWebWidget passed
 * as the first parameter. execute chooses the thread. Six calls (the two history queries,
 * clearHistory, loadData and the two script evaluations) run dispatchCall at once on the caller's
 * thread. All other calls are wrapped in a Runnable and posted to the main thread. dispatchCall
 * checks the widget argument, branches on the interned API name and wraps any query result in a
 * one-element array. The lastResult field is written from both threads and is what execute hands
 * back.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.CordovaWebWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class CordovaWebWidgetLibrary extends JSLibrary
{
  /**
   * Written by inline calls before execute returns, and by posted calls only when the main thread
   * later runs them.
   */
  private Object[] lastResult = null;
  
  public String getNameSpace()
  {
    return "kony.ui.CordovaWebWidget";
  }
  
  /**
   * Calls that return a value, and a few others, run on the calling thread. The rest are posted
   * through KonyMain.postToMainThread and return the previous lastResult, not this call's result.
   */
  public Object[] execute(String api_name, final Object[] params)
  {
    // Interning lets the == tests here and in dispatchCall match the interned string literals; a
    // name that was not interned would fail every comparison.
    final String api = api_name.intern();
    if ((api == "canGoBack") || (api == "canGoForward") || (api == "clearHistory") || (api == "loadData") || (api == "evaluateJavaScript") || (api == "evaluateJavaScriptAsync"))
    {
      this.lastResult = dispatchCall(api, params);
    }
    else
    {
      KonyMain.postToMainThread(new Runnable()
      {
        public void run()
        {
          CordovaWebWidgetLibrary.this.lastResult = CordovaWebWidgetLibrary.this.dispatchCall(api, params);
        }
      });
    }
    return this.lastResult;
  }
  
  private Object[] dispatchCall(String api, Object[] params)
  {
    Object[] ret = null;
    KonyApplication.getInstance().log(0, "JSCordovaWebWidgetLib", "Executing the method  : " + api);
    // An empty parameter array or a nil first argument ends the call with null before any branch
    // casts params[0].
    if ((params == null) || (params.length == 0) || (params[0] == LuaNil.nil)) {
      return null;
    }
    if (api == "reload") {
      ((CordovaWebWidget)params[0]).reload();
    } else if (api == "goBack") {
      ((CordovaWebWidget)params[0]).goBack2();
    } else if (api == "goForward") {
      ((CordovaWebWidget)params[0]).goForward();
    } else if (api == "canGoBack") {
      ret = new Object[] { ((CordovaWebWidget)params[0]).getCanGoBackward() };
    } else if (api == "canGoForward") {
      ret = new Object[] { ((CordovaWebWidget)params[0]).getCanGoForward() };
    } else if (api == "clearHistory") {
      ((CordovaWebWidget)params[0]).clearHistory();
    } else if (api == "loadData") {
      // loadData needs the widget and the data, which must be a String or RawBytes; a third
      // argument is optional, but when present it must be a LuaTable, otherwise error 100 is
      // raised.
      if (params.length <= 1) {
        throw new LuaError(101, "Error", "Invalid number of arguments");
      }
      if (((params[1] instanceof String)) || ((params[1] instanceof RawBytes)))
      {
        LuaTable dataConfig = null;
        if (params.length > 2) {
          if ((params[2] instanceof LuaTable))
          {
            dataConfig = (LuaTable)params[2];
          }
          else
          {
            throw new LuaError(100, "Error", "Invalid type of parameters");
          }
        }
        ((CordovaWebWidget)params[0]).loadData(params[1], dataConfig);
      }
      else
      {
        throw new LuaError(100, "Error", "Invalid type of parameters");
      }
    }
    else if (api == "evaluateJavaScript")
    {
      // The script result is wrapped in a one-element array so the caller receives it as the
      // return value.
      ret = new Object[] { ((CordovaWebWidget)params[0]).evaluateScript(params[1].toString()) };
    }
    else if (api == "evaluateJavaScriptAsync")
    {
      ((CordovaWebWidget)params[0]).evaluateScriptAsync(params[1].toString(), params[2]);
    }
    else if (api == "setSafeBrowsingResponse")
    {
      // booleanObj is computed only when a fourth argument exists; null means it is missing or not
      // strictly boolean. The call needs exactly four arguments: widget, String, Double and
      // boolean. Any mismatch raises error 11001. The Double is truncated, so 2.9 becomes 2.
      Object booleanObj = params.length > 3 ? CommonUtil.getStrictBooleanValue(params[3]) : null;
      if ((params.length != 4) || (!(params[1] instanceof String)) || (!(params[2] instanceof Double)) || (booleanObj == null)) {
    	  throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001

          );
      }
      ((CordovaWebWidget)params[0]).reportThreat((String)params[1], ((Double)params[2]).intValue(), ((Boolean)booleanObj).booleanValue());
    }
    // Action calls such as reload or goBack leave ret null.
    return ret;
  }
}
