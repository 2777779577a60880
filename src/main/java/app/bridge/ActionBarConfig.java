/*
 * Keeps one shared action bar and a lazily built title view as static state, and applies script
 * requests for the title, icons, visibility, overflow icon and home button to that bar. A caller
 * is expected to pass the bar with setActionBar and switch the feature on with setEnabled before
 * using the setters. While enabled is false, most setters return without effect, and setTitle2
 * sets the activity title instead. reset drops both the bar and the cached title view. Overflow
 * icon changes are coordinated with AppMenuManager through the icon name it stores.
 */
package app.bridge;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.util.CommonUtil;

import java.lang.reflect.Method;
import java.util.Properties;

public class ActionBarConfig {

	/**
	 * The setters check this flag first; it is public, so it can also be written directly instead
	 * of through setEnabled.
	 */
	public static boolean enabled = false;

	private static ActionBar actionBar = null;
	/**
	 * Built on the first skinned setTitle2 call and reused by later calls until reset clears it.
	 */
	private static TextView titleView = null;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void setActionBar(ActionBar actionBar) {
		ActionBarConfig.actionBar = actionBar;
	}

	public static void reset() {
		actionBar = null;
		titleView = null;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setBackgroundSkin(Drawable skin){
		if(!enabled) {
			return;
		}
		actionBar.setBackgroundDrawable(skin);
	}

	/**
	 * Without a skin, the platform title is shown. With a skin, the platform title is hidden and
	 * the skinned TextView is installed as the custom view, so moving between the two modes flips
	 * both display flags.
	 */
	public static void setTitle2(String textString, KonySkin skin){
		if(!enabled) {
			KonyMain.getActivityContext().setTitle(textString);
			return;
		}
		if(skin != null){
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			if(titleView == null){
				// Created from the current activity context, so after reset the next skinned call
				// builds a new view.
				titleView = new TextView(KonyMain.getActivityContext());
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
				titleView.setLayoutParams(params);
			}
			titleView.setText(textString);
			skin.applyTo(titleView);
			actionBar.setCustomView(titleView);
		}
		else{
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			KonyMain.getActivityContext().setTitle(textString);
		}
	}

    public static String getAppMenuIcon(){
        Properties applicationProperties = CommonUtil.loadProperties("application.properties");
        String appMenuIcon;
        // The properties file is read again on each call, and null is returned when the key is
        // absent.
        if (applicationProperties.getProperty("appMenuIcon") != null) {
            appMenuIcon = applicationProperties.getProperty("appMenuIcon").toString();
        } else { //appMenuIcon is not configured in the properties file
            appMenuIcon = null;
        }
        return appMenuIcon;
    }
	
	public static void setHomeButtonEnabled(boolean enabled){
		if(!ActionBarConfig.enabled) {
			return;
		}
		if(actionBar != null)
			actionBar.setDisplayShowHomeEnabled(enabled);
		else
			KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
	}

	public static void setIcon(String iconName){
		// Does nothing for a null name, a name with no matching drawable, or an API level below
		// 14.
		if(!enabled || iconName == null)return;
		Drawable iconDrawable = KonyMain.getActivityContext().getDrawableByName(iconName);
		if(KonyMain.apiLevel >= 14 && iconDrawable != null) {
			// Called through reflection; any failure, including a missing method, is swallowed and
			// the icon stays as it was.
			try {
				Method m = actionBar.getClass().getMethod("setIcon", Drawable.class);
				m.invoke(actionBar, iconDrawable);
			} catch (Exception e) {}
		}
	}


	public static void setHomeAsUpIcon(String iconName){
		if(!enabled)return;
		// A non-empty name is looked up as a drawable and applied only when it is found on API 14
		// or higher.
		if(iconName != null && iconName.length() > 0){
			Drawable iconDrawable = KonyMain.getActivityContext().getDrawableByName(iconName);
			if(KonyMain.apiLevel >= 14 && iconDrawable != null) {
				try {
					Method m = actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class);
					m.invoke(actionBar, iconDrawable);
				} catch (Exception e) {}	
			}
		}
		else{
			Drawable iconDrawable = KonyMain.getActivityContext().getDrawableByName(iconName);
			if(KonyMain.apiLevel >= 14 && iconDrawable == null){
				try {
					Method m = actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class);
					m.invoke(actionBar, iconDrawable);
				} catch (Exception e) {}
			}
		}
	}

	public static void setHomeContentDescription(String description){
		if(!enabled)return;
		// A null description is replaced by an empty string.
		if(description != null)
			actionBar.setHomeActionContentDescription(description);
		else
			actionBar.setHomeActionContentDescription("");
	}

	public static void setVisible(boolean visible){
		if(!enabled)return;
		// show and hide are called only when the current state differs from the requested one.
		if(visible){
			if(!actionBar.isShowing()){
				actionBar.show();
			}
		}
		else{
			if(actionBar.isShowing()){
				actionBar.hide();
			}
		}
	}

	public static void setHomeAsUpEnabled(boolean enabled){
		if(!ActionBarConfig.enabled) {
			return;
		}
		if(actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		else
			KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
	}
	
	public static int getActionBarHeight(){
		 // Resolves the actionBarSize attribute by name within the app package and reads it from
		 // the activity theme; -1 is returned when it yields no dimension.
		 int[] abSzAttr = new int[] { KonyMain.getAppContext().getResources().getIdentifier("actionBarSize", "attr",KonyMain.getAppContext().getPackageName()) };
		 TypedArray a = KonyMain.getActivityContext().obtainStyledAttributes(abSzAttr);
		 int actionBarHeight = a.getDimensionPixelSize(0, -1);
		 // The TypedArray must be recycled once the value has been read.
		 a.recycle();
		 return actionBarHeight;
	}

	/**
	 * Acts only on API 23 or higher, while enabled, and when an activity context exists. For form
	 * navigation, the given name is applied directly. Otherwise the app menu icon is applied, and
	 * when no icon is configured the saved overflow icon is restored.
	 */
	public static void applyOverflowIcon(boolean formNavigation, String param){
		if (KonyMain.apiLevel >= 23 && ActionBarConfig.enabled == true && KonyMain.getActContext() != null) {
				Toolbar toolbarRef = KonyMain.getActContext().getToolbar();
				if (formNavigation) {
					setOverflowIcon(param);
				} else {
					String appMenuIcon = AppMenuManager.getMenuIcon();
					if (appMenuIcon != null) {
						// Skips reapplying the icon: if appliedMenuIconName already equals this
						// name, nothing is set.
						if (!appMenuIcon.equals(AppMenuManager.appliedMenuIconName)) {
							setOverflowIcon(appMenuIcon);
						}
					} else {
						// No menu icon configured: restore the saved overflow icon.
						Drawable overflowIcon = AppMenuManager.savedOverflowIcon;
						// Clearing the name after the restore lets a later configured icon be
						// applied again, even if it matches the one applied before.
						if (overflowIcon != null) {
							toolbarRef.setOverflowIcon(overflowIcon);
							// clear the stored icon name
							AppMenuManager.appliedMenuIconName = null;
						}
					}
				}
			}
		
	}

	/**
	 * The name is recorded after the drawable is set so that applyOverflowIcon can recognise an
	 * icon that is already applied.
	 */
	private static void setOverflowIcon(String param){
		Toolbar toolbarRef = KonyMain.getActContext().getToolbar();
		Drawable appMenuIcon = KonyMain.getActivityContext().getDrawableByName(param);
		toolbarRef.setOverflowIcon(appMenuIcon);
		// remember which icon is applied
		AppMenuManager.appliedMenuIconName = param;
	}

}
