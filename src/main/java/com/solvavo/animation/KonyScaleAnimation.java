package com.solvavo.animation;

import app.bridge.InvertedInterpolator;
import app.bridge.PulseInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Scale animation about an absolute pivot, with a reverse interpolator mirroring the normal one.
 */
public class KonyScaleAnimation extends ScaleAnimation implements IKonyAnimation {
	private Interpolator normalInterpolator;
	private Interpolator reverseInterpolator;

	public KonyScaleAnimation(int fromX, int toX, int fromY, int toY, int pivotX, int pivotY) {
		super(fromX, toX, fromY, toY, pivotX, pivotY);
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
		reverseInterpolator = reverseOf(interpolator);
	}

	/** The interpolator that plays a curve backwards (as the translate animation pairs them). */
	static Interpolator reverseOf(Interpolator interpolator) {
		if (interpolator instanceof AccelerateInterpolator) {
			return new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			return new AccelerateInterpolator();
		} else if (interpolator instanceof InvertedInterpolator) {
			return new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			return new PulseInterpolator();
		}
		return new InvertedInterpolator();
	}
}
