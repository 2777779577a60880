/*
 * Bridges a script runtime's table values to the Android launcher shortcut service, which needs
 * API level 25. Callers pass arguments as an Object array, usually with a LuaTable first.
 * setQuickActionItems turns each list entry into a ShortcutInfo through createShortcutInfos and
 * then replaces all dynamic shortcuts with the result. The enable, disable and remove methods act
 * on shortcut ids read from a table, and the three getters return id lists for pinned, dynamic and
 * manifest shortcuts. Each public method checks the platform level first and the application
 * context before using the service, logging and returning early when either is missing.
 */
package com.solvavo.api.forcetouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.imageprocessing.Image;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Description: This class provides access to all ForceTouch APIs.
 *
 */
public class AppShortcuts {
    public static final String TAG                                   = "AppShortcuts";

    /**
     * Keys looked up in each item table given to setQuickActionItems; id and title are required
     * and the rest are optional.
     */
    public static final String  SHORTCUT_PROPERTY_KEY_SHORTLABEL     = "title";
    public static final String  SHORTCUT_PROPERTY_KEY_LONGLABEL      = "subtitle";
    public static final String  SHORTCUT_PROPERTY_KEY_ICON           = "icon";
    public static final String  SHORTCUT_PROPERTY_KEY_ID             = "id";
    public static final String  SHORTCUT_PROPERTY_KEY_BUNDLE_INFO    = "info";
    public static final String  SHORTCUT_PROPERTY_KEY_RANK           = "rank";
    public static final String  SHORTCUT_PROPERTY_KEY_DISABLE_MESSAGE = "disableMessage";

    /**
     * Default for the shared disabled message when disableQuickActionItems receives a second
     * argument.
     */
    public static final String  DEFAULT_DISABLED_MESSAGE             = "this shortcut is disabled fory you";

    static{
        // Tries to load a class by name when this class initializes; a missing class is swallowed,
        // so initialization continues either way.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
        }
    }

    /**
     * Builds one ShortcutInfo per table entry in the list part of the argument, in list order. A
     * LuaError thrown for any entry aborts the whole build, so callers get either every valid
     * entry or an exception. On platforms below 25 the list stays empty.
     */
    @TargetApi(25)
    private ArrayList<ShortcutInfo> createShortcutInfos(LuaTable quickActionItemsTbl) {
        ArrayList<ShortcutInfo> shortcutItemLst = new ArrayList<ShortcutInfo>();
        Context context = KonyApplication.getAppContext();
        // Entries are read from the table's list vector, while the loop bound comes from the
        // table's size().
        Vector<Object> luaTableVector = quickActionItemsTbl.list;
        Double rank = 0d;
        // Only the size of this list (2) is used, as the minimum number of keys per item table.
        ArrayList<String> propertiesList = new ArrayList<String>(Arrays.asList(SHORTCUT_PROPERTY_KEY_SHORTLABEL, SHORTCUT_PROPERTY_KEY_ID));

        for (int i = 0; i < quickActionItemsTbl.size(); i++) {
            Object tempObj = luaTableVector.get(i);
            // Entries that are not tables are skipped without an error.
            if (tempObj != null && tempObj instanceof LuaTable) {
                LuaTable tempLuaTbl = (LuaTable) tempObj;
                Object[] tblKeys = tempLuaTbl.getKeys();
                // This only counts keys; it does not check which keys are present. A table with
                // two unrelated keys passes here. The id and title checks below are what
                // actually enforce the mandatory properties.
                if (tblKeys == null || tblKeys.length < propertiesList.size()) {
                    throw new LuaError(101, "Error", "Missing mandatory properties ");
                }
                Icon iconObj = null;
                // The icon is optional: an Image becomes a bitmap icon, and any other value must
                // convert as type 2 and is then looked up as a drawable resource name.
                Object downIcon = tempLuaTbl.getTable(SHORTCUT_PROPERTY_KEY_ICON);
                if (downIcon != null && downIcon != LuaNil.nil) {
                    if (downIcon instanceof Image) {
                        iconObj = Icon.createWithBitmap(((Image) downIcon).getImageAsBitmap());
                    } else {
                        if (CommonUtil.getConvertedParamValue(downIcon, 2) == null) {
                            throw new LuaError(101, "Error", "Invalid type of property : " + SHORTCUT_PROPERTY_KEY_ICON);
                        }

                        // The resource lookup needs the current activity; without one the item is
                        // built with no icon.
                        KonyMain konyMain = KonyMain.getActContext();
                        if (konyMain != null) {
                            int imageResId = konyMain.getResourceID((String) downIcon);
                            // A non-positive resource id means the name was not found, so it is
                            // only logged and the shortcut has no icon.
                            if (imageResId > 0)
                                iconObj = Icon.createWithResource(context, imageResId);

                            else
                                KonyApplication.getKonyLoggerInstance().log(0, TAG, " QUICKACTIONINTEM ICON PARM IS INVALID RESOURCE IDENTIFIER");
                        }
                    }
                }

                // Missing labels and id convert to an empty string, so the emptiness checks below
                // cover both absent and wrong-typed values.
                String shortLabel = ((String) CommonUtil.getConvertedParamValueOrDefaultValue(tempLuaTbl.getTable(SHORTCUT_PROPERTY_KEY_SHORTLABEL), 2, ""));
                String longLabel = (String) CommonUtil.getConvertedParamValueOrDefaultValue(tempLuaTbl.getTable(SHORTCUT_PROPERTY_KEY_LONGLABEL), 2, "");
                String id = (String) CommonUtil.getConvertedParamValueOrDefaultValue(tempLuaTbl.getTable(SHORTCUT_PROPERTY_KEY_ID), 2, "");
                // The id is checked before the title, so an entry missing both reports the id
                // error.
                if (TextUtils.isEmpty(id)) {
                    throw new LuaError(101, "Error", "Invalid type of property : " + SHORTCUT_PROPERTY_KEY_ID);
                }
                if (TextUtils.isEmpty(shortLabel)) {
                    throw new LuaError(101, "Error", "Invalid type of property : " + SHORTCUT_PROPERTY_KEY_SHORTLABEL);
                }
                if (TextUtils.isEmpty(longLabel))
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "Invalid type of property : " + SHORTCUT_PROPERTY_KEY_LONGLABEL);

                // The long label falls back to the short label; for example, title "Search" with
                // no subtitle gives both labels "Search".
                if (TextUtils.isEmpty(longLabel))
                    longLabel = shortLabel;

                String disabledMessage = (String) CommonUtil.getConvertedParamValueOrDefaultValue(tempLuaTbl.getTable(SHORTCUT_PROPERTY_KEY_DISABLE_MESSAGE), 2, "");
                // Rank converts as type 1 with a default of -1, which later means "leave the rank
                // unset".
                Double rankVal = (Double) CommonUtil.getConvertedParamValueOrDefaultValue(tempLuaTbl.getTable(SHORTCUT_PROPERTY_KEY_RANK), 1, -1D);
                Intent intentObj = new Intent();
                // The intent targets the main activity, and its action is made unique per
                // shortcut: for package "a.b" and id "search" the action is
                // "a.b.appshortcut.search". The id is also put in the extras.
                intentObj.setClassName(context, KonyMain.getMainActivityClassName());
                intentObj.setAction(context.getPackageName()+".appshortcut."+id);
                intentObj.putExtra(SHORTCUT_PROPERTY_KEY_ID, id);

                // Only the hash part of the info table is copied, each entry becoming a string
                // extra on the intent.
                Object intentInfoObj = tempLuaTbl.getTable(SHORTCUT_PROPERTY_KEY_BUNDLE_INFO);
                if (intentInfoObj != null && intentInfoObj != LuaNil.nil && (intentInfoObj instanceof LuaTable)) {
                    LuaTable intentParams = (LuaTable) tempLuaTbl.getTable(SHORTCUT_PROPERTY_KEY_BUNDLE_INFO);
                    Hashtable<String, String> intentInfoTbl = intentParams.map;
                    Set<String> intentParamKeys = intentInfoTbl.keySet();
                    for (String key : intentParamKeys) {
                        intentObj.putExtra(key, intentInfoTbl.get(key));
                    }
                }
                if (Build.VERSION.SDK_INT >= 25) {
                    ShortcutInfo.Builder builderObj = new ShortcutInfo.Builder(context, id);
                    builderObj.setShortLabel(shortLabel);
                    builderObj.setLongLabel(longLabel);
                    if (iconObj != null)
                        builderObj.setIcon(iconObj);
                    builderObj.setIntent(intentObj);
                    if (!TextUtils.isEmpty(disabledMessage))
                        builderObj.setDisabledMessage(disabledMessage);

                    // Ranks below zero are skipped; a fractional rank is truncated, so 2.7 becomes
                    // rank 2.
                    if (rankVal != null && rankVal >= 0)
                        builderObj.setRank(rankVal.intValue());
                    shortcutItemLst.add(builderObj.build());
                }
            }
        }
        // Returns an empty list when no entry produced a shortcut.
        return shortcutItemLst;
    }

    /**
     * Disables the quick action items whose ids are the keys of the given table.
     * If a second parameter is given it is used as the disabled message for all items,
     * otherwise the value stored under each id is used as that item's message.
     *
     */
    @TargetApi(25)
    public void disableQuickActionItems(Object[] paramList) {
        // Below API 25 the call is logged and ignored rather than failing.
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "api is not supported");
            return;
        }
        Context context = KonyApplication.getAppContext();
        if (context != null) {

            Object value = null;
            // A missing or null first argument raises a LuaError; a non-table first argument is
            // silently ignored further down.
            if (paramList != null && paramList.length > 0) {
                value = paramList[0];
                if (value == null)
                    throw new LuaError(101, "Error", " invalid arguments");
            } else {
                throw new LuaError(101, "Error", " invalid arguments");
            }
            int lengthOfParams = paramList.length;

            if (value instanceof LuaTable) {

                LuaTable tempTbl = (LuaTable) value;
                ShortcutManager shortcutMgrObj = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                Object[] objs = tempTbl.getKeys();
                // The ids are the keys of the table; copying into a String array requires every
                // key to be a String, otherwise the copy throws ArrayStoreException.
                ArrayList<String> ids = new ArrayList<String>(Arrays.asList(Arrays.copyOf(objs, objs.length, String[].class)));
                // With a second argument, one message is applied to all ids in a single call; it
                // falls back to the default message when not convertible to a string.
                if (lengthOfParams > 1) {
                    String summaryMsg = ((String) CommonUtil.getConvertedParamValueOrDefaultValue(paramList[1], 2, DEFAULT_DISABLED_MESSAGE));
                    shortcutMgrObj.disableShortcuts(ids, summaryMsg);
                } else {
                    // Without a second argument, each id is disabled on its own using the value
                    // stored under that id as its message; an empty or unconvertible value
                    // disables it with no message.
                    for (String id : ids) {
                        Object subtblObj = tempTbl.getTable(id);
                        String summaryMsg = ((String) CommonUtil.getConvertedParamValueOrDefaultValue(subtblObj, 2, ""));
                        if (TextUtils.isEmpty(summaryMsg))
                            shortcutMgrObj.disableShortcuts(Collections.singletonList(id.toString()));
                        else
                            shortcutMgrObj.disableShortcuts(Collections.singletonList(id.toString()), summaryMsg);
                    }
                }
            }
        } else
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "applciation context is not available");
    }

    /**
     * re-enables the disable QuickAction action items
     */
    @TargetApi(25)
    public void enableQuickActionItems(Object[] paramList) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "api is not supported");
            return;
        }

        Context context = KonyApplication.getAppContext();
        if (context != null) {
            Object value = null;
            if (paramList != null && paramList.length > 0) {
                value = paramList[0];
                if (value == null)
                    throw new LuaError(101, "Error", " invalid arguments");
            } else {
                throw new LuaError(101, "Error", " invalid arguments");
            }
            // A non-table first argument does nothing.
            if (value instanceof LuaTable) {

                LuaTable tempTbl = (LuaTable) value;
                // Unlike disable, the ids come from the table's list part, not its keys, and are
                // passed to the service unchanged.
                Vector ids = tempTbl.list;
                ShortcutManager shortcutMgrObj = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                shortcutMgrObj.enableShortcuts(ids);
            }
        } else
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "applciation context is not available");
    }

    /**
     * returns list of ids for all pined shortcuts
     */
    @TargetApi(25)
    public ArrayList<String> getPinnedQuickActionItems() {
        // Returns null both on old platforms and when the context is missing, but an empty list
        // when the service reports no pinned shortcuts.
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "api is not supported");
            return null;
        }
        Context context = KonyApplication.getAppContext();
        if (context != null) {
            ShortcutManager shortcutMgrObj = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // Pinned shortcuts are those the user placed on the home screen; only their ids are
            // returned.
            List<ShortcutInfo> statcList = shortcutMgrObj.getPinnedShortcuts();
            ArrayList<String> itemIds = new ArrayList<String>();
            for (ShortcutInfo shinfo : statcList)
                itemIds.add(shinfo.getId());

            return itemIds;
        } else
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "applciation context is not available");

        return null;
    }

    /**
     * returns list of ids for all dynamic QuickAction items
     */
    @TargetApi(25)
    public ArrayList<String> getQuickActionItems() {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "api is not supported");
            return null;
        }

        Context context = KonyApplication.getAppContext();
        if (context != null) {
            ShortcutManager shortcutMgrObj = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // Only shortcuts published at run time are listed here, not manifest or pinned-only
            // ones.
            List<ShortcutInfo> statcList = shortcutMgrObj.getDynamicShortcuts();
            ArrayList<String> itemIds = new ArrayList<String>();
            for (ShortcutInfo shinfo : statcList)
                itemIds.add(shinfo.getId());

            return itemIds;
        } else
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "applciation context is not available");

        return null;
    }

    /**
     * returns list of ids for all static QuickAction items
     */
    @TargetApi(25)
    public ArrayList<String> getStaticQuickActionItems() {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "api is not supported");
            return null;
        }
        Context context = KonyApplication.getAppContext();
        if (context != null) {

            ShortcutManager shortcutMgrObj = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // Manifest shortcuts are those declared in the app resources; only their ids are
            // returned.
            List<ShortcutInfo> statcList = shortcutMgrObj.getManifestShortcuts();
            ArrayList<String> itemIds = new ArrayList<String>();
            for (ShortcutInfo shinfo : statcList)
                itemIds.add(shinfo.getId());

            return itemIds;
        } else
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "applciation context is not available");

        return null;
    }

    /**
     * remove the dynamic QuickAction items
     */
    @TargetApi(25)
    public void removeQuickActionItems(Object[] paramList) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "api is not supported");
            return;
        }
        Context context = KonyApplication.getAppContext();
        if (context != null) {
            ShortcutManager shortcutMgrObj = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);

            Object value = null;
            // With no arguments, every dynamic shortcut is removed; with a table, only the ids in
            // its list part are removed; any other first argument does nothing.
            if (paramList != null && paramList.length > 0) {
                value = paramList[0];
                if (value instanceof LuaTable) {

                    LuaTable tempTbl = (LuaTable) value;
                    List ids = tempTbl.list;
                    shortcutMgrObj.removeDynamicShortcuts(ids);
                }
            } else
                shortcutMgrObj.removeAllDynamicShortcuts();
        } else
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "applciation context is not available");
    }

    /**
     * Sets the action items displayed on the home screen launcher icon.
     * The previously set dynamic action items are removed before the new ones are added.
     * returns the result of adding the items
     */
    @TargetApi(25)
    public Boolean setQuickActionItems(Object[] paramList) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "api is not supported for this Version");
            return false;
        }

        // Unlike the other methods, missing arguments are rejected with error code 100 before the
        // context is checked.
        if (paramList == null || paramList.length <= 0)
            throw new LuaError(100, "Error", "invalid arguments required Luatable ");
        Context context = KonyApplication.getAppContext();
        if (context != null) {

            Object value = paramList[0];
            if (value == null || !(value instanceof LuaTable))
                throw new LuaError(100, "Error", "Invalid argument");

            LuaTable tempTbl = (LuaTable) paramList[0];

            ShortcutManager shortcutMgrObj = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // Building happens before any removal, so if an entry raises a LuaError the existing
            // dynamic shortcuts are left in place.
            ArrayList<ShortcutInfo> shortcutItemLst = createShortcutInfos(tempTbl);
            // An empty build result leaves the current shortcuts untouched and returns false.
            if (shortcutItemLst != null && shortcutItemLst.size() > 0) {
                // Clearing first makes the new list replace the old one instead of being appended
                // to it.
                shortcutMgrObj.removeAllDynamicShortcuts();
                return shortcutMgrObj.addDynamicShortcuts(shortcutItemLst);
            }
        } else
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "App context is not available");

        // Reached when the context is missing or no shortcut could be built.
        return false;
    }
}
