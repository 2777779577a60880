/*
 * A widget visibility change packaged as an Animation that draws nothing: it applies the stored
 * visibility on the frame where the animation reaches its end, so the change can be timed with a
 * start offset and duration.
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
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public class KonyVisibilityAnimation extends Animation implements IKonyAnimation  {

	private LuaWidget widget;
	/**
	 * Passed unchanged to widget.setVisible.
	 */
	private int visibility;
	private Interpolator normalInterpolator;
	private Interpolator reverseInterpolator;
	
	public KonyVisibilityAnimation(LuaWidget widget, int visibility) {
		this.widget = widget;
		this.visibility = visibility;
	}
	
	/**
	 * Leaves the Transformation untouched and acts only when the interpolated time is exactly 1,
	 * so earlier frames show no change.
	 */
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		if(interpolatedTime == 1) {
			widget.setVisible(visibility);
		}
	}
	
	@Override
	public Animation getAnimation() {
		return this;
	}

	/**
	 * Only stores the pair; the interpolator Animation uses through setInterpolator is not changed
	 * here.
	 */
	@Override
	public void setKonyInterpolator(Interpolator interpolator) {
		// Same mirroring as the translate animation: accelerate and decelerate swap, linear and
		// the reverse interpolator swap, and unknown types default to InvertedInterpolator.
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

	/**
	 * The offset accessors delegate to the inherited Animation start offset.
	 */
	@Override
	public long getAnimationStartOffset() {
		return getStartOffset();
	}

	@Override
	public void setAnimationStartOffset(long offset) {
		setStartOffset(offset);
	}

	@Override
	public Interpolator getNormalInterpolator() {
		return this.normalInterpolator;
	}

	@Override
	public Interpolator getReverseInterpolator() {
		return this.reverseInterpolator;
	}

}
