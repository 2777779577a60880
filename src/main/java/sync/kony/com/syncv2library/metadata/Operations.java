package sync.kony.com.syncv2library.metadata;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.constants.RequestVerb;

/**
 * Represents the service object operations. This class can be used to get the metadata definition for a given service
 * object such as inbound relationships and outbound relationships w.r.t to a given service object.
 */
public class Operations {
    /**
     * An EnumMap keyed by verb, so getTypes iterates in enum declaration order and holds at most
     * one operation per verb.
     */
    private final Map<RequestVerb, OperationMetadata> operationsByType;

    /**
     * Creates a new instance with JSONObject and a few more params
     *
     * @param operation_json      Operations defined in the offline json object
     * @param inverse_depencies   List of inbound relationships
     * @param dependencies        List of outbound realtionships
     * @param namespace_subobject Name of the current subscribed object
     * @throws JSONException error if JSON parsing is not done.
     */
    public Operations(JSONObject operation_json, Map<String, List<String>> inverse_depencies, Map<String, List<String>> dependencies, String namespace_subobject)
            throws JSONException {
        this.operationsByType = new EnumMap(RequestVerb.class);
        if (operation_json != null) {
            RequestVerb[] types = RequestVerb.values();

            for (RequestVerb type : types) {
                // Each verb is looked up by its toString name in the JSON. Verbs with no entry are
                // simply absent from the map.
                JSONObject object = operation_json.optJSONObject(type.toString());
                if (object != null) {
                    // Only get uses the form without actions. Every other verb must carry an
                    // actions array, or getJSONArray throws and the object's parse fails with
                    // 2336.
                    if (RequestVerb.get == type) {
                        this.addOperation(RequestVerb.get, new OperationMetadata(object));
                    } else {
                        JSONArray relations = object.getJSONArray("actions");
                        if (relations != null) {
                            this.addOperation(type, new OperationMetadata(object, inverse_depencies, dependencies, namespace_subobject));
                        }
                    }
                }
            }
        }

    }

    private void addOperation(RequestVerb request, OperationMetadata operation) {
        this.operationsByType.put(request, operation);
    }

    /**
     * Returns all the operation types defined in the operations metadata definition of the service object
     * for which *only* the current instance represents its metadata.
     *
     * @return a Set instance representing the operation types, empty if no operation types have been defined.
     */
    public Set<RequestVerb> getTypes() {
        return this.operationsByType.keySet();
    }

    /**
     * Gets the metadata definition for the given operation type, of the service object for which
     * the current instance represents its metadata.
     *
     * @param request the operation type needed.
     * @return the OperationMetadata instance representing the operation definition for the given type.
     */
    public OperationMetadata getOperation(RequestVerb request) {
        return this.operationsByType.get(request);
    }
}
