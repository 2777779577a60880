package com.wellato.binarydatamanager.util;

import android.content.Context;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every operation re-initializes the shared static db for dbName before building its statement, so
 * the handle in use is the one opened by the latest initDatabase call. Key/value maps become
 * ordered pairs bound as TEXT.
 */
public class DatabaseHelper {

	private static KNYDatabaseAPI db;

	/**
	 * Unlike the other operations, a database failure here is rethrown as BinaryDataException 7001
	 * instead of being reported through the return value.
	 */
	public static List<HashMap<String, Object>> queryRecords(Context context, String dbName, String tableName,
			List<String> selectColumns, HashMap<String, String> whereClausePks) throws BinaryDataException {

		try {
			initDatabase(context, dbName);
			KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
			List<LinkedHashMap<String, Object>> whereClause = CommonUtils.convertToOrderedKeyValuePair(whereClausePks);

			KNYPreparedStatement selectPreparedStatement = preparedStatementBuilder
					.addProjectionColumns(selectColumns).addWhereConditionMap(whereClause).build();
			return db.executeSelectPreparedStatement(selectPreparedStatement);
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("Exception in fetching records from DB : " + e);
			throw new BinaryDataException(7001,
					"Binary operation failed due to SQL query ", e, null);
		}
	}
	
	public static void initDatabase(Context context, String dbName) throws KNYDatabaseException{
		db = KNYDatabaseAPI.initializeDatabase(context, dbName, null);
	}
	
	/**
	 * Returns true once the statement has run and false on a database failure. Nothing is thrown
	 * to the caller.
	 */
	public static boolean deleteRecords(Context context, String dbName, String tableName, HashMap<String, String> pair) {
		try {
			initDatabase(context, dbName);
			KNYPreparedStatement deletePreparedStatement = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
							.addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePair(pair)).build();
			db.executePreparedStatement(deletePreparedStatement);
			BinaryLogger.logDebug("Records deleted Successfully.");
			return true;
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("execute Delete Failed : " + e);
		}
		return false;
	}

	/**
	 * Update and where pairs are converted separately. Returns false instead of throwing when the
	 * database call fails.
	 */
	public static boolean updateRecords(Context context, String dbName, String tableName,
			HashMap<String, String> updateClausePks, HashMap<String, String> whereClausePks) {
		try {
			initDatabase(context, dbName);
			KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
			List<LinkedHashMap<String, Object>> updateClause = CommonUtils.convertToOrderedKeyValuePair(updateClausePks);
			List<LinkedHashMap<String, Object>> whereClause = CommonUtils.convertToOrderedKeyValuePair(whereClausePks);
			KNYPreparedStatement updatePreparedStatement = preparedStatementBuilder
					.addUpdateColumnsMap(updateClause).addWhereConditionMap(whereClause).build();
			BinaryLogger.logDebug("SQLiteUtil.executeUpdateStatement.. updating " + tableName 
					+ " and values " + updateClause.toString() + " for where " + whereClause.toString());
			db.executePreparedStatement(updatePreparedStatement);
			BinaryLogger.logDebug("Records Updated Successfully.");
			return true;
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("execute Update Failed : " + e);
		}
		return false;
	}

	/**
	 * Returns -1 when the insert fails, otherwise the id from executeSingleInsertStatement.
	 */
	public static long insertRecord(Context context, String dbName, String tableName,
			HashMap<String, String> insertClausePks) {
		long insertId = -1;
		try {
			initDatabase(context, dbName);
			KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
			List<LinkedHashMap<String, Object>> insertClause = CommonUtils.convertToOrderedKeyValuePair(insertClausePks);
			KNYPreparedStatement insertPreparedStatement = preparedStatementBuilder.addInsertValuesMap(insertClause)
					.build();
			BinaryLogger.logDebug("SQLiteUtil.executeInsertStatement.. inserting into " + tableName +
					" and values " + insertClausePks.toString());
			insertId = db.executeSingleInsertStatement(insertPreparedStatement);
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("execute Insert Failed : " + e);
		}
		return insertId;
	}
}
