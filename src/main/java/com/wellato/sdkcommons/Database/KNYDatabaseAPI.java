package com.wellato.sdkcommons.Database;

import android.content.Context;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Entry point of the database commons: opens a database, encrypted with SQLCipher when the options
 * carry "deviceDbEncryptionKey", and runs queries and prepared statements on it. The
 * "AsTransaction" forms, and the single-statement forms, roll the whole batch back on the first
 * error and throw; the others log failing statements and commit the rest.
 */
public class KNYDatabaseAPI {
    private final DatabaseExecutor executor;

    private KNYDatabaseAPI(DatabaseExecutor executor) {
        this.executor = executor;
    }

    public static KNYDatabaseAPI initializeDatabase(Context context, String dbName, HashMap<String, Object> options)
            throws KNYDatabaseException {
        if (EncryptionKeyChecker.hasEncryptionKey(options)) {
            return new KNYDatabaseAPI(CipherDatabaseHelper.getInstance(context, dbName,
                    (String) options.get("deviceDbEncryptionKey")));
        }
        return new KNYDatabaseAPI(SQLiteAndroidDatabaseHelper.getDBInstance(context, dbName));
    }

    public void executeQuery(String query) throws KNYDatabaseException {
        executor.executeQueries(Collections.singletonList(query), true);
    }

    public void executeQueries(List<String> queries) throws KNYDatabaseException {
        executor.executeQueries(queries, false);
    }

    public void executeQueriesAsTransaction(List<String> queries) throws KNYDatabaseException {
        executor.executeQueries(queries, true);
    }

    public void executePreparedStatement(KNYPreparedStatement preparedStatement) throws KNYDatabaseException {
        executor.executePreparedStatements(Collections.singletonList(preparedStatement), true);
    }

    public void executePreparedStatements(List<KNYPreparedStatement> preparedStatements) throws KNYDatabaseException {
        executor.executePreparedStatements(preparedStatements, false);
    }

    public void executePreparedStatementsAsTransaction(List<KNYPreparedStatement> preparedStatements)
            throws KNYDatabaseException {
        executor.executePreparedStatements(preparedStatements, true);
    }

    public long executeSingleInsertStatement(KNYPreparedStatement preparedStatement) throws KNYDatabaseException {
        return executor.executeSingleInsertStatement(preparedStatement);
    }

    public List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException {
        return executor.executeSelectQuery(query);
    }

    public List<HashMap<String, Object>> executeSelectPreparedStatement(KNYPreparedStatement preparedStatement)
            throws KNYDatabaseException {
        return executor.executeSelectPreparedStatements(preparedStatement.getQuery(),
                ((KNYSelectPreparedStatement) preparedStatement).getValues());
    }
}
