package com.solvavo.animation;

/**
 * One animation of a keyframe segment, as CSSViewAnimations collects them before grouping them by offset.
 */
public class KonyAnimation {
	private IKonyAnimation animationType;

	public void setAnimationType(IKonyAnimation animationType) {
		this.animationType = animationType;
	}

	public IKonyAnimation getAnimationType() {
		return animationType;
	}
}
