package sync.kony.com.syncv2library.Android.Constants;

/**
 * Versions of the sync database schema; the version number stored in [konysyncPROPERTIES] is the
 * position in this list.
 */
public enum DatabaseSchemaVersion {
    Version_None, Version_Default, Version_2, Version_3, Version_4;

    public int getVersionNumber() {
        return ordinal();
    }

    public static DatabaseSchemaVersion getLatestVersion() {
        return Version_4;
    }
}
