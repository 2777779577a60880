/*
 * Static helpers for the per-object-service row of the meta info table. They fetch the row, update
 * it, or build its insert statement, with SQL text from SQLQueryCreator run through
 * KSSyncDatabaseHelper.
 */
package sync.kony.com.syncv2library.Android.Setup.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;

public class MetaInfoUtils {
    private final static String TAG = MetaInfoUtils.class.getName();

    /**
     * Returns the first matching row, and null when no row exists, so callers must handle a
     * missing row. Extra rows beyond the first are ignored.
     */
    public static Map<String, Object> getMetaInfoForObjectServiceName(final String objectServiceName) throws OfflineObjectsException {
        List<HashMap<String, Object>> metaInfo = KSSyncDatabaseHelper.executeSelectQuery(SQLQueryCreator.getSelectQueryForMetaInfoTable(objectServiceName));
        if (metaInfo.size() > 0) {
            SyncLogger.getSharedInstance().logDebug(TAG, "Successfully fetched the metainfo for the object service : " + objectServiceName);
            return metaInfo.get(0);
        } else {
            SyncLogger.getSharedInstance().logWarning(TAG, "MetaInfo not found for the object service : " + objectServiceName);
            return null;
        }
    }

    public static void updateMetaInfoForObjectServiceName(final String objectServiceName, Map<String, Object> metaInfo) throws OfflineObjectsException {
        KSSyncDatabaseHelper.executeQuery(SQLQueryCreator.getUpdateQueryForMetaInfoTable(objectServiceName, metaInfo));
    }


    /**
     * Only builds the insert SQL and does not execute it. A new row starts with upload session and
     * replay sequence at 0, last generated id at -1, and the scope name set to the service name.
     */
    public static String getMetaInfoTableInsertQueryForObjectService(final String objectServiceName) throws OfflineObjectsException {
        Map<String, Object> metaInfo = new HashMap<>(8);
        metaInfo.put("uploadsessionno", 0);
        metaInfo.put("replaysequencenumber", 0);
        metaInfo.put("lastgeneratedid", -1);
        metaInfo.put("scopename", objectServiceName);
        return SQLQueryCreator.getInsertQueryForMetaInfoTable(metaInfo);
    }
}
