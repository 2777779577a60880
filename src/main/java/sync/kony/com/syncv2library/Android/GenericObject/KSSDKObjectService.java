/*
 * Wraps one object service from the sync setup metadata and runs offline sync, rollback and data
 * clearing for all objects that service defines. getInstanceByName creates and caches one instance
 * per service name, so its filter map, reconciliation flag and latest SDKObject list are shared by
 * every caller of that name. startSync validates the options and passes the instance to the sync
 * engine, and the ISyncableObject methods below supply that engine's upload and download requests,
 * response parsing and persistence. createDownloadRequest must run before getDeltaContext so that
 * filters are set, and onObjectsUpload or parseDownloadResponse must run before the persist
 * methods that read the stored list. clearObjectsToPersist resets all of that per-session state.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectMode;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.IOfflineCapabilities;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Operations;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectServiceDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheSqlQueryGenerator;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;
import sync.kony.com.syncv2library.Android.Utils.Factory.UploadRequestBuilderFactory;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * One instance exists per service name through the static cache, so session state such as the
 * filter map and the list of SDKObjects awaiting persistence is held here between the engine's
 * request, parse and persist calls, not passed between them.
 */
public class KSSDKObjectService implements ISyncableObject, IOfflineCapabilities {
    private final String TAG = KSSDKObjectService.class.getName();

    /**
     * Cache of live instances keyed by service name; it is filled only inside the class lock in
     * getInstanceByName and emptied by clearObjectServiceMap.
     */
    private static final HashMap<String, KSSDKObjectService> sdkObjectServicesMap = new HashMap<>(32);

    /**
     * The name of the Object Service
     */
    private final String name;

    /**
     * The operation type of the Object Service
     */
    private KSOperationType operationType;

    /**
     * The SDKObjects of the current upload or download
     */
    private List<SDKObject> sdkObjectsForUploadAndDownload;

    /**
     * eventListener to pass real time sync updates.
     */
    private ISyncProgressEventListener syncProgressEventListner;

    /**
     * queue to notify UX with progress regarding sync .
     */
    private ExecutorService syncProgressEventNotifier;

    /**
     * The metainfo of the Object Service
     */
    private KSSyncMetaInfo metaInfo;

    /**
     * The list of fullyQualifiedNames for the Objects of given Object Service
     */
    private ArrayList<String> fullyQualifiedNamesForObjects;

    /**
     * The list of all names for the objects of given object service
     */
    private ArrayList<String> objectNames;

    /**
     * The metadata of the given Object Service
     */
    private RootMetadataObject metadata;

    /**
     * The filter for the data to be loaded
     */
    private Map<String, Object> filter = new HashMap<>(32);

    /**
     * The mode of the Object Service
     */
    private SDKObjectMode mode;

    /**
     * Boolean property to determine the download reconciliation call or not
     */
    private boolean isDownloadReconciliationRequired = true;

    /**
     * A null or empty name is rejected with 2401 before any metadata is read; mode is preset to
     * Offline because startSync refuses any other mode.
     */
    private KSSDKObjectService(String serviceName) throws OfflineObjectsException{

        if (CommonUtils.isNullOrEmptyString(serviceName)) {
            SyncLogger.getSharedInstance().logError(TAG, "Object service name is null or empty");
            throw new OfflineObjectsException(2401, "OfflineObjectsError", "Cannot create Offline Object Service with name as null or empty string");
        }

        name = serviceName;
        mode = SDKObjectMode.Offline;

        // Runs after name is assigned because initialize looks up the service metadata by this
        // name and throws 2405 when none exists.
        initialize();
    }

    /**
     * Lazily builds and caches the instance; doing the check and the put under the class lock
     * means two threads asking for the same name get one shared instance. If the constructor
     * throws, nothing is cached and the next call tries again.
     */
    public static KSSDKObjectService getInstanceByName(String objectServiceName) throws OfflineObjectsException {
        synchronized (KSSDKObjectService.class) {
            SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getInstance]", "Get an instance of KSSDKObjectService");

            if (sdkObjectServicesMap.get(objectServiceName) == null)
                sdkObjectServicesMap.put(objectServiceName, new KSSDKObjectService(objectServiceName));

            return sdkObjectServicesMap.get(objectServiceName);
        }
    }

    /**
     * Drops every cached instance, so the next getInstanceByName builds a fresh one from whatever
     * the setup context then holds.
     */
    public static void clearObjectServiceMap() {
        sdkObjectServicesMap.clear();
    }

    private void initialize() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:initialize]", "Initializing KSSDKObjectService...");

        // The setup context is keyed by service name and its value is cast to the root metadata
        // object for this service.
        metadata = (RootMetadataObject) SetupManager.getSharedInstance().getSetupContext().get(name);

        if (metadata == null) {
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:initialize]", "Metadata not found for object service: " + name);
            throw new OfflineObjectsException(2405, "OfflineObjectsError", String.format("%s: %s","Invalid object service name", "Metadata not found for object service: " + name));
        }

        // This list must exist before populateObjectNames runs, because that method appends to it
        // while building the short-name list, keeping index i in both lists on the same object.
        fullyQualifiedNamesForObjects = new ArrayList<>(32);

        //Get the SDKObject Names for the given ObjectService
        objectNames = populateObjectNames();

        //Get the meta info for the given ObjectService
        metaInfo = new KSSyncMetaInfo(name);

        // Each instance gets its own notification executor and starts with no progress listener.
        doInitialization();
    }

    private void doInitialization() {
        initQueues();
        initListeners();
    }

    private void initQueues() {
        // A single-thread executor runs its tasks one at a time in submission order; it is passed
        // to SyncUtils with each progress notification.
        syncProgressEventNotifier = Executors.newSingleThreadExecutor();
    }

    private void initListeners() {
        syncProgressEventListner = null;
    }

    /**
     * Walks namespaces, then objects, in the insertion order of the LinkedHashMaps and skips null
     * entries; the short and fully qualified names are added together so the two lists stay
     * index-aligned. With no namespaces, both lists are empty, and getAllObjects then yields
     * nothing.
     */
    private ArrayList<String> populateObjectNames() {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:populateObjectNames]", "Get the fully qualified names of the SDKObjects");

        ArrayList<String> objectNames = new ArrayList<>(32);

        if (metadata != null) {
            LinkedHashMap<String, NamespaceMetadata> namespaceMetadataList = metadata.getNamespaceMetadataDictionary();

            if (namespaceMetadataList != null) {
                for (NamespaceMetadata namespaceMetadata : namespaceMetadataList.values()) {
                    if (namespaceMetadata != null) {
                        LinkedHashMap<String, ObjectMetadata> objectMetadataList = namespaceMetadata.getObjectMetadataDictionary();

                        if (objectMetadataList != null)
                            for (ObjectMetadata objectMetadata : objectMetadataList.values()) {
                                if (objectMetadata != null) {
                                    objectNames.add(objectMetadata.getName());
                                    fullyQualifiedNamesForObjects.add(objectMetadata.getFullyQualifiedName());
                                }
                            }
                    }
                }
            }
        }

        SyncLogger.getSharedInstance().logDebug("[KSSDKObjectService:populateObjectNames]", objectNames.toString());

        return objectNames;
    }

    /**
     * True by default; a session can turn it off through options, and clearObjectsToPersist turns
     * it back on.
     */
    public boolean isDownloadReconciliationRequired() {
        return isDownloadReconciliationRequired;
    }

    private void setDownloadReconciliationRequired(Boolean downloadReconciliationRequired) {
        isDownloadReconciliationRequired = downloadReconciliationRequired;
    }

    /**
     * The value is parsed through toString and Boolean.valueOf, so only a string equal to "true",
     * ignoring case, gives true; "false" or "yes" gives false. An absent key leaves the current
     * value unchanged.
     */
    private void checkAndSetIfDownloadReconciliationRequired(Map<String, Object> options) {
        Object downloadReconciliationRequired = options.get("downloadReconciliationRequired");

        if (downloadReconciliationRequired != null)
            setDownloadReconciliationRequired(Boolean.valueOf(downloadReconciliationRequired.toString()));
    }

    /**
     * Builds a new SDKObject for each short name on every call, in metadata order; nothing is
     * cached between calls.
     */
    private List<SDKObject> getAllObjects() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getAllObjects]", "Get all the sdkObjects");

        List<SDKObject> sdkObjects = new ArrayList<>(32);

        //Create SDKObject for all the Sdk Object names
        for (String objectName : objectNames)
            sdkObjects.add(new SDKObject(objectName));

        return sdkObjects;
    }

    /**
     * Public lookup by short object name with an empty namespace.
     */
    public SDKObject getObjectByName(String name) throws OfflineObjectsException {
        return getObjectByName(name, "");
    }

    public String getName() {
        return name;
    }

    private SDKObject getObjectByName(String objectName, String namespace) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getObjectByName]", "Initialize a SDKObject for the object " + name);

        // The service name is passed as the first argument and the object name second, together
        // with the given namespace.
        return new SDKObject(name, objectName, namespace, true);
    }

    @Override
    public String getObjectServiceName() {
        return name;
    }

    /**
     * The steps run in a fixed order: mode check, option validation (which also writes
     * preserveBatchContext back into options), reading the reconciliation flag, and then the
     * engine call. An OfflineObjectsException from any of these is not rethrown; it is reported
     * through the completion handler.
     */
    @Override
    public void startSync(Map<String, Object> options, final ICompletionHandler completion, SyncProgressCallback konySyncProgressCallback)  {
        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getObjectByName]", "Starting Sync Session for Object Service : " + name);

        try {
            if (mode != SDKObjectMode.Offline) {
                throw new OfflineObjectsException(2905, "OfflineObjectsError", "Sync Mode error");
            }

             validateOptions(options);

            checkAndSetIfDownloadReconciliationRequired(options);

            SyncLogger.getSharedInstance().logInfo("[KSSDKObjectService:startSync]", "Starting sync operation for object service: " + name);

            SyncEngine.getSharedInstance().startSyncSessionForObject(options, this, completion, konySyncProgressCallback);

        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:startSync]", "Sync failed with error: " + sbe.getMessage());
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:startSync]", "Stack trace: " + Log.getStackTraceString(sbe));

            // The failure result carries status -1 and the service name, and the exception goes to
            // the handler alongside it.
            HashMap<String, Object> result = new HashMap<>(32);
            result.put("status", -1);
            result.put("objectServiceName", name);
            completion.completion(result, sbe);
        }
    }

    @Override
    public boolean cancelSync() throws OfflineObjectsException {
        // Cancellation is delegated to the engine for this instance's session.
        return SyncEngine.getSharedInstance().cancelSyncSessionForObject(this);
    }

    /**
     * Checks filters, the sync config policy and the boolean type of
     * downloadReconciliationRequired. A runtime error from these checks becomes 2460 with the
     * cause kept. The batch-context value is then written into the caller's options map, so that
     * map must accept puts.
     */
    private void validateOptions(Map<String, Object> options) throws OfflineObjectsException {
        try
        {
            validateFilters(options);

            OptionsHelper.validateSyncConfigPolicy(options);

            OptionsHelper.isValidBoolTypeOption(options, "downloadReconciliationRequired");

        } catch (OfflineObjectsException sbe) {
            SyncLogger .getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: " + sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: " + e.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s","An error has occurred in the sync layer", e.getMessage()), e);
        }

        boolean value = OptionsHelper.validateAndGetValueForBactchContext(options);
        options.put("preserveBatchContext", value);

    }

    /**
     * When a filter key is present, its value must be a non-empty Map whose keys are each a short
     * or a fully qualified object name of this service and whose values are each a non-empty
     * String. For example, {"Order": "x"} passes when Order is one of this service's objects,
     * while {"Order": 5} or an empty map fails with 2472.
     */
    private void validateFilters(Map<String, Object> options) throws OfflineObjectsException  {

        SyncLogger.getSharedInstance().logTrace(TAG + " : validateFilters", "Start.");

        if (options != null && options.containsKey("filter")) {
            Object filterObject = options.get("filter");

            if (!(filterObject instanceof  Map) || ((Map) filterObject).isEmpty()) {
                SyncLogger.getSharedInstance().logError(TAG + " : validateFilters", "Filters sent are either null/empty or of a unexpected datatype.");
                throw new OfflineObjectsException(2472, "OfflineObjectsError", "Filters applied to the current sync operation are invalid");
            }

            Map<String, Object> filterMap = (Map<String, Object>) filterObject;

            // The first invalid entry stops validation, so which entry is reported depends on the
            // map's iteration order.
            for (Map.Entry<String, Object> stringObjectEntry : filterMap.entrySet()) {
                // Given name(in filter) should be either object name or fully qualified name of an object.
                if (!objectNames.contains(stringObjectEntry.getKey()) && !fullyQualifiedNamesForObjects.contains(stringObjectEntry.getKey())){
                    String errorMessage = (String)stringObjectEntry.getKey() + " sent in filter options doesn't belong to ObjectService " + name;
                    SyncLogger.getSharedInstance().logError(TAG + " : validateFilters", errorMessage);
                    throw new OfflineObjectsException(2472, "OfflineObjectsError", String.format("%s: %s", "Filters applied to the current sync operation are invalid", errorMessage));
                }

                Object filterObjectSentForObject = stringObjectEntry.getValue();

                // The instanceof check already rejects null, so the emptiness test only has to
                // deal with real strings.
                if (!(filterObjectSentForObject instanceof String) || CommonUtils.isNullOrEmptyString(String.valueOf(filterObjectSentForObject))) {
                    String errorMessage = "Filter sent for object " + (String)stringObjectEntry.getKey() + " is either null/empty string or not a String.";
                    SyncLogger.getSharedInstance().logError(TAG + " : validateFilters", errorMessage);
                    throw new OfflineObjectsException(2472, "OfflineObjectsError", String.format("%s: %s", "Filters applied to the current sync operation are invalid", errorMessage));

                }
            }

        }

        SyncLogger.getSharedInstance().logInfo(TAG + " : validateFilters", "Filters sent in the options are valid.");

    }

    @Override
    public boolean subscribeForSyncSessionUpdates(ISyncListener listener) {
        // Always returns false without storing the listener; session-update listeners are not kept
        // by this class.
        return false;
    }

    @Override
    public boolean unsubscribeForSyncSessionUpdates(ISyncListener listener) {
        // Always returns false; there is no session-update listener to remove.
        return false;
    }

    @Override
    public void subscribeForSyncProgressEvents(ISyncProgressEventListener listener) {
        // Only one progress listener is held, and a new subscription replaces the previous one.
        syncProgressEventListner = listener;
    }

    @Override
    public void unsubscribeForSyncProgressEvents() {
        syncProgressEventListner = null;
    }

    @Override
    public boolean unsubscribeAllSyncSessionUpdates() {
        // Always returns false, matching the two session-update methods above.
        return false;
    }

    @Override
    public boolean isSyncPermittedNow() {
        // Always permits sync; the class applies no timing or state check of its own.
        return true;
    }

    @Override
    public void syncProgressEventNotification(ISyncableObject syncObject, SyncSessionPhase syncPhase, SyncSessionState state, HashMap<String, Object> context) {
        // Forwards the event with this instance's current listener and executor; the listener may
        // be null, and areThereAnyListenersForSyncProgressEvents lets callers check for that
        // first.
        SyncUtils.sendSyncProgressEventNotification
                (
                        syncObject,
                        syncProgressEventListner,
                        syncPhase,
                        state,
                        context,
                        syncProgressEventNotifier
                );
    }

    @Override
    public boolean areThereAnyListenersForSyncProgressEvents() {
        return (syncProgressEventListner != null);
    }

    @Override
    public ArrayList<SDKObject> objectsToUpload(SyncBatch uploadStats, final UploadBatchParams uploadBatchParams) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logPerformance("UploadSDKObjectCreate", "Started");

        final long uploadSDKObjectCreationStartTime = System.currentTimeMillis();

        //Create SDKObject to perform sync operations
        List<SDKObject> sdkObjectList = getAllObjects();
        final long uploadSDKObjectCreationElapsedTime = KNYPerformanceUtils.getElapsedTime(uploadSDKObjectCreationStartTime);
        StatsUtils.setSDKObjectCreationTimeForGivenStats(uploadStats, uploadSDKObjectCreationElapsedTime);

        SyncLogger.getSharedInstance().logPerformance("UploadSDKObjectCreate", uploadSDKObjectCreationElapsedTime + " ms");

        return KSSyncDatabaseHelper.getDeltaChangesToUpload(sdkObjectList, uploadBatchParams);
    }

    @Override
    public void onObjectsUpload(List<SDKObject> objects, UploadResponseMetadata responseMetadata) {
        // Stores the uploaded objects so that persistUpdatesFromUploadResponse can write their
        // results later.
        sdkObjectsForUploadAndDownload = objects;
    }

    @Override
    public HashMap<String, Object> createUploadRequest(SyncBatch uploadStats, final UploadBatchParams uploadBatchParams, final Map<String, Object> context) throws OfflineObjectsException {

        HashMap<String, Object> uploadRequestParams = new HashMap<>(32);

        IUploadRequestBuilder uploadRequestBuilder = UploadRequestBuilderFactory.getUploadRequestFactory(this, uploadStats, uploadBatchParams);

        //Check if there are any pending changes to upload, if not, donot create request
        if ((uploadBatchParams.getUploadBatchNumber() == Constants.DEFAULT_BATCH_NUMBER) && (!uploadRequestBuilder.areThereRecordsToUpload())) {
            uploadRequestParams.put("areThereChangesToUpload", false);
            SyncLogger.getSharedInstance().logInfo("[KSSDKObjectService:createUploadRequest]", "No pending changes found to upload in object service: " + name);
            return uploadRequestParams;
        }

        uploadRequestParams.put("url", getEndPointURLString());

        Map<String, String> requestHeaders = new HashMap<>(4);
        requestHeaders.put("X-Http-Method-Override", "UPLOAD");

        String version = version();
        // version() throws 2464 when the service is missing from the services list, so this null
        // check only covers an entry whose version value is null.
        if (version != null)
            requestHeaders.put("X-Kony-API-Version", version);

        uploadRequestParams.put("requestHeader", requestHeaders);

        uploadRequestParams.put("requestBody", uploadRequestBuilder.getUploadRequestJson());

        uploadRequestParams.put("queryParams", buildUploadRequestQueryParams(context));

        uploadRequestParams.put("areThereChangesToUpload", true);

        return uploadRequestParams;
    }

    /**
     * Reads syncOptions from the context; when it holds a Map under uploadRequestQueryParams, that
     * map is merged into a new empty map, and otherwise the result is empty. The context map
     * itself must not be null.
     */
    public HashMap<String,String> buildUploadRequestQueryParams(Map<String, Object> context) {
        HashMap<String,String> queryParams = new HashMap<>();
        Map<String, Object> options = (Map<String, Object>) context.get("syncOptions");

        if(options != null &&  options.get("uploadRequestQueryParams") !=null && (options.get("uploadRequestQueryParams") instanceof Map)){
            SyncUtils.mergeDictionaries((Map)options.get("uploadRequestQueryParams"),queryParams);
        }

        return queryParams;
    }

    @Override
    public KSOperationType getOperationType() {
        return operationType;
    }

    @Override
    public void setOperationType(KSOperationType operationType) {
        this.operationType = operationType;
    }

    @Override
    public SyncLevel getSyncLevel() {
        // Sync runs at the level of the whole object service, not at the level of single objects.
        return SyncLevel.ObjectService;
    }

    @Override
    public String getEndPointURLString() throws OfflineObjectsException {
        // The URL is the "url" value of this service's entry in the object services list context.
        return (String) ((Map)SetupManager.getSharedInstance().getObjectServicesListContext().get(name)).get("url");
    }

    @Override
    public String version() throws OfflineObjectsException {

        HashMap<String, Map<String, String>> objectServiceList = SetupManager.getSharedInstance().getObjectServicesListContext();

        if (objectServiceList != null && objectServiceList.containsKey(name)) {
            return objectServiceList.get(name).get("version");
        } else {
            throw new OfflineObjectsException(2464, "OfflineObjectsError", String.format("%s: %s","Object Service version cannot be null/empty", name));
        }

    }

    @Override
    public String getFullyQualifiedName() {
        // For a service, the fully qualified name is simply its name.
        return name;
    }

    @Override
    public ArrayList<String> getObjectNames() { return fullyQualifiedNamesForObjects; }

    public KSSyncMetaInfo getMetaInfo() {
        return metaInfo;
    }

    @Override
    public void prepareForSession() {

    }

    @Override
    public List<SDKObject> getObjectsToPersist() {
        return sdkObjectsForUploadAndDownload;
    }

    @Override
    public void clearObjectsToPersist() {
        // The field is replaced, not cleared, because setFilter may have pointed it at the
        // caller's options map, and clearing that map would change the caller's data.
        filter = new HashMap<>(32);
        sdkObjectsForUploadAndDownload = null;
        // Restores the default so that a session that disabled reconciliation does not carry that
        // setting into the next one.
        setDownloadReconciliationRequired(true);
    }

    @Override
    public HashMap<String, Object> parseUploadResponse(String response) throws OfflineObjectsException {
        // Parsing of the upload response is delegated to RequestResponseUtils.
        return RequestResponseUtils.uploadResponseObjectsDictionaryFromJSONString(response);
    }

    @Override
    public void persistUpdatesFromUploadResponse() throws OfflineObjectsException {
        // Writes results for the list stored by onObjectsUpload, so that method must have run
        // first in the same session.
        KSSyncDatabaseHelper.persistUploadResponseForObjects(sdkObjectsForUploadAndDownload);
    }

    @Override
    public void persistDeltaContext(SyncContext syncContext) throws OfflineObjectsException {

        //Get the sync context from response and parse it into a list of key-value pairs with object-name and delta-context as keys.
        List<Map<String,Object>> deltaContextSet = DeltaContextUtils.parseResponseContextIntoListForObjects(syncContext);

        if(deltaContextSet != null && !deltaContextSet.isEmpty()) {

            List<Map<String,Object>> objectDeltaContextMap = new ArrayList<>(32);

            for(int i=0; i<deltaContextSet.size(); i++) {
                String objectName = String.valueOf(deltaContextSet.get(i).get("objectname"));
                String deltaContextForObject = (String) deltaContextSet.get(i).get("deltacontext");

                // A batched response can omit an object's delta context; in that case the value
                // already stored for the same object and filter is kept, so that writing the new
                // batch context does not drop it. Without the batch flag, a missing delta context
                // simply leaves the key out of the row.
                if ((deltaContextForObject == null) && syncContext.getBatchContextFlag()) {
                    // If delta context is null, the stored delta context for that object is retrieved from delta context table.

                    HashMap<String, String> mapOfNameAndFilter = new HashMap<>(4);
                    mapOfNameAndFilter.put("objectname", objectName);
                    // The filter is looked up by short object name, with an empty string meaning
                    // no filter. This must match the filter key used when the row was stored.
                    String shortObjectName = MetadataUtils.objectNameFromFullyQualifiedName(objectName);
                    // For a fully qualified name whose short form is Order, this reads
                    // filter.get("Order"). The "" default matches the filter string that
                    // prepareDeltaContextSetForObject stores, so the lookup finds the same row.
                    if (filter.get(shortObjectName) != null) {
                        mapOfNameAndFilter.put("filter", (String)filter.get(shortObjectName));
                    } else {
                        mapOfNameAndFilter.put("filter", "");
                    }

                    try {
                        // The lookup uses a single name and filter pair, and only the first
                        // returned row's deltacontext is used; a null result leaves the value
                        // null.
                        List<HashMap<String, Object>> deltaContextList= DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(Collections.singletonList(mapOfNameAndFilter));

                        if (deltaContextList != null) {
                            deltaContextForObject = (String)deltaContextList.get(0).get("deltacontext");
                        }
                    } catch (OfflineObjectsException sbe) {
                        SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext", "Error in fetching delta context: " + sbe.getMessage());
                        throw sbe;
                    } catch (RuntimeException e) {
                        SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext", "Error in fetching delta context: " + e.getMessage());

                        throw new OfflineObjectsException(2460,
                                "OfflineObjectsError",
                                String.format("%s: %s","An error has occurred in the sync layer", "Error in fetching delta context: " + e.getMessage()),
                                e);
                    }
                }

                // The batch context from the response is passed through unchanged, including null.
                objectDeltaContextMap.add(prepareDeltaContextSetForObject(objectName, deltaContextForObject, (String) deltaContextSet.get(i).get("batchcontext")));
            }

            DeltaContextUtils.setDeltaContextsForObjectNames(objectDeltaContextMap);

            SyncLogger.getSharedInstance().logInfo(TAG + " : persistDeltaContext", "Delta Context is persisted for objectService " + name);
        }
    }

    /**
     * deltacontext and batchcontext are added only when non-null, while filter is always present
     * as a string and is "" when the object has none. That is the same convention that
     * getListOfObjectNameAndFilters and the fallback lookup above use, so stored rows and later
     * queries agree.
     */
    private HashMap<String, Object> prepareDeltaContextSetForObject(String objectName, String deltaContext, String batchContext) {
        HashMap<String, Object> deltaContextSetForObject = new HashMap<>(8);

        deltaContextSetForObject.put("objectname", objectName);

        if (deltaContext != null) {
            deltaContextSetForObject.put("deltacontext", deltaContext);
        }
        if (batchContext != null) {
            deltaContextSetForObject.put("batchcontext", batchContext);
        }

        Object filterObject = filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName));
        deltaContextSetForObject.put("filter", (filterObject == null) ? "" : String.valueOf(filterObject));

        return deltaContextSetForObject;
    }

    /**
     * Returns the same stored list as getObjectsToPersist.
     */
    public List<SDKObject> objectToPersist(){
    	return sdkObjectsForUploadAndDownload;
    }
    
    @Override
    public void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        KSSyncDatabaseHelper.persistChangesOfObjectsAndDeltaContext(sdkObjectsForUploadAndDownload);
        persistDeltaContext(syncContext);
    }

    @Override
    public List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : getDeltaContext", "Start.");

        try {

            ArrayList<HashMap<String, String>> listOfObjectNamesAndFilters = getListOfObjectNameAndFilters();

            return DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(listOfObjectNamesAndFilters);

        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDeltaContext", "Error in fetching delta context: " + sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDeltaContext", "Error in fetching delta context: " + e.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s","An error has occurred in the sync layer", "Error in fetching delta context: " + e.getMessage()), e);
        }

    }

    /**
     * Walks the short names with a counter into the fully qualified list, which relies on the two
     * lists being index-aligned. Only objects with a non-empty $expand value are returned, keyed
     * by fully qualified name.
     */
    private Map<String, String> getDollarExpandValueForAllObjectsInObjectService() throws OfflineObjectsException {
        HashMap<String, String> objectNameAndDollarExpandValueMap = new HashMap<>(32);

        int i = 0;
        for (String objectName : objectNames) {
            String fullyQualifiedObjectName = fullyQualifiedNamesForObjects.get(i++);
            String objectNamespace = ""; //empty

            // The namespace is the text before the short name, minus the one separator character.
            // For example, "sales.Order" with short name "Order" gives index 6 and namespace
            // "sales". An index of 0 or -1 leaves the namespace empty.
            int index = fullyQualifiedObjectName.indexOf(objectName);
            if (index > 0)
                objectNamespace = fullyQualifiedObjectName.substring(0,index-1);

            Operations objectOperations = SetupManager.getSharedInstance().objectMetadataForSDKObjectName(name, objectName, objectNamespace).getOperations();
            String dollarExpandValueOfObject = CommonUtils.getDollarExpandValueFromObjectOperations(objectOperations);

            if (!CommonUtils.isNullOrEmptyString(dollarExpandValueOfObject)) {
                objectNameAndDollarExpandValueMap.put(fullyQualifiedObjectName, dollarExpandValueOfObject);
            }
        }

        return objectNameAndDollarExpandValueMap;
    }

    /**
     * Builds one name-and-filter map per fully qualified object, in metadata order, with the
     * filter stored as a string and "" when the object has none.
     */
    private ArrayList<HashMap<String, String>> getListOfObjectNameAndFilters() {

        SyncLogger.getSharedInstance().logTrace(TAG + " : getListOfObjectNameAndFilters", "Start.");

        // This local shadows the filter field, which is why the field is read through this.filter
        // in the loop.
        String filter;
        ArrayList<HashMap<String,String>> listOfObjectNameAndFilters = new ArrayList<>(32);

        for(String objectName:fullyQualifiedNamesForObjects){
            HashMap<String, String> objectNameAndFilterMap = new HashMap<>(32);

            if(this.filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName)) == null){
                filter = "";
            }else {
                filter = String.valueOf(this.filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName)));
            }
            objectNameAndFilterMap.put("objectname",objectName);
            objectNameAndFilterMap.put("filter",filter);
            listOfObjectNameAndFilters.add(objectNameAndFilterMap);
        }

        return listOfObjectNameAndFilters;

    }

    @Override
    public HashMap<String, Object> createDownloadRequest(Map<String, Object> context) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : createDownloadRequest for Object Service", "Start.");
        HashMap<String, Object> requestParams = new HashMap<>(8);
        try {

            setFilter(context);

            HashMap<String,String> queryParams = buildDownloadRequestQueryParams(context);

            String requestBodyParam;

            // Batch 1, or no batch number at all, builds the body from the stored delta contexts;
            // batch 3, for example, sends the batch_context from the context as the body
            // unchanged, and 2404 is thrown if it is missing.
            if (context.containsKey("downloadBatchNumber") && (int)context.get("downloadBatchNumber") > 1) {
                // For subsequent batches the request body is the batch context passed in the context.
                if (!context.containsKey("batch_context"))
                    throw new OfflineObjectsException(2404, "OfflineObjectsError", String.format("%s: %s", "No delta context found while creating download request for the given object service", name));

                requestBodyParam = String.valueOf(context.get("batch_context"));
            }
            else {
                List<HashMap<String, Object>> deltaContext = getDeltaContext();

                requestBodyParam = buildDownloadRequestBodyParam(deltaContext);
            }

            String version = version();

            if(version != null){
                // The header map is an anonymous HashMap subclass filled in its initializer; it is
                // added only when the version is non-null.
                requestParams.put("requestHeader",new HashMap<String,String>() {
                    {
                        put("X-Kony-API-Version", version);
                    }
                }   );
            }

            requestParams.put("url", getEndPointURLString());

            requestParams.put("requestBody",requestBodyParam);

            requestParams.put("queryParams",queryParams);
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : createDownloadRequest", "Error in building download request: " + e.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s","An error has occurred in the sync layer", "Error in building download request." + e.getMessage()), e);
        }
        return requestParams;

    }

    /**
     * offline=true is always set. downloadBatchSize is converted with String.valueOf, so 500
     * becomes "500" under $batchsize. Any downloadRequestQueryParams map is merged in after these
     * fixed keys are set.
     */
    private HashMap<String,String> buildDownloadRequestQueryParams(Map<String, Object> context) {
        HashMap<String,String> queryParams = new HashMap<>(4);

        Map<String, Object> options = (Map<String, Object>) context.get("syncOptions");

        // The offline parameter is always sent.
        queryParams.put("offline", "true");

        if (options != null && options.containsKey("downloadBatchSize")) {
            String batchSize = String.valueOf(options.get("downloadBatchSize"));
            SyncLogger.getSharedInstance().logInfo(TAG + " : setBatchSize", "Setting batch size : " + batchSize);
            queryParams.put("$batchsize", batchSize);
        }

        if(options != null && options.get("downloadRequestQueryParams") !=null && options.get("downloadRequestQueryParams") instanceof Map){
            SyncUtils.mergeDictionaries((Map)options.get("downloadRequestQueryParams"),queryParams);
        }

        return queryParams;
    }

    /**
     * Without syncOptions in the context, or without a filter in them, the field keeps its earlier
     * value. Otherwise the caller's filter map is stored by reference, not copied.
     */
    private void setFilter(final Map<String, Object> context) {

        if (!context.containsKey("syncOptions")) {
            return;
        }

        SyncLogger.getSharedInstance().logTrace(TAG + " : setFilter", "Start.");

        Map<String, Object> options = (Map<String, Object>) context.get("syncOptions");

        if (options != null && options.containsKey("filter")) {
            Map<String, Object> filterMap = (Map<String, Object>) options.get("filter");

            SyncLogger.getSharedInstance().logDebug(TAG + " : setFilter", "Setting filter : " + filterMap.toString());

            this.filter = filterMap;
        }
    }

    @Override
    public String buildDownloadRequestBodyParam(List<HashMap<String, Object>> deltaContext) throws OfflineObjectsException {
        String currObj = null;
        Map<String, Map<String, Object>> objsDictionary = new HashMap<>(32);

        Map<String, String> objectNameAndDollarExpandValueMap = getDollarExpandValueForAllObjectsInObjectService();

        if(deltaContext != null && !deltaContext.isEmpty()) {

            for (int i = 0; i < deltaContext.size(); i++) {
                String fullyQualifiedObjectName = String.valueOf(deltaContext.get(i).get("objectname"));
                String objectName = MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedObjectName);
                Map<String, Object> contextDictionary = new HashMap<>(2);

                if (deltaContext.get(i).get("batchcontext") != null) {
                    // Creating query parameter string corresponding to batch_context field.

                    Object batchContextFromDeltaContextTable = deltaContext.get(i).get("batchcontext");
                    String batchContext = String.valueOf(batchContextFromDeltaContextTable);
                    // The stored batch context must parse as a JSON object; it is embedded as a
                    // nested object, not as a quoted string.
                    JsonObject batchContextJsonObject = new JsonParser().parse(batchContext).getAsJsonObject();

                    contextDictionary.put("bc", batchContextJsonObject);
                    // curobj ends up as the last object in delta context order that has a batch
                    // context.
                    currObj = fullyQualifiedObjectName;
                } else {
                    contextDictionary.put("delta", (String)deltaContext.get(i).get("deltacontext"));
                }

                // Entries are keyed by short name, so a later entry with the same short name
                // replaces an earlier one.
                objsDictionary.put(objectName, contextDictionary);
            }
        }

        for (String fullyQualifiedObjectName:fullyQualifiedNamesForObjects) {
            String objectName = MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedObjectName);
            String filterForObject = "";

            StringBuilder odataStringValue = new StringBuilder(""); // The string value on odataString key.

            if (filter.get(objectName) != null)
                filterForObject = String.valueOf(filter.get(objectName));

            if (!filterForObject.isEmpty())
                odataStringValue.append("$filter=").append(filterForObject);

            if (objectNameAndDollarExpandValueMap.containsKey(fullyQualifiedObjectName)) {
                if (odataStringValue.toString().isEmpty())
                    odataStringValue.append("$expand=").append(objectNameAndDollarExpandValueMap.get(fullyQualifiedObjectName));
                else
                    odataStringValue.append('&').append("$expand=").append(objectNameAndDollarExpandValueMap.get(fullyQualifiedObjectName));
            }

            if (!odataStringValue.toString().isEmpty()) {
                if (objsDictionary.containsKey(objectName)) {
                    objsDictionary.get(objectName).put("odatastring", odataStringValue.toString());
                } else {
                    Map<String, Object> contextDictionary = new HashMap<>(4);
                    contextDictionary.put("odatastring", odataStringValue.toString());
                    objsDictionary.put(objectName, contextDictionary);
                }
            }
        }

        String jsonString = "";
        if (!objsDictionary.isEmpty()) {
            Map<String, Object> objectLevelDictionary = new HashMap<>(4);
            objectLevelDictionary.put("objs", objsDictionary);

            if (currObj != null)
                objectLevelDictionary.put("curobj", currObj);

            Map<String, Map<String, Object>> deltaContextDictionary = new HashMap<>(4);
            deltaContextDictionary.put("delta_context", objectLevelDictionary);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            jsonString = gson.toJson(deltaContextDictionary);
        }
        return jsonString;
    }

    @Override
    public HashMap<String, Object> parseDownloadResponse(String response, SyncBatch downloadStats) throws OfflineObjectsException {
        Map<String, Object> parsedResponse = null;

        if (response != null) {
            Gson gson = new Gson();
            ObjectServiceDownloadResponse responseObj = gson.fromJson(response, ObjectServiceDownloadResponse.class);
            parsedResponse = RequestResponseUtils.getDownloadResponseDictionaryFromOSDownloadResponse(responseObj, name, downloadStats);

            if(parsedResponse != null && parsedResponse.containsKey("dataObjects")) {
                sdkObjectsForUploadAndDownload = (List<SDKObject>) parsedResponse.get("dataObjects");
                if (!isDownloadReconciliationRequired()){
                    for (int i = sdkObjectsForUploadAndDownload.size() - 1; i >= 0; i--) {
                        sdkObjectsForUploadAndDownload.get(i).setDownloadReconciliationRequired(false);
                    }
                }
            }
        }
        return (HashMap<String, Object>) parsedResponse;
    }

    /**
     * Reverts all objects' local changes in one transaction and then removes the matching upload
     * cache entries; the cache is touched only after the transaction succeeds. A runtime error
     * becomes 2471.
     */
    public boolean rollback() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback", "Rollback on ObjectService : " + name + " Start.");

        try {

            ArrayList<KNYPreparedStatement> statements = buildPreparedStatementsForRollbackForObjectService();

            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);

            clearUploadCacheOnRollBack();

        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : rollback", "Rollback on ObjectService : " + name + " failed with error: " + sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : rollback", "Rollback on ObjectService : " + name + " failed with error: " + e.getMessage());
            throw new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s","An error occurred while trying to perform rollback", name), e);
        }

        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback", "Rollback on ObjectService : " + name + " is successful.");

        return true;
    }

    /**
     * Removes the cache entry stored under the service name and the entry for each fully qualified
     * object name, since getObjectNames returns fully qualified names.
     */
    private void clearUploadCacheOnRollBack() throws OfflineObjectsException {
        UploadCacheManager.getSharedInstance().remove(getFullyQualifiedName());

        for (String objectName: getObjectNames()) {
            UploadCacheManager.getSharedInstance().remove(objectName);
        }
    }

    /**
     * Collects the rollback statements of each object of the service into one list so that
     * rollback can run them as a single transaction. A runtime error becomes 2330.
     */
    public ArrayList<KNYPreparedStatement> buildPreparedStatementsForRollbackForObjectService() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + name);

        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(32);

        try {
            List<SDKObject> sdkObjects = getAllObjects();

            for (SDKObject object : sdkObjects) {
                statements.addAll(KSSyncDatabaseHelper.buildPreparedStatementsForRollbackForObject(object, null));
            }
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + name + " failed with error: " + sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + name + " failed with error: " + e.getMessage());
            throw new OfflineObjectsException(2330, "OfflineObjectsError", String.format("%s: %s","Setup failed with an error", "Error in buildPreparedStatementsForRollbackForObjectService"), e);
        }

        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + name + " is successful.");

        return  statements;
    }

    /**
     * Deletes the service's data in one transaction and then runs VACUUM separately, because
     * SQLite cannot vacuum inside a transaction. A vacuum failure is only logged and the method
     * still returns true, while a failure of the delete transaction propagates to the caller.
     */
    public boolean clearData(final Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG + " : clearData", "clearData on ObjectService : " + name + " Start.");

        ArrayList<KNYPreparedStatement> statements = buildPreparedStatementsToClearData();
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        try {
            KSSyncDatabaseHelper.executeQuery("VACUUM;");
            SyncLogger.getSharedInstance().logInfo(TAG +"clearData", "Successfully executed vacuum on DB.");
        }
        catch(final OfflineObjectsException exp) {
            SyncLogger.getSharedInstance().logWarning(TAG + "clearData", "Failed to execute vacuum command due to exception : " + exp.getLocalizedMessage());
        }
        SyncLogger.getSharedInstance().logInfo(TAG + " : clearData", "clearData on ObjectService : " + name + " is successful.");
        return true;
    }

    /**
     * Builds delete statements for every object table by fully qualified name plus the upload
     * cache delete for the service name, so that data and cache are cleared in the same
     * transaction.
     */
    private ArrayList<KNYPreparedStatement> buildPreparedStatementsToClearData() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsToClearData", "Building prepared statements to clear data in ObjectService: " + name);

        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(32);
        statements.addAll(KSSyncDatabaseHelper.buildPreparedStatementsToClearDataInObjects(fullyQualifiedNamesForObjects));
        statements.add(UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(getObjectServiceName()));

        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsToClearData", "Building prepared statements to clear data in ObjectService: " + name + " is successful.");

        return statements;
    }
}
