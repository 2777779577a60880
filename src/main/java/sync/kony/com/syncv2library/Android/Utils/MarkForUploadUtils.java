/*
 * Builds prepared statements that turn deferred record changes into uploadable ones, and a select
 * that finds which records have deferred changes. The mark-for-upload path produces one UPDATE per
 * code in deferredActionCodes. Each rewrites konysyncchangetype from a deferred code to its
 * upload-ready code, filtered by the caller's primary keys, where-condition map and optional raw
 * where string. The select reads the History table for rows whose change type is any deferred code
 * and groups them by primary key columns. Both expect an ObjectMetadata under "metadata" in the
 * options map and convert KNYDatabaseException to OfflineObjectsException with the same code,
 * domain and message.
 */
package sync.kony.com.syncv2library.Android.Utils;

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

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

public class MarkForUploadUtils {

    /**
     * Codes in the order their UPDATE statements are produced; getDeferredActionCodesAsString
     * lists the same four codes separately, so a new code must be added in both places.
     */
    private static ArrayList<Integer> deferredActionCodes = new ArrayList<Integer>() {{
        add(SDKObjectRecordAction.deferredcreate.getActionCode());
        add(SDKObjectRecordAction.deferredupdate.getActionCode());
        add(SDKObjectRecordAction.deferreddelete.getActionCode());

        add(SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode());
    }};

    public static List<KNYPreparedStatement> getPreparedStatementToMarkForUpload(Map<String, Object> options, TableType tableType) throws OfflineObjectsException{
        return buildUpdatePreparedStatement(options, tableType);
    }

    private static List<KNYPreparedStatement> buildUpdatePreparedStatement(Map<String, Object> options, TableType tableType) throws OfflineObjectsException {
        ArrayList<LinkedHashMap<String, Object>> criteria = new ArrayList<>();
        List<KNYPreparedStatement> preparedStatementsList = new ArrayList<>();
        // Metadata is needed both to type the key conversions and to derive the table name, so
        // options must carry it.
        ObjectMetadata metadata = (ObjectMetadata)options.get("metadata");

        if(options.containsKey("primaryKeys")) {
            Map<String, Object> primaryKeyValuePair = (Map)options.get("primaryKeys");
            // An empty map converts to null, so the result is used only when it is not null.
            ArrayList<LinkedHashMap<String, Object>> primaryKeyCriteria = CommonUtils.convertToOrderedKeyValuePairs(primaryKeyValuePair, metadata);
            if (primaryKeyCriteria != null) {
                criteria = primaryKeyCriteria;
            }
        }
        
        // Where-condition pairs are appended after any primary key pairs, so both filters apply to
        // every statement.
        if(options.containsKey("whereCondition")) {
            Map<String, Object> whereConditionMap = (Map)options.get("whereCondition");
            criteria.addAll(CommonUtils.convertToOrderedKeyValuePairs(whereConditionMap, metadata));
        }

        try {
            for (int recordActionType : deferredActionCodes) {
                // deferredAndDontTrackIntermediateUpdates maps to dontTrackIntermediateUpdates;
                // every other deferred code maps to its base ORM action through CommonUtils.
                int actionTypeToBeUpdated;
                if (recordActionType == SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode()) {
                    actionTypeToBeUpdated = SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode();
                } else {
                    actionTypeToBeUpdated = CommonUtils.getBaseORMActionFromRecordActionCode(recordActionType);
                }

                String tableName = CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), tableType);

                KNYBasePreparedStatementBuilder updatePreparedStatementBuilder =
                        KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);

                LinkedHashMap<String, Object> columns = new LinkedHashMap<String, Object>() {{
                    // SET konysyncchangetype to the target code, e.g. a deferred update row
                    // becomes the base update action.
                    put("konysyncchangetype", actionTypeToBeUpdated);
                    put("dataType", ObjectAttributeDataType.INTEGER);
                }};

                List<LinkedHashMap<String, Object>> updateColumnsMap = new ArrayList<LinkedHashMap<String, Object>>(){{
                    add(columns);
                }};

                LinkedHashMap<String, Object> clause = new LinkedHashMap<String, Object>() {{
                    put("konysyncchangetype", recordActionType);
                    put("dataType", ObjectAttributeDataType.INTEGER);
                }};

                // The change-type clause is added to the shared criteria only for this statement
                // and removed after build, so each statement gets the caller's filters plus
                // exactly one change-type condition; without the removal, later statements would
                // carry every earlier clause too.
                criteria.add(clause);

                updatePreparedStatementBuilder.addUpdateColumnsMap(updateColumnsMap).addWhereConditionMap(criteria);

                // The raw where string, when given, is added to each of the four statements along
                // with the condition maps.
                if(options.containsKey("whereConditionAsAString")) {
                    updatePreparedStatementBuilder.addWhereConditionAsAString( (String)options.get("whereConditionAsAString"));
                }

                preparedStatementsList.add(updatePreparedStatementBuilder.build());
                criteria.remove(clause);
            }
            return preparedStatementsList;
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }

    }

    /**
     * Always reads the History table regardless of the caller's table type, projecting only the
     * primary key columns. With keys [id, code] the condition reads konysyncchangetype IN
     * ('<update>','<create>','<delete>','<dontTrack>') GROUP BY [id], [code], so each record with
     * deferred changes appears once.
     */
    public static KNYPreparedStatement getSelectPreparedStatementForDeferredRecords(Map<String,Object> options,
                                                                                    List<String> primaryKeyList)
            throws OfflineObjectsException {

        ObjectMetadata metaData = (ObjectMetadata) options.get("metadata");
        try {
            KNYBasePreparedStatementBuilder selectPreparedStatementBuilder =
                    KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(metaData.getFullyQualifiedName(), TableType.History),
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            String whereConditionWithGroupBy =  "konysyncchangetype" +" IN ('"
                    + getDeferredActionCodesAsString()
                    + "') "
                    + buildGroupByStatementForPrimaryKeys(primaryKeyList);
            selectPreparedStatementBuilder.addProjectionColumns(primaryKeyList)
                    .addWhereConditionAsAString(whereConditionWithGroupBy);;

            KNYPreparedStatement preparedStatement = selectPreparedStatementBuilder.build();
            return preparedStatement;
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     @discussion helper method to form the groupBy condition based on the primarykey column names using StringBuilder
     @param primaryKeyList list of columns names of primary keys
     **/
    private static String buildGroupByStatementForPrimaryKeys(List<String> primaryKeyList) {
        // A null or empty key list yields "", leaving the select without a GROUP BY; each column
        // name is wrapped in brackets.
        StringBuilder primaryKeyListBuilder = new StringBuilder();
        if(primaryKeyList != null && !primaryKeyList.isEmpty()) {
            Iterator<String> iter = primaryKeyList.iterator();
            primaryKeyListBuilder.append("GROUP BY ");
            while(iter.hasNext())
            {
                primaryKeyListBuilder.append("[");
                primaryKeyListBuilder.append(iter.next());
                primaryKeyListBuilder.append("]");
                if(iter.hasNext()){
                    primaryKeyListBuilder.append(", ");
                }
            }
        }
        return primaryKeyListBuilder.toString();
    }

    /**
     * Codes are joined with "','" and carry no outer quotes; the caller supplies the opening and
     * closing quote around the IN list.
     */
    public static String getDeferredActionCodesAsString() {
        StringBuilder deferredActionCodes = new StringBuilder();
        deferredActionCodes.append(SDKObjectRecordAction.deferredupdate.getActionCode());
        deferredActionCodes.append("','");
        deferredActionCodes.append(SDKObjectRecordAction.deferredcreate.getActionCode());
        deferredActionCodes.append("','");
        deferredActionCodes.append(SDKObjectRecordAction.deferreddelete.getActionCode());
        deferredActionCodes.append("','");
        deferredActionCodes.append(SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode());
        return deferredActionCodes.toString();
    }
}
