/*
 * Wraps image data held in a RawBytes and lets script code build it from bitmaps, raw bytes,
 * skins, other images or rendered widgets. The image can then be measured, cropped, split into
 * tiles, scaled, rotated, re-encoded, saved to the device gallery or looked up there. Most
 * constructors end in validate, which decodes the data once and stores the decoded bitmap back as
 * a new RawBytes, so later operations mostly start from a bitmap. Width, height and MIME type are
 * cached in fields that decodeBitmap overwrites on every call, with -1 meaning not yet known.
 * Gallery writes check parameters and permissions on the calling thread, then pass the bitmap to a
 * GalleryWriter thread, whose outcome reaches script callbacks as messages posted to the Lua
 * handler.
 */
package app.bridge;

import android.app.RecoverableSecurityException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import views.CacheableView;

public class KonyImage extends com.solvavo.js.api.KonyJSObject {
    /**
     * Current image data; every editing method swaps in a new RawBytes instead of changing this
     * one in place.
     */
    private RawBytes rawBytes;
    /**
     * Cached pixel width; -1 means unknown and makes getWidth decode bounds first. decodeBitmap
     * rewrites it on every call, and compress resets it to -1 because it replaces the data with
     * encoded bytes.
     */
    private int width = -1;
    private int height = -1;
    /**
     * MIME type reported by the last decodeBitmap call; it stays null for data already held as a
     * Bitmap, which encode treats as needing re-encoding.
     */
    private String mimeType;

    /**
     * Wraps the bitmap with offset 0 and relies on validate to decode it, or to reject it with a
     * LuaError when it cannot be read.
     */
    public KonyImage(Bitmap bitmap, long callback) {
        rawBytes = new RawBytes(bitmap, 0);
        jsObject = callback;
        validate();
    }

    /**
     * The given RawBytes is kept only until validate swaps in a RawBytes around the decoded
     * bitmap; a null argument makes validate throw.
     */
    public KonyImage(RawBytes rawBytes, long callback) {
        this.rawBytes = rawBytes;
        jsObject = callback;
        validate();
    }

    /**
     * Renders the whole widget view into a new bitmap on the calling thread. Unlike most
     * constructors it skips validate, so width and height stay -1 until first asked for.
     */
    public KonyImage(LuaWidget widget, long callback) {
        final LuaWidget luaWidget = widget;
    	int state = luaWidget.getWidgetState();
        // Only a widget that is not in the KONY_WIDGET_BACKUP state has a view to draw; otherwise
        // LuaError 1001 is thrown before anything is touched.
        if(state ==LuaWidget.KONY_WIDGET_BACKUP) throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");

        Bitmap viewBitmap = null;
        View v = luaWidget.getWidget();

        try {
            // For a CacheableView the drawing cache is enabled only around taking the bitmap from
            // it, then turned off again at once.
            if(v instanceof CacheableView) {
                v.setDrawingCacheEnabled(true);
                viewBitmap = Bitmap.createBitmap(v.getDrawingCache());
                v.setDrawingCacheEnabled(false);
            }else{
                boolean mIsHardwareAccelerated = false;
                try{
                    // isHardwareAccelerated is looked up by reflection; if the lookup or the call
                    // fails, the error is logged and the view is treated as not accelerated.
                    final Method m = View.class.getMethod("isHardwareAccelerated");
                    mIsHardwareAccelerated = (Boolean)m.invoke(v);
                }catch(Exception e){
                    KonyApplication.getInstance().log(0, "Image", e.getMessage());
                }
                // For a view that is not accelerated, an invalidate is scheduled 1 ms later and
                // the layer type is set to hardware and then software around creating the target
                // bitmap, leaving the view with a software layer; the drawing itself happens below
                // in both branches.
                if(!mIsHardwareAccelerated){
                    v.postInvalidateDelayed(1);
                    v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                    v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }else{
                    viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                }
                // Drawing onto a canvas backed by the bitmap fills it with the view's current
                // content at the view's own size; a view with zero width or height makes
                // createBitmap throw, and the catch below then leads to LuaError 1000.
                Canvas c = new Canvas();
                c.setBitmap(viewBitmap);
                v.draw(c);
            }
        } catch (OutOfMemoryError e) {
            viewBitmap = null;
            KonyApplication.getInstance().log(2, "Image", "OutOfMemoryError");
        } catch (Exception e) {
            viewBitmap = null;
            KonyApplication.getInstance().log(2, "Image", e.getMessage());
        }
        if(viewBitmap != null) {
            rawBytes = new RawBytes(viewBitmap, 0);
            jsObject = callback;
        } else {
            throw new LuaError(1000, "Error", "Unable to create image from widget");
        }
    }

    /**
     * Captures only the part of the widget that is visible on screen by drawing the whole window
     * root view and cutting out the widget's global visible rectangle.
     */
    public KonyImage(LuaWidget widget, boolean snapShotOfVisiblePartOfWidget, long callback) {
        final LuaWidget luaWidget = widget;
        int state = luaWidget.getWidgetState();
        if(state ==LuaWidget.KONY_WIDGET_BACKUP) throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        View v = luaWidget.getWidget();

        // A one-element array lets the anonymous Runnable, which may only capture final locals,
        // pass the bitmap back to this thread.
        final Bitmap[] viewBitmap = new Bitmap[1];
        Rect r = new Rect();
        // getGlobalVisibleRect fills r with the visible part of the view in root coordinates and
        // returns false when none of it is visible, in which case nothing is captured.
        final boolean nonEmptyRect = v.getGlobalVisibleRect(r);

        if (nonEmptyRect) {
            final Rect offsetViewBounds = r;
            // The capture is posted to the main thread wrapped in a LatchRunnable, and this
            // constructor calls awaitCompletion on it before reading viewBitmap[0].
            Runnable uirunnable = new LatchRunnable(new Runnable() {
                public void run() {
                    try {
                        int width = offsetViewBounds.right - offsetViewBounds.left;
                        int height = offsetViewBounds.bottom - offsetViewBounds.top;

                        View srcView = KonyMain.getActContext().getWindow().getDecorView()
                                .getRootView();

                        Bitmap rootBmp = Bitmap.createBitmap(srcView.getWidth(),
                                srcView.getHeight(), Bitmap.Config.ARGB_8888);

                        Canvas rootCv =  new Canvas(rootBmp);
                        // The full root view is drawn first because the visible rectangle is in
                        // root coordinates; cutting it from this bitmap gives just the on-screen
                        // pixels, e.g. a rectangle (20,100)-(220,300) yields a 200x200 bitmap
                        // starting at x 20, y 100.
                        srcView.draw(rootCv);

                        viewBitmap[0] = Bitmap.createBitmap(rootBmp, offsetViewBounds.left,
                                offsetViewBounds.top, width, height);
                    } catch (OutOfMemoryError e) {
                        KonyApplication.getInstance().log(2, "Image", "OutOfMemoryError");
                        viewBitmap[0] = null;
                    } catch (Exception e) {
                        KonyApplication.getInstance().log(2, "Image", e.getMessage());
                        viewBitmap[0] = null;
                    }
                }});
            KonyMain.postToMainThread(uirunnable);
            ((LatchRunnable)uirunnable).awaitCompletion();
            if (viewBitmap[0] != null) {
                rawBytes = new RawBytes(viewBitmap[0], 0);
                jsObject = callback;
            }
        } else {
            KonyApplication.getInstance().log(2, "Image", "Cannot create image from widget that is out of bounds");
        }
    }

    /**
     * Takes the bitmap behind a skin's image drawable; any other drawable type, or a missing
     * bitmap, leaves rawBytes null, so validate throws LuaError 1000.
     */
    public KonyImage(String skinName, long callback) {
        Drawable imageDrawable = com.solvavo.api.ui.KonySkin.getImageDrawable(skinName);
        if (imageDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)imageDrawable;
            if (bitmapDrawable.getBitmap() != null) {
                rawBytes = new RawBytes(bitmapDrawable.getBitmap(), 0);
            }
        }
        jsObject = callback;
        validate();
    }

    /**
     * Starts from the other image's RawBytes, but validate immediately replaces this object's
     * reference with a new RawBytes around the decoded bitmap, so later edits to either image swap
     * only that image's data.
     */
    public KonyImage(KonyImage image, long callback) {
        rawBytes = image.rawBytes;
        jsObject = callback;
        validate();
    }

    /**
     * Fully decodes the current data and, on success, replaces rawBytes with a RawBytes wrapping
     * the decoded bitmap; a null rawBytes or a failed decode throws LuaError 1000. Width, height
     * and MIME type are refreshed as a side effect of decodeBitmap.
     */
    private void validate() {
        boolean isValidBitmap = true;
        if (rawBytes == null) {
            isValidBitmap = false;
        } else {
            Bitmap bitmap = decodeBitmap(false);
            if (bitmap == null) {
                isValidBitmap = false;
            } else {
                int contentType = rawBytes.getContentType();
                // Only content types 1003 and 1005 pass through BitmapUtil.adjustBitmap, which
                // receives the original data along with the decoded bitmap; the cached size is
                // then taken from the adjusted bitmap so it matches what gets stored.
                if(contentType == 1003 || contentType == 1005) {
                    bitmap = BitmapUtil.adjustBitmap(rawBytes.getData(), bitmap);
                    width  = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                rawBytes = new RawBytes(bitmap, 0);
            }
        }
        if (!isValidBitmap) {
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }

    /**
     * Returns the image data as a new script RawBytes, re-encoding first when the requested format
     * differs from the source: encoding 0 asks for PNG, 1 for JPEG, -1 keeps the current data.
     * Re-encoding goes through compress at full quality, so it also replaces this image's own
     * rawBytes.
     */
    public RawBytes encode(int encoding /*0 png,1 jpg,-1 same as source*/) {
        RawBytes outRawBytes;
        // A bounds-only decode is enough to learn the MIME type without allocating pixels.
        decodeBitmap(true);

        // A null MIME type counts as a mismatch for any encoding other than -1; e.g. a widget
        // snapshot encoded with 1 is compressed to JPEG at quality 100. This first test also keeps
        // the later branches from calling methods on a null mimeType.
        if ((encoding != -1) && (null == mimeType))  {
            this.compress(encoding,1.0f);
        }
        else if ((encoding == 1) && (!mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg"))) {
            this.compress(encoding,1.0f);
        }
        else if ((encoding == 0) && (!mimeType.equalsIgnoreCase("image/png"))){
            this.compress(encoding,1.0f);
        }

        // The returned object is built through the script VM from rawBytes.getData(), which after
        // a compress holds the encoded bytes.
        outRawBytes = (RawBytes)KonyJSVM.createJSObject("kony.types.RawBytes",
                new Object[] { rawBytes.getData()});

        return outRawBytes;
    }

    /**
     * Performs a full decode on every call, so callers that need the bitmap repeatedly should keep
     * the result.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = decodeBitmap(false);
        return ((bitmap == null) ? null : bitmap);
    }

    /**
     * Decodes only the bounds, and only when the size is still unknown; decodeBitmap writes the
     * field, which is why this.width is read again instead of the local copy.
     */
    public int getWidth() {
        int width = this.width;
        if (width == -1) {
            this.decodeBitmap(true);
        }

        return this.width;
    }

    /**
     * Same lazy pattern as getWidth; one bounds decode fills both width and height.
     */
    public int getHeight() {
        int height = this.height;
        if (height == -1) {
            this.decodeBitmap(true);
        }

        return this.height;
    }

    /**
     * Decodes rawBytes according to its content type and records width, height and MIME type in
     * the fields as a side effect; with boundsOnly true the platform returns no pixels, so the
     * result is null and only the fields are useful. Every call overwrites all three fields,
     * leaving -1, -1 and null when rawBytes is null or opening the stream throws.
     */
    private Bitmap decodeBitmap(boolean boundsOnly) {
        int width = -1, height = -1;
        Bitmap bitmap = null;
        String mimetype = null;

        if (rawBytes != null) {
            int contentType = rawBytes.getContentType();
            // Content type 1004 is taken as an already decoded Bitmap, so no MIME type is known
            // and boundsOnly has no effect.
            if (contentType == 1004) {
                bitmap = (Bitmap) rawBytes.getData();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }else if(contentType == 1005) {
                byte[] buf = (byte[])rawBytes.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = boundsOnly;
                bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
                width = options.outWidth;
                height = options.outHeight;
                mimetype = options.outMimeType;
            } else {
                // Any other content type is read through an input stream, which is closed in
                // finally whether or not decoding succeeds.
                InputStream is = null;
                try {
                    is = rawBytes.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = boundsOnly;
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    mimetype = options.outMimeType;
                } catch (IOException e) {
                    mimetype = null;
                    KonyApplication.getInstance().log(0, "Image", "Unable to decode bitmap bounds: " + e);
                } finally {
                    CommonUtil.safeCloseStream((Closeable) is);
                }
            }
        }
        this.width = width;
        this.height = height;
        this.mimeType= mimetype;
        return bitmap;
    }

    /**
     * Cuts the image into a grid of equal tiles and returns them as new script Image objects.
     * Counts of zero or below are raised to 1. Tile size uses integer division, so leftover pixels
     * on the right and bottom are dropped: a 100x50 image split 3 by 2 gives 33x25 tiles and loses
     * the last pixel column.
     */
    public static KonyImage[] splitTiles(KonyImage image, int noOfHorizontalImages,int noOfVerticalImage) {
        if (noOfHorizontalImages <= 0) {
            noOfHorizontalImages = 1;
        }
        if (noOfVerticalImage <= 0) {
            noOfVerticalImage = 1;
        }

        KonyImage[] retArray  = null;

        int wid  = image.getWidth();
        int hig  = image.getHeight();

        int tileWidth  = wid/noOfHorizontalImages;
        int tileHeight = hig/noOfVerticalImage;

        // each rect holds left/top and the tile width/height in right/bottom
        Rect[] rects= new Rect[noOfHorizontalImages*noOfVerticalImage];
        int k=0;
        // Tiles are ordered column by column: the outer loop walks across and the inner loop walks
        // down, so in the 3 by 2 example the offsets are (0,0), (0,25), (33,0), (33,25), (66,0),
        // (66,25).
        for(int i=0;i< noOfHorizontalImages;i++) {
            for(int j=0;j<noOfVerticalImage;j++) {
                Rect rect = new Rect();
                rect.left=i*tileWidth;
                rect.top=j*tileHeight;
                rect.right=tileWidth;
                rect.bottom= tileHeight;
                rects[k]= rect;
                k++;
            }
        }
        retArray  = cropRegions(image, rects);
        return retArray;
    }

    /**
     * Returns one new script Image per rectangle, in the same order, or null for a null image or
     * an empty rectangle array. Rectangles follow the splitTiles convention of width and height in
     * right and bottom. Any tile that cannot be cut makes decodeCrops throw, so no partial array
     * is returned.
     */
    public static KonyImage[] cropRegions(
            KonyImage image, Rect[]  rects) {

        if (image == null) return null;

        KonyImage[] retArray = null;
        if (rects == null || rects.length == 0) return retArray;


        Bitmap[] bitmaps =  decodeCrops(image.rawBytes, rects);
        int size = bitmaps.length;
        retArray = new KonyImage[size];
        for(int i= 0; i< bitmaps.length; i++ ) {
            Bitmap bitmap = bitmaps[i];
            // Each tile is wrapped first in a script RawBytes and then in a script Image.
            RawBytes rawBytes  = (RawBytes) KonyJSVM.createJSObject(
                    "kony.types.RawBytes", new Object[] {bitmap});

            KonyImage splitImage = (KonyImage) KonyJSVM.createJSObject(
                    "kony.image.Image", new Object[] {rawBytes});

            retArray[i] = splitImage;
        }
        return retArray;
    }

    /**
     * Cuts every rectangle out of the source. It works on the Bitmap directly for content type
     * 1004 and through a BitmapRegionDecoder for other types, so only the requested regions are
     * decoded.
     */
    private static Bitmap[] decodeCrops(RawBytes rawBytes, Rect[] rects) {
        Bitmap bitmap = null;
        BitmapRegionDecoder regionDecoder = null;
        int contentType = rawBytes.getContentType();

        if (contentType == 1004) {
            bitmap =(Bitmap)rawBytes.getData();
        } else if(contentType == 1005) {
            byte[] buf = (byte[])rawBytes.getData();
            try {
                // The region decoder is created with isShareable true; a failure to create it is
                // logged and turned into LuaError 1000.
                regionDecoder = BitmapRegionDecoder.newInstance(buf, 0, buf.length, true);
            } catch (IOException e) {
                KonyApplication.getInstance().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
        }else{
            InputStream is = null;
            try {
                is = rawBytes.getInputStream();
                regionDecoder = BitmapRegionDecoder.newInstance(is, true);
            } catch (IOException e) {
                KonyApplication.getInstance().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            } finally {
                CommonUtil.safeCloseStream((Closeable) is);
            }
        }
        // With neither a bitmap nor a decoder there is nothing to cut from, so the crop fails with
        // LuaError 1000.
        if (bitmap == null && regionDecoder == null) {
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        }

        Bitmap[] bitmaps  = null;
        int noOfImages = rects.length;
        bitmaps = new Bitmap[noOfImages];
        for (int i = 0; i < noOfImages; i++) {
            Rect rect= rects[i];
            Bitmap bmp = null;
            if (bitmap != null){
                // Bitmap.createBitmap takes x, y, width and height, which matches the rectangle
                // convention directly; a rectangle reaching past the bitmap makes it throw
                // IllegalArgumentException, which is not caught here.
                bmp = Bitmap.createBitmap(bitmap,rect.left, rect.top, rect.right, rect.bottom);
            }else if(regionDecoder != null) {
                // decodeRegion needs absolute edges, so right and bottom are rebuilt from the
                // stored width and height: (33,25,33,25) becomes (33,25,66,50).
                bmp = regionDecoder.decodeRegion(new Rect(rect.left, rect.top,
                        rect.left+ rect.right,rect.top+ rect.bottom), null);
            }
            if (bmp == null) {
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }

            bitmaps[i] = bmp;
        }
        return bitmaps;
    }

    /**
     * Crops in place. The Rect is built as (x, y, width, height) to follow the same convention, so
     * crop(10, 20, 50, 40) keeps the 50x40 area starting at x 10, y 20. The image is replaced with
     * the cropped bitmap and the size fields are updated.
     */
    public void crop(int x, int y, int width, int height) {
        Rect rect = new Rect(x, y, width, height);
        Bitmap[] bmps  = decodeCrops(rawBytes, new Rect[] {rect});
        Bitmap croppedBmp = bmps[0];
        if (croppedBmp == null) {
            throw new LuaError(1000, "Error", "Failed to crop image");
        } else {
            rawBytes = new RawBytes(croppedBmp, 0);
            this.width = croppedBmp.getWidth();
            this.height = croppedBmp.getHeight();
        }
    }

    /**
     * Scales both axes by the same factor with filtering enabled; e.g. 200x100 scaled by 0.5
     * becomes 100x50. The source must decode, and the result replaces the image data and cached
     * size.
     */
    public void scale(float scalingFactor) {

        Bitmap inputbitmap  = decodeBitmap(false);
        if (inputbitmap  == null) {
            throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
        }

        Matrix m  = new Matrix();

        m.setScale(scalingFactor, scalingFactor);
        Bitmap outbitmap = Bitmap.createBitmap(inputbitmap, 0, 0, inputbitmap.getWidth(),
                inputbitmap .getHeight(), m, true);
        if (outbitmap == null) {
            throw new LuaError(1000, "Error", "Failed to scale image.");
        } else {
            rawBytes = new RawBytes(outbitmap,0);
            this.width = outbitmap.getWidth();
            this.height = outbitmap.getHeight();
        }
    }

    /**
     * Re-encodes the image in memory. Going by the code, quality picks the format, 0 for PNG and
     * any other value for JPEG, while compressionRatio, clamped to 0..1, becomes the 0..100
     * quality, so 0.755 gives 75.
     */
    public void compress(int quality, float compressionRatio) {
        Bitmap inputbitmap = decodeBitmap(false);
        if (inputbitmap == null) {
            throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressionQuality = Bitmap.CompressFormat.JPEG;

        if (compressionRatio > 1) {
            compressionRatio = 1;
        } else if (compressionRatio <0) {
            compressionRatio = 0;
        }


        // PNG is lossless, so the platform ignores the quality number in that case.
        if (quality == 0) {
            compressionQuality = Bitmap.CompressFormat.PNG;
        }

        boolean isSuccess = inputbitmap.compress(compressionQuality,
                (int)(compressionRatio*100),baos);
        if (!isSuccess) {
            throw new LuaError(1000, "Error", "Failed to compress image.");
        } else {
            // The data becomes encoded bytes and the cached size is cleared to -1, so the next
            // getWidth or getHeight decodes the bounds again.
            rawBytes = new RawBytes(baos.toByteArray(), 0);
            width = -1;
            height = -1;
        }
    }

    /**
     * Rotates the image in place by params[1] degrees. params must hold at least two entries, or
     * LuaError 100 is thrown, and params[1] must convert to a Double, or LuaError 101 is thrown.
     */
    public void rotate2(Object[] params) {
        float angleInDegree = 0.0F;
        if (params.length <= 1) {
            throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
        }
        final byte typeDouble = 1;
        Object angle = null;
        if (params[1] != null && params[1] != LuaNil.nil) {
            angle = CommonUtil.getConvertedParamValue(params[1], typeDouble);
            if(angle != null) {
                angleInDegree = ((Double)angle).floatValue();
            }
        }
        if (angle == null) {
            throw new LuaError(101, "Error", "Invalid angle type  passed to rotate,Expected:Type-Double");
        }
        KonyApplication.getInstance().log(0, "Image", "Rotation Angle" + angleInDegree);
        // Exactly 0 or ±360 degrees returns without work; other multiples of 360, such as 720,
        // still go through a rotation.
        if (Math.abs(angleInDegree) == 0.0F || Math.abs(angleInDegree) == 360.0F) {
            return;
        }

        try {
            Bitmap bmpSrc = decodeBitmap(false);
            if (bmpSrc != null) {
                Matrix matrix = new Matrix();
                // The rotated bitmap is sized to the bounding box of the turned image, so a
                // 200x100 image at 90 degrees becomes 100x200; filtering is off.
                matrix.setRotate(angleInDegree);
                Bitmap bmpDest = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(), bmpSrc.getHeight(),
                        matrix, false);
                // createBitmap can return the source object itself, and in that case nothing is
                // replaced.
                if ((bmpDest != null) && (bmpDest != bmpSrc)) {
                    this.rawBytes = new RawBytes(bmpDest, 0);
                    this.width = bmpDest.getWidth();
                    this.height = bmpDest.getHeight();
                }
            } else {
                KonyApplication.getInstance().log(0, "Image", "Unable to decode bitmap");
            }
        } catch (OutOfMemoryError localOutOfMemoryError) {
            KonyApplication.getInstance().log(0, "Image", localOutOfMemoryError.getMessage());
        }catch (Exception e) {
            KonyApplication.getInstance().log(0, "Image", e.getMessage());
        }
    }


    /**
     * Reports a failure to a script callback by posting message what 1 to the Lua handler, with
     * the callback in obj and the error code and message under key0 and key1. A callback equal to
     * LuaNil.nil is skipped.
     */
    public static void notifyFailure(Object callback, int errorCode, String errorMsg) {
        if(callback!= LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what=1;
            msg.obj=callback;
            Bundle b= new Bundle(2);
            b.putSerializable("key0", errorCode);
            b.putSerializable("key1", errorMsg);
            msg.setData(b);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * Success counterpart of notifyFailure: same message shape, with the saved image name as the
     * only bundle entry, under key0.
     */
    public static void notifySuccess(Object callback, String imagePath) {
        if(callback!= LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what=1;
            msg.obj=callback;
            Bundle b= new Bundle(1);
            b.putSerializable("key0",imagePath);
            msg.setData(b);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }


    // External_primary: corresponds to a volume consisting of the primary shared/external storage of an Android device
    public static boolean isExternalPrimaryVolumeAvailable() {
        // MediaStore.getExternalVolumeNames exists only from Android Q, and both callers check the
        // SDK level before calling this.
        return MediaStore.getExternalVolumeNames(KonyMain.getAppContext()).contains(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    }

    /**
     * Requires usable space in the public Pictures directory to be more than twice the bitmap's
     * in-memory size; e.g. a 1000x800 ARGB_8888 bitmap of 3,200,000 bytes needs over 6,400,000
     * bytes free. Zero usable space always fails.
     */
    public boolean hasFreeSpace(Bitmap bitmap) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        long externalStorageAvailable = path.getUsableSpace();
        if (externalStorageAvailable == 0L || externalStorageAvailable <= (bitmap.getByteCount() * 2)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Only the mounted state counts; a read-only mount or any other state returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the image to the device gallery, driven by an optional LuaTable of albumName,
     * imageName, overwrite, extensionType, handleRecoverableException, onSuccess and onFailure.
     * Absent keys (LuaNil.nil) keep their defaults, and most present keys of the wrong type throw
     * LuaError 100 before anything is saved. Later failures go to onFailure instead of being
     * thrown.
     */
    public void writeToMediaGallery2(Object params) {
        String albumName = null, imageName = null, extensionType =null;
        boolean overwrite = false, handleRecoverableException = false;
        Object successcallback = null, failureCallback = null, obj = null;

        if (params != null && params instanceof LuaTable) {
            LuaTable imgparams = (LuaTable)params;
            if ((obj = imgparams.getTable("albumName")) != LuaNil.nil) {
                if (obj instanceof String) {
                    albumName = (String)obj;
                } else {
                    throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
                }
            }

            if ((obj = imgparams.getTable("imageName")) != LuaNil.nil) {
                if (obj instanceof String) {
                    imageName = (String)obj;
                } else {
                    throw new LuaError(100, "Error", "Invalid imageName  passed to writeToMediaGallery()");
                }
            }

            if ((obj = imgparams.getTable("overwrite")) != LuaNil.nil) {
                // A null result from getStrictBooleanValue is treated as an invalid type.
                obj = CommonUtil.getStrictBooleanValue(obj);
                if(obj != null) {
                    overwrite = ((Boolean)obj).booleanValue();
                }
                if (obj == null) {
                    throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
                }
            }

            // extensionType selects the output format: 0 for png, 1 for jpg.
            if ((obj = imgparams.getTable("extensionType")) != LuaNil.nil) {
                final byte typeDouble = 1;
                obj = (Double) CommonUtil.getConvertedParamValue(obj, typeDouble);
                if(obj != null) {
                    // The number is truncated to an int before the check, so 1.7 selects jpg and 2
                    // is rejected.
                    int extension = ((Double)obj).intValue();
                    if(extension == 0) {
                        extensionType = "png";
                    }else if (extension == 1) {
                        extensionType = "jpg";
                    }else {
                        throw new LuaError(100, "Error", "Invalid extensionType  passed to writeToMediaGallery()");
                    }
                }
                if (obj == null) {
                    throw new LuaError(100, "Error", "Invalid extension  passed to writeToMediaGallery()");
                }
            }
            // handleRecoverableException is read only when overwrite is true; an invalid value
            // there is logged and left false rather than thrown.
            if (overwrite) {
                if ((obj = imgparams.getTable("handleRecoverableException")) != LuaNil.nil) {
                    obj = CommonUtil.getStrictBooleanValue(obj);
                    if (obj != null) {
                        handleRecoverableException = ((Boolean) obj).booleanValue();
                    } else {
                        KonyApplication.getInstance().log(2, "Image", "Invalid handleRecoverableException type passed to writeToMediaGallery()");
                    }
                }
            }
            // Callbacks must be script Functions when present; an absent one stays LuaNil.nil,
            // which the notify methods skip.
            if((successcallback= imgparams.getTable("onSuccess")) != LuaNil.nil) {
                if(!(successcallback instanceof Function)) {
                    throw new LuaError(100, "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
                }
            }

            if((failureCallback= imgparams.getTable("onFailure")) != LuaNil.nil) {
                if(!(failureCallback instanceof Function)) {
                    throw new LuaError(100, "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
                }
            }
        }

        // The full bitmap is decoded up front; a failure is reported to onFailure with code 3.
        Bitmap bmp = decodeBitmap(false);
        if (bmp == null) {
            notifyFailure(failureCallback, 3, "INVALID IMAGE OBJECT");
            return;
        }

        final Bitmap finalbmp = bmp;
        final String finalAlbumName = albumName;
        final String finalImageName = imageName;
        final boolean finaloverwrite = overwrite;
        final String finalextensionType = extensionType;
        final boolean finalhandleRecoverableException = handleRecoverableException;
        final Object finalOnFailure = failureCallback;
        final Object finalOnSuccess = successcallback;

        // permission set ids understood by PermissionHelper
        int permission = 1536;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = 16384;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = 512;
        }
        int res = 0;
        try {
            // If the permission check throws, onFailure gets 50001; only a result of 50002
            // continues with the save, and any other result ends the call without a callback.
            res = PermissionHelper.checkPermissionOrThrow(permission, "denied");
        } catch (Exception e) {
            KonyApplication.getInstance().log(0, "Image", "handlePermissionsSync Permission Denied");
            notifyFailure(finalOnFailure, 50001, "Insufficient permissions");
            return;
        }
        if (res == 50002) {
            // The preconditions are checked in order (primary volume on Q and later, then free
            // space, then writability), and each has its own failure code.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isExternalPrimaryVolumeAvailable()) {
                notifyFailure(finalOnFailure, 3, "External primary volume not available");
                return;
            }
            if (!hasFreeSpace(bmp)) {
                notifyFailure(finalOnFailure, 2, "Insufficient external storage memory");
                return;
            }
            if (!isExternalStorageWritable()) {
                notifyFailure(finalOnFailure, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
                return;
            }

            // The bitmap and settings go to a new GalleryWriter thread, so this method returns
            // before the save finishes and results arrive only through the callbacks.
            GalleryWriter writergallery = new GalleryWriter(finalbmp, finalAlbumName, finalImageName, finaloverwrite, finalextensionType, finalhandleRecoverableException, finalOnSuccess, finalOnFailure);
            writergallery.start();
        }
    }


    /**
     * Background thread that performs one gallery save and reports the result; as an inner class
     * it keeps a reference to the enclosing KonyImage.
     */
    class GalleryWriter extends Thread {
        private Bitmap bitmap;
        private Object successCallback;
        private Object failureCallback;
        private String  albumName=null;
        private String imageName=null;
        private String extensionType=null;
        private Boolean overwrite;
        private Boolean handleRecoverableException;


        public GalleryWriter(Bitmap bmp, String albumName, String imageName, boolean overwrite, String extensionType, boolean handleRecoverableException, Object successCallback, Object failureCallback) {
            this.bitmap = bmp;
            this.failureCallback = failureCallback;
            this.successCallback = successCallback;
            this.albumName = albumName;
            this.imageName = imageName;
            this.overwrite = overwrite;
            this.extensionType = extensionType;
            this.handleRecoverableException = handleRecoverableException;
        }
        @Override
        public void run() {
            try {
                String imgName;
                // From Q on, BitmapUtil.saveToGallery also receives the recoverable-exception flag
                // and the callbacks, while older versions use saveToGalleryLegacy with only the
                // image settings. A null name from either counts as a failed save.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    imgName =  BitmapUtil.saveToGallery(bitmap, albumName, imageName, overwrite, extensionType, handleRecoverableException, successCallback, failureCallback);
                }
                else {
                    imgName =  BitmapUtil.saveToGalleryLegacy(bitmap, albumName, imageName, overwrite, extensionType);
                }
                if (imgName != null) {
                    notifySuccess(successCallback, imgName);
                }
                else {
                    notifyFailure(failureCallback, 3, "Failed to insert/update the image");
                    return;
                }
            }
            catch (SecurityException se) {
                // Other SecurityExceptions, or any SecurityException below Q, go to onFailure with
                // code 4, and all remaining exceptions go there with code 3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && se instanceof android.app.RecoverableSecurityException) {
                    // It doesn't call failureCallback here.
                }
                else {
                    notifyFailure(failureCallback, 4, se.getMessage());
                    return;
                }
            }
            catch (Exception e) {
                notifyFailure(failureCallback, 3, e.getMessage());
                return;
            }
        }
    }


    /**
     * Looks up an image by name, optionally within an album. It returns a script RawBytes wrapping
     * its Uri, or null when the image is not found, the permission check does not return 50002, or
     * the primary external volume is missing on Q and later. params must be a LuaTable, and
     * imageName is required.
     */
    public static Object findImageInGallery(Object params) {
        LuaTable imgparams = (LuaTable) params;
        String albumName = null;
        String imageName = null;
        Object obj = null;
        Object ret = null;
        if (((obj = imgparams.getTable("imageName")) == LuaNil.nil) || (!(obj instanceof String))) {
            throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }
        imageName = (String) obj;

        if ((obj = imgparams.getTable("albumName")) != LuaNil.nil) {
            if (obj instanceof String) {
                albumName = (String)obj;
            } else {
                throw new LuaError(100, "Error",
                        "Inavalid albumname passed to kony.image.findImageInGallery()");
            }
        }
        int permission= 512;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission= 16384;
        }
        // Unlike writeToMediaGallery2, this method does not catch exceptions from the permission
        // check, so they propagate to the caller.
        int ret1 = PermissionHelper.checkPermissionOrThrow(permission, "permissionsDenied");
        if(ret1 == 50002)
        {
            Uri s = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(isExternalPrimaryVolumeAvailable()) {
                    s = BitmapUtil.findInGallery(albumName, imageName);
                }
            }
            else {
                s = BitmapUtil.findInGalleryLegacy(albumName, imageName);
            }
            if (s != null) {
                RawBytes rawBytes = (RawBytes) KonyJSVM.createJSObject(
                        "kony.types.RawBytes", new Object[] {s});
                ret = rawBytes;
            }
        }
        return ret;
    }
}
