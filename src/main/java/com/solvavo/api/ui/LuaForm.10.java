package com.solvavo.api.ui;

import android.os.Build;
import android.view.View;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
	public static String ATTR_FORM_TITLE;
	public static String ATTR_FORM_NEEDAPPMENU;
	public static String ATTR_FORM_HEADERS;
	public static String ATTR_FORM_FOOTERS;
	public static String ATTR_FORM_INIT;
	public static String ATTR_FORM_DISPLAY_ORIENTATION;
	public static String ATTR_FORM_MENUPOSITION;
	public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;
	public static String ATTR_FORM_IN_TRANSITION_CONFIG;
	public static String ATTR_FORM_OUT_TRANSITION_CONFIG;
	public static String ATTR_FORM_MASTERDATALOAD;
	public static String ATTR_FORM_AUTO_REVERSE_ANIMATION;
	public static String ATTR_FORM_ANIMATION;
	public static String ATTR_FORM_ORIENTATION_MODE;
	public static String ATTR_WIDGET_GLOBAL_HEADERS;
	public static String ATTR_WIDGET_GLOBAL_FOOTERS;
	public static String ATTR_FORM_NEEDAPPLEVELMENU;
	public static String ATTR_FORM_ENABLE_SCROLLING;
	public static String ATTR_FORM_CONTENT_SIZE_MEASURED;
	public static String ATTR_FORM_CONTENT_MEASURED_WIDTH;
	public static String ATTR_FORM_CONTENT_MEASURED_HEIGHT;

	public static int FORM_STATE_CREATED;

	private boolean layoutDone;
	private boolean hasWebWidget;
	public KonyForm konyForm;
	private Vector<LuaContainer> segmentHeaders;
	private Vector<LuaContainer> segmentFooters;
	public int formState = LuaForm.FORM_STATE_CREATED;
	public long entryTime = -1L;
	public Vector<LuaWidget> childWidgets = new Vector<>(10);
	public Vector<LuaWidget> headerWidgets = new Vector<>(10);
	public Vector<LuaWidget> bottomLevelWidgets = new Vector<>(10);
	public Vector<LuaWidget> formHeaderWidgets = new Vector<>(10);
	public Vector<LuaWidget> bottomWidgets = new Vector<>(10);
	public Vector<LuaFlexLayout> flexLayouts = new Vector<>(10);
	
	private int searchBoxCount = 0;
	private boolean cameraActive = false;
	private Object[] formArgs;
	private LuaWidget focusedWidget;
	
	private boolean scrollingEnabled;
	private LuaWidget drawerLayoutWidget;
	private String drawerWidth;
	private String drawerShadowColor;
	private String drawerOpenIcon;
	private String drawerClosedIcon;
	private float formHeight;
	public int formVersion;
    
    public synchronized void destroy(){
        raiseOnDestroyCallback();
    	// The id and app name are read before the map is cleared, so the form can still be
    	// identified and looked up after destruction.
    	Object id = super.getTable(ATTR_WIDGET_ID);
    	Object appName = super.getTable(ATTR_APP_NAME);
    	//Clear the table so that the references are released. The id and app name are restored afterwards.
    	if(map != null){
    		map.clear();
    	}

    	// When creation arguments were kept, reapplying them restores every attribute, including
    	// id and app name. Otherwise only those two are put back.
    	if(formArgs != null) {
			applyFormAttributes(formArgs);
		} else {
			super.setTable(ATTR_WIDGET_ID, id);
			super.setTable(ATTR_APP_NAME, appName);
		}
    	searchBoxCount = 0;
    	cleanup();
    	for(LuaWidget widget : childWidgets){
    		if(widget instanceof LuaFlexLayout){
    			((LuaFlexLayout)widget).destroy();
    		} else if(widget instanceof KonyUserWidget){
    			((KonyUserWidget)widget).destroy();
    		} else if(widget instanceof LuaCalendar){
    			((LuaCalendar)widget).destroy();
    		} else if(widget instanceof LuaMap){
    			((LuaMap)widget).destroy();
    		} else if(widget instanceof LuaRecyclerSegUI){
    			((LuaRecyclerSegUI)widget).destroy();
    		} else if(widget instanceof LuaSegUI2){
    			((LuaSegUI2)widget).destroy();
    		}
    	}
        
        flexLayouts.clear();
        childWidgets.clear();
        formHeaderWidgets.clear();
        bottomWidgets.clear();
        if(segmentHeaders != null){
        	segmentHeaders.clear();
        }
        if(segmentFooters != null){
        	segmentFooters.clear();
        }
        // Back in the created state, getChildWidget, getChildWidgets, getProperties and
        // getProperty return null, and the next getTable call builds the form again.
        formState = FORM_STATE_CREATED;
        layoutDone = false;
        removeAllFormHeightChangedListeners();
        clearTransientState();
    }
    
    public void displayForm(){
    	postShowLuaForm(false);
    }
    
    public void forceLayout(){
    	// The state is checked again inside the runnable because the form may leave the restore
    	// state before the posted task runs.
    	if(widgetState == KONY_WIDGET_RESTORE){
    		konyForm.post(new Runnable() {
    				@Override
    				public void run(){
    					if(widgetState == KONY_WIDGET_RESTORE){
    						konyForm.refreshLayout();
    					}
    				}
    			});
    	}
    }

	@Override
	public String getAccessibilityText(LuaTable guiObject){
		String hintOrLabel = "";
		if(guiObject == null){
			return hintOrLabel;
		}
		Object val =guiObject.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_HINT);
		// The hint takes precedence over the label. If neither is set, the result is an empty
		// string.
		if((val != LuaNil.nil)){
			hintOrLabel += (String) val;
		}
		else {
			val = guiObject.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL);
			if((val != LuaNil.nil)){
				hintOrLabel += (String) val;
			}
		}
		return hintOrLabel;
	}
    
    public String getAppName(){
        return super.getTable(ATTR_APP_NAME) instanceof String ? (String) super.getTable(ATTR_APP_NAME) : "";
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        // Returns null before the form is built, and also when the id maps to something that is
        // not a widget.
        if (formState == FORM_STATE_CREATED) {
            return null;
        }
        Object child = super.getTable(id);
        return (child instanceof LuaWidget) ? (LuaWidget) child : null;
    }
    
    @Override
    public synchronized ArrayList<LuaWidget> getChildWidgets() {
    	if(formState == FORM_STATE_CREATED){
    		return null;
    	}
        // Callers get a snapshot taken under the form's lock, so later changes to childWidgets do
        // not affect it.
        ArrayList<LuaWidget> dup = new ArrayList<LuaWidget>(childWidgets);
        Collections.copy(dup, childWidgets);
        
        return dup;
    }

    public int getCurrentState(){
        return formState;
    }
    
    public Vector<LuaWidget> getFootersForBoxToFlexConvertion() {
        return bottomLevelWidgets;
    }
    
    public boolean getFormAutoReverseAnimation() {
        Object table = super.getTable(ATTR_FORM_AUTO_REVERSE_ANIMATION);
        if(table !=LuaNil.nil) {
        	return (Boolean)table;
        } else {
        	// Auto reverse is on unless it is set explicitly.
        	return true;	
        }
    }
    
    public Vector<LuaWidget> getFormChildrenForBoxToFlexConvertion() {
        return childWidgets;
    }
    
    public Vector<LuaWidget> getFormFootersForBoxToFlexConvertion() {
        return bottomWidgets;
    }
    
    public Vector<LuaWidget> getFormHeadersForBoxToFlexConvertion() {
        return formHeaderWidgets;
    }
    
    public String getFormId(){
        return (String) super.getTable(ATTR_WIDGET_ID);
    }

	public int getFormInAnimation() {
		Object animationObj = null;
		// Version 1 forms keep the animation inside the in-transition config table, while version
		// 0 forms keep it as a flat attribute. Any other version yields -1. The stored number is a
		// Double and is truncated, so 2.0 gives 2.
		if (formVersion == 1) {
			Object table1 = super.getTable(ATTR_FORM_IN_TRANSITION_CONFIG);
			if(table1 !=LuaNil.nil) {
				animationObj = ((LuaTable)table1).getTable(ATTR_FORM_ANIMATION);
			}
		} else if(formVersion == 0) {
			animationObj = super.getTable(ATTR_FORM_ANIMATION);
		}

		return (animationObj != null && animationObj != LuaNil.nil) ? ((Double)animationObj).intValue() : -1;
	}

    public int getFormOutAnimation() {
		// Version 0 forms have no out animation and always report -1.
		if (formVersion == 0) return -1;

		Object table1 =super.getTable(ATTR_FORM_OUT_TRANSITION_CONFIG);
		if(table1 !=LuaNil.nil) {
			Object animationObj = ((LuaTable)table1).getTable(ATTR_FORM_ANIMATION);
			if(animationObj !=LuaNil.nil){
				return ((Double)animationObj).intValue();
			}
		}
		return -1;
	}
    
    public String getFormUniqueID(){
        // With an app name the result is "appName-id", for example "app" and "frm1" give
        // "app-frm1". Without one it is the id alone.
        return (super.getTable(ATTR_APP_NAME) instanceof String ? super.getTable(ATTR_APP_NAME)+"-"+super.getTable(ATTR_WIDGET_ID) :
            (String) super.getTable(ATTR_WIDGET_ID));
    }
    
    public String getFormUniqueID(LuaTable table){
        return (table.getTable(ATTR_APP_NAME) instanceof String ? table.getTable(ATTR_APP_NAME)+"-"+table.getTable(ATTR_WIDGET_ID) :
            (String) table.getTable(ATTR_WIDGET_ID));
    }
    
    public Vector<LuaWidget> getHeadersForBoxToFlexConvertion() {
        return headerWidgets;
    }
    
    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    public KonyForm getKonyForm(){
        return konyForm;
    }
    
    @Override
    public LuaWidget getParent() {
        return null;
    }
    
    @Override
    public Hashtable getProperties() {
        if(formState == FORM_STATE_CREATED){
            return null;
        }
        Hashtable fProperties = new Hashtable();
        fProperties.put(ATTR_FORM_TITLE, "string");
        fProperties.put(ATTR_WIDGET_SKIN, "table");
        fProperties.put(ATTR_FORM_MENUPOSITION, "number");
        fProperties.put(ATTR_FORM_ON_DEVICEMENU_CALL_BACK, "function");
        fProperties.put(ATTR_WIDGET_PLATFORMSPECIFIC, "table");
        return fProperties;
    }

    @Override
    public Object getProperty(String property) {
        if(formState == FORM_STATE_CREATED){
            return null;
        }
        return super.getTable(property);
    }
    
    public float getSplitY(){
        return formHeight;
    }
    
    @Override
    public Object getTable(Object key) {
        // Reading any property of a form that is still only created builds it first. This happens
        // when mvcInitializeView is unset or true, so a false value defers building.
        if(formState == FORM_STATE_CREATED) {
        	Object loadedOnDemand = super.getTable("mvcInitializeView");
			if(loadedOnDemand instanceof LuaNil || (loadedOnDemand instanceof Boolean && ((Boolean)loadedOnDemand).booleanValue() == true)) {
				initializeForm();
			}
        }
        
        // Interning lets the == checks below match the interned constants and literals. A key that
        // is not a String fails with ClassCastException.
        String stringKey = ((String) key).intern();
        // Legacy property names are aliases that read the same stored entry as their newer
        // counterparts.
        if(stringKey == ATTR_FORM_NEEDAPPLEVELMENU){
            key = ATTR_FORM_NEEDAPPMENU;
        }
        if(stringKey == ATTR_FORM_ORIENTATION_MODE){
            key = ATTR_FORM_DISPLAY_ORIENTATION;
        }
        if(stringKey == ATTR_WIDGET_GLOBAL_HEADERS){
            key = ATTR_FORM_HEADERS;
        }
        if(stringKey == ATTR_WIDGET_GLOBAL_FOOTERS){
            key = ATTR_FORM_FOOTERS;
        }
        if(stringKey == ATTR_FORM_MASTERDATALOAD){
            key = ATTR_FORM_INIT;
        }
        if(stringKey == ATTR_FORM_ENABLE_SCROLLING){
            return scrollingEnabled;
        }
        
        if (stringKey == "drawerLayout") {
			return drawerLayoutWidget;
        }

        if(stringKey == "drawerLayout") {
        	return drawerLayoutWidget;
		} else if(stringKey == "drawerWidth") {
			return drawerWidth;
		} else if(stringKey == "drawerShadowColor") {
			return drawerShadowColor;
		} else if(stringKey == "drawerOpenIcon") {
			return drawerOpenIcon;
		} else if(stringKey == "drawerClosedIcon") {
			return drawerClosedIcon;
		} else if (stringKey == ATTR_FORM_CONTENT_SIZE_MEASURED) {
        	// Returns a fresh table with width and height converted from stored pixels to dp. A
        	// dimension that was never measured is left out of the table.
        	LuaTable returnValue = new LuaTable();
			Object measuredWidth = super.getTable(ATTR_FORM_CONTENT_MEASURED_WIDTH);
			if (measuredWidth != LuaNil.nil) {
				returnValue.setTable("width", CommonUtil.pxToDp((Integer)measuredWidth));
			}
			Object measuredHeight = super.getTable(ATTR_FORM_CONTENT_MEASURED_HEIGHT);
			if (measuredHeight != LuaNil.nil) {
				returnValue.setTable("height", CommonUtil.pxToDp((Integer)measuredHeight));
			}
        	return returnValue;
		}
        return super.getTable(key);
    }
    
    public Long getTimeSpentInThisForm()
    {
    	// entryTime starts at -1, so before it is set this returns the current epoch milliseconds
    	// plus one.
    	return System.currentTimeMillis()-entryTime;
    }

    @Override
    public String getType() {
        return "Form";
    }
    
    @Override
    public View getViewForAutomation(){
        return getKonyForm();
    }
    
    public LuaWidget getViewForSplitAnimation(){
        return focusedWidget;
    }
    
    @Override
    public View getWidget() {
    	// In the backup state the native form is gone, so it is recreated before its view is
    	// returned.
    	if(widgetState == KONY_WIDGET_BACKUP){
    		/* If the view is not created yet, create it. */
    		createKonyForm();
    	}
        return konyForm.getViewObject();
    }
    
    @Override
    public int getWidgetState(){
		return widgetState;
	}
    
    @Override
    public int getWidth() {
        return KonyMain.getActContext().getDisplayWidth();
    }
    
    public boolean hasSearchBoxWidget(){
        return searchBoxCount>0;
    }

	public boolean hasWebWidget(){
		return hasWebWidget;
	}
    
    @Override
    public synchronized void handleOrientationChange(int orientation) {
    	// In the backup state there are no native views to update.
    	if(widgetState == KONY_WIDGET_BACKUP) return; // No need to proceed as we dont have the objects.
    	// For layout type 4 the padding is converted to pixels again and reapplied before relayout
    	// on rotation.
    	if (layoutType == 4) {
			Object padding = super.getTable(ATTR_WIDGET_PADDING);
			if (padding != null && padding != LuaNil.nil) {
				konyForm.setPadding(convertPaddingToPixels(padding, null));
			}
			konyForm.getFormLayout().requestLayout();
		}
        konyForm.handleOrientationChange();
        
		// Each widget group is notified separately, since a widget is expected to sit in only one
		// of these lists.
		for (LuaWidget child : childWidgets) {
			child.handleOrientationChange(orientation);
		}
		for (LuaWidget element : headerWidgets) {
			element.handleOrientationChange(orientation);
		}
		for (LuaWidget element : formHeaderWidgets) {
			element.handleOrientationChange(orientation);
		}
		for (LuaWidget element : bottomWidgets) {
			element.handleOrientationChange(orientation);
		}
		for (LuaWidget element : bottomLevelWidgets) {
			element.handleOrientationChange(orientation);
		}

		/** Ask the active camera widget if any to handle orientation changes **/
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && cameraActive
				&& LuaCamera.getCameraWidget() != null) {
			LuaCamera.getCameraWidget().handleOrientationChange();
		}
    }
}
