package com.solvavo.api.ui;
import android.view.MotionEvent;
import android.view.View;

import com.wellato.library.KonyLibrary;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.events.KonyPlatformEventListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level form widget that owns the KonyForm view and drives its show, pre-show and post-show
 * sequence.
 */
public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
	public static interface onBox2FlexFormPostShowCallback{
		void box2FlexfrmPostShowCallback();
		int getDataRecordingMode();
	}	
	private boolean hasDataWidgets;
	public KonyForm konyForm;

	private boolean hasTemplates;
	private boolean showInProgress;
	private boolean layoutDone;
	private String formUniqueId;
	private Function postShowCallback;
	public static String ATTR_FORM_POSTSHOW_CALL_BACK;
	public static String ATTR_FORM_TRANSACTIONALDATALOAD;
	public static String ATTR_FORM_SYSTEM_UI_CONFIG;

	public static int FORM_STATE_CREATED;
	public static int FORM_READY_STATE;
	public static int FORM_STATE_DATA_LOAD_PENDING;

	public int formState = FORM_STATE_CREATED;

	public Vector<LuaWidget> childWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaWidget> detachableWidgets =  new Vector<LuaWidget>(10);
	public Vector<LuaWidget> bottomLevelWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaWidget> formHeaderWidgets = new Vector<LuaWidget>(10);
	public Vector<LuaWidget> bottomWidgets = new Vector<LuaWidget>(10);
	
	@Override
	public void setTouchListener(){
		if(KonyAutomationUtil.checkAutomationMode()){
			super.setAutomationTouchListener();
		}
		// The drag listener is created and attached only once, so repeated calls reuse the same
		// instance.
		if(dragMotionEvent == null){
			dragMotionEvent = new RaiseMotionEvent() {
				@Override
				public void raiseEvent(MotionEvent event) {
					handleDragEvent(event);
				}
			};
			konyForm.setRaiseMotionEventListener(dragMotionEvent);
		}
	}

	@Override
	public void setWidth(int v) {
		// No Implementation
	}

	@Override
	public void setWeight() {
		// No Implementation
	}

	@Override
	public void setVisibility(boolean isVisible) {
		// No Implementation
	}

	@Override
	public void updateTouchDragging(boolean shouldTouch) {
		// No Implementation
	}

	@Override
	public void updateTouchTracking(boolean shouldTrack) {
		// No Implementation
	}

	public void show(boolean animation) {
		KonyMain.isPendingCallingOnForeGroundCallback = false;
		KonyMain.isPendingCallingOnBackGroundCallback = false;
		// A show issued while another is still running, such as from the preShow callback, is
		// logged and ignored.
		if(showInProgress){
			KonyApplication.getKonyLoggerInstance().log(2, "LuaForm", "Form Show called from PreShow Callback");
			return;
		}
		showInProgress = true;
		// A backed-up form with no activity only records its id; otherwise its view is rebuilt
		// before use.
		if(widgetState == KONY_WIDGET_BACKUP) {
			if(KonyMain.getActContext() == null)
			{
				KonyMain.currentformID = this.getFormUniqueID();
				return;
			}
			else{
				createKonyForm();
			}
		}
		// Error 603 is raised when the form has no widgets in any list, no data widgets and no
		// templates.
		if(	childWidgets.size() == 0 && detachableWidgets.size() == 0 &&
				bottomLevelWidgets.size() == 0 && bottomWidgets.size() == 0 &&
				formHeaderWidgets.size() == 0 && !hasDataWidgets  && !hasTemplates)
			throw new LuaError("Form not initialized properly.", 603);

		// The state becomes ready before the load is raised, so the transactional data load runs
		// at most once.
		if(formState == FORM_STATE_DATA_LOAD_PENDING && super.getTable(ATTR_FORM_TRANSACTIONALDATALOAD) != LuaNil.nil){
			formState = FORM_READY_STATE;
			raiseTransactionalDataLoad();
		}
		konyForm.show();
		applySystemUiFlags(super.getTable(ATTR_FORM_SYSTEM_UI_CONFIG));
		// Posting defers the scroll restore until after the show has been handled by the view.
		konyForm.post(new Runnable(){
			@Override
			public void run() {
				restoreScrollPos();
			}});
		showInProgress = false;
		Object obj = super.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
		// A non-nil value that is not a Function fails this cast.
		postShowCallback =  (obj != LuaNil.nil) ? (Function)obj : null;
		// Post-show is wired only on the first layout, for version 1 forms, or for a non-animated
		// show.
		if(formVersion == 1 || !layoutDone || !animation){
			konyForm.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					// The listener removes itself, so it fires once per registration.
					v.removeOnLayoutChangeListener(this);
					if(KonyStartupInitializer.appOnCreateTriggered){						
						JSONObject loadDurObj = new JSONObject();					
						// For example, an init time of 1000 ms and a current time of 3500 ms give
						// a loaddur of 2500.
						Long l = System.currentTimeMillis() - KonyStartupInitializer.appinitTime;
						try {
							loadDurObj.put("loaddur", l.intValue());
						} catch (JSONException e) {
							KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
						}	
						if(KonyPlatformEventListener.isActive()){
							KonyPlatformEventListener.reportUIEvent(LuaForm.this, "AppLoad",KonyMain.getN(), loadDurObj);
						}
						KonyStartupInitializer.appOnCreateTriggered = false;                    			
					}
					// Post-show runs on the Lua handler and is skipped if the form was backed up
					// before layout.
					if(LuaForm.this.widgetState != LuaWidget.KONY_WIDGET_BACKUP)
						KonyMain.getLuaHandler().post(new Runnable() {
							@Override
							public void run() {
								LuaForm.this.raisePostShowCallbacks();
							}
						});
					layoutDone = true;
				}
			});
		}


	}

	public void showLuaForm(boolean animate){
		KonyMain.isPendingCallingOnForeGroundCallback = false;
		KonyMain.isPendingCallingOnBackGroundCallback = false;
		final boolean animation = animate;
		if(KonyMain.getActContext() == null)
		{
			KonyMain.currentformID = this.getFormUniqueID();
			if (KonyStartupInitializer.isLibrary && KonyLibrary.libraryInitializationState == KonyStartupInitializer.LIBRARY_INIT_INPROGRESS) {
				// no activity context
				KonyLibrary.libraryInitializationStatus(KonyStartupInitializer.LIBRARY_INIT_SUCCESS, null);	
			}
			return;
		}
		else{
			KonyMain.currentAppformID = this.getFormUniqueID();
			// The previous form id changes only when a different form is shown, so reshowing keeps
			// it.
			if (!KonyMain.currentAppformID.equals(KonyMain.getActContext().getCurrentFormId())) {
				KonyMain.previousAppFormID = KonyMain.getActContext().getCurrentFormId();
			}
		}

		if(formState == FORM_STATE_CREATED){
			initializeForm();
		}
		initializeTemplates();

		// This matches the condition in show that registers the post-show listener.
		if(formVersion == 1 || !animation || !layoutDone){
			raisePreShowCallback();
		}
		SyncRunnable showForm = new SyncRunnable(new Runnable() {
			@Override
			public void run() {
				KonyMain actContext = KonyMain.getActContext();
				if(actContext != null)
					actContext.setCurrentLuaForm(LuaForm.this, animation);
				else
					KonyMain.currentformID = LuaForm.this.formUniqueId;

			}
		}, false);
		KonyMain.showFormOnMainThread(showForm);
		// This blocks the caller until the main thread has set the current form.
		showForm.waitForComplete();
	}

	@Override
	public String toString() {
		return "Form: " + getTable(ATTR_WIDGET_ID);
	}

	public void unregisterFormHeightChangedListener(IFormHeightChangedListener listener){
		formHeightListeners.remove(listener);		
	}

	/**
	 * Returns the child widgets wrapped in a LuaTable, or an empty Vector when there are none.
	 */
	public synchronized  Object[] widgets() {
		ArrayList<LuaWidget> widgets = getChildWidgets();
		if(widgets != null && widgets.size() >0 ){
			Vector<LuaWidget> v = new Vector<LuaWidget>(widgets);
			LuaTable widgetTable = new LuaTable();
			widgetTable.addAll(v);
			return new Object[]{widgetTable};
		}
		return new Object[]{new Vector<LuaWidget>()};
	}

	private CopyOnWriteArrayList<IFormHeightChangedListener> formHeightListeners;
	public RaiseMotionEvent dragMotionEvent;
	public int formVersion;
}
