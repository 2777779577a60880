package app.bridge;

import android.view.animation.Interpolator;

public class PulseInterpolator implements Interpolator {

    // Cosine curve running from 1 at the start to 0 at the end
    @Override
    public float getInterpolation(float input) {
        // Example values: input 0 gives 1, input 0.5 gives 0.5, and input 1 gives 0.
        return Math.abs((((float) (Math.cos(3.141592653589793d * ((double) (1.0f + input))) / 2.0d)) + 0.5f) - 1.0f);
    }
}
