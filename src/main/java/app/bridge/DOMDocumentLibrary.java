/*
 * Exposes "kony.net.DOMDocument" to script. createInstance wraps the first creation parameter in a
 * DomDocument bound to the script object's handle. execute treats params[0] as that DomDocument
 * instance and answers getElementsByTagName with a one-element array holding the matching node
 * list as a LuaTable.
 */
package app.bridge;

import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public class DOMDocumentLibrary extends JSLibrary
{
  private static final String NAME_SPACE = "kony.net.DOMDocument";
  
  private static final String[] methodNames = { "getElementsByTagName" };
  
  public String[] getMethods()
  {
    return methodNames;
  }
  
  public String getNameSpace()
  {
    return NAME_SPACE;
  }
  
  public Object[] execute(String api, Object[] params)
  {
    Object[] ret = null;
    DomDocument parseObject = (DomDocument)params[0];
    if (api.intern() == "getElementsByTagName")
    {
      String tagName = (String)params[1];
      // A null or empty tag name is only logged and returns null, so no query runs.
      if (TextUtils.isEmpty(tagName)) {
        KonyApplication.getInstance().log(0, "DOMDocumentLibrary", "element tag query is null");
      } else {
        LuaTable nodeList = parseObject.getElementsByTagName2(tagName);
        ret = new Object[] { nodeList };
      }
    }
    return ret;
  }
  
  public Object createInstance(Object[] creationParams, long jsObject)
  {
    DomDocument domDocument = new DomDocument(creationParams[0], jsObject);
    return domDocument;
  }
}
