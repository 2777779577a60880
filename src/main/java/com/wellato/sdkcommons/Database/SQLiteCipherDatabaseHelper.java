/*
 * Opens a SQLCipher-encrypted SQLite database and serves batched writes, single inserts and select
 * queries through DatabaseExecutor. The static factories hold the class lock while they build a
 * new helper, load the native libraries chosen by CPU ABI, and then open a writable database with
 * the key. The open database is stored in sqliteDatabase, which every instance method uses. Each
 * write path runs inside a transaction: begin, execute, mark successful, then end in finally. An
 * exception thrown before the mark makes endTransaction roll back. Reads copy each cursor row into
 * a map from column name to a Java value.
 */
package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Instances are built only by the private factory path. That path returns an instance only after
 * setDatabaseWithDBEncryption has filled sqliteDatabase, so the instance methods can use the field
 * directly.
 */
public class SQLiteCipherDatabaseHelper extends SQLiteOpenHelper implements DatabaseExecutor {
    /**
     * Passed to the open helper as the schema version. onCreate and onUpgrade are empty, so a
     * version change alters no schema here.
     */
    private static final int DATABASE_VERSION = 1;
    private static final int MAX_SQL_CACHE_SIZE = 100;
    // Database Object
    private SQLiteDatabase sqliteDatabase;

    /**
     * The null argument is the cursor factory, so the library's default cursors are used.
     */
    private SQLiteCipherDatabaseHelper(Context context, String knyDatabaseName) {
        super(context, knyDatabaseName, null, DATABASE_VERSION);
    }

    /**
     * The key DBKy is passed through as it is. Each call builds a new helper and connection while
     * holding the class lock.
     */
    public static DatabaseExecutor setupDBWithEncryption(Context context, String knyDatasetID,
            String DBKy) throws KNYDatabaseException {
        synchronized (SQLiteCipherDatabaseHelper.class) {
            return getDBInstance(context, knyDatasetID, DBKy);
        }
    }

    /**
     * The cast is safe because createDBConnection always returns the SQLiteCipherDatabaseHelper it
     * constructed.
     */
    private static DatabaseExecutor getDBInstance(Context context, String knyDatasetID,
            String DBKy) throws KNYDatabaseException {
        SQLiteCipherDatabaseHelper dbInstance = (SQLiteCipherDatabaseHelper) createDBConnection(
                context, knyDatasetID, DBKy);
        return dbInstance;
    }

    /**
     * Calls the keyed overload with a null key. That null reaches getWritableDatabase unless the
     * dataset ID is null or empty, in which case the key is replaced by an empty string.
     */
    public static DatabaseExecutor getDBInstance(Context context, String knyDatasetID)
            throws KNYDatabaseException {
        synchronized (SQLiteCipherDatabaseHelper.class) {
            return getDBInstance(context, knyDatasetID, null);
        }
    }

    /**
     * A RuntimeException from the helper constructor is wrapped as error 2000 under
     * SDKCommonsDomain. Opening and native-library failures are reported later, with codes 2006
     * and 2007.
     */
    private static DatabaseExecutor createDBConnection(Context context, String knyDatasetID,
            String DBKey) throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteCipherDatabaseHelper...");
        SQLiteCipherDatabaseHelper dbInstance;
        try {
            dbInstance = new SQLiteCipherDatabaseHelper(context, knyDatasetID);
        } catch (RuntimeException e) {
            throw new KNYDatabaseException(2000,
                    "SDKCommonsDomain", "Error in initializing SQLiteCipherDatabaseHelper..",
                    e);
        }
        String key = DBKey;
        // A null or empty dataset ID is logged as an in-memory database, and the key is forced to
        // the empty string.
        if (KNYCommonUtility.isNullOrEmptyString(knyDatasetID)) {
            KNYLoggerUtility.getSharedInstance()
                    .logWarning("DB is created in memory.defaulting connection options.");
            key = "";
        } else
            KNYLoggerUtility.getSharedInstance().logDebug(
                    "DBPath: " + context.getDatabasePath(knyDatasetID).getAbsolutePath());

        // The helper is returned only if this call succeeds. Otherwise the KNYDatabaseException
        // propagates and no instance escapes.
        setDatabaseWithDBEncryption(dbInstance, key, context);

        return dbInstance;
    }

    /**
     * The native libraries must be loaded before getWritableDatabase, which is why
     * loadSQLCipherLibs comes first. A key that cannot open the file, or any other
     * RuntimeException while opening, becomes error 2006 with the cause's message appended.
     */
    private static void setDatabaseWithDBEncryption(SQLiteCipherDatabaseHelper dbInstance,
            String key, Context context) throws KNYDatabaseException {
        loadSQLCipherLibs(context);
        try {
            dbInstance.sqliteDatabase = dbInstance.getWritableDatabase(key);
        } catch (RuntimeException e) {
            KNYLoggerUtility.getSharedInstance().logFatal(
                    "Failed to open or create database. Please provide a valid encryption key");
            throw new KNYDatabaseException(2006,
                    "SDKCommonsDomain",
                    String.format("%s: %s", "Failed to open or create database", e.getMessage()),
                    e);
        }
    }

    /**
     * Example: an ABI of "arm64-v8a" loads crypto_1_0_0 and then SQLCipher's libraries. "x86_64"
     * skips straight to loadLibs. "mips" throws 2007. A null ABI skips the check entirely. Only
     * RuntimeExceptions are rewrapped as 2007; an Error such as UnsatisfiedLinkError passes
     * through as it is.
     */
    private static void loadSQLCipherLibs(Context context) throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Loading the SQL Cipher libraries..");
        String CPU_abi = Build.CPU_ABI;
        try {
            if (CPU_abi != null) {
                // ARM and x86 devices load the bundled crypto library; x86_64 skips it and
                // any other ABI is unsupported
                if (CPU_abi.equals("armeabi") || CPU_abi.equals("armeabi-v7a")
                        || CPU_abi.equals("arm64-v8a") || CPU_abi.equals("x86")) {
                    KNYLoggerUtility.getSharedInstance()
                            .logDebug("The CPU config of the device is ARM or x86");
                    System.loadLibrary("crypto_1_0_0");
                } else if (!CPU_abi.equals("x86_64")) {
                    throw new KNYDatabaseException(2007,
                            "SDKCommonsDomain",
                            "Failed to load the SQLCipher libraries");
                } else {
                    KNYLoggerUtility.getSharedInstance().logDebug(
                            "The CPU config of the device is x86_64, not bundling FIPS complaint library");
                }
            }
            SQLiteDatabase.loadLibs(context);
        } catch (RuntimeException e) {
            throw new KNYDatabaseException(2007,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "Failed to load the SQLCipher libraries",
                            e.getMessage()),
                    e);
        }
    }

    /**
     * Left empty, so the database starts with no tables. Callers create their schema through
     * executeQueries.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty, so no migration runs when the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs raw SQL strings in one transaction. Example with three queries where the second fails:
     * with throwExceptions true, error 2003 is thrown, the mark is skipped, and the first query's
     * change is rolled back too. With false, a warning is logged, the third query runs, and the
     * first and third are committed.
     */
    @Override
    public void executeQueries(List<String> queries, boolean throwExceptions)
            throws KNYDatabaseException {
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + queries);
            // get current time
            long executeUpdateStartTime = System.currentTimeMillis();

            // start transaction
            sqliteDatabase.beginTransaction();

            // The queries list must not be null, because size() is called on it.
            int querySize = queries.size();
            for (int i = 0; i < querySize; i++) {
                String query = queries.get(i);
                try {
                    sqliteDatabase.execSQL(query);
                } catch (SQLiteException e) {
                    // if throw exceptions is true throw exception
                    // if throw exceptions is false continue
                    if (throwExceptions) {
                        KNYLoggerUtility.getSharedInstance()
                                .logDebug("Failed to executeQuery in executeQueries "
                                        + e.getMessage());
                        throw new KNYDatabaseException(
                                2003,
                                "SDKCommonsDomain",
                                String.format("%s: %s",
                                        "An error occurred while executing a SQL transaction with rollback on error enabled",
                                        e.getMessage()),
                                e);
                    } else {
                        KNYLoggerUtility.getSharedInstance().logWarning(
                                "An error occurred while executing a SQL transaction with no rollback on error enabled 2002 "
                                + e.toString());
                    }
                }
            }
            // mark transaction as success.
            sqliteDatabase.setTransactionSuccessful();

            // Timing is logged only after the transaction is marked successful, so a failed batch
            // logs no timing.
            KNYLoggerUtility.getSharedInstance().logPerformance(String.format("%s %s",
                    "KSDbPerf executeQueries",
                    KNYPerformanceUtils.getElapsedTimeSince(executeUpdateStartTime)));
        } finally {
            // endTransaction commits if the transaction was marked successful and rolls back
            // otherwise. It runs on both the success path and the exception path.
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * Unlike executeQueries, beginTransaction is called before the try block. A null list opens a
     * transaction and ends it without marking it, so nothing is committed and no timing is logged.
     */
    @Override
    public void executePreparedStatements(List<KNYPreparedStatement> knyPreparedStatements,
            boolean throwExceptions) throws KNYDatabaseException {
        // get current time
        long executeUpdateStartTime = System.currentTimeMillis();
        // start transaction
        sqliteDatabase.beginTransaction();
        try {

            if (knyPreparedStatements != null) {
                int arraysSize = knyPreparedStatements.size();

                for (int i = 0; i < arraysSize; i++) {
                    KNYPreparedStatement knyPreparedStatement = knyPreparedStatements.get(i);
                    // Each statement's failure is routed through performRollbackOperation.
                    // Depending on throwExceptions, that either aborts the loop by throwing or
                    // lets the next statement run.
                    executePreparedStatement(knyPreparedStatement, throwExceptions);
                }
                // mark transaction as success.
                sqliteDatabase.setTransactionSuccessful();

                KNYLoggerUtility.getSharedInstance()
                        .logPerformance(
                                String.format("%s %s",
                                        "KSDbPerf executePreparedStatements",
                                        KNYPerformanceUtils
                                                .getElapsedTimeSince(executeUpdateStartTime)));
            }
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * Every statement is cast to KNYCUDPreparedStatement, so another subtype throws
     * ClassCastException. Any Exception, including a compile or bind failure, is handed to
     * performRollbackOperation. A null value set skips the statement without running it.
     */
    private void executePreparedStatement(KNYPreparedStatement knyPreparedStatement,
            boolean throwExceptions) throws KNYDatabaseException {

        try {
            String query = knyPreparedStatement.getQuery();
            ArrayList<Pair<KNYSQLType, Object>> valueSet = ((KNYCUDPreparedStatement) knyPreparedStatement)
                    .getValuesWithType();

            if (valueSet != null) {
                SQLiteStatement sqlLiteStatement = compileAndBindSQLiteStatement(valueSet,
                        query);
                sqlLiteStatement.execute();
            }
        } catch (Exception e) {
            performRollbackOperation(throwExceptions, e);
        }
    }

    /**
     * Returns the row ID reported by executeInsert. It stays -1 when the value set is null, or
     * when a failure is only logged because throwExceptions is false.
     */
    private long executeInsertPreparedStatement(KNYPreparedStatement knyPreparedStatement,
            boolean throwExceptions) throws KNYDatabaseException {
        long numOfRows = -1;
        try {
            String query = knyPreparedStatement.getQuery();
            ArrayList<Pair<KNYSQLType, Object>> valueSet = ((KNYCUDPreparedStatement) knyPreparedStatement)
                    .getValuesWithType();

            if (valueSet != null) {
                SQLiteStatement sqlLiteStatement = compileAndBindSQLiteStatement(valueSet,
                        query);
                numOfRows = sqlLiteStatement.executeInsert();
            }
        } catch (Exception e) {

            performRollbackOperation(throwExceptions, e);
        }

        return numOfRows;
    }

    /**
     * Compiles the SQL and binds the values in order. SQLite parameters are 1-based, so i starts
     * at 1 and reads valueSet[i - 1]. Example: [(SQLTEXT, "a"), (SQLINT, 5)] binds ?1 to "a" and
     * ?2 to 5. An invalid query throws from compileStatement before any binding happens.
     */
    private SQLiteStatement compileAndBindSQLiteStatement(
            ArrayList<Pair<KNYSQLType, Object>> valueSet, String query) {

        SQLiteStatement sqlLiteStatement = sqliteDatabase.compileStatement(query);

        KNYLoggerUtility.getSharedInstance().logDebug("Compiling SQL query to prepared statement: "
                + query);

        for (int i = 1; i <= valueSet.size(); i++) {
            Pair<KNYSQLType, Object> value = valueSet.get(i - 1);
            if (value != null) {
                KNYSQLType dataType = value.first;
                // Each value is bound by its SQL type; numbers and blobs are converted through
                // their string form. Binding stops at the first null entry.
                switch (dataType) {
                    case SQLTEXT:
                        sqlLiteStatement.bindString(i, String.valueOf(value.second));
                        break;
                    case SQLINT:
                        // The value passes through its string form and Long.valueOf, so it must
                        // fit in a long; text like "12.5" throws
                        // NumberFormatException, which the caller routes to
                        // performRollbackOperation.
                        sqlLiteStatement.bindLong(i,
                                Long.valueOf(String.valueOf(value.second)));
                        break;
                    case SQLREAL:
                        sqlLiteStatement.bindDouble(i,
                                Double.valueOf(String.valueOf(value.second)));
                        break;
                    case SQLBLOB:
                        // A byte[] value is bound as it is; other values are built from the string
                        // form using the platform default charset, so they are stored as their
                        // toString bytes.
                        if (value.second instanceof byte[]) {
                            sqlLiteStatement.bindBlob(i, (byte[]) value.second);
                        } else {
                            sqlLiteStatement.bindBlob(i, String.valueOf(value.second).getBytes());
                        }
                        break;
                    // KNYSQLType values other than the four handled ones bind SQL NULL and log the
                    // type. A null type in a non-null pair makes the switch throw
                    // NullPointerException, which the callers catch as Exception.
                    default:
                        sqlLiteStatement.bindNull(i);
                        KNYLoggerUtility.getSharedInstance()
                                .logDebug("KNYSQLType: " + dataType.toString());
                }
            } else {
                break;
            }
        }
        return sqlLiteStatement;
    }

    /**
     * Performs no rollback itself. Throwing error 2003 makes the caller skip
     * setTransactionSuccessful, so its endTransaction rolls back. Not throwing only logs a warning
     * tagged 2002 and leaves the transaction to commit.
     */
    private void performRollbackOperation(boolean throwExceptions, Exception e)
            throws KNYDatabaseException {
        // if throw exceptions is true throw exception
        // if throw exceptions is true stop processing the query array and rollback
        // if throw exceptions is false continue
        if (throwExceptions) {
            KNYLoggerUtility.getSharedInstance()
                    .logError("Failed to execute prepared statement. Error: " + e.getMessage());
            throw new KNYDatabaseException(
                    2003,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "An error occurred while executing a SQL transaction with rollback on error enabled",
                            e.getMessage()),
                    e);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning(String.format("%s: %s",
                    "An error occurred while executing a SQL transaction with no rollback on error enabled",
                    Integer.valueOf(2002)) + " "
                    + e.toString());
        }
    }

    /**
     * Always passes throwExceptions as true, so any failure rolls back the insert and throws 2003.
     * On success it returns the inserted row ID. Its timing is logged under the same label as
     * executePreparedStatements.
     */
    @Override
    public long executeSingleInsertStatement(KNYPreparedStatement knyPreparedStatement)
            throws KNYDatabaseException {

        long numOfRows = -1;
        // get current time
        long executeUpdateStartTime = System.currentTimeMillis();

        // start transaction
        sqliteDatabase.beginTransaction();
        try {
            numOfRows = executeInsertPreparedStatement(knyPreparedStatement, true);
            // mark transaction as success.
            sqliteDatabase.setTransactionSuccessful();

            KNYLoggerUtility.getSharedInstance()
                    .logPerformance(
                            String.format("%s %s",
                                    "KSDbPerf executePreparedStatements",
                                    KNYPerformanceUtils
                                            .getElapsedTimeSince(executeUpdateStartTime)));
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
        return numOfRows;
    }

    /**
     * With no where arguments, the varargs call passes an empty String array to rawQuery.
     */
    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException {
        return executeRawQuery(sqliteDatabase, query);
    }

    /**
     * The where arguments are bound as strings to the ? placeholders, in order.
     */
    @Override
    public List<HashMap<String, Object>> executeSelectPreparedStatements(String query,
            String... whereArgs) throws KNYDatabaseException {
        return executeRawQuery(sqliteDatabase, query, whereArgs);
    }

    /**
     * The name is bound as a parameter rather than concatenated into the SQL. Any sqlite_master
     * row whose tbl_name equals tableName counts as found, so a view with that name also returns
     * true. A SQLiteException becomes error 2000.
     */
    public boolean isTableFound(String tableName) throws KNYDatabaseException {

        Cursor cursor = null;
        try {
            String sqlQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            cursor = sqliteDatabase.rawQuery(sqlQuery, new String[] {tableName});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::"
                    + e.getMessage());
            throw new KNYDatabaseException(2000,
                    "SDKCommonsDomain", "Cannot find " + tableName + " table::", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads the whole result into memory before returning. An empty result makes moveToFirst fail
     * and isAfterLast true, so an empty list is returned. A SQLiteException becomes error 2001.
     */
    private static List<HashMap<String, Object>> executeRawQuery(SQLiteDatabase sqliteDatabase,
            String sql, String... whereArgs) throws KNYDatabaseException {

        List<HashMap<String, Object>> resultList = new ArrayList<>(32);
        Cursor c = null;

        try {
            KNYLoggerUtility.getSharedInstance().logDebug(
                    String.format("Executing raw select query: %s, with arguments: %s", sql,
                            whereArgs == null ? "" : Arrays.toString(whereArgs)));
            c = sqliteDatabase.rawQuery(sql, whereArgs);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The names are fetched from the cursor for every row. When two result columns
                // share a name, the row map holds a single entry for that name.
                String[] columnNames = c.getColumnNames();
                HashMap<String, Object> row = new HashMap<>(32);

                for (String columnName : columnNames) {
                    int columnIndex = c.getColumnIndex(columnName);
                    int dataTypeValue = c.getType(columnIndex);

                    switch (dataTypeValue) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            // Integer columns are read with getLong; values that fit in an int
                            // are stored as Integer, larger ones as Long.
                            long longValue = c.getLong(columnIndex);
                            if (longValue == (int) longValue) {
                                row.put(columnName, (int) longValue);
                            } else {
                                row.put(columnName, longValue);
                            }
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(columnName, c.getString(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(columnName, c.getDouble(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            // Blob bytes are decoded into a String using the platform default
                            // charset.
                            row.put(columnName, new String(c.getBlob(columnIndex)));
                            break;
                        default:
                            // Any other type, including NULL, is read as a string
                            row.put(columnName, c.getString(columnIndex));
                            break;
                    }
                }
                // Rows keep the cursor's order, so any ORDER BY in the query is preserved in the
                // list.
                resultList.add(row);
                c.moveToNext();
            }
            c.close();

        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance()
                    .logDebug("Failed to executeRawQuery. Error: " + e.getMessage());
            throw new KNYDatabaseException(2001,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "An error occurred while executing select query",
                            e.getMessage()),
                    e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return resultList;
    }
}
