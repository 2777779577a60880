/*
 * Shows a horizontally scrolling strip of images, each wrapped in a clickable frame, inside a
 * RelativeLayout container that callers get from getViewObject and that can also hold left and
 * right arrow images. Setters store values that createImageView reads when add builds each frame,
 * and that applyLayout reads once to attach the strip, the arrows and the skins, so configuration
 * belongs before add and applyLayout. The images vector and the children of imageLayout are kept
 * in the same order, so one index addresses both. A click on a frame or an arrow moves
 * currentIndex, and may re-skin frames, scroll the strip, refresh the arrows or ask a
 * DataFetchHandler for data.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.Vector;

public class KonyHScrollView extends HorizontalScrollView implements IKonyImageStrip, IKonyStripAndScrollWidgetCommon, IKonyWidget {
    /**
     * createSideArrows sets these same numbers, as literals, as the arrow ids and in the strip's
     * RIGHT_OF and LEFT_OF rules.
     */
    private static final int ARROW_RIGHT_ID = 222;
    private static final String TAG = "KonyHScrollView";
    private static final int ARROW_LEFT_ID = 220;
    private KonySkin focusSkin;
    private String errorImage;
    private boolean showArrows;
    private String loadingImage;
    /**
     * Left, top, right and bottom padding; setPadding applies it to this view and createImageView
     * to each image built afterwards.
     */
    private int[] padding;
    /**
     * Set once applyLayout has run, so a second call does not add the strip and arrows to the
     * container again.
     */
    private boolean applied;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private String leftArrowImage;
    private String rightArrowImage;
    private boolean arrowsInline;
    private View.OnClickListener onClickHandler;
    private KonySkin offFocusSkin;
    /**
     * Margins for every image except the first; null until setSpacing creates it with the spacing
     * as the left margin only. setMargins does not touch this field.
     */
    private int[] margins;
    private Vector<KonyImage> images;
    private LinearLayout imageLayout;
    private RelativeLayout.LayoutParams containerParams;
    private LinearLayout.LayoutParams imageLayoutParams;
    private RelativeLayout container;
    /**
     * Index of the frame showing the focus skin, or -1 when no frame is focused.
     */
    private int focusedIndex;
    /**
     * Position the arrows step from; a click sets it to focusedIndex, while the arrows move it
     * without changing focus.
     */
    private int currentIndex;
    private int gravity;
    /**
     * Frame size in pixels; 0 means unset and is replaced by -2 (WRAP_CONTENT) when the next image
     * is created.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * These gate the data fetch requests sent when the last or first frame is clicked.
     */
    private boolean nextEnabled;
    private boolean previousEnabled;
    private DataFetchHandler dataFetchHandler;
    public View.OnClickListener itemClickListener;

    // Forces loading of a runtime support class; failures are ignored.
    static {
        try {
            Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
        } catch (Exception e) {
        }
    }

    public KonyHScrollView(Context context) {
        super(context);
        this.images = new Vector();
        this.padding = new int[4];
        this.applied = false;
        this.showArrows = false;
        this.currentIndex = 0;
        this.gravity = Gravity.CENTER;
        this.focusedIndex = -1;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.arrowsInline = false;
        this.margins = null;
        this.itemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The click target is the frame from getViewObject, whose first child is looked up
                // in images; if it is absent indexOf returns -1, which updateSkin ignores.
                int clickedIndex = KonyHScrollView.this.images.indexOf(((ViewGroup)v).getChildAt(0));
                KonyApplication.getKonyLoggerInstance().log(0, "KonyHScrollView", "Index of Image clicked :" + clickedIndex);
                // The old frame gets the off-focus skin before the new one gets the focus skin;
                // clicking the focused frame again skips both.
                if(clickedIndex != KonyHScrollView.this.focusedIndex) {
                    KonyHScrollView.this.updateSkin(KonyHScrollView.this.focusedIndex, false);
                    KonyHScrollView.this.focusedIndex = clickedIndex;
                    KonyHScrollView.this.updateSkin(KonyHScrollView.this.focusedIndex, true);
                }

                KonyHScrollView.this.scrollToChild(v);
                if(KonyHScrollView.this.onClickHandler != null) {
                    KonyHScrollView.this.onClickHandler.onClick(v);
                }

                if(KonyHScrollView.this.dataFetchHandler != null) {
                    // The last frame with next enabled sends onDataFetchEvent(false); the first
                    // frame with previous enabled sends true. With one image both tests match, and
                    // only the false request is sent because of the else.
                    if(KonyHScrollView.this.nextEnabled && KonyHScrollView.this.focusedIndex == KonyHScrollView.this.images.size() - 1) {
                        KonyHScrollView.this.dataFetchHandler.onDataFetchEvent(false);
                    } else if(KonyHScrollView.this.previousEnabled && KonyHScrollView.this.focusedIndex == 0) {
                        KonyHScrollView.this.dataFetchHandler.onDataFetchEvent(true);
                    }
                }

                // Keeps arrow navigation in step with the clicked frame, so the next arrow press
                // moves on from here.
                KonyHScrollView.this.currentIndex = KonyHScrollView.this.focusedIndex;
                // Arrows exist only if showArrows was set and mSDKVersion exceeded 3 when
                // applyLayout ran; the same test guards each use of the arrows.
                if(KonyHScrollView.this.showArrows && KonyMain.mSDKVersion > 3) {
                    KonyHScrollView.this.updateArrowVisibility();
                }

            }
        };
        // The container holds this scroll view and the arrows; getViewObject returns it, so
        // callers place the container rather than this view.
        this.container = new RelativeLayout(context);
        this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.imageLayout = new LinearLayout(context);
        this.imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        // setAlign and setWeight change these params, so they take effect only if called before
        // applyLayout attaches imageLayout.
        this.imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins and createSideArrows add to these params, which applyLayout uses when putting
        // this view into the container.
        this.containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalFadingEdgeEnabled(true);
        this.setMeasureAllChildren(false);
    }

    public View getViewObject() {
        return this.container;
    }

    /**
     * Only the inner row of frames changes visibility; the scroll view and any arrows keep theirs.
     */
    public void setWidgetVisibility(int visibility) {
        this.imageLayout.setVisibility(visibility);
    }

    public void setScrollBarEnabled(boolean enabled) {
        this.setHorizontalScrollBarEnabled(enabled);
    }

    public void setShowArrows(boolean showArrows) {
        this.showArrows = showArrows;
    }

    public void setLeftArrowImage(String imagePath) {
        this.leftArrowImage = imagePath;
    }

    public void setLeftArrowFocusImage(String imagePath) {
    }

    public void setRightArrowImage(String imagePath) {
        this.rightArrowImage = imagePath;
    }

    public void setRightArrowFocusImage(String imagePath) {
    }

    public void setOnClickHandler(View.OnClickListener onClick) {
        this.onClickHandler = onClick;
    }

    public void enableNext(boolean isEnable) {
        this.nextEnabled = isEnable;
    }

    public void enablePrevious(boolean isEnable) {
        this.previousEnabled = isEnable;
    }

    public void setOnFocusSkin(KonySkin focusSkin) {
        this.focusSkin = focusSkin;
    }

    public void setOffFocusSkin(KonySkin focusSkin) {
        this.offFocusSkin = focusSkin;
    }

    public void setDataFetchHandler(DataFetchHandler handler) {
        this.dataFetchHandler = handler;
    }

    /**
     * offsets[0] is the view's screen x minus the left arrow width; offsets[1] is how far its
     * right edge plus the right arrow width passes the right of the visible window frame. Example:
     * view at x=30 with a 40px arrow gives -10, meaning 10px are under the arrow; x=300, width
     * 100, arrow 40, frame right 420 gives 20px overflow.
     */
    private void computeScrollOffsets(View view, int[] offsets) {
        int[] windowLocation = new int[2];
        view.getLocationOnScreen(windowLocation);
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int leftWidth = 0;
        int rightWidth = 0;
        if(this.showArrows && KonyMain.mSDKVersion > 3) {
            leftWidth = this.leftArrow.getWidth();
            rightWidth = this.rightArrow.getWidth();
        }

        offsets[0] = windowLocation[0] - leftWidth;
        offsets[1] = windowLocation[0] + view.getWidth() + rightWidth - rect.right;
    }

    /**
     * Scrolls by the smallest distance that brings the view clear of the arrows; a negative left
     * offset takes priority over a positive right one.
     */
    private void scrollToChild(View view) {
        int[] location = new int[2];
        this.computeScrollOffsets(view, location);
        // A view flush with the left edge that also overflows on the right is left where it is,
        // since scrolling either way would hide part of it.
        if(location[0] == 0 && location[1] > 0) {
            return;
        }

        int scrollByX = 0;
        if(location[0] < 0) {
            scrollByX = location[0];
        } else if(location[1] > 0) {
            scrollByX = location[1];
        }

        if(scrollByX != 0) {
            this.smoothScrollBy(scrollByX, 0);
        }

    }

    /**
     * Builds a KonyImage from the current loading and error images, padding, margins, alignment
     * and frame size, appends it to images and returns its clickable frame for the caller to add
     * to imageLayout.
     */
    private View createImageView(String imageString) {
        KonyImage kImage = new KonyImage(this.getContext());
        kImage.setImageUri(imageString);
        if(this.loadingImage != null) {
            kImage.setDefaultImage(this.loadingImage);
        }

        if(this.errorImage != null) {
            kImage.setErrorImage(this.errorImage);
        }

        kImage.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
        // A child count of 0 means this is the first image, which gets no margins so it sits flush
        // with the strip's start.
        if(this.imageLayout != null && this.imageLayout.getChildCount() != 0) {
            if(this.margins != null) {
                kImage.setMargins(this.margins);
            }
        }

        kImage.setAlign(this.gravity);
        kImage.applyLayout();
        // Overwriting the fields means later images also use WRAP_CONTENT unless setFrameHeight or
        // setFrameWidth is called again.
        if(this.frameHeight == 0) {
            this.frameHeight = -2;
        }

        if(this.frameWidth == 0) {
            this.frameWidth = -2;
        }

        android.widget.LinearLayout.LayoutParams clickableViewParams = new android.widget.LinearLayout.LayoutParams(this.frameWidth, this.frameHeight);
        kImage.setLayoutParams(clickableViewParams);
        kImage.setFocusable(true);
        kImage.setParentLayout(true, true);
        kImage.setAdjustViewBounds(true);
        // The vector is appended here and the layout by the caller, so indices stay aligned only
        // if the caller adds the returned frame at the end.
        this.images.add(kImage);
        View clickableView = kImage.getViewObject();
        clickableView.setClickable(true);
        clickableView.setOnClickListener(this.itemClickListener);
        return clickableView;
    }

    public void setStateChangeListener(KonyWidgetStateChangeListener handler) {
    }

    /**
     * Arrows are created first because createSideArrows adds rules to containerParams, which the
     * container uses when this view is added below. applySkin(false) gives the off-focus skin to
     * frames already added.
     */
    public void applyLayout() {
        if(!this.applied) {
            if(this.showArrows && KonyMain.mSDKVersion > 3) {
                this.createSideArrows();
            }

            this.imageLayout.setLayoutParams(this.imageLayoutParams);
            this.addView(this.imageLayout);
            this.applySkin(false);
            this.container.addView(this, this.containerParams);
            if(this.showArrows && KonyMain.mSDKVersion > 3) {
                this.container.addView(this.leftArrow);
                this.container.addView(this.rightArrow);
            }

            // Runs even without arrows; it does nothing while they are null.
            this.updateArrowVisibility();
            this.applied = true;
        }

    }

    /**
     * Clears arrow drawables, cleans up all images and removes their frames from the layout.
     */
    public void cleanup() {
        if(this.leftArrow != null) {
            this.leftArrow.setBackgroundDrawable((Drawable)null);
        }

        if(this.rightArrow != null) {
            this.rightArrow.setBackgroundDrawable((Drawable)null);
        }

        this.removeAll();
    }

    public void invalidateLayout() {
    }

    public String getKonyWidgetType() {
        return "KonyHScrollView";
    }

    public void add(String imagePath, String displayText) {
        View clickableView = this.createImageView(imagePath);
        this.imageLayout.addView(clickableView);
    }

    public void addAt(String imagePath, int index, String displayText) {
    }

    /**
     * Converts dp to pixels with rounding: 33 at density 1.5 gives 49.5 + 0.5 = 50.
     */
    public void setFrameHeight(int height) {
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        this.frameHeight = (int)((float)height * scale + 0.5F);
    }

    public void setFrameWidth(int width) {
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        this.frameWidth = (int)((float)width * scale + 0.5F);
    }

    /**
     * Expects the child at index to be a LinearLayout frame whose first child is the KonyImage;
     * only the image source changes, skin and focus stay as they are.
     */
    public void setDataAt(String imagePath, int index) {
        if(imagePath != null && this.images != null) {
            KonyImage kImage = (KonyImage)((LinearLayout)this.imageLayout.getChildAt(index)).getChildAt(0);
            kImage.setImageUri(imagePath);
        }

    }

    /**
     * Cleans up and removes the image at index from images and its frame from imageLayout, so
     * later indices from the two still match.
     */
    public void removeAt(int index) {
        // An index outside 0..size-1 makes elementAt throw ArrayIndexOutOfBoundsException before
        // anything is removed.
        if(this.images.elementAt(index) != null) {
            this.images.elementAt(index).cleanup();
        }

        this.images.removeElementAt(index);
        this.imageLayout.removeViewAt(index);
    }

    public void removeAll() {
        for(KonyImage image : this.images) {
            image.cleanup();
        }

        this.images.clear();
        this.imageLayout.removeAllViews();
    }

    /**
     * Affects only images created afterwards; existing frames keep their margins.
     */
    public void setSpacing(int spacing) {
        if(this.margins != null) {
            this.margins[0] = spacing;
        } else {
            this.margins = new int[]{spacing, 0, 0, 0};
        }

    }

    /**
     * The four values are left, top, right and bottom, and go to the container params of this
     * view, not to the images.
     */
    public void setMargins(int[] margins) {
        int left = margins[0];
        int top = margins[1];
        int rigt = margins[2];
        int bottom = margins[3];
        this.containerParams.setMargins(left, top, rigt, bottom);
    }

    /**
     * Stored for images created later and also applied to this scroll view through the four-int
     * overload.
     */
    public void setPadding(int[] padding) {
        this.padding[0] = padding[0];
        this.padding[1] = padding[1];
        this.padding[2] = padding[2];
        this.padding[3] = padding[3];
        this.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
    }

    public void setLoadingImage(String loadingImage) {
        this.loadingImage = loadingImage;
    }

    public void setErrorImage(String errorImage) {
        this.errorImage = errorImage;
    }

    /**
     * The gravity goes to the row's layout params, the row's own content gravity and each image
     * created afterwards.
     */
    public void setAlign(int align) {
        this.imageLayoutParams.gravity = align;
        this.gravity = align;
        this.imageLayout.setGravity(this.gravity);
    }

    public void setScaleMode(int scaleMode) {
    }

    /**
     * Out-of-range indices are ignored. Unlike a click, this leaves currentIndex unchanged and
     * calls neither the click handler, the data fetch handler nor the arrow update.
     */
    public void setFocusedIndex(int index) {
        if(index >= 0 && index < this.images.size()) {
            this.updateSkin(this.focusedIndex, false);
            this.updateSkin(index, true);
            this.focusedIndex = index;
            this.scrollToChild(this.imageLayout.getChildAt(index));
        }

    }

    public int getFocusedItemIndex() {
        return this.focusedIndex;
    }

    /**
     * With false, every frame except the focused one gets the off-focus skin and the focused frame
     * keeps its own; with true, only the focused frame is re-skinned, and nothing happens when
     * focusedIndex is -1.
     */
    public void applySkin(boolean isFocused) {
        int focusedIndex = this.focusedIndex;
        int count = this.images.size();
        if(!isFocused) {
            for(int i = 0; i < count; ++i) {
                if(i != focusedIndex) {
                    this.updateSkin(i, false);
                }
            }
        }

        if(isFocused && focusedIndex != -1) {
            this.updateSkin(this.focusedIndex, true);
        }

    }

    /**
     * Making the view focusable in touch mode lets requestFocus succeed while the device is in
     * touch mode; the flag is turned off again right after.
     */
    public void setFocus() {
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setFocusableInTouchMode(false);
    }

    /**
     * Width 0 with a weight lets the weight decide the width, as LinearLayout does with weights.
     */
    public void setWeight(float weight) {
        this.imageLayoutParams.width = 0;
        this.imageLayoutParams.weight = weight;
    }

    public void setVisibility(boolean isVisible) {
        this.imageLayout.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    /**
     * Each call builds a fresh drawable from the skin; a missing skin sets a null background and
     * clears any earlier one. Indices outside the images range, including -1, do nothing.
     */
    private void updateSkin(int index, boolean isFocussed) {
        if(index >= 0 && index < this.images.size()) {
            View view = this.imageLayout.getChildAt(index);
            if(view == null) {
                return;
            }

            Drawable drawable = null;
            if(isFocussed) {
                if(this.focusSkin != null) {
                    drawable = this.focusSkin.generateCustomDrawable();
                }
            } else if(this.offFocusSkin != null) {
                drawable = this.offFocusSkin.generateCustomDrawable();
            }

            view.setBackgroundDrawable(drawable);
        }

    }

    public void setVExpand(boolean isExpand) {
    }

    public void setHExpand(boolean isExpand) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void setDepth(int depth) {
    }

    public void setAngle(int angle) {
    }

    public void refresh() {
    }

    public void setAccessibilityHint(String hint) {
    }

    /**
     * Called by applyLayout only when arrows are enabled, and before the strip is added, so the
     * rules set here apply when it is.
     */
    public void createSideArrows() {
        // The strip is centred vertically. Unless arrows are inline, it is placed right of the
        // left arrow (220) and left of the right arrow (222) so they do not overlap.
        this.containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if(!this.arrowsInline) {
            this.containerParams.addRule(RelativeLayout.RIGHT_OF, 220);
            this.containerParams.addRule(RelativeLayout.LEFT_OF, 222);
        }

        android.widget.RelativeLayout.LayoutParams leftParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.leftArrow = new ImageView(this.getContext());
        this.leftArrow.setId(220);
        this.leftArrow.setClickable(true);
        // Without a configured image the built-in default name is used; the right arrow does the
        // same.
        String imgString = this.leftArrowImage == null?"ic_himagestrip_left.png":this.leftArrowImage;
        Drawable left = KonySkin.getImageDrawable(imgString);
        this.leftArrow.setBackgroundDrawable(left);
        this.leftArrow.setLayoutParams(leftParams);
        this.leftArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps back one frame and scrolls so its left edge meets the strip's left; focus
                // and skins are not changed, and at index 0 nothing happens.
                if(KonyHScrollView.this.currentIndex > 0) {
                    --KonyHScrollView.this.currentIndex;
                    View view = KonyHScrollView.this.imageLayout.getChildAt(KonyHScrollView.this.currentIndex);
                    KonyHScrollView.this.smoothScrollTo(view.getLeft(), 0);
                    if(KonyHScrollView.this.showArrows && KonyMain.mSDKVersion > 3) {
                        KonyHScrollView.this.updateArrowVisibility();
                    }
                }

            }
        });
        android.widget.RelativeLayout.LayoutParams rightParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.rightArrow = new ImageView(this.getContext());
        this.rightArrow.setId(222);
        this.rightArrow.setClickable(true);
        String rightString = this.rightArrowImage == null?"ic_himagestrip_right.png":this.rightArrowImage;
        Drawable right = KonySkin.getImageDrawable(rightString);
        this.rightArrow.setBackgroundDrawable(right);
        this.rightArrow.setLayoutParams(rightParams);
        this.rightArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps forward one frame unless currentIndex is already the last index, then
                // scrolls to it as the left arrow does.
                if(KonyHScrollView.this.currentIndex < KonyHScrollView.this.images.size() - 1) {
                    ++KonyHScrollView.this.currentIndex;
                    View view = KonyHScrollView.this.imageLayout.getChildAt(KonyHScrollView.this.currentIndex);
                    KonyHScrollView.this.smoothScrollTo(view.getLeft(), 0);
                    if(KonyHScrollView.this.showArrows && KonyMain.mSDKVersion > 3) {
                        KonyHScrollView.this.updateArrowVisibility();
                    }
                }

            }
        });
    }

    /**
     * With two or more images both arrows show, then the one pointing past an end is hidden: the
     * right at the last index, the left at 0, none in between. Example: 3 images and currentIndex
     * 2 hide only the right arrow. With zero or one image both are hidden. INVISIBLE keeps their
     * space, so the strip does not shift.
     */
    private void updateArrowVisibility() {
        if(this.leftArrow != null && this.rightArrow != null) {
            View armage;
            if(this.images.size() > 1) {
                this.leftArrow.setVisibility(View.VISIBLE);
                this.rightArrow.setVisibility(View.VISIBLE);
                if(this.currentIndex == this.images.size() - 1) {
                    armage = this.rightArrow;
                } else {
                    if(this.currentIndex != 0) {
                        return;
                    }

                    armage = this.leftArrow;
                }

                armage.setVisibility(View.INVISIBLE);
            } else {
                this.leftArrow.setVisibility(View.INVISIBLE);
                this.rightArrow.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Here visibility follows the scroll position, not currentIndex: the left arrow hides when
        // the first frame's left edge sits exactly against it, the right arrow when the last
        // frame's right edge exactly meets it. Any other offset, even a frame only partly out of
        // view, shows the arrow.
        if(this.showArrows && KonyMain.mSDKVersion > 3 && this.imageLayout.getChildCount() > 1) {
            View firstView = this.imageLayout.getChildAt(0);
            View lastView = this.imageLayout.getChildAt(this.imageLayout.getChildCount() - 1);
            int[] location = new int[2];
            this.computeScrollOffsets(firstView, location);
            this.leftArrow.setVisibility(location[0] == 0?View.INVISIBLE:View.VISIBLE);
            this.computeScrollOffsets(lastView, location);
            this.rightArrow.setVisibility(location[1] == 0?View.INVISIBLE:View.VISIBLE);
        }

    }
}
