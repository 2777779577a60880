/*
 * Reverses an animation curve by returning the distance from 1 of the wrapped interpolator's
 * output, or of the raw input when none is set; unwrapped, 0.25 gives 0.75.
 */
package app.bridge;

import android.view.animation.Interpolator;

public class InvertedInterpolator implements Interpolator {
	private Interpolator listener = null;
	
	public InvertedInterpolator(Interpolator listener){
		this.listener = listener;
	}
	public InvertedInterpolator(){
	}
	@Override
	public float getInterpolation(float input) {
		float interpolatedVal = input;
		if(listener != null)
			interpolatedVal = listener.getInterpolation(input);
		return Math.abs(interpolatedVal - 1);
	}
}
