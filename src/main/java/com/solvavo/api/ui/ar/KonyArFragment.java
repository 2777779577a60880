/*
 * Drives a Sceneform AR fragment that, on each frame, attaches image or video nodes to augmented
 * images ARCore tracks, and polls cloud anchor hosting and resolving for the models held by an
 * ArRendererView. onUpdate runs the image pass first, which maps each tracked AugmentedImage to
 * its node through refMap entries keyed by image name, then walks a snapshot of konyAr.models. In
 * the per-frame path, reads and writes of these maps are made under locks on the maps themselves.
 * setKonyAr must be called before the session is configured, a frame updates or a touch arrives,
 * because those paths dereference konyAr.
 */
package com.solvavo.api.ui.ar;

import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;
import com.solvavo.android.KonyApplication;

import app.bridge.ArRendererView;
import app.bridge.AugmentedVideoNode;
import app.bridge.OverlayAnchorNode;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class KonyArFragment extends ArFragment {

    private static final String LOG_TAG = "KonyArFragment";

    /**
     * Maps each AugmentedImage that already has a node to that node; an image absent here gets a
     * node on its next full-tracking update.
     */
    public LinkedHashMap<AugmentedImage, AnchorNode>
            augmentedImageMap = new LinkedHashMap<>();
    /**
     * Overlay descriptions keyed by augmented image name; while this map is empty the image pass
     * returns before touching the frame.
     */
    public LinkedHashMap<String, Overlay> refMap = new LinkedHashMap<>();
    public boolean stopDetectionInProgress = false;
    private ArRendererView konyAr = null;

    public Scene.OnPeekTouchListener peekTouchListener =
            new Scene.OnPeekTouchListener() {
                @Override
                public void onPeekTouch(HitTestResult hitTestResult,
                                        MotionEvent motionEvent) {
                    // Only touches whose hit test found no scene node are forwarded to konyAr; the
                    // listener is registered in onResume.
                    if (hitTestResult.getNode() == null) {
                        konyAr.dispatchTouch(motionEvent);
                    }
                }
            };


    /**
     * Enables cloud anchors on the session when KonyAr requests them.
     */
    @Override
    public Config getSessionConfiguration(Session session) {
        Config config = super.getSessionConfiguration(session);

        // Without this flag the configuration from super is returned unchanged, and the hosting
        // and resolving polled in updateCloudAnchor rely on cloud anchor mode being enabled.
        if (konyAr.cloudAnchorsEnabled) {
            config.setCloudAnchorMode(Config.CloudAnchorMode.ENABLED);
        }

        return config;
    }

    /**
     * Update augmentedImageMap to detect new augmented images or stop the
     * tracked augmented images.
     */
    private void updateAugmentedImages() {
        synchronized (refMap) {
            if (refMap.size() == 0) {
                return;
            }
        }

        Frame frame = this.getArSceneView().getArFrame();
        // getArFrame returns null until the scene view has produced a frame, so the pass is
        // skipped.
        if (frame == null) {
            return;
        }
        // Only trackables whose state changed in this frame are returned, so unchanged images cost
        // nothing here.
        Collection<AugmentedImage> updatedAugmentedImages =
                frame.getUpdatedTrackables(AugmentedImage.class);

        for (AugmentedImage augmentedImage : updatedAugmentedImages) {
            switch (augmentedImage.getTrackingState()) {
                case STOPPED:
                    synchronized (augmentedImageMap) {
                        // Only the map entry is dropped; a later TRACKING report for the same
                        // image finds no node and builds a new one.
                        augmentedImageMap.remove(augmentedImage);
                    }
                    break;
                case TRACKING: {
                    AnchorNode node;
                    synchronized (augmentedImageMap) {
                        node = augmentedImageMap.get(augmentedImage);
                    }
                    // LAST_KNOWN_POSE means the image is out of view but its pose is kept, so a
                    // video node is paused rather than removed, and resumed when full tracking
                    // returns.
                    if (augmentedImage.getTrackingMethod() ==
                            AugmentedImage.TrackingMethod.LAST_KNOWN_POSE) {
                        if (node instanceof AugmentedVideoNode) {
                            ((AugmentedVideoNode) node).pauseVideo();
                        }
                    } else if (augmentedImage.getTrackingMethod() ==
                            AugmentedImage.TrackingMethod.FULL_TRACKING) {
                        // A node is built once per image; while it exists, full tracking only
                        // resumes a video node.
                        if (node == null) {
                            Overlay refObject;
                            synchronized (refMap) {
                                refObject = refMap.get(augmentedImage.getName());
                            }
                            if (refObject != null) {
                                // Only the types "image" and "video" create nodes; any other type,
                                // or a name missing from refMap, leaves the image unmapped, so the
                                // lookup repeats on its next update.
                                if (refObject.getType().equals("image")) {
                                    OverlayAnchorNode imageNode = new
                                            OverlayAnchorNode(getActivity(),
                                            augmentedImage, refObject);
                                    synchronized (augmentedImageMap) {
                                        augmentedImageMap.put(augmentedImage, imageNode);
                                    }
                                    this.getArSceneView().getScene()
                                            .addChild(imageNode);
                                } else if (refObject.getType().equals("video")) {
                                    AugmentedVideoNode videoNode = new
                                            AugmentedVideoNode(getActivity(),
                                            augmentedImage, refObject);
                                    synchronized (augmentedImageMap) {
                                        augmentedImageMap.put(augmentedImage, videoNode);
                                    }
                                    this.getArSceneView().getScene()
                                            .addChild(videoNode);
                                }
                            }
                        } else if (node instanceof AugmentedVideoNode) {
                            ((AugmentedVideoNode) node).resumeVideo();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * update a cloud anchor
     */
    private void updateCloudAnchor(ArRendererView.ArModel modelObject) {
        ArRendererView.ModelState appAnchorState = modelObject.state;
        Anchor anchor = modelObject.getAnchor();
        // Only models in HOSTING or RESOLVING with an anchor are polled; HOSTED, RESOLVED and NONE
        // return at once, so a finished task is not reported again unless its state is set back.
        if ((anchor == null) || ((appAnchorState != ArRendererView.ModelState.HOSTING) &&
                (appAnchorState !=
                        ArRendererView.ModelState.RESOLVING))) {
            return;
        }

        // While the task is in progress the state is neither an error nor SUCCESS, so the model
        // keeps its state and is polled again next frame.
        Anchor.CloudAnchorState cloudState = anchor.getCloudAnchorState();
        if (appAnchorState == ArRendererView.ModelState.HOSTING) {
            if (cloudState.isError()) {
                appAnchorState = ArRendererView.ModelState.NONE;
                konyAr.notifyCallbackCloud(modelObject.onHostedCallback,
                        ArRendererView.STATUS_ERROR,
                        "Error in hosting cloud anchor\n" + cloudState.name(),
                        null, modelObject.config.modelId);
                synchronized (konyAr.models) {
                    // A failed host removes the model, so its key disappears from the models.
                    konyAr.removeModel(modelObject.config.modelId);
                }
            } else if (cloudState == Anchor.CloudAnchorState.SUCCESS) {
                // For example, a HOSTING model whose anchor reports SUCCESS becomes HOSTED, its
                // callback receives the cloud anchor id, and the next frame returns at the state
                // check.
                appAnchorState = ArRendererView.ModelState.HOSTED;
                konyAr.notifyCallbackCloud(modelObject.onHostedCallback,
                        ArRendererView.STATUS_SUCCESS, "Hosted successfully", anchor
                                .getCloudAnchorId(), modelObject.config
                                .modelId);

                // After hosting, the model is attached only when addAfterHosting is set, whereas a
                // resolved anchor below is attached unconditionally.
                if (modelObject.addAfterHosting) konyAr.attachModelNode(
                        modelObject, anchor);
            }
        } else if (appAnchorState == ArRendererView.ModelState.RESOLVING) {
            if (cloudState.isError()) {
                appAnchorState = ArRendererView.ModelState.NONE;
                konyAr.notifyCallbackModel(modelObject.onResolvedCallback,
                        ArRendererView.STATUS_ERROR,
                        "Error in resolving cloud anchor\n" + cloudState.name(),
                        modelObject.config.modelId);
                synchronized (konyAr.models) {
                    konyAr.removeModel(modelObject.config.modelId);
                }
            } else if (cloudState == Anchor.CloudAnchorState.SUCCESS) {
                appAnchorState = ArRendererView.ModelState.RESOLVED;
                konyAr.notifyCallbackModel(modelObject.onResolvedCallback,
                        ArRendererView.STATUS_SUCCESS,
                        "Resolved successfully",
                        modelObject.config.modelId);
                konyAr.attachModelNode(modelObject, anchor);
            }
        }

        // The local copy is written back once, so a state the branches above did not change is
        // stored as it was.
        modelObject.state = appAnchorState;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() != null) {
            // Clears the keep-screen-on flag that onWindowFocusChanged adds.
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams
                            .FLAG_KEEP_SCREEN_ON);
        }

        try {
            // Each video node is told to release its video before the map is cleared; any
            // exception is logged at level 0 instead of escaping teardown.
            for (Map.Entry<AugmentedImage, AnchorNode>
                    entry : augmentedImageMap.entrySet()) {
                if (entry.getValue() instanceof AugmentedVideoNode) {
                    ((AugmentedVideoNode) entry.getValue()).releaseVideo();
                }
            }
            augmentedImageMap.clear();
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(
                    0,
                    LOG_TAG,
                    Log.getStackTraceString(e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The peek listener is added on each resume, so touches on empty space reach konyAr.
        this.getArSceneView().getScene().addOnPeekTouchListener(peekTouchListener);
    }

    /**
     * This methode is automatically called for each frame.
     */
    @Override
    public void onUpdate(FrameTime frameTime) {
        super.onUpdate(frameTime);
        // Augmented images are handled before cloud anchors; the two passes use separate maps.
        updateAugmentedImages();

        Set<String> availableModels = null;
        synchronized (konyAr.models) {
            // The keys are copied under the lock, so the iteration below works on a snapshot. A
            // model removed after the copy can still make get return null.
            availableModels = new LinkedHashSet<>(konyAr.models.keySet());
        }

        for (String key : availableModels) {
            ArRendererView.ArModel model = null;
            synchronized (konyAr.models) {
                model = konyAr.models.get(key);
            }
            // A key removed after the snapshot yields null and is skipped, as is any model whose
            // type is neither 1 nor 2.
            if ((model == null) || ((model.type != 1) && (model.type != 2))) {
                continue;
            }
            updateCloudAnchor(model);
        }
    }

    /**
     * This is not a fragment callback, so its caller must pass the window focus changes; the
     * screen is kept on while focused until onDestroy clears it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && (getActivity() != null)) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
    }

    public void setKonyAr(ArRendererView object) {
        konyAr = object;
    }
}
