/*
 * Turns one relationship entry of an object's metadata into a typed link between a source
 * ObjectMetadata and a target ObjectMetadata found through the source namespace's
 * NamespaceMetadata. The constructor checks the type first, then parseDefinition resolves the
 * target object and maps the listed source and target field names to Attribute instances of each
 * object. Every lookup failure ends in an OfflineObjectsException, so a constructed instance has
 * its target resolved and each non-empty listed field matched.
 */
package sync.kony.com.syncv2library.metadata;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.constants.ChangeType;
import sync.kony.com.syncv2library.constants.RelationType;

/**
 * Represents an sdk relationship definition from offline objects metadata.
 */
public class Relationship {
    private ObjectMetadata sourceObject;
    private LinkedHashSet<Attribute> sourceFields;
    private ObjectMetadata targetObject;
    private LinkedHashSet<Attribute> targetFields;
    /**
     * Reset to false by initCollections, then overwritten from the required "cascade" flag.
     */
    private boolean cascade;
    private RelationType type;

    /**
     * Creates a new instance.
     *
     * @param object     the source object metadata of the relationship to initialize.
     * @param properties JSONObject with the metadata for the current relationship.
     * @throws OfflineObjectsException if the relationship type or definition is invalid.
     */
    public Relationship(ObjectMetadata object, JSONObject properties) throws OfflineObjectsException {
        try {
            // valueOf needs the exact enum constant name in "type"; other text throws
            // IllegalArgumentException, reported below as 2346, while a missing "type" is a
            // JSONException reported as 2338.
            this.type = RelationType.valueOf(properties.getString("type"));
            // One-to-one links are stored as OneToMany, so getType never returns OneToOne.
            if (this.type.equals(RelationType.OneToOne)) {
                this.type = RelationType.OneToMany;
            }

            if (!this.type.equals(RelationType.OneToMany) && !this.type.equals(RelationType.ManyToOne)) {
                throw new OfflineObjectsException(2346, "OfflineObjectsError", "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'");
            } else {
                // sourceObject is set before parseDefinition because getNamespace and the field
                // lookups read it.
                this.sourceObject = object;
                this.initCollections();
                this.parseDefinition(properties);
            }
        } catch (IllegalArgumentException agrumentException) {
            throw new OfflineObjectsException(2346, "OfflineObjectsError", "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'", agrumentException);
        } catch (JSONException jsonException) {
            throw new OfflineObjectsException(2338, "OfflineObjectsError", String.format("%s: %s", "Error parsing relationships", "JSON exception caught"), jsonException);
        }
    }

    private void parseDefinition(JSONObject relationship) throws JSONException, OfflineObjectsException {
        // "name", "backend_cascade_support" and "action" must all be present and of the right
        // type, or getString or getBoolean throws and construction fails with 2338.
        String relationship_name = relationship.getString("name");
        this.cascade = relationship.getBoolean("cascade");
        boolean supportsBackendCascade = relationship.getBoolean("backend_cascade_support");
        // The action text is upper-cased before ChangeType.fromString parses it.
        ChangeType change_type = ChangeType.fromString(relationship.getString("action").toUpperCase());
        String target_object_name = ObjectSetupHelper.qualifiedName(relationship.getString("target_object"));
        // The target is looked up by its qualified name across the whole service, so it must
        // already be findable through getEntity when this relationship is built; an unknown name
        // fails with 2338.
        this.targetObject = this.getNamespace().getEntity(target_object_name);
        if (this.targetObject == null) {
            throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + "Incorrect target object name " + target_object_name + " found in relationship of object" + this.sourceObject.getTableName() + " in namespace " + this.sourceObject.getNamespace().getName() + " in object service " + this.sourceObject.getServiceId());
        } else {
            this.parseSourceFields(relationship.getJSONArray("source_fields"));
            this.parseTargetFields(relationship.getJSONArray("target_fields"));
        }
    }

    private void initCollections() {
        this.cascade = false;
        this.sourceFields = new LinkedHashSet(32);
        this.targetFields = new LinkedHashSet(32);
    }

    private void parseSourceFields(JSONArray sourceFieldsReader) throws JSONException, OfflineObjectsException {
        for (int i = 0; i < sourceFieldsReader.length(); ++i) {
            // Each element is converted with toString, so a JSON number 5 looks up an attribute
            // named "5". Empty names are skipped, and any other name must exactly match a key of
            // the source object's attributes, otherwise construction fails with 2338.
            String fieldName = sourceFieldsReader.get(i).toString();
            if (fieldName != null && !fieldName.isEmpty()) {
                Attribute attribute = this.sourceObject.getAttributes().get(fieldName);
                if (attribute == null) {
                    String errorMessage = "Incorrect source attribute name " + fieldName + " found in relationship of object" + this.sourceObject.getTableName() + " in namespace " + this.sourceObject.getNamespace().getName() + " in object service " + this.sourceObject.getServiceId();
                    throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + errorMessage);
                }

                // The LinkedHashSet keeps the listed order and collapses a field named twice into
                // one entry.
                this.sourceFields.add(attribute);
            }
        }

    }

    private void parseTargetFields(JSONArray targetFieldsReader) throws JSONException, OfflineObjectsException {
        for (int i = 0; i < targetFieldsReader.length(); ++i) {
            String fieldName = targetFieldsReader.get(i).toString();
            if (fieldName != null && !fieldName.isEmpty()) {
                // Target names are matched against the target object's attributes, but the error
                // message still names the source object, namespace and service.
                Attribute attribute = this.targetObject.getAttributes().get(fieldName);
                if (attribute == null) {
                    String errorMessage = "Incorrect target attribute name " + fieldName + " found in relationship of object" + this.sourceObject.getTableName() + " in namespace " + this.sourceObject.getNamespace().getName() + " in object service " + this.sourceObject.getServiceId();
                    throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + errorMessage);
                }

                this.targetFields.add(attribute);
            }
        }

    }

    private NamespaceMetadata getNamespace() {
        // Returns the service-level metadata above the source object's namespace, not the
        // Namespace itself; when called from parseDefinition, sourceObject is already set.
        return this.sourceObject != null ? this.sourceObject.getNamespace().getService() : null;
    }

    public LinkedHashSet<Attribute> getSourceFields() {
        return sourceFields;
    }

    public ObjectMetadata getSourceObject() {
        return sourceObject;
    }

    public LinkedHashSet<Attribute> getTargetFields() {
        return targetFields;
    }

    public ObjectMetadata getTargetObject() {
        return targetObject;
    }

    public RelationType getType() {
        return type;
    }

    public boolean isCascade() {
        return cascade;
    }
}
