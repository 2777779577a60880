package sync.kony.com.syncv2library.Android.Constants;

/**
 * The mode of an object or object service; only offline objects sync.
 */
public enum SyncMode {
    Offline
}
