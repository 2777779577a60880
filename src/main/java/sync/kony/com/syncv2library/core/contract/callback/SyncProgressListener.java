package sync.kony.com.syncv2library.core.contract.callback;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;

/**
 * Defines the interface that subscribers of sync events must implement to receive sync progress
 * events.
 */
public interface SyncProgressListener {

    /**
     * Implementations may ignore some arguments; ProgressCallbackAdapter forwards only
     * progressData.
     */
    public void onSyncProgress(SyncAction action, SyncProgressInfo progressInfo, HashMap<String,Object> progressData);
}
