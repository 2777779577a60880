/*
 * Abstract RecyclerView.LayoutManager that declares the sizing, scrolling, viewport and
 * data-change hooks its subclasses implement, and records when RecyclerView has finished a layout
 * pass. Most hooks are package-private, so implementations must sit in the app.bridge package.
 */
package app.bridge;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseScrollManager extends RecyclerView.LayoutManager {
    public boolean fillEnabled;

    abstract boolean canFlex();
    boolean layoutCompleted = false;

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // The flag is raised before delegating to the superclass, and nothing in this class lowers
        // it again.
        layoutCompleted = true;
        super.onLayoutCompleted(state);
    }

    abstract boolean isReversed();

    abstract void setSpanFixed(long unit, long value);

    abstract void setSizeFixed(long heightUnit, long heightValue);

    abstract void setScrollOffsetFixed(long unit, long value);

    abstract boolean isReady();

    abstract boolean isEmpty();

    abstract int getLaidOutCount();

    abstract void resetLayout();

    abstract void setSize(int width, int height);

    abstract void setScrollOffset(int previous, int current);

    abstract boolean canScroll();

    abstract int getOrientation();

    abstract void attachChild(View child);

    abstract void onDataChanged();

    abstract void setLayoutState(ViewportEvent event);

    abstract int getSpanCount();

    abstract void setViewport(ViewportState viewport);

    abstract boolean hasMore();
}
