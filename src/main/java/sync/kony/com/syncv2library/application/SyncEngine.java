/*
 * Coordinates offline-object setup and sync sessions through one process-wide instance, which
 * keeps a map of running work to refuse overlapping operations. setup validates a boolean option,
 * initializes the database, marks setup as running, upgrades the schema and hands metadata refresh
 * to the object service manager along with the caller's callback. sync registers a SyncingTask
 * under the object's fully qualified name, stores the completion callback in the task's input
 * context and subscribes this engine for task events. When a task ends, errors or is cancelled,
 * taskEventReceived unsubscribes, the map entry is removed, and a notify method builds the
 * callback's result map. Application sync and setup occupy the same map under marker keys, and
 * application sync is refused while any entry exists.
 */
package sync.kony.com.syncv2library.application;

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

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Database.DatabaseUpgradeManager;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectService;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.model.MetadataParser;
import sync.kony.com.syncv2library.core.progress.ProgressCallbackAdapter;
import sync.kony.com.syncv2library.stats.SyncStatsHolder;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.contract.descriptor.DownloadResult;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.tasks2.SyncingTask;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;

/* ***********************************************************************
Class' Responsibilities.

Notify Sync Callbacks in an appropriate way when errors encountered / during setup and sync
Start Sync using all the sub routines and using all handlers instances
 
**************************************************************************/

public class SyncEngine implements ITaskListener {
    /**
     * Assigned on every setup call: true unless options supply a Boolean under the same key. The
     * getter unboxes it, so it is meant to be read after setup has run.
     */
    private static Boolean treatBooleanFieldValuesAsNumeric;
    // Keyed by fully qualified object name, or by marker keys for setup and application sync
    private final HashMap<String, Object> runningSyncTasks = new HashMap<>(8);

    /**
     * Private, so the only instance is the one built by the holder below.
     */
    private SyncEngine() {
    }

    /**
     * The holder class is initialized by the JVM on the first getInstance call, which gives lazy,
     * thread-safe creation without explicit locking.
     */
    private static class SingletonHolder {
        private static final SyncEngine instance = new SyncEngine();
    }

    public static SyncEngine getInstance() {
        return SingletonHolder.instance;
    }

    public static boolean isTreatBooleanFieldValuesAsNumeric() {
        return treatBooleanFieldValuesAsNumeric;
    }

    /**
     * Undoes the marker that startApplicationSync puts in the map, so that later application syncs
     * and other work are no longer refused.
     */
    void removeApplicationSyncKey() {
        SyncLogger.getInstance().verbose("SyncEngine", "runningTaskKeyForApplicationSync removed from runningSyncTasks");
        runningSyncTasks.remove("applicationSync");
    }

    /**
     * Returns an empty list when the key is absent so callers can test the size directly. The cast
     * is unchecked, so the stored value must be a list of maps.
     */
    @SuppressWarnings("unchecked")
    private static List<HashMap<String, Object>> getErrorList(Map<String, Object> context, String key) {
        if (context.containsKey(key)) {
            return (List<HashMap<String, Object>>) context.get(key);
        }
        return new ArrayList<>(0);
    }

    /**
     * Prefers the notifier's conversion of the error context. If that yields null, it falls back
     * to the generic 2912 error, which carries the context's "ErrorContext" entry.
     */
    private static OfflineObjectsException createOfflineError(Map<String, Object> syncErrorContext) {
        OfflineObjectsException error = SyncProgressNotifier.toOfflineException(syncErrorContext);
        if (error != null) {
            return error;
        }
        return new OfflineObjectsException(2912, "OfflineObjectsError", "An internal error occurred", (ArrayList) syncErrorContext.get("ErrorContext"));
    }


    /**
     * Only a SyncingTask with a stored callback gets a report: status -1, the 2478 cancellation
     * error wrapping the task's own error, and any upload or download errors.
     */
    private static void notifyTaskCancelled(Task task) {
        SyncCompletionCallback callback = (SyncCompletionCallback) task.getInputContext().get("completionHandler");
        if (callback != null) {
            final HashMap<String, Object> result = new HashMap<>(4);
            result.put("status", -1);

            OfflineObjectsException innerError = createOfflineError(task.getErrorContext());
            if (task instanceof SyncingTask) {
                OfflineObjectsException error = new OfflineObjectsException(2478, "OfflineObjectsError", "Syncing operation has been cancelled", innerError);
                addSyncErrors(result, task);
                callback.onComplete(result, error);
            }
        }
    }

    /**
     * A null handler is not stored, so the notify methods find no callback and report nothing for
     * that task.
     */
    private static void setCompletionHandler(Task task, SyncCompletionCallback completionHandler) {
        if (completionHandler != null) {
            task.getInputContext().put("completionHandler", completionHandler);
        }
    }

    /**
     * Cleanup runs before notification, so a completion callback that starts a new sync for the
     * same object is not refused as already in progress.
     */
    private void onTaskEvent(TaskEvent event) {
        if (event.getEventSourceTask() instanceof SyncingTask) {
            if (event.getCurrentTaskState() == TaskState.Ended
                    || event.getCurrentTaskState() == TaskState.Errored
                    || event.getCurrentTaskState() == TaskState.Cancelled) {
                SyncObject syncObject = (SyncObject) event.getEventSourceTask().getInputContext().get("SyncObject");
                syncObject.clearObjectsToPersist();
                // The map is a plain HashMap that startSync and cancelSync also touch, possibly
                // from other threads, so every access goes through this monitor.
                synchronized (this) {
                    if (syncObject.getFullyQualifiedName() != null) {
                        runningSyncTasks.remove(syncObject.getFullyQualifiedName());
                    }
                }
            }
            // Exactly one notify method runs for each terminal event; other states only reach the
            // cleanup check above.
            if (event.getCurrentTaskState() == TaskState.Cancelled) {
                SyncEngine.notifyTaskCancelled(event.getEventSourceTask());
            } else {
                if (event.getCurrentTaskState() == TaskState.Errored) {
                    SyncEngine.notifyTaskErrored(event.getEventSourceTask());
                }
                if (event.getCurrentTaskState() == TaskState.Ended) {
                    SyncEngine.notifyTaskEnded(event.getEventSourceTask());
                }
            }
        }
    }

    /**
     * Adds "syncErrors" only when something failed. For example, two upload errors and no download
     * errors give {"upload": [two entries]}; with neither, the key is absent.
     */
    private static void addSyncErrors(HashMap<String, Object> result, Task task) {
        HashMap<String, Object> syncErrors = new HashMap<>(32);

        List<HashMap<String, Object>> uploadErrors = getErrorList(task.getOutputContext(), "uploadErrors");
        if (uploadErrors.size() > 0) {
            syncErrors.put("upload", uploadErrors);
        }

        List<HashMap<String, Object>> downloadErrors = getErrorList(task.getOutputContext(), "downloadErrors");
        if (downloadErrors.size() > 0) {
            syncErrors.put("download", downloadErrors);
        }
        if (syncErrors.size() > 0) {
            result.put("syncErrors", syncErrors);
        }
    }

    /**
     * A null sync object is ignored without error. The parser is validated before objects are
     * handed to the sync object.
     */
    public static void uploadObjects(SyncObject syncObject, List<SDKObject> objects, MetadataParser parser) throws OfflineObjectsException {
        if (syncObject == null) {
            return;
        }
        ObjectSetupHelper.validateParams(parser);
        syncObject.onObjectsUpload(objects, parser);
    }

    /**
     * Validates the result and logs the start marker plus the elapsed time measured from
     * methodStartTime.
     */
    public static void processDownload(SyncObject syncObject, DownloadResult result) throws OfflineObjectsException {
        long methodStartTime = System.currentTimeMillis();
        SyncLogger.getInstance().performance("DownloadProcessing", "Started");
        ObjectSetupHelper.validateParams(result);
        SyncLogger.getInstance().performance("DownloadProcessingTime", KNYPerformanceUtils.getElapsedTimeSince(methodStartTime));
    }

    /**
     * On success it clears the cached object service state and SDKObjectService instances so later
     * calls don't use metadata for dropped tables. A false result leaves the caches alone, and a
     * failure is logged and rethrown.
     */
    public static boolean dropAllTables(HashMap<String, Object> dropDBOptions) throws OfflineObjectsException {
        boolean result;
        try {
            result = KSSyncDatabaseHelper.dropAllTables(dropDBOptions);
            if (result) {
                ObjectServiceManager.getInstance().clearState();
                SDKObjectService.clearInstances();
                SyncLogger.getInstance().info("dropAllApplications", "Dropped all tables from database");
            }
        } catch (OfflineObjectsException error) {
            SyncLogger.getInstance().error("dropAllApplicationTables", "Error while DROPPING Table");
            SyncLogger.getInstance().error("dropAllApplicationTables", Log.getStackTraceString(error));
            throw error;
        }
        return result;
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Task Event Handling
    //
    // ////////////////////////////////////////////////////////////////////////

    private static void notifyTaskErrored(Task task) {
        // The error is built from the task's error context before the callback check. Only a
        // SyncingTask adds its upload and download errors to the status -1 result.
        OfflineObjectsException error = createOfflineError(task.getErrorContext());
        SyncCompletionCallback callback = (SyncCompletionCallback) task.getInputContext().get("completionHandler");
        if (callback != null) {
            HashMap<String, Object> result = new HashMap<>(4);
            result.put("status", -1);
            if (task instanceof SyncingTask) {
                addSyncErrors(result, task);
            }
            callback.onComplete(result, error);
        }
    }

    @SuppressWarnings("unchecked")
    private void startSync(Map<String, Object> syncOptions, SyncObject syncObject, SyncCompletionCallback completionHandler, SyncProgressCallback syncProgressCallback) throws OfflineObjectsException {
        // The in-progress check and the registration share one lock, so two concurrent calls for
        // the same name cannot both pass the check. A duplicate call gets status -1 and error 2461
        // naming the object.
        synchronized (this) {
            if (isSyncInProgress(syncObject)) {
                HashMap<String, Object> result = new HashMap<>(2);
                result.put("status", -1);
                SyncLogger.getInstance().info("SyncEngine", "Sync is currently in progress for this object or object service");
                completionHandler.onComplete(result, new OfflineObjectsException(2461, "OfflineObjectsError", String.format("%s: %s", "Sync is currently in progress for this object or object service", syncObject.getFullyQualifiedName())));
            } else {
                // The session is prepared before progress subscription and task creation, so the
                // task starts from a fresh session state.
                prepareSyncObject(syncObject);
                if (syncProgressCallback != null) {
                    syncObject.subscribeForSyncProgressEvents(new ProgressCallbackAdapter(syncProgressCallback));
                }
                Task syncTask = new SyncingTask(syncObject, syncOptions);
                Map<String, Object> taskInputContext = syncTask.getInputContext();
                taskInputContext.put("syncOptions", syncOptions);
                SyncEngine.setCompletionHandler(syncTask, completionHandler);
                // The task is registered and subscribed before start(), so a terminal event fired
                // early still finds both the listener and the map entry to remove.
                runningSyncTasks.put(syncObject.getFullyQualifiedName(), syncTask);
                syncTask.subscribeForTaskUpdates(this);
                syncTask.start();
            }
        }
    }

    /**
     * Empty map gives false, and the object's own name being registered gives true. Otherwise an
     * ObjectService-level sync is blocked by any running inner object name, and an Object-level
     * sync is blocked when its object service's name is registered. Any other level returns false.
     */
    private boolean isSyncInProgress(SyncObject syncObject) {
        String fullyQualifiedName = syncObject.getFullyQualifiedName();
        if (runningSyncTasks.isEmpty()) {
            return false;
        } else {

            if (runningSyncTasks.get(fullyQualifiedName) == null) {
                if (syncObject.getSyncLevel() != SyncLevel.Object) {
                    if (syncObject.getSyncLevel() == SyncLevel.ObjectService) {
                        List<String> objectNames = syncObject.getObjectNames();
                        for (String innerObjectName : objectNames) {
                            // This only matches if the inner object names use the same form as the
                            // keys that object-level syncs register under.
                            if (runningSyncTasks.get(innerObjectName) != null) { //Sync is running for an inner object
                                return true;
                            }
                        }
                    }
                    return false;
                } else if (runningSyncTasks.get(syncObject.getObjectServiceName()) == null) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * For a SyncingTask, elapsed time is now minus the stats start time; a start of 1000 ms and a
     * current time of 4500 ms record 3500 ms. The summary goes to progress listeners before the
     * callback gets status 0 and a null error.
     */
    @SuppressWarnings("unchecked")
    private static void notifyTaskEnded(Task task) {
        SyncCompletionCallback callback = (SyncCompletionCallback) task.getInputContext().get("completionHandler");
        if (callback != null) {
            HashMap<String, Object> result = new HashMap<>(4);
            if (task instanceof SyncingTask) {
                SyncStatsHolder syncStats = (SyncStatsHolder) task.getInputContext().get("syncStats");
                Long startTimeSync = (syncStats.getStats().getStartTime());
                syncStats.getStats().setSyncElapsedTime(System.currentTimeMillis() - startTimeSync);
                syncStats.getStats().calculateRecordsSynced();
                SyncProgressNotifier.notifySyncSummary((SyncObject) task.getInputContext().get("SyncObject"), SyncAction.Sync, SyncProgressInfo.Ended, syncStats);
                result.put("syncStats", syncStats);
                addSyncErrors(result, task);
            }
            result.put("status", 0);
            callback.onComplete(result, null);
        }
    }

    private static void prepareSyncObject(SyncObject syncObject) {
        syncObject.prepareForSession();
    }

    /**
     * Setup status is tracked by the "setupWithContext" marker. The success path leaves it in the
     * map, and this class removes it only in the error branches or through clearSetupInProgress.
     */
    public void setup(Map<String, Map<String, String>> mfConfiguration, HashMap<String, Object> options, SyncCompletionCallback cb) {
        SyncLogger.getInstance().debug("SyncEngine", "Setup Called");
        synchronized (this) {
            try {
                // Reset on every call so an option from an earlier setup does not carry over.
                treatBooleanFieldValuesAsNumeric = true;
                if (options != null && options.containsKey("treatBooleanFieldValuesAsNumeric")) {
                    Object innerOptionValue = options.get("treatBooleanFieldValuesAsNumeric");
                    // A non-Boolean value is rejected with error 2304 before the database is
                    // touched.
                    if (!(innerOptionValue instanceof Boolean)) {
                        String message = "Invalid options value passed for key: treatBooleanFieldValuesAsNumeric";
                        SyncLogger.getInstance().error("SyncEngine", message);
                        clearSetupInProgress();
                        cb.onComplete(null, new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", message)));
                        return;
                    } else {
                        treatBooleanFieldValuesAsNumeric = (Boolean) innerOptionValue;
                    }
                }
                // The database is initialized before the duplicate check, so a second setup call
                // still runs this step before it is refused.
                KSSyncDatabaseHelper.initializeDatabase(options);
                if (runningSyncTasks.get("setupWithContext") == null) {
                    SyncLogger.getInstance().info("SyncEngine", "Setup is started");
                    runningSyncTasks.put("setupWithContext", "Setup in progress");
                    // Perform upgrade activity if any.
                    DatabaseUpgradeManager.upgradeSchemaIfNeeded();
                    // The callback goes straight to the metadata refresh, so success is reported
                    // from there rather than from this method.
                    ObjectServiceManager.getInstance().refreshMetadata(options, mfConfiguration, cb);
                } else {
                    String message = "Setup is invoked while an instance is currently in progress";
                    SyncLogger.getInstance().warn("SyncEngine", message);
                    // The running setup keeps its marker; only this caller gets error 2353.
                    cb.onComplete(null, new OfflineObjectsException(2353, "OfflineObjectsError", String.format("%s: %s", "Setup is currently in progress for the application", message)));
                }
            } catch (OfflineObjectsException error) {
                SyncLogger.getInstance().error("SyncEngine", "Setup failed with error: " + error.getMessage() + " Stack trace: " + Log.getStackTraceString(error));
                // Removes the marker so a later setup can retry after a failure.
                clearSetupInProgress();
                cb.onComplete(null, error);
            }
        }
    }

    public void sync(Map<String, Object> syncOptions, SyncObject syncObject, SyncCompletionCallback appCallback, SyncProgressCallback syncProgressCallback) throws OfflineObjectsException {
        // A null object or one the notifier does not permit returns silently, without calling the
        // callback.
        if (syncObject != null && SyncProgressNotifier.isSyncPermitted(syncObject)) {
            startSync(syncOptions, syncObject, appCallback, syncProgressCallback);
        }
    }

    public boolean cancelSync(SyncObject syncObject) throws OfflineObjectsException {
        if (syncObject == null)
            return false;
        // This lookup is synchronized, like the other map updates.
        Object syncTask;
        // Only the lookup is locked. Cancel runs outside the lock, and the task's Cancelled event
        // takes the same monitor in onTaskEvent.
        synchronized (this) {
            if (!runningSyncTasks.containsKey(syncObject.getFullyQualifiedName())) {
                throw new OfflineObjectsException(2900, "OfflineObjectsError", "Sync not running currently !");
            }
            syncTask = runningSyncTasks.get(syncObject.getFullyQualifiedName());
        }
        // Map entries that are not tasks, such as the marker strings, cannot be cancelled and
        // raise 2355.
        if (!(syncTask instanceof SyncingTask)) {
            throw new OfflineObjectsException(2355, "No Syncing Task for cancellation", "Task to be cancelled is not a SyncingTask");
        }
        try {
            boolean success = ((SyncingTask) syncTask).cancel();
            if (success) {
                synchronized (this) {
                    // The identity check keeps a newer task registered under the same name, for
                    // example one started from the cancellation callback, from being removed.
                    if (runningSyncTasks.get(syncObject.getFullyQualifiedName()) == syncTask) {
                        runningSyncTasks.remove(syncObject.getFullyQualifiedName());
                    }
                }
            }
            return success;
        } catch (Exception e) {
            throw new OfflineObjectsException(2479, "OfflineObjectsError", "Sync cancellation failed", e);
        }
    }

    /**
     * Refused with 2461 while any entry exists, including running syncs and the setup marker. The
     * value stored is the key string itself, since there is no task object.
     */
    synchronized boolean startApplicationSync() throws OfflineObjectsException {
        if (!runningSyncTasks.isEmpty()) {
            String message = "Could not start Application Sync, as another Offline objects operation is already in progress";
            SyncLogger.getInstance().error("SyncEngine", message);
            throw new OfflineObjectsException(2461, "OfflineObjectsError", message);
        }
        Object syncTask = "applicationSync";
        runningSyncTasks.put("applicationSync", syncTask);
        SyncLogger.getInstance().verbose("SyncEngine", "runningTaskKeyForApplicationSync is successfully put in runningSyncTasks");
        return true;
    }

    /**
     * Removing an absent key has no effect, so this is safe to call more than once.
     */
    public synchronized void clearSetupInProgress() {
        runningSyncTasks.remove("setupWithContext");
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Task Event Notifications
    //
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public void taskEventReceived(TaskEvent event) {
        // Errored events are logged with the task's error context before dispatch.
        if (event.getCurrentTaskState() == TaskState.Errored) {
            String message = "Task Error in " + event.getEventSourceTask() + ": " + event.getErrorContext();
            SyncLogger.getInstance().error("SyncEngine", message);
        }
        // On terminal states the engine unsubscribes before dispatch, so no further events from
        // that task reach onTaskEvent.
        if (event.getCurrentTaskState() == TaskState.Ended
                || event.getCurrentTaskState() == TaskState.Errored
                || event.getCurrentTaskState() == TaskState.Cancelled) {
            event.getEventSourceTask().unsubscribeForTaskUpdates(this);
        }
        onTaskEvent(event);
    }
}
