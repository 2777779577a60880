/*
 * Shows a strip of images one at a time in a ViewFlipper and wraps it in a LinearLayout, which is
 * the view handed to parent layouts. Callers set padding, alignment, loading and error images and
 * frame size first. Then they call applyLayout once and add images by URI. Each image is built
 * from the settings in force at that moment. Horizontal drags step through the images, and a fast
 * fling starts automatic flipping in the last drag direction. Touch down and move apply the
 * on-focus skin as the background, and release or fling applies the off-focus skin.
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

public class KonySlotView extends ViewFlipper implements IKonyWidget, IKonyImageStrip {

	/**
	 * Each position combines a horizontal and a vertical Gravity flag, so it can be passed to
	 * setAlign as a single int.
	 */
	public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.LEFT | Gravity.TOP;
	public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
	public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.RIGHT | Gravity.TOP;
	public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
	public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
	public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;

	/**
	 * A fling must be faster than this, compared with the absolute horizontal velocity the
	 * GestureDetector reports in pixels per second, before automatic flipping starts.
	 */
	private static final int DEFAULT_SWIPE_VELOCITY = 200;
	/**
	 * Only reaches the flipper through setFlipInterval in applyLayout, as the milliseconds between
	 * automatic flips.
	 */
	private static final int DEFAULT_FLIP_DURATION = 30;
	private String loadingImage;
	private String errorImage;
	/**
	 * True makes showNext move forward and false makes it move back. Because automatic flipping
	 * calls showNext, this also sets the auto-flip direction.
	 */
	private boolean direction = true;
	private int flipDuration = DEFAULT_FLIP_DURATION;
	private int swipeThresholdVelocity = DEFAULT_SWIPE_VELOCITY;
	private float swipeDistance;
	/**
	 * Stored in the order left, top, right, bottom and copied onto each image when it is created.
	 */
	private int[] padding = new int[4];
	/**
	 * Makes applyLayout run once, since adding this view to the container a second time would fail
	 * because it already has a parent.
	 */
	private boolean layoutApplied = false;
	private int align = KONY_WIDGET_POS_MIDDLE_CENTER;
	private String TAG = "KonySlotView";
	/**
	 * Frame sizes are in pixels after density scaling. Zero means no size was set.
	 */
	private int frameWidth;
	private int frameHeight;
	private GestureDetector mGestureDetector;
	/**
	 * Keeps the created image widgets so that removeAll can call cleanup on each one.
	 */
	private Vector<KonyImage> images = new Vector<KonyImage>();
	private KonySkin offFocusSkin = null;
	private KonySkin onFocusSkin = null;
	/**
	 * Records whether the last skin applied was the focus skin. applySkin reads it.
	 */
	private boolean focused = false;
	private OnTouchListener touchListener;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout container;
	private LinearLayout.LayoutParams flipperParams;

	public KonySlotView(Context context) {
		super(context);
		// Default swipe distance is 1.5 mm in pixels. At an xdpi of 320 that is 1.5 × 320 / 25.4 ≈
		// 18.9 px.
		swipeDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, (float) 1.5, context.getResources()
				.getDisplayMetrics());
		mGestureDetector = new GestureDetector(new SwipeGestureListener());
		touchListener = new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returns the detector's result, so the event is consumed whenever the listener
				// handles it, as onScroll always does.
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}
		};
		container = new LinearLayout(getContext());
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		flipperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// When this listener returns false, onTouchEvent still runs and returns true, so the down
		// event is consumed and later move and up events keep arriving.
		setOnTouchListener(touchListener);
		setFocusable(true);
	}

	public View getViewObject() {
		return container;
	}

	/**
	 * Reads loadingImage, errorImage, padding and align at call time. Changing them later does not
	 * affect images already added.
	 */
	private View createImage(String uri) {
		KonyImage image = new KonyImage(getContext());
		image.setImageUri(uri);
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
		images.add(image);
		return image.getViewObject();
	}

	/**
	 * Runs once. With both frame sizes above zero the flipper gets a fixed size. With width 0 and
	 * a positive height, the width wraps and the height is fixed. Otherwise the flipper keeps
	 * whatever setHExpand or setVExpand set.
	 */
	public void applyLayout() {
		if (layoutApplied) {
			return;
		}
		container.setLayoutParams(containerParams);

		if (frameWidth > 0 && frameHeight > 0) {
			flipperParams.width = frameWidth;
			flipperParams.height = frameHeight;
			this.setMinimumWidth(frameWidth);
			this.setMinimumHeight(frameHeight);
		} else if (frameWidth == 0 && frameHeight > 0) {
			flipperParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			flipperParams.height = frameHeight;
			this.setMinimumHeight(frameHeight);
		}

		container.addView(this, flipperParams);
		// The flip interval is fixed here, so setFlipDuration must be called before applyLayout.
		setFlipInterval(flipDuration);
		layoutApplied = true;

	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	/**
	 * Size comes only from setFrameHeight and setFrameWidth. setHeight and setWidth do nothing.
	 */
	public void setHeight(int height) {
	}

	public void setWidth(int width) {
	}

	public void setWeight(float weight) {
		// Width 0 together with a weight lets the parent LinearLayout share out its horizontal
		// space by weight.
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public void setHExpand(boolean expand) {
		flipperParams.width = expand ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
		containerParams.width = expand ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public void setVExpand(boolean expand) {
		flipperParams.height = expand ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public void setAlign(int align) {
		// Kept so that images created later get the same alignment.
		this.align = align;
		containerParams.gravity = align;
		flipperParams.gravity = align;
		container.setGravity(align);
	}

	public void setMargins(int[] margins) {
		int margTop = margins[1];
		int margLeft = margins[0];
		int margRight = margins[2];
		int margBottom = margins[3];

		// Margins go on the container, in the order left, top, right, bottom as the local names
		// read them.
		KonyWidgetUtils.applyMargins(margins, container, containerParams);
	}

	public void setPadding(int[] paddings) {
		padding[0] = paddings[0];
		padding[1] = paddings[1];
		padding[2] = paddings[2];
		padding[3] = paddings[3];
	}

	/**
	 * Claims every event that reaches it, so the gesture stream is not passed to the parent.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	public void setWidgetVisibility(int v) {
		container.setVisibility(v);
	}

	public void setErrorImage(String imageUrl) {
		this.errorImage = imageUrl;
	}

	public void setSwipeThresholdVelocity(int swipeThresholdVelocity) {
		this.swipeThresholdVelocity = swipeThresholdVelocity;
	}

	public void setSwipeDistance(int swipeDistance) {
		this.swipeDistance = swipeDistance;
	}

	public void setFrameHeight(int frameHeight) {
		// Converts dp to pixels with rounding. For example, 33 at density 1.5 gives 49.5 + 0.5 =
		// 50.
		this.frameHeight = (int) (frameHeight * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setFrameWidth(int frameWIdth) {
		this.frameWidth = (int) (frameWIdth * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setDirection(boolean flipForward) {
		this.direction = flipForward;
	}

	public void setFlipDuration(int duration) {
		// Ignored once applyLayout has run.
		this.flipDuration = duration;
	}

	public void setLoadingImage(String imageUrl) {
		loadingImage = imageUrl;
	}

	public void refresh() {

	}

	public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * -1000 means no start position has been recorded yet. onScroll checks for it.
		 */
		public float touchX = -1000;

		@Override
		public boolean onDown(MotionEvent e) {
			// Marks where the press started, and onScroll measures the drag from here.
			touchX = e.getX();
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				applySkinToView(KonySlotView.this, onFocusSkin, true);
			}
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e2.getAction() == MotionEvent.ACTION_UP) {
				applySkinToView(KonySlotView.this, offFocusSkin, false);
			}
			// Only horizontal speed counts. The return value is false whether or not flipping
			// starts.
			if (Math.abs(velocityX) > swipeThresholdVelocity) {
				startFlipping();
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				applySkinToView(KonySlotView.this, onFocusSkin, true);
			}
			int touchDistance = 0;
			if (touchX == -1000) {
				touchX = e2.getX();
			}
			// Positive when the finger moved left. With touchX 300 and the current x at 250 the
			// distance is 50. That is more than the 1.5 mm default (about 19 px at 320 dpi), so
			// the strip steps forward.
			touchDistance = (int) (touchX - e2.getX());
			// flip only once the finger has moved farther than the swipe distance
			if (touchDistance < 0 && (-touchDistance) > swipeDistance) {
				setDirection(false);
				showPrevious();

			} else if (touchDistance > swipeDistance) {
				setDirection(true);
				showNext();
			} else {
				// Below the threshold touchX is kept, so small moves add up until one step is
				// taken.
				return true;
			}
			// Resetting the start point means each further step needs another full swipe distance
			// of movement.
			touchX = e2.getX();
			return true;
		}

		/**
		 * A tap stops automatic flipping and restores the off-focus skin.
		 */
		public boolean onSingleTapUp(MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_UP) {
				applySkinToView(KonySlotView.this, offFocusSkin, false);
			}
			stopFlipping();
			return false;
		}
	}

	@Override
	public void showNext() {
		KonyApplication.getKonyLoggerInstance().log(0, TAG,
				"showNext() called for " + getDisplayedChild() + "  " + direction);
		if (direction) {
			super.showNext();
		} else {
			super.showPrevious();
		}
	}

	@Override
	public void setAngle(int angle) {
	}

	@Override
	public void setAccessibilityHint(String accessiblityhint) {
	}

	@Override
	public void setDepth(int depth) {
	}

	@Override
	public void setVisibility(boolean visible) {
		// GONE also frees the container's space in the parent layout.
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setStateChangeListener(KonyWidgetStateChangeListener listener) {
	}

	@Override
	public String getKonyWidgetType() {
		return "KonySlotView";
	}

	@Override
	public void setScaleMode(int mode) {
	}

	@Override
	public void add(String image, String id) {
		// The id is not used. Each image is wrapped by createImage and appended as the last
		// flipper child.
		addView(createImage(image));
	}

	@Override
	public void addAt(String image, int index, String id) {

	}

	@Override
	public void removeAll() {
		// Flipping stops first. Then every child view is removed, each image widget is cleaned up,
		// and the list is emptied.
		stopFlipping();
		removeAllViews();
		for (KonyImage imageView : images) {
			imageView.cleanup();
		}
		images.clear();
	}

	@Override
	public void removeAt(int index) {
		// Removes only the flipper child. The images list keeps its entry until removeAll runs.
		removeViewAt(index);
	}

	@Override
	public void setDataAt(String data, int index) {

		if (data == null) {
			return;
		}
		// Expects the child at index to be a LinearLayout whose first child is the image widget.
		LinearLayout child = (LinearLayout) this.getChildAt(index);
		KonyImage image = (KonyImage) child.getChildAt(0);
		image.setImageUri(data);
	}

	@Override
	public void setFocusedIndex(int index) {
		// Does nothing when the index is already shown or falls outside 0 to childCount − 1.
		if (index == getDisplayedChild()) {
			return;
		}
		if (index > getChildCount() - 1 || index < 0) {
			return;
		}
		
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "setFocusedIndex focusedIndex is " + index);
        setDisplayedPosition(index);
	}
	
	// steps one child at a time towards the requested position
	private void setDisplayedPosition(int position) {
        // Any automatic flipping stops before stepping, so the timer cannot move the strip during
        // the loop.
        this.stopFlipping();
        boolean continueFlipping = true;
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "1 setSelection position as " + position);
        
        int displayed = this.getDisplayedChild();
        // The direction is fixed once. For example, with child 1 shown and position 3, the loop
        // calls showNext twice and then stops.
        boolean down = position < displayed;
        
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "2 setSelection position as " + position);
        while (continueFlipping) {
            if (position == this.getDisplayedChild())
                continueFlipping = false;
            
            else {
                // Calls the superclass directly, so the direction field cannot reverse a step.
                if (down)
                    super.showPrevious();
                else
                    super.showNext();
            }
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "setSelection continueFlipping for "
                    + this.getDisplayedChild() + "  " + continueFlipping);
        }
        
        this.stopFlipping();
    }

	@Override
	public int getFocusedItemIndex() {
		return this.getDisplayedChild();
	}

	@Override
	public void setFocus() {
		// Focusable in touch mode is turned on only for the requestFocus call, so focus can be
		// taken while in touch mode.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public void setOnFocusSkin(KonySkin skinInfo) {
		this.onFocusSkin = skinInfo;
	}

	@Override
	public void setOffFocusSkin(KonySkin skinInfo) {
		this.offFocusSkin = skinInfo;
	}

	@Override
	public void applySkin(boolean isPressed) {

		boolean focusSkin;
		KonySkin skin = null;

		// The focus skin is applied only while the off-focus skin is shown. The off-focus skin is
		// applied on every request, so an off-focus skin set just before (as LuaHImageStrip does)
		// shows.
		if (!focused && isPressed) {
			focusSkin = true;
			skin = onFocusSkin;
		} else if (!isPressed) {
			focusSkin = false;
			skin = offFocusSkin;
		} else {
			return;
		}
		// applySkin and the gesture callbacks both end in applyBackgroundSkin through this helper.
		applySkinToView(KonySlotView.this, skin, focusSkin);
	}

	@Override
	public void invalidateLayout() {
	}

	private void applyBackgroundSkin(KonySkin skin, boolean focused) {
		// The flag is recorded even when the skin is null, so applySkin follows the last request
		// made.
		this.focused = focused;
		if (skin == null) {
			return;
		}
		Drawable drawable = null;
		Drawable border = null;
		drawable = skin.generateBackgroundDrawable();
		border = skin.generateBorderDrawable();

		if (border != null && drawable != null) {
			// The border lies under the background. The background layer is inset by the border
			// width on each side, so the border shows as a frame around it.
			LayerDrawable layerDr = new LayerDrawable(new Drawable[] { border, drawable });
			layerDr.setLayerInset(1, skin.getBorderWidth(), skin.getBorderWidth(), skin.getBorderWidth(),
					skin.getBorderWidth());
			drawable = layerDr;
		}

		// When either drawable is missing, only the background drawable is set. If that is null,
		// the background is cleared.
		this.setBackgroundDrawable(drawable);
	}

	public static void applySkinToView(KonySlotView itemView, KonySkin skin, boolean focusSkin) {
		itemView.applyBackgroundSkin(skin, focusSkin);
	}

	@Override
	public void setOnClickHandler(View.OnClickListener listener) {

	}

	@Override
	public void cleanup() {
		// Cleanup stops flipping and releases every image through removeAll.
		removeAll();
	}

	@Override
	public void setSpacing(int spacing) {

	}
}
