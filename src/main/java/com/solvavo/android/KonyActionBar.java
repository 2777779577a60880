/*
 * Keeps process-wide static state for the activity's action bar: an enable flag, the ActionBar
 * instance, and a reused title TextView. Each setter does nothing unless the flag is set, and most
 * of them then use the stored ActionBar directly, so setEnableActionBar and setActionBar come
 * first. Icons are looked up by resource name through the activity context's getResourceDrawable,
 * and two ActionBar methods are called by reflection with any failure ignored. The app-menu
 * overflow icon is tracked in LuaAppMenu.currentAppMenuIcon so that an unchanged icon is not
 * applied again.
 */
package com.solvavo.android;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBar.LayoutParams;
import androidx.appcompat.widget.Toolbar;

import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaAppMenu;
import com.solvavo.api.util.CommonUtil;

import java.lang.reflect.Method;
import java.util.Properties;

public class KonyActionBar {
	private final static String TAG = "KonyActionBar";
	/**
	 * Gates every setter below and is public, so it can be set directly as well as through
	 * setEnableActionBar.
	 */
	public static boolean enableActionBar = false;
	private static ActionBar actionBar = null;
	/**
	 * Created lazily by setActionBarTitle and reused by later calls until cleanup clears it.
	 */
	private static TextView titleView = null;
	public static String iconName = null;
	
	/**
	 * The enable flag is left unchanged, so setActionBar must be called again before an enabled
	 * setter runs.
	 */
	public static void cleanup() {
		actionBar = null;
		titleView = null;
	}
	
	public static int getActionBarHeight() {
		int height = -1;
		// Looks up the actionBarSize theme attribute by name in the app's own package; the value
		// is then read from the current activity's theme.
		int[] attr = new int[]{KonyMain.getAppContext().getResources().getIdentifier( "actionBarSize", "attr", KonyMain.getAppContext().getPackageName())};
		TypedArray values = KonyMain.getActivityContext().obtainStyledAttributes(attr);
		// Gives -1 when the theme has no dimension for this attribute.
		height = values.getDimensionPixelSize(0, -1);
		values.recycle();
		return height;
	}
	
	//This reads appMenuIcon value from application.properties files
	public static String getMenuIcon() {
		String menuIcon = null;
		Properties properties  = CommonUtil.loadAssetProperties("application.properties");
		// Gives null when the key is absent from the properties.
		if(properties.getProperty("appMenuIcon") != null) {
			menuIcon = properties.getProperty("appMenuIcon").toString();
		}
		return menuIcon;
	}
	
	public static boolean isActionBarEnabled() {
		return enableActionBar;
	}
	
	public static void setActionBar(ActionBar actionBar) {
		KonyActionBar.actionBar = actionBar;
	}
	
	public static void setActionBarBackButtonAccessibilityHint(String navToForm) {
		if (enableActionBar == true) {
			if (navToForm != null) {
				actionBar.setHomeActionContentDescription(navToForm);
			} else {
				// A null hint becomes an empty string, which clears any earlier description.
				actionBar.setHomeActionContentDescription("");
			}
		}
	}
	
	public static void setActionBarIcon(String iconName) {
		if (enableActionBar) {
			if( iconName != null ) {
				Drawable drawable  = KonyMain.getActivityContext().getResourceDrawable(iconName);
				// The icon changes only on API 14 or later and when the resource was found;
				// otherwise the current icon stays.
				if ( KonyMain.mSDKVersion >= 14 && drawable != null ) {
					try {
						Method method;
						method  =  actionBar.getClass().getMethod("setIcon", Drawable.class);
						method.invoke(actionBar, drawable);
					} catch (Exception e) {
					}
				}
			}
		}			
	}
	
	public static void setActionBarSkin(Drawable skin) {
		if (enableActionBar) {
			actionBar.setBackgroundDrawable(skin);
		}
	}
	
	public static void setActionBarTitle(String text, KonySkin konySkin) {
		if (enableActionBar == true) {
			// With a skin, the built-in title is hidden and the text goes into the custom TextView
			// so the skin can style it. The early return skips setting the activity title.
			if (konySkin != null) {
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				if (titleView == null) {
					titleView = new TextView(KonyMain.getActivityContext()); 
					titleView.setGravity(Gravity.CENTER_VERTICAL);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					titleView.setLayoutParams(params);
				}
				titleView.setText(text);
				konySkin.applySkin(titleView);
				actionBar.setCustomView(titleView);
				return;
			} else {
				// With no skin, the built-in title is restored. When the bar is disabled, only the
				// activity title below is set.
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
			}
		}
		KonyMain.getActivityContext().setTitle(text);
	}
	
	public static void setActionBarUpIcon(boolean enable) {
		if (enableActionBar) {
			if(actionBar != null){
				actionBar.setDisplayHomeAsUpEnabled(enable);
			}else{
				KonyApplication.getKonyLoggerInstance().log(0, TAG, "actionBar is null");
			}
		}
	}
	
	public static void setAppMenuIcon(boolean global, String menuIcon) {
		// Runs only on API 23 or later, with the bar enabled and an activity present.
		if( (KonyMain.mSDKVersion >= 23) && enableActionBar && KonyMain.getActContext() != null ) {
			Toolbar toolbar = KonyMain.getActContext().getKonyActionBar();
			// A global call always applies the given icon. Otherwise the form's icon is applied
			// only if it differs from the current one. Example: current "menu_a" and form "menu_a"
			// means no change; form "menu_b" is applied and becomes the current icon.
			if(global == true) {
				applyAppMenuIcon(menuIcon);
			} else {
				String formMenuIcon = LuaAppMenu.getMenuIcon();
				if(formMenuIcon != null) {
					if(!formMenuIcon.equals(LuaAppMenu.currentAppMenuIcon)) {
						applyAppMenuIcon(formMenuIcon);
					}
				} else {
					// With no form icon, the default is restored and current is cleared, so a
					// later form icon differs from null and gets applied.
					if(LuaAppMenu.defaultAppMenuIcon != null) {
						toolbar.setOverflowIcon(LuaAppMenu.defaultAppMenuIcon);
						LuaAppMenu.currentAppMenuIcon = null;
					}
				}
			}
		}
	}
	
	public static void setEnableActionBar(boolean enable) {
		enableActionBar = enable;		
	}
	
	public static void setHomeAsUpIndicator(String iconName) {
		if (enableActionBar) {
			// An empty name such as "" takes the same path as null.
			if (iconName != null && iconName.length() > 0) {
				Drawable drawable  = KonyMain.getActivityContext().getResourceDrawable(iconName);
				if ( KonyMain.mSDKVersion >= 14 && drawable != null ) {
					try {
						Method method;
						method  =  actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class);
						method.invoke(actionBar, drawable);
					} catch (Exception e) {
					}
				}				
			} else {
				// A missing or empty name passes a null drawable, restoring the default indicator
				Drawable drawable  = KonyMain.getActivityContext().getResourceDrawable(iconName);
				if ( KonyMain.mSDKVersion >= 14 && drawable == null ) {
					try {
						Method method;
						method  =  actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class);
						method.invoke(actionBar, drawable);
					} catch (Exception e) {
					}
				}	
			}
		}
	}
	
	public static void showActionBar(boolean enableShow) {
		if (enableActionBar == true) {
			if (enableShow == true) {
				// The isShowing checks make repeated show or hide calls no-ops.
				if (actionBar.isShowing() == false) {
					actionBar.show();
				}
			} else {
				if (actionBar.isShowing() == true) {
					actionBar.hide();
				}
			}
		}
	}
	
	public static void showActionBarIcon(boolean enble) {
		if (enableActionBar) {
			if(actionBar != null){
				actionBar.setDisplayShowHomeEnabled(enble);
			}else{
				KonyApplication.getKonyLoggerInstance().log(0, TAG, "actionBar is null");
			}		
		}
	}
	
	/**
	 * Records menuIcon as current after setting it; setAppMenuIcon compares later form icons
	 * against this value.
	 */
	private static void applyAppMenuIcon(String menuIcon) {
		Toolbar toolbar = KonyMain.getActContext().getKonyActionBar();
		Drawable drawable = KonyMain.getActivityContext().getResourceDrawable(menuIcon);
		toolbar.setOverflowIcon(drawable);
		LuaAppMenu.currentAppMenuIcon = menuIcon;
	}
}
