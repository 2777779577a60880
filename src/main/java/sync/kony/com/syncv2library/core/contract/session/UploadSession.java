/*
 * Adds the upload half of sync to BaseSyncObject. It selects the SDKObjects to upload, builds a
 * request map, parses the response string into a map, and takes a notification carrying the
 * objects being uploaded. Selecting objects and building the request both take a BatchStats and a
 * SyncBatchContext, so they work on the same throttled batch.
 */
package sync.kony.com.syncv2library.core.contract.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.contract.base.BaseSyncObject;
import sync.kony.com.syncv2library.model.MetadataParser;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.stats.BatchStats;

public interface UploadSession extends BaseSyncObject
{
    ArrayList<SDKObject> objectsToUpload(BatchStats batchStats, SyncBatchContext throttledBatchContext) throws OfflineObjectsException;
    HashMap<String, Object> createUploadRequest(BatchStats batchStats, SyncBatchContext throttledBatchContext, Map<String, Object> requestContext) throws OfflineObjectsException;
    HashMap<String, Object> parseUploadResponse(String responseData) throws OfflineObjectsException;
    void onObjectsUpload(List<SDKObject> objectsBeingUploaded, MetadataParser metadataParser);
}
