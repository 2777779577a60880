/*
 * Turns a dictionary of per-property keyframes into Android view animations on one widget and
 * plays them with CSS-style options. applyAnimations captures the measured sizes of the widget and
 * its parent, reads the options and callbacks, and builds one animation per consecutive keyframe
 * pair; addStartAnimations adds lead-ins from the widget's current state. The animations are
 * grouped into AnimationSets by start time and played one set after another by playAnimationSet,
 * whose listeners chain the sets, repeat or reverse them, apply the fill mode and fire the
 * callbacks. The captured sizes, iterationCount and the handler fields are shared mutable state,
 * so applyAnimations must run before any set is played.
 */
package com.solvavo.animation;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class defines the android specific implementation for CSS Animations. This is achieved by using
 * {@link android.view.animation.Animation}. Widget properties and values are defined using a
 * property structure and each of the property is animated separately and play is controlled using an
 * animation set {@link android.view.animation.AnimationSet}
 */
public class CSSViewAnimations extends CSSAnimation {

	/**
	 * Holds the animation properties which is to be sequentially or parallel executed.
	 */
	private SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> animationsByProperty;
	/**
	 * Tag used in log
	 */
	private static final String TAG = "CSSViewAnimations";
	/**
	 * Number of times animations should be repeated.
	 */
	private int iterationCount;
	/**
	 * Direction in which animation is executed.
	 */
	private int direction;
	/**
	 * Event Handler for start of animation.
	 */
	private Object startEventHandler;
	/**
	 * Event Handler for end of animation.
	 */
	private Object endEventHandler;
	/**
	 * Event Handler for end of each iteration of the animation.
	 */
	private Object iterationEndHandler;
	/**
	 * An offset in milliseconds which allows the animation to be executed later.
	 */
	private int delay;
	/**
	 * Determines the way in which animations are styled before and after the actual animation is executed.
	 */
	private int fillMode;
	/**
	 * Animation duration
	 */
	private int duration;
	/**
	 * Width of the widget.
	 */
	private int widgetWidth;
	/**
	 * Height of the widget.
	 */
	private int widgetHeight;
	/**
	 * Before animation Weight of the widget.
	 */
	private float originalWeight;
	/**
	 * Width of the widget's parent.
	 */
	private int parentWidth = 0;
	/**
	 * Height of the widget's parent.
	 */
	private int parentHeight = 0;
	/**
	 * View onto which the animations are played.
	 */
	private View widgetView;
	/**
	 * Offset where widget is scrolled initially.
	 */
	private int scrollOffset = 0;
	/**
	 * Layout parameters.
	 */
	public ViewGroup.LayoutParams layoutParams;

	/**
	 * Construct an instance of the object of the class with initialization params.
	 * 
	 * @param mLuaWidget
	 *            instance of the widget.
	 */
	public CSSViewAnimations(LuaWidget mLuaWidget) {
		// Only the widget is stored here; sizes are read later in applyAnimations, so the view can
		// still be laid out after construction.
		this.mLuaWidget = mLuaWidget;
	}

	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	/**
	 * <p>
	 * This API implements the logic to add the various animation objects, per property basis based on the property
	 * dictionary provided.
	 * </p>
	 * 
	 * @param propertyDictionary
	 *            - Holds the animation properties which is to be sequentially or parallel executed.
	 * @param propertyMapped
	 *            - unused by this implementation.
	 * @param animationOptions
	 *            - Table that contains parameters such as duration, delay, etc.
	 * @param eventTable
	 *            - Table that specifies the start and end callback functions for the transition-start and transition-end
	 *            events, respectively.
	 */
	@Override
	public void applyAnimations(SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> propertyDictionary,
	        boolean propertyMapped, Object animationOptions, final Object eventTable) {
		// With an empty dictionary nothing is measured, no option is read and nothing plays; every
		// field keeps its value from any earlier call.
		if (propertyDictionary.size() > 0) {
			// Initialize the widget width,height and offsets
			parentHeight = mLuaWidget.getParent().getWidget().getMeasuredHeight();
			// These measured sizes are taken once and every later percentage conversion uses them,
			// e.g. a height of 50 with a parent measured at 800 px becomes 400 px; the widget's
			// own sizes are also what restoreWidgetState puts back.
			parentWidth = mLuaWidget.getParent().getWidget().getMeasuredWidth();
			widgetView = mLuaWidget.getWidget();
			widgetHeight = widgetView.getMeasuredHeight();
			widgetWidth = widgetView.getMeasuredWidth();
			originalWeight = mLuaWidget.getWeight();
			// These defaults apply whenever the options table is nil or lacks a key: 2000 ms in
			// total, one pass, forward direction, no delay, fill mode 0.
			duration = 2000;
			iterationCount = 1;
			direction = 0;
			delay = 0;
			fillMode = 0;
			// Kept so the listeners can later write the first or last keyframe values back to the
			// widget through applyFinalState.
			animationsByProperty = propertyDictionary;

			// Set callback methods for start and end
			startEventHandler = endEventHandler = null;
			// Only the start and end handlers are cleared first, so iterationEndHandler keeps its
			// value from an earlier call when eventTable is nil.
			if (eventTable != LuaNil.nil) {
				// Any value other than LuaNil.nil is cast to LuaTable, so a value of another type
				// throws ClassCastException here.
				LuaTable animationEvents = (LuaTable) eventTable;
				endEventHandler = animationEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
				startEventHandler = animationEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
				iterationEndHandler = animationEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
			}
			// Initialize the animation options such as duration,direction,fill-mode.etc
			if (animationOptions != LuaNil.nil) {
				LuaTable animateOptions = (LuaTable) animationOptions;

				Object objDuration = animateOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
				if (objDuration != LuaNil.nil) {
					// Lua numbers arrive as boxed Double, and the double-to-int cast truncates, so
					// 1500.7 becomes 1500 ms; a value that is not a Double throws
					// ClassCastException.
					duration = (int) (double) (Double) objDuration;
				}
				Object objDelay = animateOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
				if (objDelay != LuaNil.nil) {
					// The delay is only the wait before the first set is posted to play; it is not
					// added to any animation's own start offset.
					delay = (int) (double) (Double) objDelay;
				}
				Object objFillMode = animateOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
				if (objFillMode != LuaNil.nil) {
					// The listeners read fillMode as: 1 applies the first keyframe at the end, 2
					// applies the first keyframe at the start and the last at the end, 3 restores
					// the captured widget state, and 0 applies the last keyframe.
					fillMode = (int) (double) (Double) objFillMode;
				}
				Object objDirection = animateOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
				if (objDirection != LuaNil.nil) {
					// Direction 1 and 3 start from the last set with reverse interpolators, 2 and
					// 3 switch direction between iterations, and any other value plays forward
					// each time.
					direction = (int) (double) (Double) objDirection;
				}
				Object objIterationCount = animateOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
				if (objIterationCount != LuaNil.nil) {
					iterationCount = (int) (double) (Double) objIterationCount;
					// A count of 0 means endless play: it becomes Integer.MAX_VALUE and the
					// iteration-end and end handlers are cleared, so neither of them fires.
					if (iterationCount == 0) {
						iterationCount = Integer.MAX_VALUE;
						iterationEndHandler = endEventHandler = null;
					}
				}
			}

			// Iterate through each property and assign animation object depending upon the properties specified
			ArrayList<KonyAnimation> scrollAnimationList = new ArrayList<KonyAnimation>();
			ArrayList<KonyAnimation> animationList = new ArrayList<KonyAnimation>();
			// Each property key maps to a TreeMap of percent offsets to values; its animations are
			// appended to animationList in key order.
			for (int i = 0; i < propertyDictionary.size(); i++) {
				int property = propertyDictionary.keyAt(i);
				TreeMap<Float, SparseArray<PropertyStructure>> animationGroup = propertyDictionary.get(property);
				addKeyframeAnimations(animationGroup, property, scrollAnimationList, animationList);
			}

			// Set the animation set into corresponding offset and play the animation
			if (animationList.size() > 0) {
				// Sets are keyed by start offset in ms, truncated to int; SparseArray keeps keys
				// in ascending order, so index 0 is the earliest set. With keyframes at 0, 50 and
				// 100 and 2000 ms in total, animations fall into two sets, at 0 and at 1000.
				final SparseArray<AnimationSet> setsByOffset = new SparseArray<AnimationSet>();
				for (int i = 0; i < animationList.size(); i++) {
					KonyAnimation stylizedAnimation = animationList.get(i);
					IKonyAnimation animation = stylizedAnimation.getAnimationType();

					// A negative index means no set exists yet for this start offset, so a new one
					// is created below.
					int animationListIndex = setsByOffset.indexOfKey((int) animation.getAnimationStartOffset());
					AnimationSet animationSet = null;
					if (animationListIndex < 0) {
						// Passing false lets each child keep its own interpolator instead of
						// sharing the set's, which playAnimationSet relies on when it swaps
						// interpolators per animation.
						animationSet = new AnimationSet(false);
						setsByOffset.put((int) animation.getAnimationStartOffset(), animationSet);
					} else {
						animationSet = setsByOffset.get(setsByOffset.keyAt(animationListIndex));
					}
					if (animationSet != null && stylizedAnimation != null) {
						// The offset has already been used as the key above. It is cleared because
						// sets are started one after another, so set order now stands for the
						// start time and a remaining offset would add the delay a second time.
						animation.setAnimationStartOffset(0);
						animationSet.addAnimation(animation.getAnimation());
					}
				}

				/**
				 * Play the animation set depending upon the direction and delay specified by the user
				 * 
				 */
				widgetView.postDelayed(new Runnable() {
					static {
						try {
							Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
						} catch (NoClassDefFoundError | ClassNotFoundException e) {}
					}

					@Override
					public void run() {
						// Reading the view through mLuaWidget when the delay ends plays on the
						// widget's view at that moment; a reverse start begins with the last set
						// and walks down to index 0.
						if (direction == 1 || direction == 3) {
							playAnimationSet(mLuaWidget.getWidget(), setsByOffset, setsByOffset.size() - 1, true);
						} else {
							playAnimationSet(mLuaWidget.getWidget(), setsByOffset, 0, false);
						}
					}
				}, delay);
			}
		}
	}

	/**
	 * Iterate through each keyframe and assign animation type to each property ;
	 * 
	 * @param animationGroup
	 *            - instance of tree map that holds properties, intervals and value.
	 * @param property
	 *            - property that is to be animated.
	 * @param scrollAnimationList
	 *            - list of scroll animations; nothing is added to it.
	 * @param animationList
	 *            - instance of the animation list.
	 */
	private void addKeyframeAnimations(TreeMap<Float, SparseArray<PropertyStructure>> animationGroup, int property,
	        ArrayList<KonyAnimation> scrollAnimationList, ArrayList<KonyAnimation> animationList) {
		// With one keyframe there is no pair to interpolate, so the loop below runs zero times and
		// only the lead-in from the current state is added.
		if (animationGroup.size() == 1) {
			addStartAnimations(animationGroup, property, scrollAnimationList, animationList);
		}
		// TreeMap keys come out in ascending order, so each i and i + 1 are neighbouring
		// keyframes.
		Object[] keyFrameTimes = animationGroup.keySet().toArray();
		for (int i = 0; i < keyFrameTimes.length - 1; i++) {
			float offset = (Float) keyFrameTimes[i];
			float nextOffset = (Float) keyFrameTimes[i + 1];
			SparseArray<PropertyStructure> startValue = animationGroup.get(offset);
			SparseArray<PropertyStructure> endValue = animationGroup.get(nextOffset);
			for (int j = 0; j < startValue.size(); j++) {
				KonyAnimation stylizedAnimation = new KonyAnimation();
				PropertyStructure originalProperty = startValue.get(startValue.keyAt(j));
				// The end value is looked up by the same key, so the next keyframe must hold every
				// key of this one, or modifiedProperty is null and the next line throws
				// NullPointerException.
				PropertyStructure modifiedProperty = endValue.get(originalProperty.key);
				float originalValue = originalProperty.amount;
				float modifiedValue = modifiedProperty.amount;
				IKonyAnimation animationToApply = null;
				// Both values are fractions of the total duration, truncated to int: keyframes at
				// 25 and 75 with 2000 ms give a 1000 ms animation starting at 500 ms.
				int animationDuration = (int) ((nextOffset - offset) / 100 * duration);
				int startOffset = (int) (offset / 100 * duration);
				Interpolator interpolator = fillInterpolaterType(originalProperty.userData);
				// Reset before each entry, but when the lead-in below runs it leaves scrollOffset
				// at the negated current scroll for translation cases, and the translate cases in
				// this switch then add that value.
				scrollOffset = 0;
				int animatableProp = originalProperty.key;

				// When the first keyframe is past 0%, a lead-in covering 0% up to that keyframe is
				// added from the current state; it runs once for every entry of the first keyframe
				// and uses that entry's key as the property.
				if (offset != 0 && i == 0) {
					// First keyframe is not at 0: add start animations for the given property
					addStartAnimations(animationGroup, animatableProp, scrollAnimationList, animationList);
				}
				// The switch uses the entry's own key rather than the property parameter; size and
				// position values are percentages of the parent's measured size captured in
				// applyAnimations.
				switch (animatableProp) {
				// Height animates from one percentage of parentHeight to another, e.g. 25 to 50
				// with a parent of 800 px gives 200 px to 400 px.
				case 0: {
					// Set height of the view
					ResizeAnimation resizeAnimation = new ResizeAnimation(mLuaWidget, 0,
					        (int) ((originalValue / 100) * parentHeight), 0, (int) ((modifiedValue / 100) * parentHeight));
					animationToApply = resizeAnimation;
					resizeAnimation.setDuration(animationDuration);
					resizeAnimation.setStartOffset(startOffset);
					resizeAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Width is the same conversion against parentWidth, with the height arguments left
				// at 0.
				case 1: {
					// Set width of the view
					ResizeAnimation resizeAnimation = new ResizeAnimation(mLuaWidget, (int) ((originalValue / 100)
					        * parentWidth), 0, (int) ((modifiedValue / 100) * parentWidth), 0);
					animationToApply = resizeAnimation;
					resizeAnimation.setDuration(animationDuration);
					resizeAnimation.setStartOffset(startOffset);
					resizeAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Horizontal movement: x goes from one percentage of parentWidth to another,
				// shifted by scrollOffset, and y stays 0; 10 with a parent of 1080 px gives 108
				// px.
				case 4:
				case 9: {
					// Move the view horizontally
					KonyTranslateAnimation translateAnimation = new KonyTranslateAnimation(scrollOffset
					        + (int) ((originalValue / 100) * parentWidth), scrollOffset
					        + (int) ((modifiedValue / 100) * parentWidth), 0, 0);
					animationToApply = translateAnimation;
					translateAnimation.setDuration(animationDuration);
					translateAnimation.setStartOffset(startOffset);
					translateAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Weight is a percentage of the widget's current weight, truncated to int, so 50
				// of a weight of 3 gives 1.
				case 2: {
					// Set weight of the view
					int startWeight = (int) ((originalValue / 100) * mLuaWidget.getWeight());
					int endWeight = (int) ((modifiedValue / 100) * mLuaWidget.getWeight());
					ContainerWeightAnimation weightAnimation = new ContainerWeightAnimation(mLuaWidget, startWeight,
					        endWeight);
					animationToApply = weightAnimation;
					weightAnimation.setDuration(animationDuration);
					weightAnimation.setStartOffset(startOffset);
					weightAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Vertical movement mirrors the horizontal case, using parentHeight and leaving x
				// at 0.
				case 3:
				case 10: {
					// Move the view vertically
					KonyTranslateAnimation transAnimation = new KonyTranslateAnimation(0, 0, scrollOffset
					        + (int) ((originalValue / 100) * parentHeight), scrollOffset
					        + (int) ((modifiedValue / 100) * parentHeight));
					animationToApply = transAnimation;
					transAnimation.setDuration(animationDuration);
					transAnimation.setStartOffset(startOffset);
					transAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// The widget's height is subtracted so the percentage places its bottom edge: with
				// a parent of 800 px and a widget of 100 px, 100 gives a top of 700 px.
				case 5: {
					// Set bottom of the view
					KonyTranslateAnimation transAnimation = new KonyTranslateAnimation(0, 0, scrollOffset
					        + (int) ((originalValue / 100) * parentHeight) - widgetHeight, scrollOffset
					        + (int) ((modifiedValue / 100) * parentHeight) - widgetHeight);
					animationToApply = transAnimation;
					transAnimation.setDuration(animationDuration);
					transAnimation.setStartOffset(startOffset);
					transAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// The widget's width is subtracted so the percentage places its right edge, like
				// the bottom case.
				case 6: {
					// Set right of the view
					KonyTranslateAnimation transAnimation = new KonyTranslateAnimation(scrollOffset
					        + (int) ((originalValue / 100) * parentWidth) - widgetWidth, scrollOffset
					        + (int) ((modifiedValue / 100) * parentWidth) - widgetWidth, 0, 0);
					animationToApply = transAnimation;
					transAnimation.setDuration(animationDuration);
					transAnimation.setStartOffset(startOffset);
					transAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Values are cast to int before use, so fractional angles lose their fraction.
				case 15: {
					// Set rotation around x-axis
					KonyRotateAnimation rotateAnimation = new KonyRotateAnimation(widgetView, (int) originalValue,
					        (int) modifiedValue, -1, -1, KonyRotateAnimation.ROTATE_X);
					animationToApply = rotateAnimation;
					rotateAnimation.setDuration(animationDuration);
					rotateAnimation.setStartOffset(startOffset);
					rotateAnimation.setKonyInterpolator(interpolator);
					break;
				}
				case 16: {
					// Set rotation around y-axis
					KonyRotateAnimation rotateAnimation = new KonyRotateAnimation(widgetView, (int) originalValue,
					        (int) modifiedValue, -1, -1, KonyRotateAnimation.ROTATE_Y);
					animationToApply = rotateAnimation;
					rotateAnimation.setDuration(animationDuration);
					rotateAnimation.setStartOffset(startOffset);
					rotateAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Values are truncated to int, so 1.5 becomes 1; the centre of the captured widget
				// size is passed as the last two arguments.
				case 12: {
					// Set x dimension of the scale
					KonyScaleAnimation scaleAnimation = new KonyScaleAnimation((int) originalValue,
					        (int) modifiedValue, 1, 1, widgetWidth / 2, widgetHeight / 2);
					animationToApply = scaleAnimation;
					scaleAnimation.setDuration(animationDuration);
					scaleAnimation.setStartOffset(startOffset);
					scaleAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Same as the x case with the scale pairs swapped, so only the y factor changes.
				case 13: {
					// Set y dimension of the scale
					KonyScaleAnimation scaleAnimation = new KonyScaleAnimation(1, 1, (int) originalValue,
					        (int) modifiedValue, widgetWidth / 2, widgetHeight / 2);
					animationToApply = scaleAnimation;
					scaleAnimation.setDuration(animationDuration);
					scaleAnimation.setStartOffset(startOffset);
					scaleAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Values are cast to int before use, as with rotation.
				case 18: {
					// Set x dimension of the skew
					KonySkewAnimation skewAnimation = new KonySkewAnimation(widgetView, (int) originalValue,
					        (int) modifiedValue, -1, -1, KonySkewAnimation.SKEW_X);
					animationToApply = skewAnimation;
					skewAnimation.setDuration(animationDuration);
					skewAnimation.setStartOffset(startOffset);
					skewAnimation.setKonyInterpolator(interpolator);
					break;
				}
				case 19: {
					// Set y dimension of the skew
					KonySkewAnimation skewAnimation = new KonySkewAnimation(widgetView, (int) originalValue,
					        (int) modifiedValue, -1, -1, KonySkewAnimation.SKEW_Y);
					animationToApply = skewAnimation;
					skewAnimation.setDuration(animationDuration);
					skewAnimation.setStartOffset(startOffset);
					skewAnimation.setKonyInterpolator(interpolator);
					break;
				}
				// Only the end keyframe's value is passed; the start value plays no part in this
				// animation.
				case 20: {
					// Set visibility of the view
					KonyVisibilityAnimation alphaAnimation = new KonyVisibilityAnimation(mLuaWidget, (int) modifiedValue);
					alphaAnimation.setDuration(animationDuration);
					alphaAnimation.setStartOffset(startOffset);
					alphaAnimation.setKonyInterpolator(interpolator);
					animationToApply = alphaAnimation;
					break;
				}
				// Keys not handled here skip the append below, so they produce no animation.
				default:
					continue;
				}
				// Reached only by handled keys, each of which has set animationToApply.
				stylizedAnimation.setAnimationType(animationToApply);
				animationList.add(stylizedAnimation);
			}
		}
	}

	/**
	 * Adds animations that lead from the widget's current state to the keyframe values, starting at offset 0.
	 * 
	 * @param animationGroup
	 *            - Property holding list of interval and value.
	 * @param property
	 *            - property which is to be animated.
	 * @param scrollAnimationList
	 *            - list of scroll animations; nothing is added to it.
	 * @param animationList
	 *            - instance of animation list holding total animation objects.
	 */
	private void addStartAnimations(TreeMap<Float, SparseArray<PropertyStructure>> animationGroup, int property,
	        ArrayList<KonyAnimation> scrollAnimationList, ArrayList<KonyAnimation> animationList) {
		// Keyframes before the last one are visited, or the only one when there is a single
		// keyframe, each supplying its values as end targets.
		Object[] keyFrameTimes = animationGroup.keySet().toArray();
		for (int i = 0; i < Math.max(keyFrameTimes.length - 1, 1); i++) {
			float offset = (Float) keyFrameTimes[i];
			SparseArray<PropertyStructure> startValue = animationGroup.get(offset);
			for (int j = 0; j < startValue.size(); j++) {
				float originalValue = startValue.get(startValue.keyAt(j)).amount;
				KonyAnimation stylizedAnimation = new KonyAnimation();
				// Lead-ins always play linearly, whatever interpolator the keyframe's userData
				// names.
				Interpolator interpolator = new LinearInterpolator();
				scrollOffset = 0;
				// A lead-in runs from 0 ms up to its keyframe's offset, e.g. a keyframe at 30 with
				// 2000 ms in total gives 600 ms; a keyframe at 0 gives 0 ms.
				int animationDuration = (int) (offset / 100 * duration);
				IKonyAnimation animationToApply = null;
				// The switch uses the property passed in by the caller and applies it to every
				// entry's amount in the visited keyframe.
				switch (property) {
				case 0: {
					// The start is the view's current laid-out height, not the measured height
					// captured earlier.
					int startValue1 = widgetView.getHeight();
					int endValue = (int) ((originalValue / 100) * parentHeight);
					ResizeAnimation resizeAnimation = new ResizeAnimation(mLuaWidget, 0, startValue1, 0, endValue);
					animationToApply = resizeAnimation;
					resizeAnimation.setDuration(animationDuration);
					resizeAnimation.setStartOffset(0);
					resizeAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 1: {
					// The start is the view's current laid-out width.
					int startValue2 = widgetView.getWidth();
					int endValue = (int) ((originalValue / 100) * parentWidth);
					ResizeAnimation resizeAnimation = new ResizeAnimation(mLuaWidget, startValue2, 0, endValue, 0);
					animationToApply = resizeAnimation;
					resizeAnimation.setDuration(animationDuration);
					resizeAnimation.setStartOffset(0);
					resizeAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 3:
				case 10: {
					// The current state is read from the negated scroll, which matches how
					// applyFinalState stores a vertical position through scrollTo; the end here is
					// the bare percentage of parentHeight.
					int startValue3 = -widgetView.getScrollY();
					scrollOffset = startValue3;
					int endValue = (int) ((originalValue / 100) * parentHeight);
					KonyTranslateAnimation offsetAnimation = new KonyTranslateAnimation(0, 0, startValue3, endValue);
					offsetAnimation.setDuration(animationDuration);
					offsetAnimation.setStartOffset(0);
					offsetAnimation.setKonyInterpolator(interpolator);
					animationToApply = offsetAnimation;
					stylizedAnimation.setAnimationType(animationToApply);
					animationList.add(stylizedAnimation);
					// This case appends on its own and skips the shared append at the end, so each
					// entry is still added once.
					continue;
				}
				case 4:
				case 9: {
					int startValue4 = -widgetView.getScrollX();
					scrollOffset = startValue4;
					// Unlike the vertical case, the end value here also includes the starting
					// scroll position.
					int endValue = (int) ((originalValue / 100) * parentWidth) + startValue4;
					KonyTranslateAnimation offsetAnimation = new KonyTranslateAnimation(startValue4, endValue, 0, 0);
					offsetAnimation.setDuration(animationDuration);
					offsetAnimation.setStartOffset(0);
					offsetAnimation.setKonyInterpolator(interpolator);
					animationToApply = offsetAnimation;
					stylizedAnimation.setAnimationType(animationToApply);
					animationList.add(stylizedAnimation);
					continue;
				}
				case 2: {
					// The start is the current weight truncated to int, and the end is a
					// percentage of that same weight.
					int startWeight = (int) mLuaWidget.getWeight();
					int endWeight = (int) ((originalValue / 100) * mLuaWidget.getWeight());
					ContainerWeightAnimation weightAnimation = new ContainerWeightAnimation(mLuaWidget, startWeight,
					        endWeight);
					animationToApply = weightAnimation;
					weightAnimation.setDuration(animationDuration);
					weightAnimation.setStartOffset(0);
					weightAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 5: {
					int startValue5 = widgetView.getScrollY();
					scrollOffset = -startValue5;
					float endValue = (originalValue / 100) * parentHeight;
					// This case uses OffsetAnimation and starts from the negated vertical scroll
					// minus the widget height, matching the bottom-edge rule used for final state.
					OffsetAnimation offsetAnimation = new OffsetAnimation(mLuaWidget, 0, scrollOffset - widgetHeight,
					        0, (int) (endValue - widgetHeight));
					animationToApply = offsetAnimation;
					offsetAnimation.setDuration(animationDuration);
					offsetAnimation.setStartOffset(0);
					offsetAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 6: {
					int startValue6 = widgetView.getScrollX();
					scrollOffset = -startValue6;
					float endValue = (originalValue / 100) * parentWidth;
					OffsetAnimation offsetAnimation = new OffsetAnimation(mLuaWidget, scrollOffset - widgetWidth, 0,
					        (int) endValue + scrollOffset - widgetWidth, 0);
					animationToApply = offsetAnimation;
					offsetAnimation.setDuration(animationDuration);
					offsetAnimation.setStartOffset(0);
					offsetAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 15: {
					// The lead-in starts at 0 degrees, not at the widget's current rotation.
					KonyRotateAnimation rotateAnimation = new KonyRotateAnimation(widgetView, 0, (int) originalValue, -1, -1,
					        KonyRotateAnimation.ROTATE_X);
					animationToApply = rotateAnimation;
					rotateAnimation.setDuration(animationDuration);
					rotateAnimation.setStartOffset(0);
					rotateAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 16: {
					KonyRotateAnimation rotateAnimation = new KonyRotateAnimation(widgetView, 0, (int) originalValue, -1, -1,
					        KonyRotateAnimation.ROTATE_Y);
					animationToApply = rotateAnimation;
					rotateAnimation.setDuration(animationDuration);
					rotateAnimation.setStartOffset(0);
					rotateAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 12: {
					// The lead-in starts from a factor of 0, so the widget grows from nothing to
					// the first value.
					KonyScaleAnimation scaleAnimation = new KonyScaleAnimation(0, (int) originalValue, 1, 1, widgetWidth / 2,
					        widgetHeight / 2);
					animationToApply = scaleAnimation;
					scaleAnimation.setDuration(animationDuration);
					scaleAnimation.setStartOffset(0);
					scaleAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 13: {
					KonyScaleAnimation scaleAnimation = new KonyScaleAnimation(1, 1, 0, (int) originalValue, widgetWidth / 2,
					        widgetHeight / 2);
					animationToApply = scaleAnimation;
					scaleAnimation.setDuration(animationDuration);
					scaleAnimation.setStartOffset(0);
					scaleAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 18: {
					// The lead-in skew starts at 0 for the x axis.
					KonySkewAnimation konySkewAnimation = new KonySkewAnimation(widgetView, 0, (int) originalValue, -1, -1,
					        KonySkewAnimation.SKEW_X);
					animationToApply = konySkewAnimation;
					konySkewAnimation.setDuration(animationDuration);
					konySkewAnimation.setStartOffset(0);
					konySkewAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					break;
				}
				case 19: {
					KonySkewAnimation konySkewAnimation = new KonySkewAnimation(widgetView, 0, (int) originalValue, -1, -1,
					        KonySkewAnimation.SKEW_Y);
					animationToApply = konySkewAnimation;
					konySkewAnimation.setDuration(animationDuration);
					konySkewAnimation.setStartOffset(0);
					konySkewAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);

					break;
				}
				case 20: {
					// Visibility takes the keyframe value directly, with no percentage conversion.
					KonyVisibilityAnimation visibilityAnimation = new KonyVisibilityAnimation(mLuaWidget,
					        (int) originalValue);
					animationToApply = visibilityAnimation;
					visibilityAnimation.setDuration(animationDuration);
					visibilityAnimation.setStartOffset(0);
					visibilityAnimation.setKonyInterpolator(interpolator);
					stylizedAnimation.setAnimationType(animationToApply);
					animationList.add(stylizedAnimation);
					continue;
				}
				// Other properties get no lead-in.
				default:
					continue;
				}

				// Shared append for the cases that break out of the switch.
				animationList.add(stylizedAnimation);
			}
		}
	}

	/**
	 * Plays the animation set at the given index and chains the following sets, iterations and events from its
	 * listener.
	 * 
	 * @param playView
	 *            - view on which the sets are played.
	 * @param animationSets
	 *            - Animation sets keyed by their start offset.
	 * @param index
	 *            - index of the set to play.
	 * @param reverse
	 *            - boolean value whether the animation should be reversed or not.
	 */
	public void playAnimationSet(final View playView, final SparseArray<AnimationSet> animationSets, final int index,
	        final boolean reverse) {
		Animation.AnimationListener listener = null;
		AnimationSet animationSet;
		// In forward play the index rises; an index past the last set returns at once, which ends
		// the chain.
		if (!reverse) {
			if (animationSets.size() <= index) {
				return;
			}
			// Captured so the end listener can both chain onward and tell whether this was the
			// last set.
			final int nextIndex = index + 1;
			animationSet = animationSets.get(animationSets.keyAt(index));
			// Normal interpolators are set before each forward run because a previous backward
			// pass may have left reverse ones on the same animation objects.
			for (Animation animation : animationSet.getAnimations()) {
				Animation tempAnimation = animation;
				tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation).getNormalInterpolator());
			}
			// startAnimation only schedules the set for the next drawing pass, so the listener
			// attached at the end of this method still gets onAnimationStart.
			playView.startAnimation(animationSet);
			listener = new Animation.AnimationListener() {
				static {
					try {
						Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
					} catch (NoClassDefFoundError | ClassNotFoundException e) {}
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// Only the first set of a forward pass fires the start handler, and
					// fireStartEvent clears it, so later iterations do not fire it again.
					if (index == 0) {
						// First call for animation's start point
						mLuaWidget.getWidget().post(new Runnable() {
							static {
								try {
									Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
								} catch (NoClassDefFoundError | ClassNotFoundException e) {}
							}

							@Override
							public void run() {
								if (fillMode == 2) {
									// Fill mode 2 writes the first keyframe's values to the widget
									// once the animation begins.
									applyFinalState(animationsByProperty, 1);
								}
							}
						});
						fireStartEvent();
					}

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Starts the next set straight away; after the last set this call returns
					// doing nothing, and the posted task below decides whether to repeat or
					// finish.
					playAnimationSet(playView, animationSets, nextIndex, reverse);
					final boolean nextReverse = !reverse;

					// Posting runs the repeat-or-finish decision after this callback returns, so
					// it sees the state left by the chained call above.
					playView.post(new Runnable() {
						static {
							try {
								Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
							} catch (NoClassDefFoundError | ClassNotFoundException e) {}
						}

						@Override
						public void run() {

							// The last set has just finished and more iterations remain. With
							// alternate directions, the parity of the remaining count chooses the
							// interpolators; a backward pass starts from the last set.
							if (nextIndex == animationSets.size() && iterationCount > 1) {
								// For alternate-reverse, odd remaining counts get normal
								// interpolators and even ones reverse, before the pass restarts
								// from the last set.
								if (direction == 3) {
									for (int i = 0; i < animationSets.size(); i++) {
										AnimationSet animationSet = animationSets.valueAt(i);
										if (iterationCount % 2 == 0) {
											Iterator<Animation> animations = animationSet.getAnimations()
											        .iterator();
											while (animations.hasNext()) {
												Animation tempAnimation = animations.next();
												tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation)
												        .getReverseInterpolator());
											}
										} else {
											Iterator<Animation> animations = animationSet.getAnimations()
											        .iterator();
											while (animations.hasNext()) {
												Animation tempAnimation = animations.next();
												tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation)
												        .getNormalInterpolator());
											}
										}
									}
									if (iterationCount % 2 != 0) {
										// Both parity branches make the same call: replay from the
										// last set with the reverse flag flipped, and
										// playAnimationSet then sets interpolators for each set
										// from that flag as it starts it.
										playAnimationSet(playView, animationSets, animationSets.size() - 1, nextReverse);
									} else {
										playAnimationSet(playView, animationSets, animationSets.size() - 1, nextReverse);
									}
								} else if (direction == 2) {
									// For alternate, even remaining counts get normal
									// interpolators and odd ones reverse.
									for (int i = 0; i < animationSets.size(); i++) {
										AnimationSet animationSet = animationSets.valueAt(i);
										if (iterationCount % 2 == 0) {
											Iterator<Animation> animations = animationSet.getAnimations()
											        .iterator();
											while (animations.hasNext()) {
												Animation tempAnimation = animations.next();
												tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation)
												        .getNormalInterpolator());
											}
										} else {
											Iterator<Animation> animations = animationSet.getAnimations()
											        .iterator();
											while (animations.hasNext()) {
												Animation tempAnimation = animations.next();
												tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation)
												        .getReverseInterpolator());
											}
										}
									}
									if (iterationCount % 2 == 0) {
										playAnimationSet(playView, animationSets, animationSets.size() - 1, nextReverse);
									} else {
										playAnimationSet(playView, animationSets, animationSets.size() - 1, nextReverse);
									}
								} else {
									// Non-alternating directions restart from the first set in the
									// same direction.
									playAnimationSet(playView, animationSets, 0, reverse);
								}
								// Counted down once per finished pass: a count of 3 becomes 2,
								// then 1, and the third pass reaches the finishing branch below.
								iterationCount--;
								fireIterationEndEvent();

							} else {
								// Only the end of the final pass gets here; fill mode is applied,
								// the size check runs and then the iteration-end and end handlers
								// fire in that order.
								if (nextIndex == animationSets.size() && (iterationCount == 1)) {
									if (fillMode == 1) {
										applyFinalState(animationsByProperty, 1);
									} else if (fillMode == 3) {
										restoreWidgetState();
									} else if (fillMode == 0 || fillMode == 2) {
										applyFinalState(animationsByProperty, 0);
									}
									resetSizeIfChanged();
									fireIterationEndEvent();
									fireEndEvent();
									iterationCount--;
								}
							}
						}
					});
				}
			};
		} else {

			// In backward play the index falls; below 0 the chain stops.
			if (index < 0) {
				return;
			}
			animationSet = animationSets.get(animationSets.keyAt(index));
			for (Animation animation : animationSet.getAnimations()) {
				Animation tempAnimation = animation;
				// Reverse interpolators come from each IKonyAnimation and are set before every
				// backward run of the set.
				tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation).getReverseInterpolator());
			}
			playView.startAnimation(animationSet);
			listener = new Animation.AnimationListener() {
				static {
					try {
						Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
					} catch (NoClassDefFoundError | ClassNotFoundException e) {}
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// A backward pass begins at the last set, so the start handler and fill mode 2
					// are tied to that index.
					if (index == animationSets.size() - 1) {
						mLuaWidget.getWidget().post(new Runnable() {
							static {
								try {
									Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
								} catch (NoClassDefFoundError | ClassNotFoundException e) {}
							}

							@Override
							public void run() {
								if (fillMode == 2) {
									applyFinalState(animationsByProperty, 1);
								}
							}
						});
						fireStartEvent();
					}

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Steps toward earlier sets; after set 0 it becomes -1, which makes the
					// chained call return.
					final int nextIndex = index - 1;
					playAnimationSet(playView, animationSets, nextIndex, reverse);

					final boolean nextReverse = !reverse;
					playView.post(new Runnable() {
						static {
							try {
								Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
							} catch (NoClassDefFoundError | ClassNotFoundException e) {}
						}

						@Override
						public void run() {
							if (nextIndex < 0 && iterationCount > 1) {
								// For alternate, even remaining counts get normal interpolators
								// and odd ones reverse, then the pass restarts forward from set 0.
								if (direction == 2) {
									for (int i = 0; i < animationSets.size(); i++) {
										AnimationSet animationSet = animationSets.valueAt(i);
										if (iterationCount % 2 == 0) {
											Iterator<Animation> animations = animationSet.getAnimations()
											        .iterator();
											while (animations.hasNext()) {
												Animation tempAnimation = animations.next();
												tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation)
												        .getNormalInterpolator());
											}
										} else {
											Iterator<Animation> animations = animationSet.getAnimations()
											        .iterator();
											while (animations.hasNext()) {
												Animation tempAnimation = animations.next();
												tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation)
												        .getReverseInterpolator());
											}
										}
									}
									if (iterationCount % 2 == 0) {
										playAnimationSet(playView, animationSets, 0, nextReverse);
									} else {
										playAnimationSet(playView, animationSets, 0,
										        nextReverse);
									}
								} else if (direction == 3) {
									// For alternate-reverse the parity choice is swapped, even
									// counts getting reverse interpolators.
									for (int i = 0; i < animationSets.size(); i++) {
										AnimationSet animationSet = animationSets.valueAt(i);
										if (iterationCount % 2 == 0) {
											Iterator<Animation> animations = animationSet.getAnimations()
											        .iterator();
											while (animations.hasNext()) {
												Animation tempAnimation = animations.next();
												tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation)
												        .getReverseInterpolator());
											}
										} else {
											Iterator<Animation> animations = animationSet.getAnimations()
											        .iterator();
											while (animations.hasNext()) {
												Animation tempAnimation = animations.next();
												tempAnimation.setInterpolator(((IKonyAnimation) tempAnimation)
												        .getNormalInterpolator());
											}
										}
									}
									if (iterationCount % 2 == 0) {
										playAnimationSet(playView, animationSets, 0,
										        nextReverse);
									} else {
										playAnimationSet(playView, animationSets, 0, nextReverse);
									}
								} else {
									// Non-alternating reverse play restarts from the last set,
									// still backward.
									playAnimationSet(playView, animationSets, animationSets.size() - 1, reverse);
								}
								// Same countdown as in forward play, once per finished backward
								// pass.
								iterationCount--;
								fireIterationEndEvent();

							} else {
								// End of the final backward pass: the same fill-mode handling and
								// handlers as the forward finish.
								if (nextIndex < 0 && (iterationCount == 1)) {
									if (fillMode == 1) {
										applyFinalState(animationsByProperty, 1);
									} else if (fillMode == 3) {
										restoreWidgetState();
									} else if (fillMode == 0 || fillMode == 2) {
										applyFinalState(animationsByProperty, 0);
									}
									resetSizeIfChanged();
									fireIterationEndEvent();
									fireEndEvent();
								}
							}
						}
					});
				}
			};
		}
		// The same AnimationSet objects are reused on every iteration, so each call attaches a
		// fresh listener carrying the current index and direction.
		animationSet.setAnimationListener(listener);
	}

	/**
	 * After animation is executed, applies the final state of each animation to that particular animating element
	 * 
	 * @param properties
	 *            Holds the animation properties which is to be sequentially or parallel executed.
	 * @param direction
	 *            - 0 applies the values of the last keyframe, 1 those of the first.
	 */
	private void applyFinalState(SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> properties, int direction) {
		// The direction parameter hides the field of the same name; here it only picks the
		// keyframe, 0 for the last and 1 for the first.
		for (int i = 0; i < properties.size(); i++) {
			float offset = 0;
			TreeMap<Float, SparseArray<PropertyStructure>> map = properties.get(properties.keyAt(i));
			// A property with no keyframes is skipped, so keys below are never read from an empty
			// array.
			if (map.size() == 0) {
				continue;
			}
			Object[] keys = map.keySet().toArray();
			// TreeMap keys are ascending, so the last element is the highest offset.
			if (direction == 0) {
				offset = (Float) keys[keys.length - 1];
			} else if (direction == 1) {
				offset = (Float) keys[0];
			}
			SparseArray<PropertyStructure> properties2 = map.get(offset);
			for (int j = 0; j < properties2.size(); j++) {
				PropertyStructure property = properties2.get(properties2.keyAt(j));
				if (property != null) {
					float originalValue = property.amount;
					// Unlike addKeyframeAnimations, the branch is chosen by the outer property
					// key, not by each entry's own key.
					if (properties.keyAt(i) == 0) {
						Integer height = (int) ((originalValue / 100) * parentHeight);
						mLuaWidget.setHeight(height.intValue());
					} else if (properties.keyAt(i) == 1) {
						Integer width = (int) ((originalValue / 100) * parentWidth);
						mLuaWidget.setWidth(width.intValue());
					} else if (properties.keyAt(i) == 3) {
						// Position is kept by scrolling the view's content by the negated offset,
						// which shifts what is drawn by the offset; 10 of a parent of 800 px gives
						// scrollTo(x, -80).
						Integer offsetY = (int) ((originalValue / 100) * parentHeight);
						widgetView.scrollTo(widgetView.getScrollX(), -offsetY);
					} else if (properties.keyAt(i) == 4) {
						Integer offsetX = (int) ((originalValue / 100) * parentWidth);
						widgetView.scrollTo(-offsetX, widgetView.getScrollY());
					} else if (properties.keyAt(i) == 2) {
						// Weight is a percentage of the current weight, so applying it changes the
						// base for any later call: 50 on a weight of 4 gives 2.
						Float weight = (originalValue / 100) * mLuaWidget.getWeight();
						mLuaWidget.setWeight(weight.floatValue());
					} else if (properties.keyAt(i) == 5) {
						Integer offsetY = ((int) ((originalValue / 100) * parentHeight));
						// The widget height is also subtracted so the value places the bottom
						// edge, as the bottom animation does.
						widgetView.scrollTo(widgetView.getScrollX(), -offsetY - widgetHeight);
					} else if (properties.keyAt(i) == 6) {
						// The widget width is subtracted so the value places the right edge.
						Integer offsetX = (int) ((originalValue / 100) * parentWidth);
						widgetView.scrollTo(-offsetX - widgetWidth, widgetView.getScrollY());
					} else if (properties.keyAt(i) == 20) {
						// Properties with no branch here, such as rotation, scale, skew and keys 9
						// and 10, keep whatever the view shows after the animation.
						mLuaWidget.setVisible((int) originalValue);
					}
				}
			}
		}
	}

	/**
	 * Event call back when animation is started.
	 */
	private void fireStartEvent() {
		// Both null and LuaNil.nil mean no handler; a handler that throws is logged at level 2 and
		// playback goes on.
		if (startEventHandler != null && startEventHandler != LuaNil.nil) {
			try {
				((Function) startEventHandler).execute(new Object[] { this });
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
			}
		}
		// Cleared even after an exception, so the start handler runs at most once per
		// applyAnimations call.
		startEventHandler = null;
	}

	/**
	 * Event call back after each iteration of the animation is completed. Not applicable for infinite iterations.
	 */
	private void fireIterationEndEvent() {
		// Not cleared after firing, so it runs after each finished pass, including the last one,
		// where it comes before the end handler.
		if (iterationEndHandler != null && iterationEndHandler != LuaNil.nil) {
			try {
				((Function) iterationEndHandler).execute(new Object[] { this });
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Event call back when all the iterations are completed and animation is completed.
	 */
	private void fireEndEvent() {
		if (endEventHandler != null && endEventHandler != LuaNil.nil) {
			try {
				((Function) endEventHandler).execute(new Object[] { this });
				endEventHandler = null;
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
			}
		}
		// Cleared on every path, so the end handler fires at most once until applyAnimations sets
		// it again.
		endEventHandler = null;
	}

	/**
	 * If height or width is greater than that of parent, set it back to normal.
	 */
	private void resetSizeIfChanged() {
		// Compares the sizes captured before playing, not the current ones; when the widget was
		// already larger than its parent, a full restore overrides what the fill mode applied.
		if (widgetWidth > parentWidth || widgetHeight > parentHeight) {
			restoreWidgetState();
		}
	}

	/**
	 * Restore the size, scroll position and weight of the widget to the values before animation starts.
	 */
	private void restoreWidgetState() {
		// Height and width are reset to the measured values taken in applyAnimations.
		mLuaWidget.setHeight(widgetHeight);
		mLuaWidget.setWidth(widgetWidth);
		// The first call clears the vertical scroll and the second the horizontal one, leaving the
		// content at scroll (0, 0).
		widgetView.scrollTo(widgetView.getScrollX(), 0);
		widgetView.scrollTo(0, widgetView.getScrollY());
		// Weight goes back to the value read before playing, undoing the compounding in
		// applyFinalState.
		mLuaWidget.setWeight(originalWeight);
	}
}
