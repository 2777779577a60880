/*
 * Manages the blob-store records that back binary columns of parent tables, linking each parent
 * row to one record through a column named blobref_<column>. Public methods first resolve that
 * link with getBlobRef, which returns -1 when no parent row matches, 0 when no record is linked
 * and the record id otherwise, and then branch on it. A download request creates or reuses a
 * record, a delete request marks one DELETE_ACCEPTED and can remove the file first, and a path
 * lookup returns the stored local path only in three states. All methods are static and share no
 * state beyond the database and the files on disk.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.FileHandler;
import com.wellato.binarydatamanager.util.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadTaskUtil {

    /**
     * Creates a new record in the konysyncBLOBSTOREMANAGER table and returns its id, or -1 on failure.
     */
    private static long createBlobRecord(Context context, String dbName, String tableName, String columnName, int state) {
        // A new record starts with size 0 and an empty localPath, and only its state differs
        // between callers: DOWNLOAD_NOT_STARTED for a download, DELETE_ACCEPTED for a delete. The
        // id returned by the insert is the value later written into blobref_<column>.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("tableName", tableName);
        data.put("columnName", columnName);
        data.put("state", String.valueOf(state));
        data.put("size", "0");
        data.put("localPath", "");
        return DatabaseHelper.insertRecord(context, dbName, "konysyncBLOBSTOREMANAGER", data);
    }

    /**
     * Validates the conditions for creating a new binary record and stores its reference in the parent table.
     */
    public static String checkAndCreateDownloadTask(Context context, String dbName, String tableName, String columnName, HashMap<String, String> pkTable)
            throws BinaryDataException {
        // The three outcomes of getBlobRef drive the branches below: -1 means no parent row, 0
        // means no binary is linked yet, and a positive value is an existing record id.
        long blobref = getBlobRef(context, dbName, tableName, columnName, pkTable); // id of the konysyncBLOBSTOREMANAGER record referenced by the parent row
        String blobref_FileId = null;

        if (blobref == -1) {
            BinaryLogger.logWarning("[DownloadTaskUtil checkAndCreateDownloadTask] Record doesn't exist in " + tableName + " with pkTable " + pkTable);
            // A missing parent row is not an error here: the method returns null instead of
            // throwing, while checkAndDeleteBinaryObject and getFilePathForBinary throw 5004 in
            // the same case.
            blobref_FileId = null;
        } else if (blobref == 0) {
            // create konysyncBLOBSTOREMANAGER record
            long blobID = createBlobRecord(context, dbName, tableName, columnName, BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED);
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] blobId generated " + blobID);
            if (blobID == -1) {
                BinaryLogger.logError("[DownloadTaskUtil checkAndCreateDownloadTask] Error in creating record");
                throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", "");
            } else {
                // store the new record id as blobref in tableName
                boolean didupdate = updateBlobReference(context, dbName, tableName, columnName, blobID, pkTable);
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] update table " + tableName + " with blobReference result " + didupdate);
                if (didupdate) {
                    blobref_FileId = String.valueOf(blobID);

            } else {
                    BinaryLogger.logError("[DownloadTaskUtil checkAndCreateDownloadTask] update table " + tableName + " with blobReference result "
                            + didupdate + " failed ");
                    throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", ""); // This is only
                    // for failure of updateBlobReference function
            }
            }
        } else { // blobref > 0
            blobref_FileId = String.valueOf(blobref); // record id in the konysyncBLOBSTOREMANAGER table
            HashMap<String, String> where = new HashMap<String, String>();
            where.put("id", blobref_FileId);
            // The state is looked up by record id. A result of -1 means the linked record itself
            // is missing, which only logs a warning and still returns the id.
            int state = getBlobState(context, dbName, where);
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] state for binary record is " + BinaryDataManagerConstants.states.get(state));
            if (state == -1) {
                BinaryLogger.logWarning("[DownloadTaskUtil checkAndCreateDownloadTask] state is -1 for blob record " + blobref);
            } else if ((state == BinaryDataManagerConstants.FILE_AVAILABLE) || (state == BinaryDataManagerConstants.DOWNLOAD_STARTED)
                    || (state == BinaryDataManagerConstants.UPLOAD_IN_PROGRESS) || (state == BinaryDataManagerConstants.DELETE_IN_PROGRESS)
                    || (state == BinaryDataManagerConstants.UPLOAD_ACCEPTED) || (state == BinaryDataManagerConstants.DELETE_ACCEPTED)) {
                // The six listed states reject the request with 5002 and carry the id. Any state
                // not listed, such as DOWNLOAD_NOT_STARTED, falls through, so the existing id is
                // reused without creating a second record.
                throw new BinaryDataException(5002,
                        String.format("%s %s for id %s", "Binary record can't be downloaded in the state ",
                                BinaryDataManagerConstants.states.get(state), blobref_FileId),
                        blobref_FileId);
            }
            // any other state: return the existing blob id
        }
        return blobref_FileId;
    }

    /**
     * Returns the metadata map built by queryBinaryMetadata, with the keys FilePath, FileSize,
     * state and TotalBytesDownloaded, or an empty map if no record has this id. Any
     * BinaryDataException from the query is rethrown as 7001 with blobId attached.
     */
    public static HashMap<String, String> getBinaryMetadata(Context context, String dbName, String blobId) throws BinaryDataException {
        try {
            HashMap<String, String> where = new HashMap<String, String>();
            where.put("id", blobId);
            return queryBinaryMetadata(context, dbName, where);
        } catch (BinaryDataException e) {
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", e, blobId);
        }
    }

    /**
     * options must not be null, since containsKey is called on it. The value under
     * "shouldDeleteBeforeSyncSession" must be a Boolean for the cast to succeed. If the key is
     * absent, the file is left on disk and only the record is marked.
     */
    public static HashMap<String, Object> checkAndDeleteBinaryObject(Context context, String dbName, String tableName, String columnName,
            HashMap<String, String> pkTable, HashMap<String, Object> options) throws BinaryDataException {
        HashMap<String, Object> deletionStatus = new HashMap<String, Object>();

        boolean shouldDeleteOnSyncSession = false;

        if(options.containsKey("shouldDeleteBeforeSyncSession")) {
            shouldDeleteOnSyncSession = (boolean)options.get("shouldDeleteBeforeSyncSession");
        }

        long blobref = getBlobRef(context, dbName, tableName, columnName, pkTable); // id of the konysyncBLOBSTOREMANAGER record referenced by the parent row

        if (blobref == -1) {
            BinaryLogger.logError("[DownloadTaskUtil checkAndDeleteBinaryObject] Record doesn't exist in " + tableName + " with pkTable " + pkTable);
            throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys ",String.valueOf(blobref));
        } else if (blobref == 0) {
            // No binary exists yet: create a record already marked for deletion.
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] Binary Object doesn't exist. Creating new record ");
            // blobref is reused to hold the new record's id, so the status map below reports that
            // id instead of 0.
            blobref = createBlobRecord(context, dbName, tableName, columnName, BinaryDataManagerConstants.DELETE_ACCEPTED);
            if (blobref == -1) {
                BinaryLogger.logError("[DownloadTaskUtil checkAndDeleteBinaryObject] error in creating record");
                throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", String.valueOf(blobref));
            } else {
                updateBlobReference(context, dbName, tableName, columnName, blobref, pkTable);
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] update table " + tableName + " with blobID " + blobref);
            }
        } else { // blobref > 0. There is a binary that needs to be deleted.
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] binary object exists with blod id " + blobref);

            HashMap<String, String> where = new HashMap<String, String>();
            where.put("id", String.valueOf(blobref));

            HashMap<String, String> dataMap = new HashMap<String, String>();

            // The path is read before any file deletion so that it can both locate the file and be
            // written back unchanged into localPath below.
            String filePath = queryBinaryMetadata(context, dbName, where).get("FilePath");

            if(shouldDeleteOnSyncSession) {
                // Delete the file right away.
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] deleting the file before sync session at " + filePath);
                FileHandler fileWriter = new FileHandler(filePath);
                try {
                    fileWriter.deleteFile();
                } catch (IOException e) {
                    throw new BinaryDataException(8001, "Binary operation failed due to IO Operation ", e, String.valueOf(blobref));
                }
            }

            BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] updating the filepath " + filePath);
            dataMap.put("state", String.valueOf(BinaryDataManagerConstants.DELETE_ACCEPTED)); // Mark the record as DELETE_ACCEPTED.
            dataMap.put("localPath", filePath);

            // The state and localPath are written to the one record selected by id, using the same
            // where-map as the metadata query.
            boolean result = DatabaseHelper.updateRecords(context, dbName, "konysyncBLOBSTOREMANAGER", dataMap, where);

            if (!result) {
                BinaryLogger.logError("[DownloadTaskUtil checkAndDeleteBinaryObject] updating the filepath " + filePath + " failed");
                throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", "");
            }
        }

        // Every path that reaches here reports the record as marked. Example: an existing link 7
        // with the flag set gives BlobID "7", IsFileDeleted true and IsBinaryRecordMarkedForDelete
        // true.
        deletionStatus.put("BlobID", String.valueOf(blobref));
        deletionStatus.put("IsFileDeleted", shouldDeleteOnSyncSession);
        deletionStatus.put("IsBinaryRecordMarkedForDelete", true);

        return deletionStatus;
    }

    /**
     * pkTable is a where-map on the blob-store table, and callers here pass {"id": ...}. Only the
     * first matching row is read. When nothing matches, the map comes back empty, which
     * getFilePathForBinary treats as an invalid state.
     */
    private static HashMap<String, String> queryBinaryMetadata(Context context, String dbName, HashMap<String, String> pkTable) throws BinaryDataException {
        HashMap<String, String> binaryMetaDataMap = new HashMap<String, String>();
        List<HashMap<String, Object>> downloadMetaDataList = DatabaseHelper.queryRecords(context, dbName,
                "konysyncBLOBSTOREMANAGER", (List<String>) null, pkTable);
        if (downloadMetaDataList != null)
            if (downloadMetaDataList.size() > 0) {
                // String.valueOf turns an absent column value into the text "null" rather than a
                // Java null.
                binaryMetaDataMap.put("FilePath", String.valueOf(downloadMetaDataList.get(0).get("localPath")));
                binaryMetaDataMap.put("FileSize", String.valueOf(downloadMetaDataList.get(0).get("size")));
                binaryMetaDataMap.put("state", String.valueOf(downloadMetaDataList.get(0).get("state")));

                String filePath = binaryMetaDataMap.get("FilePath");

                FileHandler fileWriter = new FileHandler(filePath);
                // TotalBytesDownloaded comes from the file on disk, not from the stored size
                // column, so it can differ from FileSize. A value of -1 is logged but still stored
                // in the map.
                long totalBytesDownloaded = fileWriter.getFileSize();
                if (totalBytesDownloaded == -1)
                    BinaryLogger.logWarning("[DownloadTaskUtil getBinaryMetadata] totalBytesDownloaded is -1");

                binaryMetaDataMap.put("TotalBytesDownloaded", String.valueOf(totalBytesDownloaded));

            }
        return binaryMetaDataMap;
    }

    /**
     * Updates the blob ref field in binary field (parent table)
     */
    private static boolean updateBlobReference(Context context, String dbName, String tableName, String columnName, long blobref_FileId, HashMap<String, String> pkTable) {
        // Example: columnName "photo" with id 12 writes "12" into column blobref_photo of the
        // parent rows matched by pkTable. The result is the update's success flag.
        String blob_columnName = String.format("blobref_%s",columnName);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(blob_columnName, String.format("%d", blobref_FileId));
        return DatabaseHelper.updateRecords(context, dbName, tableName, data, pkTable);
    }

    /**
     * Rows are matched by the stored link value, not by primary key, so every parent row pointing
     * at blobId is cleared. The text "NULL" that gets written is read back by getBlobRef as 0.
     * Only a failed update throws. The return value is the outcome of the record delete that
     * follows.
     */
    public static boolean clearBlobReference(Context context, String dbName, String tableName, String columnName, String blobId) throws BinaryDataException {
        boolean result = false;
        HashMap<String, String> where = new HashMap<String, String>();
        where.put(String.format("blobref_%s", columnName), blobId);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(String.format("blobref_%s", columnName), "NULL");
        result = DatabaseHelper.updateRecords(context, dbName, tableName, data, where);
        if (!result) {
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", blobId);
        } else {
            HashMap<String, String> where2 = new HashMap<String, String>();
            where2.put("id", blobId);
            // Remove the binary record itself
            result = DatabaseHelper.deleteRecords(context, dbName, "konysyncBLOBSTOREMANAGER", where2);
        }
        return result;
    }

    /**
     * data maps blob-store column names to new values for the record with this id. Whenever the
     * method returns, the value is true, because a failed update throws 7001 instead.
     */
    public static boolean updateBinaryRecord(Context context, String dbName, String id, HashMap<String, String> data)
            throws BinaryDataException {
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("id", id);
        boolean updateResult = DatabaseHelper.updateRecords(context, dbName, "konysyncBLOBSTOREMANAGER", data, where);
        if (!updateResult) {
            BinaryLogger.logError("[DownloadTaskUtil checkAndCreateDownloadTask] Failed ");
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", null);
        }
        return updateResult;
    }

    /**
     * Returns the state for the given primary key from konysyncBLOBSTOREMANAGER table, or -1 if no record matches.
     */
    private static int getBlobState(Context context, String dbName, HashMap<String, String> pkTable) throws BinaryDataException {
        // The method stays at -1 when the query returns null or no rows.
        int state = -1;
        List<String> state_column = new ArrayList<String>(1);
        state_column.add("state");
        List<HashMap<String, Object>> binaryMeta = DatabaseHelper.queryRecords(context, dbName, "konysyncBLOBSTOREMANAGER",
                state_column, pkTable);
        if (binaryMeta != null) {
            if (binaryMeta.size() > 0) {
                // Only the first row is used. The stored value must be numeric text, or parseInt
                // throws NumberFormatException.
                state = Integer.parseInt(binaryMeta.get(0).get("state").toString());
            }
        }
        return state;
    }

    /**
     * Get blobref field in binary field (parent-table): -1 if the row doesn't exist, 0 if no blobref is set.
     */
    private static long getBlobRef(Context context, String dbName, String tableName, String columnName, HashMap<String, String> pkTable)
            throws BinaryDataException {
        // Example: columnName "photo" selects the single column blobref_photo from the parent row
        // or rows matched by pkTable.
        String blob_columnName = String.format("blobref_%s", columnName);
        List<String> columns_SelectDownload = new ArrayList<String>(1);
        columns_SelectDownload.add(blob_columnName);
        List<HashMap<String, Object>> selectResult = DatabaseHelper.queryRecords(context, dbName, tableName, columns_SelectDownload, pkTable);
        if (selectResult != null) {
            if (selectResult.size() > 0) {
                // A Java null becomes the string "null" through String.valueOf, which
                // equalsIgnoreCase matches just like a stored "NULL". Both cases return 0, and any
                // other value must parse as a long.
                String blobrefStr = String.valueOf(selectResult.get(0).get(blob_columnName));
                if (null != blobrefStr && !blobrefStr.equalsIgnoreCase("NULL")) {
                    return Long.parseLong(blobrefStr);
                } else {
                    // there is no blobRef id
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * The method returns the local path only when the parent row exists, a record is linked, and
     * that record is in FILE_AVAILABLE, UPLOAD_ACCEPTED or UPLOAD_IN_PROGRESS. Every other case
     * throws 5004 or 5001.
     */
    public static String getFilePathForBinary(Context context, String dbName, String tableName, String columnaName, HashMap<String, String> pkTable)
            throws BinaryDataException {
        String filePath = null;
        long blobRef = getBlobRef(context, dbName, tableName, columnaName, pkTable);
        BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] blobRef received " + blobRef);
        if (blobRef == -1) {
            BinaryLogger.logError("[DownloadTaskUtil getFilePathForBinary] blobref = -1 throwing exception record doesn't exist");
            throw new BinaryDataException(5004, String.format("%s - %s", "Binary record doesn't exist for the given primary keys ", pkTable), null);
        } else if (blobRef == 0) {
            BinaryLogger.logError("[DownloadTaskUtil getFilePathForBinary] blobref = 0 throwing exception binary not downloaded");
            throw new BinaryDataException(5001,
                    String.format("%s %s", "Binary record is in invalid state to perform the operation ", "Binary File Not Downloaded."),
                    String.valueOf(blobRef));
        } else {
            // valid blobref, check in binary meta table
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] blobref = " + blobRef + " Checking konysyncBLOBSTOREMANAGER");
            // Going through getBinaryMetadata means that query errors reach the caller as 7001,
            // not as the original exception.
            HashMap<String, String> binaryMeta = getBinaryMetadata(context, dbName, String.valueOf(blobRef));
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] binaryMeta received for blobref " + blobRef + " is " + binaryMeta);
            if (binaryMeta.containsKey("FilePath") && binaryMeta.containsKey("state")) {
                // The state string comes from String.valueOf in queryBinaryMetadata. A record
                // whose state column is null therefore fails parseInt here instead of reaching the
                // state checks.
                int state = Integer.parseInt(binaryMeta.get("state"));
                // the file must be available or being uploaded
                if ((state == BinaryDataManagerConstants.FILE_AVAILABLE) || (state == BinaryDataManagerConstants.UPLOAD_ACCEPTED)
                        || (state == BinaryDataManagerConstants.UPLOAD_IN_PROGRESS)) {
                    filePath = binaryMeta.get("FilePath");
                } else {
                    throw new BinaryDataException(5001,
                            String.format("%s %s", "Binary record is in invalid state to perform the operation ", binaryMeta.get("state")),
                            String.valueOf(blobRef));
                }
            } else {
                // An empty metadata map, meaning no record with this id, lands here.
                // binaryMeta.get returns null, which the message formats as "null".
                throw new BinaryDataException(5001,
                        String.format("%s %s", "Binary record is in invalid state to perform the operation ", binaryMeta.get("state")),
                        String.valueOf(blobRef));
            }
        }
        return filePath;
    }

}
