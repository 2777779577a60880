/*
 * Runs keyframe animations on a Lua-scripted widget's layout and style properties with Android's
 * property animation classes. applyAnimations reads timing options and event callbacks from Lua
 * tables and saves the widget's current state. It then turns the animation map (location →
 * percentage → property structures) into Keyframe lists grouped by property name and hands them to
 * one ObjectAnimator that targets the widget. On each frame, KeyframeEvaluator eases and
 * interpolates between neighbouring property structures and writes the result straight to the
 * widget, and an update listener re-applies layout params. When the animator ends, or
 * cleanAnimations stops it early, fill mode and direction decide whether the saved state is
 * restored or a start or end step is applied.
 */
package com.solvavo.animation;

import app.bridge.InvertedInterpolator;
import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.LuaCollectionView;
import com.solvavo.api.ui.flex.FlexUtil;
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

public class CSSObjectAnimators extends CSSAnimation 
{
	private static final String TAG = "CSSObjectAnimators";
	/**
	 * The live animator, or null when nothing could be animated or after cleanAnimations; the
	 * listeners, the delayed start runnable and isAnimationPlaying all read it, and setAnimator
	 * can replace it.
	 */
	public ValueAnimator animator = null;
	/**
	 * Set by cleanAnimations so that onAnimationEnd, which cancel() also triggers, skips applying
	 * the end state and posting the end notification.
	 */
	private boolean cancelled = false;
	/**
	 * Flex layout values captured by saveWidgetState with the -1L flag and written back with the
	 * same flag by restoreFlexValues.
	 */
	private Object savedFlexWidth,savedFlexHeight,savedFlexTop,savedFlexLeft,savedFlexBottom,savedFlexRight,savedFlexMaxWidth,savedFlexMinWidth;
	private Object savedFlexMaxHeight,savedFlexMinHeight;
	private float savedOpacity;
	private Object savedAnchorPoint;
	/**
	 * These start as LuaNil.nil, and restoreFlexValues writes a style value back only when it is
	 * no longer nil or the matching property is animated.
	 */
	private Object savedBorderWidth = LuaNil.nil;
	private Object savedGradientBorder = LuaNil.nil;
	private Object savedTransform;
	/**
	 * Holds either the gradient LuaTable or the ARGB int converted from an RGBA string, and
	 * restoreFlexValues picks the setter by which of the two it is.
	 */
	private Object savedBackgroundColor = LuaNil.nil;
	private Object savedBorderColor = LuaNil.nil;
	private Object savedCornerRadius = LuaNil.nil;
	private Object savedFlexCenterX, savedFlexCenterY;
	private float savedZIndex;
	/**
	 * Camera distance endpoints filled by prepareTransform from the from and to transforms, and
	 * interpolated linearly each frame.
	 */
	private float savedCameraDistance, targetCameraDistance;
	/**
	 * Raw attribute values read by loadWidgetTables at animation start and written back unchanged
	 * by restoreWidgetTables when fill mode is 1.
	 */
	private Object widthTable,heightTable,topTable,leftTable,bottomTable,rightTable,minHeightTable,maxHeightTable,minWidthTable, maxWidthTable, centerXTable, centerYTable, opacityTable, transformTable, backgroundColorTable, zIndexTable, anchorPointTable, borderWidthTable, gradientBorderTable, borderColorTable, cornerRadiusTable;
	
	public boolean isActive = true;
	/**
	 * Transform endpoints rewritten by prepareTransform on every evaluated frame, because the
	 * active keyframe pair changes from segment to segment.
	 */
	public float startDegrees = 0;
	public float endDegrees = 0;
	public float startScaleX = 1;
	public float startScaleY = 1;
	public float endScaleX = 1;
	public float endScaleY = 1;	
	public float startTranslateX = 0;
	public float startTranslateY = 0;
	public float startRotateX = 0;
	public float startRotateY = 0;
	public float startRotateZ = 0;
	public float endTranslateX = 0;
	public float endTranslateY = 0;
	public float endRotateX = 0;
	public float endRotateY = 0;
	public float endRotateZ = 0;
	/**
	 * Created once, on the first transform frame, and then reused as the single object passed to
	 * setTransform for every later frame.
	 */
	public KonyTransform transformState = null;
	
	static
	{
		try {
			// Loads a class by name when this class is initialized; if the class is absent, the
			// error is swallowed so initialization still succeeds.
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
			//do nothing
		}
	}
	
	/**
	 * Only stores the widget; the view, the parent size and the saved state are resolved later in
	 * applyAnimations.
	 */
	public CSSObjectAnimators (LuaWidget widget)
	{
		this.mLuaWidget = widget;
	}
	
	/**
	 * Builds and optionally starts the animator. A null map plays an empty animator only to
	 * deliver the end notification, and an empty map does nothing. Otherwise, state is saved
	 * before any property changes, timing is parsed from seconds to milliseconds, and keyframes
	 * are built per location. The animator is configured only when at least one fill holder
	 * exists. Listeners then apply start and end states and raise the Lua callbacks.
	 */
	@Override
	public void applyAnimations(SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> animationMap, boolean tostart, Object animationTable, Object eventTable) 
	{
		if(animationMap == null)
		{
			mViewWidget = mLuaWidget.getWidget();
			// With no property holders the animator changes nothing; its only purpose is the end
			// listener below.
			animator = ObjectAnimator.ofPropertyValuesHolder(mViewWidget);
			animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) 
				{
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) 
				{
				}
				
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					if(mViewWidget!=null)
					{
						// Posting runs onWidgetAnimationEnd on the view's message queue after the
						// current animator callback returns, not from inside it.
						mViewWidget.post( new Runnable() 
						{									
							@Override
							public void run() 
							{
								mLuaWidget.onWidgetAnimationEnd();
							}
						});
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) 
				{
				}
			});
			animator.start();
			return;
		}
		else if(animationMap.size() <= 0)
		{
			return;
		}
		
		// Both branches read the parent's measured size; if the view, the parent or the parent's
		// view is missing, mParentHeight and mParentWidth keep their earlier values.
		if(mLuaWidget.isParentTypeFlex())
		{
			mViewWidget = mLuaWidget.getWidget();
			if(mViewWidget != null && mLuaWidget.getParent()!=null && mLuaWidget.getParent().getWidget()!=null)
			{
				mParentHeight = mLuaWidget.getParent().getWidget().getMeasuredHeight();
				mParentWidth = mLuaWidget.getParent().getWidget().getMeasuredWidth();
			}
		}
		else
		{
			mViewWidget = mLuaWidget.getWidget();
			if(mViewWidget != null && mLuaWidget.getParent()!=null && mLuaWidget.getParent().getWidget()!=null)
			{
				mParentHeight = mLuaWidget.getParent().getWidget().getMeasuredHeight();
				mParentWidth = mLuaWidget.getParent().getWidget().getMeasuredWidth();
			}
		}
		
		// Stored in the shared field because the listeners, the delayed runnable and
		// cleanAnimations read the map after this method has returned.
		this.animationMap = animationMap;
		
		//save initial state of view
		saveWidgetState();
		
		// The tables captured here are written back only in fill mode 1, after the saved flex and
		// style values have been restored.
		loadWidgetTables();
		
		if(mViewWidget != null)
		{
			// The measured size is read before any frame runs, so it reflects the widget as laid
			// out before the animation.
			mOriginalWidth = mViewWidget.getMeasuredWidth();
			mOriginalHeight = mViewWidget.getMeasuredHeight();
		}
		//Apply animation properties
		//default values

		animationDuration = 0;
		// The default of -1 means the count was not given: no repeat count is set, so the animator
		// keeps its own default and plays once.
		animationIterationCount = -1;
		animationDirection = 0;
		animationDelay = 0;
		// The default fill mode 3 makes applyEndState restore the saved state when the animation
		// finishes.
		animationFillMode = 3;
		startcallback = null;
		endcallback = null;
		iterationcallback = null;
		
		if(animationTable != LuaNil.nil)
		{
			Object durationObject,iterationCountObject,delayObject,fillModeObject,directionObject;
			LuaTable animTable = (LuaTable) animationTable;
			durationObject = animTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
			if(durationObject != LuaNil.nil)
			{
				Double durationValue = (Double) CommonUtil.getConvertedParamValue(durationObject, 1);
				if(durationValue != null)
				{
					// Seconds become whole milliseconds by truncation: 1.5 gives 1500 and 0.0255
					// gives 25.
					animationDuration = (int) (durationValue.floatValue() * 1000);
				}
				if(animationDuration < 0)
				{
					animationDuration = 0;
				}
			}
			delayObject = animTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
			if(delayObject != LuaNil.nil)
			{
				Double delayValue = (Double) CommonUtil.getConvertedParamValue(delayObject, 1);
				if(delayValue != null)
				{
					animationDelay = (int) (delayValue.floatValue() * 1000);
				}
				if(animationDelay < 0)
				{
					animationDelay = 0;
				}
			}
			fillModeObject = animTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
			if(fillModeObject != LuaNil.nil)
			{
				Double fillModeValue = (Double) CommonUtil.getConvertedParamValue(fillModeObject, 1);
				if(fillModeValue != null)
				{
					// Fill modes 1 and 2 apply a step before the start; at the end, 3 and 1
					// restore the saved state while 0 and 2 hold an end step.
					animationFillMode = (int) fillModeValue.floatValue();
				}
			}
			directionObject = animTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
			if(directionObject != LuaNil.nil)
			{
				Double directionValue = (Double) CommonUtil.getConvertedParamValue(directionObject, 1);
				if(directionValue != null)
				{
					// Direction values 1 and 3 get the inverted interpolator, and 2 and 3 get
					// reverse repeat mode; 0 is plain forward.
					animationDirection = (int) directionValue.floatValue();
				}
			}
			iterationCountObject = animTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
			if(iterationCountObject != LuaNil.nil)
			{
				Double iterationCountValue = (Double) CommonUtil.getConvertedParamValue(iterationCountObject, 1);
				if(iterationCountValue != null)
				{
					// Truncated to an int, so 2.7 gives 2; a negative value given by the script is
					// then forced to 1.
					animationIterationCount = (int) iterationCountValue.floatValue();
				}
				if(animationIterationCount < 0)
				{
					animationIterationCount = 1;
				}
			}
		}
		// Any of the three callbacks may come back as LuaNil.nil; every use checks for both null
		// and nil.
		if(eventTable != null && eventTable != LuaNil.nil)
		{
			LuaTable eventHandlerTable = (LuaTable) eventTable;
			endcallback = eventHandlerTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
			startcallback = eventHandlerTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
			iterationcallback = eventHandlerTable.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
		}
		
		// Build keyframes for each property
		ArrayList<PropertyValuesHolder> arrList = new ArrayList<PropertyValuesHolder>();
		// Holders are split by the isFill flag, and only fillArrList is handed to the animator
		// below.
		ArrayList<PropertyValuesHolder> fillArrList = new ArrayList<PropertyValuesHolder>(); 
		
		// Each location key owns its own percentage tree, so keyframes are built independently per
		// location and all their holders are collected into the same lists.
		for(int mapIndex = 0; mapIndex < animationMap.size(); ++mapIndex)
		{
			int location = animationMap.keyAt(mapIndex);
			TreeMap<Float, SparseArray<PropertyStructure>> treeMap = animationMap.get(location);
			buildKeyframes(treeMap, location, arrList, fillArrList);
		}
		
		PropertyValuesHolder[] pValuesItem = new PropertyValuesHolder[fillArrList.size()];
		fillArrList.toArray(pValuesItem);
		
		animator = null;
		
		// With no fill holders the animator stays null, and the method returns without starting
		// anything.
		if(pValuesItem.length > 0)
		{
			animator = ObjectAnimator.ofPropertyValuesHolder(mLuaWidget, pValuesItem);
			// Count 0 repeats forever; a count n above zero means n plays, so 3 gives repeat count
			// 2.
			if (animationIterationCount == 0) 
			{
				animator.setRepeatCount(ValueAnimator.INFINITE);
			} 
			else if (animationIterationCount > 0) 
			{
				animator.setRepeatCount(animationIterationCount - 1);
			}
			if (animationDirection == 1) 
			{
				// Direction 1 is played backwards by the inverted interpolator set below.
			}
			// REVERSE runs every second play backwards, and direction 3 also gets the inverted
			// interpolator for the first pass.
			if (animationDirection == 2 || animationDirection == 3)
			{
				animator.setRepeatMode(ValueAnimator.REVERSE);
			}
			// The delay is set on the animator and also drives the separate delayed runnable
			// below, which applies the start state and raises the start callback.
			animator.setStartDelay(animationDelay);
		} 
		if(animator == null)								//nothing could be animated
		{
			return;
		}
		// The duration is in milliseconds; zero is allowed and ends the animation right after it
		// starts.
		animator.setDuration(animationDuration);
		
		// Easing between keyframes is applied separately inside KeyframeEvaluator from each
		// keyframe's userData; this interpolator only shapes overall time.
		if (animationDirection == 1 || animationDirection == 3) 
		{
			animator.setInterpolator(new InvertedInterpolator());
		} 
		else 
		{
			animator.setInterpolator(new LinearInterpolator());
		}
		
		// Update widget layout on every animation frame
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation) 
			{
				// Flex setters called by the evaluator only change stored values, and this call
				// pushes them into the view's layout params every frame.
				mLuaWidget.setWidgetParams();
			}
		});
		
		animator.addListener(new Animator.AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) 
			{
				// With a delay, the start fill and callback come from the postDelayed runnable
				// instead, so they are not raised twice.
				if(animationDelay == 0)
				{
					if (mViewWidget!= null) 
				    {
						applyFillStateForStep(animationMap, ANIMATION_START_STATE);
					}
					
					if (startcallback != null && startcallback != LuaNil.nil) 
					{
				    	raiseLuaAnimationCallback(startcallback, animationDelay);
				    }
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) 
			{
				if (iterationcallback != null && iterationcallback != LuaNil.nil) 
				{
					// The callback gets this animator object as its only argument; any exception
					// is logged at level 2 and swallowed so a failing script does not stop the
					// animation.
					try {
						((Function) iterationcallback).execute(new Object[] {CSSObjectAnimators.this });
					} catch (Exception e) {
						KonyApplication.getKonyLoggerInstance().log(2, TAG, Log
								.getStackTraceString(e));
					}
				}
			}
			
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				// After an early end in cleanAnimations the end state has already been applied (toend)
				// or is not wanted, so only the end callback still runs.
				if (!cancelled)
				{
					// Applies the end state chosen by fill mode and direction, then posts the
					// widget's end notification.
					applyEndState(animationMap);
					if (mViewWidget != null)
					{
						mViewWidget.post(new Runnable() 
						{
							
							@Override
							public void run() 
							{
								mLuaWidget.onWidgetAnimationEnd();
							}
						});
					}					
				}
				// Runs even after cleanAnimations has set cancelled.
				if (endcallback != null && endcallback != LuaNil.nil) 
				{
					// The time passed is delay plus duration times count, so a 500 ms delay, 1000
					// ms duration and count 2 give 2500.
					raiseLuaAnimationCallback(endcallback, animationDelay + (animationDuration * animationIterationCount));
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) 
			{
			}
			
		});
		// With a positive delay, the start fill is applied at once so the widget shows it during
		// the wait, and the start callback comes after the delay.
		if(animationDelay > 0)
		{
			applyFillStateForStep(animationMap, ANIMATION_START_STATE);
			if(mViewWidget != null)
			{
				mViewWidget.postDelayed(new Runnable() {
					
		            public void run()
		            {
		            	// cleanAnimations nulls the animator, so a runnable that fires after
		            	// cleanup does nothing; cleanAnimations itself applies the start state in
		            	// that case.
		            	if(animator == null)
						{
							return;
						}
		            	applyStartStateAndCallback();
		            }
		          
		        }, animationDelay);
			}
		}
		
		// When tostart is false the configured animator is only kept, and callers can reach it
		// through getAnimation.
		if(tostart)
		{
			animator.start();
		}
		// The holders already live inside the animator, so only the temporary lists are emptied.
		arrList.clear();
		fillArrList.clear();
	}
	
	/**
	 * Shared by the delayed runnable and by cleanAnimations, which calls it when an animator is
	 * stopped during its start delay.
	 */
	private void applyStartStateAndCallback()
	{
		applyFillStateForStep(animationMap, ANIMATION_START_STATE);
		if (startcallback != null && startcallback != LuaNil.nil) 
		{
	    	raiseLuaAnimationCallback(startcallback, animationDelay);
	    }
	}
	
	/**
	 * Stops the current animation. A started but not yet running animator is still in its start
	 * delay, so the start state and callback are applied here. With toend the end state is applied
	 * before cancelling.
	 */
	@Override
	public void cleanAnimations(boolean toend) 
	{
		if(animationDelay > 0 && animator != null && animator.isStarted() && !animator.isRunning())	//the delayed start runnable does not run once the animator is cleared,
		{																//so apply the start state here
			applyStartStateAndCallback();
		}
		if (toend) 
		{
			// Set even when no animator exists, so any end callback that comes later skips the end
			// state that was just applied.
			cancelled = toend;
			if (animationMap != null && animationMap.size() > 0) 
			{
				applyEndState(animationMap);
			}			
		}
		if (animator != null)
		{
			// Without toend the widget stays where the animation stopped: onAnimationEnd, which
			// cancel() triggers, must not apply the end state either.
			cancelled = true;
			animator.cancel();
			animator = null;
		}
	}

	@Override
	public Object getAnimation() 
	{
		// Null when nothing could be animated, and also after cleanAnimations.
		return animator;
	}

	@Override
	public boolean isAnimationPlaying() 
	{
		// False during the start delay, because an animator reports running only after its delay
		// has passed.
		return animator != null && animator.isRunning();
	}

	@Override
	public void setAnimator(Object animator) 
	{
		// The argument must be a ValueAnimator or null; any other type throws ClassCastException.
		this.animator = (ValueAnimator) animator;
	}
	
	/**
	 * Interpolates each transform component linearly from its start to its end value. Rotation
	 * takes the shorter way round the circle, and camera distance moves from the saved value to
	 * the target. The result is pushed to the widget through the shared transformState object.
	 */
	private void applyTransformInterpolation(boolean reverseAnim,
			float fraction)
	{
		transformState.scaleX =  startScaleX + ((endScaleX - startScaleX) * fraction);
		transformState.scaleY =  startScaleY + ((endScaleY - startScaleY) * fraction);
		transformState.translateX =  startTranslateX + ((endTranslateX - startTranslateX) * fraction);
		transformState.translateY =  startTranslateY + ((endTranslateY - startTranslateY) * fraction);
	
		
		// A gap over 180 degrees is wrapped: from 350 to 10 the gap -340 becomes +20, so the
		// midpoint is 360; from 10 to 350 it becomes -20, so the midpoint is 0.
		float diffDeg = (endDegrees - startDegrees);
		if (diffDeg > 180) {
		                        diffDeg = -(360-diffDeg);
		}else if (diffDeg < -180){
		                        diffDeg += 360;
		}   
		transformState.degrees =  startDegrees + ((diffDeg) * fraction);
		
		transformState.xDegree = startRotateX + ((endRotateX - startRotateX) * fraction);
		transformState.yDegree = startRotateY + ((endRotateY - startRotateY) * fraction);
		transformState.zDegree = startRotateZ + ((endRotateZ - startRotateZ) * fraction);
		transformState.cameraDistance = savedCameraDistance + fraction*(targetCameraDistance - savedCameraDistance);
		
		mLuaWidget.setTransform(transformState);
	}
	/**
	 * Copies the endpoint components out of the from and to transforms after calling
	 * getTransformMatrix on each. An invalid endpoint resets only scale, translation and degrees
	 * to identity; the 3D rotation and camera fields keep the values an earlier call left.
	 */
	private void prepareTransform(PropertyStructure pFromStructure,
			PropertyStructure pToStructure)
	{
			if(FlexUtil.isValidValue(pFromStructure.rawValue))
			{
				((KonyTransform)pFromStructure.rawValue).getTransformMatrix(mLuaWidget);
				startScaleX = ((KonyTransform)pFromStructure.rawValue).scaleX; 
				startScaleY = ((KonyTransform)pFromStructure.rawValue).scaleY;
				startTranslateX = ((KonyTransform)pFromStructure.rawValue).translateX;
				startTranslateY = ((KonyTransform)pFromStructure.rawValue).translateY;
				startDegrees = ((KonyTransform)pFromStructure.rawValue).degrees;
				startRotateX = ((KonyTransform)pFromStructure.rawValue).xDegree;
				startRotateY = ((KonyTransform)pFromStructure.rawValue).yDegree;
				startRotateZ = ((KonyTransform)pFromStructure.rawValue).zDegree;
				savedCameraDistance = ((KonyTransform)pFromStructure.rawValue).cameraDistance;
			}
			else
			{
				startScaleX = 1;
				startScaleY = 1;
				startTranslateX = 0; 
				startTranslateY = 0; 
				startDegrees = 0;
			}
				
			if(FlexUtil.isValidValue(pToStructure.rawValue))
			{
				((KonyTransform)pToStructure.rawValue).getTransformMatrix(mLuaWidget);
				endScaleX = ((KonyTransform)pToStructure.rawValue).scaleX; 
				endScaleY = ((KonyTransform)pToStructure.rawValue).scaleY;
				endTranslateX = ((KonyTransform)pToStructure.rawValue).translateX;
				endTranslateY = ((KonyTransform)pToStructure.rawValue).translateY;
				endDegrees = ((KonyTransform)pToStructure.rawValue).degrees;
				endRotateX = ((KonyTransform)pToStructure.rawValue).xDegree;
				endRotateY = ((KonyTransform)pToStructure.rawValue).yDegree;
				endRotateZ = ((KonyTransform)pToStructure.rawValue).zDegree;
				targetCameraDistance = ((KonyTransform)pToStructure.rawValue).cameraDistance;
			}
			else
			{
				endScaleX = 1;
				endScaleY = 1;
				endTranslateX = 0; 
				endTranslateY = 0; 
				endDegrees = 0;
			}
			
			if(transformState == null)
			{
				transformState = new KonyTransform( );
				// 3D mode is turned on when either endpoint uses it, and it is also set on the
				// saved transform so that the value restored later stays in 3D mode.
				if(FlexUtil.isValidValue(pFromStructure.rawValue) && ((KonyTransform)pFromStructure.rawValue).bRotate3d || 
					FlexUtil.isValidValue(pToStructure.rawValue) && ((KonyTransform)pToStructure.rawValue).bRotate3d)
				{
					transformState.bRotate3d = true;
					((KonyTransform)savedTransform).bRotate3d = true;
				}
			}
	}
	/**
	 * Recomputes the endpoints on every frame, since the evaluator may be between a different
	 * keyframe pair each time; it skips all work while the widget has no view.
	 */
	private void interpolateTransform(PropertyStructure pFromStructure,
			PropertyStructure pToStructure, float fraction)
	{
		if (mViewWidget == null) 
		{  
			return;
	    }
		boolean reverseAnim = (animationDirection == 1 || animationDirection == 3);
		
		prepareTransform(pFromStructure, pToStructure);
		
		if(transformState != null)
		{	
			applyTransformInterpolation(reverseAnim,fraction);
		}
	}
	
	/**
	 * Blends each ARGB channel linearly and truncates toward zero: 0xFF000000 to 0xFFFFFFFF at 0.5
	 * gives 0xFF7F7F7F, because 255 * 0.5 truncates to 127.
	 */
	private int blendColor(int startInt, int endInt, float fraction) 
	{
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;
		
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;
		
		return ((startA + (int) (fraction * (endA - startA))) << 24) | 
                ((startR + (int) (fraction * (endR - startR))) << 16) | 
                ((startG + (int) (fraction * (endG - startG))) << 8) | 
                ((startB + (int) (fraction * (endB - startB)))); 
	}
	
	/**
	 * Converts RGBA strings to ARGB ints and blends them. Property 29 sets the background color;
	 * any other value sets the border color. When only one side is present, that color is applied
	 * unchanged at every fraction. Any exception is swallowed, leaving the widget unchanged.
	 */
	private void interpolateColor(PropertyStructure pFromStructure,
			PropertyStructure pToStructure, float fraction, int property) 
	{
		try{
			if((pFromStructure.rawValue == null) && (pToStructure.rawValue == null))
			{
				return;
			}
			
			int result = 0;
			
			if ((pFromStructure.rawValue == null) && (pToStructure.rawValue != null)) 
			{
				int endColor = LuaSkin.convertRGBAtoARGB(pToStructure.rawValue);
				
				result = endColor; 
				
				if (property == 29) 
				{
					mLuaWidget.setBackgroundColor(result);
					return;
				}
				mLuaWidget.setBorderColor(result);
				return;
			}
			
			if ((pFromStructure.rawValue != null) && (pToStructure.rawValue == null)) 
			{
				int startColor = LuaSkin.convertRGBAtoARGB(pFromStructure.rawValue);
				
				result = startColor; 
				if (property == 29) 
				{
					mLuaWidget.setBackgroundColor(result);
					return;
				}
				mLuaWidget.setBorderColor(result);
				return;
			}
			
			int startColor = LuaSkin.convertRGBAtoARGB(pFromStructure.rawValue);
			int endColor = LuaSkin.convertRGBAtoARGB(pToStructure.rawValue);
			
			result = blendColor(startColor, endColor, fraction);
	
			if (property == 29) 
			{
				mLuaWidget.setBackgroundColor(result);
				return;
			}
			mLuaWidget.setBorderColor(result);
			return;
	    }
	    catch(Exception e)
	    {
	        //ignored
	    }
	    
	}
	
	/**
	 * Blends two gradients given as LuaTables. A missing side applies the other side unchanged.
	 * Missing colors, stops or angle are filled from the skin or copied from the start side. The
	 * loop follows the start color count, so the end arrays must be at least that long. Property
	 * 29 targets the background, 31 the border, and any other value applies nothing.
	 */
	private void interpolateGradient(PropertyStructure pFromStructure,
			PropertyStructure pToStructure, float fraction, int property) 
	{
		LuaTable startColor = (LuaTable) pFromStructure.rawValue;
		LuaTable endColor = (LuaTable) pToStructure.rawValue;
		
		if ((startColor == null) && (endColor == null)) 
		{
			return;
		}
		
		try {
			int[] startGradientBg = null;
			float[] startGradientBgColorStops = null;
			int startAngle = -1;
			int[] endGradientBg = null;
			float[] endGradientBgColorStops = null;
			int endAngle = -1;
			
			if (endColor == null) 
			{
				if (property == 29) 
				{
					
					startGradientBg = mLuaWidget.getGradientBackgroundColors(startColor);;
					startAngle = mLuaWidget.getGradientBackgroundAngle(startColor);
					startGradientBgColorStops = mLuaWidget.getGradientBackgroundColorStops(startColor);
					mLuaWidget.setGradientBackground(startGradientBg, startAngle, startGradientBgColorStops);
				}
				else if (property == 31)
				{
					startGradientBg = mLuaWidget.getGradientBackgroundColors(startColor);;
					startAngle = mLuaWidget.getGradientBackgroundAngle(startColor);
					startGradientBgColorStops = mLuaWidget.getGradientBackgroundColorStops(startColor);
					mLuaWidget.setGradientBorder(startGradientBg, startAngle, startGradientBgColorStops);
				}
				return;
			}
			
			if (startColor == null) 
			{
				if (property == 29) 
				{
					endGradientBg = mLuaWidget.getGradientBackgroundColors(endColor);;
					endAngle = mLuaWidget.getGradientBackgroundAngle(endColor);
					endGradientBgColorStops = mLuaWidget
							.getGradientBackgroundColorStops(endColor);
					mLuaWidget.setGradientBackground(endGradientBg, endAngle,
							endGradientBgColorStops);
				} else if (property == 31) {
					endGradientBg = mLuaWidget.getGradientBackgroundColors(endColor);;
					endAngle = mLuaWidget.getGradientBackgroundAngle(endColor);
					endGradientBgColorStops = mLuaWidget.getGradientBackgroundColorStops(endColor);
					mLuaWidget.setGradientBorder(endGradientBg, endAngle, endGradientBgColorStops);
				}
				return;
			}
			
			startGradientBg = mLuaWidget.getGradientBackgroundColors(startColor);
			startAngle = mLuaWidget.getGradientBackgroundAngle(startColor);
			startGradientBgColorStops = mLuaWidget.getGradientBackgroundColorStops(startColor);
			endGradientBg = mLuaWidget.getGradientBackgroundColors(endColor);
			endAngle = mLuaWidget.getGradientBackgroundAngle(endColor);
			endGradientBgColorStops = mLuaWidget.getGradientBackgroundColorStops(endColor);
			
			// On each side, colors and stops must both be present or both be absent; a mix is
			// reported as LuaError 605.
			if ((startGradientBg != null && startGradientBgColorStops == null)
					|| (endGradientBg != null && endGradientBgColorStops == null)
					|| (startGradientBg == null && startGradientBgColorStops != null)
					|| (endGradientBg == null && endGradientBgColorStops != null)) 
			{
				throw new LuaError(
						605,
						"Invalid Arguments",
						"Number of colors must be same as part of animation");
			}
			
			if (startGradientBg == null) 
			{
				startGradientBg = mLuaWidget.widgetSkin
						.getGradientColors();
			}
			
			if (endGradientBg == null) 
			{
				endGradientBg = startGradientBg;
			}
			
			if (startGradientBgColorStops == null) 
			{
				startGradientBgColorStops = mLuaWidget.widgetSkin
						.getGradientColorStops();
			}
			
			if (endGradientBgColorStops == null) 
			{
				endGradientBgColorStops = startGradientBgColorStops;
			}
			
			// An angle of -1 means not given; the skin angle fills the start, and the end then
			// copies the start.
			if (startAngle == -1) 
			{
				startAngle = mLuaWidget.widgetSkin.getGradientAngle();
			}
			
			if (endAngle == -1) 
			{
				endAngle = startAngle;
			}
			
			int len = startGradientBg.length;
			
			int colors[] = new int[len];
			float stops[] = new float[len];
			
			for (int count = 0; count < len; count++) 
			{
				colors[count] = blendColor(startGradientBg[count],
						endGradientBg[count], fraction);
				
				stops[count] = startGradientBgColorStops[count]
						+ (endGradientBgColorStops[count] - startGradientBgColorStops[count])
						* fraction;
			}
			
			// The angle is truncated after blending, so 0 to 90 at 0.5 gives 45 and 0 to 45 at 0.5
			// gives 22.
			int angle = (int) (startAngle + (endAngle - startAngle) * fraction);
			
			if (property == 29) 
			{
				mLuaWidget.setGradientBackground(colors, angle, stops);
			} 
			else if (property == 31)
			{
				mLuaWidget.setGradientBorder(colors, angle, stops);
			}
			
		} 
		catch(LuaError e) 
		{
			// Rethrowing as a new LuaError with the same code and messages lets script errors
			// reach the caller, while the catch below swallows every other exception.
			throw new LuaError(e.getErrorCode(), e.getMessage(), e.getErrorMessage());
		}
		catch(Exception e)
		{
	        //ignored
		}
		
	}
	
	/**
	 * Both amounts are truncated to int before blending and the result is truncated again: from 2
	 * to 10 at 0.3 gives 2 + 8 * 0.3 = 4.4, which becomes 4.
	 */
	private void interpolateBorderWidth(PropertyStructure pFromStructure, PropertyStructure pToStructure, float fraction)
	{
		int iStartAmount = (int) pFromStructure.amount;
		int iEndAmount = (int) pToStructure.amount;
		if(Float.isNaN(iStartAmount) && Float.isNaN(iEndAmount))
			return;
		
		int distance;
		
		if(Float.isNaN(iStartAmount))
		{
			distance = iEndAmount;
			mLuaWidget.setBorderWidth((double) distance);
			return;
		}
		
		if(Float.isNaN(iEndAmount))
			distance = iStartAmount;
		else
			distance = (int) (iStartAmount + (iEndAmount - iStartAmount) * fraction);
		mLuaWidget.setBorderWidth((double) distance);
	}
	
	/**
	 * Same integer blending as the border width: from 0 to 20 at 0.75 gives 15, and from 3 to 4 at
	 * 0.9 gives 3.
	 */
	private void interpolateCornerRadius(PropertyStructure pFromStructure, PropertyStructure pToStructure, float fraction)
	{
		int iStartAmount = (int) pFromStructure.amount;
		int iEndAmount = (int) pToStructure.amount;
		if(Float.isNaN(iStartAmount) && Float.isNaN(iEndAmount))
			return;
		
		int distance;
		
		if(Float.isNaN(iStartAmount))
		{
			distance = iEndAmount;
			mLuaWidget.setCornerRadius((double) distance);
			return;
		}
		
		if(Float.isNaN(iEndAmount))
			distance = iStartAmount;
		else
			distance = (int) (iStartAmount + (iEndAmount - iStartAmount) * fraction);
		mLuaWidget.setCornerRadius((double) distance);
	}
	
	/**
	 * Blends the x and y entries of two anchor tables and stores the result as strings in a new
	 * table, so from (0.5, 0.5) to (1, 0) at 0.5 gives "0.75" and "0.25". A missing end applies
	 * the start table; a missing start applies the end table unchanged.
	 */
	private void interpolateAnchorPoint(PropertyStructure pFromStructure,
			PropertyStructure pToStructure, float fraction)
	{
		LuaTable startAnchorPoint = (LuaTable) pFromStructure.rawValue;
		LuaTable endAnchorPoint = (LuaTable) pToStructure.rawValue;
		
		if((startAnchorPoint == null) && (endAnchorPoint == null))
			return;
		
		if(endAnchorPoint == null)
		{
			mLuaWidget.setAnchorPointValues(startAnchorPoint);
		}
		else
		{
			if(startAnchorPoint != null)
			{
				Object sx = CommonUtil.getConvertedParamValue(startAnchorPoint
						.getTable("x"), 1);
				Object sy = CommonUtil.getConvertedParamValue(startAnchorPoint
						.getTable("y"), 1);
		
				Object ex = CommonUtil.getConvertedParamValue(endAnchorPoint.getTable(
						"x"), 1);
				Object ey = CommonUtil.getConvertedParamValue(endAnchorPoint.getTable(
						"y"), 1);
		
				Double dx = (Double) sx + ((Double) ex - (Double) sx) * fraction;
				Double dy = (Double) sy + ((Double) ey - (Double) sy) * fraction;
		
				endAnchorPoint = new LuaTable();
				endAnchorPoint.setTable("x", String.valueOf(dx));
				endAnchorPoint.setTable("y", String.valueOf(dy));
			}
			mLuaWidget.setAnchorPointValues(endAnchorPoint);
		}
	}
	
	/**
	 * A NaN endpoint falls back to the opacity saved at start; the end side is checked only when
	 * the start is a number. From 0.2 to 1 at 0.25 gives 0.4.
	 */
	private void interpolateOpacity(PropertyStructure pFromStructure,
			PropertyStructure pToStructure, float fraction) 
	{
		float startAmount = pFromStructure.amount;
		float endAmount = pToStructure.amount;
		
		float startOpacity = pFromStructure.amount;
		float endOpacity = pToStructure.amount;
		
		if (Float.isNaN(startOpacity))
		{
			startOpacity = savedOpacity;
		}
		else if (Float.isNaN(endOpacity))
		{
			endOpacity = savedOpacity;
		}
		
		float distance = startOpacity + fraction * (endOpacity - startOpacity);
		mLuaWidget.setOpacity(distance);
	}
	
	private void noop()
	{
	}
	
	/**
	 * An endpoint that is NaN or -1 falls back to the saved z-index, and equal endpoints are set
	 * directly. Otherwise the value is blended, so 1 to 5 at 0.5 gives 3; the -1 cases below
	 * matter only when the saved value is itself -1.
	 */
	private void interpolateZIndex(PropertyStructure pFromStructure,
			PropertyStructure pToStructure, float fraction) 
	{
		float startAmount = pFromStructure.amount;
		float endAmount = pToStructure.amount;
		
		float startZIndex = pFromStructure.amount;
		float endZIndex = pToStructure.amount;
		
		if ((Float.isNaN(startZIndex)) || (startZIndex == -1))
		{
			startZIndex = savedZIndex;
		}
		else if ((Float.isNaN(endZIndex)) || (endZIndex == -1))
		{
			endZIndex = savedZIndex;
		}
		
		if (startZIndex == endZIndex)
		{
			mLuaWidget.setZIndex(startZIndex);
		}		
		else 
		{
			float distance;
			if(startZIndex == -1 && endZIndex == -1)	//both -1: keep -1
				distance = -1;
			else if(startZIndex == -1 && endZIndex != -1)			//use endZIndex if startZindex is -1
				distance = endZIndex;
			else if(endZIndex == -1 && startZIndex != -1)			//use startZindex if endZindex is -1
				distance = startZIndex;
			else
				distance = startZIndex + fraction*(endZIndex - startZIndex);
			mLuaWidget.setZIndex(distance);
		}
		
	}
	
	/**
	 * Two tables are treated as gradients and two strings as plain colors. Any other pair,
	 * including a null side, throws LuaError 605 out of the evaluator.
	 */
	private void interpolateBackgroundColor(PropertyStructure pFromStructure,
			PropertyStructure pToStructure, float fraction) 
	{
		if ((pFromStructure.rawValue instanceof LuaTable) && (pToStructure.rawValue instanceof LuaTable)) 
		{
			int property = 29;
			interpolateGradient(pFromStructure, pToStructure, fraction, property);
		}
		else if ((pFromStructure.rawValue instanceof String) && (pToStructure.rawValue instanceof String))
		{
			int property = 29;
			interpolateColor(pFromStructure, pToStructure, fraction, property);
		}
		else
		{
			throw new LuaError(605, "Invalid Arguments", "Animations must be either on background color or on gradient throughout");
		}
	}
	
	/**
	 * Captures the raw attribute values before the animation so fill mode 1 can put the same
	 * objects back afterwards.
	 */
	private void loadWidgetTables()
	{
		widthTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_WIDTH);
		heightTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_HEIGHT);
		topTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_TOP);
		bottomTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_BOTTOM);
		leftTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_LEFT);
		rightTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_RIGHT);
		maxHeightTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_MAX_HEIGHT);
		minHeightTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_MIN_HEIGHT);
		maxWidthTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_MAX_HEIGHT);
		minWidthTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_MIN_HEIGHT);
		centerXTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_CENTERX);
		centerYTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_CENTERY);
		opacityTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_OPACITY);
		zIndexTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_ZINDEX);
		transformTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_TRANSFORM);
		anchorPointTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_ANCHOR_POINT);
		borderWidthTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_BORDER_WIDTH);
		gradientBorderTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
		borderColorTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_BORDER_COLOR);
		cornerRadiusTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_CORNER_RADIUS);
		backgroundColorTable = mLuaWidget.getTable(mLuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);
	}
	
	/**
	 * Writes the captured values back through setTable; restoreFlexValues then applies nothing
	 * from them, so this step only resets the stored attributes.
	 */
	private void restoreWidgetTables()
	{
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_WIDTH, widthTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_HEIGHT, heightTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_TOP, topTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_BOTTOM, bottomTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_LEFT, leftTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_RIGHT, rightTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_MAX_HEIGHT, maxHeightTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_MIN_HEIGHT, minHeightTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_MAX_HEIGHT, maxWidthTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_MIN_HEIGHT, minWidthTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_CENTERX, centerXTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_CENTERY, centerYTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_OPACITY, opacityTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_ZINDEX, zIndexTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_TRANSFORM, transformTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, backgroundColorTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_ANCHOR_POINT, anchorPointTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_GRADIENT_BORDER, gradientBorderTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_BORDER_WIDTH, borderWidthTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_BORDER_COLOR, borderColorTable);
		mLuaWidget.setTable(mLuaWidget.ATTR_WIDGET_CORNER_RADIUS, cornerRadiusTable);
	}
	
	/**
	 * Captures the widget's state before any frame runs. A nil background or border color leaves
	 * its field nil; a string color is stored as an ARGB int, and a gradient background is stored
	 * as its table.
	 */
	private void saveWidgetState()
	{
		savedFlexWidth = mLuaWidget.getFlexWidth(-1L);
		savedFlexHeight = mLuaWidget.getFlexHeight(-1L);
		savedFlexTop = mLuaWidget.getFlexTop(-1L);
		savedFlexBottom = mLuaWidget.getFlexBottom(-1L);
		savedFlexLeft = mLuaWidget.getFlexLeft(-1L);
		savedFlexRight = mLuaWidget.getFlexRight(-1L);
		savedFlexMaxHeight = mLuaWidget.getFlexMaxHeight(-1L);
		savedFlexMinHeight = mLuaWidget.getFlexMinHeight(-1L);
		savedFlexMaxWidth = mLuaWidget.getFlexMaxWidth(-1L);
		savedFlexMinWidth = mLuaWidget.getFlexMinWidth(-1L);
		savedFlexCenterX = mLuaWidget.getFlexCenterX(-1L);
		savedFlexCenterY = mLuaWidget.getFlexCenterY(-1L);
		savedOpacity = mLuaWidget.getOpacity();
		savedZIndex = mLuaWidget.getZIndex();
		savedAnchorPoint = mLuaWidget.getAnchorPointValues();
		savedBorderWidth = mLuaWidget.getBorderWidth();
		savedGradientBorder = mLuaWidget.getGradientBorder();
		savedTransform = mLuaWidget.getTransform();
		if(mLuaWidget.getBackgroundColor() != LuaNil.nil)
		{
			if(mLuaWidget.getBackgroundColor() instanceof LuaTable)
			{
				savedBackgroundColor = mLuaWidget.getBackgroundColor();
			}
			else if(mLuaWidget.getBackgroundColor() instanceof String)
			{
				savedBackgroundColor = LuaSkin.convertRGBAtoARGB(mLuaWidget.getBackgroundColor());
			}
		}
		if(mLuaWidget.getBorderColor() != LuaNil.nil)
		{
			savedBorderColor = LuaSkin.convertRGBAtoARGB(mLuaWidget.getBorderColor());
		}
		savedCornerRadius = mLuaWidget.getCornerRadius();
	}
	
	/**
	 * Puts back every captured flex, opacity, z-index, transform and anchor value. Style values
	 * are written only when captured or animated, using the same property codes as buildKeyframes:
	 * 29 background, 31 border gradient, 32 border width, 33 border color, 34 corner radius.
	 */
	private void restoreFlexValues()
	{
		mLuaWidget.setFlexWidth(savedFlexWidth, -1L);
		mLuaWidget.setFlexHeight(savedFlexHeight, -1L);
		mLuaWidget.setFlexLeft(savedFlexLeft, -1L);
		mLuaWidget.setFlexRight(savedFlexRight, -1L);
		mLuaWidget.setFlexTop(savedFlexTop, -1L);
		mLuaWidget.setFlexBottom(savedFlexBottom, -1L);
		mLuaWidget.setFlexMinHeight(savedFlexMinHeight, -1L);
		mLuaWidget.setFlexMaxHeight(savedFlexMaxHeight, -1L);
		mLuaWidget.setFlexMinWidth(savedFlexMinWidth, -1L);
		mLuaWidget.setFlexMaxWidth(savedFlexMaxWidth, -1L);
		mLuaWidget.setFlexCenterY(savedFlexCenterY, -1L);
		mLuaWidget.setFlexCenterX(savedFlexCenterX, -1L);
		mLuaWidget.setOpacity(savedOpacity);
		mLuaWidget.setZIndex(savedZIndex);
		mLuaWidget.setTransform(savedTransform);
		mLuaWidget.setAnchorPointValues(savedAnchorPoint);
		
		if(mLuaWidget.isAnimated(29) || savedBackgroundColor != LuaNil.nil)
		{
			if(savedBackgroundColor instanceof LuaTable)
			{
				mLuaWidget.setGradientBackground(mLuaWidget.getGradientBackgroundColors((LuaTable) savedBackgroundColor),
						mLuaWidget.getGradientBackgroundAngle((LuaTable) savedBackgroundColor),
						mLuaWidget.getGradientBackgroundColorStops((LuaTable) savedBackgroundColor));
			}
			else
			{
				mLuaWidget.setBackgroundColor(savedBackgroundColor);
			}
		}
		if(mLuaWidget.isAnimated(32) || savedBorderWidth != LuaNil.nil)
		{
			mLuaWidget.setBorderWidth(savedBorderWidth);
		}
		if(mLuaWidget.isAnimated(31) || savedGradientBorder != LuaNil.nil)
		{
			mLuaWidget.setGradientBorder(mLuaWidget.getGradientBackgroundColors(savedGradientBorder),
					mLuaWidget.getGradientBackgroundAngle(savedGradientBorder),
					mLuaWidget.getGradientBackgroundColorStops(savedGradientBorder));
		}
		if(mLuaWidget.isAnimated(33) || savedBorderColor != LuaNil.nil)
		{
			mLuaWidget.setBorderColor(savedBorderColor);
		}
		if(mLuaWidget.isAnimated(34) || savedCornerRadius != LuaNil.nil)
		{
			mLuaWidget.setCornerRadius(savedCornerRadius);
		}
	}
	
	/**
	 * Fill modes 3 and 1 restore the saved state, and 0 and 2 hold a step chosen by direction and
	 * count parity. Java's remainder keeps the sign, so the default count -1 is odd: direction 2
	 * then uses step 0 and direction 3 uses step 1. Other fill modes apply nothing.
	 */
	private void applyEndState(
			SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> animationMap)
	{
		if ((animationFillMode == 3) || (animationFillMode == 1)) 
		{
			restoreFlexValues();
		} 
		else if (animationFillMode == 0 || animationFillMode == 2) 
		{
			switch (animationDirection) 
			{
			case 0:
				setPropertiesToViewForStep(animationMap, 0, ANIMATION_END_STATE);
				break;
			case 2:
				// For direction 2, count 3 is odd and gives step 0, while count 2 gives step 1;
				// direction 3 uses the opposite steps.
				if ((animationIterationCount % 2) != 0) 
				{
					setPropertiesToViewForStep(animationMap, 0, ANIMATION_END_STATE);
				} 
				else 
				{
					setPropertiesToViewForStep(animationMap, 1, ANIMATION_END_STATE);
				}
				break;
			case 3:
				if ((animationIterationCount % 2) == 0) 
				{
					setPropertiesToViewForStep(animationMap, 0, ANIMATION_END_STATE);
				} 
				else 
				{
					setPropertiesToViewForStep(animationMap, 1, ANIMATION_END_STATE);
				}
				break;
			case 1:
				setPropertiesToViewForStep(animationMap, 1, ANIMATION_END_STATE);
				break;
			}
		}    
		  
	    // In mode 1 the raw attribute tables go back as well, after the flex values have been
	    // restored.
	    if (animationFillMode == 1) 
	    {
	    	restoreWidgetTables();
	    }  
	}
	
	/**
	 * Only fill modes 1 and 2 apply anything: directions 0 and 2 use step 1, directions 1 and 3
	 * use step 0, and other directions do nothing.
	 */
	private void applyFillStateForStep(SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> animationMap, int state)
	{
		switch (animationDirection) 
		{
		case 0:
		case 2:
			if ((animationFillMode == 2) || (animationFillMode == 1)) 
			{
                setPropertiesToViewForStep(animationMap, 1, state);
            }
        	break;
        case 1:
		case 3:
			if ((animationFillMode == 2) || (animationFillMode == 1)) 
			{
                setPropertiesToViewForStep(animationMap, 0, state);
            }
        	break;
        default:
        	break;
        }        
	}
	
	/**
	 * Only under a flex parent is a NaN amount replaced, with the value
	 * returnFrameValueForProperty gives for scale 0 and the property key.
	 */
	private void fillMissingFlexValue(PropertyStructure pPropertyStructure)
	{
		if(mLuaWidget.isParentTypeFlex() && Float.isNaN(pPropertyStructure.amount))
		{
			pPropertyStructure.amount = returnFrameValueForProperty(0, pPropertyStructure.key);
		}
	}
	
	/**
	 * Walks the percentages in ascending order, since TreeMap keys are sorted. The first time a
	 * property appears at a percentage other than 0, it adds a 0 keyframe from the widget's
	 * current value. Every structure becomes a keyframe at percent / 100, grouped by property
	 * name. Keyframes for opacity at 30 and 70 give fractions 0, 0.3, 0.7 and a copied 1.0.
	 */
	private void buildKeyframes(
			TreeMap<Float, SparseArray<PropertyStructure>> treeMap,
			int location, ArrayList<PropertyValuesHolder> arrList,ArrayList<PropertyValuesHolder> arrFillList) 
	{
		// These locals keep their values across iterations, so isAlpha, isFill, name and the
		// interpolator type carry over from one structure to the next.
		float progress = -1;
		float amount = 0;
		int mapkey = -1;
		// The synthesized 0 keyframe takes its interpolator from the userData of the structure
		// handled just before it, or null for the very first.
		Object fillInterpolaterType = null;
		boolean isAlpha = false;
		boolean isFill = false;
		Integer originalFrameIndex = 0;
		// add returns true only the first time a key is seen, so each property gets at most one
		// synthesized start keyframe per location.
		HashSet<Integer> startedKeys = new HashSet<Integer>();
		HashMap<String, ArrayList<Keyframe>> hashmap = new HashMap<String, ArrayList<Keyframe>>();			
		PropertyStructure startPropertyStructure = null;
		Object alphaObj = null;
		String name = null;
		
		// Add keyframes for each property
		for (Iterator<Float> iterator = treeMap.keySet().iterator(); iterator.hasNext();) 
		{
			float key = iterator.next();
			SparseArray<PropertyStructure> sparseArray = treeMap.get(key);
			for(int sparseArrayIndex=0;sparseArrayIndex < sparseArray.size();sparseArrayIndex++)
			{
				PropertyStructure pPropertyStructure = sparseArray.get(sparseArray.keyAt(sparseArrayIndex));
				progress = key;
				amount = pPropertyStructure.amount;
				mapkey = pPropertyStructure.key;
				alphaObj = null;

				// when the first keyframe is not at 0%, start from the widget's current value
				if(startedKeys.add(mapkey) && (progress != 0.0f))
				{					
					startPropertyStructure = null;
					if(mapkey == 0) //Height
					{
						// Flex properties start from the current pixel value; under a flex parent,
						// a NaN value is replaced with the frame value.
						Double value = (Double) mLuaWidget.getFlexHeight(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(0, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexHeight";
					}
					else if(mapkey == 1) //Width
					{
						Double value = (Double) mLuaWidget.getFlexWidth(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(1, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexWidth";
					}
					else if(mapkey == 2) //Weight
					{
						// Weight is the only property built as float keyframes; the rest carry
						// whole property structures.
						isAlpha = true;
						alphaObj = mLuaWidget.getWeight();
						name = "weight";
					}
					else if(mapkey == 3) //Top
					{
						Double value = (Double) mLuaWidget.getFlexTop(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(3, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexTop";
					}
					else if(mapkey == 4) //Left
					{
						Double value = (Double) mLuaWidget.getFlexLeft(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(4, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexLeft";
					}
					else if(mapkey == 5) //Bottom
					{
						Double value = (Double) mLuaWidget.getFlexBottom(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(5, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexBottom";
					}
					else if(mapkey == 6) //Right
					{
						Double value = (Double) mLuaWidget.getFlexRight(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(6, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexRight";
					}
					else if(mapkey == 24) //Maxheight
					{
						Double value = (Double) mLuaWidget.getFlexMaxHeight(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(24, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexMaxHeight";
					}
					else if(mapkey == 23) //Minheight
					{
						Double value = (Double) mLuaWidget.getFlexMinHeight(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(23, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexMinHeight";
					}
					else if(mapkey == 22) //Max Width
					{
						Double value = (Double) mLuaWidget.getFlexMaxWidth(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(22, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexMaxWidth";
					}
					else if(mapkey == 21) //Min Width
					{
						Double value = (Double) mLuaWidget.getFlexMinWidth(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(21, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexMinWidth";
					}
					else if(mapkey == 25) //centerX
					{
						Double value = (Double) mLuaWidget.getFlexCenterX(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(25, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexCenterX";
					}
					else if(mapkey == 26) //centerY
					{
						Double value = (Double) mLuaWidget.getFlexCenterY(PropertyStructure.UNIT_PX);
						startPropertyStructure = new PropertyStructure(26, value, originalFrameIndex);
						startPropertyStructure.unit = PropertyStructure.UNIT_PX;
						fillMissingFlexValue(startPropertyStructure);
						name = "flexCenterY";
					}
					else if(mapkey == 27) //opacity
					{
						startPropertyStructure = new PropertyStructure(27, Float.valueOf(mLuaWidget.getOpacity()), originalFrameIndex);						
						name = "opacity";	
					}
					else if(mapkey == 28) //zindex
					{
						startPropertyStructure = new PropertyStructure(28, Float.valueOf(mLuaWidget.getZIndex()), originalFrameIndex);							
						name = "zIndex";	
					}
					else if(mapkey == 7) //transform
					{
						// The transform starts from a freshly constructed transform, not from the
						// widget's current one.
						startPropertyStructure = new PropertyStructure(7, new KonyTransform(true), originalFrameIndex);
						name = "transform";
					}
					else if(mapkey == 29) // property = background color
					{
						// Style properties start from the widget's default background, its anchor
						// values, or the skin's border and radius values.
						startPropertyStructure = new PropertyStructure(29, mLuaWidget.getDefaultBackgroundColor() , originalFrameIndex, false);						
						name = "backgroundColor";
					}
					else if(mapkey == 30) // property = anchorPoint
					{
						startPropertyStructure = new PropertyStructure(30, mLuaWidget.getAnchorPointValues() , originalFrameIndex, false);						
						name = "anchorPoint";
					}
					else if(mapkey == 31) // property = borderColorGradient
					{
						startPropertyStructure = new PropertyStructure(31, mLuaWidget.getDefaultGradientBorderColor() , originalFrameIndex, false);						
						name = "borderColorGradient";
					}
					else if(mapkey == 32) // property = borderWidth
					{
						startPropertyStructure = new PropertyStructure(32, Integer.valueOf(mLuaWidget.widgetSkin.getBorderWidth()) , originalFrameIndex);						
						name = "borderWidth";
					}
					else if(mapkey == 33) // property = borderColor
					{
						startPropertyStructure = new PropertyStructure(33, Integer.valueOf(mLuaWidget.widgetSkin.getBordercolor()) , originalFrameIndex, false);						
						name = "borderColor";
					}
					else if(mapkey == 34) // property = cornerRadius
					{
						startPropertyStructure = new PropertyStructure(34, Integer.valueOf(mLuaWidget.widgetSkin.getCurvedRadius()) , originalFrameIndex);						
						name = "cornerRadius";
					}
					
					Keyframe startPattern; 
					if(isAlpha == false)
					{
						startPattern = Keyframe.ofObject(0,	startPropertyStructure);
					}
					else
					{
						startPattern = Keyframe.ofFloat(0,	(Float) alphaObj);
					}
					startPattern.setInterpolator(fillInterpolaterType(fillInterpolaterType));
					// The list for each property name is created on first use and then reused for
					// later keyframes.
					ArrayList<Keyframe> arrKeyList = hashmap.get(name);
					if (arrKeyList == null) 
					{
						arrKeyList = new ArrayList<Keyframe>();
					}
					arrKeyList.add(startPattern);
					hashmap.put(name, arrKeyList);															
				}
				// Each structure's userData is its easing type, used by the next synthesized start
				// keyframe and by KeyframeEvaluator.
				fillInterpolaterType = pPropertyStructure.userData;					
				if(mapkey == 0) // Height
				{
					isFill = true;
					alphaObj = amount;
					name = "flexHeight";
				}
				else if(mapkey == 1) // Width
				{
					isFill = true;
					alphaObj = amount;
					name = "flexWidth";
				}
				else if(mapkey == 2) // Weight
				{
					isAlpha = true;
					alphaObj = amount;
					name = "weight";
				}
				else if(mapkey == 3) // Top
				{
					isFill = true;
					alphaObj = amount;
					name = "flexTop";
				}
				else if(mapkey == 4) // Left
				{
					isFill = true;
					alphaObj = amount;
					name = "flexLeft";
				}
				else if(mapkey == 5) // Bottom
				{
					isFill = true;
					alphaObj = amount;
					name = "flexBottom";
				}
				else if(mapkey == 6) // Right
				{
					isFill = true;
					alphaObj = amount;
					name = "flexRight";
				}
				else if(mapkey == 24) // Maxheight
				{
					isFill = true;
					alphaObj = amount;
					name = "flexMaxHeight";
				}
				else if(mapkey == 23) // Minheight
				{
					isFill = true;
					alphaObj = amount;
					name = "flexMinHeight";
				}
				else if(mapkey == 22) // Max Width
				{
					isFill = true;
					alphaObj = amount;
					name = "flexMaxWidth";
				}
				else if(mapkey == 21) // Min Width
				{
					isFill = true;
					alphaObj = amount;
					name = "flexMinWidth";
				}
				else if(mapkey == 25) // centerX
				{
					isFill = true;
					alphaObj = amount;
					name = "flexCenterX";
				}
				else if(mapkey == 26) // centerY
				{
					isFill = true;
					alphaObj = amount;
					name = "flexCenterY";
				}
				else if(mapkey == 27) // opacity
				{
					isFill = true;
					alphaObj = amount;
					name = "opacity";
				}
				else if(mapkey == 28) // zindex
				{
					isFill = true;
					alphaObj = amount;
					name = "zIndex";
				}
				else if(mapkey == 7) // transform
				{
					isFill = true;
					alphaObj = amount;
					// The transform matrix is computed when the keyframe is built, before any
					// frame reads the transform's fields.
					if(FlexUtil.isValidValue(pPropertyStructure.rawValue))
					{
						((KonyTransform)pPropertyStructure.rawValue).getTransformMatrix(mLuaWidget);
					}
					name = "transform";
				}
				else if(mapkey == 29) // backgroundColor
				{
					isFill = true;
					alphaObj = pPropertyStructure.rawValue;
					name = "backgroundColor";
				}
				else if(mapkey == 30) // anchorPoint
				{
					isFill = true;
					alphaObj = pPropertyStructure.rawValue;
					name = "anchorPoint";
				}
				else if(mapkey == 31) // borderColorGradient
				{
					isFill = true;
					alphaObj = pPropertyStructure.rawValue;
					name = "borderColorGradient";
				}
				else if(mapkey == 32) // borderWidth
				{
					isFill = true;
					alphaObj = amount;
					name = "borderWidth";
				}
				else if(mapkey == 33) // borderColor
				{
					isFill = true;
					alphaObj = pPropertyStructure.rawValue;
					name = "borderColor";
				}
				else if(mapkey == 34) // cornerRadius
				{
					isFill = true;
					alphaObj = amount;
					name = "cornerRadius";
				}
				
				// Object keyframes carry the whole structure so the evaluator sees both endpoints,
				// their units and their keys; 25 percent becomes fraction 0.25.
				Keyframe newPattern;
				newPattern = (isAlpha == false) ? Keyframe.ofObject(progress
										/ 100, pPropertyStructure)	: Keyframe.ofFloat(progress / 100, (Float) alphaObj);					
				ArrayList<Keyframe> arrKeyList = hashmap.get(name);
				if (arrKeyList == null) 
				{
					arrKeyList = new ArrayList<Keyframe>();
				}
				arrKeyList.add(newPattern);
				hashmap.put(name, arrKeyList);
			}
		}
		
		if(hashmap.size() > 0)
		{
			// Animating the given properties
			Object[] propertyKeys = hashmap.keySet().toArray();
			// Add the properties to arrList
			for (int mapIndex = 0; mapIndex < propertyKeys.length; mapIndex++) 
			{
				String key = (String) propertyKeys[mapIndex];
				ArrayList<Keyframe> keyFrameList = hashmap.get(key);
				// A closing keyframe at 1.0 repeats the last value, so the property holds it for
				// the rest of each play.
				if(keyFrameList.size() > 0 && keyFrameList.get(keyFrameList.size()-1).getFraction() != 1.0f)
				{
					keyFrameList.add(Keyframe.ofObject(1.0f, keyFrameList.get(keyFrameList.size()-1).getValue()));
				}
				Keyframe[] keyFrameArray = new Keyframe[keyFrameList.size()];
				keyFrameList.toArray(keyFrameArray);
				PropertyValuesHolder propHolder = PropertyValuesHolder.ofKeyframe(key, keyFrameArray);
				
				if(isAlpha == false)
				{
					// The evaluator gets the same widget as mLuaWidget, so the flex setters and
					// the interpolate methods act on one object.
					propHolder.setEvaluator(new KeyframeEvaluator(mLuaWidget));
				}					
				if(isFill != true)
				{
					arrList.add(propHolder);
				}
				else
				{
					arrFillList.add(propHolder);
				}
			}
		}
	}
	
	/**
	 * Evaluates each animation frame. It eases the fraction with a keyframe's own interpolator,
	 * converts the amounts to screen pixels, fills undefined endpoints and writes the blended
	 * value to the widget through a setter chosen by property key. As an inner class, it reads the
	 * enclosing animator's direction and interpolation helpers.
	 */
	public class KeyframeEvaluator implements TypeEvaluator<PropertyStructure> 
	{
			private LuaWidget widget;
			private int index;
				
			public KeyframeEvaluator(LuaWidget widget) 
			{
				super();
				this.index = this.index;
				this.widget = widget;			
			}
			
			@Override
			public PropertyStructure evaluate(float fraction, PropertyStructure startValue,
					PropertyStructure endValue) 
			{
				Object newObj = null;
				// undefined values are passed with flags -1
				long updateFlags = 805306368L;
				// Forward directions 0 and 2 ease with the start keyframe's type, and reversed
				// directions ease with the end keyframe's type.
				TimeInterpolator interpolater = fillInterpolaterType(animationDirection ==  0 || animationDirection == 2 ? startValue.userData : endValue.userData);
				fraction = interpolater.getInterpolation(fraction);
				
				float start = 0, end = 0;
				boolean startUndefined = false, endUndefined = false;
				
				if (Float.isNaN(startValue.amount))
				{
					startUndefined = true;
				} else {
					start = convertToScreenPixelsForUnitType(startValue.amount,startValue);
				}
				
				if (Float.isNaN(endValue.amount))
				{
					endUndefined = true;
				} else {
					end = convertToScreenPixelsForUnitType(endValue.amount,endValue);
				}
				
				// Under a flex parent an undefined endpoint takes the current frame value; from
				// 100 to 300 px at eased fraction 0.25 gives 150.
				if(mLuaWidget.isParentTypeFlex())
				{
					if(startUndefined && endUndefined)
					{
						newObj = Double.NaN;
						updateFlags = -1L;
					} else if (startUndefined) {
						start = returnFrameValueForProperty(startValue.scale,startValue.key);
						newObj = (Object) (start + ((end - start) * (fraction))) ;
					} else if (endUndefined) {
						end = returnFrameValueForProperty(endValue.scale,endValue.key);
						newObj = ((Object)( start + ((end - start) * (fraction))));
					} else {
						newObj = ((Object)( start + ((end - start) * (fraction))));
					}
				}
				else
				{
					// Without a flex parent an undefined start counts from zero, so an end of 200
					// at 0.5 gives 100; an undefined end passes NaN with flags -1.
					if(startUndefined && endUndefined)
					{
						newObj = Double.NaN;
						updateFlags = -1L;
					} else if (startUndefined) {
						newObj = (Object) ((end * (fraction))) ;
					} else if (endUndefined) {
						newObj = Double.NaN;
						updateFlags = -1L;
					} else {
						newObj = ((Object)( start + ((end - start) * (fraction))));
					}
				}
					
				// Layout keys go to the flex setters with newObj. Opacity, transform and style
				// keys ignore newObj and blend their own values with the eased fraction. Weight
				// has no branch here.
				if (startValue.key == 0) {//Height
					widget.setFlexHeight(newObj, updateFlags);
				}
		    	else if (startValue.key == 1) {//Width
					widget.setFlexWidth(newObj, updateFlags);
				}
				else if (startValue.key == 3) {//Top
					widget.setFlexTop(newObj, updateFlags);
				}
				else if (startValue.key == 4) {//Left
					widget.setFlexLeft(newObj, updateFlags);
				}
				else if (startValue.key == 5) {//Bottom
					widget.setFlexBottom(newObj, updateFlags);
				}
				else if (startValue.key == 6) {//Right
					widget.setFlexRight(newObj, updateFlags);
				}
				else if (startValue.key == 24) {//Max Height
					widget.setFlexMaxHeight(newObj, updateFlags);
				}
				else if (startValue.key == 23) {//Min Height
					widget.setFlexMinHeight(newObj, updateFlags);
				}
				else if (startValue.key == 22) {//Max Width
					widget.setFlexMaxWidth(newObj, updateFlags);
				}
				else if (startValue.key == 21) {//Min Width
					widget.setFlexMinWidth(newObj, updateFlags);
				}
				else if (startValue.key == 25) {//centerX
					widget.setFlexCenterX(newObj, updateFlags);
				}
				else if (startValue.key == 26) {//centerY
					widget.setFlexCenterY(newObj, updateFlags);
				}
				else if (startValue.key == 27) {//opacity
					interpolateOpacity(startValue, endValue, fraction);
				}
				else if (startValue.key == 28) {//zIndex
					interpolateZIndex(startValue, endValue, fraction);
				}
				else if (startValue.key == 7) {//transform
					interpolateTransform(startValue, endValue, fraction);
				}
				else if (startValue.key == 29) {//backgroundcolor
					interpolateBackgroundColor(startValue, endValue, fraction);
				}
				else if (startValue.key == 30) {//anchorpoint
					interpolateAnchorPoint(startValue, endValue, fraction); 
				}
				else if (startValue.key == 31) {//border gradient
					interpolateGradient(startValue, endValue, fraction, 31); 
				}
				else if (startValue.key == 32) {//border width   
					interpolateBorderWidth(startValue, endValue, fraction);
				}
				else if (startValue.key == 33) {//border color
					interpolateColor(startValue, endValue, fraction, 33); 					
				}
				else if (startValue.key == 34) {//corner radius
					interpolateCornerRadius(startValue, endValue, fraction);
				}
				// A collection-view parent is told this child changed so it can update it;
				// interning makes the identity comparison with the literal match equal strings.
				if (mLuaWidget.getParent() != null && mLuaWidget.getParent().getType().intern() == "CollectionView") 
				{
					((LuaCollectionView) mLuaWidget.getParent()).addDirtyChild(mLuaWidget);
				}
				// The returned value is not the blended value: the widget has already been updated
				// as a side effect, so the end structure is simply handed back.
				return endValue;
			}				
		}
}
