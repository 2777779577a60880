/*
 * Produces filtered copies of bitmaps: brightness, blur, a coordinate-driven custom script, 3x3 or
 * 5x5 convolution for sharpen, edge detection and emboss, Porter-Duff composition, color matrices
 * and channel clamping. Each RenderScript method creates its own context, copies the source into
 * an input Allocation, runs a script into an output Allocation, copies that into a new bitmap of
 * the source's size and config, then destroys the script and context. The Canvas methods draw the
 * source onto a new bitmap through a configured Paint. No state is kept between calls, and the
 * source bitmap is only read.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.Float4;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.ScriptIntrinsicConvolve3x3;
import androidx.renderscript.ScriptIntrinsicConvolve5x5;
import androidx.renderscript.Type;

import com.solvavo.android.KonyMain;
import com.solvavo.rs.ScriptC_Brightness;
import com.solvavo.rs.ScriptC_ColorClamp;
import com.solvavo.rs.ScriptC_Convolve;

public class BitmapFilters {

    /**
     * Runs the brightness script over every pixel, with fraction set as its global before
     * forEach_root.
     */
    public static Bitmap adjustBrightness(Bitmap srcBmp, float fraction) {
        RenderScript baseSection = RenderScript.create(KonyMain.getAppContext());

        Allocation mInAllocation = Allocation.createFromBitmap(baseSection, srcBmp);
        mInAllocation.copyFrom(srcBmp);

        Allocation mOutAllocation = Allocation.createTyped(baseSection, mInAllocation.getType());

        ScriptC_Brightness mScript = new ScriptC_Brightness(baseSection);
        mScript.set_fraction(fraction);
        mScript.forEach_root(mInAllocation, mOutAllocation);

        Bitmap destbmp = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
        mOutAllocation.copyTo(destbmp);

        // The script and context are destroyed only after copyTo, because the output allocation
        // belongs to this context.
        mScript.destroy();
        baseSection.destroy();

        return destbmp;
    }

    /**
     * Uses the blur intrinsic on 4-channel 8-bit pixels (Element.U8_4); ScriptIntrinsicBlur
     * accepts a radius above 0 and up to 25.
     */
    public static Bitmap blur(Bitmap srcBmp, int radius) {
        RenderScript baseSection = RenderScript.create(KonyMain.getAppContext());

        Allocation mInAllocation = Allocation.createFromBitmap(baseSection, srcBmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation mOutAllocation = Allocation.createTyped(baseSection, mInAllocation.getType());

        ScriptIntrinsicBlur mScript = ScriptIntrinsicBlur.create(baseSection, Element.U8_4(baseSection));
        mScript.setInput(mInAllocation);
        mScript.setRadius(radius);
        mScript.forEach(mOutAllocation);

        Bitmap destBitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
        mOutAllocation.copyTo(destBitmap);

        mScript.destroy();
        baseSection.destroy();

        return destBitmap;
    }

    /**
     * The custom script reads source pixels through its pixelAlloc global; each element of its
     * input holds a packed coordinate, not a pixel. width, height and pixelSize (as radius) are
     * set as script globals before the kernel runs.
     */
    public static Bitmap applyPixelIndexFilter(Bitmap srcBmp, int pixelSize) {
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        RenderScript baseSection = RenderScript.create(KonyMain.getAppContext());
        Allocation inAlloc = Allocation.createFromBitmap(baseSection, srcBmp, Allocation.MipmapControl.MIPMAP_NONE, 128);
        inAlloc.copyFrom(srcBmp);

        ScriptC_Convolve script = new ScriptC_Convolve(baseSection);

        script.set_width(width);
        script.set_height(height);
        script.set_radius(pixelSize);
        script.set_pixelAlloc(inAlloc);

        // The index allocation is a width-by-height grid of unsigned 32-bit values, one per pixel,
        // so the kernel runs once for each output pixel.
        Type.Builder tb = new Type.Builder(baseSection, Element.U32(baseSection));
        tb.setX(srcBmp.getWidth());
        tb.setY(srcBmp.getHeight());
        Type t = tb.create();
        Allocation in = Allocation.createTyped(baseSection, t, Allocation.USAGE_SCRIPT);
        int[] idx = new int[srcBmp.getWidth() * srcBmp.getHeight()];

        // each entry packs the pixel coordinates as (x << 16) | y
        int bIdx = 0;
        // Rows are the outer loop, so idx is row-major, the layout copy2DRangeFrom expects; for
        // column 3 on row 2, value is 2 | (3 << 16) = 196610. Each coordinate gets 16 bits, so
        // rows and columns stay apart only for dimensions up to 65536.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int value = i;
                value |= (j << 16);
                idx[bIdx++] = value;
            }
        }
        in.copy2DRangeFrom(0, 0, srcBmp.getWidth(), srcBmp.getHeight(), idx);
        Bitmap destBitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
        // The output takes the source pixel type, not the U32 index type, so it can be copied
        // straight into destBitmap.
        Allocation out = Allocation.createTyped(baseSection, inAlloc.getType(), 128);
        script.forEach_root(in, out);
        out.copyTo(destBitmap);

        script.destroy();
        baseSection.destroy();

        return destBitmap;
    }

    /**
     * radius picks the kernel: 1 uses 3x3, 2 uses 5x5, and any other value passes null, which
     * convolveKernel answers with null. The 3x3 weights sum to 1 (5 - 4), so flat areas keep their
     * brightness.
     */
    public static Bitmap sharpen(Bitmap srcBmp, int radius) {
        final float matrixF3[] = {0,-1,0, -1,5,-1, 0,-1,0};
        // Weights sum to 1 (21 - 20), the same property at 5x5.
        final float matrixF5[] = {0,-1,-1,-1,0, -1,-1,-1,-1,-1, -1,-1,21,-1,-1, -1,-1,-1,-1,-1, 0,-1,-1,-1,0};
        float[] RadiusMatrix = null;
        if(radius == 1) {
            RadiusMatrix = matrixF3;
        } else if(radius == 2) {
            RadiusMatrix = matrixF5;
        }

        return convolveKernel(srcBmp, RadiusMatrix, radius);
    }

    /**
     * Both kernels sum to 0 (8 - 8 and 24 - 24), so uniform regions map to black and only
     * intensity changes remain; radius works as in sharpen.
     */
    public static Bitmap detectEdges(Bitmap srcBmp, int radius) {
        final float matrixF3[] = {-1,-1,-1, -1,8,-1, -1,-1,-1};
        final float matrixF5[] = { -1,-1,-1,-1,-1, -1,-1,-1,-1,-1 , -1,-1,24,-1,-1, -1,-1,-1,-1,-1, -1,-1,-1,-1,-1};
        float[] RadiusMatrix = null;
        if(radius == 1) {
            RadiusMatrix = matrixF3;
        } else if(radius == 2) {
            RadiusMatrix = matrixF5;
        }
        return convolveKernel(srcBmp, RadiusMatrix, radius);
    }

    /**
     * Both kernels sum to 1; the 5x5 rows total -6, -4, 1, 4 and 6. Weights rise from the top-left
     * to the bottom-right, which gives a diagonal relief.
     */
    public static Bitmap emboss(Bitmap srcBmp, int radius) {
        final float matrixF3[] = {-2,-1,0, -1,1,1, 0,1,2};
        final float matrixF5[] = {-3,-2,-1,0,0 , -2,-1,-1,0,0, -1,-1,1,1,1 , 0,0,1,1,2 , 0,0,1,2,3};
        float[] RadiusMatrix = null;
        if(radius == 1) {
            RadiusMatrix = matrixF3;
        } else if(radius == 2) {
            RadiusMatrix = matrixF5;
        }
        return convolveKernel(srcBmp, RadiusMatrix, radius);
    }

    /**
     * Chooses the 3x3 or 5x5 intrinsic from radius, so kernel must hold 9 or 25 row-major
     * coefficients. For any other radius nothing is created and null is returned.
     */
    private static Bitmap convolveKernel(Bitmap srcBmp, float[] kernel, int radius) {
        Bitmap destBitmap = null;
        RenderScript baseSection;
        Allocation mInAllocation;
        Allocation mOutAllocation;
        if(radius == 1){
            baseSection = RenderScript.create(KonyMain.getAppContext());
            mInAllocation = Allocation.createFromBitmap(baseSection, srcBmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            mOutAllocation = Allocation.createTyped(baseSection, mInAllocation.getType());
            destBitmap= Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
            ScriptIntrinsicConvolve3x3 mScript = ScriptIntrinsicConvolve3x3.create(baseSection, Element.U8_4(baseSection));
            mScript.setCoefficients(kernel);
            mScript.setInput(mInAllocation);
            mScript.forEach(mOutAllocation);
            mOutAllocation.copyTo(destBitmap);
            mScript.destroy();
            baseSection.destroy();
        }
        else if(radius == 2){
            baseSection = RenderScript.create(KonyMain.getAppContext());
            mInAllocation = Allocation.createFromBitmap(baseSection, srcBmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            mOutAllocation = Allocation.createTyped(baseSection, mInAllocation.getType());
            destBitmap= Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
            ScriptIntrinsicConvolve5x5 mScript = ScriptIntrinsicConvolve5x5.create(baseSection, Element.U8_4(baseSection));
            mScript.setCoefficients(kernel);
            mScript.setInput(mInAllocation);
            mScript.forEach(mOutAllocation);
            mOutAllocation.copyTo(destBitmap);
            mScript.destroy();
            baseSection.destroy();
        }
        return destBitmap;
    }

    /**
     * useBitmap is drawn first as the destination, then maskBitmap is drawn over it at the origin
     * as the Porter-Duff source; with DST_IN, for example, useBitmap is kept only where the mask
     * has alpha. The result is ARGB_8888 at useBitmap's size, so a larger mask is cropped.
     */
    public static Bitmap composeBitmaps(Bitmap useBitmap, Bitmap maskBitmap, PorterDuff.Mode pdMode) {
        Bitmap resultBitmap = Bitmap.createBitmap(useBitmap.getWidth(), useBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawBitmap(useBitmap, 0, 0,null);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(pdMode));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Builds Android's 4x5 color matrix row by row, so each row array and offset needs at least 4
     * entries. New red is rowRed[0]*R + rowRed[1]*G + rowRed[2]*B + rowRed[3]*A + offset[0], with
     * offsets on the 0 to 255 scale; identity rows with zero offsets leave the bitmap unchanged.
     */
    public static Bitmap applyColorMatrix(Bitmap sourceBitmap,
                                            float[] rowRed, float[] rowGreen, float[] rowBlue, float[] rowAlpha, float[] offset) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        float[] colorMatrix = {
                rowRed[0],   rowRed[1],   rowRed[2],   rowRed[3],   offset[0],
                rowGreen[0], rowGreen[1], rowGreen[2], rowGreen[3], offset[1],
                rowBlue[0],  rowBlue[1],  rowBlue[2],  rowBlue[3],  offset[2],
                rowAlpha[0], rowAlpha[1], rowAlpha[2], rowAlpha[3], offset[3]
        };
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * clampMinimum and clampMaximum each need at least 4 values; they are packed in array order
     * into the script's minVector and maxVector.
     */
    public static Bitmap clampColors(Bitmap sourceBitmap, float[] clampMinimum, float[] clampMaximum) {
        RenderScript baseSection = RenderScript.create(KonyMain.getAppContext());
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        Allocation inAlloc = Allocation.createFromBitmap(baseSection, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, 128);
        inAlloc.copyFrom(sourceBitmap);

        Allocation outAlloc = Allocation.createTyped(baseSection, inAlloc.getType(), 128);

        Float4 minVector = new Float4(clampMinimum[0], clampMinimum[1], clampMinimum[2], clampMinimum[3]);
        Float4 maxVector = new Float4(clampMaximum[0], clampMaximum[1], clampMaximum[2], clampMaximum[3]);
        ScriptC_ColorClamp script = new ScriptC_ColorClamp(baseSection);
        script.set_minVector(minVector);
        script.set_maxVector(maxVector);
        script.forEach_root(inAlloc, outAlloc);
        outAlloc.copyTo(resultBitmap);

        script.destroy();
        baseSection.destroy();
        return resultBitmap;
    }

}
