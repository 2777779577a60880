package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a rich text: its view is a KonyRichText showing the text's HTML (bold, links,
 * images) with the skin, its links in the link skin. A tap on a link sends onClick with the rich
 * text, the link's text and its address to the script thread. A new text, skin or visibility
 * shows on the live view; a text that is no string shows as its text form.
 */
public class LuaRichText extends LuaWidget {
    public static final String ATTR_RICHTEXT_LINK_SKIN = "linkSkin";
    public static final String ATTR_RICHTEXT_ON_CLICK = "onClick";

    private KonyRichText richText;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaRichText(LuaTable properties) {
        super(properties, WidgetPropertyDefaults.getRichTextDefaults());
    }

    public LuaRichText(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        for (String key : new String[] {ATTR_WIDGET_LABEL, ATTR_WIDGET_SKIN, ATTR_WIDGET_ENABLE,
                ATTR_RICHTEXT_LINK_SKIN, ATTR_RICHTEXT_ON_CLICK}) {
            Object value = basicConfig.getTable(key);
            if (value != LuaNil.nil) {
                super.setTable(key, value);
            }
        }
    }

    /** The empty model a clone starts from (createClone). */
    private LuaRichText() {
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaRichText());
    }

    @Override
    public String getType() {
        return "RichText";
    }

    @Override
    public View getViewForAutomation() {
        getWidget();
        return richText;
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            richText = new KonyRichText(KonyMain.getActContext());
            shownView = richText;
            widgetState = KONY_WIDGET_RESTORE;
            richText.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            richText.setLinkSkin(Themes.getKonySkin(super.getTable(ATTR_RICHTEXT_LINK_SKIN)));
            setText(super.getTable(ATTR_WIDGET_LABEL));
            richText.setOnLinkClickedListener(new KonyRichText.OnLinkClickedListener() {
                @Override
                public void onLinkClicked(View widget, String linkText, String url) {
                    Object callback = LuaRichText.super.getTable(ATTR_RICHTEXT_ON_CLICK);
                    if (callback instanceof Function) {
                        postCallback((Function) callback, LuaRichText.this, linkText, url);
                    }
                }
            });
            if (!isParentTypeFlex()) {
                richText.applyLayout();
                shownView = richText.getViewObject();
            } else {
                richText.applySkin();
            }
            Object enable = super.getTable(ATTR_WIDGET_ENABLE);
            if (enable instanceof Boolean) {
                richText.setViewEnabled((Boolean) enable);
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                richText.setWidgetVisibility(-1, getRetainSpaceVisibility((Boolean) visible));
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
        if (widgetState == KONY_WIDGET_BACKUP || richText == null) {
            return;
        }
        if (ATTR_WIDGET_LABEL.equals(key)) {
            setText(value);
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            richText.setOffFocusSkin(Themes.getKonySkin(value));
            richText.applySkin();
        } else if (ATTR_RICHTEXT_LINK_SKIN.equals(key)) {
            richText.setLinkSkin(Themes.getKonySkin(value));
            setText(super.getTable(ATTR_WIDGET_LABEL));
        } else if (ATTR_WIDGET_ENABLE.equals(key)) {
            if (value instanceof Boolean) {
                richText.setViewEnabled((Boolean) value);
            }
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (richText != null) {
            richText.setViewEnabled(enabled);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (richText != null) {
            richText.setWidgetVisibility(-1, getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (richText != null) {
            richText.cleanup();
        }
        richText = null;
        shownView = null;
        super.cleanup();
    }

    private void setText(Object text) {
        richText.setLabelText(text == null || text == LuaNil.nil ? "" : text.toString());
    }
}
