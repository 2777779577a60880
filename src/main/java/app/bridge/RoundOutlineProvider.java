/*
 * Gives a view an outline with alpha 0, taken from the view's size shrunk by the optional inset
 * rect. A non-square area gets a centred circle of the given radius, or of half the shorter side
 * when the radius is zero or larger than that half; a square area keeps full bounds.
 */
package app.bridge;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundOutlineProvider extends ViewOutlineProvider {

	int radius;
	private Rect bounds;

	public RoundOutlineProvider(Rect bounds, int radius) {
		this.bounds = bounds;
		this.radius = radius;
	}

	@Override
	public void getOutline(View view, Outline outline) {
		int left = 0;
		int top = 0;
		int right = view.getWidth();
		int bottom = view.getHeight();

		if (bounds != null) {
			left += bounds.left;
			top += bounds.top;
			right -= bounds.right;
			bottom -= bounds.bottom;
		}
		int width = right - left;
		int height = bottom - top;
		int centerH = width / 2;
		int centerV = height / 2;

		int rad;

		// Example: 100x60 with radius 20 takes the width > height branch; centerV is 30, so rad
		// 20, top 10, bottom 50, left 30, right 70.
		if (width < height) {
			if (radius == 0 || radius > centerH) {
				rad = centerH;
			} else {
				rad = radius;
				left += centerH - rad;
				right = left + 2 * rad;
			}

			top += centerV - rad;
			bottom = top + 2 * rad;
		} else if (width > height) {
			if (radius == 0 || radius > centerV) {
				rad = centerV;
			} else {
				rad = radius;
				top += centerV - rad;
				bottom = top + 2 * rad;
			}

			left += centerH - rad;
			right = left + 2 * rad;
		} else {
			if (radius == 0) {
				rad = centerH;
			} else {
				rad = radius;
			}
		}
		outline.setRoundRect(left, top, right, bottom, rad);
		outline.setAlpha(0);
	}

}
