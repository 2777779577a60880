package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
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

/**
 * Opens a database at schema version 1 with empty onCreate and onUpgrade, so tables come only from
 * the queries callers run; each getDBInstance call builds a new helper rather than reusing one.
 */
public class SQLiteAndroidDatabaseHelper extends SQLiteOpenHelper implements DatabaseExecutor {

	/**
	 * Creates the helper for the given database
	 * @param context - context of the application
	 * @param dbName - name of the database
	 */
	private SQLiteAndroidDatabaseHelper(Context context, String dbName) {
		// A null factory uses the default cursor factory; the version stays 1, so onUpgrade is
		// never reached until this number rises.
		super(context, dbName, null, 1);
	}

	/**
	 * Method Insert the prepared statement to the database.
	 * @param knyPreparedStatement - prepared statement containing the insert query and the values to be inserted
	 * @param writableDatabase - database object to be executed on
	 * @param isToRollbackOnError - whether a failure is rethrown so that the transaction is rolled back
	 * @throws KNYDatabaseException
	 */
	private long insertPreparedStatement(KNYPreparedStatement knyPreparedStatement, SQLiteDatabase writableDatabase, boolean isToRollbackOnError) throws KNYDatabaseException {
		long rowID = -1;
		// Pre compiles a SQL statement into a reusable object
		try {
			String query = knyPreparedStatement.getQuery();
			// Assumes every statement is a KNYCUDPreparedStatement; any other type throws
			// ClassCastException, which the catch below turns into a rethrow or a logged warning.
			ArrayList<Pair<KNYSQLType, Object>> valuesWithType = ((KNYCUDPreparedStatement) knyPreparedStatement).getValuesWithType();
			// With a null value list nothing runs and -1 is returned as if no row were inserted.
			if (valuesWithType != null){
				SQLiteStatement sqLiteStatement = bindStatement(writableDatabase, query, valuesWithType);
				// Executes an SQL INSERT and returns the row ID of the inserted row
				rowID = sqLiteStatement.executeInsert();
			}
		} catch (Exception e) {
			// When the caller does not ask for rollback the failure is only logged and -1 comes
			// back.
			this.handleFailure(isToRollbackOnError, e);
		}
		return rowID;
	}

	/**
	 * Method compiles the passed query and binds the values to it.
	 * @param writableDatabase - database object to be executed on
	 * @param query - query to be compiled
	 * @param valuesWithType - array of values to be replaced in a precompiled statement
	 * @return the compiled statement with bound values
	 */
	private SQLiteStatement bindStatement(SQLiteDatabase writableDatabase, String query, ArrayList<Pair<KNYSQLType, Object>> valuesWithType) {
		SQLiteStatement sqLiteStatement = writableDatabase.compileStatement(query);
		KNYLoggerUtility.getSharedInstance().logDebug("Compiling SQL query to prepared statement: " + sqLiteStatement.toString());
		// SQLite parameter indexes start at 1, so index i binds list element i - 1; for a list of
		// three values, slots 1, 2 and 3 are bound.
		for (int i=1; i<=valuesWithType.size(); i++) {
			Pair<KNYSQLType, Object> value = valuesWithType.get(i - 1);
			// A null entry ends binding, so it and every later parameter stay unbound and SQLite
			// treats them as NULL.
			if (value == null)
				break;
			KNYSQLType knySQLType = value.first;
			switch (knySQLType) {
				case SQLTEXT:
					sqLiteStatement.bindString(i, String.valueOf(value.second));
					break;
				case SQLINT:
					// The value goes through its string form and Long.valueOf, so text such as
					// "1.5" throws NumberFormatException instead of binding.
					sqLiteStatement.bindLong(i, Long.valueOf(String.valueOf(value.second)));
					break;
				case SQLREAL:
					sqLiteStatement.bindDouble(i, Double.valueOf(String.valueOf(value.second)));
					break;
				case SQLBLOB:
					// A byte[] value is bound as it is; other values are bound as the bytes of
					// their string form in the platform default charset.
					if (value.second instanceof byte[])
						sqLiteStatement.bindBlob(i, (byte[]) value.second);
					else
						sqLiteStatement.bindBlob(i, String.valueOf(value.second).getBytes());
					break;
				default:
					sqLiteStatement.bindNull(i);
					KNYLoggerUtility.getSharedInstance().logDebug("KNYSQLType: " + knySQLType.toString());
					break;
			}
		}
		return sqLiteStatement;
	}

	private static DatabaseExecutor createInstance(Context context, String dbName) throws KNYDatabaseException {
		KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteAndroidDatabaseHelper...");
		// A null or empty name gives an in-memory database, which is lost when the helper closes.
		if (KNYCommonUtility.isNullOrEmptyString(dbName))
			KNYLoggerUtility.getSharedInstance().logDebug("DB is created in memory.");
		else
			KNYLoggerUtility.getSharedInstance().logDebug("DBPath: " +  context.getDatabasePath(dbName).getAbsolutePath());
		SQLiteAndroidDatabaseHelper sqLiteAndroidDatabaseHelper =  new SQLiteAndroidDatabaseHelper(context, dbName);

		//Disables write ahead logging on emulators running API 28 and above.
		if (Build.VERSION.SDK_INT >= 28 && Build.PRODUCT.matches(".*_?sdk_?.*")) {
			KNYLoggerUtility.getSharedInstance().logDebug("Enabling Write Ahead Logging for emulators \"above API 28.");
			sqLiteAndroidDatabaseHelper.setWriteAheadLoggingEnabled(false);
		}

		//Sets the maximum size of the prepared-statement cache for each database connection.
		final int cacheSize = 100;
		// Opening the writable database here creates or opens the file at once, so open failures
		// surface from getDBInstance rather than from the first query.
		sqLiteAndroidDatabaseHelper.getWritableDatabase().setMaxSqlCacheSize(cacheSize);
		KNYLoggerUtility.getSharedInstance().logDebug("Enabling cached statements with size: " + cacheSize);
		return sqLiteAndroidDatabaseHelper;
	}

	/**
	 * Executes a raw select sql query into the database
	 * @param dbHelper - object containing database details
	 * @param rawQuery - select sql query to be executed
	 * @param args - args for Prepared Statement
	 * @return List of rows, each a map of column name to value
	 * @throws KNYDatabaseException - if query execution fails
	 */
	private static List<HashMap<String, Object>> rawSelectQuery(SQLiteAndroidDatabaseHelper dbHelper, String rawQuery, String... args) throws KNYDatabaseException {
		List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>(32);
		Cursor cursor = null;
		try {
			KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: " + rawQuery + ", with arguments: " + (args != null ? Arrays.toString(args) : ""));
			cursor = dbHelper.getReadableDatabase().rawQuery(rawQuery, args);
			// An empty result leaves the cursor after last at once, so an empty list is returned.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>(32);
				for (String columnName : cursor.getColumnNames()) {
					Object object = null;
					int index = cursor.getColumnIndex(columnName);
					switch (cursor.getType(index)) {
						case Cursor.FIELD_TYPE_BLOB:
							// Blob columns come back as Strings decoded with the default charset,
							// mirroring how bindStatement stores them.
							object = new String(cursor.getBlob(index));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							object = cursor.getDouble(index);
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							// Values that fit in an int come back as Integer; larger ones come
							// back as Long.
							long longValue = cursor.getLong(index);
							if (longValue == (int) longValue)
								object = (int) longValue;
							else
								object = longValue;
							break;
						default:
							// NULL columns also land here; getString returns null for them, so the
							// key is present with a null value.
							object = cursor.getString(index);
							break;
					}
					map.put(columnName, object);
				}
				result.add(map);
			}
			cursor.close();
		} catch (SQLiteException sqLiteException) {
			KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeRawQuery. Error: " + sqLiteException.getMessage());
			throw new KNYDatabaseException(2001, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while executing select query", sqLiteException.getMessage()), sqLiteException);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Handles error returned from failure on transaction.
	 * Either rethrows the error or just logs it.
	 * @param isToRollbackOnError - whether transaction needs to be rolled back or not
	 * @param e - exception returned from saving statement
	 * @throws KNYDatabaseException - saving error is re-thrown to client
	 */
	private void handleFailure(boolean isToRollbackOnError, Exception e) throws KNYDatabaseException {
		// Rethrowing lets the caller's try/finally end the transaction without
		// setTransactionSuccessful, which rolls back every earlier statement.
		if (isToRollbackOnError) {
			KNYLoggerUtility.getSharedInstance().logError("Failed to execute prepared statement. Error: " + e.getMessage());
			// previous changes of transaction need to be rolled back
			throw new KNYDatabaseException(2003,
					"SDKCommonsDomain",
					String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()),
					e);
		} else
			KNYLoggerUtility.getSharedInstance().logWarning(String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled",  2002) +  " " + e.toString());
	}

	/**
	 * Method Executes the prepared statement in the database.
	 * @param knyPreparedStatement - prepared statement containing the query and the values to be inserted
	 * @param writableDatabase - database object to be executed on
	 * @param isToRollbackOnError - whether a failure is rethrown so that the transaction is rolled back
	 * @throws KNYDatabaseException
	 */
	private void executePreparedStatement(KNYPreparedStatement knyPreparedStatement, SQLiteDatabase writableDatabase, boolean isToRollbackOnError) throws KNYDatabaseException {
		// Pre compiles a SQL statement into a reusable object
		try {
			String query = knyPreparedStatement.getQuery();
			ArrayList<Pair<KNYSQLType, Object>> valuesWithType = ((KNYCUDPreparedStatement) knyPreparedStatement).getValuesWithType();
			if (valuesWithType != null){
				bindStatement(writableDatabase, query, valuesWithType).execute();
			}
		} catch (Exception e) {
			this.handleFailure(isToRollbackOnError, e);
		}
	}

	/**
	 * Returns an instance of DatabaseHelper
	 * @param context - context of the application
	 * @param dbName - name of the database
	 * @return DatabaseExecutor - a new helper instance
	 * @throws KNYDatabaseException - on account of failure
	 */
	public static DatabaseExecutor getDBInstance(Context context, String dbName) throws KNYDatabaseException {
		// Only creation is serialised; the returned instances are not shared between calls.
		synchronized (SQLiteAndroidDatabaseHelper.class) {
			return createInstance(context, dbName);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// do nothing
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}

	@Override
	public void executePreparedStatements(List<KNYPreparedStatement> preparedStatements, boolean isTransaction) throws KNYDatabaseException {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		long timeStamp = System.currentTimeMillis();
		// All statements run in one transaction even when failures are only logged; then the
		// successful ones are committed together.
		writableDatabase.beginTransaction();
		try {
			// A null list still opens and ends a transaction, but it is never marked successful,
			// so nothing is committed.
			if (preparedStatements != null) {
				for (int i = 0, size = preparedStatements.size(); i < size; i++) {
					KNYPreparedStatement preparedStatement = preparedStatements.get(i);
					executePreparedStatement(preparedStatement, writableDatabase, isTransaction);
				}
				writableDatabase.setTransactionSuccessful();
				KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + KNYPerformanceUtils.getElapsedTimeSince(timeStamp));
			}
		} finally {
			// endTransaction runs on every path; without setTransactionSuccessful before it, the
			// whole batch rolls back.
			writableDatabase.endTransaction();
		}
	}

	@Override
	public void executeQueries(List<String> queries, boolean isTransaction) throws KNYDatabaseException {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		try {
			KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + queries);
			long timeStamp = System.currentTimeMillis();
			writableDatabase.beginTransaction();
			// A null queries list throws NullPointerException here, and the finally block then
			// rolls back.
			for (int i = 0, size = queries.size(); i < size; i++) {
				String query = queries.get(i);
				try {
					// Executes a sql query
					writableDatabase.execSQL(query);
				} catch (SQLiteException e) {
					// Only SQLiteException is caught per query; other runtime failures leave the
					// loop and roll back the batch whatever isTransaction says.
					if (isTransaction) {
						KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeQuery in executeQueries " + e.getMessage());
						throw new KNYDatabaseException(2003, "SDKCommonsDomain",
								String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()),
								e);
					}
					KNYLoggerUtility.getSharedInstance().logWarning(String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", 2002) + " " + e.toString());
				}
			}
			writableDatabase.setTransactionSuccessful();
			KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executeQueries " + KNYPerformanceUtils.getElapsedTimeSince(timeStamp));
		} finally {
			// getWritableDatabase either returns a database or throws before the try, so this
			// check always passes.
			if (writableDatabase != null) {
				writableDatabase.endTransaction();
			}
		}
	}

	@Override
	public List<HashMap<String, Object>> executeSelectPreparedStatements(String selectSQL, String... queryInputs) throws KNYDatabaseException {
		return rawSelectQuery(this, selectSQL, queryInputs);
	}

	@Override
	public List<HashMap<String, Object>> executeSelectQuery(String selectQuery) throws KNYDatabaseException {
		return rawSelectQuery(this, selectQuery);
	}

	@Override
	public long executeSingleInsertStatement(KNYPreparedStatement knyPreparedStatement) throws KNYDatabaseException {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		long timeStamp = System.currentTimeMillis();
		long rowID = -1;
		writableDatabase.beginTransaction();
		try {
			if (knyPreparedStatement != null) {
				// Rollback on error is always requested here, so a failed insert throws rather
				// than committing and returning -1.
				rowID = insertPreparedStatement(knyPreparedStatement, writableDatabase, true);
				writableDatabase.setTransactionSuccessful();
				KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + KNYPerformanceUtils.getElapsedTimeSince(timeStamp));
			}
		} finally {
			writableDatabase.endTransaction();
		}
		// Returns -1 for a null statement or one with a null value list.
		return rowID;
	}

	/**
	 * Method checks whether the table passed exists in the database or not
	 * @param tableName - Name of the table whose existence needs to checked in the database
	 * @return true is table exists in the database else false
	 */
	public boolean isTableFound(String tableName) throws KNYDatabaseException {
		Cursor cursor = null;
		boolean result = true;
		try {
			//SQL query to check the table exists in the database or not
			String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
			SQLiteDatabase db = getReadableDatabase();
			// String.valueOf turns a null name into the text "null", so the lookup then searches
			// for a table with that name.
			cursor = db.rawQuery(query, new String[]{String.valueOf(tableName)});

			// rawQuery does not return null for a SELECT, so in practice the row count alone
			// decides the result.
			if (cursor == null) {
				result = false;
			} else if (cursor.getCount() <= 0) {
				result = false;
				cursor.close();
			} else {
				cursor.close();
			}
		} catch (SQLiteException sqLiteException) {
			KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::" + sqLiteException.getMessage());
			throw new KNYDatabaseException(2000, "SDKCommonsDomain", "Cannot find " + tableName + " table::", sqLiteException);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
}
