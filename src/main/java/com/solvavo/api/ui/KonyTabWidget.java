/*
 * Wraps an Android TabHost, inflated from the "tabview" layout, in a LinearLayout and exposes it
 * as a tab widget that can also sit inside flex layouts. addTab registers each KonyTab as a lazy
 * content factory. Its header is a KonyTabIndicator when skins were applied and the SDK level is
 * above 3, and a platform indicator built from title and icon otherwise, so headers added before
 * setSkins stay platform indicators. setSkins turns the three skins into rounded header drawables
 * and square tab-line drawables, which createTabBackground combines into per-header state lists.
 * Header touches reach the click listener through KonyTabClickListener, and tab changes are
 * reported to the state-change listener as the active index.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.AutoGrowInterface;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.automation.util.KonyAutomationUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class KonyTabWidget extends LinearLayout implements KonyTabInterface, TabHost.OnTabChangeListener, FlexGreedyInterface, AutoGrowInterface, IKonyFlexWidget {

	private final int normalStateCode = 1;
	private final int selectedStateCode = 2;
	/**
	 * Created in the constructor and set to null by cleanup, so no method that reaches it may run
	 * after cleanup.
	 */
	private TabHost tabHost = null;

	/**
	 * Kept in step with the TabHost header children; applySkins, cleanup and
	 * handleOrientationChnage index headers by this list's size.
	 */
	public ArrayList<KonyTab> tabs = new ArrayList<KonyTab>();

	public boolean screenLevel = false;
	/**
	 * After setSkins, a missing one of these three skins may have been filled in from another by
	 * storeSkins.
	 */
	public KonySkin selectedSkin = null;
	public KonySkin normalSkin = null;
	public KonySkin pressedSkin = null;

	/**
	 * Rounded-top header drawables that createTabBackground combines into one state list per
	 * header.
	 */
	public Drawable selectedDrawable = null;
	public Drawable normalDrawable = null;
	public Drawable pressedDrawable = null;

	/**
	 * Square drawables for the tab line, combined by createTabLineBackground.
	 */
	public Drawable selectedFlatDrawable = null;
	public Drawable pressedFlatDrawable = null;
	public StateListDrawable tabBackground = null;

	/**
	 * True only after setSkins received at least two skins; it decides whether new headers are
	 * KonyTabIndicator views.
	 */
	private boolean skinsApplied = false;
	public boolean retainPositionInTab = false;

	public int[] padding = null;
	public int[] margins = null;

	public int activeTabIndex = 0;

	/**
	 * 64 units converted to screen pixels once, when the class loads.
	 */
	private static final int defaultTabHeaderHeight = KonySkin.getScreenPixels(64);
	/**
	 * Set by setHeight; from then on, tab content created by KonyTab is wrapped in a scroll
	 * container.
	 */
	private boolean heightOverridden;

	/**
	 * Read only by KonyTabIndicator views created after it is set; existing headers keep their
	 * margins.
	 */
	public int tabSpacing = 0;
	/**
	 * Resolved by resource name "tabline" at run time, like the layout id.
	 */
	public int tabLineId = 0;

	public int tabViewLayoutId = 0;

	public LayoutParams layoutParams;
	public OnInitiateListener initiateListener = null;
	public OnTabClickListener tabClickListener = null;
	private int tabHeaderHeight = defaultTabHeaderHeight;
	public KonyWidgetStateChangeListener stateChangeListener = null;
	public boolean parentTypeFlex = false;
	
	private boolean autoGrowHeightEnabled = false;
	/** The height the tab pane is given in the measure in progress (its measured height is still the last measure's). */
	private int givenHeight = 0;

	public KonyTabWidget(Context context, OnInitiateListener pInitListener, OnTabClickListener pOnTabClickListener) {
		super(context);
		screenLevel = false;
		this.initiateListener = pInitListener;
        this.tabClickListener = pOnTabClickListener;

		this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // getIdentifier returns 0 when no resource has that name, so the app package must ship a
        // "tabview" layout whose root is a TabHost.
        tabViewLayoutId = context.getResources().getIdentifier("tabview", "layout", context.getPackageName());
        tabHost = (TabHost) View.inflate(KonyMain.getActContext(), tabViewLayoutId, null);
        // TabHost requires setup() before any tab is added when it is not hosted by a TabActivity.
        tabHost.setup();
        addView(tabHost);
        tabHost.setOnTabChangedListener(this);
        
		tabLineId = context.getResources().getIdentifier("tabline", "id", context.getPackageName());
		// On SDK level 3 or lower the tab line starts hidden with zero height.
		if(KonyMain.mSDKVersion <= 3)
			setTabLineVisible(false);

	}

	/**
	 * Only the first four of the eight radii get the skin's radius; the rest are zero. The
	 * drawable is returned unchanged when the radius is 0 or it is not a CustomBorderDrawable.
	 */
	private Drawable createTopRoundedDrawable(KonySkin skin) {
		Drawable drawable = skin.generateCustomDrawable(true);
		int curvedRadius = skin.getCurvedRadius();
		if (curvedRadius != 0 && drawable instanceof CustomBorderDrawable) {
			((CustomBorderDrawable) drawable).setCornerRadii(
					new float[] { curvedRadius, curvedRadius, curvedRadius, curvedRadius, 0, 0, 0, 0 });
		}
		return drawable;
	}

	/**
	 * Same path as createTopRoundedDrawable, but every radius is zero, giving a flat shape for the
	 * tab line.
	 */
	private Drawable createSquareDrawable(KonySkin skin) {
		Drawable drawable = skin.generateCustomDrawable(true);
		int curvedRadius = skin.getCurvedRadius();
		if (curvedRadius != 0 && drawable instanceof CustomBorderDrawable) {
			((CustomBorderDrawable) drawable).setCornerRadii(
					new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		}
		return drawable;
	}

	/**
	 * An icon given as a String is loaded as a named resource; any other object goes through
	 * KonySkin.getImageObjectDrawable.
	 */
	private void addLegacyTab(KonyTab tab, TabHost.TabSpec tabSpec) {
		Drawable icon;
		if(tab.tabIcon instanceof String){
			icon = KonyMain.getActContext().getResourceDrawable((String)tab.tabIcon);
		} else{
			icon = KonySkin.getImageObjectDrawable(tab.tabIcon);
		}
		tabHost.addTab(tabSpec.setIndicator(tab.tabTitle, icon));
		int numberOfTabsAdded = tabHost.getTabWidget().getChildCount();
		// The header just added is always the last TabWidget child; its height is forced to
		// tabHeaderHeight.
		View v = tabHost.getTabWidget().getChildAt(numberOfTabsAdded - 1);
		v.getLayoutParams().height = tabHeaderHeight;

		if (skinsApplied) {
			v.setBackgroundDrawable(createTabBackground());
		}
	}

	/**
	 * StateListDrawable uses the first entry whose state set matches, so order decides. A pressed,
	 * enabled header gets pressedDrawable; a selected but unpressed one gets selectedDrawable,
	 * because SELECTED_STATE_SET comes before ENABLED_STATE_SET.
	 */
	private StateListDrawable createTabBackground() {

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(View.PRESSED_FOCUSED_STATE_SET, pressedDrawable);
		drawable.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		drawable.addState(View.SELECTED_STATE_SET, selectedDrawable);
		drawable.addState(View.FOCUSED_STATE_SET, selectedDrawable);
		drawable.addState(View.ENABLED_STATE_SET, normalDrawable);
		drawable.addState(View.ENABLED_SELECTED_STATE_SET, selectedDrawable);

		return drawable;
	}

	/**
	 * Returns false when two or all three skins are null; otherwise it fills the single gap. For
	 * example, selected and normal given with pressed null makes pressed reuse the selected skin.
	 */
	private boolean storeSkins(KonySkin selSkin, KonySkin nmlSkin, KonySkin prsdSkin) {

		selectedSkin = selSkin;
		normalSkin = nmlSkin;
		pressedSkin = prsdSkin;

		if ((selectedSkin == null) || (normalSkin == null) || (pressedSkin == null)) {

			if ((selectedSkin == null) && (normalSkin == null) && (pressedSkin == null)) {
				return false;

			}

			if (((selectedSkin == null) && (normalSkin == null)) || ((selectedSkin == null) && (pressedSkin == null)) || ((normalSkin == null) && (pressedSkin == null))) {
				return false;
			}

			// exactly one skin is missing: fill it in from one of the others
			if ((selectedSkin != null) && (normalSkin != null)) {
				pressedSkin = selectedSkin;
			} else if ((pressedSkin != null) && (normalSkin != null)) {
				selectedSkin = pressedSkin;
			} else if ((pressedSkin != null) && (selectedSkin != null)) {
				normalSkin = pressedSkin;
			}
		}

		return true;
	}

	/**
	 * Pressed and enabled shows pressedFlatDrawable; any other enabled state shows
	 * selectedFlatDrawable. The state itself is pushed in by
	 * KonyTabIndicator.drawableStateChanged.
	 */
	private StateListDrawable createTabLineBackground() {

		tabBackground = new StateListDrawable();
		tabBackground.addState(View.PRESSED_ENABLED_STATE_SET, pressedFlatDrawable);
		tabBackground.addState(View.ENABLED_STATE_SET, selectedFlatDrawable);

		return tabBackground;
	}

	/**
	 * A visible line is 6 units high and a hidden one 0 pixels and INVISIBLE; requestLayout makes
	 * the header area re-measure.
	 */
	private void setTabLineVisible(boolean visible) {
		View tabLine = tabHost.findViewById(tabLineId);
		if (visible) {
			tabLine.getLayoutParams().height = KonySkin.getScreenPixels(6);
			tabLine.setVisibility(View.VISIBLE);
		} else {
			tabLine.getLayoutParams().height = 0;
			tabLine.setVisibility(View.INVISIBLE);
		}
		requestLayout();
	}

	public void addTab(KonyTab tab) {
		// The tab is recorded before its header exists, so it stays in tabs even if the TabHost
		// rejects the spec.
		this.tabs.add(tab);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.tabId).setContent(tab);
		boolean addSuccess = false;
		if(skinsApplied && KonyMain.mSDKVersion>3){
			KonyTabIndicator indicatorView = new KonyTabIndicator(KonyMain.getActContext(), tab);
			try {
				// setIndicator(View) is looked up by reflection; if lookup, invocation or addTab
				// throws, addSuccess stays false and the platform indicator path runs instead.
				Method method = tabSpec.getClass().getMethod("setIndicator", View.class);
				method.invoke(tabSpec, indicatorView);
				tabHost.addTab(tabSpec);
				addSuccess = true;
			} catch(Exception exception){
				//Ignore exception
			}
		}
		if(!addSuccess){
			addLegacyTab(tab, tabSpec);
		}
		int numberOfTabsAdded = tabHost.getTabWidget().getChildCount();
		// The listener index is the header's position; for example, the third tab added gets index
		// 2.
		tabHost.getTabWidget().getChildAt(numberOfTabsAdded - 1).setOnTouchListener(new KonyTabClickListener(numberOfTabsAdded - 1));
	}

	@Override
	public void applyLayoutParams() {
		this.setLayoutParams(this.layoutParams);
	}

	@Override
	public void applySkins(KonySkin selSkin, KonySkin nmlSkin,
			KonySkin prsdSkin) {
		// Rebuilds drawables, then replaces the background of one header per entry in tabs, in
		// index order.
		setSkins(selSkin, nmlSkin, prsdSkin);
		int tabCount = this.tabs.size();
		for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
			tabHost.getTabWidget().getChildAt(tabIndex).setBackgroundDrawable(createTabBackground());
		}
	}

	@Override
	public void cleanup() {
		// Indicators are cleaned in header order, stopping at the first header that is not a
		// KonyTabIndicator. Afterwards every drawable is detached, tabs is nulled and the TabHost
		// is removed.
		if(tabHost!=null && skinsApplied && KonyMain.mSDKVersion>3) {
			for(int i=0;i<tabs.size();i++) {
				if((tabHost.getTabWidget().getChildAt(i) instanceof KonyTabIndicator)) {
					KonyTabIndicator indicator = (KonyTabIndicator)(tabHost.getTabWidget().getChildAt(i));
					indicator.cleanup();
				} else {
					break;
				}
			}
		}
		if(tabBackground != null) {
			tabBackground.setCallback(null);
			tabBackground = null;
		}
		if(selectedFlatDrawable != null) {
			selectedFlatDrawable.setCallback(null);
			KonySkin.cleanDrawable(selectedFlatDrawable);
			selectedFlatDrawable = null;
		}
		if(pressedFlatDrawable != null) {
			pressedFlatDrawable.setCallback(null);
			KonySkin.cleanDrawable(pressedFlatDrawable);
			pressedFlatDrawable = null;
		}
		if(selectedDrawable != null) {
			selectedDrawable.setCallback(null);
			KonySkin.cleanDrawable(selectedDrawable);
			selectedDrawable = null;
		}
		if(normalDrawable != null) {
			normalDrawable.setCallback(null);
			KonySkin.cleanDrawable(normalDrawable);
			normalDrawable = null;
		}
		if(pressedDrawable != null) {
			pressedDrawable.setCallback(null);
			KonySkin.cleanDrawable(pressedDrawable);
			pressedDrawable = null;
		}
		if(tabs != null) {
			tabs.clear();
			tabs = null;
		}
		if(tabHost != null) {
			tabHost.setBackgroundDrawable(null);
			this.removeAllViews();
			tabHost = null;
		}
	}

	@Override
	public int[] getActiveTabs() {
		// Reads the TabHost's current tab, caches it in activeTabIndex and returns it as a
		// one-element array.
		activeTabIndex = tabHost.getCurrentTab();
		return new int[]{activeTabIndex};
	}

	@Override
	public String getKonyWidgetType() {
		return "KonyTabWidget";
	}

	public OnTabClickListener getOnTabClickListener() {
		return tabClickListener;
	}

	@Override
	public long getPreferredHeight() {
		// Preferred sizes come from the app's flex configuration, not from the content.
		return KonyAppConfig.getFlexConfig("TabHeight");
	}

	@Override
	public long getPreferredWidth() {
		return KonyAppConfig.getFlexConfig("TabWidth");
	}

	public TabHost getTabHost() {
		return tabHost;
	}

	public ArrayList<KonyTab> getTabs() {
		return tabs;
	}

	@Override
	public View getViewObject() {
		// Re-applies the cached index so that an index set before the view was attached is the one
		// shown.
		tabHost.setCurrentTab(activeTabIndex);
		return this;
	}

	@Override
	public void handleOrientationChnage() {
		// Rebuilds drawables from the stored skins and replaces header backgrounds. Headers may be
		// KonyTabIndicator or legacy indicator views, so each is handled as a plain View.
		setSkins(this.selectedSkin, this.normalSkin, this.pressedSkin);
		// skinsApplied here reflects the setSkins call just made, so headers are replaced only if
		// the stored skins still resolve.
		if(tabHost != null && skinsApplied && KonyMain.mSDKVersion>3) {
			for(int i=0;i<tabs.size();i++) {
				View indicator = tabHost.getTabWidget().getChildAt(i);
				indicator.setBackgroundDrawable(createTabBackground());
			}
		}
	}
	
	@Override
	public boolean isAutoGrowHeightEnabled() {
		return autoGrowHeightEnabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getSize ignores the spec's mode, so under an AT_MOST spec this is the upper bound, not
		// the final height.
		givenHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		if(this.stateChangeListener != null){
    		// The state listener always receives a one-element array holding the new current
    		// index.
    		this.stateChangeListener.updateState(LuaTabWidget.ATTR_TAB_ACTIVE_TABS, this.getActiveTabs());
    	}
	}

	@Override
	public void refreshTabHeight() {
		// forceLayout only marks this view for layout on the next pass; it does not request one.
		this.forceLayout();

	}

	@Override
	public void removeTabAt(int index) {

	}

	@Override
	public void removeTabById(String id) {

	}

	public void setActiveTab(int nActiveTabIndex) {

		this.activeTabIndex = nActiveTabIndex;
		tabHost.setCurrentTab(activeTabIndex);
	}

	@Override
	public void setActiveTabs(int[] activeTabs) {
		// Only the first element is used; a null or empty array leaves the current tab unchanged.
		if(activeTabs != null && activeTabs.length > 0){
			this.activeTabIndex = activeTabs[0];
			tabHost.setCurrentTab(activeTabs[0]);
		}
	}

	@Override
	public void setEnableAutogrowHeight(boolean isEnableAutogrow) {
		this.autoGrowHeightEnabled = isEnableAutogrow;
	}

	@Override
	public void setFocus() {
		// Focusable-in-touch-mode is enabled just long enough for requestFocus to succeed in touch
		// mode, then turned off again.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);

	}

	@Override
	public void setHeight(int height) {
		// The flag affects only tab content created after this call. requestLayout is posted so it
		// runs after the current message, once the new layout params are set.
		heightOverridden = true;
		this.layoutParams.height = height;
		this.setLayoutParams(this.layoutParams);
		this.post(new Runnable() {
			
			@Override
			public void run() {
				KonyTabWidget.this.requestLayout();				
			}
		});
	
	
}

	@Override
	public void setMargins(int[] tabmargins) {
		this.margins = tabmargins;
		// The margins are written into layoutParams, which are then reapplied so the parent sees
		// them.
		KonyWidgetUtils.applyMargins(tabmargins, this, layoutParams);
		this.setLayoutParams(this.layoutParams);
	}

	@Override
	public void setPadding(int[] padding) {
		this.padding = padding;
		// Expects at least four entries in the order left, top, right, bottom.
		super.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	@Override
	public void setParentTypeFlex() {
		parentTypeFlex =true;
	}

	@Override
	public void setRetainPositionInTab(boolean retain) {
		retainPositionInTab = retain;
	}

	public void setScreenLevel(boolean pScreenLevel) {
		if (pScreenLevel) {
			// A screen-level tab widget fills its parent's height.
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		this.screenLevel = pScreenLevel;
	}

	@Override
	public void setShowTabLine(boolean show) {
		setTabLineVisible(show);
	}

	public void setSkins(KonySkin selSkin, KonySkin nmlSkin, KonySkin prsdSkin) {

		// When fewer than two skins are given, the flag is cleared and the tab line hidden, and
		// previously built drawables are left in place.
		if (!storeSkins(selSkin, nmlSkin, prsdSkin)) {
			skinsApplied = false;
			setTabLineVisible(false);
			return;
		}
		skinsApplied = true;
		if (selectedSkin != null) {
			selectedDrawable = createTopRoundedDrawable(selectedSkin);
			selectedFlatDrawable = createSquareDrawable(selectedSkin);
		}

		if (normalSkin != null) {
			normalDrawable = createTopRoundedDrawable(normalSkin);
		}

		if (pressedSkin != null) {
			pressedDrawable = createTopRoundedDrawable(pressedSkin);
			pressedFlatDrawable = createSquareDrawable(pressedSkin);
		}
		// The tab line's state-list background is rebuilt from the new square drawables.
		View line = tabHost.findViewById(tabLineId);
		line.setBackgroundDrawable(createTabLineBackground());
	}

	
	@Override
	public void setStateChangeListener(
			KonyWidgetStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public void setTabHeaderHeight(int height) {
		// Converted to screen pixels when set; headers and content offsets created later use the
		// new value.
		tabHeaderHeight = KonySkin.getScreenPixels(height);
	}

	@Override
	public void setTabName(String newName, int position) {
		// The title changes only if the header has a view with android.R.id.title;
		// KonyTabIndicator assigns that id only when the title is non-empty.
		View v = tabHost.getTabWidget().getChildTabViewAt(position);
		if(v.findViewById(android.R.id.title) != null){
			TextView titleView = (TextView)v.findViewById(android.R.id.title);
			titleView.setText(newName);
		}
	}

	public void setTabSpacing(int spacing) {
		this.tabSpacing = spacing;
	}

	@Override
	public void setVisible(boolean visbility) {
		// false maps to GONE, so a hidden widget also gives up its layout space.
		this.setVisibility(visbility?View.VISIBLE:View.GONE);
	}

	@Override
	public void setWeight(float weight) {
		// Width 0 plus a weight makes a LinearLayout parent share its free space by weight.
		layoutParams.width = 0;
		layoutParams.weight = weight;
	}

	@Override
	public void setWidgetVisibility(int visible) {
		this.setVisibility(visible);
	}

	/**
	 * TabHost calls createTabContent when the tab's content is first needed; content comes from
	 * contentFactory, which setTabContentFactory must set beforehand.
	 */
	public class KonyTab implements TabHost.TabContentFactory {

		private String tabId = null;
		public IKonyTabContentFactory contentFactory;

		private String tabTitle = null;
		private Object tabIcon = null;
		private int tabPosition = 0;

		public KonyTab(String id, String title, Object icon, int position) {
			this.tabId = id;
			this.tabTitle = title;
			this.tabIcon = icon;
			this.tabPosition = position;
		}

		@Override
		public View createTabContent(String tag) {
			View view = contentFactory.getTabContent();
			LinearLayout tabContainer = new LinearLayout(KonyMain.getActivityContext()){
				@Override
				public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Inside a flex parent, each flex child is measured against the space left
					// below the headers: the height the widget is given in this measure minus header
					// height minus the 6-pixel tab line. For example, 1000 - 64 - 6 leaves 930 pixels
					// at unit scale.
					if(KonyTabWidget.this.getParent() instanceof KonyFlexLayout){
						int childCount = getChildCount();
						for(int index=0; index<childCount; index++){
							View child = getChildAt(index);
							if(child instanceof KonyFlexLayout) {
								KonyFlexLayout flexLayout = (KonyFlexLayout) child;
								flexLayout.setParentHeight(givenHeight - tabHeaderHeight - KonySkin.getScreenPixels(6));
								flexLayout.setAsTabContentFlexContainer(autoGrowHeightEnabled);
								// Flex children are measured here after their parent height is
								// set, and super.onMeasure then measures every child again.
								child.measure(widthMeasureSpec, heightMeasureSpec);
							}
						}
						
					}
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			};
			tabContainer.addView(view);
			ViewGroup viewToReturn = tabContainer;
			// Content is wrapped in a scroll container when the parent is flex, the height was
			// overridden, or a screen-level widget holds content that is not screen-level.
			if(parentTypeFlex || heightOverridden || (screenLevel && !contentFactory.isScreenLevel())) {
				Kony2DScrollView flexContainer = new Kony2DScrollView(KonyMain.getActContext());
				flexContainer.setScrollContainer(true);
				flexContainer.setScrollDirection(2);
				flexContainer.setLayoutParams(new ViewPager.LayoutParams());
				flexContainer.addView(tabContainer);
				viewToReturn = flexContainer;
			}
			if(initiateListener != null) {
				// The listener gets the position given at construction each time content is
				// created, not the header index.
				initiateListener.initialize(tabPosition);
			}
			return viewToReturn;
		}

		public void setTabContentFactory(IKonyTabContentFactory tabContentFactory) {
			contentFactory = tabContentFactory;
		}

		public String getTabId(){
			return tabId;
		}
	}

	/**
	 * Attached to every header by addTab, with that header's index.
	 */
	public class KonyTabClickListener implements OnTouchListener {

		public int tabIndex;

		public KonyTabClickListener(int index) {
			super();
			tabIndex = index;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// In automation path mode the touch is consumed and only the path event is sent, so
			// the tab does not switch.
			if (KonyAutomationUtil.checkAutomationWidgetPathModes()) {
				tabClickListener.sendAutomationFetchWidgetPathEvent();
				return true;
			}
			// Clicks fire on ACTION_UP; returning false lets the TabHost still handle the touch
			// and switch tabs.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				tabClickListener.OnClick(tabIndex);
			}
			return false;
		}

	}

	/**
	 * Header with the icon centred at the top and the title centred at the bottom. Width 0 with
	 * weight 1 makes all headers share the row equally.
	 */
	public class KonyTabIndicator extends RelativeLayout {
		private StateListDrawable backgroundDrawable = null;
		public Drawable iconDrawable = null;

		public KonyTabIndicator(Context context, KonyTab tab) {
			super(context);

			LinearLayout.LayoutParams lPrms = new LinearLayout.LayoutParams( KonySkin.getScreenPixels(0), tabHeaderHeight, 1);
			setLayoutParams(lPrms);
			if (tab.tabIcon != null) {
				if(tab.tabIcon instanceof String){
					iconDrawable = KonyMain.getActContext().getResourceDrawable((String)tab.tabIcon);
				} else{
					iconDrawable = KonySkin.getImageObjectDrawable(tab.tabIcon);
				}
				ImageView imgView = new ImageView(KonyMain.getActContext());
				imgView.setImageDrawable(iconDrawable);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lParams.addRule(CENTER_HORIZONTAL);
				addView(imgView, lParams);
			}
			
			if (tab.tabTitle != null && !tab.tabTitle.equals("") ) {
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lParams.addRule(CENTER_HORIZONTAL);
				lParams.addRule(ALIGN_PARENT_BOTTOM);
				TextView txtView = new TextView(KonyMain.getActContext());
				txtView.setId(android.R.id.title);
				txtView.setText(tab.tabTitle);
				// The title starts with the normal skin; applyTextSkin switches it as the header's
				// state changes.
				if(normalSkin!=null) {
					normalSkin.applySkin(txtView);
				}
				txtView.setSingleLine();
				txtView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				txtView.setHorizontallyScrolling(true);
				addView(txtView, lParams);
			}
			
			backgroundDrawable = createTabBackground();
			setBackgroundDrawable(backgroundDrawable);
			applyTabSpacing();
		}

		/**
		 * Priority is pressed, then selected, then normal, each used only if that skin is
		 * non-null.
		 */
		private void applyTextSkin() {
			View txtView = findViewById(android.R.id.title);
			if (txtView != null) {
				KonySkin skinToApply = null;
				if(pressedSkin != null && isPressed()){
					skinToApply = pressedSkin;
				} else if(selectedSkin != null && isSelected()){
					skinToApply = selectedSkin;
				} else if(normalSkin != null){
					skinToApply = normalSkin;
				}
				if(skinToApply != null) {
					skinToApply.applySkin((TextView)txtView);
				}
			}
		}

		/**
		 * Spacing goes on both sides, so 4 pixels gives 8 between neighbouring headers; the
		 * constructor has already set the layout params this reads.
		 */
		public void applyTabSpacing() {
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) getLayoutParams();
			if (tabSpacing > 0 && lParams != null) {
				lParams.setMargins(tabSpacing, 0, tabSpacing, 0);
			}
		}

		/**
		 * Detaches this header's own drawables; the shared skin drawables are released by the
		 * widget's cleanup.
		 */
		public void cleanup() {
			if (backgroundDrawable != null) {
				backgroundDrawable.setCallback(null);
				backgroundDrawable = null;
			}
			if (iconDrawable != null) {
				iconDrawable.setCallback(null);
				iconDrawable = null;
			}
			setBackgroundDrawable(null);
		}

		@Override
		public void drawableStateChanged() {
			super.drawableStateChanged();
			applyTextSkin();
			if (tabHost.getCurrentTabView() == this) {
				View tabLine = tabHost.findViewById(tabLineId);
				tabLine.getBackground().setState(getDrawableState());
			}
		}

	}

}
