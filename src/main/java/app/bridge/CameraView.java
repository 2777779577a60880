package app.bridge;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.solvavo.android.KonyApplication;

/**
 * The view of the machine-learning camera widget (MLCameraWidget): the back camera's preview,
 * each preview frame (NV21) handed to the image classifier set on it. The camera runs between
 * startCamera and stopCamera while the view's surface exists; a camera that can't be opened or
 * previewed is reported to the error callback.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** Told when the camera fails, with one of the error constants. */
	public interface CameraErrorCallback {
		void onError(int errorConst);
	}

	/** The camera can't be opened (none, or in use). */
	public static final int ERROR_CAMERA_UNAVAILABLE = 1;
	/** The preview can't be started on the view's surface. */
	public static final int ERROR_PREVIEW_FAILED = 2;

	private static final String TAG = "CameraView";

	private Camera camera;
	private boolean started = false;
	private boolean surfaceReady = false;
	private CameraErrorCallback errorCallback;
	private ImageClassifier imageClassifier;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setErrorCallback(CameraErrorCallback callback) {
		errorCallback = callback;
	}

	public void setImageClassifier(ImageClassifier classifier) {
		imageClassifier = classifier;
	}

	public void applyVisibility(int visibility) {
		setVisibility(visibility);
	}

	public void startCamera() {
		started = true;
		if (surfaceReady) {
			openCamera();
		}
	}

	public void stopCamera() {
		started = false;
		closeCamera();
	}

	public void release() {
		stopCamera();
		imageClassifier = null;
		errorCallback = null;
	}

	/** Turns the preview with the display. */
	public void handleOrientationChange() {
		if (camera != null) {
			camera.setDisplayOrientation(displayOrientation());
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		ImageClassifier classifier = imageClassifier;
		if (classifier != null && data != null) {
			Camera.Size size = frameCamera.getParameters().getPreviewSize();
			classifier.recognizeFrame(data, ImageFormat.NV21, size.width, size.height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (started) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		closeCamera();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			KonyApplication.getLogger().log(2, TAG, "Camera.open failed: " + e);
			camera = null;
		}
		if (camera == null) {
			reportError(ERROR_CAMERA_UNAVAILABLE);
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
			camera.setDisplayOrientation(displayOrientation());
			camera.setPreviewDisplay(getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, TAG, "preview failed: " + e);
			closeCamera();
			reportError(ERROR_PREVIEW_FAILED);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void reportError(int errorConst) {
		if (errorCallback != null) {
			errorCallback.onError(errorConst);
		}
	}

	/** The back camera's sensor angle less the display's rotation. */
	private int displayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
				: rotation == Surface.ROTATION_270 ? 270 : 0;
		return (info.orientation - degrees + 360) % 360;
	}
}
