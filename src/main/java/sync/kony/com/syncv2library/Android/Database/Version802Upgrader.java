/*
 * Adds a version TEXT column to [konysyncMETADATA]. For a database at Version_2 it also drops and
 * recreates an empty [konysyncPROPERTIES] table. All of it runs in one transaction, and nothing
 * runs when the metadata table does not exist.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

public class Version802Upgrader {
    private static final String LOG_TAG = "sync.kony.com.syncv2library.Android.Database.c";
    
    static void run802Upgrade(DatabaseSchemaVersion currentVersion) throws OfflineObjectsException {
        SyncLogger.getInstance().logInfo(LOG_TAG, "perform 802 database related version changes");

        try {
            List<String> alterTableQueries = new ArrayList<String>();
            if (KSSyncDatabaseHelper.checkIfTableExists("[konysyncMETADATA]")) {
                alterTableQueries.add("ALTER TABLE [konysyncMETADATA] ADD COLUMN version TEXT;");
                // Recreating the properties table removes its stored rows, including
                // dbschemaversion; DatabaseUpgradeManager writes the new version once its upgrade
                // steps are done.
                if(currentVersion.equals(DatabaseSchemaVersion.Version_2)) {
                    alterTableQueries.add("DROP TABLE IF EXISTS [konysyncPROPERTIES];");
                    alterTableQueries.add("CREATE TABLE IF NOT EXISTS [konysyncPROPERTIES] ( key TEXT PRIMARY KEY, value TEXT  ) ");
                }
                KSSyncDatabaseHelper.executeQueriesAsTransaction2(alterTableQueries);
            }
            
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logWarning(LOG_TAG, "exception while performing 802 upgrade version changes " + e);
            // Database errors are rethrown unchanged here; DatabaseUpgradeManager wraps them as
            // error 2009.
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().logWarning(LOG_TAG, "exception while performing 802 upgrade version changes " + e);
            throw new OfflineObjectsException(2009, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        }
        
    }
}
