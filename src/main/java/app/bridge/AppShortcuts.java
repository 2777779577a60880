/*
 * Exposes Android app shortcuts to script callers, whose arguments arrive as Object arrays,
 * usually with a LuaTable first; bad arguments raise LuaError. setDynamicShortcuts turns a list of
 * item tables into ShortcutInfo objects through buildShortcutInfos and replaces the whole dynamic
 * set with them. The other public methods enable, disable or remove shortcuts by id, or read back
 * the ids of dynamic, manifest or pinned shortcuts. Every public method first checks for API level
 * 25, and on older devices it logs and returns false, null or nothing. The class keeps no fields;
 * each call fetches ShortcutManager anew from the application context.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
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

public class AppShortcuts {

    /**
     * Returns true only when at least one item was built and addDynamicShortcuts accepted the
     * list. If no item builds, the current dynamic shortcuts stay and false comes back.
     */
    public Boolean setDynamicShortcuts(Object[] parmArray) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "api is not supported for this Version");
            return false;
        }
        Boolean result = false;

        // The version check comes first, so on an old device even a null argument returns false
        // instead of throwing.
        if (parmArray == null || parmArray.length <= 0) {
            throw new LuaError(100, "Error", "invalid arguments required Luatable ");
        }
        Context applicationContext = KonyApplication.getAppContext();
        if (applicationContext == null) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "App context is not available");
            return false;
        }

        Object arg0 = parmArray[0];
        LuaTable quickItems;

        if (arg0 != null && (arg0 instanceof LuaTable)) {
            quickItems = (LuaTable) parmArray[0];
        } else {
            throw new LuaError(100, "Error", "Invalid argument");
        }

        ShortcutManager shortcutManager = (ShortcutManager) applicationContext.getSystemService(Context.SHORTCUT_SERVICE);

        // A bad item throws from here before anything is removed, so the existing shortcuts
        // survive a failed call.
        ArrayList<ShortcutInfo> shortcuts = buildShortcutInfos(quickItems);
        if (shortcuts.size() > 0) {

            // Clearing first makes this a replacement: ids set by an earlier call but missing now
            // disappear instead of lingering beside the new ones.
            shortcutManager.removeAllDynamicShortcuts();
            result = shortcutManager.addDynamicShortcuts(shortcuts);
        }
        return result;
    }

    /**
     * Reads the table's array part in order and builds one ShortcutInfo per element that is a
     * LuaTable; null and non-table elements are skipped. Each item needs a non-empty string id and
     * title, while icon, subtitle, disableMessage, rank and info are optional. Each shortcut opens
     * the main activity with an action and extras derived from the item.
     */
    private ArrayList<ShortcutInfo> buildShortcutInfos(LuaTable parmTable) {
        ArrayList<ShortcutInfo> shortcutInfoList = new ArrayList<>();

        Context applicationContext = KonyApplication.getAppContext();

        Vector list = parmTable.list;
        // Only its size, two, is used: the least number of keys an item table may have.
        ArrayList<String> mandatory = new ArrayList<>(Arrays.asList(new String[]{"title", "id"}));
        for (int i = 0; i < parmTable.size(); i++) {
            Object conditionObj = list.get(i);
            if (conditionObj != null) {
                if (conditionObj instanceof LuaTable) {

                    LuaTable shortTable = (LuaTable) conditionObj;

                    Double result = 0.0;
                    Object intentResult = null;

                    Object[] keysArray = shortTable.getKeys();
                    // This counts keys only, so two unrelated keys pass here; the id and title
                    // checks further down are what enforce content.
                    if (keysArray == null || keysArray.length < mandatory.size()) {
                        throw new LuaError(101, "Error", "Missing mandatory properties ");
                    }
                    // A fresh Intent is made per item and addressed by explicit class name to the
                    // main activity, so items don't share actions or extras.
                    Intent shortcutIntent = new Intent();
                    String className = KonyMain.getMainActivityClassName();
                    shortcutIntent.setClassName(applicationContext, className);
                    Icon icon = null;

                    // icon may be an image object, whose bitmap is used directly, or a value
                    // accepted by type code 2, which is taken as a drawable resource name and
                    // resolved through the current activity. A resource id of 0 or less is only
                    // logged. If there is no current activity, the icon stays null without a
                    // message, and any other value throws.
                    Object table = shortTable.getTable("icon");
                    if (table != null && table != LuaNil.nil) {
                        if (table instanceof KonyImage) {
                            icon = Icon.createWithBitmap(((KonyImage) table).getBitmap());
                        } else {
                            Object res = CommonUtil.getConvertedParamValue(table, 2);
                            if (res != null) {
                                KonyMain main = KonyMain.getActContext();
                                if (main != null) {
                                    int imageres = main.getResourceID((String) table);
                                    if (imageres > 0) {
                                        icon = Icon.createWithResource(applicationContext, imageres);
                                    } else {
                                        KonyApplication.getInstance()
                                                       .log(0, "AppShortcuts", " QUICKACTIONINTEM ICON PARM IS INVALID RESOURCE IDENTIFIER");
                                    }
                                }
                            } else {
                                throw new LuaError(101, "Error", "Invalid type of property : icon");
                            }
                        }
                    }
                    Object obj;
                    String strTitle = "";
                    // Type code 2 yields the string or the empty default. A null result also
                    // leaves the empty string, which the id and title checks below reject.
                    obj = CommonUtil.getConvertedParamValueOrDefaultValue(shortTable.getTable("title"), 2, strTitle);
                    if (obj != null) {
                        strTitle = (String) obj;
                    }

                    String strSubtitle = "";
                    obj = CommonUtil.getConvertedParamValueOrDefaultValue(shortTable.getTable("subtitle"), 2, strSubtitle);
                    if (obj != null) {
                        strSubtitle = (String) obj;
                    }

                    String id = "";
                    obj = CommonUtil.getConvertedParamValueOrDefaultValue(shortTable.getTable("id"), 2, id);
                    if (obj != null) {
                        id = (String) obj;
                    }
                    // id is checked before title, so an item missing both reports the id.
                    if (TextUtils.isEmpty(id)) {
                        throw new LuaError(101, "Error", "Invalid type of property : id");
                    }
                    if (TextUtils.isEmpty(strTitle)) {
                        throw new LuaError(101, "Error", "Invalid type of property : title");
                    }
                    String quickActionTitle = strTitle;
                    // A missing subtitle is logged and replaced by the title, so {id="scan",
                    // title="Scan"} gets "Scan" as both short and long label.
                    if (TextUtils.isEmpty(strSubtitle)) {
                        KonyApplication.getInstance()
                                       .log(0, "AppShortcuts", "Invalid type of property : subtitle");
                        strSubtitle = strTitle;
                    }
                    String quickItemSubTitle = strSubtitle;

                    String disabledmessage = "";
                    obj = CommonUtil.getConvertedParamValueOrDefaultValue(shortTable.getTable("disableMessage"), 2, disabledmessage);
                    if (obj != null) {
                        disabledmessage = (String) obj;
                    }

                    // Type code 1 with default -1.0 is used here. An absent rank, like any
                    // negative one, makes the builder skip setRank below, and a fractional rank
                    // such as 2.7 is truncated to 2 there.
                    obj = CommonUtil.getConvertedParamValueOrDefaultValue(shortTable.getTable("rank"), 1, -1.0);
                    result = (Double) obj;

                    String itemID = id;
                    // The action is the package name, then ".appshortcut.", then the id, so
                    // package p.q and id scan give p.q.appshortcut.scan. The id also goes in the
                    // "id" extra.
                    String itemIDIntent = applicationContext.getPackageName() + ".appshortcut." + itemID;
                    shortcutIntent.setAction(itemIDIntent);
                    shortcutIntent.putExtra("id", itemID);

                    // Each entry of the info table's hash part becomes a string extra under its
                    // key, and array entries add nothing. These extras go in after "id", so an
                    // info key named "id" overrides it.
                    obj = shortTable.getTable("info");
                    if (obj != null && obj != LuaNil.nil) {
                        Object infoTable = obj;
                        if (infoTable instanceof LuaTable) {
                            intentResult = ((LuaTable) shortTable.getTable("info")).map;
                            Hashtable bundle = (Hashtable) intentResult;
                            Set<String> keySet = bundle.keySet();
                            for (String mapkey : keySet) {
                                shortcutIntent.putExtra(mapkey, (String) bundle.get(mapkey));
                            }
                        }
                    }

                    // The N_MR1 check repeats the public API 25 check around the builder calls.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(applicationContext, itemID);
                        builder.setShortLabel(quickActionTitle);
                        builder.setLongLabel(quickItemSubTitle);
                        if (icon != null) {
                            builder.setIcon(icon);
                        }
                        builder.setIntent(shortcutIntent);

                        if (!TextUtils.isEmpty(disabledmessage)) {
                            builder.setDisabledMessage(disabledmessage);
                        }
                        if (result != null && result >= 0) {
                            builder.setRank(result.intValue());
                        }
                        shortcutInfoList.add(builder.build());
                    }
                }
            }
        }
        return shortcutInfoList;
    }

    /**
     * Returns the dynamic shortcut ids in the order ShortcutManager lists them. The list is empty
     * when there are none, and the result is null below API 25 or without an application context.
     */
    public ArrayList<String> getDynamicShortcutIds() {

        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "api is not supported");
            return null;
        }
        Context applicationContext = KonyApplication.getAppContext();
        if (applicationContext == null) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "applciation context is not available");
            return null;
        }
        ShortcutManager shortcutManager = (ShortcutManager) applicationContext.getSystemService(Context.SHORTCUT_SERVICE);
        List<ShortcutInfo> infos = shortcutManager.getDynamicShortcuts();
        ArrayList<String> result = new ArrayList<>();
        for (ShortcutInfo info : infos) {
            result.add(info.getId());
        }
        return result;
    }

    /**
     * Same shape as getDynamicShortcutIds, for shortcuts declared in the manifest.
     */
    public ArrayList<String> getManifestShortcutIds() {

        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "api is not supported");
            return null;
        }
        Context applicationContext = KonyApplication.getAppContext();
        if (applicationContext == null) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "applciation context is not available");
            return null;
        }
        ShortcutManager shortcutManager = (ShortcutManager) applicationContext.getSystemService(Context.SHORTCUT_SERVICE);
        List<ShortcutInfo> infos = shortcutManager.getManifestShortcuts();
        ArrayList<String> result = new ArrayList<>();
        for (ShortcutInfo info : infos) {
            result.add(info.getId());
        }
        return result;
    }

    /**
     * Ids come from the array part of the first table and go to ShortcutManager as is; a non-table
     * first argument is ignored. A null or missing first argument throws LuaError 101, but only
     * after the version and context checks pass.
     */
    public void enableShortcuts(Object[] parmArray) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "api is not supported");
            return;
        }
        Context context = KonyApplication.getAppContext();

        if (context == null) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "applciation context is not available");
            return;
        }
        if (parmArray == null || parmArray.length <= 0 || parmArray[0] == null) {
            throw new LuaError(101, "Error", " invalid arguments");
        }

        Object arg0 = parmArray[0];
        if (arg0 instanceof LuaTable) {
            Vector list = ((LuaTable) arg0).list;
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            shortcutManager.enableShortcuts(list);
        }
    }

    /**
     * Unlike enableShortcuts, ids come from the keys of the first table, not its array part. With
     * a second argument, all ids are disabled with that one message. Otherwise each key's own
     * value, when it is a non-empty string, becomes that shortcut's message. E.g. ({scan="Off",
     * pay=""}) disables scan with "Off" and pay with no message.
     */
    public void disableShortcuts(Object[] parmArray) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "api is not supported");
            return;
        }
        Context context = KonyApplication.getAppContext();
        if (context == null) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "applciation context is not available");
            return;
        }
        if (parmArray == null || parmArray.length <= 0 || parmArray[0] == null) {
            throw new LuaError(101, "Error", " invalid arguments");
        }

        Object arg0 = parmArray[0];
        int arrayLength = parmArray.length;
        if (arg0 instanceof LuaTable) {
            LuaTable luaTable = (LuaTable) arg0;
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            Object[] idList = luaTable.getKeys();
            // The copy into String[] requires every key to be a String.
            ArrayList<String> idArr = new ArrayList<>(Arrays.asList(Arrays.copyOf(idList, idList.length, String[].class)));

            if (arrayLength > 1) {
                String dismsg = "this shortcut is disabled fory you";
                Object msg = CommonUtil.getConvertedParamValueOrDefaultValue(parmArray[1], 2, dismsg);
                dismsg = (String) msg;
                shortcutManager.disableShortcuts(idArr, dismsg);
            } else {
                for (String item : idArr) {
                    String dismsg = "";
                    Object msg = CommonUtil.getConvertedParamValueOrDefaultValue(luaTable.getTable(item), 2, dismsg);
                    if (msg != null) {
                        dismsg = (String) msg;
                    }
                    if (!TextUtils.isEmpty(dismsg)) {
                        // One call per id lets each shortcut carry its own message; the overload
                        // without a message serves empty values.
                        shortcutManager.disableShortcuts(Collections.singletonList(item.toString()), dismsg);
                    } else {
                        shortcutManager.disableShortcuts(Collections.singletonList(item.toString()));
                    }
                }
            }
        }
    }

    /**
     * With no arguments, every dynamic shortcut is removed. Otherwise the array part of a table
     * first argument lists the ids, and any other first argument does nothing.
     */
    public void removeDynamicShortcuts(Object[] parmArgs) {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "api is not supported");
            return;
        }
        Context context = KonyApplication.getAppContext();
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (parmArgs == null || parmArgs.length <= 0) {
            shortcutManager.removeAllDynamicShortcuts();
        } else {

            Object arg1 = parmArgs[0];
            if (arg1 instanceof LuaTable) {
                Vector list = ((LuaTable) arg1).list;
                shortcutManager.removeDynamicShortcuts(list);
            }
        }
    }

    /**
     * Same shape as getDynamicShortcutIds, for pinned shortcuts.
     */
    public ArrayList<String> getPinnedShortcutIds() {
        if (Build.VERSION.SDK_INT < 25) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "api is not supported");
            return null;
        }
        Context applicationContext = KonyApplication.getAppContext();
        if (applicationContext == null) {
            KonyApplication.getInstance()
                           .log(0, "AppShortcuts", "applciation context is not available");
            return null;
        }
        ShortcutManager shortcutManager = (ShortcutManager) applicationContext.getSystemService(Context.SHORTCUT_SERVICE);
        List<ShortcutInfo> infos = shortcutManager.getPinnedShortcuts();
        ArrayList<String> result = new ArrayList<>();
        for (ShortcutInfo info : infos) {
            result.add(info.getId());
        }
        return result;
    }
}
