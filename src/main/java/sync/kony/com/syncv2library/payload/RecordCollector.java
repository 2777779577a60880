/*
 * Reads the pending history rows of one object for the hierarchical upload and turns each into
 * record JSON. The query covers the change types of every operation the object defines except get,
 * plus dontTrackIntermediateUpdates. Rows whose replay sequence number is already flagged in the
 * batch state are left out. A running count of the records returned is kept for progress
 * reporting.
 */
package sync.kony.com.syncv2library.payload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Operations;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.operation.SqlQueries;
import sync.kony.com.syncv2library.constants.RequestVerb;

/* access modifiers should be restricted to package */
class RecordCollector {
    private final String logTag = RecordCollector.class.getName();

    private final SyncBatchContext session;
    /**
     * A running total across every collectRecords call on this instance. It counts only records
     * that were returned, not skipped ones.
     */
    private int processedCount;

    RecordCollector(SyncBatchContext session) {
        processedCount = 0;

        this.session = session;
    }

    public int getProcessedCount() {
        return processedCount;
    }

    JSONArray collectRecords(SDKObject object) throws OfflineObjectsException {
        JSONArray jsonArray = new JSONArray();

        // With no operations defined, only a warning is logged and an empty array is returned.
        Operations operationsMetadata = object.getMetadata().getOperations();
        if (operationsMetadata != null) {
            Set<RequestVerb> operations = operationsMetadata.getTypes();
            List<ActionType> queryParams = new ArrayList<>(32);

            //Add change types of all operations except get
            for (RequestVerb opType : operations) {
                if (opType != RequestVerb.get) {
                    ActionType temp = SyncUtils.parseChangeType(opType);
                    queryParams.add(temp);
                }
            }

            //Add dont track intermediate operations
            queryParams.add(ActionType.dontTrackIntermediateUpdates);

            //build operation depending op types of an object.
            String historySelectQuery = SqlQueries.buildHistoryChangeTypeQuery(object, queryParams, session);

            //create generic objects
            List<DataRecord> dataRecords = KSSyncDatabaseHelper.getRecordsForQuery(historySelectQuery, object);

            for (DataRecord dataRecord : dataRecords) {

                // This number is the key checked against the flags that mergeRecords sets for
                // records already placed in a payload.
                Integer replaySequenceNumber = (Integer) dataRecord.getValue("replaysequencenumber");
                if (session.getState().getFlags().get(replaySequenceNumber)) {
                    SyncLogger.getInstance().logInfo(logTag, "This record was already added in the payload so skipping the processing of such records");
                    continue;
                }
                // The record is tied to its object before it is turned into JSON.
                dataRecord.setSdkObject(object);

                //create json
                JSONObject recordJson = SyncResponseUtils.recordToJson(dataRecord);
                jsonArray.put(recordJson);

            }
        } else {
            SyncLogger.getInstance().logWarning(logTag, "No operations are defined for this object : " + object.getName());
        }
        // Counted after the loop, so skipped rows never add to the total.
        processedCount += jsonArray.length();
        return jsonArray;
    }
}
