/*
 * Static helpers that check option maps passed into offline-object sync calls and, for some
 * options, normalise them. The options covered are binary download and binary status queries,
 * primary-key lookups, attribute values, object-service options and sync policy. Rejected input is
 * usually logged through SyncLogger and raised as OfflineObjectsException with a numeric code and
 * message. The normalising helpers rewrite the caller's map in place, setting syncMode,
 * downloadBatchSize and uploadBatchSize, so that map must be mutable. validateSyncConfigPolicy
 * routes by syncType to the private batch-size validators, while validateBinaryDownloadOptions and
 * validateBinaryStatusQuery chain their checks in a fixed order. No state is shared besides the
 * constant log tag.
 */
package sync.kony.com.syncv2library.network;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Constants.ToggleState;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.state.SyncState;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;

public class OptionsValidator {
    /**
     * Constant prefix joined with a method label to form the tag for this class's log calls; its
     * text is used as it stands.
     */
    private static final String logTag = "sync.kony.com.syncv2library.a.t.f";

    /**
     * Upper-cases the text using the default locale and looks up the ToggleState constant with
     * that name. Any RuntimeException falls back to FALSE instead of reaching the caller: a
     * NullPointerException for a null argument, or an IllegalArgumentException for a name with no
     * matching constant. For example "maybe" becomes FALSE.
     */
    public static ToggleState parseToggle(String toggle){
        try {
            return ToggleState.valueOf(toggle.toUpperCase());
        } catch (RuntimeException e) {
            return ToggleState.FALSE;
        }
    }

    /**
     * Accepts only a non-null boxed Double. An Integer, String or other type fails the cast below
     * with ClassCastException, which the catch turns into the same 2565 error. The number is
     * truncated to int before the range and parity checks, so 4.9 is checked as 4.
     */
    public static void validateQueryType(Object queryTypeObject) throws OfflineObjectsException {
        if (queryTypeObject == null) {
            throw new OfflineObjectsException(2565, "OfflineObjectsError", "Query type sent is not a valid value");
        } else {
            Integer queryType = null;
            try {
                // The cast chain unboxes the Double, truncates toward zero to int, then reboxes;
                // any argument of another runtime type throws here.
                queryType = (int) (double) (Double) queryTypeObject;
                // Query type must lie within the combined state flags and must not be odd
                if (queryType < 2 ||
                    queryType > (SyncState.Pending.getValue() | SyncState.Success.getValue() | SyncState.Errored.getValue())
                    || (queryType & 1) == 1) {
                    throw new OfflineObjectsException(2565, "OfflineObjectsError", "Query type sent is not a valid value");
                }
            } catch (RuntimeException e) {
                // Wraps cast and unboxing failures, such as a String or Integer argument, in error
                // 2565 and keeps the original exception as the cause.
                throw new OfflineObjectsException(2565, "OfflineObjectsError", "Query type sent is not a valid value", e);
            }
        } 
    }

    /**
     * Delegates the whole decision to ObjectSetupHelper.hasAttribute. When that returns false the
     * column name is logged and error 2561 is thrown; otherwise the method returns without effect.
     * Callers may pass the literal text "null" when the option was missing.
     */
    public static void validateBinaryColumn(String binaryColumnName,
                                     ObjectMetadata objectMetadata) throws OfflineObjectsException {

        if(!ObjectSetupHelper.hasAttribute(binaryColumnName, objectMetadata)) {
            SyncLogger.getInstance().logError(logTag + ": validateBinaryColumn : ", "Supplied column: " + binaryColumnName + " is not of type binary");
            throw new OfflineObjectsException(2561,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Binary column is expected, supplied column is not of type binary",
                            "Supplied column: " + binaryColumnName + " is not of type binary"));
        }
    }

    /**
     * Checks run in a fixed order. First the options must be non-empty (2312), then primaryKeys
     * must be a non-empty map (2305). Next come key names and types via SyncUtils, and a matching
     * row must exist in the Main table (2301). Last come the column via validateBinaryColumn and
     * an optional ChunkSize. The first failure throws, so a bad column is reported only after the
     * keys and row have passed.
     */
    public static void validateBinaryDownloadOptions(Map<String, Object> optionsTable, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        if (optionsTable == null || optionsTable.isEmpty()) {
            SyncLogger.getInstance().logError(logTag + " : validateBinaryDownloadOptions", "Options is either null or empty");
            throw new OfflineObjectsException(2312, "OfflineObjectsError", "Supplied options are either null or empty");
        }

        // String.valueOf turns a missing columnName into the text "null", so an absent option is
        // not caught here but later by validateBinaryColumn.
        String columnName = String.valueOf(optionsTable.get("columnName"));
        Object primaryKeyValues = optionsTable.get("primaryKeys");

        // The instanceof test runs before the cast inside the size check, so that cast cannot
        // throw; an empty map is rejected with the same 2305 error as null.
        if(primaryKeyValues == null || !(primaryKeyValues instanceof Map) || ((Map<String, Object>) primaryKeyValues).size() <= 0) {
            SyncLogger.getInstance().logError(logTag + " : validateBinaryDownloadOptions", "primaryKeys is either null or empty or not a map");
            throw new OfflineObjectsException(2305,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Primary key values cannot be null or empty",
                            "primaryKeys is either null or empty or not a map"));
        }
        Map<String, Object> primaryKeysTable = (Map<String, Object>) primaryKeyValues;

        //  validate the primary key names and types
        SyncUtils.validatePrimaryKeys(primaryKeysTable, objectMetadata);

        // The row is looked up with the caller's primaryKeys map in the Main table only; a null
        // result means no matching row exists, so there is nothing to download from.
        Object sdkObjectRecord =
                KSSyncDatabaseHelper.getRecordByPrimaryKey(primaryKeysTable, objectMetadata, TableType.Main);

        if (sdkObjectRecord == null) {
            SyncLogger.getInstance().logError(logTag + " : isSDKRecordValid", "There is no record in the database with the given values for primaryKey. So the record cannot be updated");
            throw new OfflineObjectsException(2301,
                    "OfflineObjectsError",
                    String.format("%s: %s", "No record found in the database for given columns values or where condition",
                            "So binary cant be downloaded"));
        }

        validateBinaryColumn(columnName, objectMetadata);

        //  optional field: chunk Size
        Object chunkSizeObject = optionsTable.get("ChunkSize");
        // ChunkSize is only checked, never stored: the result of toPositiveInteger is discarded
        // and a NumberFormatException is merely logged as a warning, so a bad ChunkSize does not
        // fail validation. The key is read as "ChunkSize" with a capital C.
        if(chunkSizeObject != null) {
            try {
                SyncUtils.toPositiveInteger(chunkSizeObject);
            } catch (NumberFormatException e) {
                SyncLogger.getInstance().logWarning(logTag + ": Download Binary: ","Supplied chunkSize is not a valid value: " + e);
            }
        }
    }

    /**
     * options must be non-null, since get is called on it directly. A null primaryKeys is rejected
     * with 2305, a non-Map value with 2304 and an empty map with 2305. Then the same options go to
     * arePrimaryKeysValid, which also reads "metadata" from them. The method returns true whenever
     * it does not throw, because arePrimaryKeysValid either returns true or throws.
     */
    public static boolean arePrimaryKeysSentInOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(logTag + " : arePrimaryKeysSentInOptionsValid", "Start.");
        Object primaryKeysObj = options.get("primaryKeys");
        if(primaryKeysObj == null) {
            SyncLogger.getInstance().logError(logTag + " : arePrimaryKeysSentInOptionsValid",  "Primary keys supplied through options are null.");
            throw new OfflineObjectsException(2305,
                    "OfflineObjectsError",
                    "Primary key values cannot be null or empty");
        } else if (!(primaryKeysObj instanceof Map)) {
            SyncLogger.getInstance().logError(logTag + " : arePrimaryKeysValid", "primaryKeys should be of type map");
            throw new OfflineObjectsException(2304,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", "primaryKeys should be of type map"));

        } else {
            Map<String, Object> primaryKeys = (Map<String, Object>) primaryKeysObj;
            if (primaryKeys.size() < 1) {
                SyncLogger.getInstance().logError(logTag + " : arePrimaryKeysSentInOptionsValid",  "Primary keys supplied through options are empty.");
                throw new OfflineObjectsException(2305,
                        "OfflineObjectsError",
                        "Primary key values cannot be null or empty");
            } else {
                //  Validation of primary keys are completed - now validate if those are the ones from metadata
                //  they really are expected to be the part of the metadata definition of the object

                if (arePrimaryKeysValid(options)) {
                    SyncLogger.getInstance().logInfo(logTag + " : arePrimaryKeysSentInOptionsValid", "PrimaryKeys validation is successful");
                }
            }
        }
        return true;
    }

    /**
     * Returns false when options is null or lacks the key. Returns true when the value is a
     * Boolean or exactly the lowercase string "true" or "false". Anything else throws 2304,
     * including "TRUE" or a null stored under the key. So false here means the option is absent,
     * not that it is set to false.
     */
    public static boolean isValidBoolTypeOption(Map<String,Object> options, String optionName) throws OfflineObjectsException {

        if(options== null || !options.containsKey(optionName)) {
            return false;
        }

        Object optionValue = options.get(optionName);
        if(optionValue instanceof Boolean ||
                (optionValue instanceof String && (optionValue.toString().equals("true") || optionValue.toString().equals("false")))) {
            SyncLogger.getInstance().logDebug(logTag + " : isValidBoolTypeOption", String.format("The option ", optionName, " is set to ", optionValue));
        } else {
            SyncLogger.getInstance().logError(logTag + " : isValidBoolTypeOption", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", optionName, optionValue));
            throw new OfflineObjectsException(2304,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", optionName, optionValue));
        }

        return true;
    }

    /**
     * Parses the string form with Boolean.valueOf, so only text equal to "true" ignoring case
     * gives true. The default applies only when the key is absent. A key present with null, "yes"
     * or the number 1 yields false even when defaultValue is true.
     */
    public static boolean getBooleanOption(Map<String,Object> options, String optionName, boolean defaultValue) {
        boolean optionValue =  defaultValue;
        if(options!= null && options.containsKey(optionName)) {
            optionValue = Boolean.valueOf(String.valueOf(options.get(optionName)));
        }
        return optionValue;
    }

    /**
     * Normalises syncMode first, so the caller's map is changed even if this check then throws;
     * options must be non-null. objectServicesOptions may be absent or null. Otherwise it must be
     * a Map whose keys all appear in possibleObjectServiceNames and whose values are all Maps.
     * Anything else throws 2482 with a message describing the offending entry.
     */
    public static boolean validateObjectServicesOptions(Map<String,Object> options, Set<String> possibleObjectServiceNames) throws OfflineObjectsException {
        normalizeSyncMode(options);
        boolean bOptionFormatValid;
        String errorMessagePrefix = null;
        Object objectServicesOptions = options.containsKey("objectServicesOptions")
                                                ? options.get("objectServicesOptions") : null;
        if(objectServicesOptions instanceof Map) {
            Map<String, Object> mapObjectServicesOptions = (Map<String, Object>) objectServicesOptions;
            Set<String> objectServiceKeys = mapObjectServicesOptions.keySet();
            bOptionFormatValid = true;

            // The loop breaks at the first unknown name or non-Map value. errorMessagePrefix
            // therefore describes just that one entry, and which entry is found first depends on
            // the map's iteration order.
            for (String objectServiceName : objectServiceKeys) {
                if (!possibleObjectServiceNames.contains(objectServiceName)) {
                    errorMessagePrefix = "Invalid SDKObjectServiceName " + objectServiceName;
                    bOptionFormatValid = false;
                    break;
                }
                Object objectServiceOptions = mapObjectServicesOptions.get(objectServiceName);
                if (!(objectServiceOptions instanceof Map)) {
                    errorMessagePrefix = "Options provided for Object Service :" + objectServiceName + ". Expected HashMap, found "
                                            + (objectServiceOptions == null ? "null" : objectServiceOptions.getClass().getName());
                    bOptionFormatValid = false;
                    break;
                }
            }
        } else if (objectServicesOptions == null) {
            // This simply means that the user has not supplied objectServiceOptions itself.
            bOptionFormatValid = true;
        } else {
            // Reached for a non-null value of any type other than Map, such as a String or List;
            // its class name goes into the message.
            errorMessagePrefix = "Invalid data type sent for objectServicesOptions. Expected HashMap, found " +
                        objectServicesOptions.getClass().getName();
            bOptionFormatValid = false;
        }

        if (!bOptionFormatValid) {
            // The prefix is appended straight after the fixed sentence with no separator, and
            // stays null only on the valid path, where this branch is skipped.
            SyncLogger.getInstance().logError(logTag, "Application sync options provided are invalid." + errorMessagePrefix);
            throw new OfflineObjectsException(2482,
                    "OfflineObjectsError",
                    "Application sync options provided are invalid." + errorMessagePrefix);
        }

        return true;
    }

    /**
     * Checks the value's Java type against the attribute's declared data type. NUMBER, INTEGER,
     * NUMERIC and REAL accept any Number, so a Double passes for an INTEGER attribute. BOOLEAN
     * needs a Boolean, so the string "true" is rejected, and TEXT and STRING need a String. Any
     * other data type passes unchecked. Each mismatch throws 2311; success returns true.
     */
    public static boolean validateAttributeValue(Attribute objectAttribute, Object attributeValue) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(logTag + " : isValidAttribute", "Start");
        // This method assumes that the value argument is not null.
        SyncLogger.getInstance().logDebug(logTag, "Validating SDK object record attribute " + objectAttribute.getName() + " and value " + attributeValue);
        ObjectAttributeDataType expectedDataType = objectAttribute.getDataType();
        switch (expectedDataType) {
            case NUMBER:
            case INTEGER:
            case NUMERIC:
            case REAL:
                if (!(attributeValue instanceof Number)) {
                    String errorMessageSuffix = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is " + attributeValue.getClass().toString();
                    SyncLogger.getInstance().logError(logTag + " : isValidAttribute", errorMessageSuffix);
                    throw new OfflineObjectsException(2311,
                            "OfflineObjectsError",
                            String.format("%s: %s", "ORM input is of invalid data type or length", errorMessageSuffix));
                }
                break;
            case BOOLEAN:
                if (!(attributeValue instanceof Boolean)) {
                    String errorMessageSuffix = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is " + attributeValue;
                    SyncLogger.getInstance().logError(logTag + " : isValidAttribute", errorMessageSuffix);
                    throw new OfflineObjectsException(2311,
                            "OfflineObjectsError",
                            String.format("%s: %s", "ORM input is of invalid data type or length", errorMessageSuffix));
                }
                break;
            case TEXT:
            case STRING:
                if (!(attributeValue instanceof String)) {
                    String errorMessageSuffix = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is "+ attributeValue;
                    SyncLogger.getInstance().logError(logTag + ": isValidAttribute", errorMessageSuffix);
                    throw new OfflineObjectsException(2311,
                            "OfflineObjectsError",
                            String.format("%s: %s", "ORM input is of invalid data type or length", errorMessageSuffix));
                }
                // Validate the string length only for non virtual attribute and when length is set to value greater than zero.
                if (!objectAttribute.isVirtual()) {
                    // For example, with getLength() of 10, the value "abcdefghijk" gives
                    // actualLength 11 > 10 and throws 2311, while an attribute length of 0 accepts
                    // a string of any size.
                    int actualLength = attributeValue.toString().length();
                    int expectedLength = objectAttribute.getLength();
                    if ((expectedLength > 0) && (actualLength > expectedLength)) {
                        String errorMessageSuffix = "length validation failed for attribute with key " + objectAttribute.getName() + " expected length " + expectedLength
                                + " actual length " + actualLength;
                        SyncLogger.getInstance().logError(logTag + ": isValidAttribute", errorMessageSuffix);
                        throw new OfflineObjectsException(2311,
                                "OfflineObjectsError",
                                String.format("%s: %s", "ORM input is of invalid data type or length", errorMessageSuffix));
                    }
                }
                break;
            default:
                break;
        }

        SyncLogger.getInstance().logDebug(logTag, " : attribute " + objectAttribute.getName() + " is valid true");
        return true;
    }

    /**
     * A null argument also fails the instanceof test, so null, non-Map values and an empty map all
     * produce the same 2566 error.
     */
    public static void validateBinaryStatusOptions(Object downloadTableObject) throws OfflineObjectsException {

        if (!(downloadTableObject instanceof Map)) {
            SyncLogger.getInstance().logError(logTag + " : validateBinaryStatusDownloadOptions", "Download Options is not an map");
            throw new OfflineObjectsException(2566, "OfflineObjectsError", "Invalid options sent to binary status");
        }

        Map<String, Object> downloadTable = (Map<String, Object>) downloadTableObject;

        if (downloadTable.isEmpty()) {
            SyncLogger.getInstance().logError(logTag + " : validateBinaryStatusDownloadOptions", "Download Options is either null or empty");
            throw new OfflineObjectsException(2566, "OfflineObjectsError", "Invalid options sent to binary status");
        }
    }

    /**
     * Checks run in order. The options must be non-empty, and "download" must be a non-empty Map.
     * Its columnName must be a String (2561) that passes validateBinaryColumn, and its queryType
     * must pass validateQueryType. Each step throws, so later checks run only when earlier ones
     * pass.
     */
    public static void validateBinaryStatusQuery(Map<String, Object> optionsTable, ObjectMetadata objectMetadata) throws OfflineObjectsException {

        if (optionsTable == null || optionsTable.isEmpty()) {
            SyncLogger.getInstance().logError(logTag + " : validateOptionsForGetBinaryStatus", "Options is either null or empty");
            throw new OfflineObjectsException(2566, "OfflineObjectsError", "Invalid options sent to binary status");
        }

        // Must run before the cast on the next line, which relies on this call having thrown for
        // anything that is not a Map.
        validateBinaryStatusOptions(optionsTable.get("download"));

        Map<String, Object> downloadTable = (Map<String, Object>) optionsTable.get("download");

        //validate columnName
        Object columnNameObj = downloadTable.get("columnName");
        if (!(columnNameObj instanceof String)) {

            SyncLogger.getInstance().logError(logTag + ": validateOptionsForGetBinaryStatus : " , "Supplied column: " + columnNameObj + " is not of type string");
            throw new OfflineObjectsException(2561,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Binary column is expected, supplied column is not of type binary", "Supplied column: " + columnNameObj + " is not of type String"));
        }

        // After the instanceof check, String.valueOf returns the same string unchanged.
        String columnName = String.valueOf(columnNameObj);
        validateBinaryColumn(columnName, objectMetadata);

        // Validate query Type
        Object queryTypeObject = downloadTable.get("queryType");
        // queryType is read from the nested download map, not from the top-level options.
        validateQueryType(queryTypeObject);
    }

    /**
     * This method checks whether the primary keys supplied in the options are not null and are a map.
     * It also checks compliance with the primary keys metadata definition for this sdk object. Also it validates the value passed
     * for each primary key is compliant with its metadata definition.
     *
     * @param optionsTable options table
     * @return boolean true is valid
     * @throws OfflineObjectsException exception is thrown in case of failure.
     */
    public static boolean arePrimaryKeysValid(Map<String, Object> optionsTable) throws OfflineObjectsException {
        // Returns true without any checks when options lack primaryKeys or hold an empty map.
        // Otherwise it reads the ObjectMetadata stored under "metadata"; another type stored there
        // makes the cast throw ClassCastException.
        SyncLogger.getInstance().logTrace(logTag + " : arePrimaryKeysValid", "Start");
        if (optionsTable.containsKey("primaryKeys")) {
            Object primaryKeysObject = optionsTable.get("primaryKeys");
            ObjectMetadata objectMetadata = (ObjectMetadata) optionsTable.get("metadata");
            if (primaryKeysObject == null) {
                SyncLogger.getInstance().logError(logTag + " : arePrimaryKeysValid", "primaryKeys is passed as null");
                throw new OfflineObjectsException(2305,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Primary key values cannot be null or empty", "primaryKeys is passed as null"));
            } else if (!(primaryKeysObject instanceof Map)) {
                SyncLogger.getInstance().logError(logTag + " : arePrimaryKeysValid", "primaryKeys should be of type map");
                throw new OfflineObjectsException(2304,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", "primaryKeys should be of type map"));
            }
            Map<String, Object> primaryKeysTable = (Map<String, Object>) primaryKeysObject;
            SyncLogger.getInstance().logDebug(logTag + " : arePrimaryKeysValid", "Validating primary keys " + SyncUtils.keysToString(primaryKeysTable));
            // if primaryKeysVal is empty then we don't need to do any type of validation
            if (primaryKeysTable.size() > 0) {
                //Validate primary keys and values are présent
                SyncUtils.validatePrimaryKeyValuesPresent(primaryKeysTable, objectMetadata);

                // This null check runs after validatePrimaryKeyValuesPresent, which already
                // receives the metadata as it is; the "metadata is null" 2304 error appears only
                // if that call returns normally.
                if (objectMetadata == null) {
                    SyncLogger.getInstance().logError(logTag + " : arePrimaryKeysValid", "metadata is null");
                    throw new OfflineObjectsException(2304,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", "metadata is null"));
                }

                // Each supplied key must be one of the key definition's column names (2304
                // otherwise). Its value is then checked against the attribute of the same name by
                // validateAttributeValue. Supplying only some of the defined key columns is not
                // rejected by this loop.
                List<String> definedPrimaryKeys = objectMetadata.getKeyDefinition().getColumnNames();
                // check whether key is one of main primary key columns of metadata and supplied value is compliant
                for (Map.Entry<String, Object> entry : primaryKeysTable.entrySet()) {
                    if (!definedPrimaryKeys.contains(entry.getKey())) {
                        String errorMessageSuffix = "primary key with name " + entry.getKey() + " is not a valid primary key";
                        SyncLogger.getInstance().logError(logTag + " : arePrimaryKeysValid", errorMessageSuffix);
                        throw new OfflineObjectsException(2304,
                                "OfflineObjectsError",
                                String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessageSuffix));
                    }
                    Object attributeValue = entry.getValue();
                    validateAttributeValue(objectMetadata.getAttributes().get(entry.getKey()), attributeValue);
                }
            }
        }
        return true;
    }

  /**
   * A String equal to "parallel" or "sequential", ignoring case, is written back lower-cased, so
   * "Sequential" becomes "sequential". A missing key, null, a non-String value or any other text
   * is replaced with "parallel", and a warning is logged. options must be non-null and mutable.
   */
  public static void normalizeSyncMode(Map<String, Object> options) {
        boolean bSyncModeOptionIsValid = false;
        Object syncModeObject = options.containsKey("syncMode") ? options.get("syncMode")
                                                                                        : null;
        if (syncModeObject instanceof String) {
            String syncModeSentInOptions = String.valueOf(syncModeObject).toLowerCase(Locale.ENGLISH);
            if (syncModeSentInOptions.equals("parallel") ||
                    syncModeSentInOptions.equals("sequential")) {
                bSyncModeOptionIsValid = true;
                options.put("syncMode", syncModeSentInOptions);
                SyncLogger.getInstance().logDebug(logTag + " : isSyncModeValid", "The option syncMode is valid and is set to " + syncModeSentInOptions);
            }
        }

        if (!bSyncModeOptionIsValid) {
            options.put("syncMode", "parallel");
            SyncLogger.getInstance().logWarning(logTag, "Empty or invalid value sent for " + "syncMode" +
                    " option.  Falling back to default value as " + "parallel");
        }
    }

    /**
     * Only the key's presence counts; a value of false or null still returns true.
     */
    public static boolean isIncrementalSetup(Map<String, Object> options) {
        return (options != null && options.containsKey("incrementalSetup"));
    }
    
    /**
     * Writes Integer 500 as downloadBatchSize, the value every missing or rejected download batch
     * size falls back to.
     */
    private static void resetDownloadBatchSize(Map<String, Object> options) {
        options.put("downloadBatchSize", 500);
        SyncLogger.getInstance().logInfo(logTag + " : validateBatchSize", "Resetting batch size to 500");
    }
    
    /**
     * Writes Integer 50 as uploadBatchSize, the value every missing or rejected upload batch size
     * falls back to.
     */
    private static void resetUploadBatchSize(Map<String, Object> options) {
        options.put("uploadBatchSize", 50);
        SyncLogger.getInstance().logInfo(logTag + " : validateUploadBatchSize", "Resetting Upload batch size to 50");
    }

    /**
     * Is the option to enable sync stats provided
     * @param options Hashtable of sync options
     * @return the toggle
     */
    public static boolean isSyncStatsRequested(Map<String, Object> options){
        // Any non-null value is turned into text and parsed with parseToggle. The result is true
        // unless the text maps to ToggleState.FALSE, which includes unparseable text such as
        // "yes".
        return options != null &&
                options.get("getSyncStats") != null &&
                parseToggle(options.get("getSyncStats").toString())!=ToggleState.FALSE;
    }
    
    
    /**
     * This function will return flag value based on option skipValidation
     * @param options Hashtable of sync options
     * @return true when validations are to be skipped
     */
    public static boolean isValidationSkipped(Map<String, Object> options){
        // The value is cast to boolean, so it must be a Boolean; a String such as "true" throws
        // ClassCastException instead of being parsed. An absent key or null value gives false.
        boolean isSkipValidation = (options != null && options.get("skipValidation") != null && (boolean) options.get("skipValidation"));

        if(isSkipValidation) {
            SyncLogger.getInstance().logInfo(logTag + " : skipValidation", "validations are skipped");
        }
        
        return isSkipValidation;
    }

    /**
     * Returns a Boolean value as it is, and true for the string "true" in any case; anything else
     * gives false. A present value that is neither, including the string "false", also logs the
     * fallback warning.
     */
    public static boolean shouldPreserveBatchContext(Map<String, Object> options) {
        if (options != null && options.containsKey("preserveBatchContext")) {
            Object optionPreserveBatch = options.get("preserveBatchContext");
            if(optionPreserveBatch instanceof Boolean) {
                return (boolean) optionPreserveBatch;
            } else if (optionPreserveBatch instanceof String &&
                    optionPreserveBatch.toString().toLowerCase(Locale.ENGLISH).equals("true")){
                return true;
            } else {
                SyncLogger.getInstance().logWarning(logTag, "Empty or invalid value sent for preserveBatchContext option. Falling back to default value as false");
            }
        }
        return false;
    }
    
    /**
     * This code will validate the batch size provided
     * @param options Hashtable of sync options
     *
     */
    private static void validateBatchSize(Map<String, Object> options) throws OfflineObjectsException {

        // Within this class only applyDownloadOnlyPolicy calls this method, after
        // validateSyncConfigPolicy has already read from options, so the map arrives non-null
        // there.
        if (options == null) {
            options = new HashMap<String,Object>(0);
        }

        // The older "BatchSize" key is moved to downloadBatchSize and removed, overwriting any
        // downloadBatchSize already present; {"BatchSize": "250"} ends as {"downloadBatchSize":
        // 250}.
        if (options.containsKey("BatchSize")) {
            options.put("downloadBatchSize", options.get("BatchSize"));
            options.remove("BatchSize");
        }

        if (options.containsKey("downloadBatchSize")) {
            Object optionValue = options.get("downloadBatchSize");
            if(optionValue==null || String.valueOf(optionValue).isEmpty()){
                SyncLogger.getInstance().logInfo(logTag + " : validateBatchSize", "Batch size sent is either null/empty.");
                resetDownloadBatchSize(options);
                return;
            }

            // The value is normalised to an Integer. A Double is truncated (1000.9 becomes 1000),
            // a String is parsed as a double and then truncated ("250.7" becomes 250), and an
            // Integer is kept. Other types such as Long, unparseable text, null or empty text are
            // reset to 500.
            Integer iValue = 0;
            if (optionValue instanceof Double) {
                SyncLogger.getInstance().logInfo(logTag + " : validateBatchSize", "Batch size given is a real number " + optionValue);
                iValue = ((Double) optionValue).intValue();
            } else if (optionValue instanceof String) {
                try {
                    SyncLogger.getInstance().logInfo(logTag + " : validateBatchSize", "Batch size given is a string value " + optionValue);
                    iValue = (int) Double.parseDouble((String) optionValue);
                } catch (NumberFormatException nfe) {
                    SyncLogger.getInstance().logWarning(logTag + " : validateBatchSize", "Batch size sent is not of type Integer.");
                    resetDownloadBatchSize(options);
                    return;
                }
            } else if (optionValue instanceof Integer) {
                iValue = (Integer) optionValue;
            } else {
                SyncLogger.getInstance().logWarning(logTag + " : validateBatchSize", "Batch size sent is not of type Integer.");
                resetDownloadBatchSize(options);
                return;
            }

            // Zero passes this test and is stored, while a negative result such as -5 falls
            // through to the reset below and becomes 500.
            if(iValue >= 0) { //Valid BatchSize
                options.put("downloadBatchSize", iValue);
                return;
            }
            SyncLogger.getInstance().logInfo(logTag + " : validateBatchSize", "Batch size should be a positive number.");
        } else {
            // When the key is missing, the method continues to the reset at the end, which writes
            // the default 500.
            SyncLogger.getInstance().logInfo(logTag + " : validateBatchSize", "Batch size is set to default: 500");
        }

        resetDownloadBatchSize(options);
    }

    /**
     * This function is to Validate Sync Configuration Policy passed as Part of SyncOptions 
     *
     * @param options sync options provided.
     * @throws OfflineObjectsException
     */
    public static void validateSyncConfigPolicy(Map<String,Object> options) throws OfflineObjectsException{
        // Picks the batch-size checks by syncType. A missing key or exactly "fullSync"
        // (case-sensitive) runs the upload check, then the download check. "downloadOnly" or
        // "uploadOnly", in any case, runs just one. A key present with null throws 2477, as does
        // any other value, including "FULLSYNC". options must be non-null, and the checks rewrite
        // batch sizes in it.
        SyncLogger.getInstance().logTrace(logTag + " : validateSyncConfigPolicy", "Start");
        // Case 1. If syncType is not provided in options
        // OR syncType is provided with the value as "fullSync"
        // Default is fullSync.
        if (!options.containsKey("syncType")
                || "fullSync".equals(options.get("syncType"))) {
            SyncLogger.getInstance().logInfo(("validateSyncConfigPolicy"), "Enabling upload and Download for current Sync session");
            try{
                applyUploadOnlyPolicy(options);
                applyDownloadOnlyPolicy(options);
            }
            catch (OfflineObjectsException koe) {
                // Only logs; the same exception is rethrown unchanged to the caller.
                SyncLogger.getInstance().logError(("validateSyncConfigPolicy"), "Error occured in validating options");
                throw koe;
            }
        }
        // Case 2. If syncType is provided
        else if(null == options.get("syncType")){
            SyncLogger.getInstance().logError(("validateSyncConfigPolicy"),"Invalid value found for " + "syncType" +" option. It's either empty or null");
            throw new OfflineObjectsException(2477, "OfflineObjectsError", "Invalid value found for " + "syncType" +" option. It's either empty or null");
        }else if(options.get("syncType").toString().equalsIgnoreCase("downloadOnly")){
            SyncLogger.getInstance().logInfo(("validateSyncConfigPolicy"), "syncType is provided as downloadOnly in the options. Enabling Download for current Sync session");
            applyDownloadOnlyPolicy(options);
        }else if(options.get("syncType").toString().equalsIgnoreCase("uploadOnly")){
            SyncLogger.getInstance().logInfo(("validateSyncConfigPolicy"), "syncType is provided as uploadOnly in the options. Enabling Upload for current Sync session");
            applyUploadOnlyPolicy(options);
        }else{
            SyncLogger.getInstance().logError(("validateSyncConfigPolicy"), "syncType provided in the options is Invalid.");
            throw new OfflineObjectsException(2477, "OfflineObjectsError", "SyncType provided is " + options.get("syncType") + " which is invalid");
        }
    }


    /**
     * Applying the download policy means only normalising downloadBatchSize in options.
     */
    private static void applyDownloadOnlyPolicy(Map<String, Object> options) throws OfflineObjectsException {
        validateBatchSize(options);
    }

    /**
     * Applying the upload policy means only normalising uploadBatchSize in options.
     */
    private static void applyUploadOnlyPolicy(Map<String, Object> options) throws OfflineObjectsException {
        validateUploadBatchSize(options);
    }

    /**
     * This code will validate the Upload Batch size provided
     * @param options Hashtable of sync options
     *
     */
    private static void validateUploadBatchSize(Map<String, Object> options) throws OfflineObjectsException {
        
        // Within this class only applyUploadOnlyPolicy calls this method, after
        // validateSyncConfigPolicy has already read from options, so the map arrives non-null
        // there.
        if (options == null) {
            options = new HashMap<String,Object>(0);
        }

        if (options.containsKey("uploadBatchSize")) {
            Object optionValue = options.get("uploadBatchSize");
            if(String.valueOf(optionValue).isEmpty() || optionValue==null){
                    SyncLogger.getInstance().logInfo(logTag + " : validateUploadBatchSize", "Upload Batch size sent is either null/empty.");
                    resetUploadBatchSize(options);
                    return;
            }

            // Same type handling as the download size, but only values above zero are kept; 0,
            // negatives, unsupported types and a missing key all end as 50. An unparseable string
            // or unsupported type is reset in its own branch. Because iValue then stays 0, it is
            // reset again at the end, and the outcome is still 50.
            Integer iValue = 0;
            if (optionValue instanceof Double) {
                SyncLogger.getInstance().logDebug(logTag + " : validateUploadBatchSize", "Upload Batch size given is a real number " + optionValue);
                iValue = ((Double) optionValue).intValue();
            }
            else if(optionValue instanceof String){
                try {
                    SyncLogger.getInstance().logDebug(logTag + " : validateUploadBatchSize", "Upload Batch size given is a string value " + optionValue);
                    iValue = (int)Double.parseDouble((String) optionValue);
                }
                catch (NumberFormatException nfe){
                    SyncLogger.getInstance().logWarning(logTag + " : validateUploadBatchSize", "Upload Batch size sent is not of type Integer.");
                    resetUploadBatchSize(options);
                }
            }
            else if (optionValue instanceof Integer){
                iValue = (Integer) optionValue;
            }
            else{
                SyncLogger.getInstance().logWarning(logTag + " : validateUploadBatchSize", "Upload Batch size sent is not of type Integer.");
                resetUploadBatchSize(options);
            }

            // For example, Double 75.6 is stored as 75, while the string "0" parses to 0, fails
            // this test and is reset to 50.
            if(iValue > 0){
                options.put("uploadBatchSize", iValue);
                return;
            } else {
                SyncLogger.getInstance().logInfo(logTag + " : validateUploadBatchSize", "Upload Batch size should be a positive number other than Zero.");
            }
        }
             
        resetUploadBatchSize(options);
    }

}
