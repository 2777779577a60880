/*
 * A sideways-scrolling strip of images, with optional left and right arrow views, all placed in a
 * RelativeLayout root that getViewObject returns. createImageView builds each image, appends it to
 * the images vector and returns a view for the horizontal container, so index i means the same
 * item in both. Setters store padding, frame size, spacing, scale mode and the loading and error
 * images, which are read as each image is created, so they must come before the add calls.
 * applyLayout builds the arrows when showArrows is set and attaches everything once. Clicking an
 * image moves the focus skin, scrolls it into view, calls the click handler and may raise a data
 * fetch event at either end.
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

public class KonyHScrollView2 extends HorizontalScrollView implements IKonyImageStrip, IKonyStripAndScrollWidgetCommon, IKonyWidget {
	/**
	 * Kept in the same order as the container's child views; add, addAt, removeAt and removeAll
	 * change both together.
	 */
	private Vector<KonyImage2> images = new Vector<KonyImage2>();
	/**
	 * Left, top, right, bottom, given to each image as it is created.
	 */
	private int[] padding = new int[4];
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	private RelativeLayout.LayoutParams scrollParams;
	private RelativeLayout root;
	/**
	 * Makes applyLayout run once, so the container and this view are not added to their parents a
	 * second time.
	 */
	private boolean layoutApplied = false;
	private ImageView leftArrowView;
	private ImageView rightArrowView;
	private boolean showArrows = false;
	/**
	 * Index of the item the arrows last scrolled to; an image click sets it to the clicked index.
	 */
	private int scrollIndex = 0;
	private int align = Gravity.CENTER;
	private String loadingImage;
	private String errorImage;
	private View.OnClickListener onClickHandler;
	private KonySkin onFocusSkin;
	private KonySkin offFocusSkin;
	/**
	 * -1 means no item is focused; applyItemSkin ignores that index.
	 */
	private int focusedIndex = -1;
	/**
	 * Pixel sizes from setFrameWidth and setFrameHeight; 0 is turned into WRAP_CONTENT when the
	 * first image is created and stays that way.
	 */
	private int frameWidth = 0;
	private int frameHeight = 0;
	/**
	 * While false, createSideArrows places the scroll view between the two arrows by their ids.
	 */
	private boolean arrowsAnchored = false;
	/**
	 * Left, top, right, bottom margins for each image added while the container already has
	 * children; null means none.
	 */
	private int[] spacing = null;
	private String leftArrowImage;
	private String rightArrowImage;
	private int scaleMode = IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO;
	public static int IMAGE_SCALE_MODE_CROP = 1;
	public static int IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO = 2;
	public static int IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS = 3;
	private DataFetchHandler dataFetchHandler;
	private boolean nextEnabled;
	private boolean previousEnabled;

	private static final String TAG = "KonyHScrollView2";
	
	/**
	 * Builds the root and container but attaches neither; applyLayout does that. The scroll bar
	 * starts hidden until setScrollBarEnabled(true).
	 */
	public KonyHScrollView2(Context context) {
		super(context);
		root = new RelativeLayout(context);
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		scrollParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(true);
		setMeasureAllChildren(false);
	}

	/**
	 * Fixed ids so the RIGHT_OF and LEFT_OF rules on scrollParams can refer to the arrows.
	 */
	private static final int LEFT_ARROW_ID = 220;
	private static final int RIGHT_ARROW_ID = 222;

	/**
	 * createImageView already appends to images, so the view is appended to the container to keep
	 * both at the same index.
	 */
	public void add(String imageFile, String uigroup) {
		View child = createImageView(imageFile);
		container.addView(child);
	}

	/**
	 * Returns the image's view object, not the KonyImage2; the click listener finds the index by
	 * looking up that view's first child in images.
	 */
	private View createImageView(String imageFile) {
		KonyImage2 imageView = new KonyImage2(getContext());
		imageView.setImageUri(imageFile);
		if (loadingImage != null) {
			imageView.setDefaultImage(loadingImage);
		}
		if (errorImage != null) {
			imageView.setErrorImage(errorImage);
		}
		imageView.setPadding(padding[0], padding[1], padding[2], padding[3]);
		// Uses the current child count, not the target index, so addAt(file, 0) on a strip of two
		// images gives the new first image the spacing margins.
		if (container != null && container.getChildCount() != 0 && spacing != null) {
			imageView.setMargins(spacing);
		}
		imageView.setAlign(align);
		imageView.applyLayout();
		if (frameHeight == 0) {
			frameHeight = LayoutParams.WRAP_CONTENT;
		}		

		if (frameWidth == 0) {
			frameWidth = LayoutParams.WRAP_CONTENT;
		}		

		imageView.setLayoutParams(new LinearLayout.LayoutParams(frameWidth, frameHeight));
		imageView.setFocusable(true);
		imageView.setParentLayout(true, true);
		imageView.setAdjustViewBounds(true);
		// Only crop and fit call a method here; maintain aspect ratio, the default, keeps the
		// view's own scaling with adjusted bounds.
		if (scaleMode == IMAGE_SCALE_MODE_CROP) {
			imageView.cropToDimensions();
		} else
		if (scaleMode == IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS) {
			imageView.fitToDimensions();
		}
		images.add(imageView);
		View imageObj = imageView.getViewObject();
		imageObj.setClickable(true);
		imageObj.setOnClickListener(imageClickListener);
		return imageObj;
	}

	/**
	 * index must be between 0 and the current size.
	 */
	public void addAt(String imageFile, int index, String uigroup) {
		if (imageFile == null)
			return;
		View child = createImageView(imageFile);
		// The view goes to the given position in the container, and the image is moved from the
		// end of the images vector to the same position, so the two orders stay in step.
		images.add(index, images.remove(images.size() - 1));
		container.addView(child, index);
	}

	/**
	 * The arrows must be created before root adds them and before scrollParams is used, since
	 * createSideArrows adds its rules there. Both arrow steps need showArrows and an SDK version
	 * above 3.
	 */
	public void applyLayout() {
		if (layoutApplied)
			return;
		if (showArrows && KonyMain.mSDKVersion > 3)
			createSideArrows();
		container.setLayoutParams(containerParams);
		addView(container);
		applySkin(false);
		root.addView(this, scrollParams);
		if (showArrows && KonyMain.mSDKVersion > 3) {
			root.addView(leftArrowView);
			root.addView(rightArrowView);
		}
		updateArrowVisibility();
		layoutApplied = true;
	}

	/**
	 * With clickMode false, every item but the focused one gets the off skin; with true, only the
	 * focused item gets the on skin. For four items with focus at 2, false skins items 0, 1 and 3.
	 */
	public void applySkin(boolean clickMode) {
		int focusedIndex = this.focusedIndex;
		int length = images.size();
		if (!clickMode)
			for (int i = 0; i < length; i++) { 
				if (i == focusedIndex)
					continue;
				applyItemSkin(i, false);
			}
		if (clickMode && focusedIndex != -1)
			applyItemSkin(focusedIndex, true);
	}

	/**
	 * A missing skin leaves skin null, which clears the child's background.
	 */
	private void applyItemSkin(int index, boolean clicked) {
		if (index < 0 || index >= images.size())
			return;
		View child = container.getChildAt(index);
		if (child == null)
			return;
		Drawable skin = null;
		if (clicked) {
			if (onFocusSkin != null)
				skin = onFocusSkin.generateCustomDrawable();
		} else {
			if (offFocusSkin != null)
				skin = offFocusSkin.generateCustomDrawable();
		}
		child.setBackgroundDrawable(skin);
	}

	/**
	 * The arrows and this view stay inside root; only their backgrounds and the images are
	 * cleared.
	 */
	public void cleanup() {
		if (leftArrowView != null)
			leftArrowView.setBackgroundDrawable(null);
		if (rightArrowView != null)
			rightArrowView.setBackgroundDrawable(null);
		removeAll();
	}

	public int getFocusedItemIndex() {
		return focusedIndex;
	}

	public String getKonyWidgetType() {
		return TAG;
	}

	public View getViewObject() {
		return root;
	}

	public void invalidateLayout() {
	}

	/**
	 * Hides the left arrow when the first item's left edge sits exactly at the left arrow, and the
	 * right arrow when the last item's right edge sits exactly at the right arrow. Positions are
	 * screen coordinates, read again on each scroll.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!showArrows || KonyMain.mSDKVersion <= 3)
			return;

		// With zero or one item the arrows keep whatever updateArrowVisibility last set.
		if (container.getChildCount() <= 1)
			return;

		View firstEl = container.getChildAt(0);
		View lastEl = container.getChildAt(container.getChildCount() - 1);

		int[] offsets = { 0, 0 };
		computeScrollOffsets(firstEl, offsets);
		leftArrowView.setVisibility(offsets[0] == 0 ? View.INVISIBLE : View.VISIBLE);

		computeScrollOffsets(lastEl, offsets);
		rightArrowView.setVisibility(offsets[1] == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	public void refresh() {
	}

	/**
	 * Each image is cleaned up before both lists are emptied.
	 */
	public void removeAll() {
		for (KonyImage2 img : images) {
			img.cleanup();
		}
		images.clear();
		container.removeAllViews();
	}

	public void removeAt(final int index) {
		// An out-of-range index throws ArrayIndexOutOfBoundsException from Vector. The matching
		// view is removed from the container as well.
		if (images.elementAt(index) != null)
			images.elementAt(index).cleanup();
		images.removeElementAt(index);
		container.removeViewAt(index);
	}

	public void setAccessibilityHint(String hint) {
	}

	/**
	 * Stored for later images and set as gravity on the container and its layout params.
	 */
	public void setAlign(int align) {
		containerParams.gravity = align;
		this.align = align;
		container.setGravity(align);
	}

	public void setAngle(int angle) {
	}

	/**
	 * The child at index is cast to LinearLayout and its first child to KonyImage, so the item
	 * view must have that shape.
	 */
	public void setDataAt(String imageFile, final int index) {
		if (imageFile == null || images == null)
			return;
		View lineLayout = container.getChildAt(index);
		KonyImage imageView = (KonyImage) ((LinearLayout) lineLayout).getChildAt(0);
		imageView.setImageUri(imageFile);
	}

	public void setDepth(int depth) {
	}

	public void setErrorImage(String imageFile) {
		this.errorImage = imageFile;
	}

	/**
	 * Focus in touch mode is turned on only long enough for requestFocus to work in touch mode.
	 */
	public void setFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	/**
	 * Out-of-range indexes are ignored. The old focused item gets the off skin, which does nothing
	 * when it is -1, before the new one is skinned and scrolled into view.
	 */
	public void setFocusedIndex(int index) {
		if (index < 0 || index >= images.size()) {
			return;
		}
		applyItemSkin(focusedIndex, false);
		applyItemSkin(index, true);
		this.focusedIndex = index;
		View child = container.getChildAt(index);
		scrollToChild(child);
	}

	public void setFrameHeight(int height) {
		// Converts dp to pixels with rounding: 33 at density 1.5 gives 49.5 + 0.5, so 50.
		frameHeight = (int) (height * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setFrameWidth(int width) {
		frameWidth = (int) (width * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setHExpand(boolean expand) {
	}

	public void setHeight(int h) {
		containerParams.height = h;
	}

	public void setLeftArrowFocusImage(String imageFile) {
	}

	public void setLeftArrowImage(String imageFile) {
		leftArrowImage = imageFile;
	}

	public void setLoadingImage(String imageFile) {
		this.loadingImage = imageFile;
	}

	/**
	 * Values are left, top, right, bottom, and set the scroll view's margins inside root.
	 */
	public void setMargins(int[] values) {
		int left = values[0];
		int top = values[1];
		int right = values[2];
		int bottom = values[3];
		scrollParams.setMargins(left, top, right, bottom);
	}

	public void setOffFocusSkin(KonySkin offSkin) {
		offFocusSkin = offSkin;
	}

	public void setOnClickHandler(View.OnClickListener onClickHandler) {
		this.onClickHandler = onClickHandler;
	}

	public void setOnFocusSkin(KonySkin onSkin) {
		onFocusSkin = onSkin;
	}

	public void setPadding(int[] values) {
		padding[0] = values[0];
		padding[1] = values[1];
		padding[2] = values[2];
		padding[3] = values[3];
		// The stored values are also set as padding on this scroll view itself.
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	public void setRightArrowFocusImage(String imageFile) {
	}

	public void setRightArrowImage(String imageFile) {
		rightArrowImage = imageFile;
	}

	@Override
	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}

	public void setScrollBarEnabled(boolean enabled) {
		setHorizontalScrollBarEnabled(enabled);
	}

	public void setShowArrows(boolean show) {
		showArrows = show;
	}

	/**
	 * Only the left margin is set; setSpacing(8) gives {8, 0, 0, 0} and a later call replaces the
	 * 8.
	 */
	public void setSpacing(int space) {
		if (spacing != null)
			spacing[0] = space;
		else
			spacing = new int[] { space, 0, 0, 0 };
	}

	public void setStateChangeListener(KonyWidgetStateChangeListener stateChangeListener) {
	}

	public void setVExpand(boolean expand) {
	}

	public void setVisibility(boolean visible) {
		// Only the container is hidden, and GONE takes no space; root and the arrows keep their
		// state.
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setWeight(float weight) {
		// A width of 0 with a weight lets a LinearLayout parent share width by weight.
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public void setWidgetVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	public void setWidth(int w) {
		containerParams.width = w;
	}

	/**
	 * Works from scrollIndex, not scroll position: with three items, index 0 hides the left arrow
	 * and index 2 hides the right one. With one item or none both are hidden.
	 */
	private void updateArrowVisibility() {
		if (leftArrowView == null || rightArrowView == null)
			return;
		if (images.size() > 1) {
			leftArrowView.setVisibility(View.VISIBLE);
			rightArrowView.setVisibility(View.VISIBLE);
			if (scrollIndex == images.size() - 1 || scrollIndex == 0) {
				if (scrollIndex == images.size() - 1)
					rightArrowView.setVisibility(View.INVISIBLE);
				else {
					leftArrowView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			leftArrowView.setVisibility(View.INVISIBLE);
			rightArrowView.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Each arrow click moves scrollIndex by one within 0 and size - 1 and smooth-scrolls so that
	 * item's left edge is at the start of the strip.
	 */
	public void createSideArrows() {
		scrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if (!arrowsAnchored) {
			scrollParams.addRule(RelativeLayout.RIGHT_OF, LEFT_ARROW_ID);
			scrollParams.addRule(RelativeLayout.LEFT_OF, RIGHT_ARROW_ID);
		}
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftArrowView = new ImageView(getContext());
		leftArrowView.setId(LEFT_ARROW_ID);
		leftArrowView.setClickable(true);
		// Without an image set by setLeftArrowImage, a default file name is used; the right arrow
		// works the same way.
		String leftDrwFile = leftArrowImage != null ? leftArrowImage : "ic_himagestrip_left.png";
		Drawable leftDrw = KonySkin.getImageDrawable(leftDrwFile);
		leftArrowView.setBackgroundDrawable(leftDrw);
		leftArrowView.setLayoutParams(lParams);
		leftArrowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (scrollIndex > 0) {
					scrollIndex--;
					View lineLayout = container.getChildAt(scrollIndex);
					smoothScrollTo(lineLayout.getLeft(), 0);
					if (showArrows && KonyMain.mSDKVersion > 3)
						updateArrowVisibility();
				}
			}
		});
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightArrowView = new ImageView(getContext());
		rightArrowView.setId(RIGHT_ARROW_ID);
		rightArrowView.setClickable(true);
		String rightDrwFile = rightArrowImage != null ? rightArrowImage : "ic_himagestrip_right.png";
		Drawable rightDrw = KonySkin.getImageDrawable(rightDrwFile);
		rightArrowView.setBackgroundDrawable(rightDrw);
		rightArrowView.setLayoutParams(rParams);
		rightArrowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (scrollIndex < images.size() - 1) {
					scrollIndex++;
					View lineLayout = container.getChildAt(scrollIndex);
					smoothScrollTo(lineLayout.getLeft(), 0);
					if (showArrows && KonyMain.mSDKVersion > 3)
						updateArrowVisibility();
				}
			}
		});
	}

	/**
	 * The clicked index replaces the focus only when it changed, moving the on skin from the old
	 * item to the new one.
	 */
	public View.OnClickListener imageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int lastFocus = focusedIndex;
			ViewGroup gp = (ViewGroup) v;
			int imageIndex = images.indexOf(gp.getChildAt(0));
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "Index of Image clicked :" + imageIndex);
			if (imageIndex != lastFocus) {
				applyItemSkin(focusedIndex, false);
				focusedIndex = imageIndex;
				applyItemSkin(focusedIndex, true);
			}
			scrollToChild(v);
			if (onClickHandler != null) {
				onClickHandler.onClick(v);
			}
			if(dataFetchHandler != null) {
				// At the last item with next enabled, onDataFetchEvent(false) is raised; at the
				// first with previous enabled, true. With one item and both enabled, only the next
				// event fires.
				if(nextEnabled && focusedIndex == images.size() - 1) {
					dataFetchHandler.onDataFetchEvent(false);
				}
				else if(previousEnabled && focusedIndex == 0) {
					dataFetchHandler.onDataFetchEvent(true);
				}
			}
			// Syncs the arrows with the clicked item so the next arrow click moves on from it.
			scrollIndex = focusedIndex;
			if (showArrows && KonyMain.mSDKVersion > 3)
				updateArrowVisibility();
		}
	};


	@Override
	public void enableNext(boolean enableNext) {
		nextEnabled = enableNext;
	}

	@Override
	public void enablePrevious(boolean enablePrev) {
		previousEnabled = enablePrev;
	}

	@Override
	public void setDataFetchHandler(DataFetchHandler handler) {
		dataFetchHandler = handler;
	}
	
	/**
	 * A negative left offset means the item is hidden behind the left arrow, so the strip scrolls
	 * back by it; otherwise a positive right overhang scrolls forward by that much.
	 */
	private void scrollToChild(View v) {
		int[] delta = { 0, 0 };
		computeScrollOffsets(v, delta);
		// An item whose left edge is exactly at the arrow but still overhangs on the right is left
		// alone, keeping its left edge in place.
		if (delta[0] == 0 && delta[1] > 0)
			return;
		if (delta[0] < 0)
			this.smoothScrollBy(delta[0], 0);
		else if (delta[1] > 0)
			this.smoothScrollBy(delta[1], 0);
	}

	// delta[0]: distance of the view's left edge past the left arrow,
	// delta[1]: distance of the view's right edge past the visible frame plus the right arrow
	private void computeScrollOffsets(View v, int[] delta) {
		// Example: screen x 100, width 200, frame right 250 gives 100 and 50; with arrows 20 wide
		// each, the result is 80 and 70.
		int[] loc = new int[] { 0, 0 };
		v.getLocationOnScreen(loc);
		Rect r = new Rect();
		v.getWindowVisibleDisplayFrame(r);
		delta[0] = loc[0];
		delta[1] = delta[0] + v.getWidth() - r.right;
		int leftArrowWidth = 0;
		int rightArrowWidth = 0;
		if (showArrows && KonyMain.mSDKVersion > 3) {
			leftArrowWidth = leftArrowView.getWidth();
			rightArrowWidth = rightArrowView.getWidth();
		}
		
		delta[0] -= leftArrowWidth;
		delta[1] += rightArrowWidth;
	}
}
