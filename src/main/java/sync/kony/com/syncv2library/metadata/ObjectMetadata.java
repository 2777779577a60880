/*
 * Builds the metadata of one service object from its JSON definition. The constructor requires a
 * name, then parses fields into three attribute maps, the optional key list, the raw relationships
 * array, the optional operations and the optional soft-delete field, in an order where keys and
 * the soft-delete field can look up attributes already parsed. Relationship objects are not built
 * here; they can be attached through addRelationship and addInboundRelationship. Service id,
 * service name and key name stay null until their setters are called, and the table name is
 * derived on demand from the namespace.
 */
package sync.kony.com.syncv2library.metadata;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.operation.SQLQueryCreator;
import sync.kony.com.syncv2library.constants.ChangeType;
import sync.kony.com.syncv2library.keys.PrimaryKeyMetadata;

/**
 * Represents the service object metadata. This class can be used to get the metadata definition for a given service
 * object such as attributes, relationships, the mf_object id, etc.
 */
public class ObjectMetadata {
    private final String logTag = ObjectMetadata.class.getName();
    private String serviceId;
    private String serviceName;
    private String objectName;
    private String keyName;
    /**
     * Null until the first getTableName call computes and caches it; nothing in the constructor
     * calls getTableName.
     */
    private String tableName = null;
    private Namespace namespace;
    private ChangeType actionType;
    private LinkedHashMap<String, Attribute> attributes;
    /**
     * Subset of attributes whose isNullable is false, under the same names.
     */
    private LinkedHashMap<String, Attribute> nonNullableAttributes;
    private Attribute softDeleteField;
    private List<Relationship> inboundRelationships;
    private List<Relationship> relationships;
    private Operations operations;
    /**
     * Subset of attributes whose data type is BLOB.
     */
    private HashMap<String, Attribute> blobAttributes;
    private PrimaryKeyMetadata keyDefinition;
    /**
     * The relationships array exactly as received, stored separately from the Relationship lists.
     */
    private JSONArray rawRelationships;

    /**
     * Creates a new instance
     *
     * @param mf_object JSONObject with the metadata for the object.
     * @param nspace    the namespace the object belongs to.
     * @throws OfflineObjectsException if the metadata cannot be parsed.
     */
    public ObjectMetadata(JSONObject mf_object, Namespace nspace) throws OfflineObjectsException {
        this.namespace = nspace;
        this.relationships = new ArrayList(8);
        this.inboundRelationships = new ArrayList(8);
        this.attributes = new LinkedHashMap(32);
        this.nonNullableAttributes = new LinkedHashMap(32);
        this.blobAttributes = new HashMap();
        // Passing null as the default makes a missing "name" come back as null rather than an
        // empty string.
        String name = mf_object.optString("name", (String) null);
        if (SyncUtils.isBlank(name)) {
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        }

        this.setObjectName(name);
        boolean offlineFlag = mf_object.optBoolean("offline", true);
        int cacheHours = mf_object.optInt("cache_timeout", 0);
        // Attributes are parsed first because parseKeys hands the attribute map to
        // PrimaryKeyMetadata and parseSoftDelete looks its field up there; moving either call
        // above this one would make them see an empty map.
        this.parseAttributes(mf_object);
        this.parseKeys(mf_object);
        this.parseRelationships(mf_object);
        // parseOperations reads the namespace's dependency maps, so the namespace must have
        // created them before constructing this object.
        this.parseOperations(mf_object);
        // A missing "action" reaches fromString as an empty string.
        this.actionType = ChangeType.fromString(mf_object.optString("action"));
        this.parseSoftDelete(mf_object);
        SyncLogger.getInstance().logInfo(logTag, "Parse completed for object metadata " + this.tableName);

    }

    private void parseAttributes(JSONObject mf_object) throws OfflineObjectsException {
        try {
            // getJSONArray throws when "fields" is absent or not an array, so that case fails with
            // 2336; an empty array is accepted and leaves every attribute map empty.
            JSONArray atr_array = mf_object.getJSONArray("fields");
            if (atr_array != null && atr_array.length() > 0) {
                this.attributes.clear();

                for (int k = 0; k < atr_array.length(); ++k) {
                    JSONObject mf_attr = atr_array.getJSONObject(k);
                    Attribute attribute = new Attribute(mf_attr);
                    // Fields with an empty name are skipped. A repeated name replaces the earlier
                    // entry in attributes, while the two subsets change only if the new attribute
                    // also qualifies for them.
                    if (!attribute.getName().isEmpty()) {
                        this.attributes.put(attribute.getName(), attribute);
                        if (!attribute.isNullable()) {
                            this.nonNullableAttributes.put(attribute.getName(), attribute);
                        }

                        if (attribute.getDataType() == ObjectAttributeDataType.BLOB) {
                            this.blobAttributes.put(attribute.getName(), attribute);
                        }
                    }
                }
            }
            SyncLogger.getInstance().logDebug(logTag, "Parse completed for attributes in object metadata " + this.tableName);
        } catch (JSONException error) {
            SyncLogger.getInstance().logError(logTag, "Couldn't parse object attributes in object metadata " + this.tableName + ". Due to " + error.getLocalizedMessage());
            throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", error);
        }
    }

    private void parseOperations(JSONObject mf_object) throws OfflineObjectsException {
        JSONObject operations_array = null;

        try {
            // A missing "operations" object only logs a warning and leaves operations null, so
            // getOperations can return null and callers must check for it.
            operations_array = mf_object.getJSONObject("operations");
        } catch (JSONException error) {
            SyncLogger.getInstance().logWarning(logTag, "Operations Key is missing in the metadata. " + "This will disable hierarchical sync for the object: " + this.objectName
                            + " Exception: " + error.getMessage());

        }

        // An empty operations object is treated like a missing one and also leaves operations
        // null.
        if (operations_array != null && operations_array.length() > 0) {
            try {
                // The namespace's live dependency maps are passed in rather than copies, so
                // anything Operations records in them is shared by the whole namespace.
                this.operations = new Operations(operations_array, this.namespace.getDependencies(), this.namespace.getReverseDependencies(), this.objectName);
            } catch (JSONException error) {
                SyncLogger.getInstance().logError(logTag, "Couldn't parse object attributes operations in object metadata " + this.tableName + ". Due to " + error.getLocalizedMessage());
                throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", error);
            }
        } else {
            SyncLogger.getInstance().logWarning(logTag, "No operations are defined for the object with name: " + this.objectName);
        }

    }

    private void parseKeys(JSONObject obj) {
        // "key" is optional; without it keyDefinition stays null. optString turns each element
        // into text, giving an empty string where there is no value, so every position yields one
        // key field in array order.
        JSONArray keys = obj.optJSONArray("key");
        if (keys != null) {
            int size = keys.length();
            List<String> keyFields = new ArrayList(32);

            for (int k = 0; k < size; ++k) {
                keyFields.add(keys.optString(k));
            }

            this.keyDefinition = new PrimaryKeyMetadata(keyFields, this.attributes);
        }
    }

    private void setObjectName(String name) throws OfflineObjectsException {
        if (SyncUtils.isBlank(name)) {
            SyncLogger.getInstance().logError(logTag, "Object name is null or empty");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        } else {
            this.objectName = name;
        }
    }

    private void parseRelationships(JSONObject object) throws OfflineObjectsException {
        try {
            // "relationships" must be present as an array, even an empty one; otherwise
            // construction fails with 2338.
            this.rawRelationships = object.getJSONArray("relationships");
            SyncLogger.getInstance().logDebug(logTag, "Saved raw child relationships for object metadata " + this.tableName);
        } catch (JSONException error) {
            SyncLogger.getInstance().logError(logTag, "Couldn't parse relationships due to " + error.getLocalizedMessage());
            throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships", error);
        }
    }

    private void parseSoftDelete(JSONObject mf_object) throws OfflineObjectsException {
        // optString returns an empty string for a missing key, so an object without a soft-delete
        // field passes through without error.
        String soft_delete = mf_object.optString("softdelete_field");
        if (!SyncUtils.isBlank(soft_delete)) {
            // The named field must already be among the parsed attributes, or construction fails
            // with 2339. The matching Attribute is both remembered and flagged through setDeleted.
            Attribute field = this.attributes.get(soft_delete);
            if (field == null) {
                SyncLogger.getInstance().logError(logTag, "Soft delete field with name " + soft_delete + " does not exist.");
                throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata");
            } else {
                this.softDeleteField = field;
                field.setDeleted(true);
            }
        }
    }

    public ChangeType getActionType() {
        return actionType;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void addRelationship(Relationship relationship) {
        // Null arguments are dropped instead of being added.
        if (relationship != null) {
            this.relationships.add(relationship);
        }
    }

    public LinkedHashMap<String, Attribute> getAttributes() {
        return attributes;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void addInboundRelationship(Relationship relationship) {
        if (relationship != null) {
            this.inboundRelationships.add(relationship);
        }
    }

    public HashMap<String, Attribute> getBlobAttributes() {
        return blobAttributes;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public List<Relationship> getRelationships() {
        return relationships;
    }

    /**
     * Gets the statements that create the main, original and history tables of the object.
     *
     * @return the list of table statements.
     */
    public List<String> getTableNames() {
        // Each statement is built by SQLQueryCreator from this object's metadata, and the list
        // always has exactly three entries.
        List<String> tableNames = new ArrayList<>(8);
        tableNames.add(SQLQueryCreator.buildQueryForTable(this, TableType.Main));
        tableNames.add(SQLQueryCreator.buildQueryForTable(this, TableType.Original));
        tableNames.add(SQLQueryCreator.buildQueryForTable(this, TableType.History));
        return tableNames;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Gets the name of the namespace table for the object for which the current instance represents its metadata.
     *
     * @return the name of the namespace table for the object.
     */
    public String getTableName() {
        // Computed from the namespace name and the object name, then cached. For an unnamed
        // namespace getName passes an empty string to qualifyName. A blank result is not kept and
        // is recomputed on the next call.
        if (SyncUtils.isBlank(tableName)) {
            tableName = ObjectSetupHelper.qualifyName(this.namespace.getName(), this.objectName);
        }

        return tableName;
    }

    public String getObjectName() {
        return objectName;
    }

    public LinkedHashMap<String, Attribute> getNonNullableAttributes() {
        return nonNullableAttributes;
    }

    public String getServiceId() {
        return serviceId;
    }

    public Operations getOperations() {
        return operations;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public List<Relationship> getInboundRelationships() {
        return inboundRelationships;
    }

    public PrimaryKeyMetadata getKeyDefinition() {
        return keyDefinition;
    }

    public JSONArray getRawRelationships() {
        return rawRelationships;
    }

    public String getKeyName() {
        return keyName;
    }
}
