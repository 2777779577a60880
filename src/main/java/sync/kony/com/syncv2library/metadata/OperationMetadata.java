package sync.kony.com.syncv2library.metadata;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the service object operations. This class can be used to get the metadata definition for a given service
 * object such as inbound relationships and outbound relationships w.r.t to a given service object.
 */
public class OperationMetadata {
    private String expand;
    private String expandPath;
    private RelationshipIndex actions;
    private String objectName;

    /**
     * Creates a new instance with JSONObject and a few more params
     *
     * @param operation_array     Operations defined in the offline json object
     * @param inverse_depencies   List of inbound relationships
     * @param dependencies        List of outbound realtionships
     * @param namespace_subobject Name of the current subscribed object
     * @throws JSONException error if JSON parsing is not done.
     */
    public OperationMetadata(JSONObject operation_array, Map<String, List<String>> inverse_depencies, Map<String, List<String>> dependencies, String namespace_subobject)
            throws JSONException {
        if (operation_array != null) {
            this.objectName = namespace_subobject;
            this.expand = operation_array.getString("name");
            // Throws JSONException when actions is missing, so the null check below never skips on
            // a missing key.
            JSONArray behavioral_relations = operation_array.getJSONArray("actions");
            if (behavioral_relations != null) {
                // Builds the relationship index from the actions, which also receives the
                // namespace's dependency maps, keyed by this object's name.
                this.actions = new RelationshipIndex(behavioral_relations, inverse_depencies, dependencies, this.objectName);
            }
        }

    }

    /**
     * Creates a new instance with JSONObject
     *
     * @param operation_array     Operations defined in the offline json object
     * @throws JSONException error if JSON parsing is not done.
     */
    public OperationMetadata(JSONObject operation_array) throws JSONException {
        // This is the get form: it reads only the name and the optional expand path, with no
        // actions and no dependency maps.
        if (operation_array != null) {
            this.expand = operation_array.getString("name");
            // optString yields an empty string, not null, when $expand is absent.
            this.expandPath = operation_array.optString("$expand");
        }

    }

    public String getValue() {
        return expandPath;
    }

    public String getName() {
        return expand;
    }

    public RelationshipIndex getActions() {
        return actions;
    }

}
