/*
 * A flex layout engine that positions each child horizontally from centerX, left or right, and
 * vertically through a running cursor kept in the child's bounds, then records the resolved edges
 * in the child's info. The cursor for each child is derived from the previous child's bounds, so
 * each result depends on its predecessor having been processed.
 */
package app.bridge;

import android.view.View;

public class VerticalFlowEngine extends FlexLayoutEngine {
  @Override
  protected void placeHorizontal(FlexContainer aContainer, View aChild, FlexLayout.FlexLayoutParams aParams, View aPrevious, long aParentWidthMeasure) {
    // Only the first of centerX, left and right that differs from this constant decides the
    // position; if all three equal it, bounds.left keeps its earlier value.
    if (aParams.centerX != 9221120237041090560L) {
      // Centring subtracts half the width from the resolved centre: a centre of 150 and a width of
      // 100 give left 50.
      aParams.bounds.left = (int)(FlexLayout.Measure.resolveSpec(aParams.centerX, aParentWidthMeasure, aContainer.getInnerWidth()) - aParams.bounds.width / 2);
    } else if (aParams.left != 9221120237041090560L) {
      aParams.bounds.left = (int)FlexLayout.Measure.resolveSpec(aParams.left, aParentWidthMeasure, aContainer.getInnerWidth());
    } else if (aParams.right != 9221120237041090560L) {
      // Right is measured from the inner right edge: inner width 300, right 20 and width 100 give
      // left 180.
      aParams.bounds.left = (int)(aContainer.getInnerWidth() - FlexLayout.Measure.resolveSpec(aParams.right, aParentWidthMeasure, aContainer.getInnerWidth()) - aParams.bounds.width);
    }

  }


  @Override
  protected void placeVertical(FlexContainer aContainer, View aChild, FlexLayout.FlexLayoutParams aParams, View aPrevious, long aParentHeightMeasure) {
    // centerY takes precedence over top for marginTop, while bottom is resolved on its own and
    // does not depend on either.
    if (aParams.centerY != 9221120237041090560L) {
      aParams.bounds.marginTop = (int)(FlexLayout.Measure.resolveSpec(aParams.centerY, aParentHeightMeasure, aContainer.getInnerHeight()) - aParams.bounds.height / 2);
    } else if (aParams.top != 9221120237041090560L) {
      aParams.bounds.marginTop = (int)FlexLayout.Measure.resolveSpec(aParams.top, aParentHeightMeasure, aContainer.getInnerHeight());
    }

    if (aParams.bottom != 9221120237041090560L) {
      aParams.bounds.marginBottom = (int)FlexLayout.Measure.resolveSpec(aParams.bottom, aParentHeightMeasure, aContainer.getInnerHeight());
    }

    if (aPrevious != null) {
      FlexLayout.FlexLayoutParams prevParams = (FlexLayout.FlexLayoutParams)aPrevious.getLayoutParams();
      if (prevParams != null && prevParams.bounds != null) {
        // The cursor is added to rather than assigned, so it builds on whatever value it already
        // holds, plus the previous child's cursor, height and bottom margin.
        aParams.bounds.cursor += prevParams.bounds.cursor + prevParams.bounds.height + prevParams.bounds.marginBottom;
      }

      // Both branches end by adding this child's own top margin.
      aParams.bounds.cursor += aParams.bounds.marginTop;
    } else {
      aParams.bounds.cursor += aParams.bounds.marginTop;
    }

  }

  @Override
  protected void placeChild(FlexContainer aContainer, View aChild, FlexLayout.FlexLayoutParams aParams, View aPrevious, long aParentWidthMeasure) {
    super.placeChild(aContainer, aChild, aParams, aPrevious, aParentWidthMeasure);
    if (aParams.info != null) {
      aParams.info.left = aParams.bounds.left;
      aParams.info.top = aParams.bounds.marginTop;
      // The right edge is the gap to the inner right edge: inner width 300, left 180 and width 100
      // give right 20 and centerX 230.
      aParams.info.right = aContainer.getInnerWidth() - (aParams.bounds.left + aParams.bounds.width);
      aParams.info.bottom = aParams.bounds.marginBottom;
      aParams.info.centerX = aParams.bounds.left + aParams.bounds.width / 2;
      aParams.info.centerY = aParams.bounds.marginTop + aParams.bounds.height / 2;
    }

  }

  @Override
  protected void onPrepareChild(FlexContainer aContainer, View aChild, FlexLayout.FlexLayoutParams aParams, View aPrevious, long aParentMeasure) {
    if (aPrevious != null) {
      FlexLayout.FlexLayoutParams prevParams = (FlexLayout.FlexLayoutParams)aPrevious.getLayoutParams();
      if (prevParams != null && prevParams.bounds != null) {
        // The cursor steps up from the previous child's cursor less its top margin, so children
        // stack upwards from the bottom of the content.
        aParams.bounds.cursor = prevParams.bounds.cursor - prevParams.bounds.marginTop;
      }

      aParams.bounds.cursor = aParams.bounds.cursor - (aParams.bounds.height + aParams.bounds.marginBottom);
    } else {
      // The first child sits at the bottom: content height 1000, height 100 and bottom margin 20
      // give 880. A following child of height 50 and bottom margin 5, after a top margin of 10,
      // gets 880 - 10 - 55 = 815.
      aParams.bounds.cursor = aContainer.getContentHeight() - (aParams.bounds.height + aParams.bounds.marginBottom);
    }

  }
}
