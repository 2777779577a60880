/*
 * Holds the per-object delta map that Gson reads from a response's delta context, plus a modified
 * flag that Gson skips because the field is transient.
 */
package sync.kony.com.syncv2library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DeltaContext {

    @SerializedName("objs")
    @Expose
    private Map<String, DeltaInfo> objects;
    private transient boolean modified;

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public Map<String, DeltaInfo> getObjects() { return objects; }
}
