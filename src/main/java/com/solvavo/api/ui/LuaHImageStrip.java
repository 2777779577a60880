package com.solvavo.api.ui;

import android.view.View;
import android.widget.Gallery;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * Script widget of a horizontal image strip (shown by KonyHImageStrip, or by the view that
 * KonyImageStripFactory makes for viewType: slot view, scroll view or cover flow): a row of the
 * images of data (rows and the key of each row's image, see LuaImageGallary). A tap keeps the
 * image's index as selectedIndex and sends onSelection with the strip to the script thread.
 */
public class LuaHImageStrip extends LuaWidget {
    public static final String ATTR_H_IMAGESTRIP_SELECTED_INDEX = "selectedIndex";
    public static final String ATTR_H_IMAGESTRIP_VIEW_TYPE = "viewType";
    public static final String ATTR_H_IMAGESTRIP_SHOW_ARROWS = "showArrows";

    private static final String[] PROPERTIES = {ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN,
            LuaImageGallary.ATTR_GALLERY_DATA, ATTR_H_IMAGESTRIP_SELECTED_INDEX, ATTR_H_IMAGESTRIP_VIEW_TYPE,
            ATTR_H_IMAGESTRIP_SHOW_ARROWS, LuaImageGallary.ATTR_GALLERY_IMAGE_WHILE_DOWNLOADING,
            LuaImageGallary.ATTR_GALLERY_IMAGE_WHEN_FAILED, LuaImageGallary.ATTR_GALLERY_SPACE_BETWEEN_IMAGES,
            LuaImageGallary.ATTR_GALLERY_ON_SELECTION};

    private IKonyImageStrip strip;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaHImageStrip(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        LuaImageGallary.takeProperties(this, basicConfig, PROPERTIES);
    }

    protected LuaHImageStrip(LuaHImageStrip reference) {
        super(reference.list.size(), reference.map.size());
    }

    @Override
    public String getType() {
        return "HImageStrip";
    }

    /** The strip's view for its viewType. */
    protected IKonyImageStrip createStrip() {
        return KonyImageStripFactory.createImageStrip(KonyMain.getActContext(), LuaImageGallary.intValue(
                super.getTable(ATTR_H_IMAGESTRIP_VIEW_TYPE), KonyImageStripFactory.STRIP_VIEW_TYPE));
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            strip = createStrip();
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = (View) strip;
            widgetState = KONY_WIDGET_RESTORE;
            strip.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            strip.setOnFocusSkin(getFocusSkin());
            String loading = LuaImageGallary.stringValue(super.getTable(LuaImageGallary.ATTR_GALLERY_IMAGE_WHILE_DOWNLOADING));
            if (loading != null) {
                strip.setLoadingImage(loading);
            }
            strip.setErrorImage(LuaImageGallary.stringValue(super.getTable(LuaImageGallary.ATTR_GALLERY_IMAGE_WHEN_FAILED)));
            Object spacing = super.getTable(LuaImageGallary.ATTR_GALLERY_SPACE_BETWEEN_IMAGES);
            if (spacing instanceof Number) {
                strip.setSpacing(((Number) spacing).intValue());
            }
            boolean arrows = Boolean.TRUE.equals(super.getTable(ATTR_H_IMAGESTRIP_SHOW_ARROWS));
            if (strip instanceof IKonyStripAndScrollWidgetCommon) {
                ((IKonyStripAndScrollWidgetCommon) strip).setShowArrows(arrows);
            }
            strip.setStateChangeListener(this);
            showData(super.getTable(LuaImageGallary.ATTR_GALLERY_DATA));
            strip.setOnClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelected();
                }
            });
            // A flex container places a strip's own gallery; other parents, and a strip with
            // arrows, hold the container the strip lays itself out in, filling it.
            if (!(isParentTypeFlex() && strip instanceof Gallery && !arrows)) {
                strip.setHExpand(true);
                strip.setVExpand(true);
                strip.applyLayout();
                shownView = strip.getViewObject();
            }
        }
        return shownView;
    }

    @Override
    public View getViewForAutomation() {
        return (View) strip;
    }

    private void showData(Object data) {
        strip.removeAll();
        ArrayList<String> sources = LuaImageGallary.imageSources(data);
        for (String source : sources) {
            strip.add(source, null);
        }
        strip.refresh();
        int selected = LuaImageGallary.intValue(super.getTable(ATTR_H_IMAGESTRIP_SELECTED_INDEX), -1);
        if (selected >= 0 && selected < sources.size()) {
            strip.setFocusedIndex(selected);
        }
    }

    private void onSelected() {
        super.setTable(ATTR_H_IMAGESTRIP_SELECTED_INDEX, (double) strip.getFocusedItemIndex());
        Object callback = super.getTable(LuaImageGallary.ATTR_GALLERY_ON_SELECTION);
        if (callback instanceof Function) {
            postCallback((Function) callback, this);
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
        if (widgetState == KONY_WIDGET_BACKUP || strip == null) {
            return;
        }
        if (LuaImageGallary.ATTR_GALLERY_DATA.equals(key)) {
            showData(value);
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            strip.setOffFocusSkin(Themes.getKonySkin(value));
            strip.applySkin(false);
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (strip != null) {
            strip.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (strip != null) {
            strip.cleanup();
        }
        strip = null;
        shownView = null;
        super.cleanup();
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaHImageStrip(this));
    }
}
