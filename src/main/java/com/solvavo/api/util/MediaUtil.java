package com.solvavo.api.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for images and videos the app reads from the device, receives as bytes or writes to the
 * device's gallery.
 */
public class MediaUtil {

	public static final int CAMERA_VIDEO_QUALITY_HIGH = CamcorderProfile.QUALITY_HIGH;
	// The longer side, in pixels, of a picture decoded as a thumbnail.
	private static final int THUMBNAIL_SIZE = 1024;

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

	/**
	 * The picture at the Uri, decoded down (by powers of two) to at most THUMBNAIL_SIZE pixels on
	 * its longer side; null when it can't be read.
	 */
	public static Bitmap getThumbnailBitmap(Uri uri, BitmapFactory.Options options) {
		ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
		try {
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int longer = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			while (longer / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return rotateImageBitmap(uri, bitmap);
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "MediaUtil", "" + e.getMessage());
			return null;
		}
	}

	/**
	 * A new file for a recorded video (3GPP for file format 1, else MP4): in the device's movies
	 * folder for save mode 1 (the video goes to the gallery), else in the app's own folder.
	 */
	public static File getOutputMediaFile(int fileFormat, int saveMode) {
		File dir = saveMode == 1 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
				: KonyMain.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (dir == null) {
			dir = KonyMain.getAppContext().getFilesDir();
		}
		dir.mkdirs();
		String extension = fileFormat == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4";
		return new File(dir, "VID_" + System.currentTimeMillis() + extension);
	}

	private static String fileName(String imageName, String extensionType) {
		String extension = extensionType != null ? extensionType.toLowerCase() : "jpeg";
		return imageName.toLowerCase().endsWith("." + extension) ? imageName : imageName + "." + extension;
	}

	private static Bitmap.CompressFormat format(String extensionType) {
		return "png".equalsIgnoreCase(extensionType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
	}

	private static File galleryFile(String albumName, String imageName) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(albumName != null ? new File(pictures, albumName) : pictures, imageName);
	}

	/**
	 * The picture imageName of the album in the gallery (before Android 10); null when there is
	 * none.
	 */
	public static Uri getImageURIFromGallery(String albumName, String imageName) {
		File file = galleryFile(albumName, imageName);
		return file.exists() ? Uri.fromFile(file) : null;
	}

	private static String relativePath(String albumName) {
		return Environment.DIRECTORY_PICTURES + (albumName != null ? File.separator + albumName : "") + File.separator;
	}

	/**
	 * The picture imageName of the album in the media store (Android 10 and later); null when
	 * there is none.
	 */
	public static Uri getImageURIFromGalleryInApi29AndAbove(String albumName, String imageName) {
		Cursor c = KonyMain.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.RELATIVE_PATH + " = ? AND " + MediaStore.Images.Media.DISPLAY_NAME + " = ?",
				new String[] { relativePath(albumName), imageName }, null);
		try {
			return c != null && c.moveToFirst()
					? android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Writes the picture to the album of the gallery (before Android 10); its path, or null when a
	 * picture of that name is there and overwrite is false, or it can't be written.
	 */
	public static String saveImageToGallery(Bitmap bitmap, String albumName, String imageName, Boolean overwrite, String extensionType) {
		File file = galleryFile(albumName, fileName(imageName, extensionType));
		if (file.exists() && (overwrite == null || !overwrite)) {
			return null;
		}
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(format(extensionType), 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "MediaUtil", "" + e.getMessage());
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Writes the picture to the album in the media store (Android 10 and later), over a picture of
	 * that name when overwrite is true; its Uri, or null when it is there and overwrite is false.
	 * Overwriting another app's picture throws the platform's RecoverableSecurityException.
	 */
	public static String saveImageToGalleryInApi29AndAbove(Bitmap bitmap, String albumName, String imageName, Boolean overwrite,
			String extensionType, Boolean handleRecoverableException, Object successCallback, Object failureCallback) {
		String name = fileName(imageName, extensionType);
		ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
		Uri uri = getImageURIFromGalleryInApi29AndAbove(albumName, name);
		if (uri != null && (overwrite == null || !overwrite)) {
			return null;
		}
		if (uri == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, format(extensionType) == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath(albumName));
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (uri == null) {
			return null;
		}
		try {
			OutputStream out = resolver.openOutputStream(uri, "wt");
			try {
				bitmap.compress(format(extensionType), 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "MediaUtil", "" + e.getMessage());
			return null;
		}
		return uri.toString();
	}
}
