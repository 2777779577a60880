package com.solvavo.api.ui;

import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/*
 * This class represents the Kony Form widget
 */
public class LuaForm extends LuaContainer  implements KonyFlexLayout.ScrollEvents{
	
	/**
	 * These keys are non-final and have no initializer here, so they are null until assigned, and
	 * initLuaForm must not run before that.
	 */
	public static String ATTR_FORM_TYPE;
	public static String ATTR_FORM_TITLE;
	public static String ATTR_FORM_NEEDAPPMENU;
	public static String ATTR_FORM_IDLETIMEOUT;
	public static String ATTR_FORM_HEADERS;
	public static String ATTR_FORM_FOOTERS;
	public static String ATTR_FORM_ADDWIDGETS;
	public static String ATTR_FORM_INIT;
	public static String ATTR_FORM_PRESHOW_CALL_BACK;
	public static String ATTR_FORM_POSTSHOW_CALL_BACK;
	public static String ATTR_FORM_ON_HIDE_CALL_BACK;
	public static String ATTR_FORM_ON_DESTROY_CALL_BACK;
	public static String ATTR_FORM_ORIENTATION_CB;
	public static String ATTR_FORM_PRE_ORIENTATION_CB;
	public static String ATTR_FORM_MENU_NORMAL_SKIN;
	public static String ATTR_FORM_MENU_FOCUS_SKIN;
	public static String ATTR_FORM_MENU_ITEMS;
	public static String ATTR_FORM_MENU_ICON;
	public static String ATTR_FORM_INFO;
	public static String ATTR_FORM_DISPLAY_ORIENTATION;
	public static String ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER;
	public static String ATTR_FORM_TITLEBAR;
	public static String ATTR_FORM_TITLEBAR_SKIN;
	public static String ATTR_FORM_MENUPOSITION;
	public static String ATTR_WINDOW_SOFTINPUT_MODE;
	public static String ATTR_FORM_ON_DEVICE_BACK;
	public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;
	public static String ATTR_FORM_RETAIN_SCROLLPOSITION;
	public static String ATTR_FORM_IN_TRANSITION_CONFIG;
	public static String ATTR_FORM_OUT_TRANSITION_CONFIG;
	public static String ATTR_APPLEVEL_WIDGET_CONFIG;
	public static String ATTR_FORM_SCROLL_EVENTS;
	public static String ATTR_FORM_SHOW_ACTIONBAR;
	public static String ATTR_FORM_ON_ACTIONBAR_BACK;
	public static String ATTR_FORM_SHOW_ACTIONBAR_ICON;
	public static String ATTR_FORM_ACTIONBAR_ICON;
	public static String ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON;
	public static String ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG;
	public static String ATTR_FORM_MASTERDATALOAD;
	public static String ATTR_FORM_TRANSACTIONALDATALOAD;
	public static String ATTR_FORM_AUTO_REVERSE_ANIMATION;
	public static String ATTR_FORM_ANIMATION;
	public static String ATTR_FORM_ORIENTATION_MODE;
	public static String ATTR_WIDGET_GLOBAL_HEADERS;
	public static String ATTR_WIDGET_GLOBAL_FOOTERS;
	public static String ATTR_FORM_TITLEBAR_BG_IMAGE;
	public static String ATTR_FORM_NEEDAPPLEVELMENU;
	public static String ATTR_FORM_HEADER_OVERLAP;
	public static String ATTR_FORM_FOOTER_OVERLAP;
	public static String ATTR_FORM_STATIC_HEADER_FOOTER;
	public static String ATTR_FORM_LAYOUT_TYPE;
	public static String ATTR_FORM_SCROLL_DIRECTION;
	public static String ATTR_FORM_ENABLE_SCROLLING;
	public static String ATTR_FORM_CONTENT_OFFSET;
	public static String ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR;
	public static String ATTR_FORM_VERTICAL_SCROLL_INDICATOR;
	public static String ATTR_FORM_PAGING_ENABLED;
	public static String ATTR_FORM_DRAGGING;
	public static String ATTR_FORM_TRACKING;
	public static String ATTR_FORM_DECELERATING;
	public static String ATTR_FORM_CONTENT_SIZE;
	public static String ATTR_FORM_ON_SCROLL_START;
	public static String ATTR_FORM_ON_SCROLL_TOUCH_RELEASED;
	public static String ATTR_FORM_ON_SCROLLING;
	public static String ATTR_FORM_ON_SCROLL_END;
	public static String ATTR_FORM_ON_DECELERATION_STARTED;
	public static String ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS;
	public static String ATTR_FORM_CLIP_BOUNDS;
	public static String ATTR_FORM_ENABLE_SYSTEM_GESTURE;
	/*
	 * attribute to indicate whether to retain the scroll position or not
	 */
	private boolean retainScrollPosition = false;
	
	
	//Layout properties
	private boolean scrollingEnabled;
	/**
	 * Set this before initLuaForm, because it decides which keys are read: 1 and 0 select
	 * different key sets, and any other value reads only the keys shared by all versions.
	 */
	public int formVersion;
	private String formUniqueId ;

	/*
	 * Copies the attributes of the general, layout and platform tables into this form.
	 */
	public void initLuaForm(LuaTable generalTbl,LuaTable layoutTbl,LuaTable platformTbl,int index) {
		Function callFunction = null;
		if (generalTbl != null) {
			// The unique id is taken from the general table before any attribute is copied into
			// this form.
			formUniqueId = getFormUniqueID(generalTbl);
			
			Object value = null;
						
			//General Table Attributes
			
			//(ATTR_FORM_ID)
			super.setTable(LuaWidget.ATTR_WIDGET_ID, generalTbl.getTable(ATTR_WIDGET_ID));
			
			//(ATTR_APP_NAME)
			value = generalTbl.getTable(ATTR_APP_NAME);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_APP_NAME, value);
			}
			
			//(ATTR_FORM_INFO)
			value = generalTbl.getTable(ATTR_FORM_INFO);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_INFO, value);
			}
			
			//(FORM TYPE)
			value = generalTbl.getTable(ATTR_FORM_TYPE);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_TYPE, value);
			}
			
			// FORM TITLE
			value = generalTbl.getTable(ATTR_FORM_TITLE);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_TITLE, value);
			}
			
			// SKIN
			value = generalTbl.getTable(ATTR_WIDGET_SKIN);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_SKIN, value);
			}

			//addWidgets
			value = generalTbl.getTable(ATTR_FORM_ADDWIDGETS);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ADDWIDGETS, value);
			}

			//Menu items
			value = generalTbl.getTable(ATTR_FORM_MENU_NORMAL_SKIN);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENU_NORMAL_SKIN, value);
			}
			value = generalTbl.getTable(ATTR_FORM_MENU_FOCUS_SKIN);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENU_FOCUS_SKIN, value);
			}
			value = generalTbl.getTable(ATTR_FORM_MENU_ITEMS);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENU_ITEMS, value);
			}
			value = generalTbl.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
			}
			
			// enable
			value = generalTbl.getTable(ATTR_WIDGET_ENABLE);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ENABLE, value);
			}
			
			// Only version 1 forms read these keys from the general table. Version 0 takes the
			// same targets from legacy keys in the version 0 branch below, and any other version
			// gets neither set.
			if(formVersion == 1){
				value = generalTbl.getTable(ATTR_FORM_IDLETIMEOUT);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_IDLETIMEOUT, value);
				}			
				value = generalTbl.getTable(ATTR_FORM_NEEDAPPMENU);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_NEEDAPPMENU, value);
				}			
				value = generalTbl.getTable(ATTR_FORM_HEADERS);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_HEADERS, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_FOOTERS);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_FOOTERS, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_INIT);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_INIT, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_PRE_ORIENTATION_CB);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_PRE_ORIENTATION_CB, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_ORIENTATION_CB);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_ORIENTATION_CB, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_ON_HIDE_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_ON_HIDE_CALL_BACK, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_ON_DESTROY_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_ON_DESTROY_CALL_BACK, value);
				}				
				value = generalTbl.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_PRESHOW_CALL_BACK, value);
					// A non-nil preShow value must be a Function, or this cast throws
					// ClassCastException after the table has already been written.
					preShowFunction = (value != LuaNil.nil)?(Function)value:null;
				}				
				value = generalTbl.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_POSTSHOW_CALL_BACK, value);
					postShowFunction = (value != LuaNil.nil)?(Function)value:null;
				}	
				
				value = generalTbl.getTable(ATTR_FORM_LAYOUT_TYPE);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_LAYOUT_TYPE, value);
				}
				
				//ENABLE SCROLLING
				
				value = generalTbl.getTable(ATTR_FORM_ENABLE_SCROLLING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ENABLE_SCROLLING, value);
					// A null conversion result leaves scrollingEnabled at its previous value,
					// which is false on a new form, while the raw value is still stored in the
					// table.
					Boolean boolVal = (Boolean)CommonUtil.getConvertedParamValue(value, 0);
					if(boolVal != null){
						scrollingEnabled = boolVal;
					}
				}
				
				//SCROLLDIRECTION
				value = generalTbl.getTable(ATTR_FORM_SCROLL_DIRECTION);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_SCROLL_DIRECTION, value);
				}
				//Content offset
				value = generalTbl.getTable(ATTR_FORM_CONTENT_OFFSET);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_CONTENT_OFFSET, value);
				}
				//Horizontal scroll indiactor
				value = generalTbl.getTable(ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_HORIZONTAL_SCROLL_INDICATOR, value);
				}
				//Vertical scroll indicator
				value = generalTbl.getTable(ATTR_FORM_VERTICAL_SCROLL_INDICATOR);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_VERTICAL_SCROLL_INDICATOR, value);
				}
				//Paging enabled
				value = generalTbl.getTable(ATTR_FORM_PAGING_ENABLED);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_PAGING_ENABLED, value);
				}
				//dragging
				value = generalTbl.getTable(ATTR_FORM_DRAGGING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_DRAGGING, value);
				}
				//tracking
				value = generalTbl.getTable(ATTR_FORM_TRACKING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_TRACKING, value);
				}			
				//decelerating			
				value = generalTbl.getTable(ATTR_FORM_DECELERATING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_DECELERATING, value);
				}			
				//content size
				value = generalTbl.getTable(ATTR_FORM_CONTENT_SIZE);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_CONTENT_SIZE, value);
				}			
				//onScrollStart			
				value = generalTbl.getTable(ATTR_FORM_ON_SCROLL_START);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_SCROLL_START, value);
				}
				//onScrollTouchReleased
				value = generalTbl.getTable(ATTR_FORM_ON_SCROLL_TOUCH_RELEASED);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_SCROLL_TOUCH_RELEASED, value);
				}
				//onScrolling
				value = generalTbl.getTable(ATTR_FORM_ON_SCROLLING);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_SCROLLING, value);
				}
				//onScrollEnd
				value = generalTbl.getTable(ATTR_FORM_ON_SCROLL_END);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_SCROLL_END, value);
				}
				//onDecelerationStarted
				value = generalTbl.getTable(ATTR_FORM_ON_DECELERATION_STARTED);
				if(value != LuaNil.nil){
					super.setTable(ATTR_FORM_ON_DECELERATION_STARTED, value);
				}
				// The touch callbacks use literal key names and are read only for version 1 forms.
				value = generalTbl.getTable("onTouchStart");
				if (value != LuaNil.nil) {
					super.setTable("onTouchStart", value);
				}
				value = generalTbl.getTable("onTouchMove");
				if (value != LuaNil.nil) {
					super.setTable("onTouchMove", value);
				}
				value = generalTbl
						.getTable("onTouchEnd");
				if (value != LuaNil.nil) {
					super.setTable("onTouchEnd", value);
				}
			}
								
        //scroll touch effect for sub widgets
        value = generalTbl.getTable(ATTR_FORM_SCROLL_EVENTS);
        if (value != LuaNil.nil) {
            super.setTable(ATTR_FORM_SCROLL_EVENTS, value);
        }
        
        //on scroll widget position for sub widgets
		value = generalTbl.getTable(ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS);
		if (value != LuaNil.nil) {
			super.setTable(
					ATTR_FORM_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS,
					value);
		}

        // system gestures
        
        value = generalTbl.getTable(ATTR_FORM_ENABLE_SYSTEM_GESTURE);
        
        if (value != LuaNil.nil) {
            super.setTable(ATTR_FORM_ENABLE_SYSTEM_GESTURE, value);
        }
        
        //RESPONSIVE LAYOUT GUTTER 
        
		value = generalTbl.getTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX);
		if (value != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX, value);
		}

		value = generalTbl.getTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY);
		if (value != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY, value);
		}
		
		// This runs for every form version, so a version 1 form stores the layout type twice. Only
		// this pass sets layoutType: the converted Double is truncated toward zero, so 2.7 becomes
		// 2, and a null result leaves layoutType unchanged.
		value = generalTbl.getTable(ATTR_FORM_LAYOUT_TYPE);
		if(value != LuaNil.nil){
			super.setTable(ATTR_FORM_LAYOUT_TYPE, value);
			Double doubleValue = (Double)CommonUtil.getConvertedParamValue(value, 1);
			if(doubleValue != null){
				this.layoutType = doubleValue.intValue(); 
			}
		}

		// clip bounds are read back from this form's own table
		Object clipBounds;
	    // This writes back the value the form already holds and reads nothing from the general
	    // table.
	    if((clipBounds = super.getTable(ATTR_FORM_CLIP_BOUNDS)) != LuaNil.nil){
	        super.setTable(ATTR_FORM_CLIP_BOUNDS, clipBounds);
	    }
		}	
		
	/*
	 * Layout Table Attributes
	 */
		if (layoutTbl != null) {
			Object value = null;
			// Display orientation and pixel padding come from the layout table only for version 1.
			// Version 0 reads orientation from the layout table in its own branch below, and
			// padding is read for every version.
			if(formVersion == 1){
				value = layoutTbl.getTable(ATTR_FORM_DISPLAY_ORIENTATION);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_DISPLAY_ORIENTATION, value);
				}
				value = layoutTbl.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
				}
			}
			value = layoutTbl.getTable(ATTR_WIDGET_PADDING);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING, value);
			}
		}
		
	/**
	 * PLATFORM Table Attributes
	 */
		if (platformTbl != null) {
			Object value = null;
			// Title Bar
			value = platformTbl.getTable(ATTR_FORM_TITLEBAR);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_TITLEBAR, value);
			}

			// Title Bar skin
			value = platformTbl.getTable(ATTR_FORM_TITLEBAR_SKIN);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_TITLEBAR_SKIN, value);
			}

			// menu position
			value = platformTbl.getTable(ATTR_FORM_MENUPOSITION);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENUPOSITION, value);
			}

			// windowSoftInputMode
			value = platformTbl.getTable(ATTR_WINDOW_SOFTINPUT_MODE);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_WINDOW_SOFTINPUT_MODE, value);
			}

			// onDeviceBack
			value = platformTbl.getTable(ATTR_FORM_ON_DEVICE_BACK);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ON_DEVICE_BACK, value);
			}

			// onDeviceMenu
			value = platformTbl.getTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK, value);
			}
			
			// actionbar show
			value = platformTbl.getTable(ATTR_FORM_SHOW_ACTIONBAR);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_SHOW_ACTIONBAR, value);
			}
			
			// onBack action bar callback
						value = platformTbl.getTable(ATTR_FORM_ON_ACTIONBAR_BACK);
						if (value != LuaNil.nil) {
							super.setTable(ATTR_FORM_ON_ACTIONBAR_BACK, value);
						}
			//show action bar icon
			value = platformTbl.getTable(ATTR_FORM_SHOW_ACTIONBAR_ICON);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_SHOW_ACTIONBAR_ICON, value);
			}
			
			//menu icon
			value = platformTbl.getTable(ATTR_FORM_MENU_ICON);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_MENU_ICON, value);
			}
			
			//action bar icon
			value = platformTbl.getTable(ATTR_FORM_ACTIONBAR_ICON);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ACTIONBAR_ICON, value);
			}
			
//			action bar back button icon
			value = platformTbl.getTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON, value);
			}
//			action bar back button icon config
			value = platformTbl.getTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_ACTIONBAR_BACK_BUTTON_ICON_CONFIG, value);
			}
			value = platformTbl.getTable(ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_DISPLAY_ORIENTATION_CLASSIFIER, value);
			}

		}

		// Version-specific platform keys are handled here, after the keys shared by all versions.
		if (formVersion == 1) {
			/*
			 * PLATFORM Table Attributes
			 */
			if (platformTbl != null) {
				Object value = null;

				// retain scroll position
				value = platformTbl.getTable(ATTR_FORM_RETAIN_SCROLLPOSITION);
				if (value != LuaNil.nil) {
					// The field is set before the table, so a value that is not a Boolean throws
					// here and neither the field nor the table is updated.
					retainScrollPosition = (Boolean) value;
					super.setTable(ATTR_FORM_RETAIN_SCROLLPOSITION, value);
				}

				// in transition config
				value = platformTbl.getTable(ATTR_FORM_IN_TRANSITION_CONFIG);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_IN_TRANSITION_CONFIG, value);
				}
				
				//app level widget config
				value = platformTbl.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_APPLEVEL_WIDGET_CONFIG, value);
				}

				// out transition config
				value = platformTbl.getTable(ATTR_FORM_OUT_TRANSITION_CONFIG);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_OUT_TRANSITION_CONFIG, value);
				}
				
				//header overlap
					value = platformTbl.getTable(ATTR_FORM_HEADER_OVERLAP);
					if (value != LuaNil.nil) {
						super.setTable(ATTR_FORM_HEADER_OVERLAP, value);
					}
					
					//footer overlap
					value = platformTbl.getTable(ATTR_FORM_FOOTER_OVERLAP);
					if (value != LuaNil.nil) {
						super.setTable(ATTR_FORM_FOOTER_OVERLAP, value);
					}
					
					//static header footer flag
					value = platformTbl.getTable(ATTR_FORM_STATIC_HEADER_FOOTER);
					if (value != LuaNil.nil) {
						super.setTable(ATTR_FORM_STATIC_HEADER_FOOTER, value);
					}
					
				value = platformTbl.getTable("navigationDrawer");
				if (value != LuaNil.nil) {
					super.setTable("navigationDrawer",value);
				}

				// Unlike the other keys, an absent listener entry is written as null instead of
				// being skipped, so every version 1 form with a platform table writes this key.
				value = platformTbl.getTable("navigationDrawerListeners");
				if (value != LuaNil.nil) {
					super.setTable("navigationDrawerListeners",value);
				}
				else{
					super.setTable("navigationDrawerListeners",null);
				}

				// swipeFromLeftEdgeForWatchFormDismiss
				value = platformTbl.getTable("swipeFromLeftEdgeForWatchFormDismiss");
				if (value != LuaNil.nil) {
					super.setTable("swipeFromLeftEdgeForWatchFormDismiss", value);
				}

			}

		} else if (formVersion == 0) {
			/**
			 * cfg (General Table Attributes + layout (Layout Table Attributes)
			 */
			if (generalTbl != null) {
				// The version 0 keys are copied without a nil check, so absent entries are written
				// as nil. Legacy names are mapped onto the newer keys here, for example
				// masterDataLoad becomes the init callback.
				super.setTable(ATTR_FORM_DISPLAY_ORIENTATION, generalTbl.getTable(ATTR_FORM_ORIENTATION_MODE));
				super.setTable(ATTR_FORM_INIT, generalTbl.getTable(ATTR_FORM_MASTERDATALOAD));
				super.setTable(ATTR_FORM_TRANSACTIONALDATALOAD, generalTbl.getTable(ATTR_FORM_TRANSACTIONALDATALOAD));
			}
			if (layoutTbl != null) {
				super.setTable(ATTR_WIDGET_MARGIN, layoutTbl.getTable(ATTR_WIDGET_MARGIN));
				// This writes display orientation a second time, so when a layout table is present
				// its value replaces the orientation mode set from the general table.
				super.setTable(ATTR_FORM_DISPLAY_ORIENTATION, layoutTbl.getTable(ATTR_FORM_DISPLAY_ORIENTATION));
			}

			// PLATFORM Table Attributes
			if (platformTbl != null) {
				super.setTable(ATTR_FORM_TITLEBAR_BG_IMAGE, platformTbl.getTable(ATTR_FORM_TITLEBAR_BG_IMAGE));
				// The legacy needAppLevelMenu and global header and footer keys are stored under
				// the keys the version 1 path uses, so later readers see one set of names.
				super.setTable(ATTR_FORM_NEEDAPPMENU, platformTbl.getTable(ATTR_FORM_NEEDAPPLEVELMENU));
				super.setTable(ATTR_FORM_PRE_ORIENTATION_CB, platformTbl.getTable(ATTR_FORM_PRE_ORIENTATION_CB));
				super.setTable(ATTR_FORM_ORIENTATION_CB, platformTbl.getTable(ATTR_FORM_ORIENTATION_CB));

				// timout
				super.setTable(ATTR_FORM_IDLETIMEOUT, platformTbl.getTable(ATTR_FORM_IDLETIMEOUT));
				super.setTable(ATTR_FORM_ON_HIDE_CALL_BACK, platformTbl.getTable(ATTR_FORM_ON_HIDE_CALL_BACK));

				// animation
				super.setTable(ATTR_FORM_ANIMATION, platformTbl.getTable(ATTR_FORM_ANIMATION));

				// header
				super.setTable(ATTR_FORM_HEADERS, platformTbl.getTable(ATTR_WIDGET_GLOBAL_HEADERS));
				// footer
				super.setTable(ATTR_FORM_FOOTERS, platformTbl.getTable(ATTR_WIDGET_GLOBAL_FOOTERS));

				// preshowCallback
				Object value = platformTbl.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_PRESHOW_CALL_BACK, value);
					// As in the version 1 path, a non-nil value must be a Function.
					preShowFunction = (value != LuaNil.nil)?(Function)value:null;
				}

				// postshowCallback
				value = platformTbl.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
				// The ternary only applies when the value is non-nil, so a non-Function value
				// throws here as well.
				if (value != LuaNil.nil) {
					super.setTable(ATTR_FORM_POSTSHOW_CALL_BACK, value);
					postShowFunction = (value != LuaNil.nil)?(Function)value:callFunction;
				}

			}

		}

		/*
		 * Platform Table Attribtues
		 */
		if (platformTbl != null) {
			// Auto-reverse animation is read for every version, after the version branches.
			Object value = platformTbl.getTable(ATTR_FORM_AUTO_REVERSE_ANIMATION);
			if (value != LuaNil.nil) {
				super.setTable(ATTR_FORM_AUTO_REVERSE_ANIMATION, value);
			}		
			if (platformTbl != null) {
				// The whole platform table is also stored as one entry after the single keys have
				// been copied out of it.
				super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, platformTbl);
			}
		}
		
		
		
	}
}
