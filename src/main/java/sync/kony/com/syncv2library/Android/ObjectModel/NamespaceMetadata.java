/*
 * Holds the parsed metadata for one namespace: the JSON constructor requires a non-empty "objects"
 * array and turns each entry into an ObjectMetadata, keyed by object name in arrival order. Each
 * ObjectMetadata is built with this namespace as its parent and hands the namespace's forward and
 * reverse dependency maps to Operations, so those maps are shared, mutable state filled while
 * objects parse. After that, sortHierarchicalDependencyMapsByParentHierarchyFirst rebuilds the
 * ordered name list from the forward map's keys so that parents come before children; the list
 * starts empty. A blank namespace name is stored as a placeholder and read back as an empty
 * string.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class NamespaceMetadata
{
    /**
     * Never null: a blank or missing name is replaced with "kony_unnamed" by
     * normalizeNamespaceName.
     */
    private final String name;
    private RootMetadataObject parentRootMetadata;
    /**
     * LinkedHashMap keeps the JSON order, which objectAtIndex relies on; a repeated object name
     * replaces the earlier value but keeps its first position.
     */
    private final LinkedHashMap<String, ObjectMetadata> objectMetadataDictionary = new LinkedHashMap<String, ObjectMetadata>(32);

    /**
     * The code treats each list as the children of its key: the sort puts a key before every name
     * in its list. This class never fills the map itself; it is handed to Operations.
     */
    private final Map<String, List<String>> forwardHierarchicalDependencyMap = new HashMap<String, List<String>>(32);
    private final Map<String, List<String>> reverseHierarchicalDependencyMap = new HashMap<String, List<String>>(32);
    private List<String> orderedHierarchicalObjectNameList = new ArrayList<String>(32);

    public Map<String, List<String>> getForwardHierarchicalDependencyMap()
    {
        return forwardHierarchicalDependencyMap;
    }

    public Map<String, List<String>> getReverseHierarchicalDependencyMap()
    {
        return reverseHierarchicalDependencyMap;
    }

    public List<String> getOrderedHierarchicalObjectNameList() {
        return orderedHierarchicalObjectNameList;
    }

    /**
     * Only the name is set here; the parent stays null and no objects are loaded.
     */
    public NamespaceMetadata(String name)
    {
        this.name = normalizeNamespaceName(name);
    }

    public NamespaceMetadata(JSONObject jsonDictionary, RootMetadataObject parentRootMetadata) throws OfflineObjectsException {
        setParentRootMetadata(parentRootMetadata);
        this.name = normalizeNamespaceName(jsonDictionary.optString("name"));

        // A missing or empty "objects" array fails with code 2403; every entry after that is
        // either stored or aborts construction, so a JSON-built namespace always holds at least
        // one object.
        final JSONArray objectDictionaries = jsonDictionary.optJSONArray("objects");
        if (objectDictionaries != null && objectDictionaries.length() > 0){
            populateGenericObjectMetadataListFromMetadataJson(objectDictionaries);
        } else {
            throw new OfflineObjectsException(2403, "OfflineObjectsError", "Unable to parse namespace metadata");
        }

    }

    public void sortHierarchicalDependencyMapsByParentHierarchyFirst() {
        // Rebuilt from scratch on each call from the forward map's keys only, so a name that
        // appears only inside a child list is not in the result.
        this.orderedHierarchicalObjectNameList = new ArrayList<String>(forwardHierarchicalDependencyMap.keySet());
        // Depths are worked out once up front so the comparator only does lookups; the key count
        // is passed as the recursion budget.
        final Map<String, Integer> hierarchyDepths = new HashMap<String, Integer>(32);
        for (String hierarchy : orderedHierarchicalObjectNameList) {
            hierarchyDepths.put(hierarchy, hierarchyDepth(hierarchy, orderedHierarchicalObjectNameList.size()));
        }
        // The comparator orders objects by their depth in the hierarchy, so parents come before
        // their children; objects at the same depth keep no ordering guarantee between them.
        Collections.sort(orderedHierarchicalObjectNameList, new Comparator<String>() {
            @Override
            public int compare(String hierarchyOne, String hierarchyTwo) {
                // hierarchyOne is listed as a child of hierarchyTwo, so it sorts after it.
                if (isHierarchyTwoParent(hierarchyOne, hierarchyTwo)) {
                    return 1;
                }

                if (isHierarchyTwoParent(hierarchyTwo, hierarchyOne)) {
                    return -1;
                }

                // Unrelated pairs fall back to depth: with A->[B], B->[C], C->[] the depths are
                // A=0, B=1, C=2, giving A, B, C.
                return hierarchyDepths.get(hierarchyOne) - hierarchyDepths.get(hierarchyTwo);
            }
        });
    }

    /**
     * Depth is the longest chain of keys above this hierarchy: each key whose list contains it
     * contributes one plus that key's own depth. remaining drops by one per level and stops
     * recursion at zero, so a cycle among the lists ends after at most the key count of levels.
     */
    private int hierarchyDepth(String hierarchy, int remaining) {
        int depth = 0;
        if (remaining > 0) {
            for (String candidate : forwardHierarchicalDependencyMap.keySet()) {
                if (isHierarchyTwoParent(hierarchy, candidate)) {
                    depth = Math.max(depth, 1 + hierarchyDepth(candidate, remaining - 1));
                }
            }
        }
        return depth;
    }

    /**
     * True when hierarchyOne appears, ignoring case, in hierarchyTwo's list. hierarchyTwo must map
     * to a list; every caller here passes a key of the forward map.
     */
    private boolean isHierarchyTwoParent(String hierarchyOne, String hierarchyTwo) {
        List<String> childObjectsInHierarchyTwo = forwardHierarchicalDependencyMap.get(hierarchyTwo);
        for (String childObjectInHierarchyTwo : childObjectsInHierarchyTwo) {
            if (childObjectInHierarchyTwo.equalsIgnoreCase(hierarchyOne)) {
                return true;
            }
        }
        return false;
    }

    private void populateGenericObjectMetadataListFromMetadataJson(JSONArray objectDictionaries) throws OfflineObjectsException{

        for (int i = 0; i < objectDictionaries.length(); i++) {
            JSONObject objectMetadataJsonDictionary = null;
            try {
                objectMetadataJsonDictionary = objectDictionaries.getJSONObject(i);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }
            ObjectMetadata metadataObject = objectMetadataFromJSONDictionary(objectMetadataJsonDictionary);
            if (!CommonUtils.isNullOrEmptyString(metadataObject.getName())) {
                objectMetadataDictionary.put(metadataObject.getName(),metadataObject);
            }
        }
    }

    private ObjectMetadata objectMetadataFromJSONDictionary(JSONObject jsonDictionary) throws OfflineObjectsException {
        return new ObjectMetadata(jsonDictionary, this);
    }

    public String getName()
    {
        // Turns the placeholder back into an empty string, so getFullyQualifiedName and other
        // callers see an unnamed namespace as blank.
        if (name.equalsIgnoreCase("kony_unnamed"))
        {
            return "";
        }
        return name;
    }

    public RootMetadataObject getParentRootMetadata()
    {
        return parentRootMetadata;
    }

    private void setParentRootMetadata(RootMetadataObject parentRootMetadata)
    {
        this.parentRootMetadata = parentRootMetadata;
    }

    public LinkedHashMap<String, ObjectMetadata> getObjectMetadataDictionary()
    {
        return objectMetadataDictionary;
    }


    public ObjectMetadata objectAtIndex(int index)
    {
        ObjectMetadata objectFound = null;
        if (index >= 0 && index < objectMetadataDictionary.size())
        {
            // The index follows JSON insertion order, and the values are copied into a new array
            // on every call, so each lookup takes time linear in the object count; an out-of-range
            // index gives null.
            objectFound = (ObjectMetadata)objectMetadataDictionary.values().toArray()[index];
        }
        return objectFound;
    }


    private static String normalizeNamespaceName(String namespaceName)
    {
        return CommonUtils.isNullOrEmptyString(namespaceName) ? "kony_unnamed" :namespaceName;
    }
}
