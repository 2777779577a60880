package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.HashMap;
import java.util.List;

/**
 * The isToRollbackOnError flag decides whether one failing statement aborts and rolls back the
 * whole batch or is logged and skipped while the rest commit.
 */
interface DatabaseExecutor {

    /**
     * Method executes list of Prepared statement into the database.
     * @param preparedStatementList - list of Prepared statements to be inserted into the database
     * @param isToRollbackOnError - whether a failure is rethrown so that the transaction is rolled back
     * @throws KNYDatabaseException
     */
    void executePreparedStatements(List<KNYPreparedStatement> preparedStatementList, boolean isToRollbackOnError) throws KNYDatabaseException;

    /**
     * Method executes a list of query into the database
     * @param queryList - list of sql query to be executed into the database
     * @param isToRollbackOnError - whether a failure is rethrown so that the transaction is rolled back
     * @throws KNYDatabaseException
     */
    void executeQueries(List<String> queryList, boolean isToRollbackOnError) throws KNYDatabaseException;

    /**
     * Executes the select query
     * @param sql - Prepared Statement
     * @param strings - Additional arguments for the statements
     * @return List of rows, each a map of column name to value
     * @throws KNYDatabaseException
     */
    List<HashMap<String, Object>> executeSelectPreparedStatements(String sql, String... strings) throws KNYDatabaseException;

    /**
     * Executes the select query
     * @param selectQuery - String to be executed
     * @return List of rows, each a map of column name to value
     * @throws KNYDatabaseException
     */
    List<HashMap<String, Object>> executeSelectQuery(String selectQuery) throws KNYDatabaseException;

    /**
     * Executes insert statements
     * @return result as an long value
     * @throws KNYDatabaseException
     */
    long executeSingleInsertStatement(KNYPreparedStatement insertUPreparedStatement) throws KNYDatabaseException;
}
