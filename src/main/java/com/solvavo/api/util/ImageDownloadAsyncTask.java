package com.solvavo.api.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;

/**
 * Downloads the image of a URL (through KonySkin's image cache) off the main thread and hands it
 * to the listener on the main thread.
 */
public class ImageDownloadAsyncTask extends AsyncTask<String, Void, Drawable> {
    private final String url;
    private onImageDownloadStatusListener listener;

    public ImageDownloadAsyncTask(String url) {
        this.url = url;
    }

    public void setCallbacks(onImageDownloadStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onDownloadStart(url);
        }
    }

    @Override
    protected Drawable doInBackground(String... params) {
        Object image = KonySkin.getImageDrawableFromNetwork(url);
        if (image instanceof Bitmap) {
            return new BitmapDrawable(KonyMain.getAppContext().getResources(), (Bitmap) image);
        }
        return image instanceof Drawable ? (Drawable) image : null;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (listener != null && drawable != null) {
            listener.onDownloadSuccess(url, drawable);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onDownloadCancelled(url);
        }
    }
}
