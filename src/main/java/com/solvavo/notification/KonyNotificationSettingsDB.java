/*
 * Keeps notification action, category and property definitions in the app-private SQLite database
 * konynotification.db, which is opened in the constructor and released by close. Each writer
 * creates its table on first use, and createAction, createCategory and setProperties replace an
 * existing row by delete-then-insert, so the latest call for an id wins. registerCategory only
 * inserts when absent. getRegisteredActionsByCategory returns action ids only for categories that
 * were both registered and created, and getActionsInfoById returns one action's fields. When the
 * database could not be opened, every method does nothing and the readers return null;
 * SQLExceptions are swallowed.
 */
package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class KonyNotificationSettingsDB implements IKonyNotificationSettings {

	/**
	 * Null when opening failed or after close; every method checks it before use.
	 */
	private SQLiteDatabase database = null;

	public KonyNotificationSettingsDB() {

		try {
			database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", Context.MODE_PRIVATE, null);
		} catch (SQLException e) {
		}
	}

	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	@Override
	public void createAction(Object actionId, Object label, Object imageString, Double visibleOn) {
		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, LABEL VARCHAR," + "IMAGE VARCHAR, VISIBLEON INTEGER);");
				String selectQuery = "SELECT * FROM ACTIONS WHERE ACTIONID = ?;";
				Cursor cursor = database.rawQuery(selectQuery, new String[]{(String) actionId});
				if (cursor != null && cursor.getCount() > 0) {
					database.execSQL("DELETE FROM ACTIONS WHERE ACTIONID = ?;", new Object[]{actionId});
				}
				database.execSQL("INSERT INTO ACTIONS(ACTIONID, LABEL, IMAGE, " + "VISIBLEON) VALUES (?,?,?,?);", new Object[]{actionId, label, imageString, visibleOn});
			} catch (SQLException e) {
			}

		}

	}

	@Override
	public void createCategory(Object categoryId, String actionIds) {
		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, ACTIONIDS VARCHAR);");
				String selectQuery = "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;";
				Cursor cursor = database.rawQuery(selectQuery, new String[]{(String) categoryId});
				if (cursor != null && cursor.getCount() > 0) {
					database.execSQL("DELETE FROM CATEGORIES WHERE CATEGORYID = ?;", new Object[]{categoryId});
				}
				database.execSQL("INSERT INTO CATEGORIES (CATEGORYID, ACTIONIDS) VALUES " + "(?,?);", new Object[]{categoryId, actionIds});

			} catch (SQLException e) {
			}

		}
	}

	@Override
	public void registerCategory(Object categoryId) {

		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS REGISTERS(CATEGORYID VARCHAR PRIMARY KEY);");
				String selectQuery = "SELECT * FROM REGISTERS WHERE CATEGORYID = ?;";
				Cursor cursor = database.rawQuery(selectQuery, new String[]{(String) categoryId});
				if (cursor == null || cursor.getCount() == 0) {
					database.execSQL("INSERT INTO REGISTERS (CATEGORYID) VALUES (?);", new Object[]{categoryId});
				}

			} catch (SQLException e) {
			}

		}

	}

	@Override
	public void setProperties(Hashtable<String, Object> property_list, Object categoryId) {

		if (database != null) {
			Set<String> keys = property_list.keySet();
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR, " + "VALUE VARCHAR,PRIMARY KEY(CATEGORYID, KEY));");
				for (String key : keys) {

					Object value = property_list.get(key);
					String selectQuery = "SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;";
					Cursor cursor = database.rawQuery(selectQuery, new String[]{(String) categoryId, key});
					if (cursor.getCount() > 0) {
						database.execSQL("DELETE FROM PROPERTIES WHERE CATEGORYID = " + "? AND KEY = ?;", new Object[]{categoryId, key});
					}
					database.execSQL("INSERT INTO PROPERTIES (CATEGORYID, KEY, VALUE) VALUES " + "(?,?,?);", new Object[]{categoryId, key, value});
				}

			} catch (SQLException e) {
			}

		}

	}

	/**
	 * Columns are read by position in table order, giving label, image and visibleOn as a string.
	 * An unknown id, or a missing table whose query error is caught, yields an array of three
	 * nulls rather than null.
	 */
	public String[] getActionsInfoById(String actionId) {
		if (database != null) {
			String selectQuery = "SELECT * FROM ACTIONS WHERE ACTIONID = ?;";
			String[] actions = new String[3];
			try {
				Cursor cursor = database.rawQuery(selectQuery, new String[]{actionId});
				if (cursor.getCount() > 0) {
					if (cursor.moveToNext()) {
						actions[0] = cursor.getString(1);

						actions[1] = cursor.getString(2);

						actions[2] = String.valueOf(cursor.getInt(3));

					}
				}

			} catch (SQLException e) {

			}
			return actions;

		}
		return null;
	}

	/**
	 * Returns null unless the category was both registered and created. For example, a stored
	 * "a:b" gives {"a", "b"}.
	 */
	public String[] getRegisteredActionsByCategory(String categoryId) {

		if (database != null) {
			String selectQuery = "SELECT * FROM REGISTERS WHERE CATEGORYID = ?;";
			String[] split = null;
			try {
				Cursor cursor = database.rawQuery(selectQuery, new String[]{categoryId});
				if (cursor.getCount() > 0) {
					selectQuery = "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;";
					cursor = database.rawQuery(selectQuery, new String[]{categoryId});
					if (cursor.moveToNext()) {
						split = cursor.getString(1).split(":");

					}
				}

			} catch (SQLException e) {

			}
			return split;
		}
		return null;
	}

	/**
	 * Maps each property key to its stored string value, giving an empty map when the category has
	 * none.
	 */
	public HashMap<String, Object> getPropertyInfo(String categoryId) {

		if (database != null) {
			String selectQuery = "SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;";
			HashMap<String, Object> propertyMap = new HashMap<>();
			try {
				Cursor cursor = database.rawQuery(selectQuery, new String[]{categoryId});
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						propertyMap.put(cursor.getString(1), cursor.getString(2));
					}

				}

			} catch (SQLException e) {

			}
			return propertyMap;
		}
		return null;
	}

}
