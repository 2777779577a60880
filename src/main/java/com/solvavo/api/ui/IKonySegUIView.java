package com.solvavo.api.ui;

import android.view.View;

import segment.ClickHandler;
import xorkeys.CheckableImage;

/**
 * Segment view contract; selection follows the mode constants below.
 */
public interface IKonySegUIView {

    /**
     * Selection modes for setMode.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SINGLE_SELECT = 1;
    public static final int MODE_MULTI_SELECT = 2;

    /**
     * Boxed Boolean values that mark the checked and unchecked row states.
     */
    public static final Boolean CHECKED_STATE = true;
    public static final Boolean UNCHECKED_STATE = false;

    public void setVisibility(boolean visible);
    public void setOnClickHandler(ClickHandler segRowClickHandler);
    public void setFocusedIndex(int focusedIndex);
    public int getFocusedItemIndex();
    /**
     * Row indices refer to the rows handled by addWidget and removeWidgetAt.
     */
    public void setSelectedRowIndices(int[] selectedRowIndices);
    public int[] getSelectedRowIndices();
    public View[] getSelectedRowItems();
    public View getFocusedItem();
    public void unselectAllRows();
    public void setMode(int selectionMode);
    public View getViewObject();
    public void applyLayout();
    public void removeWidgetAt(int section, int index);
    public void setOnFocusSkin(KonySkin kSkin);
    public void setOffFocusSkin(KonySkin kSkin);
    public void setOnPressedSkin(KonySkin kSkin);
    public void cleanup();
    public void setFocus();
    public void setWidgetVisibility(int widgetData);
    public void widgetInRowClicked(View widgetInRow);
    public void removeAllWidgets();
    public void addWidget(View widget, int rowIndex, CheckableImage layoutParameters);
    /**
     * Sectioned form of addWidget; the shorter overload leaves out the section index.
     */
    public void addWidget(View widget, int sectionIndex, int rowIndex, CheckableImage layoutParameters);
    /**
     * Takes the nested IKonySegUIView.DataFetchHandler, which is a different type from
     * com.solvavo.api.ui.DataFetchHandler.
     */
    public void setDataFetchHandler( DataFetchHandler dataFetchHandler );
    public void showPageNavTag(boolean visible, boolean isNavigateAllowed);
    public void showPrevTag(boolean visible);
    public void showNextTag(boolean visible);
    public void setCheckedImage(String checkedImagePath);
    public void setUncheckedImage(String unCheckedImagePath);
    public void setMargins(int[] margins);
    public void setPadding(int[] padding);
    public void applySkin(boolean isOn);
    public void handleOrientationChange();
    public void adjustSkinMetaInfo();

    /**
     * A callback interface that all virtual mode SegUIViews must implement
     * to receive events from the SegUIView.
     */
    public interface DataFetchHandler {
        /**
         * called to request the data to populate the segment rows or to reset the data
         *
         * @param bReset true if reset else false
         */
        void onDataFetchEvent(boolean bReset);
    }

    /**
     * Receives the page number the user chose in the paging control.
     */
    public interface OnPageSelectionListener {
        /**
         * called when user clicks on paging widget.
         * @param page which page was clicked
         */
        void onPageSelection( int page );
    }
}
