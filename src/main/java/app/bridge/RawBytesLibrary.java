/*
 * Exposes methods on RawBytes objects to scripts under kony.type and creates RawBytes instances
 * from script arguments. execute takes the target object from the first argument, dispatches on
 * the interned api name and wraps any result in a one-element array.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;

public class RawBytesLibrary extends JSLibrary {

    private static final String methodNames[] = { "readAsText", "getResourcePath" };

    public RawBytesLibrary() {
        super();
    }

    public String[] getMethods() {
        return methodNames;
    }

    /*
     * Get the namespace of the library.
     */
    public String getNameSpace() {
        return "kony.type";
    }

    /*
     * Execute the native function for the given api
     */
    public Object[] execute(String api_name, Object[] params) {
        Object ret = null;
        KonyApplication.getInstance().log(1, "JSRawBytesLib",
                " ENTER kony.types.rawbytes." + api_name);
        // The first argument must be a RawBytes. With no arguments the call returns null without
        // logging an exit.
        RawBytes jObj = params.length >= 1 ? (RawBytes)params[0] : null;
        if (jObj == null) {
            return null;
        }
        api_name = api_name.intern();
        if(api_name == "readAsText") {
            ret = jObj.getText();
            KonyApplication.getInstance().log(1, "JSRawBytesLib",
                    " EXIT kony.types.rawbytes." + api_name);
        } else if (api_name == "getResourcePath") {
            ret = jObj.getLocation();
            KonyApplication.getInstance().log(1, "JSRawBytesLib",
                    " EXIT kony.types.rawbytes." + api_name);
        } else if (api_name == "clear") { 
            jObj.clear();
        } else if (api_name == "getContentType") {
            ret = jObj.getContentType();
            KonyApplication.getInstance().log(1, "JSRawBytesLib",
                    " EXIT kony.types.rawbytes." + api_name);
        } else if (api_name == "clone") {
            ret = jObj.cloneAsJSObject();
            KonyApplication.getInstance().log(1, "JSRawBytesLib",
                    " EXIT kony.types.rawbytes." + api_name);
        }
        return (ret != null) ? new Object[] { ret } : null;
    }

    public Object createInstance(Object[] params, long table_ref_id) {
        RawBytes retobj = null;
        // Both branches need params[0], so an empty array throws ArrayIndexOutOfBoundsException.
        if (params.length > 1) {
            int rawBytesType;
            // The type may arrive as a Double from script numbers or as an Integer. For example,
            // 2.0 becomes 2, and a fractional 2.7 is truncated to 2.
            if(params[1] instanceof Double) {
                rawBytesType = ((Double) params[1]).intValue();
            } else {
                rawBytesType = (Integer) params[1];
            }
            retobj = new RawBytes(params[0], rawBytesType, table_ref_id);
        } else {
            retobj = new RawBytes(params[0], table_ref_id);
        }
        return retobj;
    }
}
