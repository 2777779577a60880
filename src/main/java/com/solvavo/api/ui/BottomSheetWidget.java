/*
 * Script-facing bottom sheet that stores its properties in the inherited Lua table and builds a
 * KonyBottomSheet dialog only when it is shown. Writes made before the first show or read are
 * buffered. The first show or table read loads the script model's basicConfig and then replays the
 * buffered writes. showDialog then creates the dialog from the table and wires seven listeners.
 * Each listener posts the matching script callback to the main handler. Hiding clears the table
 * and returns to the initial state, while a dismissal the user makes only drops the dialog and
 * keeps the properties for the next show.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import app.bridge.FlexLayout;
import app.bridge.FormHeightListener;
import app.bridge.WidgetFactory;

public class BottomSheetWidget extends LuaWidget {

	/**
	 * STATE_HIDDEN and STATE_INIT share the value 0, and STATE_SHOWN and STATE_EXPANDED share 1;
	 * the lifecycle in this class only moves the state field through STATE_INIT, STATE_SHOWN and
	 * STATE_READY.
	 */
	static int STATE_HIDDEN = 0;
	
	static int STATE_SHOWN = 1;
	
	static int STATE_INIT = 0;
	
	public static int STATE_EXPANDED = 1;
	
	static int STATE_READY = 2;


	/** the view kept in the dialog */
	LuaWidget contentWidget;

	/** the current state */
	int state = STATE_INIT;

	/** Basic Configuration for the Bottom sheet */
	private LuaTable basicConfig;

	/**
	 * The BottomSheetDialog instance
	 */
	KonyBottomSheet dialog;

	/**
	 * Callback fields hold script function objects posted as message payloads; null means the
	 * event is dropped without posting anything.
	 */
	private Object collapseCallback = null;
	private Object expandCallback = null;
	private Object dismissCallback = null;
	private Object draggingStartedCallback = null;
	private Object settledCallback = null;
	private Object slidingCallback = null;
	private Object showCallback = null;

	/**
	 * Set by hide() so that the dismissal it starts ends in a full resetState() instead of a plain
	 * cleanup().
	 */
	private boolean dismissPending;

	/**
	 * Writes received while state is STATE_INIT, replayed into the table by loadBasicConfig after
	 * the basic config so they win over it for the same key.
	 */
	private HashMap<Object, Object> pendingProperties;

	/**
	 * Posts the dismiss callback before onDismissed runs, so the callback is queued even if the
	 * dismissal resets the widget.
	 */
	KonyBottomSheet.DismissListener dismissListener = new KonyBottomSheet.DismissListener() {
		public void onDismiss() {
			sendCallbackMessage(dismissCallback);
			onDismissed();
		}
	};

	KonyBottomSheet.ExpandedListener expandListener = new KonyBottomSheet.ExpandedListener() {
		public void onExpanded() {
			sendCallbackMessage(expandCallback);
		}
	};

	KonyBottomSheet.CollapsedListener collapseListener = new KonyBottomSheet.CollapsedListener() {
		public void onCollapsed() {
			sendCallbackMessage(collapseCallback);
		}
	};

	KonyBottomSheet.DraggingListener draggingListener = new KonyBottomSheet.DraggingListener() {
		@Override
		public void onDraggingStarted() {
			sendCallbackMessage(draggingStartedCallback);
		}
	};

	KonyBottomSheet.SettlingListener settledListener = new KonyBottomSheet.SettlingListener() {
		@Override
		public void onSettled() {
			sendCallbackMessage(settledCallback);
		}
	};

	KonyBottomSheet.SlideListener slidingListener = new KonyBottomSheet.SlideListener() {
		@Override
		public void onSlide(float slideOffset) {
			sendSlideMessage(slidingCallback, slideOffset);
		}
	};

	KonyBottomSheet.ShowListener showListener = new KonyBottomSheet.ShowListener() {
		@Override
		public void onShow() {
			sendCallbackMessage(showCallback);
		}
	};

	/**
	 * Creates a bottom sheet instance from the given basic configuration
	 * @param basicConfig basic configuration for the layout
	 * see {@link KonyBottomSheet}
	 */
	public BottomSheetWidget(LuaTable basicConfig) {
		// The second argument sizes the table from the config's entry count, or 0 when no config
		// is given.
		super(0, basicConfig != null ? basicConfig.map.size() : 0, 1.0F, true);

		//keep the basic configuration info for later use
		this.basicConfig = basicConfig;
		applyBasicConfig(basicConfig);
	}

	/**
	 * Copies only keys that are present and not LuaNil into the table; keys outside this fixed
	 * list are ignored.
	 */
	private void applyBasicConfig(LuaTable basicConfig) {
		Object o;
		if ((o = basicConfig.getTable("peekHeight")) != LuaNil.nil) {
			super.setTable("peekHeight", o);
		}
		if ((o = basicConfig.getTable("skipCollapsed")) != LuaNil.nil) {
			super.setTable("skipCollapsed", o);
		}
		if ((o = basicConfig.getTable("contentWidget")) != LuaNil.nil) {
			super.setTable("contentWidget", o);
		}
		if ((o = basicConfig.getTable("onCollapsed")) != LuaNil.nil) {
			super.setTable("onCollapsed", o);
		}
		if ((o = basicConfig.getTable("onDismiss")) != LuaNil.nil) {
			super.setTable("onDismiss", o);
		}
		if ((o = basicConfig.getTable("onDraggingStarted")) != LuaNil.nil) {
			super.setTable("onDraggingStarted", o);
		}
		if ((o = basicConfig.getTable("onExpanded")) != LuaNil.nil) {
			super.setTable("onExpanded", o);
		}
		if ((o = basicConfig.getTable("onSettled")) != LuaNil.nil) {
			super.setTable("onSettled", o);
		}
		if ((o = basicConfig.getTable("onSliding")) != LuaNil.nil) {
			super.setTable("onSliding", o);
		}
		if ((o = basicConfig.getTable("onShow")) != LuaNil.nil) {
			super.setTable("onShow", o);
		}
		if ((o = basicConfig.getTable("backgroundTransparency")) !=
				LuaNil.nil) {
			super.setTable("backgroundTransparency", o);
		}
	}

	/**
	 * Creates the dialog and applies the stored properties to it.
	 */
	public void initDialog() {
		// The dialog is bound to the current activity context, so it is rebuilt after each
		// cleanup() rather than kept.
		dialog = new KonyBottomSheet(KonyMain.getActContext());
		Object contentWidgetInstance;

		if((contentWidgetInstance = super.getTable("contentWidget")) != LuaNil.nil) {
			// A content widget given as a String is looked up by WidgetFactory; if the lookup
			// gives nothing that is a LuaWidget, no content is set.
			if(contentWidgetInstance instanceof String)
				contentWidgetInstance = WidgetFactory.findWidget(contentWidgetInstance);
			if(contentWidgetInstance != null && contentWidgetInstance instanceof LuaWidget) {
				setContentWidget((LuaWidget)contentWidgetInstance);
			}
		}

		//set peek height
		Object prop;
		Double peak;
		if((prop = super.getTable("peekHeight")) != LuaNil.nil) {
			// The numeric value is truncated by intValue(), so a peekHeight of 120.7 becomes 120;
			// a value that cannot be converted leaves the dialog's peek height unchanged.
			if((peak = (Double) CommonUtil.convertToNumber(prop, 1)) != null) {
				dialog.setPeekHeight(peak.intValue());
			}
		}

		//set skip collapsed
		if((prop= super.getTable("skipCollapsed")) != LuaNil.nil) {
			Boolean skipCollapsed;
			if((skipCollapsed = (Boolean) CommonUtil.convertToBoolean(prop)) != null) {
				dialog.setSkipCollapsed(skipCollapsed);
			}
		}

		//set blur level
		if((prop= super.getTable("backgroundTransparency")) != LuaNil.nil) {
			Double transparency;
			if((transparency = (Double) CommonUtil.convertToNumber(prop, 1)) != null) {
				dialog.setBlur(transparency.intValue());
			}
		}

		//collapse callback
		if((prop = super.getTable("onCollapsed")) != LuaNil.nil) {
			// A callback key that is absent leaves the field as it was, so a callback set earlier
			// survives a rebuild of the dialog.
			collapseCallback = prop;
		}

		//expand callback
		if((prop = super.getTable("onExpanded")) != LuaNil.nil) {
			expandCallback = prop;
		}

		//dragging started callback
		if((prop = super.getTable("onDraggingStarted")) != LuaNil.nil) {
			draggingStartedCallback = prop;
		}

		//dismiss callback
		if((prop = super.getTable("onDismiss")) != LuaNil.nil) {
			dismissCallback = prop;
		}

		//sliding callback
		if((prop = super.getTable("onSliding")) != LuaNil.nil) {
			slidingCallback = prop;
		}

		//showing callback
		if((prop = super.getTable("onShow")) != LuaNil.nil) {
			showCallback = prop;
		}

		//settling(settled) callback
		if((prop = super.getTable("onSettled")) != LuaNil.nil) {
			settledCallback = prop;
		}

		dialog.setDismissListener(dismissListener);
		dialog.setExpandedListener(expandListener);
		dialog.setCollapsedListener(collapseListener);
		dialog.setDraggingListener(draggingListener);
		dialog.setSettlingListener(settledListener);
		dialog.setSlideListener(slidingListener);
		dialog.setShowListener(showListener);

		// Setting this last is what lets setTable dispatch changes and onPropertyChanged apply
		// them; before this, both skip the dialog.
		super.initialized = 1;
	}

	private void setContentWidget(LuaWidget contentWidget) {
		//Release old content if already set
		releaseContent();
		this.contentWidget = contentWidget;
		this.contentWidget.setParent(this);
		this.contentWidget.updateHeightChangeListener(this);
		View view = this.contentWidget.getWidget();
		if(view instanceof FlexLayout) {
			((FlexLayout) view).setTemplate(true);
			((FlexLayout) view).setFromBottomSheet(true);
		}
		dialog.setContentView(view);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getWidgetState() {
		return state;
	}

	/**
	 * {@inheritDoc}
	 */
	public void cleanup() {
		// A sheet that was never initialised, or was already cleaned up, has no dialog or content
		// to release.
		if (super.initialized == 0) {
			return;
		}
		if (dialog != null) {
			dialog.resetContentWidth();
			if(contentWidget != null) {
				contentWidget.cleanup();
			}
			if(dialog != null) {
				dialog.removeContent();
			}

		}
		// Dropping the dialog and resetting initialized makes the next showDialog() build a fresh
		// dialog from the stored table.
		dialog = null;
		super.initialized = 0;
	}

	/**
	 * Displays the bottom sheet
	 */
	public void show() {
		if (FormTracker.getCurrent() != null) {
			// The cast requires this object to be a FormHeightListener; the listener is removed
			// again in dismissDialog().
			FormTracker.getCurrent().addHeightListener((FormHeightListener) this);
		}
		// On the main thread the show is posted to run later; on any other thread scheduleShow
		// runs at once and showDialog is queued via runOnMainThread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			KonyMain.getHandler().post(new Runnable() {
				@Override
				public void run() {
					scheduleShow();
				}
			});
		} else {
			scheduleShow();
		}
	}

	private void scheduleShow() {
		// Only the first show after construction or after hide() loads basicConfig; after a user
		// dismissal, state stays STATE_READY and the kept table is reused.
		if(state == STATE_INIT) {
			initializeOnce();
		}
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				showDialog();
			}
		});
	}

	/**
	 * show the inflated layout through the dialog
	 */
	public void showDialog() {
		// Without an activity or an active view, the call returns and nothing is shown; a later
		// show() tries again.
		if(super.initialized == 0){
			if (KonyMain.getActContext() == null || KonyMain.getActContext().getActiveView() == null) {
				return;
			}
			//initialise the dialog now
			initDialog();
		}
		if(dialog != null) {
			dialog.show();
		}
	}

	private void loadBasicConfig() {
		// The basicConfig read from the script model replaces the constructor's config for this
		// load; buffered writes are applied afterwards and so take precedence.
		LuaTable config = (LuaTable)KonyJSVM.getModelProperty(getJSObject(),"basicConfig");
		applyBasicConfig(config);
		if (pendingProperties != null) {
			Set<Object> s = pendingProperties.keySet();
			for (Object k : s) {
				super.setTable(k, pendingProperties.get(k));
			}
			pendingProperties = null;
		}
	}

	private void initializeOnce() {
		// State leaves STATE_INIT before loading, so a getTable or setTable call made on this
		// object while the config loads goes straight to the table instead of re-entering
		// initializeOnce or buffering.
		state = STATE_SHOWN;
		loadBasicConfig();
		state = STATE_READY;
	}

	@Override
	public void setTable(Object key, Object val) {
		// For example, setTable("peekHeight", 200) before the first show is buffered; if
		// basicConfig holds 100, the table ends up holding 200 after initializeOnce.
		if((state == STATE_INIT)) {
			if (pendingProperties == null) {
				pendingProperties = new HashMap<>();
			}
			pendingProperties.put(key, val);
			return;
		}
		super.setTable(key, val);
		// Until the dialog exists, writes only update the table; initDialog reads them from there
		// later.
		if(initialized == 1) {
			dispatchPropertyChange(key, val);
		}
	}

	@Override
	protected void onPropertyChanged(Object key, Object value) {
		if (super.initialized == 0) {
			return;
		}
		// The key must be a String; interning it makes the == comparisons with the string literals
		// below valid.
		final String propName = ((String) key).intern();

		Double peek;
		//content view
		if((propName == "contentWidget") && value != null && value != LuaNil.nil) {
			if(value instanceof String)
				value = WidgetFactory.findWidget(value);
			if(value != null && value instanceof LuaWidget) {
				setContentWidget((LuaWidget)value);
			}
		}
		//peek height
		if((propName == "peekHeight") && value != null && value != LuaNil.nil) {
			if((peek = (Double) CommonUtil.convertToNumber(value, 1)) != null) {
				dialog.setPeekHeight(peek.intValue());
			}
		}
		//skip collapsed
		if((propName == "skipCollapsed") && value != null && value != LuaNil.nil) {
			dialog.setSkipCollapsed((boolean)CommonUtil.convertToBoolean(value));
		}

		//set blur level
		if((propName== "backgroundTransparency") && value != null && value != LuaNil.nil) {
			Double transparency;
			if((transparency = (Double) CommonUtil.convertToNumber(value, 1)) != null) {
				dialog.setBlur(transparency.intValue());
			}
		}
		//collapse callback
		if((propName == "onCollapsed")) {
			// A null or LuaNil value clears the callback, so later events of that kind post
			// nothing.
			if(value != null && value != LuaNil.nil)
				this.collapseCallback = value;
			else
				this.collapseCallback = null;
		}

		//expand callback
		if((propName == "onExpanded")) {
			if(value != null && value != LuaNil.nil)
				this.expandCallback = value;
			else
				this.expandCallback = null;
		}

		//dragging started callback
		if((propName == "onDraggingStarted")) {
			if(value != null && value != LuaNil.nil)
				this.draggingStartedCallback = value;
			else
				this.draggingStartedCallback = null;
		}

		//dismiss callback
		if((propName == "onDismiss")) {
			if(value != null && value != LuaNil.nil)
				this.dismissCallback = value;
			else
				this.dismissCallback = null;
		}

		//sliding callback
		if((propName == "onSliding")) {
			if(value != null && value != LuaNil.nil)
				this.slidingCallback = value;
			else
				this.slidingCallback = null;
		}

		//settling(settled) callback
		if((propName == "onSettled")) {
			if(value != null && value != LuaNil.nil)
				this.settledCallback = value;
			else
				this.settledCallback = null;
		}

		// All listeners are registered again after every property change, whichever key changed.
		dialog.setDismissListener(dismissListener);
		dialog.setExpandedListener(expandListener);
		dialog.setCollapsedListener(collapseListener);
		dialog.setDraggingListener(draggingListener);
		dialog.setSettlingListener(settledListener);
		dialog.setSlideListener(slidingListener);
		dialog.setShowListener(showListener);
	}

	public Object getTable(Object key) {
		// Any read while still in STATE_INIT triggers the one-time config load first.
		if(this.state == STATE_INIT){
			initializeOnce();
		}

		Object retVal = super.getTable(key);

		return retVal;
	}

	/**
	 * The sheet is not laid out inside a form; its content lives in the dialog, so these view and
	 * geometry overrides return null, 0 or do nothing.
	 */
	@Override
	public View getWidget() {
		return null;
	}

	@Override
	public void setVisibility(boolean isVisible) {
	}

	@Override
	public void setEnabled(boolean isEnabled) {

	}

	@Override
	public void setFontColor(Object[] args) {
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void setWeight() {
	}

	@Override
	public LuaWidget getParent() {
		return null;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public Object getProperty(String propertyName) {
		return null;
	}

	@Override
	public Hashtable getProperties() {
		return null;
	}

	@Override
	public LuaWidget getChildWidget(String widgetId) {
		return null;
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public String getType() {
		return "BottomSheet";
	}

	@Override
	public String getID() {
		return null;
	}

	@Override
	public void setWidth(int width) {
	}

	@Override
	public void setHeight(int height){
	}

	@Override
	public void handleOrientationChange(int orientation) {
	}

	/**
	 * Dismisses the dialog
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			// The activity is told about the dismissal before the dialog itself is dismissed.
			KonyMain.getActContext().onDialogDismiss();
			dialog.dismiss();
			if(FormTracker.getCurrent() != null)
				FormTracker.getCurrent().removeHeightListener((FormHeightListener) this);
		}
	}

	private void releaseContent() {
		if(contentWidget != null)
			contentWidget.cleanup();
		if(dialog != null)
			dialog.removeContent();
	}

	/**
	 * Same message as sendCallbackMessage with the slide offset added under "key0"; what = 1 and
	 * the callback as obj are the payload the main handler receives.
	 */
	private void sendSlideMessage(Object callback, float slideOffset) {
		if (callback != null) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle b = new Bundle(2);
			b.putSerializable("key0", slideOffset);
			b.putSerializable("hideProgress", true);
			message.setData(b);
			KonyMain.getActContext();
			KonyMain.getHandler().sendMessage(message);
		}

	}

	/**
	 * Nothing is sent for a null callback; otherwise a message carrying the callback and
	 * hideProgress = true goes to the main handler.
	 */
	private void sendCallbackMessage(Object callback) {
		if (callback != null) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle b = new Bundle(1);
			b.putSerializable("hideProgress", true);
			message.setData(b);
			KonyMain.getActContext();
			KonyMain.getHandler().sendMessage(message);
		}

	}

	/**
	 * A showing sheet is dismissed and reset when its dismissal is reported; a sheet that is not
	 * showing is reset at once.
	 */
	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dismissPending = true;
			dismissDialog();
		}else {
			resetState();
		}
	}

	/**
	 * Clearing the table drops every stored property, so the next show reloads everything from the
	 * script model's basicConfig.
	 */
	private void resetState() {
		if(super.map != null) {
			super.map.clear();
		}
		cleanup();
		state = STATE_INIT;
	}

	/**
	 * A dismissal started by hide() resets everything; any other dismissal only releases the
	 * dialog and keeps the properties.
	 */
	public void onDismissed() {
		if (dismissPending) {
			dismissPending = false;
			resetState();
		} else {
			cleanup();
		}
	}

	/**
	 * Ignored until the dialog is initialised; the value is converted to a number and truncated,
	 * so 3.9 becomes state 3.
	 */
	public void setDialogState(Object value) {
		if(super.initialized != 1){
			//Not initialised yet
			return;
		}
		int tableState = ((Double) CommonUtil.convertToNumber(value, 1)).intValue();
		if(dialog != null) {
			dialog.setState(tableState);
		}

	}
}
