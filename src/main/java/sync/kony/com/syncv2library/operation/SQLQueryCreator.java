/*
 * Builds SQL text and prepared statements for the local sync store. It covers table DDL from
 * object metadata, and batched INSERT, INSERT OR REPLACE, UPDATE and DELETE statements for records
 * grouped by change action. It also covers queries on the metadata, meta-info and delta-context
 * tables. Record statements start at buildStatements, which passes each action group to
 * buildStatementList; that method splits the group into batches of at most 500 and picks the
 * statement shape from the first record's operation. Values are inlined as quoted literals with
 * single quotes doubled, and the class holds no mutable state.
 */
package sync.kony.com.syncv2library.operation;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.constants.ChangeType;
import sync.kony.com.syncv2library.keys.PrimaryKeyMetadata;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

public class SQLQueryCreator {
    /**
     * Prefixed to the method name in the warning that whereClauseForPrimaryKeys logs.
     */
    private static final String logTag = "sync.kony.com.syncv2library.a.h.e";

    /**
     * Delegates to buildQuery without the _temp infix, so the name is the bracketed base name plus
     * any type suffix.
     */
    public static String buildQueryForTable(ObjectMetadata metadata, TableType suffix) {
        return buildQuery(metadata, suffix, false);
    }

    /**
     * A null service name becomes the text null through String.valueOf, and single quotes are
     * doubled so the name stays one string literal.
     */
    public static String selectMetadataQuery(String serviceName) {
        StringBuilder b = new StringBuilder();
        b.append("SELECT ");
        b.append("metadataJSON, deltaContext, version");
        b.append(" from ");
        b.append("[konysyncMETADATA]");
        b.append(" where ");
        b.append("objectServiceName");
        b.append(" = ");
        b.append("'");
        b.append(escapeQuotes(String.valueOf(serviceName)));
        b.append("';");

        return b.toString();
    }

    /**
     * Selects every column of the meta-info row whose scopename matches, quoting the name the same
     * way as selectMetadataQuery.
     */
    public static String selectMetaInfoQuery(String serviceName) {
        StringBuilder b = new StringBuilder();
        b.append("SELECT * from ");
        b.append("[konysyncMETAINFO]");
        b.append(" where ");
        b.append("scopename");
        b.append("=");
        b.append("'");
        b.append(escapeQuotes(String.valueOf(serviceName)));
        b.append("'");
        b.append(";");

        return b.toString();
    }

    /**
     * The bracketed name is the base name, then _temp when tilde is set, then an underscore and
     * the upper-cased enum name for any type other than Main. For example, table orders with tilde
     * true and TableType.Original gives [orders_temp_ORIGINAL]; Main without tilde gives [orders].
     */
    public static String tableNameWithSuffix(ObjectMetadata metadata, TableType suffix, boolean tilde) {
        StringBuilder b = new StringBuilder();
        b.append("[");
        b.append(metadata.getTableName());
        if (tilde) {
            b.append("_temp");
        }
        if (suffix != TableType.Main) {
            b.append("_");
            b.append(suffix.name().toUpperCase());
        }
        b.append("]");

        return b.toString();
    }

    /**
     * CREATE yields CREATE TABLE IF NOT EXISTS with attribute columns, the meta columns for the
     * table type and, for Main and Original only, a primary key clause. DELETE yields a bare
     * DELETE FROM [table]; with no WHERE, so it clears every row. UPDATE throws because it has no
     * DDL form, and any other action already throws inside queryPrefix.
     */
    public static String buildQuery(ObjectMetadata metadata, TableType suffix, boolean tilde) {
        StringBuilder builder = new StringBuilder();

        String queryPrefix = queryPrefix(metadata.getActionType());

        builder.append(queryPrefix);
        builder.append(tableNameWithSuffix(metadata, suffix, tilde));

        // The branches compare against the exact strings returned by queryPrefix, so changing one
        // of those prefixes means changing the matching branch here.
        if (queryPrefix.equalsIgnoreCase("CREATE TABLE IF NOT EXISTS ")) {
            builder.append(" (");
            builder.append(columnDefinitions(metadata, suffix));
            builder.append(MetaColumnDefinitions.forTableType(suffix));
            // Only Main and Original get the primary key, the same types for which
            // columnDefinitions adds blob reference columns.
            if (suffix == TableType.Main || suffix == TableType.Original) {
                builder.append(primaryKeyClause(metadata));
            }
            builder.append(");");
        } else if (queryPrefix.equalsIgnoreCase("DELETE FROM ")) {
            builder.append(";");
        } else if (queryPrefix.equalsIgnoreCase("UPDATE ")) {
            throw new UnsupportedOperationException(
                    "UPDATE is unsupported operation in DDL Queries");
        }
        return builder.toString();
    }

    /**
     * Returns an empty string when there is no key definition or no key columns, and the CREATE
     * statement then has no PRIMARY KEY clause. Otherwise keys a and b give , PRIMARY KEY([a],
     * [b]); the leading comma separates the clause from the column list before it.
     */
    private static String primaryKeyClause(ObjectMetadata metadata) {
        PrimaryKeyMetadata keyMetadata = metadata.getKeyDefinition();
        if (keyMetadata == null) {
            return "";
        }
        List<String> keyColumns = keyMetadata.getColumnNames();
        if (keyColumns == null || keyColumns.size() == 0) {
            return "";
        }
        StringBuilder b = new StringBuilder(", PRIMARY KEY(");

        int i = 0, n = keyColumns.size();
        for (String pkName : keyColumns) {
            String escapedName = SyncUtils.wrapInBrackets(pkName);
            b.append(escapedName);
            // The closing parenthesis is written after the last key rather than after the loop,
            // which relies on the non-empty check above.
            if (i < (n - 1)) {
                b.append(", ");
            } else {
                b.append(')');
            }
            ++i;
        }

        return b.toString();
    }

    /**
     * Joins one definition per attribute with commas, then, for Main and Original, appends one
     * blob reference column per blob attribute. The key column names are passed down so that NOT
     * NULL is only emitted for key columns. Unlike primaryKeyClause, this reads the key definition
     * without a null check, so CREATE queries need metadata that has one.
     */
    private static String columnDefinitions(ObjectMetadata metadata, TableType suffix) {
        StringBuilder builder = new StringBuilder("");
        List<String> keyColumns = metadata.getKeyDefinition().getColumnNames();

        int i = 0;
        for (Attribute attribute : metadata.getAttributes().values()) {
            builder.append(columnDefinition(attribute, keyColumns));
            // The index test leaves no comma after the last attribute; each blob column then
            // supplies its own leading comma.
            if (i < metadata.getAttributes().size() - 1) {
                builder.append(", ");
            }
            i++;
        }

        if (suffix == TableType.Main || suffix == TableType.Original) {
            for (Attribute attribute : metadata.getBlobAttributes().values()) {
                builder.append(", "); // e.g., attr1, attr2, attr3, blobId1, blobId2
                builder.append(blobColumnDefinition(attribute));
            }
        }

        return builder.toString();
    }

    /**
     * Produces an integer column that references the id column of the blob manager table. Its name
     * is the attribute name with the blobIdColumn prefix, in brackets, followed by the INTEGER
     * type's string form and the REFERENCES clause.
     */
    private static String blobColumnDefinition(Attribute attribute) {
        String blobColumnName = blobIdColumn(attribute.getName());
        blobColumnName = SyncUtils.wrapInBrackets(blobColumnName);

        StringBuilder b = new StringBuilder(blobColumnName);

        ObjectAttributeDataType dataType = ObjectAttributeDataType.INTEGER;

        b.append(' ');
        b.append(dataType);
        b.append(" REFERENCES [konysyncBLOBMANAGER](id)");

        return b.toString();
    }

    /**
     * Only prepends a fixed prefix; the attribute name itself is not changed or escaped.
     */
    private static String blobIdColumn(String colName) {

        String prefix = "konyBlobId_";

        return prefix + colName;
    }

    /**
     * Builds one column definition: the bracketed name, the data type, then an optional (length)
     * suffix. NOT NULL is added only when the attribute is not nullable and its name is in
     * nonNillableColumns, which columnDefinitions fills with the key column names. An attribute
     * whose type renders as TEXT with length 50 starts as [name] TEXT(50) .
     */
    public static String columnDefinition(Attribute attribute, List<String> nonNillableColumns) {
        String columnName = SyncUtils.wrapInBrackets(attribute.getName());

        StringBuilder b = new StringBuilder(columnName);
        b.append(' ');
        b.append(attribute.getDataType());

        // A length of zero or less adds nothing, so the type is left unsized.
        if (attribute.getLength() > 0) {
            b.append("(");
            b.append(attribute.getLength());
            b.append(") ");
        }
        if (attribute.isDeleted()) {
            b.append(" AUTOINCREMENT");
        }

        if (attribute.isNullable() == false &&
                nonNillableColumns.contains(attribute.getName())) {
            b.append(" NOT NULL");
        }

        if ((attribute.getLabel() != null) && (!attribute.getLabel().isEmpty())) {
            b.append(" DEFAULT ");
            b.append(attribute.getLabel());
        }

        return b.toString();
    }

    /**
     * Maps a change type to the leading SQL text. Any other value falls out of the switch and
     * throws, and a null type throws a NullPointerException from the switch itself.
     */
    private static String queryPrefix(ChangeType type) {
        switch (type) {
            case UPDATE:
                return "UPDATE ";
            case CREATE:
                return "CREATE TABLE IF NOT EXISTS ";
            case DELETE:
                return "DELETE FROM ";
        }
        throw new UnsupportedOperationException(
                "There is no query type for the given action : " + type);
    }

    /**
     * Builds all SQL strings for one object, one group per action from
     * getClassifiedRecordsWithAction. Groups are handled in that map's iteration order, which sets
     * the order of statements in the result. For pulls, or when the object requires download
     * reconciliation, each group first goes through removeRecordsWithHistoryEdits.
     */
    public static List<String> buildStatements(SDKObject record, boolean isPull)
            throws OfflineObjectsException {
        List<String> statements = new ArrayList<>(32);

        for (List<DataRecord> entries : record.getClassifiedRecordsWithAction().values()) {
            // Empty groups are skipped. If a group is empty after filtering, buildStatementList
            // returns null and nothing is added.
            if (entries.size() > 0) {
                if (isPull || record.isDownloadReconciliationRequired()) {
                    entries = KSSyncDatabaseHelper.removeRecordsWithHistoryEdits(entries);
                }
                List<String> sqlQueryStatements = buildStatementList(entries, isPull);
                if (sqlQueryStatements != null) {
                    statements.addAll(sqlQueryStatements);
                }
            }
        }

        return statements;
    }

    /**
     * The first record's operation decides the statement kind, so every record in the list is
     * expected to share it. Create, update and delete give one string per batch of up to 500
     * records, while partialupdate gives one UPDATE per record. Returns null for an empty list or
     * an operation without a case.
     */
    private static List<String> buildStatementList(List<DataRecord> set, boolean isPull) {
        List<String> result = null;

        int n = set.size();
        if (n > 0) {
            List<List<DataRecord>> batches = splitIntoBatches(set);
            switch (set.get(0).getOperation()) {
                case create:
                    result = new ArrayList<>(32);
                    for (List<DataRecord> L : batches) {
                        result.add(insertStatementMain(L));
                    }
                    break;
                case update:
                    result = new ArrayList<>(32);
                    for (List<DataRecord> L : batches) {
                        // For pulls each string holds one UPDATE per record, concatenated back to
                        // back; otherwise it is a single INSERT OR REPLACE for the whole batch.
                        result.add(updateStatements(L, isPull));
                    }
                    break;
                case partialupdate:
                    result = updateStatementList(set);
                    break;
                case delete:
                    result = new ArrayList<>(32);
                    for (List<DataRecord> L : batches) {
                        result.add(deleteStatementMain(L));
                    }
                    break;

            }
        }
        return result;
    }

    // splits the records into consecutive sublists of at most 500 records
    private static List<List<DataRecord>> splitIntoBatches(List<DataRecord> set) {
        // With 1203 records the loop takes [0,500) and [500,1000), leaving n = 203, so the last
        // batch is [1000,1203). With exactly 1000 records, n ends at 0 and start equals the size,
        // so no empty batch is added. The sublists are views backed by the input list, which must
        // not change structurally while the batches are in use.
        int batchSize = 500;
        int n = set.size();
        List<List<DataRecord>> resultList = new ArrayList<>(32);

        int start = 0;
        while (n >= batchSize) {
            int end = start + batchSize;
            resultList.add(set.subList(start, end));
            n = n - batchSize;
            start = end;
        }
        if (n >= 0) {
            if (start < set.size()) {
                resultList.add(set.subList(start, start + n));
            }
        }

        return resultList;
    }

    /**
     * Each statement targets the Main table and sets only that record's non-null attribute values,
     * because setClauseForRecord skips nulls.
     */
    private static List<String> updateStatementList(List<DataRecord> records) {
        List<String> statements = new ArrayList<>(32);
        for (DataRecord record : records) {
            statements.add(updateStatementForRecord(record));
        }
        return statements;
    }

    private static String insertStatementMain(List<DataRecord> bucket) {
        return insertStatement(bucket, TableType.Main);
    }

    /**
     * Returns an empty string for an empty bucket. Otherwise the table name comes from the first
     * record's object, so all records must belong to the same object. The result is INSERT INTO
     * table (cols) VALUES (...), (...); with one tuple per record.
     */
    private static String insertStatement(List<DataRecord> bucket, TableType metaType) {
        StringBuilder builder = new StringBuilder("");

        int size = bucket.size();

        if (size > 0) {
            String tableName = bucket.get(0).getSdkObject().getTableNameForTableType(metaType);

            builder.append("INSERT");
            builder.append(" INTO ");
            builder.append(tableName);
            builder.append(' ');
            builder.append(insertStatementWithMetadata(bucket, metaType));

            builder.append(';');
        }

        return builder.toString();
    }

    private static String insertStatementWithMetadataMain(List<DataRecord> bucket) {
        return insertStatementWithMetadata(bucket, TableType.Main);
    }

    /**
     * The column list is every attribute name followed by the meta attribute names for the table
     * type. The same list drives every value tuple, so columns and values line up by position, and
     * meta columns are read through getRecordValue.
     */
    private static String insertStatementWithMetadata(List<DataRecord> bucket, TableType type) {
        StringBuilder builder = new StringBuilder("");

        if (bucket.size() > 0) {
            ObjectMetadata classDef = bucket.get(0).getSdkObject().getMetadata();
            // Attribute order is taken once from the key set of getAttributes, so the header and
            // all tuples share it.
            ArrayList<String> colNames = new ArrayList<>(classDef.getAttributes().keySet());
            colNames.addAll(new ArrayList<>(ObjectSetupHelper.metaAttributesFor(type).keySet()));
            builder.append(columnList(colNames, false));
            builder.append(" VALUES ");
            builder.append(valuesClause(colNames, bucket));
        }

        return builder.toString();
    }

    private static String updateStatements(List<DataRecord> records, boolean isPull) {
        return updateStatementsForTable(records, isPull, TableType.Main);
    }

    /**
     * For pulls this chains UPDATE statements whose WHERE prefers old key values. Otherwise it
     * emits one INSERT OR REPLACE for the batch, built with the Main meta columns; SQLite replaces
     * any existing row whose key conflicts. An empty list yields an empty string.
     */
    private static String updateStatementsForTable(List<DataRecord> records, boolean isPull,
                                                   TableType type) {
        StringBuilder builder = new StringBuilder("");

        if (records.size() > 0) {
            SDKObject record = records.get(0).getSdkObject();
            String tableName = record.getTableNameForTableType(type);
            if (isPull) {
                for (DataRecord r : records) {
                    builder.append(buildUpdateStatement(r));
                }
            } else {
                builder.append("INSERT OR REPLACE");
                builder.append(" INTO ");
                builder.append(tableName);
                builder.append(' ');
                builder.append(insertStatementWithMetadataMain(records));
                builder.append(';');
            }
        }

        return builder.toString();
    }

    /**
     * The WHERE clause uses the record's current key values through recordKeyCondition, unlike
     * buildUpdateStatement, which prefers the old values stored under underscore-prefixed names.
     */
    private static String recordUpdateForTable(DataRecord record, TableType type) {
        StringBuilder b = new StringBuilder();

        b.append("UPDATE ");
        b.append(record.getSdkObject().getTableNameForTableType(type));
        b.append(' ');
        b.append(setClauseForRecord(record));
        b.append(" WHERE ");
        b.append(recordKeyCondition(record));
        b.append(';');

        return b.toString();
    }

    private static String deleteStatementMain(List<DataRecord> bucket) {
        return deleteStatement(bucket, TableType.Main);
    }

    /**
     * Deletes every record of the bucket in one statement by joining each record's key condition
     * with OR. Because AND binds tighter than OR in SQL, composite keys need no parentheses. Two
     * records keyed by id give DELETE FROM t WHERE [id] = '1' OR [id] = '2';, and an empty bucket
     * yields an empty string.
     */
    private static String deleteStatement(List<DataRecord> bucket, TableType type) {
        StringBuilder builder = new StringBuilder("DELETE FROM ");

        int i = 0, n = bucket.size();
        if (n == 0) {
            builder = new StringBuilder("");
        } else {
            String tableName = bucket.get(0).getSdkObject().getTableNameForTableType(type);
            builder.append(tableName);
            builder.append(" WHERE ");
            for (DataRecord rec : bucket) {
                builder.append(recordKeyCondition(rec));
                if (i < n - 1) {
                    builder.append(" OR ");
                }
                ++i;
            }
            builder.append(';');
        }

        return builder.toString();
    }

    /**
     * Doubling a single quote is the SQL escape inside a quoted literal, so O'Brien becomes
     * O''Brien. A null argument throws a NullPointerException.
     */
    private static String escapeQuotes(String recoverCondition) {
        return recoverCondition.replace("'", "''");
    }

    /**
     * Each non-null attribute becomes [col] = 'value', followed by a comma. Booleans are rendered
     * by toOneOrZero but still quoted here. Null attributes are left out, so the UPDATE keeps
     * their stored values.
     */
    private static String setClauseForRecord(DataRecord record) {
        ObjectMetadata classDef = record.getSdkObject().getMetadata();
        StringBuilder builder = new StringBuilder(" SET ");
        for (String colName : classDef.getAttributes().keySet()) {
            Object value = record.getValue(colName);
            String sqlLiteral = null;
            if (value != null) {
                if (SyncUtils.isBooleanAttribute(record, colName)) {
                    sqlLiteral = SyncProgressNotifier.toOneOrZero(value);
                } else {
                    sqlLiteral = escapeQuotes(value.toString());
                }
            }
            if (sqlLiteral == null) {
                continue;
            }
            builder.append('[');
            builder.append(colName);
            builder.append("] = '");
            builder.append(sqlLiteral);
            builder.append('\'');
            builder.append(',');
        }
        // The hash-sum assignment is always appended last and follows the trailing comma of the
        // previous column. A null hash sum is written as the text null.
        builder.append("[konysynchashsum] = '").append(escapeQuotes(String.valueOf(record.getMetadata().getHashSum()))).append('\'');
        return builder.toString();
    }

    // generate string like colName='value',
    private static String assignmentsForColumns(DataRecord record, List<String> colNames) {
        // Column names are written without brackets here. If reading one column throws a runtime
        // exception, it is logged at debug level and that column is skipped, while the rest of the
        // list is still built.
        StringBuilder builder = new StringBuilder("");

        for (String colName : colNames) {
            try {
                if (record.getValue(colName) != null) {
                    if (SyncUtils.isBooleanAttribute(record, colName)) {
                        builder.append(colName);
                        builder.append("='");
                        builder.append(SyncProgressNotifier.toOneOrZero(record.getValue(colName)));
                    } else {
                        builder.append(colName);
                        builder.append("='");
                        builder.append(escapeQuotes(record.getValue(colName).toString()));
                    }
                    builder.append("',");
                }
            } catch (RuntimeException e) {
                SyncLogger.getInstance().debug(SQLQueryCreator.class.getName(), e.toString());
            }
        }

        // This part ends in a semicolon rather than a comma. The deletion below strips that
        // semicolon, or the last column's comma when there is no hash sum, so
        // a='1',b='x',konysynchashsum='h'; ends up without its final semicolon.
        if (record.getMetadata().getHashSum() != null) {
            builder.append("konysynchashsum='");
            builder.append(escapeQuotes(String.valueOf(record.getMetadata().getHashSum())));
            builder.append("';");
        }

        /* Delete the last character */
        int final_index = builder.length();
        builder.delete(final_index - 1, final_index);

        // The trailing space separates the list from the WHERE that buildUpdateStatement appends.
        builder.append(' ');

        return builder.toString();
    }

    private static Object getRecordValue(DataRecord record, String columnName) {
        // The hash-sum meta column is matched case-insensitively and read from the record
        // metadata; every other column comes from the record's values.
        if (columnName.equalsIgnoreCase("konysynchashsum"))
            return record.getMetadata().getHashSum();
        else
            return record.getValue(columnName);
    }

    /**
     * Renders one parenthesised tuple in colNames order. Booleans are written bare from
     * toOneOrZero, and other values are quoted with single quotes escaped. For a null value,
     * toString throws and the catch appends the still-null string, which StringBuilder writes as
     * null, an unquoted SQL NULL. Values 7, null and O'Hara give ('7',null,'O''Hara').
     */
    private static String recordValuesTuple(DataRecord record, List<String> colNames) {
        StringBuilder b = new StringBuilder();
        b.append("(");

        int i = 0;
        for (String columnName : colNames) {
            String value = null;
            try {
                Object valueObj = getRecordValue(record, columnName);
                if (SyncUtils.isBooleanAttribute(record, columnName)) {
                    b.append(SyncProgressNotifier.toOneOrZero(valueObj));
                } else {
                    value = valueObj.toString(); // to escape quotes to avoid sql injection
                    value = SyncUtils.escapeSingleQuotes(value);
                    b.append('\'');
                    b.append(value);
                    b.append('\'');
                }
            } catch (RuntimeException e) {
                b.append(value); // appending null value
            }
            if (i < colNames.size() - 1) {
                b.append(',');
            }
            i++;
        }
        b.append(')');
        return b.toString();
    }

    /**
     * Wraps the names in parentheses, each single-quoted for value lists or bracketed for
     * identifiers, comma-joined and followed by a space. Nothing is escaped here, so quoted
     * entries must arrive already escaped, as insertMapStatement makes them.
     */
    private static String columnList(List<String> colNames, boolean isStringLiteral) {
        StringBuilder builder = new StringBuilder();
        builder.append('(');

        int i = 0;
        for (String colName : colNames) {
            if (isStringLiteral) {
                builder.append('\'');
            } else {
                builder.append('[');
            }
            builder.append(colName);
            if (isStringLiteral) {
                builder.append('\'');
            } else {
                builder.append(']');
            }
            if (i < colNames.size() - 1) {
                builder.append(',');
            }
            i++;
        }
        builder.append(')');
        builder.append(' ');

        return builder.toString();
    }

    /**
     * Comma-joins bracketed names with no surrounding parentheses, leaving the caller to build the
     * clause around them.
     */
    public static String quotedColumnList(List<String> colNames) {
        StringBuilder builder = new StringBuilder("");

        int i = 0;
        for (String colName : colNames) {
            builder.append(SyncUtils.wrapInBrackets(colName));
            if (i < colNames.size() - 1) {
                builder.append(',');
            }
            i++;
        }

        return builder.toString();
    }

    /**
     * Joins one tuple per record with a comma and space, forming the multi-row VALUES list of a
     * single INSERT.
     */
    private static String valuesClause(List<String> colNames, List<DataRecord> bucket) {
        StringBuilder builder = new StringBuilder("");

        int i = 0, n = bucket.size();
        for (DataRecord rec : bucket) {
            builder.append(recordValuesTuple(rec, colNames));
            if (i < n - 1) {
                builder.append(", ");
            }
            i++;
        }

        return builder.toString();
    }

    /**
     * Only the object's attribute names are passed, so the hash sum that assignmentsForColumns
     * adds is the only meta column it sets.
     */
    private static String assignmentsForMetadata(DataRecord record) {
        ObjectMetadata classDef = record.getSdkObject().getMetadata();
        List<String> colNames = new ArrayList<>(classDef.getAttributes().keySet());
        return assignmentsForColumns(record, colNames);
    }

    /**
     * Builds WHERE k1 = 'v1' AND k2 = 'v2' from the key columns, preferring the old key value
     * stored under the underscore-prefixed name so that a row whose key changed can still be
     * matched. If reading _id throws, the current id is used instead. String.valueOf turns a
     * missing value into the text null, which is logged as a warning and still written. Returns an
     * empty string when there are no key columns.
     */
    private static String whereClauseForPrimaryKeys(DataRecord record) {
        StringBuilder b = new StringBuilder();
        ObjectMetadata classDef = record.getSdkObject().getMetadata();
        List<String> keyColumns = classDef.getKeyDefinition().getColumnNames();
        String pkName = null, pkValue = null;

        int n = keyColumns.size();
        Iterator<String> it = keyColumns.iterator();
        if (n > 0) {
            b.append("WHERE");
            while (it.hasNext()) {
                String keyName = it.next();
                pkName = "_" + keyName; // now pkName refers to old key
                try {
                    pkValue = record.getValue(pkName).toString(); // get old value of primary key
                } catch (RuntimeException e) {
                    pkValue = null;
                }
                if (pkValue == null) { // use new value
                    pkValue = String.valueOf(record.getValue(keyName));
                }
                if (pkValue == null || pkValue.equalsIgnoreCase("null")) {
                    SyncLogger.getInstance().warn(logTag + ":prepareWhereClauseForUpdationOfPksForRecord", "Invalid Upload success response with action partialUpdate and with no or NULL primary key");
                }
                b.append(' ');
                b.append(keyName);
                b.append(" = '");
                b.append(escapeQuotes(pkValue));
                b.append('\'');
                if (it.hasNext()) {
                    b.append(" AND");
                }
            }
        }
        return b.toString();
    }

    private static String updateStatementForRecord(DataRecord bucket) {
        return recordUpdateForTable(bucket, TableType.Main);
    }

    /**
     * The SET list from assignmentsForMetadata already ends in a space, so the WHERE text from
     * whereClauseForPrimaryKeys follows directly.
     */
    private static String buildUpdateStatement(DataRecord record) {
        StringBuilder b = new StringBuilder();
        String tableName = record.getSdkObject().getTableNameForTableType(TableType.Main);

        String assignList = assignmentsForMetadata(record);

        b.append("UPDATE ");
        b.append(tableName);
        b.append(" SET ");
        b.append(assignList);
        b.append(whereClauseForPrimaryKeys(record));
        b.append(";");

        return b.toString();
    }

    // take key-value pairs in Map<K,V>
    public static String updateMetaInfoQuery(String serviceName, Map<String, Object> settings) {
        // Keys are written as column names as they are, and values are quoted and escaped. For
        // example, {lastsync=5} for scope s gives UPDATE on the meta-info table with SET
        // lastsync='5' WHERE scopename='s';.
        StringBuilder b = new StringBuilder();

        b.append("UPDATE");
        b.append(' ');
        b.append("[konysyncMETAINFO]");
        b.append(' ');
        b.append("SET");
        b.append(' ');
        b.append(mapToAssignments(settings));
        b.append(' ');
        b.append("WHERE ");
        b.append("scopename");
        b.append('=');
        b.append('\'');
        b.append(escapeQuotes(String.valueOf(serviceName)));
        b.append('\'');
        b.append(';');

        return b.toString();
    }

    /**
     * Each entry becomes key='value', and the final delete drops the last comma. With an empty map
     * that delete gets a negative start index and throws, so settings needs at least one entry.
     * Null values are written as the text null.
     */
    private static String mapToAssignments(Map<String, Object> settings) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : settings.entrySet()) {
            b.append(e.getKey());
            b.append('=');
            b.append('\'');
            b.append(escapeQuotes(String.valueOf(e.getValue())));
            b.append('\'');
            b.append(',');
        }
        b.delete(b.length() - 1, b.length());

        return b.toString();
    }

    /**
     * Column names and values come from a single pass over the map, so they pair up by position.
     */
    public static String insertMetaInfoQuery(Map<String, Object> settings) {
        StringBuilder b = new StringBuilder();
        b.append("INSERT INTO ");
        b.append("[konysyncMETAINFO]");
        b.append(' ');
        b.append(insertMapStatement(settings));
        b.append(';');

        return b.toString();
    }

    private static String insertMapStatement(Map<String, Object> characteristics) {
        List<String> colNames = new ArrayList<>(32);
        List<String> colValues = new ArrayList<>(32);

        for (Map.Entry<String, Object> e : characteristics.entrySet()) {
            colNames.add(e.getKey());
            Object value = e.getValue();
            // A null value becomes an empty string here, unlike mapToAssignments, which writes the
            // text null.
            if (value == null) {
                value = "";
            }
            colValues.add(escapeQuotes(value.toString()));
        }

        return columnList(colNames, false) + " VALUES " + columnList(colValues, true);
    }

    /**
     * Builds one insert-or-replace prepared statement per delta-context map, requesting a fresh
     * builder for each. Each element must be a HashMap because it is cast directly. A null list
     * returns an empty list. Builder database errors keep their code and domain; other runtime
     * failures are wrapped with code 2460.
     */
    public static ArrayList<KNYPreparedStatement> deltaContextInsertStatements(List<Map<String, Object>> deltaContextList) throws OfflineObjectsException {
        ArrayList<KNYPreparedStatement> localStatements = new ArrayList<>(32);

        if (deltaContextList == null) return localStatements;

        for (Object obj : deltaContextList) {
            KNYBasePreparedStatementBuilder builder = null;
            try {
                builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT",
                        KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
            } catch (KNYDatabaseException exp) {
                SyncLogger.getInstance().error("SQLQueryCreator : getDeltaContextInsertOrUpdateQueryForObjects", "Error in fetching builder for updating delta context.");
                throw new OfflineObjectsException(exp.getErrorCode(), exp.getDomain(), exp.getMessage(), exp);
            } catch (RuntimeException exp) {
                SyncLogger.getInstance().error("SQLQueryCreator : getDeltaContextInsertOrUpdateQueryForObjects", "Error in fetching builder for updating delta context.");
                throw new OfflineObjectsException(2460, "OfflineObjectsError",
                        String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching builder for updating delta context." + exp.getMessage()), exp);
            }

            HashMap deltaContextMap = (HashMap) obj;
            LinkedHashMap objectName = new LinkedHashMap(4);
            objectName.put("objectname", deltaContextMap.get("objectname"));
            objectName.put("dataType", ObjectAttributeDataType.TEXT);
            LinkedHashMap filterName = new LinkedHashMap(4);
            filterName.put("filter", deltaContextMap.get("filter"));
            filterName.put("dataType", ObjectAttributeDataType.TEXT);

            // Each value map pairs one column with its value plus a dataType entry, all bound as
            // TEXT. deltacontext and batchcontext are included only when non-null and come first;
            // objectname and filter are always bound.
            List<LinkedHashMap<String, Object>> valueMaps = new ArrayList<>(8);
            if (deltaContextMap.get("deltacontext") != null) {
                LinkedHashMap deltaContextValue = new LinkedHashMap(4);
                deltaContextValue.put("deltacontext", deltaContextMap.get("deltacontext"));
                deltaContextValue.put("dataType", ObjectAttributeDataType.TEXT);
                valueMaps.add(deltaContextValue);
            }
            if (deltaContextMap.get("batchcontext") != null) {
                LinkedHashMap batchContextValue = new LinkedHashMap(4);
                batchContextValue.put("batchcontext", deltaContextMap.get("batchcontext"));
                batchContextValue.put("dataType", ObjectAttributeDataType.TEXT);
                valueMaps.add(batchContextValue);
            }
            valueMaps.add(objectName);
            valueMaps.add(filterName);

            KNYPreparedStatement stmn = null;
            try {
                stmn = builder.addInsertValuesMap(valueMaps).build();
            } catch (KNYDatabaseException e) {
                throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
            }
            localStatements.add(stmn);
        }
        return localStatements;
    }

    /**
     * Reads the delta-context rows for several object and filter pairs with one statement. Its
     * WHERE clause is raw text: ( objectname = 'a' AND filter = 'f' ) OR ( objectname = 'b' AND
     * filter = 'g' ). The filter is escaped directly, so every map needs a non-null filter, while
     * a missing objectname becomes the text null.
     */
    public static KNYPreparedStatement deltaContextReadStatement(List<HashMap<String, String>> objectDeltaContextMap) throws OfflineObjectsException {
        KNYBasePreparedStatementBuilder builder = null;
        try {
            builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        } catch (KNYDatabaseException exp) {
            SyncLogger.getInstance().error("SQLQueryCreator : getDeltaContextReadQueryForObject", "Error in fetching prepared statement builder.");
            throw new OfflineObjectsException(exp.getErrorCode(), exp.getDomain(), exp.getMessage(), exp);
        } catch (RuntimeException exp) {
            SyncLogger.getInstance().error("SQLQueryCreator : getDeltaContextReadQueryForObject", "Error in fetching prepared statement builder.");
            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching prepared statement builder." + exp.getMessage()), exp);
        }

        StringBuilder condition = new StringBuilder("");
        Iterator<HashMap<String, String>> iterator = objectDeltaContextMap.iterator();
        while (iterator.hasNext()) {
            HashMap<String, String> objMap = iterator.next();
            String filter = escapeQuotes(objMap.get("filter"));
            condition.append("( ");
            condition.append("objectname");
            condition.append(" = ");
            condition.append("'");
            condition.append(escapeQuotes(String.valueOf(objMap.get("objectname"))));
            condition.append("'");
            condition.append(" AND ");
            condition.append("filter");
            condition.append(" = ");
            condition.append("'");
            condition.append(filter);
            condition.append("'");
            condition.append(" )");
            if (iterator.hasNext())
                condition.append(" OR ");
        }
        try {
            return builder.addWhereConditionAsAString(condition.toString()).build();
        } catch (KNYDatabaseException exp) {
            SyncLogger.getInstance().error("SQLQueryCreator:getDeltaContextReadQueryForObject", "Error in fetching prepared statement for Delta Context.");
            throw new OfflineObjectsException(exp.getErrorCode(), exp.getDomain(), exp.getMessage(), exp);
        } catch (RuntimeException exp) {
            SyncLogger.getInstance().error("SQLQueryCreator:getDeltaContextReadQueryForObject", "Error in fetching prepared statement for Delta Context.");
            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching prepared statement for Delta Context." + exp.getMessage()), exp);
        }
    }

    /**
     * Joins the bracketed key conditions with AND, for example [id] = '7' AND [code] = 'x'. Every
     * part ends in the five characters " AND ", so the last five are cut once anything has been
     * written. A null value is written as =null without quotes, and no key columns gives an empty
     * string.
     */
    private static String recordKeyCondition(DataRecord rec) {
        StringBuilder b = new StringBuilder("");

        List<String> keyNames = rec.getSdkObject().getMetadata().getKeyDefinition().getColumnNames();
        Object v = null;
        for (String keyName : keyNames) {
            v = rec.getValue(keyName);
            b.append("[");
            b.append(keyName);
            if (v != null) {
                b.append("] = '");
                b.append(escapeQuotes(v.toString()));
                b.append('\'');
                b.append(" AND ");
            } else {
                b.append("] =null");
                b.append(" AND ");
            }
        }
        if (!b.toString().isEmpty())
            return b.delete(b.length() - 5, b.length()).toString();
        else
            return b.toString();
    }
}
