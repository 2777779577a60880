/*
 * Sets up a full sync of one SyncObject. The constructor creates stats, fills the input context,
 * sends the start notification, picks phases from options, and builds one task per enabled phase.
 * Enabled phases run in fixed order, cache upload, then batched upload, then batched download,
 * linked by dependencies. RuntimeExceptions and framework setup exceptions during construction are
 * rethrown as OfflineObjectsException 2906.
 */
package sync.kony.com.syncv2library.tasks2;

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

import sync.kony.com.syncv2library.Android.Constants.SyncAction;
import sync.kony.com.syncv2library.Android.Constants.SyncProgressInfo;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.config.ObjectServiceManager;
import sync.kony.com.syncv2library.context.ContextManager;
import sync.kony.com.syncv2library.core.contract.callback.SyncCompletionCallback;
import sync.kony.com.syncv2library.core.contract.session.SyncObject;
import sync.kony.com.syncv2library.network.SyncProgressNotifier;
import sync.kony.com.syncv2library.stats.SyncStats;
import sync.kony.com.syncv2library.stats.SyncStatsHolder;

public class SyncingTask extends Task {

    /**
     * The phase task fields stay null unless their phase is enabled.
     */
    private BatchUploaderTask uploadTask;
    private BatchDownloaderTask downloadTask;
    private CacheUploadTask cacheTask;

    // Which phases of the sync are run
    private boolean downloadEnabled = false;
    private boolean uploadEnabled = false;
    private boolean cacheEnabled = false;

    private SyncObject syncObject;

    public SyncingTask(final SyncObject syncObject, Map<String, Object> options)
            throws OfflineObjectsException {

        super("SyncTask");
        try {
            this.syncObject = syncObject;

            // A fresh stats holder per sync, with its start time set to now; its name is set after
            // it is placed in the input context.
            SyncStatsHolder syncStatsHolder = new SyncStatsHolder();
            SyncStats stats = new SyncStats();
            syncStatsHolder.setStats(stats);
            syncStatsHolder.getStats().setStartTime(System.currentTimeMillis());
            Context context = ContextManager.getInstance().getContext();

            // Replaces the whole input context with a new map, so earlier entries are dropped; the
            // Android context is added after this, only when non-null.
            this.setInputContext(new HashMap<String, Object>() {
                {
                    put("SyncObject", syncObject);
                    put("syncStats", syncStatsHolder);
                }
            });
            ((SyncStatsHolder)this.getInputContext().get("syncStats")).getStats().setName(syncObject
                            .getFullyQualifiedName());
            // Sent before the phases are chosen and built, so it is emitted even if setup below
            // throws.
            SyncProgressNotifier.notifySyncStart(syncObject, SyncAction.Sync, SyncProgressInfo.Started,
                    syncStatsHolder);
            if (context != null) {
                this.inputContext.put("context", context);
            }

            // applySyncType must run first because isIdle reads the flags it sets.
            this.applySyncType(options);
            this.isIdle();

        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new OfflineObjectsException(2906, "OfflineObjectsError",
                    "Error setting up syncing task", e);
        }
    }

    /**
     * Adds a dependency between each pair of consecutive enabled tasks. With cache and download
     * enabled, there is a single dependency from cache to download; with one or zero tasks, none
     * is added.
     */
    private void allSubTasksCompleted() throws TaskAlreadyStartedException, TooManySubTasksException,
            CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {

        //run whichever is enabled, one after another
        List<Task> tasks = new ArrayList<>();
        if (cacheEnabled) {
            tasks.add(cacheTask);
        }
        if (uploadEnabled) {
            tasks.add(uploadTask);
        }
        if (downloadEnabled) {
            tasks.add(downloadTask);
        }
        for(int i=1; i< tasks.size(); i++) {
            Task previous = tasks.get(i-1);
            Task next = tasks.get(i);

            this.addDependencyBetween(previous, next);
        }
    }

    @Override
    public void validateInput() {
        resetExecutionState();
    }

    /**
     * No "syncType" key enables both upload and download. "uploadOnly" enables upload only,
     * "downloadOnly" enables download only, and "fullSync" enables both. Any other value enables
     * neither, so, for example, an unknown type with the cache enabled runs only the cache phase.
     * The cache flag does not depend on syncType.
     */
    private void applySyncType(Map<String, Object> options) {
        if(options.containsKey("syncType")) {
            Object syncValueType = options.get("syncType");

            if("uploadOnly".equals(syncValueType)) {
                this.uploadEnabled = true;
            } else if ("downloadOnly".equals(syncValueType)) {
                this.downloadEnabled = true;
            } else if ("fullSync".equals(syncValueType)) {
                this.downloadEnabled = true;
                this.uploadEnabled = true;
            }
        } else {
            this.downloadEnabled = true;
            this.uploadEnabled = true;
        }

        this.cacheEnabled = ObjectServiceManager.getInstance().isObjectServiceEnabled(syncObject);
    }

    /**
     * Each enabled phase is created and added as a subtask before allSubTasksCompleted links them;
     * upload and download wrap a single-batch task in the matching looping task.
     */
    private void isIdle() throws OfflineObjectsException {
        try {

            if (cacheEnabled) {
                cacheTask = new CacheUploadTask(syncObject);
                this.addSubTask(cacheTask);
            }
            if (uploadEnabled) {
                uploadTask = new BatchUploaderTask(new SyncUploadTask(syncObject));
                this.addSubTask(uploadTask);
            }
            if(downloadEnabled) {
                downloadTask = new BatchDownloaderTask(new SyncDownloadTask(syncObject));
                this.addSubTask(downloadTask);
            }
            this.allSubTasksCompleted();
        }catch (TaskAlreadyStartedException | TooManySubTasksException |
                CyclicParentChildHierarchyException | InvalidSubtaskException |
                CyclicDependencyException | RuntimeException e) {
            throw new OfflineObjectsException(2906, "OfflineObjectsError",
                    "Invalid value for parameters while setting up tasks", e);
        }
    }

    private void resetExecutionState() {
        if (this.getInputContext().get("completionHandler") != null) {
            SyncCompletionCallback callback = (SyncCompletionCallback)this.getInputContext().get("completionHandler");
        }
    }

}
