package app.bridge;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * Animation for modifying visibility of a widget.
 * 
 * This class used to set the visibility of a widget using animation.
 * 
 * */
public class VisibilityAnimation extends Animation implements AnimationSpec {
	
	/** Reference to LuaWidget instance. */
	private LuaWidget widget;
	
	/** Reference to a predefined Interpolator. */
	private Interpolator interpolator;
	
	/** Reference to a predefined Interpolator. */
	private Interpolator reverseInterpolator;
	
	/**
	 * Visibility value passed to the widget once the animation reaches its end.
	 */
	private int visibility;
	
	/**
	 * Class Constructor as per other Android animations.
	 * 
	 * @param  mLuaWidget  a LuaWidget object.
	 * @param  value  the visibility applied to the widget when the animation ends.
	 * 
	 * */
	public VisibilityAnimation(LuaWidget mLuaWidget, int value) {
		widget = mLuaWidget;		
		visibility = value;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The widget's visibility changes only on the final frame, where interpolatedTime is
		// exactly 1; earlier frames apply no transformation, so the animation acts as a timed
		// delay before the visibility switch.
		if (interpolatedTime == 1) {
			widget.setVisible(visibility);
		}
	}
	
	@Override
	public Interpolator getExitInterpolator() {
		return interpolator;
	}
	
	/**
	 * Stays null until setExitInterpolator has been called.
	 */
	@Override
	public Interpolator getEnterInterpolator() {
		return reverseInterpolator;
	}
	
	/**
	 * The enter interpolator is derived from the exit one to simulate the opposite movement:
	 * accelerate and decelerate swap, linear and inverted swap, accelerate-decelerate maps to a
	 * pulse, and any other type falls back to inverted.
	 */
	public void setExitInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		// simulate an opposite movement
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
	
	
	/**
	 * The start delay is held as the animation's start offset, so setStartDelay and setStartOffset
	 * write the same value.
	 */
	@Override
    public long getStartDelay() {
        return super.getStartOffset();
    }

    @Override
    public Animation getAnimation() {
        return this;
    }
	
	
    /**
     * Sets the delay of this animation, stored as its start offset.
     * @param durationMillis The delay in milliseconds before the animation starts.
     */
    @Override
    public void setStartDelay(long durationMillis) {
        setStartOffset(durationMillis);
    }
	
}
