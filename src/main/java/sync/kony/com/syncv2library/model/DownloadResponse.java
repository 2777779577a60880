/*
 * Gson model of a single-object download reply, holding status fields, error text and code, the
 * delta context, a more-records flag kept as text, _metadata record counts and the raw record
 * list.
 */
package sync.kony.com.syncv2library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadResponse {

    /**
     * ObjectDownloader unboxes this into an int, so a reply lacking opstatus makes
     * processDownloadResponse throw NullPointerException.
     */
    @SerializedName("opstatus")
    @Expose
    private Integer opstatus;
    @SerializedName("httpStatusCode")
    @Expose
    private Integer httpStatusCode;
    @SerializedName("errmsg")
    @Expose
    private String errmsg;
    @SerializedName("errcode")
    @Expose
    private String errcode;
    @SerializedName("delta_context")
    @Expose
    private DeltaContext deltaContext;
    @SerializedName("hasMoreRecords")
    @Expose
    private String hasMoreRecords;
    @SerializedName("_metadata")
    @Expose
    private RecordCounts metadata;
    /**
     * Left untyped; ObjectDownloader casts each element to a map of attribute name to value, with
     * nested lists holding child records.
     */
    @SerializedName("records")
    @Expose
    private List<Object> records = null;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getHasMoreRecords() {
        return hasMoreRecords;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public RecordCounts getMetadata() {
        return metadata;
    }

    public Integer getOpstatus() {
        return opstatus;
    }

    public List<Object> getRecords() {
        return records;
    }

    public DeltaContext getDeltaContext() {
        return deltaContext;
    }


}
