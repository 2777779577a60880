/*
 * Builds prepared statements over an object's companion tables for rows that still carry a
 * deferred sync change type. The read path selects the requested columns from the object's History
 * table for rows whose konysyncchangetype is one of the four deferred values, grouped by those
 * same columns. The update path emits one UPDATE per deferred type, each rewriting rows of that
 * type to its resolved type. These updates share one where-condition list built from the caller's
 * primary keys and extra conditions. Callers pass an options map whose "metadata" entry must hold
 * the ObjectMetadata.
 */
package sync.kony.com.syncv2library.network;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;

public class SyncStatementFactory {

    /**
     * The four deferred action values; their order here fixes the order of the statements returned
     * by getUpdateStatements.
     */
    private static ArrayList<Integer> SYNC_CHANGE_TYPES = new ArrayList<Integer>(){{
        add(ActionType.deferredcreate.getValue());
        add(ActionType.deferredupdate.getValue());
        add(ActionType.deferreddelete.getValue());
        add(ActionType.deferredAndDontTrackIntermediateUpdates.getValue());
    }};

    /**
     * attributesOption serves both as the projection and as the GROUP BY list, and the GROUP BY
     * text is appended to the where string. For columns [a, b] the condition reads
     * konysyncchangetype IN ('…') GROUP BY [a], [b]; null or empty columns give no GROUP BY.
     */
    public static KNYPreparedStatement createReadStatement(Map<String, Object> options, List<String> attributesOption) throws OfflineObjectsException {
        ObjectMetadata objectMetadata = (ObjectMetadata) options.get("metadata");
        try {
            KNYBasePreparedStatementBuilder statementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(SyncUtils.tableNameForType(objectMetadata.getTableName(), TableType.History), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);

            // The outer quotes come from this line, while getChangeTypeList supplies only the
            // inner "','" separators.
            String pendingSyncChangeTypeWhereCondition = "konysyncchangetype IN ('" + getChangeTypeList() + "') " + buildGroupByClause(attributesOption);
            statementBuilder.addProjectionColumns(attributesOption).addWhereConditionAsAString(pendingSyncChangeTypeWhereCondition);

            return statementBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Joins the deferred update, create, delete and don't-track values with "','" and no outer
     * quotes, so values u, c, d, x give u','c','d','x; the caller wraps it in ' and '.
     */
    public static String getChangeTypeList() {
        return ActionType.deferredupdate.getValue() + "','" + ActionType.deferredcreate.getValue() + "','" + ActionType.deferreddelete.getValue() + "','" + ActionType.deferredAndDontTrackIntermediateUpdates.getValue();
    }

    /**
     * Prefixes the first column with "GROUP BY " and each later one with ", ", wrapping every name
     * in brackets, e.g. [name, city] gives "GROUP BY [name], [city]"; null or empty input gives
     * "".
     */
    private static String buildGroupByClause(List<String> options) {
        StringBuilder clause = new StringBuilder();
        String delimeter = null;
        if(options != null && !options.isEmpty()) {


            delimeter = "GROUP BY ";
            for (Iterator<String> iterator = options.iterator(); iterator.hasNext(); ) {
                clause.append(delimeter).append("[").append(iterator.next()).append("]");
                // Sets the prefix for the next column; after the last column it becomes "" and is
                // never used.
                delimeter = iterator.hasNext() ? ", " : "";
            }
        }

        return clause.toString();
    }

    /**
     * Primary-key conditions are placed first and "whereCondition" entries are appended after them
     * in list order, then each deferred change type gets its own statement on the table chosen by
     * tableType.
     */
    private static List<KNYPreparedStatement> buildUpdateStatements(Map<String, Object> options, TableType tableType) throws OfflineObjectsException {

        ArrayList<LinkedHashMap<String, Object>> whereConditionMap = new ArrayList<LinkedHashMap<String, Object>>();
        List<KNYPreparedStatement> statements = new ArrayList<KNYPreparedStatement>();

        ObjectMetadata objectMetadata = (ObjectMetadata) options.get("metadata");
        if(options.containsKey("primaryKeys")){
            Map<String, Object> primaryKeys = (Map<String, Object>) options.get("primaryKeys");
            // convertToOrderedKeyValuePairs returns null for an empty map, so the result is
            // used only when it is not null.
            ArrayList<LinkedHashMap<String, Object>> primaryKeyConditions = SyncUtils.convertToOrderedKeyValuePairs(primaryKeys, objectMetadata);
            if (primaryKeyConditions != null) {
                // The converted list replaces the initial empty list, so later additions go onto
                // the list returned by the conversion.
                whereConditionMap = primaryKeyConditions;
            }
        }

        if(options.containsKey("whereCondition")){
            Map<String, Object> whereCondition = (Map<String, Object>) options.get("whereCondition");
            whereConditionMap.addAll(SyncUtils.convertToOrderedKeyValuePairs(whereCondition, objectMetadata));
        }


        try {
            // Each deferred value resolves to its plain counterpart:
            // deferredAndDontTrackIntermediateUpdates maps to dontTrackIntermediateUpdates, and
            // the other three go through resolveChangeType (deferredupdate to update,
            // deferredcreate to create, deferreddelete to delete).
            for (final int actionType : SYNC_CHANGE_TYPES) {
                int changeType;
                if(actionType == ActionType.deferredAndDontTrackIntermediateUpdates.getValue()){
                    changeType = ActionType.dontTrackIntermediateUpdates.getValue();
                } else {
                    changeType = SyncUtils.resolveChangeType(actionType);
                }

                KNYBasePreparedStatementBuilder statementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(SyncUtils.tableNameForType(objectMetadata.getTableName(), tableType), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);

                ArrayList<LinkedHashMap<String, Object>> updateData = new ArrayList<LinkedHashMap<String, Object>>() {{
                        add(new LinkedHashMap<String, Object>() {{
                                // changeType is the new value written, while actionType in the
                                // where condition selects the rows still holding the deferred
                                // value.
                                put("konysyncchangetype", changeType);
                                put("dataType", ObjectAttributeDataType.INTEGER);
                            }});
                    }};

                LinkedHashMap<String, Object> changeTypeWhereCondition = new LinkedHashMap<String, Object>() {{
                        put("konysyncchangetype", actionType);
                        put("dataType", ObjectAttributeDataType.INTEGER);
                    }};
                // The change-type condition is added to the shared list just for this statement.
                whereConditionMap.add(changeTypeWhereCondition);
                statementBuilder.addUpdateColumnsMap(updateData)
                                .addWhereConditionMap(whereConditionMap);

                // A raw where string in the options is added to every statement on top of the map
                // conditions.
                if(options.containsKey("whereConditionAsAString")){
                    statementBuilder.addWhereConditionAsAString((String) options.get("whereConditionAsAString"));
                }

                statements.add(statementBuilder.build());
                // The condition is removed only after build(), so the next statement starts from
                // the caller's conditions alone instead of requiring several change types at once.
                whereConditionMap.remove(changeTypeWhereCondition);
            }
            return statements;
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Public entry point that returns one update statement per deferred change type, in
     * SYNC_CHANGE_TYPES order.
     */
    public static List<KNYPreparedStatement> getUpdateStatements(Map<String, Object> options, TableType type) throws OfflineObjectsException {
        return buildUpdateStatements(options, type);
    }

}
