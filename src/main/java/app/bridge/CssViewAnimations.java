/*
 * Turns per-property keyframe timelines into Android view animations for one widget and plays them
 * after an optional delay. applyAnimation measures the widget and its parent and reads duration,
 * delay, fill mode, direction, iteration count and callbacks from the script tables. It then asks
 * buildTransitionAnimations for each property's animations; that method calls buildStepAnimations
 * for lead-ins and single-step timelines. The resulting animations are grouped into AnimationSets
 * keyed by duration, and playAnimationStep starts one set and hands a listener the index and the
 * sets. The measured sizes and callbacks live in fields, so applyAnimation must run before any
 * restore or step method.
 */
package app.bridge;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Builds Android view animations for one widget from a keyframe map: property type -> (step
 * percent -> values at that step). Property types handled are height 0, width 1, weight 2,
 * translations 3/4/5/6/9/10, rotations 15/16, scale 12/13, skew 18/19 and visibility 20; any other
 * type produces no animation.
 */
public class CssViewAnimations extends WidgetAnimator{
	/**
	 * The widget's native view, assigned in applyAnimation; every builder, restore and step method
	 * dereferences it, so it is null until applyAnimation has passed its empty-map check.
	 */
	private View animatedView;
	/**
	 * Measured pixel size of the parent, the base that percent keyframe values are multiplied by;
	 * both stay 0 until applyAnimation measures them.
	 */
	private int parentHeight = 0;
	private int parentWidth = 0;
    /**
     * Snapshot of the widget taken when applyAnimation starts; restoreOriginalSize writes these
     * back, and they also give the scale pivot and the offset subtracted for types 5 and 6.
     */
    private int originalHeight;
    private int originalWidth;
    private float originalWeight;
    /**
     * Length in ms of one pass from keyframe 0 to keyframe 100; a keyframe at percent p maps to
     * duration2 * p / 100 ms.
     */
    private int duration2;
    /**
     * Milliseconds passed to postDelayed before the first animation set starts.
     */
    private int delay2;
    SparseArray<TreeMap<Float, SparseArray<LengthValue>>> animationMap2;
    /**
     * Each callback holds a script function, LuaNil.nil or null, and is called with this object as
     * its only argument.
     */
    private Object startCallback;
    private Object endCallback;
    private Object iterationEndCallback;
    /**
     * Values 1 and 3 play the duration-keyed sets from last to first; any other value plays them
     * from first to last.
     */
    int direction;
    /**
     * A configured value of 0 is stored as Integer.MAX_VALUE.
     */
    int iterationCount;
    int fillMode2;
    /**
     * Scratch value reset to 0 before each animation is built; the builders load it with the
     * negated scroll position of the view.
     */
    private int scrollOffset = 0;
    
    /**
     * Only stores the widget; nothing is measured until applyAnimation runs.
     */
    public CssViewAnimations(LuaWidget LuaWidget) {
    	this.widget = LuaWidget;
    }
    
    /**
     * This callback is not cleared after it runs, so it can fire once per iteration; an exception
     * from the script is logged at level 2 with its stack trace and not rethrown.
     */
    final void invokeIterationEndCallback() {
    	if (iterationEndCallback != null && iterationEndCallback != LuaNil.nil) {
    		try {
    			((Function) iterationEndCallback).execute(new Object[] { this });
    		} catch (Exception exp) {
    			KonyApplication.getInstance().log(
    					2,
    					"CSSViewAnimations",
    					Log.getStackTraceString(exp));
    		}
    	}
    }
    
    /**
     * Clearing the callback makes it fire at most once per applyAnimation.
     */
    final void invokeEndCallback() {
    	if (endCallback != null && endCallback != LuaNil.nil) {
    		try {
    			((Function) endCallback).execute(new Object[] { this });
    			endCallback = null;
    		} catch (Exception exp) {
    			KonyApplication.getInstance().log(
    					2,
    					"CSSViewAnimations",
    					Log.getStackTraceString(exp));
    		}
    	}
    	// Clearing outside the try also drops a callback that threw, so a failing end handler is
    	// not retried.
    	endCallback = null;
    }
    
    final void invokeStartCallback() {
    	if (startCallback != null && startCallback != LuaNil.nil) {
    		try {
    			((Function) startCallback).execute(new Object[] { this });
    		} catch (Exception exp) {
    			KonyApplication.getInstance().log(
    					2,
    					"CSSViewAnimations",
    					Log.getStackTraceString(exp));
    		}
    	}
    	// Cleared whether or not it ran or failed, so a later play of the same sets does not
    	// repeat the start event.
    	startCallback = null;
    }
    
    // builds linear animations from zero up to each step value (the last step excluded unless it is the only one)
    private void buildStepAnimations(TreeMap propertyStructure, int propertyType, ArrayList konywidgetAnimations) {

		float propertyValue;
		int percentValue;

		// TreeMap keys iterate in ascending order, so stepArray[0] is the earliest keyframe
		// percent.
		Object[] stepArray = propertyStructure.keySet().toArray();

		// The last step is excluded unless it is the only step; each remaining step gets a linear
		// animation from zero (or the
		// current size or scroll) to that step's value. It lasts from 0 to the step's share of
		// duration2, so a step at 50 percent with duration2 2000 lasts 1000 ms.
		for(int i = 0; i < (stepArray.length == 1 ? 1 : stepArray.length-1); i++){
			float currentStep = (Float)stepArray[i];

			// Each entry in this step becomes an animation of the caller's propertyType; the
			// entry's own property field is not consulted.
			SparseArray propertyStructureList = (SparseArray)propertyStructure.get(currentStep);

			for(int iPropertyStructureIndex = 0; iPropertyStructureIndex < propertyStructureList.size(); iPropertyStructureIndex++){

				int indexKey = propertyStructureList.keyAt(iPropertyStructureIndex);

				LengthValue currentObject = (LengthValue)propertyStructureList.get(indexKey);

				float currentStepValue = currentObject.numericValue;

				// Each animation gets its own group, which applyAnimation later unpacks through
				// getSpec.
				AnimationGroup animation = new AnimationGroup();
				LinearInterpolator interpolator = new LinearInterpolator();
 	    	  // Reset so a scroll value read for an earlier entry cannot leak into this one.
 	    	  scrollOffset = 0;
	    	  // The step percent sets how long the lead-in runs: step 25 with duration2 2000 gives
	    	  // 500 ms, and the cast drops any fraction of a millisecond.
	    	  int step0Duration = (int) (duration2*((float)currentStep/100.0f));    
	    	  int step0StartOffset = 0;         

	    	  // Height grows from the view's current height to the step's percent of the parent,
	    	  // e.g. value 50 with parentHeight 600 ends at 300 px.
	    	  if(propertyType == 0){// height
	    		  int tempStepValue = animatedView.getHeight();
	    		  propertyValue = ((float) currentStepValue / 100.0f) * (parentHeight);
	    		  percentValue = (int)propertyValue;
	    		  WidgetResizeAnimation tempAnimation = new WidgetResizeAnimation(widget, 0, tempStepValue, 0, percentValue);
	    		  tempAnimation.setDuration(step0Duration);
	    		  tempAnimation.setStartOffset(step0StartOffset);
	    		  tempAnimation.setPairedInterpolator(interpolator);
	    		  animation.add(tempAnimation);
	    		  konywidgetAnimations.add(animation);
	    	  } else if(propertyType == 1){// width
	    		  int tempStepValue = animatedView.getWidth();
	    		  propertyValue = ((float) currentStepValue / 100.0f) * (parentWidth);
	    		  percentValue = (int)propertyValue;
	    		  WidgetResizeAnimation tempAnimation = new WidgetResizeAnimation(widget, tempStepValue, 0, percentValue, 0);
	    		  tempAnimation.setDuration(step0Duration);
	    		  tempAnimation.setStartOffset(step0StartOffset);
	    		  tempAnimation.setPairedInterpolator(interpolator);
	    		  animation.add(tempAnimation);
	    		  konywidgetAnimations.add(animation);
	    	  } else if(propertyType == 3 || propertyType == 10){// vertical translation
	    		  scrollOffset = -animatedView.getScrollY();
				  propertyValue = ((float) currentStepValue / 100.0f) * (parentHeight);
				  percentValue = (int)propertyValue;
				  int tempStepValue = scrollOffset;
				  InterpolatedTranslateAnimation tempAnimation = new InterpolatedTranslateAnimation(0.0f, 0.0f,  tempStepValue, percentValue);
				  tempAnimation.setDuration(step0Duration);
				  tempAnimation.setStartOffset(step0StartOffset);
				  tempAnimation.setPairedInterpolator(interpolator);
				  animation.add(tempAnimation);
				  konywidgetAnimations.add(animation);

			  } else if(propertyType == 4 || propertyType == 9){// horizontal translation
				  scrollOffset = -animatedView.getScrollX();
				  int tempStepValue = scrollOffset;
				  propertyValue = ((float) currentStepValue / 100.0f) * (parentWidth);
				  percentValue = (int)propertyValue+scrollOffset;
				  InterpolatedTranslateAnimation tempAnimation= new InterpolatedTranslateAnimation(tempStepValue, percentValue,  0.0f, 0.0f);
				  tempAnimation.setDuration(step0Duration);
				  tempAnimation.setStartOffset(step0StartOffset);
				  tempAnimation.setPairedInterpolator(interpolator);
				  animation.add(tempAnimation);
				  konywidgetAnimations.add(animation);
			  } else if(propertyType == 2){// weight
				  int tempStepValue = (int)widget.getWeight();
				  propertyValue =

				  (currentStepValue / 100.0f) * (widget.getWeight());
				  WeightAnimation tempAnimation = new WeightAnimation(widget, tempStepValue, (int)propertyValue);
				  tempAnimation.setDuration(step0Duration);
				  tempAnimation.setStartOffset(step0StartOffset);
				  tempAnimation.setPairedInterpolator(interpolator);
				  animation.add(tempAnimation);
				  konywidgetAnimations.add(animation);
			  } else if(propertyType == 5){// vertical scroll
				  scrollOffset = -animatedView.getScrollY();
				  propertyValue = ((float) currentStepValue / 100.0f) * (parentHeight);
				  int tempStepValue = scrollOffset-originalHeight;
				  percentValue = (int)(propertyValue-originalHeight);
				  ScrollAnimation tempAnimation = new ScrollAnimation(widget, 0, tempStepValue, 0, percentValue);
				  tempAnimation.setDuration(step0Duration);
				  tempAnimation.setStartOffset(step0StartOffset);
				  tempAnimation.setPairedInterpolator(interpolator);
				  animation.add(tempAnimation); 
				  konywidgetAnimations.add(animation);

			  } else if(propertyType == 6){// horizontal scroll
				  scrollOffset = -animatedView.getScrollX();
				  propertyValue = ((float) currentStepValue / 100.0f) * (parentWidth);
				  int tempStepValue = scrollOffset;
				  int tempScrollOffset = tempStepValue-originalWidth;
				  percentValue = (int)propertyValue+scrollOffset-originalWidth;
				  ScrollAnimation tempAnimation = new ScrollAnimation(widget, tempScrollOffset, 0, percentValue, 0);
				  tempAnimation.setDuration(step0Duration);
				  tempAnimation.setStartOffset(step0StartOffset);
				  tempAnimation.setPairedInterpolator(interpolator);
				  animation.add(tempAnimation);
				  konywidgetAnimations.add(animation);
			  } else if(propertyType == 15){// rotation about the x axis
	    		  percentValue = (int)currentStepValue;
	    		  int alphaType = Rotate3dAnimation.DEFAULT_FLAG;
	    		  Rotate3dAnimation tempAnimation= new Rotate3dAnimation(animatedView, 0,  percentValue, -1,-1,0);
	    		  tempAnimation.setDuration(step0Duration);
	    		  tempAnimation.setStartOffset(step0StartOffset);
	    		  tempAnimation.setPairedInterpolator(interpolator);
	    		  animation.add(tempAnimation);
	    		  konywidgetAnimations.add(animation);
	    	  } else if(propertyType == 16){// rotation about the y axis
	    		  percentValue = (int)currentStepValue;
	    		  int alphaType = Rotate3dAnimation.DEFAULT_FLAG;
	    		  Rotate3dAnimation tempAnimation= new Rotate3dAnimation(animatedView, 0,  percentValue, -1,-1,1);
	    		  tempAnimation.setDuration(step0Duration);
	    		  tempAnimation.setStartOffset(step0StartOffset);
	    		  tempAnimation.setPairedInterpolator(interpolator);
	    		  animation.add(tempAnimation);
	    		  konywidgetAnimations.add(animation);
	    	  } else if(propertyType == 12){// scale x
					percentValue = (int)currentStepValue;
					float pivotX = originalWidth/2;
					float pivotY = originalHeight/2;
					ScaleAnimation tempAnimation= new ScaleAnimation(0,  percentValue,1,1,pivotX,pivotY);
					tempAnimation.setDuration(step0Duration);
					tempAnimation.setStartOffset(step0StartOffset);
					tempAnimation.setPairedInterpolator(interpolator);
					animation.add(tempAnimation);
					konywidgetAnimations.add(animation);
	    	  } else if(propertyType == 13){// scale y
					percentValue = (int)currentStepValue;
					float pivotX = originalWidth/2;
					float pivotY = originalHeight/2;
					ScaleAnimation tempAnimation= new ScaleAnimation(1,1, 0,  percentValue,pivotX,pivotY);
					tempAnimation.setDuration(step0Duration);
					tempAnimation.setStartOffset(step0StartOffset);
					tempAnimation.setPairedInterpolator(interpolator);
					animation.add(tempAnimation);
					konywidgetAnimations.add(animation);
	    	  } else if(propertyType == 18){// skew
					percentValue = (int)currentStepValue;
					int step = 0;
					int skewType = SkewAnimation.SKEW_HORIZONTAL;
					SkewAnimation tempAnimation= new SkewAnimation(step,percentValue, -1,-1,0);
					tempAnimation.setDuration(step0Duration);
					tempAnimation.setStartOffset(step0StartOffset);
					tempAnimation.setPairedInterpolator(interpolator);
					animation.add(tempAnimation);
					konywidgetAnimations.add(animation);
	    	  } else if(propertyType == 19){// skew
				  percentValue = (int)currentStepValue;
				  int step = 0;
				  int skewType = SkewAnimation.SKEW_HORIZONTAL;
				  SkewAnimation tempAnimation= new SkewAnimation(step, percentValue,  -1,-1,1);
				  tempAnimation.setDuration(step0Duration);
				  tempAnimation.setStartOffset(step0StartOffset);
				  tempAnimation.setPairedInterpolator(interpolator);
				  animation.add(tempAnimation);
				  konywidgetAnimations.add(animation);
	    	  } else if(propertyType == 20){// visibility
				  percentValue = (int)currentStepValue;
				  VisibilityAnimation tempAnimation= new VisibilityAnimation(widget, percentValue);
				  tempAnimation.setDuration(step0Duration);
				  tempAnimation.setStartOffset(step0StartOffset);
				  tempAnimation.setPairedInterpolator(interpolator);
				  animation.add(tempAnimation);
				  konywidgetAnimations.add(animation);
	    	  }
		             
			}
		}	
	}
    
    /**
     * For each pair of adjacent keyframes, builds one animation per property that moves from the
     * first keyframe's value to the second's and runs over the gap between them. Results are
     * appended to the last list.
     */
    private void buildTransitionAnimations(TreeMap<Float, SparseArray<LengthValue>> propertyStructure, int propertyType,ArrayList<AnimationGroup> luawidgetAnimations, ArrayList<AnimationGroup> konywidgetAnimations){
    	
    	float propertyValue;
		int percentValue;
		
		//chek for single step animation
		if(propertyStructure.size() == 1){
			buildStepAnimations(propertyStructure, propertyType, konywidgetAnimations);
		}
		
		Object[] stepArray = propertyStructure.keySet().toArray();
		// n keyframes give n - 1 segments, each from stepArray[i] to stepArray[i + 1].
		for(int i = 0; i < stepArray.length-1; i++){
			float currentStep = (Float)stepArray[i];
			float nextStep = (Float)stepArray[i+1];

			SparseArray<LengthValue> currentPropertyStructureList = propertyStructure.get(currentStep);
			SparseArray<LengthValue> nextPropertyStructureList = propertyStructure.get(nextStep);
		  
		  
			//loop through all Properties over each step
			for(int iPropertyStructureIndex=0; iPropertyStructureIndex < currentPropertyStructureList.size(); iPropertyStructureIndex++){
				AnimationGroup animation = new AnimationGroup();
				
				int indexKey = currentPropertyStructureList.keyAt(iPropertyStructureIndex);
				LengthValue currentObject = (LengthValue) currentPropertyStructureList.get(indexKey);
				
				// The matching value is looked up in the next keyframe by the entry's property, so
				// every property in one step must also appear in the next.
				LengthValue nextObject = (LengthValue) nextPropertyStructureList.get(currentObject.property);
				
				float currentStepValue = currentObject.numericValue;				
				float nextStepValue = nextObject.numericValue;
				
				// For steps 25 and 75 with duration2 2000, the segment lasts 1000 ms and starts
				// 500 ms into the pass.
				int duration = (int) (((float)(nextStep-currentStep)/100.0f)*duration2);
				int startOffset = (int) (duration2*((float)currentStep/100.0f));
				
				// The interpolator stored on the starting keyframe's entry shapes the whole
				// segment up to the next keyframe.
				Interpolator interpolator = createInterpolator(currentObject.interpolator);
				
	    	  scrollOffset = 0;
	    	  // Dispatch below uses the entry's own property, not the map key passed in as
	    	  // propertyType.
	    	  int propertyType1 = currentObject.property;
	    	  // When the first keyframe is above 0, lead-in animations are added to cover the
	    	  // interval from 0 to it; this runs once for each entry in the first step.
	    	  if(currentStep != 0 && i ==0){
	    		  buildStepAnimations(propertyStructure, propertyType1, konywidgetAnimations);
	    	  }
						  
					  // Both ends are percents of parentHeight: 25 then 50 with parentHeight 600
					  // resizes from 150 to 300 px.
					  if(propertyType1 == 0){// height
						  propertyValue = ((float) currentStepValue / 100.0f) * (parentHeight);					  
						  percentValue = (int)propertyValue;
						  
						  float propertyValue2 = ((float) nextStepValue / 100.0f) * (parentHeight);
						  int percentValue2 = (int)propertyValue2;
						  
						  WidgetResizeAnimation tempAnimation = new WidgetResizeAnimation(widget, 0, percentValue, 0, percentValue2);
						  tempAnimation.setDuration(duration);
						  tempAnimation.setStartOffset(startOffset);
						  tempAnimation.setPairedInterpolator(interpolator);
						  animation.add(tempAnimation);
						  konywidgetAnimations.add(animation);
							  
					  } else if(propertyType1 == 1){// width
						  propertyValue = ((float) currentStepValue / 100.0f) * (parentWidth);
						  percentValue = (int)propertyValue;
						  
						  float propertyValue2 = ((float) nextStepValue / 100.0f) * (parentWidth);
						  int percentValue2 = (int)propertyValue2;
						  
						  WidgetResizeAnimation tempAnimation = new WidgetResizeAnimation(widget, percentValue, 0, percentValue2, 0);
						  tempAnimation.setDuration(duration);
						  tempAnimation.setStartOffset(startOffset);
						  tempAnimation.setPairedInterpolator(interpolator);
						  animation.add(tempAnimation);
						  konywidgetAnimations.add(animation);
						  
					  } else if(propertyType1 == 3){// vertical translation
						  propertyValue = ((float) currentStepValue / 100.0f) * (parentHeight);
						  percentValue = (int)propertyValue+scrollOffset;
						  
						  float propertyValue2 = ((float) nextStepValue / 100.0f) * (parentHeight);
						  int percentValue2 = (int)propertyValue2+scrollOffset;
						  
						  InterpolatedTranslateAnimation tempAnimation = new InterpolatedTranslateAnimation(0.0f, 0.0f,  percentValue, percentValue2);
						  tempAnimation.setDuration(duration);
						  tempAnimation.setStartOffset(startOffset);
						  tempAnimation.setPairedInterpolator(interpolator);						  
						  animation.add(tempAnimation); 
						  konywidgetAnimations.add(animation); 
													  
					  } else if(propertyType1 == 4){// horizontal translation
						  propertyValue = ((float) currentStepValue / 100.0f) * (parentWidth);
						  percentValue = (int)propertyValue+scrollOffset;
						  
						  float propertyValue2 = ((float) nextStepValue / 100.0f) * (parentWidth);
						  int percentValue2 = (int)propertyValue2+scrollOffset;
						  
						  InterpolatedTranslateAnimation tempAnimation= new InterpolatedTranslateAnimation(percentValue, percentValue2,  0.0f, 0.0f);
						  tempAnimation.setDuration(duration);
						  tempAnimation.setStartOffset(startOffset);
						  tempAnimation.setPairedInterpolator(interpolator);
						  animation.add(tempAnimation);
						  konywidgetAnimations.add(animation);
						  
					  } else if(propertyType1 == 2){// weight
						  propertyValue = ((float) currentStepValue / 100.0f) * (widget.getWeight());
						  percentValue = (int)propertyValue;
												  
						  float propertyValue2 = ((float) nextStepValue / 100.0f) * (widget.getWeight());
						  int percentValue2 = (int)propertyValue2;
						  
						  WeightAnimation tempAnimation = new WeightAnimation(widget, percentValue, percentValue2);
						  tempAnimation.setDuration(duration);
						  tempAnimation.setStartOffset(startOffset);
						  tempAnimation.setPairedInterpolator(interpolator);
						  animation.add(tempAnimation);
						  konywidgetAnimations.add(animation);
					  } else if(propertyType1 == 5){// vertical translation relative to the original height
						  propertyValue = ((float) currentStepValue / 100.0f) * (parentHeight);
						  percentValue = (int)propertyValue+scrollOffset-originalHeight;
						  
						  float propertyValue2 = ((float) nextStepValue / 100.0f) * (parentHeight);
						  int percentValue2 = (int)propertyValue2+scrollOffset-originalHeight;
						  
						  InterpolatedTranslateAnimation tempAnimation = new InterpolatedTranslateAnimation(0, 0, percentValue,  percentValue2);
						  tempAnimation.setDuration(duration);
						  tempAnimation.setStartOffset(startOffset);
						  tempAnimation.setPairedInterpolator(interpolator);
						  animation.add(tempAnimation);
						  konywidgetAnimations.add(animation);

					  } else if(propertyType1 == 6){// horizontal translation relative to the original width
						  propertyValue = ((float) currentStepValue / 100.0f) * (parentWidth);
						  percentValue = (int)propertyValue+scrollOffset-originalWidth;
						  
						  float propertyValue2 = ((float) nextStepValue / 100.0f) * (parentWidth);
						  int percentValue2 = (int)propertyValue2+scrollOffset-originalWidth;
						  
						  InterpolatedTranslateAnimation tempAnimation= new InterpolatedTranslateAnimation(percentValue, percentValue2,  0, 0);
						  tempAnimation.setDuration(duration);
						  tempAnimation.setStartOffset(startOffset);
						  tempAnimation.setPairedInterpolator(interpolator);
						  animation.add(tempAnimation);
						  konywidgetAnimations.add(animation);
						  } else if(propertyType1 == 9) {// horizontal translation
							  
							  propertyValue = ((float) currentStepValue / 100.0f) * (parentWidth);
							  percentValue = (int)propertyValue+scrollOffset;
							  
							  float propertyValue2 = ((float) nextStepValue / 100.0f) * (parentWidth);
							  int percentValue2 = (int)propertyValue2+scrollOffset;
							  
							  InterpolatedTranslateAnimation tempAnimation= new InterpolatedTranslateAnimation(percentValue, percentValue2,  0, 0);
							  tempAnimation.setDuration(duration);
							  tempAnimation.setStartOffset(startOffset);
							  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
							  
						  } else if(propertyType1 == 10) {// vertical translation
							  
							  propertyValue = ((float) currentStepValue / 100.0f) * (parentHeight);
							  percentValue = (int)propertyValue+scrollOffset;
							  
							  float propertyValue2 = ((float) nextStepValue / 100.0f) * (parentHeight);
							  int percentValue2 = (int)propertyValue2+scrollOffset;
							  
							  InterpolatedTranslateAnimation tempAnimation= new InterpolatedTranslateAnimation(0, 0,  percentValue, percentValue2);
							  tempAnimation.setDuration(duration);
							  tempAnimation.setStartOffset(startOffset);
							  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
							  
						  } else if(propertyType1 == 15) {// rotation about the x axis
							  percentValue = (int)currentStepValue;
							  int percentValue2 = (int)nextStepValue;
							  int alphaType = Rotate3dAnimation.DEFAULT_FLAG;
							  
							  Rotate3dAnimation tempAnimation= new Rotate3dAnimation(animatedView, percentValue,  percentValue2,-1,-1,0);
							  tempAnimation.setDuration(duration);
					    	  tempAnimation.setStartOffset(startOffset);
					    	  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
						  } else if(propertyType1 == 16) {// rotation about the y axis
							  percentValue = (int)currentStepValue;
							  int percentValue2 = (int)nextStepValue;
							  int alphaType = Rotate3dAnimation.DEFAULT_FLAG;
							  
							  Rotate3dAnimation tempAnimation= new Rotate3dAnimation(animatedView, percentValue,  percentValue2,-1,-1,1);
							  tempAnimation.setDuration(duration);
					    	  tempAnimation.setStartOffset(startOffset);
					    	  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
						  } else if(propertyType1 == 12){// scale x
							  percentValue = (int)currentStepValue;
							  int percentValue2 = (int)nextStepValue;
							  float pivotX = originalWidth/2;
							  float pivotY = originalHeight/2;
							  ScaleAnimation tempAnimation= new ScaleAnimation(percentValue, percentValue2, 1, 1,pivotX,pivotY);
							  tempAnimation.setDuration(duration);
							  tempAnimation.setStartOffset(startOffset);
							  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
						  } else if(propertyType1 == 13){// scale y
							  percentValue = (int)currentStepValue;
							  int percentValue2 = (int)nextStepValue;
							  float pivotX = originalWidth/2;
							  float pivotY = originalHeight/2;
							  ScaleAnimation tempAnimation= new ScaleAnimation(1, 1,  percentValue, percentValue2,pivotX,pivotY);
							  tempAnimation.setDuration(duration);
							  tempAnimation.setStartOffset(startOffset);
							  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
						  } else if(propertyType1 == 18){// skew
							  percentValue = (int)currentStepValue;
							  int percentValue2 = (int)nextStepValue;
							  int skewType = SkewAnimation.SKEW_HORIZONTAL;
							  SkewAnimation tempAnimation= new SkewAnimation(percentValue, percentValue2, -1,-1,0); 
							  tempAnimation.setDuration(duration);
							  tempAnimation.setStartOffset(startOffset);
							  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
						  } else if(propertyType1 == 19){// skew
							  percentValue = (int)currentStepValue;
							  int percentValue2 = (int)nextStepValue;
							  int skewType = SkewAnimation.SKEW_HORIZONTAL;
							  SkewAnimation tempAnimation= new SkewAnimation(percentValue,  percentValue2, -1,-1,1); 
							  tempAnimation.setDuration(duration);
							  tempAnimation.setStartOffset(startOffset);
							  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
						  } else if(propertyType1 == 20){// visibility
							  percentValue = (int)currentStepValue;
							  int percentValue2 = (int)nextStepValue;
							  VisibilityAnimation tempAnimation= new VisibilityAnimation(widget, percentValue2);
							  tempAnimation.setDuration(duration);
							  tempAnimation.setStartOffset(startOffset);
							  tempAnimation.setPairedInterpolator(interpolator);
							  animation.add(tempAnimation);
							  konywidgetAnimations.add(animation);
						  }	
			}
		}
	}
    
    /**
     * Writes one keyframe of each timeline straight onto the widget with no animation: index 0
     * picks the last keyframe and index 1 the first. Only height, width, weight, the translation
     * types 3 to 6 and visibility are applied; other types are ignored.
     */
    private void applyStepValues(SparseArray<TreeMap<Float, SparseArray<LengthValue>>> animationMap, int index){
    	for(int animationCount = 0; animationCount < animationMap.size(); animationCount++){
			int property = animationMap.keyAt(animationCount);
			TreeMap<Float,SparseArray<LengthValue>>  propertyStructure = animationMap.get(property);
			
	    	float propertyValue;
			int percentValue;
			
			// A property with an empty timeline has no keyframe to pick and is skipped.
			if(propertyStructure.size() == 0) continue;
			
			//get the last or first step value list to apply to the view
			float step = 0;
			Object[] stepArray = propertyStructure.keySet().toArray();
			if(index == 0){
				step = (Float)stepArray[stepArray.length-1];
			} else if(index == 1){
				step = (Float)stepArray[0];
			}

			SparseArray<LengthValue> propertyStructureList = propertyStructure.get(step);
			
			
			//loop through all Properties to get the property and apply it instantly to the view
			for(int iPropertyStructureIndex=0; iPropertyStructureIndex < propertyStructureList.size(); iPropertyStructureIndex++){
				
				int indexKey = propertyStructureList.keyAt(iPropertyStructureIndex);
				LengthValue object = (LengthValue) propertyStructureList.get(indexKey);
				
				// Null entries in the sparse array are skipped.
				if(object != null){
					float stepValue = object.numericValue;
						
						// Dispatch here uses the outer map key, not the entry's property field.
						if(property == 0){// height
							propertyValue = ((float) stepValue / 100.0f) * (parentHeight);					  
							percentValue = (int)propertyValue;
							widget.setHeight(percentValue);
						  					  
						} else if(property == 1){// width
							propertyValue = ((float) stepValue / 100.0f) * (parentWidth);
							percentValue = (int)propertyValue;	
							widget.setWidth(percentValue);
						  
						} else if(property == 3){ 
							propertyValue = (float) ((float) stepValue / 100.0f) * (parentHeight);
							percentValue = (int)propertyValue;
							// Scrolling the view's content by a negative amount shows it moved
							// down or right, which mimics a translation; the other axis keeps its
							// current scroll.
							animatedView.scrollTo(animatedView.getScrollX(), -percentValue);
													  
						} else if(property == 4){ 
							propertyValue = (float) ((float) stepValue / 100.0f) * (parentWidth);
							percentValue = (int)propertyValue;
							animatedView.scrollTo(-percentValue, animatedView.getScrollY());
															  
						} else if(property == 2){// weight
							// The weight is scaled relative to the current weight, so applying
							// value 50 twice leaves a quarter of the starting weight.
							propertyValue = (stepValue / 100.0f) * (widget.getWeight());
							widget.setWeight(propertyValue);						  
						  					  
						} else if(property == 5){
							propertyValue = (float) ((float) stepValue / 100.0f) * (parentHeight);
							percentValue = (int)propertyValue;
							// With value 25, parentHeight 800 and originalHeight 100, the scroll
							// target is y = -200 - 100 = -300.
							animatedView.scrollTo(animatedView.getScrollX(), -percentValue-originalHeight);
					  
						} else if(property == 6){
							propertyValue = (float) ((float) stepValue / 100.0f) * (parentWidth);
							percentValue = (int)propertyValue;
							animatedView.scrollTo(-percentValue-originalWidth, animatedView.getScrollY());
					  
						} else if(property == 20){// visibility
							percentValue = (int)stepValue;
							widget.setVisible(percentValue);
						}
						
						
				}
			}
	    		  
		}
    }
    
    /**
     * Puts back the size, scroll and weight captured by the last applyAnimation, undoing what the
     * animations and applyStepValues changed.
     */
    final void restoreOriginalSize() {
		widget.setHeight(new Integer(originalHeight).intValue());
		widget.setWidth(new Integer(originalWidth).intValue());
		// The first call zeroes the vertical scroll and the second the horizontal one, leaving the
		// content at (0, 0).
		animatedView.scrollTo(animatedView.getScrollX(), 0);
    	animatedView.scrollTo(0, animatedView.getScrollY());
		widget.setWeight(new Float(originalWeight).floatValue());

	}
    
    /**
     * Restores the original size only when the snapshot was larger than the parent in either
     * dimension.
     */
    final void restoreIfOversized() {
    	if(originalWidth > parentWidth || originalHeight > parentHeight){
    		restoreOriginalSize();
    	}
    }
    
    
    /**
     * Starts the set at the given index on the view and attaches a listener that carries the
     * index, the sets, the view and the direction. Indexes follow SparseArray key order, which is
     * ascending duration.
     */
    void playAnimationStep(final View view, final SparseArray<AnimationSet> arrayAnimationSet, final int currentAnimation, final boolean isReverse){
    	if(isReverse == true){
    		
    		// In reverse the index counts down, so a negative value means every set has been
    		// played.
    		if(currentAnimation < 0){
    			return;
    		}
    		
    		int step = arrayAnimationSet.keyAt(currentAnimation);
			AnimationSet animationSet = arrayAnimationSet.get(step);
			
			List<Animation> animationList = ((AnimationSet)animationSet).getAnimations();
			for (Animation animation : animationList) {

				// Every animation in a set must implement AnimationSpec; reverse play uses its
				// enter interpolator and forward play its exit interpolator.
				Interpolator interpolator = ((AnimationSpec)animation).getEnterInterpolator();
				animation.setInterpolator(interpolator);     				
			}
			
			view.startAnimation(animationSet);
			
			animationSet.setAnimationListener(new ReverseAnimationListener(this, currentAnimation, arrayAnimationSet, view, isReverse));
    		
    	}else {
			// Forward play ends once the index runs past the last set.
			if(arrayAnimationSet.size()<= currentAnimation){
				return;
			}

			//get the animation set to apply
			int step = arrayAnimationSet.keyAt(currentAnimation);
			AnimationSet animationSet = arrayAnimationSet.get(step);
			List<Animation> animationList = ((AnimationSet)animationSet).getAnimations();
			for (Animation animation : animationList) {

				Interpolator interpolator = ((AnimationSpec)animation).getExitInterpolator();
				animation.setInterpolator(interpolator);
				
			}
			
			
	    	view.startAnimation(animationSet);
	    	animationSet.setAnimationListener(new ForwardAnimationListener(this, currentAnimation, view, arrayAnimationSet, isReverse));
    	}
    }
    
    
    /**
     * Entry point: reads config and callbacks, builds every animation, groups them by duration and
     * schedules the first set after delay2 ms. An empty map does nothing, not even callback setup.
     */
    @Override
    public void applyAnimation(SparseArray<TreeMap<Float, SparseArray<LengthValue>>> animationMap, boolean forward, Object animConfig, Object animCallbacks) {

    	if (animationMap.size() <= 0) return;

		// Measured sizes are 0 before layout, which would make every percent-based value 0.
		parentHeight = widget.getParent().getWidget().getMeasuredHeight();
		parentWidth  = widget.getParent().getWidget().getMeasuredWidth();
    	animatedView = widget.getWidget();
		originalHeight = animatedView.getMeasuredHeight();
		originalWidth = animatedView.getMeasuredWidth();
		originalWeight = widget.getWeight();
		// Defaults: 2000 ms, one iteration, forward, no delay, fill mode 0; config entries below
		// override them.
		duration2 = 2000;
		iterationCount = 1;
		direction = 0;
		delay2 = 0;
		fillMode2 = 0;
    	animationMap2 = animationMap;
    	startCallback = null;
    	endCallback = null;
    	
    	// The callbacks table may omit any event; its getTable then returns LuaNil.nil, which the
    	// invoke methods skip.
    	if (animCallbacks != LuaNil.nil) {
    		endCallback = ((LuaTable)animCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
    		startCallback = ((LuaTable)animCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
    		iterationEndCallback = ((LuaTable)animCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
    	}

    	if (animConfig != LuaNil.nil) {
    		Object animationvalue;
    		if ((animationvalue = ((LuaTable)animConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION)) != LuaNil.nil){
    			// Script numbers arrive as Double and intValue truncates, so 1500.9 becomes 1500
    			// ms.
    			duration2 = ((Double)animationvalue).intValue();
    		}

    		if ((animationvalue = ((LuaTable)animConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY)) != LuaNil.nil){
    			delay2 = ((Double)animationvalue).intValue();
    		}

    		if ((animationvalue = ((LuaTable)animConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE)) != LuaNil.nil){
    			fillMode2 = ((Double)animationvalue).intValue();
    		}
    		
    		
    		if ((animationvalue = ((LuaTable)animConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION)) != LuaNil.nil){
    			direction = ((Double)animationvalue).intValue();
    		}

    		if ((animationvalue = ((LuaTable)animConfig).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT)) != LuaNil.nil){
    			iterationCount = ((Double)animationvalue).intValue();
    			// A count of 0 means repeat without end, so the end and iteration-end events are
    			// dropped, since they would never be reached.
    			if (iterationCount == 0) {
    				iterationCount = Integer.MAX_VALUE;
    				// no event callbacks for infinite iterations
    				endCallback = iterationEndCallback = null;
    			}
    		}
    		    		
    	}

    	
    	
    	//loop through the animation structure to get each individual animation to apply
		ArrayList<AnimationGroup> luawidgetAnimations = new ArrayList<>();
		ArrayList<AnimationGroup> konywidgetAnimations = new ArrayList<>();
		// Each entry maps one property key to its keyframe timeline; all resulting animations go
		// into one shared list.
		for(int animationCount = 0; animationCount < animationMap.size(); animationCount++){
			int property = animationMap.keyAt(animationCount);
			TreeMap<Float,SparseArray<LengthValue>>  propertyStructure = animationMap.get(property);
				buildTransitionAnimations((TreeMap)propertyStructure, property, luawidgetAnimations, konywidgetAnimations);
		}
		
		if (konywidgetAnimations.size() > 0) {

			// Sets keyed by duration in ms; animations of equal length share one set.
			final SparseArray<AnimationSet> arrayWidgetAnimationSet = new SparseArray<AnimationSet>();
			
			// group the animations into sets keyed by their duration
			for(int animCount = 0; animCount < konywidgetAnimations.size(); animCount++){
				AnimationGroup animation = (AnimationGroup)konywidgetAnimations.get(animCount);
				AnimationSpec animationType = animation.getSpec();
	    		
	    		// indexOfKey returns a negative value when no set has this duration yet.
	    		int key = arrayWidgetAnimationSet.indexOfKey((int)animationType.getDuration());
	    		AnimationSet set;
	    		if (key < 0){
	    			// false keeps each child's own interpolator, which playAnimationStep assigns
	    			// child by child.
	    			set = new AnimationSet(false);
	    			arrayWidgetAnimationSet.put((int)animationType.getDuration(), set);
	    		}
	    		else{
	    			int keyValue = arrayWidgetAnimationSet.keyAt(key);
	    			set = arrayWidgetAnimationSet.get(keyValue);
	    		}
	    		
				if (set != null){
					// The set carries the duration and the child's own value is zeroed, so the
					// set's duration applies to its children.
					set.setDuration((int)animationType.getDuration());
					animationType.setDuration(0);
					set.addAnimation(animationType.getAnimation());
				}
			}
			
			// Posting on the view delays the start by delay2 ms and runs it on the view's UI
			// thread.
			animatedView.postDelayed(new Runnable(){
				public void run() {
					// directions 1 and 3 start from the last set and play backwards
					if (direction == 1 ||
							direction == 3) {
						playAnimationStep(widget.getWidget(), arrayWidgetAnimationSet, arrayWidgetAnimationSet.size() - 1, true);
					} else {
						playAnimationStep(widget.getWidget(), arrayWidgetAnimationSet, 0, false);
					}
				}
			}, delay2);
		}

    }
}
