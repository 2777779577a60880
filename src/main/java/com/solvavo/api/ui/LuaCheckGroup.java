package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a check box group: its view is a KonyCheckGroup with a check box for each row
 * [key, value] of masterData, in a column or a row (itemOrientation), those of selectedKeys
 * checked. A tap keeps the checked keys in selectedKeys (and [key, value] rows in
 * selectedKeyValues) and sends onSelection with the group and selectedKeys to the script thread.
 * A masterData or selectedKeys that is no table is taken as none.
 */
public class LuaCheckGroup extends LuaWidget {
    public static final String ATTR_CHECKGROUP_ORIENTATION = "itemOrientation";
    public static final String ATTR_CHECKGROUP_ORIENTATION_VERTICAL = "vertical";
    public static final String ATTR_CHECKGROUP_MASTER_DATA = "masterData";
    public static final String ATTR_CHECKGROUP_SELECTED_KEYS = "selectedKeys";
    public static final String ATTR_CHECKGROUP_SELECTED_KEY_VALUES = "selectedKeyValues";
    public static final String ATTR_CHECKGROUP_ON_SELECTION = "onSelection";

    private KonyCheckGroup group;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaCheckGroup(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getCheckGroupDefaults());
    }

    public LuaCheckGroup(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        super.setTable(ATTR_CHECKGROUP_ORIENTATION, ATTR_CHECKGROUP_ORIENTATION_VERTICAL);
        for (String key : new String[] {ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, ATTR_WIDGET_ENABLE,
                ATTR_CHECKGROUP_MASTER_DATA, ATTR_CHECKGROUP_SELECTED_KEYS, ATTR_CHECKGROUP_ON_SELECTION,
                ATTR_CHECKGROUP_ORIENTATION}) {
            Object value = basicConfig.getTable(key);
            if (value == LuaNil.nil && layoutConfig != null) {
                value = layoutConfig.getTable(key);
            }
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The empty model a clone starts from (createClone). */
    private LuaCheckGroup() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaCheckGroup());
    }

    @Override
    public String getType() {
        return "CheckBoxGroup";
    }

    /** The group's view; null while none is made. */
    public KonyCheckGroup getKonyCheckGroup() {
        return group;
    }

    @Override
    public View getViewForAutomation() {
        getWidget();
        return group;
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            group = new KonyCheckGroup(KonyMain.getActContext());
            shownView = group;
            widgetState = KONY_WIDGET_RESTORE;
            group.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            group.setOnFocusSkin(getFocusSkin());
            group.setCheckGroupOrientation(ATTR_CHECKGROUP_ORIENTATION_VERTICAL.equals(
                    super.getTable(ATTR_CHECKGROUP_ORIENTATION)) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            showItems();
            group.setCheckBoxListener(new KonyCheckGroup.CheckboxClickListener() {
                @Override
                public void onClickListener(KonyCheckGroup.DataObject item) {
                    onChecked();
                }
            });
            if (!isParentTypeFlex()) {
                group.applyLayout();
                shownView = group.getViewObject();
            }
            Object enable = super.getTable(ATTR_WIDGET_ENABLE);
            if (enable instanceof Boolean) {
                group.setViewEnabled((Boolean) enable);
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                group.setWidgetVisibility(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return shownView;
    }

    /** A check box for each row of masterData, those of selectedKeys checked. */
    private void showItems() {
        group.clearData();
        Object data = super.getTable(ATTR_CHECKGROUP_MASTER_DATA);
        if (data instanceof LuaTable) {
            for (Object row : ((LuaTable) data).list) {
                if (row instanceof LuaTable && ((LuaTable) row).list.size() >= 2) {
                    LuaTable pair = (LuaTable) row;
                    group.addCheckButton(group.new DataObject(String.valueOf(pair.list.get(0)),
                            String.valueOf(pair.list.get(1))));
                }
            }
        }
        Object keys = super.getTable(ATTR_CHECKGROUP_SELECTED_KEYS);
        if (keys instanceof LuaTable) {
            for (Object key : ((LuaTable) keys).list) {
                group.setSelectedItem(String.valueOf(key));
            }
        }
        keepSelection();
    }

    /** selectedKeys and selectedKeyValues from the boxes checked now. */
    private LuaTable keepSelection() {
        LuaTable keys = new LuaTable();
        LuaTable keyValues = new LuaTable();
        for (Object checked : group.getSelectedObjects()) {
            KonyCheckGroup.DataObject item = (KonyCheckGroup.DataObject) checked;
            keys.list.add(item.key);
            LuaTable pair = new LuaTable();
            pair.list.add(item.key);
            pair.list.add(item.value);
            keyValues.list.add(pair);
        }
        super.setTable(ATTR_CHECKGROUP_SELECTED_KEYS, keys);
        super.setTable(ATTR_CHECKGROUP_SELECTED_KEY_VALUES, keyValues);
        return keys;
    }

    private void onChecked() {
        LuaTable keys = keepSelection();
        Object callback = super.getTable(ATTR_CHECKGROUP_ON_SELECTION);
        if (callback instanceof Function) {
            postCallback((Function) callback, this, keys);
        }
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
        if (widgetState == KONY_WIDGET_BACKUP || group == null) {
            return;
        }
        if (ATTR_CHECKGROUP_MASTER_DATA.equals(key)) {
            showItems();
        } else if (ATTR_CHECKGROUP_SELECTED_KEYS.equals(key)) {
            group.setNoSelectedItem();
            if (value instanceof LuaTable) {
                for (Object selected : ((LuaTable) value).list) {
                    group.setSelectedItem(String.valueOf(selected));
                }
            }
            keepSelection();
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            group.setOffFocusSkin(Themes.getKonySkin(value));
            group.applySkin();
        } else if (ATTR_WIDGET_ENABLE.equals(key)) {
            if (value instanceof Boolean) {
                group.setViewEnabled((Boolean) value);
            }
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (group != null) {
            group.setViewEnabled(enabled);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (group != null) {
            group.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (group != null) {
            group.cleanup();
        }
        group = null;
        shownView = null;
        super.cleanup();
    }
}
