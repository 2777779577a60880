/*
 * Shared strip and scroll widget settings: arrow images with focus variants, arrow visibility, and
 * previous or next enabling.
 */
package com.solvavo.api.ui;

public interface IKonyStripAndScrollWidgetCommon {
    public void setLeftArrowImage(String leftArrowImg) ;
    public void setLeftArrowFocusImage(String leftArrowFocusImg);
    public void setRightArrowImage(String rightArrowImg);
    public void setRightArrowFocusImage(String rightArrowFocusImg);
    /**
     * Takes the top-level DataFetchHandler, not the one nested in IKonySegUIView.
     */
    public void setDataFetchHandler(DataFetchHandler dataFetchHandler);
    public void enablePrevious(boolean enable);
    public void enableNext(boolean enable);
    public void setShowArrows(boolean showArrows);
}
