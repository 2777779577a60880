package com.solvavo.splashanimation;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ScanAnimation extends Animation implements Animation.AnimationListener {
    public static final int ANIMATE_ALL = -1;
    public static final int ANIMATE_VERTICAL = 0x0;
    public static final int ANIMATE_HORIZONTAL = 0x1;
    public static final int ANIMATE_VERTICAL_REVERSE = 0x2;
    public static final int ANIMATE_HORIZONTAL_REVERSE = 0x3;
    int animationType = ANIMATE_VERTICAL;
    int phase = ANIMATE_VERTICAL;
    boolean isForward = true;
    CropableImageView firstView; // First view which should be cropped
    CropableImageView secondView; // Second view which should be cropped
    CropableImageView currentView; // View to be cropped in current cycle of animation
    CropableImageView otherView; // Other view which is not involved in the current cycle of animation
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }
    static String TAG = "ScanAnimation";
    int maxWidth; // Maximum width between the two images
    int maxHeight; // Maximum height between the two images

    public ScanAnimation(int animationType, CropableImageView firstView, CropableImageView secondView) {
        super();
        init(animationType, firstView, secondView);
    }

    public ScanAnimation(CropableImageView firstView, CropableImageView secondView) {
        super();
        init(ANIMATE_ALL, firstView, secondView);
    }

    /*
    * Initialize the ScanAnimation object
    */
    public void init(int animationType, CropableImageView firstView, CropableImageView secondView) {
        this.animationType = animationType;
        // With ANIMATE_ALL the phase starts at its default, ANIMATE_VERTICAL, and then cycles
        // through all four.
        if (animationType != ANIMATE_ALL)
            this.phase = this.animationType;
        this.firstView = firstView;
        this.secondView = secondView;
        Drawable firstDrawable = this.firstView.getDrawable();
        Drawable secondDrawable = this.secondView.getDrawable();
        // Compute max width & height from both views
        maxWidth = Math.max(firstDrawable.getIntrinsicWidth(), secondDrawable.getIntrinsicWidth());
        maxHeight = Math.max(firstDrawable.getIntrinsicHeight(), secondDrawable.getIntrinsicHeight());
        // Initially start with first view
        if (isForward) {
            currentView = this.firstView; // First view as current view
            otherView = this.secondView; // Second view as other view
        } else {
            currentView = this.secondView; // Second view as current view
            otherView = this.firstView; // First view as other view
        }
        // The animation listens to itself so onAnimationRepeat can advance phases; a caller
        // setting another listener stops the cycling.
        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        if (this.phase == ANIMATE_VERTICAL) {
            // The two crops share one boundary, so the views together show exactly one full image;
            // at interpolatedTime 0.25 and maxHeight 400 the split is at row 100.
            this.currentView.setImageCrop(0, 0, maxWidth, (int) (maxHeight * interpolatedTime)); // Crop
            // the
            // top
            // part
            this.otherView.setImageCrop(0, (int) (maxHeight * interpolatedTime), maxWidth, maxHeight); // Crop
            // the
            // bottom
            // part
        } else if (this.phase == ANIMATE_HORIZONTAL) {
            this.currentView.setImageCrop(0, 0, (int) (maxWidth * interpolatedTime), maxHeight); // Crop
            // the
            // left
            // part
            this.otherView.setImageCrop((int) (maxWidth * interpolatedTime), 0, maxWidth, maxHeight); // Crop
            // the
            // right
            // part
        } else if (this.phase == ANIMATE_VERTICAL_REVERSE) {
            // Reverse phases run the boundary from the far edge back to 0, shrinking the current
            // view's area.
            interpolatedTime = 1.0f - interpolatedTime;
            this.currentView.setImageCrop(0, 0, maxWidth, (int) (maxHeight * interpolatedTime)); // Crop
            // the
            // top
            // part
            this.otherView.setImageCrop(0, (int) (maxHeight * interpolatedTime), maxWidth, maxHeight); // Crop
            // the
            // bottom
            // part
        } else if (this.phase == ANIMATE_HORIZONTAL_REVERSE) {
            interpolatedTime = 1.0f - interpolatedTime;
            this.currentView.setImageCrop(0, 0, (int) (maxWidth * interpolatedTime), maxHeight); // Crop
            // the
            // left
            // part
            this.otherView.setImageCrop((int) (maxWidth * interpolatedTime), 0, maxWidth, maxHeight); // Crop
            // the
            // right
            // part
        }
    }

/*
* Callback on Animation ends
* This can be used to handle the end animation
*/
@Override
public void onAnimationEnd(Animation animation) {
}

/**
 * Handle animation repeat event
 */
@Override
public void onAnimationRepeat(Animation animation) {
    // Cycling only happens on repeat, so a repeat count must be set for later phases to run.
    if (this.animationType == ANIMATE_ALL) {
        if (this.phase == ANIMATE_VERTICAL) {
            this.phase = ANIMATE_HORIZONTAL;
            // Views swap after each forward phase only, so the reverse phase that follows shrinks
            // the image that was just uncovered.
            isForward = !isForward; // Switch views after the vertical phase
        } else if (this.phase == ANIMATE_HORIZONTAL)
            this.phase = ANIMATE_VERTICAL_REVERSE;
        else if (this.phase == ANIMATE_VERTICAL_REVERSE) {
            this.phase = ANIMATE_HORIZONTAL_REVERSE;
            isForward = !isForward; // Switch views after the reverse vertical phase
        } else if (this.phase == ANIMATE_HORIZONTAL_REVERSE)
            this.phase = ANIMATE_VERTICAL;
    } else
        isForward = !isForward; // Switch views for every animation (Not phase)
    if (isForward) {
        currentView = this.firstView; // First view as current view
        otherView = this.secondView; // Second view as other view
    } else {
        currentView = this.secondView; // Second view as current view
        otherView = this.firstView; // First view as other view
    }
}

/**
 * Handle Animation start event
 */
@Override
public void onAnimationStart(Animation animation) {

}

}
