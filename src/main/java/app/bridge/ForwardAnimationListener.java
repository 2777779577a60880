/*
 * Chains the steps of an animation sequence held in a SparseArray forward. When a step ends, its
 * listener plays the next index and then posts a playAnimation call with the direction flag
 * flipped. The start callbacks fire when step 0 begins.
 */
package app.bridge;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

class ForwardAnimationListener implements Animation.AnimationListener{
	  final CssViewAnimations animations;
      final int currentAnimation; 
      final View view;
      final SparseArray animationSet;
      final boolean isReverse;
      
      ForwardAnimationListener(CssViewAnimations animations, int i, View view, SparseArray array, boolean isReverse){
    	  this.animations = animations;
    	  this.currentAnimation = i;
    	  this.view = view;
    	  this.animationSet = array;
          this.isReverse = isReverse; 
      }
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		// Only step 0 triggers the start callbacks, so a multi-step sequence reports its start
		// once. playCallback is posted to the widget's queue rather than run inline.
		if (currentAnimation == 0) {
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
		final int animationValue = currentAnimation + 1;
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
