package com.solvavo.api.ui.segui2;

import android.view.View;

import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.RaiseMotionEvent;

import java.util.LinkedHashMap;

import xorkeys.RowOnClickHandler;

public interface IKonySegUI {	
	/**
	 * Mode constants
	 */
	public static final int SEGUI_DEFAULT_BEHAVIOUR = 0;
	/**
	 * Only the default, single-select and multi-select values are defined, so setMode
	 * implementations can rely on these three numbers.
	 */
	public static final int SEGUI_SINGLE_SELECT_BEHAVIOUR = 1;
	public static final int SEGUI_MULTI_SELECT_BEHAVIOUR = 2;
		
	/**
	 * Modes states which can be passed as an attribute during selection in onRowClick of SegUI
	 */
	public static final Boolean CHECKED_STATE=true;
	/**
	 * Boxed Booleans, so a selection map value can also be null to mean neither state was given.
	 */
	public static final Boolean UNCHECKED_STATE=false;
	
	/**
	 * Calls from Widget
	 */
	public void setSelectedRowIndices(LinkedHashMap<Integer,Object> rows);
	
	//WidgetBase
	public void setHeight(int height);
	
	public void setVisibility(boolean isVisible);
	
	public void setMargins(int[] margins);
	
	public void setPadding(int[] padding);
	
	//SegUIOrientationChange
	public void handleOrientationChange();
	
	/**
	 * Calls from SegUI widget
	 * @param visibility
	 */
	public void setWidgetVisibility(int visibility);
	
	public void setWidgetSkin(KonySkin widgetSkin);
	
	public void setSectionHeaderSkin(KonySkin skin);
	
	public void setRowSkin(KonySkin skin);
	
	public void setAlternateRowSkin(KonySkin skin);
	
	public void setRowPressedSkin(KonySkin skin);
	
	public void setRowFocusSkin(KonySkin skin);
	
	public void setRowOnClickHandler(RowOnClickHandler rowClickHandler);
	
	public void setRaiseMotionEventListener(RaiseMotionEvent motionEventListener);
	
	public void setSeperator(int seperatorHeight, int separatorColor);
	
	public void setMode(int mode);	
	
	public int getMode();
	
	public int getSelectedItemIndex();
	
	public void setSelectedRowIndex(int section, int rowIndex);
	
	public void setCheckedImage(String imageData);
	
	public void setUncheckedImage(String imageData);
	
	public void unselectAllRows();
	
	public void setFocus();
	
	public void setFocusedIndex(int section, int rowIndex);
	
	public int getSegmentHeight();
		
	/**
	 * When true, an implementation may restore the last selected row once its view is shown again.
	 */
	public void retainSelectionState(boolean retainSelectionState);
	
	/**
	 * This function takes care of resetting the properties of the segui which are set only when layout is created,
	 * hence calling this function is important if we want to dynamically change these properties.
	 * 
	 */
	public void applyLayout();
	
	/**
	 * This funcction takes care of resetting properties of Segui which are skin specific.
	 */
	public void applySkin();
	
	/**
	 * The view's tag is expected to carry the row's holder, from which the selected index is read.
	 */
	public void setAsSelectedRow(View view);
	
	public View getView();
	
	public View getViewObject();
	
	public void widgetInRowDataChange(View row);
	
	public void cleanup();
  }
