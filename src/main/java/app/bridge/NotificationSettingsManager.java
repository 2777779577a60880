/*
 * Implements the Lua-facing notificationsettings calls. Each static method validates an Object[]
 * of Lua parameters, reads only its first one or two entries, and throws LuaError on bad input:
 * 101 for too few arguments, 100 for a wrong argument or id type, 102 for bad field content, and
 * 103 for an unknown notification type. Actions, categories, registered categories and properties
 * go through a NotificationStore opened and closed within the call. The badge and payload-key
 * flags are boolean preferences set through KonyStartupInitializer.preferences. createCategory
 * refers to actions only by their string ids, which are the ids createAction returns in its result
 * table.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class NotificationSettingsManager {

    public static final Boolean TRUE_FLAG = true;
    /**
     * Starts false and is set by pickTitleAndDescriptionFromPushPayload, which also writes the
     * same value to preferences. Being static, it is shared by every caller in the process.
     */
    public static Boolean respectDefaultPushKeys = false;

    /**
     * Create PushNotificationAction as per given parameter and returns the created action in lua value.
     *
     * @param params Object[] which contains Lua parameters
     * @return Object[] which contains newly created PushNotificationAction in lua value
     */
    public static Object[] createAction(Object[] params) {
        // Only params[0] is read; any extra arguments are ignored.
        if (params == null || params.length < 1) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  via invalid no of args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createAction()");
        }

        if (!(params[0] instanceof LuaTable)) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  via invalid luatable");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
        }

        LuaTable paramsTable = (LuaTable) params[0];
        
        Object actionId = paramsTable.getTable("id");
        Object label = paramsTable.getTable("label");

        // Both id and label must be Lua strings. A nil or numeric value for either raises 100
        // before anything is stored.
        if (!(actionId instanceof java.lang.String) || !(label instanceof java.lang.String)) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  via invalid notification id");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
        }

        // Defaults used when pspConfig is absent or lacks the field: no image and a visibleOn of
        // 1.0.
        Object image = null;
        Double visibleOn = 1.0;
        Object psp = paramsTable.getTable("pspConfig");
        if (psp instanceof LuaTable) {
            LuaTable pspConfig = (LuaTable)psp;
            image = pspConfig.getTable("image");
            // A nil image entry is turned into Java null before saving, so the store never
            // receives the LuaNil marker.
            if(image == LuaNil.nil){
                image = null;
            }
            // visibleOn is taken only when the Lua value is a Double. Any other type silently
            // keeps 1.0 instead of raising an error.
            if(pspConfig.getTable("visibleOn") instanceof Double){
                visibleOn = (Double)pspConfig.getTable("visibleOn");
            }
        } else if (psp != LuaNil.nil) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  via invalid pspConfig");
            throw new LuaError(102, "Error", "Invalid pspConfig input for kony.notificationsettings.createAction()");
        }
        
        NotificationStore db = new NotificationStore();
        db.saveAction(actionId, label, image, visibleOn);
        db.close();
        
        // The result table holds only actionId. createCategory expects tables of this shape in its
        // actions list.
        LuaTable lua = new LuaTable();
        lua.setTable("actionId", actionId);
        KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  ");
        return new Object[] {lua};
    }

    /**
     * Create PushNotificationCategory as per given parameter and returns the created PushNotificationCategory in lua value.
     *
     * @param params Object[] which contains Lua parameters
     * @return Object[] which contains newly created PushNotificationCategory in lua value
     */
    public static Object[] createCategory(Object[] params) {
        if (params == null || params.length < 1) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory  via invalid args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createCategory()");
        }

        if (!(params[0] instanceof LuaTable)) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory  via invalid luatable");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
        }

        LuaTable paramsTable = (LuaTable) params[0];
        
        // categoryId must be a string; a missing value is LuaNil, not a String, so it also raises
        // 100.
        Object category = paramsTable.getTable("categoryId");

        if (!(category instanceof java.lang.String)) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory  via invalid category id");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
        }
        
        // actions is optional. When it is nil, nothing is saved, but the category table is still
        // returned.
        Object actions =  paramsTable.getTable("actions");

        if (actions instanceof LuaTable) {
            LuaTable luaTable = (LuaTable) actions;
            // An empty actions list also skips saveCategory entirely, so the category is returned
            // without being stored.
            if (luaTable.list != null && luaTable.list.size() > 0) {
                // More than three actions are rejected with 102 before any entry is examined.
                if (luaTable.list.size() > 3)
                {
                    throw new LuaError(102, "Error", "Invalid number of actions for kony.notificationsettings.createCategory()");
                }
                // Builds a colon-terminated id list. For example, actions a, b, a produce "a:b:",
                // because the second "a" is dropped by isActionNotListed.
                StringBuffer sb = new StringBuffer();
                
                for (int i = 0; i < luaTable.list.size(); i++) {
                   
                    Object luaTab = luaTable.list.get(i);
                    // Each entry must be a table with a string actionId, like the ones
                    // createAction returns. A bad entry raises 102 before the store is opened, so
                    // nothing is saved.
                    if (luaTab instanceof LuaTable) {
                        Object actionId = ((LuaTable)luaTab).getTable("actionId");
                        if (actionId instanceof java.lang.String) {
                            if(isActionNotListed(sb, actionId.toString()))
                            {
                                sb = sb.append(actionId + ":");
                            }
                        } else {
                            throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
                        }
                    } else {
                        throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
                    }
                }
                
                NotificationStore db = new NotificationStore();
                db.saveCategory(category, sb.toString());
                db.close();
            }
        } else if (actions != LuaNil.nil) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory  via invalid actions input");
            throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
        }
        LuaTable lua = new LuaTable();
        lua.setTable("categoryId", category);
        KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory ");
        return new Object[]{lua};
    }

    /**
     * Tells whether action already appears as a whole segment of the colon-terminated list. Middle
     * segments are found as ":id:". The first segment has no leading colon, so startsWith covers
     * it. For example, in "ab:b:" the action "b" is found at index 2 and is treated as listed. The
     * action "a" has no ":a:" match, and the list does not start with "a:", so it is not listed.
     */
    static boolean isActionNotListed(StringBuffer actions, String action)
    {
        return (actions.indexOf(":"+action + ":") == -1 && !actions.toString().startsWith(action+":"));
    }
    
    
    /**
     * register the given PushNotificationCategory.
     *
     * @param params Object[] which contains Lua parameters
     */  
    public static void registerCategory(Object[] params) {
        if (params == null || params.length < 1) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.registerCategory  via invalid args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.registerCategory()");
        }
        
        if (!(params[0] instanceof LuaTable)) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.registerCategory  via invalid LuaTable");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.registerCategory()");
        }
        
        LuaTable array = (LuaTable) params[0];
        // A missing categories field or one of another type raises 102, with no log line, unlike
        // the checks before it.
        if (!(array.getTable("categories") instanceof LuaTable)) {
            throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
        }

        LuaTable categories = (LuaTable)array.getTable("categories");

        // An empty or absent list is an error here, unlike createCategory, where an empty actions
        // list is accepted.
        if (categories.list != null && categories.list.size() > 0) {
            // One store serves the whole loop, and each failure path closes it before throwing.
            // Entries before the bad one have already been passed to addRegisteredCategory. For
            // example, [{categoryId "a"}, 5] registers "a" and then raises 102.
            NotificationStore db = new NotificationStore();
            for (int i = 0; i < categories.list.size(); i++) {
               
                Object luaTab = categories.list.get(i);
                if (luaTab instanceof LuaTable) {
                    Object category = ((LuaTable)luaTab).getTable("categoryId");
                    if (!(category instanceof java.lang.String)) {
                        db.close();
                        throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                    } else {
                        db.addRegisteredCategory(category);
                    }
                } else {
                    db.close();
                    throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                }
            }
            db.close();
        } else {
            throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
        }
        KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.registerCategory  ");
    }
    
    /**
     * set the given property.
     *
     * @param params Object[] which contains Lua parameters
     */  

    public static void setProperties(Object[] params){
        if (params == null || params.length < 1) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties  via invalid args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setProperties()");
        }
        
        if (!(params[0] instanceof LuaTable)) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties  via invalid LuaTable");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
        }
        
        LuaTable paramsTable = (LuaTable) params[0];
        
        Object category = paramsTable.getTable("categoryId");

        if (!(category instanceof java.lang.String)) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties  via categoryId");
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
        }
                
        Object properties =  paramsTable.getTable("properties");
        // properties is optional. A nil value skips storage, and any other non-table value raises
        // 102.
        if (properties instanceof LuaTable) {
            LuaTable luaTable =  (LuaTable) properties;
            if (luaTable.map != null && paramsTable.map.size() > 0) {
                NotificationStore db = new NotificationStore();
                // Only the map part of the properties table is handed to the store, keyed by the
                // category id.
                db.saveProperties(luaTable.map, category);
                db.close();
            }
        } else if (properties != LuaNil.nil) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties  via invalid properties Values");
            throw new LuaError(102, "Error", "Invalid properties input for kony.notificationsettings.setProperties()");
        }
        KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties ");
    }
    
    /**
     * set whether the badge is shown for push or local notifications
     *
     * @param params Object[] which contains Lua parameters
     */  
    public static void setShowBadge(Object[] params)
    {
        // Needs two arguments: the notification type string first, then the badge flag.
        if (params == null || params.length < 2) {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setShowBadge  via invalid args");
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setShowBadge()");
        }

        Object badgeValueObj =  CommonUtil.getStrictBooleanValue(params[1]);
        
        // A null from getStrictBooleanValue marks a value not accepted as a boolean. Both that
        // case and a non-string type raise 102.
        if ((!(params[0] instanceof String)) || badgeValueObj == null)
        {
            throw new LuaError(102, "Error", "Invalid arguments input for kony.notificationsettings.setShowBadge()");
        }
		
        String notificationType = (String) CommonUtil.getConvertedParamValue(params[0], 2);
		
        Boolean badgeValue =  (Boolean) badgeValueObj;
		
        // Type names are matched case-sensitively, and each selects its own preference key. Any
        // other string raises 103 after the arguments have already passed validation.
        if(notificationType.equals("pushNotification"))
        {
            com.solvavo.android.KonyStartupInitializer.preferences.setPreferenceBoolean("key_push_notification_show_badge", badgeValue.booleanValue());
        }
        else if(notificationType.equals("localNotification"))
        {
            com.solvavo.android.KonyStartupInitializer.preferences.setPreferenceBoolean("key_local_notification_show_badge", badgeValue.booleanValue());
        }
        else
        {
            KonyApplication.getInstance().log(1, "KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setShowBadge  invalid ");
            throw new LuaError(103, "Error", "Invalid Notificationtype for kony.notificationsettings.setShowBadge()");
        }
    }

    /**
     * Only a missing argument raises an error. A value that getStrictBooleanValue does not accept
     * is ignored silently, leaving both the field and the stored preference unchanged.
     */
    public static void pickTitleAndDescriptionFromPushPayload(Object[] params) {
        if (params == null || params.length < 1) {
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.pickTitleAndDescriptionFromPushPayload()");
        }
      
        Object pickTitleAndDescriptionFromPushPayloadObj = CommonUtil.getStrictBooleanValue(params[0]);

        if (pickTitleAndDescriptionFromPushPayloadObj != null) {
            respectDefaultPushKeys = (Boolean) pickTitleAndDescriptionFromPushPayloadObj;
            com.solvavo.android.KonyStartupInitializer.preferences.setPreferenceBoolean("respect_default_push_title_and_description_keys", respectDefaultPushKeys.booleanValue());
        }
    }
}
