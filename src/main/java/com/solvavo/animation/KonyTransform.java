/*
 * Holds a 2D transform for a widget: at most one scale, one translate and one rotate step, plus 3D
 * rotation angles and a perspective. It returns the result both as an Android Matrix and as
 * separate degrees, scale and translation values. Callers record steps with addScale, addTranslate
 * and addRotate. getTransformMatrix then copies the widget's own matrix, folds the steps into it
 * and caches it until clearMatrix is called or a different widget is passed. With useWidgetState
 * the values are read from the view's current properties instead. The long and copy constructors
 * make the JS handle persistent, and finalize releases it through a posted disposer.
 */
package com.solvavo.animation;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.KonyJSObjectDisposer;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;

public class KonyTransform extends KonyJSObject {

	/**
	 * One recorded operation whose type is ROTATE, SCALE or TRANSLATE; params holds its two raw
	 * arguments (nil, numbers or strings), which are resolved only when the matrix is built.
	 */
	public class TransformStep {
		public int type;
		public Object params[] = new Object[2];

		public TransformStep(int type, Object[] params) {
			this.type = type;
			this.params = params;
		}
	}

	/**
	 * ROTATE, SCALE and TRANSLATE are step type codes, while TRANSLATE_X and TRANSLATE_Y are axis
	 * codes for resolveValue and percentOfSize, so the equal numbers are never compared against
	 * each other.
	 */
	public static int ROTATE = 0;
	public static int SCALE = 1;
	public static int TRANSLATE = 2;
	public static int TRANSLATE_X = 0;
	public static int TRANSLATE_Y = 1;
	/**
	 * Widget the cached matrix was built for; getTransformMatrix drops the cache when another
	 * widget is passed.
	 */
	private LuaWidget lastWidget;
	public ArrayList<TransformStep> rotateSteps;
	public ArrayList<TransformStep> scaleSteps;
	public ArrayList<TransformStep> translateSteps;
	/**
	 * When true, the view's translation, rotation, scale and camera distance are read instead of
	 * folding in the recorded steps.
	 */
	private boolean useWidgetState;
	/**
	 * NaN until setPerspective, or a widget read on Jelly Bean or later, sets it.
	 */
	public float cameraDistance;
	/**
	 * The three axis angles are stored with the opposite sign of what getXDegree, getYDegree and
	 * getZDegree return.
	 */
	public float xDegree;
	public float yDegree;
	public float zDegree;
	public boolean bRotate3d;
	public float degrees;
	public float scaleX;
	public float scaleY;
	public float translateX;
	public float translateY;

	/**
	 * Null means getTransformMatrix must rebuild it; updateFromWidget writes into it, so it has to
	 * exist before that call.
	 */
	private Matrix matrix;

	public KonyTransform() {
		this.useWidgetState = false;
		this.cameraDistance = Float.NaN;
		this.bRotate3d = false;
		this.degrees = 0;
		this.scaleX = 1;
		this.scaleY = 1;
		this.translateX = 0;
		this.translateY = 0;
		this.jsObject = 0;
		rotateSteps = new ArrayList<TransformStep>();
		scaleSteps = new ArrayList<TransformStep>();
		translateSteps = new ArrayList<TransformStep>();
	}
	
	public KonyTransform(long jsObject) {
		this.useWidgetState = false;
		this.cameraDistance = Float.NaN;
		this.bRotate3d = false;
		this.degrees = 0;
		this.scaleX = 1;
		this.scaleY = 1;
		this.translateX = 0;
		this.translateY = 0;
		this.jsObject = KonyJSVM.createPersistent(jsObject);
		rotateSteps = new ArrayList<TransformStep>();
		scaleSteps = new ArrayList<TransformStep>();
		translateSteps = new ArrayList<TransformStep>();
	}

	/**
	 * The argument must be a KonyTransform or the cast throws ClassCastException. This copies
	 * useWidgetState, takes its own persistent handle on the source's JS object and builds new
	 * lists holding the same step objects. Derived values are reset, and the matrix and lastWidget
	 * start unset.
	 */
	public KonyTransform(Object transformObject) {
		KonyTransform tObj = (KonyTransform)transformObject;
		this.useWidgetState = false;
		this.jsObject = (tObj.jsObject != 0) ? KonyJSVM.createPersistent(tObj.jsObject) : 0;
		this.cameraDistance = Float.NaN;
		this.bRotate3d = false;
		this.degrees = 0;
		this.scaleX = 1;
		this.scaleY = 1;
		this.translateX = 0;
		this.translateY = 0;
		this.useWidgetState = tObj.useWidgetState;
		this.translateSteps = new ArrayList<TransformStep>(tObj.translateSteps);
		this.scaleSteps = new ArrayList<TransformStep>(tObj.scaleSteps);
		this.rotateSteps = new ArrayList<TransformStep>(tObj.rotateSteps);
	}

	/**
	 * Same defaults as the no-argument constructor, apart from the chosen useWidgetState.
	 */
	public KonyTransform(boolean useWidgetState) {
		this.useWidgetState = false;
		this.cameraDistance = Float.NaN;
		this.bRotate3d = false;
		this.degrees = 0;
		this.scaleX = 1;
		this.scaleY = 1;
		this.translateX = 0;
		this.translateY = 0;
		this.jsObject = 0;
		this.useWidgetState = useWidgetState;
		rotateSteps = new ArrayList<TransformStep>();
		scaleSteps = new ArrayList<TransformStep>();
		translateSteps = new ArrayList<TransformStep>();
		this.matrix = null;
	}

	/**
	 * The int cast truncates first, so 10.7 is converted as 10.
	 */
	private float toPixels(float w) {
		return KonySkin.getScreenPixels((int) w);
	}

	/**
	 * Turns one raw step argument into pixels along dir. Nil gives 0, and bare numbers go through
	 * toPixels. Strings are resolved by suffix: dp uses toPixels, px is used as is, % is taken of
	 * the measured width or height, and no suffix uses toPixels. A string whose number the
	 * converter returns null for gives 0.
	 */
	private float resolveValue(LuaWidget widget, Object value, int dir) {
		if (value == LuaNil.nil) {
			return 0;
		} else if (value instanceof Double) {
			return toPixels(((Double) CommonUtil.getConvertedParamValue(value,
					1)).floatValue());
		} else if (value instanceof Float) {
			return toPixels(((Float) value).floatValue());
		} else if (value instanceof Integer) {
			return toPixels(((Integer) value).floatValue());
		}

		// must be string supporting types(%, px, or screen pixels)
		String stringValue = ((String) value).toLowerCase();
		// Each branch strips its suffix (two characters for dp and px, one for %) before
		// converting, and lowercasing lets "20DP" match too.
		if (stringValue.endsWith("dp")) {
			Object dSize = CommonUtil.getConvertedParamValue(
					stringValue.substring(0, stringValue.length() - 2),
					1);
			if (dSize != null) {
				return toPixels(((Double) dSize).floatValue());
			}
		} else if (stringValue.endsWith("%")) {
			Object fSize = CommonUtil.getConvertedParamValue(
					stringValue.substring(0, stringValue.length() - 1),
					1);
			if (fSize != null) {
				return percentOfSize(widget, ((Double) fSize).floatValue(),
						dir);
			}
		} else if (stringValue.endsWith("px")) {
			Object pixSize = CommonUtil.getConvertedParamValue(
					stringValue.substring(0, stringValue.length() - 2),
					1);
			if (pixSize != null) {
				// px values skip toPixels, so "12px" gives exactly 12.
				return (Float) (((Double) pixSize).floatValue());
			}
		} else {
			Object cSize = CommonUtil.getConvertedParamValue(stringValue,
					1);
			if (cSize != null) {
				return toPixels(((Double) cSize).floatValue());
			}

		}
		return 0;
	}

	/**
	 * Fills the cached matrix and the derived fields from one of two sources: the view's live
	 * properties, or the recorded steps folded into the matrix that getTransformMatrix has already
	 * created.
	 */
	private void updateFromWidget(LuaWidget widget) {
		View view = widget.getWidget();

		if (useWidgetState) {
			this.translateX = view.getTranslationX();
			this.translateY = view.getTranslationY();

			this.degrees = view.getRotation();
			this.scaleX = view.getScaleX();
			this.scaleY = view.getScaleY();

			// xDegree: KonyTransform expose the angle not displacement of the
			// view along the respective axis
			this.xDegree = -view.getRotationX();
			this.yDegree = -view.getRotationY();
			// zDegree holds the same rotation as degrees, negated.
			this.zDegree = -view.getRotation();

			// Below Jelly Bean cameraDistance keeps its previous value, NaN by default.
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				this.cameraDistance = view.getCameraDistance();
			}
		} else {

			// Reset values
			this.degrees = 0;
			this.scaleX = 1;
			this.scaleY = 1;
			this.translateX = 0;
			this.translateY = 0;

			// Apply all transforms in the specified order
			for (TransformStep step : scaleSteps) {
				if (step.type == KonyTransform.SCALE) {
					float xScaleFactor = 1.0f, yScaleFactor = 1.0f;

					// A nil factor leaves 1.0, so that axis is not scaled; strings are lowercased
					// and then converted.
					if (step.params[0] != LuaNil.nil) {
						if (step.params[0] instanceof Double) {
							xScaleFactor = ((Double) CommonUtil
									.getConvertedParamValue(step.params[0],
											1))
									.floatValue();

						} else if (step.params[0] instanceof Float) {
							xScaleFactor = (Float) step.params[0];
						} else {
							String xScaleFactorStr = ((String) step.params[0])
									.toLowerCase();
							xScaleFactor = ((Double) CommonUtil
									.getConvertedParamValue(xScaleFactorStr,
											1))
									.floatValue();
						}
					}

					if (step.params[1] != LuaNil.nil) {
						if (step.params[1] instanceof Double) {
							yScaleFactor = ((Double) CommonUtil
									.getConvertedParamValue(step.params[1],
											1))
									.floatValue();
						} else if (step.params[1] instanceof Float) {
							yScaleFactor = (Float) step.params[1];
						} else {
							String yScaleFactorStr = ((String) step.params[1])
									.toLowerCase();
							yScaleFactor = ((Double) CommonUtil
									.getConvertedParamValue(yScaleFactorStr,
											1))
									.floatValue();
						}
					}
					matrix.preScale(xScaleFactor, yScaleFactor);
				}
			}
			for (TransformStep step : translateSteps) {
				if (step.type == KonyTransform.TRANSLATE) {
					// These locals shadow the translateX and translateY fields, which are set only
					// after the decomposition below.
					float translateX = resolveValue(widget, step.params[0],
							KonyTransform.TRANSLATE_X);
					float translateY = resolveValue(widget, step.params[1],
							KonyTransform.TRANSLATE_Y);

					matrix.preTranslate(translateX, translateY);
				}
			}
			for (TransformStep step : rotateSteps) {
				if (step.type == KonyTransform.ROTATE) {
					// A nil angle stays 0, so the rotation changes nothing.
					float rotateAngle = 0.0f;

					if (step.params[0] != LuaNil.nil) {
						if (step.params[0] instanceof Double) {
							rotateAngle = ((Double) CommonUtil
									.getConvertedParamValue(step.params[0],
											1))
									.floatValue();

						} else if (step.params[0] instanceof Float) {
							rotateAngle = (Float) step.params[0];
						} else {
							String rotateAngleStr = ((String) step.params[0])
									.toLowerCase();
							rotateAngle = ((Double) CommonUtil
									.getConvertedParamValue(rotateAngleStr,
											1))
									.floatValue();
						}
					}

					matrix.preRotate(rotateAngle);
				}
			}

			// Decomposes the combined matrix: angle from atan2(-skewX, scaleX) (skewX is -sin) and each
			// axis scale from the length of its row, e.g. scale 2 with a 90° rotation gives values 0
			// and -2, so degrees 90 and scaleX 2.
			float[] values = new float[9];
			matrix.getValues(values);
			// Calculate the final values
			this.degrees = (float) Math.toDegrees(Math.atan2(-values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
			// Indices 0, 1, 3 and 4 are MSCALE_X, MSKEW_X, MSKEW_Y and MSCALE_Y; these locals
			// shadow the scale fields.
			float scaleX = values[0], skewX = values[1];
			float skewY = values[3], scaleY = values[4];
			this.scaleX = Double.valueOf(Math.sqrt(scaleX * scaleX + skewX * skewX)).floatValue();
			this.scaleY = Double.valueOf(Math.sqrt(scaleY * scaleY + skewY * skewY)).floatValue();
			// Translation comes straight from the combined matrix, so it includes any offset
			// already in the widget's own matrix.
			this.translateX = values[Matrix.MTRANS_X];
			this.translateY = values[Matrix.MTRANS_Y];
		}
	}

	/**
	 * Converts a bare number by the parent's default unit size: one constant sends it through
	 * toPixels, the other treats it as a percentage of the widget's measured size. The parent must
	 * be a LuaContainer.
	 */
	private float resolveUnit(LuaWidget widget, float value, int dir) {
		// any other unit keeps the value as given
		float retValue = value;
		if (getParentUnitSize(widget) == 2.6843546E08F) {
			retValue = toPixels(value);
		} else if (getParentUnitSize(widget) == 5.368709E08F) {
			retValue = percentOfSize(widget, value, dir);
		}
		return retValue;
	}

	private float getParentUnitSize(LuaWidget widget) {
		LuaContainer parent = (LuaContainer) widget.getParent();
		return parent.getDefaultUnitSize();
	}

	/**
	 * Uses measured size, so the result is 0 until the view has been measured. For example, 50
	 * along TRANSLATE_Y with height 300 gives 50/100*300 = 150; any other dir uses the width.
	 */
	private float percentOfSize(LuaWidget widget, float value, int dir) {
		int width = widget.getWidget().getMeasuredWidth();
		int height = widget.getWidget().getMeasuredHeight();

		float retValue = 0;
		float reqDirectionSize = (dir == TRANSLATE_Y) ? height : width;
		retValue = value / (float) 100 * reqDirectionSize;
		return retValue;
	}

	/**
	 * Removing index 0 before adding keeps one rotate step, so a second call replaces the first.
	 * The rotate loop reads only params[0], never the second element.
	 */
	public void addRotate(Object angle) {
		Object params[] = { angle, 0.0f };
		TransformStep step = new TransformStep(ROTATE, params);
		if (rotateSteps.size() > 0) {
			rotateSteps.remove(0);
		}
		rotateSteps.add(step);
	}

	/**
	 * Replaces any earlier scale step; the factors stay raw until the matrix is built.
	 */
	public void addScale(Object xScaleFactor, Object yScaleFactor) {
		Object params[] = { xScaleFactor, yScaleFactor };
		TransformStep step = new TransformStep(SCALE, params);
		if (scaleSteps.size() > 0) {
			scaleSteps.remove(0);
		}
		scaleSteps.add(step);
	}

	public void addTranslate(Object dx, Object dy) {
		Object params[] = { dx, dy };
		TransformStep step = new TransformStep(TRANSLATE, params);
		if (translateSteps.size() > 0) {
			translateSteps.remove(0);
		}
		translateSteps.add(step);
	}

	/**
	 * Makes the next getTransformMatrix call rebuild; without it, a cached matrix is returned even
	 * after the add methods change the steps.
	 */
	public void clearMatrix() {
		matrix = null;
	}

	/**
	 * Only a non-zero handle is released, through a disposer posted to the handler of the thread
	 * running finalize.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		if (jsObject != 0) {
			KonyMain.getCurrentThreadHandler().post(
					new KonyJSObjectDisposer(jsObject));
		}
	}

	/**
	 * These getters return values computed when the matrix was last built, or the constructor
	 * defaults before that.
	 */
	public float getDegrees() {
		return this.degrees;
	}

	public float getPerspective() {
		return this.cameraDistance;
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	/**
	 * A different widget drops the cache. A null view returns null but still records the widget. A
	 * new matrix starts as a copy of the widget's mViewMatrix and is filled by updateFromWidget;
	 * below Honeycomb none is built and null is returned.
	 */
	public Matrix getTransformMatrix(LuaWidget widget) {
		View view = widget.getWidget();
		if (widget != lastWidget) {
			matrix = null;
		}
		lastWidget = widget;
		if (view == null) {
			return null;
		}
		if (matrix == null && KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
			matrix = new Matrix(widget.mViewMatrix);
			updateFromWidget(widget);
		}
		return matrix;
	}

	public float getTranslateX() {
		return this.translateX;
	}

	public float getTranslateY() {
		return this.translateY;
	}

	/**
	 * Returns the stored angle negated, so after rotate3d(45, 1, 0, 0) this reports -45.
	 */
	public float getXDegree() {
		return -xDegree;
	}

	public float getYDegree() {
		return -yDegree;
	}

	public float getZDegree() {
		return -zDegree;
	}

	public boolean hasRotate3d() {
		return bRotate3d;
	}

	/**
	 * Each tilt of 1 or more picks an axis to take the angle. For example, rotate3d(45, 1, 0, 1)
	 * sets xDegree and zDegree to 45 and leaves yDegree unchanged. Nothing here folds these into
	 * the matrix; they are exposed through the getters and hasRotate3d.
	 */
	public void rotate3d(Object angle, Object xTilt, Object yTilt, Object zTilt) {
		bRotate3d = true;
		float tempX = ((Double) CommonUtil.getConvertedParamValue(xTilt,
				1)).floatValue();
		float tempY = ((Double) CommonUtil.getConvertedParamValue(yTilt,
				1)).floatValue();
		float tempZ = ((Double) CommonUtil.getConvertedParamValue(zTilt,
				1)).floatValue();
		float value = ((Double) CommonUtil.getConvertedParamValue(angle,
				1)).floatValue();
		if (tempX >= 1) {
			this.xDegree = value;
		}
		if (tempY >= 1) {
			this.yDegree = value;
		}
		if (tempZ >= 1) {
			this.zDegree = value;
		}
		
	}

	/**
	 * getPerspective returns this value unchanged.
	 */
	public void setPerspective(Object perspective) {
		this.cameraDistance = ((Double) CommonUtil.getConvertedParamValue(
				perspective, 1)).floatValue();
	}
}
