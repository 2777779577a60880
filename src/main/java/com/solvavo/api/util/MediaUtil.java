package com.solvavo.api.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Helpers for images the app reads from the device or receives as bytes.
 */
public class MediaUtil {

	/**
	 * Turns a decoded bitmap upright by the EXIF orientation of its source (a content Uri or the
	 * image bytes). A source without EXIF data, or one that can't be read, leaves the bitmap as it
	 * is.
	 */
	public static Bitmap rotateImageBitmap(Object source, Bitmap bitmap) {
		if (bitmap == null || source == null) {
			return bitmap;
		}
		InputStream in = null;
		int degrees = 0;
		try {
			if (source instanceof Uri) {
				in = KonyMain.getAppContext().getContentResolver().openInputStream((Uri) source);
			} else if (source instanceof byte[]) {
				in = new ByteArrayInputStream((byte[]) source);
			}
			if (in != null) {
				degrees = new ExifInterface(in).getRotationDegrees();
			}
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(0, "MediaUtil", "" + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
