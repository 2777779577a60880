/*
 * Shows a grid of images loaded from URIs, with one cell per entry in the images vector.
 * ImageAdapter builds a KonyImage for an item the first time its cell is requested and keeps it on
 * the item, so later requests return the same view. setDataAt and removeAll discard those cached
 * views. Click and selection listeners record focusedIndex, repaint cell backgrounds through
 * applySkin using drawables built from the focus and off-focus skins, and report the index to the
 * state listener. Selection at either end can also ask the DataFetchHandler for another page. When
 * the parent leaves the height unspecified, onMeasure sizes the grid to fit every row.
 */
package com.solvavo.api.ui;

import android.content.Context;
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

import java.util.Vector;

public class KonyImageGallery extends GridView implements IKonyWidget,
		WidgetModalCallbacks {

	// ------------------------------------------------------------------------------------------------
	// Public class that represents data of a cell
	// ------------------------------------------------------------------------------------------------
	public class GalleryItem {

		/**
		 * Image URI for this cell, replaced by setDataAt.
		 */
		public String url;
		/**
		 * Null until getView first builds the cell, and set back to null by setDataAt and
		 * removeAll so the view is rebuilt.
		 */
		public KonyImage image;

		public GalleryItem(String url) {
			this.url = url;
		}
	}

	// ------------------------------------------------------------------------------------------------
	// Adapter
	// ------------------------------------------------------------------------------------------------
	public class ImageAdapter extends BaseAdapter {

		private Context context;

		public ImageAdapter(Context c) {
			this.context = c;
		}

		public int getCount() {
			return images.size();
		}

		/**
		 * Returns the position itself, not the GalleryItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ignores convertView and returns the item's cached view, so each item keeps one view
		 * until it is discarded. The first call builds it with the URI, the optional placeholder
		 * and error images, the fixed cell size, the current padding and the off-focus background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			GalleryItem item = images.elementAt(position);
			if (item.image == null) {
				item.image = new KonyImage(context);
				item.image.setImageUri(item.url);
				if (KonyImageGallery.this.downloadingImg != null) {
					item.image
							.setDefaultImage(KonyImageGallery.this.downloadingImg);
				}
				if (KonyImageGallery.this.downloadErrorImg != null) {
					item.image
							.setErrorImage(KonyImageGallery.this.downloadErrorImg);
				}
				item.image.setLayoutParams(new AbsListView.LayoutParams(
						IMAGE_DEFAULT_WIDTH, IMAGE_DEFAULT_HEIGHT));
				item.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				item.image.setPadding(padding, padding, padding,
						padding);
				// New cells start with the off-focus background; applySkin later swaps the focused
				// cell to the focus drawable.
				item.image.setBackgroundDrawable(offFocusDrawable);
			}
			return item.image;

		}
	}

	// ------------------------------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------------------------------
	public static int IMAGE_DEFAULT_WIDTH = KonySkin.getScreenPixels(85);
	/**
	 * Sizes are converted to screen pixels by KonySkin.getScreenPixels. These static fields are
	 * shared by every gallery, and setSpacing overwrites horizontalSpacing for all of them.
	 */
	public static int IMAGE_DEFAULT_HEIGHT = KonySkin.getScreenPixels(85);
	public static int DEFAULT_VERTICLA_SPACING = KonySkin.getScreenPixels(10);
	public static int horizontalSpacing = KonySkin.getScreenPixels(10);
	public static int DEFAULT_COLUMN_WIDTH = KonySkin.getScreenPixels(90);
	/**
	 * Skin ids passed to applySkin and applyItemSkin: FOCUS_SKIN_ID is 0 and NORMAL_SKIN_ID is 1.
	 */
	public static int NORMAL_SKIN_ID = 1;
	public static int FOCUS_SKIN_ID = 0;

	// ------------------------------------------------------------------------------------------------
	// Properties
	// ------------------------------------------------------------------------------------------------
	public Context context;
	public ImageAdapter adapter;
	public ImageView imageView;
	public View.OnClickListener clickHandler;
	public Vector<GalleryItem> images = new Vector<GalleryItem>();

	private KonyWidgetStateChangeListener stateChangeListener;
	private KonySkin offFocusSkin = null;
	private KonySkin onFocusSkin = null;

	/**
	 * -1 means no cell has been clicked or selected yet.
	 */
	public int focusedIndex = -1;
	public DataFetchHandler dataFetchHandler;
	/**
	 * previousEnabled and nextEnabled gate the page requests made in onItemSelected.
	 */
	private boolean previousEnabled;
	private boolean nextEnabled;
	private String downloadErrorImg = null;
	private String downloadingImg = null;

	// ------------------------------------------------------------------------------------------------
	// Private Properties
	// ------------------------------------------------------------------------------------------------
	private boolean layoutApplied = false;
	private Drawable onFocusDrawable = null;
	private Drawable offFocusDrawable = null;
	/**
	 * Padding given to newly built cells; it stays 0 until applyLayout sets it from the larger
	 * skin border width.
	 */
	private int padding = 0;
	/**
	 * Applied by applyLayout. setMargins edits it in place, so new margins take effect on the next
	 * applyLayout or refreshLayout.
	 */
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	// ------------------------------------------------------------------------------------------------
	// Handler Methods
	// ------------------------------------------------------------------------------------------------
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			// Records the position, takes touch focus, repaints so only the clicked cell uses the
			// focus drawable, forwards the cell view to the click handler, then reports the index.
			focusedIndex = position;
			KonyImageGallery.this.requestTouchFocus();
			KonyImageGallery.this.applySkin(FOCUS_SKIN_ID);
			if (clickHandler != null) {
				clickHandler.onClick(v);
			}
			if (stateChangeListener != null) {
				// The index is sent as a Double; for example, position 3 is reported as 3.0.
				stateChangeListener.updateState(
						LuaImageGallary.PROP_GALLERY_FOCUSED_INDEX,
						new Double(Integer.valueOf(focusedIndex)));
			}

		}
	};
	public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			focusedIndex = position;
			KonyImageGallery.this.requestTouchFocus();
			KonyImageGallery.this.applySkin(FOCUS_SKIN_ID);
			// With a single item, position 0 is also the last position, so when both directions
			// are enabled only the next-page request is made.
			if (dataFetchHandler != null) {
				// The last position asks for the next page and position 0 for the previous page.
				if (nextEnabled && position == images.size() - 1) {
					dataFetchHandler.onDataFetchEvent(false);
				} else if (previousEnabled && position == 0) {
					dataFetchHandler.onDataFetchEvent(true);
				}
			}
			if (stateChangeListener != null) {
				stateChangeListener.updateState(
						LuaImageGallary.PROP_GALLERY_FOCUSED_INDEX,
						new Double(Integer.valueOf(focusedIndex)));
			}

		}

		// Leaves focusedIndex at its last value.
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// ------------------------------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------------------------------
	public KonyImageGallery(Context context) {
		super(context);
		// AUTO_FIT lets the grid derive its column count from the column width and spacing;
		// onMeasure repeats that arithmetic for its own height.
		this.setNumColumns(GridView.AUTO_FIT);
		this.setGravity(Gravity.CENTER);
		this.setVerticalSpacing(KonyImageGallery.DEFAULT_VERTICLA_SPACING);
		this.setHorizontalSpacing(KonyImageGallery.horizontalSpacing);
		this.setColumnWidth(KonyImageGallery.DEFAULT_COLUMN_WIDTH);
		this.adapter = new ImageAdapter(context);
		this.setAdapter(adapter);
		this.setOnItemClickListener(this.itemClickListener);
		this.setOnItemSelectedListener(this.itemSelectedListener);
		this.setScrollContainer(false);

	}

	// ------------------------------------------------------------------------------------------------
	// Public Methods
	// ------------------------------------------------------------------------------------------------
	public void add(String path) {
		// Does not notify the adapter; call refresh to show the new cell.
		this.images.add(new GalleryItem(path));
	}

	/**
	 * Runs once until refreshLayout clears layoutApplied. With at least one skin, the grid padding
	 * and the cell padding take the larger border width. With no skin, maxBorderWidth returns -1
	 * and the padding is left unchanged.
	 */
	public void applyLayout() {
		if (layoutApplied) {
			return;
		}
		int border = maxBorderWidth();
		if (border != -1) {
			this.padding = border;
			this.setPadding(border, border, border, border);
		}
		this.setLayoutParams(layoutParams);
		layoutApplied = true;
	}

	/**
	 * Updates only cells already built and does not change the padding field, so cells built later
	 * get whatever applyLayout last stored.
	 */
	public void applyPadding() {
		int border = maxBorderWidth();
		if (border != -1) {
			int size = this.images != null ? this.images.size() : 0;
			for (int counter = 0; counter < size; counter++) {
				// Items not shown yet have no image and are skipped.
				if (images.elementAt(counter).image != null) {
					images.elementAt(counter).image.setPadding(border, border,
							border, border);
				}
			}
		}
	}

	/**
	 * Resets every non-focused cell to the off-focus drawable. Then, only for FOCUS_SKIN_ID with
	 * an index set, paints the focused cell; with NORMAL_SKIN_ID the focused cell keeps its
	 * current background.
	 */
	public void applySkin(int skinId) {
		int size = this.images.size();
		for (int counter = 0; counter < size; counter++) {
			if (counter != focusedIndex) {
				applyItemSkin(images.elementAt(counter), NORMAL_SKIN_ID);
			}
		}
		if (skinId == FOCUS_SKIN_ID && focusedIndex != -1) {
			applyItemSkin(images.elementAt(focusedIndex), FOCUS_SKIN_ID);
		}
	}

	/**
	 * Detaches callbacks from the two drawables that are shared across cells.
	 */
	public void cleanup() {
		if (this.offFocusDrawable != null) {
			this.offFocusDrawable.setCallback(null);
		}
		if (this.onFocusDrawable != null) {
			this.onFocusDrawable.setCallback(null);
		}
	}

	public void enableNext(boolean enable) {
		this.nextEnabled = enable;
	}

	public void enablePrevious(boolean enable) {
		this.previousEnabled = enable;
	}

	/**
	 * Returns -1 while no child views exist, even if focusedIndex was set.
	 */
	public int getFocusedItemIndex() {
		if (this.getChildCount() == 0) {
			return -1;
		}
		return this.focusedIndex;
	}

	@Override
	public String getKonyWidgetType() {
		return "KonyImageGallery";
	}

	/**
	 * Picks the larger border width of the two skins, with ties going to the focus skin, or
	 * returns -1 if neither skin is set. For example, off-focus 2 and on-focus 4 gives 4.
	 */
	public int maxBorderWidth() {
		KonySkin maxSkin = null;
		if (this.offFocusSkin != null && this.onFocusSkin != null) {
			if (this.offFocusSkin.getBorderWidth() > this.onFocusSkin
					.getBorderWidth()) {
				maxSkin = this.offFocusSkin;
			} else {
				maxSkin = this.onFocusSkin;
			}
		} else if (this.offFocusSkin != null) {
			maxSkin = this.offFocusSkin;
		} else if (this.onFocusSkin != null) {
			maxSkin = this.onFocusSkin;
		} else {
			return -1;
		}

		return maxSkin.getBorderWidth();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super runs first so getMeasuredWidth is available below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			int height = getPaddingTop() + getPaddingBottom();
			final int availableWidth = getMeasuredWidth() - getPaddingLeft()
					- getPaddingRight();
			// For example, an available width of 300 with spacing 10 and column width 90 gives
			// (300 + 10) / 100 = 3 columns. Seven items then make 3 rows, which is 3*85 + 2*10 =
			// 275 pixels plus vertical padding (values before pixel scaling).
			int columnCount = (availableWidth + KonyImageGallery.horizontalSpacing)
					/ (KonyImageGallery.DEFAULT_COLUMN_WIDTH + KonyImageGallery.horizontalSpacing);
			// Guards against widths narrower than one column, which would otherwise give 0 and
			// loop forever.
			if (columnCount <= 0) {
				columnCount = 1;
			}
			int itemCount = this.images.size();
			for (int i = 0; i < itemCount;) {
				height += KonyImageGallery.IMAGE_DEFAULT_HEIGHT;
				i += columnCount;
				if (i < itemCount) {
					height += KonyImageGallery.DEFAULT_VERTICLA_SPACING;
				}
			}
			// Only the UNSPECIFIED case overrides the height; other modes keep the size measured
			// by super.
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	public void refresh() {
		this.adapter.notifyDataSetChanged();
	}

	public void refreshLayout() {
		this.layoutApplied = false;
		this.applyLayout();
	}

	/**
	 * Calls cleanup on each built view before clearing the list; call refresh afterwards to update
	 * the grid.
	 */
	public void removeAll() {
		for (int counter = 0; counter < this.images.size(); counter++) {
			if (this.images.elementAt(counter).image != null) {
				this.images.elementAt(counter).image.cleanup();
				this.images.elementAt(counter).image = null;
			}
		}
		this.images.clear();
	}

	/**
	 * Later items shift down one position; call refresh to redraw.
	 */
	public void removeAt(int index) {
		this.images.removeElementAt(index);
	}

	/**
	 * A null path is ignored. An out-of-range index makes elementAt throw. Dropping the cached
	 * view makes the next getView build a new one from the new URI.
	 */
	public void setDataAt(String path, int index) {
		if (path != null && this.images != null) {
			GalleryItem item = this.images.elementAt(index);
			if (item.image != null) {
				item.image.cleanup();
				item.image = null;
			}
			item.url = path;
			refresh();
		}
	}

	public void setDataFetchHandler(DataFetchHandler handler) {
		this.dataFetchHandler = handler;
	}

	public void setDownloadErrorImg(String img) {
		this.downloadErrorImg = img;
	}

	public void setDownloadingImg(String img) {
		this.downloadingImg = img;
	}

	public void setMargins(int[] margin) {
		// Array order is left, top, right, bottom, and it must hold at least four entries.
		this.layoutParams.setMargins(margin[0], margin[1], margin[2], margin[3]);
	}

	public void setOffFocusSkin(KonySkin skin) {
		this.offFocusSkin = skin;
		// The drawable is generated once per skin; cells already built keep their old background
		// until applySkin runs.
		this.offFocusDrawable = skin != null ? skin.generateCustomDrawable()
				: null;
	}

	public void setOnClickHandler(View.OnClickListener listener) {
		this.clickHandler = listener;
	}

	public void setOnFocusSkin(KonySkin skin) {
		this.onFocusSkin = skin;
		this.onFocusDrawable = skin != null ? skin.generateCustomDrawable()
				: null;
	}

	public void setPadding(int[] padding) {
		this.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	public void setSpacing(int spacing) {
		// Writes the shared static, so other galleries' onMeasure arithmetic also uses the new
		// spacing.
		KonyImageGallery.horizontalSpacing = spacing;
		this.setHorizontalSpacing(KonyImageGallery.horizontalSpacing);
	}

	@Override
	public void setStateChangeListener(KonyWidgetStateChangeListener listener) {
		this.stateChangeListener = listener;
	}

	public void setVisibility(boolean visibility) {
		// false maps to GONE, so the hidden grid takes no layout space.
		super.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public void setWidgetVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	// ------------------------------------------------------------------------------------------------
	// Private helpers
	// ------------------------------------------------------------------------------------------------
	private void applyItemSkin(GalleryItem item, int skinId) {
		// Skips cells whose view has not been built yet.
		if (item == null || item.image == null) {
			return;
		}
		if (skinId == FOCUS_SKIN_ID) {
			item.image.setBackgroundDrawable(onFocusDrawable);
		} else if (skinId == NORMAL_SKIN_ID) {
			item.image.setBackgroundDrawable(offFocusDrawable);
		}
	}

	private void requestTouchFocus() {
		this.requestFocusFromTouch();
	}

	// ------------------------------------------------------------------------------------------------
	// Interface (For Gallery Next - Previous functionality)
	// ------------------------------------------------------------------------------------------------
	public interface DataFetchHandler {

		/**
		 * previous is true for the previous page and false for the next page.
		 */
		public void onDataFetchEvent(boolean previous);
	}
}
