/*
 * Turns the backend metadata JSON into an in-memory tree of namespaces and objects, and offers
 * lookups and DDL generation over it. Construction runs three passes in a fixed order. Pass 1
 * reads the status fields and builds every namespace with its objects. Pass 2 builds
 * relationships, whose target objects can only be resolved once all namespaces exist. Pass 3 asks
 * each namespace to sort its dependency maps after all relationships are attached. Namespaces live
 * in a LinkedHashMap, so index-based access follows the order in which names first appeared in the
 * JSON.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

 /* This class represents the root object created to store the metadata dictionary received
 from backend.*/
public class RootMetadataObject {
    private int opStatus;
    private int httpStatusCode;
    private String timestamp;
    private boolean isUploadCacheEnabled = false;
    /**
     * Keys are namespace names, with unnamed namespaces under kony_unnamed. A repeated name
     * replaces the earlier namespace but keeps its original position in iteration order.
     */
    private final LinkedHashMap<String, NamespaceMetadata> namespaceMetadataDictionary = new LinkedHashMap<>(8);

    /**
     * Leaves every field at its default with no namespaces; the JSON constructor chains to it
     * before running the passes.
     */
    public RootMetadataObject() {
    }

    /*
    Parsing of the RootMetadataObject will be done in Multiple passes
    Pass 1 - Run through and Create the Objects from the JSON.
    Pass 2 - Setup the relationships between the Objects.
    Pass 3 - Sort the Hierarchical Dependencies for Upload
    */

    public RootMetadataObject(JSONObject jsonDictionary) throws OfflineObjectsException {
        this();

        runPass1(jsonDictionary);
        // Pass 2 must follow pass 1 because Relationship looks up target objects through this
        // root's namespace dictionary, which pass 1 fills.
        runPass2();
        runPass3();
    }

    public int getOpStatus() {
        return opStatus;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isUploadCacheEnabled() {
        return isUploadCacheEnabled;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect every lookup
     * here.
     */
    public LinkedHashMap<String, NamespaceMetadata> getNamespaceMetadataDictionary() {
        return namespaceMetadataDictionary;
    }

    /**
     * Copies the values into an array on each call to reach the index-th namespace in insertion
     * order; an out-of-range index gives null.
     */
    private NamespaceMetadata namespaceAtIndex(int index) {
        NamespaceMetadata namespaceFound = null;
        if (index >= 0 && index < namespaceMetadataDictionary.size()) {
            Object[] array = namespaceMetadataDictionary.values().toArray();
            namespaceFound = (NamespaceMetadata) array[index];
        }
        return namespaceFound;
    }

    /**
     * Treats the objects of all namespaces as one flat list in namespace order. Example: with
     * namespaces of 3 and 5 objects and index 4, 4 is not below 3, so effectiveIndex becomes 1 and
     * the second namespace's object at 1 is returned. A negative index, or here 8 and above, gives
     * null.
     */
    public ObjectMetadata getObjectAt(int index) {
        int effectiveIndex = index;
        ObjectMetadata objectFound = null;
        if (effectiveIndex >= 0) {
            for (int i = 0; i < namespaceMetadataDictionary.size(); i++) {
                NamespaceMetadata namespaceMetadata = namespaceAtIndex(i);
                int namespaceObjectsCount = namespaceMetadata.getObjectMetadataDictionary().size();
                if (effectiveIndex < namespaceObjectsCount) {
                    objectFound = namespaceMetadata.objectAtIndex(effectiveIndex);
                    break;
                } else {
                    effectiveIndex -= namespaceObjectsCount;
                }
            }
        }
        return objectFound;
    }

    // DDL Queries for all the Objects
    public List<String> generateDDLQueriesForObjects() {
        List<String> sqlStatements = new ArrayList<>(32);
        // Statements are gathered namespace by namespace in insertion order and, within each,
        // object by object, so list order follows metadata order; a namespace with no objects adds
        // nothing.
        for (int i = 0; i < namespaceMetadataDictionary.size(); i++) {
            NamespaceMetadata namespaceMetadata = namespaceAtIndex(i);
            List<String> queriesForNamespace = generateDDLQueriesForObjectsOfNamespace(namespaceMetadata);
            sqlStatements.addAll(queriesForNamespace);
        }
        return sqlStatements;
    }

    private static List<String> generateDDLQueriesForObjectsOfNamespace(NamespaceMetadata namespaceMetadata) {
        List<String> sqlStatementsForNamespace = new ArrayList<>(32);
        int objectCount = namespaceMetadata.getObjectMetadataDictionary().size();
        for (int i = 0; i < objectCount; i++) {
            ObjectMetadata objectMetadata = namespaceMetadata.objectAtIndex(i);
            List<String> queriesForObject = getDDLQueriesForObjectMetadata(objectMetadata);
            sqlStatementsForNamespace.addAll(queriesForObject);
        }
        return sqlStatementsForNamespace;
    }

    private static List<String> getDDLQueriesForObjectMetadata(ObjectMetadata objectMetadata) {
        return objectMetadata.getDDLQueries();
    }

    /**
     * Splits the name into its namespace and object parts with MetadataUtils and delegates;
     * returns null when either part finds no match.
     */
    public ObjectMetadata objectMetadata(String fullyQualifiedName) {
        String objectName = MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedName);
        String namespaceName = MetadataUtils.namespaceNameFromFullyQualifiedName(fullyQualifiedName);
        return objectMetadata(namespaceName, objectName);
    }

    private ObjectMetadata objectMetadata(String namespaceName, String objectName) {
        // An empty namespace part maps to the same kony_unnamed key used when unnamed namespaces
        // are stored in pass 1, so their objects stay reachable.
        if(CommonUtils.isNullOrEmptyString(namespaceName)) {
            namespaceName = "kony_unnamed";
        }

        ObjectMetadata objectMetadata= null;

        // An empty object name gives null without consulting the dictionary.
        if(!CommonUtils.isNullOrEmptyString(objectName)) {
            NamespaceMetadata namespaceMetadata = namespaceMetadataDictionary.get(namespaceName);
            if(namespaceMetadata != null) {
                objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(objectName);
            }
        }

        return objectMetadata;
    }

    private void runPass1(JSONObject jsonDictionary) throws OfflineObjectsException {
        populateNetworkMetadataFromJSONDictionary(jsonDictionary);
        populateNamespaceMetadataDictionaryFromJSONDictionary(jsonDictionary);
        populateIsCachingEnabled(jsonDictionary);
    }

    private void populateIsCachingEnabled(JSONObject jsonObjectMetadata) {
        // optString yields an empty string when uploadCache is absent, and parseBoolean returns
        // true only for "true" in any letter case, so a missing or different value leaves caching
        // off.
        isUploadCacheEnabled = Boolean.parseBoolean(jsonObjectMetadata.optString("uploadCache"));
    }

    private void populateNetworkMetadataFromJSONDictionary(JSONObject jsonDictionary) throws OfflineObjectsException {
        // opstatus and httpStatusCode fall back to 0 and 200 when absent. Only the timestamp is
        // mandatory, and a missing or empty one fails with code 2341.
        opStatus = jsonDictionary.optInt("opstatus", 0);
        timestamp = jsonDictionary.optString("timestamp", "");
        httpStatusCode = jsonDictionary.optInt("httpStatusCode", 200);
        if (CommonUtils.isNullOrEmptyString(timestamp)) {
            throw new OfflineObjectsException(2341, "OfflineObjectsError",
                    "Metadata JSON from server does not contain TIMESTAMP key");
        }
    }

    private void populateNamespaceMetadataDictionaryFromJSONDictionary(JSONObject jsonDictionary) throws OfflineObjectsException {
        JSONArray namespacesArray = jsonDictionary.optJSONArray("namespaces");
        // A missing or empty namespaces array fails with code 2344, and so does an entry that is
        // not a JSON object, through the JSONException catch.
        if (namespacesArray != null && namespacesArray.length() > 0) {
            try {
                for (int i = 0; i < namespacesArray.length(); i++) {
                    JSONObject namespaceDictionary = namespacesArray.getJSONObject(i);
                    // This root is passed to each namespace as it is built.
                    NamespaceMetadata namespaceMetadataObject = namespaceMetadataObjectFromJSONDictionary(namespaceDictionary);
                    String name = namespaceMetadataObject.getName();
                    if (CommonUtils.isNullOrEmptyString(name)) {
                        // Unnamed namespaces are stored under the default namespace name
                        namespaceMetadataDictionary.put("kony_unnamed", namespaceMetadataObject);
                    } else {
                        namespaceMetadataDictionary.put(name, namespaceMetadataObject);
                    }
                }
            } catch (JSONException exp) {
                throw new OfflineObjectsException(2344, "OfflineObjectsError",
                        "Namespace cannot be null or empty in the metadata", exp);
            }
        } else {
            throw new OfflineObjectsException(2344, "OfflineObjectsError",
                    "Namespace cannot be null or empty in the metadata");
        }
    }

    private NamespaceMetadata namespaceMetadataObjectFromJSONDictionary(JSONObject namespaceDictionary) throws OfflineObjectsException {
        return new NamespaceMetadata(namespaceDictionary, this);
    }

    private void runPass2() throws OfflineObjectsException {
        setupObjectRelationships();
    }

    private void runPass3() {
        sortUploadHierarchies();
    }

    /**
     * Runs last, so each namespace sorts its dependency maps only after every relationship has
     * been attached in pass 2.
     */
    private void sortUploadHierarchies() {
        for (NamespaceMetadata namespaceMetadata : namespaceMetadataDictionary.values()) {
            namespaceMetadata.sortHierarchicalDependencyMapsByParentHierarchyFirst();
        }
    }

    /**
     * Visits every object only after pass 1 has built them all, so a relationship can name an
     * object from a namespace that appears earlier or later in the JSON.
     */
    private void setupObjectRelationships() throws OfflineObjectsException {
        for (NamespaceMetadata namespaceMetadata : namespaceMetadataDictionary.values()) {
            for (ObjectMetadata metadataObject : namespaceMetadata.getObjectMetadataDictionary().values()) {
                setupRelationshipForObject(metadataObject);
            }
        }
    }

    private static void setupRelationshipForObject(ObjectMetadata object) throws OfflineObjectsException {
        try {
            JSONArray rawRelationships = object.getRawChildRelationships();
            for (int i = 0; i < rawRelationships.length(); i++) {
                JSONObject rawChildRelationshipDictionary = rawRelationships.getJSONObject(i);
                // optString returns an empty string for a missing type, which valueOf rejects with
                // IllegalArgumentException. That case is logged and reported as code 2346, while
                // malformed entries give code 2338.
                RelationshipType relationshipType = RelationshipType.valueOf(rawChildRelationshipDictionary.optString("type"));
                // The type is checked before the relationship is built; Relationship repeats the
                // check and stores OneToOne as OneToMany.
                if ((relationshipType == RelationshipType.OneToMany) || (relationshipType == RelationshipType.ManyToOne) || (relationshipType == RelationshipType.OneToOne)) {
                    Relationship relationship = new Relationship(object, rawChildRelationshipDictionary);
                    addParentAndChildRelationship(relationship);
                } else {
                    // We throw an error here since we cannot continue with incorrect relationships.
                    SyncLogger.getSharedInstance().logError("rootMetadataObject", "Relationship type should be either one2many/many2one.");
                    throw new OfflineObjectsException(2346, "OfflineObjectsError",
                            "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'");
                }
            }
        } catch (IllegalArgumentException ex) {
            SyncLogger.getSharedInstance().logError("rootMetadataObject", "Relationship type should be either one2many/many2one.");
            throw new OfflineObjectsException(2346, "OfflineObjectsError",
                    "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'", ex);
        } catch (JSONException exp) {
            throw new OfflineObjectsException(2338, "OfflineObjectsError",
                    "Error parsing relationships", exp);
        }
    }

    /**
     * Chooses which side is the parent. For OneToMany, including OneToOne stored as OneToMany, the
     * source is the parent and the target the child; ManyToOne is the reverse. Example: object A
     * with a many-to-one link to B gives B a child relationship and A a parent relationship, with
     * the same Relationship instance on both.
     */
    private static void addParentAndChildRelationship(Relationship relationship) {
        if (relationship.getType() == RelationshipType.OneToMany) {
            addRelationshipToParent(relationship, relationship.getSourceObject());
            addRelationshipToChild(relationship, relationship.getTargetObject());
        } else {
            addRelationshipToParent(relationship, relationship.getTargetObject());
            addRelationshipToChild(relationship, relationship.getSourceObject());
        }
    }

    private static void addRelationshipToParent(Relationship relationship, ObjectMetadata parent) {
        parent.addChildRelationship(relationship);
    }

    private static void addRelationshipToChild(Relationship relationship, ObjectMetadata child) {
        child.addParentRelationship(relationship);
    }

}
