/*
 * Applies image filters to Android Bitmaps, with every public method writing its result into a
 * newly created Bitmap. The blur, convolution, clamp and brightness methods run on RenderScript:
 * each creates its own context from KonyMain's application context, loads the bitmap into an input
 * Allocation, runs a kernel into an output Allocation of the same type, copies that back, then
 * destroys the script and the context. colorMatrix and compositing draw through Canvas and Paint
 * instead. No state is shared between calls, so the methods can be called in any order.
 */
package com.solvavo.api.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicConvolve5x5;
import android.renderscript.Type;

import com.solvavo.android.KonyMain;
import com.solvavo.rs.ScriptC_Brightness;
import com.solvavo.rs.ScriptC_ColorClamp;
import com.solvavo.rs.ScriptC_Convolve;

public class ImageFilterUtils {

    static {
        // Class probe; a missing class is ignored.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    /**
     * Box blur through a custom kernel that is iterated over an index grid, not over the pixels.
     * Each index cell packs its pixel position as x << 16 | y, so the kernel can find the centre
     * and read neighbours from pixelAlloc within the given radius. For example, pixel (3, 2) is
     * stored as 196608 | 2 = 196610.
     */
    public static Bitmap boxBlur(Bitmap toTransform, int size) {
        int height = toTransform.getHeight();
        int width = toTransform.getWidth();
        RenderScript rs = RenderScript.create(KonyMain.getAppContext());
        Allocation tmpIn = Allocation.createFromBitmap(rs, toTransform, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SHARED);
        tmpIn.copyFrom(toTransform);
        ScriptC_Convolve mScript = new ScriptC_Convolve(rs);
        mScript.set_width(width);
        mScript.set_height(height);
        mScript.set_radius(size);
        // The forEach input is the index grid, so the kernel can reach the real pixels only
        // through this global.
        mScript.set_pixelAlloc(tmpIn);
        Type.Builder tbIndex = new Type.Builder(rs, Element.U32(rs));
        tbIndex.setX(toTransform.getWidth());
        tbIndex.setY(toTransform.getHeight());
        Allocation index = Allocation.createTyped(rs, tbIndex.create(), Allocation.USAGE_SCRIPT);
        int max = toTransform.getWidth() * toTransform.getHeight();
        int[] indexA = new int[max];
        int i = 0;
        // Row-major fill with x varying fastest, so i equals y * width + x, which is the order
        // copy2DRangeFrom expects for a width × height range.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                indexA[i] = x << 16 | y;
                i += 1;
            }
        }
        index.copy2DRangeFrom(0, 0, toTransform.getWidth(), toTransform.getHeight(), indexA);
        Bitmap retValue = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), toTransform.getConfig());
        // Typed like the input, so copyTo writes into retValue with the same size and pixel
        // layout.
        Allocation out = Allocation.createTyped(rs, tmpIn.getType(), Allocation.USAGE_SHARED);
        mScript.forEach_root(index, out);
        out.copyTo(retValue);
        mScript.destroy();
        rs.destroy();
        return retValue;
    }

    /**
     * The intrinsic is created for U8_4 elements, which means 4-byte-per-pixel bitmaps such as
     * ARGB_8888. The platform blur accepts a radius only in the range (0, 25] and throws for any
     * other value.
     */
    public static Bitmap gaussianBlur(Bitmap sourceBitmap, int radius) {
        RenderScript rs = RenderScript.create(KonyMain.getAppContext());
        Allocation input = Allocation.createFromBitmap(rs, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.forEach(output);
        Bitmap retValue = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        output.copyTo(retValue);
        scriptIntrinsicBlur.destroy();
        rs.destroy();
        return retValue;
    }

    /**
     * Builds Android's 4x5 colour matrix: row1 to row4 hold the R, G, B and A multipliers for the
     * red, green, blue and alpha outputs, and row5 supplies the offset column, so row5[i] is added
     * to output channel i. Every array needs at least four elements. For example, identity rows
     * with row5 = {50, 0, 0, 0} add 50 to red on the 0–255 scale.
     */
    public static Bitmap colorMatrix(Bitmap myBitmap, float[] row1, float[] row2, float[] row3, float[] row4, float[] row5 )
    {
        Bitmap bmOut = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), myBitmap.getConfig());

        Canvas c=new Canvas(bmOut);
        Paint paint=new Paint();
        float[] colorMatrix=new float[]{
                row1[0], row1[1], row1[2], row1[3], row5[0],
                row2[0], row2[1], row2[2], row2[3], row5[1],
                row3[0], row3[1], row3[2], row3[3], row5[2],
                row4[0], row4[1], row4[2], row4[3], row5[3]
        };

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorFilter);

        // Drawing at the origin onto a bitmap of the same size applies the filter to every pixel
        // exactly once.
        c.drawBitmap(myBitmap, 0, 0, paint);
        return bmOut;
    }

    /**
     * A strength of 1 picks a 3x3 kernel and 2 picks a 5x5 kernel. Any other value leaves
     * coefficients null, and convolveBitmap returns null. Both kernels sum to 0 (8 − 8 and 24 −
     * 24), so flat regions turn black and only intensity changes remain.
     */
    public static Bitmap edgeDetection(Bitmap toTransform, int strength) {
        float[] coefficients = null;
        if (strength == 1) {
            coefficients = new float[]{
                    -1, -1, -1,
                    -1, 8, -1,
                    -1, -1, -1};
        } else if (strength == 2) {
            coefficients = new float[]{
                    -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1,
                    -1, -1, 24, -1, -1,
                    -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1};
        }
        return convolveBitmap(toTransform, coefficients, strength);
    }

    /**
     * Both kernels sum to 1 (5 − 4 and 21 − 20), so overall brightness is kept while the centre is
     * set against its neighbours. Strengths other than 1 or 2 give null.
     */
    public static Bitmap sharpen(Bitmap toTransform, int strength) {
        float[] coefficients = null;
        if (strength == 1) {
            coefficients = new float[]{
                    0, -1, 0,
                    -1, 5, -1,
                    0, -1, 0};
        } else if (strength == 2) {
            coefficients = new float[]{
                    0, -1, -1, -1, 0,
                    -1, -1, -1, -1, -1,
                    -1, -1, 21, -1, -1,
                    -1, -1, -1, -1, -1,
                    0, -1, -1, -1, 0};
        }
        return convolveBitmap(toTransform, coefficients, strength);
    }

    /**
     * Both kernels are antisymmetric around the centre and sum to 1 (for the 5x5, the rows sum to
     * −6, −4, 1, 4 and 6), which lights one diagonal side of each edge and darkens the other.
     * Strengths other than 1 or 2 give null.
     */
    public static Bitmap emboss(Bitmap toTransform, int strength) {
        float[] coefficients = null;
        if (strength == 1) {
            coefficients = new float[]{
                    -2, -1, 0,
                    -1, 1, 1,
                    0, 1, 2};
        } else if (strength == 2) {
            coefficients = new float[]{
                    -3, -2, -1, 0, 0,
                    -2, -1, -1, 0, 0,
                    -1, -1, 1, 1, 1,
                    0, 0, 1, 1, 2,
                    0, 0, 1, 2, 3};
        }
        return convolveBitmap(toTransform, coefficients, strength);
    }

    /**
     * The strength must match the kernel size: 1 expects 9 coefficients for the 3x3 intrinsic and
     * 2 expects 25 for the 5x5 one. For any other strength, the method returns null before any
     * RenderScript context is created, so nothing is left to destroy.
     */
    private static Bitmap convolveBitmap(Bitmap toTransform, float[] coefficients, int strength) {
        RenderScript rs;
        Allocation input;
        Allocation output;
        Bitmap retValue;
        if (strength == 1) {
            rs = RenderScript.create(KonyMain.getAppContext());
            input = Allocation.createFromBitmap(rs, toTransform, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            retValue = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), toTransform.getConfig());
            ScriptIntrinsicConvolve3x3 convolution = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            convolution.setCoefficients(coefficients);
            convolution.setInput(input);
            convolution.forEach(output);
            output.copyTo(retValue);
            convolution.destroy();
        } else if (strength == 2) {
            rs = RenderScript.create(KonyMain.getAppContext());
            input = Allocation.createFromBitmap(rs, toTransform, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            retValue = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), toTransform.getConfig());
            ScriptIntrinsicConvolve5x5 convolution = ScriptIntrinsicConvolve5x5.create(rs, Element.U8_4(rs));
            convolution.setCoefficients(coefficients);
            convolution.setInput(input);
            convolution.forEach(output);
            output.copyTo(retValue);
            convolution.destroy();
        } else {
            return null;
        }
        // Shared cleanup for both branches, reached only after one of them has created rs.
        rs.destroy();
        return retValue;
    }

    /**
     * minArray and maxArray each need at least four elements. Elements 0 to 3 are packed into
     * Float4 vectors and handed to the ColorClamp kernel as its minVector and maxVector globals.
     */
    public static Bitmap colorClamp(Bitmap imageData, float[] minArray, float[] maxArray) {
        RenderScript mRender = RenderScript.create(KonyMain.getAppContext());
        Bitmap retValue = Bitmap.createBitmap(imageData.getWidth(), imageData.getHeight(), imageData.getConfig());

        Allocation input = Allocation.createFromBitmap(mRender, imageData, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SHARED);
        input.copyFrom(imageData);
        Allocation retValueArray = Allocation.createTyped(mRender, input.getType(), Allocation.USAGE_SHARED);

        Float4 minValue = new Float4(minArray[0], minArray[1], minArray[2], minArray[3]);
        Float4 maxValue = new Float4(maxArray[0], maxArray[1], maxArray[2], maxArray[3]);

        ScriptC_ColorClamp colorClampingScript = new ScriptC_ColorClamp(mRender);
        colorClampingScript.set_minVector(minValue);
        colorClampingScript.set_maxVector(maxValue);
        colorClampingScript.forEach_root(input, retValueArray);
        retValueArray.copyTo(retValue);
        colorClampingScript.destroy();
        mRender.destroy();
        return retValue;
    }

    /**
     * Uses the short createFromBitmap overload and passes fraction unchanged to the Brightness
     * kernel, which maps each input pixel into an output Allocation of the same type.
     */
    public static Bitmap adjustBrightness(Bitmap sourceBitmap, float fraction) {
        Bitmap ret;
        RenderScript mRender;
        Allocation input, retValueArray;

        mRender = RenderScript.create(KonyMain.getAppContext());
        input = Allocation.createFromBitmap(mRender, sourceBitmap);
        input.copyFrom(sourceBitmap);

        retValueArray = Allocation.createTyped(mRender, input.getType());

        ScriptC_Brightness mScript = new ScriptC_Brightness(mRender);
        mScript.set_fraction(fraction);
        mScript.forEach_root(input, retValueArray);

        ret = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        retValueArray.copyTo(ret);

        mScript.destroy();
        mRender.destroy();
        return ret;
    }

    /**
     * The result takes bm1's size and is always ARGB_8888, whatever the inputs' configs. bm1 is
     * drawn plainly first so that it becomes the destination, then bm2 is drawn as the source with
     * the given Porter-Duff mode. Swapping this order swaps the roles of source and destination in
     * the mode. Any part of bm2 beyond bm1's bounds is clipped.
     */
    public static Bitmap compositing(Bitmap bm1, Bitmap bm2, PorterDuff.Mode mode) {
        Bitmap result = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        mCanvas.drawBitmap(bm1, 0, 0, null);
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(mode));
        mCanvas.drawBitmap(bm2, 0, 0, mPaint);
        return result;
    }
}
