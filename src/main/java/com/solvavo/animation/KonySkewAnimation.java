package com.solvavo.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * Skews a view horizontally (SKEW_X) or vertically (SKEW_Y), about the origin unless a pivot is given
 * (as app.bridge.SkewAnimation of the other version).
 */
public class KonySkewAnimation extends Animation implements IKonyAnimation {
	public static final int SKEW_X = 0;
	public static final int SKEW_Y = 1;

	private final int fromSkew;
	private final int toSkew;
	private final int pivotX;
	private final int pivotY;
	private final int direction;
	private Interpolator normalInterpolator;
	private Interpolator reverseInterpolator;

	public KonySkewAnimation(View view, int fromSkew, int toSkew, int pivotX, int pivotY, int direction) {
		this.fromSkew = fromSkew;
		this.toSkew = toSkew;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.direction = direction;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float skew = fromSkew + ((toSkew - (float) fromSkew) * interpolatedTime);
		float kx = direction == SKEW_X ? skew : 0.0f;
		float ky = direction == SKEW_Y ? skew : 0.0f;
		if (pivotX == -1 && pivotY == -1) {
			t.getMatrix().setSkew(kx, ky);
		} else {
			t.getMatrix().setSkew(kx, ky, pivotX, pivotY);
		}
	}

	public Animation getAnimation() {
		return this;
	}

	public long getAnimationStartOffset() {
		return getStartOffset();
	}

	public void setAnimationStartOffset(long offset) {
		setStartOffset(offset);
	}

	public Interpolator getNormalInterpolator() {
		return normalInterpolator;
	}

	public Interpolator getReverseInterpolator() {
		return reverseInterpolator;
	}

	public void setKonyInterpolator(Interpolator interpolator) {
		normalInterpolator = interpolator;
		reverseInterpolator = KonyScaleAnimation.reverseOf(interpolator);
	}
}
