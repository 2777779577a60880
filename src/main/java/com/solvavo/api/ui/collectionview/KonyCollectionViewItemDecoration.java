/*
 * Supplies the gaps between collection items in a RecyclerView. Spacing strings given to
 * setItemSpace and setLineSpace become pixel values only when determineItemSpace and
 * determineLineSpace run with the grid layout manager; until then both gaps keep their starting
 * value of KonySkin.getScreenPixels(0). getItemOffsets then adds those gaps after each item that
 * is not a header or footer.
 */
package com.solvavo.api.ui.collectionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.KonyFlexLayout;

public class KonyCollectionViewItemDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL_LIST = RecyclerView.VERTICAL;

    public static final int HORIZONTAL_LIST = RecyclerView.HORIZONTAL;

    public static final int DEFAULT_DIVIDER_COLOR = Color.GRAY;

    private String itemSpaceValue;
    private String lineSpaceValue;

    private Drawable lineSpaceDrawable = new ColorDrawable(Color.GRAY);
    private int lineSpacePixels = KonySkin.getScreenPixels(0);

    private Drawable itemSpaceDrawable = new ColorDrawable(Color.GRAY);
    private int itemSpacePixels = KonySkin.getScreenPixels(0);

    private int orientation;

    // Loads a support class by name if it is present; a missing class is ignored.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    /**
     * Validates the orientation through setOrientation, so an unknown orientation fails here with
     * IllegalArgumentException.
     */
    public KonyCollectionViewItemDecoration(Context context, int orientation) {
        setOrientation(orientation);
    }

    /**
     * Leaves the current pixels unchanged when no item-space string was set.
     */
    public void determineItemSpace(KonyGridLayoutManager layoutManager) {
        if (itemSpaceValue != null) {
            // Item space is converted against the layout manager's total space in the other
            // direction, while line space below uses getTotalSpace, with DIP passed as the unit
            // argument.
            int size = layoutManager.getTotalSpaceInOther();
            long unitSize = KonyFlexLayout.UnitSize.makeUnitSize(itemSpaceValue);
            int unitSizeInScreenPixels = (int) (KonyFlexLayout.UnitSize.getSizeInScreenPixels(unitSize, KonyFlexLayout.UnitSize.DIP, size));
            itemSpacePixels = unitSizeInScreenPixels;
        }
    }

    public void determineLineSpace(KonyGridLayoutManager layoutManager) {
        if (lineSpaceValue != null) {
            int size = layoutManager.getTotalSpace();
            long unitSize = KonyFlexLayout.UnitSize.makeUnitSize(lineSpaceValue);
            int unitSizeInScreenPixels = (int) (KonyFlexLayout.UnitSize.getSizeInScreenPixels(unitSize, KonyFlexLayout.UnitSize.DIP, size));
            lineSpacePixels = unitSizeInScreenPixels;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        parent.getChildCount();
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        parent.getChildCount();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        KonyCollectionViewBaseAdapter adapter = (KonyCollectionViewBaseAdapter) parent.getAdapter();
        // The adapter must be a KonyCollectionViewBaseAdapter or this cast throws; headers and
        // footers get no gap.
        if (adapter.isHeaderOrFooter(parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Vertical lists put item space on the right and line space on the bottom, and horizontal
        // lists swap them: with item space 8 and line space 12 the rect is (0,0,8,12) vertical and
        // (0,0,12,8) horizontal.
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, itemSpacePixels, lineSpacePixels);
        } else {
            outRect.set(0, 0, lineSpacePixels, itemSpacePixels);
        }
    }

    /**
     * Only stores the string; getLineSpace and the offsets change after determineLineSpace runs.
     */
    public void setLineSpace(String lineSpace) {
        this.lineSpaceValue = lineSpace;
    }

    public void setItemSpace(String itemSpace) {
        this.itemSpaceValue = itemSpace;
    }

    public void setOrientation(int orientation) {
        // Only RecyclerView.HORIZONTAL and RecyclerView.VERTICAL are accepted.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * Returns the pixels from the last determineItemSpace call, or the starting value if it never
     * ran.
     */
    public int getItemSpace() {
        return itemSpacePixels;
    }

    public int getLineSpace() {
        return lineSpacePixels;
    }

    public void setLineSpaceColor(int color) {
        lineSpaceDrawable = new ColorDrawable(color);
    }

    public void seItemSpaceColor(int color) {
        itemSpaceDrawable = new ColorDrawable(color);
    }

}
