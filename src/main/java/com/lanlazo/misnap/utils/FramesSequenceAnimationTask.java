/*
 * Plays a sequence of drawable resource frames into an ImageView from a background thread, pacing
 * them by the time elapsed since start. The doInBackground loop calls showNextFrame, which uses
 * advanceFrame to choose the next index, decodes that resource into the shared bitmap field, and
 * then publishes progress. onProgressUpdate then shows that bitmap, or the resource id in
 * currentRes, on the UI thread. The loop stops when the frames run out, the view is gone, the same
 * resource id comes up twice in a row, or the task is cancelled.
 */
package com.lanlazo.misnap.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class FramesSequenceAnimationTask extends AsyncTask {
    private boolean shouldRun;
    private boolean running;
    /**
     * Soft reference so the animation does not keep the view alive; it is re-read before each
     * frame.
     */
    private SoftReference<ImageView> imageViewRef;
    private int[] frames;
    private int frameIndex;
    private OnAnimationStoppedListener listener;
    private Handler handler;
    private int frameDelay;
    private BitmapFactory.Options decodeOptions;
    private Bitmap bitmap;
    private long startTime;
    private volatile int currentRes;
    Runnable runnable;

    public FramesSequenceAnimationTask(ImageView imageView, int[] frames, int frameDelay) {
        this.imageViewRef = new SoftReference<ImageView>(imageView);
        this.frames = frames;
        this.frameDelay = frameDelay;
    }

    /**
     * Returns the resource id of the frame due now, or -1 with shouldRun cleared once the index
     * passes the end.
     */
    private int advanceFrame() {
        final String msg = "func called: mIndex " + frameIndex + ":mShouldRun:" + shouldRun;

        String msg2;

        frameIndex++;
        if (frameIndex >= frames.length) {
            shouldRun = false;
            return -1;
        } else {
            msg2 =  "current time " + System.currentTimeMillis();
            int expectedIndex;
            //If playing too fast, currentIndex won't catch up with expectedIndex
            while (true) {
                // Example: with frameDelay 100, if frameIndex becomes 1 at 60 ms, expectedIndex is
                // 0, so the loop sleeps 50 ms and breaks at 110 ms, when expectedIndex is 1.
                expectedIndex = (int) (System.currentTimeMillis() - startTime) / frameDelay;
                String msg3 = "func called: expectedIndex " + expectedIndex;
                if (expectedIndex >= frameIndex) {
                    break;
                }
                try {
                    Thread.sleep(frameDelay / 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Frames are skipped only before the last index. Example: with 10 frames, frameIndex 2
            // and expectedIndex 6 give skipTo 5, so frameIndex jumps to 5.
            if (frameIndex < frames.length - 1) {
                int skipTo = expectedIndex - 1;
                if (skipTo > frameIndex) {
                    //If too slow, skip frames
                    if (expectedIndex > frames.length) { skipTo = frames.length - 1; }
                    String msg4 = "skipping " + (skipTo - frameIndex) + " frames";
                    frameIndex = skipTo;
                }
            }
            String msgN =  "func called: mIndex " + frameIndex;

            return frames[frameIndex];
        }
    }

    private boolean showNextFrame() {
        // Captured before advancing so that a repeated resource id can be detected.
        int previousRes = frames[frameIndex];

        int imageRes = this.advanceFrame();
        final String msg = "showNextFrameInSequence: mIndex " + frameIndex + ":mShouldRun:" + shouldRun;

        // Cleared either by advanceFrame at the end of the sequence or by onCancelled.
        if (!shouldRun) {
            running = false;
            return false;
        }

        // the view may already have been garbage collected
        ImageView imageView = imageViewRef.get();
        if (imageView == null) {
            running = false;
            return false;
        }

        Resources res = imageView.getResources();
        // Set before decoding so the UI thread can fall back to setImageResource if no bitmap
        // results.
        currentRes = imageRes;

        // same frame as before, nothing to show
        if (previousRes == imageRes) {
            return false;
        }

            try {
                bitmap = BitmapFactory.decodeResource(res, imageRes, decodeOptions);

            } catch (Exception e) { // decoding failed, drop the bitmap
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

        return true;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // startTime anchors all frame pacing in advanceFrame.
        shouldRun = true;
        if (running) {
            return null;
        }

        running = true;
        startTime = System.currentTimeMillis();

        while (!this.isCancelled()) {
            boolean next = showNextFrame();

            if (next) {
                // No values are passed; onProgressUpdate reads the bitmap and currentRes fields
                // instead.
                publishProgress();
            } else {
                break;
            }
        }

        return null;
    }

    public boolean isRunning() {
           return running;
               }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing both flags makes showNextFrame stop at its next check.
        running = false;
        shouldRun = false;
        if (runnable != null && handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // AsyncTask calls this only when the task was not cancelled, so a cancel does not notify
        // the listener.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onAnimationStopped();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        ImageView imageView = imageViewRef.get();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(currentRes);
        }
        imageView.postInvalidate();
    }

    public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener) {
        this.listener = listener;
    }

}
