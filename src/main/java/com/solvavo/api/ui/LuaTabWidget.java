package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A tab pane of the scripts (TabPane): each child container is one tab. It keeps which tabs are
 * active (ATTR_TAB_ACTIVE_TABS, reported by its KonyTabWidget view) and whether it fills the
 * screen level of its form.
 */
public class LuaTabWidget extends LuaContainer {
    public static String ATTR_TAB_ACTIVE_SKIN = "activeSkin";
    public static String ATTR_TAB_INACTIVE_SKIN = "inactiveSkin";
    public static String ATTR_TAB_ACTIVE_TABS = "activeTabs";
    public static String ATTR_TAB_VIEW_TYPE = "viewType";
    public static String ATTR_TAB_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
    public static String ATTR_TAB_TAB_HEADER_HEIGHT = "tabHeaderHeight";

    public LuaTabWidget(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getTabPaneDefaults());
        for (Object child : list) {
            if (child instanceof LuaWidget) {
                childwidgets.add((LuaWidget) child);
                ((LuaWidget) child).setParent(this);
            }
        }
    }

    @Override
    public String getType() {
        return "TabPane";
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

    @Override
    public LuaWidget createClone(LuaWidget widget) {
        return createClone(widget, true);
    }

    @Override
    public LuaWidget createClone(LuaWidget widget, boolean mustCloneChilds) {
        LuaTable properties = new LuaTable(0, map.size());
        properties.map.putAll(map);
        LuaTabWidget clone = new LuaTabWidget(properties);
        clone.setParent(widget);
        if (!mustCloneChilds) {
            clone.childwidgets.clear();
        }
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
