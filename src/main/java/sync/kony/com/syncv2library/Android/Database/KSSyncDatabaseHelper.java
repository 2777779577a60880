/*
 * Keeps one shared KNYDatabaseAPI handle, set by initializeDatabase, and turns every
 * KNYDatabaseException from it into an OfflineObjectsException with the same code, domain and
 * message. Each object's data sits in three tables (main, original and history), whose names come
 * from SyncUtils.tableNameForType. The prepared statements built here clear, roll back or re-key
 * rows across those tables, and most of them are returned for callers to run as a batch or a
 * transaction. Rows read back as maps are turned into DataRecords, and their change type, hash sum
 * and replay sequence number are moved into record state. When an upload response is persisted,
 * the objects are ordered by their relationships, the records for each primary key are merged, and
 * the statements for each key run in their own transaction.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.application.SyncEngine;
import sync.kony.com.syncv2library.context.ContextManager;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.metadata.Relationship;
import sync.kony.com.syncv2library.network.DeltaContextUtils;
import sync.kony.com.syncv2library.network.SyncRecordMerger;
import sync.kony.com.syncv2library.network.SyncStatementFactory;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.operation.SQLQueryCreator;
import sync.kony.com.syncv2library.operation.SqlQueries;
import sync.kony.com.syncv2library.constants.RelationType;
import sync.kony.com.syncv2library.session.UploadCacheStatements;

/**
 * Every member is static, so all callers share the handle below; initializeDatabase (directly or
 * through dropAllTables) must run before any method that reaches databaseApi().
 */
public class KSSyncDatabaseHelper {

	/**
	 * Assigned only in initializeDatabase; it stays null until then, and every read goes through
	 * databaseApi(), which rejects the null case with error 2000.
	 */
	private static KNYDatabaseAPI databaseApi;
	private static final String className = "sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper";

	/**
	 * Runs the count query for tableName, filtered by whereClause, through executeSelectQuery2 and
	 * reads the "recordCount" column of the first row. The (int) cast unboxes an Object, so that
	 * column must hold an Integer; any other numeric type throws ClassCastException.
	 */
	public static int getRecordCount(String tableName, String whereClause)
			throws OfflineObjectsException {
		String query = SqlQueries.countRecordsQuery(tableName, whereClause);
		List<HashMap<String, Object>> records = executeSelectQuery2(query);
		// get(0) needs the count query to return at least one row; an empty result throws
		// IndexOutOfBoundsException.
		HashMap<String, Object> row = records.get(0);
		return (int) row.get("recordCount");
	}


	/**
	 * Writes the change type and hash sum into the map returned by record.asMap() before
	 * building an insert-or-replace on the original table.
	 */
	private static KNYPreparedStatement buildPersistRecordStatement(
			DataRecord record, Object changeType) throws OfflineObjectsException {
		HashMap<String, Object> objects = record.asMap();
		objects.put("konysyncchangetype", changeType);
		objects.put("konysynchashsum", record.getMetadata().getHashSum());
		// The column/value pairs are ordered using the metadata of the record's SDKObject; the
		// builder then produces an insert-or-replace on the original table, so the row written
		// carries the record's current values plus the two bookkeeping columns.
		ArrayList<LinkedHashMap<String, Object>> params = SyncUtils.convertToOrderedKeyValuePairs(objects, record.getSdkObject()
						.getMetadata());
		try {
			return KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(
							SyncUtils.tableNameForType(record.getSdkObject()
									.getMetadata().getTableName(), TableType.Original),
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace)
					.addInsertValuesMap(params).build();
		} catch (KNYDatabaseException dbException) {
			// The same error code, domain and message are kept, and the database exception is
			// attached as the cause; the other wrappers in this class convert errors the same way.
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
	}

	
	/**
	 * Builds a read statement with no where condition, so it selects every row of tableName;
	 * buildRollbackStatementsForObject uses it when no primary keys are supplied.
	 */
	private static KNYSelectPreparedStatement buildSelectAllStatement(String tableName)
			throws OfflineObjectsException {
		SyncLogger
				.getInstance()
				.info("buildPreparedStatementForFetchingAllRecordsInTable",
						"Building Prepared Statement for reading all records in table : "
								+ tableName);
		KNYSelectPreparedStatement selectStatement = null;
		try {
			selectStatement = (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
					.build();

		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
		return selectStatement;
	}

	

	
	/**
	 * Returns delete statements but does not run them. With empty params, all rows are removed
	 * from the object's main, original and history tables, and its delta context and upload cache
	 * entries are removed too (five statements). Otherwise params must hold an ObjectMetadata
	 * under "metadata" and a key map under "primaryKeys", and only matching rows are deleted from
	 * the three tables (three statements).
	 */
	public static ArrayList<KNYPreparedStatement> buildClearDataStatementsForObject(
			String objectName, Map<String, Object> params)
			throws OfflineObjectsException {
		SyncLogger
				.getInstance()
				.info(className
						+ " : buildPreparedStatementsToClearDataInObjects",
						"Building prepared statements to clear data in Object : "
								+ objectName);
		ArrayList<KNYPreparedStatement> preparedStatementArrayList = new ArrayList<>(
				32);
		ArrayList<LinkedHashMap<String, Object>> whereConditionList = null;
		try {

			// objectName is used directly as the main table name and as the base for the original
			// and history table names, so it must be the table name from the metadata.
			String originalTableName = SyncUtils.tableNameForType(objectName, TableType.Original);
			String historyTableName = SyncUtils.tableNameForType(objectName, TableType.History);

			boolean clearAll = SyncUtils.isEmptyMap(params);
			if (!clearAll) {
				ObjectMetadata metadata = (ObjectMetadata) params
						.get("metadata");
				// One where list is built and reused for all three tables, so each key column in
				// primaryKeys must exist in the main, original and history tables alike.
				whereConditionList = SyncUtils.convertToOrderedKeyValuePairs(
						(Map<String, Object>) params.get("primaryKeys"),
						metadata);
				String[] deleteTablesList = {objectName, originalTableName,
						historyTableName};
				for (String table : deleteTablesList) {
					KNYPreparedStatement deleteStatement = KNYPreparedStatementBuilderFactory
							.getPreparedStatementForTableName(table,
									KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
							.addWhereConditionMap(whereConditionList)
							.build();
					preparedStatementArrayList.add(deleteStatement);
				}
			} else {
				//clear all the records
				String[] deleteTablesList = {objectName, originalTableName,
						historyTableName};
				for (String table : deleteTablesList) {
					KNYPreparedStatement deleteStatement = KNYPreparedStatementBuilderFactory
							.getPreparedStatementForTableName(table,
									KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
							.build();
					preparedStatementArrayList.add(deleteStatement);
				}
				// Delta-context and upload-cache statements are added only in the clear-all
				// branch; a keyed clear leaves both untouched.
				preparedStatementArrayList.add(DeltaContextUtils.buildDeleteDeltaContextStatement(objectName));
				preparedStatementArrayList
						.add(UploadCacheStatements.buildDeleteByObjectName(objectName));
			}
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
		SyncLogger
				.getInstance()
				.info(className
						+ " : buildPreparedStatementsToClearDataInObject",
						"Building prepared statements to clear data in Object : "
								+ objectName + " is successful.");
		return preparedStatementArrayList;
	}

	
	/**
	 * Adds the same five statements per object as the clear-all branch above, in the order of the
	 * input list. For example, two names give ten statements: three table deletes, a delta-context
	 * delete and an upload-cache delete for the first name, then the same five for the second. An
	 * empty list returns an empty list.
	 */
	public static ArrayList<KNYPreparedStatement> buildClearDataStatementsForObjects(
			ArrayList<String> objectsNames) throws OfflineObjectsException {
		SyncLogger
				.getInstance()
				.info(className
						+ " : buildPreparedStatementsToClearDataInObjects",
						"Building prepared statements to clear data in Object : "
								+ objectsNames);
		ArrayList<KNYPreparedStatement> preparedStatementArrayList = new ArrayList<>(
				32);

		try {
			for (String objectName : objectsNames) {
				String originalTableName = SyncUtils.tableNameForType(objectName,
						TableType.Original);
				String historyTableName = SyncUtils.tableNameForType(objectName,
						TableType.History);

				String[] deleteTablesList = {objectName, originalTableName,
						historyTableName};
				for (String table : deleteTablesList) {
					KNYPreparedStatement deleteStatement = KNYPreparedStatementBuilderFactory
							.getPreparedStatementForTableName(table,
									KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
							.build();
					preparedStatementArrayList.add(deleteStatement);
				}
				preparedStatementArrayList.add(DeltaContextUtils.buildDeleteDeltaContextStatement(objectName));
				preparedStatementArrayList
						.add(UploadCacheStatements.buildDeleteByObjectName(objectName));
			}
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
		SyncLogger
				.getInstance()
				.info(className
						+ " : buildPreparedStatementsToClearDataInObjects",
						"Building prepared statements to clear data in Object : "
								+ objectsNames + " is successful.");
		return preparedStatementArrayList;
	}

	
	/**
	 * Empties each given object's records and refills them with history rows inside the batch
	 * window. It returns the same SDKObject instances it was given, now holding the loaded
	 * records. A database error on any object stops the loop, and objects already processed keep
	 * their new records.
	 */
	public static ArrayList<SDKObject> loadRecordsInSequenceRange(
			List<SDKObject> linkedObjectList, SyncBatchContext sequenceRange)
			throws OfflineObjectsException {
		ArrayList<SDKObject> responseSDKObjects = new ArrayList<>(32);
		for (SDKObject object : linkedObjectList) {
			object.removeAllRecords();
			String tableName = SqlQueries.getHistoryTableName(object.getMetadata(), TableType.History);
			QueryBuilder queryBuilder = null;
			try {
				queryBuilder = new QueryBuilder(QueryType.Select, tableName);
				// The window and the limit come from the batch context. For example,
				// getRsnOfPreviousBatch 10, getObjectServiceId 50 and getBatchSize 20 give
				// "replaysequencenumber > 10 and replaysequencenumber <= 50 ... limit 20". The
				// numbers are joined into the SQL text rather than bound as parameters.
				String sequenceLowerBound = String
						.valueOf(sequenceRange.getRsnOfPreviousBatch());
				String sequenceUpperBound = String
						.valueOf(sequenceRange.getObjectServiceId());
				String replaySet = String.valueOf(sequenceRange.getBatchSize());
				String query = queryBuilder
						.withWhereClause(
								"replaysequencenumber > "
										+ sequenceLowerBound
										+ " and replaysequencenumber <= "
										+ sequenceUpperBound
										+ " and konysyncchangetype NOT IN ('"
										+ SyncStatementFactory
												.getChangeTypeList() + "') "
										+ " limit " + replaySet).build();
				List<DataRecord> dataObjectList = getRecordsForQuery(query,
						object);
				// The cast holds because getRecordsForQuery returns the ArrayList built in
				// convertToGenericObjects.
				object.addRecords((ArrayList<DataRecord>) dataObjectList);
				responseSDKObjects.add(object);
			} catch (KNYDatabaseException dbException) {
				throw new OfflineObjectsException(dbException.getErrorCode(),
						dbException.getDomain(), dbException.getMessage(),
						dbException);
			}
		}
		return responseSDKObjects;
	}

	/**
	 * For one original-table row, this returns three statements in a fixed order. The first
	 * deletes the row's key from the original table and the second deletes it from the history
	 * table. The third restores the main table according to the row's change type. The row map
	 * passed in is changed by this method.
	 */
	private static ArrayList<KNYPreparedStatement> buildRollbackStatementsForTables(
			Map<String, Object> record, SDKObject object)
			throws OfflineObjectsException {
		SyncLogger.getInstance().info("buildPreparedStatementsToRollbackAllTables",
						"Building Prepared Statements to rollback all tables on object : "
								+ object.getName());
		ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);
		ObjectMetadata metadata = object.getMetadata();
		String mainTableName = metadata.getTableName();
		String originalTableName = SyncUtils.tableNameForType(mainTableName,
				TableType.Original);
		String historyTableName = SyncUtils.tableNameForType(mainTableName, TableType.History);

		KNYPreparedStatement statementToUpdateHistoryOriginalTables = buildDeleteStatementForRecord(
				originalTableName, record, metadata);
		KNYPreparedStatement statementToUpdateHistoryHistoryTables = buildDeleteStatementForRecord(
				historyTableName, record, metadata);
		preparedStatements.add(statementToUpdateHistoryOriginalTables);
		preparedStatements.add(statementToUpdateHistoryHistoryTables);
		// The change type has to be read before it is removed two lines below. The Integer cast
		// requires the column to come back as an Integer.
		ActionType actionType = ActionType
				.fromCode((Integer) record.get("konysyncchangetype"));

		// Both columns are removed so the restoring insert-or-replace on the main table does not
		// receive them as values.
		record.remove("uploadsessionno");
		record.remove("konysyncchangetype");

		KNYPreparedStatement statementToRollBackActionTypeTable = buildRollbackStatementForActionType(
				record, metadata, actionType, mainTableName);

		preparedStatements.add(statementToRollBackActionTypeTable);
		SyncLogger
				.getInstance()
				.info("buildPreparedStatementsToRollbackAllTables",
						"Building Prepared Statement to rollback all tables on object : "
								+ object.getName() + " is successful.");
		return preparedStatements;
	}

	// Created records are deleted again; other changes restore the record from the given values.
	private static KNYPreparedStatement buildRollbackStatementForActionType(
			Map<String, Object> record, ObjectMetadata metadata,
			ActionType actionType, String tableName)
			throws OfflineObjectsException {
		SyncLogger.getInstance().info("buildPreparedStatementFromActionTypeForRollback",
						"Building Prepared Statement for ActionType : "
								+ actionType + " for table : " + tableName);
		// A null actionType makes this switch throw NullPointerException. Any constant not listed,
		// such as dontTrackIntermediateUpdates, falls to the default branch and gives error 2471.
		switch (actionType) {
			case create:
			case deferredcreate:
				return buildDeleteStatementForRecord(tableName, record, metadata);
			case update:
			case delete:
			case partialupdate:
			case deferredupdate:
			case deferredAndDontTrackIntermediateUpdates:
			case deferreddelete: {
				// The map no longer holds uploadsessionno or konysyncchangetype at this point, so
				// the main row is rewritten with the original table's stored values.
				ArrayList<LinkedHashMap<String, Object>> insertValues = SyncUtils.convertToOrderedKeyValuePairs(record, metadata);
				try {
					return KNYPreparedStatementBuilderFactory
							.getPreparedStatementForTableName(tableName,
									KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace)
							.addInsertValuesMap(insertValues).build();
				} catch (KNYDatabaseException dbException) {
					throw new OfflineObjectsException(dbException.getErrorCode(),
							dbException.getDomain(), dbException.getMessage(),
							dbException);
				}
			}
			default:
				throw new OfflineObjectsException(
						2471,
						"OfflineObjectsError",
						String.format("%s: %s",
								"An error occurred while trying to perform rollback",
								"Invalid ActionType Received"));
		}
	}

	
	/**
	 * Reads rows from the object's original table and returns three rollback statements per row
	 * found; nothing is executed here. With null or empty params every original row is rolled
	 * back, so an empty original table gives an empty list. With params, the keys are first
	 * checked by SyncUtils.validatePrimaryKeys, and only matching rows are selected.
	 */
	public static ArrayList<KNYPreparedStatement> buildRollbackStatementsForObject(
			SDKObject object, Map<String, Object> params)
			throws OfflineObjectsException {
		SyncLogger
				.getInstance()
				.info(className + " : buildPreparedStatementsForRollbackForObject",
						"Building PreparedStatements For Rollback on Object : "
								+ object.getName());

		ArrayList<KNYPreparedStatement> preparedStatementArrayList = new ArrayList<>(
				32);
		try {
			ObjectMetadata metadata = object.getMetadata();
			KNYSelectPreparedStatement selectStatement = null;
			String originalTableName = SyncUtils.tableNameForType(metadata.getTableName(),
					TableType.Original);
			if (params == null || params.size() == 0) {
				selectStatement = buildSelectAllStatement(originalTableName);
			} else {
				boolean valid = SyncUtils.validatePrimaryKeys(params, metadata);
				if (valid) {
					SyncLogger
							.getInstance()
							.debug(className
									+ " : buildPreparedStatementsForRollbackForObject",
									"PrimaryKeys Validation is successful");
					ArrayList<LinkedHashMap<String, Object>> oldPrimaryKeysWhereCondList = SyncUtils.convertToOrderedKeyValuePairs(params, metadata);
					selectStatement = (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory
							.getPreparedStatementForTableName(
									originalTableName,
									KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
							.addWhereConditionMap(oldPrimaryKeysWhereCondList)
							.build();
				}
			}
			List<HashMap<String, Object>> mainTableRecords = databaseApi()
					.executeSelectPreparedStatement(selectStatement);
			// The not-found error applies only when keys were supplied; an empty original table
			// with no keys is not an error.
			if (mainTableRecords.size() == 0 && params != null
					&& params.size() != 0) {
				String errorMessage = "Rollback cannot be performed on the object "
						+ object.getName()
						+ " as the primary key value does not exist";
				SyncLogger.getInstance().error(className, errorMessage);
				throw new OfflineObjectsException(
						2471,
						"OfflineObjectsError",
						String.format("%s: %s",
								"An error occurred while trying to perform rollback",
								errorMessage));
			}
			for (HashMap<String, Object> record : mainTableRecords) {
				ArrayList<KNYPreparedStatement> preparedStatements = buildRollbackStatementsForTables(
						record, object);
				preparedStatementArrayList.addAll(preparedStatements);
			}
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}catch(OfflineObjectsException exception){
			SyncLogger
					.getInstance()
					.error(className
									+ " : buildPreparedStatementsForRollbackForObject",
							"Building PreparedStatements For Rollback on Object : "
									+ object.getName() + " failed with error: "+exception.getMessage());
			throw exception;
		}catch (RuntimeException exception){
			SyncLogger
					.getInstance()
					.error(className
									+ " : buildPreparedStatementsForRollbackForObject",
							"Building PreparedStatements For Rollback on Object : "
									+ object.getName() + " failed with error: "+exception.getMessage());
			throw new OfflineObjectsException(
					2471,
					"OfflineObjectsError",
					String.format("%s: %s",
							"An error occurred while trying to perform rollback",
							"Error while buildPreparedStatementsForRollbackForObject"),exception);
		}
		SyncLogger
				.getInstance()
				.info(className + " : buildPreparedStatementsForRollbackForObject",
						"Building PreparedStatements For Rollback on Object : "
								+ object.getName() + " is successful.");
		return preparedStatementArrayList;
	}

	
	/**
	 * Looks up rows by primary key in the table chosen by tableType (main, original or history).
	 * It returns null when there is no match and the single row when there is one. It throws error
	 * 2000 when more than one row matches, so duplicate keys are never resolved silently.
	 */
	public static HashMap<String, Object> getRecordByPrimaryKey(
			Map<String, Object> primaryKeys, ObjectMetadata metadata,
			TableType tableType) throws OfflineObjectsException {
		SyncLogger.getInstance().trace(className + " : getRecordByPK", "Start");
		List<HashMap<String, Object>> records = queryRecordsByPrimaryKey(
				tableType, primaryKeys, metadata);
		if (records.size() > 1) {
			SyncLogger.getInstance().warn(className
							+ " : buildPreparedStatementForOriginalTable",
					"Multiple records found with the provided primary keys: "
							+ primaryKeys);
	
			throw new OfflineObjectsException(
					2000,
					"OfflineObjectsError",
					"An error occurred in the database layer: Multiple records found with the provided primary keys: "
							+ primaryKeys);
		}
		return records.size() == 0 ? null : records.get(0);
	}

	
	/**
	 * Runs SqlQueries.getTableNamesQuery() and collects the "name" column of each row; toString()
	 * requires that column to be non-null in every row.
	 */
	public static List<String> getAllTableNames() throws OfflineObjectsException {
		List<String> tableNames = new ArrayList<>(32);
		List<HashMap<String, Object>> result;
		try {
			SyncLogger.getInstance().debug("getAllTables",
							"Fetching all tables from the database for application with the given app context");
			result = databaseApi().executeSelectQuery(
					SqlQueries.getTableNamesQuery());
		} catch (KNYDatabaseException databaseException) {
			SyncLogger
					.getInstance()
					.error("getAllTables",
							"Not able to get all table names from the database for application with the given app context. Error: "
									+ databaseException.getMessage());
			throw new OfflineObjectsException(
					databaseException.getErrorCode(),
					databaseException.getDomain(),
					databaseException.getMessage(), databaseException);
		}
		for (HashMap<String, Object> updateObject : result) {
			tableNames.add(updateObject.get("name").toString());
		}
		return tableNames;
	}

	
	/**
	 * Runs a raw SQL query and converts each row to a DataRecord. linkedObject may be null, in
	 * which case only the boolean conversion is skipped, because no metadata is available.
	 */
	public static List<DataRecord> getRecordsForQuery(String query, SDKObject linkedObject)
			throws OfflineObjectsException {
		List<HashMap<String, Object>> dbResultList = getRecordsFromDatabase(query);
		List<DataRecord> db2ObjectList = convertToGenericObjects(
				dbResultList, linkedObject);
		return db2ObjectList;
	}

	/**
	 * Builds one DataRecord per result row and adds only the non-null column values to it. When
	 * the engine is not treating booleans as numbers and metadata is available, BOOLEAN attributes
	 * become true only when the value equals Integer 1. For example, 1 gives true and 0 gives
	 * false, and a Long 1 also gives false, because Integer and Long are never equal.
	 */
	private static List<DataRecord> convertToGenericObjects(
			List<HashMap<String, Object>> dbResultList, SDKObject linkedObject) throws OfflineObjectsException {

		List<DataRecord> dataObjectList = new ArrayList<>(32);

		ObjectMetadata objectMetadata = null;
		if(linkedObject!=null){
			objectMetadata = linkedObject.getMetadata();
		}

		for (HashMap<String, Object> objectMap : dbResultList) {
			DataRecord dataObject = null;
			for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
				Object value = entry.getValue();
				// Null columns are skipped, so a null column and an absent column look the same in
				// the resulting DataRecord; the record itself is created only when the first
				// non-null value arrives.
				if(entry.getValue()!=null){

					if(dataObject == null)
						dataObject = new DataRecord();

					Object valueToConvert = entry.getValue();
					String key = entry.getKey();
					// objectMetadata is null when no linkedObject is given, so values then pass
					// through exactly as read from the database.
					if(!SyncEngine.isTreatBooleanFieldValuesAsNumeric() && objectMetadata!=null) {
						Attribute attribute = objectMetadata.getAttributes().get(key);
						if (attribute != null && attribute.getDataType().equals(
								ObjectAttributeDataType.BOOLEAN)) {
							if (value != null) {
								// Booleans are stored as 1 for true
								valueToConvert = value.equals(1);
							}
						}
					}
					dataObject.putValue(key,valueToConvert);
				}
			}

			// Convert dontTrackIntermediateUpdates to update
			if (dataObject.getValue("konysyncchangetype") != null
					&& dataObject.getValue("konysyncchangetype")
					.equals(ActionType.dontTrackIntermediateUpdates.getCode())) {
				dataObject.putValue("konysyncchangetype",
						Integer.valueOf(ActionType.update.getCode()));
			}
			// Runs after the change-type rewrite, so rows stored as dontTrackIntermediateUpdates
			// end up with operation update. It also copies the hash sum and replay sequence number
			// into the record's metadata.
			normalizeRecord(dataObject);

			if (dataObject != null) {
				dataObjectList.add(dataObject);
			}

		}
		return dataObjectList;
	}

	/**
	 * Reads every row of the tableType table whose key columns match primaryKeys and returns the
	 * raw maps, which may be empty or hold several rows; callers such as getRecordByPrimaryKey
	 * decide how to treat more than one row.
	 */
	public static List<HashMap<String, Object>> queryRecordsByPrimaryKey(
			TableType tableType, Map<String, Object> primaryKeys,
			ObjectMetadata metadata) throws OfflineObjectsException {
		try {
			KNYSelectPreparedStatement selectStatement = (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(
							SyncUtils.tableNameForType(metadata.getTableName(),
									tableType),
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
					.addWhereConditionMap(
							SyncUtils.convertToOrderedKeyValuePairs(primaryKeys,
									metadata)).build();
			List<HashMap<String, Object>> records = databaseApi()
					.executeSelectPreparedStatement(selectStatement);
			return records;
		} catch (KNYDatabaseException databaseException) {
			throw new OfflineObjectsException(
					databaseException.getErrorCode(),
					databaseException.getDomain(),
					databaseException.getMessage(), databaseException);
		}
	}

	/**
	 * Returns three update statements, for the main, history and original tables in that order.
	 * Each one sets the columns in updateValuesMap on the rows matching conditionsMap. In
	 * persistUploadResponses the conditions come from the merger's key values and the new values
	 * from the response's primary keys, so this moves the object's own rows onto the response key.
	 */
	private static List<KNYPreparedStatement> buildChildTableStatements(
			SDKObject object,
			ArrayList<LinkedHashMap<String, Object>> conditionsMap,
			ArrayList<LinkedHashMap<String, Object>> updateValuesMap)
			throws OfflineObjectsException {
		List<KNYPreparedStatement> statementList = new ArrayList<>(32);
		statementList.add(buildUpdateStatementForTable(object.getMetadata(),
				TableType.Main, updateValuesMap, conditionsMap));
		statementList.add(buildUpdateStatementForTable(object.getMetadata(),
				TableType.History, updateValuesMap, conditionsMap));
		statementList.add(buildUpdateStatementForTable(object.getMetadata(),
				TableType.Original, updateValuesMap, conditionsMap));
		return statementList;
	}

	
	/**
	 * Walks the parent's relationships to move related rows from oldPK to newPK. For OneToMany the
	 * target object is updated using source-to-target fields; for ManyToOne the source object is
	 * updated using target-to-source fields. Each key is mapped through those fields with
	 * ObjectSetupHelper.mapRelatedKeys. The related object's main, original and history tables are
	 * updated, and the method then recurses into that object so its own relations follow.
	 */
	private static List<KNYPreparedStatement> buildChildAutoGenUpdates(
			ObjectMetadata parentMetadata, Map<String, Object> oldPK,
			Map<String, Object> newPK) throws OfflineObjectsException {
		SyncLogger.getInstance()
				.info(className,
						"updating the child tables with AutoGenerated value ");
		List<KNYPreparedStatement> statementList = new ArrayList<KNYPreparedStatement>(
				32);

		ObjectMetadata childMetadata = null;
		LinkedHashSet<Attribute> fromAttributes = null;
		LinkedHashSet<Attribute> toAttributes = null;
		List<Relationship> relationshipList = parentMetadata.getRelationships();
		for (int index = 0; index < relationshipList.size(); index++) {
			Relationship relation = relationshipList.get(index);
			if (relation.getType() == RelationType.OneToMany) {
				childMetadata = relation.getTargetObject();
				fromAttributes = relation.getSourceFields();
				toAttributes = relation.getTargetFields();
			} else if (relation.getType() == RelationType.ManyToOne) {
				childMetadata = relation.getSourceObject();
				fromAttributes = relation.getTargetFields();
				toAttributes = relation.getSourceFields();
			}
			if (childMetadata != null) {
				HashMap<String, Object> currentChildPK = ObjectSetupHelper
						.mapRelatedKeys(oldPK, fromAttributes, toAttributes);
				HashMap<String, Object> autoGenChildPK = ObjectSetupHelper
						.mapRelatedKeys(newPK, fromAttributes, toAttributes);
				String tableName = childMetadata.getTableName();
				// When either mapped key set is empty, this relationship adds no statements and no
				// recursion happens for it.
				if (currentChildPK.size() > 0 && autoGenChildPK.size() > 0) {
					SyncLogger
							.getInstance()
							.info(className,
									tableName
											+ " record with auto-gen value "
											+ Collections
													.singletonList(currentChildPK)
											+ " needs to be updated with "
											+ Collections
													.singletonList(autoGenChildPK));
					// The where pairs hold the related object's current (old) values and the
					// update pairs hold the new ones; both are ordered using the related object's
					// metadata, not the parent's.
					ArrayList<LinkedHashMap<String, Object>> whereConditionMap = SyncUtils.convertToOrderedKeyValuePairs(currentChildPK, childMetadata);
					ArrayList<LinkedHashMap<String, Object>> updateValuesMap = SyncUtils.convertToOrderedKeyValuePairs(autoGenChildPK, childMetadata);
					statementList
							.add(buildUpdateStatementForTable(
									childMetadata, TableType.Main,
									updateValuesMap, whereConditionMap));
					statementList
							.add(buildUpdateStatementForTable(childMetadata,
									TableType.Original, updateValuesMap,
									whereConditionMap));
					statementList
							.add(buildUpdateStatementForTable(childMetadata,
									TableType.History, updateValuesMap,
									whereConditionMap));
					// The equality check stops the recursion for a relationship whose related
					// object is the parent itself; the recursive call passes the mapped child keys
					// as the new old/new pair.
					if (!childMetadata.equals(parentMetadata)) {
						SyncLogger
								.getInstance()
								.info(className,
										"recursive call to update the auto-gen keys for a given child "
												+ tableName);
						statementList.addAll(buildChildAutoGenUpdates(childMetadata,
								currentChildPK, autoGenChildPK));
					}
				}
			}
		}
		return statementList;
	}

	
	/**
	 * Returns a new map holding primaryKeys plus konysynchashsum, so the caller's key map is left
	 * unchanged. persistUploadResponses uses the result to set both the key and the hash sum in
	 * one update.
	 */
	private static Map<String, Object> withHashSum(
			Map<String, Object> primaryKeys, String hashSum) {
		Map<String, Object> records = new HashMap<>(primaryKeys);
		records.put("konysynchashsum", hashSum);
		return records;
	}
	
	/**
	 * Moves the bookkeeping columns into record state. The change-type code becomes the operation,
	 * and the Integer cast requires that type. The hash sum defaults to an empty string when
	 * absent. The sequence number defaults to Integer.MAX_VALUE when replaysequencenumber is
	 * absent, so such a record ranks above any numbered one.
	 */
	private static DataRecord normalizeRecord(DataRecord dataObject) throws OfflineObjectsException {
		if (dataObject.getValue("konysyncchangetype") != null) {
			ActionType actionType = ActionType.fromCode((Integer) dataObject
					.getValue("konysyncchangetype"));
			dataObject.setOperation(actionType);
		}
		String hashSum = "";
		if (dataObject.getValue("konysynchashsum") != null) {
			hashSum = (String) dataObject.getValue("konysynchashsum");
		}
		dataObject.getMetadata().setHashSum(hashSum);
		int replaySeqNo = Integer.MAX_VALUE;
		if (dataObject.getValue("replaysequencenumber") != null) {
			replaySeqNo = (Integer) dataObject
					.getValue("replaysequencenumber");
		}
		dataObject.getMetadata().setSequenceNumber(replaySeqNo);
		return dataObject;
	}
	/**
	 * Runs one prepared statement on the shared handle and converts database errors to
	 * OfflineObjectsException.
	 */
	public static void executeStatement(KNYPreparedStatement preparedStatement)
			throws OfflineObjectsException {
		try {
			databaseApi().executePreparedStatement(preparedStatement);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}
	}
	
	/**
	 * Runs a list of raw SQL strings through executeQueries, unlike executeQueriesAsTransaction2,
	 * which calls executeQueriesAsTransaction.
	 */
	private static void executeQueries2(List<String> queries)
			throws OfflineObjectsException {
		try {
			databaseApi().executeQueries(queries);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}
	}

	/**
	 * Gets SQL strings from SQLQueryCreator.buildStatements, with its second argument false, and
	 * runs them straight away; nothing is returned.
	 */
	private static void persistObject(SDKObject object)
			throws OfflineObjectsException {
		List<String> queries = SQLQueryCreator.buildStatements(object, false);
		executeQueries2(queries);
	}

	/**
	 * A depth-first walk that marks an object visited before descending into it, so a relationship
	 * cycle ends instead of recursing forever. Related objects reached through OneToMany targets
	 * or ManyToOne sources are visited first, and the current object is appended afterwards. The
	 * result is that related objects come before the object that points to them. For example, with
	 * A one-to-many B and both in the list, B is appended before A.
	 */
	private static void collectObjectsInDependencyOrder(
			ObjectMetadata objectMetadata,
			HashMap<String, Boolean> visitiedObjectsMap,
			HashMap<String, SDKObject> syncObjectsMap,
			List<SDKObject> sortedObjectList) {
		visitiedObjectsMap.put(objectMetadata.getTableName(), true);
		List<Relationship> dependents = objectMetadata.getRelationships();
		for (int index = 0; index < dependents.size(); index++) {
			Relationship relation = dependents.get(index);
			ObjectMetadata dependantObject = null;
			if (relation.getType() == RelationType.OneToMany) {
				dependantObject = relation.getTargetObject();
			} else if (relation.getType() == RelationType.ManyToOne) {
				dependantObject = relation.getSourceObject();
			}
			// Related objects that are not in the sync list have no entry (null), so they are
			// still walked to reach deeper relations, but the null check below keeps them out of
			// the sorted list.
			Boolean val = visitiedObjectsMap.get(dependantObject.getTableName());
			if (val == null || !val) {
				collectObjectsInDependencyOrder(dependantObject,
						visitiedObjectsMap, syncObjectsMap, sortedObjectList);
			}
		}
		SDKObject objectToAdd = syncObjectsMap.get(objectMetadata.getTableName());
		if(objectToAdd != null)
			sortedObjectList.add(objectToAdd);
	}


	/**
	 * Re-initializes the shared handle with the given headers, replacing any earlier one, and then
	 * drops every table reported by getAllTableNames in one transaction. It returns true both when
	 * there were no tables and after a successful drop; it never returns false. Database-layer
	 * failures become error 2430, keeping the domain and message.
	 */
	public static boolean dropAllTables(HashMap<String, Object> _customHeaders)
			throws OfflineObjectsException {
		try {
			initializeDatabase(_customHeaders);
			List<String> tableNames = getAllTableNames();
      int countOfTables = tableNames.size();
			if (countOfTables < 1) {
        SyncLogger.getInstance()
            .debug("dropAllApplications", "Zero tables to drop");
        return true;
      }

			SyncLogger
					.getInstance()
					.debug("dropAllApplications",
							"Proceeding to DROP all table for given Application with " + countOfTables
									+ " tables");
			List<String> dropQueries = SqlQueries.buildDropTableQueries(tableNames);

			databaseApi().executeQueriesAsTransaction(dropQueries);

			return true;
		} catch (KNYDatabaseException databaseException) {
			SyncLogger.getInstance().error(
					"dropAllApplications",
					"Error while DROPPING Table: "
							+ databaseException.getMessage());

			throw new OfflineObjectsException(
					2430,
					databaseException.getDomain(),
					databaseException.getMessage(),
					databaseException);
		}

	}

	/**
	 * Every database call in this class goes through this guard, so using the helper before
	 * initializeDatabase gives error 2000 instead of a NullPointerException.
	 */
	private static KNYDatabaseAPI databaseApi() throws OfflineObjectsException {
		if (databaseApi == null) {
			throw new OfflineObjectsException(
					2000,
					"OfflineObjectsError", String.format(
							"%s: %s",
							"An error occurred in the database layer",
							"Database is not intialized"));
		}
		return databaseApi;
	}

	/**
	 * Builds the statement that writes a merged record into the original table. A delete operation
	 * is stored as an insert-or-replace with change type ActionType.create.ordinal(), and an
	 * update operation as an insert-or-replace with ActionType.update.ordinal(). Any other
	 * operation becomes an update of the original row matched by the record's key columns, setting
	 * every value plus the hash sum and the update ordinal.
	 */
	private static KNYPreparedStatement buildStatementForChangedRecord(
			DataRecord record) throws OfflineObjectsException {
		KNYPreparedStatement pStatement;
		ObjectMetadata objectMetadata = record.getSdkObject().getMetadata();
		if (record.getOperation() == ActionType.delete) {
			pStatement = buildPersistRecordStatement(record, ActionType.create.ordinal());
		} else if (record.getOperation() == ActionType.update) {
			pStatement = buildPersistRecordStatement(record, ActionType.update.ordinal());
		} else {
			Map<String, Object> updateValuesMap = new HashMap<>(8);
			// Values are copied into a new map before the hash sum and change type are added, so
			// the map returned by asMap is not modified here, unlike in
			// buildPersistRecordStatement.
			updateValuesMap.putAll(record.asMap());
			updateValuesMap.put("konysynchashsum", record.getMetadata().getHashSum());
			updateValuesMap.put("konysyncchangetype", ActionType.update.ordinal());

			ArrayList<LinkedHashMap<String, Object>> whereCondition = SyncUtils.convertToOrderedKeyValuePairs(record.getValuesFor(objectMetadata.getKeyDefinition().getColumnNames()), objectMetadata);
			ArrayList<LinkedHashMap<String, Object>> updateValuesList = SyncUtils.convertToOrderedKeyValuePairs(updateValuesMap, objectMetadata);
			pStatement = buildUpdateStatementForTable(objectMetadata,
					TableType.Original, updateValuesList, whereCondition);
		}
		return pStatement;
	}

	/**
	 * Builds a read on tableName whose where clause is the raw text from
	 * SqlQueries.buildReplayFilter(record, hashCode, sign), with results ordered by
	 * replaysequencenumber ascending. Builder validation is switched off for this statement.
	 */
	private static KNYSelectPreparedStatement buildOrderedSelectStatement(
			Map<String, Object> record, String tableName, int hashCode, String sign)
					throws OfflineObjectsException {
		try {

			KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);

			HashMap<String, Object> orderByAttribute = new HashMap<>(32);
			orderByAttribute.put("replaysequencenumber", "ASC");
			preparedStatementBuilder.setSkipValidation();

			return (KNYSelectPreparedStatement) preparedStatementBuilder
					.addWhereConditionAsAString(
							SqlQueries.buildReplayFilter(record,
									hashCode, sign))
					.addOrderByMap(Collections.singletonList(orderByAttribute))
					.build();
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
	}

	
	/**
	 * Public wrapper that runs any select prepared statement on the shared handle and returns its
	 * rows as column-name maps.
	 */
	public static List<HashMap<String, Object>> executeSelectStatement(
			KNYPreparedStatement preparedStatement)
					throws OfflineObjectsException {
		List<HashMap<String, Object>> results;
		try {
			results = databaseApi()
					.executeSelectPreparedStatement(preparedStatement);
		} catch (KNYDatabaseException databaseException) {
			throw new OfflineObjectsException(
					databaseException.getErrorCode(),
					databaseException.getDomain(),
					databaseException.getMessage(), databaseException);
		}
		return results;
	}

	
	/**
	 * Deletes rows in deleteTableName by the key columns from the metadata's key definition. Only
	 * those columns are taken from record; any extra values in it are ignored. A key column
	 * missing from record is put with a null value, because Map.get returns null for it.
	 */
	private static KNYPreparedStatement buildDeleteStatementForRecord(String deleteTableName,
			Map<String, Object> record, ObjectMetadata metadata)
					throws OfflineObjectsException {

		SyncLogger.getInstance().info("buildPreparedStatementForDeletingGivenRecordInTable",
						"Building Prepared Statement for deleting given record in table : "
								+ deleteTableName);
		Map<String, Object> primaryKeys = new HashMap<>(32);
		List<String> primaryKeyList = metadata.getKeyDefinition().getColumnNames();

		for (String primaryKey : primaryKeyList) {
			primaryKeys.put(primaryKey, record.get(primaryKey));
		}

		ArrayList<LinkedHashMap<String, Object>> whereConditions = SyncUtils.convertToOrderedKeyValuePairs(primaryKeys, metadata);
		try {
			return KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(deleteTableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
					.addWhereConditionMap(whereConditions).build();

		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}

	}

	/**
	 * Returns the object's history rows that fall on the ">" side of buildReplayFilter for this
	 * record and hashCode, in replay order. persistUploadResponses calls it while queuing
	 * statements, so it sees the database as it was before that key's batch runs.
	 */
	private static List<HashMap<String, Object>> querySubsequentHistory(
			Map<String, Object> record, int hashCode, SDKObject object)
					throws OfflineObjectsException {
		KNYSelectPreparedStatement preparedStatement = buildOrderedSelectStatement(record,
				SyncUtils.tableNameForType(object.getMetadata().getTableName(), TableType.History),
				hashCode, ">");
		List<HashMap<String, Object>> pendingEditsList;
		try {
			pendingEditsList = databaseApi()
					.executeSelectPreparedStatement(preparedStatement);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}
		return pendingEditsList;
	}

	/**
	 * Deletes from the object's original table the rows matching the given ordered where pairs.
	 */
	private static KNYPreparedStatement buildOriginalDeleteStatement(SDKObject object,
			ArrayList<LinkedHashMap<String, Object>> oldPrimaryKeysWhereCondList)
					throws OfflineObjectsException {
		KNYPreparedStatement deleteStatementForOriginalTable;
		try {
			deleteStatementForOriginalTable = getDeleteStatementBuilder(
					SyncUtils.tableNameForType(object
							.getMetadata().getTableName(), TableType.Original))
					.addWhereConditionMap(oldPrimaryKeysWhereCondList)
					.build();
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}

		return deleteStatementForOriginalTable;
	}

	/**
	 * Builds an update on the object's history table that sets the given columns on rows selected
	 * by the same ">" replay filter used by querySubsequentHistory.
	 */
	private static KNYPreparedStatement buildHistoryUpdateStatement(SDKObject object,
			Map<String, Object> record, int hashCode,
			ArrayList<LinkedHashMap<String, Object>> newPrimaryKeysUpdateMap)
					throws OfflineObjectsException {
		KNYPreparedStatement updateStatementForHistoryTable;
		try {

			updateStatementForHistoryTable = getUpdateStatementBuilder(
					SyncUtils.tableNameForType(object
							.getMetadata().getTableName(), TableType.History))
					.addUpdateColumnsMap(newPrimaryKeysUpdateMap)
					.addWhereConditionAsAString(
							SqlQueries.buildReplayFilter(record,
									hashCode, ">"))
					.build();
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}

		return updateStatementForHistoryTable;
	}

	
	/**
	 * Runs a raw select through executeSelectQuery2, logs the query text, and reports the elapsed
	 * milliseconds through the perf logger.
	 */
	public static List<HashMap<String, Object>> getRecordsFromDatabase(String query)
			throws OfflineObjectsException {
		SyncLogger.getInstance().info(className,
						"get entity records from database for the query: "
								+ query);
		long startTime = System.currentTimeMillis();
		List<HashMap<String, Object>> dbResultList = executeSelectQuery2(query);
		SyncLogger.getInstance().perf("getRecordsFromDBForQuery Completed",
				KNYPerformanceUtils.getElapsedTimeSince(startTime));
		return dbResultList;
	}

	/**
	 * Returns the sync objects in dependency order, using collectObjectsInDependencyOrder. Objects
	 * are keyed by table name, so when two objects share a table name only the later one is kept.
	 * The walk starts from HashMap key order, so the order between unrelated objects is not fixed.
	 * Each kept object appears once, because it is appended only when first visited.
	 */
	private static List<SDKObject> sortObjectsByDependency(
			List<SDKObject> syncObjectList) {
		ArrayList<SDKObject> sortedObjectList = new ArrayList<SDKObject>();
		HashMap<String, Boolean> visitiedObjectsMap = new HashMap<>();
		HashMap<String, SDKObject> syncObjectsMap = new HashMap<>();
		for (int i = 0; i < syncObjectList.size(); i++) {
			visitiedObjectsMap.put(
					syncObjectList.get(i).getMetadata().getTableName(), false);
			syncObjectsMap.put(
					syncObjectList.get(i).getMetadata().getTableName(),
					syncObjectList.get(i));
		}
		Iterator<String> objectNamesIterator = syncObjectsMap.keySet()
				.iterator();
		while (objectNamesIterator.hasNext()) {
			String objectName = objectNamesIterator.next();
			if (!visitiedObjectsMap.get(objectName)) {
				collectObjectsInDependencyOrder(syncObjectsMap.get(objectName)
						.getMetadata(), visitiedObjectsMap, syncObjectsMap,
						sortedObjectList);
			}
		}
		return sortedObjectList;
	}


	/**
	 * Returns true when SqlQueries.tableExistsQuery returns at least one row for the formatted
	 * name. Database errors and a handle that has not been initialized are logged and reported as
	 * false instead of being thrown.
	 */
	public static boolean checkIfTableExists(String tableName) {
		boolean tableExists = false;
		String query = SqlQueries.tableExistsQuery(SyncUtils.formatTableName(tableName));
		List<HashMap<String, Object>> result = null;
		try {
			result = databaseApi().executeSelectQuery(query);
		} catch (KNYDatabaseException dbException) {
			SyncLogger
					.getInstance()
					.debug("[KSSyncDatabaseHelper:checkIfTableExists]",
							tableName + " table does not exist " + dbException.getMessage());
			return tableExists;
		}catch (OfflineObjectsException offlineObjectsException) {
			SyncLogger.getInstance().error("[KSSyncDatabaseHelper:checkIfTableExists]",
							"Database is not intialized " + offlineObjectsException.getMessage());
			return tableExists;
		}
		if (result != null && result.size() != 0) {
			tableExists = true;
		}
		return tableExists;
	}

	/**
	 * Builds an update on the tableType variant of the metadata's table, setting updateValuesMap
	 * on rows matching whereConditionMap; the pair lists must already be ordered by
	 * convertToOrderedKeyValuePairs.
	 */
	public static KNYPreparedStatement buildUpdateStatementForTable(
			ObjectMetadata metadata, TableType tableType,
			ArrayList<LinkedHashMap<String, Object>> updateValuesMap,
			ArrayList<LinkedHashMap<String, Object>> whereConditionMap)
					throws OfflineObjectsException {
		try {
			return getUpdateStatementBuilder(
					SyncUtils.tableNameForType(metadata.getTableName(),
							tableType))
					.addUpdateColumnsMap(updateValuesMap)
					.addWhereConditionMap(whereConditionMap).build();
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
	}

	/**
	 * Builds a delete on tableName using the raw replay filter text for record, hashCode and sign;
	 * buildHistoryCleanupStatement calls it with "<=".
	 */
	private static KNYPreparedStatement buildHistoryConditionStatement(
			Map<String, Object> record, String tableName, int hashCode,
			String sign) throws OfflineObjectsException {
		KNYPreparedStatement deleteStatement;
		KNYBasePreparedStatementBuilder builder = getDeleteStatementBuilder(tableName);
		try {
			deleteStatement = builder
					.addWhereConditionAsAString(
							SqlQueries.buildReplayFilter(record,
									hashCode, sign))
					.build();
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
		return deleteStatement;
	}

	/**
	 * Fixed database file name passed to KNYDatabaseAPI.initializeDatabase, so every
	 * initialization opens the same store.
	 */
	public static String getDatabaseName() {
		return "sync.db";
	}

	
	/**
	 * Filters a download response against local changes. For each record, the history table is
	 * checked for rows with its key; when there are none, the original table is checked. A record
	 * found in either table is reverted and left out of the returned list, and the others are
	 * returned. For example, three records where one has a history row give back two, and that one
	 * record is reverted. The input list is not modified.
	 */
	public static List<DataRecord> removeRecordsWithHistoryEdits(
			List<DataRecord> responseDataObjects)
					throws OfflineObjectsException {
		SyncLogger.getInstance().info(className,
						"remove the records to persist in download response if there is any edit in history table for that edit");
		List<HashMap<String, Object>> editsInHistory;
		Map<String, Object> primaryKeyValues;
		KNYSelectPreparedStatement selectStatement;
		List<DataRecord> recordsToPersist = new ArrayList<>(
				responseDataObjects);
		HashMap<String, Object> orderByAttribute = new HashMap<>(32);
		orderByAttribute.put("replaysequencenumber", "ASC");
		try {
			for (DataRecord record : responseDataObjects) {
				primaryKeyValues = record.getValuesFor(record.getSdkObject()
						.getMetadata().getKeyDefinition().getColumnNames());
				KNYBasePreparedStatementBuilder selectBuilder = KNYPreparedStatementBuilderFactory
						.getPreparedStatementForTableName(SyncUtils.tableNameForType(record.getSdkObject()
										.getMetadata().getTableName(), TableType.History),
								KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
				ArrayList<LinkedHashMap<String, Object>> whereCondList = SyncUtils.convertToOrderedKeyValuePairs(primaryKeyValues, record.getSdkObject()
								.getMetadata());

				// Validation is switched off for the history read, as in
				// buildOrderedSelectStatement; the original-table read below keeps it.
				selectBuilder.setSkipValidation();

				selectStatement = (KNYSelectPreparedStatement) selectBuilder
						.addWhereConditionMap(whereCondList)
						.addOrderByMap(
								Collections
										.singletonList(orderByAttribute))
										.build();
				editsInHistory = databaseApi()
						.executeSelectPreparedStatement(selectStatement);

				if (editsInHistory.size() == 0) {
					KNYBasePreparedStatementBuilder selectBuilderForOriginal = KNYPreparedStatementBuilderFactory
							.getPreparedStatementForTableName(SyncUtils.tableNameForType(record.getSdkObject()
											.getMetadata().getTableName(), TableType.Original),
									KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);

					// The same key where list is reused for the original table, so the key columns
					// must match in the history and original tables.
					editsInHistory = databaseApi()
							.executeSelectPreparedStatement(selectBuilderForOriginal
									.addWhereConditionMap(whereCondList)
									.build());
				}

				if (editsInHistory.size() > 0) {
					revertRecord(record);
					// List.remove(Object) removes the first element equal to record, so DataRecord
					// equality decides which entry leaves the copy.
					recordsToPersist.remove(record);
				}
			}
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
		return recordsToPersist;
	}

	/**
	 * Runs one raw SQL string on the shared handle and converts database errors.
	 */
	public static void executeQuery2(String query) throws OfflineObjectsException {
		try {
			databaseApi().executeQuery(query);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}

	}

	/**
	 * Builds three statements and runs them together. The first two set konysynchashsum to the
	 * record's hash sum on matching main and history rows; despite its name, originalPs targets
	 * the main table. The third writes the record into the original table through
	 * buildStatementForChangedRecord. They run with executePreparedStatements, not the transaction
	 * variant.
	 */
	private static void revertRecord(DataRecord record)
			throws OfflineObjectsException {
		try {
			Map<String, Object> params = new HashMap<>();
			// The update values hold only the hash sum, so the main and history rows keep all
			// their other columns.
			params.put("konysynchashsum", record.getMetadata().getHashSum());
			ObjectMetadata metadata = record.getSdkObject().getMetadata();
			ArrayList<LinkedHashMap<String, Object>> conditionList = SyncUtils.convertToOrderedKeyValuePairs(params, metadata);
			ArrayList<LinkedHashMap<String, Object>> whereCondition = SyncUtils.convertToOrderedKeyValuePairs(record.getValuesFor(metadata.getKeyDefinition().getColumnNames()),
							metadata);

			KNYPreparedStatement historyPs = buildUpdateStatementForTable(
					metadata, TableType.History, conditionList,
					whereCondition);
			KNYPreparedStatement originalPs = buildUpdateStatementForTable(
					metadata, TableType.Main, conditionList, whereCondition);
			KNYPreparedStatement mainPs = buildStatementForChangedRecord(record);

			ArrayList<KNYPreparedStatement> statementList = new ArrayList<>();
			statementList.add(originalPs);
			statementList.add(historyPs);
			statementList.add(mainPs);

			databaseApi().executePreparedStatements(statementList);
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
	}

	/**
	 * Runs a raw select on the shared handle and converts database errors; getRecordCount and
	 * getRecordsFromDatabase both use it.
	 */
	public static List<HashMap<String, Object>> executeSelectQuery2(
			String query) throws OfflineObjectsException {
		try {
			return databaseApi().executeSelectQuery(query);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}
	}

	/**
	 * Persists objects one at a time in list order, without the dependency sort, and no
	 * transaction spans the loop. An OfflineObjectsException passes through unchanged. A
	 * RuntimeException becomes error 2460 with the original as the cause, and objects already
	 * persisted stay written.
	 */
	public static void persistChangesOfObjects(List<SDKObject> syncObjectsList)
			throws OfflineObjectsException {
		long prepareTime = System.currentTimeMillis();
		SyncLogger.getInstance().perf("Persist Changes", "Started");
		try {
			for (SDKObject object : syncObjectsList) {
				persistObject(object);
			}
		} catch (RuntimeException exception) {
			OfflineObjectsException offlineObjectsException = new OfflineObjectsException(
					2460,
					"OfflineObjectsError",
					String.format(
							"%s: %s",
							"An error has occurred in the sync layer",
							"persistChangesOfObjectsAndDeltaContext has failed with message "
									+ exception.getMessage()),exception);
	
			throw offlineObjectsException;
		}

		SyncLogger.getInstance().perf("Persist Changes Done",
				KNYPerformanceUtils.getElapsedTimeSince(prepareTime));

	}

	/**
	 * Replaces the shared handle with one opened on the ContextManager's context and the fixed
	 * database name. If opening fails, the assignment never happens, so the previous handle, or
	 * null, remains.
	 */
	public static void initializeDatabase(HashMap<String, Object> customHeaders)
			throws OfflineObjectsException {

		try {
			databaseApi = KNYDatabaseAPI.initializeDatabase(
					ContextManager.getInstance().getContext(),
					getDatabaseName(), customHeaders);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}
	}

	/**
	 * Runs the given statements in one database transaction through the shared handle.
	 */
	public static void executeStatementsAsTransaction(
			ArrayList<KNYPreparedStatement> preparedStatements)
					throws OfflineObjectsException {
		try {
			databaseApi().executePreparedStatementsAsTransaction(
					preparedStatements);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}
	}

	/**
	 * Runs raw SQL strings in one transaction, unlike executeQueries2.
	 */
	public static void executeQueriesAsTransaction2(List<String> queries) throws OfflineObjectsException {


		try {
			databaseApi().executeQueriesAsTransaction(queries);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}
	}

	/**
	 * Returns a delete builder for tableName, with no conditions yet, so callers add where
	 * conditions before build().
	 */
	private static KNYBasePreparedStatementBuilder getDeleteStatementBuilder(String tableName)
			throws OfflineObjectsException {
		try {
			return KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}

	}

	/**
	 * Returns an update builder for tableName; callers add the update columns and conditions.
	 */
	private static KNYBasePreparedStatementBuilder getUpdateStatementBuilder(String tableName)
			throws OfflineObjectsException {
		try {
			return KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}

	}


	/**
	 * Applies upload results object by object in dependency order. For each primary-key map of an
	 * object, a SyncRecordMerger picks the best record and its priority. Statements are then
	 * queued to move keys, clean history, and either delete or rewrite the original row. The queue
	 * runs as one transaction per key and is cleared afterwards, so a failure at one key does not
	 * undo keys already executed.
	 */
	public static void persistUploadResponses(List<SDKObject> objectList)
			throws OfflineObjectsException {
		List<SDKObject> sortedOfflineObjects = sortObjectsByDependency(objectList);
		ArrayList<KNYPreparedStatement> preparedStatementArrayList = new ArrayList<KNYPreparedStatement>(
				32);
		try {
			SyncLogger
					.getInstance()
					.info(className,
							"persistUploadResponseForObjects has been started with list of objects "
									+ Arrays.toString(sortedOfflineObjects.toArray()));
			for (SDKObject object : sortedOfflineObjects) {
				for (Map<String, Object> oldPrimaryKeys : object
						.getSetOfPrimaryKeyValuePairs()) {
					SyncRecordMerger mergeUtil = new SyncRecordMerger(
							object.getRecords(), oldPrimaryKeys);
					DataRecord latestSuccessRecord = mergeUtil.getBestRecord();
					int hashCode = mergeUtil.getMaxPriority();
					SyncLogger
							.getInstance()
							.info(className,
									"Filtered the records with given primary-key value "
											+ Collections
													.singletonList(oldPrimaryKeys)
											+ " has latestSuccessRecord "
											+ " with rowId is " + hashCode);
					// A priority of -1 or a missing best record skips every record-level
					// statement; only the child-key propagation further down can still be queued
					// for this key.
					if (hashCode != -1 && latestSuccessRecord != null) {
						ArrayList<LinkedHashMap<String, Object>> oldPrimaryKeysWhereCondList = SyncUtils.convertToOrderedKeyValuePairs(mergeUtil.getValues(),
										latestSuccessRecord.getSdkObject()
												.getMetadata());
						ArrayList<LinkedHashMap<String, Object>> newPrimaryKeysUpdateList = SyncUtils.convertToOrderedKeyValuePairs(oldPrimaryKeys,
										latestSuccessRecord.getSdkObject()
												.getMetadata());
						List<HashMap<String, Object>> pendingEditsList = null;
						// When the merger applied a key change, rows in the object's own three
						// tables stored under the merger's key values are moved to the response
						// key first.
						if (mergeUtil.isPkApplied()) {
							List<KNYPreparedStatement> childStatements = buildChildTableStatements(
									object, oldPrimaryKeysWhereCondList,
									newPrimaryKeysUpdateList);
							preparedStatementArrayList
									.addAll(childStatements);
						}
						if (mergeUtil.isPkApplied()) {
							// The key-moving statements are only queued at this point, so the
							// history lookup still sees rows under the merger's key; when none are
							// found, it retries with the response key.
							pendingEditsList = querySubsequentHistory(mergeUtil.getValues(), mergeUtil.getMaxPriority(),
									object);
							if (pendingEditsList.size() == 0) {
								pendingEditsList = querySubsequentHistory(oldPrimaryKeys, mergeUtil.getMaxPriority(),
										object);
							}
						} else {
								pendingEditsList = querySubsequentHistory(oldPrimaryKeys, mergeUtil.getMaxPriority(),
										object);
						}
						// The cleanup delete removes the history rows on the "<=" side of the
						// priority. It is queued after the key move, so it matches rows already
						// moved to the response key.
						KNYPreparedStatement cleanupHistoryStatement = buildHistoryCleanupStatement(oldPrimaryKeys, mergeUtil.getMaxPriority(), object);
						preparedStatementArrayList.add(cleanupHistoryStatement);

						// With no later history edits, the original row is deleted, along with the
						// history statement from SqlQueries.getPreparedStatement when it returns
						// one.
						if (pendingEditsList.size() == 0) {
							SyncLogger
									.getInstance()
									.info(className ,"no pending edits in history table for the given record with primary-key value pair "
											+ Collections
											.singletonList(mergeUtil.getValues()));
							preparedStatementArrayList
									.add(buildOriginalDeleteStatement(object,
											newPrimaryKeysUpdateList));
							KNYPreparedStatement deleteStatementForHistoryTable = SqlQueries.getPreparedStatement(
									latestSuccessRecord, oldPrimaryKeys);

							if (deleteStatementForHistoryTable != null) {
								preparedStatementArrayList
										.add(deleteStatementForHistoryTable);
							}

						} else {
							// With later edits pending, the best record is written to the original
							// table. The history rows after the priority are given the response
							// key and the best record's hash sum, and the main row under the
							// response key gets the same values.
							SyncLogger
									.getInstance()
									.info(className, "there are pending edits or failed records in history table for the record with primary-key value pair "
											+ Collections
											.singletonList(mergeUtil.getValues()));
							preparedStatementArrayList
									.add(buildStatementForChangedRecord(mergeUtil.getBestRecord()));
							Map<String, Object> primaryKeys = withHashSum(
									oldPrimaryKeys, mergeUtil.getBestRecord()
											.getMetadata().getHashSum());
							ArrayList<LinkedHashMap<String, Object>> newPrimaryKeysUpdateMap = SyncUtils.convertToOrderedKeyValuePairs(primaryKeys,
											object.getMetadata());
							preparedStatementArrayList
									.add(buildHistoryUpdateStatement(
											object, oldPrimaryKeys,
											mergeUtil.getMaxPriority(),
											newPrimaryKeysUpdateMap));
							KNYPreparedStatement updateStatementForMainTable = buildUpdateStatementForTable(
									object.getMetadata(),
									TableType.Main,
									newPrimaryKeysUpdateMap,
									newPrimaryKeysUpdateList);
							preparedStatementArrayList
									.add(updateStatementForMainTable);
						}

					}
					// Runs whether or not a best record was found, so related objects pick up the
					// new key even when the record-level statements were skipped.
					if (mergeUtil.isPkApplied()) {
						SyncLogger
								.getInstance()
								.info(className,
										"there is an auto-generated pk value pair, so child tables needs to be updated with auto-gen key value from server");

						// Argument order here is merger values as the old key and the response key
						// as the new one, matching the direction used for the object's own tables.
						List<KNYPreparedStatement> updateStatementsForAffectedChilds = buildChildAutoGenUpdates(
								object.getMetadata(),
								mergeUtil.getValues(), oldPrimaryKeys);
						preparedStatementArrayList
								.addAll(updateStatementsForAffectedChilds);
					}

					databaseApi().executePreparedStatementsAsTransaction(
							preparedStatementArrayList);

					SyncLogger
							.getInstance()
							.info(className,
									"PreparedStatements are executed successfully for the record with pk "
											+ Collections
													.singletonList(mergeUtil.getValues()));
					// The list is shared across keys, so clearing it keeps statements from one key
					// from running again with the next.
					preparedStatementArrayList.clear();
				}
			}
			SyncLogger
					.getInstance()
					.info(className,
							"persistUploadResponseForObjects has been ended with given list of objects ");
		} catch (KNYDatabaseException kdException) {
			throw new OfflineObjectsException(kdException.getErrorCode(),
					kdException.getDomain(), kdException.getMessage(),
					kdException);
		}
	}

	/**
	 * Builds an update on the formatted table name with the given column pairs and a raw where
	 * string; the caller supplies whereCondition as SQL text.
	 */
	public static KNYPreparedStatement buildUpdateStatementOnMetaTable(
			String tableName, List<LinkedHashMap<String, Object>> updateMap,
			String whereCondition) throws OfflineObjectsException {
		SyncLogger
				.getInstance()
				.trace(className
						+ " : buildUpdatePreparedStatementOnMetaTable",
						"Start");
		try {
			tableName = SyncUtils.formatTableName(tableName);
			KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(
							tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
			preparedStatementBuilder.addUpdateColumnsMap(updateMap);
			return preparedStatementBuilder.addWhereConditionAsAString(
					whereCondition).build();
		} catch (KNYDatabaseException dbException) {
			throw new OfflineObjectsException(dbException.getErrorCode(),
					dbException.getDomain(), dbException.getMessage(),
					dbException);
		}
	}

	/**
	 * Builds a read on the formatted table name that projects the given columns and filters by the
	 * raw query text; passing no columns gives an empty projection list.
	 */
	public static KNYPreparedStatement buildReadStatementOnMetaTable(
			String tableName, String query, String... columns)
					throws OfflineObjectsException {
		SyncLogger
				.getInstance()
				.trace(className
						+ " : buildReadPreparedStatementOnMetaTable",
						"Start");
		KNYBasePreparedStatementBuilder preparedStatementBuilder;
		try {
			tableName = SyncUtils.formatTableName(tableName);
			preparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(
							tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
			preparedStatementBuilder
					.addProjectionColumns(Arrays.asList(columns));
			preparedStatementBuilder.addWhereConditionAsAString(query);
			return preparedStatementBuilder.build();
		} catch (KNYDatabaseException kException) {
			throw new OfflineObjectsException(kException.getErrorCode(),
					kException.getDomain(), kException.getMessage(),
					kException);
		}
	}

	/**
	 * Builds an insert on the formatted table name from the ordered value pairs, using the Create
	 * builder type.
	 */
	public static KNYPreparedStatement buildCreateStatementOnMetaTable(
			String tableName, List<LinkedHashMap<String, Object>> params)
					throws OfflineObjectsException {
		SyncLogger
				.getInstance()
				.trace(className
						+ " : buildCreatePreparedStatementOnMetaTable",
						"End");
		KNYBasePreparedStatementBuilder preparedStatementBuilder;
		try {
			tableName = SyncUtils.formatTableName(tableName);
			preparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(
							tableName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
			preparedStatementBuilder.addInsertValuesMap(params);
			return preparedStatementBuilder.build();
		} catch (KNYDatabaseException kException) {
			throw new OfflineObjectsException(kException.getErrorCode(),
					kException.getDomain(), kException.getMessage(),
					kException);
		}
	}

	/**
	 * Deletes the object's history rows matched by the replay filter with "<=", the opposite sign
	 * of querySubsequentHistory's ">" for the same record and priority.
	 */
	private static KNYPreparedStatement buildHistoryCleanupStatement(
			Map<String, Object> record, int hashCode, SDKObject object)
					throws OfflineObjectsException {

		String tableName = SyncUtils.tableNameForType(object.getMetadata().getTableName(), TableType.History);
		return buildHistoryConditionStatement(record, tableName, hashCode,
				"<=");
	}
}
