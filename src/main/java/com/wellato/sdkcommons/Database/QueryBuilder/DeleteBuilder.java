package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class provides implementation for creating delete prepared statement.
 */
public class DeleteBuilder extends KNYBasePreparedStatementBuilder {

    public DeleteBuilder(String tableName) {
        super(tableName);
        // With no where condition, buildWhereClause decides the rest; if it adds nothing, the
        // statement deletes every row of the table.
        _queryPrefix = "DELETE FROM [" + tableName + "] ";
    }

    private String buildQuery() {
        StringBuilder stringBuilder = new StringBuilder(_queryPrefix);
        stringBuilder.append(buildWhereClause());
        return stringBuilder.toString();
    }

    /**
     * Doesn't add BulkInsertColumnValues. Returns the same DeleteBuilder object.
     * @param bulkInsertColumnValues
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(BulkInsertColumnValues bulkInsertColumnValues) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Delete Builder.");
        return this;
    }

    /**
     * Doesn't add InsertValues. Returns the same DeleteBuilder object.
     * @param insertValuesMap
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Delete Builder.");
        return this;
    }

    /**
     * Doesn't add Limit condition. Returns the same DeleteBuilder object.
     * @param limit
     * @param offset
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addLimitCondition(int limit, int offset) {
        KNYLoggerUtility.getSharedInstance().logWarning("Limit condition can't be added for Delete Builder.");
        return this;
    }

    /**
     * Doesn't add OrderBy. Returns the same DeleteBuilder object.
     * @param orderBy
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderBy) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Delete Builder.");
        return this;
    }

    /**
     * Doesn't add ProjectionColumns. Returns the same DeleteBuilder object.
     * @param columns
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> columns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Delete Builder.");
        return this;
    }

    /**
     * Doesn't add UpdateColumns. Returns the same DeleteBuilder object.
     * @param updateColumnsMap
     * @return this
     */
    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Delete Builder.");
        return this;
    }

    /**
     * @return Delete prepared statement (KNYPreparedStatement)
     */
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // Checks the where and like elements before any SQL is built, so a malformed map fails
            // as a validation error and not as a runtime error.
            validateMapElements(_whereConditionMap);
            validateMapElements(_likeConditionMap);

            String query = buildQuery();
            _statement = new KNYCUDPreparedStatement(query, this.getBindValues());
        } catch (KNYDatabaseException e) {
            // The message here names where or like conditions because those are the only inputs
            // validated in this builder.
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error : Invalid whereCondition or likeCondition, " + e.getMessage());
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
