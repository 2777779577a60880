/*
 * Provides a camera widget that records video with Android's Camera and MediaRecorder, showing a
 * preview beside a control bar that holds a start/stop button and an elapsed-time label. The
 * button toggles recording: prepareRecorder hands the camera to a new MediaRecorder, startRecorder
 * starts it and a once-per-second timer, and stopRecording stops it, publishes the file and
 * releases recorder and camera through resetRecordingState. An orientation listener keeps
 * recordingOrientation current until recording is prepared, when it is frozen into the recorder's
 * orientation hint. setCameraParameters must run before recording, because it loads the
 * CamcorderProfile the recorder needs, starts the preview and is the only place the start button
 * is enabled. applyLayout must run before setOverlayFormDisplayMode, which edits the layout params
 * it captures.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.MediaUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KonyVideoCamera extends KonyCamera implements IKonyFlexWidget {

    public static final String TAG = "KonyVideoCamera";

    public static final String KONY_CAMERA_VIDEO_MIME_TYPE_3GPP = "video/3gp";
    public static final String KONY_CAMERA_VIDEO_MIME_TYPE_MP4 = "video/mp4";

    public static final String TIMER_CONTROL_DEFAULT_TEXT = "00:00:00";

    /**
     * Becomes the 3GPP type when the profile's file format is 1; it is also written into the media
     * store entry.
     */
    private String mimeType = KONY_CAMERA_VIDEO_MIME_TYPE_MP4;

    private int videoQuality = MediaUtil.CAMERA_VIDEO_QUALITY_HIGH;

    /**
     * Maximum length in milliseconds; only values above zero are given to the recorder, so -1
     * means no limit.
     */
    private int videoDuration = -1;

    private int backgroundColor = Color.YELLOW;

    /**
     * -1 matches no rounded reading, so the first sensor reading always recomputes the rotation.
     */
    private int lastOrientation = -1;

    /**
     * Degrees passed to setOrientationHint; 0 until the listener reports an orientation.
     */
    private int recordingOrientation = 0;

    /**
     * Loaded from the camera ID and videoQuality in updatePreviewSize; null until then and after a
     * reset, which stops setCameraParameters short.
     */
    private CamcorderProfile camcorderProfile;

    private LinearLayout controlBar;

    private LinearLayout.LayoutParams controlBarParams;

    private KonyButton startButton;

    private KonyLabel timerLabel;

    private KonySkin startButtonSkin;

    private KonySkin stopButtonSkin;

    private KonySkin timerControlSkin;

    private String stopButtonText;

    private String startButtonText;

    private String startButtonAccessibilityHint;

    private Drawable timerBackground;

    private Timer timer;

    private boolean videoStabilization;

    private File outputFile;

    private MediaRecorder mediaRecorder;

    private boolean recording;

    private String stopButtonAccessibilityHint;

    private LuaTable timerAccessibilityTable;

    /**
     * Mode passed with every hint set on the timer label.
     */
    private int timerHintMode = 1;

    private LinearLayout.LayoutParams startButtonLayoutParams;

    private LinearLayout.LayoutParams timerLayoutParams;

    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        /**
         * Rounds the device angle to the nearest multiple of 90 and turns it into a rotation
         * relative to the current camera's sensor. Example: reading 130 gives (175 / 90) * 90 =
         * 90; with a back sensor at 90 the rotation is (90 + 90) % 360 = 180, and with a front
         * sensor at 270 it is (270 - 90 + 360) % 360 = 180. Reading 350 rounds to 360, which the
         * modulo treats like 0.
         */
        public void onOrientationChanged(int orientation) {
            if ((orientation == OrientationEventListener.ORIENTATION_UNKNOWN)) return;
            orientation = (orientation + 45) / 90 * 90;
            // Camera info is queried only when the rounded angle changes, not on every sensor
            // event.
            if (orientation != lastOrientation) {
                lastOrientation = orientation;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraID, cameraInfo);
                int rotation = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                        (cameraInfo.orientation - orientation + 360) % 360 : (cameraInfo.orientation + orientation) % 360;
                // rotation applied to the recorded video via setOrientationHint
                recordingOrientation = rotation;
            }
        }
    }

    private OrientationListener orientationListener;

    public KonyVideoCamera(Context context) {
        super(context);
        // The inherited listener field is cleared; this class uses its own OrientationListener,
        // created only on SDK 9 and later.
        mOrientationEventListner = null;
        controlBar = new LinearLayout(context);
        controlBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        startButton = new KonyButton(context, 0);
        timerLabel = new KonyLabel(context);
        timerLabel.setText(TIMER_CONTROL_DEFAULT_TEXT);
        // The drawable is kept in a field so resets and applyLayout can restore it when no timer
        // skin is set.
        timerBackground = createBackgroundDrawable(backgroundColor);
        timerLabel.setBackgroundDrawable(timerBackground);
        if (KonyMain.mSDKVersion >= 9) {
            orientationListener = new OrientationListener(context);
        }
    }

    /**
     * Frees the recorder and gives the camera back to this widget; does nothing when no recorder
     * exists, so calling it twice is harmless.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // clear recorder configuration
            mediaRecorder.reset();
            // release the recorder object
            mediaRecorder.release();
            mediaRecorder = null;
            // Lock camera for later use i.e taking it back from MediaRecorder
            if (mCamera != null) {
                // The camera was unlocked in prepareRecorder for the recorder's use; without
                // lock() this process could not control it again.
                mCamera.lock();
            }
        }
    }

    /**
     * Builds a spoken hint by joining a11yLabel, the given label and a11yHint in that order,
     * skipping keys whose value is LuaNil.nil. Returns an empty string for a null table and null
     * when a11yHidden is true. Example: label "Timer ", given "5seconds", hint " elapsed" gives
     * "Timer 5seconds elapsed".
     */
    private String buildAccessibilityHint(LuaTable accessibilityTable, String accessibilityLabel) {
        String accessibilityHint = "";
        if (accessibilityTable == null) return accessibilityHint;
        Object o1 = accessibilityTable.getTable("a11yHidden");
        if (o1 != LuaNil.nil && (Boolean) o1) return null;
        o1 = accessibilityTable.getTable("a11yLabel");
        if (o1 != LuaNil.nil) {
            accessibilityHint = accessibilityHint + (String) o1;
        }
        if (accessibilityLabel != null) {
            accessibilityHint = accessibilityHint + accessibilityLabel;
        }
        o1 = accessibilityTable.getTable("a11yHint");
        if (o1 != LuaNil.nil) {
            accessibilityHint = accessibilityHint + (String) o1;
        }
        return accessibilityHint;
    }

    /**
     * Swaps the button to its stop text, hint and skin, then starts the recorder and timer.
     * recording becomes true only after both succeed; a failed prepare or start goes to
     * notifyRecordingFailure, which also releases a recorder left half-configured.
     */
    private void startRecorder() {
        if (prepareRecorder()) {
            try {
                startButton.setText(stopButtonText);
                startButton.setAccessibilityHint(stopButtonAccessibilityHint);
                Drawable temp = null;
                if (stopButtonSkin != null) {
                    startButton.setOffFocusSkin(stopButtonSkin);
                    temp = stopButtonSkin.generateBackgroundDrawable();
                } else {
                    // Without a stop skin the button falls back to the inherited default
                    // background.
                    temp = defaultDrawable;
                }
                startButton.setBackgroundDrawable(temp);
                mediaRecorder.start();
                startTimer();
                recording = true;
                return;
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(
                        0, TAG, "MediaRecorder.start() exception  = "
                                + e.toString());
            }
        }
        notifyRecordingFailure();
    }

    /**
     * Reports failure code 6 to the failure listener, if any, then releases recorder and camera
     * and disables the button.
     */
    private void notifyRecordingFailure() {
        if (onCameraFailureListener != null) {
            onCameraFailureListener.onFailure(6);
        }
        resetRecordingState();
    }

    /**
     * Stops the recorder, restores the button's start appearance and hands the file to the capture
     * listener. The button stays disabled afterwards until setCameraParameters enables it again.
     * If stop throws, the timer is cancelled and a failure is reported instead of a capture.
     */
    private void stopRecording() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
            cancelTimer();
            startButton.setEnabled(false);
            // A null start text leaves the stop text on the button.
            if (startButtonText != null) {
                startButton.setText(startButtonText);
            }
            startButton.setAccessibilityHint(startButtonAccessibilityHint);
            if (startButtonSkin != null) {
                startButton.setOffFocusSkin(startButtonSkin);
                startButton.setBackgroundDrawable(startButtonSkin.generateBackgroundDrawable());
            } else {
                startButton.setOffFocusSkin(null);
                startButton.setBackgroundDrawable(defaultDrawable);
            }
            // Must run before resetRecordingState, because it reads outputFile and
            // camcorderProfile to describe the file.
            deliverCapturedVideo();
            resetRecordingState();
            recording = false;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "exception while stoping the media recorder , exception = " + e.toString());
            cancelTimer();
            notifyRecordingFailure();
        }
    }

    /**
     * Rejects a file of length 0, which includes a file that was never written. Save mode 1
     * inserts a row into the external video media store and reports its content URI; save mode 2
     * reports a file URI; any other mode reports a null URI.
     */
    private void deliverCapturedVideo() {
        if (outputFile == null || outputFile.length() < 1) {
            notifyRecordingFailure();
            return;
        }
        Uri capturedVideoUri = null;
        switch (saveModePrivate) {
        case 1:
            /** Insert an entry into the database */
            ContentValues values = new ContentValues(5);
            values.put(VideoColumns.TITLE, "App Recorded Video");
            values.put(VideoColumns.DESCRIPTION, "Recorded via application");
            values.put(VideoColumns.MIME_TYPE, mimeType);
            values.put(VideoColumns.DATA, outputFile.toString());
            // Resolution is stored as width "x" height of the profile, for example "1920x1080".
            values.put("resolution", Integer.toString(camcorderProfile.videoFrameWidth) + "x"
                    + Integer.toString(camcorderProfile.videoFrameHeight));
            ContentResolver cr = KonyMain.getAppContext().getContentResolver();
            capturedVideoUri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            break;
        case 2:
            capturedVideoUri = Uri.fromFile(outputFile);
            break;
        }
        onCameraCaptureListener.onCapture(true, capturedVideoUri);
    }

    /**
     * Configures a new MediaRecorder in the order MediaRecorder requires: camera, sources,
     * profile, output file, preview surface, limits and listeners, then prepare. Sources must be
     * set before setProfile, which sets format, codecs and rates from the profile. Returns false
     * if there is no camera or any step throws.
     */
    private boolean prepareRecorder() {
        if (mCamera == null) return false;
        try {
            mediaRecorder = new MediaRecorder();
            // Step 1: Unlock and set camera to MediaRecorder
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);
            // Step 2: Set sources
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Step 3: Set a CamcorderProfile
            mediaRecorder.setProfile(camcorderProfile);
            String videoQualityString = "Quality = " + videoQuality + "fileFormat = " +
                    camcorderProfile.fileFormat +
                    " width x height =" + camcorderProfile.videoFrameWidth + " x " + camcorderProfile.videoFrameHeight +
                    " videoCodec =" + camcorderProfile.videoCodec +
                    " videoBitRate = " + camcorderProfile.videoBitRate +
                    " videoFrameRate = " + camcorderProfile.videoFrameRate +
                    " audioCodec =" + camcorderProfile.audioCodec +
                    " audioBitRate =" + camcorderProfile.audioBitRate +
                    " audioSampleRate =" + camcorderProfile.audioSampleRate +
                    " no of audioChannels =" + camcorderProfile.audioChannels;
            KonyApplication.getKonyLoggerInstance().log(0, KonyVideoCamera.TAG, videoQualityString);
            // The MIME type follows the profile's file format; otherwise it stays MP4.
            if (camcorderProfile.fileFormat == 1) {
                mimeType = KONY_CAMERA_VIDEO_MIME_TYPE_3GPP;
            }
            // The output path is chosen by file format and save mode, so it depends on the profile
            // set above.
            outputFile = MediaUtil.getOutputMediaFile(camcorderProfile.fileFormat, saveModePrivate);
            // Step 4: Set output file
            mediaRecorder.setOutputFile(outputFile.toString());

            // Step 5: Set the preview output
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            // Step 6: Set the video duration :: In mili seconds
            if (videoDuration > 0) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "video duration set in mili seconds  = " + videoDuration);
                mediaRecorder.setMaxDuration(videoDuration); // Set max duration in mili seconds the sample will be for limited time
            }

            // The rotation is read here and the listener is then disabled, so turning the device
            // during recording does not change the saved orientation.
            mediaRecorder.setOrientationHint(recordingOrientation);
            if (orientationListener != null) {
                orientationListener.disable();
            }
            // A recorder error stops the timer and reports failure, which also releases the
            // recorder and camera.
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "OnError is called what = " + what + " extra = " + extra);
                    cancelTimer();
                    notifyRecordingFailure();
                }
            });
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr , int what , int extra) {
                    // Reaching the videoDuration limit ends recording through the normal stop
                    // path, so the clip is still delivered.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        cancelTimer();
                        stopRecording();
                    }
                    KonyApplication.getKonyLoggerInstance().log(0 , TAG , "onInfo is called what = " + what + " extra = " + extra);
                }
            });
          
            // Step 7: Prepare configured MediaRecorder
            mediaRecorder.prepare();
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Exception : " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Cancelling stops future ticks; the field is cleared so a later start creates a fresh Timer.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private Drawable createBackgroundDrawable(int mColor) {
        return new PaintDrawable(mColor);
    }

    /**
     * Loads the CamcorderProfile for the current camera and quality, then chooses a preview size
     * with the profile's aspect ratio. On SDK 11 and later, sizes larger in area than the camera's
     * preferred video preview size are removed first. Example: preferred 1280x720 (area 921600)
     * removes 1920x1080, and a 1920x1080 profile gives ratio 1.777 for getBestPreviewSize.
     */
    private void updatePreviewSize() {
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        try {
            // Failure to get a profile for this camera and quality reports a preview error and
            // releases resources; setCameraParameters then stops because the profile is null.
            camcorderProfile = CamcorderProfile.get(mCameraID, videoQuality);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "exception = " + e.toString());
            camcorderProfile = null;
            handleCameraPreviewError();
            resetRecordingState();
            return;
        }
        Camera.Size optimalPreviewSize = null;
        if (KonyMain.mSDKVersion >= 11) {
            Camera.Size videoPreferredsize = parameters.getPreferredPreviewSizeForVideo();
            if (videoPreferredsize != null) {
                int preferredPreviewSizeArea = videoPreferredsize.width * videoPreferredsize.height;
                // Remove sizes that are unsuitable
                Iterator<Camera.Size> it = previewSizes.iterator();
                while (it.hasNext()) {
                    Camera.Size size = it.next();
                    int area = size.width * size.height;
                    if (area > preferredPreviewSizeArea) {
                        it.remove();
                    }
                }
                double ratio = Double.NaN;
                if (camcorderProfile != null) {
                    ratio = (double) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight;
                } else {
                    ratio = (double) videoPreferredsize.width / videoPreferredsize.height;
                }
                optimalPreviewSize = getBestPreviewSize(previewSizes, ratio, mSurfaceWidth, mSurfaceHeight);
            } else if (camcorderProfile != null) {
                double ratio = (double) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight;
                optimalPreviewSize = getBestPreviewSize(previewSizes, ratio, mSurfaceWidth, mSurfaceHeight);
            }
        } else if (camcorderProfile != null) {
            optimalPreviewSize = getBestPreviewSize(previewSizes,
                    (double) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight,
                    mSurfaceWidth, mSurfaceHeight);
        }
        // When no size is chosen, the camera keeps its current preview size.
        if (optimalPreviewSize != null) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG,"preview size set is width = " + optimalPreviewSize.width + "x height" + optimalPreviewSize.height);
            parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        }
    }

    private void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecorder();
        }
    }

    /**
     * Counts elapsed time on the Timer thread, ticking first after one second and then every
     * second, and posts label updates to the main thread because views may only change there.
     * Example: after 3661 ticks the label reads "01:01:01" and the hint is
     * "1hours1minutes1seconds". Hours wrap to 0 after 23.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            public int hours = 0;

            public int minutes = 0;

            public int seconds = 0;

            @Override
            public void run() {
                //increment the values
                seconds++;
                if (seconds == 60) {
                    seconds = 0;
                    minutes++;
                    if (minutes == 60) {
                        minutes = 0;
                        hours++;
                        if (hours == 24) {
                            hours = 0;
                        }
                    }
                }
                final String timeText = String.format("%02d", hours) + ":"
                        + String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds);
                StringBuilder hint = new StringBuilder();
                // Hour and minute parts are left out of the spoken hint while they are zero, so
                // the first minute reads only seconds.
                if (hours > 0) {
                    hint.append(hours + "hours");
                }
                if (minutes > 0) {
                    hint.append(minutes + "minutes");
                }
                hint.append(seconds + "seconds");
                String hint1;
                if (timerAccessibilityTable != null) {
                    hint1 = buildAccessibilityHint(timerAccessibilityTable, hint.toString());
                } else {
                    hint1 = hint.toString();
                }
                final String timerHint = hint1;
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        timerLabel.setText(timeText);
                        timerLabel.setAccessibilityHint(timerHint, timerHintMode);
                    }
                });
            }
        };
        timer.schedule(tt, 1000, 1000);
    }

    /**
     * Returns to the idle state: releases recorder and camera, turns off the orientation listener
     * and disables the button until setCameraParameters runs again.
     */
    private void resetRecordingState() {
        recording = false;
        startButton.setEnabled(false);
        releaseMediaRecorder();
        releaseCameraResource();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void closeCamera() {
        // While recording, the camera stays open because the recorder is using it.
        if (!recording) {
            super.closeCamera();
        }
    }

    public boolean isVideoRecording() {
        return recording;
    }

    @Override
    public void resetCameraProperties() {
        layoutbox.setVisibility(View.VISIBLE);
        flashMode = 4;
        setHideControlBar(false);
        mDefaultDisplayRotation = -1;
        mOverlayFormDisplayOrientation = -1;
        mEnableZoom = false;
        mScaleGestureDetector = null;
        touchListener = null;
        onCameraFailureListener = null;
        startButton.setOffFocusSkin(null);
        startButtonSkin = null;
        if (defaultDrawable != null) {
            startButton.setBackgroundDrawable(defaultDrawable);
        }
        stopButtonSkin = null;
        cancelTimer();
        timerLabel.setText(TIMER_CONTROL_DEFAULT_TEXT);
        stopButtonSkin = null;
        timerLabel.setBackgroundDrawable(timerBackground);
        focusMode = 1;
        videoQuality = MediaUtil.CAMERA_VIDEO_QUALITY_HIGH;
        videoStabilization = false;
        videoDuration = -1;
        mimeType = KONY_CAMERA_VIDEO_MIME_TYPE_MP4;
        lastOrientation = -1;
        recordingOrientation = 0;
        camcorderProfile = null;
        recording = false;
        startButton.setAccessibilityHint(null);
        startButtonAccessibilityHint = null;
        stopButtonAccessibilityHint = null;
        timerLabel.setAccessibilityHint(null, 1);
        timerAccessibilityTable = null;
        timerHintMode = 1;
    }

    @Override
    public void setAccessibilityHint(String a11yhint) {
        startButtonAccessibilityHint = a11yhint;
        startButton.setAccessibilityHint(a11yhint);
    }

    public void setAccessibilityHintForStopButton(String a11yhint) {
        // Stored only; startRecorder applies it when recording begins.
        stopButtonAccessibilityHint = a11yhint;
    }

    /**
     * The table is kept so each timer tick can rebuild the hint around the elapsed time; the given
     * hint shows until the first tick.
     */
    public void setAccessibilityHintForTimerControl(LuaTable timerhintTable, String a11yHint, int hintMode) {
        timerAccessibilityTable = timerhintTable;
        timerHintMode = hintMode;
        timerLabel.setAccessibilityHint(a11yHint, timerHintMode);
    }

    @Override
    public void setCameraParameters() {
        if (mCamera == null || recording) return;
        parameters = mCamera.getParameters();
        updatePreviewSize();
        if (camcorderProfile == null) return;
        setFocusParameter();
        if (defaultFlashMode == null) {
            defaultFlashMode = parameters.getFlashMode();
        }
        if (flashMode != -1) {
            setFlashParameter();
        }
        if (mEnableZoom && isZoomSupported) {
            mMaxCircle = Math.min(mSurfaceWidth, mSurfaceHeight);
            mMaxCircle = (mMaxCircle - mMinCircle) / 2;
            mCircleSize = mMinCircle + initialZoom * (mMaxCircle - mMinCircle) / (mMaxZoom - mMinZoom);
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Surface changed : width = " + mSurfaceWidth + " height = " + mSurfaceHeight
                    + "  mCircleSize = " + mCircleSize + "  mMaxZoom = " + mMaxZoom + "  initialZoom = " + initialZoom);
        }
        if (KonyMain.mSDKVersion >= 15) {
            if (parameters.isVideoStabilizationSupported()) {
                parameters.setVideoStabilization(videoStabilization);
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "VideoStabilization is not supported ");
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Vidoe stabilization property is supported from API level 15,current device OS version is " + KonyMain.mSDKVersion + "so videoStabilization is ignored");
        }
        if (mPreviewRunning) {
            // Call stopPreview() to stop updating the preview surface
            mCamera.stopPreview();
        }
        if (KonyMain.mSDKVersion >= 9) {
            KonyMain act = KonyMain.getActContext();
            // The display orientation is changed only when the screen rotation differs from the
            // one last recorded; -1 after a reset always differs.
            if (act != null && ((act.getWindowManager().getDefaultDisplay().getRotation()) != mDefaultDisplayRotation)) {
                int degree = getDisplayOrientation();
                if(degree != -1) mCamera.setDisplayOrientation(degree);
            }
        }
        mCamera.setParameters(parameters);
        // Important: Call startPreview() to start updating the preview display
        mCamera.startPreview();
        mPreviewRunning = true;
        startButton.setEnabled(true);
    }

    @Override
    public void setCameraSource(int source) {
        // Clearing lastOrientation makes the next sensor reading recompute the rotation for the
        // new camera's facing and sensor angle.
        super.setCameraSource(source);
        lastOrientation = -1;
    }

    @Override
    public void setFocusMode(final LuaTable mFocusData) {
        Object tempObj = mFocusData.getTable(LuaCamera.ATTR_CAMERA_FOCUS_MODE);
        // Lua numbers arrive as Double; a missing focus mode falls back to 1.
        focusMode = (tempObj != LuaNil.nil) ? ((Double)tempObj).intValue() : 1;
    }

    @Override
    public void setFocusParameter() {
        if (parameters == null) return;
        String temp = parameters.get("focus-mode-values");
        if (temp != null) {
            String params = null;
            if (KonyMain.mSDKVersion >= 9 && focusMode == 1) {
                if (temp.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "focusMode =  FOCUS_MODE_CONTINUOUS_VIDEO");
                    params = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                    parameters.setFocusMode(params);
                    return;
                }
            }
            if (temp.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "focusMode =  FOCUS_MODE_AUTO");
                params = Camera.Parameters.FOCUS_MODE_AUTO;
                parameters.setFocusMode(params);
                return;
            }
        }
    }

    @Override
    public void handleOrientationChange() {

    }

    @Override
    public String getKonyWidgetType() {
        return "KonyVideoCamera";
    }

    @Override
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }
        int temp = 0;
        if (this.offfocusskin != null && this.onfocusskin != null) {
            temp = this.offfocusskin.getBorderWidth() <= this.onfocusskin.getBorderWidth() ?
                    this.onfocusskin.getBorderWidth() : this.offfocusskin.getBorderWidth();
        } else if (this.offfocusskin == null && this.onfocusskin != null) {
            temp = this.onfocusskin.getBorderWidth();
        } else if (this.offfocusskin != null) {
            temp = this.offfocusskin.getBorderWidth();
        }
        frameparams.setMargins(temp, temp, temp, temp);
        applySkin(this.offfocusskin);
        framebox.addView(this, camparams);
        if (overlayform != null) {
            // A view can have only one parent, so the overlay form is detached from any earlier
            // parent before being added.
            if (overlayform.getParent() != null) {
                ((ViewGroup)(overlayform.getParent())).removeView(overlayform);
            }
            framebox.addView(overlayform);
        }
        frameparams.weight = 0.85f;
        controlBarParams.weight = 0.15f;
        startButton.setWeight(0.50f);
        startButton.setAlign(Gravity.CENTER);
        startButton.applyLayout();
        if (startButtonSkin == null) {
            startButton.setBackgroundDrawable(defaultDrawable);
        }
        startButtonLayoutParams = (LinearLayout.LayoutParams)startButton.getViewObject().getLayoutParams();
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        timerLabel.setWeight(0.50f);
        timerLabel.setAlign(Gravity.CENTER);
        timerLabel.applyLayout();
        if (timerControlSkin == null) {
            timerLabel.setBackgroundDrawable(timerBackground);
        }
        timerLayoutParams = (LinearLayout.LayoutParams)timerLabel.getViewObject().getLayoutParams();
        controlBar.addView(startButton.getViewObject());
        controlBar.addView(timerLabel.getViewObject());
        layoutbox.setLayoutParams(layoutparams);
        layoutbox.addView(framebox, frameparams);
        layoutbox.addView(controlBar, controlBarParams);
        layoutApplied = true;
    }

    @Override
    public void cleanUpDrawable() {
        super.cleanUpDrawable();
        // Clearing the callback drops the drawable's reference back to its view.
        if (timerBackground != null) {
            timerBackground.setCallback(null);
            timerBackground = null;
        }
    }

    @Override
    public void setHideControlBar(boolean hideControlBar) {
        // Visibility changes only when the flag changes; GONE also frees the control bar's space
        // for the preview.
        if (mIsHideControlBar != hideControlBar) {
            mIsHideControlBar = hideControlBar;
            controlBar.setVisibility(mIsHideControlBar ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void setOverlayFormDisplayMode(int orientation) {
        layoutparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutparams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        switch (orientation) {
        case 6:
        case 2:
            mOverlayFormDisplayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            frameparams.width = 0;
            controlBarParams.width = 0;
            frameparams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            controlBarParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            controlBar.setOrientation(LinearLayout.VERTICAL);
            startButtonLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            timerLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            startButtonLayoutParams.height = 0;
            timerLayoutParams.height = 0;
            layoutbox.setOrientation(LinearLayout.HORIZONTAL);
            break;

        case 7:
            mOverlayFormDisplayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            frameparams.height = 0;
            controlBarParams.height = 0;
            frameparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            controlBarParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            controlBar.setOrientation(LinearLayout.HORIZONTAL);
            startButtonLayoutParams.width = 0;
            timerLayoutParams.width = 0;
            startButtonLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            timerLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutbox.setOrientation(LinearLayout.VERTICAL);
            break;
        }
        layoutbox.invalidate();
    }

    public void setStartButtonSkin(KonySkin skin) {
        // A null skin only clears the stored field; the button keeps its current look.
        startButtonSkin = skin;
        if (skin != null) {
            startButton.setOffFocusSkin(skin);
            startButton.setBackgroundDrawable(skin.generateBackgroundDrawable());
        }
    }

    public void setStartButtonText(String text) {
        startButtonText = text;
        startButton.setText(text);
    }

    public void setStopButtonSkin(KonySkin skin) {
        stopButtonSkin = skin;
    }

    public void setStopButtonText(String text) {
        // Stored only; applied to the button when recording starts.
        stopButtonText = text;
    }

    public void setTimerControlSkin(KonySkin skin) {
        timerControlSkin = skin;
        if (timerControlSkin != null) {
            timerLabel.setOffFocusSkin(timerControlSkin);
            timerLabel.setBackgroundDrawable(skin.generateBackgroundDrawable());
        }
    }

    public void setVideoDuration(int duration) {
        // Read in prepareRecorder, so a change affects the next recording only.
        videoDuration = duration;
    }

    public void setVideoQualityLevel(int quality) {
        // Read when the profile is loaded in setCameraParameters.
        videoQuality = quality;
    }

    public void setVideoStabilization(boolean isVideoStabilizationEnabled) {
        // Applied in setCameraParameters on SDK 15 and later when the camera supports it.
        videoStabilization = isVideoStabilizationEnabled;
    }

    /**
     * Ignored while already recording, unlike the button, which toggles.
     */
    public void startVideoCapture() {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "startVideoCapture() is caleld ");
        if (!recording) {
            startRecorder();
        }
    }

    public void stopVideoCapture() {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "stopVideoCapture is called");
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "surfaceChanged called ");
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, " surfaceCreated called ");
        super.surfaceCreated(holder);
        Activity act = KonyMain.getActContext();
        if ((act != null) && (mOverlayFormDisplayOrientation != -1)) {
            act.setRequestedOrientation(mOverlayFormDisplayOrientation);
        }
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, " surfaceDestroyed called ");
        stopVideoCapture();
        resetRecordingState();
    }
}
