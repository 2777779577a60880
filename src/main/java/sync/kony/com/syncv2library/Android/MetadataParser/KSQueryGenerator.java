/*
 * Builds the SQLite text and prepared statements for each object's Main, Original and History
 * tables. This covers table DDL, conditional upserts and deletes for downloaded records, reads of
 * history rows for upload batches, lookups across relationships, and maintenance queries such as
 * renames and schema-version writes. Table names come from getTableNameforSql, which wraps the
 * object's fully qualified name in brackets and adds a table-type suffix for every type except
 * Main. Several methods must agree on column order: attributes in the metadata map's iteration
 * order, then the sync columns in the fixed order shared by
 * generateSyncSpecificAttributesFragment, getColumnNamesSubstring, getPlaceholdersForInsert and
 * getMetaInfoValues, so changing one means changing the others. Prepared statements pair each '?'
 * with a (KNYSQLType, value) entry in matching order, while the history, relationship and criteria
 * builders write values straight into the SQL text as quoted literals.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import android.util.Pair;
import android.util.SparseBooleanArray;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSQueryBuilder;
import sync.kony.com.syncv2library.Android.Database.KSSQLQueryType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecordMetadata;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;

/**
 * Every member is static, so callers use the class without an instance, and no state is kept
 * between calls.
 */
public class KSQueryGenerator {

    /**
     * Logging tag passed to SyncLogger by getAlterQueries and getUpdateQueryOnMultipleRows.
     */
    private static final String TAG = KSQueryGenerator.class.getName();

    /**
     * Assembles one DDL statement for a table of the object, with the verb chosen by getQueryType
     * from the metadata action; only CREATE gets a column body. For CREATE on Main with attributes
     * id and name and key id, the result is shaped like 'CREATE TABLE IF NOT EXISTS [fqn] (id ...,
     * name ..., konysyncchangetype INTEGER, uploadsessionno INTEGER, konysynchashsum TEXT, PRIMARY
     * KEY(id));'.
     */
    public static String getSqlQuery (ObjectMetadata objectMetadata, TableType tableType) {

        String sqlStatement = "";
        String queryType = getQueryType(objectMetadata.getAction());
        sqlStatement += queryType;
        sqlStatement += getTableNameforSql(objectMetadata, tableType);

        // The branches compare against the prefix text returned by getQueryType, so these literals
        // must stay identical to the ones there; otherwise no branch matches and only the bare
        // prefix and table name are returned.
        if (queryType.equalsIgnoreCase("CREATE TABLE IF NOT EXISTS ")) {

            sqlStatement += " (";
            sqlStatement += getAllAttributesFragmentForDDL(objectMetadata, tableType);
            sqlStatement += generateSyncSpecificAttributesFragment(tableType);

            // History tables get no PRIMARY KEY clause, so one key can have several history rows;
            // the MIN ... GROUP BY and COUNT(*) queries further down rely on that.
            if(tableType == TableType.Main || tableType == TableType.Original) {
                sqlStatement += getPrimaryKeyClause(objectMetadata);
            }
            sqlStatement += ");";

        }

        else if (queryType.equalsIgnoreCase("DELETE FROM ")) {

            // DELETE without a WHERE clause empties the whole table.
            sqlStatement += ";";
        }

        else if (queryType.equalsIgnoreCase("UPDATE ")) {

            // getQueryType maps UPDATE to a prefix, but this method raises for it instead of
            // returning a statement.
            throw new UnsupportedOperationException("UPDATE is unsupported operation in DDL Queries");
        }

        return sqlStatement;
    }

    /**
     * Produces the bracket-quoted table name. Main uses the fully qualified name alone, and every
     * other type appends '_' plus the upper-cased enum constant name. For example, Original on
     * 'Cat' gives '[Cat_ORIGINAL]' and History gives '[Cat_HISTORY]'.
     */
    public static String getTableNameforSql(ObjectMetadata objectMetadata, TableType tableType) {

        String formattedTableName = "[" + objectMetadata.getFullyQualifiedName();

        if (tableType != TableType.Main) {
            formattedTableName += ("_" + tableType.name().toUpperCase());
        }
        formattedTableName += "]";

        return formattedTableName;
    }

    /**
     * Returns one '?' per attribute column, followed by the sync-column placeholders: three for
     * Main and Original, five for History, matching generateSyncSpecificAttributesFragment. For
     * two columns on Main the result is '?,?,?,?,?'. For any other table type the trailing comma
     * is trimmed, giving '?,?'.
     */
    public static String getPlaceholdersForInsert (List<String> columnNames, TableType tableType) {

        StringBuilder placeHolderString = new StringBuilder("");

        for (int i = 0; i < columnNames.size(); i++) {
            placeHolderString.append("?,");
        }

        if (tableType == TableType.Main || tableType == TableType.Original) {
            placeHolderString.append("?,?,?");

        } else if (tableType == TableType.History) {
            placeHolderString.append("?,?,?,?,?");

        } else {
            // The guard stops an empty column list from deleting at index -1; with no columns the
            // result is the empty string.
            if (placeHolderString.length() > 0) {
                placeHolderString = placeHolderString.delete(placeHolderString.length()-1, placeHolderString.length());
            }
        }

        return placeHolderString.toString();
    }


    /**
     * Pairs each named column's value in the record with the bind type derived from that
     * attribute's declared data type. The order of columnNames is kept, so the list lines up with
     * placeholders built from the same list. Each name must be an attribute of the record's object
     * metadata, because the data type is looked up there.
     */
    public static ArrayList<Pair<KNYSQLType, Object>> getArrayOfValues (SDKObjectRecord record, List<String> columnNames) {

        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(32);
        ObjectMetadata metadata = record.getParentObject().getMetadata();

        for (String columnName : columnNames) {
            // A missing or null value is kept as null in the pair; only the type comes from
            // metadata.
            Object value = record.objectForKey(columnName);
            ObjectAttributeDataType objectAttributeDataType = metadata.getAttributes().get(columnName).getDataType();
            KNYSQLType type = convertObjectAttributeDataTypeToSQLType(objectAttributeDataType);
            Pair<KNYSQLType, Object> pair = Pair.create(type, value);
            values.add(pair);
        }

        return values;
    }


    /**
     * Supplies the three sync-column values for Main and Original in their column order: change
     * type, upload session number, hash sum. Any other table type, History included, yields an
     * empty list.
     */
    public static ArrayList<Pair<KNYSQLType, Object>> getMetaInfoValues (SDKObjectRecord record, TableType tableType) {

        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(32);
        SDKObjectRecordMetadata recordMetadata = record.getRecordMetadata();

        switch (tableType) {
            case Original:
            case Main:

                // The change type is stored as the record action's toString, upper-cased.
                Object value = record.getAction().toString().toUpperCase();
                Pair<KNYSQLType, Object> pair = Pair.create(KNYSQLType.SQLTEXT, value);
                values.add(pair);

                // Rows written through this helper always carry uploadsessionno 0.
                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT,0));

                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT,recordMetadata.getCheckSum()));
                break;
            default:
                break;
        }

        return values;
    }


    /**
     * Builds one positional INSERT OR REPLACE per record into the Main table. The statement has no
     * column list, so values must follow the table's physical column order: attributes in the
     * metadata map's iteration order (the order getAllAttributesFragmentForDDL used at creation),
     * then konysyncchangetype, uploadsessionno and konysynchashsum. A null or empty list returns
     * an empty list.
     */
    public static ArrayList<KNYPreparedStatement> createPreparedStatementsForInitialGetUpdateAction (List<SDKObjectRecord> records) {

        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);

        if (records !=null && records.size() > 0) {

            // Metadata, column list and query text are taken from the first record and reused for
            // all of them, so every record in the list must belong to the same object.
            ObjectMetadata metadata = records.get(0).getParentObject().getMetadata();
            List<String> columnNames = new ArrayList<>(metadata.getAttributes().keySet());

            String tableName = getTableNameforSql(metadata, TableType.Main);

            String query = "INSERT OR REPLACE INTO ";
            query += tableName;
            query += " VALUES (";
            query += getPlaceholdersForInsert(columnNames, TableType.Main);
            query += ");";

            for (SDKObjectRecord record : records) {

                ArrayList<Pair<KNYSQLType, Object>> values = getArrayOfValues(record, columnNames);

                // The three appended values make the bind count equal to the column count plus
                // three, which is the number of placeholders produced for TableType.Main.
                values.addAll(getMetaInfoValues(record, TableType.Main)); // 3 added

                KNYPreparedStatement preparedStatement = new KNYCUDPreparedStatement(query, values);
                preparedStatements.add(preparedStatement);

            }

        }

        return preparedStatements;
    }


    /**
     * Creates two statements per record. One deletes the row from the Main table and one from the
     * Original table, each only when the History table has no row for that key. records must not
     * be null; an empty list yields no statements. Metadata comes from the first record, so all
     * records must share one object.
     */
    public static ArrayList<KNYPreparedStatement> createPreparedStatementsForIncrementalGetDeleteAction (List<SDKObjectRecord> records) {

        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);

        if (records.size() > 0) {

            ObjectMetadata metadata = records.get(0).getParentObject().getMetadata();

            String queryForMainTable = getMainTableDeleteSQLQueryForIncrementalGet(metadata);

            String queryOriginalTable = getOriginalTableDeleteSQLQueryForIncrementalGet(metadata);

            for (SDKObjectRecord record : records) {

                List<String> primarykeys=metadata.getPrimaryKey().getPrimaryKeyNamesList();
                List<String> primaryKeyColumnNames = covertPrimaryKeysToString(primarykeys);

                // The primary key values, in key-name order, fill the first WHERE clause of each
                // delete query.
                ArrayList<Pair<KNYSQLType, Object>> values = getArrayOfValues(record, primaryKeyColumnNames);

                // Each delete query repeats the key WHERE clause, once on the target table and
                // once inside the history COUNT subquery, so the key values are appended a second
                // time; for key id = 7 the binds become [7, 7].
                ArrayList<Pair<KNYSQLType, Object>> valuesCopy = new ArrayList<Pair<KNYSQLType, Object>>(values);

                values.addAll(valuesCopy);

                // addAll already copied the entries into values, so clearing the copy leaves the
                // bound list untouched.
                valuesCopy.clear();

                // Both statements receive the same values list, which fits both queries because
                // their placeholder layouts are identical.
                KNYPreparedStatement statementForMainTable = new KNYCUDPreparedStatement(queryForMainTable, values);

                KNYPreparedStatement statementForOriginalTable = new KNYCUDPreparedStatement(queryOriginalTable, values);

                preparedStatements.add(statementForMainTable);
                preparedStatements.add(statementForOriginalTable);
            }

        }

        return preparedStatements;
    }

    /**
     * Creates one conditional upsert per record into the Main table, using the query from
     * getUpdateSQLQueryForIncrementalGet, which writes the row only when the History table has no
     * entry for that key. records must not be null; an empty list gives no statements. Metadata
     * comes from the first record, so every record must belong to the same object.
     */
    public static ArrayList<KNYPreparedStatement> createPreparedStatementsForIncrementalGetUpdateAction (List<SDKObjectRecord> records) {

        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);

        if (records.size() > 0) {

            ObjectMetadata metadata = records.get(0).getParentObject().getMetadata();

            List<String> columnNames = new ArrayList<>(metadata.getAttributes().keySet());

            String updateQuery = getUpdateSQLQueryForIncrementalGet(metadata);

            for (SDKObjectRecord record : records) {

                List<String> primarykeys=metadata.getPrimaryKey().getPrimaryKeyNamesList();
                List<String> primaryKeyColumnNames = covertPrimaryKeysToString(primarykeys);

                // Bind order follows the query: all attribute values, then the three sync values,
                // then the key values for the history subquery. With attributes [id, name] and key
                // [id], each record gives six binds: id, name, change type, 0, hash sum, id.
                ArrayList<Pair<KNYSQLType, Object>> values = getArrayOfValues(record, columnNames);

                values.addAll(getMetaInfoValues(record, TableType.Main));

                values.addAll(getArrayOfValues(record, primaryKeyColumnNames));

                KNYPreparedStatement preparedStatement = new KNYCUDPreparedStatement(updateQuery, values);

                preparedStatements.add(preparedStatement);
            }

        }

        return preparedStatements;

    }


    /**
     * Returns a new ArrayList holding the same names in the same order, so callers get a list
     * separate from the one held by the metadata.
     */
    private static  List<String> covertPrimaryKeysToString( List<String> primarykeys) {

      List<String> result=new ArrayList<>(32);
        result.addAll(primarykeys);
        return result;
    }

    /**
     * Deletes the Original row for a key only when the History table holds no row for that key.
     * For key columns [id] the text is 'DELETE FROM [X_ORIGINAL] WHERE id = ? AND 0 = (SELECT
     * COUNT (*) FROM [X_HISTORY] WHERE id = ? );', so every key value must be bound twice.
     */
    public static String getOriginalTableDeleteSQLQueryForIncrementalGet(ObjectMetadata metadata) {
        List<String> primaryKeys = metadata.getPrimaryKey().getPrimaryKeyNamesList();
        String whereClause = getWhereClauseForPreparedStatement(primaryKeys);
        String originalTableName = getTableNameforSql(metadata, TableType.Original);
        String historyTableName = getTableNameforSql(metadata, TableType.History);

        String query = "DELETE FROM ";
        query += originalTableName;
        // The where clause ends in a space, which keeps it apart from the AND appended next.
        query += whereClause;
        query += "AND 0 = (SELECT COUNT (*) FROM ";
        query += historyTableName;
        query += whereClause;
        query += ");";

        return query;
    }

    /**
     * Same shape as the Original-table delete, but against the Main table. The two must keep
     * identical placeholder layouts because createPreparedStatementsForIncrementalGetDeleteAction
     * binds one values list to both.
     */
    public static String getMainTableDeleteSQLQueryForIncrementalGet (ObjectMetadata metadata) {
        List<String> primaryKeys = metadata.getPrimaryKey().getPrimaryKeyNamesList();
        String whereClause = getWhereClauseForPreparedStatement(primaryKeys);
        String mainTableName = getTableNameforSql(metadata, TableType.Main);
        String historyTableName = getTableNameforSql(metadata, TableType.History);

        String query = "DELETE FROM ";
        query += mainTableName;
        query += whereClause;
        query += "AND 0 = (SELECT COUNT (*) FROM ";
        query += historyTableName;
        query += whereClause;
        query += ");";

        return query;
    }

    /**
     * "SELECT ?,..." from a single-row source. It inserts one row when the count check is true,
     * that is when the history table has no row for the key.
     */
    public static String getUpdateSQLQueryForIncrementalGet( ObjectMetadata objectMetadata) {

        // Column list, placeholders and bind order all derive from this attribute key order, which
        // must match the order used by createPreparedStatementsForIncrementalGetUpdateAction.
        List<String> columnNames = new ArrayList<>(objectMetadata.getAttributes().keySet());
        String mainTableName = getTableNameforSql(objectMetadata, TableType.Main);
        String historyTableName = getTableNameforSql(objectMetadata, TableType.History);
        List<String> primaryKeyAttributes = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();

        // For attributes [id, name] and key [id], the result reads 'INSERT OR REPLACE INTO [X]
        // (id, name, konysyncchangetype, uploadsessionno, konysynchashsum ) SELECT ?,?,?,?,? FROM
        // (SELECT 1) WHERE 0 = (SELECT COUNT (*) FROM [X_HISTORY] WHERE id = ? );'.
        String query = "INSERT OR REPLACE INTO ";
        query += mainTableName + " ";
        // Unlike the initial-download insert, this statement names its target columns, so the
        // values are matched to columns by name rather than by table position.
        query += getColumnNamesSubstring(columnNames, TableType.Main);
        query += "SELECT ";
        query += getPlaceholdersForInsert(columnNames, TableType.Main);
        query += " FROM ";
        query += "(SELECT 1)";
        query += " WHERE 0 = (SELECT COUNT (*) FROM ";
        query += historyTableName;
        query += getWhereClauseForPreparedStatement(primaryKeyAttributes);
        query += ");";

        return query;
    }

    /**
     * Builds ' WHERE a = ? AND b = ? ' with one placeholder per column, in list order, for the
     * caller to bind in that same order; a null or empty list gives the empty string.
     */
    public static String getWhereClauseForPreparedStatement(List<String> columnNames) {

        StringBuilder whereClause = new StringBuilder("");

        if (columnNames != null && columnNames.size() > 0) {

            whereClause.append(" WHERE ");

            for (String column : columnNames) {
                whereClause.append(column);
                whereClause.append(" = ? AND ");
            }

            // Removes the final 'AND ' (four characters) but keeps the space before it, so the
            // clause ends in a space and text appended afterwards stays separated.
            whereClause.delete(whereClause.length() - 4, whereClause.length());
        }

        return whereClause.toString();
    }

    /**
     * Builds the parenthesised column list for an INSERT: the given columns, then the table type's
     * sync columns in DDL order. For [id, name] on Main it gives '(id, name, konysyncchangetype,
     * uploadsessionno, konysynchashsum ) '. A null or empty list returns the empty string,
     * whatever the table type.
     */
    public static String getColumnNamesSubstring (List<String> columnNames, TableType tableType) {

        StringBuilder columnNameSubstring = new StringBuilder("");

        if ( columnNames != null && columnNames.size() > 0 ) {

            columnNameSubstring.append('(');

            for (String columnName : columnNames) {
                columnNameSubstring.append(columnName);
                columnNameSubstring.append(", ");
            }

            switch (tableType) {

                case Original:
                case Main:
                    columnNameSubstring.append("konysyncchangetype, uploadsessionno, konysynchashsum ");
                    break;
                case History:
                    // History columns are listed in the same order that
                    // generateSyncSpecificAttributesFragment declares them.
                    columnNameSubstring.append("uploadsessionno, konysyncchangetype, replaysequencenumber, konysyncchangetime, konysynchashsum ");
                    break;
                default:
                    // Other table types get no sync columns, so the trailing ', ' is cut, giving
                    // '(id, name) '.
                    columnNameSubstring.delete(columnNameSubstring.length() - 2, columnNameSubstring.length());
                    break;

            }

            columnNameSubstring.append(") ");

        }

        return columnNameSubstring.toString();
    }


    /**
     * Returns a parametrised INSERT OR REPLACE of one object's delta context into
     * [konysyncOBJECTDELTACONTEXT], binding the object name and the context string as text, in
     * that order.
     */
    public static KNYPreparedStatement getDeltaContextUpdateQueryForObject (String objectName, String deltaContextString) {

        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(4);
        Pair<KNYSQLType, Object> pair1 = new Pair<>(KNYSQLType.SQLTEXT, objectName);
        values.add(pair1);

        Pair<KNYSQLType, Object> pair2 = new Pair<>(KNYSQLType.SQLTEXT, deltaContextString);
        values.add(pair2);

        String query = String.format("INSERT OR REPLACE INTO %s ('objectname', 'deltacontext') VALUES (?,?);",
                "[konysyncOBJECTDELTACONTEXT]");

        return new KNYCUDPreparedStatement(query, values);
    }

    /**
     * Maps an attribute data type to the bind type. Integer-like kinds, BOOLEAN included, become
     * SQLINT; REAL becomes SQLREAL; text kinds and DATE become SQLTEXT; binary kinds become
     * SQLBLOB. Any other type falls back to SQLTEXT, and a null type makes the enum switch throw
     * NullPointerException.
     */
    private static KNYSQLType convertObjectAttributeDataTypeToSQLType(ObjectAttributeDataType objectAttributeDataType) {

        KNYSQLType type;
        switch (objectAttributeDataType) {

            case INTEGER:
            case NUMBER:
            case BOOLEAN:
            case NUMERIC:
                type = KNYSQLType.SQLINT;
                break;
            case REAL:
                type = KNYSQLType.SQLREAL;
                break;
            case TEXT:
            case STRING:
            case DATE:
                type = KNYSQLType.SQLTEXT;
                break;
            case BLOB:
            case BINARY:
                type = KNYSQLType.SQLBLOB;
                break;
            default:
                type = KNYSQLType.SQLTEXT;

        }

        return type;
    }

    //===============================================================================================================================
    //
    // Functions to generate queries of CREATE, DELETE, UPDATE TABLE
    //
    //===============================================================================================================================

    static String generateSyncSpecificAttributesFragment (TableType tableType) {

        // Returns the sync bookkeeping columns placed after the attribute columns inside CREATE
        // TABLE; the leading comma joins them to the attribute list. Main and Original share three
        // columns, while History has five, adding replaysequencenumber and konysyncchangetime. Any
        // other table type throws UnsupportedOperationException. The insert helpers reproduce this
        // exact order.
        switch (tableType) {
            case Original:
                return ", konysyncchangetype INTEGER, uploadsessionno INTEGER, konysynchashsum TEXT";
            case Main:
                return ", konysyncchangetype INTEGER, uploadsessionno INTEGER, konysynchashsum TEXT";
            case History:
                return ", uploadsessionno INTEGER, konysyncchangetype INTEGER, replaysequencenumber INTEGER, konysyncchangetime NUMERIC" +
                        ", konysynchashsum TEXT";
        }

        throw new UnsupportedOperationException("Invalid table type : " + tableType);
    }


    /**
     * Joins the DDL fragment of each attribute with ', ', leaving out the separator after the last
     * one by comparing the running index with the attribute count. The attribute map's iteration
     * order becomes the table's column order.
     */
    private static String getAllAttributesFragmentForDDL (ObjectMetadata objectMetadata, TableType tableType) {

        StringBuilder fragment = new StringBuilder("");
        int i = 0;
        PrimaryKey primayKeys = objectMetadata.getPrimaryKey();
        List<String> primaryKeyNames = primayKeys.getPrimaryKeyNamesList();

        for (ObjectAttribute attribute : objectMetadata.getAttributes().values()) {

            fragment.append(getAttributeFragmentForDDL(attribute, primaryKeyNames));
            if (i < objectMetadata.getAttributes().size()-1) {
                fragment.append(", ");
            }

            i++;
        }

        return fragment.toString();
    }

    /**
     * Builds one column definition from the attribute: name, the data type's string form, an
     * optional '(length) ', AUTOINCREMENT, NOT NULL and DEFAULT. For attribute code with length 8,
     * not nullable, part of the key and default 0, the result is 'code <type>(8)  NOT NULL DEFAULT
     * 0'.
     */
    private static String getAttributeFragmentForDDL (ObjectAttribute attribute, List<String> primaryKeyNames) {

        String fragment = attribute.getName() + " " + attribute.getDataType();

        if (attribute.getLength() > 0) {
            fragment += ("(" + attribute.getLength() + ") ");
        }

        if (attribute.isAutoIncremented()) {
            fragment += " AUTOINCREMENT";
        }

        // NOT NULL is written only for non-nullable attributes that are also primary key columns;
        // other non-nullable attributes get no constraint in the table.
        if (! attribute.isNullable()) {
            if (primaryKeyNames.contains(attribute.getName())) {
                fragment += " NOT NULL";
            }
        }

        // The default value text is inserted verbatim, without quoting or escaping.
        if (attribute.getDefaultValue() != null && !attribute.getDefaultValue().isEmpty()) {
            fragment += (" DEFAULT " + attribute.getDefaultValue());
        }

        return fragment;
    }

    /**
     * Returns ', PRIMARY KEY(a, b)' with the key columns in key order, or the empty string when
     * there is no key object or it has no names. For keys [id, code] the loop writes ', PRIMARY
     * KEY(id, code)', closing the parenthesis after the last name.
     */
    private static String getPrimaryKeyClause (ObjectMetadata objectMetadata) {

        PrimaryKey primaryKey = objectMetadata.getPrimaryKey();

        if (primaryKey == null) {
            return "";
        }

        int N = primaryKey.getPrimaryKeyNamesList().size();

        if (N == 0 ) {
            return "";
        }

        StringBuilder fragment = new StringBuilder(", PRIMARY KEY(");
        int i =0;
        for (String key : primaryKey.getPrimaryKeyNamesList()) {

            fragment.append(key);
            if (i < N-1) {
                fragment.append(", ");
            } else {
                fragment.append(')');
            }
            i++;
        }

        return fragment.toString();
    }

    /**
     * Returns one 'DROP TABLE [name]' per given name, in list order and with no terminating
     * semicolon; an empty list gives an empty list.
     */
    public static List<String> getDropQueryForTables (List<String> tableNames) {

        List<String> queries = new ArrayList<>(32);

        if (tableNames.size() > 0) {
            for (String tablename : tableNames) {
                queries.add("DROP TABLE " + formattedTableName(tablename));
            }
        }

        return queries;
    }

    /**
     * Wraps a raw table name in square brackets, SQLite's identifier quoting, without adding any
     * table-type suffix.
     */
    public static String formattedTableName (String tablename) {

        return "[" + tablename + "]";
    }




    /**
     * Lists table names from SQLite's sqlite_master catalogue.
     */
    public static String getSQLQueryForListingAllTables() {
        return "SELECT name FROM sqlite_master WHERE type='table'";
    }


    /**
     * Maps a metadata action to the statement prefix used by getSqlQuery; the trailing space in
     * each prefix separates it from the table name. Any other action throws
     * UnsupportedOperationException.
     */
    private static String getQueryType (Action action) {

        switch (action) {
            case CREATE:
                return "CREATE TABLE IF NOT EXISTS ";
            case DELETE:
                return "DELETE FROM ";
            case UPDATE:
                return "UPDATE ";
        }

        throw new UnsupportedOperationException("There is no query type for the given action : " + action);
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, turning it's into
     * it''s; null is returned as null.
     */
    private static String escapedValueFor(String value){
        if(value==null){
            return null;
        }
        return value.replace("'","''");
    }

    /**
     * Builds a comma-separated list of column='value' pairs from the record's non-null values,
     * each value escaped from its String.valueOf form. When the record metadata has a hash sum,
     * that pair is appended last. The final character, a ',' or ';', is then removed and a space
     * added. For id 5, name null and hash sum abc the result is "id='5',konysynchashsum='abc' ".
     */
    public static String prepareColumnValuePartOfSQLQueryByColumnNames(SDKObjectRecord record, List<String> columnNames) {
        StringBuilder querySubstring = new StringBuilder("");
        for (String columnName : columnNames) {
            try {
                if(record.objectForKey(columnName)!=null) {
                    querySubstring.append(columnName);
                    querySubstring.append("=" + "'");
                    querySubstring.append(escapedValueFor(String.valueOf(record.objectForKey(columnName))));
                    querySubstring.append("',");
                }
            } catch (RuntimeException e) {
                SyncLogger.getSharedInstance().logWarning(KSQueryGenerator.class.getName(), e.toString());
            }
        }
//      Attributes with null values are left out; the hash sum condition is appended last

        if(record.getRecordMetadata().getCheckSum()!=null){

            querySubstring.append("konysynchashsum");
            querySubstring.append("='");
            querySubstring.append(record.getRecordMetadata().getCheckSum());
            querySubstring.append("';");
        }

        // Cuts the ';' after the hash-sum pair or, when there is no hash sum, the ',' after the
        // last column pair.
        querySubstring.delete(querySubstring.length()-1,querySubstring.length());
        querySubstring.append(' ');

        return querySubstring.toString();
    }
    /**
     * Looks for a table by exact name in sqlite_master. The name is escaped for the quoted literal
     * and is matched as stored there, so it is given without brackets.
     */
    public static String getQueryForCheckingIfTableExists(String tableName){
        return String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s';", escapedValueFor(tableName));
    }
    /**
     * Reads the next slice of history rows for an object with no hierarchy. It keeps rows whose
     * change type is one of the given action codes and whose replaysequencenumber lies after the
     * previous batch's last number and up to the payload's last number, sorted ascending and
     * capped at the batch's free slots. With codes x,y, previous 10, last 25 and 5 slots the
     * condition is 'konysyncchangetype IN (x,y) and replaysequencenumber > 10 and
     * replaysequencenumber <= 25', followed by 'ORDER BY replaysequencenumber ASC LIMIT 5;'.
     */
    public static String getQueryForReadingRecordsFromHistoryTableForFlatObject(SDKObject sdkObject,
            List<SDKObjectRecordAction> actions,
            UploadBatchParams uploadBatchParams) {
         int lastRSNOfUploadPayload=uploadBatchParams.getLastRSNOfUploadPayload();
         int numberOfFreeSlotsInCurrentBatch=uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch();
         int lastRSNOfPreviousBatch=uploadBatchParams.getLastRSNOfPreviousBatch();
         String tableName =getTableNameforSql(sdkObject.getMetadata(),TableType.History);
         StringBuilder whereCondition = new StringBuilder("konysyncchangetype IN (");
         // Codes are written unquoted, with a comma only between entries.
         for (int i = 0; i < actions.size(); i++) {
              whereCondition.append(actions.get(i).getActionCode());
              if (i + 1 < actions.size()) {
                   whereCondition.append(',');
              }
         }
         whereCondition.append(')');
         whereCondition.append(" and ").append("replaysequencenumber").append(" > ").append(lastRSNOfPreviousBatch)
                   .append(" and ").append("replaysequencenumber")
                   .append(" <= ").append(lastRSNOfUploadPayload);
         return  "SELECT * from " + tableName + " where " + whereCondition + " ORDER BY replaysequencenumber ASC " + "LIMIT " + numberOfFreeSlotsInCurrentBatch + ";";
    }
    /**
     * Selects history rows of a top-level object for the upload batch. The rows must have the
     * requested change type, a replaysequencenumber up to the payload's last, and a number not
     * marked true in the hierarchy context's lookup map. With shouldGetPendingRecords false, a row
     * also needs a number below both the earliest other-type change of the same key and the
     * earliest remaining change of each referenced parent row. With true, the comparisons flip to
     * >= joined by OR, selecting exactly the rows that fail that test. Results are sorted
     * ascending and limited to the free slots.
     */
    public static String getQueryForReadingRecordsFromHistoryTableOfRootParentObject(SDKObject sdkObject,
            SDKObjectRecordAction action,
            UploadBatchParams uploadBatchParams,
            boolean shouldGetPendingRecords) {

         SparseBooleanArray replaySequenceNumberLoopUp=uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap();
         int numberOfFreeSlotsInCurrentBatch=uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch();
         int lastRSNOfUploadPayload=uploadBatchParams.getLastRSNOfUploadPayload();

         // Key columns become a correlated join 'b.[k]=a.[k]' plus a GROUP BY list, so the main
         // query must alias its table as 'a' for these to bind.
         String[] joinAndGroupByCondition = getJoinConditionAndGroupByCondition(sdkObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList(),"b");
         String joiningCondition =joinAndGroupByCondition[0];
         String groupByCondition=joinAndGroupByCondition[1];
         // Both settings are applied to every ordering comparison, so the pending form is the
         // exact logical complement of the default form.
         String rsnCondition="<";
         String andOrOrCondition="and";
         if(shouldGetPendingRecords){
              rsnCondition=">=";
              andOrOrCondition="or";
         }

         // The subquery matches other change types with != joined by AND, and the main query
         // matches the requested ones with = joined by OR, so the two conditions are exact
         // negations of each other.
         String subQueryChangeTypeCondition = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " AND ", "!=", "b");
         String mainQueryChangeTypeCondition = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " OR ", "=", "a");

         String tableName =getTableNameforSql(sdkObject.getMetadata(),TableType.History);

         // For each main-query row a, finds the smallest replaysequencenumber among eligible
         // history rows with the same key and a different change type; GROUP BY over the key
         // columns keeps the result to one value per key.
         String subQuery= "SELECT MIN(b.replaysequencenumber) from "+tableName+" b WHERE "+joiningCondition+" and "+subQueryChangeTypeCondition+" and b.replaysequencenumber <= "+lastRSNOfUploadPayload+" and b.replaysequencenumber NOT IN ("+commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp)+") GROUP BY "+groupByCondition;


         String[] queries= getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(sdkObject, uploadBatchParams);
         StringBuilder subQueryToCheckParentHistoryTables= new StringBuilder("");
         // Adds one clause per parent relationship. ifnull turns 'no parent change found' into
         // Long.MAX_VALUE, so '<' then holds and '>=' does not.
         for(String query : queries){
              subQueryToCheckParentHistoryTables.append(' ').append(andOrOrCondition).append(" a.").append("replaysequencenumber")
                 .append(rsnCondition).append(" ifnull((").append(query).append("), ")
                 .append(Long.MAX_VALUE).append(')');
         }

         String query="SELECT * from "+tableName+" a where "+mainQueryChangeTypeCondition+" and a.replaysequencenumber <= "+lastRSNOfUploadPayload+" and a.replaysequencenumber NOT IN ("+commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp)+") and (a.replaysequencenumber "+rsnCondition+" ifnull(("+subQuery+"), "+Long.MAX_VALUE+")"+subQueryToCheckParentHistoryTables+") ORDER BY a.replaysequencenumber ASC LIMIT "+ numberOfFreeSlotsInCurrentBatch +";";
         return query;
    }
    /**
     * Builds a parenthesised change-type test on the given alias. For action update with code u,
     * the dontTrackIntermediateUpdates code d, prefix a, ' OR ' and '=', it gives
     * '(a.konysyncchangetype=u OR a.konysyncchangetype=d)'; other actions give only the first
     * comparison.
     */
    private static String buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(SDKObjectRecordAction action, String operator, String comparator, String prefix) {
         StringBuilder condition = new StringBuilder();
         condition.append("(");
         condition = condition.append(prefix + ".konysyncchangetype");
         condition.append(comparator);
         condition.append(String.valueOf(action.getActionCode()));
         if (action == SDKObjectRecordAction.update) {
              condition = condition.append(operator);
              condition = condition.append(prefix + ".konysyncchangetype");
              condition.append(comparator);
              condition.append(String.valueOf(SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode()));
         }
         condition.append(")");
         return condition.toString();
    }

    /**
     * Makes the same selection as the top-level variant, limited to child rows of parentRecord:
     * each relationship target column of the child must equal the parent record's matching source
     * attribute value, written as a quoted literal. There is no LIMIT, so every qualifying child
     * row of that parent is returned. Throws error 2466 when the two objects have no relationship
     * and 2467 when the source and target attribute counts differ.
     */
    public static String getQueryForReadingRelatedChildRecordsFromHistoryTable(SDKObject sdkObject,
            SDKObjectRecordAction action,
            SDKObjectRecord parentRecord,
            UploadBatchParams uploadBatchParams, boolean shouldGetPendingRecords ) throws OfflineObjectsException {

         SparseBooleanArray replaySequenceNumberLoopUp=uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap();
         int lastRSNOfUploadPayload=uploadBatchParams.getLastRSNOfUploadPayload();
         List<Relationship> relationships = sdkObject.getMetadata().getParentRelationships();
         Relationship parentChildRelationShip=MetadataUtils.getRelationshipObjectBetweenObjectsByName(relationships,
                                                                                                          parentRecord.getParentObject().getName(), sdkObject.getName());
         if(parentChildRelationShip==null){
              throw new OfflineObjectsException(2466, "OfflineObjectsError",
                      String.format("%s: %s", "No relationship between the given Offline Objects",
                              parentRecord.getParentObject().getName() + "' and '" + sdkObject.getName()));
         }
         // Source and target attributes are paired by position below, so the lists must have equal
         // length.
         if(parentChildRelationShip.getSourceAttributes().size()!=parentChildRelationShip.getTargetAttributes().size()){
              throw new OfflineObjectsException(2467, "OfflineObjectsError",
                      "The number of source attributes and target attributes are not same in the given relationship");
         }
         String[] joinAndGroupByCondition = getJoinConditionAndGroupByCondition(sdkObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList(),"b");
         String joiningCondition =joinAndGroupByCondition[0];
         String groupByCondition=joinAndGroupByCondition[1];
         String rsnCondition="<";
         String andOrOrCondition="and";
         if(shouldGetPendingRecords){
              rsnCondition=">=";
              andOrOrCondition="or";
         }
         List<ObjectAttribute> sourceAttributes=new ArrayList<ObjectAttribute>(){{addAll(parentChildRelationShip.getSourceAttributes());}};
         List<ObjectAttribute> targetAttributes=new ArrayList<ObjectAttribute>(){{addAll(parentChildRelationShip.getTargetAttributes());}};
         StringBuilder sourceTargetCondition=new StringBuilder("");
         for( int i = 0; i< sourceAttributes.size(); i++){
              // toString is called on this value, so every source attribute must have a non-null
              // value in parentRecord.
              Object parentAttributeValue=parentRecord.objectForKey(sourceAttributes.get(i).getName());
              // Target column pid with parent value 7 gives "a.[pid]='7'"; pairs are joined with '
              // and '.
              sourceTargetCondition.append("a.[").append(targetAttributes.get(i).getName()).append("]='").append(escapedValueFor(parentAttributeValue.toString())).append('\'');
              if(i+1< sourceAttributes.size()){
                   sourceTargetCondition.append(" and ");
              }
         }
         String tableName =getTableNameforSql(sdkObject.getMetadata(),TableType.History);
         String subQueryChangeTypeCondition = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " AND ", "!=", "b");
         String mainQueryChangeTypeCondition = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " OR ", "=", "a");
         String subQuery= "SELECT MIN(b.replaysequencenumber) from "+tableName+" b WHERE "+joiningCondition+" and " +
                                 subQueryChangeTypeCondition+" and b.replaysequencenumber <= "+ lastRSNOfUploadPayload
                                                         +" and b.replaysequencenumber NOT IN ("+commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp)+") GROUP BY "+groupByCondition;


         String[] queries= getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(sdkObject, uploadBatchParams);
         StringBuilder subQueryToCheckParentHistoryTables= new StringBuilder("");
         for(String query : queries){
              subQueryToCheckParentHistoryTables.append(' ').append(andOrOrCondition).append(" a.").append("replaysequencenumber")
                 .append(rsnCondition).append(" ifnull((").append(query).append("), ")
                 .append(Long.MAX_VALUE).append(')');
         }

         String query="SELECT * from "+tableName+" a where "+mainQueryChangeTypeCondition+" and "+sourceTargetCondition+" and a.replaysequencenumber <= "+ lastRSNOfUploadPayload+" and a.replaysequencenumber NOT IN ("+commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp)+") and (a.replaysequencenumber"+rsnCondition+" ifnull(("+subQuery+"), "+Long.MAX_VALUE+")"+subQueryToCheckParentHistoryTables+") ORDER BY a.replaysequencenumber ASC;";

         return query;
    }

    /**
     * Returns {join, groupBy} for the key columns under the given alias. For keys [id, code] and
     * alias b these are 'b.[id]=a.[id] and b.[code]=a.[code]' and 'b.[id],b.[code]'.
     */
    private static String[] getJoinConditionAndGroupByCondition(List<String> primaryKeys, String subQueryTableName) {
         StringBuilder joiningCondition=new StringBuilder("");
         StringBuilder groupByCondition= new StringBuilder("");
         for(int i = 0; i< primaryKeys.size(); i++){
              groupByCondition.append(subQueryTableName).append(".[").append(primaryKeys.get(i)).append(']');
              joiningCondition.append(subQueryTableName).append(".[").append(primaryKeys.get(i)).append("]=").append("a.[").append(primaryKeys.get(i)).append(']');
              if(i+1< primaryKeys.size()){
                   joiningCondition.append(" and ");
                   groupByCondition.append(',');
              }
         }
         return new String[]{  joiningCondition.toString(), groupByCondition.toString()};
    }


    /**
     * Lists the keys whose value is true as quoted, comma-separated numbers for a NOT IN list,
     * skipping entries set to false. With 3→true, 7→false and 9→true it returns "'3','9'"; an
     * empty map gives the empty string.
     */
    private static String commaSeparatedReplaySequenceNumber(SparseBooleanArray replaySequenceNumberLoopUp) {
         StringBuilder query= new StringBuilder("");
         for(int i = 0; i< replaySequenceNumberLoopUp.size(); i++){
              int key = replaySequenceNumberLoopUp.keyAt(i);
              if(replaySequenceNumberLoopUp.get(key)){
                   if(query.length() > 0){
                        query.append(',');
                   }
                   query.append('\'').append(key).append('\'');
              }

         }
         return query.toString();
    }
    /**
     * Builds a SELECT on the parent object's table of the given type for the parent row a child
     * record refers to: the parent's relationship source columns must equal the child record's
     * values of the matching target attributes. Throws 2466 or 2467 as the child reader does. A
     * KNYDatabaseException from the query builder is rethrown as an OfflineObjectsException with
     * the same code, domain and message.
     */
    public static String getQueryForReadingRelatedParentRecordsFromMainTable(SDKObjectRecord record, SDKObject childObject, SDKObject parentObject, TableType tableType) throws OfflineObjectsException {

         List<Relationship> relationships = childObject.getMetadata().getParentRelationships();
         Relationship parentChildRelationShip = MetadataUtils.getRelationshipObjectBetweenObjectsByName(relationships, parentObject.getName(), childObject.getName());

         if (parentChildRelationShip == null) {
              throw new OfflineObjectsException(2466, "OfflineObjectsError",
                      String.format("%s: %s", "No relationship between the given Offline Objects",
                              parentObject.getName() + "' and '" + childObject.getName()));
         }
         if (parentChildRelationShip.getSourceAttributes().size() != parentChildRelationShip.getTargetAttributes().size()) {
              throw new OfflineObjectsException(2467, "OfflineObjectsError",
                      "The number of source attributes and target attributes are not same in the given relationship");
         }
         String whereCondition="";
         // The lists are passed swapped: target attributes give the names read from the child
         // record, and source attributes give the parent columns compared. With source id and
         // target pid, a child whose pid is 7 yields "id='7'".
         whereCondition = whereCondition + sourceAttributeEqualsTargetAttributeCondition(
                  new ArrayList<ObjectAttribute>() {
                       {
                            addAll(parentChildRelationShip.getTargetAttributes());
                       }
                  }, new ArrayList<ObjectAttribute>() {
                          {
                               addAll(parentChildRelationShip.getSourceAttributes());
                          }
                  }, record);

         try {
              return new KSQueryBuilder(KSSQLQueryType.Select, getTableNameforSql( parentObject.getMetadata(), tableType)).addWhereCondition(whereCondition).build();
         } catch (KNYDatabaseException e) {
              throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
         }
    }

    /**
     * Returns one subquery per parent relationship, in relationship order. Each gives the smallest
     * eligible replaysequencenumber in the source object's history table among rows whose columns
     * match the linking values of main-query row a. The history table name doubles as its own
     * alias, so its columns are referenced as [P_HISTORY].[col].
     */
    private static String[] getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(SDKObject sdkObject, UploadBatchParams uploadBatchParams) {
         SparseBooleanArray replaySequenceNumberLoopUp=uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap();
         int lastRSNOfUploadPayload=uploadBatchParams.getLastRSNOfUploadPayload();
         int n=0;
         List<Relationship> parentRelations= sdkObject.getMetadata().getParentRelationships();
         String[] queries=new String[parentRelations.size()];

         for(Relationship parentRelation : parentRelations){
              String parentTableName =getTableNameforSql(parentRelation.getSourceObject(),TableType.History);
              ArrayList<ObjectAttribute> sourceAttributes= new ArrayList<>(parentRelation.getSourceAttributes());
              ArrayList<ObjectAttribute> targetAttributes = new ArrayList<>(parentRelation.getTargetAttributes());
              ArrayList<ObjectAttribute> parentAttributes=new ArrayList<>();
              ArrayList<ObjectAttribute> childAttributes=new ArrayList<>();
              // The relationship type decides which side holds the parent columns: the source for
              // OneToMany, the target for ManyToOne; any other type leaves both lists empty.
              if(parentRelation.getType() == RelationshipType.OneToMany){
                   parentAttributes=sourceAttributes;
                   childAttributes=targetAttributes;
              } else if(parentRelation.getType() == RelationshipType.ManyToOne){
                   parentAttributes=targetAttributes;
                   childAttributes=sourceAttributes;
              }

              StringBuilder joiningCondition=new StringBuilder("");
              for(int i = 0; i< parentAttributes.size(); i++){

                   ObjectAttribute parentAttribute =parentAttributes.get(i);
                   ObjectAttribute childAttribute=childAttributes.get(i);
                   // Child column pid and parent column id in [P_HISTORY] give
                   // 'a.[pid]=[P_HISTORY].[id]'.
                   joiningCondition.append("a.[").append(childAttribute.getName()).append("]=").append(parentTableName).append(".[").append(parentAttribute.getName()).append(']');
                   if(i+1< parentAttributes.size()){
                        joiningCondition.append(" and ");
                   }
              }

              StringBuilder groupByCondition= new StringBuilder("");
              // Grouping by the source object's key columns yields one minimum per parent key.
              List<String> parentPrimaryKeys=parentRelation.getSourceObject().getPrimaryKey().getPrimaryKeyNamesList();
              for(int j =0; j< parentPrimaryKeys.size(); j++){
                   groupByCondition.append(parentTableName).append(".[").append(parentPrimaryKeys.get(j)).append(']');
                   if(j+1< parentPrimaryKeys.size()){
                        groupByCondition.append(',');
                   }
              }
              String selfReferencingPkCondition="";
//            for a self-referencing object, the record's own history row is not counted as its parent
              if(sdkObject.getName().equalsIgnoreCase(parentRelation.getSourceObject().getName())){
                   selfReferencingPkCondition=" and a.replaysequencenumber != "+parentTableName+".replaysequencenumber"+" and "+parentTableName+".replaysequencenumber <= "+ lastRSNOfUploadPayload;
              }
              // Excludes parent rows marked true in the lookup map and those beyond the payload's
              // last number, matching the filters applied to the main query.
              String query= "SELECT MIN("+parentTableName+".replaysequencenumber"+") from "+parentTableName+" "+parentTableName+" WHERE "+joiningCondition+" and "
                                    +parentTableName+".replaysequencenumber <= "
                                    +lastRSNOfUploadPayload+" and "+parentTableName+".replaysequencenumber"
                                    +" NOT IN ("+commaSeparatedReplaySequenceNumber(replaySequenceNumberLoopUp)+")"+selfReferencingPkCondition+" GROUP BY "+groupByCondition;
              queries[n++] =query;

         }

         return queries;
    }


    /**
     * Joins target='value' pairs with ' and ', reading each value from the record under the paired
     * source name. A null value becomes the text 'null' through String.valueOf and is compared as
     * that string.
     */
    private static String sourceAttributeEqualsTargetAttributeCondition(List<ObjectAttribute> sourceAttributes, List<ObjectAttribute> targetAttributes, SDKObjectRecord record) {

         StringBuilder query= new StringBuilder("");
         for(int i = 0; i< sourceAttributes.size(); i++){
              Object parentAttributeValue=record.objectForKey(sourceAttributes.get(i).getName());
              query.append(targetAttributes.get(i).getName()).append("='").append(escapedValueFor(String.valueOf(parentAttributeValue))).append('\'');
              if(i+1< sourceAttributes.size()){
                   query.append(" and ");
              }
         }
         return query.toString();
    }
    /**
     * Combines key equality with a change-type and row filter: key pairs joined by AND, then
     * konysyncchangetype NOT IN the deferred action codes, then replaysequencenumber compared to
     * rowId with the given operator. For {id: 5}, '>' and 12 it gives "id='5'AND
     * konysyncchangetype NOT IN ('…') AND replaysequencenumber>12". A null or empty map gives the
     * empty string.
     */
    public static String buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(Map<String, Object> primaryKeyValuePair, int rowId, String operation) {

        String query = "";
        if (primaryKeyValuePair != null && primaryKeyValuePair.size() > 0) {
            query = buildWhereConditionForColumnsWithDataAndJoinType(primaryKeyValuePair, "AND");
            // The string from getDeferredActionCodesAsString is placed between one pair of single
            // quotes as it is, without escaping.
            query += "AND" +
                    String.format(" %s %s (%s) %s ", "konysyncchangetype", "NOT IN", "'" +
                                    MarkForUploadUtils.getDeferredActionCodesAsString() + "'",
                            "AND");
            query += "replaysequencenumber" + operation + rowId;
        }

        return query;
    }


    /**
     * Joins column='value' pairs with the given operator in the map's iteration order, escaping
     * each value's String.valueOf form. For {id: 5, note: it's} with AND it gives "id='5' AND
     * note='it''s'", in whatever order the map yields.
     */
    public static String buildWhereConditionForColumnsWithDataAndJoinType(Map<String, Object> columnValueMap, String operation) {

        StringBuilder queryWithAppendingGivenOperation = new StringBuilder("");
        for (Map.Entry<String, Object> stringObjectEntry : columnValueMap.entrySet()) {
            queryWithAppendingGivenOperation.append(stringObjectEntry.getKey());
            queryWithAppendingGivenOperation.append("='");
            queryWithAppendingGivenOperation.append(escapedValueFor(String.valueOf(stringObjectEntry.getValue())));
            queryWithAppendingGivenOperation.append('\'');
            queryWithAppendingGivenOperation.append(' ');
            queryWithAppendingGivenOperation.append(operation);
            queryWithAppendingGivenOperation.append(' ');
        }
        // Each pair ends with the operator plus one space on each side, i.e. operator length plus
        // two, and that tail is cut from the last pair; an empty map has length 0 and returns the
        // empty string.
        int operatorLength = operation.length() + 2;
        int queryLength = queryWithAppendingGivenOperation.length();
        if (queryLength > operatorLength) {
            queryWithAppendingGivenOperation.delete(queryLength - operatorLength, queryLength);
        }

        return queryWithAppendingGivenOperation.toString();
    }
    /**
     * Counts rows as recordCount. The table name is used verbatim, so callers pass it already
     * bracketed where needed, and a null whereClause leaves the count unfiltered.
     */
    public static String getQueryForGettingTheNumberOfRowsInATable(String tableName, String whereClause) {
        String query = "select count(*) as recordCount from " + tableName;
        if( whereClause != null) {
            query += " where " + whereClause;
        }
        query += ";";
        return query;
    }
    /**
     * Chooses the statement builder by record action: create inserts, delete removes by primary
     * key, update rewrites the whole row, and partial update updates by primaryKeyValuePair. Any
     * other action throws error 2460. primaryKeyValuePair is read only for partial updates.
     */
    public static KNYPreparedStatement getPreparedStatementToPerformActionOnMainTable(SDKObjectRecord record, Map<String, Object> primaryKeyValuePair) throws OfflineObjectsException {
        KNYPreparedStatement preparedStatement;
        switch (record.getAction()){
            case create:
                preparedStatement=getPreparedStatementForCreate(record);
                break;
            case delete:
                preparedStatement=getPreparedStatementForDelete(record);
                break;
            case partialupdate:
            case update:
                preparedStatement=getPreparedStatementForUpdateOrPartialUpdateForMainTable(record, primaryKeyValuePair);
                break;
            default:
                throw new OfflineObjectsException(2460, "OfflineObjectsError",
                        String.format("%s: %s", "An error has occurred in the sync layer",
                                "Invalid action type for a record, cannot be handled"));
        }
        return preparedStatement;
    }

    /**
     * Puts the record's hash sum under konysynchashsum into the map returned by getData and
     * returns that same map, so the builders write the checksum column along with the data.
     */
    private static HashMap<String, Object> addCheckSumForRecordData(SDKObjectRecord record) {
        HashMap<String, Object> data = record.getData();
        data.put("konysynchashsum", record.getRecordMetadata().getCheckSum());
        return data;
    }

    private static KNYPreparedStatement getPreparedStatementForCreate(SDKObjectRecord record) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder preparedStatementBuilder=KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName( record.getParentObject().getMetadata().getFullyQualifiedName(), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
            // Record data plus hash sum is converted with the object metadata into ordered
            // key-value maps before being added as insert values.
            ArrayList<LinkedHashMap <String, Object> > recordsForMap=CommonUtils.convertToOrderedKeyValuePairs(addCheckSumForRecordData(record), record.getParentObject().getMetadata());
            return preparedStatementBuilder.addInsertValuesMap(recordsForMap).build();
        } catch (KNYDatabaseException e) {
            // The create, delete and update builders all rethrow a KNYDatabaseException as
            // OfflineObjectsException, keeping its code, domain, message and cause.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }
    private static KNYPreparedStatement getPreparedStatementForDelete(SDKObjectRecord record) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder preparedStatementBuilder=KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(record.getParentObject().getMetadata().getFullyQualifiedName(),KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
            // Only the record's values for the metadata's primary key names form the WHERE
            // condition of the delete.
            ArrayList<LinkedHashMap <String, Object> > recordsForMap=CommonUtils.convertToOrderedKeyValuePairs(record.getPrimaryKeyValueMapOfRecord(record.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList()), record.getParentObject().getMetadata() );
            return preparedStatementBuilder.addWhereConditionMap( recordsForMap ).build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }
    private static KNYPreparedStatement getPreparedStatementForUpdateOrPartialUpdateForMainTable(SDKObjectRecord record, Map<String, Object> primaryKeyValuePair) throws OfflineObjectsException {
        try {
            ObjectMetadata metadata=record.getParentObject().getMetadata();
            String fullyQualifiedName=metadata.getFullyQualifiedName();
            ArrayList<LinkedHashMap<String, Object>> recordsForMap=CommonUtils.convertToOrderedKeyValuePairs(addCheckSumForRecordData(record), metadata);
            // Partial update writes the given columns in an UPDATE keyed by the caller's
            // primaryKeyValuePair; full update uses INSERT OR REPLACE, so the whole row is
            // rewritten.
            if(record.getAction()==SDKObjectRecordAction.partialupdate){
                KNYBasePreparedStatementBuilder preparedStatementBuilder=KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName( fullyQualifiedName,KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
                ArrayList<LinkedHashMap<String, Object>> whereConditionMap=CommonUtils.convertToOrderedKeyValuePairs(primaryKeyValuePair,metadata);
                return  preparedStatementBuilder.addUpdateColumnsMap(recordsForMap).addWhereConditionMap(whereConditionMap).build();
            } else{
                KNYBasePreparedStatementBuilder preparedStatementBuilder=KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(fullyQualifiedName,KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
                return preparedStatementBuilder.addInsertValuesMap(recordsForMap).build();
            }

        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * This method prepares and returns a list of alter queries created from the source tables and target tables passed as arguments
     * @param sourceTables is used as the source for preparing alter queries
     * @param targetTables is used as the target for preparing alter queries
     * @return a list of queries used for altering the source table to the target table
     */
    public static List<String> getAlterQueries(List<String> sourceTables, List<String> targetTables) {
        SyncLogger.getSharedInstance().logInfo(TAG, "preparing alter queries with source tables "+sourceTables+" and target tables "+targetTables);
        List<String> alterQueries = new ArrayList<>(32);
        // Sources and targets are paired by index, so targetTables needs at least as many entries
        // as sourceTables, and a pair with a null or empty name on either side is skipped; [A] and
        // [B] give 'ALTER TABLE [A] RENAME TO [B]'.
        for (int i=0; i<sourceTables.size(); i++) {
            String sourceTable = sourceTables.get(i);
            String targetTable = targetTables.get(i);

            if (!CommonUtils.isNullOrEmptyString(sourceTable) && !CommonUtils.isNullOrEmptyString(targetTable)) {
                String alterQuery = "ALTER TABLE [" + sourceTable + "] RENAME TO [" + targetTable + "]";
                alterQueries.add(alterQuery);
            }
        }
        SyncLogger.getSharedInstance().logDebug(TAG, "returning alter queries "+alterQueries);
        return alterQueries;
    }

    /**
     * This method prepares and returns the value of the update query on multiple rows
     * @param tableName is the name of the table on which update query must be performed
     * @param columnName is the name of the column name for which the update must be performed
     * @param columnValues is the list of values meant to match the rows of the given column name in the table
     * @param updateValues is the list of values that must be updated on those rows that match the above column values list
     * @return a prepared query for update query on multiple rows
     */
    public static String getUpdateQueryOnMultipleRows(String tableName, String columnName, List<String> columnValues, List<String> updateValues) {
        SyncLogger.getSharedInstance().logDebug(TAG, "preparing update query on multiple rows with tablename "+tableName+" column name "+columnName+" column values "+columnValues+" update values "+updateValues);
        StringBuilder updateQuery = new StringBuilder("");

        // Each rejected input is logged and returns the empty string rather than a partial query.
        if (CommonUtils.isNullOrEmptyString(tableName)) {
            SyncLogger.getSharedInstance().logInfo(TAG, "table name "+tableName+" is empty");
            return updateQuery.toString();
        }

        if (CommonUtils.isNullOrEmptyString(columnName)) {
            SyncLogger.getSharedInstance().logInfo(TAG, "column name "+columnName+" is empty");
            return updateQuery.toString();
        }

        // Null lists pass these checks; if either one is null, the building block below is skipped
        // and the empty string is returned.
        if (columnValues!=null && columnValues.size() == 0) {
            SyncLogger.getSharedInstance().logInfo(TAG, "column values "+columnValues+" are empty");
            return updateQuery.toString();
        }

        if (updateValues!=null && updateValues.size() == 0) {
            SyncLogger.getSharedInstance().logInfo(TAG, "update values "+updateValues+" are empty");
            return updateQuery.toString();
        }

        if (columnValues!=null && updateValues != null) {
            if (columnValues.size() != updateValues.size()) {
                SyncLogger.getSharedInstance().logInfo(TAG, "size mismatch in column values and update values : column values size "+columnValues.size()+" update values size "+updateValues.size());
                return updateQuery.toString();
            }

            StringBuilder setClause = new StringBuilder("");
            StringBuilder columnValuesAsString = new StringBuilder("");

            // A pair with an empty value on either side is skipped in both the CASE branches and
            // the IN list.
            for (int i=0; i<columnValues.size(); i++) {
                String columnValue = columnValues.get(i);
                String updateValue = updateValues.get(i);

                if (!CommonUtils.isNullOrEmptyString(columnValue) && !CommonUtils.isNullOrEmptyString(updateValue)) {
                    setClause.append("WHEN").append(" '").append(escapedValueFor(columnValue)).append("' ");
                    setClause.append("THEN").append(" '").append(escapedValueFor(updateValue)).append("' ");

                    // The separator goes before every kept value except the first one.
                    if (columnValuesAsString.length() > 0) {
                        columnValuesAsString.append(", ");
                    }
                    columnValuesAsString.append('\'').append(escapedValueFor(columnValue)).append('\'');
                }
            }

            // If every pair was skipped there is no CASE branch, and the empty string is returned.
            if (!CommonUtils.isNullOrEmptyString(setClause.toString())) {
                // The IN list limits the update to rows that have a WHEN branch; without it, other
                // rows would receive the NULL that a CASE with no ELSE yields.
                String whereClause = "WHERE " + columnName + " IN";
                whereClause += "(" + columnValuesAsString + ");";
                String setClauseStart = "SET " + columnName + " = CASE " + columnName + " ";
                String setClauseEnd = "END ";

                // For table T, column c, values [x, y] and updates [p, q] the result is "UPDATE T
                // SET c = CASE c WHEN 'x' THEN 'p' WHEN 'y' THEN 'q' END WHERE c IN('x', 'y');",
                // with the table name used as given, without brackets.
                updateQuery.append("UPDATE ");
                updateQuery.append(tableName).append(" ");
                updateQuery.append(setClauseStart);
                updateQuery.append(setClause);
                updateQuery.append(setClauseEnd);
                updateQuery.append(whereClause);

            }
        }
        return updateQuery.toString();
    }

    /**
     * Writes the version as text under key 'dbschemaversion' in [konysyncPROPERTIES] using INSERT
     * OR REPLACE.
     */
    public static String getDatabaseSchemaVersionUpdateQuery(int version) {
        return "INSERT OR REPLACE INTO [konysyncPROPERTIES] ('key', 'value')  VALUES  ('dbschemaversion', '" + version
                + "' );";
    }

    /**
     * Builds a condition that matches a record by the key map stored under the 'primaryKeys' entry
     * of options and whose change type is either the deferredAndDontTrackIntermediateUpdates or
     * the dontTrackIntermediateUpdates code, compared as quoted text. For keys {id: 5} and codes p
     * and q it gives "id='5' AND (konysyncchangetype = 'p' OR konysyncchangetype = 'q')".
     */
    public static String whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff (Map<String, Object> options){

        Map<String, Object> criteria = new HashMap<>();
        // The entry is cast to a map without a check. A missing entry gives null, and
        // HashMap.putAll then throws NullPointerException; a value of another type fails the cast.
        // Copying into a HashMap means the pair order follows HashMap iteration.
        criteria.putAll((Map<? extends String, ?>) options.get("primaryKeys"));
        String whereCondition = buildWhereConditionForColumnsWithDataAndJoinType(criteria, "AND");
        return whereCondition +
                " AND (konysyncchangetype = '" +
                SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode() + "' OR " +
                "konysyncchangetype = '" +
                SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode() + "')";
    }


}
