/*
 * Groups the objects each action applies to by operation type, and records for each one a
 * dependency on the hierarchy root in forward and reverse maps supplied by the caller. The
 * constructor reads each action's type list and supportedObjects list. Each supported object is
 * built once, written into both dependency maps, then filed under every type of its action. The
 * dependency maps are the caller's own instances and are changed in place.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;

/*
This class holds the supported objects of each operation type
 */
public class SupportedObjects {
    /**
     * EnumMap keyed by operation type. A type with no supported objects has no entry, so
     * getSupportedObjectsByType returns null for it rather than an empty list.
     */
    private final Map<KSObjectOperationType, List<OperationObject>> operationsMap;
    private final String rootObjectName;
    private final Map<String, List<String>> forwardHierarchicalDependencyMap;
    private final Map<String, List<String>> reverseHierarchicalDependencyMap;

    public SupportedObjects(JSONArray actionsJsonArray, Map<String, List<String>> forwardHierarchicalDependencyMap,
                            Map<String, List<String>> reverseHierarchicalDependencyMap, String rootObjectName) throws JSONException {
        operationsMap = new EnumMap<>(KSObjectOperationType.class);
        this.rootObjectName = rootObjectName;
        this.forwardHierarchicalDependencyMap = forwardHierarchicalDependencyMap;
        this.reverseHierarchicalDependencyMap = reverseHierarchicalDependencyMap;
        // A null actions array leaves operationsMap empty and the dependency maps untouched.
        if (actionsJsonArray != null) {
            populateOperationObjects(actionsJsonArray);
        }
    }

    public List<OperationObject> getSupportedObjectsByType(KSObjectOperationType ksObjectOperationType) {
        return operationsMap.get(ksObjectOperationType);
    }

    public String getHierarchyRootObjectName() {
        return rootObjectName;
    }

    private void addSupportedObjectsByType(KSObjectOperationType ksObjectOperationType, final OperationObject operationObject) {
        List<OperationObject> objectList = operationsMap.get(ksObjectOperationType);
        if (objectList == null) {
            // The first object for a type creates that type's list; later ones are appended to it.
            operationsMap.put(ksObjectOperationType, new ArrayList<OperationObject>() {{
                add(operationObject);
            }});
        } else {
            objectList.add(operationObject);
        }
    }

    private void populateOperationObjects(JSONArray actionsJsonArray) throws JSONException {
        int actionsIndex, supportedObjectsIndex, operationTypeIndex;
        for (actionsIndex = 0; actionsIndex < actionsJsonArray.length(); actionsIndex++) {
            // Both type and supportedObjects are required in every action entry; a missing key
            // throws JSONException out of the constructor.
            JSONArray types = actionsJsonArray.getJSONObject(actionsIndex).getJSONArray("type");
            JSONArray operationObjectJsonArray = actionsJsonArray.getJSONObject(actionsIndex).getJSONArray("supportedObjects");
            for (supportedObjectsIndex = 0; supportedObjectsIndex < operationObjectJsonArray.length(); supportedObjectsIndex++) {
                OperationObject operationObject = new OperationObject(operationObjectJsonArray.getJSONObject(supportedObjectsIndex), forwardHierarchicalDependencyMap,
                        reverseHierarchicalDependencyMap, rootObjectName);
                pushObjectDependenciesToDependencyMaps(operationObject);
                for (operationTypeIndex = 0; operationTypeIndex < types.length(); operationTypeIndex++) {
                    // The same OperationObject instance is filed under every type of its action,
                    // and an unknown type name makes valueOf throw IllegalArgumentException out of
                    // the constructor.
                    addSupportedObjectsByType(KSObjectOperationType.valueOf(types.getString(operationTypeIndex)), operationObject);
                }
            }
        }
    }

    /**
     * Example: root R with supported objects B and C gives forward {R: [B, C]} and reverse {B:
     * [R], C: [R]}.
     */
    private void pushObjectDependenciesToDependencyMaps(OperationObject operationObject) {
        addObjectDependenciesToDependencyMap(reverseHierarchicalDependencyMap, operationObject.getName(), rootObjectName);
        addObjectDependenciesToDependencyMap(forwardHierarchicalDependencyMap, rootObjectName, operationObject.getName());
    }


    /**
     * Appends value to the key's list only when it is absent, so an object listed under several
     * actions is recorded once. The map entry is written only when something was added, which is
     * also how a new list gets stored.
     */
    private static void addObjectDependenciesToDependencyMap(Map<String, List<String>> dependencyMap, String key, String value) {
        List<String> dependencies = dependencyMap.get(key);
        if (dependencies == null) {
            dependencies = new ArrayList<>(32);
        }
        if (!dependencies.contains(value)) {
            dependencies.add(value);
            dependencyMap.put(key, dependencies);
        }
    }

}
