/*
 * Shows a blurred copy of a view by adding one BlurView to the hierarchy, either as a sibling just
 * above a target view (showBlur/hideBlur) or as the last child of a FlexLayout that blurs that
 * container (showOnLayout/hideFromLayout). The second pair also keeps
 * LayoutContainer.blurViewCount in step. Each BlurView snapshots its source once into a half-size
 * bitmap, until resetDrawn clears its drawn flag. It then blurs that bitmap, asynchronously
 * through VulkanBlurProcessor when enabled on API 28 and up, or otherwise synchronously with
 * RenderScript. Finally it scales the result back up and tints it with the overlay colour.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

import app.bridge.FlexLayout;
import app.bridge.VulkanBlurProcessor;

/**
 * Places a blurred copy of a view's drawing into the view hierarchy, either as a sibling stacked
 * directly above a view or as the last child of a FlexLayout that blurs that container itself.
 */
public class BlurEffect {

    /**
     * The one blur view this effect owns; null while nothing is shown, and replaced with a new
     * instance on each show call.
     */
    private BlurView blurView = null;
    private View targetView = null;
    /**
     * Parent captured by showBlur, so hideBlur removes the blur view from the container it was
     * added to.
     */
    private ViewGroup parentView = null;
    /**
     * Stays Integer.MAX_VALUE until showBlur sets it; showOnLayout reuses whatever value is stored
     * here.
     */
    private int zIndex = Integer.MAX_VALUE;

    /**
     * Makes the next onDraw take a fresh snapshot; a blur view must currently exist.
     */
    void resetDrawn() {
        blurView.drawn = false;
    }

    /**
     * Bounds come from the caller, since the blur view is created with zero-size layout params.
     */
    void layoutBlur(int left, int top, int right, int bottom) {
        blurView.layout(left, top, right, bottom);
    }

    void showBlur(View orgView, float radius, int zindex) {
        this.zIndex = zindex;
        // orgView must already be attached, and its parent must be a ViewGroup.
        ViewGroup parentViewHier = (ViewGroup) orgView.getParent();

        // Drops the previous blur view so this effect never has two in the hierarchy.
        if (blurView != null) {
            parentViewHier.removeView(blurView);
        }
        blurView = new BlurView(KonyMain.getActContext());
        targetView = orgView;
        parentView = parentViewHier;

        // The radius is quartered before use, e.g. 40 becomes 10. The setter documents 0 < radius
        // <= 25, so inputs up to 100 stay in range.
        blurView.setBlurRadius(radius / 4);
        blurView.setBlurredView(targetView);
        FlexLayout.FlexLayoutParams layoutParams = new FlexLayout.FlexLayoutParams(0, 0);
        layoutParams.zIndex = zIndex;
        blurView.setLayoutParams(layoutParams);
        // insert the blur view directly above the original view
        parentViewHier.addView(blurView, parentViewHier.indexOfChild(orgView) + 1);
        // Clearing childDrawingIndexes after the child list changes keeps FlexLayout from
        // drawing children in a stale order.
        if(parentView instanceof FlexLayout) ((FlexLayout)parentView).childDrawingIndexes.clear();
        // Marks the target for a new layout pass, so the blur view is laid out after the
        // insertion.
        targetView.forceLayout();
    }

    void hideBlur() {
        if (blurView != null) {
            parentView.removeView(blurView);
            blurView = null;
            if(parentView instanceof FlexLayout) ((FlexLayout)parentView).childDrawingIndexes.clear();
        }
    }

    /**
     * Removing an existing blur view decrements the shared count before the new one increments it,
     * so repeated calls leave a net of one per effect.
     */
    public void showOnLayout(FlexLayout parent, float radius) {
        if (blurView != null) {
            parent.removeView(blurView);
            LayoutContainer.blurViewCount--;
        }
        blurView = new BlurView(KonyMain.getActContext());

        blurView.setBlurRadius(radius / 4);
        blurView.setBlurredView(parent);
        FlexLayout.FlexLayoutParams layoutParams = new FlexLayout.FlexLayoutParams(0, 0);
        layoutParams.zIndex = zIndex;
        blurView.setLayoutParams(layoutParams);
        // Appended without an index, so it is the container's last child.
        parent.addView(blurView);
        parent.childDrawingIndexes.clear();
        LayoutContainer.blurViewCount++;
    }

    public void hideFromLayout(FlexLayout parent) {
        if (blurView != null) {
            parent.removeView(blurView);
            blurView = null;
            parent.childDrawingIndexes.clear();
            LayoutContainer.blurViewCount--;
        }
    }

    public BlurView getBlurView() {
        return blurView;
    }

    public class BlurView extends View implements VulkanBlurProcessor.BlurCallback{
        /**
         * A translucent grey drawn over the blur on every frame that has a snapshot.
         */
        final int defaultColor = Color.parseColor("#227F7F7F");

        private int overlayColor;
        private RenderScript renderScript;

        private ScriptIntrinsicBlur blurScript;

        private Allocation outAllocation;
        private Allocation inAllocation;

        private Canvas scratchCanvas;
        private Bitmap sourceBitmap;
        private View blurredView;
        private int downscale;
        public float blurRadius;
        private Bitmap overlayBitmap = null;
        public boolean drawn = false;
        /**
         * Set when a new snapshot is taken; the Vulkan path clears it so each snapshot is sent to
         * be blurred only once.
         */
        private boolean vulkanBlurNeeded = false;

        public BlurView(Context context) {
            super(context);
            initRenderScript(context);

            setDownscale(2);
            setOverlayColor(defaultColor);
        }

        /**
         * Example: a 300x201 measured view gives a 150x100 bitmap. The canvas is scaled by 0.5, so
         * the view draws in its own full-size coordinates into the smaller bitmap.
         */
        protected boolean prepareBitmap(){
            int measuredWidth = blurredView.getMeasuredWidth();
            int measuredHeight = blurredView.getMeasuredHeight();
            int bitmapWidth = measuredWidth / downscale;
            int bitmapHeight = measuredHeight / downscale;
            sourceBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            if (sourceBitmap == null)
                return false;

            scratchCanvas = new Canvas(sourceBitmap);
            final float invertScale = 1f / downscale;
            scratchCanvas.scale(invertScale, invertScale);

            return true;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The drawn check comes first, so the snapshot is taken once per resetDrawn, not on
            // every frame.
            if (!drawn && blurredView != null && prepareBitmap()) {
                drawn = true;
                vulkanBlurNeeded = true;
                blurredView.draw(scratchCanvas);
            }

            // Nothing is drawn until a snapshot exists.
            if (sourceBitmap != null) {
                if(KonyMain.vulkanEnabled &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ) {
                    getContext();
                    drawWithVulkan(canvas);
                } else {
                    drawBlurFallback(canvas);
                }
                // The tint is applied on both the Vulkan and the fallback path.
                canvas.drawColor(overlayColor);
            }

        }

        /**
         * A processor is built on each draw. If VulkanBlurProcessor.initialized is false, the
         * frame falls back to RenderScript.
         */
        void drawWithVulkan(Canvas canvas) {
            VulkanBlurProcessor vulkanImageProcessor = new VulkanBlurProcessor(getContext());
            if(VulkanBlurProcessor.initialized) {
                // blurAsync hands the result back through setOverlayBitmap, so this frame draws
                // the overlay bitmap from an earlier callback, if there is one. A snapshot is
                // blurred once, so the redraw that the callback asks for starts no new blur.
                if (vulkanBlurNeeded) {
                    vulkanBlurNeeded = false;
                    vulkanImageProcessor.blurAsync(sourceBitmap, blurRadius, this);
                }
            } else drawBlurFallback(canvas);
            
            if (overlayBitmap != null) {
                canvas.save();
                // Scaling by downscale stretches the half-size result back over the view, e.g.
                // 150x100 to 300x200.
                float scale = downscale;
                canvas.scale(scale, scale);
                canvas.drawBitmap(overlayBitmap, 0, 0, null);
                canvas.restore();
            }
        }


        /**
         * Runs the full RenderScript blur synchronously on every draw; the result is not cached.
         */
        void drawBlurFallback(Canvas c) {
            Bitmap mBlurBitmap = blurBitmap(sourceBitmap);
            c.save();
            float scaleFactor = downscale;
            c.scale(scaleFactor, scaleFactor);
            c.drawBitmap(mBlurBitmap, 0, 0, null);
            c.restore();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        /***
         * @param blurredView The View to be blurred
         */
        public void setBlurredView(View blurredView) {
            this.blurredView = blurredView;
        }

        /***
         * @param radius needs to be 0 < radius <= 25
         */
        public void setBlurRadius(float radius) {
            // Kept for the Vulkan path, which passes it to blurAsync; the RenderScript script
            // receives the same value.
            blurRadius = radius;
            blurScript.setRadius(radius);
        }

        private void setDownscale(int factor) {
            downscale = factor;
        }

        public void setOverlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
        }

        private void initRenderScript(Context context) {
            renderScript = RenderScript.create(context);
            // U8_4 matches the ARGB_8888 bitmaps that prepareBitmap and blurBitmap create.
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }

        /**
         * Copies the input into a script allocation and blurs it into an output allocation of the
         * same type. It then copies the result into a new same-size bitmap and destroys both
         * allocations before returning.
         */
        public Bitmap blurBitmap(Bitmap bitmapToBlur) {
            Bitmap mBlurBitmap = Bitmap.createBitmap(bitmapToBlur.getWidth(), bitmapToBlur.getHeight(), Bitmap.Config.ARGB_8888);
            if (mBlurBitmap == null)
                return null;
            inAllocation = Allocation.createFromBitmap(renderScript, bitmapToBlur, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
            inAllocation.copyFrom(bitmapToBlur);
            blurScript.setInput(inAllocation);
            blurScript.forEach(outAllocation);
            outAllocation.copyTo(mBlurBitmap);
            inAllocation.destroy();
            outAllocation.destroy();
            return mBlurBitmap;
        }

        /**
         * Callback target for blurAsync. The redraw it requests draws this bitmap, and since
         * vulkanBlurNeeded is already false, no further blur is started.
         */
        public void setOverlayBitmap(Bitmap outputImage) {
            invalidate();
            overlayBitmap = outputImage;
        }
    }
}
