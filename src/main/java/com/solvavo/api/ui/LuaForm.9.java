package com.solvavo.api.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import com.solvavo.android.KonyActionBar;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents{  	
	
	public KonyForm konyForm;
	
	public Vector<LuaWidget> childWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaWidget> detachableWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaWidget> bottomLevelWidgets = new Vector<LuaWidget>(10);
	private Vector<LuaContainer> segmentHeaders;
	private Vector<LuaContainer> segmentFooters;

	public static String ATTR_FORM_TITLE;
	public static String ATTR_FORM_NEEDAPPMENU;
	public static String ATTR_FORM_IDLETIMEOUT;
	public static String ATTR_FORM_HEADERS;
	public static String ATTR_FORM_FOOTERS;
	public static String ATTR_FORM_ON_HIDE_CALL_BACK;
	public static String ATTR_FORM_ORIENTATION_CB;
	public static String ATTR_FORM_PRE_ORIENTATION_CB;
	public static String ATTR_FORM_MENU_NORMAL_SKIN;
	public static String ATTR_FORM_MENU_FOCUS_SKIN;
	public static String ATTR_FORM_MENU_ITEMS;
	public static String ATTR_FORM_MENU_ICON;
	public static String ATTR_FORM_DISPLAY_ORIENTATION;
	public static String ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER;
	
	public static String ATTR_FORM_TITLEBAR;
	public static String ATTR_FORM_TITLEBAR_SKIN;

	public static String ATTR_FORM_MENUPOSITION;

	public static String ATTR_WINDOW_SOFTINPUT_MODE;

	public static String ATTR_FORM_ON_DEVICE_BACK;
	public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;

	public static String ATTR_FORM_SCROLL_EVENTS;
	public static String ATTR_FORM_SCROLL_ON_REACH_BEGIN;
	public static String ATTR_FORM_SCROLL_ON_REACH_END;
	public static String ATTR_FORM_SCROLL_ON_PULL;
	public static String ATTR_FORM_SCROLL_ON_PUSH;
	public static String ATTR_FORM_SHOW_ACTIONBAR;
	public static String ATTR_FORM_ON_ACTIONBAR_BACK;
	public static String ATTR_FORM_SHOW_ACTIONBAR_ICON;
	public static String ATTR_FORM_ACTIONBAR_ICON;
	public static String ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON;
	public static String ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG;
	

	public static String ATTR_FORM_MENU_CLICK_ASYNC;
	public static String ATTR_FORM_ANIMATION;
	public static String ATTR_FORM_TITLEBAR_BG_IMAGE;
	public static String ATTR_FORM_HEADER_OVERLAP;
	public static String ATTR_FORM_FOOTER_OVERLAP;
	public static String ATTR_FORM_STATIC_HEADER_FOOTER;
	public static String ATTR_FORM_DEFAULT_INDICATOR_COLOR;
	public static String ATTR_FORM_LAYOUT_TYPE;
	private static String ATTR_FORM_DRAWER_LAYOUT;
	public static String ATTR_FORM_SCROLL_DIRECTION;
	public static String ATTR_FORM_ENABLE_SCROLLING;
	public static String ATTR_FORM_CONTENT_OFFSET;
	public static String ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR;
	public static String ATTR_FORM_VERTICAL_SCROLL_INDICATOR;
	public static String ATTR_FORM_PAGING_ENABLED;
	public static String ATTR_FORM_CONTENT_SIZE;
	public static String ATTR_FORM_STATUS_BAR_COLOR;
	public static String ATTR_FORM_STATUS_BAR_HIDDEN;
	public static String ATTR_FORM_NAVIGATION_BAR_COLOR;
	public static String ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS;
	public static String ATTR_FORM_CLIP_BOUNDS;
	public static String ATTR_FORM_ENABLE_SYSTEM_GESTURE;
	
    private boolean hasTitle;

	/**
	 * Read only when bAppLevelIndicatorColorSet is true, and only for forms without their own
	 * indicator colour.
	 */
	public static int appLevelIndicatorColor;
    public static boolean bAppLevelIndicatorColorSet;
	
	private boolean hasTemplates;
	private int scrollDirection;
	private boolean cameraActive = false;
	private Function orientationCallback;
	private Function preOrientationCallback;
	private Object hideCallback;
	private Object deviceBackCallback2;
	private Object onDeviceMenuClickCallback;
    private LuaRecyclerSegUI recyclerSegUI;

    private LuaWeb webWidget;
	private LuaMap luaMap;
    private LuaTabWidget tabWidget;
	
	public void createKonyForm() {
		konyForm = new KonyForm(KonyMain.getActContext());
		//set a unique id.
        konyForm.setFormId(this.getFormUniqueID());
	    // Conversion type 0 yields a Boolean. A null result leaves the form's default unchanged,
	    // and the same pattern is used for the other boolean attributes below.
	    Object clipChild = super.getTable(ATTR_FORM_CLIP_BOUNDS);
	    if (clipChild != LuaNil.nil){
	    	Object clipChildObj = CommonUtil.getConvertedParamValue(clipChild,0);
	    	if(clipChildObj!=null){
	    		boolean bClipChild = (Boolean)clipChildObj;
	    		konyForm.setFormClipChildren(bClipChild);
	    	}
	    }
	    // Layout type defaults to 1. A numeric attribute is truncated by intValue, so 4.9 becomes
	    // 4.
	    layoutType = 1;
	    Object layType = super.getTable(ATTR_FORM_LAYOUT_TYPE);
	    if(layType != LuaNil.nil){
	    	 layoutType = ((Double)layType).intValue();	
	    }
	    konyForm.setScrollEventsListener(this);
	    konyForm.setStateChangeListener(this);
	    konyForm.setLayoutType(layoutType);
	    // flexParams must be built before it is handed to the form on the next line.
	    setFlexLayoutParams();
	    konyForm.setFlexLayoutParams(this.flexParams);
	    Object enableScrolling = super.getTable(ATTR_FORM_ENABLE_SCROLLING);
	    if(enableScrolling != LuaNil.nil){
	    	Object scrollObj = CommonUtil.getConvertedParamValue(enableScrolling,0);
	    	if(scrollObj!=null){
	    	    this.scrollingEnabled = (Boolean) scrollObj;
	    		konyForm.setEnableScrolling(this.scrollingEnabled);
	    	}
	    }
	    Object scrollDirectionVal = super.getTable(ATTR_FORM_SCROLL_DIRECTION);
	    if(scrollDirectionVal != LuaNil.nil){
	    	// Conversion type 1 yields a Double, which intValue truncates.
	    	Object scrollDirsnObj = CommonUtil.getConvertedParamValue(scrollDirectionVal,1);
	    	if(scrollDirsnObj!=null){
			    this.scrollDirection = ((Double)scrollDirsnObj).intValue();
			    konyForm.setScrollDirection(scrollDirection);	    		
	    	}
	    }
	    Object horizontalScrollBarVisibility = super.getTable(ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR);
	    if(horizontalScrollBarVisibility != LuaNil.nil){
	    	Object showHorizontalScrollingObj = CommonUtil.getConvertedParamValue(horizontalScrollBarVisibility,0);
	    	if(showHorizontalScrollingObj!=null){
	    		boolean showHorizontalScrollingBar = (Boolean)showHorizontalScrollingObj;
	    		konyForm.setHorizontalScrollBarVisibility(showHorizontalScrollingBar);		
	    	}
	    }
	    Object verticalScrollBarVisibility = super.getTable(ATTR_FORM_VERTICAL_SCROLL_INDICATOR);
	    if(verticalScrollBarVisibility != LuaNil.nil){
	    	Object showVerticalScrollingObj = CommonUtil.getConvertedParamValue(verticalScrollBarVisibility,0);
	    	if(showVerticalScrollingObj!=null){
	    		boolean showVerticalScrollingBar = (Boolean)showVerticalScrollingObj;
	    		konyForm.setVerticalScrollBarVisibility(showVerticalScrollingBar);		
	    	}
	    }
	    
	    Object pagingEnabled = super.getTable(ATTR_FORM_PAGING_ENABLED);
	    if(pagingEnabled != LuaNil.nil){
	    	Object showPagingEnabledObj = CommonUtil.getConvertedParamValue(pagingEnabled,0);
	    	if(showPagingEnabledObj!=null){
	    		boolean showPagingEnabled = (Boolean)showPagingEnabledObj;
	    		konyForm.setPagingEnabled(showPagingEnabled);		
	    	}
	    }
	    
	    Object contentOffset = super.getTable(ATTR_FORM_CONTENT_OFFSET);
	    // The offset is applied only when given as a table; x and y each pass through
	    // makeUnitSize, and the scroll is not animated.
	    if(contentOffset != LuaNil.nil && contentOffset instanceof LuaTable){
	    	LuaTable offsetArr = (LuaTable) contentOffset;
	    	long x = KonyFlexLayout.UnitSize.makeUnitSize(offsetArr.getTable("x"));
	    	long y = KonyFlexLayout.UnitSize.makeUnitSize(offsetArr.getTable("y"));
	    	if(konyForm != null){
	    		konyForm.scrollToXY(x, y, false);
	    	}
	    }
	    
	    // Content width and height go into flexParams after it has already been given to the form.
	    Object contentSize = super.getTable(ATTR_FORM_CONTENT_SIZE);
	    if(contentSize!=LuaNil.nil && contentSize instanceof LuaTable){
	    	LuaTable sizeArr = (LuaTable)contentSize;
			this.flexParams.contentWidth = KonyFlexLayout.UnitSize.makeUnitSize(sizeArr.getTable("width"));
			this.flexParams.contentHeight = KonyFlexLayout.UnitSize.makeUnitSize(sizeArr.getTable("height"));
	    }
	    
		Object skin = super.getTable(ATTR_WIDGET_SKIN);

		// Any skin attribute marks the form as having templates, even when Themes resolves it to
		// null. Without a skin, the form gets a white background.
		if (skin != LuaNil.nil) {

			KonySkin konyskin = Themes.getKonySkin(skin);

			if (konyskin != null) {
			    konyForm.setOffFocusSkin(konyskin);
			}

			hasTemplates = true;

		}else{
			LuaSkin defaultSkin = new LuaSkin();
			defaultSkin.getKonySkin().setBackgroundColor(Color.WHITE);
			konyForm.setOffFocusSkin(defaultSkin.getKonySkin());
		}

		Object menuNormal = super.getTable(ATTR_FORM_MENU_NORMAL_SKIN);
		if (menuNormal != LuaNil.nil) {
			KonySkin menuNormalSkin = Themes.getKonySkin(menuNormal);
			if (menuNormalSkin != null) {
				konyForm.setNormalMenuSkin(menuNormalSkin);
			
			}
		}else{
			LuaSkin defaultSkin = new LuaSkin();
			konyForm.setNormalMenuSkin(defaultSkin.getKonySkin());
		}

		Object menuFocus = super.getTable(ATTR_FORM_MENU_FOCUS_SKIN);

		if (menuFocus != LuaNil.nil) {
			KonySkin menuFocusSkin = Themes.getKonySkin(menuFocus);
			if (menuFocusSkin != null) {
				konyForm.setFocusMenuSkin(menuFocusSkin);
			}
		}
		
		if (super.getTable(ATTR_FORM_TITLEBAR) != LuaNil.nil) {

			// The title bar flag is parsed from its string form, so any value other than "true"
			// (case-insensitive) hides the bar. The title skin and background image are read only
			// when this attribute is present.
			konyForm.showTitleBar(Boolean.parseBoolean(map.get(ATTR_FORM_TITLEBAR).toString()));

			if (super.getTable(ATTR_FORM_TITLEBAR_SKIN) != LuaNil.nil) {
				KonySkin titleBarSkin = Themes.getKonySkin(super.getTable(ATTR_FORM_TITLEBAR_SKIN));
				if (titleBarSkin != null) {
					konyForm.setTitleSkin(titleBarSkin);
				}
			}
			if (super.getTable(ATTR_FORM_TITLEBAR_BG_IMAGE) != LuaNil.nil){
				Drawable drawable = KonySkin.getImageDrawable(super.getTable(ATTR_FORM_TITLEBAR_BG_IMAGE).toString());
				if (drawable != null ){
					konyForm.setTitleBGImage(drawable);
				}
			}

		}
		Object visibility = super.getTable(ATTR_FORM_NEEDAPPMENU);
		// The app menu is visible unless the attribute is present. A present value must be a Lua
		// boolean, or the cast throws.
		appMenuVisible = true;
		if (visibility != LuaNil.nil) {
		    appMenuVisible = ((Boolean) visibility).booleanValue();
		}
		
		konyForm.setAppMenuVisibile(appMenuVisible);

		Object dispOrient = super.getTable(ATTR_FORM_DISPLAY_ORIENTATION);
		if(dispOrient != LuaNil.nil){
			int orient = ((Double)dispOrient).intValue();
			konyForm.setDisplayOrientation(orient);
		}else{
			// Display orientation defaults to 2 when the attribute is absent.
			konyForm.setDisplayOrientation(2);
		}
		
		Object dispOrientClassifier = super.getTable(ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER);
		if(dispOrientClassifier != LuaNil.nil){
			Object dispOrientClassifierObj = CommonUtil.getConvertedParamValue(dispOrientClassifier,2);
			if(dispOrientClassifierObj instanceof String){
				konyForm.setDisplayOrientationClassifier((String)dispOrientClassifierObj);
			}
		}
		// Callback fields are cleared before reading, so an attribute that is absent on this call
		// does not leave a function from an earlier call in place.
		preOrientationCallback = null;
		Object preOrientCB = super.getTable(ATTR_FORM_PRE_ORIENTATION_CB);
		if(preOrientCB != LuaNil.nil){
			preOrientationCallback = (Function)preOrientCB;
			konyForm.setPreOrientationChangeListener(preOrientationListener);			
		}
		Object enableOnScrollPositions = super.getTable(ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS);
		if (enableOnScrollPositions != LuaNil.nil) {
			Object valObj = CommonUtil.getConvertedParamValue(enableOnScrollPositions,0);
            if(valObj!= null){
			    konyForm.setOnScrollWidgetPositionEnable((Boolean)valObj, this.scrollPositionListener);
            }
		}
		orientationCallback = null;
		Object orentCB = super.getTable(ATTR_FORM_ORIENTATION_CB);
		if(orentCB != LuaNil.nil){
			orientationCallback = (Function)orentCB;
			konyForm.setOnOrientationListener(orientationListener);			
		}
		// Idle timeout is read here but applied only after the swipe setting, further down.
		boolean idleTimeouts = true;
	    visibility = super.getTable(ATTR_FORM_IDLETIMEOUT);
	    if (visibility != LuaNil.nil) {
	    	idleTimeouts = ((Boolean) visibility).booleanValue();
	    }
	    deviceBackCallback2 = null;
	    hideCallback = null;
	    onDeviceMenuClickCallback = null;
		// deviceBackCallback2 is shared with the action bar back callback below; when both
		// attributes are set, the action bar one is the value kept.
		Object dcb = super.getTable(ATTR_FORM_ON_DEVICE_BACK);
		if(dcb != LuaNil.nil){
			deviceBackCallback2 = (Function)dcb;
			konyForm.setOnDeviceBackListener(deviceBackListener);			
		}
		Object oh = super.getTable(ATTR_FORM_ON_HIDE_CALL_BACK);
		if(oh != LuaNil.nil){
			hideCallback = (Function)oh;
			KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "OnHide is set as "+hideCallback);
		}
		// The hide listener is installed even when no onHide function is set.
		konyForm.setOnHideListener(hideListener);
		Object ocb = super.getTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
		if(ocb != LuaNil.nil){
			onDeviceMenuClickCallback = (Function)ocb;
			KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "OnDeviceMenuClick is set as "+onDeviceMenuClickCallback);
			konyForm.setOnDeviceMenuClickListener(deviceMenuClickListener);			
		}
		
		Object position = super.getTable(ATTR_FORM_MENUPOSITION);
		if(position != LuaNil.nil){
			int formMenuPosition = ((Double)position).intValue();
			// Only menu positions 0 and 1 are accepted; other values leave the form's position
			// unchanged.
			if((formMenuPosition == 0) || (formMenuPosition == 1)){
				konyForm.setFormMenuPosition(formMenuPosition);
			}
		}
		Object anim = super.getTable(ATTR_FORM_ANIMATION);
		if(anim != LuaNil.nil){
			int FormAnimation = ((Double)anim).intValue();
			konyForm.setFormAnimation(FormAnimation);
		}

		Object padding = super.getTable(ATTR_WIDGET_PADDING);
		// Padding is honoured only for layout type 4.
		if(padding != LuaNil.nil && layoutType == 4){
			konyForm.setPadding(convertPaddingToPixels(padding, null));
		}
		
		Object staticHeaderFooter = super.getTable(ATTR_FORM_STATIC_HEADER_FOOTER);
		if (staticHeaderFooter != LuaNil.nil){
			konyForm.setStaticHeaderFooter(((Boolean)(staticHeaderFooter)).booleanValue());	
		}
		else
			konyForm.setStaticHeaderFooter(false);
		
		
		Object headers = super.getTable(ATTR_FORM_HEADERS);
		if(headers != LuaNil.nil){
			LuaTable headerTable = (LuaTable)headers;
			// Header and footer lists are appended to whatever the vectors already hold.
			detachableWidgets.addAll(headerTable.list);
		}
		
		Object footers = super.getTable(ATTR_FORM_FOOTERS);
		if(footers != LuaNil.nil){
			LuaTable footerTable = (LuaTable)footers;
			bottomLevelWidgets.addAll(footerTable.list);
		}
		
		Object menuAsync = super.getTable(ATTR_FORM_MENU_CLICK_ASYNC);
		if (menuAsync != LuaNil.nil)
			deviceMenuAsync = ((Boolean)(menuAsync)).booleanValue();
		
		Object softInput = super.getTable(ATTR_WINDOW_SOFTINPUT_MODE);
		if(softInput != LuaNil.nil){
			int setSoftInput = ((Double)softInput).intValue();
			// Only 0, 1 and 2 map to a soft input mode; any other value leaves the mode unchanged.
			if(setSoftInput == 0){
				konyForm.setSoftInputMode(16);			
			}else if(setSoftInput == 1){
				konyForm.setSoftInputMode(32);			
			}else if (setSoftInput == 2) {
				konyForm.setSoftInputMode(256);			
		     }
		}
		Object scrollEvents = super.getTable(ATTR_FORM_SCROLL_EVENTS);
		if (scrollEvents != LuaNil.nil) {
			LuaTable scrollTable = (LuaTable)scrollEvents;
			boolean enableScrollEvents = false;
			Object scrollEvent = scrollTable.getTable(ATTR_FORM_SCROLL_ON_REACH_BEGIN);
			if(scrollEvent != LuaNil.nil){
				enableScrollEvents =  true;
			}
			scrollEvent = scrollTable.getTable(ATTR_FORM_SCROLL_ON_REACH_END);
			if(scrollEvent != LuaNil.nil){
				enableScrollEvents =  true;
			}
			scrollEvent = scrollTable.getTable(ATTR_FORM_SCROLL_ON_PULL);
			if(scrollEvent != LuaNil.nil){
				enableScrollEvents =  true;
			}
			scrollEvent = scrollTable.getTable(ATTR_FORM_SCROLL_ON_PUSH);
			if(scrollEvent != LuaNil.nil){
				enableScrollEvents =  true;
			}
			// The custom scroll listener is installed only if at least one of the four scroll
			// callbacks is present.
			if(enableScrollEvents){
				konyForm.setCustomScrollEventListener(pullPushListener);
			}
		}
		
		Object actionBarValue = super.getTable(ATTR_FORM_SHOW_ACTIONBAR);
		if (actionBarValue != LuaNil.nil) {
			konyForm.setShowActionBar(((Boolean)actionBarValue).booleanValue());
		} else {
			// The action bar is hidden unless the attribute says otherwise.
			konyForm.setShowActionBar(false);
		}
		Object backCallbackOnActionBarBackClick = super.getTable(ATTR_FORM_ON_ACTIONBAR_BACK);
		if(backCallbackOnActionBarBackClick != LuaNil.nil){
			deviceBackCallback2 = (Function)backCallbackOnActionBarBackClick;
			konyForm.setActionBarBackListener(actionBarBackListener);
		}
		
		Object iconValue = super.getTable(ATTR_FORM_SHOW_ACTIONBAR_ICON);
		if(iconValue != LuaNil.nil) {
			konyForm.setShowActionBarIcon(((Boolean)iconValue).booleanValue());
		}
		Object iconName = super.getTable(ATTR_FORM_ACTIONBAR_ICON);
		if (iconName != LuaNil.nil) {
			konyForm.setActionBarIcon((String) iconName.toString());
		} else {
			// With no icon attribute, the app's own icon name is used.
			konyForm.setActionBarIcon(KonyMain.getAppIconName());
		}
		Object backButtonIcon = super.getTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON);
		if(backButtonIcon != LuaNil.nil) {
			// These action bar settings are static and are written on every call, with null or
			// false when the attribute is absent.
			KonyActionBar.setHomeAsUpIndicator((String)backButtonIcon.toString());
		} else {
			KonyActionBar.setHomeAsUpIndicator(null);
		}
		Object menuIcon = super.getTable(ATTR_FORM_MENU_ICON);
		if(menuIcon != LuaNil.nil) {
			KonyActionBar.setAppMenuIcon(true, (String)menuIcon.toString());
		} else {
			KonyActionBar.setAppMenuIcon(false, null);
		}
		applyNavigationDrawer();
		Object navDrawerListeners = super.getTable("navigationDrawerListeners");
		// The drawer is applied first; the toggle listener is attached only when listeners are
		// configured.
		if (navDrawerListeners != null && navDrawerListeners != LuaNil.nil) {
			konyForm.setDrawerToggleListener(drawerToggleListener);
		}
		Object drawerLayout = super.getTable(ATTR_FORM_DRAWER_LAYOUT);
		if (drawerLayout != LuaNil.nil) {
			// A drawer layout value must be a LuaWidget, or the cast throws.
			focusedWidget = (LuaWidget)drawerLayout;
		} else {
			focusedWidget = null;
		}
		Object accessibilityConfigObj = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		if(accessibilityConfigObj!=LuaNil.nil &&accessibilityConfigObj instanceof LuaTable ) {
			// This hint is replaced by the value from getAccessibilityText further down whenever
			// the config is a table.
			Object a11yHint = ((LuaTable)accessibilityConfigObj).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_HINT);
			if(a11yHint != LuaNil.nil){
				konyForm.setAccessibilityHint(a11yHint.toString());
			}
		}
			
		Object swipeVal = super.getTable("swipeFromLeftEdgeForWatchFormDismiss");
		if (swipeVal != LuaNil.nil){ 
			Object swipeObj = CommonUtil.getConvertedParamValue(swipeVal,0);
			if(swipeObj!=null){
				boolean swipeFlag = (Boolean)swipeObj;
				konyForm.setSwipeFromLeftEdgeForFormDismiss(swipeFlag);		
			}
		}
		// A non-boolean idle timeout attribute throws at the cast above, before this line is
		// reached.
		konyForm.setIdleTimeout(idleTimeouts);
		
        Object enableSysGesture = super.getTable(ATTR_FORM_ENABLE_SYSTEM_GESTURE);
        applySystemGesture(enableSysGesture);
		// The widget state change and all child attachment happen while holding this form's
		// monitor, so code that synchronizes on the form never sees a partly attached tree.
		synchronized (this) {

			widgetState = KONY_WIDGET_RESTORE;
			// Form type precedence is web, then map, then tab; at most one is applied, and the
			// camera check after the block can still replace it with type 4.
			if(webWidget != null){
				konyForm.setFormType(6);
			}else if(luaMap != null){
				konyForm.setFormType(7);		
			}else if(tabWidget != null){
			    konyForm.setFormType(8);		
			}
			Object scroll = super.getTable(ATTR_FORM_ENABLE_SCROLLING);
			if (scroll != LuaNil.nil){ 
				Object scrollObj = CommonUtil.getConvertedParamValue(scroll,0);
				if(scrollObj!=null){
					this.scrollingEnabled = (Boolean)scrollObj;
					konyForm.setEnableScrolling(this.scrollingEnabled);		
			    }
			}
			// A form-level indicator colour takes priority; the app-level colour applies only when
			// its flag is set.
			Object defaultIndicatorColor = super.getTable(ATTR_FORM_DEFAULT_INDICATOR_COLOR);
			if(defaultIndicatorColor != LuaNil.nil) {
			    setColorToFormProgressBar(defaultIndicatorColor);
			} else if (LuaForm.bAppLevelIndicatorColorSet){
				konyForm.setDefaultIndicatorColor(LuaForm.appLevelIndicatorColor);
			}
			
			// With a recycler, segment headers and footers are handed to it; otherwise they are
			// appended after the existing children and are laid out and indexed like any other
			// child.
			if (recyclerSegUI != null) {
				recyclerSegUI.addSegmentHeaders(segmentHeaders);
				recyclerSegUI.addSegmentFooters(segmentFooters);
			} else {
				if (segmentHeaders != null) {
					for (LuaContainer headerWidget : segmentHeaders) {
						childWidgets.add(headerWidget);
					}
				}
				if (segmentFooters != null) {
					for (LuaContainer footerWidget : segmentFooters) {
						childWidgets.add(footerWidget);
					}
				}	
			}
			
			Object headerOverlap = super.getTable(ATTR_FORM_HEADER_OVERLAP);
			if (headerOverlap != LuaNil.nil){
				konyForm.setHeaderOverlap(((Boolean)(headerOverlap)).booleanValue());
			}
			else
				konyForm.setHeaderOverlap(false);
			Object footerOverlap = super.getTable(ATTR_FORM_FOOTER_OVERLAP);
			if (footerOverlap != LuaNil.nil){
				konyForm.setFooterOverlap(((Boolean)(footerOverlap)).booleanValue());
			}
			else
				konyForm.setFooterOverlap(false);
				

			
		
			// Headers go in first, then form header widgets, children, form footer widgets and
			// footers, so the form receives them in top-to-bottom order.
			for (LuaWidget header : detachableWidgets){ 
				konyForm.addHeader(header.getWidget());
				// A flex header with no parent gets this form as its template parent.
				if(header instanceof LuaFlexLayout){
                	if(header.getParent() == null){
                		((LuaContainer)header).setTemplateParent(LuaForm.this);
                	}
                }
			}
			for (LuaWidget header : formHeaderWidgets){ 
				konyForm.addWidget(header.getWidget());
			}
              // index counts positions within childWidgets, so addInArray receives each child's
              // order of addition, starting at 0.
              int index = 0;
			// Layout type 0 adds children without flex parameters and skips setFlexLayoutParams;
			// every other type computes and passes them.
			if (layoutType != 0){ 
				for (LuaWidget widget : childWidgets) {
					widget.updateHeightChangeListener(LuaForm.this);
					widget.setFlexLayoutParams();
					// A user widget supplies its own flex params instead of the flexParams field.
					if (widget instanceof KonyUserWidget){
						konyForm.addWidget(widget.getWidget(), ((KonyUserWidget)widget).getFlexParams());

					}else
						konyForm.addWidget(widget.getWidget(), widget.flexParams);
					Object blur = widget.getTable("blur");
					// Blur is applied here only to non-flex widgets.
					if(blur != LuaNil.nil && !(widget instanceof LuaFlexLayout)){
						widget.applyBlurOnView(blur);
					}
					addInArray(widget, index);
					index++;
				}
			}
			else{ 
				for (LuaWidget widget : childWidgets){ 
					widget.updateHeightChangeListener(LuaForm.this);
					konyForm.addWidget(widget.getWidget());
					Object blur = widget.getTable("blur");
					if(blur != LuaNil.nil && !(widget instanceof LuaFlexLayout)){
						widget.applyBlurOnView(blur);
					}
					addInArray(widget, index);
					index++;
				}
			}
				
			for (LuaWidget widget : formFooterWidgets){ 
				konyForm.addWidget(widget.getWidget());
			}
			for (LuaWidget footer : bottomLevelWidgets){ 
				konyForm.addFooter(footer.getWidget());
				if(footer instanceof LuaFlexLayout){
                	if(footer.getParent() == null){
                		((LuaContainer)footer).setTemplateParent(LuaForm.this);
                	}
                }
			}
		}
		
		Object isEnabled = super.getTable(ATTR_WIDGET_ENABLE);
		if (isEnabled != LuaNil.nil){ 
		    setEnabled((Boolean) isEnabled);
		}
		
		
		// Camera forms override any form type set inside the synchronized block.
		if(cameraActive)
			konyForm.setFormType(4);
		
		// Menu items are built inside this try, so a malformed entry (wrong type, fewer than four
		// elements) is logged at level 3 and stops the loop; items added before it stay on the
		// form.
		try{
			Object menuItems = super.getTable(ATTR_FORM_MENU_ITEMS);
			if(menuItems != LuaNil.nil){
				konyForm.setOnClickMenuItemListener(menuItemListener);
				LuaTable luaTable = (LuaTable)menuItems;
				
				Vector<Object>itemsList1 = luaTable.list;
				for(int j = 0; j < itemsList1.size() ; j ++){

					LuaTable  temp = (LuaTable)itemsList1.elementAt(j);
					
					int ti = 0;
					int tiLen = temp.size();
					Object[] stack = new Object[tiLen];
					temp.list.copyInto(stack);
					
					// Each item table is positional: [0] and [1] must be strings, [3] is passed
					// through as is, [2] is an optional icon and [4] an optional flag table. The
					// third constructor argument is always 0.
					KonyMenuItem product = new KonyMenuItem((String)stack[0], (String)stack[1], ti , stack[3]);
					konyForm.addMenuItem(product);
					if(stack[2] != null && stack[2] != LuaNil.nil){
						product.setIcon(stack[2].toString());
					}
					
					// The show-as flag is read only when a fifth element exists and is a table; a
					// non-numeric flag is ignored.
					if (tiLen > 4 && stack[4] instanceof LuaTable) {
					    LuaTable flagTable = (LuaTable)stack[4];
					    Object flagObject = flagTable.getTable(KonyMenuItem.MENUITEM_SHOW_AS_FLAG);
					    if (flagObject instanceof Double) {
					        product.setShowAsFlag(((Double)flagObject).intValue());
					    }
					}
				}
				
			}
		}
		catch (Exception e){
			KonyApplication.getKonyLoggerInstance().log(3, "LuaForm", "MenuItems Add failed "+ e);
		}
		Object a11yConfigObj = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		if(a11yConfigObj!=LuaNil.nil &&a11yConfigObj instanceof LuaTable) {
		    LuaTable a11yConfig = (LuaTable)a11yConfigObj;
		    String a11yHint = getAccessibilityText(a11yConfig);
			konyForm.setAccessibilityHint(a11yHint);
			Object a11yLabel = a11yConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL);
			// The label must be a string with at least one character to become the title.
			if(a11yLabel != LuaNil.nil && ((String)a11yLabel).length() >0){
				konyForm.setAccessibilityTitle(a11yLabel.toString());
			}
			
		}
		Object accessibilityActionBarBackButtonObj = super.getTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG);
		if (accessibilityActionBarBackButtonObj != LuaNil.nil && accessibilityActionBarBackButtonObj instanceof LuaTable) {
			KonyActionBar.setActionBarBackButtonAccessibilityHint(getAccessibilityText((LuaTable) accessibilityActionBarBackButtonObj, null));
		}
		// Default unit size is ignored for layout type 0.
		if (layoutType != 0)
		{
			Object defaultUnit = super.getTable("defaultUnitSize");
			if(defaultUnit != LuaNil.nil){
				setDefaultUnit(defaultUnit);
			}
		}
	
		setWidgetEvents();
		Object title = super.getTable(ATTR_FORM_TITLE);
		if (title!=LuaNil.nil){
			// A title attribute must be a string, or the cast throws; hasTitle is set only on
			// success.
			konyForm.setTitle((String)title);
			hasTitle = true;
		}
		
		int gestureGroupCount = mGestureControllerList.size();
		// Every controller in every gesture group is registered along with its finger count; empty
		// groups add nothing.
		for (int i = 0; i < gestureGroupCount; i++) {
			SparseArray<KonyGestureController> controllerList = mGestureControllerList.valueAt(i);
			for (int j = 0; j < controllerList.size(); j++) {
				KonyGestureController controller = controllerList.valueAt(j);
				konyForm.setKonyGestureDetector(controller.gestureDetector, controller.noOfFingers);
			}
		}
		int scaleGestureGroupCount = mScaleGestureControllerList.size();
		for (int i = 0; i < scaleGestureGroupCount; i++) {
			SparseArray<KonyScaleGestureController> scaleControllerList = mScaleGestureControllerList.valueAt(i);
			for (int j = 0; j < scaleControllerList.size(); j++) {
				KonyScaleGestureController scaleController = scaleControllerList.valueAt(j);
				konyForm.setKonyScaleGestureDetector(scaleController.scaleGestureDetector, scaleController.noOfFingers);
			}
		}


		konyForm.setFormHeightChangedListener(formHeightChangedListener);
		//  Apply  status bar color
        Object statusBarColor = super.getTable(ATTR_FORM_STATUS_BAR_COLOR);
        applyStatusBarColor2(statusBarColor);

        //  Apply  on/off status bar
        Object osb = super.getTable(ATTR_FORM_STATUS_BAR_HIDDEN);
        applyStatusBarHidden2(osb);

        //  Apply  navigation bar color
        Object navigationBarColor = super.getTable(ATTR_FORM_NAVIGATION_BAR_COLOR);
        applyNavigationBarColor2(navigationBarColor);
		
		// Assign view ids when enabled.
		if (KonyMain.enableViewID) {
			setWidgetID(konyForm);
		}
	}
}
