/*
 * Gson model for one object's entry in the delta context map: a delta string and a ResponseMarker
 * read from the bc key.
 */
package sync.kony.com.syncv2library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeltaInfo {

    @SerializedName("delta")
    @Expose
    private String delta;
    @SerializedName("bc")
    @Expose
    private ResponseMarker bc;


    public ResponseMarker getBc() {
        return bc;
    }

    public String getDelta() {
        return delta;
    }

}
