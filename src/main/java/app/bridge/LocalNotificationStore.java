/*
 * Keeps scheduled local notifications in an on-device SQLite table, with one row per notification
 * id, and reads them back for callers. The constructor opens the database once, and every method
 * works through the shared database field. Saving creates the table if needed, adds four newer
 * columns to tables that lack them, and replaces any existing row with the same id. The readers
 * turn rows into Lua tables or string arrays and format the stored alarm time with the date
 * pattern stored in the same row. SQL errors are caught, so failures show up as no effect or a
 * null result.
 */
package app.bridge;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalNotificationStore {

    private static String logTag = "KonyLocalNotificationDB";
    /**
     * Null when opening failed or after close(); every method checks it first and then does
     * nothing or returns null.
     */
    private SQLiteDatabase database = null;

    public LocalNotificationStore() {
        try {
            // Mode 0 is Context.MODE_PRIVATE; if opening throws SQLException the field stays null.
            this.database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", 0, null);
        } catch (SQLException e) {
        }
    }

    public void saveNotification(Object notificationId, Object message, Object title, Object categoryId,
                                 long alarmTime, Object timeformat, int alarmId, Object priority, Object visibility, Object backgroundColor, Object vibrate) {
        if (this.database != null) {
            try {
                this.database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");

                // Tables from older versions lack the PRIORITY, VISIBILITY, BACKGROUND_COLOR and VIBRATE columns
                Cursor c = this.database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null);
                // getColumnIndex returns -1 for a missing column; only PRIORITY is checked, so the
                // four newer columns are assumed to be present or absent together.
                int index = c.getColumnIndex("PRIORITY");
                if (index < 0) {
                    this.database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN PRIORITY VARCHAR null");
                    this.database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VISIBILITY VARCHAR null");
                    this.database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN BACKGROUND_COLOR VARCHAR null");
                    this.database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VIBRATE VARCHAR null");
                }

                // notificationId must be a String, or the cast throws ClassCastException, which
                // the SQLException handler does not catch.
                c = this.database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{(String) notificationId});
                // Delete then insert replaces an existing row, so the NOTIFICATIONID primary key
                // never rejects a repeated save.
                if (c.getCount() > 0) {
                    this.database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new Object[]{notificationId});
                }
                // alarmTime is stored as epoch milliseconds, since the readers rebuild it with new
                // Date(alarmTime).
                this.database.execSQL("INSERT INTO LOCALNOTIFICATIONS(NOTIFICATIONID, MESSAGE, TITLE, CATEGORYID, ALARMTIME, FORMAT, ALARMID , PRIORITY , VISIBILITY , BACKGROUND_COLOR , VIBRATE) VALUES (?,?,?,?,?,?,?,?,?,?,?);", new Object[]{notificationId, message, title, categoryId, alarmTime, timeformat, alarmId,priority, visibility, backgroundColor, vibrate});
            } catch (SQLException e) {

            }
        }
    }

    public LuaTable getNotifications() {
        // Stays null when there are no rows, the database is closed, or an SQLException occurs;
        // callers never get an empty table.
        LuaTable notificationsTableArray = null;
        if (this.database != null) {
            Cursor c = null;
            try {
                // Creating the table here means a read before any save finds an empty table and
                // returns null.
                this.database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");

                c = this.database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null);
                if (c.getCount() > 0) {
                    notificationsTableArray = new LuaTable();
                    while (c.moveToNext()) {
                        LuaTable notification = new LuaTable();
                        // Column positions follow the CREATE order: 0 id, 1 message, 2 title, 3
                        // category, 4 alarm time, 5 date pattern.
                        String id = c.getString(0);
                        notification.setTable("id", id);
                        LuaTable dateTime = new LuaTable();
                        long alarmTime = c.getLong(4);
                        Date d = new Date(alarmTime);
                        // A malformed pattern throws IllegalArgumentException, and a null pattern
                        // throws NullPointerException; both reach the Throwable handler below.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(c.getString(5));
                        String dateTimeStr = simpleDateFormat.format(d);
                        dateTime.setTable("date", dateTimeStr);
                        dateTime.setTable("format", c.getString(5));
                        notification.setTable("dateTime", dateTime);
                        notification.setTable("message", c.getString(1));
                        notification.setTable("title", c.getString(2));
                        notification.setTable("categoryId", c.getString(3));
                        // Priority, visibility, background colour and vibrate are read by
                        // getNotification only, not into these tables.
                        notificationsTableArray.add(notification);
                    }
                }
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                KonyApplication.getInstance().log(0, logTag, "Exception while reading Notifications from DB : " + e.toString());
                if (c != null) {
                    c.close();
                }
            } catch (Throwable th) {
                if (c != null) {
                    c.close();
                }
                // The cursor is closed before rethrowing; only SQLException is logged and
                // swallowed.
                throw th;
            }
        }
        return notificationsTableArray;
    }

    public String[] getNotificationIds() {
        Cursor c;
        if (this.database != null) {
            try {
                // This statement lacks the four newer columns; a table created here gets them
                // later through the ALTER path in saveNotification.
                this.database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER);");
                c = this.database.rawQuery("SELECT NOTIFICATIONID FROM LOCALNOTIFICATIONS", null);
                // With no rows the method returns null rather than an empty array.
                if (c.getCount() > 0) {
                    int i = 0;
                    String[] notificationIds = new String[c.getCount()];
                    while (c.moveToNext()) {
                        notificationIds[i] = c.getString(0);
                        i++;
                    }
                    return notificationIds;
                }
            } catch (SQLException e) {
            }
        }
        return null;
    }

    /**
     * No table is created here, so a missing table raises SQLiteException, a subclass of
     * SQLException, and the method returns null.
     */
    public String[] getNotification(String id) {
        if (this.database != null) {
            try {
                Cursor c = this.database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{id});
                if (c.getCount() > 0 && c.moveToNext()) {
                    String[] notification;
                    int i = c.getColumnIndex("PRIORITY");
                    // NOTIFICATIONID is always column 0, so PRIORITY's index is never 0, and i > 0
                    // means the newer columns exist.
                    if (i > 0) {
                        // Layout: 0 message, 1 title, 2 category, 3 formatted date, 4 pattern, 5
                        // alarm id, 6–9 priority, visibility, background colour, vibrate; older
                        // tables give only slots 0–5.
                        notification = new String[10];
                    } else {
                        notification = new String[6];
                    }

                    notification[0] = c.getString(1);
                    notification[1] = c.getString(2);
                    notification[2] = c.getString(3);
                    long alarmTime = c.getLong(4);
                    String f = c.getString(5);
                    notification[4] = f;
                    int alarmId = c.getInt(6);
                    notification[5] = String.valueOf(alarmId);
                    if (i > 0) {
                        notification[6] = c.getString(i);
                        notification[7] = c.getString(c.getColumnIndex("VISIBILITY"));
                        notification[8] = c.getString(c.getColumnIndex("BACKGROUND_COLOR"));
                        notification[9] = c.getString(c.getColumnIndex("VIBRATE"));
                    }

                    Date d = new Date(alarmTime);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(f);
                    String datetime = simpleDateFormat.format(d);
                    // Slot 3 is filled last because it needs both the alarm time and the pattern
                    // read above.
                    notification[3] = datetime;

                    return notification;
                }
            } catch (SQLException e) {
            }
        }
        return null;
    }

    public void removeNotification(String id) {
        if (this.database != null) {
            try {
                // Deleting an id that has no row changes nothing and raises no error.
                this.database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{id});
            } catch (SQLException e) {
            }
        }
    }

    public void close() {
        if (this.database != null) {
            this.database.close();
            // Clearing the field turns later calls into no-ops; a new instance must be created to
            // reopen the database.
            this.database = null;
        }
    }
}
