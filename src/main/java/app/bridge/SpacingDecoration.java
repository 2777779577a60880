/*
 * Supplies RecyclerView item gaps from spacing specs. The setters store the spec strings, and
 * applyItemSpacing and applyLineSpacing resolve them to pixels against a parent size taken from
 * the layout manager. getItemOffsets then adds those pixels to the right and bottom of each item.
 * A new spec takes effect only once its apply method runs after the setter; until then both gaps
 * keep the value from getScreenPixels(0).
 */
package app.bridge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private String lineSpacingSpec;

    private String itemSpacingSpec;

    private int lineSpacingPx = com.solvavo.api.ui.KonySkin.getScreenPixels(0);

    private int itemSpacingPx = com.solvavo.api.ui.KonySkin.getScreenPixels(0);

    private int orientation;

    public SpacingDecoration(int orientation) {
        new ColorDrawable(Color.GRAY);
        new ColorDrawable(Color.GRAY);
        setOrientation(orientation);
    }

    /**
     * Only RecyclerView.HORIZONTAL or VERTICAL are accepted; any other value throws.
     */
    public void setOrientation(int orientation) {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void setLineSpacing(String aLineSpace) {
       lineSpacingSpec = aLineSpace;
	}

    public int getLineSpacingPx() {
        return lineSpacingPx;
    }

    public void setItemSpacing(String aItemSpace) {
		itemSpacingSpec = aItemSpace;
    }
 
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(parent);
        } else {
            drawHorizontal(parent);
        }
    }

    public void drawVertical(RecyclerView parent) {
        parent.getChildCount();
	}

    public void drawHorizontal(RecyclerView parent) {
        parent.getChildCount();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This cast requires the adapter to be an ItemListAdapter. Header and footer positions get
        // no spacing at all.
        if (((ItemListAdapter)parent.getAdapter()).isHeaderOrFooter(parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // Vertical lists put item spacing on the right and line spacing below, and horizontal
        // lists swap them. For example, item spacing 8 and line spacing 16 give right 8 and bottom
        // 16 when vertical, and right 16 and bottom 8 when horizontal.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, itemSpacingPx, lineSpacingPx);
        } else {
            outRect.set(0, 0, lineSpacingPx, itemSpacingPx);
        }
    }

	public void applyItemSpacing(ScrollableLayoutManager layoutManager) {
		// A null spec leaves the previous pixel value in place. Otherwise the spec is resolved
		// against the size reported by getItemSpacingParentSize.
		if (itemSpacingSpec != null) {
            int parentSize = layoutManager.getItemSpacingParentSize();
            itemSpacingPx = (int) FlexLayout.Measure.resolveSpec(FlexLayout.Measure.parseUnitSpec(itemSpacingSpec),
                    268435456L, parentSize);
		}
	}

	public void applyLineSpacing(ScrollableLayoutManager layoutManager) {
        // This mirrors applyItemSpacing, but resolves the line spec against
        // getLineSpacingParentSize.
        if (lineSpacingSpec != null) {
            int parentSize = layoutManager.getLineSpacingParentSize();
            lineSpacingPx = (int) FlexLayout.Measure.resolveSpec(FlexLayout.Measure.parseUnitSpec(lineSpacingSpec),
                    268435456L, parentSize);
        }
	}
}
