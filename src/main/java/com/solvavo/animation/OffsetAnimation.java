/*
 * Moves a widget along one axis by setting its X or Y position on every animation frame, and keeps
 * a forward and a reverse interpolator for the caller to fetch. The constructor chooses the axis.
 * If the X range runs from 0 to 0, Y moves. If the Y range runs from 0 to 0, X moves. If neither
 * range is zero, no axis is chosen and frames change nothing. The interpolator getters return null
 * until setKonyInterpolator has been called.
 */
package com.solvavo.animation;

import app.bridge.InvertedInterpolator;
import app.bridge.PulseInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public class OffsetAnimation extends Animation implements IKonyAnimation{

	private int fromX;
	private int fromY;
	private int toX;
	private int toY;
	private LuaWidget widget;
	private Interpolator reverseInterpolator;
	private Interpolator normalInterpolator;
	private static int X_AXIS = 0;
	private static int Y_AXIS = 1;

	/**
	 * A value of -1 means no axis was chosen, so applyTransformation leaves the widget untouched.
	 */
	private int axis = -1;
	public OffsetAnimation(LuaWidget widget, int fromX, int fromY, int toX, int toY) {
		this.toX = toX;
		this.toY = toY;
		this.fromX = fromX;
		this.fromY = fromY;

		if(fromX == toX && fromX == 0)
		{
			axis = Y_AXIS;
		}
		// This check runs after the X check, so when all four values are 0 the axis ends up as X.
		if(fromY == toY && fromY == 0)
		{
			axis = X_AXIS;
		}
		this.widget=widget;
	}

	@Override
	public void applyTransformation(float interpolatedTime,
			Transformation t) {

		if(axis == X_AXIS)
		{
		    // The interpolated offset is negated before it is written: with fromX 0, toX 100 and
		    // interpolatedTime 0.5 the result is 50, so setX receives -50; the int cast truncates
		    // toward zero.
		    widget.setX(-(fromX + (int)((toX - fromX) * interpolatedTime)));
		}
		if(axis == Y_AXIS)
		{
		    widget.setY(-(fromY+(int)((toY-fromY)*interpolatedTime)));
		}
	}

	@Override
	public void setAnimationStartOffset(long startOffset) {
		this.setStartOffset(startOffset);
		
	}

	@Override
	public Animation getAnimation() {
		return this;
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public Interpolator getNormalInterpolator() {
		return normalInterpolator;
	}
	
	@Override
	public Interpolator getReverseInterpolator() {
		return reverseInterpolator;
	}

	@Override
	public long getAnimationStartOffset() {
		return this.getStartOffset();
	}

	/**
	 * Pairs each known interpolator with a reverse one so the animation can be played backwards;
	 * any unlisted type falls back to InvertedInterpolator.
	 */
	@Override
	public void setKonyInterpolator(Interpolator normalInterpolator) {
		// Each test is an instanceof check, so a subclass takes the pairing of the first listed
		// type it extends, and a null argument falls through to the final else.
		this.normalInterpolator = normalInterpolator;
		if(normalInterpolator instanceof LinearInterpolator ){
			reverseInterpolator = new InvertedInterpolator();
		}
		else if(normalInterpolator instanceof AccelerateInterpolator){
			reverseInterpolator = new DecelerateInterpolator();
		}
		else if(normalInterpolator instanceof DecelerateInterpolator){
			reverseInterpolator = new AccelerateInterpolator();
		}
		else if(normalInterpolator instanceof InvertedInterpolator){
			reverseInterpolator = new LinearInterpolator();
		}
		else if(normalInterpolator instanceof AccelerateDecelerateInterpolator){
			reverseInterpolator = new PulseInterpolator();
		}
		else{
			reverseInterpolator = new InvertedInterpolator();
		}
	}

}
