package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a radio button group: its view is a KonyRadioGroup with a radio button for
 * each row [key, value] of masterData, in a column or a row (itemOrientation), that of
 * selectedKey checked. A tap keeps the key in selectedKey (and [key, value] in selectedKeyValue)
 * and sends onSelection with the group and the key to the script thread. A masterData that is no
 * table is taken as none; a selectedKey that matches no row leaves the check where it is.
 */
public class LuaRadioGroup extends LuaWidget {
    public static final String ATTR_RADIOGROUP_ORIENTATION = "itemOrientation";
    public static final String ATTR_RADIOGROUP_ORIENTATION_VERTICAL = "vertical";
    public static final String ATTR_RADIOGROUP_MASTER_DATA = "masterData";
    public static final String ATTR_RADIOGROUP_SELECTED_KEY = "selectedKey";
    public static final String ATTR_RADIOGROUP_SELECTED_KEY_VALUE = "selectedKeyValue";
    public static final String ATTR_RADIOGROUP_ON_SELECTION = "onSelection";

    private KonyRadioGroup group;
    /** The view given to the parent (null until it is built). */
    private View shownView;
    /** True while the model checks a button itself (no onSelection then). */
    private boolean selecting;

    public LuaRadioGroup(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getRadioButtonGroupDefaults());
    }

    public LuaRadioGroup(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        super.setTable(ATTR_RADIOGROUP_ORIENTATION, ATTR_RADIOGROUP_ORIENTATION_VERTICAL);
        for (String key : new String[] {ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, ATTR_WIDGET_ENABLE,
                ATTR_RADIOGROUP_MASTER_DATA, ATTR_RADIOGROUP_SELECTED_KEY, ATTR_RADIOGROUP_ON_SELECTION,
                ATTR_RADIOGROUP_ORIENTATION}) {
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
    private LuaRadioGroup() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaRadioGroup());
    }

    @Override
    public String getType() {
        return "RadioButtonGroup";
    }

    @Override
    public View getViewForAutomation() {
        getWidget();
        return group;
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            group = new KonyRadioGroup(KonyMain.getActContext());
            shownView = group;
            widgetState = KONY_WIDGET_RESTORE;
            KonySkin skin = Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN));
            if (skin != null) {
                group.setOffFocusSkin(skin);
            }
            if (getFocusSkin() != null) {
                group.setOnFocusSkin(getFocusSkin());
            }
            group.setOrientation(ATTR_RADIOGROUP_ORIENTATION_VERTICAL.equals(
                    super.getTable(ATTR_RADIOGROUP_ORIENTATION)) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            showItems();
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup view, int checkedId) {
                    if (!selecting) {
                        onChecked();
                    }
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

    /** A radio button for each row of masterData, that of selectedKey checked. */
    private void showItems() {
        selecting = true;
        group.clearData();
        Object data = super.getTable(ATTR_RADIOGROUP_MASTER_DATA);
        if (data instanceof LuaTable) {
            for (Object row : ((LuaTable) data).list) {
                if (row instanceof LuaTable && ((LuaTable) row).list.size() >= 2) {
                    LuaTable pair = (LuaTable) row;
                    group.addRadioButton(group.new DataObject(String.valueOf(pair.list.get(0)),
                            String.valueOf(pair.list.get(1))));
                }
            }
        }
        select(super.getTable(ATTR_RADIOGROUP_SELECTED_KEY));
        selecting = false;
    }

    private void select(Object key) {
        if (key instanceof String) {
            selecting = true;
            group.setSelectedItem((String) key);
            selecting = false;
        }
        keepSelection();
    }

    /** selectedKey and selectedKeyValue from the button checked now (nil when none is). */
    private Object keepSelection() {
        KonyRadioGroup.DataObject item = group.getSelectedObject();
        if (item == null) {
            super.setTable(ATTR_RADIOGROUP_SELECTED_KEY, LuaNil.nil);
            super.setTable(ATTR_RADIOGROUP_SELECTED_KEY_VALUE, LuaNil.nil);
            return LuaNil.nil;
        }
        LuaTable pair = new LuaTable();
        pair.list.add(item.key);
        pair.list.add(item.value);
        super.setTable(ATTR_RADIOGROUP_SELECTED_KEY, item.key);
        super.setTable(ATTR_RADIOGROUP_SELECTED_KEY_VALUE, pair);
        return item.key;
    }

    private void onChecked() {
        Object key = keepSelection();
        Object callback = super.getTable(ATTR_RADIOGROUP_ON_SELECTION);
        if (callback instanceof Function) {
            postCallback((Function) callback, this, key);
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
        if (ATTR_RADIOGROUP_MASTER_DATA.equals(key)) {
            showItems();
        } else if (ATTR_RADIOGROUP_SELECTED_KEY.equals(key)) {
            select(value);
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            KonySkin skin = Themes.getKonySkin(value);
            if (skin != null) {
                group.setOffFocusSkin(skin);
                group.applySkin();
            }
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
