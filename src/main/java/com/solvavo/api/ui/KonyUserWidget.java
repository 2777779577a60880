/*
 * Wraps a flex container (the LuaFlexLayout in userWidgetReference) so that it acts as a single
 * widget. The constructor copies a component's Lua table properties into the flex, and nearly
 * every getter, setter and callback afterwards forwards to it. Component id, visibility and
 * masterType are also kept in this object's own table, and getTable reads only the parent key from
 * here. The Android view is fetched from the flex lazily in getWidget and dropped in cleanup,
 * which sets the backup state so the next getWidget fetches it again. Right-to-left layout can
 * mirror left, right and padding on the flex.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class KonyUserWidget extends LuaWidget
{
	private static final String CLASS_NAME = "KonyUserWidget";
	private static final String COMPONENT_ID_KEY = "componentId";

	// Loads a runtime helper class when it is present
	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	public static Object USER_WIDGET_NAMESPACE = "namespace";
	public static Object USER_WIDGET_CLASSNAME = "classname" ;
	public static Object USER_WIDGET_NAME = "name";

	/**
	 * This is the flex the widget stands for; the forwarding methods dereference it, so it must be
	 * set, by the second constructor or by createClone, before they run.
	 */
	public LuaFlexLayout userWidgetReference = null;

	public static String ATTR_WIDGET_ADDWIDGETS = "addwidgets";
	public static String ATTR_WIDGET_INIT = "init";
	public static String ATTR_WIDGET_INFO = "info";
	public static String ATTR_AUTO_GROW_MODE = "autogrowMode";
	/**
	 * Holds the cached view of the flex; getWidget fills it and cleanup clears it.
	 */
	public View konyWidget = null;

	
	/**
	 * Copies only the inherited list and map into new collections; the flex reference stays null,
	 * so the caller, as createClone does, must assign one.
	 */
	public KonyUserWidget(KonyUserWidget konyUserWidget) {
		list = new Vector<>(konyUserWidget.list);
		map = new Hashtable<>(konyUserWidget.map);
	}

	public KonyUserWidget(LuaFlexLayout uw, Object[] tableArray) {
		// The flex must be assigned before applyTableProperties runs, because every step there
		// writes into it.
		this.userWidgetReference = uw;
		applyTableProperties(tableArray);
	}
	
	/*
	 * Applies the properties of the given tables. Component id and visibility
	 * are also kept on this widget; the rest is set on the KonyFlex instance.
	 * Layout properties are read from the second table when it is present.
	 */
	private void applyTableProperties(Object[] tableArray) {
		// The swap runs on the flex's current left and right before this table's values are
		// copied, so a left or right key present in the table overwrites the swapped value.
		if (userWidgetReference.isLayoutSwaped){
			swapLeftAndRightProperties();
		}

		LuaTable table = (LuaTable)tableArray[0];

		// Component id is copied with no nil check, unlike each property that follows, so a table
		// without an id still writes the looked-up value into both tables.
		Object val = table.getTable(ATTR_WIDGET_ID);

		//componentId is stored in the table each KonyWidget can use it in their corresponding way
		super.setTable(COMPONENT_ID_KEY, val);
		
		//id of the component is stored in KonyFlex
		userWidgetReference.setTable(ATTR_WIDGET_ID, val);
		val = table.getTable(ATTR_WIDGET_ISVISIBLE);
		if(val != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, val);
			userWidgetReference.setTable(ATTR_WIDGET_ISVISIBLE, val);
		}

		val = table.getTable(ATTR_WIDGET_SKIN);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_SKIN, val);

		val = table.getTable(ATTR_WIDGET_INFO);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_INFO, val);

		val = table.getTable(ATTR_WIDGET_BOTTOM);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_BOTTOM, val);

		val = table.getTable(ATTR_WIDGET_CENTERX);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_CENTERX, val);

		val = table.getTable(ATTR_WIDGET_CENTERY);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_CENTERY, val);

		val = table.getTable(ATTR_WIDGET_ZINDEX);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_ZINDEX, val);

		val = table.getTable(ATTR_WIDGET_HEIGHT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_HEIGHT, val);

		val = table.getTable(ATTR_WIDGET_LEFT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_LEFT, val);

		val = table.getTable(ATTR_WIDGET_MIN_HEIGHT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_MIN_HEIGHT, val);

		val = table.getTable(ATTR_WIDGET_MAX_HEIGHT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_MAX_HEIGHT, val);

		val = table.getTable(ATTR_WIDGET_MIN_WIDTH);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_MIN_WIDTH, val);

		val = table.getTable(ATTR_WIDGET_MAX_WIDTH);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_MAX_WIDTH, val);

		val = table.getTable(ATTR_WIDGET_RIGHT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_RIGHT, val);

		val = table.getTable(ATTR_WIDGET_WIDTH);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_WIDTH, val);

		val = table.getTable(ATTR_WIDGET_TOP);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_TOP, val);

		val = table.getTable(ATTR_WIDGET_OPACITY);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_OPACITY, val);

		val = table.getTable("onTouchStart");
		if(val != LuaNil.nil)
			userWidgetReference.setTable("onTouchStart", val);

		val = table.getTable("onTouchMove");
		if(val != LuaNil.nil)
			userWidgetReference.setTable("onTouchMove", val);

		val = table.getTable("onTouchEnd");
		if(val != LuaNil.nil)
			userWidgetReference.setTable("onTouchEnd", val);

		val = table.getTable(ATTR_WIDGET_DO_LAYOUT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_DO_LAYOUT, val);

		val = table.getTable(ATTR_WIDGET_ADDWIDGETS);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_ADDWIDGETS, val);

		val = table.getTable(ATTR_WIDGET_INIT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_INIT, val);

		//store app_name on KonyFlex
		val = table.getTable(ATTR_APP_NAME);
		if (val != LuaNil.nil){
			userWidgetReference.setTable(ATTR_APP_NAME, val);
		}
		
		val = table.getTable("masterType");
		if (val != LuaNil.nil){
			super.setTable("masterType",val);
			userWidgetReference.setTable("masterType",val);
			// equals(0.0) matches only a Double zero, so an Integer 0 would not link back; on a
			// match the flex's componentReference points to this wrapper, otherwise that link is
			// left unchanged.
			if(val.equals(0.0)){
				userWidgetReference.componentReference = this;
			}
		}
		
		// autogrow mode associated with the widget
		val = table.getTable(ATTR_AUTO_GROW_MODE);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_AUTO_GROW_MODE, val);
		
		
		// The layout keys below come from the second table when one is given and non-null;
		// otherwise they are read from the first table again, e.g. a one-element array reads
		// container weight and margins from tableArray[0].
		if (tableArray.length > 1 && tableArray[1] != null) {
			table = (LuaTable) tableArray[1];
		}

		val = table.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, val);

		val = table.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, val);

		val = table.getTable(ATTR_WIDGET_HEXPAND);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_HEXPAND, val);

		val = table.getTable(ATTR_WIDGET_MARGIN);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_MARGIN, val);

		val = table.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, val);

		val = table.getTable(ATTR_WIDGET_PADDING);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_PADDING, val);

		val = table.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, val);

		val = table.getTable(ATTR_WIDGET_VEXPAND);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_VEXPAND, val);

		val = table.getTable(ATTR_WIDGET_ALIGNMENT);
		if(val != LuaNil.nil)
			userWidgetReference.setTable(ATTR_WIDGET_ALIGNMENT, val);

		// Receives whichever table the layout keys came from, so the RTL flags are also read from
		// the second table when it is present.
		updateLayoutValuesForRTL(table);
	}
	/**
	 * obtain underlying konyWidget
	 */
	private void resolveKonyWidget() {
		konyWidget = userWidgetReference.getWidget();
	}
	
	public Object addGestureRecognizer(int gestureType, Object luaTableObj, Object gestureCallback){
		return userWidgetReference.addGestureRecognizer(gestureType, luaTableObj, gestureCallback);
	}

	@Override
	public void cleanup() {
		
		super.cleanup();
		// Controller teardown uses the name stored in the flex table and runs before the flex's
		// own cleanup. Setting the backup state afterwards lets getWidget fetch a fresh view
		// later.
		if(userWidgetReference != null) {
			if(userWidgetReference.controller != null)
				KonyMVCUtils.destroyController(userWidgetReference.getTable("_konyControllerName"));
			userWidgetReference.cleanup();
		}
		konyWidget = null;
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
	public LuaTable convertPointFromWidget(Object luaObjPos, Object tagIndex) {
		return userWidgetReference.convertPointFromWidget(luaObjPos, tagIndex);
	}

	@Override
	public LuaTable convertPointToWidget(Object luaObjPos, Object tagIndex) {
		return userWidgetReference.convertPointToWidget(luaObjPos, tagIndex);
	}
	
	/** The widget library's clone: a user widget with a clone of its flex, as createClone(parent) makes one. */
	@Override
	public LuaWidget createClone() {
		return createClone(null);
	}

	public LuaWidget createClone(LuaWidget parent) {
		KonyUserWidget konyUserWidget = new KonyUserWidget(this);
		//Clone flex widget
		konyUserWidget.userWidgetReference = (LuaFlexLayout)userWidgetReference.createClone(parent, true);
		//The cloned flex does not propagate its parent
		konyUserWidget.userWidgetReference.hasToPropagateParent = false;
		//Copy the relevant properties
		konyUserWidget.copyProperties(this);
		konyUserWidget.setSegUIWidgetType();
		// Visibility is read from the original flex and applied to the clone; the cast assumes a
		// Boolean whenever the value is neither nil nor null.
		Object flexVisibilityValue = userWidgetReference.getTable(ATTR_WIDGET_ISVISIBLE);
		if(flexVisibilityValue != LuaNil.nil && flexVisibilityValue != null)
			konyUserWidget.setVisibility(((Boolean)flexVisibilityValue).booleanValue());
		return konyUserWidget;
	}

	public void destroy() {
		userWidgetReference.destroy();
	}

	@Override
	public LuaWidget getChildWidget(String componentId) {
		// Returns null for any id; children of the flex are not reached through this wrapper.
		return null;
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}
	
	public KonyFlexLayout.LayoutParams getFlexParams() {
		return userWidgetReference.flexParams;
	}

	@Override
	public String getID() {
		return userWidgetReference.getID();
	}

	@Override
	public LuaWidget getParent() {
		return userWidgetReference.getParent();
	}

	@Override
	public Hashtable getProperties() {
		return userWidgetReference.getProperties();
	}

	@Override
	public Object getProperty(String key) {
		return userWidgetReference.getProperty(key);
	}

	@Override
	public Object getTable(Object key) {
		// Keys must be Strings. Interning lets the identity comparison with ATTR_WIDGET_PARENT
		// match strings built at runtime, provided that constant is itself an interned string.
		// Only the parent is answered from this wrapper; every other key is read from the flex.
		key = ((String)key).intern();
		if(key == ATTR_WIDGET_PARENT)
			return super.getTable(key);
		return userWidgetReference.getTable(key);
	}

	@Override
	public String getType() {
		return userWidgetReference.getType();
	}

	
	public LuaContainer getUserWidgetReferance(){
		return userWidgetReference;
	}
	
	@Override
	public View getWidget() {
		// Once cached, the view is returned directly. Otherwise it is fetched only in the backup
		// state, which then becomes restore; in any other state with no cached view the result is
		// null.
		if(konyWidget != null)
			return konyWidget;
		else if(widgetState == KONY_WIDGET_BACKUP) {
			resolveKonyWidget();
			widgetState = KONY_WIDGET_RESTORE;
		}
		return konyWidget;
	}

	@Override
	public int getWidth() {
		return userWidgetReference.getWidth();
	}

	@Override
	public void handleOrientationChange(int newOrientation) {
		userWidgetReference.handleOrientationChange(newOrientation);
	}

	public void raiseFlexOnDestroyCallback() {
		userWidgetReference.raiseFlexOnDestroyCallback();
	}
	
	public void raiseFlexOnHideCallback() {
		userWidgetReference.raiseFlexOnHideCallback();
	}
	
	public void raiseFlexPostShowCallback() {
		userWidgetReference.raiseFlexPostShowCallback();
	}
	
	public void raiseFlexPreShowCallback() {
		userWidgetReference.raiseFlexPreShowCallback();
	}

	@Override
	public LuaWidget removeFromParent() {
		return super.removeFromParent();
	}
	
	public void removeGestureRecognizer(Object gestureId) {
		userWidgetReference.removeGestureRecognizer(gestureId);
	}
	
	@Override
	public void setAnimation(Object table, Object success, Object failure) {
		userWidgetReference.setAnimation(table, success, failure);
	}

	@Override
	public void setEnabled(boolean value) {
		userWidgetReference.setEnabled(value);
	}
	
	@Override
	public void setFlexLayoutParams() {
		// The flex's params are set before the inherited step runs.
		userWidgetReference.setFlexLayoutParams();
		super.setFlexLayoutParams();
	}
	
	@Override
	public void setFocus() {
		userWidgetReference.setFocus();
	}


	@Override
	public void setFontColor(Object[] valueArray) {
		userWidgetReference.setFontColor(valueArray);
	}

	@Override
	public void setHeight(int height) {
		userWidgetReference.setHeight(height);
	}

	@Override
	public void setParent(LuaWidget parent) {
		// The parent is recorded both on this wrapper, which getTable's parent lookup reads, and
		// on the flex.
		super.setParent(parent);
		userWidgetReference.setParent(parent);
	}

	public void setPropertyForUWReference(Object key, Object value) {
		userWidgetReference.setProperty(key, value);
	}

	@Override
	public void setTable(Object key, Object value) {
		// Writes go to both tables, yet later reads through getTable see the flex copy for every
		// key but the parent.
		super.setTable(key, value);
		userWidgetReference.setTable(key, value);
	}

	@Override
	public void setVisibility(boolean value) {
		userWidgetReference.setVisibility(value);
	}
	
	@Override
	public void setVisibility(boolean value, Object animConfig) {
		userWidgetReference.setVisibility(value, animConfig);
	}

	@Override
	public void setWeight() {
		userWidgetReference.setWeight();
	}

	@Override
	public void setWidth(int width) {
		userWidgetReference.setWidth(width);
	}

	@Override
	public void swapLeftAndRightProperties() {
		// Exchanges the two values in the flex table only; e.g. left 10 with right unset ends as
		// right 10, and left holds whatever the unset right lookup returned.
		Object leftValue = userWidgetReference.getTable(ATTR_WIDGET_LEFT);
		userWidgetReference.setTable(ATTR_WIDGET_LEFT, userWidgetReference.getTable(ATTR_WIDGET_RIGHT));
		userWidgetReference.setTable(ATTR_WIDGET_RIGHT, leftValue);
	}

	@Override
	public String toString() {
		return ("UserWidget: " + userWidgetReference.getTable(ATTR_WIDGET_ID));
	}

	public void updateLayoutValuesForRTL(LuaTable table) {
		// Starts from the flex's flags, then lets Boolean values in the table override them; a
		// missing or non-Boolean value keeps the flex's flag.
		retainFlexPositionProperties = userWidgetReference.retainFlexPositionProperties;
		retainContentAlignment = userWidgetReference.retainContentAlignment;
		Object userWidgetRTLValue = table.getTable("retainFlexPositionProperties");
		if(userWidgetRTLValue != LuaNil.nil && userWidgetRTLValue instanceof Boolean) {
			retainFlexPositionProperties = (Boolean)userWidgetRTLValue;
		}
		userWidgetRTLValue = table.getTable("retainContentAlignment");
		if(userWidgetRTLValue != LuaNil.nil && userWidgetRTLValue instanceof Boolean) {
			retainContentAlignment = (Boolean)userWidgetRTLValue;
		}
		// When mirroring is required, left and right are swapped and padding is passed through
		// swapRTLPaddingValues, all on the flex table. The flag is set on this wrapper, not on the
		// flex that applyTableProperties checks.
		if(isMirroringFlexPropertiesRequiredForRTL()) {
			swapLeftAndRightProperties();
			Object padding = userWidgetReference.getTable(ATTR_WIDGET_PADDING);
			if(padding != LuaNil.nil) {
				padding = swapRTLPaddingValues(padding);
				userWidgetReference.setTable(ATTR_WIDGET_PADDING, padding);
			}
			isLayoutSwaped = true;
		}

	}

}
