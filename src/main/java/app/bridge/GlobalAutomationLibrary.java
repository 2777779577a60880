/*
 * Forwards kony.automation.importScripts, with its raw parameters, to the application's automation
 * VM when one exists. Every path returns null, including unknown names and a missing VM.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class GlobalAutomationLibrary extends JSLibrary
{
  public String getNameSpace()
  {
    return "kony.automation";
  }
  
  public Object[] execute(String api, Object[] params)
  {
    Object[] retValue = null;
    if (api.intern() == "importScripts")
    {
      AutomationVm konyAutomationVM = KonyApplication.getKonyAutomationVM();
      if (konyAutomationVM != null) {
        konyAutomationVM.importScripts(params);
      }
    }
    return retValue;
  }
}
