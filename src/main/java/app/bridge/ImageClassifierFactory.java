/*
 * Builds an ImageClassifier from a script config table, choosing the implementation from the
 * "modelType" key, and raises a script error for bad input.
 */
package app.bridge;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The Class {@link ImageClassifierFactory} defines the factory to create
 * {@link ImageClassifier} according to the "modelType" key of the config.
 */
public class ImageClassifierFactory {

    public static ImageClassifier create(Object config, long jsObject) {
        if (config == null) {
            throw new LuaError(101, "Error", "config param of kony.ai.ImageClassifier() can't be null ");
        }
        // The config must be a LuaTable with at least one entry; an empty table is rejected like a
        // wrong type.
        if (!(config instanceof LuaTable) || ((LuaTable) config).map.size() <= 0) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to \"config\" param ,expected JSON object");
        }
        final Hashtable<String, Object> configHashtable = ((LuaTable) config).map;
        ImageClassifier konyImageClassifier;
        // A missing "modelType" selects 0, the QuantizedImageClassifier.
        int modelType = 0;
        Object value = configHashtable.get("modelType");
        if (value != null) {
            Object temp = CommonUtil.getConvertedParamValue(value, 1);
            // The converted value must be a Double; the cast truncates, so 1.7 picks case 1 and
            // 2.0 reaches the error.
            modelType = (int) (double) temp;
        }
        switch (modelType) {
            case 0:
                konyImageClassifier = new QuantizedImageClassifier(configHashtable, jsObject);
                break;
            case 1:
                konyImageClassifier = new ImageClassifierAltImpl(configHashtable, jsObject);
                break;
            default:
                throw new LuaError(101, "Error", "Invalid value passed to \"modelType\" key");
        }
        return konyImageClassifier;
    }
}
