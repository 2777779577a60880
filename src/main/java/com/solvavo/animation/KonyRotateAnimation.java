package com.solvavo.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * 3D rotation of a view about its x or y axis, centred on the view unless a pivot is given (as
 * app.bridge.Rotate3dAnimation of the other version).
 */
public class KonyRotateAnimation extends Animation implements IKonyAnimation {
	public static final int ROTATE_X = 0;
	public static final int ROTATE_Y = 1;

	private final int fromDegrees;
	private final int toDegrees;
	private final int pivotX;
	private final int pivotY;
	private final int axis;
	private int centerX;
	private int centerY;
	private Interpolator normalInterpolator;
	private Interpolator reverseInterpolator;

	public KonyRotateAnimation(View view, int fromDegrees, int toDegrees, int pivotX, int pivotY, int axis) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.axis = axis;
		if (view != null) {
			centerX = (int) (view.getMeasuredWidth() / 2 + 0.5f);
			centerY = (int) (view.getMeasuredHeight() / 2 + 0.5f);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		Camera camera = new Camera();
		Matrix matrix = t.getMatrix();
		camera.save();
		if (axis == ROTATE_X) {
			camera.rotateX(degrees);
		} else {
			camera.rotateY(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		int x = (pivotX == -1 && pivotY == -1) ? centerX : pivotX;
		int y = (pivotX == -1 && pivotY == -1) ? centerY : pivotY;
		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);
	}

	public Animation getAnimation() {
		return this;
	}

	public long getAnimationStartOffset() {
		return getStartOffset();
	}

	public void setAnimationStartOffset(long offset) {
		setStartOffset(offset);
	}

	public Interpolator getNormalInterpolator() {
		return normalInterpolator;
	}

	public Interpolator getReverseInterpolator() {
		return reverseInterpolator;
	}

	public void setKonyInterpolator(Interpolator interpolator) {
		normalInterpolator = interpolator;
		reverseInterpolator = KonyScaleAnimation.reverseOf(interpolator);
	}
}
