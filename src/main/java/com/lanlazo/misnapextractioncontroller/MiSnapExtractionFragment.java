/*
 * Builds the corner, three-line MRZ and one-line MRZ analyzers plus an MRZ document detector, then
 * hands them to a MiSnapExtractionController that is attached to the camera. It observes the
 * controller's LiveData and turns each accepted result into a return intent posted on the
 * EventBus. Capture-mode events release or re-create the analyzers' native state, and deinit tears
 * down the controller and the analyzers.
 */
package com.lanlazo.misnapextractioncontroller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.lanlazo.misnap.ControllerFragment;
import com.lanlazo.misnap.analyzer.MiSnapAnalyzer;
import com.lanlazo.misnap.camera.MiSnapCamera;
import com.lanlazo.misnap.detector.MiSnapDocumentDetector;
import com.lanlazo.misnap.detector.MiSnapDocumentDetectorFactory;
import com.lanlazo.misnap.events.OnCapturedFrameEvent;
import com.lanlazo.misnap.events.SetCaptureModeEvent;
import com.lanlazo.misnap.params.CameraParamMgr;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MiSnapExtractionFragment extends ControllerFragment {
    private static final String TAG = MiSnapExtractionFragment.class.getName();
    private MiSnapExtractionController controller;
    private MiSnapAnalyzer cornerAnalyzer;
    private MiSnapAnalyzer mrz3LineAnalyzer;
    private MiSnapAnalyzer mrz1LineAnalyzer;
    private MiSnapDocumentDetector documentDetector;

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void deinit() {
        super.deinit();
        // The controller is ended and dropped first so it stops taking frames before the analyzers
        // are released; the analyzers are still released when setup failed before a controller was
        // built.
        if (controller != null) {
            controller.end();
            controller = null;
        }
        if (cornerAnalyzer != null) {
            cornerAnalyzer.deinit();
        }
        if (mrz3LineAnalyzer != null) {
            mrz3LineAnalyzer.deinit();
        }
        if (mrz1LineAnalyzer != null) {
            mrz1LineAnalyzer.deinit();
        }
    }

    @Override
    public void initializeController() {
        try {
            final MiSnapCamera camera = cameraMgr.getMiSnapCamera();
            if (camera != null) {
                final Context appContext = requireActivity().getApplicationContext();
                // The requested orientation comes from a fresh CameraParamMgr over the same
                // params, so analyzers and detector share the orientation the controller computes
                // per frame.
                final int documentOrientation = OrientationUtils.getDocumentOrientation(requireActivity(),
                        new CameraParamMgr(miSnapParams).getRequestedOrientation());
                final int deviceOrientation = OrientationUtils.getDeviceOrientation(requireActivity());
                cornerAnalyzer = new MiSnapAnalyzer(appContext, miSnapParams, documentOrientation,
                        deviceOrientation, false);
                final JSONObject params = new JSONObject(miSnapParams.toString());
                params.put("MiSnapDocumentType", "PDF417");
                // Each MRZ analyzer gets its own copy of the params with a different document
                // type, so the shared miSnapParams object keeps its original type for the corner
                // analyzer.
                mrz3LineAnalyzer =
                        new MiSnapAnalyzer(appContext,
                                replaceDocType(miSnapParams, "TD1"), documentOrientation,
                                deviceOrientation, false);
                mrz1LineAnalyzer =
                        new MiSnapAnalyzer(appContext,
                                replaceDocType(miSnapParams, "1LINE_MRZ"), documentOrientation,
                                deviceOrientation, false);
                documentDetector = MiSnapDocumentDetectorFactory.getDetector("MRZ_DETECTOR");
                // Analyzers must be initialised before the controller starts, because frames can
                // reach them as soon as start() registers the frame handler.
                cornerAnalyzer.init();
                mrz3LineAnalyzer.init();
                mrz1LineAnalyzer.init();

                controller = new MiSnapExtractionController(requireActivity(), camera,
                        cornerAnalyzer, mrz3LineAnalyzer, mrz1LineAnalyzer, documentDetector,
                        miSnapParams);
                // The observer is tied to this fragment's lifecycle, so results posted after it is
                // destroyed are not delivered; a null value is only logged.
                controller.getResult().observe(this, new Observer<MiSnapExtractionControllerResult>() {
                    @Override
                    public void onChanged(MiSnapExtractionControllerResult result) {
                        if (result == null) {
                            Log.w(TAG, "empty result");
                            return;
                        }
                        handleFinalFrame(result);

                        if (cameraMgr != null) {
                            cameraMgr.receivedGoodFrame();
                        }
                    }
                });
                // Document orientation 1 or 3 makes the controller pass a 90-degree rotation to
                // the detector; 0 or 2 pass 0.
                controller.setDetectorOrientation(documentOrientation);
                controller.start();
                ((ViewGroup) requireView()).addView(cameraMgr.getSurfaceView());
            } else {
                handleErrorState("RESULT_ERROR_SDK_STATE_ERROR");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            handleErrorState("RESULT_ERROR_SDK_STATE_ERROR");
        }
    }

    @Override
    public void onEvent(SetCaptureModeEvent event) {
        // Analyzers are only toggled when the mode really changes, which keeps init and deinit
        // calls paired before the parent class handles the event.
        if (1 == event.mode &&
                camParamsMgr.isCurrentModeVideo()) {
            cornerAnalyzer.deinit();
            mrz3LineAnalyzer.deinit();
            mrz1LineAnalyzer.deinit();
        } else if (2 == event.mode &&
                !camParamsMgr.isCurrentModeVideo()) {
            cornerAnalyzer.init();
            mrz3LineAnalyzer.init();
            mrz1LineAnalyzer.init();
        }
        super.onEvent(event);
    }

    private void handleFinalFrame(MiSnapExtractionControllerResult result) {
        String resultCode;
        // Video results clear pending warnings; still-camera results keep them and use a different
        // result code.
        if (camParamsMgr.isCurrentModeVideo()) {
            resultCode = "SuccessVideo";
            mWarnings.clear();
        } else {
            resultCode = "SuccessStillCamera";
        }
        // -1 is Activity.RESULT_OK.
        Intent returnIntent = buildReturnIntent(-1, result.getFinalFrame(),
                resultCode, result.getFourCorners());
        // The OCR extra is only added when an MRZ extraction passed the controller's checks, so
        // receivers must treat it as optional.
        if (result.getExtractedData() != null) {
            returnIntent.putExtra("com.lanlazo.misnap.OCR_DATA", result.getExtractedData());
        }
        EventBus.getDefault().post(new OnCapturedFrameEvent(returnIntent));
    }

    /**
     * The toString round trip gives a separate copy, so putting the new type never mutates the
     * caller's object.
     */
    private JSONObject replaceDocType(JSONObject jsonObject, String docType) throws JSONException {
        final JSONObject jsonObjectCopy = new JSONObject(jsonObject.toString());
        jsonObjectCopy.put("MiSnapDocumentType", docType);
        return jsonObjectCopy;
    }
}
