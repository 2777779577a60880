/*
 * Adds a batchcontext TEXT column to [konysyncOBJECTDELTACONTEXT] when that table exists and does
 * nothing otherwise; a failure is logged and rethrown unchanged.
 */
package sync.kony.com.syncv2library.Android.Database;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

public class Version804Upgrader {
    private static final String LOG_TAG = "sync.kony.com.syncv2library.Android.Database.d";
    
    static void run804Upgrade() throws OfflineObjectsException {
        SyncLogger.getInstance().logInfo(LOG_TAG, "perform 804 database related version changes");

        boolean status = KSSyncDatabaseHelper.checkIfTableExists("[konysyncOBJECTDELTACONTEXT]");
        // Without the table there is no column to add, so the step returns normally and the caller
        // still records the latest version.
        if(status) {
            try {
                KSSyncDatabaseHelper.executeQuery2("ALTER TABLE [konysyncOBJECTDELTACONTEXT] ADD COLUMN batchcontext TEXT;");
            } catch (OfflineObjectsException e) {
                SyncLogger.getInstance().logWarning(LOG_TAG, "exception while performing 804 upgrade version changes " + e);
                throw e;
            }
        }
        
        
    }
}
