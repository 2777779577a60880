/*
 * Drives keyframe animation of a widget's flex layout and visual properties. applyStep picks the
 * last or first keyframe of each property in a property-code-to-keyframe map and pushes its values
 * onto the widget through the flex setters and the opacity, transform, colour and border calls,
 * then refreshes the widget's parameters. Lengths pass through toPixels, which asks
 * resolveUnitType for the effective unit and convertUnit to scale the value against the parent's
 * size or the base dimensions. readLayoutProperty measures a copy of the layout parameters with
 * keyframes applied to predict a frame value, and postCallback hands a callback to the main
 * handler.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.UnitConverter;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;
import java.util.Vector;

import app.bridge.FlexLayout.FlexFrame;
import app.bridge.FlexLayout.FlexLayoutParams;
import app.bridge.FlexLayout.Measure;

public class WidgetAnimator {

	/**
	 * The Android view whose layout parameters readLayoutProperty copies and measures. The widget
	 * field is the script-side object that applyStep updates and whose table setTableProperty
	 * writes.
	 */
	protected View view;
	protected LuaWidget widget;
	
	/**
	 * convertUnit returns these for unit type 1: baseWidth only for property code 1 and baseHeight
	 * only for code 0. Any other property under that unit converts to 0.
	 */
	protected int baseWidth;
	protected int baseHeight;
	
	protected int startState = 1;
	protected int endState = 2;
	
	/**
	 * Read by setTableProperty to decide which steps also record their value in the widget's
	 * table.
	 */
	protected int animationType;
	protected int fillMode;
	protected int duration;
	protected int repeatCount;
	protected int delay;
	
	/**
	 * Maps a property code to its keyframes. Each TreeMap is ordered by keyframe percent, and each
	 * SparseArray holds the LengthValue entries of one keyframe. readLayoutProperty reads this
	 * field, while applyStep works on the map passed to it. The field must therefore be set before
	 * applyStep reaches the origin case that calls readLayoutProperty.
	 */
	protected SparseArray<TreeMap<Float, SparseArray<LengthValue>>> animationMap;
	
	protected Object target;
	protected Object config;
	protected Object callbacks;
	
	/**
	 * Maps a numeric code or a bezier table to an interpolator. The Double is truncated first, so
	 * 2.7 selects code 2, and codes 0, 4 and any unknown code get the accelerate-decelerate curve.
	 * A table is used only when its cubicBezier entry, or, with no such key, its own list holds
	 * exactly four items. A cubicBezier entry of the wrong size gets the default without trying
	 * the outer list. Any other input, including null, also gets the default.
	 */
	protected Interpolator createInterpolator(Object custom) {
		if(custom instanceof Double) {
			int effect = ((Double)custom).intValue();
			switch (effect) {
		    	case 0:
		    		return new AccelerateDecelerateInterpolator();  
		    	case 1:
		    		return new LinearInterpolator();
		    	case 2:
		    		return new AccelerateInterpolator();
		    	case 3:
		    		return new DecelerateInterpolator();
		    	case 4:
		    		return new AccelerateDecelerateInterpolator();
		    	default:
		    		return new AccelerateDecelerateInterpolator();
			}
		} else if (custom instanceof LuaTable) {
			Object obj;
			Vector vec;
			if ((obj= ((LuaTable) custom).getTable("cubicBezier")) != LuaNil.nil) {
				if (((LuaTable) obj).list != null && (vec = ((LuaTable) obj).list).size() == 4) {
					return createBezierInterpolator(vec);
				}
			} else if (((LuaTable) custom).list != null && (vec = ((LuaTable) custom).list).size() == 4) {
				return createBezierInterpolator(vec);
			}
		}
		return new AccelerateDecelerateInterpolator();
	}
	
	/**
	 * Reads the control points in the order x1, y1, x2, y2, converting each with
	 * CommonUtil.convertToType and reading the result as a Double. An entry that converts to null
	 * keeps 0. For example, a list of 0.4, a failing item, 0.2 and 1 gives the curve (0.4, 0, 0.2,
	 * 1).
	 */
	private Interpolator createBezierInterpolator(Vector vec) {
		float x1 = 0;
		float y1 = 0;
		float x2 = 0;
		float y2 = 0;
		
		Object obj = CommonUtil.convertToType(vec.get(0), 1);
		
		if(obj != null) {
			x1 = ((Double)obj).floatValue();
		}
		
		obj = CommonUtil.convertToType(vec.get(1), 1);
		
		if(obj != null) {
			y1 = ((Double)obj).floatValue();
		}
		
		obj = CommonUtil.convertToType(vec.get(2), 1);
		
		if(obj != null) {
			x2 = ((Double)obj).floatValue();
		}
		
		obj = CommonUtil.convertToType(vec.get(3), 1);
		
		if(obj != null) {
			y2 = ((Double)obj).floatValue();
		}
		
		return new CubicBezierInterpolator(x1, y1, x2, y2);
	}

	/**
	 * Empty in this class, as are finish and getAnimationValue, so calling them on a plain
	 * WidgetAnimator has no effect.
	 */
	public void applyAnimation(SparseArray<TreeMap<Float, SparseArray<LengthValue>>> animationMap, boolean isTo, Object config, Object callback) {
	}

	public void finish(boolean ignoreCallback) {
	}
	
	/**
	 * Predicts the frame value a property would get if every property's keyframe at exactly this
	 * percent were applied. The keyframes are written into a new FlexLayoutParams built from the
	 * view's current ones, so the params object the view holds receives no assignments here. NaN
	 * is returned when the view's params are not flex params, when the widget's parent is not a
	 * FlexContainer under a flex parent, or when measuring leaves no frame.
	 */
	protected float readLayoutProperty(float percent, int propertyNumber) {
		
		FlexLayoutParams params;
		FlexContainer container = null;
		
		Object flexLayoutParams = view.getLayoutParams();
        if (!(flexLayoutParams instanceof FlexLayoutParams)) {
        	return Float.NaN;
        }
        
        params = new FlexLayoutParams((FlexLayoutParams) view.getLayoutParams());
        
        if (widget.isParentTypeFlex() && widget.getWidget().getParent() instanceof FlexContainer) {
        	container = (FlexContainer) widget.getWidget().getParent();
        }
        
        if (container == null || view == null) return Float.NaN;
        
        // The percent is used as an exact TreeMap key, so asking for 50 does not find a keyframe
        // at 49.9. Properties with no match keep the values copied from the view.
        for (int index = 0; index < animationMap.size(); index ++) {
        	int property = animationMap.keyAt(index);
        	TreeMap<Float, SparseArray<LengthValue>> sortedMap = animationMap.get(property);

			SparseArray<LengthValue> propertyStructureList = sortedMap.get(percent);

			if (propertyStructureList == null) continue;

			// Only the first entry of a keyframe is used, and that entry's own property field, not
			// the map key, chooses the params field it fills.
			LengthValue propObject = (LengthValue) propertyStructureList.valueAt(0);
			float stepValue = toPixels(propObject.numericValue, propObject);

			// raw bits of a double NaN, meaning "not set"
			long measuredSize = 9221120237041090560L;
			// Converted values are encoded with the spec constant that resolveUnitType maps to
			// unit type 4, the type convertUnit only truncates.
			if (!Float.isNaN(propObject.numericValue)) {
				measuredSize = Measure.toUnitSpec(Double.valueOf(stepValue), 805306368L);
			}

			// Codes not listed here, such as 2, 7 or the visual codes from 27 up, leave the params
			// untouched.
			switch (propObject.property) {
			case 0: // height
				params.height = measuredSize;
				break;
			case 1: // width
				params.width = measuredSize;
				break;
			case 3: // top
				params.top = measuredSize;
				break;
			case 4: // left
				params.left = measuredSize;
				break;
			case 5: // bottom
				params.bottom = measuredSize;
				break;
			case 6: // right
				params.right = measuredSize;
				break;
			case 21: // min width
				params.minWidth = measuredSize;
				break;
			case 22: // max width
				params.maxWidth = measuredSize;
				break;
			case 23: // min height
				params.minHeight = measuredSize;
				break;
			case 24: // max height
				params.maxHeight = measuredSize;
				break;
			case 25: // center x
				params.centerX = measuredSize;
				break;
			case 26: // center y
				params.centerY = measuredSize;
				break;
			}
        }
        // Measures the view inside the container with the layout engine chosen by the container's
        // flex type. The result is then read from params.frame.
        FlexLayoutEngine.forLayoutType(((FlexLayout) container).getFlexType()).measureChild(container, view, params);

        FlexFrame rect = params.frame;
        if(rect == null) {
        	return Float.NaN;
        }

        // Uses the same property codes as the loop above. An unlisted code such as 2 returns 0
        // rather than NaN.
        switch(propertyNumber) {
        case 0: return rect.height;
        case 1: return rect.width;
        case 3: return rect.top;
        case 4: return rect.left;
        case 5: return rect.bottom;
        case 6: return rect.right;
        case 21: return rect.minWidth;
        case 22: return rect.maxWidth;
        case 23: return rect.minHeight;
        case 24: return rect.maxHeight;
        case 25: return rect.centerX;
        case 26: return rect.centerY;
        }
        
        return 0;
	}
	
	/**
	 * Applies one end of the keyframe range to the widget. A time of 0 takes each property's
	 * highest percent key, a time of 1 takes its lowest, and any other value looks up key 0.
	 * propertyType is only passed through to setTableProperty. After every property is handled, a
	 * CollectionView parent is asked to relayout the child and the widget's params are pushed
	 * once.
	 */
	protected void applyStep(SparseArray<TreeMap<Float, SparseArray<LengthValue>>> animationMap, int time, int propertyType) {

		for (int index = 0; index < animationMap.size(); index ++) {
        	int property = animationMap.keyAt(index);
        	TreeMap<Float, SparseArray<LengthValue>> sortedMap = animationMap.get(property);

        	// Properties with no keyframes are skipped before the key array is indexed, since
        	// indexing an empty array would fail.
        	if (sortedMap.size() == 0) continue;
        	
        	float timePercent=0;
        	float initialvalue = 0;
        	boolean skipOrigin = true;
        	              
            if (time ==0){
				Object[] arrayofKeys = sortedMap.keySet().toArray();
				timePercent = (Float) arrayofKeys[arrayofKeys.length-1];
            }
            else if (time ==1){
				Object[] arrayofKeys = sortedMap.keySet().toArray();
				timePercent = (Float) arrayofKeys[0];                        	
				// A lowest key that truncates to a nonzero int, such as 25.0, is not treated as
				// the origin. In that case the value at percent 0 is measured with
				// readLayoutProperty and applied instead of the keyframe. A lowest key of 0.5
				// truncates to 0 and counts as the origin, so its own values are applied.
				if ((int)timePercent != 0) {
					skipOrigin = false;
					initialvalue=readLayoutProperty(0, property);
				}
            }
	    		
			SparseArray<LengthValue> propertyStructureList = sortedMap.get(timePercent);

			// Every entry in the chosen keyframe is applied, but the switch below branches on the
			// outer property code, not on each entry's property field.
			for(int iPropertyStructureIndex = 0; iPropertyStructureIndex < propertyStructureList.size(); iPropertyStructureIndex++) {

				int indexKey = propertyStructureList.keyAt(iPropertyStructureIndex);

				LengthValue object = (LengthValue)propertyStructureList.get(indexKey);

				if (object == null) continue;
				
		        float stepValue = object.numericValue;

				int unitType = resolveUnitType(object);

				// In the length cases, unit type 3 hands the raw number to the widget with the
				// constant resolveUnitType ties to type 3. Every other unit goes through toPixels
				// and is tagged with the type-4 constant. When skipOrigin is false, the measured
				// initialvalue is applied and the widget table is not written.
				switch(property){
					case 0: // height
						if(!skipOrigin){
							widget.setFlexHeight(initialvalue, 805306368L);
						} else {
							Float height = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexHeight(object.numericValue, 536870912L);
							} else {
								widget.setFlexHeight(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_HEIGHT, object.value, propertyType);
						}
					    break;
					case 1: // width
						if(!skipOrigin){
							widget.setFlexWidth(initialvalue, 805306368L);
						} else {
							Integer width = Integer.valueOf((int) stepValue);
							if (unitType == 3) {
								widget.setFlexWidth(object.numericValue, 536870912L);
							} else {
								widget.setFlexWidth(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_WIDTH, object.value, propertyType);
						}
						break;
					case 3: // top
						if(!skipOrigin){
							widget.setFlexTop(initialvalue, 805306368L);
						} else {
							Float top = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexTop(object.numericValue, 536870912L);
							} else {
								widget.setFlexTop(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_TOP, object.value, propertyType);
						}
					    break;
					case 4: // left
						if(!skipOrigin){
							widget.setFlexLeft(initialvalue, 805306368L);
						} else {
							Float left = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexLeft(object.numericValue, 536870912L);
							} else {
								widget.setFlexLeft(toPixels(object.numericValue, object), 805306368L);
							}

							setTableProperty(LuaWidget.ATTR_WIDGET_LEFT, object.value, propertyType);
						}
					    break;
					// Scales the current weight by the step taken as a percent: a weight of 50
					// with a step of 40 becomes 20.
					case 2: { // weight
                        float currentWeight = widget.getWeight();
                        float weight = stepValue / 100.0f * currentWeight;
                        widget.setWeight(weight);
					}
					    break;
					case 5: // bottom
						if(!skipOrigin){
							widget.setFlexBottom(initialvalue, 805306368L);
						} else {
							Float bottom = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexBottom(object.numericValue, 536870912L);
							} else {
								widget.setFlexBottom(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_BOTTOM, object.value, propertyType);
						}
					    break;
					case 6: // right
						if(!skipOrigin){
							widget.setFlexRight(initialvalue, 805306368L);
						} else {
							Float right = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexRight(object.numericValue, 536870912L);
							} else {
								widget.setFlexRight(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_RIGHT, object.value, propertyType);
						}
					    break;
					case 24: // max height
						if(!skipOrigin){
							widget.setFlexMaxHeight(initialvalue, 805306368L);
						} else {
							Float maxHeight = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexMaxHeight(object.numericValue, 536870912L);
							} else {
								widget.setFlexMaxHeight(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, object.value, propertyType);
						}
					    break;
					case 23: // min height
						if(!skipOrigin){
							widget.setFlexMinHeight(initialvalue, 805306368L);
						} else {
							Float minHeight = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexMinHeight(object.numericValue, 536870912L);
							} else {
								widget.setFlexMinHeight(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, object.value, propertyType);
						}
					    break;
					case 22: // max width
						if(!skipOrigin){
							widget.setFlexMaxWidth(initialvalue, 805306368L);
						} else {
							Float maxWidth = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexMaxWidth(object.numericValue, 536870912L);
							} else {
								widget.setFlexMaxWidth(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_MAX_WIDTH, object.value, propertyType);
						}
						break;
					case 21: // min width
						if(!skipOrigin){
							widget.setFlexMinWidth(initialvalue, 805306368L);
						} else {
							Float minWidth = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexMinWidth(object.numericValue, 536870912L);
							} else {
								widget.setFlexMinWidth(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_MIN_WIDTH, object.value, propertyType);
						}
						break;
					case 25: // center x
						if (!skipOrigin) {
						    widget.setFlexCenterX(initialvalue, 805306368L);
						} else {
							Float centerX = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexCenterX(object.numericValue, 536870912L);
							} else {
								widget.setFlexCenterX(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_CENTERX, object.value, propertyType);
						}
					    break;
					case 26: // center y
						if (!skipOrigin) {
						    widget.setFlexCenterY(initialvalue, 805306368L);
						} else {
							Float centerY = Float.valueOf(stepValue);
							if (unitType == 3) {
								widget.setFlexCenterY(object.numericValue, 536870912L);
							} else {
								widget.setFlexCenterY(toPixels(object.numericValue, object), 805306368L);
							}
							setTableProperty(LuaWidget.ATTR_WIDGET_CENTERY, object.value, propertyType);
						}
					    break;
					case 27: // opacity
						widget.setOpacity(stepValue);
						setTableProperty(LuaWidget.ATTR_WIDGET_OPACITY, object.value, propertyType);
					    break;
					case 28: // z-index
						widget.setZIndex(stepValue);
						setTableProperty(LuaWidget.ATTR_WIDGET_ZINDEX, object.value, propertyType);
					    break;
					// When skipOrigin is true the keyframe value is cast to WidgetTransform;
					// otherwise a new WidgetTransform(true) is used. Unlike the length cases, the
					// table is written either way.
					case 7: // transform
						WidgetTransform trans;
						Float degree = Float.valueOf(stepValue);
						if (!skipOrigin) {
							trans = new WidgetTransform(true);
						} else {
							trans = (WidgetTransform)object.value;
						}
						widget.setTransform(trans);
						setTableProperty(LuaWidget.ATTR_WIDGET_TRANSFORM, trans, propertyType);
					    break;
					// A table becomes a gradient through buildGradientTable. A string is parsed as
					// a colour, and a parse failure leaves both the widget and the table
					// unchanged. Values of any other type are ignored.
					case 29: // background color or gradient
						if( object.value instanceof LuaTable) {
							LuaTable  colorObject = buildGradientTable(object.value);
							widget.setGradientBackground(colorObject.getTable("colors"),
									((Double)(colorObject.getTable("angle"))).intValue(), colorObject.getTable("colorStops") );
							setTableProperty(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, colorObject, propertyType);
						} else if(object.value instanceof String){
							try {
				                int color = ColorParser.parseColor(object.value);
				        	    widget.setBackgroundColor(color);
								setTableProperty(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, object.value, propertyType);
			                } catch(Exception e) {
			             
				            }
						}
					    break;
					case 30: // anchor point
						widget.setAnchorPointValues(object.value);
						setTableProperty(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, object.value, propertyType);
					    break;
					case 31: // gradient border
						LuaTable  colorObject = buildGradientTable(object.value);
						widget.setGradientBorder(colorObject.getTable("colors"),
								((Double)(colorObject.getTable("angle"))).intValue(), colorObject.getTable("colorStops"));
						setTableProperty(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, colorObject, propertyType);
					    break;
					case 32: // border width
						// The same Double goes to the widget and the table, so both see the
						// widened number rather than the keyframe's value object.
						Double borderWidth = (double)object.numericValue ;
						widget.setBorderWidth(borderWidth);
						setTableProperty(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, borderWidth, propertyType);
					    break;
					// The table write sits outside the try, so the keyframe's value is recorded
					// even when parsing it as a colour threw.
					case 33: // border color
						try {
			                int color = ColorParser.parseColor(object.value);
			        	    widget.setBorderColor(color);
			            } catch(Exception e) {
			             
			            }
						setTableProperty(LuaWidget.ATTR_WIDGET_BORDER_COLOR, object.value, propertyType);
					    break;
					case 34: // corner radius
						Double cornerRadius = (double)object.numericValue;
						widget.setCornerRadius(cornerRadius);
						setTableProperty(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, cornerRadius, propertyType);
					    break;
					default:
						break;
				}
			}
		}
		// Runs once per call, after all properties, so the parent relayout and setWidgetParams see
		// every change together.
		if (widget.getParent() != null && widget.getParent().getType().intern() == "CollectionView") {
			((CollectionView) widget.getParent()).updateChildLayout(widget);
		}
		widget.setWidgetParams();
	}
	
	// Writes the value to the widget table unless the animation type and state say it must be skipped.
	private void setTableProperty(String keyName, Object objectValue, int propertyType) {
		// Type 3 never writes, type 0 skips propertyType 1, and type 1 skips propertyType 2. Any
		// other pairing writes, for example animationType 0 with propertyType 2.
		if (animationType == 3) {
			return;
		} else if(animationType == 0 && propertyType == 1) {
			return;
		} else if (animationType == 1 && propertyType == 2) {
			return;
		}
		
		widget.setTable(keyName, objectValue);
	}
	
	/**
	 * Converts a step value to pixels according to its unit type.
	 */
	private float convertUnit(float scale, LengthValue propertyStructure, int unitType) {
		// Type 2 truncates before calling dpToPixels, so 1.7 converts as 1. Type 4 only truncates,
		// so 12.9 becomes 12.
		if (unitType == 2) {
			return UnitConverter.dpToPixels((int)scale);
		} else if (unitType == 4) {
			return (int)scale;
		} else if (unitType == 3) {
			// The parent size comes from the flex parent's content size, otherwise from the parent
			// view's measured size, and stays 0 when neither applies.
			int parentHeight = 0;
			int parentWidth = 0;
			if (widget.isParentTypeFlex() && widget.getWidget() != null && widget.getWidget().getParent() instanceof FlexLayout) {
				parentHeight = ((FlexLayout) widget.getWidget().getParent()).getContentHeight();
				parentWidth = ((FlexLayout) widget.getWidget().getParent()).getContentWidth();
			} else if (widget.getWidget() != null && widget.getWidget().getParent() != null) {
				parentHeight = ((ViewGroup)widget.getWidget().getParent()).getMeasuredHeight();
				parentWidth = ((ViewGroup)widget.getWidget().getParent()).getMeasuredWidth();				
			}

			// height, top, bottom, center y, max height, min height
			if (propertyStructure.property == 0 || propertyStructure.property == 3 ||
					propertyStructure.property == 5 || propertyStructure.property == 26 ||
					propertyStructure.property == 24 || propertyStructure.property == 23) {

				float h1;
				// The value is wrapped with the type-3 constant and resolved against the parent
				// height. The default unit comes from a ContainerWidget or CollectionView parent,
				// and a FlexContainer2 widget's own default unit takes precedence over both. With
				// none of these the result stays -2.
				long mh = Measure.toUnitSpec(Double.valueOf(scale), 536870912L);
				h1 = -2;
				if (widget.getParent() instanceof ContainerWidget) {
					h1 = Measure.resolveSpec( mh, ((ContainerWidget)widget.getParent()).getDefaultUnitSize(), parentHeight);
				} else if (widget.getParent() != null && widget.getParent().getType().intern() == "CollectionView") {
					h1 = Measure.resolveSpec( mh, ((CollectionView)widget.getParent()).getDefaultUnit(), parentHeight);
				}

				if(widget instanceof FlexContainer2) {
					h1 = Measure.resolveSpec( mh, ((FlexContainer2)widget).getDefaultUnitSize(), parentHeight );
				}
				return h1;
			// width, left, right, center x, max width, min width
			} else if (propertyStructure.property == 1 || propertyStructure.property == 4 ||
					propertyStructure.property == 6 || propertyStructure.property == 25 ||
					propertyStructure.property == 22 || propertyStructure.property == 21) {

				// Uses the same resolution as the vertical group, against the parent width.
				long mw = Measure.toUnitSpec(Double.valueOf(scale), 536870912L);
				float w = -2;
				if (widget.getParent() instanceof ContainerWidget) {
					w = Measure.resolveSpec( mw, ((ContainerWidget)widget.getParent()).getDefaultUnitSize(), parentWidth);
				} else if (widget.getParent() != null && widget.getParent().getType().intern() == "CollectionView") {
					w = Measure.resolveSpec( mw, ((CollectionView)widget.getParent()).getDefaultUnit(), parentWidth);
				}

				if(widget instanceof FlexContainer2) {
					w = Measure.resolveSpec( mw, ((FlexContainer2)widget).getDefaultUnitSize(), parentWidth );
				}
				return w;
			}
		} else if (unitType == 1) {
			if (propertyStructure.property == 1) {
				return baseWidth;
			} else if (propertyStructure.property == 0) {
				return baseHeight;
			}
		}
		
		// Reached for type 0 left unresolved, for any unknown type, for type 3 with a property
		// outside both groups such as opacity (27), and for type 1 with properties other than
		// width and height.
		return 0;
	}
	
	// Resolves an unspecified unit from the parent container's default unit.
	private int resolveUnitType(LengthValue propertyStructure) {
		int returnUnitType = propertyStructure.unitType;
		// Only type 0 is replaced, and only for a widget inside a flex ContainerWidget. A
		// FlexContainer2 widget uses its own default unit instead of its parent's. The three
		// recognised constants map to types 2, 4 and 3. Any other value, or a non-flex parent,
		// keeps 0, which convertUnit turns into 0.
		if (propertyStructure.unitType == 0) {
			if (widget.isParentTypeFlex() && widget.getParent() instanceof ContainerWidget) {
				long localunit = ((ContainerWidget)widget.getParent()).getDefaultUnitSize(); 
				if (widget instanceof FlexContainer2) {
					localunit = ((ContainerWidget)widget).getDefaultUnitSize();
				}
				if (localunit == 268435456L) {
					returnUnitType = 2;
				} else if (localunit == 805306368L) {
					returnUnitType = 4;
				} else if (localunit == 536870912L) {
					returnUnitType = 3;
				}
			}
		}
		
		return returnUnitType;
	}
	
	/**
	 * Resolves the effective unit first and then converts, so a LengthValue of 12.9 whose unit
	 * resolves to type 4 yields 12.
	 */
	protected float toPixels(float scaleValue, LengthValue propertyStructure) {
		float returnval = 0;
		int unitType = resolveUnitType(propertyStructure);
		returnval = convertUnit(scaleValue, propertyStructure, unitType);
		return returnval;
	}

	/**
	 * Queues the callback on the application's main handler as message 1. The bundle carries the
	 * widget under key0, null under key1 and the duration in whole seconds under key2. The integer
	 * division turns 1500 into 1 and anything below 1000 into 0.
	 */
	protected void postCallback(Object callback, int nDuration) {
		Message msg = Message.obtain();
        msg.what = 1;
		
		msg.obj = callback;
		
		Bundle b = new Bundle(1);
		b.putSerializable("hideProgress", true);
        b.putSerializable("keepVKBOpen", true);

		b.putSerializable("key0", widget);
		b.putSerializable("key1", null);
		b.putSerializable("key2", (nDuration/1000));
		
		msg.setData(b);
		KonyMain.getMainHandler().sendMessage(msg);
	}

	public Object getAnimationValue() {
		return null;
	}
	
	/**
	 * Takes the colours, stops and angle from the keyframe value. Each item falls back to the
	 * widget skin's gradient when it is null, or when the angle is -1. The angle is stored as a
	 * double because the callers in applyStep read it back with a Double cast.
	 */
	private LuaTable buildGradientTable(Object target) {
		int[] colors = LuaWidget.getGradientBackgroundColors(target);
		float[] colorStops =  LuaWidget.getGradientBackgroundColorStops(target);
		int angle = LuaWidget.getGradientBackgroundAngle(target);
		if(colors == null) {
			colors = widget.widgetSkin.getGradientColors();
		}
		if(colorStops == null) {
			colorStops= widget.widgetSkin.getGradientColorStops();
		}
		if(angle == -1) {
			angle = widget.widgetSkin.getGradientAngle();
		}

		LuaTable grdTable = new LuaTable();
		grdTable.setTable("angle", (double) angle);
		grdTable.setTable("colors", colors);
		grdTable.setTable("colorStops",colorStops);
	    return grdTable;
	}
}
