/*
 * Static helpers around the per-service meta-info row. They read the first matching row, write an
 * update built from a map, and build, without running, the insert for a fresh row. The SQL text
 * comes from SQLQueryCreator and is run through KSSyncDatabaseHelper.
 */
package sync.kony.com.syncv2library.objects.metadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.operation.SQLQueryCreator;

public class MetadataDbHelper {
    private static final String logTag = "sync.kony.com.syncv2library.a.o.f.a";

    public static Map<String, Object> fetchMetadata(String serviceKey) throws OfflineObjectsException {
        List<HashMap<String, Object>> sqlOutput = KSSyncDatabaseHelper.executeSelectQuery2(SQLQueryCreator.selectMetaInfoQuery(serviceKey));
        // An empty result logs a warning and returns null rather than an empty map, so callers
        // must check for null.
        if (sqlOutput.size() > 0) {
            SyncLogger.getInstance().logDebug(logTag, "Successfully fetched the metainfo for the object service : " + serviceKey);
            return sqlOutput.get(0);
        } else {
            SyncLogger.getInstance().logWarning(logTag, "MetaInfo not found for the object service : " + serviceKey);
        }
        return null;
    }

    public static void storeMetadata(String serviceKey, Map<String, Object> metaInfo) throws OfflineObjectsException {
        String updateQuery = SQLQueryCreator.updateMetaInfoQuery(serviceKey, metaInfo);
        KSSyncDatabaseHelper.executeQuery2(updateQuery);
    }


    /**
     * Upload session and replay counters start at 0 and lastgeneratedid starts at -1, and
     * scopename ties the row to the service key. Only the SQL text is returned;
     * ObjectSetupHelper.saveMetadata appends it to its transaction.
     */
    public static String buildInitialMetaInfoSql(final String key) throws OfflineObjectsException {
        Map<String, Object> metaData = new HashMap<>(8);
        metaData.put("uploadsessionno", 0);
        metaData.put("replaysequencenumber", 0);
        metaData.put("lastgeneratedid", -1);
        metaData.put("scopename", key);
        return SQLQueryCreator.insertMetaInfoQuery(metaData);
    }

}
