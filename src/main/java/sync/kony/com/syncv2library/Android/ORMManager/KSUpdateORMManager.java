/*
 * Applies an update to rows of an offline object's main table and writes matching bookkeeping rows
 * to its original and history tables. perform checks the options and the record (unless validation
 * is skipped), reads the rows that match, rejects changes to primary keys, runs the relationship
 * checks for each row, and can mark the record as deferred. It then calls performDBOperation,
 * which reads the matching rows again, builds one main-table update followed by per-row original
 * and history statements, and runs them all through executePreparedStatementsAsTransaction. When
 * the update is not by primary key, the "primaryKeys" entry of a working options map is
 * overwritten for each row, so each per-row check and statement targets that row.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.CRUDConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Singleton ORM manager for update actions. Its only instance is created inside SingletonHelper.
 */
public class KSUpdateORMManager extends KSBaseORMManager {

    /**
     * Private so that the holder class is the only place that creates an instance.
     */
    private KSUpdateORMManager() {
    }

    /**
     * Prefix for every log entry, combined with the method name.
     */
    private final String TAG = KSUpdateORMManager.class.getName();

    /**
     * The holder idiom: the JVM initializes SingletonHelper on the first call, so INSTANCE is
     * created once and only when first needed, even with concurrent callers.
     */
    public static KSUpdateORMManager getInstance() {
        return KSUpdateORMManager.SingletonHelper.INSTANCE;
    }

    @Override
    public Object perform(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : perform","Start.");
        // The boolean result of this and the later validation helpers only decides whether to log.
        // No branch handles false, so perform carries on whatever they return.
        if(areChangeTrackingOptionsValid(options)) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : perform","Change Tracking options validation is successful");
        }

        // getUpdatePreparedStatement switches on options.get("criteria"). That value must
        // therefore be in the map before performDBOperation runs, and a null there would fail at
        // the switch.
        setCriteriaInOptions(options);

        if (!OptionsHelper.skipValidation(options)) {
            // This direct cast needs the option to be present as a Boolean. The history-building
            // path instead parses it through String.valueOf, which reads a missing value as false.
            boolean isUpdateByPK = (boolean) options.get("isUpdateByPK");
            // Decided before validation so that isSDKRecordValid can skip the check for earlier
            // deferred actions when this update is itself deferred.
            boolean isRecordToBeDeferred = isSDKRecordToBeDeferredFromUpload(options);

            if(isUpdateByPK){
                if(OptionsHelper.arePrimaryKeysSentInOptionsValid(options)){
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation for updateBYPK is successful");
                }
            }else{
                if (areOptionsValid(options)) {
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation for update is successful");
                }
            }

            // These rows drive the primary-key check and the per-row validation.
            // performDBOperation queries the table again by criteria before writing.
            List<HashMap<String, Object>> recordsFromMainTable = getExistingRecordsFromMainTable(sdkRecord, options);
            // With several matching rows, any primary key present in the data is rejected. With
            // one row, a key equal to the stored value is accepted.
            checkAndRejectUpdateToPrimaryKeys(sdkRecord, recordsFromMainTable);

            // A copy, because isSDKRecordValid writes "primaryKeys" for each row. Those writes
            // must not reach the options later used to build the main-table update.
            HashMap<String, Object> optionsForValidation = new HashMap<>(options);

            if(isSDKRecordValid(sdkRecord, optionsForValidation, recordsFromMainTable, isRecordToBeDeferred, isUpdateByPK)){
                SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");
            }

            // The record is marked only after every validation has passed, so a rejected update
            // leaves it unmarked.
            if(isRecordToBeDeferred) {
                markSDKRecordAsDeferredFromUpload(sdkRecord);
            }
        }
        // Reached directly when skipValidation is true, so no options, key or relationship checks
        // run in that case.
        return performDBOperation(sdkRecord, options);
    }

    @Override
    protected Object performDBOperation(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : performDBOperation","Start.");
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        // If no row matches the criteria, error 2301 is thrown before any statement is built or
        // executed.
        List<HashMap<String, Object>> recordsFromMainTable = getRecordsByCriteria(options, metadata, metadata.getFullyQualifiedName());
        if(recordsFromMainTable == null || recordsFromMainTable.size() <= 0){
            SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation","Error in fetching record from main table!");
            throw new OfflineObjectsException(2301, "OfflineObjectsError", "No record found in the database for given columns values or where condition");
        }
        // The list holds the main-table update first, then the original and history statements for
        // each row, in row order.
        ArrayList<KNYPreparedStatement> statements = buildPreparedStatements(sdkRecord, options, recordsFromMainTable);
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        // The count of rows matched before the update, returned boxed. For example, three matching
        // rows return 3.
        return (Object)recordsFromMainTable.size();
    }

    /**
     * Throws 2303 when the update would change a primary key. This method reads get(0) when not
     * more than one row is present, so it expects at least one matching row.
     */
    private void checkAndRejectUpdateToPrimaryKeys(SDKObjectRecord sdkRecord, List<HashMap<String, Object>> recordsFromMainTable) throws OfflineObjectsException {
        int noOfRecords = recordsFromMainTable.size();
        HashMap<String, Object> data = sdkRecord.getData();
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        // With more than one row, one primary-key value cannot match every row. For example, rows
        // with id 1 and id 2 and data {id: 1, name: "x"} are rejected even though id 1 exists.
        if (noOfRecords > 1) {
            List<String> primaryKeys = metadata.getPrimaryKey().getPrimaryKeyNamesList();
            for (String key : primaryKeys) {
                if (data.containsKey(key)) {
                    String errorMessage = "Primary Key " + key + "=" + data.get(key) + " is sent for update. Updating primary keys is not allowed";
                    SyncLogger.getSharedInstance().logError(TAG + " : checkAndRejectUpdateToPrimaryKeys", errorMessage);
                    throw new OfflineObjectsException(2303, "OfflineObjectsError", String.format("%s: %s", "Updating values for primary key(s) of a record is not allowed", errorMessage));
                }
            }

        } else {
            Map<String, Object> primaryKeyValuePair = getPrimaryKeyValuesFromDBRecord(metadata, recordsFromMainTable.get(0));
            for (Map.Entry<String, Object> pk : primaryKeyValuePair.entrySet()) {
                // Keys that are absent or null in the data are skipped. Sending a primary key with
                // a null value is therefore not treated as a change.
                if (data.get(pk.getKey()) != null) {
                    LinkedHashMap<String, ObjectAttribute> attributeMetadata = metadata.getAttributes();
                    ObjectAttribute primaryKeyMetadata = attributeMetadata.get(pk.getKey());
                    // The comparison uses the key's attribute metadata. For a single row with id
                    // 5, data {id: 5} passes and data {id: 6} throws 2303.
                    boolean areValid = CommonUtils.compareValues(primaryKeyMetadata, data.get(pk.getKey()), pk.getValue());
                    if (!areValid) {
                        String errorMessage = "Primary Key " + primaryKeyValuePair + " is sent for update. Updating primary keys is not allowed";
                        SyncLogger.getSharedInstance().logError(TAG + " : checkAndRejectUpdateToPrimaryKeys", errorMessage);
                        throw new OfflineObjectsException(2303, "OfflineObjectsError", String.format("%s: %s", "Updating values for primary key(s) of a record is not allowed", errorMessage));
                    }
                }
            }
        }
    }

    /**
     * Reports failures by throwing OfflineObjectsException and otherwise returns true. Every
     * relationship and deferral check runs once for each matched row.
     */
    private boolean isSDKRecordValid(SDKObjectRecord sdkRecord, Map<String, Object> options, List<HashMap<String, Object>> recordsFromMainTable, boolean isRecordToBeDeferred, boolean isUpdateByPK) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordValid","Start.");
        HashMap<String, Object> data = sdkRecord.getData();
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

        // An empty data map is rejected with 2307, because there would be no columns to update.
        if (data == null || data.size() <= 0) {
            String errorMessage = "SDK object record is null or empty";
            SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid", errorMessage);
            throw new OfflineObjectsException(2307, "OfflineObjectsError", "Cannot perform ORM operations on null or empty record");
        }

        if(isRecordDataValid(sdkRecord)){
            SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid","Record's Data validation is successful");
        }

        for(HashMap<String, Object> recordInMainTable : recordsFromMainTable){
            // When the update is not by primary key, each row's own key values replace
            // "primaryKeys". The record rebuilt on the next line then identifies that specific
            // row. An update by key keeps the caller's keys.
            if(!isUpdateByPK) {
                HashMap<String, Object> primaryKeyValueMap = getPrimaryKeyValuesFromDBRecord(metadata, recordInMainTable);
                options.put("primaryKeys", primaryKeyValueMap);
            }

            SDKObjectRecord recordForValidation = addPrimaryKeysToSDKRecord(sdkRecord, options);
            // The stored row wrapped as a record, so the checks can compare the old values with
            // the new ones.
            SDKObjectRecord existingRecord = new SDKObjectRecord(recordInMainTable, sdkRecord.getParentObject());

            // Foreign keys are checked only when the object has parent relationships.
            if (metadata.getParentRelationships() != null && metadata.getParentRelationships().size() > 0) {
                // check all foreign key constraints
                if(isReferentialIntegrityValid(recordForValidation, existingRecord)) {
                    SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "ForeignKey Constraints are satisfied");
                }
            }

            if (metadata.getChildRelationships() != null && metadata.getChildRelationships().size() > 0) {
                // Check the current object's parent record doesn't have associated child record
                // a violation is reported by an exception thrown from the check itself
                if(!doExistingParentRecordHaveAssociatedChildRecords(recordForValidation, existingRecord)){
                    SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid","The given record don't have associated Child records.");
                }
            }

            // The check for an earlier deferred action runs only when this update is not itself
            // deferred. Its result only affects logging.
            if(!isRecordToBeDeferred && !checkIfRecordIsAlreadyDeferredFromUpload(recordForValidation)){
                SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
            }

        }
        // Reached only when no check has thrown.
        return true;
    }

    /**
     * For each child relationship, finds the side that holds the child rows. For OneToMany that is
     * the target; for ManyToOne it is the source. If the update changes the referenced parent
     * columns and the existing row has children, it throws 2302. It always returns false
     * otherwise.
     */
    private boolean doExistingParentRecordHaveAssociatedChildRecords(SDKObjectRecord newRecord, SDKObjectRecord existingRecord) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "Start.");
        ObjectMetadata metadata = newRecord.getParentObject().getMetadata();
        SyncLogger.getSharedInstance().logDebug(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "Validating SDK object record "+newRecord.getData());
        List<Relationship> relationships = metadata.getChildRelationships();
        SyncLogger.getSharedInstance().logInfo(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "child relationships count "+relationships.size());
        // Declared outside the loop. For a relationship type other than the two handled, these
        // keep the previous iteration's values, or stay null on the first iteration.
        LinkedHashSet<ObjectAttribute> targetObjectAttributes = null;
        LinkedHashSet<ObjectAttribute> sourceObjectAttributes = null;
        ObjectMetadata targetObjectMetaData = null;
        for (int i = 0; i < relationships.size(); i++) {
            Relationship relationship = relationships.get(i);
            if (relationship.getType() == RelationshipType.OneToMany) {
                targetObjectMetaData = relationship.getTargetObject();
                targetObjectAttributes = relationship.getTargetAttributes();
                sourceObjectAttributes = relationship.getSourceAttributes();
            } else if (relationship.getType() == RelationshipType.ManyToOne) {
                targetObjectMetaData = relationship.getSourceObject();
                targetObjectAttributes = relationship.getSourceAttributes();
                sourceObjectAttributes = relationship.getTargetAttributes();
            }

            // Child rows are looked up only when the update changes the referenced columns.
            // Updates to other columns therefore never query the child table.
            if(areForeignKeyValuesUpdated(newRecord, sourceObjectAttributes)) {
                ArrayList<HashMap<String, Object>> results = getRelatedRecordsForGivenRecord(existingRecord, targetObjectMetaData, targetObjectAttributes, sourceObjectAttributes);

                // Children are found through the existing row, not the new values, because those
                // children still point at the stored key values.
                if (results.size() != 0) {
                    String errorMessage = "This record has associated child records, updating foreign key column is not allowed. Related child object:" + (targetObjectMetaData != null ? targetObjectMetaData.getFullyQualifiedName() : "");
                    SyncLogger.getSharedInstance().logError(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", errorMessage);
                    throw new OfflineObjectsException(2302, "OfflineObjectsError", String.format("%s: %s", "Foreign key constraint violation error", errorMessage));
                }
                else{
                    SyncLogger.getSharedInstance().logDebug(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "The given record have no associated child records for child : "+(targetObjectMetaData != null ? targetObjectMetaData.getFullyQualifiedName() : ""));
                }
            }
        }
        return false;
    }

    /**
     * Works on a copy of the options, so the per-row "primaryKeys" overwrites made while building
     * the original and history statements stay out of the caller's map.
     */
    private ArrayList<KNYPreparedStatement> buildPreparedStatements(SDKObjectRecord sdkRecord, Map<String, Object> options, List<HashMap<String, Object>> recordsInMainTable) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatements","Start.");
        ArrayList<KNYPreparedStatement> statements = new ArrayList<KNYPreparedStatement>(32);
        HashMap<String, Object> optionsForBuilder = new HashMap<>(options);
        // One update statement covers every matching row of the main table, using the criteria
        // from the options.
        statements.add(buildPreparedStatementForMainTable(sdkRecord, optionsForBuilder));
        buildPreparedStatementsForOriginalAndHistory(sdkRecord, optionsForBuilder, recordsInMainTable, statements);
        return statements;
    }

    private KNYPreparedStatement buildPreparedStatementForMainTable(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForMainTable","Start.");
        KNYPreparedStatement statement = getUpdatePreparedStatement(sdkRecord, options, sdkRecord.getParentObject().getMetadata().getFullyQualifiedName());
        return statement;
    }

    /**
     * For each matched row, builds an original-table statement from the stored row plus a change
     * type. When change tracking is on, it also builds a history statement from the stored row,
     * the new data and the shared meta info.
     */
    private void buildPreparedStatementsForOriginalAndHistory(SDKObjectRecord sdkRecord, Map<String, Object> options, List<HashMap<String, Object>> recordsInMainTable, ArrayList<KNYPreparedStatement> statements) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementsForOriginalAndHistory","Start.");
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        // Parsed through String.valueOf, so a missing option reads as false and each row's keys
        // are then used.
        boolean isUpdateByPK = Boolean.valueOf(String.valueOf(options.get("isUpdateByPK")));
        for(HashMap<String, Object> record:recordsInMainTable) {
            if(!isUpdateByPK) {
                HashMap<String, Object> primaryKeyValueMap = getPrimaryKeyValuesFromDBRecord(metadata, record);
                options.put("primaryKeys", primaryKeyValueMap);
            }
            Map<String, Object> changeTypeMap = new HashMap<String, Object>(32);
            // The change type comes from the record's action code, mapped to the base ORM action.
            changeTypeMap.put("konysyncchangetype", CommonUtils.getBaseORMActionFromRecordActionCode(sdkRecord.getAction().getActionCode()));

            List<Map<String, Object>> listOfDataMaps = new ArrayList<Map<String, Object>>(4);
            listOfDataMaps.add(record);
            listOfDataMaps.add(changeTypeMap);
            SDKObjectRecord sdkRecordForOriginal = createSDKRecordFromDataMaps(listOfDataMaps, sdkRecord.getParentObject());
            KNYPreparedStatement statement = buildPreparedStatementForOriginalTable(sdkRecordForOriginal, options);

            // The original-table builder may return null, and then no statement is added for that
            // row.
            if (statement != null) {
                statements.add(statement);
            }

            // The "trackChanges" option defaults to true, so history is written unless the caller
            // turns it off.
            if(OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true)) {
                HashMap<String, Object> metaInfo = getCommonMetaInfo(sdkRecord);

                // The same list is reused; clearing it first stops the change-type map from being
                // merged into the history record.
                listOfDataMaps.clear();
                listOfDataMaps.add(record);
                listOfDataMaps.add(sdkRecord.getData());
                listOfDataMaps.add(metaInfo);

                SDKObjectRecord sdkRecordForHistory = createSDKRecordFromDataMaps(listOfDataMaps, sdkRecord.getParentObject());
                // The caller's action is copied so that the history builder can tell a deferred
                // update from a plain one.
                sdkRecordForHistory.setAction(sdkRecord.getAction());
                statements.add(buildPreparedStatementForHistoryTable(sdkRecordForHistory, options));
            }
        }
    }

    @Override
    KNYPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable","Start.");
        SDKObjectRecord sdkRecordForBuilder = sdkRecord;
        String tableName = CommonUtils.getSQLTableName(sdkRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.History);

        // Drop the konyBlobId_ entries of binary columns from the record data before writing history
        HashMap<String, ObjectAttribute> binaryColumnsMap = sdkRecord.getParentObject().getMetadata().getBinaryAttributes();
        // Keys of the binary attribute map are column names, each prefixed here to form the key
        // that is removed.
        for (String binaryColumn : binaryColumnsMap.keySet()) {
            sdkRecord.getData().remove("konyBlobId_" + binaryColumn);
        }

        // When "trackIntermediateUpdates" is off, the action is replaced by a variant that keeps
        // the deferred state. The record passed to the builder then carries that action's code as
        // its change type.
        if(!OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackIntermediateUpdates", true)){
            if(sdkRecord.getAction().getActionCode() == SDKObjectRecordAction.deferredupdate.getActionCode()){
                sdkRecord.setAction(SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates);
            }else{
                sdkRecord.setAction(SDKObjectRecordAction.dontTrackIntermediateUpdates);
            }

            Map<String, Object> changeTypeMap = new HashMap<String, Object>(32);
            changeTypeMap.put("konysyncchangetype", sdkRecord.getAction().getActionCode());

            List<Map<String, Object>> listOfDataMaps = new ArrayList<Map<String, Object>>(8);
            listOfDataMaps.add(sdkRecord.getData());
            listOfDataMaps.add(changeTypeMap);
            sdkRecordForBuilder = createSDKRecordFromDataMaps(listOfDataMaps, sdkRecord.getParentObject());
        }

        KNYPreparedStatement statement = null;
        String whereCondition = KSQueryGenerator.whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(options);
        // The count of history rows that match the where condition built from the options decides
        // the branch below.
        int count = KSSyncDatabaseHelper.getNumberOfRecordsInTableByWhereClause(tableName, whereCondition);

        if(count == 0) {
            statement = getInsertPreparedStatement(sdkRecordForBuilder, tableName);
        }
        else if(count == 1){
            HashMap<String, Object> optionsForBuilder = new HashMap<>(options);
            optionsForBuilder.put("criteria", CRUDConstants.Criteria.WHERE_CONDITION_AS_A_STRING);
            optionsForBuilder.put("whereConditionAsAString", KSQueryGenerator.whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(options));
            statement = getUpdatePreparedStatement(sdkRecordForBuilder, optionsForBuilder, tableName);
        }
        else {
            String errMsg = "Expected to have only one record with action type = 80 in history table.";
            SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable", errMsg);
            throw new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", errMsg));
        }
        return statement;
    }

    /**
     * Builds an update for the given table. The SET columns come from the record data, ordered by
     * the metadata, and the where clause comes from the "criteria" option. A KNYDatabaseException
     * is rethrown as OfflineObjectsException with the same error code, domain and message.
     */
    private KNYPreparedStatement getUpdatePreparedStatement(SDKObjectRecord sdkRecord, Map<String, Object> options, String tableName) throws OfflineObjectsException {
        KNYPreparedStatement statement;
        KNYBasePreparedStatementBuilder statementBuilder;
        try {
            ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
            statementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
            statement = null;
            List<LinkedHashMap<String, Object>> updateColumnMap = CommonUtils.convertToOrderedKeyValuePairs(sdkRecord.getData(), metadata);

            // A criteria value not listed here falls through to default and returns a null
            // statement.
            switch ((CRUDConstants.Criteria)options.get("criteria")){
                case PRIMARY_KEYS:
                    List<LinkedHashMap<String, Object>> criteria = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("primaryKeys"), metadata);
                    statement = statementBuilder.addUpdateColumnsMap(updateColumnMap).addWhereConditionMap(criteria).build();
                    break;
                case WHERE_CONDITION_AS_A_MAP:
                    criteria = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("whereCondition"), metadata);
                    statement = statementBuilder.addUpdateColumnsMap(updateColumnMap).addWhereConditionMap(criteria).build();
                    break;
                case WHERE_CONDITION_AS_A_STRING:
                    // Keeps a missing condition as a real null. String.valueOf on a null Object
                    // would otherwise produce the four-character text "null".
                    String whereConditionAsAString = options.get("whereConditionAsAString") == null ?  null : String.valueOf(options.get("whereConditionAsAString"));
                    statement = statementBuilder.addUpdateColumnsMap(updateColumnMap).addWhereConditionAsAString(whereConditionAsAString).build();
                    break;
                case NONE:
                    // Built with no where condition at all, so the update is not limited to
                    // particular rows.
                    statement = statementBuilder.addUpdateColumnsMap(updateColumnMap).build();
                    break;
                default:
                    break;
            }
        } catch (KNYDatabaseException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : getUpdatePreparedStatement", "Error in building update prepared statement"+e.getMessage());
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return statement;
    }

    /**
     * Holds the instance. The JVM does not load this class until getInstance first reads INSTANCE.
     */
    private static class SingletonHelper{
        private static final KSUpdateORMManager INSTANCE = new KSUpdateORMManager();
    }
}
