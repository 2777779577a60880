package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * Script widget of a picker view: its view is a KonyPickerView with one wheel per component of
 * masterData. A component is a table of [key, value] rows, optionally followed by the wheel's
 * width weight (1 to 100). The keys shown are kept as selectedKeys, and picking a row sends
 * onSelection with the picker, the component and the row's key to the script thread.
 */
public class LuaPickerView extends LuaWidget {
    public static final String ATTR_PICKER_MASTER_DATA = "masterData";
    public static final String ATTR_PICKER_SELECTED_KEYS = "selectedKeys";
    public static final String ATTR_PICKER_ON_SELECTION = "onSelection";

    private KonyPickerView picker;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaPickerView(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getPickerViewDefaults());
    }

    public LuaPickerView(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        for (String key : new String[] {ATTR_WIDGET_SKIN, ATTR_PICKER_MASTER_DATA, ATTR_PICKER_SELECTED_KEYS,
                ATTR_PICKER_ON_SELECTION}) {
            Object value = basicConfig.getTable(key);
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The empty model a clone starts from (createClone). */
    private LuaPickerView() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaPickerView());
    }

    @Override
    public String getType() {
        return "PickerView";
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            picker = new KonyPickerView(KonyMain.getActContext());
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = picker;
            widgetState = KONY_WIDGET_RESTORE;
            picker.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            Object data = super.getTable(ATTR_PICKER_MASTER_DATA);
            if (data instanceof LuaTable) {
                LuaTable components = (LuaTable) data;
                picker.setNumberOfComponents(components.list.size());
                for (int i = 0; i < components.list.size(); i++) {
                    showComponent(i, (LuaTable) components.list.get(i));
                }
            }
            Object keys = super.getTable(ATTR_PICKER_SELECTED_KEYS);
            if (keys instanceof LuaTable) {
                for (int i = 0; i < ((LuaTable) keys).list.size(); i++) {
                    select(String.valueOf(((LuaTable) keys).list.get(i)), i);
                }
            }
            picker.setOnValueSelectedListener(new KonyPickerView.OnPickerItemSelectedListener() {
                @Override
                public void onPickerItemSelected(int componentIndex, KonyPickerView.PickerItemInfo itemInfo) {
                    onPicked(componentIndex, itemInfo.key);
                }
            });
            // A flex container places the picker itself; other parents hold the container it is put in.
            if (!isParentTypeFlex()) {
                picker.applyLayout();
                shownView = picker.getViewObject();
            } else {
                picker.applySkin();
            }
        }
        return shownView;
    }

    /** Replaces the rows of one component (the picker view library's setComponentData). */
    public void setComponentData(int component, LuaTable data) {
        Object master = super.getTable(ATTR_PICKER_MASTER_DATA);
        if (master instanceof LuaTable && component < ((LuaTable) master).list.size()) {
            ((LuaTable) master).list.set(component, data);
        }
        if (picker != null) {
            showComponent(component, data);
        }
    }

    /** Turns the component's wheel to the row with the key (the picker view library's setSelectedKey). */
    public void setSelectedKey(String key, int component) {
        keepSelectedKey(key, component);
        if (picker != null) {
            select(key, component);
        }
    }

    private void keepSelectedKey(String key, int component) {
        LuaTable keys = super.getTable(ATTR_PICKER_SELECTED_KEYS) instanceof LuaTable
                ? (LuaTable) super.getTable(ATTR_PICKER_SELECTED_KEYS) : new LuaTable();
        while (keys.list.size() <= component) {
            keys.list.add(LuaNil.nil);
        }
        keys.list.set(component, key);
        super.setTable(ATTR_PICKER_SELECTED_KEYS, keys);
    }

    private void showComponent(int component, LuaTable data) {
        ArrayList<KonyPickerView.PickerItemInfo> items = new ArrayList<KonyPickerView.PickerItemInfo>();
        int weight = 0;
        for (Object row : data.list) {
            if (row instanceof LuaTable && ((LuaTable) row).list.size() >= 2) {
                LuaTable pair = (LuaTable) row;
                items.add(new KonyPickerView.PickerItemInfo(String.valueOf(pair.list.get(0)),
                        String.valueOf(pair.list.get(1)), 0, null));
            } else if (row instanceof Double) {
                weight = ((Double) row).intValue();
            }
        }
        if (component < picker.getChildCount()) {
            picker.setComponent(component, items);
        } else {
            picker.addComponent(component, items, weight);
        }
    }

    private void select(String key, int component) {
        WheelView wheel = (WheelView) picker.getChildAt(component);
        if (wheel == null) {
            return;
        }
        WheelView.WheelAdapter adapter = (WheelView.WheelAdapter) wheel.getAdapter();
        for (int i = 0; i < adapter.getNumberOfItems(); i++) {
            if (key.equals(((KonyPickerView.PickerItemInfo) adapter.getItem(i)).key)) {
                wheel.setSelectedItemIndex(i);
                return;
            }
        }
    }

    private void onPicked(int component, String key) {
        keepSelectedKey(key, component);
        Object callback = super.getTable(ATTR_PICKER_ON_SELECTION);
        if (!(callback instanceof Function)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = callback;
        Bundle data = new Bundle(3);
        data.putSerializable("key0", this);
        data.putSerializable("key1", (double) component);
        data.putSerializable("key2", key);
        msg.setData(data);
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    @Override
    public void cleanup() {
        picker = null;
        shownView = null;
        super.cleanup();
    }
}
