/*
 * Interface for an Android Animation with an adjustable duration and separate enter and exit
 * interpolators.
 */
package app.bridge;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

public interface AnimationSpec {
	long getDuration();
	void setDuration(long duration);
	
	Animation getAnimation(); 

	Interpolator getEnterInterpolator();

	Interpolator getExitInterpolator();
}
