/*
 * Applies transform steps named by script calls to a transform object passed as the first
 * parameter, and createInstance creates that object for a script object handle. execute matches
 * the call name, forwards the raw extra parameters to the matching WidgetTransform method, and
 * logs entry and exit. The local success flag is never set to true, so every call returns null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class TransformLib extends JSLibrary {

    private static final String methodNames[] = {"rotate", "scale", "translate", "rotate3D", "setPerspective"};
    public String[] getMethods() {
        return methodNames;
    }

    public String getNameSpace() {
        return "kony.transform";
    }

    public Object[] execute(String api, Object[] params) {

        boolean success = false;
        Object ret = null;
        int noOfParams = params.length;
        // With no parameters, or a null first parameter, the call returns immediately and nothing
        // is applied.
        WidgetTransform widget = (WidgetTransform) (noOfParams >= 1 ? params[0] : null);
        if (widget == null) {
            return null;
        }
        // Interning lets == match the interned string literals below. An unmatched name falls
        // through every branch and does nothing.
        String api_name = api.intern();
        if (api_name == "rotate") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform rotate");
            widget.addRotate(params[1]);
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform rotate");
        } else if (api_name == "scale") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform scale");
            // Scale and translate each read two values, params[1] and params[2], which are passed
            // unconverted.
            widget.addScale(params[1], params[2]);
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform scale");
        } else if (api_name == "translate") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform translate");
            widget.addTranslate(params[1], params[2]);
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform translate");
        } else if (api_name == "setPerspective") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform setperspective");
            widget.setCameraDistance(params[1]);
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform setperspective");
        } else if (api_name == "rotate3D") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform rotate3D");
            // rotate3D forwards four raw values, params[1] to params[4], to setRotation3D.
            widget.setRotation3D(params[1], params[2], params[3], params[4]);
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform rotate3D");
        }
        return success ? new Object[]{ret} : null;
    }

    /**
     * Every call creates a new transform tied to the given script object handle, and params is not
     * read.
     */
    public Object createInstance(Object params[], long jsObject) {
        return new WidgetTransform(jsObject);
    }
}
