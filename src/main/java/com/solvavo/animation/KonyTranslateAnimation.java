/*
 * Wraps Android's TranslateAnimation behind IKonyAnimation, exposing its start offset and a
 * forward and reverse interpolator pair.
 */
package com.solvavo.animation;

import app.bridge.InvertedInterpolator;
import app.bridge.PulseInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class KonyTranslateAnimation extends TranslateAnimation implements IKonyAnimation {

	/**
	 * setKonyInterpolator only stores both interpolators, without calling setInterpolator, so the
	 * animation's own interpolator stays as it was; both are null until that call.
	 */
	private Interpolator normalInterpolator;
	private Interpolator reverseInterpolator;

	public KonyTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
	}

	/**
	 * Returns itself, because this object is both the IKonyAnimation and the Animation.
	 */
	public Animation getAnimation() {
		return this;
	}

	/**
	 * Both offset accessors delegate to the inherited start offset, so they always agree with
	 * setStartOffset.
	 */
	public long getAnimationStartOffset() {
		return getStartOffset();
	}

	public Interpolator getNormalInterpolator() {
		return normalInterpolator;
	}

	public Interpolator getReverseInterpolator() {
		return reverseInterpolator;
	}

	public void setAnimationStartOffset(long offset) {
		this.setStartOffset(offset);
	}

	/**
	 * Accelerate and decelerate swap, linear pairs with the reverse interpolator and back, and any
	 * unrecognised interpolator falls back to InvertedInterpolator.
	 */
	public void setKonyInterpolator(Interpolator interpolator) {
		this.normalInterpolator = interpolator;
		if (interpolator instanceof LinearInterpolator) {
			this.reverseInterpolator = new InvertedInterpolator();
		} else if (interpolator instanceof AccelerateInterpolator) {
			this.reverseInterpolator = new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			this.reverseInterpolator = new AccelerateInterpolator();
		} else if (interpolator instanceof InvertedInterpolator) {
			this.reverseInterpolator = new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			this.reverseInterpolator = new PulseInterpolator();
		} else {
			this.reverseInterpolator = new InvertedInterpolator();
		}
	}
}
