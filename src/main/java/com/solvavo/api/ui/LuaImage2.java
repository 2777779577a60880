package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.imageprocessing.Image;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of an image: its view is a KonyImage2 showing the image of the src property,
 * cropped, kept in its aspect ratio or fitted as imageScaleMode says. A new src or scale mode shows on the live view.
 */
public class LuaImage2 extends LuaWidget {
    public static final String ATTR_IMAGE_SOURCE = "src";
    public static final String ATTR_IMAGE_SCALE_MODE = "imageScaleMode";
    public static final String ATTR_IS_IMAGE_ATTACHED = "isImageAttached";

    private KonyImage2 imageView;

    public LuaImage2(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getImage2Defaults());
    }

    public LuaImage2(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        Object value;
        if ((value = basicConfig.getTable(ATTR_IMAGE_SOURCE)) != LuaNil.nil) {
            super.setTable(ATTR_IMAGE_SOURCE, value);
        }
        if (layoutConfig != null && (value = layoutConfig.getTable(ATTR_IMAGE_SCALE_MODE)) != LuaNil.nil) {
            super.setTable(ATTR_IMAGE_SCALE_MODE, value);
        } else if ((value = basicConfig.getTable(ATTR_IMAGE_SCALE_MODE)) != LuaNil.nil) {
            super.setTable(ATTR_IMAGE_SCALE_MODE, value);
        }
    }

    /**
     * The image object of an XML drawable of the app (a vector or shape in res/drawable, which is
     * no bitmap), drawn at its own size; null when the app has no drawable of that name.
     */
    public static Image getImageFromXML(Object name, Object jsObject, Object xml) {
        Drawable drawable = KonySkin.getImageDrawable(name.toString());
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new Image(bitmap, 0L);
    }

    /** The empty model a clone starts from (createClone). */
    private LuaImage2() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaImage2());
    }

    @Override
    public String getType() {
        return "Image2";
    }

    @Override
    public View getWidget() {
        if (imageView == null) {
            imageView = new KonyImage2(KonyMain.getActContext());
            widgetState = KONY_WIDGET_RESTORE;
            applyScaleMode(super.getTable(ATTR_IMAGE_SCALE_MODE));
            applySource(super.getTable(ATTR_IMAGE_SOURCE));
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                imageView.setVisibility(((Boolean) visible) ? View.VISIBLE : View.GONE);
            }
        }
        return imageView;
    }

    /** The image view itself (what a row shows as its check image). */
    public View getKonyWidget() {
        return getWidget();
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || imageView == null) {
            return;
        }
        if (ATTR_IMAGE_SOURCE.equals(key)) {
            applySource(value);
        } else if (ATTR_IMAGE_SCALE_MODE.equals(key)) {
            applyScaleMode(value);
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void cleanup() {
        if (imageView != null) {
            imageView.cleanup();
            imageView = null;
        }
        super.cleanup();
    }

    private void applySource(Object src) {
        if (src instanceof String) {
            imageView.setImageUri((String) src);
        } else if (src == null || src == LuaNil.nil) {
            imageView.setImageUri(null);
        } else {
            imageView.setImageObjectDrawable(src);
        }
    }

    private void applyScaleMode(Object mode) {
        // The scale modes of the image widgets (see KonyHImageStrip2): crop, keep the aspect
        // ratio, or fit to the widget's size.
        int scaleMode = mode instanceof Double ? ((Double) mode).intValue() : KonyHImageStrip2.IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO;
        if (scaleMode == KonyHImageStrip2.IMAGE_SCALE_MODE_CROP) {
            imageView.cropToDimensions();
        } else if (scaleMode == KonyHImageStrip2.IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS) {
            imageView.fitToDimensions();
        } else {
            imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        }
    }
}
