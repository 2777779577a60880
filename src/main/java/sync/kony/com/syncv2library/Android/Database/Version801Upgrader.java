/*
 * Renames every table whose name starts with kony_unnamed by removing the "kony_unnamed." prefix.
 * It also rewrites the matching objectname values in [konysyncOBJECTDELTACONTEXT], and the renames
 * and that update run as a single transaction.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.operation.SqlQueries;

class Version801Upgrader {
    private static final String LOG_TAG = "sync.kony.com.syncv2library.Android.Database.b";
    
    static void run801Upgrade() throws OfflineObjectsException {
        SyncLogger.getInstance().logInfo(LOG_TAG, "perform 801 database related version changes");
        
        try {
            List<String> tables = KSSyncDatabaseHelper.getAllTableNames();
            List<String> oldTableNames = new ArrayList<String>(32);
            List<String> newTableNames = new ArrayList<String>(32);
            // oldTableNames and newTableNames are filled in step, so index i of each list names
            // the same table before and after the rename; for example, kony_unnamed.Customer
            // becomes Customer.
            for (String tablename : tables) {
                if(tablename.startsWith("kony_unnamed")) {
                    oldTableNames.add(tablename);
                    newTableNames.add(tablename.replace("kony_unnamed.", ""));
                }
            }
            
            // With no prefixed tables there is nothing to rename, so the upgrade ends without
            // touching the database.
            if(newTableNames.size()==0) {
                SyncLogger.getInstance().logDebug(LOG_TAG, "No tables found pending schema update");
                return;
            }
            List<String> alterTableQueries = SqlQueries.buildRenameTableQueries(oldTableNames, newTableNames);
            String updateQuery = SqlQueries.updateMultipleRowsQuery("[konysyncOBJECTDELTACONTEXT]", "objectname", oldTableNames, newTableNames);
            SyncLogger.getInstance().logDebug(LOG_TAG, "update query on metatable [konysyncOBJECTDELTACONTEXT] is " + updateQuery);
            if(alterTableQueries.size()==0 && SyncUtils.isBlank(updateQuery)) {
                SyncLogger.getInstance().logTrace(LOG_TAG, "alterTableQueries " + alterTableQueries + 
                        " and updateQuery " + updateQuery + " are empty");
                return;
            }
            // The objectname update is appended after the rename queries, so it runs last in the
            // same transaction.
            if(!SyncUtils.isBlank(updateQuery)) {
                alterTableQueries.add(updateQuery);
            }
            KSSyncDatabaseHelper.executeQueriesAsTransaction2(alterTableQueries);
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logWarning(LOG_TAG, "exception while performing 801 upgrade version changes " + e);
            throw new OfflineObjectsException(2009, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        } catch (RuntimeException e) {
            // Runtime failures are wrapped in the same 2009 error as database failures, so callers
            // only ever see OfflineObjectsException.
            SyncLogger.getInstance().logWarning(LOG_TAG, "exception while performing 801 upgrade version changes " + e);
            throw new OfflineObjectsException(2009, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        }
        
    }

}
