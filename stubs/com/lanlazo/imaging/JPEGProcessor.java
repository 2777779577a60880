package com.lanlazo.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the capture SDK's JPEG helpers (not part of this source), on Android's bitmap
 * classes: decoding, encoding, and the final picture of a capture (scaled to the largest side
 * allowed, turned by the angle the frame needs).
 */
public class JPEGProcessor {

    public static Bitmap convertJpegToBitmap(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    public static byte[] convertBitmapToJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static byte[] convertJpgToRGBA(byte[] jpeg) {
        return PreviewFrameConverter.convertBitmapToRgbaBytes(convertJpegToBitmap(jpeg)).array();
    }

    /** The clockwise angle that turns a sensor frame upright: a quarter turn in portrait. */
    public static int getRotationAngle(boolean rotateBy180, boolean portrait, boolean frontCamera) {
        int angle = portrait ? (frontCamera ? 270 : 90) : 0;
        return rotateBy180 ? (angle + 180) % 360 : angle;
    }

    public static byte[] getFinalJpegFromManuallyCapturedFrame(byte[] jpeg, int quality, int maxDimension, int angle) {
        return finalJpeg(convertJpegToBitmap(jpeg), quality, maxDimension, angle);
    }

    public static byte[] getFinalJpegFromPreviewFrame(byte[] nv21, int width, int height, int quality, int maxDimension, int angle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, out);
        return getFinalJpegFromManuallyCapturedFrame(out.toByteArray(), quality, maxDimension, angle);
    }

    private static byte[] finalJpeg(Bitmap bitmap, int quality, int maxDimension, int angle) {
        Matrix matrix = new Matrix();
        float scale = Math.min(1f, (float) maxDimension / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        return convertBitmapToJpeg(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), quality);
    }
}
