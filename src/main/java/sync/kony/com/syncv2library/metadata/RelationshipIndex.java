/*
 * Indexes the operation metadata of one object by request verb. It also records which objects are
 * linked to which, in two name maps owned by the caller. Each relation entry lists verb names
 * under "type" and objects under "supportedObjects". Each supported object becomes one
 * OperationMetadata that is registered in both maps and then filed under every listed verb.
 */
package sync.kony.com.syncv2library.metadata;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sync.kony.com.syncv2library.constants.RequestVerb;

public class RelationshipIndex {
    /**
     * Only verbs that appear in some relation get a key, so other verbs have no list.
     */
    private final Map<RequestVerb, List<OperationMetadata>> entriesByOperation;
    /**
     * Both maps come from the caller and are changed in place. They are also passed on to each
     * OperationMetadata.
     */
    private final Map<String, List<String>> targetsByOwner;
    private final Map<String, List<String>> ownersByTarget;
    private final String objectName;

    public RelationshipIndex(JSONArray relationList, Map<String, List<String>> targetsByOwner, Map<String, List<String>> ownerByTarget, String objectName
    ) throws JSONException {
        entriesByOperation = new EnumMap<>(RequestVerb.class);
        this.objectName = objectName;
        this.targetsByOwner = targetsByOwner;
        this.ownersByTarget = ownerByTarget;

        if (relationList != null) {
            parseRelations(relationList);
        }
    }

    /**
     * Adds value to the list under key only if it is absent. Example: two calls with ("A", "B")
     * leave {"A": ["B"]}.
     */
    private static void addUnique(Map<String, List<String>> map, String key, String value) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>(32);
        }
        if (!list.contains(value)) {
            list.add(value);
            map.put(key, list);
        }
    }

    /**
     * A missing "type" or "supportedObjects" key throws JSONException. An unknown verb name makes
     * valueOf throw IllegalArgumentException, which is not caught here. Registration in the name
     * maps happens before the verbs are read, so a bad verb still leaves the maps updated.
     */
    private void parseRelations(JSONArray relations) throws JSONException {
        for (int i = 0; i < relations.length(); i++) {
            JSONArray opsArray = relations.getJSONObject(i).getJSONArray("type");
            JSONArray supportedObjectsArray = relations.getJSONObject(i).getJSONArray("supportedObjects");
            for (int j = 0; j < supportedObjectsArray.length(); j++) {
                OperationMetadata relation = new OperationMetadata(supportedObjectsArray.getJSONObject(j), targetsByOwner, ownersByTarget, objectName);
                register(relation);
                for (int k = 0; k < opsArray.length(); k++) {
                    RequestVerb operationType = RequestVerb.valueOf(opsArray.getString(k));
                    addRelation(operationType, relation);
                }
            }
        }

    }

    /**
     * Relations are appended in parse order. The anonymous list subclass is simply a one-element
     * list.
     */
    private void addRelation(RequestVerb operationType, final OperationMetadata relation) {

        List<OperationMetadata> list = entriesByOperation.get(operationType);
        if (list == null) {
            entriesByOperation.put(operationType, new ArrayList<OperationMetadata>() {{
                add(relation);
            }});
        } else {
            list.add(relation);
        }
    }

    private void register(OperationMetadata relation) {
        addUnique(ownersByTarget, relation.getName(), objectName);
        addUnique(targetsByOwner, objectName, relation.getName());

    }

    /**
     * Returns the live list, or null when no relation named this verb.
     */
    public List<OperationMetadata> getRelations(RequestVerb operationType) {
        return entriesByOperation.get(operationType);
    }
}
