/*
 * Reads records of one object type from the local database through a single shared read manager.
 * perform either skips validation or runs areOptionsValid, whose option checks throw
 * OfflineObjectsException on bad input, and then calls performDBOperation. That method turns the
 * primary keys, where, like, projection, distinct and order-by options into a prepared SELECT
 * statement and runs it through the sync database helper. The statement builder it uses is chosen
 * by the distinct flag. The "metadata" entry of the options map serves both steps: it supplies the
 * valid attribute names and the table name.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

public class KSReadORMManager extends KSBaseORMManager {
    /**
     * Prefix for every log tag in this class; because it is the class name, each log line can be
     * traced back here.
     */
    private final String TAG = KSReadORMManager.class.getName();

    /**
     * Private so that the only instance is the one held by SingletonHelper.
     */
    private KSReadORMManager() {
    }

    /**
     * The first call loads SingletonHelper, whose static initialiser creates the instance once.
     * The JVM's class-initialisation locking makes concurrent first calls see the same object.
     */
    public static KSReadORMManager getInstance() {
        return KSReadORMManager.SingletonHelper.INSTANCE;
    }

    @Override
    public Object perform(SDKObjectRecord sdkRecord, Map<String, Object> options)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");
        // When the options ask to skip validation, none of the option checks run, so the options
        // go straight to the query builder.
        if (OptionsHelper.skipValidation(options)) {
            return performDBOperation(sdkRecord, options);
        }
        // areOptionsValid either throws or returns true, so this condition only decides whether
        // the success line is logged. An invalid option stops the read here with an exception.
        if (areOptionsValid(options))
            SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");
        return performDBOperation(sdkRecord, options);
    }

    /**
     * Runs each option check in turn, and the first failing check throws, so later checks are
     * skipped. The check results only gate the info logs. The method returns true whenever it
     * completes, even when the distinct check reports false.
     */
    @Override
    boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : areOptionsValid", "Start.");
        if (OptionsHelper.arePrimaryKeysValid(options))
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "PrimaryKeys validation is successful");
        if (isWhereConditionValid(options))
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "WhereCondition validation is successful");
        if (isOrderByMapValid(options))
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "orderByMap validation is successful");
        if (isLikeConditionValid(options))
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "likeConditionMap validation is successful");
        if (areProjectionColumnsValid(options))
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "projectionColumns validation is successful");
        if (isDistinctConditionValid(options))
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "Distinct value validation successful");
        return true;
    }

    /**
     * Delegates the "distinct" option to OptionsHelper and passes its answer back. A false result
     * only suppresses the debug and info logs; it does not stop the read.
     */
    private boolean isDistinctConditionValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isDistinctConditionValid", "Start.");
        boolean isValid = OptionsHelper.isValidBoolTypeOption(options, "distinct");
        if (isValid)
            SyncLogger.getSharedInstance().logDebug(TAG + " : isDistinctConditionValid", "The flag distinct is set and validated.");
        return isValid;
    }

    /**
     * Passes when "likeCondition" is absent. If present, it must be a non-null Map, and each key
     * must name an attribute in the metadata; the values are not inspected here. For example,
     * {"name": "%a%"} with metadata lacking "name" fails with code 2310 naming that key, whereas a
     * null value or a List fails with 2304.
     */
    private boolean isLikeConditionValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isLikeConditionValid", "Start.");
        if (options.containsKey("likeCondition")) {
            Object likeCondition = options.get("likeCondition");
            if (likeCondition == null) {
                String errorMessage = "likeCondition is passed as null";
                SyncLogger.getSharedInstance().logError(TAG + " : isLikeConditionValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
            }
            if (!(likeCondition instanceof Map)) {
                String errorMessage = "likeCondition should be of type map";
                SyncLogger.getSharedInstance().logError(TAG + " : isLikeConditionValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
            }
            SyncLogger.getSharedInstance().logInfo(TAG + " : isLikeConditionValid", "Validating Like Condition " + likeCondition);
            Map<String, Object> likeConditionMap = (Map) likeCondition;
            ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
            // An empty map needs no metadata and passes without any lookup. Projection columns
            // differ: there, metadata is required even for an empty list.
            if (likeConditionMap.size() > 0) {
                if (metadata == null) {
                    SyncLogger.getSharedInstance().logError(TAG + " : isLikeConditionValid", "metadata is null");
                    String errorMessage = "metadata is null";
                    throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
                }
                Set<String> keysInLikeCondition = likeConditionMap.keySet();
                for (String key : keysInLikeCondition) {
                    ObjectAttribute attribute = (ObjectAttribute) metadata.getAttributes().get(key);
                    if (attribute == null) {
                        String errorMessage = key + " is invalid field";
                        SyncLogger.getSharedInstance().logError(TAG + " : isLikeConditionValid", errorMessage);
                        throw new OfflineObjectsException(2310, "OfflineObjectsError", (String.format("%s: %s", "Invalid field or property found in the ORM input", key)));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Passes when "projectionColumns" is absent. If present, it must be a non-null List, metadata
     * must be present, and every entry must be an attribute name in the metadata. A list such as
     * ["id", "bad"] fails with 2310 at "bad" after "id" passes; an empty list passes as long as
     * metadata exists.
     */
    private boolean areProjectionColumnsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : areProjectionColumnsValid", "Start.");
        if (options.containsKey("projectionColumns")) {
            Object projectionColumns = options.get("projectionColumns");
            if (projectionColumns == null) {
                String errorMessage = "projectionColumns is passed as null";
                SyncLogger.getSharedInstance().logError(TAG + " : areProjectionColumnsValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
            }
            if (!(projectionColumns instanceof List)) {
                String errorMessage = "projectionColumns should be of type List";
                SyncLogger.getSharedInstance().logError(TAG + " : areProjectionColumnsValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
            }
            SyncLogger.getSharedInstance().logInfo(TAG + " : areProjectionColumnsValid", "Validating Projection Columns " + projectionColumns);
            List<String> projectionColumnsList = (List) projectionColumns;
            ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
            if (metadata == null) {
                SyncLogger.getSharedInstance().logError(TAG + " : areProjectionColumnsValid", "metadata is null");
                String errorMessage = "metadata is null";
                throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
            }
            for (String projectionColumn : projectionColumnsList) {
                ObjectAttribute attribute = (ObjectAttribute) metadata.getAttributes().get(projectionColumn);
                if (attribute == null) {
                    String errorMessage = projectionColumn + " is invalid field";
                    SyncLogger.getSharedInstance().logError(TAG + " : areProjectionColumnsValid", errorMessage);
                    throw new OfflineObjectsException(2310, "OfflineObjectsError", (String.format("%s: %s", "Invalid field or property found in the ORM input", projectionColumn)));
                }
            }
        }
        return true;
    }

    /**
     * Despite its name, the "orderByMap" option is a List of Maps. Each element must be a Map
     * whose values are all Strings, and the keys are not checked against metadata. An empty list
     * passes, while an element whose value is the Integer 1, or null, fails the instanceof test
     * with 2304.
     */
    private boolean isOrderByMapValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isOrderByMapValid", "Start.");
        if (options.containsKey("orderByMap")) {
            Object orderByMap = options.get("orderByMap");
            if (orderByMap == null) {
                String errorMessage = "orderByMap is passed as null";
                SyncLogger.getSharedInstance().logError(TAG + " : isOrderByMapValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
            }
            if (!(orderByMap instanceof List)) {
                String errorMessage = "orderByMap should be of type List";
                SyncLogger.getSharedInstance().logError(TAG + " : isOrderByMapValid", errorMessage);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
            }
            // Elements are checked in list order, so the reported error belongs to the first bad
            // element.
            List<Object> orderByMapKeys = (List) orderByMap;
            for (int i = 0; i < orderByMapKeys.size(); i++) {
                Object orderByCondition = orderByMapKeys.get(i);
                if (!(orderByCondition instanceof Map)) {
                    String errorMessage = "orderByMap should be of type Map";
                    SyncLogger.getSharedInstance().logError(TAG + " : isOrderByMapValid", errorMessage);
                    throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
                }
                Map<String, Object> orderByConditionKeys = (Map) orderByCondition;
                for (Map.Entry<String, Object> stringObjectEntry : orderByConditionKeys.entrySet()) {
                    Object value = stringObjectEntry.getValue();
                    if (!(value instanceof String)) {
                        String errorMessage = "The values passed to orderByMap keys should be of type String";
                        SyncLogger.getSharedInstance().logError(TAG + " : isOrderByMapValid", errorMessage);
                        throw new OfflineObjectsException(2304, "OfflineObjectsError", (String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMessage)));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds and runs the SELECT without validating anything itself, and relies on a "metadata"
     * entry whose fully qualified name becomes the table name. Database failures arrive as
     * KNYDatabaseException and are rethrown as OfflineObjectsException with the same error code,
     * domain, message and cause.
     */
    @Override
    protected Object performDBOperation(SDKObjectRecord sdkRecord, Map<String, Object> options)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : performDBOperation", "Start.");
        ObjectMetadata metadata = (ObjectMetadata) options
                .get("metadata");
        String tableName = metadata.getFullyQualifiedName();
        // Primary keys, where condition and like condition each go through the same metadata-aware
        // helper, which turns them into lists of ordered key-value maps for the builder.
        ArrayList<LinkedHashMap<String, Object>> primaryKeysList = CommonUtils
                .convertToOrderedKeyValuePairs(
                        (Map) options.get("primaryKeys"),
                        metadata);
        ArrayList<LinkedHashMap<String, Object>> whereConditionList = CommonUtils
                .convertToOrderedKeyValuePairs(
                        (Map) options.get(
                                "whereCondition"),
                        metadata);
        ArrayList<LinkedHashMap<String, Object>> likeConditionList = CommonUtils
                .convertToOrderedKeyValuePairs(
                        (Map) options.get(
                                "likeCondition"),
                        metadata);
        List<String> projectionColumns = (List) options.get("projectionColumns");
        // Only a missing or null option falls back to the column names taken from the metadata; an
        // explicitly supplied empty list is passed through unchanged.
        if (projectionColumns == null) {
            projectionColumns = getColumnNamesFromMetadata(metadata);
        }
        // Defaults to false, so reads without the option use the plain read builder type.
        Boolean isDistinct = false;
        if (options.containsKey("distinct")) {
            isDistinct = (Boolean) options.get("distinct");
        }

        try {
            KNYBasePreparedStatementBuilder statementBuilder;
            // The distinct flag only chooses the builder type; the rest of the chain is the same
            // in both cases.
            if (isDistinct) {
                statementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeReadDistinct);
            } else {
                statementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            }
            // primary keys, when given, take precedence over the where condition
            KNYPreparedStatement statement = statementBuilder
                    .addProjectionColumns(projectionColumns)
                    .addWhereConditionMap(primaryKeysList != null ? primaryKeysList : whereConditionList)
                    .addLikeConditionMap(likeConditionList)
                    .addWhereConditionAsAString((String) options.get("whereConditionAsAString"))
                    .addOrderByMap((List) options.get("orderByMap"))
                    .build();
            // Returns whatever the helper produces for the built statement, unchanged.
            return KSSyncDatabaseHelper.executeSelectPreparedStatement(statement);

        } catch (KNYDatabaseException e) {
            // Keeping the database exception as the cause preserves its stack trace for callers.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Holder class for the lazily created singleton; it is not loaded until getInstance first
     * touches it.
     */
    private static class SingletonHelper {
        private static final KSReadORMManager INSTANCE = new KSReadORMManager();
    }
}
