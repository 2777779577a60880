/*
 * Forwards sync progress events to a SyncProgressCallback.
 */
package sync.kony.com.syncv2library.core.progress;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.core.contract.callback.SyncProgressListener;

/**
 * Adapts a {@link SyncProgressCallback} to the {@link SyncProgressListener} interface.
 */
public class ProgressCallbackAdapter implements SyncProgressListener {

	private final SyncProgressCallback callback;

	public ProgressCallbackAdapter(SyncProgressCallback callback) {
		this.callback = callback;
	}

	/**
	 * Only progressData reaches the wrapped callback; action and progressInfo are dropped. With a
	 * null callback, every event is ignored.
	 */
	@Override public void onSyncProgress(SyncAction action, SyncProgressInfo progressInfo, HashMap<String, Object> progressData) {
		SyncProgressCallback localCallback = callback;
		if (localCallback != null) {
			localCallback.onProgress(progressData);
		}
	}
}
