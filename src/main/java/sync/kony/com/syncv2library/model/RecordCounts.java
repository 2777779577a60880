/*
 * Gson model of the _metadata record counts for a download reply.
 */
package sync.kony.com.syncv2library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecordCounts {

    @SerializedName("recordCount")
    @Expose
    private Integer recordCount = 0;
    @SerializedName("updatedRecords")
    @Expose
    private Integer updatedRecords = recordCount;
    @SerializedName("deletedRecords")
    @Expose
    private Integer deletedRecords = updatedRecords;

    public Integer getDeletedRecords() {
        return deletedRecords;
    }

    public Integer getRecordCount() {
        return recordCount;
    }

    public Integer getUpdatedRecords() {
        return updatedRecords;
    }

}
