package com.solvavo.api.ui;

/**
 * Flex widget that can take padding either in pixels or as percentages.
 */
public interface IKonyFlexWidgetPaddingSupport extends IKonyFlexWidget {
	/**
	 * Returns true if padding values are set in pixels and not as percentages
	 * 
	 * @return Flag indicating if the padding values are in pixels or
	 *         percentage
	 */
	boolean isPaddingInPixels();

	/**
	 * Sets the padding values as pixels.
	 */
	void setIsPaddingInPixels(boolean isPaddingInPixels);

	/**
	 * Determines the padding of the widget.
	 */
	void determinePadding();

	/**
	 * Determines the padding of the widget for the given layout type.
	 */
	void determinePadding(int layoutType);
}
