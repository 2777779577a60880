/*
 * Presents a user widget to the Lua layer as a LuaWidget whose state and behaviour live mostly in
 * a backing FlexContainer2. The constructor copies selected entries from the first params table
 * onto the container, and copies layout entries from an optional second table. It then applies
 * right-to-left settings. setTable writes to both this object and the container, while getTable
 * reads from the container except for the parent key. The Android view is fetched lazily from the
 * container, and cleanup clears it so the next getWidget call loads it again.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.bridge.FlexContainer2;
import runtime.FlexLayout;
import app.bridge.WidgetFactory;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class UserWidgetProxy extends LuaWidget {

    public static Object namespaceKey = "namespace";
    public static Object classNameKey = "classname";
    public static Object nameKey = "name";
    public static String addWidgetsKey = "addwidgets";
    public static String initKey = "init";
    public static String infoKey = "info";
    public static String autogrowModeKey = "autogrowMode";

    /**
     * Backing widget that receives nearly every call; the copy constructor leaves it null until
     * cloneWidget assigns it.
     */
    public FlexContainer2 container = null;
    protected View view = null;

    /**
     * Copies list and map into new collections, so adding or removing entries on one proxy does
     * not change the other's collections, though the stored elements are shared.
     */
    public UserWidgetProxy(UserWidgetProxy referenceKonyUserWidget)
    {

        this.list = new Vector(referenceKonyUserWidget.list);
        this.map = new Hashtable(referenceKonyUserWidget.map);

    }


    /**
     * Initializes the container and applies the given params to it.
     * @param userWidgetReference
     * @param params
     */
    public UserWidgetProxy(FlexContainer2 userWidgetReference, Object[] params) {
        container = userWidgetReference;
        applyConfig(params);
    }

    /**
     * Copies the user widget params and the layout params onto the container.
     * 
     * @param userWidgetParams
     */
    private void applyConfig(Object[] userWidgetParams) {
        // The swap runs before any params are copied, so it acts on the container's current left
        // and right values; any left or right in the params then overwrites them.
        if(container.isLayoutSwaped)
            swapLeftAndRightProperties();
        // The first element must be a LuaTable; an empty array or another type throws here.
        LuaTable tableParam = (LuaTable) userWidgetParams[0];
        // Add the params in config map.
        Object val;
        // The id is written even when it is LuaNil.nil, and on this object it is stored under
        // "componentId" rather than the widget id key.
        super.setTable("componentId", tableParam.getTable(ATTR_WIDGET_ID));
        container.setTable(ATTR_WIDGET_ID, tableParam.getTable(ATTR_WIDGET_ID));
        // Visibility goes to both this object's table and the container; each following block
        // copies a key only when it is present, so absent keys keep the container's current value.
        val = tableParam.getTable(ATTR_WIDGET_ISVISIBLE);
        if(val != LuaNil.nil) {
        	super.setTable(ATTR_WIDGET_ISVISIBLE, val);
        	container.setTable(ATTR_WIDGET_ISVISIBLE, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_SKIN, val);
        }
        if((val = tableParam.getTable("info")) != LuaNil.nil) {
            container.setTable("info", val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_BOTTOM)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_BOTTOM, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_CENTERX)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_CENTERX, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_CENTERY)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_CENTERY, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_ZINDEX)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_ZINDEX, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_HEIGHT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_HEIGHT, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_LEFT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_LEFT, val);
        }
        
        if((val = tableParam.getTable(ATTR_WIDGET_MIN_HEIGHT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_MIN_HEIGHT, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_MAX_HEIGHT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_MAX_HEIGHT, val);
        }

        if((val = tableParam.getTable(ATTR_WIDGET_MIN_WIDTH)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_MIN_WIDTH, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_MAX_WIDTH)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_MAX_WIDTH, val);
        }

        if((val = tableParam.getTable(ATTR_WIDGET_RIGHT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_RIGHT, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_WIDTH)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_WIDTH, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_TOP)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_TOP, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_OPACITY)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_OPACITY, val);
        }
        if((val = tableParam.getTable("onTouchStart")) != LuaNil.nil) {
           container.setTable("onTouchStart", val);
        }
        if((val = tableParam.getTable("onTouchMove")) != LuaNil.nil) {
           container.setTable("onTouchMove", val);
        }
        if((val = tableParam.getTable("onTouchEnd")) != LuaNil.nil) {
           container.setTable("onTouchEnd", val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_DO_LAYOUT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_DO_LAYOUT, val);
        }

        if((val = tableParam.getTable("addwidgets")) != LuaNil.nil) {
           container.setTable("addwidgets", val);
        }

        if((val = tableParam.getTable("init")) != LuaNil.nil) {
           container.setTable("init", val);
        }
        if((val = tableParam.getTable(ATTR_APP_NAME)) != LuaNil.nil) {
            container.setTable(ATTR_APP_NAME, val);
        }
        
        // masterType is stored on both objects; only a value equal to the Double 0.0 links the
        // container's componentReference back to this proxy.
        if((val = tableParam.getTable("masterType")) != LuaNil.nil) {
            super.setTable("masterType", val);
            container.setTable("masterType", val);
            if(val.equals(0.0))
                container.componentReference = this;
         }

        if((val = tableParam.getTable("autogrowMode")) != LuaNil.nil) {
            container.setTable("autogrowMode", val);
         }


        // The layout params come from the second table when one is given
        if(userWidgetParams.length > 1 && userWidgetParams[1] != null) {
            tableParam = (LuaTable)userWidgetParams[1];
        }
        if((val = tableParam.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_HEXPAND, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_MARGIN, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            container.setTable(ATTR_WIDGET_PADDING, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
            container.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_VEXPAND, val);
        }
        if((val = tableParam.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
           container.setTable(ATTR_WIDGET_ALIGNMENT, val);
        }
        // The right-to-left update reads the same table that supplied the layout keys.
        updateLayoutValuesForRTL(tableParam);
    }



    @Override
    public void swapLeftAndRightProperties() {
        // Exchanges the container's left and right values; calling it twice restores the original
        // pair.
        Object leftVal = container.getTable(ATTR_WIDGET_LEFT);
        container.setTable(ATTR_WIDGET_LEFT, container.getTable(ATTR_WIDGET_RIGHT));
        container.setTable(ATTR_WIDGET_RIGHT, leftVal);
    }

    @Override
    public void updateLayoutValuesForRTL(LuaTable userWidgetLayoutTableParam) {
        // Setting default values to SuperClass LuaWidget properties
        retainFlexPositionProperties = container.retainFlexPositionProperties;
        retainContentAlignment = container.retainContentAlignment;

        Object val;
        if((val = userWidgetLayoutTableParam.getTable("retainFlexPositionProperties")) != LuaNil.nil) {
            if(val instanceof Boolean) {
                retainFlexPositionProperties = (boolean) val;
            }
        }
        if((val = userWidgetLayoutTableParam.getTable("retainContentAlignment")) != LuaNil.nil) {
            if(val instanceof Boolean) {
                retainContentAlignment = (boolean) val;
            }
        }
        // When mirroring applies, left and right plus padding are swapped on the container, and
        // the flag is recorded on this proxy rather than on the container.
        if(isMirroringFlexPropertiesRequiredForRTL()) {
            swapLeftAndRightProperties();
            if((val = container.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                val = swapRTLPaddingValues(val);
                container.setTable(ATTR_WIDGET_PADDING, val);
            }
            isLayoutSwaped = true;
        }
    }

    @Override
    public void setTable(Object key, Object val) {
        // Writing to both keeps this object's table and the container in step for keys that are
        // read locally, such as the parent.
        super.setTable(key, val);
        container.setTable(key, val);

    }

    @Override
    public Object getTable(Object key) {
        Object val = null;
        // A non-String key throws here; the identity comparison below relies on both strings being
        // the same interned instance.
        String k = ((String) key).intern();

        // The parent is read locally because setParent stores it on this object; every other key
        // comes from the container.
        if(k == ATTR_WIDGET_PARENT) {
            val = super.getTable(k);
        } else {
            val = container.getTable(key);
        }

        return val;
    }

    @Override
    public void setVisibility(boolean val, Object config) {
        container.setVisibility(val, config);
    }

    @Override
    public void setVisibility(boolean val) {
        container.setVisibility(val);
    }
    
    @Override
    public void setEnabled(boolean isEnabled){
    	container.setEnabled(isEnabled);
    }
    
    @Override
    public void setFontColor(Object[] config){
    	container.setFontColor(config);
    }
    

    @Override
    public void setFocus() {
        container.setFocus();
    }

    @Override
    public View getWidget() {
        // Returns the cached view if present; otherwise the view is loaded only after cleanup has
        // set the backup state, and null is returned in any other state.
        if(view != null) {
            return view;
        }
        // Moving to the restore state after loading marks the view as fetched again.
        if(widgetState == KONY_WIDGET_BACKUP) {
            loadView();
            widgetState = KONY_WIDGET_RESTORE;
        }
        return view;

    }

    private void loadView() {
        view = container.getWidget();
    }

    @Override
    public void setWeight() {
        container.setWeight();
    }

    @Override
    public LuaWidget getParent() {

        return this.container.getParent();
    }

    @Override
    public int getWidth() {
        return container.getWidth();
    }

    @Override
    public Object getProperty(String configParam) {

        return container.getProperty(configParam);
    }
    @Override
    public Hashtable getProperties() {


        return container.getProperties();
    }

    /**
     * Child lookups return null, so callers see no children through this proxy.
     */
    @Override
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return this.container.getType();
    }

    @Override
    public String getID() {
        return container.getID();
    }

    @Override
    public void setWidth(int width) {
        container.setWidth(width);
    }

    @Override
    public void setHeight(int height) {
        container.setHeight(height);
    }

    @Override
    public void handleOrientationChange(int width) {
        container.handleOrientationChange(width);
    }

    @Override
    public void setParent(LuaWidget parentRef) {
        // needed to set the usewidget's parent
        super.setParent(parentRef);

        // The parent is set on the container as well, so both objects report the same parent.
        container.setParent(parentRef);
    }


    public void setContainerProperty(Object key, Object value) {
        container.setProperty(key,value);

    }

    @Override
    public void cleanup() {
        // Releases the named controller when the container has one, cleans up the container, drops
        // the cached view and sets the backup state so getWidget reloads it.
        super.cleanup();
        if(container != null) {
            if(this.container.controller != null)
                WidgetFactory.releaseController(container.getTable("_konyControllerName"));
            container.cleanup();
        }
        this.view = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

	@Override
	public String toString() {
		// Reads the id from the container, so this throws if the container is null.
		return "UserWidget: " + container.getTable(LuaWidget.ATTR_WIDGET_ID);
	}
	@Override
	public void setAnimation(Object animObj, Object callBack, Object isManager) {
	        container.setAnimation(animObj, callBack, isManager);
	}

    /**
     * Removes the given gesture from the container; handleGesture adds one and returns the
     * container's result.
     */
    public void dispatch(Object gestureType) {
        container.removeGesture(gestureType);
    }

    public Object handleGesture(int gestureType, Object callback, Object fingers) {
        return container.addGesture(gestureType, callback, fingers);
    }
    @Override
    public LuaWidget removeFromParent() {

        return super.removeFromParent();
    }
    
    @Override
    public LuaTable convertPointToWidget(Object dummy, Object toWidget) {
    	return container.convertPointToWidget(dummy,toWidget);
    }
    @Override
    public LuaTable convertPointFromWidget(Object dummy, Object fromWidget) {
    	return container.convertPointFromWidget(dummy,fromWidget);
    }

    public FlexLayout.LayoutParams getFlexParams(){
        return container.flexParams;
    }
    
    @Override
    public void setFlexLayoutParams() {
        // The container's flex params are applied before this object's own.
        container.setFlexLayoutParams();
        super.setFlexLayoutParams();
    }

    public void delegatePreShow() {
        container.firePreShow();
    }

    public void delegatePostShow() {
        container.firePostShow();
    }

    public void delegateOnDestroy() {
        container.fireOnDestroy();
    }

    public void delegateOnHide() {
    	container.fireOnHide();
    }

    public void delegateCleanupMaster() {
        container.cleanupMaster();
    }

    /**
     * Copies the collections, attaches a copy of the container under parent, hides it, then copies
     * properties; the visibility of the source container is applied again at the end.
     */
    public LuaWidget cloneWidget(LuaWidget parent) {
        UserWidgetProxy uw= new UserWidgetProxy(this);

        uw.container = (FlexContainer2) container.attachChildWidget(parent, true);

        // Hidden before copyProperties so the copy stays invisible until the source's visibility
        // is reapplied below.
        uw.container.visible = false;

        uw.copyProperties(this);

        uw.setSegUIWidgetType();
        Object val = container.getTable(ATTR_WIDGET_ISVISIBLE);
        // A visibility value that is present and not a Boolean would throw on the cast below.
        if (val!= LuaNil.nil && val!=null) {
        	uw.setVisibility(((Boolean)val).booleanValue());
        }
        return uw;
    }

    /**
     * Exposes the backing container under its ContainerWidget type.
     */
    public ContainerWidget getWidgetRef() {

        return container;
    }

}
