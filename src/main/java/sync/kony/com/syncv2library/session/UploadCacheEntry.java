/*
 * Holds one pending upload request for a sync object: its name, its sync level as text, the
 * request body, the request id and the request context. An entry is built either from stored
 * column values or from a SyncObject. toMap turns it into a column-keyed map that
 * UploadCacheStatements.buildInsertStatement writes to the table.
 */
package sync.kony.com.syncv2library.session;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;

public class UploadCacheEntry {

    private String objectName;
    private String objectType;
    private String requestBody;
    private String requestId;
    private String requestContext;

    public UploadCacheEntry(String objectName, String objectType, String requestBody, String requestId, String requestContext) {
        this.objectName = objectName;
        this.objectType = objectType;
        this.requestBody = requestBody;
        this.requestId = requestId;
        this.requestContext = requestContext;
    }

    /**
     * Takes the name from the object's fully qualified name and the type from the text form of its
     * sync level.
     */
    public UploadCacheEntry(SyncObject syncObject, String body, String requestId, String requestContext) {
        this.objectName = syncObject.getFullyQualifiedName();
        this.objectType = syncObject.getSyncLevel().toString();
        this.requestBody = body;
        this.requestId = requestId;
        this.requestContext = requestContext;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestContext() {
        return requestContext;
    }

    /**
     * The keys equal the upload cache column names. Each call sets no_of_reattempts to 0 and
     * last_attempted to the current timestamp, because the entry's own fields carry no attempt
     * history.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> uploadCacheEntry = new HashMap<String, Object>() {{
            put("object_name", getObjectName());
            put("object_type", getObjectType());
            put("request_body", getRequestBody());
            put("request_id", getRequestId());
            put("request_context", getRequestContext());
            put("no_of_reattempts", 0);
            put("last_attempted", SyncUtils.currentTimestamp());
        }};
        return uploadCacheEntry;
    }
}
