package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * KNYBasePreparedStatementBuilder builds the {@link KNYPreparedStatement}
 * KNYBasePreparedStatementBuilder is a super class of all other query builders
 */
public abstract class KNYBasePreparedStatementBuilder {
    /**
     * Holds table name, clause inputs and limits for subclasses to assemble in build; setters
     * return this so calls chain.
     */
    private Boolean _skipValidation;
    BulkInsertColumnValues _bulkInsertColumnValues;
    final String _tableName;
    List<LinkedHashMap<String, Object>> _whereConditionMap;
    List<LinkedHashMap<String, Object>> _likeConditionMap;
    List<HashMap<String, Object>> _orderByMap;
    WhereConditionBuilder _whereConditionBuilder;
    List<LinkedHashMap<String, Object>> _insertValuesMap;
    List<LinkedHashMap<String, Object>> _updateColumnsMap;
    List<String> _projectionColumns;
    int _limit;
    int _offsetForLimit;
    KNYPreparedStatement _statement;
    String _queryPrefix;
    private String _whereConditionAsAString;


    KNYBasePreparedStatementBuilder(String tableName) {
        this._tableName = tableName;
        this._skipValidation = false;
        // Integer.MAX_VALUE with offset 0 stands for no limit until addLimitCondition is called.
        this._limit = Integer.MAX_VALUE;
        this._offsetForLimit = 0;
    }

    /**
     * Adds the bulk insert columns to the builder object
     *
     * @param bulkInsertColumnValues bulkInsertColumnValues
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(BulkInsertColumnValues
                                                                             bulkInsertColumnValues) {

        this._bulkInsertColumnValues = bulkInsertColumnValues;
        return this;
    }

    /**
     * Creates an retrieves {@link KNYPreparedStatement}
     *
     * @return KNYPreparedStatement object
     */
    public abstract KNYPreparedStatement build() throws KNYDatabaseException;


    /**
     * Adds the insert columns to the builder object
     *
     * @param insertValuesMap insertValuesMap
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addInsertValuesMap(
            List<LinkedHashMap<String, Object>> insertValuesMap) {
        this._insertValuesMap = insertValuesMap;
        return this;
    }

    /**
     * Adds the like condition columns to the builder object
     *
     * @param likeConditionMap likeConditionMap
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>>
                                                                       likeConditionMap) {
        this._likeConditionMap = likeConditionMap;
        return this;
    }

    /**
     * Adds the fixed value for the limit and offset of the query
     *
     * @param limit        limit value
     * @param offsetForSelect offsetForSelect value
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addLimitCondition(int limit, int offsetForSelect) {
        this._limit = limit;
        this._offsetForLimit = offsetForSelect;
        return this;
    }

    /**
     * Adds the order by values to the builder object
     *
     * @param orderByMap orderByMap
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addOrderByMap
    (List<HashMap<String, Object>> orderByMap) {
        this._orderByMap = orderByMap;
        return this;
    }


    /**
     * Adds the projection column values to the builder object
     *
     * @param projectionColumns projectionColumns list
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addProjectionColumns
    (List<String> projectionColumns) {
        this._projectionColumns = projectionColumns;
        return this;
    }

    /**
     * Adds the update columns to the builder object
     *
     * @param updateColumnsMap updateColumnsMap map
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>>
                                                                       updateColumnsMap) {
        this._updateColumnsMap = updateColumnsMap;
        return this;
    }

    /**
     * Adds the where clause of a query to the builder object
     *
     * @param whereConditionAsAString String representation of where condition
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(String whereConditionAsAString) {
        this._whereConditionAsAString = whereConditionAsAString;
        return this;
    }

    /**
     * Adds the WhereConditionBuilder provided to KNYBasePreparedStatementBuilder so that it can
     * be used to construct where strings
     *
     * @param whereConditionBuilder {@link WhereConditionBuilder} object that is used to generate
     *                              the where clause.
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addWhereConditionBuilder(
            WhereConditionBuilder whereConditionBuilder) {
        this._whereConditionBuilder = whereConditionBuilder;
        return this;
    }

    /**
     * Adds the where clause of a query to the builder object
     *
     * @param whereConditionMap map
     * @return {@link KNYBasePreparedStatementBuilder}
     */
    public KNYBasePreparedStatementBuilder addWhereConditionMap(
            List<LinkedHashMap<String, Object>>
                    whereConditionMap) {
        this._whereConditionMap = whereConditionMap;
        return this;
    }

    /**
     * Builds bind values to be used when preparing criteria enclosed prepared statements
     *
     * @return ArrayList of bind values
     */
    ArrayList<Pair<KNYSQLType, Object>> getBindValues() {
        // Bind values must follow the order of the placeholders in the SQL: insert values, then
        // update values, then the where or like arguments.
        ArrayList<Pair<KNYSQLType, Object>> bindValues = new ArrayList<Pair<KNYSQLType, Object>>(32);

        // Bulk insert values replace single insert values; the two are never combined.
        if (_bulkInsertColumnValues != null) {
            bindValues.addAll(this._bulkInsertColumnValues.getValuesWithType());
        }
        else {
            bindValues.addAll(buildValuePairs(_insertValuesMap));
        }
        bindValues.addAll(buildValuePairs(_updateColumnsMap));
        // Only one condition source is used, in the same priority order as buildWhereClause, so
        // the arguments line up with the clause that was built.
        if (_whereConditionBuilder != null) {
            bindValues.addAll(_whereConditionBuilder.getArguments());
        }
        else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            bindValues.addAll(buildValuePairs(_whereConditionMap));
        }
        else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            bindValues.addAll(buildValuePairs(_likeConditionMap));
        }
        return bindValues;
    }

    /**
     * Builds the WHERE clause from the configured conditions.
     *
     * @return where clause
     */
    String buildWhereClause() {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        String whereClause = "";
        StringBuilder queryString;
        if (_whereConditionBuilder != null) {
            queryString = new StringBuilder("WHERE ");
            queryString.append(_whereConditionBuilder.
                    getConditionClause());
            whereClause = queryString.toString();
        }
        else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            String conditionString = buildConditionString(_whereConditionMap, "=", "AND");
            if (conditionString.length() > 0) {
                return new StringBuilder().append("WHERE ")
                        .append(conditionString).toString();
            }
        }
        else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            String conditionString = buildConditionString(_likeConditionMap, "LIKE", "AND");
            if (conditionString.length() > 0) {
                return new StringBuilder().append("WHERE ")
                        .append(conditionString).toString();
            }
        }
        else if (_whereConditionAsAString != null && _whereConditionAsAString.length() != 0) {
            // A raw where string adds no bind values, so it must carry its own literals rather
            // than placeholders.
            whereClause = "WHERE " + this._whereConditionAsAString + " ";
        }
        // No condition set gives an empty string, meaning no WHERE clause at all.
        return whereClause;
    }

    /**
     * Builds condition String from Map
     *
     * @param conditionList List of map objects
     * @param attributeOperation Table criteria delimiter
     * @param conditionOperator Condition for attribute
     * @return Condition String
     */
    static String buildConditionString(List<LinkedHashMap<String, Object>> conditionList,
                                               String attributeOperation, String conditionOperator) {
        int i = 0;
        StringBuilder conditionStatement = new StringBuilder("");
        if (conditionList != null && !conditionList.isEmpty()) {
            // All maps but the last are followed by the operator; for example columns a and b give
            // "[a] = ? AND [b] = ? ".
            for (i = 0; i < (conditionList.size() - 1); i++) {
                Set<String> key = conditionList.get(i).keySet();
                conditionStatement.append('[');
                // Only the first key of each map becomes a column; with LinkedHashMap that is the
                // first key inserted, and an empty map throws NoSuchElementException.
                conditionStatement.append(key.iterator().next());
                conditionStatement.append("] ");
                conditionStatement.append(attributeOperation);
                conditionStatement.append(" ? ");
                conditionStatement.append(conditionOperator);
                conditionStatement.append(' ');
            }
            Set<String> key = conditionList.get(i).keySet();
            conditionStatement.append('[');
            conditionStatement.append(key.iterator().next());
            conditionStatement.append("] ");
            conditionStatement.append(attributeOperation);
            conditionStatement.append(" ? ");
        }
        return conditionStatement.toString();
    }

    /**
     * Builds list of pairs. One member of the pair corresponds to value and the other corresponds
     * to SQLType of the corresponding value.
     *
     * @param valueMap - Map of the values for which SQL type needs to be inferred
     * @return List of pairs corresponding to values and their SQL type.
     */
    private static ArrayList<Pair<KNYSQLType, Object>> buildValuePairs(List<LinkedHashMap<String, Object>>
                                                                  valueMap) {
        ArrayList<Pair<KNYSQLType, Object>> bindValues = new ArrayList<Pair<KNYSQLType, Object>>(32);
        if (valueMap != null && !valueMap.isEmpty()) {
            for (LinkedHashMap<String, Object> map : valueMap) {
                Set<String> key = map.keySet();
                // The value is taken under the first key, matching the column picked in
                // buildConditionString, and the type under "dataType".
                Object value = map.get(key.iterator().next());
                Object typeOfValue = map.get("dataType");
                // A map without "dataType" passes null here, and the switch throws
                // NullPointerException.
                KNYSQLType sqlType = toSqlType((ObjectAttributeDataType) typeOfValue);
                bindValues.add(new Pair<KNYSQLType, Object>(sqlType, value));
            }
        }
        return bindValues;
    }

    /**
     * Converts ObjectAttributeDataType to SQLType values.
     *
     * @param dataType - Datatype of which the corresponding
     *                 {@link KNYSQLType} needs to be found
     * @return SQLType which is comparable to the passed value.
     */
    private static KNYSQLType toSqlType(ObjectAttributeDataType dataType) {
        KNYSQLType sqlType;
        switch (dataType) {
            case INTEGER:
            // Booleans are bound as integers, so the value must read as an integer in text form;
            // "true" fails when it is bound.
            case BOOLEAN:
                sqlType = KNYSQLType.SQLINT;
                break;
            case NUMERIC:
                sqlType = KNYSQLType.SQLREAL;
                break;
            case TEXT:
            // Dates are stored as text.
            case DATE:
                sqlType = KNYSQLType.SQLTEXT;
                break;
            case BLOB:
                sqlType = KNYSQLType.SQLBLOB;
                break;
            default:
                sqlType = KNYSQLType.SQLDEFAULT;
                break;
        }
        return sqlType;
    }

    /**
     * Method to validate the non null entity consisting of list of maps
     *
     * @param entity Entity to be validated
     * @throws KNYDatabaseException If validation fails
     */
    static void validateMapList(List<LinkedHashMap<String, Object>> entity) throws
            KNYDatabaseException {
        int count = 0;
        if (entity == null || entity.isEmpty()) {
            KNYLoggerUtility.getSharedInstance().logError(
                    "List is null or empty or not an instance of list");
            throw new KNYDatabaseException(2900,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "Validation failed in prepared statement builder",
                            "List is null or empty or not an instance of list"));
        }
        for (Object map : entity) {
            if (!(map instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError(
                        "An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900,
                        "SDKCommonsDomain",
                        String.format("%s: %s",
                                "Validation failed in prepared statement builder",
                                "An element in the list is null or not an instance of map"));
            }
            // Empty maps are allowed among others, but at least one map must be non-empty.
            if (!((LinkedHashMap) map).isEmpty())
                count++;
        }
        if (count == 0) {
            KNYLoggerUtility.getSharedInstance().logError("All Maps in the list are empty");
            throw new KNYDatabaseException(2900,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "Validation failed in prepared statement builder",
                            "All Maps in the list are empty"));
        }
    }

    /**
     * Method to validate the list of maps
     *
     * @param entity Entity to be validated
     * @throws KNYDatabaseException If validation fails
     */
    static void validateMapElements(List<LinkedHashMap<String, Object>> entity) throws
            KNYDatabaseException {
        if (entity == null) {
            return;
        }
        // Unlike validateMapList, a null list passes, and so does an empty one or one holding only
        // empty maps.
        for (Object map : entity) {
            if (!(map instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError(
                        "An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900,
                        "SDKCommonsDomain",
                        String.format("%s: %s",
                                "Validation failed in prepared statement builder",
                                "An element in the list is null or not an instance of map"));
            }
        }
    }

    /**
     * Method to validate the projection columns
     *
     * @param entity Entity to be validated
     * @throws KNYDatabaseException If validation fails
     */
    static void validateProjectionColumns(List<String> entity) throws
            KNYDatabaseException {
        if (entity == null) {
            return;
        }
        for (Object map : entity) {
            if (!(map instanceof String)) {
                KNYLoggerUtility.getSharedInstance().logError(
                        "An element in ProjectionColumns is null or not an instance of String");
                throw new KNYDatabaseException(2900,
                        "SDKCommonsDomain",
                        String.format("%s: %s",
                                "Validation failed in prepared statement builder",
                                "An element in ProjectionColumns is null or not an instance of String"));
            }
        }
    }

    /**
     * Checks whether to skip validation
     *
     * @return true if no validation needs to be performed or false otherwise
     */
    boolean isSkipValidation() {
        return _skipValidation;
    }

    /**
     * Call this method to set skip validation
     */
    public void setSkipValidation() {
        this._skipValidation = true;
    }
}
