/*
 * Generates SQLite statement text for an offline sync store. It builds table DDL from
 * ObjectMetadata, and DML that inserts, replaces, updates or deletes SDKObjectRecords according to
 * each record's action. It also builds queries for the konysyncMETAINFO and konysyncMETADATA
 * bookkeeping tables, and prepared statements for konysyncOBJECTDELTACONTEXT. Record data enters
 * through getSQLDataQueriesForObject or getSQLDataQueryForRecord, and per-action generators turn
 * it into statements using shared helpers for column lists, value tuples and WHERE clauses. Every
 * member is static and the only field is a constant log tag, so calls share no state and need no
 * order. Most values are inlined as quoted literals passed through CommonUtils.escapedValueFor,
 * while the delta-context methods go through prepared-statement builders.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SQLQueryCreator {

	/**
	 * Used as the log tag prefix when the primary-key WHERE clause for an upload-success update
	 * meets a missing key.
	 */
	private static final String TAG = SQLQueryCreator.class.getName();

	/**
	 * Uses the non-temporary table name, the same as passing isTemp false.
	 */
	public static String getSqlQuery(ObjectMetadata objectMetadata, TableType tableType) {
		return getSqlQuery(objectMetadata, tableType, false);
	}

	/**
	 * Composes the verb chosen by getQueryType with the bracketed table name, then finishes the
	 * statement according to the verb. For CREATE on a Main table with keys a and b, the result
	 * has the form "CREATE TABLE IF NOT EXISTS [X] (cols...sync columns..., PRIMARY KEY(a, b));".
	 * DELETE yields "DELETE FROM [X];", which empties the table. UPDATE throws, and getQueryType
	 * throws for any other action.
	 */
	public static String getSqlQuery(ObjectMetadata objectMetadata, TableType tableType, boolean isTemp) {
		String sqlStatement = "";
		sqlStatement += getQueryType(objectMetadata.getAction());

		// Captures the verb alone before the table name is appended, so the branches below compare
		// against the exact constants returned by getQueryType.
		String queryType = sqlStatement;

		sqlStatement += getTableNameforSql(objectMetadata, tableType, isTemp);

		if (queryType.equalsIgnoreCase("CREATE TABLE IF NOT EXISTS ")) {
			sqlStatement += " (";

			// Table-specific attributes come first, followed by the sync bookkeeping columns
			// supplied by KSQueryGenerator for this table type.
			sqlStatement += getAllAttributesFragmentForDDL(objectMetadata, tableType);
			sqlStatement += KSQueryGenerator.generateSyncSpecificAttributesFragment(tableType);

			// Only Main and Original tables get a PRIMARY KEY constraint; tables of other types
			// are created without one, so they can hold several rows with the same key.
			if(tableType == TableType.Main || tableType == TableType.Original) {
				sqlStatement += getPrimaryKeyClause(objectMetadata);
			}

			sqlStatement += ");";
		} else if (queryType.equalsIgnoreCase("DELETE FROM ")) {
			sqlStatement += ";";
		} else if (queryType.equalsIgnoreCase("UPDATE ")) {
			// DDL has no UPDATE form here, so this path fails loudly instead of returning a
			// half-built statement.
			throw new UnsupportedOperationException("UPDATE is unsupported operation in DDL Queries");
		}

		return sqlStatement;
	}

	private static String getTableNameforSql(ObjectMetadata objectMetadata, TableType tableType){
		return getTableNameforSql(objectMetadata, tableType, false);
	}

	/**
	 * Produces "[name]" for the Main table and "[name_TYPE]" for other types, with "_temp"
	 * inserted before the type suffix when isTemp is set. For example, name X with isTemp true and
	 * TableType.Original gives "[X_temp_ORIGINAL]", while name X with Main and isTemp false gives
	 * "[X]".
	 */
	public static String getTableNameforSql(ObjectMetadata objectMetadata, TableType tableType, boolean isTemp){
		String formattedTableName = "[" + objectMetadata.getFullyQualifiedName();
		if(isTemp) {
			formattedTableName += "_temp";
		}
		if(tableType != TableType.Main) {
			formattedTableName += "_" + tableType.name().toUpperCase();
		}
		formattedTableName = formattedTableName + "]";
		return formattedTableName;
	}




	/**
	 * Joins each attribute's column definition with ", " by counting against the attribute map
	 * size, so no separator follows the last attribute. For Main and Original tables, a reference
	 * column is then appended for every binary attribute, each prefixed with ", ".
	 */
	private static String getAllAttributesFragmentForDDL(ObjectMetadata objectMetadata, TableType tableType) {
		int i = 0;
		StringBuilder fragment = new StringBuilder("");

		PrimaryKey primayKeys = objectMetadata.getPrimaryKey();
		// Passed down so that NOT NULL is emitted only for primary-key columns.
		List<String> primaryKeyNames = primayKeys.getPrimaryKeyNamesList();

		//adding table specific attributes
		for (ObjectAttribute attribute : objectMetadata.getAttributes().values()) {
			String fragmentLocal = getAttributeFragmentForDDL(attribute, primaryKeyNames);
			fragment.append(fragmentLocal);
			if (i < objectMetadata.getAttributes().size() - 1) {
				fragment.append(", ");
			}
			i++;
		}

		//adding konyRefs attributes for binary fields
		if(tableType == TableType.Main || tableType == TableType.Original) {
			HashMap<String, ObjectAttribute> binaryAttributesMap = objectMetadata.getBinaryAttributes();
			for (ObjectAttribute binaryAttribute : binaryAttributesMap.values()) {
				fragment.append(", ");
				// Adds column konyBlobId_<name> of type INTEGER referencing
				// konysyncBLOBMANAGER(id), which links a binary field to a blob-manager row.
				fragment.append(getKonyBlobRefIdAttributeFragmentForDDL(binaryAttribute));
			}
		}
		return fragment.toString();
	}

	/**
	 * Builds one column definition as "name TYPE", adding "(length) " when the length is positive,
	 * then AUTOINCREMENT, then NOT NULL, then DEFAULT. For example, an attribute n of type T with
	 * length 20, not nullable and listed as a key, gives "n T(20)  NOT NULL". The name is escaped
	 * against SQLite keywords, and the default value is inserted exactly as stored.
	 */
	public static String getAttributeFragmentForDDL(ObjectAttribute attribute, List<String> primaryKeyNames) {
		String fragment = CommonUtils.escapeSQLiteKeywordsFromString(attribute.getName()) + " " + attribute.getDataType();
		if (attribute.getLength() > 0) {
			fragment += "(" + attribute.getLength() + ") ";
		}

		if (attribute.isAutoIncremented()) {
			fragment += " AUTOINCREMENT";
		}

		// NOT NULL needs both conditions: a non-nullable attribute that is not a primary key still
		// gets no constraint.
		if (!attribute.isNullable() && primaryKeyNames.contains(attribute.getName())) {
			fragment += " NOT NULL";
		}

		// An empty default string is treated the same as no default.
		if (attribute.getDefaultValue() != null && !attribute.getDefaultValue().isEmpty()) {
			fragment += " DEFAULT " + attribute.getDefaultValue();
		}

		return fragment;
	}

	private static String getKonyBlobRefIdAttributeFragmentForDDL(ObjectAttribute binaryAttribute) {
		return CommonUtils.escapeSQLiteKeywordsFromString(getKonyBlobIdRefAttributeNameForBinaryAttribute(binaryAttribute.getName())) +
				" " + ObjectAttributeDataType.INTEGER + " REFERENCES [konysyncBLOBMANAGER](id)";
	}

	private static String getKonyBlobIdRefAttributeNameForBinaryAttribute(String attributeName) {
		return "konyBlobId_" + attributeName;
	}

	/**
	 * Returns an empty string when there is no primary key object or the key name list is null or
	 * empty, so the CREATE statement then has no key clause. Otherwise, for keys [a, b] it returns
	 * ", PRIMARY KEY(a, b)"; the leading comma is there because the clause follows the column list
	 * inside the parentheses.
	 */
	private static String getPrimaryKeyClause(ObjectMetadata objectMetadata) {
		PrimaryKey primaryKey = objectMetadata.getPrimaryKey();
		if (primaryKey == null) {
			return "";
		}
		List<String> primaryKeyNames = primaryKey.getPrimaryKeyNamesList();
		if (primaryKeyNames == null || primaryKeyNames.size() == 0) {
			return "";
		}

		StringBuilder fragment = new StringBuilder(", PRIMARY KEY(");
		int N = primaryKeyNames.size();
		int i= 0;
		for (String keyName : primaryKeyNames) {
			fragment.append(CommonUtils.escapeSQLiteKeywordsFromString(keyName));
			if ( i < N-1)
				fragment.append(", ");
			else
				fragment.append(')');
			i++;
		}

		return fragment.toString();
	}

	/**
	 * The returned strings carry a trailing space so the table name can be appended directly;
	 * getSqlQuery depends on these exact texts to pick its branch.
	 */
	private static String getQueryType(Action action) {
		switch (action) {
			case CREATE:
				return "CREATE TABLE IF NOT EXISTS ";
			case DELETE:
				return "DELETE FROM ";
			case UPDATE:
				return "UPDATE ";
		}
		// Reached for any Action value not handled by the switch.
		throw new UnsupportedOperationException("There is no query type for the given action : " + action);
	}

	//DATA DML GENERATOR
	//DATA CRUD SECTION API

	public static String getSQLDataQueryForRecord (SDKObjectRecord record) {
		// Stays null when the record's action matches none of the four cases.
		String query = null;

		switch (record.getAction()) {
			case create:
				query = getCreateQueryForRecord(record);
				break;
			case delete:
				query = getDeleteQueryForRecord(record);
				break;
			case partialupdate:
				query = getPartialUpdateQueryForRecord(record);
				break;
			case update:
				query = getUpdateQueryForRecord(record);
				break;
		}
		return query;
	}

	/**
	 * Assumes every record shares the action of the first record, which holds when the list comes
	 * from the action-classified map. Create, delete and update produce one statement per chunk of
	 * at most 500 records, while partialupdate produces one UPDATE per record and does not use the
	 * chunks. The method returns null for an empty list or an unmatched action.
	 */
	private static List<String> getSQLDataBulkQueriesForRecords (List<SDKObjectRecord> records,
																 boolean forUploadSuccessObjects) {
		List<String> queries = null;
		if (records.size() > 0) {
			List<List<SDKObjectRecord>> chunks = getChunks(records);
			switch (records.get(0).getAction()) {

				case create:
					queries = new ArrayList<>(32);
					for (List<SDKObjectRecord> chunk : chunks) {
						queries.add(getBulkCreateQueryForRecords(chunk));
					}
					break;
				case delete:
					queries = new ArrayList<>(32);
					for (List<SDKObjectRecord> chunk : chunks) {
						queries.add(getBulkDeleteQueryForRecords(chunk));
					}
					break;
				case partialupdate:
					queries = getBulkPartialUpdateQueryForRecords(records);
					break;
				case update:
					queries = new ArrayList<>(32);
					for (List<SDKObjectRecord> chunk : chunks) {
						queries.add(getBulkUpdateQueryForRecords(chunk, forUploadSuccessObjects));
					}
					break;
			}
		}

		List<String> returnQueries = null;
		if (queries != null) {
			returnQueries = queries;
		}

		return returnQueries;
	}

	/**
	 * Splits the list into consecutive subList views of 500 records, plus a final shorter chunk
	 * for any remainder. For 1200 records the chunks are [0,500), [500,1000) and [1000,1200). For
	 * exactly 1000 records the remainder is 0 and startIndex equals the size, so no empty chunk is
	 * added. An empty list gives no chunks.
	 */
	private static List<List<SDKObjectRecord>> getChunks(List<SDKObjectRecord> records) {
		int remainingRecordsCount = records.size();
		int startIndex = 0;

		List<List<SDKObjectRecord>> chunks = new ArrayList<>(32);
		while (remainingRecordsCount >= 500) {
			int endIndex = startIndex + 500;
			chunks.add(records.subList(startIndex, endIndex));
			startIndex = endIndex;
			remainingRecordsCount = remainingRecordsCount - 500;
		}
		// The startIndex check prevents an empty trailing chunk when the size is an exact multiple
		// of 500.
		if (remainingRecordsCount >= 0 && startIndex < records.size()) {
			int endIndex = startIndex + remainingRecordsCount;
			chunks.add(records.subList(startIndex, endIndex));
		}

		return chunks;
	}

	/**
	 * Generates statements for each action group returned by the object's classification, in that
	 * map's iteration order, and concatenates them. Empty groups are skipped. A null result from
	 * the bulk generator adds nothing to the list.
	 */
	public static List<String> getSQLDataQueriesForObject (SDKObject object, boolean forUploadSuccessObjects)
			throws OfflineObjectsException {

		final List<String> statementStrings = new ArrayList<>(32);

		Map<SDKObjectRecordAction, List<SDKObjectRecord>> classifiedRecords =  object.getClassifiedRecordsWithAction();
		for (List<SDKObjectRecord> records : classifiedRecords.values()) {
			if (records.size() > 0) {
				List<SDKObjectRecord> recordsWithoutPendingEdits;
				// For upload-success processing or download reconciliation, the group is first
				// passed to KSSyncDatabaseHelper, and only the records it returns are turned into
				// statements.
				if (forUploadSuccessObjects || object.isDownloadReconciliationRequired()) {
					recordsWithoutPendingEdits = KSSyncDatabaseHelper.
							handleRecordsWithPendingEditsFromDownloadResponseAndReturnRemainingRecords(records);
				} else {
					recordsWithoutPendingEdits = records;
				}

				List<String> queries = getSQLDataBulkQueriesForRecords(recordsWithoutPendingEdits, forUploadSuccessObjects);
				if (queries != null) {
					statementStrings.addAll(queries);
				}
			}
		}

		return statementStrings;
	}

	private static String getCreateQueryForRecord(SDKObjectRecord record) {
		return getBulkCreateQueryForRecords(Collections.singletonList(record));
	}

	private static String getPartialUpdateQueryForRecord(SDKObjectRecord record) {
		return getPartialUpdateQueryForRecord(record, TableType.Main);
	}

	/**
	 * Produces text such as "UPDATE T  SET [a] = '1',[konysynchashsum] = 'c' WHERE [id] = '7';".
	 * Only attributes with non-null values are set, so existing values are kept for absent fields.
	 */
	private static String getPartialUpdateQueryForRecord(SDKObjectRecord record, TableType tableType) {
		String tableName = record.getParentObject().getTableNameForTableType(tableType);
		return "UPDATE " + tableName + " " + partialUpdateQuerySubstringForRecord(record) + " WHERE " + whereConditionForRecord(record) + ";";
	}

	private static String getUpdateQueryForRecord(SDKObjectRecord record) {
		return getBulkUpdateQueryForRecords(Collections.singletonList(record), false);
	}

	private static String getDeleteQueryForRecord(SDKObjectRecord record) {
		return getBulkDeleteQueryForRecords(Collections.singletonList(record));
	}

	private static String insertQuerySubstringForRecords(List<SDKObjectRecord> records) {
		return insertQuerySubstringForRecords(records, TableType.Main);
	}


	/**
	 * Wraps each entry in brackets for column names, or in single quotes for values, and separates
	 * entries with commas. For example, [a, b] gives "([a],[b]) " with false and "('a','b') " with
	 * true. The entries are not escaped here.
	 */
	private static String insertQueryCommaSeparatedValuesWithBracketsString(List<String> columnNames,
																			boolean withValuesInSingleQuotes) {

		StringBuilder columnNamesString = new StringBuilder("(");
		int metadataCount= 0;
		for (String columnName : columnNames) {
			if (withValuesInSingleQuotes) {
				columnNamesString.append('\'');
			} else {
				columnNamesString.append('[');
			}
			columnNamesString.append(columnName);
			if (withValuesInSingleQuotes) {
				columnNamesString.append('\'');
			} else {
				columnNamesString.append(']');
			}
			if (metadataCount < columnNames.size()-1) {
				columnNamesString.append(',');
			}
			metadataCount++;
		}
		columnNamesString.append(") ");//add whitespace to remove ambiguity
		return columnNamesString.toString();
	}

	/**
	 * Escapes each name for SQLite keywords and joins the names with commas and no brackets; for
	 * example, [a, b] gives "a,b".
	 */
	public static String insertQueryCommaSeparatedValues(List<String> columnNames) {
		StringBuilder columnNamesString = new StringBuilder("");
		int metadataCount= 0;
		for (String columnName : columnNames) {
			columnNamesString.append(CommonUtils.escapeSQLiteKeywordsFromString(columnName));
			if(metadataCount<columnNames.size()-1)
				columnNamesString.append(',');
			metadataCount++;

		}

		return columnNamesString.toString();
	}

	/**
	 * Joins one parenthesised tuple per record with ", ", which forms the multi-row VALUES list of
	 * a single INSERT.
	 */
	private static String insertQueryColumnValuesStringForRecords (List<String> columnNames, List<SDKObjectRecord> records) {
		StringBuilder query = new StringBuilder("");
		int recordCount = 0;
		for (SDKObjectRecord record : records) {
			query.append(insertQueryColumnValuesStringForRecord(record, columnNames));
			if (recordCount < records.size()-1) {
				query.append(", ");
			}
			recordCount++;
		}
		return query.toString();
	}

	/**
	 * Builds one "(v1,v2,...)" tuple in the order of columnNames. Boolean columns are written
	 * through SyncUtils unquoted, and every other value is stringified, escaped and quoted.
	 */
	private static String insertQueryColumnValuesStringForRecord (SDKObjectRecord record, List<String> columnNames) {
		StringBuilder columnValuesString = new StringBuilder("(");
		int metadataCount= 0;
		for (String columnName : columnNames) {
			String value = null;
			try {
				Object valueObject = getValueFromRecordForColumnName(record, columnName);
				if(CommonUtils.isColumnTypeBoolean(record,columnName)){
					columnValuesString.append(SyncUtils.convertBooleanFieldValueToString(valueObject));
				}else{
					value = valueObject.toString();
					// escape(') to (''),so that it can be inserted/updated in database successfully
					value = CommonUtils.escapedValueFor(value);
					columnValuesString.append('\'');
					columnValuesString.append(value);
					columnValuesString.append('\'');
				}
			} catch (RuntimeException exception){
				columnValuesString.append(value);
			}
			if(metadataCount<columnNames.size()-1)
				columnValuesString.append(',');
			metadataCount++;

		}
		columnValuesString.append(')');
		return columnValuesString.toString();
	}

	/**
	 * The checksum column, matched case-insensitively, is filled from the record's metadata
	 * checksum rather than from its field values.
	 */
	private static Object getValueFromRecordForColumnName(SDKObjectRecord record, String columnName) {
		Object valueObject ;

		if(columnName.equalsIgnoreCase("konysynchashsum")){
			valueObject = record.getRecordMetadata().getCheckSum();
		}else{
			valueObject =  record.objectForKey(columnName);
		}
		return valueObject;
	}

	/**
	 * Emits "[col] = 'value'," for each attribute with a non-null value, quoting booleans after
	 * conversion. It always ends with the checksum assignment, so the last comma is always
	 * followed by another assignment and never needs trimming.
	 */
	private static String partialUpdateQuerySubstringForRecord (SDKObjectRecord record) {
		ObjectMetadata metadata = record.getParentObject().getMetadata();
		StringBuilder columnsValues = new StringBuilder(" SET ");
		for (String columnName : metadata.getAttributes().keySet()) {
			String object=null;
			Object valueObject =  record.objectForKey(columnName);
			if (valueObject != null) {
				if(CommonUtils.isColumnTypeBoolean(record,columnName)){
					 object = SyncUtils.convertBooleanFieldValueToString(valueObject);
				}else{
					 object=valueObject.toString();
				}
			}
			if(object != null){
				columnsValues.append('[');
				columnsValues.append(columnName);
				columnsValues.append("] = '" );
				columnsValues.append(CommonUtils.escapedValueFor(object));
				columnsValues.append('\'');
				columnsValues.append(',');
			}
		}
		// The checksum is appended without escaping, and a null checksum becomes the text null
		// inside quotes.
		columnsValues.append("[konysynchashsum] = '");
		columnsValues.append(record.getRecordMetadata().getCheckSum());
		columnsValues.append('\'');

		return columnsValues.toString();
	}

	/**
	 * Joins one equality per primary key with " AND " and then strips the trailing 5-character "
	 * AND ". For keys id and code, with id=7 and code unset, the result is "[id] = '7' AND [code]
	 * =null". An empty key list yields an empty string.
	 */
	private static String whereConditionForRecord (SDKObjectRecord record) {
		StringBuilder whereConditionString = new StringBuilder("");

		ObjectMetadata metadata = record.getParentObject().getMetadata();
		List<String> primaryKeyNames = metadata.getPrimaryKey().getPrimaryKeyNamesList();
		for (String primaryKey : primaryKeyNames) {
			Object value = record.objectForKey(primaryKey);
			if(value!=null){
				whereConditionString.append("[");
				whereConditionString.append(primaryKey);
				whereConditionString.append("] = '");
				whereConditionString.append(CommonUtils.escapedValueFor(value.toString()));
				whereConditionString.append("' AND ");
			}else {
				whereConditionString.append("[");
				whereConditionString.append(primaryKey);
				whereConditionString.append("] =");//Instead of empty, put NULL value
				whereConditionString.append("null AND ");
			}
		}
		//Remove the trailing " AND "
		if(!whereConditionString.toString().isEmpty()){
			return whereConditionString.delete(whereConditionString.length() - 5, whereConditionString.length()).toString();
		}
		return whereConditionString.toString();
	}

	private static String getBulkCreateQueryForRecords (List<SDKObjectRecord> records) {
		return getBulkCreateQueryForRecords(records, TableType.Main);
	}

	/**
	 * Builds one multi-row INSERT into the parent table of the first record, using that record's
	 * metadata for the column list, so every record in the list must belong to the same object. An
	 * empty list yields an empty string.
	 */
	private static String getBulkCreateQueryForRecords (List<SDKObjectRecord> records, TableType tableType) {
		String query = "";
		if (records.size() > 0) {
			String tableName = records.get(0).getParentObject().getTableNameForTableType(tableType);
			query += "INSERT INTO ";
			query += tableName;
			query += " " +insertQuerySubstringForRecords(records, tableType);
			query += ";";
		}
		return query;
	}

	/**
	 * Each record gets its own statement, because the set of non-null columns can differ from
	 * record to record.
	 */
	private static List<String> getBulkPartialUpdateQueryForRecords (List<SDKObjectRecord> records) {
		List<String> queryStrings = new ArrayList<String>(32);
		for (SDKObjectRecord record : records) {
			queryStrings.add(getPartialUpdateQueryForRecord(record));
		}
		return queryStrings;
	}

	private static String getBulkUpdateQueryForRecords (List<SDKObjectRecord> records,
														boolean forUploadSuccessObjects) {
		return getBulkUpdateQueryForRecords(records, forUploadSuccessObjects, TableType.Main);
	}

	/**
	 * In upload-success mode, one UPDATE per record is concatenated into a single string, each
	 * terminated by ";". Otherwise a single INSERT OR REPLACE writes the full rows. An empty list
	 * yields an empty string.
	 */
	private static String getBulkUpdateQueryForRecords (List<SDKObjectRecord> records,
														boolean forUploadSuccessObjects, TableType tableType) {
		StringBuilder queryString = new StringBuilder("");
		if (records.size() > 0) {
			String tableName = records.get(0).getParentObject().getTableNameForTableType(tableType);
			if (forUploadSuccessObjects) {
				for (SDKObjectRecord record : records) {
					queryString.append(prepareUpdatePrimaryKeyPartOfSqlQuery(record));
				}
			} else {
				queryString.append("INSERT OR REPLACE INTO ").append(tableName).append(' ');
				queryString.append(insertQuerySubstringForRecords(records));
				queryString.append(';');
			}
		}
		return queryString.toString();
	}

	/**
	 * Assembles "UPDATE T SET col='v',...,konysynchashsum='c' WHERE pk = 'x';" against the Main
	 * table. The SET part ends with a space, which separates it from the WHERE keyword.
	 */
	private static String prepareUpdatePrimaryKeyPartOfSqlQuery(SDKObjectRecord record) {

		String queryString = "";
		String tableName = record.getParentObject().getTableNameForTableType(TableType.Main);
		queryString = queryString +"UPDATE ";
		queryString = queryString + tableName;
		queryString = queryString + " SET ";
		queryString = queryString + prepareColumnNameValuePartOfSQLQueryForRecord(record);
		queryString = queryString + prepareWhereClauseForUpdationOfPksForRecord(record);
		queryString = queryString + ";";
		return queryString;
	}

	/**
	 * For each primary key, the value of the "_"-prefixed field is used first, falling back to the
	 * plain key field. The conditions are joined with " AND", giving for example "WHERE id = 'v1'
	 * AND code = 'v2'". An empty key list produces no WHERE clause at all.
	 */
	private static String prepareWhereClauseForUpdationOfPksForRecord(SDKObjectRecord record) {

		StringBuilder whereClause = new StringBuilder("");

		List<String> primaryKeys = record.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList();

		if (!primaryKeys.isEmpty()) {
			whereClause.append("WHERE");
			Iterator<String> iterator = primaryKeys.iterator();
			while (iterator.hasNext()){
				String primaryKey = iterator.next();
				String _primaryKey = "_"+primaryKey;
				String primaryKeyValue=null;
				try{
					// A missing prefixed field makes toString throw on null; the exception is
					// swallowed so that the fallback below runs.
					primaryKeyValue = record.objectForKey(_primaryKey).toString();
				}catch (RuntimeException ignore){

				}

				if(primaryKeyValue==null){
					// String.valueOf turns a missing value into the text "null", which is why the
					// check below compares strings as well as testing for null.
					primaryKeyValue = String.valueOf(record.objectForKey(primaryKey));

				}

				if (primaryKeyValue == null || primaryKeyValue.equalsIgnoreCase("null")) {
					SyncLogger.getSharedInstance().logFatal(TAG + ":" + "prepareWhereClauseForUpdationOfPksForRecord", "Invalid Upload success response with action partialUpdate and with no or NULL primary key");
				}

				// A null primary key value matches no row, so no database entry gets updated
				whereClause.append(' ').append(primaryKey).append(" = '").append(CommonUtils.escapedValueFor(primaryKeyValue)).append('\'');

				if(iterator.hasNext()){
					whereClause.append(" AND");
				}
			}

		}

		return whereClause.toString();
	}

	private static String prepareColumnNameValuePartOfSQLQueryForRecord(SDKObjectRecord record) {

		ObjectMetadata metadata = record.getParentObject().getMetadata();

		List<String> columnNames = new ArrayList<>(metadata.getAttributes().keySet());

		return prepareColumnValuePartOfSQLQueryByColumnNames(record, columnNames);
	}

	/**
	 * Emits "col='value'," for each non-null column and then "konysynchashsum='c';" when a
	 * checksum exists. The final delete drops the last character, either the ";" or a trailing
	 * ",", and a space is added. Callers need at least one non-null column or a checksum, because
	 * the delete assumes the builder is not empty.
	 */
	private static String prepareColumnValuePartOfSQLQueryByColumnNames(SDKObjectRecord record, List<String> columnNames) {
		StringBuilder querySubstring = new StringBuilder("");
		for (String columnName : columnNames) {
			try {
				if (record.objectForKey(columnName) != null) {

					if(CommonUtils.isColumnTypeBoolean(record,columnName)) {
						querySubstring.append(columnName).append("='").append(SyncUtils.convertBooleanFieldValueToString(record.objectForKey(columnName))).append("',");
					} else {
						querySubstring.append(columnName).append("='").append(CommonUtils.escapedValueFor(record.objectForKey(columnName).toString())).append("',");
					}
				}
			} catch (RuntimeException exception) {
				// A failure on one column is logged and that column is left out, so the rest of
				// the SET list is still built.
				SyncLogger.getSharedInstance().logWarning(SQLQueryCreator.class.getName(), exception.toString());
			}
		}
		if (record.getRecordMetadata().getCheckSum() != null) {
			querySubstring.append("konysynchashsum='").append(record.getRecordMetadata().getCheckSum()).append("';");
		}
		querySubstring.delete(querySubstring.length()-1, querySubstring.length());
		querySubstring.append(' ');
		return querySubstring.toString();
	}


	private static String getBulkDeleteQueryForRecords (List<SDKObjectRecord> records) {
		return getBulkDeleteQueryForRecords(records, TableType.Main);
	}

	/**
	 * Combines the per-record key conditions with OR. Because AND binds tighter than OR in SQL,
	 * "a='1' AND b='2' OR a='3' AND b='4'" groups correctly without parentheses. An empty list
	 * yields an empty string instead of a bare DELETE.
	 */
	private static String getBulkDeleteQueryForRecords (List<SDKObjectRecord> records, TableType tableType) {
		StringBuilder queryString = new StringBuilder("DELETE FROM ");
		if (records.size() == 0) {
			queryString = new StringBuilder("");
		} else {
			String tableName = records.get(0).getParentObject().getTableNameForTableType(tableType);
			queryString.append(tableName);
			queryString.append(" WHERE ");
			int count = 0;
			for (SDKObjectRecord record : records) {
				queryString.append(whereConditionForRecord(record));
				if (count < records.size()-1) {
					queryString.append(" OR ");
				}
				count++;
			}
			queryString.append(';');
		}
		return queryString.toString();
	}

	public static String getReadQueryForObject(SDKObject object) {
		return "SELECT * FROM " + object.getTableNameForTableType(TableType.Main);
	}

	/**
	 * Builds one insert-or-replace prepared statement for konysyncOBJECTDELTACONTEXT per map in
	 * the list. Each column is described as a map holding its value and a TEXT dataType. A null
	 * list yields an empty result. Builder failures are wrapped in OfflineObjectsException, and
	 * unexpected runtime errors use code 2460.
	 */
	public static ArrayList<KNYPreparedStatement> getDeltaContextInsertOrUpdateStatementForObjects(List<Map<String,Object>> objectNameAndDeltaContexts) throws OfflineObjectsException {

		ArrayList<KNYPreparedStatement> statements = new ArrayList<KNYPreparedStatement>(32);

		if(objectNameAndDeltaContexts!=null) {
			for (Object objectNameAndDeltaContext : objectNameAndDeltaContexts) {
				KNYBasePreparedStatementBuilder statementBuilder;
				try {
					// A fresh builder is fetched for each entry, so each statement carries only
					// its own values.
					statementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
				}
				catch (KNYDatabaseException sbe) {
					SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextInsertOrUpdateQueryForObjects", "Error in fetching builder for updating delta context.");
					throw new OfflineObjectsException(sbe.getErrorCode(), sbe.getDomain(), sbe.getMessage(), sbe);
				} catch (RuntimeException e) {
					SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextInsertOrUpdateQueryForObjects", "Error in fetching builder for updating delta context.");
					throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching builder for updating delta context."+e.getMessage()), e);
				}

				// Each element must actually be a HashMap, or this cast throws ClassCastException.
				HashMap<String, Object> map = (HashMap<String, Object>) objectNameAndDeltaContext;

				LinkedHashMap<String, Object> linkedHashMapObjectName = new LinkedHashMap<>(4);
				linkedHashMapObjectName.put("objectname", map.get("objectname"));
				linkedHashMapObjectName.put("dataType", ObjectAttributeDataType.TEXT);

				LinkedHashMap<String, Object> linkedHashMapFilter = new LinkedHashMap<>(4);
				linkedHashMapFilter.put("filter", map.get("filter"));
				linkedHashMapFilter.put("dataType", ObjectAttributeDataType.TEXT);

				List<LinkedHashMap<String, Object>> mapList = new ArrayList<>(8);

				// The deltacontext and batchcontext columns are added only when present, ahead of
				// objectname and filter, so a null context never overwrites the stored value
				// through this statement's column list.
				if(map.get("deltacontext") != null) {
					LinkedHashMap<String, Object> linkedHashMapDeltaContext = new LinkedHashMap<>(4);
					linkedHashMapDeltaContext.put("deltacontext", map.get("deltacontext"));
					linkedHashMapDeltaContext.put("dataType", ObjectAttributeDataType.TEXT);
					mapList.add(linkedHashMapDeltaContext);
				}
				if (map.get("batchcontext") != null) {
					LinkedHashMap<String, Object> batchContextMap = new LinkedHashMap<>(4);
					batchContextMap.put("batchcontext", map.get("batchcontext"));
					batchContextMap.put("dataType", ObjectAttributeDataType.TEXT);
					mapList.add(batchContextMap);
				}
				mapList.add(linkedHashMapObjectName);
				mapList.add(linkedHashMapFilter);

				KNYPreparedStatement statement;
				try {
					statement = statementBuilder.addInsertValuesMap(mapList).build();
				} catch (KNYDatabaseException e) {
					throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
				}
				statements.add(statement);
			}
		}
		return statements;
	}

	/**
	 * Doubles every single quote, turning O'Neil into O''Neil. A null input throws
	 * NullPointerException.
	 */
	private static String getEscapedSingleQuotesString(String stringToBeEscaped){
		return stringToBeEscaped.replace("'", "''");
	}

	/**
	 * Reads delta-context rows by combining one "( objectname = 'n' AND filter = 'f' )" group per
	 * map with OR. Only the filter has its quotes escaped. A null filter makes the escaping step
	 * throw, and that exception is not among those caught here.
	 */
	public static KNYPreparedStatement getDeltaContextReadPreparedStatementForObjects(List<HashMap<String,String>> listOfNamesAndFilters) throws OfflineObjectsException {
		KNYBasePreparedStatementBuilder statementBuilder;

		try {
			statementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
		} catch (KNYDatabaseException e) {
			SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextReadQueryForObject", "Error in fetching prepared statement builder.");
			throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
		} catch (RuntimeException e) {
			SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextReadQueryForObject", "Error in fetching prepared statement builder.");
			throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching prepared statement builder."+e.getMessage()), e);
		}

		StringBuilder whereConditionAsAString = new StringBuilder("");
		for (Iterator<HashMap<String, String>> iterator = listOfNamesAndFilters.iterator(); iterator.hasNext(); ) {

			HashMap<String,String> map  = iterator.next();
			String escapedFilterString = getEscapedSingleQuotesString(map.get("filter"));
			whereConditionAsAString.append("( objectname = '").append(map.get("objectname")).append("' AND filter = '").append(escapedFilterString).append("' )");

			if(iterator.hasNext())			{
				whereConditionAsAString.append(" OR ");
			}
		}
		try {
			return statementBuilder.addWhereConditionAsAString(whereConditionAsAString.toString()).build();
		} catch (KNYDatabaseException e) {
			SyncLogger.getSharedInstance().logError("SQLQueryCreator:getDeltaContextReadQueryForObject", "Error in fetching prepared statement for Delta Context.");
			throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
		} catch (RuntimeException e) {
			SyncLogger.getSharedInstance().logError("SQLQueryCreator:getDeltaContextReadQueryForObject", "Error in fetching prepared statement for Delta Context.");
			throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching prepared statement for Delta Context."+e.getMessage()), e);
		}
	}

	/**
	 * The service name is placed inside the quotes as given, without escaping.
	 */
	public static String getSelectQueryForMetaInfoTable(String objectServiceName) {
		return "SELECT * from [konysyncMETAINFO] where scopename='"+objectServiceName+"';";
	}

	public static String getUpdateQueryForMetaInfoTable(String objectServiceName, Map<String, Object> metaInfo) {
		return "UPDATE [konysyncMETAINFO] SET "+getUpdateQueryKeyValueFromFields(metaInfo)
				+" WHERE scopename='"+objectServiceName+"';";
	}

	public static String getInsertQueryForMetaInfoTable(Map<String,Object> metaInfo) {
		return "INSERT INTO [konysyncMETAINFO] "+insertQueryKeyValueString(metaInfo)+";";
	}

	/**
	 * Writes "key='value'," for each entry in the map's iteration order and then drops the final
	 * comma. The map must not be empty, because the delete removes one character from the builder.
	 */
	private static String getUpdateQueryKeyValueFromFields(Map<String, Object> fields) {
		StringBuilder subQuery = new StringBuilder("");
		for(Map.Entry<String,Object> stringObjectEntry : fields.entrySet()) {
			subQuery.append(stringObjectEntry.getKey());
			subQuery.append('=');
			subQuery.append('\'');
			subQuery.append(stringObjectEntry.getValue());
			subQuery.append('\'');
			subQuery.append(',');
		}
		subQuery.delete(subQuery.length()-1, subQuery.length());
		return subQuery.toString();
	}

	/**
	 * Column names and values are collected in the same pass over the entries, so their positions
	 * line up. A null value becomes an empty string and is stored as ''. For {a=1, b=null} the
	 * result is "([a],[b])  VALUES ('1','') ".
	 */
	private static String insertQueryKeyValueString(Map<String, Object> fields) {
		ArrayList<String> columnNames = new ArrayList<String>(32);
		ArrayList<String> values = new ArrayList<String>(32);
		for(Map.Entry<String,Object> stringObjectEntry : fields.entrySet()) {
			columnNames.add(stringObjectEntry.getKey());
			Object value = stringObjectEntry.getValue();
			if(value==null)
				value="";
			values.add(value.toString());
		}
		String columnNameQuerySubString = insertQueryCommaSeparatedValuesWithBracketsString(columnNames,false);
		String valuesSubString = insertQueryCommaSeparatedValuesWithBracketsString(values,true);
		return columnNameQuerySubString + " VALUES " + valuesSubString;
	}

	// Deletes all rows of the table except the given records, matched by their first primary key
	public static String getDeleteQueryForTable(SDKObject syncObject, TableType tableType,
			List<SDKObjectRecord> recordsToSkip) {
		StringBuilder query = new StringBuilder("");
		query.append("DELETE FROM ");
		// This uses the bracketed name derived from the metadata, not the parent object's
		// getTableNameForTableType used by the record DML.
		query.append(SQLQueryCreator.getTableNameforSql(syncObject.getMetadata(), tableType));
		// With a null or empty skip list, the statement has no WHERE clause and deletes every row.
		if (recordsToSkip != null && recordsToSkip.size() > 0) {
			query.append(" WHERE ");
			String pkName = syncObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList().get(0);
			query.append(pkName);
			query.append(" NOT IN (");

			for (SDKObjectRecord record : recordsToSkip) {
				query.append('\'');
				// A missing key value becomes the text 'null' through String.valueOf. For skipped
				// ids 1 and 2 the clause is "id NOT IN ('1','2')".
				query.append(CommonUtils.escapedValueFor(String.valueOf(record.objectForKey(pkName))));
				query.append("',");
			}
			query = query.delete(query.length() - 1, query.length()); //Removing , at the end
			query.append(')');
		}
		query.append(';');
		return query.toString();
	}

	/**
	 * The column order is the object's attributes in metadata key order, followed by the meta
	 * attributes for the table type. The same list drives both the name list and every value
	 * tuple, so their positions match. A column named konysynchashsum is filled from the record
	 * checksum.
	 */
	private static String insertQuerySubstringForRecords(List<SDKObjectRecord> records, TableType tableType) {
		StringBuilder querySubstring = new StringBuilder("");
		if (records.size() > 0) {
			ObjectMetadata metadata = records.get(0).getParentObject().getMetadata();
			List<String> columnNames = new ArrayList<>(metadata.getAttributes().keySet());
			List<String> metaColumnNames = new ArrayList<>(MetadataUtils.getMetaAttributes(tableType).keySet());
			columnNames.addAll(metaColumnNames);

			querySubstring.append(insertQueryCommaSeparatedValuesWithBracketsString(columnNames, false));
			querySubstring.append(" VALUES ");
			querySubstring.append(insertQueryColumnValuesStringForRecords(columnNames, records));
		}
		return querySubstring.toString();
	}

	/**
	 * Returns "CREATE TABLE IF NOT EXISTS [konysyncMETADATA] (objectServiceName TEXT PRIMARY KEY,
	 * metadataJSON TEXT, deltaContext TEXT, version TEXT);", which holds one row per object
	 * service.
	 */
	public static String getSQLCreateQueryForMetadataTable(){
		return "CREATE TABLE IF NOT EXISTS [konysyncMETADATA] "+"(objectServiceName TEXT"+"" +
				" PRIMARY KEY"+", "+"metadataJSON"+" TEXT, "+
				"deltaContext"+" TEXT, "+"version"+" TEXT);";

	}

	/**
	 * Selects the stored JSON, delta context and version for one service name, with the name
	 * placed inside single quotes without escaping.
	 */
	public static String getSQLSelectQueryForMetadataJSONAndDeltaContextFromMetadataTable
			(String objectServiceName) {
		String queryString = "SELECT metadataJSON, deltaContext, version from [konysyncMETADATA] where objectServiceName = ";
		return queryString + "'" + objectServiceName + "';";
	}
}
