package com.solvavo.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * A view animation that CSSViewAnimations plays forwards with its normal interpolator and backwards with
 * the reverse one; its start offset places it in the animation set of that offset.
 */
public interface IKonyAnimation {
	Animation getAnimation();

	long getAnimationStartOffset();

	void setAnimationStartOffset(long offset);

	Interpolator getNormalInterpolator();

	Interpolator getReverseInterpolator();

	void setKonyInterpolator(Interpolator interpolator);
}
