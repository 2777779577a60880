// Stand-in for the Huawei Map Kit SDK (not served by any registry): the image of a marker.
package com.huawei.hms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The image (a resource is decoded with the map's context), or null for the default marker. */
    public Bitmap getBitmap(Context context) {
        return bitmap != null || resourceId == 0 ? bitmap : BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /** Hue of the default marker. */
    public float getHue() {
        return hue;
    }
}
