/*
 * ItemTouchHelper callback that allows vertical dragging, and no swiping, on rows the
 * IKonyDragDrop accepts and passes drag events to it. When a drag starts, onSelectedChanged
 * records the start position and sends phase 0 with a target of -1. Each onMove then sends phase 1
 * with that recorded start and the current target, plus a drag event that uses the dragged
 * holder's current position. With no IKonyDragDrop, no row can be dragged.
 */
package com.solvavo.api.ui.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.collectionview.IKonyDragDrop;

public class KonyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * When null, every row gets zero drag flags and onMove reports nothing.
     */
    private IKonyDragDrop dragDrop = null;
    /**
     * Adapter position where the current drag started, recorded when a drag begins and reused as
     * the source on every onMove.
     */
    private int fromPosition = -1;

    public KonyItemTouchHelperCallback(IKonyDragDrop dragDrop) {
        this.dragDrop = dragDrop;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        if (dragDrop != null) {
            // Asked per row, so drag can be allowed on some rows only; only UP and DOWN are
            // granted.
            if (dragDrop.isDragEnableOnRow(viewHolder.getAdapterPosition())) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        // Zero swipe flags mean no swipe gestures are recognised.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (dragDrop != null) {
            // The segment call always uses the drag's start, while the drag event below uses the
            // holder's position now; example: a drag begun on row 2 passing over rows 3 and 4
            // sends segment calls (1, 2, 3) then (1, 2, 4).
            dragDrop.updateDragAndDropSegment(1, fromPosition, target.getAdapterPosition());
            dragDrop.raiseDragEvent(1, viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
        }
        // Returning true accepts every move, whatever the listener does.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The base call runs first so ItemTouchHelper's own selection handling is kept.
        super.onSelectedChanged(viewHolder, actionState);
        if (dragDrop != null && viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Set when a drag starts, so the following onMove calls report from this position.
            fromPosition = viewHolder.getAdapterPosition();
            dragDrop.updateDragAndDropSegment(0, fromPosition, -1);
            dragDrop.raiseDragEvent(0, fromPosition, -1);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // not support swipe to delete
    }
}
