/*
 * Quantized variant of the classifier. Each colour channel is one byte, and the scores come back
 * as one row of unsigned bytes, one per label. addPixel fills imgData, runInference writes levels,
 * and getConfidence maps a byte of 0..255 to 0..1.
 */
package app.bridge;

import java.util.Hashtable;

public class QuantizedImageClassifier extends ImageClassifier
{

    public QuantizedImageClassifier(Hashtable configTable, long jsObject)
    {
        super(configTable, jsObject);
        levels = null;
        levels = new byte[1][getLabelCount()];
    }

    protected int getBytesPerChannel()
    {
        return 1;
    }

    protected void addPixel(int pixel)
    {
        // The shifts take red, green and blue and drop alpha, so 0xFF336699 writes 0x33, 0x66,
        // 0x99.
        imgData.put((byte)(pixel >> 16 & 0xff));
        imgData.put((byte)(pixel >> 8 & 0xff));
        imgData.put((byte)(pixel & 0xff));
    }

    protected float getConfidence(int labelIndex)
    {
        // Masking with 0xff reads the byte as unsigned, so byte -1 gives 255/255 = 1.0.
        return (float)(levels[0][labelIndex] & 0xff) / 255F;
    }

    protected void runInference()
    {
        interpreter.run(imgData, levels);
    }

    // one row of unsigned byte scores, one per label
    private byte levels[][];
}
