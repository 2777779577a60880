/*
 * Provides an offline sync handler for one named object service, cached per name by getInstance,
 * which the sync engine drives through download, upload, persistence and rollback. Construction
 * loads the service's namespace metadata and fills two index-aligned lists, object names and table
 * names. Those lists feed delta-context request bodies, OData filter and expand strings,
 * clear-data statements and rollback statements. startSync validates options and hands this object
 * to SyncEngine, which calls back into the request builders, the parse methods and the persist
 * methods. Filters, the reconciliation flag and objectsToPersist are per-session state shared
 * between those calls and reset by clearObjectsToPersist.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncMode;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.session.UploadCacheManager;
import sync.kony.com.syncv2library.session.UploadCacheStatements;
import sync.kony.com.syncv2library.core.contract.callback.SyncProgressListener;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.contract.base.ObjectSyncHandler;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.core.contract.serialization.UploadPayload;
import sync.kony.com.syncv2library.application.SyncEngine;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.NamespaceMetadata;
import sync.kony.com.syncv2library.model.DeltaContext;
import sync.kony.com.syncv2library.model.MetadataParser;
import sync.kony.com.syncv2library.model.ObjectsResponse;
import sync.kony.com.syncv2library.model.SyncBatchContext;
import sync.kony.com.syncv2library.network.DeltaContextUtils;
import sync.kony.com.syncv2library.network.OptionsValidator;
import sync.kony.com.syncv2library.network.ProgressReporter;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;
import sync.kony.com.syncv2library.network.SyncResponseUtils;
import sync.kony.com.syncv2library.network.SyncUtils;
import sync.kony.com.syncv2library.upload.strategy.UploadStrategyFactory;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.stats.BatchStats;

/**
 * Implements both SyncObject and ObjectSyncHandler, so the instance passed to SyncEngine.sync is
 * also the handler whose request, parse and persist methods are called back; getSyncLevel always
 * reports the ObjectService level.
 */
public class SDKObjectService implements SyncObject, ObjectSyncHandler {
    /**
     * One service per object service name. An entry stays until clearInstances empties the whole
     * map, so the metadata and name lists loaded at construction are reused for as long as the
     * entry lives.
     */
    private final static HashMap<String, SDKObjectService> INSTANCES = new HashMap<String, SDKObjectService>(
            32);
    private final String TAG = SDKObjectService.class.getName();
    /**
     * Records taken from the last download response or handed in by onObjectsUpload. The persist
     * methods read this list, so they must run after the parse or upload step of the same session;
     * clearObjectsToPersist sets it back to null.
     */
    private List<SDKObject> objectsToPersist;
    private NamespaceMetadata metadata;
    /**
     * Kept index-aligned with fullyQualifiedNames: populateObjectNames appends to both in the same
     * step, and buildObjectExpansions pairs them by position.
     */
    private ArrayList<String> objectNames; /** Contains the metadata table names for which the offline object service was created.**/
    private ArrayList<String> fullyQualifiedNames; /** All the metadata object names under this offline object service**/
    /**
     * Keyed by the short name that ObjectSetupHelper.getName returns. applyFilterOptions replaces
     * it wholesale with the caller's map, and clearObjectsToPersist resets it to an empty map.
     */
    private Map<String,Object> filters = new HashMap<String, Object>(32);  /** Filters provided by the developer**/
    private SyncProgressListener progressListener;
    /**
     * A single-thread executor, so progress notifications sent through
     * syncProgressEventNotification run one at a time in submission order.
     */
    private ExecutorService executor;
    private SequenceCounter helper;
    /**
     * Starts true. A session can turn it off through the downloadReconciliationRequired option,
     * and clearObjectsToPersist turns it back on.
     */
    private boolean downloadReconciliationRequired = true;
    private final String objectServiceName;
    /**
     * Set to Offline in the constructor; startSync refuses to run with error 2905 in any other
     * mode.
     */
    private SyncMode syncMode ;

    /**
     * Builds one row for DeltaContextUtils.setDeltaContextsForObjectNames. The delta and batch
     * context keys are added only when non-null. The filter key is always present and holds an
     * empty string when no filter is set for the object's short name, the same form
     * buildObjectNameAndFilters uses when reading rows back.
     */
    private HashMap<String, Object> buildDeltaContextEntry(String objectName, String deltaContext, String batchContext) {
        HashMap<String, Object> deltaContextHashMap = new HashMap<String, Object>(8);
        deltaContextHashMap.put("objectname", objectName);
        if(deltaContext != null) {
            deltaContextHashMap.put("deltacontext", deltaContext);
        }
        if(batchContext != null) {
            deltaContextHashMap.put("batchcontext", batchContext);
        }
        Object filter = this.filters.get(ObjectSetupHelper.getName(objectName));
        deltaContextHashMap.put("filter", (filter == null) ? "" : String.valueOf(filter));
        return deltaContextHashMap;
    }

    /**
     * Returns the cached service for the name and constructs it on first request. The class-level
     * lock makes the check and the create one step, so concurrent callers get a single instance. A
     * constructor that throws stores nothing, so a later call tries again.
     */
    public static SDKObjectService getInstance(String objectServiceName) throws OfflineObjectsException {
        synchronized (SDKObjectService.class) {
            SyncLogger.getInstance().trace("[KSSDKObjectService:getInstance]", "Get an instance of KSSDKObjectService");
            if (null == INSTANCES.get(objectServiceName)) {
                INSTANCES.put(objectServiceName, new SDKObjectService(objectServiceName));
            }
            return INSTANCES.get(objectServiceName);
        }
    }

    /**
     * Rejects blank names with error 2401 before any metadata lookup. initialize then throws 2405
     * when no metadata exists for the name.
     */
    private SDKObjectService(String objectServiceName) throws OfflineObjectsException {
        if (SyncUtils.isBlank(objectServiceName)) {
            SyncLogger.getInstance().error(TAG, "Object service name is null or empty");
            throw new OfflineObjectsException(2401,
                    "OfflineObjectsError", "Cannot create Offline Object Service with name as null or empty string");
        }

        this.objectServiceName = objectServiceName;
        this.syncMode = SyncMode.Offline;
        this.initialize();
    }

    private void setDownloadReconciliationRequired2(Boolean isCurrent) {
        this.downloadReconciliationRequired = isCurrent;
    }

    /**
     * Always sets offline=true, and adds $batchsize from syncOptions.downloadBatchSize when that
     * key is present (for example 500 becomes "500"). It then merges any caller
     * downloadRequestQueryParams through SyncProgressNotifier.addQueryParams. A syncOptions value
     * that is not a Map fails the cast with a ClassCastException, which createDownloadRequest
     * wraps as error 2460.
     */
    private HashMap<String, String> buildDownloadQueryParams(Map<String, Object> options) {
        final HashMap<String, String> requestParams = new HashMap<String, String>(4);

        final Map<String, Object> syncOptions = (Map<String, Object>) options
                .get("syncOptions");
        requestParams.put("offline", "true");
        if (syncOptions != null && syncOptions.containsKey("downloadBatchSize")) {
            String batchSize = String.valueOf(syncOptions
                    .get("downloadBatchSize"));
            SyncLogger.getInstance().info(TAG+" : setBatchSize","Setting batch size : " + batchSize);

            requestParams.put("$batchsize", batchSize);
        }

        if (syncOptions != null
                && syncOptions.get("downloadRequestQueryParams") != null
                && syncOptions.get("downloadRequestQueryParams") instanceof Map) {
            SyncProgressNotifier.addQueryParams((Map<String, String>) syncOptions.get("downloadRequestQueryParams"),
                    requestParams);
        }

        return requestParams;
    }

    /** Set the value for "downloadReconciliationRequired" from options **/
    private void applyReconciliationOption(Map<String, Object> options) {
        // Parses through toString, so Boolean true or the text "true" in any letter case enables
        // the flag, and any other text such as "yes" yields false. An absent key leaves the
        // current value unchanged.
        Object isCurrent = options.get("downloadReconciliationRequired");
        if (isCurrent != null) {
            setDownloadReconciliationRequired2(Boolean.valueOf(isCurrent.toString()));
        }
    }

    /** Set the filters for the current sync operation taken from options
     **/
    private void applyFilterOptions(Map<String, Object> options) {
        // Without syncOptions the filters stay as they were. clearObjectsToPersist empties them
        // between sessions.
        if (!options.containsKey("syncOptions")) return;

        SyncLogger.getInstance().trace(TAG+" : setFilter","Start.");

        final Map<String,Object> syncOptions = (Map<String, Object>) options
                .get("syncOptions");
        if (syncOptions != null && syncOptions.containsKey("filter")) {
            Map <String,Object> filters = (Map <String,Object>) syncOptions
                    .get("filter");
            SyncLogger.getInstance().debug(TAG+" : setFilter",
                    "Setting filter : " + filters.toString());
            // Stores the caller's map reference itself, replacing any earlier filters, so later
            // changes to that map are visible here.
            this.filters = filters;
        }
    }

    /** Validate each filter key and value to check if they are allowed**/
    private void validateFilters(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getInstance().trace(TAG+" : validateFilters","Start.");

        // An absent filter key passes. A present one must be a non-empty Map in which every key is
        // a known object name and every value is a non-blank String. The first entry that breaks a
        // rule throws error 2472, and a value that is not a Map, or an empty Map, throws 2472 as
        // well.
        if(options != null && options.containsKey("filter")) {
            if((options.get("filter") instanceof Map) && !((Map<?, ?>) options.get("filter")).isEmpty()) {
                // proceed with valid keys and String only values.

                Map<String, Object> filterMap = (Map<String,Object>)options.get("filter");
                for(Map.Entry<String, Object> filterEntry : filterMap.entrySet()) {
                    // A key is accepted when it appears in either list, so both the object name
                    // form and the table name form are allowed.
                    if(!(fullyQualifiedNames.contains(filterEntry.getKey()) || objectNames.contains(filterEntry.getKey()))) {
                        String errorMessage = filterEntry.getKey() + " sent in filter options doesn't belong to ObjectService " + this.objectServiceName;
                        SyncLogger.getInstance().error(TAG+" : validateFilters", errorMessage);
                        throw new OfflineObjectsException( 2472, "OfflineObjectsError", String.format("%s: %s", "Filters applied to the current sync operation are invalid", errorMessage));
                    }
                    // filter value not a valid string
                    if(!(filterEntry.getValue() instanceof String) || SyncUtils.isBlank(String.valueOf(filterEntry.getValue()))) {
                        String errorMessage = "Filter sent for object " + filterEntry.getKey() + " is either null/empty string or not a String.";
                        SyncLogger.getInstance().error(TAG+" : validateFilters", errorMessage);
                        throw new OfflineObjectsException( 2472, "OfflineObjectsError", String.format("%s: %s", "Filters applied to the current sync operation are invalid", errorMessage));

                    }
                }
            } else {
                SyncLogger.getInstance().error(TAG+" : validateFilters", "Filters sent are either null/empty or of a unexpected datatype.");
                throw new OfflineObjectsException(2472, "OfflineObjectsError","Filters applied to the current sync operation are invalid");
            }
        }
        SyncLogger.getInstance().info(TAG + " : validateFilters", "Filters sent in the options are valid.");
    }

    /**
     * Runs the filter check, the sync-config-policy check and the boolean-option check.
     * OfflineObjectsException passes through unchanged, while unexpected runtime failures become
     * 2460. Only after every check passes is preserveBatchContext written into options, so the
     * caller's map is changed and must be modifiable.
     */
    private void validateOptions(Map<String, Object> options) throws OfflineObjectsException {
        try {
            validateFilters(options);
            OptionsValidator.validateSyncConfigPolicy(options);

            OptionsValidator.isValidBoolTypeOption(options,"downloadReconciliationRequired");
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(TAG+" : validateOptions", "Invalid options. Error: " + e.getMessage());
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().error(TAG+" : validateOptions", "Invalid options. Error: " + e.getMessage());
            throw new OfflineObjectsException(2460,"OfflineObjectsError",String.format("%s: %s", "An error has occurred in the sync layer", e.getMessage()), e);
        }
        boolean shouldPreserveBatchContext = OptionsValidator.shouldPreserveBatchContext(options);
        options.put("preserveBatchContext", shouldPreserveBatchContext);
    }

    /**
     * Collects the clear statements for every table name plus one delete of this service's
     * upload-cache rows. clearData passes the whole list to executeStatementsAsTransaction in one
     * call.
     */
    private ArrayList<KNYPreparedStatement> buildPreparedStatementsToClearData() throws OfflineObjectsException {
        SyncLogger.getInstance().debug(  TAG + " : buildPreparedStatementsToClearData", "Building prepared statements to clear data in ObjectService: " + this.objectServiceName );
        final ArrayList<KNYPreparedStatement> preparedStatements;
        preparedStatements = new ArrayList<KNYPreparedStatement>(32);
        preparedStatements.addAll(KSSyncDatabaseHelper.buildClearDataStatementsForObjects(this.objectNames));
        preparedStatements.add(UploadCacheStatements.buildDeleteByObjectName(this.getObjectServiceName()));
        SyncLogger.getInstance().debug(  TAG + " : buildPreparedStatementsToClearData", "Building prepared statements to clear data in ObjectService: " + this.objectServiceName + " is successful." );
        return preparedStatements;
    }

    /**
     * Later getInstance calls build fresh instances and reload metadata. References already held
     * elsewhere keep using their old objects.
     */
    public static void clearInstances() {
        INSTANCES.clear();
    }

    /**
     * Clears the upload-cache entry under the service name first, then one entry for each table
     * name, so rollback removes cached upload state at both levels.
     */
    private void clearSyncMetadata() throws OfflineObjectsException {
        /** clear metadata from UploadCache **/
        UploadCacheManager.getInstance().clearEntry(this.getFullyQualifiedName());
        for(String entityName : this.getObjectNames()) {
            UploadCacheManager.getInstance().clearEntry(entityName);
        }
    }

    /**
     * Called once, from initialize. It creates the notification executor and leaves no progress
     * listener until subscribeForSyncProgressEvents sets one.
     */
    private void initializeResources() {
        this.createExecutor();
        this.clearProgressListener();
    }

    /**
     * Builds a new SDKObject for each fully qualified object name on every call. Nothing is
     * cached, so upload and rollback each work on freshly constructed objects. An
     * OfflineObjectsException from any constructor aborts the whole list.
     */
    private List<SDKObject> createSDKObjects() throws OfflineObjectsException {
        SyncLogger.getInstance().trace("[KSSDKObjectService:getAllObjects]", "Get all the sdkObjects");

        final List<SDKObject> entityList = new ArrayList<SDKObject>(32);
        for (String name : this.fullyQualifiedNames) {
            entityList.add(new SDKObject(name));
        }
        return entityList;
    }

    /**
     * Maps each table name to its $expand value, built from the object's operation metadata and
     * wrapped by SyncUtils.wrapInBrackets. The loop walks fullyQualifiedNames and takes the table
     * name at the same position, which relies on populateObjectNames filling both lists together.
     * Objects whose expansion is blank get no entry, so buildDeltaContextJson adds no $expand for
     * them.
     */
    private Map<String, String> buildObjectExpansions() throws OfflineObjectsException {

        final HashMap<String, String> objectExpansions = new HashMap<String, String>(32);
        String objName, expansion;
        int position = 0;
        // fully qualified
        for (String childFQ : this.fullyQualifiedNames) {
            objName = this.objectNames.get(position++);
            String childParentFQ = "";
            // When the object name appears inside the table name after a prefix, the text before
            // it, minus the one separator character, becomes the parent name. For table
            // "Parent.Child" and object "Child", indexOf gives 7 and the parent is substring(0,
            // 6), "Parent". At index 0, or when the name is not found, the parent stays empty.
            int indexOfChildInverse = objName.indexOf(childFQ);
            if (indexOfChildInverse > 0) {
                // Child Parent name = part of fully qualified name before the child object. The corresponding fully qualified name = part of fully qualified name before the child object excluding the last dot
                childParentFQ = objName.substring(0, indexOfChildInverse - 1);
            }
            //get expansion string
            expansion = SyncUtils.wrapInBrackets(SyncUtils.getNonBlankAttributeValue(ObjectServiceManager.getInstance().requireObjectMetadata(this.objectServiceName, childFQ, childParentFQ).getOperations()));
            if(!SyncUtils.isBlank(expansion)) {
                objectExpansions.put(objName, expansion);
            }
        }
        return objectExpansions;
    }

    /**
     * Produces one request row per table name, holding the filter text for its short name or an
     * empty string. getDeltaContext passes these rows to DeltaContextUtils to read the stored
     * contexts.
     */
    private ArrayList<HashMap<String,String>> buildObjectNameAndFilters() {
        SyncLogger.getInstance().trace(TAG+" : getListOfObjectNameAndFilters","Start.");

        ArrayList<HashMap<String,String>> deltaContextRequestList = new ArrayList<HashMap<String,String>>(32);
        for (String objName : this.objectNames) {
            HashMap<String,String> getDeltaContextMap = new HashMap<String,String>(32);
            String filter = (this.filters.get(ObjectSetupHelper.getName(objName)) == null) ? "" : String.valueOf(this.filters.get(ObjectSetupHelper.getName(objName)));
            getDeltaContextMap.put("objectname", objName);
            getDeltaContextMap.put("filter", filter);
            deltaContextRequestList.add(getDeltaContextMap);
        }
        return deltaContextRequestList;
    }

    private void clearProgressListener() {
        progressListener = null;
    }

    private void createExecutor() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Loads this service's metadata from ObjectServiceManager and fails with 2405 when it is
     * absent. objectNames must exist before populateObjectNames runs, because that method appends
     * table names to it while returning the object names.
     */
    private void initialize() throws OfflineObjectsException {
        SyncLogger.getInstance().trace("[KSSDKObjectService:initialize]", "Initializing KSSDKObjectService...");
        this.metadata = ObjectServiceManager.getInstance().getRootMetadataMap().get(this.objectServiceName);
        if (this.metadata == null) {
            SyncLogger.getInstance().error("[KSSDKObjectService:initialize]", "Metadata not found for object service: " + this.objectServiceName);
            throw new OfflineObjectsException(2405,
                    "OfflineObjectsError", String.format("%s: %s", "Invalid object service name", "Metadata not found for object service: " + this.objectServiceName));
        }
        this.objectNames = new ArrayList<String>(32);
        this.fullyQualifiedNames = this.populateObjectNames();
        this.helper = new SequenceCounter(this.objectServiceName);
        this.initializeResources();
    }

    /**
     * Walks the namespaces and their objects in LinkedHashMap order, skipping null entries. Each
     * step appends the object name to the returned list and the table name to objectNames, which
     * keeps the two lists aligned by index. With no namespaces both lists stay empty.
     */
    private ArrayList<String> populateObjectNames() {
        SyncLogger.getInstance().trace(  "[KSSDKObjectService:populateObjectNames]", "Get the fully qualified names of the SDKObjects" );
        final ArrayList<String> objectNameList = new ArrayList<String>(32);
        if (metadata != null) {
            final LinkedHashMap<String, sync.kony.com.syncv2library.metadata.Namespace> listOfNameSpaces = metadata.getNamespaces();
            if (listOfNameSpaces != null) {
                for (sync.kony.com.syncv2library.metadata.Namespace namespace : listOfNameSpaces.values()) {
                    if (namespace != null) {
                        final LinkedHashMap<String, sync.kony.com.syncv2library.metadata.ObjectMetadata> listOfObjects = namespace.getObjects();
                        if (listOfObjects != null) {
                            for (sync.kony.com.syncv2library.metadata.ObjectMetadata objectMetadata : listOfObjects.values()) {
                                if (objectMetadata != null) {
                                    objectNameList.add(objectMetadata.getObjectName());
                                    this.objectNames.add(objectMetadata.getTableName());
                                }
                            }
                        }
                    }
                }
            }
        }
        SyncLogger.getInstance().debug("[KSSDKObjectService:populateObjectNames]", objectNameList.toString());
        return objectNameList;
    }

    @SuppressWarnings("unchecked")
    public String buildDeltaContextJson(final List<HashMap<String, Object>> list) throws OfflineObjectsException {
        String finalString = "";
        String batchContextObjName = null;
        final Map<String, Map<String, Object>> objectDeltaContextMapList = new HashMap<String, Map<String, Object>>(
                32);
        Map<String, String> listOfExpansions = this.buildObjectExpansions();
        if (list != null && !list.isEmpty()) {
            for (int counter = 0; counter < list.size(); counter++) {
                String keyObjectName = String.valueOf(list.get(counter)
                        .get("objectname"));
                keyObjectName = ObjectSetupHelper.getName(keyObjectName);
                Map<String, Object> deltaContextData = new HashMap<String, Object>(
                        2);
                if (list.get(counter).get("batchcontext") != null) {
                    // When several rows carry a batch context, the last one becomes curobj. curobj
                    // keeps the full object name, while the keys in objs are short names.
                    batchContextObjName = String.valueOf(list.get(counter)
                            .get("objectname"));
                    String batchContextString = String.valueOf(list.get(
                            counter).get("batchcontext"));
                    // A batchcontext string that is not a JSON object makes parse or
                    // getAsJsonObject throw a runtime exception, which createDownloadRequest wraps
                    // as 2460.
                    deltaContextData.put("bc", new JsonParser().parse(
                            batchContextString).getAsJsonObject());

                } else {
                    // The cast expects a String. A null delta context is kept as a null delta
                    // value in the map.
                    String deltaContextString = (String) list.get(counter).get(
                            "deltacontext");
                    deltaContextData.put("delta", deltaContextString);
                }
                objectDeltaContextMapList.put(keyObjectName, deltaContextData);
            }
        }
        Map<String, Object> deltaContext = null;
        for (String objName : this.objectNames) {
            String objNameWithoutClassName = ObjectSetupHelper.getName(objName);
            StringBuilder builderString = new StringBuilder("");
            // Example: filter "Status eq 1" and expansion E give "$filter=Status eq 1&$expand=E".
            // With only an expansion, the string starts at "$expand=" with no ampersand before it.
            String filterString = (this.filters.get(objNameWithoutClassName) == null) ? "" : String.valueOf(this.filters.get(objNameWithoutClassName));
            if (!filterString.isEmpty()) {
                builderString
                        .append("$filter=");
                builderString.append(filterString);
            }
            if (listOfExpansions.containsKey(objName)) {
                if (!builderString.toString().isEmpty()) {
                    builderString.append('&');
                }
                builderString
                        .append("$expand=");
                builderString.append(listOfExpansions.get(objName));
            }
            // do we need to check for empty string here?
            if (!builderString.toString().isEmpty()) {
                // Merges into the entry already made for a stored delta or batch context, so one
                // object can carry both delta and odatastring. Otherwise a new entry holding only
                // odatastring is added.
                if (objectDeltaContextMapList
                        .containsKey(objNameWithoutClassName)) {
                    deltaContext = objectDeltaContextMapList
                            .get(objNameWithoutClassName);
                    deltaContext.put("odatastring",
                            builderString.toString());
                } else {
                    deltaContext = new HashMap<String, Object>(4);
                    deltaContext
                            .put("odatastring",
                                    builderString.toString());
                    objectDeltaContextMapList.put(objNameWithoutClassName, deltaContext);
                }
            }
        }
        if (!objectDeltaContextMapList.isEmpty()) {
            final Map<String, Object> deltaContextList = new HashMap<String, Object>(4);
            deltaContextList.put("objs", objectDeltaContextMapList);
            if (batchContextObjName != null) {
                deltaContextList.put("curobj", batchContextObjName);
            }
            Map<String, Object> deltaContextFinal = new HashMap<String, Object>(4);
            deltaContextFinal.put("delta_context", deltaContextList);
            // HTML escaping is turned off so that characters such as = and & in odatastring are
            // written literally rather than as unicode escapes.
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            finalString  = gson.toJson(deltaContextFinal);

        }
        return finalString;
    }

    /**
     * Creates fresh SDKObjects and gathers the rollback statements for each one, passing null as
     * the second argument, in object order. rollback runs them in a single transaction call.
     * Runtime failures become error 2330.
     */
    public ArrayList<KNYPreparedStatement> buildRollbackStatements()
            throws OfflineObjectsException {
        SyncLogger.getInstance().debug(  TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + this.objectServiceName );

        final ArrayList<KNYPreparedStatement> preparedStatements;
        preparedStatements = new ArrayList<KNYPreparedStatement>(32);
        try {
            for (SDKObject sdkObject : createSDKObjects()) {
                    preparedStatements.addAll(KSSyncDatabaseHelper.buildRollbackStatementsForObject(sdkObject, null));
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(  TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + this.objectServiceName + " failed with error: " + e.getMessage());
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().error(  TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + this.objectServiceName + " failed with error: " + e.getMessage());
            throw new OfflineObjectsException(2330,"OfflineObjectsError", String.format("%s: %s", "Setup failed with an error", "Error in buildPreparedStatementsForRollbackForObjectService"), e);
        }
        SyncLogger.getInstance().debug(  TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + this.objectServiceName + " is successful." );

        return preparedStatements;
    }

    /**
     * Unlike the download parameters, no offline or batch-size entries are added. Only the
     * caller's uploadRequestQueryParams, when given as a Map, are copied in; otherwise the map
     * stays empty.
     */
    public HashMap<String,String> buildUploadQueryParams(Map<String, Object> options) {
        HashMap<String,String> queryParams = new HashMap<String,String>();
        Map<String,Object> syncOptions = (Map<String,Object>) options.get("syncOptions");
        if (syncOptions != null && syncOptions.get("uploadRequestQueryParams")!=null && syncOptions.get("uploadRequestQueryParams") instanceof Map) {
            SyncProgressNotifier.addQueryParams((Map<String, String>) syncOptions.get("uploadRequestQueryParams"),queryParams);
        }
        return queryParams;
    }

    /**
     * Entry point for a sync. It checks the mode, validates options (which also writes
     * preserveBatchContext into them), applies the reconciliation flag, then delegates to
     * SyncEngine with this object. An OfflineObjectsException from any of these steps, including
     * SyncEngine.sync, is not thrown. It is delivered to callback.onComplete with status -1 and
     * the service name.
     */
    public void startSync(final Map<String, Object> options,final SyncCompletionCallback callback,final SyncProgressCallback progressListenerObject ) {
        SyncLogger.getInstance().trace("[KSSDKObjectService:getObjectByName]", "Starting Sync Session for Object Service : " + this.objectServiceName);

        try {
            if (this.syncMode != SyncMode.Offline) {
                throw new OfflineObjectsException(2905,"OfflineObjectsError",
                        "Sync Mode error");
            }
            this.validateOptions(options);
            this.applyReconciliationOption(options);
            SyncLogger.getInstance().info("[KSSDKObjectService:startSync]", "Starting sync operation for object service: " + this.objectServiceName);
            SyncEngine.getInstance().sync(options, this, callback, progressListenerObject);

        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error("[KSSDKObjectService:startSync]", "Sync failed with error: " + e.getMessage());
            SyncLogger.getInstance().error("[KSSDKObjectService:startSync]", "Stack trace: " + Log.getStackTraceString(e));
            final HashMap<String, Object> logCallbackStatusResult = new HashMap<String, Object>(32);
            logCallbackStatusResult.put("status", -1);
            logCallbackStatusResult.put("objectServiceName", this.objectServiceName);
            callback.onComplete(logCallbackStatusResult, e);
        }
    }

    /**
     * Writes the delta contexts from a finished download to storage. When an object's new delta
     * context is null and the DeltaContext reports a modification, the context already stored for
     * that object and its current filter is read back and carried forward. All rows are then built
     * with buildDeltaContextEntry and saved in one setDeltaContextsForObjectNames call. An empty
     * or null context list returns without writing.
     */
    public void persistDeltaContext(final DeltaContext deltaContextObject)
            throws OfflineObjectsException {
        List<Map<String, Object>> deltaContext = DeltaContextUtils
                .buildDeltaContextMaps(deltaContextObject);
        if (deltaContext == null || deltaContext.isEmpty()) {
            return;
        }
        List<Map<String, Object>> deltaContextDatabase = new ArrayList<Map<String, Object>>(32);
        for (int i = 0; i < deltaContext.size(); i++) {
            String objectName = String.valueOf(deltaContext.get(i).get(
                    "objectname"));
            String deltaContextString = (String) deltaContext.get(i).get(
                    "deltacontext");
            // The stored context is looked up only in this case. Otherwise a null delta context is
            // written as a row with no deltacontext key.
            if (deltaContextString == null && deltaContextObject.isModified()) {
                HashMap<String, String> objectNameAndFilter = new HashMap<String, String>(4);
                objectNameAndFilter.put("objectname", objectName);
                // Like the other filter lookups in this class, the key here is
                // ObjectSetupHelper.getName of the object name, and the value is cast straight to
                // String.
                objectNameAndFilter.put( "filter", (this.filters.get(ObjectSetupHelper.getName(objectName)) != null) ?  (String)this.filters.get(ObjectSetupHelper.getName(objectName)) : "");
                try {
                    List<HashMap<String, Object>> deltaContextForObjectName = DeltaContextUtils
                            .getDeltaContextForObjectNames(Collections
                                    .singletonList(objectNameAndFilter));
                    // Only the first returned row is read, since exactly one object was requested.
                    if (deltaContextForObjectName != null) {
                        deltaContextString = (String) deltaContextForObjectName
                                .get(0).get("deltacontext");
                    }
                } catch (OfflineObjectsException e) {
                    SyncLogger.getInstance().error("SDKObject : getDeltaContext", "Error in fetching delta context: " + e.getMessage());
                    throw e;
                } catch (RuntimeException e) {
                    SyncLogger.getInstance().error("SDKObject : getDeltaContext", "Error in fetching delta context: " + e.getMessage());
                    throw new OfflineObjectsException(2460,"OfflineObjectsError",
                            String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching delta context: " + e.getMessage()),
                            e);
                }
            }
            HashMap<String, Object> deltaContextEntry = buildDeltaContextEntry(objectName, deltaContextString, (String) deltaContext
                    .get(i).get("batchcontext"));

            deltaContextDatabase.add(deltaContextEntry);
        }
        DeltaContextUtils.setDeltaContextsForObjectNames(deltaContextDatabase);
        SyncLogger.getInstance().info(TAG + " : persistDeltaContext","Delta Context is persisted for objectService "
                        + this.objectServiceName);
    }

    @Override
    public boolean areThereAnyListenersForSyncProgressEvents() {
        return this.progressListener != null;
    }

    public boolean registerWithSyncManager() throws OfflineObjectsException {
        return SyncEngine.getInstance().cancelSync(this);
    }

    /**
     * Deletes all rows of the service's tables and its upload-cache entries, then tries VACUUM to
     * reclaim file space. A VACUUM failure is only logged and the method still returns true, while
     * failures of the delete statements propagate as OfflineObjectsException.
     */
    public boolean clearData(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getInstance().info(TAG + " : clearData", "clearData on ObjectService : " + this.objectServiceName + " Start.");

        ArrayList<KNYPreparedStatement> localPreparedStatements = buildPreparedStatementsToClearData();
        KSSyncDatabaseHelper.executeStatementsAsTransaction(localPreparedStatements);

        /** Perform vacuum operation **/
        try {
            KSSyncDatabaseHelper.executeQuery2("VACUUM;");
            SyncLogger.getInstance().info(TAG + "clearData", "Successfully executed vacuum on DB.");
        } catch (OfflineObjectsException e) {
            //ignore
            SyncLogger.getInstance().warn(TAG + "clearData", "Failed to execute vacuum command due to exception : " + e.getLocalizedMessage());
        }

        SyncLogger.getInstance().info(TAG + " : clearData", "clearData on ObjectService : " + this.objectServiceName + " is successful.");
        return true;
    }

    /** Get the deltacontext for all objects in sync under the given object service.
     */
    public List<HashMap<String, Object>> getDeltaContext()
            throws OfflineObjectsException {
        // Reads the stored contexts for every table using the filters in effect at call time.
        // createDownloadRequest applies the filter options before it calls this method.
        SyncLogger.getInstance().trace(TAG + " : getDeltaContext","Start.");

        try {
            ArrayList<HashMap<String,String>> deltaContextRequestList = buildObjectNameAndFilters();
            return DeltaContextUtils.getDeltaContextForObjectNames(deltaContextRequestList);

        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(TAG + " : getDeltaContext","Error in fetching delta context: " + e.getMessage());
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().error(TAG + " : getDeltaContext","Error in fetching delta context: " + e.getMessage());
            throw new OfflineObjectsException(2460,"OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching delta context: " + e.getMessage()), e);
        }
    }

    @Override
    public void clearObjectsToPersist() {
        // Resets the session state to its defaults: filters emptied, stored records dropped, and
        // download reconciliation turned back on.
        this.filters = new HashMap<String, Object>(32);
        this.objectsToPersist = null;
        setDownloadReconciliationRequired2(true);
    }

    @Override
    public HashMap<String, Object> createDownloadRequest(final Map<String, Object> options) throws OfflineObjectsException {
        // Builds the download request map with url, requestBody, queryParams and, when a version
        // exists, a requestHeader carrying X-Kony-API-Version. For batch number 2 or later the
        // body is the batch_context option as given, and a missing batch_context throws 2404. For
        // the first batch, or with no batch number, the body is built from stored delta contexts
        // and the current filters.
        SyncLogger.getInstance().trace(TAG+" : createDownloadRequest for Object Service","Start.");
        String reqParam;

        HashMap<String, Object> downloadRequest = new HashMap<String, Object>(8);

        try {

            /** Apply the sync options required to build download request **/
            applyFilterOptions(options);
            HashMap<String, String> requestParams = buildDownloadQueryParams(options);

            // set the request body
            if (options.containsKey("downloadBatchNumber") && ((Integer) options.get("downloadBatchNumber")) > 1) {
                // Use this context
                if (!options.containsKey("batch_context")) {
                    throw new OfflineObjectsException(2404,
                            "OfflineObjectsError",String.format("%s: %s", "No delta context found while creating download request for the given object service", this.objectServiceName));
                }
                reqParam = String.valueOf(options.get("batch_context"));
            } else {
                reqParam = this.buildDeltaContextJson( this.getDeltaContext());
            }

            // version() throws 2464 when the service has no metadata entry. That checked exception
            // is not caught by the RuntimeException handler, so it reaches the caller unchanged.
            final String versionReq = this.version();
            if (versionReq != null) {
                downloadRequest.put("requestHeader", new HashMap<String, String>() {
                    {
                        this.put("X-Kony-API-Version", versionReq);
                    }
                });

            }

            downloadRequest.put("url", this.getEndPointURLString());
            downloadRequest.put("requestBody", reqParam);
            downloadRequest.put("queryParams", requestParams);
            return downloadRequest;

        } catch (RuntimeException e) {
            SyncLogger.getInstance().error(TAG+" : createDownloadRequest","Error in building download request: " + e.getMessage());
            throw new OfflineObjectsException(2460,"OfflineObjectsError",
                            String.format("%s: %s", "An error has occurred in the sync layer", "Error in building download request." + e.getMessage()), e);
        }
    }

    @Override
    public HashMap<String, Object> createUploadRequest(final BatchStats stats,final SyncBatchContext batchContext, final Map<String, Object> options) throws OfflineObjectsException {
        UploadPayload pendingChanges;
        JSONObject postDataReq;

        HashMap<String, Object> uploadRequest = new HashMap<String, Object>(32);

        pendingChanges = UploadStrategyFactory.selectStrategy(this, stats, batchContext);

        // Nothing to upload.
        if (!pendingChanges.hasRecords()) {
            uploadRequest.put("areThereChangesToUpload", false);

            SyncLogger.getInstance().info("[KSSDKObjectService:createUploadRequest]","No pending changes found to upload in object service: " + this.objectServiceName);

            return uploadRequest;
        }

        uploadRequest.put("url", this.getEndPointURLString());

        Map<String, Object> uploadRequestHeaders = new HashMap<String, Object>(4);
        uploadRequestHeaders.put("X-Http-Method-Override", "UPLOAD");
        String versionReq = this.version();
        if (versionReq != null) {
            uploadRequestHeaders.put("X-Kony-API-Version", versionReq);
        }

        uploadRequest.put("requestHeader", uploadRequestHeaders);

        postDataReq = pendingChanges.toJson();
        uploadRequest.put("requestBody", postDataReq);
        uploadRequest.put("queryParams",this.buildUploadQueryParams(options));
        uploadRequest.put("areThereChangesToUpload", true);

        return uploadRequest;
    }

    public SequenceCounter getHelper() {
        return this.helper;
    }

    public String getServiceName() {
        return this.objectServiceName;
    }

    public boolean isDownloadReconciliationRequired() {
        return this.downloadReconciliationRequired;
    }

    /**
     * Runs the rollback statements first and clears the upload-cache metadata only afterwards, so
     * a failure in the statements leaves the cache as it was. Runtime failures become error 2471.
     */
    public boolean rollback() throws OfflineObjectsException {
        SyncLogger.getInstance().info(TAG + " : rollback", "Rollback on ObjectService : " + this.objectServiceName + " Start.");

        try {
            // 1. Execute the statements to revert the data tables with past images
            KSSyncDatabaseHelper.executeStatementsAsTransaction(this.buildRollbackStatements());

            // 2. Clear out metadata from the local database
            this.clearSyncMetadata();

        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().error(TAG + " : rollback", "Rollback on ObjectService : " + this.objectServiceName + " failed with error: " + e.getMessage());
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getInstance().error(TAG + " : rollback", "Rollback on ObjectService : " + this.objectServiceName + " failed with error: " + e.getMessage());
            throw new OfflineObjectsException(2471,"OfflineObjectsError", String.format("%s: %s","An error occurred while trying to perform rollback", this.objectServiceName),
                            e);
        }

        SyncLogger.getInstance().info(TAG + " : rollback", "Rollback on ObjectService : " + this.objectServiceName + " is successful.");
        return true;
    }

    @Override
    public String getEndPointURLString() throws OfflineObjectsException {
        return ObjectServiceManager.getInstance().getServiceMetadata().get(this.objectServiceName).get("url");
    }

    /**
     * Returns the service name, which clearSyncMetadata uses as the service-level upload-cache
     * key.
     */
    @Override
    public String getFullyQualifiedName() {
        return this.objectServiceName;
    }

    @Override
    public ArrayList<String> getObjectNames() {
        return this.objectNames;
    }

    @Override
    public String getObjectServiceName() {
        return this.objectServiceName;
    }

    @Override
    public SyncLevel getSyncLevel() {
        return SyncLevel.ObjectService;
    }

    @Override
    public boolean isSyncPermittedNow() {
        return true;
    }

    @Override
    public ArrayList<SDKObject> objectsToUpload(BatchStats stats, SyncBatchContext batchContext) throws OfflineObjectsException {
        SyncLogger.getInstance().perf("UploadSDKObjectCreate","Started");

        long start = System.currentTimeMillis();

        List<SDKObject> sdkObjects = createSDKObjects();

        long elapsed = KNYPerformanceUtils.getElapsedTime(start);

        // report Duration
        ProgressReporter.reportDuration(stats, elapsed);

        SyncLogger.getInstance().perf("UploadSDKObjectCreate",elapsed + " ms");

        // filter the list
        return KSSyncDatabaseHelper.loadRecordsInSequenceRange(sdkObjects, batchContext);
    }

    @Override
    public void onObjectsUpload(List<SDKObject> entities, MetadataParser metadataParser) {
        this.objectsToPersist = entities;
    }

    @SuppressWarnings("unchecked")
    @Override
    public HashMap<String, Object> parseDownloadResponse(String responseString, BatchStats stats) throws OfflineObjectsException {
        Map<String, Object> downloadResponseMap = null;

        if (responseString != null) {
            ObjectsResponse response = new Gson().fromJson(responseString, ObjectsResponse.class);
            downloadResponseMap = SyncResponseUtils.buildDownloadMap(response, objectServiceName, stats);
            if (downloadResponseMap != null && downloadResponseMap.containsKey("dataObjects")) {
                this.objectsToPersist = (List<SDKObject>) downloadResponseMap.get("dataObjects");
                // if not downloadReconciliationRequired, set all objects to not necessary to reconcile.
                if(!this.isDownloadReconciliationRequired()) {
                    for(int i=this.objectsToPersist.size()-1; i >= 0; i--) {
                        objectsToPersist.get(i).setDownloadReconciliationRequired(false);
                    }
                }
            }
        }

        return (HashMap<String, Object>) downloadResponseMap;
    }

    @Override
    public HashMap<String, Object> parseUploadResponse(String responseString) throws OfflineObjectsException {
        return SyncResponseUtils.parseObjectsJson(responseString);
    }

    @Override
    public void persistDownloadChangesWithDeltaContext(final DeltaContext deltaContext) throws OfflineObjectsException {
        // persist objects in single transaction

        KSSyncDatabaseHelper.persistChangesOfObjects(this.objectsToPersist);

        // persist delta context
        this.persistDeltaContext(deltaContext);
    }

    @Override
    public void persistUpdatesFromUploadResponse() throws OfflineObjectsException {
        // Relies on objectsToPersist having been set by onObjectsUpload earlier in the same
        // session.
        KSSyncDatabaseHelper.persistUploadResponses(this.objectsToPersist);
    }

    @Override
    public void prepareForSession() {

    }

    @Override
    public void subscribeForSyncProgressEvents(final SyncProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void syncProgressEventNotification(final SyncObject logicalSyncObject,
                                              final SyncAction syncAction, final SyncProgressInfo progressInfo,
                                              final HashMap<String, Object> details) {

        // Queues the notification on the single-thread executor for the subscribed listener. That
        // listener is null when nobody has subscribed.
        SyncProgressNotifier.sendNotificationAsync(logicalSyncObject, progressListener, syncAction, progressInfo, details, executor);

    }

    @Override
    public String version() throws OfflineObjectsException {
        HashMap<String,Map<String,String>> serviceMetadata = ObjectServiceManager.getInstance().getServiceMetadata();
        if (serviceMetadata == null || !serviceMetadata.containsKey(this.objectServiceName)){
            throw new OfflineObjectsException(2464,
                    "OfflineObjectsError", String.format("%s: %s", "Object Service version cannot be null/empty", this.objectServiceName));

        }

        return serviceMetadata.get(this.objectServiceName).get("version");
    }



}
