/*
 * Declares page view hooks: passing focused and unfocused page indicator data, toggling indicator
 * visibility, and registering a listener that receives the selected page number.
 */
package com.solvavo.api.ui.segui2;

public interface IKonySegUIPageView {
	
	public void setOffFocusPageIndicator(Object iFirstWidgetDataMap);
	
	public void setOnFocusPageIndicator(Object iFirstWidgetDataMap);
	
	public void setPageIndicators(boolean isVisible);
	
	public void setOnPageSelectionListener(OnPageSelectionListener pSelectionListener);
	
	public interface OnPageSelectionListener
	{
		public void onPageSelection(int mSelectedPageNumber);
	}
}
