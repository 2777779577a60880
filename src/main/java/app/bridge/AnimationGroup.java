package app.bridge;

/**
 * Holds the animation type of a group of animations.
 */

public class AnimationGroup {
	/**
	 * Null until setAnimationType is called; getAnimationType may return null.
	 */
	AnimationSpec animationType = null;

	public void setAnimationType(AnimationSpec animationType) {
		this.animationType = animationType;
	}

	public AnimationSpec getAnimationType() {
		return this.animationType;
	}
}
