/*
 * Gson model for one entry of the Objects array in a multi-object reply: name, status, error text
 * and code, record counts and raw records.
 */
package sync.kony.com.syncv2library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObjectResult  {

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
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("_metadata")
    @Expose
    private RecordCounts metadata;
    @SerializedName("records")
    @Expose
    private List<Object> records = null;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public RecordCounts getMetadata() {
        return metadata;
    }

    public String getName() {
        return name;
    }

    public Integer getOpstatus() {
        return opstatus;
    }

    public List<Object> getRecords() {
        return records;
    }


}
