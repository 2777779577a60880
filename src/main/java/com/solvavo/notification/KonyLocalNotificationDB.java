/*
 * Stores scheduled local notifications in an SQLite table in the app's private database and reads
 * them back. Each instance owns one database handle, which the constructor opens and close()
 * releases. Every other method returns early, or returns null, once the handle is null. Saving
 * creates the table if needed, adds the four later columns to older tables, and replaces any row
 * with the same id. Readers turn the stored millisecond alarm time back into text using the row's
 * own stored date format.
 */
package com.solvavo.notification;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KonyLocalNotificationDB {
    /**
     * Null when opening failed or after close(); each method checks it first.
     */
    private SQLiteDatabase database = null;
    private static String logTag = "KonyLocalNotificationDB";

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError e28) {
        } catch (ClassNotFoundException ex) {
        }
    }

    public KonyLocalNotificationDB() {
        try {
            // Mode 0 opens the database as private to the app; an SQLException leaves database
            // null, so the instance then does nothing.
            this.database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", 0, null);
        } catch (SQLException ex) {
        }
    }

    public void close() {
        if (this.database == null) {
            return;
        }
        this.database.close();
        this.database = null;
    }

    /**
     * notificationId must be a String because it is cast for the lookup; time is stored in
     * ALARMTIME and read back as milliseconds for a Date.
     */
    public void saveNotification(Object notificationId, Object message, Object title, Object categoryId, long time, Object format, int alarmId, Object priority, Object visibility, Object backgroundColor, Object vibrate) {
        if (this.database == null) {
            return;
        }
        try {
            this.database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");
            // A table made by the seven-column schema in getAllNotificationsIds lacks PRIORITY, so
            // all four newer columns are added together; checking only PRIORITY relies on them
            // being present or absent as a group.
            if (this.database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null).getColumnIndex("PRIORITY") < 0) {
                this.database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN PRIORITY VARCHAR null");
                this.database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VISIBILITY VARCHAR null");
                this.database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN BACKGROUND_COLOR VARCHAR null");
                this.database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VIBRATE VARCHAR null");
            }
            // Deleting and then inserting makes a save replace any earlier row, so the
            // NOTIFICATIONID primary key does not reject a second save with the same id.
            if (this.database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{((String) notificationId)}).getCount() > 0) {
                this.database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new Object[]{notificationId});
            }
            this.database.execSQL("INSERT INTO LOCALNOTIFICATIONS(NOTIFICATIONID, MESSAGE, TITLE, CATEGORYID, ALARMTIME, FORMAT, ALARMID , PRIORITY , VISIBILITY , BACKGROUND_COLOR , VIBRATE) VALUES (?,?,?,?,?,?,?,?,?,?,?);", new Object[]{notificationId, message, title, categoryId, time, format, alarmId, priority, visibility, backgroundColor, vibrate});
        } catch (SQLException ex) {
        }
    }

    /**
     * Returns message, title, category, formatted date, format and alarm id at indexes 0 to 5,
     * plus priority, visibility, background colour and vibrate at 6 to 9 when those columns exist.
     * Returns null when no row matches, the database is closed, or the query fails.
     */
    public String[] getNotificationDetails(String notificationId) {
        if (this.database == null) {
            return null;
        }
        try {
            Cursor cursor = this.database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{notificationId});
            String[] result = null;
            if (cursor.getCount() <= 0 || !cursor.moveToNext()) {
                return result;
            }
            // getColumnIndex gives -1 for an absent column and PRIORITY is never column 0, so a
            // result above 0 means the newer columns exist.
            if (cursor.getColumnIndex("PRIORITY") > 0) {
                result = new String[10];
                result[6] = cursor.getString(cursor.getColumnIndex("PRIORITY"));
                result[7] = cursor.getString(cursor.getColumnIndex("VISIBILITY"));
                result[8] = cursor.getString(cursor.getColumnIndex("BACKGROUND_COLOR"));
                result[9] = cursor.getString(cursor.getColumnIndex("VIBRATE"));
            }
            else {
                result = new String[6];
            }
            // These positional reads follow the CREATE TABLE column order: 1 message, 2 title, 3
            // category, 4 alarm time, 5 format, 6 alarm id.
            result[0] = cursor.getString(1);
            result[1] = cursor.getString(2);
            result[2] = cursor.getString(3);
            long time = cursor.getLong(4);
            result[4] = cursor.getString(5);
            result[5] = String.valueOf(cursor.getInt(6));
            Date symbol = new Date(time);
            // This runs after result[4] is filled because it uses the row's stored pattern; for
            // example, pattern "dd/MM/yyyy" with time 0 gives "01/01/1970" in a UTC time zone.
            result[3] = new SimpleDateFormat(result[4]).format(symbol);
            return result;
        } catch (SQLException ex) {
        }
        return null;
    }

    public void deleteLocalNotificationDetails(String notificationId) {
        if (this.database == null) {
            return;
        }
        try {
            this.database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{notificationId});
        } catch (SQLException ex) {
        }
    }

    public String[] getAllNotificationsIds() {
        if (this.database == null) {
            return null;
        }
        try {
            // Creating the table first makes a fresh database return null instead of failing. This
            // shorter schema lacks the four later columns, which saveNotification adds.
            this.database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER);");
            Cursor cursor = this.database.rawQuery("SELECT NOTIFICATIONID FROM LOCALNOTIFICATIONS", null);
            // An empty table yields null rather than an empty array, so callers must handle null.
            if (cursor.getCount() <= 0) {
                return null;
            }
            String[] result = new String[cursor.getCount()];
            int index = 0;
            // The array is sized from the row count and the cursor advances once per row, so index
            // stays within bounds.
            while (cursor.moveToNext()) {
                result[index] = cursor.getString(0);
                ++index;
            }
            return result;
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Builds a list-style LuaTable with one entry per row, holding id, message, title, categoryId
     * and a dateTime table with the formatted date and its format. Returns null when the table is
     * empty or the database is closed.
     */
    public LuaTable getAllNotificationsDetails() {
        if (this.database == null) {
            return null;
        }
        Cursor cursor = null;
        LuaTable prop = null;
        try {
            this.database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");
            cursor = this.database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null);
            if (cursor.getCount() <= 0) {
                return prop;
            }
            prop = new LuaTable();
            while (cursor.moveToNext()) {
                LuaTable name = new LuaTable();
                name.setTable("id", cursor.getString(0));
                LuaTable alarmTime = new LuaTable();
                long time = cursor.getLong(4);
                Date symbol = new Date(time);
                alarmTime.setTable("date", new SimpleDateFormat(cursor.getString(5)).format(symbol));
                alarmTime.setTable("format", cursor.getString(5));
                name.setTable("dateTime", alarmTime);
                name.setTable("message", cursor.getString(1));
                name.setTable("title", cursor.getString(2));
                name.setTable("categoryId", cursor.getString(3));
                prop.add(name);
            }
            return prop;
        } catch (SQLException e) {
            // On failure it logs and returns whatever entries were gathered so far, which may be a
            // partly filled table or null.
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "Exception while reading Notifications from DB : " + e.toString());
            return prop;
        } finally {
            // The finally block closes the cursor on every return path, including the early return
            // for an empty table.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
