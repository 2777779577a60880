package sync.kony.com.syncv2library.Android.GenericObject;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.Constants.ActionType;
import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncMode;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.CRUD.ICRUDAble;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.stats.BatchStats;
import sync.kony.com.syncv2library.core.binary.BinaryDownloader;
import sync.kony.com.syncv2library.session.UploadCacheManager;
import sync.kony.com.syncv2library.application.SyncEngine;
import sync.kony.com.syncv2library.core.contract.base.ObjectSyncHandler;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.contract.callback.SyncProgressListener;
import sync.kony.com.syncv2library.core.contract.callback.SyncSessionListener;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.core.contract.serialization.UploadPayload;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.keys.PrimaryKeyMetadata;
import sync.kony.com.syncv2library.constants.RequestVerb;
import sync.kony.com.syncv2library.model.DownloadResponse;
import sync.kony.com.syncv2library.model.DeltaContext;
import sync.kony.com.syncv2library.model.MetadataParser;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.orm.OfflineRecordOperations;
import sync.kony.com.syncv2library.orm.OrmFactory;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.network.DeltaContextUtils;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.network.SyncStatementFactory;
import sync.kony.com.syncv2library.upload.strategy.UploadStrategyFactory;

import static sync.kony.com.syncv2library.application.SyncEngine.isTreatBooleanFieldValuesAsNumeric;
import static sync.kony.com.syncv2library.network.SyncUtils.isBlank;
import static sync.kony.com.syncv2library.network.SyncUtils.isEmptyMap;
import sync.kony.com.syncv2library.network.SyncUtils;

/**
 * An object that can be synchronized with offline data
 */
public class SDKObject implements SyncObject, ObjectSyncHandler , ICRUDAble {
    private final String logTag = SDKObject.class.getName();

    private Map<ActionType, List<DataRecord>> recordsByAction;
    private List<DataRecord> recordList;
    private List<DataRecord> unmodifiableRecords;
    private String filter = "";
    private String namespace;
    private String objectServiceName;
    private String name;
    private Set<Map<String,Object>> primaryKeySets;
    private LinkedHashSet<SyncSessionListener> sessionListeners;
    private SyncProgressListener progressListener;
    private ObjectMetadata metadata;
    private ExecutorService executor;
    private boolean downloadReconciliationRequired = true;
    private List<SDKObject> dataObjects;
    private SyncMode syncMode;
    private RequestVerb operationType;

    /**
     * Creates and returns a new SDKObject instance.
     *
     * @param name
     * @throws OfflineObjectsException
     */
    public SDKObject(String name) throws OfflineObjectsException {
        this(name,"");
    }

    /**
     * Creates and returns a new SDKObject instance.
     *
     * @param name
     * @param namespace
     * @throws OfflineObjectsException
     */
    private SDKObject(String name, String namespace) throws OfflineObjectsException {
        this("",name,namespace,true);
    }

    /**
     * Creates and returns a new SDKObject instance with Object Service name and optional metadata resolution.
     * @param objectServiceName - Name of the Object Service
     * @param name - name of the SDK Object.
     * @param namespace - namespace of the schema
     * @param inboundMetadataResolution
     * @throws OfflineObjectsException
     */
    public SDKObject(String objectServiceName, String name, String namespace, boolean inboundMetadataResolution) throws OfflineObjectsException {
        //Throw Exception if name is nil/empty
        if(isBlank(name)){
            SyncLogger.getInstance().error(logTag,"SDK Object name cannot be nil/empty.");
            throw new OfflineObjectsException(2400, "OfflineObjectsError","SDK Object name cannot be nil/empty.");
        }
        this.name = name;
        this.objectServiceName = objectServiceName;
        this.namespace = namespace;
        syncMode = SyncMode.Offline;
        // With resolution off, metadata stays null. version() then throws 2464, and every method
        // that reads metadata fails.
        if(inboundMetadataResolution) {
            if (isBlank(objectServiceName)) {
                // With no service name given, the object is looked up by name and namespace alone,
                // and the service id stored in the metadata is adopted.
                metadata = ObjectServiceManager.getInstance().findObjectMetadata(this.name, this.namespace);
                this.objectServiceName = metadata.getServiceId();
            } else
                metadata = ObjectServiceManager.getInstance().requireObjectMetadata(this.objectServiceName,this.name, this.namespace);
        }
        initialize();
    }

    /**
     * Creates and returns a new SDKObject instance with optional metadata resolution.
     *
     * @param name
     * @param namespace
     * @param inboundMetadataResolution
     * @throws OfflineObjectsException
     */
    public SDKObject(String name, String namespace, boolean inboundMetadataResolution) throws OfflineObjectsException {
        this("",name, namespace, inboundMetadataResolution);
    }

    /**
     * Creates and returns a new SDKObject instance without namespace and with optional metadata resolution.
     * @param name name of the Sync Object.
     * @param inboundMetadataResolution
     * @throws OfflineObjectsException
     */

    public SDKObject(String name, boolean inboundMetadataResolution) throws OfflineObjectsException {
        this(name,"", inboundMetadataResolution);
    }

    private HashMap<String,Object> buildDeltaContextEntry(String deltacontext, String batchcontext) {
        // The filter is always stored, even when it is an empty string. Delta and batch contexts
        // are added only when non-null.
        HashMap<String, Object> deltaContextEntry = new HashMap<>(8);
        deltaContextEntry.put("objectname", getFullyQualifiedName());
        if(deltacontext!=null)
            deltaContextEntry.put("deltacontext",deltacontext);
        deltaContextEntry.put("filter",filter);
        if(batchcontext!=null)
            deltaContextEntry.put("batchcontext",batchcontext);
        return deltaContextEntry;
    }

    /**
     * This rewrites the given maps in place and returns the same list. Only attributes the
     * metadata declares as BOOLEAN are touched, and null values are left as null.
     */
    private List<HashMap<String, Object>> convertBooleanAttributes(List<HashMap<String, Object>> records) {
        List<HashMap<String, Object>> listData = records;

        for (HashMap<String, Object> record : listData) {
            for (Map.Entry<String, Object> recordProperty : record.entrySet()) {
                Attribute attribute = metadata.getAttributes().get(recordProperty.getKey());
                if (attribute != null) {
                    //boolean
                    if (attribute.getDataType().equals(ObjectAttributeDataType.BOOLEAN)) {
                        Object value = recordProperty.getValue();
                        if (value != null) {
                            // Only a value equal to the Integer 1 becomes true. A Long 1, a Double
                            // 1.0, the string "1" or the Boolean true all become false. Replacing
                            // the value of an existing key during entrySet iteration is not a
                            // structural change, so the loop does not fail.
                            boolean boolValue = value.equals(1);
                            record.put(recordProperty.getKey(), boolValue);
                        }
                    }
                }
            }
        }
        return listData;
    }

    private Map<String, String> buildSyncOptions(Map<String, Object> options) {
        HashMap<String, String> queryParams = new HashMap<>(8);
        // options itself must not be null. Only the nested "syncOptions" map may be absent.
        Map<String,Object> syncOptions = (Map<String,Object>)options.get("syncOptions");
        if(!isBlank(filter))
            queryParams.put("$filter",filter);
        if(syncOptions!=null && syncOptions.containsKey("downloadBatchSize")) {
            String batchSize = String.valueOf(syncOptions.get("downloadBatchSize"));
            SyncLogger.getInstance().debug(logTag+" : setBatchSize","Setting batch size : "+batchSize);
            queryParams.put("$batchsize",batchSize);
        }
        // The instanceof check also rules out null.
        if(syncOptions!=null && syncOptions.get("downloadRequestQueryParams")!=null && syncOptions.get("downloadRequestQueryParams") instanceof Map)
            SyncProgressNotifier.addQueryParams((Map<String,String>) syncOptions.get("downloadRequestQueryParams"),queryParams);
        // $expand is the expand value of the object's get operation. When there is none, the
        // parameter is omitted.
        String expandValues = SyncUtils.getNonBlankAttributeValue(metadata.getOperations());
        if (!isBlank(expandValues))
            queryParams.put("$expand", expandValues);
        return queryParams;
    }

    private void initialize() {
        initRecords();
        initActionLists();
        initExecutor();
        initSets();
        // This is a set of maps compared by content, so adding an equal key/value map twice keeps
        // one entry.
        primaryKeySets = new HashSet<>(32);
    }

    private void propagateRecordsAdded(List<DataRecord> records, SDKObject object) {
        for(DataRecord record : records){
            registerRecord(record,object);
        }
    }

    private static void validateSyncMode(SyncMode syncMode) throws OfflineObjectsException {
        if (syncMode != SyncMode.Offline) {
            // Code 2905 is raised for every mode other than Offline.
            throw new OfflineObjectsException(2905,"OfflineObjectsError","Sync Mode error");
        }
    }

    private void registerRecord(DataRecord record, SDKObject object) {
        // Records whose action is outside the five tracked ones are kept in recordList, but they
        // are neither linked to this object nor classified.
        if(isTrackedAction(record)) {
            applyToRecord(record, object);
            recordsByAction.get(record.getOperation()).add(record);
        }
    }

    private boolean isTrackedAction(DataRecord dataRecord){
        return  dataRecord.getOperation().getCode() == ActionType.update.getCode() ||
                dataRecord.getOperation().getCode() == ActionType.create.getCode() ||
                dataRecord.getOperation().getCode() == ActionType.partialupdate.getCode() ||
                dataRecord.getOperation().getCode() == ActionType.delete.getCode() ||
                dataRecord.getOperation().getCode() == ActionType.read.getCode();
    }

    private ArrayList<KNYPreparedStatement> buildClearDataStatements(Map<String,Object> options) throws OfflineObjectsException {
        SyncLogger.getInstance().info(logTag+ " : buildPreparedStatementsToClearData","Building prepared statements to clear data in Object: "+name);
        ArrayList<KNYPreparedStatement> preparedStatements;
        preparedStatements = KSSyncDatabaseHelper.buildClearDataStatementsForObject(getFullyQualifiedName(), options);
        SyncLogger.getInstance().info(logTag+ " : buildPreparedStatementsToClearData","Building prepared statements to clear data in Object: "+name+" is successful.");
        return preparedStatements;
    }

    private void initActionLists() {
        // The five lists created here are exactly the actions isTrackedAction accepts.
        // registerRecord and unregisterRecord call get() without a null check, so an action added
        // there also needs a list here.
        recordsByAction = new EnumMap<>(ActionType.class);
        recordsByAction.put(ActionType.create,new ArrayList<DataRecord>(32));
        recordsByAction.put(ActionType.delete,new ArrayList<DataRecord>(32));
        recordsByAction.put(ActionType.partialupdate,new ArrayList<DataRecord>(32));
        recordsByAction.put(ActionType.update,new ArrayList<DataRecord>(32));
        recordsByAction.put(ActionType.read,new ArrayList<DataRecord>(32));
    }

    private void restoreFromObjects(List<SDKObject> objects) {
        // Only the first returned object is used. A null or empty list leaves the current records
        // untouched.
        if(objects!=null && objects.size()>0){
            SDKObject object = objects.get(0);
            removeAllRecords();
            addRecords(object.recordList);
            // Primary-key maps are added to the existing set, not replacing it. Maps with equal
            // content collapse into one.
            for(Map<String,Object> pkVPs : object.primaryKeySets){
                addPrimaryKeyValuePairToSet(pkVPs);
            }
        }
    }

    private void propagateRecordsRemoved(List<DataRecord> records, SDKObject object) {
        for(DataRecord record : records){
            unregisterRecord(record,object);
        }
    }

    /**
     * The second argument is ignored, and the record is always detached by setting its object to
     * null.
     */
    private void unregisterRecord(DataRecord record, SDKObject unused) {
        if(isTrackedAction(record)) {
            applyToRecord(record, null);
            recordsByAction.get(record.getOperation()).remove(record);
        }
    }

    private void initSets() {
        sessionListeners = new LinkedHashSet<>(8);
        progressListener = null;
    }

    /**
     * A missing key leaves the current flag untouched. Any present value is converted through its
     * string form, so only "true", ignoring case, yields true.
     */
    private void applyReconciliationOption(Map<String,Object> syncOptions) {
        Object requiredStatus = syncOptions.get("downloadReconciliationRequired");
        if(requiredStatus!=null){
            setDownloadReconciliationRequired(Boolean.valueOf(requiredStatus.toString()));
        }
    }

    private static void applyToRecord(DataRecord record, SDKObject object) {
       record.setSdkObject(object);
    }

    private void initExecutor() {
        // A single worker thread means progress notifications are delivered one at a time, in the
        // order they are submitted.
        executor = Executors.newSingleThreadExecutor();
    }

    private void applyFilter(Map<String, Object> syncOptions) {
        if(syncOptions!=null && syncOptions.containsKey("filter")) {
            // A key that is present with a null value sets the filter to the string "null".
            String filter = String.valueOf(syncOptions.get("filter"));
            SyncLogger.getInstance().debug(logTag+" : setFilter", "Setting filter : " + filter);
            this.filter = filter;
        }
    }

    private void initRecords() {
        recordList = new ArrayList<>(32);
        // This is a live read-only view over recordList, so it must be created after recordList.
        // recordList must only ever be cleared, never reassigned, or getRecords() would keep
        // returning the old list.
        unmodifiableRecords = Collections.unmodifiableList(recordList);
    }

    private void validateFilter(Map<String,Object> options) throws OfflineObjectsException{
        if(options!=null && options.containsKey("filter")) {//on filter
            Object filter = options.get("filter");
            // A null filter value also fails this check, because null is not an instance of
            // String.
            if(!(filter instanceof String)) {//not of type string
                SyncLogger.getInstance().error(logTag + " : validateFilter","Filters sent are not of type String.");
                throw new OfflineObjectsException( 2472,"OfflineObjectsError",
                        String.format("%s: %s","Filters applied to the current sync operation are invalid","Filters sent are not of type String."));
            }
            // This runs after the String type check, so it only catches a blank string.
            if (isBlank(String.valueOf(filter))) {//null or empty
                SyncLogger.getInstance().error(logTag + " : validateFilter", "Filters sent are null/empty.");
                throw new OfflineObjectsException(2472, "OfflineObjectsError",
                        String.format("%s: %s", "Filters applied to the current sync operation are invalid", "Filters sent are null/empty."));
            }
        }
    }

    private void validateOptions(Map<String, Object> optionsMap) throws OfflineObjectsException {
        try {
            validateFilter(optionsMap);
            OptionsValidator.validateSyncConfigPolicy(optionsMap);
            OptionsValidator.isValidBoolTypeOption(optionsMap,"downloadReconciliationRequired");
        } catch (OfflineObjectsException offlineObjectsException) {
            SyncLogger.getInstance().error(logTag + " : validateOptions", "Invalid options. Error: " + offlineObjectsException.getMessage());
            throw offlineObjectsException;
        } catch (RuntimeException exception) {
            SyncLogger.getInstance().error(logTag + " : validateOptions", "Invalid options. Error: " + exception.getMessage());
            throw new OfflineObjectsException(2304, "OfflineObjectsError",
                    String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", exception.getMessage()), exception);
        }
        boolean shouldPreserveBatchContext = OptionsValidator.shouldPreserveBatchContext(optionsMap);
        // The derived preserveBatchContext flag is written back into the caller's options map
        // after validation succeeds.
        optionsMap.put("preserveBatchContext", shouldPreserveBatchContext);
    }

    /**
     * Adds a primary key value pair map to the set held by the SDKObject.
     * @param primaryKeyValuePairs
     */

    public void addPrimaryKeyValuePairToSet(Map<String, Object> primaryKeyValuePairs) {
        primaryKeySets.add(primaryKeyValuePairs);
    }

    /**
     * Adds a particular DataRecord to the current record list.
     * @param dataObject
     */

    public void addRecord(DataRecord dataObject) {
        if(dataObject!=null) {
            recordList.add(dataObject);
            registerRecord(dataObject, this);
        }
    }

    /**
     * Adds the given DataRecords to the current record list.
     * @param records
     */

    public void addRecords(List<DataRecord> records) {
        if(records!=null) {
            recordList.addAll(records);
            propagateRecordsAdded(records, this);
        }
    }

    /**
     * Cancels the ongoing sync if any for the associated object.
     * @return - true or false indicating whether sync can be cancelled or not. A false value means that no sync was in progress for current SDKObject instance.
     * @throws OfflineObjectsException
     */

    public boolean cancelSync() throws OfflineObjectsException {
        return SyncEngine.getInstance().cancelSync(this);
    }

    /**
     * Returns true if there is one or more listeners registered for sync progress events else false.
     */

    @Override
    public boolean areThereAnyListenersForSyncProgressEvents() {
        return progressListener != null;
    }

    /**
     * Returns a String object comprising the delta context payload. The payload is built using delta contexts or batch context values supplied in the method args.
     * The object name and the delta context for that object are marked using the key names "objs" and "delta".
     *
     * @param deltaContextList - List of delta context objects where the format of each object in the list is as follows: It should be a HashMap comprising key-value pairs.
     *                          The key-value pairs are { "objectname", object name of type String } and { "deltacontext", delta context of type String } or { "batchcontext", batch context of type String}
     * @return Returns a String object comprising the delta context values.
     */
    public String buildDownloadRequestBodyParam(List<HashMap<String, Object>> deltaContextList){
        String deltaContext = "";
        // A null or empty list yields an empty string, not an empty JSON object.
        if (deltaContextList != null && deltaContextList.size() > 0) {
            Map<String,Object> allObjects = new HashMap<>(32);
            for (int i = 0; i < deltaContextList.size(); i++) {
                Object deltaContextValue = null;
                Map<String,Object> deltaObject = new HashMap<>(2);
                // When an entry has a batchcontext, it wins over deltacontext and is sent under
                // "bc". It must be the text of a JSON object, or parsing throws. Example:
                // objectname "ns.Obj" with deltacontext "abc" gives
                // {"delta_context":{"objs":{"ns.Obj":{"delta":"abc"}}}}.
                if (deltaContextList.get(i).get("batchcontext") != null){
                    String objectBatchContext = String.valueOf(deltaContextList.get(i).get("batchcontext"));
                    JsonElement jsonElement = new JsonParser().parse(objectBatchContext);
                    deltaContextValue = jsonElement.getAsJsonObject();
                    deltaObject.put("bc",deltaContextValue);
                }
                else{
                    deltaContextValue =(String) deltaContextList.get(i).get("deltacontext");
                    deltaObject.put("delta",deltaContextValue);
                }
                // Entries with the same objectname overwrite one another, so the last one in the
                // list wins. A missing objectname becomes the key "null".
                allObjects.put(String.valueOf(deltaContextList.get(i).get("objectname")), deltaObject);
            }
            Map<String,Object> deltaContextMap = new HashMap<>(2);
            deltaContextMap.put("objs", allObjects);
            Map<String,Object> context = new HashMap<>(2);
            context.put("delta_context",deltaContextMap);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            deltaContext = gson.toJson(context);
        }

        return deltaContext;
    }

    public HashMap<String, String> buildUploadQueryParams(Map<String, Object> options) {
        HashMap<String, String> queryParams = new HashMap<>();
        Map<String,Object> syncOptions = (Map<String,Object>)options.get("syncOptions");
        if(syncOptions!=null && syncOptions.get("uploadRequestQueryParams")!=null && syncOptions.get("uploadRequestQueryParams") instanceof Map){
            SyncProgressNotifier.addQueryParams((Map<String,String>) syncOptions.get("uploadRequestQueryParams"),queryParams);
        }
        return queryParams;
    }

    public boolean clearData(Map<String,Object> optionsMap) throws OfflineObjectsException {
        SyncLogger.getInstance().debug(logTag + " : clearData", "clearData on Object : " + name + " Start.");
        // When options are given, error 2316 is raised only if the primary keys are valid and the
        // record exists in neither the Main nor the Original table. metadata is added to the
        // caller's map first because the validator reads it from there.
        if(!isEmptyMap(optionsMap)) {
            optionsMap.put("metadata", metadata);
            if (OptionsValidator.arePrimaryKeysSentInOptionsValid(optionsMap) && (KSSyncDatabaseHelper.getRecordByPrimaryKey((Map<String, Object>) optionsMap.get("primaryKeys"), metadata, TableType.Main) == null)
                    && (KSSyncDatabaseHelper.getRecordByPrimaryKey((Map<String, Object>) optionsMap.get("primaryKeys"), metadata, TableType.Original) == null)) {
                SyncLogger.getInstance().error(logTag + " : Validation for records in table", "Error in fetching record from main and original table!");
                throw new OfflineObjectsException(2316, "OfflineObjectsError", "No records found for given primary key values.");
            }
        }

        KSSyncDatabaseHelper.executeStatementsAsTransaction(buildClearDataStatements(optionsMap));
        // VACUUM runs only for a full clear, that is, with no options. Its failure is only logged,
        // because the clear transaction has already committed by then.
        if (isEmptyMap(optionsMap)) {
            try {
                KSSyncDatabaseHelper.executeQuery2("VACUUM;");
                SyncLogger.getInstance().debug(logTag + "clearData", "Successfully executed vacuum on DB.");
            } catch (OfflineObjectsException offlineObjectsException) {
                SyncLogger.getInstance().warn(logTag + "clearData", "Failed to execute vacuum command due to exception : " + offlineObjectsException.getLocalizedMessage());
            }
        }
        SyncLogger.getInstance().debug(logTag + " : clearData", "clearData on object : " + name + " is successful.");
        return true;
    }


    /**
     * Clears all records in the pending lists of each operation type regardless of whether those changes were modified by an active session or not until clearObjectsToPersist is called prior to starting the sync session.
     */

    @Override
    public void clearObjectsToPersist(){
        // This resets the filter and the reconciliation flag to their defaults. The primary-key
        // set, listeners and sync mode are kept.
        filter = "";
        dataObjects = null;
        setDownloadReconciliationRequired(true);
        recordsByAction.get(ActionType.create).clear();
        recordsByAction.get(ActionType.delete).clear();
        recordsByAction.get(ActionType.partialupdate).clear();
        recordsByAction.get(ActionType.update).clear();
        recordsByAction.get(ActionType.read).clear();
        recordList.clear();
    }

    /**
     * returns HashMap containing request string to download data during first sync.
     * @param syncOptions
     * @return HashMap containing url and request body for download
     * @throws OfflineObjectsException
     */
    @Override
    public HashMap<String, Object> createDownloadRequest(Map<String, Object> syncOptions) throws OfflineObjectsException {
        SyncLogger.getInstance().trace(logTag +" : createDownloadRequest for Object", "Start.");
        try {
            List<HashMap<String, Object>> deltaContextList;
            applyFilter((Map<String, Object>)syncOptions.get("syncOptions"));

            Map<String,String> syncWithRequestParams = buildSyncOptions(syncOptions);
            String requestBody = null;
            // From batch 2 onward, the request body is the batch_context the caller supplied, used
            // verbatim. For batch 1, or when no batch number is given, the body is built from the
            // persisted delta context. The value must be an Integer; any other type causes a
            // ClassCastException, which is rethrown as error 2460.
            if (syncOptions.containsKey("downloadBatchNumber") && ((int)syncOptions.get("downloadBatchNumber")>1)) {
                if (!syncOptions.containsKey("batch_context")) {
                    throw new OfflineObjectsException(2404, "OfflineObjectsError", String.format("%s: %s", "No delta context found while creating download request for the given object service", this.getFullyQualifiedName()));
                }
                else {
                    requestBody = String.valueOf(syncOptions.get("batch_context"));
                }
            }
            else {
                deltaContextList = getDeltaContext();
                requestBody = buildDownloadRequestBodyParam(deltaContextList);
            }
            String xKonyAPIversion = version();
            HashMap<String,String> apiVersionHeader = new HashMap<String,String>(){{
                put("X-Kony-API-Version",xKonyAPIversion);
            }};
            HashMap<String,Object> requestObj = new HashMap<>(8);
            // The header map is built regardless, but it is attached only when the version is
            // non-null.
            if(xKonyAPIversion!=null) {
                requestObj.put("requestHeader", apiVersionHeader);
            }
            requestObj.put("url", getEndPointURLString());
            requestObj.put("queryParams", syncWithRequestParams);
            requestObj.put("requestBody", requestBody);
            return requestObj;
        }
        catch (RuntimeException exception) {
            SyncLogger.getInstance().error("SDKObject : createDownloadRequest", "Error in building download request: " + exception.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in building download request: " + exception.getMessage()), exception);
        }
    }

    /**
     * creates records in the database.
     * @param dataRecord
     * @param options
     * @return HashMap containing status for the create operation
     * @throws OfflineObjectsException
     */
    @Override
    public HashMap<String, Object> createRecordsInDatabase(DataRecord dataRecord, Map<String, Object> options)throws OfflineObjectsException{
        SyncLogger.getInstance().trace(logTag +" : createRecordsInDatabase", "Start.");
        SyncLogger.getInstance().info(logTag + " : createRecordsInDatabase", "Creating records for object "+ name +" with options " + options);
        OfflineRecordOperations offlineRecordOperations;
        long startTime = System.currentTimeMillis();
        HashMap<String,Object> recordList;
        try{
            offlineRecordOperations = OrmFactory.forActionType(ActionType.create);
            recordList  = (HashMap<String,Object>) offlineRecordOperations.performOperation(dataRecord,options);
        }
        catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(logTag +" : createRecordsInDatabase","Failed to create records in database with error: "+ e.toString());
            throw e;
        }
        catch(RuntimeException e) {
            SyncLogger.getInstance().error(logTag +" : createRecordsInDatabase","Failed to create records in database with error: "+ e.toString());
            throw new OfflineObjectsException(2300 , "OfflineObjectsError",String.format("%s: %s","An error occurred in the ORM operation","Error while creating records in db"), e);
        }

        if(!isTreatBooleanFieldValuesAsNumeric()) {
            ArrayList<HashMap<String, Object>> recordArrayList = new ArrayList<>();
            recordArrayList.add(recordList);
            // The single result map is wrapped in a list so the shared converter can be reused;
            // the converted map is taken back out.
            HashMap<String, Object> recordMap = convertBooleanAttributes(recordArrayList).get(0);
            recordList = recordMap;
        }
        SyncLogger.getInstance().performance("Create records Succeeded", KNYPerformanceUtils.getElapsedTimeSince(startTime));
        return recordList;
    }

    /**
     * Returns a HashMap containing request payload and url to upload data to the remote service
     * @param batchStats object containing batch related information
     * @param batchContext object containing delta context object to be sent as part of upload request (applicable when upload batching is enabled)
     * @param options sync options from which the upload request query params are taken
     * @return HashMap object describing the payload to be uploaded to the server
     * @throws OfflineObjectsException
     */

    @Override
    public HashMap<String,Object> createUploadRequest(BatchStats batchStats, SyncBatchContext batchContext, Map<String, Object> options) throws OfflineObjectsException {
        HashMap<String, Object> requestObj = new HashMap<>(8);

        UploadPayload payload = UploadStrategyFactory.selectStrategy(this,batchStats,batchContext);

        // URL, headers and body are added only when there are pending changes. Otherwise the map
        // holds only areThereChangesToUpload=false.
        if (payload.hasRecords()) {
            String url = getEndPointURLString();
            Map<String, String> headers = new HashMap<>(4);
            // Every upload request is sent with the UPLOAD method override, whatever HTTP verb
            // carries it.
            headers.put("X-Http-Method-Override", "UPLOAD");

            String xKonyAPIversion = version();
            if (xKonyAPIversion != null) {
                headers.put("X-Kony-API-Version", xKonyAPIversion);
            }

            requestObj.put("url", url);
            requestObj.put("requestHeader", headers);
            requestObj.put("requestBody", payload.toJson());
            requestObj.put("queryParams", buildUploadQueryParams(options));
            requestObj.put("areThereChangesToUpload", true);
        } else {
            requestObj.put("areThereChangesToUpload", false);
            SyncLogger.getInstance().debug("[SDKObject:createUploadRequest]", "No pending changes found to upload in object: " + getFullyQualifiedName());
        }

        return requestObj;
    }

    /**
     * deletes records from database
     * @param options if no options are provided all records are deleted otherwise on the basis of filters primary keys and additional attributes
     * @return status of query success as true or false
     * @throws OfflineObjectsException
     */
    @Override
    public Boolean deleteRecordsInDatabase(Map<String, Object> options)throws OfflineObjectsException{
        SyncLogger.getInstance().trace(logTag +" : deleteRecordsInDatabase", "Start.");
        SyncLogger.getInstance().info(logTag + " :deleteRecordsInDatabase", "Deleting records for object "+ name +" with options ");
        OfflineRecordOperations offlineRecordOperations;
        long startTime = System.currentTimeMillis();
        boolean isSuccessful;
        try{
            HashMap<String,Object> map = new HashMap<>(0);
            // The delete is driven entirely by the options. The record carries no values, only the
            // delete action. options must not be null, and it gains a metadata entry.
            DataRecord dataRecord = new DataRecord(map, this);
            dataRecord.setOperation(ActionType.delete);
            options.put("metadata", metadata);
            offlineRecordOperations = OrmFactory.forActionType(ActionType.delete);
            isSuccessful  = (boolean) offlineRecordOperations.performOperation(dataRecord,options);
        }
        catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(logTag +" : deleteRecordsInDatabase","Failed to delete records in database with error: "+ e.toString());
            throw e;
        }
        catch(RuntimeException e) {
            SyncLogger.getInstance().error(logTag +" : deleteRecordsInDatabase","Failed to delete records in database with error: "+ e.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",String.format("%s: %s","An error occurred in the ORM operation","Error while deleting records"),e);
        }
        SyncLogger.getInstance().performance("Deleting records Succeeded", KNYPerformanceUtils.getElapsedTimeSince(startTime));
        return isSuccessful;
    }

    /**
     * Downloads binary value asynchronously using the supplied binary columname and other sync and primary key parameters.
     * @param mediaDownloadParams - Object model containing the binary column name and associated keys using which the binary content has to be downloaded.
     * @param binaryDownloadCallbacks - Callbacks to be registered by app to receive status updates for the binary download request.
     * @throws OfflineObjectsException
     */

    public void getBinary(Map<String,Object> mediaDownloadParams, IBinaryDownloadCallbacks binaryDownloadCallbacks) throws OfflineObjectsException {
        String binaryDownloadLog = "Download Binary on: " + getName() + " for columnName: " + (mediaDownloadParams == null ? "null" : mediaDownloadParams.get("columnName")) + " with primary keys: " + (mediaDownloadParams == null ? "null" : String.valueOf(mediaDownloadParams.get("primaryKeys")));
        SyncLogger.getInstance().trace(logTag, binaryDownloadLog + ": Start");
        BinaryDownloader binaryDownloader = new BinaryDownloader();
        binaryDownloader.getBinary(mediaDownloadParams, binaryDownloadCallbacks, metadata);

    }

    /**
     * Returns the binary content downloaded synchronously using the supplied binary columname and other sync and primary key parameters.
     * @param mediaDownloadParams - Object model containing the binary column name and associated keys using which the binary content has to be downloaded.
     * @return Returns a HashMap consisting of the binary download result (containing the binary content and other metadata)
     * @throws OfflineObjectsException
     */

    public HashMap<String, Object> getBinaryStatus(Map<String,Object> mediaDownloadParams) throws OfflineObjectsException {
        SyncLogger.getInstance().trace(logTag,"getBinaryStatus : Start");
        BinaryDownloader binaryDownloader = new BinaryDownloader();
        return binaryDownloader.getBinaryStatus(mediaDownloadParams, metadata);
    }

    /**
     * Returns the Map consisting of the list of records by operation type maintained by the SDKObject.
     */

    public Map<ActionType, List<DataRecord>> getClassifiedRecordsWithAction() {
        // Only the map is read-only here. The lists inside it are the live, mutable per-action
        // lists.
        return Collections.unmodifiableMap(recordsByAction);
    }

    /**
     * Returns an ArrayList of HashMap objects containing associated delta context values and object names
     * @throws OfflineObjectsException
     * @return List<HashMap<String,Object>> - List of HashMap objects containing associated delta context values and object names
     */

    public List<HashMap<String,Object>> getDeltaContext() throws OfflineObjectsException {
        // The lookup is keyed by both object name and current filter, so a delta context is tied
        // to the filter it was stored with.
        HashMap<String,String> deltaContextEntry = new HashMap<>(4);
        deltaContextEntry.put("objectname", getFullyQualifiedName());
        deltaContextEntry.put("filter",filter);
        try {
            return DeltaContextUtils.getDeltaContextForObjectNames(Collections.singletonList(deltaContextEntry));
        } catch (OfflineObjectsException exception) {
            SyncLogger.getInstance().error("SDKObject : getDeltaContext", "Error in fetching delta context: " + exception.getMessage());
            throw exception;
        }
        catch (RuntimeException exception) {
            SyncLogger.getInstance().error("SDKObject : getDeltaContext", "Error in fetching delta context: " + exception.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s","An error has occurred in the sync layer", "Error in fetching delta context: " + exception.getMessage()), exception);
        }
    }

    /**
     * Fetches the read and pending records in the local database and returns List.
     * @throws OfflineObjectsException
     */
    public List<HashMap<String, Object>> getDifferedRecordsFromDatabase() throws OfflineObjectsException {
        SyncLogger.getInstance().trace(logTag +" : getDifferedRecordsFromDatabase", "Start.");
        SyncLogger.getInstance().info(logTag + " : getDifferedRecordsFromDatabase", "Reading records from db");
        long startTime = System.currentTimeMillis();
        List<HashMap<String, Object>> recordList = null;
        try{
            Map<String,Object> optionsMap = new HashMap<>();
            optionsMap.put("metadata" , metadata);
            // Only the primary-key columns from the metadata are passed to the read statement.
            KNYPreparedStatement knyStatement = SyncStatementFactory.createReadStatement(optionsMap ,metadata.getKeyDefinition().getColumnNames());
            recordList = KSSyncDatabaseHelper.executeSelectStatement(knyStatement);

            if(recordList!=null) {
                SyncLogger.getInstance().debug(logTag + " : getDifferedRecordsFromDatabase", "Number of records fetched: " +recordList.size());
            }else {
                SyncLogger.getInstance().debug(logTag + " : getDifferedRecordsFromDatabase", "No records returned... either there are no records in local database for Object or some error occurred");
            }
        }
        catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(logTag +" : getDifferedRecordsFromDatabase","Failed to read records from database with error: "+ e.toString());
            throw e;
        }
        catch(RuntimeException e) {
            SyncLogger.getInstance().error(logTag +" : getDifferedRecordsFromDatabase","Failed to read records from database with error: "+ e.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",String.format("%s: %s","An error occurred in the ORM operation","Error while reading records from DB"), e);
        }
        SyncLogger.getInstance().performance("Fetching records Succeeded", KNYPerformanceUtils.getElapsedTimeSince(startTime));
        return recordList;
    }


    /**
     * Returns the endpoint URL of the object service taken from the object's metadata.
     * @throws OfflineObjectsException
     * @return String
     */
    @Override
    public String getEndPointURLString() throws OfflineObjectsException {
        return metadata.getServiceName();
    }

    /**
     * Get the fully qualified (unique) name for the object.
     *
     */

    @Override
    public String getFullyQualifiedName() {
        // For example, namespace "ns" and name "Obj" give "ns.Obj", while a blank namespace gives
        // just "Obj".
        if(isBlank(namespace)) {
            return  name;
        }
        return namespace+"."+name;
    }

    /**
     * Get the metadata of the Object
     * @return
     */
    public ObjectMetadata getMetadata() {
        return metadata;
    }

    /**
     * Get the name of the object.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the namespace of the object.
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Returns an ArrayList containing the fully qualified name of the SDKObject.
     */

    @Override
    public ArrayList<String> getObjectNames() {
        return new ArrayList<String>(){{
            add(getFullyQualifiedName());
        }};
    }

    /**
     * Returns the object service name with which the SDK Object is associated.
     * @return String
     */

    @Override
    public String getObjectServiceName() {
        return objectServiceName;
    }

    /**
     * Returns the list of objects in an SDKObject.
     * @return List<SDKObject>
     */
    public List<SDKObject> getObjectsToPersist() {
        return Collections.singletonList(this);
    }

    /**
     * Returns the operation type set on the SDKObject.
     * @return RequestVerb
     */
    public RequestVerb getOperationType() {
        return operationType;
    }

    /**
     * returns the array of Objects with pending changes to be uploaded
     * @throws OfflineObjectsException
     */
    public List<HashMap<String, Object>> getPendingRecordsForUpload(Map<String, Object> optionsMap) throws OfflineObjectsException {
        KNYSelectPreparedStatement statement;
        // This table name comes from the fully qualified name plus "_" plus TableType.History's
        // string form, without brackets.
        String tableName = getFullyQualifiedName()+"_"+TableType.History;
        ObjectMetadata objectMetadata = getMetadata();
        PrimaryKeyMetadata primaryKeyDefinition = objectMetadata.getKeyDefinition();
        try {
            // A distinct read over the history table returns each pending record's primary key
            // only once.
            statement = (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeReadDistinct)
                    .addProjectionColumns(primaryKeyDefinition.getColumnNames()).build();
        } catch (KNYDatabaseException e) {
            SyncLogger.getInstance().error(logTag+" : getPendingRecordsForUpload","getPendingRecordsForUpload Error: "+e.getMessage());
            throw new OfflineObjectsException(2481, "OfflineObjectsError",String.format("%s: %s","An error occured while trying to fetch Pending Sync Records",e.getMessage()), e);
        }
        return KSSyncDatabaseHelper.executeSelectStatement(statement);
    }

    /**
     * returns list containing all records if the sdk object.
     *
     */

    public List<DataRecord> getRecords() {
        return unmodifiableRecords;
    }

    /**
     * Returns the list of DataRecord objects associated with the specified operation type in the SDKObject.
     * @param actionType
     * @return List<DataRecord>
     */

    public List<DataRecord> getRecordsWithAction(ActionType actionType) {
        return Collections.unmodifiableList(recordsByAction.get(actionType));
    }

    /**
     * The live set is returned, so callers can change it directly.
     */
    public Set<Map<String, Object>> getSetOfPrimaryKeyValuePairs() {
        return primaryKeySets;
    }

    /**
     * Returns the current synchronization level supported by the SDKObject.
     */


    @Override
    public SyncLevel getSyncLevel() {
        return SyncLevel.Object;
    }

    /**
     * Returns the corresponding SQLite table name for the table type supplied in the args.
     * @param type
     * @return table name corresponding to the table type supplied in the args
     */
    public String getTableNameForTableType(TableType type) {
        SyncLogger.getInstance().info(logTag, "Getting table name for object " + name +" with table type "+ type);
        String fullyQualifiedTableName = getFullyQualifiedName();
        if (type != TableType.Main) {
            String tableTypeSuffix = "_" + type.name().toUpperCase();
            fullyQualifiedTableName = fullyQualifiedTableName + tableTypeSuffix;
        }
        SyncLogger.getInstance().info(logTag, " fully qualified tablename " + fullyQualifiedTableName);
        // The name is wrapped in square brackets so the dot in a namespaced name is valid in SQL.
        // Example: "ns.Obj" with type History gives "[ns.Obj_HISTORY]", while Main gives
        // "[ns.Obj]".
        return '[' + fullyQualifiedTableName + ']';
    }

    public boolean isDownloadReconciliationRequired() {
        return downloadReconciliationRequired;
    }

    /**
     * Returns true if the current sync mode of the SDKObject permits a sync.
     */

    @Override
    public boolean isSyncPermittedNow() {
        try {
            validateSyncMode(syncMode);
            // Only Offline mode permits sync; any other mode returns false instead of throwing.
            return true;
        } catch (OfflineObjectsException e) {
            return false;
        }
    }

    /**
     * Marks data in the local database for which upload has to be attempted.
     * @param optionsMap
     * @return boolean
     * @throws OfflineObjectsException
     */
    public boolean markForUploadInDatabase(Map<String, Object> optionsMap)throws OfflineObjectsException{
        SyncLogger.getInstance().trace(logTag +" : markForUpload", "Start.");
        SyncLogger.getInstance().info(logTag + " : markForUpload","markForUpload records for object "+ name +" with options " + optionsMap);
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>();
        optionsMap.put("metadata" , metadata);
        // Statements run only when validation is skipped or the keys are valid. The method returns
        // true in either case.
        if(OptionsValidator.isValidationSkipped(optionsMap) || OptionsValidator.arePrimaryKeysSentInOptionsValid(optionsMap)) {
            preparedStatements.addAll(SyncStatementFactory.getUpdateStatements(optionsMap,TableType.History));
            KSSyncDatabaseHelper.executeStatementsAsTransaction(preparedStatements);
        }
        SyncLogger.getInstance().debug(logTag + " : markForUpload", "markForUpload on Object : " + name + " is successful.");
        return true;
    }

    /**
     * Returns a List of SDKObjects to be uploaded.
     * @param stats onject that would be populated with upload batch related information
     * @param batchContext onject that contains delta context object received from the server
     * @throws OfflineObjectsException
     */

    @Override
    public ArrayList<SDKObject> objectsToUpload(BatchStats stats, SyncBatchContext batchContext) throws OfflineObjectsException {
        // The list holds only this object, and the records loaded are limited to the batch
        // context's sequence range.
        return KSSyncDatabaseHelper.loadRecordsInSequenceRange(new ArrayList<SDKObject>(){{add(SDKObject.this);}},batchContext);
    }

    /**
     * Apply post upload transformation to the SDKObject such that the current pending operations list now contains only those records which could not be uploaded successfully.
     * @param objects
     * @param metadataParser
     */

    @Override
    public void onObjectsUpload(List<SDKObject> objects, MetadataParser metadataParser) {
        restoreFromObjects(objects);

    }

    /**
     * Sends parsed download response to modules such that batches can be pushed to the current persistable list.
     * @param responseJson
     * @param stats
     * @throws OfflineObjectsException
     */
    @Override
    public HashMap<String, Object> parseDownloadResponse(String responseJson, BatchStats stats) throws OfflineObjectsException {
        HashMap<String,Object> downloadResult = null;
        // A null response yields a null result and leaves dataObjects unchanged.
        if(responseJson!=null) {
            Gson gson = new Gson();
            DownloadResponse downloadResponse = gson.fromJson(responseJson, DownloadResponse.class);
            downloadResult = SyncResponseUtils.buildDownloadResult(downloadResponse, name, objectServiceName, stats);
        }
        if(downloadResult!=null && downloadResult.containsKey("dataObjects")) {
            dataObjects = (List<SDKObject>) downloadResult.get("dataObjects");
            if(!isDownloadReconciliationRequired()){
                // The downloaded objects inherit this object's flag only when it is false. When it
                // is true, their own values are left unchanged.
                for(int i =dataObjects.size()-1;i>=0;i--) {
                    dataObjects.get(i).setDownloadReconciliationRequired(false);
                }
            }
        }
        return downloadResult;
    }

    /**
     * Returns a HashMap containing response from the server
     * @param responseString
     * @return HashMap containing response from the server
     */
    @Override
    public HashMap<String,Object> parseUploadResponse(String responseString) throws OfflineObjectsException {
        return SyncResponseUtils.parseObjectsJson(responseString);
    }

    /**
     * Persists provided delta context into the underlying storage medium
     * @param deltaContext
     * @throws OfflineObjectsException
     */

    public void persistDeltaContext(DeltaContext deltaContext) throws OfflineObjectsException {

        try {
            List<Map<String,Object>> contextList = DeltaContextUtils.buildDeltaContextMaps(deltaContext);
            // A null or empty context list persists nothing and logs nothing.
            if (contextList != null && contextList.size() > 0) {
                Map<String, Object> deltaContextMap = contextList.get(0);
                // Only the first context map is looked at. It is persisted only if its objectname
                // matches this object's fully qualified name, ignoring case.
                if (String.valueOf(deltaContextMap.get("objectname")).equalsIgnoreCase(getFullyQualifiedName())) {//Persist delta context for object for which DC is given
                    String cdeltaContext = (String) deltaContextMap.get("deltacontext");
                    // If the server sent no delta context but the context was modified, the
                    // currently stored delta context is carried forward. That way a new batch
                    // context is saved without wiping the existing delta.
                    if (cdeltaContext == null && deltaContext.isModified()) {
                        List<HashMap<String, Object>> currentDeltaContext = getDeltaContext();
                        if (currentDeltaContext != null) {
                            // If the stored list is empty, get(0) throws
                            // IndexOutOfBoundsException, which is rethrown below as error 2460.
                            cdeltaContext = (String) currentDeltaContext.get(0).get("deltacontext");
                        }
                    }

                    List<Map<String,Object>> listOfDeltaContext = new ArrayList<>(4);
                    listOfDeltaContext.add(buildDeltaContextEntry(cdeltaContext,(String)deltaContextMap.get("batchcontext")));
                    DeltaContextUtils.setDeltaContextsForObjectNames(listOfDeltaContext);
                    SyncLogger.getInstance().info(logTag, "Delta Context is persisted for object " + name);
                } else
                    SyncLogger.getInstance().warn(logTag + " : persistDeltaContext", "No delta context from the server for object " + name + " to persist");
            }
        } catch (OfflineObjectsException exception) {
            SyncLogger.getInstance().error(logTag + " : persistDeltaContext", "Error in persisting delta context: " + exception.getMessage());
            throw exception;
        }
        catch (RuntimeException exception) {
            SyncLogger.getInstance().error(logTag + " : persistDeltaContext", "Error in persisting delta context: " + exception.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in persisting delta context: " + exception.getMessage()), exception);
        }
    }

    /**
     * Persist both downloaded changes and the delta context corresponding to the current download request.
     * @throws OfflineObjectsException
     */

    @Override
    public void persistDownloadChangesWithDeltaContext(DeltaContext deltaContext) throws OfflineObjectsException {
        // Downloaded changes are written before the delta context. If persisting the changes
        // throws, the delta context is not advanced. dataObjects comes from the most recent
        // parseDownloadResponse call.
        KSSyncDatabaseHelper.persistChangesOfObjects(dataObjects);
        persistDeltaContext(deltaContext);
    }

    /**
     * Persist the upload response values contained within the SDKObject instances and update the status of individual records based on 'fieldErrors' and 'recordStatusList'
     * @throws OfflineObjectsException
     */

    @Override
    public void persistUpdatesFromUploadResponse() throws OfflineObjectsException {
        KSSyncDatabaseHelper.persistUploadResponses(getObjectsToPersist());
    }

    /**
     * Run sync configuration specific lifecycle logic such that SDKObject can be prepared for the conclusion of the sync session.
     */

    @Override
    public void prepareForSession() {
        removeAllRecords();
    }

    /**
     * Returns result from read operation from local database.
     * @param optionsMap
     * @throws OfflineObjectsException
     */

    @Override
    public List<HashMap<String, Object>> readRecordsFromDatabaseWithOptions(Map<String, Object> optionsMap)throws OfflineObjectsException{
        SyncLogger.getInstance().trace(logTag +" : readRecordsFromDatabaseWithOptions", "Start.");
        SyncLogger.getInstance().info(logTag + " : readRecordsFromDatabaseWithOptions", "Reading records from db" );
        OfflineRecordOperations offlineRecordOperations;
        long startTime = System.currentTimeMillis();
        List<HashMap<String,Object>> recordList;
        try{
            offlineRecordOperations = OrmFactory.forActionType(ActionType.read);
            // A null options map is replaced with a new one, so the caller's map is never required
            // here.
            if(optionsMap==null)
                optionsMap = new HashMap<>(4);
            optionsMap.put("metadata" , metadata);
            recordList  = (List<HashMap<String, Object>>) offlineRecordOperations.performOperation(null,optionsMap);
        }
        catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(logTag +" : readRecordsFromDatabaseWithOptions","Failed to read records from database with error: "+ e.toString());
            throw e;
        }
        catch(RuntimeException e) {
            SyncLogger.getInstance().error(logTag +" : readRecordsFromDatabaseWithOptions","Failed to read records from database with error: "+ e.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",String.format("%s: %s","An error occurred in the ORM operation","Error while reading records from DB"), e);
        }
        if(recordList!=null) {
            if(!isTreatBooleanFieldValuesAsNumeric())
                recordList = convertBooleanAttributes(recordList);
            SyncLogger.getInstance().debug(logTag + " : readRecordsFromDatabaseWithOptions", "Number of records fetched: " +recordList.size());
        }else {
            SyncLogger.getInstance().debug(logTag + " : readRecordsFromDatabaseWithOptions", "No records returned... either there are no records in local database for Object or some error occurred");
        }
        SyncLogger.getInstance().performance("Fetching records Succeeded",KNYPerformanceUtils.getElapsedTimeSince(startTime));
        return recordList;
    }

    /**
     * Remove all records held by the SDKObject instance irrespective of whether those records are modified during any previous session or not.
     */

    public void removeAllRecords() {
       // Each record is detached and removed from its per-action list before recordList is
       // cleared. Clearing first would leave nothing to iterate, so records would keep their
       // SDKObject back-reference and stay in recordsByAction. The loop changes only the
       // per-action lists, never recordList itself.
       propagateRecordsRemoved(recordList,null);
       recordList.clear();
    }

    /**
     * Removes a particular DataRecord from the current record list.
     * @param dataObject
     */

    public void removeRecord(DataRecord dataObject) {
       if(dataObject!=null) {
           recordList.remove(dataObject);
           unregisterRecord(dataObject, null);
       }
    }

    /**
     * Rollback all changes made to the underlying SDKObject for the given primary keys, or for all records when none are given.
     * @param primaryKeyValuePairs
     */

    public boolean rollback(Map<String, Object> primaryKeyValuePairs) throws OfflineObjectsException {
        SyncLogger.getInstance().debug(logTag + " : rollback", "Rollback on Object : " + name + " Start.");
        boolean isValid;
        try {
            Map<String, Object> optionsMap = new HashMap<>(4);
            // When the keys are null, no primaryKeys option is set, and the rollback statements
            // are built for the whole object.
            if (primaryKeyValuePairs != null) {
                optionsMap.put("primaryKeys", primaryKeyValuePairs);
            }
            optionsMap.put("metadata", metadata);
            isValid = OptionsValidator.arePrimaryKeysValid(optionsMap);
            if (isValid) {
                ArrayList<KNYPreparedStatement> preparedStatements = KSSyncDatabaseHelper.buildRollbackStatementsForObject(this, primaryKeyValuePairs);
                KSSyncDatabaseHelper.executeStatementsAsTransaction(preparedStatements);
                // The upload cache entry is cleared only after the rollback transaction has
                // committed. If the transaction throws, the entry is kept.
                UploadCacheManager.getInstance().clearEntry(getFullyQualifiedName());
            }
        } catch (OfflineObjectsException offlineObjectsException) {
            SyncLogger.getInstance().error(logTag + " : rollback", "Rollback on Object : " + name + " failed with error: " + offlineObjectsException.getMessage());
            throw offlineObjectsException;
        } catch (RuntimeException ex) {
            SyncLogger.getInstance().error(logTag + " : rollback", "Rollback on Object : " + name + " failed with error: " + ex.getMessage());
            throw new OfflineObjectsException(2330, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", name), ex);
        }
        SyncLogger.getInstance().debug(logTag + " : rollback", "Rollback on Object : " + name + " is successful.");
        return true;
    }

    /**
     * Executing setDownloadReconciliationRequired API will set the flag to reconcile the current object during download process. If this flag is set as false then reconciliation will not happen irrespective of global setting
     * @param required - boolean flag indicating whether reconciliation would be required or not for the current sync session.
     */

    public void setDownloadReconciliationRequired(Boolean required) {
        downloadReconciliationRequired = required;
    }

    public void setMode(SyncMode mode) {
        synchronized (syncMode) {
            if (syncMode != mode) {
                syncMode = mode;
            }
        }
    }

    public void setOperationType(RequestVerb operationType) {
        this.operationType = operationType;
    }

    /**
     * Begin new sync session for the active SDKObject.
     * @param syncOptions
     * @param completionCallback
     * @param syncProgressCallback - Callback to be used by the sync engine to report the progress of individual upload / download operations performed by the SDKObject.
     */

    public void startSync(Map<String, Object> syncOptions, SyncCompletionCallback completionCallback, SyncProgressCallback syncProgressCallback){
        try {
            validateSyncMode(syncMode);
            validateOptions(syncOptions);
            // This runs after validation, so the value has already been checked as a boolean
            // option. Only the string "true", ignoring case, turns reconciliation on; any other
            // value turns it off.
            applyReconciliationOption(syncOptions);
            SyncLogger.getInstance().debug(logTag, "Starting sync operation for object: " + this.name);
            SyncEngine.getInstance().sync(syncOptions,this,completionCallback,syncProgressCallback);
        } catch (OfflineObjectsException exception) {
            SyncLogger.getInstance().error(logTag, "Sync failed with error: " + exception.getMessage());
            SyncLogger.getInstance().error(logTag, "Stack trace: " + Log.getStackTraceString(exception));

            // Failures before the engine starts are not thrown. They reach the caller only through
            // onSyncFailure, with status -1.
            Map<String, Object> sdkResult = new HashMap<>(4);
            sdkResult.put("status", -1);
            completionCallback.onComplete(sdkResult,exception );
        }
    }

    /**
     * Enables listening for changes in sync progress associated with the active sync session for the lifetime of the current SDKObject. This is mutually exclusive with respect to the SyncProgressCallback based mechanism.
     * @param progressListener
     */

    @Override
    public void subscribeForSyncProgressEvents(SyncProgressListener progressListener) {
        // Only the first listener is kept. Later calls are ignored until
        // unsubscribeForSyncProgressEvents clears it.
        if(this.progressListener == null ) {
            this.progressListener = progressListener;
        }
    }

    /**
     * Subscribe to a sync session update. Returns true or false depending whether the listener object is already registered to the given topic. The same listener object cannot be registered twice for a particular topic.
     * @param listenerObject
     * @return boolean
     */

    public boolean subscribeForSyncSessionUpdates(SyncSessionListener listenerObject) {
        // Access to the listener set is synchronized, so subscribe and unsubscribe calls may come
        // from different threads. Duplicate listeners are rejected by the set.
        synchronized(sessionListeners) {
            return sessionListeners.add(listenerObject);
        }
    }

    /**
     * sends notification that sync progress event has occured
     * @param syncObject
     * @param action
     * @param progressInfo
     * @param downloadResult
     */

    @Override
    public void syncProgressEventNotification(SyncObject syncObject, SyncAction action , SyncProgressInfo progressInfo, HashMap<String, Object> downloadResult){
        // The notification runs on this object's executor, even when no progress listener is set.
        SyncProgressNotifier.sendNotificationAsync(syncObject,progressListener,action,progressInfo,downloadResult,executor);
    }

    /**
     * Clears all listeners registered for sync session updates and returns true.
     * @return boolean
     */

    public boolean unsubscribeAllSyncSessionUpdates() {
        synchronized(sessionListeners) {
            sessionListeners.clear();
            return true;
        }
    }

    /**
     * Clears the {@code SyncProgressListener} subscribed by this {@code SDKObject}
     */
    public void unsubscribeForSyncProgressEvents() {
        progressListener = null;
    }

    /**
     * Unregister a listener object on a particular sync session update topic. Returns true or false depending on whether the listener object is already registered to a particular sync session update topic or not.
     * @param listenerObject
     * @return boolean
     */

    public boolean unsubscribeForSyncSessionUpdates(SyncSessionListener listenerObject) {
        synchronized(sessionListeners) {
            return sessionListeners.remove(listenerObject);
        }
    }

    /**
     * Updates records in database with values present in data record provided.
     * @param dataRecord
     * @param options containing filters and additional attributes
     * @return status of update operation as number of rows affected
     * @throws OfflineObjectsException
     */

    @Override
    public int updateRecordsInDatabase(DataRecord dataRecord, Map<String, Object> options)throws OfflineObjectsException{
        SyncLogger.getInstance().trace(logTag +" : updateRecordsInDatabase", "Start.");
        SyncLogger.getInstance().info(logTag + " : updateRecordsInDatabase", "Updating records for object "+ name +" with options " + options);
        OfflineRecordOperations offlineRecordOperations;
        long startTime = System.currentTimeMillis();
        int recordsEffected;
        try{
            offlineRecordOperations = OrmFactory.forActionType(ActionType.update);
            // This adds metadata to the caller's options map, so options must not be null.
            options.put("metadata", metadata);
            recordsEffected  = (int) offlineRecordOperations.performOperation(dataRecord,options);
        }
        catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(logTag +" : updateRecordsInDatabase","Failed to update records in database with error: "+ e.toString());
            throw e;
        }
        catch(RuntimeException e) {
            SyncLogger.getInstance().error(logTag +" : updateRecordsInDatabase","Failed to update records in database with error: "+ e.toString());
            throw new OfflineObjectsException(2300, "OfflineObjectsError",String.format("%s: %s","An error occurred in the ORM operation","Error while updating records"),e);
        }
        SyncLogger.getInstance().performance("Updating records Succeeded",KNYPerformanceUtils.getElapsedTimeSince(startTime));
        return recordsEffected;
    }

    /**
     * Returns the version of the Object Service Dependent Kony API
     * @throws OfflineObjectsException
     * @return String
     */
    @Override
    public String version() throws OfflineObjectsException {
        ObjectMetadata currentObjectMetadata = this.getMetadata();
        if(currentObjectMetadata==null) {
            throw new OfflineObjectsException(2464, "OfflineObjectsError", String.format("%s: %s", "Object Service version cannot be null/empty", this.name));
        }
        // The API version header value is the metadata's key name.
        return currentObjectMetadata.getKeyName();
    }
}
