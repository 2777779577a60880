package sync.kony.com.syncv2library.orm;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.h.ConditionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.constants.RelationType;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.metadata.Relationship;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncUtils;

/**
 * This class is responsible to perform delete operation on the Sync Container.
 * This class is internal to Sync SDK. Please see {@link SDKObject} for client API documentation.
 *
 */

public class DeleteManager extends OfflineRecordOperations {
	/**
	 * Log Tag used by Sync
	 */
	private final String logTag = DeleteManager.class.getName();

	/**
	 * The JVM initialises this holder class only on the first getInstance call, so the single
	 * instance is created lazily and thread-safely without locking.
	 */
	private static class InstanceHolder {
		private static final DeleteManager instance = new DeleteManager();
	}
	
	/**
	 * The constructor is private so the holder's instance is the only one; every caller shares it,
	 * and per-call state must travel in the arguments.
	 */
	private DeleteManager() {}
	
	public static DeleteManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * This method is responsible to check the validity of the given SDK object record and if valid, perform the Delete operation.
	 * @param record Record data to be deleted.
	 * @param options Options to pass. Supported options include isDeleteByPK and trackChanges.
	 * @return boolean Returns the true if delete operation is successful, otherwise throws an error.
	 * @throws OfflineObjectsException
	 */
	@Override
	public Object performOperation(DataRecord record, Map<String,Object> options)throws OfflineObjectsException{
		SyncLogger.getInstance().trace(logTag+ " : perform", "Start.");
		
		// The result only decides whether the success line is logged; execution continues either
		// way.
		if(areChangeTrackingOptionsValid(options)){
			SyncLogger.getInstance().info(logTag+" : perform", "Change Tracking option validation is successful");
		}
		// This must run before validation and before performDBOperation, because
		// buildMainTableStatement switches on the "criteria" entry and a null enum in a switch
		// throws NullPointerException.
		setCriteriaInOptions(options);
		if(!OptionsValidator.isValidationSkipped(options)) {
			// The "isDeleteByPK" option must be a Boolean here when present. A missing value
			// means false, and any other type throws ClassCastException.
			Object deleteByPkOption = options.get("isDeleteByPK");
			boolean isDeleteByPk = deleteByPkOption != null && ((Boolean)deleteByPkOption).booleanValue();
			boolean isDeferred = isDeferredForUpload(options);
			if(isDeleteByPk) {
				if(OptionsValidator.arePrimaryKeysSentInOptionsValid(options)){
					SyncLogger.getInstance().info(logTag +":perform", "Options validation for deleteByPK is successful");
				}
			} else {
				if(areOptionsValid(options)){
					SyncLogger.getInstance().info(logTag +":perform", "Options validation for delete is successful");
				}
			}
			// Validation works on a copy because isSDKRecordValid overwrites "primaryKeys" for
			// each fetched row. The caller's options reach performDBOperation unchanged.
			HashMap<String,Object> optionsClone = new HashMap<String,Object>(options);
			if(isSDKRecordValid(record, optionsClone, isDeferred, isDeleteByPk)){
				SyncLogger.getInstance().info(logTag +":perform", "Record validation is successful");
			}
			// The record is marked deferred only after isSDKRecordValid has run over every
			// matching row.
			if(isDeferred) {
				markAsDeferredForUpload(record);
			}
			
		}
		// When validation is skipped, the caller's options go straight to the database step.
		return performDBOperation(record,options);
	}
	
	/**
	 * Fetches the records matching the given options and executes the delete statements built for them.
	 * @param record
	 * @param options
	 * @return true if the records were deleted
	 * @throws OfflineObjectsException if no matching record is found
	 */
	protected Object performDBOperation(DataRecord record, Map<String, Object> options) throws OfflineObjectsException{
		SyncLogger.getInstance().trace(logTag+ " : performDBOperation", "Start.");
		List<HashMap<String, Object>> records = null;
		ObjectMetadata object = record.getSdkObject().getMetadata();
		// A null or empty result aborts with error 2301 before any statement is built.
		records = getRecordsByCriteria(options, object, object.getTableName());
		if(records != null && records.size() > 0){
			ArrayList<KNYPreparedStatement> preparedStatements = buildPreparedStatements(record, options, records);
			// All statements, including cascaded children, original-table copies and history rows,
			// run in one transaction, so a delete is applied entirely or not at all.
			KSSyncDatabaseHelper.executeStatementsAsTransaction(preparedStatements);
			return true;
		} else {
			SyncLogger.getInstance().error(logTag+ " : performDBOperation", "Error in fetching record from main table!");
			throw new OfflineObjectsException(2301, "OfflineObjectsError", String.format("%s: %s", "No record found in the database for given columns values or where condition", "Error in fetching record from main table!"));
		}
	}

	/**
	 * This behavior method returns an array of PrepartedStatements for performing delete operation on the Sync Container.
	 * @param record Record data to be deleted.
	 * @param options Options to pass.
	 * @param records Records fetched from the main table for the given options.
	 * @return ArrayList of Prepared Statements that are to be submitted for delete operation.
	 * @throws OfflineObjectsException
	 */
	private ArrayList<KNYPreparedStatement> buildPreparedStatements(DataRecord record, Map<String,Object> options, List<HashMap<String, Object>> records) throws OfflineObjectsException {
		SyncLogger.getInstance().trace(logTag+ " : buildPreparedStatements", "Start.");
		
		ObjectMetadata object = record.getSdkObject().getMetadata();
		// This parses the option as a string, so a missing value reads as "null" and gives false.
		// Only "true", in any case, gives true.
		boolean isDeleteByPK = Boolean.valueOf(String.valueOf(options.get("isDeleteByPK")));
		
		ArrayList<KNYPreparedStatement> preparedStatementList = new ArrayList<KNYPreparedStatement>(32);
		
		// Per-row writes of "primaryKeys" go into this copy and never into the caller's map.
		HashMap<String, Object> clonedOptions = new HashMap<String, Object>(options);
		
		// The main-table delete is built first from the original criteria. Built after the loop
		// with PRIMARY_KEYS criteria, it would pick up the last row's keys.
		KNYPreparedStatement deletePreparedStatement = buildMainTableStatement(record, clonedOptions);
		preparedStatementList.add(deletePreparedStatement);
		
		for(HashMap<String, Object> rowValues : records){
			// When deleting by primary key, the caller's keys already name the row. Otherwise each
			// fetched row's own keys replace them so the per-row statements target that row.
			if(!isDeleteByPK) {
				clonedOptions.put("primaryKeys", extractPrimaryKeyValues(object,rowValues));
			}
			// Cascades are followed only if at least one relationship cascades. Without any
			// cascade, child rows were already rejected during validation.
			if(getCommonMetaInfo(object))
			{
				// Relationship values are read from the stored row rather than from the caller's
				// record, which may hold only a where condition.
				DataRecord clonedRecord = new DataRecord(rowValues, record.getSdkObject());
				clonedRecord.setOperation(ActionType.delete);
				ObjectMetadata opObject = clonedRecord.getSdkObject().getMetadata();
				List<Relationship> metadataRelationships = opObject.getRelationships();
				buildChildStatements(clonedRecord, metadataRelationships, preparedStatementList, clonedOptions);
			}
			buildRecordStatements(record,clonedOptions,rowValues,preparedStatementList);
		}
		
		return preparedStatementList;
	}

	/**
	 * This behavior method is responsible to check if the given sdk object has any cascade relations for delete and if present, follow the relationship to complete full cascade
	 * @param parentSdkObject parentSdkObject.
	 * @param options where condition used to find the records to delete.
	 * @param statementList statementList.
	 * @param copyOptions copyOptions.
	 */
	@SuppressWarnings("unchecked")
	private void buildDeleteStatements(SDKObject parentSdkObject, HashMap<String, Object> options, ArrayList<KNYPreparedStatement> statementList, Map<String,Object> copyOptions)throws OfflineObjectsException{
		
		List<Relationship> relationships = parentSdkObject.getMetadata().getRelationships();

		// This recurses through buildChildStatements, so cascades are followed to any depth. Each
		// level's children are queued before that level's own statements.
		List<HashMap<String, Object>> records = KSSyncDatabaseHelper.queryRecordsByPrimaryKey(TableType.Main,options, parentSdkObject.getMetadata());
		if(records != null && records.size() > 0){
			HashMap<String, Object> rowValues = null;
			int dataSize = records.size();
			for(int pos=0; pos<dataSize; pos++){
				rowValues = records.get(pos);
				DataRecord clonedRecord = new DataRecord(rowValues, parentSdkObject);
				clonedRecord.setOperation(ActionType.delete);
				
				if(relationships != null && relationships.size() > 0){
					buildChildStatements(clonedRecord, relationships, statementList, copyOptions);
				}
				KNYPreparedStatement deleteStatement = null;
				HashMap<String, Object> statementOptions = null;
				
				Map<String, Object> deletedRecordHashMap = new HashMap<String, Object>(32);
				// The child's change type is stored as the raw operation code, without going
				// through SyncUtils.parseChangeType.
				deletedRecordHashMap.put("konysyncchangetype", clonedRecord.getOperation().getCode());
				
				List<HashMap<String, Object>> recordDataMaps = new ArrayList<HashMap<String,Object>>(4);
				recordDataMaps.add(rowValues);
				recordDataMaps.add((HashMap<String, Object>) deletedRecordHashMap);
				
				// The child row's own key values address its original-table and history
				// statements.
				HashMap<String, Object> keyValues = clonedRecord.getValuesFor((clonedRecord.getSdkObject().getMetadata().getKeyDefinition()).getColumnNames());

				statementOptions = new HashMap<String, Object>(4);
				statementOptions.put("primaryKeys", keyValues);
				deleteStatement = buildOriginalTableStatement(createSdkRecordFromDataMaps(recordDataMaps, clonedRecord.getSdkObject()), statementOptions);
				if(deleteStatement != null)
					statementList.add(deleteStatement);
				
				//Query for adding a record in History table
				boolean trackChanges = OptionsValidator.getBooleanOption(copyOptions,"trackChanges", true);
				if(trackChanges) {
					HashMap<String, Object> deletedRecord = getCommonMetaInfo(clonedRecord);
					// The list is reused, so the change-type map is replaced by the changed-record
					// map for the history row.
					recordDataMaps.clear();
					recordDataMaps.add(rowValues);
					recordDataMaps.add(deletedRecord);
					deleteStatement = buildHistoryStatement(createSdkRecordFromDataMaps(recordDataMaps, clonedRecord.getSdkObject()), statementOptions);
					statementList.add(deleteStatement);
				}
			}
			
			/*
			 * Deletes the matched rows from the main table using the given where condition
			 */
			DataRecord sdkRecord = new DataRecord(new HashMap<String, Object>(32), parentSdkObject);
			HashMap<String, Object> statementOptions = new HashMap<String, Object>(4);
			statementOptions.put("criteria", ConditionType.WHERE_CONDITION_AS_A_MAP);
			statementOptions.put("whereCondition", options);
			statementList.add(buildMainTableStatement(sdkRecord, statementOptions));
		}
	}
	
	/**
	 * Follows cascade relationships of the given record; throws if a non-cascade relationship still has child records.
	 */
	private void buildChildStatements(DataRecord clonedRecord, List<Relationship> relationships, ArrayList<KNYPreparedStatement> statementList, Map<String,Object> options)throws OfflineObjectsException{
		List<HashMap<String, Object>> childRecords = null;
		Relationship relationship = null;
		int relationshipSize = relationships.size();
		for(int pos=0; pos<relationshipSize; pos++){
			relationship = relationships.get(pos);
			if(relationship.isCascade()){
				HashMap<String,Object> keyValues = null;
				String objectName = null;
				ObjectMetadata object = null;
				// OneToMany cascades into the target object, ManyToOne into the source object.
				if(relationship.getType()==RelationType.OneToMany){					
					object = relationship.getTargetObject();
					objectName = object.getObjectName();
				}else if(relationship.getType()==RelationType.ManyToOne){
					object = relationship.getSourceObject();
					objectName = object.getObjectName();
				}
				SDKObject childObject = new SDKObject(objectName);
				keyValues = OfflineRecordOperations.mapRelationshipValues(relationship, clonedRecord);
				buildDeleteStatements(childObject, keyValues, statementList, options);
			} else {
				// Any child row under a non-cascade relationship aborts the whole build with error
				// 2302. Nothing has executed yet, because statements run only after building
				// completes.
				childRecords = getAssociatedChildRecords(relationship, clonedRecord);
				if(childRecords.size() > 0 ){
					throw new OfflineObjectsException(2302, "OfflineObjectsError", String.format("%s: %s", "Foreign key constraint violation error", "Cascade delete is false in the relation hierarchy. Delete operation can't be performed on the object: " + relationship.getTargetObject().getObjectName()));
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void buildRecordStatements(DataRecord record, Map<String,Object> options,HashMap<String,Object> rowValues, ArrayList<KNYPreparedStatement> statementList)throws OfflineObjectsException{
		SyncLogger.getInstance().trace(logTag+ " : buildPreparedStatementsForSDKObjectRecord", "Start.");
		KNYPreparedStatement deleteStatement = null;
		Map<String, Object> changeTypeHashMap = new HashMap<String, Object>(32);
		changeTypeHashMap.put("konysyncchangetype", SyncUtils.resolveChangeType(record.getOperation().getCode()));
		
		List<HashMap<String, Object>> recordDataMaps = new ArrayList<HashMap<String,Object>>(32);
		recordDataMaps.add(rowValues);
		recordDataMaps.add((HashMap<String, Object>) changeTypeHashMap);
		
		DataRecord sdkRecord = createSdkRecordFromDataMaps(recordDataMaps, record.getSdkObject());
		// A null original-table statement is skipped, and the history statement is still added.
		deleteStatement = buildOriginalTableStatement(sdkRecord, options);
		if(deleteStatement != null)
			statementList.add(deleteStatement);
		//Query for adding a record in History table
		boolean trackChanges = OptionsValidator.getBooleanOption(options,"trackChanges", true);
		if(trackChanges){
			HashMap<String, Object> deletedRecord = getCommonMetaInfo(record);
			recordDataMaps.clear();
			recordDataMaps.add(rowValues);
			recordDataMaps.add(deletedRecord);
			
			sdkRecord = createSdkRecordFromDataMaps(recordDataMaps, record.getSdkObject());
			deleteStatement = buildHistoryStatement(sdkRecord, options);
			statementList.add(deleteStatement);
		}
	}
	
	/**
	 * This method validates an sdk object record for delete operation. This is performed by validating if the given record has any associated
	 * child records and if the given record is having any previously deferred actions
	 * @param record delete
	 * @param options delete
	 * @param isDeferred delete
	 * @param isDeleteByPK delete
	 * @return boolean
	 * @throws OfflineObjectsException
	 */
	private boolean isSDKRecordValid(DataRecord record, HashMap<String,Object> options, boolean isDeferred, boolean isDeleteByPK) throws OfflineObjectsException{
		SyncLogger.getInstance().trace(logTag+ " : isSDKRecordValid", "Start.");
		ObjectMetadata objectMetadata = null;
		objectMetadata = record.getSdkObject().getMetadata();

        // The options map here is the copy made in performOperation, so writing "primaryKeys" is
        // confined to validation.
        for(HashMap<String,Object> row:fetchMatchingRecords(record, options)){
            if(!isDeleteByPK){
                options.put("primaryKeys", extractPrimaryKeyValues(objectMetadata,row));
            }

            // This is built after the keys are updated so that the deferred check inspects the
            // current row.
            DataRecord delRecord = OfflineRecordOperations.withPrimaryKeys(record, options);
            //Check if the record is having any associated child records. Delete operation cannot be performed if it is having associated child records
            DataRecord clonedSDKRecord = new DataRecord(row, record.getSdkObject());
            // The child check runs only when relationships exist and none cascades. With a
            // cascade, children are deleted instead. validateNoChildRecords throws if children
            // exist, so reaching the log means none were found.
            if(objectMetadata.getRelationships() != null && objectMetadata.getRelationships().size() > 0 && !getCommonMetaInfo(objectMetadata) && !validateNoChildRecords(clonedSDKRecord)){
                SyncLogger.getInstance().info(logTag+ " : isSDKRecordValid", "The given record don't have associated Child records.");
            }
            //Check if the record has any previous deferred actions
            if(!isDeferred && !checkNoDeferredChanges(delRecord)){
                SyncLogger.getInstance().info(logTag+ " : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
            }
        }
			
		// This always returns true; any failure surfaces as an exception from the checks above.
		return true;
	}
	
	private ArrayList<HashMap<String, Object>> getAssociatedChildRecords(Relationship relationShip, DataRecord parentDataMap)throws OfflineObjectsException{
		LinkedHashSet<Attribute> sourceFields = null, targetFields = null;
		ObjectMetadata parentEntity = null;
		// OneToMany looks for rows in the target object and ManyToOne in the source object, with
		// the field sets matched accordingly.
		if(relationShip.getType()==RelationType.OneToMany){
			parentEntity = relationShip.getTargetObject();
			sourceFields = relationShip.getTargetFields();
			targetFields = relationShip.getSourceFields();
		} else if(relationShip.getType()==RelationType.ManyToOne){
			parentEntity = relationShip.getSourceObject();
			sourceFields = relationShip.getSourceFields();
			targetFields = relationShip.getTargetFields();
		}
		return getRelatedRecords(parentDataMap, parentEntity, sourceFields, targetFields);
	}

	/**
	 * Method to check for any cascade relations for the given object metadata
	 * @param object
	 * @return boolean
	 */
	private static boolean getCommonMetaInfo(ObjectMetadata object)
	{
		List<Relationship> relationships = object.getRelationships();
		// The relationship list must be non-null. One cascading relationship is enough to return
		// true.
		int relationshipsSize = relationships.size();
		for(int pos=0; pos<relationshipsSize; pos++){
			if(relationships.get(pos).isCascade())
				return true;
		}
		return false;
	}
	
	/**
	 * This method validates: "An Sdk record can be deleted only if there are no associated child records present in the container table."
	 * @param sdkObjectRecord
	 * @return boolean false when no associated child records are found
	 * @throws OfflineObjectsException if associated child records are found
	 */
	private boolean validateNoChildRecords(DataRecord sdkObjectRecord)throws OfflineObjectsException{
		SyncLogger.getInstance().trace(logTag+ " : doParentRecordHaveAssociatedChildRecords", "Start.");
		List<HashMap<String,Object>> associatedChildRecords = null;
		ObjectMetadata sdkObject = null;
		List<Relationship> childRelationships = null;
		sdkObject = sdkObjectRecord.getSdkObject().getMetadata();
		SyncLogger.getInstance().debug(logTag+ " : doParentRecordHaveAssociatedChildRecords", "Validating SDK object record "+ sdkObjectRecord.asMap());
		childRelationships = sdkObject.getRelationships();
		SyncLogger.getInstance().info(logTag+ " : doParentRecordHaveAssociatedChildRecords", "child relationships count "+childRelationships.size());
		int relationshipsSize = childRelationships.size();
		for(int pos=0; pos<relationshipsSize; pos++){
			associatedChildRecords = getAssociatedChildRecords(childRelationships.get(pos), sdkObjectRecord);
			if(associatedChildRecords.size() != 0){
				SyncLogger.getInstance().error(logTag+ " : doParentRecordHaveAssociatedChildRecords", "The given record have associated child records. So the given record cannot be deleted");
				throw new OfflineObjectsException(2302, "OfflineObjectsError", String.format("%s: %s", "Foreign key constraint violation error", "The given record have associated child records. So the given record cannot be deleted"));
			} else {
				SyncLogger.getInstance().info(logTag+ " : doParentRecordHaveAssociatedChildRecords", "The given record have no associated child records.");
			}
		}
		// This returns false only when no relationship has child rows. Otherwise it throws, and
		// the condition at the caller depends on that.
		return false;
	}
	
	/**
	 * This implementation builds and returns the delete query for the item to be deleted based on the criteria in the options
	 * @param record
	 * @param options
	 * @return KNYPreparedStatement : Delete prepared statement for the main table
	 * @throws OfflineObjectsException
	 */
	@SuppressWarnings("unchecked")
	private KNYPreparedStatement buildMainTableStatement(DataRecord record, Map<String,Object> options) throws OfflineObjectsException{
		SyncLogger.getInstance().trace(logTag+ " : buildPreparedStatementForMainTable", "Start.");
		KNYBasePreparedStatementBuilder preparedStatementBuilder = null;
		KNYPreparedStatement prepareStatement = null;
		ObjectMetadata object = record.getSdkObject().getMetadata();
		String tableName = object.getTableName();
		try {
			
			preparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
			// A null criteria throws NullPointerException in the switch. A value matching no case
			// leaves the returned statement null.
			ConditionType conditionType = (ConditionType)options.get("criteria");
			ArrayList<LinkedHashMap<String, Object>> whereCondition = null;
			switch (conditionType) {
			case WHERE_CONDITION_AS_A_MAP:
				whereCondition = SyncUtils.convertToOrderedKeyValuePairs((Map<String, Object>)options.get("whereCondition"), object);
				prepareStatement = preparedStatementBuilder.addWhereConditionMap(whereCondition).build();
				break;
			case PRIMARY_KEYS:
				Map<String, Object> keys = (Map<String, Object>)options.get("primaryKeys");
				whereCondition = SyncUtils.convertToOrderedKeyValuePairs(keys, object);
				prepareStatement = preparedStatementBuilder.addWhereConditionMap(whereCondition).build();
				break;
			case NONE:
				// NONE builds a delete without a where clause, which removes every row in the
				// table.
				prepareStatement = preparedStatementBuilder.build();
				break;
			case WHERE_CONDITION_AS_A_STRING:
				Object whereString = options.get("whereConditionAsAString");
				// A missing string is passed as null rather than as the text "null".
				prepareStatement = preparedStatementBuilder.addWhereConditionAsAString(whereString != null ? String.valueOf(whereString) : null).build();
				break;
			}
		} catch (KNYDatabaseException e) {
			// The database error code, domain and cause are kept in the wrapped exception.
			throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
		}
		return prepareStatement;
	}
	
}
