/*
 * Builds the upload request for an object service whose records must go up in dependency order.
 * The shared output array collects records namespace by namespace. Within a namespace, objects in
 * the namespace's sorted-name order are built first through PayloadBuilder. Every other object's
 * records are then collected through RecordCollector, sorted by replay sequence and cut to the
 * remaining batch size. The shared SyncBatchContext carries the batch size, per-row flags, skipped
 * records and a pass count across these steps. Building stops as soon as the batch size reaches
 * zero. hasRecords only counts rows in each object's history table.
 */
package sync.kony.com.syncv2library.payload;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Namespace;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.model.UploadRequestMetadata;
import sync.kony.com.syncv2library.network.ProgressReporter;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.operation.SqlQueries;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.core.contract.serialization.UploadPayload;

public class HierarchicalUploadPayload implements UploadPayload {

    private final String logTag = HierarchicalUploadPayload.class.getName();
    /**
     * Holds the object service being uploaded. Both toJson and hasRecords resolve its namespace
     * metadata.
     */
    private final SyncObject objectDefinition;
    private final BatchStats store;
    /**
     * Batch state shared with PayloadBuilder and RecordCollector. Its batch size is the budget
     * that the early returns check.
     */
    private final SyncBatchContext session;

    public HierarchicalUploadPayload(SyncObject objectDefinition, BatchStats batchStats, SyncBatchContext batchContext) {
        this.objectDefinition = objectDefinition;
        this.store = batchStats;
        this.session = batchContext;
    }

    /**
     * @param object object name
     * @param namespace namespace name
     * @param payloadBuilder to build payload object
     * @param recordCollector to collect records
     * @param build flag to decide which approach to use
     *
     * @return array of records
     * */
    private JSONArray buildObjectPayload(String object, String namespace,
                                         PayloadBuilder payloadBuilder, RecordCollector recordCollector,
                                         boolean build) throws
                                         OfflineObjectsException {
        SyncLogger.getInstance().logDebug(logTag, "Started building the upload payload for the object: " + object);
        SDKObject sdkObject = new SDKObject(object, namespace, true);

        // With build true the builder handles the object, and with build false the collector only
        // gathers its pending records.
        return build ?
                payloadBuilder.buildPayload(sdkObject) : recordCollector.collectRecords(sdkObject);

    }

    /**
     * @param recordsToMerge array to merge
     * @param completeArray of all records
     *                      <p>
     *                      this method merges all records into array of entire batch
     */
    private void mergeRecords(JSONArray recordsToMerge,
                              JSONArray completeArray) throws OfflineObjectsException {
        try {
            JSONArray sortedRecords =
                    SyncResponseUtils.sortByReplaySequence(recordsToMerge, new JSONArray());
            int batchSize = session.getBatchSize();
            int lastRsn = -1;
            JSONArray tempArray = new JSONArray();
            for (int i = 0; i < sortedRecords.length(); i++) {
                // A batch size of zero or less keeps no records.
                if (i >= batchSize)
                    break;

                JSONObject object = sortedRecords.getJSONObject(i);
                lastRsn = object.getJSONObject("_metadata")
                        .getInt("rowId");
                session.getState().getFlags().put(lastRsn, true);
                session.getState().getObjects().remove(lastRsn);
                tempArray.put(i, sortedRecords.get(i));
            }
            JSONArray updatedArray = SyncUtils.appendJsonArray(completeArray, tempArray);
            session.setRsnOfPreviousBatch(lastRsn);
            session.setBatchSize(session.getTotalRecords() - updatedArray.length());
        } catch (JSONException e) {
            throw new OfflineObjectsException(2470,
                    "OfflineObjectsError", (String.format("%s: %s",
                    "An error occurred while parsing json",
                    e.getMessage())), e);
        }
    }

    /**
     * Objects handled in the first step are marked in this map so the second step does not process
     * them again.
     */
    private void buildNamespacePayload(Namespace namespace, String namespaceName,
                                       PayloadBuilder payloadBuilder,
                                       RecordCollector recordCollector, JSONArray jsonArray)
            throws OfflineObjectsException {

        //To track which object was processed because its
        // dependencies were taken care of.
        Map<String, Boolean> processedRelatedObjects = new HashMap<>(32);

        appendReferencedRecords(namespace, namespaceName, payloadBuilder, recordCollector,
                jsonArray, processedRelatedObjects);

        // With no budget left, the remaining objects and the pass check are skipped for this
        // namespace.
        if (session.getBatchSize() == 0)
            return;

        appendDirectRecords(namespace, namespaceName, payloadBuilder, recordCollector,
                jsonArray, processedRelatedObjects);

        if (session.getBatchSize() == 0)
            return;

        checkPasses();
    }

    /*
     *This method will process all objects that were not processed yet
     */
    private void appendDirectRecords(Namespace namespace, String namespaceName,
                                     PayloadBuilder payloadBuilder,
                                     RecordCollector recordCollector, JSONArray jsonArray,
                                     Map<String, Boolean> processedRelatedObjects)
            throws OfflineObjectsException {

        // All unprocessed objects are gathered into one array before a single mergeRecords call.
        // This way the replay-sequence sort and the batch cut apply across objects, not per
        // object.
        LinkedHashMap<String, ObjectMetadata> linkedHashMap = namespace.getObjects();
        JSONArray entireArray = new JSONArray();

        for (Map.Entry<String, ObjectMetadata> entry : linkedHashMap.entrySet()) {
            ObjectMetadata metadata = entry.getValue();
            // The null check comes first because unboxing a missing entry would throw.
            if(processedRelatedObjects.get(metadata.getObjectName())!= null &&
                    processedRelatedObjects.get(metadata.getObjectName()))
                continue;

            JSONArray recordArray = buildObjectPayload(metadata.getObjectName(), namespaceName,
                    payloadBuilder, recordCollector, false);

            try {
                entireArray = SyncUtils.appendJsonArray(entireArray, recordArray);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2470,
                        "OfflineObjectsError", (String.format("%s: %s",
                        "An error occurred while parsing json",
                        e.getMessage())), e);
            }

            processedRelatedObjects.put(metadata.getObjectName(), true);
        }
        mergeRecords(entireArray, jsonArray);
    }

    /*
    * This method will process all object with reference
     */
    private void appendReferencedRecords(Namespace namespace, String namespaceName,
                                         PayloadBuilder payloadBuilder,
                                         RecordCollector recordCollector, JSONArray recordArray,
                                         Map<String, Boolean> processedRelatedObjects)
            throws OfflineObjectsException {
        // Each sorted name must be a key of getObjects(), or the lookup below fails. The name is
        // marked processed before it is built.
        JSONArray entireArray = recordArray;
        for (String objectName :
                namespace.getSortedNames()) {
            processedRelatedObjects.put(objectName, true);
            JSONArray jsonArray = buildObjectPayload(
                    namespace.getObjects().get(objectName).getObjectName(), namespaceName,
                    payloadBuilder, recordCollector, true);

            try {
                entireArray = SyncUtils.appendJsonArray(entireArray, jsonArray);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2470,
                        "OfflineObjectsError", (String.format("%s: %s",
                        "An error occurred while parsing json",
                        e.getMessage())), e);
            }

            // The budget is checked after each object, so a namespace can stop partway through its
            // sorted names.
            if (session.getBatchSize() == 0)
                return;
        }
    }

    /**
     * The count only grows while skipped records remain. Example: a call that reads count 10 with
     * skips sets it to 11. The next call with skips reads 11, which is over 10, and throws 2469.
     * With no skipped records the count is left as is.
     */
    private void checkPasses() throws OfflineObjectsException {
        int pass = session.getState().getCount();
        SparseArray skippedRecords = session.getState().getObjects();
        SyncLogger.getInstance().logInfo(logTag, "Records skipped in run " + pass + ": " + skippedRecords.size());

        if (skippedRecords.size() > 0) {
            if (pass > 10) {
                throw new OfflineObjectsException(
                        2469,
                        "OfflineObjectsError",
                        String.format("%s: %s",
                                "Unable to build hierarchical upload payload " +
                                        "for the given set of records even after maximum iterations",
                                "10 passes"));
            }

            SyncLogger.getInstance().logInfo(logTag, "Starting pass : " + pass);
            session.getState().setCount(++pass);
        }
    }

    private JSONArray buildRecordsJson() throws OfflineObjectsException {
        JSONArray jsonArray = new JSONArray();

        SyncLogger.getInstance().logDebug("[HierarchicalUploadPerformance]",
                "Started building the records json to upload for the object service: "
                        + objectDefinition.getFullyQualifiedName());

        long startTime = System.currentTimeMillis();
        SyncLogger.getInstance().logTrace(logTag,"Starting to build hierarchical upload. Start time: "+startTime);

        LinkedHashMap<String, Namespace> namespaceList =
                ObjectSetupHelper.getNamespaceMetadata(objectDefinition);

        //create payload builder
        final PayloadBuilder payloadBuilder = new PayloadBuilder(session);

        //create record collector
        final RecordCollector recordCollector = new RecordCollector(session);


        if (namespaceList != null)
            for (Map.Entry<String, Namespace> namespaceEntry : namespaceList.entrySet()) {
                String key = namespaceEntry.getKey();
                String namespace = ObjectSetupHelper.isUnnamed(key) ? "" : key;
                Namespace tempNameSpace = namespaceEntry.getValue();
                SyncLogger.getInstance().logDebug(logTag, "Started building the upload payload for the namespace: "
                        + namespace);
                buildNamespacePayload(tempNameSpace, namespace, payloadBuilder, recordCollector,
                        jsonArray);

            }
        else
            throw new OfflineObjectsException(2334,
                    "OfflineObjectsError", "Namespace metadata not found for the given offline object");


        // The reported count adds the builder's records to the collector's records.
        int processedRecord = payloadBuilder.getRecordCount() + recordCollector.getProcessedCount();
        ProgressReporter.reportRecordCount(store, processedRecord);

        long endTime = System.currentTimeMillis();
        SyncLogger.getInstance().logTrace("[HierarchicalUploadPerformance]","Finished building hierarchical upload. End time: "+endTime+" ms");
        SyncLogger.getInstance().logTrace("[HierarchicalUploadPerformance]","Total time to build hierarchical upload : "+(endTime-startTime)+" ms");

        return jsonArray;

    }


    @Override
    public JSONObject toJson() throws OfflineObjectsException {
        JSONObject payloadJson = new JSONObject();
        UploadRequestMetadata uploadRequestMetadata = new UploadRequestMetadata();

        try {
            payloadJson.put("checksum",
                    uploadRequestMetadata.getChecksum());
            payloadJson.put("sessionID",
                    uploadRequestMetadata.getSessionId());
            payloadJson.put("hasMoreRecords",
                    uploadRequestMetadata.hasMoreRecords() ? "true" : "false");
            payloadJson.put("abortonError",
                    uploadRequestMetadata.isAbortOnError() ? "true" : "false");

            payloadJson.put("_metadata",
                    SyncResponseUtils.statsToJson(uploadRequestMetadata));

            // Records are built last, after all header fields are in place. A JSONException from
            // any put ends in 2470.
            payloadJson.put("records", buildRecordsJson());

        } catch (JSONException e) {
            SyncLogger.getInstance().logInfo(logTag,"Exception in while trying to retrive attributes from uploadRequestMetadata: " + Arrays.toString(e.getStackTrace()));
            throw new OfflineObjectsException(2470,
                    "OfflineObjectsError", (String.format("%s: %s",
                    "An error occurred while parsing json",
                    e.getMessage())), e);
        }
        return payloadJson;
    }

    @Override
    public boolean hasRecords() throws OfflineObjectsException {
        LinkedHashMap<String, Namespace> namespaceList =
                ObjectSetupHelper.getNamespaceMetadata(objectDefinition);

        if (namespaceList != null)
            for (Map.Entry<String, Namespace> namespaceEntry : namespaceList.entrySet()) {
                String namespace = namespaceEntry.getKey();
                Namespace tempNameSpace = namespaceEntry.getValue();
                SyncLogger.getInstance().logDebug(logTag, "Started building the upload payload "
                        + "for the namespace: "
                        + namespace);
                if (checkHasRecords(tempNameSpace))
                    return true;
            }
        else
            throw new OfflineObjectsException(2334,
                    "OfflineObjectsError", "Namespace metadata not found for the given offline object");


        return false;
    }

    private boolean checkHasRecords(Namespace namespace) throws OfflineObjectsException {
        for (Map.Entry<String, ObjectMetadata> objectMetadataEntry :
                namespace.getObjects().entrySet()) {
            String historyTableName = SqlQueries.getHistoryTableName(objectMetadataEntry.getValue(),
                    TableType.History);
            // A null second argument is passed, so the count is taken without a filter from this
            // code.
            int recordCount = KSSyncDatabaseHelper.getRecordCount(historyTableName, null);
            if (recordCount > 0)
                return true;
        }
        return false;
    }
}
