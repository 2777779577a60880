package sync.kony.com.syncv2library.model;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.core.contract.descriptor.DownloadResult;

/**
 * Download response state: the more-records flag, the delta context and error entries by ID.
 */
public class SyncResponse extends DownloadResult {

    /**
     * Keyed by unique ID, so a second entry for the same ID replaces the first.
     */
    private final Map<String, ErrorInfo> entries;

    private DeltaContext deltaContext;

    private boolean moreRecords;


    public SyncResponse() {
        super();
        // Initial capacity of 32 buckets before the map resizes.
        entries = new HashMap<>(32);
    }

    /**
     * Keeps last error entry for an reference ID.
     *
     * @param errorInfo reference to an ErrorEntry instance.
     * @param uId       unique ID of an error entry.
     */
    public void addEntry(final ErrorInfo errorInfo, final String uId) {
        entries.put(uId, errorInfo);
    }

    public void setProperty(String key, Object value) {
        // A null value leaves the current state unchanged for every key, including hasMoreRecords.
        if (value == null) return;

        switch (key) {
            case "hasMoreRecords":
                // Any text other than "true" (case-insensitive) gives false.
                moreRecords = Boolean.valueOf(value.toString());
                break;

            case "deltaContext":
                // Throws ClassCastException if the value is not a DeltaContext.
                deltaContext = (DeltaContext) value;
                break;

            case "metadata":
                // The counts are read into locals only; nothing is stored on this response.
                RecordCounts metaData = (RecordCounts)value;
                int recCount = metaData.getRecordCount();
                int updCount = metaData.getUpdatedRecords();
                int delCount = metaData.getDeletedRecords();
                break;

            case "httpStatusCode":
            case "opstatus":
                // Throws NumberFormatException for non-integer text; the parsed code is not kept.
                int statusCode = Integer.parseInt(value.toString());
                break;
        }
    }

    // Accessors

    public boolean isMoreRecords() {
        return moreRecords;
    }

    public DeltaContext getDeltaContext() {
        return deltaContext;
    }

    @Override
    public String getErrorMessage() {
        // Always empty; error details live in the entries map, not here.
        return "";
    }

    @Override
    public int getErrorCode() {
        return 0;
    }
}
