/*
 * Holds one object service's metadata state for a setup run. The requested version and metadata
 * URL come from the caller's context map. The cached metadata JSON, delta context and stored
 * version are read from the client DB's metadata row while the object is being constructed. Setup
 * code compares the stored delta context with the server's timestamp to choose a full or
 * incremental refresh, and may replace the cached JSON before it is saved.
 */
package sync.kony.com.syncv2library.objects.metadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.operation.SQLQueryCreator;

public class MetadataContext {

    private static final String logTag = "sync.kony.com.syncv2library.a.o.f.c";
    /**
     * Timestamp of the last applied metadata, read from the DB. It stays null when there is no row
     * or the column is null.
     */
    private String deltaContext;
    private String metadataJson;
    private String objectServiceName;
    private String storedVersion;
    private String newVersion;
    private String metadataUrl;


    /**
     * A missing "version" or "metadata_url" key leaves that field null. The DB read runs inside
     * the constructor, so any OfflineObjectsException from it propagates to whoever builds this
     * object.
     */
    public MetadataContext(String serviceKey, Map<String, String> context) throws OfflineObjectsException {
        this.objectServiceName = serviceKey;
        this.newVersion = context.get("version");
        this.metadataUrl = context.get("metadata_url");
        String globalLink = context.get("url");

        loadFromDb();
    }

    private List<HashMap<String, Object>> fetchDbRows() throws OfflineObjectsException {
        String query = SQLQueryCreator.selectMetadataQuery(objectServiceName);
        return KSSyncDatabaseHelper.executeSelectQuery2(query);
    }

    private void loadFromDb() throws OfflineObjectsException {
        List<HashMap<String, Object>> dbRows = fetchDbRows();
        // Only the first row is used, and with no rows all three stored fields stay null. Each
        // column is copied only when it is non-null, so String.valueOf never turns a missing value
        // into the text "null".
        if (dbRows != null && dbRows.size() > 0) {
            Map<String, Object> row = dbRows.get(0);
            if (row.get("metadataJSON") != null) {
                metadataJson = String.valueOf(row.get("metadataJSON"));
                SyncLogger.getInstance().logDebug(logTag, "Retrieved metadataJSON:" + metadataJson
                        + " from client DB.");
            }

            if (row.get("deltaContext") != null) {
                deltaContext = String.valueOf(row.get("deltaContext"));
                SyncLogger.getInstance().logDebug(logTag, "Retrieved deltaContext: " + deltaContext
                        + " from client DB.");
            }

            if (row.get("version") != null) {
                storedVersion = String.valueOf(row.get("version"));
                SyncLogger.getInstance().logDebug(logTag, "Retrieved version: " + storedVersion
                        + " from client DB.");
            }
        }
    }

    public Boolean hasDeltaContext() {
        return !SyncUtils.isBlank(deltaContext);
    }

    /**
     * A blank server timestamp throws instead of counting as a change. Otherwise this is a
     * case-sensitive comparison: timestamp "100" against stored "100" gives false, and against a
     * stored null gives true.
     */
    public Boolean isDeltaContextChanged(String timestamp) throws OfflineObjectsException {
        if (SyncUtils.isBlank(timestamp)) {
            throw new OfflineObjectsException(2341, "OfflineObjectsError",
                    String.format("%s: %s", "Metadata JSON from server does not contain TIMESTAMP key", "Given DELTA CONTEXT IS EMPTY"));
        }

        return !timestamp.equals(deltaContext);
    }

    public String getDeltaContext() {
        return deltaContext;
    }


    /**
     * Replaces only the in-memory copy. The JSON reaches the DB when ObjectSetupHelper builds its
     * insert or update from getMetadataJson.
     */
    public void setMetadataJson(String json) {
        this.metadataJson = json;
    }

    public String getMetadataJson() {
        return metadataJson;
    }


    public String getMetadataUrl() {
        return metadataUrl;
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getStoredVersion() {
        return storedVersion;
    }
}
