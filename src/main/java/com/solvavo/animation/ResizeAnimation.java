/*
 * Resizes a widget in one dimension by setting its width or height on every animation frame, and
 * keeps a forward and a reverse interpolator for the caller to fetch. The constructor chooses the
 * mode. A height range from 0 to 0 selects width, and a width range from 0 to 0 selects height. If
 * neither range is zero, the mode stays unset and frames do nothing. Interpolators pair the same
 * way in both directions, and both getters return null until setKonyInterpolator is called.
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

public class ResizeAnimation extends Animation implements IKonyAnimation {
	private float fromWidth;
	private float fromHeight;
	private float toWidth;
	private float toHeight;
	private LuaWidget widget;
	private Interpolator reverseInterpolator;
	private Interpolator normalInterpolator;
	
	private static int WIDTH_MODE = 0;
	private static int HEIGHT_MODE = 1;

	/**
	 * A value of -1 means no dimension was chosen, so applyTransformation changes nothing.
	 */
	private int mode = -1;

	public ResizeAnimation(LuaWidget widget, float fromWidth, float fromHeight, float toWidth, float toHeight) {
		this.toHeight = toHeight;
		this.toWidth = toWidth;
		this.fromHeight = fromHeight;
		this.fromWidth = fromWidth;
		
		if(fromHeight == toHeight && fromHeight == 0)
		{
			mode = WIDTH_MODE;
		}
		// This check runs after the height check, so when all four values are 0 the mode ends up
		// as height.
		if(fromWidth == toWidth && fromWidth == 0)
		{
			mode = HEIGHT_MODE;
		}
		this.widget=widget;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, fromHeight 40, toHeight 100 and interpolatedTime 0.25 give 40 + 60 × 0.25 =
		// 55, so setHeight(55) is called; the int cast truncates toward zero.
		if(mode == HEIGHT_MODE)widget.setHeight((int)(fromHeight+(toHeight-fromHeight)*interpolatedTime));
		if(mode == WIDTH_MODE)widget.setWidth((int)(fromWidth+(toWidth-fromWidth)*interpolatedTime));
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
		// The offset lives in Animation's own field, which setAnimationStartOffset writes through
		// setStartOffset.
		return this.getStartOffset();
	}

	/**
	 * Reverse pairs: linear with InvertedInterpolator, accelerate with decelerate,
	 * accelerate-decelerate with its Kony reverse; unknown types use InvertedInterpolator.
	 */
	@Override
	public void setKonyInterpolator(Interpolator interpolator) {
		// The checks use instanceof in order, so a subclass matches the first type it extends, and
		// a null argument reaches the final else.
		normalInterpolator = interpolator;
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
