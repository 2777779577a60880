/*
 * Provides the shared groundwork for offline-object ORM operations. It reads rows through
 * builder-made prepared statements and validates CRUD options and record data against object
 * metadata. It checks that a record's foreign-key values point at existing parent rows, and it
 * prepares inserts for the _ORIGINAL and _HISTORY companion tables. Options travel as a
 * string-keyed map: setCriteriaInOptions writes the "criteria" entry that getRecordsByCriteria
 * switches on, so it runs before a criteria read unless the caller sets that entry itself.
 * Database failures arrive as KNYDatabaseException and are rewrapped as OfflineObjectsException
 * with numeric codes. The is/are...Valid methods report problems by throwing, not by returning
 * false.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.CRUDConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.KSSyncMetaInfo;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;

import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.ValidationUtils;

/**
 * Abstract base for the ORM managers. Subclasses implement perform and performDBOperation and call
 * the package-private helpers below for reads, validation, deferral handling and companion-table
 * statements.
 */
public abstract class KSBaseORMManager {

  /**
   * Built from KSBaseORMManager's class name, so every subclass logs under the base class name.
   */
  private final String TAG = KSBaseORMManager.class.getName();

  /**
   * This method fetches a record by the given primary key column values
   *
   * @param primaryKeys
   * @param metadata
   * @param tableName
   * @return the matching record, or an empty map if none is present
   */
  HashMap<String, Object> getRecordByPK(Map<String, Object> primaryKeys, ObjectMetadata metadata,
      String tableName) throws OfflineObjectsException {
    SyncLogger.getSharedInstance().logTrace(TAG + " : getRecordByPK", "Start");
    // Orders the key/value pairs by the metadata so the builder gets the primary-key conditions in
    // a consistent column order; the same list is logged if the read fails.
    List<LinkedHashMap<String, Object>> primaryKeysList =
        CommonUtils.convertToOrderedKeyValuePairs(primaryKeys, metadata);
    KNYSelectPreparedStatement selectPreparedStatement = null;

    try {
      // A Read builder bound to the given table name; callers pass either the main table or a
      // companion table such as <name>_ORIGINAL.
      KNYBasePreparedStatementBuilder
          preparedStatementBuilder = KNYPreparedStatementBuilderFactory
          .getPreparedStatementForTableName(tableName,
              KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);

      // Build select statement with primary key value map
      selectPreparedStatement = (KNYSelectPreparedStatement) preparedStatementBuilder
          .addWhereConditionMap(primaryKeysList).build();

      //Execute the select statement
      List<HashMap<String, Object>> hashMapList = KSSyncDatabaseHelper
          .executeSelectPreparedStatement(selectPreparedStatement);

      // Only the first row is returned. A null or empty result gives an empty map rather than
      // null, so callers test the size instead of null.
      if (hashMapList != null && !hashMapList.isEmpty()) {
        return hashMapList.iterator().next();
      } else {
        SyncLogger.getSharedInstance().logInfo(TAG + " : getRecordByPK",
            "No records present for the primaryKeys: "
                + CommonUtils.getKeyNamesFromKeyValueMap(primaryKeys));
        SyncLogger.getSharedInstance()
            .logDebug(TAG + " : getRecordByPK", " with values: " + primaryKeys);
        return new HashMap<String, Object>(0);
      }
    } catch (KNYDatabaseException sqle) {
      SyncLogger.getSharedInstance().logError(TAG + " : getRecordByPK",
          "Error in reading record in table " + tableName + " for primaryKeys : " + primaryKeysList);
      SyncLogger.getSharedInstance().logDebug(TAG + ": getRecordByPK", " with values: " + primaryKeys);
      // Database errors become code 2000, keeping the original domain and appending the driver
      // message.
      throw new OfflineObjectsException(2000,
          sqle.getDomain(), String.format("%s: %s", "An error occurred in the database layer",
          sqle.getMessage()), sqle);
    }
  }

  /*
    Function to get records with given criteria
   */
  List<HashMap<String, Object>> getRecordsByCriteria(Map<String, Object> options,
      ObjectMetadata metaData, String tableName) throws OfflineObjectsException {

    SyncLogger.getSharedInstance()
        .logTrace(TAG + " : getRecordsByCriteria", "Start");
    List<HashMap<String, Object>> hashMapList;
    KNYSelectPreparedStatement selectPreparedStatement = null;

    try {

      // Build select prepared statement based on given criteria
      KNYBasePreparedStatementBuilder
          preparedStatementBuilder = KNYPreparedStatementBuilderFactory
          .getPreparedStatementForTableName(tableName,
              KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);

      // This entry decides which option key is read below, and the other keys are ignored. It is
      // normally written by setCriteriaInOptions or set directly, as
      // checkIfRecordIsAlreadyDeferredFromUpload does.
      CRUDConstants.Criteria criteria = (CRUDConstants.Criteria) options.get("criteria");
      List<LinkedHashMap<String, Object>> condition;
      String whereString;

      switch (criteria) {
      case WHERE_CONDITION_AS_A_MAP:
        // A whereCondition map becomes equality conditions ordered by metadata; for example
        // {status: "open"} selects rows whose status column equals open.
        condition = CommonUtils
            .convertToOrderedKeyValuePairs((Map<String, Object>) options.get("whereCondition"),
                metaData);
        selectPreparedStatement =
            (KNYSelectPreparedStatement) preparedStatementBuilder.addWhereConditionMap(condition)
                .build();
        break;

      case WHERE_CONDITION_AS_A_STRING:
        // A missing or null string reaches the builder as null; any other value is turned into
        // text with String.valueOf.
        Object whereStringObject = options.get("whereConditionAsAString");
        if (whereStringObject == null) {
          whereString = null;
        } else {
          whereString = String.valueOf(whereStringObject);
        }
        selectPreparedStatement =
            (KNYSelectPreparedStatement) preparedStatementBuilder.addWhereConditionAsAString(whereString).build();
        break;

      case PRIMARY_KEYS:
        // Same path as the map case, but it reads the primaryKeys option.
        condition = CommonUtils
            .convertToOrderedKeyValuePairs((Map<String, Object>) options.get("primaryKeys"),
                metaData);
        selectPreparedStatement =
            (KNYSelectPreparedStatement) preparedStatementBuilder.addWhereConditionMap(condition)
                .build();
        break;

      case NONE:
        // No where clause is added, so every row of the table is selected.
        selectPreparedStatement = (KNYSelectPreparedStatement) preparedStatementBuilder.build();
        break;

      default:
        break;
      }
      hashMapList = KSSyncDatabaseHelper.executeSelectPreparedStatement(selectPreparedStatement);
      // An empty result is only logged, and a null list from the helper is returned unchanged;
      // callers such as getExistingRecordsFromMainTable decide whether that is an error.
      if (hashMapList == null || hashMapList.isEmpty()) {
        SyncLogger.getSharedInstance().logInfo(TAG + " : getRecordsByCriteria",
            "No records present in the table " + tableName);
      }
    } catch (KNYDatabaseException dbe) {
      SyncLogger.getSharedInstance().logError(TAG + " : getRecordsByCriteria",
          "Error in reading record(s) from table " + tableName + " with the given criteria");
      throw new OfflineObjectsException(2000, dbe.getDomain(),
          String.format("%s: %s", "An error occurred in the database layer", dbe.getMessage()),
          dbe);
    }
    return hashMapList;
  }

  /*
   This API is used to find the criteria from the options passed
   
   @param options
   */
  void setCriteriaInOptions(Map<String, Object> options) {

    // If primary key provided in the options
    if (options.containsKey("primaryKeys")) {

      // The order of priority is primaryKeys, then whereCondition, then whereConditionAsAString,
      // then NONE. Only the presence of a key is tested, so a key mapped to null still picks its
      // branch, and any earlier criteria entry is overwritten.
      options.put("criteria", CRUDConstants.Criteria.PRIMARY_KEYS);
      SyncLogger.getSharedInstance().logDebug(TAG + " : setCriteriaInOptions",
          "Considering CRUD_OPTION_PRIMARY_KEYS as criteria to update."
              + " Ignoring the whereCondition and whereConditionAsAString (if provided any).");

    } else if (options.containsKey("whereCondition")) {

      options.put("criteria", CRUDConstants.Criteria.WHERE_CONDITION_AS_A_MAP);
      SyncLogger.getSharedInstance().logDebug(TAG + " : setCriteriaInOptions",
          "Considering CRUD_OPTION_WHERE_CONDITION as criteria to update."
              + " Ignoring the whereConditionAsAString (if "
              + "provided any).");

    } else if (options.containsKey("whereConditionAsAString")) {

      options.put("criteria", CRUDConstants.Criteria.WHERE_CONDITION_AS_A_STRING);
      SyncLogger.getSharedInstance().logDebug(TAG + " : setCriteriaInOptions",
          "Considering CRUD_OPTION_WHERE_CONDITION_AS_A_STRING as criteria to update.");

    } else {

      // With none of the three keys present, a later read selects every row of the table.
      options.put("criteria", CRUDConstants.Criteria.NONE);
      SyncLogger.getSharedInstance().logDebug(TAG + " : setCriteriaInOptions",
          "No criteria provided to update" + " record(s).");

    }
  }

  /**
   * This method fetches records for the given criteria from main table
   *
   * @param sdkRecord
   * @param options
   * @return list of records in the main table matching the filter criteria
   * @throws OfflineObjectsException
   */

  List<HashMap<String, Object>> getExistingRecordsFromMainTable(SDKObjectRecord sdkRecord,
      Map<String, Object> options) throws OfflineObjectsException {

    // Reads the record's own object table, named by the metadata's fully qualified name, using the
    // criteria already placed in options.
    ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
    List<HashMap<String, Object>> recordsFromMainTable =
        getRecordsByCriteria(options, metadata, metadata.getFullyQualifiedName());
    // Unlike getRecordsByCriteria, finding nothing here is an error (2301), so callers can rely on
    // a non-empty list.
    if (recordsFromMainTable == null || recordsFromMainTable.isEmpty()) {
      String errorMessage = "There is no record in the database with the given criteria.";
      SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid", errorMessage);
      throw new OfflineObjectsException(2301,
          "OfflineObjectsError", String.format("%s: %s",
          "No record found in the database for given columns values or where condition", errorMessage));
    }

    return recordsFromMainTable;

  }

  /**
   * This method returns the record primary key values requested to the provided record in the main
   * table
   *
   * @param metadata
   * @param recordInMainTable
   * @return Map of key value pairs of primary keys
   */

  HashMap<String, Object> getPrimaryKeyValuesFromDBRecord(ObjectMetadata metadata,
      HashMap<String, Object> recordInMainTable) {

    SyncLogger.getSharedInstance()
        .logTrace(TAG + " : getPrimaryKeyValuesFromDBRecord", "Start.");
    // Copies only the primary-key columns from a row, and a key absent from the row maps to null.
    // Example: keys [id, region] over row {id: 4, region: "EU", name: "x"} give {id: 4, region:
    // "EU"}.
    List<String> primaryKeys = metadata.getPrimaryKey().getPrimaryKeyNamesList();
    HashMap<String, Object> primaryKeyValueMap = new HashMap<String, Object>();
    for (String key : primaryKeys) {

      primaryKeyValueMap.put(key, recordInMainTable.get(key));

    }
    return primaryKeyValueMap;
  }

  /**
   * Validates the where options first, then primaryKeys. Each check throws on failure, so reaching
   * the end means the options passed and true is returned.
   */
  boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
    // Validate Where Condition
    if (isWhereConditionValid(options)) {
      SyncLogger.getSharedInstance()
          .logInfo(TAG + " : areOptionsValid", "WhereCondition validation is successful");
    }
    // Validate Primary Keys
    Object primaryKeys = options.get("primaryKeys");
    // An absent or null primaryKeys entry is allowed and only warned about; an empty map is
    // rejected with 2305, and a non-empty map is handed to OptionsHelper.
    if (primaryKeys == null) {
      SyncLogger.getSharedInstance().logWarning(TAG + " : areOptionsValid",
          "Primary keys supplied through options are null.");
    } else {
      Map<String, Object> primaryKeysMap = (Map<String, Object>) primaryKeys;
      if (primaryKeysMap.size() == 0) {
        SyncLogger.getSharedInstance().logError(TAG + " : areOptionsValid",
            "Primary keys supplied through options are empty.");
        throw new OfflineObjectsException(2305,
            "OfflineObjectsError", "Primary key values cannot be null or empty");
      } else {
        if (OptionsHelper.arePrimaryKeysValid(options)) {
          SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid",
              "PrimaryKeys validation is successful");
        }
      }
    }
    return true;
  }

  /**
   * This method validates the attributes of the object records for datatype and mandatory
   * constraints
   *
   * @param sdkRecord
   * @return true, if the SDK record has no errors
   * @throws OfflineObjectsException if the SDK record has any constraint violations
   */

  boolean isRecordDataValid(SDKObjectRecord sdkRecord) throws OfflineObjectsException {
    SyncLogger.getSharedInstance()
        .logTrace(TAG + " : isRecordDataValid", "Start");

    // Never changes: problems are reported by throwing, so the method either returns true or does
    // not return.
    boolean isDataValid = true;
    HashMap<String, Object> data = sdkRecord.getData();
    ObjectAttribute objectAttribute;
    ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
    Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
    // Every key in the record's data must name an attribute in the metadata, and unknown keys fail
    // with 2310.
    while (iterator.hasNext()) {

      Map.Entry<String, Object> entry = iterator.next();
      String key = entry.getKey();
      objectAttribute = metadata.getAttributes().get(key);
      if (objectAttribute == null) {
        String errorMessage = "There is no attribute with " + key;
        SyncLogger.getSharedInstance().logError(TAG + " : isRecordDataValid", errorMessage);
        throw new OfflineObjectsException(2310,
            "OfflineObjectsError",
            String.format("%s: %s", "Invalid field or property found in the ORM input", key));
      }

      // A null value passes only for a nullable attribute (otherwise 2308) and skips the type
      // check.
      Object value = sdkRecord.objectForKey(key);
      if (value == null) {
        // check for nullable
        if (!objectAttribute.isNullable()) {
          String errorMessage =
              "Mandatory field Value cannot be null for field " + objectAttribute.getName();
          SyncLogger.getSharedInstance().logError(TAG + " : isRecordDataValid", errorMessage);
          throw new OfflineObjectsException(2308,
              "OfflineObjectsError", String.format("%s: %s",
              "Mandatory field or property missing in the ORM input",
              objectAttribute.getName()));
        }
        continue;

      }

      // Non-null values get a datatype check. The boolean result is ignored, so this line affects
      // the outcome only through an exception it throws.
      OptionsHelper.isValidAttribute(objectAttribute, value);
    }

    return isDataValid;
  }

  /**
   * This method performs referential integrity constraint checks for the sdkRecord
   *
   * @param sdkObjectRecord
   * @return true, if referential constraints for the sdkObjectRecord are valid
   * @throws OfflineObjectsException if referential constraints for the sdkObjectRecord are invalid
   */

  boolean isReferentialIntegrityValid(SDKObjectRecord sdkObjectRecord,
      SDKObjectRecord existingRecord)
      throws OfflineObjectsException {

    SyncLogger.getSharedInstance().logTrace(TAG + " : isReferentialIntegrityValid",
        "Start");
    ObjectMetadata metadata = sdkObjectRecord.getParentObject().getMetadata();
    ObjectMetadata targetObjectMetaData;

    LinkedHashSet<ObjectAttribute> sourceObjectAttributes = null;
    LinkedHashSet<ObjectAttribute> targetObjectAttributes = null;

    SyncLogger.getSharedInstance().logDebug(TAG + " : isReferentialIntegrityValid",
        "Validating SDK object record " + sdkObjectRecord.getData());

    // Only parent relationships are walked; each one names a table that must already hold the row
    // this record points to.
    List<Relationship> relationships = metadata.getParentRelationships();
    SyncLogger.getSharedInstance().logDebug(TAG + " : isReferentialIntegrityValid",
        "parent relationships count " + relationships.size());

    // Relationships are checked in list order, and the first one with no matching parent row ends
    // the call with 2302.
    for (int i = 0; i < relationships.size(); i++) {

      Relationship relationship = relationships.get(i);
      targetObjectMetaData = null;

      // Get parent object metadata and relationship attributes
      if (relationship.getType() == RelationshipType.OneToMany) {

        // For OneToMany the parent is the relationship's source object: its source attributes are
        // the parent key columns and its target attributes are this record's foreign-key columns.
        // Locally, sourceObjectAttributes holds the parent columns and targetObjectAttributes
        // holds the record's columns.
        targetObjectMetaData = relationship.getSourceObject();
        sourceObjectAttributes = relationship.getSourceAttributes();
        targetObjectAttributes = relationship.getTargetAttributes();

      } else if (relationship.getType() == RelationshipType.ManyToOne) {

        // For ManyToOne the roles are reversed: the parent is the target object, the target
        // attributes are the parent key columns and the source attributes are this record's
        // columns. They are stored in the same local variables as above.
        targetObjectMetaData = relationship.getTargetObject();
        sourceObjectAttributes = relationship.getTargetAttributes();
        targetObjectAttributes = relationship.getSourceAttributes();

      }

      //Returns true, if all the source object attributes are nullable and
      // attribute values in the sdk record for those attributes are null
      if (ValidationUtils.areAllForeignKeySourceObjectAttributeTypesNullableAndValuesNull(
          targetObjectAttributes, sdkObjectRecord)) {

        // A foreign key left entirely null on nullable columns references nothing, so this
        // relationship is skipped.
        SyncLogger.getSharedInstance().logWarning(TAG + " : isReferentialIntegrityValid",
            "all sourceObjectAttributes " + targetObjectAttributes
                + " are nullable and their respective attribute values are null in the record "
                + sdkObjectRecord.getData());

        continue;
      }

      // Only updates merge foreign key values with the existing record
      boolean shouldMergeFKValuesWithExistingValues =
          sdkObjectRecord.getAction() == SDKObjectRecordAction.update
              || sdkObjectRecord.getAction() == SDKObjectRecordAction.partialupdate;

      // Holds the record whose values are looked up in the parent: either the incoming record, or,
      // for an update that sends only part of a composite key, the incoming record merged over the
      // existing one.
      SDKObjectRecord sdkRecordToValidate;

      // Take care of partial update scenario, but child table need to updated with all values
      if (shouldMergeFKValuesWithExistingValues) {

        // An update that leaves this relationship's foreign key values unchanged needs no parent
        // lookup for it; the later relationships are still checked.
        if (!areForeignKeyValuesUpdated(sdkObjectRecord, targetObjectAttributes)) {
          //foreign key values are not updated so there's no need for
          // referential integrity validation
          continue;
        } else if (!areAllForeignKeyValuesSentForUpdate(sdkObjectRecord, targetObjectAttributes)) {
          // All foreign key values are not sent in sdk record
          sdkRecordToValidate = addForeignKeysToSDKRecord(sdkObjectRecord, existingRecord);
        } else {
          // All foreign-key columns were sent, so the incoming record alone describes the new
          // reference.
          sdkRecordToValidate = sdkObjectRecord;
        }
      } else {
        // Creates and any other non-update actions check the foreign-key values exactly as sent.
        sdkRecordToValidate = sdkObjectRecord;
      }

      // Fetch parent object record for the sdk record
      ArrayList<HashMap<String, Object>> results = getRelatedRecordsForGivenRecord(sdkRecordToValidate,
          targetObjectMetaData, sourceObjectAttributes, targetObjectAttributes);

      // Throw error, if no record present in the parent table
      if (results.size() == 0) {

        // Builds text such as "id = 7" from the parent column names and the values read from the
        // record's columns, for the 2302 message.
        String targetObjectAttributeKeyValuesString = getRelationshipTargetObjectAttributesKeyValuesAsString(
            sdkRecordToValidate, sourceObjectAttributes, targetObjectAttributes);
        String errorMessage = "There are no records in parent table "
            + targetObjectMetaData.getFullyQualifiedName() + " with key value(s) "
            + targetObjectAttributeKeyValuesString;

        SyncLogger.getSharedInstance()
            .logError(TAG + " : isReferentialIntegrityValid", errorMessage);
        throw new OfflineObjectsException(2302,
            "OfflineObjectsError",
            String.format("%s: %s", "Foreign key constraint violation error",
                errorMessage));
      }
    }

    SyncLogger.getSharedInstance()
        .logDebug(TAG + ": isReferentialIntegrityValid",
            "Is referential intigrity valid for object record " + sdkObjectRecord.getData()
                + " is true");

    return true;
  }

  /**
   * Joins parent column names with the record's values as "name = value" pairs separated by
   * commas. The caller passes the parent key columns second and the record's foreign-key columns
   * third, so here targetObjectAttributes holds parent columns. Example: parent [id, region] with
   * record {custId: 7, custRegion: "EU"} gives "id = 7, region = EU"; a column missing from the
   * record prints as null.
   */
  private String getRelationshipTargetObjectAttributesKeyValuesAsString(
      SDKObjectRecord sdkObjectRecord, LinkedHashSet<ObjectAttribute> targetObjectAttributes,
      LinkedHashSet<ObjectAttribute> sourceObjectAttributes) {

    StringBuilder targetObjectAttributesKeyValues = new StringBuilder();

    HashMap<String, Object> attributeRelationship = getKeyValueMap(sdkObjectRecord,
        targetObjectAttributes, sourceObjectAttributes);

    int i = 0;
    for (ObjectAttribute targetObjectAttribute : targetObjectAttributes) {
      String targetObjectAttributeName = targetObjectAttribute.getName();

      targetObjectAttributesKeyValues.append(targetObjectAttributeName);
      targetObjectAttributesKeyValues.append(" = ");
      targetObjectAttributesKeyValues.append(attributeRelationship.get(targetObjectAttributeName));

      // Adds no separator after the last pair.
      if (i < targetObjectAttributes.size() - 1) {
        targetObjectAttributesKeyValues.append(", ");
      }

      ++i;
    }

    return targetObjectAttributesKeyValues.toString();
  }

  /**
   * Translates values from one set of columns to another by position: the i-th attribute of the
   * third argument is read from the record and stored under the name of the i-th attribute of the
   * second argument. Position follows the insertion order of each LinkedHashSet, and the second
   * set must have at least as many entries as the third. Example: second [id], third [customerId],
   * record {customerId: 7} gives {id: 7}.
   */
  private HashMap<String, Object> getKeyValueMap(SDKObjectRecord sdkObjectRecord,
      LinkedHashSet<ObjectAttribute> sourceObjectAttributes,
      LinkedHashSet<ObjectAttribute> targetObjectAttributes) {

    HashMap<String, Object> recordValues = new HashMap<>();

    Object[] targetObjectAttributesArray = targetObjectAttributes.toArray();
    Object[] sourceObjectAttributesArray = sourceObjectAttributes.toArray();
    HashMap<String, Object> sdkRecordData = sdkObjectRecord.getData();

    for (int i = 0; i < targetObjectAttributesArray.length; ++i) {

      ObjectAttribute targetObjectAttribute = (ObjectAttribute) targetObjectAttributesArray[i];
      // Columns absent from the record's data are left out, so the result can hold fewer keys than
      // the relationship has; a key present with a null value is kept as null.
      if (sdkRecordData.containsKey(targetObjectAttribute.getName())) {
        Object value = sdkObjectRecord.objectForKey(targetObjectAttribute.getName());

        ObjectAttribute sourceObjectAttribute = (ObjectAttribute) sourceObjectAttributesArray[i];
        recordValues.put(sourceObjectAttribute.getName(), value);
      }
    }
    return recordValues;
  }

  /**
   * This method validates whereCondition and whereConditionAsAString sent in options for datatype
   * and mandatory constraints
   *
   * @param options
   * @return true, if where condition sent in the options is valid
   * @throws OfflineObjectsException if where condition sent in the options has constraint violations
   */
  boolean isWhereConditionValid(Map<String, Object> options) throws OfflineObjectsException {

    SyncLogger.getSharedInstance()
        .logTrace(TAG + " : isWhereConditionValid", "Start");

    // Validate Where Condition Syntax
    Object whereCondition;
    ObjectAttribute attribute;
    // When the whereCondition key is present, its value must be a non-null Map; each failure is
    // reported as code 2304.
    if (options.containsKey("whereCondition")) {
      whereCondition = options.get("whereCondition");

      if (whereCondition == null) {
        String errorMessage = "whereCondition is passed as null";
        SyncLogger.getSharedInstance().logError(TAG + ": isValidWhereCondition", errorMessage);
        throw new OfflineObjectsException(2304,
            "OfflineObjectsError", String.format("%s: %s",
            "Supplied options are invalid, common causes are incorrect property name or value or data types",
            errorMessage));
      }
      if (!(whereCondition instanceof Map)) {
        String errorMessage = "whereCondition should be of type map";
        SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", errorMessage);
        throw new OfflineObjectsException(2304,
            "OfflineObjectsError", String.format("%s: %s",
            "Supplied options are invalid, common causes are incorrect property name or value or data types",
            errorMessage));
      }
      SyncLogger.getSharedInstance().logDebug(TAG + ": isWhereConditionValid",
          "Validating Where Condition " + whereCondition);

      Map<String, Object> whereConditionMap = (Map<String,Object>)whereCondition;
      // An empty map passes without needing metadata; a non-empty one requires an ObjectMetadata
      // under the metadata option to check each column.
      if (whereConditionMap.size() > 0) {
        ObjectMetadata metaData = (ObjectMetadata) options.get("metadata");
        if (metaData == null) {
          SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", "metadata is null");
          String errorMessage = "metadata is null";
          throw new OfflineObjectsException(2304,
              "OfflineObjectsError", String.format("%s: %s",
              "Supplied options are invalid, common causes are incorrect property name or value or data types",
              errorMessage));
        }

        // Each column must exist in the metadata (2310). A null value needs a nullable attribute
        // (2308), and a non-null value is type-checked by OptionsHelper.
        for (Map.Entry<String, Object> stringObjectEntry : whereConditionMap.entrySet()) {
          attribute = metaData.getAttributes().get(stringObjectEntry.getKey());
          if (attribute == null) {
            String errorMessage = stringObjectEntry.getKey() + " is invalid field";
            SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", errorMessage);
            throw new OfflineObjectsException(2310,
                "OfflineObjectsError",
                String.format("%s: %s", "Invalid field or property found in the ORM input",
                    stringObjectEntry.getKey()));
          }
          if (stringObjectEntry.getValue() == null) {
            if (!attribute.isNullable()) {
              String errorMessage = "Mandatory field Value cannot be null for field " + attribute.getName();
              SyncLogger.getSharedInstance().logError(TAG + " : isWhereConditionValid", errorMessage);
              throw new OfflineObjectsException(2308,
                  "OfflineObjectsError",
                  String.format("%s: %s", "Mandatory field or property missing in the ORM input",
                      attribute.getName()));
            }
          } else {
            OptionsHelper.isValidAttribute(attribute, stringObjectEntry.getValue());
          }
        }
      }
    }

    //validating whereconditionasstring
    if (options.containsKey("whereConditionAsAString")) {
      // A whereConditionAsAString entry must hold a String; a null value also fails the instanceof
      // test and raises 2304.
      Object whereConditionAsAString = options.get("whereConditionAsAString");

      if (!(whereConditionAsAString instanceof String)) {
        String errorMessage = "Value sent for WhereConditionAsAString is not an instance of String.";
        SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", errorMessage);
        throw new OfflineObjectsException(2304,
            "OfflineObjectsError", String.format("%s: %s",
            "Supplied options are invalid, common causes are incorrect property name or value or data types",
            errorMessage));
      }
    }

    return true;
  }

  /**
   * This method validates the change tracking options
   *
   * @param options
   * @return true, if options specified are valid
   * @throws OfflineObjectsException if options specified are invalid
   */

  boolean areChangeTrackingOptionsValid(Map<String, Object> options)
      throws OfflineObjectsException {
    // check mutualExclusionOptions
    if (options != null) {
      // Runs before the individual flag checks, so a conflicting combination is reported as 2313
      // first. Null options skip every check and the method returns true.
      areMutuallyExclusive(options);

      // OptionsHelper judges each flag; a true result here only leads to a log line.
      if (OptionsHelper.isValidBoolTypeOption(options, "trackChanges")) {
        SyncLogger.getSharedInstance().logInfo(TAG + "areChangeTrackingOptionsValid",
            "The flag trackChanges is set for the record.");
      }
      if (OptionsHelper.isValidBoolTypeOption(options, "trackIntermediateUpdates")) {
        SyncLogger.getSharedInstance().logInfo(TAG + "areChangeTrackingOptionsValid",
            "The flag trackIntermediateUpdates is set for the record.");
      }
      if (OptionsHelper.isValidBoolTypeOption(options, "markForUpload")) {
        SyncLogger.getSharedInstance().logInfo(TAG + "areChangeTrackingOptionsValid",
            "The flag markForUpload is set for the record.");
      }
    }
    return true;
  }

  /**
   * This method checks whether options are mutually exclusive or not
   *
   * @param options
   * @throws OfflineObjectsException if options are not exclusive
   */

  private void areMutuallyExclusive(Map<String, Object> options) throws OfflineObjectsException {

    boolean isValid = true;
    String errorMsg = "";

    // Only trackChanges conflicts with the others: when it is present, trackIntermediateUpdates or
    // markForUpload is rejected, whatever the values. trackIntermediateUpdates with markForUpload
    // and no trackChanges passes. Both conflicts are gathered into one message before a single
    // 2313 is thrown.
    if (options.containsKey("trackChanges")) {

      //trackChanges and trackIntermediateUpdates
      if (options.containsKey("trackIntermediateUpdates")) {
        errorMsg = "Provide either \"trackChanges\" or "
            + "\"trackIntermediateChanges\" in options. ";
        SyncLogger.getSharedInstance().logError(TAG + ": areMutuallyExclusive", errorMsg);
        isValid = false;
      }
      //trackChanges and markForUpload
      if (options.containsKey("markForUpload")) {
        // concat keeps the first conflict's text, so both conflicts appear in the message.
        errorMsg = errorMsg.concat("Provide either \"trackChanges\" or \"markForUpload\" in options.");
        SyncLogger.getSharedInstance().logError(TAG + ": areMutuallyExclusive", errorMsg);
        isValid = false;
      }

      if (!isValid) {
        throw new OfflineObjectsException(2313,
            "OfflineObjectsError", String.format("%s: %s",
            "Supplied options cannot be used together, they are mutually exclusive", errorMsg));
      }
    }
  }

  /**
   * Merges several data maps into one new record for parentObject; a null or empty list fails with
   * 2300.
   */
  SDKObjectRecord createSDKRecordFromDataMaps(List<Map<String, Object>> listOfDataMaps,
      SDKObject parentObject) throws OfflineObjectsException {

    SyncLogger.getSharedInstance().logTrace(TAG + " : createSDKRecordFromDataMaps", "Start");
    //Check if list has valid data
    if (listOfDataMaps == null || listOfDataMaps.size() <= 0) {
      SyncLogger.getSharedInstance().logError(TAG + " : createRecordFromDataMaps",
          "List sent for building SDKRecord invalid!");
      throw new OfflineObjectsException(2300,
          "OfflineObjectsError", String.format("%s: %s",
          "An error occurred in the ORM operation",
          "List sent for building SDKRecord invalid!"));
    }

    //Create map of key value pairs
    HashMap<String, Object> mapOfKeyValues = new HashMap<>(32);
    int dataMapsCount = listOfDataMaps.size();
    // Maps are merged in list order, so a later map overwrites an earlier key: [{a: 1}, {a: 2, b:
    // 3}] gives {a: 2, b: 3}. A null entry, or a map that is not a HashMap, fails with 2300.
    for (int index = 0; index < dataMapsCount; index++) {

      Object map = listOfDataMaps.get(index);
      if (map instanceof HashMap) {
        mapOfKeyValues.putAll((HashMap<String, Object>) map);
      } else {
        SyncLogger.getSharedInstance().logError(TAG + " : createRecordFromDataMaps",
            "List contains null or datatype other than Hashmap");
        throw new OfflineObjectsException(2300,
            "OfflineObjectsError", String.format("%s: %s",
            "An error occurred in the ORM operation",
            "List contains datatype null or other than Hashmap"));
      }
    }

    return new SDKObjectRecord(mapOfKeyValues, parentObject);
  }

  /**
   * Returns an insert into <name>_ORIGINAL only when no row for the primaryKeys option is there
   * yet; otherwise it returns null, so the first stored copy is kept and callers must handle the
   * null.
   */
  KNYPreparedStatement buildPreparedStatementForOriginalTable(
      SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {

    SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForOriginalTable",
        "Start");

      KNYPreparedStatement insertPreparedStatement;
      ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
      String tableName = metadata.getFullyQualifiedName() + "_ORIGINAL";

      // The lookup keys come from options rather than from the record, so options must carry
      // primaryKeys.
      Map<String, Object> primaryKeys = (Map<String, Object>) options.get("primaryKeys");

      HashMap<String, Object> record = getRecordByPK(primaryKeys, metadata, tableName);

      if (record == null || record.size() <= 0) {
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable",
            "Record not present in original table, creating insert prepared statement.");
        insertPreparedStatement = getInsertPreparedStatement(sdkRecord, tableName);
      } else {
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable",
            "Record already present in original table.");
        insertPreparedStatement = null;
      }
      return insertPreparedStatement;
  }

  /**
   * Builds an insert into <name>_HISTORY on every call, without looking for an existing row first.
   */
  KNYPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord sdkRecord, Map<String, Object> options)
      throws OfflineObjectsException {

    SyncLogger.getSharedInstance()
        .logTrace(TAG + " : buildPreparedStatementForHistoryTable", "Start");

      KNYPreparedStatement insertPreparedStatement;

          String tableName = sdkRecord.getParentObject().getMetadata().getFullyQualifiedName()
              + "_HISTORY";

      HashMap<String, ObjectAttribute> binaryColumnsMap = sdkRecord.getParentObject().getMetadata().getBinaryAttributes();
      // For each binary attribute, the konyBlobId_ key for that column is removed from the map
      // returned by getData before the insert is built.
      for(String binaryColumn : binaryColumnsMap.keySet()){
        sdkRecord.getData().remove("konyBlobId_" + binaryColumn);
      }
          insertPreparedStatement = getInsertPreparedStatement(sdkRecord, tableName);

      return insertPreparedStatement;
  }

  /**
   * Builds a Create statement for any table name from all of the record's data, ordered by
   * metadata. A database error is rewrapped with its code, domain and message kept.
   */
  KNYPreparedStatement getInsertPreparedStatement(SDKObjectRecord sdkRecord,
      String tableName) throws OfflineObjectsException {
    try {

      SyncLogger.getSharedInstance().logTrace(TAG + " : getInsertPreparedStatement", "Start");
      ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

      KNYBasePreparedStatementBuilder
          preparedStatementBuilder = KNYPreparedStatementBuilderFactory
          .getPreparedStatementForTableName(tableName,
              KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);

      List<LinkedHashMap<String, Object>> insertValueMap = CommonUtils
          .convertToOrderedKeyValuePairs(sdkRecord.getData(), metadata);

      return preparedStatementBuilder.addInsertValuesMap(insertValueMap).build();
    } catch (KNYDatabaseException e) {
      throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
    }
  }

  HashMap<String, Object> getCommonMetaInfo(SDKObjectRecord sdkRecord) throws OfflineObjectsException {

    SyncLogger.getSharedInstance().logTrace(TAG + " : getCommonMetaInfo", "Start");

    HashMap<String, Object> metaInfo = new HashMap<>(8);
    // The change type is the action's code. The two counters come from the sync meta info of the
    // object service, which is looked up by the parent object's service name.
    metaInfo.put("konysyncchangetype", sdkRecord.getAction().getActionCode());
    KSSDKObjectService objectService = KSSDKObjectService.getInstanceByName(sdkRecord.getParentObject().getObjectServiceName());

    KSSyncMetaInfo syncMetaInfo = objectService.getMetaInfo();
    int replaySequenceNumber = syncMetaInfo.getReplaySequenceNumber();
    metaInfo.put("replaysequencenumber", replaySequenceNumber);
    int uploadSessionNumber = syncMetaInfo.getUploadSyncVersionNumber();
    metaInfo.put("uploadsessionno", uploadSessionNumber);

    return metaInfo;
  }

  /**
   * Works from the parent side: for a parent-object record it reads each parent key column and
   * stores the value under the matching child column name, giving the foreign-key values for a
   * child row. Example: OneToMany Customer(id) to Order(customerId) with record {id: 7} yields
   * {customerId: 7}. Other relationship types give an empty map.
   */
  static HashMap<String, Object> getForeignKeyValueMapFromRelation(Relationship relationship,
      SDKObjectRecord sdkRecord) {
    //From Parent relationship, find the relation fields and translate the values

    Object columnValue;
    LinkedHashSet<ObjectAttribute> childObjectAttributes = null;
    LinkedHashSet<ObjectAttribute> parentObjectAttributes = null;
    // For OneToMany the source is the parent and the target is the child; ManyToOne reverses this.
    if (relationship.getType() == RelationshipType.OneToMany) {
      childObjectAttributes = relationship.getTargetAttributes();
      parentObjectAttributes = relationship.getSourceAttributes();

    } else if (relationship.getType() == RelationshipType.ManyToOne) {
      childObjectAttributes = relationship.getSourceAttributes();
      parentObjectAttributes = relationship.getTargetAttributes();
    }
    HashMap<String, Object> foreignKeyValueMap = new HashMap<>(
        32);

    if (parentObjectAttributes != null && childObjectAttributes != null) {

      Object[] parentObjectAttributesArray = parentObjectAttributes.toArray();
      Object[] childObjectAttributesArray = childObjectAttributes.toArray();

      for (int index = 0; index < parentObjectAttributesArray.length; index++) {
        //Get column names from Parent
        ObjectAttribute parentObjectAttribute = (ObjectAttribute) parentObjectAttributesArray[index];
        // Parent columns absent from the record are skipped; child columns are paired with them by
        // position in the two ordered sets.
        if (sdkRecord.getData().containsKey(parentObjectAttribute.getName())) {
          columnValue = sdkRecord.objectForKey(parentObjectAttribute.getName());
          //Find the corresponding child column name and add it to the map
          ObjectAttribute targetObjectAttribute = (ObjectAttribute) childObjectAttributesArray[index];
          foreignKeyValueMap.put(targetObjectAttribute.getName(),
              columnValue);
        }
      }
    }
    return foreignKeyValueMap;
  }

  Integer getLastGeneratedIDForObjectService(String objectServiceName)
      throws OfflineObjectsException {
    SyncLogger.getSharedInstance().logTrace(TAG + " : getLastGeneratedIDForObjectService", "Start");

    // An OfflineObjectsException is logged and rethrown unchanged, and any RuntimeException is
    // wrapped as 2300, so callers see a single exception type.
    try {
     KSSDKObjectService objectService = KSSDKObjectService.getInstanceByName(objectServiceName);
      KSSyncMetaInfo syncMetaInfo = objectService.getMetaInfo();
      return syncMetaInfo.getLastGeneratedId();

    } catch (OfflineObjectsException sbe) {
      SyncLogger.getSharedInstance().logError(TAG + " : getLastGeneratedIDForObjectService",
          "Error in fetching lastGeneratedID. Error : " + sbe.getMessage());
      throw sbe;
    } catch (RuntimeException e) {
      SyncLogger.getSharedInstance().logError(TAG + " : getLastGeneratedIDForObjectService",
          "Error in fetching lastGeneratedID. Error : " + e.getMessage());
      throw new OfflineObjectsException(2300,
          "OfflineObjectsError", String.format("%s: %s","An error occurred in the ORM operation",e.getMessage()),e);
    }
  }

  /**
   * Returns a new record whose data is the given data overlaid with the primaryKeys option, so key
   * values from options win: {id: 1, name: "x"} with primaryKeys {id: 5} gives {id: 5, name: "x"}.
   */
  static SDKObjectRecord addPrimaryKeysToSDKRecord(SDKObjectRecord sdkRecord, Map<String, Object> options){

    HashMap<String, Object> data = new HashMap<>(32);
    data.putAll(sdkRecord.getData());
    data.putAll((Map<String, Object>) options.get("primaryKeys"));

      return new SDKObjectRecord(data, sdkRecord.getParentObject());
  }

  /**
   * Queries the main table of metaData with equality conditions built by getKeyValueMap.
   * sourceObjectAttributes name the columns of that table, and targetObjectAttributes name the
   * columns read from the record.
   */
  ArrayList<HashMap<String, Object>> getRelatedRecordsForGivenRecord(SDKObjectRecord sdkObjectRecord,
      ObjectMetadata metaData, LinkedHashSet<ObjectAttribute> sourceObjectAttributes,
      LinkedHashSet<ObjectAttribute> targetObjectAttributes) throws OfflineObjectsException {

    SyncLogger.getSharedInstance().logTrace(TAG + " : getRelatedRecordsForGivenRecord", "Start");
    metaData.getFullyQualifiedName();
    ArrayList<HashMap<String, Object>> results;
    try {

      HashMap<String, Object> foreignKeyValueMap = getKeyValueMap(sdkObjectRecord,
          sourceObjectAttributes, targetObjectAttributes);
      List<HashMap<String, Object>> hashMapList = KSSyncDatabaseHelper
          .getRecordsInTableByWhereCondition(
              TableType.Main, foreignKeyValueMap, metaData);
      results = (ArrayList<HashMap<String, Object>>) hashMapList;

    } catch (OfflineObjectsException se) {
      SyncLogger.getSharedInstance()
          .logError(TAG + " : getRelatedRecordsForGivenRecord", se.getMessage());
      throw se;
    } catch (RuntimeException e) {
      SyncLogger.getSharedInstance()
          .logError(TAG + " : getRelatedRecordsForGivenRecord", e.getMessage());
      throw new OfflineObjectsException(2300,
          "OfflineObjectsError", String.format("%s: %s","An error occurred in the ORM operation",e.getMessage()),e);
    }

    return results;
  }

  /**
   * Tells whether an update changes this relationship's foreign key. It returns false when the
   * record sends none of the given columns, or when the main table already has a row with this
   * primary key and these foreign-key values.
   */
  static boolean areForeignKeyValuesUpdated(SDKObjectRecord sdkObjectRecord,
      LinkedHashSet<ObjectAttribute> targetObjectAttributes) throws OfflineObjectsException {
    ObjectMetadata metaData = sdkObjectRecord.getParentObject().getMetadata();
    HashMap<String, Object> foreignKeyValues = new HashMap<>(
        32);

    for (ObjectAttribute targetObjectAttribute : targetObjectAttributes) {
      if (sdkObjectRecord.getData()
          .containsKey(targetObjectAttribute.getName())) {
        Object value = sdkObjectRecord.objectForKey(targetObjectAttribute.getName());
        foreignKeyValues.put(targetObjectAttribute.getName(), value);
      }
    }

    //There are no attributes related to relationship
    if (foreignKeyValues.isEmpty()) {
      return false;
    }

    // Adding the primary key to the sent foreign-key values limits the lookup to this record's own
    // row. Example: for update {id: 3, customerId: 9}, if row 3 already has customerId 9 a row is
    // found and false is returned; otherwise the result is true and the parent check runs.
    HashMap<String, Object> primaryKeyValueMap = sdkObjectRecord.getPrimaryKeyValueMapOfRecord(
        metaData.getPrimaryKey().getPrimaryKeyNamesList());

    // check if any record present in main table with new foreign key reference or primary key values
    foreignKeyValues.putAll(primaryKeyValueMap);

    ArrayList<HashMap<String, Object>> results = (ArrayList<HashMap<String, Object>>) KSSyncDatabaseHelper
        .getRecordsInTableByWhereCondition(TableType.Main, foreignKeyValues, metaData);

    //update attempt with the same values
    if (results != null && results.size() > 0) {
      return false;
    }

    return true;
  }

  /**
   * True only when every given column is a key in the record's data, even if its value is null.
   */
  private static boolean areAllForeignKeyValuesSentForUpdate(SDKObjectRecord sdkObjectRecord,
      LinkedHashSet<ObjectAttribute> targetObjectAttributes) {
    for (ObjectAttribute targetObjectAttribute : targetObjectAttributes) {

      if (!sdkObjectRecord.getData().containsKey(targetObjectAttribute.getName())) {
        return false;
      }
    }

    return true;
  }

  /**
   * The incoming data is applied over the existing record's data, so sent values win, and unsent
   * columns, such as the other half of a composite foreign key, come from the stored row.
   */
  private static SDKObjectRecord addForeignKeysToSDKRecord(SDKObjectRecord sdkRecord,
      SDKObjectRecord existingRecord) {
    HashMap<String, Object> data = new HashMap<>(32);
    data.putAll(existingRecord.getData());
    data.putAll(sdkRecord.getData());
    return new SDKObjectRecord(data, sdkRecord.getParentObject());
  }

  /**
   * Only a Boolean markForUpload counts, and its value is negated. False gives true, meaning
   * defer. True, a missing key, null options or a non-Boolean value such as the string "false" all
   * give false.
   */
  public boolean isSDKRecordToBeDeferredFromUpload(Map<String, Object> options) {

    SyncLogger.getSharedInstance()
        .logTrace(TAG + " : isSDKRecordToBeDeferredForUpload ", "with options " + options);

    boolean deferFromUpload = false;

    if (options != null) {
      Object markForUpload = options.get("markForUpload");
      if (markForUpload != null && markForUpload instanceof Boolean) {
        deferFromUpload = !Boolean.parseBoolean(markForUpload.toString());
      }
    }

    SyncLogger.getSharedInstance()
        .logTrace(TAG + " : isSDKRecordToBeDeferredForUpload ", String.valueOf(deferFromUpload));

    return deferFromUpload;
  }

  /**
   * Looks up the record's rows in <name>_HISTORY by its primary key and throws 2314 if any row's
   * change type, compared as text, is one of the deferred action codes. Otherwise it returns
   * false, and a record without primary-key values is not checked.
   */
  public boolean checkIfRecordIsAlreadyDeferredFromUpload(SDKObjectRecord sdkRecord)
      throws OfflineObjectsException {

    boolean isAlreadyDeferredFromUpload = false;
    ObjectMetadata metaData = sdkRecord.getParentObject().getMetadata();

    HashMap<String, Object> primaryKeyValues = sdkRecord.getPrimaryKeyValueMapOfRecord(
        metaData.getPrimaryKey().getPrimaryKeyNamesList());

    if (primaryKeyValues != null && !primaryKeyValues.isEmpty()) {

      String historyTableName = metaData.getFullyQualifiedName() + "_HISTORY";
      Map<String, Object> criteriaOptions = new HashMap<>(4);
      criteriaOptions.put("criteria", CRUDConstants.Criteria.PRIMARY_KEYS);
      criteriaOptions.put("primaryKeys", primaryKeyValues);

      List<HashMap<String, Object>> historyRecords =
          getRecordsByCriteria(criteriaOptions, metaData, historyTableName);

      // Rows are scanned until the first deferred change type, which ends the call with the
      // exception.
      if (historyRecords != null && !historyRecords.isEmpty()) {
        List<String> deferredActionCodes = getDeferredActionCodes();
        for (HashMap<String, Object> historyRecord : historyRecords) {
          Object changeType = historyRecord.get("konysyncchangetype");
          if (changeType != null && deferredActionCodes.contains(String.valueOf(changeType))) {
            throw new OfflineObjectsException(2314,
                "OfflineObjectsError",
                "Non deferred operation is not allowed on this record as previous changes are in deferred and sync pending state");
          }
        }
      }
    }

    return isAlreadyDeferredFromUpload;
  }

  /**
   * Splits the comma-separated text from MarkForUploadUtils and trims each entry, removing at most
   * one leading and one trailing single quote, so an entry written as 'c1' becomes c1 and can be
   * compared with a change type read from a row.
   */
  private static List<String> getDeferredActionCodes() {
    List<String> codes = new ArrayList<>();
    for (String code : MarkForUploadUtils.getDeferredActionCodesAsString().split(",")) {
      String value = code.trim();
      if (value.startsWith("'")) {
        value = value.substring(1);
      }
      if (value.endsWith("'")) {
        value = value.substring(0, value.length() - 1);
      }
      codes.add(value.trim());
    }
    return codes;
  }

  public void markSDKRecordAsDeferredFromUpload(SDKObjectRecord sdkObjectRecord) {

    SyncLogger.getSharedInstance().logTrace(TAG, "markSDKRecordAsDeferredForUpload for sdk record " + sdkObjectRecord);

    // Only create, update and delete have deferred counterparts; partialupdate and every other
    // action are left as they are. The record's action is changed in place.
    switch (sdkObjectRecord.getAction()) {
    case create:
      SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record create action to deferred action");
      sdkObjectRecord.setAction(SDKObjectRecordAction.deferredcreate);
      break;
    case update:
      SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record update action to deferred update");
      sdkObjectRecord.setAction(SDKObjectRecordAction.deferredupdate);
      break;
    case delete:
      SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record delete action to deferred delete");
      sdkObjectRecord.setAction(SDKObjectRecordAction.deferreddelete);
      break;
    default:
      SyncLogger.getSharedInstance().logDebug(TAG, "sdk record action not supported for deffering");
      break;
    }
  }

  /**
   * Method to fetch projection columns from metadata
   *
   * @param metadata
   * @return List of column names
   */
  protected List<String> getColumnNamesFromMetadata(ObjectMetadata metadata) {
    SyncLogger.getSharedInstance()
        .logTrace(TAG + " : getProjectionColumnsFromMetadata", "Start.");

    // Holds the metadata's attribute names in the iteration order of the attribute map's key set.
    List<String> projectionColumns = new ArrayList<>(32);
    // Add regular attributes of Object
    projectionColumns.addAll(metadata.getAttributes().keySet());

    return projectionColumns;
  }

  /**
   * This method implements ORM operation depending on the operation specified
   *
   * @param sdkRecord
   * @param options
   * @return operation result
   * @throws OfflineObjectsException if supplied options are invalid for the SDK record
   */

  public abstract Object perform(SDKObjectRecord sdkRecord, Map<String, Object> options) throws
      OfflineObjectsException;

  /**
   * This method performs operation on database
   *
   * @param sdkObjectRecord
   * @param options
   * @return performed operation result
   * @throws OfflineObjectsException
   */

  abstract protected Object performDBOperation(SDKObjectRecord sdkObjectRecord,
      Map<String, Object> options) throws OfflineObjectsException;
}
