package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * Kind of statement a builder from {@link KNYPreparedStatementBuilderFactory} produces.
 */
public enum KNYPreparedStatementBuilderType {
    KSPreparedStatementBuilderTypeCreate,
    KSPreparedStatementBuilderTypeInsertOrReplace,
    KSPreparedStatementBuilderTypeRead,
    KSPreparedStatementBuilderTypeReadDistinct,
    KSPreparedStatementBuilderTypeUpdate,
    KSPreparedStatementBuilderTypeDelete
}
