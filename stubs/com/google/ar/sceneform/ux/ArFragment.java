package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;

/*
 * Stand-in for Sceneform UX's AR fragment (com.google.ar.sceneform.ux, not served): a fragment whose
 * view is the AR scene view, with the fragment's transformation system. ARCore does not run on this
 * device, so no session is made: the session is not configured and no frame update comes.
 */
public class ArFragment extends Fragment {
    private ArSceneView arSceneView;
    private final TransformationSystem transformationSystem = new TransformationSystem();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(inflater.getContext());
        return arSceneView;
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    /** The configuration a new session gets. */
    protected Config getSessionConfiguration(Session session) {
        return new Config(session);
    }

    /** Called for each frame of the session. */
    public void onUpdate(FrameTime frameTime) {
    }
}
