/*
 * Turns animation definitions into structures the animation engine uses. It loads view or property
 * animations from the app's resources by name, and converts a Lua table of keyframe steps into a
 * sparse array keyed by property code, where each entry is a step-ordered map of PropertyStructure
 * entries. toPropertyMap is the nil-tolerant entry point to buildPropertyMap. startAnimations and
 * cancelAnimations act on each given CSSAnimation whose underlying animation is an ObjectAnimator.
 * All members are static; they share only the key-name constants.
 */
package app.bridge;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.animation.CSSAnimation;
import com.solvavo.animation.PropertyStructure;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

public class AnimationHelper {
    /**
     * Step-table keys read by buildPropertyMap: stepConfig holds the per-step timing function and
     * is never treated as a property, while transform and visibility are matched as literal
     * strings rather than through LuaWidget constants.
     */
    private static String __stepConfigKey = "stepConfig";
    private static String __timingFunctionKey = "timingFunction";
    private static String __transformKey = "transform";
    private static String __visibilityKey = "visibility";

    /**
    * Load animation from XML file
    */
    public static Animation loadAnimation(String animName) {
        Animation animation = null;
        int resID = 0;
        // getIdentifier yields 0 when the package has no "anim" resource with this name, so the
        // resID > 0 test returns null instead of passing an invalid id to AnimationUtils.
        resID = KonyMain.getAppContext().getResources().getIdentifier(animName, "anim", KonyMain.getAppContext().getPackageName());
        if(resID > 0) {
            animation = AnimationUtils.loadAnimation(KonyMain.getAppContext(), resID);
        }

        return animation;
    }

    public static AnimatorSet loadAnimator(String animName) {
        AnimatorSet animatorSet = null;
        int resID = 0;
        // Same lookup for the "animator" resource type; the cast requires the resource's root to
        // inflate to an AnimatorSet, and any other Animator type throws ClassCastException.
        resID = KonyMain.getAppContext().getResources().getIdentifier(animName, "animator", KonyMain.getAppContext().getPackageName());
        if(resID > 0) {
            animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(KonyMain.getAppContext(), resID);
        }
        return animatorSet;
    }

    /**
     * Input keys are step strings such as "0" or "100", each mapping to a step table of property
     * names to values plus an optional stepConfig. The result maps property code to a TreeMap of
     * step to a one-entry SparseArray under that same code. Example: {"0"={opacity=0},
     * "100"={opacity=1, stepConfig={timingFunction=f}}} gives code 27 -> {0.0 -> [27: value 0,
     * ramp null], 100.0 -> [27: value 1, ramp f]}. If no step truncates to 100, LuaError 101 is
     * thrown.
     */
    public static SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> buildPropertyMap(LuaTable propertyTable){

        SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> propertyMap = new SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>>();
        // One TreeMap per property, so steps come out in ascending order even though the Hashtable
        // is iterated in no particular order.
        TreeMap<Float, SparseArray<PropertyStructure>> heightStepMap = new TreeMap<>();
        TreeMap<Float, SparseArray<PropertyStructure>> widthStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> weightStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> topStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> leftStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> rightStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> bottomStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> transformStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> visibilityStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> centerXStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> centerYStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> minWidthStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> maxWidthStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> minHeightStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> maxHeightStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> opacityStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> zIndexStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> bgColorStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> anchorPointStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> gradientBorderStepMap = new TreeMap<Float, SparseArray<PropertyStructure>>();
        TreeMap<Float, SparseArray<PropertyStructure>> borderWidthStepMap = new TreeMap<>();
        TreeMap<Float, SparseArray<PropertyStructure>> borderColorStepMap = new TreeMap<>();
        TreeMap<Float, SparseArray<PropertyStructure>> cornerRadiusStepMap = new TreeMap<>();


        Hashtable srcMap = propertyTable.map;
        float step;
        Object rampType = null;
        Object value = null;
        boolean is100step = false;

        Iterator it = srcMap.keySet().iterator();
        while(it.hasNext()) {
            Object key = it.next();
            // Every key must be a String holding a number; other key types throw
            // ClassCastException and non-numeric text throws NumberFormatException. Fractional
            // steps such as "37.5" are accepted.
            step = Float.parseFloat((String)key);

            // The int cast truncates, so a step such as "100.5" also satisfies the step-100
            // requirement, while "99.9" does not.
            if((int)step == 100)
                is100step = true;

            LuaTable stepTable = (LuaTable)srcMap.get(key);
            Object stepConfig = stepTable.map.get(__stepConfigKey);
            // Reset for each step so that a timing function from one step does not carry over to a
            // later step that has no stepConfig.
            rampType = null;
            if(stepConfig!=null){
                Object rampConfig = ((LuaTable)stepConfig).getTable(__timingFunctionKey);
                // A missing timingFunction comes back as LuaNil.nil, and in that case rampType
                // stays null.
                if(rampConfig != LuaNil.nil){
                    rampType = rampConfig;
                }
            }

            Iterator it1 = stepTable.map.keySet().iterator();
            while(it1.hasNext()){

                String keyName = (String)it1.next();

                // stepConfig has already been consumed above, so it is skipped here.
                if(keyName.compareTo(__stepConfigKey) == 0) continue;

                // A new single-entry array is created for each property of each step. Property
                // names that match no branch below leave it unused and contribute nothing to the
                // result.
                SparseArray<PropertyStructure> propertyStructuresList = new SparseArray<PropertyStructure>();

                value = stepTable.getTable(keyName);

                // Each branch uses one fixed code as the PropertyStructure argument, the inner key
                // and the outer key: height 0, width 1, top 3, left 4, bottom 5, right 6,
                // transform 7, visibility 20, min/max width 21/22, min/max height 23/24, centerX/Y
                // 25/26, opacity 27, zIndex 28, background color 29, anchor point 30, gradient
                // border 31, border width 32, border color 33, corner radius 34. The puts at the
                // end must use the same codes.
                if(keyName.equals(LuaWidget.ATTR_WIDGET_HEIGHT)){
                    PropertyStructure lengthValue = new PropertyStructure(0, value, rampType, step);
                    propertyStructuresList.put(0, lengthValue);
                    heightStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_WIDTH)){
                    PropertyStructure lengthValue = new PropertyStructure(1, value, rampType, step);
                    propertyStructuresList.put(1, lengthValue);
                    widthStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_TOP)){
                    PropertyStructure lengthValue = new PropertyStructure(3, value, rampType, step);
                    propertyStructuresList.put(3, lengthValue);
                    topStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_LEFT)){
                    PropertyStructure lengthValue = new PropertyStructure(4, value, rampType, step);
                    propertyStructuresList.put(4, lengthValue);
                    leftStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_RIGHT)){
                    PropertyStructure lengthValue = new PropertyStructure(6, value, rampType, step);
                    propertyStructuresList.put(6, lengthValue);
                    rightStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_BOTTOM)){
                    PropertyStructure lengthValue = new PropertyStructure(5, value, rampType, step);
                    propertyStructuresList.put(5, lengthValue);
                    bottomStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(__visibilityKey)){
                    // Visibility is read raw from the map and must be a Boolean; null throws
                    // NullPointerException. It is stored as an Integer: true becomes 1 and false
                    // becomes 0, replacing the value fetched above.
                    boolean b = ((Boolean)stepTable.map.get(keyName)).booleanValue();
                    value = (Object)(b ? 1 : 0);
                    PropertyStructure lengthValue = new PropertyStructure(20, value, rampType, step);
                    propertyStructuresList.put(20, lengthValue);
                    visibilityStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_CENTERX)){
                    PropertyStructure lengthValue = new PropertyStructure(25, value, rampType, step);
                    propertyStructuresList.put(25, lengthValue);
                    centerXStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_CENTERY)){
                    PropertyStructure lengthValue = new PropertyStructure(26, value, rampType, step);
                    propertyStructuresList.put(26, lengthValue);
                    centerYStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_MIN_WIDTH)) {
                    PropertyStructure lengthValue = new PropertyStructure(21, value, rampType, step);
                    propertyStructuresList.put(21, lengthValue);
                    minWidthStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_MAX_WIDTH)) {
                    PropertyStructure lengthValue = new PropertyStructure(22, value, rampType, step);
                    propertyStructuresList.put(22, lengthValue);
                    maxWidthStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_MIN_HEIGHT)) {
                    PropertyStructure lengthValue = new PropertyStructure(23, value, rampType, step);
                    propertyStructuresList.put(23, lengthValue);
                    minHeightStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_MAX_HEIGHT)) {
                    PropertyStructure lengthValue = new PropertyStructure(24, value, rampType, step);
                    propertyStructuresList.put(24, lengthValue);
                    maxHeightStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_OPACITY)){
                    PropertyStructure lengthValue = new PropertyStructure(27, value, rampType, step);
                    propertyStructuresList.put(27, lengthValue);
                    opacityStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_ZINDEX)){
                    PropertyStructure lengthValue = new PropertyStructure(28, value, rampType, step);
                    propertyStructuresList.put(28, lengthValue);
                    zIndexStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.compareTo(__transformKey) == 0){
                    PropertyStructure lengthValue = new PropertyStructure(7, value, rampType, step);
                    propertyStructuresList.put(7, lengthValue);
                    transformStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR)) {
                    // Background color, anchor point, gradient border and border color use the
                    // five-argument constructor with false, while every other property uses the
                    // four-argument form.
                    PropertyStructure lengthValue = new PropertyStructure(29, value, rampType, false, step);
                    propertyStructuresList.put(29, lengthValue);
                    bgColorStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_ANCHOR_POINT)) {
                    PropertyStructure lengthValue = new PropertyStructure(30, value, rampType, false, step);
                    propertyStructuresList.put(30, lengthValue);
                    anchorPointStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER)){
                    PropertyStructure lengthValue = new PropertyStructure(31, value, rampType, false, step);
                    propertyStructuresList.put(31, lengthValue);
                    gradientBorderStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_BORDER_WIDTH)) {
                    PropertyStructure lengthValue = new PropertyStructure(32, value, rampType, step);
                    propertyStructuresList.put(32, lengthValue);
                    borderWidthStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_BORDER_COLOR)) {
                    PropertyStructure lengthValue = new PropertyStructure(33, value, rampType, false, step);
                    propertyStructuresList.put(33, lengthValue);
                    borderColorStepMap.put(step, propertyStructuresList);
                }
                else if(keyName.equals(LuaWidget.ATTR_WIDGET_CORNER_RADIUS)){
                    PropertyStructure lengthValue = new PropertyStructure(34, value, rampType, step);
                    propertyStructuresList.put(34, lengthValue);
                    cornerRadiusStepMap.put(step, propertyStructuresList);
                }
            }
        }
        // The check runs only after every step has been read, so key order does not matter. When
        // it fails, nothing is returned and the filled maps are discarded.
        if(!is100step) {
            throw new LuaError(101, "Error", "Animation step 100 has not been set");
        }
        // Every property map is registered even when empty, so a lookup by any of these codes
        // returns a map rather than null.
        propertyMap.put(0, heightStepMap);
        propertyMap.put(1, widthStepMap);
        propertyMap.put(2, weightStepMap);
        propertyMap.put(3, topStepMap);
        propertyMap.put(4, leftStepMap);
        propertyMap.put(6, rightStepMap);
        propertyMap.put(5, bottomStepMap);
        propertyMap.put(7, transformStepMap);
        propertyMap.put(20, visibilityStepMap);
        propertyMap.put(24, maxHeightStepMap);
        propertyMap.put(23, minHeightStepMap);
        propertyMap.put(22, maxWidthStepMap);
        propertyMap.put(21, minWidthStepMap);
        propertyMap.put(25, centerXStepMap);
        propertyMap.put(26, centerYStepMap);
        propertyMap.put(27, opacityStepMap);
        propertyMap.put(28, zIndexStepMap);
        propertyMap.put(29, bgColorStepMap);
        propertyMap.put(30, anchorPointStepMap);
        propertyMap.put(31, gradientBorderStepMap);
        propertyMap.put(32, borderWidthStepMap);
        propertyMap.put(33, borderColorStepMap);
        propertyMap.put(34, cornerRadiusStepMap);

        return propertyMap;

    }

    /**
     * Converts Lua table to PropertyMap structure
     */
    public static Object toPropertyMap(Object obj) {
        // LuaNil.nil yields null. Any other argument is cast to LuaTable, so a non-table throws
        // ClassCastException, and a table lacking step 100 propagates buildPropertyMap's LuaError.
        Object retObj = null;
        if (obj != LuaNil.nil) {
            LuaTable animationDefTable = (LuaTable) obj;
            retObj = AnimationHelper.buildPropertyMap(animationDefTable);
        }
        return retObj;
    }

    /**
     * Starts animation or set of animations
     */
    public static Object startAnimations(CSSAnimation ... arr) {
        AnimatorSet set = new AnimatorSet();

        // Each qualifying animator is started on its own, so they run side by side rather than in
        // sequence. Null entries, and entries whose animation is null or not an ObjectAnimator,
        // are skipped silently.
        for(CSSAnimation simpleAnimator : arr) {
            if(simpleAnimator != null && simpleAnimator.getAnimation() != null && simpleAnimator.getAnimation() instanceof ObjectAnimator)
                ((ObjectAnimator)simpleAnimator.getAnimation()).start();
        }
        // The input array is returned unchanged, so callers get back the same CSSAnimation objects
        // to pass later to cancelAnimations.
        return arr;
    }

    /**
     * Cancel the running animations
     */
    public static void cancelAnimations(CSSAnimation ... arr) {
        // Uses the same filter as startAnimations, so only animations that call could have started
        // are cancelled, and non-ObjectAnimator entries are left running.
        for(CSSAnimation simpleAnimator : arr) {
            if(simpleAnimator != null && simpleAnimator.getAnimation() != null && simpleAnimator.getAnimation() instanceof ObjectAnimator)
                ((ObjectAnimator)simpleAnimator.getAnimation()).cancel();
        }
    }


}
