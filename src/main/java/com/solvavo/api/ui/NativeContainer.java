/*
 * Wraps an Android RelativeLayout (a NativeContainerLayout) as a scriptable widget whose settings
 * and callbacks live in the inherited property table. getWidget builds the view lazily: it creates
 * the layout, wraps it in a V8 object, caches it as konyWidget and then runs onCreated with that
 * object. Property writes are always stored in the table but reach the view only while the state
 * is restore. cleanup runs onCleanup, disposes the V8 handle and returns to backup, so the next
 * getWidget builds everything again. An exception from any callback is logged and rethrown as a
 * LuaError.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import nativeviews.NativeContainerLayout;

public class NativeContainer extends LuaWidget {

	/**
	 * Null until initView runs; the setters touch it only in restore state, which initView sets.
	 */
	private RelativeLayout container = null;
	private String modelName = "NativeContainerModel";
	/**
	 * Handle to the V8 object wrapping the container, passed as the first argument to every
	 * callback; null before the view is built and after cleanup.
	 */
	KonyJSObject jsObject = null;

	private void initView() {
		this.container = new NativeContainerLayout(KonyMain.getActContext());

		// Reads the value stored by the constructor; nil leaves the layout's default visibility.
		final Object isVisibleObj = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
		if (isVisibleObj != LuaNil.nil) {
			final boolean visible = ((Boolean) isVisibleObj).booleanValue();
			this.container.setVisibility(getRetainSpaceVisibility(visible));
		}

		// Once the state is restore, later setters write straight to the container.
		this.widgetState = KONY_WIDGET_RESTORE;
		this.setWidgetEvents();
		if (KonyMain.widgetIdEnabled) {
			setWidgetID(container);
		}

	}

	/**
	 * Returns an array holding only the JS object, which is null if the view has not been built.
	 */
	public Object[] getCallbackArgs() {
		Object[] onClickPars = { jsObject };
		return onClickPars;
	}

	/**
	 * Returns the cached view if there is one, and builds a new one only in backup state;
	 * otherwise it caches and returns the container as it stands.
	 */
	public View getWidget() {
		if (this.konyWidget != null) {
			return this.konyWidget;
		}
		if (this.widgetState == KONY_WIDGET_BACKUP) {

			this.initView();
			// The returned long is the handle that cleanup later passes to disposePersistent.
			long val = KonyJSVM.createV8Object(this.container);

			jsObject = new KonyJSObject();
			jsObject.setJSObject(val);
			// konyWidget is set before onCreated runs so a callback that calls getWidget gets this
			// view back instead of building a second one.
			this.konyWidget = this.container; 
			final Object onCreate = super.getTable("onCreated");
			if (onCreate != null && onCreate != LuaNil.nil) {
				try {
					((Function) onCreate).execute(new Object[] { jsObject });
				} catch (final Exception ex) {
					// Logs at level 3; a LuaError is rethrown unchanged and any other exception is
					// wrapped with code 605, the same pattern cleanup and handleOrientationChange
					// use.
					KonyApplication.getInstance().log(3, modelName, "onCreated" + ex);
					if (ex instanceof LuaError) {
						throw (LuaError) ex;
					} else {
						throw new LuaError(
								"Error in onCreated callback."
										+ ex.getMessage(), 605);
					}
				}
			}
		}
		this.konyWidget = this.container;
		return this.konyWidget;
	}

	public NativeContainer(final NativeContainer referenceLabel) {
		// Copies the list and map into new collections, so writes to the clone do not change the
		// source; the entries themselves are shared.
		this.list = new Vector<Object[]>(referenceLabel.list);
		this.map = new Hashtable<Object, Object>(referenceLabel.map);
	}

	public NativeContainer(final LuaTable propertyConfig) {

		super.setTable(ATTR_WIDGET_ID,
				propertyConfig.getTable(LuaWidget.ATTR_WIDGET_ID));

		super.init(propertyConfig, null, null);
		Object val;
		// isVisible defaults to true when the config does not set it.
		if ((val = propertyConfig.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
			super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, val);
		} else {
			super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
		}

		// Stores the callbacks and type under fixed keys, where getWidget, cleanup,
		// handleOrientationChange and getType look them up.
		super.setTable("onCreated", propertyConfig.getTable("onCreated"));
		super.setTable("onOrientationChange",
				propertyConfig.getTable("onOrientationChange"));
		super.setTable("onCleanup", propertyConfig.getTable("onCleanup"));
		super.setTable("type", propertyConfig.getTable("type"));

	}

	@Override
	public void setTable_internal(Object event, final Object method) {

		// In backup state there may be no container yet, so nothing is applied to a view.
		if (this.widgetState == KONY_WIDGET_BACKUP) {
			return;
		}

		// Interning lets the identity comparison below match the constant.
		event = ((String) event).intern();

		if (event == ATTR_WIDGET_ISVISIBLE) {
			if (method != null && method != LuaNil.nil) {
				final boolean visible = (Boolean) method;
				this.container.setVisibility(getRetainSpaceVisibility(visible));
			}
		} else {
			super.setTable_internal(event, method);
		}

	}

	@Override
	public String toString() {
		return "NativeContainer: " + this.getTable(ATTR_WIDGET_ID);
	}

	public LuaWidget createClone() {
		final NativeContainer l = new NativeContainer(this);

		l.copyProperties(this);

		// setVisibility stores the flag on the clone and touches a view only if the clone is in
		// restore state.
		final Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
		if (visible != LuaNil.nil) {
			if (visible != null) {
				l.setVisibility(((Boolean) visible).booleanValue());
			}
		}
		// For right-to-left layouts that are not yet swapped, the clone's left/right properties
		// and padding are mirrored.
		if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {			
			l.swapLeftAndRightProperties();			
			Object tempObj;
			if ((tempObj = l.getTable(com.solvavo.api.ui.LuaWidget.ATTR_WIDGET_PADDING)) != LuaNil.nil) {
				tempObj = swapRTLPaddingValues(tempObj);
				l.setTable(com.solvavo.api.ui.LuaWidget.ATTR_WIDGET_PADDING,
						tempObj);
			}
		}

		return l;
	}

	public LuaWidget getParent() {
		return parent;
	}

	public String getType() {
		Object objType =super.getTable("type");
		// Falls back to the default type name when the config gave none.
		if(objType != null && objType != LuaNil.nil)
			return objType.toString();
		else
		return "kony.ui.NativeContainer";
	}

	public void setEnabled(final boolean val) {
		super.setTable(LuaWidget.ATTR_WIDGET_ENABLE, new Boolean(val));
		if (this.widgetState == KONY_WIDGET_RESTORE) {	
			container.setEnabled(val);
		}
	}

	public void setVisibility(final boolean val) {
		super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, new Boolean(val));
		if (this.widgetState == KONY_WIDGET_RESTORE) {	
			this.container.setVisibility(getRetainSpaceVisibility(val));
		}
	}

	/**
	 * The value is always stored; it is pushed through setPropertyOnMainThread only while a view
	 * exists.
	 */
	public void setTable(final Object key, final Object val) {
		super.setTable(key, val);
		if (this.widgetState == KONY_WIDGET_RESTORE) {

			this.setPropertyOnMainThread(key, val);
		}
	}

	/**
	 * onCleanup still receives the live JS object; if the callback throws, the handle is not
	 * disposed and the state is not reset.
	 */
	public void cleanup() {
		super.cleanup();
		final Object onCleanup = super.getTable("onCleanup");
		if (onCleanup != null && onCleanup != LuaNil.nil) {
			try {
				((Function) onCleanup).execute(new Object[] { jsObject });
			} catch (final Exception ex) {
				KonyApplication.getInstance().log(3, modelName, "onCleanup" + ex);
				if (ex instanceof LuaError) {
					throw (LuaError) ex;
				} else {
					throw new LuaError("Error in onCleanup callback."
							+ ex.getMessage(), 605);
				}
			}
		}

		// the JS object only exists once the view has been created
		if (jsObject != null) {
			KonyJSVM.disposePersistent(jsObject.getJSObject());
		}
		jsObject = null;
		this.konyWidget = null;
		// Back in backup state, the next getWidget creates a new view, a new JS object and calls
		// onCreated again.
		this.widgetState = KONY_WIDGET_BACKUP;
	}

	/**
	 * Size setters do nothing for this widget.
	 */
	public void setHeight(int height) {

	}

	public void setWidth(int width) {

	}

	public void setWeight() {

	}

	public Hashtable getProperties() {
		// Always returns a new, empty table.
		return new Hashtable<String, String>();
	}

	public Object getProperty(final String String) {
		return super.getTable(String);
	}

	public void setFocus() {

		if (this.widgetState == KONY_WIDGET_RESTORE) {

			// Focus in touch mode is enabled only for the duration of the request and then turned
			// off again.
			this.container.setFocusableInTouchMode(true);
			this.container.requestFocus();
			this.container.setFocusableInTouchMode(false);
		}
	}

	public int getWidth() {
		return 0;
	}

	public String getID() {
		return this.getTable(ATTR_WIDGET_ID).toString();
	}

	public void setFontColor(Object[] color) {
		
	}

	/**
	 * The container exposes no child widgets, so both lookups return null.
	 */
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	public void handleOrientationChange(int orientation) {
		/*
		 * If state of widget is backup on call back this widget should be
		 * ignored
		 */
		if (this.widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		// The callback gets the JS object first and the orientation value second.
		Object onOrientationChange = super.getTable("onOrientationChange");

		if (onOrientationChange != null
				&& onOrientationChange != LuaNil.nil) {
			try {
				Object[] onOrientationChangePars = new Object[] {
						jsObject, orientation };
				((Function) onOrientationChange)
						.execute(onOrientationChangePars);

			} catch (Exception ex) {
				KonyApplication.getInstance().log(3, modelName, "onOrientationChange" + ex);
				if (ex instanceof LuaError) {
					throw (LuaError) ex;
				} else {
					throw new LuaError("Error in onOrientationChange callback."
							+ ex.getMessage(), 605);
				}
			}
		}
	}

}
