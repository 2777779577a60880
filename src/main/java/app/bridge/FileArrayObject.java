/*
 * Exposes an array of java.io.File objects to scripts. Reading "length" through getTable gives the
 * array size, and getFile wraps a single entry on demand as a new kony.io.File script object.
 */
package app.bridge;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public class FileArrayObject extends KonyJSObject {

    private File files[];

    public FileArrayObject(File arr[], long jsobj) {
        files = arr;
        jsObject = jsobj;
    }

    public KonyFile getFile(int pos){
        // An out-of-range position, negative or at least the length, yields null instead of an
        // exception.
        if(pos < 0 || pos >= files.length) {
            return null;
        }
        return (KonyFile)KonyJSVM.createJSObject("kony.io.File", new Object[] {files[pos]});
    }

    @Override
    public Object getTable(Object obj){
        String objStr = ((String)obj).intern();
        Object retVal = null;
        if(objStr == "length") {
            retVal = (files != null) ? files.length : 0;
        } 
        return retVal;
    }
}
