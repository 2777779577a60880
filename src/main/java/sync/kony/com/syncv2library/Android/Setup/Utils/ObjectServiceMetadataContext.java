/*
 * Holds one object service's server description (name, version, metadata URL and URL) together
 * with the metadata JSON, delta context and version stored on the device. The constructor
 * immediately selects this service's row from the metadata table, so the meta tables must already
 * exist, and a failed select aborts construction. isDeltaContextChanged compares a server
 * timestamp against the stored delta context, and MetadataUtils reads the name, JSON and version
 * from this object when persisting schema.
 */
package sync.kony.com.syncv2library.Android.Setup.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class ObjectServiceMetadataContext {
    private static final String TAG = ObjectServiceMetadataContext.class.getName();
    private String name;
    private String objectServiceVersion;
    /**
     * Version read back from the device database, kept apart from objectServiceVersion, which
     * comes from the server map.
     */
    private String offlineObjectServiceVersion;
    private String metadataURL;
    private String url;

    private String metadataJSONString;
    private String deltaContext;

    /**
     * The map keys are "version", "metadata_url" and "url"; a missing key leaves that field null.
     */
    public ObjectServiceMetadataContext(String name, Map<String, String> objectServiceContext) throws OfflineObjectsException {
        this.name = name;
        this.objectServiceVersion = objectServiceContext.get("version");
        this.metadataURL = objectServiceContext.get("metadata_url");
        this.url = objectServiceContext.get("url");

        setMetadataJSONAndDeltaContextIfMetadataTableExists();
    }

    public String getMetadataJSONString() {
        return metadataJSONString;
    }

    public String getName() {
        return name;
    }

    public String getObjectServiceVersion() {
        return objectServiceVersion;
    }

    public String getMetadataURLString() {
        return metadataURL;
    }

    /**
     * True only when a non-empty delta context was loaded from an existing row.
     */
    public Boolean doesMetadataTableContainObjectService() {
        return !CommonUtils.isNullOrEmptyString(deltaContext);
    }

    public String getDelatContext() {
        return deltaContext;
    }

    public String getOfflineObjectServiceVersion() {
        return offlineObjectServiceVersion;
    }

    public void setMetadataJSONString(String metadataJSONString) {
        this.metadataJSONString = metadataJSONString;
    }

    /**
     * A null or empty timestamp throws code 2341. When nothing is stored, the stored value is
     * null, so any non-empty timestamp counts as changed.
     */
    public Boolean isDeltaContextChanged(String updatedDeltaContext) throws OfflineObjectsException {
        if (CommonUtils.isNullOrEmptyString(updatedDeltaContext)) {
            throw new OfflineObjectsException(2341, "OfflineObjectsError", String.format("%s: %s", "Metadata JSON from server does not contain TIMESTAMP key", "Given DELTA CONTEXT IS EMPTY"));
        } else {
            return !updatedDeltaContext.equals(deltaContext);
        }
    }

    /**
     * Only the first row is used. A null column leaves its field unchanged, and non-null values
     * are turned into strings with String.valueOf.
     */
    private void setMetadataJSONAndDeltaContextIfMetadataTableExists() throws OfflineObjectsException {
        List<HashMap<String, Object>> results = getMetadataJSONAndDeltaContextFromMetadataTable();
        if (results != null && results.size() > 0) {
            HashMap<String, Object> record = results.get(0);

            if (record.get("metadataJSON") != null) {
                metadataJSONString = String.valueOf(record.get("metadataJSON"));
                SyncLogger.getSharedInstance().logDebug(TAG, "Retrieved metadataJSON:" + metadataJSONString + " from client DB.");
            }
            if (record.get("deltaContext") != null) {
                deltaContext = String.valueOf(record.get("deltaContext"));
                SyncLogger.getSharedInstance().logDebug(TAG, "Retrieved deltaContext: " + deltaContext + " from client DB.");
            }

            if (record.get("version") != null) {
                offlineObjectServiceVersion = String.valueOf(record.get("version"));
                SyncLogger.getSharedInstance().logDebug(TAG, "Retrieved version: " + offlineObjectServiceVersion + " from client DB.");
            }
        }
    }

    private List<HashMap<String, Object>> getMetadataJSONAndDeltaContextFromMetadataTable() throws OfflineObjectsException {
        String queryString = SQLQueryCreator.getSQLSelectQueryForMetadataJSONAndDeltaContextFromMetadataTable(name);
        return KSSyncDatabaseHelper.executeSelectQuery(queryString);
    }

    /**
     * Lets a caller replace the server version before persisting, since MetadataUtils stores
     * whatever this field holds.
     */
    public void setObjectServiceVersion(String objectServiceVersion) {
        this.objectServiceVersion = objectServiceVersion;
    }
}
