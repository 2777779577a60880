package com.solvavo.api.ui.collectionview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Links ItemTouchHelper drag gestures to an IKonyDragDrop listener. Only vertical drag is
 * supported, and swipe is always off.
 */
public class KonyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private IKonyDragDrop dragDropListener = null;
    /**
     * Holds the position recorded when the drag started. A value of -1 means no drag has
     * started yet.
     */
    private int selectedPosition = -1;

    public KonyItemTouchHelperCallback(IKonyDragDrop dragDrop) {
        dragDropListener = dragDrop;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        if (null != dragDropListener) {
            // ItemTouchHelper calls this many times per gesture, so only the flags are computed
            // here. The start event is raised in onSelectedChanged.
            if (dragDropListener.isDragEnableOnRow(viewHolder.getAdapterPosition())) {
                dragFlags = ItemTouchHelper.UP|ItemTouchHelper.DOWN;
            } else {
                // Rows with drag disabled return no movement flags, so ItemTouchHelper never drags
                // them.
                dragFlags = 0;
            }
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (null != dragDropListener) {
            // 1: drag in progress; the drop (2) is raised by KonyCollectionView on touch up
            dragDropListener.updateDragAndDropSegment(1, selectedPosition, target.getAdapterPosition());
            dragDropListener.raiseDragEvent(1, source.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move was accepted. The adapter itself is not
        // reordered here.
        return true;

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (null != dragDropListener && null != viewHolder
                && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            selectedPosition = viewHolder.getAdapterPosition();
            // 0: drag begins
            dragDropListener.updateDragAndDropSegment(0, selectedPosition, -1);
            dragDropListener.raiseDragEvent(0, selectedPosition, -1);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

}
