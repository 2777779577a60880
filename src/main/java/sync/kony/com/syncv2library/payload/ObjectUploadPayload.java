/*
 * Builds an upload request from the pending records of a sync object. The records come from every
 * SDKObject that the object's objectsToUpload returns, are gathered into one list and are sorted
 * by replay sequence. toJson then hands that list to SyncResponseUtils.buildUploadJson with fresh
 * request metadata.
 */
package sync.kony.com.syncv2library.payload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.model.UploadRequestMetadata;
import sync.kony.com.syncv2library.network.ReplaySequenceComparator;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.core.contract.serialization.UploadPayload;

public class ObjectUploadPayload implements UploadPayload {
    private final String logTag = ObjectUploadPayload.class.getName();
    private final BatchStats store;
    /**
     * Stays null when the constructor gets a null object.
     */
    private List<SDKObject> objects;
    /**
     * Starts as an empty list, so hasRecords and toJson work even when nothing is loaded.
     */
    private List<DataRecord> records = new ArrayList<>();

    public ObjectUploadPayload(SyncObject object,
                               BatchStats batchStats, SyncBatchContext batchContext) throws OfflineObjectsException {
        this.store = batchStats;
        // With a null object, records stays empty and hasRecords returns false.
        if (object != null)
            loadObjects(object, batchContext);

    }

    private void loadObjects(SyncObject object, SyncBatchContext batchContext) throws OfflineObjectsException {
        records = new ArrayList<>(32);
        objects = object.objectsToUpload(store, batchContext);
        SyncLogger.getInstance().logDebug(logTag, "Creating payload to upload OBJECT " + object.getFullyQualifiedName() + " with RECORDS " + records.size());
        for (SDKObject obj : objects) {
            records.addAll(obj.getRecords());
        }

        // An empty list is returned unsorted, so hasRecords then reports false.
        if (records.size() == 0) {
            SyncLogger.getInstance().logDebug(logTag, "No pending changes found to upload in object: " + object.getFullyQualifiedName());
            return;
        }

        // The sorted list replaces the unsorted one, so toJson sends records in replay order.
        records = ReplaySequenceComparator.sortBySequence(records);
    }

    @Override
    public JSONObject toJson() {
        // Built anew on each call, so each JSON carries its own request metadata.
        UploadRequestMetadata uploadRequestMetadata = new UploadRequestMetadata();
        return SyncResponseUtils.buildUploadJson(records, uploadRequestMetadata);
    }

    @Override
    public boolean hasRecords() {
        return records.size() > 0;
    }
}
