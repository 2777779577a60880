/*
 * Coordinates offline sync as one shared engine: it runs database setup, starts and cancels
 * per-object sync tasks, and turns their end states into completion-handler calls. All in-progress
 * work is recorded in runningSyncTasks, guarded by the instance monitor: a setup marker, an
 * application-sync marker, or a SyncingTask keyed by the synced object's fully qualified name.
 * Starting a sync checks that map for overlap, registers the task, subscribes this engine to it
 * and starts it. When the task reports Ended, Errored or Cancelled, taskEventReceived
 * unsubscribes, removes the entry and reports a result map with a status and any upload or
 * download errors.
 */
package sync.kony.com.syncv2library.Android.Engine;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Database.DatabaseUpgradeManager;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IDownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Listener.SyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Tasks.SyncingTask;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SyncEngine implements ITaskListener {

    /**
     * Written by every setup call: reset to true, then replaced by a Boolean found under the
     * options key; read statically through getTreatBooleanFieldValuesAsNumeric.
     */
    private static Boolean treatBooleanFieldValuesAsNumeric;

    /**
     * Keys are the setup key, the application-sync key, or an object or object-service fully
     * qualified name; values are a placeholder string or the running SyncingTask. The checks below
     * only test whether a key is present.
     */
    private final HashMap<String, Object> runningSyncTasks = new HashMap<String, Object>(8);

    private static final String runningTaskKeyForSetup = "setupWithContext";
    private static final String runningTaskKeyForApplicationSync = "applicationSync";

    public static boolean getTreatBooleanFieldValuesAsNumeric() {
        return treatBooleanFieldValuesAsNumeric;
    }


    /**
     * Holder idiom: INSTANCE is created when LazyLoader is first touched, which is the first
     * getSharedInstance call, and JVM class initialization makes that creation happen once without
     * explicit locking.
     */
    private static class LazyLoader {
        private static final SyncEngine INSTANCE = new SyncEngine();
    }

    /**
     * Private, so getSharedInstance is the only way to obtain an engine.
     */
    private SyncEngine() {

    }

    public static SyncEngine getSharedInstance() {
        return SyncEngine.LazyLoader.INSTANCE;
    }

    /*
        Initializes the database and sets up the object services.
        Only one setup may run at a time.
    */
    public void setup(Map<String, Map<String, String>> objSvcList, HashMap<String, Object> options, ICompletionHandler completion) {
        SyncLogger.getSharedInstance().logTrace("SyncEngine", "Setup Called");
        synchronized (this) {
            try {
                // Reset before options are read, so a setup call without the key goes back to the
                // default instead of keeping an earlier call's value.
                this.treatBooleanFieldValuesAsNumeric = true;
                if(options != null && options.containsKey("treatBooleanFieldValuesAsNumeric")) {
                    Object treatBooleanAsNumeric = options.get("treatBooleanFieldValuesAsNumeric");
                    // Only a Boolean object is accepted; any other type, such as the string
                    // "false", clears the setup marker and reports error 2304 with a null result.
                    if(treatBooleanAsNumeric instanceof Boolean) {
                        this.treatBooleanFieldValuesAsNumeric = (Boolean) treatBooleanAsNumeric;
                    } else {
                        String message = "Invalid options value passed for key: treatBooleanFieldValuesAsNumeric";
                        SyncLogger.getSharedInstance().logError("SyncEngine",
                                message);
                        setupTaskCompleted();
                        completion.completion(null, new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", message)));
                        return;
                    }
                }
                // Database initialization runs before the in-progress check, so it is attempted
                // even when this call is then rejected as a duplicate; its OfflineObjectsException
                // goes to the catch below.
                KSSyncDatabaseHelper.initializeDatabase(options);
                Object existingSetupTask = this.runningSyncTasks.get(runningTaskKeyForSetup);
                // The stored value is only a placeholder. The key stays until setupTaskCompleted
                // removes it, and until then any further setup call gets error 2353 instead of
                // running.
                if (existingSetupTask == null) {
                    SyncLogger.getSharedInstance().logInfo("SyncEngine", "Setup is started");
                    this.runningSyncTasks.put(runningTaskKeyForSetup, "Setup in progress");
                    // The upgrade runs after setup is marked in progress and before SetupManager,
                    // which receives completion and reports the outcome of the setup itself.
                    DatabaseUpgradeManager.performUpgrade();
                    SetupManager.getSharedInstance().setup(options, objSvcList, completion);
                } else {
                    SyncLogger.getSharedInstance().logWarning("SyncEngine", "Setup is invoked while an instance is currently in progress");
                    completion.completion(null, new OfflineObjectsException(2353, "OfflineObjectsError", String.format("%s: %s", "Setup is currently in progress for the application", "Setup is invoked while an instance is currently in progress")));
                }
            } catch (OfflineObjectsException sbe) {
                        SyncLogger.getSharedInstance().logError("SyncEngine", "Setup failed with error: " + sbe.getMessage() + " Stack trace: " + Log.getStackTraceString(sbe));
                        setupTaskCompleted();
                        completion.completion(null, sbe);
            }
        }
    }

    /**
     * The handle*ForTask methods read the handler back from this input-context key; when none is
     * stored, they make no callback.
     */
    private static void addCompletionHandlerForTask(Task task, ICompletionHandler handler) {
        if (handler != null) {
            task.getInputContext().put("completionHandler", handler);
        }
    }

    /*
        Starts a sync session for the given Object/ObjectService
        if sync is currently possible on it.
    */
    public void startSyncSessionForObject(Map<String, Object> options, ISyncableObject syncObj, ICompletionHandler completion, SyncProgressCallback konySyncProgressCallback) throws OfflineObjectsException {
        // A null object or one that cannot sync right now returns silently, without calling
        // completion.
        if(syncObj != null && SyncUtils.IS_SYNC_POSSIBLE_NOW_ON_OBJECT(syncObj)) {
            this.startSyncingTaskForObject(options, syncObj, completion, konySyncProgressCallback);
        }
    }

    /*
        Cancels the sync session currently running for the given Object/ObjectService.
    */
    public boolean cancelSyncSessionForObject(ISyncableObject syncObj) throws OfflineObjectsException {
        // Stays false for a null syncObj, which returns without throwing.
        boolean cancelSyncStatus = false;
        if(syncObj != null) {
            boolean isSyncRunning;
            Object taskForCancellation;
            // The lookup is synchronized, like the other updates of runningSyncTasks.
            synchronized (this) {
                isSyncRunning = this.runningSyncTasks.containsKey(syncObj.getFullyQualifiedName());
                taskForCancellation = this.runningSyncTasks.get(syncObj.getFullyQualifiedName());
            }
            // Three outcomes: no entry for the name throws 2900, an entry that is not a
            // SyncingTask throws 2355, and otherwise the task's cancel result is returned.
            if (isSyncRunning) {
                if (taskForCancellation instanceof SyncingTask) {
                    SyncingTask t = (SyncingTask) taskForCancellation;
                    try {
                        cancelSyncStatus = t.cancel();
                        if (cancelSyncStatus) {
                            synchronized (this) {
                                // Removed only if the map still holds this same task instance,
                                // because between the lookup and here the task may have finished
                                // and a new sync for the same name been registered; removing by
                                // name alone would drop the newer entry.
                                if (this.runningSyncTasks.get(syncObj.getFullyQualifiedName()) == taskForCancellation) {
                                    this.runningSyncTasks.remove(syncObj.getFullyQualifiedName());
                                }
                            }
                        }
                    } catch (Exception exp) {
                        // Any exception from cancel or the removal, including an
                        // OfflineObjectsException, is wrapped as error 2479 with the original as
                        // cause.
                        throw new OfflineObjectsException(2479, "OfflineObjectsError", "Sync cancellation failed", exp);
                    }
                } else {
                    throw new OfflineObjectsException(2355, "No Syncing Task for cancellation", "Task to be cancelled is not a SyncingTask");
                }
            } else {
                throw new OfflineObjectsException(2900, "OfflineObjectsError", "Sync not running currently !");
            }
        }
        return cancelSyncStatus;
    }

    /*
        Initiates the SyncTask for Given object
    */
    private void startSyncingTaskForObject(Map<String, Object> options, ISyncableObject syncObj, ICompletionHandler completionHandler, SyncProgressCallback konySyncProgressCallback) throws OfflineObjectsException {
        // The overlap check and the put below share one lock, so two concurrent starts for the
        // same name cannot both pass the check.
        synchronized (this) {
            if (isSyncRunningForObject(syncObj)) {
                // A rejected start reports status -1 and error 2461 right away; no task is created
                // and the object is not prepared.
                HashMap<String, Object> syncErrorMap = new HashMap<String, Object>(2);
                syncErrorMap.put("status", -1);
                SyncLogger.getSharedInstance().logInfo("SyncEngine", "Sync is currently in progress for this object or object service");
                completionHandler.completion(syncErrorMap, new OfflineObjectsException(2461, "OfflineObjectsError", String.format("%s: %s", "Sync is currently in progress for this object or object service", syncObj.getFullyQualifiedName())));
            } else {
                // Preparation and progress subscription happen on the object before the task
                // exists, so they are done by the time the task starts.
                prepareTheSyncObjectForSyncSession(syncObj);

                if(konySyncProgressCallback != null) {
                    syncObj.subscribeForSyncProgressEvents(new SyncProgressEventListener(konySyncProgressCallback));
                }

                SyncingTask syncTask = new SyncingTask(syncObj, options);
                // The options reach the task twice: through the constructor and under
                // "syncOptions" in its input context.
                syncTask.getInputContext().put("syncOptions", options);
                this.addCompletionHandlerForTask(syncTask, completionHandler);
                // The entry is registered before the task starts, so overlap checks see it at
                // once, and the engine subscribes before start so it can receive the task's state
                // events from the beginning.
                this.runningSyncTasks.put(syncObj.getFullyQualifiedName(), syncTask);
                syncTask.subscribeForTaskUpdates(this);
                syncTask.start();
            }
        }
    }

    /*
        Allows the SyncObject to prepare for a session.
    */
    private static void prepareTheSyncObjectForSyncSession(ISyncableObject syncObj) {
        syncObj.prepareForSession();
    }

    /*
        Method to check if Sync is already in progress for given object
    */
    private boolean isSyncRunningForObject(ISyncableObject syncObj) {
        boolean isRunning = false;
        String syncObjName = syncObj.getFullyQualifiedName();

        // Fast path: with nothing running there can be no overlap.
        if (this.runningSyncTasks.isEmpty()) {
            return false;
        }

        //Check if sync is already running for this Object/ObjectService itself
        if (this.runningSyncTasks.get(syncObjName) != null) {
            return true;
        }

        //If Object Sync is requested, check if its ObjectService sync is running
        if (syncObj.getSyncLevel() == SyncLevel.Object) {
            if (this.runningSyncTasks.get(syncObj.getObjectServiceName()) != null) {
                return true;
            }
        }

        //If ObjectService Sync is requested, Check if Object Sync is running
        else if (syncObj.getSyncLevel() == SyncLevel.ObjectService) {

            // Conversely, an object-service sync is blocked if any of its object names is a
            // running key.
            for (String objName : syncObj.getObjectNames()) {
                if (this.runningSyncTasks.get(objName) != null) {
                    return true;
                }
            }
        }
        return isRunning;
    }

    @Override
    public void taskEventReceived(TaskEvent taskEvent) {


        // Errored events are logged with the source task and its error context before the shared
        // handling below.
        if (taskEvent.getCurrentTaskState() == TaskState.Errored) {

            SyncLogger.getSharedInstance().logError("SyncEngine", "Task Error in " + taskEvent.getEventSourceTask() + ": " + taskEvent.getErrorContext());

        }
        // On any terminal state this engine stops listening to that task; non-terminal events
        // still reach handlerForSyncingTask, which takes no action for them.
        if (taskEvent.getCurrentTaskState() == TaskState.Ended
                || taskEvent.getCurrentTaskState() == TaskState.Errored
                || taskEvent.getCurrentTaskState() == TaskState.Cancelled) {

            taskEvent.getEventSourceTask().unsubscribeForTaskUpdates(this);
        }


        this.handlerForSyncingTask(taskEvent);

    }

    /**
     * Object-service state in SetupManager and KSSDKObjectService is reset only when dropAllTables
     * returns true; a failure is logged with its stack trace and rethrown unchanged.
     */
    public static boolean dropAllApplicationTables(HashMap<String, Object> options) throws OfflineObjectsException {
        Boolean tablesDeleted = false;
        try {
            tablesDeleted = KSSyncDatabaseHelper.dropAllTables(options);
            if(tablesDeleted) {
                SetupManager.getSharedInstance().reset();
                KSSDKObjectService.clearObjectServiceMap();
                SyncLogger.getSharedInstance().logInfo("dropAllApplications", "Dropped all tables from database");
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError("dropAllApplicationTables", "Error while DROPPING Table");
            SyncLogger.getSharedInstance().logError("dropAllApplicationTables", Log.getStackTraceString(e));
            throw e;

        }
        return tablesDeleted;

    }

    /*
        Handler for Syncing Tasks. Removes finished tasks from the running tasks
        and notifies the completion handler.
    */
    private void handlerForSyncingTask(TaskEvent taskEvent) {


        // Events from tasks other than SyncingTask are ignored.
        if (taskEvent.getEventSourceTask() instanceof SyncingTask) {
            if (taskEvent.getCurrentTaskState() == TaskState.Ended
                    || taskEvent.getCurrentTaskState() == TaskState.Errored
                    || taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
                // The task is expected to hold its object under "SyncObject" in the input context.
                // Objects pending persistence are cleared before the running entry is removed, so
                // a new session for the same name starts without them.
                ISyncableObject syncObject = (ISyncableObject) taskEvent.getEventSourceTask().getInputContext().get("SyncObject");
                syncObject.clearObjectsToPersist();
                synchronized (this) {
                    if (syncObject.getFullyQualifiedName() != null) {
                        this.runningSyncTasks.remove(syncObject.getFullyQualifiedName());
                    }
                }
            }
            // Cancelled goes to the cancellation handler; Errored and Ended go to their own
            // handlers; any other state makes no callback.
            if (taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
                handleCancellationForTask(taskEvent.getEventSourceTask());
            } else {
                //Handle Sync Errors
                if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
                    handleErrorForTask(taskEvent.getEventSourceTask());
                }

                //Handle Sync Success
                if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
                    handleSuccessForTask(taskEvent.getEventSourceTask());
                }
            }
        }
    }

    /*
        Clears the running setup flag
    */
    public synchronized void setupTaskCompleted() {
        this.runningSyncTasks.remove(runningTaskKeyForSetup);
    }


    /*
        Handler for Errored Syncing Tasks. Calls the completion handler
        with the error and the list of sync errors.
    */
    private static void handleErrorForTask(Task task) {

        // The exception is built before the handler check, so it is computed even when no handler
        // was stored.
        OfflineObjectsException syncException = errorFromErrorContext(task.getErrorContext());
        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");
        if (completionHandler != null) {

            // Status -1 marks failure; syncErrors is added only for a SyncingTask.
            HashMap<String, Object> syncErrorMap = new HashMap<String, Object>(4);
            syncErrorMap.put("status", -1);
            if (task instanceof SyncingTask) {
                addListOfErrorMessagesAsSyncErrors(syncErrorMap, task);
            }
            completionHandler.completion(syncErrorMap, syncException);

        }
    }

    /**
     * Called on cancellation. Calls the given failure callback with the list of errors encountered during the sync
     */
    private static void handleCancellationForTask(Task task) {
        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");
        if (completionHandler != null) {
            HashMap<String, Object> syncErrorMap = new HashMap<String, Object>(4);
            syncErrorMap.put("status", -1);
            // Errors collected during the run become the cause of the 2478 cancellation exception.
            // Only a SyncingTask gets a callback; other task types with a handler get none.
            OfflineObjectsException errorsEncountered = errorFromErrorContext(task.getErrorContext());
            if (task instanceof SyncingTask) {
                OfflineObjectsException cancellationException = new OfflineObjectsException(2478, "OfflineObjectsError", "Syncing operation has been cancelled", errorsEncountered);
                addListOfErrorMessagesAsSyncErrors(syncErrorMap, task);
                completionHandler.completion(syncErrorMap, cancellationException);
            }
        }

    }


    /*
        This method gets the SyncException from The task ErrorContext.
     */
    private static OfflineObjectsException errorFromErrorContext(Map<String, Object> errorContext) {
        // When SyncUtils finds no exception in the context, a generic 2912 error is built carrying
        // the list stored under "ErrorContext"; that value is cast to ArrayList.
        OfflineObjectsException syncException = SyncUtils.getSyncExceptionFromTaskErrorContext(errorContext);
        if(syncException != null) {
            return syncException;
        } else {
            return new OfflineObjectsException(2912, "OfflineObjectsError", "An internal error occurred", (ArrayList<HashMap<String, Object>>) errorContext.get("ErrorContext"));
        }
    }

    /*
        Handler for Successfully Completed Syncing Tasks. Calls the completion
        handler with the sync stats and the list of sync errors.
    */
    private static void handleSuccessForTask(Task task) {
        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");
        if (completionHandler != null) {
            HashMap<String, Object> syncDoneMap = new HashMap<String, Object>(4);
            if (task instanceof SyncingTask) {
                Stats syncStats = (Stats) task.getInputContext().get("syncStats");
                // Elapsed time is now minus the recorded start: a start of 1000 ms and a current
                // time of 4500 ms store 3500 ms. The end-of-session event is posted before the
                // completion handler runs.
                long startTime = syncStats.getSyncStats().getStartTime();
                syncStats.getSyncStats().setSyncElapsedTime(System.currentTimeMillis() - startTime);
                syncStats.getSyncStats().setNumberOfRecordsSynced();
                ISyncableObject syncObj = (ISyncableObject) task.getInputContext().get("SyncObject");
                SyncUtils.postSyncSessionEndEventNotification(syncObj, SyncSessionPhase.Sync, SyncSessionState.Ended, syncStats);
                syncDoneMap.put("syncStats", syncStats);
                addListOfErrorMessagesAsSyncErrors(syncDoneMap, task);
            }
            // Status 0 marks success for every task type; for a non-SyncingTask the map holds only
            // this status.
            syncDoneMap.put("status", 0);
            completionHandler.completion(syncDoneMap, null);
        }
    }

    public static void handleDownloadOnSyncObjectWithResponseMetadata(ISyncableObject syncObj, IDownloadResponseMetadata downloadResponseMetadata) throws OfflineObjectsException {


        // Times only the metadata error check and logs the elapsed time; an error found there
        // propagates as OfflineObjectsException.
        long startTime = System.currentTimeMillis();

        SyncLogger.getSharedInstance().logPerformance("DownloadProcessing", "Started");
        MetadataUtils.checkForErrorsInMetadata(downloadResponseMetadata);
        SyncLogger.getSharedInstance().logPerformance("DownloadProcessingTime", KNYPerformanceUtils.getElapsedTimeSince(startTime));

    }

    public static void handleUploadOnSyncObjectWithResponseMetadata(ISyncableObject syncObj, List<SDKObject> uploadInput, UploadResponseMetadata uploadResponseMetadata) throws OfflineObjectsException {
        // A null syncObj skips both steps. The metadata check runs first, so an error found there
        // prevents onObjectsUpload from being called.
        if (syncObj != null) {
            MetadataUtils.checkForErrorsInMetadata(uploadResponseMetadata);
            syncObj.onObjectsUpload(uploadInput, uploadResponseMetadata);

        }
    }

    //Convenience method to get Upload or Download Error details from the given context
    private static List<HashMap<String, Object>> getSyncErrorsFromGivenContext(Map<String, Object> context, String key) {
        // A missing key yields a new empty list, so callers can test size without a null check for
        // that case.
        if (context.containsKey(key)) {
            return (List<HashMap<String, Object>>) context.get(key);
        } else {
            return new ArrayList<HashMap<String, Object>>(0);
        }
    }


    /*
        This method adds the Upload and Download Errors to Sync Error.
    */
    private static void addListOfErrorMessagesAsSyncErrors(HashMap<String, Object> errorMap, Task task) {

        // Example: two upload errors and no download errors give errorMap a "syncErrors" entry of
        // {"upload": [e1, e2]}; with neither, no "syncErrors" key is added.
        HashMap<String, Object> syncErrors = new HashMap<String, Object>(32);
        List<HashMap<String, Object>> uploadErrors = getSyncErrorsFromGivenContext(task.getOutputContext(), "uploadErrors");
        if (uploadErrors.size() > 0) {
            syncErrors.put("upload", uploadErrors);
        }
        List<HashMap<String, Object>> downloadErrors = getSyncErrorsFromGivenContext(task.getOutputContext(), "downloadErrors");
        if (downloadErrors.size() > 0) {
            syncErrors.put("download", downloadErrors);
        }

        if (syncErrors.size() > 0) {
            errorMap.put("syncErrors", syncErrors);
        }
    }


    synchronized boolean checkAndSetFlagForApplicationSync() throws OfflineObjectsException {
        // Application sync requires an empty map, so any running setup, object sync or earlier
        // application sync makes it fail with 2461. It returns true or throws, never false.
        if (!runningSyncTasks.isEmpty()) {
            String message = "Could not start Application Sync, as another Offline objects operation is already in progress";
            SyncLogger.getSharedInstance().logError("SyncEngine", message);
            throw new OfflineObjectsException(2461, "OfflineObjectsError", message);
        }

        runningSyncTasks.put(runningTaskKeyForApplicationSync, runningTaskKeyForApplicationSync);
        SyncLogger.getSharedInstance().logDebug("SyncEngine", "runningTaskKeyForApplicationSync is successfully put in runningSyncTasks");
        return true;
    }

    /**
     * Removing the marker lets later setup, object syncs or another application sync pass their
     * in-progress checks.
     */
    void applicationSyncCompleted() {
        SyncLogger.getSharedInstance().logDebug("SyncEngine", "runningTaskKeyForApplicationSync removed from runningSyncTasks");
        runningSyncTasks.remove(runningTaskKeyForApplicationSync);
    }
}
