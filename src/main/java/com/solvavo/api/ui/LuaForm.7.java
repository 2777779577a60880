package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.SystemBarConfiguration;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
    public int formState = LuaForm.FORM_STATE_CREATED;
    public long entryTime = -1L;
    public Vector<LuaWidget> childWidgets = new Vector<>(10);
    public Vector<LuaFlexLayout> flexLayouts = new Vector<>(10);
    private boolean retainScrollPosition = false;
    private int scrollPosX = 0;
    private int scrollPosY = 0;
    public static String ATTR_FORM_ADDWIDGETS;
    public static String ATTR_FORM_INIT;
    public static String ATTR_FORM_PRESHOW_CALL_BACK;
    private Function preShowCallback;
    public static String ATTR_FORM_ON_DESTROY_CALL_BACK;
    public static int FORM_STATE_CREATED;
    public static int FORM_STATE_INITIALIZATION_IN_PROGRESS;
    public static int FORM_READY_STATE;
    public static int FORM_STATE_DATA_LOAD_PENDING;
    public static int FORM_STATE_SHOWN;
    public static String ATTR_FORM_TRANSACTIONALDATALOAD;
    private static LuaTable gestureQueue;
    private Vector<LuaContainer> segmentHeaders;
    private Vector<LuaContainer> segmentFooters;
    private LuaTabWidget tabWidget;
    private LuaWeb webWidget;
    private LuaMap luaMap;
    private LuaRecyclerSegUI recyclerSegUI;
    private LuaWidget drawerLayoutWidget;
    private String drawerType;
    private String drawerWidth;
    private String drawerShadowColor;
    private String drawerOpenIcon;
    private String drawerClosedIcon;
    private String drawerAlign;
    public KonyForm konyForm;
    private HashMap<Object, Object> pendingProperties;
    public int formVersion;
    /**
     * Order matters here: the form's preshow callback runs before any child flex container or user
     * widget gets its own preshow. A LuaError is rethrown unchanged; any other exception is logged
     * and wrapped in a LuaError with code 605.
     */
    private synchronized void raisePreShowCallback() { 
    	entryTime=System.currentTimeMillis();
    	reportUIEvent("FormPreShow", (String)this.getTable(ATTR_WIDGET_ID));
    	Object value = super.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
    	// Re-read on every call, so removing the callback from the table stops it from running on
    	// later shows.
    	preShowCallback = (value != LuaNil.nil) ?(Function)value:null;
    	if(preShowCallback != null) {
    		try {
    			// With no activity context the callback is skipped silently, but the child preshow
    			// callbacks below still run.
    			if(KonyMain.getActContext() != null) {
    				preShowCallback.execute(new Object[] { this });
    			}
    		}catch(Exception e) {
    			KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
    			if(e instanceof LuaError) {
    				throw (LuaError)e;
    			}
    			throw new LuaError("Error in form preshow callback. " + e.getMessage(), 605);
    		}
    	}
    	for(LuaWidget widget: childWidgets) {
    		if (widget instanceof LuaFlexLayout) {
    			((LuaFlexLayout) widget).raiseFlexPreShowCallback();
    		}
    		if(widget instanceof KonyUserWidget){
    			((KonyUserWidget)widget).raiseFlexPreShowCallback();
    		}
    	}
    }
    
    private void saveScrollPosition() {
        // Positions are saved, and the state set to shown, only when retainScrollPosition is on.
        if(this.retainScrollPosition) {
            this.scrollPosX = konyForm.getScrollPosX();
            this.scrollPosY = konyForm.getScrollPosY();
            updateFocusState(FORM_STATE_SHOWN, null);
        }
    }

    /**
     * Lua numbers arrive as Double and are truncated to int, e.g. 1024.0 becomes 1024. Nil or null
     * restores the default flags.
     */
    private void applySystemUiFlags(Object value) {
        if (value == null || value == LuaNil.nil) {
            SystemBarConfiguration.setDefaultSystemUiFlags();
        } else {
            int flag = ((Double) value).intValue();
            SystemBarConfiguration.setSystemUiFlags(flag);
        }
    }

    private void raiseAddWidgetsCallback() {
    	try {
    		Function value = (Function)super.getTable(ATTR_FORM_ADDWIDGETS);
	    	// addWidgets is executed with the MVC flow skipped. Errors follow the same wrapping
	    	// rule as preshow, with code 605.
	    	value.setSkipMVCFlow(true);
	    	value.execute(new Object[] { this });
    	} catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(3, "LuaForm","raiseAdWidgetsCallback" + e);
        	if (e instanceof LuaError) {
        		throw (LuaError) e;
        	}
        	throw new LuaError("Error in Form add widgets callback." + e.getMessage(), 605);
    	}
    }

    private void onWidgetAdded(LuaWidget widget){
    }

    /**
     * Children are notified first. The form's own destroy callback is not run here; it is queued
     * on the Lua handler as message 7 with the form under "key0".
     */
    private synchronized void raiseOnDestroyCallback() {
    	for(LuaWidget widget: childWidgets) {
    		if (widget instanceof LuaFlexLayout) {
    			((LuaFlexLayout) widget).raiseFlexOnDestroyCallback();
    		}
    		if(widget instanceof KonyUserWidget) {
    			((KonyUserWidget)widget).raiseFlexOnDestroyCallback();
    		}
    	}
    	Function callBack = null;
    	Object value = super.getTable(ATTR_FORM_ON_DESTROY_CALL_BACK);
    	if(value != LuaNil.nil) {
    		callBack = (Function)value;
    	}
    	if(callBack != null) {
    		Message msg = Message.obtain();
    		msg.what = 7;
    		msg.obj = callBack;
    		Bundle data = new Bundle(1);
    		data.putSerializable("key0", this);
    		data.putSerializable("hideProgress", true);
    		data.putSerializable("keepVKBOpen", true);
    		msg.setData(data);
    		KonyMain.getActContext();
    		KonyMain.getLuaHandler().sendMessage(msg);
    	}
    }

    private synchronized void removeChildWidget(LuaWidget wid){
        // The index must be read before removeFromArray, because the removal shifts the positions
        // of later children.
        Integer rmIndex = indexOfChild(wid);
        disappearingChildIndecies.remove(rmIndex);
        removeFromArray(rmIndex);
        konyForm.removeWidget(wid.getWidget());
        // After a removal the form type is recomputed and falls back to 0 when no web, map or tab
        // widget remains.
        if (webWidget != null){
            konyForm.setFormType(6);
        }else if(luaMap != null){
            konyForm.setFormType(7);
        }else if(tabWidget != null){
            konyForm.setFormType(8);
        }else{
            konyForm.setFormType(0);
        }
        if(widgetState == LuaWidget.KONY_WIDGET_RESTORE && recyclerSegUI != null){
            recyclerSegUI.addSegmentHeaders(segmentHeaders);
            recyclerSegUI.addSegmentFooters(segmentFooters);
        }
        // The parent link is cleared only when this form still owns the widget and it is no longer
        // listed in childWidgets.
        if(wid.getParent() == this && !childWidgets.contains(wid)){
            wid.setParent(null);
        }
        wid.updateHeightChangeListener(null);
        wid.cleanup();
        flexLayouts.remove(wid);
    }

    private void applyStatusBarColor(Object value) {
        if(value == null || value == LuaNil.nil) {
            SystemBarConfiguration.setDefaultStatusBarColor();
        } else {
            // Colors are given as RGBA and converted to ARGB. Nil or null restores the default
            // color.
            SystemBarConfiguration.setStatusBarColor(LuaSkin.convertRGBAtoARGB(value));
        }
    }

    // Static accessors to the superclass table lookup.
    public static Object readSuperTable(LuaForm form, Object key) {
        return form.superGetTable(key);
    }

    public static Object fetchSuperTable(LuaForm form, Object key) {
        return form.superGetTable(key);
    }

    public static Object lookupSuperTable(LuaForm form, Object key) {
        return form.superGetTable(key);
    }

    public static Object querySuperTable(LuaForm form, Object key) {
        return form.superGetTable(key);
    }

    public static Object resolveSuperTable(LuaForm form, Object key) {
        return form.superGetTable(key);
    }

    private void clearTransientState() {
        // Only the drawer fields are reset here.
        drawerLayoutWidget = null;
        drawerAlign = null;
        drawerType = null;
        drawerWidth = null;
        drawerShadowColor = null;
        drawerOpenIcon = null;
        drawerClosedIcon = null;
    }

    /**
     * The queue size is read once before the loop. A thread with a Looper registers directly; any
     * other thread posts the registration to the Lua handler.
     */
    private void registerGestures() {
        final int len = gestureQueue.list.size();
        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                LuaTable gestureLuaTable = (LuaTable) gestureQueue.list.get(i);
                // gestureType must be stored as an Integer. A Double from script fails this cast.
                final int gestureType = ((Integer) gestureLuaTable.getTable("gestureType")).intValue();
                final Object gestureParams = gestureLuaTable.getTable("gestureParams");
                final Object gestureClosure = gestureLuaTable.getTable("gestureClosure");
                if (Looper.myLooper() != null) {
                    addGestureRecognizer(gestureType, gestureParams, gestureClosure);
                }
                else {
                    KonyMain.getLuaHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            addGestureRecognizer(gestureType, gestureParams, gestureClosure);
                        }
                    });
                }
            }
        }
    }

    /**
     * arguments[0] is not a widget, so iteration starts at 1. Each widget is appended at
     * mChildrenCount. Unlike removal, the form type is never reset to 0 here.
     */
    private void addWidgetsToForm(Object[] arguments){
        for(int i = 1; i < arguments.length; i++){
            LuaWidget widget = (LuaWidget) arguments[i];
            // A non-zero layoutType means flex layout. User widgets supply their own flex params
            // instead of the shared flexParams field.
            if(layoutType != 0){
                widget.setFlexLayoutParams();
                if(widget instanceof KonyUserWidget){
                    this.konyForm.addWidget(widget.getWidget(), ((KonyUserWidget) widget).getFlexParams());
                }else{
                    this.konyForm.addWidget(widget.getWidget(), widget.flexParams);
                }
            }
            else{
                this.konyForm.addWidget(widget.getWidget());
            }
            addInArray(widget,mChildrenCount);
        }
        if (webWidget != null) {
            konyForm.setFormType(6);
        } else if (luaMap != null) {
            konyForm.setFormType(7);
        } else if (tabWidget != null) {
            konyForm.setFormType(8);
        }

        if(widgetState == LuaWidget.KONY_WIDGET_RESTORE){
            if(recyclerSegUI != null){
                recyclerSegUI.addSegmentHeaders(segmentHeaders);
                recyclerSegUI.addSegmentFooters(segmentFooters);
            }
        }
    }

    private void loadFormConfig(){
        Object basicConfig = KonyJSVM.getModelProperty(getJSObject(), "basicConfig");
        Object layoutConfig = KonyJSVM.getModelProperty(getJSObject(), "layoutConfig");
        Object platformSpecificConfig = KonyJSVM.getModelProperty(getJSObject(), "pspConfig");
        LuaTable layoutTable = null, pspTable = null;
        if(layoutConfig != null && layoutConfig != LuaNil.nil){
            layoutTable = (LuaTable) layoutConfig;
        }
        if(platformSpecificConfig != null && platformSpecificConfig != LuaNil.nil){
            pspTable = (LuaTable) platformSpecificConfig;
        }
        // basicConfig is cast without a nil check. Layout and platform configs become null when
        // absent. Pending properties are applied afterwards so they override config values, and
        // each is applied only once.
        initLuaForm((LuaTable) basicConfig, layoutTable, pspTable, formVersion);
        // Apply the pending properties to the form and clear them.
        if(pendingProperties != null){
            Iterator<Object> iter = pendingProperties.keySet().iterator();
            while(iter.hasNext()){
                Object key = iter.next();
                super.setTable(key,pendingProperties.get(key));
            }
            pendingProperties = null;
        }
    }

    private void onViewUpdated(View view){
    }

    private void postShowLuaForm(final boolean navigated) {
        // On the UI thread the show is deferred to the Lua handler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            KonyMain.getLuaHandler().post(new Runnable() {
                @Override
                public void run() {
                    showLuaForm(navigated);
                }
            });
        } else {
            showLuaForm(navigated);
        }
    }

    /**
     * The converted position is used for both the view insert and the array insert so the two stay
     * aligned. The form type is left unchanged when no web, map or tab widget is present.
     */
    private void addWidgetAt(LuaWidget wid, int position){
        position = getChildConvertedIndex(position);
        if(layoutType != 0){
            wid.setFlexLayoutParams();
            if(wid instanceof KonyUserWidget){
                this.konyForm.addWidgetAt(wid.getWidget(), position, ((KonyUserWidget) wid).getFlexParams());
            }else{
                this.konyForm.addWidgetAt(wid.getWidget(), position, wid.flexParams);
            }
        }
        else{
            this.konyForm.addWidgetAt(wid.getWidget(),position);
        }
        addInArray(wid, position);

        if(widgetState == LuaWidget.KONY_WIDGET_RESTORE){
            if(recyclerSegUI != null){
                recyclerSegUI.addSegmentHeaders(segmentHeaders);
                recyclerSegUI.addSegmentFooters(segmentFooters);
            }
        }
        if(konyForm != null){
            int formType;
            if (webWidget != null){
                formType = 6;
            }else if(luaMap != null){
                formType = 7;
            }else if(tabWidget != null){
                formType = 8;
            }else{
                return;
            }
            konyForm.setFormType(formType);
        }

    }

    private boolean hasNavigationDrawer() {
        Object drawer = super.getTable("navigationDrawer");
        // Any value other than null or nil counts as a drawer.
        return ((drawer != null) && (drawer != LuaNil.nil));
    }

    /**
     * Steps run in this order: rebuild the view if it was backed up, initialize a freshly created
     * form, then run a pending transactional data load only if one is configured. The state
     * becomes ready before that callback runs.
     */
    private void restoreFormState() {
        if(widgetState == LuaWidget.KONY_WIDGET_BACKUP){
            createKonyForm();
        }
        if(formState == FORM_STATE_CREATED){
            initializeForm();
        }
        if(formState == FORM_STATE_DATA_LOAD_PENDING && (super.getTable(ATTR_FORM_TRANSACTIONALDATALOAD) != LuaNil.nil)) {
            formState = FORM_READY_STATE;
            raiseTransactionalDataLoad();
        }
    }

    /**
     * Flex containers receive their widgets only after the form's addWidgets callback. They are
     * initialized only after the form's init callback, and data load runs last.
     */
    private void initializeForm(){
        formState = FORM_STATE_INITIALIZATION_IN_PROGRESS;
        loadFormConfig();

        Object addwidgets = super.getTable(ATTR_FORM_ADDWIDGETS);
        if(addwidgets != LuaNil.nil) {
            raiseAddWidgetsCallback();
        }

        //add all the widgets in the flex containers
        CommonUtil.masterAddWidgets(flexLayouts);

        Object init = super.getTable(ATTR_FORM_INIT);
        if(init != LuaNil.nil) {
            raiseInitCallback();
        }

        //initialize the flex containers
        CommonUtil.masterInit(flexLayouts);
        Object dataLoad = super.getTable(ATTR_FORM_TRANSACTIONALDATALOAD);
        if(dataLoad != LuaNil.nil) {
            raiseTransactionalDataLoad();
        }
        formState = FORM_READY_STATE;
    }

    /**
     * A null widget is ignored. Without a valid animation the widget is inserted immediately.
     */
    private void animateWidget(Object widgetParam, final int position, final Object animation){
        if(widgetParam != null){
            final LuaWidget widgetToAnimate = (LuaWidget) widgetParam;
            if (isValidAnimation(animation)) {
                final LuaTable animLuaTab = (LuaTable)animation;
                long delay = 0l;
                final Object delayParam = CommonUtil.getConvertedParamValue(animLuaTab.getTable(ATTR_WIDGET_ANIM_DELAY), 1);

                if (null != delayParam) {
                    // The delay is given in seconds and converted to milliseconds, e.g. 0.5
                    // becomes 500.
                    delay = (long) ((Double) delayParam * 1000);
                    //the delay is applied here, so clear it from the animation
                    animLuaTab.setTable(ATTR_WIDGET_ANIM_DELAY, Double.valueOf(0));
                }

                setLayoutAnimator(widgetToAnimate);
                konyForm.postDelayed(new Runnable() {
                    public void run() {
                        // skip if the form has been backed up
                        if (LuaWidget.KONY_WIDGET_BACKUP == widgetState) {
                            return;
                        }
                        addWidgetAt(widgetToAnimate, position);
                        // Below SDK 11 the animation starts at once. Otherwise it waits for the
                        // next pre-draw, when the inserted view has been laid out.
                        if(KonyMain.mSDKVersion < 11) {
                            widgetToAnimate.setAnimationNow(animLuaTab,null);
                        }
                        else{
                            konyForm.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // skip if the form has been backed up
                                    if (LuaWidget.KONY_WIDGET_BACKUP == widgetState) {
                                        return false;
                                    }
                                    widgetToAnimate.setAnimationNow(animLuaTab, null);
                                    // The listener removes itself so the animation starts only
                                    // once. Returning false cancels that one frame.
                                    konyForm.getViewTreeObserver().removeOnPreDrawListener(this);
                                    return false;
                                }
                            });
                        }
                    }
                }, delay);
            }else{
                addWidgetAt(widgetToAnimate,position);
            }
        }
    }
}
