/*
 * Row drag-and-drop contract: the current drag state as an ITEM_ACTION_STATE value, a per-row drag
 * permission, drag event dispatch, and moving a row within a section.
 */
package com.solvavo.api.ui.collectionview;

public interface IKonyDragDrop {
    public static final int ITEM_ACTION_STATE_DRAGGING = 1;
    public static final int ITEM_ACTION_STATE_DRAG_END = 2;
    public static final int ITEM_ACTION_STATE_DRAG_START = 0;
    public static final int ITEM_ACTION_STATE_DRAG_UNDEFINED = -1;

    int getDragState();

    boolean isDragEnableOnRow(int position);

    void raiseDragEvent(int sectionIndex, int rowIndex, int action);

    void updateDragAndDropSegment(int fromSection, int fromRow, int toRow);
}
