package sync.kony.com.syncv2library.Android.Database;

/**
 * Enum that defines type of SQL query
 */
public enum QueryType {

    /**
     * Enum value for select type query
     */
    Select
}
