/*
 * Builds one relationship between two metadata objects from a JSON dictionary. It finds the target
 * object through the source object's root metadata and turns the listed field names into attribute
 * objects on each side. The constructor first normalizes and checks the type, then links the
 * source, resets defaults and creates the attribute sets, and only then reads the remaining keys.
 * That order matters because the target lookup and every error message go through the source
 * object. Bad type names fail with code 2346, and other JSON or lookup failures with code 2338,
 * both as OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

public class Relationship {
    private String name;
    private boolean cascade;
    private Action action;
    private boolean backendCascadeSupport;
    /**
     * After construction this is only OneToMany or ManyToOne, because OneToOne is stored as
     * OneToMany and any other type is rejected.
     */
    private RelationshipType type;

    private ObjectMetadata sourceObject;
    /**
     * Attributes of the source object named in source_fields, kept in listed order with repeats
     * collapsed; targetAttributes below does the same for target_fields against the target object.
     */
    private LinkedHashSet<ObjectAttribute> sourceAttributes;

    private ObjectMetadata targetObject;
    private LinkedHashSet<ObjectAttribute> targetAttributes;

    public Relationship(ObjectMetadata objectMetadata, JSONObject JSONDictionary) throws OfflineObjectsException {

        try {
            // getString throws JSONException when the key is missing, and valueOf throws
            // IllegalArgumentException for a name matching no constant; the catches below turn
            // these into OfflineObjectsException.
            type = RelationshipType.valueOf(JSONDictionary.getString("type"));
            // One to one relationships are handled as one to many
            if(type.equals(RelationshipType.OneToOne)) {
                // Because of this remap, RootMetadataObject treats a one-to-one link like
                // one-to-many, so the source side becomes the parent.
                type = RelationshipType.OneToMany;
            }
            if (!type.equals(RelationshipType.OneToMany) && !type.equals(RelationshipType.ManyToOne)) {
                throw new OfflineObjectsException(2346, "OfflineObjectsError", "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'");
            }
            // sourceObject must be set before populateDataFromJSONDictionary, which reaches the
            // root metadata and builds its error messages through it.
            sourceObject = objectMetadata;
            doInitialization();
            populateDataFromJSONDictionary(JSONDictionary);
        } catch (IllegalArgumentException ex) {
            throw new OfflineObjectsException(2346, "OfflineObjectsError", "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'", ex);
        } catch (JSONException exp) {
            throw new OfflineObjectsException(2338, "OfflineObjectsError", String.format("%s: %s", "Error parsing relationships", "JSON exception caught"), exp);
        }
    }

    public String getName() {
        return name;
    }

    public boolean shouldCascade() {
        return cascade;
    }

    public Action getAction() {
        return action;
    }

    public boolean isBackendCascadeSupportEnabled() {
        return backendCascadeSupport;
    }

    public RelationshipType getType() {
        return type;
    }

    public ObjectMetadata getSourceObject() {
        return sourceObject;
    }

    public LinkedHashSet<ObjectAttribute> getSourceAttributes() {
        return sourceAttributes;
    }

    public ObjectMetadata getTargetObject() {
        return targetObject;
    }

    public LinkedHashSet<ObjectAttribute> getTargetAttributes() {
        return targetAttributes;
    }

    private void doInitialization() {
        cascade = false;
        backendCascadeSupport = false;
        // 32 is only the initial capacity of each set; they grow past it when needed.
        int LINKED_HASH_SET_DEFAULT_SIZE = 32;
        sourceAttributes = new LinkedHashSet<>(LINKED_HASH_SET_DEFAULT_SIZE);
        targetAttributes = new LinkedHashSet<>(LINKED_HASH_SET_DEFAULT_SIZE);
    }

    private void populateDataFromJSONDictionary(JSONObject JSONDictionary) throws JSONException, OfflineObjectsException {
        name = JSONDictionary.getString("name");
        cascade = JSONDictionary.getBoolean("cascade");
        backendCascadeSupport = JSONDictionary.getBoolean("backend_cascade_support");
        // The action string is upper-cased before Action.lookup, so the lookup receives upper-case
        // text whatever case the JSON uses.
        action = Action.lookup(JSONDictionary.getString("action").toUpperCase());

        // The normalized name is resolved through the root metadata, which looks in the namespace
        // named by the fully qualified name. This means every namespace must already be parsed
        // when relationships are built.
        String fullyQualifiedtargetObjectName = MetadataUtils.normalizedFullyQualifiedName(JSONDictionary.getString("target_object"));
        targetObject = rootMetadataObject().objectMetadata(fullyQualifiedtargetObjectName);

        // A null here means no object of that name was found through the root, so parsing stops
        // instead of keeping a link with no target.
        if (targetObject == null) {
            String errorMessage = "Incorrect target object name " + fullyQualifiedtargetObjectName + " found in relationship of object" + sourceObject.getFullyQualifiedName() + " in namespace " + sourceObject.getParentNamespaceMetadata().getName() + " in object service " + sourceObject.getObjectServiceName();
            throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + errorMessage);
        }
        // Attribute names are resolved only after targetObject is known, because target field
        // names are looked up on it.
        populateSourceAttributesFromJSONDictionary(JSONDictionary.getJSONArray("source_fields"));
        populateTargetAttributesFromJSONDictionary(JSONDictionary.getJSONArray("target_fields"));
    }

    /**
     * Returns null only when no source object is set; the constructor sets it before parsing, so
     * this walks from the source object to its namespace and then to that namespace's root.
     */
    private RootMetadataObject rootMetadataObject() {
        RootMetadataObject rootMetadataObject = null;
        if (sourceObject != null) {
            rootMetadataObject = sourceObject.getParentNamespaceMetadata().getParentRootMetadata();
        }
        return rootMetadataObject;
    }

    private void populateSourceAttributesFromJSONDictionary(JSONArray sourceAttributeArray) throws JSONException, OfflineObjectsException {
        // Empty names are skipped. A name not among the source object's attributes aborts the
        // relationship with code 2338. Example: source_fields ["id", "", "id"] adds the id
        // attribute once.
        for (int index = 0; index < sourceAttributeArray.length(); index++) {
            String sourceAttributeName = sourceAttributeArray.get(index).toString();
            if (sourceAttributeName != null && !sourceAttributeName.isEmpty()) {
                ObjectAttribute sourceAttribute = sourceObject.getAttributes().get(sourceAttributeName);
                if (sourceAttribute != null) {
                    sourceAttributes.add(sourceAttribute);
                } else {
                    String errorMessage = "Incorrect source attribute name " + sourceAttributeName + " found in relationship of object" + sourceObject.getFullyQualifiedName() + " in namespace " + sourceObject.getParentNamespaceMetadata().getName() + " in object service " + sourceObject.getObjectServiceName();
                    throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + errorMessage);
                }
            }
        }
    }

    private void populateTargetAttributesFromJSONDictionary(JSONArray targetAttributeArray) throws JSONException, OfflineObjectsException {
        // Mirrors the source loop but looks names up on targetObject, while the error text still
        // names the source object that owns the relationship.
        for (int index = 0; index < targetAttributeArray.length(); index++) {
            String targetAttributeName = targetAttributeArray.get(index).toString();
            if (targetAttributeName != null && !targetAttributeName.isEmpty()) {
                ObjectAttribute targetAttribute = targetObject.getAttributes().get(targetAttributeName);
                if (targetAttribute != null) {
                    targetAttributes.add(targetAttribute);
                } else {
                    String errorMessage = "Incorrect target attribute name " + targetAttributeName + " found in relationship of object" + sourceObject.getFullyQualifiedName() + " in namespace " + sourceObject.getParentNamespaceMetadata().getName() + " in object service " + sourceObject.getObjectServiceName();
                    throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + errorMessage);
                }
            }
        }
    }

}
