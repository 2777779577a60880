/*
 * Exposes a fixed set of file operations to the scripting layer as a library. The runtime asks it
 * for its namespace and method names, and calls createInstance to wrap a path string or
 * java.io.File in a file object. Each script call arrives at execute with the file object as the
 * first parameter. execute picks the operation by name, reads the optional extra arguments by
 * position, and returns the operation's result as a one-element array, or null when there is none.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public class FileLib extends JSLibrary {

  public String[] getMethods() {
    return methodNames;
  }

  /**
   * These are the names the runtime is told this library answers to. execute has a branch for each
   * of these twelve names.
   */
  private static final String methodNames[] = {
    "copyTo",
    "moveTo",
    "remove",
    "rename",
    "createFile",
    "createDirectory",
    "exists",
    "getFilesList",
    "isFile",
    "isDirectory",
    "read",
    "write"
  };

  public String getNameSpace() {
    return "kony.io";
  }

  /**
   * An entry log is written before anything is checked. An exit log is written only when an
   * operation branch runs, so an unknown name returns null with no exit log.
   */
  public Object[] execute(String api, Object[] params) {
    String newPath = null;
    String newName = null;
    String newFileName = null;
    int noOfParams = params.length;
    KonyApplication.getInstance().log(1, "JSFileLib", " ENTRY kony.io.file." + api);
    // params[0] must be the file object. When the parameter list is empty, the null check below
    // raises error 100 before any operation runs.
    KonyFile file = (KonyFile) (noOfParams >= 1 ?  params[0] : null);
    Object ret = null;
    if (file == null) {
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api + " via invalid args");
      throw new LuaError("File object cannot be null", 100);
    }
    // Interning lets the branches compare with == against the string literals, which are
    // themselves interned, instead of calling equals.
    String api_name = api.intern();
    if (api_name == "copyTo") {
      // Missing trailing arguments become null. For example, copyTo(file, "/dest") passes a null
      // newFileName.
      newPath = (String)(noOfParams >= 2 ?  params[1] : null);
      newFileName = (String) (noOfParams >= 3 ?  params[2] : null);
      ret = file.copyTo(newPath, newFileName);
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "moveTo") {
      newPath = (String)(noOfParams >= 2 ? params[1] : null);
      newFileName = (String) (noOfParams >= 3 ? params[2] : null);
      ret = file.moveTo(newPath, newFileName);
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "remove") {
      // When only the file is passed, removal is not recursive. The method produces no value, so
      // ret stays null and execute returns null.
      boolean removeRecursively = (Boolean)(noOfParams >= 2 ? params[1] : false);
      file.remove(removeRecursively);
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "rename") {
      newName = (String)(noOfParams >= 2 ? params[1] : null);
      ret = file.rename(newName);
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "createFile") {
      ret = file.createFile();
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "createDirectory") {
      ret = file.createDirectory();
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "exists") {
      ret = file.exists();
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "getFilesList") {
      ret = file.getFilesList();
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }	
    else if (api_name == "isFile") {
      ret = file.isFile();
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "isDirectory") {
      ret = file.isDirectory();
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "read") {
      ret = file.read();
      KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
    }
    else if (api_name == "write") {
    	Object data = (noOfParams >= 2 ? params[1] : null);
    	// Append mode is false unless a third argument is given, so write(file, data) uses
    	// non-append mode.
    	boolean appendMode = (Boolean)(noOfParams >= 3 ? params[2] : false);
    	ret = file.write(data, appendMode);
	    KonyApplication.getInstance().log(1, "JSFileLib", " EXIT kony.io.file." + api);
	  }
    
    // A null result from an operation is returned as null, not as an array holding null.
    Object[] retVal = null;
    if (ret != null) {
      retVal = new Object[1];
      retVal[0] = ret;
    }
    return retVal;
  }

  /**
   * Only a String or a File as the first argument produces an instance. Any other type, or no
   * arguments, gives null.
   */
  public Object createInstance(Object params[], long jsObject) {
    if (params.length > 0) {
      Object param1 = params[0];
      if (param1 instanceof String) {
        return new KonyFile((String)param1, jsObject);
      }
      if (param1 instanceof File) {
        return new KonyFile((File)param1, jsObject);
      }
    }
    return null;
  }

}
