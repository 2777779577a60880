/*
 * Abstract RecyclerView layout manager base that adds the collection's own needs. These are scroll
 * capability per axis, measured content offsets and pull/push edge checks matching those the
 * pull/push callback asks for. It also declares insert and remove notices, offset and reach
 * thresholds, and listeners for item display and scroll events.
 */
package com.solvavo.api.ui.collectionview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class IKonyLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Starts false and becomes true in onLayoutCompleted; this class never sets it back to false.
     */
    public boolean layoutCompleted = false;
    public boolean bSkipLayout;

    public abstract void addDirtyChild(View v);

    public abstract boolean canCollectionScrollHorizontally();

    public abstract boolean canCollectionScrollVertically();

    public abstract void clearLayoutInfo();

    public abstract int getContentOffsetXMeasured();

    public abstract int getContentOffsetYMeasured();

    public abstract int getLayoutManagerOrientation();

    public abstract void handleOrientationChange();

    public abstract boolean isAtPullablePositionInXAxis();

    public abstract boolean isAtPullablePositionInYAxis();

    public abstract boolean isAtPushablePositionInXAxis();

    public abstract boolean isAtPushablePositionInYAxis();

    public abstract void notifyDataInserted(int fromRow, int count);

    public abstract void notifyDataRemoved(int fromRow, int count);
    
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
    	// The flag is raised before the superclass runs its own completion handling.
    	layoutCompleted = true;
    	super.onLayoutCompleted(state);
    }

    public abstract void setContentOffset(long offsetX, long offsetY);

    public abstract void setOnItemDisplayListener(LuaCollectionView.OnItemDisplayListener onItemDisplayListener);

    public abstract void setReachBeginOffset(long offsetX, long offsetY);

    public abstract void setReachEndOffset(long offsetX, long offsetY);

    public abstract void setScrollEventsListener(LuaCollectionView.IScrollEventsListener scrollListener);

}
