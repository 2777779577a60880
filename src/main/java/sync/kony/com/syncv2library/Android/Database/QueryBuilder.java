package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.network.SyncUtils;

/**
 * Query builder object. The output of the instance #build() method has the form:
 * <li><code>queryType</code> followed by the comma delimited columns, or <code>" *"</code> when
 * no columns are set</li> <li><code>" FROM "+tableName</code></li>
 * <li>key values : <code>" WHERE column1= 'value1' AND column2= 'value2'"</code>, otherwise the
 * where clause : <code>" WHERE "+whereClause</code></li>
 * <li>order by : <code>" ORDER BY column1 ASC, column2 DESC"</code></li>
 */
public class QueryBuilder {

    /**
     * The tag is a fixed literal, so renaming or moving this class does not change what appears in
     * the logs.
     */
    private static final String TAG = "sync.kony.com.syncv2library.Android.Database.f";

    /**
     * Type of query.
     */
    private final String keyword;

    /**
     * Name of the table.
     */
    private final String tableName;

    /**
     * Columns to select.
     */
    private List<String> columns;

    /**
     * Primary key names and values used as conditions.
     */
    private Map<String, Object> keyValues;

    /**
     * Order by entries, each map holding a column name and its direction.
     */
    private List<Map<String, String>> orderByList;

    /**
     * Value provided via withWhereClause() method.
     */
    private String whereClause;

    /**
     * Default constructor of QueryBuilder.
     *
     * @param queryType Type of query
     * @param tableName Name of the table
     * @throws KNYDatabaseException in case queryType or tableName not provided
     */
    public QueryBuilder(QueryType queryType, String tableName) throws KNYDatabaseException {
        // A null type or a table name that SyncUtils.isBlank rejects fails before any field is
        // set, so every constructed builder has both a keyword and a table name.
        if (queryType == null || SyncUtils.isBlank(tableName)) {
            // Throw exception and log
            SyncLogger.getInstance().error(TAG, "Error: QueryType or Object name cannot be null or empty");
            throw new KNYDatabaseException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            "QueryType or Object name cannot be null or empty"));
        }
        // Only QueryType.Select maps to a keyword; any other constant added to QueryType makes
        // this constructor throw the unchecked UnsupportedOperationException.
        this.keyword = toSqlKeyword(queryType);
        this.tableName = tableName;
    }

    /**
     * Gets string keyword for provided QueryType
     *
     * @param qtype Query Type
     * @return String keyword associated with queryType
     */
    private static String toSqlKeyword(QueryType qtype) {
        if (qtype == QueryType.Select) {
            return "SELECT";
        }
        // log and throw exception here
        SyncLogger.getInstance().debug(TAG, "queryType doesn't match with support SQL query type");

        throw new UnsupportedOperationException("Trying to build a query type that is not supported by Query Builder");
    }

    /**
     * Construct query. Refer to class definition for details.
     *
     * @return Constructed query
     * @throws KNYDatabaseException in case a primary key name or value, or an order by column name,
     *                              is null or empty
     */
    public String build() throws KNYDatabaseException {
        // Example: no columns, key values {id=5} and order entry {name=desc} give "SELECT * FROM t
        // WHERE id= '5' ORDER BY name desc;".
        final StringBuilder sb = new StringBuilder(keyword);
        boolean isFirstCondition = true;

        // select
        if (columns != null && !columns.isEmpty()) {
            // Null or empty column names are skipped, and the flag keeps commas only between
            // columns actually written, e.g. [a, "", b] gives " a, b".
            boolean hasValuedColumns = false;
            for (final String c : columns) {
                if (c != null && !c.isEmpty()) {
                    if (hasValuedColumns) {
                        sb.append(',');
                    }
                    sb.append(' ');
                    sb.append(c);
                    hasValuedColumns = true;
                }
            }
        } else {
            sb.append(" *");
        }

        //from
        sb.append(" FROM ").append(tableName);

        // where
        if (keyValues != null && !keyValues.isEmpty()) {
            for (final Map.Entry<String, Object> entry : keyValues.entrySet()) {
                // Add check for key and value is null
                if ((entry.getKey() == null) || SyncUtils.isBlank(entry.getKey())) {
                    SyncLogger.getInstance().error(TAG, "Primary key can not be null");
                    throw new KNYDatabaseException(2305, "OfflineObjectsError",
                            "Primary key values cannot be null or empty");
                }
                // The value is checked by its string form, so a value printing as blank is
                // rejected like null, and non-strings are quoted too: 5 becomes '5'.
                if (entry.getValue() == null || SyncUtils.isBlank(entry.getValue().toString())) {
                    SyncLogger.getInstance().error(TAG, "value of Primary key " + entry.getKey() + " cannot be null or empty");
                    throw new KNYDatabaseException(2305, "OfflineObjectsError",
                            String.format("%s: %s", "Primary key values cannot be null or empty", entry));
                }
                if (isFirstCondition) {
                    sb.append(" WHERE ");
                } else {
                    sb.append(" AND ");
                }
                // Quotes inside the value are doubled so the literal stays closed
                sb.append(entry.getKey()).append('=').append(" '").append(entry.getValue().toString().replace("'", "''")).append('\'');
                isFirstCondition = false;
            }
        } else if (!SyncUtils.isBlank(whereClause)) {
            sb.append(" WHERE ").append(whereClause);
        }

        //order by
        if ((orderByList != null) && !orderByList.isEmpty()) {
            boolean isFirstOrder = true;
            for (Map<String, String> orderByMap : orderByList) {
                // Empty maps are skipped, and only the first key of each map is read, so which
                // column a multi-entry map contributes depends on its iteration order.
                if (orderByMap.isEmpty()) {
                    continue;
                }
                String propName = orderByMap.keySet().iterator().next();
                String orderByDirection = orderByMap.get(propName);
                if (SyncUtils.isBlank(propName)) {
                    SyncLogger.getInstance().error(TAG, "Column names can not be null or empty in orderByMap");
                    throw new KNYDatabaseException(2306, "OfflineObjectsError",
                            "Property or column names cannot be null or empty in orderByMap option");
                }
                // ASC or DESC is matched case-insensitively and written with its original casing;
                // null, blank or any other text becomes ASC.
                if (SyncUtils.isBlank(orderByDirection) || !orderByDirection.matches("(?i)ASC|DESC")) {
                    orderByDirection = "ASC";
                }
                sb.append(isFirstOrder ? " ORDER BY " : ", ").append(propName).append(' ').append(orderByDirection);
                isFirstOrder = false;
            }
        }
        // The statement always ends with a semicolon.
        return sb.append(';').toString();
    }

    /**
     * Builder method that allows an string condition handled by QueryBuilder
     *
     * @param whereClause additional condition will be used as a WHERE clause
     * @return Constructed query builder object
     */
    public QueryBuilder withWhereClause(final String whereClause) {
        // The clause is appended after " WHERE " exactly as given, and only when no key values are
        // set.
        this.whereClause = whereClause;
        return this;
    }
}
