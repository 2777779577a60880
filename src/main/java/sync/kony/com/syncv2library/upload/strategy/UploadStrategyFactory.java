/*
 * Chooses how a sync object's records are packaged for upload: a hierarchical payload when object
 * setup reports a hierarchy for the object, otherwise a flat per-object payload, both built from
 * the same object, batch statistics and batch context.
 */
package sync.kony.com.syncv2library.upload.strategy;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.core.contract.serialization.UploadPayload;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.payload.ObjectUploadPayload;
import sync.kony.com.syncv2library.payload.HierarchicalUploadPayload;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;

/**
 * This is class for selecting upload strategy.
 */
public class UploadStrategyFactory {

    /**
     * Tag passed with the debug message to the shared sync logger.
     */
    private final static String LOG_TAG = "sync.kony.com.syncv2library.a.t.d.a";

    /**
     * Returns a new payload on each call and catches nothing itself, so any
     * OfflineObjectsException reaches the caller.
     */
    public static UploadPayload selectStrategy(SyncObject syncObject, BatchStats batchStats, SyncBatchContext batchContext) throws OfflineObjectsException {
        UploadPayload strategy;
        if (ObjectSetupHelper.hasHierarchy(syncObject)) {
            strategy = new HierarchicalUploadPayload(syncObject, batchStats, batchContext);
        } else {
            // Without a hierarchy in the sync object, records are uploaded flat
            SyncLogger.getInstance().debug(LOG_TAG, "NO Hierarchy found in the sync object: " + syncObject.getFullyQualifiedName() + ". So following flat upload strategy");
            strategy = new ObjectUploadPayload(syncObject, batchStats, batchContext);
        }
        return strategy;
    }

}
