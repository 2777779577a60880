/*
 * Shows a horizontal strip of images as an Android Gallery, wrapped in a RelativeLayout that can
 * put left and right arrows around it, all inside an outer LinearLayout that callers place in the
 * screen. Each ImageItem builds its own image view and holder layout lazily when the adapter asks
 * for it, and rebuilds them after a layout pass marks them dirty. Selection is tracked twice:
 * currentPosition follows the Gallery's selection and the arrow clicks, while selectedIndex
 * changes only on an item click or setFocusedIndex and drives the focus backgrounds and the state
 * listener. In the coverflow subtype, every child gets a per-frame rotation, depth and alpha based
 * on how far its centre is from the strip's centre.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.KonyAppConfig;

import java.util.Vector;

public class KonyHImageStrip2 extends Gallery implements IKonyFlexWidget,
IKonyImageStrip, IKonyStripAndScrollWidgetCommon, FlexGreedyInterface { 

	/**
	 * The adapter reads items directly, so an item's index in items is its Gallery position.
	 */
	private ImageAdapter dataAdapter;
	public static final String TAG = "KonyHImageStrip2";
	private Vector<ImageItem> items = new Vector<ImageItem>();
	private int itemWidth = 0, itemHeight = 0;

	private Drawable focusDrawable = null;
	private Drawable offFocusDrawable = null;
	private int currentPosition = 0;
	private KonyWidgetStateChangeListener stateChangeListener;
	/**
	 * The index highlighted by a click or by setFocusedIndex; -1 means none, and removeAt and
	 * removeAll keep it consistent.
	 */
	private int selectedIndex = -1;
	/**
	 * The view last reported by onItemSelected; the coverflow transform draws only this child at
	 * full alpha.
	 */
	private View focusedView;
    /**
     * Lets applyLayout build the view tree only once; invalidateLayout clears it to force a
     * rebuild.
     */
    private boolean layoutApplied = false;
	public static int IMAGE_SCALE_MODE_CROP = 1;
	public static int IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO = 2;
	public static int IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS = 3;
	private int scaleMode = IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO;
	private boolean useItemMargins;
	private LinearLayout container ;
	private LinearLayout.LayoutParams containerParams ;
	private RelativeLayout arrowsLayout;
	private RelativeLayout.LayoutParams arrowsRowParams;
	private RelativeLayout.LayoutParams galleryParams;
	private boolean showArrows;
	private String leftArrowImage;
	private String rightArrowImage;
	private String leftArrowFocusImage;
	private String rightArrowFocusImage;
	private ImageView leftArrowView;
	private ImageView rightArrowView;
	private View.OnClickListener onClickHandler;
	private int frameWidth;
	private int frameHeight;
	private String loadingImage;
	private String errorImage;
	private KonySkin offFocusSkin;
	/**
	 * When true, the next onItemSelected is consumed and cleared without updating any state.
	 */
	private boolean skipCallback = false;
	private DataFetchHandler dataFetchHandler;
	private boolean nextEnabled;
	private boolean previousEnabled;
	private int galleryId = 123;
	private static int defaultSpacing;
	static {
		float scale = KonyMain.getAppContext().getResources()
				.getDisplayMetrics().density;
		// Converts the dp spacing to pixels with rounding. For example, density 2.0 gives -200 +
		// 0.5 = -199.5, and the int cast truncates toward zero to -199.
		defaultSpacing = (int) (-100 * scale + 0.5f);
	}
	private int leftArrowId = 122; 
	private int rightArrowId = 124;
	private int gap = 0;
    private int viewType;
    private int centerX;
    private int itemPadding;
	
	public KonyHImageStrip2(Context context) {
		super(context);
		// Without this, the Gallery never calls getChildStaticTransformation, and the coverflow
		// effect would not be applied.
		setStaticTransformationsEnabled(true);
		 // The default is already in pixels, so it goes to the Gallery's setSpacing directly rather
		 // than to the overridden one, which converts from dp.
		 super.setSpacing(defaultSpacing);
		setAnimationDuration(1000);
		dataAdapter = new ImageAdapter();
		setAdapter(dataAdapter);
		setOnItemClickListener(itemClickListener);
		setOnItemSelectedListener(itemSelectedListener);
		setOnFocusChangeListener(onfocuschangelistener);
		setFocusable(true);
		// The outer container is what getViewObject returns. applyLayout nests arrowsLayout inside
		// it, and this Gallery inside arrowsLayout.
		container = new LinearLayout(this.getContext());
		containerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowsLayout = new RelativeLayout(this.getContext());
		arrowsRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		galleryParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The fixed ids 122, 123 and 124 let the RelativeLayout rules in createArrows place the
		// gallery between the two arrows.
		setId(galleryId);
	}

    private void applyCoverflowTransform(View itemView, Transformation t, int rotationDistance) {
        // Rotation angle from current rotation distance
        final int rotationAngle = rotationDistance;

        // Zoom
        camera.save();
        final Matrix imageMatrix = t.getMatrix();
        float alpha ;
        // Only the selected child is opaque; every other child is drawn at 0.6 alpha.
        if (itemView == this.focusedView) {
            alpha = (float) 1.0;
        }
        else {
            alpha = (float) 0.6;
        }
        
        t.setAlpha(alpha);
        final int rotationAngleAbs = Math.abs(rotationAngle);
        // Every child is pushed back by 100 first. Children whose angle is below the cap get the
        // extra zoom term on top: with maxZoom -120, the centre child (angle 0) nets 100 - 120 =
        // -20, and an angle of 40 nets 100 + (-120 + 60) = -40. A child at exactly the cap keeps
        // only the 100.
        camera.translate(0.0f, 0.0f, 100.0f);
        if (rotationAngleAbs < maxRotationAngle) {
            float zoomAmount = (float) (maxZoom + (rotationAngleAbs * 1.5));
            camera.translate(0.0f, 0.0f, zoomAmount);
        }
        camera.rotateY(rotationAngle);
        // The camera state is saved before this and restored after, so each child's translation
        // starts from a clean camera and does not build up.
        camera.getMatrix(imageMatrix);
        // Rotation is made about the child's centre: shift to the origin before the camera matrix,
        // then shift back after.
        imageMatrix.preTranslate(-(itemView.getWidth() / 2.0f), -(itemView.getHeight() / 2.0f));
        imageMatrix.postTranslate(itemView.getWidth() / 2.0f, itemView.getHeight() / 2.0f);
        camera.restore();
    }
	public OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "onItemSelected for the HImageStrip posiiton : " + position + " skipCallback = "+skipCallback);
			if (skipCallback) {
				skipCallback = false;
				return ;
			}
			focusedView = view;
			currentPosition = position;
			
            // Fetches fire only when a handler is set. Next wins over previous, so with one item
            // and both flags on, only onDataFetchEvent(false) runs.
            if (dataFetchHandler != null){
            	// The position is compared with items.size() - 1, the last index. Previous
            	// fetch fires when position 0 is selected with previousEnabled.
            	if (nextEnabled && position == items.size() - 1){
            		dataFetchHandler.onDataFetchEvent(false);
            	}else if(previousEnabled && position == 0){
            		dataFetchHandler.onDataFetchEvent(true);
            	}
            	
            }

			// The arrows exist only when SDK > 3, matching the guard in createArrows, so
			// visibility is updated under the same condition.
			if (showArrows && KonyMain.mSDKVersion > 3) {
				updateArrows();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			focusedView = null;
		}

	};

	public OnFocusChangeListener onfocuschangelistener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean isFocused) {
			if (null == view)
				return;
			// The listener is registered on this Gallery, so the cast gets back this strip, and
			// only its current Gallery selection gets the focus or off-focus background.
			final ImageItem forElement = (ImageItem) ((Gallery) view)
					.getSelectedItem();
			setItemBackground(forElement, isFocused);
		}
	};
	
	/**
	 * Caps the coverflow rotation in degrees. applyCoverflowTransform also compares against it to
	 * decide whether the zoom term applies.
	 */
	private int maxRotationAngle = 60;
	private int maxZoom = -120;
	private int computeCenterX() {
        // The centre of the area inside the padding. For example, width 500 with left padding 20
        // and right padding 40 gives 440 / 2 + 20 = 240.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }
private final Camera camera = new Camera();
	public class ImageAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored: each item keeps and returns its own holder layout, built or
			// rebuilt on demand by refreshImage.
			return items.elementAt(position).getViewObject();

		}

		@Override
		public Object getItem(int position) {
			return items.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return items.size();
		}
	}

	public ImageAdapter getDataAdapter() {
		return dataAdapter;
	}

	/**
	 * Null items, and items whose view is not built, are skipped.
	 */
	private void setItemBackground(ImageItem elem, boolean isFocused) {

		if (null == elem)
			return;

		final View v = elem.getViewObject();
		if (null == v)
			return;
		
		if (isFocused){
			 
			v.setBackgroundDrawable(focusDrawable);
		}else{
			 
			v.setBackgroundDrawable(offFocusDrawable);
		}
	}

	/**
	 * Only items that already have an image are flagged. The others are built fresh on their next
	 * getViewObject anyway.
	 */
	private void markItemsDirty() {
		for (int index = 0; index < items.size(); index++) {

			if (items.elementAt(index).image != null) {
				items.elementAt(index).imageDirty = true;
			}
		}
	}

	@Override
	public long getPreferredWidth() {
		return KonyAppConfig.getFlexConfig("HImageStripWidth");

	}

	@Override
	public long getPreferredHeight() {
		return KonyAppConfig.getFlexConfig("HImageStripHeight");
	}

	@Override
	public void applyLayout() {
		
		// Later calls do nothing until invalidateLayout clears the flag, so flags set after the
		// first layout, such as showArrows, need invalidateLayout to take effect.
		if(layoutApplied){
			return;
		}
		// Old arrow views are removed before createArrows replaces them, so a rebuild does not
		// leave stale arrows in arrowsLayout.
		if(showArrows){
			if (leftArrowView != null)
				arrowsLayout.removeView(leftArrowView);
			if (rightArrowView != null)
				arrowsLayout.removeView(rightArrowView);
			createArrows();
		}
		
		container.setLayoutParams(containerParams);
		// The indexOfChild checks make re-running this method safe for views that are already
		// attached.
		if (arrowsLayout.indexOfChild(this) == -1){
			arrowsLayout.addView(this, galleryParams);
		}
		
		if (showArrows && KonyMain.mSDKVersion > 3) {
			if (arrowsLayout.indexOfChild(leftArrowView) == -1)
				arrowsLayout.addView(leftArrowView);
			if (arrowsLayout.indexOfChild(rightArrowView) == -1)
				arrowsLayout.addView(rightArrowView);
		}
		
		if (container.indexOfChild(arrowsLayout) == -1)
			container.addView(arrowsLayout, arrowsRowParams);
		
		layoutApplied = true;
	}

	@Override
	public View getViewObject() {
		return container;
	}

	@Override
	public String getKonyWidgetType() {
		return "KonyHImageStrip2";
	}

	@Override
	public void applySkin(boolean isSelect) {

		int currentIndex = selectedIndex;
		int totalItems = dataAdapter.getCount();

		// Unselecting resets every item except the highlighted one. Selecting re-highlights only
		// that item, and does nothing when no index is highlighted.
		if (false == isSelect) {
			for (int i = 0; i < totalItems; i++) {
				if (i == currentIndex)
					continue;
				setItemBackground((ImageItem) dataAdapter.getItem(i), false);
			}
		}else if(currentIndex != -1){
			setItemBackground((ImageItem) dataAdapter.getItem(selectedIndex), true);
		}

	}
	
	@Override
	public void setDataFetchHandler(final DataFetchHandler dataFetchHandler) {
		this.dataFetchHandler = dataFetchHandler;
	}

	@Override
	public void setOnFocusSkin(KonySkin skin) {
		if (skin != null) {
			focusDrawable = skin.generateCustomDrawable();
		} else {
			focusDrawable = null;
		}

	}

	@Override
	public void setStateChangeListener(
			KonyWidgetStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	@Override
	public void add(String url, String accHint) {
		// This only appends to the list and does not notify the adapter; refresh calls
		// notifyDataSetChanged.
		items.add(new ImageItem(url, accHint));
	}

	@Override
	public void addAt(String url, int newIndex, String accHint) {
		if (url == null || items == null)
			return;
		// newIndex follows Vector.add rules, so it may equal the current size to append. Items
		// after it shift up, and selectedIndex is not adjusted here.
		items.add(newIndex, new ImageItem(url, accHint));
	}

	@Override
	public void removeAll() {
		// The Gallery's child views are detached first, so none of them keeps showing an item
		// whose image is released below.
		detachAllViewsFromParent();
		for (int index = 0; index < items.size(); index++) {

			if (items.elementAt(index).image != null) {
				items.elementAt(index).image.cleanup();
				items.elementAt(index).cleanup();
				items.elementAt(index).image = null;
			}
		}
		items.clear();
		// Nothing stays highlighted after clearing; getFocusedItemIndex then reports 0.
		selectedIndex = -1;
	}

	@Override
	public void setFocus() {
		// Focusable-in-touch-mode is turned on only long enough for requestFocus to succeed in
		// touch mode, then restored.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public void removeAt(int index) {
		// The index is an item index; elementAt throws on an out-of-range index. Its view is
		// detached only when it is currently a child.
		int childIndex = index - getFirstVisiblePosition();
		if (childIndex >= 0 && childIndex < getChildCount())
			detachViewFromParent(childIndex);
		if (items.elementAt(index).image != null) {
			items.elementAt(index).image.cleanup();
			items.elementAt(index).cleanup();
			items.elementAt(index).image = null;
		}
		items.removeElementAt(index);
		// Keeps selectedIndex pointing at the same item. For example, with 3 selected, removing 1
		// makes it 2, and removing 3 itself makes it -1.
		if (index == selectedIndex)
			selectedIndex = -1;
		else if (index < selectedIndex)
			selectedIndex--;

	}

	@Override
	public void setDataAt(String url, int index) {
		if (url == null || items == null)
			return;
		// This replaces the URL of an existing item, and it loads the new URL at once only if that
		// item's image is already built.
		items.elementAt(index).setURL(url);

	}

	@Override
	public void setOffFocusSkin(KonySkin skin) {
		offFocusSkin = skin;
		if (skin != null) {
			offFocusDrawable = skin.generateCustomDrawable();
		} else {
			offFocusDrawable = null;
		}
		
	}

	@Override
	public void refresh() {
		
		// Rebuilding the adapter views calls each item's getViewObject, which is where dirty
		// images are recreated.
		dataAdapter.notifyDataSetChanged();

		if (showArrows && KonyMain.mSDKVersion > 3) {
			updateArrows();
		}
	}

	private void updateArrows() {
		if (leftArrowView == null || rightArrowView == null)
			return;

		// With more than one item both arrows show, except at an end. Position 0 hides the left
		// arrow and the last position hides the right one. With 0 or 1 items both are hidden.
		if (items.size() > 1){
			leftArrowView.setVisibility(View.VISIBLE);
			rightArrowView.setVisibility(View.VISIBLE);
			if (currentPosition == items.size() - 1){
				rightArrowView.setVisibility(View.INVISIBLE);
			}else if (currentPosition == 0){
				leftArrowView.setVisibility(View.INVISIBLE);
			}
		}else{
			leftArrowView.setVisibility(View.INVISIBLE);
			rightArrowView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void invalidateLayout() {
		// The order matters: the layout is rebuilt, existing images are flagged dirty, and refresh
		// then has the adapter pull views that recreate those images.
		layoutApplied = false;
		applyLayout();
		markItemsDirty();
		refresh();
	}

	public class ImageItem {
		/**
		 * Null until first built, and set back to null when removeAt or removeAll releases it.
		 */
		public KonyImage2 image = null;
		public String url;
		public String accessibilityHint;
		private boolean imageDirty = false;
		/**
		 * The per-item holder the adapter returns. It shadows the strip's outer container inside
		 * this class.
		 */
		private LinearLayout container = null;
		public ImageItem(String url, String h) {
			
			this.url = url;
                
			if (h != null && h.length()>0) {
				accessibilityHint = h.trim();
			} else accessibilityHint = null;
			
		}

		public void cleanup() {
			// Only called after image was found non-null, and image is created together with this
			// holder, so the holder exists here.
			container.setBackgroundDrawable(null);
		}

		public void setURL(String newUrl) {
			url = newUrl;
			if (image != null) {
				image.setImageUri(newUrl);
			}
		}

		private void refreshImage() {
			if (image != null) {
				// A dirty image is released and rebuilt below, so it picks up the current frame,
				// padding, gap, skin and scale mode settings.
				if (imageDirty) {
					image.cleanup();
					image = null;
				}
			}
			if (image == null) {
				image = new KonyImage2(getContext());
				image.setImageUri(url);
				if(loadingImage != null){
				image.setDefaultImage(loadingImage);
				}
				if(errorImage != null){
					image.setErrorImage(errorImage);
				}
				
				image.applyLayout();
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container = new LinearLayout(getContext());
				
				
				if(useItemMargins){
				image.setMargins( new int[]{ 10, 10, 10, 10});
				}
				// A zero frame size is replaced by WRAP_CONTENT. This changes the fields
				// themselves, so getFrameWidth and getFrameHeight then return that constant.
				if(frameHeight == 0){
					frameHeight = LayoutParams.WRAP_CONTENT;
				}
				if(frameWidth == 0){
					frameWidth = LayoutParams.WRAP_CONTENT;
				}
				container.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				
				image.setLayoutParams(new LinearLayout.LayoutParams(frameWidth,
						frameHeight));
				// Uses the larger of itemWidth and itemHeight as padding on all four sides.
				itemPadding = getMaxItemSize();
				image.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
				// The gap is split across both sides with integer division. A gap of 10 gives 5 +
				// 5, so neighbours are 10 apart; a gap of 7 gives 3 + 3.
				image.setMargins( new int[]{ gap/2, 0, gap/2, 0});
				
				
				
				
				((BitmapDrawable) image.getDrawable()).setAntiAlias(true);
				container.setGravity(Gravity.CENTER);
				if (offFocusSkin != null) {
					container.setBackgroundDrawable(offFocusSkin
							.generateCustomDrawable());
				}
				// The default aspect-ratio mode calls neither method and relies on FIT_CENTER
				// alone.
				if (scaleMode == IMAGE_SCALE_MODE_CROP) {
					image.cropToDimensions();

				} else if (scaleMode == IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS) {
					image.fitToDimensions();

				}
				imageDirty = false;
				container.addView(image.getViewObject());
			}
			// Runs on every call, built or not, so a changed hint reaches the image on the next
			// adapter pass.
			image.setAccessibilityHint(accessibilityHint);
		}

		public View getViewObject() {
			refreshImage();
			return container;
		}
	}

	@Override
	public void setVisibility(boolean flag) {
		// Only the outer container is toggled, and false means GONE rather than INVISIBLE.
		container.setVisibility(flag?VISIBLE:GONE);
	}

	public OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int pos, long id) {

			selectIndex(pos);
			if (onClickHandler != null) {
				onClickHandler.onClick(view);
			}
		}

	};

	private void selectIndex(int selectedIndex) {

		// The previous item loses its highlight before the new one gets it, so at most one item
		// shows the focus background.
		int currentIndex = this.selectedIndex;
		if (currentIndex >= 0) {
			setItemBackground(items.elementAt(currentIndex), false);
		}
		this.selectedIndex = selectedIndex;
		currentPosition = this.selectedIndex;
		setItemBackground(items.elementAt(this.selectedIndex), true);
		if (null != stateChangeListener) {
			// The listener receives the index as a Double, with -1 mapped to 0.
			this.selectedIndex = this.selectedIndex != -1 ? this.selectedIndex : 0;
			stateChangeListener
					.updateState(LuaHImageStrip2.ATTR_H_IMAGESTRIP_SELECTED_INDEX,
							new Double(this.selectedIndex));
		}

	}

	@Override
	public void setAlign(int align) {
		containerParams.gravity = align;
		container.setGravity(align);
	}

	@Override
	public void setWeight(float weight) {
		// A zero width lets the parent LinearLayout size the container from its weight.
		containerParams.width = 0;

		containerParams.weight = weight;
	}

	@Override
	public void setHExpand(boolean flag) {
		// Expanding widens both the gallery inside arrowsLayout and the outer container. Vertical
		// expand changes only the gallery.
		galleryParams.width = flag ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		containerParams.width = flag ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void setVExpand(boolean flag) {
		galleryParams.height = flag ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void setDepth(int depth) {

	}

	@Override
	public void setWidth(int width) {
		containerParams.width = width;
	}

	@Override
	public void setHeight(int height) {
		containerParams.height = height;
	}

	@Override
	public void setAccessibilityHint(String accessibilityHint) {
		if (KonyMain.mSDKVersion > 3) {
			// The value 1 is View.IMPORTANT_FOR_ACCESSIBILITY_YES and 2 is NO. Before API 16 these
			// cannot be set, so a null hint clears the description instead.
			int importantForAccessibility = 0;
			if (accessibilityHint != null) {
				setContentDescription(accessibilityHint);
				if (KonyMain.mSDKVersion >= 16)
					importantForAccessibility = 1;
			} else {
				if (KonyMain.mSDKVersion >= 16) {
					importantForAccessibility = 2;
				} else {
					setContentDescription("");
				}
			}
			if (KonyMain.mSDKVersion >= 16) {
				setImportantForAccessibility(importantForAccessibility);
			}
		}
	}

	@Override
	public void setPadding(int[] padding) {
		// The array order is left, top, right, bottom, and these are passed to View.setPadding on
		// the gallery itself.
		int left = padding[0];
		int top = padding[1];
		int right = padding[2];
		int bottom = padding[3];
		setPadding(left, top, right, bottom);

	}

	@Override
	public void setMargins(int[] margins) {

		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
	
		// Margins go on the outer container, because that is the view callers place in their
		// layout.
		KonyWidgetUtils.applyMargins(margins, container, containerParams);
	}

	@Override
	public void setSpacing(int itemSpacing) {
		// The public spacing is in dp. For example, 10 at density 1.5 gives 15.5, which truncates
		// to 15 pixels.
		super.setSpacing((int) (itemSpacing * getContext().getResources()
                .getDisplayMetrics().density + 0.5f));
	}

	@Override
	public void setFocusedIndex(final int index) {
		// Set before setSelection, when the selection will change, so the resulting onItemSelected
		// is skipped; selectIndex then applies the highlight and notifies the listener itself.
		skipCallback = index != getSelectedItemPosition();
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "Setting the HImageStrip Focus at - " + index);
		setSelection(index);
		selectIndex(index);
	}

	public void setSubType(int type) {
         viewType = type;
	}

	@Override
	public void setWidgetVisibility(int visibility) {
		// Unlike setVisibility(boolean), this sets both the gallery and the outer container.
		setVisibility(visibility);
		container.setVisibility(visibility);
	}

	@Override
	public void setLeftArrowImage(String url) {
		leftArrowImage = url;
	}

	@Override
	public void setRightArrowImage(String url) {
		rightArrowImage = url;
	}

	@Override
	public void setLeftArrowFocusImage(String url) {
		leftArrowFocusImage = url;
	}

	@Override
	public void setRightArrowFocusImage(String url) {
		rightArrowFocusImage = url;
	}

	@Override
	public void setOnClickHandler(OnClickListener clickHandler) {
		onClickHandler = clickHandler;
	}

	public void createArrows()
	{
		// Arrows are built only when enabled and SDK > 3. Otherwise the arrow fields keep their
		// old values.
		if (showArrows && KonyMain.mSDKVersion > 3) {
			arrowsRowParams.addRule(RelativeLayout.CENTER_VERTICAL);
			galleryParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// The gallery is placed between the arrows by id, while each arrow is aligned to its
			// own edge of arrowsLayout.
			galleryParams.addRule(RelativeLayout.RIGHT_OF, leftArrowId);
			galleryParams.addRule(RelativeLayout.LEFT_OF, rightArrowId);
		RelativeLayout.LayoutParams leftArrowViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftArrowViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftArrowViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

		leftArrowView = new ImageView(getContext());
		leftArrowView.setId(leftArrowId);
		leftArrowView.setClickable(true);
		Drawable returnDrawable;
		Drawable returnDrawable1;

		if (leftArrowImage != null) {
			returnDrawable = KonySkin.getImageDrawable(leftArrowImage);
		} else {
			returnDrawable = KonySkin
					.getImageDrawable("ic_himagestrip_left.png");
		}

		if (leftArrowFocusImage != null) {
			// Without a focus image the pressed state reuses the bundled left arrow, so pressing
			// shows no change.
			returnDrawable1 = KonySkin.getImageDrawable(leftArrowFocusImage);
		} else {
			returnDrawable1 = KonySkin
					.getImageDrawable("ic_himagestrip_left.png");
		}

		leftArrowView.setLayoutParams(leftArrowViewParams);
		leftArrowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The click moves one step and stops at 0. setSelection then fires onItemSelected,
				// which updates currentPosition again and refreshes the arrows.
				if (currentPosition > 0) {
					currentPosition--;
					KonyHImageStrip2.this.setSelection(currentPosition);
				}
			}
		});
		StateListDrawable sListDrawable = new StateListDrawable();
		// StateListDrawable matches states in the order they are added, so pressed is checked
		// first and the empty set catches every other state.
		sListDrawable.addState(new int[] { android.R.attr.state_pressed },
				returnDrawable1);
		sListDrawable.addState(new int[] { android.R.attr.state_active },
				returnDrawable);
		sListDrawable.addState(new int[] {}, returnDrawable);
		leftArrowView.setImageDrawable(sListDrawable);

		RelativeLayout.LayoutParams rightArrowViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightArrowViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightArrowViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		rightArrowView = new ImageView(getContext());
		rightArrowView.setId(rightArrowId);
		rightArrowView.setClickable(true);

		if (rightArrowImage != null) {
			returnDrawable = KonySkin.getImageDrawable(rightArrowImage);
		} else {
			returnDrawable = KonySkin
					.getImageDrawable("ic_himagestrip_right.png");
		}

		if (rightArrowFocusImage != null) {
			returnDrawable1 = KonySkin.getImageDrawable(rightArrowFocusImage);
		} else {
			returnDrawable1 = KonySkin
					.getImageDrawable("ic_himagestrip_right.png");
		}
		rightArrowView.setLayoutParams(rightArrowViewParams);
		rightArrowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The right arrow stops at the last index. With an empty list, items.size() - 1 is
				// -1, so the click does nothing.
				if (currentPosition < items.size() - 1) {
					currentPosition++;
					KonyHImageStrip2.this.setSelection(currentPosition);
				}
			}
		});
		sListDrawable = new StateListDrawable();
		sListDrawable.addState(new int[] { android.R.attr.state_pressed },
				returnDrawable1);
		sListDrawable.addState(new int[] { android.R.attr.state_active },
				returnDrawable);
		sListDrawable.addState(new int[] {}, returnDrawable);
		rightArrowView.setImageDrawable(sListDrawable);
		}
		
	}

	@Override
	public void setScaleMode(int mode) {
		scaleMode = mode;
	}

	@Override
	public void setShowArrows(boolean flag) {
		showArrows = flag;
	}

	@Override
	public void setAngle(int angle) {
		maxRotationAngle = angle;
	}

	@Override
	public void setFrameWidth(int width) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
	// Converts dp to pixels with rounding. For example, 100 at density 2.0 gives 200.
	frameWidth =(int) (width*scale + 0.5f);
		
	}

	@Override
	public void setFrameHeight(int height) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		frameHeight = (int) (height*scale + 0.5f);
	}

	@Override
	public void setErrorImage(String image) {
		errorImage = image;
		
	}

	@Override
	public void setLoadingImage(String image) {
		loadingImage = image;
		
	}
	

	@Override
	public void cleanup() {
		// Both skin drawables are detached from their views before being cleaned. removeAll then
		// releases every item's image.
		if(offFocusDrawable != null)
		offFocusDrawable.setCallback(null);
		KonySkin.cleanDrawable(offFocusDrawable);
		if(focusDrawable != null)
		focusDrawable.setCallback(null);
		KonySkin.cleanDrawable(focusDrawable);
		if(leftArrowView != null)
		leftArrowView.setBackgroundDrawable(null);
		if(rightArrowView != null)
		rightArrowView.setBackgroundDrawable(null);
		removeAll();
		
	}
	
	public void setMaxZoom(int zoom) {
		maxZoom = zoom;
	}

	@Override
	public void enableNext(boolean flag) {
		nextEnabled = flag;
		
	}

	@Override
	public void enablePrevious(boolean flag) {
		previousEnabled = flag;
		
	}
	
	public int getFrameWidth(){
		return frameWidth;
	}
	
	public int getFrameHeight(){
		return frameHeight;
	}
	
	private int getMaxItemSize(){
		
		// Returns the larger dimension; when they are equal, itemHeight is returned with the same
		// value.
		if (itemWidth <= itemHeight)
			return itemHeight;
		else
			return itemWidth;
		
	}
	

	@Override
	public int getFocusedItemIndex() {
		int selindex = selectedIndex;
		// With no highlighted index, 0 is reported rather than -1.
		if (selindex == -1)
			selindex = 0;
		return selindex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Asks ancestors not to intercept, so a scrolling parent does not take over horizontal
		// swipes that start on the strip.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		
		return super.onTouchEvent(event);
	}
	
	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // centerX is recomputed only for the coverflow subtype, since only
        // getChildStaticTransformation uses it.
        if (viewType == KonyImageStripFactory.COVERFLOW_VIEW_TYPE) {
            centerX = computeCenterX();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
	
	


@Override
    public boolean getChildStaticTransformation(View child, Transformation t) {
        if (viewType == KonyImageStripFactory.COVERFLOW_VIEW_TYPE) {
            // How much is this child away from the galleryView's centre
            final int childCentre = child.getLeft() + child.getWidth() / 2;
            int rotationAngle = 0;
            t.clear();
            t.setTransformationType(Transformation.TYPE_MATRIX);

            // Only rotate if not at the centre
            if (childCentre != centerX) {
                final int rotationDistance = centerX - childCentre;
                // The angle grows with distance in child widths. For example, with centerX 240,
                // child width 120 and max 60, a child centred at 120 gets 120 / 120 * 60 = 60. A
                // child centred at 0 gets 120, which is capped to 60. Children left of centre get
                // positive angles.
                rotationAngle = (int) ((float) rotationDistance / child.getWidth() * maxRotationAngle);

                // Cap the rotation angle
                final int rotationAngleAbs = Math.abs(rotationAngle);
                if (rotationAngleAbs > maxRotationAngle) {
                    rotationAngle = (rotationAngle < 0) ? -maxRotationAngle : maxRotationAngle;
                }
            }
            applyCoverflowTransform(child, t, rotationAngle);
            return true;
        } else {
            // Other subtypes use the Gallery's default transformation.
            return super.getChildStaticTransformation(child, t);
        }
    }
	
	public void setGapBetween(int gapValue){
		gap = gapValue;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

    public int getMaxRotationAngle() {
        return maxRotationAngle;
    }

}
