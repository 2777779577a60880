/*
 * Wraps a bitmap so that its intrinsic size is its pixel size scaled from the 160 dpi baseline to
 * the device's default density, unless the SDK version is below 4. The pixel size is recorded at
 * construction, and the target density is computed once, when the class loads. A nested constant
 * state holds the same bitmap and a changing-configurations mask, and it makes fresh instances of
 * this drawable from that bitmap.
 */
package com.solvavo.api.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;

/**
 * The purpose of this class is to implement getIntrinsicHeight/getIntrinsicWidth
 * in accordance with Android density scaling rules.
 */
public class CustomBitmapDrawable extends BitmapDrawable {
    private BitmapConstantState constantState;
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    // Loads a runtime support class; a missing class is tolerated.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Worked once at class initialisation, so a density change later in the process does not reach
     * it.
     */
    private static int TARGET_DENSITY = getDefaultDensity();


    public CustomBitmapDrawable (Bitmap bitmap) {
        super(bitmap);
        constantState = new BitmapConstantState(bitmap);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }


    /**
     * With equal densities the size is returned unchanged, which skips the arithmetic.
     */
    public static int scaleFromDensity(int size, int sdensity, int tdensity) {
        if (sdensity == tdensity) {
            return size;
        }

        // Scale by tdensity / sdensity, rounding to nearest.
        return (size * tdensity + (sdensity >> 1)) / sdensity;
    }

    public static int getDefaultDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        // Rounds to the nearest dpi value.
        return (int)(metrics.density * 160f + 0.5f);
    }

    /**
     * Every call returns the same state object, first copying this drawable's current
     * changing-configurations mask into it.
     */
    public final ConstantState getConstState() {
        constantState.changingConfigurations = super.getChangingConfigurations();
        return constantState;
    }

    @Override
    public int getIntrinsicHeight() {
        if (getBitmap() == null) return -1;
        // Below SDK version 4 the framework's own density handling is used. Otherwise the pixel
        // size recorded in the constructor is scaled from the 160 dpi default to the target
        // density.
        if (KonyMain.mSDKVersion < 4) {
            return super.getIntrinsicHeight();
        } else {
            return scaleFromDensity(bitmapHeight, DisplayMetrics.DENSITY_DEFAULT, TARGET_DENSITY);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (getBitmap() == null) return -1;
        if (KonyMain.mSDKVersion < 4) {
            return super.getIntrinsicWidth();
        } else {
            return scaleFromDensity(bitmapWidth, DisplayMetrics.DENSITY_DEFAULT, TARGET_DENSITY);
        }
    }

    /**
     * Holds the bitmap by reference, so every drawable made from it shares that bitmap.
     */
    public static final class BitmapConstantState extends ConstantState {
        public int changingConfigurations;
        public Bitmap bitmap;

        // Loads a runtime support class; a missing class is tolerated.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        public BitmapConstantState(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Copies the bitmap reference and the configuration mask from the given state.
         */
        public BitmapConstantState(BitmapConstantState bitmapFactory) {
            this(bitmapFactory.bitmap);
            changingConfigurations = bitmapFactory.changingConfigurations;
        }

        @Override
        public Drawable newDrawable() {
            // The new drawable creates its own state, whose mask starts at zero.
            return new CustomBitmapDrawable(bitmap);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }
}
