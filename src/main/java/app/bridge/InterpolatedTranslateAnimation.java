/*
 * A TranslateAnimation that also acts as an AnimationSpec, pairing its forward interpolator with a
 * reverse one. setReversibleInterpolator stores the given interpolator for exit and picks an enter
 * counterpart by its class; start delay maps onto the animation's start offset.
 */
package app.bridge;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class InterpolatedTranslateAnimation extends TranslateAnimation implements AnimationSpec {
  public InterpolatedTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
    super(fromXDelta, toXDelta, fromYDelta, toYDelta);
  }

  private Interpolator interpolator;
  private Interpolator reverseInterpolator;

  @Override
  public Interpolator getExitInterpolator() {
    return interpolator;
  }

  @Override
  public Interpolator getEnterInterpolator() {
    return reverseInterpolator;
  }

  /**
   * Linear and Inverted swap with each other, Accelerate and Decelerate swap, AccelerateDecelerate
   * pairs with PulseInterpolator, and any other class, null included, gets an
   * InvertedInterpolator. Until this is called, both getters return null.
   */
  public void setReversibleInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
    if (interpolator instanceof LinearInterpolator) {
      reverseInterpolator = new InvertedInterpolator();
    } else if (interpolator instanceof AccelerateInterpolator) {
      reverseInterpolator = new DecelerateInterpolator();
    } else if (interpolator instanceof DecelerateInterpolator) {
      reverseInterpolator = new AccelerateInterpolator();
    } else if (interpolator instanceof InvertedInterpolator) {
      reverseInterpolator = new LinearInterpolator();
    } else if (interpolator instanceof AccelerateDecelerateInterpolator) {
      reverseInterpolator = new PulseInterpolator();
    } else {
      reverseInterpolator = new InvertedInterpolator();
    }
  }

  @Override
  public long getStartDelay() {
    return getStartOffset();
  }

  @Override
  public void setStartDelay(long startoffset) {
    setStartOffset(startoffset);
  }

  /**
   * Returns itself, so callers of the spec drive this same TranslateAnimation instance.
   */
  @Override
  public Animation getAnimation() {
    return this;
  }
}
