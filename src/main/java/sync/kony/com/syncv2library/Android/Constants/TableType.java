package sync.kony.com.syncv2library.Android.Constants;

/**
 * The tables kept for an object: its records, their values before local changes, and the history
 * of local changes waiting for upload.
 */
public enum TableType {
    Main, Original, History
}
