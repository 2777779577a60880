/*
 * Presents a File array to the script VM as a list-like object. The "length" key is answered from
 * the array, and getItemAt wraps one element as a "kony.io.File" script object.
 */
package com.solvavo.api.io;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public class KonyFileList extends KonyJSObject {

    private File[] files;
    private static final String LENGTH_KEY = "length";

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    public KonyFileList(File[] files, long jsObject) {
        this.files = files;
        this.jsObject = jsObject;
    }

    @Override
    public Object getTable(Object key) {
        Integer retVal = null;
        switch (((String) key).intern()) {
            case LENGTH_KEY:
                retVal = (files != null) ? files.length : 0;
                break;
        }
        return retVal;
    }

    /**
     * Returns null for a null array or an index outside 0 to length-1.
     */
    public KonyFile getItemAt(int index) {
        KonyFile konyFile = null;
        if (files != null && index >= 0 && index < files.length) {
            konyFile = (KonyFile) KonyJSVM.createJSObject("kony.io.File", new Object[]{files[index]});
        }
        return konyFile;
    }
}
