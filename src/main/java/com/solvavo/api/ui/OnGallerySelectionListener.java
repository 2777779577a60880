package com.solvavo.api.ui;

import android.net.Uri;

/**
 * Told the outcome of a picture picked from the gallery (KonyMain.invokePictureGallery): whether
 * one was picked, its Uri, and a message and code that describe the outcome.
 */
public interface OnGallerySelectionListener {
    void onSelection(boolean isSuccess, Uri fileUri, String message, int code);
}
