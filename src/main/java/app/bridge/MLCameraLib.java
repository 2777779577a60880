/*
 * Routes three script calls on an ML camera widget, which arrives as the first parameter, to that
 * widget. setImageClassifier attaches a classifier given as the second parameter, and
 * startDetection and stopDetection start and stop the camera. Any other name raises error 108, and
 * every handled call returns null.
 */
package app.bridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

public class MLCameraLib extends JSLibrary {

    private String methodNames[] = new String[]{
            "setImageClassifier",
            "startDetection",
            "stopDetection"
    };

    @Override
    public Object[] execute(String api, Object[] params) {
        String api_name = api.intern();
        // A classifier is attached only when a second parameter exists and is an ImageClassifier.
        // Otherwise error 101 is raised.
        if (api_name == "setImageClassifier") {
            if (params.length > 1 && params[1] instanceof ImageClassifier) {
                ((MLCameraWidget) params[0]).setImageClassifier((ImageClassifier) params[1]);
            } else {
                throw new LuaError(101, "Error", "Invalid type of value  passed to ImageClassifier param");
            }
        } else if (api_name == "startDetection") {
            ((MLCameraWidget) params[0]).startCamera();
        } else if (api_name == "stopDetection") {
            ((MLCameraWidget) params[0]).stopCamera();
        } else {
            throw new LuaError("MLCamera widget has no such method", 108);
        }

        return null;
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.ml.MLCamera";
    }

}
