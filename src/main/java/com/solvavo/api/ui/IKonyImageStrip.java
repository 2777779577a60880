package com.solvavo.api.ui;

import android.view.View;

/**
 * Contract for an image strip widget. Sizes given to setSpacing, setFrameWidth and setFrameHeight
 * may be converted to pixels by an implementation, and indexes refer to the order in which items
 * were added.
 */
public abstract interface IKonyImageStrip
{
	public abstract void cleanup();
	
	public abstract View getViewObject();

	public abstract void setDepth(int depth);

	public abstract void setAngle(int angle);

	public abstract void setFocusedIndex(int focusedIndex);

	public abstract void setFocus();
	
	public abstract int getFocusedItemIndex();

	public abstract void setSpacing(int space) ;

	public abstract void setFrameWidth(int frameWidth);

	public abstract void setFrameHeight(int frameHeight) ;

	public abstract void setLoadingImage(String loading) ;

	public abstract void setErrorImage(String error) ;

	public abstract void refresh() ;
	
	public abstract void invalidateLayout();

	public abstract void removeAt(int index);

	public abstract void removeAll() ;
	
	public abstract void setDataAt(String text, int index);
	
	public abstract void setAlign(int alignment);
	
	public abstract void setVExpand(boolean vExpand);

	public abstract void setHExpand(boolean hExpand);
	
	public abstract void applyLayout();
	
	public abstract void setVisibility(boolean visible);
	
	public abstract void setMargins(int[] margins);

	public abstract void setPadding(int[] padding);

	public abstract void setHeight(int height);

	public abstract void setWidth(int width);

	public abstract void setWeight(float weight);
	
	public abstract void setAccessibilityHint(String hint);

	public abstract void setStateChangeListener(KonyWidgetStateChangeListener mStateChangeListener);
	
	public abstract void setOnClickHandler(View.OnClickListener onClickHandler);
	
	public abstract void setScaleMode(int scaleMode);
	
	/**
	 * Appends one item to the end of the strip; the index of every existing item stays the same.
	 */
	public abstract void add(String text, String image);
	
	/**
	 * Inserts an item at the given position, so later items are expected to shift up by one.
	 */
	public abstract void addAt(String text, int index, String image);
	
	public abstract void applySkin(boolean enable);
	
	public abstract void setOnFocusSkin(KonySkin skin);

	public abstract void setOffFocusSkin(KonySkin skin);
	
	public abstract void setWidgetVisibility(int visibility);
}
