/*
 * Shows a grid of images loaded from URIs, with items kept in a Vector that the inner adapter
 * reads directly. The adapter builds one image view per item the first time it is asked for it,
 * then returns that same view on later calls. Clicking or selecting an item stores selectedIndex,
 * reports it to the state-change listener, and repaints backgrounds through applySkin so the
 * chosen item gets the focus drawable. Skin border widths set the padding, and selecting the first
 * or last item can ask a DataFetchHandler for more data.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.KonyAppConfig;

import java.util.Vector;

public class KonyImageGallery2 extends GridView implements IKonyFlexWidget,
		WidgetModalCallbacks, FlexGreedyInterface
{
	/**
	 * Each GalleryItem holds a URI and, once getView has run for it, its image view; the adapter's
	 * count is this Vector's size.
	 */
	private Vector<GalleryItem> items = new Vector<KonyImageGallery2.GalleryItem>();
	private KonyWidgetStateChangeListener stateChangeListener;
	private KonySkin offFocusSkin = null;
	private KonySkin focusSkin = null;
	/**
	 * getView overwrites these whenever a reference size or the downloading image gives a positive
	 * size, so later items reuse the last size chosen.
	 */
	private int imageWidth =  IMAGE_DEFAULT_WIDTH;
	private int imageHeight =  IMAGE_DEFAULT_HEIGHT;
	public static int IMAGE_DEFAULT_WIDTH =  KonySkin.getScreenPixels(85);
	public static int IMAGE_DEFAULT_HEIGHT =  KonySkin.getScreenPixels(85);
	public static int DEFAULT_VERTICLA_SPACING = KonySkin.getScreenPixels(10);
	/**
	 * Static and writable, so setSpacing on any gallery changes the spacing that every instance's
	 * onMeasure uses.
	 */
	public static int horizontalSpacing = KonySkin.getScreenPixels(10);
	public static int DEFAULT_COLUMN_WIDTH = KonySkin.getScreenPixels(90);
	/**
	 * -1 means nothing is selected; applySkin and getFocusedItemIndex test for it.
	 */
	public int selectedIndex = -1;
	private String downloadErrorImg = null;
	private String downloadingImg = null;
	public View.OnClickListener clickHandler;
	public DataFetchHandler dataFetchHandler;
	private boolean previousEnabled;
	private boolean nextEnabled;
	public ImageAdapter dataAdapter;
    private boolean layoutApplied = false;
    private Drawable focusDrawable = null;
    private Drawable offFocusDrawable = null;
    /**
     * Inset given to image views created afterwards in getView; applyAll sets it from the skin
     * border width.
     */
    private int padding = 0;
    /**
     * Stored in screen pixels; 0 means unset, so getView falls back to the downloading image's
     * intrinsic size.
     */
    private int referenceWidth = 0;
    private int referenceHeight = 0;
    public static int IMAGE_SCALE_MODE_CROP = 1;
    public static int IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO = 2;
    public static int IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS = 3;
    private int scaleMode = IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO;
    public static int NORMAL_SKIN_ID = 1;
    public static int FOCUS_SKIN_ID = 0;
    public ImageView imageView;
    /**
     * One shared params object, changed in place by setMargins, setWidth, setHeight and setWeight
     * and installed by applyLayout.
     */
    private LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
    public Context context;
	
	public KonyImageGallery2(Context c){
		super(c);
	    // AUTO_FIT lets GridView derive the column count from the width and the column width;
	    // onMeasure repeats that division.
	    setNumColumns(AUTO_FIT);
	    setGravity(Gravity.CENTER);
	    setVerticalSpacing(DEFAULT_VERTICLA_SPACING);
	    setHorizontalSpacing(horizontalSpacing);
	    setColumnWidth(DEFAULT_COLUMN_WIDTH);
	    setAdapter(dataAdapter = new ImageAdapter(c));
	    
	    setOnItemClickListener(onItemClickListener);
	    setOnItemSelectedListener(onItemSelectedListener);
	    setScrollContainer(false);
	}
	
	public void setDataFetchHandler(DataFetchHandler dataFetchHandler)  {
		this.dataFetchHandler = dataFetchHandler;
	}

	public void add(String imageUri)
	{
		// Does not notify the adapter, so the grid shows the new item only after refresh().
		items.add(new GalleryItem(imageUri));
	}
	
	public ImageAdapter getDataAdapter() {
		return dataAdapter;
	}
	
	public void addDataAt(String imageUri, int index)
	{
		if ((imageUri != null) && (items != null))
		{
			GalleryItem item = new GalleryItem(imageUri);
			// An index equal to the size, or a negative one, appends instead; for example, with 3
			// items an index of 5 adds the item at position 3.
			if ((index >= 0) && (index <= (items.size()-1)))
			{
				items.add(index, item);
			} else 
			{
				items.add(item);
			}
			refresh();
		}
	}
	
	public void setDownloadingImg(String downloadingImg)  {
		this.downloadingImg = downloadingImg;
	}
	
	public void setDownloadErrorImg(String downloadErrorImg)  {
		this.downloadErrorImg = downloadErrorImg;
	}
	
	/**
	 * Every item except the selected one gets the off-focus drawable; the selected item gets the
	 * focus drawable only for FOCUS_SKIN_ID and is left as is otherwise.
	 */
	public void applySkin(int skinId) {
		int count = items.size(); 
		int index;
		for (index = 0; index < count; index++) {
			if (index == selectedIndex) {
				continue;
			}
			applySkinDrawable(items.elementAt(index), NORMAL_SKIN_ID);
		}
		if (skinId == FOCUS_SKIN_ID) {
			if (selectedIndex != -1) {
				applySkinDrawable(items.elementAt(selectedIndex), FOCUS_SKIN_ID);
			}
		}
	}
	
	private void applySkinDrawable(GalleryItem item, int skinId) {
		if ((item != null) && (item.image != null)) {
			if (skinId == FOCUS_SKIN_ID) {
				item.image.setBackgroundDrawable(focusDrawable);
			} else if (skinId == NORMAL_SKIN_ID) {
				item.image.setBackgroundDrawable(offFocusDrawable);
			}
		}
	}
	
	public void removeAt(int index) {
		// Neither refreshes the adapter nor cleans up the removed item's image view.
		items.removeElementAt(index);
	}
	
	public void setDataAt(String imageUri, int index)
	{
		if ((imageUri != null) && (items != null))
		{
			// Vector.elementAt throws for an index outside 0..size-1; clearing item.image makes
			// getView build a fresh view for the new URI.
			GalleryItem item = items.elementAt(index);
			if (item.image != null) {
				item.image.cleanup();
				item.image = null;
			}
			item.imageUri = imageUri;
			refresh();
		}
	}
	
	public void removeAll() {
		// Image views are cleaned up before the list is cleared; the adapter is not notified here.
		for (int index=0; index < items.size(); index++) {
			if (items.elementAt(index).image != null) {
				items.elementAt(index).image.cleanup();
				items.elementAt(index).image = null;
			}
	    }
		items.clear();
	}	
	
	/**
	 * Detaches both skin drawables from their callbacks; the items list is left untouched.
	 */
	public void cleanup() {
		if (offFocusDrawable != null) {
			offFocusDrawable.setCallback(null);
		}
		if (focusDrawable != null) {
			focusDrawable.setCallback(null);
		}
	}	
	
	public void refresh() {
		dataAdapter.notifyDataSetChanged(); 
	}
	
	public void enableNext(boolean next)  {
		nextEnabled = next;
	}
	
	public void enablePrevious(boolean previous)  {
		previousEnabled = previous;
	}
	
	public class ImageAdapter extends BaseAdapter
	{
		private Context context;
		
		public ImageAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each position always gets its own stored view rather than
			// a recycled one.
			GalleryItem item = items.elementAt(position);
			// Image views are created once per item and reused afterwards
			if (item.image == null) {
				item.image = new KonyImage2(context);
				int width = referenceWidth;
				int height = referenceHeight;
				if (downloadingImg != null)  {
					Drawable defaultDrawable =  KonySkin.getImageDrawable(downloadingImg);
					if (defaultDrawable instanceof android.graphics.drawable.BitmapDrawable) {
						((BitmapDrawable) defaultDrawable).setAntiAlias(true);
					}
					item.image.setDefaultImage(defaultDrawable);
	                // A drawable with no intrinsic size reports -1, so width stays non-positive
	                // and imageWidth keeps its earlier value.
	                if (width <= 0) {
	                    width = defaultDrawable.getIntrinsicWidth();
	                }
	                if (height <= 0) {
	                    height = defaultDrawable.getIntrinsicHeight();
	                }
				}
				
				if (downloadErrorImg != null) {
					item.image.setErrorImage(downloadErrorImg);
				}
				
				// Example: with no reference width and a 120-pixel downloading image, imageWidth
				// becomes 120; with neither, it keeps the default or the last size used.
				if (width > 0) {
					imageWidth = width;
				}
				if (height > 0) {
					imageHeight = height;
				}
	            item.image.setLayoutParams(new AbsListView.LayoutParams(imageWidth,
	            		imageHeight));
	            // The default, maintain aspect ratio, needs no call here.
	            if (scaleMode == IMAGE_SCALE_MODE_CROP) {
	                item.image.cropToDimensions();
	            } else if (scaleMode == IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS) {
	                item.image.fitToDimensions();
	            }
				item.image.setPadding(padding, padding, padding, padding);
				// New views always start with the off-focus background, even at selectedIndex,
				// until applySkin runs.
				item.image.setBackgroundDrawable(offFocusDrawable);
				item.image.setImageUri(item.imageUri);
			}
			return item.image;
		}
	}
	
	public void setOnFocusSkin(KonySkin focusSkin) {
		this.focusSkin = focusSkin;
	    // The drawable is built once here; items already shown keep their old background until
	    // applySkin runs.
	    focusDrawable = (focusSkin != null) ? focusSkin.generateCustomDrawable() : null;
	}
	
	public void setOffFocusSkin(KonySkin offFocusSkin) {
		this.offFocusSkin = offFocusSkin;
		offFocusDrawable = (offFocusSkin != null) ? offFocusSkin.generateCustomDrawable() : null;
	}
	
	public void applyPadding() {
    	// -1 means no skin is set, so padding is left unchanged.
    	int maxBorderWidth = maxBorderWidth();
    	if (maxBorderWidth == -1) {
    		return;
    	}
    	// Items that have no view from getView yet are skipped.
    	int itemSize = items != null ? items.size() : 0;
    	ImageView imageView = null;
    	//applyPadding on childviews.
    	for (int  i = 0; i < itemSize; i++) {
    		GalleryItem item = items.elementAt(i);
    		imageView = item.image;
    		if (imageView != null) {
    			imageView.setPadding(maxBorderWidth, maxBorderWidth, maxBorderWidth, maxBorderWidth);
    		}
    	}
    }
	
	public void applyAll()  {
    	int maxBorderWidth = maxBorderWidth();
    	if (maxBorderWidth == -1) {
    		return;
    	}
    	// Kept so views created afterwards in getView get the same inset as the grid itself.
    	padding = maxBorderWidth;
    	setPadding(padding, padding, padding, padding);
	}
	
	public void applyLayout()  {
		// Runs only once per instance; later layout changes go through refreshLayout or the
		// setters.
		if (layoutApplied == true)  {
			return;
		}
		applyAll();
		//Set margins and weight
		setLayoutParams(layoutParams);
		layoutApplied = true;
	}
	
    public void refreshLayout() {
        applyAll();
    }
	
	public void setItemSelected(int position) {
		setFocusableInTouchMode(true);
		setSelection(position);
		selectedIndex = position;
	}
	
	private void focusFromTouch() {
		requestFocusFromTouch();
	}
	
	public int getFocusedItemIndex() {
		// The local variable shadows the field; with no child views the result is -1 even if a
		// selection was stored.
		int selectedIndex = getChildCount();	
		if (selectedIndex == 0) {
			selectedIndex = -1;
		} else  {
			selectedIndex = this.selectedIndex;
		}
		return selectedIndex;
	}
	
	public OnItemClickListener onItemClickListener = new  OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
		    selectedIndex = position;
			if (stateChangeListener != null) {
				stateChangeListener.updateState(LuaImageGallery2.PROP_GALLERY_SELECTED_INDEX, new Double(Integer.valueOf(selectedIndex)));
			}
			focusFromTouch();
			// Runs after selectedIndex is updated so the focus drawable lands on the newly clicked
			// position.
			applySkin(FOCUS_SKIN_ID);
			if (clickHandler != null) {
				clickHandler.onClick(v);
			}
		}
	};
	
	public OnItemSelectedListener onItemSelectedListener = new  OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
		    selectedIndex = position;
			if (stateChangeListener != null) {
				stateChangeListener.updateState(LuaImageGallery2.PROP_GALLERY_SELECTED_INDEX, new Double(Integer.valueOf(selectedIndex)));
			}
			focusFromTouch();
			applySkin(FOCUS_SKIN_ID);
			if (dataFetchHandler != null) {
				// Valid positions run from 0 to size-1, so the last item is at size-1.
				if (nextEnabled == true && position == items.size() - 1) {
					dataFetchHandler.onDataFetchEvent(false);
				} else if (previousEnabled == true && position == 0) {
					dataFetchHandler.onDataFetchEvent(true);
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	public void setVisibility(boolean visibility) {
		// false maps to GONE, so the hidden gallery takes no layout space.
		super.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	public void setWidgetVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	public void setPadding(int[] padding) {
		// Needs at least four entries, in View.setPadding order: left, top, right, bottom.
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
	
	public void setMargins(int[] margins) {
		layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
		setLayoutParams(layoutParams);
	}
	
	public void setWeight(float weight) {
		// A zero width with a weight lets a LinearLayout parent share the space by weight.
		layoutParams.width = 0;
		layoutParams.weight = weight;
		requestLayout();
	}
	
	public void setWidth(int width) {
		layoutParams.width = width;
		setLayoutParams(layoutParams);
	}
	
	public void setHeight(int height) {
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}
	
	public int maxBorderWidth() {
		// Returns the larger border of the two skins, the focus skin's when they are equal, or -1
		// when neither skin is set.
		int border = -1;
		if ((offFocusSkin != null) && (focusSkin != null)) {
			//Set dynamic border
			if (offFocusSkin.getBorderWidth() > focusSkin.getBorderWidth()) {
				border = offFocusSkin.getBorderWidth();
			} else {
				border = focusSkin.getBorderWidth();
			}	
		} else if (offFocusSkin != null) {
			border = offFocusSkin.getBorderWidth();
		} else if (focusSkin != null) {
			border = focusSkin.getBorderWidth();
		}
		return border;
	}
	
	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}
	
	public void setReferenceWidth(int width)  {
		// Stored already converted, so getView compares and uses it directly as a pixel size.
		this.referenceWidth = KonySkin.getScreenPixels(width);
	}
	
	public void setReferenceHeight(int height)  {
		this.referenceHeight = KonySkin.getScreenPixels(height);
	}
	
	public void setOnClickHandler(View.OnClickListener clickHandler) {
		this.clickHandler = clickHandler;
	}
	
	public class GalleryItem {
		public String imageUri;
		public KonyImage2 image;
		public GalleryItem(String imageUri) {
			this.imageUri = imageUri;
		}
	}
	
	public interface DataFetchHandler {
		public void onDataFetchEvent(boolean back);
	}

	@Override
	public void setStateChangeListener(
			KonyWidgetStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

    public void setSpacing(int spacing){
    	// Changes the static value shared by every instance, not only this one.
    	KonyImageGallery2.horizontalSpacing = spacing;
	    setHorizontalSpacing(horizontalSpacing);
    }

	@Override
	public String getKonyWidgetType() {
		return "KonyImageGallery2";
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

	    // With an unbounded height, compute the height needed to show all rows
	    if (heightMode == MeasureSpec.UNSPECIFIED) {
	        // Example: 300 pixels available, spacing 10, column 90 gives (300+10)/(90+10)=3 per
	        // row; 7 items make 3 rows, so height is the padding plus 3 imageHeights plus 2 gaps.
	        int height = getPaddingTop() + getPaddingBottom();

	        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	        int itemsPerRow = (availableWidth + horizontalSpacing) / (DEFAULT_COLUMN_WIDTH + horizontalSpacing);
	        // A width narrower than one column divides to 0, so at least one item per row is
	        // assumed.
	        if (itemsPerRow <= 0) {
	          itemsPerRow = 1;
	        }
	        int itemCount = items.size();
	        // Vertical spacing is recomputed here rather than read from the view, so it matches
	        // DEFAULT_VERTICLA_SPACING.
	        int verticleSpace  = KonySkin.getScreenPixels(10);

	        int i = 0;
	        while (i < itemCount) {
	          height += imageHeight;
	          i = i + itemsPerRow;
	          if (i < itemCount) {
	            height += verticleSpace;
	          }
	        }


	        setMeasuredDimension(getMeasuredWidth(), height);
	      }
	  }

	@Override
	public long getPreferredHeight() {
		// Preferred sizes come from the app's flex config under fixed keys.
		return KonyAppConfig.getFlexConfig("ImageGalleryHeight");
	}

	@Override
	public long getPreferredWidth() {
		return KonyAppConfig.getFlexConfig("ImageGalleryWidth");
	}
}
