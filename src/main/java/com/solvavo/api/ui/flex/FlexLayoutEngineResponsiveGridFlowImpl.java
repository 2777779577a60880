/*
 * Lays out a flex container's children as a 12-column responsive grid. parseIntoRows reads the
 * device orientation, takes each visible child's span and offset for that orientation, turns them
 * into percentage width and left values, and packs children into HorizontalLine rows.
 * performLayout sizes and places each row through the base engine's determineSize and
 * determinePosition, which call the overridden width, X and Y hooks here to add gutters and
 * paddings. It then shifts each row down by the heights and gutters of the rows above it.
 * computeTotalHeight repeats the sizing pass to measure content height, and
 * determineX_To_Align_Right_Left re-places each row from the right edge. The orientation field is
 * shared state that only parseIntoRows refreshes, so it must run before getOffset and applySpan.
 */
package com.solvavo.api.ui.flex;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public class FlexLayoutEngineResponsiveGridFlowImpl extends FlexLayoutEngineImpl {
	/**
	 * getOffset and applySpan use portrait values only when this equals ORIENTATION_PORTRAIT, so
	 * any other value, including this undefined starting value, selects the landscape values.
	 */
	int orientation = Configuration.ORIENTATION_UNDEFINED;

	static {
		// Tries once, at class initialization, to load a class by name; if it is absent the error
		// is swallowed and this class still loads.
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}
	
	/**
	 * One grid row. maxHeightOfTheLine starts at 0 and is raised to the tallest frame height while
	 * the row's views are sized.
	 */
	public class HorizontalLine{
		ArrayList<View> views = new ArrayList<View>();
		public int maxHeightOfTheLine = 0;

		public void addView(View view) {
			views.add(view);
			
		}
		
	}

	private void setLeftPercent(View view, int offset) {
		// Converts a column offset into a left percentage of the 12-column row, e.g. offset 3
		// gives 3/12*100 = 25%.
		Double leftPercent = ((Double)((((double)offset)/12)*100));
		KonyFlexLayout.LayoutParams lp = (KonyFlexLayout.LayoutParams) (view.getLayoutParams());
		lp.left = 	KonyFlexLayout.UnitSize.makeUnitSize(leftPercent, KonyFlexLayout.UnitSize.PERCENT);
	}

	private int getRowGutter(FlexLayoutParamsInterface flpi) {
		return ((KonyFlexLayout)flpi).getGutterY();	
	}
	
	private int getOffset(View v) {
		KonyFlexLayout.LayoutParams layoutParams =  (KonyFlexLayout.LayoutParams) v.getLayoutParams();
		// The stored offset is truncated to int, so fractional offsets count as whole columns.
		return orientation == Configuration.ORIENTATION_PORTRAIT? (int) layoutParams.offsetPortrait: (int)layoutParams.offsetLandscape;
	}
	
	private int applySpan(View v) {
		KonyFlexLayout.LayoutParams  layoutParams = (KonyFlexLayout.LayoutParams ) v.getLayoutParams();
		short span =  orientation == Configuration.ORIENTATION_PORTRAIT ? layoutParams.spanPortrait: layoutParams.spanLandscape;
		
		// Dividing by 12.0 keeps the fraction, e.g. span 6 gives 50% width and span 4 about 33.3%;
		// the raw span is returned so parseIntoRows can count columns.
		Double widthPercent = (span/12.0)*100;
		layoutParams.flexWidth = 	KonyFlexLayout.UnitSize.makeUnitSize(widthPercent, KonyFlexLayout.UnitSize.PERCENT);
		return span;
	}
	
	// 9221120237041090560L marks a property as not set
	private void resetLayoutParams(KonyFlexLayout.LayoutParams layoutParams) {
		// Clears right, top, bottom, min/max sizes and centers so that only the grid-assigned left
		// and flexWidth drive each cell's frame.
		layoutParams.right = 9221120237041090560L;
		layoutParams.top = 9221120237041090560L;
		layoutParams.bottom = 9221120237041090560L;
		layoutParams.minWidth = 9221120237041090560L;
		layoutParams.maxWidth = 9221120237041090560L;
		layoutParams.minHeight = 9221120237041090560L;
		layoutParams.maxHeight = 9221120237041090560L;
		layoutParams.centerX = 9221120237041090560L;
		layoutParams.centerY = 9221120237041090560L;
	}
	
	private int computeTotalHeight(FlexLayoutParamsInterface flpi) {
        long unit;
        // Rows are rebuilt from scratch, so every maxHeightOfTheLine starts at 0. Unlike
        // performLayout, this pass does not reset layout params and does not position views.
        ArrayList<HorizontalLine> lines = parseIntoRows(flpi);
		 int noOfLines = lines.size();
		 int totalHeight = 0;
		 for (int i = 0; i < noOfLines; i++) {
			HorizontalLine l = lines.get(i);
			java.util.Iterator<View> itr = l.views.iterator();
			View v;
			while (itr.hasNext()) {
				v = itr.next();
				KonyFlexLayout.LayoutParams lp = (KonyFlexLayout.LayoutParams) v.getLayoutParams();
				// A fresh frame keeps height values from an earlier pass from leaking into this
				// measurement.
				lp.frame = new KonyFlexLayout.Frame();
				unit = getUnit(flpi, v);
				determineSize(flpi, v, lp, unit);
					int h = lp.frame.height;
					if (l.maxHeightOfTheLine < h)
						l.maxHeightOfTheLine = h;
				
				
		   }
		   int gutter = getRowGutter(flpi);
		   // Each row adds its tallest height plus one row gutter, the last row included. For
		   // example, rows of 100 and 80 with gutter 10 and paddings 5 and 5 total 110 + 90 + 10 =
		   // 210.
		   totalHeight += l.maxHeightOfTheLine + gutter;
		 }
		 Rect p = ((KonyFlexLayout)flpi).getComputedPaddings();
		 if (p != null) {
			 totalHeight += p.top + p.bottom;
		 }
		 return totalHeight;
    }

	/**
	 * Returns parentHeight if any visible child uses percentage properties, otherwise the total height of the rows.
	 */
	public int determineHeightForAutogrowResponseContainerWidget(View v, int parentHeight) {
		if (!(v instanceof FlexLayoutParamsInterface)) {
			// Views that are not flex containers have no grid rows, so they report 0.
			return 0;
		}
		
		FlexLayoutParamsInterface flpi = (FlexLayoutParamsInterface) v;
		int children = flpi.getChildCount();
        long unit;
        for (int i = 0; i < children; i++) {
            View child = flpi.getChildAt(i);

            if(child.getVisibility() == View.GONE)
                continue;

            unit = getUnit(flpi, child);

            KonyFlexLayout.LayoutParams lp = (KonyFlexLayout.LayoutParams)(child.getLayoutParams());
            // A percentage-sized child resolves against the container itself, so the content
            // cannot define the container's height and the parent height is used instead.
            if (hasPropertiesInPercentage(flpi, child, lp, unit)) {
                return parentHeight;
            }
        }
		 
		return computeTotalHeight(flpi);
	};
	
    @Override
    protected void determinePosition(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final View lastView, final long unit) {
    	// Mirrors the computed frame into flexFrame edges. For example, y 40 and height 60 in a
    	// 300-high container give bottom 300 - 100 = 200.
    	super.determinePosition(flpi, view, lp, lastView, unit);
    	if(lp.flexFrame != null) {
	    	lp.flexFrame.left = lp.frame.leftMargin;
	    	lp.flexFrame.top = lp.frame.y;
	    	lp.flexFrame.right = lp.frame.rightMargin;
	    	lp.flexFrame.bottom = flpi.getFlexHeight() - (lp.frame.y + lp.frame.height);
	    	lp.flexFrame.centerX = lp.frame.leftMargin + lp.frame.width/2;
	    	lp.flexFrame.centerY = lp.frame.y + lp.frame.height/2;
    	}
    }
    
    @Override
    protected void determineWidth(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final long unit) {
   			
    	// Width is only recomputed when flexWidth is set and is not -2L; otherwise the frame width
    	// is left as it is.
    	if ((lp.flexWidth != 9221120237041090560L) && (lp.flexWidth != -2L) ){
    		 KonyFlexLayout layout = (KonyFlexLayout) (flpi);
    		 Rect paddings = layout.getComputedPaddings();
    		 int flexWidth = flpi.getFlexWidth();
    		    	 
	    	 if(paddings != null) {
	    		// Percentages resolve against the width inside the left and right paddings, e.g.
	    		// 1000 with 20 + 20 gives a base of 960.
	    		flexWidth -= paddings.left+paddings.right;
	    	} 
        	int sizeInScreenPixels = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.flexWidth, unit, flexWidth);

        	// One horizontal gutter is removed on each side of the cell. A width smaller than both
        	// gutters is clamped to 0 instead of going negative.
        	sizeInScreenPixels-= layout.getGutterX()*2;
        	
        	if(sizeInScreenPixels <= 0){
    			sizeInScreenPixels = 0;
        	}
        	
        	// frame.width receives an EXACTLY measure spec, not a plain pixel count.
        	lp.frame.width = View.MeasureSpec.makeMeasureSpec(sizeInScreenPixels, View.MeasureSpec.EXACTLY);
	    }
    }
    
    @Override
    protected void determineX(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final View lastView, final long unit) {
    	int flexWidth = flpi.getFlexWidth();
    	KonyFlexLayout layout = (KonyFlexLayout) (flpi);
    	Rect paddings = layout.getComputedPaddings();
    	if(paddings != null) {
    		 flexWidth -= paddings.left + paddings.right;
    	}
    	
    	int x = 0;
    	// With no left set the view starts at its column edge, with only the gutter as margin.
    	if (lp.left != 9221120237041090560L) {
    		x = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.left, unit, flexWidth);
    	}
    	
    	int gutterX = layout.getGutterX();
    	lp.frame.leftMargin = x + gutterX;
    	lp.frame.rightMargin = gutterX;
    	
    	// Only a row's first view carries the container's left padding inside its left margin.
    	if(paddings != null && lastView == null){
    		lp.frame.leftMargin +=paddings.left;
    	}   	
    	

        // Each later view starts after the previous view's x, width and right margin, so frame.x
        // must start at 0, as a new frame does.
        if (lastView != null) {
            KonyFlexLayout.LayoutParams wrappedLp = (KonyFlexLayout.LayoutParams)(lastView.getLayoutParams());
            if (wrappedLp != null && wrappedLp.frame != null)
                lp.frame.x += wrappedLp.frame.x + wrappedLp.frame.width + wrappedLp.frame.rightMargin;
        }
        lp.frame.x += lp.frame.leftMargin;
    }
  
    
    @Override
    protected void determineX_RightToLeft(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final View lastView, final long unit) {
    	Rect paddings = ((KonyFlexLayout)flpi).getComputedPaddings();
    	// Each later view sits left of the previous one: its x is the previous x minus that view's
    	// left margin, minus this view's width and right margin.
    	if (lastView != null) {
    		KonyFlexLayout.LayoutParams wrappedLp = (KonyFlexLayout.LayoutParams)(lastView.getLayoutParams());
        	if (wrappedLp != null && wrappedLp.frame != null)
        		lp.frame.x = wrappedLp.frame.x - wrappedLp.frame.leftMargin;
        	lp.frame.x += -lp.frame.width - lp.frame.rightMargin;
			
        } else {
        	// The first view in a row is right-aligned against the measured width, less its width,
        	// its right margin and the right padding.
        	lp.frame.x = flpi.getFlexMeasuredWidth() - (lp.frame.width + lp.frame.rightMargin);
			
			if(paddings != null){
				lp.frame.x -=paddings.right;
			}
        }
    }
    
 
    
    @Override
    public void determineX_To_Align_Right_Left(FlexLayoutParamsInterface flpi) {
    
    	// Rows are parsed again here, so spans and left percentages are reapplied for the current
    	// orientation; vertical positions from performLayout are kept.
    	ArrayList<HorizontalLine> lines = parseIntoRows(flpi);
		 int noOfLines = lines.size();
		 for (int i = 0; i < noOfLines; i++) {
		     //Layout rtl
			 HorizontalLine l = lines.get(i);
			 KonyFlexLayout.LayoutParams lp;
		        long unit;
		        View v, lastView = null;
		        java.util.Iterator<View> itr = l.views.iterator();
		        while (itr.hasNext())
		        {	v = itr.next();	
				lp = (KonyFlexLayout.LayoutParams) v.getLayoutParams();
		            unit = getUnit(flpi, v);
					determineX_RightToLeft(flpi, v, lp, lastView, unit);
					// The left margin of the row's first view holds the left padding (determineX),
					// which is no gap between that view and the next one.
					Rect paddings = ((KonyFlexLayout) flpi).getComputedPaddings();
					if (paddings != null && lastView == l.views.get(0)) {
						lp.frame.x += paddings.left;
					}
					KonyFlexLayout parent = (KonyFlexLayout) flpi;
					if(parent.isChildAlign_RighttoLeft()){
						// When children are aligned right to left, performLayout skips doLayout,
						// so each view is laid out here once its mirrored x is known.
						flpi.doLayout(v);
					}
					lastView = v;
		        }
		  }
    }
    
    
    @Override
    protected void determineY(final FlexLayoutParamsInterface flpi, final View view, final KonyFlexLayout.LayoutParams lp, final View lastView, final long unit) {    	
    	// Every view starts at the row top (gutter plus top padding); performLayout then adds the
    	// height of the rows above it.
    	lp.frame.y = ((KonyFlexLayout)flpi).getGutterY();
    	Rect paddings = ((KonyFlexLayout)flpi).getComputedPaddings();
    	if (paddings != null) {
    		lp.frame.y += paddings.top;
    	}
	}
    
    public ArrayList<HorizontalLine> parseIntoRows(FlexLayoutParamsInterface flpi) {
    	// Refreshes the shared orientation before any span or offset is read.
    	orientation =KonyMain.getAppContext().getResources().getConfiguration().orientation;
    	
    	
    	ArrayList<HorizontalLine> result = new ArrayList<HorizontalLine>();
    	int max = 12;
    	int currentX = 0;
    	int childCount = flpi.getChildCount();
    	HorizontalLine l = new HorizontalLine();
    	for (int i = 0; i < childCount; i++) {
			View child = flpi.getChildAt(i);
			if (flpi.getChildAt(i).getVisibility() != View.GONE ) {
				int offset = getOffset(child);
				int span = applySpan(child);
				// A child whose offset plus span does not fit in the columns left in the row ends
				// the current row.
				if ((currentX + span + offset) > max) {
					if (currentX == 0) {
						// child spanned more than the actual row size;
						setLeftPercent(child, offset);
						l.addView(child);
					} else {
						// Steps back so the same child is read again as the first child of the new
						// row. For example, spans 6, 4 and 4 put 6 and 4 in one row and the last 4
						// in the next.
						i--;
					}
					result.add(l);
					currentX = 0;
					l = new HorizontalLine();
				}
				else {
					setLeftPercent(child, offset);
					l.addView(child);
					currentX = currentX + span + offset;
				}
			}
			
		}
		// The last row is always added, so the list is never empty. The row can hold no views when
		// there are no visible children or when the last child closed a row by itself.
		result.add(l);
		return result;
	}
    
    
    @Override
    public void performLayout(FlexLayoutParamsInterface flpi) {
        long unit;
        ArrayList<HorizontalLine> lines = parseIntoRows(flpi);
		 int noOfLines = lines.size();
		 int addY = 0;
			for (int i = 0; i < noOfLines; i++) {
				HorizontalLine l = lines.get(i);
				KonyFlexLayout.LayoutParams lp;
				View v, lastView = null;
				java.util.Iterator<View> itr = l.views.iterator();
				while (itr.hasNext()) {
					v = itr.next();
					lp = (KonyFlexLayout.LayoutParams) v.getLayoutParams();
					// Params are reset before sizing so that only the grid values computed by
					// parseIntoRows apply.
					resetLayoutParams(lp);
					lp.frame = new KonyFlexLayout.Frame();
					unit = getUnit(flpi, v);
					determineSize(flpi, v, lp, unit);
					determinePosition(flpi, v, lp, lastView, unit);
                    int h = lp.frame.height;
					if (l.maxHeightOfTheLine < h)
						l.maxHeightOfTheLine = h;
					lastView = v;
				}
				//Handling Y based on maxHeightOfTheLine
				itr = l.views.iterator();
				while (itr.hasNext()) {
					v = itr.next();
					
					lp = (KonyFlexLayout.LayoutParams) v.getLayoutParams();
					
					lp.frame.y+=addY;
					//we are deferring layout until all the properties are set
					 if(!((KonyFlexLayout)flpi).isChildAlign_RighttoLeft()){ 
					   flpi.doLayout(v);
					}
				}
				int gutter = getRowGutter(flpi);
				// For example, with rows 100 and 80 high and gutter 10, the second row is shifted
				// down by 110.
				addY+=l.maxHeightOfTheLine+gutter;
			
			}
		
    }

}
