package com.solvavo.api.ui;

/**
 * Callback for reporting the size of a widget's content.
 */
public interface KonyWidgetContentDimensions {
	
	/**
	 * Reports the KonyWidget content height and width.
	 * @param contentHeight
	 * @param contentWidth
	 */
	void updateContentHeightWidth(int contentHeight, int contentWidth);
}
