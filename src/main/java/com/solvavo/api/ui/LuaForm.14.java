package com.solvavo.api.ui;
import com.solvavo.android.KonyActionBar;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {

	public Vector<LuaWidget> childWidgets = new Vector<LuaWidget>(10);

	private LuaWidget focusedWidget = null;

	private boolean deviceMenuAsync;

	public static String ATTR_FORM_TITLE;

	public KonyForm konyForm;

	private int scrollDirection;
	private boolean scrollingEnabled;

	public static String ATTR_FORM_MENU_ICON;

	public static String ATTR_FORM_TITLEBAR_SKIN;

	public static String ATTR_FORM_MENUPOSITION;

	public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;

	public static String ATTR_FORM_IN_TRANSITION_CONFIG;

	public static String ATTR_FORM_OUT_TRANSITION_CONFIG;
	
	public static String ATTR_APPLEVEL_WIDGET_CONFIG;

	public static String ATTR_FORM_SHOW_ACTIONBAR;

	public static String ATTR_FORM_ON_ACTIONBAR_BACK;

	public static String ATTR_FORM_SHOW_ACTIONBAR_ICON;

	public static String ATTR_FORM_ACTIONBAR_ICON;

	public static String ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON;
	
	public static String ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG;

	public static String ATTR_FORM_AUTO_REVERSE_ANIMATION;

	public static String ATTR_FORM_MENU_CLICK_ASYNC;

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
	
	public static String ATTR_FORM_SYSTEM_UI_CONFIG;

	
	public static String ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS;
	
	public static String ATTR_FORM_ENABLE_SYSTEM_GESTURE;
	
	public int formVersion;
	
	public static int appLevelIndicatorColor;
	
	public static boolean bAppLevelIndicatorColorSet = false;
	
	private boolean hasTemplates;

	private KonyForm.onDeviceMenuClickListener deviceMenuClickListener;

	private KonyForm.OnActionBarBackListener actionBarBackListener;
	
	private KonyForm.DrawerToggleListener drawerToggleListener;

	private LuaWidget drawerLayoutWidget;
	private String drawerWidth;
	private String drawerShadowColor;
	private String drawerOpenIcon;
	private String drawerClosedIcon;

	private Object onDeviceMenuClickCallback;
	
	private KonyFlexLayout.IOnScrollWidgetPosition scrollPositionListener;

	@Override
	public void setTable_internal(Object key, Object value) {

		// While the widget is in the backup state, every property write is ignored.
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}

		// The key is interned so the == comparisons below can match constants holding interned
		// strings. Literals such as "onTouchStart" are always interned by the language.
		String skey = ((String) key).intern();

		if (skey == ATTR_FORM_TITLE)
		{
			((KonyForm) konyForm).setTitle((String) value);
		} else if (skey == ATTR_WIDGET_SKIN) {
			if (value != null && value != LuaNil.nil) {

				KonySkin skinObj = Themes.getKonySkin(value);
				if (skinObj != null) {
					((LuaWidget) this).setSkin(skinObj);
				}
				// hasTemplates is set for any non-nil skin value, even when no skin is found for
				// it.
				hasTemplates = true;
			}
		} else if (layoutType == 4 && skey == ATTR_WIDGET_PADDING) {
			if (value != LuaNil.nil) {
				((KonyForm) konyForm).setPadding(convertPaddingToPixels(value, null));
				((KonyForm) konyForm).applyScrollPadding();
				((KonyForm) konyForm).getFormLayout().requestLayout();
			}
		} else if (skey == ATTR_FORM_TITLEBAR_SKIN) {
			// The skin is looked up from the entry already stored in this widget's table, not from
			// value.
			KonySkin skinObj = Themes.getKonySkin(super.getTable(ATTR_FORM_TITLEBAR_SKIN));
			if (skinObj != null) {
				// The new KonySkin built from the theme skin is edited, so clearing its background
				// image for formVersion 0 does not touch the object Themes returned.
				KonySkin tempSkinObj = new KonySkin(skinObj);
				if (formVersion == 0) {
					tempSkinObj.setBackgroundImageFileName(null);
				}
				((KonyForm) konyForm).setTitleSkin(tempSkinObj);
				return;
			}
			return;
		} else if (skey == ATTR_FORM_ON_DEVICEMENU_CALL_BACK) {
			if (value != null && value != LuaNil.nil) {
				onDeviceMenuClickCallback = (Function) value;
				// The callback is also mirrored into the platformSpecific table when that table
				// exists.
				LuaTable platformParams = (LuaTable) super.getTable(ATTR_WIDGET_PLATFORMSPECIFIC);
				if (platformParams != null) {
					platformParams.map.put(ATTR_FORM_ON_DEVICEMENU_CALL_BACK, value);
				}
				KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "OnDeviceMenuClick is set as " + onDeviceMenuClickCallback);
				((KonyForm) konyForm).setOnDeviceMenuClickListener(this.deviceMenuClickListener);
			}
			return;
		} else if (skey == ATTR_FORM_LAYOUT_TYPE && value != LuaNil.nil) {
			Object obj = CommonUtil.getConvertedParamValue(value, 1);
			if (obj == null) {
				return;
			}
			int type = ((Double) obj).intValue();
			// Setting the current layout type again is a no-op. Type 2 is refused for forms.
			if (type == layoutType) {
				return;
			} else if (type == 2) {
				KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "can't apply Flow Horizontal layout type to Form");
				return;
			}

			// Children leave responsive layout first, before the check for the new type.
			if (layoutType == 4) {
				for (LuaWidget child : childWidgets) {
					child.setFlexLayoutParams();
				}
			}
			// Entering type 4 requires every child to be a LuaFlexLayout. The first other child
			// throws before layoutType and the form are updated.
			if (type == 4) {
				for (LuaWidget child : childWidgets) {
					if (!(child instanceof LuaFlexLayout)) {
						throw new LuaError(100, "Error", "can't convert to ResponsiveLayout "
								+ "due to invalid type of child widget:" + child.getTable(ATTR_WIDGET_ID));
					}
					child.setResponsiveFlexLayoutParams();
				}
			}

			// layoutType is assigned only after all children were converted, and before the form
			// relayouts.
			layoutType = type;
			((KonyForm) konyForm).setLayoutType(type);
			((KonyForm) konyForm).getFormLayout().requestLayout();
		} else if (layoutType == 4
				&& (skey == ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX || skey == ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY)) {
			setFlexLayoutParams(skey, value);
		} else if (skey == ATTR_FORM_MENUPOSITION) {
			if (value != null && value != LuaNil.nil) {
				int i = ((Double) value).intValue();
				LuaTable platformParams = (LuaTable) super.getTable(ATTR_WIDGET_PLATFORMSPECIFIC);
				if (platformParams != null) {
					platformParams.map.put(ATTR_FORM_MENUPOSITION, value);
				}
				// Any position is recorded in platformSpecific, but only 0 and 1 reach the form.
				if (i == 0 || i == 1) {
					((KonyForm) konyForm).setFormMenuPosition(i);
				}
			}
			return;
		} else if (skey == ATTR_FORM_ON_ACTIONBAR_BACK) {
			// Only a Function installs the listener. Other values leave any existing listener in
			// place.
			if (value != null && (value instanceof Function)) {
				((KonyForm) konyForm).setActionBarBackListener(this.actionBarBackListener);
			}
			return;
		} else if (skey == ATTR_FORM_SHOW_ACTIONBAR) {
			if (value != null && (value instanceof Boolean)) {
				((KonyForm) konyForm).setShowActionBar((Boolean) value);
			}
			return;
		} else if (skey == ATTR_FORM_SHOW_ACTIONBAR_ICON) {
			if (value != null && (value instanceof Boolean)) {
				((KonyForm) konyForm).setShowActionBarIcon((Boolean) value);
			}
			return;
		} else if (skey == ATTR_FORM_ACTIONBAR_ICON) {
			if (value != null && (value instanceof String)) {
				((KonyForm) konyForm).setActionBarIcon((String) value);
			}
			return;
		} else if (skey == ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON) {
			// Any non-string value, nil included, resets the indicator to null.
			if (value != null && (value instanceof String)) {
				KonyActionBar.setHomeAsUpIndicator((String) value);
			} else {
				KonyActionBar.setHomeAsUpIndicator(null);
			}
			return;
		} else if (skey == ATTR_FORM_MENU_ICON) {
			if (value != null && (value instanceof String)) {
				KonyActionBar.setAppMenuIcon(true, ((String) value).toString());
			} else {
				// Allow the appMenuIcon to be reset
				KonyActionBar.setAppMenuIcon(false, null);
			}
			return;
		} else if (skey == ATTR_FORM_AUTO_REVERSE_ANIMATION
				|| skey == ATTR_FORM_IN_TRANSITION_CONFIG
				|| skey == ATTR_FORM_OUT_TRANSITION_CONFIG 
				|| skey == ATTR_APPLEVEL_WIDGET_CONFIG) {
			// These keys are only stored in the table, with no direct effect on the form.
			super.setTable(skey, value);
			return;
		} else if (skey == ATTR_FORM_MENU_CLICK_ASYNC) {
			// Expects a Boolean value.
			deviceMenuAsync = ((Boolean) value).booleanValue();
		} else if (skey == ATTR_FORM_DRAWER_LAYOUT) {
			// nil clears the stored widget.
			if (value == LuaNil.nil) {
				focusedWidget = null;
			} else {
				focusedWidget = (LuaWidget) value;
			}
		} else if (skey == LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
			if (value != null && value instanceof LuaTable) {
				LuaTable dict = (LuaTable) value;
				String accessibilityText = null;
				Object obj;
				accessibilityText = getAccessibilityText(dict);
				((KonyForm) konyForm).setAccessibilityHint(accessibilityText);
				obj = dict.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL);
				// A label is used only when it is a non-empty string. Otherwise the title stands
				// in, or "" when there is none.
				if (obj != LuaNil.nil && ((String) obj).length() > 0) {
					((KonyForm) konyForm).setAccessibilityTitle(obj.toString());
				} else {
					// Without a label the form title is announced
					accessibilityText = ((KonyForm) konyForm).getTitle();
					((KonyForm) konyForm).setAccessibilityTitle(accessibilityText != null ? accessibilityText : "");
				}
			} else if (value == null || value == LuaNil.nil) {
				((KonyForm) konyForm).resetAccessibilityHint();
			}
		} else if (skey == ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG) {
			if (value != null && value instanceof LuaTable) {
				LuaTable dict = (LuaTable) value;
				String accessibilityText = null;
				accessibilityText = getAccessibilityText(dict, null);
				KonyActionBar.setActionBarBackButtonAccessibilityHint(accessibilityText);
			} else if (value == null || value == LuaNil.nil) {
				// Clearing the config sets an empty hint.
				KonyActionBar.setActionBarBackButtonAccessibilityHint("");
			}
			
		} else if (skey == ATTR_FORM_ENABLE_SCROLLING){
			// The conversion with 0 is cast to Boolean. The conversion with 1 further down is cast
			// to Double.
			Object obj = CommonUtil.getConvertedParamValue(value, 0);
			if (obj != null && obj != LuaNil.nil) {
				scrollingEnabled = ((Boolean) obj).booleanValue();
				((KonyForm) konyForm).setEnableScrolling(scrollingEnabled);
			}
		} else if (skey == ATTR_FORM_SCROLL_DIRECTION) {
			Object obj = CommonUtil.getConvertedParamValue(value, 1);
			if (obj != null && obj != LuaNil.nil) { 
				scrollDirection = ((Double)obj).intValue();
				((KonyForm) konyForm).setScrollDirection(scrollDirection);
			}
		} else if (skey == ATTR_FORM_DEFAULT_INDICATOR_COLOR) {
			// With nil, the app-level color is restored only if one was set. Otherwise the current
			// color stays.
			if (value!=null && value != LuaNil.nil) {
				setColorToFormProgressBar(value);
			} else if(bAppLevelIndicatorColorSet){
				((KonyForm) konyForm).setDefaultIndicatorColor(appLevelIndicatorColor);	
			}
			return;
		} else if (skey == ATTR_FORM_CONTENT_OFFSET ) {
			if (value instanceof LuaTable) {
				LuaTable map = (LuaTable) value;
				// x and y are packed into unit-size longs before scrolling.
				long x = KonyFlexLayout.UnitSize.makeUnitSize(map.getTable("x"));
				long y = KonyFlexLayout.UnitSize.makeUnitSize(map.getTable("y"));
				if (konyForm != null) {
					KonyForm form = (KonyForm)konyForm;
					form.scrollToXY(x, y, false);
				}
			}
			return;
		} else if (skey == ATTR_FORM_CONTENT_SIZE) {
			if (value instanceof LuaTable) {
				LuaTable map = (LuaTable) value;
				// The content size is only stored in flexParams. No relayout is requested here.
				flexParams.contentWidth = KonyFlexLayout.UnitSize.makeUnitSize(map.getTable("width"));
				flexParams.contentHeight = KonyFlexLayout.UnitSize.makeUnitSize(map.getTable("height"));
			}
			return;
		} else if (skey == ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR) {
			Object convertedParamValue = CommonUtil.getConvertedParamValue(value, 0);
			if (convertedParamValue != null && convertedParamValue != LuaNil.nil) {
				((KonyForm) konyForm).setHorizontalScrollBarVisibility( (Boolean) convertedParamValue);
			}
			return;
		} else if (skey == ATTR_FORM_VERTICAL_SCROLL_INDICATOR) {
			Object convertedParamValue = CommonUtil.getConvertedParamValue(value, 0);
			if (convertedParamValue != null && convertedParamValue != LuaNil.nil) {
				((KonyForm) konyForm).setVerticalScrollBarVisibility((Boolean) convertedParamValue);
			}
			return;
		} else if (skey == ATTR_FORM_PAGING_ENABLED) {
			Object convertedParamValue = CommonUtil.getConvertedParamValue(value, 0);
			if (convertedParamValue != null && convertedParamValue != LuaNil.nil) {
				((KonyForm) konyForm).setPagingEnabled((Boolean)convertedParamValue);
			}
			return;
		} else if (skey == "onTouchStart") {
			// nil clears the callback. A function also installs the touch listener. Any other
			// value fails the Function cast.
			if (value == null || value == LuaNil.nil) {
				onTouchStartCallback = null;
			} else {
				onTouchStartCallback = (Function) value;
				setTouchListener();
			}
			return;
		} else if (skey == "onTouchMove") {
			if (value == null || value == LuaNil.nil) {
				onTouchMoveCallback = null;
			} else {
				onTouchMoveCallback = (Function) value;
				setTouchListener();
			}
			return;
		} else if (skey == "onTouchEnd") {
			if (value == null || value == LuaNil.nil) {
				onTouchEndCallback = null;
			} else {
				onTouchEndCallback = (Function) value;
				setTouchListener();
			}
			return;
		} else if (skey == "onTouchCancel") {
			if (value == null || value == LuaNil.nil) {
				onTouchCancelCallback = null;
			} else {
				onTouchCancelCallback = (Function) value;
				setTouchListener();
			}
			
			return;
		}else if (skey == ATTR_FORM_STATUS_BAR_COLOR){
		    applyStatusBarColor2(value);
			return;
		}else if (skey == ATTR_FORM_STATUS_BAR_HIDDEN){
		    applyStatusBarHidden2(value);
			return;
		}else if (skey == ATTR_FORM_NAVIGATION_BAR_COLOR){
		    applyNavigationBarColor2(value);
			return;
		} else if (skey == ATTR_FORM_SYSTEM_UI_CONFIG){
		    applySystemUiFlags(value);
		    return;
		} else if(skey.equals("drawerLayout")) {
			if(hasNavigationDrawer()) {
				((KonyForm) konyForm).setDrawerLayoutWidget(drawerLayoutWidget);
			} else {
				throw new LuaError("Error: Can't set drawerLayout without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("drawerWidth")) {
			if(hasNavigationDrawer()) {
				// A null stored width is skipped without error, and so are null color and icon
				// fields below.
				if(drawerWidth != null)
					((KonyForm)konyForm).setDrawerWidth(drawerWidth);
			} else {
				throw new LuaError("Error: Can't set drawerWidth without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("drawerShadowColor")) {

			if(hasNavigationDrawer()) {
				if(drawerShadowColor != null) {
					((KonyForm) konyForm).setDrawerShadowColor(drawerShadowColor);
				}
			} else {
				throw new LuaError("Error: Can't set drawerShadowColor without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("drawerOpenIcon")) {
			if(hasNavigationDrawer()) {
				if(drawerOpenIcon != null) {
					((KonyForm) konyForm).setDrawerOpenIcon(drawerOpenIcon);
				}
			} else {
				throw new LuaError("Error: Can't set drawerOpenIcon without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("drawerClosedIcon")) {
			if(hasNavigationDrawer()) {
				if(drawerClosedIcon != null) {
					((KonyForm) konyForm).setDrawerCloseIcon(drawerClosedIcon);
				}
			} else {
				throw new LuaError("Error: Can't set drawerClosedIcon without having navigationDrawer property on Form object",
						605);
			}
			return;
		} else if(skey.equals("navigationDrawerListeners")) {
			if(value != null && value != LuaNil.nil) {
				((KonyForm) konyForm).setDrawerToggleListener(this.drawerToggleListener);
			}
			return;
		} else if(skey.equals("swipeFromLeftEdgeForWatchFormDismiss")) {
			if(value != null && value != LuaNil.nil) {
				// A null conversion leaves the current setting unchanged.
				Object obj = CommonUtil.getConvertedParamValue(value, 0);
				if(obj != null) {
					((KonyForm) konyForm).setSwipeFromLeftEdgeForFormDismiss((boolean) obj);
				}
			}
			return;
		}  else if(skey.equals(ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS)) {
			Object obj = CommonUtil.getConvertedParamValue(value, 0);
			// A nil or unconvertible value disables the feature and drops the listener.
			if(obj != null && obj != LuaNil.nil) {
				((KonyForm) konyForm).setOnScrollWidgetPositionEnable((boolean)obj, this.scrollPositionListener);
			} else {
				((KonyForm) konyForm).setOnScrollWidgetPositionEnable(false, null);
			}
			return;
		} else if(skey.equals(ATTR_FORM_ENABLE_SYSTEM_GESTURE)){
			applySystemGesture(value);
			return;
		}
	}
}
