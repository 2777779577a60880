/*
 * Static helpers for the offline-objects sync library. They trim and escape table names, turn
 * record maps into per-column value and data-type pairs, check primary-key maps and read-only SQL
 * text, map record action codes, compare attribute values by declared type, and wrap network
 * errors. The methods hold no shared mutable state: the static data are two compiled regexes and a
 * fixed map of sync meta-column types, filled once in the static initializer. Most methods stand
 * alone. validatePrimaryKeys first runs arePrimaryKeyAttributeValuesPresent and then checks for
 * extra keys.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.KSSyncMetaInfo;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.OperationObject;
import sync.kony.com.syncv2library.Android.ObjectModel.Operations;

public class CommonUtils {

    private static final String TAG = CommonUtils.class.getName();


     /**
      * Each pattern strips a run of one or more '[' or ']' characters at one end of the name; the
      * character class is either bracket, so "[[Orders]" loses both leading brackets.
      */
     private static final Pattern TABLE_REGX_REMOVELEADING_BRACKETS=Pattern.compile("^(\\[|])+");
     private static final Pattern TABLE_REGX_REMOVETRAILING_BRACKETS=Pattern.compile("(\\[|])+$");


     /**
      * Data types of sync meta columns that have no entry in object metadata. Lookups are exact
      * and case-sensitive, so keys must match the column names as spelled here.
      */
     private static final
    HashMap<String,ObjectAttributeDataType>syncMetaInfoDataTypeMap=new HashMap<>(4);

    static {
        syncMetaInfoDataTypeMap.put("konysyncchangetype",ObjectAttributeDataType.INTEGER);
        syncMetaInfoDataTypeMap.put("uploadsessionno",ObjectAttributeDataType.INTEGER);
        syncMetaInfoDataTypeMap.put("replaysequencenumber",ObjectAttributeDataType.INTEGER);
        syncMetaInfoDataTypeMap.put("konysynchashsum",ObjectAttributeDataType.TEXT);
    }


    /**
     * trim() removes whitespace, so a value made only of spaces or tabs also counts as empty.
     */
    public static boolean isNullOrEmptyString(String value ) {
        return (value == null || value.trim().length() == 0);
    }


    public static boolean isNullOrEmptyMap(Map<String,Object> options) {
        return (options == null || options.isEmpty());
    }

    /**
     * Only brackets at the two ends are removed: "[Order]" becomes "Order" and "[a[b]c]" becomes
     * "a[b]c". Null or "" is returned unchanged.
     */
    public static String trimSquareBracketsFromTablename(String tablename) {

        String trimmedTablename=tablename;

        if(trimmedTablename!=null&&trimmedTablename.length()>0) {

            trimmedTablename=TABLE_REGX_REMOVELEADING_BRACKETS.matcher(trimmedTablename).replaceAll("");
            trimmedTablename=TABLE_REGX_REMOVETRAILING_BRACKETS.matcher(trimmedTablename).replaceAll("");

        }
        return trimmedTablename;
    }

    /**
     * Returns false when the record is null or the column has no attribute in the parent object's
     * metadata.
     */
    public static boolean isColumnTypeBoolean(SDKObjectRecord record,String columnName) {

        boolean isBoolType=false;
        if(record!=null) {
            final ObjectAttribute attribute=record.getParentObject().getMetadata().getAttributes().get(columnName);

            if(attribute!=null&&attribute.getDataType().equals(ObjectAttributeDataType.BOOLEAN)) {

                isBoolType = true;
            }
        }
        return isBoolType;
    }

    public static JSONObject getJSONObjectFromJSONString(String jsonString)throws JSONException {
        return new JSONObject(jsonString);
    }



    /**
     * Each map entry becomes its own two-entry LinkedHashMap: the column name with its value
     * first, then "dataType" with the resolved type. The list follows the input map's iteration
     * order. Null or empty input returns null, not an empty list. Example: {"active": true} with
     * active declared BOOLEAN gives [{active=1, dataType=BOOLEAN}].
     */
    public static ArrayList<LinkedHashMap<String,Object>> convertToOrderedKeyValuePairs(Map<String,Object>mapToBeConverted,ObjectMetadata metadata) {

        SyncLogger.getSharedInstance().logTrace(TAG+" : convertToOrderedKeyValuePairs","Start");

        ArrayList<LinkedHashMap<String,Object>>orderedKeyValues=null;

        if(mapToBeConverted!=null&&mapToBeConverted.size()>0) {

            orderedKeyValues=new ArrayList<>(32);
            Iterator<Map.Entry<String,Object>> setIterator=mapToBeConverted.entrySet().iterator();
            Map.Entry<String,Object> mapEntry=null;

            while(setIterator.hasNext()) {

                mapEntry=setIterator.next();

                // Stays NULL for null values and for columns that are neither metadata attributes,
                // sync meta columns nor blob-id columns.
                ObjectAttributeDataType dataType=ObjectAttributeDataType.NULL;
                Object value=mapEntry.getValue();

                if(value!=null) {

                    if(metadata.getAttributes().containsKey(mapEntry.getKey())) {

                        dataType=metadata.getAttributes().get(mapEntry.getKey()).getDataType();

                        // Only a real Boolean is turned into 1 or 0. A String such as "true" is
                        // passed through unchanged.
                        if (dataType == ObjectAttributeDataType.BOOLEAN && value instanceof Boolean) {

                            // Converting to Integer value
                            value = (value.equals(true)) ? 1 : 0;
                        }
                    }
                    else
                    {
                        //Not From Metadata. It's from Synctable Columns.

                        if(syncMetaInfoDataTypeMap.containsKey(mapEntry.getKey())) {

                            dataType=syncMetaInfoDataTypeMap.get(mapEntry.getKey());

                        }
                        else if(mapEntry.getKey().contains("konyBlobId_")) {

                            // A key containing "konyBlobId_" anywhere, not only as a prefix, is
                            // bound as TEXT.
                            dataType=ObjectAttributeDataType.TEXT;
                        }
                    }
                }

                // Insertion order makes the column name the first key, ahead of "dataType", so
                // callers can rely on entry order.
                LinkedHashMap<String,Object> orderedKeyValue=new LinkedHashMap<>(2);

                orderedKeyValue.put(mapEntry.getKey(),value);
                orderedKeyValue.put("dataType",dataType);

                orderedKeyValues.add(orderedKeyValue);
            }
        }
        return orderedKeyValues;
    }

    /**
     * Brackets make SQLite read the value as an identifier even when it is a keyword, e.g. order
     * becomes [order]. A null value yields "[null]".
     */
    public static String escapeSQLiteKeywordsFromString(String value) {
        return "["+value+"]";
    }





    /**
     * An empty map skips every check and returns true. A non-empty map must hold every primary-key
     * name with a non-null value (2305) and no other key (2304). A RuntimeException from the
     * presence check is logged and rethrown as 2330 with the cause kept. The method only ever
     * returns true and signals failure by throwing.
     */
    public static boolean validatePrimaryKeys(Map<String,Object>primaryKeyValueMap, ObjectMetadata metadata)throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logInfo(TAG+" : validatePrimaryKeys","Validating primary keys "+primaryKeyValueMap);

        if(primaryKeyValueMap.size()>0) {
            try {
                arePrimaryKeyAttributeValuesPresent(primaryKeyValueMap, metadata);
            }
            catch(OfflineObjectsException sbe)  {
                SyncLogger.getSharedInstance().logError(TAG+" : validatePrimaryKeys",sbe.getMessage());
                throw sbe;
            }
            catch(RuntimeException e) {

                SyncLogger.getSharedInstance().logError(TAG+" : validatePrimaryKeys",e.getMessage());

                throw new OfflineObjectsException(2330,
                        "OfflineObjectsError",

                        String.format("%s: %s", "Setup failed with an error", e.getMessage()),
                        e);
            }

            // This second pass catches extra keys. With primary key {id}, the map {id:1, name:"x"}
            // fails on name with 2304.
            List<String> primaryKeyAttributes = metadata.getPrimaryKey().getPrimaryKeyNamesList();

            for (String key : primaryKeyValueMap.keySet()) {

                if (!primaryKeyAttributes.contains(key)) {
                    String errorMessage = "primary key with name " + key + " is not a valid primary key";
                    SyncLogger.getSharedInstance().logError(TAG+" : validatePrimaryKeys",errorMessage);
                    throw new OfflineObjectsException(2304,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage));

                }
            }
        }



        return true;
    }


    /**
     * Walks the declared primary-key names and throws 2305 on the first that is absent or mapped
     * to null. Extra keys in the map are not checked here.
     */
    public static boolean arePrimaryKeyAttributeValuesPresent(
            Map<String, Object> primaryKeyValueMap,
            ObjectMetadata metadata) throws OfflineObjectsException {

        PrimaryKey primaryKeyObject = metadata.getPrimaryKey();

        List<String> primaryKeyObjectAttributes = primaryKeyObject.getPrimaryKeyNamesList();

        for (String primaryKey : primaryKeyObjectAttributes) {
            if (!primaryKeyValueMap.containsKey(primaryKey) || (primaryKeyValueMap.get(primaryKey) == null)) {
                String errorMessage = "primary key value is null or not present for key " + primaryKey + " in options";
                SyncLogger.getSharedInstance().logError(TAG+" : arePrimaryKeyAttributeValuesPresent",errorMessage);
                throw new OfflineObjectsException(2305,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Primary key values cannot be null or empty", errorMessage));
            }
        }

        return true;
    }



    /**
     * Returns "" when the operations are null, there is no get operation, or its $expand value is
     * null or only whitespace.
     */
    public static String getDollarExpandValueFromObjectOperations(Operations objectOperations) {


        if(objectOperations!=null) {


           OperationObject getOperationObject=objectOperations.getOperationObjectByType(KSObjectOperationType.get);
            if (getOperationObject != null && !isNullOrEmptyString(getOperationObject.getDollarExpandValue())) {
                return getOperationObject.getDollarExpandValue();
            }
        }
        return "";
    }

    /**
     * Appends into arrayOne itself and returns that same instance. If either array is null,
     * arrayOne comes back unchanged. Every element of arrayTwo must be a JSONObject, or
     * getJSONObject throws JSONException.
     */
    public static JSONArray mergeArrayTwoIntoArrayOne(JSONArray arrayOne,JSONArray arrayTwo)throws JSONException {

        if(arrayOne!=null&&arrayTwo!=null) {

            for(int i=0;i<arrayTwo.length();i++){
                arrayOne.put(arrayTwo.getJSONObject(i));
            }
        }
        return arrayOne;
    }


    public static void printMissingCallbackMsg(String msg, String className) {

        // className is used as the log tag, and the message is logged at info level.
        SyncLogger.getSharedInstance().logInfo(className,msg);
    }

    /**
     * Values follow the primary-key attribute set's iteration order, and each one, the last
     * included, is followed by a comma: id=5, code="A" gives "5,A,". A null value appends the text
     * "null".
     */
    public static String getPrimaryKeyConcatenatedWithCommas(SDKObjectRecord record) {

        final PrimaryKey primaryKey=record.getParentObject().getMetadata().getPrimaryKey();
        final Collection<ObjectAttribute> primaryKeyAttributeSet=primaryKey.getPrimaryKeyAttributeSet();

        StringBuilder commaSeparatedPK= new StringBuilder(500);

        for(ObjectAttribute primaryKeyAttribute:primaryKeyAttributeSet) {
            commaSeparatedPK.append(record.objectForKey(primaryKeyAttribute.getName()));
            commaSeparatedPK.append(',');
        }
        return commaSeparatedPK.toString();
    }

    /**
     * Works only because the two enums share constant names; valueOf throws
     * IllegalArgumentException when no constant matches.
     */
    public static SDKObjectRecordAction getSDKObjectRecordActionFromKSOperationType(KSObjectOperationType operationType) {

        final SDKObjectRecordAction sdkOperationType= SDKObjectRecordAction.valueOf(operationType.toString());

        return sdkOperationType;
    }

    /**
     * Names come in the set's insertion order. A null set yields an empty list.
     */
    public static List<String> getKeyNamesInHashSetOfAttributes(LinkedHashSet<ObjectAttribute> objectAttributes) {


        List<String> keys=new ArrayList<>(32);

        if(objectAttributes!=null) {

            final  Object[] objects=objectAttributes.toArray();

            for(Object object:objects) {

                keys.add(((ObjectAttribute)object).getName());
            }
        }
        return keys;
    }

    /**
     * Returns the key set's toString, e.g. "[id, name]" for standard maps, or "" for a null or
     * empty map.
     */
    public static String getKeyNamesFromKeyValueMap(Map<String,Object> keyValueMap ) {

            if(keyValueMap!=null&& keyValueMap.size()>0) {
                return keyValueMap.keySet().toString();
            }
            return "";
    }


    /**
     * Only error code 2037 marks the response as not valid. A null exception or any other code
     * counts as valid.
     */
    public static boolean isValidResponseReceived(NetworkException e) {

        boolean isValidResponse=true;

        if(e!=null) {

            if (e.getErrorCode() == 2037) {

                isValidResponse = false;
            }

        }
        return isValidResponse;
    }

    /**
     * Numbers are truncated by intValue (3.9 gives 3). Other values are parsed from toString, so
     * "12" gives 12 and "1.5" throws from parseInt. Zero is accepted. Null throws with the message
     * "null", and -1 throws "-1 could not be converted to Positive Integer".
     */
    public static int convertObjectToPositiveInteger(Object value) throws NumberFormatException {

         int number=0;

        if(value!=null) {

            if(value instanceof Number) {
                number=((Number)value).intValue();
            }
            else {
                number=Integer.parseInt(value.toString());
            }
        }

        if(value==null||number<0) {

            throw new NumberFormatException(value==null?"null":value.toString()+" could not be converted to Positive Integer");
        }

        return number;
    }

    /**
     * Only the text "true", in any case, gives true. Null becomes "null" and gives false, and the
     * number 1 also gives false.
     */
    public static boolean convertObjectToBoolean(Object value) {

        return Boolean.parseBoolean(String.valueOf(value));
    }


    public static String getCurrentTimeStampAsString() {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        // Output is day:month:year with 24-hour time in the default time zone.
        DateFormat sdf= new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
        return sdf.format(new Date());
    }

    public static OfflineObjectsException convertToOfflineObjectException(NetworkException networkException) {

        // Copies the error code, domain and message only; the network exception is not attached as
        // a cause.
        return   new OfflineObjectsException(networkException.getErrorCode(),
                networkException.getDomain(),
                networkException.getMessage());
    }


    /**
     * Deferred actions and dontTrackIntermediateUpdates collapse to their base create, update or
     * delete code, e.g. deferredcreate maps to create.getActionCode(). Every other code comes back
     * unchanged.
     */
    public static int getBaseORMActionFromRecordActionCode(int recordActionType)throws OfflineObjectsException {

        int toBeUpdatedActionType;

        switch (SDKObjectRecordAction.getActionType(recordActionType)) {


            case dontTrackIntermediateUpdates:
            case deferredupdate:


                toBeUpdatedActionType=SDKObjectRecordAction.update.getActionCode();
                break;


            case deferredcreate:

                toBeUpdatedActionType=SDKObjectRecordAction.create.getActionCode();
                break;

            case deferreddelete:

                toBeUpdatedActionType=SDKObjectRecordAction.delete.getActionCode();
                break;

            default:
                toBeUpdatedActionType=recordActionType;
        }

        return toBeUpdatedActionType;


    }


    /**
     * The Main type keeps the name as is. Any other type appends an underscore and the upper-cased
     * enum constant name.
     */
    public static String getSQLTableName(String fullyQualifiedName,TableType tableType) {


        if(tableType==TableType.Main) {
            return fullyQualifiedName;
        }

           return fullyQualifiedName+"_"+tableType.name().toUpperCase();


    }


    /**
     * Finds the registered object service by name, casts it to KSSDKObjectService, and reads the
     * last replay sequence number from its sync meta info.
     */
    public static int getLastReplaySequenceNumberOfObjectService(String objectServiceName)throws OfflineObjectsException {

            KSSDKObjectService objectService= (KSSDKObjectService) KSSDKObjectService.getInstanceByName(objectServiceName);

           final KSSyncMetaInfo syncMetaInfo=objectService.getMetaInfo();

            return syncMetaInfo.getLastReplaySequenceNumber();

    }

    public static String escapedValueFor(String value) {

        // Doubles each single quote so the value can sit inside an SQL string literal: "O'Neil"
        // becomes "O''Neil".
        return value.replace("'", "''");
    }

    public static String generateUniqueUUIDString() {

        // Gives a random 36-character UUID string in the standard hyphenated form.
        return UUID.randomUUID().toString();
    }


    /**
     * Returns true or throws 2315. Null, empty or blank text is rejected first, then any query
     * that still holds a state-changing keyword once quoted identifiers are removed.
     */
    public static boolean validateSQLQueryString(String query) throws OfflineObjectsException {

        if(isNullOrEmptyString(query)) {

            String errorMessage = "sqlQueryString is null,empty string.";

            throw new OfflineObjectsException(2315,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Supplied sql query is invalid or contains operations that are not meant for retrieving results. For ex. operations that modify the state of the database are not allowed through this method - INSERT, UPDATE, DROP etc",
                            errorMessage));
        }

        String queryCopy = new String(query);

        // Strip bracketed and double-quoted identifiers before checking for state-changing keywords
        String pattern = "(\\[(.*?)\\]|\"(.*?)\")";
        // The non-greedy groups remove each [..] or "..." pair on its own, so a column written
        // [Update] or "Create" is not flagged. "SELECT [a], [b]" becomes "SELECT , ".
        queryCopy = queryCopy.replaceAll(pattern, "");

        // (?is) makes the match case-insensitive and lets '.' cross newlines, so a keyword on any
        // line and in any case is found. The \b boundaries keep names like updated_at from
        // matching UPDATE. Pattern.matches needs the whole string, hence the .*? on both sides.
        Boolean matches = Pattern.matches("(?is).*?\\b(INSERT|UPDATE|DELETE|ALTER|CREATE|BEGIN|USING|DROP|PRAGMA|VACUUM|ATTACH|DETACH)\\b.*?", queryCopy);

        if (matches)  {

            String errorMessage = "sqlQueryString contains keywords that alters the state of the database.";
            throw new OfflineObjectsException(2315,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Supplied sql query is invalid or contains operations that are not meant for retrieving results. For ex. operations that modify the state of the database are not allowed through this method - INSERT, UPDATE, DROP etc",
                            errorMessage));
        }

        return true;
    }

    /**
     * The map holds the object's fully qualified name under "objectname", and, when the exception
     * has its own userInfo, nests that under "internalUserInfo".
     */
    public static HashMap<String,Object> getUserInfo(SDKObject sdkObject ,OfflineObjectsException exception) {

        HashMap<String,Object> userInfo=new HashMap<>(4);

        if(exception.getUserInfo()!=null) {
            userInfo.put("internalUserInfo", exception.getUserInfo());
        }

        userInfo.put("objectname",sdkObject.getMetadata().getFullyQualifiedName());

        return userInfo;
    }


    /**
     * Same layout as the SDKObject overload, but keyed "objectServiceName" with the service name.
     */
    public static HashMap<String,Object> getUserInfo(KSSDKObjectService sdkObjectService ,OfflineObjectsException exception) {

        HashMap<String,Object> userInfo=new HashMap<>(4);

        if(exception.getUserInfo()!=null) {
            userInfo.put("internalUserInfo", exception.getUserInfo());
        }

        userInfo.put("objectServiceName",sdkObjectService.getName());

        return userInfo;
    }

    /**
     * Compares by the attribute's declared type, and both values must be non-null. NUMERIC parses
     * both as double, so "1" equals 1.0. BOOLEAN parses both as text, so anything but "true"
     * counts as false. TEXT and DATE cast both to String, so a non-String value throws
     * ClassCastException. Any other type returns false.
     */
    public static boolean compareValues(ObjectAttribute objectAttribute,
                                              Object dataRecordValue,
                                              Object dbRecordValue) throws OfflineObjectsException {
        boolean areEqual=false;

        double dbPKValue;
        double dataPKValue;
        boolean dbPKvalue;
        boolean dataPKValue1;
        String dataPKValue2;
        String dbPKValue1;

        ObjectAttributeDataType dataType=objectAttribute.getDataType();

        switch (dataType) {

            case NUMERIC:
                 dbPKValue=Double.parseDouble(dbRecordValue.toString());
                 dataPKValue=Double.parseDouble(dataRecordValue.toString());
                // Exact double equality: values parsed from "0.1" and 0.1 match, but values that
                // differ only in rounding do not.
                if(dbPKValue==dataPKValue) {

                    areEqual = true;
                }
                break;

            case BOOLEAN:
                 dbPKvalue=Boolean.parseBoolean(dbRecordValue.toString());
                 dataPKValue1=Boolean.parseBoolean(dataRecordValue.toString());
                if(dbPKvalue==dataPKValue1) {

                    areEqual = true;
                }
                break;


            case TEXT:
            case DATE:
                 dataPKValue2=(String)dataRecordValue;
                 dbPKValue1=(String)dbRecordValue;
                if(dataPKValue2.equals(dbPKValue1)) {

                    areEqual = true;
                }
                break;

            default:
                break;
        }

        return areEqual;
    }


}
