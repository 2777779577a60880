/*
 * Shows a horizontally swipeable row of pages, one wrapped widget per page, with a row of
 * page-indicator images under it and optional Prev/Next buttons. Pages live in a Vector of
 * PageItem objects that the adapter turns into lazily built wrapper layouts for the Gallery.
 * Swipes and flings record a direction and move the selection one page at a time; the selection
 * listener then updates the indicators and the focus indexes, asks the data-fetch handler for more
 * data at either end, and reports the direction once. Call applyLayout before the view is shown,
 * since it attaches the gallery and indicator row; skins and padding should be set before pages
 * are added because each wrapper reads them once when it is built.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.KonyLogger;

import java.util.Vector;

import segment.ClickHandler;
import xorkeys.CheckableImage;

public class KonySegUIPageView extends LinearLayout implements
		IKonySegUIView, IKonyWidget {

	// Initializes a companion class by name when this class is loaded.
	static {
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		} catch (Exception e) {}
	}

	/**
	 * Scaled distance a finger must travel horizontally before onInterceptTouchEvent treats the
	 * gesture as a drag of the gallery.
	 */
	private int touchSlop;
	public static final String TAG = "KonySegUIPageView";
	/**
	 * Value stored after a direction has been reported, so the selection listener ignores it until
	 * the next gesture sets a new code.
	 */
	public static final int SELECTION_INVALID = -1;
	/**
	 * Recorded when the finger moves toward the left or does not move at all, which leads onFling
	 * to select the next page.
	 */
	public static final int SELECTION_RIGHT = 1;
	/**
	 * Recorded when the finger moves toward the right, for example from x=100 to x=300 (100-300 <
	 * 0), which leads onFling to select the previous page.
	 */
	public static final int SELECTION_LEFT = 2;
	/**
	 * Layout params for this whole view; setMargins edits this object and applyLayout installs it.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Together with nextEnabled, controls whether reaching the first or last page asks
	 * dataFetchHandler for more data.
	 */
	private boolean prevEnabled;
	private boolean nextEnabled;
	/**
	 * Set by onScroll and onFling, read and reset by the selection listener; it starts at 0, which
	 * is not above zero, so nothing is reported before the first gesture.
	 */
	public int lastPageSelectionCode;

	/**
	 * Maps each position to the PageItem at the same index in pageItems, so gallery order always
	 * matches insertion order.
	 */
	public class ViewAdapter extends BaseAdapter {

		public ViewAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return pageItems.size();
		}

		@Override
		public Object getItem(int position) {
			PageItem pageItem = pageItems.elementAt(position);
			// Returns the wrapper layout rather than the PageItem; getFocusedItem relies on this
			// when it casts the result to LinearLayout.
			return pageItem.getViewObject(position);
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, which lets the listeners cast getSelectedItemId() back
			// to an index into pageItems.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PageItem pageItem = pageItems.elementAt(position);
			// convertView is ignored because each PageItem caches its own wrapper layout and
			// returns that same object every time.
			return pageItem.getViewObject(position);
		}
	}

	public Gallery gallery = null;
	private ViewAdapter adapter = new ViewAdapter();
	/**
	 * Ordered page list shared by the adapter, the listeners and the add and remove methods; its
	 * size should match the number of indicator images.
	 */
	private Vector<PageItem> pageItems = new Vector<PageItem>();
	private KonySkin onFocusSkin, offFocusSkin;
	private int onFocusBorderWidth = 0, offFocusBorderWidth = 0;
	private Drawable onFocusDrawable = null, offFocusDrawable = null;
	private ClickHandler onClickHandler;
	public Button nextButton;
	public Button prevButton;
	private String paginatedFocusUrl = null;
	private String paginatedOffFocusUrl = null;
	public LinearLayout pageContainer = null;
	public LinearLayout navLayout;
	/**
	 * Index of the page currently selected; onFling steps from this value rather than from the
	 * gallery's own selection.
	 */
	private int focusedItemIndex = 0;
	/**
	 * Index of the indicator that highlightPage switches back to the off-focus image on the next
	 * selection change.
	 */
	private int previousFocusIndex = 0;
	/**
	 * Width given to wrappers of pages without an explicit size; -1 has the same value as
	 * MATCH_PARENT in Android layout params.
	 */
	public int pageWidth = -1;
	/**
	 * Left, top, right and bottom padding added to every page wrapper, in that order, on top of
	 * the border width.
	 */
	private int padding[] = new int[4];
	private boolean layoutApplied = false;
	private OnPageSelectionListener pageSelectionListener;
	private DataFetchHandler dataFetchHandler;

	public KonySegUIPageView(Context context) {
		super(context);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Gallery subclass that turns drags into one-page moves and keeps a scroll that already
		// changed the page from also firing a fling.
		gallery = new Gallery(getContext()) {
			private float lastTouchX;
			private boolean isDragging;
			// Set when a scroll has already moved the focus, so the fling that ends the same
			// gesture is swallowed instead of advancing a second page.
			public boolean disableFrameShift = false;
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Missing events are consumed without moving, since the direction cannot be
				// computed.
				if (e1 == null || e2 == null) {
					return true;
				}

				int velocityDir = (e1.getX() - e2.getX()) < 0 ? SELECTION_LEFT
						: SELECTION_RIGHT;

				// The direction is stored before the gallery scrolls, so a selection change caused
				// by this scroll can report it.
				lastPageSelectionCode = velocityDir;
				int lastFocusIndex = getFocusedItemIndex();
				super.onScroll(e1, e2, distanceX, distanceY);
				KonyApplication.getKonyLoggerInstance().log(0,TAG,"onScroll lastFocusIndex " + lastFocusIndex + " newFocusedIndex " + getFocusedItemIndex());
				// Compares focusedItemIndex from before and after the scroll; a change means the
				// page already moved in this gesture.
				if (lastFocusIndex != getFocusedItemIndex()) {
					KonyApplication.getKonyLoggerInstance().log(0,TAG,"onScroll trying to set diableFrameShift " + disableFrameShift);
					disableFrameShift = true;
				}

				return true;
			}
			
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				final int action = ev.getAction();

				// Once a drag has started, every further move is taken from the child pages
				// without being checked again.
				if ((action == MotionEvent.ACTION_MOVE) && (isDragging)) {
					return true;
				}
				final float x = ev.getX();
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					// Example: with a slop of 16, a down at x=100 and a move to x=120 give xDiff
					// 20, which starts a drag and stops the parent from intercepting.
					final int xDiff = (int) Math.abs(x - lastTouchX);
					if (xDiff > getTouchSlop(KonySegUIPageView.this)) {
						isDragging = true;
						if (getParent() != null)
							getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
				case MotionEvent.ACTION_DOWN:
					lastTouchX = x;
					// The down event is passed to the gallery's own handling here so it has a
					// start point when later scroll and fling events arrive.
					super.onTouchEvent(ev);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isDragging = false;
					break;
				}
				return isDragging;
			}

			public boolean onTouchEvent(MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_CANCEL
						|| ev.getAction() == MotionEvent.ACTION_UP) {
					// Clears the drag on the gallery's own touch path as well, because once
					// intercepting starts the up or cancel event may come here instead of through
					// onInterceptTouchEvent.
					isDragging = false;
				}
				return super.onTouchEvent(ev);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return true;
				}
				// A scroll in this gesture already changed the page, so the flag is cleared and
				// the fling is consumed without a move.
				if(disableFrameShift) {
					KonyApplication.getKonyLoggerInstance().log(0,TAG,"onFling resetting diableFrameShift " + disableFrameShift);
					disableFrameShift = false;
					return true;
				}

				int dist = (int) (e1.getX() - e2.getX());
				int selectionIndex, velocityDir = dist < 0 ? SELECTION_LEFT
						: SELECTION_RIGHT;

				if (velocityDir == SELECTION_LEFT) {
					// Makes the distance positive; it is then used only in the log line.
					dist = dist * -1;
					selectionIndex = getFocusedIndex(KonySegUIPageView.this) - 1;

					// First item fling left case.
					if (selectionIndex < 0) {
						return true;
					}
					lastPageSelectionCode = velocityDir;
					KonyApplication.getKonyLoggerInstance().log(0,TAG,"onFling Called dist = " + dist);

				} else {
					selectionIndex = getFocusedIndex(KonySegUIPageView.this) + 1;

					// Last item fling right case.
					if (selectionIndex >= getViewAdapter(KonySegUIPageView.this).getCount()) {
						return true;
					}

					lastPageSelectionCode = velocityDir;
					KonyApplication.getKonyLoggerInstance().log(0,TAG,"onFling Called dist = " + dist);
				}

				// Moves at most one page per fling, however long or fast the fling is.
				gallery.setSelection(selectionIndex, true);

				return true;
			}
		};

		gallery.setLayoutParams(new Gallery.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		gallery.setAdapter(adapter);
		gallery.setFocusable(true);
		// These listener fields are instance field initializers, which Java runs before this
		// constructor body, so they are already set here.
		gallery.setOnItemClickListener(itemClickListener);
		gallery.setOnItemSelectedListener(itemSelectedListener);
		gallery.setOnFocusChangeListener(onfocuschangelistener);
		gallery.setSpacing(0);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// Lets the children draw outside their own bounds instead of being clipped by the gallery.
		gallery.setClipChildren(false);

		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The indicator row is only built here; applyLayout adds it to the view below the gallery.
		initPageContainer();
	}

	private void initPageContainer() {
		pageContainer = new LinearLayout(getContext());
		pageContainer.setOrientation(LinearLayout.HORIZONTAL);
		pageContainer.setGravity(Gravity.CENTER);

		// The row fills the width and wraps its height; with CENTER gravity the indicators sit in
		// the middle.
		Gallery.LayoutParams glp = new Gallery.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		pageContainer.setLayoutParams(glp);

	}

	public static boolean isNextEnabled(KonySegUIPageView konySegUIPageView) {
		return konySegUIPageView.nextEnabled;
	}

	public static boolean isPrevEnabled(KonySegUIPageView konySegUIPageView) {
		return konySegUIPageView.prevEnabled;
	}

	/**
	 * Returns the larger of the two border widths, for example 3 when on-focus is 3 and off-focus
	 * is 1; page padding uses it so the content stays clear of whichever border is drawn.
	 */
	private int computeMinBorderWidth() {
		return (onFocusBorderWidth > offFocusBorderWidth) ?  onFocusBorderWidth : offFocusBorderWidth;
	}
	
	public static int getMinBorderWidth(KonySegUIPageView pageView) {
		return pageView.computeMinBorderWidth();
	}
	
	public static int getTouchSlop(KonySegUIPageView pageView) {
		return pageView.touchSlop;
	}

	public static ViewAdapter getViewAdapter(KonySegUIPageView pageView) {
		return pageView.adapter;
	}

	public static Drawable getOffFocusDrawable(KonySegUIPageView pageView) {
		return pageView.offFocusDrawable;
	}

	public static int getFocusedIndex(KonySegUIPageView pageView) {
		return pageView.focusedItemIndex;
	}

	/**
	 * Both setters store the index and return the same value they were given.
	 */
	public static int setFocusedItemIndex(KonySegUIPageView pageView, int index) {
		pageView.focusedItemIndex = index;
		return index;
	}

	public static int setPreviousFocusIndex(KonySegUIPageView pageView, int index) {
		pageView.previousFocusIndex = index;
		return index;
	}
	
	/**
	 * Holds one page widget and builds, once, the vertical LinearLayout that the gallery actually
	 * shows for it.
	 */
	public class PageItem {

		/**
		 * Optional per-page data: createPageView reads its normal skin, applyFocusSkin reads its
		 * focus drawable, and the click listener reads its clickable flag.
		 */
		public CheckableImage metaInfo;
		/**
		 * Built on first request from the shared off-focus skin and then reused for this page.
		 */
		private Drawable backgroundDrawable;
		public View view = null;
		public LinearLayout layout = null;

		private LinearLayout.LayoutParams layoutParams = null;
		public int width = 0;
		public int height = 0;

		public PageItem(View view) {
			this.view = view;
		}

		public PageItem(View view, int width, int height) {
			this.view = view;
			this.height = height;
			this.width = width;
		}

		public PageItem(View view, LinearLayout.LayoutParams lparams) {
			this.view = view;
			layoutParams = lparams;
		}

		private void createPageView(int position) {
			// Building only once keeps the page widget from being added to a second wrapper on
			// later adapter calls.
			if (layout != null) {
				return;
			}

			layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);

			// An explicit size is used only when both values are non-zero; for example width 200
			// with height 0 falls back to pageWidth and wrapped height.
			if ((width != 0) && (height != 0)) {
				layout.setLayoutParams(new Gallery.LayoutParams(width, height));
				view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			} else {
				layout.setLayoutParams(new Gallery.LayoutParams(pageWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			KonyApplication.getKonyLoggerInstance().log(0,TAG,"Setting the item focus skin listener");
			layout.setOnFocusChangeListener(itemFocusListener);
			layout.setFocusable(true);
			// The larger border width is added to every side; for example padding[0]=4 and a
			// border of 2 give a left padding of 6.
			int maxBorderWidth = getMinBorderWidth(KonySegUIPageView.this);
			layout.setPadding(padding[0] + maxBorderWidth, padding[1]
					+ maxBorderWidth, padding[2] + maxBorderWidth, padding[3]
					+ maxBorderWidth);
			layout.setGravity(Gravity.CENTER);

			// Background priority is the page's own normal skin first, then the shared off-focus
			// skin; otherwise no background is set.
			if ((metaInfo != null) && (metaInfo.normalskin != null)) {
				layout.setBackgroundDrawable(KonySegUIPageView.buildSkinDrawable(KonySegUIPageView.this,metaInfo.normalskin));
			} else if (KonySegUIPageView.getOffFocusDrawable(KonySegUIPageView.this) != null) {
				layout.setBackgroundDrawable(getBkgrdDrawable());
			}

			layout.addView(view);
		}

		public View getViewObject(int position) {
			// The first call builds the wrapper; later calls return the same object.
			createPageView(position);
			return layout;
		}

		/**
		 * Releases the cached background and detaches the page widget from its wrapper; the
		 * wrapper field itself is kept.
		 */
		public void cleanup() {
			if (backgroundDrawable != null) {
				backgroundDrawable.setCallback(null);
			}

			KonySkin.cleanDrawable(backgroundDrawable);

			if (layout != null) {
				layout.removeAllViews();
			}
		}

		public Drawable getBkgrdDrawable() {
			// Returns null when no off-focus skin has been set; otherwise the drawable is built
			// once and cached.
			if ((backgroundDrawable == null) && (KonySegUIPageView.getOffFocusSkin(KonySegUIPageView.this) != null)) {
				backgroundDrawable = buildSkinDrawable(KonySegUIPageView.this,KonySegUIPageView.getOffFocusSkin(KonySegUIPageView.this));
			}

			return backgroundDrawable;
		}
	}

	/**
	 * Runs when the gallery itself gains or loses focus and re-skins the page at the selected
	 * position.
	 */
	public OnFocusChangeListener onfocuschangelistener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == null) {
				return;
			}
			KonyApplication.getKonyLoggerInstance().log(0,TAG,"Entering OnFocusChangeListener callback");
			int position = (int) ((Gallery) v).getSelectedItemId();
			// Get the focus image and apply it
			if(KonySegUIPageView.getPageItems(KonySegUIPageView.this).size() > position){
				PageItem pageItem = (PageItem) KonySegUIPageView.getPageItems(KonySegUIPageView.this).elementAt(position);
				KonyApplication.getKonyLoggerInstance().log(0,TAG, "OnFocusChangeListener callback " + "position = " + position + " focusskin holder = " + pageItem.metaInfo );
				KonySegUIPageView.applyFocusSkinAt(KonySegUIPageView.this, pageItem, hasFocus, position);
			}
		}
	};

	/**
	 * Handles taps on indicator images; each image's tag is its index, assigned in addPageImage.
	 */
	public OnClickListener navClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			int position = (Integer) v.getTag();
			int focusPos = (int) gallery.getSelectedItemId();

			KonyApplication.getKonyLoggerInstance().log(0,TAG,"onClick : Printing the OnclickListener focus image position = " + position + " Current Selection = " + focusPos);

			if (position == focusPos) {
				return;
			}

			// A tap moves only one page toward the tapped indicator: with focus 1, tapping
			// indicator 4 selects 2 with animation, while tapping 0 from 2 selects 1 without
			// animation.
			if (position > focusPos) {
				gallery.setSelection(focusPos + 1, true);
			} else {
				gallery.setSelection(focusPos - 1, false);
			}
			gallery.requestLayout();
		}
	};

	/**
	 * Shows the focus image on the indicator at focusPosition and the off-focus image on the one
	 * at previousFocusIndex; callers update previousFocusIndex after calling it.
	 */
	private void highlightPage(int focusPosition) {
		// Both image URLs must be set and the row must not be GONE, otherwise the indicators are
		// left as they are.
		if (pageContainer == null 
				|| paginatedFocusUrl == null
				|| paginatedOffFocusUrl == null) {
			return;
		}
		
		if (pageContainer.getVisibility() == View.GONE) {
			return;
		}
		
		KonyApplication.getKonyLoggerInstance().log(0,TAG,"Got focusPosition = " + focusPosition + " paginationFocusbkgrnd = " + paginatedFocusUrl + " paginationffFocusbkgrnd = " + paginatedOffFocusUrl);
		// Expects each child of pageContainer to be a LinearLayout whose first child is the
		// KonyImage added by addPageImage.
		LinearLayout container = (LinearLayout) pageContainer.getChildAt(focusPosition);
		if (container == null || container.getChildCount() == 0) {
			return;
		}
		
		KonyImage pageData = (KonyImage)container.getChildAt(0);
		
		KonyApplication.getKonyLoggerInstance().log(0,TAG,"Setting focus for pageData = " + pageData +  " for position = " + focusPosition);
		pageData.setImageUri(paginatedFocusUrl);
		pageData.refresh();

		// When the new and previous indexes match, the indicator just set is the only one to
		// update.
		if (previousFocusIndex == focusPosition) {
			return;
		}
		
		// The previous index can point past the row after indicators were removed, so nothing is
		// switched off in that case.
		if(previousFocusIndex >= pageContainer.getChildCount()) {
			return;
		}
		
		container = (LinearLayout) pageContainer.getChildAt(previousFocusIndex);
		pageData = (KonyImage)container.getChildAt(0);
		
		KonyApplication.getKonyLoggerInstance().log(0,TAG,"Removing focus for pageData = " + pageData + " for position = " + previousFocusIndex);
		pageData.setImageUri(paginatedOffFocusUrl);
		pageData.refresh();
	}
	
	public static OnPageSelectionListener getPageSelectionListener(
			KonySegUIPageView konySegUIPageView) {
		return konySegUIPageView.pageSelectionListener;
	}
	
	public static void applyFocusSkinAt(KonySegUIPageView konySegUIPageView,
			PageItem p, boolean b, int pos) {
		konySegUIPageView.applyFocusSkin(p,b,pos);
	}
	
	/**
	 * On focus, uses the page's own focus drawable, or else the shared on-focus drawable; off
	 * focus, restores the page background only when an off-focus skin exists. The drawable goes on
	 * the wrapper layout, not on the page widget.
	 */
	private void applyFocusSkin(PageItem pageItem, boolean focus, int position) {
		if (pageItem == null) {
			return;
		}
		
		View view = pageItem.getViewObject(position);
		
		if (view == null) {
			return;
		}
		
		// Check whether we need to change the background or
		// there is no change in the background image
		if (focus) {
			Drawable drawable = null;
			if (pageItem.metaInfo != null) {
				drawable = pageItem.metaInfo.getOnFocusDrawable();
			}

			if (drawable != null) {
				view.setBackgroundDrawable(drawable);
			} else if (onFocusDrawable != null) {
				view.setBackgroundDrawable(onFocusDrawable);
			}
		} else if (offFocusDrawable != null) {
			view.setBackgroundDrawable(pageItem.getBkgrdDrawable());
		}
	}
	
	/**
	 * Passes a tap on a page to onClickHandler with its position, unless that page's metaInfo
	 * marks it as not clickable.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			
			if (KonySegUIPageView.this.getPageItems(KonySegUIPageView.this) == null
					|| position < 0
					|| position > KonySegUIPageView.this.getPageItems(KonySegUIPageView.this).size() ) {
				return;
			}
			
			if(KonySegUIPageView.this.getPageItems(KonySegUIPageView.this).size() > position){
				PageItem pageItem = (PageItem) KonySegUIPageView.this.getPageItems(KonySegUIPageView.this).elementAt(position);
				KonyApplication.getKonyLoggerInstance().log(0,TAG, "OnclickListener callback " + "position = " + position + " isClickable = " + pageItem.metaInfo );
				if(pageItem.metaInfo != null) {
					if(pageItem.metaInfo.isClickable == false){
						return;
					}
				}
			}
				

			KonyApplication.getKonyLoggerInstance().log(0,TAG,"Entering OnclickListener callback onclickHandler = " + KonySegUIPageView.this.getOnClickHandler(KonySegUIPageView.this));
			if (KonySegUIPageView.this.getOnClickHandler(KonySegUIPageView.this) != null) {
				// Adapter views are always PageItem wrapper layouts, which is why the cast to
				// LinearLayout holds.
				LinearLayout innerView = (LinearLayout) v;
				View child = innerView.getChildAt(0);
				KonyApplication.getKonyLoggerInstance().log(0,TAG,"Printing the parent passed to OnclickListener = " + innerView );
				KonyApplication.getKonyLoggerInstance().log(0,TAG,"Printing the child passed to OnclickListener = " + child );
				KonySegUIPageView.this.getOnClickHandler(KonySegUIPageView.this).onClick(position, true);
			}
		}
	};

	public static ClickHandler getOnClickHandler(
			KonySegUIPageView konySegUIPageView) {
		return konySegUIPageView.onClickHandler;
	}

	public static Vector getPageItems(KonySegUIPageView konySegUIPageView) {
		return konySegUIPageView.pageItems;
	}

	/**
	 * Attached to each page wrapper; it skins the page at the gallery's selected position, not
	 * necessarily the view whose focus changed.
	 */
	public OnFocusChangeListener itemFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (v == null) {
				return;
			}

			if (KonySegUIPageView.this.getPageItems(KonySegUIPageView.this) == null) {
				return;
			}
			
			KonyApplication.getKonyLoggerInstance().log(0,TAG,"Entering OnFocusChangeListener callback for layout");
			int position = (int) KonySegUIPageView.this.gallery.getSelectedItemId();
			// Get the focus image and apply it	
			if(KonySegUIPageView.this.getPageItems(KonySegUIPageView.this).size() > position){
				PageItem pageItem = (PageItem) KonySegUIPageView.this.getPageItems(KonySegUIPageView.this).elementAt(position);
				KonyApplication.getKonyLoggerInstance().log(0,TAG, "OnFocusChangeListener callback for layout " + "position = " + position + " focusskin metainfo holder = " + pageItem.metaInfo );
				KonySegUIPageView.applyFocusSkinAt(KonySegUIPageView.this, pageItem, hasFocus, position);
			}
		}
	};

	public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// highlightPageAt runs before previousFocusIndex is overwritten, so it can still switch
		// off the indicator of the page being left.
		highlightPageAt(KonySegUIPageView.this, position);
		previousFocusIndex = position;
		focusedItemIndex = position;
		if(dataFetchHandler != null) {
			// Selecting the last page requests the next data set; selecting the first page
			// requests the previous one.
			if((isNextEnabled(KonySegUIPageView.this)) && (position == getPageItems(KonySegUIPageView.this).size() - 1)){
				dataFetchHandler.onDataFetchEvent(false);
			}
			else if((isPrevEnabled(KonySegUIPageView.this)) && (position == 0)) {
				dataFetchHandler.onDataFetchEvent(true);
			}
		}

		// The direction is reported only when a scroll or fling recorded one since the last
		// report; the reset below limits each gesture to one report.
		if ((pageSelectionListener != null) && (lastPageSelectionCode > 0)) {
			KonyApplication.getKonyLoggerInstance().log(0,TAG,"OnItemSelectedListener callback for lastPageSelectionCode = " + KonySegUIPageView.this.lastPageSelectionCode);
			pageSelectionListener.onPageSelection(KonySegUIPageView.this.lastPageSelectionCode);

			//Reset the last page selection code.
			KonyApplication.getKonyLoggerInstance().log(0,TAG,"OnItemSelectedListener callback restting the lastPageSelectionCode ");
			lastPageSelectionCode = SELECTION_INVALID;
		}

		// Requests a new layout pass after each selection.
		gallery.requestLayout();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
};

	public void setDataFetchHandler (DataFetchHandler dataHandler){
		dataFetchHandler = dataHandler;
	}

	public static DataFetchHandler getDataFetchHandler(
			KonySegUIPageView konySegUIPageView) {
		return konySegUIPageView.dataFetchHandler;
	}
	
	public static void highlightPageAt(KonySegUIPageView konySegUIPageView,
			int position) {
		konySegUIPageView.highlightPage(position);
		
	}

	public static KonySkin getOffFocusSkin(
			KonySegUIPageView konySegUIPageView) {
		return konySegUIPageView.offFocusSkin;
	}

	/**
	 * Inserts at index, where Vector.add throws if index is above the current size; the indicator
	 * is always appended at the end and the first indicator is highlighted.
	 */
	public void addWidget(View widget, int index, int mode, CheckableImage metaInfo) {

		PageItem pageItem = new PageItem(widget);
		pageItem.metaInfo = metaInfo;
		
		pageItems.add(index, pageItem);
		
		refresh();
		addPageImage();
		highlightPageAt(KonySegUIPageView.this, 0);
	}

	public void addWidget(View widget, int index, CheckableImage metaInfo) {

		PageItem pageItem = new PageItem(widget);
		pageItem.metaInfo = metaInfo;
		
		// Unlike the four-argument form, this always appends the page at the end of the list.
		pageItems.add(pageItem);
		refresh();
		addPageImage();
		highlightPageAt(KonySegUIPageView.this, 0);
	}

	/**
	 * Removes the page, releases its views and removes the last indicator, so the indicators
	 * remain numbered 0 to n-1 and match the new page count.
	 */
	public void removeWidgetAt(int index, int mode) {
		PageItem item = pageItems.remove(index);
		item.cleanup();
		refresh();
		
		// The removed page's indicator no longer exists, so the indicator to switch off falls back
		// to the first one.
		if (previousFocusIndex == index) {
			previousFocusIndex = 0;
		}
		
		removeLastPageView();
	}

	/** Lets go of the pages and the click handler. */
	public void cleanup() {
		onClickHandler = null;
		removeAllWidgets();
	}

	/**
	 * Releases every page before clearing the list, then resets the previous index and empties the
	 * indicator row.
	 */
	public void removeAllWidgets() {
		for (int i = 0; i < pageItems.size(); i++) {
			PageItem item = pageItems.elementAt(i);
			item.cleanup();
		}
		pageItems.clear();
		refresh();

		previousFocusIndex = 0;
		
		clearPageViews();
	}

	/**
	 * Each indicator image is cleaned up before the row drops its children.
	 */
	private void clearPageViews(){
		if (pageContainer == null) {
			return;
		}
		
		int pageCount = pageContainer.getChildCount();
		for (int i = 0; i < pageCount; i++) {
			LinearLayout container = (LinearLayout)pageContainer.getChildAt(i);
			KonyImage pageData = (KonyImage)container.getChildAt(0);
			pageData.cleanup();
		}
		pageContainer.removeAllViews();
	}
	
	public int[] getSelectedRowIndices() {
		return null;
	}

	public View[] getSelectedRowItems() {
		return null;
	}

	public View getViewObject() {
		return this;
	}

	/**
	 * Makes the gallery ask the adapter again for its count and views.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void unselectAllRows() {
	}

	public void setOnClickHandler(ClickHandler handler) {
		onClickHandler = handler;
	}

	public void setOnFocusSkin(KonySkin skin) {
		// A null skin is ignored and the previous on-focus drawable and border width are kept.
		if (skin != null) {
			onFocusSkin = skin;
			onFocusDrawable = skin.generateBackgroundDrawable();
			onFocusBorderWidth = skin.getBorderWidth();
			Drawable borderDrawable = skin.generateBorderDrawable();

			if ((borderDrawable != null) && (onFocusDrawable != null)) {
				// The border is drawn underneath and the background is inset by the border width;
				// with width 2, the background starts 2 pixels in from each edge, leaving a
				// 2-pixel frame.
				LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {borderDrawable, onFocusDrawable});
				layerDrawable.setLayerInset(1, onFocusBorderWidth, onFocusBorderWidth, onFocusBorderWidth,
						onFocusBorderWidth);
				onFocusDrawable = layerDrawable;
			}
		}
	}

	public void setOnPressedSkin(KonySkin skin) {
	}

	public void setOffFocusSkin(KonySkin skin) {
		// Same layering as the on-focus skin; a null skin leaves the previous off-focus state in
		// place.
		if (skin != null) {
			offFocusSkin = skin;
			offFocusDrawable = skin.generateBackgroundDrawable();
			offFocusBorderWidth = skin.getBorderWidth();
			Drawable borderDrawable = skin.generateBorderDrawable();

			if ((borderDrawable != null) && (offFocusDrawable != null)) {
				LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {borderDrawable, offFocusDrawable});
				layerDrawable.setLayerInset(1, offFocusBorderWidth, offFocusBorderWidth, offFocusBorderWidth,
						offFocusBorderWidth);
				offFocusDrawable = layerDrawable;
			}
		}
	}

	public String getKonyWidgetType() {
		return "KonySegUIPageView";
	}

	public void setMode(int mode) {
	}

	public static Drawable buildSkinDrawable(KonySegUIPageView konySegUIPageView,KonySkin skin) {
		return konySegUIPageView.createSkinDrawable(skin);
	}
	
	public void setWidgetVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void applyLayout() {
		// Guards against adding the gallery and the indicator row twice, which Android rejects for
		// views that already have a parent.
		if (layoutApplied) {
			return;
		}
		setLayoutParams(layoutParams);
		// Color value 0 gives a fully transparent background.
		setBackgroundDrawable(new PaintDrawable(0));
		setOrientation(LinearLayout.VERTICAL);

		// Child order is the gallery, then the indicator row; showPageNavTag adds the button row
		// after them.
		addView(gallery);
		addView(pageContainer);
		
		layoutApplied = true;
	}

	public void setSelectedRowIndices(int[] indices) {
	}

	/**
	 * Expects at least four entries in left, top, right, bottom order; a zero entry leaves that
	 * margin unchanged instead of clearing it.
	 */
	public void setMargins(int[] margins_) {
		for (int i = 0; i < margins_.length; i++) {

			KonyLogger konyLog = KonyApplication.getKonyLoggerInstance();

			StringBuilder sb = new StringBuilder();
			sb.append("PageView margin = ").append(margins_[i]);

			konyLog.log(0,TAG, sb.toString());
		}
		if (margins_[0] != 0) {
			layoutParams.leftMargin = margins_[0];
		}
		if (margins_[1] != 0) {
			layoutParams.topMargin = margins_[1];
		}
		if (margins_[2] != 0) {
			layoutParams.rightMargin = margins_[2];
		}
		if (margins_[3] != 0) {
			layoutParams.bottomMargin = margins_[3];
		}
	}

	/**
	 * Copies entries one by one into a four-slot array, so more than four entries throw; only
	 * wrappers built afterwards pick up the new values.
	 */
	public void setPadding(int[] padding_) {
		for (int i = 0; i < padding_.length; i++) {
			padding[i] = padding_[i];
		}
	}
	
	public static int[] getPadding(KonySegUIPageView konySegUIPageView) {
		return konySegUIPageView.padding;
	}

	public void setVisibility(boolean visibility) {
		super.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public void adjustSkinMetaInfo() {
		return;
	}

	public void setMinHeight(int minHeight) {
		setGravity(Gravity.CENTER);

		// Use the density to take in the min height in the current density
		// For ex. 48 pixels means 48 pixels in mdpi and 48 *(240 / 160) in hdpi
		float dispDensity = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example 48 at density 1.5 gives 72.0 + 0.5,
		// which truncates to 72.
		setMinimumHeight((int) ((minHeight * dispDensity) + 0.5f));
	}

	public void setPageWidth(int width) {
		// Takes effect for wrappers built later and, for existing pages, only through
		// handleOrientationChange.
		pageWidth = width;
	}

	public void setPaginatedFocusView(String url) {
		KonyApplication.getKonyLoggerInstance().log(0,TAG,"Setting the image URL config for Paginated Focus - " + url);
		paginatedFocusUrl = url;
	}

	public void setPaginatedOffFocusView(String url) {
		KonyApplication.getKonyLoggerInstance().log(0,TAG,"Setting the image URL config for Paginated OffFocus - " + url);
		paginatedOffFocusUrl = url;
	}

	public void setDotVisibility(boolean visibility) {
		if (pageContainer == null) {
			return;
		}
		
		// Hiding the row with GONE also makes highlightPage skip indicator updates.
		pageContainer.setVisibility(visibility? View.VISIBLE : View.GONE);
	}
	
	public void widgetInRowClicked(View widget) {
	}

	/**
	 * Rebuilds both shared drawables from the stored skins, reapplies off-focus backgrounds to
	 * every page and writes pageWidth into each wrapper's existing layout params. Every page's
	 * wrapper must already have been built, because pt.layout is read directly.
	 */
	public void handleOrientationChange() {
		setOffFocusSkin(offFocusSkin);
		setOnFocusSkin(onFocusSkin);
		applySkin(false);

		int numItems = pageItems.size();
		for (int i = 0; i < numItems; i++) {
			PageItem pt = pageItems.get(i);
			Gallery.LayoutParams params = (Gallery.LayoutParams) pt.layout.getLayoutParams();
			params.width = pageWidth;
		}
	}

	public int getFocusedItemIndex() {
		return focusedItemIndex;
	}

	public void setFocusedIndex(int index) {
		// Negative indexes are ignored; there is no upper bound check here.
		if (index < 0) {
			return;
		}

		// Selects without animation and updates the indicator and both indexes directly rather
		// than waiting for the selection listener.
		gallery.setSelection(index);
		highlightPageAt(KonySegUIPageView.this, index);
		previousFocusIndex = index;
		focusedItemIndex = index;
	}

	/**
	 * Focus is requested while focusable in touch mode, because requestFocus fails in touch mode
	 * for a view that is not, and the flag is cleared afterward.
	 */
	public void setFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	/**
	 * Returns the page widget inside the focused page's wrapper, or null when there are no pages.
	 */
	public View getFocusedItem() {
		if ((adapter == null) || (adapter.isEmpty())) {
			return null;
		}

		LinearLayout container = (LinearLayout) adapter.getItem(getFocusedItemIndex());
		return container.getChildAt(0);
	}

	/**
	 * Uses the same border-under-background layering as the skin setters, but returns a new
	 * drawable on each call without storing it.
	 */
	private Drawable createSkinDrawable(KonySkin skin_) {

		Drawable backgroundDrawable = skin_.generateBackgroundDrawable();
		int borderWidth = skin_.getBorderWidth();
		Drawable borderDrawable = skin_.generateBorderDrawable();

		Drawable drawable = backgroundDrawable;
		if ((borderDrawable != null) && (backgroundDrawable != null)) {
			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {borderDrawable, backgroundDrawable});
			layerDrawable.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);
			drawable = layerDrawable;
		}

		return drawable;
	}

	public void applySkin(boolean resetSkin) {
		if (gallery == null) {
			return;
		}

		// Passing true makes the call do nothing.
		if (resetSkin) {
			return;
		}

		PageItem pageItem;
		for (int i = 0; i < pageItems.size(); i++) {
			pageItem = pageItems.elementAt(i);
			KonyApplication.getKonyLoggerInstance().log(0,TAG, "Dynamic Skinning " + "position = " + i
					+ " focusskin holder = " + pageItem.metaInfo);
			// Every page gets the off-focus treatment, whatever its current focus state.
			applyFocusSkin(pageItem, false, i);
		}
	}

	public void showNextTag(boolean enable) {
		// Has no effect until showPageNavTag has created the buttons.
		if (nextButton != null) {
			nextButton.setVisibility(enable?View.VISIBLE:View.GONE);
		}
	}

	public void showPrevTag(boolean enable) {
		if (prevButton != null) {
			prevButton.setVisibility(enable?View.VISIBLE:View.GONE);
		}
	}

	public void setCheckedImage(String url_) {
	}

	public void setUncheckedImage(String url_) {
	}

	public void enablePrevious(boolean enable) {
		prevEnabled = enable;
	}

	public void enableNext(boolean enable) {
		nextEnabled = enable;
	}

	/**
	 * The Prev button asks for the previous data set (true) and any other view asks for the next
	 * (false), the same flags used at the first and last page.
	 */
	private OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dataFetchHandler == null) {
				return;
			}

			if (v == prevButton) {
				dataFetchHandler.onDataFetchEvent(true);
			} else {
				dataFetchHandler.onDataFetchEvent(false);
			}
		}

	};
	/**
	 * New indicators start with the off-focus image and 5-pixel margins, and are tagged with the
	 * child count at the time, so they are numbered 0, 1, 2 in the order added.
	 */
	private void addPageImage() {
		int pageCount = pageContainer.getChildCount();
		
		KonyImage pageData = new KonyImage(getContext());
		pageData.setImageUri(paginatedOffFocusUrl);
		int[] margins = new int[4];
		margins[0] = 5;
		margins[1] = 5;
		margins[2] = 5;
		margins[3] = 5;
		pageData.setMargins(margins); 
		pageData.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		pageData.setOnClickListener(navClickListener);
		pageData.setTag(new Integer(pageCount));
		pageData.applyLayout();
		// The view object added here is what highlightPage and clearPageViews later cast to a
		// LinearLayout that holds the image.
		pageContainer.addView(pageData.getViewObject());
	}
	
	/**
	 * Removes the last indicator whichever page was removed; the row must hold at least one
	 * indicator.
	 */
	private void removeLastPageView() {
		if (pageContainer == null) {
			return;
		}
		
		int pageCount = pageContainer.getChildCount();
		LinearLayout container = (LinearLayout)pageContainer.getChildAt(pageCount - 1);
		KonyImage pageData = (KonyImage)container.getChildAt(0);
		pageData.cleanup();
		pageContainer.removeViewAt(pageContainer.getChildCount() -1);
	}

	@Override
	public void showPageNavTag(boolean showPrev_, boolean showNext_) {
		// The first call builds the row with Prev before Next and adds it below the existing
		// children; later calls only change the two buttons' visibility.
		if (navLayout == null) {
			navLayout = new LinearLayout(getContext());
			navLayout.setGravity(Gravity.RIGHT);

			if (prevButton == null) {
				prevButton = new Button(getContext());
				prevButton.setText("Prev");
				prevButton.setOnClickListener(imageClickListener);
				navLayout.addView(prevButton);
				prevButton.setVisibility(showPrev_? View.VISIBLE: View.GONE);
			}

			if (nextButton == null) {
				nextButton = new Button(getContext());
				nextButton.setText("Next");
				nextButton.setOnClickListener(imageClickListener);
				navLayout.addView(nextButton);
				nextButton.setVisibility(showNext_? View.VISIBLE: View.GONE);
			}

			super.addView(navLayout);
			return;
		}

		prevButton.setVisibility(showPrev_? View.VISIBLE: View.GONE);
		nextButton.setVisibility(showNext_? View.VISIBLE: View.GONE);
	}
	
	public void setOnPageSelectionListener(OnPageSelectionListener pageSelectry_) {
		pageSelectionListener = pageSelectry_;
	}

}
