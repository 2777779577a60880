package sync.kony.com.syncv2library.Android.Constants;

/**
 * The phase of a sync session that a progress event is about.
 */
public enum SyncAction {
    Sync, Upload, Download
}
