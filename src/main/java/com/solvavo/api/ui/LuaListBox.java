package com.solvavo.api.ui;

import android.view.View;
import android.widget.ListView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.List;

/**
 * Script widget of a list box: its view is a KonyListBox showing the value of selectedKey, whose
 * popup lists the rows [key, value] of masterData (with multiSelect, several can be ticked). A
 * pick keeps the key in selectedKey (all picked keys in selectedKeys, [key, value] rows in
 * selectedKeyValue and selectedKeyValues) and sends onSelection with the list box and the key to
 * the script thread. A masterData that is no table is taken as none; a selectedKey that is no
 * string leaves the selection as it is.
 */
public class LuaListBox extends LuaWidget {
    public static final String ATTR_LIST_APPLY_POPUP_SKIN = "applySkinsToPopup";
    public static final String ATTR_LIST_VIEW_TYPE = "viewType";
    public static final String ATTR_LIST_MASTER_DATA = "masterData";
    public static final String ATTR_LIST_SELECTED_KEY = "selectedKey";
    public static final String ATTR_LIST_SELECTED_KEYS = "selectedKeys";
    public static final String ATTR_LIST_SELECTED_KEY_VALUE = "selectedKeyValue";
    public static final String ATTR_LIST_SELECTED_KEY_VALUES = "selectedKeyValues";
    public static final String ATTR_LIST_MULTI_SELECT = "multiSelect";
    public static final String ATTR_LIST_ON_SELECTION = "onSelection";

    private KonyListBox box;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaListBox(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getListBoxDefaults());
    }

    public LuaListBox(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        for (String key : new String[] {ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, ATTR_WIDGET_ENABLE,
                ATTR_LIST_MASTER_DATA, ATTR_LIST_SELECTED_KEY, ATTR_LIST_SELECTED_KEYS, ATTR_LIST_MULTI_SELECT,
                ATTR_LIST_ON_SELECTION, ATTR_LIST_APPLY_POPUP_SKIN, ATTR_LIST_VIEW_TYPE}) {
            Object value = basicConfig.getTable(key);
            if (value == LuaNil.nil && pspConfig != null) {
                value = pspConfig.getTable(key);
            }
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The empty model a clone starts from (createClone). */
    private LuaListBox() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaListBox());
    }

    @Override
    public String getType() {
        return "ListBox";
    }

    @Override
    public View getViewForAutomation() {
        getWidget();
        return box;
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            box = new KonyListBox(KonyMain.getActContext());
            shownView = box;
            widgetState = KONY_WIDGET_RESTORE;
            boolean multiple = Boolean.TRUE.equals(super.getTable(ATTR_LIST_MULTI_SELECT));
            box.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
            box.setPopupStyleSpinner(!multiple);
            box.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            box.setOnFocusSkin(getFocusSkin());
            box.setStateChangeListener(this);
            showItems();
            box.setOnDoneListener(new KonyListBox.OnDoneListener() {
                @Override
                public void onDone(KonyListBox listBox, KonyListBox.DataObject item) {
                    Object callback = LuaListBox.super.getTable(ATTR_LIST_ON_SELECTION);
                    if (callback instanceof Function) {
                        postCallback((Function) callback, LuaListBox.this, item.key);
                    }
                }
            });
            if (!isParentTypeFlex()) {
                box.applyLayout();
                shownView = box.getViewObject();
            } else {
                shownView = box.getView();
                box.applySkin();
            }
            Object popupSkin = super.getTable(ATTR_LIST_APPLY_POPUP_SKIN);
            box.applyPopupSkin(!Boolean.FALSE.equals(popupSkin));
            Object enable = super.getTable(ATTR_WIDGET_ENABLE);
            box.setViewEnabled(!Boolean.FALSE.equals(enable));
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                box.setWidgetVisibility(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return shownView;
    }

    /** The rows of masterData in the popup, those of selectedKey (or selectedKeys) picked. */
    private void showItems() {
        box.clearData();
        Object data = super.getTable(ATTR_LIST_MASTER_DATA);
        if (data instanceof LuaTable) {
            java.util.ArrayList<KonyListBox.DataObject> items = new java.util.ArrayList<KonyListBox.DataObject>();
            for (Object row : ((LuaTable) data).list) {
                if (row instanceof LuaTable && ((LuaTable) row).list.size() >= 2) {
                    LuaTable pair = (LuaTable) row;
                    items.add(new KonyListBox.DataObject(String.valueOf(pair.list.get(0)),
                            String.valueOf(pair.list.get(1))));
                }
            }
            box.setDataList(items.toArray(new KonyListBox.DataObject[0]));
        }
        Object keys = super.getTable(ATTR_LIST_SELECTED_KEYS);
        if (keys instanceof LuaTable) {
            for (Object key : ((LuaTable) keys).list) {
                select(key);
            }
        }
        select(super.getTable(ATTR_LIST_SELECTED_KEY));
    }

    private void select(Object key) {
        if (key instanceof String) {
            box.setSelectedItem((String) key);
        }
    }

    /** The items picked in the view (what it reports): kept as the selected keys and rows. */
    @Override
    public void updateState(String propertyID, Object value) {
        if (!KonyListBox.ATTR_LIST_SELECTED_KEY_VALUES_MODEL.equals(propertyID) || !(value instanceof List)) {
            super.updateState(propertyID, value);
            return;
        }
        LuaTable keys = new LuaTable();
        LuaTable keyValues = new LuaTable();
        for (Object picked : (List<?>) value) {
            KonyListBox.DataObject item = (KonyListBox.DataObject) picked;
            keys.list.add(item.key);
            LuaTable pair = new LuaTable();
            pair.list.add(item.key);
            pair.list.add(item.value);
            keyValues.list.add(pair);
        }
        super.setTable(ATTR_LIST_SELECTED_KEY, keys.list.isEmpty() ? LuaNil.nil : keys.list.get(0));
        super.setTable(ATTR_LIST_SELECTED_KEY_VALUE, keyValues.list.isEmpty() ? LuaNil.nil : keyValues.list.get(0));
        super.setTable(ATTR_LIST_SELECTED_KEYS, keys);
        super.setTable(ATTR_LIST_SELECTED_KEY_VALUES, keyValues);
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
        if (widgetState == KONY_WIDGET_BACKUP || box == null) {
            return;
        }
        if (ATTR_LIST_MASTER_DATA.equals(key)) {
            showItems();
        } else if (ATTR_LIST_SELECTED_KEY.equals(key) || ATTR_LIST_SELECTED_KEYS.equals(key)) {
            if (ATTR_LIST_SELECTED_KEY.equals(key)) {
                select(value);
            } else if (value instanceof LuaTable) {
                for (Object selected : ((LuaTable) value).list) {
                    select(selected);
                }
            }
            // What the view shows is what reads back, also after a value it could not take.
            updateState(KonyListBox.ATTR_LIST_SELECTED_KEY_VALUES_MODEL, box.getCheckedDataObjects());
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            box.setOffFocusSkin(Themes.getKonySkin(value));
            box.applySkin();
        } else if (ATTR_WIDGET_ENABLE.equals(key)) {
            if (value instanceof Boolean) {
                box.setViewEnabled((Boolean) value);
            }
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (box != null) {
            box.setViewEnabled(enabled);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (box != null) {
            box.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (box != null) {
            box.cleanup();
        }
        box = null;
        shownView = null;
        super.cleanup();
    }
}
