/*
 * Gson model of a multi-object download reply, holding per-object results under the capitalised
 * Objects key plus status fields, a text more-records flag and the delta context.
 */
package sync.kony.com.syncv2library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObjectsResponse  {

    @SerializedName("httpStatusCode")
    @Expose
    private Integer httpStatusCode;
    @SerializedName("opstatus")
    @Expose
    private Integer opstatus;
    @SerializedName("hasMoreRecords")
    @Expose
    private String hasMoreRecords;
    @SerializedName("Objects")
    @Expose
    private List<ObjectResult> objects = null;
    @SerializedName("delta_context")
    @Expose
    private DeltaContext deltaContext;


    public String getHasMoreRecords() {
        return hasMoreRecords;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public List<ObjectResult> getObjects() {
        return objects;
    }

    public Integer getOpstatus() {
        return opstatus;
    }

    public DeltaContext getDeltaContext() {
        return deltaContext;
    }

}
