/*
 * Stores CMS events as JSON text in a local SQLite table named CMSEvents, and reads, counts, tags
 * and deletes them in batches. initializeDatabase must run first: it sets the static database
 * handle that every other method uses and creates the table, so a call made before it would hit a
 * null handle. Inserts turn each Hashtable into its own prepared statement and run the whole list
 * in one call. Update and delete act on the oldest rows, by ascending EventID, up to a batch size.
 * Database failures are logged and rethrown as KonyCMSException, except in the record count, which
 * logs them and returns 0.
 */
package com.wellato.cms.client;

import android.content.Context;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

class SQLiteUtil {

	/**
	 * Single handle shared by all methods; it stays null until initializeDatabase assigns it, and
	 * a second initialization replaces it.
	 */
	private static KNYDatabaseAPI konyDatabaseAPI;

	private static String TAG = "SQLiteUtil";

	SQLiteUtil() {
	}

	/**
	 *
	 * @param context
	 * @param options
	 * @throws KonyCMSException
	 * @description initialize konyDatabaseAPI by making a call to KNYDatabaseAPI.initializeDatabase and create the CMSEvents table
	 */
	static void initializeDatabase(Context context, HashMap<String, Object> options) throws KonyCMSException {
		try {
			// The options map is passed through unchanged to the library together with the fixed
			// database name.
			konyDatabaseAPI = KNYDatabaseAPI.initializeDatabase(context, "CMS_DB", options);
			// Must follow the assignment above, because createCMSTable goes through executeQuery,
			// which uses the handle.
			createCMSTable();
		} catch (KNYDatabaseException kde) {
			KonyLogger.getSharedInstance().logException("Exception in initializing database ", kde);
			throw new KonyCMSException(kde.getMessage(), kde);
		}
	}

	/**
	 *
	 * @throws KonyCMSException
	 * @description create CMSEvents table
	 */
	private static void createCMSTable() throws KonyCMSException {
		// The autoincrementing EventID gives each row an insertion order, which the batch update
		// and delete rely on; EventRequestID starts null until updateBatchWithRequestID fills it.
		String query = " CREATE TABLE IF NOT EXISTS CMSEvents(EventID INTEGER PRIMARY KEY AUTOINCREMENT,EventJSON BLOB,EventRequestID TEXT)";

		executeQuery(query);
	}

	/**
	 *
	 * @param rawQuery
	 * @throws KonyCMSException
	 * @description execute the given raw query
	 */
	static void executeQuery(String rawQuery) throws KonyCMSException {
		try {
			konyDatabaseAPI.executeQuery(rawQuery);
		} catch (KNYDatabaseException kde) {
			KonyLogger.getSharedInstance().logException("Exception in executing query: ", kde);
			throw new KonyCMSException(kde.getMessage(), kde);
		}
	}

	/**
	 *
	 * @param tableName
	 * @param valuesToBeInserted
	 * @throws KonyCMSException
	 * @description execute batch insert into CMSEvents table
	 */
	static void executeInsert(String tableName, Vector<Hashtable> valuesToBeInserted) throws KonyCMSException {
		try {

			// Initial capacity only; the list grows to one statement per input row.
			ArrayList<KNYPreparedStatement> knyPreparedStatements = new ArrayList(8);

			// Builds one create statement per Hashtable; an empty vector yields an empty list that
			// is still handed to the database.
			for (int index = 0; index < valuesToBeInserted.size(); index++) {
				KNYBasePreparedStatementBuilder knyCreatePreparedStatementBuilder = KNYPreparedStatementBuilderFactory
						.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);

				// Each statement carries exactly one row map, so N input rows become N statements.
				List<LinkedHashMap<String, Object>> insertValueMapList = new ArrayList(2);
				LinkedHashMap<String, Object> insertValueMap = getLinkedHashMapForInsert(valuesToBeInserted.get(index));
				insertValueMapList.add(insertValueMap);
				KNYPreparedStatement knyPreparedStatement = knyCreatePreparedStatementBuilder
						.addInsertValuesMap(insertValueMapList).build();

				knyPreparedStatements.add(knyPreparedStatement);
			}

			// Runs only after every statement has been built, so an error thrown while building
			// leaves nothing executed.
			konyDatabaseAPI.executePreparedStatements(knyPreparedStatements);

		} catch (KNYDatabaseException kde) {

			KonyLogger.getSharedInstance().logException("Exception in inserting records in DB: ", kde);
			throw new KonyCMSException(kde.getMessage(), kde);
		}
	}

	/**
	 *
	 * @param tableName
	 * @param columns
	 * @param orderBy
	 * @param limit
	 * @return
	 * @throws KonyCMSException
	 * @description execute SELECT query, if the given limit is >0 then record count will be limited to the given limit
	 */
	static List<HashMap<String, Object>> fetchDataQuery(String tableName, List<String> columns,
			List<HashMap<String, Object>> orderBy, int limit) throws KonyCMSException {
		try {
			KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);

			knyBasePreparedStatementBuilder = knyBasePreparedStatementBuilder.addProjectionColumns(columns)
					.addOrderByMap(orderBy);

			// A limit of 0 or less adds no LIMIT clause and all rows are returned; for example,
			// limit 50 adds LIMIT 50 with offset 0.
			if (limit > 0) {
				knyBasePreparedStatementBuilder.addLimitCondition(limit, 0);
			}

			KNYPreparedStatement knyPreparedStatement = knyBasePreparedStatementBuilder.build();
			return konyDatabaseAPI.executeSelectPreparedStatement(knyPreparedStatement);
		} catch (KNYDatabaseException kde) {
			KonyLogger.getSharedInstance().logException("Exception in fetching records from DB: ", kde);
			throw new KonyCMSException(kde.getMessage(), kde);
		}

	}

	/**
	 *
	 * @param tableName
	 * @return the total record count in the given table
	 */
	static long getRecordInCMSTable(String tableName) {

		// Counts by reading every row and taking the list size; because failures are only logged,
		// a result of 0 can mean an empty table or a failed read.
		long numofRecords = 0;
		List<HashMap<String, Object>> records = null;
		try {
			records = fetchDataQuery(tableName, null, null, 0);
			numofRecords = records.size();
		} catch (KonyCMSException ex) {
			KonyLogger.getSharedInstance().logException("Exception in fetching records from DB: ", ex);
		}

		return numofRecords;
	}

	/**
	 *
	 * @param valuesToBeInserted
	 * @return map of entry for record to be inserted in DB
	 */
	private static LinkedHashMap<String, Object> getLinkedHashMapForInsert(Hashtable valuesToBeInserted) {

		// The whole map is serialized into one JSON object, and its string form is stored in the
		// EventJSON column.
		JSONObject eventsData = new JSONObject(valuesToBeInserted);

		LinkedHashMap<String, Object> insertValues = new LinkedHashMap(2);
		insertValues.put("EventJSON", String.valueOf(eventsData));
		// The dataType entry sits beside the column value and marks it as TEXT for the statement
		// builder, even though the column is declared BLOB.
		insertValues.put("dataType", ObjectAttributeDataType.TEXT);

		return insertValues;
	}

	/**
	 * @description delete the batch with given limit from CMSEvents table
	 */
	static void deleteBatchEventsFromDB(int batchSize) throws KonyCMSException {
		try {
			// batchSize is concatenated into the SQL, and the subquery selects the batchSize
			// lowest EventIDs. For example, with rows 3, 4, 7 and 9 and batchSize 2, rows 3 and 4
			// are deleted. In SQLite a negative LIMIT means no limit.
			String fetchBatchQuery = "EventID IN ( SELECT EventID FROM CMSEvents ORDER BY EventID ASC LIMIT "
					+ batchSize + ")";
			KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName("CMSEvents", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);

			KNYPreparedStatement knyDeletePreparedStatement = knyBasePreparedStatementBuilder
					.addWhereConditionAsAString(fetchBatchQuery).build();

			konyDatabaseAPI.executePreparedStatement(knyDeletePreparedStatement);

		} catch (KNYDatabaseException kde) {
			KonyLogger.getSharedInstance().logException("Exception in delete Batch Events From DB: ", kde);
			throw new KonyCMSException(kde.getMessage(), kde);
		}
	}

	/**
	 * @description update the batch with given limit with the given column values
	 */
	static void updateBatchWithRequestID(int batchSize, List<LinkedHashMap<String, Object>> updateColumnMapList)
			throws KonyCMSException {
		try {
			// Uses the same oldest-first selection as deleteBatchEventsFromDB, so if no rows are
			// inserted or deleted in between, a later delete of the same batch size removes
			// exactly the rows tagged here.
			String fetchBatchQuery = "EventID IN ( SELECT EventID FROM CMSEvents ORDER BY EventID ASC LIMIT "
					+ batchSize + ")";
			KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName("CMSEvents", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);

			KNYPreparedStatement knyUpdatePreparedStatement = knyBasePreparedStatementBuilder
					.addUpdateColumnsMap(updateColumnMapList).addWhereConditionAsAString(fetchBatchQuery).build();

			konyDatabaseAPI.executePreparedStatement(knyUpdatePreparedStatement);

		} catch (KNYDatabaseException kde) {
			KonyLogger.getSharedInstance().logException("Exception in update Batch With Request ID: ", kde);
			throw new KonyCMSException(kde.getMessage(), kde);
		}
	}

	/**
	 * @description get count of records in table of which the RequestID is not null
	 */
	static int getCountOfEventsWithRequestID() throws KonyCMSException {

		try {
			// Counts rows that already carry a request ID by loading all of them and taking the
			// list size.
			String fetchBatchQuery = "SELECT * FROM CMSEvents WHERE EventRequestID is not null ";
			List<HashMap<String, Object>> records = konyDatabaseAPI.executeSelectQuery(fetchBatchQuery);

			return records.size();

		} catch (KNYDatabaseException kde) {
			KonyLogger.getSharedInstance().logException("Exception in getCountOfEventsWithRequestID: ", kde);
			throw new KonyCMSException(kde.getMessage(), kde);
		}
	}

}
