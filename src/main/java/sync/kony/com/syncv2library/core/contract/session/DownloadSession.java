/*
 * Adds the download half of sync to BaseSyncObject. It builds a request map from a request
 * context, and it parses the server's response string into a map, taking a BatchStats instance
 * along.
 */
package sync.kony.com.syncv2library.core.contract.session;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.contract.base.BaseSyncObject;
import sync.kony.com.syncv2library.stats.BatchStats;

public interface DownloadSession extends BaseSyncObject
{
    HashMap<String, Object> createDownloadRequest(Map<String, Object> downloadRequestContext) throws OfflineObjectsException;
    HashMap<String, Object> parseDownloadResponse(String responseData, BatchStats batchStats) throws OfflineObjectsException;
}
