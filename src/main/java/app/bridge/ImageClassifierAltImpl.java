/*
 * Float-input classifier variant. Each pixel is written into the shared input buffer as three
 * 4-byte floats, and inference fills a one-row output array that is read back per label.
 */
package app.bridge;

import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * Classifier with float input: each RGB channel is normalized to the range [-1, 1].
 */
public class ImageClassifierAltImpl extends ImageClassifier{

    private float[][] outputs = null;

    public ImageClassifierAltImpl(Hashtable<String, Object> config, long jsObj) {
        super(config, jsObj);

        // Allocated after super() has run, with one column per label.
        outputs = new float[1][getLabelCount()];
    }

    @Override
    protected int getBytesPerChannel() {
        return 4;
    }

    @Override
    protected void addPixel(int pixelValue) {
        // Each 8-bit channel maps through (v - 127.5) / 127.5, so 0 gives -1, 255 gives 1 and 128
        // gives about 0.0039. Red comes from bits 16 to 23, then green, then blue.
        imgData.putFloat((((pixelValue >> 16) & 0xFF) - 127.5F) / 127.5F);
        imgData.putFloat((((pixelValue >> 8) & 0xFF) - 127.5F) / 127.5F);
        imgData.putFloat(((pixelValue & 0xFF) - 127.5F) / 127.5F);
    }

    @Override
    protected float getConfidence(int labelIndex){
        return outputs[0][labelIndex];
    }

    @Override
    protected void runInference(){
        interpreter.run(imgData, outputs);
    }
}
