package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * Script widget of an image gallery (shown by KonyImageGallery): a grid of the images of data,
 * whose list holds the rows and the key under which each row gives its image (an app image or
 * an http(s) URL). The image shown while one loads and the one shown when it fails come from
 * imageWhileDownloading and imageWhenFailed. A tap keeps the image's index as focusedIndex and
 * sends onSelection with the gallery to the script thread.
 */
public class LuaImageGallary extends LuaWidget {
    public static final String PROP_GALLERY_FOCUSED_INDEX = "focusedIndex";
    public static final String ATTR_GALLERY_DATA = "data";
    public static final String ATTR_GALLERY_IMAGE_WHILE_DOWNLOADING = "imageWhileDownloading";
    public static final String ATTR_GALLERY_IMAGE_WHEN_FAILED = "imageWhenFailed";
    public static final String ATTR_GALLERY_SPACE_BETWEEN_IMAGES = "spaceBetweenImages";
    public static final String ATTR_GALLERY_ON_SELECTION = "onSelection";

    private static final String[] PROPERTIES = {ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN, ATTR_GALLERY_DATA,
            PROP_GALLERY_FOCUSED_INDEX, ATTR_GALLERY_IMAGE_WHILE_DOWNLOADING, ATTR_GALLERY_IMAGE_WHEN_FAILED,
            ATTR_GALLERY_SPACE_BETWEEN_IMAGES, ATTR_GALLERY_ON_SELECTION};

    private KonyImageGallery gallery;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaImageGallary(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        takeProperties(this, basicConfig, PROPERTIES);
    }

    private LuaImageGallary(LuaImageGallary reference) {
        super(reference.list.size(), reference.map.size());
    }

    /** Stores the given properties of the table in the widget. */
    static void takeProperties(LuaWidget widget, LuaTable from, String[] keys) {
        for (String key : keys) {
            Object value = from.getTable(key);
            if (value != LuaNil.nil) {
                widget.setProperty(key, value);
            }
        }
    }

    /**
     * The image sources of a data table: its list is the rows (tables) followed by the key of the
     * image in a row. A row without the key gives no image.
     */
    static ArrayList<String> imageSources(Object data) {
        ArrayList<String> sources = new ArrayList<String>();
        if (data instanceof LuaTable && ((LuaTable) data).list.size() >= 2) {
            Object rows = ((LuaTable) data).list.get(0);
            Object key = ((LuaTable) data).list.get(1);
            if (rows instanceof LuaTable) {
                for (Object row : ((LuaTable) rows).list) {
                    Object source = row instanceof LuaTable ? ((LuaTable) row).getTable(key) : LuaNil.nil;
                    if (source != LuaNil.nil && source != null) {
                        sources.add(source.toString());
                    }
                }
            }
        }
        return sources;
    }

    static int intValue(Object value, int defaultValue) {
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    static String stringValue(Object value) {
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String getType() {
        return "ImageGallery";
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            gallery = new KonyImageGallery(KonyMain.getActContext());
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = gallery;
            widgetState = KONY_WIDGET_RESTORE;
            gallery.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            gallery.setOnFocusSkin(getFocusSkin());
            gallery.setDownloadingImg(stringValue(super.getTable(ATTR_GALLERY_IMAGE_WHILE_DOWNLOADING)));
            gallery.setDownloadErrorImg(stringValue(super.getTable(ATTR_GALLERY_IMAGE_WHEN_FAILED)));
            Object spacing = super.getTable(ATTR_GALLERY_SPACE_BETWEEN_IMAGES);
            if (spacing instanceof Number) {
                gallery.setSpacing(KonySkin.getScreenPixels(((Number) spacing).intValue()));
            }
            showData(super.getTable(ATTR_GALLERY_DATA));
            gallery.focusedIndex = intValue(super.getTable(PROP_GALLERY_FOCUSED_INDEX), -1);
            gallery.setStateChangeListener(this);
            gallery.setOnClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelected(gallery.focusedIndex);
                }
            });
            if (!isParentTypeFlex()) {
                gallery.applyLayout();
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                gallery.setWidgetVisibility(getRetainSpaceVisibility((Boolean) visible));
            }
        }
        return shownView;
    }

    @Override
    public View getViewForAutomation() {
        return gallery;
    }

    private void showData(Object data) {
        gallery.removeAll();
        for (String source : imageSources(data)) {
            gallery.add(source);
        }
        gallery.refresh();
    }

    private void onSelected(int index) {
        super.setTable(PROP_GALLERY_FOCUSED_INDEX, (double) index);
        Object callback = super.getTable(ATTR_GALLERY_ON_SELECTION);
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
        if (widgetState == KONY_WIDGET_BACKUP || gallery == null) {
            return;
        }
        if (ATTR_GALLERY_DATA.equals(key)) {
            showData(value);
        } else if (PROP_GALLERY_FOCUSED_INDEX.equals(key)) {
            gallery.focusedIndex = intValue(value, -1);
            gallery.applySkin(KonyImageGallery.FOCUS_SKIN_ID);
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            gallery.setOffFocusSkin(Themes.getKonySkin(value));
            gallery.applySkin(KonyImageGallery.NORMAL_SKIN_ID);
        } else {
            super.setTable_internal(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (gallery != null) {
            gallery.setWidgetVisibility(getRetainSpaceVisibility(visible));
        }
    }

    @Override
    public void cleanup() {
        if (gallery != null) {
            gallery.cleanup();
        }
        gallery = null;
        shownView = null;
        super.cleanup();
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaImageGallary(this));
    }
}
