/*
 * Static helpers for setting up an object service's offline store. They split and join dotted
 * namespace.name identifiers. They build SQL that creates the bookkeeping tables and inserts or
 * updates the per-service metadata row, then run it with the schema statements as one transaction.
 * Other helpers describe the sync meta columns each table type carries, map key values across a
 * relationship, look up relationships and namespaces, and validate metadata JSON before handing it
 * to MetadataParser.
 */
package sync.kony.com.syncv2library.objects.metadata;

import android.os.Build;

import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.Namespace;
import sync.kony.com.syncv2library.metadata.NamespaceMetadata;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.metadata.Relationship;
import sync.kony.com.syncv2library.core.contract.descriptor.ErrorEntry;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.network.SyncNetworkUtils;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.config.IncrementalSchemaBuilder;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.operation.MetadataParser;
import sync.kony.com.syncv2library.constants.ChangeType;

public class ObjectSetupHelper {

    private static final String logTag = "sync.kony.com.syncv2library.a.o.f.b";

    // Returns the namespace (index 0) or the name (index 1) of a dotted name
    private static String splitPart(int index, String name) {
        if (index < 2) {
            if (name != null && !name.isEmpty()) {
                String[] parts = splitOnDot(name);
                int length = parts.length;
                // Two parts such as "ns.obj" give "ns" for index 0 and "obj" for index 1. One part
                // "obj" gives "obj" for index 1 and "" for index 0. Three or more parts, such as
                // "a.b.c", give "" for both.
                if (length <= 2) {
                    if (length == 2) {
                        return parts[index];
                    }
                    if (length == 1 && index == 1) {
                        return parts[0];
                    }
                }
                return "";
            }
            // Reached for a null or empty name with index 0 or 1, which gives "".
        }
        return "";
    }

    /**
     * A blank local name yields "" even when a namespace is given. A blank namespace yields the
     * bare local name, so ("", "obj") gives "obj" and ("ns", "obj") gives "ns.obj".
     */
    public static String qualifyName(String namespaceName, String localName) {
        String fqn;
        if (!SyncUtils.isBlank(localName)) {
            fqn = !SyncUtils.isBlank(namespaceName) ? namespaceName + "." + localName : localName;
        } else {
            fqn = "";
        }
        return fqn;
    }

    private static String buildInsertMetadataSql(String metaInfoJson,
                                                 String deltaContext,
                                                 String objectServiceName,
                                                 String version) {
        // Every value is placed inside a single-quoted SQL literal, so each one has its single
        // quotes escaped first: the JSON directly, the others through quoteLiteral.
        return String.format("INSERT INTO [konysyncMETADATA]( objectServiceName, metadataJSON, deltaContext ,version) values ('%s', '%s', '%s', '%s');",
                quoteLiteral(objectServiceName), SyncUtils.escapeSingleQuotes(metaInfoJson), quoteLiteral(deltaContext), quoteLiteral(version));
    }

    /**
     * A null value is passed through unchanged instead of being escaped.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : SyncUtils.escapeSingleQuotes(value);
    }


    /**
     * Attributes are paired by position: the value of the i-th source attribute in ast is stored
     * under the name of the i-th destination attribute. Order follows LinkedHashSet insertion, so
     * both sets must list matching keys in the same order. dst needs at least as many entries as
     * src, or the array access throws. Null or absent values are skipped. For example, src [id],
     * dst [parentId] and ast {id: 7} give {parentId: 7}.
     */
    public static HashMap<String, Object> mapRelatedKeys(Map<String, Object> ast,
                                                         LinkedHashSet<Attribute> src,
                                                         LinkedHashSet<Attribute> dst) {
        HashMap<String, Object> result = new HashMap<>(32);
        Object[] sourceAttributes = src.toArray();
        Object[] dstAttributes = dst.toArray();

        for (int i = 0; i < sourceAttributes.length; i++) {
            final String sourceAttrName = ((Attribute) sourceAttributes[i]).getName();
            Object value = ast.get(sourceAttrName);
            final Attribute dstAttr = (Attribute) dstAttributes[i];
            if (value != null) {
                result.put(dstAttr.getName(), value);
            }
        }

        return result;
    }

    public static List<String> tableCreationQueries() {
        // Every statement uses IF NOT EXISTS, so running the list again against an existing DB
        // leaves existing tables and their rows in place.
        return new ArrayList<String>() {{
            add("CREATE TABLE IF NOT EXISTS [konysyncOBJECTDELTACONTEXT] (objectname TEXT, filter TEXT, deltacontext TEXT, batchcontext TEXT, PRIMARY KEY(objectname, filter));");
            add("CREATE TABLE IF NOT EXISTS [konysyncMETAINFO] (id INTEGER PRIMARY KEY, uploadsessionno INTEGER, filtervalue TEXT, replaysequencenumber INTEGER, lastgeneratedid INTEGER, scopename TEXT);");
            // One row per object service, keyed by its name. buildInsertMetadataSql and
            // buildUpdateMetadataSql write this table, and MetadataContext reads it.
            add("CREATE TABLE IF NOT EXISTS [konysyncMETADATA] (objectServiceName TEXT PRIMARY KEY, metadataJSON TEXT, deltaContext TEXT, version TEXT);");
            add("CREATE TABLE IF NOT EXISTS [konysyncUPLOADCACHE] (object_name TEXT PRIMARY KEY, object_type TEXT, request_body TEXT, request_id TEXT, request_context TEXT, no_of_reattempts INTEGER, last_attempted DATE);");
            add("CREATE TABLE IF NOT EXISTS [konysyncBLOBMANAGER] (id TEXT PRIMARY KEY, filePath TEXT NOT NULL, state INTEGER, markForDeletion INTEGER, lastUpdatedTimeStamp TEXT DEFAULT CURRENT_TIMESTAMP);");
        }};
    }


    /**
     * Original and Main tables get change type, upload session number and hash sum. History tables
     * get those three plus replay sequence number and change time. A type not listed in the switch
     * returns an empty map. Each call builds fresh Attribute objects, so a caller can change them
     * without affecting another table's map.
     */
    public static Map<String, Object> metaAttributesFor(TableType type) {
        SyncLogger.getInstance().logDebug(logTag, "Constructing meta attributes for table type " + type);
        Map<String, Object> metaAttributes = new HashMap<>(32);
        Attribute changeTypeAttr = createMetaAttribute("konysyncchangetype", ObjectAttributeDataType.INTEGER);
        Attribute upLoadSessionAttr = createMetaAttribute("uploadsessionno", ObjectAttributeDataType.INTEGER);
        Attribute consistencyCheckHashSumAttr = createMetaAttribute("konysynchashsum", ObjectAttributeDataType.TEXT);

        switch (type) {
            case Original:
            case Main:
                metaAttributes.put("konysyncchangetype", changeTypeAttr);
                metaAttributes.put("uploadsessionno", upLoadSessionAttr);
                metaAttributes.put("konysynchashsum", consistencyCheckHashSumAttr);
                break;
            case History:
                Attribute replaySeqNoAttr = createMetaAttribute("replaysequencenumber", ObjectAttributeDataType.INTEGER);
                Attribute changeTimeAttr = createMetaAttribute("konysyncchangetime", ObjectAttributeDataType.NUMERIC);

                metaAttributes.put("konysyncchangetype", changeTypeAttr);
                metaAttributes.put("uploadsessionno", upLoadSessionAttr);
                metaAttributes.put("konysynchashsum", consistencyCheckHashSumAttr);
                metaAttributes.put("replaysequencenumber", replaySeqNoAttr);
                metaAttributes.put("konysyncchangetime", changeTimeAttr);
                break;
        }
        SyncLogger.getInstance().logDebug(logTag, " meta attributes " + metaAttributes);
        return metaAttributes;
    }

    /**
     * getString throws JSONException when "action" is missing. Only a value that SyncUtils.isBlank
     * rejects is replaced by "UPDATE" before ChangeType.fromString converts it.
     */
    public static ChangeType parseAction(JSONObject kvMap) throws JSONException {
        String action = kvMap.getString("action");
        if (SyncUtils.isBlank(action)) {
            action = "UPDATE";
        }
        return ChangeType.fromString(action);
    }

    /**
     * Sets only the name, the meta-attribute flag and the data type. Other Attribute properties
     * keep their defaults.
     */
    private static Attribute createMetaAttribute(final String name, final ObjectAttributeDataType type) {
        SyncLogger.getInstance().logDebug(logTag, "Constructing meta attribute object with name " + name + " attribue data type " + type);
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setMetaAttribute(true);
        attribute.setDataType(type);
        SyncLogger.getInstance().logDebug(logTag, " attribute object " + attribute.getName());
        return attribute;
    }

    /**
     * The arguments are compared case-insensitively against each side's getObjectName. The first
     * relationship whose source and target both match is returned, or null when none matches.
     */
    public static Relationship findRelationship(List<Relationship> relationships, String sourceObjectNamespace, String destObjectNamespace) {
        for (Relationship entry : relationships) {
            if (entry.getSourceObject().getObjectName().equalsIgnoreCase(sourceObjectNamespace)
                    && entry.getTargetObject().getObjectName().equalsIgnoreCase(destObjectNamespace)) {
                return entry;
            }
        }
        return null;
    }


    /**
     * Applies an incremental refresh. The statements from IncrementalSchemaBuilder come first,
     * followed by the metadata row update that carries the context's JSON, the new root timestamp
     * as delta context and the new version. All of them are run through
     * executeQueriesAsTransaction2, so the schema change and the row update travel together. The
     * list returned by generateStatements must accept the appended statement.
     */
    public static void saveMetadataQueries(JSONObject incrementalMetaData, NamespaceMetadata rootMetadata, MetadataContext context) throws OfflineObjectsException {
        IncrementalSchemaBuilder objectSchemaBuilder = new IncrementalSchemaBuilder(rootMetadata, incrementalMetaData);
        List<String> struct = objectSchemaBuilder.generateStatements();
        String objectServiceName = context.getObjectServiceName();
        final String updateSQL = buildUpdateMetadataSql(context.getMetadataJson(), rootMetadata.getTimestamp(), objectServiceName, context.getNewVersion());
        struct.add(updateSQL);
        KSSyncDatabaseHelper.executeQueriesAsTransaction2(struct);
    }

    /**
     * Any NetworkException or RuntimeException from throwOnError is wrapped in one
     * OfflineObjectsException. On API 19 and above the causes are attached with addSuppressed,
     * which older Android levels lack. Below API 19 the last collected exception becomes the
     * cause. Since throwOnError is called once, at most one exception is ever collected.
     */
    public static void validateParams(ErrorEntry error) throws OfflineObjectsException {
        List<Throwable> exceptions = new ArrayList<>(8);
        try {
            SyncNetworkUtils.throwOnError(error.getErrorCode(), error.getErrorMessage());
        } catch (NetworkException | RuntimeException e) {
            exceptions.add(e);
        }

        if (exceptions.size() > 0) {
            OfflineObjectsException outerException = new OfflineObjectsException(2906, "OfflineObjectsError",
                    String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Invalid value of params in error code"));
            if (Build.VERSION.SDK_INT >= 19) {
                for (Throwable ex : exceptions) {
                    outerException.addSuppressed(ex);
                }
            } else {
                outerException.initCause(exceptions.get(exceptions.size() - 1));
            }
            throw outerException;
        }

    }

    /**
     * First-time save. The strings from collectAllNames run as statements, followed by the initial
     * meta-info insert and the metadata row insert. The row stores the root timestamp as its delta
     * context. The metadata table is keyed by objectServiceName, so this INSERT suits a service
     * with no row yet. ObjectServiceSetupTask calls it only when no delta context was read.
     */
    public static void saveMetadata(NamespaceMetadata rootMetadata, MetadataContext context) throws OfflineObjectsException {
        List<String> struct = rootMetadata.collectAllNames();

        String objectServiceKey = context.getObjectServiceName();
        String metaTable = MetadataDbHelper.buildInitialMetaInfoSql(objectServiceKey);
        if (metaTable != null) {
            struct.add(metaTable);
        }
        final String sql = ObjectSetupHelper.buildInsertMetadataSql(context.getMetadataJson(), rootMetadata.getTimestamp(), objectServiceKey, context.getNewVersion());
        struct.add(sql);
        KSSyncDatabaseHelper.executeQueriesAsTransaction2(struct);

    }

    /**
     * Looks only among blob attributes, so a plain attribute with the same ID gives false.
     */
    public static boolean hasAttribute(String attributeID, ObjectMetadata entry) {
        return entry.getBlobAttributes().containsKey(attributeID);
    }

    public static boolean hasUniqueAttribute(SDKObject syncObject) {
        for (Attribute attr : syncObject.getMetadata().getKeyDefinition().getAttributes()) {
            if (attr.isAutoGenerated()) {
                return true;
            }
        }
        return false;
    }


    /**
     * A service counts as hierarchical when any of its namespaces lists at least one dependency.
     * An object with no registered root metadata gives false.
     */
    public static boolean hasHierarchy(SyncObject syncObject) {
        LinkedHashMap<String, Namespace> syncNamespaceMap = ObjectSetupHelper.getNamespaceMetadata(syncObject);
        if (syncNamespaceMap == null) {
            return false;
        }
        for (Map.Entry<String, Namespace> entry : syncNamespaceMap.entrySet()) {
            String namespaceName = entry.getKey();
            if (entry.getValue().getDependencies().size() > 0) {
                SyncLogger.getInstance().logInfo(logTag, "Hierarchy found in the namespace: " + namespaceName + ". So following hierarchical upload strategy");
                return true;
            }
        }
        return false;
    }

    /**
     * String.split takes a regex, so the dot is escaped. Trailing empty parts are dropped, so
     * "ns." splits to one part and splitPart(1, "ns.") returns "ns".
     */
    private static String[] splitOnDot(String name) {
        return name.split("\\.");
    }

    private static String buildUpdateMetadataSql(String metaInfoJson,
                                                 String deltaContext,
                                                 String objectServiceName,
                                                 String version) {
        return String.format("UPDATE [konysyncMETADATA] SET metadataJSON= '%s',deltaContext= '%s',version= '%s' WHERE objectServiceName = '%s';",
                SyncUtils.escapeSingleQuotes(metaInfoJson), quoteLiteral(deltaContext), quoteLiteral(version), quoteLiteral(objectServiceName));
    }

    /**
     * The root metadata is looked up on ObjectServiceManager under the object's fully qualified
     * name, and null is returned when none is registered.
     */
    public static LinkedHashMap<String, Namespace> getNamespaceMetadata(SyncObject syncObject) {
        ObjectServiceManager binder = ObjectServiceManager.getInstance();
        NamespaceMetadata root = binder.getRootMetadataMap().get(syncObject.getFullyQualifiedName());
        if (root == null) {
            return null;
        }
        return root.getNamespaces();
    }


    /**
     * All bookkeeping tables are created together through executeQueriesAsTransaction2.
     */
    public static void createDeltaTables() throws OfflineObjectsException {
        final List<String> queries = tableCreationQueries();
        KSSyncDatabaseHelper.executeQueriesAsTransaction2(queries);
    }


    /**
     * The comparison ignores case. A null name throws NullPointerException.
     */
    public static boolean isUnnamed(String namespaceName) {
        return namespaceName.equalsIgnoreCase("kony_unnamed");
    }

    /**
     * The result has one entry per raw relationship, in array order. A relationship without
     * "target_object" makes getString throw JSONException.
     */
    public static String[] getTargetObjects(SDKObject syncObject) throws JSONException {
        JSONArray rawRelationships = syncObject.getMetadata().getRawRelationships();
        String[] objectNames = new String[rawRelationships.length()];

        for (int i = 0; i < rawRelationships.length(); ++i) {
            JSONObject relationshipDefinition = rawRelationships.getJSONObject(i);
            String objectName = relationshipDefinition.getString("target_object");
            objectNames[i] = objectName;
        }

        return objectNames;
    }

    public static String getNamespace(String fullyQualifiedName) {
        return splitPart(0, fullyQualifiedName);
    }

    /**
     * Normalizes a name by splitting and rejoining it. "ns.obj" stays "ns.obj" and "obj" stays
     * "obj", but "a.b.c" becomes "" because splitPart rejects three parts.
     */
    public static String qualifiedName(String str) {
        return qualifyName(getNamespace(str), getName(str));
    }

    public static String getName(String fullyQualified) {
        return splitPart(1, fullyQualified);
    }

    /**
     * Validation runs first, so a blank string fails with an OfflineObjectsException before
     * MetadataParser sees it. The elapsed parse time is logged at verbose level.
     */
    public static NamespaceMetadata parseMetadata(String metaDataJSONString) throws OfflineObjectsException {
        long start = System.currentTimeMillis();
        SyncLogger.getInstance().logVerbose(logTag, "Initialized");
        validateMetadataJson(metaDataJSONString);
        NamespaceMetadata rootMetadata = MetadataParser.parseMetadata(metaDataJSONString);
        SyncLogger.getInstance().logVerbose(logTag, KNYPerformanceUtils.getElapsedTimeSince(start));
        return rootMetadata;
    }

    private static boolean validateMetadataJson(String metaDataJSONString) throws OfflineObjectsException {
        if (SyncUtils.isBlank(metaDataJSONString)) {
            throw new OfflineObjectsException(2342, "OfflineObjectsError", "Metadata JSON is invalid.");
        }
        return true;
    }


}
