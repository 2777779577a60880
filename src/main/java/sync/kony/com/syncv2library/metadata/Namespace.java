/*
 * Holds one namespace of a metadata service. The constructor turns each entry of the required
 * "objects" array into an ObjectMetadata, keyed by object name in arrival order, and passes each
 * object this namespace so it can reach the shared dependency maps while it parses. Those maps
 * start empty and are handed out live, so sortNames orders whatever entries they hold when it is
 * called; until then getSortedNames returns the empty list created here.
 */
package sync.kony.com.syncv2library.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.network.SyncUtils;

public class Namespace {
    private final LinkedHashMap<String, ObjectMetadata> objects;
    private final Map<String, List<String>> dependencies;
    private final Map<String, List<String>> reverseDependencies;
    private final String name;
    private NamespaceMetadata service;
    private List<String> sortedNames;

    public Namespace(JSONObject properties, NamespaceMetadata parent) throws OfflineObjectsException {
        // All four collections are created before parseObjects runs, because each ObjectMetadata
        // built there reads getDependencies and getReverseDependencies from this half-constructed
        // namespace.
        this.objects = new LinkedHashMap(32);
        this.dependencies = new HashMap(32);
        this.reverseDependencies = new HashMap(32);
        this.sortedNames = new ArrayList(32);
        this.service = parent;
        this.name = normalizeName(properties.optString("name"));
        JSONArray objects = properties.optJSONArray("objects");
        // A missing or empty "objects" array is rejected with 2403 instead of producing an empty
        // namespace.
        if (objects != null && objects.length() > 0) {
            this.parseObjects(objects);
        } else {
            throw new OfflineObjectsException(2403, "OfflineObjectsError", "Unable to parse namespace metadata");
        }
    }

    // A namespace without a name is stored under a placeholder name.
    private static String normalizeName(String name) {
        return SyncUtils.isBlank(name) ? "kony_unnamed" : name;
    }

    private ObjectMetadata createObject(JSONObject properties) throws OfflineObjectsException {
        return new ObjectMetadata(properties, this);
    }

    private void parseObjects(JSONArray objects) throws OfflineObjectsException {
        for (int j = 0; j < objects.length(); ++j) {
            JSONObject obj;
            try {
                // getJSONObject throws for an element that is not a JSON object, reported as 2345;
                // any failing element stops the whole namespace from being built.
                obj = objects.getJSONObject(j);
            } catch (JSONException error) {
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", error);
            }

            ObjectMetadata object = this.createObject(obj);
            if (!SyncUtils.isBlank(object.getObjectName())) {
                // Keyed by the exact object name; a later object with the same name replaces the
                // earlier one but keeps the earlier slot in the iteration order that getObjectAt
                // uses.
                this.objects.put(object.getObjectName(), object);
            }
        }

    }

    /**
     * Returns true when object1 appears, ignoring case, in object2's dependency list. object2 must
     * be a key of dependencies, otherwise get returns null and the loop throws
     * NullPointerException; sortNames passes only keys.
     */
    private boolean dependsOn(String object1, String object2) {
        for (String dependency : this.dependencies.get(object2)) {
            if (dependency.equalsIgnoreCase(object1)) {
                return true;
            }
        }

        return false;
    }

    public Map<String, List<String>> getDependencies() {
        return this.dependencies;
    }

    public ObjectMetadata getObjectAt(int index) {
        if (index >= 0 && index < this.objects.size()) {
            // The values are copied to an array on every call, so the index follows insertion
            // order and each lookup walks all objects; an index outside 0..size-1 returns null.
            Object[] objectArray = this.objects.values().toArray();
            return (ObjectMetadata) objectArray[index];
        } else {
            return null;
        }
    }

    public String getName() {
        // The placeholder from normalizeName, in any letter case, is reported as an empty name.
        return this.name.equalsIgnoreCase("kony_unnamed") ? "" : this.name;
    }

    public LinkedHashMap<String, ObjectMetadata> getObjects() {
        return this.objects;
    }

    public List<String> getSortedNames() {
        return this.sortedNames;
    }

    public NamespaceMetadata getService() {
        return this.service;
    }

    public Map<String, List<String>> getReverseDependencies() {
        return reverseDependencies;
    }

    /**
     * Orders only the names that are keys of dependencies, so objects with no entry there are left
     * out of sortedNames. Each name comes before the names it depends on, along whole dependency
     * chains; unrelated names keep no particular order.
     */
    public void sortNames() {
        List<String> keys = new ArrayList(this.dependencies.keySet());
        List<String> ordered = new ArrayList(keys.size());
        Set<String> visited = new HashSet<String>();
        for (String key : keys) {
            visitDependents(key, keys, visited, ordered);
        }
        Collections.reverse(ordered);
        this.sortedNames = ordered;
    }

    private void visitDependents(String current, List<String> keys, Set<String> visited, List<String> ordered) {
        // Depth-first visit where a name already in visited returns at once, which also ends
        // cycles. For dependencies {A:[B], B:[C], C:[]}, visiting A recurses into B, then C,
        // appends C, B, A, and the reverse in sortNames yields [A, B, C].
        if (!visited.add(current)) {
            return;
        }
        for (String other : keys) {
            if (dependsOn(other, current)) {
                visitDependents(other, keys, visited, ordered);
            }
        }
        ordered.add(current);
    }
}
