/*
 * Wraps an image held as RawBytes in a JS-visible object and supports reading size, re-encoding,
 * scaling, cropping, tiling, rotating, and reading from or writing to the media gallery.
 * Constructors fill rawBytes from a skin drawable, a Bitmap, other RawBytes or a rendered widget,
 * and the non-widget ones pass through normalizeBitmap so the instance ends up holding a decoded
 * Bitmap. Every operation goes through decodeBitmap, which also overwrites the cached width,
 * height and mimeType, with -1 meaning not yet known. Gallery writes check the Lua options,
 * permissions and storage on the caller's thread, then hand off to SaveToGalleryThread. That
 * thread reports its outcome through messages posted to the Lua handler.
 */
package com.solvavo.api.imageprocessing;

import android.app.RecoverableSecurityException;
import android.content.Context;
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
import android.view.Window;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.MediaUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * JS-facing image whose content lives in rawBytes; each transform replaces rawBytes with a new
 * RawBytes rather than editing it in place.
 */
public class Image extends KonyJSObject {
	private static final String TAG = "Image";
	private String mimeType;
	private RawBytes rawBytes;
	/**
	 * Cached pixel size; -1 means unknown, and decodeBitmap or the getters fill it in.
	 */
	private int width = -1, height = -1;
	/**
	 * Format codes for getImageAsRawBytes and compress; compress writes PNG only for ENCODE_PNG
	 * and JPEG for every other value, ENCODE_NONE included.
	 */
	public static final int ENCODE_NONE = -1;
	public static final int ENCODE_PNG = 0;
	public static final int ENCODE_JPEG = 1;

	/**
	 * Error codes passed to the failure callback as its first argument by writeToMediaGallery and
	 * SaveToGalleryThread.
	 */
	public static final int INSUFFICIENT_MEMORY = 2;
	public static final int SAVE_FAILED = 3;
	public static final int SAVE_FAILED_RECOVERABLE = 4;


	/**
	 * Only a BitmapDrawable that has a bitmap sets rawBytes; any other drawable leaves it null, so
	 * normalizeBitmap throws a LuaError.
	 */
	public Image(String imageName, long jsId) {
		Drawable d = KonySkin.getImageDrawable(imageName);
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)d;
			if(bd.getBitmap() != null) {
				rawBytes = new RawBytes(bd.getBitmap(), 0L);
			}
		}
		jsObject = jsId;
		normalizeBitmap();
	}

	public Image(Image source, long jsId) {
		rawBytes = source.rawBytes;
		jsObject = jsId;
		normalizeBitmap();
	}

	public Image(Bitmap bitmap, long jsId) {
		rawBytes = new RawBytes(bitmap, 0L);
		jsObject = jsId;
		normalizeBitmap();
	}

	public Image(RawBytes rawBytes, long jsId) {
		this.rawBytes = rawBytes;
		jsObject = jsId;
		normalizeBitmap();
	}

	/**
	 * Draws the widget's current view into a new bitmap; decode or memory failures are only
	 * logged, leaving rawBytes and jsObject unset, and normalizeBitmap is not called.
	 */
	public Image(LuaWidget widget, long jsId) {
		if (widget.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP) {
			throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
		}

		View view = widget.getWidget();
		Bitmap bmp = null;
		try {
			// Flex2DScrollView content is copied from its drawing cache, and the cache is switched
			// off again afterwards; any other view is drawn into an ARGB_8888 bitmap sized to the
			// view.
			if (view instanceof KonyFlexLayout.Flex2DScrollView) {
				view.setDrawingCacheEnabled(true);
				bmp = Bitmap.createBitmap(view.getDrawingCache());
				view.setDrawingCacheEnabled(false);
			} else {
				bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();
				canvas.setBitmap(bmp);
				view.draw(canvas);
			}
		} catch (OutOfMemoryError e) {
			KonyApplication.getKonyLoggerInstance().log(2,TAG,"OutOfMemoryError");
			bmp = null;
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2,TAG,e.getMessage());
			bmp = null;
		}
		if (bmp != null) {
			rawBytes = new RawBytes(bmp, 0L);
			jsObject = jsId;
		}
	}

	/**
	 * Captures what is actually on screen by rendering the whole window and cutting out the
	 * widget's visible rectangle.
	 */
	public Image(LuaWidget widget, boolean captureRoot,long jsId) {
		if (widget.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP) {
			throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
		}
		final View view = widget.getWidget();
		final Bitmap[] result = new Bitmap[1];
		final Rect bounds = new Rect();
		// Bounds are in window coordinates and describe only the visible part; a widget with no
		// visible part is logged and left with no rawBytes.
		final boolean visible = view.getGlobalVisibleRect(bounds);
		if (!visible) {
			KonyApplication.getKonyLoggerInstance().log(2,TAG,"Cannot create image from widget that is out of bounds");
			return;
		}
		// Drawing must happen on the main thread; the one-element array carries the bitmap back
		// out of the runnable.
		SyncRunnable runnable =  new SyncRunnable(new Runnable(){
			@Override
			public void run() {
				try {
					// For example, bounds (10, 50, 110, 250) cut a 100 x 200 region starting at
					// (10, 50) from the full window bitmap.
					int width = bounds.right - bounds.left;
					int height = bounds.bottom - bounds.top;

					Window window = KonyMain.getActContext().getWindow();
					View rootView = window.getDecorView().getRootView();
					Bitmap windowBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(windowBitmap);
					rootView.draw(canvas);
					result[0] = Bitmap.createBitmap(windowBitmap, bounds.left, bounds.top, width, height);
				} catch (OutOfMemoryError e) {
					KonyApplication.getKonyLoggerInstance().log(2,TAG,"OutOfMemoryError");
					result[0] = null;
				} catch (Exception e) {
					KonyApplication.getKonyLoggerInstance().log(2,TAG,e.getMessage());
					result[0] = null;
				}
			}
		});

		// Blocks the calling thread until the runnable finishes, so result[0] is final when it is
		// read below.
		KonyMain.runOnMainThread(runnable);
		runnable.waitForComplete();

		if (result[0] != null) {
			rawBytes = new RawBytes(result[0], 0L);
			jsObject = jsId;
		}
	}

	/**
	 * Returns the current bytes as a new RawBytes, re-encoding at full quality first when the
	 * stored MIME type does not match the requested format.
	 */
	public RawBytes getImageAsRawBytes(int format) {
		// Ignore the return - this is just so mime type is set
		decodeBitmap(true);

		boolean hasMatchingFormat = true;
		if (format != ENCODE_NONE) {
			// mimeType is known only for encoded content; after normalizeBitmap the content is a
			// Bitmap, so mimeType is null and any format other than ENCODE_NONE triggers compress.
			hasMatchingFormat = !(mimeType == null
					|| (format == ENCODE_JPEG && !mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg"))
					|| (format == ENCODE_PNG && !mimeType.equalsIgnoreCase("image/png")));
		}
		if (!hasMatchingFormat) {
			compress(format, 1f);
		}
		// Reads rawBytes after a possible compress, so the caller gets the newly encoded data.
		return (RawBytes)KonyJSVM.createJSObject("kony.types.RawBytes",new Object[]{rawBytes.getData()});
	}

	/**
	 * Full decode; as a side effect this refreshes width, height and mimeType.
	 */
	public Bitmap getImageAsBitmap() {
		Bitmap bitmap = decodeBitmap(false);
		return bitmap != null ? bitmap : null;
	}

	/**
	 * The bounds-only decode is cheaper than a full one, yet it still sets width and height for
	 * every content type.
	 */
	public int getImageWidth() {
		if (width == -1) {
			// Ignore the return - this is just so width is set
			decodeBitmap(true);
		}
		return width;
	}

	public int getImageHeight() {
		if (height == -1) {
			// Ignore the return - this is just so height is set
			decodeBitmap(true);
		}
		return height;
	}

	/**
	 * Re-encodes the current bitmap and stores the encoded bytes, so later calls decode from those
	 * bytes rather than from a Bitmap.
	 */
	public void compress(int format, float quality) {
		Bitmap srcBitmap = decodeBitmap(false);
		if (srcBitmap == null) {
			throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		Bitmap.CompressFormat jpeg = Bitmap.CompressFormat.JPEG;
		// Quality is clamped to 0..1 and scaled to the 0..100 range that Bitmap.compress takes;
		// 0.85 becomes 85, and 1.7 becomes 100.
		if (quality > 1.0f) {
			quality = 1.0f;
		} else if (quality < 0.0f) {
			quality = 0.0f;
		}

		Bitmap.CompressFormat cFormat = format == ENCODE_PNG ? Bitmap.CompressFormat.PNG : jpeg;
		if (!srcBitmap.compress(cFormat, (int)(quality * 100 ), os)) {
			throw new LuaError(1000, "Error", "Failed to compress image.");
		}
		rawBytes = new RawBytes(os.toByteArray(), 0L);
		// The size is reset rather than kept, so the getters decode the new bytes on their next
		// call.
		width = -1;
		height = -1;
	}

	/**
	 * Uniform scale on both axes with filtering; 0.5 on a 400 x 300 image gives 200 x 150.
	 */
	public void scale(float scaleWith) {
		Bitmap srcBitmap = decodeBitmap(false);
		if (srcBitmap == null) {
			throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
		}

		Matrix matrix = new Matrix();
		matrix.setScale(scaleWith,scaleWith);
		Bitmap bmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		if (bmp == null) {
			throw new LuaError(1000, "Error", "Failed to scale image.");
		}
		rawBytes = new RawBytes(bmp, 0L);
		width = bmp.getWidth();
		height = bmp.getHeight();
	}

	/**
	 * width and height here are the region's size, not its right and bottom edges, matching how
	 * cropRegions reads a Rect.
	 */
	public void crop(int x, int y, int width, int height) {
		Bitmap[] cropped = cropRegions(rawBytes, new Rect[] { new Rect(x, y, width, height) });
		Bitmap bmp = cropped[0];
		if (bmp == null) {
			throw new LuaError(1000, "Error", "Failed to crop image");
		}
		rawBytes = new RawBytes(bmp, 0L);
		this.width = bmp.getWidth();
		this.height = bmp.getHeight();
	}

	/**
	 * Splits the image into a grid of equal tiles; a count of 0 or less becomes 1.
	 */
	public static Image[] cropImageInTiles(Image baseimage, int numRows, int numColumns)  {
		if (numRows <= 0) {
			numRows = 1;
		}

		if (numColumns <= 0) {
			numColumns = 1;
		}

		int imgwidth = baseimage.getImageWidth();
		int imgheight = baseimage.getImageHeight();
		// numRows divides the width and numColumns the height, and integer division drops leftover
		// pixels: 301 x 200 with 3 and 2 gives 100 x 100 tiles, and the last pixel column is not
		// covered.
		int width = imgwidth / numRows;
		int height = imgheight / numColumns;

		// right and bottom hold the tile width and height
		Rect[] regions = new Rect[numRows * numColumns];
		int index = 0;
		// Tiles are listed by horizontal position first, then by vertical position within it:
		// (0,0), (0,100), (100,0) and so on for 100-pixel tiles.
		for (int c = 0; c < numRows; c++) {
			for (int r = 0; r < numColumns; r++) {
				Rect rect = new Rect();
				rect.left = c * width;
				rect.top = r * height;
				rect.right = width;
				rect.bottom = height;
				regions[index++] = rect;
			}
		}

		return cropImageInTilesForRects(baseimage, regions);
	}

	/**
	 * Turns each cropped bitmap into a new JS-side Image through the VM, so each tile gets its own
	 * JS object.
	 */
	public static Image[] cropImageInTilesForRects(Image baseimage, Rect[] regions) {
		if (baseimage == null || regions == null) {
			return null;
		}
		// An empty region array returns null, the same as null input, rather than an empty array.
		if (regions.length == 0) {
			return null;
		}

		Bitmap[] cropped = cropRegions(baseimage.rawBytes, regions);
		Image[] images = new Image[cropped.length];
		for (int i = 0; i < cropped.length; i++) {
			Bitmap bmp = cropped[i];
			RawBytes bytes = (RawBytes) KonyJSVM.createJSObject("kony.types.RawBytes",new Object[]{bmp});
			images[i] =  (Image)KonyJSVM.createJSObject("kony.image.Image",new Object[]{bytes});
		}

		return images;
	}

	/**
	 * Requires the public Pictures directory to have more usable bytes than twice the bitmap's
	 * in-memory size; a 1000 x 1000 ARGB_8888 bitmap is 4,000,000 bytes, so it needs more than
	 * 8,000,000. A reported 0 is treated as insufficient.
	 */
	public boolean checkIfSufficientMemoryAvailable(Bitmap bitmap) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file=new File(path.getPath());

		long available = file.getUsableSpace();
		if(available != 0 && (available > (2 * bitmap.getByteCount()))){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Posts to the Lua handler a message whose obj is the callback and whose "key0" entry is the
	 * saved path; a nil callback posts nothing.
	 */
	public static void executeSuccessCallback(Object callback, String path) {
		if(callback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle b = new Bundle(1);
			b.putSerializable("key0",path);
			msg.setData(b);

			KonyMain.getActContext();
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}

	/**
	 * Same message shape as the success case, with the error code under "key0" and the message
	 * under "key1".
	 */
	public static void executeErrorCallback(Object errCallback, int errCode, String errMsg) {
		if(errCallback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = errCallback;
			Bundle b = new Bundle(2);
			b.putSerializable("key0",errCode);
			b.putSerializable("key1",errMsg);
			msg.setData(b);

			KonyMain.getActContext();
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}

	/**
	 * Reads an optional options table, validates every field before doing any work, and throws a
	 * LuaError on a wrong type; the save itself runs on a background thread.
	 */
	public void writeToMediaGallery(Object table) {
		String name = null;
		String albumName = null;
		boolean overwrite = false;
		String extension = null;
		boolean handleRecoverableException = false;

		Object luaSuccessCallback = null;
		Object luaFailureCallback = null;

		// With no table every option keeps its default and both callbacks stay null.
		if (table != null && table instanceof LuaTable) {
			LuaTable paramTable = (LuaTable) table;

			Object obj = paramTable.getTable("albumName");
			if (obj != LuaNil.nil) {
				if (!(obj instanceof String)) {
					throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
				}
				albumName = (String)obj;
			}

			obj = paramTable.getTable("imageName");
			if (obj != LuaNil.nil) {
				if (!(obj instanceof String)) {
					throw new LuaError(100, "Error", "Invalid imageName  passed to writeToMediaGallery()");
				}
				name = (String)obj;
			}

			obj = paramTable.getTable("overwrite");
			if (obj != LuaNil.nil) {
				obj = CommonUtil.getStrictBooleanValue(obj);
				if (obj == null) {
					throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
				}
				overwrite = (Boolean)obj;
			}

			// extensionType selects the output format: 0 for png, 1 for jpg.
			obj = paramTable.getTable("extensionType");
			if (obj != LuaNil.nil) {
				obj = (Double)CommonUtil.getConvertedParamValue(obj, 1);
				if (obj == null) {
					throw new LuaError(100, "Error", "Invalid extension  passed to writeToMediaGallery()");
				}
				int intVal = ((Double) obj).intValue();
				if (intVal == 0) {
					extension = "png";
				} else if (intVal == 1) {
					extension = "jpg";
				} else {
					throw new LuaError(100, "Error", "Invalid extensionType  passed to writeToMediaGallery()");
				}
			}

			// handleRecoverableException is read only when overwrite is true; a bad value here is
			// logged and treated as false instead of throwing.
			if(overwrite) {
				obj = paramTable.getTable("handleRecoverableException");
				if (obj != LuaNil.nil) {
					obj = CommonUtil.getStrictBooleanValue(obj);
					if (obj == null) {
						KonyApplication.getKonyLoggerInstance().log(2,TAG,"Invalid handleRecoverableException type passed to writeToMediaGallery()");
						handleRecoverableException = false;
					} else {
						handleRecoverableException = (Boolean)obj;
					}
				}
			}

			luaSuccessCallback = paramTable.getTable("onSuccess");
			if (luaSuccessCallback != LuaNil.nil && !(luaSuccessCallback instanceof Function)) {
				throw new LuaError(100, "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
			}

			luaFailureCallback = paramTable.getTable("onFailure");
			if (luaFailureCallback != LuaNil.nil && !(luaFailureCallback instanceof Function)) {
				throw new LuaError(100, "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
			}
		}

		// Decoding happens before the permission check, so a bad image reports SAVE_FAILED without
		// asking for permission.
		final Bitmap srcBitmap = decodeBitmap(false);
		if (srcBitmap == null) {
			executeErrorCallback(luaFailureCallback,SAVE_FAILED, "INVALID IMAGE OBJECT");
			return;
		}

		// permission flags understood by RuntimePermissions
		int requiredPermission;
		if (Build.VERSION.SDK_INT >= 33) {
			requiredPermission = 16384;
		}
		else if (Build.VERSION.SDK_INT >= 29)
			requiredPermission = 512;
		else {
			requiredPermission = 1536;
		}

		// Any status other than 50002 returns silently without calling either callback; only an
		// exception reports error 50001.
		try {
			int status = RuntimePermissions.handlePermissionsSync(requiredPermission,"denied");
			if (status != 50002) {
				return;
			}
		}
		catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(0,TAG,"handlePermissionsSync Permission Denied");
			executeErrorCallback(luaFailureCallback,50001, "Insufficient permissions");
			return;
		}

		// On API 29 and above the save also needs the "external_primary" MediaStore volume.
		if(Build.VERSION.SDK_INT >= 29 && !checkIfExternalStorageAvailable()) {
			executeErrorCallback(luaFailureCallback,SAVE_FAILED, "External primary volume not available");
			return;
		}

		// Free space is checked before writability; each failed check reports its own code and
		// stops.
		if (!checkIfSufficientMemoryAvailable(srcBitmap)) {
			executeErrorCallback(luaFailureCallback,INSUFFICIENT_MEMORY, "Insufficient external storage memory");
			return;
		}

		if (!isExternalStorageWritable()) {
			executeErrorCallback(luaFailureCallback,SAVE_FAILED, "EXTERNAL STORAGE IS NOT WRITABLE");
			return;
		}

		// The decoded bitmap and options are handed over by value; the thread calls back through
		// executeSuccessCallback or executeErrorCallback.
		SaveToGalleryThread saveToGalleryThread = new SaveToGalleryThread(srcBitmap,albumName,name,overwrite,extension, handleRecoverableException,luaSuccessCallback,luaFailureCallback);
		saveToGalleryThread.start();
	}

	/**
	 * args[1] must convert to a number. An angle of 0 or ±360 leaves the image unchanged. Decode
	 * or memory failures are only logged, so a failed rotation leaves the image as it was without
	 * raising an error.
	 */
	public void rotate(Object[] args) {
		Object angleobj = null;
		float angle = 0;

		if (args.length <= 1) {
			throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
		}

		// Only args[1] carries the angle; it must convert to a Double, otherwise angleobj stays
		// null and the next check throws.
		if(args[1] != null && args[1] != LuaNil.nil && ((angleobj = CommonUtil.getConvertedParamValue(args[1], 1)) != null)) {
			angle = (float)(double)(Double)angleobj;
		}

		if(angleobj == null) {
			throw new LuaError(101, "Error", "Invalid angle type  passed to rotate,Expected:Type-Double");
		}

		KonyApplication.getKonyLoggerInstance().log(0,TAG,"Rotation Angle"+ angle);
		// Only exact 0 and ±360 are skipped; 720 or 361 still go through a rotation.
		if (Math.abs(angle) == 0 || Math.abs(angle) == 360) {
			return; //no rotation
		}
		Bitmap srcBitmap;
		try {
			srcBitmap = decodeBitmap(false);
			if (srcBitmap != null) {
				Matrix matrix = new Matrix();
				matrix.setRotate(angle);

				// Rotating about the origin with no filtering; createBitmap sizes the result to
				// fit the rotated bounds, so a 90-degree turn of 400 x 300 gives 300 x 400.
				Bitmap bmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix,false);
				// Only a distinct new bitmap replaces rawBytes and the cached size.
				if (bmp != null && bmp != srcBitmap) {
					rawBytes = new RawBytes(bmp, 0L);
					width = bmp.getWidth();
					height = bmp.getHeight();
				}
			} else {
				KonyApplication.getKonyLoggerInstance().log(0,TAG,"Unable to decode bitmap");
			}
		} catch(OutOfMemoryError e) {
			KonyApplication.getKonyLoggerInstance().log(0,TAG,e.getMessage());
		} catch (Exception e2) {
			KonyApplication.getKonyLoggerInstance().log(0,TAG,e2.getMessage());
		}
	}

	// Each region holds left/top as origin and right/bottom as width/height
	private static Bitmap[] cropRegions(RawBytes baseimage, Rect[] regions) {
		Bitmap bmp = null;
		BitmapRegionDecoder decoder = null;
		// Content type 1004 holds a Bitmap that is cut directly; type 1005 holds a byte array and
		// any other type is read as a stream, both through a BitmapRegionDecoder.
		int type = baseimage.getContentType();
		if(type == 1004){
			bmp = (Bitmap)baseimage.getData();
		}
		else if(type == 1005){
			byte[] bytes = (byte[])baseimage.getData();
			try {
				decoder = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, true);
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(0, TAG, "Failed to crop Image: " + e);
				throw new LuaError(1000, "Error", "Failed to crop iamge");
			}
		} else {
			InputStream is = null;
			try {
				is = baseimage.getInputStream();
				decoder = BitmapRegionDecoder.newInstance(is, true);
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(0, TAG, "Failed to crop Image: " + e);
				throw new LuaError(1000, "Error", "Failed to crop iamge");
			} finally {
				CommonUtil.safeCloseStream(is);
			}
		}

		// Neither source was set, so nothing can be cropped.
		if (bmp == null && decoder == null) {
			throw new LuaError(1000, "Error", "Failed to crop iamge");
		}

		int len = regions.length;
		Bitmap[] cropped = new Bitmap[len];
		for (int i = 0; i < len; i++) {
			Bitmap b = null;
			Rect rect = regions[i];
			if (bmp != null) {
				b = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.right, rect.bottom);
			} else if (decoder != null) {
				// The decoder needs absolute edges, so width and height are added to the origin:
				// (10, 20, 30, 40) decodes the rectangle (10, 20, 40, 60).
				b = decoder.decodeRegion(new Rect(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom), null);
			}

			// One failed region aborts the whole call, so callers never receive a partly filled
			// array.
			if (b == null) {
				throw new LuaError(1000, "Error", "Failed to crop iamge");
			}
			cropped[i] = b;
		}

		return cropped;
	}

	/**
	 * Runs from the non-widget constructors and replaces rawBytes with a Bitmap-backed RawBytes,
	 * so later operations take the Bitmap path in decodeBitmap.
	 */
	private void normalizeBitmap() {
		boolean bitmapNormalized = false;
		Bitmap srcBitmap;
		if (rawBytes != null) {
			srcBitmap = decodeBitmap(false);
			if (srcBitmap != null) {
				int rawbytesType = rawBytes.getContentType();
				// For content types 1003 and 1005 the original data and the decoded bitmap go
				// through MediaUtil.rotateImageBitmap, and its result is kept and its size
				// recorded.
				if (rawbytesType == 1003 || rawbytesType == 1005) {
					srcBitmap = MediaUtil.rotateImageBitmap(rawBytes.getData(), srcBitmap);
					width = srcBitmap.getWidth();
					height = srcBitmap.getHeight();
				}
				rawBytes = new RawBytes(srcBitmap, 0L);
				bitmapNormalized = true;
			}
		}

		// A null rawBytes or a failed decode makes construction fail with a LuaError.
		if (!bitmapNormalized) {
			throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
		}
	}

	/**
	 * Decodes rawBytes by content type and always overwrites width, height and mimeType, resetting
	 * them to -1, -1 and null when rawBytes is null or decoding fails.
	 */
	private Bitmap decodeBitmap(boolean isBoundsOnly) {
		InputStream is = null;
		Bitmap decodedBitmap = null;
		int decodedWidth = -1;
		int decodedHeight = -1;
		String decodedMimeType = null;
		if (rawBytes != null) {
			int contentType = rawBytes.getContentType();
			// A Bitmap is returned as is, even for a bounds-only request, and leaves mimeType
			// null.
			if (contentType == 1004) {
				decodedBitmap = (Bitmap)rawBytes.getData();
				decodedWidth = decodedBitmap.getWidth();
				decodedHeight = decodedBitmap.getHeight();
			} else if(contentType == 1005){
				byte[] raw = (byte[])rawBytes.getData();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = isBoundsOnly;
				decodedBitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
				decodedWidth = options.outWidth;
				decodedHeight = options.outHeight;
				decodedMimeType = options.outMimeType;
			} else {
				// The stream is closed in finally on both success and failure.
				try {
					is = rawBytes.getInputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = isBoundsOnly;
					decodedBitmap = BitmapFactory.decodeStream(is, null, options);
					decodedWidth = options.outWidth;
					decodedHeight = options.outHeight;
					decodedMimeType = options.outMimeType;
				} catch (IOException e) {
					decodedWidth = decodedHeight = -1;
					KonyApplication.getKonyLoggerInstance().log(0, TAG, "Unable to decode bitmap bounds: " + e);
				} finally {
					CommonUtil.safeCloseStream(is);
				}
			}
		}

		// Set member variables before returning
		this.width = decodedWidth;
		this.height = decodedHeight;
		this.mimeType = decodedMimeType;

		// returns bitmap if it is populated, otherwise null
		return decodedBitmap;
	}

	/**
	 * MediaStore.getExternalVolumeNames exists only from API 29, so callers check SDK_INT first.
	 */
	public static boolean checkIfExternalStorageAvailable() {
		Context context = KonyMain.getAppContext();
		Set<String> externalVolumeNames = MediaStore.getExternalVolumeNames(context);
		if (externalVolumeNames.contains("external_primary")) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Looks up a gallery image by name and optional album and returns it as RawBytes wrapping its
	 * Uri, or null when not found or not permitted.
	 */
	public static Object readImageFromGallery(Object param){
		String imageName=null;
		String albumName=null;
		Object tempObject=null;
		LuaTable paramTable=(LuaTable)param;
		tempObject=paramTable.getTable("imageName");

		// imageName is required and must be a string; albumName is optional but must be a string
		// when present.
		if(tempObject !=LuaNil.nil && tempObject instanceof String){
			imageName=((String)tempObject);
		}else{
			throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
		}
		tempObject=paramTable.getTable("albumName");
		if(tempObject !=LuaNil.nil){
			if(tempObject instanceof String){
				albumName=((String)tempObject);
			}else{
				throw new LuaError(100, "Error","Inavalid albumname passed to kony.image.findImageInGallery()");
			}
		}

		// permission flags understood by RuntimePermissions
		int permissionId;
		if (Build.VERSION.SDK_INT >= 33) {
			permissionId = 16384;
		}
		else {
			permissionId = 512;
		}

		// Any status other than 50002 returns null without an error.
		int status = RuntimePermissions.handlePermissionsSync(permissionId,"permissionsDenied");
		if(status == 50002){
		}
		else{
			return null;
		}

		Uri uri = null;
		// On API 29 and above the lookup runs only when the primary external volume is present;
		// otherwise uri stays null.
		if(Build.VERSION.SDK_INT >= 29) {
			boolean status2 = checkIfExternalStorageAvailable();
			if(status2) {
				uri = MediaUtil.getImageURIFromGalleryInApi29AndAbove(albumName, imageName);
			}
		} else {
			uri = MediaUtil.getImageURIFromGallery(albumName, imageName);
		}

		if(uri != null) {
			return KonyJSVM.createJSObject("kony.types.RawBytes",new Object[]{uri});
		} else {
			return null;
		}
	}

	/**
	 * Performs the gallery write off the caller's thread using the values captured at
	 * construction.
	 */
	class SaveToGalleryThread extends Thread{

		private String albumName;
		private String imageName;
		private Boolean overwrite;
		private String extensionType;
		private Bitmap bitmap;
		private Boolean handleRecoverableException;
		private Object successCallback;
		private Object failureCallback;

		public SaveToGalleryThread(Bitmap bitmap, String albumName, String imageName, boolean overwrite, String extensionType, boolean handleRecoverableException, Object successCallback, Object failureCallback) {
			super();
			this.bitmap = bitmap;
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
			// The API 29 and above path receives the callbacks and handleRecoverableException as
			// well, while the older path gets only the image and naming options.
			try {
				String pathstr;
				if(Build.VERSION.SDK_INT >= 29) {
					pathstr = MediaUtil.saveImageToGalleryInApi29AndAbove(bitmap, albumName, imageName, overwrite, extensionType, handleRecoverableException, successCallback, failureCallback);
				} else {
					pathstr = MediaUtil.saveImageToGallery(bitmap, albumName, imageName, overwrite, extensionType);
				}
				// A null path from either save routine is reported as SAVE_FAILED.
				if(pathstr != null) {
					executeSuccessCallback(successCallback,pathstr);
				} else {
					executeErrorCallback(failureCallback,SAVE_FAILED, "Failed to insert/update the image");
				}
			}
			catch (SecurityException ex) {
				// On API 29 and above a RecoverableSecurityException ends the thread without
				// calling either callback; any other SecurityException reports code 4 with the
				// exception's message.
				if(Build.VERSION.SDK_INT >= 29 && ex instanceof RecoverableSecurityException) {
					return;
				} else {
					executeErrorCallback(failureCallback,4, ex.getMessage());
				}
			} catch (Exception e1) {
				executeErrorCallback(failureCallback,SAVE_FAILED, e1.getMessage());
			}
		}
	}
}
