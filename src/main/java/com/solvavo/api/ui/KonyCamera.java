package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.List;

/**
 * Camera preview widget: a SurfaceView showing the preview of the chosen camera (back or front)
 * inside a frame, with an optional overlay view on top, all in an outer LinearLayout
 * (layoutbox) that a subclass may give a control bar. The camera is opened when the surface
 * appears and released when it goes away or closeCamera is called; the preview size, focus,
 * flash and display rotation are set on the camera's parameters.
 */
public class KonyCamera extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "KonyCamera";

    public static final int CAMERA_SOURCE_BACK = 0;
    public static final int CAMERA_SOURCE_FRONT = 1;
    /** Failure code reported when the camera can't be opened or its preview can't start. */
    public static final int CAMERA_FAILURE_PREVIEW = 5;

    /** Told of a captured picture or video (the Uri it was stored at, when there is one). */
    public interface OnCameraCaptureListener {
        void onCapture(boolean success, Uri capturedUri);
    }

    /** Told when the camera fails, with a failure code. */
    public interface OnCameraFailureListener {
        void onFailure(int code);
    }

    /** The camera widget whose camera is open, or null. */
    static KonyCamera activeCamera;

    protected Camera mCamera;
    protected Camera.Parameters parameters;
    protected int mCameraID = CAMERA_SOURCE_BACK;
    protected boolean mPreviewRunning;
    protected int mSurfaceWidth;
    protected int mSurfaceHeight;

    protected LinearLayout layoutbox;
    protected LinearLayout.LayoutParams layoutparams;
    protected FrameLayout framebox;
    protected LinearLayout.LayoutParams frameparams;
    protected FrameLayout.LayoutParams camparams;
    protected View overlayform;
    protected boolean layoutApplied;

    protected KonySkin offfocusskin;
    protected KonySkin onfocusskin;
    protected Drawable defaultDrawable;

    /** -1 leaves the flash alone; 1 on, 2 auto, 3 torch, 4 off. */
    protected int flashMode = 4;
    protected String defaultFlashMode;
    /** 1 is continuous focus, anything else auto focus. */
    protected int focusMode = 1;

    protected boolean mEnableZoom;
    protected boolean isZoomSupported;
    protected int initialZoom;
    protected int mMinZoom;
    protected int mMaxZoom;
    protected int mCircleSize;
    protected int mMinCircle = 100;
    protected int mMaxCircle;
    protected ScaleGestureDetector mScaleGestureDetector;
    protected View.OnTouchListener touchListener;

    protected int mDefaultDisplayRotation = -1;
    protected int mOverlayFormDisplayOrientation = -1;
    protected boolean mIsHideControlBar;
    protected OrientationEventListener mOrientationEventListner;

    /** Where a capture is saved: 1 the media store, 2 an app file. */
    protected int saveModePrivate = 2;
    protected OnCameraCaptureListener onCameraCaptureListener;
    protected OnCameraFailureListener onCameraFailureListener;

    public KonyCamera(Context context) {
        super(context);
        getHolder().addCallback(this);
        layoutbox = new LinearLayout(context);
        layoutbox.setOrientation(LinearLayout.VERTICAL);
        layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        framebox = new FrameLayout(context);
        frameparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        camparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        defaultDrawable = getBackground();
    }

    public String getKonyWidgetType() {
        return TAG;
    }

    public void setAccessibilityHint(String hint) {
        setContentDescription(hint);
    }

    public void applySkin(KonySkin skin) {
        if (skin != null) {
            framebox.setBackgroundDrawable(skin.generateBackgroundDrawable());
        }
    }

    /** Lays the preview (and the overlay) into the frame and the frame into the outer layout. */
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }
        int border = 0;
        if (offfocusskin != null) {
            border = offfocusskin.getBorderWidth();
        }
        frameparams.setMargins(border, border, border, border);
        applySkin(offfocusskin);
        framebox.addView(this, camparams);
        if (overlayform != null) {
            if (overlayform.getParent() != null) {
                ((ViewGroup) overlayform.getParent()).removeView(overlayform);
            }
            framebox.addView(overlayform);
        }
        layoutbox.setLayoutParams(layoutparams);
        layoutbox.addView(framebox, frameparams);
        layoutApplied = true;
    }

    public void setHideControlBar(boolean hideControlBar) {
        mIsHideControlBar = hideControlBar;
    }

    /** Fixes the screen orientation while the camera shows: 2 or 6 landscape, 7 portrait. */
    public void setOverlayFormDisplayMode(int orientation) {
        if (orientation == 2 || orientation == 6) {
            mOverlayFormDisplayOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation == 7) {
            mOverlayFormDisplayOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /** Chooses the camera (back 0, front 1); an open camera is reopened on the new source. */
    public void setCameraSource(int source) {
        if (source == mCameraID) {
            return;
        }
        mCameraID = source;
        if (mCamera != null) {
            releaseCameraResource();
            openCamera();
            setCameraParameters();
        }
    }

    public void setFocusMode(LuaTable focusData) {
        Object mode = focusData.getTable(LuaCamera.ATTR_CAMERA_FOCUS_MODE);
        focusMode = mode != LuaNil.nil ? ((Double) mode).intValue() : 1;
    }

    protected boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        try {
            mCamera = Camera.open(mCameraID);
        } catch (RuntimeException e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Camera.open failed: " + e);
            mCamera = null;
        }
        if (mCamera == null) {
            handleCameraPreviewError();
            return false;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "setPreviewDisplay failed: " + e);
        }
        activeCamera = this;
        parameters = mCamera.getParameters();
        isZoomSupported = parameters.isZoomSupported();
        if (isZoomSupported) {
            mMaxZoom = parameters.getMaxZoom();
        }
        return true;
    }

    /** Applies the preview size, focus, flash and rotation, and (re)starts the preview. */
    public void setCameraParameters() {
        if (mCamera == null) {
            return;
        }
        parameters = mCamera.getParameters();
        Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(),
                mSurfaceHeight > 0 ? (double) mSurfaceWidth / mSurfaceHeight : Double.NaN, mSurfaceWidth, mSurfaceHeight);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        setFocusParameter();
        if (mEnableZoom && isZoomSupported) {
            parameters.setZoom(Math.max(mMinZoom, Math.min(initialZoom, mMaxZoom)));
            if (mScaleGestureDetector == null) {
                mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (mCamera == null || parameters == null) {
                            return false;
                        }
                        int step = detector.getScaleFactor() > 1f ? 1 : -1;
                        parameters.setZoom(Math.max(mMinZoom, Math.min(parameters.getZoom() + step, mMaxZoom)));
                        mCamera.setParameters(parameters);
                        return true;
                    }
                });
            }
        }
        if (defaultFlashMode == null) {
            defaultFlashMode = parameters.getFlashMode();
        }
        if (flashMode != -1) {
            setFlashParameter();
        }
        if (mPreviewRunning) {
            mCamera.stopPreview();
        }
        int degree = getDisplayOrientation();
        if (degree != -1) {
            mCamera.setDisplayOrientation(degree);
        }
        mCamera.setParameters(parameters);
        mCamera.startPreview();
        mPreviewRunning = true;
    }

    public void setFocusParameter() {
        if (parameters == null) {
            return;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        if (focusMode == 1 && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    protected void setFlashParameter() {
        if (parameters == null) {
            return;
        }
        String mode;
        switch (flashMode) {
            case 1:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case 2:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case 3:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
        }
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        } else if (defaultFlashMode != null) {
            parameters.setFlashMode(defaultFlashMode);
        }
    }

    /**
     * The supported size closest to the aspect ratio (when given) and, among those, the one whose
     * height is closest to the view's; null when there are no sizes.
     */
    protected Camera.Size getBestPreviewSize(List<Camera.Size> sizes, double ratio, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int target = Math.min(width, height) > 0 ? Math.min(width, height) : Integer.MAX_VALUE;
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestHeightDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double sizeRatio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double wanted = Double.isNaN(ratio) || ratio <= 0 ? sizeRatio : (ratio >= 1 ? ratio : 1 / ratio);
            double ratioDiff = Math.abs(sizeRatio - wanted);
            int heightDiff = Math.abs(Math.min(size.width, size.height) - target);
            if (ratioDiff < bestRatioDiff - 0.05 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.05 && heightDiff < bestHeightDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestHeightDiff = heightDiff;
            }
        }
        return best;
    }

    /** Degrees to turn the preview so that it stands upright for the display's rotation. */
    protected int getDisplayOrientation() {
        KonyMain activity = KonyMain.getActContext();
        if (activity == null) {
            return -1;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        mDefaultDisplayRotation = rotation;
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Releases the camera after a failure and tells the failure listener. */
    protected void handleCameraPreviewError() {
        releaseCameraResource();
        if (onCameraFailureListener != null) {
            onCameraFailureListener.onFailure(CAMERA_FAILURE_PREVIEW);
        }
    }

    protected void releaseCameraResource() {
        if (mCamera != null) {
            if (mPreviewRunning) {
                mCamera.stopPreview();
            }
            mCamera.release();
            mCamera = null;
        }
        if (activeCamera == this) {
            activeCamera = null;
        }
        mPreviewRunning = false;
        parameters = null;
    }

    public void closeCamera() {
        releaseCameraResource();
    }

    /** Takes a still picture; the JPEG bytes go to the callback, and the preview starts again. */
    public boolean takePicture(final Camera.PictureCallback callback) {
        if (mCamera == null || !mPreviewRunning) {
            return false;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mPreviewRunning = false;
                callback.onPictureTaken(data, camera);
                if (mCamera != null) {
                    mCamera.startPreview();
                    mPreviewRunning = true;
                }
            }
        });
        return true;
    }

    public void handleOrientationChange() {
        if (mCamera != null && mPreviewRunning) {
            int degree = getDisplayOrientation();
            if (degree != -1) {
                mCamera.setDisplayOrientation(degree);
            }
        }
    }

    /** Puts the widget back to its defaults, for reuse by another script widget. */
    public void resetCameraProperties() {
        flashMode = 4;
        focusMode = 1;
        mEnableZoom = false;
        mScaleGestureDetector = null;
        touchListener = null;
        onCameraFailureListener = null;
        mDefaultDisplayRotation = -1;
        mOverlayFormDisplayOrientation = -1;
        setHideControlBar(false);
    }

    public void cleanUpDrawable() {
        if (defaultDrawable != null) {
            defaultDrawable.setCallback(null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mCamera == null && !openCamera()) {
            return;
        }
        try {
            setCameraParameters();
        } catch (RuntimeException e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "preview failed: " + e);
            handleCameraPreviewError();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (touchListener != null && touchListener.onTouch(this, event)) {
            return true;
        }
        if (mEnableZoom && mScaleGestureDetector != null) {
            return mScaleGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
