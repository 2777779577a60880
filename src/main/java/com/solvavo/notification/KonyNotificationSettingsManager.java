/*
 * Static entry points take Lua-style argument arrays, check the argument tables, and then either
 * write notification actions, categories and category properties through a
 * KonyNotificationSettingsDB that each call opens and closes, or store badge and push-payload
 * flags in startup preferences. Bad input raises LuaError with code 101 for too few arguments, 100
 * for a wrong top-level type, 102 for invalid nested input and 103 for an unknown notification
 * type. createAction returns a table holding actionId, the same key createCategory reads from each
 * entry of its actions list. createCategory joins those ids into one colon-terminated string, and
 * registerCategory and setProperties then refer to categories by categoryId.
 */
package com.solvavo.notification;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class KonyNotificationSettingsManager {

		/**
		 * The logger tag.
		 */
		private static final String LOG_TAG = "KonyNotificationSettingsManager";
		
		private static final String KEY_ACTIONS="actions";
		private static final String KEY_ID = "id";
		private static final String KEY_LABEL = "label";
		private static final String KEY_PSP_CONFIG="pspConfig";
		private static final String KEY_IMAGE="image";
		private static final String KEY_VISIBLE_ON="visibleOn";
		private static final String KEY_CATEGORY_ID = "categoryId";
		private static final String KEY_PROPERTIES = "properties";
		private static final String KEY_CATEGORIES = "categories";
		public static final String KEY_RESPECT_DEFAULT_PUSH_TITLE_AND_DESCRIPTION_KEYS = "respect_default_push_title_and_description_keys";
		private static final String KEY_PUSH_NOTIFICATION = "pushNotification";
		private static final String KEY_LOCAL_NOTIFICATION = "localNotification";
		/**
		 * Preference key under which setShowBadge stores the push-notification badge flag; the
		 * local-notification key below works the same way.
		 */
		public static final String KEY_PUSH_NOTIFICATION_SHOW_BADGE = "key_push_notification_show_badge";
		public static final String KEY_LOCAL_NOTIFICATION_SHOW_BADGE ="key_local_notification_show_badge"; 
		public static final Boolean showBadgeDefaultValue = true;
		/**
		 * Mutable static flag shared by the whole process; it starts false and changes only
		 * through pickTitleAndDescriptionFromPushPayload, which also persists it.
		 */
		public static Boolean pickTitleAndDescriptionFromPushPayloadKey = false; 
		/**
		 * This method is used to create actions
		 * 
		 * @param options
		 * @return object array of coretable - notificationsettings.createAction
		 */
		public static Object[] createAction(Object[] options) {
			// A null or empty argument array fails with 101 before any field is read.
			if (options == null || options.length < 1) {
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createAction  via invalid no of args");
				throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createAction()");
			}

			if (!(options[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createAction  via invalid luatable");
				throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
			}
			LuaTable actionLuaTable=(LuaTable)options[0];
			Object actionId=actionLuaTable.getTable(KEY_ID);
			Object title=actionLuaTable.getTable(KEY_LABEL);
			// Both id and label must be Java Strings; any other value, such as a number, raises
			// 100 before pspConfig is looked at.
			if(!(actionId instanceof String) || !(title instanceof String)) {
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createAction  via invalid notification id");
				throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
			}
			Object pspConfig = actionLuaTable.getTable(KEY_PSP_CONFIG);
			// visibleOn defaults to 1.0 and is replaced only by a Double; pspConfig
			// {visibleOn=2.0} stores 2.0, but a string "2" leaves 1.0.
			Double visibleOnDouble = 1.0;
			Object imageObject = null;
			if(pspConfig instanceof LuaTable) {
				LuaTable pspConfigtable = (LuaTable)pspConfig;
				Object image = pspConfigtable.getTable(KEY_IMAGE);
				// A Lua nil image becomes a Java null so the database never receives the nil
				// marker; any other image value is passed on without a type check.
				if(image == LuaNil.nil) {
					image = null;
				}
				Object visibleOn = pspConfigtable.getTable(KEY_VISIBLE_ON);
				if(visibleOn instanceof Double) {
					visibleOnDouble = (Double)visibleOn;
				}
				imageObject = image;
			} else if(pspConfig == LuaNil.nil) {
			} else {
				// A missing pspConfig keeps the defaults (no image, visibleOn 1.0); any value that
				// is neither a table nor nil ends here with 102.
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createAction  via invalid pspConfig");
				throw new LuaError(102, "Error", "Invalid pspConfig input for kony.notificationsettings.createAction()");
			}
			KonyNotificationSettingsDB actionDB = new KonyNotificationSettingsDB();
			actionDB.createAction(actionId, title, imageObject, visibleOnDouble);
			actionDB.close();
			// The result is a one-element array, the form used for Lua return values, holding a
			// table whose actionId is the id that was just stored.
			LuaTable createActionLuaTable=new LuaTable();
			createActionLuaTable.setTable("actionId", actionId);
			Object[] resultArray = new Object[]{createActionLuaTable};
			KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createAction  ");
			return resultArray;

		}


		/**
		 * This method is used to create category
		 * 
		 * @param options
		 * @return object array of coretable - notificationsettings.createCategory
		 */
		public static Object[] createCategory(Object[] options) {
			if (options == null || options.length < 1) {
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createCategory  via invalid args");
				throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createCategory()");
			}

			if (!(options[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createCategory  via invalid luatable");
				throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
			}
			LuaTable categoryLuaTable=(LuaTable)options[0];
			Object categoryId=categoryLuaTable.getTable(KEY_CATEGORY_ID);

			if(!(categoryId instanceof String)) {
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createCategory  via invalid category id");
				throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
			}
			Object actions = categoryLuaTable.getTable(KEY_ACTIONS);

			if(actions instanceof LuaTable) {
				LuaTable actionLuaTable = (LuaTable)actions;
				// A missing or empty actions list skips the database write entirely, yet the
				// categoryId is still returned.
				if(actionLuaTable.list!=null && actionLuaTable.list.size() > 0 ){
					// More than three actions is rejected before the database is opened, so
					// nothing is written for that category.
					if(actionLuaTable.list.size() > 3){
						throw new LuaError(102, "Error", "Invalid number of actions for kony.notificationsettings.createCategory()");
					}
					// The buffer gets "id:" for each distinct id in list order; actions a, b, a
					// produce "a:b:".
					StringBuffer buffer = new StringBuffer();
					for(int i=0;i<actionLuaTable.list.size();i++) {
						Object action = actionLuaTable.list.get(i);
						Object actionId = null;
						if(action instanceof LuaTable) {
							actionId = ((LuaTable)action).getTable("actionId");
							if(actionId instanceof String) {
								if(isNewActionId(buffer,actionId.toString())) {
									buffer.append(actionId+":");
								}
							} else {
								// A non-string actionId or a non-table entry aborts the loop
								// before the database is opened, so a bad entry leaves no partial
								// category.
								throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
							}
						}else {
							throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
						}
					}
					KonyNotificationSettingsDB database = new KonyNotificationSettingsDB();
					database.createCategory(categoryId,buffer.toString());
					database.close();
				}
			}else if(actions == LuaNil.nil) {
			}else{
				// An absent actions value returns the categoryId without writing anything; any
				// other non-table value raises 102.
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createCategory  via invalid actions input");
				throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
			}
			LuaTable createCategoryLuaTable=new LuaTable();
			createCategoryLuaTable.setTable(KEY_CATEGORY_ID, categoryId);
			Object[] resultArray = new Object[]{createCategoryLuaTable};
			KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.createCategory ");
			return resultArray;

		}
		
		/**
		 * The single argument goes through CommonUtil.getStrictBooleanValue; when that yields
		 * null, neither the static flag nor the preference changes and no error is raised.
		 */
		public static void pickTitleAndDescriptionFromPushPayload(Object[]  options) {
			if (options == null || options.length < 1) {
				throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.pickTitleAndDescriptionFromPushPayload()");
			}
			Object psuhNotificationStatus = CommonUtil.getStrictBooleanValue(options[0]);
			if (psuhNotificationStatus != null) {
				// The static field is set first and then written under
				// KEY_RESPECT_DEFAULT_PUSH_TITLE_AND_DESCRIPTION_KEYS, so the in-memory flag and
				// the stored preference match after the call.
				pickTitleAndDescriptionFromPushPayloadKey = (Boolean) psuhNotificationStatus;
				KonyStartupInitializer.preferences.setPreferenceBoolean(KEY_RESPECT_DEFAULT_PUSH_TITLE_AND_DESCRIPTION_KEYS, pickTitleAndDescriptionFromPushPayloadKey);
			}
		}
		
		 /**
		 * This method is used to register the category
		 * 
		 * @param options
		 */
     public static void registerCategory(Object[] options) {
        if (options == null || options.length < 1) {
			KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.registerCategory  via invalid args");
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.registerCategory()");
		}
        
        if (!(options[0] instanceof LuaTable)) {
			KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.registerCategory  via invalid LuaTable");
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.registerCategory()");
		}
        LuaTable categoriesLuaTable=(LuaTable)options[0]; 
        Object categoryObj = categoriesLuaTable.getTable(KEY_CATEGORIES);
        boolean isInvalidCategories = false;
        // categories must be a table with a non-empty list part; a non-table value or an empty
        // list sets isInvalidCategories and raises 102 after the branch.
        if(categoryObj instanceof LuaTable) {
        	LuaTable categories = (LuaTable)categoryObj;
        	if(categories.list!=null && categories.list.size() > 0 ) {
        		// One database object serves every entry, and each categoryId is passed to
        		// registerCategory in list order.
        		KonyNotificationSettingsDB notificationsDB = new KonyNotificationSettingsDB();
        		for(int i=0;i<categories.list.size();i++) {
        			Object category = categories.list.get(i);
        			// A bad entry closes the database before throwing, but registerCategory has
        			// already been called for the entries before it; with [{categoryId="c1"}, 5],
        			// "c1" is passed on and then 102 is raised.
        			if(category instanceof LuaTable) {
        				Object categoryId = ((LuaTable)category).getTable(KEY_CATEGORY_ID);
        				if(categoryId instanceof String) {
        					notificationsDB.registerCategory(categoryId);
        				} else {
        					notificationsDB.close();
        				   throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
        				}
        			} else {
        				notificationsDB.close();
        				throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
        			}
        		}
        		notificationsDB.close();
        	} else {
        		isInvalidCategories = true;
        	}
        } else {
        	isInvalidCategories = true;
        }
        if(isInvalidCategories) {
        	throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
        }
        KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.registerCategory  ");
    }

	     /**
		 * This method is used to set the properties of category
		 * @param options
		 * @return void
		 */
	    public static void setProperties(Object[] options) {
	        if (options == null || options.length < 1) {
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.setProperties  via invalid args");
				throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setProperties()");
	        }
	        if (!(options[0] instanceof LuaTable)) {
	            KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.setProperties  via invalid LuaTable");
	            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
	        }
	        LuaTable categoryPropertiesTable=(LuaTable)options[0];
	        Object categoryId = categoryPropertiesTable.getTable(KEY_CATEGORY_ID);
	        if(!(categoryId instanceof String)) {
	            KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.setProperties  via categoryId");
	            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
	        }
	        Object properties = categoryPropertiesTable.getTable(KEY_PROPERTIES);
	        if(properties instanceof LuaTable) {
	        	LuaTable propertiesObj=(LuaTable)properties;
	        	if(propertiesObj.map!=null&& categoryPropertiesTable.map.size() > 0) {
	        		KonyNotificationSettingsDB notificationSettingsDB=new KonyNotificationSettingsDB();
	        		// The hash part (map) of the properties table is handed whole to the database
	        		// together with the categoryId; its keys and values are not checked here.
	        		notificationSettingsDB.setProperties(propertiesObj.map,categoryId);
	        		notificationSettingsDB.close();
	        	}        
	        }else if(properties == LuaNil.nil) {
	        	//no need to handle now 
	        } else {
		         // Properties that are neither a table nor nil raise 102; nil falls through to the
		         // exit log without touching the database.
		         KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.setProperties  via invalid properties Values");
		         throw new LuaError(102, "Error", "Invalid properties input for kony.notificationsettings.setProperties()");
	        }
	        KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.setProperties ");
	    }

	    /**
	     * This method is used to set the showBadge option
	     * @param options
	     * @return void
	     */
	    public static void setShowBadge(Object[] options) {
	        // Two arguments are required: the notification type first and the badge flag second.
	        if (options == null || options.length < 2) {
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.setShowBadge  via invalid args");
				throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setShowBadge()");
	        }
	        // The flag is converted strictly, and a null result raises 102 in the else branch, as
	        // does a non-string type.
	        Object showBadge = CommonUtil.getStrictBooleanValue(options[1]);
	        if (options[0] instanceof String && showBadge!=null) {
			String notificationType = (String) CommonUtil.getConvertedParamValue(options[0], 2);
			// The comparison is exact and case-sensitive; ("pushNotification", true) stores true
			// under key_push_notification_show_badge.
			if (notificationType.equals(KEY_PUSH_NOTIFICATION)) {
                KonyStartupInitializer.preferences.setPreferenceBoolean(KEY_PUSH_NOTIFICATION_SHOW_BADGE, (Boolean) showBadge);
			}else if (notificationType.equals(KEY_LOCAL_NOTIFICATION)) {
				KonyStartupInitializer.preferences.setPreferenceBoolean(KEY_LOCAL_NOTIFICATION_SHOW_BADGE, (Boolean) showBadge);
			}else {
				// Any other type string, such as "PushNotification", raises 103, and no preference
				// is written.
				KonyApplication.getKonyLoggerInstance().log(1, LOG_TAG, " EXIT kony.notificationSettings.setShowBadge  invalid ");
				throw new LuaError(103, "Error", "Invalid Notificationtype for kony.notificationsettings.setShowBadge()");
	        }
	      }else{
	            throw new LuaError(102, "Error", "Invalid arguments input for kony.notificationsettings.setShowBadge()");

	      }
	    }
	   
	    
	    /**
		 * This method is used to check whether the actionId is new 
		 * @param buffer
		 * @param actionId
		 * @return boolean
		 */
		static boolean  isNewActionId(StringBuffer buffer , String actionId) {
			boolean isNewAction = true;
			// Every entry in the buffer ends with ":", and only the first has no colon before it,
			// so a match is either ":id:" anywhere or "id:" at the start; with buffer "ab:b:", id
			// "b" matches ":b:", id "ab" matches the prefix, and id "a" matches neither and counts
			// as new.
			if(buffer.indexOf(":"+actionId+":")!=-1) {
				isNewAction = false;
			} else if(buffer.toString().startsWith(actionId+":")){
					isNewAction = false;
		    }
			return isNewAction;
		}
}
