/*
 * Reads records of one offline object from the local database. performOperation checks the options
 * map unless the options ask to skip checks, then performDBOperation turns the same map into a
 * select prepared statement and runs it through the database helper. The checks run in a fixed
 * order inside areOptionsValid, and the first failing check throws, so the later ones never run.
 * The map's "metadata" entry is the shared source for both stages: it gives the table name and the
 * attribute names that the checks accept. Database exceptions come back to the caller as
 * OfflineObjectsException.
 */
package sync.kony.com.syncv2library.orm;

import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncUtils;

/**
 * Callers reach the single instance through getInstance; the validation hooks and the DB step are
 * overrides or helpers tied to the OfflineRecordOperations base.
 */
public class ReadOperation extends OfflineRecordOperations {
    /**
     * Prefix for every log tag in this class, so trace and error lines can be traced back to the
     * read path.
     */
    private final String className = ReadOperation.class.getName();

    /**
     * The only construction happens in Holder, which keeps one shared instance.
     */
    private ReadOperation() {
    }  // private so This class is non-instantiable other than itself.


    /**
     * Returns the instance of ReadOperation by creating singleton instance
     *
     * @return instance of ReadOperation
     */
    public static ReadOperation getInstance() {
        // Holder is loaded, and INSTANCE built, on the first call, and the JVM's class
        // initialisation makes that happen once even under concurrent calls.
        return Holder.INSTANCE;
    }  // Makes sure this class is singleton

    /**
     * Match all keys present are valid or not, also check validations of projectionColumns criteria one by one
     *
     * @param options key-value pairs to check the validity
     * @return true
     * @throws OfflineObjectsException
     */
    private boolean checkMutuallyExclusiveOptions(Map<String, Object> options) throws OfflineObjectsException {
        // Checks that each requested projection column is a known attribute of the object; if the
        // options have no projectionColumns key, it passes without checking anything.
        SyncLogger.getInstance().logTrace(className + " : areProjectionColumnsValid", "Start.");

        // Only the presence of the key is tested here, so an explicit null value is rejected below
        // rather than treated as absent.
        if (options.containsKey("projectionColumns")) {
            Object input = options.get("projectionColumns");

            if (input == null) {
                String errorMsg = "projectionColumns is passed as null";
                SyncLogger.getInstance().logError(className + " : areProjectionColumnsValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }

            // The List elements are not type-checked before the cast below; each one is used as a
            // String key into the attribute map.
            if (!(input instanceof List)) {
                String errorMsg = "projectionColumns should be of type List";
                SyncLogger.getInstance().logError(className + " : areProjectionColumnsValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }

            SyncLogger.getInstance().logDebug(className + " : areProjectionColumnsValid", "Validating Projection Columns " + input);

            List<String> columns = (List<String>) input;
            // Metadata is needed only once projection columns are present, so a read without
            // projectionColumns never fails here for missing metadata.
            ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");

            if (metadata == null) {
                String errorMsg = "metadata is null";
                SyncLogger.getInstance().logError(className + " : areProjectionColumnsValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }
            // Stops at the first unknown name: for ["id", "foo"] where only "id" is an attribute,
            // it throws 2310 with the message ending in ": foo".
            for (String column : columns) {
                Attribute attribute = metadata.getAttributes().get(column);
                if (attribute == null) {
                    String errorMsg = column + " is invalid field";
                    SyncLogger.getInstance().logError(className + " : areProjectionColumnsValid", errorMsg);
                    // Code 2310 marks an unknown field, while 2304 covers a missing, null or
                    // wrongly typed option.
                    throw new OfflineObjectsException(2310, "OfflineObjectsError", String.format("%s: %s",
                            "Invalid field or property found in the ORM input", column));
                }
            }
        }

        // Reaching this line means every check passed; failures leave the method only by throwing.
        return true;
    }

    /**
     * Match validation of distinct.
     *
     * @param options key-value pairs to check the validity
     * @return true if Distinct is true;
     * @throws OfflineObjectsException
     */
    private boolean validateDistinct(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : isDistinctConditionValid", "Start.");
        // The boolean comes from OptionsValidator, which also decides how a missing or non-boolean
        // "distinct" entry is handled.
        boolean distinct = OptionsValidator.isValidBoolTypeOption(options, "distinct");

        if (distinct) {
            SyncLogger.getInstance().logInfo(className + " : isDistinctConditionValid", "The flag distinct is set and validated.");
        }
        // Unlike the other checks, this one can return false, which only skips the debug log in
        // areOptionsValid and does not stop the read.
        return distinct;
    }


    /**
     * Match validation of likeCondition criteria one by one
     *
     * @param options key-value pairs to check the validity
     * @return true
     * @throws OfflineObjectsException
     */
    private boolean validateLikeCondition(Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getInstance().logTrace(className + " : isLikeConditionValid", "Start.");

        // Checks that each key of the likeCondition map names an attribute; the pattern values
        // themselves are not inspected.
        if (options.containsKey("likeCondition")) {
            Object input = options.get("likeCondition");

            if (input == null) {
                String errorMsg = "likeCondition is passed as null";
                SyncLogger.getInstance().logError(className + " : isLikeConditionValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }

            if (!(input instanceof Map)) {
                String errorMsg = "likeCondition should be of type map";
                SyncLogger.getInstance().logError(className + " : isLikeConditionValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }

            SyncLogger.getInstance().logDebug(className + " : isLikeConditionValid", "Validating Like Condition " + input);

            Map<String, Object> likeConditionMap = (Map<String, Object>) input;
            ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");

            // An empty map passes without metadata, because there are no keys to look up.
            if (likeConditionMap.size() > 0) {

                if (metadata == null) {
                    String errorMsg = "metadata is null";
                    SyncLogger.getInstance().logError(className + " : isLikeConditionValid", errorMsg);
                    throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                            "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
                }
                // Only the keys are checked, and the first unknown one throws 2310 with that key
                // in the message.
                for (String key : likeConditionMap.keySet()) {
                    Attribute attribute = metadata.getAttributes().get(key);
                    if (attribute == null) {
                        String errorMsg = key + " is invalid field";
                        SyncLogger.getInstance().logError(className + " : isLikeConditionValid", errorMsg);
                        throw new OfflineObjectsException(2310, "OfflineObjectsError", String.format("%s: %s",
                                "Invalid field or property found in the ORM input", key));
                    }
                }
            }
        }

        return true;
    }


    /**
     * Match validation of orderByMapobjects
     *
     * @param options key-value pairs to check the validity
     * @return true if orderByMap objects are okay.
     * @throws OfflineObjectsException
     */
    private boolean validateOrderByMap(Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getInstance().logTrace(className + " : isOrderByMapValid", "Start.");

        // Each element must be a Map whose values are all Strings, for example [{"name": "ASC"}].
        // [{"name": 1}] fails with 2304. The map keys are not checked against the metadata.
        if (options.containsKey("orderByMap")) {
            Object input = options.get("orderByMap");

            if (input == null) {
                String errorMsg = "orderByMap is passed as null";
                SyncLogger.getInstance().logError(className + " : isOrderByMapValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            }

            if (!(input instanceof List)) {
                String errorMsg = "orderByMap should be of type List";
                SyncLogger.getInstance().logError(className + " : isOrderByMapValid", errorMsg);
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
            } else {
                List orderObjects = (List) input;
                // An empty list passes, because the loop body never runs.
                for (int i = 0; i < orderObjects.size(); i++) {
                    Object object = orderObjects.get(i);
                    if (!(object instanceof Map)) {
                        String errorMsg = "orderByMap should be of type Map";
                        SyncLogger.getInstance().logError(className + " : isOrderByMapValid", errorMsg);
                        throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                                "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
                    } else {
                        Map<String, Object> orderByMap = (Map<String, Object>) object;
                        for (Map.Entry<String, Object> entry : orderByMap.entrySet()) {
                            // A null value also fails this instanceof test, so it is rejected with
                            // 2304.
                            if (!(entry.getValue() instanceof String)) {
                                String errorMsg = "The values passed to orderByMap keys should be of type String";
                                SyncLogger.getInstance().logError(className + " : isOrderByMapValid", errorMsg);
                                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                                        "Supplied options are invalid, common causes are incorrect property name or value or data types", errorMsg));
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Match all keys present or not, also check validations of each criteria one by one
     *
     * @param options key-value pairs to check the validity
     * @return true
     * @throws OfflineObjectsException
     */
    @Override
    boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        // Each check either returns or throws OfflineObjectsException. The if statements only
        // choose whether to write a debug line, so the method as a whole reports failure by
        // throwing.
        SyncLogger.getInstance().logTrace(className + " : areOptionsValid", "Start.");

        // Primary keys and the where condition are checked by shared OptionsValidator and
        // base-class logic; the checks below are specific to reads.
        if (OptionsValidator.arePrimaryKeysValid(options)) {
            SyncLogger.getInstance().logDebug(className + " : areOptionsValid", "PrimaryKeys validation is successful");
        }

        if (isWhereConditionValid(options)) {
            SyncLogger.getInstance().logDebug(className + " : areOptionsValid", "WhereCondition validation is successful");
        }

        if (validateOrderByMap(options)) {
            SyncLogger.getInstance().logDebug(className + " : areOptionsValid", "orderByMap validation is successful");
        }

        if (validateLikeCondition(options)) {
            SyncLogger.getInstance().logDebug(className + " : areOptionsValid", "likeConditionMap validation is successful");
        }

        if (checkMutuallyExclusiveOptions(options)) {
            SyncLogger.getInstance().logDebug(className + " : areOptionsValid", "projectionColumns validation is successful");
        }

        if (validateDistinct(options)) {
            SyncLogger.getInstance().logDebug(className + " : areOptionsValid", "Distinct value validation successful");
        }

        // Always true when reached, because no check failure gets past the calls above.
        return true;
    }

    /**
     * Validate the options passed for operation and perform the operation
     *
     * @param dataRecord data object
     * @param options    key-value pairs to pass options together
     * @return the result of the read
     * @throws OfflineObjectsException
     */
    @Override
    public Object performOperation(DataRecord dataRecord, Map<String, Object> options) throws OfflineObjectsException {
        // Entry point for a read: the options go through validation and are then passed unchanged
        // to performDBOperation.
        SyncLogger.getInstance().logTrace(className + " : perform", "Start.");

        // validation is bypassed when the options say so
        if (OptionsValidator.isValidationSkipped(options)) {
            // With the check skipped, option types are not checked before the casts in
            // performDBOperation.
            return performDBOperation(dataRecord, options);
        }

        // areOptionsValid throws on any invalid option, so the record read below is reached only
        // after all checks pass.
        if (areOptionsValid(options)) {
            SyncLogger.getInstance().logDebug(className + ":perform", "Record validation is successful");
        }

        return performDBOperation(dataRecord, options);
    }

    /**
     * This function performs Read DB operation
     *
     * @param record data object
     * @param options key-value pairs to pass options together
     * @return result of the read query.
     * @throws OfflineObjectsException
     */
    protected Object performDBOperation(DataRecord record, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getInstance().logTrace(className + " : performDBOperation", "Start.");

        // The metadata entry must be present here even when validation was skipped, because its
        // table name selects the table to read.
        ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
        String entityName = metadata.getTableName();

        // Primary keys, where condition and like condition are each converted into ordered
        // key-value lists using the metadata, so the statement builder receives the columns in a
        // fixed order.
        ArrayList<LinkedHashMap<String, Object>> finalPrimaryKeyMap = SyncUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("primaryKeys"), metadata);
        ArrayList<LinkedHashMap<String, Object>> finalWhereCondition = SyncUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("whereCondition"), metadata);
        ArrayList<LinkedHashMap<String, Object>> finalLikeCondition = SyncUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("likeCondition"), metadata);
        // With no projectionColumns option, the column list is taken from the metadata instead.
        List<String> projectionColumns = (List<String>) options.get("projectionColumns");
        if (projectionColumns == null) {
            projectionColumns = getProjectionColumnsFromMetadata(metadata);
        }
        // Defaults to a plain read; the distinct builder type is used only when the "distinct"
        // entry is present and true.
        boolean isDistinct = false;
        if (options.containsKey("distinct")) {
            isDistinct = (boolean) options.get("distinct");
        }
        // The builder also receives the like condition, a raw where string and the order-by list;
        // these are passed as they come from the options or conversion, whether or not they are
        // set.
        try {
            // primary keys take precedence over the where condition
            return KSSyncDatabaseHelper.executeSelectStatement(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(entityName, isDistinct ?
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeReadDistinct : KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                    .addProjectionColumns(projectionColumns)
                    .addWhereConditionMap(finalPrimaryKeyMap != null ? finalPrimaryKeyMap : finalWhereCondition)
                    .addLikeConditionMap(finalLikeCondition)
                    .addWhereConditionAsAString((String) options.get("whereConditionAsAString"))
                    .addOrderByMap((List<HashMap<String, Object>>) options.get("orderByMap"))
                    .build());
        } catch (KNYDatabaseException dbException) {
            // Keeps the database error code, domain and message and chains the cause, so callers
            // handle one exception type for both validation and database failures.
            throw new OfflineObjectsException(dbException.getErrorCode(), dbException.getDomain(), dbException.getMessage(), dbException);
        }
    }

    /**
     * having a inner static Holder class.
     */
    private static class Holder {
        /**
         * Built when Holder is first used, which is the first getInstance call.
         */
        private static final ReadOperation INSTANCE = new ReadOperation();
    }
}
