/*
 * Applies CSS-style keyframe animation values directly to a Lua-backed widget and records them in
 * the widget's property table. The animation map is keyed by a property code; each code holds a
 * TreeMap from keyframe percent to a SparseArray of PropertyStructure entries.
 * setPropertiesToViewForStep picks one keyframe per property, converts its amount through
 * resolveUnitType and convertValueForUnit, and pushes it through the widget's flex setters before
 * a final setWidgetParams call. When the first keyframe is not at 0%, returnFrameValueForProperty
 * runs a flex layout pass to find the starting pixel value. fillInterpolaterType maps timing codes
 * or bezier tables to Interpolators, and raiseLuaAnimationCallback posts callbacks to the Lua
 * handler; applyAnimations, cleanAnimations and setAnimator have empty bodies here.
 */
package com.solvavo.animation;

import app.bridge.CubicBezierInterpolator;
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
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.LuaCollectionView;
import com.solvavo.api.ui.flex.FlexLayoutEngineImpl;
import com.solvavo.api.ui.flex.FlexLayoutParamsInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;
import java.util.Vector;

public class CSSAnimation {
    public LuaWidget mLuaWidget;
    /**
     * Outer key is the property code that setPropertiesToViewForStep switches on (0 height, 1
     * width, 3 top, 4 left, 5 bottom, 6 right, 7 transform, and so on); the TreeMap keeps keyframe
     * percents sorted so the first and last keys are the start and end frames.
     * returnFrameValueForProperty reads this field, not the map passed to
     * setPropertiesToViewForStep, so both should describe the same animation.
     */
    public SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> animationMap;
    public int mParentWidth = 0;
    public int mParentHeight = 0;
    /**
     * The view whose layout params returnFrameValueForProperty copies; it must be set before that
     * method runs.
     */
    public View mViewWidget;
    public int animationDuration;
    public int animationDelay;
    public int animationIterationCount;
    public int animationDirection;
    /**
     * Compared against the ANIMATION_FILLMODE_* constants in setAnimatedTableValue to decide which
     * states reach the widget table.
     */
    public int animationFillMode;

    public Object endcallback;
    public Object iterationcallback;
    public Object startcallback;
    /**
     * Used only for UNIT_UPS amounts, which resolve to this width for key 1 and to mOriginalHeight
     * for key 0.
     */
    public int mOriginalWidth;
    public int mOriginalHeight;
    public static final int ANIMATION_DIRECTION_NORMAL = 0;
    public static final int ANIMATION_DIRECTION_REVERSE = 1;
    public static final int ANIMATION_DIRECTION_ALTERNATE = 2;
    public static final int ANIMATION_DIRECTION_ALTERNATEREVERSE = 3;
    public static final int ANIMATION_TIMING_FUNCTION_EASE = 0;
    public static final int ANIMATION_TIMING_FUNCTION_LINEAR = 1;
    public static final int ANIMATION_TIMING_FUNCTION_EASE_IN = 2;
    public static final int ANIMATION_TIMING_FUNCTION_EASE_OUT = 3;
    public static final int ANIMATION_TIMING_FUNCTION_EASE_IN_OUT = 4;
    public static final int ANIMATION_TIMING_FUNCTION_BEZIER = 5;
    public static final int ANIMATION_FILLMODE_FORWARDS = 0;
    public static final int ANIMATION_FILLMODE_BACKWARDS = 1;
    public static final int ANIMATION_FILLMODE_BOTH = 2;
    public static final int ANIMATION_FILLMODE_NONE = 3;
    public static final String BEZIRE_CURVE = "cubicBezier";

    /**
     * Values passed as the state argument of setPropertiesToViewForStep and tested by
     * setAnimatedTableValue; 1 marks the start of the animation, 2 its end.
     */
    public int ANIMATION_START_STATE = 1;
    public int ANIMATION_END_STATE = 2;

    // loads a runtime support class if it is present
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    /**
     * Nearly every method dereferences mLuaWidget, so instances from the no-argument constructor
     * need the field assigned before use.
     */
    public CSSAnimation(LuaWidget widget){
        this.mLuaWidget = widget;
    }

    public CSSAnimation() {

    }

    /**
     * Returns null here.
     */
    public Object getAnimation() {
        return null;
    }

    public void applyAnimations(SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> animationArray, boolean isreverse, Object startcallback1, Object endcallback1){

    }

    public void cleanAnimations(boolean isReverse){

    }

    /**
     * Returns true unconditionally here.
     */
    public boolean isAnimationPlaying(){
        return true;
    }

    /**
     * Resolves the unit first so that unitless amounts pick up the parent's default unit. For
     * example, a value of 10 whose resolved unit is px returns 10.0.
     */
    public float convertToScreenPixelsForUnitType(float amount,PropertyStructure key){
        int unitType = resolveUnitType(key);
        return convertValueForUnit(amount, key, unitType);
    }
    /**
     * Accepts either a numeric timing code, which Lua passes as Double, or a LuaTable of bezier
     * control points. Any input that matches nothing falls through to the AccelerateDecelerate
     * fallback at the end.
     */
    public Interpolator fillInterpolaterType(Object interpolaterType) {

        if (interpolaterType instanceof Double) {
            // intValue truncates, so 2.9 selects case 2 (ease-in); code 5 (bezier) has no case and
            // takes the default.
            switch (((Double)interpolaterType).intValue()) {

            case ANIMATION_TIMING_FUNCTION_EASE:
                return new AccelerateDecelerateInterpolator();
            case ANIMATION_TIMING_FUNCTION_LINEAR:
                return new LinearInterpolator();

            case ANIMATION_TIMING_FUNCTION_EASE_IN:
                return new AccelerateInterpolator();
            case ANIMATION_TIMING_FUNCTION_EASE_OUT:
                return new DecelerateInterpolator();

            case ANIMATION_TIMING_FUNCTION_EASE_IN_OUT:
                return new AccelerateDecelerateInterpolator();

            default:
                return new AccelerateDecelerateInterpolator();

            }

        }
        else if(interpolaterType instanceof LuaTable){
            LuaTable interpolationLT = (LuaTable) interpolaterType;
            // A "cubicBezier" entry takes priority; without it the table's own array part is read
            // as the four control points, so both {cubicBezier={a,b,c,d}} and {a,b,c,d} are
            // accepted.
            Object bezierObj = interpolationLT.getTable(BEZIRE_CURVE);
            if (bezierObj != LuaNil.nil) {
                Vector bezierVec = ((LuaTable) bezierObj).list;
                // Exactly four points are required; any other count, or a missing list, drops to
                // the default interpolator below.
                if (bezierVec != null && bezierVec.size() == 4) {
                    return createCubicBezierInterpolator(bezierVec);
                }
            }
            else {
                Vector bezierVec = interpolationLT.list;
                if (bezierVec != null && bezierVec.size() == 4) {
                    return createCubicBezierInterpolator(bezierVec);
                }
            }
        }

        return new AccelerateDecelerateInterpolator();

    }

    /**
     * Reads x1, y1, x2 and y2 in that order from positions 0 to 3. For example, {0.25, 0.1, 0.25,
     * 1.0} builds CubicBezierInterpolator(0.25, 0.1, 0.25, 1.0).
     */
    private Interpolator createCubicBezierInterpolator(Vector bezierVec) {
        float x1, y1, x2, y2 = 0;

        Object controlValue;
        controlValue = CommonUtil.getConvertedParamValue(bezierVec.get(0), 1);
        // A point that converts to null becomes 0, so a partly unreadable list still yields a
        // curve; a non-null result is assumed to be a Double.
        x1 = controlValue != null ? ((Double) controlValue).floatValue() : 0;

        controlValue = CommonUtil.getConvertedParamValue(bezierVec.get(1), 1);
        y1 = controlValue != null ? ((Double) controlValue).floatValue() : 0;

        controlValue = CommonUtil.getConvertedParamValue(bezierVec.get(2), 1);
        x2 = controlValue != null ? ((Double) controlValue).floatValue() : 0;

        controlValue = CommonUtil.getConvertedParamValue(bezierVec.get(3), 1);
        y2 = controlValue != null ? ((Double) controlValue).floatValue() : 0;
        return new CubicBezierInterpolator(x1, y1, x2, y2);
    }

    /**
     * Hands the callback to the Lua thread instead of running it here: the message carries the
     * callback object, the widget under key0, null under key1 and the iteration value under key2.
     */
    public void raiseLuaAnimationCallback(Object callBackObj,int iterationCount){
        Message msg =  Message.obtain();
        msg.what = 1;
        msg.obj = callBackObj;
        Bundle b = new Bundle(1);
        b.putSerializable("hideProgress", true);
        b.putSerializable("keepVKBOpen", true);//keeping the vkb open
        b.putSerializable("key0", mLuaWidget);
        b.putSerializable("key1", null);
        // Integer division by 1000 drops the remainder, so 2500 is sent as 2 and anything under
        // 1000 as 0.
        b.putSerializable("key2", iterationCount / 1000);
        msg.setData(b);
        KonyMain.getLuaHandler().sendMessage(msg);

    }

    /**
     * Here timing_function selects the keyframe rather than an easing curve: 0 applies each
     * property's last keyframe, and 1 applies its first. Any other value leaves percentStage at
     * 0F, so only an exact 0% keyframe is read. state is passed on to setAnimatedTableValue to
     * apply the fill mode.
     */
    public void setPropertiesToViewForStep(SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> animationMap, int timing_function, int state) {
        String propertyToAnimate = "";

        float frameValue = 0;
        // Declared outside the loop but reset in both selector branches, so each property tree
        // starts from its own frame decision.
        boolean isFrameIndexZero = true;
        int size=animationMap.size();

        for(int count=0;count<size;count++) {

          int key=animationMap.keyAt(count);

          TreeMap<Float, SparseArray<PropertyStructure>> tree = animationMap.get(key);

          // Properties without keyframes are skipped, which keeps the index lookups below in
          // range.
          if (tree.size() == 0)
              continue;
          Float percentStage = 0F;

          Object[] treeKeysArray = tree.keySet().toArray();
          if (timing_function == 0) {
              percentStage = (Float) treeKeysArray[treeKeysArray.length - 1];
              isFrameIndexZero = true;
              frameValue=0;
          }
          else if (timing_function == 1) {
              percentStage = (Float) treeKeysArray[0];
              // intValue truncates, so a first keyframe at 0.5% counts as 0% and its value is
              // applied as given. At 20%, the starting value is instead computed by a layout pass
              // over the 0% frame of animationMap.
              if (percentStage.intValue() != 0) {
                  frameValue = returnFrameValueForProperty(0, key);
                  isFrameIndexZero = false;
              } else {
                  frameValue = 0;
                  isFrameIndexZero = true;
              }
          }

          SparseArray<PropertyStructure> array = tree.get(percentStage);
          for(int pot=0;pot<array.size();pot++){
            int property=array.keyAt(pot);
            PropertyStructure value=array.get(property);
            if (value == null)
                continue;

            int unitType;
            float amount = value.amount;
            unitType = resolveUnitType(value);

            // The switch is on the outer property code, not the inner key. Cases ending in break
            // fall through to the shared table update after the switch, while cases ending in
            // continue skip it, so values computed from a layout frame are never written to the
            // table.
            switch (key) {
                case 0:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexHeight(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_HEIGHT;
                        Float floatValue = value.amount;
                        // Percent amounts go to the setter unconverted with the PERCENT unit;
                        // every other unit is converted to screen pixels and set as PIXEL.
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexHeight(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexHeight(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;

                case 1:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexWidth(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_WIDTH;
                        Integer integerValue = (int) amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexWidth(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexWidth(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;

                case 3:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexTop(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_TOP;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexTop(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexTop(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;

                case 4:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexLeft(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_LEFT;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexLeft(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexLeft(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;
                case 5:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexBottom(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_BOTTOM;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexBottom(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexBottom(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;

                case 6:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexRight(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_RIGHT;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexRight(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexRight(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;
                case 24:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexMaxHeight(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_MAX_HEIGHT;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexMaxHeight(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexMaxHeight(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;

                case 23:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexMinHeight(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_MIN_HEIGHT;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexMinHeight(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexMinHeight(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;
                case 22:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexMaxWidth(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_MAX_WIDTH;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexMaxWidth(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexMaxWidth(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;

                case 21:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexMinWidth(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_MIN_WIDTH;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexMinWidth(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexMinWidth(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;
                case 25:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexCenterX(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_CENTERX;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexCenterX(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexCenterX(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;
                case 26:
                    if (!isFrameIndexZero) {
                        mLuaWidget.setFlexCenterY(frameValue, KonyFlexLayout.UnitSize.PIXEL);
                        continue;
                    } else {
                        propertyToAnimate = LuaWidget.ATTR_WIDGET_CENTERY;
                        Float floatValue = value.amount;
                        if (unitType == PropertyStructure.UNIT_PERCENT) {
                            mLuaWidget.setFlexCenterY(value.amount, KonyFlexLayout.UnitSize.PERCENT);
                        } else {
                            float valuePx = convertToScreenPixelsForUnitType(value.amount, value);
                            mLuaWidget.setFlexCenterY(valuePx, KonyFlexLayout.UnitSize.PIXEL);
                        }
                    }
                    break;
                // Scales the current weight by the amount as a percent: an amount of 50 on a
                // weight of 40 gives 20. This case never updates the table.
                case 2:
                    mLuaWidget.setWeight((amount / 100) * mLuaWidget.getWeight());
                    continue;

                case 27:
                    Float floatValue = value.amount;
                    propertyToAnimate = LuaWidget.ATTR_WIDGET_OPACITY;
                    mLuaWidget.setOpacity(floatValue);
                    break;
                case 28:
                    floatValue = value.amount;
                    propertyToAnimate = LuaWidget.ATTR_WIDGET_ZINDEX;
                    mLuaWidget.setZIndex(floatValue);
                    break;
                case 7:
                    KonyTransform transform = null;
                    propertyToAnimate = LuaWidget.ATTR_WIDGET_TRANSFORM;
                    floatValue = amount;

                    // For a non-zero first keyframe a new transform, built with the true flag, is
                    // applied instead of the keyframe's own transform object.
                    if (!isFrameIndexZero) {
                        transform = new KonyTransform(true);
                    }
                    else {
                        transform = (KonyTransform) value.rawValue;
                    }
                    mLuaWidget.setTransform(transform);
                    setAnimatedTableValue(propertyToAnimate, transform, state);
                    continue;

                case 29:
                    // A table value is treated as a gradient and a string value as an RGBA colour.
                    // A string that fails conversion is ignored and the table is left unchanged,
                    // and other value types do nothing.
                    if (value.rawValue instanceof LuaTable) {
                        LuaTable gradTable = buildGradientTable(value.rawValue);
                        mLuaWidget.setGradientBackground(gradTable.getTable("colors"), ((Double)gradTable.getTable("angle")).intValue(), gradTable.getTable("colorStops"));
                        setAnimatedTableValue(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, gradTable, state);
                        continue;
                    }
                    else if(value.rawValue instanceof String){
                        try {
                            int argb = LuaSkin.convertRGBAtoARGB(value.rawValue);
                            mLuaWidget.setBackgroundColor(argb);
                            setAnimatedTableValue(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, value.rawValue, state);
                        } catch (Exception e) {
                        }
                    }
                    continue;

                case 30:
                    // The raw anchor value is passed through unparsed and then stored by the
                    // shared table update.
                    mLuaWidget.setAnchorPointValues(value.rawValue);
                    propertyToAnimate = LuaWidget.ATTR_WIDGET_ANCHOR_POINT;
                    break;
                case 33:
                    // A failed colour conversion is swallowed, but the raw value still reaches the
                    // table through the shared update after the switch.
                    try {
                        int argb = LuaSkin.convertRGBAtoARGB(value.rawValue);
                        mLuaWidget.setBorderColor(argb);
                    } catch (Exception e) {
                    }
                    propertyToAnimate = LuaWidget.ATTR_WIDGET_BORDER_COLOR;
                    break;
                case 31:
                    // Unlike case 29, the raw value is not type-checked before the gradient is
                    // built.
                    LuaTable gradTable = buildGradientTable(value.rawValue);
                    mLuaWidget.setGradientBorder(gradTable.getTable("colors"), ((Double) gradTable.getTable("angle")).intValue(), gradTable.getTable("colorStops"));
                    setAnimatedTableValue(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, gradTable, state);
                    continue;
                case 32:
                    // The float amount is widened to a boxed Double, so the same object goes to
                    // both the setter and the table.
                    Object borderWidth = (double) value.amount;
                    mLuaWidget.setBorderWidth(borderWidth);
                    setAnimatedTableValue(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, borderWidth, state);
                    continue;

                case 34:
                    Object cornerRadius = (double) value.amount;
                    mLuaWidget.setCornerRadius(cornerRadius);
                    setAnimatedTableValue(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, cornerRadius, state);
                    continue;
                default:
                    continue;
            }
            setAnimatedTableValue(propertyToAnimate, value.rawValue, state);
          }
        }
        // intern() makes the == comparison against the literal act as a string-equality check.
        // Marking the widget as a dirty child lets a CollectionView parent pick up the new values.
        if(mLuaWidget.getParent() != null && mLuaWidget.getParent().getType().intern() == "CollectionView") {
            ((LuaCollectionView) mLuaWidget.getParent()).addDirtyChild(mLuaWidget);
        }
        // Called once after all properties are set, so the individual setters above only stage
        // values.
        mLuaWidget.setWidgetParams();
    }

    /**
     * The third argument receives the state, not a timing code. NONE never writes; FORWARDS skips
     * the start state; BACKWARDS skips the end state; BOTH writes both. For example, with FORWARDS
     * and state 2 the value is written.
     */
    private void setAnimatedTableValue(String propertyToAnimate, Object value, int timing_function) {
        if (animationFillMode == ANIMATION_FILLMODE_NONE || (animationFillMode == ANIMATION_FILLMODE_FORWARDS && timing_function == ANIMATION_START_STATE)
                || (animationFillMode == ANIMATION_FILLMODE_BACKWARDS && timing_function == ANIMATION_END_STATE)) {
            //Do Nothing
        }else {
            mLuaWidget.setTable(propertyToAnimate, value);
        }
    }

    /**
     * An explicit unit is returned unchanged. UNIT_NONE takes the parent container's default unit,
     * or the widget's own default when the widget is itself a flex layout, but only when the
     * parent is flex. A default that is not DIP, PIXEL or PERCENT leaves UNIT_NONE.
     */
    private int resolveUnitType(PropertyStructure value) {
        int unitType = value.unit;
        if (value.unit == PropertyStructure.UNIT_NONE) {
            if (mLuaWidget.isParentTypeFlex()) {
                if (mLuaWidget.getParent() instanceof LuaContainer) {
                    long defaultUnitSize = ((LuaContainer) mLuaWidget.getParent()).getDefaultUnitSize();
                    if (mLuaWidget instanceof LuaFlexLayout) {
                        defaultUnitSize = ((LuaContainer) mLuaWidget).getDefaultUnitSize();
                    }
                    if (defaultUnitSize == KonyFlexLayout.UnitSize.DIP) {
                        unitType = PropertyStructure.UNIT_DP;
                    } else if (defaultUnitSize == KonyFlexLayout.UnitSize.PIXEL) {
                        unitType = PropertyStructure.UNIT_PX;
                    } else if (defaultUnitSize == KonyFlexLayout.UnitSize.PERCENT) {
                        unitType = PropertyStructure.UNIT_PERCENT;
                    }

                }
            }
        }
        return unitType;
    }

    /**
     * dp truncates before scaling, so 10.7dp converts as 10dp, and px is truncated to a whole
     * number. UPS gives the original width or height only for keys 1 and 0. Any other unit or key
     * returns 0.
     */
    private float convertValueForUnit(float amount, PropertyStructure value, int unitType) {
        float finalValue = 0;
        if (unitType == PropertyStructure.UNIT_DP) {
            finalValue = KonySkin.getScreenPixels((int) amount);
        } else if (unitType == PropertyStructure.UNIT_PERCENT) {
            int parentWidth, parentHeight;
            parentWidth = 0;
            parentHeight = 0;
            // Parent size comes from the flex layout's own dimensions when the parent view is a
            // flex layout, otherwise from the parent's last measurement. With neither available,
            // both stay 0.
            if (mLuaWidget.isParentTypeFlex() && mLuaWidget.getWidget() != null && mLuaWidget.getWidget().getParent() instanceof KonyFlexLayout) {
                parentHeight = ((KonyFlexLayout) mLuaWidget.getWidget().getParent()).getFlexHeight();
                parentWidth = ((KonyFlexLayout) mLuaWidget.getWidget().getParent()).getFlexWidth();
            } else if (mLuaWidget.getWidget() != null && mLuaWidget.getWidget().getParent() != null) {
                parentWidth = ((ViewGroup) mLuaWidget.getWidget().getParent()).getMeasuredWidth();
                parentHeight = ((ViewGroup) mLuaWidget.getWidget().getParent()).getMeasuredHeight();
            }

            // Vertical properties (height, top, bottom, centerY, maxHeight, minHeight) are
            // resolved against the parent height; the matching branch below uses the parent width
            // for the horizontal ones.
            if (value.key == 0 || value.key == 3 ||
                    value.key == 5 || value.key == 26 ||
                    value.key == 24 || value.key == 23) {
                long size = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(Float.valueOf(amount)), KonyFlexLayout.UnitSize.PERCENT);
                long scale = 0;
                // stays -2 when no parent supplies a unit size
                finalValue = -2;
                if (mLuaWidget.getParent() instanceof LuaContainer) {
                    scale = ((LuaContainer) mLuaWidget.getParent()).getDefaultUnitSize();
                    finalValue = KonyFlexLayout.UnitSize.getSizeInScreenPixels(size, scale, parentHeight);
                } else if (mLuaWidget.getParent() != null && mLuaWidget.getParent().getType().intern() == "CollectionView") {
                    scale = ((LuaCollectionView) mLuaWidget.getParent()).getDefaultUnitSize();
                    finalValue = KonyFlexLayout.UnitSize.getSizeInScreenPixels(size, scale, parentHeight);
                }

                // The widget's own default unit, when it is a flex layout, overrides the parent's
                // scale chosen just above.
                if (mLuaWidget instanceof LuaFlexLayout) {
                    scale = ((LuaFlexLayout) mLuaWidget).getDefaultUnitSize();
                    finalValue = KonyFlexLayout.UnitSize.getSizeInScreenPixels(size, scale, parentHeight);
                }
            } else if (value.key == 1 || value.key == 4 ||
                    value.key == 6 || value.key == 25 ||
                    value.key == 22 || value.key == 21) {
                long size = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(Float.valueOf(amount)), KonyFlexLayout.UnitSize.PERCENT);
                long scale = 0;
                // stays -2 when no parent supplies a unit size
                finalValue = -2;
                if (mLuaWidget.getParent() instanceof LuaContainer) {
                    scale = ((LuaContainer) mLuaWidget.getParent()).getDefaultUnitSize();
                    finalValue = KonyFlexLayout.UnitSize.getSizeInScreenPixels(size, scale, parentWidth);
                } else if (mLuaWidget.getParent() != null && mLuaWidget.getParent().getType().intern() == "CollectionView") {
                    scale = ((LuaCollectionView) mLuaWidget.getParent()).getDefaultUnitSize();
                    finalValue = KonyFlexLayout.UnitSize.getSizeInScreenPixels(size, scale, parentWidth);
                }

                if (mLuaWidget instanceof LuaFlexLayout) {
                    scale = ((LuaFlexLayout) mLuaWidget).getDefaultUnitSize();
                    finalValue = KonyFlexLayout.UnitSize.getSizeInScreenPixels(size, scale, parentWidth);
                }
            }
        } else if (unitType == PropertyStructure.UNIT_PX) {
            finalValue = (int) amount;
        } else if (unitType == PropertyStructure.UNIT_UPS) {
            if (value.key == 1) {
                finalValue = mOriginalWidth;
            } else if (value.key == 0) {
                finalValue = mOriginalHeight;
            }
        }
        return finalValue;

    }

    /**
     * Builds a layout snapshot in which every animated layout property holds its pixel value at
     * the keyframe frameValue, runs the parent's layout engine on it, and reads the resulting
     * frame field for key. NaN means no layout could be computed; an unsupported key returns 0.
     */
    public float returnFrameValueForProperty(float frameValue, int key) {
        if (!(mViewWidget.getLayoutParams() instanceof KonyFlexLayout.LayoutParams)) {
            return Float.NaN;
        }
        // Keyframe values are written into a new params object built from the view's params, so
        // the view's own params are not edited by this pass.
        KonyFlexLayout.LayoutParams params = new KonyFlexLayout.LayoutParams((KonyFlexLayout.LayoutParams) mViewWidget.getLayoutParams());
        FlexLayoutParamsInterface flex = null;
        if (mLuaWidget.isParentTypeFlex() && mLuaWidget.getWidget().getParent() instanceof FlexLayoutParamsInterface) {
            flex = (FlexLayoutParamsInterface) mLuaWidget.getWidget().getParent();
        }
        if (flex == null || mViewWidget == null) {
            return Float.NaN;
        }
        for (int i = 0; i < animationMap.size(); i++) {
            int index=animationMap.keyAt(i);
            TreeMap<Float, SparseArray<PropertyStructure>> tree = animationMap.get(index);
            // The Float key must match a stored keyframe exactly; properties without that frame
            // keep their current params.
            SparseArray<PropertyStructure> array = tree.get(frameValue);
            if (array == null)
                continue;
            // Only the first entry of each keyframe's array is used.
            PropertyStructure prop=array.valueAt(0);
            // bit pattern of Double.NaN: value left unset
            long value = 9221120237041090560L;
            // Each amount is converted to screen pixels and stored as a PIXEL unit size, so the
            // layout engine sees absolute values whatever unit the keyframe used.
            float pixelValue = convertToScreenPixelsForUnitType(prop.amount, prop);
            if (!Float.isNaN(prop.amount)) {
                value = KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(Float.valueOf(pixelValue)), KonyFlexLayout.UnitSize.PIXEL);
            }
            if (prop.key == 0) {
                params.flexHeight = value;
            } else if (prop.key == 1) {
                params.flexWidth = value;
            } else if (prop.key == 3) {
                params.top = value;
            } else if (prop.key == 4) {
                params.left = value;
            } else if (prop.key == 5) {
                params.bottom = value;
            } else if (prop.key == 6) {
                params.right = value;
            } else if (prop.key == 24) {
                params.maxHeight = value;
            } else if (prop.key == 23) {
                params.minHeight = value;
            } else if (prop.key == 22) {
                params.maxWidth = value;
            } else if (prop.key == 21) {
                params.minWidth = value;
            } else if (prop.key == 25) {
                params.centerX = value;
            } else if (prop.key == 26) {
                params.centerY = value;
            }
        }
        // The engine is looked up by the parent's layout type and is expected to fill
        // params.flexFrame.
        FlexLayoutEngineImpl.getInstance(((KonyFlexLayout) flex).getLayoutType()).performLayout(flex, mViewWidget, params);
        if (params.flexFrame == null) {
            return Float.NaN;
        }
        long frameUnitValue;
        if (key == 0)
            frameUnitValue = params.flexFrame.flexHeight;
        else if (key == 1)
            frameUnitValue = params.flexFrame.flexWidth;
        else if (key == 3)
            frameUnitValue = params.flexFrame.top;
        else if (key == 4)
            frameUnitValue = params.flexFrame.left;
        else if (key == 5)
            frameUnitValue = params.flexFrame.bottom;
        else if (key == 6)
            frameUnitValue = params.flexFrame.right;
        else if (key == 24)
            frameUnitValue = params.flexFrame.maxHeight;
        else if (key == 23)
            frameUnitValue = params.flexFrame.minHeight;
        else if (key == 22)
            frameUnitValue = params.flexFrame.maxWidth;
        else if (key == 21)
            frameUnitValue = params.flexFrame.minWidth;
        else if (key == 25)
            frameUnitValue = params.flexFrame.centerX;
        else if (key == 26)
            frameUnitValue = params.flexFrame.centerY;
        else
            return 0.0F;
        // The long frame value is widened to float on return.
        return frameUnitValue;
    }

    /**
     * Colours, stops and angle are each read from the value and, when missing (null arrays or an
     * angle of -1), taken from the widget skin. The angle is stored as a double because callers
     * cast it back to Double.
     */
    private LuaTable buildGradientTable(Object value) {
        int angle;
        int[] argbColors;
        float[] colorStops;
        LuaTable gradTable = new LuaTable();
        argbColors = LuaWidget.getGradientBackgroundColors(value);
        colorStops = LuaWidget.getGradientBackgroundColorStops(value);
        angle = LuaWidget.getGradientBackgroundAngle(value);
        if (argbColors == null) {
            argbColors = mLuaWidget.widgetSkin.getGradientColors();
        }
        if (colorStops == null) {
            colorStops = mLuaWidget.widgetSkin.getGradientColorStops();
        }
        if (angle == -1) {
            angle = mLuaWidget.widgetSkin.getGradientAngle();
        }
        gradTable.setTable("angle", (double)angle);
        gradTable.setTable("colors", argbColors);
        gradTable.setTable("colorStops", colorStops);
        return gradTable;
    }

    /**
     * Body is empty here.
     */
    public void setAnimator(Object anim) {

    }

}
