/*
 * Turns an incremental schema JSON from the server into SQL statements that bring local tables in
 * line with the given RootMetadataObject. The constructor walks every namespace and its objects
 * once and sorts each object into one of three lists: metadata of tables to create, fully
 * qualified names of tables to drop, and update parsers that describe column changes for existing
 * objects. getIncrementalQueries later reads those lists and returns create statements, then drop
 * statements, then alter statements. Metadata for created objects is looked up in the root
 * metadata object, so it must already hold their definitions.
 */
package sync.kony.com.syncv2library.Android.Setup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;

/**This class is used to create all DDLs and DMLs that will be associated with the new incrementally added
 * metadata json to the RootMetadataObject
 *
 */

public class IncrementalRootMetadataObject {
    /**
     * Objects whose getDDLQueries output is emitted, kept in the order the JSON lists them.
     */
    List<ObjectMetadata> createTables = new ArrayList<>(4);
    /**
     * Fully qualified names whose Main, History and Original tables and delta-context row are
     * removed; the History and Original suffixes are added only when queries are built.
     */
    List<String> dropTables = new ArrayList<>(4);
    /**
     * One parser per object whose own action is UPDATE inside an UPDATE namespace; both the
     * add-column and the remove-column queries are built from these.
     */
    List<UpdateTableMetadataParser> updateTables = new ArrayList<>(4);
    /**
     * Supplies ObjectMetadata for CREATE lookups and is handed to each UpdateTableMetadataParser.
     */
    RootMetadataObject rootMetadataObject;

    /**
     * Constructor.
     *
     * @param incrementalSchemaJSONArray is the incremental json that is retrieved from the server to update the
     *                                   metadata definition
     */
    public IncrementalRootMetadataObject(RootMetadataObject rootMetadataObject, JSONObject incrementalSchemaJSONArray)
            throws OfflineObjectsException {
        this.rootMetadataObject = rootMetadataObject;
        // All parsing happens during construction, so a malformed JSON fails here with an
        // OfflineObjectsException and no half-filled instance reaches the caller.
        populatePropertiesFromIncrementalJSON(incrementalSchemaJSONArray);
    }

    /**
     * @param jsonDictionary is the incremental json
     */
    private void populatePropertiesFromIncrementalJSON(JSONObject jsonDictionary) throws OfflineObjectsException {
        try {
            // The namespaces key is required; getJSONArray throws JSONException when it is
            // missing, which is reported below as error 2344.
            JSONArray namespacesArray = jsonDictionary.getJSONArray("namespaces");

            for (int nameSpaceIndex = 0; nameSpaceIndex < namespacesArray.length(); nameSpaceIndex++) {
                JSONObject namespaceDictionary = namespacesArray.getJSONObject(nameSpaceIndex);
                // A missing or empty name falls back to kony_unnamed for metadata lookups and
                // update parsers, while both DELETE branches below pass the raw nameSpaceName to
                // normalizedFullyQualifiedName.
                String nameSpaceName =  namespaceDictionary.optString("name");
                String normalizedNameSpace;
                if (CommonUtils.isNullOrEmptyString(nameSpaceName)) {
                    normalizedNameSpace = "kony_unnamed";
                } else {
                    normalizedNameSpace = nameSpaceName;
                }
                JSONArray objectDictionaries = namespaceDictionary.optJSONArray("objects");
                // A namespace with no objects, or an empty objects array, is skipped whatever its
                // action says.
                if (objectDictionaries != null && objectDictionaries.length() > 0) {

                    Action nameSpaceAction =
                            MetadataUtils.getActionFromIncrementalJSONNode(namespaceDictionary);
                    // CREATE and DELETE at namespace level apply to every listed object without
                    // reading the objects' own actions; only UPDATE looks at each object's action.
                    if (nameSpaceAction == Action.CREATE) {
                        List<ObjectMetadata> newObjects =
                                retrieveMetadataForGivenObjectsFromRmo(normalizedNameSpace, objectDictionaries);
                        addListOfObjectMetadataToCreateTablesMap(newObjects);
                    } else if (nameSpaceAction == Action.DELETE) {
                        // Each listed object becomes one drop entry, so dropping a namespace with
                        // three objects adds three names.
                        List<String> deleteTables = retrieveObjectNamesFromGivenObjects(nameSpaceName, objectDictionaries);
                        addListOfObjectMetadataToDeleteTablesMap(deleteTables);
                    } else if (nameSpaceAction == Action.UPDATE) {
                        for (int objectsIndex = 0; objectsIndex < objectDictionaries.length(); objectsIndex++) {
                            JSONObject objectMetadataJsonDictionary = objectDictionaries.getJSONObject(objectsIndex);
                            // getString throws JSONException when an object has no name, which
                            // aborts the whole parse with error 2344.
                            String objectName = objectMetadataJsonDictionary.getString("name");
                            Action objectAction;
                            objectAction = MetadataUtils.getActionFromIncrementalJSONNode(objectMetadataJsonDictionary);
                            if (objectAction == Action.CREATE) {
                                ObjectMetadata metadataObject =
                                        getObjectMetadataFromRootMetadataObject(normalizedNameSpace,
                                                objectName);
                                // A single created object reuses the same accumulator as a
                                // namespace-level create, wrapped in a one-element list.
                                addListOfObjectMetadataToCreateTablesMap(Collections.singletonList(metadataObject));
                            } else if (objectAction == Action.DELETE) {
                                String fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(nameSpaceName, objectName);
                                addListOfObjectMetadataToDeleteTablesMap(Collections.singletonList(fullyQualifiedName));

                            } else if (objectAction == Action.UPDATE) {
                                // The parser receives the object's JSON node; its
                                // getCreateAttribute and getDeleteAttribute results are read only
                                // later, when queries are generated.
                                UpdateTableMetadataParser updateTableMetadataParser = new UpdateTableMetadataParser
                                        (rootMetadataObject, normalizedNameSpace, objectName,
                                                objectMetadataJsonDictionary);
                                updateTables.add(updateTableMetadataParser);
                            } else {
                                // Missing or unknown object actions are logged and skipped, so
                                // parsing goes on with the next object.
                                SyncLogger.getSharedInstance().logWarning("IncrementalRootMetadataObject",
                                        "Invalid action received from server");
                            }
                        }
                    }
                }
            }
        } catch (JSONException exp) {
            // Every JSONException raised in this walk, including a missing object name, ends up
            // with code 2344 and this message, not only a bad namespace.
            throw new OfflineObjectsException(2344,
                    "OfflineObjectsError", "Namespace cannot be null or empty in the metadata", exp);
        }


    }

    /**
     * Retrieves metadata for given objects from root metadata object
     */
    private List<ObjectMetadata> retrieveMetadataForGivenObjectsFromRmo(String nameSpaceName, JSONArray objectDictionaries)
            throws JSONException, OfflineObjectsException {
        List<ObjectMetadata> listOfMetadata = new ArrayList<>();
        for (int i = 0; i < objectDictionaries.length(); i++) {
            JSONObject objectMetadataJsonDictionary;
            try {
                // An entry that is not a JSON object is reported with code 2345 instead of the
                // caller's 2344.
                objectMetadataJsonDictionary = objectDictionaries.getJSONObject(i);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2345,
                        "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }
            ObjectMetadata metadataObject =
                    getObjectMetadataFromRootMetadataObject(nameSpaceName, String.valueOf(objectMetadataJsonDictionary.get("name")));
            listOfMetadata.add(metadataObject);
        }
        return listOfMetadata;
    }

    /**
     * Retrieve fully qualified object names from given object dictionary
     */
    private List<String> retrieveObjectNamesFromGivenObjects(String nameSpaceName, JSONArray objectDictionaries)
            throws JSONException, OfflineObjectsException {
        List<String> deletedTables = new ArrayList<>();

        for (int i = 0; i < objectDictionaries.length(); i++) {
            JSONObject objectMetadataJsonDictionary;
            try {
                objectMetadataJsonDictionary = objectDictionaries.getJSONObject(i);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2345,
                        "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }
            // Unlike the create path, the name must be a string here, and it is joined with the
            // namespace exactly as given.
            String objectName = objectMetadataJsonDictionary.getString("name");
            String fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(nameSpaceName, objectName);
            deletedTables.add(fullyQualifiedName);
        }
        return deletedTables;
    }

    /**
     * Returns ObjectMetadata object specific for given name space and object name by searching it in root metadata object
     */
    private ObjectMetadata getObjectMetadataFromRootMetadataObject(String nameSpaceName, String objectName) {
        // No null checks: an unknown namespace throws NullPointerException here, and an unknown
        // object returns null, which then throws when getAllCreateTableQueries calls getDDLQueries
        // on it.
        return (ObjectMetadata) ((NamespaceMetadata) rootMetadataObject.getNamespaceMetadataDictionary()
                .get(nameSpaceName)).getObjectMetadataDictionary().get(objectName);
    }

    /**
     * Add a list of object metadata objects to table names that need to be created
     */

    private void addListOfObjectMetadataToCreateTablesMap(List<ObjectMetadata> objectMetadatas) {
        // Entries are appended and never deduplicated, so an object listed twice yields its DDL
        // twice.
        createTables.addAll(new ArrayList<>(objectMetadatas));
    }

    /**
     * Add a list of strings to the table names that need to deleted
     */
    private void addListOfObjectMetadataToDeleteTablesMap(List<String> deletedTableNames) {
        // Appended without deduplication; a name listed twice produces its drop and delete
        // statements twice.
        dropTables.addAll(new ArrayList<>(deletedTableNames));
    }

    /**
     * Returns a list of strings representing query
     */
    public List<String> getIncrementalQueries() {
        // Order is create, drop, then alter, and within alter every add-column statement precedes
        // every column-removal rebuild.
        List<String> incrementalQueries = new ArrayList<>(32);
        incrementalQueries.addAll(getAllCreateTableQueries());
        incrementalQueries.addAll(getAllDropTableQueries());
        incrementalQueries.addAll(getAllAlterTableQueries());
        return incrementalQueries;
    }

    /**
     * Returns a list of strings representing all the create table DDL queries
     */
    private List<String> getAllCreateTableQueries() {
        List<String> queries = new ArrayList<>(32);
        for (ObjectMetadata objectMetadata : createTables) {
            // Each object contributes its full getDDLQueries list, in list order.
            queries.addAll(objectMetadata.getDDLQueries());
        }
        return queries;
    }

    /**
     * Returns a list of strings representing all the delete table DDL queries
     */
    private List<String> getAllDropTableQueries() {
        List<String> dropQueries = new ArrayList<>(32);
        // Starts from a copy holding the base names so the loop can append suffixed names without
        // changing the list it iterates; each entry N ends up as N, N_ plus History upper-cased,
        // and N_ plus Original upper-cased, giving three drops per name.
        List<String> dropTableNames = new ArrayList<>(dropTables);
        for (String fullyQualifiedName : dropTables) {
            dropTableNames.add(fullyQualifiedName + "_" + TableType.History.toString().toUpperCase());
            dropTableNames.add(fullyQualifiedName + "_" + TableType.Original.toString().toUpperCase());
            // Delta-context row deletes are collected first, so in the returned list they all come
            // before the DROP statements added next.
            dropQueries.add(DeltaContextUtils.queryToDeleteARowByObjectName(fullyQualifiedName));
        }
        dropQueries.addAll(KSQueryGenerator.getDropQueryForTables(dropTableNames));
        return dropQueries;
    }

    /**
     * Returns a list of strings representing all the alter table DDL queries
     */

    private List<String> getAllAlterTableQueries() {
        List<String> updateQueries = new ArrayList<>(32);
        updateQueries.addAll(getAllAddColumnQueries());
        updateQueries.addAll(getAllDeleteColumnQueries());
        return updateQueries;
    }

    /**
     * Returns a list of strings representing the add column DDL queries
     */

    private List<String> getAllAddColumnQueries() {
        List<String> queries = new ArrayList<>(32);
        for (UpdateTableMetadataParser updateTableMetadataParser : updateTables) {
            ObjectMetadata objectMetadata = updateTableMetadataParser.getObjectMetadata();
            for (ObjectAttribute objectAttribute : updateTableMetadataParser.getCreateAttribute()) {
                // Only non-key attributes get ALTER statements; a new attribute that belongs to
                // the primary key is logged and produces no query.
                if (!objectMetadata.getPrimaryKey().getPrimaryKeyAttributeSet().contains(objectAttribute.getName())) {
                    queries.addAll(getAddNonPrimaryKeyAttributeQueriesForTable(objectMetadata, objectAttribute));
                } else {
                    SyncLogger.getSharedInstance().logWarning("IncrementalRootMetadatObject",
                            "Adding primary keys is not supported");
                }
            }
        }
        return queries;
    }

    /**
     * Returns a list of strings representing add column DDL query that is used to alter a table by adding a non
     * primary key.
     */

    private List<String> getAddNonPrimaryKeyAttributeQueriesForTable(ObjectMetadata objectMetadata,
                                                                     ObjectAttribute objectAttribute) {
        List<String> queries = new ArrayList<>(32);
        // The same column is added to all three tables (Main, Original, History) so the later copy
        // step finds matching columns in each.
        String mainTableName = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.Main);
        String originalTableName = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.Original);
        String historyTableName = KSQueryGenerator.getTableNameforSql(objectMetadata, TableType.History);
        // The key list goes to the fragment builder, though the attribute itself is known not to
        // be a key here.
        List<String> primaryKeyAttributeSet = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
        // The format yields "ALTER TABLE  name ADD COLUMN fragment;", with a doubled space that
        // SQL ignores.
        queries.add("ALTER TABLE " +
                String.format(" %s ADD COLUMN %s;", mainTableName,
                        SQLQueryCreator.getAttributeFragmentForDDL(objectAttribute, primaryKeyAttributeSet)));
        queries.add("ALTER TABLE " +
                String.format(" %s ADD COLUMN %s;", originalTableName,
                        SQLQueryCreator.getAttributeFragmentForDDL(objectAttribute, primaryKeyAttributeSet)));
        queries.add("ALTER TABLE " +
                String.format(" %s ADD COLUMN %s;", historyTableName,
                        SQLQueryCreator.getAttributeFragmentForDDL(objectAttribute, primaryKeyAttributeSet)));
        return queries;
    }

    /**
     * Returns a list of strings representing delete column DDL queries.
     * SQLite doesn't support the delete column syntax. So, delete column is implemented as below.
     * 1. Create temp tables ("_temp" added to the name) with the intended columns.
     * 2. Copy all the data from the existing tables to the temp tables.
     * 3. Drop the existing tables.
     * 4. Rename the temp tables to the original names.
     */
    private List<String> getAllDeleteColumnQueries() {
        List<String> queries = new ArrayList<>(32);
        for (UpdateTableMetadataParser updateTableMetadataParser : updateTables) {
            ObjectMetadata objectMetadata = updateTableMetadataParser.getObjectMetadata();
            // Only objects with removed attributes are rebuilt; an update that only adds columns
            // is fully handled by the add-column statements.
            if (updateTableMetadataParser.getDeleteAttribute().size() > 0) {
                // These three statements are step one of the rebuild; the copy step that follows
                // expects tables named from the fully qualified name plus _temp.
                queries.add(SQLQueryCreator.getSqlQuery(objectMetadata, TableType.Main, true));
                queries.add(SQLQueryCreator.getSqlQuery(objectMetadata, TableType.Original, true));
                queries.add(SQLQueryCreator.getSqlQuery(objectMetadata, TableType.History, true));
                // Uses the normalized namespace held by the parser, so an unnamed namespace
                // resolves to kony_unnamed here.
                String fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(updateTableMetadataParser.getNameSpaceName(), updateTableMetadataParser.getObjectName());
                queries.addAll(getQueriesForDataCopyFrom(fullyQualifiedName,
                        fullyQualifiedName + "_temp", objectMetadata));
                // The old tables are dropped before the rename so their names are free for the
                // _temp tables.
                queries.addAll(getDropQueriesForTableName(fullyQualifiedName));
                queries.addAll(getQueriesToRenameTableNameFrom(fullyQualifiedName + "_temp",
                        fullyQualifiedName));
            }
        }
        return queries;
    }

    /**
     * Returns a list of strings representing queries to copy data from source table to destination.
     */
    private List<String> getQueriesForDataCopyFrom(String sourceTableName, String destinationTableName, ObjectMetadata objectMetadata) {
        List<String> queries = new ArrayList<>();
        String sourceMainTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(sourceTableName, TableType.Main));
        String sourceOriginalTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(sourceTableName, TableType.Original));
        String sourceHistoryTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(sourceTableName, TableType.History));

        String destinationMainTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(destinationTableName, TableType.Main));
        String destinationOriginalTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(destinationTableName, TableType.Original));
        String destinationHistoryTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(destinationTableName, TableType.History));

        // Columns come from the object's current attributes, so removed columns are left out of
        // the copy; columns added in the same update already exist in the source because
        // add-column statements run earlier.
        List<String> columnNames = new ArrayList<>(objectMetadata.getAttributes().keySet());
        List<String> mainTableAttributes = new ArrayList<>(columnNames);
        // Each table type appends its own meta columns from MetadataUtils, so the three copies use
        // different column lists.
        mainTableAttributes.addAll(new ArrayList<>(MetadataUtils.getMetaAttributes(TableType.Main).keySet()));

        List<String> originalTableAttributes = new ArrayList<>(columnNames);
        originalTableAttributes.addAll(new ArrayList<>(MetadataUtils.getMetaAttributes(TableType.Original).keySet()));

        List<String> historyTableAttributes = new ArrayList<>(columnNames);
        historyTableAttributes.addAll(new ArrayList<>(MetadataUtils.getMetaAttributes(TableType.History).keySet()));

        String commaSeperatedValues = SQLQueryCreator.insertQueryCommaSeparatedValues(columnNames);
        String mainTableAttributesAsString = SQLQueryCreator.insertQueryCommaSeparatedValues(mainTableAttributes);
        String originalTableAttributesAsString = SQLQueryCreator.insertQueryCommaSeparatedValues(originalTableAttributes);
        String historyTableAttributesAsString = SQLQueryCreator.insertQueryCommaSeparatedValues(historyTableAttributes);

        // The same list is used for the INSERT target and the SELECT source, so values map column
        // by column by name.
        queries.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;",
                destinationMainTableName, mainTableAttributesAsString, mainTableAttributesAsString, sourceMainTableName));
        queries.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;",
                destinationOriginalTableName, originalTableAttributesAsString, originalTableAttributesAsString, sourceOriginalTableName));
        queries.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;",
                destinationHistoryTableName, historyTableAttributesAsString, historyTableAttributesAsString, sourceHistoryTableName));
        return queries;
    }

    /**
     * Returns a list of strings representing queries to rename source table name to destination table name
     */

    private List<String> getQueriesToRenameTableNameFrom(String sourceTableName, String destinationTableName) {
        List<String> queries = new ArrayList<>();
        // Source names carry the _temp suffix from the caller; both sides are passed through
        // formattedTableName before use.
        String sourceMainTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(sourceTableName, TableType.Main));
        String sourceOriginalTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(sourceTableName, TableType.Original));
        String sourceHistoryTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(sourceTableName, TableType.History));

        String destinationMainTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(destinationTableName, TableType.Main));
        String destinationOriginalTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(destinationTableName, TableType.Original));
        String destinationHistoryTableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(destinationTableName, TableType.History));


        // One rename per table type, turning each _temp table into the name freed by the drop
        // step.
        queries.add(String.format("ALTER TABLE %s RENAME TO %s;", sourceMainTableName, destinationMainTableName));
        queries.add(String.format("ALTER TABLE %s RENAME TO %s;", sourceOriginalTableName, destinationOriginalTableName));
        queries.add(String.format("ALTER TABLE %s RENAME TO %s;", sourceHistoryTableName, destinationHistoryTableName));
        return queries;
    }

    /**
     * Returns a list of strings representing drop table queries for the given name of a table.
     */

    private List<String> getDropQueriesForTableName(String fullyQualifiedName) {
        List<String> tableNames = new ArrayList<>();
        // Unformatted SQL names are passed to getDropQueryForTables, dropping Original, History,
        // then Main.
        tableNames.add(CommonUtils.getSQLTableName(fullyQualifiedName, TableType.Original));
        tableNames.add(CommonUtils.getSQLTableName(fullyQualifiedName, TableType.History));
        tableNames.add(CommonUtils.getSQLTableName(fullyQualifiedName, TableType.Main));
        return KSQueryGenerator.getDropQueryForTables(tableNames);
    }

}
