/*
 * Brings the local sync database schema up to the latest version. upgradeSchemaIfNeeded reads the
 * stored version from the dbschemaversion row of [konysyncPROPERTIES], which
 * getCurrentSchemaVersion creates if it is missing. It then runs each upgrader from that version
 * onward in order and writes the new version number back through saveSchemaVersion.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;

import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.operation.SqlQueries;

public class DatabaseUpgradeManager {
    private final static String LOG_TAG = "sync.kony.com.syncv2library.Android.Database.e";
    
    /**
     * Returns Version_Default both when the properties table had to be created and when it has no
     * dbschemaversion row, so a database with no recorded version is upgraded from the first step.
     */
    private static DatabaseSchemaVersion getCurrentSchemaVersion() throws OfflineObjectsException {
        
        SyncLogger.getInstance().logDebug(LOG_TAG, "getting database schema version");
        DatabaseSchemaVersion dbSchemaVersion;
        
        SyncLogger.getInstance().logDebug(LOG_TAG, "checking for existence of [konysyncPROPERTIES] table");
        boolean status = KSSyncDatabaseHelper.checkIfTableExists("[konysyncPROPERTIES]");
        
        if(status == true) {
            SyncLogger.getInstance().logDebug(LOG_TAG, "[konysyncPROPERTIES] table already exists");
            
            String key = "dbschemaversion";
            String query = "SELECT * FROM [konysyncPROPERTIES] where key = ? ;";
            String[] values = {key};
            KNYSelectPreparedStatement preparedStatement = new KNYSelectPreparedStatement(query, values);
            
            List<HashMap<String, Object>> result = KSSyncDatabaseHelper.executeSelectStatement(preparedStatement);
            if(result.size() == 0) {
                SyncLogger.getInstance().logInfo(LOG_TAG, "no records to fetch from [konysyncPROPERTIES]");
                return DatabaseSchemaVersion.Version_Default;
            } else {
                HashMap<String, Object> resultRow = result.get(0);
                
                try {
                    // The stored text is parsed as an int and used as a position in the enum's
                    // declaration order, so "2" picks the third constant; a non-numeric or null
                    // value, or a position out of range, throws a RuntimeException that becomes
                    // error 2010.
                    int versionNumber = Integer.parseInt(resultRow.get("value").toString());
                    DatabaseSchemaVersion[] versions = DatabaseSchemaVersion.values();
                    dbSchemaVersion = versions[versionNumber];
                } catch (RuntimeException ex) {
                    SyncLogger.getInstance().logError("DatabaseUpgradeManager", "database schema upgrade failed");
                    throw new OfflineObjectsException(2010, "OfflineObjectsError",
                            String.format("%s: %s", "Invalid database schema version found, cannot upgrade the database schema", ex.getMessage()), ex);
                }
                
            }
        } else {
            SyncLogger.getInstance().logInfo(LOG_TAG, "[konysyncPROPERTIES] table doesn't exist, so creating");
            dbSchemaVersion = DatabaseSchemaVersion.Version_Default;
            String query = "CREATE TABLE IF NOT EXISTS [konysyncPROPERTIES] ( key TEXT PRIMARY KEY, value TEXT  ) ";
            KSSyncDatabaseHelper.executeQuery2(query);
            
        }
        
        SyncLogger.getInstance().logInfo(LOG_TAG, "returning dbschemaversion value as " + dbSchemaVersion);
        
        return dbSchemaVersion;
    }
    
    private static void saveSchemaVersion(int versionNumber) throws OfflineObjectsException {
        SyncLogger.getInstance().logInfo(LOG_TAG, "updating database schema upgrade version into [konysyncPROPERTIES] table");
        String insertQuery = SqlQueries.insertSchemaVersionQuery(versionNumber);
        SyncLogger.getInstance().logDebug(LOG_TAG, "dataabse schema version update query is " + insertQuery);
        KSSyncDatabaseHelper.executeQuery2(insertQuery);
    }

    public static void upgradeSchemaIfNeeded() throws OfflineObjectsException {
        
        DatabaseSchemaVersion currentVersion = getCurrentSchemaVersion();
        
        // Version_None and the latest version both stop here, without running any upgrader or
        // writing a version.
        if(currentVersion == DatabaseSchemaVersion.Version_None || currentVersion == DatabaseSchemaVersion.getLatestVersion()) {
            SyncLogger.getInstance().logInfo(LOG_TAG, "database schema upgrade is not required");
            return;
        }
        
        SyncLogger.getInstance().logInfo(LOG_TAG, "database schema upgrade is required");
        int schemaVersionToSaveToDatabase = 0;
        
        try {
            // cases fall through so that every later upgrade step is applied as well
            switch (currentVersion) {
                case Version_Default:
                    Version801Upgrader.run801Upgrade();
                    schemaVersionToSaveToDatabase = DatabaseSchemaVersion.Version_Default.getVersionNumber();
                case Version_2:
                    Version802Upgrader.run802Upgrade(currentVersion);
                    schemaVersionToSaveToDatabase = DatabaseSchemaVersion.Version_2.getVersionNumber();
                case Version_3:
                case Version_4:
                    Version804Upgrader.run804Upgrade();
                    schemaVersionToSaveToDatabase = DatabaseSchemaVersion.getLatestVersion().getVersionNumber();
                    break;
                default:
                    break;
            }

        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(LOG_TAG, "exception occured while upgarding the db " + e);
            // A failure from any upgrader is rethrown as error 2009, with the upgrader's message
            // appended.
            throw new OfflineObjectsException(2009, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        }
        
        finally {
            // Zero means no step finished, so nothing is saved; when a later step fails, the
            // number from the last step that completed is saved.
            if(schemaVersionToSaveToDatabase != 0) {
                //update database version number to the one saved earlier
                saveSchemaVersion(schemaVersionToSaveToDatabase);
                SyncLogger.getInstance().logInfo("DatabaseUpgradeManager", "Upgrade Successful");
            }
        }
        
    }
    
}
