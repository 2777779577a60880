package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * Callback for the result of a sync operation.
 *
 */

public interface SyncCallback {
	/**
	 * on successful processing of request
	 * @param response the processed response.
	 */
	void onSuccess(Object response);
	/**
	 * on failure while processing the request 
	 * @param error the error that occurred
	 */
	void onFailure(Object error);
}
