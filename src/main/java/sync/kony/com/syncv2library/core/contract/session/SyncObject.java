package sync.kony.com.syncv2library.core.contract.session;

import java.util.ArrayList;
import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.core.contract.callback.SyncProgressListener;

/**
 * Defines the interface supported by every type of object that can initiate sync.
 */
public interface SyncObject extends UploadSession, DownloadSession, PersistenceSession
{
	/**
	 * Returns true if sync is currently permitted for this object.
	 *
	 * @return True if sync is currently permitted for this object.
	 */
	boolean isSyncPermittedNow();

	/**
	 * Subscribes for sync progress events.
	 *
	 * @param callback The callback object that will receive sync progress events.
	 */
	void subscribeForSyncProgressEvents(SyncProgressListener callback);

	/**
	 * Returns true if there are any listener for sync progress events, false otherwise.
	 *
	 * @return True if there are any listener for sync progress events, false otherwise.
	 */
	boolean areThereAnyListenersForSyncProgressEvents();

	/**
	 * Publishes a progress event raised by the given object. Callers can check
	 * areThereAnyListenersForSyncProgressEvents first and skip building progressData that no
	 * listener would receive.
	 */
	void syncProgressEventNotification(SyncObject object, SyncAction action, SyncProgressInfo progressInfo, HashMap<String, Object> progressData);

	/**
	 * Returns the names of the objects covered by this sync object.
	 */
	public ArrayList<String> getObjectNames();
}
