/*
 * Metadata handler that takes response keys through setProperty and reports an empty error message
 * and error code 0, whatever it was given.
 */
package sync.kony.com.syncv2library.model;

import org.json.JSONObject;

import sync.kony.com.syncv2library.core.contract.descriptor.MetadataHandler;

public class MetadataParser implements MetadataHandler {

    @Override
    public String getErrorMessage() {
        return "";
    }

    @Override
    public int getErrorCode() {
        return 0;
    }


    /**
     * Only the metadata key with a JSONObject value is examined. optString and optInt fall back to
     * their defaults, so absent counts never throw. A null key throws NullPointerException.
     */
    public void setProperty(String key, Object value) {

        if (key.equals("metadata")) {
            if (value instanceof JSONObject) {
                JSONObject metaData = (JSONObject) value;
                String timeStamp = metaData.optString("timestamp", "");
                int processCount = metaData.optInt("processCount", 0);
                int failureCount = metaData.optInt("failureCount", 0);
                int successCount = metaData.optInt("successCount", 0);
                int recordCount = metaData.optInt("recordCount", 0);
            }
        }
    }
}
