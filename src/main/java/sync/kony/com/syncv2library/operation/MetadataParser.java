/*
 * Turns a root metadata JSON string into a NamespaceMetadata object. Blank input is rejected
 * before any parsing is tried, and JSON parse failures are rethrown as OfflineObjectsException, so
 * callers handle a single checked exception type.
 */
package sync.kony.com.syncv2library.operation;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.NamespaceMetadata;
import sync.kony.com.syncv2library.network.SyncUtils;

public class MetadataParser {
    public static NamespaceMetadata parseMetadata(final String rootMetadata) throws OfflineObjectsException {
        // Blank input is logged and gets its own error code, separate from the one used below for
        // malformed JSON.
        if (SyncUtils.isBlank(rootMetadata)) {
            SyncLogger.getInstance().error("MetadataJSONParser", "Metadata JSON is invalid.");
            throw new OfflineObjectsException(2342, "OfflineObjectsError", "Empty root metadata");
        }

        try
        {
            JSONObject metadataObj = SyncUtils.toJsonObject(rootMetadata);
            return new NamespaceMetadata(metadataObj);

        } catch (JSONException e){
        // The JSONException is kept as the cause so the parser's own message is not lost.
        throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata", e);
    }
}
}
