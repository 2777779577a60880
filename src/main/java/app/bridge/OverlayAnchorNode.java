/*
 * Places an image overlay on a tracked augmented image. The constructor builds a ViewRenderable
 * around an ImageView asynchronously. When the build completes, it fills the view with the
 * overlay's picture and calls positionOverlay, which anchors the node at the image centre and
 * sizes the view from the image's extents. Nothing is attached until the build completes.
 */
package app.bridge;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ar.Overlay;

public class OverlayAnchorNode extends AnchorNode {
    /**
     * This field is static, so every instance shares it. Each completed build overwrites it, and
     * positionOverlay reads it right after that assignment.
     */
    private static ViewRenderable sharedRenderable = null;
    private ImageView imageView;

    public OverlayAnchorNode(Context context, AugmentedImage img, Overlay overlay) {
        ImageView arPlaceholderimageView = new ImageView(context);
        ViewRenderable.builder().setView(context, arPlaceholderimageView)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER).build()
                .thenAccept(viewRenderable -> {
                    imageView = (ImageView) viewRenderable.getView();
                    // App type 3 loads the picture as a file from the preview app's raw directory.
                    // Other types look it up by name among the packaged raw resources.
                    if(KonyMain.getAppType() != 3){
                        int resID = context.getResources().getIdentifier(overlay.getSrc(), "raw", context.getPackageName());
                        imageView.setImageResource(resID);
                    }else{
                        String rawDir = FunctionalPreview.getAppConfig().getRawDir();
                        String mPath = rawDir + "/" + overlay.getSrc();
                        imageView.setImageBitmap(BitmapFactory.decodeFile(mPath));
                    }
                    sharedRenderable = viewRenderable;
                    positionOverlay(img, context, overlay.getScale());
                });
    }

    private void positionOverlay(AugmentedImage image, Context context, double scale) {
        setAnchor(image.createAnchor(image.getCenterPose()));
        Node imageNode = new Node();
        Pose pose = Pose.makeTranslation(0.0f, 0.0f, 0.0f);
        imageNode.setParent(this);
        float scale_ = (float) scale;
        // Rotates the view 270 degrees about the X axis, so the view's plane follows the image's X
        // and Z extents that set its width and height.
        Quaternion q = Quaternion.axisAngle(new Vector3(1f, 0f, 0f), 270f);
        // Setting the size of the image view
        float density = context.getResources().getDisplayMetrics().density;
        // Pixel size is extent times 250 times scale times density, plus 0.5, rounded up. For
        // example, extent 0.2, scale 1 and density 2 give 100.5, so 101 px.
        int height_ = (int) Math.ceil(image.getExtentZ() * 250f * scale_ * density + 0.5f);
        int width_ = (int) Math.ceil(image.getExtentX() * 250f * scale_ * density + 0.5f);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height_;
        params.width = width_;

        // The zero translation keeps the child at the anchor's origin, which is the image centre.
        imageNode.setLocalPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
        imageNode.setLocalRotation(q);
        imageView.setLayoutParams(params);
        imageNode.setRenderable(sharedRenderable);
    }
}
