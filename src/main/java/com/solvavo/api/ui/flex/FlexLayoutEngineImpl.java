package com.solvavo.api.ui.flex;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.IKonyFlexWidgetPaddingSupport;
import com.solvavo.api.ui.collectionview.KonyFlexLayoutManager;
import com.solvavo.api.util.KonyAppConfig;

import java.util.ArrayList;

// 9221120237041090560L marks a flex property that has not been set.
public class FlexLayoutEngineImpl implements FlexLayoutEngineInterface {
	public static FlexLayoutEngineImpl layoutImpl;
	
	//Factory function to get layout impl
	public static FlexLayoutEngineImpl getInstance(int flowType){
		switch (flowType ) {
			case 3:
				layoutImpl = new FlexLayoutEngineVerticalFlowImpl();
				break;
			case 2:
				layoutImpl = new FlexLayoutEngineHorizontalFlowImpl();
				break;
			case 1:
				layoutImpl = new FlexLayoutEngineFreeFlowImpl();
				break;
			case 4:
				layoutImpl = new FlexLayoutEngineResponsiveGridFlowImpl();
				break;
		}
		return layoutImpl;
		}

	//Helper function for autogrow height to get the outer height of the widget
	private int measureChildOuterHeight(FlexLayoutParamsInterface parent, View child,long unit) {
	    final KonyFlexLayout.LayoutParams lp = (KonyFlexLayout.LayoutParams)child.getLayoutParams();
	    int height;
	    // Outer height runs from the container's top to the child's bottom edge plus its bottom
	    // gap, so autogrow can take the largest or sum of these.
	    if (lp.centerY != 9221120237041090560L) {
        	// With centerY and a height, the bottom edge is centerY plus half the height, e.g.
        	// centerY 100 and height 40 give 120.
        	if (lp.flexHeight != 9221120237041090560L) { //centerY & flexheight
        		height = (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerY, unit, parent.getFlexHeight())
        			+ (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.flexHeight, unit, parent.getFlexHeight()) / 2;
        	}
        	else if (lp.top != 9221120237041090560L) {  //centerY & top
        		int centerY = (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerY, unit, parent.getFlexHeight());
        		int top = (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.top, unit, parent.getFlexHeight());
        		int layoutType = ((KonyFlexLayout)parent).getLayoutType();
        		// In free flow the height is mirrored around centerY, e.g. top 20 and centerY 50
        		// give (50-20)*2+20 = 80; the flow layouts use the frame height instead.
        		if (layoutType == 0x1)  //free flow
        			height = (centerY - top) * 2 + top;
        		else if (layoutType == 0x2 || layoutType == 0x3)  //horizontal & vertical flow
        			height = centerY + lp.frame.height / 2;
        		else
        			height = 0;
        	}
        	else { //only centerY
        		height = (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.centerY, unit, parent.getFlexHeight())
        				+ lp.frame.height / 2;
        	}
	    }
	    else if (lp.top == 9221120237041090560L) { //no top: flexheight or the widget's own height
	    	if (lp.flexHeight != 9221120237041090560L)
	    		height = (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.flexHeight, unit, parent.getFlexHeight());
	    	else
	    		height = lp.frame.height;
	    }
	    else { //top plus flexheight or the widget's own height
	    	int top = (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.top, unit, parent.getFlexHeight());
	    	if (lp.flexHeight != 9221120237041090560L)
	    		height = top + (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.flexHeight, unit, parent.getFlexHeight());
	    	else
	    		height = top + lp.frame.height;
	    }
	    // A set bottom is added to every case, so the result includes the gap below the child.
	    if (lp.bottom != 9221120237041090560L)
	    	height += (int)KonyFlexLayout.UnitSize.getSizeInScreenPixels(lp.bottom, unit, parent.getFlexHeight());
	    return height;
	}
	
	/**
	 * This function determines the height of the child view as a measure spec.
	 * A set flex height gives an exact spec, wrap content keeps the parent
	 * height with an unspecified mode.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param view
	 *            Child for which height has to be calculated
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	protected void determineHeight(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
		int height;
		// WRAP_CONTENT is checked separately because it is a plain negative constant, not an
		// encoded unit size, and must not be converted to pixels.
		if ((params.flexHeight != 9221120237041090560L) && (params.flexHeight != ViewGroup.LayoutParams.WRAP_CONTENT)) {
			height = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(params.flexHeight, unit, parent.getFlexHeight());
			// Negative converted sizes are clamped to 0 so that the EXACTLY spec never carries a
			// negative size.
			height = (height > 0) ? height : 0;
			params.frame.height = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		} else if (params.flexHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
			// With wrap content the parent size goes in with UNSPECIFIED mode; anything reading
			// the size has to check the mode before treating it as a limit.
			params.frame.height = View.MeasureSpec.makeMeasureSpec(parent.getFlexHeight(), View.MeasureSpec.UNSPECIFIED);
		}
	}
    
	 /**
     * Hook for the implicit height of the child view; empty in the base engine.
     * @param parent FlexLayoutParamsInterface which could be either KonyFlexLayout or 
     * KonyFlexLayoutManager
     * @param view Child for which height has to be calculated
     * @param params LayoutParams coming from the view containing the flex properties
     * @param unit The unit which has to be used for percentage calculations
     */
	protected void determineImplicitHeight(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
	}
	
    /**
     * Hook for the implicit width of the child view; empty in the base engine.
     * @param parent FlexLayoutParamsInterface which could be either KonyFlexLayout or 
     * KonyFlexLayoutManager
     * @param view Child for which width has to be calculated
     * @param params LayoutParams coming from the view containing the flex properties
     * @param unit The unit which has to be used for percentage calculations
     */
	protected void determineImplicitWidth(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
	}

	/**
	 * This function normalizes the measured width and height of the child
	 * against its min and max width and height.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param view
	 *            Child for which height has to be calculated
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	protected void determineMinMaxWidthHeight(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
		int minWidth = 0;
		int maxWidth = 0;
		int minHeight = 0;
		int maxHeight = 0;
		int viewWidth = 0;
		int viewHeight = 0;
		int flexMeasuredWidth;
		int flexMeasuredHeight;

		// width part
		if (params.flexWidth == 9221120237041090560L) {
			// Do normalization only if no flex width is set
			if (params.frame.width != 0) {
				// width spec is already set, so deal with it
				flexMeasuredWidth = View.MeasureSpec.getSize(params.frame.width);
			} else if (view instanceof FlexGreedyInterface) {
				viewWidth = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(((FlexGreedyInterface) view).getPreferredWidth(),
						unit, parent.getFlexWidth());
				flexMeasuredWidth = viewWidth;
			} else {
				// If params frame width is not set and view dont implement
				// flexGreedy, default flexMeasuredWidth is 0.
				flexMeasuredWidth = viewWidth;
			}

			// Without a spec and without a preferred size, the view is measured unconstrained
			// first so that the minimum is compared against its natural width.
			if (params.minWidth != 9221120237041090560L) {
				minWidth = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(params.minWidth, unit, parent.getFlexWidth());
				if ((params.frame.width == 0) && !(view instanceof FlexGreedyInterface)) {
					view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							(params.frame.height != 0 ? params.frame.height
									: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)));
					flexMeasuredWidth = view.getMeasuredWidth();
				}
				// The minimum is also set on the view so that later measure passes keep it, and it
				// is copied into flexFrame when there is one.
				flexMeasuredWidth = Math.max(flexMeasuredWidth, minWidth);
				view.setMinimumWidth(minWidth);
				if (params.flexFrame != null) {
					params.flexFrame.minWidth = minWidth;
				}

				// After this the frame width is non-zero, so the max step below clamps this value
				// rather than measuring the view again.
				params.frame.width = View.MeasureSpec.makeMeasureSpec((flexMeasuredWidth > 0 ? flexMeasuredWidth : 0), View.MeasureSpec.EXACTLY);

			} else {
				if (params.flexFrame != null) {
					params.flexFrame.minWidth = 0;
				}
				view.setMinimumWidth(0);
			}

			if (params.maxWidth != 9221120237041090560L) {
				maxWidth = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(params.maxWidth, unit, parent.getFlexWidth());
				// Measuring with AT_MOST maxWidth lets the view wrap its content inside the
				// maximum before it is clamped.
				if ((params.frame.width == 0) && !(view instanceof FlexGreedyInterface)) {
					view.measure(
							View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
							(params.frame.height != 0 ? params.frame.height : View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED)));
					flexMeasuredWidth = view.getMeasuredWidth();
				}
				flexMeasuredWidth = Math.min(flexMeasuredWidth, maxWidth);
				if (params.flexFrame != null) {
					params.flexFrame.maxWidth = maxWidth;
				}

				params.frame.width = View.MeasureSpec.makeMeasureSpec((flexMeasuredWidth > 0 ? flexMeasuredWidth : 0), View.MeasureSpec.EXACTLY);
			}

			// Greedy views always end with an exact spec, even when no min or max is set, because
			// their preferred size never passed through a measure.
			if (view instanceof FlexGreedyInterface) {
				flexMeasuredWidth = (flexMeasuredWidth > 0 ? flexMeasuredWidth : 0);
				params.frame.width = View.MeasureSpec.makeMeasureSpec(flexMeasuredWidth, View.MeasureSpec.EXACTLY);

			}
		}

		// height part
		if (params.flexHeight == 9221120237041090560L) {
			// Do normalization only if no flex height is set
			if (params.frame.height != 0) {
				// height spec is already set, so deal with it
				flexMeasuredHeight = View.MeasureSpec.getSize(params.frame.height);
			} else {
				if (view instanceof FlexGreedyInterface) {
					viewHeight = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(
							((FlexGreedyInterface) view).getPreferredHeight(), unit, parent.getFlexHeight());
					flexMeasuredHeight = viewHeight;
				}
				// Autogrow views get their height from their children or from a measure, which
				// replaces any preferred height found just above.
				if (view instanceof AutoGrowInterface && ((AutoGrowInterface)view).isAutoGrowHeightEnabled())
					flexMeasuredHeight = viewHeight = determineHeightForAutogrowWidget(view,viewHeight);
				else
				// If params frame height is not set and view dont implement
				// flexGreedy, default flexMeasuredHeight is 0.
				flexMeasuredHeight = viewHeight;
			}

			// The height steps mirror the width steps: the width spec set above, if any, is used
			// when the view is measured for its natural height.
			if (params.minHeight != 9221120237041090560L) {
				minHeight = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(params.minHeight, unit, parent.getFlexHeight());
				if ((params.frame.height == 0) && !(view instanceof FlexGreedyInterface)) {
					view.measure((params.frame.width != 0 ? params.frame.width : View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED)), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					flexMeasuredHeight = view.getMeasuredHeight();
				}
				flexMeasuredHeight = Math.max(flexMeasuredHeight, minHeight);
				view.setMinimumHeight(minHeight);
				if (params.flexFrame != null) {
					params.flexFrame.minHeight = minHeight;
				}

				params.frame.height = View.MeasureSpec.makeMeasureSpec((flexMeasuredHeight > 0 ? flexMeasuredHeight : 0), View.MeasureSpec.EXACTLY);

			} else {
				if (params.flexFrame != null) {
					params.flexFrame.minHeight = 0;
				}
				view.setMinimumHeight(0);
			}

			if (params.maxHeight != 9221120237041090560L) {
				maxHeight = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(params.maxHeight, unit, parent.getFlexHeight());
				if ((params.frame.height == 0) && !(view instanceof FlexGreedyInterface)) {
					view.measure((params.frame.width != 0 ? params.frame.width : View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED)), View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
					flexMeasuredHeight = view.getMeasuredHeight();
				}
				flexMeasuredHeight = Math.min(flexMeasuredHeight, maxHeight);
				if (params.flexFrame != null) {
					params.flexFrame.maxHeight = maxHeight;
				}

				params.frame.height = View.MeasureSpec.makeMeasureSpec((flexMeasuredHeight > 0 ? flexMeasuredHeight : 0), View.MeasureSpec.EXACTLY);
			}
			if (view instanceof FlexGreedyInterface) {
				flexMeasuredHeight = (flexMeasuredHeight > 0 ? flexMeasuredHeight : 0);
				params.frame.height = View.MeasureSpec.makeMeasureSpec(flexMeasuredHeight, View.MeasureSpec.EXACTLY);
			}
		}
	
	}

	 /**
     * This function determines the position of the child view by determining
     * its X and its Y.
     * @param parent FlexLayoutParamsInterface which could be either KonyFlexLayout or 
     * KonyFlexLayoutManager
     * @param view Child for which position has to be set
     * @param params LayoutParams coming from the view containing the flex properties
     * @param previousSibling The previous flex form visible sibling of the view if present
     * @param unit The unit which has to be used for percentage calculations
     */
	protected void determinePosition(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, View previousSibling, long unit) {
		determineX(parent, view, params, previousSibling, unit);
		determineY(parent, view, params, previousSibling, unit);
	}
	
	protected void determinePreferredSize(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit){
		// The parent's preferred size overwrites the width and height found so far; this runs last
		// in determineSize so that the parent has the final word.
		int [] preferredSizes = parent.getPreferredSize(view,params);
		//Modify frame with the preferred width and height
		params.frame.width = preferredSizes[0];
		params.frame.height = preferredSizes[1];
		if(params.flexFrame != null){
			params.flexFrame.flexWidth = params.frame.width;
			params.flexFrame.flexHeight = params.frame.height;
			
			// Without an explicit max, the preferred size becomes the max recorded in flexFrame.
			if(params.maxWidth == 9221120237041090560L){
				params.flexFrame.maxWidth = params.frame.width;
			}
			if(params.maxHeight == 9221120237041090560L){
				params.flexFrame.maxHeight = params.frame.height;
			}
			
		}

	}

	 /**
     * This function determines the size of the child view, the same is set in the 
     * width and height of the frame.
     * @param parent FlexLayoutParamsInterface which could be either KonyFlexLayout or 
     * KonyFlexLayoutManager
     * @param view Child for which size has to be set
     * @param params LayoutParams coming from the view containing the flex properties
     * @param unit The unit which has to be used for percentage calculations
     */
	protected void determineSize(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
		// Order matters: explicit sizes first, then implicit sizes that may depend on them, then
		// min/max clamping, and the preferred size last.
		determineWidth(parent, view, params, unit);
		determineHeight(parent, view, params, unit);
		determineImplicitWidth(parent, view, params, unit);
		determineImplicitHeight(parent, view, params, unit);
		determineMinMaxWidthHeight(parent,view,params,unit);
		determinePreferredSize(parent,view,params,unit);
	}
	
	/**
	 * Skips min/max and preferred size because both need a real view to measure, and the callers
	 * here may pass a null view.
	 */
	protected void determineSizeWithoutView(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
		determineWidth(parent, view, params, unit);
		determineHeight(parent, view, params, unit);
		determineImplicitWidth(parent, view, params, unit);
		determineImplicitHeight(parent, view, params, unit);
	}

	/**
	 * This function determines the width of the child view as a measure spec.
	 * A set flex width gives an exact spec, wrap content keeps the parent
	 * width with an unspecified mode.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param view
	 *            Child for which width has to be calculated
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	protected void determineWidth(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
		int width;
		if ((params.flexWidth != 9221120237041090560L) && (params.flexWidth != ViewGroup.LayoutParams.WRAP_CONTENT)) {
			width = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(params.flexWidth, unit, parent.getFlexWidth());
			width = (width > 0) ? width : 0;
			params.frame.width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		} else if (params.flexWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
			params.frame.width = View.MeasureSpec.makeMeasureSpec(parent.getFlexWidth(), View.MeasureSpec.UNSPECIFIED);
		}
	}

	/**
	 * Determines the X of the child view; empty in the base engine.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param view
	 *            Child for which X has to be calculated
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param previousSibling
	 *            The previous flex form visible sibling of the view if present
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	protected void determineX(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params,

	View previousSibling, long unit) {

	}

	/**
	 * Determines the X of the child view when the orientation is right to
	 * left; empty in the base engine.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param view
	 *            Child for which X has to be calculated
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param previousSibling
	 *            The previous flex form visible sibling of the view if present
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	protected void determineX_RightToLeft(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params,
			View previousSibling, long unit) {
	}
	
	/*
	 * This function calculates the X of all the visible flex children from
	 * right to left.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 */
	public void determineX_To_Align_Right_Left(FlexLayoutParamsInterface parent) {

		// Runs after the normal pass for right-to-left layouts; the child is laid out here only
		// when that alignment is on, and performLayout skips it in that case.
		int childCount = parent.getChildCount();
		View previousView = null;
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			// Gone children are skipped and do not become previousView, so positions chain through
			// visible siblings only.
			if (child.getVisibility() != View.GONE) {
				View view = parent.getChildAt(i);
				if (view instanceof IKonyFlexWidgetPaddingSupport ) {
					IKonyFlexWidgetPaddingSupport flexWidget = (IKonyFlexWidgetPaddingSupport) view;
					if (!flexWidget.isPaddingInPixels()) {
					   //Resolve padding that is not in pixels against the parent width
					   flexWidget.determinePadding(View.MeasureSpec.getSize(parent.getFlexWidth()));
					}
				}
				long unitType = getUnit(parent, view);

				determineX_RightToLeft(parent, view, (KonyFlexLayout.LayoutParams) view.getLayoutParams(), previousView, unitType);
				
				KonyFlexLayout parentLayout = (KonyFlexLayout) parent;
				// The parent is cast to KonyFlexLayout, so this pass cannot be used with
				// KonyFlexLayoutManager.
				if(parentLayout.isChildAlign_RighttoLeft_OR_BottomtoTop())
					parentLayout.doLayout(view);
				
				previousView = view;
			}

		}

	}

	/**
	 * Determines the Y of the child view; empty in the base engine.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param view
	 *            Child for which Y has to be calculated
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param previousSibling
	 *            The previous flex form visible sibling of the view if present
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	protected void determineY(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params,

	View previousSibling, long unit) {

	}

	/**
	 * Determines the Y of the child view when the orientation is bottom to
	 * top; empty in the base engine.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param view
	 *            Child for which Y has to be calculated
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param previousSibling
	 *            The previous flex form visible sibling of the view if present
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	protected void determineY_BottomToTop(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params,
			View previousSibling, long unit) {
	}
	
	/*
	 * This function calculates the Y of all the visible flex children from
	 * bottom to top.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 */
	public void determineY_To_Align_Bottom_Top(FlexLayoutParamsInterface parent) {

		// Bottom-to-top counterpart of the right-to-left pass, with the same skipping of gone
		// children and the same cast.
		int childCount = parent.getChildCount();
		View previousView = null;
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				View view = parent.getChildAt(i);
				if (view instanceof IKonyFlexWidgetPaddingSupport ) {
					IKonyFlexWidgetPaddingSupport flexWidget = (IKonyFlexWidgetPaddingSupport) view;
					if (!flexWidget.isPaddingInPixels()) {
					   //Resolve padding that is not in pixels against the parent width
					   flexWidget.determinePadding(View.MeasureSpec.getSize(parent.getFlexWidth()));
					}
				}
				long unitType = getUnit(parent, view);

				determineY_BottomToTop(parent, view, (KonyFlexLayout.LayoutParams) view.getLayoutParams(), previousView, unitType);
				KonyFlexLayout parentLayout = (KonyFlexLayout) parent;
				if(parentLayout.isChildAlign_RighttoLeft_OR_BottomtoTop()){
					parentLayout.doLayout(view);
				}
				previousView = view;
			}

		}

	}

	/**
	 * This function returns the unit type for a child. For a flex layout child
	 * it is the one set on that flex layout, for a 2D scroll view the one of
	 * its inner flex layout, otherwise the parent's default unit.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param child
	 *            Child whose unit type to consider when dealing with
	 *            percentage.
	 * @return A unit type.
	 */
	public long getUnit(FlexLayoutParamsInterface parent, View child) {
		long unit = parent.getDefaultUnit();
		// A flex container child uses its own default unit; a 2D scroll view is assumed to hold a
		// KonyFlexLayout as its first child.
		if (child instanceof KonyFlexLayout) {
			unit = ((KonyFlexLayout) child).getDefaultUnit();
		} else if(child instanceof KonyFlexLayout.Flex2DScrollView) {
			unit = ((KonyFlexLayout)((KonyFlexLayout.Flex2DScrollView)child).getChildAt(0)).getDefaultUnit();
		}
		return unit;
	}
	
	/**
	 * This function returns true, if any of the vertical properties is given in percentage.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param child
	 *            This widget is not the parent. Flex container is the parent.  
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 * @return true or false.
	 */
	public boolean hasPropertiesInPercentage(FlexLayoutParamsInterface parent, View child, KonyFlexLayout.LayoutParams params, long unit) {
		
		if (params.centerY != 9221120237041090560L) {
			long unitType = KonyFlexLayout.UnitSize.getMode(params.centerY);

			// A mode of 0 means no unit was given on the value, so the container's unit decides
			// whether it is a percentage.
			if (unitType == KonyFlexLayout.UnitSize.PERCENT || (unitType == 0 && unit == KonyFlexLayout.UnitSize.PERCENT))
				return true;
		}
		if (params.top != 9221120237041090560L) {
			long unitType = KonyFlexLayout.UnitSize.getMode(params.top);

			if (unitType == KonyFlexLayout.UnitSize.PERCENT || (unitType == 0 && unit == KonyFlexLayout.UnitSize.PERCENT))
				return true;
		}
		if (params.bottom != 9221120237041090560L) {
			long unitType = KonyFlexLayout.UnitSize.getMode(params.bottom);

			if (unitType == KonyFlexLayout.UnitSize.PERCENT || (unitType == 0 && unit == KonyFlexLayout.UnitSize.PERCENT))
				return true;
		}
		if (params.flexHeight != 9221120237041090560L) {
			long unitType = KonyFlexLayout.UnitSize.getMode(params.flexHeight);

			if (unitType == KonyFlexLayout.UnitSize.PERCENT || (unitType == 0 && unit == KonyFlexLayout.UnitSize.PERCENT))
				return true;
		}
		if (params.minHeight != 9221120237041090560L) {
			long unitType = KonyFlexLayout.UnitSize.getMode(params.minHeight);

			if (unitType == KonyFlexLayout.UnitSize.PERCENT || (unitType == 0 && unit == KonyFlexLayout.UnitSize.PERCENT))
				return true;
		}
		if (params.maxHeight != 9221120237041090560L) {
			long unitType = KonyFlexLayout.UnitSize.getMode(params.maxHeight);

			if (unitType == KonyFlexLayout.UnitSize.PERCENT || (unitType == 0 && unit == KonyFlexLayout.UnitSize.PERCENT))
				return true;
		}
		return false;
	}
	
	/**
	 * This function lays out the decorated child in the given rect, notifies
	 * the layout manager of its display and calls the child's flex
	 * layoutChange listener if there is one.
	 * 
	 * @param parent
	 *            KonyFlexLayoutManager laying out the child
	 * @param child
	 *            Child to be laid out.
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param rect
	 *            The bounds for the child.
	 */
	public void layoutChild(KonyFlexLayoutManager parent, View child, KonyFlexLayout.LayoutParams params, Rect rect) {
		// Rect values are used as given; callers pass frames already shifted by the content
		// offset.
		parent.layoutDecorated(child, rect.left, rect.top, rect.right, rect.bottom);
		parent.onItemDisplay(child);
		if(params.layoutChangeListener != null){
			params.layoutChangeListener.doLayout();
		}
	}

	/**
	 * This function sizes and positions the flex layout child and lays it out
	 * shifted by the given scroll offsets.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface which could be either KonyFlexLayout
	 *            or KonyFlexLayoutManager
	 * @param view
	 *            Child to be measured and laid out.
	 * @param scrollXParam
	 *            Horizontal scroll offset.
	 * @param scrollYParam
	 *            Vertical scroll offset.
	 */
	public void measureAndLayout(FlexLayoutParamsInterface parent, View view, int scrollXParam, int scrollYParam) {
		// here the unit is always the parent's default unit

		KonyFlexLayout.LayoutParams childParams = ((KonyFlexLayout) view).getFlexLayoutParams();
		// The unit is always the parent's default, and there is no previous sibling, so position
		// relies on the child's own properties alone.
		determineSize(parent, view, childParams, parent.getDefaultUnit());
		determinePosition(parent, view, childParams, null, parent.getDefaultUnit());
		// Frame width and height are used as plain pixels here, so they must not still hold
		// measure spec mode bits at this point.
		view.layout(childParams.frame.x - scrollXParam, childParams.frame.y - scrollYParam, childParams.frame.x + childParams.frame.width
				- scrollXParam, childParams.frame.y + childParams.frame.height - scrollYParam);
	}

	/**
	 * This function adds the child to the layout manager and measures it.
	 * 
	 * @param parent
	 *            KonyFlexLayoutManager the child is added to
	 * @param view
	 *            Child to be added and measured.
	 * @param params
	 *            LayoutParams coming from the view containing the flex
	 *            properties
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	public void measureChild(KonyFlexLayoutManager parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
		if (view instanceof IKonyFlexWidgetPaddingSupport) {
			IKonyFlexWidgetPaddingSupport flexWidget = (IKonyFlexWidgetPaddingSupport) view;
			if (!flexWidget.isPaddingInPixels()) {
				// Resolve padding that is not in pixels against the parent width
				flexWidget.determinePadding(View.MeasureSpec.getSize(parent.getFlexWidth()));
			}
		}

		// The view is added before measuring, so it is attached even when measuring yields a zero
		// size.
		parent.addView(view);
		determineMinMaxWidthHeight(parent, view, params, unit);
		determinePreferredSize(parent, view, params, unit);
	}

	/**
	 * This is the base impl for layout creation using the flex engine. we get
	 * the frame of the child view based on flex properties.
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface of the flex container
	 */
	@Override
	public void performLayout(FlexLayoutParamsInterface parent) {
		int childCount = parent.getChildCount();
		View previousView = null;
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				View view = parent.getChildAt(i);
				if (view instanceof IKonyFlexWidgetPaddingSupport ) {
				IKonyFlexWidgetPaddingSupport flexWidget = (IKonyFlexWidgetPaddingSupport) view;
				if (!flexWidget.isPaddingInPixels()) {
				   //Resolve padding that is not in pixels against the parent width
				   flexWidget.determinePadding(View.MeasureSpec.getSize(parent.getFlexWidth()));
				}
				}
				KonyFlexLayout.LayoutParams childParams = (KonyFlexLayout.LayoutParams) view.getLayoutParams();
				// A fresh frame on every pass drops the previous pass's size and position; the
				// zero values are what the "frame not set" checks rely on.
				childParams.frame = new KonyFlexLayout.Frame();
				long unit = getUnit(parent, view);
				determineSize(parent, view, childParams, unit);
				determinePosition(parent, view, childParams, previousView, unit);
				KonyFlexLayout parentLayout = (KonyFlexLayout)parent;
				// In right-to-left or bottom-to-top alignment the layout is deferred to the
				// alignment passes, which run after all positions are known.
				if(!parentLayout.isChildAlign_RighttoLeft_OR_BottomtoTop())
					parentLayout.doLayout(view);
				previousView = view;
			}
		}
	}
    
	@Override
	public void performLayout(FlexLayoutParamsInterface parent,
			View child, KonyFlexLayout.LayoutParams params) {
		int index = -1;
		KonyFlexLayout that = (KonyFlexLayout)parent;
		{
			index = that.indexOfChild(child);
		}
		View previousView = null;
		// The previous sibling is the nearest one before it that is not gone, as in performLayout.
		while(index>0 && previousView == null){
			previousView = that.getChildAt(--index);
			if(previousView.getVisibility() == View.GONE){
				previousView = null;
			}
		}
		
		if (child.getVisibility() != View.GONE) {
			if (child instanceof IKonyFlexWidgetPaddingSupport ) {
			IKonyFlexWidgetPaddingSupport flexWidget = (IKonyFlexWidgetPaddingSupport) child;
			if (!flexWidget.isPaddingInPixels()) {
			   //Resolve padding that is not in pixels against the parent width
			   flexWidget.determinePadding(View.MeasureSpec.getSize(parent.getFlexWidth()));
			}
			}
			params.frame = new KonyFlexLayout.Frame();
			// Unlike performLayout, this also resets flexFrame, so the min and max values stored
			// there are recalculated for this child.
			params.flexFrame = new KonyFlexLayout.FlexParamsFrame();
			long unit = getUnit(parent, child);
			determineSize(parent, child, params, unit);
			determinePosition(parent, child, params,previousView, unit);
		}
	}
	
	/**
	 * This is the main method which drives the layout process. For each item in
	 * dataset it will try to create a layout based on flex parameters.
	 * 
	 * @param parent
	 *            KonyFlexLayoutManager laying out the items
	 * @param recycler
	 *            Calling context Recycler for the caller, which has the view
	 *            inflating methods.
	 * @param state
	 *            State of the Recycler view at present.
	 * @param rect
	 *            Rectange which bounds for the view port.
	 * @param itemsToLayout
	 *            List of items which are not laid out.
	 * @param frameCollection
	 *            The frames calculated for every item available.
	 * @return The max right and max bottom of the frames.
	 */
	@Override
	public int[] performLayout(KonyFlexLayoutManager parent, RecyclerView.Recycler recycler, RecyclerView.State state, Rect rect, ArrayList itemsToLayout,
			SparseArray frameCollection) {
		// -1 marks no frame seen yet; with no items, -1 is returned for both values.
		int[] lastPosMaxDimensions = new int[] { -1, -1 };
		int count = state.getItemCount();
		for (int i = 0; i < count; i++) {
			lastPosMaxDimensions = performLayoutForEachChild(parent, i, recycler, rect, frameCollection, itemsToLayout, lastPosMaxDimensions);
		}
		return lastPosMaxDimensions;
	}

	/**
	 * This is the base impl for autogrow height for widget
	 * 
	 * @param parent
	 *            FlexLayoutParamsInterface of the flex container
	 * @param view
	 *            Child to be sized and positioned
	 * @param params
	 *            layoutParams of the view
	 * @param unit
	 *            The unit which has to be used for percentage calculations
	 */
	public void performLayoutForAutoGrowWidget(FlexLayoutParamsInterface parent, View view, KonyFlexLayout.LayoutParams params, long unit) {
		  if (view instanceof IKonyFlexWidgetPaddingSupport ) {
		      IKonyFlexWidgetPaddingSupport flexWidget = (IKonyFlexWidgetPaddingSupport) view;
					if (!flexWidget.isPaddingInPixels()) {
					   //Resolve padding that is not in pixels against the parent width
					   flexWidget.determinePadding(View.MeasureSpec.getSize(parent.getFlexWidth()));
					}
		  }
		   determineWidth(parent, view, params, unit);
		   determineHeight(parent, view, params, unit);
		   determineImplicitWidth(parent, view, params, unit);
		   determineMinMaxWidthHeight(parent, view, params, unit);
		   // Implicit height is not applied here, because autogrow supplies the height through
		   // determineMinMaxWidthHeight.
		   determinePreferredSize(parent, view, params, unit);				  
		 
		   View previousView = null;
		   KonyFlexLayout pFlex = (KonyFlexLayout)parent;
			{
			int index = -1;
			index = pFlex.indexOfChild(view);
			while(index>0 && previousView == null){
				previousView = pFlex.getChildAt(--index);
				if(previousView.getVisibility() == View.GONE){
					previousView = null;
				}
			}
			 }
		   determinePosition(parent, view, params, previousView, unit);
	}
	
	/**
     * This function determines the frame for the item at the given position
     * and saves it, offset by the content offset, in the frame collection.
     * If the frame intersects the view port the item view is measured and
     * laid out, otherwise the position is added to the list of items which
     * are not laid out.
     * 
     * @param parent KonyFlexLayoutManager laying out the items
     * @param i The item position for which the layout has to be
     *            determined and applied.
     * @param recycler Recycler recycler Calling context Recycler for
     *            the caller, which has the view inflating methods.
     * @param rect Rect Rectange which bounds for the view port.
     * @param frameCollection SparseArray The frames calculated for every item
     *            available.
     * @param positionsAddedAndNotLayedout ArrayList List of children which are
     *            added but not laid out.
     * @param lastPosMaxDimensions int[] The array index 0 will contain
     *            maxRight of the children till now, array index 1 will contain
     *            max bottom of the children till now. 
     */
	public int[] performLayoutForEachChild(KonyFlexLayoutManager parent, int i, RecyclerView.Recycler recycler, Rect rect, SparseArray frameCollection,
			ArrayList positionsAddedAndNotLayedout, int[] lastPosMaxDimensions) {
		
		KonyFlexLayout.LayoutParams childParams = parent.getFlexLayoutParams(i);
		childParams.frame = new KonyFlexLayout.Frame();
		long unit = parent.getDefaultUnit(i);
		boolean isAutoGrowInHeight=parent.hasAutoGrowHeight(i);
		View child=null;
		// The size is found without a view so that items off screen never need a view from the
		// recycler.
		determineSizeWithoutView(parent, child, childParams, unit);
		//fall back to the configured container size when no width/height was resolved
		if(childParams.flexWidth==9221120237041090560L && childParams.frame.width==0){
			// The configured container size is written back into the item's params, so later
			// passes see it as an explicit size.
			childParams.flexWidth=KonyAppConfig.getFlexConfig("FlexContainerWidth");
			determineWidth(parent,null,childParams,unit);
		}
		// Autogrow items are left at height 0 so that the branch below measures a real view
		// instead.
		if(childParams.flexHeight==9221120237041090560L && childParams.frame.height==0 && !isAutoGrowInHeight){
			childParams.flexHeight=KonyAppConfig.getFlexConfig("FlexContainerHeight");
			determineHeight(parent,null,childParams,unit);
		}
		// The frame is turned from measure specs into plain pixels before positions and rects are
		// built from it.
		childParams.frame.width=View.MeasureSpec.getSize(childParams.frame.width);
		childParams.frame.height=View.MeasureSpec.getSize(childParams.frame.height);
		determinePosition(parent, null /* don't pass view as it's not created */,
				childParams, null, unit);
		

			View itemView = null;
			//for auto height the item view is created here and measured to get its height
			if(isAutoGrowInHeight && childParams.flexHeight == 9221120237041090560L && childParams.frame.height == 0){ 
				// Autogrow items need a real view to get their height, so the view is created even
				// if the item later proves to be off screen.
				itemView=recycler.getViewForPosition(i);
				int calcView_Width=childParams.frame.width;
				//continue with the layoutparams of the item view
			    childParams = ((KonyFlexLayout) itemView).getFlexLayoutParams();	
			     if(calcView_Width!=0)
			     childParams.flexWidth= KonyFlexLayout.UnitSize.makeUnitSize(calcView_Width+"px");
			     measureChild(parent, itemView, childParams, unit);
		
			    //calculate the position
			    determinePosition(parent, itemView, childParams, null, unit);
			}else{
				isAutoGrowInHeight = false;
			}
				int viewWidth = childParams.frame.width;
				int viewHeight = childParams.frame.height;
		
				Rect rectFrame = new Rect();
				rectFrame.left = childParams.frame.x;
				rectFrame.top = childParams.frame.y;
				rectFrame.right = childParams.frame.x + viewWidth;
				rectFrame.bottom = childParams.frame.y + viewHeight;
				// The max extents are taken before the content offset is applied, so they are in
				// content coordinates.
				if (rectFrame.right > lastPosMaxDimensions[0]) {
					lastPosMaxDimensions[0] = rectFrame.right;
				}
				if (rectFrame.bottom > lastPosMaxDimensions[1]) {
					lastPosMaxDimensions[1] = rectFrame.bottom;
				}
				int offsetXParams = -1 * parent.getContentOffsetXMeasured();
				int offsetYParams = -1 * parent.getContentOffsetYMeasured();
	
				rectFrame.left += offsetXParams;
				rectFrame.right += offsetXParams;
				rectFrame.top += offsetYParams;
				rectFrame.bottom += offsetYParams;
				// Stored frames are shifted by the content offset, i.e. in view port coordinates,
				// which is what the intersection test and layout use.
				frameCollection.put(i, rectFrame);
	
				// Only items whose frame intersects the display rect are laid out
				if (rectFrame.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
					if(itemView == null){
					 itemView = recycler.getViewForPosition(i);
					 int calcView_Width=childParams.frame.width;
					 int calcView_Height=childParams.frame.height;
				     // The size found without a view is pinned in pixels on the view's params, so
				     // measuring the view keeps the same frame.
				     childParams=((KonyFlexLayout) itemView).getFlexLayoutParams();
				     if(calcView_Width!=0){
				     childParams.flexWidth= KonyFlexLayout.UnitSize.makeUnitSize(calcView_Width+"px");
					 }
				     if(calcView_Height!=0){
				      childParams.flexHeight= KonyFlexLayout.UnitSize.makeUnitSize(calcView_Height+"px");
				     }
					 measureChild(parent, itemView, childParams, unit);
					 determinePosition(parent, itemView, childParams, null, unit);
					}
					layoutChild(parent, itemView, childParams, rectFrame);
	
				} else if (isAutoGrowInHeight){
					//the auto height item view was created but is not visible
					parent.removeAndRecycleView(itemView, recycler);
					positionsAddedAndNotLayedout.add(i);
				} else
					// invisible items are remembered for a later layout
					positionsAddedAndNotLayedout.add(i);
			return lastPosMaxDimensions;
		
	}
	
	/**
	 * This is the main method which drives the layout process for a range. For
	 * each item in dataset(which is between the passed range) it will try to
	 * create a layout based on flex parameters.
	 * 
	 * @param parent
	 *            KonyFlexLayoutManager laying out the items
	 * @param recycler
	 *            Calling context Recycler for the caller, which has the view
	 *            inflating methods.
	 * @param state
	 *            State of the Recycler view at present.
	 * @param rect
	 *            Rectange which bounds for the view port.
	 * @param itemsToLayout
	 *            List of items which are not laid out.
	 * @param frameCollection
	 *            The frames calculated for every item available.
	 * @param positionStart
	 *            The start position of the range of data changed
	 * @param itemCount
	 *            The count of the range of data changed
	 * @param lastPosMaxDimensions
	 *            The max right and max bottom of the frames so far
	 */
	@Override
	public int[] performLayoutForRange(KonyFlexLayoutManager parent, RecyclerView.Recycler recycler, RecyclerView.State state, Rect rect,
			ArrayList itemsToLayout, SparseArray frameCollection, final int positionStart, final int itemCount, int[] lastPosMaxDimensions) {
		int[] tmpLastPosMaxDimensions = lastPosMaxDimensions;
		// Positions run from positionStart up to positionStart+itemCount-1; an itemCount of 0
		// returns the incoming dimensions.
		for (int i = positionStart; i < positionStart + itemCount; i++) {
			tmpLastPosMaxDimensions = performLayoutForEachChild(parent, i, recycler, rect, frameCollection, itemsToLayout, tmpLastPosMaxDimensions);
		}
		return tmpLastPosMaxDimensions;
	}

	public void refreshPosition(KonyFlexLayoutManager parent, RecyclerView.Recycler recycler, Rect rect, SparseArray frameCollection, int pos,
			ArrayList<Integer> positionsAddedAndNotLayedout) {
		// if the changed position is already added and not layedout
		if (positionsAddedAndNotLayedout.contains(pos)) {
			KonyFlexLayout.LayoutParams childParams = parent.getFlexLayoutParams(pos);
			childParams.frame = new KonyFlexLayout.Frame();
			long unit = parent.getDefaultUnit(pos);
			determineSizeWithoutView(parent, null, childParams, unit);
			childParams.frame.width=View.MeasureSpec.getSize(childParams.frame.width);
			childParams.frame.height=View.MeasureSpec.getSize(childParams.frame.height);

			determinePosition(parent, null, childParams, null, unit);

			View view = null;
			if(parent.hasAutoGrowHeight(pos) && childParams.flexHeight == 9221120237041090560L && childParams.frame.height == 0){
				view = recycler.getViewForPosition(pos);
				int calcView_Width=childParams.frame.width;
				childParams = ((KonyFlexLayout) view).getFlexLayoutParams();
				if(calcView_Width!=0)
				childParams.flexWidth= KonyFlexLayout.UnitSize.makeUnitSize(calcView_Width+"px");
				measureChild(parent, view, childParams, unit);
				determinePosition(parent, view, childParams, null, unit);
			}

			int viewWidth = View.MeasureSpec.getSize(childParams.frame.width);
			int viewHeight = View.MeasureSpec.getSize(childParams.frame.height);
			int offsetXParams = -1 * parent.getContentOffsetXMeasured();
			int offsetYParams = -1 * parent.getContentOffsetYMeasured();

			Rect rectFrame1 = new Rect(childParams.frame.x, childParams.frame.y, childParams.frame.x + viewWidth, childParams.frame.y + viewHeight);
			Rect rectFrame = new Rect();
			rectFrame.left = rectFrame1.left + offsetXParams;
			rectFrame.right = rectFrame1.right + offsetXParams;
			rectFrame.top = rectFrame1.top + offsetYParams;
			rectFrame.bottom = rectFrame1.bottom + offsetYParams;
			frameCollection.put(pos, rectFrame);

			// Only items whose frame intersects the display rect are laid out
			if (rectFrame.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
				if(view == null){
				view = recycler.getViewForPosition(pos);
				childParams = ((KonyFlexLayout) view).getFlexLayoutParams();
				measureChild(parent, view, childParams, unit);
				determinePosition(parent, view, childParams, null, unit);
				}
				layoutChild(parent, view, childParams, rectFrame);

				// indexOf with an Object removes the value pos rather than the entry at index pos;
				// bSkipLayout is set only when an item was actually laid out here.
				positionsAddedAndNotLayedout.remove(positionsAddedAndNotLayedout.indexOf((Object) (pos)));
				parent.bSkipLayout = true;
			} else if (view != null) {
				parent.removeAndRecycleView(view, recycler);
			}
		} else {

			// Any other position is expected to have a view attached already; it is resized in
			// place and always laid out, visible or not.
			View view = parent.findViewByPosition(pos);
			KonyFlexLayout.LayoutParams childParams = ((KonyFlexLayout) view).getFlexLayoutParams();
			determineSizeWithoutView(parent, view, childParams, parent.getDefaultUnit(pos));

			determinePosition(parent, view, childParams, null, parent.getDefaultUnit(pos));

			int viewWidth = View.MeasureSpec.getSize(childParams.frame.width);
			int viewHeight = View.MeasureSpec.getSize(childParams.frame.height);
			Rect rectFrame1 = new Rect(childParams.frame.x, childParams.frame.y, childParams.frame.x + viewWidth, childParams.frame.y + viewHeight);
			int offsetXParams = -1 * parent.getContentOffsetXMeasured();
			int offsetYParams = -1 * parent.getContentOffsetYMeasured();

			Rect rectFrame = new Rect();
			rectFrame.left = rectFrame1.left + offsetXParams;
			rectFrame.right = rectFrame1.right + offsetXParams;
			rectFrame.top = rectFrame1.top + offsetYParams;
			rectFrame.bottom = rectFrame1.bottom + offsetYParams;
			frameCollection.put(pos, rectFrame);
			view.forceLayout();
			// The parent's flex sizes are passed directly as the measure specs for the view.
			view.measure(parent.getFlexWidth(), parent.getFlexHeight());
			parent.layoutDecorated(view, rectFrame.left, rectFrame.top, rectFrame.right, rectFrame.bottom);
		}
	}

	public int determineHeightForAutogrowWidget(View view, int viewHeight) {
		if (view instanceof FlexLayoutParamsInterface) {
			KonyFlexLayout flexParent = (KonyFlexLayout) view;
			if(flexParent.getLayoutType() == 4){ // responsive grid
				// This call also resets the static layoutImpl to a responsive grid engine, so any
				// earlier result of getInstance read from that field afterwards points at the grid
				// engine.
				FlexLayoutEngineResponsiveGridFlowImpl response=(FlexLayoutEngineResponsiveGridFlowImpl)FlexLayoutEngineImpl.getInstance(4);
				viewHeight=response.determineHeightForAutogrowResponseContainerWidget(view,viewHeight);
				}
			else{
			FlexLayoutParamsInterface parent = (FlexLayoutParamsInterface) view;
			int count = parent.getChildCount();
			int contentHeight = 0;
			for (int i = 0; i < count; i++) {
				int tempViewHeight=0;

				View childView = parent.getChildAt(i);
				if (childView.getVisibility() != View.GONE) {

					long unit = getUnit(parent, childView);
					KonyFlexLayout.LayoutParams childParams = (KonyFlexLayout.LayoutParams) childView.getLayoutParams();
					// One vertical property in percentage makes the whole container keep the
					// incoming height, because a percentage of a height that is still being
					// derived cannot be resolved.
					if (hasPropertiesInPercentage(parent, childView, childParams, unit)){
						return viewHeight;						
					}
					childParams.frame = new KonyFlexLayout.Frame();
					// Each visible child goes through the engine for the container's own layout
					// type, not through this engine, and that call also overwrites the static
					// layoutImpl.
					FlexLayoutEngineImpl flexLayoutEngineImpl = FlexLayoutEngineImpl
							.getInstance(((KonyFlexLayout) parent).getLayoutType());
					
					flexLayoutEngineImpl.performLayoutForAutoGrowWidget(parent, childView, childParams, unit);
					if(!((KonyFlexLayout)view).isChildAlign_RighttoLeft_OR_BottomtoTop())
					((KonyFlexLayout)view).doLayout(childView);
					tempViewHeight = measureChildOuterHeight(parent, childView, unit);//got the height required for the widget
					
				}
				// Gone children leave tempViewHeight at 0, so in vertical flow they add nothing
				// and in horizontal or free flow they never raise the maximum.
				int layoutType = ((KonyFlexLayout) parent).getLayoutType();
				// Horizontal and free flow take the tallest child's outer height; vertical flow
				// sums them, e.g. children of 40 and 60 give 60 in free flow and 100 in vertical
				// flow. Other layout types leave contentHeight at 0.
				if (layoutType == 2 // horizontal
						|| layoutType == 1) { // free form
					if (tempViewHeight > contentHeight) {
						contentHeight = tempViewHeight;
					}
				} else if (layoutType == 3) // vertical
					contentHeight = contentHeight + tempViewHeight;
			}
			viewHeight = contentHeight;
			}} else {
			//plain widget: measure it with its frame width spec if one is set
			KonyFlexLayout.LayoutParams childParams = ((KonyFlexLayout.LayoutParams) view.getLayoutParams());
			int childWidth = childParams.frame.width;
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			// A frame width of 0 means no width spec has been set, so the widget is measured
			// unconstrained; otherwise the stored spec is used as is.
			if (childWidth != 0) {
				widthSpec = childWidth;
			}
			view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			viewHeight=view.getMeasuredHeight();
			
		}
		return viewHeight;
	}

	
}
