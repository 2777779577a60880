package com.solvavo.api.util;

import android.graphics.drawable.Drawable;

/**
 * Hears the start, the end (with the image) and the cancelling of an image download.
 */
public interface onImageDownloadStatusListener {
    void onDownloadStart(String url);

    void onDownloadSuccess(String url, Drawable drawable);

    void onDownloadCancelled(String url);
}
