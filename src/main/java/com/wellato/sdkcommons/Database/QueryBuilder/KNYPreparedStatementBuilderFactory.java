package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

/**
 * Hands out the statement builder for a table and a statement kind.
 */
public final class KNYPreparedStatementBuilderFactory {

    private KNYPreparedStatementBuilderFactory() {
    }

    public static KNYBasePreparedStatementBuilder getPreparedStatementForTableName(String tableName,
            KNYPreparedStatementBuilderType type) throws KNYDatabaseException {
        switch (type) {
            case KSPreparedStatementBuilderTypeCreate:
                return new InsertBuilder(tableName, false);
            case KSPreparedStatementBuilderTypeInsertOrReplace:
                return new InsertBuilder(tableName, true);
            case KSPreparedStatementBuilderTypeRead:
                return new SelectBuilder(tableName);
            case KSPreparedStatementBuilderTypeReadDistinct:
                return new SelectBuilder(tableName, true);
            case KSPreparedStatementBuilderTypeUpdate:
                return new UpdateBuilder(tableName);
            default:
                return new DeleteBuilder(tableName);
        }
    }
}
