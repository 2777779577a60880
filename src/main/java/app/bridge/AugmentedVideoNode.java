/*
 * Plays a looping video on a child node placed over a detected augmented image. The constructor
 * creates an external texture and a media player that decodes into it. The video comes from a raw
 * resource, or from a file in the configured raw directory when the app type is 3. It then loads
 * the chroma key model asynchronously; on success it binds the texture to the model's material and
 * calls placeVideoNode, and on failure it shows a centered toast. Placement anchors this node and
 * adds a scaled child node. The pause, resume and release calls act on the shared player and stop
 * acting once it has been released.
 */
package app.bridge;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ExternalTexture;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ar.Overlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * An AnchorNode that plays a video on a child node placed over an augmented image.
 */
public class AugmentedVideoNode extends AnchorNode {

    /**
     * Created in the constructor and set to null by releaseVideo, after which pause and resume do
     * nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Its surface receives the decoded frames, and the same texture is bound to the model
     * material's "videoTexture" parameter.
     */
    private ExternalTexture externalTexture;
    /**
     * Assigned in the load callback just before placeVideoNode runs, so placement always sees it
     * set.
     */
    private ModelRenderable overlayRenderable;
    /**
     * Becomes true once releaseVideo has released the player and is never reset.
     */
    private boolean released;

    public AugmentedVideoNode(final Context context, AugmentedImage baseImage, Overlay videoOverlay) {
        externalTexture = new ExternalTexture();

        // Create a media player to play the video.
        if (KonyMain.getAppType() != 3) {
            // Looks up the overlay's src as a resource name in the raw folder of this package.
            int resID = context.getResources().getIdentifier(videoOverlay.getSrc(), "raw", context.getPackageName());
            mediaPlayer = MediaPlayer.create(context, resID);
        } else {
            // For app type 3 the video is read from the file named by src inside the configured
            // raw directory.
            String fileDirPath = FunctionalPreview.getAppConfig().getRawDir();
            String filePath = fileDirPath+"/" + videoOverlay.getSrc();
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(filePath)));
        }

        // The player writes frames to the texture's surface, which is what the model's material
        // samples.
        mediaPlayer.setSurface(externalTexture.getSurface());
        mediaPlayer.setLooping(true);
        // Resource id of the chroma key model, used only on the resource branch below.
        int resID = KonyMain.getAppContext().getResources().getIdentifier("chroma_key_video", "raw", KonyMain.getAppContext().getPackageName());

        // Load the chroma key model whose material displays the video's ExternalTexture.
        ModelRenderable.Builder builder;
        if (KonyMain.getAppType() != 3) {
            builder = ModelRenderable.builder().setSource(context,  resID);
        } else {
            String fileDirPath = FunctionalPreview.getAppConfig().getRawDir();
            String modelPath = fileDirPath + "/" + "chroma_key_video.sfb";
            // Opening the file is deferred until the builder reads the source, so a missing file
            // shows up as a load failure in the exceptionally handler.
            Callable<InputStream> inputStreamCallable = new Callable<InputStream>() {
                @Override
                public InputStream call() throws Exception {
                    InputStream inputStream = new FileInputStream(new File(modelPath));
                    return inputStream;
                }
            };
            builder = ModelRenderable.builder().setSource(context, inputStreamCallable);
        }

        // Loading is asynchronous, so the constructor returns before this node is anchored or
        // shows anything.
        builder.build()
                .thenAccept(
                        renderable -> {
                            // The renderable is held per node, bound to this node's own
                            // external texture.
                            overlayRenderable = renderable;
                            overlayRenderable.getMaterial().setExternalTexture("videoTexture", externalTexture);
                            placeVideoNode(baseImage, videoOverlay.getScale().doubleValue());

                        })
                .exceptionally(
                        throwable -> {
                            // The toast shows the loader's message followed by a fixed
                            // description.
                            String errorDetails = throwable.getLocalizedMessage()+"\n"+"Unable to load video renderable in AugmentedVideoOverlay ";
                            Toast toast =
                                    Toast.makeText(context, errorDetails, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return null;
                        });
    }


    private void placeVideoNode(AugmentedImage baseImage, double videoOverlayScaleValue) {

        // The image's extent along Z sets the unscaled height of the video in meters.
        final float VIDEO_HEIGHT_METERS = baseImage.getExtentZ();

        float scalevalue=(float)videoOverlayScaleValue;


        // Anchor this node at the center of the image.

        setAnchor(baseImage.createAnchor(baseImage.getCenterPose()));

        Node videoNode = new Node();

        // Rotate the video node and offset it along z by half the scaled image extent.
        Pose localZposition = Pose.makeTranslation(0.0f, 0.0f, 0.0f);
        Quaternion rotationQuaternion = Quaternion.axisAngle(new Vector3(1f, 0f, 0), 270f);
        videoNode.setLocalRotation(rotationQuaternion);

        // The translation pose contributes zero on each axis, so only z moves; for example an
        // extent of 0.2 m and a scale of 1.5 give a z offset of 0.2 × 0.5 × 1.5 = 0.15 m.
        Vector3 nodeposition = new Vector3(localZposition.tx(), localZposition.ty(), (localZposition.tz() + baseImage.getExtentZ() * 0.5f * scalevalue));
        videoNode.setLocalPosition(nodeposition);

        videoNode.setParent(this);

        // Width keeps the video's aspect ratio: a 1920×1080 video on a 0.2 m image at scale 1
        // gives about 0.356 m by 0.2 m, with depth 1.
        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        videoNode.setLocalScale(
                new Vector3(
                        (VIDEO_HEIGHT_METERS * (videoWidth / videoHeight)) * scalevalue,
                        VIDEO_HEIGHT_METERS * scalevalue, 1.0f));


        // Start playing the video when the first node is placed.
        if (!mediaPlayer.isPlaying()) {
            // Only a placement that finds the player stopped starts it; a placement that finds it
            // playing attaches the renderable immediately in the else branch.
            mediaPlayer.start();

            // Wait to set the renderable until the first frame of the video becomes available.
            externalTexture
                    .getSurfaceTexture()
                    .setOnFrameAvailableListener(
                            (SurfaceTexture surfaceTexture) -> {
                                // The renderable is attached on the first decoded frame so the
                                // quad does not appear before the texture has content, and the
                                // listener is then cleared so this runs once.
                                try {
                                    videoNode.setRenderable(overlayRenderable);
                                    externalTexture.getSurfaceTexture().setOnFrameAvailableListener(null);
                                } catch (Exception ex) {
                                    // Errors in the frame callback are logged with level 0 instead
                                    // of being thrown.
                                    String err1 = Log.getStackTraceString(ex);
                                    KonyApplication.getKonyLoggerInstance().log(0, "KonyARAugmentedVideoOverlayNode", err1);
                                }
                            });
        } else {

            videoNode.setRenderable(overlayRenderable);

        }

    }

    public void pauseVideo() {
        // The released and null checks turn calls made after releaseVideo into no-ops.
        if (!released && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resumeVideo() {
        if (!released && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * Stops and releases the player whether it is playing or paused, and sets the released flag.
     */
    public void releaseVideo() {
        // The null check makes a second call harmless.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            released = true;
        }
    }
}
