package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyUserWidget;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.IKonyVM;

import java.util.ArrayList;

/**
 * The native clones of segment row templates and their script-side objects: which templates need
 * a script clone (a doLayout, drag or touch callback), the creation of that clone (the widget tree
 * added to the parent's script scope), and the controller events of a recycled row.
 * (app.bridge.CloneBoxUtil is this class in another version.)
 */
public class TemplateUtil {

    private static volatile long cloneCounter = 0;

    /**
     * The callbacks registered in a template: [0] a doLayout or drag callback, [1] a touch
     * callback (or a master or extended widget). Kept in the container once found.
     */
    public static Boolean[] isDoLayoutAndTouchCallbackRegisteredInContainer(LuaWidget container) {
        Boolean[] flags = container.hasTemplateTouch_Dolayout_Registered;
        if (flags != null && flags.length >= 2) {
            return flags;
        }
        flags = new Boolean[] {false, false};
        scanCallbacks(container, flags);
        // A doLayout callback, or automation, needs the touch clone too.
        flags[1] = flags[0] || flags[1] || KonyApplication.automationEnabled;
        container.hasTemplateTouch_Dolayout_Registered = flags;
        return flags;
    }

    private static void scanCallbacks(LuaWidget widget, Boolean[] flags) {
        if (widget.getTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT) != LuaNil.nil
                || widget.getTable(LuaWidget.ATTR_WIDGET_DRAG_EVENT) != LuaNil.nil) {
            flags[0] = true;
            return;
        }
        if (Double.valueOf(1.0).equals(widget.getTable("masterType"))
                || Boolean.TRUE.equals(widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET))) {
            flags[1] = true;
            return;
        }
        if (widget.getTable("onTouchStart") != LuaNil.nil || widget.getTable("onTouchEnd") != LuaNil.nil
                || widget.getTable("onTouchMove") != LuaNil.nil || widget.getTable("onTouchCancel") != LuaNil.nil) {
            flags[1] = true;
        }
        ArrayList<LuaWidget> children = childrenOf(widget);
        for (int i = 0; children != null && i < children.size() && !flags[0]; i++) {
            scanCallbacks(children.get(i), flags);
        }
    }

    /** The children of a container, or of the container inside a user widget. */
    private static ArrayList<LuaWidget> childrenOf(LuaWidget widget) {
        if (widget instanceof KonyUserWidget) {
            LuaContainer inner = ((KonyUserWidget) widget).getUserWidgetReferance();
            return inner != null ? inner.childwidgets : null;
        }
        return widget instanceof LuaContainer ? ((LuaContainer) widget).childwidgets : null;
    }

    private static synchronized long nextCloneId() {
        cloneCounter = cloneCounter % Integer.MAX_VALUE + 1;
        return System.currentTimeMillis() + cloneCounter;
    }

    /**
     * Gives a template whose touch callbacks run in script a script-side clone: the tree is
     * cloned on the main thread and added to the parent's scope.
     */
    public static void createJSClone(LuaWidget container, LuaWidget parent) {
        Boolean[] flags = isDoLayoutAndTouchCallbackRegisteredInContainer(container);
        if (flags[0] || flags[1]) {
            createNativeClone(container, parent);
        }
    }

    /** Creates the script-side clone of a template later, on the main thread. */
    public static void createNativeClone(final LuaWidget container, final LuaWidget parent) {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                createNativeCloneSync(container, parent);
            }
        });
    }

    /** Creates the script-side clone of a template now. */
    public static void createNativeCloneSync(LuaWidget container, LuaWidget parent) {
        container.setTable("cloneId", Double.valueOf(nextCloneId()));
        cloneTree(container, parent, false);
    }

    private static void cloneTree(LuaWidget widget, LuaWidget parent, boolean propagateChildrenToParent) {
        if (widget.isJsObjectCloneCreated()) {
            return;
        }
        IKonyVM vm = KonyMain.getVM();
        widget.createNativeClone(propagateChildrenToParent);
        ArrayList<LuaWidget> children = childrenOf(widget);
        if (children != null) {
            for (LuaWidget child : children) {
                cloneTree(child, null, true);
            }
            if (vm != null) {
                vm.addToParentScope(widget, children);
            }
        }
        if (parent != null && vm != null) {
            vm.addToParentScope(parent, widget);
        }
    }

    /**
     * Points the events of a recycled row's widgets at the functions of the row's controller
     * again (an event given by name takes the controller's function of that name).
     */
    public static void reInitControllerEvents(LuaWidget widget, LuaTable controller) {
        widget.clonedControllerEvents = false;
        applyControllerEvents(widget, controller);
        ArrayList<LuaWidget> children = childrenOf(widget);
        if (children != null) {
            LuaTable childController = widget instanceof KonyUserWidget
                    ? ((KonyUserWidget) widget).getUserWidgetReferance().controller : controller;
            for (LuaWidget child : children) {
                reInitControllerEvents(child, childController);
            }
        }
    }

    private static void applyControllerEvents(LuaWidget widget, LuaTable controller) {
        if (widget.clonedControllerEvents || controller == null) {
            return;
        }
        String[] events = widget.getWidgetDefaultEvents();
        if (events != null) {
            for (String event : events) {
                Object value = widget.getTable(event);
                String eventName = null;
                if (value instanceof Function) {
                    eventName = ((Function) value).jscallbackName;
                    if (eventName != null) {
                        String[] tokens = eventName.split(" ");
                        if (tokens.length == 2) {
                            eventName = tokens[1];
                        }
                    }
                } else if (value instanceof String) {
                    eventName = (String) value;
                }
                if (eventName != null) {
                    Object handler = controller.getTable(eventName);
                    if (handler != LuaNil.nil) {
                        widget.setTable(event, handler);
                    }
                }
            }
        }
        widget.clonedControllerEvents = true;
    }
}
