/*
 * Builds the statements that read, write and delete rows of the konysyncUPLOADCACHE table. Each
 * builder method asks the factory for a builder of the needed kind. It describes every column or
 * condition as a small LinkedHashMap that pairs the value with its dataType. Any
 * KNYDatabaseException is rethrown as an OfflineObjectsException with the same code, domain,
 * message and cause. Two paths put text straight into the SQL instead of binding values: the IN
 * list of buildSelectObjectsStatement and the UPDATE of buildIncrementReattemptsQuery. Both double
 * any single quotes in the names or ids they insert.
 */
package sync.kony.com.syncv2library.session;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.network.SyncUtils;

public class UploadCacheStatements {

    /**
     * Writes all seven columns of one cache row using insert-or-replace. Each column's value is
     * looked up under the same key in valuesMap, as produced by UploadCacheEntry.toMap, and a
     * missing key passes null.
     */
    public static KNYPreparedStatement buildInsertStatement(Map<String, Object> valuesMap) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
            builder.addInsertValuesMap(new ArrayList<LinkedHashMap<String, Object>>() {{
                add(new LinkedHashMap<String, Object>() {{
                    put("object_name", valuesMap.get("object_name"));
                    put("dataType", ObjectAttributeDataType.TEXT);
                }});
                add(new LinkedHashMap<String, Object>() {{
                    put("object_type", valuesMap.get("object_type"));
                    put("dataType", ObjectAttributeDataType.TEXT);
                }});
                add(new LinkedHashMap<String, Object>() {{
                    put("request_body", valuesMap.get("request_body"));
                    put("dataType", ObjectAttributeDataType.TEXT);
                }});
                add(new LinkedHashMap<String, Object>() {{
                    put("request_id", valuesMap.get("request_id"));
                    put("dataType", ObjectAttributeDataType.TEXT);
                }});
                add(new LinkedHashMap<String, Object>() {{
                    put("request_context", valuesMap.get("request_context"));
                    put("dataType", ObjectAttributeDataType.TEXT);
                }});
                add(new LinkedHashMap<String, Object>() {{
                    // Stored as INTEGER so the UPDATE in buildIncrementReattemptsQuery can add 1
                    // to it in SQL.
                    put("no_of_reattempts", valuesMap.get("no_of_reattempts"));
                    put("dataType", ObjectAttributeDataType.INTEGER);
                }});
                add(new LinkedHashMap<String, Object>() {{
                    // Typed DATE; the value is the one toMap takes from
                    // SyncUtils.currentTimestamp.
                    put("last_attempted", valuesMap.get("last_attempted"));
                    put("dataType", ObjectAttributeDataType.DATE);
                }});
            }});
            return builder.build();
        } catch (KNYDatabaseException ex) {
            throw new OfflineObjectsException(ex.getErrorCode(), ex.getDomain(), ex.getMessage(), ex);
        }
    }

    /**
     * Reads every column of the rows whose object_name equals the given name. getCacheEntry
     * expects at most one such row and raises an error when it finds more.
     */
    public static KNYPreparedStatement buildSelectByObjectName(String objectName) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            builder.addWhereConditionMap(new ArrayList<LinkedHashMap<String, Object>>() {{
                add(new LinkedHashMap<String, Object>() {{
                    put("object_name", objectName);
                    put("dataType", ObjectAttributeDataType.TEXT);
                }});
            }});
            return builder.build();
        } catch (KNYDatabaseException ex) {
            throw new OfflineObjectsException(ex.getErrorCode(), ex.getDomain(), ex.getMessage(), ex);
        }
    }

    /**
     * With a null name no where condition is added, so the statement deletes every row.
     * clearAllEntries relies on this, while clearEntry passes a name to delete only that object's
     * rows.
     */
    public static KNYPreparedStatement buildDeleteByObjectName(String objectName) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
            if (objectName != null) {
                builder.addWhereConditionMap(new ArrayList<LinkedHashMap<String, Object>>() {{
                    add(new LinkedHashMap<String, Object>() {{
                        put("object_name", objectName);
                        put("dataType", ObjectAttributeDataType.TEXT);
                    }});
                }});
            }
            return builder.build();
        } catch (KNYDatabaseException ex) {
            throw new OfflineObjectsException(ex.getErrorCode(), ex.getDomain(), ex.getMessage(), ex);
        }
    }

    public static KNYPreparedStatement buildSelectObjectsStatement(List<String> objectNames) throws OfflineObjectsException {
        StringBuilder objectNamesStringBuilder = new StringBuilder();
        // Builds the quoted, comma-separated list for the IN clause; for the names a and o'b the
        // result is 'a','o''b'.
        for (int i = 0; i < objectNames.size(); i++) {
            // Single quotes are doubled so a name cannot break out of the SQL literal
            objectNamesStringBuilder.append("'").append(String.valueOf(objectNames.get(i)).replace("'", "''")).append("'");
            // Adds a comma only when another name follows, so the list never ends with one.
            if ((i + 1) < objectNames.size()) {
                objectNamesStringBuilder.append(",");
            }
        }
        try {
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            // Only the name and type are projected, not the request body or context.
            builder.addProjectionColumns(new ArrayList<String>() {{
                add("object_name");
                add("object_type");
            }});
            builder.addWhereConditionAsAString("[object_name] IN (" + objectNamesStringBuilder.toString() + ")");
            // Sorts ascending by last_attempted, so the rows attempted longest ago come first.
            builder.addOrderByMap(new ArrayList<HashMap<String, Object>>() {{
                add(new HashMap<String, Object>() {{
                    put("last_attempted", "ASC");
                }});
            }});
            return builder.build();
        } catch (KNYDatabaseException ex) {
            throw new OfflineObjectsException(ex.getErrorCode(), ex.getDomain(), ex.getMessage(), ex);
        }
    }

    /**
     * Returns plain SQL rather than a prepared statement, for use with executeQuery2. Each call
     * adds one to no_of_reattempts and stamps last_attempted with the current timestamp for the
     * row with this request id. An id of r'1 becomes the literal 'r''1'.
     */
    public static String buildIncrementReattemptsQuery(String requestId) {
        return "UPDATE [konysyncUPLOADCACHE]" +
                " SET " +
                "[last_attempted] = '" + SyncUtils.currentTimestamp() + "', " +
                "[no_of_reattempts] = " +
                "[no_of_reattempts] + 1" +
                " WHERE " +
                "[request_id] = '" + String.valueOf(requestId).replace("'", "''") + "'";
    }
}
