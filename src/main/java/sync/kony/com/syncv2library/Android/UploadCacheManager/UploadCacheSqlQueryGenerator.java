package sync.kony.com.syncv2library.Android.UploadCacheManager;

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
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Builds the statements used to read and write the konysyncUPLOADCACHE table. Values go in through
 * the statement builders, except in the two queries that build SQL text directly.
 */
public class UploadCacheSqlQueryGenerator {

    /**
     * Generate query for creating upload cache record in DB
     *
     * @return sql Query
     */
    public static KNYPreparedStatement getPreparedStatementForCreate(final Map<String, Object> keyValuePairs) throws OfflineObjectsException {

        try {
            KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
            // Every column is written on each insert, so a replaced row starts with whatever
            // attempt count and date the caller supplied.
            List<LinkedHashMap<String, Object>> recordsForMap = new ArrayList() {
                {
                    add(new LinkedHashMap() {
                        {
                            put("object_name", keyValuePairs.get("object_name"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }
                    });
                    add(new LinkedHashMap() {
                        {
                            put("object_type", keyValuePairs.get("object_type"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }
                    });
                    add(new LinkedHashMap() {
                        {
                            put("request_body", keyValuePairs.get("request_body"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }
                    });
                    add(new LinkedHashMap() {
                        {
                            put("request_id", keyValuePairs.get("request_id"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }
                    });
                    add(new LinkedHashMap() {
                        {
                            put("request_context", keyValuePairs.get("request_context"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }
                    });
                    add(new LinkedHashMap() {
                        {
                            // A null count here would make the later "+ 1" update yield NULL in
                            // SQL.
                            put("no_of_reattempts", keyValuePairs.get("no_of_reattempts"));
                            put("dataType", ObjectAttributeDataType.INTEGER);
                        }
                    });
                    add(new LinkedHashMap() {
                        {
                            put("last_attempted", keyValuePairs.get("last_attempted"));
                            put("dataType", ObjectAttributeDataType.DATE);
                        }
                    });
                }
            };
            return preparedStatementBuilder.addInsertValuesMap(recordsForMap).build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Generate prepared statement for get upload cache request data for given object name
     *
     * @param objectName of the sync object
     * @return prepared statement for reading the upload cache entry of the given object
     */
    public static KNYPreparedStatement getPreparedStatementForSelect(final String objectName) throws OfflineObjectsException {

        try {
            KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            List<LinkedHashMap<String, Object>> whereConditionMap = new ArrayList() {
                {
                    add(new LinkedHashMap() {
                        {
                            put("object_name", objectName);
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }
                    });
                }
            };
            preparedStatementBuilder.addWhereConditionMap(whereConditionMap);
            return preparedStatementBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Generate prepared statement for remove upload cache request data for given object name
     *
     * @param objectName of the sync object, or null to remove all entries
     * @return prepared statement for removing the upload cache request info from DB for given object
     */
    public static KNYPreparedStatement getPreparedStatementForDelete(final String objectName) throws OfflineObjectsException {

        try {
            KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
            // Only a non-null name adds a WHERE clause. An empty string still filters, matching
            // only rows whose name is empty.
            if (objectName != null) {
                List<LinkedHashMap<String, Object>> whereConditionMap = new ArrayList() {
                    {
                        add(new LinkedHashMap() {
                            {
                                put("object_name", objectName);
                                put("dataType", ObjectAttributeDataType.TEXT);
                            }
                        });
                    }
                };
                preparedStatementBuilder.addWhereConditionMap(whereConditionMap);
            }
            return preparedStatementBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Generate sql query for update upload cache request data for given request id
     *
     * @param requestCacheId of the sync object request
     * @return String sql query for updating the retry count and date info in upload cache against request id
     */
    public static String getQueryForUpdatingLastAttemptDetails(final String requestCacheId) {
        // Single quotes are doubled so the id stays inside the SQL string literal
        String escapedRequestCacheId = requestCacheId == null ? null : requestCacheId.replace("'", "''");
        return "UPDATE [konysyncUPLOADCACHE] SET [last_attempted] = '" +
                CommonUtils.getCurrentTimeStampAsString() + "', [no_of_reattempts] = [no_of_reattempts] + 1 WHERE [request_id] = '" + escapedRequestCacheId + "'";
    }

    /**
     * Generate prepared statement for getting upload cache records for given object names ever tried for upload
     *
     * @param objectNames List of objects with pending upload data
     * @return prepared statement reading object names and types ordered by last attempt
     */
    public static KNYPreparedStatement getQueryForGettingUploadCacheEntriesInOrder(List<String> objectNames) throws OfflineObjectsException {

        StringBuilder stringBuilder = new StringBuilder();
        // Builds a quoted, comma-separated list, e.g. ["a","b'c"] becomes 'a','b''c'. An empty
        // list gives "IN ()".
        for (int i = 0; i < objectNames.size(); i++) {
            stringBuilder.append("'");
            // String.valueOf turns a null name into 'null' instead of failing.
            stringBuilder.append(String.valueOf(objectNames.get(i)).replace("'", "''"));
            stringBuilder.append("'");
            if ((i + 1) < objectNames.size()) {
                stringBuilder.append(",");
            }
        }
        try {
            KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE",
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            preparedStatementBuilder.addProjectionColumns(new ArrayList<String>() {
                {
                    add("object_name");
                    add("object_type");
                }
            });
            preparedStatementBuilder.addWhereConditionAsAString("[object_name] IN (" + stringBuilder.toString() + ")");

            preparedStatementBuilder.addOrderByMap(new ArrayList<HashMap<String, Object>>() {
                {
                    add(new HashMap<String, Object>() {
                        {
                            put("last_attempted", "ASC");
                        }
                    });
                }
            });
            return preparedStatementBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }

    }
}
