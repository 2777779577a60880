/*
 * Places a blurred copy of a view into the view hierarchy as an extra child. addBlurAsChild puts a
 * KonyBlurView inside a flex layout to blur that layout's own content and keeps LuaForm's per-form
 * blur count in step. addBlurBehind inserts it into the target's parent directly after the target
 * and remembers that parent for removeBlurFromParent. The inner view captures its source once into
 * a half-size bitmap and blurs it with RenderScript or, when enabled on Android 9 and later, with
 * an asynchronous Vulkan filter. It then scales the result back up and tints it with an overlay
 * color.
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
import com.solvavo.api.filters.VulkanFactoryWrapper;
import com.solvavo.api.ui.flex.KonyFlexLayout;

public class KonyBlur {
    private KonyBlurView blurView = null;

    private View blurredView = null;

    private ViewGroup blurParent = null;

    /**
     * zIndex for the blur view's layout params; stays at the maximum until addBlurBehind
     * overwrites it, after which addBlurAsChild reuses that last value.
     */
    private int blurZIndex = Integer.MAX_VALUE;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public void addBlurAsChild(KonyFlexLayout blurParent, float scale) {
        if (blurView != null) {
            blurParent.removeView(blurView);
            // The old view is removed from the parent passed in now. The count is decremented here
            // and incremented again below, so replacing a blur leaves it unchanged.
            LuaForm.blurredViewsCountInCurrentForm--;
        }
        blurView = new KonyBlurView(KonyMain.getActContext());
        // ScriptIntrinsicBlur accepts radii above 0 up to 25, so scale must lie in (0, 100]; e.g.
        // scale 40 gives radius 10.
        blurView.setBlurRadius(scale / 4);
        blurView.setBlurredView(blurParent);
        KonyFlexLayout.LayoutParams blurParams = new KonyFlexLayout.LayoutParams(0, 0);
        blurParams.zIndex = blurZIndex;
        blurView.setLayoutParams(blurParams);
        blurParent.addView(blurView);
        blurParent.childOrder.clear();
        LuaForm.blurredViewsCountInCurrentForm++;
    }

    public KonyBlurView getKonyBlurView() {
        return blurView;
    }

    public void removeBlur(KonyFlexLayout blurParent) {
        if (blurView != null) {
            blurParent.removeView(blurView);
            blurView = null;
            blurParent.childOrder.clear();
            LuaForm.blurredViewsCountInCurrentForm--;
        }
    }

    /**
     * Works only after addBlurBehind, since blurParent is stored there; unlike removeBlur it
     * leaves the LuaForm blur count untouched.
     */
    public void removeBlurFromParent() {
        if (blurView != null) {
            blurParent.removeView(blurView);
            blurView = null;
            if (blurParent instanceof KonyFlexLayout) {
                ((KonyFlexLayout) blurParent).childOrder.clear();
            }
        }
    }

    public void clearDrawnFlag() {
        // Resetting isDrawn makes the next onDraw capture the source view again; blurView must
        // already exist.
        blurView.isDrawn = false;
    }

    public void layoutBlur(int left, int top, int right, int bottom) {
        this.blurView.layout(left,top,right,bottom);
    }

    public void addBlurBehind(View blurredViewArg, float scale, int zOrder) {
        blurZIndex = zOrder;
        ViewGroup parent = (ViewGroup) blurredViewArg.getParent();

        if(blurView!=null)
            parent.removeView(blurView);

        blurView = new KonyBlurView(KonyMain.getActContext());
        blurredView = blurredViewArg;
        blurParent = parent;
        blurView.setBlurRadius(scale / 4);
        blurView.setBlurredView(blurredView);
        KonyFlexLayout.LayoutParams blurParams = new KonyFlexLayout.LayoutParams(0, 0);
        blurParams.zIndex = blurZIndex;
        blurView.setLayoutParams(blurParams);
        // Index plus one places the blur right after the blurred view, so it draws above it among
        // its siblings.
        blurParent.addView(blurView,parent.indexOfChild(blurredViewArg) + 1);

        if (blurParent instanceof KonyFlexLayout) {
            ((KonyFlexLayout) blurParent).childOrder.clear();
        }
        blurredView.forceLayout();
    }

    public class KonyBlurView extends View implements VulkanFactoryWrapper.Blur {
        public final int downsample = 2;
        public final int defaultOverlayColor = Color.parseColor("#227F7F7F");

        private int downscaleFactor;
        private int overlayColor;
        private Bitmap scaledBitmap;
        private Bitmap blurResult=null;
        private Canvas blurCanvas;
        private RenderScript renderScript;
        private ScriptIntrinsicBlur blurScript;
        private Allocation outputAllocation;
        private Allocation inputAllocation;
        private View sourceView;
        public float mBlurRadius;
        public boolean isDrawn = false;
        private boolean vulkanBlurNeeded = false;

        public KonyBlurView(Context context) {
            super(context);
            initRenderScript(context);
            setDownsampleFactor(downsample);
            setOverlayColor(defaultOverlayColor);
        }

        private void setDownsampleFactor(int factor) {
            this.downscaleFactor = factor;
        }

        private void initRenderScript(Context context) {
            this.renderScript = RenderScript.create(context);
            this.blurScript = ScriptIntrinsicBlur.create(this.renderScript, Element.U8_4(this.renderScript));
        }

        public Bitmap blur(Bitmap bitmap) {
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                return null;
            }
            // Allocations are created and destroyed within each call, so every draw builds a new
            // pair of them and a new output bitmap.
            this.inputAllocation = Allocation.createFromBitmap(this.renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            this.outputAllocation = Allocation.createTyped(this.renderScript, this.inputAllocation.getType());
            this.inputAllocation.copyFrom(bitmap);
            this.blurScript.setInput(this.inputAllocation);
            this.blurScript.forEach(this.outputAllocation);
            this.outputAllocation.copyTo(result);
            this.inputAllocation.destroy();
            this.outputAllocation.destroy();

            return result;
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The source is captured only once, until clearDrawnFlag resets isDrawn; the
            // RenderScript blur itself is still run again on every draw.
            if (!isDrawn && sourceView != null && prepare()) {
                isDrawn = true;
                vulkanBlurNeeded = true;
                sourceView.draw(this.blurCanvas);
            }
            if (scaledBitmap != null) {
                // The Vulkan path needs both the global switch and API 28 or later; otherwise
                // RenderScript blurs the captured bitmap synchronously.
                if(KonyMain.isVulkanEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
                    drawWithVulkan(getContext(),canvas);
                }else {
                    drawWithRenderScript(canvas);
                }
                canvas.drawColor(overlayColor);
            }
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        /**
         * Builds a bitmap at the measured size divided by downscaleFactor, e.g. 400x300 becomes
         * 200x150, and scales its canvas by the inverse so the full source draws into it. A
         * measured side under 2 gives a width or height of 0, which Bitmap.createBitmap rejects
         * with an exception.
         */
        public boolean prepare() {
            int heightFactor, widthFactor;

            widthFactor = this.sourceView.getMeasuredWidth();
            heightFactor = this.sourceView.getMeasuredHeight();

            this.scaledBitmap = Bitmap.createBitmap(widthFactor / this.downscaleFactor, heightFactor / this.downscaleFactor, Bitmap.Config.ARGB_8888);

            if (this.scaledBitmap == null) {
                return false;
            }

            this.blurCanvas = new Canvas(this.scaledBitmap);
            this.blurCanvas.scale(1.0f / this.downscaleFactor, 1.0f / this.downscaleFactor);

            return true;
        }

        public void setBlurRadius(float radius) {
            this.mBlurRadius = radius;
            this.blurScript.setRadius(radius);
        }

        public void setBlurredView(View blurParent) {
            this.sourceView = blurParent;
        }

        public void setOverlayColor(int color) {
            overlayColor = color;
        }

        @Override
        public void vulkanBlur(Bitmap blurredImage) {
            this.invalidate();
            this.blurResult = blurredImage;
        }

        public void drawWithVulkan(Context context,Canvas canvas) {
            VulkanFactoryWrapper wrapper = new VulkanFactoryWrapper(this.getContext());
            if (VulkanFactoryWrapper.isVulkanInitialized) {
                // vulkanBlurNeeded is set only when onDraw captures the source again, so one
                // asynchronous request goes out per capture; until the callback arrives, the
                // previous blurResult, if any, is drawn.
                if (vulkanBlurNeeded) {
                    vulkanBlurNeeded = false;
                    wrapper.blur(scaledBitmap, mBlurRadius, KonyBlurView.this);
                }
            } else {
                // Without an initialized Vulkan backend this falls back to RenderScript, and any
                // stored blurResult is still drawn after it.
                drawWithRenderScript(canvas);
            }

            if(blurResult!=null){
                canvas.save();
                canvas.scale(downscaleFactor, downscaleFactor);
                canvas.drawBitmap(blurResult, 0, 0, null);
                canvas.restore();
            }
        }

        public void drawWithRenderScript(Canvas canvas) {
            Bitmap renderResult = blur(this.scaledBitmap);
            canvas.save();
            // Scaling by downscaleFactor stretches the half-size blur back to view size; save and
            // restore keep that scale off the overlay color drawn afterwards.
            canvas.scale(downscaleFactor, downscaleFactor);
            canvas.drawBitmap(renderResult, 0, 0, null);
            canvas.restore();
        }
    }
}
