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
 * Wraps one SQLCipher database opened through SQLiteOpenHelper and runs every statement, query and
 * select against that single handle; each call to getInstance builds a new helper and opens the
 * database again.
 */
public class CipherDatabaseHelper extends SQLiteOpenHelper implements DatabaseExecutor {
    private SQLiteDatabase database;

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    private CipherDatabaseHelper(Context context, String databasePath) {
        // The factory passes null and version 1, so onCreate and onUpgrade run with empty bodies
        // and the schema is left entirely to the queries callers execute.
        super(context, databasePath, null, 1);
    }

    /**
     * Creates an instance of SQLCipherDatabaseHelper
     *
     * @param context            application context
     * @param nameOfDB           name of the database; an empty name creates an in-memory database
     * @param databaseEncryptKey encryption key of the database
     * @return instance of SQLCipherDatabaseHelper
     * @throws KNYDatabaseException if SQlitecipher failed to create an instance
     */
    private static DatabaseExecutor createHelper(Context context, String nameOfDB,
                                                 String databaseEncryptKey) throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug(
                "Instantiating SQLiteCipherDatabaseHelper...");
        CipherDatabaseHelper helper;
        try {
            // Building the helper is kept apart from opening it, so a failure here surfaces as
            // code 2000 and an open failure as code 2006.
            helper = new CipherDatabaseHelper(context, nameOfDB);
        }
        catch (RuntimeException e) {
            throw new KNYDatabaseException(2000,
                    "SDKCommonsDomain",
                    "Error in initializing SQLiteCipherDatabaseHelper..", e);
        }

        // A null or empty name gives an in-memory database, and the caller's key is replaced with
        // an empty one so the in-memory store is opened without it.
        if (KNYCommonUtility.isNullOrEmptyString(nameOfDB)) {
            KNYLoggerUtility.getSharedInstance().logWarning(
                    "DB is created in memory.defaulting connection options.");
            databaseEncryptKey = "";
        }
        else {
            KNYLoggerUtility.getSharedInstance().logDebug(
                    "DBPath: " + context.getDatabasePath(nameOfDB).getAbsolutePath());
        }
        // The native libraries are loaded inside this call before the database is touched; every
        // open pays that cost again.
        openWritableDatabase(helper, databaseEncryptKey, context);

        return helper;
    }

    /**
     * Loads the native SQLCipher libraries
     *
     * @param context application context
     * @throws KNYDatabaseException Error in loading the libraries
     */
    private static void loadLibraries(Context context) throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Loading the SQL Cipher libraries..");
        // Build.CPU_ABI is read once; when it is null the extra crypto library is skipped and only
        // SQLCipher's own libraries are loaded.
        String deviceCpuAbi = Build.CPU_ABI;
        try {
            if (deviceCpuAbi != null) {
                // These four ABIs load the extra crypto library before loadLibs, so it is already
                // in the process when SQLCipher's own libraries load.
                if (deviceCpuAbi.equals("armeabi") || deviceCpuAbi.equals("armeabi-v7a") ||
                        deviceCpuAbi.equals("arm64-v8a") ||
                        deviceCpuAbi.equals("x86")) {
                    KNYLoggerUtility.getSharedInstance().logDebug(
                            "The CPU config of the device is ARM or x86");
                    /*If the CPU config is an ARM or x86 ABI*/
                    System.loadLibrary("crypto_1_0_0");
                }
                else if (deviceCpuAbi.equals("x86_64")) {
                    KNYLoggerUtility.getSharedInstance().logDebug(
                            "The CPU config of the device is x86_64," +
                                    " not bundling FIPS complaint library");
                }
                else {
                    // Any other ABI fails with code 2007 before loadLibs is tried.
                    throw new KNYDatabaseException(2007,
                            "SDKCommonsDomain",
                            "Failed to load the SQLCipher libraries");
                }
            }

            SQLiteDatabase.loadLibs(context);
        }
        catch (RuntimeException e) {
            throw new KNYDatabaseException(2007,
                    "SDKCommonsDomain",
                    String.format("%s: %s", "Failed to load the SQLCipher libraries", e.getMessage
                            ()), e);
        }
    }

    /**
     * Util method to open a SQLCipher database for writing
     *
     * @param helper             helper whose database is opened
     * @param databaseEncryptKey encryption key of the database
     * @param context            application context
     * @throws KNYDatabaseException if the database cannot be opened or created
     */
    private static void openWritableDatabase(CipherDatabaseHelper helper,
                                             String databaseEncryptKey, Context context) throws
            KNYDatabaseException {
        CipherDatabaseHelper.loadLibraries(context);
        try {
            // The open is where a wrong key shows up, which is why the fatal log asks for a valid
            // key.
            helper.database = helper.getWritableDatabase(databaseEncryptKey);
        }
        catch (RuntimeException e) {
            KNYLoggerUtility.getSharedInstance().logFatal("Failed to open or create " +
                    "database. Please provide a valid encryption key");
            throw new KNYDatabaseException(2006,
                    "SDKCommonsDomain",
                    String.format("%s: %s", "Failed to open or create database", e.getMessage()), e);
        }
    }

    /**
     * opens a database with a passed database name and encryption key. An in-memory database
     * with an empty encryption key is opened when no database name is given.
     *
     * @return an instance of {@link DatabaseExecutor}
     * @throws KNYDatabaseException if a database cannot be opened
     */
    private static DatabaseExecutor openHelper(Context context, String databasePath,
                                               String rawDatabaseEncryptKey) throws
            KNYDatabaseException {
        return CipherDatabaseHelper.createHelper(context,
                databasePath, rawDatabaseEncryptKey);
    }

    /**
     * Get instance of database class
     *
     * @return the database implementation
     */
    public static DatabaseExecutor getInstance(Context context,
                                               String databasePath,
                                               String rawDatabaseEncryptKey) throws
            KNYDatabaseException {
        DatabaseExecutor dbHelper;
        // The lock on the class makes concurrent calls open one at a time; it does not make them
        // share an instance.
        synchronized (CipherDatabaseHelper.class) {
            dbHelper = CipherDatabaseHelper.openHelper(context,
                    databasePath, rawDatabaseEncryptKey);
        }
        return dbHelper;
    }

    /**
     * Inserts preparedStatements into the table
     *
     * @param preparedStatements the preparedStatements to be inserted
     * @param rollbackOnError    whether to rollback on encountering any error during db execution
     * @throws KNYDatabaseException If preparedStatements not bounded or if error during execution
     */
    @Override
    public void executePreparedStatements(List<KNYPreparedStatement> preparedStatements,
                                          boolean rollbackOnError) throws
            KNYDatabaseException {
        long startTime = System.currentTimeMillis();
        database.beginTransaction();
        try {
            // A null list commits nothing, and endTransaction then rolls back the empty
            // transaction.
            if (preparedStatements != null) {
                int size = preparedStatements.size();
                for (int i = 0; i < size; i++) {
                    KNYPreparedStatement statement = preparedStatements.get(i);
                    // With rollbackOnError false, a failed statement is only logged, the loop goes
                    // on and the transaction is still committed with whatever succeeded.
                    executeStatement(statement, rollbackOnError);
                }
                // Reached only if no statement threw; an exception skips it, so the finally block
                // rolls everything back.
                database.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().logPerformance(
                        "KSDbPerf executePreparedStatements " + KNYPerformanceUtils.getElapsedTimeSince(
                                (startTime)));
            }
        }
        finally {
            //End transaction
            if (database != null) {
                database.endTransaction();
            }
        }
    }


    /**
     * Execute create, delete, insert, update, truncate, etc statements given as string to get
     * change database schema and perform joins.
     *
     * @param queries         Array of SQL commands in the form of a string.
     * @param rollbackOnError Boolean value to indicate whether or not to rollback while a
     *                        transaction execution.
     */
    @Override
    public void executeQueries(List<String> queries, boolean rollbackOnError) throws
            KNYDatabaseException {
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + queries);
            long startTime = System.currentTimeMillis();
            // Everything before this line is outside the transaction, yet the finally block still
            // calls endTransaction, so a null list fails at the size call after the transaction
            // has begun.
            database.beginTransaction();
            int size = queries.size();
            for (int i = 0; i < size; i++) {
                String query = queries.get(i);
                try {
                    database.execSQL(query);
                }
                catch (SQLiteException e) {
                    // With rollbackOnError set, the first failing query aborts the loop and the
                    // whole batch is undone; without it the failure is logged as 2002 and the next
                    // query runs.
                    if (rollbackOnError) {
                        KNYLoggerUtility.getSharedInstance().logDebug(
                                "Failed to executeQuery in executeQueries "
                                        + e.getMessage());
                        throw new KNYDatabaseException(
                                2003,
                                "SDKCommonsDomain",
                                String.format("%s: %s",
                                        "An error occurred while executing a SQL transaction with" +
                                                " rollback on error enabled", e.getMessage()), e);
                    }
                    KNYLoggerUtility.getSharedInstance().logWarning(
                            "An error occurred while executing a SQL transaction with" +
                                    " no rollback on error enabled " + 2002 + " " +
                                    e.toString());
                }
            }
            database.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().logPerformance(
                    "KSDbPerf executeQueries " + KNYPerformanceUtils.getElapsedTimeSince(
                            (startTime)));
        }
        finally {
            //End transaction
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Execute a SELECT query of which the returned result can be bound to a {@link List<HashMap>}
     * given the raw query and the values to replace the wildcard characters with
     *
     * @param rawQuery The SQL SELECT query to be executed. Please use '?' wildcard characters in
     *                 the query string wherever dynamic values need to be replaced
     * @param values   The values to be replaced while executing the query.
     * @return The selected columns are populated as key-value pairs in the hashmap. Column name
     * is the key associated with the column.
     * @throws KNYDatabaseException if an error occurs during SQL execution
     */
    @Override
    public List<HashMap<String, Object>> executeSelectPreparedStatements(String rawQuery,
                                                                         String... values) throws
            KNYDatabaseException {
        return selectRows(database, rawQuery, values);
    }


    /**
     * Executes a SQL select statement.
     *
     * @param rawQuery SQL select statement to be executed
     * @return Result of the SQL select statement. The user has to know the column names
     * of selected columns in order to retrieve the data.
     */
    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String rawQuery)
            throws KNYDatabaseException {
        return selectRows(database, rawQuery);
    }

    /**
     * Inserts a single prepared statement into the table within a transaction
     *
     * @param preparedStatement the prepared statement to be inserted
     * @return row id of the inserted row, or -1 if there were no values to bind
     * @throws KNYDatabaseException if an error occurs during execution
     */
    @Override
    public long executeSingleInsertStatement(KNYPreparedStatement preparedStatement)
            throws KNYDatabaseException {
        long startTime = System.currentTimeMillis();
        database.beginTransaction();
        try {
            // Passing true means any bind or insert error throws and the insert is rolled back
            // rather than logged.
            long returnValue = insertStatement(preparedStatement, true);
            database.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().logPerformance(
                    "KSDbPerf executePreparedStatements " + KNYPerformanceUtils.getElapsedTimeSince(
                            (startTime)));
            return returnValue;
        }
        finally {
            //End transaction
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Binds and executes an insert prepared statement
     *
     * @param preparedStatement the prepared statement to be inserted
     * @param rollbackOnError   whether an error is thrown instead of only logged
     * @return row id of the inserted row, or -1 if nothing was inserted
     * @throws KNYDatabaseException if an error occurs and rollbackOnError is set
     */
    private long insertStatement(KNYPreparedStatement preparedStatement,
                                 boolean rollbackOnError) throws
            KNYDatabaseException {
        try {
            String query = preparedStatement.getQuery();
            ArrayList<Pair<KNYSQLType, Object>> bindValues =
                    ((KNYCUDPreparedStatement) preparedStatement).getValuesWithType();
            // When the statement has no bind values nothing is executed and -1 is returned.
            if (bindValues != null) {
                SQLiteStatement statement = bindStatement(bindValues, query);
                // The compiled statement is not closed after executing.
                return statement.executeInsert();
            }
        }
        catch (Exception e) {
            handleError(rollbackOnError, e);
        }
        return -1;
    }

    /**
     * Binds and executes a prepared statement
     *
     * @param preparedStatement the prepared statement to be executed
     * @param rollbackOnError   whether an error is thrown instead of only logged
     * @throws KNYDatabaseException if an error occurs and rollbackOnError is set
     */
    private void executeStatement(KNYPreparedStatement preparedStatement, boolean rollbackOnError
    ) throws KNYDatabaseException {
        try {
            String query = preparedStatement.getQuery();
            ArrayList<Pair<KNYSQLType, Object>> bindValues =
                    ((KNYCUDPreparedStatement) preparedStatement).getValuesWithType();
            if (bindValues != null) {
                SQLiteStatement statement = bindStatement(bindValues, query);
                statement.execute();
            }
        }
        catch (Exception e) {
            handleError(rollbackOnError, e);
        }
    }

    /**
     * Executes query using the raw SQL statements using {@link SQLiteStatement}
     *
     * @param bindValues bind values for the SQL statement
     * @param query      query to be executed
     * @return SQLiteStatement with bind values
     */
    private SQLiteStatement bindStatement(ArrayList<Pair<KNYSQLType, Object>> bindValues,
                                          String query) {
        SQLiteStatement statement = database.compileStatement(query);
        KNYLoggerUtility.getSharedInstance().logDebug(
                "Compiling SQL query to prepared statement: " +
                        query);
        int size = bindValues.size();
        int index = 1;
        // SQLite bind indexes start at 1, so index runs one ahead of i; for example the third pair
        // binds to parameter 3.
        for (int i = 0; i < size; i++, index++) {
            Pair<KNYSQLType, Object> bindValue = bindValues.get(i);
            // A null pair stops binding, leaving later placeholders unbound.
            if (bindValue == null) {
                break;
            }
            // bindValue.first = SQLType; bindValue.second = value;
            KNYSQLType sqlType = bindValue.first;
            switch (sqlType) {
                case SQLTEXT:
                    statement.bindString(index, String.valueOf(bindValue.second));
                    break;
                case SQLINT:
                    // Numbers are passed through their text form; for example the value 7L becomes
                    // "7", then 7. A value outside long range, or one like "1.5", throws
                    // NumberFormatException.
                    long valueForInt = Long.valueOf(String.valueOf(bindValue.second));
                    statement.bindLong(index, valueForInt);
                    break;
                case SQLREAL:
                    double valueForReal = Double.valueOf(String.valueOf(bindValue.second));
                    statement.bindDouble(index, valueForReal);
                    break;
                case SQLBLOB:
                    // A byte[] value is bound as it is; other values are stored as the bytes of
                    // their string form in the platform default charset.
                    if (bindValue.second instanceof byte[]) {
                        statement.bindBlob(index, (byte[]) bindValue.second);
                    }
                    else {
                        statement.bindBlob(index, String.valueOf(bindValue.second).getBytes());
                    }
                    break;
                default:
                    // SQLDEFAULT and any other type bind NULL whatever the value is.
                    statement.bindNull(index);
                    KNYLoggerUtility.getSharedInstance().logDebug(
                            "KNYSQLType: " + sqlType.toString());
                    break;
            }
        }
        return statement;
    }

    /**
     * Binds resultSet obtained upon execution of a SQL query to given hashMap
     *
     * @param database Database handler
     * @param rawQuery Raw query to be executed
     * @param values   Values that are to be replaced for wild card characters of {@param query}
     * @return hashMap containing column names and the value corresponding to them.
     */
    private static List<HashMap<String, Object>> selectRows(SQLiteDatabase database, String rawQuery,
                                                            String... values) throws
            KNYDatabaseException {

        Cursor cursor = null;
        // Each row maps column name to value; duplicate column names in a join collapse to one
        // key, and the last one wins.
        final List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>(32);
        try {
            KNYLoggerUtility.getSharedInstance().logDebug(
                    "Executing raw select query: " +
                            rawQuery + ", with arguments: " +
                            (values != null ? Arrays.toString(values) : ""));
            cursor = database.rawQuery(rawQuery, values);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final HashMap<String, Object> row = new HashMap<String, Object>(32);
                String[] columnNames = cursor.getColumnNames();
                for (String columnName : columnNames) {
                    int index = cursor.getColumnIndex(columnName);
                    int type = cursor.getType(index);
                    switch (type) {
                        case Cursor.FIELD_TYPE_FLOAT: {
                            double value = cursor.getDouble(index);
                            row.put(columnName, value);
                            break;
                        }
                        case Cursor.FIELD_TYPE_INTEGER: {
                            // Integer columns are read with getLong; values within int range are
                            // returned as Integer, larger ones as Long.
                            long value = cursor.getLong(index);
                            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                                row.put(columnName, (int) value);
                            }
                            else {
                                row.put(columnName, value);
                            }
                            break;
                        }
                        // NULL columns also fall to the default case and are stored as null
                        // strings.
                        case Cursor.FIELD_TYPE_STRING:
                        default: {
                            String value = cursor.getString(index);
                            row.put(columnName, value);
                            break;
                        }
                        case Cursor.FIELD_TYPE_BLOB: {
                            byte[] blob = cursor.getBlob(index);
                            // Blobs are returned as strings built with the default charset, the
                            // mirror image of how they are bound.
                            String s = new String(blob);
                            row.put(columnName, s);
                            break;
                        }
                    }
                }
                result.add(row);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logDebug(
                    "Failed to executeRawQuery. Error: " + e.getMessage());
            throw new KNYDatabaseException(2001,
                    "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while executing select query", e.getMessage()), e);
        }
        finally {
            // Closing a second time after the close above has no further effect.
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Handles the exceptions thrown while binding
     *
     * @param rollbackOnError whether the error is thrown instead of only logged
     * @param e               the exception that occurred
     * @throws KNYDatabaseException if rollbackOnError is set
     */
    private void handleError(boolean rollbackOnError, Exception e) throws
            KNYDatabaseException {
        // Shared by the single and batch statement paths; throwing here is what makes the caller's
        // transaction roll back.
        if (rollbackOnError) {
            KNYLoggerUtility.getSharedInstance().logError(
                    "Failed to execute prepared statement. Error: " + e.getMessage());
            throw new KNYDatabaseException(
                    2003,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "An error occurred while executing a SQL transaction with" +
                                    " rollback on error enabled", e.getMessage()), e);
        }
        KNYLoggerUtility.getSharedInstance().logWarning(
                String.format("%s: %s",
                        "An error occurred while executing a SQL transaction with no rollback on error enabled",
                        2002) + " " +
                        e.toString());
    }
}
