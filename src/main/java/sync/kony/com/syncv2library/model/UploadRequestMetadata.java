package sync.kony.com.syncv2library.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request-level fields of an upload payload: checksum, session, echo, the more-records and
 * abort-on-error flags and the record totals. A new instance holds the values of a single,
 * complete upload: no checksum or session, nothing to echo, no more records, no abort.
 */
public class UploadRequestMetadata {

    private final String checksum = "";
    private final String sessionId = "";
    private final List<String> echo = new ArrayList<>();
    private final boolean moreRecords = false;
    private final boolean abortOnError = false;
    private int totalNamespaces;
    private int totalRecords;
    private int totalObjects;
    private int recordCount;

    public String getChecksum() {
        return checksum;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<String> getEcho() {
        return echo;
    }

    public boolean hasMoreRecords() {
        return moreRecords;
    }

    public boolean isAbortOnError() {
        return abortOnError;
    }

    public int getTotalNamespaces() {
        return totalNamespaces;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public int getTotalObjects() {
        return totalObjects;
    }

    public int getRecordCount() {
        return recordCount;
    }
}
