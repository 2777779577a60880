/*
 * Assembles the top-level sync operation for one syncable object out of up to three subtasks:
 * upload cache processing, batched upload and batched download. The constructor starts the sync
 * statistics, seeds the input context and posts a session-started notification. It then reads the
 * options to decide which subtasks to add. Enabled subtasks are added in the fixed order cache,
 * upload, download, and each is chained by a dependency to the previous enabled one. The
 * completion handler is read from the input context only when validateInput runs.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import android.content.Context;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncStats;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SyncingTask extends Task {
    private ISyncableObject syncObject;
    private ICompletionHandler completionHandler;
    private UploadCacheProcessingTask cacheProcessingTask;
    private BatchDownloaderTask downloadTask;
    private BatchUploaderTask uploadTask;
    private boolean isDownloadEnabled = false;
    private boolean isUploadEnabled = false;
    private boolean isUploadCacheEnabled =  false;

    public SyncingTask(final ISyncableObject syncableObject, final Map<String, Object> options)
            throws OfflineObjectsException {
        super("SyncTask");
        try {
           syncObject = syncableObject;
            // The stats object carries the start time before the start notification is posted with
            // it.
            Stats syncStats = new Stats();
            syncStats.setSyncStats(new SyncStats());
            syncStats.getSyncStats().setStartTime(System.currentTimeMillis());

            final Context androidContext = KSApplicationObject.getInstance().getApplicationContext();
            // The input context is replaced by a fresh map holding only the object and the stats;
            // the stats are then named after the object's fully qualified name.
            setInputContext(new HashMap<String, Object>() {{ put("SyncObject", syncableObject); put("syncStats", syncStats);  }});
            ((Stats)getInputContext().get("syncStats")).getSyncStats().setName(syncableObject.getFullyQualifiedName());


            //Posting the notification
            SyncUtils.postSyncSessionStartEventNotification(syncableObject, SyncSessionPhase.Sync, SyncSessionState.Started, (Stats) inputContext.get("syncStats"));

            // The Android application context is added only when available; otherwise the key is
            // absent.
            if(androidContext != null) {
                inputContext.put("context", androidContext);
            }

            populateTaskStructureFlags(options);
            setupSubTasks();
        } catch (final RuntimeException e) {
            e.printStackTrace();
            throw new OfflineObjectsException(2906, "OfflineObjectsError",
                    "Error setting up syncing task", e);
        }
    }

    private void populateTaskStructureFlags(final Map<String, Object> syncOptions) {
        // "uploadOnly" enables upload, "downloadOnly" enables download, and "fullSync" or a
        // missing "syncType" key enables both. Any other value leaves both disabled.
        if (syncOptions.containsKey("syncType")) {
            if ("uploadOnly".equals(syncOptions.get("syncType"))) {
                isUploadEnabled = true;
            } else if ("downloadOnly".equals(syncOptions.get("syncType"))) {
                isDownloadEnabled = true;
            } else if ("fullSync".equals(syncOptions.get("syncType"))) {
                isDownloadEnabled = isUploadEnabled = true;
            }
        } else {
            isDownloadEnabled = isUploadEnabled = true;
        }

        // Cache processing is decided per object by setup configuration, independent of syncType,
        // so even a download-only sync can include it.
        isUploadCacheEnabled = SetupManager.getSharedInstance().isUploadCacheEnabledForSyncObject(syncObject);
    }

    private void setupSubTasks() throws OfflineObjectsException {
        try {
          if(isUploadCacheEnabled) {
              // The assignment keeps a reference that setUpTaskDependencies needs for chaining.
              addSubTask(cacheProcessingTask = new UploadCacheProcessingTask(syncObject));
          }

            if (isUploadEnabled) {
                addSubTask(uploadTask = new BatchUploaderTask(new SyncUploadTask(syncObject)));
            }

            if (isDownloadEnabled) {
                addSubTask(downloadTask = new BatchDownloaderTask(new SyncDownloadTask(syncObject)));
            }

            // Dependencies are added only after every enabled subtask is registered.
            setUpTaskDependencies();

        } catch (final TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException
                | InvalidSubtaskException | CyclicDependencyException | RuntimeException e) {
            throw new OfflineObjectsException(2906, "OfflineObjectsError",
                    "Invalid value for parameters while setting up tasks", e);
        }
    }

    private void setUpTaskDependencies() throws TaskAlreadyStartedException, TooManySubTasksException,
            CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        final List<Task> dependencyList = new ArrayList<>();

        if(isUploadCacheEnabled) {
            dependencyList.add(cacheProcessingTask);
        }

        if (isUploadEnabled) {
            dependencyList.add(uploadTask);
        }

        if (isDownloadEnabled) {
            dependencyList.add(downloadTask);
        }

        // Each enabled task is linked to the one before it. With cache disabled and a full sync
        // the list is [upload, download] and one dependency is added; with one or no enabled task
        // the loop does not run.
        for (int cnt = 1; cnt < dependencyList.size(); cnt++) {
            this.addDependencyBetween(dependencyList.get(cnt - 1), dependencyList.get(cnt));
        }
    }


    /**
     * Validates the input and unpacks the completion handler.
     */
    @Override
    public void validateInput() {
        unpackInputContext();
    }

    private void unpackInputContext() {
        // The handler is null when the input context has no "completionHandler" key.
        completionHandler = (ICompletionHandler) getInputContext().get("completionHandler");
    }
}
