/*
 * Holds the download metadata for a single object, filled through setValueForKey and read through
 * public getters for the counts and the IBaseResponseMetadata status methods. The "metadata" key
 * accepts either a JSONObject or a MetadataInDownloadResponse; any other type leaves the counts
 * unchanged. The error code is fixed at 0, so failure has to be read from opStatus, httpStatusCode
 * or the error message.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IBaseResponseMetadata;

/**
 * <p> The KSObjectDownloadResponseMetadata can be used to extract download metadata information of a single Object from the download response.</p>
 *
 */
public class KSObjectDownloadResponseMetadata implements IBaseResponseMetadata {
        //errmsg : <String>, metadata: {recordCount: <Integer>,  createdRecords: <Integer>, updatedRecords: <Integer>
        //partialUpdatedRecords: <Integer>, deletedRecords: <Integer>}, httpStatusCode: <Integer>,opstatus: <Integer>

        private String errorMessage;
        /**
         * opStatus and httpStatusCode stay 0 until their keys are set.
         */
        private int opStatus;
        private int httpStatusCode;
        private  int recordCount;
        private  int createdRecords;
        private  int updatedRecords;
        private  int partialUpdatedRecords;
        private  int deletedRecords;

        private void setRecordCount(int recordCount) {
            this.recordCount = recordCount;
        }

        private void setCreatedRecords(int createdRecords) {
            this.createdRecords = createdRecords;
        }

        private void setUpdatedRecords(int updatedRecords) {
            this.updatedRecords = updatedRecords;
        }

        private void setPartialUpdatedRecords(int partialUpdatedRecords) {
            this.partialUpdatedRecords = partialUpdatedRecords;
        }

        private void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public int getDeletedRecords() {
            return deletedRecords;
        }

        private void setDeletedRecords(int deletedRecords) {
            this.deletedRecords = deletedRecords;
        }
        public int getRecordCount() {
            return recordCount;
        }

        public int getCreatedRecords() {
            return createdRecords;
        }

        public int getUpdatedRecords() {
            return updatedRecords;
        }

        public int getPartialUpdatedRecords() {
            return partialUpdatedRecords;
        }

        /**
         * Keys are matched exactly and unknown keys are ignored. Unlike the batch-level class, a
         * null value is not filtered out before the switch.
         */
        public void setValueForKey(String key, Object value) {

            switch (key) {
                case "httpStatusCode":
                    // Parsed from the string form of the value, so "200" gives 200. A null value
                    // throws NullPointerException from toString, and text that is not an integer
                    // throws NumberFormatException.
                    this.httpStatusCode = Integer.parseInt(value.toString());
                    break;
                case "opstatus":
                    this.opStatus = Integer.parseInt(value.toString());
                    break;
                case "errmsg":
                    // Null is stored as null, which clears any earlier message; getErrorMessage
                    // then returns null rather than "".
                    this.errorMessage =  value != null ? value.toString() : null;
                    break;
                case "metadata":
                    // optInt returns 0 for a missing or non-numeric entry, so {"recordCount": 5}
                    // sets recordCount to 5 and the other four counts to 0.
                    if (value instanceof JSONObject) {
                        JSONObject metadata = (JSONObject) value;
                        this.recordCount = metadata.optInt("recordCount", 0);
                        this.createdRecords = metadata.optInt("createdRecords", 0);
                        this.updatedRecords = metadata.optInt("updatedRecords", 0);
                        this.partialUpdatedRecords = metadata.optInt("partialUpdatedRecords", 0);
                        this.deletedRecords = metadata.optInt("deletedRecords", 0);
                    } else if (value instanceof MetadataInDownloadResponse) {
                        MetadataInDownloadResponse metadata = (MetadataInDownloadResponse) value;
                        // Created and partially updated counts are not available in the response metadata.
                        this.recordCount = metadata.getRecordCount();
                        this.createdRecords = 0;
                        this.updatedRecords = metadata.getUpdatedRecords();
                        this.partialUpdatedRecords = 0;
                        this.deletedRecords = metadata.getDeletedRecords();
                    }
                    break;
            }
        }

        private void setHttpStatusCode(int httpStatusCode) {
            this.httpStatusCode = httpStatusCode;
        }

        private void setOpStatus(int opstatus) {
            this.opStatus = opstatus;
        }

        @Override
        public int getOpStatus() {
            return this.opStatus;
        }

        @Override
        public int getHTTPStatusCode() {
            return this.httpStatusCode;
        }

        @Override
        public int getErrorCode() {
            // Always 0, whatever the opstatus or error message.
            return 0;
        }

        @Override
        public String getErrorMessage() {
            // Null when "errmsg" was never set or was set to null.
            return this.errorMessage;
        }

}
