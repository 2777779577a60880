/*
 * Adapts a CoverFlow2 view to the segment UI interfaces so it can serve as a page view: it keeps
 * row skins, a click handler, a motion listener and one selected item index, and forwards touches
 * and selections. The constructor builds layout params that applyLayout installs only once, and
 * setMargins and setHeight edit that same params object. Selection is stored as a single absolute
 * item index, set from adapter clicks, from setFocusedIndex through the adapter utility, or from a
 * row view's tag, and reapplied on attach while retention is on. Several interface methods have
 * empty bodies or return fixed values.
 */
package com.solvavo.api.ui.segui2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.CoverFlow2;
import com.solvavo.api.ui.IKonyFlexWidget;
import com.solvavo.api.ui.KonyMenuItem;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.KonyAppConfig;

import java.util.LinkedHashMap;

import xorkeys.RowOnClickHandler;

/**
 * Segment UI shown as a page view on top of {@link CoverFlow2}.
 */
public class KonySegUICoverFlow extends CoverFlow2 implements IKonySegUI, IKonySegUIContextMenu, FlexGreedyInterface, IKonyFlexWidget {

	public static final String TAG = "KonySegUICoverFlow";

	/**
	 * Each of these four arrays holds one view state attribute, the shape Android drawable state
	 * sets take.
	 */
	public static final int[] SELECTED_STATE = new int[] { android.R.attr.state_selected };

	public static final int[] ENABLED_STATE = new int[] { android.R.attr.state_enabled };

	public static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed };

	public static final int[] FOCUSED_STATE = new int[] { android.R.attr.state_focused };

	/**
	 * Created in the constructor; applyLayout, setMargins and setHeight all work on this one
	 * instance.
	 */
	private LinearLayout.LayoutParams layoutParams;

	/**
	 * Converts a section and row pair into an absolute item index in setFocusedIndex; it stays
	 * null until setSegUI2DataUtililty is called.
	 */
	private SegUI2AdapterUtility adapterUtility;

	/**
	 * Absolute index of the selected item, where -1 means none; onAttachedToWindow only restores
	 * values above -1.
	 */
	private int selectedItemIndex = -1;
	
	private KonySkin alternateRowSkin;
	
	public int mFrameHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	private KonySkin pressedSkin;
	
	public int mFrameWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	private KonySkin rowSkin;
	
	private KonySkin rowFocusSkin;
	
	private RowOnClickHandler rowOnClickHandler;
	
	/**
	 * Public, and set to null by cleanup; onInterceptTouchEvent checks for null before raising
	 * events.
	 */
	public RaiseMotionEvent raiseMotionEventListener;
	
	/**
	 * Holds the padding values copied in by setPadding, which fit only four slots.
	 */
	private int[] padding = new int[4];

	
	/**
	 * Becomes true once applyLayout installs the params, so later calls return early.
	 */
	private boolean layoutApplied = false;
	
	/**
	 * Defaults to true, so a stored selection is reapplied on attach unless
	 * retainSelectionState(false) is called.
	 */
	private boolean retainSelectionState = true;

	@Override
	public void setSegUIContextMenuItemClickListener(SegUIContextMenuItemClickListener mListener) {

	}

	@Override
	public void addContextMenuItem(KonyMenuItem contextMenuItem) {
		
	}

	@Override
	public void clearContextMenuItems() {

	}

	@Override
	public String getKonyWidgetType() {
		return KonySegUICoverFlow.TAG;
	}

	/**
	 * Both preferred dimensions are read from flex configuration under fixed keys rather than
	 * measured from content.
	 */
	@Override
	public long getPreferredHeight() {
		return KonyAppConfig.getFlexConfig("SegUIHeight");
	}

	@Override
	public long getPreferredWidth() {
		return KonyAppConfig.getFlexConfig("SegUIWidth");
	}

	/**
	 * Sets adapter to this container
	 * 
	 * @param adapter
	 */
	public void setSegUIAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setWidgetSkin(KonySkin widgetSkin) {
		Drawable skinDrawable = null;
		// A null skin leaves the drawable null, so the background is cleared rather than kept.
		if (widgetSkin != null) {
			skinDrawable = widgetSkin.generateCustomDrawable();
		}
		this.setBackgroundDrawable(skinDrawable);
	}
	
	public void setSegUI2DataUtililty(SegUI2AdapterUtility segUI2Utility) {
		this.adapterUtility = segUI2Utility;
	}

	@Override
	public void applyLayout() {
		
		// Later calls skip setLayoutParams, so changes made to layoutParams afterwards are not
		// installed again here.
		if (layoutApplied) {
			return;
		}
		
		this.setLayoutParams(layoutParams);
		layoutApplied = true;
	}

	/**
	 * Constructor method for SegUICoverFlow. A page view fills its parent,
	 * otherwise the height is 160 screen pixels.
	 * 
	 * @param context
	 */
	public KonySegUICoverFlow(Context context, boolean isPageView) {
		super(context);
		if (isPageView) {
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		} else {
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				KonySkin.getScreenPixels(160));
		}
	}

	@Override
	public void setWidgetVisibility(int visibility) {
		this.setVisibility(visibility);
	}

	@Override
	public void setVisibility(boolean isVisible) {
		// false maps to GONE, so a hidden widget also gives up its layout space.
		this.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setMode(int mode) {
		// ignore silently...
	}

	@Override
	public int getMode() {
		// ignore silently...
		return 0;
	}

	@Override
	public void setSeperator(int seperatorHeight, int separatorColor) {

	}

	@Override
	public void setCheckedImage(String imageData) {

	}

	@Override
	public void setUncheckedImage(String imageData) {

	}

	@Override
	public void cleanup() {
		//Remove the reference from event listeners
		raiseMotionEventListener = null;
		// Also drops any children still held for disappearing-view animations.
		clearDisappearingChildren();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public View getViewObject() {
		return this;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On reattach the stored index is reapplied; for example, index 3 selects item 3 without
		// animation through setSelForFocusedIndex, while -1 or disabled retention skips this.
		if(retainSelectionState) {
			if(selectedItemIndex > -1) {
				this.setSelForFocusedIndex(selectedItemIndex);
			}
		}

	}

	@Override
	public void setAsSelectedRow(View view) {
		// Precondition: the view's tag must be a SegUIItemHolder, and its itemIndex becomes the
		// stored selection; any other tag throws a ClassCastException.
		this.selectedItemIndex = ((SegUIItemHolder) view.getTag()).itemIndex;
	}
	
	public void setSelForFocusedIndex(int index) {
		// Focus is requested in touch mode first, then the selection jumps to the index without
		// animation.
		this.requestFocusFromTouch();
		this.setSelection(index, false);
	}


	@Override
	public void setMargins(int[] margins) {
		// Every entry is logged, but only the first four are used, in left, top, right, bottom
		// order; an array shorter than four throws on indexing.
		for (int i=0; i<margins.length; i++) {
			KonyApplication.getKonyLoggerInstance().log(0,
					KonySegUICoverFlow.TAG, "PageView margin = "+margins[i]);	
		}
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	@Override
	public void setPadding(int[] padding) {
		// Copies entry by entry into the four-slot array, so more than four entries throws.
		for (int i=0; i<padding.length; i++) {
			this.padding[i] = padding[i];
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//Pass the touch event on to the registered motion event listener.
		if(raiseMotionEventListener != null) {
			raiseMotionEventListener.raiseEvent(ev);
		}
		// The listener only observes the event; whether to intercept is still decided by the
		// superclass.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void handleOrientationChange() {
		
	}
	
	public KonySkin getAlternateSkin() {
		return alternateRowSkin;
	}
	
	public KonySkin getOnPressedSkin() {
		return pressedSkin;
	}

	/**
	 * Writes the same field as setRowPressedSkin, so whichever of the two runs last wins.
	 */
	public void setOnPressedSkin(KonySkin skin) {
		this.pressedSkin = skin;
	}

	public KonySkin getRowSkin() {
		return rowSkin;
	}

	public KonySkin getRowFocusSkin() {
		return rowFocusSkin;
	}

	/**
	 * Always null, matching setSectionHeaderSkin, which ignores its argument.
	 */
	public KonySkin getSectionHeaderSkin() {
		return null;
	}

	@Override
	public void setSectionHeaderSkin(KonySkin skin) {

	}

	/**
	 * The handler receives the absolute itemIndex and the section index, but rowIndex is not
	 * passed on.
	 */
	public void onAdapterItemClicked(int itemIndex, int sectionIndex, int rowIndex, boolean isAnimationRequired) {
		// Stores the absolute itemIndex, matching the index setFocusedIndex stores.
		this.selectedItemIndex = itemIndex;
		if (rowOnClickHandler != null) {
			rowOnClickHandler.onRowClicked(itemIndex, sectionIndex, isAnimationRequired);
		}
	}

	@Override
	public void setAlternateRowSkin(KonySkin skin) {
		this.alternateRowSkin = skin;
	}

	@Override
	public void setRowPressedSkin(KonySkin skin) {
		this.pressedSkin = skin;
	}

	@Override
	public void setRowFocusSkin(KonySkin skin) {
		this.rowFocusSkin = skin;
	}

	@Override
	public void setRowOnClickHandler(RowOnClickHandler rowClickHandler) {
		this.rowOnClickHandler = rowClickHandler;
		
	}

	@Override
	public void setRowSkin(KonySkin skin) {
		this.rowSkin = skin;
	}

	@Override
	public void setRaiseMotionEventListener(RaiseMotionEvent raiseMotionEvent) {
		this.raiseMotionEventListener = raiseMotionEvent;
		
	}

	@Override
	public int getSelectedItemIndex() {
		return selectedItemIndex;
	}

	
	/**
	 * Calls from Widget
	 */
	@Override
	public void setSelectedRowIndices(LinkedHashMap<Integer, Object> rows) {
		//Not to be implemented for CF based Segui
	}

	@Override
	public void setSelectedRowIndex(int sectionIndex, int rowIndex) {
		// Delegates so both selection entry points share the same section and row conversion.
		setFocusedIndex(sectionIndex, rowIndex);
	}

	@Override
	public void setFocus() {
		
	}

	@Override
	public void setFocusedIndex(int sectionIndex, int rowIndex) {
		
		// Without the adapter utility no absolute index can be computed, so selection clears to -1
		// and the view's selection is left as it was.
		if(adapterUtility == null) {
			this.selectedItemIndex = -1;
		} else {
			this.selectedItemIndex = adapterUtility.getAbsoluteSegUIRowIndex(sectionIndex, rowIndex);
			// Unlike setSelForFocusedIndex, this selection animates and does not request focus.
			this.setSelection(selectedItemIndex, true);
		}
		
	}
	
	@Override
	public void retainSelectionState(boolean retainSelectionState) {
		this.retainSelectionState = retainSelectionState;
	}

	@Override
	public int getSegmentHeight() {
		// This is 0 before the first measure pass, since it reports the last measured height.
		return this.getMeasuredHeight();
	}

	@Override
	public void applySkin() {
		// Not to be implemented for CF based SegUI
		
	}
	
	public void refreshLayout() {
		//Not to be implemented in SegUI2 based CF
		
	}

	@Override
	public void setHeight(int height) {
		// The height is stored at once, but setLayoutParams runs later from the view's message
		// queue on the UI thread.
		this.layoutParams.height = height;
		this.post(new Runnable() {
			@Override
			public void run() {
				KonySegUICoverFlow.this.setLayoutParams(layoutParams);
			}
		});
		
	}

	@Override
	public void widgetInRowDataChange(View row) {
		
	}

	@Override
	public void unselectAllRows() {
		
	}

	public void setSpacing(int pageSpacing) {
		// Converts dp to pixels with rounding: 10 at density 1.5 gives 10 * 1.5 + 0.5 = 15.5,
		// which truncates to 15.
		float scale = this.getContext().getResources().getDisplayMetrics().density;//scalingfactor
		float dpi = pageSpacing * scale + 0.5f;
		this.setChildSpacing((int)dpi);
	}

}
