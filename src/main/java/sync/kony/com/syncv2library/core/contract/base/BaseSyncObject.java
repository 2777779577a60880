/*
 * Common contract for syncable objects: sync level, service name, version, endpoint URL, fully
 * qualified name and a hook to prepare for a session.
 */
package sync.kony.com.syncv2library.core.contract.base;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public interface BaseSyncObject
{
    SyncLevel getSyncLevel();
    String getObjectServiceName();
    String version() throws OfflineObjectsException;
    void prepareForSession();
    String getEndPointURLString() throws OfflineObjectsException;
    String getFullyQualifiedName();
}
