package com.lanlazo.misnap.camera;

import android.content.Context;
import android.graphics.Canvas;

import com.lanlazo.misnap.events.ShutdownEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * This class is used to generate frames out of an assets folder in lieu of the hardware camera.
 */
public class SequentialFrameLoader extends FrameLoader {

    /**
     * The assets folder that holds the numbered frame files.
     */
    protected String mFrameFolder;
    /**
     * 1-based number of the next frame to load; it goes up on every load attempt.
     */
    protected int mFrameIndex;
    /**
     * Counts every entry in the folder, not only matching frames, and is set only after an asset
     * listing succeeds.
     */
    protected int mFrameCount;

    /**
     * Implements the IFrameGenerator interface. This class is used to generate frames from a sequence of asset files in lieu of the hardware camera.
     *
     * @param activityContext  the parent activity's Context.
     * @param injectedFileName the assets folder holding the frame files.
     * @param fileType         the file type - either 100 for static JPG images, or 101 for raw YUV Android images.
     * @param fileLocation     the file location - either 200 for a drawable resource, or 201 for the assets folder.
     * @param isBackCamera     whether the back camera is used.
     * @param orientation      defines the orientation of the device,
     *                         valid values are 0 for landscape and 1 for portrait
     */
    public SequentialFrameLoader(Context activityContext, String injectedFileName, int fileType, int fileLocation, boolean isBackCamera, int orientation) {
        super(activityContext, injectedFileName, fileType, fileLocation, isBackCamera, orientation);
        mFrameFolder = injectedFileName;
        mFrameIndex = 1;
    }

    private String findFrameFile(int frameNum, String fileExtension) {
        // Numbers are zero-padded to three digits, e.g. 7 becomes "frame_007"; from 1000 on the
        // width grows to four digits.
        String frameNumStr = String.format("%03d", frameNum);
        Context context = mActivityContext.get();
        if (context != null) {
            try {
                String[] files = context.getAssets().list(mFrameFolder);
                mFrameCount = files.length;

                for (String fileName : files) {
                    // Only the prefix is checked, so "frame_001" also matches "frame_0010.jpg" if
                    // listed first.
                    if (fileName.startsWith("frame_" + frameNumStr) && fileName.endsWith(fileExtension)) {
                        return mFrameFolder + "/" + fileName;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    @Override
    protected boolean loadImageAndSetInternalVariables(){
        String fileExtension;

        // Any type other than 101 looks for "jpg" files.
        if (mFileType == 101) {
            fileExtension = "yuv";
        } else {
            fileExtension = "jpg";
        }

        // The index advances even when no file is found.
        mInjectedFileName = findFrameFile(mFrameIndex++, fileExtension);

        if (mInjectedFileName == null) {
            // When the frames run out, a replay-finished shutdown is posted, and the super call
            // below then fails because the name is null.
            EventBus.getDefault().post(new ShutdownEvent(5,
                    "RESULT_ERROR_REPLAY_FINISHED"));
        }
        return super.loadImageAndSetInternalVariables();
    }

    /**
     * Starts capturing and drawing preview frames to the screen.
     */
    @Override
    public void startPreview() {
        if (mDrawableLoaded) {

            if (mPreviewCallback != null) {
                // Frames spread over about ten seconds, e.g. 20 entries give 500ms each; the count
                // is known only after the first listing.
                int elapsedTime = mFrameCount > 0 ? 10000 / mFrameCount : 500;

                // Spread the frames over about ten seconds, or inject one every 500ms if the count is unknown.
                mUiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // When the callback or surface is cleared, the loop stops for good instead
                        // of retrying.
                        if (mPreviewCallback != null && mRenderSurface != null) {
                            // Inject the frame as if it was real camera preview.
                            mPreviewCallback.onPreviewFrame(mRawNv21);

                            // Render the frame on the SurfaceView's Canvas object.
                            Canvas screenCanvas = mRenderSurface.lockCanvas();

                            if (screenCanvas != null) {
                                // Draw the Bitmap on the Canvas.
                                screenCanvas.drawBitmap(mBitmap, 0, 0, null);
                                mRenderSurface.unlockCanvasAndPost(screenCanvas);
                            }

                            // The next frame is loaded after the current one is drawn, so each
                            // tick shows the frame loaded on the previous tick.
                            loadImageAndSetInternalVariables();

                            mUiHandler.postDelayed(this, elapsedTime);
                        }
                    }
                }, elapsedTime);
            }
        }
    }
}
