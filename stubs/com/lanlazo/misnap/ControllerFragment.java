package com.lanlazo.misnap;

import android.content.Intent;
import android.view.SurfaceView;

import androidx.fragment.app.Fragment;

import com.lanlazo.misnap.camera.MiSnapCamera;
import com.lanlazo.misnap.events.SetCaptureModeEvent;
import com.lanlazo.misnap.params.CameraParamMgr;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the capture SDK's capture screen base (not part of this source; its camera
 * session is not rebuilt): the fields and hooks a capture controller fragment uses. Nothing sets
 * up a camera here, so cameraMgr stays null.
 */
public abstract class ControllerFragment extends Fragment {
    /** The camera session of the capture screen. */
    public static class CameraMgr {
        public MiSnapCamera getMiSnapCamera() {
            return null;
        }

        public void receivedGoodFrame() {
        }

        public SurfaceView getSurfaceView() {
            return null;
        }
    }

    protected CameraMgr cameraMgr;
    protected CameraParamMgr camParamsMgr;
    protected JSONObject miSnapParams;
    protected ArrayList<String> mWarnings = new ArrayList<String>();

    protected void init() {
    }

    protected void deinit() {
    }

    public abstract void initializeController();

    public void onEvent(SetCaptureModeEvent event) {
        camParamsMgr.setCurrentMode(event.mode);
    }

    protected Intent buildReturnIntent(int resultCode, byte[] image, String resultText, int[][] corners) {
        return new Intent().putExtra("ResultCode", resultText).putExtra("Image", image)
                .putExtra("Corners", corners).putExtra("ActivityResult", resultCode);
    }

    protected void handleErrorState(String error) {
    }
}
