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
     * Holds the position recorded when the drag started. A value of -1 means no drag has been
     * queried yet.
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
            // ItemTouchHelper calls this when a drag may start, so the start position and the
            // start event are taken here. Each call raises the event again.
            selectedPosition = viewHolder.getAdapterPosition();
            if (dragDropListener.isDragEnableOnRow(selectedPosition)) {
                dragFlags = ItemTouchHelper.UP|ItemTouchHelper.DOWN;
                // 0: drag begins
                dragDropListener.updateDragAndDropSegment(0, selectedPosition, -1);
                dragDropListener.raiseDragEvent(0, selectedPosition, -1);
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
            // 1: drag ends
            dragDropListener.updateDragAndDropSegment(1, selectedPosition, target.getAdapterPosition());
            dragDropListener.raiseDragEvent(1, source.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move was accepted. The adapter itself is not
        // reordered here.
        return true;

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

}
