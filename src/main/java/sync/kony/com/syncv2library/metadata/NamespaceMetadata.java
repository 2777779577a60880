/*
 * Turns the server's metadata JSON into namespaces of object metadata and links each object's
 * relationships. The JSON constructor runs three stages in a fixed order. First it reads the
 * header, which must carry a timestamp, then the namespaces and the upload-cache flag. Next it
 * parses the raw relationships of every object in every namespace. Last it asks each namespace to
 * sort its names. Namespaces are kept by name in parse order, and a blank name is stored under
 * "kony_unnamed". getEntity splits a qualified name into namespace and object parts, then looks
 * the object up under those same keys.
 */
package sync.kony.com.syncv2library.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.constants.RelationType;

public class NamespaceMetadata {
    /**
     * Keyed by namespace name, in insertion order, so namespaceAt(i) returns the i-th parsed
     * namespace. A later namespace with the same name replaces the earlier value but keeps the
     * earlier position.
     */
    private final LinkedHashMap<String, Namespace> namespaces = new LinkedHashMap<>(8);
    /**
     * Set by parseHeader. The default constructor leaves it null, and the JSON constructor throws
     * before finishing if it is blank.
     */
    private String timestamp;
    private boolean uploadCache = false;

    public NamespaceMetadata() {
    }
    /**
     * Relationship parsing starts only once every namespace is in the map, and names are sorted
     * only after every relationship is registered. A missing timestamp fails before any namespace
     * is parsed.
     */
    public NamespaceMetadata(JSONObject json) throws OfflineObjectsException {
        this();
       parseMetadata(json);
        loadRelationships();
        linkRelationships();

    }

    /**
     * Concatenates getTableNames() of every object, in index order. Duplicates are kept.
     */
    private static List<String> collectNames(Namespace namespace) {
        List<String> names = new ArrayList<>(32);

        for (int i = 0, count = namespace.getObjects().size(); i < count; i++) {
            names.addAll(entityNames(namespace.getObjectAt(i)));
        }

        return names;
    }

    private static List<String> entityNames(ObjectMetadata metadata) {
        return metadata.getTableNames();
    }

    /**
     * Copies the map's values to an array on every call, so each lookup is linear. An index out of
     * range gives null instead of throwing.
     */
    private Namespace namespaceAt(int position) {
        return position >= 0 && position < namespaces.size() ? (Namespace) namespaces.values().toArray()[position] : null;
    }

    private Namespace parseNamespace(JSONObject json) throws OfflineObjectsException {
        return new Namespace(json, this);
    }

    /**
     * A blank namespace falls back to "kony_unnamed", the same key parseNamespaces uses for blank
     * names. A blank object name, an unknown namespace or an unknown object all give null.
     */
    private ObjectMetadata lookupEntity( String namespace, String objectName) {
        if (SyncUtils.isBlank(namespace)) {
            namespace = "kony_unnamed";
        }

        if(SyncUtils.isBlank(objectName)) {
            return null;
        }
        else {
            Namespace ns = namespaces.get(namespace);

            return ns == null ? null : ns.getObjects().get(objectName);
        }
    }

    // One-to-many relationships are registered on the source object, all others on the target object.
    private static void linkRelationship(Relationship relationship) {
        ObjectMetadata target;
        // Example: for a OneToMany from A to B, A gets addRelationship and B gets
        // addInboundRelationship. For a ManyToOne or OneToOne from A to B, B gets addRelationship
        // and A the inbound entry.
        if (relationship.getType() == RelationType.OneToMany) {
            registerRelationship(relationship, relationship.getSourceObject());
            target = relationship.getTargetObject();
        } else {
            registerRelationship(relationship, relationship.getTargetObject());
            target = relationship.getSourceObject();
        }

        attachRelationship(relationship, target);
    }

    private static void attachRelationship(Relationship relationship, ObjectMetadata metadata) {
        metadata.addInboundRelationship(relationship);
    }

    private void readUploadCache(JSONObject json) {
        // optString gives "" for a missing key, which parses to false. Only a case-insensitive
        // "true" sets the flag.
        uploadCache = Boolean.parseBoolean(json.optString("uploadCache"));
    }

    /**
     * Each "type" must be the exact name of a RelationType constant, and valueOf rejects any other
     * string. The check on the next lines also rejects constants other than the three listed. Any
     * IllegalArgumentException raised inside the loop is reported as 2346, not only one from
     * valueOf. The first bad entry stops the loop, and relationships already linked stay linked.
     */
    private static void parseRelationships(ObjectMetadata objectMetadata) throws OfflineObjectsException {
        try {
            JSONArray allRelationships = objectMetadata.getRawRelationships();

            for (int i = 0; i < allRelationships.length(); i++) {
                JSONObject relationShipObject = allRelationships.getJSONObject(i);

                RelationType relationType = RelationType.valueOf(relationShipObject.optString("type"));
                if ((relationType != RelationType.OneToMany) && (relationType != RelationType.ManyToOne) && (relationType != RelationType.OneToOne)) {
                    SyncLogger.getInstance().logError("rootMetadataObject", "Relationship type should be either one2many/many2one.");
                    throw new OfflineObjectsException(2346,
                            "OfflineObjectsError",
                            "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'");
                } else {
                    Relationship relationship = new Relationship(objectMetadata, relationShipObject);
                    linkRelationship(relationship);
                }
            }
        } catch (IllegalArgumentException ie) {
            SyncLogger.getInstance().logError("rootMetadataObject", "Relationship type should be either one2many/many2one.");
            throw new OfflineObjectsException(2346,
                    "OfflineObjectsError",
                    "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'",
                    ie);
        } catch (JSONException e) {
            throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships", e);
        }
    }

    private static void registerRelationship(Relationship relationship, ObjectMetadata metadata) {
        metadata.addRelationship(relationship);
    }

    /**
     * A missing or empty "namespaces" array, or an element that is not an object, ends in error
     * 2344.
     */
    private void parseNamespaces(JSONObject json) throws OfflineObjectsException {
        JSONArray namespaces = json.optJSONArray("namespaces");

        try {
            if (namespaces != null && namespaces.length() > 0) {
                for (int i = 0; i < namespaces.length(); i++) {
                    JSONObject nsObject = namespaces.getJSONObject(i);
                    Namespace namespace = this.parseNamespace(nsObject);
                    String name = namespace.getName();

                    if (SyncUtils.isBlank(name)) {
                        this.namespaces.put("kony_unnamed", namespace);
                    } else {
                        this.namespaces.put(name, namespace);
                    }
                }

            } else {
                throw new OfflineObjectsException(2344, "OfflineObjectsError", "Namespace cannot be null or empty in the metadata");
            }
        } catch (JSONException je) {
            throw new OfflineObjectsException(2344, "OfflineObjectsError", "Namespace cannot be null or empty in the metadata", je);
        }
    }

    /**
     * Only the timestamp is checked. A missing key defaults to "", which counts as blank and
     * throws 2341.
     */
    private void parseHeader(JSONObject json) throws OfflineObjectsException {
        int opstatus = json.optInt("opstatus");
        timestamp = json.optString("timestamp", "");
        int code = json.optInt("httpStatusCode", 200);

        if (SyncUtils.isBlank(timestamp)) {
            throw new OfflineObjectsException(2341, "OfflineObjectsError", "Metadata JSON from server does not contain TIMESTAMP key");
        }
    }


    private void loadRelationships() throws OfflineObjectsException {
        parseAllRelationships();
    }

    private void parseMetadata(JSONObject json) throws OfflineObjectsException {
        parseHeader(json);
        parseNamespaces(json);
        readUploadCache(json);
    }

    private void linkRelationships() {
        linkNamespaces();
    }

    private void parseAllRelationships() throws OfflineObjectsException {
        // Walks namespaces and their objects in insertion order, so relationships are linked in
        // parse order.
        for (Namespace namespace : namespaces.values()) {
            for (ObjectMetadata objectMetadata : namespace.getObjects().values()) {
                parseRelationships(objectMetadata);
            }
        }
    }

    private void linkNamespaces() {
        // getSortedNames, read by HierarchicalUploadPayload, depends on this step having run.
        for (Namespace namespace : namespaces.values()) {
            namespace.sortNames();
        }
    }

    /**
     * Names come in namespace insertion order, then object order within each namespace.
     */
    public List<String> collectAllNames() {
        List<String> names = new ArrayList<>(32);

        for (int i = 0; i < this.namespaces.size(); i++) {
            Namespace namespace = this.namespaceAt(i);

            names.addAll(collectNames(namespace));
        }

        return names;
    }

    public ObjectMetadata getEntity(String name) {
        String objectName = ObjectSetupHelper.getName(name);
        String namespace = ObjectSetupHelper.getNamespace(name);

        return this.lookupEntity(namespace, objectName);
    }


    /**
     * Returns the live map itself, so changes a caller makes to it change this metadata.
     */
    public LinkedHashMap<String, Namespace> getNamespaces() {
        return namespaces;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isUploadCache() {
        return uploadCache;
    }
}
