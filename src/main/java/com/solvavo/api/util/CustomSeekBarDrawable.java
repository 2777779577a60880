package com.solvavo.api.util;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import app.bridge.CenteredLayerDrawable;

/**
 * Track of a slider on platforms before M: the skin's background and progress drawables (the
 * progress clipped by the level), each falling back to the matching layer of the slider's current
 * track, laid one over the other with the given thickness, centred in the bounds.
 */
public class CustomSeekBarDrawable extends CenteredLayerDrawable {

    public CustomSeekBarDrawable(Drawable current, Drawable progress, Drawable background, int thickness) {
        super(new Drawable[] {
                background != null ? background : layerOf(current, android.R.id.background),
                progress != null ? new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)
                        : layerOf(current, android.R.id.progress)}, thickness);
        setId(0, android.R.id.background);
        setId(1, android.R.id.progress);
    }

    private static Drawable layerOf(Drawable current, int id) {
        Drawable layer = current instanceof LayerDrawable ? ((LayerDrawable) current).findDrawableByLayerId(id) : null;
        return layer != null ? layer : (current != null ? current : new android.graphics.drawable.ColorDrawable(0));
    }
}
