package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

/**
 * Callback for the progress events of a sync operation.
 */
public interface SyncProgressCallback {
	/**
	 * on a progress event of the sync
	 * @param progress the details of the event
	 */
	void onProgress(HashMap<String, Object> progress);
}
