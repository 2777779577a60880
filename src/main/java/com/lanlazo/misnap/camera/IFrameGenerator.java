package com.lanlazo.misnap.camera;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * This class is used to generate frames instead of the Camera class in replay mode.
 */
public interface IFrameGenerator {
    /**
     * No need to actually auto-focus - always assume the image in the assets folder is in focus.
     *
     * @param cb invoked by the OS when camera auto-focus operation is complete.
     */
    void autoFocus(AutoFocusCallback cb);

    /**
     * Cancels a previously enacted auto-focus operation - does nothing during replay mode.
     */
    void cancelAutoFocus();

    /**
     *
     * @return requirements of the camera (or frame generator)
     */
    ICameraRequirements getCameraRequirements();

    /**
     * Gets the current open camera ID.
     *
     * @return an int.
     */
    int getCurrentOpenedCameraId();

    /**
     * Returns dummy and hardcoded camera parameters.
     *
     * @return a dummy CameraParametersWrapper object.
     */
    CameraParametersWrapper getParameters();

    /**
     * Checks if a Drawable from the assets folder has been successfully loaded.
     *
     * @return a boolean, true if a Drawable has been successfully loaded.
     */
    boolean isReady();

    /**
     * Open a replay instance of the camera.
     */
    void openCameraInstance();

    /**
     * Called when the MiSnap's camera session is terminated - clears the render surface, recycles the bitmap and the CameraInfoCacher returns its internal cache to the "not calculated values found" state
     */
    void release();

    /**
     * Sets the display orientation.
     *
     * @param degrees the angle that the picture will be rotated clockwise.
     */
    void setDisplayOrientation(int degrees);

    /**
     * Since there's no physical camera behind it, do nothing.
     *
     * @param parameters a dummy CameraParametersWrapper object created by this FrameLoader.
     */
    void setParameters(CameraParametersWrapper parameters);

    /**
     * A preview frame callback method for the framework to call when the preview is done - saves the Camera object's previewCallback.
     *
     * @param previewCallback object to receive preview callbacks.
     */
    void setPreviewCallback(PreviewCallback previewCallback);

    /**
     * Stores a reference to the SurfaceHolder object that represents the rendering Surface.
     *
     * @param surfaceHolder a SurfaceHolder object that represents the rendering Surface.
     * @throws IOException
     */
    void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IOException;

    /**
     * Starts capturing and drawing preview frames to the screen.
     */
    void startPreview();

    /**
     * Stops previewing frames, and releases the Surface.
     */
    void stopPreview();

    /**
     * Simulates picture taking by encoding the current frame as JPEG data and passing it to the callback.
     *
     * @param cb A PictureCallback object to receive the JPEG data of the "picture".
     */
    void takePicture(PictureCallback cb);
}
