package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * A box of the scripts that is not a flex container (HBox, VBox, app headers and footers): it
 * lays its child widgets out in a row or a column with a KonyBoxLayout. A header or footer box
 * that the app no longer uses is made inactive.
 */
public class LuaBox extends LuaContainer {
    public static String ATTR_BOX_ORIENTATION = "orientation";

    /** False once the box is no longer in use (an app header or footer that was cleaned up). */
    public boolean active = true;
    private KonyBoxLayout boxLayout;

    public LuaBox(LuaTable properties, Hashtable defaults) {
        super(properties, defaults);
        for (Object child : list) {
            if (child instanceof LuaWidget) {
                childwidgets.add((LuaWidget) child);
                ((LuaWidget) child).setParent(this);
            }
        }
    }

    @Override
    public String getType() {
        return "Box";
    }

    @Override
    public View getWidget() {
        if (boxLayout == null && active) {
            boxLayout = new KonyBoxLayout(KonyMain.getActContext());
            Object orientation = super.getTable(ATTR_BOX_ORIENTATION);
            boxLayout.setOrientation(orientation instanceof Number ? ((Number) orientation).intValue()
                    : KonyBoxLayout.KONY_BOX_HORIZONTAL);
            for (LuaWidget child : childwidgets) {
                View view = child.getWidget();
                if (view != null) {
                    boxLayout.addWidget(view);
                }
            }
            widgetState = KONY_WIDGET_RESTORE;
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                boxLayout.setVisibility(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return boxLayout;
    }

    @Override
    public java.util.ArrayList<LuaWidget> getChildWidgets() {
        return childwidgets;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        for (LuaWidget child : childwidgets) {
            if (id != null && id.equals(child.getID())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        for (LuaWidget child : childwidgets) {
            child.cleanup();
        }
        if (boxLayout != null) {
            boxLayout.removeAllViews();
            if (boxLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) boxLayout.getParent()).removeView(boxLayout);
            }
            boxLayout = null;
        }
        super.cleanup();
    }

    @Override
    public void addChildWidgetsToParentScope(Object[] widgets, boolean addChildsToParentScope) {
        for (Object widget : widgets) {
            if (widget instanceof LuaWidget && addChildsToParentScope) {
                attachParent(((LuaWidget) widget).getID(), (LuaWidget) widget);
            }
        }
    }

    /** A copy of the box and its children (a template's or the widget library's clone). */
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
        LuaBox clone = new LuaBox(properties, null);
        clone.setParent(widget);
        if (mustCloneChilds) {
            for (LuaWidget child : childwidgets) {
                LuaWidget childClone = child instanceof LuaContainer
                        ? ((LuaContainer) child).createClone(clone, true) : child.createClone();
                childClone.setParent(clone);
                clone.childwidgets.add(childClone);
                clone.attachParent(childClone.getID(), childClone);
            }
        }
        return clone;
    }

    @Override
    public boolean removeFromLua(Object widget) {
        if (!(widget instanceof LuaWidget) || !childwidgets.remove(widget)) {
            return false;
        }
        String id = ((LuaWidget) widget).getID();
        if (id != null) {
            super.setTable(id, LuaNil.nil);
        }
        return true;
    }

    @Override
    public void removeInUIThread(Object widget, Object container) {
        View view = ((LuaWidget) widget).getWidget();
        if (boxLayout != null && view != null) {
            boxLayout.removeWidget(view);
        }
        ((LuaWidget) widget).cleanup();
    }

    @Override
    public void removeKonyGestureDetector(GestureDetector detector, int noOfFingers) {
        if (boxLayout != null) {
            boxLayout.removeKonyGestureDetector(detector, noOfFingers);
        }
    }

    @Override
    public void removeKonyScaleGestureDetector(ScaleGestureDetector detector, int noOfFingers) {
        if (boxLayout != null) {
            boxLayout.removeKonyScaleGestureDetector(detector, noOfFingers);
        }
    }

    @Override
    public void setKonyGestureDetector(GestureDetector detector, int noOfFingers) {
        if (boxLayout != null) {
            boxLayout.setKonyGestureDetector(detector, noOfFingers);
        }
    }

    @Override
    public void setKonyScaleGestureDetector(ScaleGestureDetector detector, int noOfFingers) {
        if (boxLayout != null) {
            boxLayout.setKonyScaleGestureDetector(detector, noOfFingers);
        }
    }
}
