package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of an image gallery (shown by KonyImageGallery2): a grid of the images of data
 * (rows and the key of each row's image, see LuaImageGallary), sized by referenceWidth and
 * referenceHeight and scaled by imageScaleMode. A tap keeps the image's index as selectedIndex
 * and sends onSelection with the gallery to the script thread.
 */
public class LuaImageGallery2 extends LuaWidget {
    public static final String PROP_GALLERY_SELECTED_INDEX = "selectedIndex";
    public static final String ATTR_GALLERY_REFERENCE_WIDTH = "referenceWidth";
    public static final String ATTR_GALLERY_REFERENCE_HEIGHT = "referenceHeight";

    private static final String[] PROPERTIES = {ATTR_WIDGET_SKIN, ATTR_WIDGET_FOCUS_SKIN,
            LuaImageGallary.ATTR_GALLERY_DATA, PROP_GALLERY_SELECTED_INDEX,
            LuaImageGallary.ATTR_GALLERY_IMAGE_WHILE_DOWNLOADING, LuaImageGallary.ATTR_GALLERY_IMAGE_WHEN_FAILED,
            LuaImageGallary.ATTR_GALLERY_SPACE_BETWEEN_IMAGES, ATTR_GALLERY_REFERENCE_WIDTH,
            ATTR_GALLERY_REFERENCE_HEIGHT, LuaImage2.ATTR_IMAGE_SCALE_MODE, LuaImageGallary.ATTR_GALLERY_ON_SELECTION};

    private KonyImageGallery2 gallery;
    /** The view given to the parent (null until it is built). */
    private View shownView;

    public LuaImageGallery2(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0)
                + (layoutConfig != null ? layoutConfig.map.size() : 0), 1.0F, true);
        super.init(basicConfig, layoutConfig, pspConfig != null ? pspConfig : new LuaTable(0, 0));
        LuaImageGallary.takeProperties(this, basicConfig, PROPERTIES);
        if (layoutConfig != null) {
            LuaImageGallary.takeProperties(this, layoutConfig, new String[] {ATTR_GALLERY_REFERENCE_WIDTH,
                    ATTR_GALLERY_REFERENCE_HEIGHT, LuaImage2.ATTR_IMAGE_SCALE_MODE});
        }
    }

    private LuaImageGallery2(LuaImageGallery2 reference) {
        super(reference.list.size(), reference.map.size());
    }

    @Override
    public String getType() {
        return "ImageGallery2";
    }

    @Override
    public View getWidget() {
        if (shownView == null) {
            gallery = new KonyImageGallery2(KonyMain.getActContext());
            // Given at once, so that asking whether the parent is a flex container while the view
            // is built gets the view and doesn't build another.
            shownView = gallery;
            widgetState = KONY_WIDGET_RESTORE;
            gallery.setOffFocusSkin(Themes.getKonySkin(super.getTable(ATTR_WIDGET_SKIN)));
            gallery.setOnFocusSkin(getFocusSkin());
            gallery.setDownloadingImg(LuaImageGallary.stringValue(
                    super.getTable(LuaImageGallary.ATTR_GALLERY_IMAGE_WHILE_DOWNLOADING)));
            gallery.setDownloadErrorImg(LuaImageGallary.stringValue(
                    super.getTable(LuaImageGallary.ATTR_GALLERY_IMAGE_WHEN_FAILED)));
            gallery.setReferenceWidth(LuaImageGallary.intValue(super.getTable(ATTR_GALLERY_REFERENCE_WIDTH), 0));
            gallery.setReferenceHeight(LuaImageGallary.intValue(super.getTable(ATTR_GALLERY_REFERENCE_HEIGHT), 0));
            gallery.setScaleMode(LuaImageGallary.intValue(super.getTable(LuaImage2.ATTR_IMAGE_SCALE_MODE),
                    KonyImageGallery2.IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO));
            Object spacing = super.getTable(LuaImageGallary.ATTR_GALLERY_SPACE_BETWEEN_IMAGES);
            if (spacing instanceof Number) {
                gallery.setSpacing(KonySkin.getScreenPixels(((Number) spacing).intValue()));
            }
            showData(super.getTable(LuaImageGallary.ATTR_GALLERY_DATA));
            gallery.setStateChangeListener(this);
            final int selected = LuaImageGallary.intValue(super.getTable(PROP_GALLERY_SELECTED_INDEX), -1);
            if (selected >= 0) {
                // Once the grid has laid out its items, in its focus skin: selected before, the grid's
                // first layout selects item 0 (or, in touch mode, none).
                gallery.post(new Runnable() {
                    @Override
                    public void run() {
                        gallery.setItemSelected(selected);
                        gallery.applySkin(KonyImageGallery2.FOCUS_SKIN_ID);
                    }
                });
            }
            gallery.setOnClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelected();
                }
            });
            if (!isParentTypeFlex()) {
                gallery.applyLayout();
            } else {
                gallery.applyAll();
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
        for (String source : LuaImageGallary.imageSources(data)) {
            gallery.add(source);
        }
        gallery.refresh();
    }

    /** The view has stored the tapped index as selectedIndex (its state listener is this widget). */
    private void onSelected() {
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
        if (widgetState == KONY_WIDGET_BACKUP || gallery == null) {
            return;
        }
        if (LuaImageGallary.ATTR_GALLERY_DATA.equals(key)) {
            showData(value);
        } else if (PROP_GALLERY_SELECTED_INDEX.equals(key)) {
            gallery.setItemSelected(LuaImageGallary.intValue(value, -1));
        } else if (ATTR_WIDGET_SKIN.equals(key)) {
            gallery.setOffFocusSkin(Themes.getKonySkin(value));
            gallery.applySkin(KonyImageGallery2.NORMAL_SKIN_ID);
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
        return cloneAs(new LuaImageGallery2(this));
    }
}
