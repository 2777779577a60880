/*
 * Animates a view by rotating it in 3D around the X, Y or Z axis with a Camera, interpolating the
 * angle from fromDegrees to toDegrees. The rotation stays centred on the view's middle or on an
 * explicit pivot. applyInterpolator stores an exit interpolator and derives a paired enter
 * interpolator, and the AnimationSpec methods expose the start offset and the animation itself.
 */
package app.bridge;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

public class Rotate3dAnimation extends Animation implements AnimationSpec{

    /**
     * Axis codes that match the values of the axis field. They are public and not final.
     */
    public static int AXIS_X = 0;
    public static int AXIS_Y = 1;
    public static int AXIS_Z = 2;

    int fromDegrees;
    int toDegrees;
    /**
     * Rotation centre used when no pivot is given. It stays 0 when the constructor gets no view or
     * no activity context.
     */
    int centerX, centerY;
    // 0 = X axis, 1 = Y axis, 2 = Z axis
    int axis = 1;
    /**
     * A value of -1 in both pivot fields means no pivot was given. The pivot branch is used if
     * either field differs from -1.
     */
    private int pivotX = -1;
    private int pivotY = -1;

    public Rotate3dAnimation(int fromDegrees, int toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null){
            // Taken from the current activity's display dimensions, and only when such an activity
            // is available.
            this.centerX = konyMain.getDisplayHeight() / 2;
            this.centerY = konyMain.getDisplayWidth() / 2;
        }

    }

    public Rotate3dAnimation(View view, int fromDegrees, int toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        if (view != null) {
            // Uses the measured size, so a view not yet measured gives a centre of 0,0. The
            // division is done in integers, so a width of 301 yields 150.
            this.centerX = (int) (view.getMeasuredWidth() / 2 + 0.5f);
            this.centerY = (int) (view.getMeasuredHeight() / 2 + 0.5f);
        }
    }

    public Rotate3dAnimation(View view, int fromDegrees, int toDegrees, int pivotX, int pivotY, int axis){

        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        if (view != null) {
            this.centerX = (int) (view.getMeasuredWidth() / 2 + 0.5f);
            this.centerY = (int) (view.getMeasuredHeight() / 2 + 0.5f);
        }

        this.axis = axis;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear interpolation of the angle: going from 0 to 180, an interpolatedTime of 0.5 gives
        // 90 degrees.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        // A new Camera is made for each frame. save and restore bracket the rotation so no state
        // carries over.
        final Camera camera = new Camera();
        final Matrix matrix = t.getMatrix();

        camera.save();
        if(axis == 1){
            camera.rotateY(degrees);
        }
        else if(axis == 0){
            camera.rotateX(degrees);
        }
        else if(axis == 2){
            camera.rotateZ(degrees);
        }

        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back afterwards makes the view
        // turn about that point instead of its top-left corner.
        if (pivotX == -1 && pivotY == -1) {
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        } else {
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
    }

    private Interpolator interpolator;

    @Override
    public Interpolator getExitInterpolator(){
        return this.interpolator;
    }

    private Interpolator legacyInterpolator;
    @Override
    public Interpolator getEnterInterpolator(){
        return this.legacyInterpolator;
    }

    /**
     * Pairs each exit interpolator with an enter interpolator of the opposite curve. An unknown
     * type, or null, gets InvertedInterpolator. Before the first call both getters return null.
     */
    public void applyInterpolator(Interpolator i){
        this.interpolator = i;

        if(this.interpolator instanceof LinearInterpolator){
            this.legacyInterpolator = new InvertedInterpolator();
        }
        else if(this.interpolator instanceof AccelerateInterpolator){
            this.legacyInterpolator = new DecelerateInterpolator();
        }
        else if(this.interpolator instanceof DecelerateInterpolator){
            this.legacyInterpolator = new AccelerateInterpolator();
        }
        else if(this.interpolator instanceof InvertedInterpolator){
            this.legacyInterpolator = new LinearInterpolator();
        }
        else if(this.interpolator instanceof AccelerateDecelerateInterpolator){
            this.legacyInterpolator = new PulseInterpolator();
        } else {
            this.legacyInterpolator = new InvertedInterpolator();
        }
    }

    @Override
    public long getStartDelay() {
        // The start delay is the Animation start offset, read and written through getStartOffset
        // and setStartOffset.
        return this.getStartOffset();
    }

    @Override
    public Animation getAnimation() {
        return this;
    }

    @Override
    public void setStartDelay(long startOffset) {
        this.setStartOffset(startOffset);
    }
}
