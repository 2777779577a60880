/*
 * Drives keyframe animations of a widget's layout, opacity, z-index, transform, anchor point,
 * background, border and corner radius through one Android ValueAnimator. applyAnimation reads the
 * timing and callback settings from a Lua table, snapshots the widget's current styles and tables,
 * and turns each property's percent-keyed keyframes into PropertyValuesHolders through
 * createPropertyHolders. During playback, KeyframeEvaluator does not return an interpolated value:
 * it writes each computed value straight to the widget through the animate* helpers or the flex
 * setters. Listeners fire the start, iteration and end callbacks and apply an end state chosen by
 * the fill-mode and direction settings. finish stops playback, optionally applying that end state
 * first.
 */
package app.bridge;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.util.SparseArray;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The inherited fields are reused with their own meanings here: fillMode holds the start delay in
 * ms, delay the iteration count, repeatCount the direction, animationType the fill mode, config
 * the start callback, callbacks the end callback and target the iteration-end callback.
 */
public class CssAnimator extends WidgetAnimator {
	/**
	 * Animation instance represent as animation
	 */
	public ValueAnimator animator = null;

	/**
	 * Once true, onAnimationEnd skips applying the end state and posting onWidgetAnimationEnd. It
	 * is set by finish and read only in the end listener.
	 */
	private boolean cancelled = false;

	/**
	 * Widget tables saved by loadWidgetTables when an animation is set up, and written back by
	 * storeWidgetTables at the end when animationType is 1.
	 */
	private Object widthTable, heightTable, topTable, bottomTable, leftTable, rightTable, maxHeightTable, minHeightTable,
			maxHeightTableDup, minHeightTableDup, centerXTable, centerYTable, opacityTable, zIndexTable, transformTable,
			backgroundColorTable, anchorPointTable;
	/**
	 * Layout values captured by captureWidgetStyles before the animation, and put back by
	 * applyStyleValues when the end state restores the original styles.
	 */
	private Object flexWidthValue, flexHeightValue, flexTopValue, flexBottomValue, flexLeftValue,
			flexRightValue, flexMaxHeightValue, flexMinHeightValue, flexMaxWidthValue, flexMinWidthValue,
			flexCenterXValue, flexCenterYValue;
	/**
	 * Created once, by the first prepareTransform call, and then reused on every frame as the
	 * single object that interpolateTransform fills and passes to setTransform.
	 */
	PlaceholderValue transformState = null;
	/**
	 * Captured before the animation. They serve as the restore values, and as the fallback when a
	 * keyframe's number is NaN (and, for zIndex, also when it is -1).
	 */
	private float opacity, zIndex;
	private Object transformValue;
	/**
	 * Stays LuaNil.nil unless the widget has a background color; applyStyleValues uses nil as the
	 * signal that there is nothing to restore unless property 29 was animated.
	 */
	private Object backgroundColorValue = LuaNil.nil;
	private Object anchorPointValues;

	/**
	 * Like backgroundColorValue, these start as LuaNil.nil so that applyStyleValues can tell
	 * whether a value was captured.
	 */
	private Object gradientBorderValue = LuaNil.nil;
	private Object borderWidthValue = LuaNil.nil;
	private Object borderColorValue = LuaNil.nil;
	private Object cornerRadiusValue = LuaNil.nil;
    private Object gradientBorderTable, borderWidthTable, borderColorTable, cornerRadiusTable;

	/**
	 * Only stores the widget; all animation settings are filled in later by applyAnimation.
	 */
	public CssAnimator(LuaWidget widget) {
		this.widget = widget;
	}

	/**
	 * For a child of a flex parent, a NaN start value is replaced with the value read from the
	 * layout at step 0, so interpolation has a real number to start from. Outside a flex parent,
	 * NaN is left as it is.
	 */
	private void applyDefaultFlexValue(LengthValue v) {
		if (widget.isParentTypeFlex() && Float.isNaN(v.numericValue)) {
			v.numericValue = readLayoutProperty(0, v.property);
		}
	}

	/**
	 * Create property holder for keyframes
	 * 
	 * @param propertyStructure
	 *            A container to hold keyframes for different properties
	 * @param animationType
	 *            Property type key of the keyframes
	 */
	private void createPropertyHolders(TreeMap<Float, SparseArray<LengthValue>> propertyStructure, int animationType,
			ArrayList<PropertyValuesHolder> konywidgetValuesHolder,
			ArrayList<PropertyValuesHolder> luawidgetValuesHolder) {

		// Shared by every property in this call: once a weight entry sets it, all later keyframes
		// and holders built here use float keyframes and get no custom evaluator.
		boolean isFloatType = false;
		// Maps a property name to its keyframes in fraction order. Iterating the TreeMap by
		// ascending step keeps each list sorted, which PropertyValuesHolder.ofKeyframe needs.
		HashMap<String, ArrayList<Keyframe>> keyframe = new HashMap<String, ArrayList<Keyframe>>();
		// HashSet.add returns true only the first time a property code appears, which is how the
		// synthetic start keyframe is added once per property.
		HashSet<Integer> startedProperties = new HashSet<Integer>();
		// Every handled property code sets this to true, so holders built here end up in
		// luawidgetValuesHolder and are animated on the widget object.
		boolean applyToLuaWidget = false;
		String propertyName = null;
		// Stays 0 throughout this method, so the sums for top, left, bottom and right below equal
		// value itself.
		int step0ProperertyValue = 0;
		// Take the data from propertyData and set it in keyframe
		Object prevInterpolerType = null;
		// Steps are percentages. The TreeMap walks them from lowest to highest, and each step
		// holds one LengthValue per property code.
		for (Iterator<Float> it = propertyStructure.keySet().iterator(); it.hasNext();) {
			float step = it.next();
			SparseArray<LengthValue> array = propertyStructure.get(step);

			for (int iPropertyStructureIndex = 0; iPropertyStructureIndex < array.size(); iPropertyStructureIndex++) {
				// Fill property struture values from lowest step bte to highest
				int indexKey = array.keyAt(iPropertyStructureIndex);
				LengthValue object = array.get(indexKey);
				// NaN here means no number was given; the evaluator and applyDefaultFlexValue fill
				// it in later from the layout or from the captured values.
				float value = object.numericValue;
				int property = object.property;

				Object propertyValue = null;
				// On the first entry of a property whose first step is above 0, a synthetic
				// keyframe at fraction 0 is built from the widget's current value, so the
				// animation starts from where the widget already is. Each property gets this on its
				// own first entry.
				if (startedProperties.add(property) && step != 0) {
					LengthValue txtObject = null;
					if (property == 0) {
						propertyName = "flexHeight";
						// The flex branches read the widget's current value and hand it to
						// applyDefaultFlexValue, so a NaN is swapped for the laid-out value when
						// the parent is flex.
						Double defaultFlexHeight = (Double) widget.getFlexHeight(4);
						txtObject = new LengthValue(0, defaultFlexHeight,
								Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 1) {
						propertyName = "flexWidth";
						Double defaultFlexWidth = (Double) widget.getFlexWidth(4);
						txtObject = new LengthValue(1, defaultFlexWidth, Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 3) {
						propertyName = "flexTop";
						Double defaultFlexTop = (Double) widget.getFlexTop(4);
						txtObject = new LengthValue(3, defaultFlexTop, Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 4) {
						propertyName = "flexLeft";
						Double defaultFlexLeft = (Double) widget.getFlexLeft(4);
						txtObject = new LengthValue(4, defaultFlexLeft, Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 2) {
						// Weight takes the float path: its start keyframe is built with
						// Keyframe.ofFloat from getWeight, and isFloatType stays set for the rest
						// of this call.
						propertyName = "weight";
						isFloatType = true;
						propertyValue = widget.getWeight();
					} else if (property == 6) {
						propertyName = "flexRight";
						Double defaultFlexRight = (Double) widget.getFlexRight(4);
						txtObject = new LengthValue(6, defaultFlexRight, Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 5) {
						propertyName = "flexBottom";
						Double defaultFlexBottom = (Double) widget.getFlexBottom(4);
						txtObject = new LengthValue(5, defaultFlexBottom, Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 24) {
						propertyName = "flexMaxHeight";
						Double defaultFlexMaxHeight = (Double) widget.getFlexMaxHeight(4);
						txtObject = new LengthValue(24, defaultFlexMaxHeight,
								Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 23) {
						propertyName = "flexMinHeight";
						Double defaultFlexMinHeight = (Double) widget.getFlexMinHeight(4);
						txtObject = new LengthValue(23, defaultFlexMinHeight,
								Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 22) {
						propertyName = "flexMaxWidth";
						Double defaultFlexMaxWidth = (Double) widget.getFlexMaxWidth(4);
						txtObject = new LengthValue(22, defaultFlexMaxWidth,
								Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 21) {
						propertyName = "flexMinWidth";
						Double defaultFlexMinWidth = (Double) widget.getFlexMinWidth(4);
						txtObject = new LengthValue(21, defaultFlexMinWidth,
								Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 25) {
						propertyName = "flexCenterX";
						Double defaultFlexCenterX = (Double) widget.getFlexCenterX(4);
						txtObject = new LengthValue(25, defaultFlexCenterX, Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 26) {
						propertyName = "flexCenterY";
						Double defaultFlexCenterY = (Double) widget.getFlexCenterY(4);
						txtObject = new LengthValue(26, defaultFlexCenterY, Integer.valueOf(0));
						txtObject.unitType = 4;
						applyDefaultFlexValue(txtObject);
					} else if (property == 27) {
						propertyName = "opacity";
						txtObject = new LengthValue(27, widget.getOpacity(), Integer.valueOf(0));
					} else if (property == 28) {
						propertyName = "zIndex";
						txtObject = new LengthValue(28, widget.getZIndex(), Integer.valueOf(0));
					} else if (property == 7) {
						// The start transform is a fresh PlaceholderValue(true) rather than the
						// widget's current transform.
						propertyName = "transform";
						txtObject = new LengthValue(7, new PlaceholderValue(true),
								Integer.valueOf(0));
					} else if (property == 29) {
						// Color-like properties use the four-argument LengthValue constructor,
						// which carries an object value rather than a number.
						propertyName = "backgroundColor";
						txtObject = new LengthValue(29, widget.getDefaultBackgroundColor(),
								Integer.valueOf(0), false);
					} else if (property == 30) {
						propertyName = "anchorPoint";
						txtObject = new LengthValue(30, widget.getAnchorPointValues(),
								Integer.valueOf(0), false);
					} else if (property == 31) {
						propertyName = "borderColorGradient";
						txtObject = new LengthValue(31, widget.getDefaultGradientBorderColor(),
								Integer.valueOf(0), false);
					} else if (property == 32) {
						propertyName = "borderWidth";
						txtObject = new LengthValue(32, widget.widgetSkin.getBorderWidth(),
								Integer.valueOf(0));
					} else if (property == 33) {
						propertyName = "borderColor";
						txtObject = new LengthValue(33, widget.widgetSkin.getBordercolor(),
								Integer.valueOf(0), false);
					} else if (property == 34) {
						propertyName = "cornerRadius";
						txtObject = new LengthValue(34, widget.widgetSkin.getCurvedRadius(),
								Integer.valueOf(0));
					}
					// The synthetic keyframe sits at fraction 0 and is added to the same name's
					// list before the real keyframe at step/100, so ascending order is kept.
					Keyframe keyframe0;
					if (!isFloatType) {
						keyframe0 = Keyframe.ofObject(0, txtObject);
					} else {
						keyframe0 = Keyframe.ofFloat(0, (Float) propertyValue);
					}

					// The interpolator comes from the entry handled just before this one in the
					// loop, which may belong to another property; on the very first entry it is
					// created from null.
					Interpolator interpolator1 = createInterpolator(prevInterpolerType);
					keyframe0.setInterpolator(interpolator1);

					ArrayList<Keyframe> keyframelist = keyframe.get(propertyName);
					if (keyframelist == null) {
						keyframelist = new ArrayList<Keyframe>();
					}
					keyframelist.add(keyframe0);
					keyframe.put(propertyName, keyframelist);
				}
				// Remembered here, after the synthetic keyframe is built, so the next property's
				// synthetic keyframe picks up this entry's interpolator type.
				prevInterpolerType = object.interpolatorType;
				if (property == 0) {
					propertyName = "flexHeight";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 1) {
					propertyName = "flexWidth";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 3) {
					propertyName = "flexTop";
					// Because step0ProperertyValue is 0, propertyValue becomes value autoboxed as
					// a Float. Only the weight path reads it, as the Float passed to
					// Keyframe.ofFloat.
					propertyValue = step0ProperertyValue + value;
					applyToLuaWidget = true;
				} else if (property == 4) {
					propertyName = "flexLeft";
					propertyValue = step0ProperertyValue + value;
					applyToLuaWidget = true;
				} else if (property == 5) {
					propertyName = "flexBottom";
					propertyValue = step0ProperertyValue + value;
					applyToLuaWidget = true;
				} else if (property == 6) {
					propertyName = "flexRight";
					propertyValue = step0ProperertyValue + value;
					applyToLuaWidget = true;
				} else if (property == 2) {
					propertyName = "weight";
					isFloatType = true;
					propertyValue = value;
					applyToLuaWidget = true;
				}
				// A separate if chain, so any code not matched in the first chain is checked again
				// here. A code matched by neither keeps the previous entry's propertyName.
				if (property == 24) {
					propertyName = "flexMaxHeight";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 23) {
					propertyName = "flexMinHeight";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 22) {
					propertyName = "flexMaxWidth";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 21) {
					propertyName = "flexMinWidth";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 25) {
					propertyName = "flexCenterX";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 26) {
					propertyName = "flexCenterY";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 27) {
					propertyName = "opacity";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 28) {
					propertyName = "zIndex";
					propertyValue = value;
					applyToLuaWidget = true;
				} else if (property == 7) {
					propertyName = "transform";
					propertyValue = value;
					applyToLuaWidget = true;
					// For a valid transform, getMatrix(widget) is called on it while the keyframes
					// are being built, before playback.
					Object transform = object.value;
					if (TransformUtil.isValid(transform)) {
						((PlaceholderValue) transform).getMatrix(widget);
					}
				} else if (property == 29) {
					propertyName = "backgroundColor";
					propertyValue = object.value;
					applyToLuaWidget = true;
				} else if (property == 30) {
					propertyName = "anchorPoint";
					propertyValue = object.value;
					applyToLuaWidget = true;
				} else if (property == 31) {
					propertyName = "borderColorGradient";
					propertyValue = object.value;
					applyToLuaWidget = true;
				} else if (property == 32) {
					propertyName = "borderWidth";
					propertyValue = object.numericValue;
					applyToLuaWidget = true;
				} else if (property == 33) {
					propertyName = "borderColor";
					propertyValue = object.value;
					applyToLuaWidget = true;
				} else if (property == 34) {
					propertyName = "cornerRadius";
					propertyValue = object.numericValue;
					applyToLuaWidget = true;
				}
				// Object keyframes carry the whole LengthValue, so the evaluator gets both the
				// number and the object value and, through the property code, knows which setter
				// to call.
				Keyframe keyframe1;
				if (!isFloatType) {
					// Step is a percentage, so step 50 gives fraction 0.5 and step 100 gives
					// fraction 1.
					keyframe1 = Keyframe.ofObject(step / 100, object);
				} else {
					keyframe1 = Keyframe.ofFloat(step / 100, (Float) propertyValue);
				}
				ArrayList<Keyframe> keyframelist = keyframe.get(propertyName);
				if (keyframelist == null) {
					keyframelist = new ArrayList<Keyframe>();
				}
				keyframelist.add(keyframe1);
				keyframe.put(propertyName, keyframelist);
			}
		}
		// Any list whose last keyframe is not at fraction 1 gets a copy of its last value at 1, so
		// the property holds that value until the end. For example, keyframes at 0 and 0.6 gain a
		// third keyframe at 1 with the 0.6 value.
		if (keyframe.size() > 0) {
			Object[] objarray = keyframe.keySet().toArray();
			for (int l = 0; l < objarray.length; l++) {
				String tempProperty = (String) objarray[l];

				ArrayList<Keyframe> tempKeyframeList = (ArrayList<Keyframe>) keyframe.get(tempProperty);
				if (tempKeyframeList.size() > 0
						&& tempKeyframeList.get(tempKeyframeList.size() - 1).getFraction() != 1) {
					Keyframe keyframe1 = Keyframe.ofObject(1,
							tempKeyframeList.get(tempKeyframeList.size() - 1).getValue());
					tempKeyframeList.add(keyframe1);
				}
				Keyframe[] keyframesarray = new Keyframe[tempKeyframeList.size()];
				tempKeyframeList.toArray(keyframesarray);
				// The holder's name is the property name chosen above, such as "opacity" or
				// "flexTop".
				PropertyValuesHolder frame = PropertyValuesHolder.ofKeyframe(tempProperty, keyframesarray);
				// Object keyframes need KeyframeEvaluator, because ValueAnimator has no built-in
				// evaluator for LengthValue.
				if (!isFloatType) {
					frame.setEvaluator(new KeyframeEvaluator(widget));
				}
				if (applyToLuaWidget) {
					luawidgetValuesHolder.add(frame);
				} else {
					konywidgetValuesHolder.add(frame);
				}

			}
		}
	}

	/**
	 * Apply the style values when transition animation has been done
	 */
	private void applyStyleValues() {
		// Restores the values captured before the animation. The -1 second argument is passed as
		// is to each flex setter.
		widget.setFlexWidth(flexWidthValue, -1);
		widget.setFlexHeight(flexHeightValue, -1);
		widget.setFlexLeft(flexLeftValue, -1);
		widget.setFlexRight(flexRightValue, -1);
		widget.setFlexTop(flexTopValue, -1);
		widget.setFlexBottom(flexBottomValue, -1);
		widget.setFlexMinHeight(flexMinHeightValue, -1);
		widget.setFlexMaxHeight(flexMaxHeightValue, -1);
		widget.setFlexMinWidth(flexMinWidthValue, -1);
		widget.setFlexMaxWidth(flexMaxWidthValue, -1);
		widget.setFlexCenterY(flexCenterYValue, -1);
		widget.setFlexCenterX(flexCenterXValue, -1);
		widget.setOpacity(opacity);
		widget.setZIndex(zIndex);
		widget.setTransform(transformValue);
		widget.setAnchorPointValues(anchorPointValues);
		// Background is restored only if property 29 was animated or a color was captured. A
		// captured Lua table is restored as a gradient, and anything else as a plain color.
		if (widget.isAnimated(29) || backgroundColorValue != LuaNil.nil) {
			if (backgroundColorValue instanceof LuaTable) {
				widget.setGradientBackground(LuaWidget.getGradientBackgroundColors(backgroundColorValue),
						LuaWidget.getGradientBackgroundAngle(backgroundColorValue),
						LuaWidget.getGradientBackgroundColorStops(backgroundColorValue));
			} else {
				widget.setBackgroundColor(backgroundColorValue);
			}

		}
		// Each border and corner value is restored under the same rule: only if that property code
		// was animated or a value was captured.
		if (widget.isAnimated(32) || borderWidthValue != LuaNil.nil) {
			widget.setBorderWidth(borderWidthValue);
		}
		if (widget.isAnimated(31) || gradientBorderValue !=LuaNil.nil) {
			widget.setGradientBorder(
					LuaWidget.getGradientBackgroundColors(gradientBorderValue),
					LuaWidget.getGradientBackgroundAngle(gradientBorderValue),
					LuaWidget.getGradientBackgroundColorStops(gradientBorderValue));
		}
		if (widget.isAnimated(33) || borderColorValue != LuaNil.nil) {
			widget.setBorderColor(borderColorValue);
		}
		if (widget.isAnimated(34) || cornerRadiusValue != LuaNil.nil) {
			widget.setCornerRadius(cornerRadiusValue);
		}
		
	}

	/**
	 * Save the widget properties before applying the transition
	 */
	private void captureWidgetStyles() {
		// Must run before the keyframes start changing the widget, because these values are both
		// the restore values and the fallbacks used for NaN opacity or z-index.
		flexWidthValue = widget.getFlexWidth(-1);
		flexHeightValue = widget.getFlexHeight(-1);
		flexTopValue = widget.getFlexTop(-1);
		flexBottomValue = widget.getFlexBottom(-1);
		flexLeftValue = widget.getFlexLeft(-1);
		flexRightValue = widget.getFlexRight(-1);
		flexMaxHeightValue = widget.getFlexMaxHeight(-1);
		flexMinHeightValue = widget.getFlexMinHeight(-1);
		flexMaxWidthValue = widget.getFlexMaxWidth(-1);
		flexMinWidthValue = widget.getFlexMinWidth(-1);
		flexCenterXValue = widget.getFlexCenterX(-1);
		flexCenterYValue = widget.getFlexCenterY(-1);
		opacity = widget.getOpacity();
		zIndex = widget.getZIndex();
		anchorPointValues = widget.getAnchorPointValues();
		borderWidthValue = widget.getBorderWidth();
		gradientBorderValue = widget.getGradientBorder();
		transformValue = widget.getTransform();
		// A table background is kept as is. A string background is stored as the color parsed by
		// ColorParser. Any other type leaves the field at its earlier value.
		if(widget.getBackgroundColor()!= LuaNil.nil)
		{
			if (widget.getBackgroundColor()instanceof LuaTable) {
				backgroundColorValue = widget.getBackgroundColor();
			} else if (widget.getBackgroundColor() instanceof String) {
				backgroundColorValue = ColorParser.parseColor(widget.getBackgroundColor());
			}
		}
		if(widget.getBorderColor()!= LuaNil.nil)
		{
			// Border color is stored only after parsing, so applyStyleValues passes a parsed color
			// back to setBorderColor.
			borderColorValue = ColorParser.parseColor(widget.getBorderColor());
		}
		cornerRadiusValue =  widget.getCornerRadius();
	}

	/**
	 * Writes back each table saved by loadWidgetTables. The max/min height keys are written twice,
	 * the second time from the Dup copies read with the same key.
	 */
	private void storeWidgetTables() {
		widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH, widthTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, heightTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_TOP, topTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, bottomTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_LEFT, leftTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT, rightTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, maxHeightTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, minHeightTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, maxHeightTableDup);
		widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, minHeightTableDup);
		widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX, centerXTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY, centerYTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY, opacityTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, zIndexTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM, transformTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, backgroundColorTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, anchorPointTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, gradientBorderTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, borderWidthTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, borderColorTable);
		widget.setTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, cornerRadiusTable);
	}

	/**
	 * Reads each attribute table once, when the animation is set up; applyAnimation calls this
	 * right after captureWidgetStyles.
	 */
	private void loadWidgetTables() {
		widthTable = widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
		heightTable = widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
		topTable = widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
		bottomTable = widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
		leftTable = widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
		rightTable = widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
		maxHeightTable = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
		minHeightTable = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
		maxHeightTableDup = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
		minHeightTableDup = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
		centerXTable = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
		centerYTable = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
		opacityTable = widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
		zIndexTable = widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
		transformTable = widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);
		anchorPointTable = widget.getTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT);
		borderWidthTable = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH);
		gradientBorderTable = widget.getTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
		borderColorTable = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR);
		cornerRadiusTable = widget.getTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS);
		backgroundColorTable = widget.getTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);
	}

	/**
	 * Applies a starting state only when animationType is 1 or 2. Direction 0 or 2 applies step
	 * index 1 of propertyData, and direction 1 or 3 applies step index 0. Any other value applies
	 * nothing.
	 */
	private void applyDirectionState(SparseArray<TreeMap<Float, SparseArray<LengthValue>>> propertyData,
			int animationType) {

		if (repeatCount == 0 || repeatCount == 2) {
			if (this.animationType == 2 || this.animationType == 1) {
				applyStep(propertyData, 1, animationType);
			}

		} else if (repeatCount == 1 || repeatCount == 3) {
			if (this.animationType == 2 || this.animationType == 1) {
				applyStep(propertyData, 0, animationType);
			}
		}

	}

	/**
	 * Picks the end state from animationType and direction. Types 3 and 1 restore the captured
	 * styles; types 0 and 2 apply one step of propertyData chosen by direction.
	 */
	private void applyEndState(SparseArray<TreeMap<Float, SparseArray<LengthValue>>> propertyData) {
		if (this.animationType == 3 || this.animationType == 1) {
			applyStyleValues();
		} else if (this.animationType == 0 || this.animationType == 2) {
			if (repeatCount == 0) {
				applyStep(propertyData, 0, 2);
			} else if (repeatCount == 1) {
				applyStep(propertyData, 1, 2);
			}

			else if (repeatCount == 2) {
				if (delay % 2 == 0) {
					applyStep(propertyData, 1, 2);
				} else {
					applyStep(propertyData, 0, 2);
				}

			}

			else if (repeatCount == 3) {
				if (delay % 2 == 0) {
					applyStep(propertyData, 0, 2);
				} else {
					applyStep(propertyData, 1, 2);
				}
			}

		}

		// Type 1 also writes the saved attribute tables back onto the widget after restoring its
		// styles.
		if (this.animationType == 1) {
			storeWidgetTables();
		}
	}

	/**
	 * Used after a start delay has elapsed, and by finish. It applies the starting state and posts
	 * the start callback, with fillMode passed to postCallback.
	 */
	private void runStartCallback() {
		applyDirectionState(animationMap, 1);

		if (config != null && config != LuaNil.nil) {
			postCallback(config, fillMode);
		}
	}

	/**
	 * function that starts the animation corresponding to the properties
	 * specified for the propertyData
	 * 
	 * @param propertyData
	 */
	@Override
	public void applyAnimation(final SparseArray<TreeMap<Float, SparseArray<LengthValue>>> propertyData, boolean playNow,
			Object animationConfig, Object animationCallbacks) {
		
		// With no property data, an ObjectAnimator with no values is built on the view and started
		// at once. Its only effect is to post onWidgetAnimationEnd when it ends.
		if(propertyData == null){
			animator = ObjectAnimator.ofPropertyValuesHolder(view = widget.getWidget());
			animator.addListener(new ValueAnimator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (view != null) {
						view.post(new Runnable() {
							public void run() {
								widget.onWidgetAnimationEnd();
							}
						});

					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animator.start();
			
		}else{
		// An empty propertyData does nothing: no animator is built and none of the settings
		// change.
		if (propertyData.size() > 0) {
			if (widget.isParentTypeFlex()) {
				if ((view = widget.getWidget()) != null && widget.getParent() != null
						&& widget.getParent().getWidget() != null) {
					int height = widget.getParent().getWidget().getMeasuredHeight();
					int width = widget.getParent().getWidget().getMeasuredWidth();
				}
			} else {
				if ((view = widget.getWidget()) != null && widget.getParent() != null
						&& widget.getParent().getWidget() != null) {
					int height = widget.getParent().getWidget().getMeasuredHeight();
					int width = widget.getParent().getWidget().getMeasuredWidth();
				}
			}

			// Kept so that finish can apply the end state later without being given the data
			// again.
			this.animationMap = propertyData;
			captureWidgetStyles();
			loadWidgetTables();

			if (view != null) {

				// The view's measured size at setup time is stored in the inherited baseWidth and
				// baseHeight.
				baseWidth = view.getMeasuredWidth();
				baseHeight = view.getMeasuredHeight();
			}

			// Reset the animation settings before reading the configuration
			this.duration = 0;
			// delay of -1 means no iteration count was given; the repeat-count code below then
			// leaves the animator's default, so the animation plays once.
			this.delay = -1;
			this.repeatCount = 0;
			this.fillMode = 0;
			this.animationType = 3;
			this.config = null;
			this.callbacks = null;
			this.target = null;

			// Each key is read only when present. Values go through
			// CommonUtil.getConvertedParamValue with type 1 and are cast to Double; a null result
			// leaves the default in place.
			if (animationConfig != LuaNil.nil) {
				Object animationvalue = null;
				if ((animationvalue = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION)) != LuaNil.nil) {
					Double d = (Double) CommonUtil.getConvertedParamValue(animationvalue, 1);
					if (d != null) {
						// Durations are given in seconds and stored as milliseconds. For example,
						// 1.5 becomes 1500. Negative results are raised to 0.
						this.duration = (int) (d.floatValue() * 1000.0F);
					}
					if (duration < 0) {
						duration = 0;
					}
				}
				if ((animationvalue = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY)) != LuaNil.nil) {
					Double d = (Double) CommonUtil.getConvertedParamValue(animationvalue, 1);
					if (d != null) {
						// The delay key also comes in seconds and is stored in fillMode as
						// milliseconds. For example, 0.25 becomes 250, which later becomes the
						// animator's start delay.
						this.fillMode = (int) (d.floatValue() * 1000.0F);
					}
					if (fillMode < 0) {
						fillMode = 0;
					}
				}

				// The fill-mode key sets animationType, which applyEndState and
				// applyDirectionState read.
				if ((animationvalue = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE)) != LuaNil.nil) {
					Double d = (Double) CommonUtil.getConvertedParamValue(animationvalue, 1);
					if (d != null) {
						this.animationType = (int) d.floatValue();
					}

				}
				// The direction key sets repeatCount. Values 2 and 3 make the animator reverse on
				// repeats, and values 1 and 3 select the inverted interpolator.
				if ((animationvalue = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION)) != LuaNil.nil) {
					Double d = (Double) CommonUtil.getConvertedParamValue(animationvalue, 1);
					if (d != null) {
						this.repeatCount = (int) d.floatValue();
					}

				}
				if ((animationvalue = ((LuaTable) animationConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT)) != LuaNil.nil) {
					Double d = (Double) CommonUtil.getConvertedParamValue(animationvalue, 1);
					if (d != null) {
						this.delay = (int) d.floatValue();
					}
					// A negative iteration count is turned into 1, a single play.
					if (delay < 0) {
						delay = 1;
					}
				}
			}
			// The end, start and iteration-end callbacks are taken from the callbacks table. Any
			// that are absent come back as LuaNil.nil, which each use site checks for.
			if (animationCallbacks != null && animationCallbacks != LuaNil.nil) {
				this.callbacks = ((LuaTable) animationCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
				this.config = ((LuaTable) animationCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
				this.target = ((LuaTable) animationCallbacks)
						.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
			}

			ArrayList<PropertyValuesHolder> konywidgetValuesHolder = new ArrayList<PropertyValuesHolder>();
			ArrayList<PropertyValuesHolder> luawidgetValuesHolder = new ArrayList<PropertyValuesHolder>();

			// Each property group gets its own createPropertyHolders call, so the synthetic start
			// keyframe and isFloatType are tracked per group.
			for (int iSparseArrayIndex = 0; iSparseArrayIndex < propertyData.size(); iSparseArrayIndex++) {
				// Function to separate the keyframes based on their different
				// properties
				int type = propertyData.keyAt(iSparseArrayIndex);
				TreeMap<Float, SparseArray<LengthValue>> propertyStructure = propertyData
						.get(type);
				createPropertyHolders(propertyStructure, type, konywidgetValuesHolder, luawidgetValuesHolder);
			}

			PropertyValuesHolder[] luawidgetvalues = new PropertyValuesHolder[luawidgetValuesHolder.size()];
			luawidgetValuesHolder.toArray(luawidgetvalues);
			animator = null;

			// Only holders destined for the widget object are animated; if there are none,
			// animator stays null and the method returns before adding listeners or starting.
			if (luawidgetvalues.length > 0) {

				animator = (ValueAnimator) ObjectAnimator.ofPropertyValuesHolder(widget, luawidgetvalues);
				// An iteration count of 0 repeats forever. A count of n repeats n-1 times, so 3
				// plays the animation three times in total.
				if (delay == 0) {
					animator.setRepeatCount(ValueAnimator.INFINITE);
				} else if (delay > 0) {
					animator.setRepeatCount(delay - 1);
				}
				// Direction 1 plays backwards through the inverted interpolator set below.
				if (this.repeatCount == 2
						|| this.repeatCount == 3) {
					animator.setRepeatMode(ValueAnimator.REVERSE);
				}

				// fillMode, in ms, delays the first frame; the start callback is scheduled
				// separately below.
				animator.setStartDelay(fillMode);
			}
			if (animator == null) {
				return;
			}
			// The animator's own interpolator is linear, or the inverted one for directions 1 and
			// 3; each keyframe's own easing is applied again inside KeyframeEvaluator.
			animator.setDuration(this.duration);
			if (repeatCount != 1 && repeatCount != 3) {
				animator.setInterpolator(new LinearInterpolator());
			} else {
				animator.setInterpolator(new InvertedInterpolator());
			}

			// After each frame's evaluators have written new values, setWidgetParams is called on
			// the widget.
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					widget.setWidgetParams();
				}
			});
			animator.addListener(new ValueAnimator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					// With no start delay, the starting state and the start callback run here.
					// With a delay, they are handled by the postDelayed runnable below instead, so
					// they do not run twice.
					if (fillMode == 0) {
						if (view != null) {
							applyDirectionState(propertyData, 1);
						}
						if (config != null && config != LuaNil.nil) {
							postCallback(config, fillMode);
						}
					}
				}

				// The iteration-end callback gets this animator as its only argument. Exceptions
				// it throws are logged and do not stop the animation.
				@Override
				public void onAnimationRepeat(Animator animation) {
					if (target != null && target != LuaNil.nil) {
						try {
							((Function) target).execute(new Object[] { CssAnimator.this });
						} catch (Exception e) {
							KonyApplication.getInstance().log(2, "CSSObjectAnimators",
									Log.getStackTraceString(e));
						}
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// After finish(true) the end state has already been applied, and after finish(false)
					// it is not wanted, so it is not applied here. The end callback still fires in
					// either case.
					if (!cancelled) {
						applyEndState(propertyData);
						if (view != null) {
							view.post(new Runnable() {
								public void run() {
									widget.onWidgetAnimationEnd();
								}
							});

						}
					}
					// The end callback is posted even after a cancel. The value passed is fillMode
					// + duration * delay; for example, 200 ms start delay, 1000 ms duration and 3
					// iterations give 3200.
					if (callbacks != null && callbacks != LuaNil.nil) {
						postCallback(callbacks, fillMode + (duration * delay));
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			// The starting state is applied right away, so the widget shows it while the start
			// delay runs. The start callback itself waits fillMode ms.
			if (fillMode > 0) {
				// Run the start callback x millseconds later
				applyDirectionState(propertyData, 1);
				if (view != null) {
					view.postDelayed(new Runnable() {
						public void run() {
							// The animation was cancelled before the delay elapsed
							if (animator == null)
								return;
							runStartCallback();
						}
					}, fillMode);
				}
			}
			// When playNow is false, the animator is fully set up but not started;
			// getAnimationValue returns it to whoever starts it.
			if (playNow) {
				animator.start();
			}
			// Clearing the lists does not affect the animator, which already received its holders
			// as an array.
			konywidgetValuesHolder.clear();
			luawidgetValuesHolder.clear();

		}
		}
	}

	/**
	 * Stops the animation, applying its end state first when playNow is set
	 * 
	 * @param playNow
	 */
	@Override
	public void finish(boolean playNow) {
		// Incase the animation is started, before cancelling run the start
		// callback
		if (fillMode > 0 && animator != null && animator.isStarted() && !animator.isRunning()) {
			// A started animator that is not yet running is still inside its start delay. Running
			// the start callback here means it fires before the end callback even though the delay
			// never ends.
			runStartCallback();
		}
		// With playNow, the end state is applied here, before the cancel, since the end listener
		// will skip it once cancelled is set.
		if (playNow) {
			this.cancelled = playNow;
			if (animationMap != null && animationMap.size() > 0) {
				applyEndState(animationMap);
			}
		}
		// Stop the animation
		if (animator != null) {
			// Without playNow the widget stays where the animation stopped: onAnimationEnd, which
			// cancel() triggers, must not apply the end state either.
			cancelled = true;
			animator.cancel();
			// Remove the animator reference
			animator = null;
		}

	}

	/**
	 * Start and end transform parts for the current keyframe pair, filled by prepareTransform and
	 * read by interpolateTransform on every frame.
	 */
	float startRotation = 0.0F;
	float endRotation = 0.0F;
	float startScaleX = 1.0F;
	float startScaleY = 1.0F;
	float endScaleX = 1.0F;
	float endScaleY = 1.0F;
	float startTranslateX = 0.0F;
	float startTranslateY = 0.0F;
	float endTranslateX = 0.0F;
	float endTranslateY = 0.0F;
	float startRotationX = 0.0F;
	float endRotationX = 0.0F;
	float startRotationY = 0.0F;
	float endRotationY = 0.0F;
	float startRotationZ = 0.0F;
	float endRotationZ = 0.0F;
	private float startCameraDistance;
	private float endCameraDistance;

	/**
	 * Re-read on each evaluator call, because the pair of keyframes changes as the animation
	 * crosses keyframe boundaries. getMatrix(widget) is called on each side before its fields are
	 * read.
	 */
	private void prepareTransform(LengthValue property1, LengthValue property2) {

		// An invalid start transform falls back to identity scale, zero translation and zero
		// rotation. The 3D rotation and camera distance fields keep their previous values.
		if (TransformUtil.isValid(property1.value)) {

			((PlaceholderValue) property1.value).getMatrix(widget);
			startScaleX = ((PlaceholderValue) property1.value).scaleX;
			startScaleY = ((PlaceholderValue) property1.value).scaleY;
			startTranslateX = ((PlaceholderValue) property1.value).translateX;
			startTranslateY = ((PlaceholderValue) property1.value).translateY;
			startRotation = ((PlaceholderValue) property1.value).rotation;
			startRotationX = ((PlaceholderValue) property1.value).rotationX;
			startRotationY = ((PlaceholderValue) property1.value).rotationY;
			startRotationZ = ((PlaceholderValue) property1.value).rotationZ;
			startCameraDistance = ((PlaceholderValue) property1.value).cameraDistance;
		} else {
			startScaleX = 1.0f;
			startScaleY = 1.0f;
			startTranslateX = 0;
			startTranslateY = 0;
			startRotation = 0;
		}

		if (TransformUtil.isValid(property2.value)) {
			((PlaceholderValue) property2.value).getMatrix(widget);

			endScaleX = ((PlaceholderValue) property2.value).scaleX;
			endScaleY = ((PlaceholderValue) property2.value).scaleY;
			endTranslateX = ((PlaceholderValue) property2.value).translateX;
			endTranslateY = ((PlaceholderValue) property2.value).translateY;
			endRotation = ((PlaceholderValue) property2.value).rotation;
			endRotationX = ((PlaceholderValue) property2.value).rotationX;
			endRotationY = ((PlaceholderValue) property2.value).rotationY;
			endRotationZ = ((PlaceholderValue) property2.value).rotationZ;
			endCameraDistance = ((PlaceholderValue) property2.value).cameraDistance;

		} else {
			endScaleX = 1.0f;
			endScaleY = 1.0f;
			endTranslateX = 0;
			endTranslateY = 0;
			endRotation = 0;
		}
		// transformState is created only once per animator, so the rotated3D check runs only on
		// the first keyframe pair. It also marks the captured transformValue as 3D.
		if (transformState == null) {
			transformState = new PlaceholderValue();
			if (TransformUtil.isValid(property1.value) && ((PlaceholderValue) property1.value).rotated3D
					|| TransformUtil.isValid(property2.value) && ((PlaceholderValue) property2.value).rotated3D) {
				transformState.rotated3D = true;
				((PlaceholderValue) transformValue).rotated3D = true;
			}
		}
	}

	/**
	 * Every component is a straight linear blend: start + (end - start) * value. The one exception
	 * is rotation, which takes the shorter way around the circle.
	 */
	private void interpolateTransform(float value) {

		transformState.scaleX = startScaleX + (endScaleX - startScaleX) * value;
		transformState.scaleY = startScaleY + (endScaleY - startScaleY) * value;

		transformState.translateX = startTranslateX + (endTranslateX - startTranslateX) * value;
		transformState.translateY = startTranslateY + (endTranslateY - startTranslateY) * value;

		float rotateDifference = endRotation - startRotation;

		// A difference over 180 degrees is turned into the equivalent shorter turn in the other
		// direction. For example, 350 to 10 gives -340, which becomes 20; at value 0.5 the
		// rotation is 360.
		if (rotateDifference > 180) {
			rotateDifference = -(360 - rotateDifference);
		}
		if (rotateDifference < -180) {
			rotateDifference = 360 + rotateDifference;
		}
		transformState.rotation = startRotation + rotateDifference * value;

		transformState.rotationX = startRotationX + (endRotationX - startRotationX) * value;
		transformState.rotationY = startRotationY + (endRotationY - startRotationY) * value;

		transformState.rotationZ = startRotationZ + (endRotationZ - startRotationZ) * value;
		transformState.cameraDistance = startCameraDistance + (endCameraDistance - startCameraDistance) * value;

		widget.setTransform(transformState);
	}

	/**
	 * Returns early without a view, so nothing is interpolated before applyAnimation has found the
	 * widget's view.
	 */
	private void animateTransform(LengthValue property1, LengthValue property2, float value) {
		if (view == null) {
			return;
		}
		int repeatCount = this.repeatCount;
		prepareTransform(property1, property2);
		
		if (transformState != null) {
			interpolateTransform(value);
		}
	}

	/**
	 * A NaN start or end opacity is replaced with the captured opacity, so the fade runs from or
	 * to the widget's original value. For example, a NaN start with opacity 1 and end 0 gives 0.5
	 * at value 0.5.
	 */
	private void animateOpacity(LengthValue property1, LengthValue property2, float value) {
		float startNumber = property1.numericValue;
		float endNumber = property2.numericValue;
		float finalValue = 0;
		startNumber = property1.numericValue;
		endNumber = property2.numericValue;

		if (Float.isNaN(startNumber)) {
			startNumber = opacity;
		} else if (Float.isNaN(endNumber)) {
			endNumber = opacity;
		}

		finalValue = startNumber + ((endNumber - startNumber) * value);
		widget.setOpacity(finalValue);

	}

	/**
	 * Z-index values are blended linearly like opacity, but -1 also counts as unset.
	 */
	private void animateZIndex(LengthValue property1, LengthValue property2, float value) {
		float startNumber = property1.numericValue;
		float endNumber = property2.numericValue;
		float finalValue = 0;
		startNumber = property1.numericValue;
		endNumber = property2.numericValue;

		// An unset start, or else an unset end, is replaced with the captured zIndex; if both ends
		// are then equal, that value is set without blending.
		if (Float.isNaN(startNumber) || startNumber == -1.0F) {
			startNumber = zIndex;
		} else if (Float.isNaN(endNumber) || endNumber == -1.0F) {
			endNumber = zIndex;
		}
		if (startNumber == endNumber) {
			widget.setZIndex(startNumber);
		} else {
			if (startNumber == -1.0F && endNumber == -1.0F) {
				finalValue = -1.0F;
			} else if (startNumber == -1.0F && endNumber != -1.0F) {
				finalValue = endNumber;
			} else if (endNumber == -1.0F && startNumber != -1.0F) {
				finalValue = startNumber;
			} else {
				finalValue = startNumber + ((endNumber - startNumber) * value);
			}
			widget.setZIndex(finalValue);

		}

	}

	/**
	 * Blends each 8-bit ARGB channel on its own, truncating toward zero. For example, 0xFF000000
	 * to 0xFFFFFFFF at 0.5 gives 0 + (int)(255 * 0.5) = 127 per color channel, so 0xFF7F7F7F.
	 */
	private int blendColor(int startColor, int endColor, float value) {

		int alphaStartColor = (startColor >> 24) & 0xFF;
		int redStartColor = (startColor >> 16) & 0xFF;
		int greenStartColor = (startColor >> 8) & 0xFF;
		int blueStartColor = startColor & 0xFF;

		int alphaEndColor = (endColor >> 24) & 0xFF;
		int redEndColor = (endColor >> 16) & 0xFF;
		int greenEndColor = (endColor >> 8) & 0xFF;
		int blueEndColor = endColor & 0xFF;

		int alphaFinalColor = alphaStartColor + (int) ((alphaEndColor - alphaStartColor) * value);
		int redFinalColor = redStartColor + (int) ((redEndColor - redStartColor) * value);
		int greenFinalColor = greenStartColor + (int) ((greenEndColor - greenStartColor) * value);
		int blueFinalColor = blueStartColor + (int) ((blueEndColor - blueStartColor) * value);
		// The channels are shifted back into place; each one stays within 0 to 255 as long as
		// value is between 0 and 1.
		int finalColor = (alphaFinalColor << 24) | (redFinalColor << 16) | (greenFinalColor << 8) | blueFinalColor;
		return finalColor;
	}

	/**
	 * Both keyframes must use the same kind of background. Two tables blend as gradients, two
	 * strings blend as plain colors, and a mix throws LuaError 605.
	 */
	private void animateBackgroundColor(LengthValue property1, LengthValue property2, float value) {

		if (property1.value instanceof LuaTable && property2.value instanceof LuaTable) {
			animateGradient(property1, property2, value, 29);
		} else if (property1.value instanceof String && property2.value instanceof String) {
			animateColor(property1, property2, value, 29);
		} else {
			throw new LuaError(605, "Invalid Arguments",
					"Animations must be either on background color or on gradient throughout");
		}

	}

	/**
	 * Property 29 sets the background and any other code sets the border color. Any exception,
	 * such as an unparsable color, is caught and ignored, leaving the color as last set.
	 */
	private void animateColor(LengthValue property1, LengthValue property2, float value, int property) {
		try{
		// When only one side has a color, that color is set directly without blending. When both
		// sides are null, nothing changes.
		if (property1.value == null && property2.value != null) {
			int endColor = ColorParser.parseColor(property2.value);
			if (property == 29) {
				widget.setBackgroundColor(endColor);
			} else {
				widget.setBorderColor(endColor);
			}

			return;
		} else if (property1.value != null && property2.value == null) {
			int startColor = ColorParser.parseColor(property1.value);
			if (property == 29) {
				widget.setBackgroundColor(startColor);
			} else {
				widget.setBorderColor(startColor);
			}

			return;
		}

		else if (property1.value == null && property2.value == null) {
			return;
		}
		int startColor = ColorParser.parseColor(property1.value);
		int endColor = ColorParser.parseColor(property2.value);
		int finalColor = blendColor(startColor, endColor, value);
		if (property == 29) {
			widget.setBackgroundColor(finalColor);
		} else {
			widget.setBorderColor(finalColor);
		}
		}catch(Exception e){
			
		}

	}

	/**
	 * Blends gradient colors, color stops and angle between two gradient tables. It writes the
	 * result to the background for code 29 or to the border for code 31.
	 */
	private void animateGradient(LengthValue property1, LengthValue property2, float value, int property) {
		LuaTable table1 = (LuaTable) property1.value;
		LuaTable table2 = (LuaTable) property2.value;
		
		// When one table is null, the other gradient is applied as it is, without blending.
		if (table1 == null && table2 == null) {
			return;
		} else {
			try{
			if (table2 == null) {
				if (property == 29) {
					widget.setGradientBackground(LuaWidget.getGradientBackgroundColors(table1),
							LuaWidget.getGradientBackgroundAngle(table1),
							LuaWidget.getGradientBackgroundColorStops(table1));
				} else if (property == 31) {
					widget.setGradientBorder(LuaWidget.getGradientBackgroundColors(table1),
							LuaWidget.getGradientBackgroundAngle(table1),
							LuaWidget.getGradientBackgroundColorStops(table1));
				}
				return;
			} else if (table1 == null) {

				if (property == 29) {
					widget.setGradientBackground(LuaWidget.getGradientBackgroundColors(table2),
							LuaWidget.getGradientBackgroundAngle(table2),
							LuaWidget.getGradientBackgroundColorStops(table2));
				} else if (property == 31) {
					widget.setGradientBorder(LuaWidget.getGradientBackgroundColors(table2),
							LuaWidget.getGradientBackgroundAngle(table2),
							LuaWidget.getGradientBackgroundColorStops(table2));
				}
				return;
			}
			int[] startcolors = LuaWidget.getGradientBackgroundColors(table1);
			int startangle = LuaWidget.getGradientBackgroundAngle(table1);
			float[] startcolorstops = LuaWidget.getGradientBackgroundColorStops(table1);
			int[] endcolors = LuaWidget.getGradientBackgroundColors(table2);
			int endangle = LuaWidget.getGradientBackgroundAngle(table2);
			float[] endcolorstops = LuaWidget.getGradientBackgroundColorStops(table2);

			// A side that has colors but no stops, or stops but no colors, is rejected with
			// LuaError 605. When both are missing, the gaps are filled from the skin below.
			if ((startcolors != null && startcolorstops == null) || (endcolors != null && endcolorstops == null)
					|| (startcolors == null && startcolorstops != null) || (endcolors == null && endcolorstops != null)) {

				throw new LuaError(605, "Invalid Arguments",
						"Number of colors must be same as part of animation");

			} else {
				// Missing start parts come from the widget skin, and missing end parts copy the
				// start. An angle of -1 counts as missing.
				if (startcolors == null) {
					startcolors = widget.widgetSkin.getGradientColors();
				}
				if (endcolors == null) {
					endcolors = startcolors;
				}
				if (startcolorstops == null) {
					startcolorstops = widget.widgetSkin.getGradientColorStops();
				}

				if (endcolorstops == null) {
					endcolorstops = startcolorstops;
				}
				if (startangle == -1) {
					startangle = widget.widgetSkin.getGradientAngle();
				}

				if (endangle == -1) {
					endangle = startangle;
				}
				// The result has as many entries as the start colors, and the end arrays are read
				// at the same indexes.
				int[] finalcolors = new int[startcolors.length];
				float[] finalcolorstops = new float[startcolors.length];

				for (int i = 0; i < finalcolors.length; i++) {
					int tempstartcolor = startcolors[i];
					int tempendcolor = endcolors[i];
					finalcolors[i] = blendColor(tempstartcolor, tempendcolor, value);
					finalcolorstops[i] = startcolorstops[i] + ((endcolorstops[i] - startcolorstops[i]) * value);
				}

				// The angle is blended and then truncated. For example, 0 to 90 degrees at value
				// 0.5 gives 45.
				int finalangle = (int) (startangle + (endangle - startangle) * value);
				if (property == 29) {
					widget.setGradientBackground(finalcolors, finalangle, finalcolorstops);
				} else if (property == 31) {
					widget.setGradientBorder(finalcolors, finalangle, finalcolorstops);
				}
			}
		}catch(LuaError luaerror)
		{
			// A LuaError is thrown again as a new LuaError with the same code and messages, so it
			// reaches the caller. Any other exception is dropped.
			throw new LuaError(luaerror.getErrorCode(), luaerror.getMessage(), luaerror.getErrorMessage());
		}catch(Exception e){
			
		}
		}
	}

	/**
	 * When only one anchor table is present, it is set directly. When both are present, x and y
	 * are converted to Double and blended.
	 */
	private void animateAnchorPoint(LengthValue property1, LengthValue property2, float value) {
		LuaTable table1 = (LuaTable) property1.value;
		LuaTable table2 = (LuaTable) property2.value;

		Double startvaluex, startvaluey, endvaluex, endvaluey;
		if (table1 == null && table2 == null) {
			return;
		} else if (table2 == null) {
			widget.setAnchorPointValues(table1);
			return;
		} else if (table1 == null) {
			widget.setAnchorPointValues(table2);
			return;
		}
		Object temp = CommonUtil.getConvertedParamValue(table1.getTable("x"), 1);
		startvaluex = (Double) (temp);
		temp = CommonUtil.getConvertedParamValue(table1.getTable("y"), 1);
		startvaluey = (Double) (temp);
		temp = CommonUtil.getConvertedParamValue(table2.getTable("x"), 1);
		endvaluex = (Double) (temp);
		temp = CommonUtil.getConvertedParamValue(table2.getTable("y"), 1);
		endvaluey = (Double) (temp);

		// For example, x going from 0.5 to 1.0 at value 0.5 gives 0.75. It is stored as the string
		// "0.75" in a new table passed to setAnchorPointValues.
		Double finalvaluex = startvaluex + ((endvaluex - startvaluex) * value);
		Double finalvaluey = startvaluey + ((endvaluey - startvaluey) * value);
		LuaTable finaltable = new LuaTable();
		finaltable.setTable("x", String.valueOf(finalvaluex));
		finaltable.setTable("y", String.valueOf(finalvaluey));
		widget.setAnchorPointValues(finaltable);
	}
	/**
	 * Both widths are cast to int before blending, and the result is truncated again. For example,
	 * 2 to 5 at value 0.5 gives (int)3.5 = 3.
	 */
	private void animateBorderWidth(LengthValue property1, LengthValue property2, float value) {
		int startWidthValue =  (int) property1.numericValue;
		int endWidthValue = (int) property2.numericValue;
		
		if (Float.isNaN( startWidthValue)  && Float.isNaN( endWidthValue)) {
			return;
		}
		
		if (Float.isNaN(startWidthValue)) {
			widget.setBorderWidth((double)endWidthValue);
		} else if (Float.isNaN(endWidthValue)) {
			widget.setBorderWidth((double)startWidthValue);
		}else{
			int finalValue = (int)(startWidthValue + (endWidthValue - startWidthValue) * value);
			widget.setBorderWidth((double)finalValue);
		}
		
	}
	/**
	 * Works the same way as animateBorderWidth, with the int-truncated result sent to
	 * setCornerRadius.
	 */
	private void animateCornerRadius(LengthValue property1, LengthValue property2, float value) {
		int startWidthValue =  (int) property1.numericValue;
		int endWidthValue = (int) property2.numericValue;
		
		if (Float.isNaN( startWidthValue)  && Float.isNaN( endWidthValue)) {
			return;
		}
		
		if (Float.isNaN(startWidthValue)) {
			widget.setCornerRadius((double)endWidthValue);
		} else if (Float.isNaN(endWidthValue)) {
			widget.setCornerRadius((double)startWidthValue);
		}else{
			int finalValue = (int)(startWidthValue + (endWidthValue - startWidthValue) * value);
			widget.setCornerRadius((double)finalValue);
		}
	}

	// Evaluates the keyframes and applies the interpolated values to the widget
	class KeyframeEvaluator implements TypeEvaluator<LengthValue> {
		/**
		 * KeyframeEvaluator is an inner class and reads the outer animator's repeatCount and
		 * widget. It sends the flex codes to the flex setters with a computed number, and all
		 * other codes to the animate* helpers.
		 */
		private int evaluatorId;
		private LuaWidget widget;

		public KeyframeEvaluator(LuaWidget widget) {
			this.evaluatorId = evaluatorId;
			this.widget = widget;
		}

		/**
		 * Called by the animator with the segment's local fraction and the two LengthValues around
		 * it. It writes the value to the widget and returns property2 unchanged.
		 */
		@Override
		public LengthValue evaluate(float fraction, LengthValue property1, LengthValue property2) {
			// Create the interpolator
			Interpolator interpolator;
			// For directions 0 and 2, the segment's easing comes from its start keyframe. For the
			// other directions, it comes from the end keyframe, matching play through the inverted
			// interpolator.
			if (repeatCount == 0 || repeatCount == 2) {
				interpolator = createInterpolator(property1.interpolatorType);
			} else {
				interpolator = createInterpolator(property2.interpolatorType);
			}

			// Get the interpolation of the current fraction
			float fractionvalue = interpolator.getInterpolation(fraction);
			// NaN marks a side with no number. Numbers that are present are converted with
			// toPixels using their own LengthValue before blending.
			boolean isStartNan = false, isEndNan = false;
			float startvalue = 0, endvalue = 0;
			startvalue = property1.numericValue;
			endvalue = property2.numericValue;
			if (Float.isNaN(startvalue)) {
				isStartNan = true;
			} else {
				startvalue = (float) toPixels(startvalue, property1);
			}
			if (Float.isNaN(endvalue)) {
				isEndNan = true;
			} else {
				endvalue = (float) toPixels(endvalue, property2);
			}

			Object calculatedValue;
			// pixel starts at a fixed value and becomes -1 only when the result is NaN. It is
			// passed unchanged as the second argument to the flex setters.
			long pixel = 805306368L;
			// Under a flex parent, a missing side is read from the layout at that keyframe's step,
			// so the blend always has two real numbers unless both sides are NaN.
			if(CssAnimator.this.widget.isParentTypeFlex()){
				if (isEndNan && isStartNan) {
					calculatedValue = Double.NaN;
					pixel = -1;
				} else {
					if (isStartNan) {
						startvalue = readLayoutProperty(property1.step, property1.property);
					} else if (isEndNan) {
						endvalue = readLayoutProperty(property2.step, property2.property);
					}
					calculatedValue = startvalue + (endvalue - startvalue) * fractionvalue;
				}
			}else{
			// Outside a flex parent, a missing start grows from zero: end 100 at fraction 0.25
			// gives 25. A missing end gives NaN with pixel -1.
			if (isEndNan && isStartNan) {
				calculatedValue = Double.NaN;
				pixel = -1;
			} else if (isStartNan) {
				calculatedValue = endvalue * fractionvalue;
			} else if (isEndNan) {
				calculatedValue = Double.NaN;
				pixel = -1;
			} else {
				calculatedValue = startvalue + (endvalue - startvalue) * fractionvalue;
			}
			}

			// The code of the start keyframe picks the setter. Codes outside the handled set
			// compute a value but do not apply it.
			int property = property1.property;
			if (property == 0) {
				
				widget.setFlexHeight(calculatedValue, pixel);
			} else if (property == 1) {
				widget.setFlexWidth(calculatedValue, pixel);
			} else if (property == 3) {
				
				widget.setFlexTop(calculatedValue, pixel);
			} else if (property == 4) {
				widget.setFlexLeft(calculatedValue, pixel);
			} else if (property == 5) {
				widget.setFlexBottom(calculatedValue, pixel);
			} else if (property == 6) {
				
				widget.setFlexRight(calculatedValue, pixel);
			} else if (property == 24) {
				
				widget.setFlexMaxHeight(calculatedValue, pixel);
			} else if (property == 23) {
				widget.setFlexMinHeight(calculatedValue, pixel);
			} else if (property == 22) {
				widget.setFlexMaxWidth(calculatedValue, pixel);
			} else if (property == 21) {
				
				widget.setFlexMinWidth(calculatedValue, pixel);
			} else if (property == 25) {
				
				widget.setFlexCenterX(calculatedValue, pixel);
			} else if (property == 26) {
				
				widget.setFlexCenterY(calculatedValue, pixel);
			} else if (property == 27) {
				// For non-flex codes, calculatedValue is not used; each helper reads the raw
				// LengthValues and the eased fraction itself.
				animateOpacity(property1, property2, fractionvalue);
			} else if (property == 28) {
				animateZIndex(property1, property2, fractionvalue);
			} else if (property == 7) {
				animateTransform(property1, property2, fractionvalue);
			} else if (property == 29) {
				animateBackgroundColor(property1, property2, fractionvalue);
			} else if (property == 30) {
				animateAnchorPoint(property1, property2, fractionvalue);
			} else if (property == 31) {
				animateGradient(property1, property2, fractionvalue, 31);
			} else if (property == 32) {
				animateBorderWidth(property1, property2, fractionvalue);
			} else if (property == 33) {
				animateColor(property1, property2, fractionvalue, 33);
			} else if (property == 34) {
				animateCornerRadius(property1, property2, fractionvalue);
			}
			// intern() makes the == check against the literal a content comparison, so the parent
			// CollectionView is told about the changed child on every frame.
			if (CssAnimator.this.widget.getParent() != null
					&& CssAnimator.this.widget.getParent().getType().intern() == "CollectionView") {
				((CollectionView) CssAnimator.this.widget.getParent()).onChildUpdated(CssAnimator.this.widget);
			}

			// Returning the end keyframe leaves the animator with a real LengthValue; the actual
			// visual change has already been written to the widget above.
			return property2;

		}
	}

	/**
	 * Returns null after finish, and also when applyAnimation found nothing to animate on the
	 * widget.
	 */
	@Override
	public Object getAnimationValue() {

		return animator;
	}

}
