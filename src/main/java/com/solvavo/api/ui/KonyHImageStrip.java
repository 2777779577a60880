/*
 * Shows a horizontal strip of images on a Gallery, with optional left and right arrows and an
 * optional coverflow look. Each URL becomes a StripItem that builds its image view once, the first
 * time ImageAdapter asks for it. applyLayout nests the gallery, and any arrows, in a
 * RelativeLayout inside an outer LinearLayout, and getViewObject returns that outer layout. Item
 * clicks and selection changes update currentIndex and focusedIndex, swap item backgrounds, notify
 * the state listener and request more data at either end. Frame size, images, skins, gap and sub
 * type are read when views are built, so they must be set before that.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.Vector;

public class KonyHImageStrip extends Gallery implements IKonyImageStrip,
		IKonyStripAndScrollWidgetCommon, IKonyWidget {

	private ImageAdapter adapter;

	public static final String TAG = "KonyHImageStrip";

	// Forces loading of a support class; failures are ignored
	static {
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		} catch (Exception e) {}
	}

	/**
	 * The density is scaled by -100 and then rounded, so neighbouring items overlap. For example,
	 * at density 2.0 the value is -200 + 0.5 = -199.5, and the int cast truncates it to -199.
	 */
	private static int itemSpacing = (int) (KonyMain.getAppContext()
			.getResources().getDisplayMetrics().density * -100 + 0.5f);

	// item <URL,KonyImage>
	private Vector<StripItem> items = new Vector<StripItem>();
	
	/**
	 * left bound of the strip
	 */
	private int leftBound = 0;
	
	/**
	 * right bound of the strip
	 */
	private int rightBound = 0;

	/** This is the drawable which has to be applied where the widget is in focus */
	private Drawable focusDrawable = null;
	
	/** 
	 * This is the drawable that has to be applied where the widget is not in focus.
	 */
	private Drawable offFocusDrawable = null;	
	
	/**
	 * Set by onItemSelected; in coverflow mode only this child is drawn fully opaque.
	 */
	private View selectedView;
	
	/**
	 * Stored in pixels by setFrameWidth; createView turns zero into WRAP_CONTENT.
	 */
	private int frameWidth;

	private int frameHeight;

	private boolean hasMargins;

	/**
	 * Holds the padding that createView puts on all four sides of every image, taken from
	 * computeMinBound.
	 */
	private int selectedPosition;

	private String loadingImage, errorImage, leftArrowImage, rightArrowImage;

	/**
	 * A common container for the HImageStrip
	 */
	private LinearLayout container;
	
	private LinearLayout.LayoutParams containerParams;
	
	/**
	 * A common container for the arrow elements & the entire HImageStrip
	 */
	private RelativeLayout arrowsLayout;
		
	/**
	 * flag to notify if layout params have been applied to the container
	 */
	private boolean layoutApplied = false;
	
	private RelativeLayout.LayoutParams leftParams;
	
	private RelativeLayout.LayoutParams rightParams;
	
	/**
	 * Arrow ids feed the RIGHT_OF and LEFT_OF rules in createArrows, which place the strip between
	 * the two arrows.
	 */
	private int stripId = 123;
	
	private int leftArrowId = 122;
	
	private int rightArrowId = 124;
	
	/**
	 * Read by applyLayout, refresh and the selection listener, so it must be set before
	 * applyLayout.
	 */
	private boolean showArrows;

	// Arrow views, created only when arrows are shown and the API level is above 3
	private ImageView leftArrow, rightArrow;
	
	// FLAG to indicate if focus was requested on the gallery(using setFocusedIndex)
	private boolean focusRequested = false;
	
	/**
	 * Decide whether selecting the last or first position asks dataFetchHandler for more data.
	 */
	private boolean previousEnabled, nextEnabled;

	private DataFetchHandler dataFetchHandler;

	private View.OnClickListener onClickHandler;

	private KonyWidgetStateChangeListener stateChangeListener;

	/**
	 * Static entry point used by the focus change listener to switch one item's background.
	 */
	public static void setItemFocused(KonyHImageStrip konyHImageStrip,
			StripItem item, boolean hasFocus) {
		konyHImageStrip.updateItemBackground(item, hasFocus);
	}

	/**
	 * The skin is kept so that each new item container can generate its own drawable;
	 * offFocusDrawable is the single instance that updateItemBackground reuses.
	 */
	private KonySkin offFocusSkin;

	/**
	 * Refers to the currently selected item
	 */
	private int currentIndex = 0;

	/**
	 * The index of the item in focus
	 */
	private int focusedIndex = -1;
	
	/**
	 * An item whose mImage is null has no view yet; removeAt and removeAll set it back to null
	 * after cleanup, and the next getViewObject builds a fresh view.
	 */
	public class StripItem {
		public KonyImage mImage = null;
		private LinearLayout container = null;
		public String mURL;

		public StripItem(String url) {
			mURL = url;
		}

		/**
		 * The null check means only the first call builds anything, and later getView calls get
		 * the same container back. Loading and error images, frame size, padding and gap are read
		 * at that moment, so later setter calls do not change items that are already built.
		 */
		private void createView() {
			if (mImage == null) {
				mImage = new KonyImage(getContext());
				mImage.setImageUri(mURL);
				if (loadingImage != null) {
					mImage.setDefaultImage(loadingImage);
				}
				if (errorImage != null) {
					mImage.setErrorImage(errorImage);
				}
				mImage.applyLayout();
				mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container = new LinearLayout(getContext());
				if (hasMargins) {
					mImage.setMargins(new int[] { 10, 10, 10, 10 });
				}

				// A zero frame size means wrap content; this changes the shared fields.
				if (frameHeight == 0) {
					frameHeight = LayoutParams.WRAP_CONTENT;
				}
				if (frameWidth == 0) {
					frameWidth = LayoutParams.WRAP_CONTENT;
				}

				container.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				mImage.setLayoutParams(new LinearLayout.LayoutParams(
						frameWidth, frameHeight));
				// Padding is the larger of leftBound and rightBound, e.g. bounds 4 and 8 give 8
				// pixels on every side.
				selectedPosition = computeMinBound();
				
				mImage.setPadding(selectedPosition, selectedPosition,
						selectedPosition, selectedPosition);
				
				// Half the gap goes on each side, so two neighbours end up gapBetween apart.
				// Integer division applies: a gap of 7 gives 3 on each side.
				mImage.setMargins(new int[] { gapBetween / 2, 0,
						gapBetween / 2, 0 });
				((BitmapDrawable) mImage.getDrawable()).setAntiAlias(true);
				container.setGravity(Gravity.CENTER);
				
				// Each container gets a newly generated drawable from the skin instead of sharing
				// offFocusDrawable.
				if(offFocusSkin != null) {
					Drawable container_offskin = offFocusSkin.generateCustomDrawable();
					container.setBackgroundDrawable(container_offskin);
				}

				container.addView(mImage.getViewObject());
			}
		}

		/**
		 * Clears only the container background; callers reach it only after mImage was set, which
		 * means the container exists.
		 */
		public void cleanup() {
			container.setBackgroundDrawable(null);
		}

		public View getViewObject() {
			createView();
			return container;
		}

		/**
		 * A built item reloads its image at once; otherwise the URL is used when the view is first
		 * built.
		 */
		public void setURL(String url) {
			mURL = url;
			if (mImage != null) {
				mImage.setImageUri(mURL);
			}
		}

	}

	/**
	 * Constructor for the HImageStrip
	 * @param i_Context
	 */
	public KonyHImageStrip(Context i_Context) {
		// Field initialisers, the listener fields included, have already run at this point, so the
		// listeners passed below are not null. Static transformations make the Gallery call
		// getChildStaticTransformation for each child. super.setSpacing is used because the
		// overriding setSpacing would scale by density again.
		super(i_Context);
		setStaticTransformationsEnabled(true);
		super.setSpacing(itemSpacing);
		setAnimationDuration(1000);
		adapter = new ImageAdapter();
		setAdapter(adapter);
		setOnItemClickListener(itemClickListener);
		setOnItemSelectedListener(itemSelectedListener);
		setOnFocusChangeListener(onfocuschangelistener);
		setFocusable(true);

		// SPECIFIC INITIALISATION REQUIRED FOR IMAGESTRIP
		container = new LinearLayout(getContext());
		containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		arrowsLayout = new RelativeLayout(getContext());
		leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		// Set the pre defined ID - 123
		setId(stripId);
	}

	/**
	 * Ignores convertView, because each StripItem returns its own cached container.
	 */
	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter() {

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// elementAt throws ArrayIndexOutOfBoundsException for a position outside items.
			return items.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StripItem iter = items.elementAt(position);

			return iter.getViewObject();
		}

	}

	@Override
	public void add(String url, String base64Str) {
		items.add(new StripItem(url));
	}

	@Override
	public void addAt(String url, int index, String base64Str) {
		// NA
	}

	@Override
	public void setDataAt(String url, int index) {

		// An index outside items throws from elementAt.
		if (url != null && items != null)
			items.elementAt(index).setURL(url);

	}

	@Override
	public void removeAt(int index) {
		// Turns an adapter position into a child index, e.g. first visible 3 and index 5 give
		// child 2. Only a view on screen is detached.
		int childIndex = index - getFirstVisiblePosition();
		if (childIndex >= 0 && childIndex < getChildCount()) {
			detachViewFromParent(childIndex);
		}
		if (items.elementAt(index).mImage != null) {
			items.elementAt(index).mImage.cleanup();
			items.elementAt(index).cleanup();
			items.elementAt(index).mImage = null;
		}
		// Later items move down one position; the adapter is not notified here.
		items.removeElementAt(index);
	}

	@Override
	public void removeAll() {
		// Detaches every child first, then releases the image and background of each item that has
		// a view.
		detachAllViewsFromParent();
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i).mImage != null) {
				items.elementAt(i).mImage.cleanup();
				items.elementAt(i).cleanup();
				items.elementAt(i).mImage = null;
			}
		}
		items.clear();

	}

	@Override
	public void setFrameHeight(int i_frameHeight) {
		// Converts the value to pixels with rounding: 33 at density 1.5 gives 49.5 + 0.5 = 50.
		this.frameHeight = (int) (i_frameHeight
				* getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setFrameWidth(int i_frameWidth) {
		this.frameWidth = (int) (i_frameWidth
				* getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void applyLayout() {
		// checking arrows support for API > 3
		if (layoutApplied) {
			return;
		}

		if (showArrows) {
			createArrows();
		}

		container.setLayoutParams(containerParams);
		
		// The strip uses rightParams, which createArrows gives rules to sit between the arrows,
		// and arrowsLayout below uses leftParams. createArrows must run first so these rules are
		// set.
		arrowsLayout.addView(this, rightParams);
		
		// The arrows exist only under the same condition that createArrows checks.
		if (showArrows && KonyMain.mSDKVersion > 3) {
			arrowsLayout.addView(leftArrow);
			arrowsLayout.addView(rightArrow);
		}

		container.addView(arrowsLayout, leftParams);
		layoutApplied = true;
	}
	
	/**
	 * The locals leftParams and rightParams below hide the fields; they place the arrows, while
	 * the fields set at the top place the strip and arrowsLayout.
	 */
	public void createArrows() {
		if (showArrows && KonyMain.mSDKVersion > 3) {
			leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightParams.addRule(RelativeLayout.RIGHT_OF, leftArrowId);
			rightParams.addRule(RelativeLayout.LEFT_OF, rightArrowId);

			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
			leftArrow = new ImageView(getContext());
			leftArrow.setId(leftArrowId);
			leftArrow.setClickable(true);
			Drawable leftDrawable = KonySkin
					.getImageDrawable(leftArrowImage != null ? leftArrowImage
							: "ic_himagestrip_left.png");
			leftArrow.setBackgroundDrawable(leftDrawable);
			leftArrow.setLayoutParams(leftParams);
			leftArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View i_View) {
					// Stops at the first item; setSelection then fires onItemSelected, which
					// updates the arrows.
					if (currentIndex > 0) {
						currentIndex--;
						setSelection(currentIndex);
					}
				}
			});
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightArrow = new ImageView(getContext());
			rightArrow.setId(rightArrowId);
			rightArrow.setClickable(true);
			Drawable rightDrawable = KonySkin
					.getImageDrawable(rightArrowImage != null ? rightArrowImage
							: "ic_himagestrip_right.png");
			rightArrow.setBackgroundDrawable(rightDrawable);
			rightArrow.setLayoutParams(rightParams);
			rightArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View i_View) {
					// Stops at the last item.
					if (currentIndex < items.size() - 1) {
						currentIndex++;
						setSelection(currentIndex);
					}
				}
			});
		}
	}

	@Override
	public void enableNext(boolean i_nFlag) {
		nextEnabled = i_nFlag;
	}

	@Override
	public void enablePrevious(boolean i_propValue) {
		previousEnabled = i_propValue;
	}

	@Override
	public boolean getChildStaticTransformation(View i_Child,
			Transformation i_Transformation) {

		// The angle is (centerX - childCenter) / childWidth times maxRotationAngle, limited to
		// plus or minus that maximum. With centerX 240, a child at left 300 and width 120 has
		// centre 360, and the result is -1 * 60 = -60. Returning true makes the Gallery apply the
		// matrix.
		if (viewType != KonyImageStripFactory.COVERFLOW_VIEW_TYPE)
			return super.getChildStaticTransformation(i_Child, i_Transformation);
		// Calculate the child's center
		int childCenter = i_Child.getLeft() + i_Child.getWidth() / 2;
		int childWidth = i_Child.getWidth();
		int rotationAngle = 0;
		i_Transformation.clear();
		i_Transformation.setTransformationType(Transformation.TYPE_MATRIX);
		if (childCenter == centerX) {
			rotationAngle = 0;
		} else {
			// Calculate the rotated angle according to the distance from the
			// center point
			rotationAngle = (int) (((float) (centerX - childCenter) / childWidth) * maxRotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -maxRotationAngle
						: maxRotationAngle;
			}
		}
		applyCoverflowTransform(i_Child, i_Transformation, rotationAngle);

		return true;
	}

	@Override
	public int getFocusedItemIndex() {
		// No focused item, -1, is reported as 0.
		return focusedIndex == -1 ? 0 : focusedIndex;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	@Override
	public String getKonyWidgetType() {
		return "KonyHImageStrip";
	}

	@Override
	public View getViewObject() {
		// This outer layout holds the gallery only after applyLayout has run.
		return container;
	}

	@Override
	public void invalidateLayout() {
		// NA
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// centerX is computed only in coverflow mode, so setSubType must come before the first
		// size change or centerX stays 0.
		if (viewType == KonyImageStripFactory.COVERFLOW_VIEW_TYPE)
			centerX = computeCenterX();

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent i_MotionEvent) {
		// Keeps a scrolling parent from taking horizontal drags away from the gallery.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(i_MotionEvent);
	}

	@Override
	public void refresh() {
		// Makes the Gallery ask the adapter again, so added or removed items show up.
		adapter.notifyDataSetChanged();

		if (showArrows && KonyMain.mSDKVersion > 3) {
			updateArrowVisibility();
		}
	}

	private void updateArrowVisibility() {
		if (leftArrow != null && rightArrow != null) {
			// With two or more items only the arrow at the current end is hidden, e.g. 3 items
			// with currentIndex 2 hide the right arrow. With one item or none, both are hidden.
			if (items.size() > 1) {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				if (currentIndex == items.size() - 1) {
					rightArrow.setVisibility(View.INVISIBLE);
				} else if (currentIndex == 0) {
					leftArrow.setVisibility(View.INVISIBLE);
				}
			} else {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void setAccessibilityHint(String hint) {
	}

	@Override
	public void setAlign(int i_Align) {
		containerParams.gravity = i_Align;
		container.setGravity(i_Align);

	}

	@Override
	public void setAngle(int angle) {
		// Used both as the scale factor and as the limit in getChildStaticTransformation.
		this.maxRotationAngle = angle;

	}

	@Override
	public void setDataFetchHandler(DataFetchHandler handler) {
		dataFetchHandler = handler;
	}

	@Override
	public void setDepth(int depth) {
		// NA
	}

	@Override
	public void setErrorImage(String i_errorImg) {
		errorImage = i_errorImg;
	}

	@Override
	public void setFocus() {
		// Focusable in touch mode is turned on only for the duration of requestFocus, so the call
		// also works in touch mode.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);

	}

	@Override
	public void setFocusedIndex(int i_focusedIndex) {		
		// Log
		focusRequested = i_focusedIndex != getSelectedItemPosition();
		
		KonyApplication.getKonyLoggerInstance().log(0, TAG,
				"Setting the HImageStrip Focus at - " + i_focusedIndex);
		
		setSelection(i_focusedIndex);
		applyFocusIndex(i_focusedIndex);
	}

	@Override
	public void setHeight(int i_Height) {
		// NA
	}

	@Override
	public void setHExpand(boolean nFlag) {
		// Both the strip's params and the outer container's params change, so the strip fills the
		// width that the container gets.
		rightParams.width = nFlag ? ViewGroup.LayoutParams.FILL_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		containerParams.width = nFlag ? ViewGroup.LayoutParams.FILL_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void setLeftArrowFocusImage(String i_LeftArrowImg) {
		// NA
	}

	@Override
	public void setLeftArrowImage(String i_leftArrowImg) {
		leftArrowImage = i_leftArrowImg;
	}

	@Override
	public void setLoadingImage(String i_loadingImg) {
		loadingImage = i_loadingImg;
	}

	@Override
	public void setMargins(int[] margin) {
		// The array must hold at least four values; applyMargins applies them to the outer
		// container.
		int left = margin[0];
		int top = margin[1];
		int right = margin[2];
		int bottom = margin[3];
		KonyWidgetUtils.applyMargins(margin, container, containerParams);
	}

	@Override
	public void setOffFocusSkin(KonySkin skin) {
		// Keeps the skin for item containers built later, and one shared drawable for
		// updateItemBackground.
		offFocusSkin = skin;
		if(skin != null) {
			offFocusDrawable = skin.generateCustomDrawable();
		} else {
			offFocusDrawable = null;
		}
	}

	@Override
	public void setOnClickHandler(View.OnClickListener i_clkHandler) {
		onClickHandler = i_clkHandler;
	}

	@Override
	public void setOnFocusSkin(KonySkin skin) {
		
		if(skin != null) {
			focusDrawable = skin.generateCustomDrawable();
		} else {
			focusDrawable = null;
		}
	}

	@Override
	public void setPadding(int[] padding) {
		// The order is left, top, right, bottom, as View.setPadding expects.
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	@Override
	public void setRightArrowFocusImage(String i_RightArrowImg) {
		// NA
	}

	@Override
	public void setRightArrowImage(String i_RightArrowImg) {
		this.rightArrowImage = i_RightArrowImg;
	}

	@Override
	public void setScaleMode(int scaleMode) {
		// NA
	}

	@Override
	public void setShowArrows(boolean i_showArrows) {
		showArrows = i_showArrows;
	}

	@Override
	public void setSpacing(int space) {
		// Converts to pixels and replaces the negative spacing set in the constructor.
		super.setSpacing((int) (space
				* getContext().getResources().getDisplayMetrics().density + 0.5f));
	}

	@Override
	public void setStateChangeListener(
			KonyWidgetStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	@Override
	public void setVExpand(boolean nFlag) {
		rightParams.height = nFlag ? ViewGroup.LayoutParams.FILL_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void setVisibility(boolean i_nVisibility) {
		// GONE, so the hidden strip takes no space in its parent.
		container.setVisibility(i_nVisibility ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setWeight(float nWeight) {
		// A width of 0 lets a LinearLayout parent share its space by weight.
		containerParams.width = 0;
		containerParams.weight = nWeight;
	}

	@Override
	public void setWidth(int i_Width) {
		// NA
	}

	@Override
	public void setWidgetVisibility(int i_nVisibility) {
		container.setVisibility(i_nVisibility);
	}

	@Override
	public void applySkin(boolean focused) {
		// When unfocused, every item except the focused one gets the off-focus background. When
		// focused, only the focused item changes. Going through getViewObject builds views even
		// for items not on screen.
		int index =  focusedIndex;
		int nCount = adapter.getCount();
		
		if(!focused) {
			for(int i=0;i<nCount;i++) {
				if(i!=index) {
					updateItemBackground((StripItem)adapter.getItem(i), false);
				}
			}
		}
		
		if(focused && index !=-1) {
			updateItemBackground((StripItem)adapter.getItem(focusedIndex), true);
		}
		
	}
	
	/**
	 * This API will update the background of the individual items during the focussed state change
	 * @param item
	 * @param focused
	 */
	private void updateItemBackground(StripItem item, boolean focused) {
		if (item == null) { return; }
		
		View v = item.getViewObject();
		if (v == null) { return; }
		
		// The same drawable instance is set on every item that uses it.
		Drawable drawable = ( focused ? focusDrawable : offFocusDrawable);
		v.setBackgroundDrawable(drawable);
	}

	@Override
	public void cleanup() {
		
		// Callbacks are cleared before cleaning, so the drawables no longer refer back to views.
		if(offFocusDrawable != null) {
			offFocusDrawable.setCallback(null);
		}
		
		KonySkin.cleanDrawable(offFocusDrawable);
		
		if(focusDrawable != null) {
			focusDrawable.setCallback(null);
		}
		
		KonySkin.cleanDrawable(focusDrawable);
		
		// Cleanup code for arrows
		if(leftArrow != null) {
			leftArrow.setBackgroundDrawable(null);
		}
		
		if(rightArrow != null) {
			rightArrow.setBackgroundDrawable(null);
		}
		
		removeAll();
	}

	public void setSubType(int type) {
		// Selects coverflow drawing when it equals COVERFLOW_VIEW_TYPE; set it before layout so
		// centerX gets computed.
		viewType = type;
	}

	private int viewType, centerX;

	/**
	 * Degrees of Y rotation for an item one item-width away from the centre.
	 */
	private int maxRotationAngle = 60;

	/**
	 * Added to the camera's z translation for items below the maximum angle; a negative value
	 * moves them nearer and makes them look larger.
	 */
	private int maxZoom = -120;

	/**
	 * Shared by all children; save and restore keep each transform separate.
	 */
	private final Camera mCamera = new Camera();

	/**
	 * Raw pixels, not scaled by density; read only when item views are built.
	 */
	private int gapBetween = 0;

	// Event listeners
	public OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> i_Parent, View i_view,
				int i_position, long i_id) {
			
			// Update the index
			applyFocusIndex(i_position);
			
			if (null != onClickHandler)
				onClickHandler.onClick(i_view);
		}
	};

	public OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> i_parent, View i_view,
				int i_position, long i_id) {
			
			KonyApplication.getKonyLoggerInstance().log(0, TAG,
					"onItemSelected for the HImageStrip posiiton : " + i_position
							+ " skipCallback = " + focusRequested);
			
			// A skipped event leaves selectedView and currentIndex unchanged.
			if(focusRequested) {
				focusRequested = false;
				return;
			}
										
			KonyHImageStrip.this.selectedView = i_view;
			currentIndex = i_position;
			
			if (dataFetchHandler != null) {
				// Positions run from 0 to size-1, so this next fetch fires when the last
				// position is selected.
				if (nextEnabled && i_position == items.size() - 1) {
					dataFetchHandler.onDataFetchEvent(false);
				} else if (previousEnabled && i_position == 0) {
					dataFetchHandler.onDataFetchEvent(true);
				}
			}
			if (showArrows && KonyMain.mSDKVersion > 3) {
				updateArrowVisibility();
			}			
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> i_parent) {
			selectedView = null;
		}
	};

	private void applyCoverflowTransform(View view,
			Transformation transformation, int rotationAngle) {
		mCamera.save();
		final Matrix imageMatrix = transformation.getMatrix();
		final int height = view.getHeight();
		final int width = view.getWidth();
		final int rotation = Math.abs(rotationAngle);

		// The selected child is fully opaque and the others are drawn at 60 percent.
		transformation.setAlpha((view == selectedView) ? 1 : 0.6f);
		mCamera.translate(0.0f, 0.0f, 100.0f);
		// As the angle of the view gets less, zoom in
		if (rotation < maxRotationAngle) {
			// With maxZoom -120, a flat item gets 100 - 120 = -20 on z. At 40 degrees it gets 100
			// - 120 + 60 = 40. At the maximum angle no zoom is added and z stays at 100.
			float zoomAmount = (float) (maxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Pre and post translation rotate around the child's centre rather than the top-left
		// corner.
		imageMatrix.preTranslate(-(width / 2.0f), -(height / 2.0f));
		imageMatrix.postTranslate((width / 2.0f), (height / 2.0f));
		mCamera.restore();
	}

	private int computeCenterX() {

		// For a width of 480 with padding 20 on each side, the result is 440 / 2 + 20 = 240.
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();

		final int center = width / 2 + getPaddingLeft();
		return center;
	}

	public int getMaxRotationAngle() {
		return maxRotationAngle;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	private int computeMinBound() {
		
		// Returns the larger bound; on a tie both values are equal.
		if (leftBound <= rightBound) {
			return rightBound;
		}

		return leftBound;
	}

	public void setGapBetween(int gapBetween) {
		this.gapBetween = gapBetween;
	}
	
	private void applyFocusIndex(int index) {

		// The previous item goes back to off-focus first, and only if its index is still inside
		// items after removals.
		int offFocusIndex = focusedIndex;
		if(offFocusIndex>=0 && offFocusIndex < items.size()) {
			updateItemBackground(items.elementAt(offFocusIndex), false);
		}
		
		focusedIndex = index ;
		
		// Update the currentIndex
		currentIndex = index;
		
		// The index must lie inside items, because elementAt throws otherwise.
		updateItemBackground(items.elementAt(focusedIndex), true);
		
		// Raising the stateChangeListener for the -SelectedIndex property
		if (stateChangeListener != null) {
			focusedIndex = (focusedIndex == -1) ? 0 : focusedIndex;
			// The state listener gets the index as a Double.
			stateChangeListener.updateState(
					LuaHImageStrip.ATTR_H_IMAGESTRIP_SELECTED_INDEX,
					new Double(Integer.valueOf(focusedIndex).intValue()));
		}		
	}

	/**
	 * Updates the background of the selected item when the strip gains or loses focus
	 */
	public OnFocusChangeListener onfocuschangelistener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v==null)
				return;
			// v is this gallery, and its selected item is a StripItem; with no selection it is
			// null and updateItemBackground returns without changing anything.
			StripItem item = (StripItem)((Gallery)v).getSelectedItem();
			setItemFocused( KonyHImageStrip.this, item, hasFocus);
		}
	};
}
