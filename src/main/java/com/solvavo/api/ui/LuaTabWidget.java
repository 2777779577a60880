package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A tab pane of the scripts (TabPane): each child container is one tab, titled by its tabName
 * (its property, or in the table it was made from; else its id). Its view is a KonyTabWidget
 * with a header per tab in the active and inactive skins (tabHeaderHeight high) over the content
 * of the tab shown. It keeps which tabs are active (ATTR_TAB_ACTIVE_TABS, a table of tab indexes,
 * as its view reports them) and whether it fills the screen level of its form; a tap on a header
 * sends onTabClick with the tab pane and the tab's index to the script thread. activeTabs that
 * are no table of numbers leave the tab shown as it is.
 */
public class LuaTabWidget extends LuaContainer {
    public static String ATTR_TAB_ACTIVE_SKIN = "activeSkin";
    public static String ATTR_TAB_INACTIVE_SKIN = "inactiveSkin";
    public static String ATTR_TAB_ACTIVE_TABS = "activeTabs";
    public static String ATTR_TAB_VIEW_TYPE = "viewType";
    public static String ATTR_TAB_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
    public static String ATTR_TAB_TAB_HEADER_HEIGHT = "tabHeaderHeight";
    public static String ATTR_TAB_TAB_NAME = "tabName";
    public static String ATTR_TAB_ON_TAB_CLICK = "onTabClick";

    private KonyTabWidget tabView;

    public LuaTabWidget(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getTabPaneDefaults());
        addTabs();
    }

    /** The tab pane of the (basic, layout, platform) tables; its tabs are the basic table's array part. */
    public LuaTabWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(null, WidgetPropertyDefaults.getTabPaneDefaults());
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        for (String key : new String[] {ATTR_TAB_ACTIVE_SKIN, ATTR_TAB_INACTIVE_SKIN, ATTR_TAB_ACTIVE_TABS,
                ATTR_TAB_VIEW_TYPE, ATTR_TAB_SCREEN_LEVEL_WIDGET, ATTR_TAB_TAB_HEADER_HEIGHT, ATTR_TAB_ON_TAB_CLICK}) {
            Object value = basicConfig.getTable(key);
            if (value == LuaNil.nil && pspConfig != null) {
                value = pspConfig.getTable(key);
            }
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
        list.addAll(basicConfig.list);
        addTabs();
    }

    private void addTabs() {
        for (Object child : list) {
            if (child instanceof LuaWidget) {
                childwidgets.add((LuaWidget) child);
                ((LuaWidget) child).setParent(this);
                attachParent(((LuaWidget) child).getID(), (LuaWidget) child);
            }
        }
    }

    @Override
    public String getType() {
        return "TabPane";
    }

    @Override
    public View getWidget() {
        if (tabView == null) {
            tabView = new KonyTabWidget(KonyMain.getActContext(), new KonyTabInterface.OnInitiateListener() {
                @Override
                public void initialize(int rowIndex) {
                }

                @Override
                public void initialize(KonyCollapsibleWidget.TabHeader row) {
                }
            }, new KonyTabInterface.OnTabClickListener() {
                @Override
                public void OnClick(int rowIndex) {
                    Object callback = LuaTabWidget.super.getTable(ATTR_TAB_ON_TAB_CLICK);
                    if (callback instanceof Function) {
                        postCallback((Function) callback, LuaTabWidget.this, Double.valueOf(rowIndex));
                    }
                }

                @Override
                public void OnClick(KonyCollapsibleWidget.TabHeader row, boolean isLongClick) {
                }

                @Override
                public void sendAutomationFetchWidgetPathEvent() {
                }
            });
            konyWidget = tabView;
            widgetState = KONY_WIDGET_RESTORE;
            tabView.getTabHost().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            tabView.setScreenLevel(isScreenLevel());
            if (isParentTypeFlex()) {
                tabView.setParentTypeFlex();
            }
            Double height = (Double) CommonUtil.getConvertedParamValue(super.getTable(ATTR_TAB_TAB_HEADER_HEIGHT), 1);
            if (height != null) {
                tabView.setTabHeaderHeight(height.intValue());
            }
            KonySkin active = Themes.getKonySkin(super.getTable(ATTR_TAB_ACTIVE_SKIN));
            tabView.setSkins(active, Themes.getKonySkin(super.getTable(ATTR_TAB_INACTIVE_SKIN)), active);
            for (int i = 0; i < childwidgets.size(); i++) {
                final LuaWidget tab = childwidgets.get(i);
                Object name = tab.getTable(ATTR_TAB_TAB_NAME);
                if (name == LuaNil.nil && tab.mBasicConfig != null) {
                    name = tab.mBasicConfig.getTable(ATTR_TAB_TAB_NAME);
                }
                KonyTabWidget.KonyTab konyTab = tabView.new KonyTab(tab.getID(),
                        name instanceof String ? (String) name : tab.getID(), null, i);
                konyTab.setTabContentFactory(new KonyTabInterface.IKonyTabContentFactory() {
                    @Override
                    public boolean isScreenLevel() {
                        return tab instanceof LuaContainer && ((LuaContainer) tab).isScreenLevel();
                    }

                    @Override
                    public View getTabContent() {
                        return tab.getWidget();
                    }

                    @Override
                    public void cleanup() {
                        tab.cleanup();
                    }
                });
                tabView.addTab(konyTab);
            }
            showActiveTabs(super.getTable(ATTR_TAB_ACTIVE_TABS));
            tabView.setStateChangeListener(this);
            tabView.applyLayoutParams();
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                tabView.setWidgetVisibility(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return tabView;
    }

    private void showActiveTabs(Object activeTabs) {
        if (activeTabs instanceof LuaTable && !((LuaTable) activeTabs).list.isEmpty()) {
            Object index = ((LuaTable) activeTabs).list.get(0);
            if (index instanceof Double && ((Double) index).intValue() >= 0
                    && ((Double) index).intValue() < childwidgets.size()) {
                tabView.setActiveTabs(new int[] {((Double) index).intValue()});
            }
        }
    }

    /** The tabs its view shows (int indexes) kept as a table of the indexes. */
    @Override
    public void updateState(String propertyID, Object value) {
        if (ATTR_TAB_ACTIVE_TABS.equals(propertyID) && value instanceof int[]) {
            LuaTable tabs = new LuaTable();
            for (int index : (int[]) value) {
                tabs.list.add(Double.valueOf(index));
            }
            value = tabs;
        }
        super.updateState(propertyID, value);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            setPropertyOnMainThread(key, value);
        }
    }

    @Override
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || tabView == null) {
            return;
        }
        if (ATTR_TAB_ACTIVE_TABS.equals(key)) {
            showActiveTabs(value);
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void cleanup() {
        if (tabView != null) {
            tabView.cleanup();
        }
        tabView = null;
        konyWidget = null;
        super.cleanup();
    }

    @Override
    public boolean isScreenLevel() {
        return Boolean.TRUE.equals(super.getTable(ATTR_TAB_SCREEN_LEVEL_WIDGET));
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return childwidgets;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        for (LuaWidget tab : childwidgets) {
            if (id != null && id.equals(tab.getID())) {
                return tab;
            }
        }
        return null;
    }

    /** Shows or hides the tab of a tab pane whose id is given (kony.ui.setVisibility of a tab). */
    public static void setVisibilityOfWidget(LuaContainer tabPane, Object tabId, boolean visible) {
        if (tabPane == null || tabId == null || tabId == LuaNil.nil) {
            return;
        }
        for (LuaWidget tab : tabPane.childwidgets) {
            if (tabId.toString().equals(tab.getID())) {
                tab.setVisibility(visible);
                return;
            }
        }
    }

    @Override
    public void addChildWidgetsToParentScope(Object[] widgets, boolean addChildsToParentScope) {
        for (Object widget : widgets) {
            if (widget instanceof LuaWidget && addChildsToParentScope) {
                attachParent(((LuaWidget) widget).getID(), (LuaWidget) widget);
            }
        }
    }

    /** A copy of the tab pane and its tabs (a template's or the widget library's clone). */
    @Override
    public LuaWidget createClone() {
        return createClone(null, true);
    }

    @Override
    public LuaWidget createClone(LuaWidget widget) {
        return createClone(widget, true);
    }

    @Override
    public LuaWidget createClone(LuaWidget widget, boolean mustCloneChilds) {
        LuaTable properties = new LuaTable(0, map.size());
        properties.map.putAll(map);
        if (mustCloneChilds) {
            for (LuaWidget tab : childwidgets) {
                properties.list.add(tab instanceof LuaContainer ? ((LuaContainer) tab).createClone(null, true)
                        : tab.createClone());
            }
        }
        LuaTabWidget clone = new LuaTabWidget(properties);
        clone.setParent(widget);
        return clone;
    }

    @Override
    public boolean removeFromLua(Object widget) {
        return widget instanceof LuaWidget && childwidgets.remove(widget);
    }

    @Override
    public void removeInUIThread(Object widget, Object container) {
        ((LuaWidget) widget).cleanup();
    }

    @Override
    public void removeKonyGestureDetector(GestureDetector detector, int noOfFingers) {
    }

    @Override
    public void removeKonyScaleGestureDetector(ScaleGestureDetector detector, int noOfFingers) {
    }

    @Override
    public void setKonyGestureDetector(GestureDetector detector, int noOfFingers) {
    }

    @Override
    public void setKonyScaleGestureDetector(ScaleGestureDetector detector, int noOfFingers) {
    }
}
