package sync.kony.com.syncv2library.Android.Constants;

/**
 * Where a sync phase stands when a progress event is raised.
 */
public enum SyncProgressInfo {
    Started, InProgress, Ended
}
