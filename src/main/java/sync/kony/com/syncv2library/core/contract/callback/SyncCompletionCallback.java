/*
 * Single callback for a finished sync operation, taking a result object and an
 * OfflineObjectsException.
 */
package sync.kony.com.syncv2library.core.contract.callback;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public interface SyncCompletionCallback {
    
	public void onComplete(Object result, OfflineObjectsException error);
}
