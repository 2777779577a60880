/*
 * Builds a SQL SELECT prepared statement from the state held by the base builder. build()
 * optionally validates the where, like, order-by and projection inputs, then buildQuery() joins
 * the prefix, projection list, table, where clause, ORDER BY text and LIMIT/OFFSET text.
 * getWhereArguments() gathers the bind values in the order their placeholders appear: from the
 * where-condition builder first, else the where map, else the like map, then limit and offset.
 * Insert, bulk-insert and update inputs are refused with a warning and leave the builder
 * unchanged.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class provides implementation for creating select prepared statement.
 */
public class SelectBuilder extends KNYBasePreparedStatementBuilder {

    public SelectBuilder(String tableName) {
        super(tableName);
        _queryPrefix = "SELECT ";
    }

    /**
     * A true isDistinct adds DISTINCT so duplicate result rows are dropped; otherwise the prefix
     * matches the one-argument constructor.
     */
    public SelectBuilder(String tableName, Boolean isDistinct) {
        super(tableName);
        _queryPrefix = (isDistinct) ? "SELECT DISTINCT " : "SELECT ";
    }

    /**
     * Reads the value under the map's first key and matches it case-insensitively to an ORDER BY
     * suffix. "DESC" gives "DESC ", "ASC_IGNORECASE" and "DESC_IGNORECASE" add COLLATE NOCASE, and
     * null, empty or any other text falls back to "ASC ". Each result ends in a space so
     * orderByClause can append its separator directly.
     */
    private static String sortDirection(Map<String, Object> orderByMap) {
        String value = (String) orderByMap.get(orderByMap.keySet().iterator().next());
        if (value == null || value.isEmpty()) {
            return "ASC ";
        } else {
            if (value.equalsIgnoreCase("DESC")) {
                return "DESC ";
            } else if (value.equalsIgnoreCase("ASC_IGNORECASE")) {
                return "COLLATE NOCASE ASC ";
            } else if (value.equalsIgnoreCase("DESC" + "_IGNORECASE")) {
                return "COLLATE NOCASE DESC ";
            } else {
                return "ASC ";
            }

        }
    }

    /**
     * Turns the first value of each single-entry map into text, stored at that map's position in
     * the list, so the arguments line up with the where or like placeholders. String.valueOf turns
     * a null value into the text "null".
     */
    private static String[] buildValuePairs(List<LinkedHashMap<String, Object>> columns) {
        String[] values = new String[columns.size()];
        for (LinkedHashMap<String, Object> map : columns) {
            Object value = map.get(map.keySet().iterator().next());
            values[columns.indexOf(map)] = String.valueOf(value);

        }
        return values;
    }

    /**
     * Returns a new array with limit then offset appended, matching the order of the two
     * placeholders in limitClause; for example ["5"] with limit 10 and offset 20 gives ["5", "10",
     * "20"]. A null or empty input yields just the two values.
     */
    private String[] appendLimitArguments(String[] arguments) {
        List<String> argumentsList = new ArrayList<>();
        if (arguments != null && arguments.length > 0) {
            argumentsList = new ArrayList<>(Arrays.asList(arguments));
        }
        argumentsList.add(String.valueOf(_limit));
        argumentsList.add(String.valueOf(_offsetForLimit));

        arguments = Arrays.copyOf(argumentsList.toArray(), argumentsList.size(), String[].class);
        return arguments;
    }

    private String limitClause() {
        String limitClause = "";
        // Integer.MAX_VALUE marks "no limit". getWhereArguments uses the same test, so the two
        // placeholders and their two bound values are added or left out together.
        if (_limit != Integer.MAX_VALUE) {
            limitClause = "LIMIT ? " + "OFFSET ? ";
        }
        return limitClause;
    }

    private String orderByClause() {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        StringBuilder orderByClause = new StringBuilder("");
        if (_orderByMap != null && !_orderByMap.isEmpty()) {
            orderByClause.append("ORDER BY ");
            for (Map<String, Object> columnMap : _orderByMap) {
                Set<String> columns = columnMap.keySet();
                if (columns.iterator().hasNext()) {
                    String column = columns.iterator().next();
                    orderByClause.append('[');
                    orderByClause.append(column);
                    orderByClause.append("] ");
                    orderByClause.append(sortDirection(columnMap));
                    orderByClause.append(", ");
                }
            }
            // Drops the trailing ", " after the last column, so a single id DESC entry gives
            // "ORDER BY [id] DESC ".
            orderByClause.delete(orderByClause.length() - 2, orderByClause.length());
        }
        return orderByClause.toString();
    }

    /**
     * Accepts a null list, but any element that is null or not a Map fails with code 2900, since
     * instanceof is false for null.
     */
    private void validateOrderByMap(List<HashMap<String, Object>> orderByMap) throws KNYDatabaseException {
        if (orderByMap == null)
            return;
        for (Object obj : orderByMap) {
            if (!(obj instanceof Map)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                        String.format("%s: %s", "Validation failed in prepared statement builder",
                                "An element in the list is null or not an instance of map"));
            }

        }
    }

    private String projectionClause() {
        StringBuilder projColumnString = new StringBuilder("");
        if (_projectionColumns != null && !_projectionColumns.isEmpty()) {
            for (String projectionColumn : _projectionColumns) {
                projColumnString.append('[');
                projColumnString.append(projectionColumn);
                projColumnString.append("], ");
            }
            projColumnString.delete(projColumnString.length() - 2, projColumnString.length());
        } else {
            // With no projection columns every column is selected; otherwise names are bracketed
            // and comma-joined, so id and name give "[id], [name]".
            projColumnString.append('*');
        }
        return projColumnString.toString();
    }

    private String buildQuery() {
        // Clause order follows SQL: projection, FROM, WHERE, ORDER BY, then LIMIT/OFFSET, with
        // each piece carrying its own trailing spacing so they join without gaps.
        StringBuilder stringBuilder = new StringBuilder(_queryPrefix).append(projectionClause()).append(" FROM [").append(_tableName).append("] ");
        stringBuilder.append(buildWhereClause());
        stringBuilder.append(orderByClause());
        stringBuilder.append(limitClause());
        return stringBuilder.toString();
    }

    private String[] getWhereArguments() {
        String[] whereArguments = new String[0];
        // A where-condition builder takes precedence over the maps, and only one of the where and
        // like maps supplies values, the where map first.
        if (_whereConditionBuilder != null) {
            ArrayList<Pair<KNYSQLType, Object>> arguments = _whereConditionBuilder.getArguments();
            whereArguments = new String[arguments.size()];
            for (int i = 0; i < arguments.size(); i++) {
                whereArguments[i] = String.valueOf(arguments.get(i).second);
            }
        } else {
            if ((_whereConditionMap != null) && !_whereConditionMap.isEmpty()) {
                whereArguments = buildValuePairs(_whereConditionMap);
            } else if ((_likeConditionMap != null) && !_likeConditionMap.isEmpty()) {
                whereArguments = buildValuePairs(_likeConditionMap);
            }
        }
        if (_limit != Integer.MAX_VALUE) {
            whereArguments = appendLimitArguments(whereArguments);
        }
        return whereArguments;
    }

    /**
     * Doesn't add BulkInsertColumnValues. Returns the same SelectBuilder object.
     * @param bulkInsertColumnValues
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(BulkInsertColumnValues bulkInsertColumnValues) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Read Builder.");
        return this;
    }

    /**
     * Doesn't add InsertValues. Returns the same SelectBuilder object.
     * @param insertValuesMap
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Read Builder.");
        return this;
    }

    /**
     * Doesn't add UpdateColumns. Returns the same SelectBuilder object.
     * @param updateColumnsMap
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Read Builder.");
        return this;
    }

    /**
     * @return Read prepared statement (KNYPreparedStatement)
     */
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // Validation runs before buildQuery so malformed entries are reported as validation
            // errors instead of failing during string assembly.
            if (!isSkipValidation()) {
                KNYBasePreparedStatementBuilder.validateMapElements(_whereConditionMap);
                KNYBasePreparedStatementBuilder.validateMapElements(_likeConditionMap);
                this.validateOrderByMap(_orderByMap);
                KNYBasePreparedStatementBuilder.validateProjectionColumns(_projectionColumns);
            }
            String query = buildQuery();
            _statement = new KNYSelectPreparedStatement(query, this.getWhereArguments());
        } catch (KNYDatabaseException e) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error : Invalid WhereCondition or LikeCondition or projectionColumns or OrderByMap, " + e.getMessage());
            throw e;
        } catch (RuntimeException e) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error :" + e.getMessage());
            throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
        }

        return _statement;
    }
}
