/*
 * Runs an ARCore scene that puts overlays on recognised images and follows the cloud anchors of
 * models kept by the attached ArRendererView. On each frame, onUpdate first updates image
 * tracking, then polls the cloud state of every hosted or resolved model. Image tracking adds an
 * image or video node the first time an image is fully tracked. It records that node in
 * nodesByImage, and it pauses or resumes video as tracking changes. nodesByImage and
 * overlaysByName are locked on themselves, and the renderer's models map is locked on itself.
 * setAnchorManager must be called before the session is configured and before touches or frames
 * arrive, because those paths use anchorManager without a null check.
 */
package app.bridge;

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
import com.solvavo.api.ui.ar.Overlay;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ArSceneFragment extends ArFragment {
  /**
   * Maps each tracked image to the node placed on it; entries are added on first full tracking,
   * dropped when tracking stops, and cleared on destroy.
   */
  public LinkedHashMap<AugmentedImage,AnchorNode> nodesByImage = new LinkedHashMap();
  /**
   * Overlay descriptions keyed by the image name that ARCore reports, so an augmented image finds
   * its overlay by that name.
   */
  public LinkedHashMap<String,Overlay> overlaysByName = new LinkedHashMap<String, Overlay>();

  private ArRendererView anchorManager = null;
  public void setAnchorManager(ArRendererView anchorManager)
  {
    this.anchorManager = anchorManager;
  }
  @Override
  protected Config getSessionConfiguration(Session session)
  {
    // Starts from the base fragment's configuration and only adds cloud anchor mode when the
    // renderer asks for it; without it, the hosting and resolving polled in processCloudAnchor
    // would not be enabled for the session.
    Config config = super.getSessionConfiguration(session);
    if (anchorManager.cloudAnchorsEnabled) {
      config.setCloudAnchorMode(Config.CloudAnchorMode.ENABLED);
    }
    return config;
  }
  protected void onWindowFocusChanged(boolean hasFocus)
  {
    // Keeps the screen on while the window has focus; onDestroy clears the flag again.
    if (hasFocus && getActivity() != null) {
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (getActivity() != null) {
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // Video nodes are released before the map is cleared, and any failure is logged instead of
    // thrown, so destroy still finishes.
    try {
      Iterator it = this.nodesByImage.entrySet().iterator();
      while (it.hasNext()) {
        AnchorNode node = (AnchorNode) ((Map.Entry)it.next()).getValue();
        if (node instanceof AugmentedVideoNode) {
          ((AugmentedVideoNode) node).releaseVideo();
        }
      }
      this.nodesByImage.clear();
    }catch (Exception e) {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyArFragment", Log.getStackTraceString(e));
    }
  }
  @Override
  public void onResume() {
    super.onResume();
    // Touches reach the scene's peek listener before the nodes handle them.
    getArSceneView().getScene().addOnPeekTouchListener(peekTouchListener);
  }
  Scene.OnPeekTouchListener peekTouchListener = new Scene.OnPeekTouchListener() {
    @Override
    public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
      // Only touches that hit no scene node go to the renderer, so taps on placed nodes stay with
      // those nodes.
      if (hitTestResult.getNode() == null) {
        anchorManager.dispatchTouch(motionEvent);
      }
    }
  };
  @Override
  public void onUpdate(FrameTime frameTime)
  {
    super.onUpdate(frameTime);
    updateAugmentedImages();
    // The keys are copied under the lock, so the iteration below works on a snapshot; a model
    // removed after the copy reads as null.
    Set<String> set;
    synchronized (anchorManager.models) {
      set = new LinkedHashSet<String>(anchorManager.models.keySet());
    }
    Iterator<String> itr = set.iterator();
    while (itr.hasNext()) {
      String modelName_String = itr.next();
      ArRendererView.ArModel model;
      synchronized (anchorManager.models) {
        model = anchorManager.models.get(modelName_String);
      }
      if (model == null) {
        continue;
      }
      // only cloud-hosted (1) and cloud-resolved (2) models need state polling
      int type = model.type;
      if (type != 1 && type != 2) {
        continue;
      }
      // Runs once per frame for each such model, so a model stays in HOSTING or RESOLVING until
      // ARCore reports success or an error.
      processCloudAnchor(model);
    }
  }
  private void processCloudAnchor(ArRendererView.ArModel model)
  {
    // The state is changed on a local copy and written back once at the end; cloud states that are
    // neither an error nor SUCCESS leave it unchanged, so the next frame checks again.
    ArRendererView.ModelState appAnchorState = model.state;
    Anchor cloudAnchor = model.getAnchor();
    if (cloudAnchor != null && (appAnchorState == ArRendererView.ModelState.HOSTING || appAnchorState == ArRendererView.ModelState.RESOLVING)) {
          Anchor.CloudAnchorState cloudState = cloudAnchor.getCloudAnchorState();
          if (appAnchorState == ArRendererView.ModelState.HOSTING) {
            if (cloudState.isError()) {
              appAnchorState = ArRendererView.ModelState.NONE;
              // On a hosting error the caller gets the ARCore state name in the message and the
              // model is removed under the models lock.
              anchorManager.notifyCallbackCloud(model.onHostedCallback,ArRendererView.STATUS_ERROR, "Error in hosting cloud anchor\n" + cloudState.name(), null, model.config.modelId);
              synchronized(anchorManager.models) {
                anchorManager.removeModel(model.config.modelId);
              }
            } else if (cloudState == Anchor.CloudAnchorState.SUCCESS) {
              appAnchorState = ArRendererView.ModelState.HOSTED;
              // A hosted success passes the cloud anchor id to the caller; the model is attached
              // to the scene only if it asked for that with addAfterHosting.
              anchorManager.notifyCallbackCloud(model.onHostedCallback, ArRendererView.STATUS_SUCCESS, "Hosted successfully", cloudAnchor.getCloudAnchorId(), model.config.modelId);
              if(model.addAfterHosting) {
                anchorManager.attachModelNode(model, cloudAnchor);
              }
            }
          } else if (appAnchorState == ArRendererView.ModelState.RESOLVING) {
            if (cloudState.isError()) {
              appAnchorState = ArRendererView.ModelState.NONE;
              anchorManager.notifyCallbackModel(model.onResolvedCallback, ArRendererView.STATUS_ERROR, "Error in resolving cloud anchor\n" + cloudState.name(), model.config.modelId);
              synchronized(anchorManager.models) {
                anchorManager.removeModel(model.config.modelId);
              }
            } else if (cloudState == Anchor.CloudAnchorState.SUCCESS) {
              appAnchorState = ArRendererView.ModelState.RESOLVED;
              anchorManager.notifyCallbackModel(model.onResolvedCallback, ArRendererView.STATUS_SUCCESS, "Resolved successfully", model.config.modelId);
              // Unlike hosting, a resolved anchor is always attached, since resolving exists to
              // place the model.
              anchorManager.attachModelNode(model, cloudAnchor);
            }
          }
      model.state = appAnchorState;
    }
  }
  private void updateAugmentedImages()
  {
    synchronized (overlaysByName) {
      // With no overlays registered there is nothing to match, so the frame is not read at all.
      if (overlaysByName.size() == 0) {
        return;
      }
    }
    Frame frame = getArSceneView().getArFrame();
    // The scene view has no frame before ARCore delivers its first one.
    if (frame == null) {
      return;
    }

    // Only images whose tracking changed during this frame are returned, so each branch below
    // reacts to a change.
    Collection<AugmentedImage> updatedAugmentedImages = frame.getUpdatedTrackables(AugmentedImage.class);

    for (AugmentedImage augmentedImage : updatedAugmentedImages) {
      switch (augmentedImage.getTrackingState()) {
        case STOPPED: {
          synchronized(nodesByImage) {
            nodesByImage.remove(augmentedImage);
          }
          break;
        }
        case TRACKING: {
          AnchorNode anchorNode;
          synchronized (nodesByImage) {
            anchorNode = nodesByImage.get(augmentedImage);
          }
          // LAST_KNOWN_POSE means the image is out of view but still has a pose, so video is
          // paused instead of the node being removed.
          if (augmentedImage.getTrackingMethod() == AugmentedImage.TrackingMethod.LAST_KNOWN_POSE) {
            if (anchorNode instanceof AugmentedVideoNode) {
              ((AugmentedVideoNode) anchorNode).pauseVideo();
            }
          }
          else if (augmentedImage.getTrackingMethod() == AugmentedImage.TrackingMethod.FULL_TRACKING) {
            // A node is built only once per image; later full-tracking frames reach the resume
            // branch instead.
            if(anchorNode == null) {
              Overlay overlayInfo;
              synchronized(overlaysByName) {
                overlayInfo = overlaysByName.get(augmentedImage.getName());
              }
              if(overlayInfo != null) {
                // Only "image" and "video" overlay types create a node; other types are skipped,
                // and ARCore offers the image again on later changes.
                if (overlayInfo.getType().equals("image")) {
                  OverlayAnchorNode node = new OverlayAnchorNode(getActivity(), augmentedImage, overlayInfo);
                  synchronized(nodesByImage) {
                    nodesByImage.put(augmentedImage, node);
                  }
                  getArSceneView().getScene().addChild(node);
                } else if (overlayInfo.getType().equals("video")) {
                  AugmentedVideoNode node = new AugmentedVideoNode(getActivity(), augmentedImage, overlayInfo);
                  synchronized(nodesByImage) {
                    nodesByImage.put(augmentedImage, node);
                  }
                  getArSceneView().getScene().addChild(node);
                }
              }
            }
            else if (anchorNode instanceof AugmentedVideoNode) {
              ((AugmentedVideoNode) anchorNode).resumeVideo();
            }
          }
        }
      }
    }
  }
}
