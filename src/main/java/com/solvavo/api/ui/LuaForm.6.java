package com.solvavo.api.ui;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.SystemBarConfiguration;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {

	private String drawerType;
	private String drawerAlign;
	private String drawerWidth;
	private String drawerShadowColor;
	private boolean overlapActionBar = false;

	private String drawerOpenIcon;
	private String drawerClosedIcon;
	private int focusIndex = 0 ;
	private int focusOffset = 0;
	private int focusState;
	private LuaWidget focusedWidget;
	private Function postShowCallback;
	public static int FORM_STATE_SHOWN;
	public static int SCROLL_MODE_WIDGET;
	public static int SCROLL_MODE_END;
	public static int SCROLL_MODE_BEGINNING;

	public static String ATTR_FORM_INIT;
	public static String ATTR_FORM_POSTSHOW_CALL_BACK;
	public static String ATTR_FORM_TRANSACTIONALDATALOAD;
	public static String ATTR_FORM_TYPE;
	public static String ATTR_FORM_FORMTYPE;
	
	public static HashSet<LuaWidget> updatedWidgetList;

	private static ConcurrentHashMap<String,LuaForm> formsByUniqueId;
 	public Vector<LuaWidget> childWidgets = new Vector<>(10);
 	private static LuaTable gestureQueue;

	public KonyForm konyForm;
	
	/**
	 * Iterates a snapshot and empties the shared set first, so widgets marked while layouts are
	 * being forced wait for the next refresh instead of joining this one.
	 */
	public static void autoRefreshUpdatedFlex() {
		LuaForm form=getCurrentForm();
		if(form!=null&&form.getKonyForm()!=null){
			ArrayList<LuaWidget> temp =new ArrayList<LuaWidget>(updatedWidgetList);
			updatedWidgetList.clear();
			for(int i=0; i<temp.size();i++) {
				forceLayoutUpward(temp.get(i));
			}
			form.getKonyForm().refreshLayout();
		}else{
			updatedWidgetList.clear();
		}
	}
	
	// Forces layout on the widget and its restored ancestors until one already has a layout pending
	private static void forceLayoutUpward(LuaWidget lw) {
		// The walk ends at the first widget that is not restored or has no parent, so the root is
		// never forced here; refreshLayout on the form covers it.
		while (lw.widgetState == LuaWidget.KONY_WIDGET_RESTORE
				&& lw.getParent() != null) {
			// An ancestor with a layout already requested has its own ancestors pending too, so
			// climbing further gains nothing.
			if (lw.getWidget().isLayoutRequested()) {
				break;
			}
			lw.getWidget().forceLayout();
			lw = lw.getParent();
		}
	}

	public static void cleanHybridForms() {
		for (LuaForm form : formsByUniqueId.values()) {
			if(form instanceof LuaHybridForm){
				((LuaHybridForm)form).forceCleanup();
			}
		}		
	}

	public static LuaForm createLuaForm(LuaTable formTable, int state) {
 		LuaForm rv = null;
		// A type of 1 or 2 gives a hybrid form; any other type, no type, or application mode 1
		// falls back to a plain LuaForm.
		if (KonyMain.getApplicationMode() != 1) {
			if (formTable.getTable(ATTR_FORM_TYPE) != LuaNil.nil) {
				int mode = ((Double) formTable.getTable(ATTR_FORM_TYPE))
						.intValue();
				if (mode == 1) {
					rv = LuaHybridForm
							.createInstance(formTable, state);
				} else if (mode == 2) {
					rv = LuaHybridForm.createInstance(formTable, state);
				}
			}
		}
		if (rv == null) {
			rv = new LuaForm(formTable,  state);
		}
		return rv;
	}

	public static LuaForm createLuaForm(LuaTable formTable,
			LuaTable basePropertties, LuaTable appTemplate, int state) {
		// With state 0 and a template, the template's form type overwrites the table's own type
		// before the class is chosen.
		if ((state == 0) && (appTemplate != null)) {
			formTable.setTable(ATTR_FORM_TYPE,
					appTemplate.getTable(ATTR_FORM_FORMTYPE));
		}
		LuaForm rv = null;
		// A type of 1 or 2 gives a hybrid form; any other type, no type, or application mode 1
		// falls back to a plain LuaForm.
		if (KonyMain.getApplicationMode() != 1) {
			if (formTable.getTable(ATTR_FORM_TYPE) != LuaNil.nil) {
				int mode = ((Double) formTable.getTable(ATTR_FORM_TYPE)).intValue();
				if (mode == 1) {
					rv = LuaHybridForm.createInstance(formTable,
							basePropertties, appTemplate, state);
				} else if (mode == 2) {
					rv = LuaHybridForm.createInstance(formTable,
							basePropertties, appTemplate, state);
				}
			}
		}
		if (rv == null) {
			rv = new LuaForm(formTable, basePropertties, appTemplate, state);
		}
		return rv;
	}
		
	public static void destroyAllForms() {
		if(Thread.currentThread() == Looper.getMainLooper().getThread()) {			
			destroyAllForms2();
		} else {
			// Off the main thread this only posts the work, so forms may still exist when the call
			// returns.
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					LuaForm.destroyAllForms2();
				}
			});
		}
	}

	public static void free(String id) {
		if(id == null) {
			return;
		}
		LuaForm form = formsByUniqueId.get(id);
		if(form!=null){
			KonyApplication.getKonyLoggerInstance().log(
					0, "LuaForm", "\nFreeing the form !!!! - " + id);
			form.cleanup();
		}
	}

	public static void flexAutoRefresh() {
		if(getCurrentForm() !=null){
			if (!updatedWidgetList.isEmpty() && updatedWidgetList.size() > 0) {
				autoRefreshUpdatedFlex();
			}
		}
	}

	public static LuaForm getAppCurrentForm() {
		if (KonyMain.currentAppformID != null) {
			return getLuaForm(KonyMain.currentAppformID);
		}
		return null;
	}

	public static LuaForm getCurrentForm() {
		if (KonyMain.getActContext() == null) {
			return null;
		}
		String cid = KonyMain.getActContext().getCurrentFormId();
		if (cid != null) {
			return getLuaForm(cid);
		}
		return null;
	}

	public static String getID(KonyForm konyForm2) {
		// Matched by identity; null when no form wraps this KonyForm.
		for(LuaForm f : formsByUniqueId.values()){
			if(f.konyForm==konyForm2)
				return f.getFormId();
		}
		return null;
	}

	public static LuaForm getLuaForm(String uniqueId){
		if(uniqueId == null)
			return null;
		return formsByUniqueId.get(uniqueId);
	}

	public static LuaForm getPreviousForm() {
		// Null whenever there is no activity context, even if a previous form id is set.
		if (KonyMain.getActContext() == null) {
			return null;
		}
		String cid = KonyMain.previousAppFormID;
		if (cid != null) {
			return getLuaForm(cid);
		}
		return null;
	}

	public static void removeGestureRecognizerForAllForms(Object widget) {
		if (gestureQueue.list.size() > 0) {
			gestureQueue.list.clear();
		}
		for(LuaForm f : formsByUniqueId.values()){
			f.removeGestureRecognizer(widget);
		}
	}

	public static void resetForms() {
		for (LuaForm aForm:formsByUniqueId.values()) {
			aForm.reset();
		}
	}

	public static void setBox2FlexFormPostShowCallbackListner(
			onBox2FlexFormPostShowCallback box2FlexFormPostShowCallback) {
		// Only one listener is held; setting another replaces it.
		postShowCallbackListener = box2FlexFormPostShowCallback;
	}

	public static String setGestureRecognizerForAllForms(int gestureType,
			Object gestureParameters, Object LuaFunction) {
		LuaTable temp = new LuaTable();
 		temp.setTable("gestureType", gestureType);		
 		temp.setTable("gestureParams", gestureParameters);		
 		temp.setTable("gestureClosure", LuaFunction);		
 		gestureQueue.add(temp);
		String id = null;
		// Returns the id from the last form visited, or null when no form is registered.
		for(LuaForm f : formsByUniqueId.values()){
			id = f.addGestureRecognizer(gestureType, gestureParameters, LuaFunction);
		}
		return id;
	}

	public static void showForm(String id) {
		LuaForm form = null;
		if(id != null)
			form = formsByUniqueId.get(id);

		if (form != null) {
			KonyApplication.getKonyLoggerInstance().log(
					0, "LuaForm", "\nRestoring form !!!! - " + id);
			// Forms with a controller name go through MVC navigation instead of a direct restore;
			// a null or unknown id does nothing.
			if(form.getTable("_konyControllerName")!=LuaNil.nil){
				KonyMVCUtils.navigateToForm(form.getID(),
						form.getAppName());
			}else{
				form.restore();				
			}
		}
	}

	// Resets the focus position only for a widget or begin/end scroll mode
	private void updateFocusState(int mode, LuaWidget w) {
		this.focusState = mode;
		if (this.focusState == SCROLL_MODE_WIDGET) {
			focusedWidget = w;
		} else if ((this.focusState == SCROLL_MODE_BEGINNING)
				|| (this.focusState == SCROLL_MODE_END)) {
			focusedWidget = null;
		} else {
			// Other modes keep the focus index and offset; only FORM_STATE_SHOWN also drops the
			// focused widget.
			if (this.focusState == FORM_STATE_SHOWN) {
				focusedWidget = null;
			}
			return;
		}
		focusIndex = 0;
		focusOffset = 0;
	}

	private void raiseTransactionalDataLoad() {
		try {
			Function transactionalDataLoadFunction = (Function) super
					.getTable(ATTR_FORM_TRANSACTIONALDATALOAD);
			transactionalDataLoadFunction.execute(new Object[] { LuaForm.this });
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(
					0, "LuaForm", "" + e.getMessage());
			// A LuaError passes through unchanged; any other exception is wrapped as a LuaError
			// with code 605.
			if(e instanceof LuaError){
				throw (LuaError)e;
			}else{
				throw new LuaError("Error in form transactionaldataload. " + e.getMessage(),
						605);
			}
		}
	}

	private void applySystemGesture(Object systemGesture) {

		// System gesture settings are ignored below API level 29.
		if (KonyMain.mSDKVersion < 29) return;
		Boolean b = (Boolean) CommonUtil.getStrictBooleanValue(systemGesture);
		if (b != null) {
			konyForm.setEnableSystemGesture(b);
		} else {
			// Values that are not strictly boolean fall back to the application-wide default.
			konyForm.setEnableSystemGesture(KonyMain.enableSystemGesture);
		}
		// Only a restored form needs a new layout pass; others pick the setting up when laid out.
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			konyForm.requestLayout();
		}
	}

	private LuaWidget drawerLayoutWidget;

	private void replaceParentWidget(final LuaWidget o, LuaWidget n) {
		if (o != null) {
			//remove the old widget from the Lua scope
			if (widgetState == KONY_WIDGET_RESTORE) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						o.cleanup();
					}
				});

			}
			KonyMain.getVM().removeFromParentScope(this, o);

		}
		drawerLayoutWidget = n;
		//map child and parent
		KonyMain.getVM().addToParentScope(this, n);
	}
	private void raiseInitCallback() {
		KonyApplication.getKonyLoggerInstance().log(
				0, "LuaForm", "Firing the init/master fuction just before displaying the the form");
		try {
			Function initFunction = (Function) super.getTable(ATTR_FORM_INIT);
			initFunction.execute(new Object[] { LuaForm.this });		
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(
					3, "LuaForm", "raiseMDLCallback" + e);
			// A LuaError passes through unchanged; any other exception is wrapped as a LuaError
			// with code 605.
			if(e instanceof LuaError){
				throw (LuaError)e;
			}else{
				throw new LuaError("Error in form init/masterdataload. " + e.getMessage(),
						605);
			}
		}

	}
	private void applyNavigationBarColor2(Object value) {
		// Null or nil restores the default color; any other value is converted from RGBA to ARGB.
		if(value == null || value==LuaNil.nil ) {
			SystemBarConfiguration.setDefaultNavigaitonBarColor();
		}else {			
			SystemBarConfiguration.setNavigationBarColor(LuaSkin.convertRGBAtoARGB(value));
		}
	}
	/**
	 * Child flex and user-widget callbacks run synchronously, before the form's own callback is
	 * queued.
	 */
	private synchronized void raisePostShowCallbacks() {
		for (LuaWidget t : childWidgets) {
			if (t instanceof LuaFlexLayout) {
				((LuaFlexLayout) t).raiseFlexPostShowCallback();
			}
			if (t instanceof KonyUserWidget) {
				((KonyUserWidget) t).raiseFlexPostShowCallback();
			}
		}
		// Re-read on every call, so a callback changed after creation takes effect on the next
		// show.
		Object tempPostShowFn = super
				.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
		postShowCallback = (tempPostShowFn == LuaNil.nil) ? null
				: (Function) tempPostShowFn;
		if (postShowCallback == null) {
			return;
		}

		// The form callback runs later through the Lua handler, with the form under "key0" and the
		// keyboard flagged to stay open.
		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = postShowCallback;
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("key0", LuaForm.this);
		bundle.putSerializable("keepVKBOpen", true);
		msg.setData(bundle);
		KonyMain.getActContext();
		KonyMain.getLuaHandler().sendMessage(msg);

	}
	private void replaceWidgetInLua(LuaWidget o, Object newVal, int newIndex){
		removeFromLua(o);
		// The Lua side always changes; UI removal and animation happen only for a restored form,
		// at the index addWidgetAt returned.
		int index=addWidgetAt(newVal, newIndex);
		if (widgetState == KONY_WIDGET_RESTORE) {
			removeInUIThread(o, null);
			animateWidget(newVal, index,null);
		}
	}
	private void applyStatusBarHidden2(Object value) {
		// Null or nil restores the default visibility.
		if(value == null || value==LuaNil.nil ) {
			SystemBarConfiguration.setDefaultStatusBarHidden();
		}else {
			Boolean statusBarHidden = (Boolean) CommonUtil.getConvertedParamValue(value, 0);
			SystemBarConfiguration.setStatusBarHidden(statusBarHidden);
		}
	}

	// Applies the navigationDrawer settings, filling unset values with their defaults
	private void applyNavigationDrawer() {
		// Each value is read from the table only while its field is still null, so the first value
		// read is kept on later calls.
		Object drawer = super.getTable("navigationDrawer");
		if (drawer != LuaNil.nil && drawer != null) {
			LuaTable drawerTable = (LuaTable) drawer;
			if (drawerType == null) {
				Object value = drawerTable.getTable("drawerType");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					// A present key whose value converts to null, nil or an empty string gets the
					// default; an absent key leaves the field null and its setter is skipped.
					if (converted == null || converted == LuaNil.nil
							|| (drawerType = converted.toString()).length() == 0) {
						drawerType = "temporary";
					}
				}
			}
			if (drawerType != null) {
				konyForm.setDrawerType(drawerType);
			}
			// Called whether or not a drawer type was found, after any type has been applied.
			konyForm.setDrawerLayout();
			if (drawerAlign == null) {
				Object value = drawerTable.getTable("drawerAlign");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					if (converted == null || converted == LuaNil.nil
							|| (drawerAlign = converted.toString()).length() == 0) {
						drawerAlign = "left";
					}
				}
			}
			if (drawerAlign != null) {
				konyForm.setDrawerAlign(drawerAlign);
			}
			if (drawerWidth == null) {
				Object value = drawerTable.getTable("drawerWidth");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					if (converted == null || converted == LuaNil.nil
							|| (drawerWidth = converted.toString()).length() == 0) {
						drawerWidth = "50%";
					}
				}
			}
			if (drawerWidth != null) {
				konyForm.setDrawerWidth(drawerWidth);
			}
			if (drawerOpenIcon == null) {
				Object value = drawerTable.getTable("drawerOpenIcon");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					// Unlike the other values, an unusable icon becomes an empty string, not a
					// default.
					drawerOpenIcon = converted != null && converted != LuaNil.nil
							? converted.toString() : "";
				}
			}
			if (drawerOpenIcon != null) {
				konyForm.setDrawerOpenIcon(drawerOpenIcon);
			}
			if (drawerClosedIcon == null) {
				Object value = drawerTable.getTable("drawerClosedIcon");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					if (converted == null || converted == LuaNil.nil
							|| (drawerClosedIcon = converted.toString()).length() == 0) {
						drawerClosedIcon = "ic_drawer.png";
					}
				}
			}
			if (drawerClosedIcon != null) {
				konyForm.setDrawerCloseIcon(drawerClosedIcon);
			}
			if (drawerShadowColor == null) {
				Object value = drawerTable.getTable("drawerShadowColor");
				if (value != LuaNil.nil) {
					Object converted = CommonUtil.getConvertedParamValue(value, 2);
					// No default: an empty or null color leaves the field null and no color is
					// set.
					if (converted != null && converted.toString().length() > 0) {
						drawerShadowColor = converted.toString();
					}
				}
			}
			if (drawerShadowColor != null) {
				konyForm.setDrawerShadowColor(drawerShadowColor);
			}
			if (drawerLayoutWidget == null) {
				Object value = drawerTable.getTable("drawerLayout");
				if (value != LuaNil.nil) {
					if (value != null && value != LuaNil.nil) {
						// A string is taken as a template name; a result that is not a LuaWidget
						// is ignored.
						if (value instanceof String) {
							value = KonyMVCUtils.getTemplate(value);
						}
						if (value != null && value instanceof LuaWidget) {
							drawerLayoutWidget = (LuaWidget) value;
							konyForm.setDrawerLayoutWidget(drawerLayoutWidget);
						}
					} else {
						// A null drawerLayout turns the drawer off.
						konyForm.setEnableNavigationDrawer(false);
					}
				}
			}
			if (drawerLayoutWidget != null) {
				konyForm.setDrawerLayoutWidget(drawerLayoutWidget);
			}
			// Read on every call; a value that is not strictly boolean keeps the previous setting,
			// which is always pushed to the form.
			Object overlap = drawerTable.getTable("overlapActionBar");
			if (overlap != LuaNil.nil) {
				Object b = CommonUtil.getStrictBooleanValue(overlap);
				if (b != null) {
					overlapActionBar = (Boolean) b;
				}
			}
			konyForm.setOverlapActionBar(overlapActionBar);
		}
	}

	private static onBox2FlexFormPostShowCallback postShowCallbackListener;


	public interface onBox2FlexFormPostShowCallback {
		public void box2FlexfrmPostShowCallback();

		public int getDataRecordingMode();
	}
}
