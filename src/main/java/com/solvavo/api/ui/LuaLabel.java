package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a label: its view is a KonyLabel showing the text with the skin. A new text,
 * skin or visibility shows on the live view. Holds the property names the label view reports its
 * state under.
 */
public class LuaLabel extends LuaWidget {
    public static final String ATTR_LABEL_NUMBER_OF_LINES = "numberOfLines";
    public static final String ATTR_LABEL_INCLUDE_FONT_PADDING = "includeFontPadding";
    public static final String ATTR_TEXT_COPYABLE = "textCopyable";
    public static final String ATTR_TEXT_STYLE = "textStyle";
    public static final String ATTR_TEXT_LETTER_SPACING = "letterSpacing";
    public static final String ATTR_TEXT_LINE_SPACING = "lineSpacing";
    public static final String ATTR_TEXT_STRIKE_THROUGH = "strikeThrough";
    public static final String ATTR_TEXT_FONTMETRICS = "fontMetrics";

    private KonyLabel label;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaLabel(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getLabelDefaults());
    }

    public LuaLabel(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        copy(basicConfig, ATTR_WIDGET_LABEL, ATTR_WIDGET_SKIN);
    }

    private void copy(LuaTable from, String... keys) {
        for (String key : keys) {
            Object value = from.getTable(key);
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The empty model a clone starts from (createClone). */
    private LuaLabel() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaLabel());
    }

    @Override
    public String getType() {
        return "Label";
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            label = new KonyLabel(KonyMain.getActContext());
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = label;
            widgetState = KONY_WIDGET_RESTORE;
            label.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            setText(super.getTable(ATTR_WIDGET_LABEL));
            if (!isParentTypeFlex()) {
                label.applyLayout();
                shownView = label.getViewObject();
            } else {
                label.applySkin();
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                label.setVisible(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return shownView;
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
        if (widgetState == KONY_WIDGET_BACKUP || label == null) {
            return;
        }
        if (ATTR_WIDGET_LABEL.equals(key)) {
            setText(value);
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            label.setOffFocusSkin(Themes.getKonySkin(value));
            label.applySkin();
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (label != null) {
            label.setVisible(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        label = null;
        shownView = null;
        super.cleanup();
    }

    private void setText(Object text) {
        label.setLabelText(text == null || text == LuaNil.nil ? "" : text.toString());
    }
}
