package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Image view of the Image2 family (image strip 2, gallery 2, slot view 2, collection and segment
 * rows). Remote images it has loaded are kept in a shared cache, so that a recycled row shows its
 * image again at once; cleanCache empties it when the app is reset.
 */
public class KonyImage2 extends KonyImage {
    private static final HashMap<String, Drawable> remoteImages = new HashMap<String, Drawable>();

    public KonyImage2(Context context) {
        super(context);
    }

    public static void cleanCache() {
        synchronized (remoteImages) {
            remoteImages.clear();
        }
    }

    @Override
    protected Drawable getCachedImage(String url) {
        synchronized (remoteImages) {
            Drawable drawable = remoteImages.get(url);
            return drawable != null && drawable.getConstantState() != null
                    ? drawable.getConstantState().newDrawable() : drawable;
        }
    }

    @Override
    protected void putCachedImage(String url, Drawable drawable) {
        synchronized (remoteImages) {
            remoteImages.put(url, drawable);
        }
    }
}
