/*
 * Bridges script calls to an ImageClassifier. createInstance builds one from the first constructor
 * argument through ImageClassifierFactory. execute takes that instance as its first argument and
 * either recognizes raw image bytes or releases the classifier's resources. getMethods lists these
 * two names, and getNameSpace returns null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

public class ImageClassifierLibrary extends JSLibrary {

    private String[] methodNames = new String[] { "recognizeImage", "releaseResource" };

    @Override
    public String[] getMethods() {
        return methodNames;
    }
    @Override
    public String getNameSpace() {
        return null;
    }

    @Override
    public Object[] execute(String methodName, Object[] param) {
        // A missing or empty argument list logs a message and returns null before the method name
        // is even looked at.
        ImageClassifier konyImageClassifier =
                                      param != null && param.length != 0 ? (ImageClassifier) param[0] : null;

        if(konyImageClassifier == null){
            KonyApplication.getInstance().log(1, "JSImageClassifierLib", "KonyImageClassifier object is null ");
            return null;
        }
        String api_name = methodName.intern();

        if (api_name == "recognizeImage") {
            // Only a RawBytes second argument is accepted; anything else, including a missing one,
            // raises error 100.
            if(param.length > 1 && param[1] != null && param[1] instanceof RawBytes){
                RawBytes imageData = (RawBytes) param[1];
                konyImageClassifier.recognizeImage2(imageData);
            } else {
                throw new LuaError(100, "Error", "insufficient/null/invalid param is passed to recognizeImage api");
            }

        } else if (api_name == "releaseResource"){
            konyImageClassifier.releaseResource();
        }

        return null;
    }

    @Override
    public Object createInstance(Object[] params, long jsObject) {
        // Only the first argument is used as the configuration; any further arguments are ignored.
        if(params == null || params.length == 0){
            throw new LuaError(100, "Error", "Null/Empty parameters passed to kony.ml.ImageClassifier()");
        }

        Object config = params[0];
        return ImageClassifierFactory.create(config, jsObject);
    }
}
