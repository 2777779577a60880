/*
 * Writes sync results locally: updates from an upload response and download changes for a
 * DeltaContext, and clears the objects held for persisting.
 */
package sync.kony.com.syncv2library.core.contract.session;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.model.DeltaContext;

public interface PersistenceSession
{
    void persistUpdatesFromUploadResponse() throws OfflineObjectsException;
    void clearObjectsToPersist();
    void persistDownloadChangesWithDeltaContext(DeltaContext deltaContext) throws OfflineObjectsException;
}
