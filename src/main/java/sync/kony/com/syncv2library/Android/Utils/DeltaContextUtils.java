/*
 * Stores, reads, serializes and deletes per-object delta context rows in the
 * konysyncOBJECTDELTACONTEXT table. On the read side, a select built by SQLQueryCreator is run
 * through KSSyncDatabaseHelper, and getJSONStringFromDeltaContextSet nests rows keyed "objectname"
 * and "deltacontext" into {"delta_context":{"objs":{name:{"delta":value}}}}. On the write side,
 * parseResponseContextIntoListForObjects turns a response SyncContext into maps holding a delta or
 * batch context, in the shape setDeltaContextsForObjectNames takes for its insert-or-update
 * statements. Runtime failures in the read and write paths are logged and rethrown as
 * OfflineObjectsException with code 2460, while OfflineObjectsException passes through unchanged.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DeltaContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;

public class DeltaContextUtils {
private static final String TAG = DeltaContextUtils.class.getName();

    /*
		Description : Utility method to fetch delta context from DB for a given List of Object name(s) and filters, returns the result as a list of dictionaries
		Parameters : List of Objectname(s) and filters
		Return : List of Dictionary contains key as objectname and delta context value as the value, or null if none found
     */
    public static List<HashMap<String,Object>> getDeltaContextForGivenObjectNamesAndFilters(List<HashMap<String,String>> listOfObjectNamesAndFilters) throws OfflineObjectsException{
        try {
            // The creator may return null, in which case no query runs and the method returns
            // null.
            KNYPreparedStatement preparedStatement = SQLQueryCreator.getDeltaContextReadPreparedStatementForObjects(listOfObjectNamesAndFilters);

            List<HashMap<String, Object>> deltaContext = null;

            if(preparedStatement != null) {
                deltaContext  = KSSyncDatabaseHelper.executeSelectPreparedStatement(preparedStatement);

                // An empty result is turned into null, so callers test for one "nothing found"
                // value: null.
                if(deltaContext.size() > 0) {
                    SyncLogger.getSharedInstance().logDebug("deltacontext for given name = ", deltaContext.toString());
                } else {
                    deltaContext = null;
                    SyncLogger.getSharedInstance().logWarning(TAG, "No delta context found for the object " + printListOfNames(listOfObjectNamesAndFilters));
                }
            }
            return deltaContext;
        }  catch(OfflineObjectsException sbe){
            SyncLogger.getSharedInstance().logError("DeltaContextUtils : getDeltaContextForObjectNames", "Error in fetching deltaContext.");
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError("DeltaContextUtils : getDeltaContextForObjectNames", "Error in fetching deltaContext.");
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching deltaContext." + e.getMessage()), e);
        }
    }

    /**
     * Joins each entry's "objectname" with ", ", e.g. [{objectname:A},{objectname:B}] gives "A,
     * B"; a null or empty list gives "", and an entry without the key contributes "null".
     */
    private static String printListOfNames(List<HashMap<String,String>> names) {
        StringBuffer nameofObjects = new StringBuffer("");
        if(names!=null && !names.isEmpty()){
            Iterator<HashMap<String,String>> iterator = names.iterator();
            while(iterator.hasNext()){
                nameofObjects.append(iterator.next().get("objectname"));
                if(iterator.hasNext()){
                    nameofObjects.append(", ");
                }
            }
        }
        return String.valueOf(nameofObjects);
    }

    /*
	Description : Utility method to create delta context in JSON format from input list of dictionaries
	Parameters : List of dictionaries containing objectname and delta context
	Return : delta context in JSON format
     */
    public static String getJSONStringFromDeltaContextSet(List<HashMap<String,Object>> deltaContexts){
        // Null or empty input returns null rather than an empty JSON object, so callers must
        // handle null.
        String JSONString = null;
        if(deltaContexts != null && deltaContexts.size() > 0) {
            Map<String, Map<String, String>> objsDictionary = new HashMap<>(32);
            for(int i =0; i < deltaContexts.size() ; i++) {
                Map<String, String> deltaContextDictionary = new HashMap<>(2);
                // The cast requires a String value; a missing "deltacontext" puts a null delta
                // into the map.
                deltaContextDictionary.put("delta", (String)deltaContexts.get(i).get("deltacontext"));
                // String.valueOf turns a missing name into the key "null", and a repeated name
                // overwrites the earlier row in this map.
                String objectName = String.valueOf(deltaContexts.get(i).get("objectname"));
                objsDictionary.put(objectName, deltaContextDictionary);
            }
            Map<String, Map<String, Map<String, String>>> objectLevelDictionary = new HashMap<>(2);
            objectLevelDictionary.put("objs", objsDictionary);
            Map<String, Map<String, Map<String, Map<String, String>>>> deltaContextDictionary = new HashMap<>(2);
            deltaContextDictionary.put("delta_context", objectLevelDictionary);

            // HTML escaping is off so characters such as <, > and & in delta tokens are written
            // literally; e.g. [{objectname:"Acct", deltacontext:"123"}] becomes
            // {"delta_context":{"objs":{"Acct":{"delta":"123"}}}}.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            JSONString = gson.toJson(deltaContextDictionary);
        }
        return JSONString;
    }

    /**
		Description : Method to insert OR update delta context in Database for given object names
		Parameters : List of dictionary of objectname (key) and delta context (value)
     */
    public static void setDeltaContextsForObjectNames(List<Map<String, Object>> deltaContexts) throws OfflineObjectsException {
        try {
            // Statements for every entry are built before any is executed, so an exception while
            // building means nothing is run.
            ArrayList<KNYPreparedStatement> preparedStatementsList = SQLQueryCreator.getDeltaContextInsertOrUpdateStatementForObjects(deltaContexts);
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatementsList);
        } catch(OfflineObjectsException sbe){
            SyncLogger.getSharedInstance().logError(TAG + " : " + "setDeltaContextsForObjectNames", "Error in updating delta context.");
            throw sbe;
        } catch(RuntimeException re) {
            SyncLogger.getSharedInstance().logError(TAG + " : " + "setDeltaContextsForObjectNames", "Error in updating delta context." + re.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", re.getMessage()), re);
        }
        // Reached only on success, because both catch blocks rethrow.
        SyncLogger.getSharedInstance().logDebug(TAG + " : " + "setDeltaContextsForObjectNames", "Delta context updated successfully");
    }
    /**
     * Description : Parse the delta context from the response into a map dictionary
     * @param syncContext delta context from the response
     * */
    public static HashMap<String, String> parseDeltaContextIntoMap(SyncContext syncContext){
        // Only objects with a non-null delta are kept; syncContext, its objs map and each entry's
        // value must be non-null, since none is checked here.
        HashMap<String, String> deltaContextDictionary = new HashMap<>(32);
        Map<String, DeltaContext> deltaDataMapOfObjects = syncContext.getObjs();
        for(Map.Entry<String, DeltaContext> stringDeltaContextEntry : deltaDataMapOfObjects.entrySet()) {
            String delta = stringDeltaContextEntry.getValue().getDelta();
            if(delta != null) {
                deltaContextDictionary.put(stringDeltaContextEntry.getKey(), delta);
            }
        }
        return deltaContextDictionary ;
    }

    /**
     * Description : Parse the delta context/ batch context from the response into a list of map dictionaries
     * @param syncContext delta context from the response
     * */
    public static List<Map<String,Object>> parseResponseContextIntoListForObjects(SyncContext syncContext){

        // A null syncContext yields null, while a context with no objects yields an empty list, so
        // callers can tell the two apart.
        List<Map<String,Object>> deltaContextDictionaryList = null;
        if(syncContext != null){
            deltaContextDictionaryList = new ArrayList<>(32);
            Map<String, DeltaContext> objsMap = syncContext.getObjs();
            if(objsMap !=null && !objsMap.isEmpty()) {
                for (Map.Entry<String, DeltaContext> stringDeltaContextEntry : objsMap.entrySet()) {
                    DeltaContext objDeltaContext = stringDeltaContextEntry.getValue();
                    // A delta takes precedence: the batch context is stored only when the delta is
                    // null and the context's batch flag is set, and entries with neither are
                    // skipped.
                    if(objDeltaContext.getDelta() != null) {
                        Map<String, Object> deltaContextDictionary = new HashMap<>(4);
                        deltaContextDictionary.put("objectname", stringDeltaContextEntry.getKey());
                        deltaContextDictionary.put("deltacontext", objDeltaContext.getDelta());
                        deltaContextDictionaryList.add(deltaContextDictionary);
                    } else if (syncContext.getBatchContextFlag() && objDeltaContext.getBatchContext() != null){
                        Map<String, Object> deltaContextDictionary = new HashMap<>(4);
                        Gson gson = new Gson();
                        // The batch context is kept as a JSON string under "batchcontext" instead
                        // of "deltacontext", so one list can mix both kinds of entry.
                        String batchContextJsonString = gson.toJson(objDeltaContext.getBatchContext()).toString();
                        deltaContextDictionary.put("objectname", stringDeltaContextEntry.getKey());
                        deltaContextDictionary.put("batchcontext", batchContextJsonString);
                        deltaContextDictionaryList.add(deltaContextDictionary);
                    }
                }
            } else {
                SyncLogger.getSharedInstance().logWarning(TAG, "Objects are not available in the delta context");
            }
        }else {
            SyncLogger.getSharedInstance().logWarning(TAG, "Delta context is not available");
        }
        return deltaContextDictionaryList;
    }

    /**
     * Description : Form a query to delete delta context of an object
     * @param objectName name of the object whose the delta context needs to be deleted
     * */
    public static String queryToDeleteARowByObjectName(String objectName) {
        // Single quotes are doubled so the name cannot break out of the SQL literal
        String escapedObjectName = objectName == null ? null : objectName.replace("'", "''");
        // With the quotes doubled, O'Brien becomes 'O''Brien'; a null name produces the literal
        // text 'null' in the query.
        String deleteQuery =
                "DELETE FROM [konysyncOBJECTDELTACONTEXT] where objectname = '" + escapedObjectName + "'";
        return deleteQuery;
    }

    /**
     * Builds a parameterized DELETE on the delta context table with one where condition binding
     * objectname as TEXT, instead of concatenating the name into SQL. A null or empty name is
     * rejected with code 2400, and builder failures keep their code, domain and message.
     */
    public static KNYPreparedStatement preparedStatementToDeleteARowByObjectName(final String objectName) throws OfflineObjectsException {
        try {
            if(CommonUtils.isNullOrEmptyString(objectName)){
                throw new OfflineObjectsException(2400,
                        "OfflineObjectsError", "Cannot create Offline Object with name as null or empty string");
            }
            String tableName = "konysyncOBJECTDELTACONTEXT";
            KNYBasePreparedStatementBuilder deleteBuilder =
                    KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);

            // Each condition map holds the column-to-value entry followed by a "dataType" entry,
            // the same layout MarkForUploadUtils passes to the builder; LinkedHashMap keeps that
            // insertion order.
            List<LinkedHashMap<String, Object>> whereConditionMap = new ArrayList<LinkedHashMap<String, Object>>() {{
                add(new LinkedHashMap<String, Object>() {{
                    put("objectname", objectName);
                    put("dataType", ObjectAttributeDataType.TEXT);
                }});
            }};

            KNYPreparedStatement statement = deleteBuilder.addWhereConditionMap(whereConditionMap).build();
            return statement;
        }catch (KNYDatabaseException e){
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }
}
