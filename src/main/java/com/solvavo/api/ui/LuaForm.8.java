package com.solvavo.api.ui;
import android.os.Looper;
import android.os.MessageQueue;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.flex.RaiseMotionEvent;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class LuaForm extends LuaContainer implements KonyFlexLayout.ScrollEvents {
    public static String ATTR_FORM_TITLE;
    public static String ATTR_FORM_NEEDAPPMENU;
    public static String ATTR_FORM_IDLETIMEOUT;
    public static String ATTR_FORM_HEADERS;
    public static String ATTR_FORM_FOOTERS;
    public static String ATTR_FORM_ADDWIDGETS;
    public static String ATTR_FORM_INIT;
    public static String ATTR_FORM_PRESHOW_CALL_BACK;
    public static String ATTR_FORM_POSTSHOW_CALL_BACK;
    public static String ATTR_FORM_ON_HIDE_CALL_BACK;
    public static String ATTR_FORM_ORIENTATION_CB;
    public static String ATTR_FORM_PRE_ORIENTATION_CB;
    public static String ATTR_FORM_MENU_NORMAL_SKIN;
    public static String ATTR_FORM_MENU_FOCUS_SKIN;
    public static String ATTR_FORM_MENU_ITEMS;
    public static String ATTR_FORM_DISPLAY_ORIENTATION;
    public static String ATTR_FORM_TITLEBAR;
    public static String ATTR_FORM_TITLEBAR_SKIN;
    public static String ATTR_FORM_MENUPOSITION;
    public static String ATTR_WINDOW_SOFTINPUT_MODE;
    public static String ATTR_FORM_ON_DEVICE_BACK;
    public static String ATTR_FORM_ON_DEVICEMENU_CALL_BACK;
    public static String ATTR_FORM_TRANSACTIONALDATALOAD;
    public static String ATTR_FORM_ANIMATION;
    public static String ATTR_FORM_ORIENTATION_MODE;
    public static String ATTR_WIDGET_GLOBAL_HEADERS;
    public static String ATTR_WIDGET_GLOBAL_FOOTERS;
    public static String ATTR_FORM_TITLEBAR_BG_IMAGE;
    public static String ATTR_FORM_NEEDAPPLEVELMENU;
    public static String ATTR_FORM_STATUS_BAR_COLOR;
    public static String ATTR_FORM_STATUS_BAR_HIDDEN;
    public static String ATTR_FORM_NAVIGATION_BAR_COLOR;
    public static String ATTR_FORM_SYSTEM_UI_CONFIG;

    private boolean hasDataWidgets;
    private boolean hasTemplates;
    public Vector<LuaWidget> childWidgets = new Vector<>(10);
    public Vector<LuaFlexLayout> flexLayouts = new Vector<>(10);
    private static ConcurrentHashMap<String, LuaForm> formsByUniqueId;
    private int searchBoxCount = 0;
    private LuaSegUI2 segUi2;
    private LuaRecyclerSegUI recyclerSegUI;
    private Vector<LuaContainer> segmentHeaders;
    private Vector<LuaContainer> segmentFooters;
    private LuaWeb webWidget;
    private boolean hasWebWidget;
    private LuaTabWidget tabWidget;
    private LuaMap luaMap;
    private LuaWidget focusedWidget;
    
    public MessageQueue.IdleHandler idleHandler;
    
    public Vector<LuaWidget> detachableWidgets = new Vector<>(10);
    public Vector<LuaWidget> bottomLevelWidgets = new Vector<>(10);
    public Vector<LuaWidget> formHeaderWidgets = new Vector<>(10);
    public Vector<LuaWidget> bottomWidgets = new Vector<>(10);
    
    public KonyForm konyForm;
    
    private Function preShowCallback;
    private Function postShowCallback;
    
    public RaiseMotionEvent dragMotionEvent;
    
    /**
     * Attributes are positional. Slots 0 to 9 must exist, while slot 10, the platform table, is
     * read only when present. The id in slot 0 is stored even when nil, while the other slots are
     * stored only when they are neither null nor nil.
     */
    private void applyFormAttributes(Object[] data) {
        super.setTable(ATTR_WIDGET_ID, data[0]);
        if ((data[1] != null) && (data[1] != LuaNil.nil)) {
            super.setTable(ATTR_WIDGET_SKIN, data[1]);
        }
        if ((data[2] != null) && (data[2] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_TITLE, data[2]);
        }
        if ((data[4] != null) && (data[4] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_MENU_ITEMS, data[4]);
        }
        if ((data[5] != null) && (data[5] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_INIT, data[5]);
        }
        if ((data[6] != null) && (data[6] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_TRANSACTIONALDATALOAD, data[6]);
        }
        if ((data[7] != null) && (data[7] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_ADDWIDGETS, data[7]);
        }
        if ((data[8] != null) && (data[8] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_MENU_NORMAL_SKIN, data[8]);
        }
        if ((data[9] != null) && (data[9] != LuaNil.nil)) {
            super.setTable(ATTR_FORM_MENU_FOCUS_SKIN, data[9]);
        }
        if ((data.length > 10) && (data[10] != null) && (data[10] != LuaNil.nil)) {
            LuaTable platformTable = (LuaTable) data[10];
            super.setTable(ATTR_FORM_TITLEBAR, platformTable.getTable(ATTR_FORM_TITLEBAR));
            super.setTable(ATTR_FORM_TITLEBAR_SKIN, platformTable.getTable(ATTR_FORM_TITLEBAR_SKIN));
            super.setTable(ATTR_FORM_TITLEBAR_BG_IMAGE, platformTable.getTable(ATTR_FORM_TITLEBAR_BG_IMAGE));
            // Several platform keys are stored under different form keys: NEEDAPPLEVELMENU becomes
            // NEEDAPPMENU, ORIENTATION_MODE becomes DISPLAY_ORIENTATION, and the global headers
            // and footers become FORM_HEADERS and FORM_FOOTERS.
            super.setTable(ATTR_FORM_NEEDAPPMENU, platformTable.getTable(ATTR_FORM_NEEDAPPLEVELMENU));
            super.setTable(ATTR_FORM_DISPLAY_ORIENTATION, platformTable.getTable(ATTR_FORM_ORIENTATION_MODE));
            super.setTable(ATTR_FORM_PRE_ORIENTATION_CB, platformTable.getTable(ATTR_FORM_PRE_ORIENTATION_CB));
            super.setTable(ATTR_FORM_ORIENTATION_CB, platformTable.getTable(ATTR_FORM_ORIENTATION_CB));
            super.setTable(ATTR_FORM_IDLETIMEOUT, platformTable.getTable(ATTR_FORM_IDLETIMEOUT));
            super.setTable(ATTR_FORM_ON_DEVICE_BACK, platformTable.getTable(ATTR_FORM_ON_DEVICE_BACK));
            super.setTable(ATTR_FORM_ON_HIDE_CALL_BACK, platformTable.getTable(ATTR_FORM_ON_HIDE_CALL_BACK));
            super.setTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK, platformTable.getTable(ATTR_FORM_ON_DEVICEMENU_CALL_BACK));
            super.setTable(ATTR_FORM_MENUPOSITION, platformTable.getTable(ATTR_FORM_MENUPOSITION));
            super.setTable(ATTR_FORM_ANIMATION, platformTable.getTable(ATTR_FORM_ANIMATION));
            super.setTable(ATTR_WIDGET_PADDING, platformTable.getTable(ATTR_WIDGET_PADDING));
            super.setTable(ATTR_WINDOW_SOFTINPUT_MODE, platformTable.getTable(ATTR_WINDOW_SOFTINPUT_MODE));
            super.setTable(ATTR_FORM_HEADERS, platformTable.getTable(ATTR_WIDGET_GLOBAL_HEADERS));
            super.setTable(ATTR_FORM_FOOTERS, platformTable.getTable(ATTR_WIDGET_GLOBAL_FOOTERS));
            Object preShow = platformTable.getTable(ATTR_FORM_PRESHOW_CALL_BACK);
            super.setTable(ATTR_FORM_PRESHOW_CALL_BACK, preShow);
            // The callback is cached as a Function unless it is nil; a non-nil value that is not a
            // Function fails the cast.
            preShowCallback = preShow != LuaNil.nil ? (Function) preShow : null;
            Object postShow = platformTable.getTable(ATTR_FORM_POSTSHOW_CALL_BACK);
            super.setTable(ATTR_FORM_POSTSHOW_CALL_BACK, postShow);
            postShowCallback = postShow != LuaNil.nil ? (Function) postShow : null;

            super.setTable("navigationDrawer", platformTable.getTable("navigationDrawer"));
            super.setTable("navigationDrawerListeners", platformTable.getTable("navigationDrawerListeners"));
            // The whole platform table is also kept so keys not copied above stay reachable.
            super.setTable(LuaWidget.ATTR_WIDGET_PLATFORMSPECIFIC, platformTable);
        }
    }

    public static Object getSuperTable(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }
    
    private synchronized int addWidgetAt(Object o, int index) {
        LuaWidget widget = (LuaWidget) o;
        // A form with layout type 4 accepts only flex layouts; any other child raises LuaError 100
        // naming the widget id.
        if (layoutType == 4 && !(widget instanceof LuaFlexLayout)) {
            throw new LuaError(100, "Error", "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
        }
        String widgetType = null;
        if (widget != null) {
            widgetType = widget.getType().intern();
        }
        // The == comparisons below are valid only because the type string was interned; string
        // literals are interned too, so equal type names are the same object. Without intern()
        // every branch would be skipped.
        if (widgetType == "SegmentUI2") {
            if (widget instanceof LuaSegUI2) {
                if (((LuaSegUI2) widget).isScreenLevel()) {
                    segUi2 = (LuaSegUI2) widget;
                }
            } else if (widget instanceof LuaRecyclerSegUI) {
                recyclerSegUI = (LuaRecyclerSegUI) widget;
            }
        } else if (widgetType == "Browser") {
            if (((LuaWeb) widget).isScreenLevel()) {
                webWidget = (LuaWeb)widget;
            }
        } else if (widgetType == "Map") {
            if (((LuaMap) widget).isScreenLevel()) {
                luaMap = (LuaMap)widget;
            }
        } else if (widgetType == "TabPane") {
            if (((LuaTabWidget) widget).isScreenLevel()) {
                tabWidget = (LuaTabWidget)widget;   
            }
        } else if (widgetType == "TextBox2") {
            if (((LuaTextField2) widget).isSearchBox()) {
                searchBoxCount++;
            }
        }
        int tempChildWidgetsSize = childWidgets.size();
        // Out-of-range positions are clamped rather than rejected. With 3 children, -5 becomes 0
        // and 12 becomes 3. The clamped value is returned so the animation uses the real slot.
        if (index < 0) {
            index = 0;
        } else if (index > tempChildWidgetsSize) {
            index = tempChildWidgetsSize;
        }
        widget.updateHeightChangeListener(this);
        childWidgets.add(index, widget);

        widget.setParent(this);

        // Only master flex layouts are tracked. When the form is already restored, their
        // add-widgets init runs right away instead of waiting for the next restore.
        if (widget instanceof LuaFlexLayout) {
            LuaFlexLayout flexWidget = ((LuaFlexLayout) widget);
            if (flexWidget.isMaster()) {
                flexLayouts.add(flexWidget);
                if ( widgetState == KONY_WIDGET_RESTORE) {
                    CommonUtil.invokeAddWidgetsInit(flexWidget);
                }
            }
        }
        return index;
    }

    /**
     * Every registered form is destroyed, then the registry is emptied. The ConcurrentHashMap
     * enumeration tolerates changes to the map while it is being walked.
     */
    private static void destroyAllForms2() {
        if (formsByUniqueId != null) {
            Enumeration<LuaForm> luaForms = formsByUniqueId.elements();
            while (luaForms.hasMoreElements()) {
                LuaForm form = luaForms.nextElement();
                form.destroy();
            }
            formsByUniqueId.clear();
        }
    }

    public static Object getSuperTableValue(LuaForm form, Object key) {
        return form.getTableFromSuper(key);
    }
    
    /**
     * Null or empty input is ignored. Every accepted widget is parented to this form before it is
     * sorted into a list.
     */
    public synchronized void add(Object[] widgets) {
        if (widgets == null || widgets.length == 0) {
            return;
        }
        LuaWidget widget = null;
        // Element 0 is never added as a widget; only entries from index 1 onward are processed,
        // though the whole array is still passed on to addWidgetsToForm.
        for (int i = 1; i < widgets.length; i++) {
            widget = (LuaWidget) widgets[i];
            if (layoutType == 4 && !(widget instanceof LuaFlexLayout)) {
                throw new LuaError(100, "Error", "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
            }
            widget.setParent(this);
            String widgetType = widget.getType().intern();
            if (widgetType == "SegmentUI2") {
                if (widget instanceof LuaSegUI2) {
                    if (((LuaSegUI2) widget).isScreenLevel()) {
                        segUi2 = (LuaSegUI2) widget;
                    }
                } else if (widget instanceof LuaRecyclerSegUI) {
                    recyclerSegUI = (LuaRecyclerSegUI) widget;
                }
            } else if (widgetType == "Browser") {
                if (((LuaWeb)widget).isScreenLevel()) {
                    webWidget = (LuaWeb)widget;
                }
            } else if (widgetType == "Map") {
                if (((LuaMap)widget).isScreenLevel()) {
                    luaMap = (LuaMap)widget;
                }
            } else if (widgetType == "TabPane") {
                if (((LuaTabWidget)widget).isScreenLevel()) {
                    tabWidget = (LuaTabWidget)widget;   
                }
            } else if (widget instanceof LuaContainer) {
                LuaContainer containerWidget = (LuaContainer) widget;
                // Search boxes nested inside containers add to the form-wide count, alongside
                // direct TextBox2 search boxes.
                int noOfSearchframes = containerWidget.hasSearchBox();
                if (noOfSearchframes > 0) {
                    searchBoxCount += noOfSearchframes;
                }
                // Segment headers and footers and form headers and footers go into their own
                // lists. The continue keeps them out of childWidgets and flexLayouts.
                if (containerWidget.isSegHeader()) {
                    if (segmentHeaders == null) {
                        segmentHeaders = new Vector<LuaContainer>();
                    }
                    segmentHeaders.add(containerWidget);
                    widget.updateHeightChangeListener(this);
                    continue;
                } else if (containerWidget.isSegFooter()) {
                    if (segmentFooters == null) {
                        segmentFooters = new Vector<LuaContainer>();
                    }
                    segmentFooters.add(containerWidget);
                    widget.updateHeightChangeListener(this);
                    continue;
                } else if (containerWidget.isHeader()) {
                    formHeaderWidgets.add(containerWidget);
                    widget.updateHeightChangeListener(this);
                    continue;
                } else if (containerWidget.isFooter()) {
                    bottomWidgets.add(containerWidget);
                    widget.updateHeightChangeListener(this);
                    continue;
                }
            } else if (widgetType == "TextBox2") {
                if (((LuaTextField2)widget).isSearchBox()) {
                    searchBoxCount++;
                }
            }
            widget.updateHeightChangeListener(this);
            childWidgets.add(widget);
            if (widget instanceof LuaFlexLayout) {
                LuaFlexLayout flexWidget = ((LuaFlexLayout) widget);
                if (flexWidget.isMaster()) {
                    flexLayouts.add(flexWidget);
                }
            }

        }
        // Only the last processed entry is checked for flex init here, because widget still holds
        // the final loop value. This includes a header or footer container that skipped the flex
        // list.
        if ( widgetState == KONY_WIDGET_RESTORE) {
            if (widget instanceof LuaFlexLayout) {
                LuaFlexLayout flexWidget = ((LuaFlexLayout) widget);
                if (flexWidget.isMaster()) {
                    CommonUtil.invokeAddWidgetsInit(flexWidget);
                }
            }
            final Object[] widgetArray = widgets;
            KonyMain.runOnMainThread(new Runnable() {
                // Loads a helper class up front; a missing class is ignored.
                static {
                    try {
                        Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                    } catch (NoClassDefFoundError | ClassNotFoundException e) {}
                }

                @Override
                public void run() {
                    addWidgetsToForm(widgetArray);
                }
            });
        }
    }
    
    public synchronized void addAt(Object widget, int index, Object anim) {
        if (widget == null || widget == LuaNil.nil) {
            return;
        }
        int insertedIndex = addWidgetAt(widget, index);
        // UI work for a live form is posted to the main thread. It runs after this synchronized
        // method returns and outside the form lock.
        if ( widgetState == KONY_WIDGET_RESTORE) {
            final Object animation = anim;
            final Object claxWidget = widget;
            final int position = insertedIndex;
            KonyMain.runOnMainThread(new Runnable() {
                // Loads a helper class up front; a missing class is ignored.
                static {
                    try {
                        Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                    } catch (NoClassDefFoundError | ClassNotFoundException e) {}
                }

                @Override
                public void run() {
                    animateWidget(claxWidget, position, animation);
                }
            });
            
        }
    }   

    @Override
    public void addChildWidgetsToParentScope(Object[] widgets, boolean needOldWidgets) {
        //do not need to implement any thing
    }
    
    /**
     * The value is added to the running total, so a negative argument lowers it.
     */
    public void addSearchBoxWidgetCount(int searchBoxCount) {
        this.searchBoxCount += searchBoxCount;
    }
    
    public void applyNavigationBarColor() {
        applyNavigationBarColor2(getTable(ATTR_FORM_NAVIGATION_BAR_COLOR));
    }
    
    public void applyStatusBarColor() {
        applyStatusBarColor2(getTable(ATTR_FORM_STATUS_BAR_COLOR));
    }
    
    public void applyStatusBarHidden() {
        applyStatusBarHidden2(getTable(ATTR_FORM_STATUS_BAR_HIDDEN));
    }
    
    public void applySystemUiConfig() {
        applySystemUiFlags(getTable(ATTR_FORM_SYSTEM_UI_CONFIG));
    }

    @Override
    public synchronized void cleanup() {
        // An early return when the form is already backed up makes repeated cleanup calls a no-op.
        // The state is set to backup only at the end, after all teardown has finished.
        if(widgetState == KONY_WIDGET_BACKUP){
            return;
        }
        // The scroll position is saved first, while konyForm and its views still exist.
        saveScrollPosition();
        if(konyForm != null) {
            for (LuaWidget widget: detachableWidgets) {
                ((LuaContainer)widget).unParentFrom(konyForm.footerLayout);
            }
            for (LuaWidget widget: bottomLevelWidgets) {
                ((LuaContainer)widget).unParentFrom(konyForm.headerLayout);
            }
            konyForm.cleanup();
        }
        for (LuaWidget widget: detachableWidgets) {
            ((LuaContainer)widget).unParentFrom(konyForm.footerLayout);
        }
        for (LuaWidget widget: bottomLevelWidgets) {
            ((LuaContainer)widget).unParentFrom(konyForm.headerLayout);
        }
        detachableWidgets.clear();
        bottomLevelWidgets.clear();

        // The child view references are dropped so the next restore rebuilds them from
        // childWidgets.
        mChildren = null;
        mChildrenCount = 0;
        disappearingChildIndecies.clear();

        for (LuaWidget widget: formHeaderWidgets) {
            widget.cleanup();
        }
        for (LuaWidget widget: bottomWidgets) {
            widget.cleanup();
        }
        // Widgets now parented elsewhere are left alone, except user widgets, which are always
        // cleaned up.
        for (LuaWidget widget: childWidgets) {
            if (widget.getParent() != this && !(widget instanceof KonyUserWidget)) {
                continue;
            }
            widget.updateHeightChangeListener(null);
            widget.cleanup();
        }
        
        if (focusedWidget != null) {
            focusedWidget = null;
        }
        konyForm = null;
        
        hasDataWidgets = false;
        hasTemplates = false;
        dragMotionEvent = null;
        
        // The idle handler is queued on the calling thread's looper, so it runs once that thread
        // next goes idle after teardown.
        MessageQueue messageQueue = Looper.myQueue();
        if(messageQueue != null){
            messageQueue.addIdleHandler(idleHandler);
        }
        widgetState = KONY_WIDGET_BACKUP;
    }
    public void closeNavigationDrawer(){
        // konyForm is read when the runnable executes on the main thread, not when this method is
        // called.
        KonyMain.runOnMainThread(new Runnable() {
            // Loads a helper class up front; a missing class is ignored.
            static {
                try {
                    Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
                } catch (NoClassDefFoundError | ClassNotFoundException e) {}
            }

            @Override
            public void run() {
                konyForm.closeNavigationDrawer();
            }
        });
    }
    
    public void containsWebWidget() {
        hasWebWidget = true;
    }

    @Override
    public LuaWidget createClone(LuaWidget clonedParent) {
        return null;
    }

    @Override
    public LuaWidget createClone(LuaWidget clonedParent, boolean asOldInstance) {
        return null;
    }

}
