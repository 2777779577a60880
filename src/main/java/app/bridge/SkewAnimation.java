/*
 * Animates a skew of the view's matrix from fromSkew to toSkew along one axis, either about the
 * origin or about a given pivot. The direction value picks the axis: 1 skews vertically, 0
 * horizontally. The interpolator passed to setPairedInterpolator serves exit animations, and a
 * counterpart interpolator chosen from its type serves enter animations. The start delay maps
 * straight onto the Animation start offset.
 */
package app.bridge;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class SkewAnimation extends Animation implements AnimationSpec {
    int fromSkew;
    int toSkew;
    private int pivotX, pivotY;

    private Interpolator interpolator;
    private Interpolator inverseInterpolator;

    /**
     * These constants match the direction values tested in applyTransformation.
     */
    public static int SKEW_HORIZONTAL = 0, SKEW_VERTICAL = 1;

    int direction = 1;

    public SkewAnimation(int fromSkew, int toSkew, int pivotX, int pivotY,int direction) {
        super();
        this.fromSkew = fromSkew;
        this.toSkew = toSkew;
        this.direction = direction;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Skew is interpolated linearly in floats, and the values are skew factors passed to
        // Matrix.setSkew: from 0 to 1 at time 0.5 gives 0.5.
        final float skew = fromSkew + ((toSkew - (float) fromSkew) * interpolatedTime);
        Matrix matrix = t.getMatrix();

        // 1 skews vertically, 0 skews horizontally
        if(direction == 1){
            // A pivot of (-1, -1) skews about the origin; any other pair uses that point.
            if(pivotX == -1 && pivotY == -1) {
                matrix.setSkew(0.0f, skew);
            }else {
                matrix.setSkew(0.0f, skew,
                        pivotX, pivotY);
            }
        }else if(direction == 0){
            if(pivotX == -1 && pivotY == -1) {
                matrix.setSkew(skew, 0.0f);
            }else {
                matrix.setSkew(skew, 0.0f,
                        pivotX, pivotY);
            }
        }
    }

    @Override
    public Interpolator getExitInterpolator(){
        return interpolator;
    }

    @Override
    public Interpolator getEnterInterpolator(){
        return inverseInterpolator;
    }

    public void setPairedInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // Each interpolator type maps to a counterpart for the enter direction; any type not
        // listed gets an InvertedInterpolator.
        if (interpolator instanceof LinearInterpolator) {
            inverseInterpolator = new InvertedInterpolator();
        } else if (interpolator instanceof AccelerateInterpolator) {
            inverseInterpolator = new DecelerateInterpolator();
        } else if (interpolator instanceof DecelerateInterpolator) {
            inverseInterpolator = new AccelerateInterpolator();
        } else if (interpolator instanceof InvertedInterpolator) {
            inverseInterpolator = new LinearInterpolator();
        } else if (interpolator instanceof AccelerateDecelerateInterpolator) {
            inverseInterpolator = new PulseInterpolator();
        } else {
            inverseInterpolator = new InvertedInterpolator();
        }
    }

    @Override
    public void setStartDelay(long startoffset){
        setStartOffset(startoffset);
    }

    @Override
    public long getStartDelay(){
        return getStartOffset();
    }

    @Override
    public Animation getAnimation(){
        return this;
    }

}
