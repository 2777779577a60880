/*
 * Extends the platform ListView to show a sectioned list with a pull-to-refresh header row, a
 * push-to-refresh footer row, a section header docked over the top of the list, and an optional
 * auto-grow height. Touch events pass through onInterceptTouchEvent and onTouchEvent into the
 * pull/push handler once one exists, and that handler calls back onPullToRefresh and
 * onPushToRefresh to change label text and raise listener events. Scrolling drives
 * configureHeaderView, which asks the docking listener for a header view and lays it out;
 * dispatchDraw then paints it above the rows. setCustomScrollEventListener must run before the
 * refresh header, footer, skin and margin methods, because it builds the views they use. Once a
 * docking listener is set, the section data utility must also be set before measuring or
 * scrolling.
 */
package com.solvavo.api.ui.segui2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.pulltorefresh.IKonyPullPushEventCallback;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.pulltorefresh.KonyPullPushEventHandler;
import com.solvavo.api.ui.IKonyFlexWidget;
import com.solvavo.api.ui.KonyMenuItem;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.AutoGrowInterface;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.KonyAppConfig;

import java.util.LinkedHashMap;

import xorkeys.RowOnClickHandler;

/**
 * Implements the pull/push callback interface, so the handler built in customScrollEventsInit can
 * call back into this list for state changes, edge checks and header margins.
 */
public class KonySegUIListView extends ListView implements IKonyPullPushEventCallback, IKonyFlexWidget, AutoGrowInterface, FlexGreedyInterface, IKonySegUI, IKonySegUIContextMenu{

	
	/**
	 * Log tag passed to every logger call in this class except setMargins, which repeats the same
	 * literal.
	 */
	public static final String TAG = "KonySegUIDockListView2";	
	public static final int[] SELECTED_STATE;
	public static final int[] ENABLED_STATE;
	public static final int[] PRESSED_STATE;
	public static final int[] FOCUSED_STATE;

	static {
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		} catch (Exception e) {}
		// Each array holds one framework state attribute, the form that drawable state lists match
		// against.
		SELECTED_STATE = new int[] { android.R.attr.state_selected };
		ENABLED_STATE = new int[] { android.R.attr.state_enabled };
		PRESSED_STATE = new int[] { android.R.attr.state_pressed };
		FOCUSED_STATE = new int[] { android.R.attr.state_focused };
	}

	/**
	 * Receives onRowClicked from onAdapterItemClicked; while null, a click only updates
	 * selectedItemIndex.
	 */
	private RowOnClickHandler rowClickHandler;
	/**
	 * Framework selector saved by applySkin before a focus skin replaces it, so
	 * setRowFocusSkin(null) can put it back.
	 */
	private Drawable defaultSelector;
	/**
	 * Several methods call this without a null check (isReachedBottom, getVisibleTopPositionY,
	 * resetPullHeaderView, addPadding_for_PullView), so it must be set through
	 * setCustomScrollEventListener before the handler calls back.
	 */
	private IOnKonyPullPushEventsListener pullPushListener;
	/**
	 * Created only in customScrollEventsInit; while non-null it sees every touch event, and
	 * onTouchEvent skips its own scroll-limit check.
	 */
	private KonyPullPushEventHandler pullPushHandler;
	private int pullOffsetCache;
	
	// Docking header
	private View dockHeaderView;
	/**
	 * Return values of getDockHeaderState, consumed by the switch in configureHeaderView.
	 */
	public static final int DOCK_HEADER_GONE = 0;
	public static final int DOCK_HEADER_VISIBLE = 1;
	public static final int DOCK_HEADER_PUSHED_UP = 2;
	/**
	 * Gates the drawing of the docked header in dispatchDraw; set false whenever the position is
	 * negative or no docking listener is set.
	 */
	private boolean dockHeaderVisible;
	private int dockHeaderOffset;
	private OnDockingListener dockingListener;
	private KonySkin sectionHeaderSkin;
	private int selectedItemIndex = -1;
	/**
	 * Always four entries, so setPadding with more than four values throws an
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] paddingValues = new int[4];
	/**
	 * Makes applyLayout run once; setRowFocusSkin only swaps the selector after it is true.
	 */
	private boolean layoutApplied = false;
	private boolean retainSelection = true;
	private KonySkin rowSkin;
	private KonySkin rowFocusSkin;
	private KonySkin pressedSkin;
	private KonySkin alternateSkin;
	private SegUI2AdapterUtility dataUtility;
	/**
	 * Counts the list header rows above the data: the pull header adds one, and
	 * setNumberOfSegmentHeaders adds the rest. The scroll listener subtracts it from the first
	 * visible position to get a data position. cleanup resets it to 0.
	 */
	private int segmentHeaderCount = 0;
	private Drawable pullDrawable;
	private Drawable pushDrawable;
	private KonySkin pullSkin;
	private KonySkin pushSkin;
	private LinearLayout pullHeaderContainer;
	private LinearLayout pullHeaderInner;
	private LinearLayout pushFooterContainer;
	private LinearLayout pushFooterInner;
	private TextView pullHeaderText;
	private TextView pushFooterText;
	/**
	 * Gesture origin, set on ACTION_DOWN; the lastTouch fields move with each event, so
	 * onInterceptTouchEvent can compare the total drag with the latest step.
	 */
	private float downY;
	private float lastTouchY;
	private boolean groupCells;
	private float downX;
	private float lastTouchX;
	/**
	 * Scaled framework touch slop, the minimum drag in pixels before a gesture counts as a scroll.
	 */
	private int touchSlop;
	private int focusedRowIndex;
	
	// section index of the currently docked header
	private int dockSectionIndex = -1;
	public RaiseMotionEvent raiseMotionEvent;
	// Scroll Listener
	public OnScrollListener scrollListener = new OnScrollListener() {
		public int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem counts header rows too. With the pull header and one segment header
            // (count 2), firstVisibleItem 5 gives data position 3, and while those headers are on
            // screen the result is negative, which hides the docked header.
            configureHeaderView(firstVisibleItem - getSegmentHeaderCount(KonySegUIListView.this));
        }
	};
	
	// Labels
	private final String pullTextDefault = "Pull to refresh";  // set the default text
	private final String pushTextDefault = "Push to refresh";	// set the default text
	private final String pullReleaseText = "Release to refresh"; // set the default text 
	
	/**
	 * The setters below overwrite these labels, and onPullToRefresh and onPushToRefresh show them.
	 */
	private String pullLabel =  pullTextDefault;  		// set the default text
	private String pullReleaseLabel = pullReleaseText; 	// set the default text 
	private String pushLabel = pushTextDefault; 		// set the default text
	private String pushReleaseLabel ="Release to refresh";	// set the default text 

	// Height
	public int pullHeaderHeight = 0;		 // Pull header to refresh height
	public int pushFooterHeight = 0; 		 // Push footer to refresh height
	private int firstVisibleViewHeight = 0; // The first visible view height
	private boolean autoGrowHeightEnabled = false;
	
	/**
	 * One object shared by applyLayout, setHeight and setMargins; setMargins only mutates it, and
	 * the change takes effect at the next layout.
	 */
	private LinearLayout.LayoutParams defaultLayoutParams;
	
	/**
	 * A negative top margin equal to the inner view's height slides it fully above its container,
	 * and a less negative margin shows part of it during a pull. pullHeaderInner is null until
	 * setupHeaderViews has run.
	 */
	private void setPullHeaderMargin(int pullHeaderMargin){
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pullHeaderInner.getLayoutParams() ;
		params.setMargins(0,pullHeaderMargin,0,0);
		pullHeaderInner.setLayoutParams(params);
		requestLayout();
	}
	
	private void setPushFooterMargin(int pushFooterMargin){
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pushFooterInner.getLayoutParams() ;
		params.setMargins(0,0,0,pushFooterMargin);
		pushFooterInner.setLayoutParams(params);
		requestLayout();
	}
	/**
	 * The skin's font colour and attributes apply only when a skin drawable exists; with no
	 * drawable, only the pale default background is restored and the text colour is left alone.
	 */
	private void applyPullTextStyle(){
		if(pullHeaderText != null){
			if(pullDrawable != null){
				pullHeaderText.setBackgroundDrawable(pullDrawable);
				if(pullSkin != null){
					pullHeaderText.setTextColor(pullSkin.getFontColor());
					pullSkin.applyFontAttributes(pullHeaderText);
				}
			}else {
				pullHeaderText.setBackgroundColor(Color.argb(255, 234, 243, 248));
			}
		}
	}
	private void applyPushTextStyle(){
		if(pushFooterText != null){
			if(pushDrawable != null){
				pushFooterText.setBackgroundDrawable(pushDrawable);
				if(pushSkin != null){
					pushFooterText.setTextColor(pushSkin.getFontColor());
					pushSkin.applyFontAttributes(pushFooterText);
				}
			}else {
				pushFooterText.setBackgroundColor(Color.argb(255, 234, 243, 248));
			}
		}
	}
	
	// Pull and Push To Refresh views setup
	private void setupHeaderViews(){
		Context context = KonyMain.getAppContext();
		
		pullHeaderContainer = new LinearLayout(context);
		pullHeaderContainer.setId(549);
		pullHeaderContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
		pullHeaderInner = new LinearLayout(context);
		pullHeaderInner.setId(550);
		pullHeaderInner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
		pullHeaderText = new TextView(context);
		pullHeaderText.setId(551);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		pullHeaderText.setLayoutParams(textParams);
		pullHeaderText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		pullHeaderText.setPadding(25, 3, 0, 3);
		// Before any skin is set, the text gets the default black-on-pale style.
		if(pullDrawable != null){
			applyPullTextStyle();
		}else {
			styleDefaultText(pullHeaderText);
		}
		pullHeaderInner.addView(pullHeaderText);
		pullHeaderContainer.addView(pullHeaderInner);
		
		pushFooterContainer = new LinearLayout(context);
		pushFooterContainer.setId(552);
		pushFooterContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
		pushFooterInner = new LinearLayout(context);
		pushFooterInner.setId(553);
		// Only the footer's inner layout gets the pale fill; the header relies on the text view's
		// own background.
		pushFooterInner.setBackgroundColor(Color.argb(255, 234, 243, 248));
		pushFooterInner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
		pushFooterText = new TextView(context);
		pushFooterText.setId(554);
		pushFooterText.setLayoutParams(textParams);
		pushFooterText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		pushFooterText.setPadding(25, 3, 0, 3);
		if(pushDrawable != null){
			applyPushTextStyle();
		}else {
			styleDefaultText(pushFooterText);
		}
		pushFooterInner.addView(pushFooterText);
		pushFooterContainer.addView(pushFooterInner);
	}
	
	/**
	 * Sets a minimum height of 320 scaled pixels, 2-pixel margins on every side of the default
	 * layout params, and a cache colour hint of 0, which lets a transparent or skinned background
	 * show while scrolling.
	 */
	public KonySegUIListView(Context context){
		super(context);
		setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setClipChildren(false);
        this.setMinimumHeight(KonySkin.getScreenPixels(320));
        this.setHeaderDividersEnabled(false);
        this.setFooterDividersEnabled(false);
        this.setCacheColorHint(0);
        defaultLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		defaultLayoutParams.bottomMargin = 2;
		defaultLayoutParams.rightMargin = 2;
		defaultLayoutParams.topMargin = 2;
		defaultLayoutParams.leftMargin = 2;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	/**
	 * Adds a one-shot pre-draw listener that sets the list's height to fit every row. Each row is
	 * measured at full width with unspecified height, and (count - 1) dividers are added: three
	 * rows of 40 with a divider of 1 give 122. Off-screen rows are built fresh by the adapter for
	 * measuring.
	 */
	private void adjustHeightOnPreDraw(){
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

			@Override
			public boolean onPreDraw() {
				Adapter adapter = getAdapter();
				if(adapter != null && getAutoGrowFlag(KonySegUIListView.this)){
					
					int count = adapter.getCount();
					int listViewHeight = 0;
					for(int i = 0; i < count; i++){
						View childView = getRowViewFor(KonySegUIListView.this, i);
						childView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						listViewHeight += childView.getMeasuredHeight();
					}
					int dividerHeight = getDividerHeight();
					int totalDividerHeight = dividerHeight * (count - 1);
					listViewHeight = listViewHeight + totalDividerHeight;
					ViewGroup.LayoutParams params = getLayoutParams();
					params.height = listViewHeight;
					setLayoutParams(params);
					// Posted rather than called at once, because this runs inside the pre-draw
					// pass.
					post(new Runnable(){

						@Override
						public void run() {
							requestLayout();							
						}});
					
				}
				ViewTreeObserver vto = getViewTreeObserver();
				vto.removeOnPreDrawListener(this);
				// Returning false cancels this frame's draw, so the next frame is drawn at the new
				// height.
				return false;
			}
			
		});
	}
	
	/**
	 * A view without layout params is measured as match-parent width and wrap-content height. The
	 * width spec comes from a zero parent spec, so the width is unconstrained; the height is exact
	 * only when the params give a positive height. Callers read only the measured height.
	 */
	private void measureHeaderView(View view) {
		final ViewGroup.LayoutParams p = view.getLayoutParams();
		ViewGroup.LayoutParams p1 = view.getLayoutParams();
		int height = 0;
		
		if (p == null) {
			p1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = getChildMeasureSpec(0, 0, p1.width);
		height = p1.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}
	/**
	 * Shows the footer only when the last child's bottom exactly equals the list height. With push
	 * enabled, the divider is added first: list height 800, last child bottom 799 and divider 1
	 * give 800, so the footer shows.
	 */
	private boolean showPushFooterIfAtBottom(){
		View lastView = getChildAt(getChildCount()-1);
		if(lastView == null) return false;
		
		int lastViewBottom = lastView.getBottom();
		
		int listHeight = getBottom() - getTop();

		if(pullPushListener.isPushToRefreshEnable()){
			lastViewBottom += getDividerHeight();
		}
		
		if(lastViewBottom == listHeight) {
			pushFooterContainer.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * Must follow customScrollEventsInit. It measures the inner view, hands the height to the
	 * handler, hides the header behind an equal negative margin (height 40 gives margin -40), and
	 * counts the header row because it takes list position 0.
	 */
	public void addPulltoRefreshHeader(){
		//add the pull-to-refresh header view to the listview
		addHeaderView(pullHeaderContainer);		
		//measure the header height 
		measureHeaderView(pullHeaderInner);
		pullHeaderHeight = pullHeaderInner.getMeasuredHeight();
		if(pullPushHandler != null) {
			pullPushHandler.setPullHeaderViewHeight(pullHeaderHeight);
		}
		setPullHeaderMargin(-pullHeaderHeight);
		segmentHeaderCount++;
	}
	
	/**
	 * Like the pull header, but the footer also starts INVISIBLE until isReachedBottom shows it.
	 * It is not counted in segmentHeaderCount, because footers come after the data.
	 */
	public void addPushtoRefreshFooter(){
		addFooterView(pushFooterContainer);
		//measure the footer height 
		measureHeaderView(pushFooterInner);
		pushFooterHeight = pushFooterInner.getMeasuredHeight();
		if(pullPushHandler != null) {
			pullPushHandler.setPushFooterViewHeight(pushFooterHeight);
		}
		setPushFooterMargin(-pushFooterHeight);
		pushFooterContainer.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Default style: black 14sp text in the default typeface on the same pale background used for
	 * unskinned headers.
	 */
	private void styleDefaultText(TextView tv) {
		if(tv == null) return;
		Resources m = getResources();
		tv.setTextColor(m.getColor(android.R.color.black));
		
		
		tv.setTextSize(14.0f);		
		tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		tv.setBackgroundColor(Color.argb(255, 234, 243, 248));
	}

	/**
	 * Does nothing while no docked view exists.
	 */
	public void setDockHeaderViewVisiablity(boolean visiblity) {
		if(dockHeaderView == null) {
			return;
		}
		dockHeaderView.setVisibility(visiblity ? View.VISIBLE : View.GONE);
	}
	/**
	 * Also removes the list's scroll listener, so scrolling stops calling configureHeaderView;
	 * onMeasure still calls it on each measure.
	 */
	public void removeDockHeaderView() {
		dockHeaderView = null;
		dockSectionIndex = -1;
		this.setOnScrollListener(null);
	}
	/**
	 * position is the data index of the first visible row. The state comes from position + 1: when
	 * the next row is a section header, the current docked header is being pushed up. VISIBLE
	 * fetches a new view only when the section changes and otherwise snaps the view back to the
	 * top. PUSHED_UP shifts the view up by the overlap.
	 */
	public void configureHeaderView(int position) {	
		if (position < 0) {
			dockHeaderVisible = false;
			return;
		}
		
		if(dockingListener == null)
		{
			dockHeaderVisible = false;
			return;
		}
		
		switch (getDockHeaderState(position + 1)) {
		case DOCK_HEADER_VISIBLE:
			if (dockingListener == null) {
				break;
			}			
			
			// A changed section index means the docked view belongs to another section, so a new
			// view is requested.
			int sectionIndex = dataUtility.getSectionIndex(position);
			if (dockSectionIndex != sectionIndex) {
				final View view = dockingListener.getDockHeaderView(position);
				if(view != null) {
					layoutDockHeader(view);
				}			
			} 
			else if(dockHeaderView != null) {
				// Re-lays the view at the top after an earlier PUSHED_UP pass left it offset.
				if (dockHeaderView.getTop() != 0 ) {
					dockHeaderView.layout(0, 0, dockHeaderView.getMeasuredWidth(), dockHeaderView.getMeasuredHeight());
				}
			}
			
			dockSectionIndex = sectionIndex;
			dockHeaderVisible = true;
			break;
		case DOCK_HEADER_GONE:
			dockHeaderVisible = false;
			break;

		case DOCK_HEADER_PUSHED_UP:
			if (dockingListener == null) {
				break;
			}		
			// Sticky dockHeaderView for the last row visible
			if (dockHeaderView == null) {
				final View view = dockingListener.getDockHeaderView(position);
				if(view != null) {
					layoutDockHeader(view);
					dockHeaderVisible = true;
				}
			}
			
			View firstView = getChildAt(0);
			if (firstView == null) {
				break;
			}
			int bottom = firstView.getBottom();
			int headerHeight = (dockHeaderView != null) ? dockHeaderView.getHeight() : 0;
			// Header 50 high with the first child's bottom at 30 gives y = -20, so the docked
			// header slides 20 pixels up as the next section arrives.
			int y = (bottom < headerHeight) ? (bottom - headerHeight) : 0;
			
			int sectionIndex2 = dataUtility.getSectionIndex(position);
			if (dockSectionIndex != sectionIndex2) {
				final View view = dockingListener.getDockHeaderView(position);
				if(view != null) {
					layoutDockHeader(view);
				}			
			} 

			if(dockHeaderView != null) {
				if(dockHeaderView.getTop() != y) {
					dockHeaderView.layout(0, y, dockHeaderView.getMeasuredWidth(), y + dockHeaderView.getMeasuredHeight());
				}
			}
			dockSectionIndex = sectionIndex2;
			dockHeaderVisible = true;
			break;
		}
	}
	
	/**
	 * Forwards every event to the motion listener and the handler first. On ACTION_DOWN it resets
	 * the listener's pull/push state, records the origin and asks the parent not to intercept. On
	 * ACTION_MOVE it either gives the gesture back to the parent or intercepts it once the drag is
	 * vertical and past the slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(raiseMotionEvent != null) {
			raiseMotionEvent.raiseEvent(ev);	
		}
		
		float curY = ev.getY();
		float curX = ev.getX();
		
		if (pullPushHandler != null) {
			pullPushHandler.pullPush_onInterceptTouchEvent(ev);
		}
		
		if(pullPushListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			pullPushListener.resetPushPullState();
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//request the parent views to not intercept touch events
			lastTouchY = curY;
			downY = curY;
			
			lastTouchX = curX;
			downX = curX;
			
			((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dyTotal = (int)Math.abs(curY - downY);
			
			int dxTotal = (int)Math.abs(curX - downX);
			
			boolean canScroll = false;
			if(pullPushHandler != null) {
				// With a handler the list always claims vertical drags, so a pull past the top
				// edge or a push past the bottom edge still reaches the handler.
				canScroll = true;
			} else {
				// The step is positive when the finger moves down, which asks whether content lies
				// above.
				canScroll = canSegmentListScroll((int)(curY - lastTouchY));
			}
			
			int dyCurrent = (int)Math.abs(curY - lastTouchY);
			
			int dxCurrent = (int)Math.abs(curX - lastTouchX);
			
			// Updated only after the step values are computed, so they measure movement since the
			// previous event.
			lastTouchY = curY;
			lastTouchX = curX;
			
			// took care of only horizontal scroller outer of listView 
			if (dxTotal > dyTotal && dxCurrent > dyCurrent && dxTotal > touchSlop) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			
			
			if (dyTotal > touchSlop && canScroll) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * With a handler, events go to it and still reach the framework. Without one, each move is
	 * checked: when the list cannot scroll in the drag direction, the parent may intercept again
	 * and the event is refused, so an outer scroll container can take over.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pullPushListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			pullPushListener.resetPushPullState();
		}
		
		if (pullPushHandler != null) {
			pullPushHandler.pullPush_onTouchEvent(event);		
		} else if (getAdapter() != null && getChildCount() > 0 && event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			float curY = event.getY();
			int dy = (int) (curY - lastTouchY);
			lastTouchY = curY;
			lastTouchX = event.getX();
			if (!canSegmentListScroll(dy)) {
				if(getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * States 1, 2 and 3 mean pulling, release-ready and refreshing. State 3 returns the handler to
	 * its default pull state 0. Any other value sets empty text.
	 */
	@Override
	public void onPullToRefresh(int newState) {
		String text = "";
		switch (newState) {
		case 1:
			text = pullLabel;
			break;
		case 2:
			text = pullReleaseLabel;
			break;
		case 3:
			KonyApplication.getKonyLoggerInstance().log(0, TAG, " Pull to Refresh callback");
			
			pullPushHandler.setPullState(0); //set the pull state to default state
			
			text = "Refresh .. ";
			break;
		default:
			break;
		}
		pullHeaderText.setText(text);
	}

	@Override
	public void onPushToRefresh(int newState) {
		// Push states 5, 6 and 7 mirror the pull states, and 4 is the default push state; the two
		// ranges do not overlap.
		String text = "";
		switch (newState) {
		case 5:
			text = pushLabel;
			break;
		case 6:
			text = pushReleaseLabel;
			break;
		case 7:
			KonyApplication.getKonyLoggerInstance().log(0, TAG, " Push to Refresh callback");
			pullPushHandler.setPushState(4); //set the push state to default state
			text = "Refresh .. ";
			break;
		default:
			break;
		}
		
		pushFooterText.setText(text);
	}

	@Override
	public void onReachingEnd() {
		if (pullPushListener != null) {
			pullPushListener.onReachingEnd();
		}
		KonyApplication.getKonyLoggerInstance().log(0, TAG, " Reaching End callback");
	}

	@Override
	public void onReachingBegining() {
		if (pullPushListener != null) {
			pullPushListener.onReachingBegining();
		}
		KonyApplication.getKonyLoggerInstance().log(0, TAG, " Reaching Begining callback");
	}
	/**
	 * Position 0 is the pull header row once it has been added, so this is true only while that
	 * row is the first one visible.
	 */
	@Override
	public boolean isReachedTop() {
		return (getFirstVisiblePosition() == 0);
	}
	
	@Override
	public void raiseOnPullToRefresh() {
		if (pullPushListener != null) {
			pullPushListener.onPullToRefresh();
		}
	}

	@Override
	public void raiseOnPushToRefresh() {
		if (pullPushListener != null) {
			pullPushListener.onPushToRefresh();
		}
	}
	/**
	 * firstVisible + childCount equals getCount(), which includes header and footer rows, once the
	 * last row is on screen. For example, first visible 10 with 6 children and count 17 gives 16 =
	 * count - 1; with push enabled, that leaves only the footer off screen and falls to the
	 * flush-bottom check.
	 */
	@Override
	public boolean isReachedBottom(int totalItemCount) {
		int visibleItemCount = getFirstVisiblePosition() + getChildCount();
		int count = getCount();
		if (visibleItemCount == count) {
			// the listview has reached the end,
			// show the push-to-refresh footer if push-to-refresh is enabled
			if(pullPushListener.isPushToRefreshEnable()){
				pushFooterContainer.setVisibility(View.VISIBLE);
			} else {
				return showPushFooterIfAtBottom();
			}
			return true;
		} else if(pullPushListener.isPushToRefreshEnable() && (visibleItemCount == (count - 1))) {
			return showPushFooterIfAtBottom();
		}
		return false;
	}
	
	/**
	 * Flex layouts are marked as templates and given the list's measured height as their parent
	 * height. The view is measured at list width with unspecified height and laid out at the
	 * top-left. This class never adds it as a child; dispatchDraw paints it with drawChild.
	 */
	private void layoutDockHeader(View view) {		
		if (view == null) {
			return;
		}
		
		dockHeaderView = view;
		if(dockHeaderView instanceof KonyFlexLayout) {
			((KonyFlexLayout)dockHeaderView).setAsTemplate(true);
			((KonyFlexLayout)dockHeaderView).setParentHeight(this.getMeasuredHeight());
		}
		
		measureChild(dockHeaderView, 
				MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		dockHeaderView.layout(0, 0, dockHeaderView.getMeasuredWidth(), dockHeaderView.getMeasuredHeight());		
	}
	
	public void setGroupCells(boolean group) {
		groupCells = group;
	}
	/**
	 * Installs scrollListener, so every scroll recomputes the docked header.
	 */
	public void enableHeadersDocking() {
		setOnScrollListener(scrollListener);			
	}
	
	/**
	 * Adds to the count rather than replacing it: two calls with 1 after the pull header was added
	 * give 3.
	 */
	public void setNumberOfSegmentHeaders(int segmentHeaderCount) {
		this.segmentHeaderCount += segmentHeaderCount;
	}
	
	public static int getSegmentHeaderCount(KonySegUIListView listView) {
		return listView.segmentHeaderCount;
	}
	
	public static boolean getAutoGrowFlag(KonySegUIListView listView) {
		return listView.autoGrowHeightEnabled;
	}
	
	/**
	 * Hides any docked view when header rows exist before switching adapters.
	 * FOCUS_AFTER_DESCENDANTS lets the list take focus only when no row child wants it.
	 */
	public void setSegUIAdapter(BaseAdapter adapter) {
		if (segmentHeaderCount > 0) {
			setDockHeaderViewVisiablity(false);
		}
		
		setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		
		super.setAdapter(adapter);
	}
	
	/**
	 * Exposes the protected measureChild to static callers outside the class.
	 */
	public static void measureRow(KonySegUIListView lv, View row, int widthMeasureSpec, int heightMeasureSpec) {		
		lv.measureChild(row, widthMeasureSpec, heightMeasureSpec);
	}
	
	public static OnDockingListener getDockingListener(KonySegUIListView lv) {
		return lv.dockingListener;	
	}
	
	
	

	/**
	 * position is in adapter coordinates, header rows included. On-screen rows are returned as
	 * they are; any other position is built fresh by the adapter with no view to reuse, so each
	 * call for such a row creates a new view. Requires an adapter.
	 */
	private View getViewAtPosition(int position) {
		final int firstPosition = this.getFirstVisiblePosition();
		final int lastPosition = firstPosition + this.getChildCount() - 1;
		if (position >= firstPosition && position <= lastPosition) {
			return this.getChildAt(position - firstPosition); // this is the
																// view we want
		} else {
			return this.getAdapter().getView(position, null, this); // Get the
																	// view
		}
	}
	
	public static View getRowViewFor(KonySegUIListView lv, int position) {
		return lv.getViewAtPosition(position);
	}
	
	
	/**
	 * After the normal measure, clearing dockSectionIndex makes configureHeaderView fetch and
	 * re-measure the docked view at the possibly new width. Auto-grow applies only when the parent
	 * leaves the height unspecified, and it then sums every row plus the dividers.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		dockSectionIndex = -1; 
		configureHeaderView(getFirstVisiblePosition());		
		Adapter adapter = getAdapter();
		if (adapter == null) {			
			return;
		}
		int modeH = MeasureSpec.getMode(heightMeasureSpec);		
		if (autoGrowHeightEnabled && modeH == MeasureSpec.UNSPECIFIED ) {
		
			//measure all children when auto grow height is enabled
			int count = adapter.getCount();
			
			// With no rows, the framework's own measurement stands.
			if(count <= 0) return;
			
			//calculate the height here
			int listViewHeight = 0;
			for(int i = 0; i < count; i++) {
				View childView = getViewAtPosition(i);
				childView.measure(widthMeasureSpec, heightMeasureSpec);
				listViewHeight += childView.getMeasuredHeight();				
			}
			int dividerHeight = getDividerHeight();
			listViewHeight += (dividerHeight * (count - 1));
			
			setMeasuredDimension(widthMeasureSpec, listViewHeight);
		}
	}
	
	/**
	 * Under auto-grow, each height change schedules another fit-to-rows pass before the next draw.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (autoGrowHeightEnabled && h != oldh) {
			adjustHeightOnPreDraw();
		}
	}
	
	/**
	 * A negative direction asks whether more content lies below: rows past the visible ones, or a
	 * last child that extends beyond the bottom padding. A positive direction asks about content
	 * above, and zero accepts either. Example: first position 0 and first child top equal to the
	 * top padding give false for any positive direction.
	 */
	public boolean canSegmentListScroll(int direction) {
		
		if (getChildCount() == 0) {
			return false;
		}

		int firstPosition = getFirstVisiblePosition();
		int endPosition = getChildCount() + firstPosition;
		int determiner;
		if(direction < 0) {
			int lastBottom = getChildAt(getChildCount() - 1).getBottom();
			int listBottom = getHeight() - getListPaddingBottom(); 			
			determiner = (endPosition < getAdapter().getCount() || lastBottom > listBottom) ? 1 : 0;
		} else if(direction > 0) {
			int firstTop = getChildAt(0).getTop();
			int listTop = getListPaddingTop();
			determiner = (firstPosition > 0 || firstTop < listTop) ? 1 : 0;
		} else {			
			int lastBottom = getChildAt(getChildCount() - 1).getBottom();
			int listBottom = getHeight() - getListPaddingBottom(); 
			
			int firstTop = getChildAt(0).getTop();
			int listTop = getListPaddingTop();
			
			determiner = (endPosition < getAdapter().getCount() || lastBottom > listBottom || firstPosition >  0 || firstTop < listTop ) ? 1 : 0;
		}
		
		if (determiner == 1) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	public void setUncheckedImage(String uncheckedImage) {
		
	}
	
	/**
	 * Needs setupHeaderViews to have run, because the inner view is re-measured here. The new
	 * height goes to the handler; a null skin restores the default text style.
	 */
	public void setPullToRefreshSkin(KonySkin skin){
		pullSkin = skin;
		if(skin != null) {
			pullDrawable = skin.generateCustomDrawable();
			applyPullTextStyle();
		}else {
			pullDrawable = null;
			styleDefaultText(pullHeaderText);
		}
		measureHeaderView(pullHeaderInner);
		pullHeaderHeight = pullHeaderInner.getMeasuredHeight();
		if(pullPushHandler != null) {
			pullPushHandler.setPullHeaderViewHeight(pullHeaderHeight);
		}
		
	}
	
	public void setPushToRefreshSkin(KonySkin skin){
		pushSkin = skin;
		if(skin != null){
			pushDrawable = skin.generateCustomDrawable();
			applyPushTextStyle();
		}else {
			pushDrawable = null;
			styleDefaultText(pushFooterText);
		}
		
		measureHeaderView(pushFooterInner);
		pushFooterHeight = pushFooterInner.getMeasuredHeight();
		if(pullPushHandler != null) {
			pullPushHandler.setPushFooterViewHeight(pushFooterHeight);
		}
	}
	
	/**
	 * The text is used as an i18n key. A null key or a null lookup result restores the default
	 * label; any other result, empty included, is kept.
	 */
	public void setPullToRefreshText(String text){
		if (text != null) {
			KonyI18n konyI18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
			text = (String) konyI18n.getLocalizedString(new Object[] { text });
			if (text != null && text.length() >= 0) {
				pullLabel = text;
				return;
			}
		}		
		pullLabel = pullTextDefault;
	}

	public void setReleaseToPullRefreshText(String text){
		if (text != null) {
			KonyI18n konyI18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
			text = (String) konyI18n.getLocalizedString(new Object[] { text });
			if (text != null && text.length() >= 0) {
				pullReleaseLabel = text;
				return;
			}
		}		
		pullReleaseLabel = pullReleaseText;
	}
	
	public void setPushToRefreshText(String text){
		if (text != null) {
			KonyI18n konyI18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
			text = (String) konyI18n.getLocalizedString(new Object[] { text });
			if (text != null && text.length() >= 0) {
				pushLabel = text;
				return;
			}
		}
		pushLabel = pushTextDefault;
	}

	public void setReleaseToPushRefreshText(String text){
		if (text != null) {
			KonyI18n konyI18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
			text = (String) konyI18n.getLocalizedString(new Object[] { text });
			if (text != null && text.length() >= 0) {
				pushReleaseLabel = text;
				return;
			}
		}		
		// Falls back to the same "Release to refresh" constant as the pull release label.
		pushReleaseLabel = pullReleaseText;
	}

	public Object[] getSections() {
		return null;
	}

	public void setDockingListener(OnDockingListener docking) {
		dockingListener = docking;
	}

	@Override
	public View getView() {
		return this;
	}
	
	/**
	 * position is data-relative. Past the end it returns VISIBLE, so the last rows keep a header;
	 * -1 from the data utility (no section) returns GONE; a row that is itself a section's header
	 * returns PUSHED_UP.
	 */
	public int getDockHeaderState(int position) {
		int count = getCount();
		if (position < 0 || count == 0) {
			return DOCK_HEADER_GONE;
		} else if (position >= count) {
			return DOCK_HEADER_VISIBLE;
		}
		
		int sectionIndex = dataUtility.getSectionIndex(position);
		if (sectionIndex == -1) {
			return DOCK_HEADER_GONE;
		}
		int headerPosition = dataUtility.getAbsoluteSectionHeaderIndex(position);
		if (headerPosition != -1 && position == headerPosition) {
			return DOCK_HEADER_PUSHED_UP;
		} 
		return DOCK_HEADER_VISIBLE;
	}

	@Override
	public int getSelectedItemIndex() {
		return selectedItemIndex;
	}

	/**
	 * Does nothing until customScrollEventsInit has created the handler.
	 */
	public void setBeginReachPostition(int beginReachPostition) {
		if (pullPushHandler != null) {
			pullPushHandler.setScrollTopPostition(beginReachPostition);
		}
	}

	public int getCurrentScrollTopPosition() {
		return getFirstVisiblePosition();
	}

	@Override
	public boolean isAutoGrowHeightEnabled() {
		return autoGrowHeightEnabled;
	}

	public void setEnableAutogrowHeight(boolean option) {
		autoGrowHeightEnabled = option;
	}

	@Override
	public long getPreferredWidth() {
		// Preferred size comes from the app's flex configuration, not from the list's content.
		return KonyAppConfig.getFlexConfig("SegUIWidth");
	}

	@Override
	public long getPreferredHeight() {
		return KonyAppConfig.getFlexConfig("SegUIHeight");	
	}

	@Override
	public int getFirstVisibleViewHeight() {
		return firstVisibleViewHeight;
	}

	@Override
	public int getMode() {
		return 0;
	}

	@Override
	public void setMode(int mode) {
	}
	
	public float getWidgetTopY(){
		return this.getTop();
	}
	
	
	/**
	 * false maps to GONE, so a hidden list takes no layout space.
	 */
	@Override
	public void setVisibility(boolean visibility) {
		super.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	/**
	 * Runs once; later calls are ignored even if margins or skins changed in between.
	 */
	@Override
	public void applyLayout() {
		if(layoutApplied) return;
		setLayoutParams(defaultLayoutParams);
		applySkin();
		layoutApplied = true;
	}
	
	/**
	 * width is converted to screen pixels before it is used as the divider height.
	 */
	@Override
	public void setSeperator(int width, int color) {
		setDivider(new ColorDrawable(color));
		setDividerHeight(KonySkin.getScreenPixels(width));
	}

	/**
	 * Makes the list focusable in touch mode just long enough for requestFocus to succeed, then
	 * restores the setting.
	 */
	@Override
	public void setFocus() {
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	/**
	 * Drops the header count, the docked view, the scroll and item listeners and the motion
	 * listener, and detaches both refresh drawables' callbacks from this view.
	 */
	@Override
	public void cleanup() {
	 segmentHeaderCount = 0;
	 removeDockHeaderView();
		setOnItemClickListener(null);
		setOnItemSelectedListener(null);
		setOnFocusChangeListener(null);
		clearDisappearingChildren();
		if(pullDrawable!=null){
			pullDrawable.setCallback(null);
		}
		if(pushDrawable!=null){
			pushDrawable.setCallback(null);
		}
		raiseMotionEvent = null;
	}

	@Override
	public void setHeight(int height) {
		defaultLayoutParams.height = height;
		setLayoutParams(defaultLayoutParams);
		// requestLayout is posted, so it runs after any layout pass already in progress.
		post(new Runnable(){

			@Override
			public void run() {
				requestLayout();
			}});
	}

	/**
	 * Order is left, top, right, bottom; fewer than four entries throws. The margins change the
	 * shared params without requesting layout.
	 */
	@Override
	public void setMargins(int margins[]) {
		for (int i = 0; i < margins.length; i++) {
			KonyApplication.getKonyLoggerInstance().log(0, "KonySegUIDockListView2", "PageView margin = " + margins[i]);
		}
		defaultLayoutParams.leftMargin = margins[0];
		defaultLayoutParams.topMargin = margins[1];
		defaultLayoutParams.rightMargin = margins[2];
		defaultLayoutParams.bottomMargin = margins[3];

	}

	/**
	 * Only stores the values; view padding itself is not changed.
	 */
	@Override
	public void setPadding(int[] padding) {
		for (int i = 0; i < padding.length; i++) {
			paddingValues[i] = padding[i];
		}
	}
	
	/**
	 * The framework selector is saved first, so setRowFocusSkin(null) can put it back later.
	 */
	@Override
	public void applySkin() {
		defaultSelector = getSelector();
		if(rowFocusSkin != null) {
			Drawable selector = rowFocusSkin.generateCustomDrawable();
			setSelector(selector);
		}
	}

	@Override
	public void setWidgetSkin(KonySkin skin) {
		Drawable bg = null;
		if (skin != null) {
			bg = skin.generateCustomDrawable(true);
		}
		setBackgroundDrawable(bg);
		
	}

	@Override
	public void retainSelectionState(boolean retain) {
		retainSelection = retain;
	}

	@Override
	public void setSelectedRowIndex(int sectionIndex, int rowIndex) {
		setFocusedIndex(sectionIndex, rowIndex);
	}

	@Override
	public void setSelectedRowIndices(LinkedHashMap<Integer, Object> hash) {
	}

	@Override
	public void unselectAllRows() {
	}

	@Override
	public void setRowSkin(KonySkin skin) {
		rowSkin = skin;		
	}
	@Override
	public void setAlternateRowSkin(KonySkin skin) {
		alternateSkin = skin;		
	}
		
	@Override
	public void setRowPressedSkin(KonySkin skin) {
		pressedSkin = skin;		
	}

	/**
	 * Before applyLayout, the skin is only stored; applySkin applies it later.
	 */
	@Override
	public void setRowFocusSkin(KonySkin skin) {
		rowFocusSkin = skin;	
		if(layoutApplied) {
			Drawable selector = skin != null ? skin.generateCustomDrawable() : defaultSelector;
			setSelector(selector);
		}
	}

	@Override
	public void setRowOnClickHandler(RowOnClickHandler handler) {
		rowClickHandler = handler;		
	}
	/**
	 * The absolute index is recorded even when no click handler is set.
	 */
	public void onAdapterItemClicked(int sectionIndex, int rowIndex,	int absoluteIndex, boolean isClicked) {
		selectedItemIndex = absoluteIndex;
		if (rowClickHandler != null) {
			rowClickHandler.onRowClicked(sectionIndex, rowIndex, isClicked);
		}
	}

	@Override
	public void setSectionHeaderSkin(KonySkin skin) {
		sectionHeaderSkin = skin;
		
	}

	/**
	 * With a skin, its drawable is returned only if it is a CustomBorderDrawable, otherwise null.
	 * Without a skin, a two-stop CustomBorderDrawable from opaque blue to white is built, with
	 * stops at 0 and 1.
	 */
	public Drawable getSectionHeaderBackgroundDrawable() {
		Drawable drawable = null;
		if (sectionHeaderSkin != null) {
			drawable = sectionHeaderSkin.generateCustomDrawable(true);
			if (drawable instanceof CustomBorderDrawable) {
				drawable = (CustomBorderDrawable) drawable;
			} else {
				drawable = null;
			}
		} else {
			int[] donotChange = new int[2];
			donotChange[0] = 0xFF0000FF;
			donotChange[1] = Color.WHITE;

			float[] colorStops = { 0.0f, 1.0f };
			drawable = new CustomBorderDrawable(180, donotChange, colorStops);
		}
		
		return drawable;
	}

	public KonySkin getSectionHeaderSkin() {
		return sectionHeaderSkin;
	}
	
	public void setSegUI2DataUtililty(SegUI2AdapterUtility dataUtility) {
		this.dataUtility = dataUtility;
	}

	public KonySkin getRowSkin() {
		return rowSkin;
	}

	public KonySkin getOnPressedSkin() {
		return pressedSkin;
	}

	public void setOnPressedSkin(KonySkin skin) {
		pressedSkin = skin;
	}

	public KonySkin getAlternateSkin() {
		return alternateSkin;
	}
	
	public KonySkin getRowFocusSkin() {
		return rowFocusSkin;
	}
	/**
	 * Height of the first on-screen child, which is the pull header container while the list sits
	 * at the top; -1 when no children exist.
	 */
	@Override
	public int getPullToRefreshViewHeight() {
		int defaultHeight = -1;
		View child = getChildAt(0);
		if (child != null) {
			return child.getHeight();
		} else {
			return defaultHeight;
		}

	}
	@Override
	public int getPushToRefreshViewHeight() {
		return pushFooterInner.getHeight();
	}
    public Drawable getDefaultSelector() {
        return defaultSelector;
    }

	/**
	 * Each call rebuilds the refresh views and the handler, so any header or footer added earlier
	 * refers to the old views.
	 */
	public void setCustomScrollEventListener(IOnKonyPullPushEventsListener pullPushEventsListener) {
		pullPushListener = pullPushEventsListener;
		customScrollEventsInit();
	}

	@Override
	public int getWidgetPadding() {
		return 0;
	}

	@Override
	public void handleOrientationChange() {
	}

	@Override
	public String getKonyWidgetType() {
		
		return "KonySegUIListView";
	}

	/**
	 * With docking, after 200 ms it clamps the index to the last full page: count 50 with 8
	 * children gives 42, so 45 becomes 42 for the header lookup. The row is then placed below the
	 * docked header, for example 48 pixels down for a header 48 high.
	 */
	public void setSelForFocusedIndex(final int selectedIndex) {
		setSelection(selectedIndex);
		if (dockingListener != null) {
			invalidateViews();
		    postDelayed(new Runnable() { 
		          public void run() { 
		    			int lastIndex = getCount() - getChildCount();
		    			int index = selectedIndex > lastIndex ? lastIndex : selectedIndex;
						View pView = dockingListener != null ? dockingListener.getDockHeaderView(index) : null;
						if (pView == null || getMeasuredWidth() <= 0) {
							return;
						}
						measureRow(KonySegUIListView.this, pView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 
								MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						setSelectionFromTop(selectedIndex, pView.getMeasuredHeight());
		                } 
		       }, 200);
		}
	}

	/**
	 * Two conversions: the seg UI index kept as the selection, and the list row index used to
	 * scroll. Without a data utility the selection is cleared to -1.
	 */
	@Override
	public void setFocusedIndex(int sectionIndex, int rowIndex) {
		
		if (dataUtility == null) {
			selectedItemIndex = -1;
			return;
		}
		
		selectedItemIndex = dataUtility.getAbsoluteSegUIRowIndex(sectionIndex, rowIndex);
		focusedRowIndex = dataUtility.getAbsoluteRowIndex(sectionIndex, rowIndex);
		setSelForFocusedIndex(focusedRowIndex);
	}

	@Override
	public void clearContextMenuItems() {
		
	}

	@Override
	public void addContextMenuItem(KonyMenuItem item) {
		
	}

	@Override
	public void setSegUIContextMenuItemClickListener(SegUIContextMenuItemClickListener listener) {
		
	}
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The docked header is drawn after the rows, so it covers them.
		super.dispatchDraw(canvas);
		if (dockHeaderVisible && dockHeaderView != null) {
			drawChild(canvas, dockHeaderView, getDrawingTime());
		}
	} 

	@Override
	public int getSegmentHeight() {
		return this.getHeight();
	}

	@Override
	public void setAsSelectedRow(View rowView) {
		// The row's tag must be a SegUIItemHolder, otherwise the cast throws.
		selectedItemIndex = ((SegUIItemHolder)rowView.getTag()).rowIndex;
	}

	@Override
	public void widgetInRowDataChange(View rowView) {
		selectedItemIndex = ((SegUIItemHolder)rowView.getTag()).rowIndex; 
	}

	@Override
	public View getViewObject() {
		
		return this;
	}

	/**
	 * At position 0 with pull enabled, it returns 0 if a second child exists and -1 otherwise;
	 * without pull, it returns the first child's top. At position 1 it returns 1 and re-hides the
	 * pull header; any other position gives -1.
	 */
	@Override
	public int getVisibleTopPositionY() {
		
		int firstVisibleViewIndex = getFirstVisiblePosition();
		
		int visibleTopPositionIn = -1;
		if(firstVisibleViewIndex == 0){
			if (pullPushListener.isPullToRefreshEnable()) {
				visibleTopPositionIn = getChildAt(1) != null ? 0 : -1;
			} else {
				View firstViewInList = getChildAt(0);
				visibleTopPositionIn = firstViewInList != null ? firstViewInList.getTop() : 0;
			}
		}
		else if(firstVisibleViewIndex == 1){
			visibleTopPositionIn = 1;
			resetPullHeaderView();
		}
		
		return visibleTopPositionIn;
	}

	@Override
	public void resetPullHeaderView() {
		int pullHeaderViewHeight = pullHeaderInner.getHeight();
		// The margin is the current inner height plus the measured height, negated: 40 and 40 give
		// -80, which pushes the header fully out of view.
		setPullHeaderMargin(-(pullHeaderViewHeight + pullHeaderHeight));
		
		if (pullPushListener.isPullToRefreshEnable()) {
			if (getPullToRefreshViewHeight() <= pullHeaderHeight) {
				// Do nothing
			} else {
				int firstVisibleViewIndex = getFirstVisiblePosition();
				if (firstVisibleViewIndex != 0) {// Check if the list is being
													// scrolled
					// Do nothing
				} else {
						// Snaps back to the top only when the first child is taller than the
						// header and the list is at the top.
						setSelection(0);
				}
			}
		}
	}

	@Override
	public void resetPushFooterView() {
		int pushFooterViewHeight = pushFooterInner.getHeight();
		// Same double-height margin as the pull header, and the footer is hidden again.
		setPushFooterMargin(-(pushFooterViewHeight + pushFooterHeight));		
		pushFooterContainer.setVisibility(View.INVISIBLE);
	}

  	/**
  	 * Segment headers are not selectable and are not counted here; callers report them through
  	 * setNumberOfSegmentHeaders.
  	 */
  	public void addSegmentHeaderView(View headerView) {
		addHeaderView(headerView, null, false);
	}

	public void addSegmentFooterView(View footerView) {
		addFooterView(footerView, null, false);	
	}

	public void applyFontAttributes(TextView headerView) {
		if (sectionHeaderSkin != null) {
			sectionHeaderSkin.applySkin(headerView);
		} else {
			// Fallback section header style: white bold sans-serif text at 10 scaled pixels.
			headerView.setTextSize(KonySkin.getScreenPixels(10));
			headerView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			headerView.setTextColor(Color.WHITE);
		}
	}

	public void customScrollEventsInit() {
		setupHeaderViews();	
		pullPushHandler = new KonyPullPushEventHandler(this);
		// The heights handed over here are whatever was last measured (0 on the first call);
		// addPulltoRefreshHeader and addPushtoRefreshFooter update them. States 0 and 4 match the
		// reset values used by the refresh callbacks.
		pullPushHandler.setScrollTopPostition(1);
		pullPushHandler.setPullHeaderViewHeight(pullHeaderHeight);
		pullPushHandler.setPushFooterViewHeight(pushFooterHeight);
		pullPushHandler.setPullState(0);
		pullPushHandler.setPushState(4);
	}

	@Override
	public void setRaiseMotionEventListener(RaiseMotionEvent listener) {
		raiseMotionEvent = listener;
	}

	@Override
	public void setWidgetVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	@Override
	public void setCheckedImage(String checkedImage) {
		
	}
	@Override
	public void addPadding_for_PullView(int diff) {
		// A zero difference is ignored. Otherwise the margin is -(diff + header height): diff -30
		// with height 40 gives -10, leaving 30 pixels visible.
		if(pullPushListener.isPullToRefreshEnable() == false || diff == 0) {
			return;
		}
		KonyApplication.getKonyLoggerInstance().log(0, TAG, " -------- diff value --- " +diff );
		int newMargin = - (diff + pullHeaderHeight);
		KonyApplication.getKonyLoggerInstance().log(0, TAG, " -------- new margin value --- " + newMargin);
		setPullHeaderMargin(newMargin);
		
	}

	@Override
	public void addPadding_for_PushView(int diff) {
		if(pullPushListener.isPushToRefreshEnable() == false) {
			return;
		}
		// diff becomes the bottom margin as it is, with no zero check.
		setPushFooterMargin(diff);
		
	}

	/**
	 * Supplies the header view for a data position; a null result leaves the current docked view
	 * in place.
	 */
	public interface OnDockingListener {
		View getDockHeaderView(int position);
	}
	
}
