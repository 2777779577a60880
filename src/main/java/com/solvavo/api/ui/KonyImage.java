package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

/**
 * Image view of the image strips, galleries, slot views and segments. setImageUri shows a local
 * image (a resource or a packaged image, through KonySkin) at once, or loads an http(s) image on a
 * worker thread, showing the default image meanwhile and the error image when the load fails.
 * getViewObject wraps the image in its own LinearLayout, made on first use, that takes the
 * margins and alignment; a caller that adds the image itself (an adapter) never asks for it.
 */
public class KonyImage extends ImageView {
    private LinearLayout container;
    private LinearLayout.LayoutParams containerParams;
    private int[] margins;
    private int align = Gravity.CENTER;
    private boolean fillParentWidth;
    private boolean fillParentHeight;
    private Object defaultImage;
    private Object errorImage;
    private String imageUri;
    /** Counts the loads; a finished load whose number is no longer current is dropped. */
    private int loadCount;
    /** What the view shows for the current image: while it loads, the default image; when it failed, the error image. */
    private boolean loading;
    private boolean failed;

    public KonyImage(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImageUri(String uri) {
        imageUri = uri;
        final int load = ++loadCount;
        loading = false;
        failed = false;
        if (uri == null || uri.length() == 0) {
            loading = true;
            setImageDrawable(getPlaceholder(defaultImage));
            return;
        }
        if (!isRemote(uri)) {
            Drawable drawable = KonySkin.getImageDrawable(uri);
            failed = drawable == null;
            setImageDrawable(drawable != null ? drawable : getPlaceholder(errorImage));
            return;
        }
        Drawable cached = getCachedImage(uri);
        if (cached != null) {
            setImageDrawable(cached);
            return;
        }
        loading = true;
        setImageDrawable(getPlaceholder(defaultImage));
        final String url = uri;
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = toDrawable(KonySkin.getImageDrawableFromNetwork(url));
                if (drawable != null) {
                    putCachedImage(url, drawable);
                }
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loadCount) {
                            loading = false;
                            failed = drawable == null;
                            setImageDrawable(drawable != null ? drawable : getPlaceholder(errorImage));
                        }
                    }
                });
            }
        }, "KonyImageLoader");
        loader.start();
    }

    /** Loads the current image again. */
    public void refresh() {
        setImageUri(imageUri);
    }

    public String getImageUri() {
        return imageUri;
    }

    /** The image shown while an image loads; given during a load, it shows at once. */
    public void setDefaultImage(String image) {
        defaultImage = image;
        if (loading) {
            setImageDrawable(getPlaceholder(image));
        }
    }

    public void setDefaultImage(Drawable image) {
        defaultImage = image;
        if (loading) {
            setImageDrawable(image);
        }
    }

    /** The image shown when an image fails to load; given after a failure, it shows at once. */
    public void setErrorImage(String image) {
        errorImage = image;
        if (failed) {
            setImageDrawable(getPlaceholder(image));
        }
    }

    public void setErrorImage(Drawable image) {
        errorImage = image;
        if (failed) {
            setImageDrawable(image);
        }
    }

    /** Margins in left, top, right, bottom order, applied on the container. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /** Gravity of the image inside its container. */
    public void setAlign(int align) {
        this.align = align;
    }

    /** Makes the container fill its parent's width and/or height. */
    public void setParentLayout(boolean fillWidth, boolean fillHeight) {
        fillParentWidth = fillWidth;
        fillParentHeight = fillHeight;
        if (container != null) {
            applyLayout();
        }
    }

    /** Keeps the image's aspect and crops it to the view's size. */
    public void cropToDimensions() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Stretches the image to the view's size. */
    public void fitToDimensions() {
        setScaleType(ScaleType.FIT_XY);
    }

    /** Shows an image object of the script (see KonySkin.getImageObjectDrawable). */
    public void setImageObjectDrawable(Object image) {
        imageUri = null;
        loadCount++;
        loading = false;
        failed = false;
        setImageDrawable(KonySkin.getImageObjectDrawable(image));
    }

    /** Padding in left, top, right, bottom order. */
    public void setPadding(int[] padding) {
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    public void setAccessibilityHint(String hint) {
        setContentDescription(hint);
    }

    public void applyLayout() {
        if (container == null) {
            return;
        }
        if (containerParams == null) {
            containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        containerParams.width = fillParentWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        containerParams.height = fillParentHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (margins != null) {
            containerParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        }
        container.setLayoutParams(containerParams);
        container.setGravity(align);
    }

    /** The view to add to a parent: the container holding this image. */
    public View getViewObject() {
        if (container == null) {
            container = new LinearLayout(getContext());
            container.addView(this);
            applyLayout();
        }
        return container;
    }

    /** Stops a pending load from being shown and lets go of the image. */
    public void cleanup() {
        loadCount++;
        loading = false;
        failed = false;
        setImageDrawable(null);
    }

    protected Drawable getCachedImage(String url) {
        return null;
    }

    protected void putCachedImage(String url, Drawable drawable) {
    }

    private static boolean isRemote(String uri) {
        String lower = uri.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static Drawable getPlaceholder(Object image) {
        if (image instanceof Drawable) {
            return (Drawable) image;
        }
        return image instanceof String ? KonySkin.getImageDrawable((String) image) : null;
    }

    /** The network load gives a drawable, or the bytes of a GIF (shown by its first frame). */
    private Drawable toDrawable(Object image) {
        if (image instanceof Drawable) {
            return (Drawable) image;
        }
        if (image instanceof byte[]) {
            byte[] bytes = (byte[]) image;
            android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
        }
        return null;
    }
}
