/*
 * Records video from the device camera into a file and shows it in a widget with a live preview
 * and a control bar, which holds a record toggle and an elapsed-time label. Surface callbacks and
 * applyCameraParameters set up the preview from a CamcorderProfile. Starting a recording builds a
 * MediaRecorder on the unlocked camera and starts a one-second timer. Stopping a recording
 * finalizes the file, hands its Uri to the result listener, releases the recorder and locks the
 * camera again. The recording flag blocks parameter changes and superclass stops while active.
 * Failures reach the error listener through notifyError.
 */
package com.solvavo.api.ui;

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
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import media.MediaStoreHelper;

/**
 * Relies on CameraWidget for the camera, cameraId, preview surface, skins, listeners and layout
 * containers; this subclass adds the recorder, timer, control bar and orientation tracking.
 */
public class VideoCamera extends CameraWidget {

    public VideoCamera(Context context) {
        super(context);
        // Each value set here matches the one resetToDefaults restores, so a reused widget starts
        // from the same state as a new one; a maxDurationMs of -1 means no duration limit is
        // applied.
        videoQuality = CamcorderProfile.QUALITY_HIGH;
        maxDurationMs = -1;
        backgroundColor = Color.YELLOW;
        lastOrientation = -1;
        orientationHint = 0;
        accessibilityHideMode = 1;
        callbackTag = null;
        controlBar = new LinearLayout(context);
        controlBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recordButton = new ControlButton(context, 0);
        timerLabel = new LabelView(context);
        timerLabel.setText("00:00:00");
        // The yellow PaintDrawable is kept in a field so resetToDefaults can restore it and
        // release can detach its callback.
        timerBackground = createColorDrawable(backgroundColor);
        timerLabel.setBackgroundDrawable(timerBackground);
        // OrientationEventListener plus Camera.getCameraInfo are used only from API 9 on; below
        // that orientationListener stays null and every use of it is null-checked.
        if (KonyMain.osVersion >= Build.VERSION_CODES.GINGERBREAD) {
            orientationListener = new OrientationListener(context);
        }
    }

    private Drawable createColorDrawable(int color) {
        return new PaintDrawable(color);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KonyApplication.getLogger().log(0, "KonyVideoCamera", " surfaceCreated called ");
        super.surfaceCreated(holder);
        KonyMain activity = KonyMain.getActContext();
        // requestedOrientation is -1 until applyDisplayMode picks landscape or portrait, so the
        // activity orientation is only forced once a display mode has been applied.
        if (activity != null && requestedOrientation != -1) {
            activity.setRequestedOrientation(requestedOrientation);
        }
        // Orientation tracking starts with the surface and is disabled again when a recording is
        // prepared or stopped.
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        KonyApplication.getLogger().log(0, "KonyVideoCamera", "surfaceChanged called ");
        super.surfaceChanged(holder, format, w, h);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KonyApplication.getLogger().log(0, "KonyVideoCamera", " surfaceDestroyed called ");
        // Order matters: stopVideoCapture delivers a result only while recording, then
        // onRecordingStopped releases the recorder and camera callbacks even when nothing was
        // being recorded.
        stopVideoCapture();
        onRecordingStopped();
    }

    @Override
    public void setCamSource(int source) {
        super.setCamSource(source);
        // The stored orientation is cleared so the next sensor event recomputes orientationHint
        // against the newly selected camera's facing and mounting angle.
        lastOrientation = -1;
    }

    @Override
    public void applyCameraParameters() {

        // Parameters are not touched during a recording, because the MediaRecorder owns the
        // unlocked camera until it is released.
        if(camera == null || recording){
            return;
        }
        cameraParameters = camera.getParameters();
        chooseVideoPreviewSize();
        // chooseVideoPreviewSize leaves camcorderProfile null when the profile lookup failed; by
        // then the camera has already been released, so nothing more can be applied.
        if (camcorderProfile == null) {
            return;
        }
        applyFocusMode();

        // The flash mode reported by the first parameter read is kept as the default and is not
        // overwritten on later calls.
        if (defaultFlashMode == null) {
            defaultFlashMode = cameraParameters.getFlashMode();
        }
        if (previewState != -1) {
            applyPreviewState();
        }
        // Setting Initial Parameters
        if (isCircular && hasSize) {
            // Worked example: a 600x800 view with circleMinSize 100 gives a radius of (600-100)/2
            // = 250, and with initialZoom 2 and maxZoom 10 the circle size is 100 + 2*(250-100)/10
            // = 130.
            circleRadius = Math.min(viewWidth, viewHeight);
            circleRadius = (circleRadius - circleMinSize) / 2.0f;
            circleSize = (int) (circleMinSize + initialZoom * (circleRadius - circleMinSize) / maxZoom);
            KonyApplication.getLogger().log(0, "KonyVideoCamera", "Surface changed : width = " + viewWidth + " height = " + viewHeight
                    + "  mCircleSize = " + circleSize + "  mMaxZoom = " + maxZoom + "  initialZoom = " + initialZoom);
        }
        // Video stabilization calls exist from API 15; on older versions the stabilizationEnabled
        // setting is only logged and ignored.
        if (KonyMain.osVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (cameraParameters.isVideoStabilizationSupported()) {
                cameraParameters.setVideoStabilization(stabilizationEnabled);
            } else {
                KonyApplication.getLogger().log(0, "KonyVideoCamera", "VideoStabilization is not supported ");
            }
        } else {
            KonyApplication.getLogger().log(0, "KonyVideoCamera", "Vidoe stabilization property is supported from API level 15,"
                            + "current device OS version is " + KonyMain.osVersion + "so videoStabilization is ignored");

        }
        // The running preview is stopped so the new preview size and other parameters take effect
        // when startPreview runs below.
        if (previewing) {
            camera.stopPreview();
        }
        // To rotate the camera preview angle
        if(KonyMain.osVersion >= Build.VERSION_CODES.GINGERBREAD) {
            KonyMain activity = KonyMain.getActContext();
            if (activity != null) {
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // The preview rotation is only recomputed when the display rotation differs from
                // the stored displayRotation; a result of -1 from createColorDrawableRotation
                // leaves the display orientation as it was.
                if (rotation != this.displayRotation) {
                    int previewRotation = createColorDrawableRotation();
                    if (previewRotation != -1) {
                        camera.setDisplayOrientation(previewRotation);
                    }
                }
            }
        }
        camera.setParameters(cameraParameters);
        camera.startPreview();
        previewing = true;
        // The record button is enabled only after a preview has started; onRecordingStopped
        // disables it again.
        recordButton.setEnabled(true);
    }

    @Override
    public void applyOptions(LuaTable table) {
        Object obj = table.getTable("focusMode");
        if (obj != LuaNil.nil) {
            // Lua numbers arrive as Double, so the value is narrowed to an int; a missing key
            // falls back to mode 1, which asks for continuous video focus.
            focusMode = ((Double) obj).intValue();
        } else {
            focusMode = 1;
        }
    }

    @Override
    public void applyFocusMode() {
        if (cameraParameters == null) {
            return;
        }
        // Supported modes are read as the raw comma-separated parameter string and tested with
        // contains; if neither mode is listed the current focus mode is left unchanged.
        String supportedFocusModes = cameraParameters.get("focus-mode-values");
        if (supportedFocusModes != null) {
            if (KonyMain.osVersion >= Build.VERSION_CODES.GINGERBREAD
                    && focusMode == 1
                    && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                KonyApplication.getLogger().log(0, "KonyVideoCamera", "focusMode =  FOCUS_MODE_CONTINUOUS_VIDEO");
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if ((supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))) {
                KonyApplication.getLogger().log(0, "KonyVideoCamera", "focusMode =  FOCUS_MODE_AUTO");
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

    }

    private void chooseVideoPreviewSize() {
        List<Camera.Size> previewSupportedSizes = cameraParameters.getSupportedPreviewSizes();
        Camera.Size preffedSize = null;
        try {
            // CamcorderProfile.get throws when the requested quality is not available for this
            // camera, and that case tears down the camera and recording state.
            camcorderProfile = CamcorderProfile.get(cameraId, videoQuality);
        } catch (Exception ex) {
            KonyApplication.getLogger().log(0, "KonyVideoCamera", "exception = " + ex.toString());
            camcorderProfile = null;
            releaseCamera();
            onRecordingStopped();
            return;
        }

        // From API 11 the camera's preferred video preview size caps the candidates; older
        // versions pick from every supported preview size.
        if (KonyMain.osVersion >= Build.VERSION_CODES.HONEYCOMB) {

            Camera.Size videoPreviewPreferedSize = cameraParameters.getPreferredPreviewSizeForVideo();

            if (videoPreviewPreferedSize != null) {
                // Worked example: a preferred 1280x720 gives a cap of 921600 pixels, so 1920x1080
                // (2073600) is removed and 640x480 (307200) stays in the list.
                int maxVideoPrevieSize = videoPreviewPreferedSize.width * videoPreviewPreferedSize.height;
                Iterator<Camera.Size> it = previewSupportedSizes.iterator();
                Camera.Size s = null;
                while (it.hasNext()) {
                    s = it.next();
                    int size = s.width * s.height;
                    if (size > maxVideoPrevieSize) {
                        it.remove();
                        continue;
                    }
                }
                if (camcorderProfile != null) {
                    // The ratio is an int division, so 1920/1080 and 640/480 both give 1; that
                    // value, the pruned list and the view size go to getPreviewSize.
                    int preferedRatio = (camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight);
                    preffedSize = getPreviewSize(previewSupportedSizes, preferedRatio, viewWidth, viewHeight);
                } else {
                    int preferedRatio = (videoPreviewPreferedSize.width / videoPreviewPreferedSize.height);
                    preffedSize = getPreviewSize(previewSupportedSizes, preferedRatio, viewWidth, viewHeight);
                }
            } else if(camcorderProfile != null){
                int preferedRatio = camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight;
                preffedSize = getPreviewSize(previewSupportedSizes, preferedRatio, viewWidth, viewHeight);
            }
        } else if (camcorderProfile != null) {
            int previewTargetRatio = camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight;
            preffedSize = getPreviewSize(previewSupportedSizes, previewTargetRatio, viewWidth, viewHeight);
        }

        // When no size was chosen, the camera keeps whatever preview size it already had.
        if (preffedSize != null) {
            KonyApplication.getLogger().log(0, "KonyVideoCamera",
                    "preview size set is width = " + preffedSize.width + "x height" + preffedSize.height);
            cameraParameters.setPreviewSize(preffedSize.width, preffedSize.height);
        }
    }

    @Override
    public void buildLayout() {
        // The built flag makes this run once, so views are never added to their parents a second
        // time.
        if (built) {
            return;
        }
        // The margin is the larger border width of the left and right skins, or the one present,
        // or 0 when neither skin is set.
        int margin = 0;
        if (leftSkin != null && rightSkin != null) {
            if (leftSkin.getBorderWidth() > rightSkin.getBorderWidth()) {
                margin = leftSkin.getBorderWidth();
            } else {
                margin = rightSkin.getBorderWidth();
            }
        } else if (leftSkin != null) {
            margin = leftSkin.getBorderWidth();
        } else if (rightSkin != null) {
            margin = rightSkin.getBorderWidth();
        }
        containerParams.setMargins(margin, margin, margin, margin);

        createCheckDrawableForLayout();

        container.addView(this, childParams);

        if (overlayView != null) {
            // An Android view can have only one parent, so the overlay is detached from any
            // earlier parent before it is added here.
            if(overlayView.getParent() != null)
                ((ViewGroup)overlayView.getParent()).removeView(overlayView);
            container.addView(overlayView);
        }

        // The preview container takes 85 percent of the root and the control bar 15 percent; the
        // button and timer then split the bar evenly.
        containerParams.weight = 0.85f;
        controlBarParams.weight = 0.15f;
        recordButton.setWeight(0.5f);
        recordButton.setAlignment(Gravity.CENTER);
        recordButton.addToContainer();
        if (recordButtonSkin == null) {
            recordButton.setBackgroundDrawable(defaultBackground);
        }
        // These layout params are kept for applyDisplayMode, which writes their width and height,
        // so buildLayout must run before it.
        recordButtonParams = (LinearLayout.LayoutParams) recordButton.getContainer().getLayoutParams();
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        timerLabel.setWeight(0.5f);
        timerLabel.setAlignment(Gravity.CENTER);

        timerLabel.addToContainer();
        if (timerSkin == null) {
            timerLabel.setBackgroundDrawable(timerBackground);
        }
        timerLayoutParams = (LinearLayout.LayoutParams) timerLabel.getContainer().getLayoutParams();

        controlBar.addView(recordButton.getContainer());
        controlBar.addView(timerLabel.getContainer());

        rootLayout.setLayoutParams(rootParams);
        rootLayout.addView(container, containerParams);
        rootLayout.addView(controlBar, controlBarParams);
        built = true;
    }

    @Override
    public void applyDisplayMode(int displayMode) {
        rootParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        rootParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // Modes 6 and 2 give a landscape layout with the bar on the side; 7 gives portrait with
        // the bar below; any other mode only resets the root size. The dimension along each
        // LinearLayout's axis is set to 0 so the weights decide the split.
        if (displayMode == 6
                || displayMode == 2) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            containerParams.width = 0;
            controlBarParams.width = 0;

            containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            controlBarParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            controlBar.setOrientation(LinearLayout.VERTICAL);

            recordButtonParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            timerLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            recordButtonParams.height = 0;
            timerLayoutParams.height = 0;

            rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        } else if (displayMode == 7) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            containerParams.height = 0;
            controlBarParams.height = 0;

            containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            controlBarParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

            controlBar.setOrientation(LinearLayout.HORIZONTAL);

            recordButtonParams.width = 0;
            timerLayoutParams.width = 0;
            recordButtonParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            timerLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            rootLayout.setOrientation(LinearLayout.VERTICAL);
        }
        rootLayout.invalidate();
    }

    private void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private boolean prepareRecorder() {
        // Without a camera no recorder is built, and startRecording reports this as an error.
        if(camera == null)
            return false;
        try {
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
            // it; releaseMediaRecorder locks it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // Sources are set before setProfile, which needs them in place to apply the profile's
            // format, codecs, bit rates and frame size.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(camcorderProfile);
            KonyApplication.getLogger().log(0, "KonyVideoCamera",
                    "Quality = "+videoQuality + "" +
                    "fileFormat = "+camcorderProfile.fileFormat+
                    " width x height ="+camcorderProfile.videoFrameWidth + " x "+camcorderProfile.videoFrameHeight+
                    " videoCodec ="+camcorderProfile.videoCodec + 
                    " videoBitRate = "+camcorderProfile.videoBitRate+
                    " videoFrameRate = "+camcorderProfile.videoFrameRate +
                    " audioCodec ="+camcorderProfile.audioCodec +
                    " audioBitRate ="+camcorderProfile.audioBitRate+
                    " audioSampleRate ="+camcorderProfile.audioSampleRate +
                    " no of audioChannels ="+camcorderProfile.audioChannels);
            // mimeType is only ever changed to 3gp here and returns to mp4 only through
            // resetToDefaults, so it persists across later recordings until then.
            if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                mimeType = "video/3gp";
            }
            // The output file depends on the profile's container format and the mediaSource value;
            // deliverResult later reads the same file.
            outputFile = MediaStoreHelper.createOutputFile(this.camcorderProfile.fileFormat, mediaSource);
            mediaRecorder.setOutputFile(outputFile.toString());
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            // Only a positive limit is applied; the default -1 records until stopped.
            if(maxDurationMs > 0) {
                KonyApplication.getLogger().log(0,"KonyVideoCamera","video duration set in mili seconds  = "+maxDurationMs);
                mediaRecorder.setMaxDuration(maxDurationMs);
            }
            // The hint is the latest value from OrientationListener, and the listener is disabled
            // right after so it cannot change for this recording.
            mediaRecorder.setOrientationHint(orientationHint);
            if (orientationListener != null) {
                orientationListener.disable();
            }
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int error) {
                    KonyApplication.getLogger().log(0, "KonyVideoCamera", "OnError is called what = "+what + " extra = "+error);
                    // Runtime recorder errors stop the elapsed-time display and go through
                    // notifyError, which also releases the recorder.
                    stopTimer();
                    notifyError();
                }
            });
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // When the max duration is reached the recorder stops itself, and this path
                    // finishes the file and delivers the result as a manual stop would.
                    if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                        stopTimer();
                        stopRecording();
                    }
                    KonyApplication.getLogger().log(0, "KonyVideoCamera","onInfo is called what = "+what + " extra = "+extra);
                }
            });
            // Any exception up to and including prepare returns false; the half-built recorder is
            // freed later through notifyError and onRecordingStopped.
            mediaRecorder.prepare();
            return true;
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyVideoCamera", "Exception : " + e.toString());
            return false;
        }
    }

    @Override
    public void deliverCallbacks() {
    }

    private void onRecordingStopped() {
        // Shared cleanup for normal stops, errors and surface loss; it leaves the button disabled
        // until applyCameraParameters restarts the preview.
        recording = false;
        recordButton.setEnabled(false);
        releaseMediaRecorder();
        removeCameraCallbacks();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private void startTimer() {
        // Each call makes a new Timer whose task keeps its own counters, so the display always
        // restarts from zero.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            int hours = 0;
            int minutes = 0;
            int seconds = 0;

            @Override
            public void run() {
                // The task runs on the Timer thread every second after a one-second delay, rolling
                // seconds into minutes and hours; hours wrap back to 0 at 24.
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
                final String time = String.format("%02d", hours) + ":"
                        + String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds);
                // Worked example: after 3725 ticks the label shows 01:02:05 and the spoken text is
                // 1hours2minutes5seconds, with zero hours or minutes left out.
                StringBuilder timeData = new StringBuilder();
                if(hours > 0){
                    timeData.append(hours+"hours");
                }
                if(minutes > 0){
                    timeData.append(minutes+"minutes");
                }
                timeData.append(seconds+"seconds");
                final String accessibilityText = (accessibilityTable != null)? buildAccessibleText(accessibilityTable, timeData.toString())
                        : timeData.toString();

                // Views may only be changed on the UI thread, so the label and hint updates are
                // posted there.
                KonyMain.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerLabel.setText(time);
                        timerLabel.setAccessibilityHint(accessibilityText, accessibilityHideMode);
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Can be called when no timer is running; the field is cleared so a later start creates a
        // fresh Timer.
        if(timer != null)
            timer.cancel();
        timer = null;
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // The recorder is reset and released before the camera is locked again, so the app
            // regains the camera from the recorder.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if(camera != null)
                camera.lock();
        }
    }

    private void deliverResult() {
        // deliver the result here
        if (outputFile != null && outputFile.length() >= 1) {
            Uri resultUri = null;
            switch (mediaSource) {
            // Source 1 registers the video in the MediaStore and returns the content Uri from the
            // insert; source 2 returns a plain file Uri; any other value delivers success with a
            // null Uri.
            case 1:
                ContentValues values = new ContentValues(5);
                values.put(MediaStore.Video.Media.TITLE, "App Recorded Video");
                values.put(MediaStore.Video.Media.DESCRIPTION, "Recorded via application");
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Video.Media.DATA, outputFile.toString());
                // The resolution string uses the profile frame size, such as 1280x720.
                String res = Integer.toString(camcorderProfile.videoFrameWidth) + "x"
                        + Integer.toString(camcorderProfile.videoFrameHeight);

                values.put(MediaStore.Video.Media.RESOLUTION, res);
                ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
                resultUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                break;
            case 2:
                resultUri = Uri.fromFile(outputFile);
                break;
            default:
                break;
            }
            ((VideoActions.ResultListener) resultListener).onResult(true, resultUri);
        } else {
            notifyError();
        }
    }

    public void setVideoQuality(int videoQuality) {
        // Takes effect the next time applyCameraParameters looks up the CamcorderProfile.
        this.videoQuality = videoQuality;
    }

    public void setStabilization(boolean isVideoStabilization) {
        this.stabilizationEnabled = isVideoStabilization;
    }

    public void setMaxDuration(int dur) {
        // Read when a recorder is prepared; zero or negative values mean no limit.
        this.maxDurationMs = dur;
    }

    public void startVideoCapture2() {
        KonyApplication.getLogger().log(0, "KonyVideoCamera", "startVideoCapture() is caleld ");
        // Public start entry point; a call while recording is ignored.
        if (!recording)
            startRecording();

    }

    public void stopVideoCapture() {
        KonyApplication.getLogger().log(0, "KonyVideoCamera", "stopVideoCapture is called");
        // Stops and delivers the result only while recording; otherwise it just logs.
        if (recording) {
            stopRecording();
        }
    }

    private void startRecording() {
        // The button switches to its recording text, hint and skin before start, and recording
        // becomes true only after MediaRecorder.start succeeds.
        if (prepareRecorder()) {
            try {
                recordButton.setText(recordingText);
                recordButton.setAccessibilityHint(accessibilityHintText);
                if (recordingSkin != null) {
                    recordButton.setSkin(recordingSkin);
                    recordButton.setBackgroundDrawable(recordingSkin.getBackgroundDrawable());
                } else {
                    recordButton.setBackgroundDrawable(defaultBackground);
                }
                mediaRecorder.start();
                startTimer();
                recording = true;
            } catch (Exception e) {
                KonyApplication.getLogger().log(0, "KonyVideoCamera", "MediaRecorder.start() exception  = " + e.toString());
                // A failed start goes through notifyError, whose cleanup releases the prepared
                // recorder and locks the camera again.
                notifyError();
            }
        } else {
            notifyError();
        }
    }

    private void stopRecording() {
        try{
            if(mediaRecorder != null)
                mediaRecorder.stop();
            stopTimer();
            recordButton.setEnabled(false);
            // The idle text, hint and skin saved by the setters are restored; without a saved skin
            // the button falls back to defaultBackground.
            if (recordButtonText != null) {
                recordButton.setText(recordButtonText);
            }
            recordButton.setAccessibilityHint(recordButtonHint);
            if (recordButtonSkin != null) {
                recordButton.setSkin(recordButtonSkin);
                recordButton.setBackgroundDrawable(recordButtonSkin.getBackgroundDrawable());
            } else {
                recordButton.setSkin((Skin) null);
                recordButton.setBackgroundDrawable(defaultBackground);
            }
            // The result is delivered before cleanup because deliverResult still reads
            // camcorderProfile and outputFile.
            deliverResult();
            onRecordingStopped();
            recording = false;
        }catch(Exception ex){
            KonyApplication.getLogger().log(0, "KonyVideoCamera", "exception while stoping the media recorder , exception = "  +ex.toString());
            stopTimer();
            notifyError();
        }
    }

    public void setRecordButtonSkin(Skin recordButtonSkin) {
        // A non-null skin is applied at once and again after each recording; null only clears the
        // stored value.
        this.recordButtonSkin = recordButtonSkin;
        if (recordButtonSkin != null) {
            recordButton.setSkin(recordButtonSkin);
            recordButton.setBackgroundDrawable(recordButtonSkin.getBackgroundDrawable());
        }
    }

    public void setRecordButtonText(String recordButtonText) {
        this.recordButtonText = recordButtonText;
        // Shown now and restored on the button after each recording stops.
        recordButton.setText(recordButtonText);
    }

    public void setRecordingSkin(Skin recordingButtonSkin) {
        // Applied to the record button when a recording starts.
        this.recordingSkin = recordingButtonSkin;
    }

    public void setOutputFileName(String text) {
        // Despite the method name, the value is stored as recordingText, the record button's label
        // while recording, and no file name is set from it.
        this.recordingText = text;
    }

    public void setTimerSkin(Skin timerSkin) {
        // A non-null skin is applied at once; resetToDefaults restores the default timer
        // background.
        this.timerSkin = timerSkin;
        if (timerSkin != null) {
            timerLabel.setSkin(timerSkin);
            timerLabel.setBackgroundDrawable(timerSkin.getBackgroundDrawable());
        }
    }

    @Override
    public void setControlBarHidden(boolean hidden) {
        // Repeated calls with the same value do nothing.
        if (hideControlBar == hidden)
            return;
        hideControlBar = hidden;
        controlBar.setVisibility((hidden) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void stopIfNotRecording() {
        // While recording, the superclass stop is skipped so the preview and camera stay in use by
        // the recorder.
        if (!recording) {
            super.stopIfNotRecording();
        }
    }

    @Override
    public void setAccessibilityHint(String accessibilityHintText) {
        // Stored as the idle hint, which stopRecording puts back on the button after each
        // recording.
        recordButtonHint = accessibilityHintText;
        recordButton.setAccessibilityHint(accessibilityHintText);
    }

    public void setAccessibilityHintText(String text) {
        // The hint applied to the record button while a recording is running.
        accessibilityHintText = text;
    }

    public void setAccessibility(LuaTable accessibilityTable, String timerTxt, int hideMode) {
        // The table shapes the per-second spoken timer text through buildAccessibleText, and
        // hideMode is passed with every timer hint update.
        this.accessibilityTable = accessibilityTable;
        this.accessibilityHideMode = hideMode;
        timerLabel.setAccessibilityHint(timerTxt, hideMode);
    }

    @Override
    public void resetToDefaults() {
        rootLayout.setVisibility(View.VISIBLE);
        // Restores every option to its constructor default and clears per-use listeners and data
        // so the widget can be reused; it does not touch the camera or release a recorder.
        previewState = 4;
        setControlBarHidden(false);
        this.displayRotation = -1;
        requestedOrientation = -1;
        isCircular = false;
        callbackData = null;
        userData = null;
        errorListener = null;
        recordButton.setSkin((Skin) null);
        recordButtonSkin = null;
        if (defaultBackground != null) {
            recordButton.setBackgroundDrawable(defaultBackground);
        }
        recordingSkin = null;
        stopTimer();
        timerLabel.setText("00:00:00");
        recordingSkin = null;
        timerLabel.setBackgroundDrawable(timerBackground);
        this.focusMode = 1;
        videoQuality = CamcorderProfile.QUALITY_HIGH;
        stabilizationEnabled = false;
        maxDurationMs = -1;
        mimeType = "video/mp4";
        lastOrientation = -1;
        orientationHint = 0;
        camcorderProfile = null;
        recording = false;
        recordButton.setAccessibilityHint((String) null);
        recordButtonHint = null;
        accessibilityHintText = null;
        timerLabel.setAccessibilityHint(null, 1);
        accessibilityTable = null;
        accessibilityHideMode = 1;
    }

    public boolean isRecording() {
        return recording;
    }

    class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Events without a known angle are ignored and do not change the stored hint.
            if (orientation == ORIENTATION_UNKNOWN) return;
            // Integer arithmetic rounds to the nearest 90 degrees: 130 becomes 90 and 350 becomes
            // 360, which the modulo steps below treat the same as 0.
            orientation = (orientation + 45) / 90 * 90;
            // Camera info is only queried when the rounded angle changes, not on every sensor
            // event.
            if (orientation != lastOrientation) {
                lastOrientation = orientation;
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Worked example: a front camera mounted at 270 with the device at 90 gives
                    // (270-90+360)%360 = 180; a back camera mounted at 90 with the device at 90
                    // gives 180.
                    orientation = (info.orientation - orientation + 360) % 360;
                } else {  // back-facing camera
                    orientation = (info.orientation + orientation) % 360;
                }
                // Stored in degrees and read by prepareRecorder as the recorder's orientation
                // hint.
                orientationHint = orientation;
            }
        }
    }

    private void notifyError() {
        if (errorListener != null) {
            ((VideoActions.ErrorListener) errorListener).onError(6);
        }
        onRecordingStopped();
    }

    private String buildAccessibleText(LuaTable table, String time){
        // A null table gives an empty string, while a true a11yHidden gives null.
        String txt = "";
        if(table == null)
            return txt;
        Object accessibilityHidden = table.getTable("a11yHidden");
        // if true then accessibility string will be a null
        if(accessibilityHidden != LuaNil.nil && ((Boolean)accessibilityHidden))
            return null;
        // The result joins label, time and hint with no separators, so label "Timer " and time
        // "5seconds" give "Timer 5seconds".
        accessibilityHidden = table.getTable("a11yLabel");
        if(accessibilityHidden != LuaNil.nil){
            txt += (String)accessibilityHidden;
        }
        if(time != null)
            txt += time;
        accessibilityHidden = table.getTable("a11yHint");
        if(accessibilityHidden != LuaNil.nil){
            txt += (String)accessibilityHidden;
        }
        return txt;
    }

    @Override
    public void release() {
        super.release();
        if(timerBackground != null){
            // Clearing the callback stops the drawable from keeping a reference to the view it was
            // drawn in.
            timerBackground.setCallback(null);
            timerBackground = null;
        }
    }

    @Override
    public String getCameraName() {
        // Returns the same string used as the log tag throughout this class.
        return "KonyVideoCamera";
    }
    // controls
    private LinearLayout controlBar;
    /**
     * Weights are set in buildLayout and sizes in applyDisplayMode.
     */
    private LinearLayout.LayoutParams controlBarParams;
    private ControlButton recordButton;
    private LabelView timerLabel;
    private Skin timerSkin;
    private Skin recordButtonSkin;
    private String recordButtonText;
    private String recordButtonHint;
    /**
     * Label on the record button while recording, set through setOutputFileName.
     */
    private String recordingText;

    // layout parameters of the record button and the timer label.
    private LinearLayout.LayoutParams recordButtonParams; // record button
    private LinearLayout.LayoutParams timerLayoutParams; // Timer

    //Action specific parameters for video capture
    private int videoQuality;
    /**
     * Recording limit in milliseconds; -1 by default.
     */
    private int maxDurationMs;
    private boolean stabilizationEnabled;

    private Skin recordingSkin;
    private OrientationListener orientationListener;
    /**
     * Last rounded device angle seen by OrientationListener; -1 forces the next event to recompute
     * the hint.
     */
    private int lastOrientation;
    /**
     * Rotation in degrees given to the recorder for the next prepared recording.
     */
    private int orientationHint;
    /**
     * Chosen in chooseVideoPreviewSize and used for the recorder setup and the MediaStore
     * resolution; null after a failed lookup or a reset.
     */
    private CamcorderProfile camcorderProfile;
    /**
     * Container type reported to the MediaStore for source 1.
     */
    private String mimeType = "video/mp4";

    // file the recording is written to.
    private File outputFile;

    private MediaRecorder mediaRecorder;

    /**
     * True only between a successful MediaRecorder.start and a stop or error, and it gates
     * parameter changes, stops and toggling.
     */
    private boolean recording;

    // timer related parameters..
    private Timer timer;
    private Drawable timerBackground;
    private int backgroundColor;
    private String accessibilityHintText;
    private LuaTable accessibilityTable;
    /**
     * Hide mode passed with every timer accessibility hint; 1 by default.
     */
    private int accessibilityHideMode;
}
