/*
 * Reads, writes and deletes per-object delta contexts held in the delta-context table, and turns a
 * DeltaContext model into the row maps that the write path takes. buildDeltaContextMaps yields
 * maps keyed by objectname plus either deltacontext or batchcontext.
 * setDeltaContextsForObjectNames hands that list to SQLQueryCreator for insert statements and runs
 * them through KSSyncDatabaseHelper in one call. Reads build a statement with
 * SQLQueryCreator.deltaContextReadStatement and run it with executeSelectStatement. Deletes come
 * either as a prepared statement or as a raw SQL string with single quotes doubled. Failures on
 * the read, write and prepared-delete paths reach callers as OfflineObjectsException.
 */
package sync.kony.com.syncv2library.network;

import com.google.gson.Gson;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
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
import sync.kony.com.syncv2library.model.DeltaContext;
import sync.kony.com.syncv2library.model.DeltaInfo;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.operation.SQLQueryCreator;

public class DeltaContextUtils {

    /**
     * Logging tag for the warnings below; setDeltaContextsForObjectNames also prefixes it to the
     * method name in its log entries.
     */
    private static final String TAG = "sync.kony.com.syncv2library.a.t.c";

    /**
     * build a statement that deletes the delta context of the given object
     * @param objectName
     * @return delete statement
     */

    public static KNYPreparedStatement buildDeleteDeltaContextStatement(final String objectName) throws
            OfflineObjectsException {
        try {
            // isBlank treats null, "" and whitespace-only names alike, so a name such as "  "
            // fails with error 2400 before any statement is built.
            if(SyncUtils.isBlank(objectName)){
                throw new OfflineObjectsException(2400, "OfflineObjectsError",
                        "Cannot create Offline Object with name as null or empty string");
            }

            // Each where-condition map pairs one column with its value plus a "dataType" entry
            // that tells the builder how to bind it; objectname is bound as TEXT, so the delete
            // matches every row whose objectname equals the argument.
            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                    .addWhereConditionMap(new ArrayList<LinkedHashMap<String, Object>>(){{
                        add(new LinkedHashMap<String, Object>(){{
                            put("objectname",objectName);
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }});
                    }})
                    .build();
        } catch (KNYDatabaseException e) {
            // The database exception keeps its code, domain and message and becomes the cause, so
            // callers deal with only one exception type.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * get delta context of given object list
     * @param objectNames list of object-names [{objectname="Customer"},{objectname="order"},...]
     * @return list of object-delta-context pairs
     */
    public static List<HashMap<String, Object>> getDeltaContextForObjectNames(List<HashMap<String, String>> objectNames)
            throws OfflineObjectsException {

        try {
            KNYPreparedStatement readStatement = SQLQueryCreator.deltaContextReadStatement(objectNames);
            // A null read statement skips the query, and the method falls through to the final
            // return of null.
            if (readStatement != null) {
                List<HashMap<String, Object>> deltaContextDbMaps = KSSyncDatabaseHelper.executeSelectStatement(readStatement);
                // An empty result is logged with the joined object names and returned as null
                // rather than an empty list, so callers must treat null as "nothing stored".
                if (deltaContextDbMaps.size() > 0) {
                    SyncLogger.getInstance().logInfo("deltacontext for given name = ", deltaContextDbMaps.toString());
                    return deltaContextDbMaps;
                } else {
                    SyncLogger.getInstance().logWarning(TAG, "No delta context found for the object " + joinObjectNames(objectNames));
                    return null;
                }
            }

        } catch (OfflineObjectsException e) {
            // An OfflineObjectsException from statement building or the select is logged and
            // rethrown unchanged, keeping its own error code.
            SyncLogger.getInstance().logError("DeltaContextUtils : getDeltaContextForObjectNames", "Error in fetching deltaContext.");
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().logError("DeltaContextUtils : getDeltaContextForObjectNames", "Error in fetching deltaContext.");
            // Any other runtime failure becomes error 2460 with the cause's message appended
            // directly, e.g. a message "x" gives "An error has occurred in the sync layer: Error
            // in fetching deltaContext.x".
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching deltaContext." + e.getMessage()), e);
        }
        // Reached only when no read statement was produced.
        return null;
    }

    /**
     * Returns null when deltaContext is null and an empty list when it holds no objects. For each
     * object a non-null delta wins and yields {objectname, deltacontext}; otherwise a batch
     * context yields {objectname, batchcontext}. Example: Customer with delta "c1" and Order with
     * no delta but a batch context, in a modified context, give [{objectname=Customer,
     * deltacontext=c1}, {objectname=Order, batchcontext=<json>}], in the map's iteration order.
     */
    public static List<Map<String, Object>> buildDeltaContextMaps(DeltaContext deltaContext) {
        List<Map<String, Object>> result = null;
        if (deltaContext != null) {
            result = new ArrayList<>(32);
            Map<String, DeltaInfo> objectDeltaMap = deltaContext.getObjects();
            if(objectDeltaMap != null && !objectDeltaMap.isEmpty()) {
                for (Map.Entry<String, DeltaInfo> deltaInfoEntry : objectDeltaMap.entrySet()) {
                    DeltaInfo deltaInfo = deltaInfoEntry.getValue();
                    Map<String, Object> dataMap = null;
                    if (deltaInfo.getDelta() != null ) {
                        dataMap = new HashMap<>(4);
                        dataMap.put("objectname", deltaInfoEntry.getKey());
                        dataMap.put("deltacontext", deltaInfo.getDelta());
                    } else if(deltaContext.isModified() && deltaInfo.getBc() != null){
                        dataMap = new HashMap<>(4);
                        // Gson serialises the batch context so the row stores JSON text rather
                        // than the object.
                        String batchContextJson = new Gson().toJson(deltaInfo.getBc()).toString();
                        dataMap.put("objectname", deltaInfoEntry.getKey());
                        dataMap.put("batchcontext", batchContextJson);
                    } else {
                        continue;
                    }
                    result.add(dataMap);
                }
            } else {
                SyncLogger.getInstance().logWarning(TAG, "Objects are not available in the delta context");
            }
        } else {
            SyncLogger.getInstance().logWarning(TAG, "Delta context is not available");
        }

        return result;
    }

    /**
     * Builds the raw form of the delete for callers that run SQL text; O'Brien becomes 'O''Brien'
     * inside the literal, and a null name is concatenated as the text null, giving objectname =
     * 'null'.
     */
    public static String buildDeleteDeltaContextSql(String objectName) {
        // quotes are escaped since the name is embedded in a SQL literal
        String escapedName = objectName == null ? null : SyncUtils.escapeSingleQuotes(objectName);
        return "DELETE FROM [konysyncOBJECTDELTACONTEXT] where objectname = '"+escapedName+"'";
    }

    /**
     * Joins the objectname value of each map for log messages, e.g.
     * [{objectname=Customer},{objectname=Order}] gives "Customer, Order"; a null or empty list
     * gives "", and a map without the key contributes "null".
     */
    private static String joinObjectNames(List<HashMap<String, String>> objectTableMaps){
        StringBuffer objectNames = new StringBuffer("");
        if(objectTableMaps != null && !objectTableMaps.isEmpty()) {
            for (Iterator<HashMap<String, String>> iterator = objectTableMaps.iterator(); iterator.hasNext(); ) {
                objectNames.append(iterator.next().get("objectname"));
                // The separator is added only when another entry follows, so the result has no
                // trailing comma.
                if(iterator.hasNext()){
                    objectNames.append(", ");
                }
            }
        }
        return objectNames.toString();
    }


    /**
     *
     * @param objectNameDeltaContextPairs list of object-delta-context pairs
     *                                    Ex: [{objectname="Customer",deltacontext="c1"},{objectname="order",deltacontext="c2"},...]
     * @throws OfflineObjectsException
     */
    public static void setDeltaContextsForObjectNames(List<Map<String, Object>> objectNameDeltaContextPairs)
            throws OfflineObjectsException {
        try {
            // Insert statements for every pair are built first and then passed in a single call to
            // executeStatementsAsTransaction.
            KSSyncDatabaseHelper.executeStatementsAsTransaction(SQLQueryCreator.deltaContextInsertStatements(objectNameDeltaContextPairs));
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(TAG + " : setDeltaContextsForObjectNames", "Error in updating delta context.");
            // An OfflineObjectsException is logged and rethrown with its own code.
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().logError(TAG + " : setDeltaContextsForObjectNames", "Error in updating delta context." + e.getMessage());
            // Other runtime failures become error 2460 carrying the cause's message.
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", e.getMessage()), e);
        }
        // Logged only when the transaction call returned without throwing.
        SyncLogger.getInstance().logInfo(TAG + " : setDeltaContextsForObjectNames", "Delta context updated successfully");
    }

}
