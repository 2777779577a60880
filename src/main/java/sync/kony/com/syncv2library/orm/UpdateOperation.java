/*
 * Updates records of an offline object in the local database and writes companion statements for
 * its original and history tables. performOperation validates the change-tracking options, sets
 * the criteria, and, unless validation is skipped, fetches the matching rows and checks primary
 * keys, foreign keys, child records and deferred history against each one. performDBOperation then
 * fetches the rows again by criteria. It builds one main-table update, plus an original-table
 * statement and an optional history statement for each row, and runs them all in one transaction.
 * The options map carries the shared state (criteria, primaryKeys, flags), and copies are taken
 * wherever per-row keys get written into it.
 */
package sync.kony.com.syncv2library.orm;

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

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.h.ConditionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.metadata.Relationship;
import sync.kony.com.syncv2library.operation.SqlQueries;
import sync.kony.com.syncv2library.constants.RelationType;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncUtils;

public class UpdateOperation extends OfflineRecordOperations {
    /**
     * Tag prefixed to every log message from this class.
     */
    private final String className = UpdateOperation.class.getName();

    /**
     * Private, so the only instance is the one InstanceHolder creates.
     */
    private UpdateOperation() {
    }

    /**
     * Builds an UPDATE on tableName whose SET part holds every entry of the record's map, ordered
     * by the metadata. The WHERE part is chosen by the "criteria" option: primary keys, a
     * key-value map, a raw string, or none. An enum value not covered by the cases leaves the
     * result null.
     */
    private KNYPreparedStatement buildUpdateStatement(DataRecord sdkObjectRecordUpdate, Map<String, Object> inputOptions, String tableName) throws OfflineObjectsException {
        KNYPreparedStatement kSPreparedStatement = null;
        try {
            ObjectMetadata sdkObjectMetadata = sdkObjectRecordUpdate.getSdkObject().getMetadata();
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
            // The SET columns come from the whole record map, so any column present in the update
            // data is written, key columns included.
            ArrayList<LinkedHashMap<String, Object>> allColumnValuesList = SyncUtils.convertToOrderedKeyValuePairs(sdkObjectRecordUpdate.asMap(), sdkObjectMetadata);
            // Must already hold a ConditionType, set by setCriteriaInOptions or by
            // buildHistoryStatement on its own copy.
            ConditionType conditionType = (ConditionType) inputOptions.get("criteria");
            switch (conditionType) {
                case PRIMARY_KEYS:
                    // In the per-row flow this map is overwritten for each matched row before the
                    // original and history statements are built. The main-table statement reads it
                    // before any such overwrite.
                    Map<String, Object> primaryKeys = (Map<String, Object>) inputOptions.get("primaryKeys");
                    ArrayList<LinkedHashMap<String, Object>> pkWhereConditions = SyncUtils.convertToOrderedKeyValuePairs(primaryKeys, sdkObjectMetadata);
                    kSPreparedStatement = builder.
                            addUpdateColumnsMap(allColumnValuesList).
                            addWhereConditionMap(pkWhereConditions).build();
                    break;
                case WHERE_CONDITION_AS_A_MAP:
                    Map<String, Object> whereConditionsMap = (Map<String, Object>) inputOptions.get("whereCondition");
                    ArrayList<LinkedHashMap<String, Object>> valuesList = SyncUtils.convertToOrderedKeyValuePairs(whereConditionsMap, sdkObjectMetadata);
                    kSPreparedStatement = builder.
                            addUpdateColumnsMap(allColumnValuesList).
                            addWhereConditionMap(valuesList).build();
                    break;
                case WHERE_CONDITION_AS_A_STRING:
                    // A non-null value is stringified with String.valueOf. A missing value stays
                    // null and is handed to the builder as is.
                    Object whereString = inputOptions.get("whereConditionAsAString");
                    String whrString = null;
                    if (whereString != null) {
                        whrString = String.valueOf(whereString);
                    }
                    kSPreparedStatement = builder.
                            addUpdateColumnsMap(allColumnValuesList).
                            addWhereConditionAsAString(whrString).build();
                    break;
                // No WHERE condition is added, so the update is not narrowed to particular rows.
                case NONE:
                    kSPreparedStatement = builder.
                            addUpdateColumnsMap(allColumnValuesList).build();
                    break;
                default:
                    break;
            }
        } catch (KNYDatabaseException e) {
            // Builder failures are logged and rethrown as OfflineObjectsException, keeping the
            // error code, domain, message and cause.
            SyncLogger.getInstance().logError(className + " : getUpdatePreparedStatement", "Error in building update prepared statement" + e.getMessage());
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return kSPreparedStatement;
    }

    /**
     * Order matters: the main-table statement comes first, then for each matched row its original
     * statement and, if tracked, its history statement. Example: 3 matched rows with tracking on
     * give up to 7 statements.
     */
    private ArrayList<KNYPreparedStatement> buildStatements(DataRecord sdkObjectRecordToUpdate, Map<String, Object> inputOptions, List<HashMap<String, Object>> matchingRecords) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : buildPreparedStatements", "Start.");
        ArrayList<KNYPreparedStatement> preparedStatementList = new ArrayList<KNYPreparedStatement>(32);
        // Works on a copy because the later per-row loop writes "primaryKeys" into this map, and
        // those writes must not reach the caller's options.
        Map<String, Object> inputOptionMirror = new HashMap<>(inputOptions);
        // Built before the loop, so it uses the caller's criteria rather than any single row's
        // keys.
        KNYPreparedStatement mainStatement = buildMainTableStatement(sdkObjectRecordToUpdate, inputOptionMirror);
        preparedStatementList.add(mainStatement);
        buildOriginalAndHistoryStatements(sdkObjectRecordToUpdate, inputOptionMirror, matchingRecords, preparedStatementList);
        return preparedStatementList;
    }

    /**
     * Returns the same instance on every call.
     */
    public static UpdateOperation getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * If any update is attempted on a record which is present in the
     * database locally and the update contains update on primary key values
     * then raise appropriate exception
     */
    private void checkPrimaryKeysNotChanged(DataRecord sdkObjectRecordToUpdate, List<HashMap<String, Object>> matchingRecords) throws OfflineObjectsException {
        // With more than one matched row, any primary key column present in the update data is
        // rejected with 2303, whatever its value. Otherwise the first matched row's stored key
        // values are compared one by one. A key that is absent or null in the update is ignored.
        // One that differs under SyncUtils.valuesEqual throws 2303. Example: a stored row with
        // id=5 accepts {id:5, name:"x"} but rejects {id:6}.
        int size = matchingRecords.size();
        HashMap<String, Object> sdkObjectRecordMap = sdkObjectRecordToUpdate.asMap();
        ObjectMetadata md = sdkObjectRecordToUpdate.getSdkObject().getMetadata();
        if (size > 1) {
            for (String key : md.getKeyDefinition().getColumnNames()) {
                if (sdkObjectRecordMap.containsKey(key)) {
                    String primaryKeyString = "Primary Key " + key + "=" + sdkObjectRecordMap.get(key) + " is sent for update. Updating primary keys is not allowed";
                    SyncLogger.getInstance().logError(className + " : checkAndRejectUpdateToPrimaryKeys", primaryKeyString);
                    String errorDetails = String.format("%s: %s", "Updating values for primary key(s) of a record is not allowed", primaryKeyString);
                    throw new OfflineObjectsException(2303, "OfflineObjectsError", errorDetails);
                }
            }
        } else {
            String primaryKeyString = null;
            // Key column names come from the metadata, and their values are read from the stored
            // row.
            Map<String, Object> primaryKeysVsValuesMap = extractPrimaryKeyValues(md, matchingRecords.get(0));
            for (Map.Entry<String, Object> eachEntry : primaryKeysVsValuesMap.entrySet()) {
                Attribute attribute = md.getAttributes().get(eachEntry.getKey());
                // Comparison goes through the attribute so that values of different Java types for
                // the same column can still count as equal.
                if (sdkObjectRecordMap.get(eachEntry.getKey()) != null && !SyncUtils.valuesEqual(attribute, sdkObjectRecordMap.get(eachEntry.getKey()), eachEntry.getValue())) {
                    primaryKeyString = "Primary Key " + primaryKeysVsValuesMap + " is sent for update. Updating primary keys is not allowed";
                    SyncLogger.getInstance().logError(className + " : checkAndRejectUpdateToPrimaryKeys", primaryKeyString);
                    String errorDetails = String.format("%s: %s", "Updating values for primary key(s) of a record is not allowed", primaryKeyString);
                    throw new OfflineObjectsException(2303, "OfflineObjectsError", errorDetails);
                }
            }
        }
    }

    /**
     * Appends the original-table and history statements for each matched row to
     * preparedStatementList. The options map passed in is the copy made by buildStatements and is
     * mutated here.
     */
    private void buildOriginalAndHistoryStatements(DataRecord sdkObjectRecordToUpdate, Map<String, Object> inputOptions, List<HashMap<String, Object>> matchingRecords, ArrayList<KNYPreparedStatement> preparedStatementList) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : buildPreparedStatementsForOriginalAndHistory", "Start.");
        KNYPreparedStatement eachPreparedStatement;
        ObjectMetadata sdkObjectRecordMetadata = sdkObjectRecordToUpdate.getSdkObject().getMetadata();
        Object object = inputOptions.get("isUpdateByPK");
        // Parsed through its string form. Boolean.TRUE or "TRUE" give true, while null or any
        // other text give false.
        boolean isUpdateByPK = Boolean.valueOf(String.valueOf(object));
        for (HashMap<String, Object> eachResults : matchingRecords) {
            // Without updateByPK, the primary keys of each matched record become the criteria
            if (!isUpdateByPK) {
                // When updating by criteria, each row's own keys become the "primaryKeys" option.
                // The original-table builder and buildHistoryStatement's key condition then target
                // that row. Under update-by-PK the caller's keys stay.
                Map<String, Object> primaryKeyVsValues = extractPrimaryKeyValues(sdkObjectRecordMetadata, eachResults);
                inputOptions.put("primaryKeys", primaryKeyVsValues);
            }
            HashMap<String, Object> actionMap = new HashMap<String, Object>(32);
            // The change type is derived from the update record's operation value and stored in
            // the konysyncchangetype column of the original record.
            Object changeType = SyncUtils.resolveChangeType(sdkObjectRecordToUpdate.getOperation().getValue());
            actionMap.put("konysyncchangetype", changeType);
            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>(4);
            dataList.add(eachResults);
            dataList.add(actionMap);
            // The original record combines the stored row with the change-type column, so it holds
            // the values as they were before this update.
            DataRecord sdkRecord = createSdkRecordFromDataMaps(dataList, sdkObjectRecordToUpdate.getSdkObject());
            eachPreparedStatement = buildOriginalTableStatement(sdkRecord, inputOptions);
            // A null original-table statement is skipped, but a history statement is always added
            // when tracking is on.
            if (eachPreparedStatement != null)
                preparedStatementList.add(eachPreparedStatement);
            // if trackChanges option is false then don't build the history statement
            boolean trackChanges = OptionsValidator.getBooleanOption(inputOptions, "trackChanges", true);
            if (trackChanges) {
                HashMap<String, Object> historyMap = getCommonMetaInfo(sdkObjectRecordToUpdate);
                // The list is reused: cleared, then filled with the stored row, the update data
                // and the common meta info, giving the row's state after the update.
                dataList.clear();
                dataList.add(eachResults);
                dataList.add(sdkObjectRecordToUpdate.asMap());
                dataList.add(historyMap);
                sdkRecord = createSdkRecordFromDataMaps(dataList, sdkObjectRecordToUpdate.getSdkObject());
                // The merged record is created anew, so the update's operation is copied onto it;
                // buildHistoryStatement reads it to pick the action type.
                sdkRecord.setOperation(sdkObjectRecordToUpdate.getOperation());
                eachPreparedStatement = buildHistoryStatement(sdkRecord, inputOptions);
                preparedStatementList.add(eachPreparedStatement);
            }
        }
    }

    /**
     * Through this validation we check error conditions for the Record data and Child record
     * (If exists) ,Foreign key violation cases ,invalid type cases.
     *
     * @param sdkRecordToUpdate
     * @param inputOptions
     * @return true, if is sdk record valid
     * @throws OfflineObjectsException
     */
    private boolean validateRecord(DataRecord sdkRecordToUpdate, Map<String, Object> inputOptions, List<HashMap<String, Object>> matchingRecords, boolean isDeferred, boolean isUpdateByPK) throws OfflineObjectsException {
        // Rejects a null or empty update map with 2307, then checks data validity. For each
        // matched row it runs the foreign-key check when the object has inbound relationships, the
        // child-record check when it has relationships, and the deferred-history check unless
        // deferred. Failures surface as exceptions; the helpers' boolean results only choose log
        // lines, so true is returned whenever nothing throws.
        SyncLogger.getInstance().logTrace(className + " : isSDKRecordValid", "Start.");
        HashMap<String, Object> sdkRecordDataToValidate = sdkRecordToUpdate.asMap();
        ObjectMetadata sdkObjectRecordMetadata = sdkRecordToUpdate.getSdkObject().getMetadata();
        if (sdkRecordDataToValidate == null || sdkRecordDataToValidate.size() <= 0) {
            SyncLogger.getInstance().logError(className + " : isSDKRecordValid", "SDK object record is null or empty");
            String errorDetails = "Cannot perform ORM operations on null or empty record";
            throw new OfflineObjectsException(2307, "OfflineObjectsError", errorDetails);
        } else {
            if (isRecordDataValid(sdkRecordToUpdate))
                SyncLogger.getInstance().logDebug(className + " : isSDKRecordValid", "Record's Data validation is successful");
        }
        // inputOptions here is a copy made by performOperation, so the per-row "primaryKeys"
        // written below do not reach the later database operation.
        for (HashMap<String, Object> eachResult : matchingRecords) {
            if (!isUpdateByPK) {
                Map<String, Object> primaryKeyVsValues = extractPrimaryKeyValues(sdkObjectRecordMetadata, eachResult);
                inputOptions.put("primaryKeys", primaryKeyVsValues);
            }
            // Record built from the update data and the current "primaryKeys" option, used as the
            // new state in the checks below.
            DataRecord recordWithPrimaryKeys = withPrimaryKeys(sdkRecordToUpdate, inputOptions);
            // The stored row wrapped as a record, used as the current state for comparisons.
            DataRecord sdkObjectRecord = new DataRecord(eachResult, sdkRecordToUpdate.getSdkObject());
            // Check if Inbound Relationships are satisfying foreign key constraints or not
            if (sdkObjectRecordMetadata.getInboundRelationships() != null && sdkObjectRecordMetadata.getInboundRelationships().size() > 0) {
                if (isReferentialIntegrityValid(recordWithPrimaryKeys, sdkObjectRecord))
                    SyncLogger.getInstance().logDebug(className + " : isSDKRecordValid", "ForeignKey Constraints are satisfied");
            }
            if (sdkObjectRecordMetadata.getRelationships() != null && sdkObjectRecordMetadata.getRelationships().size() > 0) {
                if (!mergeRecords(recordWithPrimaryKeys, sdkObjectRecord))
                    SyncLogger.getInstance().logDebug(className + " : isSDKRecordValid", "The given record don't have associated Child records.");
            }
            // Deferred records skip the check for earlier deferred actions in history.
            if (!isDeferred) {
                if (!checkNoDeferredChanges(recordWithPrimaryKeys))
                    SyncLogger.getInstance().logDebug(className + " : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
            }
        }
        return true;
    }

    /**
     * For each relationship it picks the related object and the field pairs by direction. When
     * isMissingFromDatabase reports true for this side's fields, it queries related rows using the
     * stored record's values. Any related row aborts with 2302; otherwise it only logs. isValid is
     * only ever set to false, so a normal return is false.
     */
    private boolean mergeRecords(DataRecord sdkRecord, DataRecord recordInDb) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : doExistingParentRecordHaveAssociatedChildRecords", "Start.");
        boolean isValid = false;
        String details;
        ObjectMetadata objMdata = sdkRecord.getSdkObject().getMetadata();
        Map<String, Object> sdkRecordMap = sdkRecord.asMap();
        SyncLogger.getInstance().logInfo(className + " : doExistingParentRecordHaveAssociatedChildRecords", "Validating SDK object record " + sdkRecordMap);
        List<Relationship> relationShips = objMdata.getRelationships();
        SyncLogger.getInstance().logDebug(className + " : doExistingParentRecordHaveAssociatedChildRecords", "child relationships count " + relationShips.size());
        ObjectMetadata targetSdkObjectMetadata = null;
        LinkedHashSet<Attribute> targetFields = null;
        LinkedHashSet<Attribute> mainFields = null;
        for (int i = 0; i < relationShips.size(); i++) {
            Relationship relationship = relationShips.get(i);
            // OneToMany looks at the target object, using this object's source fields. ManyToOne
            // swaps the roles, looking at the source object with this object's target fields.
            if (relationship.getType() == RelationType.OneToMany) {
                targetSdkObjectMetadata = relationship.getTargetObject();
                targetFields = relationship.getTargetFields();
                mainFields = relationship.getSourceFields();
            } else if (relationship.getType() == RelationType.ManyToOne) {
                targetSdkObjectMetadata = relationship.getSourceObject();
                targetFields = relationship.getSourceFields();
                mainFields = relationship.getTargetFields();
            }
            boolean foreignKeyColumnsAreMissing = isMissingFromDatabase(sdkRecord, mainFields);
            if (foreignKeyColumnsAreMissing) {
                // Uses the stored record, not the update, so the lookup matches rows linked
                // through the values currently in the database.
                List<HashMap<String, Object>> childMap = getRelatedRecords(recordInDb, targetSdkObjectMetadata, targetFields, mainFields);
                if (childMap.size() != 0) {
                    details = "This record has associated child records, updating foreign key column is not allowed. Related child object:" + (targetSdkObjectMetadata != null ? targetSdkObjectMetadata.getTableName() : "");
                    SyncLogger.getInstance().logError(className + " : doExistingParentRecordHaveAssociatedChildRecords", details);
                    String errorDetails = String.format("%s: %s", "Foreign key constraint violation error", details);
                    throw new OfflineObjectsException(2302, "OfflineObjectsError", errorDetails);
                } else {
                    isValid = false;
                    SyncLogger.getInstance().logInfo(className + " : doExistingParentRecordHaveAssociatedChildRecords", "The given record have no associated child records for child : " + (targetSdkObjectMetadata != null ? targetSdkObjectMetadata.getTableName() : ""));
                }
            }
        }
        return isValid;
    }

    /**
     * Targets the main table named in the metadata, with whatever criteria the options carry at
     * that point.
     */
    private KNYPreparedStatement buildMainTableStatement(DataRecord sdkObjectRecordToUpdate, Map<String, Object> inputOptions) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : buildPreparedStatementForMainTable", "Start.");
        ObjectMetadata sdkObjectMetadata = sdkObjectRecordToUpdate.getSdkObject().getMetadata();
        String mainTableName = sdkObjectMetadata.getTableName();
        return buildUpdateStatement(sdkObjectRecordToUpdate, inputOptions, mainTableName);
    }

    @Override
    KNYPreparedStatement buildHistoryStatement(DataRecord sdkObjectRecordUpdated, Map<String, Object> inputOptions) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : buildPreparedStatementForHistoryTable", "Start.");
        ObjectMetadata sdkObjectMetadata = sdkObjectRecordUpdated.getSdkObject().getMetadata();
        String mainTableName = sdkObjectMetadata.getTableName();
        String historyTableName = SyncUtils.tableNameForType(mainTableName, TableType.History);
        // Drops the blob id columns from the record
        for (String pendingDownloadColumns : sdkObjectMetadata.getBlobAttributes().keySet()) {
            sdkObjectRecordUpdated.asMap().remove("konyBlobId_" + pendingDownloadColumns);
        }
        KNYPreparedStatement kSPreparedStatement = null;
        /*
        When intermediate updates are not tracked, the record gets the matching dont-track action type.
         */
        String ifIntermediateNeedsToBeTracked = "trackIntermediateUpdates";
        // Defaults to true when the option is absent.
        boolean trackIntermediateUpdates = OptionsValidator.getBooleanOption(inputOptions, ifIntermediateNeedsToBeTracked, true);
        if (!trackIntermediateUpdates) {
            // A deferred update keeps its deferred nature by getting the combined deferred
            // dont-track type; every other operation gets the plain dont-track type.
            if (sdkObjectRecordUpdated.getOperation().getValue() == ActionType.deferredupdate.getValue())
                sdkObjectRecordUpdated.setOperation(ActionType.deferredAndDontTrackIntermediateUpdates);
            else
                sdkObjectRecordUpdated.setOperation(ActionType.dontTrackIntermediateUpdates);
            Map<String, Object> actionTypeColumn = new HashMap<String, Object>(32);
            actionTypeColumn.put("konysyncchangetype", sdkObjectRecordUpdated.getOperation().getValue());
            List<Map<String, Object>> listOfDBRows = new ArrayList<Map<String, Object>>(8);
            listOfDBRows.add(sdkObjectRecordUpdated.asMap());
            listOfDBRows.add(actionTypeColumn);
            // The record is rebuilt so the konysyncchangetype column carries the new action value
            // alongside the existing data.
            sdkObjectRecordUpdated = createSdkRecordFromDataMaps(listOfDBRows, sdkObjectRecordUpdated.getSdkObject());
        }
        // The key condition comes from the "primaryKeys" option, which the per-row loop sets for
        // the row being processed.
        int count = KSSyncDatabaseHelper.getRecordCount(historyTableName, SqlQueries.buildPrimaryKeyCondition(inputOptions));
        if (count == 0) {
            kSPreparedStatement = buildInsertStatement(sdkObjectRecordUpdated, historyTableName);
        } else if (count == 1) {
            // A copy is changed so the string criteria do not leak into the shared options that
            // later rows in the loop still use.
            HashMap<String, Object> inputOptionMirror = new HashMap<>(inputOptions);
            inputOptionMirror.put("criteria", ConditionType.WHERE_CONDITION_AS_A_STRING);
            inputOptionMirror.put("whereConditionAsAString", SqlQueries.buildPrimaryKeyCondition(inputOptions));
            kSPreparedStatement = buildUpdateStatement(sdkObjectRecordUpdated, inputOptionMirror, historyTableName);
        } else {
            String errorMessage = "Expected to have only one record with action type = 80 in history table.";
            SyncLogger.getInstance().logTrace(className + " : buildPreparedStatementForHistoryTable", errorMessage);
            throw new OfflineObjectsException(2300, "OfflineObjectsError", String.format("An error occurred in the ORM operation", errorMessage));
        }
        return kSPreparedStatement;
    }

    @Override
    public Object performOperation(DataRecord sdkObjectRecordToUpdate, Map<String, Object> inputOptions) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : perform", "Start.");
        /**
         * Perform change tracking options validation before any other validation operation on the
         * provided options and the SDKObjectRecordToUpdate
         */
        boolean isChangeTrackingOptionsValid = areChangeTrackingOptionsValid(inputOptions);
        if (isChangeTrackingOptionsValid)
            SyncLogger.getInstance().logDebug(className + " : perform", "Change Tracking options validation is successful");
        setCriteriaInOptions(inputOptions);

        /**
         *  Options and record validations run unless the options say to skip them
         */
        if (!OptionsValidator.isValidationSkipped(inputOptions)) {
            // Unboxed directly, so the option must hold a Boolean when validation runs.
            boolean isUpdateByPK = (boolean) inputOptions.get("isUpdateByPK");
            boolean isDeferred = isDeferredForUpload(inputOptions);
            if (isUpdateByPK) {
                if (OptionsValidator.arePrimaryKeysSentInOptionsValid(inputOptions))
                    SyncLogger.getInstance().logDebug(className + ":perform", "Options validation for updateBYPK is successful");
            } else {
                if (areOptionsValid(inputOptions))
                    SyncLogger.getInstance().logDebug(className + ":perform", "Options validation for update is successful");
            }
            // Gives the rows that both the key check and the per-row record validation work
            // against.
            List<HashMap<String, Object>> matchingRecordList = fetchMatchingRecords(sdkObjectRecordToUpdate, inputOptions);
            checkPrimaryKeysNotChanged(sdkObjectRecordToUpdate, matchingRecordList);
            // Receives a copy because validateRecord writes per-row "primaryKeys", and
            // performDBOperation must still see the caller's criteria.
            if (validateRecord(sdkObjectRecordToUpdate, new HashMap<>(inputOptions), matchingRecordList, isDeferred, isUpdateByPK))
                SyncLogger.getInstance().logDebug(className + ":perform", "Record validation is successful");
            if (isDeferred) {
                // Applied after validation has passed, so the deferred marking changes the record
                // only when it will be written.
                markAsDeferredForUpload(sdkObjectRecordToUpdate);
            }
        }

        /**
         * Build and execute the prepared statements
         */
        return performDBOperation(sdkObjectRecordToUpdate, inputOptions);
    }

    /**
     * Fetches the rows matching the criteria again from the main table. If there are none it
     * throws 2301; otherwise it builds the full statement list and runs it as one transaction.
     * Returns the number of matched rows, e.g. 3 when the criteria hit three rows.
     */
    protected Object performDBOperation(DataRecord sdkObjectRecordToUpdate, Map<String, Object> inputOptions) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : performDBOperation", "Start.");
        //step1: pull out the record for which update is requested
        ObjectMetadata sdkObjectMetadata = sdkObjectRecordToUpdate.getSdkObject().getMetadata();
        String mainTable = sdkObjectMetadata.getTableName();
        //Checks provided filter columns map and returns matched records from main table
        List<HashMap<String, Object>> databaseResults = getRecordsByCriteria(inputOptions, sdkObjectMetadata, mainTable);
        //2. if any valid record,
        if (databaseResults != null && databaseResults.size() > 0) {
            //3. build prepared statements for all 3 types of tables
            ArrayList<KNYPreparedStatement> preparedStatementList = buildStatements(sdkObjectRecordToUpdate, inputOptions, databaseResults);
            //4. execute prepared statements
            KSSyncDatabaseHelper.executeStatementsAsTransaction(preparedStatementList);
        } else {
            SyncLogger.getInstance().logError(className + " : performDBOperation", "Error in fetching record from main table!");
            throw new OfflineObjectsException(2301, "OfflineObjectsError", "No record found in the database for given columns values or where condition");
        }
        // Reached only when rows were found, since the empty case throws above.
        return databaseResults.size();
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class InstanceHolder {
        /**
         * The JVM initializes this class once, on the first getInstance call, so every caller
         * receives this same object.
         */
        private static final UpdateOperation INSTANCE = new UpdateOperation();
    }

}
