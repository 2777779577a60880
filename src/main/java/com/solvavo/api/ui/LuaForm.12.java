package com.solvavo.api.ui;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import com.solvavo.android.KonyMain;
import com.solvavo.animation.IAnimationCallbacks;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents{

    public static String ATTR_FORM_HEADERS;
    public static String ATTR_FORM_FOOTERS;
    public static String ATTR_APPLEVEL_WIDGET_CONFIG;
    public static int FORM_READY_STATE;
    public int formState = LuaForm.FORM_STATE_CREATED;
    private LuaMap luaMap;
    private LuaRecyclerSegUI recyclerSegUI;
    private int searchBoxCount = 0;
    private boolean cameraActive = false;
    private LuaWeb webWidget;
    private LuaSegUI2 segUi2;
    private LuaTabWidget tabWidget;
    private CopyOnWriteArrayList<IFormHeightChangedListener> formHeightListeners;
    public KonyForm konyForm;
    //Child widgets of this form, in display order.
    public Vector<LuaWidget> childWidgets = new Vector<LuaWidget>(10);
    private LuaWidget focusedWidget2 ;

    @SuppressWarnings("unchecked")
    public void initializeTemplates() {
        LuaNil headers = (LuaNil) LuaNil.nil;
        //Form can have footer or header or both or none.
        //Check whether the header has been set
        Object formHeaders = super.getTable(ATTR_FORM_HEADERS);
        Vector<Object> headerList;
        // LuaNil.nil means the headers were never set; any other value is taken to be a LuaTable.
        if (formHeaders != headers) {
            headerList = ((LuaTable)formHeaders).list;
            for (int i = 0; i < headerList.size(); ++i) {
                Object headerTemplate = headerList.get(i);
                if (headerTemplate instanceof LuaContainer) {
                    ((LuaContainer) headerTemplate).initialize();
                } else if (headerTemplate instanceof String) {
                    // A string entry is swapped in place for the template it names. If no template
                    // is found, the string stays.
                    Object template = KonyMVCUtils.getTemplate(headerTemplate);// Continue only in case of String Template.
                    if (template != null) {
                        headerList.set(i, template);
                    }
                }
            }
        }

        //Check whether the footer has been set
        Object formFooters = super.getTable(ATTR_FORM_FOOTERS);
        Vector<Object> footerList;
        if (formFooters != headers) {
            footerList = ((LuaTable)formFooters).list;
            for (int i = 0; i < footerList.size(); ++i) {
                Object footerTemplate = footerList.get(i);
                if (footerTemplate instanceof LuaContainer) {
                    ((LuaContainer) footerTemplate).initialize();
                } else if (footerTemplate instanceof String) {
                    Object template = KonyMVCUtils.getTemplate(footerTemplate); // Continue only in case of String Template.
                    if (template != null) {
                        footerList.set(i, template);
                    }
                }
            }
        }
    }

    public boolean isFooterAdjustFormHeighEnabled() {
        // Height adjustment defaults to on when the app-level config, its footer table or a
        // boolean adjustFormHeight is missing.
        boolean isHeightAdjustEnabled = true;
        Object attrVal = super.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
        if (attrVal instanceof LuaTable) {
            LuaTable tableAttr = (LuaTable) attrVal;
            attrVal = tableAttr.getTable("footer");
            if (attrVal instanceof LuaTable) {
                tableAttr = (LuaTable) attrVal;
                attrVal = tableAttr.getTable("adjustFormHeight");
                attrVal = CommonUtil.getStrictBooleanValue(attrVal);
                if (attrVal != null) {
                    isHeightAdjustEnabled = (Boolean)attrVal;
                }
            }
        }
        return isHeightAdjustEnabled;
    }

    public boolean isFooterEnabled() {
        Object attrVal = super.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
        Object result = null;
        if (attrVal instanceof LuaTable) {
            attrVal = ((LuaTable) attrVal).getTable("footer");
            if (attrVal instanceof LuaTable) {
                result = ((LuaTable) attrVal).getTable("enabled");
                result = CommonUtil.getStrictBooleanValue(result);
                if (result != null) {
                    return (Boolean) result;
                }
            }
        }
        // The footer counts as enabled only when the config holds a boolean enabled set to true.
        return false;
    }

    public boolean isFormOverlay() {
        return this.cameraActive;
    }

    public boolean isHeaderAdjustFormHeighEnabled() {
        boolean isHeightAdjustEnabled = true;
        Object attrVal = super.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
        if (attrVal instanceof LuaTable) {
            LuaTable tableAttr = (LuaTable) attrVal;
            attrVal = tableAttr.getTable("header");
            if (attrVal instanceof LuaTable) {
                tableAttr = (LuaTable) attrVal;
                attrVal = tableAttr.getTable("adjustFormHeight");
                attrVal = CommonUtil.getStrictBooleanValue(attrVal);
                if (attrVal != null) {
                    isHeightAdjustEnabled = (Boolean)attrVal;
                }
            }
        }
        return isHeightAdjustEnabled;
    }

    public boolean isHeaderEnabled() {
        boolean isTempleteEnabled = false;
        Object attrVal = super.getTable(ATTR_APPLEVEL_WIDGET_CONFIG);
        if (attrVal instanceof LuaTable) {
            LuaTable tableAttr = (LuaTable) attrVal;
            attrVal = tableAttr.getTable("header");
            if (attrVal instanceof LuaTable) {
                tableAttr = (LuaTable) attrVal;
                attrVal = tableAttr.getTable("enabled");
                attrVal = CommonUtil.getStrictBooleanValue(attrVal);
                if (attrVal != null) {
                    isTempleteEnabled = (Boolean)attrVal;
                }
            }
        }
        return isTempleteEnabled;
    }

    public boolean isReady() {
        // Only the exact FORM_READY_STATE counts as ready.
        return formState == FORM_READY_STATE;
    }

    public void openNavigationDrawer() {
        // The drawer is opened on the main thread, so this can be called from any thread.
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                konyForm.openNavigationDrawer();
            }
        });
    }

    @Override
    public void raiseOnScrollEvent(String event) {
        // Nothing is sent when no handler is set for this event name. Otherwise the Lua handler
        // gets message 1 with the form under key0 and hideProgress set.
        Object ob= super.getTable(event);
        if (ob != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = ob;
            Bundle data = new Bundle(2);
            data.putSerializable("key0",this);
            data.putSerializable("hideProgress", true);
            msg.setData(data);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    public void refresh() {
        // Cleanup always runs, but the form is rebuilt and shown only while an activity context
        // exists. The scroll position is restored after show.
        cleanup();
        if (KonyMain.getActivityContext() != null) {
            createKonyForm();
            konyForm.show();
            restoreScrollPos();
        }
    }

    /**
     * Used by developer to register a listener to get call back when the height is changed.
     *
     * @param Iformheightchangelistener
     */
    public void registerFormHeightChangedListener(IFormHeightChangedListener Iformheightchangelistener) {
        formHeightListeners.add(Iformheightchangelistener);
    }

    @SuppressWarnings("unchecked")
    public synchronized void removeAll() {
        // Each child leaves the Lua side first and the child vector is cleared. Views are only
        // removed when the form is in the restore state.
        ArrayList<LuaWidget> childList = (ArrayList<LuaWidget>) getChildWidgets();
        if(childList == null) return;

        for (int i = 0; i < childList.size(); ++i) {
            LuaWidget child = childList.get(i);
            removeFromLua(child);
        }
        childWidgets.clear();

        if (widgetState == KONY_WIDGET_RESTORE) {

            KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    // The state is checked again on the main thread because it can change before
                    // this runnable runs.
                    if (widgetState != KONY_WIDGET_RESTORE) {
                        return;
                    }

                    if(childList == null) return;

                    for (int i = 0; i < childList.size(); ++i) {
                        LuaWidget child = childList.get(i);
                        removeChildWidget(child);
                    }

                    childList.clear();
                }
            });
        }


    }

    /**
     * Used by developer to remove all listeners that are already registered.
     */
    public void removeAllFormHeightChangedListeners() {
        if(formHeightListeners != null) {
            formHeightListeners.removeAll(formHeightListeners);
        }
    }

    /**
     * Returns a one-element array holding the removed widget, or null when pos is outside
     * 0..size-1.
     */
    public synchronized Object[] removeAt(int pos,Object layoutConf) {

        Object obj[] = null;
        int nWidgets = childWidgets.size();
        if (pos >= 0 && pos < nWidgets) {
            LuaWidget luaWidget = (LuaWidget)childWidgets.elementAt(pos);
            if (luaWidget != null) {
                obj = new Object[1];
                obj[0] = luaWidget;
                remove(luaWidget,layoutConf);
            }

        }
        return obj;
    }

    @Override
    public synchronized boolean removeFromLua(Object obj) {
        LuaWidget widget = (LuaWidget)obj;
        // removeElement is false when the widget is not a direct child. The removal is then handed
        // to its parent container, and this call still returns false.
        boolean retValue = childWidgets.removeElement(widget);
        if (!retValue) {
            LuaWidget parent = widget.getParent();
            if ((parent != null) & (parent instanceof LuaContainer)) {

                ((LuaContainer)parent).remove((LuaWidget)widget,null);
            }
            return false;
        }

        // A removed widget must not stay referenced as the focused one.
        LuaWidget focusedWidget = this.focusedWidget2;
        if(widget == focusedWidget){
            this.focusedWidget2 = null;
        }

        String wtype = null;
        if (widget != null) {

            // The type string is interned so that the == comparisons with string literals below
            // match on equal text.
            wtype = widget.getType().intern();
        }


        // A container only unparents its children here, so none of the screen-level references
        // below are reset for it.
        if (widget instanceof LuaContainer) {
            ((LuaContainer)widget).unparentAllChildren(this);
        } else if (wtype == "SegmentUI2" ) {
            // Only a screen-level SegmentUI2 clears segUi2, while a recycler segment clears
            // recyclerSegUI whatever its level.
            if (widget instanceof LuaSegUI2) {
                LuaSegUI2 lsegUI = (LuaSegUI2)widget;
                if (lsegUI.isScreenLevel()) {
                    this.segUi2 = null;
                }
            }else if(widget instanceof LuaRecyclerSegUI){
                recyclerSegUI = null;
            }
        } else if (wtype == "Browser") {
            LuaWeb luaWeb = (LuaWeb)widget;
            if (luaWeb.isScreenLevelBrowser()) {
                this.webWidget = null;
            }
        } else if (wtype == "Map") {
            LuaMap map = (LuaMap)widget;
            if (map.isScreenLevel()) {
                this.luaMap = null;
            }

        } else if (wtype == "TabPane") {

            LuaTabWidget tabs = (LuaTabWidget)widget;
            if (tabs.isScreenLevel()) {
                this.tabWidget = null;
            }

        }else if (wtype == "TextBox2") {
            LuaTextField2 textBox2 = (LuaTextField2) widget;
            if(textBox2.isSearchBox()){
                // A single removal never takes the search box count below zero.
                if(this.searchBoxCount > 0)
                    this.searchBoxCount--;
            }
        }
        // The widget's id entry is cleared from the form's table, so the form no longer holds it
        // under that id.
        super.setTable(widget.getID(), null);
        return true;

    }

    @Override
    public void removeInUIThread(Object childToRemove, Object animProps) {

        // Null, nil and anything that is not a LuaWidget are ignored.
        if (childToRemove == null || childToRemove == LuaNil.nil || !(childToRemove instanceof LuaWidget)) {
            return;
        }

        final LuaWidget widget = (LuaWidget)childToRemove;

        // Animation properties that fail isValidAnimation are treated as absent, so the child is
        // removed at once without animating.
        final LuaTable anim = !isValidAnimation(animProps) ? null : (LuaTable)animProps;
        long delay = 0;

        if (anim != null) {
            Object params = anim.getTable(ATTR_WIDGET_ANIM_DELAY);
            params = CommonUtil.getConvertedParamValue(params, 1);
            if(params != null) {
                // The delay is given in seconds and waited out here in milliseconds, e.g. 0.25
                // becomes 250 ms. The table then carries a zero delay because the wait is already
                // taken by postDelayed below.
                delay = (long) (((double) ((Double) params)) * 1000);
                anim.setTable(ATTR_WIDGET_ANIM_DELAY, 0.0D);
            }
            setLayoutAnimator(widget);
        }

        if (anim == null) {
            removeChildWidget(widget);
        } else {
            //If there is a dealy for the animation. Animate the widget and this widget should be removed fromthe UI in the end callback:
            konyForm.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The index is only recorded while the widget is still a child of this form;
                    // -1 means it is already gone.
                    int index = indexOfChild(widget);
                    if (index != -1) {
                        disappearingChildIndecies.add(index);
                    }

                    widget.setAnimationNow(anim, new IAnimationCallbacks() {
                        @Override
                        public void onAnimationEnd() {
                            // If the form has moved to the backup state by the time the animation
                            // ends, the child is left in place.
                            if (widgetState == KONY_WIDGET_BACKUP) {
                                return;
                            }
                            // On SDK levels above 11 the child is removed inside the end callback;
                            // on older levels removal is posted to run on a later turn of the
                            // form's message queue.
                            if (KonyMain.mSDKVersion > 11) {
                                removeChildWidget(widget);
                            } else {
                                konyForm.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeChildWidget(widget);
                                    }
                                });
                            }
                        }
                        @Override
                        public void onAnimationStart() {
                        }
                    });

                }
            }, delay);
        }
    }

    @Override
    public void removeKonyGestureDetector(GestureDetector gestureDetector, int formId) {
        konyForm.removeKonyGestureDetector(gestureDetector,formId);
    }

    @Override
    public void removeKonyScaleGestureDetector(ScaleGestureDetector gestureDetector, int formId) {
        konyForm.removeKonyScaleGestureDetector(gestureDetector, formId);
    }

    /**
     * Subtracts a whole batch at once, e.g. a count of 5 less 3 leaves 2.
     */
    public void removedSearchBoxWidgetCount(int noOfSearchTextBox){
        this.searchBoxCount = this.searchBoxCount - noOfSearchTextBox;
    }

    /**
     * Returns a one-element array holding the replaced widget, or null when obj is nil or index is
     * outside 0..size-1.
     */
    public synchronized Object[] replaceAt(final Object obj, final int index,  final Object layoutConfig) {
        Object obj1[] = null;
        if (obj != null && obj != LuaNil.nil) {
            int nWidget = childWidgets.size();
            if (index >= 0 && index < nWidget) {
                LuaWidget luaWidget = childWidgets.elementAt(index);
                if (luaWidget != null) {
                    obj1 = new Object[1];
                    obj1[0] = luaWidget;
                    final LuaWidget widget = luaWidget;
                    // In the restore state the whole replacement runs on the main thread.
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        KonyMain.runOnMainThread(new Runnable() {
                            public void run() {
                                replaceAtInUI(widget, obj, index, layoutConfig);
                            }
                        });
                    } else {

                        // Removing first and then adding at the same index puts the new widget in
                        // the old widget's slot.
                        removeFromLua(widget);
                        addWidgetAt(obj, index);
                    }
                }
            }
        }
        return obj1;
    }

}
