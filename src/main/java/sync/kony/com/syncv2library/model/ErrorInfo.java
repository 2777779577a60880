/*
 * Error entry filled key by key through setProperty, which stores the errmsg value as its message;
 * the error code it reports is always 0.
 */
package sync.kony.com.syncv2library.model;

import org.json.JSONObject;

import sync.kony.com.syncv2library.core.contract.descriptor.ErrorEntry;

public class ErrorInfo implements ErrorEntry {

    private String errorMessage;

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }


    /**
     * Keys matching no case fall through the switch with no effect.
     */
    public void setProperty(String key, Object value) {

        switch (key) {
            case "errmsg":
                // A null value clears the message; any other value is stored as its toString text.
                errorMessage = (value != null) ? value.toString() : null;
                break;

            case "metadata":
                if (value instanceof JSONObject) {
                    JSONObject metaData = (JSONObject) value;
                    int recCount = metaData.optInt("recordCount", 0);
                    int inserted = metaData.optInt("createdRecords", 0);
                    int updated = metaData.optInt("updatedRecords", 0);
                    int partiallyUpdated = metaData.optInt("partialUpdatedRecords", 0);
                    int deleted = metaData.optInt("deletedRecords", 0);
                } else if (value instanceof RecordCounts) {
                    RecordCounts metaData = (RecordCounts)value;
                    int recCount = metaData.getRecordCount();
                    int updated = metaData.getUpdatedRecords();
                    int deleted = metaData.getDeletedRecords();
                }
                break;

            case "httpStatusCode":
            case "opstatus":
                // Parsing goes through toString, so a null value throws NullPointerException and
                // non-numeric text throws NumberFormatException.
                int statusCode = Integer.parseInt(value.toString());
                break;
        }
    }
}
