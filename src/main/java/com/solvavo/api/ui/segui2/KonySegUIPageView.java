/*
 * Shows the rows of a segmented list as swipeable pages in a ViewPager, with an optional row of
 * page-indicator dots below it, stacked in a vertical LinearLayout. Callers set margins, padding,
 * height, skins, indicator images and an adapter, then call applyLayout once to attach the pager
 * and the dot row. Page changes go from the pager to PageChangeListener, which swaps the lit dot
 * and updates activePageIndex. When the scroll settles and was not started by code, that listener
 * also notifies the page selection listener. The programmaticScroll flag is shared by the scroll
 * methods, the pager's touch handler and that listener, and it tells code-driven moves apart from
 * user swipes.
 */
package com.solvavo.api.ui.segui2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.IKonyFlexWidget;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.automation.util.KonyAutomationUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

import xorkeys.RowOnClickHandler;

/**
 * Several interface methods here are empty or only store a value that is read elsewhere, such as
 * the skins through getters and the mode through setSelectedRowIndices.
 */
public class KonySegUIPageView extends LinearLayout implements
		IKonySegUI, IKonySegUIPageView, FlexGreedyInterface, IKonyFlexWidget {

	private static String TAG = "KonySegUIPageView";
	private static final String INDICATOR_ACTIVE_IMAGE = "page_indicator_active.png";
	private static final String INDICATOR_INACTIVE_IMAGE = "page_indicator_inactive.png";
	/**
	 * Padding on each side of every dot, so each dot takes its image width plus twice this value;
	 * calculateIndicatorCount uses the same doubling.
	 */
	private static final int indicatorSpacing = KonySkin.getScreenPixels(5);
	public RaiseMotionEvent raiseMotionEvent;
	private View selectedRowView;
	private KonySkin rowSkin;
	private KonySkin alternateRowSkin;
	private KonySkin rowPressedSkin;
	private KonySkin rowFocusSkin;
	/**
	 * Set by onPageSelected and reset to 0 by removeAll; it is also the position of the lit dot,
	 * so it is checked against shownIndicators before that dot is touched.
	 */
	private int activePageIndex = 0;
	private int pageCount = 0;
	private RowOnClickHandler rowClickHandler;
	private boolean retainSelection;
	/**
	 * Number of dot views that indicatorLayout is expected to hold; updateIndicators adds or
	 * removes only the difference from this count.
	 */
	private int shownIndicators = 0;
	private String checkedImage;
	private String uncheckedImage;
    private Rect padding;
    /**
     * Guards applyLayout so the pager is added only once; setPageIndicators reads it to decide
     * whether a new dot row can be attached at once.
     */
    private boolean laidOut;
    private Context context;
    private int mode;
    /**
     * True while a page change started by code is in progress; at idle, onPageScrollStateChanged
     * clears it instead of notifying the listener, and a user drag in onTouchEvent also clears it.
     */
    private boolean programmaticScroll;
    private IKonySegUIPageView.OnPageSelectionListener pageSelectionListener;
    private PageChangeListener pageChangeListener;
    public ViewPager seguiViewPager;
    private LinearLayout indicatorLayout;
    private PageIndicatorClickListener indicatorClickListener;
    private Drawable inactiveIndicatorDrawable;
    private Drawable activeIndicatorDrawable;
    private SegUI2AdapterUtility adapterUtility;
    private LayoutParams selfParams;
    private LayoutParams pagerParams;
    private boolean matchParentHeight;
    private SegUIPagerAdapter adapter;

    static {
        // Loads a helper class up front; a missing class is ignored.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    public static final int ENABLED_STATE[] = {
        android.R.attr.state_enabled
    };
    public static final int PRESSED_STATE[] = {
        android.R.attr.state_pressed
    };
    public static final int FOCUSED_STATE[] = {
        android.R.attr.state_focused
    };
    public static final int SELECTED_STATE[] = {
        android.R.attr.state_selected
    };


    /**
     * Builds the pager but adds no children; applyLayout attaches it. matchParentHeight picks
     * MATCH_PARENT or WRAP_CONTENT for this view, and when true it turns off the pager's
     * content-height measuring. The dot images start from the default resource names.
     */
    public KonySegUIPageView(Context context, boolean matchParentHeight) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);

        seguiViewPager = new ViewPager(context) {
        	
        	private int downX;
        	private int downY;
        	private int touchSlop;
        	private int cachedHeight;
        	private boolean horizontalDrag = false;
        	{
        		// Platform minimum movement, in pixels, before a gesture counts as a drag.
        		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        	}
        	
        	
			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
	            
	            // In automation widget-path modes, every move is intercepted so the page content
	            // does not react to it.
	            if(event.getAction() == MotionEvent.ACTION_MOVE && KonyAutomationUtil.checkAutomationWidgetPathModes())
	                return true;
	            
				boolean retVal = true;
			      try
			      {
				      // On down and move, the parent is asked not to intercept, so an enclosing
				      // scroller cannot take the gesture before the pager decides.
				      switch (event.getAction()) 
				      {
				      case MotionEvent.ACTION_DOWN:
				      case MotionEvent.ACTION_MOVE:
				    	  // Disallow the parent from intercepting touch events.
				          getParent().requestDisallowInterceptTouchEvent(true);
				      }
				      
				      
				    	// The pager's own answer is computed first so it keeps its drag state, and
				    	// that answer is returned unless a horizontal drag is detected below.
				    	retVal = super.onInterceptTouchEvent(event);
						switch (event.getAction()) 
					      {
					      case MotionEvent.ACTION_DOWN:
					    	  horizontalDrag = false;
					    	  downX = (int) event.getX();
					    	  downY = (int) event.getY();
					    	  break;
					      case MotionEvent.ACTION_MOVE:
					    	  int curX = (int) event.getX();
					    	  int curY = (int) event.getY();
					    	  if(!horizontalDrag){
					    		  int dy = Math.abs(curY-downY);
					    		  int dx = Math.abs(curX-downX);
					    		  // Example: down at (100,100), move to (130,110), slop 24: dx 30
					    		  // beats dy 10 and the slop, so the drag is latched and the move
					    		  // is intercepted even if the pager declined; after that, later
					    		  // moves return the pager's own answer until the next down.
					    		  if(dx>dy && dx>touchSlop){
					    			  horizontalDrag = true;
					    			  retVal = true;
					    			  return retVal;
					    		  }
					    	  }
					      default:
					    	  break;
					      }
			      }
			      catch(Exception e)
			      {
			         // If the pager itself throws, retVal is still true, so the event counts as
			         // intercepted.
			         KonyApplication.getKonyLoggerInstance().log(0, TAG," Exception -- "+e);
			      }
				return retVal;
			}
			
			@Override
			public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int modifiedHeightMeasureSpec = heightMeasureSpec;
				// Once cachedHeight is known, every later pass measures the pager at exactly that
				// height, so the first page's height stays fixed for taller or shorter pages.
				if(cachedHeight!=0){
					modifiedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.EXACTLY);
				}
				super.onMeasure(widthMeasureSpec, modifiedHeightMeasureSpec);
				// Content-height sizing runs only for a wrap-content view outside a flex layout,
				// and only until a height has been cached.
				if(!matchParentHeight 
						&& selfParams.height == LayoutParams.WRAP_CONTENT
						&& cachedHeight == 0 
						&& !(KonySegUIPageView.this.getParent() instanceof KonyFlexLayout)){
					// The pager's first child is a page, and that page's first child is measured
					// with an unspecified height to get its natural height; for example, a row
					// reporting 180 sets cachedHeight and the measured height to 180.
					View adapterView = getChildAt(0);
					if (adapterView != null) {
						adapterView = ((ViewGroup)adapterView).getChildAt(0);
					}
					if(adapterView!=null){
						int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
						adapterView.measure(widthMeasureSpec, hSpec);
						cachedHeight = adapterView.getMeasuredHeight();
					}
					// With no page content yet, cachedHeight stays 0, the measured height becomes
					// 0, and the next measure pass tries again.
					modifiedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.UNSPECIFIED);
					setMeasuredDimension(getMeasuredWidth(), getDefaultSize(cachedHeight, modifiedHeightMeasureSpec));
				}
				
				//relay measure to 2d layout
				if(KonySegUIPageView.this.getParent() instanceof KonyFlexLayout){
					int childCount = getChildCount();
					for (int i = 0; i < childCount; i++) {
						View view = getChildAt(i);
						if(view instanceof Kony2DScrollView){
							View firstFlexLayout = ((Kony2DScrollView) view).getChildAt(0);
							if(firstFlexLayout instanceof KonyFlexLayout){
								((KonyFlexLayout)firstFlexLayout).setParentHeight(getMeasuredHeight());
								firstFlexLayout.measure(widthMeasureSpec, modifiedHeightMeasureSpec);
							}
						}
					}
				}
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
                if(ev.getAction()==MotionEvent.ACTION_MOVE && KonyAutomationUtil.checkAutomationWidgetPathModes())
                    return true;
                
				boolean retVal = true;
				try {
					retVal = super.onTouchEvent(ev);
					// A consumed move means the user is dragging, so the code-driven mark is
					// dropped and the idle state that follows will reach the selection listener.
					if(retVal && ev.getAction()==MotionEvent.ACTION_MOVE && programmaticScroll){
						programmaticScroll = false;
					}
				}
				catch(Exception e)
				{
					KonyApplication.getKonyLoggerInstance().log(0, TAG," Exception -- "+e);
				}
				return retVal;
			}
		};
        pageChangeListener = new PageChangeListener();
        seguiViewPager.setOnPageChangeListener(pageChangeListener);
        selfParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                matchParentHeight ? LayoutParams.MATCH_PARENT :  LayoutParams.WRAP_CONTENT);
        this.matchParentHeight = matchParentHeight;
        // Zero height with weight 1 lets the pager fill the space that the dot row leaves in the
        // vertical layout.
        pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        activeIndicatorDrawable = KonyMain.getActContext().getResourceDrawable(INDICATOR_ACTIVE_IMAGE);
        inactiveIndicatorDrawable = KonyMain.getActContext().getResourceDrawable(INDICATOR_INACTIVE_IMAGE);
    }

    /**
     * Uses the display width rather than the view's measured width, so it works before layout.
     * Example: 1080 screen, margins 20+20, padding 10+10 leave 1020; 20px dots with 10px spacing
     * take 40 each, giving 25; the result is then capped at pageCount, so 8 pages give 8.
     */
    private int calculateIndicatorCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float indicatorActiveWidth = activeIndicatorDrawable.getIntrinsicWidth();
        float indicatorInactiveWidth = inactiveIndicatorDrawable.getIntrinsicWidth();
        int totalWidth = metrics.widthPixels -
                (selfParams.leftMargin + selfParams.rightMargin);
        totalWidth -= padding != null ? padding.left+padding.right: 0;
        
        int indicators = (int)(totalWidth / (indicatorInactiveWidth + indicatorSpacing*2));

        // If the active image is at least twice as wide as the inactive one, that many dots are
        // dropped to make room; a ratio below 2 drops none.
        int extraIndicatorCount = (int)Math.floor(indicatorActiveWidth/indicatorInactiveWidth);
        if(extraIndicatorCount > 1)
            indicators -= extraIndicatorCount;

        if(indicators > pageCount)
            return pageCount;

        return indicators;
    }

    /**
     * Appends or trims dots at the end to match the new count; kept dots keep their images and new
     * ones start inactive. It needs indicatorLayout to exist.
     */
    private void updateIndicators() {
        int existingCount = shownIndicators;
        int newCount = calculateIndicatorCount();

        if(newCount == existingCount)
            return;

        if(newCount > existingCount)
            addIndicators(newCount - existingCount);
        else if(newCount < existingCount)
            removeIndicators(existingCount - newCount);

        shownIndicators = newCount;
    }

    private void addIndicators(int count) {
        View v;
        // Tags continue from the current child count, so each tag equals the dot's position, which
        // the click listener uses as the page number; with 3 dots, adding 2 tags them 3 and 4.
        int startIndex = indicatorLayout.getChildCount();
        for(int i=0;i<count;i++,startIndex++) {
            v = new ImageView(context);
            ((ImageView)v).setImageDrawable(inactiveIndicatorDrawable);
            ((ImageView)v).setPadding(indicatorSpacing,0,indicatorSpacing,0);
            v.setTag(startIndex);
            v.setOnClickListener(indicatorClickListener);
            // The accessibility text numbers each dot from 1 within this call's batch, over the
            // batch size.
            v.setContentDescription((i+1) + " slash " + count);
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            indicatorLayout.addView(v, params);
        }
    }

    /**
     * Removes from the end; if count is larger than the number of children, all of them are
     * removed.
     */
    private void removeIndicators(int count) {
        int childCount = indicatorLayout.getChildCount();
        if(count <= childCount)
            indicatorLayout.removeViews(childCount-count, count);
        else
            indicatorLayout.removeViews(0, childCount);
    }

	/**
	 * Runs only once; it applies the layout params and padding, adds the pager and then the dot
	 * row below it if dots are enabled.
	 */
	@Override
	public void applyLayout() {
		if(laidOut) {
        	return;
        }

        setLayoutParams(selfParams);
        if(padding != null)
        	setPadding(padding.left, padding.top, padding.right, padding.bottom);
		
        addView(seguiViewPager, pagerParams);
        if(indicatorLayout != null)
            addView(indicatorLayout);
        laidOut = true;
	}

	@Override
	public void applySkin() {
	}


	@Override
	public View getViewObject() {
		return this;
	}

	/**
	 * The flag is copied to the adapter; turning it off also clears the highlighted row.
	 */
	@Override
	public void retainSelectionState(boolean retainState) {
	    retainSelection = retainState;
	    if(adapter != null)
	        adapter.bRetainSelection = retainState;
	    if(retainState == false  && selectedRowView != null) {
	        selectedRowView.setSelected(false);
	        selectedRowView = null;
	    }
	}

	@Override
	public void setWidgetVisibility(int visibilityFlags) {
		super.setVisibility(visibilityFlags);
	}

	@Override
	public void setRowSkin(KonySkin skin) {
		 this.rowSkin = skin;
		
	}

	@Override
	public void setAlternateRowSkin(KonySkin altSkin) {
		this.alternateRowSkin = altSkin;
	}

	@Override
	public void setRowPressedSkin(KonySkin pressedSkin) {
		this.rowPressedSkin = pressedSkin;
		
	}

	@Override
	public void setRowFocusSkin(KonySkin focusSkin) {
		this.rowFocusSkin = focusSkin;
		
	}

	@Override
	public void setSelectedRowIndex(int sectionNo, int rowNo) {	    
		setFocusedIndex(sectionNo,rowNo);
	}

	@Override
	public void setSeperator(int type, int height) {
	}

	@Override
	public void setCheckedImage(String checkedImage) {
	    this.checkedImage = checkedImage;
	    if(adapter != null)
	        adapter.setSelectImage(checkedImage);
	}

	@Override
	public void setUncheckedImage(String uncheckedImage) {
	    this.uncheckedImage = uncheckedImage;
	    if(adapter != null)
            adapter.setUnselectImage(uncheckedImage);

	}

	@Override
	public void setRowOnClickHandler(RowOnClickHandler clickHandler) {
		this.rowClickHandler = clickHandler;
		
	}

	@Override
	public void unselectAllRows() {
	}

	@Override
	public void widgetInRowDataChange(View rowView) {
	}

	/**
	 * Takes a layout height value and applies it at once; it does not reset the pager's cached
	 * content height.
	 */
	@Override
	public void setHeight(int heightFlags) {
		selfParams.height = heightFlags;
		setLayoutParams(selfParams);
	}

	@Override
	public void setSectionHeaderSkin(KonySkin skin) {
	}

	/**
	 * A null skin clears the background.
	 */
	@Override
	public void setWidgetSkin(KonySkin skin) {
		if(skin != null)
			setBackgroundDrawable(skin.generateCustomDrawable(true));
		else
			setBackgroundDrawable(null);
	}

	/**
	 * Expects at least four entries in the order left, top, right, bottom. They are only stored,
	 * and take effect on the next setLayoutParams call (applyLayout or setHeight);
	 * calculateIndicatorCount also reads them.
	 */
	@Override
	public void setMargins(int[] margins) {
        selfParams.leftMargin = margins[0];
        selfParams.topMargin = margins[1];
        selfParams.rightMargin = margins[2];
        selfParams.bottomMargin = margins[3];
	}

	@Override
	public String getKonyWidgetType() {
		return "KonySegUIPageView";
	}

	@Override
	public long getPreferredHeight() {
		// The preferred height and width come from the app's flex configuration keys.
		return KonyAppConfig.getFlexConfig("SegUIHeight");
	}

	@Override
	public long getPreferredWidth() {
		return KonyAppConfig.getFlexConfig("SegUIWidth");
	}


	@Override
	public void setAsSelectedRow(View record) {
	}

	@Override
	public void setRaiseMotionEventListener(RaiseMotionEvent listener) {
		raiseMotionEvent = listener;
	}

	@Override
	public void cleanup() {
		raiseMotionEvent=null;
	}

	@Override
	public int getSegmentHeight() {
		// When the indicator row exists, it subtracts the dots' height from the total.
		if(indicatorLayout == null)
			return getMeasuredHeight();
		// Example: a total of 600 with a 24px dot row gives 576.
		return getMeasuredHeight() - indicatorLayout.getMeasuredHeight();
	}

	@Override
	public int getSelectedItemIndex() {
		return getActivePageIndex();
	}

	/**
	 * Returns -1 when no adapter utility has been set.
	 */
	public int getAbsoluteRowIndex(int sectionIndex, int rowIndex) {
		int pageIndex = -1;
		if(adapterUtility != null)
			pageIndex = adapterUtility.getAbsoluteSegUIRowIndex(sectionIndex,rowIndex);
		return pageIndex;
	}

	/**
	 * The dot count is capped by the page count, so the dots are recalculated here; the active dot
	 * is lit only if that page has a dot.
	 */
	public void setNoOfPages(int noOfPages) {
		this.pageCount = noOfPages;
	    if(indicatorLayout != null) {
            updateIndicators();
            if (activePageIndex < shownIndicators)
                ((ImageView) indicatorLayout.getChildAt(activePageIndex)).setImageDrawable(activeIndicatorDrawable);
    }
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The listener sees every touch before the pager and the pages do.
		if(raiseMotionEvent != null)
		{
			raiseMotionEvent.raiseEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

    public void setActivePageIndex(int pageIndex) {
        // Negative indices clamp to page 0. The jump is not animated and is marked programmatic,
        // so the selection listener is not called for it; an instant jump reaches no idle state,
        // so the mark is cleared afterwards.
        if(pageIndex < 0)
            pageIndex = 0;
        int currentItemPosition = seguiViewPager.getCurrentItem();
        if( currentItemPosition != pageIndex) {
            programmaticScroll = true;
            seguiViewPager.setCurrentItem(pageIndex, false);
            programmaticScroll = false;
        }
    }

    /**
     * Clears the dots and the active index only; the pager, the adapter and pageCount stay, and
     * the next setNoOfPages re-adds dots from zero.
     */
    public void removeAll() {
        if(indicatorLayout != null)
            indicatorLayout.removeAllViews();
        shownIndicators = 0;
        activePageIndex = 0;
    }
    
	/**
	 * The parameter carries the image: a non-string object is converted through KonySkin, a string
	 * is a resource name, and null restores the default. All dots except the active one are
	 * repainted.
	 */
	@Override
	public void setOffFocusPageIndicator(Object height) {
		if(height != null && !(height instanceof String))
			inactiveIndicatorDrawable = KonySkin.getImageObjectDrawable(height);
		else
			inactiveIndicatorDrawable = KonyMain.getActContext().getResourceDrawable(height==null?INDICATOR_INACTIVE_IMAGE:(String)height);
		if(indicatorLayout != null) {
    		updateIndicators();
    		for (int i = 0; i < shownIndicators; i++) {
    			if (i != activePageIndex)
    				((ImageView) indicatorLayout.getChildAt(i)).setImageDrawable(inactiveIndicatorDrawable);
    		}
        }
	}

	
	/**
	 * The parameter is read the same way as in setOffFocusPageIndicator; dots are recounted first
	 * because the active image width changes the count, and only the active dot is repainted.
	 */
	@Override
	public void setOnFocusPageIndicator(Object height) {
		if(height != null && !(height instanceof String))
			activeIndicatorDrawable = KonySkin.getImageObjectDrawable(height);
		else
			activeIndicatorDrawable = KonyMain.getActContext().getResourceDrawable(height==null?INDICATOR_ACTIVE_IMAGE:(String)height);
		if(indicatorLayout != null) {
			updateIndicators();
            if (activePageIndex < indicatorLayout.getChildCount())
                ((ImageView) indicatorLayout.getChildAt(activePageIndex)).setImageDrawable(activeIndicatorDrawable);
		}
	}
	
	
	@Override
	public void handleOrientationChange(){
	}
	
	public KonySkin getRowFocusSkin() {
		return rowFocusSkin;
	}


	/**
	 * -1 is ignored. With retained selection, the target is recorded as the clicked page before
	 * the animated scroll starts. The move is marked as programmatic, so the listener is not told
	 * at idle; if the target is already current, nothing happens.
	 */
	public void scrollToPosition(int absoluteIndex) {
		if(absoluteIndex!=-1){
			if(retainSelection){
				adapter.clickedPageIndex = absoluteIndex;
			}
			if(absoluteIndex != seguiViewPager.getCurrentItem()) {
				programmaticScroll = true;
				seguiViewPager.setCurrentItem(absoluteIndex, true);
			}
			
		}
	}

	
	public int getActivePageIndex() {
		return activePageIndex;
	}

	
	public KonySkin getAlternateRowSkin() {
		return alternateRowSkin;
	}

	
	@Override
	public int getMode() {
		return mode;
	}

	
	public KonySkin getRowPressedSkin() {
		return rowPressedSkin;
	}

	
	public KonySkin getRowSkin() {
		return rowSkin;
	}

	
	/**
	 * Clears the highlighted row and copies the retain flag before the pager takes the adapter.
	 */
	public void setAdapter(SegUIPagerAdapter adapter) {
		selectedRowView = null;
		if(adapter != null)
		    adapter.bRetainSelection = retainSelection;
		this.adapter = adapter;
		seguiViewPager.setAdapter(adapter);
	}

	
	@Override
	public void setFocus() {
	}


	
	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	
	/**
	 * Builds the dot row only once, so repeated true calls do nothing. The row is attached now if
	 * layout is done, or later by applyLayout. False detaches and drops the row, so the next true
	 * rebuilds it with the current images and count.
	 */
	@Override
	public void setPageIndicators(boolean show) {
		if(show) {
            if (indicatorLayout == null) {
                indicatorClickListener = new PageIndicatorClickListener();
                indicatorLayout = new LinearLayout(context);
                indicatorLayout.setGravity(Gravity.CENTER);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                indicatorLayout.setLayoutParams(params);
                int padding = KonySkin.getScreenPixels(2);
                indicatorLayout.setPadding(0, padding, 0, padding);
                shownIndicators = calculateIndicatorCount();
                addIndicators(shownIndicators);
                if (activePageIndex < shownIndicators)
                    ((ImageView) indicatorLayout.getChildAt(activePageIndex)).setImageDrawable(activeIndicatorDrawable);
                if (laidOut && indicatorLayout != null)
                    addView(indicatorLayout);
            }
        } else {
            if(indicatorLayout != null)
                removeView(indicatorLayout);
            indicatorLayout = null;
            indicatorClickListener = null;
        }
	}

	
	/**
	 * Stored in left, top, right, bottom order and applied only in applyLayout;
	 * calculateIndicatorCount also subtracts it.
	 */
	@Override
	public void setPadding(int[] padding) {
	    this.padding = new Rect(padding[0], padding[1], padding[2], padding[3]);

	}

	
	@Override
	public void setVisibility(boolean visible) {
		// Hidden means GONE, so the view takes no space.
		int visibilityFlags = visible ? View.VISIBLE: View.GONE;
		super.setVisibility(visibilityFlags);
		
		
	}


	
	@Override
	public void setOnPageSelectionListener(IKonySegUIPageView.OnPageSelectionListener pageSelection) {
	    this.pageSelectionListener = pageSelection;

	}
	
	public IKonySegUIPageView.OnPageSelectionListener getOnPageSelectionListener(){
		return pageSelectionListener;
	}

	/**
	 * Works like scrollToPosition after turning the section and row into a page index; it does
	 * nothing when no utility is set or the index is -1.
	 */
	@Override
	public void setFocusedIndex(int sectionIndex,
			int rowIndex) {
		
	    if(adapterUtility == null)
        	return;
    	int absIndex = adapterUtility.getAbsoluteSegUIRowIndex(sectionIndex,rowIndex);
		if(absIndex!=-1){
			if(retainSelection){
				adapter.clickedPageIndex = absIndex;
			}
			if(absIndex != seguiViewPager.getCurrentItem()) {
				programmaticScroll = true;
				seguiViewPager.setCurrentItem(absIndex, true);
			}
			
		}


	}
	@Override
	public void setSelectedRowIndices(LinkedHashMap<Integer, Object> rowsSelectedMap) {
	    // Acts only in mode 1; the value of the first key in insertion order, which must be an
	    // Integer, becomes the clicked page, and no scroll happens.
	    if(adapter == null || rowsSelectedMap == null || rowsSelectedMap.isEmpty()
	    		|| mode != 1)
	        return;

	    // Only the first selected entry is used.
	    Iterator<Integer> keys = rowsSelectedMap.keySet().iterator();
	    if(keys.hasNext()){
	    	adapter.clickedPageIndex = (Integer)rowsSelectedMap.get(keys.next());
	    }
	}

    public void setSegUI2DataUtililty(SegUI2AdapterUtility segui2DataUtililty) {
        this.adapterUtility = segui2DataUtililty;

    }

    @Override
    public View getView(){
        return this;
    }

    /**
     * Dot taps scroll with animation and are not marked as programmatic, so the selection listener
     * is told when the scroll settles.
     */
    public class PageIndicatorClickListener implements OnClickListener {
        @Override
        public void onClick(View pageIndicator) {
        	if(KonyAutomationUtil.checkAutomationWidgetPathModes())
        		return;
            int pageNum = (Integer)pageIndicator.getTag();

            seguiViewPager.setCurrentItem(pageNum, true);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        	// The old dot is dimmed before the new one is lit, and each only if its page has a
        	// dot; pages past the dot count leave no dot lit.
        	if(indicatorLayout!= null) {
                if (activePageIndex < shownIndicators)
                    ((ImageView) indicatorLayout.getChildAt(activePageIndex)).setImageDrawable(inactiveIndicatorDrawable);
                if (position < shownIndicators)
                    ((ImageView) indicatorLayout.getChildAt(position)).setImageDrawable(activeIndicatorDrawable);
        	}
            if(retainSelection) {
                int loadedPages = seguiViewPager.getChildCount();
                // Drops the highlighted row reference when the clicked page is more than half the
                // loaded pages away; example: 3 loaded, clicked 2, now 4 gives a distance of 2,
                // which is over 1, so it is cleared.
                if( Math.abs(adapter.clickedPageIndex - position) > (loadedPages/2) )
                    selectedRowView = null;
            }
            // Updated last because the code above uses it as the previous page.
            activePageIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the settle to idle reports, and it passes activePageIndex, which onPageSelected
            // has already updated.
            if(state == ViewPager.SCROLL_STATE_IDLE) {
            	if(programmaticScroll){
            		programmaticScroll = false;
            	}else if(pageSelectionListener != null)
            		pageSelectionListener.onPageSelection(activePageIndex);
            }
        }
    }

	/**
	 * An inner class, so each adapter belongs to one view; it takes the view's current checked and
	 * unchecked images when it is built, and subclasses supply the pages and call onPageClicked.
	 */
	public abstract class SegUIPagerAdapter extends PagerAdapter {
		public boolean bRetainSelection;
		/**
		 * -1 means no page has been recorded as clicked.
		 */
		public int clickedPageIndex = -1;
		public String mUnselectImage;
		public String mSelectImage;
		
		public SegUIPagerAdapter() {
		    mUnselectImage = uncheckedImage;
		    mSelectImage = checkedImage;
		}

		/**
		 * The view's tag must be a SegUIItemHolder or the cast fails. With retained selection,
		 * only one row stays highlighted at a time; the click handler is called either way.
		 */
		public void onPageClicked(View view, int pageIndex, int sectionIndex, boolean selected) {
			SegUIItemHolder holder = (SegUIItemHolder) view.getTag();
			if(bRetainSelection) {
			    if(selectedRowView != null)
			        selectedRowView.setSelected(false);
			    view.setSelected(true);
			    selectedRowView = view;
			}
			if(rowClickHandler!=null){
				rowClickHandler.onRowClicked(pageIndex, sectionIndex,selected);
			}
			
		}
		
		 public void setClickedPage(View view) {
			 // Records the row without changing its selected state.
			 selectedRowView = view;
		 }

		 public void setSelectImage(String img) {
		        mSelectImage = img;
		    }

		    public void setUnselectImage(String img) {
		        mUnselectImage = img;
		    }
	}
}
