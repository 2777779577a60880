package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * The app menus of the scripts (kony.application.setAppMenu, createAppMenu, ...): named lists of
 * menu items, one of them current. The current menu's visible items are the options menu that
 * KonyMain shows. An item table holds, in its array part, the id, the title, the icon and the
 * callback, as a form's menu items do.
 */
public class LuaAppMenu {
    /** The id under which kony.application.setAppMenu keeps its items. */
    private static final String DEFAULT_MENU_ID = "";
    private static final String ATTR_APP_MENU_ICON = "appMenuIcon";

    /** The icon the action bar shows for the app menu now (null when it shows the default). */
    public static String currentAppMenuIcon;
    /** The action bar's own overflow icon, put back when a form has no icon of its own. */
    public static Drawable defaultAppMenuIcon;

    private static LuaAppMenu instance;

    private final HashMap<String, Vector<KonyMenuItem>> menus = new HashMap<String, Vector<KonyMenuItem>>();
    private final HashMap<String, LuaTable> menuConfigs = new HashMap<String, LuaTable>();
    private final HashSet<String> hiddenItems = new HashSet<String>();
    private String currentMenuId = DEFAULT_MENU_ID;
    private KonySkin normalSkin;
    private KonySkin focusSkin;
    private int focusedIndex = -1;

    private LuaAppMenu() {
    }

    public static synchronized LuaAppMenu getInstance() {
        if (instance == null) {
            instance = new LuaAppMenu();
        }
        return instance;
    }

    /** The app menu icon for the current form: the form's own, else the current menu's. */
    public static String getMenuIcon() {
        LuaForm form = LuaForm.getCurrentForm();
        if (form != null) {
            Object icon = form.getTable(LuaForm.ATTR_FORM_MENU_ICON);
            if (icon instanceof String) {
                return (String) icon;
            }
        }
        LuaTable config = getInstance().menuConfigs.get(getInstance().currentMenuId);
        if (config != null && config.getTable(ATTR_APP_MENU_ICON) instanceof String) {
            return (String) config.getTable(ATTR_APP_MENU_ICON);
        }
        return null;
    }

    private static KonyMenuItem toMenuItem(Object item) {
        if (!(item instanceof LuaTable)) {
            return null;
        }
        LuaTable table = (LuaTable) item;
        Object id = table.getTable(1);
        Object title = table.getTable(2);
        if (id == LuaNil.nil) {
            return null;
        }
        KonyMenuItem menuItem = new KonyMenuItem(id.toString(), title != LuaNil.nil ? title.toString() : "", 0,
                table.getTable(4));
        Object icon = table.getTable(3);
        if (icon != LuaNil.nil) {
            menuItem.setIcon(icon.toString());
        }
        return menuItem;
    }

    private static Vector<KonyMenuItem> toMenuItems(LuaTable items) {
        Vector<KonyMenuItem> menuItems = new Vector<KonyMenuItem>();
        if (items != null) {
            for (Object item : items.list) {
                KonyMenuItem menuItem = toMenuItem(item);
                if (menuItem != null) {
                    menuItems.add(menuItem);
                }
            }
        }
        return menuItems;
    }

    /** The current menu's visible items. */
    public Vector<KonyMenuItem> getVisibleItems() {
        Vector<KonyMenuItem> items = menus.get(currentMenuId);
        Vector<KonyMenuItem> visible = new Vector<KonyMenuItem>();
        if (items != null) {
            for (KonyMenuItem item : items) {
                if (!hiddenItems.contains(item.getId())) {
                    visible.add(item);
                }
            }
        }
        return visible;
    }

    /** Hands the current menu's visible items to KonyMain's options menu. */
    private void publish() {
        KonyMain.setOptionsMenuItems(getVisibleItems());
    }

    /** kony.application.setAppMenu: the items of the app menu. */
    public void addMenu(LuaTable items) {
        menus.put(DEFAULT_MENU_ID, toMenuItems(items));
        currentMenuId = DEFAULT_MENU_ID;
        publish();
    }

    public void setNormalSkin(KonySkin skin) {
        normalSkin = skin;
    }

    public void setFocusSkin(KonySkin skin) {
        focusSkin = skin;
    }

    /** The index (from 0) of the item that has the focus skin. */
    public void setAppMenuFocussedIndex(int index) {
        focusedIndex = index;
    }

    public void setAppMenuFocusByID(String id) {
        Vector<KonyMenuItem> items = menus.get(currentMenuId);
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                focusedIndex = i;
                return;
            }
        }
    }

    public void hideAppMenuItems(LuaTable ids) {
        for (Object id : ids.list) {
            hiddenItems.add(String.valueOf(id));
        }
        publish();
    }

    public void showAppMenuItems(LuaTable ids) {
        for (Object id : ids.list) {
            hiddenItems.remove(String.valueOf(id));
        }
        publish();
    }

    /** Adds items (args: each an item table) at the end of the current menu. */
    public void addAppMenuItem(Object[] args) {
        Vector<KonyMenuItem> items = menus.get(currentMenuId);
        if (items == null) {
            items = new Vector<KonyMenuItem>();
            menus.put(currentMenuId, items);
        }
        for (Object arg : args) {
            KonyMenuItem item = toMenuItem(arg);
            if (item != null) {
                items.add(item);
            }
        }
        publish();
    }

    public void removeAppMenuItem(String id) {
        Vector<KonyMenuItem> items = menus.get(currentMenuId);
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getId().equals(id)) {
                    items.remove(i);
                }
            }
        }
        publish();
    }

    /** kony.application.createAppMenu: a named menu, made current by setCurrentAppMenu. */
    public void createAppMenu(String id, LuaTable items, KonySkin normal, KonySkin focus, LuaTable config) {
        menus.put(id, toMenuItems(items));
        menuConfigs.put(id, config);
        if (normal != null) {
            normalSkin = normal;
        }
        if (focus != null) {
            focusSkin = focus;
        }
        if (id.equals(currentMenuId)) {
            publish();
        }
    }

    public void setCurrentAppMenu(String id) {
        if (menus.containsKey(id)) {
            currentMenuId = id;
            focusedIndex = -1;
            publish();
        }
    }

    public String getCurrentAppMenu() {
        return currentMenuId;
    }

    /** Inserts an item into a menu at an index from 0 (appends past the end). */
    public void addAppMenuItemAt(String menuId, int index, LuaTable item) {
        Vector<KonyMenuItem> items = menus.get(menuId);
        KonyMenuItem menuItem = toMenuItem(item);
        if (items == null || menuItem == null) {
            return;
        }
        items.add(Math.max(0, Math.min(index, items.size())), menuItem);
        if (menuId.equals(currentMenuId)) {
            publish();
        }
    }

    public void removeAppMenuItemAt(String menuId, int index) {
        Vector<KonyMenuItem> items = menus.get(menuId);
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        if (menuId.equals(currentMenuId)) {
            publish();
        }
    }
}
