/*
 * Builds the JSON array of pending offline changes for one object in a sync batch by walking the
 * object's operation metadata as a tree. buildPayload starts root records for each verb,
 * appendHierarchy reads each level's rows from the database, and buildHierarchy recurses into
 * child relations. buildReverseHierarchy finds pending child rows and wraps them under an update
 * entry for their related record. Replay sequence numbers link the passes: processedSequences
 * marks records already placed so none is added twice, and pendingRecords collects rows read but
 * not placed. Root deletes come last, and the context batch size is lowered as top-level entries
 * are added.
 */
package sync.kony.com.syncv2library.payload;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.constants.RequestVerb;
import sync.kony.com.syncv2library.operation.SqlQueries;
import sync.kony.com.syncv2library.metadata.OperationMetadata;
import sync.kony.com.syncv2library.metadata.Operations;
import sync.kony.com.syncv2library.metadata.RelationshipIndex;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.network.SyncUtils;

public class PayloadBuilder {

    /**
     * Rows read by the history query but not yet placed in a payload, keyed by replay sequence
     * number; obtained from the batch context's state at construction.
     */
    private final SparseArray<DataRecord> pendingRecords;
    /**
     * Replay sequence numbers already written into a payload; both the forward and reverse passes
     * check it before placing a record.
     */
    private final SparseBooleanArray      processedSequences;
    private final SyncBatchContext        context;
    private final String                  className        = PayloadBuilder.class.getName();
    /**
     * Running count of placed records: one per record added by appendHierarchy plus one per
     * top-level entry from a reverse-mapped update hierarchy. It is never reset by buildPayload.
     */
    private int                           recordCount      = 0;
    /**
     * Per object name, the column lists of created records on objects with a unique attribute,
     * reset for each root record so that later non-create rows with the same column list under
     * that root are held back.
     */
    private Map<String, Map<String, Boolean>> createdRecords;

    public PayloadBuilder(SyncBatchContext context) {

        this.pendingRecords = context.getState().getObjects();
        this.processedSequences = context.getState().getFlags();
        this.context = context;
    }

    /**
     * The historyQuery flag selects between the two row sets the callers use: non-history rows go
     * into the payload, and history rows are cached into pendingRecords.
     */
    private List<DataRecord> queryRecords(SDKObject sdkObject, ActionType actionType, DataRecord parent, boolean historyQuery) throws OfflineObjectsException {

        // Without a parent record the query is not restricted to related records
        if (parent == null) {
            return KSSyncDatabaseHelper.getRecordsForQuery(SqlQueries.buildReplayQuery(sdkObject, actionType, context, historyQuery), sdkObject);
        }

        return KSSyncDatabaseHelper.getRecordsForQuery(SqlQueries.buildRelatedRecordsQuery(sdkObject, actionType, parent, context, historyQuery), sdkObject);
    }

    /**
     * Rows come back as childSdkObject records. An empty result from both tables is only logged,
     * and every caller checks the size before using the list.
     */
    private List<DataRecord> findParentRecords(DataRecord child, SDKObject parentSdkObject, SDKObject childSdkObject) throws OfflineObjectsException {
        List<DataRecord> parentRecords = KSSyncDatabaseHelper.getRecordsForQuery(SqlQueries.buildRelationshipQuery(child, parentSdkObject, childSdkObject, TableType.Main), childSdkObject);
        if (parentRecords.size() == 0) {
            parentRecords = KSSyncDatabaseHelper.getRecordsForQuery(SqlQueries.buildRelationshipQuery(child, parentSdkObject, childSdkObject, TableType.Original), childSdkObject);

            // If no parent object was found in the main sync table,
            // check the original sync table
        }

        if (parentRecords.size() == 0) {
            SyncLogger.getInstance().warn(className, "No parent record found for the given child record.");
        }

        return parentRecords;
    }

    /**
     * For each relation of op other than get, reads the child object's pending rows without
     * restricting them to a parent. It finds each row's related childSdkObject record and emits
     * that record as an update entry carrying the forward hierarchy beneath it.
     */
    private JSONArray buildReverseHierarchy(OperationMetadata op, SDKObject childSdkObject) throws OfflineObjectsException, JSONException {

        JSONArray payload = new JSONArray();
        RelationshipIndex relationshipIndex = op.getActions();
        for (RequestVerb verb : RequestVerb.values()) {
            if (verb != RequestVerb.get) {
                List<OperationMetadata> childOperations = relationshipIndex.getRelations(verb);
                // If this object has not defined this operation, then skip processing this portion of the tree
                if (childOperations != null) {
                    for (OperationMetadata childOp : childOperations) {
                        SDKObject sdkObject = new SDKObject(childSdkObject.getObjectServiceName(), childOp.getName(), childSdkObject.getNamespace(), true);
                        // items feed the payload, while the history rows are cached so that rows
                        // not placed stay tracked in pendingRecords.
                        List<DataRecord> items = queryRecords(sdkObject, SyncUtils.parseChangeType(verb), null, false);
                        cacheRecords(queryRecords(sdkObject, SyncUtils.parseChangeType(verb), null, true));
                        if (items.size() == 0) {
                            SyncLogger.getInstance().debug(className, "The object : " + childOp.getName() + " doesn't not have any records with change type: " + verb + " in the history table. So reverse mapping this action hierarchy for the same object from its supported objects");
                            JSONArray childPayload = new JSONArray();
                            // With no rows at this level, only update relations search one level
                            // deeper for changed descendants to hang under this level's related
                            // record.
                            if(verb == RequestVerb.update){
                                childPayload = buildReverseHierarchy(childOp, sdkObject);
                            }
                            if (childPayload.length() > 0) {
                                // Only the first deeper entry is used to locate the related
                                // record, yet the whole childPayload array is stored under it, so
                                // several deeper entries end up under one parent update entry.
                                DataRecord object = SyncResponseUtils.jsonToPlainRecord(childPayload.getJSONObject(0));
                                List<DataRecord> parentRecords = findParentRecords(object, sdkObject, childSdkObject);
                                if (parentRecords != null && parentRecords.size() > 0) {
                                    JSONObject parent = toParentPayload(parentRecords, childSdkObject);
                                    // An array already present under this child's name is combined
                                    // with the new entries through sortByReplaySequence instead of
                                    // being overwritten.
                                    if (parent.opt(childOp.getName()) != null) {
                                        childPayload = SyncResponseUtils.sortByReplaySequence(parent.getJSONArray(childOp.getName()), childPayload);
                                    }
                                    if (childPayload.length() > 0) {
                                        parent.put(childOp.getName(), childPayload);
                                    }
                                    payload.put(parent);
                                }
                            }
                        } else {
                            for (DataRecord item : items) {
                                // The replay sequence number keys both processedSequences and
                                // pendingRecords.
                                int sequenceNumber = (int) item.getValue("replaysequencenumber");
                                item.setSdkObject(sdkObject);
                                if (!processedSequences.get(sequenceNumber)) {
                                    List<DataRecord> parentRecords = findParentRecords(item, sdkObject, childSdkObject);
                                    if (parentRecords != null && parentRecords.size() > 0) {
                                        JSONObject parent = toParentPayload(parentRecords, childSdkObject);
                                        // Run in reverse-mapped mode, so child deletes are walked
                                        // too; the parent entry is kept only when at least one
                                        // child record was attached beneath it.
                                        if (buildHierarchy(op, childSdkObject, parentRecords.get(0), parent, true)) {
                                            payload.put(parent);
                                        }
                                    }
                                } else {
                                    SyncLogger.getInstance().debug(className, "This record was already added in the payload so skipping the processing of such records " + sequenceNumber);
                                }
                            }
                        }
                    }
                } else {
                    SyncLogger.getInstance().warn(className, "The object: " + op.getName() + " doesn't not have any supported objects to map to for action: " + verb);
                }
            }
        }

        return payload;
    }

    /**
     * Changes the record in place, giving it childSdkObject and the update operation before
     * converting it to JSON. More than one match throws error 2468, and callers pass only
     * non-empty lists, so get(0) always has an element.
     */
    private static JSONObject toParentPayload(List<DataRecord> parentRecords, SDKObject childSdkObject) throws OfflineObjectsException {
        if(parentRecords.size() > 1){
            throw new OfflineObjectsException(2468, "OfflineObjectsError", String.format("%s: %s", "More than one parent was found for a given child record", parentRecords.size()));
        }
        DataRecord parentObject = parentRecords.get(0);
        parentObject.setSdkObject(childSdkObject);
        parentObject.getMetadata().setOperation(ActionType.update);
        return SyncResponseUtils.recordToJson(parentObject);
    }

    /**
     * A later row with the same replay sequence number replaces the earlier one in pendingRecords.
     */
    private void cacheRecords(List<DataRecord> items) {
        for (DataRecord item : items) {
            int version = (int) item.getValue("replaysequencenumber");
            pendingRecords.put(version, item);
        }
    }

    /**
     * Runs the reverse pass on an SDK object named after childOps in sdkObject's service and
     * namespace, then appends each parent entry to payload. Each entry adds one to recordCount
     * however many records it nests.
     */
    private void appendUpdateHierarchy(JSONArray payload, SDKObject sdkObject, OperationMetadata childOps) throws JSONException, OfflineObjectsException {
        JSONArray childPayload = buildReverseHierarchy(childOps, new SDKObject(sdkObject.getObjectServiceName(), childOps.getName(), sdkObject.getNamespace(), true));
        recordCount += childPayload.length();
        for (int y = 0; y < childPayload.length(); y++) {
            payload.put(childPayload.getJSONObject(y));
        }
    }

    /**
     * Adds the rows of childOps for one verb to payload, each row carrying its own nested
     * hierarchy. With a null parentRecord every row of that change type becomes a root; otherwise
     * only rows related to parentRecord are read.
     */
    private void appendHierarchy(JSONArray payload, SDKObject sdkObj, OperationMetadata childOps, RequestVerb verb, DataRecord parentRecord) throws OfflineObjectsException, JSONException {
        SDKObject sdkObject = new SDKObject(sdkObj.getObjectServiceName(), childOps.getName(), sdkObj.getNamespace(), true);
        List<DataRecord> items = queryRecords(sdkObject, SyncUtils.parseChangeType(verb), parentRecord, false);
        cacheRecords(queryRecords(sdkObject, SyncUtils.parseChangeType(verb), parentRecord, true));
        if (items.size() > 0) {
            boolean hasUniqueAttribute = ObjectSetupHelper.hasUniqueAttribute(sdkObject);
            for (DataRecord item : items) {
                if(parentRecord == null){
                    //re-initialize the records created map for every root obj
                    createdRecords = new HashMap<>(32);
                }
                item.setSdkObject(sdkObject);
                String columnList = SyncUtils.buildColumnList(item);
                int replaySeqNo = (int) item.getValue("replaysequencenumber");
                // A row is placed unless three things all hold: its object has a unique attribute,
                // the verb is not create, and a create with the same column list was already
                // placed under this root. For example, a create with column list X is placed and
                // recorded, so a later update of that object with X fails every clause and goes
                // back to pendingRecords.
                if(createdRecords.get(sdkObject.getName()) ==null || createdRecords.get(sdkObject.getName()).get(columnList) == null || !createdRecords.get(sdkObject.getName()).get(columnList) || verb == RequestVerb.create || !hasUniqueAttribute) {
                    // Rows already placed by another pass are logged and dropped here without
                    // being returned to pendingRecords.
                    if (!processedSequences.get(replaySeqNo)) {
                        //store the replay sequence number
                        processedSequences.put(replaySeqNo, true);
                        // Placing the row also removes it from pendingRecords, including any copy
                        // cached from the history query a few lines above.
                        pendingRecords.remove(replaySeqNo);
                        if(verb == RequestVerb.create && hasUniqueAttribute){
                            Map<String, Boolean> columnListMap = createdRecords.get(sdkObject.getName());
                            // The per-object map is created on first use and stored back into
                            // createdRecords below.
                            if(columnListMap==null){
                                columnListMap = new HashMap<>(32);
                            }
                            columnListMap.put(columnList, true);
                            createdRecords.put(sdkObject.getName(), columnListMap);
                        }
                        JSONObject record = SyncResponseUtils.recordToJson(item);
                        // The recursion runs before payload.put, so the record's children are
                        // already attached to its JSON when it is added.
                        buildHierarchy(childOps, sdkObject, item, record, false);
                        payload.put(record);
                        recordCount++;
                    } else {
                        SyncLogger.getInstance().debug(className, "This record was already added in the payload so skipping the processing of such records");
                    }
                }else{
                    SyncLogger.getInstance().debug(className, "[Auto Generated Record Create] Record skipped from being placed in the current hierarchy as this record was added as a newly created record");
                    pendingRecords.put(replaySeqNo, item);
                }
            }
        } else {
            SyncLogger.getInstance().debug(className, "The object : " + childOps.getName() + " doesn't not have any records with change type: " + verb + " in the history table. So reverse mapping this action hierarchy for the same object from its supported objects");
        }
    }

    /**
     * Attaches a child array to payload for each relation of operation, reading rows related to
     * parentRecord, and reports whether any child record was attached. Get is never walked.
     * Deletes join the verb loop only when isReverseMapped and are always walked again in the
     * trailing delete pass, where rows placed by the loop are skipped through processedSequences.
     */
    private boolean buildHierarchy(OperationMetadata operation, SDKObject sdkObject, DataRecord parentRecord, JSONObject payload, boolean isReverseMapped) throws OfflineObjectsException, JSONException {

        JSONArray childPayload = new JSONArray();
        RelationshipIndex relationshipIndex = operation.getActions();
        RequestVerb[] verbs = RequestVerb.values();
        boolean hasChildRecords = false;

        for (RequestVerb verb : verbs) {
            if (verb != RequestVerb.get && !(verb == RequestVerb.delete && !isReverseMapped)) {
                List<OperationMetadata> childOperations = relationshipIndex.getRelations(verb);
                // If this object has not defined this operation, then skip processing this portion of the tree
                if (childOperations != null) {
                    for (OperationMetadata childOps : childOperations) {
                        appendHierarchy(childPayload, sdkObject, childOps, verb, parentRecord);
                        if (childPayload.length() > 0) {
                            hasChildRecords = true;
                        }
                        // When payload already holds an array for this child name, the new rows
                        // are combined with it through sortByReplaySequence rather than replacing
                        // it.
                        if (payload.opt(childOps.getName()) != null) {
                            try {
                                childPayload = SyncResponseUtils.sortByReplaySequence(payload.getJSONArray(childOps.getName()), childPayload);
                            } catch (JSONException e) {
                                throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
                            }
                        }
                        if (childPayload.length() > 0) {
                            payload.put(childOps.getName(), childPayload);
                        }
                        // A fresh array for each child operation keeps each child's rows under its
                        // own name and makes the length check above reflect only that child.
                        childPayload = new JSONArray();
                    }
                } else {
                    SyncLogger.getInstance().warn(className, "The operation: " + verb + " not defined for the object: " + operation.getName() + " .So skipping this action hierarchy for the same object");
                }
            }
        }

        // The reverse-mapped update hierarchies are attached under their object's name
        List<OperationMetadata> updates = relationshipIndex.getRelations(RequestVerb.update);
        if (updates != null) {
            for (OperationMetadata update : updates) {
                JSONArray updated = new JSONArray();
                // The reverse pass reads rows without restricting them to parentRecord and
                // attaches only entries for records not yet processed.
                appendUpdateHierarchy(updated, sdkObject, update);
                if (updated.length() > 0) {
                    hasChildRecords = true;
                    payload.put(update.getName(), payload.opt(update.getName()) == null ? updated
                            : SyncResponseUtils.sortByReplaySequence(payload.getJSONArray(update.getName()), updated));
                }
            }
        }

        // The child deletes left out of the forward pass are attached under their object's name
        List<OperationMetadata> deletes = relationshipIndex.getRelations(RequestVerb.delete);
        if (deletes != null) {
            for (OperationMetadata delete : deletes) {
                JSONArray deleted = new JSONArray();
                // Delete rows are read relative to parentRecord, like the forward rows.
                appendHierarchy(deleted, sdkObject, delete, RequestVerb.delete, parentRecord);
                if (deleted.length() > 0) {
                    hasChildRecords = true;
                    payload.put(delete.getName(), payload.opt(delete.getName()) == null ? deleted
                            : SyncResponseUtils.sortByReplaySequence(payload.getJSONArray(delete.getName()), deleted));
                }
            }
        }

        return hasChildRecords;
    }

    int getRecordCount() {
        return recordCount;
    }

    /**
     * Builds the top-level payload in three steps: roots for each verb other than get and delete,
     * then the reverse update pass, then deletes. The context batch size is lowered as entries
     * accumulate. With no operations an empty array is returned with a warning, and JSON errors
     * are rethrown as error 2470.
     */
    public JSONArray buildPayload(SDKObject sdkObject) throws OfflineObjectsException {
        JSONArray payload = new JSONArray();
        Operations o = sdkObject.getMetadata().getOperations();
        if (o != null) {

            // requestLimit is read once, so each new limit is the starting batch size minus every
            // top-level entry so far. For example, with a batch size of 10, one verb adding 4
            // roots and the next adding 6 gives limits of 6 and then 0. That returns before the
            // reverse pass and deletes.
            int requestLimit = context.getBatchSize();

            // Get all the parent records and start building the hierarchy
            for (RequestVerb verb : RequestVerb.values()) {
                if (verb != RequestVerb.get && verb != RequestVerb.delete) {
                    OperationMetadata op = o.getOperation(verb);
                    // If this object has not defined this verb then skip processing this part of the tree
                    if (op != null) {
                        // re-initialize the records created map for every root obj
                        createdRecords = new HashMap<>(32);
                        try {
                            appendHierarchy(payload, sdkObject, op, verb, null);
                        } catch (JSONException e) {
                            throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
                        }
                    } else {
                        SyncLogger.getInstance().warn(className, "The operation: " + verb + " not defined for the object: " + sdkObject.getFullyQualifiedName() + " .So skipping this action hierarchy for the same object");
                    }
                }

                // Check to see if our batch size fits the request limit
                int newRequestLimit = requestLimit - payload.length();
                context.setBatchSize(newRequestLimit);
                if (newRequestLimit == 0) return payload;
            }

            // The reverse update pass runs whether or not the forward pass found updates, and
            // places child rows not already placed under a root.
            OperationMetadata updateOperation = o.getOperation(RequestVerb.update);
            if (updateOperation != null) {
                int newRequestLimit;
                try {
                    appendUpdateHierarchy(payload, sdkObject, updateOperation);
                    newRequestLimit = requestLimit - payload.length();
                    context.setBatchSize(newRequestLimit);
                } catch (JSONException e) {
                    throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
                }
                if (newRequestLimit == 0) return payload;
            }

            // Deletes are processed last
            OperationMetadata deleteOperation = o.getOperation(RequestVerb.delete);
            if (deleteOperation != null) {
                try {
                    // Nothing follows the deletes, so no early return is needed, but the batch
                    // size is still lowered by the final payload length.
                    appendHierarchy(payload, sdkObject, deleteOperation, RequestVerb.delete, null);
                    int newRequestLimit = requestLimit - payload.length();
                    context.setBatchSize(newRequestLimit);
                } catch (JSONException e) {
                    throw new OfflineObjectsException(2470, "OfflineObjectsError", String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
                }
            } else {
                SyncLogger.getInstance().warn(className, "The operation: " + RequestVerb.delete + " not defined for the object: " + sdkObject.getFullyQualifiedName() + " .So skipping this forward hierarchy for the same object");
            }
        } else {
            SyncLogger.getInstance().warn(className, "The object: " + sdkObject.getName() + " doesn't have any operations defined for it. So skipping the payload building activity");
        }
        return payload;
    }

}
