/*
 * Static helpers used while setting up offline sync for an object service. They split and rebuild
 * "namespace.object" names, turn a metadata response's error code into an OfflineObjectsException,
 * build the bookkeeping tables and columns, and look up relationships, foreign-key values and
 * hierarchy. They also parse a service's metadata JSON and persist its schema.
 * createTablesForObjectService and persistIncrementalSchemaUpdatesForObjectService each batch
 * their SQL into one transaction that writes a row of konysyncMETADATA, so setupMetaTables must
 * have run first to create that table. getNamespaceMetadataMap reads the shared setup context held
 * by SetupManager.
 */
package sync.kony.com.syncv2library.Android.Setup.Utils;

import android.os.Build;

import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IBaseResponseMetadata;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.IncrementalRootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public class MetadataUtils {

    private static final String TAG = MetadataUtils.class.getName();

    /**
     * The comparison ignores case, so "KONY_UNNAMED" also matches; a null name throws
     * NullPointerException.
     */
    public static boolean isKonyUnnamed(String nameSpaceName) {

        return nameSpaceName.equalsIgnoreCase("kony_unnamed");
    }

    /**
     * Splits the name and joins it again. "ns.obj" stays "ns.obj", "obj" stays "obj" (namespace ""
     * and object "obj"), and "a.b.c" becomes "" because a name with three parts yields "" for both
     * components.
     */
    public static String normalizedFullyQualifiedName(String fullyQualifiedName) {
        String namespaceName = namespaceNameFromFullyQualifiedName(fullyQualifiedName);
        String objectName = objectNameFromFullyQualifiedName(fullyQualifiedName);
        return normalizedFullyQualifiedName(namespaceName, objectName);
    }

    /**
     * An empty or null object name gives "" whatever the namespace is; an empty or null namespace
     * gives the bare object name with no leading dot.
     */
    public static String normalizedFullyQualifiedName(String namespaceName, String objectName) {
        String fullyQualifiedName = "";
        if (!CommonUtils.isNullOrEmptyString(objectName)) {
            if (CommonUtils.isNullOrEmptyString(namespaceName)) {
                fullyQualifiedName = objectName;
            } else {
                fullyQualifiedName += namespaceName
                        + "."
                        + objectName;
            }
        }
        return fullyQualifiedName;
    }

    public static String namespaceNameFromFullyQualifiedName(String fullyQualifiedName) {
        return componentAtIndex(0, fullyQualifiedName);
    }

    public static String objectNameFromFullyQualifiedName(String fullyQualifiedName) {
        return componentAtIndex(1, fullyQualifiedName);
    }

    /**
     * Index 0 is the namespace and index 1 the object. A single component counts as the object
     * name, so index 0 then gives "". More than two components, or an index of 2 or above, give
     * "".
     */
    private static String componentAtIndex(int index, String fullyQualifiedName) {
        String component = "";
        if (index < 2) {
            // A null or empty name returns "" for either index.
            // Callers of both name accessors inherit this.
            if (fullyQualifiedName == null || fullyQualifiedName.isEmpty()) {
                return component;
            }
            // String.split drops trailing empty strings, so "a." yields one component and is read
            // as object "a", while ".b" yields namespace "" and object "b".
            String[] components = componentsOfFullyQualifiedName(fullyQualifiedName);
            int componentCount = components != null ? components.length : 0;
            if (componentCount <= 2) {
                if (componentCount == 2) {
                    component = components[index];
                } else if (componentCount == 1 && index == 1) {
                    component = components[0];
                }

            }
        }
        return component;
    }

    private static String[] componentsOfFullyQualifiedName(String fullyQualifiedName) {
        return fullyQualifiedName.split("\\.");
    }

    /**
     * The list collects at most one error here, because only one check runs. Any failure from
     * checkErrorCode, whether checked or runtime, is turned into a single OfflineObjectsException
     * with code 2906.
     */
    public static void checkForErrorsInMetadata(IBaseResponseMetadata metadata) throws OfflineObjectsException {
        List<Exception> errors = new ArrayList<>(8);

        try {
            SyncNetworkUtils.checkErrorCode(metadata.getErrorCode(), metadata.getErrorMessage());
        } catch (NetworkException | RuntimeException e) {
            errors.add(e);
        }

        if (errors.size() > 0) {
            OfflineObjectsException offlineObjectsException = new OfflineObjectsException(2906, "OfflineObjectsError", String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Invalid value of params in error code"));
            // Throwable.addSuppressed is only available from API 19. Older devices fall back to
            // initCause, and a cause can only be set once, so only the last error is attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (Throwable error : errors) {
                    offlineObjectsException.addSuppressed(error);
                }
            } else { //cause will be one
                offlineObjectsException.initCause(errors.get(errors.size() - 1));
            }
            throw offlineObjectsException;
        }
    }

    /**
     * Each statement uses IF NOT EXISTS, so running them again leaves existing tables and their
     * rows untouched. A new list is built on every call, so callers may append to it.
     */
    public static List<String> getMetaTableQueries() {
        List<String> queries = new ArrayList<String>() {
            {
                add("CREATE TABLE IF NOT EXISTS [konysyncOBJECTDELTACONTEXT] (objectname TEXT, filter TEXT, deltacontext TEXT, batchcontext TEXT, PRIMARY KEY(objectname, filter));");
                add("CREATE TABLE IF NOT EXISTS [konysyncMETAINFO] (id INTEGER PRIMARY KEY, uploadsessionno INTEGER, filtervalue TEXT, replaysequencenumber INTEGER, lastgeneratedid INTEGER, scopename TEXT);");
                add("CREATE TABLE IF NOT EXISTS [konysyncMETADATA] (objectServiceName TEXT PRIMARY KEY, metadataJSON TEXT, deltaContext TEXT, version TEXT);");
                add("CREATE TABLE IF NOT EXISTS [konysyncUPLOADCACHE] (object_name TEXT PRIMARY KEY, object_type TEXT, request_body TEXT, request_id TEXT, request_context TEXT, no_of_reattempts INTEGER, last_attempted DATE);");
                add("CREATE TABLE IF NOT EXISTS [konysyncBLOBMANAGER] (id TEXT PRIMARY KEY, filePath TEXT NOT NULL, state INTEGER, markForDeletion INTEGER, lastUpdatedTimeStamp TEXT DEFAULT CURRENT_TIMESTAMP);");
            }
        };
        return queries;
    }

    /**
     * Original and Main tables get three bookkeeping columns. History tables get those three plus
     * replaysequencenumber and konysyncchangetime. Any other table type gets an empty map. Each
     * key equals the attribute's name, and new attribute objects are made on every call.
     */
    public static Map<String, Object> getMetaAttributes(TableType tableType) {
        SyncLogger.getSharedInstance().logDebug(TAG, "Constructing meta attributes for table type " + tableType);
        Map<String, Object> metaAttributes = new HashMap<>(32);
        ObjectAttribute konySyncChangeType = getMetaObjectAttribute("konysyncchangetype", ObjectAttributeDataType.INTEGER);
        ObjectAttribute konySyncVersionNumber = getMetaObjectAttribute("uploadsessionno", ObjectAttributeDataType.INTEGER);
        ObjectAttribute konySyncHashSum = getMetaObjectAttribute("konysynchashsum", ObjectAttributeDataType.TEXT);

        ObjectAttribute replaySequence = null;
        ObjectAttribute konySyncChangeTime = null;

        switch (tableType) {
            case Original:
            case Main:
                metaAttributes.put("konysyncchangetype", konySyncChangeType);
                metaAttributes.put("uploadsessionno", konySyncVersionNumber);
                metaAttributes.put("konysynchashsum", konySyncHashSum);
                break;

            case History:
                replaySequence = getMetaObjectAttribute("replaysequencenumber", ObjectAttributeDataType.INTEGER);
                konySyncChangeTime = getMetaObjectAttribute("konysyncchangetime", ObjectAttributeDataType.NUMERIC);

                metaAttributes.put("konysyncchangetype", konySyncChangeType);
                metaAttributes.put("uploadsessionno", konySyncVersionNumber);
                metaAttributes.put("konysynchashsum", konySyncHashSum);
                metaAttributes.put("replaysequencenumber", replaySequence);
                metaAttributes.put("konysyncchangetime", konySyncChangeTime);
                break;

            default:
                break;
        }
        SyncLogger.getSharedInstance().logDebug(TAG, " meta attributes " + metaAttributes);
        return metaAttributes;
    }

    /**
     * Meta columns are always nullable, since rows can exist before any sync values are written
     * into them.
     */
    private static ObjectAttribute getMetaObjectAttribute(String name, ObjectAttributeDataType objectAttributeDataType) {
        SyncLogger.getSharedInstance().logDebug(TAG, "Constructing meta attribute object with name " + name + " attribue data type " + objectAttributeDataType);

        ObjectAttribute objectAttribute = new ObjectAttribute();
        objectAttribute.setName(name);
        objectAttribute.setIsNullable(true);
        objectAttribute.setDataType(objectAttributeDataType);
        SyncLogger.getSharedInstance().logDebug(TAG, " attribute object " + objectAttribute.getName());

        return objectAttribute;
    }

    /**
     * The parent must be the relationship's source and the child its target, with names compared
     * ignoring case. The first match in list order wins, and null is returned when there is no
     * match.
     */
    public static Relationship getRelationshipObjectBetweenObjectsByName(List<Relationship> relationships, String parentName, String childName) {

        for (Relationship relationship : relationships) {
            if (relationship.getSourceObject().getName().equalsIgnoreCase(parentName) && relationship.getTargetObject().getName().equalsIgnoreCase(childName)) {
                return relationship;
            }
        }

        return null;
    }

    /**
     * Each raw child relationship must contain a "target_object" string, or getString throws
     * JSONException. The result keeps the order of the JSON array.
     */
    public static String[] getRelatedObjectNameList(SDKObject object) throws JSONException {
        String[] objectNames;
        JSONArray relatedChildList = object.getMetadata().getRawChildRelationships();
        objectNames = new String[relatedChildList.length()];

        for (int i = 0; i < relatedChildList.length(); i++) {
            objectNames[i] = (relatedChildList.getJSONObject(i).getString("target_object"));
        }
        return objectNames;
    }

    /**
     * Source and target attributes are paired by position in their insertion-ordered sets, so both
     * sets must list matching key columns in the same order. The target set must be at least as
     * long as the source set, or the array read fails. For example, source {id, region}, target
     * {parent_id, parent_region} and values {id: 5} give {parent_id: 5}; the absent region value
     * is skipped.
     */
    public static HashMap<String, Object> getForeignKeyValueMap(Map<String, Object> sourceObjectPKValuePair, LinkedHashSet<ObjectAttribute> targetObjectAttributes, LinkedHashSet<ObjectAttribute> sourceObjectAttributes) {
        HashMap<String, Object> foreignKeyValueMap = new HashMap<String, Object>(32);

        Object[] sourceObjectAttributesArray = sourceObjectAttributes.toArray();
        Object[] targetObjectAttributesArray = targetObjectAttributes.toArray();

        for (int index = 0; index < sourceObjectAttributesArray.length; index++) {
            ObjectAttribute sourceObjectAttribute = (ObjectAttribute) sourceObjectAttributesArray[index];
            Object columnValue = sourceObjectPKValuePair.get(sourceObjectAttribute.getName());

            ObjectAttribute targetObjectAttribute = (ObjectAttribute) targetObjectAttributesArray[index];

            if (columnValue != null) {
                foreignKeyValueMap.put(targetObjectAttribute.getName(), columnValue);
            }
        }
        return foreignKeyValueMap;
    }

    public static boolean doesObjectHaveAutoGeneratedPrimaryKey(SDKObject sdkObject) {
        PrimaryKey primaryKey = sdkObject.getMetadata().getPrimaryKey();
        Collection<ObjectAttribute> primaryKeyAttributeSet = primaryKey.getPrimaryKeyAttributeSet();
        for (ObjectAttribute primaryKeyAttribute : primaryKeyAttributeSet) {
            if (primaryKeyAttribute.isAutoGenerated()) {
                return true;
            }
        }
        return false;
    }

    public static LinkedHashMap<String, NamespaceMetadata> getNamespaceMetadataMap(ISyncableObject syncableObject) {
        // The setup context is keyed by the object service's fully qualified name. A null result
        // means that service has not been set up, and callers must handle the null map.
        RootMetadataObject rootMetadataObjectForGiveOS = (RootMetadataObject) SetupManager.getSharedInstance().getSetupContext().get(syncableObject.getFullyQualifiedName());
        if (rootMetadataObjectForGiveOS == null) {
            return null;
        }
        return rootMetadataObjectForGiveOS.getNamespaceMetadataDictionary();
    }

    /**
     * Returns true if any namespace has at least one forward hierarchical dependency. It returns
     * false when the service is not set up or no namespace has dependencies.
     */
    public static boolean doesHierarchyExistInSyncableObject(ISyncableObject syncObject) {
        LinkedHashMap<String, NamespaceMetadata> namespaceMetadataMap = getNamespaceMetadataMap(syncObject);
        if (namespaceMetadataMap == null) {
            return false;
        }

        Set<Map.Entry<String, NamespaceMetadata>> namespaceEntries = namespaceMetadataMap.entrySet();
        for (Map.Entry<String, NamespaceMetadata> namespaceEntry : namespaceEntries) {
            String namespace = namespaceEntry.getKey();
            NamespaceMetadata namespaceMetadata = namespaceEntry.getValue();
            if (namespaceMetadata.getForwardHierarchicalDependencyMap().size() > 0) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Hierarchy found in the namespace: " + namespace + ". So following hierarchical upload strategy");
                return true;
            }
        }
        return false;
    }

    public static boolean isBinaryColumn(String columnName, ObjectMetadata metadata) {
        // The lookup matches the column name against the keys of the binary-attributes map exactly
        // as given.
        return metadata.getBinaryAttributes().containsKey(columnName);
    }

    /**
     * Validation runs before parsing, so a null or empty string fails with code 2342 before the
     * parser sees it. Elapsed time is logged only when parsing returns normally.
     */
    public static RootMetadataObject parseSetupMetadataJSONString(String metadataJSON) throws OfflineObjectsException {
        long schemaParserStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(TAG, "Initialized");

        validateMetadataJSONString(metadataJSON); //throws OfflineObjectsException
        RootMetadataObject rootMetadataObject = MetadataJSONParser.parse(metadataJSON);

        SyncLogger.getSharedInstance().logPerformance(TAG, KNYPerformanceUtils.getElapsedTimeSince(schemaParserStartTime));
        return rootMetadataObject;
    }

    private static boolean validateMetadataJSONString(String metadataJSONString) throws OfflineObjectsException {
        boolean isValid = true;

        if (CommonUtils.isNullOrEmptyString(metadataJSONString)) {
            throw new OfflineObjectsException(2342, "OfflineObjectsError", "Metadata JSON is invalid.");
        }
        return isValid;
    }

    /**
     * The list returned by generateDDLQueriesForObjects is appended to, so it must be mutable. The
     * meta-info insert is added only when one is produced. The root metadata timestamp is stored
     * as the deltaContext. Running everything as one transaction means the tables and the metadata
     * row are either all written or none are.
     */
    public static void createTablesForObjectService(RootMetadataObject rootMetadataObject, ObjectServiceMetadataContext objectServiceMetadataContext) throws OfflineObjectsException {

        List<String> sqlQueries = rootMetadataObject.generateDDLQueriesForObjects();

        String objectServiceName = objectServiceMetadataContext.getName();
        String metaInfoQuery = MetaInfoUtils.getMetaInfoTableInsertQueryForObjectService(objectServiceName);

        if (metaInfoQuery != null) {
            sqlQueries.add(metaInfoQuery);
        }

        sqlQueries.add(getSQLInsertQueryForMetadataTable(objectServiceMetadataContext.getMetadataJSONString(), rootMetadataObject.getTimestamp(), objectServiceName, objectServiceMetadataContext.getObjectServiceVersion()));

        KSSyncDatabaseHelper.executeQueriesAsTransaction(sqlQueries);
    }

    /**
     * The incremental schema changes and the rewrite of the stored metadata row share one
     * transaction. The row must already exist from an earlier insert, because an UPDATE that
     * matches no row changes nothing.
     */
    public static void persistIncrementalSchemaUpdatesForObjectService(JSONObject incrementalJSON, RootMetadataObject rootMetadataObject, ObjectServiceMetadataContext objectServiceMetadataContext) throws OfflineObjectsException {

        IncrementalRootMetadataObject incrementalRootMetadataObject = new IncrementalRootMetadataObject(rootMetadataObject, incrementalJSON);
        List<String> sqlQueries = incrementalRootMetadataObject.getIncrementalQueries();

        String objectServiceName = objectServiceMetadataContext.getName();
        sqlQueries.add(getSQLUpdateQueryForMetadataTable(objectServiceMetadataContext.getMetadataJSONString(), rootMetadataObject.getTimestamp(), objectServiceName, objectServiceMetadataContext.getObjectServiceVersion()));

        KSSyncDatabaseHelper.executeQueriesAsTransaction(sqlQueries);
    }

    /**
     * Every non-null value goes through CommonUtils.escapedValueFor before being placed inside
     * single quotes. The metadata JSON has no null check, unlike the other values.
     */
    private static String getSQLInsertQueryForMetadataTable(String metadataJSON, String deltaContext, String objectServiceName, String version) {

        return String.format("INSERT INTO [konysyncMETADATA]( objectServiceName, metadataJSON, deltaContext ,version) values ('%s', '%s', '%s', '%s');",
                objectServiceName == null ? null : CommonUtils.escapedValueFor(objectServiceName),
                CommonUtils.escapedValueFor(metadataJSON),
                deltaContext == null ? null : CommonUtils.escapedValueFor(deltaContext),
                version == null ? null : CommonUtils.escapedValueFor(version)
        );
    }

    /**
     * Rewrites only the row whose objectServiceName matches; the other columns are replaced from
     * the same values the insert uses.
     */
    private static String getSQLUpdateQueryForMetadataTable(String metadataJSON, String deltaContext, String objectServiceName, String version) {

        return String.format("UPDATE [konysyncMETADATA] SET metadataJSON= '%s',deltaContext= '%s',version= '%s' WHERE objectServiceName = '%s';",
                CommonUtils.escapedValueFor(metadataJSON),
                deltaContext == null ? null : CommonUtils.escapedValueFor(deltaContext),
                version == null ? null : CommonUtils.escapedValueFor(version),
                objectServiceName == null ? null : CommonUtils.escapedValueFor(objectServiceName)
        );
    }

    /**
     * Must run before any method here that writes konysyncMETADATA or the other bookkeeping
     * tables. Because every statement uses IF NOT EXISTS, it can run on each start.
     */
    public static void setupMetaTables() throws OfflineObjectsException {
        List<String> queries = getMetaTableQueries();
        KSSyncDatabaseHelper.executeQueriesAsTransaction(queries);
    }

    /**
     * A missing "action" key throws JSONException from getString. Only an empty value takes the
     * default, and the final string is mapped to an Action by Action.lookup.
     */
    public static Action getActionFromIncrementalJSONNode(JSONObject jsonObject) throws JSONException {
        String action = jsonObject.getString("action");
        if (CommonUtils.isNullOrEmptyString(action)) {
            // Defaults to update when no action is given.
            action = "UPDATE";
        }
        return Action.lookup(action);
    }
}
