/*
 * Parses one object's JSON description into the metadata used to build its local tables and sync
 * requests. The constructor runs fixed steps: name, offline flag and cache timeout, attributes,
 * primary key, raw relationships, operations, action, soft-delete field; the primary key and
 * soft-delete steps read the attribute map, so attributes must be parsed first. Operations
 * receives the parent namespace's shared dependency maps, which is how each object adds to the
 * namespace-wide hierarchy. Relationship lists start empty and are filled afterwards through the
 * add methods, while endpoint, version and service name stay null until their setters run. Missing
 * required keys surface as OfflineObjectsException codes.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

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
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class ObjectMetadata
{
    private final String TAG = ObjectMetadata.class.getName();

    private String name;
    private List<Relationship> parentRelationships;
    private List<Relationship> childRelationships;
    private LinkedHashMap<String, ObjectAttribute> attributes;
    private LinkedHashMap<String, ObjectAttribute> nonNullableAttributes;
    private NamespaceMetadata parentNamespaceMetadata;
    private boolean offline;
    private String version;
    private PrimaryKey primaryKey;
    private int cacheTimeout;
    private Action action;
    /**
     * Cached on the first call to getFullyQualifiedName and null before that.
     */
    private String fullyQualifiedName = null;

    private String objectServiceName;
    private String endpointURL;

    /**
     * The constructor only stores this array; it builds no Relationship objects from it, and the
     * relationship lists are filled through addParentRelationship and addChildRelationship.
     */
    private JSONArray rawChildRelationships;
    /**
     * Hash map for holding BLOB type attributes
     */
    private HashMap<String, ObjectAttribute> binaryAttributes;

    public Operations getOperations() {
        return operations;
    }

    private Operations operations;

    public HashMap<String, ObjectAttribute> getBinaryAttributes() {
        return binaryAttributes;
    }

    public Action getAction() {
        return action;
    }

    public ObjectAttribute getSoftDeleteField() {
        return softDeleteField;
    }

    private ObjectAttribute softDeleteField;


    public String getFullyQualifiedName(){
        // Recomputed while the cached value is null or empty; the namespace part is an empty
        // string for an unnamed namespace, and MetadataUtils decides how the two parts are joined.
        if(CommonUtils.isNullOrEmptyString(fullyQualifiedName)) {
            fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(this.parentNamespaceMetadata.getName(), this.name);
        }
        return fullyQualifiedName;
    }

    public List<Relationship> getParentRelationships() {
        return parentRelationships;
    }

    public List<Relationship> getChildRelationships() {
        return childRelationships;
    }

    public JSONArray getRawChildRelationships(){
        return rawChildRelationships;
    }

    public ObjectMetadata(JSONObject jsonDictionary, NamespaceMetadata parentNamespaceMetadata) throws OfflineObjectsException {
        this.childRelationships = new ArrayList<Relationship>(8);
        this.parentRelationships = new ArrayList<Relationship>(8);
        this.attributes = new LinkedHashMap<String, ObjectAttribute>(32);
        this.nonNullableAttributes = new LinkedHashMap<String, ObjectAttribute>(32);
        this.binaryAttributes = new HashMap<String, ObjectAttribute>();
        this.parentNamespaceMetadata = parentNamespaceMetadata;

        // With null as the default, a missing "name" gives null rather than an empty string, and
        // both are rejected with code 2400 before any other parsing starts.
        String metadataName = jsonDictionary.optString("name", null);
        if(CommonUtils.isNullOrEmptyString(metadataName)){
            throw new OfflineObjectsException(2400, "OfflineObjectsError","SDK Object name cannot be nil/empty.");
        }
        this.setName(metadataName);

        this.offline = jsonDictionary.optBoolean("offline", true); // default true
        this.cacheTimeout = jsonDictionary.optInt("cache_timeout", 0); // default 0
        // Must come before populatePrimaryKey and populateSoftDeleteField, which both look up
        // names in the attribute map filled here.
        populateAttributes(jsonDictionary);

        populatePrimaryKey(jsonDictionary);
        populateRawRelationshipsFromJSONDictionary(jsonDictionary);
        populateOperations(jsonDictionary);
        // optString gives an empty string when "action" is absent, and that is what Action.lookup
        // receives.
        this.action = Action.lookup(jsonDictionary.optString("action"));
        populateSoftDeleteField(jsonDictionary);
        SyncLogger.getSharedInstance().logDebug(TAG, "Parse completed for object metadata " + this.fullyQualifiedName);
    }

    public String getName()
    {
        return name;
    }

    private void setName(String name) throws OfflineObjectsException {
        if(CommonUtils.isNullOrEmptyString(name)){
            SyncLogger.getSharedInstance().logError(TAG, "Object name is null or empty");
            throw new OfflineObjectsException(2400, "OfflineObjectsError","SDK Object name cannot be nil/empty.");
        }
        this.name = name;
    }

    public String getEndpointURL()
    {
        return endpointURL;
    }

    public void setEndpointURL(String serviceURL)
    {
        this.endpointURL = serviceURL;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isOffline()
    {
        return offline;
    }

    private void setOffline(boolean offline)
    {
        this.offline = offline;
    }

    public int getCacheTimeout()
    {
        return cacheTimeout;
    }

    private void setCacheTimeout(int cacheTimeout)
    {
        this.cacheTimeout = cacheTimeout;
    }

    public String getObjectServiceName()
    {
        return objectServiceName;
    }

    public void setObjectServiceName(String objectServiceName)
    {
        this.objectServiceName = objectServiceName;
    }

    public LinkedHashMap<String, ObjectAttribute> getAttributes()
    {
        return attributes;
    }

    public LinkedHashMap<String, ObjectAttribute> getNonNullableAttributes()
    {
        return nonNullableAttributes;
    }

    public NamespaceMetadata getParentNamespaceMetadata() {
        return parentNamespaceMetadata;
    }

    private void setParentNamespaceMetadata(NamespaceMetadata parentNamespaceMetadata) {
        this.parentNamespaceMetadata = parentNamespaceMetadata;
    }

    public PrimaryKey getPrimaryKey()
    {
        return primaryKey;
    }

    private void populateRawRelationshipsFromJSONDictionary(JSONObject JSONDictionary) throws OfflineObjectsException {
        try{
            // getJSONArray makes "relationships" required: a missing or non-array value becomes
            // code 2338, while an empty array is accepted.
            rawChildRelationships = JSONDictionary.getJSONArray("relationships");
            SyncLogger.getSharedInstance().logTrace(TAG, "Saved raw child relationships for object metadata " + this.fullyQualifiedName);

        } catch(JSONException exp){
            SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse relationships due to " + exp.getLocalizedMessage());
            throw new OfflineObjectsException(2338, "OfflineObjectsError","Error parsing relationships",exp);
        }
    }

    private void populateAttributes(JSONObject JSONDictionary) throws OfflineObjectsException {
        try{
            // getJSONArray makes "fields" required; a missing key or a non-object entry raises
            // JSONException and is reported as code 2336.
            JSONArray fieldsArray = JSONDictionary.getJSONArray("fields");

            if (fieldsArray != null && fieldsArray.length() > 0)
            {
                // Only reached when the array has entries, so an empty "fields" array leaves all
                // three attribute maps empty.
                attributes.clear();

                JSONObject fieldDictionary;
                ObjectAttribute attribute;
                for (int index = 0; index < fieldsArray.length(); index++)
                {
                    fieldDictionary = fieldsArray.getJSONObject(index);
                    attribute = new ObjectAttribute(fieldDictionary);

                    // Unnamed fields are skipped entirely. Each kept field goes into attributes,
                    // also into nonNullableAttributes when not nullable and into binaryAttributes
                    // when its type is BLOB; a repeated name overwrites the earlier entry in each
                    // map.
                    if (!attribute.getName().isEmpty())
                    {
                        attributes.put(attribute.getName(), attribute);
                        if (!attribute.isNullable())
                        {
                            nonNullableAttributes.put(attribute.getName(), attribute);
                        }

                        if(attribute.getDataType() == ObjectAttributeDataType.BLOB){
                            binaryAttributes.put(attribute.getName(), attribute);
                        }
                    }
                }
            }
            SyncLogger.getSharedInstance().logTrace(TAG, "Parse completed for attributes in object metadata " + this.fullyQualifiedName);

        } catch (JSONException exp){
            SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse object attributes in object metadata " + this.fullyQualifiedName + ". Due to " + exp.getLocalizedMessage());
            throw new OfflineObjectsException(2336, "OfflineObjectsError","Error parsing object attributes in object metadata", exp);
        }
    }

    private void populatePrimaryKey(JSONObject jsonDictionary) {
        // The key is optional: without a "key" array primaryKey stays null. Entries are read with
        // optString, so a null element becomes an empty name, and PrimaryKey receives the
        // attribute map built just before.
        JSONArray primaryKeyNamesArray = jsonDictionary.optJSONArray("key");
        if(primaryKeyNamesArray != null) {

            int N = primaryKeyNamesArray.length();
            List<String> keyNames = new ArrayList<>(32);
            for (int i = 0; i < N; i++) {
                keyNames.add(primaryKeyNamesArray.optString(i));
            }
            primaryKey = new PrimaryKey(keyNames, attributes);
        }
    }

    private void populateSoftDeleteField(JSONObject JSONDictionary) throws OfflineObjectsException {
        // Optional; when named, the field must already be an attribute or construction fails with
        // code 2339, and the flag is set on that same ObjectAttribute instance, so the entry in
        // attributes shows it too.
        String softDeleteFieldName = JSONDictionary.optString("softdelete_field");
        if(!CommonUtils.isNullOrEmptyString(softDeleteFieldName)){
            ObjectAttribute softDeleteFieldAttribute = attributes.get(softDeleteFieldName);
            if(softDeleteFieldAttribute == null){
                SyncLogger.getSharedInstance().logError(TAG, "Soft delete field with name " + softDeleteFieldName + " does not exist.");
                throw new OfflineObjectsException(2339, "OfflineObjectsError","Error parsing Offline Objects metadata");
            }
            softDeleteField = softDeleteFieldAttribute;
            softDeleteField.setSoftDeletable(true);
        }
    }

    private void populateOperations(JSONObject JSONDictionary) throws OfflineObjectsException {
        JSONObject operationsJson = null;
        try {
            // A missing "operations" key is not an error: it is logged and operations stays null,
            // just as it does for an empty object.
            operationsJson = JSONDictionary.getJSONObject("operations");
        } catch (JSONException exp) {
            SyncLogger.getSharedInstance().logWarning(TAG, "Operations Key is missing in the metadata. This will disable hierarchical sync for the object: " + this.name + " Exception: " + exp.getMessage());
        }
        if (operationsJson != null && operationsJson.length() > 0) {

            try {
                // Passes the namespace's own maps by reference together with this object's name as
                // the hierarchy root, so whatever Operations records there is shared by every
                // object in the namespace.
                operations = new Operations(operationsJson, this.parentNamespaceMetadata.getForwardHierarchicalDependencyMap(), this.parentNamespaceMetadata.getReverseHierarchicalDependencyMap(), this.name);
            } catch (JSONException exp) {
                SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse object attributes operations in object metadata " + this.fullyQualifiedName + ". Due to " + exp.getLocalizedMessage());
                throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", exp);
            }
        } else {
            SyncLogger.getSharedInstance().logWarning(TAG, "No operations are defined for the object with name: " + this.name);
        }
    }

    public void addParentRelationship(Relationship relationship)
    {
        // A null relationship is ignored without any message.
        if (relationship != null)
        {
            parentRelationships.add(relationship);
        }
    }

    public void addChildRelationship(Relationship relationship)
    {
        if (relationship != null)
        {
            childRelationships.add(relationship);
        }
    }

    /**
     * Returns exactly three statements in fixed order, Main, Original, then History table, each
     * built by SQLQueryCreator from this metadata.
     */
    public List<String> getDDLQueries(){
        List<String> sqlQueries = new ArrayList<>(8);

        String sqlQuery = SQLQueryCreator.getSqlQuery(this, TableType.Main);
        sqlQueries.add(sqlQuery);

        sqlQuery = SQLQueryCreator.getSqlQuery(this, TableType.Original);
        sqlQueries.add(sqlQuery);

        sqlQuery = SQLQueryCreator.getSqlQuery(this, TableType.History);
        sqlQueries.add(sqlQuery);
        return sqlQueries;
    }
}
