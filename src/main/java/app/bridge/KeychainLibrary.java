/*
 * Implements the "keychain" namespace: save, retrieve and remove, each driven by a LuaTable
 * holding "identifier" (and "securedata" for save) and delegated to KeychainStore. execute returns
 * -4 below API level 18 and -50 for an empty argument list before it dispatches. The private
 * helpers return -50 when the argument is not a table or a field is not a String. Results come
 * back as one-element arrays, and unknown names return null.
 */
package app.bridge;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public class KeychainLibrary extends JSLibrary
{
  public Object[] execute(String api, Object[] params)
  {
    KonyApplication.getInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + api);
    // The API-level check comes first, so below level 18 the result is -4 even when no arguments
    // were passed.
    if (Build.VERSION.SDK_INT < 18)
    {
      KonyApplication.getInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + api + " via api not supported less that 18");
      return new Object[] { Integer.valueOf(-4) };
    }
    if (params.length < 1)
    {
      KonyApplication.getInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + api + " via invalid args");
      return new Object[] { Integer.valueOf(-50) };
    }
    Object[] ret = null;
    String api_name = api.intern();
    // Each branch passes only params[0]; any further arguments are ignored.
    if (api_name == "save")
    {
      ret = new Object[] { Integer.valueOf(save(params[0])) };
      KonyApplication.getInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + api);
    }
    else if (api_name == "retrieve")
    {
      // retrieve yields either Integer -50 or whatever fetchSecureData returns, so callers must
      // handle both kinds of result.
      ret = new Object[] { retrieve(params[0]) };
      KonyApplication.getInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + api);
    }
    else if (api_name == "remove")
    {
      ret = new Object[] { Integer.valueOf(remove(params[0])) };
      KonyApplication.getInstance().log(1, "JSKeyChainLib", " EXIT kony.keychain." + api);
    }
    return ret;
  }
  
  public String getNameSpace()
  {
    return "keychain";
  }
  
  private int save(Object params)
  {
    if (!(params instanceof LuaTable)) {
      return -50;
    }
    LuaTable saveParams = (LuaTable)params;
    Object securedataObject = saveParams.getTable("securedata");
    // Both fields must be Strings; a number or nil in either one returns -50 without touching the
    // store.
    if (!(securedataObject instanceof String)) {
      return -50;
    }
    Object identifierObject = saveParams.getTable("identifier");
    if (!(identifierObject instanceof String)) {
      return -50;
    }
    return KeychainStore.storeSecureData((String)identifierObject, (String)securedataObject);
  }
  
  private Object retrieve(Object params)
  {
    if (!(params instanceof LuaTable)) {
      return Integer.valueOf(-50);
    }
    Object identifierObject = ((LuaTable)params).getTable("identifier");
    if (!(identifierObject instanceof String)) {
      return Integer.valueOf(-50);
    }
    return KeychainStore.fetchSecureData((String)identifierObject);
  }
  
  private int remove(Object params)
  {
    if (!(params instanceof LuaTable)) {
      return -50;
    }
    Object identifierObject = ((LuaTable)params).getTable("identifier");
    if (!(identifierObject instanceof String)) {
      return -50;
    }
    return KeychainStore.removeSecureData((String)identifierObject);
  }
}
