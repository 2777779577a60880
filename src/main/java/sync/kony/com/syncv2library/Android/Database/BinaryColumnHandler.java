/*
 * Records where a downloaded binary file for a record's binary column lives on disk, and reads
 * that location back. A record points at its file through a konyBlobId_<column> value on its row.
 * That id keys a row in the [konysyncBLOBMANAGER] meta table, which holds the filePath. The
 * private builders only prepare statements: performDatabaseUpdatesAfterDownloadOperation gathers
 * them and runs them as one transaction, and getFilePathForBinaryColumnWithPk follows the same
 * link back from the Main row's blob id to the manager's filePath.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.network.SyncUtils;

public class BinaryColumnHandler {

    private static final String LOG_TAG = "sync.kony.com.syncv2library.Android.Database.a";

    /**
     * SQL data types for the [konysyncBLOBMANAGER] columns, looked up when a column entry is built
     * so each value is bound with its column's type; only the id and filePath entries are read in
     * this class.
     */
    private HashMap<String, Object> columnTypes = new HashMap<String, Object>() {{
        put("id", ObjectAttributeDataType.TEXT);
        put("filePath", ObjectAttributeDataType.TEXT);
        put("state", ObjectAttributeDataType.INTEGER);
        put("markForDeletion", ObjectAttributeDataType.INTEGER);
    }};

    /**
     * Builds an update on the Main table that sets konyBlobId_<binaryColumnName> to blobId on the
     * row matched by the primary keys; binaryFilePath appears only in the debug log, because the
     * path itself is stored in the manager table.
     */
    private KNYPreparedStatement buildUpdatePreparedStatementForMain(String binaryColumnName, String binaryFilePath, String blobId, Map<String, Object> primaryKeyAndValues, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(LOG_TAG + " : buildUpdatePreparedStatementForMain", "Start");
        SyncLogger.getInstance().logDebug(LOG_TAG + " buildUpdatePreparedStatementForMain: ", "Updating table: " + objectMetadata.getTableName() + "with binary filePath =  " + binaryFilePath + "and konyBlobid = " + blobId + "for primary keys: " + primaryKeyAndValues);
        // Each column to update is one map holding the column name with its value, plus a
        // "dataType" entry that tells the helper how to bind that value.
        ArrayList<LinkedHashMap<String, Object>> updateColums = new ArrayList<LinkedHashMap<String, Object>>();

        LinkedHashMap<String, Object> blobIdRbwEntry = new LinkedHashMap<String, Object>();

        blobIdRbwEntry.put("konyBlobId_" + binaryColumnName, blobId);
        blobIdRbwEntry.put("dataType", ObjectAttributeDataType.TEXT);
        updateColums.add(blobIdRbwEntry);

        // The primary key map is turned into ordered key/value conditions using the object
        // metadata, and these become the row match of the update.
        ArrayList<LinkedHashMap<String, Object>> conditions = SyncUtils.convertToOrderedKeyValuePairs(primaryKeyAndValues, objectMetadata);

        SyncLogger.getInstance().logTrace(LOG_TAG + " : buildUpdatePreparedStatementForMain", "End");
        return  KSSyncDatabaseHelper.buildUpdateStatementForTable(objectMetadata, TableType.Main, updateColums, conditions);
    }

    /**
     * Builds the same blob id update for the Original table, but only when a row with these
     * primary keys already exists there; otherwise it returns null so the caller leaves it out of
     * the transaction.
     */
    private KNYPreparedStatement buildPreparedStatementForOriginalTable(String binaryColumnName, String binaryFilePath, String blobId, ObjectMetadata objectMetadata, Map<String, Object> primaryKeyAndValues) throws OfflineObjectsException {

        SyncLogger.getInstance().logTrace(LOG_TAG + " : buildPreparedStatementForOriginalTable", "Start");

        if (null != KSSyncDatabaseHelper.getRecordByPrimaryKey(primaryKeyAndValues, objectMetadata, TableType.Original)) {
            SyncLogger.getInstance().logDebug(LOG_TAG + " : buildPreparedStatementForOriginalTable", "Record is already present in original table. Updating binary information in the entry");
            ArrayList<LinkedHashMap<String, Object>> updateColums = new ArrayList<LinkedHashMap<String, Object>>();

            LinkedHashMap<String, Object> blobIdRbwEntry = new LinkedHashMap<String, Object>();

            blobIdRbwEntry.put("konyBlobId_" + binaryColumnName, blobId);
            blobIdRbwEntry.put("dataType", ObjectAttributeDataType.TEXT);
            updateColums.add(blobIdRbwEntry);

            ArrayList<LinkedHashMap<String, Object>> conditions = SyncUtils.convertToOrderedKeyValuePairs(primaryKeyAndValues, objectMetadata);

            return KSSyncDatabaseHelper.buildUpdateStatementForTable(objectMetadata, TableType.Original, updateColums, conditions);

        } else {
            SyncLogger.getInstance().logDebug(LOG_TAG + " : buildPreparedStatementForOriginalTable", "Record is not present in original table.");
            return null;
        }
    }

    /**
     * Builds an update that points the manager row whose id equals blobId at the filePath taken
     * from values; no other column of that row changes.
     */
    private KNYPreparedStatement buildUpdateStatementForBinaryManager(String blobId, Map<String, Object> values) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(LOG_TAG + " : buildUpdateStatementForBinaryManager", "Start");
        List<LinkedHashMap<String, Object>> updateColumns = new ArrayList<LinkedHashMap<String, Object>>();
        LinkedHashMap<String, Object> updateFilePath = new LinkedHashMap<String, Object>();
        updateFilePath.put("filePath", values.get("filePath"));
        updateFilePath.put("dataType", columnTypes.get("filePath"));
        updateColumns.add(updateFilePath);
        SyncLogger.getInstance().logTrace(LOG_TAG + " : buildUpdateStatementForBinaryManager", "End");
        return KSSyncDatabaseHelper.buildUpdateStatementOnMetaTable("[konysyncBLOBMANAGER]", updateColumns, "id = " + "'" + blobId + "'");
    }

    /**
     * Builds an insert of a new manager row from the id and filePath entries in values, each bound
     * with its type from columnTypes.
     */
    private KNYPreparedStatement buildInsertStatementForBinaryManager(Map<String, Object> values) throws OfflineObjectsException {

        SyncLogger.getInstance().logTrace(LOG_TAG + " : buildInsertStatementForBinaryManager", "Start");

        List<LinkedHashMap<String, Object>> binaryManagerColumns = new ArrayList<LinkedHashMap<String, Object>>();

        LinkedHashMap<String, Object> idKeyColumnPair = new LinkedHashMap<String, Object>();
        idKeyColumnPair.put("id", values.get("id"));
        idKeyColumnPair.put("dataType", columnTypes.get("id"));

        LinkedHashMap<String, Object> filePathKeyColumnPair = new LinkedHashMap<String, Object>();
        filePathKeyColumnPair.put("filePath", values.get("filePath"));
        filePathKeyColumnPair.put("dataType", columnTypes.get("filePath"));

        // filePath is added before id, and the columns reach the insert builder in the order of
        // this list.
        binaryManagerColumns.add(filePathKeyColumnPair);
        binaryManagerColumns.add(idKeyColumnPair);

        SyncLogger.getInstance().logTrace(LOG_TAG + " : buildInsertStatementForBinaryManager", "End");
        return KSSyncDatabaseHelper.buildCreateStatementOnMetaTable("[konysyncBLOBMANAGER]", binaryManagerColumns);
    }

    /**
     * Reads the Main row for the primary keys and returns its konyBlobId_<columnName> value, or
     * null when no such row exists or the column holds null, which callers take to mean no file is
     * linked yet.
     */
    private String getKonyBlobIdForPk(String columnName, Map<String, Object> primaryKeyAndValues, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(LOG_TAG + " : getKonyBlobIdForPk", "Start");
        HashMap<String, Object> recordRow = KSSyncDatabaseHelper.getRecordByPrimaryKey(primaryKeyAndValues, objectMetadata, TableType.Main);
        if (null != recordRow && null != recordRow.get("konyBlobId_" + columnName)) {
            return (String) recordRow.get("konyBlobId_" + columnName);
        } else {
            return null;
        }
    }

    /**
     * Returns the stored file path for one binary column of a record, or null when the record has
     * no usable blob id or the manager has no row for it; tableName is used only in the log
     * message. Example: a Main row with konyBlobId_photo = "abc" leads to a read of filePath where
     * id = 'abc', and the first returned row's filePath is the result.
     */
    public String getFilePathForBinaryColumnWithPk(String tableName, String binaryColumnName, Map<String, Object> primaryKeyAndValues, ObjectMetadata objectMetadata) throws OfflineObjectsException, KNYDatabaseException {
        SyncLogger.getInstance().logTrace(LOG_TAG + " : getFilePathForBinaryColumnWithPk", "Start");

        String blobId = getKonyBlobIdForPk(binaryColumnName, primaryKeyAndValues, objectMetadata);

        if (!SyncUtils.isBlank(blobId)) {
            List<HashMap<String, Object>> binaryManagerResult = KSSyncDatabaseHelper.executeSelectStatement(
                    KSSyncDatabaseHelper.buildReadStatementOnMetaTable("[konysyncBLOBMANAGER]", "id = " + "'" + blobId + "'", "filePath"));

            // Only the first result row is used; any further rows for the same id are ignored.
            if (null != binaryManagerResult && !binaryManagerResult.isEmpty()) {
                return (String) binaryManagerResult.iterator().next().get("filePath");
            } else {
                SyncLogger.getInstance().logInfo(LOG_TAG + " : getFilePathForBinaryColumnWithPk", "No records present for the primaryKeys: id = " + blobId + ", in [konysyncBLOBMANAGER]");
            }
        } else {
            SyncLogger.getInstance().logInfo(LOG_TAG + " : getFilePathForBinaryColumnWithPk", "Blob id is not available for record present in " + tableName + " for the primaryKeys:  = " + primaryKeyAndValues.toString());
        }

        return null;
    }

    /**
     * Links a freshly downloaded file to a record's binary column. A record without a blob id gets
     * a new random UUID, a new manager row, and that id written to its Main row and, if one
     * exists, its Original row. A record that already has an id keeps it: only the manager's
     * filePath changes, and the same id is written again to Main and Original.
     */
    public void performDatabaseUpdatesAfterDownloadOperation(String filePath, String binaryColumnName, ObjectMetadata objectMetadata, Map<String, Object> primaryKeyAndValues) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(LOG_TAG, "performDatabaseUpdatesAfterDownloadOperation: start");
        SyncLogger.getInstance().logDebug(LOG_TAG, "performDatabaseUpdatesAfterDownloadOperation:  For table: " + objectMetadata.getTableName() + ", binary column name: " + binaryColumnName + ", on primaryKeys: " + primaryKeyAndValues);
        String blobId = getKonyBlobIdForPk(binaryColumnName, primaryKeyAndValues, objectMetadata);
        KNYPreparedStatement binaryManagerStatement;
        KNYPreparedStatement mainTableStatement;
        KNYPreparedStatement originalTableStatement;

        // Example: when no usable id is found, a new one, say u1, is generated, and the statements
        // become an insert of (u1, filePath) into the manager, an update setting
        // konyBlobId_<column> = u1 on Main, and the same update on Original when that row exists.
        if (SyncUtils.isBlank(blobId)) {
            // no blob id stored for the record yet: create a new binary manager entry
            blobId = UUID.randomUUID().toString();

            Map<String, Object> values = new HashMap<String, Object>();
            values.put("id", blobId);
            values.put("filePath", filePath);

            binaryManagerStatement = buildInsertStatementForBinaryManager(values);
            mainTableStatement = buildUpdatePreparedStatementForMain(binaryColumnName, filePath, blobId, primaryKeyAndValues, objectMetadata);
            originalTableStatement = buildPreparedStatementForOriginalTable(binaryColumnName, filePath, blobId, objectMetadata, primaryKeyAndValues);

        } else {
            //binary manager field entries for the blob should be present.
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("filePath", filePath);

            binaryManagerStatement = buildUpdateStatementForBinaryManager(blobId, values);
            mainTableStatement = buildUpdatePreparedStatementForMain(binaryColumnName, filePath, blobId, primaryKeyAndValues, objectMetadata);
            originalTableStatement = buildPreparedStatementForOriginalTable(binaryColumnName, filePath, blobId, objectMetadata, primaryKeyAndValues);
        }

        // The manager statement comes first, then Main, then Original only when that table holds
        // the row; a null Original statement is not passed to the executor.
        ArrayList<KNYPreparedStatement> statements = new ArrayList<KNYPreparedStatement>();
        statements.add(binaryManagerStatement);
        statements.add(mainTableStatement);
        if (null != originalTableStatement) {
            statements.add(originalTableStatement);
        }

        SyncLogger.getInstance().logDebug(LOG_TAG, "performDatabaseUpdatesAfterDownloadOperation: executing statements: " + statements);

        // All statements go to the helper as a single transaction, so the manager row and the blob
        // id on the record rows are applied as one unit.
        KSSyncDatabaseHelper.executeStatementsAsTransaction(statements);
    }

}
