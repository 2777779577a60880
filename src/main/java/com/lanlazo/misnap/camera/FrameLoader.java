package com.lanlazo.misnap.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.lanlazo.imaging.ImageLoader;
import com.lanlazo.imaging.JPEGProcessor;
import com.lanlazo.imaging.PreviewFrameConverter;
import com.lanlazo.misnap.storage.CameraInfoCacher;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to generate frames out of an assets folder in lieu of the hardware camera.
 */
public class FrameLoader implements IFrameGenerator {

    // The name of the file, including its path, to be injected as a frame.
    protected String mInjectedFileName;

    // File type: 100 for static images, 101 for raw YUV.
    protected int mFileType;

    // File location: 200 for a drawable resource, 201 for the assets folder.
    protected int mFileLocation;

    // Holds the width of the image, in pixels.
    protected int mImageWidth;

    // Holds the height of the image, in pixels.
    protected int mImageHeight;

    // Used to indicate if a Drawable has been successfully loaded from the assets folder.
    protected boolean mDrawableLoaded;

    // Bitmap object that represents the injected file.
    protected Bitmap mBitmap;

    // Byte array of Android NV21 file formatted pixel data.
    protected byte[] mRawNv21;

    // Defines the orientation of the device valid values are
    // 0 for landscape and 1 for portrait
    protected int mOrientation;

    // The callback that will be executed once per received frame.
    protected PreviewCallback mPreviewCallback;

    // The Surface onto which the preview frames are drawn. The bitmap generated from the assets will be drawn onto this Canvas.
    protected SurfaceHolder mRenderSurface;

    // indicate if the back or front camera is used
    protected boolean mIsBackCamera;

    // Stores a weak reference to the parent activity's Context.
    protected WeakReference<Context> mActivityContext;

    // Handler to perform operations on the UI thread.
    protected Handler mUiHandler;

    /**
     * Implements the IFrameGenerator interface. This class is used to generate frames from an asset file in lieu of the hardware camera.
     *
     * @param activityContext  the parent activity's Context.
     * @param injectedFileName the name of the file injected as input to MiSnap, <i>including</i> its path.
     * @param fileType         the file type - either 100 for static JPG images, or 101 for raw YUV Android images.
     * @param fileLocation     the file location - either 200 for a drawable resource, or 201 for the assets folder.
     * @param isBackCamera     whether the back camera is used.
     * @param orientation      defines the orientation of the device,
     *                         valid values are 0 for landscape and 1 for portrait
     */
    public FrameLoader(Context activityContext, String injectedFileName, int fileType, int fileLocation, boolean isBackCamera, int orientation) {
        // Pass the parameter values to instance variables.
        mInjectedFileName = injectedFileName;
        mFileType = fileType;
        mFileLocation = fileLocation;
        mIsBackCamera = isBackCamera;
        mOrientation = orientation;

        // Set a weak reference to the parent activity's Context.
        mActivityContext = new WeakReference<>(activityContext);

        // Create a Handler for operations on the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper());

        // Mark the cached camera info as not calculated.
        resetCameraInfoCache();
    }

    /**
     * Returns the CameraInfoCacher's internal cache to the "not calculated values found" state.
     */
    private void resetCameraInfoCache() {
        Context activityContext = mActivityContext.get();
        if (activityContext != null) {
            CameraInfoCacher infoCacher = new CameraInfoCacher(activityContext.getApplicationContext(), mIsBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
            infoCacher.setPreviewSizeCalculated(false);
            infoCacher.setPictureSizeCalculated(false);
            infoCacher.setResolutionCalculated(false);
        }
    }

    /**
     * Sets the NV21 frame data, the image size and the display bitmap from a loaded Bitmap.
     */
    private void setFrameFromBitmap(Bitmap originalBitmap) {
        // Swap height and width in case of taller than wide capture
        if (mOrientation == 1) {
            // If the injected file is wider than it is tall, then it has already been rotated and its width and height are swapped
            if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                // A wider-than-tall input in portrait is used as is for the NV21 frame, and only
                // the on-screen copy is rotated by -90 degrees.
                mRawNv21 = PreviewFrameConverter.convertBitmapToNv21(originalBitmap);
                mBitmap = rotateBitmap(originalBitmap);
            } else {
                // Convert the bitmap to an array of bytes, in the CORRECT orientation.
                mRawNv21 = PreviewFrameConverter.convertBitmapToNv21(rotateBitmap(originalBitmap));
                // Here the taller-than-wide original is kept for display while the rotated copy
                // feeds the NV21 data, so both paths end with landscape frame data.
                mBitmap = originalBitmap;
            }
            // In portrait the reported size is the bitmap's swapped dimensions, so width and
            // height describe the frame as delivered in the NV21 data rather than as displayed.
            mImageWidth = mBitmap.getHeight();
            mImageHeight = mBitmap.getWidth();
        } else {
            mImageWidth = originalBitmap.getWidth();
            mImageHeight = originalBitmap.getHeight();
            // Convert the bitmap to an array of bytes.
            mRawNv21 = PreviewFrameConverter.convertBitmapToNv21(originalBitmap);
            mBitmap = originalBitmap;
        }

        // Scaling happens after the NV21 data is built, so injected frames keep the source
        // resolution while only the drawn copy matches the screen.
        mBitmap = scaleToScreen(mBitmap);
    }

    /**
     * Encode the NV21 data param into JPEG data.
     *
     * @param data   array of bytes.
     * @param width  width of image.
     * @param height height of image.
     * @return the JPEG encoded bytes.
     */
    private byte[] encodeToJpeg(byte[] data, int width, int height) {
        // The data must hold width*height*3/2 bytes of NV21, e.g. 640x480 needs 460800 bytes.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is used so the intermediate JPEG adds as little loss as possible before it
        // is decoded back into a bitmap.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Get the image size out of the file name. The file name should include "imgsize<width>x<height>" at the end of its name, before the file extention.
     *
     * @param assetName name of the asset.
     * @return an array of size 2 holding the width and height.
     * @throws Exception if the file name doesn't match the expected pattern.
     */
    private int[] parseImageSize(String assetName) throws Exception {
        // The whole name must match and end in ".yuv", e.g. "doc_imgsize1920x1080.yuv" yields
        // width 1920 and height 1080.
        Pattern pattern = Pattern.compile(".*imgsize(\\d+)x(\\d+)\\.yuv");
        Matcher matcher = pattern.matcher(assetName);
        if (matcher.matches()) {
            // Integer.valueOf throws NumberFormatException for digit runs beyond int range, which
            // the caller reports the same way as a mismatch.
            return new int[]{Integer.valueOf(matcher.group(1)), Integer.valueOf(matcher.group(2))};
        } else {
            throw new Exception("Your asset filename " + assetName + " doesn't include \"imgsize<width>x<height>\" at the end of the filename.");
        }
    }

    /**
     * Rotates a Bitmap object by -90 degrees.
     *
     * @param unrotatedBitmap the unrotated Bitmap.
     * @return a rotated Bitmap.
     */
    private Bitmap rotateBitmap(Bitmap unrotatedBitmap) {
        // Rotate the image by -90 degrees.
        Matrix transform = new Matrix();
        // A negative angle rotates counter-clockwise, turning a W x H bitmap into H x W.
        transform.postRotate(-90);

        // Rotate and return the unrotated Bitmap.
        return Bitmap.createBitmap(unrotatedBitmap, 0, 0, unrotatedBitmap.getWidth(), unrotatedBitmap.getHeight(), transform, false);
    }

    /**
     * For this hardware-less implementation of IFrameGenerator, the CameraParameters are hardcoded to simulate a valid camera session.
     *
     * @return a dummy, hardcoded CameraParametersWrapper object.
     */
    private CameraParametersWrapper buildCameraParameters() {
        List<CameraSize> supportPictureSizes = new ArrayList<>();
        List<CameraSize> supportPreviewSizes = new ArrayList<>();
        List<String> focusModes = new ArrayList<>();
        List<String> flashModes = new ArrayList<>();

        // There is a single size to support all pictures and previews.
        supportPictureSizes.add(new CameraSize(mImageWidth, mImageHeight));
        supportPreviewSizes.add(new CameraSize(mImageWidth, mImageHeight));

        // Several focus modes are listed so callers that look for any of them find it supported.
        focusModes.add(Camera.Parameters.FOCUS_MODE_AUTO);
        focusModes.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        focusModes.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        focusModes.add(Camera.Parameters.FOCUS_MODE_FIXED);
        focusModes.add(Camera.Parameters.FOCUS_MODE_INFINITY);
        flashModes.add(Camera.Parameters.FLASH_MODE_TORCH);

        return new CameraParametersWrapper(supportPictureSizes, supportPreviewSizes, flashModes, focusModes);
    }

    /**
     * Scales a given Bitmap to the size of the device's current screen.
     *
     * @param bitmap a Bitmap object.
     * @return a scaled Bitmap.
     */
    private Bitmap scaleToScreen(Bitmap bitmap) {
        // If the context is gone, the bitmap is returned at its original size.
        Context activityContext = mActivityContext.get();

        if (activityContext != null) {
            // Scale the assets' Bitmap to match the size of the screen.
            return Bitmap.createScaledBitmap(bitmap, activityContext.getResources().getDisplayMetrics().widthPixels, activityContext.getResources().getDisplayMetrics().heightPixels, true);
        }

        return bitmap;
    }

    /**
     * No need to actually auto-focus - always assume the image in the assets folder is in focus.
     *
     * @param cb invoked by the OS when camera auto-focus operation is complete.
     */
    @Override
    public void autoFocus(AutoFocusCallback cb) {
        // Invoked synchronously on the calling thread, with success always reported.
        cb.onAutoFocus(true);
    }

    /**
     * Cancels a previously enacted auto-focus operation - does nothing during replay mode.
     */
    @Override
    public void cancelAutoFocus() {
    }

    @Override
    public ICameraRequirements getCameraRequirements() {
        return mIsBackCamera ? new BackCameraRequirements() : new FrontCameraRequirements();
    }

    /**
     * Gets the current open camera ID.
     *
     * @return an int.
     */
    @Override
    public int getCurrentOpenedCameraId() {
        // Always 0, whatever the value of isBackCamera.
        return 0;
    }

    /**
     * Returns dummy and hardcoded camera parameters.
     *
     * @return a dummy CameraParametersWrapper object.
     */
    @Override
    public CameraParametersWrapper getParameters() {
        return buildCameraParameters();
    }

    /**
     * @param data        byte array of the YUV file.
     * @param imageWidth  the width of frame.
     * @param imageHeight the height of the frame.
     */
    protected void initYuvBitmapFile(byte[] data, int imageWidth, int imageHeight) {
        // YUV is round-tripped through JPEG only to get a displayable Bitmap; the raw NV21 stays
        // the injected frame.
        byte[] jpegData = encodeToJpeg(data, imageWidth, imageHeight);

        // Extract the Bitmap from the JPEG data.
        mBitmap = JPEGProcessor.convertJpegToBitmap(jpegData);

        // In portrait mode (1), rotate the image.
        if (mOrientation == 1) {
            mBitmap = rotateBitmap(mBitmap);
        }

        // Unlike the static image path, width and height stay as named in the file even in
        // portrait.
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;

        mBitmap = scaleToScreen(mBitmap);
    }

    /**
     * Checks if a Drawable from the assets folder has been successfully loaded.
     *
     * @return a boolean, true if a Drawable has been successfully loaded.
     */
    @Override
    public boolean isReady() {
        return mDrawableLoaded;
    }

    /**
     * Loads the injected file from the assets folder.
     * @return a boolean indicating success/failure.
     */
    protected boolean loadImageAndSetInternalVariables(){
        Context context = mActivityContext.get();
        if (context != null) {
            // File in the assets folder (201).
            if (mFileLocation == 201) {
                // Raw YUV file (101).
                if (mFileType == 101) {
                    // Load the YUV byte array from the assets folder.
                    mRawNv21 = ImageLoader.loadYUVFromAssets(context, mInjectedFileName);
                    // Initialize the Bitmap object.
                    int[] imgSize;
                    try {
                        imgSize = parseImageSize(mInjectedFileName);
                    } catch (Exception e) {
                        // On a name without the size tag, the message is shown to the user and
                        // loading reports failure.
                        Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // mRawNv21 is loaded before the name is parsed, so it may already be replaced
                    // even when this returns false.
                    initYuvBitmapFile(mRawNv21, imgSize[0], imgSize[1]);
                    return true;
                }
                // Static image file (100).
                else if (mFileType == 100) {
                    // Load the Bitmap image from the assets folder.
                    setFrameFromBitmap(ImageLoader.loadBitmapFromAssets(context, mInjectedFileName));
                    return true;
                }
            }
            // Load a case of JPG file from drawable
            else if (mFileLocation == 200) {
                // Static image file (100).
                if (mFileType == 100) {
                    String filepath = mInjectedFileName;
                    // For drawables the name is a resource name without path or extension; 0 means
                    // it was not found.
                    int resId = context.getResources().getIdentifier(filepath, "drawable",  context.getPackageName());
                    if (resId != 0) {
                        setFrameFromBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
                        return true;
                    }
                }
            }
        }
        // Reached for an unknown location or type, a missing drawable, or a collected context.
        return false;
    }
    /**
     * Open a replay instance of the camera.
     */
    @Override
    public void openCameraInstance() {
        // Loading happens here, not in the constructor, so the preview only runs once this
        // succeeds.
        mDrawableLoaded = loadImageAndSetInternalVariables();
    }

    /**
     * Called when the MiSnap's camera session is terminated - clears the render surface, recycles the bitmap and the CameraInfoCacher returns its internal cache to the "not calculated values found" state
     */
    @Override
    public void release() {
        mRenderSurface = null;
        // mBitmap is still null if nothing was ever loaded, so it is only recycled when set.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        resetCameraInfoCache();
    }

    /**
     * Does nothing in this implementation of the IFrameGenerator interface.
     *
     * @param degrees the angle that the picture will be rotated clockwise.
     */
    @Override
    public void setDisplayOrientation(int degrees) {
    }

    /**
     * Since there's no physical camera behind it, do nothing.
     *
     * @param parameters a dummy CameraParametersWrapper object created by this FrameLoader.
     */
    @Override
    public void setParameters(CameraParametersWrapper parameters) {
        // Do nothing - there's no camera behind this FrameLoader.
    }

    /**
     * A preview frame callback method for the framework to call when the preview is done - saves the Camera object's previewCallback.
     *
     * @param previewCallback object to receive preview callbacks.
     */
    @Override
    public void setPreviewCallback(PreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }

    /**
     * Stores a reference to the SurfaceHolder object that represents the rendering Surface.
     *
     * @param newRenderSurface a SurfaceHolder object that represents the rendering Surface.
     */
    @Override
    public void setPreviewDisplay(SurfaceHolder newRenderSurface) {
        mRenderSurface = newRenderSurface;
    }

    /**
     * Starts capturing and drawing preview frames to the screen.
     */
    @Override
    public void startPreview() {
        // Nothing is scheduled when loading failed or no callback is set, so the preview stays
        // blank.
        if (mDrawableLoaded) {

            if (mPreviewCallback != null) {
                // Generate and inject a frame twice a second.
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Inject the frame as if it was real camera preview.
                            mPreviewCallback.onPreviewFrame(mRawNv21);

                            // Render the frame on the SurfaceView's Canvas object.
                            Canvas screenCanvas = mRenderSurface.lockCanvas();

                            // The canvas is unlocked only when it was locked and drawn on.
                            if (screenCanvas != null && mBitmap != null) {
                                // Draw the Bitmap on the Canvas.
                                screenCanvas.drawBitmap(mBitmap, 0, 0, null);
                                mRenderSurface.unlockCanvasAndPost(screenCanvas);
                            }

                        } catch (NullPointerException e) {
                            // If, for any reason, our SurfaceView is not ready, do nothing.
                            // Just fall through, and we will check again later.
                            e.printStackTrace();
                        }
                        // Post this runnable again in 500ms.
                        mUiHandler.postDelayed(this, 500);
                    }
                }, 500);
            }
        }
    }

    /**
     * Stops previewing frames, and releases the Surface.
     */
    @Override
    public void stopPreview() {
        // Remove any pending Handler callbacks and messages.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Simulates picture taking by encoding the current frame as JPEG data and passing it to the callback.
     *
     * @param cb A PictureCallback object to receive the JPEG data of the "picture".
     */
    @Override
    public void takePicture(PictureCallback cb) {
        // The picture is the screen-scaled display bitmap at quality 50, not the source-resolution
        // frame.
        cb.onPictureTaken(JPEGProcessor.convertBitmapToJpeg(mBitmap,50));
    }

}
