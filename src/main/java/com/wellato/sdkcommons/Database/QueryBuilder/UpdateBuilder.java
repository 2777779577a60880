package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class provides implementation for creating update prepared statement.
 */
public class UpdateBuilder extends KNYBasePreparedStatementBuilder {

    public UpdateBuilder(String tableName) {
        super(tableName);
        // The SET keyword is part of the prefix, so buildSetClause must return only the column
        // assignments.
        _queryPrefix = "UPDATE [" + _tableName + "] SET ";
    }

    private String buildQuery() {
        StringBuilder stringBuilder = new StringBuilder(_queryPrefix);
        stringBuilder.append(buildSetClause());
        stringBuilder.append(buildWhereClause());
        return stringBuilder.toString();
    }

    private String buildSetClause() {
        // Joins the assignments with "=" and ",", and the statement relies on the bind values
        // following the same column order.
        return KNYBasePreparedStatementBuilder.buildConditionString(_updateColumnsMap, "=", ",");
    }

    /**
     * Doesn't add BulkInsertColumnValues. Returns the same UpdateBuilder object.
     * @param bulkInsertColumnValues
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(BulkInsertColumnValues bulkInsertColumnValues) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Update Builder.");
        return this;
    }

    /**
     * Doesn't add InsertValues. Returns the same UpdateBuilder object.
     * @param insertValuesMap
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Update Builder.");
        return this;
    }

    /**
     * Doesn't add Limit condition. Returns the same UpdateBuilder object.
     * @param limit
     * @param offset
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addLimitCondition(int limit, int offset) {
        KNYLoggerUtility.getSharedInstance().logWarning("Limit condition can't be added for Update Builder.");
        return this;
    }

    /**
     * Doesn't add OrderBy. Returns the same UpdateBuilder object.
     * @param orderBy
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderBy) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Update Builder.");
        return this;
    }

    /**
     * Doesn't add ProjectionColumns. Returns the same UpdateBuilder object.
     * @param columns
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> columns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Update Builder.");
        return this;
    }

    /**
     * @return Update prepared statement (KNYPreparedStatement)
     */
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        // A null or empty update list fails validation before the query is built, so no UPDATE is
        // produced without a SET clause.
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            validateMapList(_updateColumnsMap);
            // Where and like elements are validated only element by element, so leaving them out
            // updates every row.
            validateMapElements(_whereConditionMap);
            validateMapElements(_likeConditionMap);

            String query = buildQuery();
            _statement = new KNYCUDPreparedStatement(query, this.getBindValues());
        } catch (KNYDatabaseException e) {
            // Validation errors are logged and rethrown unchanged.
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error : Invalid UpdateColumnsMap or whereCondition or likeCondition, " + e.getMessage());
            throw e;
        } catch (RuntimeException e) {
            // Other runtime failures are wrapped as error 2902 with the cause kept.
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error :" + e.getMessage());
            throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
        }
        return _statement;
    }
}
