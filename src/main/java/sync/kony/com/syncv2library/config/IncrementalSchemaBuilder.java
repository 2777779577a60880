/*
 * Turns incremental metadata from the server into SQL statements for the local offline store. The
 * constructor reads every namespace in the JSON and sorts its objects into three lists: created
 * object definitions looked up in the registry, namespace-qualified names of deleted objects, and
 * one update parser for each updated object. generateStatements then reads those lists without
 * changing them and returns, in order, the created objects' table strings, the cleanup of deleted
 * objects, and the column additions and rebuilds for updated objects. The registry must already
 * hold the new definitions, because created and updated objects are looked up there rather than
 * built from the JSON.
 */
package sync.kony.com.syncv2library.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.Namespace;
import sync.kony.com.syncv2library.metadata.NamespaceMetadata;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.operation.SQLQueryCreator;
import sync.kony.com.syncv2library.operation.SqlQueries;
import sync.kony.com.syncv2library.constants.ChangeType;
import sync.kony.com.syncv2library.network.DeltaContextUtils;
import sync.kony.com.syncv2library.network.SyncUtils;

/**
 * The IncrementalSchemaBuilder class will parse the incremental or delta metadata
 */
public class IncrementalSchemaBuilder {
    /**
     * Filled only while the constructor runs, in the order objects appear in the JSON, whether
     * they came from a CREATE namespace or from a CREATE action inside an UPDATE namespace.
     */
    List<ObjectMetadata> createdObjects = new ArrayList<>(4);
    /**
     * Names are qualified with ObjectSetupHelper.qualifyName, using the namespace name exactly as
     * it appears in the JSON, with no substitute for a blank name.
     */
    List<String> deletedObjectNames = new ArrayList<>(4);
    /**
     * Holds one parser for each object with an UPDATE action inside an UPDATE namespace; both
     * buildUpdateColumnStatements and buildUpdateStatements walk this list.
     */
    List<UpdateTableMetadataParser> updatedObjects = new ArrayList<>(4);

    /**
     * The source of every ObjectMetadata this class uses; created and updated objects are read
     * from it by namespace and object name.
     */
    NamespaceMetadata metadataRegistry;

    /**
     * Parsing runs eagerly, so malformed metadata makes the constructor throw
     * OfflineObjectsException and no instance is returned.
     */
    public IncrementalSchemaBuilder(NamespaceMetadata metadataRegistry, JSONObject metadata) throws OfflineObjectsException {
        this.metadataRegistry = metadataRegistry;
        parseNamespaces(metadata);
    }

    /**
     * Despite its name, returns DROP TABLE queries for the Original, History and Main tables
     * derived from the given name; the rebuild path runs them after copying so the rename can
     * reuse the old names.
     */
    private List<String> getAllTableNames(String originalTableName) {
        List<String> statements = new ArrayList<>();
        statements.add(SyncUtils.tableNameForType(originalTableName, TableType.Original));
        statements.add(SyncUtils.tableNameForType(originalTableName, TableType.History));
        statements.add(SyncUtils.tableNameForType(originalTableName, TableType.Main));
        return SqlQueries.buildDropTableQueries(statements);
    }

    /**
     * Copies every row of the three old tables into the matching temp tables, one INSERT ...
     * SELECT per table type.
     */
    private List<String> buildCopyStatements(String originalTableName, String tempTableName, ObjectMetadata updatedObject) {
        List<String> statements = new ArrayList<>();

        String originMainTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(originalTableName, TableType.Main));
        String originOriginalTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(originalTableName, TableType.Original));
        String originHistoryTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(originalTableName, TableType.History));
        String newMainTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(tempTableName, TableType.Main));
        String newOriginalTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(tempTableName, TableType.Original));
        String newHistoryTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(tempTableName, TableType.History));

        // The data columns come from the updated object's current attributes, so a column absent
        // from that metadata is not copied; a newly added column is present because the ADD COLUMN
        // statements run earlier in buildChangeStatements.
        ArrayList<String> fields = new ArrayList<>(updatedObject.getAttributes().keySet());
        List<String> mainAttributes = new ArrayList<>(fields);
        // Each table type gets its own meta columns from ObjectSetupHelper on top of the shared
        // data fields, so the three column lists can differ.
        mainAttributes.addAll(new ArrayList<>(ObjectSetupHelper.metaAttributesFor(TableType.Main).keySet()));

        List<String> originalAttributes = new ArrayList<>(fields);
        originalAttributes.addAll(new ArrayList<>(ObjectSetupHelper.metaAttributesFor(TableType.Original).keySet()));

        List<String> historyAttributes = new ArrayList<>(fields);
        historyAttributes.addAll(new ArrayList<>(ObjectSetupHelper.metaAttributesFor(TableType.History).keySet()));


        SQLQueryCreator.quotedColumnList(fields);
        String mainTableColumnNames = SQLQueryCreator.quotedColumnList(mainAttributes);
        String originalTableColumnNames = SQLQueryCreator.quotedColumnList(originalAttributes);
        String historyTableColumnNames = SQLQueryCreator.quotedColumnList(historyAttributes);

        // The same column list is used for the INSERT target and the SELECT source, so columns
        // match by position and the old table must already have each of them.
        statements.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;", newMainTable, mainTableColumnNames, mainTableColumnNames, originMainTable));
        statements.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;", newOriginalTable, originalTableColumnNames, originalTableColumnNames, originOriginalTable));
        statements.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;", newHistoryTable, historyTableColumnNames, historyTableColumnNames, originHistoryTable));

        return statements;
    }

    /**
     * Only each element's name is read; the definition itself comes from the registry, under the
     * namespace name that already had the blank-name substitute applied.
     */
    private List<ObjectMetadata> parseCreatedObjects(String namespaceName, JSONArray objectMetadataJson) throws JSONException, OfflineObjectsException {
        List<ObjectMetadata> nextCreatedObjects = new ArrayList<>();
        for (int i = 0; i < objectMetadataJson.length(); i++) {
            JSONObject createdObject;
            try {
                createdObject = objectMetadataJson.getJSONObject(i);
            } catch (JSONException e) {
                // An element that is not a JSON object fails the whole parse with code 2345.
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }
            // get throws JSONException when the name key is missing; it is not caught here, so
            // parseNamespaces reports it as error 2344.
            String name = String.valueOf(createdObject.get("name"));
            ObjectMetadata newObjectMetadata = findObjectDefinition(namespaceName, name);
            nextCreatedObjects.add(newObjectMetadata);
        }
        return nextCreatedObjects;
    }

    /**
     * Produces exactly three ALTER TABLE statements, one for each of the Main, Original and
     * History tables of the object.
     */
    private List<String> buildAddColumnStatements(ObjectMetadata updatedObject, Attribute newAttribute) {
        List<String> statements = new ArrayList<>(32);

        String mainTable = SqlQueries.getHistoryTableName(updatedObject, TableType.Main);
        String originalTable = SqlQueries.getHistoryTableName(updatedObject, TableType.Original);
        String historyTable = SqlQueries.getHistoryTableName(updatedObject, TableType.History);

        // The key column names are passed to columnDefinition, so the column definition can depend
        // on whether the attribute is a key.
        List<String> keysList = updatedObject.getKeyDefinition().getColumnNames();

        // The leading space in the format string leaves two spaces after TABLE, which SQL
        // tokenizing ignores.
        String columnDefinition = "ALTER TABLE " + String.format(" %s ADD COLUMN %s;", mainTable, SQLQueryCreator.columnDefinition(newAttribute, keysList));
        statements.add(columnDefinition);

        columnDefinition = "ALTER TABLE " + String.format(" %s ADD COLUMN %s;", originalTable, SQLQueryCreator.columnDefinition(newAttribute, keysList));
        statements.add(columnDefinition);

        columnDefinition = "ALTER TABLE " + String.format(" %s ADD COLUMN %s;", historyTable, SQLQueryCreator.columnDefinition(newAttribute, keysList));
        statements.add(columnDefinition);
        return statements;
    }

    /**
     * The namespace must be registered under namespaceName; the object map is then queried by the
     * bare, unqualified object name.
     */
    private ObjectMetadata findObjectDefinition(String namespaceName, String targetObjectName) {
        Namespace namespace = metadataRegistry.getNamespaces().get(namespaceName);
        return namespace.getObjects().get(targetObjectName);
    }

    /**
     * Adds new objects in the namespace while its parsed.
     * @param nextCreatedObjects List of objects to be added in each namespace
     */
    private void addCreatedObjects(List<ObjectMetadata> nextCreatedObjects) {
        // Appends to the shared list; the argument itself is not kept.
        createdObjects.addAll(new ArrayList<>(nextCreatedObjects));
    }

    /**
     * Parse the namespaces, put to a list while parsing if its a create object or say delete or update.
     * @param jsonMeta Json Parse the namespaces one by one
     * @throws OfflineObjectsException When the namespaces cannot be parsed
     */
    private void parseNamespaces(JSONObject jsonMeta) throws OfflineObjectsException {
        try {
            // getJSONArray throws when the namespaces key is missing or is not an array, which
            // ends in error 2344 below.
            JSONArray namespaces = jsonMeta.getJSONArray("namespaces");

            for (int i = 0; i < namespaces.length(); i++) {
                JSONObject namespace = namespaces.getJSONObject(i);
                String namespaceName = namespace.optString("name");
                // Blank names fall back to "kony_unnamed" for registry lookups only; the DELETE
                // paths below qualify names with namespaceName unchanged.
                String rawNamespaceName = !(SyncUtils.isBlank(namespaceName)) ? namespaceName : "kony_unnamed";

                JSONArray objectArray = namespace.optJSONArray("objects");
                // A namespace with no objects key, or with an empty array, is skipped whatever its
                // action.
                if (objectArray != null && objectArray.length() > 0) {
                    // The namespace action applies to all of its objects for CREATE and DELETE;
                    // only UPDATE looks at each object's own action, and any other namespace
                    // action is ignored without a log entry.
                    ChangeType namespaceAction = ObjectSetupHelper.parseAction(namespace);

                    if (namespaceAction == ChangeType.CREATE) {
                        addCreatedObjects(parseCreatedObjects(rawNamespaceName, objectArray));
                    } else if(namespaceAction == ChangeType.DELETE) {
                        addDeletedObjectNames(parseDeletedObjects(namespaceName, objectArray));
                    } else if(namespaceAction == ChangeType.UPDATE) {
                        for (int j = 0; j < objectArray.length(); j++) {
                            JSONObject objectJson = objectArray.getJSONObject(j);
                            // getString throws when an object has no name, aborting the parse with
                            // error 2344.
                            String objectName = objectJson.getString("name");
                            ChangeType action = ObjectSetupHelper.parseAction(objectJson);
                            if (action == ChangeType.CREATE) {
                                addCreatedObjects(Collections.singletonList(findObjectDefinition(rawNamespaceName, objectName)));
                            } else if(action == ChangeType.DELETE) {
                                addDeletedObjectNames(Collections.singletonList(ObjectSetupHelper.qualifyName(namespaceName, objectName)));
                            } else if(action == ChangeType.UPDATE) {
                                // The parser gathers the object's added and deleted fields, which
                                // later decide whether columns are added or the tables are
                                // rebuilt.
                                UpdateTableMetadataParser parser = new UpdateTableMetadataParser(metadataRegistry, rawNamespaceName, objectName, objectJson);
                                updatedObjects.add(parser);
                            } else {
                                // An unrecognised per-object action is logged and that object is
                                // skipped; parsing goes on with the next one.
                                SyncLogger.getInstance().logWarning("IncrementalRootMetadataObject", "Invalid action received from server");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Every JSONException raised while parsing, including those from the helper methods'
            // key reads, is reported with this single code and message.
            throw new OfflineObjectsException(2344, "OfflineObjectsError", "Namespace cannot be null or empty in the metadata", e);
        }
    }

    /**
     * For each updated object, emits three ALTER statements per added field; for example, two
     * added fields where one is a key column give three statements, not six.
     */
    private List<String> buildUpdateColumnStatements() {
        List<String> nextStatement = new ArrayList<>(32);

        for(UpdateTableMetadataParser parser : updatedObjects) {
            ObjectMetadata updatedObject = parser.getObjectMetadata();
            for(Attribute newAttribute : parser.getCreatedFields()) {
                // Key columns cannot be added with ALTER TABLE here, so an added field that is
                // part of the key is only logged.
                if (!updatedObject.getKeyDefinition().getColumnNames().contains(newAttribute.getName())) {
                    nextStatement.addAll(buildAddColumnStatements(updatedObject, newAttribute));
                } else{
                    SyncLogger.getInstance().logWarning("IncrementalRootMetadatObject","Adding primary keys is not supported");
                }
            }
        }
        return nextStatement;
    }

    /**
     * Add deleted object names.
     * @param nextDeletedObjectNames List of namespace object names
     */
    private void addDeletedObjectNames(List<String> nextDeletedObjectNames) {
        // Appends to the shared list; the argument itself is not kept.
        deletedObjectNames.addAll(new ArrayList<>(nextDeletedObjectNames));
    }

    /**
     * Qualifies the object names with the namespace name and marks them as deleted object names
     * @param namespaceName the namespace name
     * @param deletedObjects Array list of the deleted objects while executing the incremental/delta metadata.
     * @return List of the names that are in the deleted objects
     */
    private List<String> parseDeletedObjects(String namespaceName, JSONArray deletedObjects) throws JSONException, OfflineObjectsException {
        List<String> nextObjectNames = new ArrayList<>();
        for (int i = 0; i < deletedObjects.length(); i++) {
            JSONObject deletedObject;
            try {
                // A non-object element fails with code 2345, the same code and message used for
                // created objects.
                deletedObject = deletedObjects.getJSONObject(i);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }
            // getString throws when the name is missing; the declared JSONException reaches
            // parseNamespaces and becomes error 2344.
            String name = deletedObject.getString("name");
            nextObjectNames.add(ObjectSetupHelper.qualifyName(namespaceName, name));
        }

        return nextObjectNames;
    }

    /**
     * Builds the rename statements from the old table name to the new table name.
     * @param oldTableName Input old table name
     * @param newTableName Input the table name to rename to.
     * @return The statements that rename the tables
     */
    private List<String> buildRenameStatements(String oldTableName, String newTableName) {
        // Emits one RENAME for each of the Main, Original and History tables, with both names
        // quoted, pairing old and new by table type.
        List<String> statements = new ArrayList<>();

        String oldMainTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(oldTableName, TableType.Main));
        String oldOriginalTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(oldTableName, TableType.Original));
        String oldHistoryTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(oldTableName, TableType.History));

        String newMainTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(newTableName, TableType.Main));
        String newOriginalTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(newTableName, TableType.Original));
        String newHistoryTable = SqlQueries.quoteIdentifier(SyncUtils.tableNameForType(newTableName, TableType.History));

        statements.add(String.format("ALTER TABLE %s RENAME TO %s;", oldMainTable, newMainTable));
        statements.add(String.format("ALTER TABLE %s RENAME TO %s;", oldOriginalTable, newOriginalTable));
        statements.add(String.format("ALTER TABLE %s RENAME TO %s;", oldHistoryTable, newHistoryTable));

        return statements;
    }

    /**
     * Builds the statements that change the tables of the updated objects
     * @return The statements for the updated objects
     */
    private List<String> buildChangeStatements() {
        List<String> statements = new ArrayList<>(32);
        // Column additions go first so that any rebuild copy below finds the new columns already
        // present in the old tables.
        statements.addAll(buildUpdateColumnStatements());
        statements.addAll(buildUpdateStatements());
        return statements;
    }

    /**
     * Collects the statements of the created objects
     * @return The statements of the created objects
     */
    private List<String> collectCreatedTables() {
        // Each created object contributes whatever strings getTableNames returns, in the order the
        // objects were parsed.
        List<String> statements = new ArrayList<>(32);
        for(ObjectMetadata objectMetadata : createdObjects) {
            List<String> tableNames = objectMetadata.getTableNames();
            statements.addAll(tableNames);
        }
        return statements;
    }

    private List<String> buildUpdateStatements() {
        List<String> statements = new ArrayList<>(32);
        for(UpdateTableMetadataParser parser : updatedObjects) {
            ObjectMetadata updatedObject = parser.getObjectMetadata();
            // Objects that only gained fields are handled entirely by buildUpdateColumnStatements
            // and produce nothing here.
            if (parser.getDeletedFields().size() > 0) {
                // Rebuild the tables through temporary copies when fields were deleted
                statements.add(SQLQueryCreator.buildQuery(updatedObject, TableType.Main, true));
                statements.add(SQLQueryCreator.buildQuery(updatedObject, TableType.Original, true));
                statements.add(SQLQueryCreator.buildQuery(updatedObject, TableType.History, true));

                // The rebuild names use the parser's object service name, qualified the same way
                // as deleted-object names.
                String objectName = ObjectSetupHelper.qualifyName(parser.getObjectServiceName(), parser.getObjectName());
                // One rebuilt object yields twelve statements in a fixed order: three table
                // queries, three copies, three drops of the old tables, and three renames from
                // _temp back to the original name.
                statements.addAll(buildCopyStatements(objectName, objectName + "_temp", updatedObject));
                statements.addAll(getAllTableNames(objectName));
                statements.addAll(buildRenameStatements(objectName + "_temp", objectName));
            }
        }

        return statements;
    }

    /**
     * Builds the statements that drop the tables and delta contexts of the deleted objects.
     * @return The cleanup statements
     */
    private List<String> buildTableCleanupStatements() {
        // Builds the drop list by appending suffixes to the name rather than calling
        // tableNameForType; a deleted name X drops X, X_ plus the upper-cased History type name,
        // and X_ plus the upper-cased Original type name.
        List<String> statements = new ArrayList<>(32);
        // Starting from a copy of the deleted names keeps each bare name in the drop list and
        // leaves the shared field unchanged.
        List<String> tableNames = new ArrayList<>(deletedObjectNames);
        for (String name : deletedObjectNames) {
            tableNames.add(name + "_" + TableType.History.toString().toUpperCase());
            tableNames.add(name + "_" + TableType.Original.toString().toUpperCase());

            // Each deleted object also gets a delta-context delete; all of these are listed before
            // any DROP statement.
            statements.add(DeltaContextUtils.buildDeleteDeltaContextSql(name));
        }
        statements.addAll(SqlQueries.buildDropTableQueries(tableNames));
        return statements;
    }
    /**
     * Method to generate the statements.
     * @return List of all the statements that we have generated.
     */
    public List<String> generateStatements() {
        // The order is fixed: created tables, then cleanup of deleted objects, then column
        // additions and rebuilds for updated objects.
        List<String> statements = new ArrayList<>(32);
        statements.addAll(collectCreatedTables());
        statements.addAll(buildTableCleanupStatements());
        statements.addAll(buildChangeStatements());
        return statements;
    }
}
