package sync.kony.com.syncv2library.Android.Setup;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Tasks.ObjectServiceSetupTask;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * This singleton class is responsible for tracking all the metadata refresh actions and aggregating
 * the responses to send to the setup completion handler.
 */

public class SetupManager implements ITaskListener {

    private final String TAG = SetupManager.class.getName();
    private HashMap<String, Map<String, String>> objectServiceListContext;

    private final AtomicInteger refreshCounter = new AtomicInteger(0);
    private final HashMap<String, ObjectServiceSetupTask> objectServiceSetupTaskMap = new HashMap<>(4);
    private final HashMap<String, RootMetadataObject> setupContext = new HashMap<>(32);
    private final SetupStatus setupStatus;
    private ICompletionHandler setUpCompletionHandler;

    /**
     * Private constructor to ensure this is only instantiated by
     * {@link SetupManager#getSharedInstance()}
     */
    private SetupManager() {
        setupStatus = new SetupStatus();
    }

    /**
     * The singleton getter. Thread-safe and lazy-loaded.
     *
     * @return The shared instance of this class
     */
    public static SetupManager getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Converts the errorContext received from the task events to an OfflineObjectsException instance
     *
     * @param errorContext It will be of the format as received from the task event
     * @return The exception derived from {@code errorContext}, or a generic metadata manager
     * error if none could be derived
     */
    private static OfflineObjectsException getOfflineObjectException(Map<String, Object> errorContext) {
        // The exception derived from the task's error context is used when one exists. The generic
        // 2332 error is only a fallback.
        OfflineObjectsException errorObject = SyncUtils.getSyncExceptionFromTaskErrorContext(errorContext);

        if (errorObject != null) {
            return errorObject;
        }
        return new OfflineObjectsException(
                2332,
                "OfflineObjectsError",
                String.format("%s: %s",
                        "Metadata refresh failed with an error",
                        "Unknown error in metadata manager "),
                (ArrayList) errorContext.get("ErrorContext"));
    }

    private static String getNameSpace(String namespaceName) {
        // A null or empty namespace maps to the reserved kony_unnamed key.
        if (CommonUtils.isNullOrEmptyString(namespaceName)) {
            return "kony_unnamed";
        } else
            return namespaceName;
    }

    //Function which creates the sync metadata tables required internally by offline Objects SDK.
    private static void createKonySyncMetaTables() throws OfflineObjectsException {
        MetadataUtils.setupMetaTables();
    }

    /**
     * Resets all the transient(changes for each setup call) properties
     */
    private void resetMetadataRefresherTaskProperties() {
        refreshCounter.set(0);
        objectServiceSetupTaskMap.clear();
    }

    public void setup(HashMap<String, Object> options, Map<String, Map<String, String>> objectServicesList, ICompletionHandler completion) throws OfflineObjectsException {
        // This must run before any task starts. It sets the expected service count and the
        // handler, and it throws before any work begins if the meta tables cannot be created.
        intializeValuesForSetup(objectServicesList, completion);

        // With no object services there is no task to report back, so the run completes here.
        if (objectServicesList.isEmpty()) {
            resetMetadataRefresherTaskProperties();
            SyncEngine.getSharedInstance().setupTaskCompleted();
            invokeSetupCompletionHandler();
            return;
        }

        boolean isIncrementalSetupEnabled = OptionsHelper.isIncrementalSetupEnabled(options);

        //Starts setup for each objectService.
        for (final String objectServiceName : objectServicesList.keySet()) {
            ObjectServiceSetupTask objectServiceSetupTask = new ObjectServiceSetupTask();
            final ObjectServiceMetadataContext objectServiceMetadataContext = new ObjectServiceMetadataContext(objectServiceName, objectServicesList.get(objectServiceName));

            // Each task gets its own input map. taskEventReceived reads this same key back to find
            // out which service an event belongs to.
            objectServiceSetupTask.setInputContext(new HashMap<String, Object>() {{
                put("objectServiceMetadataContext", objectServiceMetadataContext);
                // One incremental flag, read once from options, is applied to every service in
                // this call.
                put("incrementalSetup", isIncrementalSetupEnabled);
            }});

            // The listener is subscribed before start, so a task that finishes at once still
            // reports back.
            objectServiceSetupTask.subscribeForTaskUpdates(this);
            synchronized (this) {
                objectServiceSetupTaskMap.put(objectServiceName, objectServiceSetupTask);
            }
            objectServiceSetupTask.start();
        }
    }

    //Listen for task events and act accordingly
    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {

        TaskState taskState = taskEvent.getCurrentTaskState();

        if (taskState == TaskState.Ended || taskState == TaskState.Errored) {

            // Every task's input context must carry an ObjectServiceMetadataContext under this
            // key. Without it, the cast or getName throws inside the listener.
            String objectServiceName = ((ObjectServiceMetadataContext) taskEvent.getInputContext().get("objectServiceMetadataContext")).getName();

            // Only tasks registered by the current setup call are counted. An event for a service
            // that is not in the task map is ignored, so it can never push the counter past the
            // expected total.
            if (objectServiceSetupTaskMap.get(objectServiceName) != null) {
                refreshCounter.incrementAndGet();

                if (taskState == TaskState.Ended) {
                    SyncLogger.getSharedInstance().logDebug(TAG, "Finished refreshing metadata for Object service, " + objectServiceName);
                    // An earlier result for the same service name is overwritten. setupContext is
                    // not cleared between setup calls, so services left out of a later call keep
                    // their old metadata.
                    setupContext.put(objectServiceName, (RootMetadataObject) taskEvent.getOutputContext().get("rootMetadataObject"));
                    setupStatus.setSuccessfulStatusForObjectService(objectServiceName);
                } else {
                    SyncLogger.getSharedInstance().logFatal(TAG, "Couldn't refresh metadata for Object service, " + objectServiceName);
                    SyncLogger.getSharedInstance().logError(TAG, "Task Error in " + taskEvent.getEventSourceTask() + ": " + taskEvent.getErrorContext());
                    OfflineObjectsException exceptionCoveredInSyncException = getOfflineObjectException(taskEvent.getErrorContext());
                    // The cause is dropped before storing. The exception then travels inside the
                    // status map without the underlying throwable.
                    exceptionCoveredInSyncException = exceptionCoveredInSyncException.nullifyCause();
                    setupStatus.setFailureStatusForObjectService(objectServiceName, exceptionCoveredInSyncException);
                }

                // The lookup must come before the reset below. That reset clears the map, and a
                // get after it would return null.
                objectServiceSetupTaskMap.get(objectServiceName).unsubscribeForTaskUpdates(this);


                //We check whether all the task requests have a response and invoke the setup completion
                // handler accordingly.
                if (refreshCounter.intValue() > 0 && refreshCounter.intValue() == objectServiceListContext.size()) {
                    // The counter and task map are reset before the handler is invoked, so a
                    // handler that calls setup again starts from zero. setupContext and
                    // setupStatus are kept so callers can read the results of this run.
                    resetMetadataRefresherTaskProperties();
                    SyncEngine.getSharedInstance().setupTaskCompleted();
                    invokeSetupCompletionHandler();
                }
            }
        }
    }

    /**
     * invokes the setup completion handler according to the metadata refresh status.
     */
    private void invokeSetupCompletionHandler() {
        if (setupStatus.getFailedObjectServices().size() > 0) {
            OfflineObjectsException setupError = new OfflineObjectsException(
                    2332,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Metadata refresh failed with an error",
                            "setupStatus: " + setupStatus.toString()));
            HashMap<String, Object> userInfo = new HashMap<>();
            userInfo.put("setupStatus", setupStatus.getSetupStatus());
            setupError.setUserInfo(userInfo);
            setUpCompletionHandler.completion(null, setupError);
        } else
            setUpCompletionHandler.completion(new HashMap<String, Object>() {{
                put("status", 0);
            }}, null);
    }

    private void clearMetadataObjects() {
        // This locks on the instance monitor, as taskEventReceived does.
        synchronized (this) {
            refreshCounter.set(0);
            setupContext.clear();
            setupStatus.clear();
            // After reset, the lookup methods below throw NullPointerException when they reach a
            // metadata match, until setup runs again.
            objectServiceListContext = null;
            objectServiceSetupTaskMap.clear();
        }
    }

    /**
     * Clears all the internal properties including the setup context of {@link SetupManager}.
     */
    public void reset() {
        clearMetadataObjects();
    }

    /**
     * Initializes the {@link SetupManager} for a new setup session.
     *
     * @param objectServicesList A map of object service names to their respective metadata
     * @param completion         The handler which is invoked when setup contexts for all object
     *                           services (if any given in {@code objectServicesList}) or the
     *                           error (if occurred for any {@code objectServicesList}) is received
     * @throws OfflineObjectsException if the sync meta tables could not be created
     */
    private void intializeValuesForSetup(Map<String, Map<String, String>> objectServicesList, ICompletionHandler completion) throws OfflineObjectsException {
        // This lock is separate from the instance monitor that taskEventReceived holds. The two
        // paths do not exclude each other.
        synchronized (objectServiceSetupTaskMap) {
            this.setUpCompletionHandler = completion;
            setupStatus.clear();
            // The caller's map is copied, so its size stays fixed as the completion target for
            // this run even if the caller later changes its own map.
            objectServiceListContext = new HashMap<>(objectServicesList);
            createKonySyncMetaTables();
        }
    }

    public boolean isUploadCacheEnabledForSyncObject(ISyncableObject syncObject) {

        RootMetadataObject rootMetadataObject = SetupManager.getSharedInstance().getSetupContext().get(syncObject.getObjectServiceName());

        if (rootMetadataObject != null)
            return rootMetadataObject.isUploadCacheEnabled();
        else
            return false;
    }

    public SetupStatus getSetupStatus() {
        return setupStatus;
    }

    public HashMap<String, RootMetadataObject> getSetupContext() {
        return setupContext;
    }

    public HashMap<String, Map<String, String>> getObjectServicesListContext() {
        return objectServiceListContext;
    }

    /**
     * Retrieves the object metadata for the given SDKObject name from setup context
     * from all the registered object services.
     *
     * @param SDKObjectName The SDKObject name
     * @param namespaceName The namespace of the SDKObject
     * @return A {@link ObjectMetadata} instance that belongs to the SDKObject and is available in
     * the setup context
     * @throws OfflineObjectsException if no object metadata is found for the SDKObject
     */
    public ObjectMetadata objectMetadataForSDKObjectName(String SDKObjectName, String namespaceName) throws OfflineObjectsException {

        // Services are searched in HashMap order, so when two services define the same object name
        // and namespace, which one matches is not defined.
        for (Map.Entry<String, RootMetadataObject> entry : setupContext.entrySet()) {
            RootMetadataObject rootMetadataObject = setupContext.get(entry.getKey());

            if (rootMetadataObject != null && objectServiceListContext.containsKey(entry.getKey())) {
                // The namespace is normalised inside the loop. After the first pass, the error
                // message logs the normalised name.
                namespaceName = getNameSpace(namespaceName);
                NamespaceMetadata namespaceMetadata = rootMetadataObject.getNamespaceMetadataDictionary().get(namespaceName);

                if (namespaceMetadata != null) {
                    ObjectMetadata objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(SDKObjectName);

                    if (objectMetadata != null) {
                        SyncLogger.getSharedInstance().logDebug(TAG, "Object metadata available for the given SDKObject " + SDKObjectName + " in " + namespaceName + " namespace " + "and " + entry.getKey() + " object service.");
                        String objectServiceURL = objectServiceListContext.get(entry.getKey()).get("url");
                        String fullyQualifiedObjectName = SDKObjectName;
                        // Objects in the unnamed namespace are addressed by their bare name. For
                        // example, namespace "sales" with object "Order" gives url +
                        // "/objects/sales.Order", while an unnamed namespace gives url +
                        // "/objects/Order".
                        if (!namespaceName.equals("kony_unnamed"))
                            fullyQualifiedObjectName = namespaceName + "." + SDKObjectName;
                        // The cached ObjectMetadata is changed in place, so every holder of this
                        // instance sees the new endpoint, version and service.
                        objectMetadata.setEndpointURL(objectServiceURL + "/objects/" + fullyQualifiedObjectName);
                        objectMetadata.setVersion(objectServiceListContext.get(entry.getKey()).get("version"));
                        objectMetadata.setObjectServiceName(entry.getKey());
                        return objectMetadata;
                    }
                }
            }
        }

        SyncLogger.getSharedInstance().logError(TAG, "No object metadata available for the given SDKObject " + SDKObjectName + " in " + namespaceName + " namespace.");
        throw new OfflineObjectsException(
                2333,
                "OfflineObjectsError",
                String.format(
                        "%s: %s",
                        "Object metadata not found for the given offline object", SDKObjectName)
        );
    }

    /**
     * Retrieves the object metadata for the given SDKObject name from setup context
     *
     * @param objectServiceName The object service to which the SDKObject belongs to
     * @param SDKObjectName     The SDKObject name
     * @param namespaceName     The namespace of the SDKObject
     * @return A {@link ObjectMetadata} instance that belongs to the SDKObject and is available in
     * the setup context
     * @throws OfflineObjectsException if the root, namespace or object metadata is not found
     */
    public ObjectMetadata objectMetadataForSDKObjectName(String objectServiceName, String SDKObjectName, String namespaceName) throws OfflineObjectsException {

        ObjectMetadata objectMetadata = objectMetaDataForSDKObjectNameUtil(objectServiceName, SDKObjectName, namespaceName);

        // This branch is reached only when the namespace exists but the object does not. A missing
        // root throws 2335 and a missing namespace throws 2334 inside the helper.
        if (objectMetadata == null) {
            String errorMessage = "No object metadata available for the given SDKObject " + SDKObjectName + " in " + namespaceName + " namespace and " + objectServiceName + " object service.";
            SyncLogger.getSharedInstance().logError(TAG, errorMessage);
            throw new OfflineObjectsException(
                    2333,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Object metadata not found for the given offline object", errorMessage + " " + SDKObjectName)
            );
        }
        return objectMetadata;
    }

    private ObjectMetadata objectMetaDataForSDKObjectNameUtil(String objectServiceName, String SDKObjectName, String namespaceName) throws OfflineObjectsException {

        RootMetadataObject rootMetadataObject = setupContext.get(objectServiceName);

        if (rootMetadataObject != null) {
            namespaceName = getNameSpace(namespaceName);
            NamespaceMetadata namespaceMetadata = rootMetadataObject.getNamespaceMetadataDictionary().get(namespaceName);

            if (namespaceMetadata == null) {
                SyncLogger.getSharedInstance().logError(TAG, "No namespace metadata available for the given SDKObject " + SDKObjectName + " in " + namespaceName + " namespace and " + objectServiceName + " object service.");
                throw new OfflineObjectsException(
                        2334,
                        "OfflineObjectsError",
                        String.format(
                                "%s: %s",
                                "Namespace metadata not found for the given offline object", SDKObjectName)
                );
            } else {
                ObjectMetadata objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(SDKObjectName);
                if (objectMetadata != null) {
                    SyncLogger.getSharedInstance().logDebug(TAG, "Object metadata available for the given SDKObject " + SDKObjectName + " in " + namespaceName + " namespace and " + objectServiceName + " object service.");
                    String objectServiceURL = objectServiceListContext.get(objectServiceName).get("url");
                    String fullyQualifiedObjectName = SDKObjectName;
                    if (!namespaceName.equals("kony_unnamed"))
                        fullyQualifiedObjectName = namespaceName + "." + SDKObjectName;
                    objectMetadata.setEndpointURL(objectServiceURL + "/objects/" + fullyQualifiedObjectName);
                    objectMetadata.setVersion(objectServiceListContext.get(objectServiceName).get("version"));
                    objectMetadata.setObjectServiceName(objectServiceName);
                    return objectMetadata;
                }
            }
        }
        SyncLogger.getSharedInstance().logError(TAG, "No root metadata available for the given SDKObject " + SDKObjectName + " in " + namespaceName + " namespace and " + objectServiceName + " object service.");
        throw new OfflineObjectsException(
                2335,
                "OfflineObjectsError",
                String.format("%s: %s",
                        "Root metadata not found for the given offline object", SDKObjectName)
        );
    }

    /**
     * Singleton thread-safe lazy loader
     */
    private static class LazyLoader {

        /**
         * The holder-class idiom: the JVM initialises INSTANCE once, on first access, with no
         * explicit locking.
         */
        private static final SetupManager INSTANCE = new SetupManager();
    }
}
