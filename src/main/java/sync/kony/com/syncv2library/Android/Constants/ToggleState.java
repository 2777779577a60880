package sync.kony.com.syncv2library.Android.Constants;

/**
 * The value of an on/off option such as getSyncStats.
 */
public enum ToggleState {
    TRUE, FALSE
}
