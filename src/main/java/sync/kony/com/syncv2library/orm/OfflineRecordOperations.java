/*
 * Provides the shared helpers that concrete offline ORM operations build on: checking options and
 * record data, checking that referenced parent rows exist, reading rows by primary key or by a
 * chosen criteria, and building insert statements for the main, history and original tables.
 * Subclasses implement performOperation and combine these helpers. Options travel between the
 * helpers as plain string-keyed maps. setCriteriaInOptions writes the "criteria" entry that
 * getRecordsByCriteria and fetchMatchingRecords later switch on, so it must run before them.
 * Database failures are rethrown as OfflineObjectsException, using code 2000 for database reads
 * and 2300 for other runtime errors, and the instance keeps no mutable state beyond its logging
 * tag.
 */
package sync.kony.com.syncv2library.orm;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.h.ConditionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SequenceCounter;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.metadata.Relationship;
import sync.kony.com.syncv2library.network.ForeignKeyValidator;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncStatementFactory;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.operation.SqlQueries;
import sync.kony.com.syncv2library.constants.RelationType;

/**
 * Each concrete operation supplies performOperation, while the package-private helpers below are
 * shared by subclasses in this package.
 */
public abstract class OfflineRecordOperations
{
    /**
     * Uses OfflineRecordOperations.class rather than getClass(), so every subclass logs under this
     * base class's name, not its own.
     */
    private final String logTag = OfflineRecordOperations.class.getName();
  
    /**
     * Pairs the two attribute sets by position: the value of the i-th target attribute is read
     * from the record and stored under the name of the i-th source attribute. Target attributes
     * absent from the record are skipped, not mapped to null. Example: target {customer_id},
     * source {id} and record {customer_id: 112} give {id: 112}. The source set must have at least
     * as many entries as the target set, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    private HashMap<String,Object> translateAttributes(DataRecord dataRecord, LinkedHashSet<Attribute> sourceAttributes, LinkedHashSet<Attribute> targetAttributes)
    {
        HashMap<String,Object> values = new HashMap<String,Object>();
        // LinkedHashSet iterates in insertion order, so both arrays keep the relationship's field
        // order, and that order is what makes pairing by index line up.
        Object[] myTargetAttributes = targetAttributes.toArray();
        Object[] mySourceAttributes = sourceAttributes.toArray();
        
        HashMap<String,Object> recordValues = dataRecord.asMap();
        for (int i=0 ; i<myTargetAttributes.length; i++)
        {
            Attribute targetAttribute = (Attribute)myTargetAttributes[i];
            // Membership is tested on the map, so a key present with a null value is still copied
            // as null.
            if (recordValues.containsKey(targetAttribute.getName()))
            {
                Object value = dataRecord.getValue(targetAttribute.getName());
                    
                Attribute sourceAttribute = (Attribute)mySourceAttributes[i];
                values.put(sourceAttribute.getName(), value);
            }
        }
        return values;
    }
    
    /**
     * For OneToMany the record is read at the relationship's source fields and the result is keyed
     * by its target fields. For ManyToOne the record is read at the target fields and keyed by the
     * source fields. Any other relation type leaves both sets null and yields an empty map. Fields
     * pair by position, e.g. ManyToOne source {customer_id}, target {id} and record {id: 112} give
     * {customer_id: 112}.
     */
    static HashMap<String, Object> mapRelationshipValues(Relationship relationship, DataRecord dataRecord)
    {
        LinkedHashSet<Attribute> sourceAttributes = null;
        LinkedHashSet<Attribute> targetAttributes = null;
        
        if (relationship.getType() == RelationType.OneToMany)
        {
            sourceAttributes = relationship.getTargetFields();
            targetAttributes = relationship.getSourceFields();
        }
        else if (relationship.getType() == RelationType.ManyToOne)
        {
            sourceAttributes = relationship.getSourceFields();
            targetAttributes = relationship.getTargetFields();
        }
        
        HashMap<String, Object> values = new HashMap<>(32);
        if( (targetAttributes != null) && (sourceAttributes != null) )
        {
            Object[] myTargetAttributes = targetAttributes.toArray();
            Object[] mySourceAttributes     = sourceAttributes.toArray();
            
            for (int i=0; i<myTargetAttributes.length;i++)
            {
                Attribute relatedRecordAttribute = (Attribute)myTargetAttributes[i];
                
                // Only fields present in the record are copied; an absent field produces no entry
                // rather than a null one.
                if (dataRecord.asMap().containsKey(relatedRecordAttribute.getName()))
                {
                    Object value = dataRecord.getValue(relatedRecordAttribute.getName());
                    
                    Attribute thisRecordAttribute = (Attribute)mySourceAttributes[i];
                    values.put(thisRecordAttribute.getName(), value);
                }
            }
        }
        return values;
    }
    
    /**
     * Returns true only when every attribute name is a key of the record's map, so a key present
     * with a null value still counts as contained. An empty set gives true, and the loop stops at
     * the first missing name.
     */
    private static boolean containsAllAttributes(DataRecord dataRecord, LinkedHashSet<Attribute> sourceAttributes)
    {
        boolean containsAll = true;
        Iterator<Attribute> it = sourceAttributes.iterator();
        
        while (it.hasNext())
        {
            Attribute attribute = it.next();
            HashMap<String,Object> values = dataRecord.asMap();
            
            if (!values.containsKey(attribute.getName()))
            {
                containsAll = false;
                break;
            }
        }
        return containsAll;
    }
    
    /**
     * Builds the "name = value" text used in the foreign key violation message.
     * translateAttributes is called with the two sets in swapped positions, so its result is keyed
     * by the targetAttributes names and holds values read from the record at the paired
     * sourceAttributes names. Example: target {id}, source {customer_id} and record {customer_id:
     * 112} give "id = 112". A value absent from the record prints as "null".
     */
    private String buildKeyValueString(DataRecord dataRecord, LinkedHashSet<Attribute> targetAttributes, LinkedHashSet<Attribute> sourceAttributes)
    {
        StringBuilder retval = new StringBuilder();
        
        HashMap<String,Object> values = translateAttributes(dataRecord, targetAttributes, sourceAttributes);
        
        Iterator<Attribute> it = targetAttributes.iterator();
        int i = 0;
        while (it.hasNext())
        {
            Attribute attribute = it.next();
            String attributeName = attribute.getName();

            retval.append(attributeName);
            retval.append(" = ");
            retval.append(values.get(attributeName));
          
            // Comparing against size minus one keeps the ", " separator off the final pair, so two
            // pairs print as "a = 1, b = 2".
            if (i < (targetAttributes.size()-1))
            {
                retval.append(", ");
            }
            
            i++;
        }
        
        return retval.toString();
    }
    
    /**
     * otherRecord is copied first and thisRecord second, so on shared keys thisRecord wins, even
     * when its value is null, and otherRecord only fills keys that thisRecord lacks. The merged
     * record carries thisRecord's SDK object.
     */
    private static DataRecord mergeRecords(DataRecord thisRecord, DataRecord otherRecord)
    {
        HashMap<String,Object> values = new HashMap<String,Object>(32);
        values.putAll(otherRecord.asMap());
        values.putAll(thisRecord.asMap());
        
        return new DataRecord(values, thisRecord.getSdkObject());
    }
    
    /**
     * Returns true only when the record holds at least one of the given attributes and a
     * Main-table lookup with those values plus the record's primary key values finds no row. When
     * the record holds none of them, no query runs and the result is false, and
     * isReferentialIntegrityValid then skips the parent lookup for that relationship.
     */
    static boolean isMissingFromDatabase(DataRecord record, LinkedHashSet<Attribute> sourceAttributes) throws OfflineObjectsException
    {
        ObjectMetadata metaData = record.getSdkObject().getMetadata();
        
        HashMap<String,Object> queryValues = new HashMap<>(32);
        Iterator<Attribute>    attributesIterator = sourceAttributes.iterator();
        while (attributesIterator.hasNext())
        {
            Attribute attribute = attributesIterator.next();

            if(record.asMap().containsKey(attribute.getName()))
            {
                Object value = record.getValue(attribute.getName());
                queryValues.put(attribute.getName(), value);
            }
        }
        
        boolean isMissingFromDB = false;
        if(!queryValues.isEmpty())
        {

            // We use all known values. This makes sure the PK lookup is also there
            HashMap<String,Object> allQueryValues = new HashMap<>(32);

            allQueryValues.putAll(queryValues);
            // Primary key values are added last, so they replace any same-named entry taken from
            // the source attributes.
            allQueryValues.putAll(record.getValuesFor(metaData.getKeyDefinition().getColumnNames()));

            ArrayList<HashMap<String, Object>> results;
            results = (ArrayList<HashMap<String, Object>>)KSSyncDatabaseHelper.queryRecordsByPrimaryKey(TableType.Main, allQueryValues, metaData);

            // A null result counts the same as an empty one, i.e. as missing.
            if( (results==null) || (results.size()<=0) )
            {
                isMissingFromDB = true;
            }
        }
        
        return isMissingFromDB;
    }
    
    /**
     * The record's values are copied first and the map under options "primaryKeys" second, so
     * supplied key values override the record's own. Example: record {id: 5, name: "a"} with
     * primaryKeys {id: 9} gives {id: 9, name: "a"}. The entry must be a non-null Map: another type
     * makes the cast throw ClassCastException, and a missing entry makes putAll throw
     * NullPointerException.
     */
    static DataRecord withPrimaryKeys(DataRecord sdkRecord, Map<String, Object> values)
    {
        HashMap<String,Object> toCreateAttributesAndValues = new HashMap<>(32);
        toCreateAttributesAndValues.putAll(sdkRecord.asMap());
        toCreateAttributesAndValues.putAll((Map<String, Object>) values.get("primaryKeys"));
        
        DataRecord newDataRecord = new DataRecord(toCreateAttributesAndValues, sdkRecord.getSdkObject());
        
        return newDataRecord;
    }

    /**
     * Acts only when "trackChanges" is present. If "trackIntermediateUpdates", "markForUpload" or
     * both are also present, it logs and throws code 2313. Presence of a key alone counts,
     * whatever its value, including false or null. When both conflicts occur, the two texts are
     * appended into one message.
     */
    private void checkMutuallyExclusiveOptions(Map<String,Object> options) throws OfflineObjectsException
    {
        if ( options.containsKey("trackChanges") )
        {
            StringBuilder message = new StringBuilder();
            boolean areMutuallyExclusive = true;
            
            if (options.containsKey("trackIntermediateUpdates"))
            {
                areMutuallyExclusive = false;
                
                message.append("Provide either \"");
                message.append("trackChanges");
                message.append("\" or \"");
                message.append("trackIntermediateChanges");
                message.append("\" in options. ");
                
                SyncLogger.getInstance().logError(logTag + ": areMutuallyExclusive", message.toString());
            }
            
            if (options.containsKey("markForUpload"))
            {
                areMutuallyExclusive = false;
                
                message.append("Provide either \"");
                message.append("trackChanges");
                message.append("\" or \"");
                message.append("markForUpload");
                message.append("\" in options.");
                
                SyncLogger.getInstance().logError(logTag + ": areMutuallyExclusive", message.toString());
            }
           
            if(!areMutuallyExclusive)
            {
                throw new OfflineObjectsException(2313,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options cannot be used together, they are mutually exclusive",
                                message.toString()));
            }
        }
    }
    
    /**
     * Turns the record's map into key-value pairs ordered by the object metadata and builds a
     * create statement for the named table; nothing is executed here. A KNYDatabaseException from
     * the builder is rethrown as OfflineObjectsException with the same code, domain and message,
     * and keeps the original as its cause.
     */
    KNYPreparedStatement buildInsertStatement(DataRecord record, String tableName) throws OfflineObjectsException
    {
        try
        {
            SyncLogger.getInstance().logTrace(logTag + " : getInsertPreparedStatement","Start");
         
            ObjectMetadata metaData = record.getSdkObject().getMetadata();

            KNYPreparedStatement statement = KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                    .addInsertValuesMap(SyncUtils.convertToOrderedKeyValuePairs(record.asMap(), metaData)
                    ).build();
            
            return statement;
        }
        catch (KNYDatabaseException error)
        {
            // re-throwing as an offlineobjects error
            throw new OfflineObjectsException(error.getErrorCode(), error.getDomain(), error.getMessage(), error);
        }
    }
    
    /**
     * Builds an insert for the table named after the object's table with "_HISTORY" appended. The
     * options argument is not read.
     */
    KNYPreparedStatement buildHistoryStatement(DataRecord record, Map<String, Object> options) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : buildPreparedStatementForHistoryTable","Start");
        KNYPreparedStatement historyStatement;
       
        ObjectMetadata metaData = record.getSdkObject().getMetadata();
        String historyTableName = metaData.getTableName() + "_HISTORY";
        
        // skip adding blob columns
        Iterator<String> keyIterator = metaData.getBlobAttributes().keySet().iterator();
        while (keyIterator.hasNext())
        {
            record.asMap().remove("konyBlobId_" + keyIterator.next()); 
        }
        historyStatement = buildInsertStatement(record, historyTableName);
        
        return historyStatement;
    }
    
    /**
     * Asks the named object service's sequence counter for nextGeneratedId and returns that value.
     * An OfflineObjectsException is logged and passed through unchanged. Any RuntimeException is
     * logged and wrapped as code 2300, keeping the original as its cause.
     */
    Integer getLastGeneratedId(String objectServiceName) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : getLastGeneratedIDForObjectService","Start");
        Integer lastGeneratedID = null;
        
        try
        {
            SDKObjectService objectService = SDKObjectService.getInstance(objectServiceName);
            SequenceCounter counter = objectService.getHelper();
            
            lastGeneratedID = counter.nextGeneratedId();
        }
        catch (OfflineObjectsException exception)
        {
            SyncLogger.getInstance().logError(logTag + " : getLastGeneratedIDForObjectService", "Error in fetching lastGeneratedID. Error : " + exception.getMessage());
            throw exception;
        }
        catch (RuntimeException runtime)
        {
            SyncLogger.getInstance().logError(logTag + " : getLastGeneratedIDForObjectService", "Error in fetching lastGeneratedID. Error : " + runtime.getMessage());
            OfflineObjectsException exception = new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", runtime.getMessage()), runtime);
            throw exception;
        }
        
        return lastGeneratedID;
    }
    
    /**
     * Reads rows of the table described by metaData whose columns match the record's values.
     * translateAttributes reads the record at the targetAttributes names and keys the query by the
     * paired sourceAttributes names, so callers pass the columns of the queried table as
     * sourceAttributes. Runtime failures become code 2300, while an OfflineObjectsException passes
     * through unchanged.
     */
    ArrayList<HashMap<String,Object>> getRelatedRecords(DataRecord dataRecord, ObjectMetadata metaData,
            LinkedHashSet<Attribute> sourceAttributes, LinkedHashSet<Attribute> targetAttributes) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : getRelatedRecordsForGivenRecord","Start");
        metaData.getTableName();
        
        ArrayList<HashMap<String,Object>> relatedRecordsResultSet = null;
        try
        {
             HashMap<String,Object> values = translateAttributes(dataRecord, sourceAttributes, targetAttributes);
             relatedRecordsResultSet = (ArrayList<HashMap<String, Object>>) KSSyncDatabaseHelper.queryRecordsByPrimaryKey(TableType.Main, values, metaData);
        } 
        catch (OfflineObjectsException exception) 
        {
            SyncLogger.getInstance().logError(logTag + " : getRelatedRecordsForGivenRecord", exception.getMessage());
            throw exception;
        }
        catch (RuntimeException runtime)
        {
            SyncLogger.getInstance().logError(logTag + " : getRelatedRecordsForGivenRecord", runtime.getMessage());
            OfflineObjectsException exception = new OfflineObjectsException(2300, "OfflineObjectsError", 
                    String.format("%s: %s", "An error occurred in the ORM operation", runtime.getMessage()), runtime); 
            throw exception;
        }
        
        return relatedRecordsResultSet;
    }
    
    /**
     * Returns the first row of the named table whose columns equal the given key values. When
     * nothing matches it returns a new empty map, so a successful call never returns null. The
     * where clause is built from the keys ordered by the metadata. A KNYDatabaseException becomes
     * code 2000 and keeps the database layer's domain.
     */
    HashMap<String,Object> getRecordByPrimaryKey(Map<String,Object> primaryKeyValues, ObjectMetadata metaData, String tableName) throws OfflineObjectsException 
    {
        SyncLogger.getInstance().logTrace(logTag + " : getRecordByPK","Start");
        
        ArrayList pkList = SyncUtils.convertToOrderedKeyValuePairs(primaryKeyValues, metaData);
        HashMap<String,Object> retVal = null;
        
        try
        {
            List<HashMap<String, Object>> paramList = KSSyncDatabaseHelper.executeSelectStatement((KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                    .addWhereConditionMap(pkList).build());
            
            if(null!=paramList && !paramList.isEmpty()) 
            {
                // When several rows match, only the first one returned is used.
                retVal = paramList.iterator().next();
            } 
            else
            {
                SyncLogger.getInstance().logDebug(logTag + " : getRecordByPK", "No records present for the primaryKeys: "+SyncUtils.keysToString(primaryKeyValues));
                SyncLogger.getInstance().logInfo(logTag + " : getRecordByPK", " with values: "+primaryKeyValues);
                retVal = new HashMap<>(0);
            }
        }
        catch (KNYDatabaseException error) 
        {
            SyncLogger.getInstance().logError(logTag + " : getRecordByPK", "Error in reading record in table " + tableName + " for primaryKeys : " + pkList);
            SyncLogger.getInstance().logInfo(logTag + ": getRecordByPK", " with values: "+primaryKeyValues);
            OfflineObjectsException exception =  new OfflineObjectsException(2000, error.getDomain(), 
                    String.format("%s: %s", "An error occurred in the database layer", error.getMessage()), error);
            throw exception;
        }
        return retVal;
    }
    
    // Populates null as a value if a primary key column does not exist in the record
    HashMap<String,Object> extractPrimaryKeyValues(ObjectMetadata metaData, HashMap<String, Object> recordAsAHashMap) 
    {
        SyncLogger.getInstance().logTrace(logTag + " : getPrimaryKeyValuesFromDBRecord","Start.");
        List<String> pkColumns = metaData.getKeyDefinition().getColumnNames();
        HashMap<String,Object> pkValues =  new HashMap<>();
        // Keys come from the metadata's key columns only, so other record entries are dropped. The
        // result is a HashMap, so the column order of the metadata is not kept in it.
        for (String pkColumn: pkColumns)
        {
            pkValues.put(pkColumn, recordAsAHashMap.get(pkColumn));
        }
        return pkValues;
    }

    /**
     * The projection is every attribute name in the iteration order of the metadata's attribute
     * map. The names are placed in a new ArrayList, so callers may change the list without
     * touching that map.
     */
    protected List<String> getProjectionColumnsFromMetadata(ObjectMetadata metaData)
    {
        SyncLogger.getInstance().logTrace(logTag + " : getProjectionColumnsFromMetadata","Start.");
        List<String> allMetaColumnNames = new ArrayList<>(32);
        allMetaColumnNames.addAll(metaData.getAttributes().keySet());
        return allMetaColumnNames;
    }

    /**
     * Flattens a non-empty list of maps into one record for sdkObject. Maps are merged in list
     * order, so a key in a later map overwrites the same key from an earlier one: [{id: 1, name:
     * "a"}, {name: "b"}] gives {id: 1, name: "b"}. A null or empty list, or any element that is
     * null or not a HashMap, throws code 2300, and nothing merged before that element is returned.
     */
    DataRecord createSdkRecordFromDataMaps(List<? extends Map<String, Object>> distinctDataMaps, SDKObject sdkObject) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : createSDKRecordFromDataMaps","Start");
        DataRecord dataRecord = null;
        HashMap<String, Object> valuesMap = null;
        
        if(distinctDataMaps==null || distinctDataMaps.size() <= 0)
        {
            SyncLogger.getInstance().logError(logTag + " : createRecordFromDataMaps","List sent for building SDKRecord invalid!");
            throw new OfflineObjectsException( 2300, "OfflineObjectsError", 
                    String.format("%s: %s", "An error occurred in the ORM operation", "List sent for building SDKRecord invalid!"));
        }
        else
        {
            valuesMap = new HashMap<String, Object> (32);
            int count = distinctDataMaps.size();
            for (int i = 0; i < count; i++)
            {
                Map<String, Object> tempMap = distinctDataMaps.get(i);
                // instanceof is false for null, so this one check rejects both null elements and
                // other Map types such as TreeMap.
                if(tempMap instanceof HashMap<?, ?>)
                {
                    HashMap<String, Object> hashMap = (HashMap<String, Object>)tempMap;
                    valuesMap.putAll(hashMap);
                }
                else
                {
                    SyncLogger.getInstance().logError(logTag + " : createRecordFromDataMaps","List contains null or datatype other than Hashmap");
                    throw new OfflineObjectsException( 2300, "OfflineObjectsError", 
                            String.format("%s: %s", "An error occurred in the ORM operation", "List contains datatype null or other than Hashmap"));
                }
            }
        }
        
        dataRecord = new DataRecord(valuesMap, sdkObject);
        return dataRecord;
    }

    /**
     * Returns true whenever it completes, including for null options.
     * checkMutuallyExclusiveOptions runs first, and the three isValidBoolTypeOption results below
     * only decide whether a debug line is written.
     */
    boolean areChangeTrackingOptionsValid(Map<String, Object> options) throws OfflineObjectsException
    {
        if(options != null)
        {
            checkMutuallyExclusiveOptions(options);
            if(OptionsValidator.isValidBoolTypeOption(options, "trackChanges"))
            {
                SyncLogger.getInstance().logDebug(logTag + "areChangeTrackingOptionsValid",
                        "The flag trackChanges is set for the record.");
            }
            if(OptionsValidator.isValidBoolTypeOption(options, "trackIntermediateUpdates"))
            {
                SyncLogger.getInstance().logDebug(logTag + "areChangeTrackingOptionsValid",
                        "The flag trackIntermediateUpdates is set for the record.");
            }
            if(OptionsValidator.isValidBoolTypeOption(options, "markForUpload"))
            {
                SyncLogger.getInstance().logDebug(logTag + "areChangeTrackingOptionsValid",
                        "The flag markForUpload is set for the record.");
            }
          
        }
        return true;
    }
    
    /**
     * Looks up the record's primary key in the history table and throws 2314 when a row with a
     * listed change type is found. tooManyOperations is never changed, so the method returns false
     * whenever it returns, and callers learn of a conflict only through the exception. With no
     * primary key values, no query runs.
     */
    public boolean checkNoDeferredChanges(DataRecord dataRecord) throws OfflineObjectsException
    {
        ObjectMetadata metaData = dataRecord.getSdkObject().getMetadata();
        boolean tooManyOperations = false;
        
        // Find out if there are any deferred updates
        HashMap<String,Object> pkValues = dataRecord.getValuesFor(metaData.getKeyDefinition().getColumnNames());
        // If there are no PKs, no query is run
        if (pkValues != null && !pkValues.isEmpty())
        {
            // The history table name comes from SyncUtils for TableType.History, not from the
            // "_HISTORY" suffix used in buildHistoryStatement.
            String historyTableName = SyncUtils.tableNameForType(metaData.getTableName(), TableType.History);
            
            List<HashMap<String, Object>> results;
            try
            {
                results = KSSyncDatabaseHelper.executeSelectStatement((KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory
                        .getPreparedStatementForTableName(historyTableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                        .addWhereConditionMap(SyncUtils.convertToOrderedKeyValuePairs(pkValues, metaData)).build());
            }
            catch (KNYDatabaseException error)
            {
                throw new OfflineObjectsException(2000, error.getDomain(),
                        String.format("%s: %s", "An error occurred in the database layer", error.getMessage()), error);
            }
            
            // The change type list is turned into text and split on the separator
            // quote-comma-quote, so "a','b" yields a and b. Each row's konysyncchangetype is then
            // compared in its string form.
            List<String> changeTypes = Arrays.asList(String.valueOf(SyncStatementFactory.getChangeTypeList()).split("','"));
            HashMap<String, Object> map = null;
            if (results != null)
            {
                for (HashMap<String, Object> row : results)
                {
                    // The first row whose change type is in the list is kept; null rows are
                    // skipped.
                    if (row != null && changeTypes.contains(String.valueOf(row.get("konysyncchangetype"))))
                    {
                        map = row;
                        break;
                    }
                }
            }
            // This applies only when a matching row was found; the exception is raised unless that
            // row also holds an entry keyed by the Integer 1.
            if(map != null)
            {
                // if the query returns rows in a map, then there is a conflict
                if(!map.containsKey(1))
                {
                    throw new OfflineObjectsException(2314, "OfflineObjectsError",
                            "Non deferred operation is not allowed on this record as previous changes are in deferred and sync pending state");
                }
            }
        }
        return tooManyOperations;
    }
    
    /**
     * Method to check whether referential integrity is valid. If all of the source object attributes (fks) of a relationship
     * are nullable and their respective values are null in the record, that relationship is skipped. Otherwise a select query
     * is fired on the parent table to check for the referenced record.
     * 
     * For update/partial update operations, we first check for the record's presence in the database using the record values.
     * If a matching record exists, the validation ends and true is returned. If there are no matching records and the record
     * does not contain all foreign key attributes, the record is merged with its corresponding original table record and the
     * merged record is used to query the parent table.
     * 
     * eg :
     * 
     * Record Data     : {"id":101,"name":"Name2","customer":{"id":112,"first":"First","last":"Last"}}
     * Partial Update  : {id:101,name:"name2",_LOCAL_CUSTOMER_ID:<null>
     * Original Record : {id:101,name:"name1",_LOCAL_CUSTOMER_ID:1121}
     * 
     * A merged sdk ObjectRecord will be created for R.I. check purpose : {id:101, name: name2,_LOCAL_CUSTOMER_ID:1121}
     * 
     * @param objectRecord the record to validate
     * @param originalRecord the original record used for merging on updates
     * @return true if referential integrity is valid
     * @throws OfflineObjectsException if a referenced parent record is missing
     */
    boolean isReferentialIntegrityValid(DataRecord objectRecord, DataRecord originalRecord) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : isReferentialIntegrityValid","Start");
        
        ObjectMetadata metaData = objectRecord.getSdkObject().getMetadata();

        SyncLogger.getInstance().logInfo(logTag + " : isReferentialIntegrityValid", "Validating SDK object record " + objectRecord.asMap());
        // Each inbound relationship leads to one parent table, and the loop throws at the first
        // relationship whose parent row is missing.
        List<Relationship> parentTables = metaData.getInboundRelationships();
        SyncLogger.getInstance().logInfo(logTag + " : isReferentialIntegrityValid", "parent relationships count " + parentTables.size());
        
        LinkedHashSet<Attribute> sourceAttributesSet = null;
        LinkedHashSet<Attribute> targetAttributesSet = null;

        for (int j = 0; j < parentTables.size(); j++)
        {
            ObjectMetadata parentObjectMetaData = null;
            
            Relationship relationship = parentTables.get(j);
            // For OneToMany the parent is the relationship's source object, and for ManyToOne it
            // is the target object. In both branches targetAttributesSet names the parent's
            // columns and sourceAttributesSet names this record's foreign key columns.
            if (relationship.getType() == RelationType.OneToMany)
            {
                parentObjectMetaData = relationship.getSourceObject();
                targetAttributesSet = relationship.getSourceFields();
                sourceAttributesSet = relationship.getTargetFields();
            }
            else if (relationship.getType() == RelationType.ManyToOne)
            {
                parentObjectMetaData = relationship.getTargetObject();
                targetAttributesSet = relationship.getTargetFields();
                sourceAttributesSet = relationship.getSourceFields();
            }
            
            // A relationship that ForeignKeyValidator reports as nullable for this record is
            // skipped, with no parent query.
            if(ForeignKeyValidator.isForeignKeyNullable(sourceAttributesSet, objectRecord))
            {
                SyncLogger.getInstance().logWarning(logTag + " : isReferentialIntegrityValid", "all sourceObjectAttributes "
                        + sourceAttributesSet + " are nullable and their respective attribute values are null in the record " + objectRecord.asMap());
                continue;
            }
            
            DataRecord recordToCreate = objectRecord;
            // Incase the operation in progress is an update or partial update.
            // Here we first check if any record exists in the db with the hashmap values of updateRecord
            // If the above query returns no record, the original table record values are merged in
            // when the record lacks some of the source attributes, and the result is used to query the parent table.
            if(objectRecord.getOperation()==(ActionType.update) || objectRecord.getOperation() == (ActionType.partialupdate))
            {
                if(isMissingFromDatabase(recordToCreate, sourceAttributesSet ))
                {
                    if(!containsAllAttributes(recordToCreate, sourceAttributesSet))
                    {
                        // originalRecord is read only here, so create operations never touch it.
                        // For an update or partial update that reaches this line it must be
                        // non-null.
                        recordToCreate = mergeRecords(recordToCreate, originalRecord);
                    }
                }
                else
                {
                    // record found in the database, this relationship needs no parent lookup
                    continue;
                }
            }

            // This argument order makes getRelatedRecords read this record's foreign key values
            // and query the parent table by the parent's column names. For example, ManyToOne
            // source {customer_id}, target {id} and record {customer_id: 112} query the parent for
            // id = 112.
            ArrayList<HashMap<String, Object>> valuesMapList =  getRelatedRecords(recordToCreate, parentObjectMetaData, targetAttributesSet, sourceAttributesSet );
            // With no matching parent row it throws 2302, naming the parent table and the
            // looked-up values; otherwise the loop moves on to the next relationship.
            if(valuesMapList.size() == 0)
            {
                String keyValueString = buildKeyValueString(recordToCreate, targetAttributesSet, sourceAttributesSet);
                
                String message = "There are no records in parent table " + parentObjectMetaData.getTableName() + " with key value(s) " + keyValueString;
                SyncLogger.getInstance().logError(logTag + " : isReferentialIntegrityValid", message);
                OfflineObjectsException exception = new OfflineObjectsException(2302, "OfflineObjectsError",
                        String.format("%s: %s", "Foreign key constraint violation error", message));
                throw exception;
            }
        }
        
        SyncLogger.getInstance().logInfo(logTag + ": isReferentialIntegrityValid", "Is referential intigrity valid for object record " +objectRecord.asMap()+" is true");
        // Returns true whenever the loop completes, because every failure is reported by an
        // exception rather than by false.
        return true;
    }
    
    /**
     * Each concrete operation does its own work on the record and options here; the return type is
     * left open for subclasses.
     */
    public abstract Object performOperation(DataRecord record, Map<String, Object> options) throws OfflineObjectsException;
    
    /**
     * Keeps at most one "_ORIGINAL" row per key. If that table has no row for options
     * "primaryKeys", an insert statement for the record is returned. If a row already exists, null
     * is returned and the caller must not execute it. The statement is only built, not executed.
     */
    KNYPreparedStatement buildOriginalTableStatement(DataRecord record, Map<String, Object> options) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : buildPreparedStatementForOriginalTable","Start");
        KNYPreparedStatement originalTableStatement = null;
        
        ObjectMetadata metaData = record.getSdkObject().getMetadata();
        String originalTableName = metaData.getTableName() + "_ORIGINAL";
        
        Map<String, Object> pKeysValueMap = (Map<String, Object>) options.get("primaryKeys");
        // getRecordByPrimaryKey returns an empty map when nothing matches, so the size test is
        // what detects an absent row.
        HashMap<String, Object> originalRecordMap = getRecordByPrimaryKey(pKeysValueMap, metaData, originalTableName);
        if (originalRecordMap == null || originalRecordMap.size() <= 0) 
        {
            SyncLogger.getInstance().logInfo(logTag + " : buildPreparedStatementForOriginalTable","Record not present in original table, creating insert prepared statement.");
            originalTableStatement = buildInsertStatement(record, originalTableName);
        }
        else 
        {
            SyncLogger.getInstance().logInfo(logTag + " : buildPreparedStatementForOriginalTable", "Record already present in original table.");
        }
        return originalTableStatement;
    }
    
    /**
     * Builds three sync bookkeeping columns: the value of the record's operation as the change
     * type, plus a replay sequence number and an upload session number, both read from the object
     * service's sequence counter.
     */
    HashMap<String, Object> getCommonMetaInfo(DataRecord record) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : getCommonMetaInfo","Start");
        HashMap<String, Object> commonMetaValues =  new HashMap<String, Object>(8);
        
        commonMetaValues.put("konysyncchangetype", record.getOperation().getValue());
        SequenceCounter helper = SDKObjectService.getInstance(record.getSdkObject().getObjectServiceName()).getHelper();
        commonMetaValues.put("replaysequencenumber", helper.nextReplaySequenceNumber());
        commonMetaValues.put("uploadsessionno", helper.getUploadSessionNo());
        
        return commonMetaValues;
    }

    /**
     * Reads rows from the named table using the criteria that setCriteriaInOptions stored in
     * options: a raw where string, a where map, the primary key map, or no filter. The "criteria"
     * entry must be present, because a switch on a null enum throws NullPointerException. A null
     * or empty result is only logged and returned as it is.
     */
    List<HashMap<String, Object>> getRecordsByCriteria(Map<String, Object> options, ObjectMetadata metadata, String tableName) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : getRecordsByCriteria","Start");
        List<HashMap<String, Object>> recordSet = null;
        try
        {
            KNYSelectPreparedStatement sqlStmt = null;
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            // setting explicit criteria
            ConditionType criteria = (ConditionType)options.get("criteria");
            switch (criteria)
            {
                case WHERE_CONDITION_AS_A_STRING: // the user provided whereConditionAsAString
                    Object obj = options.get("whereConditionAsAString");
                    // A missing or null value is passed on as null rather than as the text "null".
                    String whereString = obj != null ? String.valueOf(obj) : null;
                    builder = builder.addWhereConditionAsAString(whereString);
                    sqlStmt = (KNYSelectPreparedStatement) builder.build();
                    break;
                case WHERE_CONDITION_AS_A_MAP: // the user provided whereCondition
                    Map<String, Object> whereCondition = (Map<String, Object>) options.get("whereCondition");
                    // Map conditions are ordered by the metadata before they are added, the same
                    // way as the primary keys below.
                    builder = builder.addWhereConditionMap(SyncUtils.convertToOrderedKeyValuePairs(whereCondition, metadata));
                    sqlStmt = (KNYSelectPreparedStatement) builder.build();
                    break;
                case PRIMARY_KEYS: // the user provided primaryKeys
                    Map<String, Object> primaryKeyValues = (Map<String, Object>) options.get("primaryKeys");
                    builder = builder.addWhereConditionMap(SyncUtils.convertToOrderedKeyValuePairs(primaryKeyValues, metadata));
                    sqlStmt = (KNYSelectPreparedStatement) builder.build();
                    break;
                // NONE builds an unfiltered select that returns every row of the table, then falls
                // through to default, which only breaks.
                case NONE: // the user provided none of the above
                    sqlStmt = (KNYSelectPreparedStatement) builder.build();
                default:
                    break;
            }
            recordSet = KSSyncDatabaseHelper.executeSelectStatement(sqlStmt);
            if(null==recordSet || recordSet.isEmpty())
            {
                SyncLogger.getInstance().logDebug(logTag + " : getRecordsByCriteria", "No records present in the table " + tableName);
            }
            
        } 
        catch (KNYDatabaseException error) 
        {
            SyncLogger.getInstance().logError(logTag + " : getRecordsByCriteria", "Error in reading record(s) from table " + tableName + " with the given criteria");
            OfflineObjectsException exception = new OfflineObjectsException(2000, error.getDomain(), 
                    String.format("%s: %s", "An error occurred in the database layer", error.getMessage()), error);
            throw exception;
        }
        
        return recordSet;
    }

    /**
     * Returns true or throws. The where condition checks run first. A null "primaryKeys" entry
     * then only logs a warning, an empty key map throws 2305, and a non-empty one is checked by
     * OptionsValidator. isWhereConditionValid returns true whenever it returns, so its debug line
     * is always written.
     */
    boolean areOptionsValid(Map<String,Object> options) throws OfflineObjectsException
    {
        if(isWhereConditionValid(options))
        {
            SyncLogger.getInstance().logDebug(logTag + " : areOptionsValid", "WhereCondition validation is successful");
        }
        
        Map<String, Object> primaryKeyValues = (Map<String, Object>) options.get("primaryKeys");
        if(primaryKeyValues == null)
        {
            SyncLogger.getInstance().logWarning(logTag + " : areOptionsValid", "Primary keys supplied through options are null.");
        }
        else if(primaryKeyValues.size() == 0)
        {
            SyncLogger.getInstance().logError(logTag + " : areOptionsValid", "Primary keys supplied through options are empty.");
            throw new OfflineObjectsException(2305, "OfflineObjectsError", "Primary key values cannot be null or empty");
        }
        else
        {
            if(OptionsValidator.arePrimaryKeysValid(options))
            {
                SyncLogger.getInstance().logDebug(logTag + " : areOptionsValid", "PrimaryKeys validation is successful");
            }
        }
        
        return true;
    }

    /**
     * Runs getRecordsByCriteria on the record's own table and turns a null or empty result into
     * code 2301, so a returned list always has at least one row. options must already hold
     * "criteria".
     */
    List<HashMap<String, Object>> fetchMatchingRecords(DataRecord dataRecord,Map<String, Object> options) throws OfflineObjectsException
    {
      ObjectMetadata metaData = dataRecord.getSdkObject().getMetadata();
      List<HashMap<String, Object>> recordSet = getRecordsByCriteria(options, metaData, metaData.getTableName());
      
      if(recordSet == null || recordSet.isEmpty())
      {
          SyncLogger.getInstance().logError(logTag + " : isSDKRecordValid", "There is no record in the database with the given criteria.");
          throw new OfflineObjectsException(2301, "OfflineObjectsError",
                  String.format("%s: %s", "No record found in the database for given columns values or where condition",
                          "There is no record in the database with the given criteria."));
      }
      
      return recordSet;
    }

    /**
     * Returns true only when "markForUpload" is a Boolean false. A true value, a non-Boolean
     * value, a missing key or null options all give false; for example {markForUpload: false}
     * gives true and {markForUpload: "false"} gives false.
     */
    public boolean isDeferredForUpload(Map<String,Object> options)
    {
        boolean retVal = false;
        
        SyncLogger.getInstance().logTrace(logTag + " : isSDKRecordToBeDeferredForUpload " , "with options " + options);
        if(null!=options)
        {
            Object uploadSyncMode = options.get("markForUpload");
            if(null!=uploadSyncMode && uploadSyncMode instanceof Boolean)
            {
                // Boolean.toString gives "true" or "false", so parseBoolean recovers the flag,
                // which is then inverted.
                retVal = !Boolean.parseBoolean(uploadSyncMode.toString());
            }
        }
        
        SyncLogger.getInstance().logTrace(logTag + " : isSDKRecordToBeDeferredForUpload " , String.valueOf(retVal));
        return retVal;
    }
    
    /**
     * Checks each key present in the record. The key must name a metadata attribute, or 2310 is
     * thrown, and a null value is allowed only for a nullable attribute, or 2308 is thrown.
     * Non-null values go to OptionsValidator.validateAttributeValue. An attribute absent from the
     * record is not checked here. Returns true whenever it completes.
     */
    boolean isRecordDataValid(DataRecord dataRecord) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : isRecordDataValid","Start");
        Attribute attribute = null;
        
        HashMap<String, Object> objRecordHashMap = dataRecord.asMap();
        ObjectMetadata metaData = dataRecord.getSdkObject().getMetadata();

        for (Entry<String, Object>  entry: objRecordHashMap.entrySet())
        {
            
            String entryKey = entry.getKey();
            attribute = metaData.getAttributes().get(entryKey);
            if(attribute == null)
            {
                String message = "There is no attribute with " + entryKey ;
                SyncLogger.getInstance().logError(logTag + " : isRecordDataValid", message);
                throw new OfflineObjectsException(2310, "OfflineObjectsError",
                        String.format("%s: %s", "Invalid field or property found in the ORM input", entryKey));                
            }
            
            Object fieldValue = dataRecord.getValue(entryKey);            
            if(fieldValue == null)
            {
                if(!attribute.isNullable())
                {
                    String message = "Mandatory field Value cannot be null for field " + attribute.getName();
                    SyncLogger.getInstance().logError(logTag + " : isRecordDataValid", message);
                    throw new OfflineObjectsException(2308, "OfflineObjectsError",
                            String.format("%s: %s", "Mandatory field or property missing in the ORM input", attribute.getName()));                    
                }
                continue;
            }
            
            OptionsValidator.validateAttributeValue(attribute, fieldValue);
        }

        return true;
    }

    /**
     * Maps create, update and delete to their deferred counterparts and stores the result on the
     * record. Any other operation, partialupdate among them, is logged and left unchanged, because
     * the method returns before setOperation.
     */
    public void markAsDeferredForUpload(DataRecord sdkRecord) {
        SyncLogger.getInstance().logTrace(logTag, "markSDKRecordAsDeferredForUpload for sdk record "+ sdkRecord);
        ActionType syncAction =  sdkRecord.getOperation();
        switch (syncAction)
        {
        case create:
            SyncLogger.getInstance().logInfo(logTag, "changing the sdk record create action to deferred action");
            syncAction = ActionType.deferredcreate;
            break;
        case update:
            SyncLogger.getInstance().logInfo(logTag, "changing the sdk record update action to deferred update");
            syncAction = ActionType.deferredupdate;
            break;
        case delete:
            SyncLogger.getInstance().logInfo(logTag, "changing the sdk record delete action to deferred delete");
            syncAction = ActionType.deferreddelete;
            break;
        default:
            SyncLogger.getInstance().logInfo(logTag, "sdk record action not supported for deffering");
            return;
        }
        
        sdkRecord.setOperation(syncAction);
    }

    /**
     * Checks two optional entries and returns true or throws 2304, 2310 or 2308. When present,
     * "whereCondition" must be a non-null Map: an empty map passes without metadata, while each
     * key of a non-empty map is checked the same way as fields in isRecordDataValid. When present,
     * "whereConditionAsAString" must be a String, and a null value fails the instanceof test and
     * throws 2304.
     */
    boolean isWhereConditionValid(Map<String,Object> options) throws OfflineObjectsException
    {
        SyncLogger.getInstance().logTrace(logTag + " : isWhereConditionValid","Start");
        if (options.containsKey("whereCondition"))
        {
            Object whereConditionObj = options.get("whereCondition");
            
            if(whereConditionObj == null)
            {
                SyncLogger.getInstance().logError(logTag + ": isValidWhereCondition", "whereCondition is passed as null");
                throw new OfflineObjectsException(2304, 
                        "OfflineObjectsError", String.format("%s: %s", 
                                "Supplied options are invalid, common causes are incorrect property name or value or data types", "whereCondition is passed as null"));
            }
            if (!(whereConditionObj instanceof Map))
            {
                SyncLogger.getInstance().logError(logTag + ": isWhereConditionValid", "whereCondition should be of type map");
                throw new OfflineObjectsException(2304, "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types","whereCondition should be of type map"));

            }
            SyncLogger.getInstance().logInfo(logTag + ": isWhereConditionValid", "Validating Where Condition " + whereConditionObj);
            
            Map<String,Object> whereCondition = (Map<String,Object>)whereConditionObj; 
            // The metadata is taken from options "metadata", not from a record, so callers must
            // put it there before a non-empty where condition can pass.
            ObjectMetadata metaData = (ObjectMetadata)options.get("metadata");
            
            if(whereCondition.size() > 0)
            {
                if(metaData == null)
                {
                    SyncLogger.getInstance().logError(logTag + ": isWhereConditionValid", "metadata is null");
                    throw new OfflineObjectsException(2304, "OfflineObjectsError",
                            String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", "metadata is null"));
                }

                Attribute attribute = null;
                
                for (Entry<String, Object> entry : whereCondition.entrySet())
                {
                    attribute = metaData.getAttributes().get(entry.getKey());
                    if(attribute == null)
                    {
                        String message = entry.getKey() + " is invalid field";
                        SyncLogger.getInstance().logError(logTag + ": isWhereConditionValid", message);
                        throw new OfflineObjectsException(2310, "OfflineObjectsError",
                                String.format("%s: %s", "Invalid field or property found in the ORM input", entry.getKey()));
                    }
                    
                    if(entry.getValue() == null)
                    {
                        if(!attribute.isNullable())
                        {
                            String message = "Mandatory field Value cannot be null for field " + attribute.getName();
                            SyncLogger.getInstance().logError(logTag + " : isWhereConditionValid", message);
                            throw new OfflineObjectsException(2308, "OfflineObjectsError",
                                    String.format("%s: %s", "Mandatory field or property missing in the ORM input", attribute.getName()) );                            
                        }
                        continue;
                    }
                    OptionsValidator.validateAttributeValue(attribute, entry.getValue());
                }
            }
        }
        
        if (options.containsKey("whereConditionAsAString"))
        {
            if(!(options.get("whereConditionAsAString") instanceof String))
            {
                SyncLogger.getInstance().logError(logTag + ": isWhereConditionValid", "Value sent for WhereConditionAsAString is not an instance of String.");
                throw new OfflineObjectsException(2304, "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types",
                                "Value sent for WhereConditionAsAString is not an instance of String."));
            }
        }
        return true;
    }

    /**
     * Picks one criteria by precedence: primaryKeys, then whereCondition, then
     * whereConditionAsAString, else NONE, and writes it into options under "criteria", overwriting
     * any earlier value. Presence of a key decides, so a key mapped to null still wins. Options
     * holding both primaryKeys and whereCondition get PRIMARY_KEYS.
     */
    void setCriteriaInOptions(Map<String,Object> options)
    {
        if (options.containsKey("primaryKeys"))
        {
            options.put("criteria", ConditionType.PRIMARY_KEYS);
            SyncLogger.getInstance().logInfo(logTag + " : setCriteriaInOptions",
                    "Considering CRUD_OPTION_PRIMARY_KEYS as criteria to update. " +
                            "Ignoring the whereCondition and whereConditionAsAString (if provided any).");
        }
        else if (options.containsKey("whereCondition"))
        {
            options.put("criteria", ConditionType.WHERE_CONDITION_AS_A_MAP);
            SyncLogger.getInstance().logInfo(logTag + " : setCriteriaInOptions",
                    "Considering CRUD_OPTION_WHERE_CONDITION as criteria to update. " + 
                            "Ignoring the whereConditionAsAString (if provided any).");
        }
        else if (options.containsKey("whereConditionAsAString"))
        {
            options.put("criteria", ConditionType.WHERE_CONDITION_AS_A_STRING);
            SyncLogger.getInstance().logInfo(logTag + " : setCriteriaInOptions",
                    "Considering CRUD_OPTION_WHERE_CONDITION_AS_A_STRING as criteria to update.");
        }
        else
        {
            options.put("criteria", ConditionType.NONE);
            SyncLogger.getInstance().logInfo(logTag + " : setCriteriaInOptions", "No criteria provided to update record(s).");
        }
    }   
}
