package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a button: its view is a KonyButton showing the text with the skin and focus
 * skin; a click sends the onClick function to the script thread with the button. A new text, skin
 * or visibility shows on the live view.
 */
public class LuaButton extends LuaWidget {
    public static final String ATTR_BUTTON_DISPLAY_TEXT = "displayText";
    public static final String ATTR_BUTTON_ON_CLICK = "onClick";

    private KonyButton button;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaButton(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getButtonDefaults());
    }

    public LuaButton(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        for (String key : new String[] {ATTR_WIDGET_LABEL, ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN,
                ATTR_BUTTON_ON_CLICK, ATTR_BUTTON_DISPLAY_TEXT}) {
            Object value = basicConfig.getTable(key);
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The empty model a clone starts from (createClone). */
    private LuaButton() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaButton());
    }

    @Override
    public String getType() {
        return "Button";
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            button = new KonyButton(KonyMain.getActContext());
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = button;
            widgetState = KONY_WIDGET_RESTORE;
            button.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            button.setOnFocusSkin(getFocusSkin());
            setText(super.getTable(ATTR_WIDGET_LABEL));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClicked();
                }
            });
            if (!isParentTypeFlex()) {
                button.applyLayout();
                shownView = button.getViewObject();
            } else {
                button.applySkin();
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                button.setVisible(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return shownView;
    }

    private void onClicked() {
        Object callback = super.getTable(ATTR_BUTTON_ON_CLICK);
        if (!(callback instanceof Function)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = callback;
        Bundle data = new Bundle(2);
        data.putSerializable("key0", this);
        msg.setData(data);
        KonyMain.getLuaHandler().sendMessage(msg);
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
        if (widgetState == KONY_WIDGET_BACKUP || button == null) {
            return;
        }
        if (ATTR_WIDGET_LABEL.equals(key)) {
            setText(value);
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            button.setOffFocusSkin(Themes.getKonySkin(value));
            button.applySkin();
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (button != null) {
            button.setVisible(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        button = null;
        shownView = null;
        super.cleanup();
    }

    private void setText(Object text) {
        boolean displayText = !Boolean.FALSE.equals(super.getTable(ATTR_BUTTON_DISPLAY_TEXT));
        button.setText(displayText && text != null && text != LuaNil.nil ? text.toString() : "");
    }
}
