package sync.kony.com.syncv2library.Android.Constants;

/**
 * Whether a sync runs for one object or for a whole object service.
 */
public enum SyncLevel {
    Object, ObjectService
}
