/*
 * Holds the metadata for one whole download batch, filled key by key through setValueForKey and
 * read through the IDownloadResponseMetadata getters. Keys are matched exactly, and a null value
 * or an unknown key leaves every field as it was. The "metadata" key copies the record, updated
 * and deleted counts from a MetadataInDownloadResponse and zeroes the other counts. Metadata for
 * each object is kept in a map keyed by object name, filled by setDownloadResponseMetadata and
 * read by downloadResponseMetadataFor.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncConflictResolutionPolicy;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IDownloadResponseMetadata;

/**
 * <p> The DownloadResponseMetadata can be used to extract download metadata information from the download response.</p>
 *
 */
public class DownloadResponseMetadata extends IDownloadResponseMetadata {

    //hasMoreRecords: <true/false>, deltaContext: <SyncContext>, metadata: <...>, httpStatusCode: <Integer>,opstatus: <Integer>
    private  boolean hasMoreRecords;
    /**
     * batchID and nextBatchID change only through their private setters, so no method shown here
     * assigns them.
     */
    private  String batchID;
    private  String nextBatchID;
    private  int totalRecords;
    private  int recordCount;
    private  int createdRecords;
    private  int updatedRecords;
    private  int partialUpdatedRecords;
    private  int deletedRecords;
    private  SyncContext syncContext;
    private  int httpStatusCode;
    private  int opStatus;
    private SyncConflictResolutionPolicy conflictPolicy;

    /**
     * One entry per object name; putting the same name again replaces the earlier entry.
     */
    private final Map<String,KSObjectDownloadResponseMetadata> objectLevelDownloadResponseMetadata = new HashMap<>(32);

    /**
     * The early return on null means a later null cannot clear a value that was already set, and
     * keys outside the switch are ignored.
     */
    public void setValueForKey(String key, Object value) {

        if (value == null) {
            return;
        }

        switch (key) {
            case "hasMoreRecords":
                // Boolean.valueOf gives true only for "true" in any letter case, so "TRUE" gives
                // true while "yes" or "1" gives false.
                hasMoreRecords  = Boolean.valueOf(value.toString());
                break;
            case "deltaContext":
                // A value that is not a SyncContext throws ClassCastException here.
                syncContext  = (SyncContext) value;
                break;
            case "httpStatusCode":
                // The value is parsed from its string form, so Integer 200 gives "200" and then
                // 200, while a Double 200.0 gives "200.0" and throws NumberFormatException.
                this.httpStatusCode = Integer.parseInt(value.toString());
                break;
            case "opstatus":
                this.opStatus = Integer.parseInt(value.toString());
                break;
            case "metadata":
                // Only a MetadataInDownloadResponse is accepted here; a JSONObject throws
                // ClassCastException, whereas KSObjectDownloadResponseMetadata accepts both types.
                MetadataInDownloadResponse metadata = (MetadataInDownloadResponse) value;
                // Total, created and partially updated counts are not available in the response metadata.
                this.totalRecords = 0;
                this.recordCount = metadata.getRecordCount();
                this.createdRecords = 0;
                this.updatedRecords = metadata.getUpdatedRecords();
                this.partialUpdatedRecords = 0;
                this.deletedRecords = metadata.getDeletedRecords();
                break;
        }
    }

    @Override
    public boolean getHasMoreRecords() {
        return hasMoreRecords;
    }

    public void setHasMoreRecords(boolean hasMoreRecords) {
        this.hasMoreRecords = hasMoreRecords;
    }

    @Override
    public String getBatchID() {
        return batchID;
    }

    private void setBatchID(String batchID) {
        this.batchID = batchID;
    }

    private void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    private void setOpStatus(int opstatus) {
        this.opStatus = opstatus;
    }

    @Override
    public String getNextBatchID() {
        return nextBatchID;
    }

    private void setNextBatchID(String nextBatchID) {
        this.nextBatchID = nextBatchID;
    }

    @Override
    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    @Override
    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    @Override
    public int getCreatedRecords() {
        return createdRecords;
    }

    public void setCreatedRecords(int createdRecords) {
        this.createdRecords = createdRecords;
    }

    @Override
    public int getUpdatedRecords() {
        return updatedRecords;
    }

    public void setUpdatedRecords(int updatedRecords) {
        this.updatedRecords = updatedRecords;
    }

    @Override
    public int getPartialUpdatedRecords() {
        return partialUpdatedRecords;
    }

    public void setPartialUpdatedRecords(int partialUpdatedRecords) {
        this.partialUpdatedRecords = partialUpdatedRecords;
    }

    @Override
    public int getDeletedRecords() {
        return deletedRecords;
    }

    public void setDeletedRecords(int deletedRecords) {
        this.deletedRecords = deletedRecords;
    }

    @Override
    public SyncContext getSyncContext() {
        return syncContext;
    }

    public void setSyncContext(SyncContext syncContext) {
        this.syncContext = syncContext;
    }

    @Override
    public SyncConflictResolutionPolicy getConflictPolicy() {
        // conflictPolicy has only a private setter, so it stays null unless that setter runs.
        return conflictPolicy;
    }

    private void setConflictPolicy(SyncConflictResolutionPolicy conflictPolicy) {
        this.conflictPolicy = conflictPolicy;
    }

    public void setDownloadResponseMetadata(KSObjectDownloadResponseMetadata objectDownloadResponseMetadata,
                                            String objectName) {
        // A null object name can be stored, but downloadResponseMetadataFor never looks up null,
        // so that entry cannot be read back.
        this.objectLevelDownloadResponseMetadata.put(objectName,objectDownloadResponseMetadata);
    }

    /**
     * Returns null both for a null name and for a name that was never stored.
     */
    public KSObjectDownloadResponseMetadata downloadResponseMetadataFor(String objectName) {
        KSObjectDownloadResponseMetadata responseForOneObject = null;
        if(objectName != null) {
            responseForOneObject = this.objectLevelDownloadResponseMetadata.get(objectName);
        }
        return responseForOneObject;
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
        // Fixed at 0 and "" whatever opStatus and httpStatusCode hold, so callers must inspect
        // those two values to detect a failure.
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return "";
    }
}
