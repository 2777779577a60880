/*
 * Sizes and positions the children of a flex container, either the direct view children of a
 * FlexContainer or the adapter items of a FlexLayoutManager supplied through a RecyclerView
 * Recycler. Each child's size is resolved in a fixed order: explicit width and height, the adjust
 * hooks, min/max limits (which may measure the view), and finally the container's
 * computeChildSize. placeChild then hands horizontal and vertical placement to the engine subclass
 * picked by forLayoutType. Results live on the layout params: frame.width and frame.height hold
 * MeasureSpec values while sizes are being resolved, and placement fills frame.left and frame.top.
 * In the recycler path, each item's frame is shifted by the scroll offsets into a Rect stored in a
 * SparseArray, a two-element array tracks the largest right and bottom edges, and only items
 * meeting the visible rect get a view.
 */
package app.bridge;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.Recycler;
import androidx.recyclerview.widget.RecyclerView.State;

import java.util.ArrayList;

/**
 * Placement comes only from overrides of placeHorizontal and placeVertical, because the base
 * versions throw. adjustChildWidth, adjustChildSize, onPrepareChild and onFinalizeChild are empty
 * hooks in this class.
 */
public class FlexLayoutEngine {

	/**
	 * Holds the engine created by the most recent forLayoutType call. Every call replaces it,
	 * including the calls made inside measureContentHeight, so it does not stay tied to one
	 * container.
	 */
	public static FlexLayoutEngine instance;

	/**
	 * Builds a new engine on each call: 1, 2, 3 and 4 map to the four subclasses. Any other value
	 * leaves instance as it was and returns it, which is null if no engine has been built yet.
	 */
	public static FlexLayoutEngine forLayoutType(int layoutType) {
		switch (layoutType) {
			case 1:
				instance = new FreeFlowEngine();
				break;
			case 2:
				instance = new HorizontalFlowEngine();
				break;
			case 3:
				instance = new VerticalFlowEngine();
				break;
			case 4:
				instance = new ResponsiveGridFlowEngine();
				break;
		}
		return instance;
	}

	/**
	 * Walks the children in index order and skips GONE ones. previousChild is the last non-GONE
	 * child seen, so placeChild can place each child relative to its visible predecessor. layout
	 * must be a FlexLayout, because it is cast to one. Children are laid out here only when the
	 * flow is not reversed; for reversed flow, prepareChildren and finalizeChildren make the
	 * layoutChild calls.
	 */
	public void processChildren(FlexContainer layout) {
		View child = null;
		for (int i = 0, count = layout.getChildCount(); i < count; ++i) {

			if(layout.getChildAt(i).getVisibility() != View.GONE) {
				View previousChild = child;
				child = layout.getChildAt(i);

				if(child instanceof FlexWidgetPaddingSupport) {
					FlexWidgetPaddingSupport listener = (FlexWidgetPaddingSupport) child;
					if (!listener.isStateActive()) {
						// An inactive FlexWidgetPaddingSupport is told the container width before it
						// is sized, so any state change is already in place when it is measured.
						listener.onStateIndexChanged(MeasureSpec.getSize((int)layout.getWidthMeasureSpec()));
					}
				}

				// 预处理
				FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
				// A fresh Frame drops sizes and positions left over from an earlier pass, so
				// applyWidth and applyHeight start from zero.
				params.frame = new FlexLayout.Frame();
		        // The unit comes from the child itself when it is a FlexLayout or a scroll
		        // container, and from the container otherwise.
		        long unit = this.getUnit(layout, child);
				resolveSizes(layout, child, params, unit);
				placeChild(layout, child, params, previousChild, unit);

	        	if (!((FlexLayout)layout).isReverseFlow()) {
	        		((FlexLayout) layout).layoutChild(child);
	        	}
			}
		}
	}
	
	/**
	 * child must be a FlexLayout, because its params are read through getFlexParams. The
	 * container's unit is used directly instead of getUnit, and prev is null, so placement ignores
	 * siblings. The frame is not reset first. The final bounds are shifted by the offsets: a frame
	 * left of 100 with mOffsetX 40 lays the child out at x 60.
	 */
	public void layoutChild(FlexContainer layout, View child, int mOffsetX, int mOffsetY) {
		FlexLayout.FlexLayoutParams params = ((FlexLayout) child).getFlexParams();
		this.resolveSizes(layout, child, params, layout.getDimensionUnit());
		this.placeChild(layout, child, params, null, layout.getDimensionUnit());
		FlexLayout.Frame frame = params.frame;
        int l = frame.left;
		int t = frame.top;
        int r = frame.left + frame.width;
        int b = frame.top + frame.height;
        child.layout(l-mOffsetX, t-mOffsetY, r-mOffsetX, b-mOffsetY);
	}
	
	/**
	 * Scans backwards for the nearest non-GONE sibling. For a child at index 3 with index 2 GONE
	 * and index 1 visible, prev is the child at index 1, and prev stays null when the child is the
	 * first one. Unlike processChildren, this also creates a new flexFrame, so applyMinMaxSizes
	 * and applyChildSize record their limits and sizes into it. A GONE child leaves its params
	 * untouched.
	 */
	public void measureChild(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params) {
		int index = ((FlexLayout)layout).indexOfChild(child);
		View prev = null;
		while(index > 0 && prev == null) {
			prev = ((FlexLayout)layout).getChildAt(--index);
			if(prev.getVisibility() == View.GONE) {
				prev = null;
			}
		}

		if(child.getVisibility() != View.GONE) {
			if(child instanceof FlexWidgetPaddingSupport) {
				FlexWidgetPaddingSupport listener = (FlexWidgetPaddingSupport) child;
				if (!listener.isStateActive()) {
					listener.onStateIndexChanged(MeasureSpec.getSize((int)layout.getWidthMeasureSpec()));
				}
			}

			params.frame = new FlexLayout.Frame();
			params.flexFrame = new FlexLayout.FlexFrame();
			long unit = this.getUnit(layout, child);
			this.resolveSizes(layout, child, params, unit);
			this.placeChild(layout, child, params, prev, unit);
		}
	}

    /**
     * Starting at {-1, -1}, the array ends holding the largest right and bottom edges over every
     * item in the state, in unscrolled content coordinates. Every item is sized and placed, even
     * when it is off screen.
     */
    public int[] computeBoundaries(FlexLayoutManager layout, Recycler recycler, State state, Rect intersect,
        ArrayList nonAddedPositions, SparseArray bounds) {
        int[] clip = new int[] { -1, -1 };
        for (int i = 0, count = state.getItemCount(); i < count; ++i) {
            clip = layoutItemBounds(layout, i, recycler, intersect, bounds, nonAddedPositions, clip);
        }
        return clip;
    }

    /**
	 * 更新positionStart开始的itemCount个item的Bound，计算Boundaries
	 */
    public int[] computeBoundariesRange(FlexLayoutManager layout, Recycler recycler,
		    Rect intersect, ArrayList nonAddedPositions, SparseArray bounds,
		    int positionStart, int itemCount, int[] boundaries) {
	    // Carries on from the boundaries passed in, so the maxima keep growing across calls. The
	    // same array is updated in place and returned.
	    for (int i = positionStart, count = positionStart + itemCount; i < count; ++i) {
		    boundaries = layoutItemBounds(layout, i, recycler, intersect, bounds, nonAddedPositions, boundaries);
	    }
	    return boundaries;
    }

    /**
     * Sizes and places one item from its params before any view exists (child is null), stores its
     * scroll-shifted bounds, and attaches a view only if those bounds meet intersect.
     * isAutoGrowHeight starts as layout.isItemVisible(position). When it is true and the height is
     * still unknown, the view is fetched early so its measured content can give the height.
     */
    public int[] layoutItemBounds(FlexLayoutManager layout, int position, Recycler recycler,
        Rect intersect, SparseArray bounds, ArrayList nonAddedPositions, int[] boundaries) {

        View child = null;
        //1. 预处理
        //params初始化frame
        FlexLayout.FlexLayoutParams params = layout.getFlexParams(position);
        params.frame = new FlexLayout.Frame();

        // measure
        long unit = layout.getItemUnit(position);
        boolean isAutoGrowHeight = layout.isItemVisible(position);
        // Only the first steps of sizing run here, because min/max handling and computeChildSize
        // need a real view.
        resolveInitialSizes(layout, child, params, unit);

        //需要自行计算宽
        if(params.width == 0x7FF8000000000000L && params.frame.width == 0) {
            params.width = BrowserProperties.getDimension("FlexContainerWidth");
            applyWidth(layout, child, params, unit);
        }
        //需要自行计算高
        if(params.height == 0x7FF8000000000000L && params.frame.height == 0 && !isAutoGrowHeight) {
            params.height = BrowserProperties.getDimension("FlexContainerHeight");
            applyHeight(layout,  params, unit);
        }

        // Strips the MeasureSpec mode bits so frame.width and frame.height become plain pixel
        // sizes. The Rect built below reads them as pixel extents.
        params.frame.width = MeasureSpec.getSize(params.frame.width);
        params.frame.height = MeasureSpec.getSize(params.frame.height);

        //placeChild
        placeChild(layout, null, params, null, unit);

        //2. 计算布局
        if(isAutoGrowHeight && params.height == 0x7FF8000000000000L && params.frame.height == 0) {
            child = recycler.getViewForPosition(position);
            int measuredWidth = params.frame.width;

            params = ((FlexLayout) child).getFlexParams();
            if (measuredWidth != 0) {
                params.width  = FlexLayout.Measure.parseUnitSpec(measuredWidth+"px");
            }

            addAndMeasure(layout, child, params, unit);
            placeChild(layout, child, params, null, unit);
        } else {
            // Cleared so that the later branches treat the view as not yet fetched.
            isAutoGrowHeight = false;
        }

        // Negative scroll offsets convert content coordinates to screen coordinates. With a
        // vertical offset of 500, an item whose top is 1200 gets a stored top of 700.
        int dx = - layout.getHorizontalScrollOffset();
        int dy = - layout.getVerticalScrollOffset();
        Rect childBounds = new Rect(params.frame.left, params.frame.top, params.frame.left + params.frame.width, params.frame.top + params.frame.height);

        // boundaries are compared before the scroll shift is applied, so they stay in content
        // coordinates whatever the current scroll position.
        int value1 = childBounds.right;
        if (value1 > boundaries[0]) {
            boundaries[0] = value1;
        }
        int value2 = childBounds.bottom;
        if(value2 > boundaries[1]) {
            boundaries[1] = value2;
        }

        // Shifting right and bottom from value1 and value2 gives the same result as adding dx and
        // dy in place, because those values are the unshifted edges.
        childBounds.left    += dx;
        childBounds.right   = value1 + dx;
        childBounds.top     += dy;
        childBounds.bottom  = value2 + dy;

        bounds.put(position, childBounds);

        // The visibility test uses the shifted rect, so intersect has to be in screen coordinates.
        if(childBounds.intersects(intersect.left, intersect.top, intersect.right, intersect.bottom)) {
            // The view is fetched here unless the auto-grow path already fetched it. Both computed
            // sizes are fixed on it as px values, so addAndMeasure and placeChild keep the size
            // the placement was based on; a size of 0 is left unset.
            if(!isAutoGrowHeight) {
                child = recycler.getViewForPosition(position);
                int measuredWidth = params.frame.width;
                int measuredHeight = params.frame.height;

                params = ((FlexLayout) child).getFlexParams();
                if (measuredWidth != 0) {
                    params.width  = FlexLayout.Measure.parseUnitSpec(measuredWidth+"px");
                }
                if(measuredHeight != 0) {
                    params.height = FlexLayout.Measure.parseUnitSpec(measuredHeight+"px");
                }

                addAndMeasure(layout, child, params, unit);
                placeChild(layout, child, params, null, unit);
            }
            applyLayout(layout, child, params, childBounds);
        } else {
            // A view fetched only to measure its height is returned to the recycler when the item
            // is off screen. In the other case child is still null and nothing is recycled.
            if(isAutoGrowHeight) {
                layout.removeAndRecycleView(child, recycler);
            }
            // The caller receives every position that now has bounds stored but no attached view.
            nonAddedPositions.add(position);
        }

        return boundaries;
    }

    /**
     * 添加和测量child
     */
    public void addAndMeasure(FlexLayoutManager layout, View child, FlexLayout.FlexLayoutParams params, long unit) {
        // An inactive FlexWidgetPaddingSupport is updated before addView. After the view is added,
        // only min/max and computeChildSize run, so params.width and params.height must already be
        // set by the caller, as the px values above are.
        if(child instanceof FlexWidgetPaddingSupport) {
            FlexWidgetPaddingSupport listener = (FlexWidgetPaddingSupport) child;
            if (!listener.isStateActive()) {
                listener.onStateIndexChanged(MeasureSpec.getSize((int)layout.getWidthMeasureSpec()));
            }
        }
        layout.addView(child);

        applyMinMaxSizes(layout, child, params, unit);
        applyChildSize(layout, child, params);
    }

    /**
     * The rect passed in is already shifted by the scroll offsets. The params' layout listener
     * runs only after the view has been positioned and marked dirty.
     */
    public void applyLayout(FlexLayoutManager layout, View child, FlexLayout.FlexLayoutParams params, Rect frame) {
        layout.layoutDecorated(child, frame.left, frame.top, frame.right, frame.bottom);
        layout.markDirty(child);

        FlexLayout.LayoutChangeListener listener = params.layoutListener;
        if (listener != null) {
            listener.doLayout();
        }
    }

	/**
	 * The order matters: applyMinMaxSizes reads the frame specs that applyWidth and applyHeight
	 * wrote, and can measure the child with them. computeChildSize runs last and overwrites
	 * frame.width and frame.height with the final sizes.
	 */
	protected void resolveSizes(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, long unit) {
		applyWidth(layout, child, params, unit);
		applyHeight(layout, params, unit);
        adjustChildWidth(layout, child, params, unit);
        adjustChildSize(layout, child, params, unit);
        applyMinMaxSizes(layout, child, params, unit);
        applyChildSize(layout, child, params);
	}

    /**
     * Stops before applyMinMaxSizes and applyChildSize, which act on a view, so it can run with a
     * null child as the recycler paths do. The frame sizes it leaves are still MeasureSpec values.
     */
    protected void resolveInitialSizes(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, long unit) {
        applyWidth(layout, child, params, unit);
        applyHeight(layout, params, unit);
        adjustChildWidth(layout, child, params, unit);
        adjustChildSize(layout, child, params, unit);
    }

    /**
     * 解析min,max属性，确定size
     */
    protected void applyMinMaxSizes(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, long unit) {
        int maxValue, minValue;
        minValue = maxValue = 0;

        //1. width
        if (params.width == 0x7FF8000000000000L) {
            if (params.frame.width != 0) {
                maxValue = MeasureSpec.getSize(params.frame.width);
            } else if(child instanceof BrowserHost) {
                BrowserHost browser = (BrowserHost) child;
                maxValue = (int) FlexLayout.Measure.resolveSpec(browser.getPreferredWidth(), unit, layout.getWidthMeasureSpec());
            }

            if (params.minWidth != 0x7FF8000000000000L) {    //minWidth
                minValue = (int) FlexLayout.Measure.resolveSpec(params.minWidth, unit, layout.getWidthMeasureSpec());

                //需要测量maxWidth
                if(params.frame.width == 0 && !(child instanceof BrowserHost)) {
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightMeasureSpec = params.frame.height == 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED): params.frame.height;
                    child.measure(widthMeasureSpec, heightMeasureSpec);

                    maxValue = child.getMeasuredWidth();
                }

                //确定size
                maxValue = Math.max(maxValue, minValue);
                child.setMinimumWidth(minValue);
                if(params.flexFrame != null) {
                    params.flexFrame.minWidth = minValue;
                }
                params.frame.width = MeasureSpec.makeMeasureSpec(maxValue > 0 ? maxValue: 0, MeasureSpec.EXACTLY);
            } else {
                // flexFrame exists only when measureChild created it, so the recycler and
                // measureAndPlace paths record nothing into it.
                if(params.flexFrame != null) {
                    params.flexFrame.minWidth = 0;
                }

                child.setMinimumWidth(0);
            }

            if (params.maxWidth != 0x7FF8000000000000L) {  //maxWidth
                // From here minValue holds the resolved maxWidth limit, not a minimum.
                minValue = (int) FlexLayout.Measure.resolveSpec(params.maxWidth, unit, layout.getWidthMeasureSpec());

                //需要测量maxWidth
                if(params.frame.width == 0 && !(child instanceof BrowserHost)) {
                    // AT_MOST lets content that wraps measure within the limit, rather than just
                    // being cut down to it afterwards.
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(minValue, MeasureSpec.AT_MOST);
                    int heightMeasureSpec = params.frame.height == 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED): params.frame.height;
                    child.measure(widthMeasureSpec, heightMeasureSpec);

                    maxValue = child.getMeasuredWidth();
                }

                // The max limit is applied after the min, so when the two conflict the max wins:
                // minWidth 120 and maxWidth 100 give 100.
                maxValue = Math.min(maxValue, minValue);

                if(params.flexFrame != null) {
                    params.flexFrame.maxWidth = minValue;
                }

                params.frame.width = MeasureSpec.makeMeasureSpec(maxValue > 0 ? maxValue: 0, MeasureSpec.EXACTLY);
            }

            // A BrowserHost gets an exact width from maxValue even when no min or max is set, so
            // its preferred width becomes its frame width.
            if (child instanceof BrowserHost) {
                params.frame.width = MeasureSpec.makeMeasureSpec(maxValue > 0 ? maxValue: 0, MeasureSpec.EXACTLY);
            }
        }

        // Reset so the height pass does not start from width results.
        maxValue = minValue = 0;
        //2. height
        if (params.height == 0x7FF8000000000000L) {
            if(params.frame.height != 0) {
                maxValue = MeasureSpec.getSize(params.frame.height);
            } else {
                if (child instanceof BrowserHost) {
                    BrowserHost browser = (BrowserHost) child;
                    maxValue = (int) FlexLayout.Measure.resolveSpec(browser.getPreferredHeight(), unit, layout.getHeightMeasureSpec());
                }

                // An AutoGrowSupport child with auto grow on and no frame height is measured
                // through its content, which may lay out its children.
                if(child instanceof AutoGrowSupport && ((AutoGrowSupport) child).isReady()) {
                    maxValue = this.measureContentHeight(child, maxValue);
                }
            }

            if (params.minHeight != 0x7FF8000000000000L) {    //minHeight
                minValue = (int) FlexLayout.Measure.resolveSpec(params.minHeight, unit, layout.getHeightMeasureSpec());

                //需要测量maxHeight
                if(params.frame.height == 0 && !(child instanceof BrowserHost)) {
                    int widthMeasureSpec = params.frame.width == 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED): params.frame.width;
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(widthMeasureSpec, heightMeasureSpec);

                    maxValue = child.getMeasuredHeight();
                }

                //按照高大优先
                maxValue = Math.max(maxValue, minValue);
                child.setMinimumHeight(minValue);
                if(params.flexFrame != null) {
                    params.flexFrame.minHeight = minValue;
                }
                params.frame.height = MeasureSpec.makeMeasureSpec(maxValue > 0 ? maxValue: 0, MeasureSpec.EXACTLY);
            } else {
                if(params.flexFrame != null) {
                    params.flexFrame.minHeight = 0;
                }
                child.setMinimumHeight(0);
            }

            if (params.maxHeight != 0x7FF8000000000000L) {  //maxHeight
                // minValue again holds the resolved limit, here maxHeight.
                minValue = (int) FlexLayout.Measure.resolveSpec(params.maxHeight, unit, layout.getHeightMeasureSpec());

                //需要测量maxHeight
                if(params.frame.height == 0 && !(child instanceof BrowserHost)) {
                    int widthMeasureSpec = params.frame.width == 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED): params.frame.width;
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(minValue, MeasureSpec.AT_MOST);
                    child.measure(widthMeasureSpec, heightMeasureSpec);

                    maxValue = child.getMeasuredHeight();
                }

                // maxHeight overrides minHeight when they conflict: minHeight 48 and maxHeight 40
                // give 40.
                maxValue = Math.min(maxValue, minValue);

                if(params.flexFrame != null) {
                    params.flexFrame.maxHeight = minValue;
                }
                params.frame.height = MeasureSpec.makeMeasureSpec(maxValue > 0 ? maxValue: 0, MeasureSpec.EXACTLY);
            }

            // A BrowserHost gets an exact height from its preferred size, or from its content
            // height when it is also a ready AutoGrowSupport.
            if (child instanceof BrowserHost) {
                params.frame.height = MeasureSpec.makeMeasureSpec(maxValue > 0 ? maxValue: 0, MeasureSpec.EXACTLY);
            }
        }
    }

	/**
	 * Measures the child, then places it after its previous sibling.
	 */
	public void measureAndPlace(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, long unit) {
		if(child instanceof FlexWidgetPaddingSupport) {
			FlexWidgetPaddingSupport listener = (FlexWidgetPaddingSupport) child;
			if (!listener.isStateActive()) {
				listener.onStateIndexChanged(MeasureSpec.getSize((int)layout.getWidthMeasureSpec()));
			}
		}
		
		this.applyWidth(layout, child, params, unit);
		this.applyHeight(layout,  params, unit);
        this.adjustChildWidth(layout, child, params, unit);
        this.applyMinMaxSizes(layout, child, params, unit);
		this.applyChildSize(layout, child, params);
		int index = ((FlexLayout)layout).indexOfChild(child);
		View prev = null;
		if(index > 0) {
			prev = ((FlexLayout)layout).getChildAt(index -1); 
		}
		this.placeChild(layout, child, params, prev, unit);
	}

	/**
	 * 计算autoHeight的高度
	 */
	public int measureContentHeight(View layout, int maxHeight) {
		int childHeight = 0;
        if(layout instanceof FlexContainer) {
			if(((FlexLayout)layout).getFlexType() == 4) {
				// As a side effect this replaces the static instance.
				ResponsiveGridFlowEngine engine = (ResponsiveGridFlowEngine) FlexLayoutEngine.forLayoutType(4);
				childHeight = engine.measureHeight(layout, maxHeight);
			} else {
				FlexContainer _layout = (FlexContainer) layout;
				for (int i = 0, count = _layout.getChildCount(); i < count; ++i) {
					// Reset for each child, so a GONE child adds nothing in the switch below.
					int pseudoHeight = 0;
					View child = _layout.getChildAt(i);
					if (child.getVisibility() != View.GONE) {
						long unit = getUnit(_layout, child);
						FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child.getLayoutParams();

						// A child whose vertical properties match the unit test in isFixedSize
						// makes content measuring stop, and the height passed in is used instead.
						if(isFixedSize(params, unit)) {
							childHeight = maxHeight;
							break;
						}

						params.frame = new FlexLayout.Frame();

						// The child is sized and placed by the engine for this container's own
						// flex type, not by this engine.
						FlexLayoutEngine.forLayoutType(((FlexLayout) _layout).getFlexType()).measureAndPlace(_layout, child, params, unit);
						if (!((FlexLayout) layout).isReverseFlow()) {
							((FlexLayout) layout).layoutChild(child);
						}

						//计算pseudoHeight
						pseudoHeight = computePseudoHeight(_layout, child, unit);
					}
					// With type 3, extents of 40 and 60 give 100; with type 1 or 2 the same
					// extents give 60.
					switch (((FlexLayout) _layout).getFlexType()) {
						case 1: //row
						case 2: //column
							if(pseudoHeight > childHeight) {
								childHeight = pseudoHeight;
							}
							break;
						case 3: //reverse-row
							childHeight += pseudoHeight;
							break;
					}
				}
			}
		}else {
			FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) layout.getLayoutParams();

			// The frame width is used as the width spec when known, so text wraps at its final
			// width.
			int widthMeasureSpec = params.frame.width == 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED): params.frame.width;
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

			layout.measure(widthMeasureSpec, heightMeasureSpec);
			childHeight = layout.getMeasuredHeight();
		}

		return childHeight;
	}

	/**
	 * Checks centerY, top, bottom, height, minHeight and maxHeight in turn, skipping any equal to
	 * 0x7FF8000000000000L. Returns true on the first one whose unit type is 536870912L, or whose
	 * unit type is 0 while the unit passed in is 536870912L. Returns false only when none matches.
	 */
	public boolean isFixedSize(FlexLayout.FlexLayoutParams params, long unit) {
		if(params.centerY != 0x7FF8000000000000L) {
			long value = FlexLayout.Measure.getUnitType(params.centerY);
			if(value == 536870912L) {
				return true;
			}

			if(value == 0L && unit == 536870912L) {
				return true;
			}
		}

		if(params.top != 0x7FF8000000000000L) {
			long value = FlexLayout.Measure.getUnitType(params.top);
			if(value == 536870912L) {
				return true;
			}

			if(value == 0L && unit == 536870912L) {
				return true;
			}
		}

		if(params.bottom != 0x7FF8000000000000L) {
			long value = FlexLayout.Measure.getUnitType(params.bottom);
			if(value == 536870912L) {
				return true;
			}

			if(value == 0L && unit == 536870912L) {
				return true;
			}
		}

		if(params.height != 0x7FF8000000000000L) {
			long value = FlexLayout.Measure.getUnitType(params.height);
			if(value == 536870912L) {
				return true;
			}

			if(value == 0L && unit == 536870912L) {
				return true;
			}
		}

		if(params.minHeight != 0x7FF8000000000000L) {
			long value = FlexLayout.Measure.getUnitType(params.minHeight);
			if(value == 536870912L) {
				return true;
			}

			if(value == 0L && unit == 536870912L) {
				return true;
			}
		}

		if(params.maxHeight != 0x7FF8000000000000L) {
			long value = FlexLayout.Measure.getUnitType(params.maxHeight);
			if(value == 536870912L) {
				return true;
			}

			if(value == 0L && unit == 536870912L) {
				return true;
			}
		}

		return false;
	}


    /**
	 * Returns the vertical extent the child needs inside the container, including its bottom offset.
	 */
	private int computePseudoHeight(FlexContainer layout, View child, long unit) {
		int pseudoHeight = 0;
		FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
		if (params.centerY != 0x7FF8000000000000L) {
			if (params.height != 0x7FF8000000000000L) {
				int centerY = (int) FlexLayout.Measure.resolveSpec(params.centerY, unit, layout.getHeightMeasureSpec());
				int height = (int) FlexLayout.Measure.resolveSpec(params.height, unit, layout.getHeightMeasureSpec());
				pseudoHeight = centerY + height / 2;
			} else if(params.top != 0x7FF8000000000000L) {
				int centerY = (int) FlexLayout.Measure.resolveSpec(params.centerY, unit, layout.getHeightMeasureSpec());
				int top  = (int)FlexLayout.Measure.resolveSpec(params.top, unit, layout.getHeightMeasureSpec());
				switch (((FlexLayout) layout).getFlexType()) {
					case 1: //row
						pseudoHeight = top + (centerY - top) * 2;
						break;
					case 2: //column
					case 3: //reverse-row
						int computedHeight = params.frame.height;
						pseudoHeight = centerY + computedHeight / 2;
				}

			} else {
				int centerY = (int)FlexLayout.Measure.resolveSpec(params.centerY, unit, layout.getHeightMeasureSpec());
				int computedHeight = params.frame.height;
				pseudoHeight = centerY + computedHeight/2;
			}

		} else {
			if (params.top != 0x7FF8000000000000L) {
				if (params.height != 0x7FF8000000000000L) {
					int top = (int) FlexLayout.Measure.resolveSpec(params.top, unit, layout.getHeightMeasureSpec());
					int height = (int) FlexLayout.Measure.resolveSpec(params.height, unit, layout.getHeightMeasureSpec());
					pseudoHeight = top + height;
				} else {
					int top = (int) FlexLayout.Measure.resolveSpec(params.top, unit, layout.getHeightMeasureSpec());
					int computedHeight = params.frame.height;
					pseudoHeight = top + computedHeight;
				}
			} else if (params.height != 0x7FF8000000000000L) {
				pseudoHeight = (int) FlexLayout.Measure.resolveSpec(params.height, unit, layout.getHeightMeasureSpec());
			} else {
				int computedHeight = params.frame.height;
				pseudoHeight = computedHeight;
			}
		}
		if (params.bottom != 0x7FF8000000000000L) {
			int bottom = (int) FlexLayout.Measure.resolveSpec(params.bottom, unit, layout.getHeightMeasureSpec());
			pseudoHeight += bottom;
		}

		return pseudoHeight;
	}

	/**
	 * An explicit width, one that is neither 0x7FF8000000000000L nor WRAP_CONTENT, is resolved
	 * against the container's width spec and stored as EXACTLY, with negatives clamped to 0.
	 * WRAP_CONTENT gives an UNSPECIFIED spec sized from the container's width spec. In any other
	 * case the frame width is left as it was, which is 0 on a fresh frame.
	 */
	protected void applyWidth(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, long unit) {
		if (params.width != 0x7FF8000000000000L && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
	        int childWidth = (int)FlexLayout.Measure.resolveSpec(params.width, unit, layout.getWidthMeasureSpec());
	        params.frame.width = MeasureSpec.makeMeasureSpec(childWidth > 0 ? childWidth: 0, MeasureSpec.EXACTLY);
	    } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
	        params.frame.width = MeasureSpec.makeMeasureSpec(layout.getWidthMeasureSpec(), MeasureSpec.UNSPECIFIED);
	    }
	}
	
	/**
	 * Empty in this class. resolveSizes, resolveInitialSizes and measureAndPlace call it after the
	 * width and height are applied.
	 */
	protected void adjustChildWidth(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, long unit) {
		//hook
	}
	
	/**
	 * Same rules as applyWidth for the height, resolved against the container's height spec. It
	 * takes no child.
	 */
	protected void applyHeight(FlexContainer layout, FlexLayout.FlexLayoutParams params, long unit) {
		if (params.height != 0x7FF8000000000000L && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
	        int childHeight = (int)FlexLayout.Measure.resolveSpec(params.height, unit, layout.getHeightMeasureSpec());
	        params.frame.height = MeasureSpec.makeMeasureSpec(childHeight > 0 ? childHeight: 0, MeasureSpec.EXACTLY);
	    } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
	        params.frame.height = MeasureSpec.makeMeasureSpec(layout.getHeightMeasureSpec(), MeasureSpec.UNSPECIFIED);
	    }
	}
	
	/**
	 * Empty here. resolveSizes and resolveInitialSizes call it after adjustChildWidth;
	 * measureAndPlace does not.
	 */
	protected void adjustChildSize(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, long unit) {
		//hook 
	}
	
	/**
	 * The container decides the final size, which replaces the frame's width and height. When
	 * flexFrame is present it takes the same sizes, and maxWidth or maxHeight falls back to the
	 * computed size only when no limit is set; otherwise it keeps the limit written by
	 * applyMinMaxSizes.
	 */
	protected void applyChildSize(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params) {
        final int[] dimens = layout.computeChildSize(child, params);
        FlexLayout.Frame f = params.frame;
		f.width = dimens[0];
        f.height = dimens[1];

        if(params.flexFrame != null) {
            params.flexFrame.width = dimens[0];
            params.flexFrame.height = dimens[1];

            if (params.maxWidth == 0x7FF8000000000000L) {
                params.flexFrame.maxWidth = dimens[0];
            }
            if (params.maxHeight == 0x7FF8000000000000L) {
                params.flexFrame.maxHeight = dimens[1];
            }
        }
	}
	
	/**
	 * Horizontal placement runs before vertical, so the vertical step can rely on what the
	 * horizontal step stored.
	 */
	protected void placeChild(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, View prev, long unit) {
		placeHorizontal(layout, child, params, prev, unit);
		placeVertical(layout, child, params, prev, unit);
	}

	/**
	 * The base version throws a NullPointerException, so placement needs an engine that overrides
	 * this.
	 */
	protected void placeHorizontal(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, View prev,
			long unit) {
		throw null;
	}
	
	/**
	 * The base version throws a NullPointerException, like placeHorizontal.
	 */
	protected void placeVertical(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, View prev,
			long unit) {
		throw null;
	}

	/**
	 * The container's unit applies unless the child is itself a FlexLayout, which uses its own
	 * unit. A ScrollContainer takes the unit of its first child, which must be a FlexLayout.
	 */
	public long getUnit(FlexContainer layout, View child) {
		long unit = layout.getDimensionUnit();
		if (child instanceof FlexLayout) {
			unit = ((FlexLayout)child).getDimensionUnit();
		} else if (child instanceof FlexLayout.ScrollContainer){
			FlexLayout _child = (FlexLayout)((FlexLayout.ScrollContainer)child).getChildAt(0);
			unit = _child.getDimensionUnit();
		}
		return unit;
	}

    /**
     * draw position boundaries, 如果当前布局已经滚过了，现在位置的视图在顶上没有出现，需要新添加
     * @param bounds        视图区域
     */
    public void layoutPosition(FlexLayoutManager layout, Recycler recycler, Rect bounds, SparseArray itemBounds, int position, ArrayList<Integer> hiddenPositions) {

        if(hiddenPositions.contains(position)) {    //当前position在滚动上方，需要新建一个视图并布局
            View child = null;
            FlexLayout.FlexLayoutParams params = layout.getFlexParams(position);
            params.frame = new FlexLayout.Frame();

            // measure
            long unit = layout.getItemUnit(position);
            resolveInitialSizes(layout, null, params, unit);
            // Removes the MeasureSpec mode bits, as layoutItemBounds does before placement.
            params.frame.width = MeasureSpec.getSize(params.frame.width);
            params.frame.height = MeasureSpec.getSize(params.frame.height);
            placeChild(layout, null, params, null, unit);

            if(layout.isItemVisible(position) && params.height == 0x7FF8000000000000L && params.frame.height == 0) {
                child = recycler.getViewForPosition(position);
                int measuredWidth = params.frame.width;

                params = ((FlexLayout) child).getFlexParams();
                if (measuredWidth != 0) {
                    params.width  = FlexLayout.Measure.parseUnitSpec(measuredWidth+"px");
                }

                addAndMeasure(layout, child, params, unit);
                placeChild(layout, child, params, null, unit);
            }

            // After addAndMeasure, the frame holds the sizes from computeChildSize. getSize
            // returns a plain pixel size unchanged as long as it fits in the size bits.
            int maxWidth = MeasureSpec.getSize(params.frame.width);
            int maxHeight = MeasureSpec.getSize(params.frame.height);

            int dx = - layout.getHorizontalScrollOffset();
            int dy = - layout.getVerticalScrollOffset();

            Rect childBounds = new Rect(params.frame.left, params.frame.top, params.frame.left + maxWidth, params.frame.top + maxHeight);
            childBounds = new Rect(childBounds.left+dx, childBounds.top+dy, childBounds.right+dx, childBounds.bottom+dy);
            itemBounds.put(position, childBounds);

            if(childBounds.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
                if(child == null) {
                    child = recycler.getViewForPosition(position);
                    params = ((FlexLayout) child).getFlexParams();
                    addAndMeasure(layout, child, params, unit);
                    placeChild(layout, child, params, null, unit);
                }
                applyLayout(layout, child, params, childBounds);
                // position is an int, so passing it directly to remove would remove by index.
                // indexOf turns the value into its index first.
                hiddenPositions.remove(hiddenPositions.indexOf(position));  //move from hidePositions

                // Marks on the manager that a view was added during this pass.
                layout.layoutChanged = true;
            } else if(child != null) {
                layout.removeAndRecycleView(child, recycler);
            }
        } else {    //当前position在滚动下方，需要重新布局
            // The view must be attached, because it is cast and read without a null check.
            View child = layout.findViewByPosition(position);
            FlexLayout.FlexLayoutParams params = ((FlexLayout) child).getFlexParams();
            long unit = layout.getItemUnit(position);
            resolveInitialSizes(layout, child, params, unit);
            placeChild(layout, child, params, null, unit);

            // After resolveInitialSizes the frame sizes may still be MeasureSpecs, and getSize
            // extracts the pixels.
            int maxWidth = MeasureSpec.getSize(params.frame.width);
            int maxHeight = MeasureSpec.getSize(params.frame.height);

            Rect childBounds = new Rect(params.frame.left, params.frame.top, params.frame.left + maxWidth, params.frame.top + maxHeight);
            int dx = - layout.getHorizontalScrollOffset();
            int dy = - layout.getVerticalScrollOffset();

            Rect destRect = new Rect();
            destRect.left = childBounds.left + dx;
            destRect.right = childBounds.right + dx;
            destRect.top = childBounds.top + dy;
            destRect.bottom = childBounds.bottom + dy;
            itemBounds.put(position, destRect);

            // forceLayout makes the view redo its own layout after it is measured with the
            // container's specs, and it is then positioned at the shifted rect. Only itemBounds is
            // updated here; no boundary maxima are kept.
            child.forceLayout();
            child.measure(layout.getWidthMeasureSpec(), layout.getHeightMeasureSpec());
            layout.layoutDecorated(child, destRect.left, destRect.top, destRect.right, destRect.bottom);
        }
    }

	/**
	 * Uses the same traversal and previousChild tracking as processChildren, but keeps the
	 * existing frame and hands each child to onPrepareChild. Children are laid out here only when
	 * the flow is reversed, the opposite of processChildren.
	 */
	public void prepareChildren(FlexContainer layout) {
		View child = null;
		for (int i = 0, count = layout.getChildCount(); i < count; ++i) {

			if(layout.getChildAt(i).getVisibility() != View.GONE) {
				View previousChild = child;
				child = layout.getChildAt(i);

				if(child instanceof FlexWidgetPaddingSupport) {
					FlexWidgetPaddingSupport listener = (FlexWidgetPaddingSupport) child;
					if (!listener.isStateActive()) {
						listener.onStateIndexChanged(MeasureSpec.getSize((int)layout.getWidthMeasureSpec()));
					}
				}

				// 预处理
				FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
				long unit = this.getUnit(layout, child);
				this.onPrepareChild(layout, child, params, previousChild, unit);

	        	if (((FlexLayout)layout).isReverseFlow()) {
	        		((FlexLayout) layout).layoutChild(child);
	        	}
			}
		}
	}

	/**
	 * Empty in this class. prepareChildren calls it for each visible child, passing the previous
	 * visible sibling as prev.
	 */
	protected void onPrepareChild(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, View prev, long unit) {

	}

	/**
	 * Same traversal as prepareChildren, calling onFinalizeChild and laying out children only for
	 * reversed flow.
	 */
	public void finalizeChildren(FlexContainer layout) {
		View child = null;
		for (int i = 0, count = layout.getChildCount(); i < count; ++i) {

			if(layout.getChildAt(i).getVisibility() != View.GONE) {
				View previousChild = child;
				child = layout.getChildAt(i);

				if(child instanceof FlexWidgetPaddingSupport) {
					FlexWidgetPaddingSupport listener = (FlexWidgetPaddingSupport) child;
					if (!listener.isStateActive()) {
						listener.onStateIndexChanged(MeasureSpec.getSize((int)layout.getWidthMeasureSpec()));
					}
				}

				// 预处理
				FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
				long unit = this.getUnit(layout, child);
				this.onFinalizeChild(layout, child, params, previousChild, unit);

	        	if (((FlexLayout)layout).isReverseFlow()) {
	        		((FlexLayout) layout).layoutChild(child);
	        	}
			}
		}
	}

	/**
	 * Empty in this class. finalizeChildren calls it once for each non-GONE child.
	 */
	protected void onFinalizeChild(FlexContainer layout, View child, FlexLayout.FlexLayoutParams params, View prev, long unit) {

	}
}
