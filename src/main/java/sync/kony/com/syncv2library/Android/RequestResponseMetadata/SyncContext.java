package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Class to provide setters and getters of SyncContext.
 */
public class SyncContext {
    /**
     * These serialized names fix the wire format; renaming them breaks reading stored or server
     * contexts.
     */
    @SerializedName("objs")
    @Expose
    private Map<String, DeltaContext> objs;

    @SerializedName("curobj")
    @Expose
    private String curobj;

    // Flag telling whether the batch context should be preserved; not serialized.
    private transient boolean preserveBatchContext;

    /**
     * This method is used to get the CurrentDownloadObject
     * @return  name of CurrentDownloadObject
     *
     * @related* {@link #setCurrentDownloadObject(String)}
     */
    public String getCurrentDownloadObject() {
        return this.curobj;
    }

    /**
     * This method is used To set the CurrentDownloadObject
     * @param curObj To set CurrentDownloadObject
     *
     * @related* {@link #getCurrentDownloadObject()}
     */
    public void setCurrentDownloadObject(String curObj) {
        this.curobj = curObj;
    }

    /**
     * This method is used to get the Objs
     * @return  Map containing name of the Object,and corresponding DeltaContext
     *
     * @related* {@link #setObjs(Map)}
     */
    public Map<String, DeltaContext> getObjs() {
        // May be null when the context was built without objects.
        return this.objs;
    }

    /**
     * This method is used To set the Objs
     * @param objs To set name of the Object,and corresponding DeltaContext
     *
     * @related* {@link #getObjs()}
     */
    public void setObjs(Map<String, DeltaContext> objs) {
        this.objs = objs;
    }

    /**
     * This method is used to get the BatchContextFlag
     * @return  boolean value of the preserveBatchContext flag
     *
     * @related* {@link #setBatchContextFlag(boolean)}
     */
    public boolean getBatchContextFlag() {
        return preserveBatchContext;
    }

    /**
     * This method is used To set the BatchContextFlag
     * @param preserverBatchFlag boolean value to set the preserveBatchContext flag
     *
     * @related* {@link #getBatchContextFlag()}
     */
    public void setBatchContextFlag(boolean preserverBatchFlag) {
        this.preserveBatchContext = preserverBatchFlag;
    }
}
