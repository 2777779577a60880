/*
 * Holds static helpers for flex widgets. One set tests script values for nil, undefined or null
 * and reports the debug-trace setting. The other resets or applies rotation, scale, translation,
 * pivot and camera distance on a View, from an affine Matrix or a KonyTransform.
 */
package com.solvavo.api.ui.flex;

import android.graphics.Matrix;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.animation.KonyTransform;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public class FlexUtil {
	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	/**
	 * The screen density is read once when the class loads and is used to scale perspective into a
	 * camera distance.
	 */
	private static float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

	/**
	 * Whether misuse of the flex API (an add with no child widget, say) is reported: in an app
	 * started in debug mode.
	 */
	public static boolean isTraceEnabled() {
		return KonyMain.debugMode;
	}

	public static boolean isValidValue(Object object) {
		// Treats the scripting runtimes' nil, undefined and null sentinels the same as a Java
		// null.
		return object != null && object != LuaNil.nil && object != JSUndefined.jsUndefined && object != JSNull.jsNull;
	}
	
	/**
	 * Sets the rotations of the view to 0 
	 * @param view
	 */
	public static void resetTransformView( final View view) {
		view.setRotationX(0f);
		view.setRotationY(0f);
		view.setRotation(0f);
	}
	/**
	 * Resets the horizontal translation of the view to 0
	 * @param view
	 */
	public static void resetTranslateX(final View view) {
		view.setTranslationX(0f);
	}
	
	/**
	 * Sets Matrix to view
	 * @param view Target View
	 * @param matrix Affine Matrix
	 */
	public static void setMatrixToView( final View view, final Matrix matrix) {
		float values[] = new float[9];
		matrix.getValues(values);
		// Decomposes the affine matrix into view properties: the rotation comes from the negated
		// atan2 of skew-x over scale-x, and each scale is the length of a matrix column. The
		// identity matrix gives scale 1, rotation 0 and translation 0.
		double radAngle =   0 - Math.atan2(values[Matrix.MSKEW_X],values[Matrix.MSCALE_X]);
		float degreesAngle = (float)(180 * radAngle / Math.PI);	
		float scaleX = Double.valueOf(Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y])).floatValue();
		float scaleY = Double.valueOf(Math.sqrt(values[Matrix.MSKEW_X] * values[Matrix.MSKEW_X] + values[Matrix.MSCALE_Y] * values[Matrix.MSCALE_Y])).floatValue();
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		
		view.setScaleX(scaleX);
		view.setScaleY(scaleY);
		view.setTranslationX(transX);
		view.setTranslationY(transY);
		view.setRotation(degreesAngle);
	}
	
	public static void setPivotXY(View view, float pivotFractionX , float pivotFractionY) {
		// The fractions are relative to the measured size, e.g. 0.5 on a 200-wide view puts the
		// pivot at 100, so the view must already be measured.
		view.setPivotX(pivotFractionX *  view.getMeasuredWidth());
		view.setPivotY(pivotFractionY *  view.getMeasuredHeight());
	}
	
	public static void setTransformToView(View view, KonyTransform transform) {
		view.setScaleX(transform.getScaleX());
		view.setScaleY(transform.getScaleY());
		view.setTranslationX(transform.getTranslateX());
		view.setTranslationY(transform.getTranslateY());
		view.setRotation(transform.getDegrees()); 
		
		// A 3D rotation replaces the Z rotation set just above with getZDegree.
		if(transform.hasRotate3d()) { 
			 view.setRotationX(transform.getXDegree());
			 view.setRotationY(transform.getYDegree());
			 view.setRotation(transform.getZDegree());
		}	
			
		// Camera distance is applied only on API level 12 and above, and only for a non-NaN
		// perspective, which is scaled by density.
		if(KonyMain.mSDKVersion >= 12) {
			float perspective = transform.getPerspective();
			if (!Float.isNaN(perspective)) {
				view.setCameraDistance(perspective * density);
			}
		}
	}
}
