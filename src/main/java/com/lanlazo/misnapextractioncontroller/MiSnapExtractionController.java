package com.lanlazo.misnapextractioncontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanlazo.imaging.JPEGProcessor;
import com.lanlazo.imaging.PreviewFrameConverter;
import com.lanlazo.misnap.ICamera;
import com.lanlazo.misnap.IFrameHandler;
import com.lanlazo.misnap.analyzer.MiSnapAnalyzer;
import com.lanlazo.misnap.analyzer.MiSnapAnalyzerResult;
import com.lanlazo.misnap.analyzer.MiSnapAnalyzerResultsProcessor;
import com.lanlazo.misnap.detector.MiSnapDocumentDetector;
import com.lanlazo.misnap.documents.BaseDocument;
import com.lanlazo.misnap.documents.BasicMrz;
import com.lanlazo.misnap.documents.ExtendedMrz;
import com.lanlazo.misnap.mibidata.MibiData;
import com.lanlazo.misnap.params.CameraParamMgr;
import com.lanlazo.misnap.params.ScienceParamMgr;
import com.lanlazo.misnap.utils.Utils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Feeds camera preview and manual frames through a corner analyzer and, when OCR is requested, two
 * MRZ analyzers, then posts one final frame through LiveData. All analysis runs on the executor
 * thread.
 */
public class MiSnapExtractionController implements IFrameHandler {
    private static final String TAG = MiSnapExtractionController.class.getName();

    // Minimum time to wait between detecting a target (e.g a Corner) and allowing that detection
    // to turn into a success.
    private static long DELAY_BEFORE_ALLOWING_SNAP_IN_MS = 1000;

    // Camera, under analysis:
    private ICamera camera;

    // Synchronization members:
    private volatile boolean analyzingInProgress = false;
    /**
     * Cleared by end() and handleResults(); once false, manual captures are dropped before they
     * reach the shut-down executor.
     */
    private volatile boolean executorReady = true;

    // Analyzers and their supporting members:
    private MiSnapAnalyzer cornerAnalyzer;
    private MiSnapAnalyzer mrz3LineAnalyzer;
    private MiSnapAnalyzer mrz1LineAnalyzer;
    private CameraParamMgr cameraParamMgr;
    private ScienceParamMgr scienceParamMgr;
    private ExecutorService executorService;
    private MiSnapDocumentDetector documentDetector;
    private int detectorOrientation;
    /**
     * Zero means no corner success has been seen yet; the first success starts the delay window
     * and is never reset afterwards.
     */
    private long lastGoodSnapTimeInMs;

    private MutableLiveData<MiSnapExtractionControllerResult> result;

    // Stores the hint returned from MRZ analysis, that will be sent out if we get a snap
    // but if we weren't able to find a hint that's valid, then we will take the snap, but with no hints
    private BaseDocument lastExtractedValue = null;

    /**
     * Reference to the activity's context.
     * This will be injected to every asynchronous method that needs it.
     */
    private WeakReference<Context> weakActivityContext;

    /**
     * Creates and initializes a new instance of the MiSnapExtractionController class.
     *
     * @param activityContext Reference to the activity context that will be injected to each method called asynchronously.
     * @param camera Reference to the MiSnap Camera instance that will provide the frames to analyze.
     * @param cornerAnalyzer Reference to the corner analyzer instance to use.
     * @param mrz3LineAnalyzer Reference to the 3 lines MRZ analyzer instance to use.
     * @param mrz1LineAnalyzer Reference to the 1 line MRZ analyzer instance to use.
     * @param documentDetector Reference to the document detector instance to use.
     * @param settings A reference to the MiSnap parameters.
     */
    public MiSnapExtractionController(Context activityContext, ICamera camera, MiSnapAnalyzer cornerAnalyzer,
                                      MiSnapAnalyzer mrz3LineAnalyzer, MiSnapAnalyzer mrz1LineAnalyzer,
                                      MiSnapDocumentDetector documentDetector, JSONObject settings) {
        weakActivityContext = new WeakReference<>(activityContext);
        this.camera = camera;
        this.cornerAnalyzer = cornerAnalyzer;
        this.mrz3LineAnalyzer = mrz3LineAnalyzer;
        this.mrz1LineAnalyzer = mrz1LineAnalyzer;
        this.documentDetector = documentDetector;
        cameraParamMgr = new CameraParamMgr(settings);
        scienceParamMgr = new ScienceParamMgr(settings);
        // Single thread, so frames are analyzed one at a time and lastExtractedValue and
        // lastGoodSnapTimeInMs are only touched from that thread.
        executorService = Executors.newSingleThreadExecutor();
        result = new MutableLiveData<MiSnapExtractionControllerResult>();
    }

    /**
     * Creates and initializes a new instance of the MiSnapExtractionController class.
     *
     * @param appContext Reference to the context that will be injected to each method called asynchronously.
     * @param camera Reference to the MiSnap Camera instance that will provide the frames to analyze.
     * @param cornerAnalyzer Reference to the corner analyzer instance to use.
     * @param mrz3LineAnalyzer Reference to the 3 lines MRZ analyzer instance to use.
     * @param mrz1LineAnalyzer Reference to the 1 line MRZ analyzer instance to use.
     * @param documentDetector Reference to the document detector instance to use.
     * @param settings A reference to the MiSnap parameters.
     * @param executorService Reference to the executor service to use.
     */
    public MiSnapExtractionController(Context appContext, ICamera camera, MiSnapAnalyzer cornerAnalyzer,
                                      MiSnapAnalyzer mrz3LineAnalyzer, MiSnapAnalyzer mrz1LineAnalyzer,
                                      MiSnapDocumentDetector documentDetector, JSONObject settings,
                                      ExecutorService executorService) {
        this(appContext, camera, cornerAnalyzer, mrz3LineAnalyzer, mrz1LineAnalyzer,
                documentDetector, settings);
        // Replaces the single-thread executor built by the other constructor; the replaced
        // executor is not shut down here.
        this.executorService = executorService;
    }

    /**
     * Attaches the instance to the MiSnap Camera frame analysis flow for analysis.
     */
    public void start() {
        camera.addFrameHandler(this);
    }

    /**
     * Detaches the instance from the MiSnap Camera frame analysis flow and free the used resources.
     */
    public void end() {
        if (cornerAnalyzer != null) {
            cornerAnalyzer.deinit();
        }
        if (mrz3LineAnalyzer != null) {
            mrz3LineAnalyzer.deinit();
        }
        if (mrz1LineAnalyzer != null) {
            mrz1LineAnalyzer.deinit();
        }

        // Set before shutdownNow so a manual capture arriving during shutdown returns early
        // instead of being rejected.
        executorReady = false;
        executorService.shutdownNow();
        // A controller reused after end() would otherwise report a previous document's extraction.
        lastExtractedValue = null;
    }

    /**
     * Callback that handles a video frame.
     * It gets called by the MiSnap Camera when a video frame is available for analysis.
     * The frame is analyzed via the library analyzer.
     *
     * @param data A byte array that contains the frame to analyze.
     * @param width The width, in pixels, of the bitmap related to the image data byte array.
     * @param height The height, in pixels, of the bitmap related to the image data byte array.
     * @param imageFormatFormat The format of the bitmap related to the image data byte array.
     * @param deviceOrientation The android implementation of the device orientation.
     * @param cameraRotationDegrees The orientation of the camera sensor.
     */
    @Override
    public void handlePreviewFrame(final byte[] data, final int width, final int height,
                                    final int imageFormatFormat, final int deviceOrientation,
                                    final int cameraRotationDegrees) {
        try {
            // Checked on the camera thread but set inside the task, so several frames can be
            // queued before the first task starts; the executor still runs them one after another.
            if (!analyzingInProgress) {
                executorService.submit(() -> {
                    try {
                        analyzingInProgress = true;
                        Context activityContext = weakActivityContext.get();
                        if (activityContext != null) {
                            // Orientation is re-read on every frame so device rotation during
                            // capture reaches all three analyzers.
                            final int documentOrientation = OrientationUtils.getDocumentOrientation(activityContext,
                                    cameraParamMgr.getRequestedOrientation());
                            final int mDeviceOrientation = OrientationUtils.getDeviceOrientation(activityContext);
                            cornerAnalyzer.setOrientation(documentOrientation, mDeviceOrientation);
                            mrz1LineAnalyzer.setOrientation(documentOrientation, mDeviceOrientation);
                            mrz3LineAnalyzer.setOrientation(documentOrientation, mDeviceOrientation);
                            final MiSnapAnalyzerResult cornerAnalyzerResult = cornerAnalyzer.analyze(data, width, height, imageFormatFormat);

                            // Runs before the snap delay and OCR checks so an extraction from this
                            // frame can already complete it.
                            processExtraction(cornerAnalyzerResult);

                            if (cornerAnalyzerResult.analyzeSucceeded()) {
                                // If we're still waiting on time we can accept a snap:
                                if (lastGoodSnapTimeInMs == 0 && DELAY_BEFORE_ALLOWING_SNAP_IN_MS > 0) {
                                    lastGoodSnapTimeInMs = System.currentTimeMillis();
                                    cornerAnalyzerResult.setErrorCode(5);
                                } else if (System.currentTimeMillis() - lastGoodSnapTimeInMs < DELAY_BEFORE_ALLOWING_SNAP_IN_MS ) {
                                    cornerAnalyzerResult.setErrorCode(5);
                                }
                            }

                            // MRZ detection runs only until a valid extraction is stored and is
                            // skipped for passports.
                            if (null == lastExtractedValue && !cameraParamMgr.isPassport() && scienceParamMgr.requestOCR()) {
                                int[][] fourCorners = cornerAnalyzerResult.getFourCorners();
                                // Flattens the corners to x0,y0,x1,y1,…,x3,y3 as the detector
                                // expects.
                                int[] corners = new int[]{fourCorners[0][0], fourCorners[0][1],
                                        fourCorners[1][0], fourCorners[1][1],
                                        fourCorners[2][0], fourCorners[2][1],
                                        fourCorners[3][0], fourCorners[3][1]
                                };
                                final List<String> matchedDocTypeList = documentDetector.detections(data, width, height, imageFormatFormat, corners, detectorOrientation);
                                for (String matchedDocType: matchedDocTypeList) {
                                    if (matchedDocType.equals("DETECTED_3LINE_MRZ")) {
                                        final MiSnapAnalyzerResult threeLineResult = mrz3LineAnalyzer.analyze(data, width, height, imageFormatFormat);
                                        processExtraction(threeLineResult);
                                    } else if (matchedDocType.equals("DETECTED_1LINE_MRZ")) {
                                        final MiSnapAnalyzerResult oneLineResult = mrz1LineAnalyzer.analyze(data, width, height, imageFormatFormat);
                                        processExtraction(oneLineResult);
                                    }
                                }
                            }

                            // Frames with error code 2 are not posted to the UI; every other
                            // result, including the delayed ones, updates the overlay.
                            if (cornerAnalyzerResult.getErrorCode() != 2) {
                                sendResultToUi(cornerAnalyzerResult, width, height, mDeviceOrientation, cameraRotationDegrees, 1 == cameraParamMgr.getUseFrontCamera());
                            }

                            if (cornerAnalyzerResult.analyzeSucceeded()) {
                                // With OCR mode 2 the capture only finishes once extracted data is available.
                                if (lastExtractedValue != null || scienceParamMgr.getOCRMode() != 2) {
                                    handleResults(false, cornerAnalyzerResult, width, height,
                                            mDeviceOrientation, data, cameraRotationDegrees,
                                            cameraParamMgr.getImageQuality(),
                                            cameraParamMgr.getImageDimensionMax(),
                                            1 == cameraParamMgr.getUseFrontCamera(),
                                            lastExtractedValue);
                                }
                            }
                        }
                    } finally {
                        // In finally so an analyzer exception does not leave frames blocked
                        // forever.
                        analyzingInProgress = false;
                    }
                });
            }
        } catch (RejectedExecutionException ree) {
            // Thrown once the executor has been shut down after a snap or end(); late frames are
            // just dropped.
            Log.d(TAG,  ree.toString());
            return;
        }
    }

    /**
     * Callback that handles a manually captured frame (Taking a picture).
     * It gets called by the MiSnap Camera when the user hits the MiSnap Camera capture button.
     * The frame is analyzed via the various library analyzers.
     *
     * @param jpegImage A byte array that contains the frame to analyze.
     * @param deviceOrientation The android implementation of the device orientation.
     * @param cameraRotationDegrees The orientation of the camera sensor.
     */
    @Override
    public void handleManuallyCapturedFrame(final byte[] jpegImage, final int width, final int height, final int deviceOrientation, final int cameraRotationDegrees) {
        // A manual capture after a snap or end() is ignored.
        if (!executorReady) {
            return;
        }

        try {
            executorService.submit(() -> {
                final MiSnapAnalyzerResult cornerAnalyzerResult = cornerAnalyzer.onManualPictureTaken(jpegImage);
                processExtraction(cornerAnalyzerResult);
                if (null == lastExtractedValue && !cameraParamMgr.isPassport() && scienceParamMgr.requestOCR()) {
                    int[][] fourCorners = cornerAnalyzerResult.getFourCorners();
                    int[] corners = new int[]{fourCorners[0][0], fourCorners[0][1],
                            fourCorners[1][0], fourCorners[1][1],
                            fourCorners[2][0], fourCorners[2][1],
                            fourCorners[3][0], fourCorners[3][1]
                    };
                    // The detector gets RGBA bytes decoded from the JPEG, so the format passed is
                    // 5 and the size is the decoded bitmap's, not the width and height arguments.
                    final Bitmap bitmap = JPEGProcessor.convertJpegToBitmap(jpegImage);
                    final ByteBuffer byteBuffer = PreviewFrameConverter.convertBitmapToRgbaBytes(bitmap);
                    final int bitmapWidth = bitmap.getWidth();
                    final int bitmapHeight = bitmap.getHeight();
                    // Recycled once width and height are read; the RGBA buffer is already copied
                    // out.
                    bitmap.recycle();
                    final List<String> matchedDocTypeList = documentDetector.detections(byteBuffer.array(), bitmapWidth, bitmapHeight, 5, corners, detectorOrientation);
                    for (String matchedDocType: matchedDocTypeList) {
                        if (matchedDocType.equals("DETECTED_3LINE_MRZ")) {
                            final MiSnapAnalyzerResult analyzeResult = mrz3LineAnalyzer.onManualPictureTaken(jpegImage);
                            processExtraction(analyzeResult);
                        } else if (matchedDocType.equals("DETECTED_1LINE_MRZ")) {
                            final MiSnapAnalyzerResult analyzeResult = mrz1LineAnalyzer.onManualPictureTaken(jpegImage);
                            processExtraction(analyzeResult);
                        }
                    }
                }

                // A manual capture always finishes, with or without extracted data and regardless
                // of corner success.
                handleResults(true, cornerAnalyzerResult, width, height, deviceOrientation, jpegImage,
                        cameraRotationDegrees, cameraParamMgr.getImageQuality(),
                        cameraParamMgr.getImageDimensionMax(), 1 == cameraParamMgr.getUseFrontCamera(),
                        lastExtractedValue);
            });
        } catch (RejectedExecutionException ree) {
            Log.d(TAG,  ree.toString());
            return;
        }
    }

    public LiveData<MiSnapExtractionControllerResult> getResult() {
        return result;
    }

    // Orientations 1 and 3 (rotated by 90/270 degrees) make the detector rotate
    // the four corners by 90 degrees; any other orientation uses no rotation.
    public void setDetectorOrientation(int orientationIfPortraitIsZero) {
        if (orientationIfPortraitIsZero == 1 ||
                orientationIfPortraitIsZero == 3) {
            detectorOrientation = 90;
        } else {
            detectorOrientation = 0;
        }
    }

    /**
     * Stores a document only when it looks complete; a later valid read overwrites an earlier one.
     */
    private void processExtraction(MiSnapAnalyzerResult result) {
        if (result.getExtraInfo() instanceof MiSnapAnalyzer.MiSnapAnalyzerOCRExtraInfo) {
            MiSnapAnalyzer.MiSnapAnalyzerOCRExtraInfo info = (MiSnapAnalyzer.MiSnapAnalyzerOCRExtraInfo)result.getExtraInfo();
            final BaseDocument extraction = info.documentOcr;
            if (extraction instanceof ExtendedMrz) {
                final ExtendedMrz mrz = (ExtendedMrz) extraction;
                // An extended MRZ is accepted only if all five fields are non-empty.
                if (!mrz.getDocNumber().isEmpty() && !mrz.getDateOfBirth().isEmpty() && !mrz.getDateOfExpiration().isEmpty() && !mrz.getDocType().isEmpty() && !mrz.getCountry().isEmpty()) {
                    lastExtractedValue = extraction;
                }
            } else if (extraction instanceof BasicMrz) {
                if (result.getCheckPassed(MiSnapAnalyzerResult.FrameChecks.EXTRACTION_CONFIDENCE)) {
                    final BasicMrz simple = (BasicMrz) extraction;
                    // A basic MRZ must pass the confidence check and have exactly 30 characters
                    // after trimming.
                    if (simple.getRawData().trim().length() == 30) {
                        lastExtractedValue = extraction;
                    }
                }
            }
        }
    }

    private void sendResultToUi(MiSnapAnalyzerResult miSnapAnalyzerResult, int width, int height, int deviceOrientation, int cameraRotationDegrees, boolean useFrontCamera) {
        // True only for device orientations 1 and 9; any other value is treated as the other axis
        // when computing the rotation angle.
        boolean landscapeOrPortrait = ((1 == deviceOrientation) || (9 == deviceOrientation));
        int angle = JPEGProcessor.getRotationAngle(Utils.needToRotateFrameBy180Degrees(cameraRotationDegrees), landscapeOrPortrait, useFrontCamera);
        // Corners are rotated into display coordinates before posting, so subscribers do not see
        // raw frame coordinates.
        MiSnapAnalyzerResultsProcessor.updateCorners(miSnapAnalyzerResult, angle, width, height, useFrontCamera);
        EventBus.getDefault().post(miSnapAnalyzerResult);
    }

    private void handleResults(boolean isManualCapture, MiSnapAnalyzerResult miSnapAnalyzerResult, int width, int height, int deviceOrientation, byte[] frameBytes, int cameraRotationDegrees, int imageQuality, int imageDimensionMax, boolean useFrontCamera, BaseDocument extraction) {
        boolean landscapeOrPortrait = ((1 == deviceOrientation) || (9 == deviceOrientation));
        int angle = JPEGProcessor.getRotationAngle(Utils.needToRotateFrameBy180Degrees(cameraRotationDegrees), landscapeOrPortrait, useFrontCamera);
        logMibiAndUxp(isManualCapture, deviceOrientation);

        // Stops further analysis before the slow JPEG encoding so no second frame can produce
        // another result. shutdownNow interrupts this same executor thread, which is still running
        // this method.
        executorReady = false;
        executorService.shutdownNow();
        cornerAnalyzer.deinit();
        mrz3LineAnalyzer.deinit();
        mrz1LineAnalyzer.deinit();

        byte[] finalFrame;
        if (isManualCapture) {
            // Manual results are posted here because the manual path skips sendResultToUi.
            EventBus.getDefault().post(miSnapAnalyzerResult);
            finalFrame = JPEGProcessor.getFinalJpegFromManuallyCapturedFrame(frameBytes, imageQuality, imageDimensionMax, angle);
        } else {
            finalFrame = JPEGProcessor.getFinalJpegFromPreviewFrame(frameBytes, width, height, imageQuality, imageDimensionMax, angle);
        }

        // postValue, since this runs off the main thread; observers get the value on the main
        // thread.
        result.postValue(new MiSnapExtractionControllerResult(finalFrame, miSnapAnalyzerResult.getFourCorners(), extraction));
    }

    private void logTheDeviceOrientation(int deviceOrientation) {
        String uxpDeviceOrientation;
        switch (deviceOrientation) {
            case 1:
                uxpDeviceOrientation = "PU";
                break;
            case 8:
                uxpDeviceOrientation = "DR";
                break;
            case 9:
                uxpDeviceOrientation = "PD";
                break;
            default:
                // Every orientation other than 1, 8 and 9 is logged as DL.
                uxpDeviceOrientation = "DL";
                break;
        }

        MibiData.getInstance().addUXPEvent(uxpDeviceOrientation);
    }

    private void logMibiAndUxp(boolean isManualCapture, int orientation) {
        if (!isManualCapture) {
            // MT marks an automatic snap and ST a manual one, each followed by an orientation
            // event.
            MibiData.getInstance().addUXPEvent("MT");
        } else {
            MibiData.getInstance().addUXPEvent("ST");
        }

        logTheDeviceOrientation(orientation);
    }

}
