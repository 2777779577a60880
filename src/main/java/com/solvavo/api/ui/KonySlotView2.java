/*
 * Shows image frames one at a time in a flipper and lets the user move between them by dragging or
 * flinging. A wrapping LinearLayout holds the flipper, and getViewObject hands that wrapper to the
 * caller. Images are added as KonyImage2 views that take the loading image, error image, padding,
 * alignment and scale mode already set, so those setters must come before add or addAt. Size,
 * expand, weight and alignment setters only change stored layout params; applyLayout puts them
 * into effect once, and invalidateLayout forces a new pass. Touches go through a GestureDetector
 * whose listener swaps focus skins and drives the flips.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvavo.android.KonyApplication;

import java.util.Vector;

public class KonySlotView2 extends ViewFlipper
implements IKonyImageStrip, IKonyWidget {

	/**
	 * Gravity bit combinations for the nine positions; setAlign passes any of them to the
	 * container, to both param objects and to each image created afterwards.
	 */
	public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
	
	public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;
	public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	
	public static final int KONY_WIDGET_POS_BOTTOM_LEFT= Gravity.BOTTOM | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
	
	/**
	 * Defaults for the fling velocity threshold, compared with GestureDetector velocities in
	 * pixels per second, and for the auto-flip interval passed to setFlipInterval in milliseconds.
	 */
	private static final int DEFAULT_SWIPE_VELOCITY = 200;
	private static final int DEFAULT_FLIP_DURATION = 30;
	
	/**
	 * True makes showNext step forward and false makes it step back; onScroll sets it from the
	 * drag direction, so later auto flips, which go through showNext, keep that direction.
	 */
	private boolean direction = true;
	private int flipDuration = DEFAULT_FLIP_DURATION;
	private int swipeThresholdVelocity = DEFAULT_SWIPE_VELOCITY;
	private int align = KONY_WIDGET_POS_MIDDLE_CENTER;
	/**
	 * Four padding values copied in order to each image that createImageView builds; changing them
	 * later leaves images already added as they are.
	 */
	private int[] padding = new int[4];
	
	/**
	 * Scale mode codes checked in createImageView: crop calls cropToDimensions, fit calls
	 * fitToDimensions, and maintain-aspect-ratio, the default, calls neither.
	 */
	public static int IMAGE_SCALE_MODE_CROP = 1;
	
	public static int IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO = 2;
	
	public static int IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS = 3;
	
	/**
	 * Frame size in pixels, converted from density-independent units by setFrameWidth and
	 * setFrameHeight; 0 means not set.
	 */
	private int frameWidth;
	
	private int frameHeight;
	
	/**
	 * Wrapper that holds this flipper as a child once applyLayout runs and is the view given to
	 * the form; containerParams are its own params, frameParams are the flipper's params inside
	 * it.
	 */
	private LinearLayout container;
	
	private LinearLayout.LayoutParams containerParams;
	
	private LinearLayout.LayoutParams frameParams;
	
	/**
	 * Makes applyLayout run only once until invalidateLayout clears it.
	 */
	private boolean layoutApplied = false;
	
	private String loadingImage;
	
	private String errorImage;
	
	private String logTag = "KonySlotView";
	
	/**
	 * Every KonyImage2 built by createImageView, kept so removeAll can call cleanup on each.
	 */
	private Vector<KonyImage2> images = new Vector<KonyImage2>();
	
	private KonySkin offFocusSkin = null;
	private KonySkin onFocusSkin = null;
	/**
	 * Whether the on-focus skin is the one shown; applySkin reads it to skip a repeated focus
	 * request.
	 */
	private boolean skinApplied = false;
	private GestureDetector gestureDetector;
	/**
	 * Horizontal movement in pixels that onScroll compares against before flipping a frame.
	 */
	private float swipeDistance;
	private View.OnTouchListener touchListener;
	private int scaleMode = IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO;

	static {
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		}
		catch (Exception exp) {
		}
	}
	/**
	 * Sets up gesture handling and the two param objects; the flipper is not placed in the
	 * container until applyLayout.
	 */
	public KonySlotView2(Context context) {
		super(context);
		// 1.5 mm in pixels; on a screen of 160 dots per inch that is 1.5 / 25.4 * 160, about 9.4
		// pixels.
		swipeDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
				1.5f, context.getResources().getDisplayMetrics());
		gestureDetector = new GestureDetector(new GestureListener());
		// Hands each touch to the gesture detector and consumes only the events the detector
		// reports as handled.
		touchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else {
					return false;
				}
			}
		};
		container = new LinearLayout(getContext());
		containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		frameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setOnTouchListener(touchListener);
		setFocusable(true);	
	}
	

	
	@Override
	public void add(String data, String baseURL) {
		// Appends the new image after the existing frames; baseURL is not used.
		addView(createImageView(data));
	}

	@Override
	public void addAt(String data, int index, String baseURL) {
		// index is a flipper child position and must be within range for addView.
		addView(createImageView(data), index);
	}

	
	@Override
	public void applyLayout() {
		if (layoutApplied) {
			return;
		}
		container.setLayoutParams(containerParams);
		// With both sizes set the frame gets a fixed size and a matching minimum; with only the
		// height set the width wraps. Any other combination leaves frameParams as the expand
		// setters left them.
		if (frameWidth > 0 && frameHeight > 0) {
			frameParams.width = frameWidth;
			frameParams.height = frameHeight;
			setMinimumWidth(frameWidth);
			setMinimumHeight(frameHeight);
		} else if (frameWidth == 0 && frameHeight > 0) {
			frameParams.width = LayoutParams.WRAP_CONTENT;
			frameParams.height = frameHeight;
			setMinimumHeight(frameHeight);
		}
			
		// The first pass adds the flipper to the container; later passes only update its params,
		// so invalidateLayout never adds it twice.
		if (container.indexOfChild(this) == -1) {
			container.addView(this, frameParams);
		} else {
			container.updateViewLayout(this, frameParams);
		}
		setFlipInterval(flipDuration);
		layoutApplied = true;
	}

	/**
	 * Records the focus state before the null check, so a missing skin still updates skinApplied.
	 */
	private void applyBackground(KonySkin skin, boolean skinApplied2) {
		skinApplied = skinApplied2;
		if (skin == null) {
			return;			
		}
		Drawable bgDrawable = skin.generateBackgroundDrawable();
		Drawable borderDrawable = skin.generateBorderDrawable();
		LayerDrawable layerBG = null;
		// With both drawables the border sits below and the background is inset by the border
		// width on every side; a 2 pixel border then shows as a 2 pixel frame. Otherwise the
		// background alone, possibly null, is set.
		if (borderDrawable != null && bgDrawable != null) {			
			layerBG = new LayerDrawable(new Drawable[] {borderDrawable, bgDrawable});
			layerBG.setLayerInset(1, skin.getBorderWidth(), skin.getBorderWidth(), skin.getBorderWidth(), skin.getBorderWidth());
			bgDrawable = layerBG;
		}
		setBackgroundDrawable(bgDrawable);

	}


	@Override
	public void applySkin(boolean focus) {
		KonySkin skin;
		boolean applyFocus;
		// The focus skin is applied only while the off-focus skin is shown, so a repeated focus
		// request does nothing. The off-focus skin is applied on every request, so an off-focus
		// skin set just before (as LuaHImageStrip does) shows.
		if (!skinApplied && focus) {
			skin = onFocusSkin;
			applyFocus = true;
		} else if (!focus){
			skin = offFocusSkin;	
			applyFocus = false;
		} else {
			return;
		}
		applyBackground(skin, applyFocus);
	}

	
	@Override
	public void cleanup() {
		removeAll();		
	}

	
	@Override
	public int getFocusedItemIndex() {
		// The focused item is the child the flipper shows at the moment.
		return getDisplayedChild();
	}

	public int getFrameHeight() {
		return frameHeight;
	}
	
	public int getFrameWidth() {
		return frameWidth;
	}


	@Override
	public String getKonyWidgetType() {
		return "KonySlotView2";
	}

	
	@Override
	public View getViewObject() {
		// Parents add the container, not the flipper, to the form.
		return container;
	}

	@Override
	public void invalidateLayout() {
		// Clears the guard so applyLayout runs again with the current params.
		layoutApplied = false;
		applyLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the flipper itself; gesture handling has already run
		// in the touch listener.
		return true;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void removeAll() {
		// Stops auto flipping before the views go, then cleans up each created image and forgets
		// them all.
		stopFlipping();
		removeAllViews();
		for (KonyImage2 image : images) {
			image.cleanup();
		}
		images.clear();
		
	}

	@Override
	public void removeAt(int index) {
		removeViewAt(index);		
	}

	@Override
	public void setAccessibilityHint(String txt) {
		
		
	}

	
	@Override
	public void setAlign(int gravity) {
		// Keeps the gravity for images created later and applies it at once to the container
		// gravity and to both param objects, which take effect on the next layout.
		this.align =gravity;
		containerParams.gravity = gravity;
		frameParams.gravity = gravity;
		container.setGravity(gravity);
	}

	@Override
	public void setAngle(int deg) {
				
	}

	
	@Override
	public void setDataAt(String imageUri, int index) {
		// A null uri leaves the frame unchanged; each child is expected to be a LinearLayout whose
		// first child is the image.
		if (imageUri == null) {
			return;
		}
		LinearLayout child = (LinearLayout) getChildAt(index);
		KonyImage image = (KonyImage) child.getChildAt(0);
		image.setImageUri(imageUri);
	}

	@Override
	public void setDepth(int zDepth) {
			
	}

	public void setDirection(boolean direction) {
		this.direction = direction;
	}

	@Override
	public void setErrorImage(String url) {
		this.errorImage = url;		
	}

	public void setFlipDuration(int duration) {
		this.flipDuration = duration;
		
	}

	@Override
	public void setFocus() {
		// Focusable in touch mode is on only long enough for requestFocus to work in touch mode,
		// then turned off again.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);		
	}

	@Override
	public void setFocusedIndex(int index) {
		// Acts only for an index in 0..childCount-1 that differs from the shown one; with 3
		// children, index 3 or -1 is ignored.
		if (index != getDisplayedChild() && index <= (getChildCount() - 1) && index >= 0) {
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "setFocusedIndex focusedIndex is " + index);
			flipToPosition(index);
		}
	}

	@Override
	public void setFrameHeight(int height) {
		// Converts dp to pixels rounding to nearest; 101 at density 1.5 gives (int)(151.5 + 0.5) =
		// 152.
		this.frameHeight = (int)(height * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setFrameWidth(int width) {
		this.frameWidth = (int)(width * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	
	@Override
	public void setHExpand(boolean hExpand) {
		// Expanding fills the parent width for both the flipper and the container; not expanding
		// makes both wrap content.
		frameParams.width = hExpand? LinearLayout.LayoutParams.FILL_PARENT: LinearLayout.LayoutParams.WRAP_CONTENT;
		containerParams.width = hExpand? LinearLayout.LayoutParams.FILL_PARENT: LinearLayout.LayoutParams.WRAP_CONTENT;
		
	}

	@Override
	public void setHeight(int height) {
		containerParams.height = height;		
	}

	@Override
	public void setLoadingImage(String url) {
		this.loadingImage = url;		
	}

	@Override
	public void setMargins(int[] margins) {
		int l = margins[0], t= margins[1], r = margins[2], b = margins[3];
		// The margins go to the container through KonyWidgetUtils, not to the flipper.
		KonyWidgetUtils.applyMargins(margins, container, containerParams);		
	}

	@Override
	public void setOffFocusSkin(KonySkin skin) {
		offFocusSkin = skin;		
	}

	@Override
	public void setOnClickHandler(OnClickListener handler) {
			
	}

	@Override
	public void setOnFocusSkin(KonySkin skin) {
		onFocusSkin = skin;		
	}

	@Override
	public void setPadding(int[] padding) {
		// Copies the values, so later changes to the caller's array don't reach this view.
		this.padding[0] = padding[0];
		this.padding[1] = padding[1];
		this.padding[2] = padding[2];
		this.padding[3] = padding[3];
		
	}
	@Override
	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}
	@Override
	public void setSpacing(int spacing) {
		
	}

	@Override
	public void setStateChangeListener(KonyWidgetStateChangeListener listener) {
					
	}

	public void setSwipeDistance(int pixels) {
		// Replaces the millimetre-based default with a raw pixel count.
		this.swipeDistance = pixels;
		
	}

	public void setSwipeThresholdVelocity(int velocity) {
		this.swipeThresholdVelocity = velocity;
	}

	@Override
	public void setVExpand(boolean vExpand) {
		frameParams.height = vExpand? LinearLayout.LayoutParams.FILL_PARENT: LinearLayout.LayoutParams.WRAP_CONTENT;
		
	}

	@Override
	public void setVisibility(boolean visible) {
		// Hiding uses GONE on the container, so the whole widget leaves the layout.
		container.setVisibility(visible?View.VISIBLE: View.GONE);	
	}

	@Override
	public void setWeight(float weight) {
		// Width 0 with a weight lets a horizontal LinearLayout parent share its width among
		// children by weight.
		containerParams.width = 0;
		containerParams.weight = weight;
		
	}

	@Override
	public void setWidgetVisibility(int visibility) {
			container.setVisibility(visibility);
	}

	@Override
	public void setWidth(int width) {
		containerParams.width = width;		
	}

	/**
	 * Turns gestures into skin changes and flips: press and drag show the on-focus skin, and the
	 * end of a fling or a tap shows the off-focus skin.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * -1000 marks that no x position is recorded yet.
		 */
		public float lastX= -1000;
		@Override
		public boolean onDown(MotionEvent e) {
			// Records the press point so the first onScroll measures from it.
			lastX = e.getX();
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				applyBackgroundTo(KonySlotView2.this, getOnFocusSkin(KonySlotView2.this), true);
			}
			return super.onDown(e);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float xVelocity, float yVelocity) {
			if (e2.getAction() == MotionEvent.ACTION_UP) {
				applyBackgroundTo(KonySlotView2.this, getOffFocusSkin(KonySlotView2.this), false);
			}
			// A fling faster than the threshold in either direction starts auto flipping, in the
			// direction set by the last drag; returning false leaves the fling unconsumed.
			if (Math.abs(xVelocity) > getSwipeThresholdVelocity(KonySlotView2.this)) {				
				startFlipping();
			}
	        return false;
	    }
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				applyBackgroundTo(KonySlotView2.this, getOnFocusSkin(KonySlotView2.this), true);
			}
			if (lastX == -1000) {
				lastX = e2.getX();
			}
			// Flip one frame once the horizontal drag exceeds the swipe distance
			int interpolatedCount = (int)(lastX - e2.getX());
			lastX -= interpolatedCount;
            if (interpolatedCount < 0 && (-interpolatedCount) > getSwipeDistance(KonySlotView2.this)) {
                // A rightward drag sets direction to false, so later auto flips also step back.
                setDirection(false);
            	showPrevious();

            } else if (interpolatedCount > getSwipeDistance(KonySlotView2.this)) {
            	setDirection(true);
            	showNext();
            } else {
            	return true;
            }
            // After a flip lastX is set to the exact current x.
            lastX = e2.getX();
			return true;
		
			}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap restores the off-focus skin and stops any auto flipping a fling started.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				applyBackgroundTo(KonySlotView2.this, getOffFocusSkin(KonySlotView2.this), false);
			}
			stopFlipping();
			return false;
		}
	}

	/**
	 * Steps one frame at a time with the superclass flips, ignoring the direction flag, until the
	 * target is shown. A lower target steps back and a higher one steps forward; going from 4 to 1
	 * calls showPrevious three times. The caller must pass a valid index, as setFocusedIndex
	 * checks.
	 */
	private void flipToPosition(int position) {
		stopFlipping();
		KonyApplication.getKonyLoggerInstance().log(0, logTag, "1 setSelection position as "+position);
		boolean continueFlipping = true;
		boolean flipOverwards = position < getDisplayedChild() ? true : false;
		KonyApplication.getKonyLoggerInstance().log(0, logTag, "2 setSelection position as "+position);
		while (continueFlipping){
			if (position == getDisplayedChild()) {
				continueFlipping = false;
			} else {
				if (flipOverwards) {
					super.showPrevious();
				} else {
					super.showNext();
				}
			}
			
			KonyApplication.getKonyLoggerInstance().log(0, logTag, "setSelection continueFlipping for "+getDisplayedChild() + "  "+continueFlipping);
		}
		stopFlipping();
	}
	
	/**
	 * Static accessors through which the inner gesture listener reaches private state of the outer
	 * instance.
	 */
	public static void applyBackgroundTo(KonySlotView2 konySlotView2, KonySkin skin,
			boolean focus) {
		konySlotView2.applyBackground(skin, focus);
		
	}

	public static GestureDetector getGestureDetector(KonySlotView2 konySlotView2) {
		return konySlotView2.gestureDetector;
	}

	public static float getSwipeDistance(KonySlotView2 konySlotView2) {
		return konySlotView2.swipeDistance;
	}

	public static KonySkin getOnFocusSkin(KonySlotView2 konySlotView2) {
		return konySlotView2.onFocusSkin;
	}

	public static KonySkin getOffFocusSkin(KonySlotView2 konySlotView2) {
		return konySlotView2.offFocusSkin;
	}

	public static int getSwipeThresholdVelocity(KonySlotView2 konySlotView2) {
		return konySlotView2.swipeThresholdVelocity;
	}
	
	@Override
	public void showNext() {
		KonyApplication.getKonyLoggerInstance().log(0, logTag,
				"showNext() called for " + getDisplayedChild() + "  "
						+ direction);

		// direction picks the real step, so ViewFlipper's auto flips and drag flips follow the
		// last drag direction.
		if (direction) {
			super.showNext();
		} else {
			super.showPrevious();
		}

	}
	
	/**
	 * Builds a KonyImage2 with the current loading and error images, padding, alignment and scale
	 * mode. It stores the image for cleanup and returns its view, which is what goes into the
	 * flipper.
	 */
	private View createImageView(String imageUri) {
		KonyImage2 image = new KonyImage2(getContext());
		image.setImageUri(imageUri);

		if (loadingImage != null) {
			image.setDefaultImage(loadingImage);
		}

		if (errorImage != null) {
			image.setErrorImage(errorImage);
		}
		image.setPadding(padding[0], padding[1], padding[2], padding[3]);
		image.setAlign(align);
		image.applyLayout();
		image.setParentLayout(true, true);
		if (scaleMode == IMAGE_SCALE_MODE_CROP) {
			image.cropToDimensions();
		} else if (scaleMode == IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS){
			image.fitToDimensions();
		}
		
		images.add(image);
		return image.getViewObject();	
	}

}
