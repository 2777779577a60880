/*
 * Stores queued events in the CMSEvents table of a database opened by initialize, which must run
 * first because every other method uses the static database handle it sets. Events are inserted as
 * JSON text and receive ascending EventID values. The batch update and delete methods both pick
 * the lowest batchSize EventIDs, so calling them with the same size in sequence targets the same
 * oldest rows, since new inserts only add higher IDs. Each database failure is logged and rethrown
 * as KonyCMSException with the original as cause; countRecords alone swallows it.
 */
package com.wellato.cms.client;

import android.content.Context;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

class DatabaseSetup {

    /**
     * Static shared handle, null until initialize succeeds.
     */
    private static KNYDatabaseAPI database;

    /**
     * Serializes the whole event table into one JSON string under EventJSON and adds a dataType
     * entry of TEXT, giving the two-entry ordered map passed to the insert builder.
     */
    private static LinkedHashMap<String, Object> toEventColumns(final Hashtable event) {

        final JSONObject eventJSONObject = new JSONObject(event);

        final LinkedHashMap<String, Object> eventColumns = new LinkedHashMap<String, Object>(2);
        eventColumns.put("EventJSON", String.valueOf(eventJSONObject));
        eventColumns.put("dataType", ObjectAttributeDataType.TEXT);

        return eventColumns;
    }

    static List<HashMap<String, Object>> fetchRecords(final String tableName,
            final List<String> projectionColumns, final List<HashMap<String, Object>> orderBy,
            final int limitCount) throws KonyCMSException {

        try {
            final KNYBasePreparedStatementBuilder basePreparedStatementBuilder =
                    KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName,
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                            .addProjectionColumns(projectionColumns).addOrderByMap(orderBy);

            // Zero or a negative count adds no limit, so every matching row is returned; a
            // positive count takes that many rows from offset 0.
            if (limitCount > 0) {
                basePreparedStatementBuilder.addLimitCondition(limitCount, 0);
            }

            final KNYPreparedStatement preparedStatement = basePreparedStatementBuilder.build();

            return database.executeSelectPreparedStatement(preparedStatement);
        } catch (final KNYDatabaseException exception) {
            KonyLogger.getSharedInstance().logException(
                    "Exception in fetching records from DB: ", exception);
            throw new KonyCMSException(exception.getMessage(), exception);
        }
    }

    /**
     * Counts by loading every row of the table and taking the list size, so cost grows with table
     * size.
     */
    static long countRecords(final String tableName) {
        long recordsCount = 0;
        try {
            recordsCount = fetchRecords(tableName, null, null, 0).size();
        } catch (KonyCMSException konyCMSException) {
            KonyLogger.getSharedInstance().logException(
                    "Exception in fetching records from DB: ", konyCMSException);
        }
        return recordsCount;
    }

    /**
     * IF NOT EXISTS lets initialize run again on an existing database without error or data loss.
     */
    private static void createEventsTable() throws KonyCMSException {
        final String Create_Events_Table = " CREATE TABLE IF NOT EXISTS "
                + "CMSEvents" + "(" + "EventID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + "EventJSON"
                + " BLOB," + "EventRequestID" + " TEXT)";
        executeQuery(Create_Events_Table);
    }

    /**
     * Deletes the oldest batchSize events; for example, with EventIDs 5, 6, 9 and 12 and batchSize
     * 3, rows 5, 6 and 9 go and 12 stays.
     */
    static void deleteBatchEvents(final int batchSize) throws KonyCMSException {

        try {
            // batchSize is concatenated into the SQL text rather than bound, and this subquery
            // matches updateBatchRequestId's so both select the same rows.
            final String whereCondition = "EventID" + " IN ( SELECT "
                    + "EventID" + " FROM " + "CMSEvents"
                    + " ORDER BY " + "EventID" + " ASC LIMIT " + batchSize + ")";

            final KNYPreparedStatement eventsDeleteStatement =
                    KNYPreparedStatementBuilderFactory
                            .getPreparedStatementForTableName("CMSEvents",
                                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                            .addWhereConditionAsAString(whereCondition).build();

            database.executePreparedStatement(eventsDeleteStatement);
        } catch (final KNYDatabaseException exception) {
            KonyLogger.getSharedInstance().logException(
                    "Exception in delete Batch Events From DB: ", exception);
            throw new KonyCMSException(exception.getMessage(), exception);
        }
    }

    /**
     * Applies the caller's column values, such as a request id, to the oldest batchSize events
     * chosen by the same EventID ordering as deleteBatchEvents.
     */
    static void updateBatchRequestId(final int batchSize,
            final List<LinkedHashMap<String, Object>> updateColumnsMap) throws KonyCMSException {

        try {
            final String whereCondition = "EventID" + " IN ( SELECT "
                    + "EventID" + " FROM " + "CMSEvents"
                    + " ORDER BY " + "EventID" + " ASC LIMIT " + batchSize + ")";

            final KNYPreparedStatement eventsUpdateStatement = KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName("CMSEvents",
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                    .addUpdateColumnsMap(updateColumnsMap).addWhereConditionAsAString(whereCondition).build();

            database.executePreparedStatement(eventsUpdateStatement);
        } catch (KNYDatabaseException exception) {
            KonyLogger.getSharedInstance().logException(
                    "Exception in update Batch With Request ID: ", exception);
            throw new KonyCMSException(exception.getMessage(), exception);
        }
    }

    static void initialize(final Context context, final HashMap<String, Object> databaseConfiguration)
            throws KonyCMSException {

        try {
            // The handle is assigned before the table is created, because createEventsTable runs
            // through executeQuery, which uses it.
            database = KNYDatabaseAPI.initializeDatabase(context, "CMS_DB", databaseConfiguration);
            createEventsTable();
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in initializing database ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }

    /**
     * Runs raw SQL with no result, used here for the table creation.
     */
    static void executeQuery(final String sql) throws KonyCMSException {
        try {
            database.executeQuery(sql);
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in executing query: ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }

    static void insertRecords(final String tableName, final Vector<Hashtable> events)
            throws KonyCMSException {

        try {
            // One prepared statement is built per event and all are passed to a single
            // executePreparedStatements call; an empty vector yields an empty list.
            final List<KNYPreparedStatement> insertStatements = new ArrayList<KNYPreparedStatement>(8);

            for (int eventIndex = 0; eventIndex < events.size(); eventIndex++) {

                final KNYBasePreparedStatementBuilder insertPreparedStatementBuilder =
                        KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName,
                                KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);

                final List<LinkedHashMap<String, Object>> insertValuesMap = new ArrayList<LinkedHashMap<String, Object>>(2);

                // Each builder gets a one-row values list holding that event's JSON column map.
                insertValuesMap.add(toEventColumns(events.get(eventIndex)));

                insertStatements.add(insertPreparedStatementBuilder.addInsertValuesMap(insertValuesMap)
                        .build());
            }

            database.executePreparedStatements(insertStatements);
        } catch (final KNYDatabaseException exception) {
            KonyLogger.getSharedInstance().logException(
                    "Exception in inserting records in DB: ", exception);
            throw new KonyCMSException(exception.getMessage(), exception);
        }
    }

    /**
     * Counts events whose EventRequestID has been set, loading every such row and taking the list
     * size.
     */
    static int countEventsWithRequestId() throws KonyCMSException {
        final String sql = "SELECT * FROM " + "CMSEvents" + " WHERE " + "EventRequestID"
                + " is not null ";
        try {
            return database.executeSelectQuery(sql).size();
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in getCountOfEventsWithRequestID: ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }
}
