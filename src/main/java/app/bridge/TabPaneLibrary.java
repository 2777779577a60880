/*
 * Forwards five kony.ui.TabPane operations (add, add-at, remove by index or id, rename) to a
 * delegate Library from LibraryFactory, passing the name and parameters unchanged; other names
 * return null.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class TabPaneLibrary extends JSLibrary
{
  /**
   * Static and shared by every instance: the first constructor call creates it and later
   * constructors reuse it.
   */
  private static Library delegate = null;
  public TabPaneLibrary()
  {
    if (delegate != null) {
      return;
    }
    delegate = LibraryFactory.createTabPaneLibrary();
  }
  
  public String getNameSpace()
  {
    return "kony.ui.TabPane";
  }
  
  public Object[] execute(String api_name, Object[] params)
  {
    String api = api_name.intern();
    Object[] retValue = null;
    if (api == "addTab")
    {
      retValue = delegate.execute("addTab", params);
    }
    else if (api == "addTabAt")
    {
      retValue = delegate.execute("addTabAt", params);
    }
    else if (api == "removeTabAt")
    {
      retValue = delegate.execute("removeTabAt", params);
    }
    else if (api == "removeTabById")
    {
      retValue = delegate.execute("removeTabById", params);
    }
    else if (api == "setTabName")
    {
      retValue = delegate.execute("setTabName", params);
    }
    return retValue;
  }
}
