/*
 * Static helpers shared by the sync layer: mapping deferred change types to plain ones, naming
 * companion tables, validating primary keys and read-only SQL, and comparing or converting
 * attribute values. They also build the ordered column/value/dataType condition lists that the
 * statement builders take. convertToOrderedKeyValuePairs tags each value with a type taken from
 * object metadata, a fixed table of system columns, or a blob-id naming rule. It converts booleans
 * and doubles so they bind to their column types. Validation helpers log through SyncLogger and
 * throw OfflineObjectsException with fixed error codes. The only shared state is the constant
 * patterns and the system-column type table filled once at class load.
 */
package sync.kony.com.syncv2library.network;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectService;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.metadata.OperationMetadata;
import sync.kony.com.syncv2library.metadata.Operations;
import sync.kony.com.syncv2library.constants.RequestVerb;

public class SyncUtils {

    private static final String TAG = "sync.kony.com.syncv2library.a.t.b";
    /**
     * Matches one or more [ or ] characters at the very start of a string; the trailing pattern
     * below does the same at the end.
     */
    private static final Pattern LEADING_BRACKETS_PATTERN = Pattern.compile("^(\\[|])+");
    private static final Pattern TRAILING_BRACKETS_PATTERN = Pattern.compile("(\\[|])+$");

    /**
     * Binding types for bookkeeping columns that are not in object metadata, consulted by
     * convertToOrderedKeyValuePairs after the metadata lookup.
     */
    private static final HashMap<String, ObjectAttributeDataType> DATA_TYPE_BY_SYSTEM_COLUMN = new HashMap<>(4);
    static {
        DATA_TYPE_BY_SYSTEM_COLUMN.put("konysyncchangetype",ObjectAttributeDataType.INTEGER);
        DATA_TYPE_BY_SYSTEM_COLUMN.put("uploadsessionno",ObjectAttributeDataType.INTEGER);
        DATA_TYPE_BY_SYSTEM_COLUMN.put("replaysequencenumber",ObjectAttributeDataType.INTEGER);
        DATA_TYPE_BY_SYSTEM_COLUMN.put("konysynchashsum",ObjectAttributeDataType.TEXT);
    }

    /**
     * Both dontTrackIntermediateUpdates and deferredupdate collapse to update, and the deferred
     * create and delete map to create and delete; any other value, including the plain types, is
     * returned unchanged.
     */
    public static int resolveChangeType(int dmlType) throws OfflineObjectsException {
        int resolvedType = dmlType;
        switch (ActionType.fromValue(dmlType)) {
            case dontTrackIntermediateUpdates:
            case deferredupdate:
                resolvedType = ActionType.update.getValue();
                break;
            case deferredcreate:
                resolvedType = ActionType.create.getValue();
                break;
            case deferreddelete:
                resolvedType = ActionType.delete.getValue();
                break;
        }
        return resolvedType;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String wrapInBrackets(String str){
        return "["+str+"]";
    }

    /**
     * Main returns the name unchanged; any other type appends "_" and the upper-cased enum name,
     * e.g. Customer with History gives "Customer_HISTORY".
     */
    public static String tableNameForType(String objectName, TableType tableType) {
        if(tableType == TableType.Main){
            return objectName;
        }
        return objectName + "_" + tableType.name().toUpperCase();
    }

    /**
     * Uses the key set's toString, so keys id and name give "[id, name]" in the map's iteration
     * order; null or empty gives "".
     */
    public static String keysToString(Map<String, Object> keyMap) {
        if (keyMap != null && keyMap.size() > 0) {
            return keyMap.keySet().toString();
        } else {
            return "";
        }
    }

    /**
     * Appends each key attribute's value followed by a comma, so the result keeps a trailing
     * comma, e.g. values 7 and A give "7,A,"; a missing value is appended as "null".
     */
    public static String buildColumnList(DataRecord dataRecord){
        Collection<Attribute> attributeCollection = dataRecord.getSdkObject().getMetadata().getKeyDefinition().getAttributes();
        StringBuilder colList = new StringBuilder(500);
        for(Attribute attribute : attributeCollection) {
            colList.append(dataRecord.getValue(attribute.getName()));
            colList.append(',');
        }
        return colList.toString();
    }

    /**
     * Returns the value of the get operation's metadata when it is present and non-blank,
     * otherwise "" (also for null operations).
     */
    public static String getNonBlankAttributeValue(Operations operations){
        if(operations != null){
            OperationMetadata operationMetadata = operations.getOperation(RequestVerb.get);
            if(operationMetadata != null && !SyncUtils.isBlank(operationMetadata.getValue())) {
                return operationMetadata.getValue();
            }
        }
        return "";
    }

    /**
     * internalUserInfo is added only when the exception carries user info; objectname is always
     * the object's table name.
     */
    public static HashMap<String, Object> createErrorInfoForObject(SDKObject sdkObject, OfflineObjectsException e) {
        HashMap<String,Object> infoMap = new HashMap<>(4);
        if(e.getUserInfo() != null){
            infoMap.put("internalUserInfo", e.getUserInfo());
        }
        infoMap.put("objectname", sdkObject.getMetadata().getTableName());
        return infoMap;
    }

    /**
     * Same shape as createErrorInfoForObject but keyed by objectServiceName.
     */
    public static HashMap<String, Object> createErrorInfoForService(SDKObjectService sdkObjectService,
            OfflineObjectsException e) {
        HashMap<String,Object> infoMap = new HashMap<>(4);;
        if(e.getUserInfo() != null){
            infoMap.put("internalUserInfo", e.getUserInfo());
        }
        infoMap.put("objectServiceName", sdkObjectService.getObjectServiceName());
        return infoMap;
    }

    /**
     * Append json array to an array
     * @param jsonArray
     * @param jsonArray2
     * @throws JSONException
     */
    public static JSONArray appendJsonArray(JSONArray jsonArray, JSONArray jsonArray2) throws JSONException {
        // Mutates and returns the first array; if either array is null the first is returned as it
        // is. Each element of the second is read with getJSONObject, so a non-object element
        // throws JSONException after earlier elements were already appended.
        if (jsonArray != null && jsonArray2 != null) {
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject json = jsonArray2.getJSONObject(i);
                jsonArray.put(json);
            }
        }
        return jsonArray;
    }

    /**
     * Relies on the verb's toString matching an ActionType constant name exactly; Enum.valueOf
     * throws IllegalArgumentException when none does.
     */
    public static ActionType parseChangeType(RequestVerb method) {
        return ActionType.valueOf(method.toString());
    }

    /**
     * Debug Logging
     */

    public static void logDebugMessage(String message, String methodName){
        SyncLogger.getInstance().logDebug(methodName, message);
    }

    /**
     * Only error code 2037 counts as non-retryable; a null exception is treated as retryable.
     */
    public static boolean isRetryableError(NetworkException networkException) {

        return (networkException == null || networkException.getErrorCode() != 2037);

    }

    /**
     * String.valueOf turns null into "null", so only a value whose text is "true" in any letter
     * case yields true.
     */
    public static boolean parseBooleanValue(Object value){
        String val = String.valueOf(value);
        return Boolean.parseBoolean(val);
    }

    /**
     * Every key column of the object must be a key in options with a non-null value; the first one
     * missing raises 2305. The method never returns false.
     */
    public static boolean validatePrimaryKeyValuesPresent(Map<String, Object> options, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        List<String> primaryKeys = objectMetadata.getKeyDefinition().getColumnNames();

        for (String key : primaryKeys) {
            if (!options.containsKey(key) || options.get(key) == null) {
                String errorInfo = "primary key value is null or not present for key " + key + " in options";

                SyncLogger.getInstance().logError(TAG + " : arePrimaryKeyAttributeValuesPresent", errorInfo);

                throw new OfflineObjectsException(2305, "OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", errorInfo));
            }
        }

        return true;
    }

    /**
     * False for a null record, an attribute not in metadata, or any type other than BOOLEAN.
     */
    public static boolean isBooleanAttribute(DataRecord dataRecord, String attributeName){

        if(dataRecord != null) {
            ObjectMetadata objectMetadata = dataRecord.getSdkObject().getMetadata();

            Attribute attribute = objectMetadata.getAttributes().get(attributeName);
            if (attribute != null && attribute.getDataType().equals(ObjectAttributeDataType.BOOLEAN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * NUMERIC values compare as doubles, so "1" equals 1.0. BOOLEAN compares parsed text, so
     * anything other than "true" counts as false. TEXT and DATE compare the strings exactly. Any
     * other data type returns false even for equal values.
     */
    public static boolean valuesEqual(Attribute currAttr, Object currentValue, Object backEndValue)
            throws OfflineObjectsException {
        ObjectAttributeDataType currentDataType = currAttr.getDataType();

        switch (currentDataType) {
            case NUMERIC: {
                if(Double.parseDouble(backEndValue.toString()) !=  Double.parseDouble(currentValue.toString())){
                    return false;
                }
                break;
            }
            case BOOLEAN:{
                if (Boolean.parseBoolean(backEndValue.toString()) !=  Boolean.parseBoolean(currentValue.toString())) {
                    return false;
                }
                break;
            }
            case TEXT:
            case DATE:
            {
                if (!((String) currentValue).equals((String) backEndValue)) {
                    return false;
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns a non-negative integer from the value
     * @param value integer value
     * @return non-negative integer value
     * @throws NumberFormatException if the value is null, cannot be converted to an integer OR the value is negative
     */
    public static int toPositiveInteger(Object value) throws NumberFormatException {
        int val = 0;
        if (value != null) {
            // Numbers are truncated by intValue, so 3.9 gives 3; other values go through
            // Integer.parseInt, so "12" gives 12 and "1.5" throws NumberFormatException. Zero is
            // accepted.
            if(value instanceof Number) {
                val = ((Number)value).intValue();
            } else {
                val = Integer.parseInt(value.toString());
            }
        }
        if(value == null || val < 0) {
            String valueString = "value of " + (value == null ? "null" : value.toString()) + " could not be converted to Positive Integer";
            // throw exception
            throw new NumberFormatException(valueString);
        } else {
            return val;
        }
    }

    /**
     * Day, month and year separated by colons, then 24-hour time, in the default time zone; a new
     * formatter is made per call.
     */
    public static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Doubles each single quote for embedding in a SQL literal; the value must not be null, which
     * buildDeleteDeltaContextSql checks before calling.
     */
    public static String escapeSingleQuotes(String value){
        return value.replace("'","''");
    }

    /**
     * generate key-value, type pairs schema for kystore
     * @param keyValuePairs
     * @param objectMetadata
     * @return list of single entry maps with their data types, or null if keyValuePairs is null or empty
     */
    public static ArrayList<LinkedHashMap<String,Object>> convertToOrderedKeyValuePairs(
            Map<String, Object> keyValuePairs, ObjectMetadata objectMetadata){
        // Each entry becomes its own two-entry LinkedHashMap, column first and then "dataType", in
        // the input map's iteration order. For example {isActive=true} on a BOOLEAN attribute
        // gives [{isActive=1, dataType=BOOLEAN}]. An empty or null input returns null, not an
        // empty list.
        SyncLogger.getInstance().logTrace(TAG + " : convertToOrderedKeyValuePairs", "Start");
        ArrayList<LinkedHashMap<String,Object>> orderedKeyValuePairs = null;
        if(keyValuePairs != null && keyValuePairs.size() > 0) {
            orderedKeyValuePairs = new ArrayList<LinkedHashMap<String,Object>>(32);
            for (Map.Entry<String, Object> entry : keyValuePairs.entrySet()) {
                // NULL stays the type for null values and for keys found in none of the three
                // lookups below.
                ObjectAttributeDataType currentDataType = ObjectAttributeDataType.NULL;
                Object currentValue = entry.getValue();
                if (currentValue != null) {
                    if (objectMetadata.getAttributes().containsKey(entry.getKey())) {
                        Attribute currentAttribute = objectMetadata.getAttributes().get(entry.getKey());
                        currentDataType = currentAttribute.getDataType();

                        if (currentDataType == ObjectAttributeDataType.BOOLEAN && currentValue instanceof Boolean) {
                            // if attribute is boolean datatype and current value is also
                            // boolean we need to save it to db as its int value to avoid
                            // data type mismatch error
                            currentValue = currentValue.equals(true) ? 1 : 0;
                        } else if (currentDataType == ObjectAttributeDataType.INTEGER && currentValue instanceof Double) {
                            // a whole number parsed from a JSON response arrives as a double;
                            // an integer column binds it in its integer form
                            currentValue = ((Double) currentValue).longValue();
                        }
                    } else if (DATA_TYPE_BY_SYSTEM_COLUMN.containsKey(entry.getKey())) {
                        // System columns are checked only after object metadata, so a metadata
                        // attribute of the same name takes precedence.
                        currentDataType = DATA_TYPE_BY_SYSTEM_COLUMN.get(entry.getKey());
                    } else if (entry.getKey().contains("konyBlobId_")) {
                        // Keys containing the blob-id marker are bound as TEXT.
                        currentDataType = ObjectAttributeDataType.TEXT;
                    }
                }

                LinkedHashMap<String,Object> nmap = new LinkedHashMap<String, Object>(2);
                nmap.put(entry.getKey(),currentValue);
                nmap.put("dataType",currentDataType);
                orderedKeyValuePairs.add(nmap);
            }
        }

        return orderedKeyValuePairs;
    }

    /**
     * True for null, "" and strings that trim to empty, such as "  "; false otherwise.
     */
    public static boolean isBlank(String value){
        boolean returnValue = true;
        if(value != null && value.trim().length() != 0){
            returnValue = false;
        }
        return returnValue;
    }

    public static boolean isEmptyMap(Map<String, Object> map){
        return (map == null || map.isEmpty());
    }

    public static JSONObject toJsonObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    /**
     * Validate supplied primary key values match up object metadata
     * @param primaryKeys
     * @param objectMetadata
     * @return true when the primary keys are valid
     * @throws OfflineObjectsException
     */
    public static boolean validatePrimaryKeys(Map<String, Object> primaryKeys, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        // An empty map passes without checks. Otherwise every key column must first have a
        // non-null value, so a partial key set fails with 2305. Every supplied name must also be a
        // key column, else 2304. Runtime failures during the presence check become 2330.
        SyncLogger.getInstance().logDebug(TAG + " : validatePrimaryKeys", "Validating primary keys " + primaryKeys);
        if(primaryKeys.size() > 0) {
            try {
                validatePrimaryKeyValuesPresent(primaryKeys, objectMetadata);
            } catch (OfflineObjectsException e) {
                SyncLogger.getInstance().logError(TAG + " : validatePrimaryKeys", e.getMessage());
                throw e;
            } catch (RuntimeException e) {
                SyncLogger.getInstance().logError(TAG + " : validatePrimaryKeys", e.getMessage());
                throw new OfflineObjectsException(2330, "OfflineObjectsError", String.format("%s: %s", "Setup failed with an error", e.getMessage()), e);
            }

            List<String> objectPrimaryKeyNames = objectMetadata.getKeyDefinition().getColumnNames();

            for (String primaryKeyName : primaryKeys.keySet()) {
                if (!objectPrimaryKeyNames.contains(primaryKeyName)) {
                    String errorInfo = "primary key with name " + primaryKeyName + " is not a valid primary key";

                    SyncLogger.getInstance().logError(TAG + " : validatePrimaryKeys", errorInfo);

                    throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorInfo));
                }
            }
        }

        return true;
    }

    /**
     * Returns the last replay sequence number reported by the named object service's helper.
     */
    public static int getObjectAttributeCount(String objectName) throws OfflineObjectsException {
        SDKObjectService objectService = SDKObjectService.getInstance(objectName);
        return objectService.getHelper().lastReplaySequenceNumber();
    }

    /**
     * Strips runs of brackets only at the ends, so "[[Customer]]" gives "Customer" and "[a]b]"
     * gives "a]b"; null and "" are returned unchanged.
     */
    public static String formatTableName(String value){
        if(value != null  && value.length()>0){
            // strip [ or ] at the start and at the end of the string
            value = LEADING_BRACKETS_PATTERN.matcher(value).replaceAll("");
            value = TRAILING_BRACKETS_PATTERN.matcher(value).replaceAll("");
        }
        return value;
    }

    /**
     * Returns true or throws 2315: blank input fails outright; otherwise the query is rejected if
     * any listed keyword appears as a whole word, ignoring case and across line breaks.
     */
    public static boolean validateSelectQuery(String sqlQuery) throws OfflineObjectsException {
        if(isBlank(sqlQuery)){
            // raise select query error
            throw new OfflineObjectsException(2315,"OfflineObjectsError",
                    String.format("%s: %s", "Supplied sql query is invalid or contains operations that are not meant for retrieving results. For ex. operations that modify the state of the database are not allowed through this method - INSERT, UPDATE, DROP etc", "sqlQueryString is null,empty string."));
        } else {
            final String PATTERN ="(?is).*?\\b(INSERT|UPDATE|DELETE|ALTER|CREATE|BEGIN|USING|DROP|PRAGMA|VACUUM|ATTACH|DETACH)\\b.*?";
            // Bracketed and double-quoted segments are removed first, so an identifier such as
            // [update] or "delete" does not trigger the keyword check.
            String modifiedSql = new String(sqlQuery).replaceAll("(\\[(.*?)\\]|\"(.*?)\")","");
            Boolean isManipulationStatementExists = Pattern.matches(PATTERN,modifiedSql);
            if(isManipulationStatementExists){
                // raise select query error
                throw new OfflineObjectsException(2315,"OfflineObjectsError",
                        String.format("%s: %s", "Supplied sql query is invalid or contains operations that are not meant for retrieving results. For ex. operations that modify the state of the database are not allowed through this method - INSERT, UPDATE, DROP etc", "sqlQueryString contains keywords that alters the state of the database."));
            }
        }

        return true;
    }

}
