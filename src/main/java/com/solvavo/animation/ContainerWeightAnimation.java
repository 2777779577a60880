package com.solvavo.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * Animates the weight of a widget in a box from one value to another.
 */
public class ContainerWeightAnimation extends Animation implements IKonyAnimation {
	private final LuaWidget widget;
	private final int fromWeight;
	private final int toWeight;
	private Interpolator normalInterpolator;
	private Interpolator reverseInterpolator;

	public ContainerWeightAnimation(LuaWidget widget, int fromWeight, int toWeight) {
		this.widget = widget;
		this.fromWeight = fromWeight;
		this.toWeight = toWeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		widget.setWeight(fromWeight + (toWeight - fromWeight) * interpolatedTime);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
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
