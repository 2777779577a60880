/*
 * Validates and normalizes the option maps passed to sync, binary download, binary status and
 * application sync calls. Invalid input either throws an OfflineObjectsException with a numeric
 * code or is replaced in place with a default. validateSyncConfigPolicy routes on "syncType" to
 * the upload and download batch-size checks, which write normalized Integer sizes (defaults 50 and
 * 500) back into the caller's map. Binary download validation runs a fixed chain: option presence,
 * primary keys, a main-table record lookup, the binary column and the chunk size. Status
 * validation checks the nested "download" map, its column and its query type, and the boolean
 * helpers read flags with fallbacks.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Binary.BinaryStatus;
import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

public class OptionsHelper {


    /**
     * Prefix used in the log tags of every message this class writes.
     */
    private static final String TAG = OptionsHelper.class.getName();

    /**
     * Validate and return StatsOptionsConstants indicating sync statistics to be added the final response
     */
    public static StatsOptionsConstants sendSyncStatsInResponse(String statsOptions) {
        // Uppercases the input and maps it to the enum constant of that name. Any RuntimeException
        // falls back to FALSE: a null input throws NullPointerException and an unknown name throws
        // IllegalArgumentException. For example "false" becomes "FALSE" and resolves to FALSE, and
        // "maybe" also ends as FALSE.
        StatsOptionsConstants getStatisticsOptionValue;
        try {
            String value = statsOptions.toUpperCase();
            getStatisticsOptionValue = StatsOptionsConstants.valueOf(value);
        } catch (RuntimeException ex) {
            getStatisticsOptionValue = StatsOptionsConstants.FALSE;
        }
        return getStatisticsOptionValue;
    }

    /**
     * Returns true, if incremental setup is requested in the options
     */
    public static boolean isIncrementalSetupEnabled(Map<String, Object> options) {
        // Only the presence of the key matters, not its value, so an entry "incrementalSetup" set
        // to false still enables incremental setup.
        return options != null && options.containsKey("incrementalSetup");
    }

    /**
     * Returns true, if sync stats has to be returned in upload / download response
     */
    public static boolean shouldSendSyncStatsInResponse(Map<String, Object> options) {
        // The value goes through toString, so Boolean true and the string "true" behave alike. The
        // result is true only when the value resolves to a constant other than FALSE; unknown
        // strings resolve to FALSE and give false.
        return options != null && options.get("getSyncStats") != null &&
                sendSyncStatsInResponse(options.get("getSyncStats").toString()) != StatsOptionsConstants.FALSE;
    }

    /**
     * Upload options currently consist only of the batch size, which is normalized in place.
     */
    private static void validateSyncUploadOptions(Map<String, Object> options) throws OfflineObjectsException {
        validateUploadBatchSize(options);
    }

    /**
     * Download options currently consist only of the batch size, which is normalized in place.
     */
    private static void validateSyncDownloadOptions(Map<String, Object> options) throws OfflineObjectsException {

        //Validate download batch size
        validateDownloadBatchSize(options);
    }

    /**
     * Normalizes "downloadBatchSize" to a non-negative Integer written back into the map. Double
     * and String values are truncated, and null, empty, unparsable, unsupported-type, negative or
     * missing values become 500.
     */
    private static void validateDownloadBatchSize(Map<String, Object> options) throws OfflineObjectsException {
        // A null map is replaced by a local empty map, so the defaults written below never reach
        // the caller.
        if (options == null) {
            options = new HashMap<>(0);
        }

        //Legacy BatchSize key is mapped to downloadBatchSize
        if (options.containsKey("BatchSize")) {
            // The legacy value wins: if both keys are present, "BatchSize" overwrites
            // "downloadBatchSize" and is then removed, so only the new key remains.
            options.put("downloadBatchSize", options.get("BatchSize"));
            options.remove("BatchSize");
        }

        if (options.containsKey("downloadBatchSize")) {
            Object batchSizeObject = options.get("downloadBatchSize");
            int batchSize;
            // The null test comes first, so a null value resets to the default instead of being
            // treated as the string "null".
            if (batchSizeObject == null || String.valueOf(batchSizeObject).isEmpty()) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size sent is either null/empty.");
                resetToDefaultBatchSize(options);
                return;
            }

            // A Double is truncated toward zero by intValue, so 12.9 becomes 12.
            if (batchSizeObject instanceof Double) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size given is a real number " + batchSizeObject);
                batchSize = ((Double) batchSizeObject).intValue();
            } else if (batchSizeObject instanceof String) {
                try {
                    SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size given is a string value " + batchSizeObject);
                    // A string is parsed as a double and then cast, so "250.7" becomes 250. A
                    // non-numeric string such as "abc" throws NumberFormatException and resets to
                    // 500.
                    batchSize = (int) Double.parseDouble((String) batchSizeObject);
                } catch (NumberFormatException ex) {
                    SyncLogger.getSharedInstance().logWarning(TAG + " : validateBatchSize", "Batch size sent is not of type Integer.");
                    resetToDefaultBatchSize(options);
                    return;
                }
            } else if (batchSizeObject instanceof Integer) {
                // An Integer is used unchanged. Other numeric types such as Long reach the else
                // branch and are reset to the default.
                batchSize = (Integer) batchSizeObject;
            } else {
                SyncLogger.getSharedInstance().logWarning(TAG + " : validateBatchSize", "Batch size sent is not of type Integer.");
                resetToDefaultBatchSize(options);
                return;
            }

            //A negative batch size falls back to the default batch size
            if (batchSize < 0) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size should be a positive number.");
                resetToDefaultBatchSize(options);
            } else {
                // Replaces the original Double or String with the truncated Integer, so later
                // readers always see an Integer.
                options.put("downloadBatchSize", batchSize);
            }
        } else {
            // No download batch size was supplied, so the default of 500 is stored.
            SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size is set to default: 500");
            resetToDefaultBatchSize(options);
        }
    }

    /**
     * Normalizes "uploadBatchSize" to a positive Integer in the map. Values that are null, empty,
     * unparsable, of an unsupported type, zero or negative, or a missing key, become 50.
     */
    private static void validateUploadBatchSize(Map<String, Object> options) throws OfflineObjectsException {
        // As on the download side, a null map is swapped for a local map that the caller never
        // sees.
        if (options == null) {
            options = new HashMap<>(0);
        }
        if (options.containsKey("uploadBatchSize")) {
            Object batchSizeObject = options.get("uploadBatchSize");
            // String.valueOf turns null into "null", which is not empty, but the second test still
            // catches a null value, so both cases take the default path.
            if (String.valueOf(batchSizeObject).isEmpty() || batchSizeObject == null) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateUploadBatchSize", "Upload Batch size sent is either null/empty.");
                resetToDefaultUploadBatchSize(options);
                return;
            }

            // Starts at 0 because the parse-failure and unsupported-type branches below do not
            // return. batchSize stays 0 there, so the check after them resets to the default
            // again.
            int batchSize = 0;

            if (batchSizeObject instanceof Double) {
                SyncLogger.getSharedInstance().logDebug(TAG + " : validateUploadBatchSize", "Upload Batch size given is a real number " + batchSizeObject);
                batchSize = ((Double) batchSizeObject).intValue();
            } else if (batchSizeObject instanceof String) {
                try {
                    SyncLogger.getSharedInstance().logDebug(TAG + " : validateUploadBatchSize", "Upload Batch size given is a string value " + batchSizeObject);
                    // Same truncation as the download path: "75.9" becomes 75, and "0.5" becomes
                    // 0, which the check below then rejects.
                    batchSize = (int) Double.parseDouble((String) batchSizeObject);
                } catch (NumberFormatException ex) {
                    SyncLogger.getSharedInstance().logWarning(TAG + " : validateUploadBatchSize", "Upload Batch size sent is not of type Integer.");
                    resetToDefaultUploadBatchSize(options);
                }
            } else if (batchSizeObject instanceof Integer) {
                batchSize = (Integer) batchSizeObject;
            } else {
                SyncLogger.getSharedInstance().logWarning(TAG + " : validateUploadBatchSize", "Upload Batch size sent is not of type Integer.");
                resetToDefaultUploadBatchSize(options);
            }

            //A zero or negative batch size falls back to the default batch size
            if (batchSize <= 0) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateUploadBatchSize", "Upload Batch size should be a positive number other than Zero.");
                resetToDefaultUploadBatchSize(options);
            } else {
                // Stores the Integer form, replacing any Double or String the caller supplied.
                options.put("uploadBatchSize", batchSize);
            }
        } else {
            resetToDefaultUploadBatchSize(options);
        }
    }

    /**
     * Requires a non-null map, because containsKey is called on it directly. A missing "syncType",
     * or the exact value "fullSync", validates both directions. "downloadOnly" and "uploadOnly"
     * validate one direction each, and any other value throws 2477.
     */
    public static void validateSyncConfigPolicy(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : validateSyncConfigPolicy", "Start");
        // "fullSync" is compared case-sensitively, while the one-way types are compared ignoring
        // case. So "FULLSYNC" falls through to the invalid branch and throws, while "DOWNLOADONLY"
        // is accepted.
        if (options.containsKey("syncType") && !"fullSync".equals(options.get("syncType"))) {
            // The key is present but its value is null, which is reported with the same 2477 code
            // as an unknown type.
            if (options.get("syncType") == null) {
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy", "Invalid value found for syncType option. It's either empty or null");
                throw new OfflineObjectsException(2477, "OfflineObjectsError", "Invalid value found for syncType option. It's either empty or null");
            } else if (options.get("syncType").toString().equalsIgnoreCase("downloadOnly")) {
                SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy", "syncType is provided as downloadOnly in the options. Enabling Download for current Sync session");
                validateSyncDownloadOptions(options);

            } else if (options.get("syncType").toString().equalsIgnoreCase("uploadOnly")) {
                SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy", "syncType is provided as uploadOnly in the options. Enabling Upload for current Sync session");
                validateSyncUploadOptions(options);

            } else {
                //Invalid syncType provided
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy", "syncType provided in the options is Invalid.");
                throw new OfflineObjectsException(2477, "OfflineObjectsError", "SyncType provided is " + options.get("syncType") + " which is invalid");
            }

        } else {
            SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy", "Enabling upload and Download for current Sync session");
            // Upload is validated before download, so an exception from the upload step stops
            // before the download batch size is normalized.
            try {
                validateSyncUploadOptions(options);
                validateSyncDownloadOptions(options);
            } catch (OfflineObjectsException ex) {
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy", "Error occured in validating options");
                throw ex;
            }
        }

    }

    /**
     * Writes the download default of 500 into the map that is passed in. For a null caller map
     * that is the local replacement map.
     */
    private static void resetToDefaultBatchSize(Map<String, Object> options) {
        options.put("downloadBatchSize", 500);
        SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Resetting batch size to 500");
    }

    /**
     * Writes the upload default of 50 into the map that is passed in. For a null caller map that
     * is the local replacement map.
     */
    private static void resetToDefaultUploadBatchSize(Map<String, Object> options) {
        options.put("uploadBatchSize", 50);
        SyncLogger.getSharedInstance().logInfo(TAG + " : validateUploadBatchSize", "Resetting Upload batch size to 50");
    }

    /**
     * Checks run in a fixed order, and the first failure throws. Null or empty options give 2312,
     * primary keys missing, of the wrong type or empty give 2305, and CommonUtils then checks the
     * keys. No matching main-table record gives 2301, and a non-binary column gives 2561. The
     * record lookup comes before the column check, so an unknown record is reported even when the
     * column is also wrong.
     */
    public static void validateBinaryDownloadOptions(Map<String, Object> options, ObjectMetadata metadata) throws OfflineObjectsException {
        if (options == null || options.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryDownloadOptions", "Options is either null or empty");
            throw new OfflineObjectsException(2312, "OfflineObjectsError", "Supplied options are either null or empty");
        }
        // A missing "columnName" becomes the string "null", which then goes to the binary column
        // check rather than being rejected here.
        String columnName = String.valueOf(options.get("columnName"));
        Object primaryKeys = options.get("primaryKeys");

        // The key map must be a Map with at least one entry. A List or an empty map both throw
        // 2305.
        if ((primaryKeys == null || !(primaryKeys instanceof Map)) || ((Map) primaryKeys).size() <= 0) {
            String errorMessage = "primaryKeys is either null or empty or not a map";
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryDownloadOptions", errorMessage);
            throw new OfflineObjectsException(2305,
                    "OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", errorMessage));
        }

        //validate primary keys
        CommonUtils.validatePrimaryKeys((Map) primaryKeys, metadata);

        //Check for record in the database
        HashMap<String, Object> recordInMainTable = KSSyncDatabaseHelper.getRecordByPK((Map<String, Object>) primaryKeys, metadata, TableType.Main);

        // The primary keys passed validation but no row in the main table matches them, so there
        // is no binary to download.
        if (recordInMainTable == null) {
            String errorMessage = "There is no record in the database with the given values for primaryKey. So the record cannot be updated";
            SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid", errorMessage);
            throw new OfflineObjectsException(2301, "OfflineObjectsError", String.format("%s: %s", "No record found in the database for given columns values or where condition", "So binary cant be downloaded"));
        }

        //Validate column name
        validateBinaryColumn(columnName, metadata);

        //Validate chunk size given
        Object chunkSizeInOptions = options.get("ChunkSize");
        // Only a supplied ChunkSize is checked, and the converted value is not stored. A
        // NumberFormatException is logged as a warning and does not stop the download.
        if (chunkSizeInOptions != null) {
            try {
                CommonUtils.convertObjectToPositiveInteger(chunkSizeInOptions);
            } catch (NumberFormatException nse) {
                SyncLogger.getSharedInstance().logWarning(TAG + ": Download Binary: ", "Supplied chunkSize is not a valid value: " + nse);
            }
        }
    }

    /**
     * Throws 2561 unless MetadataUtils reports the column as a binary column of the given object
     * metadata. The column name is repeated in the message.
     */
    public static void validateBinaryColumn(String columnName, ObjectMetadata metadata) throws OfflineObjectsException {
        if (!MetadataUtils.isBinaryColumn(columnName, metadata)) {
            SyncLogger.getSharedInstance().logError(TAG + ": validateBinaryColumn : ", "Supplied column: " + columnName + " is not of type binary");
            throw new OfflineObjectsException(2561,
                    "OfflineObjectsError", String.format("%s: %s", "Binary column is expected, supplied column is not of type binary", "Supplied column: " + columnName + " is not of type binary"));

        }
    }

    /**
     * The query type must be a non-null Double. Null throws 2565 directly, and any other type
     * fails the cast and is wrapped in the same 2565 error with the cause attached.
     */
    public static void validateBinaryQueryType(Object queryType) throws OfflineObjectsException {
        if (queryType == null) {
            throw new OfflineObjectsException(2565,
                    "OfflineObjectsError", "Query type sent is not a valid value");
        }

        int queryStatus;
        try {
            // intValue truncates, so 4.7 is treated as 4 before the range and bit checks.
            queryStatus = ((Double) queryType).intValue();
        } catch (RuntimeException ex) {
            throw new OfflineObjectsException(2565,
                    "OfflineObjectsError", "Query type sent is not a valid value", ex);
        }
        //Query types with the lowest bit set are rejected
        if (queryStatus < 2 || queryStatus > (BinaryStatus.Pending.getQueryStatus() | BinaryStatus.Success.getQueryStatus() | BinaryStatus.Errored.getQueryStatus()) || (queryStatus & 1) == 1) {
            throw new OfflineObjectsException(2565,
                    "OfflineObjectsError", "Query type sent is not a valid value");
        }
    }

    /**
     * The value must be a non-empty Map. A null, a non-map or an empty map all throw 2566.
     */
    public static void validateBinaryStatusDownloadOptions(Object downloadOptionsObject) throws OfflineObjectsException {
        if (!(downloadOptionsObject instanceof Map)) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryStatusDownloadOptions", "Download Options is not an map");
            throw new OfflineObjectsException(2566,
                    "OfflineObjectsError", "Invalid options sent to binary status");
        }

        // The unchecked cast is reached only after the instanceof test above has passed.
        Map<String, Object> downloadOptions = (Map<String, Object>) downloadOptionsObject;
        if (downloadOptions.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryStatusDownloadOptions", "Download Options is either null or empty");
            throw new OfflineObjectsException(2566,
                    "OfflineObjectsError", "Invalid options sent to binary status");
        }
    }

    /**
     * Requires non-empty options with a non-empty "download" map. That map needs a String
     * "columnName" that names a binary column and a valid "queryType". Each failure throws, and
     * the checks run in that order.
     */
    public static void validateOptionsForGetBinaryStatus(Map<String, Object> options, ObjectMetadata metadata) throws OfflineObjectsException {
        if (options == null || options.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptionsForGetBinaryStatus", "Options is either null or empty");
            throw new OfflineObjectsException(2566,
                    "OfflineObjectsError", "Invalid options sent to binary status");
        }

        validateBinaryStatusDownloadOptions(options.get("download"));

        // The cast is reached only after validateBinaryStatusDownloadOptions has confirmed that
        // "download" is a non-empty Map.
        Map<String, Object> downloadStatusQueryOptions = (Map) options.get("download");
        Object binaryColumnValue = downloadStatusQueryOptions.get("columnName");

        // A missing column name reads as null, which is not a String, so it throws 2561 here
        // before any metadata lookup.
        if (!(binaryColumnValue instanceof String)) {
            SyncLogger.getSharedInstance().logError(TAG + ": validateOptionsForGetBinaryStatus : ", "Supplied column: " + binaryColumnValue + " is not of type string");
            throw new OfflineObjectsException(2561,
                    "OfflineObjectsError", String.format("%s: %s", "Binary column is expected, supplied column is not of type binary", "Supplied column: " + binaryColumnValue + " is not of type String"));
        }
        String columnName = String.valueOf(binaryColumnValue);
        validateBinaryColumn(columnName, metadata);

        Object queryType = downloadStatusQueryOptions.get("queryType");

        validateBinaryQueryType(queryType);
    }


    /**
     * Returns false when the map is null or the key is absent, and true when the value is a
     * Boolean or the lowercase string "true" or "false". Any other value, including "True" or
     * null, throws 2304.
     */
    public static boolean isValidBoolTypeOption(Map<String, Object> options, String key) throws OfflineObjectsException{
        boolean isValid = false;
        if(options!= null && options.containsKey(key)){
            isValid = true;
            Object value = options.get(key);
            if(!((value instanceof Boolean) || (value instanceof String && ( value.toString().equals("true") || value.toString().equals("false"))))){
                //Throw an error
                SyncLogger.getSharedInstance().logError(TAG +" : isValidBoolTypeOption", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", key, value));
                throw new OfflineObjectsException(2304,
                        "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", key, value));            }
            SyncLogger.getSharedInstance().logDebug(TAG + " : isValidBoolTypeOption", "The option " + key + " is set to " + value);

        }
        return isValid;
    }

    /**
     * A Boolean is used as is, and a String is true only when it equals "true" ignoring case.
     * Every other value, including the string "false" and null, gives false and logs a warning. An
     * absent key gives false silently.
     */
    public static boolean validateAndGetValueForBactchContext(Map<String, Object> options) {
        boolean value = false;
        if (options != null && options.containsKey("preserveBatchContext")) {
            Object valueForKey = options.get("preserveBatchContext");
            if (valueForKey instanceof Boolean) {
                value = (boolean) valueForKey;
            } else if ((valueForKey instanceof String) && valueForKey.toString().toLowerCase().equals("true")) {
                value = true;
            } else {
                SyncLogger.getSharedInstance().logWarning(TAG, "Empty or invalid value sent for preserveBatchContext option. Falling back to default value as false");
            }
        }
        return value;
    }

    /**
     * Boolean.valueOf on the text form gives true only for a case-insensitive "true". So a present
     * key overrides the default: with a default of true, the value "yes" or a null value yields
     * false.
     */
    public static boolean getOptionValueOrDefaultForGivenKey(Map<String, Object> options, String key, boolean defaultValue) {
        boolean valueForKey = defaultValue;
        if (options != null && options.containsKey(key)) {
            valueForKey = Boolean.valueOf(String.valueOf(options.get(key)));
        }
        return valueForKey;
    }

    /**
     * Checks the "primaryKeys" entry for null (2305), a non-Map (2304) and an empty map (2305),
     * then runs arePrimaryKeysValid. It needs a non-null options map and either returns true or
     * throws.
     */
    public static boolean arePrimaryKeysSentInOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : arePrimaryKeysSentInOptionsValid", "Start.");

        Object primaryKeys = options.get("primaryKeys");
        if (primaryKeys == null) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysSentInOptionsValid", "Primary keys supplied through options are null.");
            throw new OfflineObjectsException(2305,
                    "OfflineObjectsError", "Primary key values cannot be null or empty");
        }

        if (!(primaryKeys instanceof Map)) {
            String errorMessage = "primaryKeys should be of type map";
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", errorMessage);
            throw new OfflineObjectsException(2304, "OfflineObjectsError",
                    String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
        }
        Map<String, Object> primaryKeysMap = (Map<String, Object>) primaryKeys;
        if (primaryKeysMap.size() < 1) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysSentInOptionsValid", "Primary keys supplied through options are empty.");
            throw new OfflineObjectsException(2305,
                    "OfflineObjectsError", "Primary key values cannot be null or empty");
        }
        // arePrimaryKeysValid either throws or returns true, so this log always runs when control
        // reaches the return.
        if (arePrimaryKeysValid(options)) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : arePrimaryKeysSentInOptionsValid", "PrimaryKeys validation is successful");
        }
        return true;
    }

    /**
     * Returns true without checking when "primaryKeys" is absent or maps to an empty map.
     * Otherwise each key must be listed in the metadata's primary key names, and each value must
     * match its attribute's type. The metadata is read from the "metadata" entry and cast to
     * ObjectMetadata.
     */
    public static boolean arePrimaryKeysValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : arePrimaryKeysValid", "Start");
        if (options.containsKey("primaryKeys")) {
            Object primaryKeys = options.get("primaryKeys");
            ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");

            if (primaryKeys == null) {
                String errorMessage = "primaryKeys is passed as null";
                SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", errorMessage);
                throw new OfflineObjectsException(2305,
                        "OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", errorMessage));
            }

            if (!(primaryKeys instanceof Map)) {
                String errorMessage = "primaryKeys should be of type map";
                SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", errorMessage);
                throw new OfflineObjectsException(2304,
                        "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
            }
            Map<String, Object> primaryKeysMap = (Map<String, Object>) primaryKeys;
            SyncLogger.getSharedInstance().logDebug(TAG + " : arePrimaryKeysValid", "Validating primary keys " + CommonUtils.getKeyNamesFromKeyValueMap(primaryKeysMap));
            // An empty key map skips both the attribute checks and the metadata null check.
            if (primaryKeysMap.size() > 0) {
                CommonUtils.arePrimaryKeyAttributeValuesPresent(primaryKeysMap, metadata);
                if (metadata == null) {
                    SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", "metadata is null");
                    String errorMessage = "metadata is null";
                    throw new OfflineObjectsException(2304,
                            "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
                }
                // Every supplied key is checked against this list, and the first name not found
                // throws 2304. For example, the key "name" against a list of ["id"] fails.
                List<String> primaryKeyAttributes = metadata.getPrimaryKey().getPrimaryKeyNamesList();
                for (Map.Entry<String, Object> stringObjectEntry : primaryKeysMap.entrySet()) {
                    if (!primaryKeyAttributes.contains(stringObjectEntry.getKey())) {
                        String errorMessage = "primary key with name " + stringObjectEntry.getKey() + " is not a valid primary key";
                        SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", errorMessage);
                        throw new OfflineObjectsException(2304,
                                "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));
                    }
                    Object primaryKeyValue = stringObjectEntry.getValue();
                    // The attribute is looked up by the key's name, so the type and length rules
                    // come from the metadata definition of that column.
                    ObjectAttribute objectAttribute = (ObjectAttribute) metadata.getAttributes().get(stringObjectEntry.getKey());
                    isValidAttribute(objectAttribute, primaryKeyValue);
                }

            }
        }
        return true;
    }

    /**
     * Returns true or throws 2311. NUMBER, INTEGER, NUMERIC and REAL values must be Numbers,
     * BOOLEAN values must be Booleans, and TEXT and STRING values must be Strings. Data types not
     * listed in the switch pass without any check.
     */
    public static boolean isValidAttribute(ObjectAttribute objectAttribute, Object value) throws OfflineObjectsException {
        boolean isAttributeValid = true;
        SyncLogger.getSharedInstance().logTrace(TAG + " : isValidAttribute", "Start");
        SyncLogger.getSharedInstance().logDebug(TAG, "Validating SDK object record attribute " + objectAttribute.getName() + " and value " + value);
        ObjectAttributeDataType dataType = objectAttribute.getDataType();
        switch (dataType) {
            case NUMBER:
            case INTEGER:
            case NUMERIC:
            case REAL:
                // Any Number subclass is accepted, so a Double satisfies an INTEGER attribute.
                if (!(value instanceof Number)) {
                    String errorMessage = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is " + value.getClass().toString();
                    SyncLogger.getSharedInstance().logError(TAG + " : isValidAttribute", errorMessage);
                    throw new OfflineObjectsException(2311,
                            "OfflineObjectsError", String.format("%s: %s", "ORM input is of invalid data type or length", errorMessage));
                }
                break;
            case BOOLEAN:
                if (!(value instanceof Boolean)) {
                    String errorMessage = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is " + value;
                    SyncLogger.getSharedInstance().logError(TAG + " : isValidAttribute", errorMessage);
                    throw new OfflineObjectsException(2311,
                            "OfflineObjectsError", String.format("%s: %s", "ORM input is of invalid data type or length", errorMessage));
                }
                break;
            case TEXT:
            case STRING:
                if (!(value instanceof String)) {
                    String errorMessage = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is " + value;
                    SyncLogger.getSharedInstance().logError(TAG + ": isValidAttribute", errorMessage);
                    throw new OfflineObjectsException(2311,
                            "OfflineObjectsError", String.format("%s: %s", "ORM input is of invalid data type or length", errorMessage));
                }
                if (!objectAttribute.isAutoGenerated()) {
                    int length = value.toString().length();
                    int objectAttributeLength = objectAttribute.getLength();
                    if (objectAttributeLength > 0 && (length > objectAttributeLength)) {
                        String errorMessage = "length validation failed for attribute with key " + objectAttribute.getName() + " expected length " + objectAttributeLength + " actual length " + length;
                        SyncLogger.getSharedInstance().logError(TAG + ": isValidAttribute", errorMessage);
                        throw new OfflineObjectsException(2311,
                                "OfflineObjectsError", String.format("%s: %s", "ORM input is of invalid data type or length", errorMessage));
                    }
                }
                break;
        }
        SyncLogger.getSharedInstance().logDebug(TAG, " : attribute " + objectAttribute.getName() + " is valid " + isAttributeValid);
        return isAttributeValid;
    }

    /**
     * Returns true only when "skipValidation" holds a Boolean true. The value is cast directly to
     * boolean, so a non-Boolean value such as the string "true" throws ClassCastException.
     */
    public static boolean skipValidation(final Map<String, Object> options) {
        boolean skip = false;
        if (options != null && options.get("skipValidation") != null && (boolean) options.get("skipValidation")) {
            skip = true;
        }
        if (skip) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : skipValidation", "validations are skipped");
        }

        return skip;
    }

    /**
     * Requires a non-null map. A String "syncMode" equal to "parallel" or "sequential" in any case
     * is stored back lowercased, so "Sequential" becomes "sequential". A missing, non-string or
     * unknown value is overwritten with "parallel".
     */
    public static void checkAndSetApplicationSyncModeValid(Map<String, Object> options) {
        boolean isValid = false;
        String syncModeKey = "syncMode";
        Object value = (options.containsKey(syncModeKey)) ? options.get(syncModeKey) : null;
        if (value instanceof String) {
            String syncMode = String.valueOf(value).toLowerCase();
            if (syncMode.equals("parallel") || syncMode.equals("sequential")) {
                options.put(syncModeKey, syncMode);
                isValid = true;
                SyncLogger.getSharedInstance().logDebug(TAG + " : isSyncModeValid", String.format("The option %s is valid and is set to %s", syncModeKey, syncMode));
            }
        }
        if (!isValid) {
            options.put(syncModeKey, "parallel");
            SyncLogger.getSharedInstance().logWarning(TAG, String.format("Empty or invalid value sent for %s option. " + " Falling back to default value as parallel", syncModeKey));
        }
    }

    /**
     * Normalizes "syncMode" in place first, so the map is changed even if the later checks throw.
     * Then every key of a Map "objectServicesOptions" must be in objectServiceNamesList and map to
     * a Map. The first failure stops the loop and throws 2482, and otherwise the method returns
     * true.
     */
    public static boolean areApplicationSyncOptions(Map<String, Object> options, Set<String> objectServiceNamesList) throws OfflineObjectsException {
        boolean areOptionsValid = true;
        String errorMessage = null;
        checkAndSetApplicationSyncModeValid(options);

        String objectServicesOptionsKey = "objectServicesOptions";
        Object value = (options.containsKey(objectServicesOptionsKey)) ? options.get(objectServicesOptionsKey) : null;
        if (value instanceof Map) {
            Map<String, Object> objectServicesOptions = (Map<String, Object>) value;
            String objectServiceName;
            Object objectServiceOption;

            // Only the first invalid entry is reported, and which one that is depends on the map's
            // key iteration order.
            for (Iterator<String> iterator = objectServicesOptions.keySet().iterator(); iterator.hasNext(); ) {
                objectServiceName = iterator.next();
                if (!objectServiceNamesList.contains(objectServiceName)) {
                    errorMessage = "Invalid SDKObjectServiceName " + objectServiceName;
                    areOptionsValid = false;
                    break;
                } else {
                    objectServiceOption = objectServicesOptions.get(objectServiceName);
                    if (!(objectServiceOption instanceof Map)) {
                        // A null option value is reported as "null", because calling getClass on
                        // it would throw.
                        errorMessage = "Options provided for Object Service :" + objectServiceName + ". Expected HashMap, found " + (objectServiceOption == null ? "null" : objectServiceOption.getClass().getName());
                        areOptionsValid = false;
                        break;
                    }
                }
            }
        } else if (value != null) { //a missing or null objectServicesOptions value is not an error
            errorMessage = "Invalid data type sent for objectServicesOptions. Expected HashMap, found " + value.getClass().getName();
            areOptionsValid = false;
        }
        if (!areOptionsValid) {
            SyncLogger.getSharedInstance().logError(TAG, "Application sync options provided are invalid." + errorMessage);
            // The message joins the fixed prefix and the specific reason without a separator. The
            // same text is both logged and thrown.
            throw new OfflineObjectsException(2482, "OfflineObjectsError", "Application sync options provided are invalid." + errorMessage);
        }
        return areOptionsValid;
    }

}
