/*
 * A BitmapDrawable whose reported intrinsic size is the bitmap's pixel size, scaled from 160 dpi
 * to a default density that is computed once when the class loads. A BitmapState holds the bitmap
 * and changing configurations, so drawables made through newDrawable share the same Bitmap.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;

public class DensityBitmapDrawable extends BitmapDrawable {
    private static int defaultDensity;
    private DensityBitmapDrawable.BitmapState constantState;
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    public DensityBitmapDrawable(Bitmap bmp) {
        super(bmp);
        this.constantState = new DensityBitmapDrawable.BitmapState(bmp);
        // Pixel sizes are captured once here; later changes to the drawable's bitmap do not update
        // them.
        this.intrinsicWidth = bmp.getWidth();
        this.intrinsicHeight = bmp.getHeight();
    }

    public int getIntrinsicWidth() {
        if(this.getBitmap() == null) {
            return -1;
        } else {
            // When KonyMain.sdkVersion is below 4, the BitmapDrawable size is used. Otherwise the pixel
            // size is treated as 160 dpi and scaled to defaultDensity.
            return KonyMain.sdkVersion < 4?super.getIntrinsicWidth():scaleForDensity(this.intrinsicWidth, 160, defaultDensity);
        }
    }

    public int getIntrinsicHeight() {
        if(this.getBitmap() == null) {
            return -1;
        } else {
            return KonyMain.sdkVersion < 4?super.getIntrinsicHeight():scaleForDensity(this.intrinsicHeight, 160, defaultDensity);
        }
    }

    /**
     * Copies the current changing configurations into the shared state before handing it out, so
     * drawables created from it report the same value.
     */
    public final ConstantState getDensityConstantState() {
        this.constantState.changingConfigurations = this.getChangingConfigurations();
        return this.constantState;
    }

    public static int scaleForDensity(int size, int sdensity, int tdensity) {
        // Rounds to the nearest integer by adding half the source density before dividing; for
        // example, size 100 from 160 to 480 gives (48000 + 80) / 160 = 300.
        return sdensity == tdensity?size:(size * tdensity + (sdensity >> 1)) / sdensity;
    }

    static int computeDefaultDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        // Rounds density times 160 to the nearest integer, so a density of 3.0 gives 480.
        return (int)(metrics.density * 160.0F + 0.5F);
    }

    static {
        // Runs once per class load, so every instance scales to the same target density.
        defaultDensity = computeDefaultDensity();
    }

    static final class BitmapState extends ConstantState {
        Bitmap bitmap;
        int changingConfigurations;

        BitmapState(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Drawable newDrawable() {
            return new DensityBitmapDrawable(this.bitmap);
        }

        public int getChangingConfigurations() {
            return this.changingConfigurations;
        }
    }
}
