/*
 * Mirrors the forward chain, playing steps from the highest index downward. Each step ends by
 * playing currentAnimation - 1 and then posting playAnimation with the direction flag flipped.
 */
package app.bridge;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

class ReverseAnimationListener implements Animation.AnimationListener{
	 final CssViewAnimations animations;
	 final int currentAnimation;
	 final SparseArray animationSet;
	 final View view;
	 final boolean isReverse;
	 
	 ReverseAnimationListener(CssViewAnimations animations, int i, SparseArray array, View view, boolean isReverse){
		 this.animations = animations;
		 this.currentAnimation = i;
		 this.animationSet = array;
		 this.view = view;
		 this.isReverse= isReverse;
	 }


	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The start callbacks fire only when the last index begins, which is where a reverse run
		// starts; with three steps that is index 2.
		if (currentAnimation == animationSet.size() - 1) {
			animations.widgetAnimator.getWidget().post(new Runnable() {
				public void run() {
					animations.widgetAnimator.playCallback((long)2);
				}
			});
			animations.invokeStartCallback();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The index counts down, so a step at 2 ends by playing step 1.
		final int animationValue = currentAnimation - 1;
		animations.playAnimationStep(view, animationSet, animationValue, isReverse);
		final int postValueAnimation = animationValue;
		final boolean isReverseFlag = !isReverse;
		view.post(new Runnable() {
			public void run() {
				animations.playAnimation(animationSet, postValueAnimation, view, isReverseFlag);
			}
		});
	}
}
