package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * One item of a form's app menu or of a widget's context menu: its id, title, icon and the script
 * callback that its click runs.
 */
public class KonyMenuItem {
    /** Key of the show-as flag in the item's flag table. */
    public static final String MENUITEM_SHOW_AS_FLAG = "showAsFlag";
    public static final int MENUITEM_SHOW_AS_ACTION_NEVER = MenuItem.SHOW_AS_ACTION_NEVER;
    public static final int MENUITEM_SHOW_AS_ACTION_IF_ROOM = MenuItem.SHOW_AS_ACTION_IF_ROOM;
    public static final int MENUITEM_SHOW_AS_ACTION_ALWAYS = MenuItem.SHOW_AS_ACTION_ALWAYS;
    public static final int MENUITEM_SHOW_AS_ACTION_IF_ROOM_WITH_TEXT =
            MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
    public static final int MENUITEM_SHOW_AS_ACTION_ALWAYS_WITH_TEXT =
            MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;

    public String id;
    public String title;
    public int order;
    public Object callback;
    private String icon;
    private int showAsFlag = MENUITEM_SHOW_AS_ACTION_NEVER;
    private boolean enabled = true;

    public KonyMenuItem(String id, String title, int order, Object callback) {
        this.id = id;
        this.title = title;
        this.order = order;
        this.callback = callback;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The icon image of the app's resources or files, or null. */
    public Drawable getIconDrawable() {
        return icon != null ? KonySkin.getImageDrawable(icon) : null;
    }

    public void setShowAsFlag(int flag) {
        showAsFlag = flag;
    }

    public int getShowAsFlag() {
        return showAsFlag;
    }
}
