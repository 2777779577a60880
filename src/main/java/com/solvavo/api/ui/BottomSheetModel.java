/*
 * Backs a script-facing bottom sheet: it keeps the sheet's properties in the inherited Lua table,
 * builds a native KonyBottomSheet from them when needed, and passes the sheet's events to script
 * callbacks through the Lua handler. Two states drive it. initializationState tracks whether
 * properties have been loaded from the script object's basicConfig, and widgetState tracks whether
 * the native sheet exists. Writes made before loading are buffered and applied on top of
 * basicConfig; later writes are stored and, once the native sheet exists, also pushed to it.
 * displayBottomSheet loads properties on the Lua handler's queue and then shows the sheet on the
 * main thread.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BottomSheetModel extends LuaWidget implements IFormHeightChangedListener{

    private static final String TAG = BottomSheetModel.class.getSimpleName();
    public static final String ATTR_PEEK_HEIGHT = "peekHeight";
    public static final String ATTR_SKIP_COLLAPSED = "skipCollapsed";
    public static final String ATTR_CONTENT_WIDGET = "contentWidget";
    public static final String ATTR_ON_COLLAPSED = "onCollapsed";
    public static final String ATTR_ON_EXPANDED = "onExpanded";
    public static final String ATTR_ON_DRAGGING_STARTED = "onDraggingStarted";
    public static final String ATTR_ON_DISMISS = "onDismiss";
    public static final String ATTR_TRANSPARENCY_BEHIND_BOTTOMSHEET = "backgroundTransparency";
    public static final String ATTR_ON_SETTLED = "onSettled";
    public static final String ATTR_ON_SHOW = "onShow";
    public static final String ATTR_ON_SLIDING = "onSliding";
    /**
     * STATE_NOT_CREATED and STATE_CREATED are compared against the inherited widgetState, which
     * records whether the native sheet exists. The next three values are for initializationState.
     * The two groups share the numbers 0 and 1, so a value must only be compared within its own
     * group.
     */
    public static int STATE_NOT_CREATED = 0;
    public static int STATE_CREATED = 1;
    public static int STATE_NOT_INITIALIZED = 0;
    public static int BOTTOMSHEET_STATE_INITIALIZATION_IN_PROGRESS = 1;
    public static int STATE_INITIALIZED = 2;

    /**
     * Moves from NOT_INITIALIZED through IN_PROGRESS to INITIALIZED in initializeProperties.
     * resetState returns it to NOT_INITIALIZED, so the next read, write or show loads basicConfig
     * again.
     */
    public int initializationState = STATE_NOT_INITIALIZED;
    public LuaWidget contentWidget;
    public KonyBottomSheet bottomSheet;
    public View bottomSheetView;
    public Object pendingCallback = null;
    private Object onCollapsedCallback = null;
    private Object onExpandedCallback = null;
    private Object onDismissCallback = null;
    private Object onDraggingStartedCallback = null;
    private Object onSettledCallback = null;
    private Object onSlidingCallback = null;
    private Object onShowCallback = null;
    /**
     * Set by destroy when the sheet is still on screen. The full reset then waits for the dismiss
     * listener, which calls cleanOnDismissAndDestroy.
     */
    private boolean destroyPending;
    private LuaTable configTable;
    /**
     * Holds setTable writes made before initialization; null when nothing is buffered. Because
     * applyPendingProperties writes these after basicConfig, a key set in both places ends up with
     * the buffered value.
     */
    private HashMap<Object, Object> pendingProperties;

    /**
     * Each listener below forwards one native sheet event to its script callback. The dismiss
     * listener also tears down the native sheet afterwards. The listeners stay attached, so
     * clearing a callback only needs the field set to null.
     */
    public KonyBottomSheet.onDismissKonyBottomSheetListener dismissListener = new KonyBottomSheet.onDismissKonyBottomSheetListener() {
        @Override
        public void onDismiss() {
            sendCallbackMessage(onDismissCallback);
            cleanOnDismissAndDestroy();
        }
    };

    public KonyBottomSheet.onExpandedKonyBottomSheetListener expandedListener = new KonyBottomSheet.onExpandedKonyBottomSheetListener() {
        @Override
        public void onExpanded() {
            sendCallbackMessage(onExpandedCallback);
        }
    };

    public KonyBottomSheet.onCollapsedKonyBottomSheetListener collapsedListener = new KonyBottomSheet.onCollapsedKonyBottomSheetListener() {
        @Override
        public void onCollapsed() {
            sendCallbackMessage(onCollapsedCallback);
        }
    };

    public KonyBottomSheet.onDraggingKonyBottomSheetListener draggingListener = new KonyBottomSheet.onDraggingKonyBottomSheetListener() {
        @Override
        public void onDragging() {
            sendCallbackMessage(onDraggingStartedCallback);
        }
    };

    public KonyBottomSheet.onSettlingKonyBottomSheetListener settlingListener = new KonyBottomSheet.onSettlingKonyBottomSheetListener() {
        @Override
        public void onSettling() {
            sendCallbackMessage(onSettledCallback);
        }
    };

    /**
     * Only the slide event carries data: the offset reported by the native sheet is sent with the
     * callback message.
     */
    public KonyBottomSheet.onSlideKonyBottomSheetListener slideListener = new KonyBottomSheet.onSlideKonyBottomSheetListener() {
        @Override
        public void onSlide(float slideOffSet) {
            sendSlideMessage(onSlidingCallback, slideOffSet);
        }
    };

    public KonyBottomSheet.onShowKonyBottomSheetListener showListener = new KonyBottomSheet.onShowKonyBottomSheetListener() {
        @Override
        public void onShow() {
            sendCallbackMessage(onShowCallback);
        }
    };


    public BottomSheetModel(LuaTable configTable){
        // The size of the config table is passed to the base class when a table is given, and 0
        // otherwise.
        super(0,(configTable != null) ? configTable.map.size() : 0,1.0F, true);
        this.configTable = configTable;
        // Only the eleven known attributes are copied into the widget's table; copyConfig skips
        // any key that is nil in the config table.
        copyConfig(this.configTable);
    }

    /**
     * A copy built by the constructor from the config this sheet was built from, with this sheet's
     * properties; it has no script object to read basicConfig from, so it starts initialized.
     */
    @Override
    public LuaWidget createClone() {
        BottomSheetModel clone = new BottomSheetModel(configTable);
        clone.initializationState = STATE_INITIALIZED;
        return cloneAs(clone);
    }

    /**
     * Loads properties before building the native sheet, because createKonyBottomSheet reads
     * everything from the table that initialization fills.
     */
    private void ensureCreated() {
        if (initializationState == STATE_NOT_INITIALIZED) {
            initializeProperties();
        }

        if (widgetState == STATE_NOT_CREATED) {
            createKonyBottomSheet();
        }
    }

    private void sendSlideMessage(Object callback, float slideOffSet) {
        if(callback != null) {
            // Message what 1 with the callback as obj, as in sendCallbackMessage. The bundle adds
            // the slide offset under key0, so a float such as 0.5 reaches the callback as its
            // first argument.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle data = new Bundle(2);
            data.putSerializable("key0", slideOffSet);
            data.putSerializable("hideProgress",true);
            msg.setData(data);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * Writes through super.setTable so copied values go straight into the table. They are not
     * buffered and not pushed to a native sheet.
     */
    private void copyConfig(LuaTable configTable) {
        Object value;
        value = configTable.getTable(ATTR_PEEK_HEIGHT);
        if (value != LuaNil.nil) super.setTable(ATTR_PEEK_HEIGHT, value);
        value = configTable.getTable(ATTR_SKIP_COLLAPSED);
        if (value != LuaNil.nil) super.setTable(ATTR_SKIP_COLLAPSED, value);
        value = configTable.getTable(ATTR_CONTENT_WIDGET);
        if (value != LuaNil.nil) super.setTable(ATTR_CONTENT_WIDGET, value);
        value = configTable.getTable(ATTR_ON_COLLAPSED);
        if (value != LuaNil.nil) super.setTable(ATTR_ON_COLLAPSED, value);
        value = configTable.getTable(ATTR_ON_DISMISS);
        if (value != LuaNil.nil) super.setTable(ATTR_ON_DISMISS, value);
        value = configTable.getTable(ATTR_ON_DRAGGING_STARTED);
        if (value != LuaNil.nil) super.setTable(ATTR_ON_DRAGGING_STARTED, value);
        value = configTable.getTable(ATTR_ON_EXPANDED);
        if (value != LuaNil.nil) super.setTable(ATTR_ON_EXPANDED, value);
        value = configTable.getTable(ATTR_ON_SETTLED);
        if (value != LuaNil.nil) super.setTable(ATTR_ON_SETTLED, value);
        value = configTable.getTable(ATTR_ON_SLIDING);
        if (value != LuaNil.nil) super.setTable(ATTR_ON_SLIDING, value);
        value = configTable.getTable(ATTR_ON_SHOW);
        if (value != LuaNil.nil) super.setTable(ATTR_ON_SHOW, value);
        value = configTable.getTable(ATTR_TRANSPARENCY_BEHIND_BOTTOMSHEET);
        if (value != LuaNil.nil) super.setTable(ATTR_TRANSPARENCY_BEHIND_BOTTOMSHEET, value);
    }

    /**
     * Clears every stored property, tears down the native sheet and marks the model uninitialized.
     * Afterwards the widget holds no values until basicConfig is read again.
     */
    private void resetState() {
        if(map != null) {
            map.clear();
        }
        cleanup();
        initializationState = STATE_NOT_INITIALIZED;
    }

    /**
     * Runs where displayBottomSheet schedules it, so loading properties from the script object
     * happens there. Only show itself is moved to the main thread, where the native sheet is built
     * and displayed.
     */
    private void showDeferred() {
        if (initializationState == STATE_NOT_INITIALIZED) {
            initializeProperties();
        }

        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    private void applyPendingProperties() {
        // Loads basicConfig first and buffered writes second, so script writes made before the
        // first use override the declared config.
        copyConfig((LuaTable)KonyJSVM.getModelProperty(getJSObject(), "basicConfig"));
        if (pendingProperties != null) {
            for (Object key : pendingProperties.keySet()) {
                // Uses super.setTable: during initialization the override would go to its
                // non-buffering branch and could push values to a live native sheet; writing
                // directly only fills the table.
                super.setTable(key, pendingProperties.get(key));
            }
            // Dropping the buffer means a second initialization, after resetState, starts only
            // from basicConfig.
            pendingProperties = null;
        }
    }

    /**
     * A null callback sends nothing, so unset events cost no message. Every message has what 1,
     * the callback as obj and hideProgress true.
     */
    private void sendCallbackMessage(Object callback) {
        if(callback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle data = new Bundle(1);
            data.putSerializable("hideProgress",true);
            msg.setData(data);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    private void initializeProperties() {
        // IN_PROGRESS is set before loading so that the getTable and setTable overrides do not
        // start loading again while values are being copied.
        initializationState = BOTTOMSHEET_STATE_INITIALIZATION_IN_PROGRESS;
        applyPendingProperties();
        initializationState = STATE_INITIALIZED;
    }

    /**
     * Ignored until the native sheet exists. The value is converted to a Double and truncated, so
     * 3.9 becomes state 3 when passed to the native sheet.
     */
    public void setState(Object value) {
        if (widgetState != STATE_CREATED) {
            return;
        }
        int state = ((Double) CommonUtil.getConvertedParamValue(value, 1)).intValue();
        if (bottomSheet != null) {
            bottomSheet.setState(state);
        }
    }

    private void clearContent() {
        if (contentWidget != null) {
            contentWidget.cleanup();
        }
        if (bottomSheet != null) {
            bottomSheet.removeAll();
        }
    }

    /**
     * Requires bottomSheet to be non-null; both callers only reach here once the native sheet
     * exists. clearContent runs first so the sheet never holds the old and new content views
     * together.
     */
    private void replaceContentWidget(LuaWidget newContentWidget) {
        clearContent();
        contentWidget = newContentWidget;
        contentWidget.setParent(this);
        contentWidget.updateHeightChangeListener(this);
        View contentView = contentWidget.getWidget();
        // A flex layout used as content is flagged as a template shown from a bottom sheet; other
        // views are set as content unchanged.
        if(contentView instanceof KonyFlexLayout){
            ((KonyFlexLayout)contentView).setAsTemplate(true);
            ((KonyFlexLayout)contentView).setIsFromBottomSheet(true);
        }
        bottomSheet.setContentView(contentView);
    }

    /**
     * A destroy that waited for dismissal gets the full reset, including the stored properties. A
     * plain dismissal only drops the native sheet, so the next show rebuilds it from the same
     * properties.
     */
    public void cleanOnDismissAndDestroy() {
        if (destroyPending) {
            destroyPending = false;
            resetState();
        } else {
            cleanup();
        }
    }

    @Override
    public void cleanup() {
        // Nothing to release before the native sheet is built, which also makes repeated calls
        // harmless.
        if (widgetState == STATE_NOT_CREATED) {
            return;
        }
        if (bottomSheet != null) {
            bottomSheetView = (View) bottomSheet.getViewObject();
            if (contentWidget != null) {
                contentWidget.cleanup();
            }
            if (bottomSheet != null) {
                bottomSheet.removeAll();
            }
            bottomSheetView = null;
        }
        // Dropping the native sheet and setting widgetState to NOT_CREATED makes show and
        // ensureCreated build a fresh sheet. The callback fields keep their values.
        bottomSheet = null;
        widgetState = STATE_NOT_CREATED;
    }

    @Override
    public Object getTable(Object key) {
        // Reading any property first loads basicConfig and buffered writes, so a read before the
        // first show still sees the declared values.
        if (initializationState == STATE_NOT_INITIALIZED) {
            initializeProperties();
        }
        return super.getTable(key);
    }

    /**
     * Builds the native sheet from the current table. It reads through super.getTable to avoid
     * starting initialization again. widgetState becomes CREATED only after every listener is
     * attached.
     */
    public void createKonyBottomSheet() {
        bottomSheet = new KonyBottomSheet(KonyMain.getActContext());

        Object attributeValue;
        String attributeName;
        Object contentWidgetValue = super.getTable(ATTR_CONTENT_WIDGET);
        if (contentWidgetValue != LuaNil.nil) {
            // A string content widget is treated as a template name and resolved through
            // KonyMVCUtils; anything that does not resolve to a LuaWidget leaves the sheet without
            // content.
            if (contentWidgetValue instanceof String) {
                contentWidgetValue = KonyMVCUtils.getTemplate(contentWidgetValue);
            }
            if (contentWidgetValue != null && contentWidgetValue instanceof LuaWidget) {
                replaceContentWidget((LuaWidget) contentWidgetValue);
            }
        }
        attributeName = ATTR_PEEK_HEIGHT;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            // The value is converted to a Double and truncated, so a peek height of 250.7 becomes
            // 250.
            attributeValue = CommonUtil.getConvertedParamValue(attributeValue, 1);
            if (attributeValue != null)
                bottomSheet.setPeekHeight(((Double) attributeValue).intValue());
        }

        attributeName = ATTR_SKIP_COLLAPSED;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            // Uses strict boolean conversion; a value that does not convert gives null and leaves
            // the native default in place.
            attributeValue = CommonUtil.getStrictBooleanValue(attributeValue);
            if (attributeValue != null)
                bottomSheet.setSkipCollapsed(((Boolean) attributeValue));
        }
        attributeName = ATTR_TRANSPARENCY_BEHIND_BOTTOMSHEET;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            attributeValue = CommonUtil.getConvertedParamValue(attributeValue, 1);
            if (attributeValue != null)
                bottomSheet.setBlurPercent(((Double) attributeValue).intValue());
        }
        attributeName = ATTR_ON_COLLAPSED;
        attributeValue = super.getTable(attributeName);
        // Callback attributes are only copied when present; a nil entry leaves the field as it
        // was.
        if (attributeValue != LuaNil.nil) {
            onCollapsedCallback = attributeValue;
        }
        attributeName = ATTR_ON_EXPANDED;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            onExpandedCallback = attributeValue;
        }
        attributeName = ATTR_ON_DRAGGING_STARTED;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            onDraggingStartedCallback = attributeValue;
        }
        attributeName = ATTR_ON_DISMISS;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            onDismissCallback = attributeValue;
        }
        attributeName = ATTR_ON_SLIDING;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            onSlidingCallback = attributeValue;
        }
        attributeName = ATTR_ON_SHOW;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            onShowCallback = attributeValue;
        }
        attributeName = ATTR_ON_SETTLED;
        attributeValue = super.getTable(attributeName);
        if (attributeValue != LuaNil.nil) {
            onSettledCallback = attributeValue;
        }
        bottomSheet.setDismissCallbackListener(dismissListener);
        bottomSheet.setExpandedCallbackListener(expandedListener);
        bottomSheet.setCollapsedCallbackListener(collapsedListener);
        bottomSheet.setDraggingCallbackListener(draggingListener);
        bottomSheet.setSettlingCallbackListener(settlingListener);
        bottomSheet.setSlideCallbackListener(slideListener);
        bottomSheet.setShowCallbackListener(showListener);
        widgetState = STATE_CREATED;
    }

    /**
     * If the sheet is on screen, the reset is deferred to the dismiss listener so the onDismiss
     * callback still fires. Otherwise the reset happens at once.
     */
    public void destroy() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            destroyPending = true;
            dismiss();
        } else {
            resetState();
        }
    }

    public void dismiss() {
        // Does nothing unless the sheet is showing. The keyboard is closed before the native
        // dismiss. The form listener that displayBottomSheet registered is removed afterwards.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            KonyMain.getActContext().closeVKeyBoard();
            bottomSheet.dismiss();
            if(LuaForm.getCurrentForm()!=null)
                LuaForm.getCurrentForm().unregisterFormHeightChangedListener(this);
        }
    }

    public void displayBottomSheet() {
        // Registered before showing so the content follows form height changes while the sheet is
        // up; dismiss removes it.
        if(LuaForm.getCurrentForm()!=null)
            LuaForm.getCurrentForm().registerFormHeightChangedListener(this);
        // On the main thread, the work is handed to the Lua handler so that property loading in
        // showDeferred runs on that queue; showDeferred then posts show back to the main thread.
        // Off the main thread it runs directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            KonyMain.getLuaHandler().post(new Runnable() {
                @Override
                public void run() {
                    showDeferred();
                }
            });
        } else {
            showDeferred();
        }
    }

    /**
     * displayBottomSheet registers the sheet with the current form; the content is no child of the
     * form, so the form's height changes reach it through here.
     */
    @Override
    public void onFormHeightChanged(int formHeight) {
        if (contentWidget instanceof IFormHeightChangedListener) {
            ((IFormHeightChangedListener) contentWidget).onFormHeightChanged(formHeight);
        }
    }

    /**
     * The sheet has no place in the form layout, so it reports zero width and no property table.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    @Override
    public void setTable(Object keyObj, Object value) {
        // Before initialization, writes are only buffered; nothing reaches the table until
        // applyPendingProperties runs. Writing the same key twice keeps the last value.
        if (initializationState == STATE_NOT_INITIALIZED) {
            // buffer the property if not initialized yet
            if (pendingProperties == null) {
                pendingProperties = new HashMap<Object, Object>();
            }
            pendingProperties.put(keyObj, value);
        } else {
            // The table is always updated, so a native sheet built later reads the value. A live
            // sheet also needs the change pushed through setPropertyOnMainThread.
            super.setTable(keyObj, value);
            if (widgetState == STATE_CREATED) {
                setPropertyOnMainThread(keyObj, value);
            }
        }
    }

    @Override
    public void setTable_internal(Object keyObj, Object value) {
        // Writes before the native sheet exists are dropped here; they stay in the table for
        // createKonyBottomSheet.
        if (widgetState == STATE_NOT_CREATED) {
            return;
        }

        // Interning the key lets the == checks below match the string constants, which are
        // interned literals.
        String attribute = ((String)keyObj).intern();

        if (attribute == ATTR_CONTENT_WIDGET) {
            // For non-callback attributes, a nil or null value leaves the native sheet unchanged
            // instead of resetting it.
            if (value != null && value != LuaNil.nil) {
                if (value instanceof String) {
                    value = KonyMVCUtils.getTemplate(value);
                }
                if (value != null && value instanceof LuaWidget) {
                    replaceContentWidget((LuaWidget) value);
                }
            }
        }
        if (attribute == ATTR_PEEK_HEIGHT) {
            if (value != null && value != LuaNil.nil) {
                value = CommonUtil.getConvertedParamValue(value, 1);
                if (value != null)
                    bottomSheet.setPeekHeight(((Double) value).intValue());
            }
        }
        if (attribute == ATTR_SKIP_COLLAPSED) {
            if (value != null && value != LuaNil.nil) {
                value = CommonUtil.getStrictBooleanValue(value);
                if (value != null)
                    bottomSheet.setSkipCollapsed(((Boolean) value));
            }
        }
        if (attribute == ATTR_TRANSPARENCY_BEHIND_BOTTOMSHEET) {
            if (value != null && value != LuaNil.nil) {
                value = CommonUtil.getConvertedParamValue(value, 1);
                if (value != null)
                    bottomSheet.setBlurPercent(((Double) value).intValue());
            }
        }
        if (attribute == ATTR_ON_COLLAPSED) {
            if (value != null && value != LuaNil.nil) {
                onCollapsedCallback = value;
            } else {
                onCollapsedCallback = null;
            }
        }
        if (attribute == ATTR_ON_EXPANDED) {
            if (value != null && value != LuaNil.nil) {
                onExpandedCallback = value;
            } else {
                onExpandedCallback = null;
            }
        }
        if (attribute == ATTR_ON_DRAGGING_STARTED) {
            if (value != null && value != LuaNil.nil) {
                onDraggingStartedCallback = value;
            } else {
                onDraggingStartedCallback = null;
            }
        }
        if (attribute == ATTR_ON_DISMISS) {
            if (value != null && value != LuaNil.nil) {
                onDismissCallback = value;
            } else {
                onDismissCallback = null;
            }
        }
        if (attribute == ATTR_ON_SLIDING) {
            if (value != null && value != LuaNil.nil) {
                onSlidingCallback = value;
            } else {
                onSlidingCallback = null;
            }
        }
        if (attribute == ATTR_ON_SETTLED) {
            if (value != null && value != LuaNil.nil) {
                onSettledCallback = value;
            } else {
                onSettledCallback = null;
            }
        }
        if (attribute == ATTR_ON_SHOW) {
            if (value != null && value != LuaNil.nil) {
                onShowCallback = value;
            } else {
                onShowCallback = null;
            }
        }
        // All listeners are attached again after each write, whichever attribute changed.
        bottomSheet.setDismissCallbackListener(dismissListener);
        bottomSheet.setExpandedCallbackListener(expandedListener);
        bottomSheet.setCollapsedCallbackListener(collapsedListener);
        bottomSheet.setDraggingCallbackListener(draggingListener);
        bottomSheet.setSettlingCallbackListener(settlingListener);
        bottomSheet.setSlideCallbackListener(slideListener);
        bottomSheet.setShowCallbackListener(showListener);
    }

    /**
     * The sheet is not part of the form's view tree. These overrides report no view, parent, id,
     * children or properties, and ignore visibility, enabling, focus, sizing and orientation
     * requests.
     */
    @Override
    public void setFontColor(Object[] color){}

    @Override
    public void setVisibility(boolean visible){}

    @Override
    public LuaWidget getParent(){
        return null;
    }

    @Override
    public void setEnabled(boolean enabled){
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
    public View getWidget(){
        return null;
    }

    @Override
    public LuaWidget getChildWidget(String id){
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets(){
        return null;
    }

    @Override
    public void handleOrientationChange(int orientation) {

    }

    @Override
    public void setWeight(){
    }

    @Override
    public Object getProperty(String propName){
        return null;
    }

    @Override
    public void setFocus(){}

    /**
     * Returns initializationState rather than widgetState, so callers see whether properties have
     * been loaded, not whether the native sheet exists.
     */
    @Override
    public int getWidgetState(){
        return initializationState;
    }

    @Override
    public void setWidth(int width) {}

    @Override
    public void setHeight(int height) {}

    /**
     * Builds the native sheet on demand. If there is no activity context or current form, it
     * returns without building or showing anything.
     */
    public void show() {
        if (widgetState == STATE_NOT_CREATED) {
            if (KonyMain.getActContext() == null || KonyMain.getActContext().getCurrentForm() == null) {
                return;
            }
            createKonyBottomSheet();
        }
        if (bottomSheet != null) {
            bottomSheet.show();
        }
    }
}
