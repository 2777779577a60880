/*
 * Builds SQL text and prepared statements for the local SQLite database: table column definitions,
 * schema-version, drop, rename and table-existence queries, bulk CASE updates, and the
 * history-table queries that choose which change rows to replay in a batch. The replay builders
 * share helpers. buildColumnConditions ties alias b to the outer alias a on primary keys,
 * buildChangeTypeCondition filters by change type, quotedKeysList lists failed sequence numbers to
 * exclude, and buildPerRelationReplayQueries adds one MIN subquery per inbound relationship.
 * getPreparedStatement sends a DataRecord by its operation to the create, upsert or delete
 * statement builder. Values placed inside SQL string literals go through escapeQuotes first.
 */
package sync.kony.com.syncv2library.operation;

import android.util.SparseBooleanArray;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.metadata.Relationship;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.constants.RelationType;
import sync.kony.com.syncv2library.network.SyncStatementFactory;
import sync.kony.com.syncv2library.network.SyncUtils;

public class SqlQueries
{
    /**
     * Log tag passed to every SyncLogger call in this class.
     */
    private static final String TAG = "sync.kony.com.syncv2library.a.h.b";

    private static final String QUOTE = "'";

    private static final String COMMA = ", ";

    /**
     * Column holding a change time; only the History table definition declares it.
     */
    private static final String KONYSYNCCHANGETIME = "konysyncchangetime";

    /**
     * Hash-sum column declared in every table definition below and filled from the record metadata
     * by buildRecordValues.
     */
    private static final String HASHSUM = "konysynchashsum";

    /**
     * A null whereClause gives an unfiltered count; otherwise the clause is appended as is, with
     * no escaping. Example: ("t", "x=1") gives "select count(*) as recordCount from t where x=1;".
     */
    public static String countRecordsQuery(String tableName, String whereClause)
    {
        String query = "select count(*) as recordCount from " + tableName;

        if (whereClause != null)
            query += " where " + whereClause;

        query += ";";
        return query;
    }

    /**
     * Builds one UPDATE that maps each old column value to its new value through a CASE
     * expression. Example: table T, column c, values [a, b], updates [x, y] gives "UPDATE T SET c
     * = CASE c WHEN 'a' THEN 'x' WHEN 'b' THEN 'y' END WHERE c IN('a', 'b');". The result is an
     * empty string when the table or column name is blank, either list is null or empty, the list
     * sizes differ, or every pair has a blank side.
     */
    public static String  updateMultipleRowsQuery(String tableName, String columnName, List<String> columnValues, List<String> updateValues) {

        SyncLogger.getInstance().trace(TAG,
                "preparing update query on multiple rows with tablename " + tableName + " column name "
                        + columnName + " column values " + columnValues + " update values " + updateValues);

        StringBuilder updateQuery = new StringBuilder("");

        // These guards only log at debug level and fall through to return the empty builder; no
        // exception reaches the caller.
        if(SyncUtils.isBlank(tableName)) {
            SyncLogger.getInstance().debug(TAG,
                    "table name " + tableName + " is empty");
        } else if(SyncUtils.isBlank(columnName)) {
            SyncLogger.getInstance().debug(TAG,
                    "column name " + columnName + " is empty");
        }else if(columnValues != null && columnValues.size() == 0) {
            SyncLogger.getInstance().debug(TAG,
                    "column values " + columnValues + " are empty");
        }else if(updateValues != null && updateValues.size() == 0) {
            SyncLogger.getInstance().debug(TAG,
                    "update values " + updateValues + " are empty");
        } else {
            if(columnValues != null && updateValues != null) {
                if(columnValues.size() == updateValues.size()) {

                    StringBuilder whenTokens = new StringBuilder("");
                    StringBuilder inTokens = new StringBuilder("");

                    for (int count = 0; count < columnValues.size(); count++) {
                        String columnValue = columnValues.get(count);
                        String updateValue = updateValues.get(count);

                        // A pair with a blank side is left out of both the WHEN list and the IN
                        // list, so the two stay in step.
                        if(!SyncUtils.isBlank(columnValue) && !SyncUtils.isBlank(updateValue)) {
                            whenTokens.append("WHEN");
                            whenTokens.append(" '" + escapeQuotes(columnValue) + "' ");
                            whenTokens.append("THEN");
                            whenTokens.append(" '" + escapeQuotes(updateValue) + "' ");

                            // The separator goes before every kept value except the first one.
                            if (inTokens.length() > 0)
                                inTokens.append(COMMA);
                            inTokens.append(QUOTE);
                            inTokens.append(escapeQuotes(columnValue));
                            inTokens.append(QUOTE);
                        }
                    }

                    // If every pair was skipped, nothing is built; the caller gets an empty string
                    // and no statement with an empty IN list.
                    if(!SyncUtils.isBlank(whenTokens.toString())) {
                        String in = "WHERE " + columnName + " IN";
                        String whereClause = in + "(" + inTokens + ");";

                        // The column is both the target and the CASE operand, so each row's
                        // current value selects its replacement. The WHERE ... IN below limits the
                        // update to rows that have a WHEN branch; a CASE without ELSE would set
                        // any other row to NULL.
                        String setClause = " SET " + columnName + " = CASE " + columnName + " ";

                        // UPDATE table name
                        updateQuery.append("UPDATE " + tableName);
                        // SET column = CASE column WHEN statements
                        updateQuery.append(setClause);
                        updateQuery.append(whenTokens);
                        // END where clause
                        updateQuery.append("END ");
                        updateQuery.append(whereClause);
                    }
                } else {
                    SyncLogger.getInstance().debug(TAG,
                            "size mismatch in column values and update values : column values size " + columnValues.size() + " update values size " + updateValues.size());
                }
            }
        }

        return updateQuery.toString();
    }

    /**
     * Pairs the lists by index: the value is read from dataRecord under the i-th left attribute
     * name and compared with the column named by the i-th right attribute. Conditions are joined
     * with " and ". rightAttrList must be at least as long as leftAttrList. Example: left [id],
     * right [parentId], record id=5 gives "parentId='5'". String.valueOf turns a null value into
     * the text null.
     */
    private static String buildEqualityConditions(List<Attribute> leftAttrList, List<Attribute> rightAttrList, DataRecord dataRecord)
    {
        StringBuilder equalityConditionBuilder = new StringBuilder("");
        for (int count = 0; count < leftAttrList.size(); ++count)
        {
            Object value = dataRecord.getValue(leftAttrList.get(count).getName());
            equalityConditionBuilder.append(rightAttrList.get(count).getName()).append("=").append('\'').append(escapeQuotes(String.valueOf(value))).append('\'');
            if (count + 1 < leftAttrList.size()) equalityConditionBuilder.append(" and ");
        }

        return equalityConditionBuilder.toString();
    }

    /**
     * Expects the map to hold another Map under "primaryKeys"; HashMap.putAll throws
     * NullPointerException if that entry is missing. Because the keys are copied into a HashMap,
     * the order of the joined conditions follows HashMap iteration, not the input order. The key
     * match is then limited to rows with either of the two listed change types.
     */
    public static String buildPrimaryKeyCondition(Map<String, Object> pkeysSet)
    {
        Map<String, Object> pkCondition = new HashMap<>();
        pkCondition.putAll((Map<String, Object>)pkeysSet.get("primaryKeys"));
        return joinMapEntries(pkCondition, "AND") +
                " AND (konysyncchangetype = '" + ActionType.deferredAndDontTrackIntermediateUpdates.getCode() + "' OR konysyncchangetype = '" + ActionType.dontTrackIntermediateUpdates.getCode() + "')";
    }

    /**
     * Returns an empty string for a null or empty key map. Otherwise the key conditions are
     * followed by a change-type exclusion and a sequence-number comparison. Example with {id: 7},
     * rsn 3, equality "<" and change-type list L: "id='7'AND konysyncchangetype NOT IN ('L') AND
     * replaysequencenumber<3".
     */
    public static String buildReplayFilter(Map<String, Object> pkeys, int rsn, String equality)
    {
        // Condition for primary key
        String condition = "";
        if(pkeys != null && pkeys.size() > 0)
        {
            condition = joinMapEntries(pkeys, "AND");

            // Condition for change type
            String changeTypeList = QUOTE + SyncStatementFactory.getChangeTypeList() + QUOTE;

            condition += "AND" + String.format(" %s %s (%s) %s ", "konysyncchangetype", "NOT IN", changeTypeList, "AND");

            // Condition for replay sequence number
            condition += "replaysequencenumber" + equality + rsn;
        }

        return condition;
    }

    /**
     * Each entry becomes key='value' followed by " op "; the last separator is then cut off.
     * Example: {a: 1, b: "it's"} with "AND" gives "a='1' AND b='it''s'", in the map's iteration
     * order. Keys are written unquoted and unescaped.
     */
    public static String joinMapEntries(Map<String, Object> conditionMap, String operation)
    {
        StringBuilder recordCondition = new StringBuilder("");
        for (Map.Entry<String, Object> entry : conditionMap.entrySet()) {
            recordCondition.append(entry.getKey()).append("=").append('\'').append(escapeQuotes(String.valueOf(entry.getValue()))).append('\'').append(' ').append(operation).append(' ');
        }
        int separatorLen = operation.length();
        // The separator is the operation plus the space on each side, so its length is the
        // operation length + 2.
        separatorLen += 2; // Two space characters
        int bufferLen = recordCondition.length();
        // An empty map leaves an empty buffer, which is not longer than the separator, so the
        // method returns an empty string.
        if (bufferLen > separatorLen) recordCondition.delete(bufferLen - separatorLen, bufferLen);

        return recordCondition.toString();
    }

    /**
     * Bookkeeping columns appended after an object's own columns; the leading comma lets the
     * result follow the last data column directly. Original and Main get the same set. History
     * also gets replaysequencenumber and the change-time column. Any other table type throws
     * UnsupportedOperationException.
     */
    static String getTableColumnDefinitions(TableType tableType) {
        switch (tableType) {
            case Original:
            case Main:
                return ", konysyncchangetype INTEGER, uploadsessionno INTEGER, " + HASHSUM + " TEXT";
            case History:
                return ", uploadsessionno INTEGER, "
                        + "konysyncchangetype INTEGER, "
                        + "replaysequencenumber INTEGER, "
                        + KONYSYNCCHANGETIME + " NUMERIC, "
                        + HASHSUM + " TEXT";
            default:
                throw new UnsupportedOperationException("Invalid table type : " + tableType);
        }
    }

    /**
     * Wraps a change-type test in parentheses. For update it also tests the
     * dontTrackIntermediateUpdates code, joined by the given condition. Example: (update, " OR ",
     * "=", "a") gives "(a.konysyncchangetype=U OR a.konysyncchangetype=D)". (update, " AND ",
     * "!=", "b") gives the negation, "(b.konysyncchangetype!=U AND b.konysyncchangetype!=D)".
     * Other types produce a single comparison.
     */
    private static String buildChangeTypeCondition(ActionType type, String condition, String operator, String tableAlias)
    {
        StringBuilder cqExpr = new StringBuilder();
        cqExpr.append("(");
        cqExpr.append(tableAlias + ".konysyncchangetype").append(operator).append(String.valueOf(type.getCode()));

        if(type == ActionType.update) {
            cqExpr.append(condition).append(tableAlias + ".konysyncchangetype").append(operator).append(String.valueOf(ActionType.dontTrackIntermediateUpdates.getCode()));
        }

        cqExpr.append(")");
        return cqExpr.toString();
    }


    /**
     * Selects history rows whose change type is in the given list and whose sequence number lies
     * in (previous batch rsn, upper rsn], oldest first, with at most batchSize rows. Example:
     * previous 10, upper 20, batch size 5 gives "... replaysequencenumber > 10 and
     * replaysequencenumber <= 20 ORDER BY replaysequencenumber ASC LIMIT 5;".
     */
    public static String buildHistoryChangeTypeQuery(SDKObject sdkObject, List<ActionType> changeTypes, SyncBatchContext batchContext) {

        // The upper sequence-number bound comes from getObjectServiceId; every replay builder in
        // this class reads it the same way.
        int rsn = batchContext.getObjectServiceId();
        int batchSize = batchContext.getBatchSize();
        int prevBatchRsn = batchContext.getRsnOfPreviousBatch();

        StringBuilder changeTypesVal = new StringBuilder();

        String entity = getHistoryTableName(sdkObject.getMetadata(), TableType.History);

        changeTypesVal
                .append("konysyncchangetype")
                .append(" IN (");

        for(int index=0; index < changeTypes.size(); index++) {
            ActionType changeType = changeTypes.get(index);
            changeTypesVal.append(changeType.getCode());
            if((index+1) < changeTypes.size()) {
                changeTypesVal.append(',');
            }
        }

        changeTypesVal.append(')');

        String query = "SELECT * from " +
                entity +
                " where " +
                changeTypesVal +
                " and " +
                "replaysequencenumber > " + prevBatchRsn +
                " and " +
                "replaysequencenumber <= " + rsn;

        query = query +  " ORDER BY replaysequencenumber ASC LIMIT " + batchSize + ";";

        return query;
    }




    /**
     * Works like buildReplayQuery but limits the result to sdkObject history rows linked to
     * dataRecord, and has no LIMIT. The relationship is looked up among sdkObject's inbound
     * relationships by dataRecord's object name and sdkObject's name. A missing relationship
     * throws 2466 and unequal source/target field counts throw 2467.
     */
    public static String buildRelatedRecordsQuery(final SDKObject sdkObject, ActionType type, DataRecord dataRecord, SyncBatchContext batchContext, boolean isFirstBatch)
            throws OfflineObjectsException
    {
        SparseBooleanArray failedRecordNums = batchContext.getState().getFlags();

        int rsn = batchContext.getObjectServiceId();

        String childObjToParentName = dataRecord.getSdkObject().getName();

        Relationship relationship = ObjectSetupHelper.findRelationship(sdkObject.getMetadata().getInboundRelationships(), childObjToParentName, sdkObject.getName());
        if (relationship == null)
        {
            throw new OfflineObjectsException(2466, "OfflineObjectsError",
                    String.format("%s: %s", "No relationship between the given Offline Objects", childObjToParentName + "' and '" + sdkObject.getName()));
        }

        if ((relationship.getSourceFields()).size() != (relationship.getTargetFields()).size())
        {
            throw new OfflineObjectsException(2467, "OfflineObjectsError",
                    "The number of source attributes and target attributes are not same in the given relationship");
        }

        String[] records = buildColumnConditions(sdkObject.getMetadata().getKeyDefinition().getColumnNames(), "b");
        String recordsCondition = records[0];
        String bPK = records[1];

        // On the first batch a row qualifies when its sequence number is >= any blocking MIN
        // subquery (joined with or). On later batches it must be < every one of them (joined with
        // and). Example: a row at 5 whose key's earliest other-type row is at 8 is kept on a later
        // batch (5 < 8). On the first batch it is dropped unless a relation subquery gives 5 or
        // less.
        String equality = ">=";
        String cqoperator = "or";
        if(!isFirstBatch) {
            equality = "<";
            cqoperator = "and";
        }

        List<Attribute> srcFields = new ArrayList<Attribute>()
        {{
            addAll(relationship.getSourceFields());
        }};

        List<Attribute> trgtFields = new ArrayList<Attribute>()
        {{
            addAll(relationship.getTargetFields());
        }};

        StringBuilder pkeyCondition = new StringBuilder("");
        // For each index, the i-th source field value read from dataRecord must equal the i-th
        // target column of outer row a. The size check above makes the two lists line up.
        for (int index = 0; index < srcFields.size(); index++)
        {
            Object value = dataRecord.getValue(srcFields.get(index).getName());
            pkeyCondition.append("a.[");
            pkeyCondition.append(trgtFields.get(index).getName());
            pkeyCondition.append("]='");
            pkeyCondition.append(escapeQuotes(value.toString()));
            pkeyCondition.append('\'');
            if ((index+1) < srcFields.size()) {
                pkeyCondition.append(" and ");
            }
        }

        String entity = getHistoryTableName(sdkObject.getMetadata(), TableType.History);

        // b uses the complement of a's change-type test, so its MIN subquery finds the earliest
        // row for the same key whose change type differs from the one being replayed.
        String bQueryCQ = buildChangeTypeCondition(type, " AND ", "!=", "b");
        String aQueryCQ = buildChangeTypeCondition(type, " OR ", "=", "a");

        // Earliest sequence number of another-type row for the same primary key as a, within the
        // upper bound and not among failed numbers. The WHERE ties b's key to a's, so GROUP BY
        // yields at most one group.
        String bRsnQuery = "SELECT MIN(b.replaysequencenumber) from " + entity + " b" +
                " WHERE " + recordsCondition + " and " + bQueryCQ +
                " and b.replaysequencenumber <= " + rsn +
                " and b.replaysequencenumber NOT IN (" + quotedKeysList(failedRecordNums) + ")" +
                " GROUP BY " + bPK;

        // One correlated MIN subquery per inbound relationship, in relationship order.
        String query[] = buildPerRelationReplayQueries(sdkObject, batchContext);

        StringBuilder relatedchilds = new StringBuilder("");
        for (String str : query)
        {
            relatedchilds.append(' ').append(cqoperator).append(" a.").append("replaysequencenumber").append(equality)
                    .append(" ifnull((").append(str).append("), ").append(Long.MAX_VALUE).append(')');
        }

        // ifnull turns an empty subquery into Long.MAX_VALUE. With "<" such a subquery never
        // excludes a row, and with ">=" it never admits one.
        return "SELECT * from " + entity + " a" +
                " where " + aQueryCQ + " and " + pkeyCondition + " and a.replaysequencenumber <= " + rsn +
                " and a.replaysequencenumber NOT IN (" + quotedKeysList(failedRecordNums) + ")" +
                " and (a.replaysequencenumber" + equality + " ifnull((" + bRsnQuery + "), " + Long.MAX_VALUE + ")"
                + relatedchilds + ") ORDER BY a.replaysequencenumber ASC;";
    }

    /**
     * Selects history rows of the given change type up to the upper sequence number, skipping
     * failed numbers. Each row is then kept or dropped by comparing its sequence number with the
     * earliest other-type row of the same key and with each related-child MIN subquery, per the
     * isFirstBatch rule. Rows come oldest first, with at most batchSize of them.
     */
    public static String buildReplayQuery(final SDKObject sdkObject, ActionType actionType, SyncBatchContext batchContext, boolean isFirstBatch)
    {
        SparseBooleanArray failedRecordNums = batchContext.getState().getFlags();

        int batchSize = batchContext.getBatchSize();
        int rsn = batchContext.getObjectServiceId();

        // Build first sub-query for all main replay records that must be uploaded for a given object.
        String[] records = buildColumnConditions(sdkObject.getMetadata().getKeyDefinition().getColumnNames(), "b");
        String recordsCondition = records[0];
        String bPK = records[1];

        String equality = ">=";
        String operator = "or";
        if(!isFirstBatch) {
            equality = "<";
            operator = "and";
        }

        // As in buildRelatedRecordsQuery, b's change-type test is the complement of a's, so b
        // finds the same key's rows of other change types.
        String bQueryCQ = buildChangeTypeCondition(actionType, " AND ", "!=", "b");
        String aQueryCQ = buildChangeTypeCondition(actionType, " OR ", "=", "a");

        String entity = getHistoryTableName(sdkObject.getMetadata(), TableType.History);

        String bRsnQuery = "SELECT MIN(b.replaysequencenumber) from " + entity + " b" +
                " WHERE " + recordsCondition + " and " + bQueryCQ +
                " and b.replaysequencenumber <= " + rsn +
                " and b.replaysequencenumber NOT IN (" + quotedKeysList(failedRecordNums) + ")" +
                " GROUP BY " + bPK;

        String query[] = buildPerRelationReplayQueries(sdkObject, batchContext);

        StringBuilder childRelationQuery = new StringBuilder("");
        // Each relation subquery adds one more comparison against a's sequence number; an empty
        // array leaves only the same-key comparison.
        for (String str : query) {
            childRelationQuery.append(' ').append(operator).append(" a.replaysequencenumber").append(equality).append(" ifnull((").append(str).append("), ").append(Long.MAX_VALUE).append(')');
        }

        String relatedChilds = childRelationQuery.toString();
        // This is the same table name as entity, aliased as a so the correlated subqueries can
        // refer to it.
        return "SELECT * from " + getHistoryTableName(sdkObject.getMetadata(), TableType.History) +
                " a" +
                " where " + aQueryCQ + " and a." +
                "replaysequencenumber" +
                " <= " + rsn + " and a.replaysequencenumber NOT IN (" + quotedKeysList(failedRecordNums) + ")" +
                " and (a.replaysequencenumber " + equality + " ifnull((" + bRsnQuery + "), " + Long.MAX_VALUE + ")" +
                relatedChilds + ") ORDER BY a." +
                "replaysequencenumber ASC LIMIT " + batchSize + ";";

    }

    /**
     * Finds the relationship in fromSDKObject's inbound relationships with toSDKObject as parent.
     * It then selects rows from toSDKObject's table of the given type where each source-field
     * column equals data's value under the matching target-field name. Missing relationships throw
     * 2466 and unequal field counts throw 2467. A KNYDatabaseException from the builder is
     * rethrown with its code, domain and message.
     */
    public static String buildRelationshipQuery(DataRecord data, SDKObject fromSDKObject, SDKObject toSDKObject, TableType tableType)
            throws OfflineObjectsException
    {
        String parentObjectName = toSDKObject.getName();
        String childObjectName = fromSDKObject.getName();
        Relationship relationship = ObjectSetupHelper.findRelationship(fromSDKObject.getMetadata().getInboundRelationships(), parentObjectName, childObjectName);
        if (relationship == null)
        {
            throw new OfflineObjectsException(2466, "OfflineObjectsError",
                    String.format("%s: %s", "No relationship between the given Offline Objects", parentObjectName + "' and '" + childObjectName));
        }

        if ((relationship.getSourceFields()).size() != (relationship.getTargetFields()).size())
        {
            throw new OfflineObjectsException(2467, "OfflineObjectsError",
                    "The number of source attributes and target attributes are not same in the given relationship");
        }

        List<Attribute> srcFields = new ArrayList<Attribute>()
        {{
            addAll(relationship.getSourceFields());
        }};

        List<Attribute> trgtFields = new ArrayList<Attribute>()
        {{
            addAll(relationship.getTargetFields());
        }};


        String query = "";
        // Target fields are passed as the left list, so values are read from data under target
        // names and compared with source-field columns.
        query += buildEqualityConditions(trgtFields, srcFields, data);

        try
        {
            return new QueryBuilder(QueryType.Select, getHistoryTableName(toSDKObject.getMetadata(), tableType)).withWhereClause(query).build();
        }
        catch (KNYDatabaseException e)
        {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Main gives "[t]"; any other type appends the upper-cased type name. Example: table Orders
     * with History gives "[Orders_HISTORY]", and with Original gives "[Orders_ORIGINAL]". The
     * square brackets quote the name as an SQLite identifier.
     */
    public static String getHistoryTableName(ObjectMetadata metadata, TableType tableType)
    {
        String tableName = "[" + metadata.getTableName();

        if (tableType != TableType.Main)
            tableName += "_" + tableType.name().toUpperCase();

        tableName += "]";

        return tableName;
    }

    private static HashMap<String, Object> buildRecordValues(DataRecord dataRecord)
    {
        // The hash sum is added to the map returned by asMap under the konysynchashsum column
        // name, so create and upsert statements write it along with the data.
        HashMap<String, Object> recordValues = dataRecord.asMap();
        recordValues.put(HASHSUM, dataRecord.getMetadata().getHashSum());

        return recordValues;
    }

    /**
     * Writes the version as a quoted text value under the key 'dbschemaversion' in the properties
     * table.
     */
    public static String insertSchemaVersionQuery(int version) {

        String insertSchemaStatement = "INSERT OR REPLACE INTO [konysyncPROPERTIES]"
                + " ('key', 'value') "
                + " VALUES "
                + " ('dbschemaversion', '" + version + "' );";

        return insertSchemaStatement;
    }

    /**
     * Each name is bracket-quoted through quoteIdentifier; an empty input list gives an empty
     * result.
     */
    public static List<String> buildDropTableQueries(List<String> tableNames) {
        List<String> tableQueryList = new ArrayList<String>(32);
        if (tableNames.size() > 0) {
            // Drop each given table
            for (String tableName : tableNames)
                tableQueryList.add("DROP TABLE " + quoteIdentifier(tableName));
        }
        return tableQueryList;
    }

    public static String getTableNamesQuery()
    {
        // Lists every table name recorded in SQLite's catalog.
        return "SELECT name FROM sqlite_master WHERE type='table'";
    }

    /**
     * Pairs source and target names by index; toTables must be at least as long as fromTables. A
     * pair with a blank side produces no statement, so the result can be shorter than the input.
     */
    public static List<String> buildRenameTableQueries(List<String> fromTables, List<String> toTables) {
        SyncLogger.getInstance().debug(TAG,
                "preparing alter queries with source tables " + fromTables + " and target tables " + toTables);

        List<String> queryList = new ArrayList<String>(32);
        for (int count = 0; count < fromTables.size(); count++) {
            String fromTable = fromTables.get(count);
            String toTable = toTables.get(count);

            if (!SyncUtils.isBlank(fromTable) && !SyncUtils.isBlank(toTable)) {
                queryList.add("ALTER TABLE " + "[" + fromTable + "]" + " RENAME TO " + "[" + toTable + "]");
            }
        }

        SyncLogger.getInstance().trace(TAG,
                "returning alter queries " + queryList);

        return queryList;
    }

    /**
     * Lists only the keys whose flag is true, each single-quoted and comma-separated. Example: {3:
     * true, 7: false, 9: true} gives "'3','9'". With no true flags it returns an empty string;
     * SQLite accepts the resulting empty NOT IN () list, and it excludes no row.
     */
    private static String quotedKeysList(SparseBooleanArray failedKeys)
    {
        StringBuilder quotedKeys = new StringBuilder("");
        for (int index = 0; index < failedKeys.size(); index++)
        {
            int key = failedKeys.keyAt(index);
            if (failedKeys.get(key))
            {
                // The comma goes before every true entry except the first one.
                if (quotedKeys.length() > 0) quotedKeys.append(',');
                quotedKeys.append('\'').append(key).append('\'');
            }
        }

        return quotedKeys.toString();
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' literal, for example it's becomes
     * it''s. Null passes through as null.
     */
    private static String escapeQuotes(String value)
    {
        return (value == null ? null : value.replace("'", "''"));
    }


    /**
     * Returns two strings: [0] ties each key column of the given alias to the same column of outer
     * alias a, and [1] is a comma list for GROUP BY. Example: keys [id, ver] with "b" gives
     * "b.[id]=a.[id] and b.[ver]=a.[ver]" and "b.[id],b.[ver]".
     */
    private static String[] buildColumnConditions(List<String> pks, String table)
    {
        StringBuilder pkconditionbuilder = new StringBuilder("");
        StringBuilder groupby = new StringBuilder("");
        for (int index = 0; index < pks.size(); index++)
        {
            groupby.append(table).append(".").append("[").append(pks.get(index)).append("]");
            pkconditionbuilder.append(table).append(".").append("[").append(pks.get(index)).append("]=").append("a.").append("[").append(pks.get(index)).append("]");
            if ((index+1) < pks.size()) {
                pkconditionbuilder.append(" and ");
                groupby.append(',');
            }
        }

        return new String[] {pkconditionbuilder.toString(), groupby.toString()};
    }

    /**
     * Builds one MIN(replaysequencenumber) subquery for each inbound relationship, over the source
     * object's history table. Each is correlated to outer row a by the relationship fields,
     * bounded by the upper sequence number and excludes failed numbers. The array follows the
     * relationship list order.
     */
    private static String[] buildPerRelationReplayQueries(SDKObject objectInfo, SyncBatchContext batchContext)
    {
        SparseBooleanArray failedRecordNums = batchContext.getState().getFlags();

        int rsn = batchContext.getObjectServiceId();

        // Traverse through all children
        List<Relationship> childRelations = objectInfo.getMetadata().getInboundRelationships();

        String[] queryArr = new String[childRelations.size()];
        StringBuilder joinConditionBuilder = new StringBuilder("");
        int index = 0;
        for (Relationship relation : childRelations)
        {
            String childEntity = getHistoryTableName(relation.getSourceObject(), TableType.History);
            List<Attribute> childFields = new ArrayList<Attribute>(relation.getSourceFields());
            List<Attribute> parentFields = new ArrayList<Attribute>(relation.getTargetFields());

            List<Attribute> leftFields = new ArrayList<>();
            List<Attribute> rightFields = new ArrayList<>();

            // Swap if inbound relationship is many-to-one; other types besides one-to-many get no join condition
            if(relation.getType() != RelationType.OneToMany) {
                if(relation.getType() == RelationType.ManyToOne) {
                    leftFields = parentFields;
                    rightFields = childFields;

                }
            } else {
                leftFields = childFields;
                rightFields = parentFields;
            }

            // Build join condition for the two entities

            String extraCondition = "";
            joinConditionBuilder = new StringBuilder("");
            for(int index1=0; index1 < leftFields.size(); index1++) {
                Attribute leftField = leftFields.get(index1);
                Attribute rightField = rightFields.get(index1);

                joinConditionBuilder.append("a.[");
                joinConditionBuilder.append(rightField.getName());
                joinConditionBuilder.append("]=");
                joinConditionBuilder.append(childEntity);
                joinConditionBuilder.append(".[");
                joinConditionBuilder.append(leftField.getName());
                joinConditionBuilder.append(']');
                if((index1+1) < leftFields.size()) {
                    joinConditionBuilder.append(" and ");
                }
            }

            StringBuilder childObjPk = new StringBuilder("");
            List<String>  childPk   = relation.getSourceObject().getKeyDefinition().getColumnNames();
            for (int index1 = 0; index1 < childPk.size(); index1++) {
                // group by x.key1[,..]
                childObjPk.append(childEntity).append(".").append("[").append(childPk.get(index1)).append("]");
                if ((index1+1) < childPk.size())
                    childObjPk.append(',');
            }

            // For a relationship that points back to the same object, the outer row itself is
            // excluded, so a row is not blocked by its own sequence number.
            if(objectInfo.getName().equalsIgnoreCase(relation.getSourceObject().getObjectName())) {
                extraCondition = " and a.replaysequencenumber != "
                        + childEntity + ".replaysequencenumber"
                        + " and " +childEntity+".replaysequencenumber <= " + rsn;
            }

            // The table is aliased by its own bracketed name, for example "[Orders_HISTORY]
            // [Orders_HISTORY]", so the qualified column references above resolve to this inner
            // scan.
            String query = "SELECT MIN(" + childEntity + ".replaysequencenumber) from " + childEntity +
                    ' ' + childEntity +
                    " WHERE " +
                    joinConditionBuilder +
                    " and " +
                    childEntity + ".replaysequencenumber <= " + rsn +
                    " and " + childEntity + ".replaysequencenumber NOT IN (" + quotedKeysList(failedRecordNums) + ")" +
                    extraCondition +
                    " GROUP BY " + childObjPk;

            queryArr[index++] = query;
        }

        return queryArr;
    }

    /**
     * The record values, hash sum included, are ordered according to the object metadata and
     * passed to the Create builder for the object's table name. A KNYDatabaseException is rethrown
     * with its code, domain and message.
     */
    private static KNYPreparedStatement buildCreateStatement(DataRecord dataRecord) throws OfflineObjectsException
    {
        try
        {
            // Build a CREATE statement

            HashMap<String, Object> valuesMap = buildRecordValues(dataRecord);
            ArrayList<LinkedHashMap<String, Object>> insertValuesMap = SyncUtils
                    .convertToOrderedKeyValuePairs(valuesMap, dataRecord.getSdkObject().getMetadata());

            return KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(
                            dataRecord.getSdkObject().getMetadata().getTableName(),
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                    .addInsertValuesMap(insertValuesMap).build();
        }
        catch (KNYDatabaseException e)
        {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    private static KNYPreparedStatement buildUpsertStatement(DataRecord dataRecord, Map<String, Object> dataRecordKeysSet) throws OfflineObjectsException
    {
        try
        {
            // Gather values and then build a SQL statement

            ObjectMetadata metadata = dataRecord.getSdkObject().getMetadata();
            String tableName = metadata.getTableName();

            HashMap<String, Object> valuesMap = buildRecordValues(dataRecord);
            ArrayList<LinkedHashMap<String, Object>> insertValuesMap = SyncUtils
                    .convertToOrderedKeyValuePairs(valuesMap, metadata);

            // partialupdate builds an UPDATE that sets all record values where the columns in
            // dataRecordKeysSet match. Any other operation reaching here builds INSERT OR REPLACE
            // of the full row and does not use dataRecordKeysSet.
            if (dataRecord.getOperation() == ActionType.partialupdate)
            {
                // Update a data row
                KNYBasePreparedStatementBuilder kds_ps_update = KNYPreparedStatementBuilderFactory
                        .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
                ArrayList<LinkedHashMap<String, Object>> conditions = SyncUtils.convertToOrderedKeyValuePairs(dataRecordKeysSet, metadata);

                return kds_ps_update.addUpdateColumnsMap(insertValuesMap).addWhereConditionMap(conditions).build();
            }
            else
            {
                KNYBasePreparedStatementBuilder kds_ps_replace = KNYPreparedStatementBuilderFactory
                        .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
                return kds_ps_replace.addInsertValuesMap(insertValuesMap).build();
            }
        }
        catch (KNYDatabaseException e)
        {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * The WHERE uses only the record's values for the key-definition columns, so exactly the row
     * with that primary key is targeted.
     */
    private static KNYPreparedStatement buildDeleteStatement(DataRecord dataRecord) throws OfflineObjectsException
    {
        try
        {
            // Build a DELETE statement for the record's primary key values.

            Map<String, Object> whereKeyValues = dataRecord.getValuesFor(dataRecord.getSdkObject().getMetadata().getKeyDefinition().getColumnNames());
            ArrayList<LinkedHashMap<String, Object>> conditionsList = SyncUtils.convertToOrderedKeyValuePairs(whereKeyValues, dataRecord.getSdkObject().getMetadata());

            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(dataRecord.getSdkObject().getMetadata().getTableName(),
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete).addWhereConditionMap(conditionsList).build();
        }
        catch (KNYDatabaseException e)
        {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * create, delete, update and partialupdate each map to a builder. dataRecordKeysSet is used
     * only for partialupdate. Any other operation throws 2460.
     */
    public static KNYPreparedStatement getPreparedStatement(DataRecord dataRecord, Map<String, Object> dataRecordKeysSet) throws OfflineObjectsException
    {
        switch (dataRecord.getOperation()) {
            case create:
                return buildCreateStatement(dataRecord);
            case delete:
                return buildDeleteStatement(dataRecord);
            case partialupdate:
            case update:
                return buildUpsertStatement(dataRecord, dataRecordKeysSet);
            default:
                throw new OfflineObjectsException(2460,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error has occurred in the sync layer",
                                "Invalid action type for a record, cannot be handled"));

        }
    }

    /**
     * Square brackets are SQLite's bracket quoting, which allows names with spaces or that match
     * keywords.
     */
    public static String quoteIdentifier(String id) {
        return "[" + id + "]";
    }

    /**
     * The name is compared as a string literal with its quotes doubled; the query returns one row
     * when the table exists and none otherwise.
     */
    public static String tableExistsQuery(String tableName)
    {
        return String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s';", escapeQuotes(tableName));
    }

}
