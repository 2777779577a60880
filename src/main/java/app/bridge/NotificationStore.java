/*
 * Persists notification actions, categories, category registrations and per-category properties in
 * a private SQLite database named konynotification.db, and reads them back by id. Each save method
 * creates its table if absent and deletes any existing row before inserting, so a later save
 * overwrites an earlier one. Every method after the constructor does nothing when the database
 * failed to open or after close. SQLException is caught and ignored, so callers see null or empty
 * results rather than exceptions.
 */
package app.bridge;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class NotificationStore {

    private SQLiteDatabase database = null;

    public NotificationStore() {
        try {
            database = KonyMain.getAppContext().openOrCreateDatabase(
                    "konynotification.db", Context.MODE_PRIVATE, null);
        } catch (SQLException e) {
            // A failed open leaves the store inert for good; nothing tries to open it again.
            database = null;
        }
    }

    public void saveAction(Object actionId, Object label, Object image, Double visibleOn) {
        if (database != null) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, "
                        + "LABEL VARCHAR," + "IMAGE VARCHAR, VISIBLEON INTEGER);");

                // actionId must be a String here. Any other type fails the cast with a
                // ClassCastException, which is not caught.
                Cursor cursor = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;",
                        new String[]{(String) actionId});

                if (cursor != null && cursor.getCount() > 0) {
                    database.execSQL("DELETE FROM ACTIONS WHERE ACTIONID = ?;", new Object[]{actionId});
                }
                database.execSQL("INSERT INTO ACTIONS"
                        + "(ACTIONID, LABEL, IMAGE, VISIBLEON)" + " VALUES (?,?,?,?);", new Object[]{
                        actionId, label, image, visibleOn});
            } catch (SQLException e) {
            }
        }
    }

    public void saveCategory(Object categoryId, String actionIds) {
        if (database != null) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, "
                        + "ACTIONIDS VARCHAR);");
                Cursor cursor = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;",
                        new String[]{(String) categoryId});

                // CATEGORIES has no primary key, so this delete is what keeps one row per
                // category. Without it a second save would add a duplicate, and
                // getCategoryActionIds would read only the first row.
                if (cursor != null && cursor.getCount() > 0) {
                    database.execSQL("DELETE FROM CATEGORIES WHERE CATEGORYID = ?;", new Object[]{categoryId});
                }

                // actionIds is stored as one string, and getCategoryActionIds splits it on ':', so
                // ids are joined as in "reply:dismiss".
                database.execSQL("INSERT INTO CATEGORIES"
                        + " (CATEGORYID, ACTIONIDS) VALUES (?,?);", new Object[]{categoryId, actionIds});
            } catch (SQLException e) {
            }
        }
    }

    public void registerCategory(Object categoryId) {
        if (database != null) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS REGISTERS" + "(CATEGORYID VARCHAR PRIMARY KEY);");
                Cursor cursor = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;",
                        new String[]{(String) categoryId});

                // Registration is idempotent: an existing id is left alone, so calling this twice
                // keeps a single row.
                if (cursor == null || cursor.getCount() == 0) {
                    database.execSQL("INSERT INTO REGISTERS"
                            + " (CATEGORYID) VALUES (?);", new Object[]{categoryId});

                }
            } catch (SQLException e) {
            }
        }
    }

    public void saveProperties(Hashtable<String, Object> propertiesMap, Object categoryId) {
        if (database != null) {
            Set<String> keySet = propertiesMap.keySet();
            Object value = null;
            try {
                // The composite key lets the same key exist under different categories, while the
                // delete below keeps one value per (category, key) pair.
                database.execSQL("CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR,"
                        + " VALUE VARCHAR," + "PRIMARY KEY(CATEGORYID, KEY));");
                for (String key : keySet) {
                    value = propertiesMap.get(key);
                    Cursor cursor = database.rawQuery(
                            "SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", new String[]{
                                    (String) categoryId, key});
                    if (cursor.getCount() > 0) {
                        database.execSQL("DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;",
                                new Object[]{categoryId, key});
                    }

                    // Statements run one by one without a transaction. An SQLException mid-loop
                    // leaves the earlier keys saved and skips the rest.
                    database.execSQL("INSERT INTO PROPERTIES"
                            + " (CATEGORYID, KEY, VALUE) VALUES (?,?,?);", new Object[]{categoryId, key, value});
                }
            } catch (SQLException e) {
            }
        }
    }

    public String[] getCategoryActionIds(String categoryId) {
        String[] res = null;
        if (database != null) {
            try {
                // Action ids are returned only for registered categories; an unregistered id
                // yields null even when saveCategory stored it. Before any save, the missing table
                // raises an SQLException that is caught, which also gives null.
                Cursor cursor = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;",
                        new String[]{categoryId});
                if (cursor.getCount() > 0) {
                    cursor = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;",
                            new String[]{categoryId});
                    if (cursor.moveToNext()) {
                        // For example, a stored "reply:dismiss" gives {"reply", "dismiss"}.
                        res = cursor.getString(1).split(":");
                    }
                }
            } catch (SQLException e) {

            }
        }
        return res;
    }

    public String[] getAction(String actionId) {
        String[] res = null;
        if (database != null) {
            // The array is created whenever the database is open, so a missing action returns
            // three nulls instead of null.
            res = new String[3];
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;",
                        new String[]{actionId});
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    res[0] = cursor.getString(1);
                    res[1] = cursor.getString(2);
                    // VISIBLEON is read with getInt and comes back as whole-number text; for
                    // example, a saved 1.0 yields "1".
                    res[2] = String.valueOf(cursor.getInt(3));
                }
            } catch (SQLException e) {
            }
        }
        return res;
    }

    public HashMap<String, Object> getProperties(String categoryId) {
        HashMap<String, Object> res = null;
        if (database != null) {
            res = new HashMap<String, Object>();
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;",
                        new String[]{categoryId});
                String key;
                Object value;
                if (cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                    key = cursor.getString(1);
                    // Values come back as strings whatever type was saved, since each is read with
                    // getString.
                    value = cursor.getString(2);
                    res.put(key, value);
                    }
                }
            } catch (SQLException e) {
            }
        }
        return res;
    }

    public void close() {
        if (database != null) {
            // Nulling the field sends every later call down the no-op path instead of using a
            // closed handle.
            database.close();
            database = null;
        }
    }
}
