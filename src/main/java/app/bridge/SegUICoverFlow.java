/*
 * A segment container view that tracks one selected index and a set of row skins. Many of its
 * interface methods do nothing. Selection arrives through selectRow, which maps a section and row
 * to a flat index through RowIndexMapper, through onRowSelected, which forwards to the row
 * handler, or through updateSelectedIndex, which reads a view tag. onAttachedToWindow re-selects
 * the stored index when retainSelection is set. One LinearLayout.LayoutParams object is built in
 * the constructor, edited by setMargins and setHeight, and installed once by applyLayoutParams.
 * Intercepted touch events go to the EventListener before normal handling.
 */
package app.bridge;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.KonySkin;

import java.util.LinkedHashMap;

public class SegUICoverFlow extends SegContainerBase implements SegRowCallbacks,
		SegLifecycle, SegSkinnable {

	/**
	 * Shared by applyLayoutParams, setMargins and setHeight, so edits to it affect whatever those
	 * later install.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * -1 means no selection; onAttachedToWindow skips re-selection in that case.
	 */
	private int selectedIndex = -1;
	private KonySkin focusSkin, rowSkin, altRowSkin, rowPressedSkin;
	private RowIndexMapper segUtil;
	private SegRowHandler segEventHandler;
	private int paddings[] = new int[4];
	/**
	 * laidOut makes applyLayoutParams install the params only once. retainSelection defaults to
	 * true.
	 */
	private boolean laidOut = false, retainSelection = true;
	EventListener eventListener;

	public SegUICoverFlow(Context context, boolean isScreenLevel) {
		super(context);
		// A screen-level view fills its parent; otherwise it starts at a fixed height scaled
		// through KonySkin.getScreenPixels(160).
		if (isScreenLevel) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					KonySkin.getScreenPixels(160));
		}
	}
	
	@Override
	public View asView()
	{
		return this;
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.attachAdapter((Adapter) adapter);
	}
	
	@Override
	public void applyLayoutParams() {
		// Later calls return early. setHeight installs the params itself, but setMargins only
		// edits the shared object, so margins set after the first layout are not installed here.
		if (this.laidOut)
			return;
		this.setLayoutParams(layoutParams);
		this.laidOut = true;
	}
	
	@Override
	public void clearData() {
		eventListener = null;
		this.clearDisappearingChildren();
	}

	@Override
	public String getLabel() {
		return "KonySegUICoverFlow";
	}

	@Override
	public void setVisible(int v) {
		this.setVisibility(v);
	}

	@Override
	public void releaseResources() {
	}
	
	@Override
	public void setMargins(int ltrb[]) {
		// Expects at least four entries in left, top, right, bottom order. The loop only logs
		// them.
		int len = ltrb.length;
		for (int i = 0; i < len; i++)
		{
			KonyApplication.getInstance().log(0,"KonySegUICoverFlow",
					"PageView margin = " + ltrb[i]);
		}

		LinearLayout.LayoutParams p = layoutParams;
		p.leftMargin = ltrb[0];
		p.topMargin = ltrb[1];
		p.rightMargin = ltrb[2];
		p.bottomMargin = ltrb[3];
	}
	
	@Override
	public void setPaddings(int[] paddings) {
			// The input may hold at most four values, since each one is copied into the fixed
			// four-element array.
			for (int i = 0; i < paddings.length; i++)
				this.paddings[i] = paddings[i];

	}

	@Override
	public void setHeight(int height)
	{
		layoutParams.height = height;
		// The height is written at once, but setLayoutParams runs later from the view's message
		// queue through post.
		this.post(new Runnable() {

			@Override
			public void run() {
				setLayoutParams(layoutParams);
			}
		});
	}

	public KonySkin getRowSkin() {
		return rowSkin;
	}

	public KonySkin getRowFocusSkin() {
		return focusSkin;
	}

	public KonySkin getAltRowSkin() {
		return altRowSkin;
	}

	@Override
	public void setSkin(KonySkin s) {
		// Not supported

	}

	@Override
	public void setBorder(int width, int color) {
		// Not supported

	}

	public KonySkin getRowPressedSkin() {
		return rowPressedSkin;
	}

	@Override
	public void updateSelectedIndex(View v) {
		// The row view's tag must be an IntTriple, and its third value is taken as the selected
		// index. Any other tag type makes the cast throw.
		selectedIndex = ((IntTriple) v.getTag()).third;
	}

	public void setSegUtil(RowIndexMapper segUtil)
	{
		this.segUtil = segUtil;
	}

	@Override
	public int getCount() {
		// Reports 0 rows whatever adapter is attached.
		return 0;
	}

	@Override
	public void setRetainSelection(boolean flag) {
		retainSelection = flag;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Do selection on attach
		if(retainSelection)
		{
			// Re-selection runs on each attach only when a selection exists and retainSelection
			// has not been turned off.
			if(selectedIndex > -1) {
			    this.selectIndex(selectedIndex);
			}
		}
	}

	public void selectIndex(int index)
	{
		// Takes focus first so the selection is applied to a focused view. This path passes false
		// to selectPosition, unlike selectRow, which passes true.
		requestFocusFromTouch();
		this.selectPosition(index,false);
	}

	@Override
	public void selectRowForward(int sectionIndex, int rowIndex) {
		this.selectRow(sectionIndex, rowIndex);
	}

	@Override
	public void setEventHandler(SegRowHandler eventHandler) {
		this.segEventHandler = eventHandler;
	}

	public void onRowSelected(int scrolledSectionIndex, int scrolledRowIndex,
			int index, boolean isSelected) {
		selectedIndex = index;
		// The handler set through setEventHandler must be a SegmentUI.RowSelectionHandler, or this
		// cast throws. The index is stored even when no handler is set.
		if (this.segEventHandler != null) {
			((SegmentUI.RowSelectionHandler) this.segEventHandler).handleRowSelection(scrolledSectionIndex,
					scrolledRowIndex, isSelected);
		}
	}

	@Override
	public void selectRow(int sectionIndex, int rowIndex) {
		// Without a mapper set by setSegUtil, the selection is cleared to -1 and nothing is
		// selected.
		if (this.segUtil == null) {
			selectedIndex = -1;
			return;
		}
		this.selectedIndex = this.segUtil.sectionRowToNodeIndex(
				sectionIndex, rowIndex);
		this.selectPosition(this.selectedIndex,true);
	}

	@Override
	public long getSegWidth() {
		return BrowserProperties.getValue("SegUIWidth");
	}

	@Override
	public long getSegHeight() {
		return BrowserProperties.getValue("SegUIHeight");
	}

	@Override
	public void setEventListener(EventListener el) {
		eventListener = el;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The listener sees every intercepted event, but the result of the superclass call alone
		// decides interception.
		if (eventListener != null) {
			eventListener.handleTouchEvent(ev);
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void applySkin2() {
		// Not supported
		
	}

	@Override
	public void setMode(int flag) {
		// Not supported
		
	}

	@Override
	public void setImagePath(String idAndPath) {
		// Not supported
		
	}

	@Override
	public void clearImagePath(String id) {
		// Not supported
		
	}

	@Override
	public void setBackgroundSkin(KonySkin widgetSkin) {
		// A null skin clears the background instead of keeping the previous drawable.
		if (widgetSkin != null) {
            this.setBackgroundDrawable(widgetSkin.generateCustomDrawable());
        }  else {
            this.setBackgroundDrawable(null);
        }
		
	}

	@Override
	public void setSelectedIndices(LinkedHashMap<Integer, Object> selectedIndices) {
		// Not Supported
		
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void setRowSkin(KonySkin s) {
		rowSkin = s;
	}

	@Override
	public void setRowFocusSkin(KonySkin s) {
		focusSkin = s;
	}

	@Override
	public void setAltRowSkin(KonySkin s) {
		altRowSkin = s;
	}

	@Override
	public void setRowPressedSkin(KonySkin s) {
		 rowPressedSkin = s;
	}

	@Override
	public void onHide() {
		// Not supported
		
	}

	@Override
	public void onShow() {
		// Not supported
		
	}

	@Override
	public void onViewRemoved(View v) {
		// Not supported
		
	}

}
