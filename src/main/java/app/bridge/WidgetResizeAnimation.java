/*
 * Animates one dimension of a widget by setting its width or height on each frame, interpolating
 * linearly between the start and end sizes. The constructor chooses the dimension from which pair
 * of sizes is zero. setInterpolators stores the forward interpolator and derives a paired one that
 * getEnterInterpolator returns. The AnimationSpec methods expose the start offset and the
 * animation object itself.
 */
package app.bridge;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public class WidgetResizeAnimation extends Animation implements
		AnimationSpec {
	private static int MODE_WIDTH = 0;
	private static int MODE_HEIGHT = 1;

	private LuaWidget widget;

	private float fromWidth;
	private float toWidth;
	private float toHeight;
	private float fromHeight;
	private Interpolator interpolator;
	private Interpolator reverseInterpolator;

	private int resizeMode = -1;

	public WidgetResizeAnimation(LuaWidget mLuaWidget, float pFromWidth,
			float pFromHeight, float pToWidth, float pToHeight) {
		super();
			this.toHeight = pToHeight;
			this.toWidth = pToWidth;
			this.fromHeight = pFromHeight;
			this.fromWidth = pFromWidth;

			// Width mode needs both heights at 0 and height mode both widths at 0; if both hold,
			// the later check wins and height is animated; if neither holds, resizeMode stays -1
			// and frames leave the widget unchanged.
			if (pFromHeight == pToHeight && pFromHeight == 0) {
				resizeMode = MODE_WIDTH;
			}

			if (pFromWidth == pToWidth && pFromWidth == 0) {
				resizeMode = MODE_HEIGHT;
			}

			widget = mLuaWidget;
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		if (resizeMode == MODE_HEIGHT) {
			// From 100 to 300 at interpolatedTime 0.25: 200 × 0.25 + 100 = 150; the float is
			// truncated to int before setHeight.
			float height = (toHeight - fromHeight) * interpolatedTime + fromHeight;
			widget.setHeight((int) height);
		}

		if (resizeMode == MODE_WIDTH) {
			float width = (toWidth - fromWidth) * interpolatedTime + fromWidth;
			widget.setWidth((int) width);
		}
	}

	@Override
	public Interpolator getExitInterpolator() {
		return interpolator;
	}

	@Override
	public Interpolator getEnterInterpolator() {
		return reverseInterpolator;
	}

	// Stores the interpolator and picks the matching one for the reverse direction
	public void setInterpolators(Interpolator interpolator) {
		this.interpolator = interpolator;
		if (interpolator instanceof LinearInterpolator)
			reverseInterpolator = new InvertedInterpolator();
		else if (interpolator instanceof AccelerateInterpolator)
			reverseInterpolator = new DecelerateInterpolator();
		else if (interpolator instanceof DecelerateInterpolator)
			reverseInterpolator = new AccelerateInterpolator();
		else if (interpolator instanceof InvertedInterpolator)
			reverseInterpolator = new LinearInterpolator();
		else if (interpolator instanceof AccelerateDecelerateInterpolator)
			reverseInterpolator = new PulseInterpolator();
		else {
			reverseInterpolator = new InvertedInterpolator();
		}

	}

	@Override
	public long getStartDelay() {
		// The start delay is stored as the Animation's start offset, so both setters change the
		// same value.
		return getStartOffset();
	}

	@Override
	public void setStartDelay(long d) {
		setStartOffset(d);
	}

	@Override
	public Animation getAnimation() {
		return this;
	}
}
